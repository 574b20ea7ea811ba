/*
 * Shows one of three server-backed lists and runs it as a numeric state machine chosen by kind.
 * init sends a request through a packet handler, pushes a LoadingScreen and enters state 100. Once
 * update sees the handler's ready flag, it replaces the LoadingScreen with a BoundedListView that
 * calls back into paintRow and paintHeader. onKey then moves between browsing (101), a row option
 * menu (105), a removal confirmation (104), a server wait (0 or 106) and a delegated sub-screen
 * (111). In state 111, update, onKey and paint all forward to subScreen. Removals are applied
 * locally through applyRemoval, which keeps the handler's count, its list and the view's rows in
 * step.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// kind 0 shows the blacklist, kind 1 the friend list, kind 2 the list loaded by the notify handler.
final public class FriendBlockScreen extends Scene implements HeaderPainter, RowPainter, Drawable2 {

	/**
	 * Only stores the kind; nothing is loaded until init runs, so friendData, guildData and
	 * listMenu stay null until then.
	 */
	public FriendBlockScreen(byte kind) {
		this.variant = 0;
		this.kind = kind;
	}

	/**
	 * Removes the row under the cursor through applyRemoval, so the cursor must still be on the
	 * entry that was acted on when this is called.
	 */
	@Override
	public void refresh() {
		this.applyRemoval();
	}

	@Override
	public void update() {
		if (this.kind == 0) {
			if (this.state == 100) {
				// hasSlots signals that the blacklist reply arrived. Clearing it at once keeps the
				// list from being built twice, and the pop removes the LoadingScreen pushed by
				// init.
				if (this.friendData.hasSlots) {
					this.friendData.hasSlots = false;
					WidgetStack.getInstance().pop();
					// With at least one slot, a list sized to slotCount is built and browsing
					// starts. With zero slots, the empty-list message is shown and the state
					// becomes idleState, where only back is handled.
					if (this.friendData.slotCount > 0) {
						GameController.getInstance().setTransitioning(true);
						this.listMenu = new BoundedListView();
						this.listMenu.setup(this.friendData.slotCount, true);
						this.listMenu.setHeaderAndFooter(new ImageFrame(GraphicsUtil.getCaptionSprites(), 14), null);
						this.listMenu.setItemPainter(this);
						this.listMenu.setActionListener(this);
						WidgetStack.getInstance().push(this.listMenu);
						this.state = 101;
						return;
					}
					MessageBox.getInstance().showText("Danh sách đen của bạn trống.");
					WidgetStack.getInstance().push(MessageBox.getInstance());
					this.state = this.idleState;
					return;
				}
			} else {
				// In the sub-screen state the sub-screen owns the frame until its onKey returns
				// code 1.
				if (this.state == 111) {
					this.subScreen.update();
					return;
				}
				// State 0 is the wait after the removal request sent from state 104; hasFlag marks
				// the server's answer.
				if (this.state == 0 && this.friendData.hasFlag) {
					this.friendData.hasFlag = false;
					// The name is read before applyRemoval because removal shifts later entries
					// into the cursor's index. The popped widget is the LoadingScreen pushed with
					// the request, and the success text is the name followed directly by the
					// message.
					DialogOption dialogOption = this.friendData.getSlot(this.listMenu.getCursorIndex());
					StringBuffer buffer;
					(buffer = new StringBuffer()).append(dialogOption.text);
					buffer.append("Đã xóa thành công!");
					WidgetStack.getInstance().pop();
					this.applyRemoval();
					this.push(new Message(buffer.toString()));
					this.state = 101;
					return;
				}
			}
		} else if (this.kind == 1) {
			if (this.state == 100) {
				// Same hand-off as the blacklist, driven by hasEntries and entryCount and using
				// caption frame 13.
				if (this.friendData.hasEntries) {
					this.friendData.hasEntries = false;
					WidgetStack.getInstance().pop();
					if (this.friendData.entryCount > 0) {
						GameController.getInstance().setTransitioning(true);
						this.listMenu = new BoundedListView();
						this.listMenu.setup(this.friendData.entryCount, true);
						this.listMenu.setActionListener(this);
						this.listMenu.setHeaderAndFooter(new ImageFrame(GraphicsUtil.getCaptionSprites(), 13), null);
						this.listMenu.setItemPainter(this);
						WidgetStack.getInstance().push(this.listMenu);
						this.state = 101;
						return;
					}
					MessageBox.getInstance().showText("Bạn chưa thêm bất kỳ người bạn nào.");
					WidgetStack.getInstance().push(MessageBox.getInstance());
					this.state = this.idleState;
					return;
				}
			} else {
				if (this.state == 111) {
					this.subScreen.update();
					return;
				}
				// 106 is the removal wait for this kind. The result box goes on top, and state 103
				// waits for it to be dismissed.
				if (this.state == 106 && this.friendData.hasFlag) {
					this.friendData.hasFlag = false;
					MessageBox.getInstance().showText("Đã xóa thành công!");
					WidgetStack.getInstance().pop();
					WidgetStack.getInstance().push(MessageBox.getInstance());
					this.applyRemoval();
					this.state = 103;
					return;
				}
			}
		} else if (this.state == 100 && this.guildData.linksLoaded) {
			this.guildData.linksLoaded = false;
			WidgetStack.getInstance().pop();
			this.listMenu = new BoundedListView();
			this.listMenu.setup(this.guildData.linkCount, true);
			this.listMenu.setActionListener(this);
			this.listMenu.setHeaderAndFooter(new ImageFrame(GraphicsUtil.getCaptionSprites(), 52), null);
			this.listMenu.setItemPainter(this);
			WidgetStack.getInstance().push(this.listMenu);
			this.state = 101;
		}
	}

	/**
	 * Keeps three things aligned: the handler's count, its stored list and the view's rows.
	 * Example: with 5 entries and the cursor on index 2, the count becomes 4, entry 2 is dropped
	 * and the view removes its current row.
	 */
	private void applyRemoval() {
		if (this.kind == 0) {
			this.friendData.slotCount--;
			this.friendData.slots.removeAt(this.listMenu.getCursorIndex());
			this.listMenu.removeItem();
		} else {
			this.friendData.entryCount--;
			this.friendData.entries.removeAt(this.listMenu.getCursorIndex());
			this.listMenu.removeItem();
		}
	}

	@Override
	public void init() {
		// Each kind clears its ready flag before sending, so a flag left from an earlier visit
		// cannot make update build the list early. The ReaderState index (6, 4 or 50) selects the
		// request passed to writeTo.
		if (this.kind == 0) {
			UiRenderer.showMessage(String.valueOf(GameConfig.starKeyLabel) + "Xóa danh sách đen");
			this.friendData = PacketDispatcher.getFriendHandler();
			this.friendData.hasSlots = false;
			Connection2 packet = this.friendData;
			ReaderState reader;
			(reader = new ReaderState()).setIndex(6);
			packet.writeTo(reader);
			WidgetStack.getInstance().push(new LoadingScreen());
			this.state = 100;
			return;
		}
		if (this.kind == 1) {
			// The icon is loaded only for kind 1, where paintRow draws it beside entries whose
			// enabled flag is set.
			this.returnIcon = GraphicsUtil.loadUiImage("returnmoney");
			this.friendData = PacketDispatcher.getFriendHandler();
			this.friendData.hasEntries = false;
			Connection2 packet = this.friendData;
			ReaderState reader;
			(reader = new ReaderState()).setIndex(4);
			packet.writeTo(reader);
			WidgetStack.getInstance().push(new LoadingScreen());
			this.state = 100;
			return;
		}
		if (this.kind == 2) {
			this.guildData = PacketDispatcher.getNotifyHandler();
			this.guildData.linksLoaded = false;
			Connection2 packet = this.guildData;
			ReaderState reader;
			(reader = new ReaderState()).setIndex(50);
			packet.writeTo(reader);
			WidgetStack.getInstance().push(new LoadingScreen());
			this.state = 100;
		}
	}

	@Override
	public void onKey(int key) {
		if (this.kind == 0) {
			// Keys bypass the widget stack here. When the sub-screen returns code 1, the stack's
			// widgets are re-enabled and browsing resumes.
			if (this.state == 111) {
				if (this.subScreen.onKey(key).code == 1) {
					WidgetStack.getInstance().enableAll(true);
					this.state = 101;
				}
				return;
			}
			// In every other state the key goes to the top widget first. Its result is then read
			// by state, with code 1 handled as back and code 0 as confirm.
			KeyResult result = WidgetStack.getInstance().dispatchKey(key);
			if (this.state == 101) {
				// When the top widget reports type 1, the result is read as the answer to the
				// clear-all confirmation pushed for key 11, not as a list action.
				if (WidgetStack.getInstance().getTopType() == 1) {
					if (result.code == 0) {
						WidgetStack.getInstance().pop();
						Connection2 packet = this.friendData;
						ReaderState reader;
						(reader = new ReaderState()).setIndex(8);
						packet.writeTo(reader);
						this.friendData.slotCount = 0;
						this.friendData.slots.clear();
						this.listMenu.reset();
						this.push(new Message("Danh sách đen đã được xóa thành công!"));
						this.state = 101;
						return;
					}
					if (result.code == 1) {
						WidgetStack.getInstance().pop();
					}
					return;
				}
				if (result.code == 1) {
					this.exit();
					return;
				}
				if (result.code == 0) {
					DialogOption dialogOption;
					// Type-1 rows get codes 0, 1 and 2, while other rows lose code 0. Example: a
					// type-0 row gives pendingChoices {1, 2}, so menu row 0 shows tabLabels[1].
					if ((dialogOption = this.friendData.getSlot(this.listMenu.getCursorIndex())).type == 1) {
						byte[] choices = new byte[3];
						choices[1] = 1;
						choices[2] = 2;

						this.pendingChoices = choices;
					} else {
						this.pendingChoices = new byte[] { 1, 2 };
					}
					String[] labels = new String[this.pendingChoices.length];
					for (int idx = 0; idx < this.pendingChoices.length; idx++) {
						labels[idx] = this.tabLabels[this.pendingChoices[idx]];
					}
					OptionMenu.getExtraInstance().show(labels, GameConfig.screenWidth >> 1,
							this.listMenu.getCursorY());
					WidgetStack.getInstance().push(OptionMenu.getExtraInstance());
					this.state = 105;
					return;
				}
				if (key == 11) {
					MessageBox.getSecondaryInstance()
							.showConfirm("Bạn có chắc chắn muốn xóa danh sách đen không?");
					WidgetStack.getInstance().push(MessageBox.getSecondaryInstance());
					return;
				}
			} else if (this.state == 105) {
				if (result.code == 1) {
					WidgetStack.getInstance().pop();
					this.state = 101;
					return;
				}
				if (result.code == 0) {
					byte choice;
					// result.value is the menu row, and pendingChoices turns it back into a choice
					// code, so row 0 means code 1 when code 0 was left out.
					if ((choice = this.pendingChoices[result.value]) == 0) {
						WidgetStack.getInstance().pop();
						DialogOption dialogOption = this.friendData.getSlot(this.listMenu.getCursorIndex());
						this.subScreen = new EquipmentScreen(dialogOption.code, (byte) 1);
						this.state = 111;
						return;
					}
					if (choice == 1) {
						WidgetStack.getInstance().pop();
						// Choice 1 opens FriendActionDialog in mode 0 and passes this screen as
						// its owner.
						DialogOption dialogOption = this.friendData.getSlot(this.listMenu.getCursorIndex());
						(this.subScreen = new FriendActionDialog((byte) 0, dialogOption.code, dialogOption.text))
								.setOwner(this);
						this.state = 111;
						return;
					}
					if (choice == 2) {
						WidgetStack.getInstance().pop();
						StringBuffer buffer;
						(buffer = new StringBuffer())
								.append("Bạn có chắc chắn muốn xóa người này khỏi danh sách đen không?");
						MessageBox.getSecondaryInstance().showConfirm(buffer.toString());
						WidgetStack.getInstance().push(MessageBox.getSecondaryInstance());
						this.state = 104;
						return;
					}
				}
			} else if (this.state == 104) {
				// hasFlag is cleared before sending, so only the answer to this request ends the
				// wait checked in update's state 0.
				if (result.code == 0) {
					DialogOption dialogOption = this.friendData.getSlot(this.listMenu.getCursorIndex());
					this.friendData.hasFlag = false;
					this.friendData.sendRemove((byte) 1, dialogOption.code);
					WidgetStack.getInstance().pop();
					WidgetStack.getInstance().push(new LoadingScreen());
					this.state = 0;
					return;
				}
				if (result.code == 1) {
					WidgetStack.getInstance().pop();
					this.state = 101;
					return;
				}
			} else if (this.state == this.idleState && result.code == 1) {
				this.exit();
				return;
			}
		} else if (this.kind == 1) {
			if (this.state == 101) {
				KeyResult result;
				if ((result = WidgetStack.getInstance().dispatchKey(key)).code == 1) {
					this.exit();
					return;
				}
				if (result.code == 0) {
					FriendBlockScreen self = this;
					MenuOption menuOption;
					// Type-1 rows get codes 0 to 3, the referral toggle and 9; other rows get 0,
					// 4, 5 and the toggle. The toggle is 8 when enabled is set and 7 otherwise.
					// Example: a type-0 row with enabled set yields {0, 4, 5, 8}.
					if ((menuOption = self.friendData.getEntry(self.listMenu.getCursorIndex())).type == 1) {
						byte[] choices = new byte[6];
						choices[1] = 1;
						choices[2] = 2;
						choices[3] = 3;
						choices[4] = (byte) (menuOption.enabled ? 8 : 7);
						choices[5] = 9;
						self.pendingChoices = choices;
					} else {
						self.pendingChoices = new byte[4];
						self.pendingChoices[0] = 0;
						self.pendingChoices[1] = 4;
						self.pendingChoices[2] = 5;
						self.pendingChoices[self.pendingChoices.length - 1] = (byte) (menuOption.enabled ? 8 : 7);
					}
					String[] labels = new String[self.pendingChoices.length];
					for (int idx = 0; idx < self.pendingChoices.length; idx++) {
						labels[idx] = self.menuLabels[self.pendingChoices[idx]];
					}
					// Unlike kind 0, the menu is not pushed on the widget stack. paint draws it
					// directly in state 105, and onKey feeds it keys through handleKey2.
					OptionMenu.getExtraInstance().show(labels, GameConfig.screenWidth >> 1,
							self.listMenu.getCursorY());
					self.state = 105;
					return;
				}
			} else if (this.state == 105) {
				KeyResult result;
				if ((result = OptionMenu.getExtraInstance().handleKey2(key))
						.code == 1) {
					// Cancel only changes the state, since nothing was pushed that needs popping.
					this.state = 101;
					return;
				}
				if (result.code == 0) {
					int choice = result.value;
					// runChoice receives the choice code, not the menu row.
					this.runChoice(this.pendingChoices[choice]);
					return;
				}
			} else if (this.state == 0) {
				KeyResult result;
				// In kind 1, state 0 is the submenu opened by choice 9, and state 106 is the wait
				// after a removal request. Keys here always go to the alternate menu.
				if ((result = OptionMenu.getAltInstance().handleKey2(key))
						.code == 1) {
					this.state = 105;
					return;
				}
				if (result.code == 0) {
					int choice;
					// The alt menu's rows 0, 1 and 2 map to codes 4, 5 and 6. Row 2 exists only
					// for type-1 rows, as built by runChoice code 9.
					if ((choice = result.value) == 0) {
						this.runChoice(4);
						return;
					}
					if (choice == 1) {
						this.runChoice(5);
						return;
					}
					if (choice == 2) {
						this.runChoice(6);
						return;
					}
				}
			} else if (this.state == 103) {
				KeyResult result;
				// 103 waits on the removal result box; dismissing it pops the box and returns to
				// browsing.
				if ((result = WidgetStack.getInstance().dispatchKey(key)).code == 1) {
					WidgetStack.getInstance().pop();
					this.state = 101;
					return;
				}
			} else if (this.state == 111) {
				if (this.subScreen.onKey(key).code == 1) {
					WidgetStack.getInstance().enableAll(true);
					this.state = 101;
					return;
				}
			} else if (this.state == 104) {
				KeyResult result;
				if ((result = WidgetStack.getInstance().dispatchKey(key)).code == 0) {
					MenuOption menuOption = this.friendData.getEntry(this.listMenu.getCursorIndex());
					this.friendData.hasFlag = false;
					// Kind 1 sends sendRemove with 0 and the blacklist sends it with 1.
					this.friendData.sendRemove((byte) 0, menuOption.code);
					WidgetStack.getInstance().pop();
					WidgetStack.getInstance().push(new LoadingScreen());
					// As with the blacklist, the wait ends in update, here under state 106.
					this.state = 106;
					return;
				}
				if (result.code == 1) {
					WidgetStack.getInstance().pop();
					this.state = 101;
					return;
				}
			} else {
				KeyResult result;
				if (this.state == this.idleState && (result = WidgetStack.getInstance().dispatchKey(key)).code == 1) {
					this.exit();
					return;
				}
			}
		} else {
			KeyResult result;
			// Kind 2 is read-only: while browsing, back is the only result acted on.
			if (this.state == 101 && (result = WidgetStack.getInstance().dispatchKey(key)).code == 1) {
				this.exit();
			}
		}
	}

	/**
	 * Dispatches a kind-1 choice code against the entry under the cursor. Codes 0 to 3 and 5 to 8
	 * open a sub-screen and set state 111; code 4 asks for confirmation (104) and code 9 opens the
	 * alt menu (0). Codes outside 0 to 9 change nothing.
	 */
	private void runChoice(int choice) {
		if (choice == 0) {
			MenuOption menuOption;
			ChatSendScreen.setTarget((menuOption = this.friendData.getEntry(this.listMenu.getCursorIndex())).code,
					menuOption.text);
			// The chat form is a shared instance set up through static setters, then reused as the
			// sub-screen.
			ChatSendScreen.setMode(3);
			ChatSendScreen.setSendType((byte) 1);
			ChatSendScreen.getInstance().showForm();
			this.subScreen = ChatSendScreen.getInstance();
			this.state = 111;
			return;
		}
		if (choice == 1) {
			MenuOption menuOption = this.friendData.getEntry(this.listMenu.getCursorIndex());
			this.subScreen = new ActionSelectPanel(menuOption.code, (byte) 3);
			this.state = 111;
			return;
		}
		if (choice == 2) {
			MenuOption menuOption = this.friendData.getEntry(this.listMenu.getCursorIndex());
			this.subScreen = new EquipmentScreen(menuOption.code, (byte) 1);
			this.state = 111;
			return;
		}
		if (choice == 3) {
			MenuOption menuOption = this.friendData.getEntry(this.listMenu.getCursorIndex());
			this.subScreen = new InvitePanel((byte) 2, menuOption.code, menuOption.text);
			this.state = 111;
			return;
		}
		if (choice == 4) {
			MenuOption menuOption = this.friendData.getEntry(this.listMenu.getCursorIndex());
			StringBuffer buffer;
			(buffer = new StringBuffer())
					.append("Bạn có chắc chắn muốn xóa người này khỏi danh sách bạn bè của mình không?");
			// Entries with enabled set get an extra warning appended to the confirmation text.
			if (menuOption.enabled) {
				buffer.append(
						"Nếu người này xóa người bạn đó làm người giới thiệu của bạn, tư cách đề xuất sẽ bị loại.");
			}
			MessageBox.getSecondaryInstance().showConfirm(buffer.toString());
			WidgetStack.getInstance().push(MessageBox.getSecondaryInstance());
			this.state = 104;
			return;
		}
		if (choice == 5) {
			MenuOption menuOption = this.friendData.getEntry(this.listMenu.getCursorIndex());
			(this.subScreen = new FriendActionDialog((byte) 1, menuOption.code, menuOption.text)).setOwner(this);
			this.state = 111;
			return;
		}
		if (choice == 6) {
			MenuOption menuOption = this.friendData.getEntry(this.listMenu.getCursorIndex());
			this.subScreen = new InvitePanel((byte) 0, menuOption.code, menuOption.text);
			this.state = 111;
			return;
		}
		if (choice == 7) {
			MenuOption menuOption = this.friendData.getEntry(this.listMenu.getCursorIndex());
			this.subScreen = new ReferralConfirmPanel(menuOption.code, menuOption.text, (byte) 0);
			this.state = 111;
			return;
		}
		if (choice == 8) {
			MenuOption menuOption = this.friendData.getEntry(this.listMenu.getCursorIndex());
			this.subScreen = new ReferralConfirmPanel(menuOption.code, menuOption.text, (byte) 1);
			this.state = 111;
			return;
		}
		if (choice == 9) {
			MenuOption menuOption = this.friendData.getEntry(this.listMenu.getCursorIndex());
			// Type-1 rows get a third option, which the state-0 key handler maps to code 6.
			OptionMenu.getAltInstance().show(menuOption.type == 1 ? new String[] { "xóa bỏ", "Khối", "Mời bang hội" }
					: new String[] { "xóa bỏ", "Khối" }, GameConfig.screenWidth >> 1, this.listMenu.getCursorY());
			this.state = 0;
		}
	}

	/**
	 * Kind 1 resets the handler fetched from PacketDispatcher. Kind 0 resets its own reference and
	 * drops the sub-screen, handler and list. Every kind then clears the widget stack and leaves
	 * the scene.
	 */
	private void exit() {
		if (this.kind == 1) {
			PacketDispatcher.getFriendHandler().reset();
			TouchInput.flush();
		} else if (this.kind == 0) {
			this.friendData.reset();
			TouchInput.flush();
			this.subScreen = null;
			this.friendData = null;
			this.listMenu = null;
		}
		WidgetStack.getInstance().clear();
		this.pop();
	}

	@Override
	public void paint(Graphics graphics) {
		// The widget stack is drawn first so hints, option menus and sub-screens appear over the
		// list. The hint is skipped while loading (100) and in idleState, where no list exists.
		if (this.kind == 0) {
			WidgetStack.getInstance().paintAll(graphics);
			if (this.state != 100 && this.state != this.idleState) {
				UiRenderer.drawMessage(graphics);
				GraphicsUtil.placeholder();
			}
			if (this.state == 111) {
				this.subScreen.render(graphics);
				return;
			}
		} else if (this.kind == 1) {
			WidgetStack.getInstance().paintAll(graphics);
			if (this.state != 100 && this.state != this.idleState) {
				UiRenderer.drawMenuHint(graphics);
				GraphicsUtil.placeholder();
			}
			if (this.state == 105) {
				OptionMenu.getExtraInstance().paint(graphics);
			} else if (this.state == 0) {
				OptionMenu.getAltInstance().paint(graphics);
			}
			if (this.state == 111) {
				this.subScreen.render(graphics);
				return;
			}
		} else {
			WidgetStack.getInstance().paintAll(graphics);
			// Kind 2 draws the hint only when the list has entries.
			if (this.state != 100) {
				if (this.guildData.linkCount > 0) {
					UiRenderer.drawMenuHint(graphics);
				}
				GraphicsUtil.placeholder();
			}
		}
	}

	@Override
	public void paintRow(Graphics graphics, int index, int x, int y) {
		// Columns sit at x, x+120 and x+250, matching paintHeader. Type-1 rows color the name by
		// CharacterData rank color and draw a number in the last column; other rows use a fixed
		// color and print "không rõ" there.
		if (this.kind == 0) {
			DialogOption dialogOption;
			int color = (dialogOption = this.friendData.getSlot(index)).type == 1 ? CharacterData.getRankColor(dialogOption.subFlag)
					: 10066329;
			int color2 = dialogOption.type == 1 ? 16777215 : 10066329;
			GameUtil.drawStringColored(graphics, dialogOption.text, x, y + 1, 20, color);
			GameUtil.setClipScreen(graphics);
			if (dialogOption.subText != null) {
				GameUtil.drawStringColored(graphics, dialogOption.subText, x + 120, y + 1, 20, color2);
			}
			if (dialogOption.type == 1) {
				UiRenderer.drawNumber(graphics, 0, dialogOption.subCode, x + 250, y + Fonts.lineHeight / 2 - 4);
				return;
			}
			GameUtil.drawStringDefault(graphics, "không rõ", x + 250, y + 1, color2);
			return;
		} else {
			if (this.kind == 1) {
				MenuOption menuOption;
				int color = (menuOption = this.friendData.getEntry(index)).type == 1
						? CharacterData.getRankColor(menuOption.linkType) : 10066329;
				int color2 = menuOption.type == 1 ? 16777215 : 10066329;
				int offsetX = 0;
				if (menuOption.enabled) {
					// With enabled set, a 13x13 clip of returnIcon is drawn and the name shifts 15
					// pixels right to clear it. The y offset centres the icon: a 20-pixel line
					// gives y + 3.
					GameUtil.drawImageClipped(graphics, this.returnIcon, x, y + Fonts.lineHeight / 2 - 7, 50, 0, 13, 13);
					offsetX = 15;
				}
				GameUtil.drawStringColored(graphics, menuOption.text, x + offsetX, y + 1, 20, color);
				GameUtil.drawStringColored(graphics, menuOption.type == 1 ? menuOption.link : "Ngoại tuyến", x + 120,
						y + 1, 20, color2);
				if (menuOption.type == 1) {
					UiRenderer.drawNumber(graphics, 0, menuOption.linkValue, x + 250, y + Fonts.lineHeight / 2 - 4);
					return;
				}
				GameUtil.drawStringDefault(graphics, "không rõ", x + 250, y + 1, color2);
				return;
			}
			// The row index reads four parallel arrays on guildData, which must each hold at least
			// linkCount entries, the size the list was built with. The range is centred by
			// (lineHeight + 4 - 9) / 2, giving 3 for a 12-pixel line.
			GameUtil.drawStringColored(graphics, this.guildData.linkNames[index], x, y + 1, 20, 65535);
			UiRenderer.drawNumberRange(graphics, 0, this.guildData.linkValues[index], this.guildData.linkLimits[index],
					x + 160, y + (Fonts.lineHeight + 4 - 9) / 2);
			GameUtil.drawStringColored(graphics,
					"Còn lại" + this.guildData.linkFlags[index] + "hạng hai", x + 225, y + 1, 20, 16777215);
		}
	}

	@Override
	public void paintHeader(Graphics graphics, int x, int y) {
		if (this.kind == 0) {
			SpriteBase sprites;
			(sprites = GraphicsUtil.getRewardSprites()).drawFrame(graphics, x, y, 0);
			sprites.drawFrame(graphics, x + 120, y, 1);
			sprites.drawFrame(graphics, x + 250, y, 2);
			return;
		}
		if (this.kind == 1) {
			SpriteBase sprites;
			(sprites = GraphicsUtil.getRewardSprites()).drawFrame(graphics, x, y, 0);
			sprites.drawFrame(graphics, x + 120, y, 9);
			sprites.drawFrame(graphics, x + 250, y, 2);
			return;
		}
		SpriteBase sprites;
		(sprites = GraphicsUtil.getRewardSprites()).drawFrame(graphics, x, y, 30);
		sprites.drawFrame(graphics, x + 160, y, 31);
		sprites.drawFrame(graphics, x + 225, y, 32);
	}

	/**
	 * Indexed by kind-0 choice codes: 0 opens EquipmentScreen, 1 opens FriendActionDialog and 2
	 * opens the removal confirmation.
	 */
	private String[] tabLabels = new String[] { "Kiểm tra", "bạn", "Di dời" };

	/**
	 * Maps the open option menu's rows to choice codes; it is rebuilt each time that menu opens.
	 */
	private byte[] pendingChoices;

	/**
	 * Created in update once data arrives; null before then and after a kind-0 exit.
	 */
	private BoundedListView listMenu;

	/**
	 * Used only in state 111, when update, onKey and paint forward to it.
	 */
	private Panel subScreen;

	private ItemInfo2 friendData;

	private PlayerStateMessage guildData;

	private byte modeFriend = 0;

	/**
	 * The state entered after an empty-list message; its value 1 differs from every other state
	 * used here.
	 */
	private byte idleState = 1;

	/**
	 * Indexed by kind-1 choice codes 0 to 9, as built in onKey and dispatched by runChoice.
	 */
	private String[] menuLabels = new String[] { "trò chuyện riêng tư", "hoạt động", "Kiểm tra",
			"Lập nhóm", "xóa bỏ", "Khối", "Mời bang hội", "Đặt theo khuyến nghị", "Hủy đề xuất", "khác" };

	private final byte variant;

	private Image returnIcon;
}
