package unnamed;

import static unnamed.Client.*;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The paid-currency jobs, reached from the world through the in-game menu's first entry (the mall
 * menu, RechargeScreen2): recharge / gold exchange (46) and the item mall with its promotions (47),
 * against the stand-in server, which has no payment backend: the hero holds no ingots unless a
 * test pays them in.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PaymentJobsTest {
    static final String HERO = "Buyer";

    @BeforeClass
    public static void enter() throws Exception {
        Client.enterWorld("payacct", HERO);
    }

    /** The test pays ingots in, standing in for a payment the stand-in never credits. */
    static void payIngots(int count) throws Exception {
        Object world = field(Client.server, "world");
        synchronized (world) {
            for (Object account : ((java.util.Map) field(world, "accounts")).values()) {
                for (Object c : (java.util.List) field(account, "characters")) {
                    if (HERO.equals(field(c, "name"))) {
                        java.lang.reflect.Field f = c.getClass().getDeclaredField("ingots");
                        f.setAccessible(true);
                        f.setInt(c, f.getInt(c) + count);
                    }
                }
            }
        }
    }

    /** From the world: the in-game menu (right soft key), entry 1, the mall menu. */
    static void openMallMenu() throws Exception {
        waitFor("the world", new Condition() {
            public boolean holds() {
                return GameController.getInstance().getState() == GameController.STATE_IN_GAME;
            }
        });
        pressUntil(RIGHT_SOFT, topIs(MercenaryMenuScreen.class, -1));
        pressUntil('1', topIs(RechargeScreen2.class, 101));
    }

    static Condition exchangeStep(final RechargeScreen screen, final int step) {
        return new Condition() {
            public boolean holds() {
                try {
                    return screen.state == 7 && ((Number) field(screen, "nextState")).intValue() == step;
                } catch (Exception e) {
                    return false;
                }
            }
        };
    }

    @Test
    public void job46RechargeCardTopUpFromTheGiftNotice() throws Exception {
        final NoticeMessage notice = PacketDispatcher.getMapHandler();
        // an offline hang of 2 hours for one of the two gift cards given; the game is left
        Client.server.giveCoupons(HERO, 2);
        pressUntil('1', topIs(OfflineSetupScreen.class, 101));
        pressUntil(LEFT_SOFT, topIs(OfflineSetupScreen.class, 104));
        pressUntil(LEFT_SOFT, topIs(OfflineSetupScreen.class, 103));
        assertEquals("Offline hang set for 2 hours.", notice.alertText);
        press(LEFT_SOFT);
        waitFor("the welcome screen", new Condition() {
            public boolean holds() {
                return NetworkSetupScreen.getInstance().state == 8;
            }
        });
        // back in the world the hang is over; its gift notice offers it again for the card left, accepted
        quickLogin();
        waitFor("the gift notice", new Condition() {
            public boolean holds() {
                return PacketDispatcher.getMapHandler().dialogText != null && !PacketDispatcher.getMapHandler().dialogLoaded;
            }
        });
        assertEquals(0, PacketDispatcher.getMapHandler().dialogType);
        pressUntil(LEFT_SOFT, new Condition() {
            public boolean holds() {
                return "Offline hang set for 2 hours.".equals(PacketDispatcher.getMapHandler().alertText);
            }
        });
        press(LEFT_SOFT);
        logout();
        // the next time no gift card is left: sorry, then the recharge screen
        quickLogin();
        waitFor("the gift notice", new Condition() {
            public boolean holds() {
                return PacketDispatcher.getMapHandler().dialogType == 1 && !PacketDispatcher.getMapHandler().dialogLoaded;
            }
        });
        press(LEFT_SOFT);
        pressUntil(LEFT_SOFT, topIs(RechargeScreen.class, 0));
        final RechargeScreen recharge = (RechargeScreen) top();
        // the third entry, card top-up: its terms once, the card and value, then the serial and password
        press(down(), 2);
        pressUntil(LEFT_SOFT, topIs(RechargeScreen.class, 1));
        pressUntil(LEFT_SOFT, topIs(RechargeScreen.class, 4));
        pressUntil(LEFT_SOFT, topIs(RechargeScreen.class, 1));
        assertEquals(1, PlayerProfile.getInstance().getFlagA());
        assertEquals(0, PlayerProfile.getInstance().getFlagB());
        pressUntil(LEFT_SOFT, topIs(RechargeScreen.class, 3));
        press(down());
        press(right());
        pressUntil(LEFT_SOFT, topIs(RechargeScreen.class, 5));
        // an empty serial number is refused by the client
        press(LEFT_SOFT);
        assertEquals(Boolean.TRUE, field(recharge, "showingNotice"));
        pressUntil(LEFT_SOFT, new Condition() {
            public boolean holds() {
                return !PacketDispatcher.getRechargeHandler().hasNotice && Boolean.FALSE.equals(fieldOf(recharge, "showingNotice"));
            }
        });
        press('1', 1);
        press('2');
        press(down());
        press('9');
        assertEquals("12", field(recharge, "serialNumber"));
        assertEquals("9", field(recharge, "password"));
        press(LEFT_SOFT);
        press(LEFT_SOFT);
        // the stand-in has no payment backend: the 50 yuan card is not credited
        waitFor("the answer to the card", new Condition() {
            public boolean holds() {
                return Boolean.TRUE.equals(fieldOf(recharge, "showingNotice"));
            }
        });
        String answer = PacketDispatcher.getRechargeHandler().noticeText;
        assertTrue(answer, answer.indexOf("50 yuan Phone card 12 was not accepted") >= 0);
        pressUntil(LEFT_SOFT, topIs(RechargeScreen.class, 3));
        pressUntil(RIGHT_SOFT, topIs(RechargeScreen.class, 0));
        // the second entry, SMS top-up: its own terms, the 30 yuan tier, sent to the SMS stand-in, which sends nothing
        press(up());
        pressUntil(LEFT_SOFT, topIs(RechargeScreen.class, 1));
        pressUntil(LEFT_SOFT, topIs(RechargeScreen.class, 4));
        pressUntil(LEFT_SOFT, topIs(RechargeScreen.class, 1));
        assertEquals(1, PlayerProfile.getInstance().getFlagB());
        pressUntil(LEFT_SOFT, topIs(RechargeScreen.class, 8));
        press(right());
        assertEquals(1, field(recharge, "cardIndex"));
        press(LEFT_SOFT);
        pressUntil(LEFT_SOFT, topIs(RechargeScreen.class, 9));
        waitFor("the answer of the SMS service", new Condition() {
            public boolean holds() {
                return Boolean.TRUE.equals(fieldOf(recharge, "detailShown"));
            }
        });
        assertEquals(Boolean.FALSE, field(recharge, "ready"));
        pressUntil(LEFT_SOFT, topIs(RechargeScreen.class, 8));
        pressUntil(RIGHT_SOFT, topIs(RechargeScreen.class, 0));
        pressUntil(RIGHT_SOFT, new Condition() {
            public boolean holds() {
                return GameController.getInstance().getState() == GameController.STATE_IN_GAME;
            }
        });
    }

    static Object fieldOf(Object o, String name) {
        try {
            return field(o, name);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void job46RechargeGoldExchange() throws Exception {
        final PlayerCharacter2 player = GameContext.getInstance().getPlayer();
        final ServerInfoMessage pay = PacketDispatcher.getRechargeHandler();
        openMallMenu();
        // the second entry only tells that this game takes no recharge
        pressUntil('2', topIs(RechargeScreen2.class, 103));
        pressUntil(LEFT_SOFT, topIs(RechargeScreen2.class, 101));
        // "recharge" opens the gold exchange; the profile (SMS and card terms) comes with it
        pressUntil('3', topIs(RechargeScreen.class, 7));
        RechargeScreen exchange = (RechargeScreen) top();
        waitFor("the recharge profile", new Condition() {
            public boolean holds() {
                return PlayerProfile.getInstance().getVersion() == 1;
            }
        });
        assertEquals(1, PlayerProfile.getInstance().detailCount());
        // nothing entered, then 3 ingots while the hero holds none: both refused by the client
        pressUntil(LEFT_SOFT, exchangeStep(exchange, 20));
        pressUntil(LEFT_SOFT, exchangeStep(exchange, 0));
        press('3');
        assertEquals(3, ((NumberInput) field(exchange, "goldExchange")).getValue());
        assertEquals(0, player.getGold());
        pressUntil(LEFT_SOFT, exchangeStep(exchange, 20));
        pressUntil(LEFT_SOFT, exchangeStep(exchange, 0));
        pressUntil(RIGHT_SOFT, topIs(RechargeScreen2.class, 101));
        // paid in by the test: 2 ingots become 20 gift cards
        payIngots(2);
        int cards = player.getCouponCount();
        pressUntil('3', topIs(RechargeScreen.class, 7));
        exchange = (RechargeScreen) top();
        waitFor("the wallet", new Condition() {
            public boolean holds() {
                return player.getGold() == 2;
            }
        });
        press('2');
        assertEquals(2, ((NumberInput) field(exchange, "goldExchange")).getValue());
        pressUntil(LEFT_SOFT, exchangeStep(exchange, 30));
        press(LEFT_SOFT);
        waitFor("the exchange answer", exchangeStep(exchange, 10));
        assertEquals(0, pay.resultCode);
        assertEquals(2, pay.gainedText);
        assertEquals(20, pay.spentText);
        waitFor("the gift cards", new Condition() {
            public boolean holds() {
                return player.getGold() == 0;
            }
        });
        assertEquals(cards + 20, player.getCouponCount());
        // declining to exchange more ends the menus
        pressUntil(RIGHT_SOFT, new Condition() {
            public boolean holds() {
                return GameController.getInstance().getState() == GameController.STATE_IN_GAME;
            }
        });
    }

    /** Picks how to pay for the mall item under the cursor (1 ingots, 2 gift cards) and waits for the answer. */
    static String buyInMall(final ShopPurchaseScreen mall, char currency) throws Exception {
        final GroupMessage shop = PacketDispatcher.getMallHandler();
        pressUntil(LEFT_SOFT, topIs(ShopPurchaseScreen.class, 104));
        pressUntil(LEFT_SOFT, topIs(ShopPurchaseScreen.class, 105));
        pressUntil(currency, new Condition() {
            public boolean holds() {
                return mall.state == 106 || mall.state == 103;
            }
        });
        waitFor("the mall's answer", topIs(ShopPurchaseScreen.class, 103));
        String answer = shop.extra;
        pressUntil(LEFT_SOFT, topIs(ShopPurchaseScreen.class, 101));
        return answer;
    }

    @Test
    public void job47ItemMallAndPromotions() throws Exception {
        final PlayerCharacter2 player = GameContext.getInstance().getPlayer();
        final GroupMessage shop = PacketDispatcher.getMallHandler();
        Client.server.giveCoupons(HERO, 25);
        openMallMenu();
        // promotions: the title, then the second tab's text, read from the server
        pressUntil('1', topIs(PromotionScreen.class, 101));
        assertTrue(shop.firstName, shop.firstName.startsWith("Item mall: 5 offers"));
        press(down());
        pressUntil(LEFT_SOFT, topIs(PromotionScreen.class, 6));
        assertTrue(shop.text, shop.text.indexOf("Dragon Blade: 60 ingots (was 80)") >= 0);
        pressUntil(RIGHT_SOFT, topIs(PromotionScreen.class, 101));
        // the first tab is the mall itself
        press(up());
        pressUntil(LEFT_SOFT, topIs(ShopPurchaseScreen.class, 102));
        final ShopPurchaseScreen mall = (ShopPurchaseScreen) top();
        pressUntil(LEFT_SOFT, topIs(ShopPurchaseScreen.class, 101));
        // the potion: the hero holds no ingots, so only the gift cards buy it
        assertEquals(0, player.getGold());
        String refused = buyInMall(mall, '1');
        assertTrue(refused, refused.startsWith("It costs 2 ingots; you hold 0"));
        final int cards = player.getCouponCount();
        String bought = buyInMall(mall, '2');
        assertTrue(bought, bought.startsWith("Bought 1 x Health Potion for 20 gift cards"));
        waitFor("the gift cards spent", new Condition() {
            public boolean holds() {
                return player.getCouponCount() == cards - 20;
            }
        });
        // the helm sells for ingots only
        press(right());
        String helm = buyInMall(mall, '1');
        assertTrue(helm, helm.startsWith("It costs 15 ingots; you hold 0"));
        backToWorld();
    }
}
