/*
 * Drives a two-mode selection dialog over the shared forge packet handler. Mode 1 (cell) sends
 * request 5128 for a slot and shows the returned members in an ItemListPanel. Picking a member
 * fetches a ChoiceList of entries, and picking an entry sends 5138 or 5140. Mode 2 (item) lists
 * the item's usable upgrade directly or asks the server for entries, and then sends 5168 or 5160.
 * update polls and clears the session's reply flags and moves the state, render chooses what to
 * draw by state, and onKey sends requests and then waits in state 106 for the next reply.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ItemTradeScreen extends Panel {
	private static final byte STATE_LIST = 101;
	private static final int MODE_ITEM = 2;
	private static final byte STATE_LOADING = 100;
	private static final int MODE_CELL = 1;
	private static final byte STATE_MESSAGE = 103;
	private static final byte STATE_WAITING = 106;
	/**
	 * This is the shared handler from getForgeHandler. Requests are written through it, and
	 * replies come back as its flags and arrays.
	 */
	private GuildInfoPacket session;
	private ChoiceList listMenu;
	private byte state; // 当前状态：100加载 101列表交互 103提示信息 106等待服务器
	private SpriteBase parent;
	private byte mode; // 1:按地图格子 2:按物品属性
	private ItemView item;
	private ItemListPanel listPanel;
	/**
	 * Set in item mode from arrayKeys and arrayValues at the cursor when a flag reply has type 0.
	 * reset clears it.
	 */
	protected String itemName;
	protected String itemDesc;
	/**
	 * The member picked in cell mode, or -1 while the member list is shown. It decides between
	 * ItemListPanel and ChoiceList in render and onKey, and indexes memberTypes when a request is
	 * built.
	 */
	protected int selectedIndex;
	/**
	 * Set from the cursor when a cell-mode notice reply has a type of 0 or less, together with
	 * that row's listValues entry.
	 */
	protected int selectedRow;
	protected String selectedItem;
	
	public ItemTradeScreen(final Player2 slot, final SpriteBase parent, final byte option) {
		this.mode = 1;
		this.session = PacketDispatcher.getForgeHandler();
		this.parent = parent;
		this.selectedIndex = -1;
		this.selectedRow = -1;
		// session is also a Connection2, and the request is written through that view.
		final Connection2 packet = this.session;
		final byte cellX = slot.getGroupId();
		final byte cellY = slot.getSlotId();
		final ReaderState request = new ReaderState();
		// Request 5128 carries two zero bytes, then the slot's group id and slot id. The screen
		// stays in loading state 100 until update sees the member reply.
		request.setIndex(5128);
		final byte[] header = new byte[2];
		request.writeBytes(header);
		request.writeByte(cellX);
		request.writeByte(cellY);
		packet.writeTo(request);
		this.state = 100;
	}
	
	public ItemTradeScreen(final Player2 slot, final ItemView item, final SpriteBase parent, final byte option) {
		this.mode = 2;
		this.item = item;
		this.parent = parent;
		this.session = PacketDispatcher.getForgeHandler();
		final ValueKey primary = item.item.getUpgrade1();
		final ValueKey secondary = item.item.getUpgrade2();
		// An upgrade1 with a nonzero level below 12 becomes the only entry, so no request is sent.
		// At level 12 or above, upgrade2 is used if it exists with a nonzero level; otherwise the
		// server is asked. Example: upgrade1 at level 5 lists upgrade1, and upgrade1 at 12 with
		// upgrade2 at 3 lists upgrade2.
		if (primary != null && primary.level != 0) {
			if (primary.level < 12) {
				this.session.arrayCount = 1;
				this.session.arrayKeys = new String[] { primary.extra };
				this.session.arrayValues = new String[] { primary.name };
				this.listMenu = null;
				// Item-mode lists use frame style 6; cell-mode entry lists use 7.
				this.listMenu = new ChoiceList(this, this.session.arrayCount, 6);
				this.state = 101;
				return;
			}
			if (secondary != null && secondary.level != 0) {
				this.session.arrayCount = 1;
				this.session.arrayKeys = new String[] { secondary.extra };
				this.session.arrayValues = new String[] { secondary.name };
				this.listMenu = null;
				this.listMenu = new ChoiceList(this, this.session.arrayCount, 6);
				this.state = 101;
				return;
			}
			// hasArray is cleared before the command, so update builds the list only from the
			// reply that follows.
			this.session.hasArray = false;
			final byte cellX = slot.getGroupId();
			final byte cellY = slot.getSlotId();
			this.session.sendSimpleCommand(cellX, cellY, item.item.getId());
			this.state = 100;
			return;
		}
		else {
			this.session.hasArray = false;
			final byte cellX = slot.getGroupId();
			final byte cellY = slot.getSlotId();
			this.session.sendSimpleCommand(cellX, cellY, item.item.getId());
			this.state = 100;
		}
	}
	
	@Override
	public final void update() {
		// Each reply flag is cleared as it is handled, so a reply acts once. Several flags can be
		// handled in one call, and the last one handled decides the state.
		switch (this.mode) {
			case MODE_ITEM:
				// An entry reply from sendSimpleCommand rebuilds the ChoiceList from arrayCount.
				if (this.session.hasArray) {
					this.session.hasArray = false;
					this.listMenu = null;
					this.listMenu = new ChoiceList(this, this.session.arrayCount, 6);
					this.state = STATE_LIST;
				}
				if (this.session.hasText) {
					this.session.hasText = false;
					final String showText = this.session.text;
					final MessageBox messageBox = MessageBox.getInstance();
					messageBox.showText(showText);
					this.state = STATE_MESSAGE;
				}
				if (this.session.hasFlag3) {
					this.session.hasFlag3 = false;
					// Type 0 keeps the chosen key and value and leaves the state unchanged; reset
					// is what returns the screen to the list. Any other type shows the reply title
					// in a message.
					if (this.session.flagData.type == 0) {
						this.itemName = this.session.arrayKeys[this.listMenu.getCursorIndex()];
						this.itemDesc = this.session.arrayValues[this.listMenu.getCursorIndex()];
						return;
					}
					final String showText2 = this.session.flagData.title;
					final MessageBox messageBox2 = MessageBox.getInstance();
					messageBox2.showText(showText2);
					this.state = STATE_MESSAGE;
					return;
				}
				break;
			case MODE_CELL:
				// The member reply to 5128 builds the ItemListPanel from memberCount and
				// memberNames.
				if (this.session.hasFifth) {
					this.session.hasFifth = false;
					this.listPanel = null;
					this.listPanel = new ItemListPanel(this);
					this.state = STATE_LIST;
				}
				// The entry reply to 5136 builds a style-7 ChoiceList over listCount rows of
				// listValues.
				if (this.session.hasList) {
					this.session.hasList = false;
					this.listMenu = null;
					this.listMenu = new ChoiceList(this, this.session.listCount, 7);
					this.state = STATE_LIST;
				}
				if (this.session.hasStatus) {
					this.session.hasStatus = false;
					// statusType 1 shows the name of the returned item; any other type shows a
					// fixed text.
					if (this.session.statusType == 1) {
						final ItemView statusIcon = this.session.statusIcon;
						final String s = statusIcon.item.getName().toString();
						final MessageBox messageBox3 = MessageBox.getInstance();
						messageBox3.showText(s);
					}
					else {
						final MessageBox messageBox4 = MessageBox.getInstance();
						messageBox4.showText("Thông tin mặt hàng không rõ..");
					}
					this.state = STATE_MESSAGE;
				}
				if (this.session.hasNotice) {
					this.session.hasNotice = false;
					this.session.settings = null;
					// A positive notice type shows its title. A type of 0 or less records the
					// cursor row and its listValues entry, and the state stays as it was.
					if (this.session.noticeData.type > 0) {
						final String message = this.session.noticeData.title;
						final MessageBox messageBox5 = MessageBox.getInstance();
						messageBox5.showText(message);
						this.state = STATE_MESSAGE;
						return;
					}
					this.selectedRow = this.listMenu.getCursorIndex();
					this.selectedItem = this.session.listValues[this.selectedRow];
				}
				break;
		}
	}
	
	/**
	 * Clears every selection and returns to the list state. Because selectedIndex becomes -1, cell
	 * mode shows the member list again.
	 */
	public final void reset() {
		this.selectedIndex = -1;
		this.selectedRow = -1;
		this.selectedItem = null;
		this.itemName = null;
		this.itemDesc = null;
		this.state = STATE_LIST;
	}
	
	@Override
	public final void render(final Graphics g) {
		switch (this.state) {
			case STATE_LOADING:
				// While loading after a member pick in cell mode, the member panel stays visible
				// under the loading indicator. At first load there is nothing to draw under it
				// yet.
				if (this.selectedIndex != -1 && this.mode != MODE_ITEM) {
					this.listPanel.paint(g);
					UiRenderer.drawLoading(g);
					break;
				}
				UiRenderer.drawLoading(g);
				break;
			case STATE_LIST:
				// Cell mode with no member picked draws the member panel; every other list state
				// draws the ChoiceList.
				if (this.selectedIndex == -1 && this.mode == MODE_CELL) {
					this.listPanel.paint(g);
					break;
				}
				this.listMenu.paint(g);
				break;
			case STATE_MESSAGE:
				// The message box is drawn over the ChoiceList.
				this.listMenu.paint(g);
				final MessageBox messageBox = MessageBox.getInstance();
				messageBox.paint(g);
				break;
			case STATE_WAITING:
				this.listMenu.paint(g);
				UiRenderer.drawLoading(g);
				break;
		}
	}
	
	@Override
	public final KeyResult onKey(final int n) {
		if (this.state == STATE_LIST) {
			if (this.selectedIndex == -1 && this.mode == MODE_CELL) {
				KeyResult key2;
				// A nonzero code is passed back unchanged. Code 0 is taken as a pick of the cursor
				// member, which is sent as request 5136 with that member's type byte.
				if ((key2 = this.listPanel.handleKey2(n)).code != 0) {
					return key2;
				}
				this.selectedIndex = this.listPanel.getCursorIndex();
				// hasList is cleared first, so only the reply to this request opens the entry
				// list.
				this.session.hasList = false;
				final Connection2 packet = this.session;
				final byte b = this.session.memberTypes[this.selectedIndex];
				final ReaderState request = new ReaderState();
				request.setIndex(5136);
				request.writeByte(b);
				packet.writeTo(request);
				this.state = STATE_LOADING;
			}
			else {
				KeyResult key3;
				// Code 0 sends the cursor entry's key. In cell mode the request is 5138; in item
				// mode it is 5168 with the item id followed by the key string.
				if ((key3 = this.listMenu.handleKey2(n)).code == 0) {
					if (this.mode == MODE_CELL) {
						this.session.hasNotice = false;
						final String s = this.session.listKeys[this.listMenu.getCursorIndex()];
						final byte b2 = this.session.memberTypes[this.selectedIndex];
						final Connection2 packet2 = this.session;
						final byte[] encoded = GameUtil.encodeUtf8WithLength(s);
						final ReaderState request2 = new ReaderState();
						request2.setIndex(5138);
						// The zero-filled block is one byte longer than the encoded key. A key
						// encoded to 5 bytes gives 6 zeros, then the member type byte, then those
						// 5 bytes.
						request2.writeBytes(new byte[encoded.length + 1]);
						request2.writeByte(b2);
						request2.writeBytes(encoded);
						packet2.writeTo(request2);
					}
					else if (this.mode == MODE_ITEM) {
						final String s2 = this.session.arrayKeys[this.listMenu.getCursorIndex()];
						this.session.hasFlag3 = false;
						final Connection2 packet3 = this.session;
						final short id = this.item.item.getId();
						final ReaderState request3 = new ReaderState();
						request3.setIndex(5168);
						request3.writeShort(id);
						request3.writeString(s2);
						packet3.writeTo(request3);
					}
					this.state = STATE_WAITING;
				}
				else if (key3.code == 1) {
					if (this.mode == MODE_CELL) {
						this.selectedIndex = -1;
					}
					else if (this.mode == MODE_ITEM) {
						return key3;
					}
				}
				else if (n == 12) {
					if (this.mode == MODE_CELL) {
						this.session.hasStatus = false;
						final String s3 = this.session.listKeys[this.listMenu.getCursorIndex()];
						final Connection2 packet4 = this.session;
						final byte[] encodeUtf8WithLength = GameUtil.encodeUtf8WithLength(s3);
						final ReaderState request4 = new ReaderState();
						request4.setIndex(5140);
						// The zero block here is exactly the encoded key's length, with no type
						// byte after it.
						request4.writeBytes(new byte[encodeUtf8WithLength.length]);
						request4.writeBytes(encodeUtf8WithLength);
						packet4.writeTo(request4);
					}
					else if (this.mode == MODE_ITEM) {
						final String s4 = this.session.arrayKeys[this.listMenu.getCursorIndex()];
						this.session.hasText = false;
						final Connection2 packet5 = this.session;
						final short id2 = this.item.item.getId();
						final ReaderState request5 = new ReaderState();
						request5.setIndex(5160);
						request5.writeShort(id2);
						request5.writeString(s4);
						packet5.writeTo(request5);
					}
					this.state = STATE_WAITING;
				}
			}
		}
		else if (this.state == STATE_MESSAGE) {
			final MessageBox messageBox = MessageBox.getInstance();
			final KeyResult handleKey2 = messageBox.handleKey2(n);
			// Code 0 on the message box returns 2 and leaves the message open; code 1 closes it
			// and returns to the list.
			if (handleKey2.code == 0) {
				return new KeyResult(2);
			}
			if (handleKey2.code == 1) {
				this.state = STATE_LIST;
			}
		}
		// Every path that has not already returned gives code 2, including keys pressed in the
		// loading and waiting states.
		return new KeyResult(2);
	}
	
	/**
	 * Package-level accessors that give ChoiceList and ItemListPanel read access to private
	 * fields.
	 */
	static SpriteBase parentOf(final ItemTradeScreen screen) {
		return screen.parent;
	}
	
	static byte modeOf(final ItemTradeScreen screen) {
		return screen.mode;
	}
	
	static GuildInfoPacket sessionOf(final ItemTradeScreen screen) {
		return screen.session;
	}
}
