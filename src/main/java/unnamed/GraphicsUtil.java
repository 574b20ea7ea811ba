/*
 * Loads the user-interface art into static fields on demand and draws parts of it. Most draws use
 * one trick: they clip the Graphics to a small rectangle and then draw the whole sheet shifted
 * left and up, so that only the wanted cell shows. loadImage is the one reader. It builds
 * "/dir/name" and, depending on GameConfig.enabled, decodes either a plain .png or a packed .pngx
 * whose missing PNG bytes it restores. Most loaders return early when their field is already set,
 * and most draw methods expect that load to have run. The grouped load and release methods near
 * the end batch this work for whole screens. Many draws leave the clip narrowed while others reset
 * it, and number drawing shares the digitBuffer and rewardDigits scratch arrays, so callers should
 * set their own clip before drawing.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Every member is static, so each image and sprite field works as one cache shared by all screens;
 * setting a field to null is how art is released.
 */
public final class GraphicsUtil {
   /**
    * Set by loadRechargeImage on each call; nothing in this class clears it.
    */
   public static Image rechargeImage;
   /**
    * Pixel width and height of one cell of the zt grid. For example, sourceCells row 3 {2, 3, 7}
    * maps to source x 26, y 42, width 91 and height 14.
    */
   public static byte[] cellScale = new byte[]{13, 14};
   /**
    * Each row is {column, row, width in cells} on the zt grid. drawZt scales the row by cellScale,
    * and levelIconIndex, typeIconIndex and raceIconIndex index into it.
    */
   private static byte[][] sourceCells = new byte[][]{{0, 0, 2}, {2, 0, 2}, {4, 0, 2}, {2, 3, 7}, {0, 1, 2}, {2, 1, 2}, {4, 1, 2}, {6, 1, 3}, {6, 0, 3}, {0, 2, 2}, {2, 2, 2}, {4, 2, 2}, {0, 3, 1}, {1, 3, 1}, {6, 2, 3}, {0, 4, 2}, {2, 4, 2}, {9, 0, 2}};
   private static byte[] szSize;
   /**
    * The four anim fields are reset together by resetAnim and begin with the same values in the
    * static block.
    */
   public static byte animState;
   public static byte animIndex;
   public static byte animDirty;
   public static byte animTick;
   /**
    * loadImage copies exactly these 16 bytes before each .pngx payload, and its copy lengths
    * depend on that size.
    */
   private static final byte[] pngHeader;
   /**
    * Exactly 12 bytes, copied by loadImage to the last 12 positions of the rebuilt buffer.
    */
   private static final byte[] pngTrailer;
   /**
    * The same Image is also assigned to newBoxAction.image, so both refer to one bitmap.
    */
   private static Image newBoxImage;
   public static SpriteSet newBoxAction;
   public static Image hpMpImage;
   public static Image loginImage;
   /**
    * Source widths in pixels. The third value of each iconSources row selects one of them, and
    * every icon is 11 pixels tall.
    */
   private static byte[] iconOffsets;
   /**
    * Rows of {source x, source y, index into iconOffsets} locating icons on the fontbag sheet.
    */
   private static int[][] iconSources;
   public static Image fontBagImage;
   public static Image welcomeImage;
   public static Image mainMenuImage;
   public static Image wingImage;
   private static Image fontsImage;
   /**
    * The fonts sheet is a grid of 12x12 cells, and fontCells entries are given in these cells.
    */
   private static final byte[] fontCellSize;
   /**
    * Seven glyph codes whose two-cell glyph drawFontChar spreads across three screen cells.
    */
   private static final byte[] doubleWidthCodes;
   /**
    * Indexed by glyph code; each row is {column, row, width in cells} on the fonts grid.
    */
   private static byte[][] fontCells;
   /**
    * Six digit sheets, "shuzi-0" to "shuzi-5", chosen by the imageIndex argument of the drawDigit
    * methods.
    */
   private static Image[] digitImages;
   public static Image bindImage;
   /**
    * Width and height of one digit cell on the shuzi sheets. Each drawDigitAdvance variant moves x
    * by the width, 6.
    */
   public static byte[] digitSize;
   public static Image questionImage;
   public static final int[] tagSize;
   private static Image ztImage;
   private static Image szImage;
   public static Image numImage;
   private static Image zi1Image;
   private static Image chestImage;
   private static SpriteBase coinSprites;
   private static SpriteBase expandSprites;
   private static SpriteBase itemsBoxSprites;
   /**
    * Only drawItemsBox uses it, and it keeps the value within 0..3.
    */
   private static int frameCounter;
   public static Image itemNoneImage;
   private static SpriteBase inputTipSprites;
   public static SpriteBase exitSprites;
   public static SpriteBase heroFlagSprites;
   private static SpriteBase lineCaptionSprites;
   private static SpriteBase captionSprites;
   private static final byte[] levelIconIndex;
   private static final byte[] typeIconIndex;
   private static final byte[] raceIconIndex;
   private static Image mapItemSelectImage;
   public static Image npcSelectImage;
   private static SpriteSet selectAction;
   public static Image skillNumImage;
   public static Image damageNumImage;
   /**
    * Row 0 is the large digit cell (17x24) and row 1 is the small one (11x14) on the damageNum
    * sheet.
    */
   private static byte[][] digitCellSizes;
   /**
    * In large mode, [0] is both the width of the leading sign cell and the x where digit 0 begins;
    * [1] is the height of the sign cell.
    */
   private static byte[] digitSpacing;
   /**
    * Where the small digits begin on the damageNum sheet: x 11 and y 48.
    */
   private static byte[] digitOffset;
   /**
    * Only [1][0] is read: the source x of the sign that drawNumber shows for non-negative values
    * in its second mode.
    */
   private static byte[][] signOffsets;
   /**
    * The plus glyph is 34x17, taken from source (122, 70).
    */
   private static byte[] plusSize;
   private static byte[] plusOffset;
   /**
    * The minus glyph is 35x17, taken from source (121, 87).
    */
   private static byte[] minusSize;
   private static byte[] minusOffset;
   /**
    * Scratch digits, least significant first, shared by drawNumber and drawScore. Ten slots hold
    * every digit of a non-negative int.
    */
   private static int[] digitBuffer;
   private static SpriteBase equipShadowSprites;
   public static Image smallMapImage;
   public static Image roundPromptImage;
   private static SpriteBase shadowSprites;
   public static Image pickBoxImage;
   private static Image roundOverImage;
   private static Image rewardNumImage;
   private static byte[] rewardSize;
   private static int[] rewardSpacing;
   private static int[] rewardDigits;
   private static Image[] rageHitImages;
   public static SpriteSet tombstoneAction;
   private static Image pickupTipImage;
   private static SpriteSet moneyBagAction;
   public static SpriteBase roundPromptSprites;
   private static Image helpFontImage;
   private static SpriteBase helpSprites;
   private static Image coverImage;
   private static Image gameLogoImage;
   public static Image headImage;
   private static Image blImage;
   private static Image lmImage;
   private static Image zlImage;
   public static Image race1Image;
   public static Image race2Image;
   private static Image zyImage;
   private static Image alphaImage;
   private static Image jyUiImage;
   public static SpriteBase jyUiSprites;
   public static SpriteSet yasuiAction;
   private static Image pingfenImage;
   public static Image adminImage;
   public static Image gmImage;
   private static Image requestImage;
   private static Image assignTextImage;

   /**
    * Unlike most loaders there is no null check, so each call reads the file again.
    */
   public static void loadRechargeImage() {
      rechargeImage = loadImage("ui", "recharge");
   }

   /**
    * Sets the counters to the same state as the static block, with animIndex taken from the
    * argument.
    */
   public static void resetAnim(int state, int index, int dirty, int tick) {
      animState = 0;
      animIndex = (byte)index;
      animDirty = 1;
      animTick = 0;
   }

   /**
    * Returns null when name is null, when a plain .png throws IOException (which is swallowed), or
    * when a .pngx cannot be read. Every caller's field can therefore stay null. A packed image is
    * rebuilt as header + payload + trailer: a 1000-byte .pngx becomes a 1028-byte buffer with the
    * header at 0..15, the payload at 16..1015 and the trailer at 1016..1027.
    */
   public static Image loadImage(String dir, String name) {
      Image image = null;
      StringBuffer path;
      (path = new StringBuffer()).append('/');
      if(dir != null) {
         path.append(dir);
         path.append('/');
      }

      // This check comes after the directory is appended, so a null name costs only the discarded
      // buffer.
      if(name == null) {
         return null;
      } else {
         path.append(name);
         byte[] data;
         // GameConfig.enabled chooses the packed .pngx format; otherwise the platform decodes the
         // .png by its resource name.
         if(!GameConfig.enabled) {
            path.append(".png");

            try {
               image = Image.createImage(path.toString());
            } catch (IOException e) {
               ;
            }
         } else {
            path.append(".pngx");
            // .pngx files lack the PNG signature, the IHDR chunk header and the IEND chunk; put them back
            if((data = readResourceBytes(path.toString())) != null) {
               // The rebuilt buffer is 28 bytes longer than the payload: 16 for the header and 12
               // for the trailer.
               byte[] png = new byte[data.length + 16 + 12];
               System.arraycopy(pngHeader, 0, png, 0, 16);
               System.arraycopy(data, 0, png, 16, data.length);
               System.arraycopy(pngTrailer, 0, png, png.length - 12, 12);
               // The byte-array form of createImage throws IllegalArgumentException on data it
               // cannot decode. That exception is not caught here, so it reaches the caller.
               image = Image.createImage(png, 0, png.length);
            }
         }

         return image;
      }
   }

   /**
    * Reads the whole resource one byte at a time into a buffer that grows in 1024-byte steps, then
    * trims it to the exact size. With 2500 bytes, capacity goes 1024 → 2048 → 3072 and the result
    * has length 2500. An empty resource gives a zero-length array; null comes back when
    * openResource gives null.
    */
   private static byte[] readResourceBytes(String path) {
      byte[] data = null;
      InputStream stream = null;

      try {
         if((stream = ResourceLoader.getInstance().openResource(path)) != null) {
            int length = 0;
            int capacity = 1024;
            data = new byte[1024];

            int read;
            while((read = stream.read()) != -1) {
               data[length] = (byte)read;
               // The buffer grows as soon as it is full, so the next write at data[length] is
               // always in range.
               if(++length >= capacity) {
                  capacity += 1024;
                  byte[] grown = new byte[capacity];
                  // Only the first length bytes are copied into the larger buffer; the new tail
                  // stays zero until it is written.
                  System.arraycopy(data, 0, grown, 0, length);
                  data = grown;
               }
            }

            // Trimming lets loadImage use data.length as the payload size.
            byte[] trimmed = new byte[length];
            System.arraycopy(data, 0, trimmed, 0, length);
            data = trimmed;
         }

         // Closes the stream on the normal path; the catch block below closes it when reading
         // fails.
         if(stream != null) {
            stream.close();
         }
      } catch (Exception e) {
         e.printStackTrace();
         try {
            if(stream != null) {
               stream.close();
            }
         } catch (Exception e2) {
         }
      }

      return data;
   }

   public static Image loadUiImage(String name) {
      return loadImage("ui", name);
   }

   /**
    * The index becomes the file name. For example, ("buff", 5) reads "/buff/5.png", or
    * "/buff/5.pngx" when packed.
    */
   public static Image loadIndexedUiImage(String dir, int index) {
      return loadImage(dir, new StringBuffer(String.valueOf(index)).toString());
   }

