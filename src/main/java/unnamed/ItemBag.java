package unnamed;

/**
 * The object layer of the current map (the map "bag"): its NPCs, monsters, exits, treasure
 * markers, gathering points and the loot piles dropped on it. It comes at the end of the map
 * header (88/1, after the icon bytes) and is read by load; the terrain itself is the map file
 * that Session loads by mapId.
 *
 * Stream order (big-endian, strings as ReaderState.readString):
 *   short mapId                 the map file "<mapId>.map" (type-14 asset, see Session)
 *   byte npcCount,     npcCount times an NPC (Player2.read)
 *   byte monsterCount, monsterCount times {short id, short kind, byte type, byte attackType,
 *                      byte aggressive (1 = attacks on sight), short x, short y (map pixels)}
 *   byte exitCount,    exitCount times an exit (ItemRef.read)
 *   byte markerCount,  markerCount times a treasure marker (WorldMarker.read)
 *   byte pointCount,   pointCount times a gathering point (TileSlot.read)
 * Loot piles start empty and are added by the combat handler (0x7301). The header must come
 * before the map-enter reply (0x1511), because loading the terrain starts on that reply.
 *
 * Monster i stands in actor slot i + 1 of GameContext (as StepwiseLoadTask and the minimap read
 * them); its look is the fill of its kind, so getIds answers the kind of every monster.
 *
 * "Nearby" means on the player's tile or one of the eight around it.
 */
public final class ItemBag {
    private short mapId = -1;
    private Player2[] npcs = new Player2[0];
    private byte monsterCount;
    private short[] ids = new short[0];
    private ItemRef[] refs = new ItemRef[0];
    private WorldMarker[] entries = new WorldMarker[0];
    private byte entryCount;
    private TileSlot[] slots = new TileSlot[0];
    private ItemGroup[] groups = new ItemGroup[0];
    private byte groupCount;

    public final void load(ReaderState reader) {
        this.mapId = reader.readShort();
        byte count = reader.readByte();
        this.npcs = new Player2[count];
        for (int i = 0; i < count; i++) {
            this.npcs[i] = Player2.read(reader);
        }

        GameContext context = GameContext.getInstance();
        for (int i = 0; i < this.monsterCount; i++) {
            context.releaseSlot((short) (i + 1));
        }
        this.monsterCount = reader.readByte();
        this.ids = new short[this.monsterCount];
        for (int i = 0; i < this.monsterCount; i++) {
            short id = reader.readShort();
            this.ids[i] = reader.readShort();
            byte type = reader.readByte();
            byte attackType = reader.readByte();
            boolean aggressive = reader.readByte() == 1;
            Actor monster = new Actor(new MonsterTemplate(this.ids[i], type, attackType, aggressive));
            monster.id = id;
            monster.setX(reader.readShort());
            monster.setY(reader.readShort());
            monster.setActive(true);
            context.setActor(i + 1, monster);
        }

        count = reader.readByte();
        this.refs = new ItemRef[count];
        for (int i = 0; i < count; i++) {
            this.refs[i] = ItemRef.read(reader);
        }

        this.entryCount = reader.readByte();
        this.entries = new WorldMarker[this.entryCount];
        for (int i = 0; i < this.entryCount; i++) {
            this.entries[i] = WorldMarker.read(reader);
        }

        count = reader.readByte();
        this.slots = new TileSlot[count];
        for (int i = 0; i < count; i++) {
            this.slots[i] = TileSlot.read(reader);
        }

        this.groups = new ItemGroup[0];
        this.groupCount = 0;
    }

    /**
     * The states of the gathering points (88/39): byte count, then count times {byte tileX,
     * byte tileY, byte state}.
     */
    public final void loadStates(ReaderState reader) {
        byte count = reader.readByte();
        for (int i = 0; i < count; i++) {
            byte tileX = reader.readByte();
            byte tileY = reader.readByte();
            byte state = reader.readByte();
            TileSlot slot = this.findTile(tileX, tileY);
            if (slot != null) {
                slot.setState(state);
            }
        }
    }

    public final short getMapId() {
        return this.mapId;
    }

    // ---- NPCs

    public final byte getNpcCount() {
        return (byte) this.npcs.length;
    }

    public final Player2[] getNpcs() {
        return this.npcs;
    }

    /** The NPC found by its group and slot id, or null. */
    public final Player2 findChannel(byte groupId, byte slotId) {
        for (int i = 0; i < this.npcs.length; i++) {
            if (this.npcs[i].getGroupId() == groupId && this.npcs[i].getSlotId() == slotId) {
                return this.npcs[i];
            }
        }
        return null;
    }

    /**
     * An NPC service update (0x523): the NPC (groupId, slotId) now offers the services in
     * menuFlags, and relation selects its minimap icon.
     */
    public final void updateEntry(byte groupId, byte slotId, int menuFlags, byte relation) {
        Player2 npc = this.findChannel(groupId, slotId);
        if (npc != null) {
            npc.setMenuFlags(menuFlags);
            npc.setRelation(relation);
        }
    }

    public final Player2 getNearbyNpc() {
        for (int i = 0; i < this.npcs.length; i++) {
            if (isNearPlayer(this.npcs[i].getTileX(), this.npcs[i].getTileY())) {
                return this.npcs[i];
            }
        }
        return null;
    }

