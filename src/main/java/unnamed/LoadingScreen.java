package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Widget of type 7 pushed while a request is pending. It draws the loading panel and acts on no
 * key; the caller pops it when the reply has come.
 */
public final class LoadingScreen extends Widget {

    public final KeyResult handleKey2(int keyCode) {
        return new KeyResult(2);
    }

    public final void paint(Graphics g) {
        UiRenderer.drawLoading(g);
    }

    public final byte getType() {
        return 7;
    }
}
