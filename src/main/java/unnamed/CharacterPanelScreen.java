/*
 * A four-tab character panel scene run by an integer state machine. init requests the role
 * handler's info table and the guild handler's badge data, then waits in state 100. Once the table
 * arrives, update builds the tab-0 list and hands focus to the tab bar (102). In 102, left and
 * right keys rebuild the list for the new tab on the shared WidgetStack, and other keys move focus
 * into the list (101). Confirming a row sends a request and waits in 106, and update then shows
 * the reply in a text box (103) or a confirm box (104). The scene paints every list's rows itself
 * through paintRow, picking names and descriptions by currentTab.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class CharacterPanelScreen extends Scene implements RowPainter {
    /**
     * Badge table from the guild handler; each row holds a name at [0], a short description at [1]
     * and a detail text at [2].
     */
    private SkillData skillData;
    /**
     * Role handler that holds the tab 0, 1 and 3 row data and the title and table flags that
     * update polls.
     */
    private GameStateMessage charInfo;
    /**
     * Byte table handed to UiRenderer.setData in init.
     */
    private byte[] titleBytes = {(byte) 108, (byte) 109, (byte) 11, (byte) -25};
    /**
     * Lists for tabs 1, 0, 2 and 3. Only the list of the current tab is on the WidgetStack, and it
     * is rebuilt each time that tab is entered.
     */
    private TabListView secondaryList;
    private TabListView primaryList;
    private TabListView skillList;
    private TabListView itemList;

    /**
     * Selected tab, 0 to 3. handleNavigate ignores moves past either end, so it never leaves that
     * range.
     */
    private byte currentTab = (byte) 0;

    /**
     * Handles keys while the list has focus. Key code 3 on the first row returns to the tab bar
     * before the widget stack sees the key. Every other key goes to the top widget, where code 1
     * means back and code 0 means confirm.
     */
    protected final void handleSelect(int keyCode) {
        if (keyCode == 3) {
            if (this.currentTab == (byte) 0) {
                if (this.primaryList.getCursorIndex() == 0) {
                    this.primaryList.setCursorIndex((short) -1);
                    this.state = 102;
                    return;
                }
            } else if (this.currentTab == (byte) 1) {
                if (this.secondaryList.getCursorIndex() == 0) {
                    this.secondaryList.setCursorIndex((short) -1);
                    this.state = 102;
                    return;
                }
            } else if (this.currentTab == (byte) 2) {
                if (this.skillList.getCursorIndex() == 0) {
                    this.skillList.setCursorIndex((short) -1);
                    this.state = 102;
                    return;
                }
            } else if (this.currentTab == (byte) 3 && this.itemList.getCursorIndex() == 0) {
                this.itemList.setCursorIndex((short) -1);
                this.state = 102;
                return;
            }
        }
        // The list on top of the stack moves its own cursor. Only the back and confirm results are
        // handled here.
        KeyResult dispatchKey = WidgetStack.getInstance().dispatchKey(keyCode);
        if (dispatchKey.code == 1) {
            if (this.currentTab == (byte) 0) {
                // A cursor of -1 removes the row highlight while the tab bar has focus.
                this.primaryList.setCursorIndex((short) -1);
                this.state = 102;
                return;
            } else if (this.currentTab == (byte) 1) {
                this.secondaryList.setCursorIndex((short) -1);
                this.state = 102;
                return;
            } else if (this.currentTab == (byte) 2) {
                this.skillList.setCursorIndex((short) -1);
                this.state = 102;
                return;
            } else if (this.currentTab == (byte) 3) {
                this.itemList.setCursorIndex((short) -1);
                this.state = 102;
                return;
            }
        } else if (dispatchKey.code == 0) {
            if (this.currentTab == (byte) 0) {
                // hasTitle is cleared before the request so that update in state 106 waits for a
                // fresh reply and not an old title.
                this.charInfo.hasTitle = false;
                // The first byte of the pair depends on the tab: 1 for tab 0, 0 for tabs 1 and 2,
                // and 2 for tab 3. The cursor index is cast to a byte, so rows above 127 are sent
                // as negative values.
                this.charInfo.sendPair((byte) 1, (byte) this.primaryList.getCursorIndex());
                this.state = 106;
                return;
            } else if (this.currentTab == (byte) 1) {
                this.charInfo.hasTitle = false;
                this.charInfo.sendPair((byte) 0, (byte) this.secondaryList.getCursorIndex());
                this.state = 106;
                return;
            } else if (this.currentTab == (byte) 2) {
                this.charInfo.hasTitle = false;
                this.charInfo.sendPair((byte) 0, (byte) this.skillList.getCursorIndex());
                this.state = 106;
                return;
            } else if (this.currentTab == (byte) 3) {
                this.charInfo.hasTitle = false;
                // Tab 3 sends the row's entry from values, which was filled from thirdFlags, and
                // not the row index.
                this.charInfo.sendPair((byte) 2, this.itemList.values[this.itemList.getCursorIndex()]);
                this.state = 106;
                return;
            } else {
                return;
            }
        } else {
            return;
        }
    }

    /**
     * Answers the confirm box shown for a flagged tab-0 row. Code 1 dismisses it back to the list.
     * Code 0 requests notices and a new info table, then waits in 106 until update sees both
     * newsLoaded and tableLoaded and shows newsText.
     */
    protected final void handleDialogChoice(int keyCode) {
        int code = MessageBox.getSecondaryInstance().handleKey2(keyCode).code;
        if (code == 1) {
            this.state = 101;
        } else if (code == 0) {
            PacketDispatcher.getMapHandler().newsLoaded = false;
            PacketDispatcher.getMapHandler().requestNotices((byte) 0);
            this.charInfo.requestInfo();
            this.charInfo.tableLoaded = false;
            this.state = 106;
        }
    }

    /**
     * Handles keys while the tab bar has focus. Code 1 leaves the scene. Code 0 carries an action
     * value: 101 or 97 enters the list, 98 moves one tab left and 99 one tab right.
     */
    protected final void handleNavigate(int keyCode) {
        KeyResult action = UiRenderer.keyAction(keyCode);
        if (action.code == (byte) 1) {
            // The stack is cleared first so that no list of this scene stays on it after the pop.
            WidgetStack.getInstance().clear();
            pop();
        } else if (action.code == (byte) 0) {
            if (action.value == 101 || action.value == 97) {
                if (this.currentTab == (byte) 0) {
                    // The cursor index is set to the value it already has before focus moves into
                    // the list.
                    this.primaryList.setCursorIndex(this.primaryList.getCursorIndex());
                    this.state = 101;
                    return;
                } else if (this.currentTab == (byte) 1) {
                    this.secondaryList.setCursorIndex(this.secondaryList.getCursorIndex());
                    this.state = 101;
                    return;
                } else if (this.currentTab == (byte) 2) {
                    this.skillList.setCursorIndex(this.skillList.getCursorIndex());
                    this.state = 101;
                    return;
                } else if (this.currentTab == (byte) 3) {
                    this.itemList.setCursorIndex(this.itemList.getCursorIndex());
                    this.state = 101;
                    return;
                } else {
                    return;
                }
            } else if (action.value == 98) {
                // A left move on tab 0 does nothing and keeps state 102.
                if (this.currentTab != (byte) 0) {
                    this.currentTab = (byte) (this.currentTab - 1);
                    // Clearing before the push leaves only the new tab's list on the stack, so it
                    // alone paints and receives keys.
                    WidgetStack.getInstance().clear();
                    if (this.currentTab == (byte) 0) {
                        this.primaryList = new TabListView();
                        // Row counts come from different sources: secondCount for tabs 0 and 1,
                        // badges.length for tab 2 and thirdCount for tab 3. Each row is the font
                        // line height plus 4 pixels tall.
                        this.primaryList.setup((short) this.charInfo.secondCount, Fonts.lineHeight + 4, true, false, false);
                        this.primaryList.setItemPainter(this);
                        this.primaryList.setCursorIndex((short) -1);
                        WidgetStack.getInstance().push(this.primaryList);
                    } else if (1 == this.currentTab) {
                        this.secondaryList = new TabListView();
                        this.secondaryList.setup((short) this.charInfo.secondCount, Fonts.lineHeight + 4, true, false, false);
                        this.secondaryList.setItemPainter(this);
                        this.secondaryList.setCursorIndex((short) -1);
                        WidgetStack.getInstance().push(this.secondaryList);
                    } else if (2 == this.currentTab) {
                        this.skillList = new TabListView();
                        this.skillList.setup((short) this.skillData.badges.length, Fonts.lineHeight + 4, true, false, false);
                        this.skillList.setItemPainter(this);
                        this.skillList.setCursorIndex((short) -1);
                        WidgetStack.getInstance().push(this.skillList);
                    } else if (3 == this.currentTab) {
                        this.itemList = new TabListView();
                        this.itemList.setup((short) this.charInfo.thirdCount, Fonts.lineHeight + 4, true, false, false);
                        this.itemList.setItemPainter(this);
                        this.itemList.setCursorIndex((short) -1);
                        // The item list carries thirdFlags as values, which handleSelect sends for
                        // tab 3.
                        this.itemList.setValues(this.charInfo.thirdFlags);
                        WidgetStack.getInstance().push(this.itemList);
                    }
                    this.state = 102;
                    return;
                }
                return;
            } else if (action.value != 99 || this.currentTab == (byte) 3) {
                return;
            } else {
                this.currentTab = (byte) (this.currentTab + 1);
                WidgetStack.getInstance().clear();
                if (1 == this.currentTab) {
                    this.secondaryList = new TabListView();
                    this.secondaryList.setup((short) this.charInfo.secondCount, Fonts.lineHeight + 4, true, false, false);
                    this.secondaryList.setItemPainter(this);
                    this.secondaryList.setCursorIndex((short) -1);
                    WidgetStack.getInstance().push(this.secondaryList);
                } else if (2 == this.currentTab) {
                    this.skillList = new TabListView();
                    this.skillList.setup((short) this.skillData.badges.length, Fonts.lineHeight + 4, true, false, false);
                    this.skillList.setItemPainter(this);
                    this.skillList.setCursorIndex((short) -1);
                    WidgetStack.getInstance().push(this.skillList);
                } else if (3 == this.currentTab) {
                    this.itemList = new TabListView();
                    this.itemList.setup((short) this.charInfo.thirdCount, Fonts.lineHeight + 4, true, false, false);
                    this.itemList.setItemPainter(this);
                    this.itemList.setCursorIndex((short) -1);
                    this.itemList.setValues(this.charInfo.thirdFlags);
                    WidgetStack.getInstance().push(this.itemList);
                }
                this.state = 102;
                return;
            }
        } else {
            return;
        }
    }

    /**
     * 101 keys go to the list, 102 to the tab bar, 103 to the text box (closing it returns to the
     * list) and 104 to the confirm box. 100 and 106 wait for replies and drop keys.
     */
    public final void onKey(int keyCode) {
        if (this.state == 101) {
            this.handleSelect(keyCode);
        } else if (this.state == 102) {
            this.handleNavigate(keyCode);
        } else if (this.state == 103) {
            if (MessageBox.getInstance().handleKey2(keyCode).code == 1) {
                this.state = 101;
            }
        } else if (this.state == 104) {
            this.handleDialogChoice(keyCode);
        }
    }

    /**
     * Overlays are drawn after the screen so they cover the list. In states 100 and 106 a loading
     * indicator is drawn on top.
     */
    public final void paint(Graphics graphics) {
        this.drawScreen(graphics);
        if (this.state == 103) {
            MessageBox.getInstance().paint(graphics);
        } else if (this.state == 104) {
            MessageBox.getSecondaryInstance().paint(graphics);
        } else if (this.state == 100 || this.state == 106) {
            UiRenderer.drawLoading(graphics);
        }
    }

    protected final void drawScreen(Graphics graphics) {
        // The tab bar is drawn highlighted only while it has focus (state 102).
        UiRenderer.drawTabs(graphics, this.state == 102);
        // The panel sits 8 pixels in from each side and below y 31. On a 240-pixel-wide screen it
        // is 224 wide and 254 tall.
        UiRenderer.drawFramedPanel(graphics, 8, 31, GameConfig.screenWidth - 16, 254, 6311019, 255);
        WidgetStack.getInstance().paintAll(graphics);
        UiRenderer.drawMessage(graphics);
    }

    /**
     * Polls reply flags set elsewhere. In state 100 it waits for the info table. In state 106 it
     * turns a title or news reply into a dialog. Every flag is cleared as soon as it is acted on,
     * so each reply is shown once.
     */
    public final void update() {
        if (this.state == 100) {
            if (this.charInfo.tableLoaded) {
                this.charInfo.tableLoaded = false;
                // Removes the top widget before the first list is pushed.
                WidgetStack.getInstance().pop();
                StringBuffer stringBuffer = new StringBuffer();
                // The hint text is built from the configured key labels, so it follows whatever
                // key names GameConfig holds.
                stringBuffer.append(GameConfig.directionKeyLabel).append("chọn,");
                stringBuffer.append(new StringBuffer(String.valueOf(GameConfig.leftSoftKeyLabel)).append("hoặc").append(GameConfig.centerKeyLabel).append("kiểm tra chi tiết").toString());
                UiRenderer.showMessage(stringBuffer.toString());
                this.primaryList = new TabListView();
                this.primaryList.setup((short) this.charInfo.secondCount, Fonts.lineHeight + 4, true, false, false);
                this.primaryList.setItemPainter(this);
                this.primaryList.setCursorIndex((short) -1);
                WidgetStack.getInstance().push(this.primaryList);
                this.state = 102;
                return;
            }
            return;
        } else if (this.state != 106) {
            return;
        } else {
            // Tab 2 does not wait for a reply. It shows the selected badge's detail text at once,
            // even though handleSelect also sent a request.
            if (this.currentTab == (byte) 2) {
                this.state = 103;
                MessageBox.getInstance().showText(this.skillData.badges[this.skillList.getCursorIndex()][2]);
                return;
            }
            if (this.charInfo.hasTitle) {
                this.charInfo.hasTitle = false;
                if (this.currentTab == (byte) 0) {
                    // A tab-0 row whose secondFlags entry is 1 gets a confirm box (state 104),
                    // answered in handleDialogChoice. Any other tab-0 row gets a plain text box.
                    if (this.charInfo.secondFlags[this.primaryList.getCursorIndex()] == 1) {
                        MessageBox.getSecondaryInstance().showConfirm(this.charInfo.title);
                        this.state = 104;
                    } else {
                        MessageBox.getInstance().showText(this.charInfo.title);
                        this.state = 103;
                    }
                } else if (this.currentTab == (byte) 1 || this.currentTab == (byte) 3) {
                    MessageBox.getInstance().showText(this.charInfo.title);
                    this.state = 103;
                }
            }
            // The notice text requested by handleDialogChoice is shown only after both the notices
            // and the new info table have arrived.
            if (PacketDispatcher.getMapHandler().newsLoaded) {
                if (this.charInfo.tableLoaded) {
                    this.charInfo.tableLoaded = false;
                    PacketDispatcher.getMapHandler().newsLoaded = false;
                    MessageBox.getInstance().showText(PacketDispatcher.getMapHandler().newsText);
                    this.state = 103;
                }
            }
            if (PacketDispatcher.getMapHandler().newsLoaded) {
                if (this.charInfo.tableLoaded) {
                    this.charInfo.tableLoaded = false;
                    PacketDispatcher.getMapHandler().newsLoaded = false;
                    MessageBox.getInstance().showText(PacketDispatcher.getMapHandler().newsText);
                    this.state = 103;
                }
            }
        }
    }

    /**
     * Requests are issued before state 100, so update starts polling tableLoaded right away.
     * tableLoaded and hasBadges are cleared first so that stale flags are not taken as new
     * replies.
     */
    public final void init() {
        GameController.getInstance().setTransitioning(true);
        this.charInfo = PacketDispatcher.getRoleHandler();
        this.charInfo.tableLoaded = false;
        this.charInfo.requestInfo();
        this.skillData = PacketDispatcher.getGuildHandler();
        this.skillData.hasBadges = false;
        SkillData playerInfo = this.skillData;
        // A second request goes through the guild handler, built from a ReaderState whose index is
        // set to 4966.
        ReaderState readerState = new ReaderState();
        readerState.setIndex(4966);
        playerInfo.writeTo(readerState);
        UiRenderer.setData(this.titleBytes);
        this.state = 100;
    }

    /**
     * Paints one row of whichever list is current. The selected row is wrapped in 【】 brackets that
     * pulse: the opening bracket moves left and the closing bracket right as animTick grows. The
     * description is drawn as wrapped white text in a second column. The anchor 20 is the Graphics
     * TOP|LEFT anchor.
     */
    public final void paintRow(Graphics graphics, int index, int x, int y) {
        int left = x - 10;
        if (this.currentTab == (byte) 1) {
            if (this.secondaryList.getCursorIndex() == index) {
                int stringWidth = Fonts.font.stringWidth(this.charInfo.secondNames[index]);
                graphics.drawChar('【', left + 30 - GraphicsUtil.animTick, y, 20);
                graphics.drawString(this.charInfo.secondNames[index], left + 30 + Fonts.font.charWidth('【'), y, 20);
                graphics.drawChar('】', left + 30 + GraphicsUtil.animTick + Fonts.font.charWidth('【') + stringWidth, y, 20);
                // The pulse counters in GraphicsUtil are shared and advance once per painted
                // selected row. With animIndex 3 and animDirty 1, starting from tick 0, successive
                // frames give ticks 1, 2, 1, 0, -1, 0, 1 and so on.
                if (++GraphicsUtil.animState == GraphicsUtil.animIndex) {
                    GraphicsUtil.animDirty = (byte) (-GraphicsUtil.animDirty);
                    GraphicsUtil.animState = 0;
                }
                GraphicsUtil.animTick += GraphicsUtil.animDirty;
            } else {
                graphics.drawString(this.charInfo.secondNames[index], left + 30 + Fonts.font.charWidth('【'), y, 20);
            }
            // The description column starts 150 pixels plus one bracket width right of left and
            // wraps at 200 pixels. 16777215 is white.
            TextBlock.create(this.charInfo.secondDescs[index], Fonts.font, 200).draw(graphics, left + 50 + Fonts.font.charWidth('【') + 100, y, Fonts.lineHeight, 16777215);
        } else if (this.currentTab == (byte) 0) {
            if (this.primaryList.getCursorIndex() == index) {
                int stringWidth = Fonts.font.stringWidth(this.charInfo.rowNames[index]);
                graphics.drawChar('【', left + 30 - GraphicsUtil.animTick, y, 20);
                graphics.drawString(this.charInfo.rowNames[index], left + 30 + Fonts.font.charWidth('【'), y, 20);
                graphics.drawChar('】', left + 30 + GraphicsUtil.animTick + Fonts.font.charWidth('【') + stringWidth, y, 20);
                if (++GraphicsUtil.animState == GraphicsUtil.animIndex) {
                    GraphicsUtil.animDirty = (byte) (-GraphicsUtil.animDirty);
                    GraphicsUtil.animState = 0;
                }
                GraphicsUtil.animTick += GraphicsUtil.animDirty;
            } else {
                graphics.drawString(this.charInfo.rowNames[index], left + 30 + Fonts.font.charWidth('【'), y, 20);
            }
            TextBlock.create(this.charInfo.rowDescs[index], Fonts.font, 200).draw(graphics, left + 50 + Fonts.font.charWidth('【') + 100, y, Fonts.lineHeight, 16777215);
        } else if (this.currentTab == (byte) 3) {
            if (this.itemList.getCursorIndex() == index) {
                int stringWidth = Fonts.font.stringWidth(this.charInfo.thirdNames[index]);
                graphics.drawChar('【', left + 30 - GraphicsUtil.animTick, y, 20);
                graphics.drawString(this.charInfo.thirdNames[index], left + 30 + Fonts.font.charWidth('【'), y, 20);
                graphics.drawChar('】', left + 30 + GraphicsUtil.animTick + Fonts.font.charWidth('【') + stringWidth, y, 20);
                if (++GraphicsUtil.animState == GraphicsUtil.animIndex) {
                    GraphicsUtil.animDirty = (byte) (-GraphicsUtil.animDirty);
                    GraphicsUtil.animState = 0;
                }
                GraphicsUtil.animTick += GraphicsUtil.animDirty;
            } else {
                graphics.drawString(this.charInfo.thirdNames[index], left + 30 + Fonts.font.charWidth('【'), y, 20);
            }
            // pull the description column left when any description would run past the screen edge
            int descOffset = 100;
            for (int row = 0; row < this.charInfo.thirdCount; row++) {
                // Every row is checked on each row paint, using a fixed per-character width. For
                // example, with left 0, a bracket width of 12 and a charWidth of 12, a
                // 10-character description needs 242 pixels, more than 240, so the offset becomes
                // 90.
                if (left + Fonts.font.charWidth('【') + 110 + Fonts.charWidth * this.charInfo.thirdDescs[row].length() > 240) {
                    descOffset = 90;
                    break;
                }
            }
            // Tab 3 wraps its descriptions at 168 pixels, narrower than the other tabs.
            TextBlock.create(this.charInfo.thirdDescs[index], Fonts.font, 168).draw(graphics, left + Fonts.font.charWidth('【') + descOffset, y, Fonts.lineHeight, 16777215);
        } else if (this.currentTab == (byte) 2) {
            if (this.skillList.getCursorIndex() == index) {
                int stringWidth = Fonts.font.stringWidth(this.skillData.badges[index][0]);
                graphics.drawChar('【', left + 30 - GraphicsUtil.animTick, y, 20);
                graphics.drawString(this.skillData.badges[index][0], left + 30 + Fonts.font.charWidth('【'), y, 20);
                graphics.drawChar('】', left + 30 + GraphicsUtil.animTick + Fonts.font.charWidth('【') + stringWidth, y, 20);
                if (++GraphicsUtil.animState == GraphicsUtil.animIndex) {
                    GraphicsUtil.animDirty = (byte) (-GraphicsUtil.animDirty);
                    GraphicsUtil.animState = 0;
                }
                GraphicsUtil.animTick += GraphicsUtil.animDirty;
            } else {
                graphics.drawString(this.skillData.badges[index][0], left + 30 + Fonts.font.charWidth('【'), y, 20);
            }
            // Badge rows take the name from [0] and the description from [1]. The detail text at
            // [2] is shown by update.
            TextBlock.create(this.skillData.badges[index][1], Fonts.font, 200).draw(graphics, left + 50 + Fonts.font.charWidth('【') + 100, y, Fonts.lineHeight, 16777215);
        }
    }
}
