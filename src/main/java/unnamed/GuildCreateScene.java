/*
 * One scene class runs several guild and reward screens, choosing its flow by kind and stepping
 * through numeric states. init sends the opening request or opens an input form. update polls
 * flags on the three packet handlers, clears each flag it consumes, and builds the next list,
 * popup or message. onKey sends follow-up requests and moves between states, and paint draws what
 * the current kind and state need, with a loading indicator while a reply is outstanding. Text
 * input goes through the shared ConfirmForm, whose OK and Cancel commands come back to
 * commandAction.
 */
package unnamed;

import com.evrabex.MainCanvas;
import com.evrabex.MainMidlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

// Guild and reward sub-screens; the behaviour is chosen by kind
// (0 disband guild, 2 create guild, 4 member titles, 5 contribution list,
// 6 collection list, 7/8 task results, 9 server request, 11 redeem code).
public final class GuildCreateScene extends Scene implements HeaderPainter, RowPainter, CommandListener
{
	/**
	 * Both entries are appended, in order, below the input field on the guild-name form and on the
	 * rank-title rename form.
	 */
	private static final String[] hints = {
		"[G\u1EE3i \u00FD]", // [Hint]
		"\u0110\u1ED9 d\u00E0i c\u1EE7a t\u00EAn bang h\u1ED9i c\u00F3 th\u1EC3 l\u00EAn t\u1EDBi 4 k\u00FD t\u1EF1 ti\u1EBFng Trung, 2 ch\u1EEF c\u00E1i ho\u1EB7c s\u1ED1 ti\u1EBFng Anh t\u01B0\u01A1ng \u0111\u01B0\u01A1ng v\u1EDBi 1 k\u00FD t\u1EF1 ti\u1EBFng Trung v\u00E0 kh\u00F4ng \u0111\u01B0\u1EE3c s\u1EED d\u1EE5ng c\u00E1c k\u00FD hi\u1EC7u kh\u00E1c nhau." // Name length can reach 4 Chinese chars, 2 letters, or the English-digit equivalent, and mixed symbols are not allowed.
	};

	/**
	 * Static and replaced by every constructor call, so the most recently built scene decides its
	 * contents; for kind 4 the three label positions match OptionMenu values 0 (rename form), 1
	 * (ConfigScreen) and 2 (title description) handled in onKey.
	 */
	private static String[] menuLabels;
	/**
	 * Static draft of the guild name: update resets it to empty when kind 2 enters state 100,
	 * commandAction stores the typed text in it, and onKey sends it on key 21 only when it is
	 * non-empty.
	 */
	private static String guildName;

	private ClassDataPacket taskData;  // MapInfoHandler
	private SkillData playerData;    // RankHandler
	private UnitCommandMessage guildInfo;  // ItemHandler

	/**
	 * Kind 4 only; its cursor index selects which entry of rankNames and rankLevels a menu action,
	 * a rename or a rename reply applies to.
	 */
	private BoundedListView memberList;
	/**
	 * Current dialog for kinds 5 to 8; kinds 5 and 6 set it to null when the user backs out so
	 * that paint in state 101 draws only the list.
	 */
	private MessagePanel popup;
	/**
	 * Selection list for kinds 5 and 6; for kind 6 it is null when the server reported a positive
	 * options status, and onKey then lets keys 21, 5 and 22 close the scene.
	 */
	private ListPanel selectList;
	private PopupFrame createPanel;
	/**
	 * Names drawn by paintRow for kinds 5 and 6, stored at the same row index the ListPanel passes
	 * back.
	 */
	private ObjectList itemList;

	/**
	 * Input for the guild name (kind 2) or a new rank title (kind 4); both forms cap it at 8
	 * characters.
	 */
	private TextField nameField;
	private TextField redeemCodeField;
	/**
	 * Name line drawn inside the kind 2 panel; it holds a prompt until commandAction accepts a
	 * name.
	 */
	private TextBlock guildNameText;
	/**
	 * Kind 11 box, used both for the server's tip and for the local wrong-length error; onKey
	 * closes the scene from it in state 103.
	 */
	private MessageBox messageBox;

	/**
	 * Binds the three packet handlers and records the kind; nothing is sent until init runs.
	 */
	public GuildCreateScene(byte kind)
	{
		guildInfo = PacketDispatcher.getNpcServiceHandler();
		taskData = PacketDispatcher.getWarHandler();
		playerData = PacketDispatcher.getGuildHandler();
		super.kind = kind;
		if (kind == 4) {
			menuLabels = new String[] { "\u00D4n l\u1EA1i", "Quy\u1EC1n", "Ki\u1EC3m tra" }; // Recall, Authority, Check
		} else {
			menuLabels = new String[] { "Ki\u1EC3m tra" }; // Check
		}
	}

