/*
 * Shows result text for a war or a territory, using the war handler shared with the packet layer.
 * Requests follow a flag handshake: clear the reply flag, send, push a LoadingScreen, then let
 * update poll the flag each frame. When the flag is set, update pops the LoadingScreen and builds
 * either the text layout or a Message. In state 101, onKey scrolls the text or moves the button
 * selection and opens a ChatScreen2 for the choice. paint draws whichever layout was built.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Kind 0 shows data already held, kind 1 requests it and waits in state 100, and kind 2 requests a
 * value and shows it in a Message. Mode 2 uses the three-button result panel; other modes
 * use a scrolling text panel.
 */
public final class BattleResultScreen extends Scene {
   private byte mode;
   /**
    * Height of the header strip, used in the frame sizing, the text position and the scrolling
    * panel.
    */
   int headerHeight = 34;
   /**
    * Pitch of one text line, set in the constructor to one font line plus 3 pixels.
    */
   private int rowHeight;
   private int buttonHeight;
   /**
    * Top of the three stacked mode-2 buttons, which are drawn 28 pixels apart.
    */
   private int buttonsY;
   /**
    * Number of lines visible at once in the scrolling panel, set in setText; onKey stops scrolling
    * when firstLine + lineCount reaches the total line count.
    */
   int lineCount;
   int firstLine;
   private LayoutPanel textPanel;
   private ClassDataPacket warData;
   private Rect frame;
   private TextBlock textLayout;
   /**
    * Selected mode-2 button, from 0 to 2, wrapping in both directions; it is passed to
    * ChatScreen2.
    */
   private byte selected;

   public BattleResultScreen(byte mode, byte kind) {
      this.rowHeight = Fonts.lineHeight + 3;
      this.buttonHeight = 28;
      this.warData = PacketDispatcher.getWarHandler();
      this.mode = mode;
      this.kind = kind;
   }

   public final void init() {
      if (this.kind == 0) {
         if (this.mode == 2) {
            this.textLayout = TextBlock.create(this.warData.warResultText, Fonts.font, 288);
            // Worked example: header 34, four lines at rowHeight 17, three 28-pixel buttons and a
            // 20-pixel margin give 34 + 68 + 84 + 20 = 206.
            int panelHeight = this.headerHeight + this.rowHeight * this.textLayout.getLineCount() + this.buttonHeight * 3 + 20;
            // There are three placements: at y 48 when the panel fits under topRect with 48 to
            // spare, bottom-aligned to topRect when it nearly fits, or full height from y 1 with
            // the buttons right under the text.
            if (panelHeight + 48 > GameConfig.topRect.height) {
               if (panelHeight >= GameConfig.topRect.height - 2) {
                  this.frame = new Rect(23, 1, 318, GameConfig.screenHeight);
                  this.buttonsY = this.frame.y + this.headerHeight + 2 + this.rowHeight * this.textLayout.getLineCount() + 2;
               } else {
                  this.frame = new Rect(23, GameConfig.topRect.height - panelHeight, 318, panelHeight);
                  // Buttons end 6 pixels above the frame bottom; a 206-pixel panel at y 48 gives
                  // 48 + 206 - 84 - 6 = 164.
                  this.buttonsY = this.frame.y + this.frame.height - this.buttonHeight * 3 - 6;
               }
            } else {
               this.frame = new Rect(23, 48, 318, panelHeight);
               this.buttonsY = this.frame.y + this.frame.height - this.buttonHeight * 3 - 6;
            }

            state = 101;
         } else {
            this.setText(this.warData.finalText);
         }
      } else {
         ClassDataPacket handler;
         ReaderState packet;
         if (this.kind == 1) {
            if (this.mode == 2) {
               // The flag is cleared before sending, so only a reply to this request ends the wait
               // in update.
               this.warData.hasWarResult = false;
               handler = this.warData;
               (packet = new ReaderState()).setIndex(5664);
               handler.writeTo(packet);
            } else {
               this.warData.hasTerritoryResult = false;
               this.warData.writeTo(new ReaderState(50));
            }

            WidgetStack.getInstance().push(new LoadingScreen());
            // In state 100, update waits for the reply and paint shows only the widget stack.
            state = 100;
         } else if (this.kind == 2) {
            if (this.mode == 2) {
               this.warData.hasWarPrizeInfo = false;
               handler = this.warData;
               (packet = new ReaderState()).setIndex(5656);
               handler.writeTo(packet);
            } else {
               this.warData.hasTerritoryPrizeInfo = false;
               this.warData.writeTo(new ReaderState(52));
            }

            // Kind 2 sets no state; update acts on whichever prize flag arrives.
            WidgetStack.getInstance().push(new LoadingScreen());
         }
      }

   }

