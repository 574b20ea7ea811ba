/*
 * Runs a tabbed guild screen whose behaviour depends on the byte kind: kinds 0 and 4 list guild
 * members, kind 1 lists contributions, kind 2 lists events and kind 3 shows relation settings.
 * resetState sends the request for the current kind and page offset to the guild handler, pushes a
 * LoadingScreen and sets state 100. update then polls the handler's flags each frame; when data
 * has arrived it builds a PageCalculator, pushes it on the WidgetStack and moves to state 101.
 * While active is true, onKey sends keys to the tab bar; otherwise it steps through a state
 * machine of option menus, confirmations, messages, sub-panels and waits for server replies.
 * paint, paintRow, paintHeader and paintFooter draw from the same guildData, state and listView
 * that update and onKey maintain.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The screen registers itself as the list's action listener, item painter and (for kind 1) footer
 * painter, so the PageCalculator calls back into paintRow, paintHeader and paintFooter.
 */
public final class GuildScreen extends Scene implements FooterPainter, HeaderPainter, RowPainter {
	/**
	 * Replaced by initMenuItems on every resetState. Positions match the case values in
	 * handleResult, so reordering entries changes which action a choice triggers.
	 */
	private String[] menuItems = new String[] { "trò chuyện", "Kiểm tra", "Lập nhóm", "bạn", "liên hệ xã hội", "Bổ nhiệm và bãi nhiệm", "đuổi ra ngoài" };
	/**
	 * Shown in the alternate menu when option 4 is chosen; selectedIndex 5 then routes the reply
	 * in onKey state 0.
	 */
	private String[] tradeItems = new String[] { "buôn bán", "tên đen" };
	/**
	 * Shown in the alternate menu when option 0 is chosen; selectedIndex 0 routes its reply in
	 * onKey state 0.
	 */
	private String[] privateChatItems = new String[] { "trò chuyện riêng tư","hoạt động"};
	private byte startState = 0;
	/**
	 * State held after an expel request (packet 4896) is sent; update leaves it only when the
	 * handler sets hasParty.
	 */
	private byte pendingState = 9;
	/**
	 * Identifies which sub-menu is open in state 0: 0 for the private chat items, 5 for the trade
	 * items.
	 */
	private int selectedIndex;
	private PageCalculator listView;
	private SkillData guildData;
	private Panel subScreen;
	/**
	 * paintRow also overwrites this for every row it draws, so each handler reloads it from
	 * members at the cursor index before using it.
	 */
	private LootEntry selectedMember;
	private LootEntry[] members;
	/**
	 * Total entry count reported by the server. Paging compares it with scrollStart to decide
	 * whether a next page exists, and it is decremented after an expel.
	 */
	private short memberCount;
	/**
	 * Offset of the first entry of the page on screen, copied from cursor when the page's data
	 * arrives.
	 */
	private short scrollStart;
	/**
	 * Offset that the next resetState requests from the server.
	 */
	private short cursor;
	private StringBuffer titleText = new StringBuffer();
	/**
	 * State held after a transfer request (packet 4920) is sent; update leaves it when the handler
	 * sets hasMotto.
	 */
	private byte nextState = 10;
	/**
	 * Tab data handed to UiRenderer.setData in init; kind 4 uses codeBytesAlt instead.
	 */
	private final byte[] codeBytes = new byte[]{53,29,-12,-18};
	private final byte[] codeBytesAlt = new byte[]{105};
	/**
	 * For each relation, the index of the option whose value matches the stored setting; filled by
	 * initSelectedIndices and read by paintRow for kind 3.
	 */
	private byte[] selectedIndices;
	/**
	 * True while key input goes to the tab bar; false while it goes to the list and its menus.
	 */
	private boolean active;

	/**
	 * The screen starts with focus on the tab bar.
	 */
	public GuildScreen(byte screenKind) {
		kind = screenKind;
		active = true;
	}
	
	/**
	 * Kind 4 gets a two-entry menu whose indexes match the kind 4 branch of handleResult; every
	 * other kind gets the full seven-entry member menu.
	 */
	private void initMenuItems() {
		switch (kind) {
		case 4:
			menuItems = new String[]{"vượt qua","Kiểm tra"};
			break;
		default:
			menuItems = new String[]{"trò chuyện", "Kiểm tra", "Lập nhóm", "bạn", "liên hệ xã hội", "Bổ nhiệm và bãi nhiệm", "đuổi ra ngoài"};
			break;	
		}
	}

