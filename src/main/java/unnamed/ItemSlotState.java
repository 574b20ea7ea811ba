/*
 * Holds task lists and related details for message group 17. readPacket decodes each incoming
 * message by the low byte of its index into TaskInfo arrays, a DonationTask or plain text, and
 * sets a matching has-flag. The send methods build requests whose index has 17 in the high byte,
 * matching the superclass constructor argument. removeItem edits the items array in place, with
 * itemCount as the number of live entries.
 */
package unnamed;

public final class ItemSlotState extends Connection2 {
    public boolean hasHeader;
    public byte headerType;
    public String headerText;
    public boolean hasItems;
    public byte itemCount;
    public TaskInfo[] items;
    public boolean hasGroups;
    public int groupValue;
    public byte groupCount;
    public TaskInfo[] groups;
    public boolean hasInfo;
    public byte infoKind;
    public String infoText;
    public DonationTask infoObj;
    public boolean hasTail;
    public byte tailKind;
    public String tailText;

    public ItemSlotState(int id) {
        super(17);
        PacketDispatcher.initialize();
    }

    public final void readPacket(ReaderState reader) {
        int index = reader.getIndex();
        switch (index & 255) {
            case 1:
                // The header kind comes from the type code, and the text follows in the payload.
                this.headerType = reader.getTypeCode();
                this.headerText = reader.readString();
                this.hasHeader = true;
                break;
            case 3:
                this.itemCount = reader.readByte();
                this.items = new TaskInfo[this.itemCount];

                for(byte i = 0; i < this.itemCount; ++i) {
                    TaskInfo task = new TaskInfo();
                    this.items[i] = task;
                    task.taskId = reader.readInt();
                    task.targetName = reader.readString();
                    task.targetType = reader.readByte();
                    task.rewardKind = reader.readByte();
                    task.rewardAmount = reader.readInt();
                    // Only status 2 carries notes and a slot byte; for other statuses those fields
                    // keep the defaults of the new TaskInfo.
                    task.status = reader.readByte();
                    if (task.status == 2) {
                        task.notes = reader.readString();
                        task.slot = reader.readByte();
                    }
                }

                this.hasItems = true;
                break;
            case 5:
                this.groupValue = reader.readInt();
                this.groupCount = reader.readByte();
                this.groups = new TaskInfo[this.groupCount];

                for(byte i = 0; i < this.groupCount; ++i) {
                    TaskInfo task = new TaskInfo();
                    this.groups[i] = task;
                    // Group entries put an initiator name and type between the target and the
                    // reward, and carry no status.
                    task.taskId = reader.readInt();
                    task.targetName = reader.readString();
                    task.targetType = reader.readByte();
                    task.initiatorName = reader.readString();
                    task.initiatorType = reader.readByte();
                    task.rewardKind = reader.readByte();
                    task.rewardAmount = reader.readInt();
                }

                this.hasGroups = true;
                break;
            case 7:
                this.infoKind = reader.getTypeCode();
                if (this.infoKind == 0) {
                    this.infoObj = new DonationTask();
                    this.infoObj.targetName = reader.readString();
                    this.infoObj.targetType = reader.readByte();
                    this.infoObj.initiatorName = reader.readString();
                    this.infoObj.initiatorType = reader.readByte();
                    // hours comes before the reward and minutes after it; these reads must keep
                    // this order to match the stream.
                    this.infoObj.hours = reader.readByte();
                    this.infoObj.rewardAmount = reader.readInt();
                    this.infoObj.rewardKind = reader.readByte();
                    this.infoObj.minutes = reader.readByte();
                    this.infoObj.status = reader.readByte();
                    this.infoObj.description = reader.readString();
                } else {
                    this.infoText = reader.readString();
                }

                this.hasInfo = true;
                break;
            case 9:
                this.tailKind = reader.getTypeCode();
                this.tailText = reader.readString();
                this.hasTail = true;
        }

    }

    /**
     * The kind rides in the type code, and the four zero bytes match the int after them. Index
     * 4360 is 17*256+8.
     */
    public final void sendSlotValue(int value, byte kind) {
        ReaderState packet;
        (packet = new ReaderState()).setIndex(4360);
        packet.setTypeCode(kind);
        packet.writeBytes(new byte[4]);
        packet.writeInt(value);
        this.writeTo(packet);
    }

    public final void sendSlot(int value) {
        ReaderState packet;
        (packet = new ReaderState()).setIndex(4358);
        packet.writeBytes(new byte[4]);
        packet.writeInt(value);
        this.writeTo(packet);
    }

    /**
     * The five zero bytes match the payload: three single bytes and one short.
     */
    public final void sendBatch(byte first, byte second, short amount, byte last) {
        ReaderState packet;
        (packet = new ReaderState()).setIndex(4356);
        packet.writeBytes(new byte[5]);
        packet.writeByte(first);
        packet.writeByte(second);
        packet.writeShort(amount);
        packet.writeByte(last);
        this.writeTo(packet);
    }

    public final void sendPair(byte first, byte second, byte kind) {
        ReaderState packet;
        (packet = new ReaderState()).setIndex(4354);
        packet.setTypeCode(kind);
        packet.writeBytes(new byte[2]);
        packet.writeByte(first);
        packet.writeByte(second);
        this.writeTo(packet);
    }

    public final void sendItemEntry(byte first, byte second, TaskInfo task) {
        ReaderState packet;
        (packet = new ReaderState()).setIndex(4352);
        // The zero block is a fixed 200 bytes whatever the string lengths; targetName is trimmed
        // before it is written.
        packet.writeBytes(new byte[200]);
        packet.writeByte(first);
        packet.writeByte(second);
        packet.writeString(task.targetName.trim());
        packet.writeByte(task.rewardKind);
        packet.writeInt(task.rewardAmount);
        packet.writeString(task.description);
        this.writeTo(packet);
    }

    /**
     * Shifts later entries down by one and nulls the vacated element, and the array keeps its
     * length. With itemCount 4 and index 1, the count becomes 3, items[1] takes items[2], items[2]
     * takes items[3], and items[3] becomes null. Removing the last entry runs no loop, so that
     * element stays in the array past itemCount.
     */
    public final void removeItem(int index) {
        --this.itemCount;

        for(int i = index; i < this.itemCount; ++i) {
            this.items[i] = this.items[i + 1];
            this.items[i + 1] = null;
        }

    }
}
