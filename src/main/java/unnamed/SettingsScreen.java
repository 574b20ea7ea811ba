/*
 * Keeps the player's options in static bytes and edits them through a two-page menu. loadSettings
 * reads every static in a fixed order from a ReaderState, and saveSettings writes one page's bytes
 * in the same order. buildMenu copies one page's statics into optionIndexes; paintRow draws each
 * row from optionNames, optionValues and optionIndexes, and left or right keys cycle a row's
 * value. applySettings copies the page back into the statics, sends its block number through the
 * role handler and clears chat tabs for channels set away from index 0. State 102 focuses the page
 * tabs and state 101 the option list.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SettingsScreen extends Scene implements RowPainter {

    /**
     * Passed to UiRenderer.setData in init along with the hint text.
     */
    protected static final byte[] hintKeys;
    private SelectableListView menuList;
    private String[] optionNames;
    private String[][] optionValues;
    /**
     * Working copy of the current page; each entry indexes the matching optionValues row, and the
     * statics change only when applySettings runs.
     */
    private byte[] optionIndexes;
    private static byte playerCountSetting;
    public static byte playerNameSetting;
    public static byte mercenaryNameSetting;
    private static byte worldChannelSetting;
    private static byte rumorSetting;
    private static byte guildChannelSetting;
    private static byte campChannelSetting;
    private static byte groupChannelSetting;
    private static byte personalChannelSetting;
    private static byte discountNoticeSetting;
    private static byte teamInviteSetting;
    private static byte tradeInviteSetting;
    private static byte discussionInviteSetting;
    private static byte teamPkSetting;
    public static byte miniMapSetting;
    public static byte shadowSetting;
    public static byte timeSwitchSetting;
    public static byte tipsSetting;
    /**
     * Six shortcut slots looked up by settingForKey and slotOfKey; slotOfKey numbers them 0 to 5
     * in the order declared here.
     */
    private static byte shortcutKey55;
    private static byte shortcutKey56;
    private static byte shortcutKey57;
    private static byte shortcutKey42;
    private static byte shortcutKey48;
    private static byte shortcutKey35;
    private static byte settingCount;
    /**
     * Sized by a count byte read from the stream in loadSettings; a count of 0 gives an empty
     * array.
     */
    public static int[] settingValues;
    /**
     * When it is 100, init opens page 1 and resets it to 0, so the jump to page 1 happens once.
     */
    protected static byte returnState;

    /**
     * The read order is fixed: ten page-0 bytes, eight page-1 bytes, six shortcut bytes, a count
     * byte, that many ints, then a chat flag byte. Reordering any line shifts every value after
     * it.
     */
    public static void loadSettings(final ReaderState session) {
        SettingsScreen.playerCountSetting = session.readByte();
        SettingsScreen.playerNameSetting = session.readByte();
        SettingsScreen.mercenaryNameSetting = session.readByte();
        SettingsScreen.worldChannelSetting = session.readByte();
        SettingsScreen.rumorSetting = session.readByte();
        SettingsScreen.guildChannelSetting = session.readByte();
        SettingsScreen.campChannelSetting = session.readByte();
        SettingsScreen.groupChannelSetting = session.readByte();
        SettingsScreen.personalChannelSetting = session.readByte();
        SettingsScreen.discountNoticeSetting = session.readByte();
        SettingsScreen.teamInviteSetting = session.readByte();
        SettingsScreen.tradeInviteSetting = session.readByte();
        SettingsScreen.discussionInviteSetting = session.readByte();
        SettingsScreen.teamPkSetting = session.readByte();
        SettingsScreen.miniMapSetting = session.readByte();
        SettingsScreen.shadowSetting = session.readByte();
        SettingsScreen.timeSwitchSetting = session.readByte();
        SettingsScreen.tipsSetting = session.readByte();
        SettingsScreen.shortcutKey55 = session.readByte();
        SettingsScreen.shortcutKey56 = session.readByte();
        SettingsScreen.shortcutKey57 = session.readByte();
        SettingsScreen.shortcutKey42 = session.readByte();
        SettingsScreen.shortcutKey48 = session.readByte();
        SettingsScreen.shortcutKey35 = session.readByte();
        SettingsScreen.settingValues = new int[SettingsScreen.settingCount = session.readByte()];
        for (byte b = 0; b < SettingsScreen.settingCount; ++b) {
            SettingsScreen.settingValues[b] = session.readInt();
        }
        final byte chatFlag = session.readByte();
        // The chat flag goes onto the current player's data, so a player must exist in GameContext
        // when this is called.
        GameContext.getInstance().getPlayer().getData().chatFlag = chatFlag;
    }

    /**
     * n picks the block: 0 writes the ten page-0 bytes and 2 writes the eight page-1 bytes, in
     * loadSettings order; any other n writes nothing. These match the block numbers that
     * applySettings sends.
     */
    public static void saveSettings(final ReaderState out, final int n) {
        if (n == 0) {
            out.writeByte(SettingsScreen.playerCountSetting);
            out.writeByte(SettingsScreen.playerNameSetting);
            out.writeByte(SettingsScreen.mercenaryNameSetting);
            out.writeByte(SettingsScreen.worldChannelSetting);
            out.writeByte(SettingsScreen.rumorSetting);
            out.writeByte(SettingsScreen.guildChannelSetting);
            out.writeByte(SettingsScreen.campChannelSetting);
            out.writeByte(SettingsScreen.groupChannelSetting);
            out.writeByte(SettingsScreen.personalChannelSetting);
            out.writeByte(SettingsScreen.discountNoticeSetting);
        } else if (n == 2) {
            out.writeByte(SettingsScreen.teamInviteSetting);
            out.writeByte(SettingsScreen.tradeInviteSetting);
            out.writeByte(SettingsScreen.discussionInviteSetting);
            out.writeByte(SettingsScreen.teamPkSetting);
            out.writeByte(SettingsScreen.miniMapSetting);
            out.writeByte(SettingsScreen.shadowSetting);
            out.writeByte(SettingsScreen.timeSwitchSetting);
            out.writeByte(SettingsScreen.tipsSetting);
        }
    }

    public final void update() {
    }

    public final void init() {
        GameController.getInstance().setTransitioning(true);
        final StringBuffer sb;
        (sb = new StringBuffer()).append(GameConfig.upDownKeyLabel).append("di chuy\u1ec3n con tr\u1ecf;");
        sb.append(GameConfig.leftRightKeyLabel).append("S\u1eeda \u0111\u1ed5i c\u00e0i \u0111\u1eb7t;");
        sb.append(GameConfig.leftSoftKeyLabel).append("x\u00e1c nh\u1eadn");
        sb.append(GameConfig.rightSoftKeyLabel).append("tr\u1edf l\u1ea1i");
        UiRenderer.showMessage(sb.toString());
        UiRenderer.setData(SettingsScreen.hintKeys);
        // Otherwise the menu reopens on whatever page UiRenderer last showed.
        if (SettingsScreen.returnState == 100) {
            UiRenderer.setPageIndex(1);
            this.buildMenu(UiRenderer.getPageIndex());
            SettingsScreen.returnState = 0;
        } else {
            this.buildMenu(UiRenderer.getPageIndex());
        }
        // Starts with the tabs focused and, through buildMenu, no row highlighted.
        this.state = 102;
    }

    private void buildMenu(final int n) {
        this.menuList = new SelectableListView();
        // Row height for the list, eight pixels more than a text line.
        final int n2 = Fonts.lineHeight + 8;
        if (n == 0) {
            this.optionNames = new String[]{"S\u1ed1 l\u01b0\u1ee3ng ng\u01b0\u1eddi ch\u01a1i", "t\u00ean ng\u01b0\u1eddi ch\u01a1i", "T\u00ean l\u00ednh \u0111\u00e1nh thu\u00ea", "k\u00eanh th\u1ebf gi\u1edbi", "Th\u00f4ng tin tin \u0111\u1ed3n", "K\u00eanh bang h\u1ed9i", "K\u00eanh c\u1eafm tr\u1ea1i", "K\u00eanh nh\u00f3m", "K\u00eanh c\u00e1 nh\u00e2n", "Th\u00f4ng b\u00e1o gi\u1ea3m gi\u00e1"};
            // optionNames, optionValues and optionIndexes line up by position; each optionValues
            // row's length is the range its index cycles through.
            this.optionValues = new String[][]{{"0", "5", "10"}, {"\u1ea9n", "hi\u1ec3n th\u1ecb"}, {"\u1ea9n", "hi\u1ec3n th\u1ecb"}, {"hi\u1ec3n th\u1ecb", "c\u00e1i khi\u00ean", "\u1ea9n"}, {"hi\u1ec3n th\u1ecb", "c\u00e1i khi\u00ean"}, {"hi\u1ec3n th\u1ecb", "c\u00e1i khi\u00ean", "\u1ea9n"}, {"hi\u1ec3n th\u1ecb", "c\u00e1i khi\u00ean", "\u1ea9n"}, {"hi\u1ec3n th\u1ecb", "c\u00e1i khi\u00ean", "\u1ea9n"}, {"hi\u1ec3n th\u1ecb", "c\u00e1i khi\u00ean", "\u1ea9n"}, {"hi\u1ec3n th\u1ecb", "c\u00e1i khi\u00ean", "\u1ea9n"}};
            this.optionIndexes = new byte[]{SettingsScreen.playerCountSetting, SettingsScreen.playerNameSetting, SettingsScreen.mercenaryNameSetting, SettingsScreen.worldChannelSetting, SettingsScreen.rumorSetting, SettingsScreen.guildChannelSetting, SettingsScreen.campChannelSetting, SettingsScreen.groupChannelSetting, SettingsScreen.personalChannelSetting, SettingsScreen.discountNoticeSetting};
        } else if (n == 1) {
            this.optionNames = new String[]{"L\u1eddi m\u1eddi c\u1ee7a \u0111\u1ed9i", "L\u1eddi m\u1eddi giao d\u1ecbch", "M\u1eddi th\u1ea3o lu\u1eadn", "PK \u0111\u1ed3ng \u0111\u1ed9i", "b\u1ea3n \u0111\u1ed3 nh\u1ecf", "hi\u1ec3n th\u1ecb b\u00f3ng", "c\u00f4ng t\u1eafc th\u1eddi gian", "M\u1eb9o v\u1eadn h\u00e0nh"};
            this.optionValues = new String[][]{{"X\u1eed l\u00fd th\u1ee7 c\u00f4ng", "T\u1ef1 \u0111\u1ed9ng ch\u1ea5p nh\u1eadn", "T\u1ef1 \u0111\u1ed9ng t\u1eeb ch\u1ed1i"}, {"X\u1eed l\u00fd th\u1ee7 c\u00f4ng", "T\u1ef1 \u0111\u1ed9ng t\u1eeb ch\u1ed1i"}, {"X\u1eed l\u00fd th\u1ee7 c\u00f4ng", "T\u1ef1 \u0111\u1ed9ng t\u1eeb ch\u1ed1i"}, {"KH\u00d4NG", "\u0110\u00fang"}, {"KH\u00d4NG", "\u0110\u00fang"}, {"KH\u00d4NG", "\u0110\u00fang"}, {"KH\u00d4NG", "\u0110\u00fang"}, {"KH\u00d4NG", "\u0110\u00fang"}};
            this.optionIndexes = new byte[]{SettingsScreen.teamInviteSetting, SettingsScreen.tradeInviteSetting, SettingsScreen.discussionInviteSetting, SettingsScreen.teamPkSetting, SettingsScreen.miniMapSetting, SettingsScreen.shadowSetting, SettingsScreen.timeSwitchSetting, SettingsScreen.tipsSetting};
        }
        final short n3;
        // Only pages 0 and 1 build arrays; the list length follows the page's name count, 10 or 8.
        this.menuList.setup(n3 = (short) this.optionNames.length, n2, true, true, true);
        this.menuList.setItemPainter(this);
        // -1 leaves no row highlighted while the tabs have focus.
        this.menuList.setCursorIndex((short)(-1));
    }

    public final void onKey(final int key) {
        // With the tabs focused, keys 21, 5 and 1 enter the list at row 0, 22 closes the scene,
        // and 0 or 2 change page and rebuild the menu from the statics.
        if (this.state == 102) {
            if (key == 21 || key == 5) {
                this.menuList.setCursorIndex((short)0);
                this.state = 101;
            } else if (key == 22) {
                final SettingsScreen settingsScreen = this;
                settingsScreen.pop();
            } else if (key == 1) {
                this.menuList.setCursorIndex((short)0);
                this.state = 101;
            } else if (key == 0) {
                if ((byte)UiRenderer.getPageIndex() > 0) {
                    UiRenderer.keyAction(0);
                    this.buildMenu(UiRenderer.getPageIndex());
                }
            } else if (key == 2) {
                final byte b;
                // With two pages, key 2 on page 0 moves to page 1; on page 1 the page check fails
                // and the shortcut editor opens instead.
                if ((b = (byte)UiRenderer.getPageIndex()) + 1 < 2) {
                    UiRenderer.keyAction(2);
                    this.buildMenu(UiRenderer.getPageIndex());
                }
                // Moving right past the last page opens the shortcut editor
                if (b == 1) {
                    WidgetStack.getInstance().clear();
                    this.forward(new ShortcutEditScreen());
                }
            }
        } else if (this.state == 101) {
            // Key 3 on the top row returns focus to the tabs after applying the page; key 3 on any
            // other row falls through to menuList.handleKey.
            if (key == 3 & this.menuList.getCursorIndex() == 0) {
                this.menuList.setCursorIndex((short)(-1));
                this.applySettings();
                this.state = 102;
            } else if (key == 0) {
                final byte b2 = this.optionIndexes[this.menuList.getCursorIndex()];
                final int length = this.optionValues[this.menuList.getCursorIndex()].length;
                final int n;
                // Steps back with wrap-around: index 0 in a three-value row gives (0 + 3 - 1) % 3
                // = 2; adding length first keeps the left operand non-negative.
                this.optionIndexes[this.menuList.getCursorIndex()] = (byte)(n = (b2 + length - 1) % length);
            } else if (key == 2) {
                final int n2;
                // Steps forward with wrap-around: index 2 in a three-value row gives (2 + 1) % 3 =
                // 0.
                this.optionIndexes[this.menuList.getCursorIndex()] = (byte)(n2 = (this.optionIndexes[this.menuList.getCursorIndex()] + 1) % this.optionValues[this.menuList.getCursorIndex()].length);
            } else if (key == 11) {
                // Key 11 resets only the first six entries of page 1 to 0, 1, 0, 0, 0, 0 in the
                // working copy; they are stored when the page is next applied. On page 0 it does
                // nothing.
                if ((byte)UiRenderer.getPageIndex() == 1) {
                    this.optionIndexes[0] = 0;
                    this.optionIndexes[1] = 1;
                    this.optionIndexes[2] = 0;
                    this.optionIndexes[3] = 0;
                    this.optionIndexes[4] = 0;
                    this.optionIndexes[5] = 0;
                }
            } else if (key == 21) {
                // Key 21 saves the page, logs a notice, flushes touch input and closes the scene.
                this.applySettings();
                MessageLog.getInstance().append("C\u00e0i \u0111\u1eb7t \u0111\u00e3 \u0111\u01b0\u1ee3c s\u1eeda \u0111\u1ed5i");
                TouchInput.flush();
                final SettingsScreen settingsScreen2 = this;
                settingsScreen2.pop();
            } else if (key == 22) {
                this.menuList.setCursorIndex((short)(-1));
                this.applySettings();
                this.state = 102;
            } else {
                this.menuList.handleKey(key);
            }
        }
    }

    /**
     * The page is read from UiRenderer, so this must run before the page index changes or the
     * values land in the wrong statics.
     */
    private void applySettings() {
        final byte pageIndex;
        if ((pageIndex = (byte)UiRenderer.getPageIndex()) == 0) {
            SettingsScreen.playerCountSetting = this.optionIndexes[0];
            SettingsScreen.playerNameSetting = this.optionIndexes[1];
            SettingsScreen.mercenaryNameSetting = this.optionIndexes[2];
            SettingsScreen.worldChannelSetting = this.optionIndexes[3];
            SettingsScreen.rumorSetting = this.optionIndexes[4];
            SettingsScreen.guildChannelSetting = this.optionIndexes[5];
            SettingsScreen.campChannelSetting = this.optionIndexes[6];
            SettingsScreen.groupChannelSetting = this.optionIndexes[7];
            SettingsScreen.personalChannelSetting = this.optionIndexes[8];
            SettingsScreen.discountNoticeSetting = this.optionIndexes[9];
        } else if (pageIndex == 1) {
            SettingsScreen.teamInviteSetting = this.optionIndexes[0];
            SettingsScreen.tradeInviteSetting = this.optionIndexes[1];
            SettingsScreen.discussionInviteSetting = this.optionIndexes[2];
            SettingsScreen.teamPkSetting = this.optionIndexes[3];
            SettingsScreen.miniMapSetting = this.optionIndexes[4];
            SettingsScreen.shadowSetting = this.optionIndexes[5];
            SettingsScreen.timeSwitchSetting = this.optionIndexes[6];
            SettingsScreen.tipsSetting = this.optionIndexes[7];
        }
        // The second page is sent to the server as block 2
        final byte b;
        // Page 0 sends 0 and page 1 sends 2, the same numbers saveSettings uses.
        PacketDispatcher.getRoleHandler().sendAction(b = (byte)((pageIndex == 1) ? (pageIndex + 1) : pageIndex));
        final ChatScreen3 instance;
        final ChatScreen3 chatHistory = instance = ChatScreen3.getInstance();
        // Only page 0 holds channel settings; any channel whose index is not 0 has its chat tab
        // cleared.
        if (b == 0) {
            if (SettingsScreen.worldChannelSetting != 0) {
                instance.clearTab((byte)1);
            }
            if (SettingsScreen.rumorSetting != 0) {
                chatHistory.clearTab((byte)2);
            }
            if (SettingsScreen.guildChannelSetting != 0) {
                chatHistory.clearTab((byte)5);
            }
            if (SettingsScreen.campChannelSetting != 0) {
                chatHistory.clearTab((byte)2);
            }
            if (SettingsScreen.groupChannelSetting != 0) {
                chatHistory.clearTab((byte)4);
            }
            if (SettingsScreen.personalChannelSetting != 0) {
                chatHistory.clearTab((byte)3);
            }
        }
    }

    public final void paint(final Graphics graphics) {
        // The tabs are drawn focused while state is 102.
        UiRenderer.drawTabs(graphics, this.state == 102);
        this.menuList.paint(graphics);
        UiRenderer.drawMessage(graphics);
    }

    /**
     * n is the row index and n3 its y. The name is drawn with anchor 24 (RIGHT | TOP), ending 30
     * px left of centre; the value is centred at width/2 - 10 + width/4, so on a 240 px screen
     * names end at 90 and values centre at 170.
     */
    public final void paintRow(final Graphics graphics, final int n, final int n2, final int n3) {
        final int n4;
        graphics.drawString(this.optionNames[n], (n4 = GameConfig.screenWidth >> 1) - 30, n3, 24);
        final String s;
        final int stringWidth = Fonts.stringWidth(s = this.optionValues[n][this.optionIndexes[n]], Fonts.font);
        final int n5 = n4 - 10 + GameConfig.screenWidth / 2 / 2;
        graphics.drawString(s, n5, n3, 17);
        if (n == this.menuList.getCursorIndex()) {
            // On the highlighted row, arrows frame the value 3 px beyond each side of its text.
            ScrollArrows.getInstance().drawSides(graphics, n5 - stringWidth / 2 - 3, n3 + 8, n5 + stringWidth / 2 + 3);
        }
    }

    /**
     * n equal to -1 returns -1 without reading input; otherwise the code from
     * TouchInput.getHeadY() picks one of the six shortcut slots, and any other code returns -1.
     */
    public static byte settingForKey(final int n) {
        if (n != -1) {
            switch (TouchInput.getHeadY()) {
                case 55: {
                    return SettingsScreen.shortcutKey55;
                }
                case 56: {
                    return SettingsScreen.shortcutKey56;
                }
                case 57: {
                    return SettingsScreen.shortcutKey57;
                }
                case 42: {
                    return SettingsScreen.shortcutKey42;
                }
                case 48: {
                    return SettingsScreen.shortcutKey48;
                }
                case 35: {
                    return SettingsScreen.shortcutKey35;
                }
            }
        }
        return -1;
    }

    /**
     * Reverse lookup that checks slots in order 0 to 5, so when two slots hold the same value the
     * lower slot wins; -1 means no slot matches.
     */
    public static int slotOfKey(final int n) {
        if (SettingsScreen.shortcutKey55 == n) {
            return 0;
        }
        if (SettingsScreen.shortcutKey56 == n) {
            return 1;
        }
        if (SettingsScreen.shortcutKey57 == n) {
            return 2;
        }
        if (SettingsScreen.shortcutKey42 == n) {
            return 3;
        }
        if (SettingsScreen.shortcutKey48 == n) {
            return 4;
        }
        if (SettingsScreen.shortcutKey35 == n) {
            return 5;
        }
        return -1;
    }

    /**
     * Maps a channel type to its setting: 1 world, 2 camp, 3 personal, 4 group, 5 guild; any other
     * type returns -1.
     */
    public static byte settingByType(final byte b) {
        switch (b) {
            case 1: {
                return SettingsScreen.worldChannelSetting;
            }
            case 2: {
                return SettingsScreen.campChannelSetting;
            }
            case 3: {
                return SettingsScreen.personalChannelSetting;
            }
            case 4: {
                return SettingsScreen.groupChannelSetting;
            }
            case 5: {
                return SettingsScreen.guildChannelSetting;
            }
            default: {
                return -1;
            }
        }
    }

    public static byte getDiscountNoticeSetting() {
        return SettingsScreen.discountNoticeSetting;
    }

    static {
        hintKeys = new byte[] { 66, 68, 121 };
    }
}