	@Override
	public final void update() {
		switch (kind) {
		case 0:
			if (state == 100) {
				if (guildData.hasMembers) {
					guildData.hasMembers = false;
					// Clearing the stack removes the LoadingScreen before the new list is pushed.
					WidgetStack.getInstance().clear();
					listView = new PageCalculator(this);
					memberCount = guildData.memberCount;
					members = guildData.members;
					// Records which offset the arriving page belongs to, so paging in
					// handleNavigation steps from it.
					scrollStart = cursor;
					listView.setup(guildData.memberLength, true);
					listView.setActionListener(this);
					listView.setItemPainter(this);
					// A cursor of -1 means no row is highlighted while focus stays on the tab bar.
					listView.setCursorIndex((short) -1);
					WidgetStack.getInstance().push(listView);
					titleText.delete(0, titleText.length());
					titleText.append(new StringBuffer().append("(当前").append(guildData.memberMax).append("người trực tuyến)").toString());
					state = 101;
				}
			} else if (state == 111) {
				subScreen.update();
			} else if (state == pendingState && guildData.hasParty) {
				guildData.hasParty = false;
				// partyType 0 removes the expelled entry locally and shows a notice. partyType 1
				// only shows the handler's partyLeader text. In both cases the state moves to 103,
				// which waits for the message to be dismissed.
				if (PacketDispatcher.getGuildHandler().partyType == 0) {
					// The entry is read before removeSlot so its label and level are still
					// available for the notice and the count update.
					selectedMember = members[listView.getCursorIndex()];
					MessageBox.getInstance().showText(new StringBuffer().append("Đã").append(selectedMember.label).append("Đuổi ra khỏi hội").toString());
					guildData.removeSlot(listView.getCursorIndex());
					listView.removeItem();
					WidgetStack.getInstance().push(MessageBox.getInstance());
					// Entries with level 1 are the ones drawn in white and counted in memberMax,
					// so the title count drops only for them.
					if (selectedMember.level == 1) {
						guildData.memberMax--;
						titleText.delete(0, titleText.length());
						titleText.append(new StringBuffer().append("(当前").append(guildData.memberMax).append("người trực tuyến)").toString());
					}
					memberCount--;
					state = 103;
				} else if (PacketDispatcher.getGuildHandler().partyType == 1) {
					MessageBox.getInstance().showText(guildData.partyLeader);
					WidgetStack.getInstance().push(MessageBox.getInstance());
					state = 103;
				}
			}
			break;
		case 1:
			if (state == 100) {
				if (guildData.hasRewards) {
					guildData.hasRewards = false;
					WidgetStack.getInstance().clear();
					memberCount = guildData.rewardMax;
					members = guildData.rewards;
					listView = new PageCalculator(this);
					scrollStart = cursor;
					// The extra flags passed to setupFull depend on whether any reward rows exist.
					listView.setupFull(guildData.rewardLength, true, true, guildData.rewardLength > 0 ? 1 : 0, guildData.rewardLength > 0);
					listView.setActionListener(this);
					listView.setItemPainter(this);
					listView.setCursorIndex((short) -1);
					listView.setFooter(this);
					WidgetStack.getInstance().push(listView);
					StringBuffer buffer = new StringBuffer();
					// A rewardId of 0 shows the rank as unknown; any other value is printed as the
					// rank.
					if (guildData.rewardId == 0) {
						buffer.append(new StringBuffer().append(GameContext.getInstance().getPlayer().getConfig().name).append(" đóng góp:").append(guildData.rewardValue).append(" Xếp hạng: Không rõ").toString());
					} else {
						buffer.append(new StringBuffer().append(GameContext.getInstance().getPlayer().getConfig().name).append(" đóng góp:").append(guildData.rewardValue).append(" Xếp hạng:").append(guildData.rewardId).toString());
					}
					// The summary line is placed below the list. For example, with a lineHeight of
					// 16 and a pageSize of 6, y = 78 + 24 * 7 = 246.
					TextRenderer.getInstance().setText(buffer.toString(), 20, 78 + (Fonts.lineHeight + 8) * (listView.getPageSize() + 1), 320, Fonts.lineHeight);
					state = 101;
				}
			} else if (state == pendingState) {
				if (guildData.hasParty) {
					guildData.hasParty = false;
					if (PacketDispatcher.getGuildHandler().partyType == 0) {
						selectedMember = members[listView.getCursorIndex()];
						MessageBox.getInstance().showText(new StringBuffer().append("Đã").append(selectedMember.label).append("Đuổi ra khỏi hội").toString());
						guildData.removeReward(listView.getCursorIndex());
						listView.removeItem();
						WidgetStack.getInstance().push(MessageBox.getInstance());
						memberCount--;
						state = 103;
					} else if (PacketDispatcher.getGuildHandler().partyType == 1) {
						MessageBox.getInstance().showText(guildData.partyLeader);
						WidgetStack.getInstance().push(MessageBox.getInstance());
						state = 103;
					}
				}
			} else if (state == 111) {
				subScreen.update();
			}
			break;
		case 2:
			if (state == 100) {
				if (guildData.hasEvents) {
					guildData.hasEvents = false;
					WidgetStack.getInstance().clear();
					listView = new PageCalculator(this);
					memberCount = (short) guildData.events.length;
					listView.setup((short) guildData.events.length, true);
					listView.setActionListener(this);
					listView.setItemPainter(this);
					listView.setCursorIndex((short) -1);
					WidgetStack.getInstance().push(listView);
					titleText.delete(0, titleText.length());
					titleText.append(new StringBuffer().append("(当前").append(guildData.memberMax).append("người trực tuyến)").toString());
					state = 101;
				}
			}
			break;
		case 3:
			if (state == 100) {
				if (guildData.hasRanks) {
					guildData.hasRanks = false;
					// Maps the player's own level to its rank name for the header. If several
					// ranks match, the last match wins.
					for (int i = 0; i < guildData.rankCount; i++) {
						if (guildData.level == guildData.rankLevels[i]) {
							guildData.description = guildData.rankNames[i];
						}
					}
				}
				// The list is built only after both relations and skills have arrived, and only
				// hasRelations is reset here.
				if (guildData.hasRelations && guildData.hasSkills) {
					guildData.hasRelations = false;
					initSelectedIndices();
					WidgetStack.getInstance().clear();
					listView = new PageCalculator(this);
					memberCount = (short) selectedIndices.length;
					listView.setup((short) selectedIndices.length, true);
					listView.setActionListener(this);
					listView.setItemPainter(this);
					listView.setCursorIndex((short) -1);
					WidgetStack.getInstance().push(listView);
					state = 101;
				}
			}
			// falls through to the member list handling below
		case 4:
			// Reached for kind 4 and, by fall-through, for kind 3. For kind 3 this block acts only
			// if state is still 100 and hasMembers is set.
			if (state == 100) {
				if (guildData.hasMembers) {
					guildData.hasMembers = false;
					WidgetStack.getInstance().clear();
					listView = new PageCalculator(this);
					members = guildData.members;
					memberCount = guildData.memberCount;
					scrollStart = cursor;
					listView.setup(guildData.memberLength, true);
					listView.setActionListener(this);
					listView.setItemPainter(this);
					listView.setCursorIndex((short) -1);
					WidgetStack.getInstance().push(listView);
					state = 101;
				}
			} else if (state == 111) {
				subScreen.update();
			} else if (state == nextState && guildData.hasMotto) {
				guildData.hasMotto = false;
				WidgetStack.getInstance().pop();
				push(new Message(guildData.motto));
				state = 105;
			}
			break;
		}
	}

