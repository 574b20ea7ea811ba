/*
 * Holds one message group's guild data on the client side. Five send methods pack requests into a
 * ReaderState and pass it to writeTo. readData decodes incoming replies, picking a case by the low
 * byte of the index and storing the payload in public fields. Each decoded reply sets a matching
 * has-flag. Nothing in this class sets the flags back to false, so a flag stays true after the
 * fields it guards have been read. clearFields nulls most payload fields but leaves the flags
 * alone.
 */
package unnamed;

public final class GuildInfoPacket extends Connection2 {
	public byte infoType;
	public boolean hasBaseInfo;
	public String name;
	public ItemView icon;
	public byte subType;
	public boolean hasSubInfo;
	public String subName;
	public ItemView subIcon;
	public boolean hasThirdInfo;
	public String thirdText;
	public byte fourthType;
	public boolean hasFourth;
	public String fourthName;
	public ItemView fourthIcon;
	public byte memberCount;
	public boolean hasFifth;
	public byte[] memberTypes;
	public String[] memberNames;
	public short listCount;
	public boolean hasList;
	public String[] listKeys;
	public String[] listValues;
	public boolean hasNotice;
	public ScriptBlock noticeData;
	public boolean hasStatus;
	public byte statusType;
	public ItemView statusIcon;
	public boolean hasSettings;
	public Setting settings;
	public boolean hasCaption;
	public byte captionType;
	public String caption;
	public boolean hasDetail;
	public ScriptBlock detail;
	public boolean hasTitle;
	public byte titleType;
	public String title;
	public boolean hasInfo2;
	public Setting info2;
	public boolean hasArray;
	public byte arrayCount;
	public String[] arrayKeys;
	public String[] arrayValues;
	public boolean hasText;
	public String text;
	public boolean hasFlag3;
	public ScriptBlock flagData;
	public boolean hasXData;
	public Setting xData;
	public boolean hasYData;
	public byte yType;
	public String yName;
	public ItemView yIcon;
	public byte typeCode;
	public ScriptBlock codeData;
	public boolean hasCodeData;
	public boolean hasAlt;
	public String altText;
	public boolean hasAltText;
	public ItemView altIcon;
	public boolean hasAltData;
	public Setting altData;
	public boolean hasLabel;
	public String labelText;
	public boolean hasAuthor;
	public String authorText;
	public boolean hasNote;
	public String noteText;
	public boolean hasExtra;
	public ScriptBlock extraData;

	/**
	 * The int argument is ignored. The group number given to Connection2 is always 20, and
	 * PacketDispatcher.initialize runs on each construction.
	 */
	public GuildInfoPacket(int i) {
		super(20);
		PacketDispatcher.initialize();
	}

	/**
	 * Writes s, then a count of the non-null entries in slots 4 to 6 of itemViewArr, then a tier
	 * byte and the encoded item bytes for each such entry in slot order. The array needs at least
	 * 7 elements. Example: with slots 4 and 6 filled, the count is 2, followed by slot 4's pair
	 * and then slot 6's.
	 */
	public final void sendEquipUpdate(short s, ItemView[] itemViewArr) {
		ReaderState request = new ReaderState();
		request.setIndex(5192);
		request.writeShort(s);
		byte b = 0;
		// The count has to be computed before any entry is written because it comes first in the
		// request. Both loops use the same null test, so the count always matches the entries
		// written.
		for (int i = 0; i < 3; i++) {
			if (itemViewArr[i + 4] != null) {
				b = (byte) (b + 1);
			}
		}
		request.writeByte(b);
		for (int i2 = 0; i2 < 3; i2++) {
			if (itemViewArr[i2 + 4] != null) {
				request.writeByte(itemViewArr[i2 + 4].getTier());
				request.writeBytes(itemViewArr[i2 + 4].item.encode());
			}
		}
		writeTo(request);
	}

	/**
	 * Same layout as sendEquipUpdate, except that str is written between s and the count.
	 */
	public final void sendNamedEquipUpdate(short s, String str, ItemView[] itemViewArr) {
		ReaderState request = new ReaderState();
		request.setIndex(5170);
		request.writeShort(s);
		request.writeString(str);
		byte b = 0;
		for (int i = 0; i < 3; i++) {
			if (itemViewArr[i + 4] != null) {
				b = (byte) (b + 1);
			}
		}
		request.writeByte(b);
		for (int i2 = 0; i2 < 3; i2++) {
			if (itemViewArr[i2 + 4] != null) {
				request.writeByte(itemViewArr[i2 + 4].getTier());
				request.writeBytes(itemViewArr[i2 + 4].item.encode());
			}
		}
		writeTo(request);
	}

