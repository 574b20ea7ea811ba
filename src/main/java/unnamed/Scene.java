/*
 * Base for screens held in a doubly linked chain: push links a new scene after this one and runs
 * its init, and pop unlinks this scene and calls the previous scene's onLeave. A root scene, with
 * no previous, reports to its StateHolder instead. context is one static value shared by every
 * scene.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Scene {
    // Next scene in the forward chain
    protected Scene next;
    // Previous scene in the backward chain
    protected Scene previous;
    protected Scene overlay;
    protected byte state;
    protected byte kind;
    protected byte phase;
    protected static Player2 context;
    private StateHolder parentHandler;

    public abstract void init();
    public abstract void onKey(int key);
    public abstract void update();
    public abstract void paint(Graphics g);
    public void onLeave() {
    }
    public static void setContext(Player2 ctx) {
        context = ctx;
    }
    
    public static Player2 getContext() {
        return context;
    }

    public final void push(Scene newScene) {
        next = newScene;
        newScene.previous = this;
        newScene.init();
    }

    /**
     * The previous scene's next and this scene's previous links are both cleared, so a popped
     * scene is detached from the chain.
     */
    public void pop() {
        if (previous != null) {
            previous.next = null;
            previous.onLeave();
            previous = null;
        } else if (parentHandler != null) {
            parentHandler.onStart();
        }
    }

    public final Scene getNext() {
        return next;
    }

    public final Scene getPrevious() {
        return previous;
    }

    public final void setOverlay(Scene widget) {
        overlay = widget;
    }

    public final void setHandler(StateHolder parent) {
        parentHandler = parent;
    }

    /**
     * Replaces this scene: the previous scene pushes newTop, overwriting its next link, or at the
     * root the handler receives newTop as its state.
     */
    public final void forward(Scene newTop) {
        if (previous != null) {
            previous.push(newTop);
        } else {
            parentHandler.setState(newTop);
        }
    }
}
