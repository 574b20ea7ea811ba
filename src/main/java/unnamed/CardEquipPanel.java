/*
 * Shows a row of seven card slots and a tree list of cards grouped by group, all read from the
 * shared InventoryState, and sends equip, detail and crafting requests to the server. init sends a
 * request and enters the loading state, update polls the flags that replies set on gameData, and
 * onKey turns keys into requests that move to state 106 until the next reply. The phase field
 * keeps the state to return to once a message box closes. paint draws according to state. The list
 * rows and the popup rows are drawn back through the NodeRenderer and RowPainter callbacks.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CardEquipPanel extends Scene implements RowPainter, NodeRenderer {
	private int cardsX;

	private int cardsY;

	private int marginX;

	private int panelWidth;

	private int rowGap;

	private Effect2[] slotIcons;

	private Effect2[] slotBadges;

	private byte[] slotTypes;

	/**
	 * Index of the highlighted slot in state 101, kept between 0 and 6 by onKey.
	 */
	private byte selectedIndex;

	private String equippedLabel = "(\u5df2\u88c5\u5907)";

	private String openLabel = "Chưa mở";

	private String buOpenLabel = "Không được trang bị";

	private String flowText = "Phần thưởng kết hợp thẻ";

	private String needText = "Cấp yêu cầu:";

	private String attrText = "Các thuộc tính bổ sung:";

	private String needMaterial = "Yêu cầu vật liệu tổng hợp:";

	private InventoryState gameData = PacketDispatcher.getGroupHandler();

	private int cardWidth;

	private int cardHeight;

	private int cardSpacing;

	private int firstCardX;

	private int cardsRowY;

	private TreeMenu cardList;

	private PopupFrame infoBox;

	private ButtonHint cardTitleBar;

	private Effect2 titleImage;

	private Effect2 subtitleImage;

	private int titleX;

	private int titleY;

	private int iconX;

	private int labelY;

	private int labelX;

	private int descX;

	private int bottomY;

	private int detailY;

	private int descY;

	private int descMaxWidth;

	private TextBlock descLabelA;

	private TextBlock descLabelB;

	/**
	 * Holds a width rather than a height: the widest text width used to center info, detail and
	 * attribute dialogs.
	 */
	private int measuredHeight;

	private MessageBox infoDialog;

	private MessageBox detailDialog;

	/**
	 * Card id taken from the chosen list row, reused by the detail, sell, buy and mark-owned
	 * steps.
	 */
	private int pendingCardIndex;

	private BorderedList popupMenu;

	private int attrX;

	private int attrY;

	private MessageBox attrsDialog;

	private Image cardBackImage = GraphicsUtil.loadUiImage("cardB");

	private Image cardOkImage = GraphicsUtil.loadUiImage("cardOkB");

	private Image magicCardImage = GraphicsUtil.loadUiImage("magicCard");

	private String[] actionLabels = {
		"Mặc",
		"gỡ thẻ"
	};

	/**
	 * The list scroll offset and cursor saved before opening a card's detail, restored when key 22
	 * leaves the detail view.
	 */
	private int savedScroll;

	private int savedSelection;

	/**
	 * True means the next poll should start a load; false means a load is running and update is
	 * waiting for slotsReady or headerImagesReady before setting it back to true.
	 */
	private boolean loaded = true;

	public final void init() {
		UiRenderer.setData(StatAllocScreen.KEY_CODES);
		// sendDelete(1) is the first request, and hasMatrix is cleared so state 100 waits for its
		// reply rather than an older one.
		UiRenderer.setPageIndex(4);
		this.gameData.sendDelete(1);
		this.gameData.hasMatrix = false;
		this.state = 100;
	}

	/**
	 * Polled every frame. It returns true only when every icon and badge has a non-null image, and
	 * it restarts loading of the first unloaded one it meets. Any exception returns false, so the
	 * caller keeps polling.
	 */
	private boolean slotsReady() {
		try {
			for (int i = 0; i < this.slotIcons.length; i++) {
				if (!this.slotIcons[i].isLoaded()) {
					this.slotIcons[i].load();
					return false;
				}

				if (this.slotIcons[i].getImage() == null) {
					return false;
				}
			}

			for (int i = 0; i < this.slotBadges.length; i++) {
				if (!this.slotBadges[i].isLoaded()) {
					this.slotBadges[i].load();
					return false;
				}

				if (this.slotBadges[i].getImage() == null) {
					return false;
				}
			}

			return true;
		} catch (Exception e) {
			Exception err = e;
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Same polling rule as slotsReady, but for the two images of the detail view only.
	 */
	private boolean headerImagesReady() {
		try {
			if (!this.titleImage.isLoaded()) {
				this.titleImage.load();
				return false;
			}

			if (!this.subtitleImage.isLoaded()) {
				this.subtitleImage.load();
				return false;
			}

			return this.titleImage.getImage() != null && this.subtitleImage.getImage() != null;
		} catch (Exception e) {
			Exception err = e;
			e.printStackTrace();
			return false;
		}
	}

	public final void update() {
		switch (this.state) {
			case 100:
				// The first pass after the reply computes the layout. With screenWidth 240,
				// marginX 5, matrixSize 7 and cardWidth 30: panelWidth is 230, cardSpacing is (230
				// - 210) / 7 = 2, firstCardX is 7, and cardsRowY is 25 + 4 + 14 = 43.
				if (this.gameData.hasMatrix) {
					if (this.loaded) {
						this.cardsX = 10;
						this.cardsY = 25;
						this.marginX = 5;
						this.panelWidth = GameConfig.screenWidth - (this.marginX << 1);
						this.rowGap = 4;
						this.cardWidth = this.cardBackImage.getWidth();
						this.cardHeight = this.cardBackImage.getHeight();
						this.cardSpacing = (this.panelWidth - this.gameData.matrixSize * this.cardWidth) / 7;
						this.firstCardX = this.marginX + this.cardSpacing;
						this.cardsRowY = this.cardsY + this.rowGap + 14;
						this.loadSlotImages();
						this.buildCardList();
						this.loaded = false;
					}

					// Later passes wait for the slot images. Only then is hasMatrix cleared and
					// the screen moves to the tab bar state 102.
					if (!this.loaded && this.slotsReady()) {
						this.loaded = true;
						this.gameData.hasMatrix = false;
						this.state = 102;
					}
				}
				break;
			// Each reply flag is checked in a fixed order, and one flag is handled per frame.
			case 106:
				// waiting for the reply to the last request; only the first pending flag is handled
				if (this.gameData.hasSub) {
					this.gameData.hasSub = false;
					// A kind of -1 is an error text. The screen returns through state 103 to the
					// saved phase.
					if (this.gameData.subKind == -1) {
						MessageBox.getInstance().showText(this.gameData.subText);
						this.state = 103;
						return;
					}

					// Builds a confirm text from the item description, colored by subCode - 1.
					// When infoKind is 0, the extra section is appended after a "/m" separator.
					if (this.gameData.subKind == 1) {
						StringBuffer buffer = new StringBuffer();
						buffer.append(
							this.gameData
								.subInfo
								.describeWithTitle(this.gameData.subName, rarityColor((byte)(this.gameData.subCode - 1)), 10079487)
						);
						if (this.gameData.infoKind == 0) {
							buffer.append(TextBlock.colorText(16759554, this.flowText))
								.append("/m")
								.append(
									this.gameData
										.infoDetail
										.describeWithTitle(
											new StringBuffer(String.valueOf(this.gameData.infoText)).append(":").toString(),
											1622538,
											16759554
										)
								);
						}

						MessageBox.getSecondaryInstance().showConfirm(buffer.toString());
						this.state = 104;
						return;
					}

					if (this.gameData.subKind == 2) {
						this.openCardPopup();
						return;
					}

					return;
				} else if (this.gameData.hasHint) {
					this.gameData.hasHint = false;
					if (this.gameData.hintKind == 0) {
						this.openCardPopup();
						return;
					}

					if (this.gameData.hintKind == -1) {
						MessageBox.getInstance().showText(this.gameData.hintText);
						this.state = 103;
						return;
					}

					return;
				} else if (this.gameData.hasFooter) {
					if (this.loaded) {
						if (this.gameData.footerKind == 0) {
							this.loadSlotImages();
						}

						this.loaded = false;
					}

					if (!this.loaded && this.slotsReady()) {
						this.loaded = true;
						this.gameData.hasFooter = false;
						MessageBox.getInstance().showText(this.gameData.footerText);
						this.state = 103;
						return;
					}

					return;
				} else if (this.gameData.hasDetail) {
					if (this.loaded) {
						this.titleImage = new Effect2(
							true, (byte) 10, new StringBuffer(String.valueOf(this.gameData.detailA)).append(LabelTable.IMAGE_SUFFIXES[0]).toString()
						);
						this.titleImage.load();
						this.subtitleImage = new Effect2(
							true, (byte) 10, new StringBuffer(String.valueOf(this.gameData.detailB)).append(LabelTable.IMAGE_SUFFIXES[0]).toString()
						);
						this.subtitleImage.load();
						this.loaded = false;
					}

					if (!this.loaded && this.headerImagesReady()) {
						this.loaded = true;
						this.gameData.hasDetail = false;
						this.infoBox = new PopupFrame();

						try {
							ImageFrame icon = new ImageFrame();
							icon.region = new Rect(0, 0, this.titleImage.getImage().getWidth(), this.titleImage.getImage().getHeight());
							icon.image = this.titleImage.getImage();
							this.infoBox.setContent(icon);
						} catch (Exception e) {
							Exception err = e;
							e.printStackTrace();
						}

						this.cardTitleBar = new ButtonHint();
						StringBuffer sb = new StringBuffer();
						sb.append("theo")
							.append(GameConfig.leftSoftKeyLabel)
							.append("hoặc")
							.append(GameConfig.centerKeyLabel)
							.append("Thẻ tổng hợp");
						this.cardTitleBar.setText(sb.toString());
						this.titleX = 16;
						this.titleY = this.infoBox.marginY + 15;
						this.iconX = this.titleX + this.cardOkImage.getWidth();
						// Centers two text lines beside the card frame. With a frame height of 50
						// and lineHeight 12, the labels start (50 - 24) / 2 = 13 below titleY.
						this.labelY = this.titleY + (this.cardOkImage.getHeight() - (Fonts.lineHeight << 1)) / 2;
						this.labelX = GameConfig.screenWidth - this.iconX;
						this.descLabelA = TextBlock.create(this.gameData.detailC, Fonts.font, this.labelX);
						this.descX = this.titleX + 5;
						// The second text block starts below whichever ends lower: the frame image
						// or the wrapped first block.
						this.descY = Math.max(this.titleY + this.cardOkImage.getHeight(), this.labelY + this.descLabelA.getLineCount() * Fonts.lineHeight);
						this.descMaxWidth = GameConfig.screenWidth - this.descX - 5;
						StringBuffer sb2 = new StringBuffer();
						sb2.append("Nhu cầu tổng hợp")
							.append(TextBlock.colorText(16579725, this.gameData.detailD))
							.append("Cấp độ, thuộc tính bổ sung:");
						sb2.append("/m");
						this.descLabelB = TextBlock.create(sb2.toString(), Fonts.font, this.descMaxWidth);
						this.bottomY = this.descY + this.descLabelB.getLineCount() * Fonts.lineHeight;
						this.measuredHeight = this.gameData.detailInfo.maxTextWidth();
						this.infoDialog = new MessageBox();
						this.infoDialog
							.showAt(
								this.gameData.detailInfo.describeLines(10079487),
								(byte) -1,
								16777215,
								GameConfig.halfWidth - this.measuredHeight / 2 - 1,
								this.bottomY,
								Fonts.lineHeight * this.gameData.detailInfo.getCount()
							);
						// The detail dialog sits one blank line below the info lines. It is
						// centered on the widest of the info width and each "/m" segment's width.
						this.detailY = this.bottomY + Fonts.lineHeight * this.gameData.detailInfo.getCount() + Fonts.lineHeight;
						this.detailDialog = new MessageBox();
						String[] segments = TextBlock.split(this.gameData.detailE, "/m");

						for (int i = 0; i < segments.length; i++) {
							TextBlock block = TextBlock.create(segments[i]);
							this.measuredHeight = Math.max(this.measuredHeight, block.getWidth());
						}

						this.detailDialog
							.showAt(
								this.gameData.detailE,
								(byte) -1,
								16777215,
								GameConfig.halfWidth - this.measuredHeight / 2 - 1,
								this.detailY,
								GameConfig.screenHeight - this.detailY - (20 + Fonts.lineHeight / 2)
							);
						this.state = 107;
						return;
					}

					return;
				} else if (this.gameData.hasBadge) {
					this.gameData.hasBadge = false;
					if (this.gameData.badgeKind == -1) {
						MessageBox.getInstance().showText(this.gameData.badgeText);
					} else {
						if (this.gameData.badgeKind != 0) {
							return;
						}

						if (this.gameData.badgeCode == 1) {
							MessageBox.getSecondaryInstance().showConfirm(this.gameData.badgeText);
							this.state = 104;
							return;
						}

						if (this.gameData.badgeCode != 0) {
							return;
						}

						MessageBox.getInstance().showText(this.gameData.badgeText);
					}
				} else if (this.gameData.hasGrid) {
					this.gameData.hasGrid = false;
					// A kind of 0 marks the pending card as owned locally, then rebuilds the slot
					// images and the list. The reply text is shown in every case.
					if (this.gameData.gridKind == 0) {
						this.markCardOwned(this.pendingCardIndex);
						this.loadSlotImages();
						this.buildCardList();
					}

					MessageBox.getInstance().showText(this.gameData.gridText);
				} else {
					if (!this.gameData.hasExtra) {
						return;
					}

					this.gameData.hasExtra = false;
					MessageBox.getInstance().showText(this.gameData.extraText);
					if (this.gameData.extraKind == 0) {
						this.loadSlotImages();
					}
				}

				// Reached only by the badge, grid and extra branches that showed text through the
				// primary message box.
				this.state = 103;
		}
	}

	/**
	 * Creates the slot choice list for the selected slot and switches to state 111. With
	 * lineHeight 12 the height is 18 * 3 + 20 + 48 = 122, for three visible rows plus room for the
	 * attributes below them.
	 */
	private void openCardPopup() {
		this.popupMenu = new BorderedList();
		int menuHeight = (Fonts.lineHeight + 6) * 3 + 20 + (Fonts.lineHeight << 2);
		int menuWidth = Fonts.charWidth * 10 + 10;
		this.popupMenu
			.init(
				this.gameData.slotCount,
				GameConfig.halfWidth - menuWidth / 2,
				(GameConfig.panelHeight - menuHeight) / 2,
				Fonts.lineHeight + 6,
				3,
				true,
				false,
				false
			);
		this.popupMenu.setItemPainter(this);
		this.attrX = this.popupMenu.getX();
		// attrY lies below the list, plus 20 pixels and one line. paintRow draws the attribute
		// label one line above it and the attribute dialog from it.
		this.attrY = Fonts.lineHeight + (this.popupMenu.getY() + this.popupMenu.getTotalSize() + 20);
		this.state = 111;
	}

	public final void onKey(int key) {
		switch (this.state) {
			case 101:
				switch (key) {
					// Keys 0 and 2 step through the seven slots and wrap at each end.
					case 0:
						this.selectedIndex--;
						if (this.selectedIndex < 0) {
							this.selectedIndex = 6;
						}
						break;
					case 1:
						this.state = 110;
						return;
					case 2:
						this.selectedIndex++;
						if (this.selectedIndex > 6) {
							this.selectedIndex = 0;
						}
						break;
					case 3:
					case 22:
						this.state = 102;
						return;
					// Sends the 1-based slot number. phase is set to 101 so the message box
					// returns to the slot row.
					case 5:
					case 21:
						this.gameData.hasSub = false;
						this.gameData.sendDrop((byte)(this.selectedIndex + 1), 1);
						this.phase = this.state;
						this.state = 106;
					default:
						return;
				}
				break;
			case 102:
				KeyResult result;
				// Result code 1 leaves the screen. On code 0, values 101 and 97 enter the slot row
				// and 98 opens BattlefieldScreen; any other value is ignored.
				if ((result = UiRenderer.keyAction(key)).code == 1) {
					pop();
					return;
				}

				if (result.code == 0) {
					if (result.value != 101 && result.value != 97) {
						if (result.value == 98) {
							forward(new BattlefieldScreen((byte)3));
						}

						return;
					}

					this.state = 101;
					return;
				}
				break;
			case 103:
				// Closing returns to the saved phase, but the popup state 111 maps to the slot
				// row, so the popup is not reopened.
				if ((result = MessageBox.getInstance().handleKey2(key)).code == 1 || result.code == 0) {
					this.state = this.phase;
					if (this.phase == 111) {
						this.state = 101;
					}

					this.phase = -1;
					return;
				}
				break;
			case 104:
				// Cancel returns to phase. Confirm after the detail view (phase 107) sends sendBuy
				// for the pending card. Confirm from the slot row opens the two-choice action
				// menu.
				if ((result = MessageBox.getSecondaryInstance().handleKey2(key)).code == 1) {
					this.state = this.phase;
					this.phase = -1;
					return;
				}

				if (result.code == 0) {
					if (this.phase == 107) {
						this.gameData.sendBuy(this.pendingCardIndex, 1);
						this.gameData.hasGrid = false;
						this.state = 106;
						return;
					}

					if (this.phase == 101) {
						OptionMenu.getInstance().show(this.actionLabels, -1, -1);
						this.state = 105;
						return;
					}
				}
				break;
			case 105:
				if ((result = OptionMenu.getInstance().handleKey2(key)).code == 1) {
					this.state = 104;
					return;
				}

				if (result.code == 0) {
					// Choice 0 sends sendSplit and choice 1 sends sendStack, both for the selected
					// 1-based slot. phase still holds 101, so the result message returns to the
					// slot row.
					if (result.value == 0) {
						this.gameData.hasHint = false;
						this.gameData.sendSplit((byte)(this.selectedIndex + 1), 1);
						this.state = 106;
						return;
					}

					if (result.value == 1) {
						this.gameData.hasExtra = false;
						this.gameData.sendStack((byte)(this.selectedIndex + 1), 1);
						this.state = 106;
						return;
					}
				}
				break;
			case 107:
				if (key == 22) {
					this.cardList.cursor = this.savedSelection;
					this.cardList.setScrollOffset(this.savedScroll);
					this.state = 110;
					return;
				}

				// Keys other than 21, 5 and 22 scroll the detail text. 21 and 5 send sendSell only
				// when the card's flag is not 1.
				if (key != 21 && key != 5) {
					this.detailDialog.handleKey2(key);
				} else if (!this.isCardEnabled(this.pendingCardIndex)) {
					this.gameData.sendSell(this.pendingCardIndex, 1);
					this.gameData.hasBadge = false;
					// With phase 107, paintCards keeps drawing the detail view under any dialog,
					// and closing the dialog returns here.
					this.phase = this.state;
					this.state = 106;
				}
				break;
			case 110:
				// Key 3 at the very top of the list moves focus back up to the slot row.
				if (this.cardList.getScrollOffset() == 0
					&& this.cardList.cursor == 0
					&& key == 3) {
					this.state = 101;
					return;
				}

				if ((result = this.cardList.handleKey2(key)).code == 1) {
					this.state = 101;
					return;
				}

				if (result.code == 0) {
					// group header rows carry no card
					if (this.cardList.findCursorNode().getLabel() != null
						&& this.cardList.findCursorNode().getLabel().length() == 0
						&& this.cardList.findCursorNode().getParent() == null) {
						return;
					}

					this.savedSelection = this.cardList.cursor;
					this.savedScroll = this.cardList.getScrollOffset();
					// result.value is the card id the row was built with. The list position is
					// saved so the detail view can restore it.
					this.pendingCardIndex = result.value;
					this.gameData.sendRepair(result.value, 1);
					this.gameData.hasDetail = false;
					this.phase = this.state;
					this.state = 106;
					return;
				}
				break;
			case 111:
				if ((result = this.popupMenu.handleKey2(key)).code == 1) {
					this.state = 101;
					return;
				}

				// Sends the selected 1-based slot with the id of the chosen popup entry. phase 111
				// makes the result message return to the slot row.
				if (result.code == 0) {
					this.gameData.hasFooter = false;
					this.gameData
						.sendSwap(
							(byte)(this.selectedIndex + 1), this.gameData.slotIds[this.popupMenu.getCursorIndex()], 1
						);
					this.phase = this.state;
					this.state = 106;
				}
		}
	}

	/**
	 * Rebuilds three parallel arrays sized tableCount and replaces the previous images.
	 * slotTypes[i] holds the 1-based slot number that table entry i occupies, and the icon and
	 * badge image names come from tableNamesC and tableNamesB.
	 */
	private void loadSlotImages() {
		this.slotTypes = new byte[this.gameData.tableCount];
		this.slotIcons = new Effect2[this.gameData.tableCount];
		this.slotBadges = new Effect2[this.gameData.tableCount];

		for (int i = 0; i < this.gameData.tableCount; i++) {
			this.slotTypes[i] = this.gameData.tableKinds[i];
			this.slotIcons[i] = new Effect2(
				true, (byte) 10, new StringBuffer(String.valueOf(this.gameData.tableNamesC[i])).append(LabelTable.IMAGE_SUFFIXES[0]).toString()
			);
			this.slotIcons[i].load();
			this.slotBadges[i] = new Effect2(
				true, (byte) 10, new StringBuffer(String.valueOf(this.gameData.tableNamesB[i])).append(LabelTable.IMAGE_SUFFIXES[0]).toString()
			);
			this.slotBadges[i].load();
		}
	}

	/**
	 * Each group becomes a header node with an empty label and its groupKinds id. Its children
	 * carry the card name, id and flag. cellCol holds the group index on every node, which draw
	 * uses for the header image tile and the rarity color.
	 */
	private void buildCardList() {
		this.cardList = new TreeMenu(
			26,
			this.firstCardX,
			4,
			this.cardsRowY + this.cardHeight + this.rowGap,
			this.rowGap,
			20 + Fonts.lineHeight / 2
		);
		this.cardList.setNodeStyle(this);

		for (int i = 0; i < this.gameData.groupTotal; i++) {
			GridCell parent = new GridCell("", true, this.gameData.groupKinds[i], 0);
			parent.cellCol = (byte)i;

			for (int j = 0; j < this.gameData.groupSizes[i]; j++) {
				GridCell child = new GridCell(
					this.gameData.groupNames[i][j], true, this.gameData.groupIds[i][j], this.gameData.groupFlags[i][j]
				);
				child.cellCol = (byte)i;
				parent.addChild(child);
			}

			this.cardList.setRoot(parent);
		}
	}

	public final void paint(Graphics g) {
		switch (this.state) {
			case 100:
				UiRenderer.drawTabs(g, true);
				UiRenderer.drawLoading(g);
				break;
			case 101:
			case 102:
			case 110:
				this.paintCards(g);
				break;
			case 103:
				this.paintCards(g);
				MessageBox.getInstance().paint(g);
				break;
			case 104:
				this.paintCards(g);
				MessageBox.getSecondaryInstance().paint(g);
				break;
			case 105:
				this.paintCards(g);
				MessageBox.getSecondaryInstance().paint(g);
				OptionMenu.getInstance().paint(g);
				break;
			case 106:
				this.paintCards(g);
				UiRenderer.drawLoading(g);
				break;
			case 107:
				this.paintDetail(g);
				break;
			case 111:
				this.paintCards(g);
				if (this.popupMenu != null) {
					this.popupMenu.paintFrame(g, true);
				}
		}
	}

	private void paintDetail(Graphics g) {
		this.infoBox.drawFrameFull(g, false);
		GameUtil.fillColoredRect(
			g, this.infoBox.marginX - 2, this.infoBox.marginY + 9, this.infoBox.innerWidth + 4, this.infoBox.innerHeight - 8, 3285309
		);
		this.cardTitleBar.paint(g);
		if (this.isCardEnabled(this.pendingCardIndex)) {
			GraphicsUtil.drawSmallButton(g, GameConfig.screenWidth - 3, GameConfig.screenHeight - 3);
		} else {
			GraphicsUtil.placeholder();
		}

		GameUtil.setClipScreen(g);
		if (this.subtitleImage.getImage() != null) {
			g.drawImage(this.subtitleImage.getImage(), this.titleX, this.titleY, 20);
		}

		g.drawImage(this.cardOkImage, this.titleX - 1, this.titleY - 2, 20);
		this.descLabelA.draw(g, this.iconX, this.labelY, Fonts.lineHeight, 16777215);
		this.descLabelB.draw(g, this.descX, this.descY, Fonts.lineHeight, 16777215);
		this.infoDialog.paintAt(g, this.infoDialog.getTop(), false);
		GameUtil.drawStringColored(g, this.needMaterial, this.descX, this.detailY - Fonts.lineHeight, 20, 16777215);
		this.detailDialog.paintAt(g, this.detailDialog.getTop(), false);
	}

	/**
	 * While phase is 107 the detail view stays the background, so dialogs opened from it draw over
	 * it.
	 */
	private void paintCards(Graphics g) {
		if (this.phase == 107) {
			this.paintDetail(g);
		} else {
			// The tabs are drawn as focused only in state 102. The line drawn next marks the top
			// edge of the tree list.
			UiRenderer.drawTabs(g, this.state == 102);
			this.cardList.paintBox(g);
			g.setColor(0);
			g.drawLine(
				this.marginX + 10,
				this.cardsRowY + this.cardHeight + this.rowGap,
				this.marginX + this.panelWidth - 10,
				this.cardsRowY + this.cardHeight + this.rowGap
			);

			for (byte i = 0; i < this.gameData.matrixSize; i++) {
				// A value of 0 draws the slot's icon, or a 32x45 filler when no table entry uses
				// this slot, and then the open frame over it. Positive values and -1 draw the
				// closed card back instead.
				if (this.gameData.matrixData[i] == 0) {
					if (this.getSlotImage(i) != null) {
						GameUtil.drawImageClipped(
							g,
							this.getSlotImage(i),
							this.firstCardX + i * (this.cardWidth + this.cardSpacing) + 1,
							this.cardsRowY + 2,
							0,
							0,
							this.getSlotImage(i).getWidth(),
							this.getSlotImage(i).getHeight()
						);
					} else {
						GameUtil.fillColoredRect(
							g, this.firstCardX + i * (this.cardWidth + this.cardSpacing) + 1, this.cardsRowY + 2, 32, 45, 8811912
						);
					}
				}

				if (this.gameData.matrixData[i] > 0 || this.gameData.matrixData[i] == -1) {
					GameUtil.drawImageClipped(
						g,
						this.cardBackImage,
						this.firstCardX + i * (this.cardWidth + this.cardSpacing),
						this.cardsRowY,
						0,
						0,
						this.cardBackImage.getWidth(),
						this.cardBackImage.getHeight()
					);
				} else {
					GameUtil.drawImageClipped(
						g,
						this.cardOkImage,
						this.firstCardX + i * (this.cardWidth + this.cardSpacing),
						this.cardsRowY,
						0,
						0,
						this.cardOkImage.getWidth(),
						this.cardOkImage.getHeight()
					);
				}
			}

			if (this.state == 101) {
				GraphicsUtil.drawItemsBox(
					g,
					this.firstCardX + this.selectedIndex * (this.cardWidth + this.cardSpacing),
					this.cardsRowY,
					this.cardWidth,
					this.cardHeight
				);
				int color = 16777215;
				StringBuffer tip = new StringBuffer();
				// The tip text depends on the slot. A value of 0 with an entry shows the card name
				// colored by its group; 0 without an entry and -1 show fixed labels; a positive
				// value is shown as a number.
				if (this.gameData.matrixData[this.selectedIndex] == 0) {
					if (this.hasSlot(this.selectedIndex)) {
						tip.append(this.getSlotName(this.selectedIndex));
						color = rarityColor(this.findCardGroup(this.getSlotValue(this.selectedIndex)));
					} else {
						tip.append(this.buOpenLabel);
					}
				} else if (this.gameData.matrixData[this.selectedIndex] == -1) {
					tip.append(this.openLabel);
				} else {
					tip.append("Tính đầy đủ")
						.append(this.gameData.matrixData[this.selectedIndex])
						.append("bật lên");
				}

				int tipX = this.firstCardX + this.selectedIndex * (this.cardWidth + this.cardSpacing) + 1
					+ this.cardWidth;
				int tipY = this.cardsRowY + 2 + this.cardHeight - Fonts.lineHeight;
				int tipWidth = Fonts.font.stringWidth(tip.toString()) + 4;
				int tipHeight = Fonts.lineHeight + 2;
				// Keeps the tip on screen. For example, tipX 230 with tipWidth 40 and screenWidth
				// 240 is moved to 200.
				if (tipX + tipWidth > GameConfig.screenWidth) {
					tipX = GameConfig.screenWidth - tipWidth;
				}

				GraphicsUtil.drawNewBoxFrame(g, tipX, tipY, tipWidth, tipHeight);
				GameUtil.fillColoredRect(g, tipX + 2, tipY + 2, tipWidth - 4, tipHeight - 4, 0);
				GameUtil.drawStringDefault(g, tip.toString(), tipX + 2, tipY + 1, color);
			}

			GraphicsUtil.drawScoreBar(
				g, this.cardsX, this.cardsY, this.gameData.extraCounter, this.gameData.finalByte
			);
			UiRenderer.drawMenuHint(g);
		}
	}

	/**
	 * Finds the first table entry whose 1-based slot number equals index + 1 and returns its icon,
	 * or null when there is none. The three helpers below search the same way.
	 */
	private Image getSlotImage(byte index) {
		for (byte i = 0; i < this.slotTypes.length; i++) {
			if (this.slotTypes[i] == index + 1) {
				return this.slotIcons[i].getImage();
			}
		}

		return null;
	}

	private String getSlotName(byte index) {
		for (byte i = 0; i < this.slotTypes.length; i++) {
			if (this.slotTypes[i] == index + 1) {
				return this.gameData.tableNamesA[i];
			}
		}

		return null;
	}

	private int getSlotValue(byte index) {
		for (byte i = 0; i < this.slotTypes.length; i++) {
			if (this.slotTypes[i] == index + 1) {
				return this.gameData.tableIds[i];
			}
		}

		return 0;
	}

	private boolean hasSlot(byte index) {
		for (byte i = 0; i < this.slotTypes.length; i++) {
			if (this.slotTypes[i] == index + 1) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Returns the index of the first group holding cardId. A card that is not found also yields 0,
	 * the same as the first group.
	 */
	private byte findCardGroup(int cardId) {
		for (byte i = 0; i < this.gameData.groupTotal; i++) {
			for (int j = 0; j < this.gameData.groupSizes[i]; j++) {
				if (this.gameData.groupIds[i][j] == cardId) {
					return i;
				}
			}
		}

		return 0;
	}

	/**
	 * The first matching card decides the result: true only when its flag is 1. An unknown id
	 * gives false.
	 */
	private boolean isCardEnabled(int cardId) {
		for (byte i = 0; i < this.gameData.groupTotal; i++) {
			for (int j = 0; j < this.gameData.groupSizes[i]; j++) {
				if (this.gameData.groupIds[i][j] == cardId) {
					if (this.gameData.groupFlags[i][j] == 1) {
						return true;
					}

					return false;
				}
			}
		}

		return false;
	}

	/**
	 * Sets the flag of the first match only. An unknown id changes nothing.
	 */
	private void markCardOwned(int cardId) {
		for (byte i = 0; i < this.gameData.groupTotal; i++) {
			for (int j = 0; j < this.gameData.groupSizes[i]; j++) {
				if (this.gameData.groupIds[i][j] == cardId) {
					this.gameData.groupFlags[i][j] = 1;
					return;
				}
			}
		}
	}

	/**
	 * Maps tiers 0 to 3 to colors. Any other tier, including the -1 produced by a code of 0 minus
	 * one, stays 16777215 (white).
	 */
	private static int rarityColor(byte tier) {
		int color = 16777215;
		switch (tier) {
			case 0:
				color = 16777215;
				break;
			case 1:
				color = 16579725;
				break;
			case 2:
				color = 9777405;
				break;
			case 3:
				color = 16759554;
		}

		return color;
	}

	/**
	 * Draws one tree row. The highlight bar appears only for the active row while the list has
	 * focus (state 110).
	 */
	public final void draw(Graphics g, int x, int y, boolean active, TreeNode node) {
		int rowHeight = this.cardList.getRowSpacing();
		int leftEdge = this.cardList.getLeft() - this.cardList.highlightPadding;
		int totalWidth = this.cardList.getWidth() + (this.cardList.highlightPadding << 1);
		int indentSize = 24;
		int leafIndent = x + indentSize;
		if (active && this.state == 110) {
			GameUtil.fillColoredRect(g, leftEdge + 1, y + 1, totalWidth - 2, rowHeight - 2, 6311019);
		}

		// A header draws a 42x20 tile from magicCardImage picked by the group index: column
		// cellCol % 2, row cellCol / 2. For example, cellCol 3 uses source (41, 20).
		if (node.getLabel() != null && node.getLabel().length() == 0 && node.getParent() == null) {
			GameUtil.drawImageClipped(
				g,
				this.magicCardImage,
				x,
				y + 3,
				((GridCell)node).cellCol % 2 * 41,
				((GridCell)node).cellCol / 2 * 20,
				42,
				20
			);
		} else {
			int rarityColor = rarityColor(((GridCell)node).cellCol);
			GameUtil.drawStringColored(
				g,
				node.getLabel(),
				leafIndent,
				y + (this.cardList.getRowSpacing() - Fonts.lineHeight) / 2,
				20,
				node.getIndex() == 1 ? rarityColor : 11250603
			);
			boolean equipped = false;
			// The node's level value is matched against tableIds to show the equipped marker after
			// the name.
			int cardValue = node.getLevel();

			for (int i = 0; i < this.gameData.tableIds.length; i++) {
				if (cardValue == this.gameData.tableIds[i]) {
					equipped = true;
					break;
				}
			}

			if (equipped) {
				int labelX = leafIndent + 10 + Fonts.stringWidth(node.getLabel(), Fonts.font);
				GameUtil.drawStringDefault(
					g, this.equippedLabel, labelX, y + (this.cardList.getRowSpacing() - Fonts.lineHeight) / 2, 1622538
				);
			}
		}

		// Nodes with children get an 11x11 arrow tile, with a different source x for the expanded
		// state.
		if (node.getFirstChild() != null) {
			GameUtil.drawImageClipped(
				g,
				this.magicCardImage,
				x - this.cardList.highlightPadding,
				y + 6,
				node.isExpanded() ? 11 : 0,
				39,
				11,
				11
			);
		}
	}

	/**
	 * Anchor 17 is HCENTER|TOP, so the name is centered on the list width.
	 */
	public final void paintRow(Graphics g, int index, int x, int y) {
		GameUtil.drawStringColored(
			g,
			this.gameData.slotNames[index],
			x + this.popupMenu.getListWidth() / 2,
			y,
			17,
			rarityColor((byte)(this.gameData.slotKinds[index] - 1))
		);
		// For the cursor row only, a new attribute dialog is built on each paint from that slot's
		// slotInfos, placed at attrY and centered on its widest line.
		if (index == this.popupMenu.getCursorIndex()) {
			GameUtil.drawStringDefault(g, "Các thuộc tính bổ sung:", this.attrX, this.attrY - Fonts.lineHeight, 16777215);
			this.measuredHeight = this.gameData.slotInfos[index].maxTextWidth();
			this.attrsDialog = new MessageBox();
			this.attrsDialog
				.showAt(
					this.gameData.slotInfos[index].describeLines(10079487),
					(byte) -1,
					16777215,
					GameConfig.halfWidth - this.measuredHeight / 2 - 1,
					this.attrY,
					GameConfig.screenHeight - this.attrY
				);
			this.attrsDialog.paintAt(g, this.attrsDialog.getTop(), false);
		}
	}
}
