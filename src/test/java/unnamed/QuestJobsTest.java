package unnamed;

import static unnamed.Client.*;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Jobs 34 to 36 in the world: the quest book (task tree), mercenaries, bounty tasks.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class QuestJobsTest {
    @BeforeClass
    public static void enter() throws Exception {
        Client.enterWorld("quester", "Questa");
    }

    @Test
    public void job34QuestTreeDetailAndAbandon() throws Exception {
        final InventoryMessage quests = PacketDispatcher.getSkillHandler();
        Thread.sleep(2000);
        Client.press(Client.LEFT_SOFT);
        Thread.sleep(1000);
        Client.press('1');
        Client.waitFor("the quest tree", new Client.Condition() {
            public boolean holds() {
                return top() instanceof TaskTreeScreen && top().state == 101;
            }
        });
        final TaskTreeScreen tree = (TaskTreeScreen) top();
        // the main quest: its details, then an abandon that the server refuses
        Client.press(Client.FIRE);
        Client.waitFor("the main quest's details", new Client.Condition() {
            public boolean holds() {
                return tree.state == 110;
            }
        });
        assertEquals(1, quests.team.kind);
        assertEquals("First Steps", quests.team.reward.title);
        Client.press(Client.LEFT_SOFT);
        assertEquals(104, tree.state);
        Client.press(Client.FIRE);
        Client.waitFor("the refusal to abandon a main quest", new Client.Condition() {
            public boolean holds() {
                return tree.state == 101;
            }
        });
        assertEquals(2, quests.rulesMode);
        assertEquals(1, SkillBook.getInstance().findGroup(0).count);
        Client.press(Client.FIRE);
        Client.waitFor("the message closed", new Client.Condition() {
            public boolean holds() {
                return top() == tree;
            }
        });
        // the side quest under the second row: progress in its details, then abandoned
        Client.press(Client.down(), 2);
        Thread.sleep(300);
        Client.press(Client.FIRE);
        Client.waitFor("the side quest's details", new Client.Condition() {
            public boolean holds() {
                return tree.state == 110;
            }
        });
        assertEquals(0, quests.team.kind);
        assertEquals(3, quests.team.progress.levels[0]);
        assertEquals(10, quests.team.progress.costs[0]);
        Client.press(Client.LEFT_SOFT);
        Client.press(Client.FIRE);
        Client.waitFor("the side quest abandoned", new Client.Condition() {
            public boolean holds() {
                return tree.state == 101;
            }
        });
        assertEquals(0, quests.rulesMode);
        assertEquals(1, SkillBook.getInstance().findGroup(1).count);
        assertNotNull(SkillBook.getInstance().getQuest((byte) 1, 3));
        Client.press(Client.FIRE);
        toWorld();
    }

    /** Backs out of the screens to the world. */
    private static void toWorld() throws Exception {
        for (int i = 0; i < 5 && GameController.getInstance().getState() != GameController.STATE_IN_GAME; i++) {
            Client.press(Client.RIGHT_SOFT);
            Thread.sleep(500);
        }
        Client.waitFor("the world", new Client.Condition() {
            public boolean holds() {
                return GameController.getInstance().getState() == GameController.STATE_IN_GAME;
            }
        });
    }

    private static void dpad(int action) throws Exception {
        Client.press(com.evrabex.MainCanvas.getInstance().getKeyCode(action));
    }

    /** Walks to the mercenary master (the NPC with service flag 0x40) and opens its services. */
    private static void talkToMercenaryMaster() throws Exception {
        Player2 master = null;
        ItemBag bag = Session.getInstance().getMapData();
        for (int i = 0; i < bag.getNpcCount(); i++) {
            if ((bag.getNpcs()[i].getMenuFlags() & 0x40) != 0) {
                master = bag.getNpcs()[i];
            }
        }
        assertNotNull(master);
        final PlayerCharacter2 hero = GameContext.getInstance().getPlayer();
        for (int i = 0; i < 60; i++) {
            int dx = master.getTileX() - (hero.getX() >> 4);
            int dy = master.getTileY() - (hero.getY() >> 4);
            if (Math.abs(dx) <= 1 && Math.abs(dy) <= 1) {
                break;
            }
            if (Math.abs(dx) > 1) {
                dpad(dx > 0 ? javax.microedition.lcdui.Canvas.RIGHT : javax.microedition.lcdui.Canvas.LEFT);
            } else {
                dpad(dy > 0 ? javax.microedition.lcdui.Canvas.DOWN : javax.microedition.lcdui.Canvas.UP);
            }
        }
        Thread.sleep(800);
        for (int i = 0; i < 10 && !(top() instanceof CommandMenu); i++) {
            dpad(javax.microedition.lcdui.Canvas.FIRE);
            Thread.sleep(500);
        }
        Client.waitFor("the NPC's services", new Client.Condition() {
            public boolean holds() {
                return top() instanceof CommandMenu && top().state == 101;
            }
        });
        // option 1 is the NPC's quests, option 2 the first mercenary service: hire
    }

    @Test
    public void job34zQuestOfferAtNpc() throws Exception {
        final InventoryMessage quests = PacketDispatcher.getSkillHandler();
        talkToMercenaryMaster();
        // option 1 of every NPC: the quests it offers
        Client.press('1');
        Client.waitFor("the NPC's quests", new Client.Condition() {
            public boolean holds() {
                return top() instanceof QuestScreen && top().state == 101;
            }
        });
        final QuestScreen offers = (QuestScreen) top();
        assertEquals(2, quests.getEntryCount());
        // the first needs level 10: its text, target, reward, then the server's refusal
        dpad(javax.microedition.lcdui.Canvas.FIRE);
        Client.waitFor("the offer's text", new Client.Condition() {
            public boolean holds() {
                return offers.state == 110;
            }
        });
        assertEquals("Elite Hunt", quests.leader.reward.title);
        dpad(javax.microedition.lcdui.Canvas.FIRE);
        dpad(javax.microedition.lcdui.Canvas.FIRE);
        dpad(javax.microedition.lcdui.Canvas.FIRE);
        Client.waitFor("the refusal", new Client.Condition() {
            public boolean holds() {
                return offers.state == 103;
            }
        });
        assertTrue(quests.banner.message.indexOf("level 10") >= 0);
        dpad(javax.microedition.lcdui.Canvas.FIRE);
        assertEquals(101, offers.state);
        // the second is taken and goes into the quest book
        Client.press(Client.down());
        dpad(javax.microedition.lcdui.Canvas.FIRE);
        Client.waitFor("the second offer's text", new Client.Condition() {
            public boolean holds() {
                return offers.state == 110;
            }
        });
        assertEquals("Herb Gathering", quests.leader.reward.title);
        dpad(javax.microedition.lcdui.Canvas.FIRE);
        dpad(javax.microedition.lcdui.Canvas.FIRE);
        dpad(javax.microedition.lcdui.Canvas.FIRE);
        Client.waitFor("the quest in the quest book", new Client.Condition() {
            public boolean holds() {
                return SkillBook.getInstance().getQuest((byte) 1, 5) != null;
            }
        });
        assertEquals(0, quests.banner.resultCode);
        toWorld();
    }

    @Test
    public void job36MercenaryHire() throws Exception {
        final StatePacket mercenaries = PacketDispatcher.getStorageHandler();
        // main menu 3, the mercenary submenu, refuses while no mercenary follows
        Client.press(Client.LEFT_SOFT);
        Thread.sleep(1000);
        Client.press('4');
        assertTrue(top() instanceof MercenaryMenuScreen);
        assertEquals(null, GameContext.getInstance().getMount());
        Client.press(Client.FIRE);
        toWorld();
        talkToMercenaryMaster();
        Client.press('2');
        Client.waitFor("the hire list", new Client.Condition() {
            public boolean holds() {
                return top() instanceof MercenaryScreen && top().state == 21 && !mercenaries.isPending()
                    && GameDataTable.getPrimary().getCount() == 3;
            }
        });
        assertEquals("Battle Mage", GameDataTable.getPrimary().getName(2));
        // the battle mage costs more than the hero has
        mercenaries.countMode = -1;
        Thread.sleep(500);
        Client.press(Client.down(), 2);
        hire();
        Client.waitFor("the refusal for too little money", new Client.Condition() {
            public boolean holds() {
                return !mercenaries.countSet && mercenaries.countMode == 5;
            }
        });
        Client.press(Client.FIRE);
        // the option menu is still open over the list: back to the list
        Client.press(Client.RIGHT_SOFT);
        assertEquals(21, top().state);
        // the swordsman is within the hero's money
        Client.press(Client.up(), 2);
        hire();
        Client.waitFor("the hire", new Client.Condition() {
            public boolean holds() {
                return mercenaries.countMode == 0 && !(top() instanceof MercenaryScreen);
            }
        });
    }

    /** The list row's option menu, its first option (hire), and the confirmation. */
    private static void hire() throws Exception {
        dpad(javax.microedition.lcdui.Canvas.FIRE);
        assertEquals(26, top().state);
        dpad(javax.microedition.lcdui.Canvas.FIRE);
        dpad(javax.microedition.lcdui.Canvas.FIRE);
    }
}
