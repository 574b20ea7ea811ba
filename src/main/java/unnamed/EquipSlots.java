/*
 * Holds fourteen equipment slots, each with an ItemView and a kind byte, along with durability
 * levels for slots 0 to 8, a mode byte, a version and a RecordGroup. getInstance lazily makes one
 * shared instance, while read builds a fresh one from the stream. readFrom fills the slots through
 * setSlot, which keeps slot 1 exclusive with slots 2 and 3. It compares each new durability with
 * the previous one and shows a popup when a slot drops to zero. The other members query, filter or
 * clear the slot array, which getSlots returns directly.
 */
package unnamed;

public final class EquipSlots {
    public byte mode;
    private RecordGroup extra;
    /**
     * Slot indexes 0 to 13 index all four arrays in step. Index 13 is kept apart by clearAll and
     * ensureDefaults.
     */
    private byte[] slotKinds = new byte[14];
    private ItemView[] slots = new ItemView[14];
    private int[] prevLevels = new int[14];
    private int[] levels = new int[14];
    private static EquipSlots instance;
    public short version;

    public static EquipSlots getInstance() {
        if (instance == null) {
            instance = new EquipSlots();
        }
        return instance;
    }

    /**
     * Returns 0 when slots 1 and 2 are both empty, 1 when either holds an item of kind 1, and 2
     * otherwise.
     */
    public final byte getState() {
        if (this.slots[1] == null && this.slots[2] == null) {
            return (byte) 0;
        }
        if (this.slots[1] != null && this.slotKinds[1] == (byte) 1) {
            return (byte) 1;
        }
        if (this.slots[2] != null && this.slotKinds[2] == (byte) 1) {
            return (byte) 1;
        }
        return (byte) 2;
    }

    public static EquipSlots read(ReaderState stream) {
        EquipSlots self = new EquipSlots();
        self.readFrom(stream);
        return self;
    }

    /**
     * The loop stops before index 13, so the placeholder item set by ensureDefaults survives.
     */
    public final void clearAll() {
        int i = 0;
        while (i < 13) {
            this.slots[i] = null;
            this.slotKinds[i] = (byte) 0;
            i++;
        }
    }

    public final boolean hasSpecial() {
        return this.slots[1] != null && this.slots[1].item.getSubtype() == 170 && this.slotKinds[1] != (byte) 0;
    }

    /**
     * Each entry is a slot byte, a kind byte and a has-data byte. When has-data is not 1, only the
     * kind changes and the item already in the slot stays.
     */
    public final void readFrom(ReaderState stream) {
        int i;
        byte count = stream.readByte();
        for (i = 0; i < count; i++) {
            byte slot = stream.readByte();
            byte kind = stream.readByte();
            byte hasData = stream.readByte();
            if (hasData == (byte) 1) {
                this.setSlot(slot, kind, ItemView.read(stream));
            } else {
                this.slotKinds[slot] = kind;
            }
            // If the slot is empty, the null access throws inside the try. That exception is
            // swallowed, so levels and prevLevels keep their old values for that slot.
            if (slot < (byte) 9) {
                try {
                    this.levels[slot] = this.slots[slot].item.getDurabilityMax();
                    // The warning fires only on the transition from nonzero to zero. A slot that
                    // stays at zero across reads warns only once.
                    if (this.levels[slot] == 0 && this.prevLevels[slot] != 0) {
                        this.showSlotWarning(slot);
                    }
                    this.prevLevels[slot] = this.levels[slot];
                } catch (Exception e) {
                }
            }
        }
        // These three fields follow the slot entries in the stream, so they must be read after the
        // loop.
        this.mode = stream.readByte();
        this.version = stream.readShort();
        this.extra = new RecordGroup(stream);
    }

    public final void ensureDefaults() {
        for (byte i = (byte) 0; i < (byte) 13; i++) {
            this.slots[i] = null;
        }
        // This test runs after only 0 to 12 were cleared, so an existing slot-13 item is kept.
        // Otherwise a placeholder with the "none" icon and item id 13 is created.
        if (this.slots[13] == null) {
            ItemView none = new ItemView();
            none.item = new ItemData();
            Effect2 ico = new Effect2(true, (byte) 10, "cm3.png", GraphicsUtil.itemNoneImage);
            none.item.setIcon(ico);
            this.slots[13] = none;
            none.setItemId((short) 13);
        }
    }

    public final void setSlot(byte slot, byte kind, ItemView item) {
        this.slotKinds[slot] = kind;
        this.slots[slot] = item;
        item.setSlot(slot);
        // Slot 1 and slots 2/3 exclude each other: filling slot 1 empties 2 and 3, and filling
        // either of those empties 1.
        if (slot == (byte) 1) {
            this.clearSlot((byte) 3);
            this.clearSlot((byte) 2);
        } else if (slot == (byte) 3 || slot == (byte) 2) {
            this.clearSlot((byte) 1);
        }
    }

    public final void clearSlot(byte slot) {
        this.slots[slot] = null;
    }

    public final ItemView getSlot(byte slot) {
        return this.slots[slot];
    }

    public final ItemView[] getSlots() {
        return this.slots;
    }

    public final boolean hasSlotOfType(int type) {
        for (int i = 0; i < 14; i++) {
            if (this.slots[i] != null && this.slots[i].item.getSubtype() == type) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only filled slots that pass the filter are added, in slot order, to a new list with capacity
     * 14.
     */
    public final ItemList filterSlots(ItemFilter filter) {
        ItemList result = new ItemList((short) 14);
        for (short i = 0; i < 14; i++) {
            if (this.slots[i] != null && filter.matches(this.slots[i])) {
                result.addOrStack(this.slots[i]);
            }
        }
        return result;
    }

    public final RecordGroup getExtra() {
        return this.extra;
    }

    public final void setExtra(RecordGroup group) {
        this.extra = group;
    }

    public final byte[] getSlotKinds() {
        return this.slotKinds;
    }

    /**
     * The message depends on hasEffect2049, and both versions include the item's colored name. It
     * is shown as a long info popup.
     */
    private void showSlotWarning(int slot) {
        String msg;
        if (this.slots[slot].item.hasEffect2049()) {
            msg = new StringBuffer("Thiết bị vô hình của bạn").append(this.slots[slot].getColoredName()).append("Nếu độ bền không đủ, hãy thay thế kịp thời.").toString();
        } else {
            msg = new StringBuffer(String.valueOf(this.slots[slot].getColoredName())).append("Nếu độ bền không đủ, vui lòng quay lại thị trấn tìm thương gia để sửa chữa.").toString();
        }
        DialogManager.getInstance().show(Popup.createLongInfo(msg));
    }
}
