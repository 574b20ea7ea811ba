package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The interface state's scene stack. GameController pushes menus and prompts onto it, ticks,
 * paints and feeds keys to the top scene while in STATE_INTERFACE, and returns to the world when
 * the root scene pops. hide() suspends the stack during a map load; GameController resumes the
 * pending root scene after the load while the stack is hidden.
 */
public final class EventBus2 extends StateHolder {
    private static EventBus2 instance;
    private boolean hidden;

    public static EventBus2 getInstance() {
        if (instance == null) {
            instance = new EventBus2();
        }
        return instance;
    }

    /**
     * Drops the scenes of the previous interface session. The hidden flag is kept, so a stack
     * hidden for a load is still resumed afterwards.
     */
    public static void reset() {
        getInstance().root = null;
    }

    /**
     * The first scene becomes the root; later scenes go on top of the current one.
     */
    public final void push(Scene scene) {
        this.hidden = false;
        Scene top = this.top();
        if (top == null) {
            this.setState(scene);
        } else {
            top.push(scene);
        }
    }

    /**
     * Puts back a root scene that was built before, without running its init again. With none
     * built yet (the first map of a session) there is no interface to bring back, and the world
     * takes over as when a root scene pops.
     */
    public final void resume(Scene scene) {
        this.hidden = false;
        this.root = scene;
        if (scene != null) {
            scene.setHandler(this);
        } else {
            this.onStart();
        }
    }

    public final Scene current() {
        return this.top();
    }

    public final void update() {
        this.onPause();
    }

    public final void handleKey(int key) {
        this.onKey(key);
    }

    public final void paint(Graphics g) {
        this.render(g);
    }

    public final void closeAll() {
        this.root = null;
        this.hidden = false;
    }

    public final void hide() {
        this.hidden = true;
    }

    public final boolean isHidden() {
        return this.hidden;
    }

    /**
     * The root scene has popped, so the interface is finished and the world takes over again.
     */
    public final void onStart() {
        this.root = null;
        GameController.getInstance().changeState(GameController.STATE_IN_GAME);
    }
}
