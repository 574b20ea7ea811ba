/*
 * Runs one of four bounty screens chosen by the mode byte stored in kind: 0 is a paged list of
 * groups fetched in batches, 1 is a form for posting a request, 2 is a list whose rows can be
 * viewed, confirmed or rejected, and 3 is a list whose rows can be viewed or collected. init
 * builds the list or form for the kind, and loadData sends a request through the handler from
 * PacketDispatcher and sets state 100. update then polls the handler's flags, clears each flag it
 * consumes and moves state on. onKey routes by kind and state to handleKey, handleSelection and
 * handleConfirm, and paint picks the overlay for the state. The sprite sheet is static and built
 * once by initSprites. Kinds 0 and 2 open each other from their header state 102.
 */
package unnamed;

import com.evrabex.MainCanvas;
import com.evrabex.MainMidlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

/**
 * 赏金任务
 * Reward mission with header tabs
 */
public final class RewardScreen extends Scene implements RowPainter, HeaderPainter, CommandListener {

	// Pagination
	private int balance;
	/**
	 * Page size read from mainMenu in init and sent as the batch length for kind 0.
	 */
	private byte slot;
	/**
	 * Row count reported with the last batch; RIGHT paging is allowed only while balance plus the
	 * page size is below it.
	 */
	private int total;

	// Keys
	private final byte[] cmdKeys = {
		94,
		1
	};

	// Components
	private BoundedListView mainMenu;  // Behavior 0
	/**
	 * Reply flags such as hasGroups, hasItems, hasInfo, hasTail and hasHeader are set outside this
	 * class; this screen clears each one before sending and again when consuming it.
	 */
	private ItemSlotState bountyHandler;       // State holder
	private NumberInput amountInput;    // Behavior 1
	/**
	 * Offset asked for by the next batch; it is copied into balance only when that batch arrives,
	 * so the old page stays in place while loading.
	 */
	private int pendingValue;
	/**
	 * Kind 1 field index: 0 target name, 1 reward kind, 2 amount, 3 description, matching the
	 * highlighted boxes in paintContent.
	 */
	private int cursor;
	private PopupFrame scene;
	/**
	 * Starts as the placeholder prompt; on submit the placeholder or an empty string is sent as
	 * "không có".
	 */
	private String description;
	private TextField textField;
	private TaskInfo item;
	/**
	 * Static, so every instance draws from one sheet; kind 3's cancel sets it to null, which makes
	 * the next initSprites rebuild it.
	 */
	private static SpriteBase sprites;  // Shared by all behaviors
	private BoundedListView selectMenuB;  // Behavior 3
	/**
	 * The second entry is offered only for rows whose status is 1.
	 */
	private final String[] rewardOptions = {"Chi tiết", "nhận phần thưởng"};
	private BoundedListView rewardMenu;  // Behavior 2
	/**
	 * Action code sent by handleConfirm: 1 after the confirm option, 2 after the reject option.
	 */
	private byte pendingAction;  // Behavior 2
	/**
	 * All three entries are offered only for rows whose status is 2; other rows get just the
	 * details entry.
	 */
	private final String[] confirmOptions = {"Chi tiết", "Xác nhận tiền thưởng", "Tiền thưởng bồi hoàn"};

	/**
	 * Only the kind is stored; the lists, form and handler are created in init, which must run
	 * before update, onKey or paint.
	 */
	public RewardScreen(byte mode) {
		this.kind = mode;
	}

