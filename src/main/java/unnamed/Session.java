package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * The current map, one instance for the whole game: its objects (getMapData, read from the map
 * header 88/1), its terrain (the ground and objects to draw, getTileLayer, and the walkability
 * grid, getCollision), the camera and the map's name.
 *
 * The terrain is the type-14 asset "<mapId>.map", asked of the server (255/2, answered by 255/3)
 * on every load. Layout (java DataInputStream, big-endian):
 *   short width, short height     the size in tiles of 16 by 16 pixels
 *   UTF tileset                   the type-14 PNG the tiles are cut from (see Session2)
 *   width * height times short    the ground tile of each map tile, row by row (-1 = none)
 *   width * height times byte     walkability of each map tile, row by row (0 = walkable)
 *   short n, n times {short x, short y, short srcX, short srcY, short w, short h, byte flag}
 *                                 the map objects (Session2)
 *
 * Loading runs as a task of the game loop's queue, one step per execute: 0 ask for the map file,
 * 1 read it, 2 build the walkability grid, 3 ask for the tileset, 4 wait for it, 5 build the tile
 * layer, 6 put the camera on the player, 7 done. The battle intro follows the same steps
 * (getLoadStep).
 */
public final class Session implements Drawable {
    /** The size of a map tile in pixels. */
    public static final int TILE = 16;

    private static Session instance;

    private ItemBag mapData = new ItemBag();
    private Session2 tileLayer;
    private HeroAvatar2 collision;
    private String name;
    private int cameraX;
    private int cameraY;

    private byte loadStep = 7;
    private boolean done = true;
    private short loadedMapId = -1;
    private ScreenSwitcher switcher;
    private StoredAsset mapFile;
    private Effect2 tileset;

    private short width;
    private short height;
    private String tilesetName;
    private short[] tiles;
    private byte[] blocked;
    private short objectCount;
    private short[] objectXs;
    private short[] objectYs;
    private short[] objectSrcXs;
    private short[] objectSrcYs;
    private short[] objectWidths;
    private short[] objectHeights;
    private byte[] objectFlags;

    private Session() {
    }

    public static Session getInstance() {
        if (instance == null) {
            instance = new Session();
        }
        return instance;
    }

    /**
     * Stops any load in progress and forgets the terrain; the map objects stay, as the header of
     * the next map has brought them already.
     */
    public final void reset() {
        this.loadStep = 7;
        this.done = true;
        this.mapFile = null;
        this.tileset = null;
        this.tileLayer = null;
        this.collision = null;
        this.loadedMapId = -1;
        this.cameraX = 0;
        this.cameraY = 0;
    }

    /**
     * Starts loading the terrain of the map the objects name. Mode 0 always reads the map file
     * afresh; any other mode keeps the terrain when the map is the one already loaded.
     */
    public final void load(byte mode, ScreenSwitcher switcher) {
        this.switcher = switcher;
        this.done = false;
        if (mode != 0 && this.loadedMapId == this.mapData.getMapId() && this.tileLayer != null) {
            this.loadStep = 6;
        } else {
            this.loadStep = 0;
        }
    }

    public final void execute() {
        this.tick();
    }

    /** Runs one step of the load; does nothing once done. */
    public final void tick() {
        switch (this.loadStep) {
            case 0:
                // Not kept in storage: every entry asks the server for the map file, and its answer
                // (255/3) is what GameController's loading step 2 waits for.
                this.mapFile = new StoredAsset(false, (byte) 14, this.mapData.getMapId() + ".map");
                this.mapFile.load();
                this.loadStep = 1;
                return;
            case 1:
                this.mapFile.load();
                if (!this.mapFile.isLoaded()) {
                    return;
                }
                try {
                    this.readMapFile(this.mapFile.getData().getBytes());
                } catch (IOException e) {
                    return;
                }
                this.mapFile = null;
                this.loadStep = 2;
                return;
            case 2:
                this.collision = new HeroAvatar2(this.width, this.height, this.blocked);
                this.loadStep = 3;
                return;
            case 3:
                this.tileset = new Effect2(true, (byte) 14, this.tilesetName);
                this.tileset.load();
                this.loadStep = 4;
                return;
            case 4:
                this.tileset.load();
                if (this.tileset.isLoaded() && this.tileset.getImage() != null) {
                    this.loadStep = 5;
                }
                return;
            case 5:
                this.tileLayer = new Session2(this.tileset.getImage(), this.width, this.height, this.tiles,
                        this.objectCount, this.objectXs, this.objectYs, this.objectSrcXs, this.objectSrcYs,
                        this.objectWidths, this.objectHeights, this.objectFlags);
                this.loadedMapId = this.mapData.getMapId();
                this.loadStep = 6;
                return;
            case 6:
                this.update();
                this.loadStep = 7;
                this.done = true;
                if (this.switcher != null) {
                    this.switcher.advance(5);
                }
                return;
            default:
                return;
        }
    }

