/*
 * Runs a screen that trades the player's gold coupons through the bank handler. init sends request
 * 17 and enters state 100, where update polls the handler until it delivers either the exchange
 * rate, which opens the number picker in state 101, or a notes text shown in state 103. In state
 * 101 keys edit the amount, and refreshCosts recomputes couponCount and totalCost after every
 * edit. Confirming opens the secondary message box in state 104; accepting there sends request 19
 * with the count and returns to state 100 to wait for the next reply. paint draws a different
 * overlay for each state.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CouponExchangeScreen extends Scene {
    /**
     * Bank handler from the dispatcher: requests go out through writeTo, and replies come back as
     * the hasNotes and hasNotesText flags that update polls and clears.
     */
    private ActionPacket questHandler;
    private PopupFrame backdrop;
    private NumberInput picker;
    /**
     * Set by init and cleared once an exchange is sent; while set, state 100 paints only the
     * loading indicator, and after an exchange the form stays drawn beneath it.
     */
    private boolean hintShown;
    private Image rechargeIcon;
    /**
     * Amount yielded by couponCount at the current rate; only refreshCosts writes it, and a value
     * of 0 keeps key 21 from opening the confirm box.
     */
    private int totalCost;
    private int couponCount;
    /**
     * Rate from the server: rateDenominator coupons are worth rateNumerator units, and both stay 0
     * until the first rate reply.
     */
    private int rateNumerator;
    private int rateDenominator;

    public final void init() {
        GameController.getInstance().setTransitioning(true);
        questHandler = PacketDispatcher.getBankHandler();
        backdrop = new PopupFrame();
        picker = new NumberInput();
        StringBuffer buffer = new StringBuffer();
        buffer.append(GameConfig.leftSoftKeyLabel).append("xác nhận;");
        buffer.append(GameConfig.hashKeyLabel).append("Chính xác;");
        buffer.append(GameConfig.leftKeyLabel).append("xóa lùi;");
        buffer.append(new StringBuffer(String.valueOf(GameConfig.rightSoftKeyLabel)).append("từ bỏ").toString());
        UiRenderer.showMessage(buffer.toString());
        // The icon is loaded only on the first init, so a re-entered scene reuses it.
        if (rechargeIcon == null) {
            rechargeIcon = GraphicsUtil.loadUiImage("recharge");
        }
        Connection2 packet = questHandler;
        ReaderState reader = new ReaderState();
        // Request 17 goes out through the bank handler, and its reply is picked up by update.
        reader.setIndex(17);
        packet.writeTo(reader);
        // State 100 waits for that reply; because hintShown is set, paint shows only the loading
        // indicator.
        state = 100;
        hintShown = true;
    }

    public final void update() {
        if (state == 100) {
            // Each flag is cleared before it is handled, so a reply is processed once; if both
            // flags are set in the same frame, the rate reply wins.
            if (questHandler.hasNotes) {
                questHandler.hasNotes = false;
                // Copied here so that refreshCosts can still use them after the handler's flag has
                // been cleared.
                rateNumerator = questHandler.rowCount;
                rateDenominator = questHandler.columnCount;
                StringBuffer buffer = new StringBuffer();
                buffer.append(TextBlock.colorText(16750848, new StringBuffer(String.valueOf(rateDenominator)).append("thẻ quà =").toString()));
                buffer.append(TextBlock.colorText(16750848, new StringBuffer(String.valueOf(rateNumerator)).append("nhân dân tệ").toString()));
                buffer.append("/m");
                buffer.append("thỏi: Dùng để mua đạo cụ trả phí trong trung tâm thương mại./m");
                buffer.append("thẻ quà: Trao đổi với Yuanbao, bạn có thể mua một số đạo cụ phải trả phí.");
                // The description sits below the form rows: it starts at 75 plus five line
                // heights, spans from x 32 to 30 pixels short of the right edge, and fills the
                // remaining height less 50 pixels.
                TextRenderer.getInstance().setText(buffer.toString(), 32,
                        75 + Fonts.lineHeight * 5, GameConfig.screenWidth - 62,
                        (GameConfig.screenHeight - (75 + Fonts.lineHeight * 5)) - 50);
                // The picker is reopened on every rate reply, including the one that follows an
                // exchange, with the handler's cellCount as the second argument.
                picker.openSimple(0, questHandler.cellCount);
                state = 101;
            } else if (questHandler.hasNotesText) {
                questHandler.hasNotesText = false;
                // A notes text that arrives without a rate is shown in the primary box, and
                // dismissing it moves on to state 101.
                MessageBox.getInstance().showText(questHandler.notes);
                state = 103;
            }
        }
    }

    public final void onKey(int keyCode) {
        // In state 101, key 22 leaves the scene, key 21 tries to confirm, key 12 clears the amount
        // and every other key edits it; each edit ends in refreshCosts so the drawn totals match
        // the picker.
        if (state == 101) {
            if (keyCode == 22) {
                pop();
                return;
            }
            if (keyCode != 21) {
                if (keyCode == 12) {
                    picker.setValue(0);
                    refreshCosts();
                    return;
                } else if (keyCode != 0 || TouchInput.getHeadY() == 52) {
                    picker.handleNumericKey(keyCode);
                    refreshCosts();
                    return;
                } else {
                    // backspace: drop the last digit
                    picker.setValue(picker.getValue() / 10);
                    refreshCosts();
                    return;
                }
            } else if (couponCount > GameContext.getInstance().getPlayer().getCouponCount()) {
                MessageBox.getInstance().showText("Bạn không có nhiều phiếu giảm giá vàng như vậy.");
                picker.setValue(0);
                refreshCosts();
                state = 103;
                return;
            } else if (totalCost > 0) {
                StringBuffer buffer = new StringBuffer();
                buffer.append("Xác nhận sẽ").append(couponCount).append(TextBlock.getCardSuffix());
                buffer.append("đổi lấy").append(totalCost).append(TextBlock.getGoldSuffix()).append("？");
                MessageBox.getSecondaryInstance().showConfirm(buffer.toString());
                state = 104;
                return;
            }
        } else if (state == 103) {
            // MessageBox.handleKey2 returns a result for every key, so any key, scroll keys
            // included, closes the box and returns to editing.
            KeyResult result = MessageBox.getInstance().handleKey2(keyCode);
            if (result != null) {
                state = 101;
                return;
            }
        } else if (state == 104) {
            // The box was opened with showConfirm, so code 0 means accept (keys 5 or 21), 1 means
            // cancel (key 22), and 2 means any other key, which keeps this state.
            KeyResult result = MessageBox.getSecondaryInstance().handleKey2(keyCode);
            if (result.code == 1) {
                state = 101;
                picker.setValue(0);
                refreshCosts();
                return;
            } else if (result.code == 0) {
                Connection2 packet = questHandler;
                int count = couponCount;
                Connection2 target = packet;
                ReaderState reader = new ReaderState();
                // Request 19 carries the coupon count as an int. The form is then cleared, and the
                // scene waits in state 100 for the next reply, with hintShown false so the form
                // stays drawn under the loading indicator.
                reader.setIndex(19);
                reader.writeInt(count);
                target.writeTo(reader);
                picker.setValue(0);
                refreshCosts();
                state = 100;
                hintShown = false;
            }
        }
    }

    public final void paint(Graphics g) {
        // States 103 and 104 draw the form with a message box on top; state 100 shows only the
        // loading indicator before the first exchange and the form plus the indicator after it.
        if (state == 103) {
            drawContent(g);
            MessageBox.getInstance().paint(g);
        } else if (state == 104) {
            drawContent(g);
            MessageBox.getSecondaryInstance().paint(g);
        } else if (state == 100) {
            if (hintShown) {
                UiRenderer.drawLoading(g);
                return;
            }
            drawContent(g);
            UiRenderer.drawLoading(g);
        } else if (state == 101) {
            drawContent(g);
        }
    }

    private void drawContent(Graphics g) {
        backdrop.drawFrame(g);
        GameUtil.drawImageClipped(g, rechargeIcon, (GameConfig.screenWidth - 48) / 2, 18, 0, 153, 48, 12);
        UiRenderer.drawFramedPanel(g, 13, 42, GameConfig.screenWidth - 26, GameConfig.screenHeight - 80, 2305320, 255);
        GameUtil.drawStringDefault(g, "Vui lòng nhập số lượng coupon vàng muốn đổi:", 31, 60, 16777215);
        // Rows stack down from y 60, each advancing by one line height plus 2: amount box, label,
        // convertible total, label, then the current gold and coupon balances.
        int rowY = Fonts.lineHeight + 60 + 2;
        GraphicsUtil.drawNewBoxFrameAlpha(g, 31, rowY, 50, Fonts.lineHeight, 6311019);
        UiRenderer.drawNumberRight(g, 0, couponCount, 76, rowY + Fonts.lineHeight / 2 - 4);
        GraphicsUtil.getCoinSprites().drawFrame(g, 86, rowY + Fonts.lineHeight / 2 - 5, 3);
        rowY += Fonts.lineHeight + 2;
        GameUtil.drawStringDefault(g, "Có thể đổi được:", 31, rowY, 16750848);
        rowY += Fonts.lineHeight + 2;
        // The x returned by drawNumber places the coin sprite 6 pixels to its right.
        int nextX = UiRenderer.drawNumber(g, 0, totalCost, 31, rowY + Fonts.lineHeight / 2 - 4);
        GraphicsUtil.getCoinSprites().drawFrame(g, nextX + 6, rowY + Fonts.lineHeight / 2 - 4, 4);
        rowY += Fonts.lineHeight + 2;
        GameUtil.drawStringDefault(g, "Hiện đang nắm giữ:", 31, rowY, 6737151);
        nextX = UiRenderer.drawNumber(g, 0, GameContext.getInstance().getPlayer().getGold(), 31 + 5 * Fonts.charWidth, rowY + Fonts.lineHeight / 2 - 4);
        GraphicsUtil.getCoinSprites().drawFrame(g, nextX + 6, rowY + Fonts.lineHeight / 2 - 4, 4);
        nextX = UiRenderer.drawNumber(g, 0, GameContext.getInstance().getPlayer().getCouponCount(), nextX + 20, rowY + Fonts.lineHeight / 2 - 4);
        GraphicsUtil.getCoinSprites().drawFrame(g, nextX + 6, rowY + Fonts.lineHeight / 2 - 4, 3);
        int innerY = rowY + Fonts.lineHeight + 2;
        // The clip is reset to the full screen before the separator line and the description text
        // are drawn.
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        g.setColor(10066329);
        g.fillRect(31, innerY, GameConfig.topRect.width - 62, 1);
        TextRenderer.getInstance().paint(g);
        UiRenderer.drawMessage(g);
    }

    // converts the entered coupons at the rate sent by the server
    private void refreshCosts() {
        couponCount = picker.getValue();
        // Truncating integer division with a guard against 0. With 10 coupons worth 100, 25
        // coupons give 25*100/10 = 250; with 2 coupons worth 1, 3 coupons give 1. Before any rate
        // reply the total is 0.
        totalCost = rateDenominator == 0 ? 0 : couponCount * rateNumerator / rateDenominator;
    }
}
