/*
 * Handles the player-state packet group: it decodes header and login data, item and script lists,
 * tile and actor changes, region respawns, stats and several notices, and it sends requests back.
 * applyUpdate dispatches on the low byte of the reader's index. Most branches fill public fields
 * and raise a flag such as hasHeader or listLoaded for other code to poll. Other branches act at
 * once on shared singletons: GameController, GameContext, the session's map data, BagScreen,
 * EventBus and MessageLog. Every send method builds a ReaderState with an index, an optional type
 * code and a payload, then passes it to writeTo. findItemLabel reads the arrays that a PANEL
 * update fills.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class PlayerStateMessage extends Connection2 {
    /**
     * Sub-codes compared with the low byte of the index. SNAPSHOT is an int because 178 lies
     * outside the byte range and would not fit a byte constant.
     */
    private static final byte HEADER = 1;
    private static final byte FOOTER = 5;
    private static final byte META = 7;
    private static final byte LIST = 9;
	private static final byte SCRIPT = 17;
    private static final byte EVENTS = 19;
    private static final byte STATS = 21;
    private static final byte REGION = 23;
    private static final byte EFFECT = 25;
    private static final byte TITLE = 33;
	private static final byte FLAGS = 35;
	private static final byte COPY_MODE = 37;
	private static final byte BAG_STATES = 39;
    private static final byte STREAM = 41;
    private static final byte LAYOUT = 49;
    private static final byte LINKS = 51;
    private static final byte PANEL = 53;
	private static final int SNAPSHOT = 178;

	public boolean hasHeader = false;
	/**
	 * Starts at -1 so that "no header yet" differs from any received mode, which HEADER stores
	 * here.
	 */
	public byte variant = -1;
	public String title;
	public short serial = -1;
	public SessionInfo info = null;
	public byte typeId;
	public String nameText;
	public String detailText;
	private byte rank;
	public byte level;
	public byte tier;
	private String sessionKey;
	private int timestamp;
	public Image icon;
	public boolean refreshed = false;
	public byte slot;
	public ItemRequirement group;
	public boolean listLoaded = false;
	private byte listMode;
	public byte listCount;
	public ItemView[] entries;
	public boolean scriptsLoaded = false;
	public byte scriptMode;
	public int scriptVersion;
	public byte scriptCount;
	public byte[] scriptIds;
	public byte[] scriptFlags;
	public ItemView[] scripts;
	public String scriptText;
	public boolean statsLoaded = false;
	public byte statsMode;
	public short statCount;
	public Member[] stats;
	public String[] statNames;
	public boolean spawned = false;
	public boolean effectLoaded = false;
	public byte effectMode;
	public String effectText;
	public EffectData effectData;
	public byte effectIcon;
	public boolean titleLoaded;
	public String titleText;
	public byte itemCount;
	public short[] itemIds;
	public byte[] itemCounts;
	private TextBlock[] itemLabels;
	public boolean linksLoaded;
	public short linkCount;
	public String[] linkNames;
	public int[] linkValues;
	public int[] linkLimits;
	public byte[] linkFlags;
	public boolean layoutLoaded;
	public short layoutWidth;
	public short layoutHeight;
	public short offsetX;
	public short offsetY;
	public ReaderState stream;
	public boolean streamPending;
	public byte streamMode;
	public String streamText;
	public byte resetStatus;
	public boolean resetDone;
	/**
	 * Starts at -1 until a COPY_MODE packet stores the received type code.
	 */
	public byte copyModeStatus = -1;
	public boolean copyDone;

	public PlayerStateMessage(int len) {
		super(88);
		PacketDispatcher.initialize();
	}

	public final void applyUpdate(ReaderState reader) {
		byte mode = reader.getTypeCode();

		// Masking with 0xff gives values 0 to 255, which lets the SNAPSHOT case at 178 match.
		switch (reader.getIndex() & 0xff) {
			case HEADER:
				variant = mode;

				// Mode 0 is a full header and is read in exactly this order; any other mode
				// carries only the title text.
				if (mode == 0) {
					// The game switches to loading with load mode 1 only if it is ready and
					// neither loading nor in battle. If it is already loading in mode 1, the same
					// state change is issued again.
					if (GameController.getInstance().getState() != GameController.STATE_LOADING
							&& GameController.getInstance()
									.getState() != GameController.STATE_BATTLE
							&& GameController.getInstance().isReady()) {
						GameController.getInstance().changeState(GameController.STATE_LOADING);
						GameController.getInstance().setLoadMode((byte) 1);
					} else if (GameController.getInstance().getState() == GameController.STATE_LOADING
							&& GameController.getInstance().getLoadMode() == 1) {
						GameController.getInstance().changeState(GameController.STATE_LOADING);
						GameController.getInstance().setLoadMode((byte) 1);
					}

					// Dialogs and the message log are cleared before the new session data is
					// parsed.
					DialogManager.getInstance().clear();
					DialogManager.getInstance().setMode((byte) 3);

					MessageLog.getInstance().clear();

					info = new SessionInfo();
					info.id = reader.readShort();
					info.flags = reader.readShort();
					typeId = reader.readByte();
					serial = reader.readShort();
					sessionKey = reader.readString();

					// The session's name is set from the session key string read just above.
					Session.getInstance().setName(sessionKey);

					nameText = reader.readString();
					detailText = reader.readString();
					rank = reader.readByte();
					level = reader.readByte();
					tier = reader.readByte();
					timestamp = reader.readInt();

					// Same icon rule as in other images: a length of zero or less leaves icon
					// null, and otherwise that many bytes are decoded.
					short iconLen = reader.readShort();

					if (iconLen > 0) {
						icon = Image.createImage(reader.readBytes(iconLen), 0,
								iconLen);
					} else {
						icon = null;
					}

					// The rest of the payload is handed to the map data, which reads on from the
					// reader's current position.
					Session.getInstance().getMapData().load(reader);

					// When the role handler's waiting flag is set, it is cleared here and the
					// player's bars are refreshed and the dead flag reset, so this runs once per
					// wait.
					if (PacketDispatcher.getRoleHandler().waiting) {
						PacketDispatcher.getRoleHandler().waiting = false;

						GameContext.getInstance().getPlayer().refreshBars();
						GameContext.getInstance().getPlayer().setDead(false);
					}
				} else {
					title = reader.readString();
				}

				hasHeader = true;
				break;

			case FOOTER:
				slot = mode;

				if (mode == 0) {
					// group is stored for every mode-0 packet, but only type 1 is added to or
					// stacked in the bag screen.
					group = ItemRequirement.read(reader);

					if (group.getType() == 1) {
						BagScreen.getInstance().addOrStack(group.getItem());
					}
				}

				refreshed = true;
				break;

			case META: {
				// Row and column come first for every mode, before the mode decides what follows.
				byte row = reader.readByte();
				byte col = reader.readByte();

				if (mode == 0) {
					int sequence = reader.readInt();
					short value = reader.readShort();
					Summon actor = GameContext.getInstance().findActor(row, col);

					if (actor != null) {
						// When the actor's sequence matches, the value is applied at once. Both
						// this path and the queued path return instead of breaking.
						if (actor.getSequence() == sequence) {
							actor.setValue(value);
							return;
						}
						// sequence changed: apply the value later through the event queue
						ActorValueTask task = new ActorValueTask(sequence, actor, value);
						EventBus.getInstance().add(task);
						return;
					}
					// With no actor at (row, col), the sequence and value have been read but are
					// dropped.
					break;
				}

				if (mode == 1) {
					// Mode 1 changes a map tile's state, and a missing tile is ignored.
					byte state = reader.readByte();
					TileSlot tile = Session.getInstance().getMapData().findTile(row, col);
					if (tile != null) {
						tile.setState(state);
					}
					return;
				}

				if (mode == 2) {
					// Mode 2 detaches the actor and clears its highlight and selection, and a
					// missing actor is ignored.
					Summon actor = GameContext.getInstance().findActor(row, col);
					if (actor == null) {
						return;
					}
					actor.detach();
					actor.setHighlighted(false);
					actor.setSelected(false);
					return;
				}
				break;
			}

			case LIST:
				listMode = mode;

				if (listMode == 0) {
					listCount = reader.readByte();
					// A new array replaces the previous list, and the count byte sets its length.
					entries = new ItemView[listCount];

					for (int i = 0; i < listCount; i++) {
						entries[i] = ItemView.read(reader);
					}
				}

				listLoaded = true;
				break;

			case SCRIPT:
				scriptMode = mode;

				if (scriptMode == 0) {
					scriptVersion = reader.readInt();

					scriptCount = reader.readByte();

					scriptIds = new byte[scriptCount];
					scriptFlags = new byte[scriptCount];
					scripts = new ItemView[scriptCount];

					for (int i = 0; i < scriptCount; i++) {
						scriptIds[i] = reader.readByte();
						scriptFlags[i] = reader.readByte();

						// Only entries flagged 1 carry an ItemView, which is also added to or
						// stacked in the bag. Other slots in scripts stay null, so code that reads
						// scripts must check each element.
						if (scriptFlags[i] == 1) {
							scripts[i] = ItemView.read(reader);
							BagScreen.getInstance().addOrStack(scripts[i]);
						}
					}
				} else {
					scriptText = reader.readString();
				}

				scriptsLoaded = true;
				break;

			case EVENTS: {
				byte times = reader.readByte();

				// Each (row, column, flags) triple sets that tile's flags.
				for (byte i = 0; i < times; i++) {
					byte r = reader.readByte();
					byte c = reader.readByte();
					byte b = reader.readByte();
					ItemBag bag = Session.getInstance().getMapData();
					TileSlot tile = bag.findTile(r, c);
					tile.setFlags(b);
				}

				break;
			}

			case STATS: {
				// Each member is read as level, rank, score and then its own data. A name follows
				// only when statsMode is 1; otherwise statNames stays filled with nulls.
				statsMode = reader.getTypeCode();
				statCount = reader.readShort();
				stats = new Member[statCount];
				statNames = new String[statCount];
				for (int i = 0; i < statCount; i++) {
					Member a = new Member();
					a.level = reader.readByte();
					a.rank = reader.readByte();
					a.score = reader.readInt();
					a.read(reader);
					stats[i] = a;
					if (statsMode == 1)
						statNames[i] = reader.readString();
				}
				statsLoaded = true;
				break;
			}

			case REGION: {
				// The event queue is reset and the context unlocked before the new region's
				// entries are matched against the current summons.
				EventBus.getInstance().reset();

				GameContext context = GameContext.getInstance();
				context.setLocked(false);

				PlayerCharacter2 p = context.getPlayer();
				p.animCount = p.tickCount;

				byte row = reader.readByte();
				byte col = reader.readByte();
				GameController.getInstance().setMapCoordinates(row, col);

				int slots = reader.readShort();
				int count = 0;

				// Each entry is matched by member id against summons in slots 0 to 9. A match is
				// updated in place, and an unmatched entry becomes an AddItemTask. At most three
				// tasks are queued per packet, so with five unmatched entries the first three are
				// queued and the last two are dropped.
				for (int i = 0; i < slots; i++) {
					EquipBase e = new EquipBase();
					e.slotType = reader.readByte();
					e.x = reader.readShort();
					e.y = reader.readShort();
					e.flags = reader.readByte();
					byte slotId = reader.readByte();

					e.read(reader);
					// The slot byte comes before the entry's own data on the wire, but it is set
					// on member only after e.read has filled the entry.
					e.member.slot = slotId;

					int targetSlot = 0;
					boolean found = false;

					for (targetSlot = 0; targetSlot < 10; targetSlot++) {
						Summon ent = context.getSummon(targetSlot);
						if (ent == null) {
							continue;
						}
						if (ent.getItem() == null) {
							continue;
						}
						if (ent.getItem().member.id == e.member.id) {
							found = true;
							break;
						}
					}

					if (found) {
						Summon slot = context.getSummon(targetSlot);
						slot.setSelected(true);
						slot.setHighlighted(true);

						EquipBase entry = slot.getItem();
						EquipBase entry1 = e;

						// Position, flags and member are copied onto the existing entry. frameData
						// is not copied, and the comparison below uses it to decide whether the
						// avatar needs redrawing.
						entry.x = entry1.x;
						entry.y = entry1.y;
						entry.flags = entry1.flags;
						entry.member = entry1.member;

						HeroAssets assets1 = entry.frameData;
						HeroAssets assets2 = entry1.frameData;

						// Appearance counts as unchanged only if the hero type matches and
						// heroFlags match at every index. Where a flag is 1, the image and the bin
						// at that index must also be equal. Any difference re-dresses the avatar
						// from the new entry.
						boolean same = assets1.heroType == assets2.heroType;

						if (same) {
							for (int j = 0; j < assets1.heroFlags.length; j++) {
								if (assets1.heroFlags[j] != assets2.heroFlags[j]) {
									same = false;
									break;
								}

								if (assets1.heroFlags[j] == 1) {
									if (!assets1.heroImages[j]
											.equals(assets2.heroImages[j])) {
										same = false;
										break;
									}

									if (!assets1.heroBins[j]
											.equals(assets2.heroBins[j])) {
										same = false;
										break;
									}
								}
							}
						}

						if (!same) {
							// The renderer of a matched summon is cast to HeroAvatar, so a matched
							// slot must hold that renderer type.
							HeroAvatar avatar = (HeroAvatar) slot.getRenderer();
							avatar.setAppearanceMode(e.member.camp,
									e.member.type,
									e.member.gender,
									e.equipAppearance);
							avatar.applyFrameData(e.frameData);
						}

						Layer layer = slot.getLayer();
						// The layer is cleared and refilled with the tiles found at the updated
						// position; when findTiles returns null, the layer stays empty.
						layer.clear();
						int[][] cells = layer.findTiles(slot.getItem().x,
								slot.getItem().y);

						if (cells != null) {
							layer.setTiles(cells);
						}
					} else {
						if (count < 3) {
							AddItemTask task = new AddItemTask(e);
							EventBus.getInstance().add(task);
							count++;
						}
					}
				}

				// Any summon in slots 0 to 9 that is neither busy nor locked is removed.
				for (short i = 0; i < 10; i++) {
					Summon slot = context.getSummon(i);
					if (slot == null) {
						continue;
					}
					if (slot.isBusy()) {
						continue;
					}
					if (slot.isLocked()) {
						continue;
					}
					context.removeSummon(i);
				}

				spawned = true;
				break;
			}

			case EFFECT:
				// The type code is read again: 0 carries an icon byte and effect data, and any
				// other value carries only a text.
				effectMode = reader.getTypeCode();

				if (effectMode == 0) {
					effectIcon = reader.readByte();
					effectData = new EffectData(reader);
				} else {
					effectText = reader.readString();
				}
				effectLoaded = true;
				break;

			case TITLE:
				titleText = reader.readString();
				titleLoaded = true;
				break;

			case FLAGS:
				// Every mode sets resetDone, and only mode 0 also appends a fixed notice to the
				// message log.
				resetStatus = mode;
				resetDone = true;
				if (mode == 0) {
					MessageLog.getInstance().append(
							"T\u1ea5t c\u1ea3 c\u00e1c b\u1ea3n sao \u0111\u00e3 \u0111\u01b0\u1ee3c thi\u1ebft l\u1eadp l\u1ea1i");
				}
				break;

			case COPY_MODE: {
				copyModeStatus = reader.getTypeCode();
				// On status 0 the display mode byte is stored in the player's config. Unless the
				// current server is the default one, a log line follows with a label and color
				// chosen by whether that mode is 0.
				if (copyModeStatus == 0) {
					byte displayMode = reader.readByte();
					GameContext.getInstance().getPlayer().getConfig().copyMode = displayMode;
					if (!ServerList.getInstance().isCurrentDefault()) {
						StringBuffer sb = new StringBuffer();
						sb.append("Ch\u1ebf \u0111\u1ed9 sao ch\u00e9p hi\u1ec7n t\u1ea1i l\u00e0");
						String mode0 = "";
						if (GameContext.getInstance().getPlayer().getConfig().copyMode == 0) {
							mode0 = "th\u01b0\u1eddng";
						} else {
							mode0 = "anh h\u00f9ng";
						}
						sb.append(TextBlock.colorText(
								GameContext.getInstance().getPlayer()
										.getConfig().copyMode == 0 ? 0xffff
										: 0xd60093, mode0));
						MessageLog.getInstance().append(sb.toString());
					}
				}
				copyDone = true;
				break;
			}

			case BAG_STATES:
				// The whole payload is passed to the map data's loadStates.
				Session.getInstance().getMapData().loadStates(reader);
				break;

			case STREAM:
				// The reader is kept whole, and streamPending is not changed here.
				stream = reader;
				break;

			case LAYOUT:
				layoutWidth = reader.readShort();
				layoutHeight = reader.readShort();
				layoutLoaded = true;
				break;

			case LINKS:
				linkCount = reader.readShort();
				linkNames = new String[linkCount];
				linkValues = new int[linkCount];
				linkLimits = new int[linkCount];
				linkFlags = new byte[linkCount];
				for (int i = 0; i < linkCount; i++) {
					linkNames[i] = reader.readString();
					linkValues[i] = reader.readInt();
					linkLimits[i] = reader.readInt();
					linkFlags[i] = reader.readByte();
				}
				linksLoaded = true;
				break;

			case PANEL:
				// Fills parallel id, count and label arrays. An entry whose count is 3 is skipped
				// by findItemLabel.
				itemCount = reader.readByte();
				itemIds = new short[itemCount];
				itemCounts = new byte[itemCount];
				itemLabels = new TextBlock[itemCount];
				for (int i = 0; i < itemCount; i++) {
					itemIds[i] = reader.readShort();
					itemCounts[i] = reader.readByte();
					String s = reader.readString();
					itemLabels[i] = TextBlock.create(s, Fonts.font,
							1000);
				}
				break;

			case SNAPSHOT: {
				// answers the server with the player's position and stats
				ReaderState reply = new ReaderState();
				// The reply is sent under index 179. With stat values it carries 24 zero bytes, x,
				// y and four of the player's stat values; without them an empty reply with type
				// code 1 is sent.
				reply.setIndex(179);

				PlayerCharacter2 unit = GameContext.getInstance().getPlayer();
				int[] unitStats = unit.getStatValues();
				if (unitStats != null) {
					reply.writeBytes(new byte[24]);
					reply.writeInt(unit.getX());
					reply.writeInt(unit.getY());
					reply.writeInt(unitStats[4]);
					reply.writeInt(unitStats[6]);
					reply.writeInt(unitStats[18]);
					reply.writeInt(unitStats[19]);
					writeTo(reply);
					return;
				}
				reply.setTypeCode((byte) 1);
				writeTo(reply);
				break;
			}

			default:
				break;
		}
	}

	/**
	 * Writes the same payload as the SNAPSHOT reply but unprompted, under index 180. Nothing is
	 * sent when the player has no stat values.
	 */
	public final void requestSnapshot() {
		ReaderState pkt = new ReaderState();
		pkt.setIndex(180);

		PlayerCharacter2 unit = GameContext.getInstance().getPlayer();
		int[] stats = unit.getStatValues();
		if (stats != null) {
			pkt.writeBytes(new byte[24]);
			pkt.writeInt(unit.getX());
			pkt.writeInt(unit.getY());
			pkt.writeInt(stats[4]);
			pkt.writeInt(stats[6]);
			pkt.writeInt(stats[18]);
			pkt.writeInt(stats[19]);

			writeTo(pkt);
		}
	}

	public final TextBlock findItemLabel(short itemId) {
		// Searches only the first itemCount entries, so it returns null until a PANEL update
		// arrives. It also returns null when the only match has a count of 3.
		for (int i = 0; i < itemCount; i++) {
			if (itemCounts[i] == 3)
				continue;
			if (itemIds[i] == itemId) {
				return itemLabels[i];
			}
		}

		return null;
	}

	/**
	 * Payload: three zero bytes, the item id as a short, then the action byte, under index 32.
	 */
	public final void sendItemAction(short itemId, byte actionType) {
		ReaderState reader = new ReaderState();
		reader.setIndex(32);

		reader.writeBytes(new byte[3]);
		reader.writeShort(itemId);
		reader.writeByte(actionType);

		writeTo(reader);
	}

	/**
	 * The action goes in the type code, and the payload is two zero bytes followed by the item id,
	 * under index 24.
	 */
	public final void sendTypedAction(short itemId, byte typeCode) {
		ReaderState reader = new ReaderState();
		reader.setTypeCode(typeCode);

		reader.setIndex(24);
		reader.writeBytes(new byte[2]);
		reader.writeShort(itemId);

		writeTo(reader);
	}

	/**
	 * Uses index 2 with type code 2, and the payload is a short id followed by an int value, 6
	 * bytes in all.
	 */
	public final void sendValueAction(short itemId, int value) {
		ReaderState reader = new ReaderState();
		reader.setIndex(2);
		reader.setTypeCode((byte) 2);

		reader.writeShort(itemId);
		reader.writeInt(value);

		writeTo(reader);
	}

	/**
	 * Only the index and the type code are set, with no payload.
	 */
	public final void sendCommand(byte typeCode) {
		ReaderState reader = new ReaderState();
		reader.setTypeCode(typeCode);
		reader.setIndex(38);

		writeTo(reader);
	}
}
