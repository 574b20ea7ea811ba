/*
 * Shared modal list popup that is centred on the screen, with an icon header, optional per-row
 * item boxes, an optional footer and a page indicator. open stores the layout choices and calls
 * the inherited init with the computed position, row height and page size. paint then uses the
 * ScrollableList state (x, y, itemSize, pageSize, scrollOffset, cursorIndex, totalSize). It draws
 * the background, header, footer, arrows and row bars, hands each visible index to itemPainter,
 * and finally draws the page indicator through paintList. open must run before paint because it
 * sets the header icon and the geometry.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ItemPopup extends ScrollableList {

    /**
     * Created lazily and shared, so each open call replaces the settings of the previous one.
     */
    private static ItemPopup instance = null;
    private int panelWidth;
    private SpriteBase sprite;
    private ImageFrame icon;
    private boolean showFooter;
    private boolean showItemBoxes;
    private byte mode;

    /**
     * Returns the shared ItemPopup instance, creating it on first use.
     */
    public static ItemPopup getInstance() {
        if (instance == null) instance = new ItemPopup(); return instance;
    }

    /**
     * Sets up the sprite sheet and the frame rectangles of the popup.
     */
    private ItemPopup() {
        this.sprite = new SpriteBase();
        this.sprite.image = GraphicsUtil.pickBoxImage;

        // paint uses frames 0 (normal header), 1 (footer bar) and 3 (wide-layout header) by their
        // position in this array.
        short[] topFrame = new short[]{0, 0, 290, 34};
        short[] bottomFrame = new short[]{0, 35, 290, 26};
        short[] narrowFrame = new short[]{172, 35, 18, 26};
        short[] wideTopFrame = new short[]{0, 1, 318, 32};

        short[][] frameData = new short[][]{topFrame, bottomFrame, narrowFrame, wideTopFrame};
        this.sprite.frames = frameData;
    }

    /**
     * @param count number of items
     * @param icon icon drawn at the top of the popup
     * @param rows number of visible rows
     * @param showItemBoxes draw item boxes beside the rows
     * @param showFooter draw the footer bar
     * @param mode 1 selects the wide layout
     */
    public final void open(int count, ImageFrame icon, byte rows, boolean showItemBoxes, boolean showFooter, byte mode) {
        this.mode = mode;
        this.panelWidth = 292;
        if (this.mode == 1) {
            this.panelWidth = 320;
        }

        int rowHeight;
        // The row height is at least 33 px and grows with the font: lineHeight 30 gives 36 px.
        if (Fonts.lineHeight + 6 > 33) {
            rowHeight = Fonts.lineHeight + 6;
        } else {
            rowHeight = 33;
        }

        this.icon = icon;
        // Horizontal centring: screenWidth 320 and panelWidth 292 give x = 14. Vertically, the
        // list is centred and then raised 20 px. For example, with height 240, rowHeight 33 and 5
        // rows: (240 - 165) / 2 - 20 = 17.
        this.init(count, (short) ((GameConfig.screenWidth - this.panelWidth) / 2), (short) ((GameConfig.topRect.height - rowHeight * rows) / 2 - 20), rowHeight, rows, true, true, false);
        this.showFooter = showFooter;
        this.showItemBoxes = showItemBoxes;
    }

    public final KeyResult handleKey2(int key) {
        // When there are items and the footer is shown, key 21 is answered directly with
        // KeyResult(0, -1) instead of being passed to the list's own key handling.
        return this.itemCount > 0 && this.showFooter && key == 21 ? new KeyResult(0, -1) : super.handleKey2(key);
    }

    /**
     * Paints the popup box with its rows centered on the screen.
     * @param graphics graphics
     */
    public final void paint(Graphics graphics) {
        int boxHeight;
        // The height is the list height plus the 37 px header above y, plus 48 px below the list
        // with a footer or 31 px without one: totalSize + 85 or totalSize + 68.
        if (this.showFooter)
            boxHeight = this.totalSize + 37 + 48;
        else
            boxHeight = this.totalSize + 48 + 20;

        // The wide layout adds 20 px for the row of assign texts below the list.
        if (this.mode == 1) {
            boxHeight += 20;
        }
        // Draw the box background
        UiRenderer.fillPattern(graphics, this.x, this.y - 37, this.panelWidth, boxHeight, 6311019, 216);

        int headerFrame = 0;

        // Wide layout uses its own header frame
        if (this.mode == 1) {
            headerFrame = 3;
        }

        this.sprite.drawFrame(graphics, this.x + 1, this.y - 37 + 1, headerFrame);
        // The dark icon strip is 61 px wide and starts 30 px left of the centre. The icon is drawn
        // at iconX + 30 with anchor 17 (HCENTER|TOP), which centres it in the strip.
        int iconX = this.x + this.panelWidth / 2 - 30;
        int iconY = this.y - 37 + 9;
        GameUtil.fillColoredRect(graphics, iconX, iconY, 61, 16, 3285309);

        // Draw the header icon
        GameUtil.drawImageFlagged(graphics, this.icon.image, iconX + 30, iconY + 2, this.icon.region.x, this.icon.region.y, this.icon.region.width, this.icon.region.height, 17);
        if (this.mode == 1) {
            GameUtil.fillColoredRect(graphics, this.x + 1, this.y + this.totalSize + 13 + 20, this.panelWidth - 2, 17, 3285309);
            graphics.setClip(this.x, this.y, this.panelWidth, boxHeight);

            GraphicsUtil.drawAssignText(graphics, this.x + 30 + 60, this.y + this.totalSize + 35, (byte) 6);
            // The two assign labels sit 94 px apart, starting 90 px from the left edge of the box.
            GraphicsUtil.drawAssignText(graphics, this.x + 30 + 94 + 60, this.y + this.totalSize + 35, (byte) 7);
        } else if (this.itemCount > 0 && this.showFooter) {
            this.sprite.drawFrame(graphics, this.x + 1, this.y + this.totalSize + 9, 1);
            GameUtil.fillColoredRect(graphics, this.x + 1, this.y + this.totalSize + 13, this.panelWidth - 2, 17, 3285309);

            GraphicsUtil.getCaptionSprites().drawFrameTransformed(graphics, this.x + this.panelWidth / 2, this.y + this.totalSize + 13 + 8, 29, 3);
        }

        // The clip is reset to the full screen so the nine-patch border is not cut by the clip
        // from the wide layout.
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        UiRenderer.drawNinePatch(graphics, this.x, this.y - 37, this.panelWidth, boxHeight);
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);

        // Draw the scroll arrows when more rows exist
        if (this.hasPreviousPage()) {
            // The up arrow is centred on the box, 7 px above the first row, and only appears when
            // earlier pages exist.
            GraphicsUtil.drawTooltipArrow(graphics, 0, this.x + this.panelWidth / 2, this.y - 7 + (this.itemSize - Fonts.lineHeight) / 2);
        }

        if (this.hasNextPage()) {
            // The down arrow sits 2 px below the last visible row, at y + itemSize * pageSize.
            GraphicsUtil.drawTooltipArrow(graphics, 1, this.x + this.panelWidth / 2, this.y + this.itemSize * this.pageSize + 2 + (this.itemSize - Fonts.lineHeight) / 2);
        }

        int row = 0;

        // Draws the row boxes
        while (row < this.pageSize) {
            int rowY = this.y + row * this.itemSize;

            if (this.showItemBoxes) {
                // The 26-px item box is centred in the row's height; with itemSize 33, (33 - 30) /
                // 2 = 1, so it starts at x + 13.
                GameUtil.fillColoredRect(graphics, this.x + 12 + (this.itemSize - 4 - 26) / 2 - 1, rowY + (this.itemSize - Fonts.lineHeight) / 2, 28, this.itemSize - 2, 197635);
                GraphicsUtil.getItemsBoxSprites().drawFrame(graphics, this.x + 12 + (this.itemSize - 4 - 26) / 2, rowY + (this.itemSize - Fonts.lineHeight) / 2 + (this.itemSize - 2 - 26) / 2, 8);
            }

            int color = 3285309;
            // cursorIndex is an absolute item index, so it is compared with row + scrollOffset.
            if (this.itemCount > 0 && this.cursorIndex == row + this.scrollOffset) {
                color = 7232632;
            }

            int frameX = this.x + 12;
            int frameY = rowY - 1;
            int frameWidth = 268;
            byte rowHeight = this.itemSize;

            if (this.mode == 1) {
                frameWidth = 296;
            }

            int barWidth = frameWidth;
            int barX = frameX;

            // With item boxes, the bar starts at x + 44 and loses 34 px (268 becomes 234, or 296
            // becomes 262 in the wide layout), so the bar sits beside the box.
            if (this.showItemBoxes) {
                barWidth = 234;
                if (this.mode == 1) {
                    barWidth = 262;
                }

                barX = this.x + 44;
            }

            GameUtil.fillColoredRect(graphics, barX + 1, rowY + (this.itemSize - Fonts.lineHeight) / 2 + 1, barWidth - 2, rowHeight - 2 - 2, color);
            GameUtil.fillColoredRect(graphics, barX, rowY + (this.itemSize - Fonts.lineHeight) / 2, barWidth, rowHeight - 2, color);

            if (this.itemCount > 0 && this.cursorIndex == row + this.scrollOffset) {
                // The selected row also gets a frame that spans the full width, covering both the
                // item box and the bar.
                GraphicsUtil.drawNewBoxFrame(graphics, frameX, frameY + (this.itemSize - Fonts.lineHeight) / 2, frameWidth, rowHeight);
            }

            ++row;
        }

        // Paint the visible items
        if (this.itemCount > 0) {
            // Rows stop at both the end of the page and itemCount, so the last page may paint
            // fewer rows than pageSize.
            for (int index = this.scrollOffset; index < this.scrollOffset + this.pageSize && index < this.itemCount; ++index) {
                int itemY = this.y + (index - this.scrollOffset) * this.itemSize;
                int textY = itemY + (this.itemSize - Fonts.lineHeight) / 2;
                int boxX = this.x + 12 + (this.itemSize - 4 - 26) / 2;
                // The painter receives the absolute item index and the item box x, and must draw
                // the row's content from there.
                this.itemPainter.paintRow(graphics, index, boxX, textY);
            }
        }

        if (this.itemCount > 0) {
            graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            int pagerX = this.x + this.panelWidth / 2 - 5;
            int pagerY;
            // The indicator sits 35 px below the list with a footer, 17 px without, and 20 px
            // lower in the wide layout, matching the extra box height.
            if (this.showFooter) {
                pagerY = this.y + this.totalSize + 35;
            } else {
                pagerY = this.y + this.totalSize + 17;
            }
            if (this.mode == 1) {
                pagerY += 20;
            }
            this.paintList(graphics, pagerX, pagerY);
        }
    }

    /**
     * Draws the page indicator below the list.
     */
    protected final void paintList(Graphics graphics, int x, int y) {
        // The indicator shows the current page index and the page count, drawn at the given x and
        // y, which paint sets 5 px left of the centre.
        if (this.itemCount > 0) {
            graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            UiRenderer.drawNumberRangeAlt(graphics, 0, this.getPageIndex(), this.getPageCount(), x, y);
        }
    }
}
