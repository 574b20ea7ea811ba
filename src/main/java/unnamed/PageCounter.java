package unnamed;

/**
 * Page view over an ExchangeScreen, using its balance, total and slot size.
 */
final class PageCounter extends BoundedListView {
    private ExchangeScreen pageSource;

    private PageCounter(final ExchangeScreen eScreen) {
        pageSource = eScreen;
    }

    // The byte parameter only tells this constructor apart from the private one.
    PageCounter(final ExchangeScreen eScreen, final byte unused) {
        this(eScreen);
    }

    @Override
    public final int getPageIndex() {
        return  pageSource.getBalance() / pageSource.getSlot() + 1;
    }

    @Override
    public final int getPageCount() {
        // Rounds up, so a total of 25 with a slot of 10 gives 3 pages; a zero slot throws
        // ArithmeticException.
        return  (pageSource.getTotal() + pageSource.getSlot() - 1) / pageSource.getSlot();
    }
}
