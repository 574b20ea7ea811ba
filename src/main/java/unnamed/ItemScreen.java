/*
 * Shows an ItemList in a content box drawn over a nine-patch panel, with an optional money header
 * and scroll arrows when the inherited view can scroll. The constructor sizes bounds from the
 * screen, allocates one selection flag per list slot, configures the inherited layout and
 * registers itself as the handler. paint layers the background, header, inherited content and
 * arrows in that order. handleKey adds closing keys when closable and passes everything else to
 * the base handling. The static drawPriceBox draws a dialog with an item's name, unit price and,
 * for stackable items, the total.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class ItemScreen extends BaseScreen2 {
    private boolean headerVisible;
    private boolean closable;
    protected Rect bounds;
    /**
     * Holds one flag per slot, sized by the list's capacity rather than its current count. 1 means
     * selected.
     */
    protected int[] selections;
    private ScrollArrows upArrow;
    private ScrollArrows downArrow;

    protected final int[] getSelections() {
        return this.selections;
    }

    protected final void toggleSelection(final int index) {
        // Any value other than 1 becomes 1, and index must be below the capacity.
        if (this.selections[index] == 1) {
            this.selections[index] = 0;
        }
        else {
            this.selections[index] = 1;
        }
    }

    public ItemScreen(final ItemList list, final boolean closable) {
        this.headerVisible = true;
        this.list = list;
        this.selections = new int[list.getCapacity()];
        (this.bounds = new Rect()).x = 7;
        final Rect bounds = this.bounds;
        GraphicsUtil.loadNewBox();
        bounds.y = 47;
        // The panel keeps a 7-pixel margin on each side and sits 47 pixels down, leaving 35 pixels
        // under it. A 360-pixel screen gives a width of 346.
        this.bounds.width = GameConfig.screenWidth - (this.bounds.x << 1);
        this.bounds.height = GameConfig.topRect.height - this.bounds.y - 35;
        // Configures the inherited box layout; the item count comes from the list.
        this.init(34, 58, 44, 33, 6, 7, list.getCount());
        this.setHandler(this);
        this.closable = closable;
        this.upArrow = new ScrollArrows();
        this.downArrow = new ScrollArrows();
    }

    /**
     * The order sets stacking: the background is drawn first, and the arrows last so they sit on
     * top of the content.
     */
    public void paint(final Graphics graphics) {
        this.drawBackground(graphics);
        this.drawHeader(graphics);
        super.paint(graphics);
        this.drawArrows(graphics);
    }

    protected final void drawArrows(final Graphics graphics) {
        if (this.canScrollUp()) {
            // The arrows are placed relative to the inherited box: 16 pixels above its top, and 10
            // pixels below its bottom.
            this.upArrow.drawUp(graphics, GameConfig.halfWidth, this.boxY - 16);
        }
        if (this.canScrollDown()) {
            this.downArrow.drawDown(graphics, GameConfig.halfWidth, this.boxY + this.getBoxHeight() + 10);
        }
    }

    protected void drawBackground(final Graphics graphics) {
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        UiRenderer.fillPattern(graphics, 28, 55, 303, 197, 0, 178);
        UiRenderer.drawNinePatch(graphics, this.bounds.x, this.bounds.y, this.bounds.width, this.bounds.height);
    }

    protected void drawHeader(final Graphics graphics) {
        if (this.headerVisible) {
            GameUtil.drawMoneyHeader(graphics, 0, -28);
            GameUtil.drawHeader(graphics);
        }
    }

    /**
     * Blanks the box and draws rectangles growing outward. The outermost one is also the rectangle
     * passed to drawBorder. The inherited content is then painted over the blank box.
     */
    public final void drawHighlight(final Graphics graphics) {
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        final int w = this.getBoxWidth();
        final int h = this.getBoxHeight();
        graphics.setColor(0);
        graphics.fillRect(this.boxX, this.boxY, w, h);
        graphics.setColor(1645849);
        graphics.drawRect(this.boxX - 3, this.boxY - 3, w + 6, h + 6);
        graphics.drawRect(this.boxX - 4, this.boxY - 4, w + 8, h + 8);
        graphics.setColor(0);
        graphics.drawRect(this.boxX - 5, this.boxY - 5, w + 10, h + 10);
        graphics.drawRect(this.boxX - 6, this.boxY - 6, w + 12, h + 12);
        graphics.drawRect(this.boxX - 6, this.boxY - 7, w + 12, h + 14);
        graphics.drawRect(this.boxX - 6, this.boxY - 8, w + 12, h + 16);
        graphics.setColor(1645849);
        graphics.drawRect(this.boxX - 7, this.boxY - 9, w + 14, h + 18);
        UiRenderer.drawBorder(graphics, 3, this.boxX - 7, this.boxY - 9, w + 14, h + 18);
        super.paint(graphics);
    }

    /**
     * When closable, key 3 closes only at selected index 0 or below, and turns the selection off
     * first. Key 22 always closes. Every other key, and every key when not closable, goes to the
     * base handling.
     */
    public KeyResult handleKey(final int key) {
        if (this.closable) {
            if (key == 3) {
                if (this.getSelectedIndex() <= 0) {
                    this.setSelectionActive(false);
                    return new KeyResult(1);
                }
            }
            else if (key == 22) {
                return new KeyResult(1);
            }
        }
        return super.handleKey(key);
    }

    public final void setClosable(final boolean closable) {
        this.closable = closable;
    }

    public final void setHeaderVisible(final boolean headerVisible) {
        this.headerVisible = headerVisible;
    }

    public final Rect getBounds() {
        return this.bounds;
    }

    public static void drawPriceBox(final Graphics graphics, final ItemView info, final int x, final int y, final boolean requisition) {
        // Uses the repair cost when requisition is true, and the item's value otherwise.
        final int price = requisition ? info.item.getRepairCost() : info.item.getValue();
        final String name = info.item.getName();
        final String label = "\u0111\u01a1n gi\u00e1:";
        // For stackable items the total multiplies by the tier: price 50 at tier 3 gives 150.
        // Otherwise the total equals the price.
        final int total = price * (info.item.isStackable() ? info.getTier() : 1);
        final int quality = info.item.getSlot();
        final boolean stackable = info.item.isStackable();
        final int nameWidth = Fonts.font.stringWidth(name);
        final int labelWidth = Fonts.font.stringWidth(label);
        // The dialog is wide enough for the longer of the name or the label plus the money width
        // of the total, so the wider total line also fits.
        final int width = Math.max(nameWidth, labelWidth + GameUtil.getMoneyWidth((byte) 0, total));
        // A third row is added only for stackable items, to hold the total line.
        final int rows = 2 + (stackable ? 1 : 0);
        final Dialog dialog = new Dialog(rows, x, y, width, 204);
        final int left = dialog.getContentRect().x;
        dialog.paint(graphics);
        dialog.drawTitle(graphics, name, quality, 0);
        int textX = dialog.getContentRect().x;
        int textY = dialog.getContentRect().y + dialog.getLineHeight();
        GameUtil.setClipScreen(graphics);
        graphics.setColor(16777215);
        graphics.drawString(label, textX, textY, 20);
        textX += labelWidth;
        // (lineHeight - 11) / 2 centres the money drawing vertically within the line.
        textY = dialog.getContentRect().y + dialog.getLineHeight() + (dialog.getLineHeight() - 11) / 2;
        GameUtil.drawMoney(graphics, price, textX, textY);
        if (stackable) {
            final int totalY = dialog.getContentRect().y + dialog.getLineHeight() * 2;
            GameUtil.setClipScreen(graphics);
            graphics.setColor(16777215);
            graphics.drawString("T\u1ed5ng gi\u00e1:", left, totalY, 20);
            // The total amount starts at the same x as the unit price above it, because both are
            // offset by the width of the first label.
            GameUtil.drawMoney(graphics, total, left + labelWidth, totalY + (dialog.getLineHeight() - 11) / 2);
        }
    }
}