	@Override
	public final void init() {
		scrollStart = 0;
		cursor = 0;
		resetState();
		if (kind == 4) {
			UiRenderer.setData(codeBytesAlt);
			UiRenderer.setPageIndex(0);
		} else {
			UiRenderer.setData(codeBytes);
			UiRenderer.setPageIndex(kind);
		}
	}

	private void resetState() {
		// A handler level of -1 clears the widgets and pops this screen, but the switch below
		// still runs.
		if (PacketDispatcher.getGuildHandler().level == -1) {
			WidgetStack.getInstance().clear();
			pop();
		}
		switch (kind) {
		case 0:
			guildData = PacketDispatcher.getGuildHandler();
			guildData.hasMembers = false;
			listView = new PageCalculator(this);
			// The empty setup only gives getPageSize a value. The request asks for one row fewer
			// than a page; for example, a page size of 7 requests 6 entries starting at cursor.
			listView.setup((short) 0, true);
			guildData.sendUse(cursor, (byte) (listView.getPageSize() - 1));
			WidgetStack.getInstance().push(new LoadingScreen());
			state = 100;
			break;
		case 1:
			guildData = PacketDispatcher.getGuildHandler();
			guildData.hasRewards = false;
			// Kind 1 always requests 6 entries from cursor, whatever the page size.
			guildData.sendSkill(cursor, (byte) 6);
			WidgetStack.getInstance().push(new LoadingScreen());
			state = 100;
			break;
		case 2:
			guildData = PacketDispatcher.getGuildHandler();
			guildData.hasEvents = false;
			guildData.sendRefresh();
			WidgetStack.getInstance().push(new LoadingScreen());
			state = 100;
			break;
		case 3:
			guildData = PacketDispatcher.getGuildHandler();
			guildData.sendRequest();
			guildData.hasRanks = false;
			guildData.hasRelations = false;
			// Kind 3 issues several requests, whose replies set hasRanks, hasRelations and
			// hasSkills; update waits for them.
			guildData.sendCancel();
			guildData.sendChoice(guildData.level);
			WidgetStack.getInstance().push(new LoadingScreen());
			state = 100;
			break;
		case 4:
			guildData = PacketDispatcher.getGuildHandler();
			guildData.hasMembers = false;
			guildData.sendUse(cursor, (byte) 7);
			WidgetStack.getInstance().push(new LoadingScreen());
			state = 100;
			break;
		}
		// Other kinds reset any list left from a previous tab to empty, so it shows no stale rows
		// while loading.
		if (kind != 0 && listView != null) {
			listView.setup((short) 0, true);
		}
		initMenuItems();
	}

