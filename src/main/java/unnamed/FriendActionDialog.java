/*
 * Runs one friend-list or team request against a target player and shows its outcome. Some
 * requests first ask for confirmation; others are sent at once, and the server answer is picked up
 * later by polling. update watches the friend handler's hasType flag and the team handler's
 * hasLeaderInfo flag, clears whichever is set, and swaps in a text box with the result. render
 * shows a loading indicator only while a result is pending and no confirm box is up.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Friend action dialog
 */
public final class FriendActionDialog extends Panel {

	/**
	 * Creates a new instance of FriendActionDialog
	 */
	public FriendActionDialog(byte type, int id, String targetName) {
		// save the current opeartion name
		this.actionType = type;
		this.targetName = targetName;
		this.targetId = id;
		// issue operation
		if (type == 1 && PacketDispatcher.getFriendHandler().primaryEntry != null && PacketDispatcher.getFriendHandler().primaryEntry.code == id) {
			// Type 1 aimed at the player stored as primaryEntry needs an extra confirmation,
			// because success also clears that entry in update.
			dialog = new MessageBox();
			dialog.showConfirm("此人为你的推荐人，拉黑将取消对他的返利，确定拉入黑名单？");
			dialogShown = true;
		}
		else if(type == 2) {
			StringBuffer strbf = new StringBuffer();
			strbf.append("你确定要将【").append(this.targetName).append("】召唤到你身边?");
			dialog = new MessageBox();
			dialog.showConfirm(strbf.toString());
			dialogShown = true;
		} else {
			// The flag is cleared before sending so that update reacts only to the answer to this
			// request.
			PacketDispatcher.getFriendHandler().hasType = false;
			PacketDispatcher.getFriendHandler().sendAdd(type, id, targetName);
			resultPending = true;
		}
	}

	/**
	 * Update game logic
	 */
	@Override
	public final void update() {
		// check
		if (PacketDispatcher.getFriendHandler().hasType) {
			resultPending = false;
			PacketDispatcher.getFriendHandler().hasType = false;
			// server result code
			byte errorCode = PacketDispatcher.getFriendHandler().type;
			// info
			StringBuffer msg = new StringBuffer();
			// Each of the error codes 0 to 4 gets its own text; any other code appends nothing to
			// the message.
			if (errorCode == 0) {
				msg.append("已将");
				msg.append(TextBlock.colorText(0xf8f400, targetName));
				// Only type 0 gets the friend wording; every other type, including 1, gets the
				// blacklist wording.
				msg.append(actionType == 0 ? "加为好友。" : "加入黑名单。");
				if (actionType == 1 && PacketDispatcher.getFriendHandler().primaryEntry != null && PacketDispatcher.getFriendHandler().primaryEntry.code == targetId) {
					// reset null
					PacketDispatcher.getFriendHandler().primaryEntry = null;
					msg.append("已取消【").append(targetName).append("】的推荐人资格，目前您没有推荐人。");
				}
				// reload list
				if (owner != null)
					owner.refresh();
			} else if (errorCode == 1) {
				msg.append("不能加自己为好友。");
			} else if (errorCode == 2) {
				msg.append("不能把自己加入黑名单。");
			} else if (errorCode == 3) {
				msg.append(TextBlock.colorText(0xf8f400, targetName));
				msg.append("已经是你的好友，无须重复操作。");
			} else if (errorCode == 4) {
				msg.append(TextBlock.colorText(0xf8f400, targetName));
				msg.append("已经在你的黑名单中，无须重复操作。");
			} 
			// wait to confirm
			dialog = new MessageBox();
			dialog.showText(msg.toString());
		}
		// check shop dialog
		if (PacketDispatcher.getTeamHandler().hasLeaderInfo) {
			resultPending = false;
			PacketDispatcher.getTeamHandler().hasLeaderInfo = false;
			// check result
			if (PacketDispatcher.getTeamHandler().leaderInfoType == 0) {
				dialog = new MessageBox();
				dialog.showText(PacketDispatcher.getTeamHandler().leaderInfo);
			} else if (PacketDispatcher.getTeamHandler().leaderInfoType == 1) {
				// For leaderInfoType 1 no message is shown, and key code 22 is forwarded to the
				// chat screen instead.
				ChatScreen3.getInstance().onKey(22);
			}
		}
	}

	/**
	 * Paint the screen
	 */
	@Override
	public final void render(Graphics g) {
		// loading dialog
		if (!dialogShown && resultPending)
			UiRenderer.drawLoading(g);
		else
			dialog.paint(g);
	}

	/**
	 * Key handler
	 */
	@Override
	public final KeyResult onKey(int code) {
		KeyResult re;
		if (dialogShown) {
			// A nonzero result from the confirm box is returned as is; only code 0 falls through
			// and sends the request.
			if ((re = dialog.handleKey2(code)).code != 0)
				return re;
			// confirmed: send the request
			if (actionType == 2) {
				PacketDispatcher.getTeamHandler().hasLeaderInfo = false;
				PacketDispatcher.getTeamHandler().sendTeamRequest(targetId);
			} else {
				PacketDispatcher.getFriendHandler().hasType = false;
				PacketDispatcher.getFriendHandler().sendAdd(actionType, targetId, targetName);
			}
			dialogShown = false;
			// From here, keys are swallowed until update posts the result box.
			resultPending = true;
			return new KeyResult(2);
		} else if (resultPending) {
			return new KeyResult(2);
		}
		return dialog.handleKey2(code);
	}
	
	/** current display action type */
	private byte actionType;
	
	/** target id,name */
	private int targetId;
	private String targetName;
	
	// is the dialog showed
	private boolean dialogShown;
	
	// is waiting server response
	private boolean resultPending;
	
	// message dialog
	private MessageBox dialog;
}
