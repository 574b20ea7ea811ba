/*
 * Runs a quest screen in one of two modes chosen by the constructor byte. Kind 1 sends one notice
 * request and turns the reply into a Message pushed onto previous, and kind 0 runs a quest list.
 * Both modes work as a polling state machine. init or onKey clears a handler's loaded flag, writes
 * a request through that handler and sets a waiting state; update later sees the flag set, clears
 * it and moves state on. For kind 0, state 100 waits for the list, 101 shows it, 106 waits for an
 * entry, 110 shows its dialog, 0 and claimState wait for accept or claim replies, and 103 shows a
 * result dialog until it is dismissed.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class QuestScreen extends Scene implements RowPainter {

	public QuestScreen(byte kind) {
		this.kind = kind;
	}
	
	private byte idleState = 0;
	/**
	 * Waiting state after the claim request. paint treats it and state 0, the accept wait, alike:
	 * a dialog with a loading overlay.
	 */
	private byte claimState = 1;
	private ListPanel menu;
	private Widget dialog;
	/**
	 * Reward id of the task being accepted or claimed, copied from task.reward.id on the
	 * confirming key press and used again when the accept reply updates the matching entry.
	 */
	private int taskId;
	private UnitCommandMessage player;
	private UnitSnapshot task;
	/**
	 * Counts the extra dialog pages already shown for the current task. It is reset to 0 when a
	 * task arrives, and onKey checks it to decide whether another page or the request comes next.
	 */
	private int step;

	public final void update() {
		if (kind == 1) {
			// pendingFlag is cleared as soon as it is read, so each reply pushes only one
			// Message. A result code above 3 leaves the message empty.
			if (state == 106 && player.noticeLoaded) {
				player.noticeLoaded = false;
				StringBuffer sb = new StringBuffer();
				byte code;
				// Example: status 2 appends the second fixed string; status 0 is the only case
				// that uses text sent in the reply.
				if ((code = player.noticeStatus) == 0) {
					sb.append(player.noticeText);
				} else if (code == 1) {
					sb.append("\u8fd9\u91cc\u6ca1\u6709\u4f60\u60f3\u5077\u7a83\u7684\u5bf9\u8c61\u3002");
				} else if (code == 2) {
					sb.append("\u0102n c\u1eafp l\u00e0 kh\u00f4ng \u0111\u01b0\u1ee3c ph\u00e9p.");
				} else if (code == 3) {
					sb.append("Ba l\u00f4 c\u1ee7a b\u1ea1n \u0111\u00e3 \u0111\u1ea7y, vui l\u00f2ng ch\u1eeba \u0111\u1ee7 ch\u1ed7.");
				}
				previous.push(new Message(sb.toString()));
			}
		} else {
			StringBuffer sb;
			if (state == 100) {
				if (PacketDispatcher.getQuestHandler().groupsLoaded) {
					PacketDispatcher.getQuestHandler().groupsLoaded = false;
					// The list is sized from the entry count at load time; the resize loops below
					// pick up later changes.
					menu = new ListPanel(context, PacketDispatcher.getQuestHandler().getEntryCount());
					menu.setItemPainter(this);
					state = 101;
				}
			} else if (state == 106) {
				// phase holds the state the selection came from, so only a request made from the
				// list (101) is handled here; kind 1 also uses 106 but takes the other branch.
				if (phase == 101 && PacketDispatcher.getQuestHandler().entriesLoaded) {
					PacketDispatcher.getQuestHandler().entriesLoaded = false;
					task = PacketDispatcher.getQuestHandler().leader;
					step = 0;
					// Types 0 and 1 show the task's own text; every other type shows the reward
					// note.
					if (task.type != 1 && task.type != 0) {
						dialog = new MessagePanel(context, task.reward.note);
					} else {
						dialog = new MessagePanel(context, task.text);
					}
					state = 110;
				}
			} else {
				InventoryMessage ctx;
				Banner banner;
				RecordEntry2 entry;
				byte status;
				if (state == 0) {
					if ((ctx = PacketDispatcher.getQuestHandler()).bannerLoaded) {
						ctx.bannerLoaded = false;
						byte resultCode = (banner = ctx.banner).resultCode;
						sb = new StringBuffer();
						if (resultCode == 0) {
							// A null lookup just skips the type update.
							if ((entry = PacketDispatcher.getQuestHandler().findEntryById(taskId)) != null) {
								entry.type = banner.value;
							}
							sb.append("Nh\u1eadn nhi\u1ec7m v\u1ee5 \u3010").append(task.reward.title).append("\u3011");
							MessageLog.getInstance().append(sb.toString());
							// For a context status of 0 or 1 the list stays open. For any other
							// status the interface session ends, touch input is flushed and the scene
							// leaves through changeState(-1).
							if ((status = context.getState()) != 0 && status != 1) {
								Notifier.getInstance().fire();
								// When the banner flag is 1, a popup built from the banner's item
								// id is shown before the scene leaves.
								if (banner.flag == 1) {
									Popup popup = Popup.createFromInvitation(banner.itemId);
									DialogManager.getInstance().show(popup);
								}
								TouchInput.flush();
								GameContext.getInstance().getPlayer().changeState((byte) -1);
								return;
							}
							state = 101;
							return;
						} else {
							// A nonzero result shows the reply's message in a dialog, and state
							// 103 holds it until onKey dismisses it.
							sb.append(banner.message);
							dialog = new MessagePanel(context, sb.toString());
							state = 103;
						}
					}
				} else if (state == claimState && PacketDispatcher.getQuestHandler().lootLoaded) {
					PacketDispatcher.getQuestHandler().lootLoaded = false;
					byte lootMode = PacketDispatcher.getQuestHandler().lootMode;
					sb = new StringBuffer();
					// Mode 0 removes the reward node and one list row, and only an empty list ends
					// the session.
					if (lootMode == 0) {
						SkillBook.getInstance().removeNode(task.reward.id);
						menu.removeItem();
						sb.append('\u3010');
						sb.append(task.reward.title).append("\u3011Ho\u00e0n th\u00e0nh");
						MessageLog.getInstance().append(sb.toString());
						if (menu.getItemCount() > 0) {
							state = 101;
							return;
						}
						// The first commit's Notifier.getDefault().clear(): the tracker line goes and
						// the interface session ends.
						Notifier.getInstance().clear();
						Notifier.getInstance().fire();
						return;
					}
					// Any other mode is shown as a dialog: mode 6 uses the primary text, all
					// others the secondary one.
					if (lootMode == 6) {
						sb.append(PacketDispatcher.getQuestHandler().loot.primaryText);
					} else {
						sb.append(PacketDispatcher.getQuestHandler().loot.secondaryText);
					}
					dialog = new MessagePanel(context, sb.toString());
					state = 103;
				}
			}
			// keep the list's row count in step with the entry count
			if (state != 100 && menu != null) {
				// Example: 5 rows with 3 entries removes two rows; 2 rows with 3 entries adds one.
				while (menu.getItemCount() > PacketDispatcher.getQuestHandler().getEntryCount()) {
					menu.removeItem();
				}
				while (menu.getItemCount() < PacketDispatcher.getQuestHandler().getEntryCount()) {
					menu.addItem();
				}
			}
		}
	}

	public final void init() {
		if (kind == 1) {
			player = PacketDispatcher.getNpcServiceHandler();
			// Cleared before sending, so update reads only the reply to this request.
			player.noticeLoaded = false;
			Player2 slot = context;
			Connection2 target = player;
			byte channelId = slot.getGroupId();
			byte serverId = slot.getSlotId();
			byte channelCopy = channelId;
			Connection2 sender = target;
			ReaderState request;
			(request = new ReaderState()).setIndex(1312);
			request.setTypeCode((byte) 0);
			request.writeBytes(new byte[2]);
			request.writeByte(channelCopy);
			request.writeByte(serverId);
			sender.writeTo(request);
			state = 106;
		} else {
			GameController.getInstance().setCursorHandler(null);
			GameController.getInstance().setTransitioning(false);
			StringBuffer sb = new StringBuffer();
			// Builds a key hint from the configured key labels and sets it as the screen message,
			// which paint draws on each frame.
			sb.append(GameConfig.upDownKeyLabel).append("di chuy\u1ec3n con tr\u1ecf;");
			sb.append(GameConfig.leftSoftKeyLabel).append("ho\u1eb7c");
			sb.append(GameConfig.centerKeyLabel).append("x\u00e1c nh\u1eadn;");
			sb.append(GameConfig.rightSoftKeyLabel).append("tr\u1edf l\u1ea1i");
			UiRenderer.showMessage(sb.toString());
			PacketDispatcher.getQuestHandler().groupsLoaded = false;
			Connection2 handler = PacketDispatcher.getQuestHandler();
			byte channelId = context.getGroupId();
			byte serverId = context.getSlotId();
			byte channelCopy = channelId;
			Connection2 sender = handler;
			ReaderState request;
			(request = new ReaderState()).setIndex(4);
			request.writeBytes(new byte[5]);
			request.writeByte(channelCopy);
			request.writeByte(serverId);
			sender.writeTo(request);
			state = 100;
		}
	}

	public final void onKey(int key) {
		if (kind == 0) {
			KeyResult result;
			Connection2 packet;
			RecordEntry2 entry;
			if (state == 101) {
				// Code 1 leaves the screen through pop; code 0 carries the chosen row index in
				// value.
				if ((result = menu.handleKey(key)).code == 1) {
					pop();
				} else if (result.code == 0) {
					int index = result.value;
					entry = PacketDispatcher.getQuestHandler().getEntry(index);
					PacketDispatcher.getQuestHandler().entriesLoaded = false;
					byte channelId;
					packet = PacketDispatcher.getQuestHandler();
					channelId = context.getGroupId();
					byte serverId = context.getSlotId();
					int entryId = entry.id;
					byte serverCopy = serverId;
					byte channelCopy = channelId;
					Connection2 sender = packet;
					ReaderState request;
					(request = new ReaderState()).setIndex(6);
					request.writeBytes(new byte[6]);
					request.writeByte(channelCopy);
					request.writeByte(serverCopy);
					request.writeInt(entryId);
					sender.writeTo(request);
					// Remembering the origin state lets update accept the entry reply only when it
					// came from the list.
					phase = state;
					state = 106;
				}
			} else if (state == 110) {
				if ((result = dialog.handleKey2(key)).code != 1) {
					if (result.code == 0) {
						taskId = task.reward.id;
						// Type 4 shows up to two pages before sending. Step 0 shows the objective,
						// and step 1 shows the rewards only if there are any. Example: a type 4
						// task with no rewards sends the accept request on the second confirming
						// press.
						if (task.type == 4) {
							if (step == 0) {
								dialog = new MessagePanel(context, TextBlock.colorText(16315392, "m\u1ee5c ti\u00eau NV"), task.reward.desc, (byte) 0);
								++step;
								return;
							}
							if (step == 1 && task.reward.hasAnyReward()) {
								dialog = new MessagePanel(context, TextBlock.colorText(16315392, "b\u1ea1n s\u1ebd \u0111\u01b0\u1ee3c th\u01b0\u1edfng"), task.reward.describe(),
										(byte) 0);
								++step;
								return;
							}
							PacketDispatcher.getQuestHandler().bannerLoaded = false;
							packet = PacketDispatcher.getQuestHandler();
							byte channelId = context.getGroupId();
							byte serverId = context.getSlotId();
							int taskId = this.taskId;
							byte serverCopy = serverId;
							byte channelCopy = channelId;
							Connection2 sender = packet;
							ReaderState request;
							(request = new ReaderState()).setIndex(8);
							request.writeBytes(new byte[6]);
							request.writeByte(channelCopy);
							request.writeByte(serverCopy);
							request.writeInt(taskId);
							sender.writeTo(request);
							state = 0;
						} else if (task.type == 1) {
							// Type 1 shows one reward page if there are rewards, then sends the
							// claim request with index 22 and waits in claimState.
							if (step == 0 && task.reward.hasAnyReward()) {
								dialog = new MessagePanel(context, TextBlock.colorText(16315392, "Nh\u1eadn th\u01b0\u1edfng"), task.reward.describe(), (byte) 0);
								++step;
								return;
							}
							PacketDispatcher.getQuestHandler().lootLoaded = false;
							packet = PacketDispatcher.getQuestHandler();
							byte channelId = context.getGroupId();
							byte serverId = context.getSlotId();
							int taskId = this.taskId;
							byte serverCopy = serverId;
							byte channelCopy = channelId;
							Connection2 sender = packet;
							ReaderState request;
							(request = new ReaderState()).setIndex(22);
							request.writeBytes(new byte[6]);
							request.writeByte(channelCopy);
							request.writeByte(serverCopy);
							request.writeInt(taskId);
							sender.writeTo(request);
							state = claimState;
						} else {
							// Other task types only display their text, so confirming returns to
							// the list.
							state = 101;
						}
					}
				} else {
					state = 101;
				}
			}

			// Checked on every kind 0 key press: confirm or cancel closes the result dialog and
			// returns to the list.
			if (state == 103 && ((result = dialog.handleKey2(key)).code == 0 || result.code == 1)) {
				state = 101;
			}
		}
	}

	public final void paint(Graphics g) {
		if (kind == 1) {
			// Kind 1 draws only the loading indicator while it waits; after the reply nothing is
			// painted here.
			if (state == 106) {
				UiRenderer.drawLoading(g);
				return;
			}
		} else {
			if (state == 100) {
				UiRenderer.drawLoading(g);
				return;
			}
			if (state == 110) {
				dialog.paint(g);
			} else if (state != 0 && state != claimState) {
				if (state == 103) {
					dialog.paint(g);
				} else {
					Graphics target = g;
					QuestScreen screen = this;
					menu.paint(target);
				}
			} else {
				// States 0 and claimState keep the last dialog visible under a loading indicator
				// while the reply is pending.
				dialog.paint(g);
				UiRenderer.drawLoading(g);
			}
			// The key hint from init is drawn over every state except the initial loading one,
			// which returned early.
			UiRenderer.drawMessage(g);
			GraphicsUtil.placeholder();
		}
	}

	public final void paintRow(Graphics g, int index, int x, int y) {
		int iconType;
		RecordEntry2 entry;
		StringBuffer sb;
		// The icon frame comes from the entry type: 4 gives frame 0, 1 gives frame 2, anything
		// else frame 4.
		if ((entry = PacketDispatcher.getQuestHandler().getEntry(index)).type == 4) {
			iconType = 0;
		} else if (entry.type == 1) {
			iconType = 2;
		} else {
			iconType = 4;
		}
		Player2.getMarks().drawFrame(g, x, y + 5, iconType);
		GameUtil.setClipScreen(g);
		// Text starts 13 pixels right of the icon, which is drawn 5 pixels lower than the text.
		x += 13;
		(sb = new StringBuffer()).append(entry.name);
		if (entry.type == 4) {
			// Type 4 entries take a name from typeNames at entry.index; others index statusNames
			// by the type itself, so a type 1 entry reads as its name and then statusNames[1] in
			// parentheses.
			sb.append("(").append(RewardInfo.typeNames[entry.index]).append(")");
		} else {
			sb.append("(").append(RewardInfo.statusNames[entry.type]).append(")");
		}
		// Anchor 20 is TOP | LEFT in the MIDP Graphics constants.
		g.drawString(sb.toString(), x, y, 20);
	}
}
