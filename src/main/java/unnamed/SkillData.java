/*
 * Holds guild state decoded from incoming packets and builds the outgoing requests for it. decode
 * takes the low byte of the packet index as the case and the packet's type code as a kind that
 * often decides whether a body follows; most cases store their fields and set a has-flag, while
 * some only log a message or show a popup. The send methods build command indexes that writeTo
 * combines with this sender's id. removeSlot and removeReward then edit the member and reward
 * arrays that decode filled.
 */
package unnamed;

public final class SkillData
    extends Connection2
{
	public boolean hasName;
	public String name;

	private boolean hasLevel;
	private byte levelType;
	public String title;
	public byte level = -1;
	public String description;
	public byte[] data;

	public boolean hasSkills;

	private boolean hasSlots;
	private short slotCount;
	private byte slotsLength;
	private short[] slotIds;
	private Achievement[] slotEntries;

	public boolean hasStats;
	public byte statsType;
	public int statsValue;
	public String statsText;

	public boolean hasGuild;
	public byte guildType;
	public String guildName;

	public boolean hasParty;
	public byte partyType;
	public String partyLeader;

	public boolean hasMembers;
	public short memberCount;
	public short memberMax;
	public byte memberLength;
	public LootEntry[] members;

	public boolean hasHome;
	private byte homeType;
	public MapInfo home;

	public boolean hasTitle;
	public byte titleType;
	public String titleText;

	public boolean hasRanks;
	private byte rankType;
	public byte rankCount;
	public byte[] rankLevels;
	public String[] rankNames;
	public short[] rankIds;

	public boolean hasNotice;
	public byte noticeType;
	public String notice;

	public GameUtil[] relations;
	public boolean hasRelations;
	private byte relationType;
	private byte relationCount;

	public boolean hasAlliance;
	public byte allianceType;
	public String allianceName;

	public boolean hasEnemy;
	public byte enemyType;
	public String enemyName;

	public boolean hasMotto;
	private byte mottoType;
	public String motto;
	public boolean hasUrl;
	private byte urlType;
	public String url;

	public boolean hasEmblem;
	public String emblemPath;
	public byte emblemType;

	public String[] tags;
	public boolean hasTags;

	public boolean hasBadges;
	public String[][] badges;

	public boolean hasEvents;
	public byte eventCount;
	public Object[][] events;

	public boolean hasRewards;
	public short rewardId;
	public int rewardValue;
	public short rewardMax;
	public byte rewardLength;
	public LootEntry[] rewards;

	private String extraText;
	public byte extraCount;
	private byte[] extraTypes;
	public String[] extraNames;

	public boolean hasExtra;
	public String linkText;
	public String linkUrl;

	public boolean hasLink;
	public byte invitationType;
	public String invitationText;
	public boolean hasInvitation;

	// set by each guild state reply (0x1303); the guild menu goes back to the main list when it
	// is set after refresh()
	public boolean refreshPending;
	// the reason of a refused leave (0x1311), which ends the leave's wait (GuildMenuState kind 2)
	public String leaveRefusal;
	
	{
		// Runs on every construction, after the Connection2 constructor returns.
		PacketDispatcher.initialize();
	}

	public final void decode(ReaderState v)
	{
		byte kind = v.getTypeCode();
		int index = v.getIndex() & 0xFF;
		switch (index)
		{
			case 1:
				
				name = v.readString();
				hasName = true;
				break;
			case 3:
				
				// Kind 0 carries a full body, kind 1 clears the level to -1 and any other kind
				// reads nothing, yet refreshPending is set in every case.
				levelType = kind;
				if (kind == 0)
				{
					title = v.readString();
					level = v.readByte();
					description = v.readString();
					// data is shared with case 51, so whichever of the two arrives later decides
					// its contents.
					readData(v);
				}
				if (kind == 1)
				{
					level = -1;
				}
				hasLevel = true;
				refreshPending = true;
				break;
			case 5:
				
				
				slotCount = v.readShort();
				slotsLength = v.readByte();
				// The arrays are sized by slotsLength, not by slotCount; a negative length gives
				// empty arrays and no reads.
				slotIds = new short[Math.max(0, slotsLength)];
				slotEntries = new Achievement[Math.max(0, slotsLength)];
				for (int k = 0; k < slotsLength; k++)
				{
					slotIds[k] = v.readShort();
					slotEntries[k] = new Achievement(v);
				}
				hasSlots = true;
				break;
			case 7:
				
				statsType = kind;
				if (kind == 0)
				{
					statsValue = v.readInt();
					statsText = v.readString();
				}
				hasStats = true;
				break;
			case 17:
				
				
			{
				String msg = v.readString();
				MessageLog.getInstance().append(msg);
				// Logged and also kept, so a waiting leave request can see the refusal text.
				leaveRefusal = msg;
			}
			break;
			case 19:
				
				
			{
				ReaderState rc = v;
				int item = rc.readInt();
				String s = rc.readString();
				byte l = rc.readByte();
				byte sx = rc.readByte();
				byte ss = rc.readByte();
				
				byte t = rc.readByte();
				int ss1 = rc.readInt();
				String s1 = rc.readString();
				// the fourth byte read is passed before the third
				Popup tc = Popup.createGroupInvite(
					(byte) 6,
					item, s, l, sx, t, ss, ss1, s1);
				Tooltip.getInstance().show(tc);
			}
			break;
			case 21:
				
				
			{
				String msg = v.readString();
				// Only logged; nothing is stored.
				MessageLog.getInstance().append(msg);
			}
			break;
			case 23:
				
				
			{
				StringBuffer sb = new StringBuffer();
				String name = v.readString();
				// Kind 0 logs an accept message and kind 1 a refusal, each after the player's
				// name; other kinds log nothing.
				if (kind == 0)
				{
					sb.append(name).append("\u0110\u00e3 ch\u1ea5p nh\u1eadn l\u1eddi " +
						"m\u1eddi bang h\u1ed9i c\u1ee7a b\u1ea1n.");
					MessageLog.getInstance().append(sb.toString());
				}
				else if (kind == 1)
				{
					sb.append(name).append("T\u1eeb ch\u1ed1i l\u1eddi m\u1eddi " +
						"tham gia bang h\u1ed9i c\u1ee7a b\u1ea1n.");
					MessageLog.getInstance().append(sb.toString());
				}
			}
			break;
			case 25:
				
				
				guildType = kind;
				guildName = v.readString();
				hasGuild = true;
				break;
			case 33:
				
				
				partyType = kind;
				if (kind == 1)
				{
					partyLeader = v.readString();
				}
				hasParty = true;
				break;
			case 35:
				
				
				
				memberCount = v.readShort();
				memberMax = v.readShort();
				memberLength = v.readByte();
				// Sized by the larger of the total and the received count, so removeSlot can shift
				// entries up to memberCount. Example: memberCount 10 and memberLength 3 give 10
				// slots with slots 3 to 9 left null.
				members = new LootEntry[Math.max(0, Math.max(memberCount, memberLength))];
				for (int k = 0; k < memberLength; k++)
				{
					members[k] = new LootEntry(v);
				}
				hasMembers = true;
				break;
			case 37:
				
				
				
				homeType = kind;
				if (kind == 0)
				{
					home = new MapInfo(v);
				}
				hasHome = true;
				break;
			case 39:
				
				
				titleType = kind;
				titleText = v.readString();
				hasTitle = true;
				break;
			case 41:
				
				
				
				rankType = kind;
				if (kind == 0)
				{
					rankCount = v.readByte();
					// Three parallel arrays, one level, name and id per rank, read in that order.
					rankLevels = new byte[Math.max(0, rankCount)];
					rankNames = new String[Math.max(0, rankCount)];
					rankIds = new short[Math.max(0, rankCount)];
					for (int iStartIndex = 0; iStartIndex < rankCount; iStartIndex++)
					{
						rankLevels[iStartIndex] = v.readByte();
						rankNames[iStartIndex] = v.readString();
						rankIds[iStartIndex] = v.readShort();
					}
				}
				hasRanks = true;
				break;
			case 49:
				
				
				
				noticeType = kind;
				notice = v.readString();
				hasNotice = true;
				break;
			case 51:
				
				
				
				relationType = kind;
				if (kind == 0)
				{
					
					// relationCount is kept, but the entries themselves go to data through
					// readData.
					relationCount = v.readByte();
					readData(v);
				}
				hasRelations = true;
				break;
			case 53:
				
				
				
				allianceType = kind;
				allianceName = v.readString();
				hasAlliance = true;
				break;
			case 55:
				
				
				enemyType = kind;
				if (kind == 1)
				{
					enemyName = v.readString();
				}
				hasEnemy = true;
				break;
			case 57:
				
				
				
				mottoType = v.getTypeCode();
				motto = v.readString();
				hasMotto = true;
				break;
			case 65:
				if (kind == 0)
				{
					// Filled only for kind 0, but hasSkills is set for any kind, which stops
					// sendRequest from sending again.
					relations = GameUtil.readRecords(v);
					
				}
				hasSkills = true;
				break;
			case 81:
				
				
				
				urlType = kind;
				url = v.readString();
				hasUrl = true;
				break;
			case 83:
				// A positive kind carries one text, zero carries a typed name list, and a negative
				// kind reads nothing.
				if (kind > 0)
				{
					
					extraText = v.readString();
				}
				else if (kind == 0)
				{
					
					extraCount = v.readByte();
					extraTypes = new byte[Math.max(0, extraCount)];
					extraNames = new String[Math.max(0, extraCount)];
					for (int k = 0; k < extraCount; k++)
					{
						extraTypes[k] = v.readByte();
						extraNames[k] = v.readString();
					}
				}
				hasExtra = true;
				break;
			case 85:
				
				
				linkText = v.readString();
				linkUrl = v.readString();
				hasLink = true;
				break;
			case 87:
				
				
				invitationType = kind;
				invitationText = v.readString();
				hasInvitation = true;
				break;
			case 89:
				
				
				
				rewardId = v.readShort();
				rewardValue = v.readInt();
				rewardMax = v.readShort();
				rewardLength = v.readByte();
				// Sized like members so removeReward can shift entries up to rewardMax.
				rewards = new LootEntry[Math.max(0, Math.max(rewardMax, rewardLength))];
				for (int k = 0; k < rewardLength; k++)
				{
					rewards[k] = new LootEntry(v);
				}
				hasRewards = true;
				break;
			case 97:
				
				
				
				emblemType = kind;
				if (kind == 1)
				{
					emblemPath = v.readString();
				}
				hasEmblem = true;
				break;
			case 99:
				if (kind == 0)
				{
					
					// The tag count is a full int, unlike the byte counts in the other cases.
					int count = v.readInt();
					tags = new String[Math.max(0, count)];
					for (int k = 0; k < count; k++)
					{
						tags[k] = v.readString();
					}
				}
				hasTags = true;
				break;
			case 103:
			{
				byte size = v.readByte();
				// Each badge row holds exactly three strings read in order; this case does not
				// look at the kind.
				badges = new String[Math.max(0, size)][3];
				for (int k = 0; k < size; k++)
				{
					badges[k][0] = v.readString();
					badges[k][1] = v.readString();
					badges[k][2] = v.readString();
				}
				hasBadges = true;
			}
			break;
			case 101:
				if (kind == 0)
				{
					eventCount = v.readByte();
					byte size = v.readByte();
					// Each row holds a level byte, two strings, a byte and, in slot 4, the wrapped
					// display text built below.
					events = new Object[Math.max(0, size)][5];
					for (int k = 0; k < size; k++)
					{
						events[k][0] = new Byte(v.readByte());
						events[k][1] = v.readString();
						events[k][2] = v.readString();
						events[k][3] = new Byte(v.readByte());
						StringBuffer sb = new StringBuffer("c\u1ea5p");
						sb.append(events[k][0]);
						sb.append(":");
						sb.append(events[k][1]);
						String s = sb.toString();
						// Text from the first "/m" on is dropped before wrapping: "ab/mcd" becomes
						// "ab".
						int idx = s.indexOf("/m");
						if (idx != -1)
						{
							
							events[k][4] = TextBlock.wrapText(
								s.substring(0, idx),
								GameConfig.screenWidth - 18 - 20 - 4);
						}
						else
						{
							events[k][4] = TextBlock.wrapText(s,
							GameConfig.screenWidth - 18 - 20 - 4);
						}
					}
				}
				hasEvents = true;
				break;
		}
	}

	private void readData(ReaderState v)
	{
		byte count = v.readByte();
		data = new byte[Math.max(0, count)];
		for (int k = 0; k < count; k++)
		{
			// the leading byte of each entry is skipped
			v.readByte();
			// Only the low byte of the int is kept: 300 is stored as 44.
			data[k] = (byte) v.readInt();
		}
	}

	public final void sendSkill(short l, byte kind)
	{
		
		ReaderState v = new ReaderState();
		// 4952 is 0x1358, so the command byte is 0x58 and its high bits already equal this
		// sender's id 19 (0x13); writeTo leaves the index unchanged.
		v.setIndex(4952);
		v.writeShort(l);
		v.writeByte(kind);
		writeTo(v);
	}

	public final void sendRequest()
	{
		// Sent only until a case 65 reply has set hasSkills.
		if (!hasSkills)
		{
			
			ReaderState v = new ReaderState();
			v.setIndex(4928);
			
			
			
			writeTo(v);
		}
	}

	public final void sendSelection(byte st, byte[] selection)
	{
		
		ReaderState v = new ReaderState();
		v.setIndex(4916);
		v.writeByte(st);
		// The count goes out as a byte, so it only round-trips for selections of up to 127
		// entries.
		v.writeByte((byte) selection.length);
		for (int k = 0; k < selection.length; k++)
		{
			
			// Needs relations decoded by case 65 and at least selection.length records; each entry
			// writes a record's kind and the Integer in column 1 of the option chosen by
			// selection[k].
			v.writeByte(this.relations[k].kind);
			
			v.writeInt(((Integer) this.relations[k].options[selection[k]][1])
				.intValue());
		}
		writeTo(v);
	}

	public final void sendChoice(byte choice)
	{
		
		ReaderState v = new ReaderState();
		v.setIndex(4914);
		v.writeByte(choice);
		writeTo(v);
	}

	public final void sendCancel()
	{
		ReaderState v = new ReaderState();
		v.setIndex(4904);
		writeTo(v);
	}

	public final void sendClose()
	{
		ReaderState v = new ReaderState();
		v.setIndex(4900);
		writeTo(v);
	}

	public final void sendUse(short l, byte kind)
	{
		
		ReaderState v = new ReaderState();
		v.setIndex(4898);
		v.writeShort(l);
		v.writeByte(kind);
		writeTo(v);
	}

	public final void sendStatus(byte status)
	{
		ReaderState v = new ReaderState();
		v.setIndex(4962);
		v.writeByte(status);
		writeTo(v);
	}

	public final void sendRefresh()
	{
		
		ReaderState v = new ReaderState();
		v.setIndex(4964);
		writeTo(v);
	}

	public final void removeSlot(int idx)
	{
		
		// The count drops before the shift; an idx at or past the new count moves nothing.
		// Example: count 4, idx 1 gives count 3, members[1] = members[2] and members[2] =
		// members[3], with members[3] left null.
		memberCount--;
		for (int k = idx; k < memberCount; k++)
		{
			members[k] = members[k + 1];
			members[k + 1] = null;
		}
	}

	public final void removeReward(int idx)
	{
		
		// Same shift as removeSlot, applied to rewards and rewardMax.
		rewardMax--;
		for (int k = idx; k < rewardMax; k++)
		{
			rewards[k] = rewards[k + 1];
			rewards[k + 1] = null;
		}
	}

	/**
	 * Marks the current guild state as seen: a later guild state reply sets refreshPending again.
	 */
	public final void refresh()
	{
		refreshPending = false;
	}

	public SkillData(int index)
	{
		super(19);
	}
}
