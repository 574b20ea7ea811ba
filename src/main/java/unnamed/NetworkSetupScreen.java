/*
 * Runs the screens shown before play as a state machine: the `state` byte decides what update,
 * paint and onKey do on each frame. State 0 shows a splash image and loads resources one group per
 * frame, then opens the welcome screen (8). From there a key either opens the network mode list
 * (4) or starts a connection, and both paths step through connectState into state 5, which sends
 * an account request and waits for its reply before state 3 lists names or falls through to login
 * (2). States 1, 2 and 7 hand their work to sub-screens that are created when first entered.
 * changeState does the entry work at once and sets needsInit, so init runs in place of the state's
 * work on the next update.
 */
package unnamed;

import com.evrabex.MainMidlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The constructor stores itself in instance, so getInstance returns the last screen constructed.
 * As a RowPainter it draws the rows of the state-3 popup through paintRow.
 */
public final class NetworkSetupScreen extends Scene implements RowPainter {
	private static NetworkSetupScreen instance;
	private ResourceUpdateScreen resourceScreen;
	private LoginScreen loginScreen;
	private CharacterCreateScreen characterScreen;
	/**
	 * Set by the constructor and by changeState and cleared by init; while it is set, update runs
	 * init instead of the current state's work.
	 */
	private static boolean needsInit;
	public static int sharedIndex;
	public static String title;
	/**
	 * Set by the constructor; while it is true, entering state 3 sends the name request, otherwise
	 * state 3 goes straight to login.
	 */
	private boolean firstEntry;
	private Image splashImage;
	/**
	 * Counts state-0 frames: steps 2 to 12 each load one group, and the screen moves on once the
	 * count passes 20.
	 */
	private short loadStep;
	/**
	 * Set by showMessage; while true the message box is painted over every state and takes all
	 * keys until it returns code 1.
	 */
	private boolean isVisible;
	/**
	 * Set when a request is sent on entering state 3 or 5; update polls the account handler's
	 * reply flag while it is set, and state 3 shows only the message box meanwhile.
	 */
	private boolean waitingReturn;
	/**
	 * In state 3, true while a name's value is shown in the message box; keys then go to the box
	 * instead of the popup.
	 */
	private boolean isSelected;
	/**
	 * Read and written through its accessors; onOptionSelected clears it.
	 */
	private boolean pendingConnect;
	private boolean retrying;
	private TextRenderer[] optionTexts;
	private TextBlock hintText;
	private String[] modeNames;
	/**
	 * Cursor row in the network list, kept in 0..2 by onKey without wrapping.
	 */
	private byte selectedMode;
	private boolean needsUpdate;
	/**
	 * Static; set only when mode 2 is confirmed, and checkConnectResult retries a failed
	 * connection only while it is set.
	 */
	private static boolean autoSelect;
	private final byte STATE_FIRST_ENTRY;
	private final byte NORMAL_LOGIN;
	private final byte AUTO_LOGIN;
	/**
	 * Connection step: -1 idle, 0 after a key or confirm prompt, then 1 and 2 as update advances.
	 * Each step lasts a frame, so the wait message is painted before state 5 begins.
	 */
	private byte connectState;
	/**
	 * Cycles 0..4 in the state-8 paint.
	 */
	private byte blinkCounter;
	/**
	 * Built on entering state 4 and released by onLeave2.
	 */
	private SpriteBase buttonSprite;
	/**
	 * Indexed by frame number; paintNetList draws frames 31 and 32, each 25 by 13.
	 */
	private short[][] spriteFrames;

	/**
	 * Creates the screen on first use; the constructor also stores any other new instance here.
	 */
	public static NetworkSetupScreen getInstance() {
		if (instance == null) {
			instance = new NetworkSetupScreen();
		}

		return instance;
	}

	/**
	 * The sub-screen that the current state runs: 1 resources, 2 login, 7 character creation.
	 */
	public final Scene getCurrentScreen() {
		// Any other state returns null, so callers must handle null.
		if (state == 1) {
			return resourceScreen;
		} else if (state == 2) {
			return loginScreen;
		} else if (state == 7) {
			return characterScreen;
		}
		return null;
	}