   /**
    * The image and its SpriteSet are created together. The set is given the image explicitly, and
    * the null test on the image keeps both from loading twice.
    */
   public static void loadNewBox() {
      if(GraphicsUtil.newBoxImage == null) {
         GraphicsUtil.newBoxImage = loadImage("ui", "newbox");
         GraphicsUtil.newBoxAction = new SpriteSet("ui_action", "newbox");
         GraphicsUtil.newBoxAction.image = GraphicsUtil.newBoxImage;
      }

   }

   /**
    * Needs loadNewBox to have run. The four corner frames (65, 68, 69, 71) are drawn with the
    * Graphics anchor values for top-left, top-right, bottom-left and bottom-right. The edges are
    * then tiled between the corners, with widths and heights taken from the frames' [2] and [3]
    * entries.
    */
   public static void drawNewBoxFrame(Graphics g, int x, int y, int width, int height) {
      GraphicsUtil.newBoxAction.drawFrameInClip(g, x, y, width, height, 65, 20);
      GraphicsUtil.newBoxAction.drawFrameInClip(g, x, y, width, height, 68, 24);
      GraphicsUtil.newBoxAction.drawFrameInClip(g, x, y, width, height, 69, 36);
      GraphicsUtil.newBoxAction.drawFrameInClip(g, x, y, width, height, 71, 40);
      int innerX = x + GraphicsUtil.newBoxAction.frames[65][2];
      // The top and bottom edges leave room for one corner width at each end: corner width times
      // two.
      int innerWidth = width - (GraphicsUtil.newBoxAction.frames[65][2] << 1);
      int innerY = y + GraphicsUtil.newBoxAction.frames[65][3];
      // The side edges are shortened by two frame-70 heights and three more pixels, so they stop
      // before the lower corners.
      int innerHeight = height - 2 * GraphicsUtil.newBoxAction.frames[70][3] - 3;
      // The top edge uses frame 66; the bottom edge below uses frame 67 but takes its tile height
      // from frame 66.
      GraphicsUtil.newBoxAction.drawFrameTiled(g, innerX, y, innerWidth, GraphicsUtil.newBoxAction.frames[66][3], 66);
      GraphicsUtil.newBoxAction.drawFrameTiled(g, innerX, y + height - GraphicsUtil.newBoxAction.frames[67][3], innerWidth, GraphicsUtil.newBoxAction.frames[66][3], 67);
      GraphicsUtil.newBoxAction.drawFrameTiled(g, x, innerY, GraphicsUtil.newBoxAction.frames[70][2], innerHeight, 70);
      // The right edge uses the last frame of the set rather than a fixed index.
      GraphicsUtil.newBoxAction.drawFrameTiled(g, x + width - GraphicsUtil.newBoxAction.frames[70][2], innerY, GraphicsUtil.newBoxAction.frames[70][2], innerHeight, GraphicsUtil.newBoxAction.frames.length - 1);
   }

   public static void drawNewBoxFrameAlpha(Graphics g, int x, int y, int width, int height, int color) {
      // The alpha is fixed at 255, so this draws the same as drawPanel at full opacity.
      drawPanel(g, x, y, width, height, color, 255);
   }

   /**
    * The frame is drawn first. The clip is then reset to the screen, since the corner and edge
    * draws can leave it narrowed. Finally the inside is filled 2 pixels in from each side: a
    * 100x40 panel at (10, 10) is filled over (12, 12, 96, 36).
    */
   public static void drawPanel(Graphics g, int x, int y, int width, int height, int color, int alpha) {
      drawNewBoxFrame(g, x, y, width, height);
      GameUtil.setClipScreen(g);
      UiRenderer.fillPattern(g, x + 2, y + 2, width - 4, height - 4, color, alpha);
   }

   public static void loadHpMp() {
      if(GraphicsUtil.hpMpImage == null) {
         GraphicsUtil.hpMpImage = loadImage("ui", "hpmp");
      }

   }

   public static void placeholder() {
   }

   public static void drawNavBar(Graphics g) {
      // Puts the side button 3 pixels above the bottom of the top rectangle, at x 2.
      drawSideButton(g, 2, GameConfig.topRect.height - 3);
   }

   public static void drawSideButton(Graphics g, int x, int y) {
      GraphicsUtil.newBoxAction.drawFrameTransformed(g, x, y - 1, 27, 36);
   }

   public static void drawSmallButton(Graphics g, int x, int y) {
      GraphicsUtil.newBoxAction.drawFrameTransformed(g, x, y, 34, 40);
   }

   /**
    * Uses the 19x12 region at (28, 10) of the login sheet, which loadLoginImage must have loaded.
    */
   public static void drawBubbleUp(Graphics g, int x, int y) {
      GameUtil.drawImageFlagged(g, GraphicsUtil.loginImage, x, y, 28, 10, 19, 12, 40);
   }

   public static void loadLoginImage() {
      GraphicsUtil.loginImage = loadImage("ui", "login");
   }

   public static void drawBubbleDown(Graphics g, int x, int y) {
      // Uses the 11x8 region at (18, 67) of the login sheet.
      GameUtil.drawImageClipped(g, GraphicsUtil.loginImage, x, y, 18, 67, 11, 8);
   }

   public static void loadFontBag() {
      if(GraphicsUtil.fontBagImage == null) {
         GraphicsUtil.fontBagImage = loadImage("ui", "fontbag");
      }

   }

   public static void loadWelcome() {
      if(GraphicsUtil.welcomeImage == null) {
         GraphicsUtil.welcomeImage = loadImage("ui", "welcome");
      }

   }

   public static void loadMainMenu() {
      if(GraphicsUtil.mainMenuImage == null) {
         GraphicsUtil.mainMenuImage = loadImage("ui", "mainmenu");
      }

   }

   public static void loadWing() {
      if(GraphicsUtil.wingImage == null) {
         GraphicsUtil.wingImage = loadImage("ui", "wing");
      }

   }

   /**
    * Loads fontbag if needed. The source rectangle comes from iconSources, with its width looked
    * up in iconOffsets. Index 12 {0, 44, 2} gives width 35, so the region is (0, 44, 35, 11).
    */
   public static void drawIcon(Graphics g, int index, int x, int y, int anchor) {
      loadFontBag();
      GameUtil.drawImageFlagged(g, GraphicsUtil.fontBagImage, x, y, GraphicsUtil.iconSources[index][0], GraphicsUtil.iconSources[index][1], GraphicsUtil.iconOffsets[GraphicsUtil.iconSources[index][2]], 11, 17);
   }

   /**
    * Builds one ImageFrame per id from the fontbag sheet without loading it, so loadFontBag must
    * already have run or the frames hold null. State 0 takes the icon's own region; any other
    * state takes the region just to its right, with the same width. For id 0 {0, 0, 1}, width 23:
    * state 0 gives (0, 0, 23, 11), otherwise (23, 0, 23, 11).
    */
   public static ImageFrame[] buildIconSprites(int[] ids, int state) {
      ImageFrame[] icons = new ImageFrame[ids.length];

      for(int i = 0; i < ids.length; ++i) {
         ImageFrame icon;
         (icon = new ImageFrame()).image = GraphicsUtil.fontBagImage;
         if(state == 0) {
            icon.region = new Rect(GraphicsUtil.iconSources[ids[i]][0], GraphicsUtil.iconSources[ids[i]][1], GraphicsUtil.iconOffsets[GraphicsUtil.iconSources[ids[i]][2]], 11);
         } else {
            icon.region = new Rect(GraphicsUtil.iconSources[ids[i]][0] + GraphicsUtil.iconOffsets[GraphicsUtil.iconSources[ids[i]][2]], GraphicsUtil.iconSources[ids[i]][1], GraphicsUtil.iconOffsets[GraphicsUtil.iconSources[ids[i]][2]], 11);
         }

         icons[i] = icon;
      }

      return icons;
   }

   /**
    * Directions 0 and 1 use a 10x6 clip and directions 2 and 3 a 6x10 clip. Each case shifts the
    * login sheet so that its own arrow falls inside the clip. Any other direction leaves the shift
    * at 0, which shows the sheet's corner. The clip is reset to the screen width and the
    * top-rectangle height afterwards.
    */
   public static void drawTooltipArrow(Graphics g, int direction, int x, int y) {
      if(direction < 2) {
         g.setClip(x, y, 10, 6);
      } else {
         g.setClip(x, y, 6, 10);
      }

      int drawX = 0;
      int drawY = 0;
      switch(direction) {
      case 0:
         drawX = x - 27;
         drawY = y - 23;
         break;
      case 1:
         drawX = x - 37;
         drawY = y - 23;
         break;
      case 2:
         drawX = x - 13;
         drawY = y - 22;
         break;
      case 3:
         drawX = x - 20;
         drawY = y - 22;
      }

      g.drawImage(GraphicsUtil.loginImage, drawX, drawY, 20);
      g.setClip(0, 0, GameConfig.screenWidth, GameConfig.topRect.height);
   }

   /**
    * Draws a vertical bar from the login sheet in three parts: a 6x3 top cap, 2-pixel strips
    * covering length − 11 pixels, and a 12x8 bottom cap. Style 1 reads rows 15 pixels lower than
    * style 0. For length 21, five strips fill y+3..y+12 and the cap starts at y+13, which equals y
    * + length − 8.
    */
   public static void drawVerticalBar(Graphics g, int style, int x, int y, int length) {
      int remaining = length;
      int left = x - 3;
      g.setClip(left, y, 6, 3);
      if(style == 0) {
         g.drawImage(GraphicsUtil.loginImage, left - 18, y - 32, 20);
      } else {
         g.drawImage(GraphicsUtil.loginImage, left - 18, y - 47, 20);
      }

      remaining -= 11;
      int rowY = y + 3;

      // With length 11 or less no strips are drawn, and the bottom cap follows the top cap
      // directly.
      for(int step = 0; step < remaining; step += 2) {
         g.setClip(left, rowY, 6, 2);
         if(style == 0) {
            g.drawImage(GraphicsUtil.loginImage, left - 18, rowY - 36, 20);
         } else {
            g.drawImage(GraphicsUtil.loginImage, left - 18, rowY - 51, 20);
         }

         rowY += 2;
      }

      // The cap's clip is placed from y + length, but the image is shifted from rowY. The two
      // agree only when the strips stop exactly at y + length − 8, as they do when length − 11 is
      // even.
      g.setClip(left - 3, y + length - 8, 12, 8);
      if(style == 0) {
         g.drawImage(GraphicsUtil.loginImage, left - 3 - 15, rowY - 39, 20);
      } else {
         g.drawImage(GraphicsUtil.loginImage, left - 3 - 15, rowY - 54, 20);
      }

   }

   /**
    * Draws a diagonal running down and to the left: a 5x5 head, then a fixed six 7x6 segments
    * (step 0, 3, … 15), each 3 pixels further left and down, then a 10x9 end piece. The clip is
    * left at the end piece.
    */
   public static void drawLeftDiagBar(Graphics g, int style, int x, int y, int length) {
      int drawX = x - 2;
      int drawY = y - 2;
      g.setClip(drawX, drawY, 5, 5);
      if(style == 0) {
         g.drawImage(GraphicsUtil.loginImage, drawX - 7, drawY - 30, 20);
      } else {
         g.drawImage(GraphicsUtil.loginImage, drawX - 7, drawY - 45, 20);
      }

      drawX -= 3;
      drawY += 2;

      // The condition step − 3 < 15 ends the loop at step 18, so the number of segments never
      // depends on the arguments.
      for(int step = 0; step - 3 < 15; step += 3) {
         g.setClip(drawX, drawY, 7, 6);
         if(style == 0) {
            g.drawImage(GraphicsUtil.loginImage, drawX, drawY - 30, 20);
         } else {
            g.drawImage(GraphicsUtil.loginImage, drawX, drawY - 45, 20);
         }

         drawX -= 3;
         drawY += 3;
      }

      g.setClip(drawX - 1, drawY - 2, 10, 9);
      if(style == 0) {
         g.drawImage(GraphicsUtil.loginImage, drawX - 1, drawY - 36 - 2, 20);
      } else {
         g.drawImage(GraphicsUtil.loginImage, drawX - 1, drawY - 51 - 2, 20);
      }

   }

