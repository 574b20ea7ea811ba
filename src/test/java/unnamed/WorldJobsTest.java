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
    public void job08ExitsTreasureHerbsAndQuestTravel() throws Exception {
        // walking onto the exit east of the spawn point offers the way to the fields: taken, map 2
        Client.throughExit(2);
        // in their north-west corner the treasure marker: beside it the left soft key lists its
        // two items, the centre key takes them all and the emptied marker is gone
        final ItemBag fields = Session.getInstance().getMapData();
        assertEquals(1, fields.getEntryCount());
        Client.tapTo(Client.up(), 10, 1);
        Client.tapTo(Client.left(), 1, 1);
        Client.press(Client.LEFT_SOFT);
        Client.waitFor("the marker's items", new Client.Condition() {
            public boolean holds() {
                return GameController.getInstance().getSubState() == GameController.SUB_ACTION_MENU && ItemPopup.getInstance().getItemCount() == 2;
            }
        });
        pressUntil(Client.FIRE, new Client.Condition() {
            public boolean holds() {
                return fields.getEntryCount() == 0 && BagScreen.getInstance().findByName("Old Coin") != null;
            }
        });
        // in the south-east corner the herb patch, gathered once
        Client.tapTo(Client.right(), 38, 1);
        Client.tapTo(Client.down(), 38, 28);
        Client.press(Client.LEFT_SOFT);
        Client.waitFor("the herb gathered", new Client.Condition() {
            public boolean holds() {
                return BagScreen.getInstance().findByName("Wild Mint") != null && !fields.getSlot(0).isVisible();
            }
        });
        pressUntil(Client.FIRE, new Client.Condition() {
            public boolean holds() {
                return GameController.getInstance().getSubState() != GameController.SUB_ACTION_MENU;
            }
        });
        // the fields' exit leads back to the spawn point of the village
        Client.throughExit(1);
        // the Steward's Elite Hunt, taken at level 10, offers the way to the fields (7/9 flag 1)
        Client.server.advance("Walker", 10, 0);
        Client.talkTo(0x40);
        Client.press('1');
        Client.waitFor("the Steward's quests", Client.topIs(QuestScreen.class, 101));
        Client.press(centre());
        Client.waitFor("the offer's text", Client.topIs(QuestScreen.class, 110));
        Client.press(centre(), 3);
        Client.waitFor("the travel offer", new Client.Condition() {
            public boolean holds() {
                return PacketDispatcher.getQuestHandler().banner.flag == 1 && DialogManager.getInstance().find((byte) 1, (byte) 0) != null;
            }
        });
        Client.press(Client.LEFT_SOFT);
        Client.onMap(2);
        Client.throughExit(1);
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
        // with no NPC beside it at the east edge the hero swings: the swing's sprite (asset 51) loads
        Client.press(Client.right());
        Client.waitFor("the hero at the east edge", new Client.Condition() {
            public boolean holds() {
                return player.getTileX() == 38;
            }
        });
        Client.press(centre());
        Client.waitFor("the swing's sprite", new Client.Condition() {
            public boolean holds() {
                return SkillBar.getPrimaryTemplate().isReady() && SkillBar.getPrimaryTemplate().nameCode.getImage() != null;
            }
        });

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

        // the Steward's ninth option, the daily allowance: paid once, then refused with the
        // reason; the seventh, the account of the hero's wealth; each shown, then his menu again
        Client.walkUntil(Client.left(), new Client.Condition() {
            public boolean holds() {
                return player.getTileX() <= 10;
            }
        });
        Client.talkTo(0x200);
        final UnitCommandMessage steward = PacketDispatcher.getNpcServiceHandler();
        char[] options = {'9', '9', '7'};
        for (int i = 0; i < options.length; i++) {
            Client.pressUntil(options[i], Client.topIs(Message.class, -1));
            Client.pressUntil(centre(), Client.topIs(CommandMenu.class, 101));
        }
        assertEquals(3, steward.inviteStatus);
        assertEquals("You have had today's allowance. Come back tomorrow.", steward.inviteText);
        assertTrue(steward.messageText.startsWith("You carry " + GameContext.getInstance().getPlayer().getMoney() + " copper"));
        Client.backToWorld();
    }

    /**
     * Back from the start screens (after a disconnect) into the world with a new account: the
     * welcome screen's left soft key connects again, then the title menu's register path.
     */
    static void reenter(String account, String hero) throws Exception {
        Client.enterWorld(Client.toTitleMenu(), account, hero);
    }

    /** The selected place on the world map's page now shown. */
    static MapCell selectedPlace(MapScene map) throws Exception {
        java.lang.reflect.Field field = MapScene.class.getDeclaredField("region");
        field.setAccessible(true);
        MapRegion page = (MapRegion) field.get(map);
        return page.cells[page.selected];
    }

    static boolean flag(Object screen, String name) {
        try {
            java.lang.reflect.Field field = screen.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.getBoolean(screen);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void job38WorldMapAndDungeonSettings() throws Exception {
        final PlayerStateMessage places = PacketDispatcher.getNotifyHandler();
        assertEquals(1, places.serial);
        // the main menu's '5' opens the world map on the page of the hero's place
        Client.pressUntil(Client.LEFT_SOFT, new Client.Condition() {
            public boolean holds() {
                return Client.top() instanceof MercenaryMenuScreen;
            }
        });
        Client.pressUntil('5', new Client.Condition() {
            public boolean holds() {
                return Client.top() instanceof MapScene;
            }
        });
        final MapScene map = (MapScene) Client.top();
        waitState(map, 101);
        assertEquals("Map 1", selectedPlace(map).name);
        // down: the Eastern Lands, a page of places not open yet, which the map refuses to open
        Client.press(Client.down());
        assertEquals("Eastern Lands", selectedPlace(map).name);
        Client.press(centre());
        waitState(map, 103);
        Client.press(Client.LEFT_SOFT);
        waitState(map, 101);
        // up and right: Map 2, its details (the second option)
        Client.press(Client.up());
        Client.press(Client.right());
        assertEquals("Map 2", selectedPlace(map).name);
        Client.press(centre());
        waitState(map, 105);
        Client.press('2');
        waitState(map, 103);
        assertEquals("Map 2: Fields east of the village. Level 1.", places.titleText);
        Client.press(Client.LEFT_SOFT);
        waitState(map, 101);
        // going there (the first option): the way there is confirmed and the hero moves to map 2
        Client.press(centre());
        waitState(map, 105);
        Client.press('1');
        waitState(map, 104);
        assertEquals("Map 2", places.effectData.name);
        Client.press(Client.LEFT_SOFT);
        Client.waitFor("the hero on map 2", new Client.Condition() {
            public boolean holds() {
                return GameController.getInstance().getState() == GameController.STATE_IN_GAME
                    && Session.getInstance().getMapData().getMapId() == 2
                    && Session.getInstance().getMapData().getNpcCount() == 7;
            }
        });
        assertEquals(2, places.serial);
        Thread.sleep(1000);

        // main menu '2', its sixth entry the dungeon settings: reset all, then hero and back to
        // normal mode, then the day's two other resets, each confirmed and answered by the
        // stand-in; one more is refused, none being left
        Client.pressUntil(Client.LEFT_SOFT, new Client.Condition() {
            public boolean holds() {
                return Client.top() instanceof MercenaryMenuScreen;
            }
        });
        final MercenaryMenuScreen menu = (MercenaryMenuScreen) Client.top();
        Client.pressUntil('2', new Client.Condition() {
            public boolean holds() {
                return menu.state == 3;
            }
        });
        Client.press('6');
        waitState(menu, 5);
        final CharacterData hero = GameContext.getInstance().getPlayer().getConfig();
        int[] modes = {1, 0};
        char[] keys = {'1', '2', '2', '1', '1', '1'};
        for (int step = 0; step < keys.length; step++) {
            Client.pressUntil(keys[step], new Client.Condition() {
                public boolean holds() {
                    return flag(menu, "confirmPending");
                }
            });
            Client.pressUntil(Client.LEFT_SOFT, new Client.Condition() {
                public boolean holds() {
                    return !flag(menu, "confirmPending") && !flag(menu, "awaitingReply");
                }
            });
            if (step == 5) {
                assertEquals(4, places.resetStatus);
                Client.pressUntil(Client.LEFT_SOFT, new Client.Condition() {
                    public boolean holds() {
                        return !flag(menu, "errorShown");
                    }
                });
            } else if (keys[step] == '1') {
                assertTrue(!flag(menu, "errorShown"));
                assertEquals(0, places.resetStatus);
            } else {
                assertEquals(0, places.copyModeStatus);
                assertEquals(modes[step - 1], hero.copyMode);
            }
        }
        // the third entry, the dungeons: the fortress, the hero's level against the level it
        // needs, and none of the day's three resets left
        Client.pressUntil('3', Client.topIs(FriendBlockScreen.class, 101));
        assertEquals(1, places.linkCount);
        assertEquals("Map 3", places.linkNames[0]);
        assertEquals(20, places.linkLimits[0]);
        assertEquals(0, places.linkFlags[0]);
        Client.pressUntil(Client.RIGHT_SOFT, Client.topIs(MercenaryMenuScreen.class, -1));
        Client.press(Client.RIGHT_SOFT, 3);
        waitWorld();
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

    @Test
    public void job45QuitToCharacterList() throws Exception {
        final NetworkSetupScreen start = NetworkSetupScreen.getInstance();
        reenter("world4", "Seeker");
        Thread.sleep(1000);
        // system menu, quit, the second option: back to the character list on the same connection
        Client.pressUntil(Client.RIGHT_SOFT, new Client.Condition() {
            public boolean holds() {
                return Client.top() instanceof MercenaryMenuScreen;
            }
        });
        Client.pressUntil('6', new Client.Condition() {
            public boolean holds() {
                return Client.top() instanceof MenuScreen;
            }
        });
        final Scene system = Client.top();
        Client.pressUntil('6', new Client.Condition() {
            public boolean holds() {
                return system.state == 107;
            }
        });
        Client.press(Client.down());
        Client.press(centre());
        Client.waitFor("the character list", new Client.Condition() {
            public boolean holds() {
                return start.state == 7 && start.getTutorialPanel().state == 7;
            }
        });
        assertEquals(0, GameController.getInstance().disconnectReason);
        assertEquals("Seeker", PacketDispatcher.getLoginHandler().infoA.labels[0]);
        // and into the world again with the same character
        Client.press(Client.FIRE);
        Client.waitFor("the loading of the map", new Client.Condition() {
            public boolean holds() {
                return GameController.getInstance().getState() == GameController.STATE_LOADING;
            }
        });
        Client.waitFor("the world again", new Client.Condition() {
            public boolean holds() {
                return GameController.getInstance().getState() == GameController.STATE_IN_GAME
                    && Session.getInstance().getMapData().getNpcCount() == 7;
            }
        });
        assertEquals("Seeker", GameContext.getInstance().getPlayer().getConfig().name);
    }
}