	@Override
	public final void update() {
		// Each case reacts only to the flags its own requests raise, and a flag is reset to false
		// before acting so a reply is handled once.
		switch (kind) {
			case 0: // Behavior 0
				// A batch reply shows the page: for example pendingValue 10 becomes balance 10,
				// groupValue becomes total, and the menu is sized to groupCount. Phase 101 means
				// paging from inside the list, so the cursor lands on row 0; otherwise it is -1
				// and the header keeps focus. An empty result in phase 101 falls back to the
				// header state 102, since there is no row to focus.
				if (state == 100 && bountyHandler.hasGroups) {
					bountyHandler.hasGroups = false;
					balance = pendingValue;
					total = bountyHandler.groupValue;
					mainMenu.setup(bountyHandler.groupCount, true);
					if (phase == 101) {
						mainMenu.setCursorIndex((short)0);
					} else {
						mainMenu.setCursorIndex((short)-1);
					}
					state = phase;
					if (total == 0 && state == 101) {
						state = 102;
					}
				}
				// A details reply is shown as the task's own description when infoKind is 0, or as
				// the server's text otherwise, and focus returns to the list.
				if (bountyHandler.hasInfo) {
					bountyHandler.hasInfo = false;
					DonationTask donation = bountyHandler.infoObj;
					StringBuffer buffer = new StringBuffer();
					if (bountyHandler.infoKind == 0) {
						buffer.append(donation.describe());
					} else {
						buffer.append(bountyHandler.infoText);
					}
					push(new Message(buffer.toString(), (byte)1));
					state = 101;
					return;
				}
				break;
			case 1: // Behavior 1
				// After a submit (state 106), the reply text is shown in the message box and state
				// 103 waits for it to be dismissed.
				if (state == 106 && bountyHandler.hasHeader) {
					bountyHandler.hasHeader = false;
					MessageBox.getInstance().showText(bountyHandler.headerText);
					state = 103;
					return;
				}
				break;
			case 2: // Behavior 2
				// Rows arrive with no cursor so focus stays on the header; phase is 102 from init,
				// and an empty list in phase 101 also drops back to 102.
				if (state == 100 && bountyHandler.hasItems) {
					bountyHandler.hasItems = false;
					rewardMenu.setup(bountyHandler.itemCount, true);
					rewardMenu.setCursorIndex((short)-1);
					state = phase;
					if (bountyHandler.itemCount == 0 && state == 101) {
						state = 102;
					}
				}
				if (bountyHandler.hasInfo) {
					bountyHandler.hasInfo = false;
					DonationTask donation = bountyHandler.infoObj;
					StringBuffer buffer = new StringBuffer();
					if (bountyHandler.infoKind == 0) {
						buffer.append(donation.describe());
					} else {
						buffer.append(bountyHandler.infoText);
					}
					push(new Message(buffer.toString(), (byte)1));
					state = 101;
				}
				// A confirm or reject reply: on tailKind 0 the row is removed from both the
				// handler and the menu. Focus goes back to the list, or to the header when no rows
				// are left.
				if (bountyHandler.hasTail) {
					bountyHandler.hasTail = false;
					if (bountyHandler.tailKind == 0) {
						// bountyHandler.removeItem reads the cursor index before rewardMenu.removeItem
						// runs, so both drop the same row.
						bountyHandler.removeItem(rewardMenu.getCursorIndex());
						rewardMenu.removeItem();
					}
					phase = 101;
					if (bountyHandler.itemCount == 0) {
						phase = 102;
					}
					push(new Message(bountyHandler.tailText));
					state = phase;
				}
				break;
			case 3: // Behavior 3
				// Kind 3 has no header state, so a fresh list goes straight to state 101 and the
				// header frame is attached again after setup.
				if (state == 100 && bountyHandler.hasItems) {
					bountyHandler.hasItems = false;
					selectMenuB.setup(bountyHandler.itemCount, true);
					selectMenuB.setHeader(new ImageFrame(sprites, 3));
					state = 101;
				}
				if (bountyHandler.hasInfo) {
					bountyHandler.hasInfo = false;
					DonationTask donation = bountyHandler.infoObj;
					StringBuffer buffer = new StringBuffer();
					if (bountyHandler.infoKind == 0) {
						buffer.append(donation.describe());
					} else {
						buffer.append(bountyHandler.infoText);
					}
					push(new Message(buffer.toString()));
					state = 101;
				}
				// A successful collect (tailKind 0) marks the row status 2, so selecting it again
				// offers only the details entry.
				if (bountyHandler.hasTail) {
					bountyHandler.hasTail = false;
					if (bountyHandler.tailKind == 0) {
						bountyHandler.items[selectMenuB.getCursorIndex()].status = 2;
					}
					push(new Message(bountyHandler.tailText));
					state = 101;
				}
				break;
		}
	}

