/*
 * End-to-end tests that drive the game client by key presses and check what the server's answers
 * leave in the packet handlers and on the top screen. One login in enter serves every test, so the
 * world, the server's players, and the hero's level, money and guild carry over from test to test.
 * NAME_ASCENDING runs job33Guild, job39Rankings, job40CampWar and then job41OnlineEvents. The
 * later tests count on what job33Guild leaves: the hero at level 15, Lions disbanded and Bob's
 * Wolves still there. The private helpers open menus, walk the hero and wait on screen states, and
 * each test ends by calling a backToWorld so the next one starts from the map.
 */
package unnamed;

import static unnamed.Client.*;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Jobs 39, 41 and 33: rankings, online events and the guild, reached from the in-game menus and
 * the Guild Master (north edge of the map) against the stand-in server.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GuildJobsTest {
    /**
     * Runs once before all tests, entering the world as the character Guildy, the name the server
     * calls and the later assertions expect. No test logs in again except job33Guild, which logs
     * out and back in near its end.
     */
    @BeforeClass
    public static void enter() throws Exception {
        Client.enterWorld("guilder1", "Guildy");
    }

    /** From the world: right soft key, the second page of the main menu, system. */
    private static void openSystemMenu() throws Exception {
        // the first key after entering may come while the map's assets still load
        for (int i = 0; i < 5 && !(GameController.getInstance().getState() == GameController.STATE_INTERFACE && top() instanceof MercenaryMenuScreen); i++) {
            Client.press(Client.RIGHT_SOFT);
            Thread.sleep(500);
        }
        // On that menu page the '6' key picks the system entry; the wait checks only for a
        // MenuScreen on top, not which menu it is.
        Client.press('6');
        Client.waitFor("the system menu", new Client.Condition() {
            public boolean holds() {
                return top() instanceof MenuScreen;
            }
        });
    }

    /**
     * Maps a Canvas game action such as UP, RIGHT or FIRE to the key code the main canvas reports
     * for it, so direction keys go through Client.press like digit keys.
     */
    private static int key(int gameAction) {
        return com.evrabex.MainCanvas.getInstance().getKeyCode(gameAction);
    }

    /** Back out of screens with the right soft key until the world shows again. */
    private static void backToWorld() throws Exception {
        // Presses at most eight times, with no pause between presses, and checks the controller
        // state before each one; a screen that closes slowly can therefore take a press meant for
        // the one beneath it, and the final wait covers that delay.
        for (int i = 0; i < 8 && GameController.getInstance().getState() != GameController.STATE_IN_GAME; i++) {
            Client.press(Client.RIGHT_SOFT);
        }
        Client.waitFor("the world", new Client.Condition() {
            public boolean holds() {
                return GameController.getInstance().getState() == GameController.STATE_IN_GAME;
            }
        });
    }

    @Test
    public void job39Rankings() throws Exception {
        // The two extra players are added with levels 7 and 3 so the ranking has rows on both
        // sides of the other characters. With the hero at 15 and Ally at 1, the level order is
        // hero, Rival 7, Bob 3, Squire 3, Ally 1.
        Client.server.addPlayer("rival1", "Rival", 7);
        Client.server.addPlayer("rival2", "Squire", 3);
        openSystemMenu();
        // From the system menu, '2' and then '6' lead to the level ranking that the following wait
        // expects.
        Client.press('2');
        Client.press('6');
        // The role handler is fetched before the screen opens; its list fields are read only after
        // the wait shows state 102 on the RankScreen.
        final GameStateMessage ranks = PacketDispatcher.getRoleHandler();
        Client.waitFor("the level ranking", new Client.Condition() {
            public boolean holds() {
                return top() instanceof RankScreen && top().state == 102;
            }
        });
        // Five rows: the hero, Rival and Squire, plus Ally and Bob, who were created by
        // job33Guild. This count only holds when that test ran first.
        assertEquals("with Ally and Bob of job 33", 5, ranks.listCount);
        assertEquals("Rival", ranks.listNames[1]);
        assertEquals(7, ranks.listValues[1]);
        // listShort is read as the hero's own place in the list; at level 15 the hero is ahead of
        // Rival's 7.
        assertEquals("the hero, at level 15 since job 33, is first", 1, ranks.listShort);
        // Two FIRE presses with no wait between them move onto a row and open its menu. The state
        // is then checked at once, without a wait.
        Client.press(Client.FIRE);
        Client.press(Client.FIRE);
        assertEquals("a row's menu", 105, top().state);
        // Three right soft presses back out of the row menu and the ranking into the rankings
        // submenu, state 110.
        Client.press(Client.RIGHT_SOFT);
        Client.press(Client.RIGHT_SOFT);
        Client.press(Client.RIGHT_SOFT);
        Client.waitFor("the rankings submenu", new Client.Condition() {
            public boolean holds() {
                return top() instanceof MenuScreen && top().state == 110;
            }
        });
        Client.press('1');
        Client.waitFor("the standings", new Client.Condition() {
            public boolean holds() {
                return top() instanceof GuildRankScreen && top().state == 102;
            }
        });
        // Bob (level 3, a character since job 33) stands before Squire of the same level
        assertEquals(5, ranks.attrCount);
        assertEquals("Squire", ranks.attrs[3].name);
        // Five RIGHT presses move from tab 0 to tab 5. Each press waits for state 102, the loaded
        // tab, so no key lands while a list is still arriving.
        for (int i = 0; i < 5; i++) {
            // each tab loads its list before the next key is taken
            Client.waitFor("a loaded tab", new Client.Condition() {
                public boolean holds() {
                    return top().state == 102;
                }
            });
            Client.press(key(javax.microedition.lcdui.Canvas.RIGHT));
        }
        Client.waitFor("the guild tab", new Client.Condition() {
            public boolean holds() {
                return top().state == 102 && UiRenderer.getPageIndex() == 5;
            }
        });
        // The guild tab has a single row. Lions was disbanded in job33Guild, and the hero left
        // Wolves again, so only Bob's Wolves remains.
        assertEquals("Bob's Wolves of job 33, the hero's Lions disbanded", 1, ranks.attrCount);
        backToWorld();
    }

    @Test
    public void job41OnlineEvents() throws Exception {
        // The event handler is read before the panel opens. A recordId of -1 is what this test
        // takes as no running event.
        final NamedPacket events = PacketDispatcher.getEventHandler();
        openSystemMenu();
        Client.press('1');
        Client.waitFor("the event panel", new Client.Condition() {
            public boolean holds() {
                return top() instanceof EventScreen && top().state == 110;
            }
        });
        assertEquals("no event runs yet", -1, events.recordId);
        // FIRE without an event keeps state 110. The check follows the press with no wait, so it
        // sees the state right after the key.
        Client.press(Client.FIRE);
        assertEquals("no description without an event", 110, top().state);
        // The right soft key closes the panel back to the system menu; the '1' below reopens it
        // after the server has the event.
        Client.press(Client.RIGHT_SOFT);
        // Each row is three strings: a name, an amount and a detail text. The two entry rows and
        // one reward row are what entryCount 2 and refCount 1 assert later, and the third string
        // of the second entry row is the detail checked last.
        Client.server.startEvent("Harvest week", "Gather wheat for the mayor.",
                new String[][] {{"Wheat", "x10", "Bring ten sheaves."}, {"Flour", "x5", "Grind five sacks."}},
                new String[][] {{"Gold", "500", "Paid on the last day."}});
        Client.press('1');
        // Waiting on recordId leaving -1 tells the reopened panel apart from the empty one seen
        // above, since both have state 110.
        Client.waitFor("the event panel with the event", new Client.Condition() {
            public boolean holds() {
                return top() instanceof EventScreen && top().state == 110 && events.recordId != -1;
            }
        });
        assertEquals("Harvest week", events.name);
        Client.press(Client.FIRE);
        Client.waitFor("the description", new Client.Condition() {
            public boolean holds() {
                return top().state == 113;
            }
        });
        assertEquals("Gather wheat for the mayor.", events.label);
        // FIRE, down, FIRE picks the second entry of the panel's menu, which leads to the entry
        // and reward lists, state 111.
        Client.press(Client.FIRE);
        Client.press(Client.down());
        Client.press(Client.FIRE);
        Client.waitFor("the two lists", new Client.Condition() {
            public boolean holds() {
                return top().state == 111;
            }
        });
        assertEquals(2, events.entryCount);
        assertEquals(1, events.refCount);
        // The same FIRE, down, FIRE pattern inside the lists selects the second entry row. The
        // wait needs text to be set because the state stays 111 while the detail loads.
        Client.press(Client.FIRE);
        Client.press(Client.down());
        Client.press(Client.FIRE);
        Client.waitFor("the detail of the second row", new Client.Condition() {
            public boolean holds() {
                return events.text != null && top().state == 111;
            }
        });
        assertEquals("Grind five sacks.", events.text);
        backToWorld();
    }

    /** A tap up walks the hero from the spawn point north to the map's edge, by the Guild Master. */
    private static void walkToGuildMaster() throws Exception {
        // The player object is fetched once and read on every pass through the loop.
        final PlayerCharacter2 player = GameContext.getInstance().getPlayer();
        // Waiting for the map first keeps the loop from reading tile coordinates while the hero is
        // still at 0,0.
        waitOnMap();
        // the first keys after entering may come while the map's assets still load
        for (int i = 0; i < 10 && player.getTileY() > 1; i++) {
            Client.press(key(javax.microedition.lcdui.Canvas.UP));
            Client.waitFor("the hero to stop", new Client.Condition() {
                // A fresh condition is made for each tap, with last at -1. Because of that, the
                // first call returns false unless y is -1, and the condition holds only when two
                // samples, each 300 ms apart, give the same y.
                int last = -1;

                public boolean holds() {
                    int y = player.getY();
                    boolean still = y == this.last;
                    this.last = y;
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        // An interrupt during the pause counts as still moving, so the wait keeps
                        // polling.
                        return false;
                    }
                    return still;
                }
            });
        }
    }

    /** Until the map is there after entering: the hero stands in column 10 (the spawn point, the guild master), not at 0,0. */
    private static void waitOnMap() throws Exception {
        Client.waitFor("the hero on the map", new Client.Condition() {
            public boolean holds() {
                // Before the map is in place the hero reports tile 0,0, so any column above 0
                // shows the map has loaded.
                return GameContext.getInstance().getPlayer().getTileX() > 0;
            }
        });
    }

    /** Talks to the NPC beside the hero and picks the option of a number key. */
    private static void npcOption(char option) throws Exception {
        // FIRE is repeated until the NPC's CommandMenu in state 101 is on top. Only then is the
        // option digit pressed, so it cannot go to the world.
        Client.pressUntil(key(javax.microedition.lcdui.Canvas.FIRE), Client.topIs(CommandMenu.class, 101));
        Client.press(option);
    }

    /** From the guild master's menu: the create screen, a name typed in, creation confirmed. */
    private static void create(String name) throws Exception {
        // The create screen stays on top while the lcdui form is shown, which is why the cast to
        // GuildCreateScene below works.
        openCreate();
        Client.press(Client.FIRE);
        Client.waitFor("the name form", new Client.Condition() {
            public boolean holds() {
                return javax.microedition.lcdui.Display.getDisplay(com.evrabex.MainMidlet.getInstance()).getCurrent() == ConfirmForm.getInstance();
            }
        });
        // typed text reaches the field that holds the focus, also when the form was used before
        java.lang.reflect.Method focus = javax.microedition.lcdui.Item.class.getDeclaredMethod("hasFocus", new Class[0]);
        focus.setAccessible(true);
        assertEquals(Boolean.TRUE, focus.invoke(ConfirmForm.getInstance().get(0), new Object[0]));
        Client.submitForm((GuildCreateScene) top(), new String[] {name});
        // The left soft key sends the typed name; callers read the answer through waitMessage or
        // check the top screen.
        Client.press(Client.LEFT_SOFT);
    }

    /** From the guild master's menu: the create screen. */
    private static void openCreate() throws Exception {
        // On the guild master's menu, '7' opens the guild submenu, where '1' is founding. The same
        // submenu's '2' is used later to disband.
        npcOption('7');
        Client.press('1');
        Client.waitFor("the create screen", new Client.Condition() {
            public boolean holds() {
                return top() instanceof GuildCreateScene && top().state == 101;
            }
        });
    }

    /** From the world: the main menu's guild entry, which shows the guild's notice first. */
    private static void openGuildNotice() throws Exception {
        // -1 is passed as the state for the MercenaryMenuScreen, and '5' on that menu is pressed
        // until the NoticeScreen in state 101 shows.
        Client.pressUntil(Client.RIGHT_SOFT, topIs(MercenaryMenuScreen.class, -1));
        Client.pressUntil('5', topIs(NoticeScreen.class, 101));
    }

    /** Waits for a line of the system messages over the world (MessageLog keeps them private). */
    private static void waitLogged(String what, final String line) throws Exception {
        Client.waitFor(what, new Client.Condition() {
            public boolean holds() {
                try {
                    // texts is a private Vector that is read through Client.field. If the field
                    // cannot be read, an AssertionError ends the wait at once instead of letting
                    // it poll on.
                    return ((java.util.Vector) Client.field(MessageLog.getInstance(), "texts")).contains(line);
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
        });
    }

    private static void waitMessage(String what) throws Exception {
        Client.waitFor(what, new Client.Condition() {
            public boolean holds() {
                return top() instanceof Message;
            }
        });
    }

    @Test
    public void job33Guild() throws Exception {
        // This handler is used until the logout further down; after the new login the test fetches
        // the handler again as again and reads that one.
        final SkillData guild = PacketDispatcher.getGuildHandler();
        final PlayerCharacter2 player = GameContext.getInstance().getPlayer();
        walkToGuildMaster();
        // a name must be typed in
        create("");
        assertTrue("an empty name is refused", top() instanceof Message);
        // FIRE closes the refusal, and three right soft presses step back through the form and the
        // menus before backToWorld finishes the way out.
        Client.press(Client.FIRE);
        Client.press(Client.RIGHT_SOFT);
        Client.press(Client.RIGHT_SOFT);
        Client.press(Client.RIGHT_SOFT);
        backToWorld();
        // the confirm before any name was typed in: the same request for one, nothing sent
        openCreate();
        Client.press(Client.LEFT_SOFT);
        waitMessage("the request for a name");
        // The message's private text is read from messageBox.lines.chars. Only its prefix is
        // compared, against the string as written.
        TextBlock asked = (TextBlock) Client.field(Client.field(top(), "messageBox"), "lines");
        assertTrue("a name never typed in is asked for", new String((char[]) Client.field(asked, "chars")).startsWith("Vui l\u00F2ng"));
        Client.press(Client.FIRE);
        backToWorld();
        // founding takes what the create screen states, level 15 and 10 gold: refused at level 1
        guild.hasName = false;
        create("Lions");
        waitMessage("the refusal at level 1");
        assertEquals("Founding a guild needs level 15.", guild.name);
        Client.press(Client.FIRE);
        backToWorld();
        // at level 15 with 10 gold and 200 copper
        Client.server.advance("Guildy", 15, 100000 - 300);
        guild.hasName = false;
        create("Lions");
        waitMessage("the founding message");
        assertEquals("The guild Lions is founded.", guild.name);
        Client.waitFor("the guild state and the money", new Client.Condition() {
            public boolean holds() {
                // A level of 0 is what this test reads as being in the guild as its leader. Later,
                // -1 means no guild and 1 means a plain member.
                return guild.level == 0 && player.getMoney() == 200;
            }
        });
        assertEquals("Lions", guild.title);
        Client.press(Client.FIRE);
        backToWorld();
        // gifts to the guild's fund at the guild master: 100 of the 200 copper, then 1000 is too much
        npcOption('9');
        Client.waitFor("the gifts", topIs(GuildCreateScene.class, 101));
        assertEquals(2, guild.extraCount);
        Client.pressUntil(Client.centre(), topIs(GuildCreateScene.class, 110));
        assertEquals("Give 100 copper to the guild's fund for 10 contribution points.", guild.linkUrl);
        Client.pressUntil(Client.centre(), topIs(GuildCreateScene.class, 103));
        assertEquals("You gave 100 copper to Lions: 10 contribution points, the fund holds 100.", guild.invitationText);
        // Giving 100 copper leaves 200 - 100 = 100. The same 100 is the figure quoted when the
        // 1000 copper gift is refused just below.
        Client.waitFor("the money", new Client.Condition() {
            public boolean holds() {
                return player.getMoney() == 100;
            }
        });
        Client.pressUntil(Client.centre(), topIs(GuildCreateScene.class, 101));
        // down moves to the second gift, and the same two centre presses now meet the refusal
        // because only 100 copper is left.
        Client.press(Client.down());
        Client.pressUntil(Client.centre(), topIs(GuildCreateScene.class, 110));
        Client.pressUntil(Client.centre(), topIs(GuildCreateScene.class, 103));
        assertEquals("The gift needs 1000 copper; you have 100.", guild.invitationText);
        backToWorld();
        // the guild master's collections (option 3): the list, what the first takes, its hand-in
        final UnitCommandMessage items = PacketDispatcher.getNpcServiceHandler();
        npcOption('3');
        Client.waitFor("the collections", topIs(GuildCreateScene.class, 101));
        assertEquals(2, items.optionCount);
        Client.pressUntil(Client.centre(), topIs(GuildCreateScene.class, 110));
        // The hint is compared by prefix only, because it goes on with how many potions the hero
        // holds, and that number is not fixed here.
        assertTrue(items.hintText, items.hintText.startsWith("Potion Collection: hand in 3 x Health Potion (you hold "));
        Client.pressUntil(Client.centre(), topIs(GuildCreateScene.class, 103));
        assertEquals(0, items.giftStatus);
        assertEquals("Knowledge Scroll", items.giftText);
        backToWorld();
        // option 8, back to the guild's hall: beside the guild master on the map loaded again;
        // once there, the reason on his menu
        npcOption('8');
        Client.waitFor("the hero at the hall", new Client.Condition() {
            public boolean holds() {
                return GameController.getInstance().getState() == GameController.STATE_IN_GAME
                        && GameContext.getInstance().getPlayer().getTileX() == 9;
            }
        });
        // Asked a second time while standing at the hall, the same option gives only the reason,
        // which arrives in emblemPath.
        npcOption('8');
        waitMessage("the reason");
        assertEquals("You are already at the hall of Lions.", guild.emblemPath);
        backToWorld();
        // the guild depot at the merchant (option 9), its third tab: the depot's records
        Client.walkUntil(key(javax.microedition.lcdui.Canvas.DOWN), new Client.Condition() {
            public boolean holds() {
                return GameContext.getInstance().getPlayer().getTileY() >= 9;
            }
        });
        Client.walkUntil(key(javax.microedition.lcdui.Canvas.RIGHT), new Client.Condition() {
            public boolean holds() {
                return GameContext.getInstance().getPlayer().getTileX() >= 10;
            }
        });
        // tags is cleared so the assertion after the loop can only see what this depot visit set.
        guild.tags = null;
        npcOption('9');
        // kind takes 1 and then 3, so there are two passes. Each pass waits for the depot, pauses
        // 800 ms, presses right and waits for that tab's kind. next is a final copy because the
        // anonymous condition cannot read the loop variable.
        for (int kind = 1; kind <= 3; kind += 2) {
            Client.waitFor("the guild depot", topIs(DepotScreen.class, 102));
            Thread.sleep(800);
            Client.press(Client.right());
            final int next = kind;
            Client.waitFor("the next tab", new Client.Condition() {
                public boolean holds() {
                    return top().kind == next && top().state == 102;
                }
            });
        }
        assertEquals("The guild depot has no such records yet.", guild.tags[0]);
        backToWorld();
        // The walk brings the hero back to the north edge before the guild's screens are opened
        // from the main menu.
        walkToGuildMaster();
        // the guild's notice from the second page of the main menu, then its members
        openGuildNotice();
        // home.extra holds the hero's name once the notice has loaded, which is how the leader is
        // shown.
        assertEquals("Guildy", guild.home.extra);
        Client.press(Client.FIRE);
        Client.press('1');
        Client.waitFor("the members", new Client.Condition() {
            public boolean holds() {
                return top() instanceof GuildScreen && top().state == 101;
            }
        });
        assertEquals(1, guild.memberCount);
        assertEquals("Guildy", guild.members[0].label);
        // The hero gave 100 copper for 10 contribution points, so the hero's row carries 10, and
        // the contributions tab shows the 100 copper as subValue.
        assertEquals("the hero's contribution", 10, guild.members[0].amount);
        // Each RIGHT press moves one tab, and the wait checks both the page index and a field that
        // only that tab's answer sets. This tells an old page apart from a loaded one.
        Client.press(Client.right());
        Client.waitFor("the contributions tab", new Client.Condition() {
            public boolean holds() {
                return top().state == 101 && UiRenderer.getPageIndex() == 1 && guild.rewardLength == 1;
            }
        });
        assertEquals("the hero's rank", 1, guild.rewardId);
        assertEquals(10, guild.rewardValue);
        assertEquals("copper given", 100, guild.rewards[0].subValue);
        Client.press(Client.right());
        Client.waitFor("the levels tab", new Client.Condition() {
            public boolean holds() {
                return top().state == 101 && UiRenderer.getPageIndex() == 2 && guild.events != null;
            }
        });
        assertEquals("the guild's level", 1, guild.eventCount);
        Client.press(Client.right());
        Client.waitFor("the rights tab", new Client.Condition() {
            public boolean holds() {
                return top().state == 101 && UiRenderer.getPageIndex() == 3 && guild.data != null;
            }
        });
        assertEquals("Leader", guild.description);
        assertEquals(3, guild.relations.length);
        // data[1] is read as the expel right; for the leader it is 1.
        assertEquals("the leader may expel", 1, guild.data[1]);
        backToWorld();
        // the leader edits the notice (an empty one is refused by the screen) and the intro
        openGuildNotice();
        // FIRE and '4' open the intro screen. On its menu, the left soft key and then '2' edit the
        // notice, and '1' edits the intro.
        Client.press(Client.FIRE);
        Client.press('4');
        Client.waitFor("the guild intro", topIs(GuildIntroScreen.class, 101));
        final GuildIntroScreen intro = (GuildIntroScreen) top();
        Client.press(Client.LEFT_SOFT);
        Client.press('2');
        // The empty notice is refused by the screen itself; FIRE is repeated until the intro
        // screen is back before the next edit.
        Client.submitForm(intro, new String[] {""});
        waitMessage("the empty notice refused");
        Client.pressUntil(Client.FIRE, topIs(GuildIntroScreen.class, 101));
        // titleText is cleared so the following assertion reads the answer to this save and not an
        // earlier one.
        guild.titleText = null;
        Client.press(Client.LEFT_SOFT);
        Client.press('2');
        Client.submitForm(intro, new String[] {"Meet at dawn."});
        waitMessage("the saved notice");
        assertEquals("The notice of Lions is saved.", guild.titleText);
        assertEquals("Meet at dawn.", guild.home.hint);
        Client.pressUntil(Client.FIRE, topIs(GuildIntroScreen.class, 101));
        Client.press(Client.LEFT_SOFT);
        Client.press('1');
        Client.submitForm(intro, new String[] {"Lions of the north"});
        waitMessage("the saved intro");
        assertEquals("The intro of Lions is saved.", guild.titleText);
        assertEquals("Lions of the north", guild.home.tip);
        backToWorld();
        // titles: with a second member in, the leader cannot appoint himself; the member becomes an elder
        Client.server.addPlayer("ally1", "Ally", 1);
        Client.server.joinGuild("Lions", "Ally");
        openGuildNotice();
        Client.press(Client.FIRE);
        Client.press('1');
        Client.waitFor("the members", topIs(GuildScreen.class, 101));
        assertEquals(2, guild.memberCount);
        Client.press(Client.down());
        // In the first pass, '6' on the member menu goes straight to state 103, the refusal the
        // comment above describes. In the second pass, '6' opens the shared GuildMenuState title
        // list, where '2' makes the member an elder.
        Client.pressUntil(Client.centre(), topIs(GuildScreen.class, 105));
        Client.pressUntil('6', topIs(GuildScreen.class, 103));
        Client.pressUntil(Client.centre(), topIs(GuildScreen.class, 105));
        Client.pressUntil(Client.RIGHT_SOFT, topIs(GuildScreen.class, 101));
        Client.press(Client.down());
        Client.pressUntil(Client.centre(), topIs(GuildScreen.class, 105));
        Client.pressUntil('6', topIs(GuildMenuState.class, 105));
        Client.press('2');
        Client.waitFor("the appointment", topIs(GuildMenuState.class, 103));
        assertEquals("Ally", guild.members[1].label);
        assertEquals("an elder now", 1, guild.members[1].subKind);
        // expelled again (the title menu used the shared option menu: back to the list, then the member's menu)
        Client.pressUntil(Client.centre(), topIs(GuildScreen.class, 105));
        Client.pressUntil(Client.RIGHT_SOFT, topIs(GuildScreen.class, 101));
        // Ally, not on line, asked into a team from his row (9/0): refused as the client reads 9/71
        Client.pressUntil(Client.centre(), topIs(GuildScreen.class, 105));
        Client.press('3');
        // The logged line is compared as an exact string: Ally's name is joined to the text with
        // no space between them.
        waitLogged("the refusal", "AllyY\u00eau c\u1ea7u tham gia c\u1ee7a b\u1ea1n \u0111\u00e3 b\u1ecb t\u1eeb ch\u1ed1i.");
        Client.pressUntil(Client.centre(), topIs(GuildScreen.class, 105));
        Client.pressUntil(Client.RIGHT_SOFT, topIs(GuildScreen.class, 101));
        Client.pressUntil(Client.centre(), topIs(GuildScreen.class, 105));
        // '7' on the member menu asks for confirmation (state 104), and centre confirms. After
        // that the count drops from 2 to 1.
        Client.pressUntil('7', topIs(GuildScreen.class, 104));
        Client.pressUntil(Client.centre(), topIs(GuildScreen.class, 103));
        assertEquals("Ally is out", 1, guild.memberCount);
        backToWorld();
        // Bob, a player nearby, invited into Lions from his menu (19/16): he accepts and joins (0x1317)
        Client.pressUntil('#', topIs(SocialMenuScreen.class, 101));
        Client.pressUntil(Client.LEFT_SOFT, topIs(SocialMenuScreen.class, 105));
        Client.press('6');
        Client.press('2');
        waitLogged("Bob's answer", "Bob\u0110\u00e3 ch\u1ea5p nh\u1eadn l\u1eddi m\u1eddi bang h\u1ed9i c\u1ee7a b\u1ea1n.");
        backToWorld();
        // the leader's leave (fifth in the guild menu) is refused with the reason, over the waiting screen
        openGuildNotice();
        Client.press(Client.FIRE);
        // '5', the fifth entry, asks for confirmation (state 104), and the left soft key sends the
        // leave.
        Client.press('5');
        Client.waitFor("the leave confirmation", topIs(GuildMenuState.class, 104));
        Client.press(Client.LEFT_SOFT);
        Client.waitFor("the refusal", new Client.Condition() {
            public boolean holds() {
                try {
                    return ((java.util.Vector) Client.field(MessageLog.getInstance(), "texts"))
                            .contains("The leader cannot leave Lions: hand it over.");
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
        });
        // the waiting ends: the box shows the reason
        Client.waitFor("the refusal's box", topIs(GuildMenuState.class, 103));
        // The box's private message.lines.chars is read, and its prefix is matched against the
        // logged refusal.
        TextBlock box = (TextBlock) Client.field(Client.field(top(), "message"), "lines");
        assertTrue(new String((char[]) Client.field(box, "chars")).startsWith("The leader cannot leave"));
        // Level 0 still marks the hero as the leader, so the refused leave changed nothing.
        assertEquals("still in the guild", 0, guild.level);
        backToWorld();
        // after a new login the guild is known again, by the name the disband confirm shows
        Client.logout();
        Client.quickLogin();
        final SkillData again = PacketDispatcher.getGuildHandler();
        Client.waitFor("the guild's state", new Client.Condition() {
            public boolean holds() {
                return again.level == 0 && "Lions".equals(again.guildName);
            }
        });
        // After the login the hero spawns beside the guild master, so waiting for the map is
        // enough before pressing FIRE at him.
        waitOnMap();
        // disband at the guild master
        npcOption('7');
        Client.press('2');
        Client.waitFor("the disband confirmation", new Client.Condition() {
            public boolean holds() {
                return top() instanceof GuildCreateScene && top().state == 104;
            }
        });
        // The left soft key confirms the disband; a level of -1 then shows the hero is out of any
        // guild.
        Client.press(Client.LEFT_SOFT);
        Client.waitFor("the guild to be gone", new Client.Condition() {
            public boolean holds() {
                return again.level == -1;
            }
        });
        assertEquals("The guild Lions is disbanded.", again.url);
        backToWorld();
        // with 100 copper left a second guild cannot be paid for
        again.hasName = false;
        // The money is still the 100 copper left after the gift, which is less than the founding
        // price, so the level stays -1.
        create("Tigers");
        waitMessage("the refusal");
        assertEquals("Founding a guild costs 10 gold; you have 100 copper.", again.name);
        assertEquals(-1, again.level);
        backToWorld();
        // Bob invites the hero into his guild (0x1313): accepted with 5 (19/20), the hero is a member (rank 1)
        Client.server.peerInvitesToGuild("Guildy");
        Client.waitFor("the invitation", new Client.Condition() {
            public boolean holds() {
                try {
                    // The invitation shows as a popup held in a private field of the Tooltip. A
                    // failed read ends the wait with an AssertionError.
                    return Client.field(Tooltip.getInstance(), "popup") != null;
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
        });
        // '5' accepts the invitation. Level 1 and the title Wolves show the hero has joined as a
        // plain member.
        Client.press('5');
        Client.waitFor("the hero in Bob's guild", new Client.Condition() {
            public boolean holds() {
                return again.level == 1 && "Wolves".equals(again.title);
            }
        });
        // a member's guild menu ends in leaving (its fifth entry): answered, the hero is out
        openGuildNotice();
        Client.press(Client.FIRE);
        // For a member, too, '5' is the leave entry; unlike the leader's attempt, this one is
        // answered with level -1 and the left message in url.
        Client.press('5');
        Client.waitFor("the confirmation", topIs(GuildMenuState.class, 104));
        Client.press(Client.LEFT_SOFT);
        Client.waitFor("the hero out", new Client.Condition() {
            public boolean holds() {
                return again.level == -1 && "You left the guild Wolves.".equals(again.url);
            }
        });
        backToWorld();
    }

    @Test
    public void job40CampWar() throws Exception {
        // The war handler's text fields are read after each step. Some of them are cleared first,
        // so a wait only ends on the answer to that step.
        final ClassDataPacket war = PacketDispatcher.getWarHandler();
        final PlayerCharacter2 player = GameContext.getInstance().getPlayer();
        // money is the amount job33Guild left. The incense and Ox checks are worked from it: for
        // 100, the Ox refusal would end with "you have 50."
        final int money = player.getMoney();
        // the herald's territory offerings need a camp first
        Client.talkTo(0x800000);
        Client.press('8');
        Client.waitFor("the refusal", topIs(EventDialogScreen.class, 103));
        assertEquals("Join the camp war before you make offerings.", war.entryValue);
        // This test uses Client.backToWorld, not the local backToWorld helper.
        Client.backToWorld();
        // sign up at the herald
        war.resultMessage = null;
        Client.talkTo(0x800000);
        Client.press('5');
        Client.waitFor("the sign-up answer", new Client.Condition() {
            public boolean holds() {
                return war.resultMessage != null;
            }
        });
        assertEquals("You join the camp war for the Alliance.", war.resultMessage);
        Client.backToWorld();
        // two offerings: the incense is paid, then the ox costs more than is left
        Client.talkTo(0x800000);
        Client.press('8');
        Client.waitFor("the offerings", topIs(EventDialogScreen.class, 101));
        assertEquals(2, war.entryCount);
        assertEquals("Ox", war.entryNames[1]);
        Client.pressUntil(Client.centre(), topIs(EventDialogScreen.class, 104));
        // sacrificeText is cleared before the confirming centre, so the assertion reads this
        // offering's answer.
        war.sacrificeText = null;
        Client.pressUntil(Client.centre(), topIs(EventDialogScreen.class, 103));
        assertEquals("You offer the Incense: 50 points for the Alliance.", war.sacrificeText);
        Client.waitFor("the money", new Client.Condition() {
            public boolean holds() {
                // The incense costs 50, so the money drops by exactly 50 from the snapshot.
                return player.getMoney() == money - 50;
            }
        });
        Client.pressUntil(Client.centre(), topIs(EventDialogScreen.class, 101));
        Client.press(Client.down());
        Client.pressUntil(Client.centre(), topIs(EventDialogScreen.class, 104));
        Client.pressUntil(Client.centre(), topIs(EventDialogScreen.class, 103));
        assertEquals("The Ox costs 400 copper; you have " + (money - 50) + ".", war.sacrificeText);
        Client.backToWorld();
        // the herald's lists: the Alliance's fighters, then the Tribe's
        Client.talkTo(0x2000);
        Client.press('2');
        Client.waitFor("the Alliance", topIs(RankScreen.class, 101));
        assertEquals("The Alliance by points: Guildy (50).", war.nameText);
        Client.backToWorld();
        // bodyText is cleared before the Tribe's list is asked for; the answer comes as a Message,
        // which is waited for with -1 as the state.
        war.bodyText = null;
        Client.talkTo(0x2000);
        Client.press('4');
        Client.waitFor("the Tribe", topIs(Message.class, -1));
        assertEquals("Nobody fights for the Tribe.", war.bodyText);
        Client.backToWorld();
        // the territory ranking
        Client.talkTo(0x800000);
        Client.press('9');
        Client.waitFor("the ranking", topIs(EventDialogScreen.class, 101));
        assertEquals(1, war.rankingCount);
        assertEquals("Guildy", war.rankingNames[0]);
        // The single ranking row is the hero, with the 50 points from the incense.
        assertEquals(50, war.rankingOffsets[0]);
        assertEquals("the hero's own rank", 1, war.ownRank);
        Client.backToWorld();
        // the camp war's channel of the chat: the standing and the hero's prize
        Client.chatTab(2);
        // Centre is repeated until the chat screen reaches state 3; its menu's '3' opens the
        // standing, and '5' the prize query.
        Client.pressUntil(Client.centre(), new Client.Condition() {
            public boolean holds() {
                return ChatScreen3.getInstance().state == 3;
            }
        });
        Client.press('3');
        Client.waitFor("the standing", topIs(BattleResultScreen.class, 101));
        assertEquals("the current standing", 3, war.resultCode);
        assertEquals("The Alliance has 50 points, the Tribe 0.", war.warResultText);
        assertEquals("Guildy", war.allNames[0]);
        assertEquals(50, war.allRefs[0]);
        assertEquals("one fighter of the alliance", 1, war.allianceCount);
        assertEquals("none of the tribe", 0, war.tribeCount);
        // Back out of the standing in three steps, into ChatScreen2, then the result screen, then
        // the chat screen at state 0, before centre reopens its menu for the prize query.
        Client.pressUntil(Client.centre(), topIs(ChatScreen2.class, 101));
        Client.pressUntil(Client.RIGHT_SOFT, topIs(BattleResultScreen.class, 101));
        Client.pressUntil(Client.RIGHT_SOFT, new Client.Condition() {
            public boolean holds() {
                return top() == ChatScreen3.getInstance() && ChatScreen3.getInstance().state == 0;
            }
        });
        Client.pressUntil(Client.centre(), new Client.Condition() {
            public boolean holds() {
                return ChatScreen3.getInstance().state == 3;
            }
        });
        Client.press('5');
        Client.waitFor("the prize query", new Client.Condition() {
            public boolean holds() {
                return top() instanceof Message;
            }
        });
        assertEquals("You have 50 points for the Alliance, rank 1 of 1; the prize comes when the war ends.", war.warPrizeInfo);
        Client.backToWorld();
        // the territory on the guild's channel
        Client.chatTab(5);
        // The guild's chat tab, index 5, uses the same centre-until-state-3 step, and its '3'
        // shows the territory offerings.
        Client.pressUntil(Client.centre(), new Client.Condition() {
            public boolean holds() {
                return ChatScreen3.getInstance().state == 3;
            }
        });
        Client.press('3');
        Client.waitFor("the territory", topIs(BattleResultScreen.class, 101));
        assertEquals("Territory offerings: the Alliance 50, the Tribe 0.", war.territoryText);
        assertEquals("Guildy", war.territoryNames[0]);
        Client.backToWorld();
        // the war ends: its result shows by itself
        Client.server.endWar();
        // No key is pressed: the result screen is expected to open on its own once the server ends
        // the war.
        Client.waitFor("the war result", topIs(BattleResultScreen.class, 101));
        assertEquals("The war is over: the Alliance wins, 50 points to 0.", war.finalText);
        assertEquals("Guildy", war.finalNames[0]);
        assertEquals(50, war.finalIndexes[0]);
        Client.backToWorld();
        // the won war's prize at the herald: the points in copper, once
        final int before = player.getMoney();
        Client.talkTo(0x20000);
        Client.press('7');
        Client.waitFor("the prize", topIs(GuildCreateScene.class, 101));
        assertEquals(0, war.prizeResult);
        assertEquals(50, war.prizeAmount);
        Client.waitFor("the prize paid", new Client.Condition() {
            public boolean holds() {
                return player.getMoney() == before + 50;
            }
        });
        Client.backToWorld();
        // the next war calls the hero, who answers yes, then leaves it at the arena keeper
        Client.server.callToWar();
        Client.waitFor("the call to war", new Client.Condition() {
            public boolean holds() {
                // The call to war arrives as a dialog on the map handler, and centre answers it.
                return PacketDispatcher.getMapHandler().dialogLoaded;
            }
        });
        Client.press(Client.centre());
        // the arena keeper's prize claim finds none left
        Client.talkTo(0x40000);
        Client.press('7');
        Client.waitFor("the claim", topIs(RankScreen.class, 101));
        assertEquals(-1, war.handlerIndex);
        assertEquals("You have no prize of the camp war to claim.", war.handlerName);
        Client.backToWorld();
        Client.talkTo(0x40000);
        Client.press('4');
        // '4' asks for confirmation with a CommandMenu in state 104, and centre is repeated until
        // withdrawText is set.
        Client.waitFor("the confirmation", topIs(CommandMenu.class, 104));
        war.withdrawText = null;
        Client.pressUntil(Client.centre(), new Client.Condition() {
            public boolean holds() {
                return war.withdrawText != null;
            }
        });
        assertEquals("You leave the Alliance and the camp war.", war.withdrawText);
        Client.backToWorld();
        // the arena keeper's three messages join nobody: the offerings still need a camp
        Client.talkTo(0x40000);
        Client.press('2');
        Client.waitFor("the camps", topIs(RankScreen.class, 101));
        // The camps show zero fighters and points once the hero has left the war.
        assertEquals("The camp war: the Alliance has 0 fighters and 0 points, the Tribe 0 and 0. The herald signs you up.", war.signatureName);
        Client.backToWorld();
        Client.talkTo(0x40000);
        Client.press('5');
        Client.waitFor("the offerings", topIs(RankScreen.class, 101));
        assertEquals("Offerings at the herald give your camp a point for each copper: Incense 50, Ox 400. Your offerings: 0.", war.typeDescriptor);
        Client.backToWorld();
        Client.talkTo(0x40000);
        Client.press('8');
        Client.waitFor("the prize", topIs(RankScreen.class, 101));
        assertEquals("When the war ends, the fighters of the winning camp get their points in copper. You have 0 copper to claim.", war.refText);
        Client.backToWorld();
        // After leaving, the herald gives the same refusal as at the start of the test, because
        // the hero is in no camp.
        Client.talkTo(0x800000);
        Client.press('8');
        Client.waitFor("the refusal", topIs(EventDialogScreen.class, 103));
        assertEquals("Join the camp war before you make offerings.", war.entryValue);
        Client.backToWorld();
    }
}