	/**
	 * Polls handler flags once per call. Branches that end with break fall through to the shared
	 * state 101 assignment after the switch, while branches that return keep whatever state they
	 * set. For example, kind 7 with resultReceived true builds the popup, breaks, and lands in
	 * 101, where onKey accepts a closing key.
	 */
	@Override
	public void update() 
	{
		switch (super.kind)
		{
		case 0:
			// Disband guild: ask for confirmation, then show the server's answer
			if (super.state == 100)
			{
				// The guild name from the handler is spliced into the question; the secondary
				// MessageBox is then pushed onto the widget stack so that onKey's dispatchKey
				// drives it while the state is 104.
				StringBuffer msgBuf = new StringBuffer();
				msgBuf.append(new StringBuffer("Vi\u1EC7c gi\u1EA3i t\u00E1n bang h\u1ED9i s\u1EBD g\u00E2y ra: 1. Kho bang h\u1ED9i s\u1EBD b\u1ECB \u0111\u0103ng xu\u1EA5t, bao g\u1ED3m t\u1EA5t c\u1EA3 v\u1EADt ph\u1EA9m v\u00E0 ti\u1EC1n;/m") // Disbanding the guild will result in: 1. The guild warehouse will be logged out, including all items and money;/m
						.append("2. T\u1EA5t c\u1EA3 th\u00F4ng tin v\u1EC1 bang h\u1ED9i, bao g\u1ED3m danh s\u00E1ch c\u1EA5p \u0111\u1ED9/nh\u00E2n s\u1EF1, v.v. s\u1EBD b\u1ECB \u0111\u0103ng xu\u1EA5t./m") // 2. All information about the guild, including level/personnel lists, etc., will be logged out./m
						.append("B\u1EA1n c\u00F3 ch\u1EAFc ch\u1EAFn gi\u1EA3i t\u00E1n kh\u00F4ng?").append(PacketDispatcher.getGuildHandler().guildName).append("bang h\u1ED9i?") // Are you sure you disband?
						.toString());
					MessageBox msgBox = MessageBox.getSecondaryInstance();
					msgBox.showConfirm(msgBuf.toString());

					WidgetStack uiStack = WidgetStack.getInstance();
					uiStack.push(MessageBox.getSecondaryInstance());
					super.state = 104;
			}
			else if (super.state == 106)
			{
				// Waits in 106 for the disband reply; after popTwo(2) the reply text is pushed to
				// the previous scene rather than this one, and this scene's state is left at 106.
				if (PacketDispatcher.getGuildHandler().hasUrl)
				{
					PacketDispatcher.getGuildHandler().hasUrl = false;
					WidgetStack.getInstance().popTwo(2);
					super.previous.push(new Message(PacketDispatcher.getGuildHandler().url));
				}
			}
			return;
		case 2:
			// Create guild
			if (super.state == 100)
			{
				// Runs once per entry into state 100: it shows the key hint, clears the static
				// draft name, shows a prompt in the name box, and moves to 101 where onKey takes
				// input.
				String msgStr;
				StringBuffer tipBlocks = new StringBuffer();
				tipBlocks.append(GameConfig.centerKeyLabel).append("\u0111i v\u00E0o;"); // go into
				tipBlocks.append(GameConfig.leftSoftKeyLabel).append("X\u00E1c nh\u1EADn vi\u1EC7c t\u1EA1o;"); // Confirm creation;
				tipBlocks.append(GameConfig.rightSoftKeyLabel).append("tr\u1EDF l\u1EA1i"); // return
				msgStr = tipBlocks.toString();
				UiRenderer.showMessage(msgStr);
				guildName = "";
				guildNameText = TextBlock.create("B\u1EA5m ph\u00EDm gi\u1EEFa \u0111\u1EC3 nh\u1EADp t\u00EAn", Fonts.font, 220); // press the middle key to enter the name
				super.state = 101;
			}
			else if (super.state == 106 && playerData.hasName)
			{
				playerData.hasName = false;
				WidgetStack.getInstance().pop();
				super.push(new Message(playerData.name));
				break;
			}
			return;
		case 4:
			// Member titles: show the title list, then the result of a rename
			if (super.state == 100)
			{
				// The ranks arrive after init's sendCancel request; the top widget is replaced by
				// a titles list with rankCount rows whose header and rows this scene paints, and
				// break moves to 101.
				if (PacketDispatcher.getGuildHandler().hasRanks)
				{
					playerData.hasRanks = false;
					WidgetStack.getInstance().pop();
					memberList = new BoundedListView();
					memberList.setup(playerData.rankCount, true);
					memberList.setActionListener(this);
					memberList.setHeaderAndFooter(new ImageFrame(GraphicsUtil.getCaptionSprites(), 35), null);
					memberList.setItemPainter(this);
					WidgetStack.getInstance().push(memberList);
					break;
				}
				return;
			}
			// Rename reply. Type 0 writes the typed title into the local rankNames entry under the
			// cursor so the list shows it without a reload; type 1 only shows the notice; any
			// other type pops the top widget and leaves the state at 106.
			if (super.state == 106 && playerData.hasNotice)
			{
				playerData.hasNotice = false;
				WidgetStack.getInstance().pop();
				if (playerData.noticeType == 0)
				{
					playerData.rankNames[memberList.getCursorIndex()] = nameField.getString();
					super.push(new Message(playerData.notice));
					break;
				}
				if (playerData.noticeType == 1)
				{
					super.push(new Message(playerData.notice));
					break;
				}
			}
			return;
		case 5:
			// Contribution list
			if (super.state == 100)
			{
				// Row names are copied before the ListPanel is built, so paintRow can read them as
				// soon as the list is drawn; break moves to 101.
				if (playerData.hasExtra)
				{
					playerData.hasExtra = false;
					// Row names are copied into itemList for paintRow; the ListPanel only gets the
					// row count.
					itemList = new ObjectList(5, 1);
					for (int i = 0; i < playerData.extraCount; i++)
						itemList.add(playerData.extraNames[i]);
					selectList = new ListPanel(Scene.context, playerData.extraCount);
					selectList.setItemPainter(this);
					break;
				}
				return;
			}
			if (super.state == 106)
			{
				// Reply to the 4948 selection request: a popup with the link text and link label
				// in style 1, and state 110 waits for the confirming key in onKey.
				if (playerData.hasLink)
				{
					playerData.hasLink = false;
					popup = new MessagePanel(Scene.context, playerData.linkText, playerData.linkUrl, (byte) 1);
					super.state = 110;
				}
				return;
			}
			// Reply to the 4950 confirm request; invitation type 0 gets an extra continue label,
			// any other type a plain popup, and state 103 lets onKey dismiss it.
			if (super.state == 111 && playerData.hasInvitation)
			{
				playerData.hasInvitation = false;
				if (playerData.invitationType == 0)
					popup = new MessagePanel(Scene.context, playerData.invitationText, "ti\u1EBFp t\u1EE5c \u0111\u00F3ng g\u00F3p", (byte) 2); // continue to contribute
				else
					popup = new MessagePanel(Scene.context, playerData.invitationText);
				super.state = 103;
			}
			return;
		case 6:
			// Collection list
			if (super.state == 100)
			{
				// Status 0 builds the list from optionNames; a positive status drops the list and
				// shows optionsTitle instead; both break into 101. A negative status clears the
				// flag and returns, so the state stays at 100.
				if (guildInfo.optionsLoaded)
				{
					guildInfo.optionsLoaded = false;
					if (guildInfo.optionsStatus == 0)
					{
						itemList = new ObjectList(5, 1);
						for (int i = 0; i < guildInfo.optionCount; i++)
							itemList.add(guildInfo.optionNames[i]);
						selectList = null;
						selectList = new ListPanel(Scene.context, guildInfo.optionCount);
						selectList.setItemPainter(this);
						break;
					}
					if (guildInfo.optionsStatus > 0)
					{
						selectList = null;
						popup = new MessagePanel(Scene.context, guildInfo.optionsTitle);
						break;
					}
				}
				return;
			}
			if (super.state == 106)
			{
				// Reply to the 1334 request for the chosen collection: a confirm popup in style 1,
				// then state 110 for onKey.
				if (guildInfo.hintLoaded)
				{
					guildInfo.hintLoaded = false;
					popup = new MessagePanel(Scene.context, guildInfo.hintText, "X\u00E1c nh\u1EADn b\u1ED9 s\u01B0u t\u1EADp", (byte) 1); // Confirm collection
					super.state = 110;
				}
				return;
			}
			// A positive giftStatus shows giftSender as plain text; zero builds a claim popup with
			// the reward text coloured by type. Either way state 103 hands the popup to onKey.
			if (super.state == 111 && guildInfo.giftLoaded)
			{
				guildInfo.giftLoaded = false;
				if (guildInfo.giftStatus > 0)
					popup = new MessagePanel(Scene.context, guildInfo.giftSender);
				else if (guildInfo.giftStatus == 0)
				{
					StringBuffer bodyText = new StringBuffer();
					// The reward name colour is looked up by reward type in ItemView.colorTable,
					// so rewardType must index into that table.
					bodyText.append(new StringBuffer("\u0111i\u1EC1u:").append(TextBlock.colorText(ItemView.colorTable[guildInfo.giftType], guildInfo.giftText)).toString());
					bodyText.append("/m");
					popup = new MessagePanel(Scene.context, TextBlock.colorText(16315392, "Nh\u1EADn th\u01B0\u1EDFng"), bodyText.toString(), (byte) 0); // Claim reward
				}
				super.state = 103;
			}
			return;
		case 7:
			// Only the flag matters here; the popup built from resultMessage is drawn in 101 and
			// closed by onKey.
			if (taskData.resultReceived)
			{
				taskData.resultReceived = false;
				popup = new MessagePanel(Scene.context, taskData.resultMessage);
				break;
			}
			return;
		case 8:
			// A positive prizeResult shows prizeMessage; zero shows the congratulation with
			// prizeAmount coloured through ItemView.colorTable by prizeType, so prizeType must be
			// a valid index there. Both paths break into 101.
			if (taskData.prizeReceived)
			{
				taskData.prizeReceived = false;
				if (taskData.prizeResult > 0)
					popup = new MessagePanel(Scene.context, taskData.prizeMessage);
				else if (taskData.prizeResult == 0)
				{
					StringBuffer bodyText = new StringBuffer();
					bodyText.append(new StringBuffer("(l\u1EA5y").append(TextBlock.colorText(ItemView.colorTable[taskData.prizeType], taskData.prizeAmount)).toString()).append(")"); // (take)
					bodyText.append("/m");
					popup = new MessagePanel(Scene.context, "Xin ch\u00FAc m\u1EEBng chi\u1EBFn th\u1EAFng c\u1EE7a b\u1EA1n! \u0110\u00E2y l\u00E0 gi\u1EA3i th\u01B0\u1EDFng c\u1EE7a b\u1EA1n.", bodyText.toString(), (byte) 0); // Congratulations on your victory! This is your prize.
				}
				break;
			}
			return;
		case 9:
			if (super.state == 106)
			{
				// A nonzero emblemType sends emblemPath to the previous scene after popTwo(2); a
				// zero type does not pop the widget stack. In both cases the state returns to 100,
				// which has no update branch for kind 9.
				if (PacketDispatcher.getGuildHandler().hasEmblem)
				{
					PacketDispatcher.getGuildHandler().hasEmblem = false;
					if (PacketDispatcher.getGuildHandler().emblemType != 0)
					{
						WidgetStack.getInstance().popTwo(2);
						super.previous.push(new Message(PacketDispatcher.getGuildHandler().emblemPath));
					}
					super.state = 100;
				}
			}
			return;
		case 11:
			if (super.state == 100)
			{
				// Reached after commandAction sent the redeem request and set state 100; the tip
				// is shown in a new MessageBox and state 103 lets onKey close the scene.
				if (guildInfo.tipLoaded)
				{
					guildInfo.tipLoaded = false;
					messageBox = new MessageBox();
					messageBox.showText(guildInfo.tipText);
					super.state = 103;
				}
			}
			return;
		default:
			return;
		}
		super.state = 101;
	}

