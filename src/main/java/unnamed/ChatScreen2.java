/*
 * Shows one of several player lists from the war data as a menu and, in mode 2, runs a two-level
 * option menu over the selected row. init builds and pushes the list, then onKey moves between
 * state values: 101 for the list, 105 for the first option menu, checkState for the second, and
 * 111 while a chat, equipment or action panel is open. The option menus are shared OptionMenu
 * instances on WidgetStack. When a panel opens, its menu is popped and phase records which one, so
 * that closing the panel can push that menu back.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * List screen over the map-info data. The shown list depends on the kind; in mode 2 a
 * selected row opens a chat / check menu for that entry.
 */
public final class ChatScreen2 extends Scene implements HeaderPainter, RowPainter {
    /**
     * Every array the rows and actions read comes from here. It is fetched once in the constructor
     * from the dispatcher's war handler.
     */
    private ClassDataPacket gameData;
    /**
     * Mode 2 enables the option menus on selection and the four-column header; mode 5 switches
     * paintRow to the flag, name and index layout.
     */
    private byte mode;
    private BoundedListView menu;
    private String[] talkOptions;
    private String[] checkOptions;
    /**
     * Used as the state value while the second option menu is open. It must differ from 101, 105
     * and 111, because onKey compares state against all of them and phase may hold it.
     */
    private byte checkState;
    /**
     * Receives keys, updates and painting while state is 111; it is assigned just before state
     * changes to 111.
     */
    private Panel activeView;
    /**
     * Kind codes 0 to 3. init switches on the literal numbers, while onKey and paintRow compare
     * against these fields.
     */
    private static byte KIND_A = 0;
    private static byte KIND_B = 1;
    private static byte KIND_C = 2;
    public static byte KIND_D = 3;

    public ChatScreen2(byte mode, byte kind) {
        this.gameData = PacketDispatcher.getWarHandler();
        this.talkOptions =
                new String[]{"trò chuyện", "Kiểm tra"};
        this.checkOptions =
                new String[]{"trò chuyện riêng tư", "hoạt động"};
        this.checkState = 88;
        this.mode = mode;
        this.kind = kind;
    }

    public final void init() {
        // Clearing first leaves the list as the bottom widget, so dispatchKey and paintAll here
        // act on it and on the menus pushed over it.
        WidgetStack.getInstance().clear();
        this.menu = new BoundedListView();
        switch (this.kind) {
            case 0:
            case 3: {
                ImageFrame img = new ImageFrame(
                        GraphicsUtil.getCaptionSprites(), 53);
                // In mode 2 both kinds use the all-players rows, which is what the chat and check
                // actions index into. In other modes kind 3 uses final* and kind 0 uses territory*.
                if (this.mode == 2) {
                    this.menu.setup(this.gameData.allCount, true);
                } else if (this.kind == KIND_D) {
                    this.menu.setup(this.gameData.finalCount, true);
                } else {
                    this.menu.setup(this.gameData.territoryCount, true);
                }
                this.menu.setHeaderAndFooter(img, null);
                break;
            }
            case 1: {
                ImageFrame img = new ImageFrame(
                        GraphicsUtil.getCaptionSprites(), 54);
                this.menu.setup(this.gameData.allianceCount, true);
                this.menu.setHeaderAndFooter(img, null);
                break;
            }
            case 2: {
                ImageFrame img = new ImageFrame(
                        GraphicsUtil.getCaptionSprites(), 55);
                this.menu.setup(this.gameData.tribeCount, true);
                this.menu.setHeaderAndFooter(img, null);
                break;
            }
        }
        // This screen handles the list's selection results and paints its header and rows through
        // the callbacks below.
        this.menu.setActionListener(this);
        this.menu.setItemPainter(this);
        WidgetStack.getInstance().push(this.menu);
        this.state = 101;
    }

