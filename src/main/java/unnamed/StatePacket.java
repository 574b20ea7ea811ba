/*
 * Decodes the state records of one channel. parse selects a branch from the low byte of the
 * reader's index. Some branches store only the type code, a value and a "Set" flag in public
 * fields. Others write straight into the shared mount and player held by GameContext, the player's
 * skill book, CurrentItemBag or GameDataTable. Codes 1, 21 and 73 raise the pending, secondary and
 * ready flags, which callers poll through the is methods and lower through the matching clear
 * methods, while the send methods build a ReaderState with an index and payload and hand it to
 * writeTo.
 */
package unnamed;

public final class StatePacket extends Connection2 {
    private boolean gsLoaded = false;

    public boolean hasBlock = false;
    public byte blockType;
    public short blockCount;

    public boolean hasLevel = false;
    public byte level;
    /**
     * Holds the maxHp from the last code 5 record. Code 5 refreshes the mount's attack and defense
     * only when a new record's maxHp differs from it, and it starts at 0.
     */
    private int lastStamp;
    private byte mode;
    public byte sizeMode;
    private int sizeValue;
    public byte stateFlag;
    public boolean stateSet;
    private String label;
    public byte kind;
    public byte countMode;
    public boolean countSet;
    /**
     * Raised by code 1 and lowered only by clearPending; secondaryFlag works the same way for code
     * 21, and ready works the same way for code 73.
     */
    private boolean pendingFlag = false;
    private boolean secondaryFlag = false;
    public byte subMode;
    public boolean subSet;
    public byte subValue;
    public byte valueA;
    public boolean valueASet;
    public byte valueB;
    public boolean valueBSet;
    public byte valueC;
    public boolean valueCSet;
    private byte extra;
    public boolean extraSet;
    public byte extraValue;
    public boolean flagSet;
    public byte nameMode;
    public String nameText;
    public byte titleMode;
    private boolean ready;
    public String titleText;
    public boolean titleSet;
    public byte modeC;
    public NpcDef primaryItem;
    public ItemInfo primaryInfo;
    public String altText;
    public boolean altSet;
    public byte altMode;
    public boolean altTextSet;
    public String altTextB;
    public byte tertiaryMode;
    public ItemInfo tertiaryInfo;
    public String tertiaryText;
    public boolean tertiarySet;
    public byte quaternaryMode;
    public boolean quaternarySet;
    public String quaternaryText;
    public boolean nameSet;
    public String nameValue;
    public boolean nameFlag;
    public int count;
    public boolean listSet;

    private byte listLength;


    public byte[] listFlags;
    public String[] listNames;
    public String[] listValues;

    public StatePacket(int sourceId) {
        super(15);
        PacketDispatcher.initialize();
    }

