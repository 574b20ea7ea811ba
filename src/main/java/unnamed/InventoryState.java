/*
 * Keeps the client-side state for one message group. readPacket decodes each incoming message by
 * the low byte of its index. Some messages go straight into shared singletons: the bag, equipment
 * slots, weight panel, chat and the player. Others are stored in public fields paired with a
 * has-flag that other code can poll. The send methods build outgoing messages whose index has 3 in
 * the high byte, the same value given to the superclass constructor, and pass them to writeTo.
 * readGroups and readSlots fill table and slot arrays shared by several messages, so the message
 * that arrived last decides their contents.
 */
package unnamed;

public final class InventoryState extends Connection2 {
    private boolean itemsLoaded;
    private byte pendingKind;
    private byte entryCount;
    /**
     * Like the other has-flags, this class only ever sets it to true, in readPacket; nothing here
     * clears it again.
     */
    public boolean hasTier;
    private byte tier;
    private boolean hasSlotInfo;
    private byte slotIndex;
    public boolean hasName;
    public byte nameType;
    public byte nameCode;
    public String nameText;
    public boolean hasLevel;
    public byte level;
    public boolean hasSkills;
    public byte skillMode;
    private short skillCount;
    /**
     * Created once in the constructor and never replaced; message 37 clears and refills it in
     * place, so the reference from getTreeState stays current.
     */
    private HeroAssets treeState;
    /**
     * Optional; when non-null, its refresh is called at the end of each message 37, after the
     * player has taken the new hero data.
     */
    public DataListener listener;
    public boolean started;
    private boolean rewardsLoaded;
    public boolean hasRoute;
    public byte routeKind;
    public short routeId;
    public boolean hasMode;
    public byte modeValue;
    private boolean flagK;
    private byte groupCount;
    private boolean treeLoaded;
    public boolean hasAlt;
    public byte altKind;
    public ItemView altItem;
    public boolean hasAltText;
    public String altText;
    public boolean hasTitle;
    public String title;
    public short titleId;
    public ItemList titleList;
    public boolean hasSub;
    public byte subKind;
    public String subText;
    public byte subCode;
    public String subName;
    public SetBonus subInfo;
    public byte infoKind;
    public String infoText;
    public SetBonus infoDetail;
    public boolean hasExtra;
    public byte extraKind;
    public String extraText;
    public boolean hasFooter;
    public byte footerKind;
    public String footerText;
    public boolean hasHint;
    public byte hintKind;
    public String hintText;
    /**
     * The slot arrays below are filled only by readSlots, which runs for message 69 with kind 2
     * and message 71 with kind 0; each call replaces all four arrays with new ones of length
     * slotCount.
     */
    public byte slotCount;
    public byte[] slotKinds;
    public int[] slotIds;
    public String[] slotNames;
    public SetBonus[] slotInfos;
    public boolean hasGrid;
    public byte gridKind;
    public String gridText;
    public boolean hasBadge;
    public byte badgeKind;
    public byte badgeCode;
    public String badgeText;
    public boolean hasDetail;
    public String detailA;
    public String detailB;
    public String detailC;
    public String detailD;
    public SetBonus detailInfo;
    public String detailE;
    public boolean hasMatrix;
    /**
     * Set by message 67 and again by message 87 when its kind is 0; both replace matrixData with
     * exactly that many bytes.
     */
    public byte matrixSize;
    public byte[] matrixData;
    /**
     * Filled only by readGroups, which runs for message 67 and for kind 0 of messages 73 and 81;
     * each call replaces all five arrays, so the latest of those messages wins.
     */
    public byte tableCount;
    public byte[] tableKinds;
    public int[] tableIds;
    public String[] tableNamesA;
    public String[] tableNamesB;
    public String[] tableNamesC;
    public byte groupTotal;
    public byte[] groupKinds;
    public byte[] groupSizes;
    public int[][] groupIds;
    public String[][] groupNames;
    public byte[][] groupFlags;
    /**
     * Read from message 67, then incremented by each kind-0 message 87; being a byte, it wraps
     * from 127 to -128.
     */
    public byte extraCounter;
    public byte finalByte;
    private byte[][] groupAux;

