package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static unnamed.Client.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Jobs 21 to 23, the smiths' services: repair and drilling at the Merchant beside the spawn point
 * (service bit 0x2), strengthening and composing at the Smith in the map's top left corner (bit
 * 0x1000). A new character has 500 copper, two rubies, five health potions, a worn Iron Helm (1
 * socket) and a worn Knight Sword (none); this one also has the smith's forging kit: two Fire
 * Patterns (subtype 804), three Charm Scrolls (805), four Iron Ore, four Moon Dust, two spirit
 * stones (602) of levels 0 and 1 of 2 and two Lucky Charms (809). More rubies are sold at the
 * Merchant's shop.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ForgeJobsTest {
    static PlayerCharacter2 player;

    @BeforeClass
    public static void enter() throws Exception {
        Client.start();
        Client.server.giveForgeKit("Anvil");
        player = Client.enterWorld("forge1", "Anvil");
        money(500);
    }

    static void money(final int copper) throws Exception {
        waitFor(copper + " copper", new Condition() {
            public boolean holds() {
                return player.getMoney() == copper;
            }
        });
    }

    /** Waits until the top scene is of a type and in a state. */
    static Scene await(final Class type, final int state) throws Exception {
        waitFor(type.getName() + " in state " + state, new Condition() {
            public boolean holds() {
                return type.isInstance(top()) && top().state == state;
            }
        });
        return top();
    }

    static int durability(int id) {
        return BagScreen.getInstance().findById((short) id).item.getStats().getDurability();
    }

    @Test
    public void job21Repair() throws Exception {
        final UnitCommandMessage npc = PacketDispatcher.getNpcServiceHandler();
        // option 5 of the merchant: repair; its second choice lists the worn pieces in the bag
        talkTo(0x2);
        press('5');
        final RepairScreen repair = (RepairScreen) await(RepairScreen.class, 101);
        pressUntil('2', new Condition() {
            public boolean holds() {
                return repair.state == 0;
            }
        });
        assertEquals(2, npc.entryCount);
        assertEquals(80, npc.entriesVersion);
        // the helm (30 points worn, 60 copper) repaired on its own
        press(centre());
        press(centre());
        await(RepairScreen.class, 103);
        assertEquals(0, npc.stanceStatus);
        assertEquals(50, durability(4));
        assertEquals(40, durability(5));
        money(440);
        press(centre());
        await(RepairScreen.class, 0);
        press(RIGHT_SOFT);
        await(RepairScreen.class, 101);
        // the first choice: all the rest (the sword, 20 copper), after a confirm
        pressUntil('1', new Condition() {
            public boolean holds() {
                return repair.state == 104;
            }
        });
        press(centre());
        await(RepairScreen.class, 103);
        assertEquals(0, npc.moveStatus);
        assertEquals(50, durability(5));
        money(420);
        press(centre());
        await(RepairScreen.class, 101);
        // nothing is left to repair: the screen says so and sends no repair
        pressUntil('1', new Condition() {
            public boolean holds() {
                return repair.state == 103;
            }
        });
        assertEquals(0, npc.entriesVersion);
        assertEquals(100, repair.phase);
        press(centre());
        await(RepairScreen.class, 101);
        backToWorld();
    }

    @Test
    public void job22Drill() throws Exception {
        final GuildInfoPacket forge = PacketDispatcher.getForgeHandler();
        // option 6 of the merchant: drilling; the helm and the sword are listed
        talkTo(0x2);
        press('6');
        final DrillScreen drill = (DrillScreen) await(DrillScreen.class, 101);
        drillSelected(drill);
        assertEquals(0, forge.infoType);
        assertEquals(2, BagScreen.getInstance().findById((short) 4).item.getRarity());
        press(right());
        drillSelected(drill);
        assertEquals(0, forge.infoType);
        assertEquals(1, BagScreen.getInstance().findById((short) 5).item.getRarity());
        money(420 - 10 - 300);
        // the helm has the most sockets an item can have: refused, nothing paid
        press(left());
        drillSelected(drill);
        assertEquals(1, forge.infoType);
        assertEquals(2, BagScreen.getInstance().findById((short) 4).item.getRarity());
        assertEquals(110, player.getMoney());
        backToWorld();
    }

    @Test
    public void job23Forge() throws Exception {
        final GuildInfoPacket forge = PacketDispatcher.getForgeHandler();
        // the merchant's shop sells rubies (50 copper): one is bought for the smith
        talkTo(0x1);
        press('2');
        await(TradeScreen2.class, 102);
        Thread.sleep(800);
        press(centre());
        press(right(), 7);
        // past the details, one of the most the number input offers
        press(centre(), 2);
        press('1');
        pressUntil(centre(), topIs(TradeScreen2.class, 104));
        press(centre());
        money(110 - 50);
        backToWorld();
        // option 7 of the merchant: upgrading spirit stones (mode 4), an Iron Ore a level
        talkTo(0x2);
        press('7');
        await(CraftScreen.class, 101);
        upgrade(12);
        assertEquals(0, forge.typeCode);
        assertTrue(BagScreen.getInstance().findById((short) 12).item.isLevelBelowMax());
        upgrade(13);
        assertEquals(0, forge.typeCode);
        assertFalse(BagScreen.getInstance().findById((short) 13).item.isLevelBelowMax());
        // the stone at its top level again: refused on screen, nothing sent
        forge.hasAlt = false;
        press('0');
        await(CraftScreen.class, 103);
        assertFalse(forge.hasAlt);
        backToWorld();
        // option 9 of the smith: strengthening (CraftScreen mode 3), a ruby a level
        talkTo(0x1000);
        press('9');
        await(CraftScreen.class, 101);
        strengthen(4);
        assertEquals(0, forge.yType);
        assertEquals(1, BagScreen.getInstance().findById((short) 4).item.getUpgrade1().level);
        strengthen(5);
        assertEquals(0, forge.yType);
        assertEquals("Tấn công", BagScreen.getInstance().findById((short) 5).item.getUpgrade1().name);
        assertNull(BagScreen.getInstance().findById((short) 3));
        // the ruby bought at the merchant strengthens the talisman
        strengthen(6);
        assertEquals(0, forge.yType);
        assertEquals(1, BagScreen.getInstance().findById((short) 6).item.getUpgrade1().level);
        // no ruby is left for the talisman: the screen refuses without asking
        pick(6);
        assertEquals(-1, forge.flagData.children[0].item.getId());
        // a Lucky Charm (809) as extra material: the rate with its bonus (20/51)
        press(down(), 2);
        luckyCharm();
        assertEquals(5, forge.xData.valueC);
        press('0');
        await(CraftScreen.class, 103);
        press(centre());
        await(CraftScreen.class, 101);
        // '#' on its strengthening list (the cursor back on the item): what the strengthening
        // takes, and that no ruby is left
        press(up(), 2);
        forge.text = null;
        press(centre());
        await(CraftScreen.class, 111);
        pressUntil('#', new Condition() {
            public boolean holds() {
                return forge.text != null;
            }
        });
        assertTrue(forge.text, forge.text.endsWith("nguyên liệu không đủ!"));
        pressUntil(RIGHT_SOFT, topIs(CraftScreen.class, 101));
        press(RIGHT_SOFT);
        await(CommandMenu.class, 101);
        // option 7: composing (mode 1), a Great Potion of three of the five health potions
        press('7');
        await(CraftScreen.class, 101);
        recipe(1, 0);
        assertEquals(2, forge.noticeData.children[0].item.getId());
        // a Lucky Charm in the first extra slot (20/23 the rate with its bonus), then taken out with '#'
        press(down(), 2);
        luckyCharm();
        assertEquals(100, forge.settings.valueA);
        assertEquals(5, forge.settings.valueC);
        press('#');
        waitFor("the rate without the charm", new Condition() {
            public boolean holds() {
                return forge.settings.valueC == 0;
            }
        });
        press('0');
        await(CraftScreen.class, 104);
        press(centre());
        await(CraftScreen.class, 103);
        assertEquals(0, forge.captionType);
        assertNotNull(BagScreen.getInstance().findByName("Great Potion"));
        assertEquals(2, BagScreen.getInstance().findById((short) 2).getTier());
        press(centre());
        await(CraftScreen.class, 101);
        // '#' on the recipe (the kind list keeps its row, the cursor back on it from the extra slot):
        // the item it makes, then back to the screen
        press(up(), 2);
        press(centre());
        await(CraftScreen.class, 111);
        forge.listKeys = null;
        press(centre());
        waitFor("the recipes", new Condition() {
            public boolean holds() {
                return forge.listKeys != null;
            }
        });
        pressUntil('#', new Condition() {
            public boolean holds() {
                return forge.statusIcon != null && !forge.hasStatus;
            }
        });
        assertEquals(1, forge.statusType);
        assertEquals("Great Potion", forge.statusIcon.item.getName().toString());
        pressUntil(RIGHT_SOFT, topIs(CraftScreen.class, 101));
        press(RIGHT_SOFT);
        await(CommandMenu.class, 101);
        // option 6: injecting (mode 0) a Fire Pattern, one Iron Ore each; '0' with no pattern yet does nothing
        press('6');
        final CraftScreen inject = (CraftScreen) await(CraftScreen.class, 101);
        choose(4);
        press('0');
        assertEquals(101, inject.state);
        press(right());
        forge(8, 0);
        assertEquals(0, forge.subType);
        assertEquals("Fire Pattern", BagScreen.getInstance().findById((short) 4).item.getUpgrade2().name);
        choose(5);
        press(right());
        forge(8, 0);
        assertEquals(0, forge.subType);
        assertNull(BagScreen.getInstance().findById((short) 8));
        press(RIGHT_SOFT);
        await(CommandMenu.class, 101);
        // option 8: charming (mode 2), two Moon Dust a scroll; the third finds the dust gone
        press('8');
        await(CraftScreen.class, 101);
        charm(4);
        assertEquals(0, forge.titleType);
        assertEquals(1, BagScreen.getInstance().findById((short) 4).item.getInjectCount());
        charm(5);
        assertEquals(0, forge.titleType);
        assertEquals(1, BagScreen.getInstance().findById((short) 5).item.getInjectCount());
        press(left());
        choose(4);
        press(right());
        forge(9, -1);
        assertEquals(-1, forge.detail.children[0].item.getId());
        assertEquals(1, BagScreen.getInstance().findById((short) 9).getTier());
        assertNull(BagScreen.getInstance().findById((short) 10));
        backToWorld();
    }

    /** Chooses a bag item for the selected slot: the list of what fits, the item, its confirm. */
    private static void choose(int id) throws Exception {
        final CraftScreen craft = (CraftScreen) top();
        ItemList items = BagScreen.getInstance().filter(craft);
        press(centre());
        await(CraftScreen.class, 107);
        for (int i = 0; items.get(i).item.getId() != id; i++) {
            press(right());
        }
        press(centre());
        press(centre());
        await(CraftScreen.class, 101);
    }

    /** Puts one Lucky Charm (the kit's two, id 14) in the chosen extra slot: the list, its details, the count, and the rate's answer. */
    private static void luckyCharm() throws Exception {
        press(centre());
        await(CraftScreen.class, 107);
        press(centre(), 3);
        await(CraftScreen.class, 101);
    }

    /** Puts a pattern or scroll in its slot; its materials come, then '0': forged (material in the bag) or refused on screen. */
    private static void forge(int id, final int material) throws Exception {
        final GuildInfoPacket forge = PacketDispatcher.getForgeHandler();
        final CraftScreen craft = (CraftScreen) top();
        forge.detail = null;
        forge.extraData = null;
        choose(id);
        waitFor("the materials", new Condition() {
            public boolean holds() {
                return craft.state == 101 && (forge.detail != null || forge.extraData != null);
            }
        });
        press('0');
        if (material == -1) {
            await(CraftScreen.class, 103);
        } else {
            await(CraftScreen.class, 104);
            press(centre());
            await(CraftScreen.class, 103);
        }
        press(centre());
        await(CraftScreen.class, 101);
    }

    /** Charms an equipment: chosen in the first slot, a Charm Scroll in the second. */
    private static void charm(int id) throws Exception {
        press(left());
        choose(id);
        press(right());
        forge(9, 0);
    }

    /** Upgrades a spirit stone: chosen, its materials come, '0', the confirm, the answer. */
    private static void upgrade(int id) throws Exception {
        final GuildInfoPacket forge = PacketDispatcher.getForgeHandler();
        choose(id);
        waitFor("the materials", new Condition() {
            public boolean holds() {
                return forge.codeData != null && !forge.hasCodeData;
            }
        });
        press('0');
        await(CraftScreen.class, 104);
        press(centre());
        await(CraftScreen.class, 103);
        press(centre());
        await(CraftScreen.class, 101);
    }

    /** Puts a bag item in the strengthening slot and picks the first strengthening; the materials follow. */
    private static void pick(int id) throws Exception {
        final CraftScreen craft = (CraftScreen) top();
        choose(id);
        press(down());
        press(centre());
        await(CraftScreen.class, 111);
        pressUntil(centre(), new Condition() {
            public boolean holds() {
                return craft.state == 101;
            }
        });
    }

    /** Strengthens a bag item: picked, '0', the confirm, the answer, which is closed again. */
    private static void strengthen(int id) throws Exception {
        pick(id);
        press('0');
        await(CraftScreen.class, 104);
        press(centre());
        await(CraftScreen.class, 103);
        press(centre());
        await(CraftScreen.class, 101);
    }

    /** Picks a recipe: the kind list, the kind's recipes, then the recipe's materials in the slots. */
    private static void recipe(int kind, int row) throws Exception {
        final GuildInfoPacket forge = PacketDispatcher.getForgeHandler();
        forge.noticeData = null;
        press(centre());
        await(CraftScreen.class, 111);
        waitFor("the kinds", new Condition() {
            public boolean holds() {
                return forge.memberCount > 0;
            }
        });
        press(down(), kind);
        forge.listKeys = null;
        press(centre());
        waitFor("the recipes", new Condition() {
            public boolean holds() {
                return forge.listCount > 0 && forge.listKeys != null;
            }
        });
        press(right(), row);
        press(centre());
        await(CraftScreen.class, 101);
    }

    /** Drills the chosen item: its details, the fee, the answer, which is closed again. */
    private static void drillSelected(DrillScreen drill) throws Exception {
        press(centre());
        await(DrillScreen.class, 110);
        press(centre());
        await(DrillScreen.class, 104);
        press(centre());
        await(DrillScreen.class, 103);
        press(centre());
        await(DrillScreen.class, 101);
    }
}
