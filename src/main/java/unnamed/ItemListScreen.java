/*
 * Lists item names from the system handler in a scrolling grid, coloured by rank when an item's
 * flag is set. The constructor takes three parallel arrays (names, flags and ranks) and sizes the
 * ScrollGrid to the name count. The grid calls drawItem for each visible entry, and onKey moves
 * the grid's offset one row at a time.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ItemListScreen extends Panel implements GridListener
{
    private ScrollGrid scroller;
    
    private String[] itemNames;
    private byte[] itemFlags;
    private byte[] itemColors;
    
    public ItemListScreen() {
        // The three arrays are indexed together by entry, so drawItem reads them at the same
        // index.
        this.itemNames = PacketDispatcher.getSystemHandler().itemNames;
        this.itemFlags = PacketDispatcher.getSystemHandler().itemFlags;
        this.itemColors = PacketDispatcher.getSystemHandler().itemRanks;
        (this.scroller = new ScrollGrid()).init(10, 45, 110, Fonts.lineHeight, 4, 2, this.itemNames.length);
        this.scroller.setListener(this);
    }
    
    public final void update() {
    }
    
    public final void render(final Graphics graphics) {
        // Frame around the grid, with extra space above and below for the page arrows drawn next.
        UiRenderer.drawPanel(graphics, this.scroller.getX() - 6, this.scroller.getY() - 18, this.scroller.getWidth() + 6, this.scroller.getHeight() + 34, 0);
        this.scroller.paint(graphics);
        if (this.scroller.hasPreviousPage()) {
            GraphicsUtil.drawTooltipArrow(graphics, 0, this.scroller.getX() + this.scroller.getWidth() / 2, this.scroller.getY() - 8);
        }
        if (this.scroller.hasNextPage()) {
            GraphicsUtil.drawTooltipArrow(graphics, 1, this.scroller.getX() + this.scroller.getWidth() / 2, this.scroller.getY() + this.scroller.getHeight() + 2);
        }
    }
    
    public final KeyResult onKey(final int key) {
        // Key 22 returns code 1; every other key returns 2.
        if (key == 22) {
            return new KeyResult(1);
        }
        // scroll by one row when there are more entries than fit on a page
        if (this.scroller.getTotalCount() > this.scroller.getColumns() * this.scroller.getRows()) {
            final int offset = this.scroller.getOffset();
            // rowCount rounds up: 11 entries in 2 columns give (11 + 1) / 2 = 6 rows, so with 4
            // visible rows the first shown row can range from 0 to 2; key 1 moves one row forward
            // and key 3 one row back.
            final int rowCount = (this.scroller.getTotalCount() + this.scroller.getColumns() - 1) / this.scroller.getColumns();
            final int row = offset / this.scroller.getColumns();
            if (key == 1) {
                if (row < rowCount - this.scroller.getRows()) {
                    this.scroller.setOffset(offset + this.scroller.getColumns());
                }
            }
            else if (key == 3 && row > 0) {
                this.scroller.setOffset(offset - this.scroller.getColumns());
            }
        }
        return new KeyResult(2);
    }
    
    public final void paintBackground(final Graphics graphics, final int index, final int x, final int y) {
    }
    
    public final void paintForeground(final Graphics graphics, final int index, final int x, final int y) {
    }
    
    public final void drawItem(final Graphics graphics, final boolean selected, final int index, final int x, final int y) {
        if (this.itemNames.length == 0) {
            return;
        }
        int color;
        // Flag 1 selects the rank colour and any other flag a fixed colour; anchor 20 is TOP|LEFT.
        if (this.itemFlags[index] == 1) {
            color = CharacterData.getRankColor(this.itemColors[index]);
        }
        else {
            color = 7039080;
        }
        graphics.setColor(color);
        graphics.drawString(this.itemNames[index], x, y, 20);
    }
}