	@Override
	public final void init() {
		// Each case builds its own components; kinds 0, 2 and 3 then call loadData, so their first
		// paint shows the loading overlay.
		switch (kind) {
			case 0: // Behavior 0 - Paged list
				initSprites();
				UiRenderer.setData(cmdKeys);
				// The paged list shows one page per batch; this screen acts as both its action
				// listener and its row painter.
				mainMenu = new PageCounter(this, (byte)0);
				mainMenu.setup((short)0, true);
				mainMenu.setActionListener(this);
				mainMenu.setItemPainter(this);
				bountyHandler = PacketDispatcher.getBountyHandler();
				// An info flag already set when the screen opens would otherwise pop up a details
				// message on the first update.
				bountyHandler.hasInfo = false;
				slot = mainMenu.getPageSize();
				// Phase 102 makes the first batch land with the header focused rather than a row.
				phase = 102;
				loadData();
				break;
			case 1: // Behavior 1 - Request screen
				amountInput = new NumberInput();
				// The amount editor is limited to 0 through 1000000.
				amountInput.openSimple(0, 1000000);
				initSprites();
				scene = new PopupFrame();
				scene.setContent(new ImageFrame(sprites, 0));
				description = "Mô tả ngắn gọn trong vòng 50 từ";
				drawDescription();
				item = new TaskInfo();
				// Empty name and zero amount keep OK from sending until both are filled in.
				item.targetName = "";
				item.description = "";
				bountyHandler = PacketDispatcher.getBountyHandler();
				StringBuffer buffer;
				buffer = new StringBuffer();
				buffer.append(GameConfig.hashKeyLabel).append("Chính xác");
				buffer.append(GameConfig.rightSoftKeyLabel).append("từ bỏ");
				// The hint line names the soft keys that confirm or abandon the form.
				UiRenderer.showMessage(buffer.toString());
				state = 101;
				break;
			case 2: // Behavior 2 - List with confirm options
				initSprites();
				rewardMenu = new BoundedListView();
				rewardMenu.setup((short)0, true);
				rewardMenu.setActionListener(this);
				rewardMenu.setItemPainter(this);
				bountyHandler = PacketDispatcher.getBountyHandler();
				phase = 102;
				loadData();
				break;
			case 3: // Behavior 3 - List with collect option
				initSprites();
				selectMenuB = new BoundedListView();
				selectMenuB.setup((short)0, true);
				selectMenuB.setActionListener(this);
				selectMenuB.setItemPainter(this);
				// The list header uses sprite frame 3, the same frame update sets after each
				// reload.
				selectMenuB.setHeader(new ImageFrame(sprites, 3));
				bountyHandler = PacketDispatcher.getBountyHandler();
				loadData();
				break;
		}
	}

	/**
	 * Load data
	 */
	private void loadData() {
		// Each branch clears the matching reply flag before sending, so update reacts only to the
		// new reply; state 100 shows the loading overlay. Kind 1 sends nothing here.
		switch (kind) {
			case 0: // Behavior 0
				bountyHandler.hasGroups = false;
				// The offset is cast to short and the page size is the batch length, so RIGHT from
				// offset 10 with page size 10 asks for rows starting at 20.
				bountyHandler.sendBatch(Scene.context.getGroupId(), Scene.context.getSlotId(), (short)pendingValue, slot);
				state = 100;
				break;
			case 2: // Behavior 2
				bountyHandler.hasItems = false;
				bountyHandler.sendPair(Scene.context.getGroupId(), Scene.context.getSlotId(), (byte)0);
				state = 100;
				break;
			case 3: // Behavior 3
				bountyHandler.hasItems = false;
				// Kinds 2 and 3 send the same request and differ only in the last argument: 0 for
				// kind 2, 1 for kind 3.
				bountyHandler.sendPair(Scene.context.getGroupId(), Scene.context.getSlotId(), (byte)1);
				state = 100;
				break;
		}
	}

	/**
	 * Exit scene
	 */
	private void exitScene() {
		// Kind 0 callers pop the screen themselves; for kind 1 this is the only place the form
		// closes, and it drops the frame first. Kinds 2 and 3 do nothing here.
		switch (kind) {
			case 0:
				break;
			case 1:
				scene = null;
				pop();
				break;
		}
	}

	/**
	 * Handle keys
	 */
	public final void onKey(int keyCode) {
		// States shared by the kinds: 102 header focused, 101 list or form, 105 option menu, 104
		// confirm box, 103 message box, 100 and 106 waiting for a reply, in which keys are
		// ignored.
		switch (kind) {
			case 0: // Behavior 0
				if (state == 102) {
					if (keyCode == 22) { // BACK
						exitScene();
						pop();
						return;
					}
					if (keyCode == 1 || keyCode == 21) { // DOWN or OK
						if (total > 0) {
							mainMenu.setCursorIndex((short)0);
							state = 101;
							return;
						}
					} else if (keyCode == 2) { // RIGHT
						// RIGHT on the header opens the kind 2 tab through previous; exitScene
						// does nothing for kind 0.
						UiRenderer.keyAction(keyCode);
						exitScene();
						previous.push(new RewardScreen((byte)2));
						return;
					}
				} else if (state == 101) {
					handleKey(keyCode);
					return;
				}
				break;
			case 1: // Behavior 1
				if (state == 101) {
					handleKey(keyCode);
					return;
				}
				if (state == 103) {
					// Dismissal closes the form when headerType is 0 and returns to editing
					// otherwise, matching paint, which shows the form behind the box only when
					// headerType is above 0.
					KeyResult result = MessageBox.getInstance().handleKey2(keyCode);
					if (result.code == 1) {
						if (bountyHandler.headerType == 0) {
							exitScene();
							return;
						}
						state = 101;
						return;
					}
				}
				break;
			case 2: // Behavior 2
				if (state == 102) {
					if (keyCode == 22) { // BACK
						exitScene();
						pop();
						return;
					} else if (keyCode == 1 || keyCode == 21) { // DOWN or OK
						if (bountyHandler.itemCount > 0) {
							rewardMenu.setCursorIndex((short)0);
							state = 101;
							return;
						}
					} else if (keyCode == 0) { // LEFT
						UiRenderer.keyAction(keyCode);
						exitScene();
						// LEFT on the header opens the kind 0 tab, mirroring RIGHT in kind 0.
						previous.push(new RewardScreen((byte)0));
						return;
					}
				} else if (state == 101) {
					handleKey(keyCode);
					return;
				} else if (state == 105) {
					handleSelection(keyCode);
					return;
				} else if (state == 104) {
					handleConfirm(keyCode);
					return;
				}
				break;
			case 3: // Behavior 3
				if (state == 101) {
					handleKey(keyCode);
					return;
				}
				if (state == 105) {
					handleSelection(keyCode);
					return;
				}
				if (state == 104) {
					handleConfirm(keyCode);
					return;
				}
				break;
		}
	}

