/*
 * Lets the player post an item to chat by picking one of the restricted chat channels and one of
 * the term templates held by the system handler, with a preview of the resulting line. setTerm
 * resets both choices and builds the label and preview; onKey moves focus between the channel row
 * and the term row, steps the focused choice, and on confirm sends a packet with the item id,
 * channel and term code. render draws a centred framed box with the focused row highlighted.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TermPickScreen extends Panel {
    private ItemView term;
    private int left;
    private int top;
    private int width;
    private int height;
    /**
     * 0 focuses the channel row and 1 the term row; onKey keeps it within that range.
     */
    private int focusRow;
    private byte channelIndex;
    private String channelLabel;
    private byte termIndex;
    private TextBlock termText;
    private String hintText;
    private String termPrompt;
    private byte channelType;

    public final void setChannelType(byte type) {
        channelType = type;
    }

    public TermPickScreen() {
        termPrompt = "Chọn một thuật ngữ:";
        width = 260;
        // Six text lines plus 40 pixels; the box is centred, so a 320-wide screen gives left =
        // (320-260)/2 = 30.
        height = Fonts.lineHeight * 6 + 40;
        left = (GameConfig.screenWidth - width) / 2;
        top = (GameConfig.screenHeight - height) / 2;
    }

    /**
     * Must run before render or onKey, which read term, channelLabel and termText.
     */
    public final void setTerm(ItemView term) {
        this.term = term;
        focusRow = 0;
        channelIndex = 0;
        updateChannelLabel();
        termIndex = 0;
        updateTermText();
        hintText = "(Phím hướng để chọn hoặc thay đổi nội dung)";
    }

    private void updateChannelLabel() {
        StringBuffer sb;
        (sb = new StringBuffer()).append("Chọn kênh: \"");
        sb.append(ChatChannel.getChannelName(ChatChannel.restrictedChannels[channelIndex]));
        sb.append("』");
        channelLabel = sb.toString();
    }

    private void updateTermText() {
        BroadcastPacket broadcast = PacketDispatcher.getSystemHandler();
        StringBuffer sb = new StringBuffer();
        sb.append(GameContext.getInstance().getPlayer().getConfig().name);
        sb.append("：");
        // termPrefixes, termSuffixes and termCodes are parallel arrays indexed by termIndex; the
        // preview is player name, prefix, item name and value pair, then suffix, wrapped to the
        // inner width.
        sb.append(broadcast.termPrefixes[termIndex]);
        sb.append(TextBlock.formatPair(this.term.item.getName(), this.term.item.getValue()));
        sb.append(broadcast.termSuffixes[termIndex]);
        termText = TextBlock.create(sb.toString(), Fonts.font, width - 16);
    }

    @Override
    public final KeyResult onKey(int keyCode) {
        // Keys 21 and 5 send the choice and return code 0, key 22 returns 1 without sending, and
        // every other key returns 2.
        if (keyCode == 21 || keyCode == 5) {
            ReaderState packet = new ReaderState();
            packet.setIndex(18);
            packet.setTypeCode(channelType);
            // Four zero bytes precede the fields written after them.
            packet.writeBytes(new byte[4]);
            packet.writeShort(term.item.getId());
            packet.writeByte(ChatChannel.restrictedChannels[channelIndex]);
            packet.writeByte(PacketDispatcher.getSystemHandler().termCodes[termIndex]);
            PacketDispatcher.getSystemHandler().writeTo(packet);
            return new KeyResult(0);
        } else if (keyCode == 22) {
            return new KeyResult(1);
        } else if (keyCode == 3) {
            if (focusRow > 0) {
                focusRow--;
            }
        } else if (keyCode == 1) {
            if (focusRow <= 0) {
                focusRow++;
            }
        } else if (keyCode == 0) {
            if (focusRow == 0) {
                if (channelIndex > 0) {
                    channelIndex--;
                    updateChannelLabel();
                }
            } else if (focusRow == 1 && termIndex > 0) {
                termIndex--;
                updateTermText();
            }
        } else if (keyCode == 2) {
            if (focusRow == 0) {
                byte[] channels = ChatChannel.restrictedChannels;
                // Caps channelIndex at 3, so only the first four entries of restrictedChannels can
                // be chosen.
                if ((channelIndex + 1) < 4) {
                    channelIndex++;
                    updateChannelLabel();
                }
            } else if (focusRow == 1 && (termIndex + 1) < PacketDispatcher.getSystemHandler().argCount) {
                termIndex++;
                updateTermText();
            }
        }
        return new KeyResult(2);
    }

    @Override
    public final void render(Graphics g) {
        // The frame reaches 8 pixels beyond the content area on each side, so the panel spans
        // width + 16.
        UiRenderer.drawFramedPanel(g, left - 8, top - 8, width + 16, height + 16, 1118481, 255);
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        int x = left + 8;
        int y = top;
        int w = width - 16;
        int h = Fonts.lineHeight;
        if (focusRow == 0) {
            g.setColor(4473924);
            g.fillRect(x, y, w, h);
            ScrollArrows.getInstance().drawSides(g, x, y + h / 2, x + w);
        }
        g.setColor(16777215);
        g.drawString(channelLabel, x, y, 20);
        // Rows stack downward: channel label, a 5-pixel gap, the prompt, then the wrapped term
        // text, whose highlight grows with its line count.
        int y2 = y + (h + 5);
        g.setColor(16777215);
        g.drawString(termPrompt, x, y2, 20);
        int y3 = y2 + h;
        if (focusRow == 1) {
            g.setColor(3355443);
            g.fillRect(x, y3, w, h * termText.getLineCount());
            ScrollArrows.getInstance().drawSides(g, x, y3 + h * termText.getLineCount() / 2, x + w);
        }
        termText.draw(g, x, y3, 0, termText.getLineCount(), h, 16777215);
        // The hint sits 40 pixels above the bottom, in the space added by the extra 40 in height.
        g.drawString(hintText, left + width / 2, top + height - 40, 17);
        GraphicsUtil.drawSideButton(g, left, top + height);
        GraphicsUtil.drawSmallButton(g, left + width, top + height);
    }

    @Override
    public final void update() {
    }
}