	/**
	 * Rebuilds the 220-pixel-wide text block from the static guildName, replacing the prompt;
	 * commandAction calls it only when the typed name has 8 or fewer characters.
	 */
	private void buildNameText()
	{
		guildNameText = TextBlock.create(guildName, Fonts.font, 220);
	}

	/**
	 * Starts each kind. Most kinds clear the reply flag they will wait on, send their opening
	 * request with the current group and slot ids, and set state 100; kind 9 sets 106. Kind 11
	 * sets no state here: it switches the display to the code form and continues in commandAction.
	 */
	public void init()
	{
		switch (super.kind)
		{
		case 0:
			// Disband guild
			super.state = 100;
			return;
		case 2:
			// Create guild
			createPanel = new PopupFrame();
			createPanel.setContents(new ImageFrame(GraphicsUtil.getCaptionSprites(), 32), null);
			super.state = 100;
			return;
		case 4:
			// Modify member titles
			this.playerData = PacketDispatcher.getGuildHandler();
			this.playerData.hasRanks = false;
			this.playerData.sendCancel();
			WidgetStack.getInstance().push(new LoadingScreen());
			super.state = 100;
			return;
		case 5:
		{
			// Contribution list
			GameController.getInstance().setCursorHandler((SlotPanel) null);
			GameController.getInstance().setTransitioning(false);
			StringBuffer sceneHintBuffer = new StringBuffer();
			sceneHintBuffer.append(GameConfig.directionKeyLabel).append("di chuy\u1EC3n con tr\u1ECF;"); // move the cursor;
			sceneHintBuffer.append(GameConfig.leftSoftKeyLabel).append("ho\u1EB7c"); // or
			sceneHintBuffer.append(GameConfig.centerKeyLabel).append("x\u00E1c nh\u1EADn;"); // Confirm;
			sceneHintBuffer.append(GameConfig.rightSoftKeyLabel).append("tr\u1EDF l\u1EA1i"); // return
			UiRenderer.showMessage(sceneHintBuffer.toString());
			this.playerData.hasExtra = false;
			byte cellX = Scene.context.getGroupId();
			byte cellY = Scene.context.getSlotId();
			ReaderState packet = new ReaderState();
			packet.setIndex(4946);
			packet.writeByte(cellX);
			packet.writeByte(cellY);
			this.playerData.writeTo(packet);
			super.state = 100;
			return;
		}
		case 6:
			// Collection list
			GameController.getInstance().setCursorHandler((SlotPanel) null);
			GameController.getInstance().setTransitioning(false);
			StringBuffer groupHintBuffer = new StringBuffer();
			groupHintBuffer.append(GameConfig.directionKeyLabel).append("di chuy\u1EC3n con tr\u1ECF;"); // move the cursor;
			groupHintBuffer.append(GameConfig.leftSoftKeyLabel).append("ho\u1EB7c"); // or
			groupHintBuffer.append(GameConfig.centerKeyLabel).append("x\u00E1c nh\u1EADn;"); // Confirm;
			groupHintBuffer.append(GameConfig.rightSoftKeyLabel).append("tr\u1EDF l\u1EA1i"); // return
			UiRenderer.showMessage(groupHintBuffer.toString());
			// Only kind 6 reaches this case, so the kind 6 branch with index 1332 is the request
			// sent.
			if (super.kind == 5)
			{
				this.playerData.hasExtra = false;
				byte cellX = Scene.context.getGroupId();
				byte cellY = Scene.context.getSlotId();
				ReaderState packet = new ReaderState();
				packet.setIndex(4946);
				packet.writeByte(cellX);
				packet.writeByte(cellY);
				this.playerData.writeTo(packet);
			}
			else if (super.kind == 6)
			{
				this.guildInfo.optionsLoaded = false;
				byte cellX = Scene.context.getGroupId();
				byte cellY = Scene.context.getSlotId();
				ReaderState packet = new ReaderState();
				packet.setIndex(1332);
				packet.writeByte(cellX);
				packet.writeByte(cellY);
				this.guildInfo.writeTo(packet);
			}
			super.state = 100;
			return;
		case 7:
		{
			this.taskData.resultReceived = false;
			byte cellX = Scene.context.getGroupId();
			byte cellY = Scene.context.getSlotId();
			// This request is built by passing 0 to the ReaderState constructor rather than
			// through setIndex; kind 8 passes 2 in the same way.
			ReaderState packet = new ReaderState(0);
			packet.writeByte(cellX);
			packet.writeByte(cellY);
			this.taskData.writeTo(packet);
			super.state = 100;
			return;
		}
		case 8:
		{
			this.taskData.prizeReceived = false;
			byte cellX = Scene.context.getGroupId();
			byte cellY = Scene.context.getSlotId();
			ReaderState packet = new ReaderState(2);
			packet.writeByte(cellX);
			packet.writeByte(cellY);
			this.taskData.writeTo(packet);
			super.state = 100;
			return;
		}
		case 9:
		{
			// Transitioning is turned on here, unlike kinds 5 and 6, and the request carries no
			// group or slot id; the loading screen stays until update sees hasEmblem.
			GameController.getInstance().setTransitioning(true);
			this.playerData = PacketDispatcher.getGuildHandler();
			ReaderState packet = new ReaderState();
			packet.setIndex(4960);
			this.playerData.writeTo(packet);
			WidgetStack.getInstance().push(new LoadingScreen());
			super.state = 106;
			return;
		}
		case 11:
			// Maximum length 15 matches the exact length commandAction requires before it sends
			// the code.
			redeemCodeField = new TextField("Vui l\u00F2ng nh\u1EADp m\u00E3 \u0111\u1ED5i th\u01B0\u1EDFng:", "", 15, // Please enter the prize code
				TextField.ANY);
			ConfirmForm commandForm = ConfirmForm.getInstance();
			commandForm.deleteAll();
			commandForm.append(redeemCodeField);
			commandForm.append("M\u1EB9o: M\u00E3 \u0111\u1ED5i th\u01B0\u1EDFng kh\u00F4ng ph\u00E2n bi\u1EC7t ch\u1EEF hoa ch\u1EEF th\u01B0\u1EDDng."); // Hint: The exchange code is not case sensitive.
			commandForm.setCommandListener(this);
			MainMidlet.setScreen(ConfirmForm.getInstance());
			return;
		default:
			break;
		}
	}