	/**
	 * Handle key navigation
	 */
	private void handleKey(int keyCode) {
		// Each case reads the key first for its own list or form before falling back to paging or
		// field editing.
		switch (kind) {
			case 0: // Behavior 0
				// UP on the first row hands focus back to the header instead of letting the list
				// wrap or stop.
				if (keyCode == 3 && mainMenu.getCursorIndex() == 0) { // UP
					mainMenu.setCursorIndex((short)-1);
					state = 102;
					return;
				}
				KeyResult result;
				// Code 0 from the list means a row was chosen and code 1 means it was cancelled;
				// other codes fall through to the paging checks below.
				result = mainMenu.handleKey(keyCode);
				if (result.code == 0) { // SELECT
					if (mainMenu.getItemCount() > 0) {
						bountyHandler.hasInfo = false;
						TaskInfo task = bountyHandler.groups[mainMenu.getCursorIndex()];
						// Asks for the chosen task's details; the reply is shown by update's
						// hasInfo branch.
						bountyHandler.sendSlot(task.taskId);
						state = 106;
						return;
					}
					break;
				} else if (result.code == 1) { // CANCEL
					mainMenu.setCursorIndex((short)-1);
					state = 102;
					return;
				}
				// Paging steps by one page: from balance 20 with page size 10, LEFT asks for
				// offset 10; with total 25, RIGHT from 20 is refused since 30 is not below 25,
				// while RIGHT from 10 asks for 20.
				if (keyCode == 0) { // LEFT
					if (balance > 0) {
						pendingValue = balance - mainMenu.getPageSize();
						phase = 101;
						loadData();
						return;
					}
				} else if (keyCode == 2 && balance + mainMenu.getPageSize() < total) { // RIGHT
					pendingValue = balance + mainMenu.getPageSize();
					phase = 101;
					loadData();
					return;
				}
				break;
			case 1: // Behavior 1
				if (keyCode == 21) { // OK
					// OK sends only when a name is set and the amount is above zero; otherwise the
					// key is consumed with no effect.
					if (item.targetName.length() > 0 && item.rewardAmount > 0) {
						if (description.equals("Mô tả ngắn gọn trong vòng 50 từ")) {
							item.description = "không có";
						} else if (description.length() == 0) {
							item.description = "không có";
						} else {
							item.description = description;
						}
						bountyHandler.hasHeader = false;
						bountyHandler.sendItemEntry(Scene.context.getGroupId(), Scene.context.getSlotId(), item);
						// The editor and item.rewardAmount are reset to 0 once the entry is sent,
						// so the next entry starts from zero.
						amountInput.setValue(0);
						syncAmount();
						state = 106;
					}
					return;
				}
				if (keyCode == 22) { // BACK
					exitScene();
					return;
				}
				// On the amount field, each move branch also needs a getHeadY check; when that
				// check fails, the key is passed on to handleNumericKey. LEFT drops the last
				// digit, for example 1234 becomes 123, and syncAmount copies the result into the
				// item after every key.
				if (cursor == 2) { // Number input cursor
					if (keyCode == 3 && TouchInput.getHeadY() != 50) { // UP
						cursor--;
					} else if (keyCode == 1 && TouchInput.getHeadY() != 56) { // DOWN
						cursor++;
					} else if (keyCode == 0 && TouchInput.getHeadY() != 52) { // LEFT
						amountInput.setValue(amountInput.getValue() / 10);
					} else if (keyCode == 12) { // CLEAR
						amountInput.setValue(0);
					} else {
						amountInput.handleNumericKey(keyCode);
					}
					syncAmount();
				} else {
					// On the other fields, UP and DOWN move the cursor within 0 to 3 and stop at
					// the ends.
					if (keyCode == 3) { // UP
						if (cursor > 0) {
							cursor--;
						}
						return;
					}
					if (keyCode == 1) { // DOWN
						if (cursor < 3) {
							cursor++;
						}
						return;
					}
					// LEFT lowers rewardKind only while it is above 0 and RIGHT raises it only
					// while it is at most 0, so these keys move it between 0 and 1.
					if (keyCode == 0) { // LEFT
						if (cursor == 1 && item.rewardKind > 0) {
							item.rewardKind--;
						}
						return;
					}
					if (keyCode == 2) { // RIGHT
						if (cursor == 1 && item.rewardKind <= 0) {
							item.rewardKind++;
						}
						return;
					}
					// Key 5 opens a text entry on ConfirmForm: up to 8 characters prefilled with
					// the name, or up to 50 characters starting empty for the description;
					// commandAction stores the result.
					if (keyCode == 5) { // SELECT on fields
						if (cursor == 0) {
							textField = new TextField("Vui lòng nhập", item.targetName, 8, 0);
							ConfirmForm confirmForm = ConfirmForm.getInstance();
							confirmForm.deleteAll();
							confirmForm.append(textField);
							confirmForm.setCommandListener(this);
							MainMidlet.setScreen(ConfirmForm.getInstance());
						} else if (cursor == 3) {
							textField = new TextField("Vui lòng nhập", "", 50, 0);
							ConfirmForm confirmForm = ConfirmForm.getInstance();
							confirmForm.deleteAll();
							confirmForm.append(textField);
							confirmForm.setCommandListener(this);
							MainMidlet.setScreen(ConfirmForm.getInstance());
						}
						return;
					}
					// Any other key except -1 clears the current text field when getHeadY returns
					// 12; the description is laid out again after clearing.
					if (keyCode != -1) {
						if (TouchInput.getHeadY() == 12) { // Clear field
							if (cursor == 0) {
								item.targetName = "";
							} else if (cursor == 3) {
								description = "";
								drawDescription();
							}
						}
						return;
					}
				}
				break;
			case 2: // Behavior 2
				if (keyCode == 3 && rewardMenu.getCursorIndex() == 0) { // UP
					rewardMenu.setCursorIndex((short)-1);
					state = 102;
					return;
				}
				// result is declared in case 0 and shares the switch's scope, so cases 2 and 3
				// assign it without a declaration.
				result = rewardMenu.handleKey(keyCode);
				if (result.code == 0) { // SELECT
					if (rewardMenu.getItemCount() > 0 && rewardMenu != null) {
						TaskInfo task = bountyHandler.items[rewardMenu.getCursorIndex()];
						// The option menu opens at half the screen width, level with the selected
						// row.
						String[] options = task.status == 2 ? confirmOptions : new String[]{confirmOptions[0]};
						OptionMenu.getInstance().show(options, GameConfig.halfWidth, rewardMenu.getCursorY());
						state = 105;
					}
				} else if (result.code == 1) { // CANCEL
					rewardMenu.setCursorIndex((short)-1);
					state = 102;
				}
				break;
			case 3: // Behavior 3
				result = selectMenuB.handleKey(keyCode);
				if (result.code == 0) { // SELECT
					if (selectMenuB.getItemCount() > 0) {
						TaskInfo task = bountyHandler.items[selectMenuB.getCursorIndex()];
						String[] options = task.status == 1 ? rewardOptions : new String[]{rewardOptions[0]};
						OptionMenu.getInstance().show(options, GameConfig.halfWidth, selectMenuB.getCursorY());
						state = 105;
					}
				} else if (result.code == 1) { // CANCEL
					// Cancel drops the static sheet before leaving, so the next screen that calls
					// initSprites loads it again.
					sprites = null;
					pop();
				}
				break;
		}
	}

