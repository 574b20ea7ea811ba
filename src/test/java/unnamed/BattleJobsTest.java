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
 * Jobs 10 to 13: a turn-based battle that the stand-in starts when the hero walks into a
 * monster of the map, the loot it leaves, death in a lost battle and the revive, and auto-fight
 * from the main menu.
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

    /**
     * Sets the hero walking, first in the given direction, then back and forth, and waits for
     * the position syncs until one of them starts a battle.
     */
    private static void walkIntoMonster(int direction) throws Exception {
        int key = MainCanvas.getInstance().getKeyCode(direction);
        int back = direction == Canvas.LEFT ? right() : left();
        for (int i = 0; i < 12 && !inBattle(); i++) {
            Client.press(i % 2 == 0 ? key : back);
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
                return BattleCommandMenu.getInstance().currentMode == 1 || PacketDispatcher.getChallengeHandler().hasTrade;
            }
        });
    }

    private static BattleUnit foe() {
        return BattleScreen.getInstance().findUnit((byte) 50);
    }

    /** One command of the player's menu by its digit (or a confirm); a pick that asks for a target gets it confirmed. */
    private static void command(int key) throws Exception {
        Client.press(key);
        if (BattleCommandMenu.getInstance().currentMode == 4) {
            Client.press(Client.FIRE);
        }
    }

    /** The partner's command by its digit; an attack then gets its target confirmed. */
    private static void partner(int key) throws Exception {
        assertEquals("the partner's menu follows the hero's pick", 5, BattleCommandMenu.getInstance().currentMode);
        Client.press(key);
        if (BattleCommandMenu.getInstance().currentMode == 8) {
            Client.press(Client.FIRE);
        }
    }

    /** Waits for the result of a battle the hero lost and leaves it for the map. */
    private static void leaveLostBattle() throws Exception {
        Client.waitFor("the lost battle's result", new Client.Condition() {
            public boolean holds() {
                return PacketDispatcher.getChallengeHandler().hasTrade && BattleScreen.getInstance().getSelectedUnit().hp <= 0;
            }
        });
        pressUntil(Client.RIGHT_SOFT, new Client.Condition() {
            public boolean holds() {
                return !inBattle();
            }
        });
    }

    private static void waitForRound(final int foeHp, final int heroHp) throws Exception {
        Client.waitFor("the round's outcome", new Client.Condition() {
            public boolean holds() {
                return foe().hp == foeHp && BattleScreen.getInstance().getSelectedUnit().hp == heroHp
                    && (BattleCommandMenu.getInstance().currentMode == 1 || PacketDispatcher.getChallengeHandler().hasTrade);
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
        // a mercenary hired at the master (down the spawn column) fights beside the hero
        Client.hireMercenary();
        final PlayerCharacter2 hero = GameContext.getInstance().getPlayer();
        walkUntil(up(), new Client.Condition() {
            public boolean holds() {
                return hero.getTileY() <= 10;
            }
        });
        walkIntoMonster(Canvas.RIGHT);
        waitForCommands();
        assertEquals(30, foe().hp);
        assertEquals(100, BattleScreen.getInstance().getSelectedUnit().hp);
        assertEquals(75, BattleScreen.getInstance().findCompanion().hp);
        // attack, skill, defend and escape are offered (no battle items yet): '5' names no command
        Client.press(Client.FIRE);
        assertEquals(1, BattleCommandMenu.getInstance().currentMode);
        command('1');
        partner('1');
        waitForRound(14, 94);
        // the hero defends: the foe turns on the partner, who hits it once more
        command('3');
        partner('1');
        waitForRound(8, 94);
        assertEquals(69, BattleScreen.getInstance().findCompanion().hp);
        // run away: back on the map with no result, the monster still there
        command('4');
        partner('1');
        waitForWorld();
        assertTrue("an escape gives no result", !PacketDispatcher.getChallengeHandler().hasTrade);
        assertEquals(1, Session.getInstance().getMapData().getMonsterCount());
        // a new battle with it, fought to the end
        walkIntoMonster(Canvas.LEFT);
        waitForCommands();
        assertEquals(30, foe().hp);
        // the second skill of the skill page (40 of the 50 mana) hits harder
        Client.press('2');
        assertEquals(2, BattleCommandMenu.getInstance().currentMode);
        Client.press(right());
        Client.press(Client.FIRE);
        // the skill needs no target: straight on to the partner's menu, with its own message
        assertEquals("the partner menu's message", "Chi\u1ebfn d\u1ecbch \u0111\u00e1nh thu\u00ea",
            Client.field(BattleCommandMenu.getInstance(), "message"));
        partner('1');
        waitForRound(8, 94);
        assertEquals(10, BattleScreen.getInstance().getSelectedUnit().mp);
        // too little mana left for any skill: it is no longer offered, so '4' names no command
        Client.press('4');
        assertEquals(1, BattleCommandMenu.getInstance().currentMode);
        command('1');
        partner('1');
        Client.waitFor("the result panel", new Client.Condition() {
            public boolean holds() {
                return PacketDispatcher.getChallengeHandler().hasTrade && foe().hp <= 0;
            }
        });
        Thread.sleep(3500);
        Client.press(Client.RIGHT_SOFT);
        waitForWorld();
        assertEquals("the slain slime is gone from the map, its guardian golem and a second slime out", 2, Session.getInstance().getMapData().getMonsterCount());
        // the bars are refilled to the record's max HP and MP, whatever the battle left
        assertEquals(100, hero.getCurrentHp());
        assertEquals(50, hero.getCurrentMp());
    }

    @Test
    public void job11LootPickup() throws Exception {
        Client.waitFor("the loot pile of the battle", new Client.Condition() {
            public boolean holds() {
                return Session.getInstance().getMapData().getNearbyGroup() != null;
            }
        });
        ItemGroup pile = Session.getInstance().getMapData().getNearbyGroup();
        assertEquals(3, pile.itemCount);
        int bagBefore = BagScreen.getInstance().getCount();
        Client.press(Client.LEFT_SOFT);
        Client.waitFor("the loot list", new Client.Condition() {
            public boolean holds() {
                return GameController.getInstance().getSubState() == GameController.SUB_ACTION_MENU && ItemPopup.getInstance().getItemCount() == 3;
            }
        });
        // the left soft key takes the item under the cursor
        Client.press(Client.LEFT_SOFT);
        Client.waitFor("the first item taken", new Client.Condition() {
            public boolean holds() {
                return PacketDispatcher.getCombatHandler().resultReceived && ItemPopup.getInstance().getItemCount() == 2;
            }
        });
        assertEquals(2, pile.itemCount);
        // the centre key takes all that is left, which empties and removes the pile
        Client.press(Client.FIRE);
        Client.waitFor("the pile emptied", new Client.Condition() {
            public boolean holds() {
                return Session.getInstance().getMapData().getGroupCount() == 0;
            }
        });
        assertEquals(bagBefore + 3, BagScreen.getInstance().getCount());
        // team loot: Bob in the team, the loot mode "leader" (own row, "set distribution", "leader")
        Client.teamUpWithBob();
        Client.press(Client.RIGHT_SOFT);
        Client.press('4');
        Client.waitFor("the team menu", new Client.Condition() {
            public boolean holds() {
                return top() instanceof TeamMenu && top().state == 101;
            }
        });
        Client.press(Client.LEFT_SOFT);
        Client.press('2');
        Client.press('2');
        Client.press(Client.LEFT_SOFT);
        Client.waitFor("the loot mode", new Client.Condition() {
            public boolean holds() {
                return PacketDispatcher.getTeamHandler().teamState == 1;
            }
        });
        backToWorld();
        // the second slime, with Bob beside the hero in slot 1
        walkIntoMonster(Canvas.LEFT);
        waitForCommands();
        assertEquals("Bob", BattleScreen.getInstance().findUnit((byte) 1).equipment.member.name);
        final Client.Condition lootList = new Client.Condition() {
            public boolean holds() {
                return PacketDispatcher.getChallengeHandler().entries != null && ItemPopup.getInstance().getItemCount() == 3;
            }
        };
        for (int round = 0; round < 4 && !lootList.holds(); round++) {
            command('1');
            partner('1');
            Client.waitFor("the round's outcome", new Client.Condition() {
                public boolean holds() {
                    return BattleCommandMenu.getInstance().currentMode == 1 || lootList.holds();
                }
            });
        }
        Client.waitFor("the loot list of the won battle", lootList);
        final int bagTeam = BagScreen.getInstance().getCount();
        // the first item to the hero himself: "send", the first member, confirmed
        Client.press('1');
        Client.press(Client.FIRE);
        Client.press(Client.LEFT_SOFT);
        Client.waitFor("the first item handed out", new Client.Condition() {
            public boolean holds() {
                return ItemPopup.getInstance().getItemCount() == 2 && BagScreen.getInstance().getCount() == bagTeam + 1;
            }
        });
        // the next to Bob, the second member of the picker
        Client.press('1');
        Client.press(Client.down());
        Client.press(Client.FIRE);
        Client.press(Client.LEFT_SOFT);
        Client.waitFor("the second item sent to Bob", new Client.Condition() {
            public boolean holds() {
                return ItemPopup.getInstance().getItemCount() == 1;
            }
        });
        // the last one is above Bob's level: refused with the stand-in's reason, back to the picker, then discarded
        PacketDispatcher.getChallengeHandler().state = -1;
        Client.press('1');
        Client.press(Client.down());
        Client.press(Client.FIRE);
        Client.press(Client.LEFT_SOFT);
        Client.waitFor("the refusal", new Client.Condition() {
            public boolean holds() {
                return PacketDispatcher.getChallengeHandler().state == 1;
            }
        });
        assertTrue(PacketDispatcher.getChallengeHandler().text.indexOf("Bob") >= 0);
        assertEquals(1, ItemPopup.getInstance().getItemCount());
        Client.press(Client.LEFT_SOFT);
        Client.press(Client.RIGHT_SOFT);
        Client.press('3');
        Client.press(Client.LEFT_SOFT);
        Client.waitFor("the result after the hand-out", new Client.Condition() {
            public boolean holds() {
                return PacketDispatcher.getChallengeHandler().hasTrade;
            }
        });
        assertEquals(bagTeam + 1, BagScreen.getInstance().getCount());
        Thread.sleep(3500);
        pressUntil(Client.RIGHT_SOFT, new Client.Condition() {
            public boolean holds() {
                return !inBattle();
            }
        });
        waitForWorld();
    }

    /**
     * Walks to the map's right edge, then down and up it in turn into the golem there, acts once
     * (by the digit's command) and is struck down; the result panel is left and the hero lies
     * dead in the world with the revive prompt up.
     */
    private static void fallToGolem(char digit) throws Exception {
        final PlayerCharacter2 player = GameContext.getInstance().getPlayer();
        // one tap walks until the edge stops the hero (a step short of the last column)
        long walkEnd = System.currentTimeMillis() + 120000;
        while (player.getX() / 16 < 38 && System.currentTimeMillis() < walkEnd) {
            int x = player.getX();
            if (GameController.getInstance().getState() == GameController.STATE_IN_GAME) {
                Client.press(right());
            }
            Thread.sleep(1500);
            while (player.getX() != x && player.getX() / 16 < 38) {
                x = player.getX();
                Thread.sleep(1000);
            }
        }
        assertEquals(38, player.getX() / 16);
        for (int i = 0; i < 8 && !inBattle(); i++) {
            Client.press(i % 2 == 0 ? down() : up());
            long end = System.currentTimeMillis() + 3500;
            while (!inBattle() && System.currentTimeMillis() < end) {
                Thread.sleep(50);
            }
        }
        waitForCommands();
        assertEquals(500, foe().hp);
        command(digit);
        if (BattleCommandMenu.getInstance().currentMode == 3) {
            // the item page: the first battle item, on the hero
            Client.press(Client.FIRE);
            command(Client.FIRE);
        }
        partner('1');
        if (digit == '4') {
            // the golem turns on the mercenary beside the defending hero and strikes it down; then the hero attacks
            Client.waitFor("the mercenary down", new Client.Condition() {
                public boolean holds() {
                    return BattleScreen.getInstance().findCompanion().hp <= 0 && BattleCommandMenu.getInstance().currentMode == 1;
                }
            });
            command('1');
            if (BattleCommandMenu.getInstance().currentMode == 5) {
                partner('1');
            }
        }
        leaveLostBattle();
        Client.waitFor("the revive prompt", new Client.Condition() {
            public boolean holds() {
                return top() instanceof DeathScene && top().state == 0 && GameContext.getInstance().getPlayer().isDead();
            }
        });
    }

    @Test
    public void job12DeathAndRevive() throws Exception {
        final PlayerCharacter2 player = GameContext.getInstance().getPlayer();
        waitForWorld();
        assertTrue("the soul stone of the loot is in the bag", BagScreen.getInstance().findByName("sss") != null);
        final int money = player.getMoney();
        final ItemView jelly = BagScreen.getInstance().findByName("Slime Jelly");
        assertEquals(2, jelly.getTier());
        // the jelly from the battle menu's items (attack, skill, item, defend, escape), then the fall
        fallToGolem('3');
        assertEquals(1, BagScreen.getInstance().findByName("Slime Jelly").getTier());
        // with a soul stone the confirm revives in place, using up the stone and losing nothing
        int x = player.getX();
        Client.press(Client.LEFT_SOFT);
        Client.waitFor("the revive in place", new Client.Condition() {
            public boolean holds() {
                return !player.isDead() && !(top() instanceof DeathScene) && BagScreen.getInstance().findByName("sss") == null;
            }
        });
        assertEquals(x, player.getX());
        assertEquals(money, player.getMoney());
        assertEquals(player.getStats().getMaxHp(), player.getCurrentHp());
        // without one the same key revives at the spawn point and a tenth of the money is lost; the mercenary
        // falls first, the hero defending
        waitForWorld();
        fallToGolem('4');
        Client.press(Client.LEFT_SOFT);
        Client.waitFor("the revive at the spawn point", new Client.Condition() {
            public boolean holds() {
                return !player.isDead() && player.getMoney() == money - money / 10
                    && GameController.getInstance().getState() == GameController.STATE_IN_GAME;
            }
        });
        assertEquals(10, player.getX() / 16);
        assertEquals(10, player.getY() / 16);
        // the master revives the fallen mercenary for a third of its hire
        final Mount merc = GameContext.getInstance().getMount();
        assertTrue(merc.isDead());
        final int before = player.getMoney();
        Client.talkTo(0x40);
        Client.press('3');
        Client.waitFor("the revive's cost", Client.topIs(MercenaryScreen.class, -1));
        Thread.sleep(500);
        Client.press(Client.LEFT_SOFT);
        Client.waitFor("the mercenary revived", new Client.Condition() {
            public boolean holds() {
                return !merc.isDead() && player.getMoney() == before - 100;
            }
        });
        Client.backToWorld();
        // the fields through the village's exit are a training map (type 6): struck down by its
        // golem the hero lies dead through the wait the stand-in tells (2/65), then rises where he
        // fell (2/66) with no revive prompt
        Client.throughExit(2);
        assertEquals(6, PacketDispatcher.getMapHandler().mapType);
        Client.tapTo(left(), 1, 10);
        Client.press(down());
        Client.waitFor("the golem's battle", new Client.Condition() {
            public boolean holds() {
                return inBattle() && BattleCommandMenu.getInstance().currentMode == 1;
            }
        });
        command('1');
        if (BattleCommandMenu.getInstance().currentMode == 5) {
            partner('1');
        }
        leaveLostBattle();
        final GameStateMessage wait = PacketDispatcher.getRoleHandler();
        Client.waitFor("the wait to rise", new Client.Condition() {
            public boolean holds() {
                return wait.hasRank && player.isDead();
            }
        });
        assertEquals(5, wait.rank);
        // the HUD's health bar divides by the record's maximum every frame of the wait
        assertTrue(player.getStats().getMaxHp() > 0);
        final int tileY = player.getTileY();
        Client.waitFor("the hero risen in place", new Client.Condition() {
            public boolean holds() {
                return !player.isDead() && GameController.getInstance().getState() == GameController.STATE_IN_GAME
                    && player.getCurrentHp() == player.getStats().getMaxHp();
            }
        });
        assertTrue(!(top() instanceof DeathScene));
        assertEquals(tileY, player.getTileY());
        Client.throughExit(1);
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
        // a map load (here the next login) keeps the sword in hand
        Client.logout();
        Client.quickLogin();
        assertEquals(1, EquipSlots.getInstance().getState());
        // on, with the normal attack in every slot, at the spawn point
        final PlayerCharacter2 me = GameContext.getInstance().getPlayer();
        openAutoFight();
        Client.press(Client.LEFT_SOFT);
        Client.press(Client.LEFT_SOFT);
        Client.waitFor("auto-fight on", new Client.Condition() {
            public boolean holds() {
                return GameContext.getInstance().getPlayer().isAutoPlay();
            }
        });
        for (int i = 0; i < 4 && GameController.getInstance().getState() != GameController.STATE_IN_GAME; i++) {
            Client.press(Client.RIGHT_SOFT);
            Thread.sleep(300);
        }
        waitForWorld();
        // it walks into the map's slime by itself; the battle is fought to its end
        Client.waitFor("auto-fight's battle", new Client.Condition() {
            public boolean holds() {
                return inBattle() && BattleCommandMenu.getInstance().currentMode == 1;
            }
        });
        // Bob, in the hero's team since job 11, fights beside him: the leader's loot is discarded
        final Client.Condition won = new Client.Condition() {
            public boolean holds() {
                return PacketDispatcher.getChallengeHandler().entries != null && ItemPopup.getInstance().getItemCount() == 3;
            }
        };
        for (int i = 0; i < 12 && !won.holds(); i++) {
            command('1');
            if (BattleCommandMenu.getInstance().currentMode == 5) {
                partner('1');
            }
            Client.waitFor("the round's outcome", new Client.Condition() {
                public boolean holds() {
                    return BattleCommandMenu.getInstance().currentMode == 1 || won.holds();
                }
            });
        }
        assertTrue(foe().hp <= 0);
        for (int left = 2; left >= 0; left--) {
            final int count = left;
            Client.press('3');
            Client.press(Client.LEFT_SOFT);
            Client.waitFor("an item discarded", new Client.Condition() {
                public boolean holds() {
                    return ItemPopup.getInstance().getItemCount() == count || PacketDispatcher.getChallengeHandler().hasTrade;
                }
            });
        }
        Client.waitFor("the result", new Client.Condition() {
            public boolean holds() {
                return PacketDispatcher.getChallengeHandler().hasTrade;
            }
        });
        Thread.sleep(3500);
        pressUntil(Client.RIGHT_SOFT, new Client.Condition() {
            public boolean holds() {
                return !inBattle();
            }
        });
        waitForWorld();
        // and off again from the main menu
        pressUntil(Client.LEFT_SOFT, new Client.Condition() {
            public boolean holds() {
                return top() instanceof MercenaryMenuScreen;
            }
        });
        pressUntil('6', new Client.Condition() {
            public boolean holds() {
                return !GameContext.getInstance().getPlayer().isAutoPlay();
            }
        });
        assertTrue(top() instanceof MercenaryMenuScreen);
        // the hero walks again
        for (int i = 0; i < 6 && GameController.getInstance().getState() != GameController.STATE_IN_GAME; i++) {
            Client.press(Client.RIGHT_SOFT);
            Thread.sleep(300);
        }
        waitForWorld();
        final int x = me.getX();
        walkUntil(left(), new Client.Condition() {
            public boolean holds() {
                return me.getX() < x - 16;
            }
        });
        assertTrue("the hero walks after auto-fight", me.getX() < x - 16);
    }
}