   /**
    * Mirrors drawLeftDiagBar: the same six segments step 3 pixels right and down, and use other
    * columns of the login sheet.
    */
   public static void drawRightDiagBar(Graphics g, int style, int x, int y, int length) {
      int drawX = x + 2;
      int drawY = y - 2;
      g.setClip(drawX, drawY, 5, 5);
      if(style == 0) {
         g.drawImage(GraphicsUtil.loginImage, drawX - 27, drawY - 32, 20);
      } else {
         g.drawImage(GraphicsUtil.loginImage, drawX - 27, drawY - 47, 20);
      }

      int step = 0;
      ++drawX;
      drawY += 2;

      for(; step - 3 < 15; step += 3) {
         g.setClip(drawX, drawY, 7, 6);
         if(style == 0) {
            g.drawImage(GraphicsUtil.loginImage, drawX - 34, drawY - 31, 20);
         } else {
            g.drawImage(GraphicsUtil.loginImage, drawX - 34, drawY - 46, 20);
         }

         drawX += 3;
         drawY += 3;
      }

      g.setClip(drawX - 3, drawY - 3, 10, 9);
      if(style == 0) {
         g.drawImage(GraphicsUtil.loginImage, drawX - 3 - 35, drawY - 3 - 37, 20);
      } else {
         g.drawImage(GraphicsUtil.loginImage, drawX - 3 - 35, drawY - 3 - 52, 20);
      }

   }

   public static void loadFonts() {
      if(GraphicsUtil.fontsImage == null) {
         GraphicsUtil.fontsImage = loadImage("ui", "fonts");
      }

   }

   /**
    * Draws glyph code from the fonts grid. Width-2 glyphs whose code is in doubleWidthCodes are
    * split: the left source cell goes at x, the next source cell at x + 24, and the middle cell is
    * left blank. Code 8 {1, 2, 2} draws source (12, 24) at x and source (24, 24) at x + 24. Code 9
    * {3, 2, 3} draws normally with a 36-pixel clip from source (36, 24).
    */
   public static void drawFontChar(Graphics g, int code, int x, int y) {
      byte cells = GraphicsUtil.fontCells[code][2];
      boolean split = false;
      if(GraphicsUtil.fontCells[code][2] == 2) {
         // The loop bound 7 matches the length of doubleWidthCodes; codes of other widths are
         // never looked up.
         for(int i = 0; i < 7; ++i) {
            if(code == GraphicsUtil.doubleWidthCodes[i]) {
               cells = (byte)(cells + 1);
               split = true;
               break;
            }
         }
      }

      // In the split case this clip is replaced by the two single-cell clips below.
      g.setClip(x, y, cells * GraphicsUtil.fontCellSize[0], GraphicsUtil.fontCellSize[1]);
      if(split) {
         g.setClip(x, y, GraphicsUtil.fontCellSize[0], GraphicsUtil.fontCellSize[1]);
         g.drawImage(GraphicsUtil.fontsImage, x - GraphicsUtil.fontCells[code][0] * GraphicsUtil.fontCellSize[0], y - GraphicsUtil.fontCells[code][1] * GraphicsUtil.fontCellSize[1], 20);
         g.setClip(x + 2 * GraphicsUtil.fontCellSize[0], y, GraphicsUtil.fontCellSize[0], GraphicsUtil.fontCellSize[1]);
         // Shifting the sheet by one cell less than the left half puts source column +1 under the
         // clip at x + 24.
         g.drawImage(GraphicsUtil.fontsImage, x + GraphicsUtil.fontCellSize[0] - GraphicsUtil.fontCells[code][0] * GraphicsUtil.fontCellSize[0], y - GraphicsUtil.fontCells[code][1] * GraphicsUtil.fontCellSize[1], 20);
      } else {
         g.drawImage(GraphicsUtil.fontsImage, x - GraphicsUtil.fontCells[code][0] * GraphicsUtil.fontCellSize[0], y - GraphicsUtil.fontCells[code][1] * GraphicsUtil.fontCellSize[1], 20);
      }

      g.setClip(0, 0, GameConfig.screenWidth, GameConfig.topRect.height);
   }

   public static void drawClipBox(Graphics g, int x, int y, int width, int height, int frame, int anchor) {
      // Always shows the fixed 71x11 region at row 74 of the fonts sheet, then resets the clip.
      g.setClip(x, y, 71, 11);
      g.drawImage(GraphicsUtil.fontsImage, x, y - 74, 20);
      g.setClip(0, 0, GameConfig.screenWidth, GameConfig.topRect.height);
   }

   public static void loadBind() {
      if(GraphicsUtil.bindImage == null) {
         GraphicsUtil.bindImage = loadImage("ui", "bind");
      }

   }

   /**
    * The array is created only once. A failed file leaves a null entry, and it is not retried
    * while the array exists.
    */
   public static void loadDigits() {
      if(GraphicsUtil.digitImages != null) {
         return;
      } else {
         GraphicsUtil.digitImages = new Image[6];

         for(int i = 0; i < 6; ++i) {
            GraphicsUtil.digitImages[i] = loadImage("ui", "shuzi-".concat(String.valueOf(i)));
         }

      }
   }

   /**
    * Digit d is read from source x 39 + 6·d; for example, digit 3 comes from x 57. The clip is
    * left set.
    */
   public static void drawDigit(Graphics g, int imageIndex, int digit, int x, int y) {
      g.setClip(x, y, GraphicsUtil.digitSize[0], GraphicsUtil.digitSize[1]);
      g.drawImage(GraphicsUtil.digitImages[imageIndex], x - 39 - GraphicsUtil.digitSize[0] * digit, y, 20);
   }

   /**
    * A negative index falls back to sheet 0. The return value is the right edge, so calls can be
    * chained along a row.
    */
   public static int drawDigitAdvance(Graphics g, int imageIndex, int x, int y) {
      if(imageIndex < 0) {
         imageIndex = 0;
      }

      g.setClip(x, y, GraphicsUtil.digitSize[0], GraphicsUtil.digitSize[1]);
      g.drawImage(GraphicsUtil.digitImages[imageIndex], x - 33, y, 20);
      return x + GraphicsUtil.digitSize[0];
   }

   /**
    * Shows only 4 pixels from source x 29 but still advances a full 6-pixel cell, leaving a
    * 2-pixel gap.
    */
   public static int drawDigitAdvanceWide(Graphics g, int imageIndex, int x, int y) {
      g.setClip(x, y, 4, GraphicsUtil.digitSize[1]);
      g.drawImage(GraphicsUtil.digitImages[imageIndex], x - 29, y, 20);
      return x + GraphicsUtil.digitSize[0];
   }

   /**
    * Shows 2 pixels from source x 106 and advances 6.
    */
   public static int drawDigitAdvanceNarrow(Graphics g, int imageIndex, int x, int y) {
      g.setClip(x, y, 2, GraphicsUtil.digitSize[1]);
      g.drawImage(GraphicsUtil.digitImages[imageIndex], x - 106, y, 20);
      return x + GraphicsUtil.digitSize[0];
   }

   public static int drawDigitAdvanceTiny(Graphics g, int imageIndex, int x, int y) {
      g.setClip(x, y, GraphicsUtil.digitSize[0], GraphicsUtil.digitSize[1]);
      g.drawImage(GraphicsUtil.digitImages[imageIndex], x - 100, y, 20);
      return x + GraphicsUtil.digitSize[0];
   }

   /**
    * Takes a 7x9 region at source x 8 of sheet 0, resets the clip, and returns x + 8 for the next
    * piece.
    */
   public static int drawColon(Graphics g, int x, int y) {
      g.setClip(x, y, 7, 9);
      g.drawImage(GraphicsUtil.digitImages[0], x - 8, y, 20);
      g.setClip(0, 0, GameConfig.screenWidth, GameConfig.topRect.height);
      return x + 8;
   }

   /**
    * Takes a 13x9 region at source x 16 of sheet 0; unlike drawColon it does not return the next
    * x.
    */
   public static void drawSlash(Graphics g, int x, int y) {
      g.setClip(x, y, 13, 9);
      g.drawImage(GraphicsUtil.digitImages[0], x - 16, y, 20);
      g.setClip(0, 0, GameConfig.screenWidth, GameConfig.topRect.height);
   }

   public static void loadQuestion() {
      if(GraphicsUtil.questionImage == null) {
         GraphicsUtil.questionImage = loadImage("ui", "wenhao");
      }

   }

   public static void drawQuestion(Graphics g, int x, int y) {
      // Anchor 3 centres the image horizontally and vertically on a fixed point.
      g.drawImage(GraphicsUtil.questionImage, 263, 105, 3);
   }

   public static void loadZt() {
      if(GraphicsUtil.ztImage == null) {
         GraphicsUtil.ztImage = loadImage("ui", "zt");
      }

   }

   /**
    * Requires loadZt. The cell's grid position is scaled by cellScale: cell 3 draws source (26,
    * 42, 91, 14).
    */
   public static void drawZt(Graphics g, int cell, int x, int y, int anchor) {
      GameUtil.drawImageFlagged(g, GraphicsUtil.ztImage, x, y, GraphicsUtil.sourceCells[cell][0] * GraphicsUtil.cellScale[0], GraphicsUtil.sourceCells[cell][1] * GraphicsUtil.cellScale[1], GraphicsUtil.sourceCells[cell][2] * GraphicsUtil.cellScale[0], GraphicsUtil.cellScale[1], anchor);
   }

   public static void loadSz() {
      GraphicsUtil.szImage = loadImage("ui", "sz");
   }

   public static void drawSz(Graphics g, int digit, int x, int y) {
      g.setClip(146, y, GraphicsUtil.szSize[0], GraphicsUtil.szSize[1]);
      // The shift puts digit d, at source x 7·d, under a 7x10 clip.
      g.drawImage(GraphicsUtil.szImage, 146 - digit * GraphicsUtil.szSize[0], y, 20);
   }

   /**
    * Draws the text eight times, offset by one pixel in each direction, in the outline colour,
    * then once in colour on top. The clip is widened first so the outline is not cut off. Every
    * call uses the top-left anchor.
    */
   public static void drawOutlinedString(Graphics g, String text, int x, int y, int color, int outlineColor, int flags) {
      g.setClip(0, 0, GameConfig.screenWidth, GameConfig.topRect.height);
      g.setColor(outlineColor);
      g.drawString(text, x - 1, y, 20);
      g.drawString(text, x + 1, y, 20);
      g.drawString(text, x - 1, y - 1, 20);
      g.drawString(text, x - 1, y + 1, 20);
      g.drawString(text, x + 1, y - 1, 20);
      g.drawString(text, x + 1, y + 1, 20);
      g.drawString(text, x, y - 1, 20);
      g.drawString(text, x, y + 1, 20);
      g.setColor(color);
      g.drawString(text, x, y, 20);
   }

   public static void loadNum() {
      GraphicsUtil.numImage = loadImage("ui", "num");
   }

