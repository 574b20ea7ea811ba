/*
 * Grid view of shop entries for ShopPurchaseScreen, with a tooltip panel giving a StatusEffect's
 * name and values. paint draws blank cells for every visible slot, then the items on the current
 * page, highlighting the one at cursorIndex.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class ShopItemList extends ItemScreen {

	public ShopItemList(ShopPurchaseScreen screen, ItemList items, boolean flag) {
		super(items, true);
		owner = screen;
	}
	
	private ShopPurchaseScreen owner;

    public final void paint(Graphics view) {
        drawBackground(view);
        drawHeader(view);
        drawArrows(view);
        // pageSize serves as the index of the first visible cell; each of the itemSize rows ×
        // columnCount columns gets an empty frame, even past the end of the list.
        int k = pageSize;
        for(int i = 0; i < itemSize; i++)
        {
            int j = boxY + i * cellHeight;
            for(int l = 0; l < columnCount; l++)
            {
                int k1 = boxX + l * cellWidth;
                paintEmpty(view, k, k1, j);
                k++;
            }

        }

        if(itemCount > 0)
        {
            int i1 = pageSize;
            // Items run to the end of the visible grid or of the list, whichever comes first. With
            // 4 columns, first index 8 and item 10, the row is (10 - 8) / 4 = 0 and the column 10
            // % 4 = 2. The column comes from the absolute index, so the first index is expected to
            // be a multiple of columnCount.
            int end = pageSize + itemSize * columnCount;
            for(; i1 < end & i1 < itemCount; i1++)
            {
                int k2 = (i1 - pageSize) / columnCount;
                int l2 = i1 % columnCount;
                int i3 = boxX + l2 * cellWidth;
                int j3 = boxY + k2 * cellHeight;
                paintItem(view, i1 == cursorIndex, i1, i3, j3);
            }

            // The frame counter advances only when the list has items.
            frame++;
        }
        drawFooter(view);
    }

    public final void drawItemCell(Graphics view, int index, int x, int y) {
        if(index < list.getCount() & visible) {
            // The panel is anchored at the cell's horizontal centre and its bottom edge.
            x += cellWidth / 2;
            y += cellHeight;
            StatusEffect effect = (StatusEffect)list.get(index);
            String label = effect.item.getName();
            String priceTag = "Giá thỏi:";
            short power = effect.radius;
            String couponTag = "Giá thẻ quà:";
            short couponValue = effect.power;
            String ruleTag = "Nhận điểm khi mua thỏi";
            int ruleValue = effect.value;
            int width = Fonts.font.stringWidth(label);
            // One row for the name plus one for each positive value; the width is that of the
            // widest row. A 60-pixel name beside a 50-pixel price label and a 20-pixel number, for
            // example, gives 70.
            int lines = 1;
            if(power > 0) {
                lines++;
                width = Math.max(width, Fonts.font.stringWidth(priceTag) + GameUtil.getMoneyWidth((byte)3, power));
            }
            if(couponValue > 0) {
                lines++;
                width = Math.max(width, Fonts.font.stringWidth(couponTag) + GameUtil.getMoneyWidth((byte)1, couponValue));
            }
            if(ruleValue > 0) {
                lines++;
                width = Math.max(width, Fonts.font.stringWidth((new StringBuffer()).append(ruleTag).append(ruleValue).toString()) + 12);
            }
            Dialog panel = new Dialog(lines, x, y, width, 204);
            panel.paint(view);
            panel.paint(view, label, effect.item.getSlotColor(), 0);
            x = panel.getContentBounds().x;
            // Value rows start one row below the content top, under the name row the panel has
            // drawn.
            y = panel.getContentBounds().y + panel.getRowHeight();
            if(power > 0) {
                GameUtil.setClipScreen(view);
                GameUtil.drawStringDefault(view, priceTag, x, y, 0xffffff);
                int priceWidth = Fonts.font.stringWidth(priceTag);
                int coinX = UiRenderer.drawNumber(view, 0, power, x + priceWidth, (y + 3) - 1 + 6) + 2;
                GraphicsUtil.getCoinSprites().drawFrame(view, coinX, ((y + 3) - 1 + 6), 4);
                y += panel.getRowHeight();
            }
            if(couponValue > 0) {
                GameUtil.setClipScreen(view);
                GameUtil.drawStringDefault(view, couponTag, x, y, 0xffffff);
                GameUtil.drawNumberIcon(view, couponValue, x + Fonts.font.stringWidth(couponTag), y + 3);
                y += panel.getRowHeight();
            }
            if(ruleValue > 0) {
                GameUtil.setClipScreen(view);
                GameUtil.drawStringDefault(view, ruleTag, x, y, 0xffff00);
                int valueX = x + Fonts.font.stringWidth(ruleTag);
                // The point row centres an 8-pixel number and a 12-pixel icon within the row
                // height.
                int topY = y + (panel.getRowHeight() - 8) / 2;
                int afterNum = UiRenderer.drawNumber(view, 4, ruleValue, valueX, topY) + 2;
                GraphicsUtil.getCoinSprites().drawFrame(view, afterNum, y + (panel.getRowHeight() - 12) / 2, 7);
            }
        }
    }

	protected final void drawHeader(Graphics view) {
        GameUtil.drawIconAt(view, 142, -28);
        GameUtil.drawCounter(view, 39);
    }
}
