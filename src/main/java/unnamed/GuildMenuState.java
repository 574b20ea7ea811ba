package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The guild actions that need an answer from the guild handler (SkillData, group 0x13):
 * <ul>
 * <li>kind 1, from the member list (GuildScreen): give a member one of the guild titles. The
 * titles are the ones GuildScreen loaded (rankLevels/rankNames); the request 0x1336 carries the
 * member id and the title level, and reply 0x1337 answers (enemyType 0 = done, otherwise
 * enemyName holds the reason). On success the member row takes the new title.</li>
 * <li>kind 2, from the guild menu: leave the guild (0x1312). The server answers with the guild
 * state (0x1303); a level of -1 means the player is out, and the guild menu then goes back to
 * the main menu (refreshPending). A refusal (0x1311, leaveRefusal) shows its reason.</li>
 * <li>kind 3, from the guild menu: disband the guild (0x1350 with the NPC pair, as
 * GuildCreateScene kind 0 sends it); reply 0x1351 (hasUrl, url) is the server's text.</li>
 * </ul>
 * States: 105 title menu, 104 confirm box, 106 waits for the answer, 103 shows the answer.
 */
public final class GuildMenuState extends Scene {
    private SkillData guild;
    private LootEntry member;
    private int chosenIndex;
    private MessageBox message;

    public GuildMenuState(byte kind) {
        this.kind = kind;
    }

    /**
     * The row at memberIndex is the member object itself, which is updated in place.
     */
    public GuildMenuState(LootEntry member, int memberIndex, byte kind) {
        this.kind = kind;
        this.member = member;
    }

    public final void init() {
        this.guild = PacketDispatcher.getGuildHandler();
        this.message = new MessageBox();
        if (this.kind == 1) {
            OptionMenu.getInstance().show(this.guild.rankNames, GameConfig.halfWidth - 3 * Fonts.charWidth,
                    GameConfig.topRect.height / 2 - this.guild.rankCount * Fonts.lineHeight / 2);
            this.state = 105;
        } else {
            StringBuffer text = new StringBuffer();
            if (this.kind == 2) {
                text.append("B\u1ea1n c\u00f3 ch\u1eafc ch\u1eafn mu\u1ed1n r\u1eddi kh\u1ecfi bang h\u1ed9i ");
                text.append(this.guild.title).append(" kh\u00f4ng?");
            } else {
                text.append("B\u1ea1n c\u00f3 ch\u1eafc ch\u1eafn gi\u1ea3i t\u00e1n bang h\u1ed9i ");
                text.append(this.guild.title).append(" kh\u00f4ng?");
            }
            MessageBox.getSecondaryInstance().showConfirm(text.toString());
            this.state = 104;
        }
    }

    public final void onKey(int key) {
        KeyResult result;
        if (this.state == 105) {
            result = OptionMenu.getInstance().handleKey2(key);
            if (result.code == 0) {
                this.chosenIndex = result.value;
                this.guild.hasEnemy = false;
                ReaderState request = new ReaderState();
                request.setIndex(4918);
                request.writeInt(this.member.code);
                request.writeByte(this.guild.rankLevels[this.chosenIndex]);
                this.guild.writeTo(request);
                WidgetStack.getInstance().push(new LoadingScreen());
                this.state = 106;
            } else if (result.code == 1) {
                this.pop();
            }
        } else if (this.state == 104) {
            result = MessageBox.getSecondaryInstance().handleKey2(key);
            if (result.code == 0) {
                ReaderState request = new ReaderState();
                if (this.kind == 2) {
                    this.guild.leaveRefusal = null;
                    request.setIndex(4882);
                } else {
                    this.guild.hasUrl = false;
                    request.setIndex(4944);
                    request.writeByte(Scene.context.getGroupId());
                    request.writeByte(Scene.context.getSlotId());
                }
                this.guild.writeTo(request);
                WidgetStack.getInstance().push(new LoadingScreen());
                this.state = 106;
            } else if (result.code == 1) {
                this.pop();
            }
        } else if (this.state == 106) {
            // The right soft key stops waiting; the answer, when it comes, is handled by the
            // guild menu through the guild state.
            if (key == 22) {
                WidgetStack.getInstance().pop();
                this.pop();
            }
        } else if (this.state == 103) {
            if (this.message.handleKey2(key).code == 1) {
                this.pop();
            }
        }
    }

    public final void update() {
        if (this.state != 106) {
            return;
        }
        String answer = null;
        if (this.kind == 1 && this.guild.hasEnemy) {
            this.guild.hasEnemy = false;
            if (this.guild.enemyType == 0) {
                this.member.subKind = this.guild.rankLevels[this.chosenIndex];
                answer = new StringBuffer(this.member.label).append(": ")
                        .append(this.guild.rankNames[this.chosenIndex]).toString();
            } else {
                answer = this.guild.enemyName;
            }
        } else if (this.kind == 2 && this.guild.level == -1) {
            answer = "B\u1ea1n \u0111\u00e3 r\u1eddi kh\u1ecfi bang h\u1ed9i";
        } else if (this.kind == 2 && this.guild.leaveRefusal != null) {
            answer = this.guild.leaveRefusal;
            this.guild.leaveRefusal = null;
        } else if (this.kind == 3 && this.guild.hasUrl) {
            this.guild.hasUrl = false;
            answer = this.guild.url;
        }
        if (answer != null) {
            WidgetStack.getInstance().pop();
            this.message.showText(answer);
            this.state = 103;
        }
    }

    public final void paint(Graphics g) {
        // the scene under this one (the member rows) first, then the menu or box over it
        WidgetStack.getInstance().paintAll(g);
        if (this.state == 105) {
            OptionMenu.getInstance().paint(g);
        } else if (this.state == 104) {
            MessageBox.getSecondaryInstance().paint(g);
        } else if (this.state == 103) {
            this.message.paint(g);
        }
    }
}
