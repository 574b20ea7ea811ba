/*
 * Runs a singleton chat scene with six tabs, indexes 0 to 5, each a ChannelList of ChatSlot rows.
 * A byte state machine drives input. Idle switches tabs and opens a per-tab option menu, and
 * browsing moves a row cursor and opens a per-entry menu. The chosen menuItems index selects both
 * the label in menuLabels and the case in runAction. runAction then pushes another scene, opens an
 * overlay in state 111 with returnState recording where to come back, or sends a request and
 * waits. update polls flags on the system and live packet handlers and turns replies and the
 * static pendingError into message boxes, which paint draws over the current list.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ChatScreen3 extends Scene {

	// screen states
	private byte stateIdle = 0;
	private byte stateBrowsing = 1;
	private byte stateReserved = 2;
	private byte stateTabMenu = 3;
	private byte stateEntryMenu = 4;
	private byte stateNoticeWait = 5;
	private byte stateNoticeShown = 6;
	private byte stateValueWait = 7;
	private byte stateValueShown = 8;
	private byte stateExtraWait = 9;
	private byte stateExtraShown = 10;
	private byte stateCloseWait = 11;
	private byte stateCloseShown = 12;

	/**
	 * Handed to UiRenderer.setData in init.
	 */
	private static final byte[] menuCodes = { 6, 7, 8, 9, 10, 11 };

	/**
	 * menuItems holds indexes into this array, and runAction switches on the same indexes, so each
	 * label's position must match its case number.
	 */
	private static final String[] menuLabels = { "chat", "làm hành động", "trò chuyện", "Kiểm tra", "Lập nhóm", "bạn",
			"Xóa chat", "danh sách đen", "danh sách bạn bè", "Lịch sử", "Kiểm tra", "gửi tin nhắn", "Gửi câu hỏi",
			"Yêu cầu nhóm", "bạn", "xem livestream", "Cài đặt màu", "Xem kết quả", "Truy vấn phần thưởng",
			"Kỷ lục giảm giá", "Chuyển đổi thành đội", "liên hệ xã hội", "Cấm", "quản trị viên", "Cài đặt phân phối",
			"Điểm ném", "Thông tin lãnh thổ", "triệu hồi", "Mời bang hội", "trêu chọc", "Bật livestream",
			"Đóng livestream", "Thoát xem" };

	/**
	 * The state to restore when an overlay or message box closes; -1 means none, and state 103
	 * then falls back to idle.
	 */
	private byte returnState = -1;

	/**
	 * Once a tab holds this many rows, addEntry calls setOffset before adding the next one.
	 */
	private byte maxEntries = 30;

	/**
	 * One list per tab; keys 0 and 2 keep currentTab within 0 to 5, matching this array's six
	 * slots.
	 */
	private ChannelList[] channels;

	private byte spacing = 2;

	/**
	 * Static so it can be set without the instance; update reads it once per frame and resets it
	 * to -1, with 0 cleared silently.
	 */
	private static byte pendingError = -1;

	private Panel overlay;

	/**
	 * Set by markDirty; the next init then opens tab 3 and clears it, and reset clears it too.
	 */
	private boolean pendingPrivateTab = false;

	/**
	 * init sets this to -1. When it is anything else, leaving the idle screen with key 22 calls
	 * pop twice instead of once.
	 */
	private static int pendingIndex = 0;

	private int panelX = 16;

	private int panelTop = 35;

	/**
	 * Computed in the constructor as topRect height minus panelTop minus 40.
	 */
	private int panelHeight;

	/**
	 * Screen width less a 16-pixel margin on each side; a 240-pixel screen gives 208.
	 */
	private int panelWidth = GameConfig.screenWidth - 2 * panelX;

	private int lineHeight;

	/**
	 * Integer rows that fit in the panel; a 245-pixel panel with 16-pixel lines gives 15.
	 */
	private int visibleRows;

	private byte currentTab;

	/**
	 * Codes of the option menu now open, or null when none is; paint draws OptionMenu only while
	 * this is non-null.
	 */
	private byte[] menuItems;

	private static ChatScreen3 instance;

	/**
	 * Set only by action 22. When the overlay returns code 0 while this is set, the screen goes to
	 * state 103 and later returns to browsing.
	 */
	private ChatBanScreen tradeOverlay;

	/**
	 * Empties every tab, drops a pending switch to tab 3 and clears next.
	 */
	public final void reset() {
		for (int i = 0; i < channels.length; i++)
			channels[i].clear();
		pendingPrivateTab = false;
		next = null;
	}

	/**
	 * Reads GameConfig.topRect and Fonts.lineHeight, so both need values before the first
	 * getInstance. A lineHeight of 0 would make the integer division throw ArithmeticException.
	 */
	private ChatScreen3() {
		panelHeight = GameConfig.topRect.height - panelTop - 40;
		lineHeight = Fonts.lineHeight;
		visibleRows = panelHeight / lineHeight;
		if (channels == null) {
			channels = new ChannelList[6];
			for (int i = 0; i < 6; i++)
				channels[i] = new ChannelList(maxEntries, visibleRows);
		}
		instance = this;
	}

	public static ChatScreen3 getInstance() {
		if (instance == null)
			instance = new ChatScreen3();
		return instance;
	}

	/**
	 * Outside battle it marks the controller as transitioning. It also resets pendingIndex,
	 * consumes a pending switch to tab 3, returns the current tab to idle, and installs the menu
	 * codes and the key hint.
	 */
	public final void init() {
		if (GameController.getInstance().getState() != GameController.STATE_BATTLE)
			GameController.getInstance().setTransitioning(true);
		pendingIndex = -1;
		if (pendingPrivateTab) {
			currentTab = 3;
			pendingPrivateTab = false;
		}
		refreshCurrent();
		UiRenderer.setData(menuCodes);
		UiRenderer.showMessage(GameConfig.leftRightKeyLabel + "ch\u1ecdn k\u00eanh," + GameConfig.upDownKeyLabel
				+ "Ch\u1ecdn ng\u01b0\u1eddi ch\u01a1i t\u01b0\u01a1ng \u1ee9ng");
	}

	/**
	 * Unlike the plain key-driven tab change, this also refreshes the rows and updates the
	 * renderer's page index at once.
	 */
	public final void selectTab(byte tab) {
		currentTab = tab;
		refreshCurrent();
		UiRenderer.setPageIndex(tab);
	}

	/**
	 * Forces the idle state, then activates the list and deselects and refreshes every row so no
	 * old highlight stays.
	 */
	private void refreshCurrent() {
		state = 0;
		if (channels[currentTab].size() > 0) {
			channels[currentTab].setActive(true, false);
			for (int i = 0; i < channels[currentTab].size(); i++) {
				ChatSlot slot = channels[currentTab].get(i);
				slot.getItem().setSelected(false);
				slot.getItem().refresh();
			}
		}
	}

	/**
	 * For a full list, setOffset runs before add. When the list is idle (cursor -1) it gets 1 for
	 * tab 0 and 0 for other tabs. Example: tab 2 full with cursor 3 calls setOffset(0) then
	 * setIndex(2). Tab 0 with cursor 0 or 1 instead gets setOffset(cursor + 1).
	 */
	public final void addEntry(int tab, ChatSlot chatSlot) {
		ChannelList ch = channels[tab];
		byte idx = ch.getCursor();
		if (tab == currentTab) {
			if (ch.size() >= maxEntries) {
				if (tab == 0) {
					if (idx == -1) {
						ch.setOffset(1);
					} else if (idx == 0) {
						ch.setOffset(idx + 1);
					} else if (idx == 1) {
						ch.setOffset(idx + 1);
					} else {
						ch.setOffset(1);
						ch.setIndex((byte) (idx - 1));
					}
				} else if (idx == -1) {
					ch.setOffset(0);
				} else if (idx == 0) {
					ch.setOffset(idx + 1);
				} else {
					ch.setOffset(0);
					ch.setIndex((byte) (idx - 1));
				}
			}
			ch.add(chatSlot);
			// An idle list is reactivated; one being browsed is only refreshed, so its cursor
			// stays.
			if (idx == -1)
				ch.setActive(true, false);
			else
				ch.refresh();
		} else {
			if (ch.size() >= maxEntries)
				if (tab == 0)
					ch.setOffset(1);
				else
					ch.setOffset(0);
			ch.add(chatSlot);
		}
	}

	/**
	 * Order matters: frame, tabs (highlighted only when idle) and message first, then the clipped
	 * list. The clip is reset before the menus so they can extend past the panel.
	 */
	public final void paint(Graphics g) {
		UiRenderer.drawScreen(g, 4);
		UiRenderer.setPageIndex(currentTab);
		UiRenderer.drawTabs(g, state == stateIdle);
		UiRenderer.drawFramedPanel(g, panelX - 8, panelTop - 4, panelWidth + 16, panelHeight + 8, 2305320, 255);
		UiRenderer.drawMessage(g);
		if (channels[currentTab].size() > 0)
			g.setClip(panelX, panelTop, panelWidth, panelHeight);
		channels[currentTab].paint(g, panelX, panelTop, panelWidth, lineHeight);
		// Only one layer is drawn over the list: a message box (103 or any shown state), the
		// overlay (111), or the loading indicator for a waiting state.
		if (state == 103 || state == stateNoticeShown || state == stateExtraShown || state == stateValueShown
				|| state == stateCloseShown)
			MessageBox.getInstance().paint(g);
		else if (state == 111)
			overlay.render(g);
		else if (state == stateNoticeWait || state == stateExtraWait || state == stateValueWait
				|| state == stateCloseWait) {
			UiRenderer.drawLoading(g);
		}
		g.setClip(0, 0, GameConfig.screenWidth, GameConfig.topRect.height);
		if (menuItems != null)
			if (state == stateTabMenu) {
				// 0xFFFFFF, white, for the menu text.
				g.setColor(16777215);
				OptionMenu.getInstance().paint(g);
			} else if (state == stateEntryMenu) {
				g.setColor(16777215);
				OptionMenu.getInstance().paint(g);
			}
		// State 106 draws the widget stack, which holds the LoadingScreen pushed by action 12.
		if (state == 106)
			WidgetStack.getInstance().paintAll(g);
	}

	/**
	 * The menu, browsing, message box and overlay states each handle the key and return. Only idle
	 * and 103 reach the general handling below.
	 */
	public final void onKey(int key) {
		if (state == stateIdle) {
			int action = SettingsScreen.settingForKey(key);
			// A key whose setting maps to 4 leaves the screen from idle.
			if (action == 4) {
				pop();
				return;
			}
			if (key == 3)
				return;
		}
		if (state == stateTabMenu) {
			// Code 0 runs the chosen item; code 1 closes the tab menu and returns to idle.
			KeyResult keyResult = OptionMenu.getInstance().handleKey2(key);
			if (keyResult.code == 0)
				runAction(keyResult.value);
			else if (keyResult.code == 1) {
				state = stateIdle;
				menuItems = null;
			}
			return;
		}
		if (state == stateEntryMenu) {
			KeyResult keyResult2 = OptionMenu.getInstance().handleKey2(key);
			// Code 1 here returns to browsing, since this menu belongs to a selected row.
			if (keyResult2.code == 0)
				runAction(keyResult2.value);
			else if (keyResult2.code == 1) {
				state = stateBrowsing;
				menuItems = null;
			}
			return;
		}
		if (state == stateBrowsing) {
			// Opens the entry menu only for a selected row whose amount is not negative and that
			// carries data.
			if (key == 21 || key == 5) {
				byte i = channels[currentTab].getCursor();
				if (i >= 0) {
					ChatSlot slot = channels[currentTab].get(i);
					int amount = slot.getItem().getAmount();
					if (amount >= 0) {
						int[] data = slot.getItem().getData();
						if (data != null) {
							// the entry type is kept in the top byte of the first value
							int type = data[0] >> 24;
							int menuX;
							// Type 99 rows are players, and data[1] is their id. The player's own
							// row gets items 1 and 29. Others get seven items. Tab 4 without the
							// debug case gives 2,1,3,27,4,21,15. Debug on tab 1 or 2 gives
							// 2,1,3,4,21,22,15. Otherwise the list is 2,1,3,4,21,15,29.
							if (type == 99) {
								int idx = data[1];
								menuItems = null;
								if (idx == GameContext.getInstance().getPlayer().getId()) {
									menuItems = new byte[2];
									menuItems[0] = 1;
									menuItems[1] = 29;
								} else {
									if (GameConfig.debugMode
											&& (currentTab == 1 || currentTab == 2)) {
										menuItems = new byte[7];
										menuItems[5] = 22;
										menuItems[6] = 15;
									} else if (currentTab == 4) {
										menuItems = new byte[7];
										menuItems[6] = 15;
									} else {
										menuItems = new byte[7];
										menuItems[5] = 15;
										menuItems[6] = 29;
									}
									menuItems[0] = 2;
									menuItems[1] = 1;
									menuItems[2] = 3;
									// Tab 4 shifts the later items one place so 27 fits,
									// overwriting the slot 5 set above with 21.
									if (currentTab == 4) {
										menuItems[3] = 27;
										menuItems[4] = 4;
										menuItems[5] = 21;
									} else {
										menuItems[3] = 4;
										menuItems[4] = 21;
									}
								}
							} else if (type == 98) {
								menuItems = new byte[1];
								menuItems[0] = 12;
							} else {
								menuItems = new byte[1];
								menuItems[0] = 10;
							}
							// The entry menu is centred for a five-character width and placed at
							// the cursor row. If its bottom plus a 10-pixel margin passes the
							// panel bottom, it moves up by its height plus 10, less one line. A
							// result of 16 or less falls back to panelTop. Example: menuY 230,
							// three items, lineHeight 16, panel bottom 35 + 245 gives 230+48+10 =
							// 288 > 280, so menuY becomes 230-58+16 = 188.
							menuX = (GameConfig.screenWidth - 5 * Fonts.charWidth) / 2;
							int menuY = channels[currentTab].computeHeight(panelTop, lineHeight);
							int height = menuItems.length * lineHeight;
							if (menuY + height + 10 > panelTop + panelHeight)
								menuY = menuY - (height + 10) + lineHeight;
							if (menuY <= 16)
								menuY = panelTop;
							OptionMenu.getInstance().show(buildLabels(), menuX, menuY);
							state = stateEntryMenu;
						}
					}
				}
			} else if (key == 22) {
				state = 0;
				int count = channels[currentTab].size();
				byte cursor = channels[currentTab].getCursor();
				if (count > 0) {
					ChatSlot slot = channels[currentTab].get(cursor);
					slot.getItem().setSelected(false);
					slot.getItem().refresh();
				}
				channels[currentTab].setIndex((byte) -1);
			} else if (key == 3) {
				int count = channels[currentTab].size();
				// At a full list this leaves browsing and refreshes the last row instead of
				// moving.
				if (channels[currentTab].isFull()) {
					state = 0;
					channels[currentTab].setIndex((byte) -1);
					ChatSlot slot = channels[currentTab].get(count - 1);
					slot.getItem().refresh();
				} else
					channels[currentTab].move(key);
			} else if (key == 1) {
				channels[currentTab].move(key);
			} else if (key == 0) {
				byte cursor = channels[currentTab].getCursor();
				ChatSlot slot = channels[currentTab].get(cursor);
				// When the row's isFull is false and the cursor is on the last row, browsing ends
				// with the list deactivated; otherwise the cursor moves. When isFull is true
				// nothing happens.
				if (!slot.getItem().isFull()) {
					int count = channels[currentTab].size();
					if (cursor == count - 1) {
						state = 0;
						channels[currentTab].setActive(false, false);
						ChatSlot slot2 = channels[currentTab].get(count - 1);
						slot2.getItem().refresh();
					} else {
						channels[currentTab].move(key);
					}
				}
			} else if (key == 2) {
				channels[currentTab].move(key);
			}
			return;
		}
		// menuItems is still set, so dismissing the notice reopens the entry menu it came from.
		if (state == stateNoticeShown) {
			KeyResult keyResult4 = MessageBox.getInstance().handleKey2(key);
			if (keyResult4.code == 1)
				state = stateEntryMenu;
			return;
		}
		if (state == stateExtraShown || state == stateValueShown || state == stateCloseShown) {
			KeyResult keyResult5 = MessageBox.getInstance().handleKey2(key);
			if (keyResult5.code == 1)
				state = state == stateExtraShown ? stateBrowsing : stateTabMenu;
			return;
		}
		if (state == 111) {
			// Code 1 closes the overlay and restores returnState. Code 0 counts only for the ban
			// overlay, which then shows the message box.
			KeyResult overlayResult = overlay.onKey(key);
			int action = overlayResult.code;
			if (action == 1) {
				state = returnState;
				returnState = -1;
				tradeOverlay = null;
			} else if (action == 0 && tradeOverlay != null) {
				state = 103;
				returnState = stateBrowsing;
				tradeOverlay = null;
			}
			return;
		}
		// Key 12 does nothing in idle or 103.
		if (key == 12) {
			return;
		}
		if (key == 21 || key == 5) {
			if (state == stateIdle) {
				// Tab 0 has no tab menu.
				if (currentTab > 0) {
					byte tab = currentTab;
					if (tab > 0) {
						menuItems = null;
						if (tab == 3) {
							menuItems = new byte[5];
							menuItems[0] = 11;
							menuItems[1] = 9;
							menuItems[2] = 14;
							menuItems[3] = 19;
							menuItems[4] = 6;
						} else if (tab == 1) {
							// Before tab 1's menu opens, a request with type code 0 and index 48
							// is written to the system handler.
							Connection2 handler = PacketDispatcher.getSystemHandler();
							ReaderState packet = new ReaderState();
							packet.setTypeCode((byte) 0);
							packet.setIndex(48);
							handler.writeTo(packet);
							menuItems = new byte[8];
							menuItems[3] = 23;
							menuItems[4] = 6;
							menuItems[0] = 0;
							menuItems[1] = 1;
							menuItems[2] = 16;
							menuItems[5] = 30;
							menuItems[6] = 31;
							menuItems[7] = 32;
						} else if (tab == 2) {
							menuItems = new byte[6];
							menuItems[0] = 0;
							menuItems[1] = 1;
							menuItems[2] = 17;
							menuItems[3] = 16;
							menuItems[4] = 18;
							menuItems[5] = 6;
						} else if (tab == 5) {
							menuItems = new byte[6];
							menuItems[0] = 0;
							menuItems[1] = 1;
							menuItems[2] = 26;
							menuItems[3] = 18;
							menuItems[4] = 25;
							menuItems[5] = 6;
						} else {
							// Tab 4's menu grows when the server list is non-empty and on its
							// default entry, and grows more when ServerList.kind is 4.
							if (tab == 4 && ServerList.getInstance().size() > 0
									&& ServerList.getInstance().isCurrentDefault()) {
								if (ServerList.kind == 4) {
									menuItems = new byte[6];
									menuItems[0] = 0;
									menuItems[1] = 1;
									menuItems[2] = 20;
									menuItems[3] = 24;
									menuItems[4] = 25;
									menuItems[5] = 6;
								} else {
									menuItems = new byte[5];
									menuItems[0] = 0;
									menuItems[1] = 1;
									menuItems[2] = 24;
									menuItems[3] = 25;
									menuItems[4] = 6;
								}
							} else if (tab == 4) {
								menuItems = new byte[4];
								menuItems[0] = 0;
								menuItems[1] = 1;
								menuItems[2] = 25;
								menuItems[3] = 6;
							} else {
								menuItems = new byte[3];
								menuItems[0] = 0;
								menuItems[1] = 1;
								menuItems[2] = 6;
							}
						}
					}
					// place the menu under the tab, kept inside the panel
					int action = 2 * Fonts.charWidth + Fonts.charWidth / 2
							+ (currentTab - 1) * 3 * Fonts.charWidth + 2;
					int menuY = 3 + lineHeight;
					int size = 5 * Fonts.charWidth;
					// Example with charWidth 12 and a 224-pixel panel right edge: tab 3 gives x
					// 104, and 104+60 fits. Tab 5 gives 176, and 176+60 = 236 > 224, so x becomes
					// 164.
					if (action + size > panelX + panelWidth)
						action = panelX + panelWidth - size;
					OptionMenu.getInstance().show(buildLabels(), action, menuY);
					state = stateTabMenu;
				}
			} else if (state == 103) {
				// Dismissing a message box returns to the saved state, or to idle when none was
				// saved.
				if (returnState >= 0) {
					state = returnState;
					returnState = -1;
				} else
					state = stateIdle;
			}
		} else if (key == 22) {
			// Before leaving, the cursor and the selection on every row of every tab are cleared,
			// so the screen reopens clean.
			if (state == stateIdle) {
				Scene prev = this.previous;
				channels[currentTab].setIndex((byte) -1);
				channels[currentTab].setActive(true, false);
				state = 0;
				for (int i = 0; i < channels.length; i++)
					for (int j = 0; j < channels[i].size(); j++) {
						ChatSlot slot = channels[i].get(j);
						slot.getItem().setSelected(false);
					}
				pop();
				if (pendingIndex != -1)
					pop();
			} else if (state == 103) {
				if (returnState >= 0) {
					state = returnState;
					returnState = -1;
				} else
					state = stateIdle;
			}
		} else if (key == 1) {
			// Entering browsing selects the newest, last row.
			if (state == stateIdle)
				if (channels[currentTab].size() > 0) {
					state = stateBrowsing;
					channels[currentTab].setIndex((byte) (channels[currentTab].size() - 1));
					byte value = channels[currentTab].getCursor();
					ChatSlot slot = channels[currentTab].get(value);
					slot.getItem().select();
					channels[currentTab].refresh();
				}
		} else if (key == 0) {
			// Changes tab without selectTab. paint updates the page index each frame, but the rows
			// are not refreshed here.
			if (state == stateIdle)
				if (currentTab > 0)
					channels[--currentTab].setActive(true, false);
		} else if (key == 2 && state == stateIdle)
			if (currentTab < 5)
				channels[++currentTab].setActive(true, false);
	}

	/**
	 * Maps each code to its label; codes 0,1,6 give "chat", "làm hành động", "Xóa chat".
	 */
	private String[] buildLabels() {
		String[] labels = new String[menuItems.length];
		for (int i = 0; i < menuItems.length; i++)
			labels[i] = menuLabels[menuItems[i]];
		return labels;
	}

	/**
	 * The actionIdx value is the position chosen in the open menu. The first switch loads the
	 * target player's id and name from the selected row, only for the player actions listed. For
	 * other actions user_id stays -1 and name stays null.
	 */
	private void runAction(int actionIdx) {
		String name = null;
		int user_id = -1;
		// actions that work on the selected player
		switch (menuItems[actionIdx]) {
		case 2:
		case 3:
		case 4:
		case 5:
		case 7:
		case 12:
		case 15:
		case 22:
		case 27:
		case 28:
			// The target's id is read from data[1], the same value compared with the player's id
			// when the entry menu was built.
			ChatSlot slot = channels[currentTab].getCurrent();
			user_id = slot.getItem().getData()[1];
			name = slot.getItem().getName();
		}
		switch (menuItems[actionIdx]) {
		// Opens the send form for the current tab's channel and returns to idle when closed.
		case 0:
			ChatSendScreen.setMode(currentTab);
			ChatSendScreen.setSendType((byte) 0);
			ChatSendScreen.getInstance().showForm();
			overlay = ChatSendScreen.getInstance();
			returnState = stateIdle;
			state = 111;
			break;
		case 1:
			// From the tab menu the panel gets target 0 and the allowed channel of tab
			// currentTab-1. Tab menus exist only for tabs 1 to 5, so that index is 0 to 4. From
			// the entry menu it gets the row's id and later returns to browsing.
			returnState = state;
			int targetId = 0;
			byte maxLen = 0;
			if (returnState == stateTabMenu) {
				maxLen = ChatChannel.allowedChannels[currentTab - 1];
			} else if (returnState == stateEntryMenu) {
				returnState = stateBrowsing;
				ChatSlot chatSlot = channels[currentTab].getCurrent();
				targetId = chatSlot.getItem().getData()[1];
				if (currentTab > 0)
					maxLen = ChatChannel.allowedChannels[currentTab - 1];
			}
			overlay = new ActionSelectPanel(targetId, maxLen);
			state = 111;
			break;
		case 2:
			// Chatting with oneself shows a box instead, returning to the current state.
			if (GameContext.getInstance().getPlayer().getId() != user_id) {
				ChatSendScreen.setTarget(user_id, name);
				ChatSendScreen.setMode(3);
				ChatSendScreen.setSendType((byte) 0);
				ChatSendScreen.getInstance().showForm();
				overlay = ChatSendScreen.getInstance();
				returnState = stateBrowsing;
				state = 111;
			} else {
				returnState = state;
				MessageBox.getInstance().showText("Đừng trò chuyện với chính mình");
				state = 103;
			}
			break;
		case 3:
			if (GameContext.getInstance().getPlayer().getId() == user_id) {
				returnState = state;
				MessageBox.getInstance().showText("Kh\u00f4ng th\u1ec3 t\u1ef1 ki\u1ec3m tra!");
				state = 103;
			} else {
				overlay = new EquipmentScreen(user_id, (byte) 5);
				returnState = stateBrowsing;
				state = 111;
			}
			break;
		case 4:
			if (GameContext.getInstance().getPlayer().getId() == user_id) {
				returnState = state;
				MessageBox.getInstance().showText(
						"B\u1ea1n kh\u00f4ng th\u1ec3 th\u00e0nh l\u1eadp m\u1ed9t \u0111\u1ed9i v\u1edbi ch\u00ednh m\u00ecnh.");
				state = 103;
			} else {
				overlay = new InvitePanel((byte) 2, user_id, name);
				returnState = stateBrowsing;
				state = 111;
			}
			break;
		case 5:
			overlay = new FriendActionDialog((byte) 0, user_id, name);
			returnState = stateBrowsing;
			state = 111;
			break;
		case 6:
			// Empties only the current tab.
			channels[currentTab].clear();
			state = 0;
			break;
		case 7:
			overlay = new FriendActionDialog((byte) 1, user_id, name);
			returnState = stateBrowsing;
			state = 111;
			break;
		case 8:
			break;
		case 9:
			push(new StatsScreen());
			break;
		case 10:
			ChatSlot chatSlot2 = channels[currentTab].getCurrent();
			int user_id3 = chatSlot2.getItem().getData()[1];
			// Clears hasArgs before sending so update reacts only to this reply. Meanwhile state 5
			// shows the loader.
			PacketDispatcher.getSystemHandler().hasArgs = false;
			PacketDispatcher.getSystemHandler().sendIndexed(chatSlot2.getKind(), user_id3);
			state = stateNoticeWait;
			break;
		case 11:
			ChatSendScreen.setTarget(-1, null);
			ChatSendScreen.setMode(3);
			// a plain message: a GM question or report sent before must not carry its form over
			ChatSendScreen.setSendType((byte) 0);
			ChatSendScreen.getInstance().showForm();
			overlay = ChatSendScreen.getInstance();
			returnState = stateIdle;
			state = 111;
			break;
		case 12:
			ChatSendScreen.setTarget(user_id, name);
			ChatSendScreen.setMode(3);
			ChatSendScreen.setSendType((byte) 2);
			PacketDispatcher.getSystemHandler().hasValues = false;
			PacketDispatcher.getSystemHandler().sendHeartbeat();
			WidgetStack.getInstance().push(new LoadingScreen());
			// State 106 paints the screen stack over this screen. update pops LoadingScreen once
			// hasValues is set, then opens the send form.
			state = 106;
			break;
		case 13:
			break;
		case 14:
			push(new FriendBlockScreen((byte) 1));
			break;
		case 15:
			// The reply sets hasExtra, update then shows extraText in state 10, and dismissal
			// returns to browsing.
			PacketDispatcher.getLiveHandler().hasExtra = false;
			PacketDispatcher.getLiveHandler().sendRequestValue(user_id);
			state = stateExtraWait;
			break;
		case 16:
			push(new ColorPickerScreen());
			break;
		case 17:
		// Both codes open the results screen in mode 1.
		case 26:
			push(new BattleResultScreen(currentTab, (byte) 1));
			break;
		case 18:
			push(new BattleResultScreen(currentTab, (byte) 2));
			break;
		case 19:
			push(new CouponMenu());
			break;
		case 20:
			overlay = new TeamConfirmScreen();
			returnState = stateIdle;
			state = 111;
			break;
		case 21:
			// Replaces the open menu with a player submenu: items 5 and 7, plus 28 on tabs 2, 3
			// and 4. The state stays the entry menu, so the next choice indexes this new array. It
			// is placed like the entry menu.
			menuItems = new byte[2];
			menuItems[0] = 5;
			menuItems[1] = 7;
			if (currentTab == 3 || currentTab == 2 || currentTab == 4) {
				menuItems = new byte[3];
				menuItems[0] = 5;
				menuItems[1] = 7;
				menuItems[2] = 28;
			}
			int menuX = (GameConfig.screenWidth - 5 * Fonts.charWidth) / 2;
			int menuY = channels[currentTab].computeHeight(panelTop, lineHeight);
			int height = menuItems.length * lineHeight;
			if (menuY + height + 10 > panelTop + panelHeight)
				menuY = menuY - (height + 10) + lineHeight;
			if (menuY <= 16)
				menuY = panelTop;
			OptionMenu.getInstance().show(buildLabels(), menuX, menuY);
			break;
		case 22:
			tradeOverlay = null;
			// Kept in tradeOverlay so the overlay's code 0 can be told apart from other overlays.
			tradeOverlay = new ChatBanScreen(user_id, name);
			overlay = tradeOverlay;
			returnState = state;
			state = 111;
			break;
		case 23:
			overlay = new ItemListScreen();
			returnState = state;
			state = 111;
			break;
		case 24:
			// Same placement as the tab menu, passed on to the invite panel.
			int menuX2 = 2 * Fonts.charWidth + Fonts.charWidth / 2
					+ (currentTab - 1) * 3 * Fonts.charWidth + 2;
			int menuY2 = 3 + lineHeight;
			int len = 5 * Fonts.charWidth;
			if (menuX2 + len > panelX + panelWidth)
				menuX2 = panelX + panelWidth - len;
			overlay = new InvitePanel((byte) 4, menuX2, menuY2);
			returnState = stateIdle;
			state = 111;
			break;
		case 25:
			// Sends a request without changing state or waiting.
			PacketDispatcher.getSystemHandler().sendDetails(currentTab, (byte) 1, (byte) -1, (byte) -1, -1);
			break;
		case 27:
			overlay = new FriendActionDialog((byte) 2, user_id, name);
			returnState = stateBrowsing;
			state = 111;
			break;
		case 28:
			overlay = new InvitePanel((byte) 0, user_id, name);
			returnState = stateBrowsing;
			state = 111;
			break;
		case 29:
			// Works like action 1, but from the entry menu it also reads the row's name. From the
			// tab menu, name stays null because 29 is not in the first switch.
			returnState = state;
			int targetId2 = 0;
			byte maxLen2 = 0;
			if (returnState == stateTabMenu) {
				maxLen2 = ChatChannel.allowedChannels[currentTab - 1];
			} else if (returnState == stateEntryMenu) {
				returnState = stateBrowsing;
				ChatSlot chatSlot3 = channels[currentTab].getCurrent();
				targetId2 = chatSlot3.getItem().getData()[1];
				if (currentTab > 0)
					maxLen2 = ChatChannel.allowedChannels[currentTab - 1];
				name = chatSlot3.getItem().getName();
			}
			overlay = new ItemSlot(targetId2, maxLen2, name);
			state = 111;
			break;
		case 30:
			// user_id is still -1 here, as 30 and 31 are not player actions. The reply is shown in
			// state 8.
			PacketDispatcher.getLiveHandler().hasValue = false;
			PacketDispatcher.getLiveHandler().sendSetValue(user_id, 1);
			state = stateValueWait;
			break;
		case 31:
			PacketDispatcher.getLiveHandler().hasValue = false;
			PacketDispatcher.getLiveHandler().sendSetValue(user_id, 0);
			state = stateValueWait;
			break;
		case 32:
			// The reply sets hasFlag and is shown in state 12.
			PacketDispatcher.getLiveHandler().hasFlag = false;
			PacketDispatcher.getLiveHandler().sendClose();
			state = stateCloseWait;
			break;
		}
	}

	/**
	 * Each frame, in order: finish a pending action-12 load, hide the tooltip, and show any
	 * pending error. Then either update the overlay and stop, or turn handler replies into message
	 * boxes.
	 */
	public final void update() {
		// Completes action 12: once the reply arrives, the loading screen is popped and the send
		// form opens as the overlay.
		if (state == 106 && PacketDispatcher.getSystemHandler().hasValues) {
			PacketDispatcher.getSystemHandler().hasValues = false;
			WidgetStack.getInstance().pop();
			ChatSendScreen.getInstance().showForm();
			overlay = ChatSendScreen.getInstance();
			returnState = stateBrowsing;
			state = 111;
		}
		Tooltip.getInstance().setVisible(false);
		Tooltip.getInstance().setActive(false);
		if (pendingError >= 0) {
			String errorText = null;
			switch (pendingError) {
			case 0:
				pendingError = -1;
				return;
			case 4:
				errorText = "b\u1ea1n kh\u00f4ng \u0111\u01b0\u1ee3c ph\u00e9p n\u00f3i";
				break;
			case 5:
				errorText = "B\u1ea1n kh\u00f4ng c\u00f3 quy\u1ec1n ph\u00e1t bi\u1ec3u tr\u00ean k\u00eanh n\u00e0y";
				break;
			case 2:
				errorText = "Kh\u00f4ng th\u1ec3 t\u00ecm th\u1ea5y ng\u01b0\u1eddi ch\u01a1i \u0111\u1ec3 g\u1eedi tin nh\u1eafn t\u1edbi";
				break;
			case 1:
				errorText = "K\u00eanh n\u00e0y c\u1ee7a b\u00ean kia \u0111\u00e3 b\u1ecb \u0111\u00f3ng";
				break;
			case 7:
				errorText = "Hi\u1ec7n t\u1ea1i b\u1ea1n kh\u00f4ng c\u00f3 loa";
				break;
			}
			// Saved before the box appears, so dismissing it in state 103 returns here.
			returnState = state;
			if (pendingError != -1) {
				MessageBox.getInstance().showText(errorText);
				state = 103;
			}
			pendingError = -1;
		}
		// While an overlay is open the reply flags below are not read this frame. They stay set
		// and are handled once it closes.
		if (state == 111) {
			overlay.update();
			return;
		}
		BroadcastPacket notice = PacketDispatcher.getSystemHandler();
		// Mode 0 shows the item's name styled and releases valueInfo; mode 1 shows the expiry
		// text. Both wait in the notice state, which dismisses back to the entry menu.
		if (notice.hasArgs) {
			notice.hasArgs = false;
			byte mode = notice.argMode;
			StringBuffer buffer = new StringBuffer();
			if (mode == 0) {
				buffer.append(notice.valueInfo.item.getName());
				notice.valueInfo = null;
				MessageBox.getInstance().showStyled(buffer.toString(), (byte) 1);
			} else if (mode == 1) {
				buffer.append(
						"M\u1ee5c hi\u1ec3n th\u1ecb \u0111ang \u0111\u01b0\u1ee3c xem kh\u00f4ng t\u1ed3n t\u1ea1i ho\u1eb7c th\u00f4ng b\u00e1o n\u00e0y \u0111\u00e3 h\u1ebft th\u1eddi gian ch\u1edd.");
				MessageBox.getInstance().showText(buffer.toString());
			}
			state = stateNoticeShown;
		}
		ValueRequest live = PacketDispatcher.getLiveHandler();
		// Each live flag is cleared and mapped to its own shown state. If several are set at once,
		// the last one here wins the state.
		if (live.hasValue) {
			live.hasValue = false;
			MessageBox.getInstance().showText(live.valueText);
			state = stateValueShown;
		}
		if (live.hasExtra) {
			live.hasExtra = false;
			MessageBox.getInstance().showText(live.extraText);
			state = stateExtraShown;
		}
		if (live.hasFlag) {
			live.hasFlag = false;
			MessageBox.getInstance().showText(live.flagText);
			state = stateCloseShown;
		}
	}

	public final int getPanelWidth() {
		return panelWidth;
	}

	/**
	 * Any call makes the next init open tab 3.
	 */
	public final void markDirty(boolean value) {
		pendingPrivateTab = true;
	}

	/**
	 * System notices (loot, money gained) go to tab 0 as channel-0 entries.
	 */
	public final void addMessage(ChatMessage message) {
		addEntry(0, new ChatSlot((byte) 0, message));
	}

	/**
	 * A delayed notice goes to the tab of its kind.
	 */
	public final void add(TextEntry entry) {
		// The entry's kind serves as both the tab index and the slot kind, so it must be 0 to 5.
		addEntry(entry.getKind(), new ChatSlot(entry.getKind(), new ChatMessage(entry.getText())));
	}

	/**
	 * Empties one tab; used when its channel is set to blocked or hidden.
	 */
	public final void clearTab(byte tab) {
		channels[tab].clear();
	}

	/**
	 * init resets this to -1, so it takes effect only when called after init.
	 */
	public static void setPendingIndex(int index) {
		pendingIndex = index;
	}

}
