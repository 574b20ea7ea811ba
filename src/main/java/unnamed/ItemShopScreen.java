package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * First tab of the consignment counter (NPC flags 0x100 and 0x400, ConsignScreen.mode 0 or 1 for
 * the currency): the goods other players consigned, a page at a time. The list comes from
 * MapPacket reply 0x0E07 (ids, items, prices, seller names), requested with sendRecord; buying
 * sends 0x0E04 and the answer is reply 0x0E05. Tab 1 is ConsignScreen, tab 2 ConsignmentScreen.
 * States: 100 waits for a page, 102 tab bar, 101 goods grid, 104 buy confirm, 106 waits for the
 * buy answer, 103 shows a message.
 */
public final class ItemShopScreen extends Scene implements RowPainter {
    /** Tab icons of the counter: market, consign, my goods. */
    static final byte[] TABS = new byte[]{76, 50, -44};

    private MapPacket market;
    private ItemList goods;
    private ItemListView grid;
    private short page;
    /** Goods per page, taken from the first page the server sends. */
    private int pageSize = 1;
    private int buyIndex;

    public ItemShopScreen() {
    }

    public final void init() {
        UiRenderer.setData(TABS);
        UiRenderer.setPageIndex(0);
        this.market = PacketDispatcher.getConsignHandler();
        this.requestPage((short) 0);
    }

    /**
     * Asks for one page of goods in the counter's currency; update waits for listSet.
     */
    private void requestPage(short page) {
        this.page = page;
        this.market.listSet = false;
        this.market.listText = null;
        this.market.sendRecord(Scene.context.getGroupId(), Scene.context.getSlotId(), ConsignScreen.mode, (byte) 0, "", (byte) 0, page, (byte) 0);
        WidgetStack.getInstance().push(new LoadingScreen());
        this.state = 100;
    }

    public final void update() {
        if (this.state == 100 && this.market.listSet) {
            this.market.listSet = false;
            WidgetStack.getInstance().pop();
            if (this.market.listText != null) {
                MessageBox.getInstance().showText(this.market.listText);
                this.market.listText = null;
                this.goods = new ItemList((short) 0);
                this.phase = 102;
                this.state = 103;
            } else {
                this.goods = this.market.entryItems;
                if (this.page == 0 && this.goods.getCount() > 0) {
                    this.pageSize = this.goods.getCount();
                }
                this.state = 102;
            }
            this.grid = new ItemListView(this.goods, true, this.goods.getCapacity(), (byte) 0, false);
            this.grid.setRowPainter(this);
            this.grid.setFocused(false);
            this.showPageHint();
        } else if (this.state == 106 && this.market.infoSet) {
            this.market.infoSet = false;
            WidgetStack.getInstance().pop();
            if (this.market.infoMode == 0) {
                StringBuffer text = new StringBuffer("Mua th\u00e0nh c\u00f4ng \u3010");
                text.append(this.goods.get(this.buyIndex).item.getName()).append("\u3011");
                MessageBox.getInstance().showText(text.toString());
                this.market.removeEntry(this.buyIndex);
                this.grid.setItemCount(this.goods.getCount());
            } else {
                MessageBox.getInstance().showText(this.market.infoText);
            }
            this.phase = this.goods.getCount() > 0 ? (byte) 101 : (byte) 102;
            this.grid.setFocused(this.phase == 101);
            this.state = 103;
        }
    }

    private int pageCount() {
        return (this.market.listCount + this.pageSize - 1) / this.pageSize;
    }

    private void showPageHint() {
        StringBuffer hint = new StringBuffer();
        hint.append("Trang ").append(this.page + 1).append('/').append(Math.max(1, this.pageCount()));
        hint.append(";* trang tr\u01b0\u1edbc;# trang sau");
        UiRenderer.showMessage(hint.toString());
    }

    public final void onKey(int key) {
        if (this.state == 102) {
            KeyResult result = UiRenderer.keyAction(key);
            if (result.code == 0) {
                if (result.value == 97 || result.value == 101) {
                    if (this.goods.getCount() > 0) {
                        this.grid.setFocused(true);
                        this.state = 101;
                    }
                } else if (result.value == 99) {
                    WidgetStack.getInstance().clear();
                    this.previous.push(new ConsignScreen());
                }
            } else if (result.code == 1) {
                WidgetStack.getInstance().clear();
                this.pop();
            }
        } else if (this.state == 101) {
            if (key == 11 && this.page > 0) {
                this.requestPage((short) (this.page - 1));
                return;
            }
            if (key == 12 && this.page + 1 < this.pageCount()) {
                this.requestPage((short) (this.page + 1));
                return;
            }
            KeyResult result = this.grid.handleKey(key);
            if (result.code == 0) {
                this.buyIndex = this.grid.getSelectedIndex();
                ItemView item = this.goods.get(this.buyIndex);
                StringBuffer text = new StringBuffer(item.item.getTooltip().toString());
                text.append("/mNg\u01b0\u1eddi b\u00e1n: ").append(this.market.entryNames[this.buyIndex]);
                text.append("/mB\u1ea1n c\u00f3 ch\u1eafc ch\u1eafn mu\u1ed1n mua kh\u00f4ng?");
                MessageBox.getSecondaryInstance().showConfirm(text.toString());
                this.state = 104;
            } else if (result.code == 1) {
                this.grid.setFocused(false);
                this.state = 102;
            }
        } else if (this.state == 104) {
            KeyResult result = MessageBox.getSecondaryInstance().handleKey2(key);
            if (result.code == 0) {
                this.market.infoSet = false;
                ReaderState request = new ReaderState();
                request.setIndex(4);
                request.writeBytes(new byte[20]);
                request.writeByte(Scene.context.getGroupId());
                request.writeByte(Scene.context.getSlotId());
                request.writeInt(this.market.entryIds[this.buyIndex]);
                request.writeByte(ConsignScreen.mode);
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
        paintCounter(g, this.grid, this.state);
        if (this.grid != null) {
            UiRenderer.drawMessage(g);
        }
    }

    /** A tab of the counter: the tab bar, the goods grid and the box the state shows. */
    static void paintCounter(Graphics g, ItemListView grid, int state) {
        UiRenderer.drawTabs(g, state == 102);
        UiRenderer.drawMenuHint(g);
        if (grid != null) {
            grid.paint(g);
        }
        if (state == 104) {
            MessageBox.getSecondaryInstance().paint(g);
        } else if (state == 103) {
            MessageBox.getInstance().paint(g);
        }
        WidgetStack.getInstance().paintAll(g);
    }

    /**
     * The popup of the cursor cell: name in its colour and the asking price in the counter's
     * currency.
     */
    public final void paintRow(Graphics g, int index, int x, int y) {
        ItemView item = this.goods.get(index);
        BaseScreen2.drawLabeledRow(g, item.item.getName(), "Gi\u00e1:", ConsignScreen.mode, this.market.entryStamps[index], x, y, item.item.getSlot());
    }
}