	/**
	 * Handle form commands
	 */
	public final void commandAction(Command command, Displayable displayable) {
		// OK stores the entry into the field picked by cursor; OK and cancel both empty the form
		// and show the game canvas again.
		if (command == ConfirmForm.getInstance().getOkCommand()) {
			if (cursor == 0) {
				item.targetName = textField.getString();
			} else if (cursor == 3) {
				description = textField.getString();
				// The description is laid out again in the text area, even when empty.
				drawDescription();
			}
			ConfirmForm.getInstance().deleteAll();
			MainMidlet.setScreen(MainCanvas.getInstance());
			return;
		}
		if (command == ConfirmForm.getInstance().getCancelCommand()) {
			ConfirmForm.getInstance().deleteAll();
			MainMidlet.setScreen(MainCanvas.getInstance());
		}
	}

	@Override
	public final void paint(Graphics g) {
		// Kinds 0 and 2 show the loading overlay both while fetching (100) and while a detail or
		// action request is pending (106).
		switch (kind) {
			case 0: // Behavior 0
				if (state == 102 || state == 101) {
					paintContent(g);
				} else if (state == 100 || state == 106) {
					paintContent(g);
					UiRenderer.drawLoading(g);
				}
				break;
			case 1: // Behavior 1
				if (state == 101) {
					paintContent(g);
				} else if (state == 108) {
					paintContent(g);
					NumberInput.getInstance().paint(g);
				} else if (state == 106) {
					paintContent(g);
					UiRenderer.drawLoading(g);
				} else if (state == 103) {
					// With headerType 0 the form is about to close, so only the message box is
					// drawn.
					if (bountyHandler.headerType > 0) {
						paintContent(g);
					}
					MessageBox.getInstance().paint(g);
				}
				break;
			case 2: // Behavior 2
				if (state == 102 || state == 101) {
					paintContent(g);
				} else if (state == 105) {
					paintContent(g);
					OptionMenu.getInstance().paint(g);
				} else if (state == 104) {
					paintContent(g);
					MessageBox.getSecondaryInstance().paint(g);
				} else if (state == 100 || state == 106) {
					paintContent(g);
					UiRenderer.drawLoading(g);
				}
				break;
			case 3: // Behavior 3
				if (state == 101) {
					paintContent(g);
				} else if (state == 105) {
					paintContent(g);
					OptionMenu.getInstance().paint(g);
				} else if (state == 104) {
					paintContent(g);
					MessageBox.getSecondaryInstance().paint(g);
				} else if (state == 106) {
					paintContent(g);
					UiRenderer.drawLoading(g);
				}
				break;
		}
	}