   public final void onKey(int key) {
      // A kind-2 screen ignores keys, and other kinds take input only in state 101.
      if (this.kind != 2) {
         if (state == 101) {
            if (key == 22) {
               this.pop();
            } else if (key == 3) {
               if (this.mode == 2) {
                  --this.selected;
                  if (this.selected < 0) {
                     this.selected = 2;
                  }
               } else if (this.firstLine > 0) {
                  --this.firstLine;
               }
            } else if (key == 1) {
               byte next;
               if (this.mode == 2) {
                  next = (byte)(this.selected + 1);
                  this.selected = next;
                  if (next > 2) {
                     this.selected = 0;
                  }
               } else if (this.firstLine + this.lineCount < this.textLayout.getLineCount()) {
                  ++this.firstLine;
               }
            } else if (key == 21 || key == 5) {
               // Mode 5 with kind 0 opens ChatScreen2 with KIND_D instead of the selection.
               if (this.mode == 5 && this.kind == 0) {
                  this.push(new ChatScreen2(this.mode, ChatScreen2.KIND_D));
               } else {
                  this.push(new ChatScreen2(this.mode, this.selected));
               }
            }
         }
      }

   }

   public final void onLeave() {
      // A kind-2 screen, or a kind-1 screen still waiting, pops itself when onLeave runs; a kind-1
      // screen that reached its panel stays.
      if (this.kind == 2) {
         this.pop();
      } else if (this.kind == 1 && state == 100) {
         this.pop();
      }

   }

   public final void update() {
      if (this.kind == 2) {
         if (this.warData.hasWarPrizeInfo) {
            this.warData.hasWarPrizeInfo = false;
            WidgetStack.getInstance().pop();
            // Either prize flag replaces the LoadingScreen with a Message carrying the matching
            // text.
            this.push(new Message(this.warData.warPrizeInfo, (byte)1));
         }

         if (this.warData.hasTerritoryPrizeInfo) {
            this.warData.hasTerritoryPrizeInfo = false;
            WidgetStack.getInstance().pop();
            this.push(new Message(this.warData.territoryPrizeInfo, (byte)1));
         }
      } else if (this.kind == 1 && state == 100) {
         if (this.warData.hasWarResult) {
            this.warData.hasWarResult = false;
            WidgetStack.getInstance().pop();
            // Result code 4 shows errorText in a message instead of the result panel.
            if (this.warData.resultCode == 4) {
               this.push(new Message(this.warData.errorText));
            } else {
               // Same layout as the kind-0 branch of init, so both copies must change together.
               this.textLayout = TextBlock.create(this.warData.warResultText, Fonts.font, 288);
               int panelHeight = this.headerHeight + this.rowHeight * this.textLayout.getLineCount() + this.buttonHeight * 3 + 20;
               if (panelHeight + 48 > GameConfig.topRect.height) {
                  if (panelHeight >= GameConfig.topRect.height - 2) {
                     this.frame = new Rect(23, 1, 318, GameConfig.screenHeight);
                     this.buttonsY = this.frame.y + this.headerHeight + 2 + this.rowHeight * this.textLayout.getLineCount() + 2;
                  } else {
                     this.frame = new Rect(23, GameConfig.topRect.height - panelHeight, 318, panelHeight);
                     this.buttonsY = this.frame.y + this.frame.height - this.buttonHeight * 3 - 6;
                  }
               } else {
                  this.frame = new Rect(23, 48, 318, panelHeight);
                  this.buttonsY = this.frame.y + this.frame.height - this.buttonHeight * 3 - 6;
               }

               state = 101;
            }
         }

         // A territory reply goes through setText, which also sets state 101.
         if (this.warData.hasTerritoryResult) {
            this.warData.hasTerritoryResult = false;
            WidgetStack.getInstance().pop();
            this.setText(this.warData.territoryText);
         }
      }

   }

