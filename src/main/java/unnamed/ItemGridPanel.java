/*
 * A fixed-size tree menu panel whose cursor node is returned as a GridCell. It paints a patterned
 * frame and scroll arrows around the list. It also blocks some keys before handing the rest to
 * TreeMenu.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ItemGridPanel extends TreeMenu {
    public ItemGridPanel() {
        this.left = 18;
        this.top = 62;
        this.width = 70;
        this.height = 184;
        this.indent = 4;
        this.padTop = 10;
        // Width 70 with indent 4 on each side gives an item width of 62. Nine rows of 18 pixels
        // give a content height of 162.
        this.itemWidth = this.width - (this.indent * 2);
        this.rowSpacing = 18;
        this.visibleRows = 9;
        this.contentHeight = this.visibleRows * this.rowSpacing;
        this.cursor = 0;
        this.root = new TreeNode("", true, -1, -1);
    }

    /**
     * The cast assumes that the node under the cursor is a GridCell.
     */
    public final GridCell adjustScroll() {
        TreeNode node = this.findCursorNode();
        if (node != null) {
            return (GridCell) node;
        }
        return null;
    }

    public final void drawFrame(Graphics g) {
        UiRenderer.fillPattern(g, this.left, this.top, this.width, this.height, 0, 178);
    }

    protected final void drawScrollUp(Graphics g) {
        // The arrow is centered at x = 18 + 35 = 53 and drawn 9 pixels above the content top, at y
        // = 63. The down arrow sits at y = 72 + 162 + 5 = 239.
        GraphicsUtil.drawTooltipArrow(g, 0, this.left + (this.width / 2), (this.top + this.padTop) - 9);
    }

    protected final void drawScrollDown(Graphics g) {
        GraphicsUtil.drawTooltipArrow(g, 1, this.left + (this.width / 2), ((this.top + this.padTop) + this.contentHeight) + 5);
    }

    /**
     * Key 22 always returns null. Key 3 returns null on the first row. Key 2 reaches TreeMenu only
     * for a collapsed node that has children; every other key goes straight to TreeMenu.
     */
    public final KeyResult handleKey2(int key) {
        if (key == 22) {
            return null;
        }
        if (key == 3) {
            if (this.cursor == 0) {
                return null;
            }
        } else if (key == 2) {
            TreeNode node = this.findCursorNode();
            if (node == null || node.getFirstChild() == null) {
                return null;
            }
            if (node.isExpanded()) {
                return null;
            }
        }
        return super.handleKey2(key);
    }
}