	public NetworkSetupScreen() {
		firstEntry = true;
		// One label per list row, in the same order as selectedMode 0..2.
		modeNames = new String[] { "t\u1ed1c \u0111\u1ed9 cao", "b\u00ecnh th\u01b0\u1eddng", "t\u1ef1 \u0111\u1ed9ng" };
		STATE_FIRST_ENTRY = 0;
		NORMAL_LOGIN = 1;
		AUTO_LOGIN = 2;
		// -1 means no connection step is in progress.
		connectState = -1;
		// source rectangles (x, y, w, h) of the button sprite frames
		this.spriteFrames = new short[][] { { 0, 0, 25, 13 }, { 25, 0, 25, 13 }, { 50, 0, 25, 13 }, { 0, 13, 37, 13 }, { 37, 13, 37, 13 }, { 74, 13, 37, 13 }, { 111, 13, 37, 13 },
				{ 0, 26, 49, 13 }, { 49, 26, 49, 13 }, { 98, 26, 49, 13 }, { 0, 39, 49, 13 }, { 49, 39, 49, 13 }, { 98, 39, 49, 13 }, { 0, 52, 49, 13 }, { 49, 52, 49, 13 },
				{ 98, 52, 49, 13 }, { 0, 65, 49, 13 }, { 49, 65, 49, 13 }, { 98, 65, 49, 13 }, { 0, 78, 49, 13 }, { 49, 78, 49, 13 }, { 98, 78, 49, 13 }, { 0, 91, 49, 13 },
				{ 49, 91, 49, 13 }, { 98, 91, 49, 13 }, { 0, 104, 49, 13 }, { 49, 104, 49, 13 }, { 0, 117, 61, 13 }, { 61, 117, 61, 13 }, { 0, 130, 49, 13 }, { 49, 130, 49, 13 },
				{ 98, 104, 25, 13 }, { 123, 104, 25, 13 } };
		instance = this;
		needsInit = true;
	}

	public final void changeState(byte newstate) {
		TouchPanel.state = 3;
		TouchPanel.selectedKey = -1;
		// phase keeps the state being left; init later sets it to -1.
		phase = state;
		state = newstate;
		needsInit = true;
		Connection2 handler;
		ReaderState packet;
		if (newstate == 1) {
			if (resourceScreen == null) {
				resourceScreen = new ResourceUpdateScreen();
			}

			resourceScreen.init();
		} else if (newstate == 2) {
			// Entering login drops the resource screen, so a later return to state 1 builds a new
			// one.
			resourceScreen = null;
			if (loginScreen == null) {
				loginScreen = new LoginScreen();
			}

			loginScreen.init();
		} else if (newstate == 7) {
			if (characterScreen == null) {
				characterScreen = new CharacterCreateScreen();
			}

			characterScreen.init();
		} else if (newstate == 3) {
			isSelected = false;
			// When firstEntry is false the recursive changeState(2) runs with state already 3, so
			// phase ends up holding 3 rather than the earlier state.
			if (firstEntry) {
				waitingReturn = true;
				PacketDispatcher.getSessionManager().connect(MainMidlet.getLocalizedString(), false);
				// hasNames is cleared before the request is sent, so update in state 3 reacts only
				// to a reply that arrives after it. The packet carries the channel id as type
				// code, index 0, two zero bytes, then the channel id again as a short.
				PacketDispatcher.getAccountHandler().hasNames = false;
				handler = PacketDispatcher.getAccountHandler();
				(packet = new ReaderState()).setTypeCode((byte) GameSettings.getInstance().channelId);
				packet.setIndex(0);
				packet.writeBytes(new byte[2]);
				packet.writeShort(GameSettings.getInstance().channelId);
				handler.writeTo(packet);
			} else {
				changeState((byte) 2);
			}
		} else if (newstate == 5) {
			// Same pattern as state 3: hasAccountBlock is cleared, then a packet with type 0 and
			// index 10 is sent, and update in state 5 waits for the flag.
			waitingReturn = true;
			PacketDispatcher.getSessionManager().connect(MainMidlet.getLocalizedString(), false);
			PacketDispatcher.getAccountHandler().hasAccountBlock = false;
			handler = PacketDispatcher.getAccountHandler();
			(packet = new ReaderState()).setOffset(0);
			packet.setTypeCode((byte) 0);
			packet.setIndex(10);
			handler.writeTo(packet);
		} else if (newstate == 8) {
			GraphicsUtil.loadWelcome();
		} else if (newstate == 4) {
			NetworkSetupScreen screen = this;
			// The sprite is built once with the frame table; its image is the welcome image, which
			// is loaded if still missing.
			if (buttonSprite == null) {
				screen.buttonSprite = new SpriteBase();
				SpriteBase created = screen.buttonSprite;
				short[][] frames = screen.spriteFrames;
				SpriteBase sameSprite = created;
				created.frames = frames;
			}

			NetworkSetupScreen owner = screen;
			if (screen.buttonSprite.image == null) {
				GraphicsUtil.loadWelcome();
				owner.buttonSprite.image = GraphicsUtil.welcomeImage;
			}

			screen.connectState = -1;
			// The cursor opens on the stored net mode.
			screen.selectedMode = GameSettings.getInstance().getNetMode();
			new StringBuffer();
			StringBuffer hintBuffer = new StringBuffer();
			hintBuffer.append("theo");
			hintBuffer.append(TextBlock.colorText(52275, "Ph\u00edm l\u00ean xu\u1ed1ng"));
			hintBuffer.append("Ch\u1ecdn ph\u01b0\u01a1ng th\u1ee9c k\u1ebft n\u1ed1i m\u1ea1ng");
			String hint = hintBuffer.toString();
			// The hint is wrapped to a width of 300.
			screen.hintText = TextBlock.create(hint, Fonts.font, 300);
			screen.optionTexts = new TextRenderer[3];
			StringBuffer optionBuffer = new StringBuffer();
			optionBuffer.append("Th\u00edch h\u1ee3p");
			optionBuffer.append(TextBlock.colorText(52275, "cmnet,\u8054\u901a,\u7535\u4fe1,wifi"));
			optionBuffer.append("Ng\u01b0\u1eddi d\u00f9ng v\u00e0 ng\u01b0\u1eddi d\u00f9ng kh\u00e1c");
			screen.optionTexts[0] = new TextRenderer();
			// Row texts sit at y 73, 143 and 213, matching the 70-pixel row step that paintNetList
			// uses from y 36, so each text starts 37 below its label.
			screen.optionTexts[0].setText(optionBuffer.toString(), 16, 73, 300, 22, false);
			optionBuffer = new StringBuffer();
			optionBuffer.append("Th\u00edch h\u1ee3p");
			optionBuffer.append(TextBlock.colorText(52275, "cmwap"));
			optionBuffer.append("Ng\u01b0\u1eddi d\u00f9ng s\u1eed d\u1ee5ng.(");
			optionBuffer.append(TextBlock.colorText(52275, "cmwap"));
			optionBuffer.append("D\u00e0nh ri\u00eang cho th\u1ebb d\u1eef li\u1ec7u kh\u00f4ng gi\u1edbi h\u1ea1n)");
			screen.optionTexts[1] = new TextRenderer();
			screen.optionTexts[1].setText(optionBuffer.toString(), 16, 143, 300, 22, false);
			optionBuffer = new StringBuffer();
			optionBuffer.append("T\u1ef1 \u0111\u1ed9ng ch\u1ecdn m\u1ea1ng");
			screen.optionTexts[2] = new TextRenderer();
			// The third row is shifted left by (300 - 6 * charWidth) / 2; with charWidth 12, x =
			// 16 - 114 = -98.
			screen.optionTexts[2].setText(optionBuffer.toString(), 16 - (300 - 6 * Fonts.charWidth) / 2, 213, 300, 22, false);

			for (int i = 0; i < 3; ++i) {
				screen.optionTexts[i].setScroll(0);
			}

			screen.optionTexts[0].setDimmed(false);
			screen.needsUpdate = true;
		}
	}

