/*
 * Screen that requests range data from the friend handler in init, then waits in state 100,
 * painting a loading indicator over the previous scene. Once the handler raises its flag, update
 * builds a price label per range, a total label and a list, then moves to state 101. In state 101
 * the list, a total row and a note are drawn, and key code 1 closes the scene. paintHeader and
 * paintRow share column offsets 0, 110 and 220.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class CouponMenu extends Scene implements HeaderPainter, RowPainter {
	private CouponList couponList;
	private ItemInfo2 couponData;
	private TextBlock[] priceLabels;
	private TextBlock totalLabel;
	/**
	 * Set by CouponList.initList to the popup frame's inner width minus 20.
	 */
	int discount;

	public final void init() {
		couponData = PacketDispatcher.getFriendHandler();
		// Clearing the ready flag before the request is sent means update reacts only to a reply
		// that arrives afterwards.
		couponData.hasRange = false;
		couponData.writeTo(new ReaderState(17));
		state = 100;
	}

	public final void onKey(int keyCode) {
		if (state == 101) {
			KeyResult result;
			if ((result = couponList.handleKey2(keyCode)).code == 1) {
				pop();
			}
		}
	}

	public final void update() {
		if (state == 100) {
			// Consuming the flag makes this setup run once per reply.
			if (couponData.hasRange) {
				couponData.hasRange = false;
				priceLabels = new TextBlock[couponData.rangeCount];
				for (int i = 0; i < couponData.rangeCount; i++) {
					ItemDesc item = couponData.ranges[i];
					// Each label is the range value followed by the gold suffix when rarity is 0,
					// otherwise the card suffix.
					priceLabels[i] = TextBlock.create(new StringBuffer(String.valueOf(item.value)).append(item.rarity == 0 ? TextBlock.getGoldSuffix() : TextBlock.getCardSuffix()).toString(),
							Fonts.font, 999);
				}
				StringBuffer buf;
				(buf = new StringBuffer()).append(couponData.rangeStart).append(TextBlock.getGoldSuffix());
				buf.append(couponData.rangeEnd).append(TextBlock.getCardSuffix());
				totalLabel = TextBlock.create(buf.toString(), Fonts.font, 999);
				couponList = new CouponList(this);
				couponList.initList(couponData.rangeCount);
				ImageFrame caption;
				(caption = new ImageFrame()).image = GraphicsUtil.loadUiImage("returnmoney");
				// Only a 49x13 region of the loaded image is used as the list caption.
				caption.region = new Rect(0, 0, 49, 13);
				couponList.setHeaderAndFooter(caption, null);
				couponList.setItemPainter(this);
				couponList.setActionListener(this);
				state = 101;
			}
		}
	}

	public final void paint(Graphics g) {
		if (state == 100) {
			if (previous != null) {
				previous.paint(g);
			}
			UiRenderer.drawLoading(g);
		} else if (state == 101) {
			couponList.paint(g);
			UiRenderer.drawMenuHint(g);
			// The total row sits 90 pixels above the screen bottom and the note 25 pixels below
			// it. The total label starts 10 pixels after the caption text.
			int y = GameConfig.screenHeight - 50 - 40;
			String text = "Giảm giá tích lũy";
			GameUtil.drawStringDefault(g, text, 31, y, 0xFFFF00);
			int textWidth = Fonts.font.stringWidth(text);
			int x = 31 + textWidth + 10;
			GameUtil.drawBoxWithIcon(g, x - 1, y - 1, totalLabel.getWidth(0) + 2, Fonts.lineHeight + 2, 0);
			GameUtil.drawStringDefault(g, text, 31, y, 0xFFFF00);
			totalLabel.drawLine(g, 0, x, y, 0xFFFFFF);

			y += 25;
			text = "Khoản giảm giá sẽ được phát hành sau lần thanh toán tiếp theo";
			GameUtil.drawStringDefault(g, text, 31, y, 0xFFFF00);
		}
	}

	public final void paintHeader(Graphics g, int x, int y) {
		SpriteBase iconCaption;
		(iconCaption = GraphicsUtil.getRewardSprites()).drawFrame(g, x, y, 0);
		iconCaption.drawFrame(g, x + 110, y, 25);
		iconCaption.drawFrame(g, x + 220, y, 35);
	}

	public final void paintRow(Graphics g, int index, int x, int y) {
		GameUtil.drawStringDefault(g, couponData.ranges[index].name, x, y, 0xFFFFFF);
		GameUtil.drawStringDefault(g, couponData.ranges[index].desc, x + 110, y, 0xFFFFFF);

		GameUtil.setClipScreen(g);
		priceLabels[index].drawLine(g, 0, x + 220, y, 0xFFFFFF);
	}
}
