/*
 * Decodes the records of one message channel into public fields, which callers read once the
 * matching "Set" flag is true, and sends one outgoing record. parse picks a branch from the low
 * byte of the reader's index. The reader's type code then decides whether that branch reads a
 * structured payload or a single string or number, and the branch keeps that code in its mode
 * field. The two entry lists are held as parallel arrays plus an ItemList, and removeEntry and
 * removeSecond keep them aligned by shifting later slots left.
 */
package unnamed;

public final class MapPacket extends Connection2 {

    public boolean hasGroups;
    public ItemGridPanel groups;
    public boolean countSet;
    public byte countMode;
    public String countText;
    public int countValue;
    public boolean infoSet;
    public byte infoMode;
    public String infoText;
    /**
     * infoItem, infoFlag and infoIndex are read only when the info record's type code is 0; any
     * other code fills infoText and leaves these three as they were.
     */
    private ItemView infoItem;
    private byte infoFlag;
    private int infoIndex;
    public boolean listSet;
    private byte listMode;
    public String listText;
    public int listCount;
    private byte entryCount;
    /**
     * entryIds, entryItems, entryLevels, entryStamps and entryNames are parallel: slot i of each
     * describes the same entry, and entryCount is the number of live slots.
     */
    public int[] entryIds;
    public ItemList entryItems;
    public byte[] entryLevels;
    public int[] entryStamps;
    public String[] entryNames;
    public boolean secondSet;
    private byte secondMode;
    private String secondText;
    private short secondCount;
    public int[] secondIds;
    public ItemList secondItems;
    public byte[] secondLevels;
    public int[] secondStamps;
    public boolean tailSet;
    public byte tailMode;
    public String tailText;

    public MapPacket(int sourceId) {
        super(14);
        PacketDispatcher.initialize();
    }

    public final void parse(ReaderState reader) {
        byte typeCode = reader.getTypeCode();
        int code;
        // Masking keeps only the low byte, so an index of 0x101 selects case 1; a code with no
        // case reads nothing further and leaves every field untouched.
        switch (code = reader.getIndex() & 0xFF) {
            case 1:

                this.groups = new ItemGridPanel();
                byte count = reader.readByte();
                // The count is a signed byte, so a value of 0x80 or above is negative; then no
                // group is read, yet hasGroups still turns true.
                for (int i = 0; i < count; i++) {
                    readGroup(reader, this.groups, null);
                }
                this.hasGroups = true;
                return;

            case 3:
                // A positive type code carries a text count, and zero or a negative code carries a
                // number; countMode keeps the code, which tells which of the two fields was
                // filled.
                if (typeCode > 0) {
                    this.countText = reader.readString();
                } else {
                    this.countValue = reader.readInt();
                }
                this.countMode = typeCode;
                this.countSet = true;
                return;

            case 5:

                if (typeCode == 0) {
                    this.infoItem = ItemView.read(reader);
                    this.infoFlag = reader.readByte();
                    this.infoIndex = reader.readInt();
                } else {
                    this.infoText = reader.readString();
                }
                this.infoMode = typeCode;
                this.infoSet = true;
                return;

            case 7:

                if (typeCode == 0) {
                    this.listCount = reader.readInt();
                    this.entryCount = reader.readByte();
                    // Math.max guards the array sizes against a negative count byte. With a count
                    // of -2 every array has length 0, and the loop runs zero times because i < -2
                    // is never true.
                    this.entryIds = new int[Math.max(this.entryCount, 0)];
                    this.entryItems = new ItemList((short) Math.max(this.entryCount, 0));
                    this.entryLevels = new byte[Math.max(this.entryCount, 0)];
                    this.entryStamps = new int[Math.max(this.entryCount, 0)];
                    this.entryNames = new String[Math.max(this.entryCount, 0)];
                    for (int i = 0; i < this.entryCount; i++) {
                        this.entryIds[i] = reader.readInt();
                        this.entryItems.append(ItemView.read(reader));
                        this.entryLevels[i] = reader.readByte();
                        this.entryStamps[i] = reader.readInt();
                        this.entryNames[i] = reader.readString();
                    }
                } else {
                    this.listText = reader.readString();
                }
                this.listMode = typeCode;
                this.listSet = true;
                return;

            case 9:

                if (typeCode == 0) {
                    this.secondCount = reader.readShort();
                    this.secondIds = new int[Math.max(this.secondCount, 0)];
                    this.secondItems = new ItemList((short) Math.max(this.secondCount, 0));
                    this.secondLevels = new byte[Math.max(this.secondCount, 0)];
                    this.secondStamps = new int[Math.max(this.secondCount, 0)];
                    for (int i = 0; i < this.secondCount; i++) {
                        this.secondIds[i] = reader.readInt();
                        this.secondItems.append(ItemView.read(reader));
                        this.secondLevels[i] = reader.readByte();
                        this.secondStamps[i] = reader.readInt();
                    }
                } else {
                    this.secondText = reader.readString();
                }
                this.secondMode = typeCode;
                this.secondSet = true;
                return;

            case 17:

                // Only a non-zero type code carries a string; with code 0 tailText keeps its
                // previous value, and tailSet still turns true.
                if (typeCode != 0) {
                    this.tailText = reader.readString();
                }
                this.tailMode = typeCode;
                this.tailSet = true;
                return;

            default:
                break;
        }
    }

