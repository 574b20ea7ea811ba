/*
 * Decodes skill replies for message group 4 and sends skill requests. readData picks a case by the
 * low byte of the reply index. Cases 1 and 3 push their results straight into SkillBar or the
 * mount's character, and print and swallow any exception. Cases 5 and 7 store the data in fields
 * and set hasUpdate or hasOwner.
 */
package unnamed;

public final class SkillDataPacket extends Connection2 {
	public byte levelSet;
	public NpcDef ownerRef;
	public boolean hasOwner = false;
	public byte ownerFlag;
	public NpcDef skillOwner = null;
	public byte ownerType;
	private boolean hasLevelData = false;
	private byte levelTotal;
	private byte[] levelIds;
	private short[] levelValues;
	private byte levelCount;
	public ItemInfo skillInfo;
	public byte cooldown;
	public short range;
	public byte[] skillData;
	public boolean SkillDataPacket = false;
	public boolean hasBuffs = false;
	public boolean hasUpdate = false;

	public SkillDataPacket(int group) {
		super(4);
		PacketDispatcher.initialize();
	}

	/**
	 * Returns the internal array itself, not a copy. It is filled by reply 5 and stays null until
	 * that reply arrives with type code 0.
	 */
	public final short[] getLevels() {
		return levelValues;
	}

	public final void readData(ReaderState packet) {
		byte nextTByte = packet.getTypeCode();
		switch (packet.getIndex() & 255) {
			case 1:
				try {
					if (nextTByte == 0) {
						byte nextByte = packet.readByte();
						ItemInfo[][] itemInfoArr;
						// skill bar pages hold 10 slots each
						if (nextByte > 20) {
							itemInfoArr = new ItemInfo[3][];
							itemInfoArr[0] = new ItemInfo[10];
							itemInfoArr[1] = new ItemInfo[10];
							itemInfoArr[2] = new ItemInfo[(nextByte - 20)];
						} else {
							itemInfoArr = new ItemInfo[2][10];
						}
						for (int i = 0; i < nextByte; i++) {
							itemInfoArr[i / 10][i % 10] = ItemInfo.parse(packet);
						}
						SkillBar.getInstance().setSlots(itemInfoArr);
						this.SkillDataPacket = true;
						return;
					}
					// With a non-zero type code, a flat list replaces the mount character's skills
					// and no flag is set.
					byte nextByte2 = packet.readByte();
					ItemInfo[] itemInfoArr2 = new ItemInfo[nextByte2];
					for (int i2 = 0; i2 < nextByte2; i2++) {
						itemInfoArr2[i2] = ItemInfo.parse(packet);
					}
					Mount instance = GameContext.getInstance().getMount();
					instance.getCharacter().setSkills(itemInfoArr2);
					return;
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
			case 3:
				try {
					SkillBar instance2 = SkillBar.getInstance();
					instance2.clearEquipped();
					byte nextByte3 = packet.readByte();
					instance2.setCount(nextByte3);
					for (int i3 = 0; i3 < nextByte3; i3++) {
						byte nextByte4 = packet.readByte();
						NpcDef parse = NpcDef.parse(packet);
						Countdown countdown = new Countdown(parse);
						StringBuffer stringBuffer2 = new StringBuffer();
						stringBuffer2.append("skill_");
						stringBuffer2.append(parse.id);
						countdown.name = stringBuffer2.toString();
						countdown.label = stringBuffer2.toString();
						countdown.kind = nextByte4;
						instance2.setEquipped(nextByte4, countdown);
						NpcDef npcDef = countdown.owner;
						// Each entry is placed at its slot byte and named and labelled "skill_"
						// plus its id. Its small icon comes from the skill/small set, indexed by
						// SkillTable's value for that id.
						SkillBar.getInstance().setSmallIcon(countdown.kind, GraphicsUtil.loadIndexedUiImage("skill/small", SkillTable.getInstance().getMinValue(npcDef.id)));
					}
					this.hasBuffs = true;
					return;
				} catch (Exception e2) {
					e2.printStackTrace();
					return;
				}
			case 5:
				this.levelSet = nextTByte;
				// hasUpdate is set even when the type code is non-zero and no level data was read.
				if (nextTByte == 0) {
					this.skillOwner = NpcDef.parse(packet);
					this.levelTotal = packet.readByte();
					this.levelIds = new byte[this.levelTotal];
					this.levelValues = new short[this.levelTotal];
					for (int i4 = 0; i4 < this.levelTotal; i4++) {
						this.levelIds[i4] = packet.readByte();
						this.levelValues[i4] = packet.readShort();
					}
				}
				this.hasUpdate = true;
				return;
			case 7:
				this.ownerFlag = nextTByte;
				if (nextTByte == 0) {
					// Whether ownerRef is present in the stream depends on ownerType. If ownerType
					// does not match what the sender wrote, every later field is read from the
					// wrong position.
					if (this.ownerType == 0) {
						this.ownerRef = NpcDef.parse(packet);
					}
					this.skillInfo = ItemInfo.parse(packet);
					this.cooldown = packet.readByte();
					this.range = packet.readShort();
					this.levelCount = packet.readByte();
					this.skillData = new byte[this.levelCount];
					for (int i5 = 0; i5 < this.levelCount; i5++) {
						this.skillData[i5] = packet.readByte();
					}
				}
				this.hasOwner = true;
				return;
			default:
				return;
		}
	}

	/**
	 * Sends index 4 with three zero bytes, then levelSet and skillId.
	 */
	public final void sendSkillRequest(byte levelSet, short skillId) {
		ReaderState request = new ReaderState();
		request.setIndex(4);
		request.writeBytes(new byte[3]);
		request.writeByte(levelSet);
		request.writeShort(skillId);
		writeTo(request);
	}
}
