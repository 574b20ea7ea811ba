/*
 * Holds one LayoutPanel row's unit count, shrink floor and unit height, which the panel changes
 * directly.
 */
package unnamed;

final class LayoutRow {
    public int count;
    public int minCount;
    public int unitSize;
    private LayoutPanel owner;

    private LayoutRow(LayoutPanel owner) {
        this.owner = owner;
    }

    LayoutRow(LayoutPanel owner, byte variant) {
        this(owner);
    }
}