	/**
	 * Draw screen content
	 */
	private void paintContent(Graphics g) {
		switch (kind) {
			case 0: // Behavior 0
				// The tab strip is highlighted when focus is on the header.
				UiRenderer.drawTabs(g, state == 102);
				mainMenu.paint(g);
				UiRenderer.drawMenuHint(g);
				GraphicsUtil.placeholder();
				break;
			case 1: // Behavior 1
				scene.drawFrame(g);
				g.setClip(0, 0, GameConfig.screenWidth, GameConfig.topRect.height);
				UiRenderer.drawFramedPanel(g, 8, 41, 344, 244, 1645849, 255);
				sprites.drawFrame(g, 30, 60, 11);
				// The cursor's field gets the first colour of each pair and the others the second;
				// the name box is sized for 8 characters, the same limit as the text entry.
				GraphicsUtil.drawNewBoxFrameAlpha(g, 87, 55, 8 * Fonts.charWidth + 6, Fonts.lineHeight + 4, cursor == 0 ? 6311019 : 3285309);
				GameUtil.drawStringDefault(g, item.targetName, 90, 57, 16777215);
				sprites.drawFrame(g, 30, 93, 14);
				sprites.drawFrame(g, 30, 123, 12);
				GraphicsUtil.drawNewBoxFrameAlpha(g, 100, 118, 80, Fonts.lineHeight + 4, cursor == 1 ? 6311019 : 3285309);
				if (cursor == 1) {
					ScrollArrows.getInstance().drawSides(g, 101, 130, 182);
				}
				// Reward kinds 0, 1 and 2 each draw their label and a matching icon just past it;
				// other values draw nothing.
				if (item.rewardKind == 0) { // Gold
					GameUtil.drawStringDefault(g, "vàng", 113, 120, 16777215);
					GameUtil.drawIconAt(g, 101 + (Fonts.charWidth << 1) + 15, 125);
				} else if (item.rewardKind == 1) { // Gift card
					GameUtil.drawStringDefault(g, "thẻ quà", 113, 120, 16777215);
					GameUtil.drawIcon3(g, 101 + (Fonts.charWidth << 1) + 15, 125);
				} else if (item.rewardKind == 2) { // Honor
					GameUtil.drawStringDefault(g, "tôn kính", 113, 120, 16777215);
					GameUtil.drawIcon5(g, 101 + (Fonts.charWidth << 1) + 15, 125);
				}
				sprites.drawFrame(g, 30, 161, 13);
				GraphicsUtil.drawNewBoxFrameAlpha(g, 100, 156, 80, Fonts.lineHeight + 4, cursor == 2 ? 6311019 : 3285309);
				GameUtil.drawStringColored(g, String.valueOf(item.rewardAmount), 174, 158, 24, 16777215);
				g.setColor(10066329);
				g.drawLine(30, 193, GameConfig.screenWidth - 30, 193);
				// The description area uses the highlight colour when cursor is 3, and the text
				// laid out by drawDescription is painted over it.
				UiRenderer.fillPattern(g, 31, 199, GameConfig.screenWidth - 60 - 2, (Fonts.lineHeight << 1) + 21, cursor == 3 ? 6311019 : 1645849, 255);
				TextRenderer.getInstance().paint(g);
				UiRenderer.drawMessage(g);
				GraphicsUtil.placeholder();
				break;
			case 2: // Behavior 2
				UiRenderer.drawTabs(g, state == 102);
				rewardMenu.paint(g);
				UiRenderer.drawMenuHint(g);
				GraphicsUtil.placeholder();
				break;
			case 3: // Behavior 3
				selectMenuB.paint(g);
				UiRenderer.drawMenuHint(g);
				GraphicsUtil.placeholder();
				break;
		}
	}