   /**
    * The num sheet is a grid of 6x9 cells; column 2, row 1 reads source (12, 9).
    */
   public static void drawNum(Graphics g, int column, int row, int x, int y) {
      g.setClip(x, y, 6, 9);
      g.drawImage(GraphicsUtil.numImage, x - column * 6, y - row * 9, 20);
   }

   public static void loadZi1() {
      if(GraphicsUtil.zi1Image == null) {
         GraphicsUtil.zi1Image = loadImage("ui", "zi1");
      }

   }

   public static void loadChest() {
      if(GraphicsUtil.chestImage == null) {
         GraphicsUtil.chestImage = loadImage("ui", "chest");
      }

   }

   public static void loadCoinSprites() {
      if(GraphicsUtil.coinSprites == null) {
         Image image = loadImage("ui", "jinbi");
         GraphicsUtil.coinSprites = new SpriteBase();
         // Each frame is {x, y, width, height} on the jinbi sheet. drawRewardNumber uses frames 5
         // and 6.
         short[][] frames = new short[][]{{0, 0, 10, 11}, {11, 0, 10, 11}, {22, 0, 10, 11}, {46, 0, 12, 11}, {33, 0, 13, 11}, {58, 0, 11, 12}, {69, 0, 13, 12}, {82, 0, 12, 12}, {94, 0, 12, 12}};
         GraphicsUtil.coinSprites.image = image;
         GraphicsUtil.coinSprites.frames = frames;
      }

   }

   /**
    * Unlike the other sprite getters, this one loads on first use, so it never returns a set that
    * was never loaded.
    */
   public static SpriteBase getCoinSprites() {
      if(GraphicsUtil.coinSprites == null) {
         loadCoinSprites();
      }

      return GraphicsUtil.coinSprites;
   }

   public static void loadExpandSprites() {
      if(GraphicsUtil.expandSprites == null) {
         Image image = loadImage("ui", "expand");
         GraphicsUtil.expandSprites = new SpriteBase();
         GraphicsUtil.expandSprites.image = image;
         short[][] frames = new short[][]{{0, 0, 10, 10}, {10, 0, 10, 10}};
         GraphicsUtil.expandSprites.frames = frames;
      }

   }

   /**
    * Returns null until loadExpandSprites has run.
    */
   public static SpriteBase getExpandSprites() {
      return GraphicsUtil.expandSprites;
   }

   public static void loadItemsBoxSprites() {
      if(GraphicsUtil.itemsBoxSprites == null) {
         Image image = loadImage("ui", "itemsbox");
         GraphicsUtil.itemsBoxSprites = new SpriteBase();
         // Frames 9–12 are the 7x7 corners that drawItemsBox uses.
         short[][] frames = new short[][]{{0, 0, 26, 26}, {26, 0, 26, 26}, {52, 0, 26, 26}, {78, 0, 26, 26}, {106, 1, 26, 26}, {0, 28, 34, 36}, {34, 28, 34, 36}, {68, 28, 34, 36}, {103, 27, 26, 26}, {0, 64, 7, 7}, {21, 64, 7, 7}, {0, 85, 7, 7}, {21, 85, 7, 7}, {61, 64, 26, 26}};
         GraphicsUtil.itemsBoxSprites.frames = frames;
         GraphicsUtil.itemsBoxSprites.image = image;
      }

   }

   public static SpriteBase getItemsBoxSprites() {
      return GraphicsUtil.itemsBoxSprites;
   }

   /**
    * Needs loadItemsBoxSprites. The counter advances on each call and wraps within 0..3. When
    * phase / 2 is 0 (counter values 0 and 1) the box grows by one pixel on every side. Starting
    * from 0, successive calls give phases 1, 2, 3, 0, 1, 2… and so draw grown, plain, plain,
    * grown, grown, plain, making a pulse that switches every two calls.
    */
   public static void drawItemsBox(Graphics g, int x, int y, int width, int height) {
      int phase = ++GraphicsUtil.frameCounter % 4;
      GraphicsUtil.frameCounter = phase;
      if(phase / 2 == 0) {
         --x;
         --y;
         width += 2;
         height += 2;
      }

      GraphicsUtil.itemsBoxSprites.drawFrameInClip(g, x, y, width, height, 9, 20);
      GraphicsUtil.itemsBoxSprites.drawFrameInClip(g, x, y, width, height, 10, 24);
      GraphicsUtil.itemsBoxSprites.drawFrameInClip(g, x, y, width, height, 11, 36);
      GraphicsUtil.itemsBoxSprites.drawFrameInClip(g, x, y, width, height, 12, 40);
   }

   public static void loadItemNone() {
      if(GraphicsUtil.itemNoneImage == null) {
         GraphicsUtil.itemNoneImage = loadImage("ui", "itemnone");
      }

   }

   public static void loadInputTipSprites() {
      if(GraphicsUtil.inputTipSprites == null) {
         GraphicsUtil.inputTipSprites = new SpriteBase();
         // Two 83x11 frames, stacked 12 pixels apart on the inputTip sheet.
         short[][] frames = new short[][]{{0, 0, 83, 11}, {0, 12, 83, 11}};
         GraphicsUtil.inputTipSprites.frames = frames;
         GraphicsUtil.inputTipSprites.image = loadImage("ui", "inputTip");
      }

   }

   public static SpriteBase getInputTipSprites() {
      return GraphicsUtil.inputTipSprites;
   }

   public static void loadExitSprites() {
      if(GraphicsUtil.exitSprites == null) {
         GraphicsUtil.exitSprites = new SpriteBase();
         // Frames 1 and 3 are the same rectangle, so a four-step cycle shows that piece twice.
         short[][] frames = new short[][]{{0, 0, 11, 5}, {11, 0, 14, 5}, {25, 0, 16, 5}, {11, 0, 14, 5}};
         GraphicsUtil.exitSprites.frames = frames;
         GraphicsUtil.exitSprites.image = loadImage("ui", "exit");
      }

   }

   public static void loadHeroFlagSprites() {
      if(GraphicsUtil.heroFlagSprites == null) {
         GraphicsUtil.heroFlagSprites = new SpriteBase();
         short[][] frames = new short[][]{{0, 0, 8, 12}, {8, 0, 6, 12}, {14, 0, 8, 12}, {22, 0, 10, 12}};
         GraphicsUtil.heroFlagSprites.frames = frames;
         GraphicsUtil.heroFlagSprites.image = loadImage("ui", "heroflag");
      }

   }

   /**
    * Builds 40 frames of {x, y, width, height}, all 13 pixels tall. The first 14 form a grid of
    * seven 25-pixel columns: frame 9 gets (50, 13). Frames 14 and up are set one by one, because
    * their widths vary.
    */
   public static void loadLineCaptionSprites() {
      if(GraphicsUtil.lineCaptionSprites != null) {
         return;
      } else {
         GraphicsUtil.lineCaptionSprites = new SpriteBase();
         short[][] frames = new short[40][4];

         int i;
         for(i = 0; i < 14; ++i) {
            frames[i][0] = (short)(i % 7 * 25);
            frames[i][1] = (short)(i / 7 * 13);
            frames[i][2] = 25;
            frames[i][3] = 13;
         }

         frames[14][0] = 0;
         frames[14][1] = 26;
         frames[14][2] = 37;
         frames[14][3] = 13;
         frames[15][0] = 37;
         frames[15][1] = 26;
         frames[15][2] = 61;
         frames[15][3] = 13;
         frames[16][0] = 98;
         frames[16][1] = 26;
         frames[16][2] = 25;
         frames[16][3] = 13;
         frames[17][0] = 123;
         frames[17][1] = 26;
         frames[17][2] = 50;
         frames[17][3] = 13;
         frames[18][0] = 0;
         frames[18][1] = 39;
         frames[18][2] = 48;
         frames[18][3] = 13;
         frames[19][0] = 48;
         frames[19][1] = 39;
         frames[19][2] = 24;
         frames[19][3] = 13;
         frames[20][0] = 73;
         frames[20][1] = 39;
         frames[20][2] = 24;
         frames[20][3] = 13;
         frames[21][0] = 98;
         frames[21][1] = 39;
         frames[21][2] = 25;
         frames[21][3] = 13;
         frames[22][0] = 123;
         frames[22][1] = 39;
         frames[22][2] = 24;
         frames[22][3] = 13;
         frames[23][0] = 148;
         frames[23][1] = 39;
         frames[23][2] = 25;
         frames[23][3] = 13;
         frames[24][0] = 0;
         frames[24][1] = 52;
         frames[24][2] = 25;
         frames[24][3] = 13;
         frames[25][0] = 25;
         frames[25][1] = 52;
         frames[25][2] = 24;
         frames[25][3] = 13;
         frames[26][0] = 49;
         frames[26][1] = 52;
         frames[26][2] = 49;
         frames[26][3] = 13;
         frames[27][0] = 98;
         frames[27][1] = 52;
         frames[27][2] = 25;
         frames[27][3] = 13;
         frames[28][0] = 123;
         frames[28][1] = 52;
         frames[28][2] = 25;
         frames[28][3] = 13;
         frames[29][0] = 0;
         frames[29][1] = 65;
         frames[29][2] = 49;
         frames[29][3] = 13;
         frames[30][0] = 49;
         frames[30][1] = 65;
         frames[30][2] = 36;
         frames[30][3] = 13;
         frames[31][0] = 86;
         frames[31][1] = 65;
         frames[31][2] = 35;
         frames[31][3] = 13;
         frames[32][0] = 122;
         frames[32][1] = 65;
         frames[32][2] = 23;
         frames[32][3] = 13;

         // The loop runs once, with i = 0, so it sets only frames 33, 34 and 35.
         for(i = 0; i < 1; ++i) {
            frames[i + 33][0] = 147;
            frames[i + 33][1] = 26;
            frames[i + 33][2] = 25;
            frames[i + 33][3] = 13;
            frames[i + 34][0] = 146;
            frames[i + 34][1] = 65;
            frames[i + 34][2] = 25;
            frames[i + 34][3] = 13;
            frames[i + 35][0] = 148;
            frames[i + 35][1] = 52;
            frames[i + 35][2] = 25;
            frames[i + 35][3] = 13;
         }

         frames[36][0] = 0;
         frames[36][1] = 78;
         frames[36][2] = 25;
         frames[36][3] = 13;
         frames[37][0] = 26;
         frames[37][1] = 78;
         frames[37][2] = 37;
         frames[37][3] = 13;
         frames[38][0] = 64;
         frames[38][1] = 78;
         frames[38][2] = 49;
         frames[38][3] = 13;
         frames[39][0] = 114;
         frames[39][1] = 78;
         frames[39][2] = 49;
         frames[39][3] = 13;
         GraphicsUtil.lineCaptionSprites.frames = frames;
         GraphicsUtil.lineCaptionSprites.image = loadImage("ui", "linecaption");
      }
   }