    public final void parse(ReaderState reader) {
        byte typeCode = reader.getTypeCode();
        int code;
        // Masking to the low byte means an index of 0x105 also selects case 5; an index with no
        // case reads nothing further.
        switch (code = reader.getIndex() & 0xFF) {
            case 1:

                this.kind = typeCode;
                // Only type code 0 carries primary table data; kind keeps the code, and
                // pendingFlag rises whether or not a table was loaded.
                if (typeCode == 0) {
                    GameDataTable.getPrimary();
                    GameDataTable.loadPrimary(reader);
                }
                this.pendingFlag = true;
                return;

            case 3:

                this.countMode = typeCode;
                this.countSet = true;
                return;

            case 5: {

                // Reads a player record and then an actor record into the shared mount, creating
                // the mount first if none exists, because reading the actor needs the mount's
                // type.
                ReaderState source = reader;
                StatePacket self = this;
                Mount mount;
                if ((mount = GameContext.getInstance().getMount()) == null) {
                    mount = new Mount();
                    GameContext.getInstance().setMount(mount);
                }

                PlayerCharacter player;
                // For an element-0 player, a type of 1 turns riding on. If lastStamp holds 120
                // from an earlier record, a record with maxHp 120 skips the attack and defense
                // update, and one with maxHp 150 runs it.
                if ((player = PlayerCharacter.readPlayer(source)).element == 0) {
                    if (player.getType() == 1) {
                        mount.setRiding(true);
                    } else {
                        mount.setRiding(false);
                    }
                    if (self.lastStamp != player.maxHp) {
                        mount.setAttack(player.getTotalAttack());
                        mount.setDefense(player.getTotalDefense());
                    }
                } else {
                    mount.setRiding(false);
                }
                ActorEntity entity = ActorEntity.read(source, player.maxHp, mount.getType());
                if (player.element == 0 && entity.getState() == 0) {
                    entity.setAttack(player.getTotalAttack());
                    entity.setDefense(player.getTotalDefense());
                }
                // Base values come from the player's totals on every record; the current attack
                // and defense above are set only for an element-0 player whose actor state is 0.
                entity.setBaseAttack(player.getTotalAttack());
                entity.setBaseDefense(player.getTotalDefense());
                mount.setEntity(entity);
                // The HP and MP bars stand where the record puts them (isDead reads the HP).
                mount.setCurrentHp(entity.getHp());
                mount.setCurrentMp(entity.getMp());
                PlayerCharacter other = mount.getPlayer();
                player.refreshStatValues();
                // The first record installs the parsed player. Later records are copied into the
                // player the mount already holds, and lastStamp is taken from that kept player.
                if (other == null) {
                    mount.setPlayer(player);
                    self.lastStamp = player.maxHp;
                } else {
                    other.copyFrom(player);
                    self.lastStamp = other.maxHp;
                }
                // The skill points the mercenary screen spends come with the stat record.
                mount.getPlayer().skillPoints = entity.getSkillPoints();
                // Element 1 takes the mount out of play: it is dismissed, its target is cleared,
                // riding is turned off, and the kept player is marked element 1 as well.
                if (player.element == 1) {
                    mount.dismiss();
                    mount.clearTarget();
                    mount.getPlayer().element = 1;
                    mount.setRiding(false);
                }
                // Only an active mount has its skill slots rearranged and its stats refreshed
                // after the update.
                if (mount.isActive()) {
                    mount.getSkillController().arrangeSlots();
                    mount.getPlayer().refreshStatValues();
                }
                return;
            }

            case 7: {

                Mount mount;
                // Creates the mount with an empty player if none exists, so the colors and bag
                // below have a player to land in.
                if ((mount = GameContext.getInstance().getMount()) == null) {
                    mount = new Mount();
                    GameContext.getInstance().setMount(mount);
                    mount.setPlayer(new PlayerCharacter());
                    if (mount.isActive()) {
                        mount.getSkillController().arrangeSlots();
                        mount.getPlayer().refreshStatValues();
                    }
                }
                byte count = reader.readByte();

                // Every color byte is read, even past the array end, so the stream stays aligned
                // for EquipSlots. For example, a count of 5 against 3 color slots stores the first
                // three and drops the last two.
                for (int i = 0; i < count; i++) {
                    byte color = reader.readByte();
                    if (i < mount.getPlayer().colors.length) {
                        mount.getPlayer().colors[i] = color;
                    }
                }
                EquipSlots equipSlots;
                if ((equipSlots = EquipSlots.read(reader)).hasSpecial()) {
                    SkillBar.getPrimaryTemplate();
                }
                mount.getPlayer().setBag(equipSlots);
                return;
            }

            case 9: {


                // This branch expects the mount to exist already. It reads count NPC definitions,
                // an empty array for zero or less, and hands them to the skill controller at once.
                byte count = reader.readByte();
                Character actor = GameContext.getInstance().getMount();

                NpcDef[] npcs = new NpcDef[Math.max(count, 0)];
                for (int i = 0; i < count; i++) {
                    npcs[i] = NpcDef.parse(reader);
                }
                actor.getSkillController().assignItems(npcs);
                return;
            }

            case 17:

                this.stateFlag = typeCode;
                // Type code 0 turns riding off and resets the current bag; any other code only
                // records stateFlag.
                if (typeCode == 0) {
                    GameContext.getInstance().getMount().setRiding(false);
                    CurrentItemBag.getInstance().reset();
                }
                this.stateSet = true;
                return;

            case 19:

                this.mode = typeCode;
                // Only type code 0 carries a byte, which becomes the player's race. An element-0
                // player is then dismissed, its target is cleared, and it is switched to element
                // 1; other codes read nothing more.
                if (typeCode == 0) {
                    byte count = reader.readByte();

                    Mount mount;

                    (mount = GameContext.getInstance().getMount()).getPlayer().race = count;
                    if (mount.getPlayer().element == 0) {
                        mount.dismiss();
                        mount.clearTarget();
                        mount.getPlayer().element = 1;
                    }
                    return;
                }
                break;

            case 21:

                this.sizeMode = typeCode;
                // sizeValue arrives only with type code 0, but secondaryFlag rises on every code
                // 21 record.
                if (typeCode == 0) {
                    this.sizeValue = reader.readInt();
                }
                this.secondaryFlag = true;
                return;

            case 23: {

                // The first int becomes the player's maxHp and the second becomes its maxMp.
                int first = reader.readInt();


                int second = reader.readInt();
                Mount mount;
                (mount = GameContext.getInstance().getMount()).getPlayer().maxHp = first;
                mount.getPlayer().maxMp = second;
                return;
            }

            case 25:

                this.label = reader.readString();
                return;

            case 33: {

                Mount mount;
                byte count;
                if ((mount = GameContext.getInstance().getMount()) == null) {
                    mount = new Mount();
                    GameContext.getInstance().setMount(mount);
                    mount.setPlayer(new PlayerCharacter());
                    if (mount.isActive()) {
                        mount.getSkillController().arrangeSlots();
                        mount.getPlayer().refreshStatValues();
                    }
                }
                // The leading byte is read and discarded; count items follow, and each is appended
                // to the player's skill book.
                reader.readByte();
                ItemView[] items;
                count = reader.readByte();
                items = new ItemView[Math.max(count, 0)];
                for (int i = 0; i < count; i++) {
                    items[i] = ItemView.read(reader);
                    mount.getPlayer().getSkillBook().append(items[i]);
                }
                return;
            }

            case 35:

                this.subMode = typeCode;
                if (this.subMode == 0) {
                    this.subValue = reader.readByte();
                }
                this.subSet = true;
                return;

            case 37:

                this.valueA = typeCode;
                this.valueASet = true;
                return;

            case 39:

                this.valueB = typeCode;
                this.valueBSet = true;
                return;

            case 41:

                this.valueC = typeCode;
                this.valueCSet = true;
                return;

            case 49: {
                ReaderState source = reader;


                // Action 0 carries count items that replace the skill-book entries with the same
                // ids. Action 1 carries count pairs, each a short id and a byte amount to take
                // off. Any other action, or a count of zero or less, reads nothing more.
                byte action = reader.readByte();
                byte count = source.readByte();
                if (action == 0) {
                    if (count > 0) {
                        Mount mount = GameContext.getInstance().getMount();
                        ItemView item;
                        ItemView[] items = new ItemView[count];

                        for (int i = 0; i < count; i++) {
                            items[i] = ItemView.read(source);
                            short id = (item = items[i]).item.getId();
                            mount.getPlayer().getSkillBook().replaceById(id, items[i]);
                        }
                        break;
                    }
                } else if (action == 1 && count > 0) {
                    Mount mount = GameContext.getInstance().getMount();
                    short[] ids = new short[count];
                    byte[] counts = new byte[count];

                    for (int i = 0; i < count; i++) {
                        ids[i] = source.readShort();
                        counts[i] = source.readByte();
                        short id = ids[i];
                        ItemView item;
                        short remaining;
                        // Each id is expected to be in the skill book. The amount is subtracted
                        // from the item's tier, and a positive remainder becomes the new tier. For
                        // example, tier 5 minus 2 leaves tier 3, while tier 5 minus 5 leaves 0 and
                        // the item is removed.
                        if ((remaining = (short) ((item = mount.getPlayer().getSkillBook().findById(id)).getTier() - counts[i])) > 0) {
                            short remainingByte = remaining;

                            item.tier = (byte) remainingByte;
                        } else {

                            mount.getPlayer().getSkillBook().removeById(id);
                        }
                    }
                    return;
                }
                return;
            }

            case 53:

                this.extra = typeCode;
                return;

            case 55: {

                byte race = reader.readByte();
                Mount mount;


                (mount = GameContext.getInstance().getMount()).getPlayer().race = race;
                return;
            }

            case 57:

                this.extraValue = typeCode;
                this.extraSet = true;
                return;

            case 65:

                return;

            case 67: {

                Mount mount;

                (mount = GameContext.getInstance().getMount()).resetMode();
                return;
            }

            case 69:

                // As with code 1, only type code 0 carries table data; flagSet rises either way.
                if (typeCode == 0) {
                    GameDataTable.getSecondary();
                    GameDataTable.loadSecondary(reader);
                }
                this.flagSet = true;
                return;

            case 71:

                this.titleMode = reader.getTypeCode();
                this.titleText = reader.readString();
                CurrentItemBag.getInstance().reset();
                this.titleSet = true;
                return;

            case 73:

                this.nameMode = reader.getTypeCode();

                // Type code 0 replaces whatever mount GameContext held with a fresh one before the
                // name is read; ready then tells pollers that a name record arrived.
                if (this.nameMode == 0) {
                    Mount mount = new Mount();
                    GameContext.getInstance().setMount(mount);
                }
                this.nameText = reader.readString();
                this.ready = true;
                return;

            case 81:

                this.modeC = typeCode;
                // For code 0, the stream holds an NPC definition, a short id and then item info.
                // The id is read before the info but assigned to it after parsing. A negative code
                // reads nothing, yet altSet still turns true.
                if (this.modeC == 0) {
                    this.primaryItem = NpcDef.parse(reader);
                    short primaryId = reader.readShort();
                    this.primaryInfo = ItemInfo.parse(reader);
                    this.primaryInfo.id = primaryId;
                } else if (this.modeC > 0) {
                    this.altText = reader.readString();
                }
                this.altSet = true;
                return;

            case 83: {

                short speedB = reader.readShort();


                short speedC = reader.readShort();
                Mount mount;
                // Both shorts are read before the null check, so the stream is consumed even when
                // no mount exists; in that case nothing is stored.
                if ((mount = GameContext.getInstance().getMount()) != null) {
                    CharacterData characterData;

                    (characterData = mount.getPlayer()).speedB = speedB;
                    characterData.speedC = speedC;
                    return;
                }
                break;
            }

            case 85:

                this.altMode = reader.getTypeCode();
                // Uses the same layout as code 81 for type 0 and fills the same primaryItem and
                // primaryInfo; any non-zero code, negative included, carries altTextB.
                if (this.altMode == 0) {
                    this.primaryItem = NpcDef.parse(reader);
                    short primaryId = reader.readShort();
                    this.primaryInfo = ItemInfo.parse(reader);
                    this.primaryInfo.id = primaryId;
                } else {
                    this.altTextB = reader.readString();
                }
                this.altTextSet = true;
                return;

            case 87:

                this.blockType = reader.getTypeCode();
                if (this.blockType == 0) {
                    // A short precedes the block count and is skipped.
                    reader.readShort();
                    this.blockCount = reader.readShort();
                }
                this.hasBlock = true;
                return;

            case 89:

                this.level = reader.getTypeCode();
                this.hasLevel = true;
                return;

            case 97:

                // Sizes the current bag from a short, empties it and stacks count items into it.
                // gsLoaded is set only if all of this completes; any exception is printed and
                // leaves gsLoaded as it was.
                try {
                    CurrentItemBag.init(reader.readShort());
                    ItemList items;
                    items = CurrentItemBag.getInstance();

                    items.clear();
                    byte count = reader.readByte();
                    for (int i = 0; i < count; i++) {
                        items.addOrStack(ItemView.read(reader));
                    }
                    this.gsLoaded = true;
                    return;
                } catch (Exception error) {
                    error.printStackTrace();
                    return;
                }

            case 99:

                this.quaternaryMode = reader.getTypeCode();
                // Type code 0 fills tertiaryInfo, the same field code 101 fills, with the id from
                // the short read first; any other code reads quaternaryText.
                if (this.quaternaryMode == 0) {
                    short quaternaryId = reader.readShort();
                    this.tertiaryInfo = ItemInfo.parse(reader);
                    this.tertiaryInfo.id = quaternaryId;
                } else {
                    this.quaternaryText = reader.readString();
                }
                this.quaternarySet = true;
                return;

            case 101:

                this.tertiaryMode = typeCode;
                if (this.tertiaryMode == 0) {
                    short tertiaryId = reader.readShort();
                    this.tertiaryInfo = ItemInfo.parse(reader);
                    this.tertiaryInfo.id = tertiaryId;
                } else if (this.tertiaryMode > 0) {
                    this.tertiaryText = reader.readString();
                }
                this.tertiarySet = true;
                return;

            case 103:

                // Each slot is a flag byte and two strings read in that order, and an int total
                // follows the list; a negative length gives empty arrays.
                this.listLength = reader.readByte();
                this.listFlags = new byte[Math.max(this.listLength, 0)];
                this.listNames = new String[Math.max(this.listLength, 0)];
                this.listValues = new String[Math.max(this.listLength, 0)];
                for (int i = 0; i < this.listLength; i++) {
                    this.listFlags[i] = reader.readByte();
                    this.listNames[i] = reader.readString();
                    this.listValues[i] = reader.readString();
                }
                this.count = reader.readInt();
                this.listSet = true;
                return;

            case 105:

                // nameFlag is true only for type code 0, while a string follows for every code.
                this.nameFlag = typeCode == 0;
                this.nameValue = reader.readString();
                this.nameSet = true;
                return;

            default:
                break;
        }
    }

