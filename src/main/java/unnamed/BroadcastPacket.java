package unnamed;

/**
 * Handler of group 0xEE (PacketDispatcher.getSystemHandler): chat and its side services. The
 * callers build some requests themselves: chat 0xEE02, showing an item in a channel 0xEE12,
 * GM question 0xEE20, report 0xEE24, colour 0xEE26, ban 0xEE28, the action table 0xEE30 and
 * 0xEE36; the others are sent by the methods below. Each reply has the request code + 1 and
 * readFrom sets its flag, which the chat screens poll and clear. Chat lines (0xEE03) go
 * straight into the ChatScreen3 tab of their channel.
 */
public final class BroadcastPacket extends Connection2 {
    // 0xEE07: an item linked in chat; argMode 0 carries the item
    public boolean hasArgs;
    public byte argMode;
    public ItemView valueInfo;

    // 0xEE09: one page of the message list
    public boolean hasCounts;
    public short totalCount;
    public byte groupCount;
    public int[] groupIds;
    public String[] groupNames;
    public String[] groupValues;

    // 0xEE13: result of showing an item in a channel
    public boolean hasTag;
    public String tagText;

    // 0xEE15: the terms offered for showing an item (prefix, suffix and code per term)
    public byte argCount;
    public String[] termPrefixes;
    public String[] termSuffixes;
    public byte[] termCodes;

    // 0xEE17: the item list shown by ItemListScreen
    public String[] itemNames;
    public byte[] itemFlags;
    public byte[] itemRanks;

    // 0xEE21 and 0xEE25: answers to a GM question and to a report
    public boolean hasTextual;
    public String valueText;
    public String textName;

    // 0xEE23: the GM question types
    public boolean hasValues;
    public byte valueCount;
    public byte[] valueKinds;
    public String[] valueNames;

    // 0xEE27: colour apply/save result, resultCode 0 accepted
    public boolean responseReady;
    public byte resultCode;
    public String responseText;

    // 0xEE31: the action and shortcut table
    public AttrTable headerInfo;
    // 0xEE31, second block: the paid chat actions per channel (ItemSlot)
    public ChatItemTable itemData;

    public BroadcastPacket(int group) {
        super(group);
    }

    /**
     * Performs action mainId of table type actionType on targetId (0 without target).
     */
    public final void sendAction(byte actionType, byte flag, byte mainId, byte targetType, int targetId) {
        ReaderState packet = new ReaderState(4);
        packet.setTypeCode(actionType);
        packet.writeByte(flag);
        packet.writeByte(mainId);
        packet.writeByte(targetType);
        packet.writeInt(targetId);
        this.writeTo(packet);
    }

    /**
     * Asks for the item linked in a chat entry of the given kind.
     */
    public final void sendIndexed(byte kind, int id) {
        ReaderState packet = new ReaderState(6);
        packet.setTypeCode(kind);
        packet.writeInt(id);
        this.writeTo(packet);
    }

    /**
     * Asks for count entries of the message list starting at offset.
     */
    public final void requestPage(int offset, int count) {
        ReaderState packet = new ReaderState(8);
        packet.writeShort(offset);
        packet.writeByte(count);
        this.writeTo(packet);
    }

    /**
     * Sends the chat settings of a channel tab.
     */
    public final void sendDetails(byte tab, byte mode, byte first, byte second, int value) {
        ReaderState packet = new ReaderState(10);
        packet.setTypeCode(mode);
        packet.writeByte(tab);
        packet.writeByte(first);
        packet.writeByte(second);
        packet.writeInt(value);
        this.writeTo(packet);
    }

    /**
     * Asks for the GM question types; the reply sets hasValues.
     */
    public final void sendHeartbeat() {
        this.writeTo(new ReaderState(34));
    }

    /**
     * Applies a chat colour (0xRRGGBB); the reply sets responseReady.
     */
    public final void sendRequest(int color) {
        ReaderState packet = new ReaderState(38);
        packet.setTypeCode((byte) 0);
        packet.writeInt(color);
        this.writeTo(packet);
    }

    public final void readFrom(ReaderState packet) {
        byte kind = packet.getTypeCode();
        switch (packet.getIndex() & 0xFF) {
            case 3: {
                // a chat line of channel kind (the chat tab of the same number), text already
                // marked up by the server
                String text = packet.readString();
                ChatScreen3.getInstance().addEntry(kind, new ChatSlot(kind, new ChatMessage(TextBlock.create(text, ChatScreen3.getInstance().getPanelWidth()))));
                return;
            }
            case 7: {
                this.argMode = kind;
                if (kind == 0) {
                    this.valueInfo = ItemView.read(packet);
                }
                this.hasArgs = true;
                return;
            }
            case 9: {
                this.totalCount = packet.readShort();
                this.groupCount = packet.readByte();
                this.groupIds = new int[this.groupCount];
                this.groupNames = new String[this.groupCount];
                this.groupValues = new String[this.groupCount];
                for (int i = 0; i < this.groupCount; ++i) {
                    this.groupIds[i] = packet.readInt();
                    this.groupNames[i] = packet.readString();
                    this.groupValues[i] = packet.readString();
                }
                this.hasCounts = true;
                return;
            }
            case 19: {
                this.tagText = packet.readString();
                this.hasTag = true;
                return;
            }
            case 21: {
                this.argCount = packet.readByte();
                this.termPrefixes = new String[this.argCount];
                this.termSuffixes = new String[this.argCount];
                this.termCodes = new byte[this.argCount];
                for (int i = 0; i < this.argCount; ++i) {
                    this.termCodes[i] = packet.readByte();
                    this.termPrefixes[i] = packet.readString();
                    this.termSuffixes[i] = packet.readString();
                }
                return;
            }
            case 23: {
                byte count = packet.readByte();
                this.itemNames = new String[count];
                this.itemFlags = new byte[count];
                this.itemRanks = new byte[count];
                for (int i = 0; i < count; ++i) {
                    this.itemNames[i] = packet.readString();
                    this.itemFlags[i] = packet.readByte();
                    this.itemRanks[i] = packet.readByte();
                }
                return;
            }
            case 33: {
                this.valueText = packet.readString();
                this.hasTextual = true;
                return;
            }
            case 35: {
                this.valueCount = packet.readByte();
                this.valueKinds = new byte[this.valueCount];
                this.valueNames = new String[this.valueCount];
                for (int i = 0; i < this.valueCount; ++i) {
                    this.valueKinds[i] = packet.readByte();
                    this.valueNames[i] = packet.readString();
                }
                this.hasValues = true;
                return;
            }
            case 37: {
                this.textName = packet.readString();
                this.hasTextual = true;
                return;
            }
            case 39: {
                this.resultCode = kind;
                this.responseText = packet.readString();
                this.responseReady = true;
                return;
            }
            case 49: {
                this.headerInfo = new AttrTable(kind, packet);
                this.itemData = new ChatItemTable(kind, packet);
                return;
            }
            default: {
                return;
            }
        }
    }
}
