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
        // the merchant beside the spawn point sells the Knowledge Scroll that t4's skill replace takes
        talkTo(0x1);
        Client.press('2');
        Client.waitFor("the goods", topIs(TradeScreen2.class, 102));
        Thread.sleep(800);
        Client.press(centre());
        Client.press(right(), 3);
        // past the details, one of the most the number input offers
        Client.press(centre(), 2);
        Client.press('1');
        pressUntil(centre(), topIs(TradeScreen2.class, 104));
        Client.press(centre());
        Client.waitFor("the scroll bought", new Client.Condition() {
            public boolean holds() {
                return BagScreen.getInstance().findByName("Knowledge Scroll") != null;
            }
        });
        backToWorld();
    }

    @Test
    public void t1Job34QuestTreeDetailAndAbandon() throws Exception {
        final InventoryMessage quests = PacketDispatcher.getQuestHandler();
        openMainMenu();
        pressUntil('1', new Client.Condition() {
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
        // its auto-path: the Elder stands on no map, refused
        final PlayerStateMessage paths = PacketDispatcher.getNotifyHandler();
        autoPath(tree);
        Client.waitFor("the refused auto-path", new Client.Condition() {
            public boolean holds() {
                return !paths.hasHeader && paths.variant == 1 && WidgetStack.getInstance().getTopType() == 0;
            }
        });
        assertTrue(paths.title.indexOf("Elder") >= 0);
        Client.press(Client.FIRE);
        Client.press(Client.RIGHT_SOFT);
        assertEquals(110, tree.state);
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
        // its auto-path is offered disabled (the wolves not all killed): down onto it, the centre
        // key sends no path request
        Client.press(Client.FIRE);
        Client.waitFor("the path menu", new Client.Condition() {
            public boolean holds() {
                return tree.state == 105;
            }
        });
        Client.press(Client.down());
        Client.press(centre());
        Thread.sleep(500);
        assertEquals("the disabled auto-path sends nothing", 2, WidgetStack.getInstance().getTopType());
        Client.press(Client.RIGHT_SOFT);
        assertEquals(110, tree.state);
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
        backToWorld();
    }

    /** In the quest's details: the centre key's path menu, its one option taken. */
    private static void autoPath(final TaskTreeScreen tree) throws Exception {
        Client.press(Client.FIRE);
        Client.waitFor("the path menu", new Client.Condition() {
            public boolean holds() {
                return tree.state == 105;
            }
        });
        Client.press(centre());
    }

    private static void dpad(int action) throws Exception {
        Client.press(com.evrabex.MainCanvas.getInstance().getKeyCode(action));
    }

    @Test
    public void t2Job34QuestOfferAtNpc() throws Exception {
        final InventoryMessage quests = PacketDispatcher.getQuestHandler();
        talkTo(0x40);
        // option 1 of every NPC: the quests it offers
        Client.press('1');
        Client.waitFor("the NPC's quests", new Client.Condition() {
            public boolean holds() {
                return top() instanceof QuestScreen && top().state == 101;
            }
        });
        final QuestScreen offers = (QuestScreen) top();
        assertEquals(1, quests.getEntryCount());
        // the Steward's needs level 10: its text, target, reward, then the server's refusal
        dpad(javax.microedition.lcdui.Canvas.FIRE);
        Client.waitFor("the offer's text", new Client.Condition() {
            public boolean holds() {
                return offers.state == 110;
            }
        });
        assertEquals("Elite Hunt", quests.leader.reward.title);
        assertEquals("The Steward asks this of heroes from level 10.", quests.leader.reward.note);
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
        backToWorld();
    }

    @Test
    public void t7Job34TaskItemForTheHerbGathering() throws Exception {
        // the quest book again: the letter to the smith, whose auto-path sets the hero beside the
        // Smith (tile 0,0; the hero lands on 1,1)
        openMainMenu();
        pressUntil('1', new Client.Condition() {
            public boolean holds() {
                return top() instanceof TaskTreeScreen && top().state == 101;
            }
        });
        final TaskTreeScreen tree = (TaskTreeScreen) top();
        // the letter to the smith: the auto-path sets the hero beside the Smith (tile 0,0)
        final TreeMenu rows = (TreeMenu) Client.field(tree, "taskEntry");
        pressUntil(down(), new Client.Condition() {
            public boolean holds() {
                TreeNode at = rows.findCursorNode();
                ChannelPayload q = SkillBook.getInstance().findNode(at.getLevel(), at.getIndex());
                return q != null && q.value == 3;
            }
        });
        Client.press(Client.FIRE);
        Client.waitFor("the letter's details", new Client.Condition() {
            public boolean holds() {
                return tree.state == 110;
            }
        });
        autoPath(tree);
        Client.waitFor("the hero beside the Smith", new Client.Condition() {
            public boolean holds() {
                PlayerCharacter2 hero = GameContext.getInstance().getPlayer();
                return hero.getTileX() == 1 && hero.getTileY() == 1;
            }
        });
        // the answer reloads the map: the world shows again, the quest book closed
        Client.waitFor("the world", new Client.Condition() {
            public boolean holds() {
                return GameController.getInstance().getState() == GameController.STATE_IN_GAME;
            }
        });
        assertEquals(null, top());
        backToWorld();
        // the Smith's quests: his herb gathering taken into the quest book, then the letter handed
        // in (its money paid, gone from the quest book)
        final InventoryMessage quests = PacketDispatcher.getQuestHandler();
        final PlayerCharacter2 hero = GameContext.getInstance().getPlayer();
        final int money = hero.getMoney();
        talkTo(0x80);
        Client.press('1');
        Client.waitFor("the Smith's quests", topIs(QuestScreen.class, 101));
        assertEquals("his offer and the letter", 2, quests.getEntryCount());
        dpad(javax.microedition.lcdui.Canvas.FIRE);
        Client.waitFor("the offer's text", topIs(QuestScreen.class, 110));
        assertEquals("Herb Gathering", quests.leader.reward.title);
        dpad(javax.microedition.lcdui.Canvas.FIRE);
        dpad(javax.microedition.lcdui.Canvas.FIRE);
        dpad(javax.microedition.lcdui.Canvas.FIRE);
        Client.waitFor("the quest in the quest book", new Client.Condition() {
            public boolean holds() {
                return SkillBook.getInstance().getQuest((byte) 1, 5) != null && top().state == 101;
            }
        });
        Client.press(down());
        dpad(javax.microedition.lcdui.Canvas.FIRE);
        Client.waitFor("the letter's text", topIs(QuestScreen.class, 110));
        assertEquals("done, to hand in", 1, quests.leader.type);
        // the experience the reward states is given too (the record's exp, CharacterData.maxMp)
        final int exp = hero.getConfig().maxMp + quests.leader.reward.exp;
        dpad(javax.microedition.lcdui.Canvas.FIRE);
        dpad(javax.microedition.lcdui.Canvas.FIRE);
        Client.waitFor("the letter handed in", new Client.Condition() {
            public boolean holds() {
                return top().state == 101 && SkillBook.getInstance().getQuest((byte) 1, 3) == null && hero.getMoney() == money + 150
                    && hero.getConfig().maxMp == exp && exp > 0;
            }
        });
        backToWorld();
        // the herb gathering wants the Smith's herbs: one taken, its progress goes up
        takeTaskItem();
        assertEquals(0, PacketDispatcher.getNpcServiceHandler().noticeStatus);
        Client.waitFor("the herb counted", new Client.Condition() {
            public boolean holds() {
                return SkillBook.getInstance().getQuest((byte) 1, 5).progress.levels[0] == 1;
            }
        });
        assertTrue(PacketDispatcher.getNpcServiceHandler().noticeText.indexOf("(1/5)") >= 0);
        for (int i = 2; i <= 5; i++) {
            takeTaskItem();
        }
        // the five herbs handed in, the Smith's last quest: the screen ends, the world comes back
        // without the quest's tracker line
        assertTrue(Notifier.getInstance().getMessage().indexOf("Herb Gathering") >= 0);
        talkTo(0x80);
        Client.press('1');
        Client.waitFor("the Smith's quests", topIs(QuestScreen.class, 101));
        assertEquals("the herbs alone", 1, quests.getEntryCount());
        dpad(javax.microedition.lcdui.Canvas.FIRE);
        Client.waitFor("the herbs' text", topIs(QuestScreen.class, 110));
        dpad(javax.microedition.lcdui.Canvas.FIRE);
        dpad(javax.microedition.lcdui.Canvas.FIRE);
        Client.waitFor("the world", new Client.Condition() {
            public boolean holds() {
                return top() == null && SkillBook.getInstance().getQuest((byte) 1, 5) == null;
            }
        });
        assertEquals(null, Notifier.getInstance().getMessage());
    }

    /** At the Smith, option 2: a task item asked for; waits for the answer's message. */
    private static void takeTaskItem() throws Exception {
        final UnitCommandMessage items = PacketDispatcher.getNpcServiceHandler();
        talkTo(0x80);
        items.noticeStatus = -1;
        Client.press('2');
        Client.waitFor("the task item's answer", new Client.Condition() {
            public boolean holds() {
                return items.noticeStatus != -1 && top() instanceof Message;
            }
        });
        pressUntil(Client.RIGHT_SOFT, new Client.Condition() {
            public boolean holds() {
                return !(top() instanceof Message || top() instanceof CommandMenu || top() instanceof QuestScreen);
            }
        });
        backToWorld();
    }

    @Test
    public void t5Job36MercenaryStoreRecallDismiss() throws Exception {
        final StatePacket mercenaries = PacketDispatcher.getMercenaryHandler();
        // at the master, option 3 (revive): the mercenary is in good health, nothing to revive
        talkTo(0x40);
        Client.press('3');
        Client.waitFor("the revive screen", new Client.Condition() {
            public boolean holds() {
                return top() instanceof MercenaryScreen;
            }
        });
        final Scene revive = top();
        Client.press(centre());
        Client.waitFor("the revive screen closed", new Client.Condition() {
            public boolean holds() {
                return top() != revive;
            }
        });
        assertTrue(!mercenaries.isSecondary());
        // option 4 (store and recall): an empty store, the mercenary stored, then recalled
        talkTo(0x40);
        Client.press('4');
        Client.waitFor("the stored mercenaries", new Client.Condition() {
            public boolean holds() {
                return top() instanceof MercenaryScreen && top().state == 11 && !mercenaries.flagSet
                        && GameDataTable.getSecondary().getCount() == 0;
            }
        });
        final Scene store = top();
        Thread.sleep(500);
        Client.press('1');
        Client.press(centre());
        Client.waitFor("the mercenary stored", new Client.Condition() {
            public boolean holds() {
                return GameContext.getInstance().getMount() == null && mercenaries.titleMode == 0;
            }
        });
        Client.press(centre());
        Client.waitFor("the store with the mercenary", new Client.Condition() {
            public boolean holds() {
                return store.state == 11 && GameDataTable.getSecondary().getCount() == 1 && !mercenaries.flagSet;
            }
        });
        assertEquals("Swordsman", GameDataTable.getSecondary().getName(0));
        Thread.sleep(500);
        Client.press('0');
        Client.press(centre());
        Client.waitFor("the mercenary recalled", new Client.Condition() {
            public boolean holds() {
                Mount m = GameContext.getInstance().getMount();
                return m != null && m.isValid() && mercenaries.nameMode == 0;
            }
        });
        final Mount merc = GameContext.getInstance().getMount();
        assertEquals("Swordsman", merc.getCharacter().name);
        Client.press(centre());
        backToWorld();
        // it still wears the helm put on in t4, which comes off at submenu 2's cell 0
        assertEquals("Iron Helm", merc.getCharacter().getBag().getSlot((byte) 5).item.getName());
        final Scene gear = openMercenaryPage('2');
        Client.press(centre());
        Client.press(centre());
        Client.press('2');
        Client.waitFor("the helm back in the bag", new Client.Condition() {
            public boolean holds() {
                return gear.state == 101 && merc.getCharacter().getBag().getSlot((byte) 5) == null
                        && BagScreen.getInstance().findByName("Iron Helm") != null;
            }
        });
        backToWorld();
        // option 5: dismissed
        talkTo(0x40);
        Client.press('5');
        Client.waitFor("the dismissal's question", new Client.Condition() {
            public boolean holds() {
                return top() instanceof MercenaryScreen;
            }
        });
        Thread.sleep(500);
        Client.press(centre());
        Client.waitFor("the mercenary dismissed", new Client.Condition() {
            public boolean holds() {
                return GameContext.getInstance().getMount() == null && mercenaries.stateFlag == 0;
            }
        });
        Client.press(centre());
        backToWorld();
    }

    /** In the bounty form (RewardScreen kind 1): the target's name, then an amount of 100. */
    private static void fillBounty(RewardScreen form, String target) throws Exception {
        Client.press(centre());
        Client.waitFor("the name form", new Client.Condition() {
            public boolean holds() {
                return ConfirmForm.getInstance().size() > 0;
            }
        });
        submitForm(form, new String[] {target});
        Thread.sleep(500);
        Client.press(down(), 2);
        Client.press('1');
        Client.press('0', 2);
        Client.press(Client.LEFT_SOFT);
    }

    @Test
    public void t6Job35BountyPostAndList() throws Exception {
        final ItemSlotState bounties = PacketDispatcher.getBountyHandler();
        // the banker's bounty services (flag 0x400000): option 8 posts a bounty. The banker
        // stands half way down the map's left edge: from the mercenary master the hero walks to
        // the left edge, then up it, and stops beside the banker by opening the main menu.
        final PlayerCharacter2 hero = GameContext.getInstance().getPlayer();
        Client.press(left());
        Client.waitFor("the left edge", new Client.Condition() {
            int last = -1;

            public boolean holds() {
                int at = hero.getX();
                boolean same = at == this.last;
                this.last = at;
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    return false;
                }
                return same && hero.getTileX() <= 1;
            }
        });
        Client.press(up());
        Client.waitFor("the hero beside the banker", new Client.Condition() {
            public boolean holds() {
                return GameContext.getInstance().getPlayer().getTileY() <= 11;
            }
        });
        Client.press(Client.LEFT_SOFT);
        backToWorld();
        talkTo(0x400000);
        Client.press('8');
        Client.waitFor("the bounty form", new Client.Condition() {
            public boolean holds() {
                return top() instanceof RewardScreen && top().state == 101;
            }
        });
        final RewardScreen form = (RewardScreen) top();
        // a name no player has: refused, the form stays
        fillBounty(form, "Nobody");
        Client.waitFor("the refusal", new Client.Condition() {
            public boolean holds() {
                return form.state == 103;
            }
        });
        assertEquals(1, bounties.headerType);
        assertTrue(bounties.headerText.indexOf("Nobody") >= 0);
        Client.press(centre());
        assertEquals(101, form.state);
        // the other player Bob: posted
        Client.press(up(), 2);
        fillBounty(form, "Bob");
        Client.waitFor("the bounty posted", new Client.Condition() {
            public boolean holds() {
                return form.state == 103 && bounties.headerType == 0;
            }
        });
        Client.press(centre());
        Client.waitFor("the form closed", new Client.Condition() {
            public boolean holds() {
                return top() instanceof CommandMenu;
            }
        });
        // option 7, all bounties: the one that stood before and the new one; the new one's details
        Client.press('7');
        Client.waitFor("the bounty list", new Client.Condition() {
            public boolean holds() {
                return top() instanceof RewardScreen && top().state == 102;
            }
        });
        final RewardScreen list = (RewardScreen) top();
        assertEquals(2, bounties.groupCount);
        assertEquals("Raider", bounties.groups[0].targetName);
        assertEquals("Questa", bounties.groups[1].initiatorName);
        // the names drawn in a class colour, not black
        assertTrue(CharacterData.getRankColor(bounties.groups[0].targetType) != 0);
        assertTrue(CharacterData.getRankColor(bounties.groups[1].initiatorType) != 0);
        Client.press(down(), 2);
        Client.press(centre());
        Client.waitFor("the details", new Client.Condition() {
            public boolean holds() {
                return list.state == 101 && bounties.infoObj != null && top() != list;
            }
        });
        assertEquals("Bob", bounties.infoObj.targetName);
        assertEquals("Bob's class", 1, bounties.infoObj.targetType);
        assertEquals(100, bounties.infoObj.rewardAmount);
        assertEquals(23, bounties.infoObj.hours);
        // back on the tabs, the next tab: the bounties the hero posted
        pressUntil(centre(), new Client.Condition() {
            public boolean holds() {
                return top() == list;
            }
        });
        Client.press(up(), 2);
        assertEquals(102, list.state);
        Client.press(right());
        Client.waitFor("the hero's bounties", new Client.Condition() {
            public boolean holds() {
                return top() instanceof RewardScreen && top() != list && top().state == 102 && bounties.itemCount == 1;
            }
        });
        assertEquals("Bob", bounties.items[0].targetName);
        assertEquals(0, bounties.items[0].status);
        backToWorld();
    }

    @Test
    public void t3Job36MercenaryHire() throws Exception {
        final StatePacket mercenaries = PacketDispatcher.getMercenaryHandler();
        // main menu 3, the mercenary submenu, refuses while no mercenary follows
        openMercenaryMenu();
        assertTrue(top() instanceof MercenaryMenuScreen);
        assertEquals(null, GameContext.getInstance().getMount());
        Client.press(Client.FIRE);
        backToWorld();
        talkTo(0x40);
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
        // the stand-in sends the new mercenary's record, skills and potions
        Client.waitFor("the mercenary's record", new Client.Condition() {
            public boolean holds() {
                Mount m = GameContext.getInstance().getMount();
                return m != null && m.isValid() && m.getSkillBook().getCount() == 2 && m.getCharacter().getSkills() != null;
            }
        });
        Mount merc = GameContext.getInstance().getMount();
        assertEquals("Swordsman", merc.getCharacter().name);
        assertTrue(!merc.isDead());
        assertEquals(17, merc.getCharacter().getSkills().length);
        assertEquals("Mercenary Elixir", merc.getSkillBook().get(0).item.getName());
        backToWorld();
    }

    /** From the world: the main menu (left soft key). */
    private static void openMainMenu() throws Exception {
        pressUntil(Client.LEFT_SOFT, new Client.Condition() {
            public boolean holds() {
                return top() instanceof MercenaryMenuScreen && top().state == 0;
            }
        });
        Thread.sleep(500);
    }

    /** From the world: the main menu's entry 4, the mercenary submenu. */
    private static void openMercenaryMenu() throws Exception {
        openMainMenu();
        if (GameContext.getInstance().getMount() == null) {
            Client.press('4');
            return;
        }
        pressUntil('4', new Client.Condition() {
            public boolean holds() {
                return top().state == 4;
            }
        });
    }

    @Test
    public void t4Job36MercenaryMenu() throws Exception {
        final StatePacket mercenaries = PacketDispatcher.getMercenaryHandler();
        final Mount merc = GameContext.getInstance().getMount();
        // submenu 1, attributes and potions: both potion slots emptied into the hero's bag
        final MercenaryScreen2 page = openMercenaryPage('1');
        Client.press(down(), 3);
        Client.press(Client.LEFT_SOFT);
        Client.press('2');
        Client.waitFor("the draughts in the hero's bag", new Client.Condition() {
            public boolean holds() {
                return page.state == 101 && merc.getSkillBook().getCount() == 1
                        && BagScreen.getInstance().findByName("Mana Draught") != null;
            }
        });
        // the page's HP bar caps at the record's max HP (it writes a capped value back)
        assertEquals(merc.getStats().getMaxHp(), merc.getHp());
        Client.press(up());
        Client.press(Client.LEFT_SOFT);
        Client.press('2');
        Client.waitFor("the elixirs in the hero's bag", new Client.Condition() {
            public boolean holds() {
                return page.state == 101 && merc.getSkillBook().getCount() == 0
                        && BagScreen.getInstance().findByName("Mercenary Elixir") != null;
            }
        });
        // the first slot is empty now: the picker offers the two potions, the draughts go in
        Client.press(Client.LEFT_SOFT);
        assertEquals(107, page.state);
        Client.press(centre(), 3);
        Client.waitFor("the draughts in the first slot", new Client.Condition() {
            public boolean holds() {
                return page.state == 101 && merc.getSkillBook().getCount() == 1
                        && BagScreen.getInstance().findByName("Mana Draught") == null;
            }
        });
        assertEquals("Mana Draught", merc.getSkillBook().get(0).item.getName());
        assertEquals(2, merc.getSkillBook().get(0).getTier());
        backToWorld();
        // submenu 5, combat mode: passive
        openMercenaryMenu();
        Client.press('5');
        Client.waitFor("the combat mode picker", new Client.Condition() {
            public boolean holds() {
                return top() instanceof MercenaryScreen2 && top().state == 101;
            }
        });
        Client.press(down());
        Client.press(centre());
        Client.waitFor("the picker closed", new Client.Condition() {
            public boolean holds() {
                return !(top() instanceof MercenaryScreen2);
            }
        });
        assertEquals(1, merc.getCharacter().getCombatMode());
        backToWorld();
        // submenu 6, field mode: withdrawn, then fighting again (the option turns over)
        openMercenaryMenu();
        assertEquals(1, merc.getCharacter().getType());
        Client.press('6');
        Client.waitFor("the mercenary withdrawn", new Client.Condition() {
            public boolean holds() {
                return merc.getCharacter().getType() == 0 && !merc.isActive() && !mercenaries.extraSet;
            }
        });
        Client.press('6');
        Client.waitFor("the mercenary fighting again", new Client.Condition() {
            public boolean holds() {
                return merc.getCharacter().getType() == 1 && merc.isActive();
            }
        });
        // submenu 4, profession change: the second subclass costs more gold than the hero has
        Client.press('4');
        Client.waitFor("the professions", new Client.Condition() {
            public boolean holds() {
                return top() instanceof ProfessionChangeScreen && top().state == 101;
            }
        });
        final Scene professions = top();
        assertEquals(2, mercenaries.listNames.length);
        assertEquals("Holy Knight", mercenaries.listNames[1]);
        Client.press(down());
        Client.press(centre());
        assertEquals(104, professions.state);
        Client.press(centre());
        Client.waitFor("the refusal", new Client.Condition() {
            public boolean holds() {
                return professions.state == 101 && mercenaries.nameValue != null && !mercenaries.nameFlag;
            }
        });
        assertTrue(mercenaries.nameValue.indexOf("2 gold") >= 0);
        // the message closed, one back key leaves the professions
        pressUntil(centre(), new Client.Condition() {
            public boolean holds() {
                return top() == professions;
            }
        });
        Client.press(Client.RIGHT_SOFT);
        assertTrue("one back key after the refusal", top() != professions);
        backToWorld();
        // submenu 3, skills: the first skill raised with the one skill point; the second can't be
        final MercenaryScreen2 skills = openMercenaryPage('3');
        assertEquals(1, merc.getCharacter().skillPoints);
        Client.press(centre());
        Client.press('1');
        Client.waitFor("the first skill raised", new Client.Condition() {
            public boolean holds() {
                return skills.state == 101 && merc.getCharacter().getSkill((byte) 0).level == 2;
            }
        });
        assertEquals(0, merc.getCharacter().skillPoints);
        Client.press(Client.RIGHT_SOFT);
        Client.press(right());
        Client.press(centre());
        Client.press('1');
        Thread.sleep(1000);
        assertEquals(101, skills.state);
        assertEquals(1, merc.getCharacter().getSkill((byte) 1).level);
        // '2' replaces the second skill for the Knowledge Scroll: another skill at level 1
        final int before = merc.getCharacter().getSkill((byte) 1).itemId;
        Client.press('2');
        Client.waitFor("the replace confirmation", topIs(MercenaryScreen2.class, 104));
        Client.press(Client.LEFT_SOFT);
        Client.waitFor("the skill replaced", new Client.Condition() {
            public boolean holds() {
                return skills.state == 101 && merc.getCharacter().getSkill((byte) 1).itemId != before;
            }
        });
        assertEquals(null, BagScreen.getInstance().findByName("Knowledge Scroll"));
        // the specialty tab: the first specialty raised for 50 copper; its replace needs a Specialty Scroll
        Client.press(Client.RIGHT_SOFT, 2);
        Client.press(right());
        pressUntil(down(), new Client.Condition() {
            public boolean holds() {
                return skills.state == 101;
            }
        });
        final int money = GameContext.getInstance().getPlayer().getMoney();
        Client.press(centre());
        Client.press('1');
        Client.waitFor("the specialty raised", new Client.Condition() {
            public boolean holds() {
                return skills.state == 101 && merc.getCharacter().getSkill((byte) 12).level == 2
                        && GameContext.getInstance().getPlayer().getMoney() == money - 50;
            }
        });
        Client.press('2');
        Client.waitFor("the replace confirmation", topIs(MercenaryScreen2.class, 104));
        Client.press(Client.LEFT_SOFT);
        Client.waitFor("the refusal", topIs(MercenaryScreen2.class, 103));
        assertTrue(mercenaries.quaternaryText.indexOf("Specialty Scroll") >= 0);
        backToWorld();
        // submenu 2, equipment: the helm goes on (cell 0); the unidentified sword is refused (cell 4) and
        // goes back to the bag
        final MercenaryScreen2 gear = openMercenaryPage('2');
        pickFirst(gear);
        Client.waitFor("the helm worn", new Client.Condition() {
            public boolean holds() {
                return gear.state == 101 && merc.getCharacter().getBag().getSlot((byte) 5) != null
                        && BagScreen.getInstance().findByName("Iron Helm") == null;
            }
        });
        assertEquals("Iron Helm", merc.getCharacter().getBag().getSlot((byte) 5).item.getName());
        Client.press(down(), 4);
        pickFirst(gear);
        Client.waitFor("the refusal", new Client.Condition() {
            public boolean holds() {
                return gear.state == 101 && BagScreen.getInstance().findByName("Rusty Sword") != null;
            }
        });
        assertEquals(null, merc.getCharacter().getBag().getSlot((byte) 1));
        Client.press(centre());
        // cell 11, the talisman bag: the Jade Talisman goes in, the Tiger Talisman wants level 20, the Jade comes out
        Client.press(down(), 7);
        pressUntil(centre(), new Client.Condition() {
            public boolean holds() {
                return gear.state == 0;
            }
        });
        talisman(gear, 0);
        assertEquals("Jade Talisman", CurrentItemBag.getInstance().get(0).item.getName());
        Client.press(down());
        talisman(gear, 3);
        assertNotNull(BagScreen.getInstance().findByName("Tiger Talisman"));
        Client.press(up());
        Client.press(centre(), 3);
        Client.waitFor("the Jade Talisman back in the bag", new Client.Condition() {
            public boolean holds() {
                return gear.state == 4 && CurrentItemBag.getInstance().getCount() == 0
                        && BagScreen.getInstance().findByName("Jade Talisman") != null;
            }
        });
        backToWorld();
    }

    /** The talisman bag's last row: the bag picker, its first talisman sent, the answer's type code shown. */
    private static void talisman(final MercenaryScreen2 gear, final int answer) throws Exception {
        final StatePacket mercenaries = PacketDispatcher.getMercenaryHandler();
        mercenaries.blockType = -1;
        pressUntil(centre(), new Client.Condition() {
            public boolean holds() {
                return gear.state == 1;
            }
        });
        pressUntil(centre(), new Client.Condition() {
            public boolean holds() {
                return gear.state == 4;
            }
        });
        assertEquals(answer, mercenaries.blockType);
        Client.press(centre());
        Client.waitFor("the talisman bag", new Client.Condition() {
            public boolean holds() {
                return gear.state == 0;
            }
        });
    }

    /** From the world: the mercenary submenu's page of this key, the cursor moved from its tabs into the page. */
    private static MercenaryScreen2 openMercenaryPage(char key) throws Exception {
        openMercenaryMenu();
        Client.press(key);
        Client.waitFor("the mercenary page " + key, topIs(MercenaryScreen2.class, 102));
        final MercenaryScreen2 page = (MercenaryScreen2) top();
        pressUntil(down(), new Client.Condition() {
            public boolean holds() {
                return page.state == 101;
            }
        });
        return page;
    }

    /** The equipment cell under the cursor: the bag picker, its first item chosen. */
    private static void pickFirst(final MercenaryScreen2 gear) throws Exception {
        pressUntil(centre(), new Client.Condition() {
            public boolean holds() {
                return gear.state == 107;
            }
        });
        pressUntil(centre(), new Client.Condition() {
            public boolean holds() {
                return gear.state != 107;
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
