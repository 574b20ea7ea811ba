/*
 * Draws an item grid panel with a patterned, framed background and a header of player money and
 * stats, plus a popup dialog for one grid cell listing that item template's names, nonzero base
 * stats and properties. drawItemCell works in two passes over the same data: it first counts rows
 * and finds the widest line to size a Dialog, then draws the lines in the same order. The two
 * passes must stay in step, since each drawn line moves down exactly one dialog row. The
 * wrappedText field carries the wrapped property text from the measuring pass to the drawing pass.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class ItemInfoPanel extends ItemListView {
    private String needLabel;   // "nhu cầu:" label
    private int labelWidth;     // width of that label
    /**
     * Built only in drawItemCell when the popup is too wide and the item has properties. It is
     * reset to null at the start of every call, so wrapped text from an earlier cell is never
     * drawn for another.
     */
    private TextBlock wrappedText;     // wrapped text for prop display
    private ConsignMenuScene screenOwner; // owning screen

    /**
     * The super call takes its capacity from items.getCapacity(). The bounds and boxY changes
     * below rely on the superclass having already set those values. The label width is measured
     * once here and used only when measuring property lines.
     */
    public ItemInfoPanel(ConsignMenuScene owner, ItemList items, boolean flag) {
        super(items, true, items.getCapacity(), (byte) 0, false);
        this.screenOwner = owner;
        this.needLabel = "nhu cầu:";
        this.labelWidth = Fonts.font.stringWidth(this.needLabel);
        this.wrappedText = null;
        // Grows this panel's frame (ItemScreen.bounds) 4 pixels above and 4 below, and lifts the
        // grid 6 pixels.
        this.bounds.y -= 4;
        this.bounds.height += 8;
        this.boxY -= 6;
    }

    /**
     * The clip is reset to the full screen first so the pattern fill and nine-patch frame are not
     * cut off by a clip left from earlier drawing.
     */
    protected final void drawBackground(Graphics g) {
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        UiRenderer.fillPattern(g, 28, 47, 303, 197, 0, 178);
        UiRenderer.drawNinePatch(g, this.bounds.x, this.bounds.y, this.bounds.width, this.bounds.height);
    }

    /**
     * Reads the player from the GameContext singleton on every call, so the boxes show current
     * values. The y positions are offsets from the screen bottom, so the boxes follow the screen
     * height.
     */
    protected final void drawHeader(Graphics g) {
        GameUtil.drawMoneyHeader(g, 0, -20);
        GameUtil.drawBoxWithIcon(g, GameContext.getInstance().getPlayer().getSoulPoints(), 28, GameConfig.screenHeight - 55, 72, 7);
        GameUtil.drawBoxWithIcon(g, GameContext.getInstance().getPlayer().getBaseHp(), 28, GameConfig.screenHeight - 73, 72, 5);
        GameUtil.drawBoxWithIcon(g, GameContext.getInstance().getPlayer().getHp(), 271, GameConfig.screenHeight - 73, 60, 8);
        GameUtil.drawBoxWithIcon(g, GameContext.getInstance().getPlayer().getMp(), 205, GameConfig.screenHeight - 73, 60, 6);
    }

    /**
     * The index must be below the list count and the panel must be visible, or nothing is drawn.
     * The dialog is anchored at the cell's horizontal centre and bottom edge.
     */
    public final void drawItemCell(Graphics g, int index, int x, int y) {
        this.wrappedText = null;
        if (index < this.list.getCount() & this.visible) {
            int boxX = x + this.cellWidth / 2;
            int boxY = y + this.cellHeight;
            EquipTemplate item = (EquipTemplate) this.list.get(index);
            String name = item.item.getName();
            String subtitle = item.item.getModelName();
            int width;
            int rows;
            // Stackable items take two header rows, name then subtitle. Other items take one row
            // showing only the subtitle, though their width is still measured over both strings.
            if (item.item.isStackable()) {
                width = Math.max(Fonts.font.stringWidth(subtitle), Fonts.font.stringWidth(name));
                rows = 2;
            } else {
                width = Math.max(Fonts.font.stringWidth(subtitle), Fonts.font.stringWidth(name));
                rows = 1;
            }
            int hp = item.baseHp;
            int atk = item.baseAtk;
            int def = item.baseDef;
            int speed = item.baseSpeed;
            int crit = item.baseCrit;
            int evade = item.baseEvade;

            // Both values share a single row, so the width is chosen by which of the two are
            // positive.
            if (hp > 0 || atk > 0) {
                ++rows;
                if (hp > 0 && atk <= 0) {
                    width = Math.max(width, Fonts.font.stringWidth(new StringBuffer(String.valueOf(this.needLabel)).append(hp).toString()) + Fonts.charWidth);
                } else if (hp <= 0 && atk > 0) {
                    width = Math.max(width, GameUtil.getMoneyWidth((byte) 0, atk));
                } else if (hp > 0 && atk > 0) {
                    width = Math.max(width, Fonts.font.stringWidth(new StringBuffer(String.valueOf(this.needLabel)).append(hp).toString()) + Fonts.charWidth + GameUtil.getMoneyWidth((byte) 0, atk));
                }
            }

            // Each positive stat adds one row. The fixed 13 or 15 pixels added to the text width
            // leave room for the icon drawn after the label.
            if (def > 0) {
                ++rows;
                width = Math.max(width, Fonts.font.stringWidth(new StringBuffer(String.valueOf(this.needLabel)).append(def).toString()) + 13);
            }

            if (speed > 0) {
                ++rows;
                width = Math.max(width, Fonts.font.stringWidth(new StringBuffer(String.valueOf(this.needLabel)).append(speed).toString()) + 15);
            }

            if (crit > 0) {
                ++rows;
                width = Math.max(width, Fonts.font.stringWidth(new StringBuffer(String.valueOf(this.needLabel)).append(crit).toString()) + 15);
            }

            if (evade > 0) {
                ++rows;
                width = Math.max(width, Fonts.font.stringWidth(new StringBuffer(String.valueOf(this.needLabel)).append(evade).toString()) + 15);
            }

            // Each property gets its own row. A "*value" suffix is added, and measured, only when
            // the value is above 1.
            if (item.propCount > 0) {
                for (int i = 0; i < item.propCount; ++i) {
                    ++rows;
                    if (item.propValues[i] > 1) {
                        width = Math.max(width, Fonts.font.stringWidth(item.propNames[i]) + this.labelWidth
                                + Fonts.font.stringWidth(new StringBuffer("*").append(item.propValues[i]).toString()));
                    } else {
                        width = Math.max(width, Fonts.font.stringWidth(item.propNames[i]) + this.labelWidth);
                    }
                }
            }

            // too wide for the screen: clamp and wrap all props into one text block
            if (width > GameConfig.screenWidth - 25) {
                // The width is clamped even when there are no properties. In that case the rows
                // are left unchanged and the lines are drawn at the clamped width.
                width = GameConfig.screenWidth - 25;
                if (item.propCount > 0) {
                    StringBuffer text;
                    (text = new StringBuffer()).append(this.needLabel);

                    for (int i = 0; i < item.propCount; ++i) {
                        if (item.propValues[i] > 1) {
                            text.append(TextBlock.colorText(ItemView.colorTable[item.propKinds[i]], new StringBuffer(String.valueOf(item.propNames[i])).append("*").append(item.propValues[i]).toString())).append(";");
                        } else {
                            text.append(TextBlock.colorText(ItemView.colorTable[item.propKinds[i]], item.propNames[i])).append(";");
                        }
                    }

                    this.wrappedText = TextBlock.create(text.toString(), Fonts.font, width);
                    // The per-property rows are replaced by the wrapped line count. For example, 2
                    // header rows, 1 stat row and 3 properties wrapped into 2 lines gives 6 - 3 +
                    // 2 = 5 rows.
                    rows = rows - item.propCount + this.wrappedText.getLineCount();
                }
            }

            Dialog dialog = new Dialog(rows, boxX, boxY, width, 204);
            // Keeps the dialog on screen vertically. For example, with a screen height of 320, a
            // dialog height of 100 and boxY 250, 250 > 220, so y becomes 320 - 100 - 5 = 215.
            if (boxY > GameConfig.screenHeight - dialog.getBounds().height) {
                dialog.getBounds().y = GameConfig.screenHeight - dialog.getBounds().height - 5;
            }
            dialog.paint(g);

            // Header rows are drawn in the same order the measuring pass counted them.
            if (item.item.isStackable()) {
                dialog.drawLine(g, name, item.item.getSlot(), 0);
                dialog.drawLine(g, subtitle, item.item.getSlot(), 1);
            } else {
                dialog.drawLine(g, subtitle, item.item.getSlot(), 0);
            }

            int textX = dialog.getBounds().x;
            // The first stat row starts below the header rows: two rows for stackable items, one
            // for others.
            int textY = item.item.isStackable() ? dialog.getBounds().y + (dialog.getRowHeight() << 1) : dialog.getBounds().y + dialog.getRowHeight();
            // Exactly one branch draws here. When both values are positive the first block draws
            // the row, and neither condition below it holds.
            if (hp > 0 || atk > 0) {
                if (hp > 0 && atk > 0) {
                    GameUtil.setClipScreen(g);
                    GameUtil.drawStringDefault(g, new StringBuffer(String.valueOf(this.needLabel)).append(hp).append("cấp;").toString(), textX, textY, 16777215);
                    GameUtil.drawMoney(g, atk, textX + Fonts.font.stringWidth(new StringBuffer(String.valueOf(this.needLabel)).append(hp).append("cấp;").toString()), textY + (Fonts.lineHeight - 19) / 2);
                    textY += dialog.getRowHeight();
                }

                if (hp > 0 && atk <= 0) {
                    GameUtil.setClipScreen(g);
                    GameUtil.drawStringDefault(g, new StringBuffer(String.valueOf(this.needLabel)).append(hp).append("cấp;").toString(), textX, textY, 16777215);
                    textY += dialog.getRowHeight();
                } else if (hp <= 0 && atk > 0) {
                    GameUtil.setClipScreen(g);
                    GameUtil.drawStringDefault(g, this.needLabel, textX, textY, 16777215);
                    GameUtil.drawMoney(g, atk, textX + Fonts.font.stringWidth(this.needLabel), textY + (Fonts.lineHeight - 19) / 2);
                    textY += dialog.getRowHeight();
                }
            }

            if (def > 0) {
                GameUtil.setClipScreen(g);
                GameUtil.drawStringDefault(g, this.needLabel, textX, textY, 16777215);
                GameUtil.drawNumberWithIcon(g, def, textX + Fonts.font.stringWidth(this.needLabel), textY + (Fonts.lineHeight - 19) / 2, 5);
                textY += dialog.getRowHeight();
            }

            if (speed > 0) {
                GameUtil.setClipScreen(g);
                GameUtil.drawStringDefault(g, this.needLabel, textX, textY, 16777215);
                GameUtil.drawNumberWithIcon(g, speed, textX + Fonts.font.stringWidth(this.needLabel), textY + (Fonts.lineHeight - 19) / 2, 6);
                textY += dialog.getRowHeight();
            }

            if (crit > 0) {
                GameUtil.setClipScreen(g);
                GameUtil.drawStringDefault(g, this.needLabel, textX, textY, 16777215);
                GameUtil.drawNumberWithIcon(g, crit, textX + Fonts.font.stringWidth(this.needLabel), textY + (Fonts.lineHeight - 19) / 2, 7);
                textY += dialog.getRowHeight();
            }

            if (evade > 0) {
                GameUtil.setClipScreen(g);
                GameUtil.drawStringDefault(g, this.needLabel, textX, textY, 16777215);
                GameUtil.drawNumberWithIcon(g, evade, textX + Fonts.font.stringWidth(this.needLabel), textY + (Fonts.lineHeight - 19) / 2, 8);
                textY += dialog.getRowHeight();
            }

            // Wrapped text is drawn as one block with its own line spacing. Otherwise each
            // property is drawn on its own row, indented past the label, with its colour taken
            // from ItemView.colorTable by the property's kind.
            if (item.propCount > 0) {
                if (this.wrappedText != null) {
                    GameUtil.setClipScreen(g);
                    this.wrappedText.draw(g, textX, textY, Fonts.lineHeight, 16777215);
                } else {
                    GameUtil.drawStringDefault(g, this.needLabel, textX, textY, 16777215);

                    for (int i = 0; i < item.propCount; ++i) {
                        GameUtil.setClipScreen(g);
                        if (item.propValues[i] > 1) {
                            // plainText is used here, while the wrapped path uses colorText. In
                            // this path the colour comes from the drawStringDefault argument
                            // instead.
                            GameUtil.drawStringDefault(g, new StringBuffer(String.valueOf(TextBlock.plainText(item.propNames[i]))).append("*").append(item.propValues[i]).toString(), textX + Fonts.font.stringWidth(this.needLabel), textY, ItemView.colorTable[item.propKinds[i]]);
                        } else {
                            GameUtil.drawStringDefault(g, TextBlock.plainText(item.propNames[i]), textX + Fonts.font.stringWidth(this.needLabel), textY, ItemView.colorTable[item.propKinds[i]]);
                        }

                        textY += dialog.getRowHeight();
                    }
                }
            }
        }
    }
}
