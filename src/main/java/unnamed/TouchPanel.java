/*
 * Draws an on-screen key panel into a 360 by 320 offscreen buffer and maps touches to key events.
 * onTouch records the pointer, finds the touched key region, sets selectedKey, enqueues codes
 * through TouchInput and sets state. draw uses state to decide whether to repaint the buffer and
 * clears the highlight after it has shown for two frames. mode chooses between a direction layout
 * and a twelve-key grid. panelBack and the four sprite skins must be loaded by their load methods
 * before draw runs.
 */
package unnamed;

import com.evrabex.GameLoop;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TouchPanel {
	public static Image panelBack;
	/**
	 * -1 means no highlight. In mode 1, values 0 to 11 are grid keys. In mode 0, 11 to 14 are
	 * bottom buttons and 15 to 19 are direction regions. 20 to 22 are the top buttons.
	 */
	public static byte selectedKey;
	private static byte mode;
	/**
	 * Maps each of the four bottom buttons to a keySkin frame.
	 */
	private static int[] iconIndexes;
	/**
	 * Maps each grid key, in row-major order, to a keySkin frame.
	 */
	private static int[] keyIcons;
	public static Image buffer;
	/**
	 * State 3 forces a repaint and then goes to 0; 4 forces a repaint and then goes to 2; 2 counts
	 * frames while a highlight is shown; 0 is idle.
	 */
	public static byte state;
	private static boolean dirty;
	private static int frameCounter;
	private static SpriteBase directSkin;
	private static SpriteBase buttonSkin;
	public static SpriteBase boxSkin;
	private static SpriteBase keySkin;
	
	static {
		TouchPanel.selectedKey = -1;
		TouchPanel.iconIndexes = new int[] { 0, 1, 3, 2 };
		TouchPanel.keyIcons = new int[] { 3, 4, 5, 6, 7, 8, 9, 10, 11, 0, 2, 1 };
		TouchPanel.dirty = true;
		TouchPanel.buffer = Image.createImage(360, 320);
		TouchPanel.state = 3;
		TouchPanel.frameCounter = 0;
	}
	
	public static void loadPanel() {
		if (TouchPanel.panelBack == null) {
			TouchPanel.panelBack = GraphicsUtil.loadImage("touch", "panelback");
		}
	}
	
	public static void draw() {
		final Graphics graphics = TouchPanel.buffer.getGraphics();
		switch (TouchPanel.state) {
		case 0: {
			TouchPanel.dirty = false;
			break;
		}
		case 2: {
			TouchPanel.dirty = false;
			// frameCounter advances only while a key is highlighted, because of short-circuit
			// evaluation; on the second such call the highlight is cleared and a repaint is
			// forced.
			if (TouchPanel.selectedKey != -1 && ++TouchPanel.frameCounter == 2) {
				TouchPanel.frameCounter = 0;
				TouchPanel.selectedKey = -1;
				TouchPanel.dirty = true;
				TouchPanel.state = 0;
				break;
			}
			break;
		}
		case 3: {
			TouchPanel.frameCounter = 0;
			TouchPanel.dirty = true;
			TouchPanel.state = 0;
			break;
		}
		case 4: {
			TouchPanel.frameCounter = 0;
			TouchPanel.dirty = true;
			TouchPanel.state = 2;
			break;
		}
		}
		if (TouchPanel.dirty) {
			GameLoop.needsFlush = true;
			final Graphics graphics2 = graphics;
			GameUtil.resetClipFull(graphics);
			// The background is drawn twice, at x 0 and at x 180.
			graphics2.drawImage(TouchPanel.panelBack, 0, 0, 0);
			graphics2.drawImage(TouchPanel.panelBack, 180, 0, 0);
			UiRenderer.drawBorder(graphics2, 4, 0, 0, GameConfig.screenWidth, GameConfig.topRect.height);
			GameUtil.resetClipFull(graphics2);
			graphics2.setColor(1447973);
			// A pressed key is drawn with a directSkin frame in place of its usual box frame.
			if (TouchPanel.selectedKey == 21) {
				TouchPanel.directSkin.drawFrame(graphics2, 2, 1, 1);
			}
			else {
				TouchPanel.boxSkin.drawFrame(graphics2, 9, 9, 4);
			}
			if (TouchPanel.selectedKey == 22) {
				TouchPanel.directSkin.drawFrame(graphics2, 266, 0, 1);
			}
			else {
				TouchPanel.boxSkin.drawFrame(graphics2, 273, 8, 4);
			}
			TouchPanel.buttonSkin.drawFrame(graphics2, 294, 11, 0);
			TouchPanel.buttonSkin.drawFrame(graphics2, 25, 13, 1);
			GameUtil.resetClipFull(graphics2);
			if (TouchPanel.selectedKey == 20) {
				TouchPanel.directSkin.drawFrameTransformed(graphics2, 177, 25, 1, 3);
			}
			else {
				graphics2.setColor(1447973);
				TouchPanel.boxSkin.drawFrame(graphics2, 140, 8, 4);
			}
			GameUtil.resetClipFull(graphics2);
			// The label is placed at half of topRect's width, x 180.
			TouchPanel.keySkin.drawFrameTransformed(graphics2, GameConfig.topRect.width >> 1, 18, 12, 17);
			if (TouchPanel.mode == 0) {
				GameUtil.resetClipFull(graphics2);
				TouchPanel.directSkin.drawFrameTransformed(graphics2, 15, 50, 0, 0);
				switch (TouchPanel.selectedKey) {
				case 15: {
					TouchPanel.directSkin.drawFrameTransformed(graphics2, 38, 78, 3, 0);
					break;
				}
				case 16: {
					TouchPanel.directSkin.drawFrameTransformedSwapped(graphics2, 201, 78, 3, 2);
					break;
				}
				case 17: {
					TouchPanel.directSkin.drawFrameTransformed(graphics2, 85, 49, 2, 0);
					break;
				}
				case 18: {
					TouchPanel.directSkin.drawFrameTransformedSwapped(graphics2, 80, 160, 2, 3);
					break;
				}
				case 19: {
					TouchPanel.directSkin.drawFrameTransformed(graphics2, 100, 102, 4, 0);
					break;
				}
				}
				// The four bottom buttons are 88 apart, at x 9, 97, 185 and 273.
				int n = 9;
				for (int i = 0; i < 4; ++i) {
					GameUtil.setClipBottom(graphics2);
					if (TouchPanel.selectedKey == i + 11) {
						TouchPanel.directSkin.drawFrameTransformed(graphics2, n + 37, 290, 1, 3);
					}
					else {
						TouchPanel.boxSkin.drawFrame(graphics2, n, 273, 4);
					}
					TouchPanel.keySkin.drawFrameTransformed(graphics2, n + 37, 290, TouchPanel.iconIndexes[i], 3);
					n += 88;
				}
			}
			else if (TouchPanel.mode == 1) {
				GameUtil.setClipBottom(graphics2);
				int n2 = 0;
				int n3 = 90;
				// Grid rows are 61 apart from y 90 and columns 104 apart from x 74; n2 counts 0 to
				// 11 in row-major order, matching the index used in onTouch.
				for (int j = 0; j < 4; ++j) {
					int n4 = 74;
					for (int k = 0; k < 3; ++k) {
						if (n2 == TouchPanel.selectedKey) {
							GameUtil.setClipBottom(graphics2);
							TouchPanel.directSkin.drawFrameTransformed(graphics2, n4, n3, 1, 3);
						}
						else {
							GameUtil.setClipBottom(graphics2);
							TouchPanel.boxSkin.drawFrameTransformed(graphics2, n4, n3, 2, 3);
						}
						TouchPanel.keySkin.drawFrameTransformed(graphics2, n4, n3, TouchPanel.keyIcons[n2], 3);
						n4 += 104;
						++n2;
					}
					n3 += 61;
				}
			}
			TouchPanel.dirty = false;
		}
		if (TouchPanel.selectedKey == -1) {
			TouchPanel.dirty = false;
		}
	}
	
	public static void loadDirectPanel() {
		if (TouchPanel.directSkin == null) {
			TouchPanel.directSkin = new SpriteBase();
		}
		// The directSkin frames and image are reassigned on every call, while the other load
		// methods do nothing once their skin exists.
		TouchPanel.directSkin.frames = new short[][] { { 0, 0, 315, 204 }, { 5, 214, 92, 54 }, { 118, 214, 178, 92 }, { 23, 269, 106, 151 }, { 136, 302, 146, 95 } };
		TouchPanel.directSkin.image = GraphicsUtil.loadImage("touch", "directPanel");
	}
	
	public static void loadButtonPanel() {
		if (TouchPanel.buttonSkin == null) {
			TouchPanel.buttonSkin = new SpriteBase();
			TouchPanel.buttonSkin.frames = new short[][] { { 0, 0, 40, 32 }, { 42, 0, 43, 32 }, { 89, 0, 41, 32 } };
			TouchPanel.buttonSkin.image = GraphicsUtil.loadImage("touch", "button");
		}
	}
	
	public static void loadBoxPanel() {
		if (TouchPanel.boxSkin == null) {
			TouchPanel.boxSkin = new SpriteBase();
			TouchPanel.boxSkin.frames = new short[][] { { 35, 39, 36, 36 }, { 72, 48, 26, 26 }, { 80, 0, 86, 48 }, { 0, 39, 34, 34 }, { 0, 0, 80, 38 } };
			TouchPanel.boxSkin.image = GraphicsUtil.loadImage("touch", "box");
		}
	}
	
	public static void loadKeyPanel() {
		if (TouchPanel.keySkin == null) {
			TouchPanel.keySkin = new SpriteBase();
			TouchPanel.keySkin.frames = new short[][] { { 0, 0, 13, 20 }, { 14, 0, 13, 20 }, { 28, 0, 12, 20 }, { 41, 0, 8, 20 }, { 50, 0, 11, 20 }, { 62, 0, 11, 20 }, { 74, 0, 13, 21 }, { 88, 0, 11, 20 }, { 100, 0, 12, 20 }, { 0, 21, 12, 20 }, { 12, 21, 11, 20 }, { 25, 21, 12, 20 }, { 38, 23, 65, 18 } };
			TouchPanel.keySkin.image = GraphicsUtil.loadImage("touch", "keys");
		}
	}
	
	public static void setMode(final byte mode) {
		TouchPanel.mode = mode;
		// State 3 makes the next draw repaint in the new layout.
		TouchPanel.state = 3;
	}
	
	public static void onTouch(final int n, final int n2) {
		TouchInput.setPointer(n, n2);
		// Touches above y 200 are ignored, and touches between 200 and topRect's height enqueue
		// 98. Hit rectangles are in screen coordinates, 320 below the buffer's drawing positions:
		// the left top button drawn at y 9 is tested at y 329.
		if (n2 < 200) {
			return;
		}
		boolean b = true;
		if (n2 < GameConfig.topRect.height) {
			TouchInput.enqueue(98, 98);
			return;
		}
		if (TouchInput.isInRect(9, 329, 78, 58)) {
			b = false;
			TouchPanel.selectedKey = 21;
			TouchInput.enqueue(21, 21);
		}
		else if (TouchInput.isInRect(273, 328, 78, 57)) {
			b = false;
			TouchPanel.selectedKey = 22;
			TouchInput.enqueue(22, 22);
		}
		else if (TouchInput.isInRect(140, 328, 78, 38)) {
			b = false;
			TouchPanel.selectedKey = 20;
			// The middle top button switches mode between 0 and 1 and enqueues no key.
			setMode((byte)((TouchPanel.mode != 0) ? 0 : 1));
		}
		else if (TouchPanel.mode == 0) {
			// The checks run in order (button bounds, then left, right, up and down), and the
			// first match wins.
			if (TouchInput.isInRect(TouchInput.buttonBounds[0], TouchInput.buttonBounds[1], TouchInput.buttonBounds[2], TouchInput.buttonBounds[3])) {
				b = false;
				TouchPanel.selectedKey = 19;
				TouchInput.enqueue(5, 8);
			}
			else if (TouchInput.isLeftPressed()) {
				b = false;
				TouchPanel.selectedKey = 15;
				TouchInput.enqueue(0, 2);
			}
			else if (TouchInput.isRightPressed()) {
				b = false;
				TouchPanel.selectedKey = 16;
				TouchInput.enqueue(2, 5);
			}
			else if (TouchInput.isUpPressed()) {
				b = false;
				TouchPanel.selectedKey = 17;
				TouchInput.enqueue(3, 1);
			}
			else if (TouchInput.isDownPressed()) {
				b = false;
				TouchPanel.selectedKey = 18;
				TouchInput.enqueue(1, 6);
			}
			else if (TouchInput.isInRect(8, 573, 80, 58)) {
				b = false;
				TouchPanel.selectedKey = 11;
				TouchInput.enqueue(11, 42);
			}
			else if (TouchInput.isInRect(96, 573, 80, 58)) {
				b = false;
				TouchPanel.selectedKey = 12;
				TouchInput.enqueue(12, 35);
			}
			else if (TouchInput.isInRect(184, 573, 80, 58)) {
				b = false;
				TouchPanel.selectedKey = 13;
				TouchInput.enqueue(6, 49);
			}
			else if (TouchInput.isInRect(272, 573, 80, 58)) {
				b = false;
				TouchPanel.selectedKey = 14;
				TouchInput.enqueue(10, 48);
			}
		}
		else if (TouchPanel.mode == 1) {
			// Grid cells are 92 by 54, in rows 61 apart from y 388 and columns 104 apart from x
			// 34; n3 indexes keyMap and keyCodes.
			int n3 = 0;
			int n4 = 388;
			for (int i = 0; i < 4; ++i) {
				int n5 = 34;
				for (int j = 0; j < 3; ++j) {
					if (TouchInput.isInRect(n5, n4, 92, 54)) {
						b = false;
						TouchPanel.selectedKey = (byte)n3;
						TouchInput.enqueue(TouchInput.keyMap[n3], TouchInput.keyCodes[n3]);
					}
					n5 += 104;
					++n3;
				}
				n4 += 61;
			}
		}
		// A hit sets state 3 so the highlight is drawn; a miss sets state 2.
		if (b) {
			TouchPanel.state = 2;
		}
		else {
			TouchPanel.state = 3;
		}
	}
}
