/*
 * Shows a scrolling list of wrapped text entries inside a framed panel below a three-tab bar, and
 * turns a player link inside an entry into a popup menu of actions such as chat, inspect, team or
 * friend. Key handling is a small state machine on the inherited priority field: 101 browses the
 * list, 105 shows the OptionMenu popup, 103 shows a MessageBox and 111 hands keys to a sub-panel.
 * returnMode keeps the state to go back to when the box or sub-panel reports code 1. The focused
 * flag sends keys to the tab bar instead of the list. paint relies on the
 * firstVisible..lastVisible range, which updateVisibleRange rebuilds whenever the scroll position
 * or the entries change.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ChatMenuScreen extends Widget {
    /**
     * Panel rectangle in screen pixels; x is 7 and the width keeps the same 7-pixel margin on both
     * sides.
     */
    private Rect panel;
    /**
     * Three 24x12 frames cut at x 0, 24 and 48 from row y 91 of the shared sprite sheet; they are
     * drawn as the tab bar together with rightPanels, which uses row y 103.
     */
    private ImageFrame[] leftPanels;
    private ImageFrame[] rightPanels;
    // 焦点是否在顶部分页栏上
    private boolean focused;
    /**
     * One wrapped TextBlock per entry; an entry may span several lines.
     */
    private TextBlock[] options;
    /**
     * Text lines the panel can hold, counted in Fonts.lineHeight steps after 8 pixels of padding.
     */
    private byte visibleRows;
    /**
     * Line limit for the last visible entry, so an entry cut by the panel bottom draws only the
     * lines that fit.
     */
    private byte lastRowHeight;
    // 第一个可见的 option
    private byte firstVisible;
    /**
     * Index of the last entry that is at least partly shown; -1 when the list is empty.
     */
    private byte lastVisible;
    // 表示当前选中 option
    private byte selected;
    /**
     * Owning screen; told to apply its sort mode from the tab bar and given the new state when
     * some sub-panels open.
     */
    private DepotScreen callback;
    /**
     * Action codes for the open popup; popup row k runs case menuActions[k] in handleKey2 and
     * shows menuLabels[menuActions[k]].
     */
    private byte[] menuActions;
    private static final String labelChat = "tr\u00f2 chuy\u1ec7n";
    private static final String labelAction = "l\u00e0m h\u00e0nh \u0111\u1ed9ng";
    private static final String labelInspect = "Ki\u1ec3m tra";
    private static final String labelTeam = "L\u1eadp nh\u00f3m";
    private static final String labelFriend = "b\u1ea1n";
    private static final String labelBlacklist = "danh s\u00e1ch \u0111en";
    private static final String labelReport = "b\u00e1o c\u00e1o";
    /**
     * Panel that gets keys, updates and painting while priority is 111.
     */
    private Panel subScreen;
    /**
     * State restored when the MessageBox or subScreen closes with code 1; -1 when nothing is
     * waiting.
     */
    private byte returnMode;
    /**
     * Array position is the action code, so the order must match the cases 0 to 6 in handleKey2.
     */
    private static final String[] menuLabels = {labelChat, labelAction, labelInspect, labelTeam, labelFriend,
            labelBlacklist, labelReport};
   
    public ChatMenuScreen(final DepotScreen callback) {
        this.returnMode = -1;
        this.callback = callback;
        (this.panel = new Rect()).x = 7;
        // 面板顶部固定在 y = 47
        UiRenderer.getTabHeight();
        this.panel.y = 47;
        this.panel.width = GameConfig.screenWidth - (this.panel.x << 1);
        // The panel stops 35 pixels above the screen bottom.
        this.panel.height = GameConfig.screenHeight - this.panel.y - 35;
        // With a 320-pixel screen, height is 320 - 47 - 35 = 238, and with a lineHeight of 16 that
        // gives (238 - 8) / 16 = 14 rows.
        this.visibleRows = (byte) ((this.panel.height - 8) / Fonts.lineHeight);
        final SpriteBase spriteBase = new SpriteBase();
        final SpriteBase spriteBase2 = new SpriteBase();
        // Both sprites share one image; only their frame rectangles differ.
        spriteBase2.image = spriteBase.image = DepotScreen.spritesA.image;
        final short[][] array = new short[3][];
        // The first frame leaves x at its default 0, giving {0, 91, 24, 12}.
        final short[] array2 = new short[4];
        array2[1] = 91;
        array2[2] = 24;
        array2[3] = 12;
        array[0] = array2;
        array[1] = new short[] { 24, 91, 24, 12 };
        array[2] = new short[] { 48, 91, 24, 12 };
        final short[][] array4 = new short[3][];
        final short[] array5 = new short[4];
        array5[1] = 103;
        array5[2] = 24;
        array5[3] = 12;
        array4[0] = array5;
        array4[1] = new short[] { 24, 103, 24, 12 };
        array4[2] = new short[] { 48, 103, 24, 12 };
        spriteBase.frames = array;
        spriteBase2.frames = array4;
        this.leftPanels = new ImageFrame[3];
        this.rightPanels = new ImageFrame[3];
        for (int i = 0; i < 3; ++i) {
            this.leftPanels[i] = new ImageFrame(spriteBase, i);
            this.rightPanels[i] = new ImageFrame(spriteBase2, i);
        }
        // Three pages, one for each tab frame built above.
        UiRenderer.setPageCount(3);
        // Start with an empty, non-null list so later code can read its length.
        setOptions((String[]) null);
        final StringBuffer sb = new StringBuffer();
        sb.append(new StringBuffer("theo").append(GameConfig.leftSoftKeyLabel).append("ho\u1eb7c").append(GameConfig.centerKeyLabel)
                .toString()).append("B\u1eaft \u0111\u1ea7u l\u1ef1a ch\u1ecdn;");
        sb.append(GameConfig.upDownKeyLabel).append("Xem h\u1ed3 s\u01a1;");
        sb.append("Khi xem h\u1ed3 s\u01a1");
        sb.append(GameConfig.leftRightKeyLabel).append("Nhanh ch\u00f3ng b\u1ecf qua nhi\u1ec1u b\u1ea3n ghi.");
        // The help text is built from the configured key labels and shown through UiRenderer,
        // which paint draws with drawMessage.
        UiRenderer.showMessage(sb.toString());
        // Start in list-browsing state.
        this.priority = 101;
    }
    
    /**
     * Wraps each string to panel.width - 18 pixels and resets scroll and selection to the top;
     * null gives an empty list.
     */
    public final void setOptions(final String[] array) {
        if (array == null) {
            this.options = new TextBlock[0];
        }
        else {
            this.options = new TextBlock[array.length];
        }
        for (int i = 0; i < this.options.length; ++i) {
            this.options[i] = TextBlock.create(array[i], Fonts.font,
                    GameConfig.screenWidth - 2 * this.panel.x - 18);
        }
        this.firstVisible = 0;
        this.selected = 0;
        this.updateVisibleRange();
    }

    /**
     * Showing the screen puts focus on the tab bar, and hiding it takes focus away.
     */
    public final void setVisible(final boolean focused) {
        super.setVisible(focused);
        this.focused = focused;
    }
    
    /**
     * Walks forward from firstVisible, subtracting each entry's line count from visibleRows. The
     * first entry that brings the total to zero or below becomes lastVisible, and the lines of it
     * that still fit become lastRowHeight. With 10 rows and entries of 4, 4 and 3 lines, remaining
     * goes 6, 2, -1, so lastVisible is the third entry and lastRowHeight is -1 + 3 = 2.
     */
    private void updateVisibleRange()
    {
        int remaining = this.visibleRows;
        for (byte index = this.firstVisible; index < this.options.length; ++index) {
            if ((remaining -= this.options[index].getLineCount()) <= 0) {
                this.lastVisible = index;
                this.lastRowHeight = (byte)(remaining + this.options[index].getLineCount());
                return;
            }
        }
        this.lastVisible = (byte)(this.options.length - 1);
        // Everything fits, so the last entry gets the same limit of 10 that paint gives every
        // other entry.
        this.lastRowHeight = 10;
    }
    
    /**
     * Routes a key to the tab bar when focused, otherwise to whichever state priority names. Most
     * paths return KeyResult(2), which keeps the screen open. Leaving the tab bar with the pager's
     * code 1 or with key 3 hides the screen and passes a code 1 result up.
     */
    public final KeyResult handleKey2(final int key) {
        if (this.focused) {
            // Key 2 on the third tab is swallowed before the pager sees it.
            if (key == 2 && UiRenderer.getSelectedIndex() == 2) {
                return new KeyResult(2);
            }
            final KeyResult keyAction;
            // A code 0 result carries a value: 97 and 101 move focus into the list and select the
            // link in the current entry, while 98 and 99 make the owner apply its sort mode.
            if ((keyAction = UiRenderer.pageKeyAction(key)).code == 0) {
                if (keyAction.value == 97) {
                    if (this.options.length > 0) {
                        this.options[this.selected].selectLink();
                        this.focused = false;
                    }
                }
                else if (keyAction.value == 101) {
                    if (this.options.length > 0) {
                        this.options[this.selected].selectLink();
                        this.focused = false;
                    }
                }
                else if (keyAction.value == 98 || keyAction.value == 99) {
                    this.callback.applySortMode();
                }
            }
            else {
                if (keyAction.code == 1) {
                    this.setVisible(false);
                    return keyAction;
                }
                if (key == 3) {
                    this.setVisible(false);
                    return new KeyResult(1);
                }
            }
        }
        else if (this.priority == 105) {
            final KeyResult menuResult;
            if ((menuResult = OptionMenu.getInstance().handleKey2(key)).code == 0) {
                final int value = menuResult.value;
                final ChatMenuScreen chatMenuScreen = this;
                final int targetId = chatMenuScreen.options[chatMenuScreen.selected].getSelectedLinkData()[1];
                final String targetName = this.options[this.selected].getSelectedLinkText();
                // Refusals for the player's own id set returnMode to the current state 105, so
                // closing the message reopens the popup. Opened sub-panels set returnMode to 101
                // and go back to the list.
                switch (this.menuActions[value]) {
                    case 0: {
                        if (GameContext.getInstance().getPlayer().getId() != targetId) {
                            ChatSendScreen.setTarget(targetId, targetName);
                            ChatSendScreen.setMode(3);
                            ChatSendScreen.setSendType((byte)0);
                            ChatSendScreen.getInstance().showForm();
                            this.subScreen = ChatSendScreen.getInstance();
                            this.returnMode = 101;
                            this.priority = 111;
                            break;
                        }
                        MessageBox.getInstance().showText("Kh\u00f4ng th\u1ec3 tr\u00f2 chuy\u1ec7n v\u1edbi ch\u00ednh m\u00ecnh");
                        this.returnMode = this.priority;
                        this.priority = 103;
                        break;
                    }
                    case 1: {
                        // Open for any target, including the player, whose popup offers only this
                        // action.
                        this.subScreen = new ActionSelectPanel(targetId, (byte)3);
                        this.returnMode = 101;
                        this.priority = 111;
                        break;
                    }
                    case 2: {
                        if (GameContext.getInstance().getPlayer().getId() != targetId) {
                            this.subScreen = new EquipmentScreen(targetId, (byte)5);
                            this.returnMode = 101;
                            this.priority = 111;
                            // Inspect also reports the new state 111 to the owning screen.
                            this.callback.setState(this.priority);
                            break;
                        }
                        this.returnMode = this.priority;
                        MessageBox.getInstance().showText("Kh\u00f4ng th\u1ec3 t\u1ef1 ki\u1ec3m tra!");
                        this.priority = 103;
                        break;
                    }
                    case 3: {
                        if (GameContext.getInstance().getPlayer().getId() != targetId) {
                            this.subScreen = new InvitePanel((byte)2, targetId, targetName);
                            this.returnMode = 101;
                            this.priority = 111;
                            break;
                        }
                        MessageBox.getInstance().showText("B\u1ea1n kh\u00f4ng th\u1ec3 th\u00e0nh l\u1eadp m\u1ed9t \u0111\u1ed9i v\u1edbi ch\u00ednh m\u00ecnh.");
                        this.returnMode = this.priority;
                        this.priority = 103;
                        break;
                    }
                    case 4: {
                        this.subScreen = new FriendActionDialog((byte)0, targetId, targetName);
                        this.returnMode = 101;
                        this.priority = 111;
                        this.callback.setState(this.priority);
                        break;
                    }
                    case 5: {
                        this.subScreen = new FriendActionDialog((byte)1, targetId, targetName);
                        this.returnMode = 101;
                        this.priority = 111;
                        break;
                    }
                    case 6: {
                        ChatSendScreen.setTarget(targetId, targetName);
                        ChatSendScreen.setMode(3);
                        ChatSendScreen.setSendType((byte)3);
                        ChatSendScreen.getInstance().showForm();
                        this.subScreen = ChatSendScreen.getInstance();
                        this.returnMode = 101;
                        this.priority = 111;
                        break;
                    }
                }
            }
            else if (menuResult.code == 1) {
                // Popup cancelled: back to the list, and the action list is dropped.
                this.priority = 101;
                this.menuActions = null;
            }
        }
        else if (this.priority == 101) {
            // The current entry's link highlight is cleared first; the step at the end of this
            // branch selects a link again in whatever entry is current.
            this.options[this.selected].clearSelection();
            if (key == 22) {
                this.selected = this.firstVisible;
                this.focused = true;
            }
            else if (key == 1) {
                // Moves down one entry and scrolls by one when the selection passes lastVisible.
                if (this.selected < this.options.length - 1) {
                    ++this.selected;
                    if (this.selected > this.lastVisible) {
                        ++this.firstVisible;
                        this.updateVisibleRange();
                    }
                }
            }
            else if (key == 3) {
                // Moving up from the first entry hands focus to the tab bar.
                if (this.selected > 0) {
                    --this.selected;
                    if (this.selected < this.firstVisible) {
                        --this.firstVisible;
                        this.updateVisibleRange();
                    }
                }
                else {
                    this.focused = true;
                }
            }
            else if (key == 0) {
                // The first press jumps to the top visible entry; the next pages back. Walking
                // back from firstVisible, line counts are subtracted until a screenful is used.
                // With 10 rows, firstVisible 5 and three-line entries, rowsLeft goes 7, 4, 1, -2,
                // so entry 2 becomes first. Reaching entry 0 first scrolls to the top and selects
                // it.
                if (this.selected != this.firstVisible) {
                    this.selected = this.firstVisible;
                }
                else if (this.firstVisible > 0) {
                    int rowsLeft = this.visibleRows;
                    for (int i = this.firstVisible; i >= 0; --i) {
                        if ((rowsLeft -= this.options[i].getLineCount()) <= 0) {
                            this.firstVisible = (byte)i;
                            this.updateVisibleRange();
                            break;
                        }
                        if (i == 0) {
                            this.firstVisible = 0;
                            this.selected = this.firstVisible;
                            this.updateVisibleRange();
                            break;
                        }
                    }
                }
            }
            else if (key == 2) {
                // The first press jumps to the last visible entry; the next pages forward so that
                // entry, which may be cut off, becomes the first one.
                if (this.selected != this.lastVisible) {
                    this.selected = this.lastVisible;
                }
                else if (this.selected < this.options.length - 1) {
                    this.firstVisible = this.lastVisible;
                    this.updateVisibleRange();
                }
            }
            else if (key == 21 || key == 5) {
                this.options[this.selected].selectLink();
                int[] linkData;
                // Only link data whose top byte is 99 opens a menu: the player's own id gets just
                // the action item (code 1), and any other id gets codes 0, 1, 2 and 4.
                if (this.selected >= 0 && this.options[this.selected].getSelectedLinkIndex() >= 0
                        && (linkData = this.options[this.selected].getSelectedLinkData()) != null) {
                    this.menuActions = null;
                    switch (linkData[0] >> 24) {
                        case 99: {
                            final int playerId = linkData[1];
                            this.menuActions = null;
                            if (playerId == GameContext.getInstance().getPlayer().getId()) {
                                (this.menuActions = new byte[1])[0] = 1;
                            }
                            else {
                                (this.menuActions = new byte[4])[0] = 0;
                                this.menuActions[1] = 1;
                                this.menuActions[2] = 2;
                                this.menuActions[3] = 4;
                            }
                            break;
                        }
                    }
                    if (this.menuActions != null) {
                    // menuX centres a menu five characters wide; menuY starts at the bottom of the
                    // selected entry, the panel top plus the heights of entries firstVisible
                    // through selected.
                    final int menuX = (GameConfig.screenWidth - 5 * Fonts.charWidth) / 2;
                    int menuY = this.panel.y;
                    for (int j = this.firstVisible; j <= this.selected; ++j) {
                        menuY += Fonts.lineHeight * this.options[j].getLineCount();
                    }
                    // The menu is one line per action plus 10 pixels.
                    final int menuBottom = menuY + Fonts.lineHeight * this.menuActions.length + 10;
                    int adjustedY;
                    // A menu that would pass the panel bottom is placed above instead, one line
                    // lower. With lineHeight 16 and 4 actions, the menu is 74 high, so menuY 230
                    // becomes 172.
                    if (menuBottom > this.panel.y + this.panel.height) {
                        adjustedY = menuY - (Fonts.lineHeight * this.menuActions.length + 10) + Fonts.lineHeight;
                    }
                    else {
                        adjustedY = menuY;
                    }
                    // A position at or above y 16 is replaced by panel.height.
                    if ((menuY = adjustedY) <= 16) {
                        menuY = this.panel.height;
                    }
                    final OptionMenu instance = OptionMenu.getInstance();
                    final String[] array = new String[this.menuActions.length];
                    for (int k = 0; k < this.menuActions.length; ++k) {
                        array[k] = ChatMenuScreen.menuLabels[this.menuActions[k]];
                    }
                    instance.show(array, menuX, menuY);
                    this.priority = 105;
                    }
                }
            }
            // Focus moving to the tab bar leaves the list without a selected link.
            if (!this.focused) {
                this.options[this.selected].selectLink();
            }
        }
        else if (this.priority == 103 && MessageBox.getInstance().handleKey2(key).code == 1) {
            this.priority = this.returnMode;
            this.returnMode = -1;
        }
        else if (this.priority == 111 && this.subScreen.onKey(key).code == 1) {
            this.priority = this.returnMode;
            this.returnMode = -1;
        }
        // Any key not handled above is still consumed.
        return new KeyResult(2);
    }
    
    /**
     * Draws the tab bar, the panel, the help message and the visible entries, then any overlay for
     * the current state.
     */
    public final void paint(final Graphics graphics) {
        UiRenderer.drawItemList(graphics, this.leftPanels, this.rightPanels, false, this.focused);
        UiRenderer.drawFramedPanel(graphics, this.panel.x, this.panel.y, this.panel.width, this.panel.height, 2305320, 255);
        UiRenderer.drawMessage(graphics);
        final Graphics graphics2 = graphics;
        final ChatMenuScreen chatMenuScreen = this;
        int y = chatMenuScreen.panel.y + 4;
        for (int i = chatMenuScreen.firstVisible; i <= chatMenuScreen.lastVisible; ++i) {
            // Each entry gets a line limit of 10, and the last visible one gets lastRowHeight so
            // it is cut at the panel bottom.
            int lastRowHeight = 10;
            if (i == chatMenuScreen.lastVisible) {
                lastRowHeight = chatMenuScreen.lastRowHeight;
            }
            // 高亮当前选中的 option
            if (!chatMenuScreen.focused && chatMenuScreen.visible && i == chatMenuScreen.selected) {
                graphics2.setColor(4675662);
                // The highlight covers only the lines actually drawn, min(limit, line count) times
                // lineHeight.
                final int highlightHeight = Math.min(lastRowHeight, chatMenuScreen.options[i].getLineCount()) * Fonts.lineHeight;
                graphics2.fillRect(chatMenuScreen.panel.x + 8, y, chatMenuScreen.panel.width - 16, highlightHeight);
            }
            // draw returns the y below the lines it drew, which becomes the top of the next entry.
            y = chatMenuScreen.options[i].draw(graphics2, chatMenuScreen.panel.x + 9, y, 0, lastRowHeight, Fonts.lineHeight, 16371082);
        }
        // Overlays are painted after the list so they sit on top of it.
        if (this.priority == 105) {
            graphics.setColor(16777215);
            OptionMenu.getInstance().paint(graphics);
        }
        else if (this.priority == 111) {
            this.subScreen.render(graphics);
        }
        else if (this.priority == 103) {
            MessageBox.getInstance().paint(graphics);
        }
    }
    
    public final void tick() {
        // Forwarded on every tick, whatever the current state.
        this.subScreen.update();
    }
    
    public final byte getType() {
        return 0;
    }
}
