/*
 * List view that reports one font line less height than the base list.
 */
package unnamed;

final class TeamListView extends BoundedListView {

    private TeamMenu owner;

    TeamListView(TeamMenu owner) {
        this.owner = owner;
    }

    protected final int computeHeight() {
        return super.computeHeight() - Fonts.lineHeight;
    }
}
