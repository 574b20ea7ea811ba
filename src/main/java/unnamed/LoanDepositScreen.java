/*
 * Runs a single bank screen in one of three modes: taking a loan, repaying it, or making a
 * deposit. setMode picks the mode and must come before init, because init uses it to choose the
 * help text, the key legend and the first request it writes to the bank handler. update then polls
 * that handler's response flags and moves screenState from waiting to showing or to a message box.
 * onKey edits the selection, sends loan, deposit or repay requests and drops back to waiting.
 * paint draws whatever screenState calls for, and each of the three panel painters reads the
 * cached values that loadLoanSelection and loadDepositSelection copy out of the received tables.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LoanDepositScreen extends Scene {
   /**
    * Shared channel that both carries outgoing requests and holds the response flags and payloads
    * that update reads.
    */
   private ActionPacket bankState;
   private LoanTable loanTable;
   private DepositTable depositTable;
   /**
    * Not a list position: loadLoanSelection stores the selected loan amount itself here, taken
    * from amounts, and that value is then used as the key for loanTable.getLoans.
    */
   private int loanIndex;
   /**
    * termValue, dueDate and collateralValue cache the loan row picked by loanIndex and rowIndex,
    * so the painter need not look them up every frame.
    */
   private short termValue;
   private int dueDate;
   private int collateralValue;
   /**
    * The deposit amount typed into amountInput. It is copied in by loadDepositSelection, so it
    * only changes after that call.
    */
   private int depositAmount;
   private int depositPeriod;
   private int depositRate;
   /**
    * Repayment record delivered by the server. update refreshes it every frame while the panel is
    * shown in mode 1.
    */
   private ColorRef loanRecord;
   private NumberInput amountInput;
   /**
    * Position in amounts of the selected loan amount. It wraps at both ends.
    */
   private int amountIndex;
   /**
    * Selected row. In mode 0 it indexes the loans for the current amount, and in mode 2 it indexes
    * depositTable.entries. It is reset to 0 whenever the loan amount changes, because the new list
    * may be shorter.
    */
   private int rowIndex;
   /**
    * Loan amounts on offer, taken from loanTable.getKinds(). Stepping amountIndex through this
    * array is what changes loanIndex.
    */
   private int[] amounts;
   private PopupFrame background;
   /**
    * 0 is the loan panel, 1 the repay panel and 2 the deposit panel. Any other value draws no
    * panel and sends no request.
    */
   private byte mode;
   // 100 waiting for the server, 101 showing the panel, 103 message box open, 104 confirm box open
   private byte screenState;
   /**
    * Which row or button has the highlight. In modes 0 and 2, 0 is the upper input row and 1 the
    * term or period row. In mode 1, 0 is the left button and 1 the right one, and that choice
    * decides which repay action is sent.
    */
   private byte focus;
   /**
    * While true, screenState 101 shows only the message box, and the next key the box accepts
    * closes the whole screen through pop.
    */
   private boolean showMessage;
   /**
    * labelWidth is assigned inside the initializer of valueX, so both fields are set in one step.
    * For a label 70 pixels wide, labelWidth is 90 and valueX is 140. That puts the right edge of
    * the 50-pixel value box at labelWidth + 50, which is where numbers are right-aligned and unit
    * icons placed.
    */
   private static int labelWidth;
   private static int valueX = (labelWidth = Fonts.font.stringWidth("Số tiền vay:") + 20) + 50;
   private Image icon;
   /**
    * True only while the first data request from init is pending. paint then shows the loading
    * indicator alone, with no panel behind it. Later submits clear it so the panel stays visible
    * under the loading indicator.
    */
   private boolean showMenu;

   /**
    * Draws the frame, the inner panel and the shared message line first, then the panel for the
    * current mode on top. Modal boxes are painted over this by paint.
    */
   private void drawBase(Graphics g) {
      this.background.drawFrame(g);
      UiRenderer.drawFramedPanel(g, 13, 42, GameConfig.topRect.width - 26, GameConfig.topRect.height - 80, 2305320, 255);
      UiRenderer.drawMessage(g);
      if (this.mode == 0) {
         this.drawLoanPanel(g);
      } else if (this.mode == 1) {
         this.drawRepayPanel(g);
      } else if (this.mode == 2) {
         this.drawDepositPanel(g);
      }

   }

   public final void setMode(byte mode) {
      this.mode = mode;
   }

   /**
    * Call this after setMode. Each branch lays out help text starting below the panel's rows: 5 *
    * lineHeight + 75 in modes 0 and 2. Mode 1 uses + 98, which leaves room for its extra 22-pixel
    * button row. With a lineHeight of 16, that is y = 155 and a height of screenHeight - 205 in
    * mode 0.
    */
   public final void init() {
      GameController.getInstance().setTransitioning(true);
      this.bankState = PacketDispatcher.getBankHandler();
      this.background = new PopupFrame();
      // Loads the icon sheet only once, so calling init again on the same instance reuses it.
      if (this.icon == null) {
         this.icon = GraphicsUtil.loadUiImage("recharge");
      }

      StringBuffer buf;
      if (this.mode == 0) {
         (buf = new StringBuffer()).append("Lãi suất cho vay sẽ được điều chỉnh linh hoạt theo điều kiện thị trường. Vui lòng chú ý hoàn trả kịp thời, nếu không hệ thống sẽ thu hồi tiền vàng thế chấp để bù đắp cho số tiền vàng đã vay.");
         TextRenderer.getInstance().setText(buf.toString(), 32, 5 * Fonts.lineHeight + 75, GameConfig.screenWidth - 62, GameConfig.screenHeight - (5 * Fonts.lineHeight + 75) - 50);
         (buf = new StringBuffer()).append(GameConfig.leftSoftKeyLabel).append("xác nhận;");
         buf.append((new StringBuffer(String.valueOf(GameConfig.rightSoftKeyLabel))).append("từ bỏ").toString());
         UiRenderer.showMessage(buf.toString());
      } else if (this.mode == 1) {
         (buf = new StringBuffer()).append("Lãi suất cho vay sẽ được điều chỉnh linh hoạt theo điều kiện thị trường. Vui lòng chú ý hoàn trả kịp thời, nếu không hệ thống sẽ thu hồi tiền vàng thế chấp để bù đắp cho số tiền vàng đã vay.");
         TextRenderer.getInstance().setText(buf.toString(), 32, 5 * Fonts.lineHeight + 98, GameConfig.screenWidth - 62, GameConfig.screenHeight - (5 * Fonts.lineHeight + 98) - 50);
         (buf = new StringBuffer()).append(GameConfig.leftSoftKeyLabel).append("hoặc").append(GameConfig.centerKeyLabel).append("xác nhận;");
         buf.append((new StringBuffer(String.valueOf(GameConfig.rightSoftKeyLabel))).append("từ bỏ").toString());
         UiRenderer.showMessage(buf.toString());
      } else if (this.mode == 2) {
         // Only the deposit mode needs a number field. It is created fresh here, so the earlier
         // value is lost on every init.
         this.amountInput = new NumberInput();
         this.amountInput.openSimple(0, 1000000);
         (buf = new StringBuffer()).append("Lãi suất gửi tiền sẽ được điều chỉnh linh hoạt theo điều kiện thị trường. Lãi suất sẽ được tính tự động khi tiền gửi hết hạn. Lãi suất sẽ không còn được tính khi tiền gửi hết hạn. Hãy chú ý gửi và rút tiền lại.");
         TextRenderer.getInstance().setText(buf.toString(), 32, 5 * Fonts.lineHeight + 75, GameConfig.screenWidth - 62, GameConfig.screenHeight - (5 * Fonts.lineHeight + 75) - 50);
         (buf = new StringBuffer()).append(GameConfig.leftSoftKeyLabel).append("xác nhận;");
         buf.append(GameConfig.hashKeyLabel).append("Chính xác;");
         buf.append(GameConfig.leftKeyLabel).append("xóa lùi;");
         buf.append((new StringBuffer(String.valueOf(GameConfig.rightSoftKeyLabel))).append("từ bỏ").toString());
         UiRenderer.showMessage(buf.toString());
      }

      // Each mode asks for its own data with a different packet index. The matching reply flag is
      // what update waits for in state 100.
      if (this.mode == 0) {
         Connection2 channel = this.bankState;
         ReaderState packet;
         (packet = new ReaderState()).setIndex(1);
         channel.writeTo(packet);
      } else if (this.mode == 1) {
         Connection2 channel = this.bankState;
         ReaderState packet;
         (packet = new ReaderState()).setIndex(5);
         channel.writeTo(packet);
      } else if (this.mode == 2) {
         Connection2 channel = this.bankState;
         ReaderState packet;
         (packet = new ReaderState()).setIndex(9);
         channel.writeTo(packet);
      }

      // Enters the waiting state with the first-load flag set. Key presses are ignored until
      // update sees the reply.
      this.screenState = 100;
      this.showMenu = true;
   }

   /**
    * Polls only while waiting, or while the repay panel is shown. Each flag is cleared before its
    * payload is used, so every reply is acted on exactly once. A data reply moves the screen to
    * 101, and a text reply opens a message box in 103.
    */
   public final void update() {
      if (this.screenState == 100) {
         if (this.mode == 0) {
            if (this.bankState.hasResource) {
               this.bankState.hasResource = false;
               this.loanTable = this.bankState.resource;
               this.amounts = this.loanTable.getKinds();
               // Fills the cached loan fields from row 0 of the first amount, because amountIndex
               // and rowIndex still hold their starting values here.
               this.loadLoanSelection();
               this.screenState = 101;
               return;
            }

            if (this.bankState.hasColor) {
               this.bankState.hasColor = false;
               MessageBox.getInstance().showText(this.bankState.resourceName);
               this.screenState = 103;
               return;
            }
         } else {
            if (this.mode == 1) {
               if (this.bankState.hasColorInfo) {
                  this.bankState.hasColorInfo = false;
                  this.loanRecord = this.bankState.colorInfo;
                  // A record with zero loans gets a closing message instead of the panel.
                  // showMessage makes the next key leave the screen.
                  if (this.loanRecord.count == 0) {
                     MessageBox.getInstance().showText("Bạn không có khoản vay với ngân hàng của chúng tôi và không cần phải trả khoản vay đó.");
                     this.showMessage = true;
                     this.screenState = 101;
                     return;
                  }

                  this.loanRecord.refresh();
                  this.screenState = 101;
                  return;
               }

               if (this.bankState.hasColorName) {
                  this.bankState.hasColorName = false;
                  // A reply of kind 0 is shown as a closing message that ends the screen. Any
                  // other kind opens a box that returns to the panel.
                  if (this.bankState.colorKind == 0) {
                     MessageBox.getInstance().showText(this.bankState.colorName);
                     this.showMessage = true;
                     this.screenState = 101;
                     return;
                  }

                  MessageBox.getInstance().showText(this.bankState.colorName);
                  this.screenState = 103;
                  return;
               }

               return;
            }

            if (this.mode == 2) {
               if (this.bankState.hasShape) {
                  this.bankState.hasShape = false;
                  this.depositTable = this.bankState.shape;
                  this.loadDepositSelection();
                  this.screenState = 101;
                  return;
               }

               if (this.bankState.hasShapeName) {
                  this.bankState.hasShapeName = false;
                  MessageBox.getInstance().showText(this.bankState.shapeName);
                  this.screenState = 103;
                  return;
               }
            }
         }
      } else if (this.screenState == 101) {
         if (this.mode == 1) {
            // Re-derives the displayed repayment figures on every tick while the panel is up, so
            // any time-based values stay current.
            this.loanRecord.refresh();
            return;
         }
      }
   }

   /**
    * Keys are handled only in states 101, 103 and 104. In state 100, while waiting, every key is
    * dropped. Code 22 leaves the screen from each panel, and code 21 submits.
    */
   public final void onKey(int keyCode) {
      if (this.screenState == 101) {
         KeyResult result;
         if (this.showMessage) {
            if ((result = MessageBox.getInstance().handleKey2(keyCode)) != null) {
               this.pop();
            }

            return;
         }

         if (this.mode == 0) {
            if (keyCode == 22) {
               this.pop();
               return;
            }

            if (keyCode == 21) {
               Connection2 channel = this.bankState;
               // Sends the id of the row now shown, then goes back to waiting with the panel kept
               // visible. The result comes back through the same reply flags as the first load.
               int loanId = this.loanTable.getLoans(this.loanIndex)[this.rowIndex].id;
               ReaderState packet;
               (packet = new ReaderState()).setIndex(3);
               packet.writeInt(loanId);
               channel.writeTo(packet);
               this.screenState = 100;
               this.showMenu = false;
               return;
            }

            if (this.focus == 0) {
               // The term row can only take focus when the current amount offers at least two
               // terms. With one term there is nothing to cycle.
               if (keyCode == 1 && this.loanTable.getLoans(this.loanIndex).length >= 2) {
                  this.focus = 1;
                  return;
               }

               if (keyCode == 0) {
                  // Moves to the previous amount and wraps around. With 3 amounts and amountIndex
                  // at 0, it goes to -1 and then to 2. The row is reset because the term list
                  // depends on the amount.
                  --this.amountIndex;
                  this.rowIndex = 0;
                  int maxIndex = this.amounts.length - 1;
                  if (this.amountIndex < 0) {
                     this.amountIndex = maxIndex;
                  }

                  this.loadLoanSelection();
                  return;
               }

               if (keyCode == 2) {
                  ++this.amountIndex;
                  this.rowIndex = 0;
                  int maxIndex = this.amounts.length - 1;
                  if (this.amountIndex > maxIndex) {
                     this.amountIndex = 0;
                  }

                  this.loadLoanSelection();
                  return;
               }
            } else if (this.focus == 1) {
               if (keyCode == 3) {
                  this.focus = 0;
                  return;
               }

               if (keyCode == 0) {
                  // Cycles the term rows for the current amount with wrap-around.
                  // loadLoanSelection then refreshes the term, due value and collateral shown.
                  --this.rowIndex;
                  int maxIndex = this.loanTable.getLoans(this.loanIndex).length - 1;
                  if (this.rowIndex < 0) {
                     this.rowIndex = maxIndex;
                  }

                  this.loadLoanSelection();
                  return;
               }

               if (keyCode == 2) {
                  ++this.rowIndex;
                  int maxIndex = this.loanTable.getLoans(this.loanIndex).length - 1;
                  if (this.rowIndex > maxIndex) {
                     this.rowIndex = 0;
                  }

                  this.loadLoanSelection();
               }
            }
         } else {
            if (this.mode == 1) {
               if (this.focus == 0) {
                  if (keyCode == 22) {
                     this.pop();
                     return;
                  }

                  // Codes 1 and 2 move the highlight to the right button. Codes 5 and 21 try to
                  // repay with the left-button option. Every other code is ignored.
                  if (keyCode != 1 && keyCode != 2) {
                     if (keyCode != 5 && keyCode != 21) {
                        return;
                     }

                     if (this.loanRecord.expired) {
                        MessageBox.getInstance().showText("Bạn không có khoản vay với ngân hàng hoặc khoản vay đã hết hạn nên bạn không cần phải hoàn trả khoản vay.");
                        this.showMessage = true;
                        return;
                     }

                     // Holdings are kept in a unit 10000 times smaller than totalRepay. A
                     // totalRepay of 50 therefore needs at least 500000. If the player has less,
                     // focus moves to the other button before the notice opens.
                     if ((GameContext.getInstance().getPlayer()).getMoney() < this.loanRecord.totalRepay * 10000) {
                        MessageBox.getInstance().showText("Nếu bạn không có nhiều tiền như vậy và không thể trả khoản vay, bạn có thể chọn [Trả nợ khoản vay Yuanbao] để trả khoản vay.");
                        this.focus = 1;
                        this.screenState = 103;
                        return;
                     }

                     // Uses the secondary message box for the yes/no prompt. The answer is read in
                     // state 104, where focus still records which option the player chose.
                     MessageBox.getSecondaryInstance().showConfirm("Xác nhận trả nợ ngay? Số tiền vàng tương ứng sẽ được khấu trừ từ hoạt động này.");
                     this.screenState = 104;
                     return;
                  }

                  this.focus = 1;
                  return;
               }

               if (this.focus == 1) {
                  if (keyCode == 22) {
                     this.pop();
                     return;
                  }

                  // Codes 3 and 0 move back to the left button. Confirming from here opens the
                  // second repay option's prompt.
                  if (keyCode != 3 && keyCode != 0) {
                     if (keyCode != 5 && keyCode != 21) {
                        return;
                     }

                     if (this.loanRecord.expired) {
                        MessageBox.getInstance().showText("Bạn không có khoản vay với ngân hàng hoặc khoản vay đã hết hạn nên bạn không cần phải hoàn trả khoản vay.");
                        this.showMessage = true;
                        return;
                     }

                     MessageBox.getSecondaryInstance().showConfirm("Xác nhận trả nợ ngay? Hoạt động này sẽ khấu trừ số vàng thế chấp để bù đắp khoản vay.");
                     this.screenState = 104;
                     return;
                  }

                  this.focus = 0;
                  return;
               }

               return;
            }

            if (this.mode == 2) {
               if (keyCode == 22) {
                  this.pop();
                  return;
               }

               if (keyCode == 21) {
                  // A zero amount is rejected on the client with a notice, and nothing is sent.
                  if (this.depositAmount == 0) {
                     MessageBox.getInstance().showText("Số lượng tiền vàng bạn nhập không chính xác.");
                     this.screenState = 103;
                     return;
                  }

                  Connection2 channel = this.bankState;
                  ReaderState packet;
                  (packet = new ReaderState()).setIndex(11);
                  packet.writeInt(this.depositAmount);
                  packet.writeShort((short)this.depositPeriod);
                  channel.writeTo(packet);
                  // Clears the input after sending and reloads the cache, so the panel shows 0
                  // while the reply is pending.
                  this.amountInput.setValue(0);
                  this.loadDepositSelection();
                  this.screenState = 100;
                  this.showMenu = false;
                  return;
               }

               // With the amount row focused, code 12 clears the field and code 0 drops the last
               // digit, e.g. 1234 becomes 123. Codes 1 and 0 take those routes only when
               // TouchInput.getHeadY() is not the value tested for. Otherwise, like all other
               // codes, they go to handleNumericKey.
               if (this.focus == 0) {
                  if (keyCode == 22) {
                     this.pop();
                  } else if (keyCode == 1 && TouchInput.getHeadY() != 56) {
                     this.focus = 1;
                  } else if (keyCode == 12) {
                     this.amountInput.setValue(0);
                  } else if (keyCode == 0 && TouchInput.getHeadY() != 52) {
                     this.amountInput.setValue(this.amountInput.getValue() / 10);
                  } else {
                     this.amountInput.handleNumericKey(keyCode);
                  }

                  // depositAmount is refreshed after every key, so the painted amount follows the
                  // input field.
                  this.loadDepositSelection();
                  return;
               }

               if (this.focus == 1) {
                  if (keyCode == 3) {
                     this.focus = 0;
                     return;
                  }

                  if (keyCode == 0) {
                     // Cycles the deposit periods with wrap-around, and the period and rate come
                     // from the new row. The amount typed so far is kept.
                     --this.rowIndex;
                     int maxIndex = this.depositTable.entries.length - 1;
                     if (this.rowIndex < 0) {
                        this.rowIndex = maxIndex;
                     }

                     this.loadDepositSelection();
                     return;
                  }

                  if (keyCode == 2) {
                     ++this.rowIndex;
                     int maxIndex = this.depositTable.entries.length - 1;
                     if (this.rowIndex > maxIndex) {
                        this.rowIndex = 0;
                     }

                     this.loadDepositSelection();
                  }
               }
            }

         }
      } else if (this.screenState == 104) {
         if (this.mode == 1) {
            KeyResult result;
            // Result code 0 accepts and sends repay action 1 or 2, depending on the button that
            // had focus. Code 1 cancels back to the panel.
            if ((result = MessageBox.getSecondaryInstance().handleKey2(keyCode)).code == 0) {
               if (this.focus == 0) {
                  this.bankState.sendAction((byte)1);
               } else {
                  this.bankState.sendAction((byte)2);
               }

               this.screenState = 100;
               this.showMenu = false;
               return;
            }

            if (result.code == 1) {
               this.screenState = 101;
               return;
            }
         }
      } else {
         KeyResult result;
         // Any key that the message box reports as handled closes it and returns to the panel.
         if (this.screenState == 103 && (result = MessageBox.getInstance().handleKey2(keyCode)) != null) {
            this.screenState = 101;
         }
      }
   }

   /**
    * State 101 with showMessage draws the message box alone, without the panel under it. States
    * 103 and 104 draw the panel with their box on top.
    */
   public final void paint(Graphics g) {
      if (this.screenState == 100) {
         if (this.showMenu) {
            UiRenderer.drawLoading(g);
         } else {
            this.drawBase(g);
            UiRenderer.drawLoading(g);
         }
      } else if (this.screenState == 101) {
         if (this.showMessage) {
            MessageBox.getInstance().paint(g);
         } else {
            this.drawBase(g);
         }
      } else if (this.screenState == 104) {
         this.drawBase(g);
         MessageBox.getSecondaryInstance().paint(g);
      } else if (this.screenState == 103) {
         this.drawBase(g);
         MessageBox.getInstance().paint(g);
      }

   }

   /**
    * Lays out rows every lineHeight + 2 pixels from y = 60. Only the two editable rows get the
    * boxed value and the side arrows, and the arrows appear only on the focused row. The fixed
    * rows right-align their numbers at labelWidth + 20 and put a coin icon after them. The last
    * row shows both the gold value and the coupon count from the player.
    */
   private void drawLoanPanel(Graphics g) {
      GameUtil.drawImageClipped(g, this.icon, (GameConfig.screenWidth - 48) / 2, 18, 0, 127, 48, 12);
      GameUtil.drawStringDefault(g, "Số tiền vay:", 31, 60, 16777215);
      if (this.focus == 0) {
         GraphicsUtil.drawNewBoxFrameAlpha(g, 31 + labelWidth, 60, 50, Fonts.lineHeight, 6311019);
         ScrollArrows.getInstance().drawSides(g, 31 + labelWidth, 60 + Fonts.lineHeight / 2, 31 + valueX);
      } else {
         GraphicsUtil.drawNewBoxFrameAlpha(g, 31 + labelWidth, 60, 50, Fonts.lineHeight, 3285309);
      }

      UiRenderer.drawNumberRight(g, 0, this.loanIndex, 31 + valueX - 5, 60 + Fonts.lineHeight / 2 - 4);
      GraphicsUtil.getCoinSprites().drawFrame(g, 31 + valueX + 15, 60 + Fonts.lineHeight / 2 - 5, 0);
      int y = 60 + Fonts.lineHeight + 2;
      GameUtil.drawStringDefault(g, "Thời hạn vay:", 31, y, 16777215);
      if (this.focus == 1) {
         GraphicsUtil.drawNewBoxFrameAlpha(g, 31 + labelWidth, y, 50, Fonts.lineHeight, 6311019);
         ScrollArrows.getInstance().drawSides(g, 31 + labelWidth, y + Fonts.lineHeight / 2, 31 + valueX);
      } else {
         GraphicsUtil.drawNewBoxFrameAlpha(g, 31 + labelWidth, y, 50, Fonts.lineHeight, 3285309);
      }

      UiRenderer.drawNumberRight(g, 0, termValue, 31 + valueX - 5, y + Fonts.lineHeight / 2 - 4);
      GameUtil.drawStringDefault(g, "bầu trời", 31 + valueX + 15, y, 16777215);
      int y2 = y + Fonts.lineHeight + 2;
      GameUtil.drawStringDefault(g, "Đến hạn trả nợ:", 31, y2, 16776960);
      UiRenderer.drawNumberRight(g, 0, dueDate, 31 + labelWidth + 20, y2 + Fonts.lineHeight / 2 - 4);
      GraphicsUtil.getCoinSprites().drawFrame(g, 31 + labelWidth + 25, y2 + Fonts.lineHeight / 2 - 5, 0);
      y2 += Fonts.lineHeight + 2;
      GameUtil.drawStringDefault(g, "Yêu cầu thế chấp:", 31, y2, 16776960);
      UiRenderer.drawNumberRight(g, 0, collateralValue, 31 + labelWidth + 20, y2 + Fonts.lineHeight / 2 - 4);
      GraphicsUtil.getCoinSprites().drawFrame(g, 31 + labelWidth + 25, y2 + Fonts.lineHeight / 2 - 5, 4);
      y2 += Fonts.lineHeight + 2;
      GameUtil.drawStringDefault(g, "Hiện đang nắm giữ:", 31, y2, 65535);
      UiRenderer.drawNumberRight(g, 0, (GameContext.getInstance().getPlayer()).getGold(), 31 + labelWidth + 20, y2 + Fonts.lineHeight / 2 - 4);
      GraphicsUtil.getCoinSprites().drawFrame(g, 31 + labelWidth + 25, y2 + Fonts.lineHeight / 2 - 5, 4);
      UiRenderer.drawNumberRight(g, 0, (GameContext.getInstance().getPlayer()).getCouponCount(), 31 + labelWidth + 80, y2 + Fonts.lineHeight / 2 - 4);
      GraphicsUtil.getCoinSprites().drawFrame(g, 31 + labelWidth + 85, y2 + Fonts.lineHeight / 2 - 5, 3);
      y2 += Fonts.lineHeight + 2;
      // The separator and the help text are drawn under a full-screen clip.
      g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
      g.setColor(10066329);
      g.fillRect(31, y2, GameConfig.topRect.width - 62, 1);
      TextRenderer.getInstance().paint(g);
   }

   /**
    * Shows the loan record as fixed rows, then the two action buttons side by side around the
    * screen centre. Each button is 56 pixels wide. The one matching focus is drawn in the
    * highlight colour, and the other in the plain frame colour.
    */
   private void drawRepayPanel(Graphics g) {
      GameUtil.drawImageClipped(g, this.icon, (GameConfig.screenWidth - 48) / 2, 18, 49, 127, 48, 12);
      GameUtil.drawStringDefault(g, "Số tiền vay:", 31, 60, 16777215);
      UiRenderer.drawNumberRight(g, 0, this.loanRecord.loanAmount, 31 + labelWidth + 20, 60 + Fonts.lineHeight / 2 - 4);
      GraphicsUtil.getCoinSprites().drawFrame(g, 31 + labelWidth + 25, 60 + Fonts.lineHeight / 2 - 5, 0);
      int y = 60 + Fonts.lineHeight + 2;
      GameUtil.drawStringDefault(g, "Số tiền hoàn trả còn lại:", 31, y, 16777215);
      UiRenderer.drawNumberRight(g, 0, this.loanRecord.remainingAmount, 31 + labelWidth - 2, y + Fonts.lineHeight / 2 - 4);
      GameUtil.drawStringDefault(g, "bầu trời", 31 + labelWidth, y, 16777215);
      UiRenderer.drawNumberRight(g, 0, this.loanRecord.remainingHours, 31 + labelWidth + 32, y + Fonts.lineHeight / 2 - 4);
      GameUtil.drawStringDefault(g, "giờ", 31 + labelWidth + 34, y, 16777215);
      UiRenderer.drawNumberRight(g, 0, this.loanRecord.remainingPoints, 31 + labelWidth + 66, y + Fonts.lineHeight / 2 - 4);
      GameUtil.drawStringDefault(g, "điểm", 31 + labelWidth + 68, y, 16777215);
      y += Fonts.lineHeight + 2;
      GameUtil.drawStringDefault(g, "Tổng số tiền hoàn trả:", 31, y, 16776960);
      UiRenderer.drawNumberRight(g, 0, this.loanRecord.totalRepay, 31 + labelWidth + 20, y + Fonts.lineHeight / 2 - 4);
      GraphicsUtil.getCoinSprites().drawFrame(g, 31 + labelWidth + 25, y + Fonts.lineHeight / 2 - 5, 0);
      y += Fonts.lineHeight + 2;
      GameUtil.drawStringDefault(g, "Đã cam kết:", 31, y, 16776960);
      UiRenderer.drawNumberRight(g, 0, this.loanRecord.committed, 31 + labelWidth + 20, y + Fonts.lineHeight / 2 - 4);
      GraphicsUtil.getCoinSprites().drawFrame(g, 31 + labelWidth + 25, y + Fonts.lineHeight / 2 - 5, 4);
      y += Fonts.lineHeight + 2;
      GameUtil.drawStringDefault(g, "Hiện đang nắm giữ:", 31, y, 65535);
      int money;
      // Splits raw money into two parts: value / 10000 and (value / 100) % 100. For 1234567 that
      // gives 123 and 45, each drawn with its own coin frame. The last two digits are not shown.
      int gold = (money = GameContext.getInstance().getPlayer().getMoney()) / 10000;
      int silver = money / 100 % 100;
      UiRenderer.drawNumberRight(g, 0, gold, 31 + labelWidth + 20, y + Fonts.lineHeight / 2 - 4);
      GraphicsUtil.getCoinSprites().drawFrame(g, 31 + labelWidth + 25, y + Fonts.lineHeight / 2 - 5, 0);
      UiRenderer.drawNumberRight(g, 0, silver, 31 + labelWidth + 50, y + Fonts.lineHeight / 2 - 4);
      GraphicsUtil.getCoinSprites().drawFrame(g, 31 + labelWidth + 55, y + Fonts.lineHeight / 2 - 5, 1);
      y += Fonts.lineHeight + 2;
      if (this.focus == 0) {
         GraphicsUtil.drawNewBoxFrameAlpha(g, GameConfig.screenWidth / 2 - 60, y, 56, 20, 6311019);
      } else {
         GraphicsUtil.drawNewBoxFrameAlpha(g, GameConfig.screenWidth / 2 - 60, y, 56, 20, 3285309);
      }

      GameUtil.drawImageClipped(g, this.icon, GameConfig.screenWidth / 2 - 56, y + 4, 98, 140, 48, 12);
      if (this.focus == 1) {
         GraphicsUtil.drawNewBoxFrameAlpha(g, GameConfig.screenWidth / 2 + 4, y, 56, 20, 6311019);
      } else {
         GraphicsUtil.drawNewBoxFrameAlpha(g, GameConfig.screenWidth / 2 + 4, y, 56, 20, 3285309);
      }

      GameUtil.drawImageClipped(g, this.icon, GameConfig.screenWidth / 2 + 8, y + 4, 49, 152, 48, 12);
      // Skips past the 20-pixel buttons plus a 2-pixel gap, so the separator is drawn under them.
      y += 22;
      g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
      g.setColor(10066329);
      g.fillRect(31, y, GameConfig.topRect.width - 62, 1);
      TextRenderer.getInstance().paint(g);
   }

   /**
    * The deposit panel has an amount row that is always boxed but has no arrows, a cyclable period
    * row, the rate and a projected payout. All of these come from fields that loadDepositSelection
    * filled in.
    */
   private void drawDepositPanel(Graphics g) {
      GameUtil.drawImageClipped(g, this.icon, (GameConfig.screenWidth - 48) / 2, 18, 97, 127, 48, 12);
      GameUtil.drawStringDefault(g, "Hiện đang nắm giữ:", 31, 60, 65535);
      int money;
      int gold = (money = GameContext.getInstance().getPlayer().getMoney()) / 10000;
      int silver = money / 100 % 100;
      UiRenderer.drawNumberRight(g, 0, gold, 31 + labelWidth + 20, 60 + Fonts.lineHeight / 2 - 4);
      GraphicsUtil.getCoinSprites().drawFrame(g, 31 + labelWidth + 25, 60 + Fonts.lineHeight / 2 - 5, 0);
      UiRenderer.drawNumberRight(g, 0, silver, 31 + labelWidth + 50, 60 + Fonts.lineHeight / 2 - 4);
      GraphicsUtil.getCoinSprites().drawFrame(g, 31 + labelWidth + 55, 60 + Fonts.lineHeight / 2 - 5, 1);
      int y = 60 + Fonts.lineHeight + 2;
      GameUtil.drawStringDefault(g, "Bạn sẽ đặt cọc:", 31, y, 16777215);
      if (this.focus == 0) {
         GraphicsUtil.drawNewBoxFrameAlpha(g, 31 + labelWidth, y, 50, Fonts.lineHeight, 6311019);
      } else {
         GraphicsUtil.drawNewBoxFrameAlpha(g, 31 + labelWidth, y, 50, Fonts.lineHeight, 3285309);
      }

      UiRenderer.drawNumberRight(g, 0, this.depositAmount, 31 + valueX - 5, y + Fonts.lineHeight / 2 - 4);
      GraphicsUtil.getCoinSprites().drawFrame(g, 31 + valueX + 15, y + Fonts.lineHeight / 2 - 5, 0);
      y += Fonts.lineHeight + 2;
      GameUtil.drawStringDefault(g, "Chu kỳ gửi tiền:", 31, y, 16777215);
      if (this.focus == 1) {
         GraphicsUtil.drawNewBoxFrameAlpha(g, 31 + labelWidth, y, 50, Fonts.lineHeight, 6311019);
         ScrollArrows.getInstance().drawSides(g, 31 + labelWidth, y + Fonts.lineHeight / 2, 31 + valueX);
      } else {
         GraphicsUtil.drawNewBoxFrameAlpha(g, 31 + labelWidth, y, 50, Fonts.lineHeight, 3285309);
      }

      UiRenderer.drawNumberRight(g, 0, this.depositPeriod, 31 + valueX - 5, y + Fonts.lineHeight / 2 - 4);
      GameUtil.drawStringDefault(g, "bầu trời", 31 + valueX + 15, y, 16777215);
      y += Fonts.lineHeight + 2;
      GameUtil.drawStringDefault(g, "Lãi suất tiền gửi:", 31, y, 16776960);
      // The rate is stored in hundredths of a percent, so 250 is shown as "2.5%".
      GameUtil.drawStringDefault(g, (new StringBuffer(String.valueOf(this.depositRate / 100.0F))).append("%").toString(), 31 + labelWidth, y, 16776960);
      y += Fonts.lineHeight + 2;
      GameUtil.drawStringDefault(g, "Hết hạn có sẵn:", 31, y, 65535);
      long total;
      // Payout = amount × (10000 + rate) / 10000, worked out in long because an amount in the
      // millions times more than 10000 exceeds int range. For amount 1001 at rate 250, the total
      // is 10260250. That gives 1026 in the first unit and (10260250 / 100) % 100 = 2 in the
      // second.
      gold = (int)((total = (long)this.depositAmount * (10000 + this.depositRate)) / 10000L);
      silver = (int)(total / 100L % 100L);
      UiRenderer.drawNumberRight(g, 0, gold, 31 + labelWidth + 20, y + Fonts.lineHeight / 2 - 4);
      GraphicsUtil.getCoinSprites().drawFrame(g, 31 + labelWidth + 25, y + Fonts.lineHeight / 2 - 5, 0);
      UiRenderer.drawNumberRight(g, 0, silver, 31 + labelWidth + 50, y + Fonts.lineHeight / 2 - 4);
      GraphicsUtil.getCoinSprites().drawFrame(g, 31 + labelWidth + 55, y + Fonts.lineHeight / 2 - 5, 1);
      y += Fonts.lineHeight + 2;
      g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
      g.setColor(10066329);
      g.fillRect(31, y, GameConfig.topRect.width - 62, 1);
      TextRenderer.getInstance().paint(g);
   }

   /**
    * Needs amounts to be non-empty, and rowIndex to be valid for the selected amount's list. Every
    * caller that changes the amount resets rowIndex to 0 first for that reason.
    */
   private void loadLoanSelection() {
      this.loanIndex = this.amounts[this.amountIndex];
      this.termValue = this.loanTable.getLoans(this.loanIndex)[this.rowIndex].term;
      this.dueDate = this.loanTable.getLoans(this.loanIndex)[this.rowIndex].dueDate;
      this.collateralValue = this.loanTable.getLoans(this.loanIndex)[this.rowIndex].collateral;
   }

   /**
    * Reads the typed value and the period row together, so the amount, period and rate that were
    * sent always match the last displayed row.
    */
   private void loadDepositSelection() {
      this.depositAmount = this.amountInput.getValue();
      this.depositPeriod = this.depositTable.entries[this.rowIndex].period;
      this.depositRate = this.depositTable.entries[this.rowIndex].rate;
   }
}