    /**
     * Sends a record with index 18 and no payload.
     */
    public final void requestSync() {
        ReaderState writer;
        (writer = new ReaderState()).setIndex(18);
        writeTo(writer);
    }

    /**
     * Writes first and then second as a two-byte payload under the given index; sendBytesA,
     * sendBytesB and sendBytesC use indexes 0, 16 and 20.
     */
    private void sendPair(short id, byte first, byte second) {
        ReaderState writer;
        (writer = new ReaderState()).setIndex((int) id);
        byte[] bytes;
        (bytes = new byte[2])[0] = first;
        bytes[1] = second;
        writer.writeBytes(bytes);
        writeTo(writer);
    }

    public final void clearPending(boolean value) {
        this.pendingFlag = false;
    }

    public final boolean isPending() {
        return pendingFlag;
    }

    public final void sendBytesA(byte first, byte second) {
        sendPair((short) 0, first, second);
    }

    public final void sendBytesB(byte first, byte second) {
        sendPair((short) 16, first, second);
    }

    public final void sendBytesC(byte first, byte second) {
        sendPair((short) 20, first, second);
    }

    public final void clearSecondary(boolean value) {
        this.secondaryFlag = false;
    }

    public final boolean isSecondary() {
        return secondaryFlag;
    }

    /**
     * The short follows two zero bytes in the index 52 payload.
     */
    public final void sendShort(short value) {
        ReaderState writer;
        (writer = new ReaderState()).setIndex(52);
        writer.writeBytes(new byte[2]);
        writer.writeShort(value);
        writeTo(writer);
    }

    /**
     * Sends index 68 with an int 0 as its payload.
     */
    public final void sendStatus() {
        ReaderState writer;
        (writer = new ReaderState()).setIndex(68);
        writer.writeInt(0);
        writeTo(writer);
    }

    /**
     * Lowers the flag raised by code 73, so isReady returns false until the next such record.
     */
    public final void clearReady(boolean value) {
        this.ready = false;
    }

    public final boolean isReady() {
        return ready;
    }
}
