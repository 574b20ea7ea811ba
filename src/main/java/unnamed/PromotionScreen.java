/*
 * Promotion panel driven by the mall session. init asks for a summary and shows loading (100).
 * When update sees the names, it builds the title and opens the two-button panel (101). There,
 * select either pushes ShopPurchaseScreen or requests a text, waiting in 106. When update sees
 * that text, it wraps it and pages it in state 6 with left and right, until select or the right
 * soft key returns to the panel.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class PromotionScreen extends Scene {
    private GroupMessage session;
    private TextBlock titleLabel; 
    private Rect bounds = new Rect(23, 48, 318, 222);
    private byte selectedTab;
    private TextBlock bodyText;
    /**
     * Number of text lines per page, not a pixel height: the screen height minus 87 pixels,
     * divided by the font line height.
     */
    private byte lineHeight;
    /**
     * Index of the first body line drawn; every change sets it to (currentPage - 1) * lineHeight.
     */
    private byte pageOffset;
    /**
     * Zero-based index of the last page, so the page counter shows pageCount + 1 as the total.
     */
    private byte pageCount;
    /**
     * One-based number of the page on screen.
     */
    private byte currentPage;

	public final void update()
    {
        // The two checks exclude each other: if names and text arrive together, the text is
        // handled on the next update. Text is handled in any state, not only in 106.
        if(session.hasNames)
        {
            session.hasNames = false;
            StringBuffer buffer;
            (buffer = new StringBuffer()).append((new StringBuffer("    ")).append(session.firstName).toString());
            titleLabel = TextBlock.create(buffer.toString(), Fonts.font, 287);
            selectedTab = 0;
            state = 101;
        } else
        if(session.hasText)
        {
            session.hasText = false;
            bodyText = TextBlock.create(session.text, Fonts.font, GameConfig.screenWidth - 60);
            // Example: on a 320-pixel screen with a 16-pixel line, (320 - 87) / 16 gives 14 lines
            // per page; 30 wrapped lines then give pageCount (30 - 1) / 14 = 2, which is three
            // pages.
            lineHeight = (byte)((GameConfig.screenHeight - 56 - 31) / Fonts.lineHeight);
            pageOffset = 0;
            pageCount = (byte)((bodyText.getLineCount() - 1) / lineHeight);
            currentPage = 1;
            StringBuffer buffer1;
            (buffer1 = new StringBuffer()).append(GameConfig.leftRightKeyLabel);
            buffer1.append("lật trang,");
            buffer1.append(GameConfig.rightSoftKeyLabel).append("đóng cửa");
            UiRenderer.showMessage(buffer1.toString());
            state = 6;
        }
    }

    public final void onKey(int k)
    {
        // States 102 and 104 ignore keys; 101 goes to the panel handler.
        if(state == 102) {
            return;
        }
        if(state == 101) {
            onInfoKey(k);
            return;
        }
        if(state == 104) {
            return;
        }
        if(state == 103)
        {
            KeyResult result = MessageBox.getInstance().handleKey2(k);
            if(result.code == 1)
            {
                state = 101;
            }
        } else
        if(state == 6)
        {
            // left/right turn the page; select or right soft key closes the text
            byte pressed = -1;
            if(k == 0)
            {
                if(currentPage > 1)
                {
                    currentPage--;
                    pageOffset = (byte)((currentPage - 1) * lineHeight);
                }
            } else
            if(k == 2)
            {
                if(currentPage - 1 < pageCount)
                {
                    currentPage++;
                    pageOffset = (byte)((currentPage - 1) * lineHeight);
                }
            } else
            if(k == 21 || k == 5)
            {
                pressed = 0;
            } else
            if(k == 22)
            {
                pressed = 1;
            }
            // Either closing key returns to the panel; which key was pressed is not kept.
            if(pressed >= 0) {
            	state = 101;
            }
        }
    }

    public final void init() {
        session = PacketDispatcher.getMallHandler();
        GameController.getInstance().setTransitioning(true);
        // Cleared before the request so only the fresh summary moves the screen out of state 100.
        session.hasNames = false;
        session.requestSummary();
        state = 100;
    }

	protected final void onConfirmKey(int key) {
    }

    protected final void onInfoKey(int keyCode) {
        // Select keys act on the highlighted button, key 22 leaves the screen, and keys 3 and 1
        // move the highlight to the top and bottom button.
        if(keyCode == 21 || keyCode == 5) {
            if(selectedTab == 0) {
                ShopPurchaseScreen shopScreen = new ShopPurchaseScreen();
                push(shopScreen);
            } else
            if(selectedTab == 1) {
                session.hasText = false;
                session.requestList();
                state = 106;
            }
        } else
        if(keyCode == 22) {
            pop();
        } else
        if(keyCode == 3) {
            selectedTab = 0;
        } else
        if(keyCode == 1) {
            selectedTab = 1;
        }
    }

    protected final void onKeyPressed(int i) {
    }

    public final void paint(Graphics view) {
        if(state == 100) {
            UiRenderer.drawLoading(view);
        } else
        if(state == 101 || state == 102) {
            paintScene(view);
        } else
        if(state == 104) {
            paintScene(view);
            MessageBox.getSecondaryInstance().paint(view);
        } else
        if(state == 106) {
            paintScene(view);
            UiRenderer.drawLoading(view);
        } else
        if(state == 103) {
            paintScene(view);
            MessageBox.getInstance().paint(view);
        } else
        if(state == 6) {
            UiRenderer.drawBackground(view, 0);
            view.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            // Text mode draws over a panel inset 13 pixels from each side; the body starts at (31,
            // 35) and shows lineHeight lines from pageOffset.
            UiRenderer.drawPanel(view, 13, 29, GameConfig.screenWidth - 26, GameConfig.topRect.height - 69, 0x1a201e);
            view.setColor(0xffffff);
            bodyText.draw(view, 31, 35, pageOffset, lineHeight, Fonts.lineHeight, 0xffffff);
            int barY = GameConfig.screenHeight - 56;
            int boxCenterX = GameConfig.screenWidth / 2 - 2;
            // Page counter at the bottom: the current page is left of the centre glyph and the
            // total is on its right.
            GraphicsUtil.drawDigitAdvanceWide(view, 0, boxCenterX, barY);
            GraphicsUtil.drawNum(view, 0, currentPage, boxCenterX - 9, barY);
            GraphicsUtil.drawNum(view, 1, pageCount + 1, boxCenterX + 5, barY);
            // Each arrow appears only when a page exists in its direction, and slides by animTick.
            if(currentPage > 1)
            {
                GraphicsUtil.drawTooltipArrow(view, 2, GameConfig.screenWidth / 2 - 20 - GraphicsUtil.animTick, barY);
            }
            if(currentPage < pageCount + 1)
            {
                GraphicsUtil.drawTooltipArrow(view, 3, GameConfig.screenWidth / 2 + 17 + GraphicsUtil.animTick, barY);
            }
            // animTick moves by animDirty every frame; each time animState reaches animIndex, the
            // direction flips, so the arrows bob back and forth.
            if(++GraphicsUtil.animState == GraphicsUtil.animIndex)
            {
                GraphicsUtil.animDirty = (byte)(-GraphicsUtil.animDirty);
                GraphicsUtil.animState = 0;
            }
            GraphicsUtil.animTick += GraphicsUtil.animDirty;
            UiRenderer.drawMessage(view);
            GraphicsUtil.placeholder();
        }
    }

    protected final void paintScene(Graphics view) {
        UiRenderer.fillPattern(view, bounds.x, bounds.y, bounds.width, bounds.height, 0x604c6b, 204);
        GameUtil.drawImageClipped(view, GraphicsUtil.pickBoxImage, bounds.x, bounds.y, 0, 0, 318, 34);
        UiRenderer.drawNinePatch(view, bounds.x, bounds.y, bounds.width, bounds.height);
        UiRenderer.drawOutlinedText(view, "Khuyến mãi", 0, GameConfig.halfWidth, (bounds.y + 17) - Fonts.lineHeight / 2, 0xffff00, 0, 17);
        titleLabel.draw(view, bounds.x + 15, bounds.y + 36, Fonts.lineHeight + 3, 0xffffff);
        int tabW = Fonts.charWidth * 4 + 8; 
        // Subtraction binds tighter than the shift, so this centres the buttons at (screenWidth -
        // tabW) / 2.
        int tabX = GameConfig.screenWidth - tabW >> 1;
        // The highlighted button gets the lighter fill.
        GraphicsUtil.drawNewBoxFrameAlpha(view, tabX, 200, tabW, 18, selectedTab == 0 ? 0x6e5c78 : 0x31203c);
        if(GraphicsUtil.rechargeImage == null) {
            GraphicsUtil.loadRechargeImage();
        }
        // Each button shows a 47 × 11 window of the recharge image. Drawing at y 122 under a clip
        // at 203, and at 154 under a clip at 235, selects the row 81 pixels down the image. The
        // extra -48 on the second button shows the part 48 pixels to the right.
        view.setClip(GameConfig.halfWidth - 24, 203, 47, 11);
        view.drawImage(GraphicsUtil.rechargeImage, GameConfig.halfWidth - 24, 122, 20);
        GraphicsUtil.drawNewBoxFrameAlpha(view, tabX, 232, tabW, 18, selectedTab == 1 ? 0x6e5c78 : 0x31203c);
        view.setClip(GameConfig.halfWidth - 24, 235, 47, 11);
        view.drawImage(GraphicsUtil.rechargeImage, (GameConfig.halfWidth - 24) - 48, 154, 20);
        view.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
    }
}
