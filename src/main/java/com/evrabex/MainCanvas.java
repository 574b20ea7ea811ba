/*
 * Reads start-up settings from the /gs.ini resource into GameConfig, passes painting on to the
 * game loop's drawFrame, and turns key and pointer events into TouchInput queue entries and
 * TouchPanel states. A key press is mapped in two steps: the raw device code becomes a small code,
 * and that code becomes an action byte; both values are enqueued. Each release marks the tail
 * node's hasNext, which GameLoop needs before it delivers onKeyPressed in game state.
 */
package com.evrabex;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import unnamed.Fonts;
import unnamed.GameConfig;
import unnamed.ResourceLoader;
import unnamed.TouchInput;
import unnamed.TouchNode;
import unnamed.TouchPanel;

public final class MainCanvas
extends  Canvas {

    // Singleton accessor for the canvas
    private static MainCanvas instance;
    /**
     * Creates the canvas on first use, which also runs the settings load in the constructor.
     */
    public static MainCanvas getInstance() {
        if(instance==null) {
            instance = new MainCanvas();
        }
        return instance;
    }
    // Reads the start-up settings from /gs.ini; only called by getInstance()
    private MainCanvas() {
        try
        {
            InputStream in = ResourceLoader.getInstance().openResource("/gs.ini");
            DataInputStream dis = new DataInputStream(in);
            // The reads must follow the file order: a short cursor, three bytes (platform id,
            // saved flag, key mode), then a UTF string.
            short cursor = dis.readShort();
            byte platformId = dis.readByte();
            byte saved = dis.readByte();
            byte keyMode = dis.readByte();
            String infoText = dis.readUTF();
            // Only a saved byte of exactly 1 counts as loaded.
            GameConfig.isLoaded = (saved == 1);
            GameConfig.cursor = cursor;
            GameConfig.platformId = platformId;
            GameConfig.keyMode = keyMode;
            GameConfig.infoText = infoText;
            dis.close();
        }
        catch (Exception e)
        {
            // All assignments come after all reads, so a missing or short file sets none of the
            // fields except cursor, which is zeroed; updateFlags runs either way.
            GameConfig.cursor = 0;
        }

        GameConfig.updateFlags();
    }
    protected final void paint(Graphics g) {
        g.setFont(Fonts.font);
        // Relies on the midlet having already created its GameLoop.
        MainMidlet.getInstance().getGameLoop().drawFrame(g);
    }
    public final void keyPressed(int keyCode) {
        int code;
        // Soft keys become 21/22; these raw codes pass through, others go via the game action
        switch (keyCode)
        {
            case -22: 
            case -7: 
            case 22:
                code = 22;
                break;
            case -21: 
            case -6: 
            case 21:
                code = 21;
                break;
            // These pass-through values are the MIDP direction actions (UP 1, LEFT 2, RIGHT 5,
            // DOWN 6) and the key codes for '#', '*' and '0' to '9'.
            case 1:
            case 2:
            case 5:
            case 6:
            case 35:
            case 42:
            case 48:
            case 49:
            case 50:
            case 51:
            case 52:
            case 53:
            case 54:
            case 55:
            case 56:
            case 57:
                code = keyCode;
                break;
            default:
                // Any other key is turned into its MIDP game action, for example FIRE is 8, and 0
                // when there is none.
                code = this.getGameAction(keyCode);
        }
        // Every value from the first step fits in a byte, so the cast keeps it unchanged.
        byte rawKey = (byte)code;
        byte action = rawKey;
        // Second step, example: key '5' (53) becomes action 5, the same as FIRE (8). Codes 21 and
        // 22 have no case, so the soft keys keep 21 and 22 as their action.
        switch (action)
        {
            case 1:
                action = 3;
                break;
            case 2:
                action = 0;
                break;
            case 5:
                action = 2;
                break;
            case 6:
                action = 1;
                break;
            case 8:
                action = 5;
                break;
            case 48:
                action = 10;
                break;
            case 49:
                action = 6;
                break;
            case 50:
                action = 23;
                break;
            case 51:
                action = 8;
                break;
            case 35:
                action = 12;
                break;
            case 42:
                action = 11;
                break;
            case 52:
                action = 24;
                break;
            case 53:
                action = 5;
                break;
            case 54:
                action = 25;
                break;
            case 55:
                action = 7;
                break;
            case 56:
                action = 26;
                break;
            case 57:
                action = 9;
        }
        byte vkey = action;
        // The queue entry keeps both the mapped action and the first-step code.
        TouchInput.enqueue(vkey, rawKey);
    }

    protected final void keyReleased(int keyCode) {
        TouchNode last = TouchInput.getTail();
        // A release marks the newest queue node, not the oldest.
        last.hasNext = true;
    }

    protected final void pointerPressed(int x, int y) {
        TouchPanel.onTouch(x, y);
    }

    public final void pointerReleased(int x, int y) {
        // Release moves panel state 3, the value set when the canvas is shown, to 4; every other
        // state becomes 2.
        if (TouchPanel.state == 3) TouchPanel.state = 4;
        else TouchPanel.state = 2;
        TouchNode last = TouchInput.getTail();
        last.hasNext = true;
    }
}