	@Override
	public final void onKey(int key) {
		if (active) {
			switch (key) {
			case 22: //xong
				WidgetStack.getInstance().clear();
				pop();
				return;
			default:
				KeyResult result;
				switch ((result = UiRenderer.keyAction(key)).code) {
				case 0:
					// Result values 101 and 97 hand focus to the list, highlighting the row at the
					// current scroll offset.
					if (result.value == 101 || result.value == 97) {
						listView.setCursorIndex(listView.getScrollOffset());
						active = false;
						return;
					} 
					// Moving to another tab switches kind and reloads. Kind 4 never switches,
					// because it has a single tab.
					if (kind != 4 && kind != UiRenderer.getPageIndex()) {
						kind = UiRenderer.getPageIndex();
						resetState();
					}
					break;
				}
				return;
			}
		}
		// While a sub-panel is open, it receives every key. A result code of 1 means it closed,
		// and phase, saved when it opened, selects the state to return to.
		if (state == 111) {
			KeyResult result;
			if ((result = subScreen.onKey(key)).code == 1) {
				if (kind == 0 || kind == 1) {
					if (phase == 105) {
						state = 105;
					} else if (phase == 0) {
						state = 0;
					}
				} else if (kind == 4) {
					WidgetStack.getInstance().enableAll(true);
					state = 105;
				}
			}
			return;
		}
		switch (kind) {
		case 0:
		case 1:
			// State 104 waits on the expel confirmation. Code 0 sends packet 4896 with the
			// member's code and waits in pendingState; code 1 returns to the option menu.
			if (state == 104) {
				KeyResult result;
				if ((result = MessageBox.getSecondaryInstance().handleKey2(key)).code == 0) {
					selectedMember = members[listView.getCursorIndex()];
					// The flag is cleared before sending, so update reacts only to the reply to
					// this request.
					guildData.hasParty = false;
					Connection2 dispatcher = PacketDispatcher.getGuildHandler();
					int id = selectedMember.code;
					Connection2 sender = dispatcher;
					ReaderState request;
					(request = new ReaderState()).setIndex(4896);
					request.writeInt(id);
					sender.writeTo(request);
					state = pendingState;
				} else if (result.code == 1) {
					state = 105;
				}
			}
			if (state == 101) {
				// Key 3 on the top row gives focus back to the tab bar instead of moving the
				// cursor.
				if (3 == key && listView.getCursorIndex() == 0) {
					active = true;
					listView.setCursorIndex((short) -1);
				} else {
					// The list moves its cursor first, so handleNavigation sees the updated cursor
					// index.
					WidgetStack.getInstance().dispatchKey(key);
					handleNavigation(key);
				}
			} else if (state == 105) {
				handleResult(OptionMenu.getInstance().handleKey2(key));
			} else if (state == 0) {
				KeyResult result = OptionMenu.getAltInstance().handleKey2(key);
				if (result.code == 1) {
					state = 105;
				} else if (result.code == 0 && result.value >= 0) {
					if (selectedIndex == 0) {
						int value;
						switch (value = result.value) {
							case 0: //nói chuyện
								selectedMember = members[listView.getCursorIndex()];
								ChatSendScreen.setTarget(selectedMember.code, selectedMember.label);
								ChatSendScreen.setMode(3);
								ChatSendScreen.setSendType((byte) 1);
								ChatSendScreen.getInstance().showForm();
								subScreen = ChatSendScreen.getInstance();
								// phase saves the state to restore when the sub-panel closes;
								// onKey restores only 105 or 0 for kinds 0 and 1.
								phase = state;
								state = 111;
								break;
							case 1: //hoạt động
								LootEntry member = members[listView.getCursorIndex()];
								subScreen = new ActionSelectPanel(member.code, (byte) 3);
								phase = state;
								state = 111;
								break;
						}
					} else if (selectedIndex == 5) {
						switch (result.value) {
							case 0: //buôn bán
								selectedMember = members[listView.getCursorIndex()];
								subScreen = new InvitePanel((byte) 3, selectedMember.code, selectedMember.label);
								phase = state;
								state = 111;
								break;
							case 1: //tên đen
								selectedMember = members[listView.getCursorIndex()];
								subScreen = new FriendActionDialog((byte) 1, selectedMember.code, selectedMember.label);
								phase = state;
								state = 111;
								break;
						}
					}
				}
			} else if (state == 103 && MessageBox.getInstance().handleKey2(key).code == 1) {
				WidgetStack.getInstance().pop();
				if (listView.getItemCount() > 0) {
					state = 105;
				} else {
					state = 101;
				}
			}
			break;
		case 2:
			if (state == 101) {
				if (3 == key && listView.getCursorIndex() == 0) {
					active = true;
					listView.setCursorIndex((short) -1);
				} else {
					WidgetStack.getInstance().dispatchKey(key);
					handleNavigation(key);
				}
			} else if (state == 105) {
				handleResult(OptionMenu.getInstance().handleKey2(key));
			}
			break;
		case 3:
			// Kind 3 has no menus; keys go straight to the top widget, apart from key 3 on the top
			// row and key 22, which both return focus to the tab bar.
			if (3 == key) {
				if (listView.getCursorIndex() == 0) {
					listView.setCursorIndex((short) -1);
					active = true;
					return;
				}
			} else if (22 == key) {
				exit();
				break;
			}
			WidgetStack.getInstance().dispatchKey(key);
			break;
		case 4:
			// In kind 4, key 21 confirms the transfer whatever the dialog returns: it sends packet
			// 4920 with the member's code and waits in nextState behind a LoadingScreen.
			if (state == 104) {
				KeyResult result = WidgetStack.getInstance().dispatchKey(key);
				if (key == 21) {
					WidgetStack.getInstance().pop();
					selectedMember = guildData.members[listView.getCursorIndex()];
					Connection2 dispatcher = PacketDispatcher.getGuildHandler();
					int id = selectedMember.code;
					Connection2 sender = dispatcher;
					ReaderState request;
					(request = new ReaderState()).setIndex(4920);
					request.writeInt(id);
					sender.writeTo(request);
					WidgetStack.getInstance().push(new LoadingScreen());
					state = nextState;
				} else if (result.code == 1) {
					WidgetStack.getInstance().pop();
					state = 105;
				}
			}
			if (state == 101) {
				if (3 == key && listView.getCursorIndex() == 0) {
					listView.setCursorIndex((short) -1);
					active = true;
				} else {
					WidgetStack.getInstance().dispatchKey(key);
					handleNavigation(key);
				}
			} else if (state == 105) {
				// For kind 4, the option menu was pushed on the WidgetStack by handleNavigation,
				// so its result comes from dispatchKey rather than handleKey2.
				handleResult(WidgetStack.getInstance().dispatchKey(key));
			}
		}
	}

