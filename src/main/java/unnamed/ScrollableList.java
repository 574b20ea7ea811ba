/*
 * Base for lists that show up to pageSize rows of itemCount items, starting at scrollOffset, with
 * an optional cursor. init must run before key handling, because it sets geometry and counts and
 * makes the list its own key delegate. In handleKey, wrapAround selects cursor mode: the cursor
 * moves row by row, wraps between the ends, and keys 0 and 2 jump whole pages. Without wrapAround
 * only the view scrolls. paging makes scrolling jump by whole pages instead of single rows.
 * addItem and removeItem adjust the count and keep the cursor and offset in range. Subclasses read
 * the protected fields to draw rows through itemPainter and the page helpers.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class ScrollableList extends Widget implements KeyHandler {
    /**
     * Absolute index of the first visible item. With paging it moves in steps of pageSize.
     */
    protected short scrollOffset;
    /**
     * Absolute item index, not a row on the page. reset sets it to -1 to mean no cursor.
     */
    protected short cursorIndex;
    protected short itemCount;
    protected short	x;
    protected short	y;
    protected byte	itemSize;
    protected short totalSize;
    private String emptyMessage;
    protected byte pageSize;
    protected boolean wrapAround;
    protected boolean paging;
    protected boolean showScrollbar;
    private KeyHandler delegate;
    protected RowPainter itemPainter;
    protected ItemPainter selectionListener;
    protected HeaderPainter headerPainter;
    protected FooterPainter footerPainter;
    protected HeaderPainter keyListener;
    private ScrollArrows arrow;

    protected ScrollableList() {
        this.emptyMessage = "Ch\u01b0a c\u00f3 th\u00f4ng tin";
        // The row height defaults to one font line until init replaces it.
        this.itemSize = (byte)Fonts.lineHeight;
        this.arrow = new ScrollArrows();
    }

    public final void reset() {
        this.itemCount = 0;
        this.scrollOffset = 0;
        this.cursorIndex = -1;
    }

    /**
     * In cursor mode, removing the last item pulls the cursor back one. If that leaves the cursor
     * above the view, the view moves back a page or a row. Example: pageSize 5 with paging, 6
     * items, offset 5 and cursor 5 end at count 5, cursor 4 and offset 0.
     */
    public final void removeItem() {
        if (this.itemCount > 0) {
            --this.itemCount;
            if (this.wrapAround) {
                if (this.cursorIndex < this.itemCount) {
                    return;
                }
                --this.cursorIndex;
                if (this.cursorIndex >= this.scrollOffset) {
                    return;
                }
                if (this.paging) {
                    this.scrollOffset -= this.pageSize;
                    return;
                }
                if (this.scrollOffset <= 0) {
                    return;
                }
            }
            else {
                // Without a cursor, the view moves back only when its offset has reached the new
                // count. For example, offset 5 with count 5 moves back to 0 when paging, or to 4
                // otherwise.
                if (!((this.scrollOffset >= this.itemCount) & (this.itemCount > 0))) {
                    return;
                }
                if (this.paging) {
                    this.scrollOffset -= this.pageSize;
                    return;
                }
            }
            --this.scrollOffset;
        }
    }

    public final void addItem() {
        ++this.itemCount;
        // The first item added after reset gets the cursor, but only in cursor mode.
        if (this.wrapAround && this.cursorIndex == -1) {
            this.scrollOffset = 0;
            this.cursorIndex = 0;
        }
    }

    public final KeyResult handleKey(final int key) {
        // Code 22 returns result 1 even when the list is empty.
        if (key == 22) {
            return new KeyResult(1, 0);
        }
        if (this.itemCount > 0) {
            // Codes 21 and 5 return result 0 with the cursor's absolute index.
            if (key == 21 || key == 5) {
                return new KeyResult(0, this.cursorIndex);
            }
            if (key != 3) {
                if (key != 1) {
                    if (key == 0) {
                        // Key 0 pages back, clamped at 0, and puts the cursor on the first row of
                        // the new page.
                        if (this.wrapAround && this.itemCount > this.pageSize && this.scrollOffset > 0) {
                            this.scrollOffset -= this.pageSize;
                            if (this.scrollOffset < 0) {
                                this.scrollOffset = 0;
                            }
                            this.cursorIndex = this.scrollOffset;
                        }
                    }
                    else if (key == 2 && this.wrapAround && this.itemCount > this.pageSize && this.scrollOffset + this.pageSize < this.itemCount) {
                        this.scrollOffset += this.pageSize;
                        this.cursorIndex = this.scrollOffset;
                    }
                }
                else if (this.wrapAround) {
                    // Key 1 moves down within the page. From the last item it wraps to the start.
                    // From the page's last row it advances a page or a row, or wraps to the start
                    // when nothing is below.
                    if (this.cursorIndex < this.scrollOffset + this.pageSize - 1 && this.cursorIndex < this.itemCount - 1) {
                        ++this.cursorIndex;
                    }
                    else if (this.cursorIndex == this.itemCount - 1) {
                        this.cursorIndex = 0;
                        this.scrollOffset = 0;
                    }
                    else if (this.cursorIndex == this.scrollOffset + this.pageSize - 1) {
                        if (this.scrollOffset + this.pageSize < this.itemCount) {
                            if (this.paging) {
                                this.scrollOffset += this.pageSize;
                                ++this.cursorIndex;
                            }
                            else {
                                ++this.scrollOffset;
                                ++this.cursorIndex;
                            }
                        }
                        else {
                            this.scrollOffset = 0;
                            this.cursorIndex = 0;
                        }
                    }
                }
                else if (this.pageSize < this.itemCount) {
                    if (this.paging) {
                        if (this.scrollOffset + this.pageSize >= this.itemCount) {
                            this.scrollOffset = 0;
                        }
                        else {
                            this.scrollOffset += this.pageSize;
                        }
                    }
                    else if (this.scrollOffset + this.pageSize >= this.itemCount) {
                        this.scrollOffset = 0;
                    }
                    else {
                        ++this.scrollOffset;
                    }
                }
            }
            else if (this.scrollOffset > 0) {
                if (this.wrapAround) {
                    // Key 3 moves up within the page. From the page's top row it goes back a page,
                    // or one row with the cursor kept on the top row.
                    if (this.cursorIndex > this.scrollOffset) {
                        --this.cursorIndex;
                    }
                    else if (this.cursorIndex == this.scrollOffset && this.scrollOffset > 0) {
                        if (this.paging) {
                            this.scrollOffset -= this.pageSize;
                            --this.cursorIndex;
                        }
                        else {
                            --this.scrollOffset;
                            this.cursorIndex = this.scrollOffset;
                        }
                    }
                }
                else if (this.scrollOffset > 0) {
                    if (this.paging) {
                        this.scrollOffset -= this.pageSize;
                    }
                    else {
                        --this.scrollOffset;
                    }
                }
            }
            else if (this.scrollOffset == 0) {
                if (this.wrapAround) {
                    if (this.cursorIndex > this.scrollOffset) {
                        --this.cursorIndex;
                    }
                    else if (this.cursorIndex == 0) {
                        this.cursorIndex = (short)(this.itemCount - 1);
                        if (this.paging) {
                            this.scrollOffset = (short)(this.cursorIndex - this.cursorIndex % this.pageSize);
                        }
                        else {
                            this.scrollOffset = (short)(this.cursorIndex - this.pageSize + 1);
                            if (this.scrollOffset < 0) {
                                this.scrollOffset = 0;
                            }
                        }
                    }
                }
                else {
                    // Without a cursor, key 3 at the top jumps the view to the start of the last
                    // page, even when not paging. Example: 13 items with pageSize 5 give offset
                    // 10.
                    this.cursorIndex = (short)(this.itemCount - 1);
                    this.scrollOffset = (short)(this.cursorIndex - this.cursorIndex % this.pageSize);
                }
            }
        }
        return new KeyResult(2);
    }

    public KeyResult handleKey2(final int key) {
        // Forwards to the delegate. init sets the delegate to this list and setDelegate replaces
        // it, so calling this before init finds no delegate.
        return this.delegate.handleKey(key);
    }

    protected void init(final int count, final int x, final int y, final int itemSize, final int pageSize, final boolean wrapAround, final boolean paging, final boolean showScrollbar) {
        this.x = (short)x;
        this.y = (short)y;
        this.itemSize = (byte)itemSize;
        this.scrollOffset = 0;
        this.cursorIndex = 0;
        this.itemCount = (short)count;
        this.pageSize = (byte)pageSize;
        // The page height in pixels: itemSize 30 times pageSize 6 gives 180. BorderedList uses it
        // to size its frame.
        this.totalSize = (short)(itemSize * pageSize);
        this.wrapAround = wrapAround;
        this.paging = paging;
        this.showScrollbar = showScrollbar;
        this.delegate = this;
    }

    public final short getItemCount() {
        return this.itemCount;
    }

    public final short getTotalSize() {
        return this.totalSize;
    }

    public final byte getItemSize() {
        return this.itemSize;
    }

    public final short getY() {
        return this.y;
    }

    public final short getX() {
        return this.x;
    }

    public final short getCursorIndex() {
        return this.cursorIndex;
    }

    public final short getScrollOffset() {
        return this.scrollOffset;
    }

    public final byte getPageSize() {
        return this.pageSize;
    }

    public final byte getType() {
        return 6;
    }

    public final void setItemPainter(final RowPainter itemPainter) {
        this.itemPainter = itemPainter;
    }

    public final void setSelectionListener(final ItemPainter selectionListener) {
        this.selectionListener = selectionListener;
    }

    public final int getCursorY() {
        // Example: y 40, cursor 7, offset 5 and itemSize 30 give 40 + 2*30 = 100.
        return this.y + (this.cursorIndex - this.scrollOffset) * this.itemSize;
    }

    public final void setCursorIndex(final short cursorIndex) {
        this.cursorIndex = cursorIndex;
    }

    public final void setDelegate(final KeyHandler delegate) {
        this.delegate = delegate;
    }

    public int getPageIndex() {
        // The page number is 1-based: offset 10 with pageSize 5 gives page 3. An offset between
        // page starts rounds down.
        return this.scrollOffset / this.pageSize + 1;
    }

    public int getPageCount() {
        // The count is rounded up: 13 items with pageSize 5 give 3 pages, and 0 items give 0.
        return (this.itemCount + this.pageSize - 1) / this.pageSize;
    }

    protected final boolean hasPreviousPage() {
        return this.itemCount > 0 && this.scrollOffset > 0;
    }

    protected final boolean hasNextPage() {
        return this.itemCount > 0 && this.scrollOffset + this.pageSize < this.itemCount;
    }

    protected void paintList(final Graphics graphics, final int x, final int y) {
        if (this.itemCount > 0) {
            graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.topRect.height);
            graphics.setColor(1645849);
            graphics.fillRect(28, y - 6, GameConfig.screenWidth - 56, 1);
            if (this.paging) {
                UiRenderer.drawNumberRange(graphics, 0, this.getPageIndex(), this.getPageCount(), x, y);
                this.arrow.drawSides(graphics, x - 5 - 10, y + 4, x + 20);
            }
            else if (this.scrollOffset + this.pageSize < this.itemCount) {
                this.arrow.drawDown(graphics, x - 5, y + 4);
            }
        }
    }

    protected final void drawEmpty(final Graphics graphics) {
        if (this.itemCount == 0) {
            UiRenderer.drawOutlinedText(graphics, this.emptyMessage, 0, GameConfig.halfWidth, (GameConfig.topRect.height >> 1) - 10, 16770560, 0, 17);
        }
    }

    public final void setHeaderPainter(final HeaderPainter headerPainter) {
        this.headerPainter = headerPainter;
    }

    public final void setFooterPainter(final FooterPainter footerPainter) {
        this.footerPainter = footerPainter;
    }

    public final void setKeyListener(final HeaderPainter keyListener) {
        this.keyListener = keyListener;
    }

    public final void setActionListener(final HeaderPainter actionListener) {
        // Writes the same field as setKeyListener, so whichever of the two runs last takes effect.
        this.keyListener = actionListener;
    }
}