    /**
     * Starts every flag at false and the tier, slot, name and level codes at -1, then calls
     * PacketDispatcher.initialize() once the fields are set.
     */
    public InventoryState(int id) {
        super(3);
        this.itemsLoaded = false;
        this.pendingKind = -1;
        this.entryCount = 0;
        this.hasTier = false;
        this.tier = -1;
        this.hasSlotInfo = false;
        this.slotIndex = -1;
        this.hasName = false;
        this.nameType = -1;
        this.hasLevel = false;
        this.level = -1;
        this.hasSkills = false;
        this.skillCount = 0;
        this.treeState = new HeroAssets();
        this.started = false;
        this.rewardsLoaded = false;
        this.hasRoute = false;
        this.hasMode = false;
        this.flagK = false;
        this.treeLoaded = false;
        this.hasAlt = false;
        PacketDispatcher.initialize();
    }

    /**
     * Only the low byte of the index selects a case, and a low byte with no case is ignored
     * without reading its payload. The type code travels apart from the payload and serves as the
     * value or sub-kind in many cases instead of a payload byte.
     */
    public final void readPacket(ReaderState reader) {
        byte typeCode = reader.getTypeCode();
        int index = reader.getIndex();
        switch (index & 255) {
            case 1: {
                // mode decides what each of the entryCount entries means. Mode 0 reads an ItemView
                // and merges it into the bag. Mode 1 reads an id and an amount to remove. Mode 2
                // reads an ItemView and puts it at its own slot. Any other mode reads nothing per
                // entry, and a negative count skips the loop.
                byte mode = reader.readByte();
                this.entryCount = reader.readByte();

                for(int i = 0; i < this.entryCount; ++i) {
                    if (mode == 0) {
                        ItemView item = ItemView.read(reader);
                        BagScreen.getInstance().addOrStack(item);
                    } else if (mode == 1) {
                        short itemId = reader.readShort();
                        byte amount = reader.readByte();
                        BagScreen.getInstance().reduceById(itemId, amount);
                    } else if (mode == 2) {
                        ItemView item = ItemView.read(reader);
                        BagScreen.getInstance().setAt(item.item.getSlot(), item);
                    }
                }

                this.itemsLoaded = true;
                break;
            }
            case 3:
                // The tier comes from the type code, not the payload; cases 5, 9 and 21 read their
                // value the same way.
                this.tier = reader.getTypeCode();
                this.hasTier = true;
                break;
            case 5:
                this.slotIndex = reader.getTypeCode();
                this.hasSlotInfo = true;
                break;
            case 7:
                // Type 0 carries a one-byte code and any other type carries text; only the
                // matching field is updated, so the other one keeps its last value.
                this.nameType = reader.getTypeCode();
                if (this.nameType == 0) {
                    this.nameCode = reader.readByte();
                } else {
                    this.nameText = reader.readString();
                }

                this.hasName = true;
                break;
            case 9:
                this.level = reader.getTypeCode();
                this.hasLevel = true;
                break;
            case 17: {
                // Mode 1 rebuilds the bag from an id. Mode 0 creates it from an id and fills it
                // with skillCount items. Any other mode builds a separate ItemList, kept in
                // titleList, without touching the bag. hasSkills is set whatever the mode.
                byte mode = reader.getTypeCode();
                this.skillMode = mode;
                if (mode == 1) {
                    short bagId = reader.readShort();
                    BagScreen.rebuild(bagId);
                } else if (mode == 0) {
                    short bagId = reader.readShort();
                    BagScreen.create(bagId);
                    this.skillCount = reader.readShort();

                    for(int i = 0; i < this.skillCount; ++i) {
                        ItemView item = ItemView.read(reader);
                        BagScreen.getInstance().addOrStack(item);
                    }
                } else {
                    this.titleId = reader.readShort();
                    short count = reader.readShort();
                    this.titleList = new ItemList(this.titleId);

                    for(int i = 0; i < count; ++i) {
                        this.titleList.addOrStack(ItemView.read(reader));
                    }
                }

                this.hasSkills = true;
                break;
            }
            case 19:
                try {
                    // A reset byte of 1 empties every equipment slot before readFrom runs; any
                    // other value leaves the slots as they are.
                    byte reset = reader.readByte();
                    if (reset == 1) {
                        EquipSlots.getInstance().clearAll();
                    }

                    EquipSlots.getInstance().readFrom(reader);
                    if (EquipSlots.getInstance().hasSpecial()) {
                        SkillBar.getSecondaryTemplate();
                    }

                    // Reached only if every step above ran without throwing; a failure is printed
                    // below and the rest of this message is dropped.
                    this.started = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 21:
                this.modeValue = reader.getTypeCode();
                this.hasMode = true;
                break;
            case 23:
                try {
                    short listId = reader.readShort();
                    WeightPanel.create(listId);
                    ItemList list = WeightPanel.getInstance();
                    // Cleared before filling, so the panel holds only the items in this message.
                    list.clear();
                    byte count = reader.readByte();

                    for(int i = 0; i < count; ++i) {
                        ItemView item = ItemView.read(reader);
                        list.addOrStack(item);
                    }

                    this.rewardsLoaded = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 25:
                this.routeKind = reader.getTypeCode();
                // Kind 0 carries two shorts: the first is skipped and the second becomes routeId.
                // Other kinds carry no payload and leave routeId unchanged.
                if (this.routeKind == 0) {
                    reader.readShort();
                    this.routeId = reader.readShort();
                }

                this.hasRoute = true;
                break;
            case 33:
                // Each entry is a slot byte and an int durability, applied to the item already
                // held in that equipment slot.
                this.groupCount = reader.readByte();

                for(int i = 0; i < this.groupCount; ++i) {
                    byte slot = reader.readByte();
                    int value = reader.readInt();
                    ItemView item = EquipSlots.getInstance().getSlot(slot);
                    item.item.getStats().setDurability(value);
                }
                break;
            case 35:
                // a negative type code carries every stat at once
                if (typeCode < 0) {
                    int tempCount = reader.readInt();
                    int skillPoints = reader.readInt();
                    int energy = reader.readInt();
                    int baseMp = reader.readInt();
                    int hp = reader.readInt();
                    int baseHp = reader.readInt();
                    int mp = reader.readInt();
                    PlayerCharacter2 player = GameContext.getInstance().getPlayer();
                    player.setTempCount(tempCount);
                    player.setSkillPoints(skillPoints);
                    player.setEnergy(energy);
                    player.setBaseMp(baseMp);
                    player.setHp(hp);
                    player.setBaseHp(baseHp);
                    player.setMp(mp);
                } else if (typeCode == 0) {
                    int value = reader.readInt();
                    PlayerCharacter2 player = GameContext.getInstance().getPlayer();
                    player.setTempCount(value);
                } else if (typeCode == 1) {
                    int value = reader.readInt();
                    PlayerCharacter2 player = GameContext.getInstance().getPlayer();
                    player.setSkillPoints(value);
                } else if (typeCode == 2) {
                    int value = reader.readInt();
                    PlayerCharacter2 player = GameContext.getInstance().getPlayer();
                    player.setHp(value);
                } else if (typeCode == 3) {
                    int value = reader.readInt();
                    PlayerCharacter2 player = GameContext.getInstance().getPlayer();
                    player.setEnergy(value);
                } else if (typeCode == 4) {
                    int value = reader.readInt();
                    PlayerCharacter2 player = GameContext.getInstance().getPlayer();
                    player.setBaseMp(value);
                } else if (typeCode == 5) {
                    int value = reader.readInt();
                    PlayerCharacter2 player = GameContext.getInstance().getPlayer();
                    player.setBaseHp(value);
                } else if (typeCode == 6) {
                    int value = reader.readInt();
                    PlayerCharacter2 player = GameContext.getInstance().getPlayer();
                    player.setMp(value);
                }
                break;
            case 37: {
                // Clears the flags, images and bins of every hero entry before reading, so an
                // entry keeps nothing from the previous message unless read sets it again.
                // heroImages and heroBins are indexed with the length of heroFlags.
                HeroAssets assets = this.treeState;
                if (assets.heroFlags != null) {
                    for(int i = 0; i < assets.heroFlags.length; ++i) {
                        assets.heroFlags[i] = 0;
                        assets.heroImages[i] = null;
                        assets.heroBins[i] = null;
                    }
                }

                this.treeState.read(reader);
                this.treeLoaded = true;
                PlayerCharacter2 holder = GameContext.getInstance().getPlayer();
                // Only a player with a sprite gets its animation, height and frame count rebuilt
                // from the new data; the cast requires that sprite to be a HeroAvatar.
                if (holder.getSprite() != null) {
                    HeroAvatar avatar = (HeroAvatar)holder.getSprite();
                    avatar.applyFrameData(this.treeState);
                    ActorInfo info = avatar.createInfo();
                    holder.setAnimation(info);
                    holder.setHeight(info.getHeight());
                    holder.setDisplayFrame((short)avatar.getFrameCount());
                }

                // setTarget runs even without a sprite, and the listener is told last, once the
                // player already reflects the new data.
                GameContext.getInstance().getPlayer().setTarget(this.treeState);
                if (this.listener != null) {
                    this.listener.refresh();
                }

                return;
            }
            case 39:
                this.altKind = reader.getTypeCode();
                // Only kind 0 carries an item; for other kinds altItem keeps whatever it held
                // before.
                if (this.altKind == 0) {
                    this.altItem = ItemView.read(reader);
                }

                this.hasAlt = true;
                break;
            case 41: {
                short itemId = reader.readShort();
                WeightPanel.getInstance().removeById(itemId);
                return;
            }
            case 49: {
                StringBuffer buffer = new StringBuffer();
                // Type 0 builds the text from parts: a fixed prefix, a money entry when the amount
                // is above zero, and one colored entry per item. Each entry begins with the
                // characters '/' and 'm'. An item named Potion with amount 3 becomes "Potion*3",
                // colored with colorTable[color]. Any other type uses the text as sent.
                if (typeCode == 0) {
                    buffer.append("M\u1edf r\u01b0\u01a1ng kho b\u00e1u th\u00e0nh c\u00f4ng:");
                    int money;
                    if ((money = reader.readInt()) > 0) {
                        buffer.append('/').append('m');
                        buffer.append("l\u1ea5y").append(GameUtil.formatMoney(money));
                    }

                    byte count = reader.readByte();

                    for(int i = 0; i < count; ++i) {
                        String itemName = reader.readString();
                        byte color = reader.readByte();
                        short amount = reader.readShort();
                        buffer.append('/').append('m');
                        buffer.append("l\u1ea5y");
                        buffer.append(TextBlock.colorText(ItemView.colorTable[color], (new StringBuffer(String.valueOf(itemName))).append('*').append(amount).toString()));
                    }
                } else {
                    buffer.append(reader.readString());
                }

                this.altText = buffer.toString();
                this.hasAltText = true;
                break;
            }
            case 51:
                this.title = reader.readString();
                this.hasTitle = true;
                break;
            case 53: {
                byte count = reader.readByte();

                for(int i = 0; i < count; ++i) {
                    // The color byte indexes ItemView.colorTable, as in message 49.
                    byte color = reader.readByte();
                    String text = reader.readString();
                    ChatMessage message = new ChatMessage(ItemView.colorTable[color], text);
                    ChatScreen3.getInstance().addMessage(message);
                }
                break;
            }
            case 67:
                // Read in stream order: the matrix bytes, then the shared table via readGroups,
                // then groupTotal groups, then two trailing bytes. Each group member holds an id,
                // a name, a flag and an aux byte. Moving any step misaligns every read after it.
                this.matrixSize = reader.readByte();
                this.matrixData = reader.readBytes(this.matrixSize);
                this.readGroups(reader);
                this.groupTotal = reader.readByte();
                this.groupKinds = new byte[this.groupTotal];
                this.groupSizes = new byte[this.groupTotal];
                this.groupIds = new int[this.groupTotal][];
                this.groupNames = new String[this.groupTotal][];
                this.groupFlags = new byte[this.groupTotal][];
                this.groupAux = new byte[this.groupTotal][];

                for(int i = 0; i < this.groupTotal; ++i) {
                    this.groupKinds[i] = reader.readByte();
                    this.groupSizes[i] = reader.readByte();
                    this.groupIds[i] = new int[this.groupSizes[i]];
                    this.groupNames[i] = new String[this.groupSizes[i]];
                    this.groupFlags[i] = new byte[this.groupSizes[i]];
                    this.groupAux[i] = new byte[this.groupSizes[i]];

                    for(int j = 0; j < this.groupSizes[i]; ++j) {
                        this.groupIds[i][j] = reader.readInt();
                        this.groupNames[i][j] = reader.readString();
                        this.groupFlags[i][j] = reader.readByte();
                        this.groupAux[i][j] = reader.readByte();
                    }
                }

                this.extraCounter = reader.readByte();
                this.finalByte = reader.readByte();
                this.hasMatrix = true;
                break;
            case 69:
                this.subKind = typeCode;
                // -1 carries only text. 1 carries a code, a name, a bonus and an info block whose
                // text and detail appear only for info kind 0. 2 carries the shared slot table.
                // Other kinds read nothing but still set hasSub.
                if (this.subKind == -1) {
                    this.subText = reader.readString();
                } else if (this.subKind == 1) {
                    this.subCode = reader.readByte();
                    this.subName = reader.readString();
                    this.subInfo = SetBonus.read(reader);
                    this.infoKind = reader.readByte();
                    if (this.infoKind == 0) {
                        this.infoText = reader.readString();
                        this.infoDetail = SetBonus.read(reader);
                    }
                } else if (this.subKind == 2) {
                    this.readSlots(reader);
                }

                this.hasSub = true;
                break;
            case 71:
                this.hintKind = typeCode;
                // -1 carries text and 0 carries the shared slot table, filled by the same
                // readSlots that message 69 uses.
                if (this.hintKind == -1) {
                    this.hintText = reader.readString();
                } else if (this.hintKind == 0) {
                    this.readSlots(reader);
                }

                this.hasHint = true;
                break;
            case 73:
                this.footerKind = typeCode;
                this.footerText = reader.readString();
                // Kind 0 also carries the shared table, replacing whatever message 67 or 81 left
                // there.
                if (this.footerKind == 0) {
                    this.readGroups(reader);
                }

                this.hasFooter = true;
                break;
            case 81:
                this.extraKind = typeCode;
                this.extraText = reader.readString();
                // Kind 0 also carries the shared table, replacing whatever message 67 or 73 left
                // there.
                if (this.extraKind == 0) {
                    this.readGroups(reader);
                }

                this.hasExtra = true;
                break;
            case 83:
                this.detailA = reader.readString();
                this.detailB = reader.readString();
                this.detailC = reader.readString();
                this.detailD = reader.readString();
                this.detailInfo = SetBonus.read(reader);
                this.detailE = reader.readString();
                this.hasDetail = true;
                break;
            case 85:
                this.badgeKind = typeCode;
                // Kind 0 puts a code byte before the text; kinds other than -1 and 0 read nothing
                // and leave badgeText unchanged.
                if (this.badgeKind == -1) {
                    this.badgeText = reader.readString();
                } else if (this.badgeKind == 0) {
                    this.badgeCode = reader.readByte();
                    this.badgeText = reader.readString();
                }

                this.hasBadge = true;
                break;
            case 87:
                this.gridKind = typeCode;
                this.gridText = reader.readString();
                // Kind 0 also replaces the matrix last set by message 67 and counts the change in
                // extraCounter.
                if (this.gridKind == 0) {
                    ++this.extraCounter;
                    this.matrixSize = reader.readByte();
                    this.matrixData = reader.readBytes(this.matrixSize);
                }

                this.hasGrid = true;
        }

    }

    /**
     * Drops four references but leaves the has-flags as they are, so readers may see hasName or
     * hasAlt true with a null value.
     */
    public final void clearTexts() {
        this.nameText = null;
        this.altItem = null;
        this.altText = null;
        this.title = null;
    }

    /**
     * The zero block's length, 2, equals the bytes of the short after it. sendMoveItem, sendUse
     * and sendEquip follow the same pattern with 3, 2 and 3. Index 792 is 3*256+24.
     */
    public final void sendSelect(short value) {
        ReaderState packet;
        (packet = new ReaderState()).setIndex(792);
        packet.writeBytes(new byte[2]);
        packet.writeShort(value);
        this.writeTo(packet);
    }

    /**
     * The kind rides in the type code rather than the payload.
     */
    public final void sendMoveItem(byte kind, short itemId, byte target) {
        ReaderState packet;
        (packet = new ReaderState()).setTypeCode(kind);
        packet.setIndex(774);
        packet.writeBytes(new byte[3]);
        packet.writeShort(itemId);
        packet.writeByte(target);
        this.writeTo(packet);
    }

    /**
     * Carries only the type code; no payload is written.
     */
    public final void sendCommand(byte command) {
        ReaderState packet;
        (packet = new ReaderState()).setTypeCode(command);
        packet.setIndex(784);
        this.writeTo(packet);
    }

    public final void sendUse(short itemId) {
        ReaderState packet;
        (packet = new ReaderState()).setIndex(772);
        packet.writeBytes(new byte[2]);
        packet.writeShort(itemId);
        this.writeTo(packet);
    }

    public final void sendEquip(short itemId, byte slot) {
        ReaderState packet;
        (packet = new ReaderState()).setIndex(770);
        packet.writeBytes(new byte[3]);
        packet.writeShort(itemId);
        packet.writeByte(slot);
        this.writeTo(packet);
    }

    /**
     * Returns the live instance that message 37 refills, not a copy.
     */
    public final HeroAssets getTreeState() {
        return this.treeState;
    }

    /**
     * Each row is read as a kind, an int id, then three strings. The arrays are sized from a
     * signed byte, so a negative count throws NegativeArraySizeException.
     */
    private void readGroups(ReaderState reader) {
        this.tableCount = reader.readByte();
        this.tableKinds = new byte[this.tableCount];
        this.tableIds = new int[this.tableCount];
        this.tableNamesA = new String[this.tableCount];
        this.tableNamesB = new String[this.tableCount];
        this.tableNamesC = new String[this.tableCount];

        for(int i = 0; i < this.tableCount; ++i) {
            this.tableKinds[i] = reader.readByte();
            this.tableIds[i] = reader.readInt();
            this.tableNamesA[i] = reader.readString();
            this.tableNamesB[i] = reader.readString();
            this.tableNamesC[i] = reader.readString();
        }

    }

    /**
     * Each row is read as a kind, an int id, a name, then a SetBonus; the arrays are sized from a
     * signed byte, as in readGroups.
     */
    private void readSlots(ReaderState reader) {
        this.slotCount = reader.readByte();
        this.slotKinds = new byte[this.slotCount];
        this.slotIds = new int[this.slotCount];
        this.slotNames = new String[this.slotCount];
        this.slotInfos = new SetBonus[this.slotCount];

        for(int i = 0; i < this.slotCount; ++i) {
            this.slotKinds[i] = reader.readByte();
            this.slotIds[i] = reader.readInt();
            this.slotNames[i] = reader.readString();
            this.slotInfos[i] = SetBonus.read(reader);
        }

    }

    /**
     * The int-based requests write no zero block. sendDrop, sendStack and sendSplit share this
     * layout, the int before the kind byte, and differ only in index.
     */
    public final void sendDrop(byte kind, int value) {
        ReaderState packet;
        (packet = new ReaderState()).setIndex(836);
        packet.writeInt(value);
        packet.writeByte(kind);
        this.writeTo(packet);
    }

    public final void sendStack(byte kind, int value) {
        ReaderState packet;
        (packet = new ReaderState()).setIndex(848);
        packet.writeInt(value);
        packet.writeByte(kind);
        this.writeTo(packet);
    }

    /**
     * Parameters arrive as kind, second, first but are written first, kind, second: sendSwap(k,
     * 20, 10) writes 10, then k, then 20.
     */
    public final void sendSwap(byte kind, int second, int first) {
        ReaderState packet;
        (packet = new ReaderState()).setIndex(840);
        packet.writeInt(first);
        packet.writeByte(kind);
        packet.writeInt(second);
        this.writeTo(packet);
    }

    public final void sendSplit(byte kind, int value) {
        ReaderState packet;
        (packet = new ReaderState()).setIndex(838);
        packet.writeInt(value);
        packet.writeByte(kind);
        this.writeTo(packet);
    }

    /**
     * Written in reverse of the parameter order: sendBuy(5, 9) writes 9 then 5. sendSell and
     * sendRepair do the same.
     */
    public final void sendBuy(int second, int first) {
        ReaderState packet;
        (packet = new ReaderState()).setIndex(854);
        packet.writeInt(first);
        packet.writeInt(second);
        this.writeTo(packet);
    }

    public final void sendSell(int second, int first) {
        ReaderState packet;
        (packet = new ReaderState()).setIndex(852);
        packet.writeInt(first);
        packet.writeInt(second);
        this.writeTo(packet);
    }

    public final void sendRepair(int second, int first) {
        ReaderState packet;
        (packet = new ReaderState()).setIndex(850);
        packet.writeInt(first);
        packet.writeInt(second);
        this.writeTo(packet);
    }

    /**
     * Writes only the int, with no kind byte and no zero block.
     */
    public final void sendDelete(int value) {
        ReaderState packet;
        (packet = new ReaderState()).setIndex(834);
        packet.writeInt(value);
        this.writeTo(packet);
    }
}
