/*
 * A list view inside a popup frame for a deposit screen, sized from the font's line height and the
 * screen height.
 */
package unnamed;

public final class ListScreen
        extends BoundedListView {
    private DepositScreen owner;

    public ListScreen(DepositScreen ownerScreen) {
        owner = ownerScreen;
    }

    /**
     * The two scroll flags are not read. The row height is the line height plus 6 above 18 px and
     * plus 8 otherwise.
     */
    public final void setupWithFlags(short count, boolean hasScrollUp, boolean hasScrollDown) {
        laidOut = true;
        bounds = new PopupFrame();
        DepositScreen.setColumnWidth(owner, bounds.innerWidth - 20);
        byte rowHeight;
        if (Fonts.lineHeight > 18) {
            rowHeight = itemSize = (byte) (Fonts.lineHeight + 6);
        } else {

            rowHeight = itemSize = (byte) (Fonts.lineHeight + 8);
        }

        // Example: lineHeight 16 gives rows of 24; on a 320 px screen the list is 170 high, so
        // (170-24)/24 = 6 rows, starting at y 70.
        int listHeight = GameConfig.screenHeight - 150;
        init(count, bounds.marginX, rowHeight + 46, rowHeight, (listHeight - rowHeight) / rowHeight, true, true, true);
    }
}