    public final void onKey(int key) {
        KeyResult ev;
        if (this.state == 111) {
            // overlay closed: bring back the menu it was opened from
            if ((ev = this.activeView.onKey(key)).code == 1) {
                // Only the branches for 105 and checkState set phase. The matching shared menu was
                // popped when the panel opened.
                if (this.phase == 105) {
                    WidgetStack.getInstance().push(
                            OptionMenu.getExtraInstance());
                } else if (this.phase == this.checkState) {
                    WidgetStack.getInstance().push(
                            OptionMenu.getAltInstance());
                }
                this.state = this.phase;
            }
            return;
        }
        KeyResult ev2 =
                WidgetStack.getInstance().dispatchKey(key);
        if (this.state == 101) {
            if (ev2.code == 1) {
                // On back from the list, the stack is cleared before pop so no widget of this
                // screen stays on the shared stack.
                WidgetStack.getInstance().clear();
                pop();
                return;
            } else if (ev2.code == 0 && this.mode == 2) {
                // The menu is placed at half the screen width and at the cursor row's y, so it
                // opens beside the selected entry.
                OptionMenu.getExtraInstance().show(
                        this.talkOptions, GameConfig.screenWidth >> 1, this.menu.getCursorY());
                WidgetStack.getInstance().push(
                        OptionMenu.getExtraInstance());
                this.state = 105;
                return;
            }
        } else if (this.state == 105) {
            if (ev2.code == 1) {
                // Back from the first menu removes only that menu, leaving the list beneath it.
                WidgetStack.getInstance().pop();
                this.state = 101;
                return;
            } else if (ev2.code == 0) {
                int b;
                if ((b = ev2.value) == 0) {
                    // Choice 0 swaps the first menu for the second at the same spot, so only one
                    // option menu is on the stack at a time.
                    WidgetStack.getInstance().pop();
                    OptionMenu.getAltInstance().show(
                            this.checkOptions, GameConfig.screenWidth >> 1, this.menu.getCursorY());
                    WidgetStack.getInstance().push(
                            OptionMenu.getAltInstance());
                    this.state = this.checkState;
                    return;
                } else if (b == 1) {
                    // Choice 1 opens the equipment view for the row's player id. The id array is
                    // picked by kind and indexed by the cursor, so it lines up with the count set
                    // in init: allPlayerIds with allCount, alliancePlayerIds with allianceCount,
                    // and tribePlayerIds with tribeCount.
                    WidgetStack.getInstance().pop();
                    if (this.kind == 0) {
                        this.activeView = new EquipmentScreen(
                                this.gameData.allPlayerIds[this.menu.getCursorIndex()], (byte) 5);
                    } else if (this.kind == KIND_B) {
                        this.activeView = new EquipmentScreen(
                                this.gameData.alliancePlayerIds[this.menu.getCursorIndex()], (byte) 5);
                    } else if (this.kind == KIND_C) {
                        this.activeView = new EquipmentScreen(
                                this.gameData.tribePlayerIds[this.menu.getCursorIndex()], (byte) 5);
                    }
                    // Recording 105 makes closing the panel push the first menu back.
                    this.phase = this.state;
                    this.state = 111;
                    return;
                }
            }
        } else if (this.state == this.checkState) {
            if (ev2.code == 1) {
                // Back from the second menu returns to the first. The first was popped when this
                // one opened, so it is pushed again.
                WidgetStack.getInstance().pop();
                WidgetStack.getInstance().push(
                        OptionMenu.getExtraInstance());
                this.state = 105;
                return;
            } else if (ev2.code == 0) {
                if (ev2.value == 0) {
                    WidgetStack.getInstance().pop();
                    if (this.kind == 0) {
                        // Choice 0 targets ChatSendScreen at the row's id and name, sets mode 3
                        // and send type 1, then shows its form and makes it the active panel.
                        ChatSendScreen.setTarget(
                                this.gameData.allPlayerIds[this.menu.getCursorIndex()], this.gameData.allNames[this.menu.getCursorIndex()]);
                    } else if (this.kind == KIND_B) {
                        ChatSendScreen.setTarget(
                                this.gameData.alliancePlayerIds[this.menu.getCursorIndex()], this.gameData.allianceNames[this.menu.getCursorIndex()]);
                    } else if (this.kind == KIND_C) {
                        ChatSendScreen.setTarget(
                                this.gameData.tribePlayerIds[this.menu.getCursorIndex()], this.gameData.tribeNames[this.menu.getCursorIndex()]);
                    }
                    ChatSendScreen.setMode(3);
                    ChatSendScreen.setSendType((byte) 1);
                    ChatSendScreen.getInstance().showForm();
                    this.activeView = ChatSendScreen.getInstance();
                    // phase becomes checkState, so closing the chat form restores the second menu
                    // rather than the first.
                    this.phase = this.state;
                    this.state = 111;
                    return;
                } else if (ev2.value == 1) {
                    WidgetStack.getInstance().pop();
                    if (this.kind == 0) {
                        this.activeView = new ActionSelectPanel(
                                this.gameData.allPlayerIds[this.menu.getCursorIndex()], (byte) 3);
                    } else if (this.kind == KIND_B) {
                        this.activeView = new ActionSelectPanel(
                                this.gameData.alliancePlayerIds[this.menu.getCursorIndex()], (byte) 3);
                    } else if (this.kind == KIND_C) {
                        this.activeView = new ActionSelectPanel(
                                this.gameData.tribePlayerIds[this.menu.getCursorIndex()], (byte) 3);
                    }
                    this.phase = this.state;
                    this.state = 111;
                    return;
                } else {
                    // Any other choice value leaves the menu open and state unchanged.
                    return;
                }
            }
        }
    }

    public final void update() {
        if (this.state == 111) {
            this.activeView.update();
        }
    }

    public final void paint(Graphics g) {
        // The stack is painted first, so in state 111 the panel is drawn on top of the list and
        // menus.
        WidgetStack.getInstance().paintAll(g);
        if (this.state == 111) {
            this.activeView.render(g);
            return;
        }
    }

