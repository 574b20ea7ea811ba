/*
 * Fixed-capacity list of ItemView kept packed in slots 0 to count-1. An item's tier is its stack
 * amount: adding a stackable item raises the tier of an entry with the same id, and reducing it to
 * zero removes the entry and shifts later entries left. filter builds a new list from copies.
 */
package unnamed;

public class ItemList {

    protected ItemView[] items;
    protected short count;
    /**
     * Set once by the public constructor; the protected one leaves items null and capacity 0.
     */
    private short capacity;

    // 以 capacity 个容量来构造 ItemList 实例
    public ItemList(short newCapacity) {
        this.capacity = newCapacity;
        this.items = new ItemView[this.capacity];
    }

    // 构造 ItemList 实例
    protected ItemList() {
    }

    // 清空 ItemList
    public final void clear() {
        for (int index = 0; index < this.count; ++index) {
            // Only used slots are nulled; the array and capacity stay.
            this.items[index] = null;
        }
        this.count = 0;
    }

    // 向 ItemList 添加一个物品，类似叠加机制
    public final boolean addOrStack(ItemView newItem) {
        if (newItem == null)
            return false;
        // 判断该物品是否可以堆叠
        if (newItem.item.isStackable()) {
            // Merges into the first entry with the same id; the sum is cast to byte, so totals
            // past 127 wrap.
            for (int index = 0; index < this.count; ++index) {
                if (this.items[index].item.getId() == newItem.item.getId()) {
                    // 叠加数量
                    this.items[index].tier = (byte) (this.items[index].getTier() + newItem.getTier());
                    return true;
                }
            }
        }

        // Non-stackable items, and stackable ones with no match, take a new slot; false means the
        // list is full.
        if (this.count < this.capacity) {
            this.items[this.count] = newItem;
            ++this.count;
            return true;
        }
        return false;
    }

    // 直接追加，容量已满时忽略
    public final void append(ItemView newItem) {
        // A full list drops the item without telling the caller.
        if (this.count < this.capacity) {
            this.items[this.count] = newItem;
            ++this.count;
        }
    }

    // 获得指定索引的物品
    public final ItemView get(int index) {
        // Out-of-range indexes give null instead of throwing.
        if (index >= 0 && index < (int) this.count) {
            return this.items[index];
        }
        return null;
    }

    // 通过 id 获取物品
    public final ItemView findById(short id) {
        for (int index = 0; index < this.count; ++index) {
            if (this.items[index] != null && this.items[index].item.getId() == id) {
                return this.items[index];
            }
        }
        return null;
    }

    // 通过物品名字获取物品
    public final ItemView findByName(String name) {
        return findByNameMinCount(name, (byte) 1);
    }

    // 找到对应名字的物品，还需要个数满足一定需求
    public final ItemView findByNameMinCount(String name, byte minCount) {
        for (int index = 0; index < this.count; ++index) {
            if (this.items[index].item.getName().equals(name)) {
                // Returns the first entry with this name whose tier meets minCount, so with stacks
                // of 2 and 5 and minCount 3 the second is returned.
                if (minCount <= 1 || this.items[index].getTier() >= (int) minCount) {
                    return this.items[index];
                }
            }
        }
        return null;
    }

    // 用新的 item 替换 id 对应的物品，找不到时追加到末尾
    public final void replaceById(short id, ItemView item) {
        for (int index = 0; index < this.count; ++index) {
            if (this.items[index] != null && this.items[index].item.getId() == id) {
                this.items[index] = item;
                return;
            }
        }
        this.append(item);
    }

    public final void setAt(int index, ItemView value) {
        // Writes the slot directly, with no range check and no change to count.
        this.items[index] = value;
    }


    // 通过 id 获取物品并使其减少一定数量，如果为 0 则去掉
    public final boolean reduceById(short id, int tier) {
        for (int index = 0; index < this.count; ++index) {
            if (this.items[index].item.getId() == id) {
                return this.reduceAt(index, tier);
            }
        }
        return false;
    }

    public final boolean removeById(short id) {
        // 99 as the amount empties any stack of tier 99 or less in one call.
        return this.reduceById(id, 99);
    }

    // 使指定索引的物品减少一定数量，如果为 0 则去掉
    public final boolean reduceAt(int index, int tier) {
        if (index < 0 || index >= (int) this.count) {
            return false;
        }
        // Tiers are clamped at zero; with tiers [3, 5, 2], reduceAt(0, 3) leaves [5, 2] and count
        // 2.
        int remaining = this.items[index].getTier() - tier;
        this.items[index].tier = (byte) (remaining < 0 ? 0 : remaining);
        if (this.items[index].getTier() <= 0) {
            this.items[index] = null;
            --this.count;
            // Each moved entry's old slot is nulled, so the former last slot ends empty.
            for (int next = index; next < this.count; ++next) {
                this.items[next] = this.items[next + 1];
                this.items[next + 1] = null;
            }
        }
        return true;
    }
    public final boolean removeAt(int index) {
        return this.reduceAt(index, 99);
    }

    // 获得 ItemList 的大小
    public final short getCount() {
        return this.count;
    }

    // 复制出一个只含通过过滤器的物品的新列表，过滤器为 null 时全部复制
    public final ItemList filter(ItemFilter filter) {
        // Capacity equals this list's count, so every copy fits; merging of stackable items can
        // leave the result shorter.
        final ItemList list = new ItemList(this.count);
        for (int index = 0; index < (int) this.count; ++index) {
            ItemView item = this.get(index).copy();

            if (filter == null) {
                list.addOrStack(item);
            } else if (filter.matches(item)) {
                list.addOrStack(item);
            }
        }
        return list;
    }

    // 查找类型为 10 且槽位 id 匹配的物品索引，容量为 0 时返回 -2，找不到返回 -1
    public final int findSlot(int slot, int slotId, int index) {
        // Scans every slot up to capacity, not only up to count.
        for (int slotIndex = 0; slotIndex < this.capacity; ++slotIndex) {
            if (this.items[slotIndex] != null && this.items[slotIndex].item.getEquipFlag() == 10
                    && this.items[slotIndex].item.getSlot() == slotId) {
                return slotIndex;
            }
        }
        if (this.capacity == 0) {
            return -2;
        }
        return -1;
    }

    public final short getCapacity() {
        return this.capacity;
    }
}
