package unnamed;

/**
 * One network frame: the 16-byte header fields that NetworkConnection reads and writes, and the
 * payload. Payload values are little-endian and strings are a u16 length plus UTF-8 bytes, the
 * same forms as GameUtil.
 *
 * The first byte array given to writeBytes becomes the payload itself (a received payload, or a
 * zero-filled array that reserves the size of an outgoing one); the writes that follow fill it from
 * position 0 and grow it when they run past its end. Reads start at position 0 on their own cursor.
 */
public final class ReaderState {
    private int index;
    private int offset;
    private byte level;
    private byte flags;
    private byte typeCode;
    private byte mode;
    private byte subCode;
    private byte extraCode;
    private byte[] payload;
    private int writePos;
    private int readPos;

    public ReaderState() {
    }

    public ReaderState(int index) {
        this.index = index;
    }

    public final int getIndex() {
        return this.index;
    }

    public final void setIndex(int index) {
        this.index = index;
    }

    public final int getOffset() {
        return this.offset;
    }

    public final void setOffset(int offset) {
        this.offset = offset;
    }

    public final byte getLevel() {
        return this.level;
    }

    public final void setLevel(byte level) {
        this.level = level;
    }

    public final byte getFlags() {
        return this.flags;
    }

    public final void setFlags(byte flags) {
        this.flags = flags;
    }

    public final byte getTypeCode() {
        return this.typeCode;
    }

    public final void setTypeCode(byte typeCode) {
        this.typeCode = typeCode;
    }

    public final byte getMode() {
        return this.mode;
    }

    public final void setMode(byte mode) {
        this.mode = mode;
    }

    public final byte getSubCode() {
        return this.subCode;
    }

    public final void setSubCode(byte subCode) {
        this.subCode = subCode;
    }

    public final byte getExtraCode() {
        return this.extraCode;
    }

    public final void setExtraCode(byte extraCode) {
        this.extraCode = extraCode;
    }

    public final byte[] getPayload() {
        return this.payload;
    }

    /**
     * Payload size in bytes, 0 when there is none.
     */
    public final int getLength() {
        return this.payload == null ? 0 : this.payload.length;
    }

    // Makes room for count more bytes at the write position.
    private void ensureRoom(int count) {
        int needed = this.writePos + count;
        if (this.payload == null) {
            this.payload = new byte[needed];
        } else if (this.payload.length < needed) {
            byte[] grown = new byte[needed];
            System.arraycopy(this.payload, 0, grown, 0, this.payload.length);
            this.payload = grown;
        }
    }

    public final void writeBytes(byte[] bytes) {
        if (this.payload == null) {
            this.payload = bytes;
            this.writePos = 0;
            this.readPos = 0;
            return;
        }
        this.ensureRoom(bytes.length);
        System.arraycopy(bytes, 0, this.payload, this.writePos, bytes.length);
        this.writePos += bytes.length;
    }

    public final void writeByte(int value) {
        this.ensureRoom(1);
        this.payload[this.writePos++] = (byte) value;
    }

    public final void writeShort(int value) {
        this.ensureRoom(2);
        this.payload[this.writePos++] = (byte) value;
        this.payload[this.writePos++] = (byte) (value >> 8);
    }

    public final void writeInt(int value) {
        this.ensureRoom(4);
        byte[] bytes = GameUtil.intToBytes(value);
        System.arraycopy(bytes, 0, this.payload, this.writePos, 4);
        this.writePos += 4;
    }

    public final void writeString(String text) {
        byte[] bytes = GameUtil.encodeUtf8WithLength(text);
        this.ensureRoom(bytes.length);
        System.arraycopy(bytes, 0, this.payload, this.writePos, bytes.length);
        this.writePos += bytes.length;
    }

    public final byte readByte() {
        return this.payload[this.readPos++];
    }

    public final short readShort() {
        short value = GameUtil.readShort(this.readPos, this.payload);
        this.readPos += 2;
        return value;
    }

    public final int readInt() {
        int value = GameUtil.readInt(this.readPos, this.payload);
        this.readPos += 4;
        return value;
    }

    /**
     * Reads a u16 length and that many UTF-8 bytes; the text is trimmed, as GameUtil.readUtf8String does.
     */
    public final String readString() {
        int length = GameUtil.readShort(this.readPos, this.payload);
        String text = GameUtil.readUtf8String(this.readPos, this.payload);
        this.readPos += 2 + length;
        return text;
    }

    public final byte[] readBytes(int count) {
        byte[] bytes = new byte[count];
        System.arraycopy(this.payload, this.readPos, bytes, 0, count);
        this.readPos += count;
        return bytes;
    }

    public final short[] readShorts(int count) {
        short[] values = new short[count];
        for (int i = 0; i < count; i++) {
            values[i] = this.readShort();
        }
        return values;
    }

    public final int[] readInts(int count) {
        int[] values = new int[count];
        for (int i = 0; i < count; i++) {
            values[i] = this.readInt();
        }
        return values;
    }

    public final String[] readStrings(int count) {
        String[] values = new String[count];
        for (int i = 0; i < count; i++) {
            values[i] = this.readString();
        }
        return values;
    }
}