	/**
	 * Routes a key code by kind and state, comparing codes 5, 21 and 22 as they arrive. Most
	 * request paths clear the matching handler flag before sending and then move to a waiting
	 * state, so update reacts only to the new reply.
	 */
	public void onKey(int key)
	{
		KeyResult rc;
		StringBuffer msgBuilder;
		switch (super.kind)
		{
		case 0:
			// Every key goes to the widget stack first, whatever the state, so the confirmation
			// box sees it; a result code of 1 from that box closes the widget and the scene.
			rc = WidgetStack.getInstance().dispatchKey(key);
			if (super.state == 104)
				if (key == 21)
				{
					// Key 21 confirms the disband; the loading screen stays on the stack until
					// update sees hasUrl in state 106.
					byte cellX = Scene.context.getGroupId();
					byte cellY = Scene.context.getSlotId();
					ReaderState packet = new ReaderState();
					packet.setIndex(4944);
					packet.writeByte(cellX);
					packet.writeByte(cellY);
					PacketDispatcher.getGuildHandler().writeTo(packet);
					WidgetStack.getInstance().push(new LoadingScreen());
					super.state = 106;
				}
				else if (rc.code == 1)
				{
					WidgetStack.getInstance().pop();
					super.pop();
				}
			break;
		case 2:
			if (super.state == 101)
			{
				// Key 5 opens the name form; its OK result comes back through commandAction, which
				// stores the text in guildName.
				if (key == 5)
				{
					nameField = new TextField("T\u00EAn bang h\u1ED9i", "", 8, // Guild name
						TextField.ANY);
					ConfirmForm commandForm = ConfirmForm.getInstance();
					commandForm.deleteAll();
					commandForm.append(nameField);
					commandForm.append(hints[0]);
					commandForm.append(hints[1]);
					commandForm.setCommandListener(this);
					MainMidlet.setScreen(ConfirmForm.getInstance());
				}
				else if (key == 22)
				{
					WidgetStack.getInstance().clear();
					super.pop();
				}
				else if (key == 21)
				{
					// The name sent is whatever commandAction last stored in guildName; an empty
					// name shows a message instead and keeps state 101.
					if (guildName.length() > 0)
					{
						this.playerData = PacketDispatcher.getGuildHandler();
						playerData.hasName = false;
						byte cellX = Scene.context.getGroupId();
						byte cellY = Scene.context.getSlotId();
						ReaderState packet = new ReaderState();
						packet.setIndex(4864);
						packet.writeByte(cellX);
						packet.writeByte(cellY);
						packet.writeString(guildName);
						playerData.writeTo(packet);
						WidgetStack.getInstance().push(new LoadingScreen());
						super.state = 106;
					}
					else if (guildName.length() <= 0)
					{
						super.push(new Message("Vui l\u00F2ng nh\u1EADp t\u00EAn bang h\u1ED9i b\u1EA1n mu\u1ED1n th\u00E0nh l\u1EADp")); // Please enter the name of the guild you want to establish
						super.state = 101;
					}
				}
			}
			break;
		case 4:
			if (super.state == 101)
			{
				// In 101 each key also reaches the titles list first, so its cursor moves before
				// the key is checked here.
				WidgetStack.getInstance().dispatchKey(key);
				if (key == 22)
				{
					WidgetStack.getInstance().clear();
					super.pop();
				}
				else if (key == 21 || key == 5)
				{
					// The menu opens at half the screen width, level with the selected row, and
					// its answer is read in state 105.
					OptionMenu.getInstance().show(menuLabels, GameConfig.screenWidth >> 1, memberList.getCursorY());
					super.state = 105;
				}
			}
			else if (super.state == 105)
			{
				// Code 1 closes the menu; code 0 carries the chosen label index in value. Choices
				// 0 and 1 leave the state at 105 while the form or ConfigScreen is in front.
				rc = OptionMenu.getInstance().handleKey2(key);
				if (rc.code == 1)
				{
					super.state = 101;
				}
				else if (rc.code == 0)
				{
					switch (rc.value)
					{
					case 0:
						nameField = new TextField("Vui l\u00F2ng nh\u1EADp ch\u1EE9c danh c\u00F4ng vi\u1EC7c c\u1EE7a b\u1EA1n v\u00E0o \u00F4 b\u00EAn d\u01B0\u1EDBi:", "", 8, // Please enter your job title in the box below:
								TextField.ANY);
						ConfirmForm commandForm = ConfirmForm.getInstance();
						commandForm.deleteAll();
						commandForm.append(nameField);
						commandForm.append(hints[0]);
						commandForm.append(hints[1]);
						commandForm.setCommandListener(this);
						MainMidlet.setScreen(ConfirmForm.getInstance());
						break;
					case 1:
						super.push(new ConfigScreen(this.playerData.rankLevels[memberList.getCursorIndex()], this.playerData.rankNames[memberList.getCursorIndex()]));
						break;
					case 2:
						msgBuilder = new StringBuffer();
						// Builds a fixed description for rank indices 0 to 5 around the server's
						// title name; any other index pushes an empty message.
						switch (memberList.getCursorIndex())
						{
						case 0:
							msgBuilder.append(this.playerData.rankNames[0]).append("---\u00D4ng ch\u1EE7 bang h\u1ED9i, trong bang h\u1ED9i"); // ---The guild boss, the guild is
							msgBuilder.append("Anh ta l\u00E0 nh\u00E2n v\u1EADt linh h\u1ED3n d\u1EABn d\u1EAFt t\u1EA5t c\u1EA3 c\u00E1c th\u00E0nh vi\u00EAn c\u00F9ng nhau qu\u1EA3ng b\u00E1 bang h\u1ED9i. Ng\u01B0\u1EDDi n\u00E0y c\u00F3 ti\u1EBFng n\u00F3i cu\u1ED1i c\u00F9ng trong m\u1ECDi v\u1EA5n \u0111\u1EC1 trong bang h\u1ED9i."); // He is the spiritual character who leads all members to promote the guild. This person has the final say in all matters in the guild.
							break;
						case 1:
							msgBuilder.append(this.playerData.rankNames[1]).append("---Ng\u01B0\u1EDDi n\u00E0y \u0111\u01B0\u1EE3c x\u1EBFp h\u1EA1ng cao trong bang h\u1ED9i"); // ---This person ranks high in the guild.
							msgBuilder.append("Ng\u01B0\u1EDDi l\u1EDBn th\u1EE9 hai, khi ch\u1EE7 t\u1ECBch \u0111i v\u1EAFng, m\u1ECDi vi\u1EC7c trong h\u1ED9i \u0111\u1EC1u do \u00F4ng \u1EA5y lo li\u1EC7u."); // The second adult, when the chairman is away, is in charge of everything in the association.
							break;
						case 2:
							msgBuilder.append(this.playerData.rankNames[2]).append("---Ng\u01B0\u1EDDi n\u00E0y \u0111\u1EBFn t\u1EEB bang h\u1ED9i"); // ---This person is from the guild
							msgBuilder.append("Anh ta l\u00E0 m\u1ED9t nh\u00E2n v\u1EADt n\u1ED5i ti\u1EBFng, c\u00F3 nhi\u1EC1u \u0111\u00F3ng g\u00F3p cho h\u1ED9i v\u00E0 \u0111\u01B0\u1EE3c ch\u1EE7 t\u1ECBch \u0111\u00E1nh gi\u00E1 cao."); // He is a well-known character who has contributed a lot to the association and is highly praised by the chairman.
							break;
						case 3:
							msgBuilder.append(this.playerData.rankNames[3]).append("---\u0110\u00E2y \u0111\u1EC1u l\u00E0 c\u00E1c bang h\u1ED9i"); // ---These are all the guilds
							msgBuilder.append("Nh\u1EEFng ng\u01B0\u1EDDi \u01B0u t\u00FA \u1EDF \u0111\u00E2y \u0111\u00E3 l\u00E0m r\u1EA5t nhi\u1EC1u vi\u1EC7c \u0111\u1EC3 khi\u1EBFn bang h\u1ED9i n\u1ED5i ti\u1EBFng kh\u1EAFp th\u1EBF gi\u1EDBi!"); // Those who are successful here have done a lot to make the guild famous all over the world!
							break;
						case 4:
							msgBuilder.append(this.playerData.rankNames[4]).append("---Nh\u1EEFng ng\u01B0\u1EDDi trong bang h\u1ED9i,"); // ---People in the guild,
							msgBuilder.append("C\u00F3 s\u1EE9c m\u1EA1nh v\u1EC1 s\u1ED1 l\u01B0\u1EE3ng v\u00E0 kh\u00F4ng th\u1EC3 b\u1ECF qua s\u1EF1 \u0111\u00F3ng g\u00F3p c\u1EE7a b\u1EA1n cho Hi\u1EC7p h\u1ED9i Everbright!"); // It has great strength in numbers and cannot be ignored for your contribution to the Everbright Association!
							break;
						case 5:
							msgBuilder.append(this.playerData.rankNames[5]).append("---M\u1EDBi v\u00E0o h\u1ED9i, nhi\u1EC7t t\u00ECnh"); // ---New to the club, enthusiastic
							msgBuilder.append("Nh\u01B0 l\u1EEDa v\u00E0 tr\u00E0n \u0111\u1EA7y s\u1EE9c s\u1ED1ng."); // Like fire and full of vitality.
							break;
						}

						super.push(new Message(msgBuilder.toString()));
						super.state = 101;
						break;
					}
				}
			}
			break;
		case 5:
			if (super.state == 101)
			{
				// selectList is null only when no list was built, as in kind 6 with a positive
				// status; the three listed keys then just close the scene.
				if (selectList != null)
				{
					rc = selectList.handleKey2(key);
					if (rc.code == 1)
					{
						super.pop();
					}
					else if (rc.code == 0)
						if (super.kind == 5)
						{
							// Kind 5 sends the chosen row index as one byte; kind 6 instead looks
							// up that row's value in optionValues and sends it as an int.
							playerData.hasLink = false;
							ReaderState packet = new ReaderState();
							packet.setIndex(4948);
							packet.writeByte((byte) rc.value);
							playerData.writeTo(packet);
							super.state = 106;
						}
						else if (super.kind == 6)
						{
							guildInfo.hintLoaded = false;
							int collectionId = guildInfo.optionValues[rc.value];
							ReaderState packet = new ReaderState();
							packet.setIndex(1334);
							packet.writeInt(collectionId);
							guildInfo.writeTo(packet);
							super.state = 106;
						}
				}
				else if (key == 21 || key == 5 || key == 22)
				{
					super.pop();
				}
			}
			else if (super.state == 110)
			{
				// Key 22 drops the confirm popup and returns to the list; key 5 or 21 sends the
				// final request for the row under the list cursor and waits in 111.
				if (key == 22)
				{
					popup = null;
					super.state = 101;
				}
				else if (key == 5 || key == 21)
					if (super.kind == 5)
					{
						playerData.hasInvitation = false;
						ReaderState packet = new ReaderState();
						packet.setIndex(4950);
						packet.writeByte((byte) selectList.getCursorIndex());
						playerData.writeTo(packet);
						super.state = 111;
					}
					else if (super.kind == 6)
					{
						guildInfo.giftLoaded = false;
						byte cellX = Scene.context.getGroupId();
						byte cellY = Scene.context.getSlotId();
						int collectionId = guildInfo.optionValues[selectList.getCursorIndex()];
						ReaderState packet = new ReaderState();
						packet.setIndex(1336);
						packet.writeByte(cellX);
						packet.writeByte(cellY);
						packet.writeInt(collectionId);
						guildInfo.writeTo(packet);
						super.state = 111;
					}
			}
			else if (super.state == 103)
			{
				// After the result popup is dismissed, kind 5 returns to the list, while kind 6
				// fires the Notifier and keeps state 103.
				rc = popup.handleKey2(key);
				if (super.kind == 5)
				{
					if (rc.code == 0 || rc.code == 1)
					{
						popup = null;
						super.state = 101;
					}
				}
				else if (super.kind == 6)
					if (rc.code == 0 || rc.code == 1)
						Notifier.getInstance().fire();
			}
			break;
		case 6:
			// Same handling as case 5; the inner kind checks select the kind 6 branches here.
			if (super.state == 101)
			{
				if (selectList != null)
				{
					rc = selectList.handleKey2(key);
					if (rc.code == 1)
					{
						super.pop();
					}
					else if (rc.code == 0)
						if (super.kind == 5)
						{
							playerData.hasLink = false;
							ReaderState packet = new ReaderState();
							packet.setIndex(4948);
							packet.writeByte((byte) rc.value);
							playerData.writeTo(packet);
							super.state = 106;
						}
						else if (super.kind == 6)
						{
							guildInfo.hintLoaded = false;
							int collectionId = guildInfo.optionValues[rc.value];
							ReaderState packet = new ReaderState();
							packet.setIndex(1334);
							packet.writeInt(collectionId);
							guildInfo.writeTo(packet);
							super.state = 106;
						}
				}
				else if (key == 21 || key == 5 || key == 22)
				{
					super.pop();
				}
			}
			else if (super.state == 110)
			{
				if (key == 22)
				{
					popup = null;
					super.state = 101;
				}
				else if (key == 5 || key == 21)
					if (super.kind == 5)
					{
						playerData.hasInvitation = false;
						ReaderState packet = new ReaderState();
						packet.setIndex(4950);
						packet.writeByte((byte) selectList.getCursorIndex());
						playerData.writeTo(packet);
						super.state = 111;
					}
					else if (super.kind == 6)
					{
						guildInfo.giftLoaded = false;
						byte cellX = Scene.context.getGroupId();
						byte cellY = Scene.context.getSlotId();
						int collectionId = guildInfo.optionValues[selectList.getCursorIndex()];
						ReaderState packet = new ReaderState();
						packet.setIndex(1336);
						packet.writeByte(cellX);
						packet.writeByte(cellY);
						packet.writeInt(collectionId);
						guildInfo.writeTo(packet);
						super.state = 111;
					}
			}
			else if (super.state == 103)
			{
				rc = popup.handleKey2(key);
				if (super.kind == 5)
				{
					if (rc.code == 0 || rc.code == 1)
					{
						popup = null;
						super.state = 101;
					}
				}
				else if (super.kind == 6)
					if (rc.code == 0 || rc.code == 1)
						Notifier.getInstance().fire();
			}
			break;
		case 7:
			// Kinds 7 and 8 close on any of the three keys once the result popup is showing in
			// 101.
			if (super.state == 101 && (key == 22 || key == 5 || key == 21))
				super.pop();
			break;
		case 8:
			if (super.state == 101 && (key == 22 || key == 5 || key == 21))
				super.pop();
			break;
		case 11:
			// Prompt
			if (super.state == 103 && ((rc = messageBox.handleKey2(key)).code == 0 || rc.code == 1))
			{
				super.pop();
			}
			break;
		}
	}

