/*
 * Decodes game-state packets and sends game-state requests over a Connection2 built with the value
 * 2. onPacket switches on the low 8 bits of the packet index and reads each body in a fixed wire
 * order. Some cases write straight into the shared GameContext player and its CharacterData, the
 * current server entry or Notifier. The other cases store what they read in public fields and set
 * a has- or loaded flag; this class only ever sets those flags and never clears them. Several
 * cases treat the packet's type code as a status and read a body only when it is 0. Each send
 * method builds a ReaderState, sets its index and sometimes its type code, writes the body and
 * passes it to writeTo.
 */
package unnamed;

public final class GameStateMessage extends Connection2 {

	// ========================================
	// 类型 0x01 — 角色进入游戏
	// ========================================
	public boolean enteredGame = false;
	/**
	 * Read by case 1 and then handed to the player as its config, so later cases reach the same
	 * object through getConfig().
	 */
	private CharacterData roleInfo = null;
	/**
	 * Built in case 1 from the packet, the player's position and roleInfo's combat values, then
	 * published as ActorEntity.instance and as the player's state.
	 */
	private ActorEntity mapInfo = null;

	// ========================================
	// 类型 0x03
	// ========================================
	public boolean hasCounter = false;
	/**
	 * Holds the type code of the latest 0x03 packet; that packet has no body to read.
	 */
	public byte subType;

	// 类型 0x05
	public boolean hasSubValue = false;
	/**
	 * Holds the type code of the latest 0x05 packet, which also carries no body.
	 */
	private byte subValue;

	// 类型 0x07 — 装备信息
	public boolean hasHq = false;
	/**
	 * Status type code of the latest 0x07 packet; only 0 comes with an equipment body.
	 */
	public byte hqFlag;
	/**
	 * Replaced only when hqFlag is 0; any other status leaves the previous stats here.
	 */
	public EquipStats hqInfo;

	// 类型 0x15 — 属性更新
	// (处理后不存储)

	// ========================================
	// 类型 0x19
	// ========================================
	// (处理后不存储)

	// ========================================
	// 类型 0x21 — 物品树
	// ========================================
	public boolean hasItems = false;
	/**
	 * Passed as the root to readItems by case 0x21; nothing in this class assigns it.
	 */
	public TreeMenu itemTree;

	// ========================================
	// 类型 0x17 — 设置
	// ========================================
	// (处理后不存储)

	// ========================================
	// 类型 0x23 — 标签/提示
	// ========================================
	public boolean hasStrings = false;
	/**
	 * Status of the latest 0x23 packet; label and hint are refreshed only when it is 0.
	 */
	public byte stringFlag;
	public String label;
	public String hint;

	// ========================================
	// 类型 0x25
	// ========================================
	public byte mapFlagType;
	public boolean hasMap = false;
	/**
	 * Inner status read from the body; when non-zero the packet ends here and the player's data
	 * and items stay as they were.
	 */
	private byte mapFlagA;
	/**
	 * Number of byte-plus-NpcDef pairs that follow in the body.
	 */
	private byte mapCount;
	// 类型 0x31
	private DialogInfo dialog;

	// ========================================
	// 类型 0x27 — 装备槽位
	// ========================================
	// (处理后不存储)

	// ========================================
	// 类型 0x29
	// ========================================
	public boolean tableLoaded;
	/**
	 * Row count of the first of three tables read by case 0x29; each table starts with its own
	 * count byte.
	 */
	public byte tableSize;
	private byte[] rowKinds;
	/**
	 * Filled in step with rowKinds, rowDescs and rowFlags, so index i across all four arrays
	 * describes one row.
	 */
	public String[] rowNames;
	public String[] rowDescs;
	private byte[] rowFlags;
	public byte secondCount;
	private byte[] secondKinds;
	public String[] secondNames;
	public String[] secondDescs;
	public byte[] secondFlags;
	public byte thirdCount;
	/**
	 * The third table has one more byte per row than the first two, read into thirdSubKinds just
	 * before the flag.
	 */
	private byte[] thirdKinds;
	public String[] thirdNames;
	public String[] thirdDescs;
	private byte[] thirdSubKinds;
	public byte[] thirdFlags;

	// ========================================
	// 类型 0x36 — 标题
	// ========================================
	public boolean hasTitle;
	public String title;