	/**
	 * Type 0 sets state 7 directly and calls characterScreen.onLeave, and type 1 sets state 2 and
	 * calls loginScreen.enterGame; neither runs changeState, so no init follows, and the
	 * sub-screen must already exist. Type 2 does a full changeState(2). Both flags are cleared for
	 * any type.
	 */
	public final void onOptionSelected(int type) {
		if (loginScreen != null) {
			loginScreen.loadSprites();
		}

		if (type == 0) {
			state = 7;
			characterScreen.onLeave();
		} else if (type == 1) {
			state = 2;
			loginScreen.enterGame();
		} else if (type == 2) {
			state = 2;
			changeState(state);
		}

		pendingConnect = false;
		retrying = false;
	}

	/**
	 * Frees what entering state 4 built, plus the login sprites and shared images; paintNetList
	 * needs changeState(4) again before it can draw.
	 */
	public final void onLeave2() {
		if (loginScreen != null) {
			loginScreen.releaseSprites();
		}

		NetworkSetupScreen screen = this;
		needsUpdate = false;
		int i;
		if (screen.optionTexts != null) {
			for (i = 0; i < screen.optionTexts.length; ++i) {
				screen.optionTexts[i] = null;
			}
		}

		screen.hintText = null;
		if (screen.buttonSprite != null) {
			screen.buttonSprite.frames = null;
			screen.buttonSprite.image = null;
			screen.buttonSprite = null;
		}

		GraphicsUtil.releaseImages();
	}

