/*
 * Drives an event screen as a state machine over the shared session handler. init sends request 0
 * and waits in loading state 106. update polls the session's hasName, hasLabel, hasRefs and
 * hasText flags and moves to state 110 (an info panel with two buttons), 113 (paged description
 * text) or 111 (a browser over two lists). onKey and paint branch on the same state values. Inside
 * state 111, subState tracks whether a list row is focused, a detail request is pending or a
 * message box is open, and the screen paints the lists' header and rows itself.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class EventScreen extends Scene implements HeaderPainter, RowPainter {
    /**
     * Shared handler whose flags are the only sign that a reply has arrived, so every send below
     * first clears the flag it will wait on.
     */
    private NamedPacket session = PacketDispatcher.getEventHandler();
    private TextBlock infoText;
    private TextBlock descText;
    private Rect panel;
    /**
     * Holds the number of text lines per description page, not pixels; scrollPos is the first
     * visible line, page is 1-based and pageCount is one less than the real number of pages.
     */
    private byte rowHeight;
    private byte scrollPos;
    private byte pageCount;
    private byte page;
    private byte cursorIdx;
    /**
     * Handed to UiRenderer.setData just before the list request is sent.
     */
    private byte[] keyCodes = {125, 126};
    private ScrollList listFirst;
    private ScrollList listSecond;
    /**
     * Inside state 111: 102 means no row is focused, 101 means the cursor is inside a list, 106
     * means a detail reply is awaited and 103 means the detail box is open.
     */
    private byte subState;
    /**
     * 0 selects listFirst, backed by the entry arrays; 1 selects listSecond, backed by the ref
     * arrays.
     */
    private byte activeList = 0;

    public final void init() {
        // Stays set until key 22 in state 110 clears it and pops the screen.
        GameController.getInstance().setTransitioning(true);
        session.hasName = false;
        // The reply fills name and recordId; state 106 paints a loading mark until update sees
        // hasName.
        session.sendRequest(new ReaderState(0));
        state = 106;
    }

    public final void onKey(int key) {
        if (state == 110) {
            if (key == 22) {
                GameController.getInstance().setTransitioning(false);
                pop();
                return;
            }
            // Keys 3 and 1 move between button 0, painted at y 200, and button 1, painted at y
            // 232.
            if (key == 3) {
                cursorIdx = 0;
                return;
            }
            if (key == 1) {
                cursorIdx = 1;
                return;
            }
            if (key == 21 || key == 5) {
                // Button 0 needs a real record; with recordId -1 the panel shows the fixed notice
                // and the key does nothing.
                if (cursorIdx == 0 && session.recordId != -1) {
                    session.hasLabel = false;
                    ReaderState req = new ReaderState(2);
                    // The record id follows the request type as a short.
                    req.writeShort((short) session.recordId);
                    session.sendRequest(req);
                    state = 106;
                    return;
                }
                if (cursorIdx == 1) {
                    // Button 1 asks for both lists at once; update builds only the first list once
                    // hasRefs is set.
                    session.hasRefs = false;
                    UiRenderer.setData(keyCodes);
                    session.sendRequest(new ReaderState(4));
                    state = 106;
                    return;
                }
            }
        } else if (state == 113) {
            if (key == 0) {
                if (page > 1) {
                    page--;
                    scrollPos = (byte) ((page - 1) * rowHeight);
                    return;
                }
            } else if (key == 2) {
                // This lets page reach pageCount + 1, which is the last page because pageCount is
                // (lines - 1) / rowHeight.
                if (page - 1 < pageCount) {
                    page++;
                    scrollPos = (byte) ((page - 1) * rowHeight);
                    return;
                }
            } else if (key == 21 || key == 5 || key == 22) {
                // Keys 21, 5 and 22 close the description and return to the info panel, which
                // still holds its text.
                state = 110;
                return;
            }
        } else if (state == 111) {
            if (subState == 102) {
                // With no row focused, keys go to UiRenderer: code 1 backs out, code 0 with value
                // 98 or 99 switches lists, and values 101 or 97 enter the active list.
                KeyResult kr = UiRenderer.keyAction(key);
                if (kr.code == 1) {
                    // Dropping the list widget leaves state 110 with only its panel to paint.
                    WidgetStack.getInstance().clear();
                    state = 110;
                    return;
                }
                if (kr.code != 0) {
                    return;
                }
                if (kr.value != 101 && kr.value != 97) {
                    // 98 and 99 switch between the two lists
                    if (kr.value == 98) {
                        // Switching rebuilds the list from scratch with no row selected, so the
                        // previous scroll position is lost; choosing the list already shown does
                        // nothing.
                        if (activeList != 0) {
                            activeList = 0;
                            WidgetStack.getInstance().clear();
                            listFirst = new ScrollList(this);
                            listFirst.setup((short) session.entryCount, Fonts.lineHeight + 4, true, false,
                                    false);
                            listFirst.setActionListener(this);
                            listFirst.setItemPainter(this);
                            listFirst.setCursorIndex((short) -1);
                            WidgetStack.getInstance().push(listFirst);
                            subState = 102;
                            return;
                        }
                        return;
                    }
                    if (kr.value == 99 && activeList != 1) {
                        activeList = 1;
                        WidgetStack.getInstance().clear();
                        listSecond = new ScrollList(this);
                        listSecond.setup((short) session.refCount, Fonts.lineHeight + 4, true, false,
                                false);
                        listSecond.setActionListener(this);
                        listSecond.setItemPainter(this);
                        listSecond.setCursorIndex((short) -1);
                        WidgetStack.getInstance().push(listSecond);
                        subState = 102;
                        return;
                    }
                    return;
                }
                // enter the active list, selecting its first visible row
                if (activeList == 0) {
                    // After the cursor is placed, control falls to the end of the state 111
                    // branch, where subState becomes 101.
                    listFirst.setCursorIndex(listFirst.getScrollOffset());
                } else {
                    if (activeList != 1) {
                        return;
                    }
                    listSecond.setCursorIndex(listSecond.getScrollOffset());
                }
            } else if (subState == 101) {
                // Key 3 on row 0 hands focus back to the tabs before the list ever sees the key.
                if (key == 3) {
                    if (activeList == 0) {
                        if (listFirst.getCursorIndex() == 0) {
                            listFirst.setCursorIndex((short) -1);
                            subState = 102;
                            return;
                        }
                    } else if (listSecond.getCursorIndex() == 0) {
                        listSecond.setCursorIndex((short) -1);
                        subState = 102;
                        return;
                    }
                }
                // Any other key goes to the list: code 1 leaves the list and code 0 selects the
                // cursor row.
                KeyResult kr = WidgetStack.getInstance().dispatchKey(key);
                if (kr.code == 1) {
                    if (activeList == 0) {
                        listFirst.setCursorIndex((short) -1);
                        subState = 102;
                        return;
                    }
                    listSecond.setCursorIndex((short) -1);
                    subState = 102;
                    return;
                }
                if (kr.code == 0) {
                    if (activeList == 0) {
                        session.hasText = false;
                        // The cursor row's id is sent as a byte with list number 0 or 1; subState
                        // 106 then waits for update to see hasText.
                        session.sendValue((byte) 0, (byte) session.entryIds[listFirst.getCursorIndex()]);
                        subState = 106;
                        return;
                    }
                    session.hasText = false;
                    session.sendValue((byte) 1, (byte) session.refIds[listSecond.getCursorIndex()]);
                    subState = 106;
                    return;
                }
                return;
            } else {
                if (subState != 103) {
                    return;
                }
                // Result code 0 or 1 closes the detail box and resumes in the list; any other code
                // keeps the box open.
                KeyResult kr = MessageBox.getInstance().handleKey2(key);
                if (kr.code != 1 && kr.code != 0) {
                    return;
                }
            }
            // Reached only after entering a list from 102 or closing the box in 103; both resume
            // with the cursor in the list.
            subState = 101;
        }
    }

    public final void update() {
        // Each loading flag is cleared as soon as it is seen, so one reply causes exactly one
        // transition.
        if (state == 106) {
            if (session.hasName) {
                session.hasName = false;
                StringBuffer buf = new StringBuffer();
                // recordId -1 shows a fixed notice; otherwise the name is indented with two
                // ideographic spaces.
                if (session.recordId == -1) {
                    buf.append("Hiện tại không có hoạt động trực tuyến nào");
                } else {
                    buf.append(new StringBuffer("\u3000\u3000").append(session.name).toString());
                }
                // Wrapped to 287 pixels to fit the 318-pixel panel, whose text starts 15 pixels
                // in.
                infoText = TextBlock.create(buf.toString(), Fonts.font, 287);
                cursorIdx = 0;
                panel = new Rect(21, 48, 318, 222);
                state = 110;
                return;
            }
            if (session.hasLabel) {
                session.hasLabel = false;
                descText = TextBlock.create(session.label, Fonts.font, GameConfig.screenWidth - 60);
                // Lines per page are the screen height less 87 pixels divided by the line height:
                // a 320 screen with 16-pixel lines gives 233 / 16 = 14.
                rowHeight = (byte) ((GameConfig.screenHeight - 56 - 31) / Fonts.lineHeight);
                scrollPos = 0;
                // With 30 lines and 14 per page this is 29 / 14 = 2, so pages run from 1 to 3.
                pageCount = (byte) ((descText.getLineCount() - 1) / rowHeight);
                page = 1;
                StringBuffer buf = new StringBuffer();
                buf.append(GameConfig.leftRightKeyLabel);
                buf.append("lật trang,");
                buf.append(GameConfig.rightSoftKeyLabel).append("đóng cửa");
                // The hint is drawn every frame by UiRenderer.drawMessage while in state 113.
                UiRenderer.showMessage(buf.toString());
                state = 113;
                return;
            }
            if (session.hasRefs) {
                session.hasRefs = false;
                StringBuffer buf = new StringBuffer();
                buf.append(GameConfig.directionKeyLabel).append("chọn,");
                buf.append(new StringBuffer(String.valueOf(GameConfig.leftSoftKeyLabel)).append("hoặc").append(GameConfig.centerKeyLabel).append("kiểm tra chi tiết").toString());
                UiRenderer.showMessage(buf.toString());

                // The first list always opens first, with no row selected, sized to entryCount
                // rows of line height plus 4.
                listFirst = new ScrollList(this);
                listFirst.setup((short) session.entryCount, Fonts.lineHeight + 4, true, false, false);
                listFirst.setActionListener(this);
                listFirst.setItemPainter(this);
                listFirst.setCursorIndex((short) -1);
                WidgetStack.getInstance().push(listFirst);

                activeList = 0;
                subState = 102;
                state = 111;
                return;
            }
        } else if (subState == 106 && session.hasText) {
            session.hasText = false;
            MessageBox.getInstance().showText(session.text);
            subState = 103;
        }
    }

    public final void paint(Graphics g) {
        if (state == 110) {
            // The translucent panel is drawn first, then the title strip and its frame, then the
            // centred title and the wrapped info text.
            UiRenderer.fillPattern(g, panel.x, panel.y, panel.width, panel.height, 6311019, 204);
            GameUtil.drawImageClipped(g, GraphicsUtil.pickBoxImage, panel.x, panel.y, 0, 0, 318, 34);
            UiRenderer.drawNinePatch(g, panel.x, panel.y, panel.width, panel.height);
            UiRenderer.drawOutlinedText(g, "Thông tin sự kiện", 0, GameConfig.halfWidth, panel.y + (34 - Fonts.lineHeight) / 2, 0xffff00, 0, 17);
            infoText.draw(g, panel.x + 15, panel.y + 36, Fonts.lineHeight + 3, 0xffffff);
            // Buttons are four characters plus 8 pixels wide and centred; the selected one gets a
            // different fill colour.
            int boxWidth = (Fonts.charWidth << 2) + 8;
            int center = (GameConfig.screenWidth - boxWidth) >> 1;

            GraphicsUtil.drawNewBoxFrameAlpha(g, center, 200, boxWidth, 18, cursorIdx == 0 ? 7232632 : 3219516);
            // The image is loaded on first use.
            if (GraphicsUtil.rechargeImage == null) {
                GraphicsUtil.loadRechargeImage();
            }
            // Each button label is a 47 by 11 region of rechargeImage, shown by clipping to the
            // button and placing the image so the wanted region falls inside the clip.
            g.setClip(GameConfig.halfWidth - 24, 203, 47, 11);
            g.drawImage(GraphicsUtil.rechargeImage, GameConfig.halfWidth - 24 - 48, 122, 20);

            GraphicsUtil.drawNewBoxFrameAlpha(g, center, 232, boxWidth, 18,
                    cursorIdx == 1 ? 7232632 : 3219516);
            g.setClip(GameConfig.halfWidth - 24, 235, 47, 11);
            g.drawImage(GraphicsUtil.rechargeImage, GameConfig.halfWidth - 24 - 48, 143, 20);
            // The clip is restored to the full screen so later painting is not cut off.
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            return;
        }
        if (state == 113) {
            UiRenderer.drawBackground(g, 0);
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            UiRenderer.drawPanel(g, 13, 29, GameConfig.screenWidth - 26, GameConfig.screenHeight - 69, 1712158);
            g.setColor(0xffffff);
            // Only rowHeight lines from scrollPos onward are drawn, which is what makes the
            // paging.
            descText.draw(g, 31, 35, scrollPos, rowHeight, Fonts.lineHeight, 0xffffff);
            int pageLabelY = GameConfig.screenHeight - 56;
            int cx = GameConfig.screenWidth / 2 - 2;
            // The current page is drawn left of cx and the total, pageCount + 1, right of it;
            // arrows appear only when an earlier or later page exists.
            GraphicsUtil.drawDigitAdvanceWide(g, 0, cx, pageLabelY);
            GraphicsUtil.drawNum(g, 0, page, cx - 9, pageLabelY);
            GraphicsUtil.drawNum(g, 1, pageCount + 1, cx + 5, pageLabelY);
            if (page > 1) {
                GraphicsUtil.drawTooltipArrow(g, 2, GameConfig.screenWidth / 2 - 20 - GraphicsUtil.animTick, pageLabelY);
            }
            if (page < pageCount + 1) {
                GraphicsUtil.drawTooltipArrow(g, 3, GameConfig.screenWidth / 2 + 17 + GraphicsUtil.animTick, pageLabelY);
            }
            // Every animIndex frames animDirty flips sign, so animTick swings back and forth and
            // the arrows bob; paintRow advances the same shared counters.
            if (++GraphicsUtil.animState == GraphicsUtil.animIndex) {
                GraphicsUtil.animDirty *= -1;
                GraphicsUtil.animState = 0;
            }
            GraphicsUtil.animTick += GraphicsUtil.animDirty;

            UiRenderer.drawMessage(g);

            GraphicsUtil.placeholder();
            return;
        }
        if (state == 111 || subState == 104) {
            // The tabs, frame and list widget are painted first, then the hint, and on top the
            // detail box in subState 103 or a loading mark in 106.
            UiRenderer.drawTabs(g, subState == 102);
            UiRenderer.drawFramedPanel(g, 8, 24, GameConfig.screenWidth - 16, 254, 6311019, 255);
            WidgetStack.getInstance().paintAll(g);
            UiRenderer.drawMessage(g);
            if (subState == 103) {
                MessageBox.getInstance().paint(g);
            }
            if (subState == 106) {
                UiRenderer.drawLoading(g);
            }
        } else if (state == 106) {
            UiRenderer.drawLoading(g);
        }
    }

    public final void paintHeader(Graphics g, int baseX, int y) {
        // Frames 25 and 26 of the reward sprites mark the two columns, 20 and 170 pixels past the
        // width of a left bracket.
        SpriteBase arrows = GraphicsUtil.getRewardSprites();
        int leftX;
        leftX = baseX + Fonts.font.charWidth('\u3010') + 20;
        arrows.drawFrame(g, leftX, y + 5, 25);
        leftX = baseX + Fonts.font.charWidth('\u3010') + 170;
        arrows.drawFrame(g, leftX, y + 5, 26);
    }

    public final void paintRow(Graphics g, int index, int x, int y) {
        // Each row reads the name and value arrays of the active list; the cursor row's name is
        // framed by brackets that move apart and together with animTick.
        int valueOffset = 140;
        if (activeList == 1) {
            if (listSecond.getCursorIndex() == index) {
                int nameWidth = Fonts.font.stringWidth(session.refNames[index]);
                g.drawChar('\u3010', x - GraphicsUtil.animTick, y, Graphics.TOP | Graphics.LEFT);
                g.drawString(session.refNames[index], x + Fonts.font.charWidth('\u3010'), y, Graphics.TOP | Graphics.LEFT);
                g.drawChar('\u3011', x + GraphicsUtil.animTick + Fonts.font.charWidth('\u3010') + nameWidth, y, Graphics.TOP | Graphics.LEFT);
                if (++GraphicsUtil.animState == GraphicsUtil.animIndex) {
                    GraphicsUtil.animDirty *= -1;
                    GraphicsUtil.animState = 0;
                }

                GraphicsUtil.animTick += GraphicsUtil.animDirty;
            } else {
                g.drawString(session.refNames[index], x + Fonts.font.charWidth('\u3010'), y, Graphics.TOP | Graphics.LEFT);
            }

            // narrow the value column if any value would run past the right edge
            for (int i = 0; i < session.refCount; ++i) {
                // Example: at x 30 with a 12-pixel bracket and 26-pixel characters, a 25-character
                // value needs 30 + 12 + 90 + 650 = 782 > 760. The scan covers all values, so every
                // row gets the same column.
                if (x + Fonts.font.charWidth('\u3010') + 90 + Fonts.charWidth * session.refValues[i].length() > 760) {
                    valueOffset = 110;
                    break;
                }
            }

            TextBlock.create(session.refValues[index]).draw(g, x + Fonts.font.charWidth('\u3010') + valueOffset, y, Fonts.lineHeight, 0xffffff);
        } else if (activeList == 0) {
            if (listFirst.getCursorIndex() == index) {
                int nameWidth = Fonts.font.stringWidth(session.entryNames[index]);
                g.drawChar('\u3010', x - GraphicsUtil.animTick, y, Graphics.TOP | Graphics.LEFT);
                g.drawString(session.entryNames[index], x + Fonts.font.charWidth('\u3010'), y, Graphics.TOP | Graphics.LEFT);
                g.drawChar('\u3011', x + GraphicsUtil.animTick + Fonts.font.charWidth('\u3010') + nameWidth, y, Graphics.TOP | Graphics.LEFT);
                if (++GraphicsUtil.animState == GraphicsUtil.animIndex) {
                    GraphicsUtil.animDirty *= -1;
                    GraphicsUtil.animState = 0;
                }

                GraphicsUtil.animTick += GraphicsUtil.animDirty;
            } else {
                g.drawString(session.entryNames[index], x + Fonts.font.charWidth('\u3010'), y, Graphics.TOP | Graphics.LEFT);
            }

            // The first list always places values 140 pixels past the bracket.
            TextBlock.create(session.entryValues[index]).draw(g, x + Fonts.font.charWidth('\u3010') + 140, y, Fonts.lineHeight, 0xffffff);
        }
    }
}
