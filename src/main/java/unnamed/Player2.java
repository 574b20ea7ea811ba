package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * An NPC standing on the current map, read with the map's objects (ItemBag). Stream order:
 * short id, byte groupId, byte slotId (the pair the quest and service updates name it by),
 * UTF name, byte tileX, byte tileY, byte relation (0, 1 or 2 give its minimap icon), int
 * menuFlags (the services it offers, CommandMenu), short spriteId (the type-6 sprite set
 * "<spriteId>" drawn from the type-7 image "<spriteId>.png"), byte state (its quest mark;
 * 3 = none).
 */
public final class Player2 {
    private short id;
    private byte groupId;
    private byte slotId;
    private String name;
    private byte tileX;
    private byte tileY;
    private byte relation;
    private int menuFlags;
    private byte state;
    private DirectionalActor sprite;
    private static SpriteBase marks;

    public static Player2 read(ReaderState reader) {
        Player2 npc = new Player2();
        npc.id = reader.readShort();
        npc.groupId = reader.readByte();
        npc.slotId = reader.readByte();
        npc.name = reader.readString();
        npc.tileX = reader.readByte();
        npc.tileY = reader.readByte();
        npc.relation = reader.readByte();
        npc.menuFlags = reader.readInt();
        String spriteName = String.valueOf(reader.readShort());
        npc.sprite = new DirectionalActor(new SpriteHolder(true, (byte) 6, spriteName),
                new Effect2(true, (byte) 7, spriteName + LabelTable.IMAGE_SUFFIXES[0]));
        npc.state = reader.readByte();
        return npc;
    }

    public final short getId() {
        return this.id;
    }

    public final byte getGroupId() {
        return this.groupId;
    }

    public final byte getSlotId() {
        return this.slotId;
    }

    public final String getName() {
        return this.name;
    }

    public final byte getTileX() {
        return this.tileX;
    }

    public final byte getTileY() {
        return this.tileY;
    }

    public final byte getRelation() {
        return this.relation;
    }

    public final void setRelation(byte relation) {
        this.relation = relation;
    }

    public final int getMenuFlags() {
        return this.menuFlags;
    }

    public final void setMenuFlags(int menuFlags) {
        this.menuFlags = menuFlags;
    }

    public final byte getState() {
        return this.state;
    }

    public final void setState(byte state) {
        this.state = state;
    }

    /**
     * Draws the NPC standing in the middle of the bottom edge of its tile, as seen from the
     * camera (cameraX, cameraY); the sprite is asked for until it is in.
     */
    public final void draw(Graphics g, int cameraX, int cameraY) {
        this.sprite.getHolder().load(false);
        this.sprite.getSource().load();
        if (!this.sprite.isLoaded()) {
            return;
        }
        this.sprite.update();
        g.setClip(0, 0, GameConfig.topRect.width, GameConfig.topRect.height);
        this.sprite.draw(g, (this.tileX << 4) + Session.TILE / 2 - cameraX, (this.tileY << 4) + Session.TILE - cameraY);
    }

    /**
     * The NPC's image (the type-7 image of its sprite), as the NPC dialog name tags show it.
     */
    public final Effect2 getIconSprite() {
        return this.sprite.getSource();
    }

    /**
     * The sheet of small NPC marks (ui/npcmark): five 12x16 frames side by side. The list rows
     * draw one at the start of a row and put their text 13 pixels further (quest rows: frame 0
     * for a type-4 quest, 2 for a type-1 quest, 4 for the others; message and dialog rows 0 or 2),
     * and the minimap draws frame relation (0 to 2) over each NPC. Loaded on first use.
     */
    public static SpriteBase getMarks() {
        if (marks == null) {
            marks = new SpriteBase();
            marks.frames = new short[][] {{0, 0, 12, 16}, {12, 0, 12, 16}, {24, 0, 12, 16}, {36, 0, 12, 16}, {48, 0, 12, 16}};
            marks.image = GraphicsUtil.loadImage("ui", "npcmark");
        }
        return marks;
    }
}
