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
 * Jobs 10, 11 and 13: a turn-based battle that the stand-in starts when the hero walks into a
 * monster of the map, the loot it leaves, and auto-fight from the main menu.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BattleJobsTest {
    @BeforeClass
    public static void enter() throws Exception {
        Client.enterWorld("fighter1", "Brawler");
    }

    private static boolean inBattle() {
        return GameController.getInstance().getState() == GameController.STATE_BATTLE;
    }

    /** Sets the hero walking and waits for the position syncs until one of them starts a battle. */
    private static void walkIntoMonster(int direction) throws Exception {
        int key = MainCanvas.getInstance().getKeyCode(direction);
        for (int i = 0; i < 8 && !inBattle(); i++) {
            Client.press(key);
            long end = System.currentTimeMillis() + 3500;
            while (!inBattle() && System.currentTimeMillis() < end) {
                Thread.sleep(50);
            }
        }
        assertTrue("walking into the monster starts a battle", inBattle());
    }

    private static void waitForCommands() throws Exception {
        Client.waitFor("the command menu", new Client.Condition() {
            public boolean holds() {
                return BattleCommandMenu.getInstance().currentMode == 1 || PacketDispatcher.getTaskHandler().hasTrade;
            }
        });
    }

    private static BattleUnit foe() {
        return BattleScreen.getInstance().findUnit((byte) 50);
    }

    /** One command of the player's menu by its digit; a plain attack still needs its target confirmed. */
    private static void command(char digit) throws Exception {
        Client.press(digit);
        if (BattleCommandMenu.getInstance().currentMode == 4) {
            Client.press(Client.FIRE);
        }
    }

    private static void waitForRound(final int foeHp, final int heroHp) throws Exception {
        Client.waitFor("the round's outcome", new Client.Condition() {
            public boolean holds() {
                return foe().hp == foeHp && BattleScreen.getInstance().getSelectedUnit().hp == heroHp
                    && (BattleCommandMenu.getInstance().currentMode == 1 || PacketDispatcher.getTaskHandler().hasTrade);
            }
        });
    }

    private static void waitForWorld() throws Exception {
        Client.waitFor("the world again", new Client.Condition() {
            public boolean holds() {
                return GameController.getInstance().getState() == GameController.STATE_IN_GAME;
            }
        });
    }

    @Test
    public void job10TurnBasedBattle() throws Exception {
        walkIntoMonster(Canvas.RIGHT);
        waitForCommands();
        assertEquals(30, foe().hp);
        assertEquals(100, BattleScreen.getInstance().getSelectedUnit().hp);
        // attack, defend and escape are offered (no battle skills or items): '5' names no command
        Client.press(Client.FIRE);
        assertEquals(1, BattleCommandMenu.getInstance().currentMode);
        command('1');
        waitForRound(20, 94);
        command('2');
        waitForRound(20, 91);
        // run away: back on the map with no result, the monster still there
        command('3');
        waitForWorld();
        assertTrue("an escape gives no result", !PacketDispatcher.getTaskHandler().hasTrade);
        assertEquals(1, Session.getInstance().getMapData().getMonsterCount());
        // a new battle with it, fought to the end
        walkIntoMonster(Canvas.LEFT);
        waitForCommands();
        assertEquals(30, foe().hp);
        command('1');
        waitForRound(20, 94);
        command('1');
        waitForRound(10, 88);
        command('1');
        Client.waitFor("the result panel", new Client.Condition() {
            public boolean holds() {
                return PacketDispatcher.getTaskHandler().hasTrade && foe().hp <= 0;
            }
        });
        Thread.sleep(3500);
        Client.press(Client.RIGHT_SOFT);
        waitForWorld();
        assertEquals("the slain monster is gone from the map", 0, Session.getInstance().getMapData().getMonsterCount());
    }

    @Test
    public void job11LootPickup() throws Exception {
        Client.waitFor("the loot pile of the battle", new Client.Condition() {
            public boolean holds() {
                return Session.getInstance().getMapData().getNearbyGroup() != null;
            }
        });
        ItemGroup pile = Session.getInstance().getMapData().getNearbyGroup();
        assertEquals(2, pile.itemCount);
        int bagBefore = BagScreen.getInstance().getCount();
        Client.press(Client.LEFT_SOFT);
        Client.waitFor("the loot list", new Client.Condition() {
            public boolean holds() {
                return GameController.getInstance().getSubState() == GameController.SUB_ACTION_MENU && ItemPopup.getInstance().getItemCount() == 2;
            }
        });
        // the left soft key takes the item under the cursor
        Client.press(Client.LEFT_SOFT);
        Client.waitFor("the first item taken", new Client.Condition() {
            public boolean holds() {
                return PacketDispatcher.getCombatHandler().resultReceived && ItemPopup.getInstance().getItemCount() == 1;
            }
        });
        assertEquals(1, pile.itemCount);
        // the centre key takes all that is left, which empties and removes the pile
        Client.press(Client.FIRE);
        Client.waitFor("the pile emptied", new Client.Condition() {
            public boolean holds() {
                return Session.getInstance().getMapData().getGroupCount() == 0;
            }
        });
        assertEquals(bagBefore + 2, BagScreen.getInstance().getCount());
    }

    private static void openAutoFight() throws Exception {
        pressUntil(Client.LEFT_SOFT, new Client.Condition() {
            public boolean holds() {
                return top() instanceof MercenaryMenuScreen;
            }
        });
        pressUntil('6', new Client.Condition() {
            public boolean holds() {
                return top() instanceof AutoFightScreen && top().state == 101;
            }
        });
    }

    private static void topType(final int type) throws Exception {
        Client.waitFor("widget " + type, new Client.Condition() {
            public boolean holds() {
                return WidgetStack.getInstance().getTopType() == type;
            }
        });
    }

    private static void state(final Scene scene, final int state) throws Exception {
        Client.waitFor("state " + state, new Client.Condition() {
            public boolean holds() {
                return scene.state == state;
            }
        });
    }

    @Test
    public void job13AutoFight() throws Exception {
        final PlayerCharacter2 player = GameContext.getInstance().getPlayer();
        waitForWorld();
        openAutoFight();
        // no weapon in hand: switching it on is refused by the screen itself
        assertTrue(EquipSlots.getInstance().getState() != 1);
        Client.press(Client.LEFT_SOFT);
        Client.press(Client.FIRE);
        assertTrue(!player.isAutoPlay());
        // the sword from the bag: identified, then taken in hand
        Client.press(Client.RIGHT_SOFT);
        pressUntil('2', new Client.Condition() {
            public boolean holds() {
                return top() instanceof MercenaryMenuScreen && top().state == 3;
            }
        });
        pressUntil('2', new Client.Condition() {
            public boolean holds() {
                return top() instanceof ItemActionScreen && top().state == 102;
            }
        });
        final Scene bag = top();
        assertEquals("Rusty Sword", BagScreen.getInstance().get(0).item.getName());
        Client.press(Client.FIRE);
        state(bag, 101);
        Client.press(Client.FIRE);
        topType(1);
        Client.press(Client.FIRE);
        state(bag, 105);
        Client.press('1');
        Client.waitFor("the identified sword", new Client.Condition() {
            public boolean holds() {
                return BagScreen.getInstance().get(0).item.getEquipFlag() == 1 && WidgetStack.getInstance().getTopType() == 1;
            }
        });
        Client.press(Client.FIRE);
        state(bag, 105);
        Client.press('1');
        state(bag, 103);
        assertEquals(1, EquipSlots.getInstance().getState());
        Client.press(Client.FIRE);
        topType(-1);
        for (int i = 0; i < 6 && GameController.getInstance().getState() != GameController.STATE_IN_GAME; i++) {
            Client.press(Client.RIGHT_SOFT);
            Thread.sleep(300);
        }
        waitForWorld();
        // on, with the normal attack in every slot
        openAutoFight();
        Client.press(Client.LEFT_SOFT);
        Client.press(Client.LEFT_SOFT);
        Client.waitFor("auto-fight on", new Client.Condition() {
            public boolean holds() {
                return player.isAutoPlay();
            }
        });
        // and off again from the main menu
        for (int i = 0; i < 4 && GameController.getInstance().getState() != GameController.STATE_IN_GAME; i++) {
            Client.press(Client.RIGHT_SOFT);
            Thread.sleep(300);
        }
        waitForWorld();
        pressUntil(Client.LEFT_SOFT, new Client.Condition() {
            public boolean holds() {
                return top() instanceof MercenaryMenuScreen;
            }
        });
        pressUntil('6', new Client.Condition() {
            public boolean holds() {
                return !player.isAutoPlay();
            }
        });
        assertTrue(top() instanceof MercenaryMenuScreen);
    }
}
