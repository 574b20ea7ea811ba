/*
 * Decodes trade and battle packets for a Connection2 built with 0x10 and sends the matching
 * requests. Some onPacket cases act at once (showing an invite or prompt, appending to MessageLog,
 * or setting the battle timer) and return. Others store parsed objects in fields with a flag.
 * Index 0x17 resets every field, swaps the display to MainCanvas, fills BattleScreen from the
 * packet and changes the GameController state. The send methods use indices 0x1000 to 0x1034.
 */
package unnamed;

import com.evrabex.MainCanvas;
import com.evrabex.MainMidlet;

import javax.microedition.lcdui.Form;

public final class TradeMessage extends Connection2 {

	/**
	 * Static, so it is shared by all instances; set to the Session name on each 0x17 packet and
	 * returned by getTitle().
	 */
	private static String title;

	// 类型0x33 / 0x35
	public byte mode = 1;
	public ItemView[] entries;
	public byte[] flags;
	public byte state = -1;
	public String text;

	// ========================================
	// 类型0x33 / 0x29
	// ========================================
	public int count;
	private boolean hasOptions;
	private byte optionCount;
	private String optionText;

	// ========================================
	// 类型0x21
	// ========================================
	private boolean pending;
	private ScriptData trade;

	// ========================================
	// 类型0x19 / 0x23 / 0x25
	// ========================================
	public ActorTable panel;
	public boolean hasPanel;
	public boolean hasTrade;
	public BattleResultPanel detail;
	public boolean closed;

	// ========================================
	// 构造函数
	// ========================================
	public TradeMessage(int dummy) {
		super((byte) 0x10);
		PacketDispatcher.initialize();
	}

	// ========================================
	// onPacket — 类型分发
	// ========================================
	public final void onPacket(ReaderState pkt) {
		byte typeCode = pkt.getTypeCode();

		switch (pkt.getIndex() & 0xFF) {

		// ========================================
		// 类型0x01 — 交易请求
		// ========================================
		case 0x01: {
			// Read order is sender, type byte, int, unit byte, amount int; all five are read
			// before the type code is checked.
			String senderName = pkt.readString();
			byte reqType = pkt.readByte();
			int reqA = pkt.readInt();
			byte reqCount = pkt.readByte();
			int reqB = pkt.readInt();

			StringBuffer reqDesc = new StringBuffer();
			// The unit byte picks the text: 0 divides the amount by 10000 (250000 gives "25vàng"),
			// 1 shows it as is (3 gives "3thẻ quà"), and any other value leaves the description
			// empty.
			if (reqCount == 0) {
				reqDesc.append(new StringBuffer()
						.append(String.valueOf(reqB / 10000))
						.append("vàng").toString());
			} else if (reqCount == 1) {
				reqDesc.append(new StringBuffer()
						.append(String.valueOf(reqB))
						.append("thẻ quà").toString());
			}

			// An amount of 0 shows a plain invite without the description; type code 1 selects
			// popup kind 2 and any other code kind 3.
			if (reqB == 0) {
				if (typeCode == 1) {
					DialogManager.getInstance().show(
							Popup.createInvite((byte) 2, senderName, reqType, reqA));
				} else {
					DialogManager.getInstance().show(
							Popup.createInvite((byte) 3, senderName, reqType, reqA));
				}
			} else {
				if (typeCode == 1) {
					DialogManager.getInstance().show(
							Popup.createPrompt((byte) 2, senderName, reqType, reqA,
									reqDesc.toString()));
				} else {
					DialogManager.getInstance().show(
							Popup.createPrompt((byte) 3, senderName, reqType, reqA,
									reqDesc.toString()));
				}
			}
			return;
		}

		// ========================================
		// 类型0x05 — 消息
		// ========================================
		case 0x05: {
			// The string is always read; it reaches MessageLog only when the type code is
			// positive. 0x11, 0x13 and 0x15 follow the same pattern.
			String actionMsg = pkt.readString();
			if (typeCode > 0) {
				MessageLog.getInstance().append(actionMsg);
			}
			return;
		}

		// ========================================
		// 类型0x11 — 消息
		// ========================================
		case 0x11: {
			String msg1 = pkt.readString();
			if (typeCode > 0) {
				MessageLog.getInstance().append(msg1);
			}
			return;
		}

		// ========================================
		// 类型0x13 — 消息
		// ========================================
		case 0x13: {
			String msg2 = pkt.readString();
			if (typeCode > 0) {
				MessageLog.getInstance().append(msg2);
			}
			return;
		}

		// ========================================
		// 类型0x15 — 消息
		// ========================================
		case 0x15: {
			String msg3 = pkt.readString();
			if (typeCode > 0) {
				MessageLog.getInstance().append(msg3);
			}
			return;
		}

		// ========================================
		// 类型0x17 — 重置并切换状态
		// ========================================
		case 0x17:
			((Form) ConfirmForm.getInstance()).deleteAll();
			// The form is emptied first, then the canvas becomes the displayed screen.
			MainMidlet.setScreen(MainCanvas.getInstance());

			// Every stored field goes back to its empty value before the new battle data is read;
			// mode and optionCount become -1.
			panel = null;
			hasPanel = false;
			hasTrade = false;
			detail = null;
			closed = false;
			pending = false;
			trade = null;
			mode = -1;
			entries = null;
			flags = null;
			state = -1;
			text = null;
			hasOptions = false;
			optionCount = -1;
			optionText = null;
			BattleScreen.release();
			title = Session.getInstance().getName();
			// Battle data is read in wire order: counter int, timer int, the type code as phase,
			// overlay string, then a NodeTable.
			BattleScreen.getInstance().setCounter(pkt.readInt());
			BattleScreen.getInstance().setTimer(pkt.readInt());
			BattleScreen.getInstance().setPhase(pkt.getTypeCode());
			BattleScreen.getInstance().setOverlayText(pkt.readString());
			NodeTable callback = NodeTable.read(pkt);
			BattleScreen.getInstance().setCallback(callback);
			// The state change comes last, once BattleScreen holds all the new data.
			GameController.getInstance().changeState((byte) 3);
			break;

		// ========================================
		// 类型0x19
		// ========================================
		case 0x19:
			panel = new ActorTable();
			panel.read(pkt);
			hasPanel = true;
			break;

		// ========================================
		// 类型0x21
		// ========================================
		case 0x21:
			// trade stays until clearTrade(), and pending stays true until resetPending().
			trade = ScriptData.parse(pkt);
			pending = true;
			break;

		// ========================================
		// 类型0x23 — 关闭面板
		// ========================================
		case 0x23:
			closed = true;
			break;

		// ========================================
		// 类型0x25
		// ========================================
		case 0x25:
			detail = BattleResultPanel.read(pkt);
			hasTrade = true;
			break;

		// ========================================
		// 类型0x27 — 更新计时器
		// ========================================
		case 0x27: {
			// Sets the timer from a single byte, not the int used in 0x17, and returns without
			// setting any flag.
			byte timerVal = pkt.readByte();
			BattleScreen.getInstance().setTimer(timerVal);
			return;
		}

		// ========================================
		// 类型0x29
		// ========================================
		case 0x29:
			// optionText is read only when the type code is positive; otherwise it keeps its
			// earlier value.
			optionCount = typeCode;
			if (typeCode > 0) {
				optionText = pkt.readString();
			}
			hasOptions = true;
			break;

		// ========================================
		// 类型0x31
		// ========================================
		case 0x31: // 空操作
			break;

		// ========================================
		// 类型0x33
		// ========================================
		case 0x33:
			// The layout is an ItemView count byte and that many views, then an int, then a flag
			// list only when the type code is 1.
			mode = typeCode;
			byte c = pkt.readByte();
			entries = new ItemView[c];
			for (int i = 0; i < c; i++) {
				entries[i] = ItemView.read(pkt);
			}
			count = pkt.readInt();
			if (mode == 1) {
				byte fc = pkt.readByte();
				flags = new byte[fc];
				for (int i = 0; i < fc; i++) {
					flags[i] = pkt.readByte();
				}
			}
			break;

		// ========================================
		// 类型0x35
		// ========================================
		case 0x35:
			// Text is read only for state 1; other states leave the earlier text in place.
			state = typeCode;
			if (typeCode == 1) {
				text = pkt.readString();
			}
			break;

		default:
			break;
		}
	}

