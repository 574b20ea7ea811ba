/*
 * Holds result fields for unit and item commands and sends those commands to the server. Each
 * public group pairs a loaded flag with a status and its data. Each send method builds a fresh
 * ReaderState with a fixed index, an optional type code and a byte-level payload, then passes it
 * to writeTo. removeEntry edits the entryXs and entryYs arrays in place and keeps entryCount in
 * step with them.
 */
package unnamed;

public final class UnitCommandMessage extends Connection2 {
	public boolean unitLoaded = false;
	public byte unitStatus;
	public byte unitSlot;
	public ItemList unitInfo;
	public boolean itemLoaded = false;
	public byte itemStatus;
	public ItemView item;
	public boolean upgradeLoaded = false;
	public byte upgradeStatus;
	public short upgradeCount;
	public short[] upgradeIds;
	public byte[] upgradeLevels;
	public boolean entriesLoaded = false;
	public int entriesVersion;
	public byte entriesStatus;
	public short entryCount;
	public short[] entryXs;
	public int[] entryYs;
	public boolean stanceLoaded = false;
	public byte stanceStatus;
	public boolean moveLoaded = false;
	public byte moveStatus;
	public boolean trainLoaded = false;
	public byte trainStatus;
	public int trainCost;
	public short trainTypeId;
	public ItemList trainedUnit;
	public boolean binLoaded = false;
	public byte binStatus;
	public short binCount;
	public short[] binIds;
	public byte[] binAmounts;
	public ItemView[] binItems;
	public boolean bin2Loaded = false;
	public byte bin2Status;
	public short bin2Count;
	public short[] bin2Ids;
	public byte[] bin2Amounts;
	public boolean noticeLoaded = false;
	public byte noticeStatus;
	public String noticeText;
	public boolean renameLoaded;
	public byte renameStatus;
	public String renameText;
	public int renameCost;
	public boolean dismissLoaded;
	public byte dismissStatus;
	public String dismissText;
	public boolean inviteLoaded;
	public byte inviteStatus;
	public String inviteName;
	public String inviteText;
	public boolean messageLoaded;
	public String messageText;
	public boolean rewardLoaded;
	public byte rewardStatus;
	public String rewardText;
	public byte rewardType;
	public ItemList rewardUnit;
	public int[] rewardValues;
	public boolean exchangeLoaded;
	public byte exchangeStatus;
	public String exchangeText;
	public String exchangeName;
	public boolean confirmLoaded;
	public boolean confirmOk;
	public boolean upgradeDone;
	public String confirmText;
	public boolean repairLoaded;
	public byte repairStatus;
	public String repairText;
	public boolean sellLoaded;
	public byte sellStatus;
	public String sellText;
	public short sellItemId;
	public ItemList soldUnit;
	public boolean giftLoaded;
	public byte giftStatus;
	public String giftSender;
	public String giftText;
	public byte giftType;
	public boolean hintLoaded;
	public String hintText;
	public boolean optionsLoaded;
	public byte optionsStatus;
	public byte optionCount;
	public int[] optionValues;
	public String[] optionNames;
	public String optionsTitle;
	public boolean errorLoaded;
	public String errorText;
	public byte errorCode;
	public boolean offerLoaded;
	public String offerText;
	public short offerItemId;
	public byte offerCount;
	public short[] offerIds;
	public ItemList offerUnit;
	public byte[] offerAmounts;
	public int[] offerPrices;
	public boolean tipLoaded;
	public String tipText;
	public boolean timerLoaded;
	public int timerValue;
	public boolean listLoaded;
	public byte listStatus;
	public byte[] listTypes;
	public String[] listNames;
	public String[] listDescriptions;

	public UnitCommandMessage(int len) {
		super(5);
		PacketDispatcher.initialize();
	}

	/**
	 * Payload order is unit id, group id, typeA, the item type id as a short, then typeB.
	 * subTypeId travels as the type code, not in the payload.
	 */
	public final void sendUnitMove(byte unitId, byte groupId, byte typeA, short itemTypeId, byte typeB, byte subTypeId) {
		ReaderState reader = new ReaderState();
		reader.setIndex(1346);
		reader.setTypeCode(subTypeId);

		reader.writeByte(unitId);
		reader.writeByte(groupId);
		reader.writeByte(typeA);
		reader.writeShort(itemTypeId);
		reader.writeByte(typeB);

		writeTo(reader);
	}

	/**
	 * Three payload bytes with no type code set.
	 */
	public final void sendUnitStance(byte unitId, byte groupId, byte stance) {
		ReaderState reader = new ReaderState();
		reader.setIndex(1344);

		reader.writeByte(unitId);
		reader.writeByte(groupId);
		reader.writeByte(stance);

		writeTo(reader);
	}

	/**
	 * After the two mode bytes and d, one (short, byte) pair is written for each element of a, so
	 * b needs at least a.length elements or b[i] throws. d is written as given and is not derived
	 * from a.length. With two elements the payload is 4 + 2 × 3 = 10 bytes.
	 */
	public final void sendUnitBin(byte subTypeId, byte mode0, byte mode1,
			short d, short[] a, byte[] b) {
		ReaderState reader = new ReaderState();
		reader.setIndex(1304);

		reader.setTypeCode(subTypeId);

		reader.writeByte(mode0);
		reader.writeByte(mode1);
		reader.writeShort(d);
		for(int i = 0; i < a.length; i++){
			reader.writeShort(a[i]);
			reader.writeByte(b[i]);
		}
		writeTo(reader);
	}

	/**
	 * Same layout and length rules as sendUnitBin, sent under index 1302.
	 */
	public final void sendUnitBin2(byte subTypeId, byte mode0, byte mode1,
			short d, short[] a, byte[] b) {
		ReaderState reader = new ReaderState();
		reader.setIndex(1302);

		reader.setTypeCode(subTypeId);

		reader.writeByte(mode0);
		reader.writeByte(mode1);
		reader.writeShort(d);
		for(int i = 0; i < a.length; i++){
			reader.writeShort(a[i]);
			reader.writeByte(b[i]);
		}

		writeTo(reader);
	}

	/**
	 * Same payload layout again under index 1286, but no type code is set.
	 */
	public final void sendUnitBin3(byte mode0, byte mode1, short d, short[] a, byte[] b) {
		ReaderState reader = new ReaderState();
		reader.setIndex(1286);

		reader.writeByte(mode0);
		reader.writeByte(mode1);
		reader.writeShort(d);
		for(int i = 0; i < a.length; i++){
			reader.writeShort(a[i]);
			reader.writeByte(b[i]);
		}

		writeTo(reader);
	}

	/**
	 * Shifts the later entries left by one over index and decrements entryCount. Index must be
	 * below the old count. With count 4 and index 1, elements 2 and 3 move to 1 and 2 and the
	 * count becomes 3, while slot 3 keeps its old value beyond the new count.
	 */
	public final void removeEntry(int index) {
		entryCount--;
		for (int i = index; i < entryCount; i++) {
			entryXs[i] = entryXs[i + 1];
			entryYs[i] = entryYs[i + 1];
		}
	}
}