	/**
	 * Paint frame header icons
	 */
	public final void paintHeader(Graphics g, int w, int h) {
		// The sheet can be null after kind 3 cancels, so nothing is drawn then. The column offsets
		// match the row columns in paintRow: kind 0 puts its reward at 250, kinds 2 and 3 put
		// status at 200.
		if (sprites == null) {
			return;
		}
		switch (kind) {
			case 0:
				sprites.drawFrame(g, w, h, 1);
				sprites.drawFrame(g, w + 100, h, 2);
				sprites.drawFrame(g, w + 250, h, 4);
				break;
			case 1:
				sprites.drawFrame(g, w, h, 1);
				sprites.drawFrame(g, w + 100, h, 2);
				sprites.drawFrame(g, w + 200, h, 4);
				break;
			case 2:
			case 3:
				sprites.drawFrame(g, w, h, 1);
				sprites.drawFrame(g, w + 100, h, 4);
				sprites.drawFrame(g, w + 200, h, 5);
				break;
		}
	}

	/**
	 * Paint list row
	 */
	public final void paintRow(Graphics g, int index, int x, int y) {
		// Names are coloured by their type through getRankColor; the reward number and icon are
		// drawn 5 pixels lower than the text.
		switch (kind) {
			case 0: // Behavior 0
				TaskInfo task0 = bountyHandler.groups[index];
				GameUtil.drawStringDefault(g, task0.targetName, x, y, CharacterData.getRankColor(task0.targetType));
				GameUtil.drawStringDefault(g, task0.initiatorName, x + 100, y, CharacterData.getRankColor(task0.initiatorType));
				GameUtil.drawNumberWithIcon(g, task0.rewardKind, task0.rewardAmount, x + 250, y + 5);
				break;
			case 2: // Behavior 2
				TaskInfo task2 = bountyHandler.items[index];
				GameUtil.drawStringDefault(g, task2.targetName, x, y, CharacterData.getRankColor(task2.targetType));
				GameUtil.drawNumberWithIcon(g, task2.rewardKind, task2.rewardAmount, x + 100, y + 5);
				GameUtil.drawStringDefault(g, task2.getStatusText(), x + 200, y, 16777215);
				break;
			case 3: // Behavior 3
				TaskInfo task3 = bountyHandler.items[index];
				GameUtil.drawStringDefault(g, task3.targetName, x, y, CharacterData.getRankColor(task3.targetType));
				GameUtil.drawNumberWithIcon(g, task3.rewardKind, task3.rewardAmount, x + 100, y + 5);
				GameUtil.drawStringDefault(g, task3.getStatusText(), x + 200, y, 16777215);
				break;
		}
	}

	/**
	 * Initialize sprites resource
	 */
	private static void initSprites() {
		// Builds the sheet once from the "kill" image with fifteen frames. Frame 0 fills the form
		// frame and frame 3 heads the lists; frames 1, 2, 4 and 5 are the column headers, and
		// frames 11 to 14 label the form fields.
		if (sprites != null) {
			return;
		}
		sprites = new SpriteBase();
		sprites.image = GraphicsUtil.loadUiImage("kill");
		
		short[][] frames = new short[15][];
		frames[0] = new short[]{0, 0, 85, 13};
		frames[1] = new short[]{85, 0, 49, 13};
		frames[2] = new short[]{134, 0, 37, 13};
		frames[3] = new short[]{0, 13, 72, 13};
		frames[4] = new short[]{72, 13, 26, 13};
		frames[5] = new short[]{98, 13, 25, 13};
		frames[6] = new short[]{123, 13, 36, 13};
		frames[7] = new short[]{0, 26, 37, 13};
		frames[8] = new short[]{37, 26, 36, 13};
		frames[9] = new short[]{73, 26, 37, 13};
		frames[10] = new short[]{110, 26, 36, 13};
		frames[11] = new short[]{0, 39, 47, 11};
		frames[12] = new short[]{47, 39, 47, 11};
		frames[13] = new short[]{94, 39, 45, 11};
		frames[14] = new short[]{0, 50, 107, 11};
		sprites.frames = frames;
	}