	/**
	 * Draws by kind and state; for kinds 5 and 6 the loading indicator appears in 100, 106 and
	 * 111, while a request is outstanding. Kind 9 has no case, so it draws nothing of its own.
	 */
	public void paint(Graphics g)
	{
		switch (super.kind)
		{
		case 0:
			WidgetStack.getInstance().paintAll(g);
			return;
		case 2:
			createPanel.drawFrame(g);
			// The layout uses fixed offsets from y 64, stepping by Fonts.lineHeight: the
			// conditions on steps 1 and 2, the naming prompt on step 3, and the name box on step
			// 4. With a lineHeight of 16, the box top is 64 + 64 = 128.
			UiRenderer.drawFramedPanel(g, 23, 42, 314, 240, 2305320, 255);
			GameUtil.drawStringDefault(g, "Vui l\u00F2ng x\u00E1c nh\u1EADn r\u1EB1ng c\u00E1c \u0111i\u1EC1u ki\u1EC7n sau \u0111\u01B0\u1EE3c \u0111\u00E1p \u1EE9ng:", 30, 59, 51543); // Please confirm that the following conditions are met:
			GameUtil.drawStringDefault(g, "Y\u00EAu c\u1EA7u v\u1EC1 c\u1EA5p \u0111\u1ED9: C\u1EA5p 15", 40, 64 + Fonts.lineHeight, 16777215); // Level requirement: Level 15
			SpriteBase coinSprites = GraphicsUtil.getCoinSprites();
			GameUtil.drawStringDefault(g, "Ti\u1EC1n v\u00E0ng y\u00EAu c\u1EA7u: 10", 40, 64 + (Fonts.lineHeight << 1), 16777215); // Gold demand: 10
			// The coin is placed 6 character widths right of x 38 and centred vertically on the
			// gold line, 4 pixels above its middle.
			coinSprites.drawFrame(g, 38 + 6 * Fonts.charWidth, 64 + (Fonts.lineHeight << 1) + Fonts.lineHeight / 2 - 4, 0);
			GameUtil.drawStringDefault(g, "H\u00E3y \u0111\u1EB7t t\u00EAn cho bang h\u1ED9i c\u1EE7a b\u1EA1n", 30, 64 + Fonts.lineHeight * 3, 51543); // Please name your guild
			UiRenderer.drawMessage(g);
			GraphicsUtil.drawNewBoxFrameAlpha(g, 64, 64 + (Fonts.lineHeight << 2), 220, 32, 6311019);
			// The clip keeps a long name inside the box; it is 8 pixels taller than the 32-pixel
			// frame drawn above it.
			g.setClip(64, 64 + (Fonts.lineHeight << 2), 220, 40);
			guildNameText.draw(g, 70, 64 + (Fonts.lineHeight << 2) + 3, 0, guildNameText.getLineCount(), Fonts.lineHeight, 16776960);
			GraphicsUtil.placeholder();

			// While the create request is pending, the widget stack, which holds the loading
			// screen pushed by onKey, is drawn over the panel.
			if (super.state == 106)
				WidgetStack.getInstance().paintAll(g);
			break;
		case 4:
			WidgetStack.getInstance().paintAll(g);
			if (super.state == 101)
			{
				UiRenderer.drawMenuHint(g);
				GraphicsUtil.placeholder();
			}
			// State 105 adds the option menu above the list and the menu hint; the list itself is
			// always drawn through the widget stack.
			if (super.state == 105)
			{
				UiRenderer.drawMenuHint(g);
				OptionMenu.getInstance().paint(g);
				GraphicsUtil.placeholder();
			}
			break;
		case 5:
			// State 100 returns early, so the message line at the end is skipped while the list is
			// loading.
			if (super.state == 100)
			{
				if (popup != null)
					popup.paint(g);
				if (selectList != null)
					selectList.paint(g);
				UiRenderer.drawLoading(g);
				return;
			}
			else if (super.state == 101)
			{
				if (selectList != null)
					selectList.paint(g);
				if (popup != null)
					popup.paint(g);
			}
			else if (super.state == 110)
				popup.paint(g);
			else if (super.state == 111)
			{
				popup.paint(g);
				UiRenderer.drawLoading(g);
			}
			else if (super.state == 103)
				popup.paint(g);
			else if (super.state == 106)
			{
				// State 106 is entered only from the list, so selectList is set here.
				selectList.paint(g);
				UiRenderer.drawLoading(g);
			}
			UiRenderer.drawMessage(g);
			GraphicsUtil.placeholder();
			break;
		case 6:
			if (super.state == 100)
			{
				if (popup != null)
					popup.paint(g);
				if (selectList != null)
					selectList.paint(g);
				UiRenderer.drawLoading(g);
				return;
			}
			else if (super.state == 101)
			{
				if (selectList != null)
					selectList.paint(g);
				if (popup != null)
					popup.paint(g);
			}
			else if (super.state == 110)
				popup.paint(g);
			else if (super.state == 111)
			{
				popup.paint(g);
				UiRenderer.drawLoading(g);
			}
			else if (super.state == 103)
				popup.paint(g);
			else if (super.state == 106)
			{
				selectList.paint(g);
				UiRenderer.drawLoading(g);
			}
			UiRenderer.drawMessage(g);
			GraphicsUtil.placeholder();
			break;
		case 7:
			// A state of 100 means the request from init is still outstanding; popup exists only
			// after update moves to 101.
			if (super.state == 100)
			{
				UiRenderer.drawLoading(g);
			}
			else if (super.state == 101)
			{
				popup.paint(g);
				UiRenderer.drawMenuHint(g);
				GraphicsUtil.placeholder();
			}
			break;
		case 8:
			if (super.state == 100)
			{
				UiRenderer.drawLoading(g);
			}
			else if (super.state == 101)
			{
				popup.paint(g);
				UiRenderer.drawMenuHint(g);
				GraphicsUtil.placeholder();
			}
			break;
		case 11:
			// Prompt
			if (super.state == 100)
				UiRenderer.drawLoading(g);
			if (super.state == 103)
				messageBox.paint(g);
			break;
		}
	}