	// ========================================
	// 类型 0x34
	// ========================================
	public boolean hasAttrs = false;
	/**
	 * Number of TriggerArg entries in the latest 0x34 packet; when it is 0 or below, attrs and the
	 * tail fields below keep their earlier values.
	 */
	public byte attrCount;
	/**
	 * Selects both how each TriggerArg is read and which trailing field follows the shared
	 * attrShort.
	 */
	private byte attrType;
	public short attrShort;
	public int attrIntD;
	public int attrIntE;
	public short attrShortF;
	public short attrShortG;
	private String attrText;
	public int attrIntH;
	public String attrTextI;
	public int attrIntJ;
	/**
	 * Rebuilt only when attrCount is positive.
	 */
	public TriggerArg[] attrs;

	// ========================================
	// 类型 0x38 — 所有者信息
	// ========================================
	public boolean hasOwner;
	/**
	 * Set together with ownerTitle by case 0x38, read in that order.
	 */
	public String ownerName;
	public String ownerTitle;

	// ========================================
	// 类型 0x41 — 排名
	// ========================================
	public boolean hasRank;
	/**
	 * Read by case 0x41 and also used there as a number of seconds for timerRemaining.
	 */
	public int rank;

	// ========================================
	// 类型 0x43 — 结果
	// ========================================
	public int resultCode2;
	// set by revive() until the 0x43 revive result arrives
	public boolean waiting;
	// revive countdown started by 0x41, in milliseconds
	public boolean timerActive;
	/**
	 * Case 0x41 sets this to rank * 1000; for example, a value of 5 gives 5000.
	 */
	public int timerRemaining;

	// ========================================
	// 类型 0x40 — 聊天
	// ========================================
	public byte chatType;
	public String chatText;
	public boolean hasChat;

	// ========================================
	// 类型 0x45 — 列表
	// ========================================
	public short listShort;
	public int listInt;
	public short listShortY;
	public byte listCount;
	/**
	 * listIds, listNames, listKinds, listFlags and listValues are parallel: index i in each
	 * belongs to the same row.
	 */
	public int[] listIds;
	public String[] listNames;
	public byte[] listKinds;
	public byte[] listFlags;
	public int[] listValues;
	public boolean hasList = false;

	// 0x47: a player challenges this one to PK; GameController opens ChallengeScreen while
	// challengeId is above 0 and clears it
	public int challengeId;
	/**
	 * Overwritten with challengeId on every 0x47 packet; no has-flag is set for it.
	 */
	public String challengerName;

	// ========================================
	// 构造函数
	// ========================================
	public GameStateMessage(int dummy) {
		super((byte) 2);
		PacketDispatcher.initialize();
	}

