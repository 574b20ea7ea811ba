/*
 * Drives the game on one background thread: at most once per frame interval of the current state,
 * it drains the input queue, updates the network setup menu (state 0) or the game controller
 * (state 1), and paints that scene into a 360x320 off-screen image. The loop then asks the canvas
 * to repaint, and the canvas calls drawFrame to copy that image to the screen, adding the touch
 * panel buffer below it when needsFlush is set. The static state byte is shared by the loop and by
 * the static methods that switch scenes. activateState dereferences instance, so getInstance must
 * have run first.
 */
package com.evrabex;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.Fonts;
import unnamed.GameConfig;
import unnamed.GameController;
import unnamed.HeroAvatar;
import unnamed.Log;
import unnamed.NetworkSetupScreen;
import unnamed.PacketDispatcher;
import unnamed.TouchInput;
import unnamed.TouchNode;
import unnamed.TouchPanel;

/**
 *  The main event loop of the game
 */
public final class GameLoop
implements Runnable {
    private static GameLoop instance;
    public static boolean running;
    /**
     * 0 selects the menu scene and 1 selects the game scene; it also indexes frameIntervals, so it
     * must stay 0 or 1.
     */
    private static byte state;
    private Thread thread;
    private MainMidlet midlet;
    private MainCanvas canvas;
    private NetworkSetupScreen menuScene;
    private GameController gameScene;
    public static long frameTime;
    /**
     * Minimum milliseconds between frame starts, per state: 60 for the menu and 24 for the game.
     */
    private static final int[] frameIntervals;
    private Image backBuffer;
    /**
     * When set, the next repaint covers all 640 rows and drawFrame copies TouchPanel.buffer into
     * the lower half, then clears the flag.
     */
    public static boolean needsFlush;

    static {
        running = true;
        frameIntervals = new int[]{60, 24};
        needsFlush = false;
    }
    public static GameLoop getInstance(MainMidlet midlet, MainCanvas canvas) {
        if (instance == null)
            instance = new GameLoop(midlet, canvas);
        return instance;
    }

    private GameLoop(MainMidlet midlet, MainCanvas canvas) {
        // The back buffer holds only the upper 360x320 area; the touch panel occupies rows 320 to
        // 639 below it.
        this.backBuffer = Image.createImage((int)360, (int)320);
        this.midlet = midlet;
        this.canvas = canvas;
        int n = 0;
        // Starting in state 0 makes initState create the menu scene before the thread begins
        // reading it.
        state = (byte)n;
        this.initState();
        running = true;
        this.thread = new Thread(this);
        this.thread.start();
    }

    /**
     * Returns the loop to the menu; menuScene already exists from construction, so nothing is
     * recreated.
     */
    public static void resetState(byte reason) {
        state = 0;
    }

    /**
     * Moves to game state 1, fetches the game controller through initState, and resets it with
     * changeState(0).
     */
    public static void activateState(byte menuIndex, byte argument) {
        state = 1;
        instance.initState();
        switch (state) {
            case 1: {
                instance.gameScene.changeState((byte)0);
                break;
            }
            case 0: {
                NetworkSetupScreen.getInstance().changeState((byte)0);
                break;
            }
        }
    }

    /**
     * In state 0 the menu scene is created only once and then reused; in state 1 the controller is
     * looked up again on every call.
     */
    private void initState() {
        switch (state) {
            case 0: {
                if (this.menuScene != null) break;
                this.menuScene = new NetworkSetupScreen();
                break;
            }
            case 1: {
                this.gameScene = GameController.getInstance();
                break;
            }
        }
    }

    public final void run() {
        long lastPollTime = 0;
        while (running) {
            long startTime;
            // Elapsed time since the last frame start; on the first pass lastPollTime is 0, so the
            // value is huge and a frame runs at once.
            this.frameTime = startTime = System.currentTimeMillis() - lastPollTime;
            // Example: in state 1 with 25 ms elapsed, 25 > 24 and a frame runs; with 20 ms it
            // falls through to Thread.yield.
            if (startTime > (long)GameLoop.frameIntervals[state]) {
                // The time is taken at frame start, so the interval runs start to start and
                // includes update and paint time.
                lastPollTime = System.currentTimeMillis();
                Log.recordStart();
                Log.recordPause();
                TouchInput.dequeue();
                TouchNode node = TouchInput.getHead();
                try {
                    PacketDispatcher.flushPending();
                    switch (state) {
                        case 0: {
                            if (this.menuScene == null) break;
                            // The consumed flag makes the menu see each key only once, even though
                            // the same head node may be read on several frames.
                            if (!node.consumed) {
                                this.menuScene.onKey(node.touchX);
                                node.consumed = true;
                            }
                            node.done = true;
                            this.menuScene.update();
                            this.menuScene.checkConnectResult();
                            TouchInput.resetPointer();
                            break;
                        }
                        case 1: {
                            if (this.gameScene == null) break;
                            if (!node.consumed) {
                                this.gameScene.onKeyEvent(node);
                            }
                            // The game gets onKeyPressed once per node, only after the node is
                            // consumed and a release has set hasNext (see MainCanvas keyReleased
                            // and pointerReleased); done stops it repeating.
                            if (node.consumed && !node.done && node.hasNext) {
                                this.gameScene.onKeyPressed(node.touchX);
                                node.done = true;
                            }
                            this.gameScene.update();
                            this.gameScene.handleDisconnect();
                            // The pointer is reset only once the current node has been consumed.
                            if (!node.consumed) break;
                            TouchInput.resetPointer();
                        }
                    }
                    Graphics graphics = this.backBuffer.getGraphics();
                    graphics.setFont(Fonts.font);
                    HeroAvatar.pendingLoad = false;
                    switch (state) {
                        case 0: {
                            if (this.menuScene == null) break;
                            this.menuScene.paint(graphics);
                            break;
                        }
                        case 1: {
                            if (this.gameScene == null) break;
                            this.gameScene.paint(graphics);
                            TouchPanel.draw();
                            break;
                        }
                    }
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
                Log.recordEnd();
                // Normally only the top 320 rows are repainted; needsFlush widens this to 640 so
                // the touch panel half is redrawn.
                this.canvas.repaint(0, 0, (int)360, (int)(needsFlush ? 640 : 320));
                // Blocks until paint has run, so drawFrame clears needsFlush before the next frame
                // starts.
                this.canvas.serviceRepaints();
                PacketDispatcher.resetSession();
                Log.recordResume();
                continue;
            }
            Thread.yield();
        }
        // Reached once running is cleared; the midlet is destroyed and any exception from that is
        // ignored.
        if (!running) {
            try {
                MainMidlet.getInstance().destroyApp(true);
            }
            catch (Exception ex) {
            }
        }
    }

    public final void drawFrame(Graphics g) {
        g.setClip((int)0, (int)0, (int)GameConfig.screenWidth, (int)640);
        // Anchor 20 is Graphics.TOP | Graphics.LEFT, so each image is placed by its top-left
        // corner.
        g.drawImage(this.backBuffer, (int)0, (int)0, (int)20);
        if (needsFlush) {
            g.drawImage(TouchPanel.buffer, (int)0, (int)320, (int)20);
            needsFlush = false;
        }
    }
}
