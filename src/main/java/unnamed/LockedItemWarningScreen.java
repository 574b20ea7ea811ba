/*
 * Wraps the item picker used while building a trade offer so a bound item can't be put into it.
 * When the picker's dialog accepts a bound item, it closes the dialog, shows a message in the
 * shared MessageBox and swallows keys until that box is acknowledged. All other keys go to
 * MatchPanel.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class LockedItemWarningScreen extends MatchPanel {
    private boolean awaitingAck;
    private TradeScreen owner2;

    public LockedItemWarningScreen(TradeScreen owner2, ItemList bag) {
        super(bag);
        this.owner2 = owner2;
        this.awaitingAck = false;
    }

    public final KeyResult onKey(int key) {
        if (this.awaitingAck) {
            if (MessageBox.getInstance().handleKey2(key).code == 1) {
                this.awaitingAck = false;
            }

            // Code 2 is neither a pick (0) nor a back (1), so TradeScreen ignores it.
            return new KeyResult(2);
        } else {
            ItemView item;
            if (this.dialogOpen && this.dialog.handleKey2(key).code == 0 && (item =
                    this.screen.get(this.view.getSelectedIndex())).item.isBound()) {
                this.dialogOpen = false;
                MessageBox.getInstance().showText("已绑定物品不能交易");
                this.awaitingAck = true;
                return new KeyResult(2);
            } else {
                return super.onKey(key);
            }
        }
    }

    public final void render(Graphics graphics) {
        super.render(graphics);
        if (this.awaitingAck) {
            MessageBox.getInstance().paint(graphics);
        }

    }
}