	/**
	 * Only states 0 and 2 have work here: state 0 loads the splash image once and restarts the
	 * load counter, and state 2 drops the splash and loads the cover and logo.
	 */
	public final void init() {
		phase = -1;
		NetworkSetupScreen screen;
		switch (state) {
			case 0:
				screen = this;
				if (splashImage == null) {
					screen.splashImage = GraphicsUtil.loadImage("image", "0");
				}

				loadStep = 0;
				break;
			case 2:
				splashImage = null;
				GraphicsUtil.loadCover();
				GraphicsUtil.loadGameLogo();
		}

		needsInit = false;
	}

	/**
	 * phase is reset so the message opens over whatever state is running.
	 */
	public final void showMessage(String text) {
		MessageBox.getInstance().showText(text);
		isVisible = true;
		phase = -1;
	}

	public final void update() {
		if (needsInit) {
			this.init();
		} else {
			switch (state) {
				case 0:
					NetworkSetupScreen screen = this;
					AdManager.getInstance().update();
					// Once the ad manager is done, strings and settings are reloaded on each
					// state-0 frame until the state changes.
					if (AdManager.getInstance().isDone()) {
						MainMidlet.strings = GameConfig.loadHeader();
						GameSettings.getInstance().load();
					}

					// resources are loaded one group per frame
					if (screen.loadStep == 2) {
						TouchPanel.loadButtonPanel();
						DialogManager.getInstance();
						DialogManager.getInstance();
						GameController.getInstance();
					} else if (screen.loadStep == 3) {
						GameContext.getInstance();
						GraphicsUtil.loadAdmin();
						GraphicsUtil.loadGm();
					} else if (screen.loadStep == 4) {
						SpriteCache.getInstance();
						ResourceManager.getInstance();
						ImageCache.getInstance();
						HeroImageCache.getInstance();
					} else if (screen.loadStep == 5) {
						GraphicsUtil.loadMenuImages();
						MenuIconCache.getInstance();
						GraphicsUtil.loadRoundPrompt();
					} else if (screen.loadStep == 6) {
						GraphicsUtil.loadLoginImage();
					} else if (screen.loadStep == 7) {
						GraphicsUtil.loadAlpha();
						GraphicsUtil.loadNum();
					} else if (screen.loadStep == 8) {
						GraphicsUtil.loadDamageNum();
					} else if (screen.loadStep == 9) {
						GraphicsUtil.loadEquipShadow();
						GraphicsUtil.resetAnim(0, 3, 1, 0);
					} else if (screen.loadStep == 10) {
						GraphicsUtil.loadDigits();
						GraphicsUtil.loadFonts();
						GraphicsUtil.loadBind();
					} else if (screen.loadStep == 11) {
						GraphicsUtil.loadQuestion();
					} else if (screen.loadStep == 12 && !ResourceManager.getInstance().isLoaded()) {
						ResourceManager.getInstance().loadAll();
					}

					++screen.loadStep;
					// Steps 13 to 20 load nothing; the move to state 8 happens on the first frame
					// with the counter past 20 and the ad done.
					if (screen.loadStep > 20 && AdManager.getInstance().isDone()) {
						screen.changeState((byte) 8);
					}

					return;
				case 1:
					resourceScreen.update();
					return;
				case 2:
					loginScreen.update();
					return;
				case 3:
					// With a positive name count, a popup of that many rows is opened, drawn by
					// paintRow; a count of 0 goes straight to login.
					if (waitingReturn && PacketDispatcher.getAccountHandler().hasNames) {
						LoginState loginState = PacketDispatcher.getAccountHandler();
						byte count = loginState.nameCount;
						GraphicsUtil.loadCaptionSprites();
						if (count > 0) {
							ImageFrame frame = new ImageFrame(GraphicsUtil.getCaptionSprites(), 30);
							ItemPopup.getInstance().open(count, frame, (byte) 4, false, false, (byte) 0);
							ItemPopup.getInstance().setItemPainter(this);
							PacketDispatcher.getAccountHandler().hasNames = false;
							waitingReturn = false;
							return;
						}

						changeState((byte) 2);
					}

					return;
				case 4:
					// Steps 1 and 2 each last one frame before state 5 is entered.
					if (connectState == 1) {
						connectState = 2;
					} else if (connectState == 2) {
						changeState((byte) 5);
					}

					return;
				case 5:
					if (waitingReturn) {
						// changeState(3) runs before the flag is cleared, so state 3 starts with
						// its own request already sent.
						if (PacketDispatcher.getAccountHandler().hasAccountBlock) {
							waitingReturn = false;
							changeState((byte) 3);
							PacketDispatcher.getAccountHandler().hasAccountBlock = false;
							return;
						}
					}

					return;
				case 7:
					characterScreen.update();
					return;
				case 8:
					// Step 0 was set by a key; it lasts one frame, then step 1 one more before
					// state 5.
					if (connectState == 0) {
						connectState = 1;
					} else if (1 == connectState) {
						changeState((byte) 5);
					}

					return;
				default:
					return;
			}
		}
	}