	/**
	 * Same layout as sendEquipUpdate, but it covers slots 5 to 7, so the array needs at least 8
	 * elements.
	 */
	public final void sendSlotUpdate(short s, ItemView[] itemViewArr) {
		ReaderState request = new ReaderState();
		request.setIndex(5154);
		request.writeShort(s);
		byte b = 0;
		for (int i = 0; i < 3; i++) {
			if (itemViewArr[i + 5] != null) {
				b = (byte) (b + 1);
			}
		}
		request.writeByte(b);
		for (int i2 = 0; i2 < 3; i2++) {
			if (itemViewArr[i2 + 5] != null) {
				request.writeByte(itemViewArr[i2 + 5].getTier());
				request.writeBytes(itemViewArr[i2 + 5].item.encode());
			}
		}
		writeTo(request);
	}

	public final void sendSimpleCommand(byte b, byte b2, short s) {
		ReaderState request = new ReaderState();
		request.setIndex(5158);
		request.writeByte(b);
		request.writeByte(b2);
		request.writeShort(s);
		writeTo(request);
	}

	/**
	 * Writes a byte and a string, then the same count-and-entries block over slots 3 to 5, so the
	 * array needs at least 6 elements.
	 */
	public final void sendTitledUpdate(byte b, String str, ItemView[] itemViewArr) {
		ReaderState request = new ReaderState();
		request.setIndex(5142);
		request.writeByte(b);
		request.writeString(str);
		byte b2 = 0;
		for (int i = 0; i < 3; i++) {
			if (itemViewArr[i + 3] != null) {
				b2 = (byte) (b2 + 1);
			}
		}
		request.writeByte(b2);
		for (int i2 = 0; i2 < 3; i2++) {
			if (itemViewArr[i2 + 3] != null) {
				request.writeByte(itemViewArr[i2 + 3].getTier());
				request.writeBytes(itemViewArr[i2 + 3].item.encode());
			}
		}
		writeTo(request);
	}

