/*
 * Shows a paged, server-fed list of text entries and lets the user read one in full and act on its
 * player. init pushes a hidden list and requests the first page. update then polls the system
 * handler and, once counts arrive, builds one wrapped text block per entry and shows the list.
 * onKey moves through states 100 (waiting), 101 (list), 110 (full text), 105 (action menu) and 111
 * (action panel), and paging goes through reloadList.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Paged list of text entries loaded from the system handler. A selected entry is shown in
 * full; for another player it opens an action menu (chat, act, check, party, friend,
 * blacklist).
 */
public final class StatsScreen extends Scene implements RowPainter {
    /**
     * Total entry count, copied from each reply; the next-page key stops once listIndex plus the
     * page size reaches it.
     */
    private int listCount;
    /**
     * Start offset of the page now shown. It takes scrollOffset only when the reply arrives.
     */
    private int listIndex;
    private int scrollOffset;
    private byte itemCount;
    private TextBlock[] rows;
    private int[] tailExtents;
    private BoundedListView list;
    private OptionMenu popup;
    private Panel activeView;

    private String[] actionLabels =
            new String[]{"hồi đáp", "làm hành động", "Kiểm tra", "Lập nhóm", "bạn",
                    "danh sách đen"};

    public final void update() {
        if (this.state == 100) {
            BroadcastPacket d;
            // page data arrived: drop the waiting screen and build the rows
            if ((d = PacketDispatcher.getSystemHandler()).hasCounts) {
                WidgetStack.getInstance().pop();
                d.hasCounts = false;
                this.listCount = d.totalCount;
                // Committing the requested offset here, not in reloadList, keeps the page number
                // on the old page while a request is pending.
                this.listIndex = this.scrollOffset;
                this.itemCount = d.groupCount;
                this.rows = new TextBlock[this.itemCount];
                this.tailExtents = new int[this.itemCount];
                for (int i = 0; i < this.itemCount; i++) {
                    String s = d.groupValues[i];
                    // Text wraps at the inner width less three character widths, which leaves room
                    // for the dots paintRow draws after the first line.
                    this.rows[i] = TextBlock.create(s, Fonts.font, this.list.getInnerWidth() - 3 *
                            Fonts.charWidth);
                    this.tailExtents[i] = this.rows[i].getWidth(0);
                }
                this.list.setup(this.itemCount, false);
                this.list.setHeader(
                        new ImageFrame(GraphicsUtil.getCaptionSprites(), 7));
                this.list.setVisible(true);
                this.state = 101;
                return;
            }
        } else if (this.state == 111) {
            this.activeView.update();
        }
    }

    public final void init() {
        this.list = new PageCountModel(this);
        // A one-row hidden list is pushed under the loading screen; its real size is set when the
        // first page arrives.
        this.list.setup((short) 1, false);
        this.list.setItemPainter(this);
        this.list.setHeader(
                new ImageFrame(GraphicsUtil.getCaptionSprites(), 7));
        this.list.setVisible(false);
        WidgetStack.getInstance().push(this.list);
        this.listIndex = 0;
        this.scrollOffset = 0;
        reloadList();
    }

    /**
     * Sends a request for scrollOffset with the list's page size, and covers the screen with a
     * loading widget until update sees the reply in state 100.
     */
    private void reloadList() {
        PacketDispatcher.getSystemHandler().requestPage(
                this.scrollOffset, this.list.getPageSize());
        WidgetStack.getInstance().push(new LoadingScreen());
        this.state = 100;
    }

