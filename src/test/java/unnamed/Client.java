package unnamed;

import com.evrabex.MainCanvas;
import java.io.File;
import java.lang.reflect.Method;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import standin.StandInServer;

/**
 * The game as a player runs it: the MIDlet in a headless MicroEmulator, the stand-in server on the
 * port the client's server-address file names, and keys pressed on the game's canvas. One game
 * runs per test JVM, so each test brings it to the screen it needs.
 */
final class Client {
    static final int LEFT_SOFT = -6;
    static final int RIGHT_SOFT = -7;
    static final int FIRE = 53;
    static StandInServer server;
    private static Method keyReleased;

    interface Condition {
        boolean holds();
    }

    static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        server = new StandInServer(StandInServer.DEFAULT_PORT, new File("stubs/assets"));
        Thread thread = new Thread(server, "stand-in server");
        thread.setDaemon(true);
        thread.start();
        System.setProperty("java.awt.headless", "true");
        org.microemu.app.Headless.main(new String[] {"--appclassloader", "system", "com.evrabex.MainMidlet"});
        keyReleased = MainCanvas.class.getDeclaredMethod("keyReleased", new Class[] {int.class});
        keyReleased.setAccessible(true);
        waitFor("the welcome screen", new Condition() {
            public boolean holds() {
                return NetworkSetupScreen.getInstance().state == 8;
            }
        });
    }

    static void press(int keyCode) throws Exception {
        MainCanvas canvas = MainCanvas.getInstance();
        canvas.keyPressed(keyCode);
        keyReleased.invoke(canvas, new Object[] {Integer.valueOf(keyCode)});
        Thread.sleep(250);
    }

    static void press(int keyCode, int times) throws Exception {
        for (int i = 0; i < times; i++) {
            press(keyCode);
        }
    }

    static int down() {
        return MainCanvas.getInstance().getKeyCode(Canvas.DOWN);
    }

    static int up() {
        return MainCanvas.getInstance().getKeyCode(Canvas.UP);
    }

    static int left() {
        return MainCanvas.getInstance().getKeyCode(Canvas.LEFT);
    }

    static int right() {
        return MainCanvas.getInstance().getKeyCode(Canvas.RIGHT);
    }

    /** The centre of the navigation pad: talks to NPCs and confirms on most in-game screens. */
    static int centre() {
        return MainCanvas.getInstance().getKeyCode(Canvas.FIRE);
    }

    /** Closes screens with the right soft key until the hero is back in the world. */
    static void backToWorld() throws Exception {
        pressUntil(RIGHT_SOFT, new Condition() {
            public boolean holds() {
                return GameController.getInstance().getState() == GameController.STATE_IN_GAME;
            }
        });
    }

    static void waitState(final Scene screen, final int state) throws Exception {
        waitFor("state " + state + " of " + screen, new Condition() {
            public boolean holds() {
                return screen.state == state;
            }
        });
    }

    /** The screen on top of the game's screen stack. */
    static Scene top() {
        return EventBus2.getInstance().current();
    }

    /** Presses a key until the screen shows it was taken (a key may land before a menu is ready). */
    static void pressUntil(int key, Condition taken) throws Exception {
        for (int i = 0; i < 8 && !taken.holds(); i++) {
            press(key);
            long end = System.currentTimeMillis() + 1500;
            while (!taken.holds() && System.currentTimeMillis() < end) {
                Thread.sleep(50);
            }
        }
        waitFor("key " + key + " to be taken", taken);
    }

    /** From the world: the system menu's quit options, "log out", back to the welcome screen. */
    static void logout() throws Exception {
        pressUntil(RIGHT_SOFT, new Condition() {
            public boolean holds() {
                return top() instanceof MercenaryMenuScreen;
            }
        });
        pressUntil('6', new Condition() {
            public boolean holds() {
                return top() instanceof MenuScreen;
            }
        });
        final Scene system = top();
        pressUntil('6', new Condition() {
            public boolean holds() {
                return system.state == 107;
            }
        });
        press(down(), 2);
        press(MainCanvas.getInstance().getKeyCode(Canvas.FIRE));
        waitFor("the welcome screen", new Condition() {
            public boolean holds() {
                return NetworkSetupScreen.getInstance().state == 8;
            }
        });
    }

    /** From the welcome screen (after leaving the game): connect, pass the notices, the title menu. */
    static LoginScreen toTitleMenu() throws Exception {
        final NetworkSetupScreen screen = NetworkSetupScreen.getInstance();
        // the first key closes the message that tells why the game was left
        java.lang.reflect.Field message = NetworkSetupScreen.class.getDeclaredField("isVisible");
        message.setAccessible(true);
        if (message.getBoolean(screen)) {
            press(LEFT_SOFT);
        }
        press(LEFT_SOFT);
        waitFor("the notices or the title menu", new Condition() {
            public boolean holds() {
                return screen.state == 3 && PacketDispatcher.getAccountHandler().nameCount > 0
                    && !PacketDispatcher.getAccountHandler().hasNames
                    || screen.state == 2 && screen.getLoginPanel() != null && screen.getLoginPanel().state == 101;
            }
        });
        if (screen.state == 3) {
            press(RIGHT_SOFT);
            waitFor("the title menu", new Condition() {
                public boolean holds() {
                    return screen.state == 2 && screen.getLoginPanel() != null && screen.getLoginPanel().state == 101;
                }
            });
        }
        return screen.getLoginPanel();
    }

    /** Holds a direction key down until the hero is where the condition wants it. */
    static void walkUntil(int key, Condition there) throws Exception {
        java.lang.reflect.Method release = MainCanvas.class.getDeclaredMethod("keyReleased", new Class[] {int.class});
        release.setAccessible(true);
        PlayerCharacter2 hero = GameContext.getInstance().getPlayer();
        MainCanvas.getInstance().keyPressed(key);
        long end = System.currentTimeMillis() + 15000;
        long pressed = System.currentTimeMillis();
        int x = hero.getX();
        int y = hero.getY();
        while (!there.holds() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            // a press the world did not take (as just after the rise in place) is made again
            if (hero.getX() == x && hero.getY() == y && System.currentTimeMillis() - pressed > 1500) {
                release.invoke(MainCanvas.getInstance(), new Object[] {Integer.valueOf(key)});
                Thread.sleep(500);
                MainCanvas.getInstance().keyPressed(key);
                pressed = System.currentTimeMillis();
            }
        }
        release.invoke(MainCanvas.getInstance(), new Object[] {Integer.valueOf(key)});
        Thread.sleep(300);
    }

    /**
     * Takes the hero onto the exit of its map (the stand-in's block of tiles 24-28, 12-26): held
     * down or up into its rows, then one tap towards it (held, where the tap did not start the
     * walk, as after the rise in place); while the hero stands on the exit its
     * popup shows, whose left soft key takes the exit. Waits for the map led to.
     */
    static void throughExit(int toMap) throws Exception {
        final PlayerCharacter2 hero = GameContext.getInstance().getPlayer();
        if (hero.getTileY() < 14 || hero.getTileY() > 24) {
            final boolean down = hero.getTileY() < 14;
            walkUntil(down ? down() : up(), new Condition() {
                public boolean holds() {
                    return down ? hero.getTileY() >= 15 : hero.getTileY() <= 23;
                }
            });
        }
        Condition popup = new Condition() {
            public boolean holds() {
                return DialogManager.getInstance().find((byte) 1, (byte) 0) != null;
            }
        };
        int towards = hero.getTileX() < 24 ? right() : left();
        press(towards);
        long end = System.currentTimeMillis() + 4000;
        while (!popup.holds() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        if (!popup.holds()) {
            walkUntil(towards, popup);
        }
        waitFor("the exit's popup", popup);
        press(LEFT_SOFT);
        onMap(toMap);
    }

    /** One tap in a direction, and the wait until the hero stands on a tile. */
    static void tapTo(int key, final int x, final int y) throws Exception {
        press(key);
        waitFor("the hero on " + x + "," + y, new Condition() {
            public boolean holds() {
                PlayerCharacter2 hero = GameContext.getInstance().getPlayer();
                return hero.getTileX() == x && hero.getTileY() == y;
            }
        });
    }

    /** Waits for the hero in the world on a map, its NPCs in. */
    static void onMap(final int map) throws Exception {
        waitFor("the hero on map " + map, new Condition() {
            public boolean holds() {
                return GameController.getInstance().getState() == GameController.STATE_IN_GAME
                    && Session.getInstance().getMapData().getMapId() == map && Session.getInstance().getMapData().getNpcCount() == 7;
            }
        });
        Thread.sleep(1000);
    }

    /**
     * From the welcome screen: the title menu's first row, quick login with the saved account,
     * password and server, straight to the character list, then into the world with the first hero.
     */
    static void quickLogin() throws Exception {
        final NetworkSetupScreen screen = NetworkSetupScreen.getInstance();
        toTitleMenu();
        pressUntil(FIRE, new Condition() {
            public boolean holds() {
                return screen.state != 2;
            }
        });
        waitFor("the character list straight after the quick login", new Condition() {
            public boolean holds() {
                return screen.state == 7 && screen.getTutorialPanel().state == 7;
            }
        });
        press(FIRE);
        waitFor("the world", new Condition() {
            public boolean holds() {
                return GameController.getInstance().getState() == GameController.STATE_IN_GAME;
            }
        });
    }

    /** Fills the shared input form in field order and confirms it, as its OK command does. */
    static void submitForm(javax.microedition.lcdui.CommandListener screen, String[] values) {
        ConfirmForm form = ConfirmForm.getInstance();
        int field = 0;
        for (int i = 0; i < form.size() && field < values.length; i++) {
            if (form.get(i) instanceof TextField) {
                ((TextField) form.get(i)).setString(values[field++]);
            }
        }
        Command ok = form.getOkCommand();
        screen.commandAction(ok, (Form) form);
    }

    static void waitFor(String what, Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(50);
        }
    }

    /**
     * The whole way in for a test that needs the world: a new account, a new character, entered
     * and loaded on its map.
     */
    static PlayerCharacter2 enterWorld(String account, String hero) throws Exception {
        start();
        return enterWorld(toTitleMenu(), account, hero);
    }

    /** From the title menu: register the account, choose the server, create the hero and enter. */
    static PlayerCharacter2 enterWorld(final LoginScreen login, String account, String hero) throws Exception {
        final NetworkSetupScreen screen = NetworkSetupScreen.getInstance();
        // the register row (id 2) comes after the quick login row once an account was saved
        final java.lang.reflect.Field ids = LoginScreen.class.getDeclaredField("menuItemIds");
        final java.lang.reflect.Field rows = LoginScreen.class.getDeclaredField("menuList");
        ids.setAccessible(true);
        rows.setAccessible(true);
        final int register = ((int[]) ids.get(login)).length == 7 ? 2 : 1;
        pressUntil(down(), new Condition() {
            public boolean holds() {
                try {
                    return ((ScrollableList) rows.get(login)).getCursorIndex() == register;
                } catch (IllegalAccessException e) {
                    throw new AssertionError(e);
                }
            }
        });
        press(FIRE);
        waitFor("the register form", new Condition() {
            public boolean holds() {
                return javax.microedition.lcdui.Display.getDisplay(com.evrabex.MainMidlet.getInstance()).getCurrent() == ConfirmForm.getInstance();
            }
        });
        submitForm(login, new String[] {account, "secret1", "secret1"});
        waitFor("the server list", new Condition() {
            public boolean holds() {
                return login.state == 10 || login.phase == 10;
            }
        });
        pressUntil(FIRE, new Condition() {
            public boolean holds() {
                return screen.state != 2;
            }
        });
        waitFor("the character list", new Condition() {
            public boolean holds() {
                return screen.state == 7 && screen.getTutorialPanel() != null && screen.getTutorialPanel().state == 7;
            }
        });
        final CharacterCreateScreen list = screen.getTutorialPanel();
        press(FIRE);
        press(down(), 4);
        press(FIRE);
        waitFor("the name form", new Condition() {
            public boolean holds() {
                return javax.microedition.lcdui.Display.getDisplay(com.evrabex.MainMidlet.getInstance()).getCurrent() == ConfirmForm.getInstance();
            }
        });
        submitForm(list, new String[] {hero});
        press(down());
        press(FIRE);
        waitFor("the new character", new Condition() {
            public boolean holds() {
                return list.state == 103 && PacketDispatcher.getLoginHandler().infoA.count == 1;
            }
        });
        press(FIRE);
        waitFor("the list with the new character", new Condition() {
            public boolean holds() {
                return list.state == 7;
            }
        });
        press(FIRE);
        waitFor("the loading of the map", new Condition() {
            public boolean holds() {
                return GameController.getInstance().getState() == GameController.STATE_LOADING;
            }
        });
        waitFor("the world", new Condition() {
            public boolean holds() {
                return GameController.getInstance().getState() == GameController.STATE_IN_GAME;
            }
        });
        return GameContext.getInstance().getPlayer();
    }

    /**
     * Walks the hero (one direction tap walks until blocked) beside the map's NPC that offers a
     * service flag, talks to it with the centre key and waits for its service menu.
     */
    static Player2 talkTo(final int flag) throws Exception {
        final Player2[] found = new Player2[1];
        waitFor("the map's NPC with service " + flag, new Condition() {
            public boolean holds() {
                ItemBag map = Session.getInstance().getMapData();
                for (int i = 0; map != null && i < map.getNpcCount(); i++) {
                    if ((map.getNpcs()[i].getMenuFlags() & flag) != 0) {
                        found[0] = map.getNpcs()[i];
                    }
                }
                return found[0] != null;
            }
        });
        Player2 npc = found[0];
        final PlayerCharacter2 hero = GameContext.getInstance().getPlayer();
        Condition still = new Condition() {
            int last = -1;

            public boolean holds() {
                int at = hero.getX() * 10000 + hero.getY();
                boolean same = at == this.last;
                this.last = at;
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    return false;
                }
                return same;
            }
        };
        for (int i = 0; i < 30; i++) {
            waitFor("the hero to stop", still);
            int dx = npc.getTileX() - hero.getTileX();
            int dy = npc.getTileY() - hero.getTileY();
            if (Math.abs(dx) <= 1 && Math.abs(dy) <= 1) {
                break;
            }
            press(Math.abs(dx) > 1 ? (dx > 0 ? right() : left()) : (dy > 0 ? down() : up()));
        }
        pressUntil(MainCanvas.getInstance().getKeyCode(Canvas.FIRE), new Condition() {
            public boolean holds() {
                return top() instanceof CommandMenu && top().state == 101;
            }
        });
        return npc;
    }

    /** From the world: the chat window ('0'), on tab 'tab' counted from the leftmost tab. */
    static ChatScreen3 chatTab(int tab) throws Exception {
        final ChatScreen3 chat = ChatScreen3.getInstance();
        pressUntil('0', new Condition() {
            public boolean holds() {
                return top() == chat && chat.state == 0;
            }
        });
        press(left(), 5);
        press(right(), tab);
        return chat;
    }

    /** Holds while a screen of this type is on top, in this state (any state when state < 0). */
    static Condition topIs(final Class type, final int state) {
        return new Condition() {
            public boolean holds() {
                Scene s = top();
                return type.isInstance(s) && (state < 0 || s.state == state);
            }
        };
    }

    /** At the mercenary master (flag 0x40), option 2: hires the hire list's first entry and waits for its record. */
    static void hireMercenary() throws Exception {
        talkTo(0x40);
        press('2');
        waitFor("the hire list", topIs(MercenaryScreen.class, 21));
        Thread.sleep(500);
        press(centre());
        waitFor("the hire options", topIs(MercenaryScreen.class, 26));
        press(centre(), 2);
        waitFor("the mercenary's record", new Condition() {
            public boolean holds() {
                Mount m = GameContext.getInstance().getMount();
                return m != null && m.isValid() && m.getCharacter().getSkills() != null;
            }
        });
        backToWorld();
    }

    /** A private field of a screen or handler, for a test to read what the screen shows. */
    static Object field(Object o, String name) throws Exception {
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /**
     * From the world: a private line to Bob on the chat window's private tab, then on his line
     * "team" (the steps of SocialJobsTest.job27Chat and inviteBobFromChat); back in the world.
     */
    static void teamUpWithBob() throws Exception {
        chatTab(3);
        press(LEFT_SOFT);
        press('1');
        waitFor("the input form", new Condition() {
            public boolean holds() {
                return javax.microedition.lcdui.Display.getDisplay(com.evrabex.MainMidlet.getInstance()).getCurrent() == ConfirmForm.getInstance();
            }
        });
        final ChannelList privateTab = ((ChannelList[]) field(ChatScreen3.getInstance(), "channels"))[3];
        final int lines = privateTab.size();
        submitForm(ChatSendScreen.getInstance(), new String[] {"hi Bob", "Bob"});
        waitFor("the chat window", new Condition() {
            public boolean holds() {
                return top() == ChatScreen3.getInstance() && ChatScreen3.getInstance().state == 0;
            }
        });
        // the hero's line to Bob, whose link the team option takes
        waitFor("the line to Bob", new Condition() {
            public boolean holds() {
                return privateTab.size() > lines;
            }
        });
        Thread.sleep(500);
        press(down());
        press(LEFT_SOFT);
        press('4');
        waitFor("Bob in the team", new Condition() {
            public boolean holds() {
                return ServerList.getInstance().size() == 2;
            }
        });
        press(LEFT_SOFT);
        press(RIGHT_SOFT);
        backToWorld();
    }
}