	public final void readData(ReaderState packet) {
		// The type code is fetched once here. Several cases use it to decide whether an optional
		// icon follows the string.
		byte nextTByte = packet.getTypeCode();
		// Only the low 8 bits of the index choose the case, so indexes that differ only in higher
		// bits are decoded the same way.
		switch (packet.getIndex() & 255) {
			case 1:
				this.infoType = nextTByte;
				this.name = packet.readString();
				// The icon is read only when the type code is 0. Otherwise icon keeps whatever an
				// earlier reply stored, unless clearFields ran in between.
				if (nextTByte == 0) {
					this.icon = ItemView.read(packet);
				}
				this.hasBaseInfo = true;
				return;
			case 3:
				this.subType = nextTByte;
				this.subName = packet.readString();
				if (nextTByte == 0) {
					this.subIcon = ItemView.read(packet);
				}
				this.hasSubInfo = true;
				return;
			case 5:
				this.thirdText = packet.readString();
				this.hasThirdInfo = true;
				return;
			case 7:
				this.fourthType = nextTByte;
				this.fourthName = packet.readString();
				if (nextTByte == 0) {
					this.fourthIcon = ItemView.read(packet);
				}
				this.hasFourth = true;
				return;
			case 9:
				// The count is a signed byte, so a value above 127 comes out negative and the
				// array allocation throws NegativeArraySizeException. Entries arrive as
				// interleaved type-byte and name pairs.
				this.memberCount = packet.readByte();
				this.memberTypes = new byte[this.memberCount];
				this.memberNames = new String[this.memberCount];
				for (int i = 0; i < this.memberCount; i++) {
					this.memberTypes[i] = packet.readByte();
					this.memberNames[i] = packet.readString();
				}
				this.hasFifth = true;
				return;
			case 17:
				// The count is a short here, so up to 32767 key/value pairs are read, each key
				// followed by its value.
				this.listCount = packet.readShort();
				this.listKeys = new String[this.listCount];
				this.listValues = new String[this.listCount];
				for (int i2 = 0; i2 < this.listCount; i2++) {
					this.listKeys[i2] = packet.readString();
					this.listValues[i2] = packet.readString();
				}
				this.hasList = true;
				return;
			case 19:
				this.noticeData = new ScriptBlock(packet);
				this.hasNotice = true;
				return;
			case 21:
				this.statusType = packet.readByte();
				// Only status type 1 carries an icon.
				if (this.statusType == 1) {
					this.statusIcon = ItemView.read(packet);
				}
				this.hasStatus = true;
				return;
			case 23:
				this.settings = new Setting(packet);
				this.hasSettings = true;
				return;
			case 25:
				this.caption = packet.readString();
				this.captionType = packet.getTypeCode();
				this.hasCaption = true;
				return;
			case 33:
				this.detail = new ScriptBlock(packet);
				this.hasDetail = true;
				return;
			case 35:
				this.info2 = new Setting(packet);
				this.hasInfo2 = true;
				return;
			case 37:
				this.title = packet.readString();
				this.titleType = packet.getTypeCode();
				this.hasTitle = true;
				return;
			case 39:
				// A non-zero type code skips the array but still sets hasArray, so the arrays keep
				// their earlier values or stay null.
				if (packet.getTypeCode() == 0) {
					this.arrayCount = packet.readByte();
					this.arrayKeys = new String[this.arrayCount];
					this.arrayValues = new String[this.arrayCount];
					for (int i3 = 0; i3 < this.arrayCount; i3++) {
						this.arrayKeys[i3] = packet.readString();
						this.arrayValues[i3] = packet.readString();
					}
				}
				this.hasArray = true;
				return;
			case 41:
				this.text = packet.readString();
				this.hasText = true;
				return;
			case 49:
				this.flagData = new ScriptBlock(packet);
				this.hasFlag3 = true;
				return;
			case 51:
				this.xData = new Setting(packet);
				this.hasXData = true;
				return;
			case 53:
				this.yType = packet.getTypeCode();
				this.yName = packet.readString();
				// Types 0, 1 and 2 carry an icon after the name; any other type ends at the name.
				if (this.yType == 0 || this.yType == 1 || this.yType == 2) {
					this.yIcon = ItemView.read(packet);
				}
				this.hasYData = true;
				return;
			case 55:
				this.labelText = packet.readString();
				this.hasLabel = true;
				return;
			case 57:
				this.extraData = new ScriptBlock(packet);
				this.hasExtra = true;
				return;
			case 65:
				this.authorText = packet.readString();
				this.hasAuthor = true;
				return;
			case 67:
				this.noteText = packet.readString();
				this.hasNote = true;
				return;
			case 69:
				// Cases 69, 71 and 73 share typeCode and altText, so a later reply overwrites what
				// an earlier one stored. Each case sets its own flag.
				this.typeCode = packet.getTypeCode();
				// Type 0 carries a ScriptBlock and sets hasCodeData. Any other type carries a
				// string and sets hasAltText instead.
				if (this.typeCode == 0) {
					this.codeData = new ScriptBlock(packet);
					this.hasCodeData = true;
					return;
				}
				this.altText = packet.readString();
				this.hasAltText = true;
				return;
			case 71:
				this.typeCode = packet.getTypeCode();
				this.altText = packet.readString();
				if (this.typeCode == 0 || this.typeCode == 1 || this.typeCode == 2) {
					this.altIcon = ItemView.read(packet);
				}
				this.hasAlt = true;
				return;
			case 73:
				this.typeCode = packet.getTypeCode();
				// Type 0 carries a Setting and sets hasAltData. For other types the string goes
				// into altText and no flag is set.
				if (this.typeCode == 0) {
					this.altData = new Setting(packet);
					this.hasAltData = true;
					return;
				}
				this.altText = packet.readString();
				return;
			default:
				return;
		}
	}

	/**
	 * Resets the string, icon, array and block payload fields, along with memberCount, listCount
	 * and statusType. The has-flags and the remaining type bytes are left as they are.
	 */
	public final void clearFields() {
		this.name = null;
		this.icon = null;
		this.subName = null;
		this.subIcon = null;
		this.thirdText = null;
		this.fourthName = null;
		this.fourthIcon = null;
		this.memberCount = 0;
		this.memberTypes = null;
		this.memberNames = null;
		this.listCount = 0;
		this.listKeys = null;
		this.listValues = null;
		this.noticeData = null;
		this.statusType = 0;
		this.statusIcon = null;
		this.settings = null;
		this.detail = null;
		this.labelText = null;
		this.authorText = null;
		this.noteText = null;
		this.altText = null;
	}
}