   private void setText(String text) {
      // Text width is the panel width minus 30; for example, a 360-wide screen gives 360 - 42 - 30
      // = 288.
      this.textLayout = TextBlock.create(text, Fonts.font, GameConfig.screenWidth - 42 - 30);
      this.textPanel = new TerritoryPanel(this, (byte)0);
      this.textPanel.addFixedRow(this.headerHeight);
      // Panel rows are the header, the text lines stacked by rowHeight, and a 53-pixel button row
      // (buttonHeight + 25).
      this.textPanel.addStackedRows(this.rowHeight, this.textLayout.getLineCount(), 2);
      this.textPanel.addFixedRow(this.buttonHeight + 25);
      this.textPanel.setOffset(GameConfig.screenHeight - 40);
      this.lineCount = this.textPanel.getRowValue(1);
      this.textPanel.setWidth(GameConfig.screenWidth - 42);
      state = 101;
   }

   public final void paint(Graphics graphics) {
      // A ChatScreen3 overlay is painted first, so this screen draws over it.
      if (this.overlay != null && this.overlay instanceof ChatScreen3) {
         this.overlay.paint(graphics);
      }

      if (this.kind == 2) {
         WidgetStack.getInstance().paintAll(graphics);
      } else if (state == 100) {
         WidgetStack.getInstance().paintAll(graphics);
      } else if (this.mode == 2) {
         UiRenderer.fillPattern(graphics, this.frame.x, this.frame.y, this.frame.width, this.frame.height, 6311019, 255);
         GameUtil.drawImageClipped(graphics, GraphicsUtil.pickBoxImage, this.frame.x, this.frame.y, 0, 0, 318, this.headerHeight);
         UiRenderer.drawNinePatch(graphics, this.frame.x, this.frame.y, this.frame.width, this.frame.height);
         if (PacketDispatcher.getWarHandler().resultCode == 0) {
            UiRenderer.drawOutlinedText(graphics, "Chiến tranh đã kết thúc!", 0, GameConfig.halfWidth, this.frame.y + 17 - Fonts.lineHeight / 2, 16776960, 0, 17);
         } else if (PacketDispatcher.getWarHandler().resultCode == 1) {
            UiRenderer.drawOutlinedText(graphics, "Liên minh chiến thắng!", 0, GameConfig.halfWidth, this.frame.y + 17 - Fonts.lineHeight / 2, 16776960, 0, 17);
         } else if (PacketDispatcher.getWarHandler().resultCode == 2) {
            UiRenderer.drawOutlinedText(graphics, "Bộ tộc chiến thắng!", 0, GameConfig.halfWidth, this.frame.y + 17 - Fonts.lineHeight / 2, 16776960, 0, 17);
         } else if (this.warData.resultCode == 3) {
            UiRenderer.drawOutlinedText(graphics, "Kết quả hiện tại", 0, GameConfig.halfWidth, this.frame.y + 17 - Fonts.lineHeight / 2, 16776960, 0, 17);
         }

         // Text is centred in the 318-wide frame, (318 - 288) / 2 = 15 pixels in.
         this.textLayout.draw(graphics, this.frame.x + (this.frame.width - 288) / 2, this.frame.y + this.headerHeight + 2, Fonts.lineHeight + 3, 16777215);
         if (GraphicsUtil.rechargeImage == null) {
            GraphicsUtil.loadRechargeImage();
         }

         // Buttons are four character widths plus 8 pixels wide and centred on the screen.
         int buttonWidth = (Fonts.charWidth << 2) + 8;
         int buttonX = GameConfig.screenWidth - buttonWidth >> 1;

         for(byte row = 0; row < 3; ++row) {
            GraphicsUtil.drawNewBoxFrameAlpha(graphics, buttonX, this.buttonsY + row * 28, buttonWidth, 19, this.selected == row ? 7232632 : 3219516);
            // A 48 by 11 clip plus an image shift of row * 48 shows a different 48-pixel slice of
            // rechargeImage on each button.
            graphics.setClip(GameConfig.halfWidth - 24, this.buttonsY + row * 28 + 4, 48, 11);
            graphics.drawImage(GraphicsUtil.rechargeImage, buttonX + (buttonWidth - 47) / 2 - row * 48, this.buttonsY + row * 28 + 4 - 116, 20);
         }
         // The clip is reset so later painting is not cut to the last button.
         graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
      } else {
         this.textPanel.paint(graphics);
      }

   }

   /**
    * Static accessors let other classes in the package read warData, mode and textLayout from a
    * screen instance.
    */
   static ClassDataPacket getWarData(BattleResultScreen screen) {
      return screen.warData;
   }

   static byte getMode(BattleResultScreen screen) {
      return screen.mode;
   }

   static TextBlock getTextLayout(BattleResultScreen screen) {
      return screen.textLayout;
   }
}
