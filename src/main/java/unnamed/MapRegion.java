package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One page of the world map, read from map.desc (type-14 asset, DataInputStream). The file is the
 * root page; every cell with flagE 1 is followed at once by its own page, so the file is the
 * page tree in depth-first order. Page layout:
 *   byte regionId   the page style: 1 shows the selected cell's name on arrival; on pages 3 and 4
 *                   moving down or right measures from the cell's corner, on the others from the
 *                   middle of its picture
 *   short cellCount, then cellCount cells (MapCell)
 *
 * selected is the selected cell; currentCell the cell of the parent page that opens this one.
 */
public final class MapRegion {
    public static MapRegion root;

    public byte regionId;
    public int cellCount;
    public MapCell[] cells;
    public int selected;
    public MapRegion parent;
    public MapCell currentCell;
    private static Image closedImage;

    public MapRegion(DataInputStream in, int depth) throws IOException {
        this.regionId = in.readByte();
        this.cellCount = in.readShort();
        this.cells = new MapCell[this.cellCount];
        for (int i = 0; i < this.cellCount; i++) {
            this.cells[i] = new MapCell(in, this, depth);
        }
        this.selected = this.findSpecialIndex();
    }

    /** Asks for the pictures of this page's cells that are not in yet. */
    public final void updateCells() {
        for (int i = 0; i < this.cellCount; i++) {
            this.cells[i].image.load();
        }
    }

    public final boolean allReady() {
        for (int i = 0; i < this.cellCount; i++) {
            if (!this.cells[i].image.isLoaded() || this.cells[i].image.getImage() == null) {
                return false;
            }
        }
        return true;
    }

    /** Shows the selected cell's name in the message line. */
    public final void showInfo() {
        if (this.cellCount > 0) {
            UiRenderer.showMessage(this.cells[this.selected].name);
        }
    }

    /** The default selection: the first open cell, or the first cell when none is open. */
    public final int findSpecialIndex() {
        for (int i = 0; i < this.cellCount; i++) {
            if (this.cells[i].isOpen == 1) {
                return i;
            }
        }
        return 0;
    }

    /**
     * The page (this one or one below it) that holds the cell for map typeId, with that cell
     * selected; this page when no page holds it.
     */
    public final MapRegion findByTypeId(short typeId) {
        MapRegion found = this.searchTypeId(typeId);
        return found != null ? found : this;
    }

    private MapRegion searchTypeId(short typeId) {
        for (int i = 0; i < this.cellCount; i++) {
            if (this.cells[i].typeId == typeId && this.cells[i].kind == 0) {
                this.selected = i;
                return this;
            }
        }
        for (int i = 0; i < this.cellCount; i++) {
            if (this.cells[i].subRegion != null) {
                MapRegion found = this.cells[i].subRegion.searchTypeId(typeId);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The cell with this id on this page or a page below it, or null. */
    public final MapCell findCellById(short id) {
        for (int i = 0; i < this.cellCount; i++) {
            if (this.cells[i].id == id && this.cells[i].kind == 0) {
                return this.cells[i];
            }
        }
        for (int i = 0; i < this.cellCount; i++) {
            if (this.cells[i].subRegion != null) {
                MapCell found = this.cells[i].subRegion.findCellById(id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The page holding the cell with this id, with that cell selected, or null. */
    public final MapRegion findByObjectId(short id) {
        MapCell cell = this.findCellById(id);
        if (cell == null) {
            return null;
        }
        MapRegion page = cell.region;
        for (int i = 0; i < page.cellCount; i++) {
            if (page.cells[i] == cell) {
                page.selected = i;
            }
        }
        return page;
    }

    /**
     * Draws the cells' pictures, the closed ones behind the "not open" label, the player's place
     * with its marker and the selected cell under the arrow.
     */
    public final void paint(Graphics g) {
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.topRect.height);
        short serial = PacketDispatcher.getNotifyHandler().serial;
        if (closedImage == null) {
            closedImage = GraphicsUtil.loadUiImage("weikaifang");
        }
        for (int i = 0; i < this.cellCount; i++) {
            MapCell cell = this.cells[i];
            g.drawImage(cell.image.getImage(), cell.x, cell.y, Graphics.TOP | Graphics.LEFT);
            if (cell.isOpen != 1) {
                g.drawImage(closedImage, cell.x, cell.y, Graphics.TOP | Graphics.LEFT);
            }
            if (cell.typeId == serial && cell.kind == 0) {
                MapScene.mapView.drawFrame(g, cell.x, cell.y, 3);
                g.setClip(0, 0, GameConfig.screenWidth, GameConfig.topRect.height);
            }
        }
        if (this.cellCount > 0) {
            MapCell cell = this.cells[this.selected];
            int arrowX = cell.x + cell.image.getImage().getWidth() / 2;
            g.drawImage(cell.flagF == 1 ? MapScene.arrowHighlightImage : MapScene.arrowImage, arrowX, cell.y,
                    Graphics.HCENTER | Graphics.BOTTOM);
        }
    }
}