	public final void paint(Graphics g) {
		NetworkSetupScreen screen;
		int imageY;
		int imageX;
		switch (state) {
			case 0:
				g.setClip(0, 0, GameConfig.screenWidth, GameConfig.topRect.height);
				// Centres a 128-pixel image; subtraction binds before the shift, so a width of 240
				// gives x = 56.
				imageX = GameConfig.screenWidth - 128 >> 1;
				imageY = GameConfig.topRect.height - 128 >> 1;
				g.setColor(0);
				g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
				screen = this;
				if (screen.splashImage != null) {
					// Anchor 20 is TOP|LEFT in MIDP.
					g.drawImage(splashImage, imageX, imageY, 20);
				}
				break;
			case 1:
				resourceScreen.paint(g);
				break;
			case 2:
				loginScreen.paint(g);
				break;
			case 3:
				GraphicsUtil.drawSplash(g, true);
				// While the reply is pending only the message box shows; after it, the popup and
				// the two soft-key images.
				if (waitingReturn) {
					MessageBox.getInstance().paint(g);
				} else {
					ItemPopup.getInstance().paint(g);
					if (isSelected) {
						MessageBox.getInstance().paint(g);
					}

					GameUtil.resetClipFull(g);
					// Each 49x13 slice sits inside a 53x17 frame drawn 2 pixels further out on
					// each side.
					GameUtil.drawImageClipped(g, GraphicsUtil.welcomeImage, 5, GameConfig.screenHeight - 16, 50, 143, 49, 13);
					GameUtil.drawImageClipped(g, GraphicsUtil.welcomeImage, GameConfig.screenWidth - 49 - 5, GameConfig.screenHeight - 16, 0, 143, 49, 13);
					GraphicsUtil.drawNewBoxFrame(g, 3, GameConfig.screenHeight - 18, 53, 17);
					GraphicsUtil.drawNewBoxFrame(g, GameConfig.screenWidth - 49 - 7, GameConfig.screenHeight - 18, 53, 17);
				}
				break;
			case 4:
				paintNetList(g);
				break;
			case 7:
				characterScreen.paint(g);
				break;
			case 8:
				GraphicsUtil.drawSplash(g, false);
				StringBuffer text;
				// the hints blink: shown for 3 of every 5 frames
				if (blinkCounter < 3) {
					// Anchor 17 is TOP|HCENTER, centring the hints horizontally.
					UiRenderer.drawOutlinedText(g, "Ph\u00edm m\u1ec1m b\u00ean ph\u1ea3i \u0111\u1ec3 thi\u1ebft l\u1eadp m\u1ea1ng", 4, GameConfig.screenWidth / 2, GameConfig.topRect.height - 62, 0xffff00, 0, 17);
					text = new StringBuffer("Nh\u1ea5n ph\u00edm m\u1ec1m tr\u00e1i ho\u1eb7c ph\u00edm gi\u1eefa \u0111\u1ec3 v\u00e0o game");
					UiRenderer.drawOutlinedText(g, text.toString(), 4, GameConfig.screenWidth / 2, GameConfig.topRect.height - 85, 0xffff00, 0, 17);
				}

				++blinkCounter;
				if (blinkCounter == 5) {
					blinkCounter = 0;
				}

				GameUtil.drawImageClipped(g, GraphicsUtil.welcomeImage, 5, GameConfig.screenHeight - 16, 0, 143, 49, 13);
				GameUtil.drawImageClipped(g, GraphicsUtil.welcomeImage, GameConfig.screenWidth - 49 - 5, GameConfig.screenHeight - 16, 99, 143, 49, 13);
				GraphicsUtil.drawNewBoxFrame(g, 3, GameConfig.screenHeight - 18, 53, 17);
				GraphicsUtil.drawNewBoxFrame(g, GameConfig.screenWidth - 49 - 7, GameConfig.screenHeight - 18, 53, 17);
				GameUtil.resetClipFull(g);
				// Builds "V1.", the row count, ".", the channel id; row count 3 and channel 7 give
				// "V1.3.7".
				text = new StringBuffer("V1.");
				text.append(GameConfig.rowCount);
				text.append(".");
				text.append(GameSettings.getInstance().channelId);
				UiRenderer.drawOutlinedTextDefault(g, text.toString(), 4, 5, 8, 0xffff00, 0);
				// Anchor 24 is TOP|RIGHT, so the text ends 5 pixels from the right edge.
				UiRenderer.drawOutlinedText(g, "Nova Crew", 5, GameConfig.screenWidth - 5, 8, 0xffff00, 0, 24);
				// Shows the wait message while the connection step is 0 or 1.
				if (connectState == 0 || connectState == 1) {
					MessageBox.getInstance().paint(g);
				}
		}

		// Drawn after the state's content so the message stays on top; the touch panel is drawn
		// last.
		if (isVisible) {
			MessageBox.getInstance().paint(g);
		}

		TouchPanel.draw();
	}

