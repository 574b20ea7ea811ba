/*
 * Runs a state-driven top-up scene. The constructor asks the server for the recharge configuration
 * and shows a loading screen (state 106) until update() sees the handler's refresh flag; it then
 * builds the main menu. The state field is read in three places: init() builds each view's texts,
 * onKey() moves between views, and paint() draws the current one. Some back keys set state
 * directly without init(), so they reuse texts built earlier. From the menu the player can page
 * the info text (6), pass an agreement gate (1, 4), see SMS item details (2), or pick a card
 * denomination (3) and type its serial and password (5). The player can also choose an SMS tier
 * (8) and send it (9), or exchange gold for coupons (7, and 100 while waiting). Boolean flags
 * decide which MessageBox overlay receives keys ahead of the view itself.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class RechargeScreen extends Scene {

	// cell width, cell height and vertical offset of the menu labels in the recharge sheet
	private static final short[] iconCell = {12, 11, 59};
	// column, row and width (in cells) of each menu label in the recharge sheet
	private static final byte[][] menuIconCells = {
			{0, 0, 4}, {4, 0, 4}, {8, 0, 5}, {0, 1, 4}, {4, 1, 2}, {8, 3, 4}
	};
	/**
	 * Identity table: each id equals its own index. Entries of menuItems therefore work both as
	 * rows of menuIconCells and as the action numbers switched on in onKey.
	 */
	private static byte[] menuIds = {0, 1, 2, 3, 4, 5};
	/**
	 * Either 0 or 1. It chooses which profile text appears in state 1 and which agreement flag, A
	 * for 0 or B for 1, gates the next step and draws the tick.
	 */
	private byte paymentType;
	/**
	 * The PlayerProfile singleton. The constructor reloads it before sending its version byte in
	 * the config request.
	 */
	private PlayerProfile cardStore;
	/**
	 * Created in showNoticeMenu only when the profile version is above zero and the chosen text is
	 * not null. States 1 and 4 then draw it and count its lines.
	 */
	private TextBlock serverHint;
	private TextBlock agreementText;
	private TextBlock supportText;
	private TextBlock smsInfoText;
	private TextBlock noticeText;
	private TextBlock amountText;
	private TextBlock pinHint;
	private TextBlock valueTextB;
	private TextBlock valueTextA;
	private TextBlock menuText;
	private TextBlock detailText;
	/**
	 * Sprite sheet for titles, captions, the tick mark and menu labels. Regions are cut from it by
	 * source offsets in paint and drawNotice.
	 */
	private Image background;
	/**
	 * Element 0 indexes the SMS entry shown in state 2. Element 1 indexes the card detail chosen
	 * in states 3 and 5.
	 */
	private byte[] selection = new byte[2];
	/**
	 * Chosen denomination per card detail, sized to detailCount whenever a config refresh arrives,
	 * which also resets every choice to 0. Each card type keeps its own amount while the player
	 * switches between types.
	 */
	private byte[] denomIndex;
	/**
	 * Which of two rows has focus. In state 3, 0 is the card-type row and 1 the amount row. In
	 * state 5, 0 is the serial field and 1 the password field.
	 */
	private byte activeField;
	/**
	 * True while the primary MessageBox shows a text. States 2 and 5 then send keys to that box
	 * before anything else.
	 */
	private boolean showingNotice;
	/**
	 * Digit strings typed in state 5, each capped at 30 characters. They are not cleared when the
	 * entry view is rebuilt.
	 */
	private String serialNumber = "";
	private String password = "";
	private byte blinkCounter;
	private boolean cursorVisible;
	/**
	 * True while the secondary MessageBox waits for a yes or no answer in states 2 or 5.
	 */
	private boolean confirmPending;
	/**
	 * Paging values shared by states 4 and 6: rows per page, first visible line, last page counted
	 * from zero, and current page counted from one.
	 */
	private byte rowSpacing;
	private byte scrollOffset;
	private byte maxPage;
	private byte pageIndex;
	/**
	 * Height of the main menu box: a fixed area plus four text lines and a margin, set in
	 * initMenuItems.
	 */
	private int contentHeight;
	/**
	 * Menu ids actually offered. The id list is rebuilt by initMenuItems from what the profile
	 * holds, while menuCursor indexes into it.
	 */
	private byte[] menuItems;
	private byte menuCursor;
	/**
	 * Set after sendUpdate. When the next notice is dismissed, true sends the player back to the
	 * denomination picker instead of leaving them on entry.
	 */
	private boolean cardSubmitted = false;
	/**
	 * Keeps the loading overlay on top in state 5 until update() receives a notice from the
	 * handler.
	 */
	private boolean showingResult = false;
	/**
	 * While true, init() always opens the exchange screen, and a config refresh no longer resets
	 * the scene to the menu.
	 */
	private boolean paused = false;
	private PopupFrame popupFrame;
	/**
	 * Sub-mode of the exchange screen: 0 typing, 10 success message, 20 error text, 30
	 * confirmation pending. It picks both the key handling and the overlay that is drawn.
	 */
	private byte nextState = 0;
	/**
	 * False means drawCardList must load the selected card's long text into TextRenderer again on
	 * its next frame. buildSummary clears it.
	 */
	private boolean listChanged;
	/**
	 * Position within the tiers of selectedCard. It wraps within cardCount, which is taken from
	 * entry 0 when the list opens.
	 */
	private int cardIndex;
	private int cardCount;
	private ItemTemplate selectedCard;
	private String selectedLabel;
	private MessageBox dialogs;
	private MessageBox notifyDialogs;
	/**
	 * Result of the last SmsSender.send call, which picks the message shown afterwards.
	 */
	private boolean ready;
	/**
	 * True while the card list's confirm dialog is open. Keys then go to the dialog instead of the
	 * tier selector.
	 */
	private boolean listActive;
	/**
	 * Set on the first state-9 frame that sends the SMS, so later frames only paint the result box
	 * instead of sending again.
	 */
	private boolean detailShown;
	/**
	 * Written by drawNotice from the highlighted entry, so menu keys act on what the last paint
	 * showed.
	 */
	private int menuSelected;
	/**
	 * Amount of gold to exchange, bounded 0 to 1,000,000 by openSimple. A new instance is made
	 * each time the exchange view is built.
	 */
	private NumberInput goldExchange;

	/**
	 * Marks a transition, loads the profile and sends request 4608 carrying the stored version
	 * byte. The reply's data is then picked up by update().
	 */
	public RechargeScreen() {
		GameController.getInstance().setTransitioning(true);
		cardStore = PlayerProfile.getInstance();
		this.background = GraphicsUtil.loadUiImage("recharge");
		PlayerProfile.getInstance().load();
		byte version = PlayerProfile.getInstance().getVersion();
		// The flag is cleared before the request goes out, so only a reply arriving after this
		// request triggers the menu build in update().
		PacketDispatcher.getRechargeHandler().pendingRefresh = false;
		ReaderState request = new ReaderState();
		request.setIndex(4608);
		request.writeBytes(new byte[] {version});
		PacketDispatcher.getRechargeHandler().writeTo(request);
		// 106 is drawn as a loading screen. init() and onKey() have no branch for it, so the scene
		// waits here for the refresh.
		state = 106;
	}

	/**
	 * While paused, init() forces the exchange view, and update() consumes a config refresh
	 * without rebuilding the menu.
	 */
	public final void setPaused(boolean paused) {
		this.paused = paused;
	}

	/**
	 * Prepares state 1. It builds the profile text for the payment type, the agreement sentence
	 * drawn beside the checkbox, and the key hint footer.
	 */
	private void showNoticeMenu() {
		String text = null;
		if (paymentType == 0) {
			text = cardStore.getAccount();
		} else if (paymentType == 1) {
			text = cardStore.getPassword();
		}

		// If the version is zero or the text is null, serverHint keeps whatever it held before,
		// and paint and showAgreement then use that older block.
		if (cardStore.getVersion() > 0 && text != null) {
			serverHint = TextBlock.create(text,
					Fonts.font, GameConfig.screenWidth - 60);
		}
		agreementText = TextBlock.create("T\u00f4i \u0111\u00e3 xem x\u00e9t v\u00e0 \u0111\u1ed3ng \u00fd v\u1edbi \"\u0110i\u1ec1u kho\u1ea3n n\u1ea1p ti\u1ec1n c\u1ee7a Ancient II\"",
				Fonts.font, GameConfig.screenWidth - 80);
		StringBuffer buffer;
		(buffer = new StringBuffer()).append(GameConfig.centerKeyLabel);
		buffer.append("Xem \u0111i\u1ec1u kho\u1ea3n,");
		buffer.append(GameConfig.leftSoftKeyLabel).append("x\u00e1c nh\u1eadn,");
		buffer.append(GameConfig.rightSoftKeyLabel).append("tr\u1edf l\u1ea1i");
		UiRenderer.showMessage(buffer.toString());
	}

	/**
	 * Describes the selected SMS entry using its first tier only (index 0 of levels, costs and
	 * ranges). It also builds the footer hint.
	 */
	private void showPaymentInfo() {
		ItemTemplate item = cardStore.getEntry((int) selection[0]);
		supportText = TextBlock.create((new StringBuffer(String.valueOf(item.getDescription()))).append(")")
				.toString(), Fonts.font, GameConfig.screenWidth - 60);
		byte levels = item.getLevels()[0];
		short costs = item.getCosts()[0];
		short ranges = item.getRanges()[0];

		StringBuffer buffer = new StringBuffer();
		buffer.append("g\u1eedi");
		buffer.append(TextBlock.colorText(15793920,
				(new StringBuffer(String.valueOf(levels))).append("Nh\u00e2n d\u00e2n t\u1ec7").toString()));
		buffer.append("n\u1ea1p ti\u1ec1n SMS");
		buffer.append(TextBlock
				.colorText(15793920,
						(new StringBuffer(String.valueOf(costs)))
								.append("c\u00e1 nh\u00e2n").toString()));
		buffer.append("nh\u00e2n d\u00e2n t\u1ec7");

		// A bonus clause is added only for a positive range. For example, ranges 0 ends the
		// sentence with a period right after the cost.
		if (ranges > 0) {
			buffer.append(", cho \u0111i");
			buffer.append(TextBlock
					.colorText(15793920,
							(new StringBuffer(String.valueOf(ranges)))
									.append("c\u00e1 nh\u00e2n").toString()));
			buffer.append("Nguy\u00ean b\u1ea3o.");
		} else {
			buffer.append(".");
		}

		smsInfoText = TextBlock.create(buffer.toString(),
				Fonts.font, GameConfig.screenWidth - 60);
		// The note line is a highlighted label, a colon, then the entry's icon text.
		StringBuffer hint = new StringBuffer();
		hint.append(TextBlock.colorText(15793920, "\u0110\u1ec3 \u00fd"));
		hint.append(':');
		hint.append(item.getIcon());
		noticeText = TextBlock.create(hint.toString(),
				Fonts.font, GameConfig.screenWidth - 60);
		StringBuffer buffer2;
		(buffer2 = new StringBuffer()).append(GameConfig.leftRightKeyLabel);
		buffer2.append("ch\u1ecdn,");
		buffer2.append(GameConfig.leftSoftKeyLabel).append("X\u00e1c nh\u1eadn,");
		buffer2.append(GameConfig.rightSoftKeyLabel).append("tr\u1edf l\u1ea1i");
		UiRenderer.showMessage(buffer2.toString());
	}

	/**
	 * Formats a card denomination line from parallel values. For example, bonus 0 closes the text
	 * with a period, and bonus 5 adds a highlighted count of 5 before the final word.
	 */
	private static String buildConfirmText(int amount, int count, int bonus, String label) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(TextBlock.colorText(15793920,
				(new StringBuffer(String.valueOf(amount))).append("Nh\u00e2n d\u00e2n t\u1ec7").toString()));
		buffer.append(label);
		buffer.append("th\u00f9 lao");
		buffer.append(TextBlock.colorText(15793920,
				(new StringBuffer(String.valueOf(count)))
						.append("c\u00e1 nh\u00e2n").toString()));
		buffer.append("nh\u00e2n d\u00e2n t\u1ec7");

		if (bonus > 0) {
			buffer.append(", cho \u0111i");
			buffer.append(TextBlock.colorText(15793920,
					(new StringBuffer(String.valueOf(bonus)))
							.append("c\u00e1 nh\u00e2n").toString()));
			buffer.append("Nguy\u00ean b\u1ea3o.");
		} else {
			buffer.append(".");
		}

		return buffer.toString();
	}

	/**
	 * Rebuilds the tier summary for the list. It resets selectedLabel to a zero amount, and clears
	 * listChanged so drawCardList reloads the card text. With no selected card every number stays
	 * 0 and no confirm text is prepared.
	 */
	private String buildSummary(int index) {
		byte levels = 0;
		short costs = 0;
		short ranges = 0;
		selectedLabel = (new StringBuffer("0")).append("Nh\u00e2n d\u00e2n t\u1ec7").toString();
		listChanged = false;
		if (selectedCard != null) {
			levels = selectedCard.getLevels()[index];
			costs = selectedCard.getCosts()[index];
			ranges = selectedCard.getRanges()[index];
			selectedLabel = (new StringBuffer(String.valueOf(selectedCard.getLevels()[index]))).append("Nh\u00e2n d\u00e2n t\u1ec7")
					.toString();
			// The send confirmation is primed here each time the summary changes, so dialogs must
			// already be set. showCardSelect assigns it before the first call.
			dialogs.showConfirm((new StringBuffer("b\u1ea1n \u0111\u00e3 ch\u1ecdn")).append(TextBlock.colorText(15793920,
					String.valueOf(levels))).append("N\u1ea1p ti\u1ec1n t\u00edn d\u1ee5ng \u0111i\u1ec7n tho\u1ea1i Yuan, tin nh\u1eafn n\u00e0y ch\u1ec9 t\u1ea1o ra ph\u00ed SMS th\u00f4ng th\u01b0\u1eddng.")
					.append(TextBlock.colorText(65520, "Nh\u1ea5n ph\u00edm m\u1ec1m b\u00ean tr\u00e1i \u0111\u1ec3 x\u00e1c nh\u1eadn g\u1eedi.")).toString());
		}

		StringBuffer buffer;
		(buffer = new StringBuffer()).append(TextBlock.colorText(15793920,
				(new StringBuffer(String.valueOf(levels))).append("Nh\u00e2n d\u00e2n t\u1ec7").toString())).append("n\u1ea1p ti\u1ec1n");
		buffer.append(TextBlock.colorText(15793920,
				(new StringBuffer(String.valueOf(costs)))
						.append("c\u00e1 nh\u00e2n").toString())).append("nh\u00e2n d\u00e2n t\u1ec7");

		if (ranges > 0) {
			buffer.append((new StringBuffer(",giao")).append(TextBlock.colorText(15793920,
					(new StringBuffer(String.valueOf(ranges)))
							.append("c\u00e1 nh\u00e2n").toString())).toString());
			buffer.append("Nguy\u00ean b\u1ea3o.");
		} else {
			buffer.append(".");
		}

		return buffer.toString();
	}

	/**
	 * Builds state 3 for the currently chosen card detail and its remembered denomination.
	 */
	private void showDenomPicker() {
		updateDenomDetail();
		StringBuffer buffer;
		(buffer = new StringBuffer()).append(GameConfig.leftRightKeyLabel);
		buffer.append("ch\u1ecdn,");
		buffer.append(GameConfig.upDownKeyLabel);
		buffer.append("di chuy\u1ec3n con tr\u1ecf,");
		buffer.append(GameConfig.leftSoftKeyLabel).append("X\u00e1c nh\u1eadn,");
		buffer.append(GameConfig.rightSoftKeyLabel).append("tr\u1edf l\u1ea1i");
		UiRenderer.showMessage(buffer.toString());
	}

	/**
	 * Reads the value, cost and extra arrays at the same denomination index. This needs denomIndex
	 * sized to detailCount, which update() does on each config refresh.
	 */
	private void updateDenomDetail() {
		SkillDetail detail = cardStore.getDetail((int) selection[1]);
		amountText = TextBlock.create(buildConfirmText(detail.getValues()[denomIndex[selection[1]]],
				detail.getCosts()[denomIndex[selection[1]]], detail.getExtras()[denomIndex[selection[1]]],
				detail.getName()), Fonts.font, GameConfig.screenWidth - 60);
	}

	/**
	 * Puts focus on the serial field and builds the hint naming the chosen card and amount. Digits
	 * typed earlier are kept.
	 */
	private void showSerialEntry() {
		activeField = 0;
		StringBuffer buffer = new StringBuffer();
		SkillDetail detail = cardStore.getDetail((int) selection[1]);
		buffer.append("Nh\u1eefng g\u00ec b\u1ea1n \u0111\u00e3 ch\u1ecdn l\u00e0");
		buffer.append(detail.getName());
		buffer.append(TextBlock.colorText(15793920,
				(new StringBuffer(String.valueOf(detail.getValues()[denomIndex[selection[1]]])))
						.append("Nh\u00e2n d\u00e2n t\u1ec7").toString()));
		buffer.append("n\u1ea1p ti\u1ec1n,");
		buffer.append("Vui l\u00f2ng ki\u1ec3m tra c\u1ea9n th\u1eadn v\u00e0 nh\u1eadp sau khi x\u00e1c nh\u1eadn l\u00e0 ch\u00ednh x\u00e1c.");
		pinHint = TextBlock.create(buffer.toString(), Fonts.font,
				GameConfig.screenWidth - 60);
		StringBuffer footer;
		(footer = new StringBuffer()).append(GameConfig.upDownKeyLabel);
		footer.append("di chuy\u1ec3n con tr\u1ecf,");
		footer.append(GameConfig.leftKeyLabel);
		footer.append("x\u00f3a l\u00f9i,");
		footer.append(GameConfig.leftSoftKeyLabel).append("X\u00e1c nh\u1eadn,");
		footer.append(GameConfig.rightSoftKeyLabel).append("tr\u1edf l\u1ea1i");
		UiRenderer.showMessage(footer.toString());
	}

	private void showAgreement() {
		rowSpacing = (byte) ((GameConfig.topRect.height - 56 - 57) / Fonts.lineHeight);
		scrollOffset = 0;
		// For example, 30 lines at 12 rows gives maxPage 2, shown as three pages.
		maxPage = (byte) ((serverHint.getLineCount() - 1) / rowSpacing);
		pageIndex = 1;
		StringBuffer footer;
		(footer = new StringBuffer()).append(GameConfig.leftSoftKeyLabel).append("\u0110\u1ed3ng \u00fd v\u1edbi th\u1ecfa thu\u1eadn");
		footer.append(GameConfig.leftRightKeyLabel);
		footer.append("l\u1eadt trang,");
		footer.append(GameConfig.rightSoftKeyLabel).append("\u0111\u00f3ng c\u1eeda");
		UiRenderer.showMessage(footer.toString());
	}

	/**
	 * Fills menuItems with up to three ids: 0 always, 5 when the profile has SMS entries, and 2
	 * when it has card details. For example, entries 0 and details 2 give [0, 2].
	 */
	private void initMenuItems() {
		contentHeight = 144 + 4 * Fonts.lineHeight + 6;
		int count = 0;
		byte[] items = new byte[5];
		count++;
		items[0] = menuIds[0];
		menuText = TextBlock.create(
				(new StringBuffer("    ")).append(cardStore.getTitle()).toString(), Fonts.font, 310);
		if (cardStore.entryCount() > 0) {
			count++;
			// Writing slot 1 directly matches count, which is 2 at this point.
			items[1] = menuIds[5];
		}

		if (cardStore.detailCount() > 0) {
			items[count++] = menuIds[2];
		}

		menuItems = new byte[count];
		System.arraycopy(items, 0, menuItems, 0, count);
	}

	/**
	 * Prepares the info pages of state 6: a name line and the clan text, paged together with the
	 * same offsets.
	 */
	private void showPageFlip() {
		StringBuffer buffer;
		(buffer = new StringBuffer()).append(
				(new StringBuffer("    ")).append(cardStore.getName()).toString());
		this.valueTextA = TextBlock.create(buffer.toString(), Fonts.font, 310);
		this.valueTextB = TextBlock
				.create((new StringBuffer("    ")).append(cardStore.getClan())
						.toString(), Fonts.font, GameConfig.screenWidth - 60);
		// Leaves room for the name line and the pager. Same arithmetic as showAgreement with a
		// different margin.
		this.rowSpacing = (byte) ((GameConfig.topRect.height - 76 - 31)
				/ Fonts.lineHeight);
		this.scrollOffset = 0;
		// For example, 16 lines at 8 rows per page gives (16-1)/8 = 1, and the footer shows
		// pageIndex out of maxPage+1.
		this.maxPage = (byte) ((this.valueTextB.getLineCount() - 1) / this.rowSpacing);
		this.pageIndex = 1;
		StringBuffer buffer2;
		(buffer2 = new StringBuffer()).append(GameConfig.leftRightKeyLabel);
		buffer2.append("l\u1eadt trang,");
		buffer2.append(GameConfig.rightSoftKeyLabel).append("\u0111\u00f3ng c\u1eeda");
		UiRenderer.showMessage(buffer2.toString());
	}

	/**
	 * Builds the exchange view anew: caption frame, a fresh NumberInput starting at 0, the
	 * explanation text placed under five text rows, and the footer hint.
	 */
	private void showExchangeScreen() {
		popupFrame = new PopupFrame();
		popupFrame.setContents(new ImageFrame(GraphicsUtil.getCaptionSprites(), 38), null);
		goldExchange = new NumberInput();
		goldExchange.openSimple(0, 1000000);
		StringBuffer buffer;
		(buffer = new StringBuffer()).append(TextBlock.colorText(16750848, "1 th\u1ecfi v\u00e0ng = 10 th\u1ebb qu\u00e0"));
		buffer.append("/m");
		buffer.append("Th\u1ecfi v\u00e0ng: D\u00f9ng \u0111\u1ec3 mua \u0111\u1ea1o c\u1ee5 tr\u1ea3 ph\u00ed trong trung t\u00e2m th\u01b0\u01a1ng m\u1ea1i./m");
		buffer.append("Th\u1ebb qu\u00e0: Trao \u0111\u1ed5i v\u1edbi th\u1ecfi v\u00e0ng, b\u1ea1n c\u00f3 th\u1ec3 mua m\u1ed9t s\u1ed1 \u0111\u1ea1o c\u1ee5 ph\u1ea3i tr\u1ea3 ph\u00ed.");
		TextRenderer.getInstance().setText(buffer.toString(), 32, Fonts.lineHeight * 5 + 75,
		GameConfig.screenWidth - 62,
		GameConfig.screenHeight - (Fonts.lineHeight * 5 + 75) - 50);
		StringBuffer footer;
		(footer = new StringBuffer()).append(GameConfig.leftSoftKeyLabel).append("x\u00e1c nh\u1eadn;");
		footer.append(GameConfig.hashKeyLabel).append("Ch\u00ednh x\u00e1c;");
		footer.append(GameConfig.leftKeyLabel).append("x\u00f3a l\u00f9i;");
		footer.append(new StringBuffer(String.valueOf(GameConfig.rightSoftKeyLabel)).append("t\u1eeb b\u1ecf").toString());
		UiRenderer.showMessage(footer.toString());
	}

	/**
	 * Polled each frame and handles three handler flags in turn. Each flag is cleared before it is
	 * acted on, so each event is handled once.
	 */
	public final void update() {
		if (PacketDispatcher.getRechargeHandler().pendingRefresh) {
			PacketDispatcher.getRechargeHandler().pendingRefresh = false;
			if (!paused) {
				// Reallocating resets every remembered denomination to 0, since the detail count
				// may have changed.
				this.denomIndex = new byte[cardStore.detailCount()];
				state = 0;
				init();
			}
		}

		// A notice also ends the state-5 loading overlay by clearing showingResult.
		if (PacketDispatcher.getRechargeHandler().hasNotice) {
			PacketDispatcher.getRechargeHandler().hasNotice = false;
			MessageBox.getInstance().showText(PacketDispatcher.getRechargeHandler().noticeText);
			showingNotice = true;
			showingResult = false;
		}

		// A result is consumed only while waiting in state 100. It first pops the LoadingScreen
		// pushed when the exchange was sent.
		if (state == 100 && PacketDispatcher.getRechargeHandler().hasResult) {
			PacketDispatcher.getRechargeHandler().hasResult = false;
			WidgetStack.getInstance().pop();
			StringBuffer buffer;
			if (PacketDispatcher.getRechargeHandler().resultCode == 0) {
				 (buffer = new StringBuffer()).append("Th\u00e0nh c\u00f4ng s\u1ebd").append(
						PacketDispatcher.getRechargeHandler().gainedText).append(TextBlock.getGoldSuffix());
				 buffer.append("trao \u0111\u1ed5i th\u00e0nh")
						.append(PacketDispatcher.getRechargeHandler().spentText).append(TextBlock.getCardSuffix()).append(". Ti\u1ebfp t\u1ee5c \u0111\u1ed5i qu\u00e0?");
				MessageBox.getSecondaryInstance().showConfirm(
						buffer.toString());
				// State 7 is set without init(), so the existing goldExchange and popup frame are
				// reused with the value reset.
				nextState = 10;
				goldExchange.setValue(0);
				state = 7;
			} else if (PacketDispatcher.getRechargeHandler().resultCode == 1) {
				MessageBox.getInstance().showText(PacketDispatcher
						.getRechargeHandler().failText);
				nextState = 20;
				state = 7;
			}
		}
	}

	/**
	 * Builds the texts of the current state. A paused scene always lands on the exchange view.
	 * States 100 and 106 need no preparation.
	 */
	public final void init() {
		if (paused) {
			state = 7;
		}
		switch (state) {
			case 0 :
				initMenuItems();
				break;
			case 1 :
				showNoticeMenu();
				break;
			case 2 :
				showPaymentInfo();
				break;
			case 3 :
				showDenomPicker();
				break;
			case 4 :
				showAgreement();
				break;
			case 5 :
				showSerialEntry();
				break;
			case 6 :
				showPageFlip();
				break;
			case 7 :
				showExchangeScreen();
				break;
			case 8 :
				showCardSelect();
				break;
			case 9 :
				showLoadingStep();
		}

	}

	/**
	 * Used whenever a view's texts must be rebuilt. Plain assignments to state elsewhere skip this
	 * and reuse the old texts.
	 */
	private void setState(byte newState) {
		state = newState;
		init();
	}

	/**
	 * Opens the tier list on the first SMS entry, starting at tier 0. cardCount keeps its previous
	 * value if there is no entry 0.
	 */
	private void showCardSelect() {
		StringBuffer buffer;
		(buffer = new StringBuffer()).append(GameConfig.leftRightKeyLabel);
		buffer.append("ch\u1ecdn,");
		buffer.append(GameConfig.leftSoftKeyLabel).append("X\u00e1c nh\u1eadn,");
		buffer.append(GameConfig.rightSoftKeyLabel).append("tr\u1edf l\u1ea1i");
		UiRenderer.showMessage(buffer.toString());
		cardIndex = 0;
		selectedCard = cardStore.getEntry(0);
		if (selectedCard != null) {
			cardCount = selectedCard.getCount();
		}

		if (dialogs == null) {
			dialogs = MessageBox.getSecondaryInstance();
		}

		detailText = TextBlock.create(buildSummary(cardIndex),
				Fonts.font, GameConfig.screenWidth - 60);
		listActive = false;
	}

	/**
	 * Resets the send guards so the first paint in state 9 performs the send exactly once.
	 */
	private void showLoadingStep() {
		if (notifyDialogs == null) {
			notifyDialogs = MessageBox.getSecondaryInstance();
		}

		ready = false;
		detailShown = false;
	}

	/**
	 * Key handling by state. Where a modal flag is set, the key goes to that dialog first.
	 * handleKey2 code 0 reads as yes and code 1 as close or no, judging by how each branch reacts.
	 */
	public final void onKey(int code) {
		int value;
		KeyResult result;
		switch (state) {
			case 0 :
				// Codes 3 and 1 move the cursor back and forward with wrap-around. For example,
				// with three items, code 3 at 0 goes to 2.
				if (code == 3) {
					if (menuCursor > 0) {
						--menuCursor;
					} else {
						menuCursor = (byte) (menuItems.length - 1);
					}
				} else if (code == 22) {
					PlayerProfile.reset();
					pop();
				} else if (code == 21 || code == 5) {
					// menuSelected comes from the last paint. Only ids 0, 2 and 5 are offered by
					// initMenuItems.
					switch (menuSelected) {
						case 0 :
							setState((byte) 6);
							break;
						case 1 :
							paymentType = 1;
							setState((byte) 1);
							break;
						case 2 :
							paymentType = 0;
							setState((byte) 1);
							break;
						case 3 :
							setState((byte) 7);
							break;
						case 4 :
							break;
						case 5 :
							paymentType = 1;
							setState((byte) 1);
							break;
						default :
					}
				} else if (code == 1) {
					if (menuCursor < menuItems.length - 1) {
						++menuCursor;
					} else {
						menuCursor = 0;
					}
				}
				break;
			case 1 :
				// Code 5 opens the agreement text for reading whether or not it was accepted.
				if (code == 5) {
					setState((byte) 4);
					break;
				}
				if (code == 21) {
					// Until the agreement for this payment type is accepted, confirming shows it
					// instead of going on.
					if ((paymentType == 0
							&& cardStore.getFlagA() == 0) || (paymentType == 1
									&& cardStore.getFlagB() == 0)) {
						setState((byte) 4);
						break;
					}
					if (menuSelected == 1) {
						setState((byte) 2);
					} else if (menuSelected == 2) {
						setState((byte) 3);
					} else if (menuSelected == 5) {
						setState((byte) 8);
					}
				} else if (code == 22) {
					state = 0;
				}
				break;
			case 2 :
				if (showingNotice) {
					if (MessageBox.getInstance().handleKey2(code).code == 1) {
						showPaymentInfo();
						showingNotice = false;
					}
				} else if (confirmPending) {
					// On yes, a text is built from the entry's first value, the first character of
					// NetworkSetupScreen.currentTitle and sceneTimer written in base 32. The
					// dialog is then closed.
					if ((result = MessageBox.getSecondaryInstance()
							.handleKey2(code)).code == 0) {
						ItemTemplate item = cardStore
								.getEntry((int) selection[0]);
						String prefix = item.getValues()[0];
						char ch = NetworkSetupScreen.currentTitle.charAt(0);
						StringBuffer request;
						(request = new StringBuffer()).append(prefix);
						request.append(ch);
						request.append(Integer.toString(NetworkSetupScreen.sceneTimer, 32));
						confirmPending = false;
						value = PlayerProfile.counter;
						value = PlayerProfile.counter;
					} else if (result.code == 1) {
						confirmPending = false;
					}
				} else {
					// Codes 0 and 2 step through the SMS entries with wrap-around. For example,
					// with 4 entries, code 0 at 0 gives 3.
					if (code == 0) {
						if (selection[0] > 0) {
							--selection[0];
						} else {
							selection[0] = (byte) (cardStore
									.entryCount() - 1);
						}
					} else if (code == 2) {
						if (selection[0] < cardStore.entryCount()
								- 1) {
							++selection[0];
						} else {
							selection[0] = 0;
						}
					} else if (code == 21) {
						ItemTemplate item = cardStore
								.getEntry((int) selection[0]);
						StringBuffer buffer;
						(buffer = new StringBuffer())
								.append("b\u1ea1n \u0111\u00e3 ch\u1ecdn");
						buffer.append(TextBlock.colorText(7140006,
								item.getName()));
						buffer.append(TextBlock.colorText(15793920,
								(new StringBuffer()).append(item
										.getLevels()[0])
										.append("Nh\u00e2n d\u00e2n t\u1ec7").toString()));
						buffer.append("Vi\u1ec7c n\u1ea1p ti\u1ec1n qua SMS s\u1ebd \u0111\u01b0\u1ee3c s\u1eed d\u1ee5ng");
						buffer.append(item.getEffect());
						buffer.append("T\u00ednh ph\u00ed thay m\u1eb7t cho kh\u00e1ch h\u00e0ng. B\u1ea1n c\u00f3 ch\u1eafc ch\u1eafn mu\u1ed1n g\u1eedi n\u00f3 kh\u00f4ng?");
						MessageBox.getSecondaryInstance()
								.showConfirm(buffer.toString());
						confirmPending = true;
					} else if (code == 22) {
						state = 0;
					}
				}
				break;
			case 3 :
				if (code == 0) {
					// The wrap limit depends on the focused row: the number of card types, or the
					// number of amounts for the current type.
					value = activeField == 0
							? this.cardStore.detailCount()
							: this.cardStore
									.getDetail((int) this.selection[1])
									.getValues().length;
					if (activeField == 0) {
						if (this.selection[1] > 0) {
							--selection[1];
						} else {
							selection[1] = (byte) (value - 1);
						}
					} else if (denomIndex[selection[1]] > 0) {
						--denomIndex[selection[1]];
					} else {
						denomIndex[selection[1]] = (byte) (value - 1);
					}
					// The amount text is rebuilt after every change so the description matches the
					// shown pick.
					updateDenomDetail();
				} else if (code == 2) {
					value = activeField == 0
							? cardStore.detailCount()
							: cardStore
									.getDetail((int) selection[1])
									.getValues().length;
					if (activeField == 0) {
						if (selection[1] < value - 1) {
							++selection[1];
						} else {
							selection[1] = 0;
						}
					} else if (denomIndex[selection[1]] < value - 1) {
						++denomIndex[selection[1]];
					} else {
						denomIndex[selection[1]] = 0;
					}
					updateDenomDetail();
				} else if (code == 3) {
					if (activeField == 1) {
						activeField = 0;
					}
				} else if (code == 1) {
					if (activeField == 0) {
						activeField = 1;
					}
				} else if (code == 22) {
					state = 0;
				} else if (code == 21) {
					setState((byte) 5);
				}
				break;
			case 4 :
				byte navResult;
				// Accepting sets the flag for the current payment type and returns to state 1
				// without rebuilding. Back returns the same way without setting the flag.
				if ((navResult = this.handleNavigation(code)) == 0) {
					if (paymentType == 0) {
						if (cardStore.getFlagA() == 0) {
							cardStore.setFlagA((byte) 1);
						}
					} else if (paymentType == 1
							&& cardStore.getFlagB() == 0) {
						cardStore.setFlagB((byte) 1);
					}
					state = 1;
					return;
				}
				if (navResult == 1) {
					state = 1;
				}
				break;
			case 5 :
				if (showingNotice) {
					// After a submission, closing the answer returns to the picker. After a
					// validation message it stays on entry.
					if (MessageBox.getInstance().handleKey2(code)
							.code == 1) {
						showingNotice = false;
						if (this.cardSubmitted) {
							this.setState((byte) 3);
						}

						this.cardSubmitted = false;
					}
				} else if (confirmPending) {
					if ((result = MessageBox.getSecondaryInstance()
							.handleKey2(code)).code == 0) {
						SkillDetail detail = cardStore
								.getDetail((int) selection[1]);
						// Clearing first means only a notice arriving after this send ends the
						// loading overlay.
						PacketDispatcher
								.getRechargeHandler().hasNotice = false;
						PlayerProfile.sendUpdate(detail.getId(), detail
								.getValues()[denomIndex[selection[1]]],
								serialNumber, password);
						confirmPending = false;
						cardSubmitted = true;
						showingResult = true;
					} else if (result.code == 1) {
						confirmPending = false;
						this.cardSubmitted = false;
					}
				} else if ((value = TouchInput.getHeadY()) >= 48
						&& value <= 57) {
					if (activeField == 0) {
						if (serialNumber.length() < 30) {
							serialNumber = String.valueOf(serialNumber)
									+ (value - 48);
						}
					} else if (password.length() < 30) {
						password = String.valueOf(password)
								+ (value - 48);
					}

					// The character is consumed so the same digit is not appended again next
					// frame.
					TouchInput.consumeHead();
				} else if (code == 3) {
					if (activeField == 1) {
						activeField = 0;
					}
				} else if (code == 1) {
					if (activeField == 0) {
						activeField = 1;
					}
				} else if (code == 0) {
					if (activeField == 0) {
						if (serialNumber.length() > 1) {
							serialNumber = serialNumber.substring(0,
									serialNumber.length() - 1);
						} else if (serialNumber.length() == 1) {
							serialNumber = "";
						}
					} else {
						if (password.length() > 1) {
							password = password.substring(0, password
									.length() - 1);
						} else if (password.length() == 1) {
							password = "";
						}
					}
				} else if (code == 21) {
					// Both fields must be filled before the summary confirmation appears.
					// Otherwise the serial field is reported first.
					if (serialNumber.length() > 0
							&& password.length() > 0) {
						SkillDetail detail = this.cardStore.getDetail((int) this.selection[1]);
						StringBuffer buffer = new StringBuffer();
						buffer.append("S\u1ed1 ti\u1ec1n n\u1ea1p:");
						buffer.append(detail.getValues()[denomIndex[selection[1]]]);
						buffer.append("Nh\u00e2n d\u00e2n t\u1ec7");
						buffer.append("/m");
						buffer.append("S\u1ed1 seri th\u1ebb n\u1ea1p:");
						buffer.append(serialNumber);
						buffer.append("/m");
						buffer.append("M\u1eadt kh\u1ea9u n\u1ea1p th\u1ebb:");
						buffer.append(password);
						buffer.append("/m");
						buffer.append("X\u00e1c nh\u1eadn g\u1eedi?");
						MessageBox.getSecondaryInstance().showConfirm(buffer.toString());
						confirmPending = true;
					} else {
						if (this.serialNumber.length() == 0) {
							MessageBox.getInstance().showText("S\u1ed1 th\u1ebb n\u1ea1p ti\u1ec1n kh\u00f4ng \u0111\u01b0\u1ee3c \u0111\u1ec3 tr\u1ed1ng!");
						} else if (this.password.length() == 0) {
							MessageBox.getInstance().showText("M\u1eadt kh\u1ea9u th\u1ebb n\u1ea1p ti\u1ec1n kh\u00f4ng \u0111\u01b0\u1ee3c \u0111\u1ec3 tr\u1ed1ng!");
						}

						cardSubmitted = false;
						showingNotice = true;
					}
				} else if (code == 22) {
					state = 3;
				}
				break;
			case 6 :
				// Both confirm and back return to the menu. Paging keys return -1 and stay.
				if (handleNavigation(code) >= 0) {
					state = 0;
					return;
				}
				break;
			case 7 :
				// Any of the three keys closes the error text and clears the typed amount and
				// pending input.
				if (nextState == 20) {
					if (code == 22 || code == 21
							|| code == 5) {
						nextState = 0;
						goldExchange.setValue(0);
						TouchInput.flush();
					}
				} else if (nextState == 10) {
					if (code == 21 || code == 5) {
						nextState = 0;
						goldExchange.setValue(0);
						TouchInput.flush();
					} else if (code == 22) {
						ReaderState request = new ReaderState();
						request.setIndex(4616);
						PacketDispatcher
								.getRechargeHandler()
								.writeTo(request);
						Notifier.getInstance().fire();
					}
				} else if (nextState == 30) {
					// Sends request 4614 with the amount under a LoadingScreen, then waits in
					// state 100 for update() to read the result.
					if (code == 21 || code == 5) {
						WidgetStack.getInstance().push(
								new LoadingScreen());
						ReaderState request = new ReaderState();
						request.setIndex(4614);
						request.writeInt(goldExchange.getValue());
						PacketDispatcher
								.getRechargeHandler()
								.writeTo(request);
						nextState = 0;
						state = 100;
					} else if (code == 22) {
						nextState = 0;
						goldExchange.setValue(0);
						TouchInput.flush();
					}
				} else {
					// Back leaves the scene and clears paused so a later visit starts normally.
					if (code == 22) {
						PlayerProfile.reset();
						pop();
						paused = false;
					} else if (code == 21) {
						// Clears any stale result so only the reply to this exchange is picked up.
						PacketDispatcher
								.getRechargeHandler().hasResult = false;
						if (goldExchange.getValue() > GameContext.getInstance().getPlayer().getGold()) {
							MessageBox.getInstance().showText("B\u1ea1n kh\u00f4ng c\u00f3 nhi\u1ec1u kho b\u00e1u nh\u01b0 v\u1eady.");
							nextState = 20;
						} else if (goldExchange.getValue() == 0) {
							MessageBox.getInstance().showText("S\u1ed1 th\u1ecfi b\u1ea1n nh\u1eadp kh\u00f4ng ch\u00ednh x\u00e1c.");
							nextState = 20;
						} else {
							StringBuffer buffer;
							(buffer = new StringBuffer())
									.append("X\u00e1c nh\u1eadn s\u1ebd")
									.append(goldExchange.getValue())
									.append(TextBlock.getGoldSuffix());
							// Each gold gives ten coupons. For example, 25 gold is offered as 250.
							buffer.append("trao \u0111\u1ed5i th\u00e0nh")
									.append(goldExchange.getValue() * 10)
									.append(TextBlock.getCardSuffix()).append("\uff1f");
							MessageBox.getSecondaryInstance().showConfirm(
									buffer.toString());
							nextState = 30;
						}
					} else if (code == 12) {
						goldExchange.setValue(0);
					} else if (code == 0
							&& TouchInput.getHeadY() != 52) {
						goldExchange.setValue(goldExchange.getValue() / 10);
					} else {
						goldExchange.handleNumericKey(code);
					}
				}
				break;
			case 8 :
				if (listActive) {
					// On yes, the dialog closes and state 9 sends the tier's SMS on its next
					// paint.
					if ((result = dialogs.handleKey2(code)).code == 1) {
						listActive = false;
					} else if (result.code == 0) {
						listActive = false;
						setState((byte) 9);
					}
				} else {
					if (code == 22) {
						state = 0;
						return;
					}
					// Codes 0 and 2 cycle through the tiers with wrap-around. The summary is
					// rebuilt each time, which also primes the confirm text and reloads the card
					// text.
					if (code == 0) {
						if (cardIndex > 0) {
							--cardIndex;
						} else {
							cardIndex = cardCount - 1;
						}
						detailText = TextBlock.create(
								buildSummary(cardIndex),
								Fonts.font, GameConfig.screenWidth - 60);
					} else if (code == 2) {
						if (cardIndex < cardCount - 1) {
							++cardIndex;
						} else {
							cardIndex = 0;
						}
						detailText = TextBlock.create(
								buildSummary(cardIndex),
								Fonts.font, GameConfig.screenWidth - 60);
					} else if (code == 21 || code == 5) {
						listActive = true;
					}
				}
				break;
			case 9 :
				if (notifyDialogs != null) {
					value = PlayerProfile.counter;
					// Once the send is answered, dismissing its box returns to the list.
					if (detailShown && notifyDialogs.handleKey2(code).code == 1) {
						setState((byte) 8);
					}
				} else {
					setState((byte) 8);
				}
		}

	}

	private byte handleNavigation(int code) {
		if (code == 0) {
			if (pageIndex > 1) {
				pageIndex--;
				scrollOffset = (byte) ((pageIndex - 1) * rowSpacing);
			}
		} else if (code == 2) {
			if (pageIndex - 1 < maxPage) {
				pageIndex++;
				scrollOffset = (byte) ((pageIndex - 1) * rowSpacing);
			}
		} else {
			if (code == 21 || code == 5) {
				return 0;
			}
			if (code == 22) {
				return 1;
			}
		}
		return -1;
	}

	/**
	 * Draws the current state. Overlays are painted after the view they cover, and 100 shares the
	 * exchange layout with 7.
	 */
	public final void paint(Graphics g) {
		switch (state) {
			case 0 :
				drawNotice(g);
				break;
			case 1 : {
				UiRenderer.drawBackground(g, 0);
				UiRenderer.drawImageFrame(g,
						background, 0, 0, 85, 13);
				UiRenderer.drawPanel(
						g, 13, 29, GameConfig.screenWidth - 26,
						GameConfig.topRect.height - 69, 1712158);
				// Profile lines are drawn only above the checkbox row. For example, with a height
				// of 300 and 15-pixel lines, checkY is 214 and ten lines fit starting at 57.
				int checkY = GameConfig.topRect.height - 56 - 2
						* Fonts.lineHeight;
				int line = 0;
				for (int lineY = 57; lineY + Fonts.lineHeight < checkY
						&& line < serverHint.getLineCount(); lineY += Fonts.lineHeight, line++) {
					g.setClip(0, 0, GameConfig.screenWidth,
							GameConfig.screenHeight);
					serverHint.drawLine(
							g, line, 31, lineY, 16777215);
				}

				g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
				g.setColor(16777215);
				g.fillRect(31, checkY, 16, 16);
				agreementText.draw(g, 51, checkY,
						Fonts.lineHeight, 15793920);
				// The tick is drawn over the white square only after the agreement for this
				// payment type was accepted.
				if ((paymentType == 0
						&& cardStore.getFlagA() > 0) || (paymentType == 1
								&& cardStore.getFlagB() > 0)) {
					GameUtil.drawImageClipped(g,
							background, 31, checkY, 119, 26, 11, 16);
				}
				UiRenderer.drawMessage(g);
				GraphicsUtil.placeholder();
				g.setClip(0, 0, GameConfig.screenWidth,
						GameConfig.screenHeight);
				break;
			}
			case 2 : {
				UiRenderer.drawBackground(g, 0);
				UiRenderer.drawImageFrame(g,
						background, 85, 0, 72, 13);
				UiRenderer.drawPanel(
						g, 13, 29, GameConfig.screenWidth - 26,
						GameConfig.topRect.height - 69, 1712158);
				GameUtil.drawImageClipped(g,
						background, 31, 57, 0, 26, 119, 11);
				ItemTemplate item = cardStore
						.getEntry((int) selection[0]);
				// The name box width assumes fixed-width characters. The right arrow sits just
				// past the box.
				int nameWidth = item.getName().length()
						* Fonts.charWidth;
				GraphicsUtil.drawNewBoxFrameAlpha(
						g, 42, 76, nameWidth + 10,
						Fonts.font.getBaselinePosition() + 6, 6311019);
				GraphicsUtil.drawTooltipArrow(g, 2,
						31 - GraphicsUtil.animTick, 83);
				GraphicsUtil.drawTooltipArrow(g, 3, nameWidth
						+ 42 + 15 + GraphicsUtil.animTick, 83);
				g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
				// pulse the arrows back and forth
				if (++GraphicsUtil.animState == GraphicsUtil.animIndex) {
					GraphicsUtil.animDirty = (byte) -GraphicsUtil.animDirty;
					GraphicsUtil.animState = 0;
				}

				GraphicsUtil.animTick += GraphicsUtil.animDirty;
				g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
				g.setColor(16777215);
				g.drawString(item.getName(), 47, 77, 20);
				g.setColor(15793920);
				g.drawString("(C\u00e1c sever \u0111\u01b0\u1ee3c h\u1ed7 tr\u1ee3:", 143, 76,
						20);
				supportText.draw(g, 31, 76
						+ Fonts.lineHeight, Fonts.lineHeight, 15793920);
				smsInfoText.draw(g, 31, 160, Fonts.lineHeight, 16777215);
				g.setColor(16777215);
				g.drawLine(35, 211, 324, 211);
				noticeText.draw(g, 31, 220, Fonts.lineHeight, 16777215);
				UiRenderer.drawMessage(g);
				GraphicsUtil.placeholder();
				g.setClip(0, 0, GameConfig.screenWidth,
						GameConfig.screenHeight);
				// The notice is painted last, so it covers a confirmation if both are open.
				if (confirmPending) {
					MessageBox.getSecondaryInstance().paint(g);
				}

				if (showingNotice) {
					MessageBox.getInstance().paint(g);
				}
				break;
			}
			case 3 : {
				UiRenderer
						.drawBackground(g, 0);
				UiRenderer.drawImageFrame(g,
						background, 0, 13, 85, 13);
				UiRenderer.drawPanel(
						g, 13, 29, GameConfig.screenWidth - 26,
						GameConfig.topRect.height - 69, 1712158);
				GameUtil.drawImageClipped(g,
						background, 31, 57, 0, 37, 95, 11);
				GameUtil.drawImageClipped(g,
						background, 31, 124,
						71, 70, 83, 11);
				int typeBoxColor = 6311019;
				int valueBoxColor = 6311019;
				int arrowRightX;
				int arrowY;
				// The focused row keeps the lighter box colour and gets the moving arrows. The
				// other row is dimmed.
				if (this.activeField > 0) {
					typeBoxColor = 3285309;
					arrowRightX = 113;
					arrowY = 158;
				} else {
					valueBoxColor = 3285309;
					arrowRightX = 232;
					arrowY = 89;
				}

				GraphicsUtil.drawNewBoxFrameAlpha(
						g, 42, 83, 185, Fonts.lineHeight,
						typeBoxColor);
				GraphicsUtil.drawNewBoxFrameAlpha(
						g, 42, 151, 62, 26,
						valueBoxColor);
				GraphicsUtil.drawTooltipArrow(g, 2,
						31 - GraphicsUtil.animTick, arrowY);
				GraphicsUtil.drawTooltipArrow(g, 3,
						arrowRightX + GraphicsUtil.animTick, arrowY);
				g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
				g.setColor(16777215);
				// Vertically centres the text in a 22-pixel row. For example, 14-pixel lines give
				// a y of 85 + 4.
				g.drawString(cardStore.getDetail((int) selection[1])
						.getName(), 45, 85
						+ (22 - Fonts.lineHeight)
						/ 2, 20);
				g
						.drawString(
								(new StringBuffer(String.valueOf(cardStore.getDetail((int) selection[1])
												.getValues()[denomIndex[selection[1]]]))).append("Nh\u00e2n d\u00e2n t\u1ec7")
														.toString(),
								45, 153
										+ (22 - Fonts.lineHeight)
										/ 2, 20);
				// Same back-and-forth arrow step as in state 2.
				if (++GraphicsUtil.animState == GraphicsUtil.animIndex) {
					GraphicsUtil.animDirty = (byte) -GraphicsUtil.animDirty;
					GraphicsUtil.animState = 0;
				}

				GraphicsUtil.animTick += GraphicsUtil.animDirty;
				amountText.draw(g, 31, 200, Fonts.lineHeight, 16777215);
				UiRenderer.drawMessage(g);
				GraphicsUtil.placeholder();
				g.setClip(0, 0, GameConfig.screenWidth,GameConfig.screenHeight);
				break;
			}
			case 4 : {
				UiRenderer.drawBackground(g, 0);
				UiRenderer.drawImageFrame(g,
						background, 0, 0, 85, 13);
				UiRenderer.drawPanel(
						g, 13, 29, GameConfig.screenWidth - 26,
						GameConfig.topRect.height - 69, 1712158);
				serverHint.draw(g, 31, 57, scrollOffset,
						rowSpacing, Fonts.lineHeight, 16777215);
				int pagerY = GameConfig.topRect.height - 56;
				int pagerX = GameConfig.screenWidth / 2 - 2;
				GraphicsUtil.drawDigitAdvanceWide(g, 0,
						pagerX, pagerY);
				GraphicsUtil
						.drawNum(g, 0, pageIndex, pagerX - 9, pagerY);
				GraphicsUtil
						.drawNum(g, 1, maxPage + 1, pagerX + 5, pagerY);
				// An arrow appears only when there is a page in that direction.
				if (pageIndex > 1) {
					GraphicsUtil.drawTooltipArrow(
							g,
							2,
							GameConfig.screenWidth / 2
									- 20 - GraphicsUtil.animTick, pagerY);
				}

				if (pageIndex < maxPage + 1) {
					GraphicsUtil.drawTooltipArrow(
							g,
							3,
							GameConfig.screenWidth / 2
									+ 17 + GraphicsUtil.animTick, pagerY);
				}

				if (++GraphicsUtil.animState == GraphicsUtil.animIndex) {
					GraphicsUtil.animDirty = (byte) -GraphicsUtil.animDirty;
					GraphicsUtil.animState = 0;
				}

				GraphicsUtil.animTick += GraphicsUtil.animDirty;
				UiRenderer.drawMessage(g);
				GraphicsUtil.placeholder();
				break;
			}
			case 5 :
				drawSerialEntry(g);
				if (this.confirmPending) {
					MessageBox.getSecondaryInstance().paint(g);
				}

				if (this.showingNotice) {
					MessageBox.getInstance().paint(g);
				}

				// While waiting for the server, the loading screen is drawn last and nothing else
				// runs this frame.
				if (this.showingResult) {
					UiRenderer.drawLoading(g);
					return;
				}
				break;
			case 6 : {
				UiRenderer.drawBackground(g, 0);
				g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
				UiRenderer.drawPanel(
						g, 13, 29, GameConfig.screenWidth - 26,
						GameConfig.topRect.height - 69, 1712158);
				g.setColor(16777215);
				valueTextA.draw(g, 31, 35, scrollOffset,
						rowSpacing, Fonts.lineHeight, 16777215);
				// Both blocks use the same offset and page size, so they scroll together.
				valueTextB.draw(g, 31, 35 + Fonts.lineHeight, scrollOffset,
						rowSpacing, Fonts.lineHeight, 16777215);
				int pagerY = GameConfig.screenHeight - 56;
				int pagerX = GameConfig.screenWidth / 2 - 2;
				GraphicsUtil.drawDigitAdvanceWide(g, 0,
						pagerX, pagerY);
				GraphicsUtil
						.drawNum(g, 0, pageIndex, pagerX - 9, pagerY);
				GraphicsUtil
						.drawNum(g, 1, maxPage + 1, pagerX + 5, pagerY);
				if (pageIndex > 1) {
					GraphicsUtil.drawTooltipArrow(
							g,
							2,
							GameConfig.screenWidth / 2
									- 20 - GraphicsUtil.animTick, pagerY);
				}

				if (pageIndex < maxPage + 1) {
					GraphicsUtil.drawTooltipArrow(
							g,
							3,
							GameConfig.screenWidth / 2
									+ 17 + GraphicsUtil.animTick, pagerY);
				}

				if (++GraphicsUtil.animState == GraphicsUtil.animIndex) {
					GraphicsUtil.animDirty = (byte) -GraphicsUtil.animDirty;
					GraphicsUtil.animState = 0;
				}

				GraphicsUtil.animTick += GraphicsUtil.animDirty;
				UiRenderer.drawMessage(g);
				GraphicsUtil.placeholder();
				break;
			}
			case 100 :
			case 7 : {
				popupFrame.drawFrame(g);
				UiRenderer.drawFramedPanel(g, 13, 42, GameConfig.screenWidth - 13 * 2, GameConfig.screenHeight - 80, 2305320, 255);
				GameUtil.drawStringDefault(
						g,
						"Vui l\u00f2ng nh\u1eadp s\u1ed1 l\u01b0\u1ee3ng th\u1ecfi v\u00e0ng b\u1ea1n mu\u1ed1n \u0111\u1ed5i:",
						31, 60, 16777215);
				int rowY = 60 + Fonts.lineHeight + 2;
				GraphicsUtil.drawNewBoxFrameAlpha(
						g, 31, rowY, 50, Fonts.lineHeight, 6311019);
				// The typed gold sits right-aligned in its box. The line below shows ten times
				// that amount as coupons.
				UiRenderer.drawNumberRight(g, 0, goldExchange.getValue(), 76, rowY + Fonts.lineHeight / 2 - 4);
				GraphicsUtil.getCoinSprites().drawFrame(
						g, 76 + 10, rowY
								+ Fonts.lineHeight / 2 - 5, 4);
				rowY = rowY + Fonts.lineHeight + 2;
				GameUtil.drawStringDefault(
						g,
						"C\u00f3 th\u1ec3 \u0111\u1ed5i \u0111\u01b0\u1ee3c:",
						31, rowY, 16750848);
				rowY = rowY + Fonts.lineHeight + 2;
				int numberEnd = UiRenderer.drawNumber(g, 0, goldExchange.getValue() * 10, 31, rowY + Fonts.lineHeight / 2 - 4);
				GraphicsUtil.getCoinSprites().drawFrame(
						g, numberEnd + 6,
						rowY + Fonts.lineHeight / 2 - 4, 3);
				rowY = rowY + Fonts.lineHeight + 2;
				GameUtil.drawStringDefault(
						g,
						"Hi\u1ec7n \u0111ang n\u1eafm gi\u1eef:",
						31, rowY, 6737151);

				// Current holdings: gold, then coupons, each number followed by its icon.
				numberEnd = UiRenderer.drawNumber(g, 0, GameContext.getInstance()
								.getPlayer().getGold(),  31 + 5 * Fonts.charWidth, rowY +
												Fonts.lineHeight / 2 - 4);
				GraphicsUtil.getCoinSprites().drawFrame(g, numberEnd + 6, rowY + Fonts.lineHeight / 2 - 4, 4);
				int bonusEnd = UiRenderer.drawNumber(g, 0, GameContext.getInstance()
								.getPlayer().getCouponCount(), numberEnd + 20, rowY +
												Fonts.lineHeight / 2 - 4);
				GraphicsUtil.getCoinSprites().drawFrame(
						g, bonusEnd + 6,
						rowY + Fonts.lineHeight / 2 - 4, 3);
				rowY = rowY + Fonts.lineHeight + 2;
				g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
				g.setColor(10066329);
				g.fillRect(31, rowY, GameConfig.topRect.width - 31 * 2, 1);
				TextRenderer.getInstance().paint(g);
				UiRenderer.drawMessage(g);
				// Draws the LoadingScreen pushed while an exchange is pending in state 100.
				WidgetStack.getInstance().paintAll(g);
				if (nextState == 20) {
					MessageBox.getInstance().paint(g);
				}

				if (this.nextState == 10) {
					MessageBox.getSecondaryInstance().paint(
							g);
				}

				if (this.nextState == 30) {
					MessageBox.getSecondaryInstance().paint(
							g);
					return;
				}
				break;
			}
			case 8 :
				drawCardList(g);
				break;
			case 9 : {
				drawCardList(g);
				// The first frame after entering state 9 builds the message body: the tier value,
				// '#', and a token from the card description.
				if (!detailShown) {
					UiRenderer.drawLoading(g);
					String linkPrefix = selectedCard
							.getValues()[cardIndex];
					StringBuffer result;
					(result = new StringBuffer())
							.append(linkPrefix);
					result.append("#");
					result
							.append(PlayerProfile
									.buildToken(selectedCard
											.getDescription()));
					detailShown = true;
					// The top-up SMS goes to the tier's number; the box tells whether it went.
					ready = SmsSender.send(selectedCard.getKeys()[cardIndex], result.toString());
					notifyDialogs.showText(ready ? "Tin nh\u1eafn \u0111\u00e3 \u0111\u01b0\u1ee3c g\u1eedi." : "Kh\u00f4ng g\u1eedi \u0111\u01b0\u1ee3c tin nh\u1eafn, kh\u00f4ng b\u1ecb t\u00ednh ph\u00ed.");
				}
				if (detailShown) {
					notifyDialogs.paint(g);
					break;
				}
				// Reached only if the send block did not mark detailShown.
				int counter = PlayerProfile.counter;
				UiRenderer.drawLoading(g);
				break;
			}
			case 106 :
				UiRenderer.drawLoading(g);
		}

	}

	/**
	 * Draws the tier selector, its summary, a divider and the card's long text, plus the confirm
	 * dialog when open. selectedCard must not be null here.
	 */
	private void drawCardList(Graphics g) {
		UiRenderer.drawBackground(g, 0);
		UiRenderer.drawImageFrame(g, background, 0, 103, 73, 13);
		UiRenderer.drawNinePatch(g, 7, 30, GameConfig.screenWidth - 7 * 2, GameConfig.screenHeight - 59);
		UiRenderer.drawPanel(g, 13, 33, GameConfig.screenWidth - 26, GameConfig.screenHeight - 70, 1712158);
		GameUtil.drawImageClipped(g, background, 31, 50, 71, 70, 83, 11);
		int labelWidth = 3 * Fonts.charWidth;
		GraphicsUtil.drawNewBoxFrameAlpha(g, 15 + 30, 50 + 20, labelWidth, Fonts.lineHeight + 2 * 2, 6311019);
		g.setColor(16777215);
		// Anchor 17 combines the standard horizontal-centre and top anchors, so the amount is
		// centred over its box.
		g.drawString(selectedLabel, 45 + labelWidth / 2, 70 + 2, 17);
		ScrollArrows.getInstance().drawSides(g, 45, 70 + (Fonts.lineHeight + 2 * 2) / 2 - 1, labelWidth + 45);
		int listY = 70 + (Fonts.lineHeight + 2 * 2 + 15);
		detailText.draw(g, 30, listY, Fonts.lineHeight, 16777215);
		listY += detailText.getLineCount() * Fonts.lineHeight + 5;
		g.setColor(16777215);
		g.drawLine(30, listY, GameConfig.screenWidth - 30, listY);
		listY += 5;
		// Wrapping the long text is costly, so it is done again only after buildSummary clears
		// listChanged.
		if (!listChanged) {
			TextRenderer.getInstance().setText(
					selectedCard.getIcon(), 30, listY,
					GameConfig.screenWidth - 60,
					GameConfig.screenHeight - listY - 40, false
			);
			listChanged = true;
		}
		TextRenderer.getInstance().paint(g);
		UiRenderer.drawMessage(g);
		if (listActive) {
			dialogs.paint(g);
		}
	}

	/**
	 * Draws the serial and password fields digit by digit with a blinking cursor after the focused
	 * field.
	 */
	private void drawSerialEntry(Graphics g) {
		UiRenderer.drawBackground(g, 0);
		UiRenderer.drawImageFrame(g, background, 0, 13, 85, 13);
		UiRenderer.drawPanel(g, 13, 29, GameConfig.screenWidth - 26, GameConfig.topRect.height - 69, 1712158);
		pinHint.draw(g, 31, 57, Fonts.lineHeight, 16777215);
		GameUtil.drawImageClipped(g, background, 31, 153, 0, 48, 70, 11);
		GameUtil.drawImageClipped(g, background, 31, 204, 70, 48, 59, 11);
		// The focused field keeps the lighter box and draws its digits in font 4. The other field
		// is dimmed and uses font 0.
		int serialBoxColor = 6311019;
		int passwordBoxColor = 6311019;
		int serialFont = 0;
		int passwordFont = 0;
		int cursorY;
		if (activeField > 0) {
			serialBoxColor = 3285309;
			passwordFont = 4;
			cursorY = 238;
		} else {
			passwordBoxColor = 3285309;
			serialFont = 4;
			cursorY = 187;
		}

		GraphicsUtil.drawNewBoxFrameAlpha(g, 31, 173, 280, 21, serialBoxColor);
		GraphicsUtil.drawNewBoxFrameAlpha(g, 31, 224, 280, 21, passwordBoxColor);
		int serialX = 34;
		for (int i = 0; i < serialNumber.length(); ++i) {
			// Each character is drawn as a digit glyph, and the returned x is where the next one
			// goes.
			serialX = UiRenderer.drawNumber(g, serialFont, serialNumber.charAt(i) - 48, serialX, 180);
		}

		int passwordX = 34;
		for (int i = 0; i < password.length(); ++i) {
			passwordX = UiRenderer.drawNumber(g, passwordFont, password.charAt(i) - 48, passwordX, 231);
		}

		int cursorX = activeField > 0 ? passwordX : serialX;
		g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		// The cursor state flips every third frame.
		++blinkCounter;
		if (blinkCounter % 3 == 0) {
			cursorVisible = !cursorVisible;
		}

		if (cursorVisible) {
			g.setColor(15793920);
			g.drawLine(cursorX, cursorY, cursorX + 5, cursorY);
		}

		UiRenderer.drawMessage(g);
		GraphicsUtil.placeholder();
		g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
	}

	/**
	 * Draws the main menu box with a title, up to four lines of profile title text, and one button
	 * per menu item. It also records the highlighted id in menuSelected.
	 */
	private void drawNotice(Graphics g) {
		int left = GameConfig.screenWidth / 2 - 99 - 60;
		int top = GameConfig.topRect.height / 2 - contentHeight / 2;
		g.setClip(left, top, 318, 34);
		g.drawImage(GraphicsUtil.pickBoxImage, left, top, 20);
		g.setClip(GameConfig.screenWidth / 2 - 36 - 40, top + 6, 153, 22);
		UiRenderer.drawOutlinedText(g, "Th\u00f4ng b\u00e1o ho\u1ea1t \u0111\u1ed9ng n\u1ea1p ti\u1ec1n", 0,
				GameConfig.halfWidth, top + 17
						- Fonts.lineHeight / 2 + 2, 16776960, 0, 17);
		g.setClip(left, top + 34, 198, contentHeight - 34);
		UiRenderer.fillPattern(g, left, top + 34, 318, contentHeight - 34, 6311019, 204);
		UiRenderer.drawFramedPanel(g, left, top, 318, contentHeight, 6311019, 0);
		top += 34;
		top += 3;
		g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		int textBottom = top + 4 * Fonts.lineHeight;
		int line = 0;
		// Stops once top reaches textBottom, so at most four lines are drawn.
		for (; top + Fonts.lineHeight < textBottom + Fonts.lineHeight
				&& line < menuText.getLineCount(); top += Fonts.lineHeight, line++) {
			g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
			menuText.drawLine(
					g, line, left + 10, top, 16777215);
		}

		// Buttons are pushed down as the list gets shorter. For example, three items start 2 * 22
		// = 44 pixels below the text.
		int buttonY = textBottom + (6 - menuItems.length - 1)
				* 22;
		int buttonX = GameConfig.screenWidth / 2 - 33;

		for (int i = 0; i < menuItems.length; ++i) {
			int boxColor = 3285309;
			if (i == menuCursor) {
				boxColor = 6311019;
				menuSelected = menuItems[i];
			}

			GraphicsUtil.drawNewBoxFrameAlpha(g, buttonX, buttonY, 67, 18, boxColor);
			// The label is cut from the sheet by cell column, row and width. For example, id 5
			// uses {8,3,4}: 48 pixels wide from source x 96 and y 3*11+59 = 92.
			int labelWidth = menuIconCells[menuItems[i]][2] * iconCell[0];
			int labelX = (GameConfig.screenWidth - labelWidth) / 2;
			g.setClip(labelX, buttonY + 3, labelWidth, iconCell[1]);
			g.drawImage(background, labelX
					- menuIconCells[menuItems[i]][0] * iconCell[0],
					buttonY + 3
							- menuIconCells[menuItems[i]][1] * iconCell[1]
							- iconCell[2], 20);
			buttonY += 22;
		}

	}
}
