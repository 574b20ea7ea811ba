/*
 * Sends three requests for group 25: set a value with a kind, request a value, and close. The
 * public fields are not written anywhere in this class.
 */
package unnamed;

/**
 * Live-broadcast handler (group 0x19). Its public fields are filled by PacketDispatcher (group 25).
 */
public final class ValueRequest extends Connection2 {
    public byte kind;
    public boolean hasValue;
    public String valueText;
    public byte valueCode;
    public boolean hasExtra;
    public String extraText;
    public byte extraCode;
    public boolean hasFlag;
    public String flagText;
    public byte flagCode;

    public ValueRequest(int id) {
        super(25);
        PacketDispatcher.initialize();
    }

    public final void sendSetValue(int value, int kind) {
        ReaderState packet;
        (packet = new ReaderState()).setIndex(1);
        // The int kind is cast to byte, so only its low 8 bits are kept: a kind of 300 is sent as
        // 44.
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
