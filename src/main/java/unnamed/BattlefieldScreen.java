package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The player's skill page: tab 3 (icon 19, the skill icon of MercenaryScreen2's tabs) of the
 * role tab strip, between the talisman page (BattleEquipScreen, tab 2) and the card page (tab 4).
 * The skills are the player's skill list of SkillDataPacket reply 0x401, held by SkillBar in rows
 * of 10; one row shows at a time as two lines of five icons, and the constructor picks the row to
 * open on (capped at the last row, so the card page opens it on its last row).
 *
 * States: 102 the tab strip has the keys, 101 the skill grid, 106 waiting for the upgrade reply,
 * 103 a message is shown. Confirm on a skill shows its description with the options upgrade and
 * close, like the mercenary's skill page; upgrade is offered while the skill can still be raised
 * (ItemInfo.getUpgradeFlag) and a skill point is left, and sends 0x404 with the new level and the
 * skill id. Reply 0x405 with result 0 carries the raised skill's definition: the skill's level goes
 * up by one, a shortcut holding it takes the new definition and a skill point is spent.
 */
public final class BattlefieldScreen extends Scene {
    private static final int SLOT_SIZE = 26;
    private static final int SLOT_STEP = 40;

    private byte row;
    private byte cursor;
    private Image[] icons = new Image[10];
    private boolean optionsVisible;
    private MessageBox messageBox;
    private SkillDataPacket handler = PacketDispatcher.getSkillHandler();
    private String[] upgradeLabels = { "N\u00e2ng c\u1ea5p", "hi\u1ec3u" };

    public BattlefieldScreen(byte row) {
        this.row = row;
    }

    public final void init() {
        GameController.overlayHidden = false;
        WidgetStack.getInstance().clear();
        GameController.getInstance().setTransitioning(true);
        UiRenderer.setData(StatAllocScreen.KEY_CODES);
        UiRenderer.setPageIndex(3);
        if (this.row >= this.getRowCount()) {
            this.row = (byte) (this.getRowCount() - 1);
        }
        if (this.row < 0) {
            this.row = 0;
        }
        this.cursor = 0;
        this.loadIcons();
        this.state = 102;
    }

    private int getRowCount() {
        ItemInfo[][] slots = SkillBar.getInstance().getSlots();
        return slots == null ? 0 : slots.length;
    }

    /** The skill in the cursor's slot of the shown row, or null. */
    private ItemInfo getSelected() {
        ItemInfo[] skills = SkillBar.getInstance().getSlots() == null ? null : SkillBar.getInstance().getRow(this.row);
        if (skills == null || this.cursor >= skills.length) {
            return null;
        }
        return skills[this.cursor];
    }

    private void loadIcons() {
        ItemInfo[] skills = SkillBar.getInstance().getSlots() == null ? null : SkillBar.getInstance().getRow(this.row);
        for (int i = 0; i < this.icons.length; i++) {
            this.icons[i] = null;
            if (skills != null && i < skills.length && skills[i] != null) {
                this.icons[i] = GraphicsUtil.loadIndexedUiImage("skill/large", SkillTable.getInstance().getMaxValue(skills[i].itemId));
            }
        }
    }

    private void showMessage(String text) {
        if (this.messageBox == null) {
            this.messageBox = new MessageBox();
        }
        this.messageBox.showText(text);
        this.state = 103;
    }

    /** The description box of the skill, then the options; upgrade only while it can be raised. */
    private void showInfo(ItemInfo info) {
        StringBuffer buffer = new StringBuffer();
        int index = SkillTable.getInstance().indexOf(info.itemId);
        if (index >= 0) {
            buffer.append(TextBlock.colorText(1622538, SkillTable.getInstance().names[index]));
            buffer.append("/m");
            buffer.append(SkillTable.getInstance().descriptions[index]);
        } else {
            buffer.append(TextBlock.colorText(1622538, info.name));
            buffer.append("/m");
            buffer.append(info.description);
        }
        buffer.append("/m");
        buffer.append("C\u1ea5p \u0111\u1ed9 hi\u1ec7n t\u1ea1i:").append(info.level);
        MessageBox.getInstance().configure(buffer.toString(), (byte) 0, 16777215, (byte) 1);
        boolean canUpgrade = info.getUpgradeFlag() == 1 && GameContext.getInstance().getPlayer().getSkillPoints() > 0;
        OptionMenu.getInstance().show(this.upgradeLabels, new boolean[] { canUpgrade, true }, 218 + 3 * Fonts.charWidth, 283 - this.upgradeLabels.length * (10 + Fonts.lineHeight), false);
        this.optionsVisible = true;
    }