	// ========================================
	// onPacket — 游戏状态分发
	// ========================================
	public final void onPacket(ReaderState pkt) {
		// The type code is a header value, not part of the body; cases 3, 5, 7, 0x23, 0x25 and
		// 0x40 use it as a value or status without reading it from the stream.
		byte typeCode = pkt.getTypeCode();
		// Masking with 0xFF keeps only the low 8 bits, so the value always falls in 0..255 before
		// it is matched against the case labels.
		int msgIndex = pkt.getIndex() & 0xFF;

		switch (msgIndex) {
		// ========================================
		// 类型 0x01 — 角色进入游戏
		// ========================================
		case 1: {
			// CharacterData must be read before ActorEntity, because ActorEntity.read needs
			// roleInfo.maxHp and the player's type.
			GameContext gm = GameContext.getInstance();
			PlayerCharacter2 player = gm.getPlayer();

			// 读取角色基础信息
			roleInfo = CharacterData.read(pkt);

			// 读取角色动态属性
			mapInfo = ActorEntity.read(pkt, roleInfo.maxHp, player.getType());
			// The position is copied from the current player rather than taken from the packet.
			mapInfo.setX(player.getX());
			mapInfo.setY(player.getY());
			// Attack and defense use the CharacterData totals, while the base values and rates are
			// copied over separately.
			mapInfo.setAttack(roleInfo.getTotalAttack());
			mapInfo.setBaseAttack(roleInfo.baseAttack);
			mapInfo.setAttackRate((int) roleInfo.attackRate);
			mapInfo.setDefense(roleInfo.getTotalDefense());
			mapInfo.setBaseDefense(roleInfo.baseDefense);
			mapInfo.setDefenseRate((int) roleInfo.defenseRate);

			// 更新游戏上下文
			player.setConfig(roleInfo);
			ActorEntity.instance = mapInfo;
			player.setState(mapInfo);
			player.clampBars();
			player.createMoveQueue();
			// Set last, after every piece of player setup above has completed.
			enteredGame = true;
			break;
		}

		// ========================================
		// 类型 0x03
		// ========================================
		case 3:
			// Only the type code is kept; nothing is read from the body.
			subType = typeCode;
			hasCounter = true;
			break;

		// ========================================
		// 类型 0x05 — 子值
		// ========================================
		case 5:
			subValue = typeCode;
			hasSubValue = true;
			break;

		// ========================================
		// 类型 0x07 — 装备信息
		// ========================================
		case 7:
			hqFlag = typeCode;
			// Any status other than 0 reads nothing more and leaves hqInfo unchanged, but hasHq is
			// still set below.
			if (typeCode == 0) {
				hqInfo = new EquipStats();
				EquipStats stats = hqInfo;
				stats.profile = new EquipBase();
				// The fields must be read in exactly this order (profile, four ints, a byte, four
				// shorts, slots, tag) to stay aligned with the stream.
				stats.profile.read(pkt);
				stats.attackMin = pkt.readInt();
				stats.attackMax = pkt.readInt();
				stats.defense = pkt.readInt();
				stats.health = pkt.readInt();
				stats.critRate = pkt.readByte();
				stats.strength = pkt.readShort();
				stats.agility = pkt.readShort();
				stats.intellect = pkt.readShort();
				stats.stamina = pkt.readShort();
				stats.equipSlots = new EquipSlots();
				// Clears the new slot object before readFrom fills it from the packet.
				stats.equipSlots.clearAll();
				stats.equipSlots.readFrom(pkt);
				stats.tag = pkt.readString();
			}
			hasHq = true;
			break;

		// ========================================
		// 类型 0x15 — 属性更新
		// ========================================
		case 0x15: {
			// Both ints are read before anything is applied, so the body is fully consumed even
			// when there is no mount.
			int newMaxMp = pkt.readInt();
			int mountValue = pkt.readInt();

			CharacterData cd = GameContext.getInstance().getPlayer().getConfig();
			// Writes into the player's live CharacterData, which case 1 installed.
			cd.maxMp = newMaxMp;

			Mount mount = GameContext.getInstance().getMount();
			// With no mount the second int is read and then discarded.
			if (mount != null) {
				GameContext.getInstance().getMount().getStats().value = mountValue;
			}
			break;
		}

		// ========================================
		// 类型 0x17 — 设置
		// ========================================
		case 0x17:
			SettingsScreen.loadSettings(pkt);
			break;

		// ========================================
		// 类型 0x19
		// ========================================
		case 0x19: {
			// The first int is stored both as the current server's level and as the player's
			// maxHp.
			int newLevel = pkt.readInt();
			ServerInfo serverInfo = ServerList.getInstance().findCurrent();
			// When no current server is found, the three shorts that follow are still read, so the
			// stream stays aligned.
			if (serverInfo != null) {
				serverInfo.level = newLevel;
			}
			short upAttack = pkt.readShort();
			short upDefense = pkt.readShort();
			short upSpeed = pkt.readShort();
			PlayerCharacter2 player = GameContext.getInstance().getPlayer();
			// The old maxHp is kept to detect a change: 120 followed by 130 starts the upgrade
			// effect, while 130 followed by 130 does not.
			int oldMaxHp = player.getConfig().maxHp;
			player.getConfig().maxHp = newLevel;
			player.getConfig().speedA = upAttack;
			player.getConfig().speedB = upDefense;
			player.getConfig().speedC = upSpeed;
			// Bars are refreshed from the new values before the effect starts, whether or not the
			// value changed.
			player.refreshBars();
			if (oldMaxHp != newLevel) {
				player.startUpgradeEffect();
			}
			break;
		}

		// ========================================
		// 类型 0x21 — 物品树
		// ========================================
		case 0x21:
			// The whole tree is read recursively from this packet, starting at the top-level list.
			readItems(pkt, itemTree, null);
			hasItems = true;
			break;

		// ========================================
		// 类型 0x23 — 标签/提示
		// ========================================
		case 0x23:
			stringFlag = typeCode;
			if (typeCode == 0) {
				label = pkt.readString();
				hint = pkt.readString();
			}
			hasStrings = true;
			break;

		// ========================================
		// 类型 0x25
		// ========================================
		case 0x25:
			mapFlagType = typeCode;
			// Case 0x25 is nested: the type code must be 0 and then the first body byte must be 0
			// before any list is read.
			if (typeCode == 0) {
				PlayerCharacter2 player = GameContext.getInstance().getPlayer();
				mapFlagA = pkt.readByte();
				if (mapFlagA == 0) {
					mapCount = pkt.readByte();
					// Each entry on the wire is a byte followed by an NpcDef; both arrays then
					// replace the player's data and items as a whole.
					byte[] dataA = new byte[mapCount];
					NpcDef[] dataB = new NpcDef[mapCount];
					for (int i = 0; i < mapCount; i++) {
						dataA[i] = pkt.readByte();
						dataB[i] = NpcDef.parse(pkt);
					}
					player.getConfig().data = dataA;
					player.getConfig().items = dataB;
				}
			}
			hasMap = true;
			break;

		// ========================================
		// 类型 0x27 — 装备槽位
		// ========================================
		case 0x27: {
			PlayerCharacter2 player = GameContext.getInstance().getPlayer();
			CharacterData config = player.getConfig();
			// A fresh six-slot array is made on each 0x27 packet, so any slot not listed becomes
			// 0; for example, a single pair (2, 40) yields [0, 0, 40, 0, 0, 0].
			config.equipSlots = new short[6];
			byte slotCount = pkt.readByte();
			if (slotCount > 0) {
				for (int i = 0; i < slotCount; i++) {
					byte slotIndex = pkt.readByte();
					short slotValue = pkt.readShort();
					// An out-of-range index still has its short read from the stream, but the
					// value is dropped.
					if (slotIndex >= 0 && slotIndex < config.equipSlots.length) {
						player.getConfig().equipSlots[slotIndex] = slotValue;
					}
				}
			}
			break;
		}

		// ========================================
		// 类型 0x29
		// ========================================
		case 0x29:
			// Three tables follow one another in one body, and each must be read completely before
			// the next count byte.
			tableSize = pkt.readByte();
			rowKinds = new byte[tableSize];
			rowNames = new String[tableSize];
			rowDescs = new String[tableSize];
			rowFlags = new byte[tableSize];
			for (int i = 0; i < tableSize; i++) {
				rowKinds[i] = pkt.readByte();
				rowNames[i] = pkt.readString();
				rowDescs[i] = pkt.readString();
				rowFlags[i] = pkt.readByte();
			}
			secondCount = pkt.readByte();
			secondKinds = new byte[secondCount];
			secondNames = new String[secondCount];
			secondDescs = new String[secondCount];
			secondFlags = new byte[secondCount];
			for (int i = 0; i < secondCount; i++) {
				secondKinds[i] = pkt.readByte();
				secondNames[i] = pkt.readString();
				secondDescs[i] = pkt.readString();
				secondFlags[i] = pkt.readByte();
			}
			thirdCount = pkt.readByte();
			thirdKinds = new byte[thirdCount];
			thirdNames = new String[thirdCount];
			thirdDescs = new String[thirdCount];
			thirdSubKinds = new byte[thirdCount];
			thirdFlags = new byte[thirdCount];
			for (int i = 0; i < thirdCount; i++) {
				thirdKinds[i] = pkt.readByte();
				thirdNames[i] = pkt.readString();
				thirdDescs[i] = pkt.readString();
				thirdSubKinds[i] = pkt.readByte();
				thirdFlags[i] = pkt.readByte();
			}
			tableLoaded = true;
			break;

		// ========================================
		// 类型 0x31 — 对话框
		// ========================================
		case 0x31: {
			// Fixed layout: a kind byte, a title, exactly two button strings, then description,
			// hint, extra and footer strings.
			byte dialogKind = pkt.readByte();
			String dialogTitle = pkt.readString();
			String[] dialogButtons = new String[2];
			for (int i = 0; i < 2; i++) {
				dialogButtons[i] = pkt.readString();
			}
			String dialogDesc = pkt.readString();
			String dialogHint = pkt.readString();
			String dialogExtra = pkt.readString();
			String dialogFooter = pkt.readString();
			// The dialog is stored before the two state switches below; getDialog() returns it
			// until clearDialog() drops it.
			dialog = new DialogInfo(dialogKind, dialogTitle, dialogButtons,
				dialogDesc, dialogHint, dialogExtra, dialogFooter);
			com.evrabex.GameLoop.activateState((byte) 1, (byte) 0);
			GameController.getInstance().enterState((byte) 2, (byte) 0);
			break;
		}

		// ========================================
		// 类型 0x34
		// ========================================
		case 0x34:
			// attrType comes before the count, because each TriggerArg is built using it.
			attrType = pkt.readByte();
			attrCount = pkt.readByte();
			// With a count of 0 or less, no entries and no tail are read, but hasAttrs is still
			// set.
			if (attrCount > 0) {
				attrs = new TriggerArg[attrCount];
				for (int i = 0; i < attrCount; i++) {
					attrs[i] = new TriggerArg(attrType, pkt);
				}
				attrShort = pkt.readShort();
				// The tail is always one short followed by a type-specific field: an int for 0 and
				// 1, a short for 2 and 3, a string plus an int for 4 and 5; any other type reads
				// only the short.
				if (attrType == 0) {
					attrIntD = pkt.readInt();
				} else if (attrType == 1) {
					attrIntE = pkt.readInt();
				} else if (attrType == 2) {
					attrShortF = pkt.readShort();
				} else if (attrType == 3) {
					attrShortG = pkt.readShort();
				} else if (attrType == 4) {
					attrText = pkt.readString();
					attrIntH = pkt.readInt();
				} else if (attrType == 5) {
					attrTextI = pkt.readString();
					attrIntJ = pkt.readInt();
				}
			}
			hasAttrs = true;
			break;

		// ========================================
		// 类型 0x36 — 标题
		// ========================================
		case 0x36:
			title = pkt.readString();
			hasTitle = true;
			break;

		// ========================================
		// 类型 0x38 — 所有者信息
		// ========================================
		case 0x38:
			ownerName = pkt.readString();
			ownerTitle = pkt.readString();
			hasOwner = true;
			break;

		// ========================================
		// 类型 0x41 — 排名
		// ========================================
		case 0x41:
			rank = pkt.readInt();
			hasRank = true;
			// The value is the wait in seconds before the automatic revive request 0x42, whose
			// result comes back as 0x43; GameController counts timerRemaining down.
			timerRemaining = rank * 1000;
			timerActive = true;
			break;

		// ========================================
		// 类型 0x43 — 结果
		// ========================================
		case 0x43: {
			// waiting is cleared for any result code, but only 0 runs the resume steps below.
			resultCode2 = pkt.readInt();
			waiting = false;
			if (resultCode2 == 0) {
				PlayerCharacter2 player = GameContext.getInstance().getPlayer();
				player.refreshBars();
				// refreshBars runs before setDead(false), so the bars are rebuilt while the player
				// is still flagged dead.
				player.setDead(false);
				// Zeros the three Notifier counters and disables it as part of the resume.
				Notifier.getInstance().pendingInvites = 0;
				Notifier.getInstance().pendingTrades = 0;
				Notifier.getInstance().pendingTeams = 0;
				Notifier.getInstance().enabled = false;
				ReviveWaitScene.resumeRequested = true;
			}
			break;
		}

		// ========================================
		// 类型 0x45 — 列表
		// ========================================
		case 0x45:
			// Header fields come first (short, int, short), then a row count and that many rows of
			// int, string, byte, byte, int.
			listShort = pkt.readShort();
			listInt = pkt.readInt();
			listShortY = pkt.readShort();
			listCount = pkt.readByte();
			listIds = new int[listCount];
			listNames = new String[listCount];
			listKinds = new byte[listCount];
			listFlags = new byte[listCount];
			listValues = new int[listCount];
			for (int i = 0; i < listCount; i++) {
				listIds[i] = pkt.readInt();
				listNames[i] = pkt.readString();
				listKinds[i] = pkt.readByte();
				listFlags[i] = pkt.readByte();
				listValues[i] = pkt.readInt();
			}
			hasList = true;
			break;

		// ========================================
		// 类型 0x40 — 聊天
		// ========================================
		case 0x47:
			// Every 0x47 packet overwrites both fields, even if the earlier challenge was never
			// handled.
			challengeId = pkt.readInt();
			challengerName = pkt.readString();
			break;

		case 0x40:
			// The chat kind comes from the type code and the text from the body.
			chatType = typeCode;
			chatText = pkt.readString();
			hasChat = true;
			break;

		// Unknown indices are ignored and nothing is read from them.
		default:
			break;
		}
	}

