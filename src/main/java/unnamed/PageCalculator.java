package unnamed;

/**
 * List view of a GuildScreen page; the page figures come from the screen's scroll start and
 * its total member count rather than from the rows loaded into the list.
 */
final class PageCalculator extends BoundedListView {
    private GuildScreen screen;

    PageCalculator(GuildScreen screen) {
        this.screen = screen;
    }

    public final int getPageIndex() {
        // One-based page number: start 14 at 7 per page gives page 3.
        return this.screen.getScrollStart() / this.pageSize + 1;
    }

    public final int getPageCount() {
        // Round-up division: 25 members at 7 per page give 4 pages.
        return (this.screen.getMemberCount() + this.pageSize - 1) / this.pageSize;
    }
}
