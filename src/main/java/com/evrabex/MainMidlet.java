/*
 * Entry point: the constructor records the instance and display, creates the full-screen canvas,
 * sets a 360x640 layout and loads the touch panel and box graphics. It creates the GameLoop last,
 * because that starts the loop thread. setScreen and setAlertScreen remember the screen so
 * startApp can show it again, and reset the touch panel when the canvas comes back.
 */
package com.evrabex;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import unnamed.GameConfig;
import unnamed.GameSettings;
import unnamed.PacketDispatcher;
import unnamed.TouchPanel;
import unnamed.GraphicsUtil;

public class MainMidlet
extends MIDlet {
    private MainCanvas canvas;
    private GameLoop gameLoop;
    private static Display display;
    private static Displayable currentScreen;
    private static MainMidlet instance;

    public static String[] strings;

    public MainMidlet() {
        instance = this;
        display = Display.getDisplay(this);
        this.canvas = MainCanvas.getInstance();
        this.canvas.setFullScreenMode(true);
        GameConfig.initLayout((short)360, (short)640);
        TouchPanel.loadPanel();
        TouchPanel.loadKeyPanel();
        TouchPanel.loadDirectPanel();
        GraphicsUtil.loadNewBox();
        TouchPanel.loadButtonPanel();
        TouchPanel.loadBoxPanel();
        currentScreen = this.canvas;
        // Kept last so the panels and layout are ready before the loop thread starts painting.
        this.gameLoop = GameLoop.getInstance(this, this.canvas);
    }

    public static String getLocalizedString() {
        // strings must be assigned and hold an entry for every value getNetMode can return.
        return strings[GameSettings.getInstance().getNetMode()];
    }

    protected void destroyApp(boolean unconditional) {
        this.notifyDestroyed();
        PacketDispatcher.closeSession();
    }

    protected void pauseApp() {
    }

    protected void startApp() {
        MainMidlet.setScreen(currentScreen);
    }

    public static void setScreen(Displayable screen) {
        display.setCurrent(screen);
        currentScreen = screen;
        // Showing the canvas puts the touch panel in state 3 with no key selected.
        if (screen == MainCanvas.getInstance()) {
            TouchPanel.state = 3;
            TouchPanel.selectedKey = -1;
        }
    }

    public static void setAlertScreen(Alert screen, Displayable displayable) {
        // -2 is Alert.FOREVER, so the alert stays up until it is dismissed, and then displayable
        // is shown.
        screen.setTimeout(-2);
        display.setCurrent(screen, displayable);
        // The screen recorded is the one shown after the alert, so startApp never brings the alert
        // back.
        currentScreen = displayable;
        if (displayable == MainCanvas.getInstance()) {
            TouchPanel.state = 3;
            TouchPanel.selectedKey = -1;
        }
    }

    public static MainMidlet getInstance() {
        return instance;
    }

    public final GameLoop getGameLoop() {
        return this.gameLoop;
    }
}
