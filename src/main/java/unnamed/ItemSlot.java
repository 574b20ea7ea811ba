/*
 * Shows a framed, paged list of the labels loaded for one kind of entry, and once one is picked,
 * asks for confirmation before sending a request. The constructor fills four arrays from the item
 * data, all read with the grid cursor as index, and registers this panel as the grid's listener so
 * the grid calls drawItem for each visible cell. The confirmed flag decides both what render
 * paints and where onKey sends keys: the list while it is false, the secondary message box while
 * it is true. A confirmation sends message 54 with the chosen value, the id and the name.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ItemSlot extends Panel implements GridListener {
    private String[] labels;
    private int[] values;
    private byte[] types;
    private int[] counts;
    private ScrollGrid list;
    private int id;
    private String name;
    private byte kind;
    /**
     * Holds the cursor captured when the dialog opens, so the send step uses the entry the user
     * confirmed.
     */
    private byte selectedIndex = -1;
    private boolean confirmed;

    public ItemSlot(int id, byte kind, String name) {
        this.id = id;
        this.kind = kind;
        this.name = name;
        this.list = new ScrollGrid();
        this.labels = PacketDispatcher.getSystemHandler().itemData.getLabels(kind);
        this.values = PacketDispatcher.getSystemHandler().itemData.getValues(kind);
        this.types = PacketDispatcher.getSystemHandler().itemData.getTypes(kind);
        this.counts = PacketDispatcher.getSystemHandler().itemData.getCounts(kind);
        int lineCount = 2;
        // Checks whether 20 pixels plus eight character widths fits on the screen, for example
        // with charWidth 12 that is 116, so a 128-pixel screen keeps 2 and a 112-pixel screen
        // drops to 1.
        if (20 + ((Fonts.charWidth << 2) << 1) > GameConfig.screenWidth) {
            --lineCount;
        }
        this.list.init(20, 45, Fonts.charWidth * 9, Fonts.lineHeight, 6,
                lineCount, this.labels.length);
        this.list.setListener(this);
        this.confirmed = false;
    }

    public final void update() {
    }

    public final void render(Graphics graphics) {
        if (this.confirmed) {
            MessageBox.getSecondaryInstance().paint(graphics);
        } else {
            // The frame extends 6 pixels left of the grid and 18 above it, and is 34 pixels taller
            // than the grid, which leaves room for the arrows drawn above and below.
            UiRenderer.drawPanel(graphics, this.list.getX() - 6, this.list.getY() - 18,
                    this.list.getWidth() + 6, this.list.getHeight() + 34, 0);
            this.list.paint(graphics);
            if (this.list.hasPreviousPage()) {
                // Arrow variant 0 sits centred 8 pixels above the grid when earlier pages exist,
                // and variant 1 sits 2 pixels below it when later pages exist.
                GraphicsUtil.drawTooltipArrow(graphics, 0, this.list.getX() + this.list.getWidth() / 2,
                        this.list.getY() - 8);
            }
            if (this.list.hasNextPage()) {
                GraphicsUtil.drawTooltipArrow(graphics, 1, this.list.getX() + this.list.getWidth() / 2,
                        this.list.getY() + this.list.getHeight() + 2);
            }
        }
    }

    public final void drawItem(Graphics graphics, boolean isSelected, int index, int x, int y) {
        // Outline: draw the label shifted one pixel in each direction, then the label on top
        if (isSelected) {
            graphics.setColor(16777215);
        } else {
            graphics.setColor(0);
        }
        // Anchor 20 is TOP|LEFT in MIDP Graphics, so all five draws share the same top-left
        // reference point.
        graphics.drawString(this.labels[index], x - 1, y, 20);
        graphics.drawString(this.labels[index], x + 1, y, 20);
        graphics.drawString(this.labels[index], x, y - 1, 20);
        graphics.drawString(this.labels[index], x, y + 1, 20);
        if (isSelected) {
            graphics.setColor(16711680);
        } else {
            graphics.setColor(16777215);
        }
        graphics.drawString(this.labels[index], x, y, 20);
    }

    public final KeyResult onKey(int key) {
        if (!this.confirmed) {
            // The first two key codes open the confirmation, 22 returns code 1 to the caller, and
            // any other key moves the grid cursor.
            if (key == 21 || key == 5) {
                StringBuffer message = new StringBuffer();
                this.selectedIndex = (byte) this.list.getCursor();
                message.append("Có đúng với \"").append(this.name).append("\"sử dụng")
                       .append(this.labels[this.selectedIndex]).append("？/m");
                // typeName is the same buffer as message, so the cost phrase and count are
                // appended to the confirmation text.
                StringBuffer typeName = message.append("(sẽ tiêu thụ");
                byte type = this.types[this.selectedIndex];
                StringBuffer typeDescription = new StringBuffer();
                // Types other than 1, 2 and 3 add no currency phrase, and only the count follows.
                switch (type) {
                    case 1:
                        typeDescription.append("thẻ quà").append(TextBlock.getCardSuffix());
                        break;
                    case 2:
                        typeDescription.append("nhân dân tệ")
                                       .append(TextBlock.getPeopleCoinSuffix());
                        break;
                    case 3:
                        typeDescription.append("vàng").append(TextBlock.getGoldSuffix());
                }
                typeName.append(typeDescription.toString())
                       .append(this.counts[this.selectedIndex]).append(")");
                MessageBox.getSecondaryInstance().showConfirm(message.toString());
                this.confirmed = true;
                // For kind 4 with an empty server list the flag is cleared again, so later keys
                // keep going to the list.
                if (this.kind == 4 && ServerList.getInstance().size() == 0) {
                    this.confirmed = false;
                }
            } else if (key == 22) {
                return new KeyResult(1);
            } else {
                this.list.handleKey(key);
            }
        } else {
            // Code 0 means accept and code 1 means cancel; any other code leaves the dialog open
            // and falls through to return code 2.
            KeyResult result = MessageBox.getSecondaryInstance().handleKey2(key);
            if (result.code == 0) {
                // Confirmed: build message 54 for the chosen entry and send it
                ReaderState state;
                state = new ReaderState();
                state.setIndex(54);
                state.setTypeCode(this.kind);
                state.setOffset(0);
                state.writeInt(this.values[this.selectedIndex]);
                state.writeInt(this.id);
                state.writeString(this.name);
                PacketDispatcher.getSystemHandler().writeTo(state);
                this.confirmed = false;
                // Clears the flag before returning the box's result for the same key.
                return MessageBox.getSecondaryInstance().handleKey2(key);
            }
            if (result.code == 1) {
                this.confirmed = false;
                return MessageBox.getSecondaryInstance().handleKey2(key);
            }
        }
        return new KeyResult(2);
    }

    public final void paintBackground(Graphics graphics, int x, int y, int z) {
    }

    public final void paintForeground(Graphics graphics, int x, int y, int z) {
    }
}