   /**
    * There is no null check, so each call builds a new set and reads ui/caption again.
    */
   public static void loadCaptionSprites() {
      GraphicsUtil.captionSprites = new SpriteBase();
      // Frame 43 starts at the origin like frame 0 but is 92 wide instead of 89.
      short[][] frames = new short[][]{{0, 0, 89, 13}, {0, 13, 89, 13}, {0, 27, 65, 17}, {0, 44, 37, 13}, {0, 57, 48, 11}, {59, 57, 11, 11}, {48, 57, 11, 11}, {0, 68, 50, 13}, {0, 82, 68, 13}, {0, 95, 49, 13}, {0, 108, 49, 13}, {0, 121, 49, 13}, {0, 134, 49, 13}, {0, 147, 49, 13}, {0, 160, 37, 13}, {53, 109, 49, 13}, {52, 122, 49, 13}, {71, 28, 47, 11}, {71, 40, 47, 11}, {120, 40, 45, 11}, {71, 52, 47, 11}, {118, 53, 47, 11}, {71, 65, 94, 11}, {75, 80, 50, 11}, {56, 96, 33, 11}, {89, 96, 32, 11}, {121, 96, 34, 11}, {52, 134, 79, 13}, {51, 160, 49, 13}, {51, 148, 84, 12}, {103, 160, 49, 13}, {91, 0, 49, 13}, {0, 173, 49, 13}, {0, 186, 72, 13}, {51, 173, 49, 13}, {101, 173, 49, 13}, {73, 186, 49, 13}, {0, 199, 73, 13}, {102, 109, 49, 13}, {73, 199, 49, 13}, {118, 28, 24, 11}, {142, 28, 24, 11}, {38, 44, 25, 13}, {0, 0, 92, 13}, {0, 211, 107, 13}, {92, 223, 49, 13}, {101, 121, 49, 12}, {0, 236, 63, 11}, {63, 236, 63, 13}, {126, 236, 8, 13}, {134, 236, 8, 13}, {142, 236, 10, 13}, {0, 247, 49, 13}, {0, 260, 49, 13}, {49, 260, 48, 13}, {97, 260, 49, 13}, {0, 273, 73, 13}, {74, 24, 90, 21}};
      GraphicsUtil.captionSprites.frames = frames;
      GraphicsUtil.captionSprites.image = loadImage("ui", "caption");
   }

   /**
    * Returns null until loadCaptionSprites has run.
    */
   public static SpriteBase getCaptionSprites() {
      return GraphicsUtil.captionSprites;
   }

   public static void drawLevelIcon(Graphics g, int level, int x, int y, int anchor) {
      // The level is 1-based and the table has two entries. Level 1 draws sourceCells[2], level 2
      // draws sourceCells[10], and any other level is out of range.
      drawZt(g, GraphicsUtil.levelIconIndex[level - 1], x, y, 20);
   }

   public static void drawTypeIcon(Graphics g, int type, int x, int y, int anchor) {
      // Type is 1-based over five entries; type 1 draws sourceCells[7].
      drawZt(g, GraphicsUtil.typeIconIndex[type - 1], x, y, anchor);
   }

   /**
    * Race is 1-based. Icons are 50 pixels wide in rows of three, and the rows start at y 67 and
    * step by 14. Race 4 becomes 3 after the decrement and reads source (0, 81).
    */
   public static void drawRaceIconZt(Graphics g, int race, int x, int y, int anchor) {
      --race;
      GameUtil.drawImageFlagged(g, GraphicsUtil.ztImage, x, y, race % 3 * 50, 67 + race / 3 * GraphicsUtil.cellScale[1], 50, GraphicsUtil.cellScale[1], 20);
   }

   public static void drawRaceIconAt145(Graphics g, int race, int x, int y, int anchor) {
      // Index 0 or 1 picks sourceCells[12] or [13].
      drawZt(g, GraphicsUtil.raceIconIndex[race], 145, y, 20);
   }

   public static void loadMapItemSelect() {
      if(GraphicsUtil.mapItemSelectImage == null) {
         GraphicsUtil.mapItemSelectImage = loadImage("ui", "mapitemselect");
      }

   }

   public static Image getMapItemSelect() {
      return GraphicsUtil.mapItemSelectImage;
   }

   /**
    * The select SpriteSet is created together with the npcselect image, but it is not given an
    * image; drawSelect passes one in.
    */
   public static void loadNpcSelect() {
      if(GraphicsUtil.npcSelectImage == null) {
         GraphicsUtil.npcSelectImage = loadImage("ui", "npcselect");
         GraphicsUtil.selectAction = new SpriteSet("ui_action", "select");
      }

   }

   public static void drawSelect(Graphics g, Image image, int x, int y, int anchor) {
      SpriteSet.drawActionFrame(g, GraphicsUtil.selectAction, image, 0, 0, x, y);
   }

   public static void loadSkillNum() {
      if(GraphicsUtil.skillNumImage == null) {
         GraphicsUtil.skillNumImage = loadImage("ui", "skillnum");
      }

   }

   public static void loadDamageNum() {
      if(GraphicsUtil.damageNumImage == null) {
         GraphicsUtil.damageNumImage = loadImage("ui", "damageNum");
      }

   }

   /**
    * Draws one digit cell from damageNum and returns the x just past it. Large cells are 17x24 and
    * start 20 pixels into the sheet. Style 1 reads the top band, styles 0 and 3 the band below,
    * and other styles draw nothing but still advance. Small cells are 11x14 from origin (11, 48).
    * Row 0 reads y 48, row 1 y 62, and row 2 y 76, or y 90 for style 1. Large digit 4 reads source
    * x 88; small digit 7 reads source x 88.
    */
   private static int drawDigitCell(Graphics g, byte style, boolean large, int row, int digit, int x, int y) {
      int drawY;
      if(large) {
         g.setClip(x, y, GraphicsUtil.digitCellSizes[0][0], GraphicsUtil.digitCellSizes[0][1]);
         // In this branch drawY holds an x: the sheet's left edge for the large digit.
         drawY = x - digit * GraphicsUtil.digitCellSizes[0][0] - GraphicsUtil.digitSpacing[0];
         if(style == 1) {
            g.drawImage(GraphicsUtil.damageNumImage, drawY, y, 20);
         } else if(style == 0 || style == 3) {
            g.drawImage(GraphicsUtil.damageNumImage, drawY, y - GraphicsUtil.digitCellSizes[0][1], 20);
         }

         return x + GraphicsUtil.digitCellSizes[0][0];
      } else {
         g.setClip(x, y, GraphicsUtil.digitCellSizes[1][0], GraphicsUtil.digitCellSizes[1][1]);
         drawY = y - GraphicsUtil.digitOffset[1];
         int drawX = x - GraphicsUtil.digitOffset[0] - digit * GraphicsUtil.digitCellSizes[1][0];
         if(row == 2) {
            if(style == 1) {
               drawY -= 3 * GraphicsUtil.digitCellSizes[1][1];
            } else {
               drawY -= 2 * GraphicsUtil.digitCellSizes[1][1];
            }
         } else if(row == 1) {
            drawY -= GraphicsUtil.digitCellSizes[1][1];
         }

         g.drawImage(GraphicsUtil.damageNumImage, drawX, drawY, 20);
         return x + GraphicsUtil.digitCellSizes[1][0];
      }
   }

   /**
    * Splits |value| into digitBuffer, least significant first: 305 gives [5, 0, 3]. The digits are
    * then drawn from the top index down, so the leading digit comes first; 0 gives the single
    * digit 0. Large mode starts 17 pixels left of x and, for positive values only, first draws a
    * 20-pixel sign cell. Small mode puts an 11-pixel sign cell just left of x and the digits from
    * x onward.
    */
   public static void drawNumber(Graphics g, byte style, int mode, int value, boolean large, int x, int y) {
      if(GraphicsUtil.damageNumImage == null) {
         loadDamageNum();
      }

      int count = 0;
      int rest;
      Fonts.digitCount(rest = Math.abs(value));
      while(true) {
         GraphicsUtil.digitBuffer[count] = rest % 10;
         ++count;
         // Stopping once rest is below 10 makes the loop store at least one digit, and at most ten
         // for an int.
         if(rest < 10) {
            break;
         }

         rest /= 10;
      }

      if(large) {
         int drawX = x - GraphicsUtil.digitCellSizes[0][0];
         if(value > 0) {
            g.setClip(drawX, y, GraphicsUtil.digitSpacing[0], GraphicsUtil.digitSpacing[1]);
            if(style == 1) {
               g.drawImage(GraphicsUtil.damageNumImage, drawX, y, 20);
            } else if(style == 0 || style == 3) {
               g.drawImage(GraphicsUtil.damageNumImage, drawX, y - GraphicsUtil.digitCellSizes[0][1], 20);
            }

            drawX += GraphicsUtil.digitSpacing[0];
         }

         for(int i = count - 1; i >= 0; --i) {
            drawX = drawDigitCell(g, style, true, 0, GraphicsUtil.digitBuffer[i], drawX, y);
         }

         return;
      }

      int signX = x - GraphicsUtil.digitCellSizes[1][0];
      // Mode 0 picks the band by sign. Negative values take the sign and digits from row 1 (y 62).
      // Others take row 2, whose band depends on style: y 76 for style 0, y 90 otherwise.
      if(mode == 0) {
         if(value < 0) {
            g.setClip(signX, y, GraphicsUtil.digitCellSizes[1][0], GraphicsUtil.digitCellSizes[1][1]);
            int signY = y - GraphicsUtil.digitOffset[1] - GraphicsUtil.digitCellSizes[1][1];
            g.drawImage(GraphicsUtil.damageNumImage, signX, signY, 20);

            for(int i = count - 1; i >= 0; --i) {
               x = drawDigitCell(g, style, false, 1, GraphicsUtil.digitBuffer[i], x, y);
            }

            return;
         }

         g.setClip(signX, y, GraphicsUtil.digitCellSizes[1][0], GraphicsUtil.digitCellSizes[1][1]);
         int signY;
         if(style == 0) {
            signY = y - GraphicsUtil.digitOffset[1] - 2 * GraphicsUtil.digitCellSizes[1][1];
         } else {
            signY = y - GraphicsUtil.digitOffset[1] - 3 * GraphicsUtil.digitCellSizes[1][1];
         }

         g.drawImage(GraphicsUtil.damageNumImage, signX, signY, 20);

         for(int i = count - 1; i >= 0; --i) {
            x = drawDigitCell(g, style, false, 2, GraphicsUtil.digitBuffer[i], x, y);
         }

         return;
      }

      // Modes other than 0 keep the digits on row 0. The sign cell is source x 0 for negative
      // values and source x 121 otherwise.
      int signY = y - GraphicsUtil.digitOffset[1];
      if(value < 0) {
         g.setClip(signX, y, GraphicsUtil.digitCellSizes[1][0], GraphicsUtil.digitCellSizes[1][1]);
         g.drawImage(GraphicsUtil.damageNumImage, signX, signY, 20);
      } else {
         g.setClip(signX, y, GraphicsUtil.digitCellSizes[1][0], GraphicsUtil.digitCellSizes[1][1]);
         g.drawImage(GraphicsUtil.damageNumImage, signX - GraphicsUtil.signOffsets[1][0], signY, 20);
      }

      for(int i = count - 1; i >= 0; --i) {
         x = drawDigitCell(g, style, false, 0, GraphicsUtil.digitBuffer[i], x, y);
      }
   }

   /**
    * Centres the 34x17 plus glyph on x. Style 1 takes the next glyph 34 pixels to the right. At x
    * 100 the clip starts at 83 and the source x is 122, or 156 for style 1.
    */
   public static void drawPlusSign(Graphics g, byte style, int x, int y) {
      if(GraphicsUtil.damageNumImage == null) {
         loadDamageNum();
      }

      x -= GraphicsUtil.plusSize[0] / 2;
      g.setClip(x, y, GraphicsUtil.plusSize[0], GraphicsUtil.plusSize[1]);
      x -= GraphicsUtil.plusOffset[0];
      if(style == 1) {
         x -= GraphicsUtil.plusSize[0];
      }

      y -= GraphicsUtil.plusOffset[1];
      g.drawImage(GraphicsUtil.damageNumImage, x, y, 20);
   }