    private void readMapFile(byte[] bytes) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
        this.width = in.readShort();
        this.height = in.readShort();
        this.tilesetName = in.readUTF();
        int size = this.width * this.height;
        this.tiles = new short[size];
        for (int i = 0; i < size; i++) {
            this.tiles[i] = in.readShort();
        }
        this.blocked = new byte[size];
        in.readFully(this.blocked);
        this.objectCount = in.readShort();
        this.objectXs = new short[this.objectCount];
        this.objectYs = new short[this.objectCount];
        this.objectSrcXs = new short[this.objectCount];
        this.objectSrcYs = new short[this.objectCount];
        this.objectWidths = new short[this.objectCount];
        this.objectHeights = new short[this.objectCount];
        this.objectFlags = new byte[this.objectCount];
        for (int i = 0; i < this.objectCount; i++) {
            this.objectXs[i] = in.readShort();
            this.objectYs[i] = in.readShort();
            this.objectSrcXs[i] = in.readShort();
            this.objectSrcYs[i] = in.readShort();
            this.objectWidths[i] = in.readShort();
            this.objectHeights[i] = in.readShort();
            this.objectFlags[i] = in.readByte();
        }
        in.close();
    }

    public final boolean isDone() {
        return this.done;
    }

    public final byte getLoadStep() {
        return this.loadStep;
    }

    public final byte getPriority() {
        return 1;
    }

    public final byte getGroup() {
        return 0;
    }

    public final ItemBag getMapData() {
        return this.mapData;
    }

    /** The walkability grid; null until the map file is read. */
    public final HeroAvatar2 getCollision() {
        return this.collision;
    }

    /** The ground and the map objects; null until the tileset is in. */
    public final Session2 getTileLayer() {
        return this.tileLayer;
    }

    /** The width of the map in tiles. */
    public final int getWidth() {
        return this.width;
    }

    /** The height of the map in tiles. */
    public final int getHeight() {
        return this.height;
    }

    public final int getCameraX() {
        return this.cameraX;
    }

    public final int getCameraY() {
        return this.cameraY;
    }

    public final String getName() {
        return this.name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    /**
     * Keeps the player in the middle of the view, except near the map edges: the view never shows
     * anything outside the map (a map smaller than the view stays at its top left corner).
     */
    public final void update() {
        PlayerCharacter2 player = GameContext.getInstance().getPlayer();
        int viewW = GameConfig.topRect.width;
        int viewH = GameConfig.topRect.height;
        int x = player.getX() - viewW / 2;
        int y = player.getY() - viewH / 2;
        x = Math.min(x, this.width * TILE - viewW);
        y = Math.min(y, this.height * TILE - viewH);
        this.cameraX = Math.max(0, x);
        this.cameraY = Math.max(0, y);
    }

    /**
     * Paints the ground seen by the camera over black, and with withObjects the flat map objects
     * and the NPCs on it. The standing objects, actors and items are painted over it by GameController.
     */
    public final void paint(Graphics g, boolean withObjects) {
        int viewW = GameConfig.topRect.width;
        int viewH = GameConfig.topRect.height;
        g.setClip(0, 0, viewW, viewH);
        g.setColor(0);
        g.fillRect(0, 0, viewW, viewH);
        if (this.tileLayer != null) {
            this.tileLayer.paintGround(g, this.cameraX, this.cameraY, viewW, viewH, withObjects);
        }
        if (withObjects) {
            Player2[] npcs = this.mapData.getNpcs();
            for (int i = 0; i < npcs.length; i++) {
                npcs[i].draw(g, this.cameraX, this.cameraY);
            }
        }
        g.setClip(0, 0, viewW, viewH);
    }
}
