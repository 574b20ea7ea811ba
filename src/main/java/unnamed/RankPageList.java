/*
 * A paged list view that works out its page count and current page number from the owning
 * RankScreen's total row count and row offset, using ceiling division.
 */
package unnamed;

final class RankPageList extends BoundedListView
{
    private RankScreen screen;

    public final int getPageCount()
    {
        return (RankScreen.getRankData(screen).listShortY + pageSize - 1) / pageSize;
    }

    public final int getPageIndex()
    {
        return RankScreen.getOffset(screen) / pageSize + 1;
    }

    private RankPageList(RankScreen screen )
    {
        this.screen = screen;
    }

    RankPageList(RankScreen rankScreen, byte flag)
    {
        this(rankScreen);
    }
}