	/**
	 * Draw description text
	 */
	private void drawDescription() {
		// Lays out the description in the form's lower area: two lines plus 20 pixels high, inset
		// 35 pixels on each side.
		TextRenderer.getInstance().setText(description, 35, 195, GameConfig.screenWidth - 70, (Fonts.lineHeight << 1) + 20, false);
	}

	/**
	 * Handle selection menu
	 */
	private void handleSelection(int keyCode) {
		// Option 0 asks for details and waits in state 106; the collect option opens a confirm box
		// (state 104) and sends nothing yet. Cancel returns to the list.
		if (kind == 3) {
			KeyResult result;
			if ((result = OptionMenu.getInstance().handleKey2(keyCode)).code == 0) {
				TaskInfo task = bountyHandler.items[selectMenuB.getCursorIndex()];
				switch (result.value) {
					case 0: // View details
						bountyHandler.hasInfo = false;
						bountyHandler.sendSlot(task.taskId);
						state = 106;
						return;
					case 1: // Collect reward
						StringBuffer buffer;
						buffer = new StringBuffer();
						buffer.append("Bạn có chắc chắn muốn nhận tiền thưởng không?");
						MessageBox.getSecondaryInstance().showConfirm(buffer.toString());
						state = 104;
						break;
				}
			} else if (result.code == 1) {
				state = 101;
				return;
			}
		} else if (kind == 2) {
			KeyResult result;
			if ((result = OptionMenu.getInstance().handleKey2(keyCode)).code == 0) {
				TaskInfo task = bountyHandler.items[rewardMenu.getCursorIndex()];
				switch (result.value) {
					case 0: // View details
						bountyHandler.hasInfo = false;
						bountyHandler.sendSlot(task.taskId);
						state = 106;
						return;
					case 1: // Confirm reward
						pendingAction = 1;
						StringBuffer buffer;
						buffer = new StringBuffer();
						buffer.append("Bạn xác nhận rằng bạn muốn trao tiền thưởng cho");
						// The recipient in the prompt is taken from task.notes and coloured by the
						// rank colour of task.slot.
						buffer.append(TextBlock.colorText(CharacterData.getRankColor(task.slot), task.notes));
						buffer.append("?");
						MessageBox.getSecondaryInstance().showConfirm(buffer.toString());
						state = 104;
						return;
					case 2: // Reject reward
						pendingAction = 2;
						buffer = new StringBuffer();
						buffer.append("Bạn xác nhận việc từ chối trao tiền thưởng cho");
						buffer.append(TextBlock.colorText(CharacterData.getRankColor(task.slot), task.notes));
						buffer.append("?Những khoản tiền thưởng này sẽ được hệ thống thu thập và không thể trả lại.");
						MessageBox.getSecondaryInstance().showConfirm(buffer.toString());
						state = 104;
						break;
				}
			} else if (result.code == 1) {
				state = 101;
			}
		}
	}

	/**
	 * Handle confirm dialog
	 */
	private void handleConfirm(int keyCode) {
		// A yes answer sends the chosen row's task id with an action code and waits for the tail
		// reply: pendingAction for kind 2, or 0 for a kind 3 collect. A no answer returns to the
		// list.
		switch (kind) {
			case 2: // Behavior 2
				KeyResult result;
				if ((result = MessageBox.getSecondaryInstance().handleKey2(keyCode)).code == 0) {
					bountyHandler.hasTail = false;
					TaskInfo task = bountyHandler.items[rewardMenu.getCursorIndex()];
					bountyHandler.sendSlotValue(task.taskId, pendingAction);
					state = 106;
				} else if (result.code == 1) {
					state = 101;
				}
				break;
			case 3: // Behavior 3
				if ((result = MessageBox.getSecondaryInstance().handleKey2(keyCode)).code == 0) {
					bountyHandler.hasTail = false;
					TaskInfo task = bountyHandler.items[selectMenuB.getCursorIndex()];
					bountyHandler.sendSlotValue(task.taskId, (byte)0);
					state = 106;
				} else if (result.code == 1) {
					state = 101;
				}
				break;
		}
	}

	/**
	 * Sync amount to item
	 */
	private void syncAmount() {
		// Copies the editor's value into the item so the form shows it and OK can check that it is
		// above zero.
		item.rewardAmount = amountInput.getValue();
	}

	// Static accessors
	static int getBalance(RewardScreen screen) {
		// Static readers for the kind 0 paging fields: the current offset, page size and reported
		// total.
		return screen.balance;
	}

	static byte getSlot(RewardScreen screen) {
		return screen.slot;
	}

	static int getTotal(RewardScreen screen) {
		return screen.total;
	}
}
