package unnamed;

import static unnamed.Client.*;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Jobs 14 to 19 in the world: the bag, stat points, talismans, another player's equipment (from
 * the standings), card combine and inlay, and the titles panel, reached from the main menu.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CharacterJobsTest {
    @BeforeClass
    public static void enter() throws Exception {
        Client.enterWorld("keeper", "Kiri");
    }

    private static final int STAR = 42;

    private static ItemActionScreen openBag() throws Exception {
        Client.waitFor("the world", new Client.Condition() {
            public boolean holds() {
                return GameController.getInstance().getState() == GameController.STATE_IN_GAME;
            }
        });
        return (ItemActionScreen) openItemsEntry('2', ItemActionScreen.class);
    }

    /** The main menu's items page ('2'), then its entry on a digit, until that screen takes keys. */
    private static Scene openItemsEntry(char entry, final Class type) throws Exception {
        openMenu();
        pressUntil('2', new Client.Condition() {
            public boolean holds() {
                return top().state == 3;
            }
        });
        pressUntil(entry, new Client.Condition() {
            public boolean holds() {
                return type.isInstance(top()) && top().state == 102;
            }
        });
        return top();
    }

    /** A key that takes the screen to a state. */
    private static void key(int key, final Scene scene, final int state) throws Exception {
        Client.press(key);
        waitState(scene, state);
    }

    /** The chosen item's details, then its option menu. */
    private static void menu(ItemActionScreen bag) throws Exception {
        Client.press(Client.FIRE);
        Client.waitFor("the item's details", new Client.Condition() {
            public boolean holds() {
                return WidgetStack.getInstance().getTopType() == 1;
            }
        });
        key(Client.FIRE, bag, 105);
    }

    /** Closes a result box, back to the item list. */
    private static void dismiss(ItemActionScreen bag) throws Exception {
        Client.press(Client.FIRE);
        Client.waitFor("the item list", new Client.Condition() {
            public boolean holds() {
                return WidgetStack.getInstance().getTopType() == -1;
            }
        });
        assertEquals(101, bag.state);
    }

    @Test
    public void job14Bag() throws Exception {
        final ItemActionScreen bag = openBag();
        assertEquals(7, BagScreen.getInstance().getCount());
        assertEquals("Rusty Sword", BagScreen.getInstance().get(0).item.getName());
        // the helm strengthened once, as the smith does it (ForgeJobsTest): the sort shows it
        Object world = field(Client.server, "world");
        java.lang.reflect.Method find = world.getClass().getDeclaredMethod("character", String.class);
        find.setAccessible(true);
        for (Object it : (java.util.List) field(find.invoke(world, "Kiri"), "bag")) {
            Object[][] strength = {{"upgrade", "Phòng thủ"}, {"upgradeLevel", 1}, {"upgradeKey", "def"}};
            for (int i = 0; i < 3 && "Iron Helm".equals(field(it, "name")); i++) {
                java.lang.reflect.Field f = it.getClass().getDeclaredField((String) strength[i][0]);
                f.setAccessible(true);
                f.set(it, strength[i][1]);
            }
        }
        // sort: the stand-in orders the bag by category
        key(STAR, bag, 103);
        assertEquals("Health Potion", BagScreen.getInstance().get(0).item.getName());
        dismiss(bag);
        final InventoryState handler = PacketDispatcher.getGroupHandler();
        // the potion: identifying it is refused, using it takes one away
        menu(bag);
        key('1', bag, 103);
        assertEquals(2, handler.altKind);
        dismiss(bag);
        menu(bag);
        key('2', bag, 104);
        key(Client.FIRE, bag, 103);
        assertEquals(4, BagScreen.getInstance().get(0).getTier());
        dismiss(bag);
        // the potion shown on a channel ("rao bán"): the world channel, the first of the terms; the line is told there
        menu(bag);
        key('3', bag, 7);
        key(Client.FIRE, bag, 103);
        ChannelList worldTab = ((ChannelList[]) field(ChatScreen3.getInstance(), "channels"))[1];
        Object line = field(worldTab.get(worldTab.size() - 1).getItem(), "text");
        assertEquals("Kiri: Selling 【Health Potion】, whisper me.", new String((char[]) field(line, "chars"), 0, ((Integer) field(line, "itemCount")).intValue()));
        dismiss(bag);
        // the sword: identified, then equipped
        Client.press(right());
        menu(bag);
        Client.press('1');
        Client.waitFor("the identified sword", new Client.Condition() {
            public boolean holds() {
                return BagScreen.getInstance().get(1).item.getEquipFlag() == 1 && WidgetStack.getInstance().getTopType() == 1;
            }
        });
        assertTrue("a sword's kind", BagScreen.getInstance().get(1).item.getTooltip().toString().indexOf("gươmcấp") >= 0);
        key(Client.FIRE, bag, 105);
        key('1', bag, 103);
        assertEquals(6, BagScreen.getInstance().getCount());
        assertEquals("Rusty Sword", EquipSlots.getInstance().getSlot((byte) 1).item.getName());
        dismiss(bag);
        // a second sword: too high a level to wear, then disassembled
        assertEquals("Knight Sword", BagScreen.getInstance().get(1).item.getName());
        menu(bag);
        key('1', bag, 103);
        assertEquals(1, PacketDispatcher.getGroupHandler().nameType);
        assertNotNull(BagScreen.getInstance().findById((short) 5));
        dismiss(bag);
        menu(bag);
        key('3', bag, 104);
        key(Client.FIRE, bag, 103);
        assertNull(BagScreen.getInstance().findById((short) 5));
        dismiss(bag);
        // the helm: a ruby inlaid in its socket, then the gems removed
        final GuildInfoPacket forge = PacketDispatcher.getForgeHandler();
        assertEquals("Iron Helm", BagScreen.getInstance().get(1).item.getName());
        menu(bag);
        key('2', bag, 13);
        Client.press(Client.FIRE);
        key(Client.FIRE, bag, 15);
        key(Client.FIRE, bag, 103);
        assertEquals(0, forge.fourthType);
        assertEquals(1, BagScreen.getInstance().findById((short) 4).item.getStats().getAttrCount());
        assertEquals(1, BagScreen.getInstance().findById((short) 3).getTier());
        dismiss(bag);
        menu(bag);
        key('3', bag, 104);
        key(Client.FIRE, bag, 103);
        assertEquals(0, BagScreen.getInstance().findById((short) 4).item.getStats().getAttrCount());
        dismiss(bag);
        // the last ruby discarded
        Client.press(right(), 2);
        assertEquals("Ruby", BagScreen.getInstance().get(3).item.getName());
        menu(bag);
        key('3', bag, 104);
        key(Client.FIRE, bag, 4);
        key(Client.LEFT_SOFT, bag, 103);
        assertNull(BagScreen.getInstance().findById((short) 3));
        assertEquals(4, BagScreen.getInstance().getCount());
        dismiss(bag);
        // the helm's strengthening removed (its menu's fifth row), confirmed and answered
        assertEquals(1, BagScreen.getInstance().get(3).item.getUpgrade1().level);
        menu(bag);
        key('5', bag, 104);
        key(Client.FIRE, bag, 103);
        assertNull(BagScreen.getInstance().findById((short) 4).item.getUpgrade1());
        dismiss(bag);
        // the potion's line on the world tab: its item link, the line's second (chat action 10), shows the item (238/6)
        backToWorld();
        final ChatScreen3 chat = chatTab(1);
        Client.press(Client.down());
        Client.press(right());
        assertEquals(1, ((ChannelList[]) Client.field(chat, "channels"))[1].getCurrent().getItem().getAmount());
        Client.press(Client.LEFT_SOFT);
        Client.press('1');
        waitState(chat, 6);
        assertEquals(0, PacketDispatcher.getSystemHandler().argMode);
        backToWorld();
        // the merchant's goods 4 to 6: a pill used from the bag, a chest to open, a writ offering a quest
        String[] goods = {"Wisdom Pill", "Treasure Chest", "Merchant's Writ"};
        talkTo(0x1);
        Client.press('2');
        Client.waitFor("the goods", topIs(TradeScreen2.class, 102));
        Thread.sleep(800);
        Client.press(centre());
        Client.press(right(), 4);
        for (final String name : goods) {
            if (name == goods[0]) {
                // the pills stack: past the details, the number input offers the most one purchase takes; one is asked
                Client.press(centre(), 2);
                Client.press('1');
            }
            pressUntil(centre(), topIs(TradeScreen2.class, 104));
            Client.press(centre());
            Client.waitFor(name, new Client.Condition() {
                public boolean holds() {
                    return BagScreen.getInstance().findByName(name) != null;
                }
            });
            Client.press(centre());
            Client.press(right());
        }
        backToWorld();
        final ItemActionScreen bag2 = openBag();
        key(Client.FIRE, bag2, 101);
        final PlayerCharacter2 hero = GameContext.getInstance().getPlayer();
        final int exp = hero.getConfig().maxMp;
        final int money = hero.getMoney();
        // "sử dụng" (bag action 3, 3/4): the pill taken away, its experience given (2/21)
        chooseItem(bag2, goods[0]);
        key('2', bag2, 103);
        Client.waitFor("the pill's experience", new Client.Condition() {
            public boolean holds() {
                return hero.getConfig().maxMp == exp + 50;
            }
        });
        assertNull(BagScreen.getInstance().findByName(goods[0]));
        dismiss(bag2);
        // "Mở" (action 6, 3/48): three potions and a silver from the chest
        chooseItem(bag2, goods[1]);
        key('2', bag2, 103);
        assertNull(BagScreen.getInstance().findByName(goods[1]));
        assertEquals(money + 100, hero.getMoney());
        dismiss(bag2);
        // "Nhiệm vụ" (action 10): the writ's quest on TargetPanel (7/16), its pages, taken (7/18)
        chooseItem(bag2, goods[2]);
        key('2', bag2, 111);
        final InventoryMessage quests = PacketDispatcher.getQuestHandler();
        Client.waitFor("the writ's quest", new Client.Condition() {
            public boolean holds() {
                return quests.extraOwner != null && !quests.extraLoaded;
            }
        });
        assertEquals("The Merchant's Writ", quests.extraOwner.reward.title);
        Client.press(centre(), 4);
        Client.waitFor("the quest taken", new Client.Condition() {
            public boolean holds() {
                return "Đã nhận nhiệm vụ【The Merchant's Writ】.".equals(quests.titleLabel);
            }
        });
        assertNull(BagScreen.getInstance().findByName(goods[2]));
        key(centre(), bag2, 101);
    }

    /** The bag item of this name under the cursor, then its option menu. */
    private static void chooseItem(ItemActionScreen bag, String name) throws Exception {
        int i = 0;
        while (!name.equals(BagScreen.getInstance().get(i).item.getName())) {
            i++;
        }
        ((ItemListView) field(bag, "itemPanel")).setCursor(i);
        menu(bag);
    }

    @Test
    public void job15StatPointsAndPotionThresholds() throws Exception {
        final ItemActionScreen bag = (ItemActionScreen) top();
        key(Client.RIGHT_SOFT, bag, 102);
        Client.press(left());
        Client.waitFor("the stat page", new Client.Condition() {
            public boolean holds() {
                return top() instanceof StatAllocScreen && top().state == 102;
            }
        });
        final StatAllocScreen stats = (StatAllocScreen) top();
        assertEquals(5, GameContext.getInstance().getPlayer().getConfig().speedA);
        key(Client.FIRE, stats, 101);
        // three points to strength, then agility takes the two left and no more
        Client.press(right(), 3);
        Client.press(Client.down(), 2);
        Client.press(right(), 3);
        key(Client.LEFT_SOFT, stats, 104);
        Client.press(Client.FIRE);
        waitState(stats, 103);
        assertEquals(0, PacketDispatcher.getRoleHandler().subType);
        CharacterData config = GameContext.getInstance().getPlayer().getConfig();
        assertEquals(8, config.hitRate);
        assertEquals(7, config.dodgeRate);
        assertEquals(0, config.speedA);
        // the reply's bars, full, stay within the record's max HP and MP
        assertEquals(100, GameContext.getInstance().getPlayer().getCurrentHp());
        assertEquals(50, GameContext.getInstance().getPlayer().getCurrentMp());
        key(Client.FIRE, stats, 101);
        // no points left: saving asks nothing
        Client.press(Client.LEFT_SOFT);
        assertEquals(101, stats.state);
        assertEquals(-1, WidgetStack.getInstance().getTopType());
        // the potion thresholds: HP one step up, MP typed in
        int hp = GameSettings.getInstance().getPrimaryPoints();
        Client.press(Client.down(), 2);
        Client.press(right());
        assertEquals(Math.min(100, hp + 10), GameSettings.getInstance().getPrimaryPoints());
        Client.press(Client.down(), 2);
        key(Client.LEFT_SOFT, stats, 108);
        Client.press('3');
        Client.press('5');
        key(Client.LEFT_SOFT, stats, 101);
        assertEquals(35, GameSettings.getInstance().getSecondaryPoints());
    }

    private static void openMenu() throws Exception {
        pressUntil(Client.LEFT_SOFT, new Client.Condition() {
            public boolean holds() {
                return top() instanceof MercenaryMenuScreen && top().state == 0;
            }
        });
    }

    @Test
    public void job16Talismans() throws Exception {
        backToWorld();
        openItemsEntry('3', BattleEquipScreen.class);
        final BattleEquipScreen screen = (BattleEquipScreen) top();
        key(Client.FIRE, screen, 101);
        // the talisman slot: second column, last row
        Client.press(right());
        Client.press(Client.down(), 5);
        key(Client.FIRE, screen, 0);
        // the tiger talisman needs level 20
        key(Client.FIRE, screen, 1);
        Client.press(right());
        Client.press(Client.FIRE);
        key(Client.FIRE, screen, 4);
        assertEquals(3, PacketDispatcher.getGroupHandler().routeKind);
        assertEquals(0, WeightPanel.getInstance().getCount());
        key(Client.FIRE, screen, 0);
        // the jade talisman is put on
        key(Client.FIRE, screen, 1);
        Client.press(Client.FIRE);
        key(Client.FIRE, screen, 4);
        assertEquals(0, PacketDispatcher.getGroupHandler().routeKind);
        assertEquals("Jade Talisman", WeightPanel.getInstance().get(0).item.getName());
        assertNull(BagScreen.getInstance().findById((short) 6));
        key(Client.FIRE, screen, 0);
        // and taken off again
        Client.press(Client.FIRE);
        Client.waitFor("the talisman's details", new Client.Condition() {
            public boolean holds() {
                return WidgetStack.getInstance().getTopType() == 1;
            }
        });
        Client.press(Client.FIRE);
        key('1', screen, 4);
        assertEquals(0, WeightPanel.getInstance().getCount());
        assertNotNull(BagScreen.getInstance().findById((short) 6));
        key(Client.FIRE, screen, 0);
        // level 2 brings a skill point (3/35); on the skill page the first skill is raised with it
        // (4/4): its level 2, the point spent
        Client.server.advance("Kiri", 2, 0);
        final PlayerCharacter2 hero = GameContext.getInstance().getPlayer();
        Client.waitFor("the skill point", new Client.Condition() {
            public boolean holds() {
                return hero.getSkillPoints() == 1;
            }
        });
        backToWorld();
        final Scene skills = openItemsEntry('4', BattlefieldScreen.class);
        key(Client.FIRE, skills, 101);
        Client.press(Client.FIRE);
        key('1', skills, 103);
        assertEquals(2, SkillBar.getInstance().getRow(0)[0].level);
        assertEquals(0, hero.getSkillPoints());
        backToWorld();
        // back to level 1, which the titles panel's honour shows
        Client.server.advance("Kiri", 1, 0);
    }

    @Test
    public void job17InspectEquipment() throws Exception {
        Client.server.addPlayer("wanderer", "Rover", 9);
        backToWorld();
        pressUntil(Client.RIGHT_SOFT, new Client.Condition() {
            public boolean holds() {
                return top() instanceof MercenaryMenuScreen && top().state == 1;
            }
        });
        pressUntil('6', new Client.Condition() {
            public boolean holds() {
                return top() instanceof MenuScreen;
            }
        });
        pressUntil('2', new Client.Condition() {
            public boolean holds() {
                return top().state == 110;
            }
        });
        pressUntil('1', new Client.Condition() {
            public boolean holds() {
                return top() instanceof GuildRankScreen && top().state == 102;
            }
        });
        final GuildRankScreen ranks = (GuildRankScreen) top();
        final GameStateMessage info = PacketDispatcher.getRoleHandler();
        int me = -1;
        int rover = -1;
        for (int i = 0; i < info.attrCount; i++) {
            if ("Kiri".equals(info.attrs[i].name)) {
                me = i;
            } else if ("Rover".equals(info.attrs[i].name)) {
                rover = i;
            }
        }
        assertTrue(me >= 0 && rover >= 0);
        key(Client.FIRE, ranks, 101);
        // the hero's own equipment: the sword worn in the bag job
        Client.press(Client.down(), me);
        key(Client.FIRE, ranks, 105);
        info.hqInfo = null;
        key('2', ranks, 111);
        Client.waitFor("the equipment", new Client.Condition() {
            public boolean holds() {
                return info.hqInfo != null;
            }
        });
        assertEquals(0, info.hqFlag);
        assertEquals("Kiri", info.hqInfo.profile.member.name);
        assertEquals("Rusty Sword", info.hqInfo.equipSlots.getSlot((byte) 1).item.getName());
        key(Client.RIGHT_SOFT, ranks, 101);
        // a player who is not online cannot be looked at
        Client.press(me < rover ? Client.down() : Client.up(), Math.abs(rover - me));
        key(Client.FIRE, ranks, 105);
        key('2', ranks, 111);
        Client.waitFor("the refusal", new Client.Condition() {
            public boolean holds() {
                return info.hqFlag == 1;
            }
        });
        key(Client.FIRE, ranks, 101);
    }

    @Test
    public void job18CardCombineAndInlay() throws Exception {
        backToWorld();
        openItemsEntry('5', CardCombineScreen.class);
        final CardCombineScreen combine = (CardCombineScreen) top();
        final InventoryState cards = PacketDispatcher.getGroupHandler();
        // one card combined (the wolf): slot 2 opens with two
        assertEquals(1, cards.extraCounter);
        assertEquals(2, cards.matrixData[1]);
        key(Client.FIRE, combine, 101);
        key(Client.down(), combine, 110);
        // the bear card from its two pieces
        Client.press(Client.down(), 2);
        key(Client.FIRE, combine, 107);
        assertEquals("Thẻ Gấu", cards.detailC);
        key(Client.FIRE, combine, 104);
        key(Client.FIRE, combine, 103);
        assertEquals(2, cards.extraCounter);
        assertEquals(0, cards.matrixData[1]);
        assertEquals(1, cards.groupFlags[0][1]);
        key(Client.FIRE, combine, 107);
        key(Client.RIGHT_SOFT, combine, 110);
        // the tiger card needs three pieces, the hero has one
        Client.press(Client.down(), 2);
        key(Client.FIRE, combine, 107);
        assertEquals("Thẻ Hổ", cards.detailC);
        key(Client.FIRE, combine, 103);
        assertEquals(-1, cards.badgeKind);
        assertEquals(0, cards.groupFlags[1][0]);
        key(Client.FIRE, combine, 107);
        // the inlay panel: both cards fit slot 1, the wolf goes in, then the bear in slot 2
        backToWorld();
        openItemsEntry('1', CardEquipPanel.class);
        final CardEquipPanel panel = (CardEquipPanel) top();
        key(Client.FIRE, panel, 101);
        key(Client.FIRE, panel, 111);
        assertEquals(2, cards.slotCount);
        key(Client.FIRE, panel, 103);
        assertEquals(101, cards.tableIds[0]);
        key(Client.FIRE, panel, 101);
        Client.press(right());
        key(Client.FIRE, panel, 111);
        assertEquals(1, cards.slotCount);
        key(Client.FIRE, panel, 103);
        assertEquals(2, cards.tableCount);
        key(Client.FIRE, panel, 101);
        // slot 3 stays shut until three cards are combined
        Client.press(right());
        key(Client.FIRE, panel, 103);
        assertEquals(-1, cards.subKind);
        key(Client.FIRE, panel, 101);
        // the wolf card taken out of slot 1
        Client.press(left(), 2);
        key(Client.FIRE, panel, 104);
        key(Client.FIRE, panel, 105);
        key('2', panel, 103);
        assertEquals(1, cards.tableCount);
        assertEquals(102, cards.tableIds[0]);
        key(Client.FIRE, panel, 101);
    }

    @Test
    public void job19TitlesPanel() throws Exception {
        backToWorld();
        openMenu();
        pressUntil('3', new Client.Condition() {
            public boolean holds() {
                return top() instanceof CharacterPanelScreen && top().state == 102;
            }
        });
        final CharacterPanelScreen panel = (CharacterPanelScreen) top();
        final GameStateMessage info = PacketDispatcher.getRoleHandler();
        assertEquals(2, info.secondCount);
        assertEquals("Tân thủ", info.rowNames[0]);
        // tab 0: the title worn only tells so; the other is worn after a cancelled first try
        key(Client.down(), panel, 101);
        Client.press(Client.down());
        key(Client.FIRE, panel, 103);
        assertTrue(info.title, info.title.indexOf("đang được đeo") > 0);
        key(Client.FIRE, panel, 101);
        Client.press(Client.down());
        key(Client.FIRE, panel, 104);
        key(Client.RIGHT_SOFT, panel, 101);
        assertEquals(1, info.secondFlags[1]);
        key(Client.FIRE, panel, 104);
        key(Client.FIRE, panel, 103);
        assertEquals("Đã đeo danh hiệu【Thợ săn】.", PacketDispatcher.getMapHandler().newsText);
        assertEquals(0, info.secondFlags[1]);
        assertEquals(1, info.secondFlags[0]);
        key(Client.FIRE, panel, 101);
        // tab 1: how a title was earned
        Client.press(Client.up());
        key(Client.up(), panel, 102);
        Client.press(right());
        key(Client.down(), panel, 101);
        Client.press(Client.down());
        key(Client.FIRE, panel, 103);
        assertEquals("【Tân thủ】: Nhận khi tạo nhân vật", info.title);
        key(Client.FIRE, panel, 101);
        // tab 2: a badge's detail, held by the client
        key(Client.up(), panel, 102);
        Client.press(right());
        key(Client.down(), panel, 101);
        Client.press(Client.down());
        key(Client.FIRE, panel, 103);
        assertEquals("Lữ khách", PacketDispatcher.getGuildHandler().badges[0][0]);
        key(Client.FIRE, panel, 101);
        // tab 3: an honour by its id
        key(Client.up(), panel, 102);
        Client.press(right());
        key(Client.down(), panel, 101);
        Client.press(Client.down());
        key(Client.FIRE, panel, 103);
        assertEquals("Cấp độ hiện tại: 1", info.title);
        key(Client.FIRE, panel, 101);
    }

}