    /**
     * Reads one cell and then its children, depth first. Four bytes give the row, column,
     * horizontal span and vertical span. A spanY of 1 is followed by a child-count byte and that
     * many nested cells; for example, 0,0,2,1,2 gives a 2-by-1 cell with two children. Any other
     * spanY ends the branch. A null parent sends the cell to setRoot, and case 1 passes null for
     * every top-level group.
     */
    private void readGroup(ReaderState reader, ItemGridPanel groups, GridCell parent) {


        byte row = reader.readByte();
        byte col = reader.readByte();
        byte spanX = reader.readByte();
        byte spanY = reader.readByte();

        GridCell cell;
        (cell = new GridCell("", false, row, spanY)).cellRow = row;
        cell.cellCol = col;
        cell.spanX = spanX;
        cell.spanY = spanY;

        if (parent == null) {
            groups.setRoot(cell);
        } else {
            parent.addChild(cell);
        }

        if (spanY == 1) {
            byte childCount = reader.readByte();
            for (int i = 0; i < childCount; i++) {
                readGroup(reader, groups, cell);
            }
        }
    }

    /**
     * Builds one record at index 6 and passes it to writeTo. The payload is thirty zero bytes,
     * then the four id bytes, the label, the remove byte, the amount as a short and the state
     * byte, in that order.
     */
    public final void sendRecord(byte catalogId, byte zone, byte currencyId, byte tier, String label,
            byte remove, short amount, byte state) {
        ReaderState writer;
        (writer = new ReaderState()).setIndex(6);
        writer.writeBytes(new byte[30]);
        writer.writeByte(catalogId);
        writer.writeByte(zone);
        writer.writeByte(currencyId);
        writer.writeByte(tier);
        writer.writeString(label);
        writer.writeByte(remove);
        writer.writeShort(amount);
        writer.writeByte(state);
        writeTo(writer);
    }

    /**
     * The count falls by one, the item leaves the ItemList, and each later id, level and stamp
     * moves one slot left. For example, with three slots and index 0, the count becomes 2 and
     * slots 1 and 2 are copied down, but slot 2 keeps its old values because the arrays keep their
     * length. index must be below the old count.
     */
    public final void removeSecond(int index) {
        this.secondCount--;
        this.secondItems.removeAt(index);
        for (int i = index; i < this.secondCount; i++) {
            this.secondIds[i] = this.secondIds[i + 1];
            this.secondLevels[i] = this.secondLevels[i + 1];
            this.secondStamps[i] = this.secondStamps[i + 1];
        }
    }

    /**
     * Shifts the parallel arrays the same way as removeSecond and also moves the names. The loop
     * bound is the ItemList's count after removeAt, not entryCount.
     */
    public final void removeEntry(int index) {
        this.entryCount--;
        this.entryItems.removeAt(index);
        for (int i = index; i < this.entryItems.getCount(); i++) {
            this.entryIds[i] = this.entryIds[i + 1];
            this.entryLevels[i] = this.entryLevels[i + 1];
            this.entryStamps[i] = this.entryStamps[i + 1];
            this.entryNames[i] = this.entryNames[i + 1];
        }
    }
}
