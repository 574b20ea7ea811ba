package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evrabex.MainCanvas;
import com.evrabex.MainMidlet;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The way in, jobs 1 to 8: from the welcome screen through notices, login, server choice,
 * resources and the character list into the world, against the stand-in server.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WayInTest {
    @BeforeClass
    public static void startGame() throws Exception {
        // One start for the whole class; no test restarts the game, so running a single test alone
        // begins on the wrong screen.
        Client.start();
    }

    @Test
    public void job01NetworkModeListAndConnect() throws Exception {
        final NetworkSetupScreen screen = NetworkSetupScreen.getInstance();
        // The right soft key on the welcome screen opens the network-mode list (state 4); pressing
        // it again returns to the welcome screen (state 8).
        Client.press(Client.RIGHT_SOFT);
        Client.waitFor("the network-mode list", new Client.Condition() {
            public boolean holds() {
                return screen.state == 4;
            }
        });
        Client.press(Client.RIGHT_SOFT);
        Client.waitFor("the welcome screen again", new Client.Condition() {
            public boolean holds() {
                return screen.state == 8;
            }
        });
        // The left soft key connects; state 3 alone is not enough, the wait also needs the notices
        // counted by the account handler.
        Client.press(Client.LEFT_SOFT);
        Client.waitFor("the notices of the login server", new Client.Condition() {
            public boolean holds() {
                return screen.state == 3 && PacketDispatcher.getAccountHandler().nameCount > 0;
            }
        });
    }

    @Test
    public void job02NoticesList() throws Exception {
        final NetworkSetupScreen screen = NetworkSetupScreen.getInstance();
        // The notices received during job01 are read here, so this test depends on job01 having
        // connected.
        assertEquals(2, PacketDispatcher.getAccountHandler().nameCount);
        assertEquals("Welcome", PacketDispatcher.getAccountHandler().names[0]);
        // the newest is the announcement the title menu shows (job02b)
        assertEquals(Client.server.announcement(), PacketDispatcher.getAccountHandler().nameValues[1]);
        // Keys are pressed only once the handler's hasNames flag is cleared.
        Client.waitFor("the notices list", new Client.Condition() {
            public boolean holds() {
                return !PacketDispatcher.getAccountHandler().hasNames;
            }
        });
        Client.press(Client.FIRE);
        Client.press(Client.FIRE);
        // The right soft key is pressed until the screen reaches state 2, where job02b finds the
        // title menu.
        Client.pressUntil(Client.RIGHT_SOFT, new Client.Condition() {
            public boolean holds() {
                return screen.state == 2;
            }
        });
    }

    /**
     * Read fresh on each call because the panel can be null before the title menu exists, which is
     * why job02b checks for null first.
     */
    private static LoginScreen login() {
        return NetworkSetupScreen.getInstance().getLoginPanel();
    }

    /**
     * The Displayable now on screen, compared against ConfirmForm and Alert to see which form or
     * message the game shows.
     */
    private static Displayable current() {
        return Display.getDisplay(MainMidlet.getInstance()).getCurrent();
    }

    @Test
    public void job02bAnnouncement() throws Exception {
        Client.waitFor("the title menu", new Client.Condition() {
            public boolean holds() {
                return login() != null && login().state == 101;
            }
        });
        final LoginScreen login = login();
        // Four rows down is the announcement row; state 110 shows its text.
        Client.press(Client.down(), 4);
        Client.press(Client.FIRE);
        Client.waitFor("the announcement", new Client.Condition() {
            public boolean holds() {
                return login.state == 110;
            }
        });
        assertEquals(Client.server.announcement(), PacketDispatcher.getAccountHandler().info);
        Client.press(Client.FIRE);
        // Moving the cursor back up four rows leaves it on the first row, which the key counts in
        // job03 start from.
        Client.press(Client.up(), 4);
    }

    @Test
    public void job03RegisterAccount() throws Exception {
        final LoginScreen login = login();
        Client.waitFor("the title menu", new Client.Condition() {
            public boolean holds() {
                return login.state == 101;
            }
        });
        // One row down from the first row is registration.
        Client.press(Client.down());
        Client.press(Client.FIRE);
        Client.waitFor("the register form", new Client.Condition() {
            public boolean holds() {
                return current() == ConfirmForm.getInstance();
            }
        });
        // The values fill the form's fields in order: account, password and its confirmation;
        // unequal passwords bring an Alert and leave the login panel in state 4.
        Client.submitForm(login, new String[] {"hero1", "secret1", "secret2"});
        assertTrue("a mismatched confirmation is refused", current() instanceof Alert);
        assertEquals(4, login.state);
        Client.submitForm(login, new String[] {"hero1", "secret1", "secret1"});
        Client.waitFor("the server list after registering", new Client.Condition() {
            public boolean holds() {
                // Either the state or the phase reaching 10 counts as the server list having been
                // reached.
                return login.state == 10 || login.phase == 10;
            }
        });
        assertEquals("hero1", GameSettings.getInstance().getAccount());
    }

    @Test
    public void job04ChooseServerAndUpdateResources() throws Exception {
        final NetworkSetupScreen screen = NetworkSetupScreen.getInstance();
        // FIRE is repeated until the screen leaves state 2, choosing the server.
        Client.pressUntil(Client.FIRE, new Client.Condition() {
            public boolean holds() {
                return screen.state != 2;
            }
        });
        Client.waitFor("the character list", new Client.Condition() {
            public boolean holds() {
                return screen.state == 7;
            }
        });
        // a first start: the whole update, 21 built-in resources written and the 10 server images fetched
        assertEquals(1, PacketDispatcher.getExtHandler().resultType);
        assertEquals(31, ScreenSwitcher.getInstance().getValue());
        assertTrue("the last server image is saved", AssetStore.loadSaved((byte) 14, "20041.png") != null);
        // A positive lastId is the only check on the id the settings keep after the update.
        assertTrue(GameSettings.getInstance().lastId > 0);
    }

    private static CharacterCreateScreen characters() {
        // The character list is the panel this getter returns.
        return NetworkSetupScreen.getInstance().getTutorialPanel();
    }

    /** From the list's empty row through the editor and the name form to the create request. */
    private static void create(String name) throws Exception {
        final CharacterCreateScreen list = characters();
        Client.press(Client.FIRE);
        Client.press(Client.down(), 4);
        Client.press(Client.FIRE);
        Client.waitFor("the name form", new Client.Condition() {
            public boolean holds() {
                return current() == ConfirmForm.getInstance();
            }
        });
        Client.submitForm(list, new String[] {name});
        Client.press(Client.down());
        Client.press(Client.FIRE);
    }

    @Test
    public void job05CreateCharacter() throws Exception {
        final CharacterCreateScreen list = characters();
        final MovePacket handler = PacketDispatcher.getLoginHandler();
        Client.waitFor("the character list", new Client.Condition() {
            public boolean holds() {
                return list.state == 7 && handler.infoA != null;
            }
        });
        // A new account starts with no characters.
        assertEquals(0, handler.infoA.count);
        Client.press(Client.FIRE);
        Client.press(Client.down(), 5);
        // Confirming with five rows down and no name entered yields the message state 103 instead
        // of a request; FIRE dismisses it and the right soft key returns to the list for create.
        Client.press(Client.FIRE);
        assertEquals("a character needs a name", 103, list.state);
        Client.press(Client.FIRE);
        Client.press(Client.RIGHT_SOFT);
        create("Arden");
        Client.waitFor("the message that the character was made", new Client.Condition() {
            public boolean holds() {
                return list.state == 103 && handler.infoA.count == 1;
            }
        });
        Client.press(Client.FIRE);
        assertEquals("Arden", handler.infoA.labels[0]);
        // One row down from Arden reaches the empty row, so the second create sends the taken name
        // and the server refuses it with phase 8.
        Client.press(Client.down());
        create("Arden");
        Client.waitFor("the server's refusal of a taken name", new Client.Condition() {
            public boolean holds() {
                return list.state == 103 && list.phase == 8;
            }
        });
    }

    @Test
    public void job05bDeleteCharacter() throws Exception {
        final CharacterCreateScreen list = characters();
        final MovePacket handler = PacketDispatcher.getLoginHandler();
        // FIRE dismisses the refusal left by job05, and the right soft key returns to the list.
        Client.press(Client.FIRE);
        Client.press(Client.RIGHT_SOFT);
        Client.waitFor("the character list", new Client.Condition() {
            public boolean holds() {
                return list.state == 7;
            }
        });
        create("Bryn");
        Client.waitFor("the second character", new Client.Condition() {
            public boolean holds() {
                return list.state == 103 && handler.infoA.count == 2;
            }
        });
        Client.press(Client.FIRE);
        // '#' on the character row, then FIRE, asks for deletion; the wait runs until the server's
        // list drops to one row.
        Client.press('#');
        Client.press(Client.FIRE);
        Client.waitFor("the deletion after its grace period", new Client.Condition() {
            public boolean holds() {
                return handler.infoA.count == 1;
            }
        });
        // Arden remaining shows that the deleted row was Bryn.
        assertEquals("Arden", handler.infoA.labels[0]);
    }

    @Test
    public void job06EnterTheWorld() throws Exception {
        final CharacterCreateScreen list = characters();
        Client.waitFor("the character list", new Client.Condition() {
            public boolean holds() {
                return list.state == 7;
            }
        });
        // an online event runs: entering shows its rows (0/39); a row's detail (0/40, 0/41), then closed
        Client.server.startEvent("Harvest week", "Gather wheat.", new String[][] {{"Wheat", "x10", "Bring ten sheaves."}, {"Flour", "x5", "Grind five sacks."}}, new String[0][]);
        // Two rows up puts the cursor on Arden before FIRE enters the world.
        Client.press(Client.up(), 2);
        Client.press(Client.FIRE);
        Client.waitFor("the loading of the map", new Client.Condition() {
            public boolean holds() {
                return GameController.getInstance().getState() == GameController.STATE_LOADING;
            }
        });
        final MovePacket entry = PacketDispatcher.getLoginHandler();
        Client.waitFor("the world and the event's prompt", new Client.Condition() {
            public boolean holds() {
                // The world state alone is not enough: configA must be set and the popup must list
                // the event's two rows.
                return GameController.getInstance().getState() == GameController.STATE_IN_GAME && entry.configA != null
                    && ItemPopup.getInstance().getItemCount() == 2;
            }
        });
        // Each label joins the event title and the row name, so row 1 is "Harvest week: Flour".
        assertEquals("Harvest week: Flour", entry.configA.labels[1]);
        Client.press(Client.down());
        Client.press(Client.FIRE);
        Client.waitFor("the row's detail", new Client.Condition() {
            public boolean holds() {
                try {
                    // Reads the first dialog's private waitingResult by reflection; any failure,
                    // such as no popup yet, counts as not yet.
                    Object prompt = ((ObjectList) Client.field(DialogManager.getInstance(), "popups")).get(0);
                    return Boolean.TRUE.equals(Client.field(prompt, "waitingResult"));
                } catch (Exception e) {
                    return false;
                }
            }
        });
        // The right soft key is pressed until configA is cleared, closing the event prompt.
        Client.pressUntil(Client.RIGHT_SOFT, new Client.Condition() {
            public boolean holds() {
                return entry.configA == null;
            }
        });
    }

    @Test
    public void job07WalkOnTheMap() throws Exception {
        final PlayerCharacter2 player = GameContext.getInstance().getPlayer();
        final int startX = player.getX();
        // left: a walk right from the spawn point runs into the slime
        Client.walkUntil(Client.left(), new Client.Condition() {
            public boolean holds() {
                // Any move left of the starting position ends the walk.
                return player.getX() < startX;
            }
        });
        // Cleared first so that only an acknowledgement arriving after this walk satisfies the
        // wait.
        PacketDispatcher.getMapHandler().moveAcked = false;
        Client.waitFor("the position sync and its acknowledgement", new Client.Condition() {
            public boolean holds() {
                return PacketDispatcher.getMapHandler().moveAcked;
            }
        });
    }

    @Test
    public void job08QuickLogin() throws Exception {
        Client.logout();
        Client.quickLogin();
        // metaKind 0 marks an accepted login; job09 sees 5 for a refused password.
        assertEquals(0, PacketDispatcher.getAccountHandler().metaKind);
        // resultType 0 here, against 1 for the full update in job04, shows the update is skipped.
        assertEquals("a later start finds no newer resources", 0, PacketDispatcher.getExtHandler().resultType);
    }

    @Test
    public void job09ChangePasswordAndWrongPassword() throws Exception {
        Client.logout();
        final LoginScreen login = Client.toTitleMenu();
        // The title menu's private row list is read by reflection to learn where the cursor is,
        // instead of counting presses.
        final java.lang.reflect.Field rows = LoginScreen.class.getDeclaredField("menuList");
        rows.setAccessible(true);
        Client.pressUntil(Client.down(), new Client.Condition() {
            public boolean holds() {
                try {
                    return ((ScrollableList) rows.get(login)).getCursorIndex() == 1;
                } catch (IllegalAccessException e) {
                    throw new AssertionError(e);
                }
            }
        });
        // Row 1 opens the account screen, state 2.
        Client.press(Client.FIRE);
        Client.waitFor("the account screen", new Client.Condition() {
            public boolean holds() {
                return login.state == 2;
            }
        });
        // from the login row (3) to "change password" (6)
        Client.press(Client.down(), 3);
        Client.press(Client.FIRE);
        Client.waitFor("the change-password form", new Client.Condition() {
            public boolean holds() {
                return current() == ConfirmForm.getInstance();
            }
        });
        // The fields are account, old password, new password and its confirmation; the mismatch
        // brings an Alert, as registering did in job03.
        Client.submitForm(login, new String[] {"hero1", "secret1", "newpass1", "newpass2"});
        assertTrue("a mismatched confirmation is refused", current() instanceof Alert);
        Client.submitForm(login, new String[] {"hero1", "secret1", "newpass1", "newpass1"});
        Client.waitFor("the message that the password changed", new Client.Condition() {
            public boolean holds() {
                // State 103 with phase 2 is the change-password message; ownerKind 0 marks it as
                // accepted.
                return login.state == 103 && login.phase == 2;
            }
        });
        assertEquals(0, PacketDispatcher.getAccountHandler().ownerKind);
        Client.press(Client.FIRE);
        // FIRE dismisses the message and the right soft key returns to the title menu.
        Client.press(Client.RIGHT_SOFT);
        Client.waitFor("the title menu", new Client.Condition() {
            public boolean holds() {
                return login.state == 101;
            }
        });
        // quick login still holds the old password: the server refuses it
        Client.press(Client.FIRE);
        Client.waitFor("the wrong-password message", new Client.Condition() {
            public boolean holds() {
                return login.state == 103;
            }
        });
        // The refusal code 5 differs from the 0 of an accepted login in job08.
        assertEquals(5, PacketDispatcher.getAccountHandler().metaKind);
        // row 4, the official website: the platform opens the link alongside the game
        Client.press(Client.FIRE);
        Client.pressUntil(Client.down(), new Client.Condition() {
            public boolean holds() {
                try {
                    return ((ScrollableList) rows.get(login)).getCursorIndex() == 4;
                } catch (IllegalAccessException e) {
                    throw new AssertionError(e);
                }
            }
        });
        // The private launchingBrowser flag is set while the website link waits to be confirmed;
        // FIRE is pressed until it is set, one more FIRE confirms it, and the flag clearing shows
        // the link was handed over.
        final Client.Condition linkOffered = new Client.Condition() {
            public boolean holds() {
                try {
                    return ((Boolean) Client.field(login, "launchingBrowser")).booleanValue();
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
        };
        Client.pressUntil(Client.FIRE, linkOffered);
        Client.press(Client.FIRE);
        Client.waitFor("the link to be handed to the platform", new Client.Condition() {
            public boolean holds() {
                return !linkOffered.holds();
            }
        });
        // The game loop still running and the title menu back in state 101 show that opening the
        // link did not end the game.
        assertTrue("the game keeps running after the website link", com.evrabex.GameLoop.running);
        assertEquals(101, login.state);
        // the last row quits the game: with no exit link there is no website to confirm
        Client.pressUntil(Client.down(), new Client.Condition() {
            public boolean holds() {
                try {
                    return ((ScrollableList) rows.get(login)).getCursorIndex() == 6;
                } catch (IllegalAccessException e) {
                    throw new AssertionError(e);
                }
            }
        });
        Client.press(Client.FIRE);
        Client.waitFor("the game to stop", new Client.Condition() {
            public boolean holds() {
                return !com.evrabex.GameLoop.running;
            }
        });
    }
}
