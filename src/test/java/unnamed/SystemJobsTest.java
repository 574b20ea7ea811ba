package unnamed;

import static unnamed.Client.*;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evrabex.MainCanvas;
import javax.microedition.lcdui.Canvas;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The system jobs, reached from the world through the menus: settings (43), help (42), the bank
 * (48), the item mall (47) and recharge (46), against the stand-in server.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SystemJobsTest {
    @BeforeClass
    public static void enter() throws Exception {
        Client.enterWorld("sysacct", "Sage");
    }

    static void waitForTop(final Class type, final int state) throws Exception {
        try {
            Client.waitFor(type.getName() + " in state " + state, new Client.Condition() {
                public boolean holds() {
                    Scene s = top();
                    return type.isInstance(s) && (state < 0 || s.state == state);
                }
            });
        } catch (AssertionError e) {
            Scene s = top();
            throw new AssertionError(e.getMessage() + "; on top: " + s + (s == null ? "" : " in state " + s.state)
                + ", game state " + GameController.getInstance().getState());
        }
    }

    /** From the world: the right soft key's menu page, entry 6 "system". */
    static void openSystemMenu() throws Exception {
        Client.waitFor("the world", new Client.Condition() {
            public boolean holds() {
                return GameController.getInstance().getState() == GameController.STATE_IN_GAME;
            }
        });
        // a key pressed in the first frames of the world can be missed: press again then
        for (int i = 0; i < 3 && !(top() instanceof MercenaryMenuScreen); i++) {
            Client.press(Client.RIGHT_SOFT);
            Thread.sleep(1500);
        }
        waitForTop(MercenaryMenuScreen.class, -1);
        Client.press('6');
        waitForTop(MenuScreen.class, 101);
    }

    /** Back from the system menu to the world. */
    static void leaveMenus() throws Exception {
        for (int i = 0; i < 5 && GameController.getInstance().getState() != GameController.STATE_IN_GAME; i++) {
            Client.press(Client.RIGHT_SOFT);
        }
    }

    /** The bank screens keep their state in a private field. */
    static void waitForBank(final String field, final int state) throws Exception {
        Client.waitFor("the bank screen in state " + state, new Client.Condition() {
            public boolean holds() {
                try {
                    Scene s = top();
                    return (s instanceof LoanDepositScreen || s instanceof CouponExchangeScreen)
                        && (field.equals("state") ? s.state : ((Number) field(s, field)).intValue()) == state;
                } catch (Exception e) {
                    return false;
                }
            }
        });
    }

    /** Presses a direction and keeps watching, until the hero is where the test wants him. */
    /** Talks to the banker and picks a service by its number key (1 is his talk, 2-6 the bank). */
    static void bankService(char option) throws Exception {
        for (int i = 0; i < 4 && !(top() instanceof CommandMenu); i++) {
            // the centre of the navigation pad talks; the digit 5 does not
            Client.press(MainCanvas.getInstance().getKeyCode(Canvas.FIRE));
            Thread.sleep(500);
        }
        waitForTop(CommandMenu.class, 101);
        Client.press(option);
    }

    /** Back from a bank screen to the banker's services. */
    static void backToBanker() throws Exception {
        for (int i = 0; i < 3 && !(top() instanceof CommandMenu); i++) {
            Client.press(Client.RIGHT_SOFT);
        }
        waitForTop(CommandMenu.class, 101);
    }

    @Test
    public void job48Bank() throws Exception {
        final PlayerCharacter2 player = GameContext.getInstance().getPlayer();
        final ActionPacket bank = PacketDispatcher.getBankHandler();
        Client.server.giveCoupons("Sage", 7);
        // the banker stands at the west edge of the hero's row (tile 0,10), away from the
        // slime to the east: hold left until beside him, then talk (5)
        Thread.sleep(1000);
        Player2 banker = null;
        Player2[] npcs = (Player2[]) field(Session.getInstance().getMapData(), "npcs");
        for (int i = 0; i < npcs.length; i++) {
            if ("Banker".equals(npcs[i].getName())) {
                banker = npcs[i];
            }
        }
        final int bankerX = banker.getTileX();
        assertEquals(player.getTileY(), banker.getTileY());
        walkUntil(left(), new Client.Condition() {
            public boolean holds() {
                return player.getTileX() <= bankerX + 1;
            }
        });
        // gift cards to ingots: 6 of the 7 cards at 2 a piece
        bankService('6');
        waitForBank("state", 101);
        assertEquals(7, player.getCouponCount());
        Client.press('6');
        Client.press(Client.LEFT_SOFT);
        waitForBank("state", 104);
        Client.press(Client.FIRE);
        waitForBank("state", 103);
        assertEquals(3, player.getGold());
        assertEquals(1, player.getCouponCount());
        backToBanker();
        // a loan of 50 gold needs 10 ingots and is refused; 10 gold against 2 ingots is lent
        bankService('2');
        waitForBank("screenState", 101);
        Client.press(right());
        Client.press(Client.LEFT_SOFT);
        waitForBank("screenState", 103);
        assertTrue(bank.resourceName, bank.resourceName.indexOf("needs 10 ingots") >= 0);
        Client.press(Client.FIRE);
        Client.press(left());
        Client.press(Client.LEFT_SOFT);
        waitForBank("screenState", 103);
        assertTrue(bank.resourceName, bank.resourceName.startsWith("You borrowed 10 gold"));
        assertEquals(500 + 100000, player.getMoney());
        assertEquals(1, player.getGold());
        backToBanker();
        // repay: 11 gold is more than the hero holds, so the collateral pays the loan
        bankService('3');
        waitForBank("screenState", 101);
        Client.press(Client.FIRE);
        waitForBank("screenState", 103);
        Client.press(Client.FIRE);
        waitForBank("screenState", 101);
        Client.press(Client.FIRE);
        waitForBank("screenState", 104);
        Client.press(Client.FIRE);
        Client.waitFor("the repay answer", new Client.Condition() {
            public boolean holds() {
                return bank.colorName != null;
            }
        });
        waitForBank("screenState", 101);
        assertEquals(0, bank.colorKind);
        assertTrue(bank.colorName, bank.colorName.indexOf("collateral paid") >= 0);
        Client.press(Client.FIRE);
        waitForTop(CommandMenu.class, 101);
        // deposit: nothing entered is refused here, 5 gold for 7 days is taken
        bankService('4');
        waitForBank("screenState", 101);
        Client.press(Client.LEFT_SOFT);
        waitForBank("screenState", 103);
        Client.press(Client.FIRE);
        waitForBank("screenState", 101);
        Client.press('5');
        Client.press(Client.LEFT_SOFT);
        Client.waitFor("the deposit answer", new Client.Condition() {
            public boolean holds() {
                return bank.shapeName != null;
            }
        });
        assertTrue(bank.shapeName, bank.shapeName.startsWith("You deposited 5 gold"));
        assertEquals(500 + 100000 - 50000, player.getMoney());
        backToBanker();
        // option 5: the deposit, its detail, the early-withdrawal confirm; the gold comes back and
        // the screen closes on the last deposit
        bankService('5');
        waitForTop(DepositScreen.class, -1);
        final DepositScreen deposits = (DepositScreen) top();
        int[] steps = {101, 111, 104, 103};
        for (int i = 0; i < steps.length; i++) {
            final int step = steps[i];
            Client.waitFor("deposits in state " + step, new Client.Condition() {
                public boolean holds() {
                    try {
                        return ((Number) field(deposits, "screenState")).intValue() == step;
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
            });
            Thread.sleep(500);
            if (step != 103) {
                Client.press(Client.FIRE);
            }
        }
        assertEquals("You withdrew your deposit of 5 gold before its term, without interest.", bank.layoutName);
        assertEquals(500 + 100000, player.getMoney());
        Client.press(Client.FIRE);
        waitForTop(CommandMenu.class, 101);
        Client.press(Client.RIGHT_SOFT);
    }

    @Test
    public void job42Help() throws Exception {
        openSystemMenu();
        Client.press('3');
        waitForTop(HelpScreen.class, 101);
        final HelpScreen help = (HelpScreen) top();
        final GameStateMessage handler = PacketDispatcher.getRoleHandler();
        // chapter "Getting started" opens; its page "Moving" is read from the server
        Client.press(Client.FIRE);
        Client.press(Client.down());
        Client.press(Client.FIRE);
        waitForTop(HelpScreen.class, 103);
        assertEquals(0, handler.stringFlag);
        assertEquals("Moving", handler.label);
        Client.press(Client.RIGHT_SOFT);
        assertEquals(101, help.state);
        // chapter "Fighting": the page "Battle commands", then "Death", which has no text yet
        Client.press(Client.down(), 2);
        Client.press(Client.FIRE);
        Client.press(Client.down());
        Client.press(Client.FIRE);
        waitForTop(HelpScreen.class, 103);
        assertEquals("Battle commands", handler.label);
        Client.press(Client.RIGHT_SOFT);
        Client.press(Client.down());
        Client.press(Client.FIRE);
        waitForTop(HelpScreen.class, 103);
        assertEquals(1, handler.stringFlag);
        Client.press(Client.RIGHT_SOFT);
        Client.press(Client.RIGHT_SOFT);
        waitForTop(MenuScreen.class, 101);
        leaveMenus();
    }

    @Test
    public void job43Settings() throws Exception {
        openSystemMenu();
        pressUntil('4', topIs(SettingsScreen.class, 102));
        assertEquals(0, UiRenderer.getPageIndex());
        assertEquals(0, SettingsScreen.playerNameSetting);
        // page 0: edit the rows, row 1 "player name" to its second value, then confirm
        pressUntil(Client.FIRE, topIs(SettingsScreen.class, 101));
        Client.press(Client.down());
        Client.press(right());
        pressUntil(Client.LEFT_SOFT, topIs(MenuScreen.class, 101));
        assertEquals(1, SettingsScreen.playerNameSetting);
        // page 1: '*' resets the rows, row 4 "mini map" on, confirm
        pressUntil('4', topIs(SettingsScreen.class, 102));
        pressUntil(right(), new Client.Condition() {
            public boolean holds() {
                return UiRenderer.getPageIndex() == 1;
            }
        });
        pressUntil(Client.FIRE, topIs(SettingsScreen.class, 101));
        Client.press('*');
        Client.press(Client.down(), 4);
        Client.press(right());
        pressUntil(Client.LEFT_SOFT, topIs(MenuScreen.class, 101));
        assertEquals(1, SettingsScreen.miniMapSetting);
        // right past page 1: the shortcut text page; slot 2 gets a new text
        pressUntil('4', topIs(SettingsScreen.class, 102));
        pressUntil(right(), new Client.Condition() {
            public boolean holds() {
                return UiRenderer.getPageIndex() == 1;
            }
        });
        pressUntil(right(), topIs(ShortcutEditScreen.class, 102));
        final ShortcutEditScreen shortcuts = (ShortcutEditScreen) top();
        final AttrTable table = PacketDispatcher.getSystemHandler().headerInfo;
        assertEquals("Go", table.groupTitles[1]);
        pressUntil(Client.down(), topIs(ShortcutEditScreen.class, 80));
        Client.press(right());
        pressUntil(Client.FIRE, topIs(ShortcutEditScreen.class, 90));
        // an empty title is not sent
        Client.press(Client.FIRE);
        Client.submitForm(shortcuts, new String[] {""});
        Client.press(Client.LEFT_SOFT);
        assertEquals(90, shortcuts.state);
        Client.press(Client.FIRE);
        Client.submitForm(shortcuts, new String[] {"Run"});
        Client.press(Client.down());
        Client.press(Client.FIRE);
        Client.submitForm(shortcuts, new String[] {"Run away!"});
        Client.press(Client.LEFT_SOFT);
        Client.waitFor("the server's answer to the saved shortcut", new Client.Condition() {
            public boolean holds() {
                return shortcuts.state == 103;
            }
        });
        assertEquals(0, PacketDispatcher.getRoleHandler().chatType);
        assertEquals("Run", table.groupTitles[1]);
        assertEquals("Run away!", table.groupDescs[1]);
        // the settings come back from the server on the next start
        backToWorld();
        Client.logout();
        SettingsScreen.playerNameSetting = 0;
        SettingsScreen.miniMapSetting = 0;
        Client.quickLogin();
        assertEquals(1, SettingsScreen.playerNameSetting);
        assertEquals(1, SettingsScreen.miniMapSetting);
        assertEquals("the reset saved row 5 as one of its two values", 0, SettingsScreen.shadowSetting);
    }
}
