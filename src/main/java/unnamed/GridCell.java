/*
 * A tree node that also carries a grid column, row and span, and that draws itself by passing
 * itself to the given renderer.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class GridCell extends TreeNode {
    public byte cellCol;
    public byte cellRow;
    public byte spanX;
    public byte spanY;

    public GridCell(String text, boolean expanded, int categoryCode, int itemId) {
        super(text, expanded, categoryCode, itemId);
    }

    public final void draw(Graphics g, int x, int y, boolean selected, NodeRenderer style) {
        style.draw(g, x, y, selected, this);
    }
}
