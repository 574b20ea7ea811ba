/*
 * Receives inventory-side server updates and keeps the decoded results in public fields that other
 * code polls. applyUpdate picks a branch from the low byte of the reader's index and records the
 * reader's type code as a mode. For most branches it parses a payload only when that mode is 0,
 * then raises the branch's loaded flag. The RULES and RULES_LIST branches push payloads into the
 * shared SkillBook, SYNC updates the session's map data, and STREAM keeps the whole reader. The
 * entry list read by GROUPS_REFRESH and the lookup methods is created only by a GROUPS update with
 * mode 0, so one must arrive first.
 */
package unnamed;

public final class InventoryMessage extends Connection2 {
	/**
	 * Sub-codes compared with the low byte of the reader's index in applyUpdate.
	 */
	private static final byte SKILLS = 1;
	private static final byte TEAM = 3;
	private static final byte GROUPS = 5;
    private static final byte ENTRIES = 7;

    private static final byte BANNER = 9;
	private static final byte EXTRA = 17;
	private static final byte TITLE = 19;
	private static final byte RULES = 21;

    private static final byte LOOT = 23;

    private static final byte STREAM = 25;
	private static final byte SYNC = 33;
	private static final byte GROUPS_REFRESH = 35;
	private static final byte RULES_LIST = 37;

	private boolean skillsLoaded;
	private byte skillsMode;
	public boolean teamLoaded;
	private byte teamMode;
	public TeamRoster team;
	public boolean groupsLoaded;
	private byte groupMode;
	/**
	 * Null until a GROUPS update with mode 0 creates it; GROUPS_REFRESH, getEntryCount, getEntry
	 * and findEntryById all dereference it.
	 */
	private ObjectList entryList;
	public boolean entriesLoaded;
	private byte entryMode;
	public UnitSnapshot leader;
	public boolean bannerLoaded;
	public Banner banner;
	public boolean rulesLoaded;
	public byte rulesMode;
	public boolean lootLoaded;
	public byte lootMode;
	public LootTable loot;
	public ReaderState pendingStream;
	public boolean extraLoaded;
	public byte extraMode;
	public byte extraCount;
	public UnitSnapshot extraOwner;
	public String extraName;
	public boolean titleLoaded;
	public String titleLabel;
	private Banner titleBanner;
	public byte syncCount;

    public InventoryMessage(int len) {
        super(7);
        PacketDispatcher.initialize();
    }

	public final void applyUpdate(ReaderState reader) {
		// Read once up front: in most branches 0 means a payload follows and any other value is a
		// status with no further data.
		byte mode = reader.getTypeCode();

		// Masking with 0xff keeps only the low byte of the index for the case match.
		switch (reader.getIndex() & 0xff) {
			case SKILLS:
				skillsMode = mode;

				if (mode == 0) {
					// The new SkillBook is built from the reader, but no field here keeps it.
					new SkillBook(reader);
				}

				skillsLoaded = true;
				break;

			case TEAM:
				teamMode = mode;
				if (mode == 0) {
					team = new TeamRoster(reader);
				}
				teamLoaded = true;
				break;

			case GROUPS:
				groupMode = mode;

				if (mode == 0) {
					byte count = reader.readByte();
					// A new list replaces any earlier one, so entries from a previous GROUPS
					// update are dropped rather than merged.
					entryList = new ObjectList(5, 1);
					for (int i = 0; i < count; i++) {
						entryList.add(new RecordEntry2(reader));
					}
				}

				groupsLoaded = true;
				break;

			case ENTRIES:
				entryMode = mode;

				if (mode == 0) {
					leader = new UnitSnapshot(reader);
				}

				entriesLoaded = true;
				break;

			case BANNER:
				banner = new Banner(reader);

				bannerLoaded = true;
				break;

			case EXTRA:
				// The type code is read again: 0 reads a count and an owner snapshot, a positive
				// value reads a name, and a negative value reads nothing but still sets
				// extraLoaded.
				extraMode = reader.getTypeCode();

				if (extraMode == 0) {
					extraCount = reader.readByte();
					extraOwner = new UnitSnapshot(reader);
				} else if (extraMode > 0) {
					extraName = reader.readString();
				}

				extraLoaded = true;
				break;

			case TITLE: {
				titleLabel = reader.readString();

				// This local hides the banner field, so a TITLE update leaves banner unchanged and
				// only sets titleBanner.
				Banner banner = new Banner(reader);
				titleBanner = banner;
				titleLoaded = true;
				break;
			}

			case RULES:
				rulesMode = mode;
				// Only a count of exactly 1 is followed by a group id and one payload; any other
				// count reads nothing more but still sets rulesLoaded.
				syncCount = reader.readByte();

				if (syncCount == 1) {

					byte groupId = reader.readByte();

					// Group 0 is emptied before the new payload is added, so it is replaced, while
					// any other group id has the payload appended.
					if (groupId == 0) {
						SkillBook.getInstance().findGroup(groupId).clear();
					}

					SkillBook.getInstance().findGroup(groupId)
							.addEntry(new ChannelPayload(reader, groupId));
				}
				rulesLoaded = true;
				break;

			case LOOT:
				lootMode = mode;

				loot = new LootTable(reader);
				lootLoaded = true;
				break;

			case STREAM:
				pendingStream = reader;
				break;

			case SYNC: {
				ItemBag bag = Session.getInstance().getMapData();
				// Every NPC in the map data is first given state 3. Then each (category, id,
				// state) triple updates the matching slot; a triple with no slot is skipped, but
				// its three bytes are still consumed.
				for (int i = 0; i < bag.getNpcCount(); i++) {
					bag.getNpcs()[i].setState((byte) 3);
				}

				byte count = reader.readByte();

				for (int i = 0; i < count; i++) {

					byte cat = reader.readByte();
					byte id = reader.readByte();
					byte state = reader.readByte();

					Player2 slot = bag.findChannel(cat, id);
					if (slot != null) {
						slot.setState(state);
					}
				}
				break;
			}

			case GROUPS_REFRESH: {
				// Reuses the list from GROUPS and refills it from a count followed by that many
				// RecordEntry2 records.
				entryList.clear();

				byte mem = reader.readByte();
				for (int i = 0; i < mem; i++) {
					RecordEntry2 m = new RecordEntry2(reader);
					entryList.add(m);
				}
				break;
			}

			case RULES_LIST: {
				byte groups = reader.readByte();

				// A count of zero or a negative count runs no iterations.
				for (byte i = 0; i < groups; i++) {
					byte groupId = reader.readByte();

					if (groupId == 0) {
						SkillBook.getInstance().findGroup(groupId).clear();
					}

					SkillBook.getInstance().findGroup(groupId)
							.addEntry(new ChannelPayload(reader, groupId));
				}
				break;
			}

			default:
				break;
		}
	}

	public final int getEntryCount() {
		return entryList.size();
	}

	public final RecordEntry2 getEntry(int index) {
		return (RecordEntry2) entryList.get(index);
	}

	/**
	 * Linear scan that returns the first entry whose id matches, or null when none matches or the
	 * list is empty.
	 */
	public final RecordEntry2 findEntryById(int id) {
		for (int i = 0; i < entryList.size(); i++) {
			RecordEntry2 e = getEntry(i);
			if (e.id == id) {
				return e;
			}
		}

		return null;
	}

}
