package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Territory information panel. Row 0 is the title, row 1 a scrolling text block with a
 * down cursor while more lines follow, row 2 a framed strip cut from a shared image.
 */
final class TerritoryPanel extends LayoutPanel {
    private BattleResultScreen owner;

    private TerritoryPanel(BattleResultScreen owner) {
        this.owner = owner;
    }

    /**
     * Row index i picks the content; any index other than 0, 1 or 2 draws nothing. ih centres the
     * title and rowHeight spaces the text lines.
     */
    protected final void paintRow(Graphics g, int i, int x, int y, int width, int ih, int rowHeight) {
        switch (i) {
            case 0: {
                // The first title is shown only when the war data's status is 0 and the owner is in
                // mode 2. The text is centred vertically: y + 1 + ih / 2 minus half the font
                // height.
                UiRenderer.drawOutlinedText(g,
                        (BattleResultScreen.getWarData(owner).resultCode == 0 && BattleResultScreen.getMode(owner) == 2) ? "Kết quả hiện tại" : "Thông tin lãnh thổ",
                        0, x + width / 2, (y + 1) + ih / 2 - Fonts.lineHeight / 2, 0xFFFF00, 0, 17);
                break;
            }
            case 1: {
                BattleResultScreen.getTextLayout(owner).draw(g, x + 12, y + 8, owner.firstLine, owner.lineCount, rowHeight, 16777215);
                // more lines below the visible part: show the down cursor
                if (owner.firstLine + owner.lineCount < BattleResultScreen.getTextLayout(owner).getLineCount()) {
                    ScrollArrows.getInstance().drawDown(g, GameConfig.halfWidth - 3, y + owner.lineCount * rowHeight + 8);
                    break;
                }
                break;
            }
            case 2: {
                // The shared image is loaded on the first paint of row 2 and reused after that.
                if (GraphicsUtil.rechargeImage == null) {
                    GraphicsUtil.loadRechargeImage();
                }
                int barWidth = 8 + Fonts.charWidth * 4;
                // Subtraction binds tighter than the shift, so this is (screenWidth - barWidth) /
                // 2 and centres the frame.
                int barX = GameConfig.screenWidth - barWidth >> 1;
                int barY = y + 20;
                GraphicsUtil.drawNewBoxFrameAlpha(g, barX, barY, barWidth, 19, 7232632);
                // The 48 x 11 clip window shows one slice of the shared image. Drawing the image
                // 116 px higher puts its row 116 at the top of the window. Anchor 20 is TOP |
                // LEFT.
                g.setClip(GameConfig.halfWidth - 24, barY + 4, 48, 11);
                g.drawImage(GraphicsUtil.rechargeImage, barX + (barWidth - 47) / 2, (barY + 4) - 116, 20);
                break;
            }
        }
    }

    protected final void paintBackground(Graphics g, int x, int y, int w, int h) {
        UiRenderer.fillPattern(g, x, y, w, h, 6311019, 255);
        GameUtil.drawImageClipped(g, GraphicsUtil.pickBoxImage, x, y, 0, 0, w, owner.headerHeight);
        UiRenderer.drawNinePatch(g, x, y, w, h);
    }

    TerritoryPanel(BattleResultScreen owner, byte unused) {
        this(owner);
    }
}