   /**
    * Same layout as drawPlusSign: a 35x17 glyph at source (121, 87), with style 1 reading 35
    * pixels further right.
    */
   public static void drawMinusSign(Graphics g, byte style, int x, int y) {
      if(GraphicsUtil.damageNumImage == null) {
         loadDamageNum();
      }

      x -= GraphicsUtil.minusSize[0] / 2;
      g.setClip(x, y, GraphicsUtil.minusSize[0], GraphicsUtil.minusSize[1]);
      x -= GraphicsUtil.minusOffset[0];
      if(style == 1) {
         x -= GraphicsUtil.minusSize[0];
      }

      y -= GraphicsUtil.minusOffset[1];
      g.drawImage(GraphicsUtil.damageNumImage, x, y, 20);
   }

   public static void loadEquipShadow() {
      if(GraphicsUtil.equipShadowSprites == null) {
         Image image = loadImage("ui", "equipshadow");
         GraphicsUtil.equipShadowSprites = new SpriteBase();
         short[][] frames = new short[][]{{0, 0, 17, 17}, {0, 17, 21, 20}, {0, 37, 23, 22}, {0, 59, 22, 16}, {0, 75, 22, 22}, {0, 97, 19, 19}, {23, 0, 14, 15}, {26, 19, 15, 17}, {23, 37, 19, 19}, {23, 37, 19, 19}, {25, 78, 16, 19}, {22, 97, 22, 22}};
         GraphicsUtil.equipShadowSprites.frames = frames;
         GraphicsUtil.equipShadowSprites.image = image;
      }

   }

   public static SpriteBase getEquipShadow() {
      return GraphicsUtil.equipShadowSprites;
   }

   public static void loadSmallMap() {
      if(GraphicsUtil.smallMapImage == null) {
         GraphicsUtil.smallMapImage = loadImage("ui", "smallmap");
      }

   }

   /**
    * Reloads on every call and replaces the single-frame sprite set built on the same image.
    */
   public static void loadRoundPrompt() {
      GraphicsUtil.roundPromptImage = loadImage("ui", "roundPrompt");
      GraphicsUtil.roundPromptSprites = new SpriteBase();
      short[][] frames = new short[][]{{33, 0, 16, 20}};
      GraphicsUtil.roundPromptSprites.frames = frames;
      GraphicsUtil.roundPromptSprites.image = GraphicsUtil.roundPromptImage;
   }

   public static void drawRoundPrompt(Graphics g, int x, int y, int rightX) {
      // The left piece, the 19x16 region at the sheet origin, ends one pixel left of x.
      drawClipImage(g, x - 20, y, 0, 0, 19, 16);
      GameUtil.drawImageFrame(g, GraphicsUtil.roundPromptImage, rightX + 3, y, 19, 16, 0, 0, 2);
   }

   /**
    * Always reads roundPromptImage whatever the caller is drawing, and leaves the clip set to the
    * given box.
    */
   public static void drawClipImage(Graphics g, int x, int y, int srcX, int srcY, int width, int height) {
      g.setClip(x, y, width, height);
      g.drawImage(GraphicsUtil.roundPromptImage, x - srcX, y - srcY, 20);
   }

   public static void loadShadow() {
      if(GraphicsUtil.shadowSprites == null) {
         GraphicsUtil.shadowSprites = new SpriteBase();
         short[][] frames = new short[][]{{0, 46, 76, 25}, {0, 21, 53, 20}, {0, 0, 40, 16}, {48, 0, 33, 16}};
         GraphicsUtil.shadowSprites.frames = frames;
         GraphicsUtil.shadowSprites.image = loadImage("ui", "shadow");
      }

   }

   public static SpriteBase getShadow() {
      return GraphicsUtil.shadowSprites;
   }

   public static void loadPickBox() {
      if(GraphicsUtil.pickBoxImage == null) {
         GraphicsUtil.pickBoxImage = loadImage("ui", "pickbox");
      }

   }

   /**
    * Loads on first use, then centres the image at y 38 with the top/horizontal-centre anchor. The
    * clip is the same box computed by hand: with a 240-pixel screen and a 120-pixel image it
    * starts at x 60.
    */
   public static void drawRoundOver(Graphics g, int frame) {
      if(GraphicsUtil.roundOverImage == null) {
         GraphicsUtil.roundOverImage = loadImage("ui", "roundOver");
      }

      g.setClip((GameConfig.screenWidth - GraphicsUtil.roundOverImage.getWidth()) / 2, 38, GraphicsUtil.roundOverImage.getWidth(), GraphicsUtil.roundOverImage.getHeight());
      g.drawImage(GraphicsUtil.roundOverImage, GameConfig.screenWidth / 2, 38, 17);
   }

   /**
    * Works right to left: the cell is placed just left of x, and its left edge is returned for the
    * next digit. Digit d on row r reads source (7 + 7·d, 10·r). Digit 5 on row 1 at x 100 draws at
    * 93 from source (42, 10).
    */
   private static int drawRewardDigit(Graphics g, int row, int digit, int x, int y) {
      x -= GraphicsUtil.rewardSize[0];
      g.setClip(x, y, GraphicsUtil.rewardSize[0], GraphicsUtil.rewardSize[1]);
      g.drawImage(GraphicsUtil.rewardNumImage, x - GraphicsUtil.rewardSpacing[0] - digit * GraphicsUtil.rewardSize[0], y - row * GraphicsUtil.rewardSize[1], 20);
      return x;
   }

   /**
    * The wider left half of a label, 37x13, is read from source (77, 13·row).
    */
   private static int drawRewardSignLeft(Graphics g, int row, int x, int y) {
      x -= 37;
      g.setClip(x, y, 37, 13);
      g.drawImage(GraphicsUtil.rewardNumImage, x - 77, y - row * 13, 20);
      return x;
   }

   /**
    * The right half of a label is one reward cell, 7x10, read from the sheet's first column on the
    * given row.
    */
   private static int drawRewardSignRight(Graphics g, int row, int x, int y) {
      x -= GraphicsUtil.rewardSize[0];
      g.setClip(x, y, GraphicsUtil.rewardSize[0], GraphicsUtil.rewardSize[1]);
      g.drawImage(GraphicsUtil.rewardNumImage, x, y - row * GraphicsUtil.rewardSize[1], 20);
      return x;
   }

   /**
    * Draws |value| right-aligned at x, least significant digit first, and returns the leftmost x
    * used. Type 4 draws coin frame 6 at x − 13 and uses row 0; type 5 does the same with row 2;
    * type 3 draws coin frame 5 at x − 12 and uses row 3. Types 0 and 1 use their own number as the
    * row. Types 0 and 2 add a label to the left of the digits. Type 0 with 42 at x 200 puts 2 at
    * 193 and 4 at 186, then the label pieces at 147 and 140, and returns 140.
    */
   public static int drawRewardNumber(Graphics g, int type, int value, int x, int y) {
      if(GraphicsUtil.rewardNumImage == null) {
         GraphicsUtil.rewardNumImage = loadImage("ui", "rewardNum");
      }

      int count = 0;
      int rest;
      Fonts.digitCount(rest = Math.abs(value));
      while(true) {
         GraphicsUtil.rewardDigits[count] = rest % 10;
         ++count;
         if(rest < 10) {
            break;
         }

         rest /= 10;
      }

      // The row starts equal to type and is changed only for types 4 and 5.
      int row = type;
      if(type == 4) {
         row = type - 4;
         x -= 13;
         getCoinSprites().drawFrame(g, x, y, 6);
      }

      if(type == 5) {
         row = type - 3;
         x -= 13;
         getCoinSprites().drawFrame(g, x, y, 6);
      }

      if(type == 3) {
         x -= 12;
         getCoinSprites().drawFrame(g, x, y, 5);
      }

      for(int i = 0; i < count; ++i) {
         x = drawRewardDigit(g, row, GraphicsUtil.rewardDigits[i], x, y);
      }

      if(type == 0) {
         x -= 2;
         x = drawRewardSignLeft(g, 0, x, y - 2);
         x = drawRewardSignRight(g, 0, x, y);
      } else if(type != 3 && type == 2) {
         x -= 2;
         x = drawRewardSignLeft(g, 1, x, y - 2);
         x = drawRewardSignRight(g, 2, x, y);
      }

      return x;
   }

   /**
    * Always draws on row 1. A value of 0 draws zeroDigits zeros instead of one digit: 3 gives
    * "000", and 0 draws nothing and returns x unchanged. Other values ignore zeroDigits.
    */
   public static int drawRewardCount(Graphics g, int value, int x, int y, byte zeroDigits) {
      if(GraphicsUtil.rewardNumImage == null) {
         GraphicsUtil.rewardNumImage = loadImage("ui", "rewardNum");
      }

      int count = 0;
      int rest;
      Fonts.digitCount(rest = Math.abs(value));
      while(true) {
         GraphicsUtil.rewardDigits[count] = rest % 10;
         ++count;
         if(rest < 10) {
            break;
         }

         rest /= 10;
      }

      if(value == 0) {
         for(int i = 0; i < zeroDigits; ++i) {
            x = drawRewardDigit(g, 1, 0, x, y);
         }

         return x;
      }

      for(int i = 0; i < count; ++i) {
         x = drawRewardDigit(g, 1, GraphicsUtil.rewardDigits[i], x, y);
      }

      return x;
   }

   /**
    * Returns the line-caption set, which stays null until loadLineCaptionSprites runs.
    */
   public static SpriteBase getRewardSprites() {
      return GraphicsUtil.lineCaptionSprites;
   }

   /**
    * Unguarded: each call builds a new array and reads rageHit0 to rageHit2 again.
    */
   public static void loadRageHit() {
      GraphicsUtil.rageHitImages = new Image[3];

      for(int i = 0; i < 3; ++i) {
         GraphicsUtil.rageHitImages[i] = loadImage("ui", "rageHit".concat(String.valueOf(i)));
      }

   }

   public static void drawRageHit(Graphics g, int index, int x, int y) {
      g.setClip(0, 0, GameConfig.screenWidth, GameConfig.topRect.height);
      // Anchor 3 centres the image on x, y. The clip is widened first, so a narrowed clip from an
      // earlier draw cannot cut it.
      g.drawImage(GraphicsUtil.rageHitImages[index], x, y, 3);
   }

   public static void loadTombstone() {
      if(GraphicsUtil.tombstoneAction == null) {
         GraphicsUtil.tombstoneAction = new SpriteSet("ui_action", "tombstone");
         GraphicsUtil.tombstoneAction.image = loadImage("ui", "tombstone");
      }

   }

   public static void loadPickupTip() {
      if(GraphicsUtil.pickupTipImage == null) {
         GraphicsUtil.pickupTipImage = loadImage("ui", "pickuptip");
      }

   }

   public static Image getPickupTip() {
      return GraphicsUtil.pickupTipImage;
   }

   public static void loadMoneyBag() {
      if(GraphicsUtil.moneyBagAction == null) {
         GraphicsUtil.moneyBagAction = new SpriteSet("ui_action", "moneybag");
         GraphicsUtil.moneyBagAction.image = loadImage("ui", "moneybag");
      }

   }

   public static SpriteSet getMoneyBag() {
      return GraphicsUtil.moneyBagAction;
   }

   public static void loadHelpFont() {
      if(GraphicsUtil.helpFontImage == null) {
         GraphicsUtil.helpFontImage = loadImage("ui", "helpFont");
      }

   }

   /**
    * Clears only helpFontImage. helpSprites reads the same file into its own image and keeps it.
    */
   public static void unloadHelpFont() {
      GraphicsUtil.helpFontImage = null;
   }

