/*
 * A screen with two modes, chosen by the constructor byte. Mode 0 asks for a list of entries,
 * shows them in a menu, asks for confirmation and then sends the chosen entry's key. Mode 1 asks
 * for a ranking table and shows it with header and footer rows. init sends the request and sets
 * state 100. update polls reply flags on the shared war-handler object, clears each flag it acts
 * on, and moves to state 101 (list) or 103 (message). onKey and paint branch on kind and state,
 * and the screen paints its own list rows, header and footer.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class EventDialogScreen
extends Scene
implements FooterPainter, HeaderPainter, RowPainter {
    /**
     * Mode-0 list, created in update only when a reply has entryKind 0; it stays null until then.
     */
    private ListPanel menu;
    /**
     * Mode-1 ranking table, created in update only when rankingKind is 0.
     */
    private BoundedListView panel;
    /**
     * Set in init; update, onKey and paint all dereference it, so init must run first.
     */
    private ClassDataPacket gameState;

    /**
     * Kind 0 runs the entry-list flow and kind 1 the ranking flow; any other value makes init,
     * update and onKey do nothing.
     */
    public EventDialogScreen(byte b) {
        this.kind = b;
    }

    public final void init() {
        this.gameState = PacketDispatcher.getWarHandler();
        if (this.kind == 0) {
            // The flag is cleared before the request goes out, so update waits for this reply
            // instead of acting on an earlier one.
            this.gameState.hasEntries = false;
            Connection2 packet = this.gameState;
            byte by2 = Scene.context.getGroupId();
            byte by3 = Scene.context.getSlotId();
            byte by4 = by2;
            Connection2 packet2 = packet;
            // Request with code 38, followed by the group and slot ids, passed to gameState's
            // writeTo.
            ReaderState dataOutputStream = new ReaderState(38);
            dataOutputStream.writeByte(by4);
            dataOutputStream.writeByte(by3);
            packet2.writeTo(dataOutputStream);
            // State 100 makes paint draw the loading indicator until update sees the reply.
            state = 100;
            return;
        }
        if (this.kind == 1) {
            this.gameState.hasRanking = false;
            Connection2 packet = this.gameState;
            byte by5 = Scene.context.getGroupId();
            byte by6 = Scene.context.getSlotId();
            byte by7 = by5;
            Connection2 packet3 = packet;
            // Same layout as the mode-0 request, but with code 48.
            ReaderState dataOutputStream = new ReaderState(48);
            dataOutputStream.writeByte(by7);
            dataOutputStream.writeByte(by6);
            packet3.writeTo(dataOutputStream);
            state = 100;
            return;
        }
    }

    public final void onKey(int n2) {
        KeyResult keyResult;
        if (this.kind == 0) {
            if (state == 101) {
                // Result code 0 opens a confirmation for the highlighted row, code 1 closes the
                // screen, and other codes are ignored.
                keyResult = this.menu.handleKey2(n2);
                if (keyResult.code == 0) {
                    StringBuffer stringBuffer = new StringBuffer();
                    // The confirmation text is built from the highlighted row's entryFlags value
                    // and entryDescriptor.
                    stringBuffer.append("b\u1ea1n c\u1ea7n ph\u1ea3i").append(this.gameState.entryFlags[this.menu.getCursorIndex()]).append("c\u00e1 nh\u00e2n\u200e[").append(this.gameState.entryDescriptor).append("\u3011Hy sinh v\u1eadt t\u1ed5 l\u00e3nh th\u1ed5, b\u1ea1n c\u00f3 ch\u1eafc ch\u1eafn s\u1ebd ti\u1ebfp t\u1ee5c kh\u00f4ng?");
                    MessageBox.getSecondaryInstance().showConfirm(stringBuffer.toString());
                    // In state 104, keys go to the secondary message box, while paint still draws
                    // the list beneath it.
                    state = 104;
                    return;
                }
                if (keyResult.code == 1) {
                    this.pop();
                    return;
                }
            } else if (state == 104) {
                keyResult = MessageBox.getSecondaryInstance().handleKey2(n2);
                if (keyResult.code == 0) {
                    this.gameState.hasSacrificeResult = false;
                    Connection2 packet = this.gameState;
                    byte by2 = Scene.context.getGroupId();
                    byte by3 = Scene.context.getSlotId();
                    // The value sent is entryKeys at the cursor, not the cursor index itself; the
                    // menu is unchanged while the confirmation is open, so the index still matches
                    // the row.
                    byte by4 = this.gameState.entryKeys[this.menu.getCursorIndex()];
                    Connection2 packet4 = packet;
                    ReaderState dataOutputStream = new ReaderState(40);
                    dataOutputStream.writeByte(by2);
                    dataOutputStream.writeByte(by3);
                    dataOutputStream.writeByte(by4);
                    packet4.writeTo(dataOutputStream);
                    // In state 106, paint shows loading over the list until update sees
                    // hasSacrificeResult.
                    state = 106;
                    return;
                }
                if (keyResult.code == 1) {
                    // Cancelling returns to the list with the cursor where it was.
                    state = 101;
                    return;
                }
            } else if (state == 103) {
                keyResult = MessageBox.getInstance().handleKey2(n2);
                if (keyResult.code == 1) {
                    // When entryKind is 0 there is a list to go back to, which also covers the
                    // message after a sacrifice result; otherwise the message was the only
                    // content, so the screen closes.
                    if (this.gameState.entryKind == 0) {
                        state = 101;
                        return;
                    }
                    this.pop();
                    return;
                }
            }
        } else if (this.kind == 1) {
            if (state == 101) {
                // The ranking table only reacts to result code 1, which closes the screen.
                keyResult = this.panel.handleKey2(n2);
                if (keyResult.code == 1) {
                    this.pop();
                    return;
                }
            } else if (state == 103) {
                keyResult = MessageBox.getInstance().handleKey2(n2);
                if (keyResult.code == 1) {
                    this.pop();
                    return;
                }
            }
        }
    }

    public final void update() {
        if (this.kind == 0) {
            if (this.gameState.hasEntries) {
                this.gameState.hasEntries = false;
                // Kind 0 builds a menu of entryCount rows drawn by paintRow; any other kind shows
                // entryValue as text.
                if (this.gameState.entryKind == 0) {
                    this.menu = new ListPanel(Scene.context, this.gameState.entryCount);
                    this.menu.setItemPainter(this);
                    state = 101;
                } else {
                    MessageBox.getInstance().showText(this.gameState.entryValue);
                    state = 103;
                }
            }
            // This is checked in the same call as the list reply, and switches the screen to the
            // message state 103.
            if (this.gameState.hasSacrificeResult) {
                this.gameState.hasSacrificeResult = false;
                MessageBox.getInstance().showText(this.gameState.sacrificeText);
                state = 103;
                return;
            }
        } else if (this.kind == 1 && this.gameState.hasRanking) {
            this.gameState.hasRanking = false;
            // When rankingKind is not 0 no table is built, and the reply text is shown instead.
            if (this.gameState.rankingKind == 0) {
                this.panel = new BoundedListView();
                this.panel.setupFull(this.gameState.rankingCount, true, true, 1, true);
                this.panel.setHeader(new ImageFrame(GraphicsUtil.getCaptionSprites(), 56));
                // The screen registers itself as row painter, action listener and footer, so
                // paintRow and paintFooter fill the table.
                this.panel.setItemPainter(this);
                this.panel.setActionListener(this);
                this.panel.setFooter(this);
                state = 101;
                return;
            }
            MessageBox.getInstance().showText(this.gameState.rankingText);
            state = 103;
        }
    }

    public final void paint(Graphics graphics) {
        if (this.kind == 0) {
            if (state == 100) {
                UiRenderer.drawLoading(graphics);
                return;
            }
            // In states 103, 104 and 106 the list is drawn first, so the overlay or loading
            // indicator appears on top of it.
            if (this.gameState.entryKind == 0) {
                this.menu.paint(graphics);
                UiRenderer.drawMenuHint(graphics);
            }
            if (state == 104) {
                MessageBox.getSecondaryInstance().paint(graphics);
                return;
            }
            if (state == 106) {
                UiRenderer.drawLoading(graphics);
                return;
            }
            if (state == 103) {
                MessageBox.getInstance().paint(graphics);
                return;
            }
        } else if (this.kind == 1) {
            if (state == 100) {
                UiRenderer.drawLoading(graphics);
                return;
            }
            if (state == 103) {
                MessageBox.getInstance().paint(graphics);
                return;
            }
            // The whole screen is filled and bordered before the table is drawn over it.
            UiRenderer.fillPattern(graphics, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight, 6311019, 191);
            UiRenderer.drawBorder(graphics, 4, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            this.panel.paint(graphics);
            UiRenderer.drawMenuHint(graphics);
        }
    }

    /**
     * n2 is the row index and n3, n4 are the row's x and y.
     */
    public final void paintRow(Graphics graphics, int n2, int n3, int n4) {
        if (this.kind == 0) {
            // The 16-pixel icon is centred in the line; with a line height of 20, the offset is
            // (20-16)/2 = 2 pixels.
            Player2.getMarks().drawFrame(graphics, n3, n4 + (Fonts.lineHeight - 16) / 2, 2);
            // The clip is reset after drawing the icon, before the name text is drawn at x+13.
            GameUtil.setClipScreen(graphics);
            GameUtil.drawStringDefault(graphics, this.gameState.entryNames[n2], n3 + 13, n4, 0xFFFFFF);
            return;
        }
        if (this.kind == 1) {
            // The rank shown is index plus one, so row 0 reads "1". Columns start at x+5, x+70 and
            // x+220, matching paintHeader.
            GameUtil.drawStringDefault(graphics, new StringBuffer(String.valueOf(n2 + 1)).toString(), n3 + 5, n4, 0xFFD700);
            // The icon ends at the name column, 16 pixels to its left; the flag is shifted down by
            // one, so flag 1 draws icon 0.
            GraphicsUtil.drawZy(graphics, n3 + 70 - 16, n4 + (Fonts.lineHeight - 15) / 2, (byte)(this.gameState.rankingFlags[n2] - 1));
            GameUtil.drawStringDefault(graphics, this.gameState.rankingNames[n2], n3 + 70, n4, 0xFFD700);
            GameUtil.drawStringDefault(graphics, new StringBuffer(String.valueOf(this.gameState.rankingOffsets[n2])).toString(), n3 + 220, n4, 0xFFD700);
        }
    }

    /**
     * Draws one sprite frame at each column start used by paintRow and paintFooter.
     */
    public final void paintHeader(Graphics graphics, int n2, int n3) {
        SpriteBase font = GraphicsUtil.getRewardSprites();
        font.drawFrame(graphics, n2 + 5, n3, 16);
        font.drawFrame(graphics, n2 + 70, n3, 11);
        font.drawFrame(graphics, n2 + 220, n3, 36);
    }

    /**
     * Uses the same three columns as the table rows for the screen's own rank, name and offset;
     * nothing is drawn when ownRank is zero or negative.
     */
    public final void paintFooter(Graphics graphics, int n2, int n3) {
        // Summary row, drawn only when there is an extra entry
        if (this.gameState.ownRank > 0) {
            GameUtil.drawStringDefault(graphics, new StringBuffer(String.valueOf(this.gameState.ownRank)).toString(), n2 + 5, n3, 0xFFD700);
            GameUtil.drawStringDefault(graphics, this.gameState.ownName, n2 + 70, n3, 0xFFD700);
            GameUtil.drawStringDefault(graphics, new StringBuffer(String.valueOf(this.gameState.ownOffset)).toString(), n2 + 220, n3, 0xFFD700);
        }
    }
}