	// ========================================
	// 发送方法
	// ========================================

	public final void sendSelect(byte typeCode, short a, byte b, byte c) {
		ReaderState pkt = new ReaderState();
		pkt.setIndex(0x1034);
		pkt.setTypeCode(typeCode);
		pkt.writeByte((byte) 1);
		pkt.writeShort(a);
		switch (typeCode) {
		case 0:
			pkt.writeByte(b);
			break;
		case 1:
			pkt.writeByte(c);
			break;
		}
		writeTo(pkt);
	}

	/**
	 * One zero byte precedes the flag byte.
	 */
	public final void sendFlag(byte typeCode, byte flag) {
		ReaderState pkt = new ReaderState();
		pkt.setTypeCode(typeCode);
		pkt.setIndex(0x1002);
		pkt.writeBytes(new byte[1]);
		pkt.writeByte(flag);
		writeTo(pkt);
	}

	/**
	 * Four zero bytes precede the int value.
	 */
	public final void sendValue(byte typeCode, int val) {
		ReaderState pkt = new ReaderState();
		pkt.setIndex(0x1000);
		pkt.setTypeCode(typeCode);
		pkt.writeBytes(new byte[4]);
		pkt.writeInt(val);
		writeTo(pkt);
	}

	public final void clearTrade() {
		trade = null;
	}

	public final boolean isPending() {
		return pending;
	}

	/**
	 * Clears pending whatever p is.
	 */
	public final void resetPending(boolean p) {
		pending = false;
	}

	public final ScriptData getTrade() {
		return trade;
	}

	public final void sendCancel() {
		ReaderState pkt = new ReaderState();
		pkt.setIndex(0x1026);
		writeTo(pkt);
	}

	/**
	 * The type code is always 0 whatever typeCode is passed; the body is the single val byte.
	 */
	public final void sendBytePair(byte typeCode, byte val) {
		ReaderState pkt = new ReaderState();
		pkt.setTypeCode((byte) 0);
		pkt.setIndex(0x1030);
		pkt.writeByte(val);
		writeTo(pkt);
	}

	public static String getTitle() {
		return title;
	}
}
