package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evrabex.MainCanvas;
import javax.microedition.lcdui.Canvas;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The NPC services, reached as a player does: the centre key beside an NPC opens its service
 * menu (CommandMenu), a number key picks the service. The stand-in's merchant stands next to the
 * spawn point; a new character has 500 copper.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NpcServiceJobsTest {
    static PlayerCharacter2 player;

    @BeforeClass
    public static void enter() throws Exception {
        player = Client.enterWorld("npcs1", "Trader");
        Client.waitFor("the money of the character", new Client.Condition() {
            public boolean holds() {
                return player.getMoney() == 500;
            }
        });
    }

    static Scene scene() {
        return EventBus2.getInstance().current();
    }

    static void fire() throws Exception {
        Client.press(MainCanvas.getInstance().getKeyCode(Canvas.FIRE));
    }

    /** Closes the result box of the screen on top (its state 103) with the centre key. */
    static void dismiss() throws Exception {
        Client.pressUntil(MainCanvas.getInstance().getKeyCode(Canvas.FIRE), new Client.Condition() {
            public boolean holds() {
                return scene().state != 103;
            }
        });
        Thread.sleep(300);
    }

    static void fire(int times) throws Exception {
        for (int i = 0; i < times; i++) {
            fire();
        }
    }

    static void right(int times) throws Exception {
        Client.press(MainCanvas.getInstance().getKeyCode(Canvas.RIGHT), times);
    }

    static void left(int times) throws Exception {
        Client.press(MainCanvas.getInstance().getKeyCode(Canvas.LEFT), times);
    }

    /** Waits until the current scene is of a type and in a state. */
    static Scene await(final Class type, final int state) throws Exception {
        Client.waitFor(type.getName() + " in state " + state, new Client.Condition() {
            public boolean holds() {
                Scene s = scene();
                return type.isInstance(s) && s.state == state;
            }
        });
        // a panel that slides in drops the keys pressed meanwhile
        Thread.sleep(800);
        return scene();
    }

    /** Talks to the NPC beside the hero and picks the service with the number key of its option. */
    static void service(int option) throws Exception {
        Client.pressUntil(MainCanvas.getInstance().getKeyCode(Canvas.FIRE), new Client.Condition() {
            public boolean holds() {
                return scene() instanceof CommandMenu && scene().state == 101;
            }
        });
        await(CommandMenu.class, 101);
        // the option bar is drawn (scroll 0 draws nothing)
        assertTrue(((SlotPanel) Client.field(scene(), "menu")).scroll != 0);
        Client.press('0' + option);
    }

    /** Leaves a service and the NPC menu, back to the world. */
    static void leave() throws Exception {
        for (int i = 0; i < 6 && GameController.getInstance().getState() != GameController.STATE_IN_GAME; i++) {
            Client.press(Client.RIGHT_SOFT);
        }
        Client.waitFor("the world", new Client.Condition() {
            public boolean holds() {
                return GameController.getInstance().getState() == GameController.STATE_IN_GAME;
            }
        });
    }

    static void money(final int copper) throws Exception {
        Client.waitFor(copper + " copper", new Client.Condition() {
            public boolean holds() {
                return player.getMoney() == copper;
            }
        });
    }

    @Test
    public void job20Shop() throws Exception {
        final UnitCommandMessage shop = PacketDispatcher.getNpcServiceHandler();
        // option 2 of the merchant: buy
        service(2);
        TradeScreen2 screen = (TradeScreen2) await(TradeScreen2.class, 102);
        assertEquals(8, shop.unitInfo.getCount());
        // the Dragon Blade (800 copper) is too dear for 500
        fire();
        right(2);
        fire(3);
        await(TradeScreen2.class, 103);
        assertEquals(4, shop.itemStatus);
        assertEquals(500, player.getMoney());
        assertNull(BagScreen.getInstance().findByName("Dragon Blade"));
        // the Bronze Helm (100) is bought
        dismiss();
        left(1);
        fire(3);
        await(TradeScreen2.class, 103);
        assertEquals(0, shop.itemStatus);
        assertNotNull(BagScreen.getInstance().findByName("Bronze Helm"));
        money(400);
        // three Health Potions (10 each) in one purchase: the number input goes past 1
        dismiss();
        left(1);
        fire(2);
        Client.press('3');
        fire(2);
        await(TradeScreen2.class, 103);
        money(370);
        fire();
        leave();
        // option 3: sell; '7' sells every white piece of equipment (the helm) at once
        service(3);
        await(TradeScreen2.class, 102);
        fire();
        // '9' first, cancelled: its confirm names the yellow grade in colour, the markup not shown
        Client.press('9');
        await(TradeScreen2.class, 110);
        assertEquals(-1, new String((char[]) Client.field(Client.field(MessageBox.getSecondaryInstance(), "lines"), "chars")).indexOf('<'));
        Client.press(Client.RIGHT_SOFT);
        await(TradeScreen2.class, 101);
        Client.press('7');
        fire();
        await(TradeScreen2.class, 103);
        assertNull(BagScreen.getInstance().findByName("Bronze Helm"));
        money(470);
        // then the sword on its own
        dismiss();
        fire(3);
        await(TradeScreen2.class, 103);
        assertEquals(0, shop.upgradeLevels[0]);
        assertNull(BagScreen.getInstance().findByName("Rusty Sword"));
        money(480);
        // the buyback tab lists both; the helm comes back for what it fetched
        dismiss();
        Client.press(Client.RIGHT_SOFT);
        right(1);
        await(TradeScreen2.class, 102);
        assertEquals(2, shop.rewardUnit.getCount());
        fire();
        await(TradeScreen2.class, 101);
        fire(2);
        await(TradeScreen2.class, 104);
        fire();
        await(TradeScreen2.class, 103);
        assertEquals(0, shop.exchangeStatus);
        money(380);
        assertNotNull(BagScreen.getInstance().findByName("Bronze Helm"));
        fire();
        leave();
        // option 4: the special shop; the charm costs gold coupons, which a new character lacks
        service(4);
        await(TradeScreen2.class, 102);
        assertEquals(2, shop.offerUnit.getCount());
        fire();
        right(1);
        fire(2);
        await(TradeScreen2.class, 103);
        assertTrue(shop.repairText, shop.repairText.indexOf("coupons") >= 0);
        fire();
        leave();
    }

    /** Counts the bag's items of a name. */
    static int inBag(String name) {
        BagScreen bag = BagScreen.getInstance();
        int n = 0;
        for (int i = 0; i < bag.getCount(); i++) {
            if (bag.get(i).item.getName().equals(name)) {
                n++;
            }
        }
        return n;
    }

    /** Waits for the depot screen in a view (1 deposit, 2 withdraw) and state. */
    static DepotScreen depot(final int kind, final int state) throws Exception {
        Client.waitFor("the depot view " + kind + " in state " + state, new Client.Condition() {
            public boolean holds() {
                return scene() instanceof DepotScreen && scene().kind == kind && scene().state == state;
            }
        });
        Thread.sleep(500);
        return (DepotScreen) scene();
    }

    @Test
    public void job24Depot() throws Exception {
        Client.backToWorld();
        final UnitCommandMessage depot = PacketDispatcher.getNpcServiceHandler();
        final BagScreen bag = BagScreen.getInstance();
        // the Merchant's depot (flag 0x4, option 8 of its menu) opens on the withdrawal view: empty
        Client.talkTo(0x4);
        Client.press('8');
        depot(2, 102);
        assertEquals(0, depot.trainedUnit.getCount());
        // the centre key on the tabs gives an empty list no focus
        fire();
        Thread.sleep(500);
        assertEquals("the focus stays on the tabs", 102, scene().state);
        // the deposit tab: '1' stores the bag's first thing, then the next one
        Client.press(UiRenderer.getPageIndex() == 0 ? Client.right() : Client.left());
        depot(1, 102);
        assertEquals("only the bag's list is shown", 1, ((ObjectList) Client.field(WidgetStack.getInstance(), "widgets")).size());
        fire();
        for (int i = 0; i < 2; i++) {
            short id = bag.get(0).item.getId();
            depot(1, 101);
            Client.press('1');
            depot(1, 103);
            assertEquals(0, depot.bin2Amounts[0]);
            assertNull(bag.findById(id));
            fire();
        }
        // the depot's two slots are full: the third thing stays in the bag
        final short kept = bag.get(0).item.getId();
        depot(1, 101);
        Client.press('1');
        depot(1, 103);
        assertEquals(2, depot.bin2Amounts[0]);
        assertNotNull(bag.findById(kept));
        fire();
        // '#', then '9' (over the purse: all of it), stores the money
        final int money = player.getMoney();
        depot(1, 101);
        Client.press('#');
        depot(1, 0);
        Client.press('9');
        fire();
        money(0);
        Client.press(Client.RIGHT_SOFT);
        // back to the withdrawal tab: both are listed; '1' takes the first back into the bag
        Client.press(Client.RIGHT_SOFT);
        depot(1, 102);
        Client.press(Client.left());
        depot(2, 102);
        assertEquals(2, depot.trainedUnit.getCount());
        String name = depot.trainedUnit.get(0).item.getName();
        int had = inBag(name);
        fire();
        depot(2, 101);
        Client.press('1');
        depot(2, 103);
        assertEquals(0, depot.binAmounts[0]);
        assertEquals(had + 1, inBag(name));
        assertEquals(1, depot.trainedUnit.getCount());
        fire();
        // '*' sorts the depot: its notice, then the sorted list
        depot(2, 101);
        Client.press('*');
        depot(2, 90);
        fire();
        // the other through its detail box and the confirm: no box is left after the answer
        depot(2, 101);
        Client.pressUntil(Client.centre(), new Client.Condition() {
            public boolean holds() {
                return scene().state == 103;
            }
        });
        fire();
        depot(2, 101);
        assertEquals(6, WidgetStack.getInstance().getTopType());
        // '#' takes the money back
        Client.press('#');
        depot(2, 0);
        Client.press('9');
        fire();
        money(money);
        leave();
    }

    @Test
    public void job25Consignment() throws Exception {
        Client.backToWorld();
        final MapPacket market = PacketDispatcher.getConsignHandler();
        final BagScreen bag = BagScreen.getInstance();
        // the Guild Master's copper counter (flag 0x100, option 5): the other player's two goods
        Client.talkTo(0x100);
        Client.press('5');
        await(ItemShopScreen.class, 102);
        assertEquals(2, market.entryItems.getCount());
        assertEquals("Bob", market.entryNames[0]);
        // the ring (5000 copper) is too dear
        fire();
        await(ItemShopScreen.class, 101);
        fire();
        await(ItemShopScreen.class, 104);
        fire();
        await(ItemShopScreen.class, 103);
        assertEquals(1, market.infoMode);
        assertEquals("You do not have enough money.", market.infoText);
        int money = player.getMoney();
        // the elixirs (60) are bought
        fire();
        await(ItemShopScreen.class, 101);
        Client.press(Client.right());
        fire();
        await(ItemShopScreen.class, 104);
        fire();
        await(ItemShopScreen.class, 103);
        assertEquals(0, market.infoMode);
        assertEquals(1, market.entryItems.getCount());
        money(money - 60);
        assertEquals(1, inBag("Mana Elixir"));
        fire();
        // the consign tab: the bag's first thing, first with no price (the client sends nothing)
        Client.pressUntil(Client.RIGHT_SOFT, new Client.Condition() {
            public boolean holds() {
                return scene().state == 102;
            }
        });
        Client.press(Client.right());
        await(ConsignScreen.class, 102);
        final String name = bag.get(0).item.getName();
        fire();
        await(ConsignScreen.class, 101);
        fire();
        await(ConsignScreen.class, 104);
        fire();
        await(ConsignScreen.class, 108);
        market.countSet = false;
        fire();
        Thread.sleep(500);
        assertEquals(108, scene().state);
        // one gold: its fee (500 copper) is more than the hero has
        Client.press(Client.down());
        Client.press('1');
        fire();
        Client.waitFor("the refusal", new Client.Condition() {
            public boolean holds() {
                return scene() instanceof Message;
            }
        });
        assertEquals(1, market.countMode);
        assertNotNull(bag.findByName(name));
        fire();
        // two silver: listed for a fee of 10 copper, the thing leaves the bag
        money = player.getMoney();
        await(ConsignScreen.class, 101);
        fire();
        await(ConsignScreen.class, 104);
        fire();
        await(ConsignScreen.class, 108);
        Client.press(Client.down());
        Client.press(Client.right());
        Client.press('2');
        fire();
        Client.waitFor("the listing", new Client.Condition() {
            public boolean holds() {
                return scene() instanceof Message;
            }
        });
        assertEquals(0, market.countMode);
        assertEquals(10, market.countValue);
        money(money - 10);
        assertNull(bag.findByName(name));
        fire();
        // the third tab lists it among the hero's own goods
        await(ConsignScreen.class, 101);
        Client.press(Client.RIGHT_SOFT);
        await(ConsignScreen.class, 102);
        Client.press(Client.right());
        await(ConsignmentScreen.class, 102);
        assertEquals(1, market.secondItems.getCount());
        assertEquals(name, market.secondItems.get(0).item.getName());
        leave();
    }

    @Test
    public void job37JobChange() throws Exception {
        Client.backToWorld();
        final UnitCommandMessage jobs = PacketDispatcher.getNpcServiceHandler();
        // the Trainer down south carries flag bit 31: option 8 of its menu
        Client.talkTo(0x80000000);
        Client.press('8');
        await(JobChangeScreen.class, 101);
        assertEquals(2, jobs.listStatus);
        // the price is stated in gold (10,000 copper each): the hero is given just that much
        Client.server.advance("Trader", 1, jobs.timerValue * 10000);
        // the second of the two jobs, confirmed: the change is made and the hero is back in the world
        Client.press(Client.down());
        fire();
        await(JobChangeScreen.class, 104);
        final int had = player.getMoney();
        fire();
        Client.waitFor("the world", new Client.Condition() {
            public boolean holds() {
                return GameController.getInstance().getState() == GameController.STATE_IN_GAME;
            }
        });
        // the first commit shows no text on success: the screen closes and the gold given is taken
        money(had);
        assertNull(scene());
        assertTrue(jobs.confirmOk);
        assertTrue(jobs.confirmText, jobs.confirmText.indexOf(jobs.listNames[1]) >= 0);
        // a second change (to the first job) is refused: the screen stays and shows why
        Client.talkTo(0x80000000);
        Client.press('8');
        final JobChangeScreen again = (JobChangeScreen) await(JobChangeScreen.class, 101);
        fire();
        await(JobChangeScreen.class, 104);
        fire();
        Client.waitFor("the refusal", new Client.Condition() {
            public boolean holds() {
                return scene() instanceof Message;
            }
        });
        assertTrue(!jobs.confirmOk);
        assertTrue(jobs.confirmText, jobs.confirmText.indexOf("already") >= 0);
        assertEquals(101, again.state);
        leave();
    }

    @Test
    public void job49GiftCode() throws Exception {
        Client.backToWorld();
        final UnitCommandMessage gift = PacketDispatcher.getNpcServiceHandler();
        final int potions = inBag("Health Potion");
        final int helms = inBag("Bronze Helm");
        // the Guild Master up north: flag 0x10000, its second option (4 in the menu) redeems a code
        Client.talkTo(0x10000);
        // a code of the wrong length is refused by the client before anything is sent
        GuildCreateScene screen = redeem("GIFT2026");
        assertEquals(103, screen.state);
        assertNull(gift.tipText);
        fire();
        // two good codes (any case) give their items
        screen = redeem("welcome2026gift");
        await(GuildCreateScene.class, 103);
        assertEquals("Gift received: Health Potion.", gift.tipText);
        fire();
        screen = redeem("STANDINSERVER01");
        await(GuildCreateScene.class, 103);
        assertEquals("Gift received: Bronze Helm.", gift.tipText);
        Client.waitFor("the gifts in the bag", new Client.Condition() {
            public boolean holds() {
                return inBag("Health Potion") == potions + 1 && inBag("Bronze Helm") == helms + 1;
            }
        });
        fire();
        leave();
    }

    /** Option 4 of the Guild Master's menu: the code form, filled and sent. */
    static GuildCreateScene redeem(String code) throws Exception {
        await(CommandMenu.class, 101);
        Client.pressUntil('4', new Client.Condition() {
            public boolean holds() {
                return javax.microedition.lcdui.Display.getDisplay(com.evrabex.MainMidlet.getInstance()).getCurrent()
                    == ConfirmForm.getInstance();
            }
        });
        GuildCreateScene screen = (GuildCreateScene) scene();
        Client.submitForm(screen, new String[] {code});
        return screen;
    }
}