   public static void loadHelpSprites() {
      if(GraphicsUtil.helpSprites == null) {
         Image image = loadImage("ui", "helpFont");
         GraphicsUtil.helpSprites = new SpriteBase();
         // Frame 0 is the small 7x5 mark that drawHelpShort uses; the rest are labels 11 pixels
         // tall.
         short[][] frames = new short[][]{{118, 0, 7, 5}, {0, 0, 24, 11}, {24, 0, 24, 11}, {48, 0, 24, 11}, {72, 0, 24, 11}, {96, 0, 23, 11}, {0, 11, 36, 11}, {36, 11, 48, 11}, {84, 11, 35, 11}, {120, 11, 24, 11}, {0, 22, 72, 11}, {72, 22, 72, 11}, {0, 33, 96, 11}, {96, 33, 60, 11}, {0, 44, 173, 11}, {0, 55, 173, 11}, {0, 66, 60, 11}, {60, 66, 72, 11}, {132, 66, 18, 11}, {150, 66, 18, 11}, {0, 77, 36, 11}, {36, 77, 36, 11}, {72, 77, 36, 11}, {108, 77, 18, 11}, {126, 77, 18, 11}};
         GraphicsUtil.helpSprites.frames = frames;
         GraphicsUtil.helpSprites.image = image;
      }

   }

   public static void drawHelpPanel(Graphics g, int frame, int x, int y) {
      GraphicsUtil.helpSprites.drawFrame(g, x, y, frame);
   }

   public static void drawHelpShort(Graphics g, int x, int y) {
      // Frame 0 is placed 3 pixels up and left of the given point.
      GraphicsUtil.helpSprites.drawFrame(g, x - 3, y - 3, 0);
   }

   public static void loadCover() {
      if(GraphicsUtil.coverImage == null) {
         GraphicsUtil.coverImage = loadImage("image", "cover");
      }

   }

   public static void unloadCover() {
      GraphicsUtil.coverImage = null;
   }

   public static void loadGameLogo() {
      if(GraphicsUtil.gameLogoImage == null) {
         GraphicsUtil.gameLogoImage = loadImage("image", "gameLogo");
      }

   }

   public static void placeholderTwo() {
   }

   /**
    * Fills the top rectangle with the Graphics' current colour and draws the logo at the origin.
    * The cover is then drawn with the bottom/left anchor so it sits on the bottom of the top
    * rectangle. When dimmed, alpha tiles cover the whole area, and that image must have been
    * loaded by loadAlpha.
    */
   public static void drawSplash(Graphics g, boolean dimmed) {
      g.setClip(0, 0, GameConfig.screenWidth, GameConfig.topRect.height);
      g.fillRect(0, 0, GameConfig.topRect.width, GameConfig.topRect.height);
      drawGameLogo(g);
      g.setClip(0, 0, GameConfig.screenWidth, GameConfig.topRect.height);
      if(GraphicsUtil.gameLogoImage == null) {
         loadGameLogo();
      }

      if(GraphicsUtil.coverImage == null) {
         loadCover();
      }

      g.drawImage(GraphicsUtil.coverImage, 0, GameConfig.topRect.height, 36);
      if(dimmed) {
         drawAlphaFill(g, 0, 0, GameConfig.screenWidth, GameConfig.topRect.height);
      }

   }

   public static void drawGameLogo(Graphics g) {
      if(GraphicsUtil.gameLogoImage == null) {
         loadGameLogo();
      }

      g.drawImage(GraphicsUtil.gameLogoImage, 0, 0, 20);
   }

   public static void loadHead() {
      // Reads "/heropng/head/h" with no null check, so each call reloads it.
      GraphicsUtil.headImage = loadImage("heropng/head", "h");
   }

   public static void loadBl() {
      if(GraphicsUtil.blImage == null) {
         GraphicsUtil.blImage = loadImage("ui", "bl");
      }

   }

   public static void loadLm() {
      if(GraphicsUtil.lmImage == null) {
         GraphicsUtil.lmImage = loadImage("ui", "lm");
      }

   }

   public static void loadZl() {
      if(GraphicsUtil.zlImage == null) {
         GraphicsUtil.zlImage = loadImage("ui", "zl");
      }

   }

   /**
    * Type 1 picks lm, 2 picks bl and anything else zl. The 21x20 region at the origin of the
    * chosen image is drawn, so that image must already be loaded.
    */
   public static void drawBadge(Graphics g, int x, int y, byte type) {
      Image badge;
      if(type == 1) {
         badge = GraphicsUtil.lmImage;
      } else if(type == 2) {
         badge = blImage;
      } else {
         badge = zlImage;
      }

      GameUtil.drawImageClipped(g, badge, x, y, 0, 0, 21, 20);
   }

   public static void loadRace1() {
      if(GraphicsUtil.race1Image == null) {
         GraphicsUtil.race1Image = loadImage("ui", "race1");
      }

   }

   public static void loadRace2() {
      if(GraphicsUtil.race2Image == null) {
         GraphicsUtil.race2Image = loadImage("ui", "race2");
      }

   }

   /**
    * Loads ZY on first use. Type 2 shows the narrow 11-pixel mark at source x 32, moved 2 pixels
    * right. Other types show a 15-pixel mark at source x 16·type: type 1 reads x 16.
    */
   public static void drawZy(Graphics g, int x, int y, byte type) {
      if(GraphicsUtil.zyImage == null) {
         GraphicsUtil.zyImage = loadImage("ui", "ZY");
      }

      if(type == 2) {
         GameUtil.drawImageClipped(g, GraphicsUtil.zyImage, x + 2, y, 32, 0, 11, 15);
      } else {
         GameUtil.drawImageClipped(g, GraphicsUtil.zyImage, x, y, 0 + (type << 4), 0, 15, 15);
      }

   }

   public static void loadAlpha() {
      if(GraphicsUtil.alphaImage == null) {
         GraphicsUtil.alphaImage = loadImage("ui", "alpha");
      }

   }

   /**
    * Tiles the alpha image every 16 pixels across and 32 down inside the box. A 240x320 area takes
    * 15 × 10 = 150 draws. The clip is left set to the box.
    */
   public static void drawAlphaFill(Graphics g, int x, int y, int width, int height) {
      g.setClip(x, y, width, height);

      for(int dx = 0; dx < width; dx += 16) {
         for(int dy = 0; dy < height; dy += 32) {
            g.drawImage(GraphicsUtil.alphaImage, x + dx, y + dy, 20);
         }
      }

   }

   public static void loadJyUi() {
      if(GraphicsUtil.jyUiImage == null) {
         GraphicsUtil.jyUiImage = loadImage("ui", "jyUI");
         GraphicsUtil.jyUiSprites = new SpriteBase();
         GraphicsUtil.jyUiSprites.image = GraphicsUtil.jyUiImage;
         short[][] frames = new short[][]{{0, 4, 8, 6}, {14, 4, 12, 6}, {27, 4, 10, 6}};
         GraphicsUtil.jyUiSprites.frames = frames;
      }

   }

   public static void loadYasui() {
      if(GraphicsUtil.yasuiAction == null) {
         GraphicsUtil.yasuiAction = new SpriteSet("ui_action", "yasui");
         GraphicsUtil.yasuiAction.image = loadImage("ui", "yasui");
      }

   }

   /**
    * Needs loadJyUi. Builds a 10-pixel bar at the bottom of the top rectangle from two pieces: 199
    * pixels from source (0, 11) at x 0, then 161 pixels from source (38, 0) at x 199.
    */
   public static void drawJyBar(Graphics g) {
      int barY = GameConfig.topRect.height - 10;
      GameUtil.drawImageClipped(g, GraphicsUtil.jyUiImage, 0, barY, 0, 11, 199, 10);
      GameUtil.drawImageClipped(g, GraphicsUtil.jyUiImage, 199, barY, 38, 0, 161, 10);
   }

   /**
    * Draws nothing unless level > 0. The digits are right-aligned to end at x, 7x11 each, at y
    * 116. The sheet orders its digits 1..9 then 0, so digit d uses column d − 1 and 0 uses column
    * 9. The level picks the source row at y 11·level. Score 30 at level 1 draws 0 at x − 7 from
    * (63, 11) and 3 at x − 14 from (14, 11). A 44x11 label from the sheet origin goes below, at y
    * 127.
    */
   public static void drawScore(Graphics g, short score, byte level, int x, int y) {
      if(level > 0) {
         if(GraphicsUtil.pingfenImage == null) {
            GraphicsUtil.pingfenImage = loadImage("ui", "pingfen");
         }

         int count = 0;
         while(true) {
            GraphicsUtil.digitBuffer[count] = score % 10;
            ++count;
            if(score < 10) {
               break;
            }

            score /= 10;
         }

         for(int i = 0; i < count; ++i) {
            g.setClip(x - (i + 1) * 7, 116, 7, 11);
            g.drawImage(GraphicsUtil.pingfenImage, x - (i + 1) * 7 - (GraphicsUtil.digitBuffer[i] == 0?9:GraphicsUtil.digitBuffer[i] - 1) * 7, 116 - level * 11, 20);
         }

         g.setClip(x - 42, 127, 44, 11);
         g.drawImage(GraphicsUtil.pingfenImage, x - 42, 127, 20);
      }

   }

   public static void loadAdmin() {
      if(GraphicsUtil.adminImage == null) {
         GraphicsUtil.adminImage = loadImage("ui", "admin");
      }

   }

   public static void loadGm() {
      if(GraphicsUtil.gmImage == null) {
         GraphicsUtil.gmImage = loadImage("ui", "gm");
      }

   }

   public static void drawRequest(Graphics g, int x, int y, byte type) {
      if(GraphicsUtil.requestImage == null) {
         GraphicsUtil.requestImage = loadImage("ui", "request");
      }

      // The clip is widened to the full screen height, not only the top rectangle, before the
      // region is drawn.
      g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
      switch(type) {
      case 0:
         g.drawRegion(GraphicsUtil.requestImage, 0, 0, 20, 18, 0, x, y, 20);
         break;
      case 1:
         g.drawRegion(GraphicsUtil.requestImage, 21, 0, 20, 18, 0, x, y, 20);
         break;
      case 2:
         // Type 2 reuses the login-sheet bubble, which needs loadLoginImage; types above 2 draw
         // nothing.
         drawBubbleUp(g, x + 28, y + 10);
      }

   }

   public static void drawAssignText(Graphics g, int x, int y, byte type) {
      if(GraphicsUtil.assignTextImage == null) {
         GraphicsUtil.assignTextImage = loadImage("ui", "assigntext");
      }

      g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
      // Eight labels, each 13 pixels tall, in three rows of the assigntext sheet. Types outside
      // 0..7 draw nothing.
      switch(type) {
      case 0:
         g.drawRegion(GraphicsUtil.assignTextImage, 0, 0, 42, 13, 0, x, y, 20);
         break;
      case 1:
         g.drawRegion(GraphicsUtil.assignTextImage, 43, 0, 43, 13, 0, x, y, 20);
         break;
      case 2:
         g.drawRegion(GraphicsUtil.assignTextImage, 87, 0, 43, 13, 0, x, y, 20);
         break;
      case 3:
         g.drawRegion(GraphicsUtil.assignTextImage, 0, 13, 73, 13, 0, x, y, 20);
         break;
      case 4:
         g.drawRegion(GraphicsUtil.assignTextImage, 74, 13, 42, 13, 0, x, y, 20);
         break;
      case 5:
         g.drawRegion(GraphicsUtil.assignTextImage, 117, 13, 43, 13, 0, x, y, 20);
         break;
      case 6:
         g.drawRegion(GraphicsUtil.assignTextImage, 0, 26, 84, 13, 0, x, y, 20);
         break;
      case 7:
         g.drawRegion(GraphicsUtil.assignTextImage, 85, 26, 43, 13, 0, x, y, 20);
      }

   }

