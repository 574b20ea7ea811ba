/*
 * Shows a tree of nodes as a scrolling list of rows: a pre-order walk that descends only into
 * expanded nodes. The root is a hidden container, and its children are the top-level rows. cursor
 * and scrollOffset are row indices within that walk, and totalNodes is its length. recount must
 * run after any expand, collapse or insertion, because paint and the up and down keys rely on
 * totalNodes. handleKey2 moves the cursor at most once per 150 ms and expands, collapses or
 * selects the node under it; findCursorNode resolves that index to a node.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class TreeMenu
        extends Widget {
    /**
     * Never drawn or counted; each walk skips it and starts with its children.
     */
    protected TreeNode root;
    private boolean wrapAround;
    /**
     * The number of visible rows as of the last recount, reset or deleteCursorNode.
     */
    private int totalNodes;
    protected int left;
    protected int top;
    protected int width;
    protected int height;
    protected int rowSpacing;
    protected int itemWidth;
    protected int visibleRows;
    protected int indent;
    protected int padTop;
    protected int contentHeight;
    /**
     * Index of the first row drawn; rows from it up to scrollOffset + visibleRows - 1 are painted.
     */
    private int scrollOffset;
    public int cursor;
    /**
     * Set by findCursorNode and used afterwards by deleteCursorNode.
     */
    private TreeNode cursorNode;
    private NodeRenderer nodeStyle;
    /**
     * Row counter and pen position shared by drawNode's recursion during a single paint.
     */
    private int drawIndex;
    private int drawY;

    /**
     * Row counter for findNode's walk, reset on each findCursorNode call.
     */
    private int walkIndex = 0;

    /**
     * Time of the last cursor move, used to allow at most one move per 150 ms.
     */
    private long lastInputTime;

    /**
     * How far paintBox's background extends past left and width on each side.
     */
    public int highlightPadding = 12;

    public final void setWrapAround(boolean wrap) {
        wrapAround = wrap;
    }

    public final void setScrollOffset(int offset) {
        scrollOffset = offset;
    }

    protected TreeMenu() {
    }


    public TreeMenu(int rowSpacing) {
        this(rowSpacing, 29, 40);
    }


    /**
     * Example on a 240x320 screen with rowSpacing 20: width is 214, height 251 and itemWidth 184.
     * visibleRows is (251-42)/20 = 10, contentHeight 200, and padTop is recomputed to (251-200)/2
     * = 25, which centers the rows.
     */
    private TreeMenu(int rowSpacing, int topOffset, int bottomOffset) {
        left = 13;
        top = 29;
        width = GameConfig.screenWidth - (left << 1);
        height = GameConfig.screenHeight - top - 40;
        indent = 15;
        padTop = 21;
        this.rowSpacing = rowSpacing;
        itemWidth = width - 2 * indent;
        visibleRows = (height - 2 * padTop) / rowSpacing;
        contentHeight = visibleRows * rowSpacing;
        padTop = (height - contentHeight) / 2;
        cursor = 0;
        root = new TreeNode("", true, -1, -1);
    }


    /**
     * After reset the tree is empty, so any nodes added later need a recount.
     */
    public final void reset() {
        root.removeChildren();
        cursor = 0;
        totalNodes = 0;
    }


    /**
     * Clearing the parent makes the node count as top level, so drawNode gives it no extra indent.
     */
    public final void setRoot(TreeNode node) {
        root.addChild(node);
        node.setParent(null);
    }


    public final void paint(Graphics g) {
        drawIndex = 0;
        drawY = top + padTop;
        drawNode(g, root);
        if (scrollOffset > 0) {
            drawScrollUp(g);
        }
        // Shows the down arrow only while rows exist below the window, so totalNodes has to be
        // current.
        if (totalNodes > visibleRows + scrollOffset) {
            drawScrollDown(g);
        }
    }


    protected void drawScrollUp(Graphics g) {
        GraphicsUtil.drawTooltipArrow(g, 0, left + width / 2, top + padTop - 12);
    }


    protected void drawScrollDown(Graphics g) {
        GraphicsUtil.drawTooltipArrow(g, 1, left + width / 2, top + padTop + contentHeight + 2);
    }


    public final int getContentLeft() {
        return left + indent;
    }


    public void drawFrame(Graphics g) {
        GameUtil.fillRoundRect(g, left, top, width, height, 7, 7, 1645849);
        UiRenderer.drawNinePatch(g, left, top - 3, width, height + 3);
        UiRenderer.drawBorder(g, 3, left + 7, top + 7, width - 14, height - 14);
    }


    /**
     * Rows outside the scroll window are only counted, not drawn. Each parent link above a node
     * adds 10 px of indent.
     */
    private void drawNode(Graphics g, TreeNode node) {
        if (root != node) {
            if (drawIndex >= scrollOffset & drawIndex < scrollOffset + visibleRows) {
                int x = getContentLeft();
                for (TreeNode n = node; n.getParent() != null; n = n.getParent()) {
                    x += 10;
                }
                // A row is highlighted only while the widget is visible and its walk index equals
                // cursor.
                node.draw(g, x, drawY, isVisible() && drawIndex == cursor, nodeStyle);
                drawY += rowSpacing;
            }
            drawIndex++;
        }
        // The root is expanded at construction. A collapsed node hides its whole subtree, in both
        // the walk and the count.
        if (!node.isExpanded()) {
            return;
        }
        for (TreeNode child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
            drawNode(g, child);
        }
    }


    public final void recount() {
        totalNodes = 0;
        countNodes(root);
    }


    private void countNodes(TreeNode node) {
        if (root != node) {
            totalNodes++;
        }
        if (!node.isExpanded()) {
            return;
        }
        for (TreeNode child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
            countNodes(child);
        }
    }


    /**
     * Moves the cursor up one row and scrolls when it leaves the top. At row 0 with wrapping on,
     * it jumps to the last row. Example: 15 rows and 10 visible give cursor 14 and scrollOffset 5.
     */
    private void adjustScroll() {
        if (cursor > 0) {
            cursor--;
            if (scrollOffset > cursor) {
                scrollOffset--;
            }
        } else if (cursor == 0 && wrapAround) {
            cursor = totalNodes - 1;
            if (totalNodes > visibleRows) {
                scrollOffset = cursor - visibleRows + 1;
            }
        }
    }


    public final TreeNode findCursorNode() {
        walkIndex = 0;
        cursorNode = null;
        findNode(root);
        return cursorNode;
    }


    /**
     * Returns as soon as cursorNode is set, so the rest of the tree is not walked. A cursor past
     * the last row leaves the result null.
     */
    private void findNode(TreeNode node) {
        if (root != node) {
            if (walkIndex == cursor) {
                cursorNode = node;
                return;
            }
            walkIndex++;
        }
        if (!node.isExpanded()) {
            return;
        }
        for (TreeNode child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
            findNode(child);
            if (cursorNode != null) {
                return;
            }
        }
    }


    /**
     * Key 22 returns result 1. Keys 3 and 1 move the cursor up and down. Keys 2, 0, 5 and 21 act
     * on the node under the cursor. Every other path returns result 2.
     */
    public KeyResult handleKey2(int key) {
        TouchNode touch;
        if (key == 22) {
            return new KeyResult(1);
        }
        if (key == 3) {
            if (System.currentTimeMillis() - lastInputTime > 150L) {
                adjustScroll();
                lastInputTime = System.currentTimeMillis();
            }
            // The touch head's consumed flag is cleared only when the list is not at its very top,
            // and only when the head has no successor.
            if (scrollOffset != 0 || cursor != 0) {
                touch = TouchInput.getHead();
                if (!touch.hasNext) {
                    touch.consumed = false;
                }
            }
        } else if (key == 1) {
            if (System.currentTimeMillis() - lastInputTime > 150L) {
                // Counts again before moving down, so a tree changed since the last count is
                // measured correctly.
                recount();
                if (cursor + 1 < totalNodes) {
                    cursor++;
                    if (cursor >= scrollOffset + visibleRows) {
                        scrollOffset++;
                    }
                } else if (cursor + 1 == totalNodes && wrapAround) {
                    cursor = 0;
                    scrollOffset = 0;
                }
                lastInputTime = System.currentTimeMillis();
            }
            touch = TouchInput.getHead();
            if (!touch.hasNext) {
                touch.consumed = false;
            }
        } else if (key == 2 || key == 0 || key == 5 || key == 21) {
            // With no row under the cursor there is nothing to act on.
            TreeNode node = findCursorNode();
            if (node == null) {
                return new KeyResult(2);
            }
            // For a node with children: key 2 only expands, key 0 only collapses, and 5 or 21
            // toggle it. Each change recounts the rows.
            if (node.getFirstChild() != null) {
                if (key == 2) {
                    if (!node.isExpanded()) {
                        node.setExpanded(true);
                        recount();
                    }
                } else if (key == 0) {
                    if (node.isExpanded()) {
                        node.setExpanded(false);
                        recount();
                    }
                } else {
                    node.setExpanded(!node.isExpanded());
                    recount();
                }
            } else if (key == 5 || key == 21) {
                // On a leaf, 5 or 21 selects it and returns its level; key 2 or 0 on a leaf does
                // nothing.
                return new KeyResult(0, node.getLevel());
            }
        } else {
            TreeNode node;
            if (key == 0 && (node = findCursorNode()).getFirstChild() != null && node.isExpanded()) {
                node.setExpanded(false);
            }
        }
        return new KeyResult(2);
    }


    /**
     * Requires a prior findCursorNode. Removing the node lowers totalNodes by one, and the cursor
     * then moves up a row.
     */
    public final void deleteCursorNode() {
        TreeNode node = cursorNode;
        node.unlink();
        totalNodes--;
        adjustScroll();
    }


    public final byte getType() {
        return 8;
    }


    public final void setNodeStyle(NodeRenderer style) {
        nodeStyle = style;
    }


    public final int getRowSpacing() {
        return rowSpacing;
    }


    public final int getItemWidth() {
        return itemWidth;
    }


    public final int getScrollOffset() {
        return scrollOffset;
    }


    public final int getLeft() {
        return left;
    }


    public final int getWidth() {
        return width;
    }


    // Rows are a fixed 26 pixels high; the first and third arguments are not used.
    public TreeMenu(int ignoredSpacing, int left, int ignoredIndent, int top, int padTop, int bottomMargin) {
        // Example: left 10, top 30, padTop 10 and bottomMargin 40 on a 240x320 screen give width
        // 220 and height 250. visibleRows is (250-20)/26 = 8, contentHeight 208, and the final
        // padTop is 21.
        this.left = left;
        this.top = top;
        width = GameConfig.screenWidth - (left << 1);
        height = GameConfig.screenHeight - this.top - bottomMargin;
        indent = 4;
        this.padTop = padTop;
        rowSpacing = 26;
        itemWidth = width - 8;
        visibleRows = (height - 2 * padTop) / 26;
        contentHeight = visibleRows * 26;
        this.padTop = (height - contentHeight) / 2;
        cursor = 0;
        root = new TreeNode("", true, -1, -1);
    }


    /**
     * Draws a background box behind the row area, widened by highlightPadding on both sides, then
     * draws the rows and arrows the same way paint does.
     */
    public final void paintBox(Graphics g) {
        int boxLeft = left - highlightPadding;
        int rowTop = top + padTop;
        int boxWidth = width + (highlightPadding << 1);
        int boxHeight = contentHeight;
        // The dark fill, then two light rectangles one pixel in, then two dark rectangles two
        // pixels in, leave a light one-pixel outline with cut corners.
        GameUtil.fillColoredRect(g, boxLeft, rowTop, boxWidth, boxHeight, 3285309);
        g.setColor(11049389);
        g.fillRect(boxLeft + 1, rowTop, boxWidth - 2, boxHeight);
        g.fillRect(boxLeft, rowTop + 1, boxWidth, boxHeight - 2);
        g.setColor(3285309);
        g.fillRect(boxLeft + 2, rowTop + 1, boxWidth - 4, boxHeight - 2);
        g.fillRect(boxLeft + 1, rowTop + 2, boxWidth - 2, boxHeight - 4);

        drawIndex = 0;
        drawY = top + padTop;
        drawNode(g, root);
        if (scrollOffset > 0) {
            // The arrows sit 5 px left of center, and closer to the rows than in paint.
            GraphicsUtil.drawTooltipArrow(g, 0, left + width / 2 - 5, top + padTop - 7);
        }
        if (totalNodes > visibleRows + scrollOffset) {
            GraphicsUtil.drawTooltipArrow(g, 1, left + width / 2 - 5, top + padTop + contentHeight);
        }
    }
}