	/**
	 * Turns an option-menu result into an action. Code 1 closes the menu and returns to the list;
	 * code 0 carries the chosen index in value, matching the order of menuItems for the current
	 * kind.
	 */
	private void handleResult(KeyResult result) {
		if (kind == 0 || kind == 1) {
			if (result.code == 1) {
				state = 101;
				return;
			} else if (result.code == 0) {
				int value;
				switch (value = result.value) {
				case 0: //trò chuyện
					// Sub-menus open at the horizontal centre of the screen, level with the
					// highlighted row.
					OptionMenu.getAltInstance().show(privateChatItems, GameConfig.screenWidth >> 1, listView.getCursorY());
					selectedIndex = 0;
					state = 0;
					break;
				case 1: //kiểm tra
					selectedMember = members[listView.getCursorIndex()];
					subScreen = new EquipmentScreen(selectedMember.code, (byte) 3);
					phase = state;
					state = 111;
					break;
				case 2: //lập nhóm
					selectedMember = members[listView.getCursorIndex()];
					subScreen = new InvitePanel((byte) 2, selectedMember.code, selectedMember.label);
					phase = state;
					state = 111;
					break;
				case 3: //bạn bè
					selectedMember = members[listView.getCursorIndex()];
					subScreen = new FriendActionDialog((byte) 0, selectedMember.code, selectedMember.label);
					phase = state;
					state = 111;
					break;
				case 4: //liên hệ xã hội
					OptionMenu.getAltInstance().show(tradeItems, GameConfig.screenWidth >> 1, listView.getCursorY());
					selectedIndex = 5;
					state = 0;
					break;
				case 5: //bổ nhiệm và bãi nhiệm
					selectedMember = members[listView.getCursorIndex()];
					// Only a handler level of 0 may change appointments; any other level gets a
					// refusal message and state 103.
					if (guildData.level != 0) {
						MessageBox.getInstance().showText(new StringBuffer().append("Bạn không phải là tổng thống, bạn không có quyền làm điều này").toString());
						WidgetStack.getInstance().push(MessageBox.getInstance());
						state = 103;
					} else {
						// The player cannot target their own entry when it has subKind 0.
						if (selectedMember.subKind == 0 && selectedMember.code == GameContext.getInstance().getPlayer().getId()) {
							MessageBox.getInstance().showText(new StringBuffer().append("Bạn không thể để mình đi").toString());
							WidgetStack.getInstance().push(MessageBox.getInstance());
							state = 103;
							break;
						}
						 if (guildData.level == 0) {
							push(new GuildMenuState(selectedMember, listView.getCursorIndex(), (byte) 1));
							state = 105;
						}
					}
					break;
				case 6: //đuổi ra ngoài
					selectedMember = members[listView.getCursorIndex()];
					// The confirmation is answered in onKey state 104, which sends the expel
					// request.
					MessageBox.getSecondaryInstance().showConfirm(new StringBuffer().append("Xác nhận sẽ").append(selectedMember.label).append("Bị đuổi khỏi hội? Sau khi làm như vậy, đóng góp cho bang hội và danh dự của bang hội của anh ta cũng sẽ bị xóa.").toString());
					state = 104;
				}
			}
		} else if (kind == 4) {
			if (result.code == 1) {
				WidgetStack.getInstance().pop();
				state = 101;
				return;
			} else if (result.code == 0) {
				int value;
				switch (value = result.value) {
				case 0: //vượt qua
					selectedMember = members[listView.getCursorIndex()];
					// An entry with subKind 0 cannot receive the transfer, so only a message is
					// shown.
					if (selectedMember.subKind == 0) {
						push(new Message("Bạn đã là chủ tịch rồi, không cần phải truyền chức vụ cho bạn."));
						state = 105;
						break;
					}
					MessageBox.getSecondaryInstance().showConfirm(new StringBuffer().append("Xác nhận việc chuyển giao chức vụ chủ tịch nước cho").append(selectedMember.label).toString());
					WidgetStack.getInstance().push(MessageBox.getSecondaryInstance());
					state = 104;
					break;
				case 1: //Kiểm tra
					selectedMember = members[listView.getCursorIndex()];
					subScreen = new EquipmentScreen(selectedMember.code, (byte) 3);
					phase = state;
					state = 111;
					break;
				}
			}
		}
	}