    public final void onKey(int key) {
        if (this.state == 102) {
            if (SettingsScreen.settingForKey(key) == 2) {
                this.pop();
                return;
            }
            KeyResult result = UiRenderer.keyAction(key);
            if (result.code == 1) {
                WidgetStack.getInstance().clear();
                this.pop();
            } else if (result.code == 0) {
                if (result.value == 101 || result.value == 97) {
                    this.state = 101;
                } else if (result.value == 98) {
                    WidgetStack.getInstance().clear();
                    this.forward(new BattleEquipScreen());
                } else if (result.value == 99) {
                    WidgetStack.getInstance().clear();
                    this.forward(new CardCombineScreen());
                }
            }
        } else if (this.state == 103) {
            KeyResult result = this.messageBox.handleKey2(key);
            if (result.code == 0 || result.code == 1) {
                this.state = 101;
            }
        } else if (this.state == 101) {
            if (this.optionsVisible) {
                KeyResult result = OptionMenu.getInstance().handleKey2(key);
                if (result.code == 0 && result.value == 0) {
                    ItemInfo info = this.getSelected();
                    this.optionsVisible = false;
                    if (info != null && info.getUpgradeFlag() == 1 && GameContext.getInstance().getPlayer().getSkillPoints() > 0) {
                        // The flag is cleared first, so only the reply to this request is taken.
                        this.handler.hasUpdate = false;
                        this.handler.sendSkillRequest((byte) (info.level + 1), info.itemId);
                        this.state = 106;
                    }
                } else if (result.code == 0 || result.code == 1) {
                    this.optionsVisible = false;
                }
                return;
            }
            if (key == 22) {
                this.state = 102;
                this.cursor = 0;
            } else if (key == 21 || key == 5) {
                ItemInfo info = this.getSelected();
                if (info != null) {
                    this.showInfo(info);
                }
            } else if (key == 0) {
                if (this.cursor > 0) {
                    this.cursor--;
                } else if (this.row > 0) {
                    this.row--;
                    this.cursor = 9;
                    this.loadIcons();
                }
            } else if (key == 2) {
                if (this.cursor < 9) {
                    this.cursor++;
                } else if (this.row + 1 < this.getRowCount()) {
                    this.row++;
                    this.cursor = 0;
                    this.loadIcons();
                }
            } else if (key == 1) {
                if (this.cursor < 5) {
                    this.cursor += 5;
                }
            } else if (key == 3) {
                // Up from the first line goes back to the tab strip.
                if (this.cursor >= 5) {
                    this.cursor -= 5;
                } else {
                    this.state = 102;
                }
            }
        }
    }

    public final void update() {
        if (this.state == 106 && this.handler.hasUpdate) {
            this.handler.hasUpdate = false;
            if (this.handler.levelSet == 0) {
                ItemInfo info = this.getSelected();
                if (info != null) {
                    info.level++;
                }
                NpcDef raised = this.handler.skillOwner;
                if (raised != null) {
                    Countdown shortcut = SkillBar.getInstance().findEquippedBySkill(raised.id);
                    if (shortcut != null) {
                        shortcut.owner = raised;
                    }
                }
                PlayerCharacter2 player = GameContext.getInstance().getPlayer();
                player.setSkillPoints(player.getSkillPoints() - 1);
                this.showMessage("N\u00e2ng c\u1ea5p th\u00e0nh c\u00f4ng");
            } else {
                this.showMessage("N\u00e2ng c\u1ea5p th\u1ea5t b\u1ea1i");
            }
        }
    }

    public final void paint(Graphics g) {
        UiRenderer.drawTabs(g, this.state == 102);
        int left = GameConfig.halfWidth - (SLOT_STEP * 5 - (SLOT_STEP - SLOT_SIZE)) / 2;
        int top = 60;
        GameUtil.setClipScreen(g);
        g.setColor(16777215);
        g.drawString("K\u1ef9 n\u0103ng " + (this.row + 1) + "/" + (this.getRowCount() > 0 ? this.getRowCount() : 1), left, top - Fonts.lineHeight - 6, 20);
        g.drawString("\u0110i\u1ec3m k\u1ef9 n\u0103ng:" + GameContext.getInstance().getPlayer().getSkillPoints(), left + SLOT_STEP * 5, top - Fonts.lineHeight - 6, 24);
        for (int i = 0; i < this.icons.length; i++) {
            int x = left + i % 5 * SLOT_STEP;
            int y = top + i / 5 * SLOT_STEP;
            GameUtil.setClipScreen(g);
            g.setColor(8811912);
            g.drawRect(x, y, SLOT_SIZE, SLOT_SIZE);
            if (this.icons[i] != null) {
                g.setClip(x + 1, y + 1, SLOT_SIZE - 2, SLOT_SIZE - 2);
                g.drawImage(this.icons[i], x + 1, y + 1, 20);
            }
        }
        GameUtil.setClipScreen(g);
        if (this.state != 102) {
            GraphicsUtil.drawItemsBox(g, left + this.cursor % 5 * SLOT_STEP, top + this.cursor / 5 * SLOT_STEP, SLOT_SIZE, SLOT_SIZE);
            ItemInfo info = this.getSelected();
            if (info != null) {
                GameUtil.setClipScreen(g);
                g.setColor(16777215);
                g.drawString(info.name + " (" + info.level + ")", GameConfig.halfWidth, top + SLOT_STEP * 2 + 4, 17);
            }
        }
        if (this.optionsVisible) {
            MessageBox.getInstance().paint(g);
            OptionMenu.getInstance().paint(g);
        } else if (this.state == 103) {
            this.messageBox.paint(g);
        } else if (this.state == 106) {
            UiRenderer.drawLoading(g);
        }
    }
}
