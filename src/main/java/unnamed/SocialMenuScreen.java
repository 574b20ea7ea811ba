/*
 * Shows a list of nearby members fetched from the server and, for the selected member, a chain of
 * option menus that ends in a dialog such as inspect, invite, friend action, chat or a kill
 * request. init sends the list request, and update waits for the notify handler to report the data
 * before building the list. onKey is a state machine with four layers: the list, the top option
 * menu, a submenu whose meaning is held in pendingAction, and an active dialog that receives keys
 * and is updated and painted until it closes. The member array from the notify handler is indexed
 * by the list cursor, and paintRow and paintHeader draw its columns at matching x offsets.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// Social menu: list of nearby members with per-member actions
public final class SocialMenuScreen extends Scene implements HeaderPainter, RowPainter {

    /**
     * Used as the row count passed to the list when it is built.
     */
    private short zoneId;
    /**
     * Indexed by the list cursor in onKey and by the row index in paintRow, so it must hold an
     * entry for every row.
     */
    private Member[] roster;

    // menu option lists
    private String[] socialOptions = {"Kiểm tra", "trò chuyện", "Lập nhóm", "bạn", "Chiến đấu", "tiếp xúc xã hội"};
    private String[] chatOptions = {"trò chuyện riêng tư", "hoạt động"};
    /**
     * Shown for the last top-level entry; onKey maps choices 0..3 of this list to two invite
     * modes, a friend action and a chat send.
     */
    private String[] groupOptions = {"giao dịch", "Mời bang hội", "tên đen", "báo cáo"};
    /**
     * The combat entry shows one of combatOptions, chatKillOptions or killOnlyOptions, and onKey
     * maps the chosen index to a kill type.
     */
    private String[] combatOptions = {"Bàn luận", "giết", "cuộc chiến băng đảng", "Giết người theo nhóm"};
    private String[] chatKillOptions = {"Bàn luận", "giết"};
    private String[] killGroupOptions = {"giết", "Giết người theo nhóm"};
    private String[] killOnlyOptions = {"giết"};

    /**
     * Built in update once the data arrives; it is null during state 100.
     */
    private BoundedListView menu;
    /**
     * Receives keys, update and render only in state 111.
     */
    private Panel activeDialog;

    private byte phase3 = 0;

    private int pendingAction;               // which submenu is open

    public void init() {
        GameController.getInstance().setTransitioning(true);
        WidgetStack.getInstance().clear();
        // Cleared before sending so that update waits for this request's reply rather than acting
        // on an earlier flag.
        PacketDispatcher.getNotifyHandler().statsLoaded = false;
        // request the member list: three zero bytes, then the player's tile position and faction
        Character self = GameContext.getInstance().getPlayer();
        Connection2 c = PacketDispatcher.getNotifyHandler();
        // Pixel position divided by 16, e.g. x = 100 gives tile 6; tiles above 127 wrap to
        // negative values in the byte cast.
        byte tileX = (byte) (self.getX() >> 4);
        byte tileY = (byte) (self.getY() >> 4);
        byte faction = self.getFaction();
        byte sentY = tileY;
        byte sentX = tileX;
        byte sentFaction = faction;
        // Request index 20; the three padding bytes are zero because Java zero-fills new arrays,
        // and they are followed by x, y and faction in that order.
        ReaderState p = new ReaderState();
        p.setIndex(20);
        byte[] padding = new byte[3];
        p.writeBytes(padding);
        p.writeByte(sentX);
        p.writeByte(sentY);
        p.writeByte(sentFaction);
        c.writeTo(p);
        WidgetStack.getInstance().push(new LoadingScreen());
        // Stays in state 100, with the loading screen on the stack, until update sees the data.
        state = 100;
    }

    public void onKey(int key) {
        // While a dialog is open, keys go only to that dialog and not through the widget stack.
        if (state == 111) {
            KeyResult r;
            if ((r = activeDialog.onKey(key)).code == 1) {
                // A dialog value of -1 goes straight back to the top option menu; otherwise the
                // menu that was open when the dialog started is pushed again (main for phase 105,
                // alternate for phase 0) and that state resumes.
                if (r.value == -1) {
                    WidgetStack.getInstance().push(OptionMenu.getInstance());
                    state = 105;
                    return;
                }
                if (phase == 105) {
                    WidgetStack.getInstance().push(OptionMenu.getInstance());
                } else if (phase == 0) {
                    WidgetStack.getInstance().push(OptionMenu.getAltInstance());
                }

                state = phase;
            }

            return;
        }
        // Every other state first routes the key through the widget stack, whose top is the list
        // or an option menu.
        KeyResult r = WidgetStack.getInstance().dispatchKey(key);
        if (state == 101) {
            if (r.code == 1) {
                // Leaving the list clears the whole stack before the scene closes.
                WidgetStack.getInstance().clear();
                pop();
            } else if (r.code == 0) {
                // show the top menu option list
                OptionMenu.getInstance().show(socialOptions, GameConfig.screenWidth >> 1, menu.getCursorY());
                WidgetStack.getInstance().push(OptionMenu.getInstance());
                state = 105;
            }

            return;
        }
        if (state == 105) {
            if (r.code == 1) {
                WidgetStack.getInstance().pop();
                state = 101;
            } else if (r.code == 0) {
                // Each branch pops the top menu before showing the next one, so only one option
                // menu is on the stack at a time.
                int sel = r.value;
                if (sel == 1) {
                    // trò chuyện -> open chat option menu
                    WidgetStack.getInstance().pop();
                    OptionMenu.getAltInstance().show(chatOptions, GameConfig.screenWidth >> 1, menu.getCursorY());
                    WidgetStack.getInstance().push(OptionMenu.getAltInstance());
                    pendingAction = 0;
                    state = 0;
                } else if (sel == 0) {
                    // Kiểm tra -> inspect the member
                    WidgetStack.getInstance().pop();
                    // Dialogs act on the member under the list cursor; phase keeps 105 so that
                    // closing the dialog reopens the top menu.
                    Member m = roster[menu.getCursorIndex()];
                    activeDialog = new EquipmentScreen(m.id, (byte) 0);
                    phase = state;
                    state = 111;
                } else if (sel == 2) {
                    // Lập nhóm -> InvitePanel mode 2
                    WidgetStack.getInstance().pop();
                    Member m = roster[menu.getCursorIndex()];
                    activeDialog = new InvitePanel((byte) 2, m.id, m.name);
                    phase = state;
                    state = 111;
                } else if (sel == 3) {
                    // bạn -> FriendActionDialog mode 0
                    WidgetStack.getInstance().pop();
                    Member m = roster[menu.getCursorIndex()];
                    activeDialog = new FriendActionDialog((byte) 0, m.id, m.name);
                    phase = state;
                    state = 111;
                } else if (sel == 4) {
                    // Chiến đấu -> open the combat option menu (options depend on game mode)
                    WidgetStack.getInstance().pop();
                    Member m = roster[menu.getCursorIndex()];
                    // typeId 6 shows a single option; otherwise four options appear only on the
                    // default server when the member is not found in ServerList, and two options
                    // appear in every other case.
                    if (PacketDispatcher.getNotifyHandler().typeId == 6) {
                        OptionMenu.getAltInstance().show(killOnlyOptions, GameConfig.screenWidth >> 1, menu.getCursorY());
                    } else if (ServerList.getInstance().isCurrentDefault() && ServerList.getInstance().findById(m.id) == null) {
                        OptionMenu.getAltInstance().show(combatOptions, GameConfig.screenWidth >> 1, menu.getCursorY());
                    } else {
                        OptionMenu.getAltInstance().show(chatKillOptions, GameConfig.screenWidth >> 1, menu.getCursorY());
                    }

                    WidgetStack.getInstance().push(OptionMenu.getAltInstance());
                    // pendingAction tells state 0 which list is showing: 0 for chat, 5 for the
                    // group list, 10 for combat.
                    pendingAction = 10;
                    state = 0;
                } else if (sel == 5) {
                    // tiếp xúc xã hội -> open group option menu
                    WidgetStack.getInstance().pop();
                    OptionMenu.getAltInstance().show(groupOptions, GameConfig.screenWidth >> 1, menu.getCursorY());
                    WidgetStack.getInstance().push(OptionMenu.getAltInstance());
                    pendingAction = 5;
                    state = 0;
                }
            }
        } else if (state == 0) {     // opt submenu
            // Backing out of a submenu swaps it for the top menu again.
            if (r.code == 1) {
                WidgetStack.getInstance().pop();
                WidgetStack.getInstance().push(OptionMenu.getInstance());
                state = 105;
            } else if (r.code == 0) {
                int choice = r.value;
                // Negative choices are ignored.
                if (choice >= 0) {
                    if (pendingAction == 0) {
                        // chat submenu
                        if (choice != 0) {
                            if (choice == 1) {
                                WidgetStack.getInstance().pop();
                                Member m = roster[menu.getCursorIndex()];
                                activeDialog = new ActionSelectPanel(m.id, (byte) 3);
                                phase = state;
                                state = 111;
                            }
                        } else {
                            // ChatSendScreen is configured through static setters (target, mode 3,
                            // send type 1) before showForm, and its shared instance then becomes
                            // the dialog.
                            WidgetStack.getInstance().pop();
                            Member target = roster[menu.getCursorIndex()];
                            int targetId = target.id;
                            String targetName = target.name;
                            ChatSendScreen.setTarget(targetId, targetName);
                            ChatSendScreen.setMode(3);
                            ChatSendScreen.setSendType((byte) 1);
                            ChatSendScreen.getInstance().showForm();
                            activeDialog = ChatSendScreen.getInstance();
                            phase = state;
                            state = 111;
                        }
                    } else if (pendingAction == 5) {
                        // Choices 0..3 open InvitePanel mode 3, InvitePanel mode 0,
                        // FriendActionDialog mode 1, and a chat send with send type 3.
                        if (choice == 0) {
                            WidgetStack.getInstance().pop();
                            Member m = roster[menu.getCursorIndex()];
                            activeDialog = new InvitePanel((byte) 3, m.id, m.name);
                            phase = state;
                            state = 111;
                        } else if (choice == 1) {
                            WidgetStack.getInstance().pop();
                            Member m = roster[menu.getCursorIndex()];
                            activeDialog = new InvitePanel((byte) 0, m.id, m.name);
                            phase = state;
                            state = 111;
                        } else if (choice == 2) {
                            WidgetStack.getInstance().pop();
                            Member m = roster[menu.getCursorIndex()];
                            activeDialog = new FriendActionDialog((byte) 1, m.id, m.name);
                            phase = state;
                            state = 111;
                        } else if (choice == 3) {
                            WidgetStack.getInstance().pop();
                            Member m2 = roster[menu.getCursorIndex()];
                            ChatSendScreen.setTarget(m2.id, m2.name);
                            ChatSendScreen.setMode(3);
                            ChatSendScreen.setSendType((byte) 3);
                            ChatSendScreen.getInstance().showForm();
                            activeDialog = ChatSendScreen.getInstance();
                            phase = state;
                            state = 111;
                        }
                    } else if (pendingAction == 10) {
                        // killType stays 0 if no case matches; both camp branches map 0→1, 1→3,
                        // 2→2 and 3→4, so the entry at index 1 of the two- and four-item lists
                        // gives 3, the same as index 0 in the single-item list shown for typeId 6.
                        byte killType = 0;
                        Member m = roster[menu.getCursorIndex()];
                        if (PacketDispatcher.getNotifyHandler().typeId == 6) {
                            if (r.value == 0) {
                                killType = 3;
                            }
                        } else if (GameContext.getInstance().getPlayer().getConfig().subtype == m.camp) {
                            if (choice == 0) {
                                killType = 1;
                            } else if (choice == 1) {
                                killType = 3;
                            } else if (choice == 2) {
                                killType = 2;
                            } else if (choice == 3) {
                                killType = 4;
                            }
                        } else if (choice == 0) {
                            killType = 1;
                        } else if (choice == 1) {
                            killType = 3;
                        } else if (choice == 2) {
                            killType = 2;
                        } else if (choice == 3) {
                            killType = 4;
                        }

                        WidgetStack.getInstance().pop();
                        // A kill request uses the InvitePanel constructor that takes id, name and
                        // kill type.
                        activeDialog = new InvitePanel(m.id, m.name, killType);
                        phase = state;
                        state = 111;
                    }
                }
            }
        } else if (state == 103 && r.code == 1) {
            // Closing whatever is on top in state 103 returns to the list.
            WidgetStack.getInstance().pop();
            state = 101;
        }
    }

    public void update() {
        if (state == 100) {
            // The flag is cleared before use so the list is built once per reply; the loading
            // screen is popped and the list takes its place.
            if (PacketDispatcher.getNotifyHandler().statsLoaded) {
                PacketDispatcher.getNotifyHandler().statsLoaded = false;
                WidgetStack.getInstance().pop();
                zoneId = PacketDispatcher.getNotifyHandler().statCount;
                roster = PacketDispatcher.getNotifyHandler().stats;
                menu = new BoundedListView();
                ImageFrame hd = new ImageFrame(GraphicsUtil.getCaptionSprites(), 9);
                menu.setupWithFlags(zoneId, true, true);
                menu.setActionListener(this);
                menu.setHeaderAndFooter(hd, null);
                menu.setItemPainter(this);
                WidgetStack.getInstance().push(menu);
                state = 101;
            }
        } else if (state == 111) {
            // The open dialog is advanced every frame while in state 111.
            activeDialog.update();
        }
    }

    public void paint(Graphics g) {
        // The stack is painted first, then the placeholder in every state except 100, and the
        // dialog last in state 111.
        WidgetStack.getInstance().paintAll(g);
        if (state != 100) {
            GraphicsUtil.placeholder();
        }
        if (state == 111) {
            activeDialog.render(g);
        }
    }

    /**
     * Reads roster[i] and statNames[i], so both arrays must cover every list row.
     */
    public void paintRow(Graphics g, int i, int x, int y) {
        Member m = roster[i];
        int n = 0;
        // A nonzero statsMode adds a camp icon (camp is passed as camp - 1) and shifts the text
        // right by 16 px; the icon is centred vertically, e.g. lineHeight 21 gives (21 - 15) / 2 =
        // 3.
        if (PacketDispatcher.getNotifyHandler().statsMode != 0) {
            GraphicsUtil.drawZy(g, x, y + (Fonts.lineHeight - 15) / 2, (byte) (m.camp - 1));
            GameUtil.setClipScreen(g);
            n = 16;
        }
        StringBuffer buffer;
        (buffer = new StringBuffer()).append(m.name);
        if (m.starred == 1) {
            buffer.append("(*)");
        }

        if (m.blood > 0) {
            buffer.append("(").append(m.blood).append("Máu)");
        }

        // Highlighted members are drawn in 0xFF0000 with anchor 20, which is Graphics.TOP |
        // Graphics.LEFT; the others use their rank color.
        if (m.highlighted == 1) {
            g.setColor(16711680);
            g.drawString(buffer.toString(), x + n, y, 20);
        } else {
            GameUtil.drawStringDefault(g, buffer.toString(), x + n, y, CharacterData.getRankColor(m.rank));
        }

        // Third column: a level icon chosen by camp at x + 140 in mode 0, or statNames[i] at x +
        // 120 otherwise; paintHeader uses the same offsets.
        if (PacketDispatcher.getNotifyHandler().statsMode == 0) {
            GraphicsUtil.drawLevelIcon(g, m.camp, x + 140, y + (Fonts.lineHeight - 14) / 2, 20);
        } else {
            GameUtil.drawStringDefault(g, PacketDispatcher.getNotifyHandler().statNames[i], x + 120, y, 0xffffff);
        }

        // Level number at x + 200 and status frame 5 + status at x + 260, each centred on the line
        // height.
        UiRenderer.drawNumber(g, 0, m.level, x + 200, y + (Fonts.lineHeight - 9) / 2);
        GraphicsUtil.getCaptionSprites().drawFrame(g, x + 260, y + (Fonts.lineHeight - 11) / 2, 5 + m.status);
    }

    /**
     * Column captions come from the reward sprite sheet at the same x offsets as paintRow,
     * switching the third caption by statsMode.
     */
    public void paintHeader(Graphics g, int x, int y) {
        SpriteBase captionSprites = GraphicsUtil.getRewardSprites();
        captionSprites.drawFrame(g, x, y, 0);
        if (PacketDispatcher.getNotifyHandler().statsMode == 0) {
            captionSprites.drawFrame(g, x + 140, y, 23);
        } else {
            captionSprites.drawFrame(g, x + 120, y, 11);
        }

        captionSprites.drawFrame(g, x + 200, y, 2);
        captionSprites.drawFrame(g, x + 260, y, 3);
        UiRenderer.drawMenuHint(g);
    }
}
