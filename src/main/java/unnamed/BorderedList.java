/*
 * Draws a paged list of fixed-height rows inside a decorated panel, in two styles. paint draws
 * 28-pixel slots with a weight total underneath, and paintFrame draws a framed list sized from the
 * inherited row geometry with a page counter underneath. Both styles read scroll offset, cursor
 * and item count from ScrollableList and pass each visible item's contents to the row painter.
 * init runs the base setup and then derives listWidth, so the rows are centred horizontally.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class BorderedList extends ScrollableList {
    /**
     * Row width used by paintFrame. Only init sets it, as the screen width minus the left margin
     * on both sides: a 360-pixel screen with x 20 gives 320.
     */
    private int listWidth;

    public final void paint(final Graphics graphics) {
        final SpriteBase sprites = GraphicsUtil.newBoxAction;
        UiRenderer.fillPattern(graphics, 17, 29, 327, 248, 0, 153);
        sprites.drawFrameInClip(graphics, 19, 33, 322, 241, 8, 20);
        sprites.drawFrameInClip(graphics, 19, 33, 322, 241, 9, 24);
        sprites.drawFrameInClip(graphics, 19, 33, 322, 241, 10, 36);
        sprites.drawFrameInClip(graphics, 19, 33, 322, 241, 11, 40);
        UiRenderer.drawNinePatch(graphics, 14, 26, 333, 254);
        GraphicsUtil.drawNewBoxFrameAlpha(graphics, 42, 46, 278, 208, 0);
        // The first pass draws a slot for every row on the page, including rows past itemCount, so
        // the box keeps its size. The row whose absolute index equals cursorIndex gets another
        // fill colour and a frame.
        for (int i = 0; i < this.pageSize; ++i) {
            final int rowY = this.y + i * this.itemSize;
            GameUtil.fillColoredRect(graphics, this.x, rowY, 28, 28, 197635);
            GraphicsUtil.getItemsBoxSprites().drawFrame(graphics, this.x + 1, rowY + 1, 8);
            int color = 3285309;
            if (this.itemCount > 0 && this.cursorIndex == i + this.scrollOffset) {
                color = 7232632;
            }
            // Two rectangles offset by one pixel overlap into a row shape with notched corners.
            GameUtil.fillColoredRect(graphics, this.x + 31 + 1, rowY, 193, 28, color);
            GameUtil.fillColoredRect(graphics, this.x + 31, rowY + 1, 195, 26, color);
            if (this.itemCount > 0 && this.cursorIndex == i + this.scrollOffset) {
                GraphicsUtil.drawNewBoxFrame(graphics, this.x - 2, rowY - 2, 229, 32);
            }
        }
        // The total is recomputed even for an empty list, although the early return below then
        // skips the footer that shows it.
        WeightPanel.getInstance().recalcTotal();
        if (this.itemCount <= 0) {
            return;
        }
        // Contents are painted only for real items on the page. For example, a last page holding 2
        // of 6 rows paints 2 rows. The clip is reset before each row, so every painter call starts
        // from the same clip.
        for (int j = this.scrollOffset; j < this.scrollOffset + this.pageSize && j < this.itemCount; ++j) {
            graphics.setColor(16777215);
            graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.topRect.height);
            if (this.itemPainter != null) {
                this.itemPainter.paintRow(graphics, j, this.x, this.y + (j - this.scrollOffset) * this.itemSize + 14);
            }
        }
        // Arrows appear only when rows exist above or below the current page, as decided by the
        // inherited page checks.
        if (this.hasPreviousPage()) {
            GraphicsUtil.drawTooltipArrow(graphics, 0, GameConfig.halfWidth, this.y - 8);
        }
        if (this.hasNextPage()) {
            GraphicsUtil.drawTooltipArrow(graphics, 1, GameConfig.halfWidth, this.y + this.itemSize * this.pageSize + 2);
        }
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        // The footer shows the total from WeightPanel against its limit, centred below the last
        // row.
        UiRenderer.drawNumberRangeAlt(graphics, 0, WeightPanel.getInstance().getTotal(), WeightPanel.getInstance().getLimit(), GameConfig.halfWidth - 6, this.y + this.pageSize * this.itemSize + 17);
    }

    public final void paintFrame(final Graphics graphics, final boolean focused) {
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        final int frameX = this.x - 8;
        final int frameY = this.y - 4;
        final int frameWidth = this.listWidth + 16;
        // The height adds the page height (itemSize times pageSize), 24 pixels and four text
        // lines. With itemSize 30, pageSize 5 and lineHeight 15 it is 150+20+60+4 = 234.
        final int frameHeight = this.getTotalSize() + 20 + (Fonts.lineHeight << 2) + 4;
        graphics.setColor(11049389);
        // The outer pair of rectangles and the inner pair are each offset by one pixel, which
        // gives a border about one pixel wide with notched corners.
        graphics.fillRect(frameX + 1, frameY, frameWidth - 2, frameHeight);
        graphics.fillRect(frameX, frameY + 1, frameWidth, frameHeight - 2);
        graphics.setColor(6311019);
        graphics.fillRect(frameX + 2, frameY + 1, frameWidth - 4, frameHeight - 2);
        graphics.fillRect(frameX + 1, frameY + 2, frameWidth - 2, frameHeight - 4);
        for (int i = 0; i < this.pageSize; ++i) {
            final int rowY = this.y + i * this.itemSize;
            int color = 3285309;
            if (this.itemCount > 0 && this.cursorIndex == i + this.scrollOffset) {
                color = 7232632;
            }
            GameUtil.fillColoredRect(graphics, this.x, rowY, this.listWidth, this.itemSize - 4, color);
            if (this.itemCount > 0 && this.cursorIndex == i + this.scrollOffset) {
                GraphicsUtil.drawNewBoxFrame(graphics, this.x - 1, rowY - 1, this.listWidth + 2, this.itemSize - 2);
            }
        }
        for (int j = this.scrollOffset; j < this.scrollOffset + this.pageSize && j < this.itemCount; ++j) {
            graphics.setColor(16777215);
            if (this.itemPainter != null) {
                // The text is centred in the visible part of the row, which is itemSize minus 4.
                // With itemSize 30 and lineHeight 15, (30-4-15)/2 = 5.
                this.itemPainter.paintRow(graphics, j, this.x, this.y + (j - this.scrollOffset) * this.itemSize + (this.itemSize - 4 - Fonts.lineHeight) / 2);
            }
        }
        if (this.hasPreviousPage()) {
            GraphicsUtil.drawTooltipArrow(graphics, 0, GameConfig.halfWidth - 5, this.y - 8);
        }
        if (this.hasNextPage()) {
            GraphicsUtil.drawTooltipArrow(graphics, 1, GameConfig.halfWidth - 5, this.y + this.itemSize * this.pageSize);
        }
        // The page counter pairs the 1-based current page with the total page count.
        UiRenderer.drawNumberRangeAlt(graphics, 0, this.getPageIndex(), this.getPageCount(), GameConfig.halfWidth - 9, this.y + this.pageSize * this.itemSize + 10);
    }

    public final void init(final int count, final int x, final int y, final int itemSize, final int pageSize, final boolean wrapAround, final boolean paging, final boolean showScrollbar) {
        super.init(count, x, y, itemSize, pageSize, wrapAround, paging, showScrollbar);
        this.listWidth = GameConfig.screenWidth - 2 * x;
    }

    public final int getListWidth() {
        return this.listWidth;
    }
}
