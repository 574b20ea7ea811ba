/*
 * A quest tree scene built on a TreeMenu that SkillBook fills. init shows the key hints and a
 * loading screen, and update builds the tree and enters state 101. Confirming a node sends a
 * detail request. When the reply arrives with a type-7 widget on top, update formats it into a
 * ScrollTextPanel and enters state 110. From 110, key 21 asks to abandon the quest (104, then a
 * request in 106, then a result message). Key 5 opens an option menu for the panel's selected link
 * (105), whose actions go through the notify handler and whose replies update shows. draw paints
 * each tree row, colouring its label by how far the quest level lies below the player's.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TaskTreeScreen extends Scene implements NodeRenderer {
    /**
     * Null until update leaves state 100. onKey and paint both guard against that.
     */
    private TreeMenu taskEntry;

    private PlayerStateMessage playerState;

    // label colours indexed by how far the quest level lies below the player's level
    private int[] slotColors = {12434877, 1108224, 16776960};

    /**
     * Single entry of the option menu opened with key 5 in state 110.
     */
    private String[] pathLabels = {"自动寻路"};

    /**
     * Menu position worked out in update from the detail panel's layout.
     */
    private int menuX;

    private int menuY;

    /**
     * Second element of the detail panel's selected link data. It is sent with the path actions in
     * state 105.
     */
    private int targetIndex;

    /**
     * Set only when the detail panel has a selected link with data. Key 5 does nothing without it.
     */
    private boolean hasTarget;

    public TaskTreeScreen() {
        this.playerState = PacketDispatcher.getNotifyHandler();
    }

    /**
     * Polls reply flags each frame. Each branch clears its flag before acting, so a reply is
     * handled once.
     */
    public final void update() {
        if (this.state == 100) {
            // State 100 does not wait for a reply. The loading screen pushed by init is replaced
            // by the tree on the first update.
            WidgetStack.getInstance().pop();
            this.taskEntry = new TreeMenu(Fonts.lineHeight + 8);
            this.taskEntry.setNodeStyle(this);
            // The tree is passed to SkillBook.save, the same call update repeats when an abandon
            // reply reports syncCount 1.
            SkillBook.getInstance().save(this.taskEntry);
            this.taskEntry.setWrapAround(true);
            WidgetStack.getInstance().push(this.taskEntry);
            this.state = 101;
            return;
        }
        if (this.state != 101) {
            if (this.state != 106) {
                if (this.state == 105) {
                    if (this.playerState.effectLoaded) {
                        this.playerState.effectLoaded = false;
                        WidgetStack.getInstance().pop();
                        // Effect reply: mode 0 asks for confirmation with the effect description,
                        // and any other mode shows effectText. In both cases the loading screen is
                        // popped first.
                        if (this.playerState.effectMode == (byte) 0) {
                            MessageBox.getSecondaryInstance().showConfirm(this.playerState.effectData.describe(this.playerState.effectIcon == 1));
                            WidgetStack.getInstance().push(MessageBox.getSecondaryInstance());
                        } else {
                            MessageBox.getInstance().showText(this.playerState.effectText);
                            WidgetStack.getInstance().push(MessageBox.getInstance());
                        }
                    }
                    if (this.playerState.hasHeader) {
                        this.playerState.hasHeader = false;
                        // A header reply with a non-zero variant replaces the top widget with its
                        // title text. Variant 0 only clears the flag.
                        if (this.playerState.variant != (byte) 0) {
                            WidgetStack.getInstance().pop();
                            MessageBox.getInstance().showText(this.playerState.title);
                            WidgetStack.getInstance().push(MessageBox.getInstance());
                            return;
                        }
                        return;
                    }
                }
                return;
            } else if (PacketDispatcher.getQuestHandler().rulesLoaded) {
                PacketDispatcher.getQuestHandler().rulesLoaded = false;
                // Removes the loading screen and the detail panel under it, returning to the tree
                // in state 101.
                WidgetStack.getInstance().popTwo(2);
                byte resultCode = PacketDispatcher.getQuestHandler().rulesMode;
                if (PacketDispatcher.getQuestHandler().syncCount == (byte) 1) {
                    SkillBook.getInstance().save(this.taskEntry);
                }
                StringBuffer stringBuffer = new StringBuffer();
                if (resultCode == (byte) 0) {
                    TreeNode cursorNode = this.taskEntry.findCursorNode();
                    stringBuffer.append("Nhiệm vụ bị hủy bỏ.");
                    // When syncCount is 1 the tree was just rebuilt from SkillBook, so the node is
                    // not removed by hand. Otherwise a root quest keeps its slot, reset to index
                    // -1 with a placeholder label, and a deeper quest is deleted from the tree.
                    if (PacketDispatcher.getQuestHandler().syncCount != (byte) 1) {
                        SkillBook.getInstance().removeNode(cursorNode.getIndex());
                        if (cursorNode.getLevel() == 0) {
                            cursorNode.resetIndex(-1);
                            cursorNode.setLabel("[主]空");
                        } else {
                            this.taskEntry.deleteCursorNode();
                        }
                    }
                } else if (resultCode == (byte) 1) {
                    stringBuffer.append("Bạn không có nhiệm vụ này.");
                } else if (resultCode == (byte) 2) {
                    stringBuffer.append("Bạn không thể từ bỏ nhiệm vụ chính.");
                } else {
                    // Unknown result codes are shown as their raw number.
                    stringBuffer.append("option = ".concat(String.valueOf(resultCode)));
                }
                this.state = 101;
                push(new Message(stringBuffer.toString()));
                return;
            } else {
                return;
            }
        } else if (WidgetStack.getInstance().getTopType() == 7 && PacketDispatcher.getQuestHandler().teamLoaded) {
            TreeNode cursorNode = this.taskEntry.findCursorNode();
            int index = cursorNode.getIndex();
            ChannelPayload findNode = SkillBook.getInstance().findNode(cursorNode.getLevel(), index);
            PacketDispatcher.getQuestHandler().teamLoaded = false;
            TeamRoster roster = PacketDispatcher.getQuestHandler().team;
            WidgetStack.getInstance().pop();
            StringBuffer text = new StringBuffer();
            // Kind 2 shows the reply's text alone. Other kinds build a header with the amount,
            // then the description, then any positive rewards, then the completion info. Each
            // entry after the first is preceded by the /m marker.
            if (roster.kind == (byte) 2) {
                text.append(roster.text);
            } else {
                if (roster.kind == (byte) 1) {
                    text.append(RewardInfo.format("【nộp】"));
                    text.append(roster.amount);
                } else {
                    text.append(RewardInfo.format("【Mục tiêu】"));
                    text.append(roster.amount);
                }
                text.append("/m");
                text.append("　　").append(roster.reward.desc);
                // Only kind 0 adds the progress description.
                if (roster.kind == (byte) 0) {
                    text.append(roster.progress.describe());
                }
                RewardInfo reward = roster.reward;
                if (reward.hasAnyReward()) {
                    text.append("/m");
                    text.append(RewardInfo.format("【phần thưởng】"));
                    if (reward.exp > 0) {
                        text.append("/m");
                        text.append("kinh nghiệm:").append(reward.exp);
                    }
                    if (reward.money > 0) {
                        text.append("/m");
                        text.append("tiền bạc:").append(GameUtil.formatMoney(reward.money));
                    }
                    // Each reward line appears only when its value is positive, or for the
                    // condition, when it is non-empty.
                    if (!reward.condition.equals("")) {
                        text.append("/m");
                        text.append("　　").append(new StringBuffer("điều:").append(reward.condition).toString());
                    }
                    if (reward.cards > 0) {
                        text.append("/m");
                        text.append("Thẻ quà:").append(reward.cards);
                    }
                    if (reward.attrPoints > 0) {
                        text.append("/m");
                        text.append("Điểm thuộc tính:").append(reward.attrPoints);
                    }
                    if (reward.skillPoints > 0) {
                        text.append("/m");
                        text.append("Điểm kỹ năng:").append(reward.skillPoints);
                    }
                    if (reward.guildPoints > 0) {
                        text.append("/m");
                        text.append("Điểm bang hội:").append(reward.guildPoints);
                    }
                    if (reward.guildHonor > 0) {
                        text.append("/m");
                        text.append("Danh dự bang hội:").append(reward.guildHonor);
                    }
                }
                text.append("/m");
                text.append(RewardInfo.format("【Hoàn thành】"));
                text.append(roster.completedAt);
                text.append(roster.completedBy);
            }
            // The note is appended whenever a reward exists, kind 2 included.
            if (roster.reward != null) {
                text.append("/m");
                text.append("　　").append(roster.reward.note);
            }
            ScrollTextPanel scrollTextPanel = new ScrollTextPanel(text.toString(), findNode.title);
            // The menu opens just right of the selected link on the panel's first line. The offset
            // is the panel's origin plus padding, plus the header label width, plus the link text
            // width. It opens one line below the panel's top.
            this.menuX = scrollTextPanel.originX + scrollTextPanel.paddingX + Fonts.stringWidth("【nộp】", Fonts.font) + Fonts.stringWidth(scrollTextPanel.getText().getSelectedLinkText(), Fonts.font);
            this.menuY = (scrollTextPanel.paddingY + scrollTextPanel.originY) + Fonts.lineHeight;
            this.hasTarget = false;
            if (scrollTextPanel.getText().getSelectedLinkIndex() >= 0 && scrollTextPanel.getText().getSelectedLinkData() != null) {
                this.targetIndex = scrollTextPanel.getText().getSelectedLinkData()[1];
                this.hasTarget = true;
            }
            WidgetStack.getInstance().push(scrollTextPanel);
            this.state = 110;
        }
    }

    /**
     * The key hints are set before the loading screen is pushed, and update takes over in state
     * 100 on the next frame.
     */
    public final void init() {
        GameController.getInstance().setTransitioning(true);
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(GameConfig.leftSoftKeyLabel);
        stringBuffer.append("Hủy nhiệm vụ;");
        stringBuffer.append(GameConfig.centerKeyLabel);
        stringBuffer.append("Tự động tìm đường;");
        stringBuffer.append(GameConfig.rightSoftKeyLabel).append("trở lại");
        UiRenderer.showMessage(stringBuffer.toString());
        WidgetStack.getInstance().push(new LoadingScreen());
        this.state = 100;
    }

    /**
     * Every key first goes to the top widget. The cursor node and its SkillBook entry are looked
     * up before the state checks, and both stay null until the tree exists.
     */
    public final void onKey(int keyCode) {
        KeyResult dispatchKey = WidgetStack.getInstance().dispatchKey(keyCode);
        TreeNode findCursorNode = this.taskEntry == null ? null : this.taskEntry.findCursorNode();
        ChannelPayload findNode = findCursorNode == null ? null : SkillBook.getInstance().findNode(findCursorNode.getLevel(), findCursorNode.getIndex());
        // The key mapped to setting 3 leaves the scene from any state.
        if (SettingsScreen.settingForKey(keyCode) == 3) {
            WidgetStack.getInstance().clear();
            pop();
        } else if (this.state == 101) {
            if (dispatchKey.code == 1) {
                WidgetStack.getInstance().clear();
                pop();
            } else if (dispatchKey.code == 0 && findNode != null) {
                // teamLoaded is cleared so that update waits for this reply. The packet holds
                // index 2, five zero bytes, the quest type byte and its int value.
                PacketDispatcher.getQuestHandler().teamLoaded = false;
                // request the details of the selected quest
                ReaderState packet = new ReaderState();
                packet.setIndex(2);
                packet.writeBytes(new byte[5]);
                packet.writeByte(findNode.type);
                packet.writeInt(findNode.value);
                PacketDispatcher.getQuestHandler().writeTo(packet);
                WidgetStack.getInstance().push(new LoadingScreen());
            }
        } else if (this.state == 110) {
            if (dispatchKey.code == 0) {
                if (keyCode == 21) {
                    // Quests with status 2 cannot be abandoned from here. A root-level quest gets
                    // its own prompt.
                    if (findNode.status != (byte) 2) {
                        if (findCursorNode.getLevel() == 0) {
                            MessageBox.getSecondaryInstance().showConfirm("Bạn có chắc chắn muốn từ bỏ nhiệm vụ chính không?");
                            WidgetStack.getInstance().push(MessageBox.getSecondaryInstance());
                            this.state = 104;
                        } else {
                            MessageBox.getSecondaryInstance().showConfirm("Bạn có chắc chắn muốn từ bỏ nhiệm vụ?");
                            WidgetStack.getInstance().push(MessageBox.getSecondaryInstance());
                            this.state = 104;
                        }
                    }
                } else if (keyCode == 5 && this.hasTarget) {
                    // The single menu entry, and the menu itself, are enabled only when the team
                    // state is 1.
                    OptionMenu.getInstance().show(this.pathLabels, new boolean[]{PacketDispatcher.getQuestHandler().team.state == (byte) 1}, this.menuX, this.menuY, PacketDispatcher.getQuestHandler().team.state == (byte) 1);
                    WidgetStack.getInstance().push(OptionMenu.getInstance());
                    this.state = 105;
                    return;
                }
            } else if (dispatchKey.code == 1) {
                // Back closes the detail panel and drops its link target.
                WidgetStack.getInstance().pop();
                this.hasTarget = false;
                this.state = 101;
            }
        } else if (this.state == 104) {
            if (dispatchKey.code == 0) {
                WidgetStack.getInstance().pop();
                PacketDispatcher.getQuestHandler().rulesLoaded = false;
                // request abandoning the selected quest
                ReaderState packet = new ReaderState();
                // The abandon packet holds index 20, six zero bytes, the quest type byte and its
                // int value, and update handles its reply in state 106.
                packet.setIndex(20);
                packet.writeBytes(new byte[6]);
                packet.writeByte(findNode.type);
                packet.writeInt(findNode.value);
                PacketDispatcher.getQuestHandler().writeTo(packet);
                WidgetStack.getInstance().push(new LoadingScreen());
                this.state = 106;
            } else if (dispatchKey.code == 1) {
                WidgetStack.getInstance().pop();
                this.state = 110;
            }
        } else if (this.state == 105) {
            // Widget type 0 is a text box from an effect or header reply, and back just closes it.
            if (WidgetStack.getInstance().getTopType() == 0) {
                if (dispatchKey.code == 1) {
                    WidgetStack.getInstance().pop();
                }
            } else if (WidgetStack.getInstance().getTopType() == 1) {
                if (dispatchKey.code == 1) {
                    WidgetStack.getInstance().pop();
                } else if (dispatchKey.code == 0) {
                    WidgetStack.getInstance().pop();
                    this.playerState.hasHeader = false;
                    this.playerState.hasHeader = false;
                    this.playerState.sendValueAction((short) this.targetIndex, findNode.value);
                    WidgetStack.getInstance().push(new LoadingScreen());
                }
            } else if (dispatchKey.code != 0 || dispatchKey.value < 0) {
                if (dispatchKey.code == 1) {
                    WidgetStack.getInstance().pop();
                    this.state = 110;
                }
            } else if (PacketDispatcher.getNotifyHandler().serial == this.targetIndex) {
                this.playerState.hasHeader = false;
                this.playerState.sendValueAction((short) this.targetIndex, findNode.value);
                WidgetStack.getInstance().push(new LoadingScreen());
            } else {
                PacketDispatcher.getNotifyHandler().effectLoaded = false;
                PacketDispatcher.getNotifyHandler().sendTypedAction((short) this.targetIndex, (byte) 1);
                WidgetStack.getInstance().push(new LoadingScreen());
            }
        }
    }

    /**
     * The tree frame and hints are drawn only once the tree exists. The detail panel (110) shows
     * the message line, and other states show the menu hint.
     */
    public final void paint(Graphics graphics) {
        UiRenderer.drawBackground(graphics, 0);
        if (this.state != 100) {
            this.taskEntry.drawFrame(graphics);
        }
        UiRenderer.drawPart(graphics, GraphicsUtil.getCaptionSprites(), 10);
        WidgetStack.getInstance().paintAll(graphics);
        if (this.state != 100) {
            if (this.state == 110) {
                UiRenderer.drawMessage(graphics);
            } else {
                UiRenderer.drawMenuHint(graphics);
            }
        }
    }

    /**
     * Paints one tree row as a filled box with its label. Every root after the first is narrowed
     * to four characters plus 20 pixels. Root rows use a lighter fill than child rows.
     */
    public final void draw(Graphics graphics, int x, int y, boolean selected, TreeNode treeNode) {
        int left = this.taskEntry.getContentLeft() - 3;
        int width = this.taskEntry.getItemWidth() + 10;
        int height = this.taskEntry.getRowSpacing() - 4;
        boolean isFirstRoot = treeNode.getPrevSibling() == null && treeNode.getParent() == null;
        boolean notFirstRoot = !isFirstRoot;
        if (notFirstRoot & (treeNode.getParent() == null)) {
            width = (Fonts.charWidth * 4) + 20;
        }
        // The clip is opened to the full screen before drawing and again after, so the row can
        // draw anywhere and leaves no narrowed clip for later painting.
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        if (isFirstRoot || treeNode.getParent() == null) {
            graphics.setColor(3285309);
        } else {
            graphics.setColor(1645849);
        }
        // The two overlapping rectangles, one a pixel shorter and one a pixel narrower, cut each
        // corner by one pixel.
        graphics.fillRect(left, y + 1, width, height - 2);
        graphics.fillRect(left + 1, y, width - 2, height);
        if (selected) {
            graphics.setColor(16630627);
        } else {
            ChannelPayload findNode = SkillBook.getInstance().findNode(treeNode.getLevel(), treeNode.getIndex());
            if (findNode == null) {
                graphics.setColor(16777215);
            } else {
                int colorIndex;
                // For a quest requiring level 10, a player at level 15 gives -5 and index 0, a
                // player at level 12 gives -2 and index 1, and a player at level 11 gives -1 and
                // index 2.
                int levelDiff = findNode.requiredLevel - GameContext.getInstance().getPlayer().getStats().level;
                if (levelDiff <= -4) {
                    colorIndex = 0;
                } else if (levelDiff <= -2) {
                    colorIndex = 1;
                } else {
                    colorIndex = 2;
                }
                graphics.setColor(this.slotColors[colorIndex]);
            }
        }
        graphics.drawString(treeNode.getLabel(), left + 4, y + 1, 20);
        if (selected) {
            // The selection frame is drawn one pixel outside the box on every side.
            GraphicsUtil.drawNewBoxFrame(graphics, left - 1, y - 1, width + 2, height + 2);
        }
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
    }
}
