/*
 * Decodes packets for a Connection2 built with 0x0C and sends four request kinds. onPacket stores
 * names, two separate texts, or a list of StatusEffect groups in public fields and sets the
 * matching has-flag. The send methods pass ReaderState values built from 0xC00, 0xC02, 0xC04 and
 * 0xC06.
 */
package unnamed;

public final class GroupMessage extends Connection2 {

	// ========================================
	// 类型 01 — 名称
	// ========================================
	public boolean hasNames;
	public String firstName;
	public String secondName;

	// ========================================
	// 类型 03
	// ========================================
	public boolean hasText;
	public String text;

	// ========================================
	// 类型 05 — 分组
	// ========================================
	public boolean hasGroups;
	/**
	 * Number of groups in the latest type 5 packet; groupSizes and groups are rebuilt to this
	 * length.
	 */
	private byte groupCount;
	public short[] groupSizes;
	public ItemList[] groups;

	// ========================================
	// 类型 07
	// ========================================
	public boolean hasExtra;
	public String extra;

	// ========================================
	// 构造函数
	// ========================================
	public GroupMessage(int dummy) {
		super((byte) 0x0C);
		PacketDispatcher.initialize();
	}

	// ========================================
	// onPacket — 接收服务器数据
	// ========================================
	public final void onPacket(ReaderState pkt) {
		switch (pkt.getIndex() & 0xFF) {

		case 1: // 名称
			firstName = pkt.readString();
			secondName = pkt.readString();
			hasNames = true;
			break;

		case 3: // 文本
			text = pkt.readString();
			hasText = true;
			break;

		case 5: // 分组数据
			// Each group is a short size followed by that many StatusEffect records read one after
			// another; for example, count 2 with sizes 3 and 1 reads four records in total.
			groupCount = pkt.readByte();
			groupSizes = new short[groupCount];
			groups = new ItemList[groupCount];
			for (int g = 0; g < groupCount; g++) {
				short size = pkt.readShort();
				groupSizes[g] = size;
				ItemList group = new ItemList(size);
				groups[g] = group;
				for (int j = 0; j < size; j++) {
					group.append(new StatusEffect(pkt));
				}
			}
			hasGroups = true;
			break;

		case 7: // 文本
			extra = pkt.readString();
			hasExtra = true;
			break;

		default:
			break;
		}
	}

	// ========================================
	// 发送方法 — 所有数据通过 writeTo 发送
	// ========================================

	public final void sendFour(byte a, byte b, byte c, byte d) {
		// Sends four raw bytes in argument order, with no length or count prefix.
		ReaderState pkt = new ReaderState(0xC06);
		pkt.writeByte(a);
		pkt.writeByte(b);
		pkt.writeByte(c);
		pkt.writeByte(d);
		writeTo(pkt);
	}

	public final void requestInfo() {
		writeTo(new ReaderState(0xC04));
	}

	public final void requestList() {
		writeTo(new ReaderState(0xC02));
	}

	public final void requestSummary() {
		writeTo(new ReaderState(0xC00));
	}
}
