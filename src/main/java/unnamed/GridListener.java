package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Paints the cells of a ScrollGrid. x and y are the top left of the cell.
 */
public interface GridListener {
    /**
     * Draws the content of a cell; selected is set for the cursor cell while the grid is active.
     */
    void drawItem(Graphics g, boolean selected, int index, int x, int y);

    /**
     * Called for every visible cell before its content.
     */
    void paintBackground(Graphics g, int index, int x, int y);

    /**
     * Called for the cursor cell after all cells are drawn.
     */
    void paintForeground(Graphics g, int index, int x, int y);
}
