/*
 * List view for the coupon menu. initList sizes each row from the font height and fits as many
 * rows as the screen leaves below the header.
 */
package unnamed;

public final class CouponList extends BoundedListView {

    private CouponMenu owner;

    public CouponList(CouponMenu owner) {
        this.owner = owner;
    }

    public final void initList(short itemCount) {
        laidOut = true;
        bounds = new PopupFrame();
        owner.discount = bounds.innerWidth - 20;
        if (Fonts.lineHeight > 18) {
            this.itemSize = (byte) (Fonts.lineHeight + 6);
        } else {
            this.itemSize = (byte) (Fonts.lineHeight + 8);
        }
        int itemHeight = itemSize;
        int availableHeight = GameConfig.screenHeight - 150;
        // Example: lineHeight 20 gives itemSize 26. A screen height of 320 leaves 170, so (170 -
        // 26) / 26 = 5 visible rows.
        int visibleCount = (availableHeight - itemHeight) / itemHeight;
        init(itemCount, bounds.marginX, 46 + itemHeight, itemHeight, visibleCount, true, true, showScrollbar);
    }
}
