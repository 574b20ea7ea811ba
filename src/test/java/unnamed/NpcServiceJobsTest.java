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
        return scene();
    }

    /** Talks to the NPC beside the hero and picks the service with the number key of its option. */
    static void service(int option) throws Exception {
        for (int i = 0; i < 10 && !(scene() instanceof CommandMenu); i++) {
            fire();
            Thread.sleep(500);
        }
        await(CommandMenu.class, 101);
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
        final UnitCommandMessage shop = PacketDispatcher.getItemHandler();
        // option 2 of the merchant: buy
        service(2);
        TradeScreen2 screen = (TradeScreen2) await(TradeScreen2.class, 102);
        assertEquals(3, shop.unitInfo.getCount());
        // the Dragon Blade (800 copper) is too dear for 500
        fire();
        right(2);
        fire(3);
        await(TradeScreen2.class, 103);
        assertEquals(4, shop.itemStatus);
        assertEquals(500, player.getMoney());
        assertNull(BagScreen.getInstance().findByName("Dragon Blade"));
        // the Bronze Helm (100) is bought
        fire();
        left(1);
        fire(3);
        await(TradeScreen2.class, 103);
        assertEquals(0, shop.itemStatus);
        assertNotNull(BagScreen.getInstance().findByName("Bronze Helm"));
        money(400);
        fire();
        leave();
        // option 3: sell; '7' sells every white piece of equipment (the helm) at once
        service(3);
        await(TradeScreen2.class, 102);
        fire();
        Client.press('7');
        fire();
        await(TradeScreen2.class, 103);
        assertNull(BagScreen.getInstance().findByName("Bronze Helm"));
        money(500);
        // then the sword on its own
        fire();
        fire(3);
        await(TradeScreen2.class, 103);
        assertEquals(0, shop.upgradeLevels[0]);
        assertNull(BagScreen.getInstance().findByName("Rusty Sword"));
        money(510);
        // the buyback tab lists both; the helm comes back for what it fetched
        fire();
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
        money(410);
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
}
