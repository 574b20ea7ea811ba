package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Queue of the popups shown over the game (invitations, prompts, notices). Popups are served in
 * the order they were shown: the first one that takes a key gets it, the first one that draws
 * itself is the one painted, and a popup leaves the queue once it reports done. Popups are found
 * by stage and sub-type, for example (3, 1) for a pending trade invite or (2, 1) for the blank
 * popup of a trade request sent by the player.
 */
public final class DialogManager {
    private static DialogManager instance;
    private ObjectList popups = new ObjectList(5, 2);

    public static DialogManager getInstance() {
        if (instance == null) {
            instance = new DialogManager();
        }
        return instance;
    }

    public final void show(Popup popup) {
        this.popups.add(popup);
    }

    private Popup get(int index) {
        return (Popup) this.popups.get(index);
    }

    /**
     * The first popup that consumes the key gets it; it is dropped when the key finished it.
     */
    public final boolean handleKey(int key) {
        for (int i = 0; i < this.popups.size(); ++i) {
            Popup popup = this.get(i);
            if (popup.handleKey(key)) {
                if (popup.done) {
                    this.popups.removeAt(i);
                }
                return true;
            }
        }
        return false;
    }

    public final void update() {
        for (int i = this.popups.size() - 1; i >= 0; --i) {
            Popup popup = this.get(i);
            popup.update();
            if (popup.done) {
                this.popups.removeAt(i);
            }
        }
    }

    /**
     * Only the first popup that draws itself is painted, so popups queue up instead of stacking.
     * layer is the controller's paint pass (7 over interface screens, 0 over the world); the
     * popups look the same in both.
     */
    public final void paint(Graphics g, byte layer) {
        for (int i = 0; i < this.popups.size(); ++i) {
            if (this.get(i).render(g)) {
                return;
            }
        }
    }

    /**
     * The first popup of the given stage and sub-type, or null when none is queued.
     */
    public final Popup find(byte stage, byte subType) {
        for (int i = 0; i < this.popups.size(); ++i) {
            Popup popup = this.get(i);
            if (popup.getStage() == stage && popup.getSubType() == subType) {
                return popup;
            }
        }
        return null;
    }

    public final void remove(Popup popup) {
        this.popups.remove(popup);
    }

    public final void closeDialog(byte stage, byte subType) {
        Popup popup;
        while ((popup = this.find(stage, subType)) != null) {
            this.popups.remove(popup);
        }
    }

    /**
     * Drops every popup of the given stage, whatever its sub-type: the death scene clears the
     * invitations (stage 1), a new trade request its earlier request (stage 2), a map change the
     * group invites (stage 3).
     */
    public final void setMode(byte stage) {
        for (int i = this.popups.size() - 1; i >= 0; --i) {
            if (this.get(i).getStage() == stage) {
                this.popups.removeAt(i);
            }
        }
    }

    public final void clear() {
        this.popups.clear();
    }
}