	/**
	 * Called by the list widgets for each visible row. Kind 4 reads rankNames and rankIds by row
	 * index; kinds 5 and 6 read the copied name from itemList.
	 */
	public void paintRow(Graphics g, int idx, int x, int y)
	{
		SpriteBase pd;
		StringBuffer nameBuf;
		switch (super.kind)
		{
		case 4:
			GameUtil.drawStringDefault(g, playerData.rankNames[idx], x, y + 1, 16777215);
			GameUtil.drawStringDefault(g, new StringBuffer("(").append(playerData.rankIds[idx]).append(")").toString(), x + 120, y + 1, 16777215);
			break;
		case 5:
		case 6:
			String itemName = (String) itemList.get(idx);
			pd = Player2.getMarks();
			pd.drawFrame(g, x, y, 2);
			// The clip is reset to the full screen before the name is drawn, 13 pixels right of
			// the mark.
			GameUtil.setClipScreen(g);
			x += 13;
			nameBuf = new StringBuffer();
			nameBuf.append(itemName);
			g.drawString(nameBuf.toString(), x, y, Graphics.LEFT | Graphics.TOP);
			break;
		default:
			break;
		}
	}

	/**
	 * Kind 4 labels the two columns paintRow fills, with the count label 140 pixels right (row
	 * counts start at 120); other kinds draw four frames of the reward sprite sheet 50 pixels
	 * apart.
	 */
	public void paintHeader(Graphics g, int x, int y)
	{
		if (super.kind == 4)
		{
			GameUtil.drawStringDefault(g, "Ch\u1EE9c v\u1EE5", x, y - 5, 16777215); // post
			GameUtil.drawStringDefault(g, "S\u1ED1 l\u01B0\u1EE3ng ng\u01B0\u1EDDi", x + 140, y - 5, 16777215); // number of people
		}
		else
		{
			SpriteBase lineSprites = GraphicsUtil.getRewardSprites();
			lineSprites.drawFrame(g, x, y, 0);
			lineSprites.drawFrame(g, x + 50, y, 2);
			lineSprites.drawFrame(g, x + 100, y, 14);
			lineSprites.drawFrame(g, x + 150, y, 5);
		}
	}