	/**
	 * Returns focus to the tab bar and clears the row highlight.
	 */
	private void exit() {
		listView.setCursorIndex((short) -1);
		active = true;
	}

	/**
	 * Handles selection and paging once the list has moved its cursor. Keys 5 and 21 open the
	 * row's menu, key 2 loads the next page, key 0 loads the previous page and key 22 returns
	 * focus to the tabs.
	 */
	private void handleNavigation(int key) {
		if (kind == 0) {
			switch (key) {
			case 5:
			case 21:
				if (listView.getItemCount() > 0) {
					OptionMenu.getInstance().show(menuItems, GameConfig.screenWidth >> 1, listView.getCursorY());
					state = 105;
				}
				break;
			case 2:
				// Kind 0 steps by one less than a page, matching its request size. For example,
				// with scrollStart 0, pageSize 7 and memberCount 20, 0 + 6 < 20 is true, so the
				// next request starts at 6.
				if (scrollStart + listView.getPageSize() - 1 < memberCount) {
					cursor = (short) (scrollStart + listView.getPageSize() - 1);
					resetState();
				}
				break;
			case 0:
				if (scrollStart > 0) {
					cursor = (short) (scrollStart - (listView.getPageSize() - 1));
					resetState();
				}
				break;
			case 22:
				exit();
				break;
			}
		} else if (kind == 4 || kind == 1) {
			
			switch (key) {
			case 5:
			case 21:
				if (listView.getItemCount() > 0) {
					OptionMenu.getInstance().show(menuItems, GameConfig.screenWidth >> 1, listView.getCursorY());
					state = 105;
				}
				// Kind 4 also pushes the menu on the WidgetStack, because its state 105 reads keys
				// through dispatchKey; this happens even when the list is empty.
				if (kind == 4) {
					WidgetStack.getInstance().push(OptionMenu.getInstance());
					state = 105;
				}	
				break;
			case 2:
				// Kinds 1 and 4 step by a full page. For example, with scrollStart 0, pageSize 7
				// and memberCount 20, the next request starts at 7.
				if (scrollStart + listView.getPageSize() < memberCount) {
					cursor = (short) (scrollStart + listView.getPageSize());
					resetState();
				}
				break;
			case 0:
				if (scrollStart > 0) {
					cursor = (short) (scrollStart - listView.getPageSize());
					resetState();
				}
				break;
			case 22:
				exit();
				break;
			}
		} else if (kind == 2) {
			switch (key) {
			case 5:
			case 21:
				// Builds a detail text from the event row. Element 1 is drawn in green (65280),
				// element 2 follows it, and the Byte in element 3 chooses the red (16711680) or
				// green status line. Only the red case appends element 0.
				if (listView.getItemCount() > 0) {
					StringBuffer buffer;
					(buffer = new StringBuffer()).append(TextBlock.colorText(65280, guildData.events[listView.getCursorIndex()][1].toString()));
					buffer.append("/m");
					buffer.append(guildData.events[listView.getCursorIndex()][2].toString());

					Byte flag;
					if ((flag = (Byte)guildData.events[listView.getCursorIndex()][3]).byteValue() == 0) {
						buffer.append("/m/m");
						buffer.append(TextBlock.colorText(16711680, "Không thu được"));
						buffer.append(new StringBuffer().append("/m yêu cầu cấp bang hội:").append(guildData.events[listView.getCursorIndex()][0].toString()).toString());
					} else {
						buffer.append("/m/m");
						buffer.append(TextBlock.colorText(65280, "thu được"));
					}
					
					push(new Message(buffer.toString(), (byte) 1));
					return;
				}
				break;
			case 22:
				exit();
				break;
			}
		}
	}

