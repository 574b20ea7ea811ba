/*
 * Holds global static settings: screen size, layout rectangles derived from it, colored key-name
 * labels and numeric values read from a packed header resource. The static initializer sets
 * defaults. initLayout fills in the geometry and labels. loadHeader parses the header text, stores
 * counts here and stores a channel id into GameSettings. updateFlags reads platformId and keyMode,
 * so it takes effect only after those are set.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class GameConfig {
	public static boolean enabled;
	public static short screenWidth;
	public static short screenHeight;
	public static short halfWidth;
	public static short panelHeight;
	public static Rect fullRect;
	public static Rect topRect;
	public static String leftSoftKeyLabel;
	public static String rightSoftKeyLabel;
	public static String centerKeyLabel;
	public static String starKeyLabel;
	public static String hashKeyLabel;
	public static String leftRightKeyLabel;
	public static String upDownKeyLabel;
	public static String zeroKeyLabel;
	public static String digitOneLabel;
	public static String digitThreeLabel;
	public static String digitSevenLabel;
	public static String digitEightLabel;
	public static String digitNineLabel;
	public static String leftKeyLabel;
	public static String directionKeyLabel;
	public static boolean showIntro;
	public static boolean showTutorial;
	public static boolean isLoaded;
	public static short cursor;
	public static String titleText;
	public static String subtitleText;
	public static String versionText;
	public static byte platformId;
	public static byte keyMode;
	public static String infoText;
	public static boolean debugMode;
	public static byte columnCount;
	public static byte rowCount;
	public static short itemCount;
	public static short itemSeed;

	static {
		// platformId starts at 3, which matches neither case in updateFlags, so with the defaults
		// showIntro and showTutorial both stay true.
		GameConfig.isLoaded = false;
		GameConfig.cursor = 0;
		GameConfig.platformId = 3;
		GameConfig.keyMode = 0;
		GameConfig.columnCount = 0;
		GameConfig.rowCount = 0;
		GameConfig.itemCount = 0;
		GameConfig.itemSeed = 0;
		GameConfig.showIntro = true;
		GameConfig.showTutorial = true;
		GameConfig.enabled = true;
	}

	public static void initLayout(final short n, final short n2) {
		GameConfig.screenWidth = 360;
		GameConfig.screenHeight = 640;
		// screenHeight ends at 320, so halfWidth is 180 and topRect spans 360 by 320, while
		// fullRect is built from literals as 360 by 640.
		GameConfig.screenHeight = (short)320;
		GameConfig.halfWidth = (short)(GameConfig.screenWidth / 2);
		GameConfig.panelHeight = GameConfig.screenHeight;
		GameConfig.fullRect = new Rect(0, 0, 360, 640);
		GameConfig.topRect = new Rect(0, 0, GameConfig.screenWidth, GameConfig.panelHeight);
		// Each label is passed through TextBlock.colorText with the same color argument.
		GameConfig.leftSoftKeyLabel = TextBlock.colorText(16774663, "\u5de6\u8f6f\u952e");
		GameConfig.rightSoftKeyLabel = TextBlock.colorText(16774663, "\u53f3\u8f6f\u952e");
		GameConfig.centerKeyLabel = TextBlock.colorText(16774663, "\u4e2d\u95f4\u952e");
		GameConfig.starKeyLabel = TextBlock.colorText(16774663, "*\u952e");
		GameConfig.hashKeyLabel = TextBlock.colorText(16774663, "#\u952e");
		GameConfig.leftRightKeyLabel = TextBlock.colorText(16774663, "\u5de6\u53f3\u65b9\u5411\u952e");
		GameConfig.upDownKeyLabel = TextBlock.colorText(16774663, "\u4e0a\u4e0b\u65b9\u5411\u952e");
		GameConfig.zeroKeyLabel = TextBlock.colorText(16774663, "0\u952e");
		GameConfig.digitOneLabel = TextBlock.colorText(16774663, "\u6570\u5b57\u952e1");
		TextBlock.colorText(16774663, "\u6570\u5b57\u952e2");
		GameConfig.digitThreeLabel = TextBlock.colorText(16774663, "\u6570\u5b57\u952e3");
		TextBlock.colorText(16774663, "\u6570\u5b57\u952e4");
		TextBlock.colorText(16774663, "\u6570\u5b57\u952e5");
		TextBlock.colorText(16774663, "\u6570\u5b57\u952e6");
		GameConfig.digitSevenLabel = TextBlock.colorText(16774663, "\u6570\u5b57\u952e7");
		GameConfig.digitEightLabel = TextBlock.colorText(16774663, "\u6570\u5b57\u952e8");
		GameConfig.digitNineLabel = TextBlock.colorText(16774663, "\u6570\u5b57\u952e9");
		GameConfig.leftKeyLabel = TextBlock.colorText(16774663, "\u5de6\u65b9\u5411\u952e");
		GameConfig.directionKeyLabel = TextBlock.colorText(16774663, "\u65b9\u5411\u952e");
	}
	
	// reads a CRLF-separated header: two strings, then numeric settings, the last one in hex after a 2-char prefix
	public static String[] loadHeader() {
		String s = null;
		// Only one read into a 200-byte buffer is made, so the whole header must fit in 200 bytes;
		// unfilled bytes stay zero and become part of the string.
		final byte[] array = new byte[200];
		try {
			final InputStream resource = ResourceLoader.getInstance().openResource("/herobin/glvf_freme.bin");
			final DataInputStream input;
			(input = new DataInputStream(resource)).read(array);
			// The bytes are decoded with the platform's default charset.
			s = new String(array);
		}
		catch (IOException ex) {
			ex.printStackTrace();
		}
		final String[] array2 = new String[2];
		final String crlf = "\r\n";
		// Six successive CRLF offsets split the text into seven fields; each search starts two
		// characters past the previous break to step over the CRLF. If any break is absent,
		// indexOf gives -1 and a later substring call throws.
		final int index = s.indexOf(crlf);
		final int index2 = s.indexOf(crlf, index + 2);
		final int index3 = s.indexOf(crlf, index2 + 2);
		final int index4 = s.indexOf(crlf, index3 + 2);
		final int index5 = s.indexOf(crlf, index4 + 2);
		final int index6 = s.indexOf(crlf, index5 + 2);
		array2[0] = s.substring(0, index).trim();
		array2[1] = s.substring(index + 2, index2).trim();
		// Column and row counts are parsed as bytes, so a value outside -128..127 throws
		// NumberFormatException.
		GameConfig.columnCount = Byte.parseByte(s.substring(index2 + 2, index3).trim());
		GameConfig.rowCount = Byte.parseByte(s.substring(index3 + 2, index4).trim());
		// The fifth field goes to GameSettings rather than to this class.
		GameSettings.getInstance().channelId = Byte.parseByte(s.substring(index4 + 2, index5).trim());
		GameConfig.itemCount = Short.parseShort(s.substring(index5 + 2, index6).trim());
		// trim strips the trailing CRLF and the zero padding from the unused buffer; then the
		// first two characters are dropped and the rest is parsed as base 16, so "0x1A2B" yields
		// 6699.
		GameConfig.itemSeed = Short.parseShort((s = s.substring(index6 + 2).trim()).substring(2), 16);
		// Only the first two fields are returned; the other five are stored as side effects.
		return array2;
	}
	
	public static void updateFlags() {
		// Platform 0 with keyMode 1 hides the intro, and platform 1 with keyMode 0 hides the
		// tutorial. Any other combination leaves both flags as they were, and neither flag is ever
		// set back to true here.
		switch (GameConfig.platformId) {
		case 0: {
			if (GameConfig.keyMode == 1) {
				GameConfig.showIntro = false;
				break;
			}
			break;
		}
		case 1: {
			if (GameConfig.keyMode == 0) {
				GameConfig.showTutorial = false;
				break;
			}
			break;
		}
		}
	}
}
