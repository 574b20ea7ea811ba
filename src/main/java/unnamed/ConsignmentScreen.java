/*
 * Drives the own-goods tab through one state field that init, update and onKey advance together.
 * init sends the list request and shows a loading screen, update acts on the reply flags the
 * consignment handler raises, and onKey moves between the tab bar, the grid and the confirm box.
 * The chosen entry's position, takeIndex, is used for the grid, the handler's secondIds and
 * secondStamps, and the removal on success.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Third tab of the consignment counter: the player's own consigned goods (MapPacket reply
 * 0x0E09, requested with 0x0E08). Choosing one asks to take it back (0x0E10); reply 0x0E11
 * (tailSet) answers, and on success the entry leaves the list. Tab 1 (key left) is ConsignScreen.
 * States: 100 waits for the list, 102 tab bar, 101 goods grid, 104 take-back confirm, 106 waits
 * for the answer, 103 shows a message.
 */
public final class ConsignmentScreen extends Scene implements RowPainter {
    private MapPacket market;
    private ItemList goods;
    private ItemListView grid;
    private int takeIndex;

    public ConsignmentScreen() {
    }

    public final void init() {
        this.market = PacketDispatcher.getConsignHandler();
        // Clearing the flag and the old list first means state 100 is left only on a reply that
        // arrives after this request.
        this.market.secondSet = false;
        this.market.secondItems = null;
        ReaderState request = new ReaderState();
        // 8 here and 16 for the take-back match the low bytes of the request ids 0x0E08 and
        // 0x0E10.
        request.setIndex(8);
        request.writeBytes(new byte[20]);
        request.writeByte(Scene.context.getGroupId());
        request.writeByte(Scene.context.getSlotId());
        request.writeByte(ConsignScreen.mode);
        this.market.writeTo(request);
        WidgetStack.getInstance().push(new LoadingScreen());
        this.state = 100;
    }

    public final void update() {
        if (this.state == 100 && this.market.secondSet) {
            this.market.secondSet = false;
            WidgetStack.getInstance().pop();
            // A refused request leaves secondItems unset, which shows as an empty list.
            this.goods = this.market.secondItems != null ? this.market.secondItems : new ItemList((short) 0);
            this.grid = new ItemListView(this.goods, true, this.goods.getCapacity(), (byte) 0, false);
            this.grid.setRowPainter(this);
            this.grid.setFocused(false);
            this.state = 102;
        } else if (this.state == 106 && this.market.tailSet) {
            this.market.tailSet = false;
            WidgetStack.getInstance().pop();
            if (this.market.tailMode == 0) {
                StringBuffer text = new StringBuffer("\u0110\u00e3 l\u1ea5y l\u1ea1i \u3010");
                // The name is read before removeSecond drops the entry at takeIndex, so the order
                // of these steps matters.
                text.append(this.goods.get(this.takeIndex).item.getName()).append("\u3011");
                MessageBox.getInstance().showText(text.toString());
                this.market.removeSecond(this.takeIndex);
                this.grid.setItemCount(this.goods.getCount());
            } else {
                MessageBox.getInstance().showText(this.market.tailText);
            }
            // phase is the state restored when the message closes: the grid if goods remain,
            // otherwise the tab bar. For example, taking back the only entry leaves a count of 0,
            // so the screen returns to 102 with the grid unfocused.
            this.phase = this.goods.getCount() > 0 ? (byte) 101 : (byte) 102;
            this.grid.setFocused(this.phase == 101);
            this.state = 103;
        }
    }

    public final void onKey(int key) {
        if (this.state == 102) {
            KeyResult result = UiRenderer.keyAction(key);
            if (result.code == 0) {
                if (result.value == 97 || result.value == 101) {
                    // An empty list never takes focus, so the screen stays on the tab bar.
                    if (this.goods.getCount() > 0) {
                        this.grid.setFocused(true);
                        this.state = 101;
                    }
                } else if (result.value == 98) {
                    // Switching tabs clears the widget stack and pushes ConsignScreen from the
                    // previous scene, so this screen is replaced rather than stacked.
                    WidgetStack.getInstance().clear();
                    this.previous.push(new ConsignScreen());
                }
            } else if (result.code == 1) {
                WidgetStack.getInstance().clear();
                this.pop();
            }
        } else if (this.state == 101) {
            KeyResult result = this.grid.handleKey(key);
            if (result.code == 0) {
                // takeIndex stays fixed through the confirm and the wait, since no grid keys are
                // handled in states 104 and 106.
                this.takeIndex = this.grid.getSelectedIndex();
                StringBuffer text = new StringBuffer(this.goods.get(this.takeIndex).item.getTooltip().toString());
                text.append("/mL\u1ea5y l\u1ea1i h\u00e0ng k\u00fd g\u1eedi n\u00e0y?");
                MessageBox.getSecondaryInstance().showConfirm(text.toString());
                this.state = 104;
            } else if (result.code == 1) {
                this.grid.setFocused(false);
                this.state = 102;
            }
        } else if (this.state == 104) {
            KeyResult result = MessageBox.getSecondaryInstance().handleKey2(key);
            if (result.code == 0) {
                // The answer flag is reset before sending, so update leaves state 106 only on the
                // answer to this request.
                this.market.tailSet = false;
                ReaderState request = new ReaderState();
                request.setIndex(16);
                request.writeBytes(new byte[20]);
                request.writeByte(Scene.context.getGroupId());
                request.writeByte(Scene.context.getSlotId());
                // The server identifies the goods by the id stored at the same position as the
                // grid entry, not by the grid index.
                request.writeInt(this.market.secondIds[this.takeIndex]);
                this.market.writeTo(request);
                WidgetStack.getInstance().push(new LoadingScreen());
                this.state = 106;
            } else if (result.code == 1) {
                this.state = 101;
            }
        } else if (this.state == 103) {
            if (MessageBox.getInstance().handleKey2(key).code == 1) {
                this.state = this.phase;
            }
        }
    }

    public final void paint(Graphics g) {
        ItemShopScreen.paintCounter(g, this.grid, this.state);
    }

    /**
     * The popup of the cursor cell: name in its colour and the asking price.
     */
    public final void paintRow(Graphics g, int index, int x, int y) {
        ItemView item = this.goods.get(index);
        // The price comes from secondStamps at the same index as the list entry, and
        // ConsignScreen.mode is passed along with it.
        BaseScreen2.drawLabeledRow(g, item.item.getName(), "Gi\u00e1:", ConsignScreen.mode, this.market.secondStamps[index], x, y, item.item.getSlot());
    }
}