	// ========================================
	// 发送方法
	// ========================================

	public final void sendPair(byte a, byte b) {
		ReaderState pkt = new ReaderState();
		pkt.setIndex(0x35);
		pkt.writeByte(a);
		pkt.writeByte(b);
		writeTo(pkt);
	}

	/**
	 * Sends index 0x28 with no body and no type code.
	 */
	public final void requestInfo() {
		ReaderState pkt = new ReaderState();
		pkt.setIndex(0x28);
		writeTo(pkt);
	}

	/**
	 * Maps action 0, 1 and 2 to indices 0x08, 0x10 and 0x12; other values leave the index as a new
	 * ReaderState has it. Twenty zero bytes come first, then SettingsScreen.saveSettings appends
	 * the action-specific data.
	 */
	public final void sendAction(int action) {
		ReaderState pkt = new ReaderState();
		if (action == 0) {
			pkt.setIndex(0x08);
		} else if (action == 1) {
			pkt.setIndex(0x10);
		} else if (action == 2) {
			pkt.setIndex(0x12);
		}
		pkt.writeBytes(new byte[20]);
		SettingsScreen.saveSettings(pkt, action);
		writeTo(pkt);
	}

	/**
	 * Writes eight zero bytes and then four shorts, which also take eight bytes.
	 */
	public final void sendRect(short x, short y, short w, short h) {
		ReaderState pkt = new ReaderState();
		pkt.setIndex(2);
		pkt.writeBytes(new byte[8]);
		pkt.writeShort(x);
		pkt.writeShort(y);
		pkt.writeShort(w);
		pkt.writeShort(h);
		writeTo(pkt);
	}

