package unnamed;

/**
 * Handler of group 0x17 (PacketDispatcher.getEventHandler): the online events shown by
 * EventScreen. 0x1700 asks for the current event, 0x1702 for its description, 0x1704 for the two
 * reward lists and 0x1706 for the detail of one list row; the replies are the odd codes.
 */
public final class NamedPacket extends Connection2 {
    // 0x1701: current event, recordId -1 when none runs
    public boolean hasName;
    public int recordId = -1;
    public String name;
    // 0x1703: event description
    public boolean hasLabel;
    public String label;
    // 0x1705: the two lists (entries and refs), each row an id, a name and a value text
    public boolean hasRefs;
    public byte entryCount;
    public int[] entryIds;
    public String[] entryNames;
    public String[] entryValues;
    public byte refCount;
    public int[] refIds;
    public String[] refNames;
    public String[] refValues;
    // 0x1707: detail text of one row
    public boolean hasText;
    public String text;

    public NamedPacket(int group) {
        super(group);
    }

    public final void sendRequest(ReaderState packet) {
        this.writeTo(packet);
    }

    /**
     * Asks for the detail of a row: list 0 is the entries list, 1 the refs list.
     */
    public final void sendValue(byte list, byte id) {
        ReaderState packet = new ReaderState(6);
        packet.writeByte(list);
        packet.writeByte(id);
        this.writeTo(packet);
    }

    public final void readFrom(ReaderState packet) {
        switch (packet.getIndex() & 0xFF) {
            case 1: {
                this.recordId = packet.readInt();
                if (this.recordId != -1) {
                    this.name = packet.readString();
                }
                this.hasName = true;
                return;
            }
            case 3: {
                this.label = packet.readString();
                this.hasLabel = true;
                return;
            }
            case 5: {
                this.entryCount = packet.readByte();
                this.entryIds = new int[this.entryCount];
                this.entryNames = new String[this.entryCount];
                this.entryValues = new String[this.entryCount];
                for (int i = 0; i < this.entryCount; ++i) {
                    this.entryIds[i] = packet.readInt();
                    this.entryNames[i] = packet.readString();
                    this.entryValues[i] = packet.readString();
                }
                this.refCount = packet.readByte();
                this.refIds = new int[this.refCount];
                this.refNames = new String[this.refCount];
                this.refValues = new String[this.refCount];
                for (int i = 0; i < this.refCount; ++i) {
                    this.refIds[i] = packet.readInt();
                    this.refNames[i] = packet.readString();
                    this.refValues[i] = packet.readString();
                }
                this.hasRefs = true;
                return;
            }
            case 7: {
                this.text = packet.readString();
                this.hasText = true;
                return;
            }
            default: {
                return;
            }
        }
    }
}