	private void paintNetList(Graphics g) {
		NetworkSetupScreen screen = this;
		GameUtil.fillColoredRect(g, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight, 459264);
		g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		String currentLabel = "hi\u1ec7n h\u00e0nh";
		int labelX = 266;
		// Marks the stored net mode row; mode 1 gives y = 106.
		int labelY = 36 + GameSettings.getInstance().getNetMode() * 70;
		int labelColor = 16737945;

		GameUtil.drawStringDefault(g, currentLabel, labelX, labelY, labelColor);
		UiRenderer.drawPart(g, screen.buttonSprite, 9);
		g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);

		for (int i = 0; i < 3; ++i) {
			int rowY = i * 70;
			GameUtil.resetClipFull(g);
			g.setColor(10066329);
			// Separator 60 pixels below each row's top.
			g.drawLine(18, rowY + 36 + 60, 318, rowY + 36 + 60);
			GameUtil.fillColoredRect(g, 16, rowY + 36, 3 * Fonts.charWidth + 3, Fonts.lineHeight, 3219516);
			String modeName = screen.modeNames[i];
			GameUtil.drawStringDefault(g, modeName, 20, rowY + 36 + 1, 65535);
			if (i == 0) {
				String tip = "g\u1ee3i \u00fd";
				GameUtil.drawStringDefault(g, tip, 20 + 3 * Fonts.charWidth, 38, 16776960);
			}

			screen.optionTexts[i].paint(g);
		}