	/**
	 * Handles OK and Cancel from the shared ConfirmForm, choosing the path by kind: 4 renames a
	 * title, 11 redeems a code, any other kind takes a guild name. Each path empties the form and
	 * returns the display to MainCanvas before acting.
	 */
	public void commandAction(Command cmd, Displayable subDisplay)
	{
		ConfirmForm commandForm = ConfirmForm.getInstance();
		if (cmd == commandForm.getOkCommand())
		{
			if (super.kind == 4)
			{
				// An empty title is not sent; the message is shown and the list state 101 is
				// restored.
				if (nameField.getString().length() == 0)
				{
					commandForm.deleteAll();
					MainMidlet.setScreen(MainCanvas.getInstance());
					super.push(new Message("Vui l\u00F2ng nh\u1EADp ch\u1EE9c danh")); // Please enter your title
					super.state = 101;
				}
				else
				{
					commandForm.deleteAll();
					MainMidlet.setScreen(MainCanvas.getInstance());
					SkillData rankHandler = PacketDispatcher.getGuildHandler();
					// The title is sent with the rank's level byte rather than the row index;
					// update then handles the reply in state 106.
					byte titleId = playerData.rankLevels[memberList.getCursorIndex()];
					String title = nameField.getString();
					ReaderState packet = new ReaderState();
					packet.setIndex(4912);
					packet.writeByte(titleId);
					packet.writeString(title);
					rankHandler.writeTo(packet);
					WidgetStack.getInstance().push(new LoadingScreen());
					super.state = 106;
				}
			}
			else if (super.kind == 11)
			{
				// The code must be exactly 15 characters; a wrong length shows a local error box
				// in state 103, whose closing key pops the scene.
				if (redeemCodeField.getString().length() != 15)
				{
					commandForm.deleteAll();
					MainMidlet.setScreen(MainCanvas.getInstance());
					messageBox = new MessageBox();
					messageBox.showText("\u0110\u1ED9 d\u00E0i m\u00E3 \u0111\u1ED5i qu\u00E0 kh\u00F4ng ch\u00EDnh x\u00E1c"); // The length of the redeem code is incorrect
					super.state = 103;
				}
				else
				{
					commandForm.deleteAll();
					MainMidlet.setScreen(MainCanvas.getInstance());
					byte cellX = Scene.context.getGroupId();
					byte cellY = Scene.context.getSlotId();
					String code = redeemCodeField.getString();
					ReaderState packet = new ReaderState();
					packet.setIndex(1352);
					packet.writeByte(cellX);
					packet.writeByte(cellY);
					// The code goes out as the byte array from GameUtil.encodeUtf8WithLength
					// rather than through writeString; state 100 then waits for tipLoaded.
					packet.writeBytes(GameUtil.encodeUtf8WithLength(code));
					guildInfo.writeTo(packet);
					super.state = 100;
				}
			}
			else
			{
				// guildName is assigned before the length test; only a name of 8 or fewer
				// characters is rebuilt into guildNameText.
				guildName = nameField.getString();
				if (nameField.getString().length() > 8)
				{
					commandForm.deleteAll();
					MainMidlet.setScreen(MainCanvas.getInstance());
					super.push(new Message("\u0110\u1ED9 d\u00E0i t\u00EAn bang h\u1ED9i kh\u00F4ng ch\u00EDnh x\u00E1c")); // Incorrect length of guild name
					super.state = 101;
				}
				else
				{
					buildNameText();
					commandForm.deleteAll();
					MainMidlet.setScreen(MainCanvas.getInstance());
				}
			}
		}
		else if (cmd == commandForm.getCancelCommand())
		{
			commandForm.deleteAll();
			MainMidlet.setScreen(MainCanvas.getInstance());
			// Cancel closes the scene only for kind 11; for kinds 2 and 4 the scene keeps its
			// current state.
			if (super.kind == 11)
			{
				super.pop();
			}
		}
	}
}
