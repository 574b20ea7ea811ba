/*
 * Team roster screen driven by an integer state: 0 shows a no-team message, 101 browses members,
 * 105 shows the option menu and 104 waits for a confirmation. State 106 waits for a server reply,
 * 103 shows that reply, and 111 hands keys and drawing to a sub-panel. onKey moves between states
 * and sends requests through the team handler. update polls the handler's flags for replies and
 * rebuilds the screen when the shared ServerList size differs from the list's item count. Widgets
 * are layered on the shared WidgetStack, so transitions pop what the previous state pushed.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TeamMenu extends Scene implements HeaderPainter, RowPainter {

    private BoundedListView list;
    private ServerList teams;
    /**
     * Number of filled slots in actionIds for the open option menu.
     */
    private int optionCount;
    private int actionType;
    /**
     * Maps each option-menu row to an index into menuLabels. The widest case, a leader selecting
     * another member, fills all eight slots.
     */
    private byte[] actionIds = new byte[8];
    /**
     * Member the pending action applies to. Its name appears in the reply texts.
     */
    private ServerInfo target;
    private byte pendingState = 0;
    /**
     * Indexed by the values stored in actionIds, so the order here must match the action numbers
     * used in onKey.
     */
    private String[] menuLabels = new String[]{
        "Thoát khỏi đội",              // 0 leave
        "Bổ nhiệm đội trưởng",          // 1 promote
        "đuổi đội",                   // 2 kick
        "trò chuyện",                // 3 chat
        "Kiểm tra",                  // 4 inspect
        "buôn bán",                  // 5 trade
        "bạn",                    // 6 add friend
        "Chiến đấu",                  // 7 fight
        "triệu hồi",               // 8 recall
        "Chuyển đổi thành đội",          // 9 convert to team
        "Cài đặt phân phối"     // 10 set distribution
    };
    /**
     * Sub-panel active in state 111. It receives update, keys and render calls while open.
     */
    private Panel currentScene;
    /**
     * rewardTime value headerLabel was last built from.
     */
    private long lastVersion;
    private TextBlock headerLabel;

    public final void update() {
        // Once the roster is empty outside state 0, the screen closes itself.
        if (state != 0 && teams.size() == 0) {
            reset();
            return;
        }
        // Waiting for the reply to a request sent from state 104. Each branch checks the handler
        // flag for the current actionType and does nothing until it is set.
        if (state == 106) {
            TeamHandler teamHandler = PacketDispatcher.getTeamHandler();
            if (actionType == 1) {
                if (teamHandler.hasTeam) {
                    // Clearing the flag consumes the reply so it is handled once.
                    teamHandler.hasTeam = false;
                    // Result code of the promote request: 0 is success and 1 to 4 choose the
                    // failure text. Any other code leaves the message empty.
                    byte result = teamHandler.teamRole;
                    StringBuffer buf = new StringBuffer();
                    if (result == 0) {
                        buf.append("Cuộc hẹn thành công, [");
                        buf.append(target.name);
                        buf.append("】 Bây giờ anh ấy đã là đội trưởng.");
                    } else if (result == 1) {
                        buf.append("Bản thân tôi không có đội.");
                    } else if (result == 2) {
                        buf.append("Tôi không phải là thuyền trưởng.");
                    } else if (result == 3) {
                        buf.append("Không thể tìm thấy đại biểu.");
                    } else if (result == 4) {
                        buf.append("Bạn đã là đội trưởng và không cần phải được bổ nhiệm.");
                    }
                    MessageBox.getInstance().showText(buf.toString());
                    // The loading screen pushed in state 104 is popped first, so the message lands
                    // on the list. State 103 then waits for the key that dismisses it.
                    WidgetStack.getInstance().pop();
                    WidgetStack.getInstance().push(MessageBox.getInstance());
                    state = 103;
                }
            } else if (actionType == 2) {
                if (teamHandler.leaderSet) {
                    teamHandler.leaderSet = false;
                    byte result = teamHandler.leaderRole;
                    StringBuffer buf = new StringBuffer();
                    if (result == 0) {
                        buf.append("Đã");
                        buf.append(target.name);
                        buf.append("Bị đuổi khỏi đội.");
                        // On success the member is dropped from the shared roster. If a single
                        // entry is all that remains, the roster is cleared entirely.
                        teams.removeById(target.id);
                        if (teams.size() == 1) {
                            teams.clear();
                        }
                        list.removeItem();
                    } else if (result == 1) {
                        buf.append("Bản thân tôi không có đội.");
                    } else if (result == 2) {
                        buf.append("Bạn không phải là đội trưởng, chỉ có đội trưởng mới có thể đá người khác.");
                    } else if (result == 3) {
                        buf.append("Nếu bạn không tìm thấy người này thì có thể họ đang ngoại tuyến.");
                    } else if (result == 4) {
                        buf.append("Bạn là đội trưởng, bạn không thể tự đá mình. Nếu bạn muốn rời khỏi đội, vui lòng chọn không tham gia.");
                    } else if (result == 5) {
                        buf.append("Đối thủ đang đi xuyên bản đồ hãy đợi đối thủ vượt qua bản đồ trước khi đá hắn ra ngoài.");
                    }
                    MessageBox.getInstance().showText(buf.toString());
                    WidgetStack.getInstance().pop();
                    WidgetStack.getInstance().push(MessageBox.getInstance());
                    state = 103;
                }
            } else if (actionType == 8) {
                // Recall reply: type 0 shows the server's text and type 2 offers to buy and use a
                // summon scroll. Any other type returns to the list without a message.
                if (PacketDispatcher.getTeamHandler().hasLeaderInfo) {
                    PacketDispatcher.getTeamHandler().hasLeaderInfo = false;
                    WidgetStack.getInstance().pop();
                    if (PacketDispatcher.getTeamHandler().leaderInfoType == 0) {
                        MessageBox.getInstance().showText(PacketDispatcher.getTeamHandler().leaderInfo);
                        WidgetStack.getInstance().push(MessageBox.getInstance());
                        state = 103;
                    } else if (PacketDispatcher.getTeamHandler().leaderInfoType == 2) {
                        Popup popup = Popup.createTyped("Đồng đội của bạn không có trên bản đồ hiện tại. Sử dụng Cuộn Triệu hồi, bạn có thể ngay lập tức triệu tập đồng đội về phía mình. Bạn có muốn mua và sử dụng nó không?", (byte) 1);
                        // This prompt goes through DialogManager, not the widget stack, so the
                        // list state 101 resumes underneath it.
                        DialogManager.getInstance().show(popup);
                        state = 101;
                    } else {
                        state = 101;
                    }
                }
            }
        } else if (state == 111) {
            // The sub-panel runs its own update while it is open.
            currentScene.update();
        }
        try {
            // A roster size that no longer matches the list rebuilds the screen: the stack is
            // cleared and init pushes a fresh list. Setting phase to 111 first tells init to keep
            // state 111, so an open sub-panel survives the rebuild.
            if (teams.size() != list.getItemCount()) {
                if (state == 111) {
                    phase = 111;
                }
                WidgetStack.getInstance().clear();
                init();
            }
        } catch (Exception ex) {
        }
        // Runs every frame. updateHeaderLabel returns early unless one of its inputs changed.
        updateHeaderLabel();
    }

    /**
     * Tears the screen down: empties the widget stack, drops its references and pops this scene.
     * Every caller returns straight afterwards.
     */
    private void reset() {
        WidgetStack.getInstance().clear();
        list = null;
        teams = null;
        target = null;
        pop();
    }

    /**
     * Builds the list from the shared ServerList. When there are members, the list is pushed and
     * state becomes 101, unless phase is 111, in which case state is kept and phase is cleared.
     * When there are none, a message box is shown and state 0 waits for the key that closes the
     * screen.
     */
    public final void init() {
        teams = ServerList.getInstance();
        list = new TeamListView(this);
        list.setup((short) teams.size(), true);
        if (teams.size() > 0) {
            GameController.getInstance().setTransitioning(true);
            list.setActionListener(this);
            list.setHeaderAndFooter(new ImageFrame(GraphicsUtil.getCaptionSprites(), 11), null);
            list.setItemPainter(this);
            WidgetStack.getInstance().push(list);
            if (phase != 111) {
                state = 101;
            } else {
                phase = 0;
            }
        } else {
            GameController.getInstance().setTransitioning(false);
            MessageBox.getInstance().showText("Chưa tham gia đội nào cả.");
            WidgetStack.getInstance().push(MessageBox.getInstance());
            state = 0;
        }
        updateHeaderLabel();
    }

    /**
     * Rebuilds the label drawn under the list when rewardTime differs from lastVersion, when no
     * label exists yet, or when hasTeamState is set. The text is rewardText plus a suffix chosen
     * by teamState (0, 1 or none), wrapped to the screen width minus 34 pixels.
     */
    private void updateHeaderLabel() {
        TeamHandler teamHandler = PacketDispatcher.getTeamHandler();
        if (lastVersion == PacketDispatcher.getTeamHandler().rewardTime && headerLabel != null && !teamHandler.hasTeamState) {
            return;
        }
        // Consuming the flag means each state change triggers a single rebuild.
        teamHandler.hasTeamState = false;
        String suffix;
        byte team = teamHandler.teamState;
        if (team == 0) {
            suffix = "Phân công nhóm";
        } else if (team == 1) {
            suffix = "Nhiệm vụ của thuyền trưởng";
        } else {
            suffix = "";
        }
        headerLabel = TextBlock.create(new StringBuffer(String.valueOf(teamHandler.rewardText)).append(suffix).toString(), Fonts.font, GameConfig.screenWidth - 18 - 16);
        lastVersion = PacketDispatcher.getTeamHandler().rewardTime;
    }

    /**
     * Routes a key by state. Outside state 111 the key goes to the top widget, and its result code
     * drives the transition: 1 backs out, 0 selects. In state 111 the stack is bypassed, and the
     * placeholder code 2 matches no branch, so only the sub-panel sees the key.
     */
    public final void onKey(int keyCode) {
        KeyResult result = new KeyResult(2);
        if (state != 111) {
            result = WidgetStack.getInstance().dispatchKey(keyCode);
        }
        if (state == 0) {
            if (result.code == 1) {
                reset();
                return;
            }
        } else if (state == 103) {
            if (result.code == 1) {
                WidgetStack.getInstance().pop();
                state = 101;
                return;
            }
        } else if (state == 101) {
            if (result.code == 1) {
                reset();
                return;
            }
            // Builds the option menu for the selected row. A leader selecting another member gets
            // chat, inspect, recall, promote, kick, trade, friend and fight, which is eight
            // entries. A non-leader selecting someone else gets five. Selecting yourself gives
            // leave, plus set distribution for the leader, plus convert when ServerList.kind is 4.
            if (result.code == 0) {
                optionCount = 0;
                ServerInfo server = teams.get(list.getCursorIndex());
                int playerId = GameContext.getInstance().getPlayer().getId();
                // The id of the entry returned by findDefault is compared as the leader's id in
                // the checks below.
                int leaderId = teams.findDefault().id;
                if (server.id != playerId) {
                    actionIds[optionCount++] = 3; // chat
                    actionIds[optionCount++] = 4; // inspect
                }
                if (server.id == playerId) {
                    if (playerId == leaderId && ServerList.kind == 4) {
                        actionIds[optionCount++] = 9; // convert to team
                    }
                    if (playerId == leaderId) {
                        actionIds[optionCount++] = 10; // set distribution
                    }
                    actionIds[optionCount++] = 0; // leave
                }
                // True only when the local player leads and the row belongs to someone else.
                if ((playerId == leaderId & playerId != server.id) != false) {
                    actionIds[optionCount++] = 8; // recall
                    actionIds[optionCount++] = 1; // promote
                    actionIds[optionCount++] = 2; // kick
                }
                if (server.id != playerId) {
                    actionIds[optionCount++] = 5; // trade
                    actionIds[optionCount++] = 6; // add friend
                    actionIds[optionCount++] = 7; // fight
                }
                // Menu row i shows menuLabels[actionIds[i]], which lets state 105 map the chosen
                // row back through actionIds.
                String[] labels = new String[optionCount];
                for (int i = 0; i < optionCount; ++i) {
                    labels[i] = menuLabels[actionIds[i]];
                }
                // The menu opens at the horizontal screen centre, level with the cursor row.
                OptionMenu.getInstance().show(labels, GameConfig.screenWidth >> 1, list.getCursorY());
                WidgetStack.getInstance().push(OptionMenu.getInstance());
                state = 105;
                return;
            }
        } else if (state == 105) {
            if (result.code == 1) {
                WidgetStack.getInstance().pop();
                state = 101;
                return;
            }
            if (result.code == 0) {
                WidgetStack.getInstance().pop();
                // result.value is the chosen menu row, translated back to an action number.
                byte option = actionIds[result.value];
                actionType = option;
                ServerInfo server = target = teams.get(list.getCursorIndex());
                // Options 0, 1, 2 and 8 need a confirmation and go to state 104. The others open a
                // sub-panel in state 111.
                if (option == 0) {
                    MessageBox.getSecondaryInstance().showConfirm("Bạn có chắc chắn muốn rời khỏi đội không?");
                    WidgetStack.getInstance().push(MessageBox.getSecondaryInstance());
                    state = 104;
                    return;
                }
                if (option == 1) {
                    StringBuffer buf = new StringBuffer();
                    buf.append("Xác nhận bổ nhiệm 【").append(server.name).append("】 Cho đội trưởng?");
                    MessageBox.getSecondaryInstance().showConfirm(buf.toString());
                    WidgetStack.getInstance().push(MessageBox.getSecondaryInstance());
                    state = 104;
                    return;
                }
                if (option == 2) {
                    StringBuffer buf = new StringBuffer();
                    buf.append("Xác nhận thay đổi 【").append(server.name).append("】 Bị đuổi khỏi đội?");
                    MessageBox.getSecondaryInstance().showConfirm(buf.toString());
                    WidgetStack.getInstance().push(MessageBox.getSecondaryInstance());
                    state = 104;
                    return;
                }
                if (option == 3) {
                    // The chat screen's static target, mode and send type are set before showForm
                    // opens it.
                    ChatSendScreen.setTarget(server.id, server.name);
                    ChatSendScreen.setMode(3);
                    ChatSendScreen.setSendType((byte) 1);
                    ChatSendScreen.getInstance().showForm();
                    currentScene = ChatSendScreen.getInstance();
                    state = 111;
                    return;
                }
                if (option == 4) {
                    currentScene = new EquipmentScreen(server.id, (byte) 2);
                    state = 111;
                    return;
                }
                if (option == 5) {
                    currentScene = new InvitePanel((byte) 3, server.id, server.name);
                    state = 111;
                    return;
                }
                if (option == 6) {
                    currentScene = new FriendActionDialog((byte) 0, server.id, server.name);
                    state = 111;
                    return;
                }
                if (option == 7) {
                    currentScene = new InvitePanel(server.id, server.name, GameConfig.screenWidth >> 1, list.getCursorY());
                    state = 111;
                    return;
                }
                if (option == 8) {
                    StringBuffer buf = new StringBuffer();
                    buf.append("Bạn có chắc chắn muốn [").append(server.name).append("] Đã triệu tập bạn?");
                    MessageBox.getSecondaryInstance().showConfirm(buf.toString());
                    WidgetStack.getInstance().push(MessageBox.getSecondaryInstance());
                    state = 104;
                    return;
                }
                if (option == 9) {
                    currentScene = new TeamConfirmScreen();
                    state = 111;
                    return;
                }
                if (option == 10) {
                    currentScene = new InvitePanel((byte) 4, GameConfig.panelHeight, list.getCursorY());
                    state = 111;
                    return;
                }
            }
        } else if (state == 104) {
            // Confirmation dialog: code 1 cancels back to the list, code 0 sends the request for
            // actionType.
            if (result.code == 1) {
                WidgetStack.getInstance().pop();
                state = 101;
                return;
            }
            if (result.code == 0) {
                WidgetStack.getInstance().pop();
                ServerInfo server = teams.get(list.getCursorIndex());
                TeamHandler teamHandler = PacketDispatcher.getTeamHandler();
                // Leaving sends its request and closes the screen at once, with no reply awaited.
                if (actionType == 0) {
                    Connection2 sender = teamHandler;
                    ReaderState request;
                    (request = new ReaderState()).setIndex(2324);
                    sender.writeTo(request);
                    teams.clear();
                    reset();
                    return;
                }
                // A loading screen covers the list, and the reply flag is cleared so an earlier
                // reply is not taken for this one. The request carries four zero bytes and then
                // the member id. State 106 then polls for the reply.
                if (actionType == 1) {
                    WidgetStack.getInstance().push(new LoadingScreen());
                    teamHandler.hasTeam = false;
                    int serverId = server.id;
                    Connection2 sender = teamHandler;
                    ReaderState request;
                    (request = new ReaderState()).setIndex(2326);
                    request.writeBytes(new byte[4]);
                    request.writeInt(serverId);
                    sender.writeTo(request);
                    state = 106;
                    return;
                }
                // Kick follows the same steps as promote, using its own flag and request index.
                if (actionType == 2) {
                    target = server;
                    WidgetStack.getInstance().push(new LoadingScreen());
                    teamHandler.leaderSet = false;
                    int serverId = server.id;
                    Connection2 sender = teamHandler;
                    ReaderState request;
                    (request = new ReaderState()).setIndex(2336);
                    request.writeBytes(new byte[4]);
                    request.writeInt(serverId);
                    sender.writeTo(request);
                    state = 106;
                    return;
                }
                // Recall sends through sendTeamRequest after clearing hasLeaderInfo, then waits in
                // state 106.
                if (actionType == 8) {
                    WidgetStack.getInstance().push(new LoadingScreen());
                    PacketDispatcher.getTeamHandler().hasLeaderInfo = false;
                    PacketDispatcher.getTeamHandler().sendTeamRequest(server.id);
                    state = 106;
                    return;
                }
            }
        } else if (state == 111 && currentScene.onKey(keyCode).code == 1) {
            state = 101;
        }
    }

    /**
     * The stack paints the list and any dialogs. In state 111 the sub-panel draws on top of them.
     */
    public final void paint(Graphics g) {
        WidgetStack.getInstance().paintAll(g);
        if (state != 0) {
            UiRenderer.drawMenuHint(g);
        }
        if (state == 105) {
            OptionMenu.getInstance().paint(g);
        }
        if (state == 111) {
            currentScene.render(g);
        }
    }

    /**
     * Columns at x, x+140 and x+260 line up with the header frames in paintHeader. The name colour
     * comes from the rank. flagJ 1 draws the text white with number style 0, otherwise grey with
     * style 5. state 1 adds a bubble at the end of the row.
     */
    public final void paintRow(Graphics g, int index, int x, int y) {
        ServerInfo server = teams.get(index);
        GameUtil.drawStringDefault(g, server.name, x, y + 1, CharacterData.getRankColor(server.flagD));
        if (server.flagJ == 1) {
            GameUtil.drawStringDefault(g, server.text, x + 140, y + 1, 0xFFFFFF);
            UiRenderer.drawNumber(g, 0, server.level, x + 260, y + 5);
        } else {
            GameUtil.drawStringDefault(g, server.text, x + 140, y + 1, 0x999999);
            UiRenderer.drawNumber(g, 5, server.level, x + 260, y + 5);
        }
        if (server.state == 1) {
            GraphicsUtil.drawBubbleDown(g, x + 282, y + 4);
        }
    }

    /**
     * Draws the column captions, then headerLabel 28 pixels below the last visible row, for
     * example 46 + 5 * 26 + 28 = 204. The label is drawn four times at one-pixel diagonal offsets
     * in colour 0, then once in yellow at the centre, which gives an outlined text.
     */
    public final void paintHeader(Graphics g, int x, int y) {
        SpriteBase header = GraphicsUtil.getRewardSprites();

        header.drawFrame(g, x, y, 0);
        header.drawFrame(g, x + 140, y, 9);
        header.drawFrame(g, x + 260, y, 2);
        if (list.getItemCount() > 0) {
            int labelY = list.getY() + list.getPageSize() * list.getItemSize() + 28;
            GameUtil.setClipScreen(g);
            headerLabel.draw(g, 19, labelY + 1, Fonts.lineHeight, 0);
            headerLabel.draw(g, 17, labelY + 1, Fonts.lineHeight, 0);
            headerLabel.draw(g, 19, labelY - 1, Fonts.lineHeight, 0);
            headerLabel.draw(g, 17, labelY - 1, Fonts.lineHeight, 0);
            headerLabel.draw(g, 18, labelY, Fonts.lineHeight, 0xFFF607);
        }
    }
}
