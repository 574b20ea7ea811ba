package unnamed;

/**
 * List of one CharacterPanelScreen tab. Besides the rows it can carry one value per row, which
 * the screen reads for the row under the cursor.
 */
final class TabListView extends SelectableListView {
    public byte[] values;

    public final void setValues(byte[] values) {
        this.values = values;
    }
}
