/*
 * A scrolling list laid out inside a PopupFrame. setup takes the frame's margins and inner height
 * to place the rows and fix how many fit on a page. paint then draws an optional header, row
 * backgrounds, the cursor highlight, each row through the item painter and an optional footer.
 * paintList adds a divider with page or scroll indicators. EventScreen builds two of these and
 * passes itself as their header and row painter.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

class ScrollList extends ScrollableList {
    /**
     * Created in setup, so setup must run before paint.
     */
    private PopupFrame layout;
    private boolean bordered;
    private ScrollArrows arrows;
    private EventScreen owner;

    ScrollList(EventScreen owner) {
        this.owner = owner;
        arrows = new ScrollArrows();
    }

    /**
     * For lists owned by another screen.
     */
    protected ScrollList() {
        arrows = new ScrollArrows();
    }

    /**
     * The three flags are ignored and init always gets true, false, false. Rows start 20 pixels
     * below the frame's top margin, and the count passed to init is the inner height less 42
     * divided by the row height: 262 - 42 = 220, and 220 / 20 gives 11 rows.
     */
    public final void setup(short count, int rowHeight, boolean flag1, boolean flag2, boolean flag3) {
        layout = new PopupFrame();
        init(count, layout.marginX, layout.marginY + 20, rowHeight, (layout.innerHeight - 42) / rowHeight, true, false,
                false);
        bordered = false;
    }

    /**
     * In a non-empty list, keys 0 and 2, and key 1 on the last row when wrapAround is set, return
     * code 2 without reaching the base handler.
     */
    public KeyResult handleKey2(int key) {
        if (itemCount > 0) {
            if (key == 1 && wrapAround && cursorIndex == itemCount - 1) {
                return new KeyResult(2);
            }

            if (key == 0 || key == 2) {
                return new KeyResult(2);
            }
        }

        return super.handleKey2(key);
    }

    public final void paint(Graphics g) {
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        int left = layout.marginX + 10;
        int rowWidth = layout.innerWidth - 20;

        // Row boxes are 4 pixels shorter than the row pitch, which leaves a gap between rows.
        int boxHeight = itemSize - 4;
        int rowY;
        if (headerPainter != null && itemCount > 0) {
            // The header sits one row pitch above the first row.
            rowY = y - itemSize + 2;
            headerPainter.paintHeader(g, left + 5, rowY + (boxHeight - 13) / 2);
        }

        if (selectionListener != null) {
            // The loop stops at whichever comes first: the end of the page or the end of the
            // items.
            for (int row = 0; row < pageSize & row + scrollOffset < itemCount; ++row) {
                rowY = y + row * itemSize + 2;
                selectionListener.paintItem(g, left + 5, rowY + 1, row == cursorIndex - scrollOffset);
            }
        } else if (bordered) {
            for (int row = 0; row < pageSize & row + scrollOffset < itemCount; ++row) {
                rowY = y + row * itemSize + 2;
                g.setColor(11049389);
                g.fillRect(left + 1, rowY, rowWidth - 2, boxHeight);
                g.fillRect(left, rowY + 1, rowWidth, boxHeight - 2);
                g.setColor(0);
                g.fillRect(left + 2, rowY + 1, rowWidth - 4, boxHeight - 2);
                g.fillRect(left + 1, rowY + 2, rowWidth - 2, boxHeight - 4);
            }
        }

        if (itemCount > 0) {
            // Only rows in the visible window are painted; the cursor row gets a pattern fill
            // before its content is drawn.
            for (int item = scrollOffset; item < scrollOffset + pageSize && item < itemCount; ++item) {
                rowY = y + (item - scrollOffset) * itemSize + 2;
                if (item == cursorIndex) {
                    UiRenderer.fillPattern(g, layout.marginX + 4, rowY - 2, rowWidth + 12,
                            itemSize, 0, 191);
                }

                g.setColor(16777215);
                // The clip and colour are reset before each row, so a row painter's changes do not
                // carry over to the next row.
                g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                if (itemPainter != null) {
                    itemPainter.paintRow(g, item, left - 5, rowY + 1);
                }
            }

            if (footerPainter != null) {
                rowY = y + (cursorIndex - scrollOffset) * itemSize + 2;
                footerPainter.paintFooter(g, left + 5, rowY + 1);
            }
        }

        if (itemCount > 0) {
            // Indicators sit centred, 10 pixels below the last row slot of the page.
            paintList(g, GameConfig.screenWidth / 2 - 3, y + pageSize * itemSize + 10);
        }
    }

    public final void paintList(Graphics g, int x, int y) {
        if (itemCount > 0) {
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            g.setColor(1645849);
            g.fillRect(28, y - 6, GameConfig.screenWidth - 56, 1);

            // Paged lists show a page range box with side arrows; otherwise the down and up arrows
            // depend on the cursor and on rows beyond the visible window.
            if (paging) {
                UiRenderer.drawRangeBox(g, 0, getPageIndex(), getPageCount(), x, y);
                arrows.drawSides(g, x - 5 - 10, y, x + 20);
            } else {
                if (pageSize + scrollOffset < itemCount && cursorIndex + 1 < itemCount) {
                    arrows.drawDown(g, x - 5, y);
                } else if (cursorIndex + 1 < itemCount && scrollOffset + pageSize < itemCount) {
                    arrows.drawDown(g, x - 5, y);
                }

                if (cursorIndex + scrollOffset >= pageSize) {
                    // The up arrow is placed one page of rows plus 26 pixels above the indicator
                    // line.
                    arrows.drawUp(g, x - 5, y - pageSize * itemSize - 26);
                } else if (scrollOffset > 0) {
                    arrows.drawUp(g, x - 5, y - pageSize * itemSize - 26);
                }
            }
        }
    }
}