    /**
     * Column captions use the same x offsets as the rows. In mode 2, frames at 0, 170, 210 and 255
     * sit over the icon and name and the three number columns of the kind-based rows. Otherwise,
     * frames at 10 and 270 sit over the flag icon and the index column of the mode-5 rows.
     */
    public final void paintHeader(Graphics g, int x, int y) {
        SpriteBase img = GraphicsUtil.getRewardSprites();
        if (this.mode == 2) {
            img.drawFrame(g, x, y, 0);
            img.drawFrame(g, x + 170, y, 33);
            img.drawFrame(g, x + 210, y, 34);
            img.drawFrame(g, x + 255, y, 19);
        } else {
            img.drawFrame(g, x + 10, y, 11);
            img.drawFrame(g, x + 270, y, 37);
        }
        UiRenderer.drawMenuHint(g);
    }

    /**
     * Mode 5 draws final rows for kind 3 and territory rows for every other kind. Otherwise the kind
     * picks the arrays, and kind 3 draws nothing.
     */
    public final void paintRow(Graphics g, int i, int x, int y) {
        if (this.mode == 5) {
            if (this.kind == KIND_D) {
                // (lineHeight - 15) / 2 centres a 15-pixel-tall icon in the row; with lineHeight
                // 21 the icon starts at y + 3. The flag is passed minus one, so a stored flag of 1
                // gives 0.
                GraphicsUtil.drawZy(g, x + 10,
                        y + (Fonts.lineHeight - 15) / 2, (byte) (
                                this.gameData.finalFlags[i] - 1));
                GameUtil.drawStringDefault(
                        g, this.gameData.finalNames[i], x + 26, y, 16777215);
                // The index is converted to text and drawn at x + 270, under the header frame at
                // that offset.
                GameUtil.drawStringDefault(g,
                        new StringBuffer(
                                String.valueOf(this.gameData.finalIndexes[i])).toString(),
                        x + 270, y, 16777215);
                return;
            }
            GraphicsUtil.drawZy(g, x + 10,
                    y + (Fonts.lineHeight - 15) / 2, (byte) (
                            this.gameData.territoryFlags[i] - 1));
            GameUtil.drawStringDefault(
                    g, this.gameData.territoryNames[i], x + 26, y, 16777215);
            GameUtil.drawStringDefault(g,
                    new StringBuffer(
                            String.valueOf(this.gameData.territoryIndexes[i])).toString(),
                    x + 270, y, 16777215);
            return;
        }
        switch (this.kind) {
            case 0:
                // Kind 0 rows put the icon at x and the name at x + 16, coloured by the rank value
                // in allKinds.
                GraphicsUtil.drawZy(g, x,
                        y + (Fonts.lineHeight - 15) / 2, (byte) (
                                this.gameData.allFlags[i] - 1));
                GameUtil.drawStringDefault(
                        g, this.gameData.allNames[i], x + 16, y, CharacterData.getRankColor(
                                this.gameData.allKinds[i]));
                // (lineHeight - 9) / 2 centres 9-pixel-tall digits; with lineHeight 21 they start
                // at y + 6.
                UiRenderer.drawNumber(
                        g, 0, this.gameData.allIds[i], x + 170,
                        y + (Fonts.lineHeight - 9) / 2);
                UiRenderer.drawNumber(
                        g, 0, this.gameData.allArgs[i], x + 210,
                        y + (Fonts.lineHeight - 9) / 2);
                UiRenderer.drawNumber(
                        g, 0, this.gameData.allRefs[i], x + 255,
                        y + (Fonts.lineHeight - 9) / 2);
                return;
            case 1:
                // Alliance and tribe rows have no icon, so the name starts at x, while the number
                // columns stay at 170, 210 and 255.
                GameUtil.drawStringDefault(
                        g, this.gameData.allianceNames[i], x, y, CharacterData.getRankColor(
                                this.gameData.allianceKinds[i]));
                UiRenderer.drawNumber(
                        g, 0, this.gameData.allianceIds[i], x + 170,
                        y + (Fonts.lineHeight - 9) / 2);
                UiRenderer.drawNumber(
                        g, 0, this.gameData.allianceArgs[i], x + 210,
                        y + (Fonts.lineHeight - 9) / 2);
                UiRenderer.drawNumber(g, 0, this.gameData.allianceRefs[i],
                        x + 255, y + (Fonts.lineHeight - 9) / 2);
                return;
            case 2:
                GameUtil.drawStringDefault(
                        g, this.gameData.tribeNames[i], x, y, CharacterData.getRankColor(
                                this.gameData.tribeKinds[i]));
                UiRenderer.drawNumber(
                        g, 0, this.gameData.tribeIds[i], x + 170,
                        y + (Fonts.lineHeight - 9) / 2);
                UiRenderer.drawNumber(
                        g, 0, this.gameData.tribeArgs[i], x + 210,
                        y + (Fonts.lineHeight - 9) / 2);
                UiRenderer.drawNumber(g, 0, this.gameData.tribeRefs[i],
                        x + 255, y + (Fonts.lineHeight - 9) / 2);
                return;
            // Kind 3 outside mode 5 draws nothing here, so its rows stay blank.
            default:
                return;
        }
    }
}
