/*
 * Collects static helpers shared by screens. It parses option records from a reader and splits
 * money amounts into gold, silver and copper parts of 100 each, for text or for drawing with coin
 * icons. It draws counter boxes in the top area and converts shorts, ints and length-prefixed
 * UTF-8 strings to and from little-endian bytes. Its MIDP Graphics helpers set a clip before
 * drawing images, regions, rectangles and text, so a caller's clip does not survive them. Each
 * instance also holds one parsed record: a kind, a title and its option rows.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameUtil {
	public byte kind;
	public String title;
	/**
	 * One row per option, laid out as a label string at index 0, a boxed int value at 1 and a text
	 * string at 2.
	 */
	public Object[][] options;

	/**
	 * Reads a count byte and then, for each record, a kind byte, a title, an option count byte and
	 * one string/int/string triple per option. Counts are single signed bytes, so at most 127
	 * records or options are read.
	 */
	public static GameUtil[] readRecords(ReaderState reader) {
		byte count = reader.readByte();
		GameUtil[] records = new GameUtil[count];
		for (int i = 0; i < count; i++) {
			records[i] = new GameUtil();
			records[i].kind = reader.readByte();
			records[i].title = reader.readString();
			byte optionCount = reader.readByte();
			records[i].options = new Object[optionCount][3];
			for (int j = 0; j < optionCount; j++) {
				records[i].options[j][0] = reader.readString();
				records[i].options[j][1] = Integer.valueOf(String.valueOf(reader.readInt()));
				records[i].options[j][2] = reader.readString();
			}
		}
		return records;
	}

	/**
	 * Kind 0 is shown as money text, kind 1 as a gift-card label with the number appended, and any
	 * other kind gives null.
	 */
	public static String getLabel(int kind, int value) {
		switch (kind) {
		case 0:
			return formatMoney(value);
		case 1:
			return "Thẻ quà*".concat(String.valueOf(value));
		default:
			return null;
		}
	}

	/**
	 * Splits the amount in base 100, so 123456 gives copper 56, silver 34 and gold 12, rendered as
	 * "12vàng34bạc56đồng". Zero parts are left out, except that an amount of 0 still gives
	 * "0đồng".
	 */
	public static String formatMoney(int amount) {
		int copper = amount % 100;
		int rest;
		int silver = (rest = (amount - copper) / 100) % 100;
		int gold;
		int goldCount = gold = (rest - silver) / 100;
		StringBuffer buffer = new StringBuffer();
		if (goldCount > 0) {
			buffer.append(goldCount).append("vàng");
		}
		if (silver > 0) {
			buffer.append(silver).append("bạc");
		}
		if (copper > 0 || copper + silver + goldCount == 0) {
			buffer.append(copper).append("đồng");
		}
		return buffer.toString();
	}

	public static void drawHeader(Graphics graphics) {
		int x = 0;
		Graphics graphics1 = graphics;
		// Draws the player's coupon count in a box 28 px right of x, 28 px above the usual box
		// row.
		drawCounterAt(graphics, x, -28);
	}

	public static void drawCounterAt(Graphics graphics, int x, int y) {
		drawCounterBox(
			graphics,
			GameContext.getInstance().getPlayer().getCouponCount(),
			x,
			y);
	}

	/**
	 * Draws the player's gold count, read from the player object, in a 90x18 box at x 59 with coin
	 * frame 4 after it.
	 */
	public static void drawCounter(Graphics graphics, int value) {
		int unusedY = -28;
		int baseX = 39;

		Graphics graphics1 = graphics;
		int counter = GameContext.getInstance().getPlayer().getGold();
		int offsetY = -28;
		int originX = baseX;
		int amount = counter;
		Graphics graphics2 = graphics1;

		int boxX = originX + 20;
		int boxY = GameConfig.topRect.height - 35 + offsetY;
		graphics2.setClip(0, 0, GameConfig.screenWidth, GameConfig.topRect.height);

		int digits = amount;
		graphics2.setColor(0);
		graphics2.fillRect(boxX, boxY, 90, 18);
		graphics2.setColor(4611153);
		graphics2.drawRect(boxX, boxY, 90, 18);

		// Right-aligns the number, allowing 6 px per digit plus 15 px for the gap and icon. A
		// 3-digit value starts 33 px left of the box's right edge.
		int textX = boxX + 90 - (Fonts.digitCount(digits) * 6 + 15);
		boxY += 5;
		int end = UiRenderer.drawNumber(graphics2, 0, digits, textX, boxY) + 2;
		GraphicsUtil.getCoinSprites().drawFrame(graphics2, end, boxY, 4);
	}

	public static void drawMoneyHeader(Graphics graphics, int x, int y) {
		drawMoneyBox(
			graphics,
			GameContext.getInstance().getPlayer().getMoney(),
			x,
			y);
	}

	/**
	 * Draws the number 5 px below y, then the chosen coin frame 2 px after the number's end, as
	 * returned by drawNumber.
	 */
	public static void drawNumberWithIcon(Graphics graphics, int value, int x, int y, int icon) {
		y += 5;
		int end = UiRenderer.drawNumber(graphics, 0, value, x, y) + 2;
		GraphicsUtil.getCoinSprites().drawFrame(graphics, end, y, icon);
	}

	public static void drawBoxWithIcon(Graphics graphics, int value, int x, int y, int width, int icon) {
		graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		graphics.setColor(0);
		graphics.fillRect(x, y, width, 18);
		graphics.setColor(4611153);
		graphics.drawRect(x, y, width, 18);
		int textX = x + width - (Fonts.digitCount(value) * 6 + 15);
		y += 5;
		int end = UiRenderer.drawNumber(graphics, 0, value, textX, y) + 2;
		GraphicsUtil.getCoinSprites().drawFrame(graphics, end, y, icon);
	}

	public static void drawNumberIcon(Graphics graphics, int value, int x, int y) {
		y += 5;
		int end = UiRenderer.drawNumber(graphics, 0, value, x, y) + 2;
		GraphicsUtil.getCoinSprites().drawFrame(graphics, end, y, 3);
	}

	public static void drawIconAt(Graphics graphics, int x, int y) {
		GraphicsUtil.getCoinSprites().drawFrame(graphics, x, 125, 0);
	}

	 /**
	  * Draws the amount as number-and-coin pairs, leaving out zero parts. Silver below 10 is
	  * padded with a leading 0, as is copper from 1 to 9. An amount of 0 draws a single copper 0.
	  * Each coin is drawn 1 px higher than the digits and takes 12 px before the next part.
	  */
	 public static void drawMoney(Graphics graphics, int value, int x, int y)
   {
     int copper = value % 100;
     int rest;
     int silver = (rest = (value - copper) / 100) % 100;
     int gold;
     int goldCount = gold = (rest - silver) / 100;
     y += 5;
     if (goldCount > 0) {
       x = UiRenderer.drawNumber(graphics, 0, goldCount, x, y) + 2;
       GraphicsUtil.getCoinSprites().drawFrame(graphics, x, y - 1, 0);
       x += 12;
     }
     if (silver > 0) {
       if (silver < 10) {
         x = UiRenderer.drawNumber(graphics, 0, 0, x, y);
       }
       x = UiRenderer.drawNumber(graphics, 0, silver, x, y) + 2;
       GraphicsUtil.getCoinSprites().drawFrame(graphics, x, y - 1, 1);
       x += 12;
     }
     if ((copper > 0) || (copper + silver + goldCount == 0)) {
       if ((copper < 10) && (copper > 0)) {
         x = UiRenderer.drawNumber(graphics, 0, 0, x, y);
       }
       int end = UiRenderer.drawNumber(graphics, 0, copper, x, y) + 2;
       GraphicsUtil.getCoinSprites().drawFrame(graphics, end, y - 1, 2);
     }
   }

	/**
	 * Shared body for the coupon box: a 90x18 black box outlined in a fixed colour, placed
	 * relative to topRect's height, with frame 3 after the right-aligned number.
	 */
	private static void drawCounterBox(Graphics graphics, int value, int x, int y) {
		int textX = x + 28;
		int boxY = GameConfig.topRect.height - 35 + y;
		graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.topRect.height);

		int amount = value;
		graphics.setColor(0);
		graphics.fillRect(textX, boxY, 90, 18);
		graphics.setColor(4611153);
		graphics.drawRect(textX, boxY, 90, 18);

		int end = textX + 90 - (Fonts.digitCount(amount) * 6 + 15);
		boxY += 5;
		int n = UiRenderer.drawNumber(graphics, 0, amount, end, boxY) + 2;
		GraphicsUtil.getCoinSprites().drawFrame(graphics, n, boxY, 3);
	}

	public static void drawIcon3(Graphics graphics, int x, int y) {
		GraphicsUtil.getCoinSprites().drawFrame(graphics, x, 125, 3);
	}

	public static void drawIcon5(Graphics graphics, int x, int y) {
		GraphicsUtil.getCoinSprites().drawFrame(graphics, x, 125, 5);
	}

	/**
	 * A 126-wide box anchored to the right screen edge. Unlike drawMoney, it always draws all
	 * three parts, with silver and copper padded to two digits, so 50507 shows as 5, 05, 07.
	 */
	public static void drawMoneyBox(Graphics graphics, int value, int x, int y) {
		int boxX = GameConfig.screenWidth - 29 - 126 + x;
		int boxY = GameConfig.topRect.height - 35 + y;
		graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.topRect.height);

		int copper = value % 100;
		int rest;
		int silver = (rest = (value - copper) / 100) % 100;
		int gold;
		int goldCount = gold = (rest - silver) / 100;

		graphics.setColor(0);
		graphics.fillRect(boxX, boxY, 126, 18);
		graphics.setColor(4611153);
		graphics.drawRect(boxX, boxY, 126, 18);

		// Reserves room for the gold digits plus four padded digits at 6 px each, 6 px of gaps and
		// 36 px for the three coins, so that the group ends at the box's right edge.
		int start = boxX + 126 - ((4 + Fonts.digitCount(goldCount)) * 6 + 6 + 36);
		boxY += 5;
		int cursorX = UiRenderer.drawNumber(graphics, 0, goldCount, start, boxY) + 2;
		GraphicsUtil.getCoinSprites().drawFrame(graphics, cursorX, boxY - 1, 0);
		cursorX += 12;

		if (silver < 10) {
			cursorX = UiRenderer.drawNumber(graphics, 0, 0, cursorX, boxY);
		}

		int nextX = UiRenderer.drawNumber(graphics, 0, silver, cursorX, boxY) + 2;
		GraphicsUtil.getCoinSprites().drawFrame(graphics, nextX, boxY - 1, 1);
		nextX += 12;

		if (copper < 10) {
			nextX = UiRenderer.drawNumber(graphics, 0, 0, nextX, boxY);
		}

		int end = UiRenderer.drawNumber(graphics, 0, copper, nextX, boxY) + 2;
		GraphicsUtil.getCoinSprites().drawFrame(graphics, end, boxY - 1, 2);
	}

	/**
	 * Estimates the drawn width. For type 0, each nonzero copper or silver part adds 24, gold adds
	 * 6 per digit plus 12, and an amount of 0 counts as 24. Types 1 and 3 use the single-number
	 * width. Any other type gives 0.
	 */
	public static int getMoneyWidth(byte type, int value) {
		int width = 0;
		if (type == 0) {
			int copper = value % 100;
			int rest;
			int silver = (rest = (value - copper) / 100) % 100;
			int gold;
			int goldCount = gold = (rest - silver) / 100;
			if (copper + silver + goldCount == 0) {
				width = 24;
			} else {
				if (copper > 0) {
					width += 24;
				}

				if (silver > 0) {
					width += 24;
				}

				if (goldCount > 0) {
					width += Fonts.digitCount(goldCount) * 6 + 2 + 10;
				}
			}
		} else if (type == 1) {
			width = Fonts.digitCount(value) * 6 + 2 + 10;
		} else if (type == 3) {
			width = Fonts.digitCount(value) * 6 + 2 + 10;
		}

		return width;
	}

	/**
	 * Type 0 draws coins, type 1 draws the number with frame 3, type 2 draws it with frame 5, and
	 * any other type draws nothing.
	 */
	public static void drawMoneyByType(Graphics graphics, byte type, int value, int x, int y) {
		if (type == 0) {
			drawMoney(graphics, value, x, y);
		} else if (type == 1) {
			drawNumberIcon(graphics, value, x, y);
		} else if (type == 2) {
			int y2 = y;
			int x2 = x;
			int value2 = value;
			Graphics graphics1 = graphics;
			y2 += 5;
			int end = UiRenderer.drawNumber(graphics1, 0, value2, x2, y2) + 2;
			GraphicsUtil.getCoinSprites().drawFrame(graphics1, end, y2, 5);
		}
	}

	/**
	 * Little-endian: the low byte is masked to 0..255 and the high byte keeps its sign, so bytes
	 * {0x34, 0x12} give 0x1234.
	 */
	public static short readShort(int offset, byte[] bytes) {
		byte low = bytes[offset++];
		short value = (short) (bytes[offset] << 8 | low & 255);
		return value;
	}

	/**
	 * Falls back to the platform default charset when GBK is not supported.
	 */
	public static byte[] encodeGbk(String text) {
		try {
			return text.getBytes("GBK");
		} catch (UnsupportedEncodingException error) {
			return text.getBytes();
		}
	}

	/**
	 * Reads the 2-byte little-endian length written by encodeUtf8WithLength, decodes that many
	 * bytes after it and trims the result.
	 */
	public static String readUtf8String(int offset, byte[] bytes) {
		short length = readShort(offset, bytes);
		offset += 2;
		String text = null;

		try {
			text = new String(bytes, offset, length, "UTF8");
		} catch (Exception error) {
			error.printStackTrace();
		}

		String trimmed = text.trim();
		return trimmed;
	}

	public static byte[] shortToBytes(short value) {
		byte[] bytes = new byte[2];
		bytes[0] = (byte) value;
		bytes[1] = (byte) (value >> 8);
		return bytes;
	}

	public static byte[] intToBytes(int value) {
		int remaining = value;
		byte[] bytes = new byte[4];

		for (int index = 0; index < bytes.length; index++) {
			bytes[index] = (byte) remaining;
			remaining >>= 8;
		}

		return bytes;
	}

	public static int readInt(int offset, byte[] bytes) {
		// Masking the lower three bytes stops their sign extension from spilling into higher bits.
		// Bytes {1,0,0,0} give 1, and four 0xFF bytes give -1.
		int result = bytes[offset++] & 255 | bytes[offset++] << 8 & '\uff00'
				| bytes[offset++] << 16 & 16711680 | bytes[offset] << 24
				& -16777216;

		return result;
	}

	public static byte[] encodeUtf8WithLength(String text) {
		try {
			byte[] bytes = text.getBytes("UTF-8");
			// The length is stored low byte first, in the layout readShort and readUtf8String
			// expect.
			short length = (short) bytes.length;
			byte[] result = new byte[length + 2];
			result[0] = (byte) length;
			result[1] = (byte) (length >> 8);
			System.arraycopy(bytes, 0, result, 2, length);
			return result;
		} catch (UnsupportedEncodingException error) {
			error.printStackTrace();
		}
		return null;
	}

	public static void setClipScreen(Graphics graphics) {
		graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
	}

	public static void resetClipFull(Graphics graphics) {
		graphics.setClip(0, 0, GameConfig.topRect.width, GameConfig.topRect.height);
	}

	public static void drawImageClipped(Graphics graphics, Image image, int x, int y, int srcX, int srcY, int w,
			int h) {
		// Clips to the destination rectangle and offsets the whole image, so only the w by h part
		// starting at (srcX, srcY) shows at (x, y).
		graphics.setClip(x, y, w, h);
		graphics.drawImage(image, x - srcX, y - srcY, 20);
	}

	public static void drawImageFlagged(Graphics graphics, Image image, int x, int y, int srcX, int srcY, int w,
			int h, int flags) {
		// The flags use Graphics anchor bits (BOTTOM, VCENTER, RIGHT, HCENTER), turned into a
		// top-left corner. For example, HCENTER with w 20 moves x left by 10.
		if ((flags & 32) == 32) {
			y -= h;
		} else if ((flags & 2) == 2) {
			y -= h / 2;
		}

		if ((flags & 8) == 8) {
			x -= w;
		} else if ((flags & 1) == 1) {
			x -= w / 2;
		}

		drawImageClipped(graphics, image, x, y, srcX, srcY, w, h);
	}

	public static void drawImageFrame(Graphics graphics, Image image, int x, int y, int w, int h, int srcX, int srcY,
			int frame) {
		// The frame is passed to drawRegion as its transform. Values 0 to 3 keep the region's
		// width and height. Values above 7 draw nothing.
		switch (frame) {
		case 0: {
			drawImageClipped(graphics, image, x, y, srcX, srcY, w, h);
			break;
		}
		case 1:
		case 2:
		case 3: {
			graphics.setClip(x, y, w, h);
			graphics.drawRegion(image, srcX, srcY, w, h, frame, x, y, 20);
			break;
		}
		case 4:
		case 5:
		case 6:
		case 7: {
			// rotated frames swap the clip's width and height
			graphics.setClip(x, y, h, w);
			graphics.drawRegion(image, srcX, srcY, w, h, frame, x, y, 20);
		}
		}

	}

	public static void drawRectOutline(Graphics graphics, int x, int y, int w, int h, int color) {
		// drawRect covers w+1 by h+1 pixels, so the clip is one larger to keep the right and
		// bottom edges.
		graphics.setClip(x, y, w + 1, h + 1);
		graphics.setColor(color);
		graphics.drawRect(x, y, w, h);
	}

	public static void drawImageAnchored(Graphics graphics, Image image, int x, int y, int w, int h, int srcX,
			int srcY, int imgW, int imgH, int anchor) {
		int drawX = x;
		// LEFT and TOP keep the image at the box edge and take precedence. With HCENTER, w 100 and
		// imgW 40, the image shifts 30 px.
		if ((anchor & 4) != 4) {
			if ((anchor & 1) == 1) {
				drawX += (w - imgW) / 2;
			} else if ((anchor & 8) == 8) {
				drawX += w - imgW;
			}
		}

		int drawY = y;
		if ((anchor & 16) != 16) {
			if ((anchor & 2) == 2) {
				drawY += (h - imgH) / 2;
			} else if ((anchor & 32) == 32) {
				drawY += h - imgH;
			}
		}

		drawImageClipped(graphics, image, drawX, drawY, srcX, srcY, imgW, imgH);
	}

	public static void drawImageTiled(Graphics graphics, Image image, int x, int y, int w, int h, int srcX, int srcY,
			int tileW, int tileH) {
		// A width or height of zero or less falls back to a single tile.
		if (w <= 0) {
			w = tileW;
		}

		if (h <= 0) {
			h = tileH;
		}

		for (int tx = 0; tx < w; tx += tileW) {
			// The last column and row are cut to what is left. With w 50 and tileW 20, the widths
			// are 20, 20 and 10.
			int cw = tx + tileW > w ? w - tx : tileW;

			for (int ty = 0; ty < h; ty += tileH) {
				int ch = ty + tileH > h ? h - ty : tileH;
				drawImageClipped(graphics, image, tx + x, ty + y, srcX, srcY, cw, ch);
			}
		}

	}

	public static void fillColoredRect(Graphics graphics, int x, int y, int w, int h, int color) {
		graphics.setClip(x, y, w, h);
		graphics.setColor(color);
		graphics.fillRect(x, y, w, h);
	}

	public static void drawStringColored(Graphics graphics, String text, int x, int y, int anchor, int color) {
		graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		graphics.setColor(color);
		graphics.drawString(text, x, y, anchor);
	}

	public static void drawStringDefault(Graphics graphics, String text, int x, int y, int color) {
		drawStringColored(graphics, text, x, y, 20, color);
	}

	/**
	 * Returns the x just past the text, so calls can be chained along a line.
	 */
	public static int drawStringAdvance(Graphics graphics, String text, int x, int y, int color) {
		drawStringColored(graphics, text, x, y, 20, color);
		return x + Fonts.font.stringWidth(text);
	}

	public static void drawFrameRects(Graphics graphics, int x, int y, int w, int h, int sideW, int sideH,
			int color) {
		graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		graphics.setColor(color);
		// Four bars form a border that is sideW thick on the left and right and sideH thick on the
		// top and bottom.
		graphics.fillRect(x, y, sideW, h);
		graphics.fillRect(x + w - sideW, y, sideW, h);
		graphics.fillRect(x, y, w, sideH);
		graphics.fillRect(x, y + h - sideH, w, sideH);
	}

	public static void setClipBottom(Graphics graphics) {
		graphics.setClip(0, GameConfig.topRect.height, GameConfig.screenWidth, GameConfig.topRect.height);
	}

	/**
	 * Like fillColoredRect, with corners rounded by the given arc width and height.
	 */
	public static void fillRoundRect(Graphics graphics, int x, int y, int w, int h, int arcW, int arcH, int color) {
		graphics.setClip(x, y, w, h);
		graphics.setColor(color);
		graphics.fillRoundRect(x, y, w, h, arcW, arcH);
	}

    /**
     * Draws the label of an item that has no name: its id, in white, where the name would stand.
     */
    public static void drawLabel(Graphics g, int label, int x, int y) {
        drawStringAdvance(g, "#".concat(String.valueOf(label)), x, y, 16777215);
    }

    /**
     * A reward as the bounty rows show it, by getLabel's kinds: kind 0 money in coins, any other
     * a count with the gift card icon.
     */
    public static void drawNumberWithIcon(Graphics graphics, byte kind, int amount, int x, int y) {
        if (kind == 0) {
            drawMoney(graphics, amount, x, y);
        } else {
            drawNumberIcon(graphics, amount, x, y);
        }
    }
}
