package unnamed;

/**
 * Sends value requests only. The public fields are not filled by any code in this class.
 */
public final class ValueRequest extends Packet {
    public byte kind;
    public boolean hasValue;
    public String valueText;
    public byte valueCode;
    public boolean hasExtra;
    public String extraText;
    public byte extraCode;
    public boolean hasFlag;
    public String flagText;

    public ValueRequest(int id) {
        super(25);
        PacketDispatcher.initialize();
    }

    public final void sendSetValue(int value, int kind) {
        ReaderState packet;
        (packet = new ReaderState()).setIndex(1);
        // The cast keeps only the low 8 bits. For example, a kind of 300 is sent as 44.
        packet.setTypeCode((byte) kind);
        packet.writeInt(value);
        this.writeTo(packet);
    }

    public final void sendRequestValue(int value) {
        ReaderState packet;
        (packet = new ReaderState()).setIndex(3);
        packet.writeInt(value);
        this.writeTo(packet);
    }

    public final void sendClose() {
        ReaderState packet;
        (packet = new ReaderState()).setIndex(5);
        this.writeTo(packet);
    }
}