	/**
	 * Each node is an int id, a string name and a kind byte. Kind 1 means the node's own count and
	 * children follow at once, so the tree is read depth-first. Every top-level node goes to
	 * root.setRoot, and nested nodes go to parent.addChild. When both targets are null, the nodes
	 * are still read, so the stream stays aligned. Example: count 2, where the first node has kind
	 * 1 with one child, reads node A, then A's child list, then node B.
	 */
	private void readItems(ReaderState rs, TreeMenu root, TreeNode parent) {
		byte count = rs.readByte();
		for (int i = 0; i < count; i++) {
			int nodeId = rs.readInt();
			String nodeName = rs.readString();
			byte nodeKind = rs.readByte();
			TreeNode node = new TreeNode(nodeName, false, nodeId, nodeKind);
			if (root != null) {
				root.setRoot(node);
			} else if (parent != null) {
				parent.addChild(node);
			}
			if (nodeKind == 1) {
				readItems(rs, null, node);
			}
		}
	}

	/**
	 * Only type code 0 carries a body. It begins with zero bytes equal to 1 + arr1.length + 2 *
	 * arr2.length (3 and 3 give 10), then the count byte and count byte-short pairs. Both arrays
	 * must hold at least count entries.
	 */
	public final void sendValues(byte typeCode, byte count, byte[] arr1, short[] arr2) {
		ReaderState pkt = new ReaderState();
		pkt.setTypeCode(typeCode);
		pkt.setIndex(0x24);
		if (typeCode == 0) {
			int size = 1;
			if (arr1 != null) size += arr1.length;
			if (arr2 != null) size += arr2.length << 1;
			pkt.writeBytes(new byte[size]);
			pkt.writeByte(count);
			for (int i = 0; i < count; i++) {
				pkt.writeByte(arr1[i]);
				pkt.writeShort(arr2[i]);
			}
		}
		writeTo(pkt);
	}

	public final void requestList() {
		ReaderState pkt = new ReaderState();
		pkt.setIndex(0x32);
		writeTo(pkt);
	}

	/**
	 * The requested detail travels as the type code; the body is empty.
	 */
	public final void requestDetail(byte detailType) {
		ReaderState pkt = new ReaderState();
		pkt.setTypeCode(detailType);
		pkt.setIndex(0x33);
		writeTo(pkt);
	}

	public final DialogInfo getDialog() {
		return dialog;
	}

	public final void clearDialog(DialogInfo d) {
		dialog = null;
	}

	/**
	 * Asks to revive in place (0x42); the 0x43 result resumes the player.
	 */
	public final void revive() {
		waiting = true;
		writeTo(new ReaderState(0x42));
	}

	/**
	 * Writes a byte, a short and a byte, and sets index 0x44 after the body is written.
	 */
	public final void sendTriple(byte typeCode, byte a, short b, byte c) {
		ReaderState pkt = new ReaderState();
		pkt.setTypeCode(typeCode);
		pkt.writeByte(a);
		pkt.writeShort(b);
		pkt.writeByte(c);
		pkt.setIndex(0x44);
		writeTo(pkt);
	}
}
