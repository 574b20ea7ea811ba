/*
 * Draws the pre-battle line-up over the top area. Player units of the front slots are listed down
 * the left, and the back slots down the right, either one per unit or, with more than four
 * monsters, grouped by monster key with counts. A sliding banner, the screen switcher and a fade
 * are drawn over that. onEnter must run first, with unitManager already set, since it loads the
 * banner images and hands the nodes to BattleScreen. drawScene only reads leftX, rightX,
 * fadeAlpha, showBanner and flashRed, so their animation is driven by callers.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleScene {
	/**
	 * When true while the banner shows, the whole top area is covered with one solid fill.
	 */
	boolean flashRed = false;
	Image cityImage,  versusImage,  mirroredImage;
	int leftX,  rightX,  fadeAlpha;
	/**
	 * Clip widths of the versus image at the left (48) and right (32) banner edges.
	 */
	byte[] widths = {
		48, 32
	};
	boolean showBanner;
	private boolean duplicateFound;
	/**
	 * Set from 0 to 1 by drawScene once the monster groups are built; onEnter does not clear it.
	 */
	private int groupLabeled;
	/**
	 * Room for 8 distinct monster keys.
	 */
	private int[] seenIds = new int[8];
	private int seenCount;
	/**
	 * For each distinct key, the backSlots index of the last slot holding it, because every match
	 * overwrites it.
	 */
	private int[] groupFirstIndex;
	private int[] groupCount;
	boolean ready;
	NodeTable unitManager;
	byte pendingFlashState;

	/**
	 * Resets the session, menu and banner state, then loads the banner images. unitManager must be
	 * non-null here because its nodes are handed to BattleScreen.
	 */
	final void onEnter() {
		Session.getInstance().setName(TradeMessage.getTitle());
		Session.getInstance().reset();
		GameContext.getInstance().setActive(false);
		Session.getInstance().load((byte) 0, null);
		BattleCommandMenu.reset();
		fadeAlpha = 0;
		showBanner = false;
		ready = true;
		flashRed = false;
		// Both banner halves start off screen: the left one at -60 - 48 = -108, the right one 60
		// pixels past the right edge.
		leftX = (-60 - widths[0]);
		rightX = GameConfig.screenWidth + 60;
		ScreenSwitcher.getInstance().setPosition(50, GameConfig.screenWidth - 16);
		ScreenSwitcher.getInstance().setStyle(2);
		cityImage = GraphicsUtil.loadUiImage("beijing");
		versusImage = GraphicsUtil.loadUiImage("VS");
		// Transform 2 is Sprite.TRANS_MIRROR in MIDP, giving a horizontally mirrored copy for the
		// right side of the banner.
		mirroredImage = Image.createImage(cityImage, 0, 0, cityImage.getWidth(), cityImage.getHeight(), 2);
		BattleScreen.getInstance().initUnits(unitManager.getNodes());
	}

	final void drawScene(Graphics g) {
		g.setClip(0, 0, GameConfig.screenWidth, GameConfig.topRect.height);
		g.setColor(0);
		g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.topRect.height);

		Image label;
		final int labelY = (GameConfig.topRect.height >> 1) - 10 - Fonts.lineHeight;

		final int slotH = Fonts.lineHeight > 20 ? Fonts.lineHeight : 20;
		int offset2 = 0;
		// Counts the player units among the front slots to size the list.
		for (int idx = BattleScreen.getInstance().frontSlots.length - 1; idx >= 0; idx--) {
			final BattleUnit unit = unitManager.getNodes()[BattleScreen.getInstance().frontSlots[idx]];
			if (unit.kind == 0) {
				offset2++;
			}
		}
		int baseY;
		// The list is drawn upward from baseY, so each player beyond four moves the start one slot
		// lower; for example, 6 players with slotH 20 start 40 pixels below labelY.
		if (offset2 > 4) {
			baseY = labelY + (offset2 - 4) * slotH;
		} else {
			baseY = labelY;
		}

		// Goes from the last front slot to the first, each row slotH + 2 higher than the one
		// before.
		for (int idx = BattleScreen.getInstance().frontSlots.length - 1; idx >= 0; idx--) {
			final BattleUnit unit;
			if ((unit = unitManager.getNodes()[BattleScreen.getInstance().frontSlots[idx]]).kind == 0) {
				g.setClip(0, 0, GameConfig.screenWidth, GameConfig.topRect.height);
				UiRenderer.drawOutlinedTextDefault(g, unit.equipment.member.name, 4, 35, baseY, CharacterData.getRankColor(unit.equipment.member.type), 6311019);
				CharacterData.drawIconSimple(g, unit.equipment.member.type, unit.equipment.member.camp, unit.equipment.equipAppearance, 5, baseY + (Fonts.lineHeight - 20 >> 1));
				baseY -= slotH + 2;
			}
		}

		// Collect the distinct monster types of the back row and how many of each there are
		if (BattleScreen.getInstance().backSlots.length > 4 && unitManager.getNodes()[BattleScreen.getInstance().backSlots[0]].kind == 1 && groupLabeled == 0) {
			// Records a key only at its last occurrence: any later slot with the same key sets
			// duplicateFound and skips it. The flag is cleared for each outer index.
			for (int idx = 0; idx < BattleScreen.getInstance().backSlots.length; idx++) {
				for (int jdx = idx + 1; jdx < BattleScreen.getInstance().backSlots.length; jdx++) {
					if (unitManager.getNodes()[BattleScreen.getInstance().backSlots[idx]].monsterInfo.getKey() == unitManager.getNodes()[BattleScreen.getInstance().backSlots[jdx]].monsterInfo.getKey()) {
						duplicateFound = true;
						break;
					}
				}
				if (!duplicateFound) {
					seenIds[seenCount++] = unitManager.getNodes()[BattleScreen.getInstance().backSlots[idx]].monsterInfo.getKey();
				}
				duplicateFound = false;
			}

			groupFirstIndex = new int[seenCount];
			groupCount = new int[seenCount];
			// With back keys 5,5,7,7,7 this yields seenIds 5,7, groupFirstIndex 1,4 and groupCount
			// 2,3.
			for (int idx = 0; idx < seenCount; idx++) {
				for (int jdx = 0; jdx < BattleScreen.getInstance().backSlots.length; jdx++) {
					if (seenIds[idx] == unitManager.getNodes()[BattleScreen.getInstance().backSlots[jdx]].monsterInfo.getKey()) {
						groupFirstIndex[idx] = jdx;
						groupCount[idx]++;
					}
				}
			}
			groupLabeled = 1;
		}

		// Grouped view: one row per key, 60 pixels apart from mid-screen + 10. Each row has the
		// title image, sprite frame 1 and "*count" when more than one unit shares the key. An
		// image not yet loaded is requested, and the row is drawn without it this frame.
		if (BattleScreen.getInstance().backSlots.length > 4 && unitManager.getNodes()[BattleScreen.getInstance().backSlots[0]].kind == 1 && groupLabeled == 1) {
			int rowY = GameConfig.screenHeight / 2 + 10;
			for (int k = 0; k < seenCount; k++) {
				final BattleUnit unit = unitManager.getNodes()[BattleScreen.getInstance().backSlots[groupFirstIndex[k]]];
				g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
				if (unit.titleImage.isLoaded()) {
					label = unit.titleImage.getImage();
					g.drawImage(label, GameConfig.screenWidth - 60 - 13, rowY - 25, 24);
				} else {
					unit.requestImages();
				}

				if (unit.avatar != null) {
					final FixedSprite sprite = (FixedSprite) unit.avatar;
					sprite.paintFrame(g, (byte) 1, (short) 0, GameConfig.screenWidth - 50, rowY);
					if (groupCount[k] > 1) {
						g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
						g.setColor(16777215);
						g.drawString("*" + groupCount[k], GameConfig.screenWidth - 20, rowY - 28, 20);
					}

					rowY += 60;
				} else {
					unit.requestImages();
					rowY += 60;
				}
			}
		} else {
			int rowY = (GameConfig.topRect.height >> 1) + 10;

			final int rowStep = Fonts.lineHeight > 20 ? Fonts.lineHeight : 20;
			// Ungrouped view from the last back slot to the first: each player row moves rowY down
			// by rowStep + 3, and each monster moves it up by 30.
			for (int idx = BattleScreen.getInstance().backSlots.length - 1; idx >= 0; idx--) {
				final BattleUnit unit = unitManager.getNodes()[BattleScreen.getInstance().backSlots[idx]];
				g.setClip(0, 0, GameConfig.screenWidth, GameConfig.topRect.height);
				if (unit.kind == 0) {
					UiRenderer.drawOutlinedText(g, unit.equipment.member.name, 4, GameConfig.screenWidth - 5 - 30, rowY, CharacterData.getRankColor(unit.equipment.member.type), 6311019, 24);
					CharacterData.drawIconSimple(g, unit.equipment.member.type, unit.equipment.member.camp, unit.equipment.equipAppearance, GameConfig.screenWidth - 31, rowY);
					rowY += rowStep + 3;
				} else if (unit.kind == 1) {
					final int spriteY = rowY + 30;
					if (unit.titleImage.isLoaded()) {
						label = unit.titleImage.getImage();
						g.drawImage(label, GameConfig.screenWidth - 60 - 13, spriteY - 40, 24);
					} else {
						unit.requestImages();
					}

					if (unit.avatar != null) {
						final FixedSprite sprite = (FixedSprite) unit.avatar;
						sprite.paintFrame(g, (byte) 1, (short) 0, GameConfig.screenWidth - 50, spriteY);
						rowY -= 30;
					} else {
						unit.requestImages();
						rowY -= 30;
					}
				}
			}
		}

		if (showBanner) {
			g.setClip(0, 0, GameConfig.screenWidth, GameConfig.topRect.height);
			// The city image ends at leftX + 48, and the versus image's first 48 columns show at
			// leftX. On the right, the mirrored city starts at rightX, and the versus image,
			// shifted left 48, shows columns 48 to 80. Anchor 6 is VCENTER | LEFT.
			g.drawImage(cityImage, leftX + widths[0] - cityImage.getWidth(), 160, 6);
			g.setClip(leftX, 140, widths[0], 40);
			g.drawImage(versusImage, leftX, 160, 6);
			g.setClip(0, 0, GameConfig.screenWidth, GameConfig.topRect.height);
			g.drawImage(mirroredImage, rightX, 160, 6);
			g.setClip(rightX, 140, widths[1], 40);
			g.drawImage(versusImage, rightX - widths[0], 160, 6);
			if (flashRed) {
				g.setClip(0, 0, GameConfig.screenWidth, GameConfig.topRect.height);
				g.setColor(16711680);
				g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.topRect.height);
			}
		}

		// The switcher sits 56 pixels above the bottom of the top area.
		final int switcherY = GameConfig.topRect.height - 56;
		ScreenSwitcher.getInstance().paint(g, switcherY);
		// A positive fadeAlpha draws a dark overlay over the whole top area, drawn last so it also
		// covers the switcher.
		if (fadeAlpha > 0) {
			UiRenderer.fillPattern(g, 0, 0, GameConfig.screenWidth, GameConfig.topRect.height, 0, fadeAlpha);
		}
	}
}
