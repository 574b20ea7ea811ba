package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Owns a chain of scenes. The root scene gets this holder as its handler, later scenes are pushed
 * onto the chain by the scenes themselves, and keys, ticks and painting go to the scene on top.
 * When the root scene pops, onStart tells the owner that the chain is finished.
 */
public abstract class StateHolder {
    protected Scene root;

    /**
     * Called when the root scene pops itself.
     */
    public abstract void onStart();

    /**
     * Replaces the whole chain with scene, which is initialised as the new root.
     */
    public void setState(Scene scene) {
        this.root = scene;
        scene.setHandler(this);
        scene.init();
    }

    /**
     * The last scene of the chain, or null when the holder has no scene.
     */
    public final Scene top() {
        Scene scene = this.root;
        if (scene == null) {
            return null;
        }
        while (scene.getNext() != null) {
            scene = scene.getNext();
        }
        return scene;
    }

    public void onKey(int key) {
        Scene scene = this.top();
        if (scene != null) {
            scene.onKey(key);
        }
    }

    public void render(Graphics g) {
        Scene scene = this.top();
        if (scene != null) {
            scene.paint(g);
        }
    }

    /**
     * Runs one tick of the top scene.
     */
    public void onPause() {
        Scene scene = this.top();
        if (scene != null) {
            scene.update();
        }
    }
}