	@Override
	public final void paint(Graphics graphics) {
		UiRenderer.drawTabs(graphics, active);
		WidgetStack.getInstance().paintAll(graphics);
		if (state == 111) {
			subScreen.render(graphics);
			return;
		} else if (kind == 0) {
			if (state == 101) {
				// The title sits just below the last row: y = getY() + pageSize * itemSize; for
				// example, 80 + 7 * 24 = 248. Anchor 33 is HCENTER | BOTTOM in MIDP Graphics.
				GameUtil.drawStringColored(graphics, titleText.toString(), GameConfig.halfWidth, listView.getY() + listView.getPageSize() * listView.getItemSize(), 33, 16777215);
			}
			if (state == 105) {
				GameUtil.drawStringColored(graphics, titleText.toString(), GameConfig.halfWidth, listView.getY() + listView.getPageSize() * listView.getItemSize(), 33, 16777215);
				OptionMenu.getInstance().paint(graphics);
			}
			if (state == 0) {
				GameUtil.drawStringColored(graphics, titleText.toString(), GameConfig.halfWidth, listView.getY() + listView.getPageSize() * listView.getItemSize(), 33, 16777215);
				OptionMenu.getAltInstance().paint(graphics);
			}
			if (state == 104) {
				GameUtil.drawStringColored(graphics, titleText.toString(), GameConfig.halfWidth, listView.getY() + listView.getPageSize() * listView.getItemSize(), 33, 16777215);
				MessageBox.getSecondaryInstance().paint(graphics);
			}
		} else if (kind == 1) {
			if (state == 105) {
				OptionMenu.getInstance().paint(graphics);
			}
			if (state == 0) {
				OptionMenu.getAltInstance().paint(graphics);
			}
			if (state == 104) {
				MessageBox.getSecondaryInstance().paint(graphics);
			}
		}
		if (state != 100) {
			GraphicsUtil.placeholder();
		}
	}

	@Override
	public final void paintFooter(Graphics graphics, int unused1, int unused2) {
		if (state != 100) {
			TextRenderer.getInstance().paint(graphics);
		}
	}

