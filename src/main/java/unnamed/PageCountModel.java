package unnamed;

/** List panel whose page number and page count come from a StatsScreen. */
public final class PageCountModel extends BoundedListView {
    private StatsScreen friendList;

    public PageCountModel(StatsScreen friendList) {
        this.friendList = friendList;
    }

    /** Current page = start index / pageSize + 1; page count = ceil(total / pageSize). */
    public final int getPageIndex() {
        // Example: offset 20 with pageSize 10 is page 3.
        return StatsScreen.getScrollOffset(this.friendList) / this.pageSize + 1;
    }

    /**
     * Example: 25 entries at pageSize 10 gives 34 / 10 = 3 pages. A total of 0 gives 0 pages.
     */
    public final int getPageCount() {
        return (StatsScreen.getTotal(this.friendList)
                + this.pageSize - 1) / this.pageSize;
    }
}
