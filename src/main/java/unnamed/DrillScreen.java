/*
 * Lets the player pick an eligible bag item, confirm twice and send a drill request to the server,
 * then shows the server's reply. init builds a list of bag items that pass matches and hands
 * paintRow to the list screen for drawing rows. onKey moves through state 101 (browsing), 110
 * (item details), 104 (cost confirm) and 106 (waiting). While in 106, update polls the shared
 * pending packet and then moves to 103 to show the result. paint always draws the list and adds
 * the dialog or loading indicator that the current state needs.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class DrillScreen extends Scene implements RowPainter, ItemFilter {
    private ItemScreen itemMenu;
    private ItemList itemList;
    /**
     * Reply handler shared through PacketDispatcher: update polls its hasBaseInfo flag, and
     * infoType, icon and name carry the result.
     */
    private GuildInfoPacket pending;

    public final void update() {
        // Acts only while waiting in 106; clearing hasBaseInfo straight away makes each reply be
        // handled once.
        if (this.state == 106 && this.pending.hasBaseInfo) {
            this.pending.hasBaseInfo = false;

            if (this.pending.infoType == 0) {
                // replace the drilled item in the bag and in the list
                BagScreen.getInstance().replaceById(this.pending.icon.item.getId(), this.pending.icon);
                // The row is taken from the menu's current selection, which onKey leaves untouched
                // from the first confirm until the reply arrives.
                this.itemList.setAt(this.itemMenu.getSelectedIndex(), this.pending.icon.copy());
            }

            // Every reply shows its name text, whatever its infoType; only type 0 also updates the
            // item.
            MessageBox.getInstance().showText(this.pending.name);
            this.state = 103;
        }
    }

    public final void init() {
        this.pending = PacketDispatcher.getForgeHandler();
        // The list holds only the bag items for which matches returns true.
        this.itemList = BagScreen.getInstance().filter(this);
        this.itemMenu = new ItemScreen(this.itemList, false);
        this.itemMenu.setRowPainter(this);
        this.state = 101;
    }

    public final void onKey(int key) {
        KeyResult result;
        if (this.state == 101) {
            // Menu code 0 picks the row and code 1 leaves; the list and menu references are
            // dropped before pop.
            if ((result = this.itemMenu.handleKey(key)).code == 0) {
                ItemView square = this.itemList.get(this.itemMenu.getSelectedIndex());
                StringBuffer description = square.item.getTooltip();
                MessageBox.getSecondaryInstance().showConfirm(description.toString());
                this.state = 110;
            } else if (result.code == 1) {
                this.itemList = null;
                this.itemMenu = null;
                this.pop();
            }
        } else if (this.state == 110) {
            if ((result = MessageBox.getSecondaryInstance().handleKey2(key)).code == 0) {
                // The second step builds a confirm text from the item name and its raw getValue
                // through TextBlock.formatPair; cancelling (code 1) returns to the list.
                ItemView square = this.itemList.get(this.itemMenu.getSelectedIndex());
                StringBuffer buffer;
                (buffer = new StringBuffer()).append("ch\u1eafc ch\u1eafn \u0111\u1ec3 cung c\u1ea5p cho");
                int price = square.item.getValue();
                buffer.append(TextBlock.formatPair(square.item.getName(), price));
                buffer.append("\u0110\u1ee5c l\u1ed7?");
                MessageBox.getSecondaryInstance().showConfirm(buffer.toString());
                this.state = 104;
            } else if (result.code == 1) {
                this.state = 101;
            }
        } else if (this.state == 104) {
            if ((result = MessageBox.getSecondaryInstance().handleKey2(key)).code == 0) {
                ItemView square = this.itemList.get(this.itemMenu.getSelectedIndex());
                // The flag is cleared before the request is written, so a leftover reply cannot
                // end the wait in 106 early.
                this.pending.hasBaseInfo = false;
                Connection2 packet = this.pending;
                byte col = Scene.context.getGroupId();
                byte row = Scene.context.getSlotId();
                short id = square.item.getId();
                ReaderState request;
                (request = new ReaderState()).setIndex(5120);
                request.writeBytes(new byte[4]);
                request.writeByte(col);
                request.writeByte(row);
                request.writeShort(id);
                packet.writeTo(request);
                this.state = 106;
            } else if (result.code == 1) {
                this.state = 101;
            }
        } else if (this.state == 103 && (result = MessageBox.getInstance().handleKey2(key)).code == 1) {
            this.state = 101;
        }
    }

    public final void paint(Graphics g) {
        UiRenderer.drawScreen(g, 0);
        this.itemMenu.paint(g);

        // States 110 and 104 draw the secondary box over the list, 106 draws the loading indicator
        // instead of any dialog, 103 draws the primary box, and 101 draws the list alone.
        if (this.state != 110 && this.state != 104) {
            if (this.state == 106) {
                UiRenderer.drawLoading(g);
                return;
            }

            if (this.state == 103) {
                MessageBox.getInstance().paint(g);
            }
        } else {
            MessageBox.getSecondaryInstance().paint(g);
        }
    }

    public final boolean matches(ItemView view) {
        // Accepts items with equip flag 1 whose category is 100, 200 to 299, or 300; for example
        // 250 passes, while 199 and 301 fail.
        if (
        	view.item.getEquipFlag() == 1)
        {
            int code;

            if ((code = view.item.getCategory()) == 100) {
                return true;
            }

            if (code >= 200 && code < 300) {
                return true;
            }

            if (code == 300) {
                return true;
            }
        }

        return false;
    }

    public final void paintRow(Graphics g, int index, int x, int y) {
        ItemView square = this.itemList.get(index);
        int amount;

        // The fee multiplies the item value by category: 0 gives ×1, 1 and 2 give ×5, 3 gives ×4
        // by shift, 4 gives ×3, 5 gives ×2 by shift, and any other category gives 0. For example,
        // category 3 with value 120 gives 480.
        switch (square.item.getCategory()) {
            case 0:
                amount = square.item.getValue();
                break;
            case 1:
                amount = square.item.getValue() * 5;
                break;
            case 2:
                amount = square.item.getValue() * 5;
                break;
            case 3:
                amount = square.item.getValue() << 2;
                break;
            case 4:
                amount = square.item.getValue() * 3;
                break;
            case 5:
                amount = square.item.getValue() << 1;
                break;
            default:
                amount = 0;
        }

        String name = square.item.getName();
        // Each row shows the name, a fee label, the computed amount and the item's slot.
        BaseScreen2.drawLabeledRow(g, name, "Ph\u00ed \u0111\u1ee5c:", (byte) 0, amount, x, y, square.item.getSlot());
    }
}
