/*
 * Bank deposit scene driven by screenState. init asks the bank packet handler for the deposit
 * list, and update polls that handler's reply flags. onKey moves from the list to a details box,
 * then to a withdrawal confirmation that sends packet 15 with the deposit id. The server's answer
 * arrives through the same handler and is shown in the shared MessageBox; dismissing it either
 * closes the scene or queries the list again. The scene paints its list's header and rows, and
 * paint draws the summary behind whichever box the current phase shows.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Bank deposit screen: lists the player's deposits, shows the details of the
 * selected one and asks the server to withdraw it.
 */
public final class DepositScreen extends Scene
      implements HeaderPainter, RowPainter {
   /** Phase: 100 = waiting for the server, 101 = deposit list, 111 = deposit details,
    * 104 = confirm withdrawal, 103 = server result shown. */
   private byte screenState;
   /**
    * List with a header row. Its cursor picks the deposit used for details and withdrawal.
    */
   private ListScreen depositList;
   /** Box showing the details of the selected deposit. */
   private MessageBox messageBox;
   /** Deposit overview received from the server. */
   private DropInfo deposits;
   /**
    * Bank packet handler: sendQuery asks for the list, and its hasLayout and hasLayoutName flags
    * signal the replies that update consumes.
    */
   private ActionPacket gameData;
   /** Title image, loaded once in {@link #init}. */
   private Image banner;
   /** Set when the server reports no deposits. */
   private boolean noDeposits;
   /** Width of the "hiệu trưởng:" label plus spacing, used to place the amounts. */
   private static int labelWidth = Fonts.font.stringWidth("hiệu trưởng:") + 20;
   /** True until the first withdrawal or result; while set, only the loading indicator is drawn in phase 100. */
   private boolean showHint;
   /** Value from the server's result reply; 1 closes the screen once the message is dismissed. */
   private int selectedRate;

   /** Width of the list columns, set by the list through {@link #setColumnWidth}. */
   private int columnWidth;

   public final void init() {
      GameController.getInstance().setTransitioning(true);
      this.gameData = PacketDispatcher.getBankHandler();
      // The image is loaded only when absent, so reusing the same scene object keeps it.
      if(this.banner == null) {
         this.banner = GraphicsUtil.loadUiImage("recharge");
      }
      this.depositList = new ListScreen(this);
      this.messageBox = new MessageBox();
      StringBuffer hint;
      (hint = new StringBuffer()).append(GameConfig.leftSoftKeyLabel).append("hoặc").append(GameConfig.centerKeyLabel).append("Bắt đầu chọn");
      UiRenderer.showMessage(hint.toString());
      // The query goes out before the phase is set to 100, where update waits for the reply.
      this.gameData.sendQuery();
      this.screenState = 100;
      this.showHint = true;
   }

   public final void update() {
      if(this.screenState == 100) {
         // Each flag is cleared as soon as it is read, so each reply is handled once.
         if(this.gameData.hasLayout) {
            this.gameData.hasLayout = false;
            this.deposits = this.gameData.layout;
            // With zero deposits a notice is shown, and noDeposits makes paint and onKey deal only
            // with that notice; the empty list is still set up.
            if(this.deposits.count == 0) {
               this.noDeposits = true;
               MessageBox.getInstance().showText("B\u1ea1n kh\u00f4ng c\u00f3 h\u1ed3 s\u01a1 ti\u1ec1n g\u1eedi trong ng\u00e2n h\u00e0ng c\u1ee7a ch\u00fang t\u00f4i v\u00e0 kh\u00f4ng th\u1ec3 xem n\u00f3.");
            }

            this.depositList.setupWithFlags((short)this.deposits.count, true, true);
            this.depositList.setActionListener(this);
            this.depositList.setItemPainter(this);
            this.screenState = 101;
         } else if(this.gameData.hasLayoutName) {
            this.gameData.hasLayoutName = false;
            this.selectedRate = this.gameData.layout.count;
            MessageBox.getInstance().showText(this.gameData.layoutName);
            this.screenState = 103;
         }
      }

   }

   public final void onKey(int key) {
      // In phase 101 keys go to the list: code 1 closes the scene and code 0 opens the selected
      // deposit's details.
      if(this.screenState == 101) {
         // Once the empty-list notice is up, any key closes the scene.
         if(this.noDeposits) {
            this.pop();
         } else {
            KeyResult listResult;
            if((listResult = this.depositList.handleKey2(key)).code == 1) {
               this.pop();
            } else {
               if(listResult.code == 0) {
                  MessageBox detailBox = this.messageBox;
                  DropInfo info = this.deposits;
                  short index = this.depositList.getCursorIndex();
                  StringBuffer details;
                  (details = new StringBuffer()).append("【Thông tin gửi tiền】");
                  details.append("/m");
                  details.append(new StringBuffer("hiệu trưởng:").append(GameUtil.formatMoney(info.entries[index].amount)).toString());
                  details.append("/m");
                  // The rate is kept in hundredths of a percent: 550 shows as 5.5%.
                  details.append(new StringBuffer("lãi suất:").append((float)info.entries[index].rate / 100.0F).append("%").toString());
                  details.append("/m");
                  details.append(new StringBuffer("Tiền gửi:").append(DropInfo.formatDate(info.entries[index].depositDate)).toString());
                  details.append("/m");
                  details.append(new StringBuffer("trưởng thành:").append(DropInfo.formatDate(info.entries[index].maturityDate)).toString());
                  details.append("/m");
                  // Status 1 reads as matured and anything else as not yet due; this line is
                  // coloured through TextBlock.colorText.
                  details.append(TextBlock.colorText(16776960, new StringBuffer("tình trạng:").append(info.entries[index].status == 1?"trưởng thành":"Chưa hết hạn").toString()));
                  detailBox.showConfirm(details.toString());
                  this.screenState = 111;
               }

            }
         }
      } else if(this.screenState == 111) {
         KeyResult detailResult;
         // In phase 111, code 1 returns to the list and code 0 asks for confirmation.
         if((detailResult = this.messageBox.handleKey2(key)).code == 1) {
            this.screenState = 101;
         } else {
            if(detailResult.code == 0) {
               // Status 0 gets the warning that interest is lost; any other status gets the plain
               // question.
               if(this.deposits.entries[this.depositList.getCursorIndex()].status == 0) {
                  MessageBox.getSecondaryInstance().showConfirm("Khoản vay này vẫn chưa hết hạn. Nếu bạn rút tiền ngay bây giờ, bạn sẽ mất lãi. Bạn có xác nhận việc rút tiền không?");
               } else {
                  MessageBox.getSecondaryInstance().showConfirm("Bạn có chắc chắn rút khoản tiền gửi này không?");
               }

               this.screenState = 104;
            }

         }
      } else if(this.screenState == 104) {
         KeyResult confirmResult;
         // The confirmation uses the secondary box, so the details box stays as it was. Code 1
         // goes back to the details and code 0 sends the withdrawal.
         if((confirmResult = MessageBox.getSecondaryInstance().handleKey2(key)).code == 1) {
            this.screenState = 111;
         } else {
            if(confirmResult.code == 0) {
               Connection2 handler = this.gameData;
               int depositId = this.deposits.entries[this.depositList.getCursorIndex()].id;
               ReaderState packet;
               (packet = new ReaderState()).setIndex(15);
               packet.writeInt(depositId);
               handler.writeTo(packet);
               this.screenState = 100;
               this.showHint = false;
            }

         }
      } else if(this.screenState == 103) {
         // Any non-null key result dismisses the result message.
         if(MessageBox.getInstance().handleKey2(key) != null) {
            // A result of 1 closes the scene; any other value queries the list again so that it
            // reflects the withdrawal.
            if(this.selectedRate == 1) {
               this.pop();
               return;
            }

            this.gameData.sendQuery();
            this.screenState = 100;
            this.showHint = false;
         }
      }

   }

   /** Paints the summary and, depending on the phase, the loading indicator or the open box. */
   public final void paint(Graphics graphics) {
      // The empty-list notice replaces the whole screen.
      if(this.noDeposits) {
         MessageBox.getInstance().paint(graphics);
      } else {
         if(this.screenState == 100) {
            // On the first load no deposit data exists yet, so only the loading indicator is
            // drawn. After a withdrawal the previous summary stays behind it.
            if(this.showHint) {
               UiRenderer.drawLoading(graphics);
            } else {
               this.paintSummary(graphics);
               UiRenderer.drawLoading(graphics);
            }
         } else {
            this.paintSummary(graphics);
            if(this.screenState == 111) {
               this.messageBox.paint(graphics);
            } else if(this.screenState == 104) {
               MessageBox.getSecondaryInstance().paint(graphics);
            } else if(this.screenState == 103) {
               MessageBox.getInstance().paint(graphics);
            }
         }

      }
   }

   /** Header labels ("Tiền gửi", "trưởng thành", "Số lượng") of the three list columns. */
   public final void paintHeader(Graphics graphics, int x, int y) {
      UiRenderer.drawOutlinedTextDefault(graphics, "Tiền gửi", 0, x, y - 2, 16777215, 0);
      // The column positions match those in paintRow, so each label sits above its values.
      UiRenderer.drawOutlinedTextDefault(graphics, "trưởng thành", 0, x + this.columnWidth / 2 - Fonts.charWidth - 10, y - 2, 16777215, 0);
      UiRenderer.drawOutlinedTextDefault(graphics, "Số lượng", 0, x + this.columnWidth - (Fonts.charWidth << 1) - 30, y - 2, 16777215, 0);
   }

   /** Draws one deposit row: deposit date, maturity date (or "Đúng" once matured) and amount in units of 10000. */
   public final void paintRow(Graphics graphics, int index, int x, int y) {
      // Takes the five characters from index 5, so the date texts must be at least 10 characters
      // long.
      GameUtil.drawStringDefault(graphics, this.deposits.entries[index].depositDate.substring(5, 10), x, y, 16777215);
      GameUtil.drawStringDefault(graphics, this.deposits.entries[index].status == 1 ? "Đúng" : this.deposits.entries[index].maturityDate.substring(5, 10), x + this.columnWidth / 2 - Fonts.charWidth - 10, y, 16777215);
      // Integer division drops the remainder, e.g. an amount of 125000 shows as 12.
      GameUtil.drawStringDefault(graphics, new StringBuffer(String.valueOf(this.deposits.entries[index].amount / 10000)).toString(), x + this.columnWidth - (Fonts.charWidth << 1) - 30, y, 16777215);
   }

   /** Paints the background, the deposit list, the title and the principal and interest totals. */
   private void paintSummary(Graphics graphics) {
      UiRenderer.fillPattern(graphics, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight, 1712158, 191);
      this.depositList.paint(graphics);
      UiRenderer.drawMessage(graphics);
      GameUtil.drawImageClipped(graphics, this.banner, (GameConfig.screenWidth - 48) / 2, 18, 0, 140, 48, 12);
      // The two summary lines start 90 pixels above the screen bottom and are 25 pixels apart.
      int lineY = GameConfig.screenHeight - 50 - 40;
      GameUtil.drawStringDefault(graphics, "hiệu trưởng:", 31, lineY, 16776960);
      // Each number is right-aligned just left of a coin sprite placed after the label column.
      UiRenderer.drawNumberRight(graphics, 0, this.deposits.principal, 31 + labelWidth + 20, lineY + Fonts.lineHeight / 2 - 4);
      GraphicsUtil.getCoinSprites().drawFrame(graphics, 31 + labelWidth + 25, lineY + Fonts.lineHeight / 2 - 5, 0);
      lineY += 25;
      // Interest is split into two units: 1234567 gives 123 beside coin frame 0 and 45 beside coin
      // frame 1, and the last two digits are not shown.
      int interestHigh = this.deposits.interest / 10000;
      int interestLow = this.deposits.interest / 100 % 100;
      GameUtil.drawStringDefault(graphics, "Quan tâm:", 31, lineY, 16776960);
      UiRenderer.drawNumberRight(graphics, 0, interestHigh, 31 + labelWidth + 20, lineY + Fonts.lineHeight / 2 - 4);
      GraphicsUtil.getCoinSprites().drawFrame(graphics, 31 + labelWidth + 25, lineY + Fonts.lineHeight / 2 - 5, 0);
      UiRenderer.drawNumberRight(graphics, 0, interestLow, 31 + labelWidth + 50, lineY + Fonts.lineHeight / 2 - 4);
      GraphicsUtil.getCoinSprites().drawFrame(graphics, 31 + labelWidth + 55, lineY + Fonts.lineHeight / 2 - 5, 1);
   }

   /**
    * Lets code outside the instance set the private column width that paintHeader and paintRow use
    * to place their columns.
    */
   static void setColumnWidth(DepositScreen screen, int columnWidth) {
      screen.columnWidth = columnWidth;
   }
}
