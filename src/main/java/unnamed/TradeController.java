/*
 * Runs four item dialogs over the shared ItemPopup list, chosen by mode: picking up a map marker's
 * items (0), taking items from an item group on a tile (1), using a tile slot behind a progress
 * bar (2), and a timed list where each item is assigned, discarded or sent to a listed recipient
 * (3). Each mode moves through numbered steps. setMode or the mode-3 constructor sends a request
 * or opens the list, and onKeyPressed turns keys into server requests and sets a waiting step.
 * update then polls the handler flags for the reply and applies it, and paint draws what the step
 * needs. The controller is the popup's row painter, so paintRow reads the same bag, group or
 * vector that the reply handling shrinks.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import com.evrabex.GameLoop;

public final class TradeController implements RowPainter {

	/**
	 * Sub-step within the mode: 100 waits for a list or progress, 101 browses the list, 103 shows
	 * a message, 104 a confirmation, 106 waits for a pick-up result, 107 shows the recipient
	 * picker, 112 waits for a send result.
	 */
	private byte step;
	/**
	 * Selects the dialog run by update, onKeyPressed, paint and paintRow; values outside 0–3 make
	 * them do nothing.
	 */
	private byte mode;

	/**
	 * Marker picked up in mode 0; update replaces its item array from the server reply and later
	 * removes entries by id.
	 */
	private WorldMarker bag;
	/**
	 * Group emptied in mode 1; its tile coordinates address the take request and, once empty, its
	 * map entry.
	 */
	private ItemGroup otherBag;
	private TileSlot pending;

	/**
	 * Mode-3 rows read by paintRow and key handling; each removal here is paired with
	 * ItemPopup.removeItem so positions stay aligned with popup rows.
	 */
	private Vector items;

	/**
	 * Recipient chooser of step 107; kept while a send is confirmed or awaited so backing out can
	 * return to it, cleared when the list is browsed again.
	 */
	private ItemSendPanel picker;
	private byte[] selectedSlots;
	/**
	 * Recipient entries of the form color|name, the color being an integer for
	 * TextBlock.colorText.
	 */
	private String[] options;
	/**
	 * Mode-3 operation awaiting confirmation: 0–2 are the task-mode-0 choices, 3 discards, 4 sends
	 * to the picked recipient, 5 answers a server prompt after a send, 6 only shows the tooltip;
	 * -1 means none yet.
	 */
	private byte action;
	/**
	 * Elapsed milliseconds of the mode-3 countdown, capped by update at the handler's count times
	 * 1000.
	 */
	private long startTime;
	/**
	 * Gets resetSubState when a dialog ends; the mode-3 constructor leaves it unset.
	 */
	private GameController owner;

	/**
	 * Used for modes entered later through setMode; bag, otherBag or pending must be set first,
	 * since setMode reads them straight away.
	 */
	public TradeController(GameController owner) {
		this.owner = owner;
		GraphicsUtil.loadZi1();
	}

	/**
	 * Starts in mode 3, step 101, whatever the mode argument is, copying the given items into the
	 * vector that backs the popup rows.
	 */
	public TradeController(byte mode, ItemView[] items, String[] options) {
		this.mode = 3;
		this.step = 101;
		this.action = -1;
		this.options = options;
		if (this.items == null) {
			this.items = new Vector();
		}
		else {
			this.items.removeAllElements();
		}
		for (int i = 0; i < items.length; i++) {
			this.items.addElement(items[i]);
		}
		ImageFrame frame = new ImageFrame(GraphicsUtil.getCaptionSprites(), 28);
		byte orientation = 4;
		// The popup gets one row per item, matching the vector just filled, and draws its rows
		// through paintRow.
		ItemPopup.getInstance().open(items.length, frame, orientation, true, true, (byte) 1);
		ItemPopup.getInstance().setItemPainter(this);
		// The countdown restarts from zero and update advances it each frame.
		startTime = 0L;
	}

	/**
	 * Polls once per frame for the reply the current step waits on; mode 3 also advances its
	 * countdown on every call and mode 2 keeps its progress bar moving in step 100.
	 */
	public final void update() {
		switch (mode) {
		case 0:
			if (step == 100) {
				// listLoaded was cleared in setMode(0) before the request, so this is the reply to
				// it.
				if (PacketDispatcher.getNotifyHandler().listLoaded) {
					byte totalItems = PacketDispatcher.getNotifyHandler().listCount;
					ItemView[] lootItems = PacketDispatcher.getNotifyHandler().entries;
					bag.items = lootItems;
					bag.itemCount = (byte) lootItems.length;
					ImageFrame frame = new ImageFrame(GraphicsUtil.getCaptionSprites(), 28);
					ItemPopup.getInstance().open(totalItems, frame, (byte) 3, true, true, (byte) 0);
					ItemPopup.getInstance().setItemPainter(this);
					step = 101;
					// An empty list goes straight to a message; dismissing it finishes the dialog
					// once the bag holds no items.
					if (totalItems == 0) {
						MessageBox.getInstance().showText("Không có đồ để nhặt");
						step = 103;
					}
				}
			}
			else if (step == 106) {
				if (PacketDispatcher.getNotifyHandler().scriptsLoaded) {
					// Cleared here so the same reply is applied only once.
					PacketDispatcher.getNotifyHandler().scriptsLoaded = false;
					byte result = PacketDispatcher.getNotifyHandler().scriptMode;
					StringBuffer errorMessage = new StringBuffer();
					if (result == 0) {
						// Each id removed from the bag is matched by one ItemPopup.removeItem
						// call, so rows drop with the bag.
						for (int i = 0; i < PacketDispatcher.getNotifyHandler().scriptCount; i++) {
							byte itemId = PacketDispatcher.getNotifyHandler().scriptIds[i];
							bag.removeItemById(itemId);
							ItemPopup.getInstance().removeItem();
						}
						// A positive amount is posted to chat as formatted money before any item
						// names.
						if (PacketDispatcher.getNotifyHandler().scriptVersion > 0) {
							String message = GameUtil.formatMoney(PacketDispatcher.getNotifyHandler().scriptVersion);
							ChatMessage testMessage = new ChatMessage(16777215, message);
							ChatScreen3.getInstance().addMessage(testMessage);
						}
						for (int i = 0; i < PacketDispatcher.getNotifyHandler().scriptCount; i++) {
							// Only entries flagged 1 are announced, each in its item's slot color.
							if (PacketDispatcher.getNotifyHandler().scriptFlags[i] == 1) {
								String itemName = PacketDispatcher.getNotifyHandler().scripts[i].item.getName();
								int color = PacketDispatcher.getNotifyHandler().scripts[i].item.getSlotColor();
								ChatMessage testMessage = new ChatMessage(color, itemName);
								ChatScreen3.getInstance().addMessage(testMessage);
							}
						}
						// With items left the list returns for more picks; otherwise finish
						// removes the now empty marker.
						if (bag.itemCount > 0) {
							step = 101;
						}
						else {
							finish();
						}
						return;
					}
					// Any non-zero result shows the server's text and waits in step 103 for
					// dismissal.
					errorMessage.append(PacketDispatcher.getNotifyHandler().scriptText);
					MessageBox.getInstance().showText(errorMessage.toString());
					step = 103;
				}
			}
			return;
		case 1:
			if (step == 106) {
				// Reply to requestTake; onKeyPressed cleared resultReceived right after sending
				// it.
				if (PacketDispatcher.getCombatHandler().resultReceived) {
					byte result = PacketDispatcher.getCombatHandler().result;
					StringBuffer errorMessage = new StringBuffer();
					if (result == 0) {
						errorMessage.append("Bạn nhận được:");
						for (int i = 0; i < PacketDispatcher.getCombatHandler().takenCount; i++) {
							byte itemId = PacketDispatcher.getCombatHandler().takenItemIds[i];
							otherBag.removeItemById(itemId);
							ItemPopup.getInstance().removeItem();
						}
						for (int i = 0; i < PacketDispatcher.getCombatHandler().takenCount; i++) {
							String itemName = PacketDispatcher.getCombatHandler().takenItems[i].item.getName();
							int color = PacketDispatcher.getCombatHandler().takenItems[i].item.getSlotColor();
							ChatMessage testMessage = new ChatMessage(color, itemName);
							ChatScreen3.getInstance().addMessage(testMessage);
						}
						if (otherBag.itemCount > 0) {
							step = 101;
						}
						else {
							finish();
						}
					}
					else {
						// Results 1 and 2 have fixed texts; any other code is shown as its number.
						if (result == 1) {
							errorMessage.append("Đã hết thời gian và không nhận được vật phẩm.");
						}
						else if (result == 2) {
							errorMessage.append("Ba lô đã đầy.");
						}
						else {
							errorMessage.append("option = " + result);
						}
						MessageBox.getInstance().showText(errorMessage.toString());
						step = 103;
					}
				}
			}
			return;
		case 2:
			if (step == 100) {
				if (PacketDispatcher.getNotifyHandler().refreshed) {
					// The bar is pushed to its target and the result applied only once the
					// switcher reports completion.
					ScreenSwitcher.getInstance().setProgress(ScreenSwitcher.getInstance().getTarget());
					if (ScreenSwitcher.getInstance().isComplete()) {
						// Undoes the setDataLoaded(false) made when the request was sent.
						GameController.getInstance().setDataLoaded(true);
						PacketDispatcher.getNotifyHandler().refreshed = false;
						byte result = PacketDispatcher.getNotifyHandler().slot;
						StringBuffer errorMessage = new StringBuffer();
						if (result == 0) {
							ItemRequirement reward = null;
							// A non-empty reward is described and the slot consumed; an empty one
							// ends the dialog without a message.
							if (!(reward = PacketDispatcher.getNotifyHandler().group).isEmpty()) {
								errorMessage.append("Bạn nhận được:");
								errorMessage.append(reward.describe());
								pending.consume();
								pending = null;
							}
							else {
								finish();
								return;
							}
						}
						else if (result == 1) {
							errorMessage.append("Không có mục nào vào thời điểm này");
						}
						else if (result == 2) {
							errorMessage.append("Mục này hiện không thể hoạt động");
						}
						else if (result == 3) {
							errorMessage.append("Ba lô đã đầy.");
						}
						MessageBox.getInstance().showText(errorMessage.toString());
						step = 103;
					}
				}
				ScreenSwitcher.getInstance().update();
			}
			return;
		case 3:
			// state was set to -1 before sending, so values other than 0 and 1 keep step 112
			// waiting.
			if (step == 112) {
				byte result;
				if ((result = PacketDispatcher.getChallengeHandler().state) == 0) {
					// Success removes the sent item at the cursor from both the vector and the
					// popup.
					items.removeElementAt(ItemPopup.getInstance().getCursorIndex());
					ItemPopup.getInstance().removeItem();
					picker = null;
					step = 101;
				}
				else if (result == 1) {
					// State 1 carries a server question; action 5 makes either answer return to
					// the picker, which is kept.
					action = 5;
					MessageBox.getSecondaryInstance().showConfirm(PacketDispatcher.getChallengeHandler().text);
					step = 104;
				}
			}
			// advance the countdown by one frame, capped at the server's limit
			long time = PacketDispatcher.getChallengeHandler().count * 1000;
			// Example: with count 30 the cap is 30000; at 29990 elapsed and a 20 ms frame the sum
			// passes it, so startTime becomes exactly 30000 and paint shows 0.
			if (startTime + GameLoop.frameTime < time) {
				startTime += GameLoop.frameTime;
			}
			else {
				startTime = time;
			}
			return;
		default:
			return;
		}
	}

	/**
	 * Enters a mode and issues its opening action: 0 asks the server for the marker's contents, 1
	 * opens the group's list from local data, 2 requests the slot's use and starts a progress bar;
	 * these three stop the player's current action.
	 */
	public final void setMode(byte mode) {
		this.mode = mode;
		switch (mode) {
		case 0:
			GameContext.getInstance().getPlayer().stopAction();

			step = 100;
			// Cleared before sending so update cannot take an earlier list for this reply.
			PacketDispatcher.getNotifyHandler().listLoaded = false;
			Connection2 notifyHandler = PacketDispatcher.getNotifyHandler();
			byte tileX = bag.tileX;
			byte tileY = bag.tileY;

			ReaderState writer = new ReaderState();
			// The two zero bytes written before the coordinates match the size of the tileX and
			// tileY bytes after them.
			writer.setIndex(8);
			writer.setTypeCode((byte) 0);
			writer.writeBytes(new byte[2]);
			writer.writeByte(tileX);
			writer.writeByte(tileY);
			notifyHandler.writeTo(writer);
			return;
		case 1:
			GameContext.getInstance().getPlayer().stopAction();
			// No server round trip: the popup opens from the group's own item count straight into
			// step 101.
			byte totalItems = otherBag.itemCount;
			ImageFrame frame = new ImageFrame(GraphicsUtil.getCaptionSprites(), 28);
			byte orientation = 3;
			ItemPopup.getInstance().open(totalItems, frame, orientation, true, true, (byte) 0);
			ItemPopup.getInstance().setItemPainter(this);
			step = 101;
			return;
		case 2:
			GameContext.getInstance().getPlayer().stopAction();
			// update sets this back once the progress bar completes.
			GameController.getInstance().setDataLoaded(false);
			Connection2 handler = PacketDispatcher.getNotifyHandler();
			byte slotX = pending.getTileX();
			byte slotY = pending.getTileY();

			ReaderState requestWriter = new ReaderState();
			requestWriter.setIndex(4);
			requestWriter.writeBytes(new byte[2]);
			requestWriter.writeByte(slotX);
			requestWriter.writeByte(slotY);
			handler.writeTo(requestWriter);
			PacketDispatcher.getNotifyHandler().refreshed = false;
			// The switcher is reset here; update drives it every frame while step is 100.
			ScreenSwitcher.getInstance().init(50, GameConfig.screenWidth - 40);
			ScreenSwitcher.getInstance().setSpeed(20);
			step = 100;
			return;
		default:
			return;
		}
	}

	/**
	 * Ends the dialog by resetting the owner's sub-state to 0; modes 0 and 1 then drop the marker
	 * or group from the map data if nothing is left in it.
	 */
	private void finish() {
		switch (mode) {
		case 0:
			owner.resetSubState((byte) 0);
			if (bag.itemCount <= 0) {
				Session.getInstance().getMapData().removeMarker(bag);
			}
			return;
		case 1:
			// Mode 1 also discards pending touch input before handing back control.
			TouchInput.flush();
			owner.resetSubState((byte) 0);
			if (otherBag.itemCount <= 0) {
				Session.getInstance().getMapData().removeItemGroup(otherBag.tileX, otherBag.tileY);
			}
			return;
		case 2:
			owner.resetSubState((byte) 0);
			return;
		default:
			return;
		}
	}

	/**
	 * Routes a key to the widget owning the step: the item popup in 101, the message box in 103,
	 * and in mode 3 the picker in 107 and the secondary confirm box in 104. Result code 1 closes
	 * or backs out, code 0 accepts.
	 */
	public final void onKeyPressed(int key) {
		switch (mode) {
		case 0:
			if (step == 101) {
				KeyResult result;
				if ((result = ItemPopup.getInstance().handleKey2(key)).code == 1) {
					finish();
					return;
				}
				if (result.code == 0) {
					// A value other than -1 takes every row; -1 only the cursor row. Example:
					// three rows send the ids at bag positions 0, 1 and 2.
					if (result.value != -1) {
						selectedSlots = new byte[ItemPopup.getInstance().getItemCount()];
						for (byte index = 0; index < selectedSlots.length; ++index) {
							selectedSlots[index] = bag.getItemId(index);
						}
					} else {
						byte itemId = bag.getItemId(ItemPopup.getInstance().getCursorIndex());
						selectedSlots = new byte[]{itemId};
					}

					Connection2 notifyHandler = PacketDispatcher.getNotifyHandler();
					byte tileX = bag.tileX;
					byte tileY = bag.tileY;
					byte count = (byte) selectedSlots.length;
					byte[] slots = selectedSlots;

					ReaderState writer = new ReaderState();
					writer.setIndex(16);
					// The zero block is count+3 bytes, the same length as the tile x, tile y,
					// count and ids written after it.
					writer.writeBytes(new byte[count + 3]);
					writer.writeByte(tileX);
					writer.writeByte(tileY);
					writer.writeByte(count);
					writer.writeBytes(slots);
					notifyHandler.writeTo(writer);
					PacketDispatcher.getNotifyHandler().scriptsLoaded = false;
					step = 106;
				}
			} else {
				// After a message the list returns if the marker still has items, else the dialog
				// ends.
				if (step == 103 && MessageBox.getInstance().handleKey2(key).code == 1) {
					if (bag.itemCount > 0) {
						step = 101;
					} else {
						finish();
					}
					return;
				}
			}

			break;
		case 1:
			if (step == 101) {
				KeyResult result;
				if ((result = ItemPopup.getInstance().handleKey2(key)).code == 1) {
					finish();
					return;
				}

				// Key code 5 takes the whole group; it is tested before the popup's accept, so it
				// wins even when the popup also accepted.
				if (key == 5) {
					byte index = 0;
					selectedSlots = new byte[ItemPopup.getInstance().getItemCount()];
					while (index < selectedSlots.length) {
						selectedSlots[index] = otherBag.getItemId(index);
						++index;
					}

					PacketDispatcher.getCombatHandler().requestTake(otherBag.tileX, otherBag.tileY, (byte) selectedSlots.length, selectedSlots);
					PacketDispatcher.getCombatHandler().resultReceived = false;
					step = 106;
				} else if (result.code == 0) {
					byte itemId = otherBag.getItemId(ItemPopup.getInstance().getCursorIndex());
					selectedSlots = new byte[]{itemId};
					PacketDispatcher.getCombatHandler().requestTake(otherBag.tileX, otherBag.tileY, (byte) selectedSlots.length, selectedSlots);
					PacketDispatcher.getCombatHandler().resultReceived = false;
					step = 106;
				}
			} else {
				if (step == 103 && MessageBox.getInstance().handleKey2(key).code == 1) {
					if (otherBag.itemCount > 0) {
						step = 101;
					} else {
						finish();
					}
					return;
				}
			}

			break;
		case 2:
			// Mode 2 only waits for its result message to be dismissed; any reward was applied in
			// update.
			if (step == 103 && MessageBox.getInstance().handleKey2(key).code == 1) {
				finish();
				return;
			}

			break;
		case 3:
			TradeMessage taskHandler = PacketDispatcher.getChallengeHandler();
			short index;
			// Keys are ignored unless the popup has a cursor row at or above 0, since every branch
			// reads the vector at that index.
			if ((index = ItemPopup.getInstance().getCursorIndex()) >= 0) {
				if (step == 101) {
					int headY = TouchInput.getHeadY();
					// Touch codes 50, 52, 54 and 56 skip the tooltip confirm, which otherwise
					// opens when the popup accepts.
					if (headY != 50 && headY != 56 && headY != 52 && headY != 54 && ItemPopup.getInstance().handleKey2(key).code == 0) {
						ItemView selected = (ItemView) items.elementAt(index);
						MessageBox secondary = MessageBox.getSecondaryInstance();
						byte colorIndex = 1;
						secondary.showConfirmStyled(selected.item.getTooltip().toString(), colorIndex);
						step = 104;
						action = 6;
					}

					// Runs after the tooltip check, so codes 49 or 51 replace the tooltip prompt
					// and its action 6. Task mode 0 offers actions 0–2; task mode 1 offers the
					// picker and discarding.
					switch (taskHandler.mode) {
					case 0:
						if (headY == 49) {
							StringBuffer buffer = new StringBuffer("Xác nhận");
							ItemView selected = (ItemView) items.elementAt(index);
							int color = selected.item.getSlotColor();
							buffer.append(TextBlock.colorText(color, selected.item.getName())).append("Đưa ra quyết định về nhu cầu?");
							MessageBox.getSecondaryInstance().showConfirm(buffer.toString());
							step = 104;
							action = 0;
						} else if (headY == 50) {
							StringBuffer buffer = new StringBuffer("Xác nhận");
							ItemView selected = (ItemView) items.elementAt(index);
							int color = selected.item.getSlotColor();
							buffer.append(TextBlock.colorText(color, selected.item.getName())).append("Bạn có đưa ra những quyết định ngẫu nhiên không?");
							MessageBox.getSecondaryInstance().showConfirm(buffer.toString());
							step = 104;
							action = 1;
						} else if (headY == 51) {
							StringBuffer buffer = new StringBuffer("Xác nhận");
							ItemView selected = (ItemView) items.elementAt(index);
							int color = selected.item.getSlotColor();
							buffer.append(TextBlock.colorText(color, selected.item.getName())).append("Bạn đã quyết định từ bỏ?");
							MessageBox.getSecondaryInstance().showConfirm(buffer.toString());
							step = 104;
							action = 2;
						}
						break;
					case 1:
						if (headY == 49) {
							step = 107;
							// The picker gets one row per options entry.
							picker = new ItemSendPanel(this, options.length, 2, 5, GameConfig.halfWidth - 3 * Fonts.charWidth, 80 + Fonts.lineHeight, 6 * Fonts.charWidth);
							return;
						}
						if (headY == 51) {
							StringBuffer buffer = new StringBuffer("Xác nhận");
							ItemView selected = (ItemView) items.elementAt(index);
							int color = selected.item.getSlotColor();
							buffer.append(TextBlock.colorText(color, selected.item.getName())).append("Đưa ra quyết định loại bỏ?");
							MessageBox.getSecondaryInstance().showConfirm(buffer.toString());
							step = 104;
							action = 3;
						}
					}
				} else if (step == 107) {
					KeyResult result;
					if ((result = picker.handleKey2(key)).code == 1) {
						step = 101;
						picker = null;
					} else if (result.code == 0) {
						StringBuffer buffer = new StringBuffer("Sẽ");
						ItemView selected = (ItemView) items.elementAt(index);
						// option entries are "color|name"
						int position = options[result.value].indexOf('|');
						// Example: for "16711680|Scout" the text before '|' is parsed as color
						// 16711680 and "Scout" becomes the colored recipient name.
						String receiver = TextBlock.colorText(Integer.parseInt(options[result.value].substring(0, position)),
								options[result.value].substring(position + 1, options[result.value].length()));
						int color = selected.item.getSlotColor();
						buffer.append(TextBlock.colorText(color, selected.item.getName())).append("gửi đến").append(receiver);
						buffer.append(".Xác nhận gửi?");
						MessageBox.getSecondaryInstance().showConfirm(buffer.toString());
						step = 104;
						action = 4;
					}
				} else if (step == 104) {
					KeyResult result;
					if ((result = MessageBox.getSecondaryInstance().handleKey2(key)).code == 1) {
						// Backing out of a send (4) or server prompt (5) returns to the open
						// picker; any other cancel returns to the list and drops it.
						if (action == 4 || action == 5) {
							step = 107;
						} else {
							step = 101;
							picker = null;
						}
					} else if (result.code == 0) {
						switch (action) {
						case 0:
						case 1:
						case 2:
							ItemView chosen = (ItemView) items.elementAt(index);
							// Actions 0–2 send selector 0 with the action as the choice; the item
							// is removed from popup and vector at once, without waiting for a
							// reply.
							taskHandler.sendSelect((byte) 0, chosen.item.getId(), action, (byte) -1);
							ItemPopup.getInstance().removeItem();
							items.removeElementAt(index);
							step = 101;
							picker = null;
							return;
						case 3:
							ItemView discarded = (ItemView) items.elementAt(index);
							taskHandler.sendSelect((byte) 1, discarded.item.getId(), (byte) -1, (byte) -1);
							ItemPopup.getInstance().removeItem();
							items.removeElementAt(index);
							step = 101;
							picker = null;
							return;
						case 4:
							ItemView sent = (ItemView) items.elementAt(index);
							// state is reset first so step 112 waits for this send's reply; the
							// recipient flag is read at the picker's cursor row, and the item
							// stays listed until update sees state 0.
							PacketDispatcher.getChallengeHandler().state = -1;
							taskHandler.sendSelect((byte) 1, sent.item.getId(), (byte) -1, taskHandler.flags[picker.getCursorIndex()]);
							step = 112;
							return;
						case 5:
							step = 107;
							return;
						default:
							// Action 6 from the tooltip confirm, or any other value, just returns
							// to the list.
							step = 101;
						}
					}
				}
			}
		}

	}

	/**
	 * Draws what the current step needs; steps without a branch draw nothing in modes 0 to 2.
	 */
	public final void paint(Graphics g) {
		switch (mode) {
		case 0:
			if (step == 100) {
				UiRenderer.drawLoading(g);
			} else if (step == 101) {
				paintStatus(g);
			} else if (step == 106) {
				paintStatus(g);
				UiRenderer.drawLoading(g);
			} else if (step == 103) {
				paintStatus(g);
				MessageBox.getInstance().paint(g);
			}

			return;
		case 1:
			if (step == 100) {
				UiRenderer.drawLoading(g);
			} else if (step == 101) {
				paintStatus(g);
			} else if (step == 106) {
				paintStatus(g);
				UiRenderer.drawLoading(g);
			} else if (step == 103) {
				paintStatus(g);
				MessageBox.getInstance().paint(g);
			}

			return;
		case 2:
			if (step == 100) {
				StringBuffer buffer;
				(buffer = new StringBuffer()).append(pending.getName()).append("...");
				// The bar is labelled with the slot's name plus "..." and placed at six tenths of
				// the top area's height.
				ScreenSwitcher.getInstance().paint(g, GameConfig.topRect.height * 6 / 10, true, buffer.toString());
			} else if (step == 103) {
				MessageBox.getInstance().paint(g);
			}

			return;
		case 3:
			ItemPopup popup = ItemPopup.getInstance();
			ScrollableList list = popup;
			popup.paint(g);
			byte taskMode = PacketDispatcher.getChallengeHandler().mode;
			// The legend starts 60 pixels right of the list and 10 below its full height,
			// advancing by fixed widths; task mode picks the text pairs 0–2, 4–5 or only 3.
			int x = list.getX() + 60;
			int y = list.getY() + list.getTotalSize() + 10;
			if (taskMode == 0) {
				x += 7;
				GraphicsUtil.drawRequest(g, x, y - 2, (byte) 0);
				x += 20;
				GraphicsUtil.drawAssignText(g, x, y, (byte) 0);
				x += 42;
				GraphicsUtil.drawRequest(g, x, y - 2, (byte) 1);
				x += 20;
				GraphicsUtil.drawAssignText(g, x, y, (byte) 1);
				x += 35;
				GraphicsUtil.drawRequest(g, x, y + 4, (byte) 2);
				x += 28;
				GraphicsUtil.drawAssignText(g, x, y, (byte) 2);
			} else if (taskMode == 1) {
				x += 23;
				GraphicsUtil.drawRequest(g, x, y - 2, (byte) 1);
				x += 20;
				GraphicsUtil.drawAssignText(g, x, y, (byte) 4);
				x += 60;
				GraphicsUtil.drawRequest(g, x, y + 4, (byte) 2);
				x += 28;
				GraphicsUtil.drawAssignText(g, x, y, (byte) 5);
			} else if (taskMode == 2) {
				x += 63;
				GraphicsUtil.drawAssignText(g, x, y, (byte) 3);
			}

			// remaining seconds of the countdown
			int remaining = (int) ((PacketDispatcher.getChallengeHandler().count * 1000 - startTime) / 1000L);
			// Negative results show as 0. Example: count 30 and startTime 12500 give (30000 -
			// 12500) / 1000 = 17.
			int seconds = remaining < 0 ? 0 : remaining;
			g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
			g.setColor(16777215);
			// Anchor 36 is Graphics.BOTTOM | LEFT, so the number's bottom-left corner sits 270
			// pixels right of the list.
			g.drawString(String.valueOf(seconds), list.getX() + 150 + 120, y + 58, 36);
			// Overlays come last: picker, then the confirm box in step 104, then the loading
			// indicator while a send is awaited.
			if (picker != null) {
				picker.paint(g);
			}

			if (step == 104) {
				MessageBox.getSecondaryInstance().paint(g);
			}

			if (step == 112) {
				UiRenderer.drawLoading(g);
			}
		}

	}

	/**
	 * An emptied popup is not painted behind a message or loading indicator in modes 0 and 1.
	 */
	private void paintStatus(Graphics g) {
		switch (mode) {
		case 0:
			if (ItemPopup.getInstance().getItemCount() > 0) {
				ItemPopup.getInstance().paint(g);
			}

			return;
		case 1:
			if (ItemPopup.getInstance().getItemCount() > 0) {
				ItemPopup.getInstance().paint(g);
			}

			return;
		default:
		}
	}

	/**
	 * Must be called before setMode(0), which reads the marker's tile at once.
	 */
	public final void setBag(WorldMarker bag) {
		this.bag = bag;
	}

	/**
	 * Row callback from ItemPopup; the row index is used directly as a position in the bag, group
	 * or vector of the current mode.
	 */
	public final void paintRow(Graphics graphics, int index, int x, int y) {
		switch (mode) {
		case 0:
			ItemView item = null;
			if ((item = bag.items[index]) != null) {
				item.draw(graphics, x + 14, y + Fonts.lineHeight / 2, true);
				graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.topRect.height);
				int color = ItemView.colorTable[item.item.getSlot()];
				// Display type 1 draws a label chosen by the item's label id instead of its name.
				if (item.item.getDisplayType() == 1) {
					int type = 0;
					type = item.item.getLabelId();
					GameUtil.drawLabel(graphics, type, x + 43, y);
				}
				else {
					StringBuffer buffer = new StringBuffer();
					buffer.append(item.item.getName());
					GameUtil.drawStringAdvance(graphics, buffer.toString(), x + 43, y, color);
				}
			}
			return;
		case 1:
			ItemView groupItem = null;
			if ((groupItem = otherBag.items[index]) != null) {
				paintItem(graphics, x, y, groupItem);
			}
			return;
		case 2:
			// Anchor 20 is TOP | LEFT; the name is centred vertically in a 27-pixel row.
			graphics.drawString(pending.getName(), x + 43, y + (27 - Fonts.lineHeight) / 2, 20);
			return;
		case 3:
			paintItem(graphics, x, y, (ItemView) items.elementAt(index));
			return;
		default:
		}
	}

	/**
	 * Row height is the larger of lineHeight + 6 and 33; e.g. lineHeight 15 gives 33, putting the
	 * icon at y + 13 + (33 - 28) / 2 = y + 15 and the name at y + 9.
	 */
	private static void paintItem(Graphics g, int x, int y, ItemView item) {
		int h = Fonts.lineHeight + 6 > 33 ? Fonts.lineHeight + 6 : 33;
		item.draw(g, x + 13, y + 13 + (h - 2 - 26) / 2, true);
		g.setClip(0, 0, GameConfig.screenWidth, GameConfig.topRect.height);
		int color = ItemView.colorTable[item.item.getSlot()];
		g.setColor(color);
		StringBuffer buffer = new StringBuffer();
		buffer.append(item.item.getName());
		// Names over nine characters become their first seven plus "**", e.g. "Longsword+5"
		// becomes "Longswo**".
		if (buffer.length() > 9) {
			String str = buffer.toString().substring(0, 7);
			buffer = new StringBuffer(String.valueOf(str)).append("**");
			GameUtil.drawStringAdvance(g, buffer.toString(), x + 43, y + (h - Fonts.lineHeight) / 2, color);
		}
		else {
			GameUtil.drawStringAdvance(g, buffer.toString(), x + 43, y + (h - Fonts.lineHeight) / 2, color);
		}
	}

	/**
	 * Must be set before setMode(1), which opens the popup from its item count.
	 */
	public final void setOtherBag(ItemGroup otherBag) {
		this.otherBag = otherBag;
	}

	/**
	 * Must be set before setMode(2), which reads its tile and paints its name.
	 */
	public final void setPending(TileSlot pending) {
		this.pending = pending;
	}

	/**
	 * Gives package code the recipient entries; the array itself is returned, not a copy.
	 */
	static String[] getOptions(TradeController controller) {
		return controller.options;
	}
}
