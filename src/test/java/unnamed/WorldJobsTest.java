package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evrabex.MainCanvas;
import javax.microedition.lcdui.Canvas;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Jobs 9, 38, 44 and 45: the NPC service menu and the in-game main menu, the world map and the
 * dungeon settings, the offline auto-hang setup, logout and disconnect, against the stand-in.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WorldJobsTest {
    @BeforeClass
    public static void enter() throws Exception {
        Client.enterWorld("world1", "Walker");
        Client.waitFor("the map with its NPCs", new Client.Condition() {
            public boolean holds() {
                return GameController.getInstance().getState() == GameController.STATE_IN_GAME
                    && Session.getInstance().getMapData().getNpcCount() == 7;
            }
        });
        Thread.sleep(1000);
    }

    /** The centre key of the navigation pad (game action FIRE); the digit 5 does not talk. */
    static int centre() {
        return MainCanvas.getInstance().getKeyCode(Canvas.FIRE);
    }

    static void waitScreen(final Class type) throws Exception {
        Client.waitFor("the screen " + type.getName(), new Client.Condition() {
            public boolean holds() {
                return type.isInstance(EventBus2.getInstance().current());
            }
        });
        // the screen's panel slides in before it takes keys
        Thread.sleep(800);
    }

    static void waitWorld() throws Exception {
        Client.waitFor("the world", new Client.Condition() {
            public boolean holds() {
                return GameController.getInstance().getState() == GameController.STATE_IN_GAME;
            }
        });
    }

    /** The options of the NPC service menu now shown, read from its private count. */
    static int serviceCount() throws Exception {
        java.lang.reflect.Field count = CommandMenu.class.getDeclaredField("count");
        count.setAccessible(true);
        return ((Byte) count.get(EventBus2.getInstance().current())).intValue();
    }

    /** Talks to the NPC next to the hero and waits for its service menu. */
    static void talk(String npc) throws Exception {
        Client.press(centre());
        Client.waitFor("the NPC service menu", new Client.Condition() {
            public boolean holds() {
                return EventBus2.getInstance().current() instanceof CommandMenu
                    && ((CommandMenu) EventBus2.getInstance().current()).state == 101;
            }
        });
        assertEquals(npc, Scene.context.getName());
    }

    @Test
    public void job09NpcServiceMenuAndMainMenu() throws Exception {
        // the Merchant next to the spawn point: talk, buy, sell, special shop, repair, drill,
        // inject, depot
        talk("Merchant");
        assertEquals(8, serviceCount());
        Client.press(Client.RIGHT_SOFT);
        waitWorld();
        // one tap up walks the hero to the map's north edge, where the Guild Master stands:
        // talk, guild 3, guild create and gift code, events, two consignment shops
        final PlayerCharacter2 player = GameContext.getInstance().getPlayer();
        Client.press(Client.up());
        Client.waitFor("the hero at the north edge", new Client.Condition() {
            public boolean holds() {
                return player.getTileY() == 1;
            }
        });
        talk("Guild Master");
        assertEquals(9, serviceCount());
        Client.press(Client.RIGHT_SOFT);
        waitWorld();

        // the main menu on the left soft key: '1' quests, '4' mercenary (none follows: refused)
        Client.press(Client.LEFT_SOFT);
        waitScreen(MercenaryMenuScreen.class);
        Client.press('1');
        waitScreen(TaskTreeScreen.class);
        Client.press(Client.RIGHT_SOFT);
        waitScreen(MercenaryMenuScreen.class);
        Client.press('4');
        final MercenaryMenuScreen menu = MercenaryMenuScreen.getInstance();
        java.lang.reflect.Field error = MercenaryMenuScreen.class.getDeclaredField("errorShown");
        error.setAccessible(true);
        assertTrue(error.getBoolean(menu));
        Client.press(centre());
        Client.press(Client.RIGHT_SOFT);
        waitWorld();

        // its second page on the right soft key: '6' the system menu
        Client.press(Client.RIGHT_SOFT);
        waitScreen(MercenaryMenuScreen.class);
        Client.press('6');
        waitScreen(MenuScreen.class);
        Client.press(Client.RIGHT_SOFT);
        waitScreen(MercenaryMenuScreen.class);
        Client.press(Client.RIGHT_SOFT);
        waitWorld();
    }

    static void waitState(final Scene screen, final int state) throws Exception {
        Client.waitFor("state " + state + " of " + screen, new Client.Condition() {
            public boolean holds() {
                return screen.state == state;
            }
        });
    }

    /**
     * Back from the start screens (after a disconnect) into the world with a new account: the
     * welcome screen's left soft key connects again, then the title menu's register path.
     */
    static void reenter(String account, String hero) throws Exception {
        final NetworkSetupScreen screen = NetworkSetupScreen.getInstance();
        // the first key closes the message that tells why the game was left
        java.lang.reflect.Field message = NetworkSetupScreen.class.getDeclaredField("isVisible");
        message.setAccessible(true);
        if (message.getBoolean(screen)) {
            Client.press(Client.LEFT_SOFT);
        }
        Client.press(Client.LEFT_SOFT);
        Client.waitFor("the notices or the title menu", new Client.Condition() {
            public boolean holds() {
                return screen.state == 3 && PacketDispatcher.getMailHandler().nameCount > 0
                    && !PacketDispatcher.getMailHandler().hasNames
                    || screen.state == 2 && screen.getLoginPanel().state == 101;
            }
        });
        if (screen.state == 3) {
            Client.press(Client.RIGHT_SOFT);
            Client.waitFor("the title menu", new Client.Condition() {
                public boolean holds() {
                    return screen.state == 2 && screen.getLoginPanel().state == 101;
                }
            });
        }
        final LoginScreen login = screen.getLoginPanel();
        Client.press(Client.down());
        Client.press(Client.FIRE);
        Client.waitFor("the register form", new Client.Condition() {
            public boolean holds() {
                return javax.microedition.lcdui.Display.getDisplay(com.evrabex.MainMidlet.getInstance()).getCurrent() == ConfirmForm.getInstance();
            }
        });
        Client.submitForm(login, new String[] {account, "secret1", "secret1"});
        Client.waitFor("the server list", new Client.Condition() {
            public boolean holds() {
                return login.state == 10 || login.phase == 10;
            }
        });
        Client.press(Client.FIRE, 3);
        Client.waitFor("the character list", new Client.Condition() {
            public boolean holds() {
                return screen.state == 7 && screen.getTutorialPanel().state == 7;
            }
        });
        final CharacterCreateScreen list = screen.getTutorialPanel();
        Client.press(Client.FIRE);
        Client.press(Client.down(), 4);
        Client.press(Client.FIRE);
        Client.waitFor("the name form", new Client.Condition() {
            public boolean holds() {
                return javax.microedition.lcdui.Display.getDisplay(com.evrabex.MainMidlet.getInstance()).getCurrent() == ConfirmForm.getInstance();
            }
        });
        Client.submitForm(list, new String[] {hero});
        Client.press(Client.down());
        Client.press(Client.FIRE);
        Client.waitFor("the new character", new Client.Condition() {
            public boolean holds() {
                return list.state == 103 && PacketDispatcher.getLoginHandler().infoA.count == 1;
            }
        });
        Client.press(Client.FIRE);
        Client.waitFor("the list with the new character", new Client.Condition() {
            public boolean holds() {
                return list.state == 7;
            }
        });
        Client.press(Client.FIRE);
        Client.waitFor("the loading of the map", new Client.Condition() {
            public boolean holds() {
                return GameController.getInstance().getState() == GameController.STATE_LOADING;
            }
        });
        Client.waitFor("the world", new Client.Condition() {
            public boolean holds() {
                return GameController.getInstance().getState() == GameController.STATE_IN_GAME;
            }
        });
        Client.waitFor("the map", new Client.Condition() {
            public boolean holds() {
                return GameController.getInstance().getState() == GameController.STATE_IN_GAME
                    && Session.getInstance().getMapData().getNpcCount() == 7;
            }
        });
    }

    @Test
    public void job44OfflineHangNeedsGiftCards() throws Exception {
        final NoticeMessage offline = PacketDispatcher.getMapHandler();
        // the key 1 in the world opens the offline hang setup with the stand-in's options
        Client.press('1');
        waitScreen(OfflineSetupScreen.class);
        OfflineSetupScreen screen = (OfflineSetupScreen) EventBus2.getInstance().current();
        waitState(screen, 101);
        assertEquals(3, offline.rankingCount);
        assertEquals(0, offline.rankingVersion);
        // 2 hours need a gift card the hero does not have: refused, the screen stays
        Client.press(Client.LEFT_SOFT);
        waitState(screen, 104);
        Client.press(Client.LEFT_SOFT);
        waitState(screen, 103);
        assertEquals(1, offline.alertType);
        assertTrue(offline.alertText.startsWith("Not enough gift cards"));
        Client.press(Client.LEFT_SOFT);
        waitState(screen, 101);
        // the help button
        Client.press(Client.down());
        Client.press(Client.LEFT_SOFT);
        waitState(screen, 103);
        assertTrue(offline.messageText.startsWith("Offline hang"));
        Client.press(Client.LEFT_SOFT);
        waitState(screen, 101);
        Client.press(Client.RIGHT_SOFT);
        waitWorld();

        // with three gift cards earned, 4 hours (two cards) are taken and the hero leaves the
        // world for the start screens
        Client.server.giveCoupons("Walker", 3);
        Client.press('1');
        waitScreen(OfflineSetupScreen.class);
        screen = (OfflineSetupScreen) EventBus2.getInstance().current();
        waitState(screen, 101);
        assertEquals(3, offline.rankingVersion);
        Client.press(MainCanvas.getInstance().getKeyCode(Canvas.RIGHT));
        Client.press(Client.up());
        Client.press(Client.LEFT_SOFT);
        waitState(screen, 104);
        Client.press(Client.LEFT_SOFT);
        waitState(screen, 103);
        assertEquals(0, offline.alertType);
        assertEquals("Offline hang set for 4 hours.", offline.alertText);
        Client.press(Client.LEFT_SOFT);
        Client.waitFor("the welcome screen", new Client.Condition() {
            public boolean holds() {
                return NetworkSetupScreen.getInstance().state == 8;
            }
        });
        assertEquals(2, GameController.getInstance().disconnectReason);
    }

    @Test
    public void job45LogoutAndDisconnect() throws Exception {
        final NetworkSetupScreen start = NetworkSetupScreen.getInstance();
        reenter("world2", "Rover");
        Thread.sleep(1000);
        // system menu (second page of the main menu, '6'), quit ('6'), the third option: log
        // out to the start screens
        Client.press(Client.RIGHT_SOFT);
        waitScreen(MercenaryMenuScreen.class);
        Client.press('6');
        waitScreen(MenuScreen.class);
        MenuScreen system = (MenuScreen) EventBus2.getInstance().current();
        Client.press('6');
        waitState(system, 107);
        Client.press(Client.down(), 2);
        Client.press(centre());
        Client.waitFor("the welcome screen", new Client.Condition() {
            public boolean holds() {
                return start.state == 8;
            }
        });
        assertEquals(1, GameController.getInstance().disconnectReason);
        // back into the world, then the connection drops: the start screens again
        reenter("world3", "Strider");
        Thread.sleep(1000);
        Client.server.dropConnections();
        Client.waitFor("the welcome screen", new Client.Condition() {
            public boolean holds() {
                return start.state == 8;
            }
        });
        assertEquals(2, GameController.getInstance().disconnectReason);
    }
}
