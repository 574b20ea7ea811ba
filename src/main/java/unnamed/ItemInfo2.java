/*
 * Decodes one kind of incoming packet into public fields and builds two outgoing packets. decode
 * takes the low byte of the packet index as the case and the packet's type code as a kind, reads
 * each case's fields in wire order and sets a has-flag so callers can tell which parts arrived.
 * entries and slots stay filled until reset() clears them, and getEntry and getSlot read from
 * them.
 */
package unnamed;

public final class ItemInfo2
    extends Connection2
{
	public boolean hasType;
	public byte type;

	public boolean hasFlag;
	private byte flagType;

	public boolean hasEntries;
	public short entryCount;
	public ObjectList entries;
	public MenuOption primaryEntry;

	public boolean hasSlots;
	public short slotCount;
	public ObjectList slots;

	public boolean hasName;
	public byte nameType;
	public String name;
	
	public boolean hasRange;
	public int rangeStart;
	public int rangeEnd;
	public short rangeCount;
	public ItemDesc[] ranges;

	{
		// Runs on every construction, after the Connection2 constructor returns.
		PacketDispatcher.initialize();
	}

	public ItemInfo2(int group)
	{
		super(13);
	}

	public final void decode(ReaderState v)
	{
		byte kind = v.getTypeCode();
		int index = v.getIndex() & 0xFF;
		switch (index)
		{
			case 1:
				
				
			{
				type = kind;
				hasType = true;
			}
			break;
			case 3:
				flagType = kind;
				hasFlag = true;
				break;
			case 5:
				// Cleared first so that after the loop it holds the last enabled entry read, or
				// null when none is enabled.
				primaryEntry = null;
				entryCount = v.readShort();
				
				entries = new ObjectList(5, 1);
				for (int k = 0; k < entryCount; k++)
				{
					MenuOption m = new MenuOption(v);
					entries.add(m);
					if (m.enabled)
					{
						primaryEntry = m;
					}
				}
				hasEntries = true;
				break;
			case 7:
				slotCount = v.readShort();
				slots = new ObjectList(5, 1);
				for (int k = 0; k < slotCount; k++)
				{
					DialogOption s = new DialogOption(v);
					
					slots.add(s);
				}
				hasSlots = true;
				break;
			case 16:
				nameType = v.getTypeCode();
				name = v.readString();
				hasName = true;
				break;
			case 18:
				rangeStart = v.readInt();
				rangeEnd = v.readInt();
				rangeCount = v.readShort();
				// A negative count gives an empty array and the loop below reads nothing.
				ranges = new ItemDesc[Math.max(0, rangeCount)];
				for (int k = 0; k < rangeCount; k++)
				{
					ItemDesc sr = new ItemDesc(v);
					
					
					ranges[k] = sr;
				}
				hasRange = true;
				break;
		}
	}

	public final void sendRemove(byte kind, int characterId)
	{
		
		ReaderState v = new ReaderState();
		// writeTo puts this sender's id above this command byte: with id 13 the index sent is 2 |
		// (13 << 8) = 3330.
		v.setIndex(2);
		v.setTypeCode(kind);
		v.writeBytes(new byte[4]);
		
		v.writeInt(characterId);
		writeTo(v);
	}

	public final void sendAdd(byte kind, int characterId, final String targetName)
	{
		
		byte[] s2 = GameUtil.encodeUtf8WithLength(targetName);
		ReaderState v = new ReaderState();
		v.setIndex(0);
		v.setTypeCode(kind);
		v.writeBytes(new byte[4 + s2.length]);
		
		
		v.writeInt(characterId);
		v.writeBytes(s2);
		writeTo(v);
	}

	public final MenuOption getEntry(int idx)
	{
		// Valid only after a case 5 packet was decoded and before reset(), with idx below
		// entryCount.
		return (MenuOption) entries.get(idx);
	}

	public final DialogOption getSlot(int idx)
	{
		return (DialogOption) slots.get(idx);
	}

	public final void reset()
	{
		entries = null;
		slots = null;
	}
}