    // ---- monsters

    public final byte getMonsterCount() {
        return this.monsterCount;
    }

    /** The kind of each monster, in slot order: the fill ids the map needs. */
    public final short[] getIds() {
        return this.ids;
    }

    // ---- exits

    public final int getRefCount() {
        return this.refs.length;
    }

    public final ItemRef[] getRefs() {
        return this.refs;
    }

    /**
     * The exit whose tile the player stands on, with index set to that tile; null when the
     * player stands on none.
     */
    public final ItemRef getPendingInvitation() {
        PlayerCharacter2 player = GameContext.getInstance().getPlayer();
        int tileX = player.getTileX();
        int tileY = player.getTileY();
        for (int i = 0; i < this.refs.length; i++) {
            int index = this.refs[i].findTile(tileX, tileY);
            if (index >= 0) {
                this.refs[i].index = index;
                return this.refs[i];
            }
        }
        return null;
    }

    // ---- treasure markers

    public final byte getEntryCount() {
        return this.entryCount;
    }

    public final WorldMarker getEntry(int index) {
        if (index < 0 || index >= this.entryCount) {
            return null;
        }
        return this.entries[index];
    }

    /** True when marker index lies within the camera's view. */
    public final boolean isEntryVisible(int index) {
        WorldMarker marker = this.entries[index];
        Session world = Session.getInstance();
        return Rect.intersects(marker.tileX << 4, marker.tileY << 4, 26, 28, world.getCameraX(), world.getCameraY(),
                GameConfig.topRect.width, GameConfig.topRect.height);
    }

    public final WorldMarker getNearbyEntry() {
        for (int i = 0; i < this.entryCount; i++) {
            if (isNearPlayer(this.entries[i].tileX, this.entries[i].tileY)) {
                return this.entries[i];
            }
        }
        return null;
    }

    /** Takes an opened, emptied marker off the map. */
    public final void removeMarker(WorldMarker marker) {
        for (int i = 0; i < this.entryCount; i++) {
            if (this.entries[i] == marker) {
                this.entryCount--;
                for (int j = i; j < this.entryCount; j++) {
                    this.entries[j] = this.entries[j + 1];
                }
                this.entries[this.entryCount] = null;
                return;
            }
        }
    }

    // ---- gathering points

    public final short getSlotCount() {
        return (short) this.slots.length;
    }

    public final TileSlot getSlot(int index) {
        if (index < 0 || index >= this.slots.length) {
            return null;
        }
        return this.slots[index];
    }

    /** The gathering point on tile (tileX, tileY), or null. */
    public final TileSlot findTile(int tileX, int tileY) {
        for (int i = 0; i < this.slots.length; i++) {
            if (this.slots[i].getTileX() == tileX && this.slots[i].getTileY() == tileY) {
                return this.slots[i];
            }
        }
        return null;
    }

    public final TileSlot getNearbySlot() {
        for (int i = 0; i < this.slots.length; i++) {
            TileSlot slot = this.slots[i];
            if (slot.isVisible() && isNearPlayer(slot.getTileX(), slot.getTileY())) {
                return slot;
            }
        }
        return null;
    }

    // ---- loot piles

    public final byte getGroupCount() {
        return this.groupCount;
    }

    public final ItemGroup getGroup(int index) {
        if (index < 0 || index >= this.groupCount) {
            return null;
        }
        return this.groups[index];
    }

    /** The pile on tile (tileX, tileY), or null. */
    public final ItemGroup findGroup(byte tileX, byte tileY) {
        for (int i = 0; i < this.groupCount; i++) {
            if (this.groups[i].tileX == tileX && this.groups[i].tileY == tileY) {
                return this.groups[i];
            }
        }
        return null;
    }

    public final void addGroup(ItemGroup group) {
        if (this.groupCount == this.groups.length) {
            ItemGroup[] grown = new ItemGroup[this.groupCount + 4];
            System.arraycopy(this.groups, 0, grown, 0, this.groupCount);
            this.groups = grown;
        }
        this.groups[this.groupCount++] = group;
    }

    /** Takes the pile on tile (tileX, tileY) off the map. */
    public final void removeItemGroup(byte tileX, byte tileY) {
        for (int i = 0; i < this.groupCount; i++) {
            if (this.groups[i].tileX == tileX && this.groups[i].tileY == tileY) {
                this.groupCount--;
                for (int j = i; j < this.groupCount; j++) {
                    this.groups[j] = this.groups[j + 1];
                }
                this.groups[this.groupCount] = null;
                return;
            }
        }
    }

    public final ItemGroup getNearbyGroup() {
        for (int i = 0; i < this.groupCount; i++) {
            ItemGroup group = this.groups[i];
            if (group.isVisible() && isNearPlayer(group.tileX, group.tileY)) {
                return group;
            }
        }
        return null;
    }

    private static boolean isNearPlayer(int tileX, int tileY) {
        PlayerCharacter2 player = GameContext.getInstance().getPlayer();
        return Math.abs(player.getTileX() - tileX) <= 1 && Math.abs(player.getTileY() - tileY) <= 1;
    }
}