    public final void onKey(int key) {
        if (this.state == 101) {
            KeyResult event;
            if ((event = WidgetStack.getInstance().dispatchKey(key)).code == 0) {
                // The full text for the cursor row comes from groupValues, the same array the
                // wrapped rows were built from.
                StringBuffer buttons = new StringBuffer();
                buttons.append(PacketDispatcher.getSystemHandler().groupValues[
                        this.list.getCursorIndex()]);
                MessageBox.getInstance().showText(
                        buttons.toString());
                WidgetStack.getInstance().push(MessageBox.getInstance());
                this.state = 110;
                return;
            } else if (event.code == 1) {
                // Back clears the handler's entry texts, sends a message through the handler built
                // on a ReaderState set to index 9, clears the stack and drops this screen's
                // references before popping.
                StatsScreen outer = this;
                BroadcastPacket d;
                (d = PacketDispatcher.getSystemHandler())
                        .groupValues = null;
                Connection2 cm = PacketDispatcher.getSystemHandler();
                ReaderState out;
                (out = new
                                ReaderState()).setIndex(9);
                cm.writeTo(out);
                WidgetStack.getInstance().clear();
                outer.list = null;
                outer.rows = null;
                outer.popup = null;
                pop();
                return;
            } else if (key == 0) {
                // previous page
                if (this.listIndex > 0) {
                    // Example: listIndex 20 with page size 10 requests offset 10.
                    this.scrollOffset =
                            this.listIndex - this.list.getPageSize();
                    reloadList();
                    return;
                }
            } else if (key == 2 && this.listIndex + this.list.getPageSize() < this.listCount) {
                // next page
                this.scrollOffset = this.listIndex + this.list.getPageSize();
                // Example: listIndex 10, page size 10 and listCount 25 pass the check (20 < 25)
                // and request offset 20; with listCount 20 there is no next page.
                reloadList();
                return;
            }
        } else if (this.state == 110) {
            KeyResult event = WidgetStack.getInstance().dispatchKey(key);
            // Keys 21 and 5 open the action menu over the message box. Any other key goes to the
            // box, which closes on code 1.
            if (!(key == 21 || key == 5)) {
                if (event.code == 1) {
                    WidgetStack.getInstance().pop();
                    this.state = 101;
                }
            } else {
                int id;
                // actions only for other players with a valid id
                if ((id = PacketDispatcher.getSystemHandler().groupIds[this.list.getCursorIndex()]
                        ) != GameContext.getInstance().getPlayer().getId() && id >= 0) {
                    this.popup = OptionMenu.getAltInstance();
                    this.popup.show(this.actionLabels, 0, GameConfig.screenHeight);
                    WidgetStack.getInstance().push(this.popup);
                    this.state = 105;
                    return;
                }
            }
        } else if (this.state == 105) {
            KeyResult event;
            if ((event = WidgetStack.getInstance().dispatchKey(key)).code == 0) {
                // The id and name are read before popTwo(2) trims the stack. Closing any resulting
                // panel returns straight to state 101.
                int id = PacketDispatcher.getSystemHandler().groupIds
                        [this.list.getCursorIndex()];
                String name = PacketDispatcher.getSystemHandler().groupNames
                        [this.list.getCursorIndex()];
                WidgetStack.getInstance().popTwo(2);
                int sel;
                // Choices follow the actionLabels order: 0 chat reply, 1 action panel, 2 equipment
                // view, 3 party invite, 4 and 5 the friend dialog with type 0 or 1.
                if ((sel = event.value) == 0) {
                    ChatSendScreen.setTarget(id, name);
                    ChatSendScreen.setMode(3);
                    ChatSendScreen.setSendType((byte) 1);
                    ChatSendScreen.getInstance().showForm();
                    this.activeView = ChatSendScreen.getInstance();
                    this.state = 111;
                    return;
                } else if (sel == 1) {
                    this.activeView = new ActionSelectPanel(id, (byte) 3);
                    this.state = 111;
                    return;
                } else if (sel == 2) {
                    this.activeView = new EquipmentScreen(id, (byte) 1);
                    this.state = 111;
                    return;
                } else if (sel == 3) {
                    this.activeView = new InvitePanel((byte) 2, id, name);
                    this.state = 111;
                    return;
                } else if (sel == 4) {
                    this.activeView = new FriendActionDialog((byte) 0, id, name);
                    this.state = 111;
                    return;
                } else if (sel == 5) {
                    this.activeView = new FriendActionDialog((byte) 1, id, name);
                    this.state = 111;
                    return;
                }
            } else if (event.code == 1) {
                // Back from the action menu pops only the menu, so the full text stays open in
                // state 110.
                WidgetStack.getInstance().pop();
                this.state = 110;
                return;
            }
        } else if (this.state == 111) {
            if (this.activeView.onKey(key).code == 1) {
                WidgetStack.getInstance().enableAll(true);
                this.state = 101;
            }
            return;
        }
    }

    public final void paint(Graphics g) {
        WidgetStack.getInstance().paintAll(g);
        if (this.state != 100) {
            GraphicsUtil.placeholder();
        }
        if (this.state == 111) {
            this.activeView.render(g);
            return;
        }
    }

    public final void paintRow(Graphics g, int i, int x, int y) {
        this.rows[i].drawLine(g, 0, x, y, 16777215);
        // wrapped entries show only their first line followed by "..."
        if (this.rows[i].getLineCount() > 1) {
            // Anchor 20 is Graphics.TOP | Graphics.LEFT, so the dots start right after the first
            // line's width.
            g.drawString("...", x + this.tailExtents[i],
                    y, 20);
        }
    }

    /**
     * Returns listIndex, the loaded page's start, rather than the pending scrollOffset; for
     * example, listIndex 20 with page size 10 gives page 3 in PageCountModel.
     */
    static int getScrollOffset(StatsScreen s) {
        return s.listIndex;
    }

    static int getTotal(StatsScreen s) {
        return s.listCount;
    }
}