	@Override
	public final void paintRow(Graphics graphics, int index, int x, int y) {
		if (kind == 0 || kind == 4) {
			if (guildData.members == null) {
				return;
			}
			selectedMember = guildData.members[index];
			if (kind == 0) {
				GameUtil.drawStringDefault(graphics, selectedMember.label, x, y, CharacterData.getRankColor(selectedMember.kind));
			} else if (kind == 4){
				GameUtil.drawStringDefault(graphics, selectedMember.label, x, y, 16777215);
			}
			GameUtil.drawStringDefault(graphics, new StringBuffer().append(selectedMember.amount).toString(), x + 130, y, 16777215);
			String rankName = null;
			for (int rankIndex = 0; rankIndex < guildData.rankCount; rankIndex++) {
				if (selectedMember.subKind == guildData.rankLevels[rankIndex]) {
					rankName = guildData.rankNames[rankIndex];
				}
			}
			GameUtil.drawStringDefault(graphics, rankName, x + 200, y, selectedMember.level == 1 ? 16777215 : 10066329);
		} else if (kind == 1) {
			if (guildData.rewards == null) {
				return;
			}
			selectedMember = guildData.rewards[index];
			GameUtil.drawStringDefault(graphics, selectedMember.label, x, y, CharacterData.getRankColor(selectedMember.kind));
			GameUtil.drawStringDefault(graphics, new StringBuffer().append(selectedMember.amount).toString(), x + 130, y, 16777215);
			int color;
			if (selectedMember.level == 1) {
				color = 16777215;
			} else {
				color = 10066329;
			}
			GameUtil.drawStringDefault(graphics, new StringBuffer().append(selectedMember.subValue).toString(), x + 200, y, color);
		} else if (kind == 2) {
			if (guildData.events == null) {
				return;
			}
			Byte flag;
			int color;
			// The Byte in element 3 greys the row (8421504) when it is 0; otherwise the row is
			// white.
			if ((flag = (Byte)guildData.events[index][3]).byteValue() == 0) {
				color = 8421504;
			} else {
				color = 16777215;
			}
			GameUtil.drawStringDefault(graphics, guildData.events[index][4].toString(), x, y, color);
		} else if (kind == 3) {
			int center = GameConfig.screenWidth >> 1;
			// The title is drawn left-aligned (anchor 20 is TOP | LEFT) and the chosen option's
			// label is centred (anchor 17 is TOP | HCENTER).
			graphics.drawString(guildData.relations[index].title, center - 90, y, 20);
			graphics.drawString(guildData.relations[index].options[selectedIndices[index]][0].toString(), center - 10 + GameConfig.screenWidth / 2 / 2 , y, 17);
		}
	}

	@Override
	public final void paintHeader(Graphics graphics, int x, int y) {
		if (kind == 2) {
			graphics.setColor(16777215);
			// Centred by (screenWidth - textWidth) / 2; for example, a 240-pixel screen and
			// 100-pixel text give x = 70.
			graphics.drawString(new StringBuffer().append("Cấp độ hiện tại:").append(guildData.eventCount).toString(), (GameConfig.screenWidth - Fonts.stringWidth(new StringBuffer().append("Cấp độ hiện tại:").append(guildData.eventCount).toString(), Fonts.font)) / 2, y, 20);
			UiRenderer.drawMenuHint(graphics);
		} else if (kind == 3) {
			graphics.setColor(16777215);
			graphics.drawString(new StringBuffer().append("Chức vụ:").append(PacketDispatcher.getGuildHandler().description).toString(), (GameConfig.screenWidth - Fonts.stringWidth(new StringBuffer().append("Chức vụ:").append(PacketDispatcher.getGuildHandler().description).toString(), Fonts.font)) / 2, y, 20);
		} else {
			// Member and contribution lists draw sprite column headings above the row columns; the
			// frame in the third column differs between members (13) and contributions (27).
			SpriteBase sprites = GraphicsUtil.getRewardSprites();
			sprites.drawFrame(graphics, x, y, 0);
			sprites.drawFrame(graphics, x+130, y, 2);
			if (kind == 0 || kind == 4) {
				sprites.drawFrame(graphics, x+200, y, 13);
			} else if (kind == 1) {
				sprites.drawFrame(graphics, x+200, y, 27);
			}
			UiRenderer.drawMenuHint(graphics);
		}
	}

	private void initSelectedIndices() {
		// For each relation, the first option whose Integer value, narrowed to a byte, equals the
		// stored data byte is chosen. If none matches, the index stays 0.
		selectedIndices = new byte[guildData.data.length];
		for (int i = 0; i < guildData.data.length; i++) {
			for (byte option = 0; option < guildData.relations[i].options.length; option++) {
				Integer value;
				if ((value = (Integer) guildData.relations[i].options[option][1]).byteValue() == guildData.data[i]) {
					selectedIndices[i] = option;
					break;
				}
			}
		}
	}

	final short getMemberCount() {
		return memberCount;
	}

	final short getScrollStart() {
		return scrollStart;
	}
}
