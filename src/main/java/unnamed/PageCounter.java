package unnamed;

/**
 * Page view over a RewardScreen, using its balance, total and slot size.
 */
final class PageCounter extends BoundedListView {
    private RewardScreen pageSource;

    private PageCounter(final RewardScreen eScreen) {
        pageSource = eScreen;
    }

    // The byte parameter only tells this constructor apart from the private one.
    PageCounter(final RewardScreen eScreen, final byte unused) {
        this(eScreen);
    }

    @Override
    public final int getPageIndex() {
        return  RewardScreen.getBalance(pageSource) / RewardScreen.getSlot(pageSource) + 1;
    }

    @Override
    public final int getPageCount() {
        // Rounds up, so a total of 25 with a slot of 10 gives 3 pages; a zero slot throws
        // ArithmeticException.
        return  (RewardScreen.getTotal(pageSource) + RewardScreen.getSlot(pageSource) - 1) / RewardScreen.getSlot(pageSource);
    }
}