   /**
    * Needs loadZt. Draws two pieces of zt row 55, at x and x + 140, then the range box 185 pixels
    * right of x.
    */
   public static void drawScoreBar(Graphics g, int x, int y, int value, int count) {
      GameUtil.drawImageFlagged(g, GraphicsUtil.ztImage, x, y, 0, 55, 65, 13, 20);
      GameUtil.drawImageFlagged(g, GraphicsUtil.ztImage, x + 140, y, 65, 55, 55, 13, 20);
      UiRenderer.drawRangeBox(g, 2, value, count, x + 185, y + 3);
   }

   /**
    * Drops the title and network-list art (welcome buttons and cover) once those screens are left.
    * The next loadWelcome or loadCover reads the files again.
    */
   public static void releaseImages() {
      GraphicsUtil.welcomeImage = null;
      GraphicsUtil.coverImage = null;
   }

   /**
    * The art shared by the menus and dialogs, whose getters do not load on their own.
    */
   public static void loadMenuImages() {
      loadFontBag();
      loadItemsBoxSprites();
      loadInputTipSprites();
      loadLineCaptionSprites();
      loadPickBox();
   }

   /**
    * Drops the images only the battle screens draw. Each is read again on its next use or load.
    */
   public static void releaseBattleImages() {
      GraphicsUtil.rageHitImages = null;
      GraphicsUtil.roundOverImage = null;
      GraphicsUtil.rewardNumImage = null;
   }

   /**
    * loadHead has no null check, so each call reloads the head image; the other three are loaded
    * only once.
    */
   public static void loadCommonImages() {
      loadHpMp();
      loadHead();
      loadPickupTip();
      loadHeroFlagSprites();
   }

   /**
    * The in-game HUD: the exp bar (jyUI), the minimap frame and the exit arrows.
    */
   public static void loadHudImages() {
      loadJyUi();
      loadSmallMap();
      loadExitSprites();
   }

   /**
    * The camp badges and the race icons.
    */
   public static void loadIconImages() {
      loadBl();
      loadLm();
      loadZl();
      loadRace1();
      loadRace2();
   }

   /**
    * loadRageHit has no null check and reloads its three images on each call; the others load only
    * once.
    */
   public static void loadEffectImages() {
      loadRageHit();
      loadYasui();
      loadMoneyBag();
      loadChest();
      loadTombstone();
   }

   public static void loadShadowImages() {
      loadShadow();
      loadEquipShadow();
   }

   public static void loadItemImages() {
      loadItemNone();
      loadItemsBoxSprites();
   }

   /**
    * The selection marks drawn over NPCs and map items.
    */
   public static void loadMarkImages() {
      loadNpcSelect();
      loadMapItemSelect();
   }

   /**
    * The map loading screen shows the logo over the cover, as drawSplash draws them.
    */
   public static void loadLoadingImages() {
      loadGameLogo();
      loadCover();
   }

   public static void releaseLoadingImages() {
      // Only the cover is released; the game logo stays loaded.
      unloadCover();
   }

   /*
    * The loaders GameController runs while a map loads (updateLoading steps 3 and 4) and when the
    * world is entered. The original art paths behind them are not in the code, so each stands for
    * the art the world screens draw, loaded from the places the drawing code reads it from:
    *   prepareWorldImages  the HUD art (ui/hpmp, head, pickuptip, heroflag, jyUI, smallmap, exit)
    *   loadMapTiles        ui/smallmap, the frame the minimap is drawn in over the map
    *   loadNpcImages       ui/npcselect, the mark over the NPC in talking range
    *   loadMonsterImages   the sprite (type-6 "<id>") and image (type-7 "<id>.png") assets of the
    *                       monsters standing on the map (actor type 1), requested now
    *   loadEffectSprites   the effect art of loadEffectImages (rageHit, yasui, moneybag, chest, tombstone)
    *   loadNameImages      ui/zi1, the glyph sheet the name and title labels are drawn with
    *   loadArrowImages     ui/exit, the arrows over the map exits
    *   loadBuffIcons       buff/1 to buff/33, the buff icons (BuffManager.icons)
    *   loadSkillImages     ui/skillnum, the numbers the skills show over their targets
    *   loadWeaponImages    the hero part sprites (/herobin, ResourceManager) and the pinned hero
    *                       images (heropng, HeroImageCache) the weapons and armour are drawn from
    *   loadPetImages       the sprite and image assets of the player's pets
    *   loadMountImages     the sprite and image assets of the mercenary
    *   loadTitleImages     ui/caption and ui/linecaption, the screen titles
    * Every loader skips what is already loaded, so running one twice costs nothing.
    */
   public static void prepareWorldImages() {
      loadCommonImages();
      loadHudImages();
   }

   public static void loadMapTiles() {
      loadSmallMap();
   }

   public static void loadNpcImages() {
      loadNpcSelect();
   }

   /**
    * Checks actor slots 1 to 30 and requests art only for actors of type 1; empty slots are
    * skipped.
    */
   public static void loadMonsterImages() {
      GameContext context = GameContext.getInstance();
      for (int i = 1; i < 31; i++) {
         Character actor = context.getActor(i);
         if (actor != null && actor.getType() == 1) {
            requestActorArt(actor);
         }
      }
   }

   public static void loadEffectSprites() {
      loadEffectImages();
   }

   public static void loadNameImages() {
      loadZi1();
   }

   public static void loadArrowImages() {
      loadExitSprites();
   }

   /**
    * The 33-slot array is created only once. Each call loads only the slots that are still null,
    * so a file that failed to load is tried again next time. Slot i reads "/buff/" plus i + 1.
    */
   public static void loadBuffIcons() {
      if (BuffManager.icons == null) {
         BuffManager.icons = new Image[33];
      }
      for (int i = 0; i < BuffManager.icons.length; i++) {
         if (BuffManager.icons[i] == null) {
            BuffManager.icons[i] = loadIndexedUiImage("buff", i + 1);
         }
      }
   }

   public static void loadSkillImages() {
      loadSkillNum();
   }

   public static void loadWeaponImages() {
      // Calls loadAll only while the resource manager reports that it is not loaded.
      if (!ResourceManager.getInstance().isLoaded()) {
         ResourceManager.getInstance().loadAll();
      }
      HeroImageCache.getInstance();
   }

   public static void loadPetImages() {
      GameContext context = GameContext.getInstance();
      // Walks pet indices 0 to getPetCount() − 1 and skips null entries.
      for (int i = 0; i < context.getPetCount(); i++) {
         Pet pet = context.getPet(i);
         if (pet != null) {
            requestActorArt(pet);
         }
      }
   }

   public static void loadMountImages() {
      Mount mount = GameContext.getInstance().getMount();
      if (mount != null) {
         requestActorArt(mount);
      }
   }

   public static void loadTitleImages() {
      // The caption set is rebuilt on every call; the line-caption set only the first time.
      loadCaptionSprites();
      loadLineCaptionSprites();
   }

   /**
    * The mark beside the team leader in the team list: the first frame of the hero flag
    * (ui/heroflag), the flag the player's own hero carries.
    */
   public static void paintLeaderMark(Graphics g, int x, int y) {
      loadHeroFlagSprites();
      GraphicsUtil.heroFlagSprites.drawFrame(g, x, y, 0);
   }

   // Starts loading the sprite tables and the image of an actor's avatar, if it has one.
   private static void requestActorArt(Character actor) {
      // A null sprite, holder or source is skipped. Both loads are requested with false.
      Actor2 avatar = actor.getSprite();
      if (avatar != null) {
         if (avatar.getHolder() != null) {
            avatar.getHolder().load(false);
         }
         if (avatar.getSource() != null) {
            avatar.getSource().requestLoad(false);
         }
      }
   }

   /**
    * Draws a single small digit cell (11x14, style 0, first band) with its top-left corner at x, y;
    * NumberInput puts one beside its number box in touch mode.
    */
   public static void drawDigitCell(Graphics g, int digit, int x, int y) {
      drawDigitCell(g, (byte)0, false, 0, digit, x, y);
   }

   static {
      // The sz digit cell is 7x10.
      szSize = new byte[]{7, 10};
      animState = 0;
      animIndex = 0;
      animDirty = 1;
      animTick = 0;
      pngHeader = new byte[]{-119, 80, 78, 71, 13, 10, 26, 10, 0, 0, 0, 13, 73, 72, 68, 82};
      pngTrailer = new byte[]{0, 0, 0, 0, 73, 69, 78, 68, -82, 66, 96, -126};
      iconOffsets = new byte[]{12, 23, 35, 47};
      // Each row is {x, y, width index} for the fontbag sheet; the third value selects an
      // iconOffsets width from 0 to 3.
      iconSources = new int[][]{{0, 0, 1}, {46, 0, 1}, {92, 0, 1}, {0, 11, 1}, {46, 11, 1}, {92, 11, 1}, {0, 22, 1}, {46, 22, 1}, {92, 22, 1}, {0, 33, 1}, {46, 33, 1}, {92, 33, 0}, {0, 44, 2}, {70, 44, 2}, {0, 55, 2}, {70, 55, 2}, {0, 66, 2}, {70, 66, 2}, {0, 77, 3}, {0, 88, 3}, {0, 99, 2}, {35, 99, 2}, {0, 110, 1}, {23, 110, 1}, {70, 99, 3}, {46, 110, 3}, {93, 110, 1}, {93, 99, 2}, {0, 121, 2}, {72, 121, 1}};
      fontCellSize = new byte[]{12, 12};
      doubleWidthCodes = new byte[]{8, 11, 12, 13, 14, 15, 17};
      // Row 19 {5, 1, 6} is the widest glyph, six cells or 72 pixels.
      fontCells = new byte[][]{{0, 0, 2}, {2, 0, 2}, {4, 0, 2}, {6, 0, 2}, {8, 0, 2}, {10, 0, 2}, {0, 1, 2}, {2, 1, 2}, {1, 2, 2}, {3, 2, 3}, {6, 2, 3}, {0, 3, 2}, {2, 3, 2}, {4, 3, 2}, {6, 3, 2}, {8, 3, 2}, {9, 2, 3}, {10, 3, 2}, {4, 1, 1}, {5, 1, 6}, {6, 4, 2}, {8, 4, 2}};
      digitSize = new byte[]{6, 9};
      tagSize = new int[]{30, 30};
      frameCounter = 0;
      levelIconIndex = new byte[]{2, 10};
      typeIconIndex = new byte[]{7, 6, 8, 11, 17};
      raceIconIndex = new byte[]{12, 13};
      digitCellSizes = new byte[][]{{17, 24}, {11, 14}};
      digitSpacing = new byte[]{20, 24};
      digitOffset = new byte[]{11, 48};
      signOffsets = new byte[][]{{0, 48}, {121, 48}};
      plusSize = new byte[]{34, 17};
      plusOffset = new byte[]{122, 70};
      minusSize = new byte[]{35, 17};
      minusOffset = new byte[]{121, 87};
      // The reward scratch array below also has ten slots, enough for every digit of a
      // non-negative int.
      digitBuffer = new int[10];
      rewardSize = new byte[]{7, 10};
      // Only [0] is read: the source x of reward digit 0.
      rewardSpacing = new int[]{7, 0};
      rewardDigits = new int[10];
   }
}