		// Frames the label of the cursor row, one pixel taller than the label box.
		GraphicsUtil.drawNewBoxFrame(g, 16, 36 + screen.selectedMode * 70, 3 * Fonts.charWidth + 3, Fonts.lineHeight + 1);
		g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		screen.hintText.draw(g, 60, 255, 20, 16777215);
		screen.buttonSprite.drawFrame(g, 12, GameConfig.screenHeight - 9 - 13, 31);
		// The right button is drawn at screen width minus 37, its frame 2 pixels further out.
		screen.buttonSprite.drawFrame(g, GameConfig.screenWidth - 12 - 25, GameConfig.screenHeight - 9 - 13, 32);
		GraphicsUtil.drawNewBoxFrame(g, 10, GameConfig.screenHeight - 9 - 13 - 2, 29, 17);
		GraphicsUtil.drawNewBoxFrame(g, GameConfig.screenWidth - 12 - 25 - 2, GameConfig.screenHeight - 9 - 13 - 2, 29, 17);
		// Step 0 shows the confirmation box; steps 1 and 2 show the wait message.
		if (screen.connectState == 0) {
			MessageBox.getSecondaryInstance().paint(g);
		} else if (screen.connectState == 1 || screen.connectState == 2) {
			MessageBox.getInstance().paint(g);
		}
	}

	public final void onKey(int key) {
		NetworkSetupScreen screen;
		// A shown message takes every key until it returns code 1.
		if (isVisible) {
			screen = this;
			if (MessageBox.getInstance().handleKey2(key).code == 1) {
				isVisible = false;
			}
		} else {
			KeyResult result;
			StringBuffer buffer;
			int i;
			switch (state) {
				case 1:
					resourceScreen.onKey(key);
					break;
				case 2:
					loginScreen.onKey(key);
					break;
				case 3:
					// Keys are ignored until the name reply has arrived.
					if (!waitingReturn) {
						if (isSelected) {
							result = MessageBox.getInstance().handleKey2(key);
							if (result.code == 1) {
								isSelected = false;
							}
						} else {
							result = ItemPopup.getInstance().handleKey2(key);
							short index;
							// Code 0 shows the value for the cursor row; code 1 clears the
							// handler's secrets, saves settings and goes to login.
							if (0 == result.code) {
								screen = this;
								index = ItemPopup.getInstance().getCursorIndex();
								if (!isSelected) {
									MessageBox.getInstance().showText(PacketDispatcher.getAccountHandler().nameValues[index]);
									screen.isSelected = true;
								}
							} else if (result.code == 1) {
								PacketDispatcher.getAccountHandler().clearSecrets();
								GameSettings.getInstance().save();
								changeState((byte) 2);
							}
						}
					}
					break;
				case 4:
					// While the confirmation is open it takes the keys: code 0 shows the wait
					// message and moves to step 1, which update then carries on; code 1 cancels to
					// idle.
					if (connectState == 0) {
						result = MessageBox.getSecondaryInstance().handleKey2(key);
						if (result.code == 0) {
							MessageBox.getInstance().showCentered("\u0110ang k\u1ebft n\u1ed1i m\u1ea1ng, vui l\u00f2ng \u0111\u1ee3i...");
							connectState = 1;
						} else if (result.code == 1) {
							connectState = -1;
						}
						break;
					}

					if (-1 != key) {
						// Key 1 moves the cursor down, stopping at 2; the chosen row is undimmed
						// and every row's scroll is reset.
						if (1 == key) {
							++selectedMode;
							if (selectedMode == 3) {
								selectedMode = 2;
							}

							for (i = 0; i < 3; ++i) {
								if (selectedMode == i) {
									optionTexts[i].setDimmed(false);
								} else {
									optionTexts[i].setDimmed(true);
								}

								optionTexts[i].setScroll(0);
							}

							return;
						}

						// Key 3 moves the cursor up, stopping at 0.
						if (3 == key) {
							--selectedMode;
							if (selectedMode < 0) {
								selectedMode = 0;
							}

							for (i = 0; i < 3; ++i) {
								if (selectedMode == i) {
									optionTexts[i].setDimmed(false);
								} else {
									optionTexts[i].setDimmed(true);
								}

								optionTexts[i].setScroll(0);
							}

							return;
						}

						if (5 == key || 21 == key) {
							buffer = new StringBuffer();
							// Mode 0 stores net mode 0 and mode 1 stores net mode 1, both without
							// auto select; mode 2 stores net mode 0 and sets autoSelect. Each
							// builds its own confirmation text.
							if (selectedMode == 0) {
								autoSelect = false;
								GameSettings.getInstance().setNetMode((byte) 0);
								buffer.append("ch\u1ebf \u0111\u1ed9 [T\u1ed1c \u0111\u1ed9 cao], b\u1ea1n c\u1ea7n \u0111\u1eb7t ph\u01b0\u01a1ng th\u1ee9c k\u1ebft n\u1ed1i h\u1ec7 th\u1ed1ng th\u00e0nh [");
								buffer.append(TextBlock.colorText(16776960, "GPRS"));
								buffer.append("K\u1ebft n\u1ed1i v\u1edbi Internet");
								buffer.append(TextBlock.colorText(16776960, "CMNET"));
								buffer.append("].");
							} else if (selectedMode == 1) {
								autoSelect = false;
								GameSettings.getInstance().setNetMode((byte) 1);
								buffer.append("Ch\u1ebf \u0111\u1ed9 [B\u00ecnh th\u01b0\u1eddng], ch\u1ec9 n\u00ean d\u00f9ng khi di chuy\u1ec3n");
								buffer.append(TextBlock.colorText(16776960, "WAP\u65e0\u9650\u6d41\u91cf\u5361"));
								buffer.append("Ng\u01b0\u1eddi d\u00f9ng s\u1eed d\u1ee5ng.");
							} else if (selectedMode == 2) {
								GameSettings.getInstance().setNetMode((byte) 0);
								autoSelect = true;
								buffer.append("Ch\u1ebf \u0111\u1ed9 [T\u1ef1 \u0111\u1ed9ng], h\u1ec7 th\u1ed1ng s\u1ebd t\u1ef1 \u0111\u1ed9ng ch\u1ecdn m\u1ea1ng cho b\u1ea1n. N\u1ebfu b\u1ea1n kh\u00f4ng th\u1ec3 k\u1ebft n\u1ed1i v\u1edbi m\u00e1y ch\u1ee7 trong m\u1ed9t th\u1eddi gian d\u00e0i, vui l\u00f2ng \u0111\u1eb7t l\u1ea1i ph\u01b0\u01a1ng th\u1ee9c k\u1ebft n\u1ed1i m\u1ea1ng c\u1ee7a \u0111i\u1ec7n tho\u1ea1i di \u0111\u1ed9ng, ch\u1eb3ng h\u1ea1n nh\u01b0.");
								buffer.append(TextBlock.colorText(16776960, "CMNET"));
								buffer.append(".");
							}

							screen = this;
							String confirmText = buffer.toString();
							MessageBox.getSecondaryInstance().showConfirm(confirmText);
							screen.connectState = 0;
						} else if (22 == key) {
							changeState((byte) 8);
						}
					}
					break;
				case 7:
					characterScreen.onKey(key);
					break;
				case 8:
					// Key 22 opens the network list; keys 5 and 21 start connecting at step 0 with
					// the wait message.
					if (key == 22) {
						screen = this;
						changeState((byte) 4);
					} else if (key == 5 || 21 == key) {
						screen = this;
						screen.connectState = 0;
						MessageBox.getInstance().showCentered("\u0110ang k\u1ebft n\u1ed1i m\u1ea1ng, vui l\u00f2ng \u0111\u1ee3i...");
					}
			}
		}

	}

	public final LoginScreen getLoginPanel() {
		return loginScreen;
	}

	/**
	 * Changed only by setPendingConnect and onOptionSelected.
	 */
	public final boolean getPendingConnect() {
		return pendingConnect;
	}

	public final void setPendingConnect(boolean connectStarted) {
		pendingConnect = connectStarted;
	}

	public final boolean getRetryFlag() {
		return retrying;
	}

	public final void setRetryFlag(boolean retrying) {
		this.retrying = retrying;
	}

	/**
	 * Returns characterScreen, which is null until state 7 has been entered.
	 */
	public final CharacterCreateScreen getTutorialPanel() {
		return characterScreen;
	}

	/**
	 * Called when the game scene has been torn down and the loop goes back to the menu. A reason
	 * other than 0 means the connection is gone, so the menu opens at the welcome screen (state 8)
	 * to connect again; with reason 0 the session is still open and the character list (state 7)
	 * opens. A message shown before stays over the new state.
	 */
	public final void showDisconnect(int reason) {
		changeState(reason != 0 ? (byte) 8 : (byte) 7);
	}

	public final void checkConnectResult() {
		// Acts only when the dispatcher reports ready, and clears its active flag first. With
		// autoSelect and an accepted retry, state 5 is entered again; otherwise the failure
		// message is shown and the list reopens, with isVisible keeping the message over it.
		if (PacketDispatcher.isReady()) {
			PacketDispatcher.setActive(false);
			if (autoSelect && PacketDispatcher.getSessionManager().retryPendingConnect()) {
				changeState((byte) 5);
				// changeState(5) leaves connectState as it was, so it is reset here.
				connectState = -1;
			} else {
				StringBuffer message;
				(message = new StringBuffer()).append(
						"K\u1ebft n\u1ed1i kh\u00f4ng th\u00e0nh c\u00f4ng! K\u1ebft n\u1ed1i kh\u00f4ng th\u00e0nh c\u00f4ng do l\u00fd do m\u1ea1ng, vui l\u00f2ng th\u1eed v\u00e0o tr\u00f2 ch\u01a1i b\u1eb1ng c\u00e1c ph\u01b0\u01a1ng th\u1ee9c Internet kh\u00e1c.");
				showMessage(message.toString());
				changeState((byte) 4);
				connectState = -1;
			}
		}
	}

	public final void paintRow(Graphics g, int index, int x, int y) {
		String noticeText = PacketDispatcher.getAccountHandler().names[index];
		g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		g.setColor(16777215);
		int width = 0;

		int end;
		// Stops at the first character that takes the width past 200; end is that character's
		// index.
		for (end = 0; end < noticeText.length(); ++end) {
			char ch = noticeText.charAt(end);
			if ((width += Fonts.font.charWidth(ch)) > 200) {
				break;
			}
		}

		String shown;
		if (end < noticeText.length()) {
			// too wide: cut the text and end it with "..."
			String cut = noticeText.substring(0, end - 1);
			String oneDot = new StringBuffer(String.valueOf(cut)).append('.').toString();
			String twoDots = new StringBuffer(String.valueOf(oneDot)).append('.').toString();
			shown = new StringBuffer(String.valueOf(twoDots)).append('.').toString();
		} else {
			shown = noticeText;
		}

		int rowHeight;
		// Rows are at least 33 tall; with lineHeight 15 the text starts 9 below the row top.
		if (33 > Fonts.lineHeight + 6) {
			rowHeight = 33;
		} else {
			rowHeight = Fonts.lineHeight + 6;
		}

		g.drawString(shown, x + 5, y + (rowHeight - Fonts.lineHeight) / 2, 20);
	}

	/** Account name of the last login request (LoginState.sendLogin). */
	public static String currentTitle;
	/** User id assigned by the login server in reply 128/7, kept when the character list is asked for. */
	public static int sceneTimer;
}
