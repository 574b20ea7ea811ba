/*
 * Drives one ranking or server-message screen, picked by kind. Kinds 0-4 are paged rankings: init
 * reads the tab mode, and loadPage sends a request and pushes a LoadingScreen. When the reply
 * arrives, update pops that screen and pushes a new RankPageList that uses this object for row,
 * header and footer painting. Kinds 5-11, 13 and 14 send one request through gameState in init;
 * update waits for that kind's reply flag and wraps the text in a MessagePanel. The state field
 * drives onKey and paint: 100 waiting, 101 list or message shown, 102 tabs focused, 105 option
 * menu open, 111 sub-screen active.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class RankScreen extends Scene implements FooterPainter, HeaderPainter, RowPainter
{
    /**
     * Option menu labels chosen by kind in the constructor; in state 105, result values 0, 1 and 2
     * open chat, equipment and friend actions for the selected row.
     */
    private String[] menuItems;
    /**
     * Message panel for the single-message kinds, painted only in state 101.
     */
    private Widget dialog;
    /**
     * Sends the single-message requests and holds their replies; update polls its has* flags.
     */
    private ClassDataPacket gameState = PacketDispatcher.getWarHandler();
    /**
     * Ranking reply: row count, total row count (listShortY), per-row arrays, and the player's own
     * rank and value for the footer.
     */
    private GameStateMessage rankData  = PacketDispatcher.getRoleHandler();
    /**
     * Rebuilt for every page received, so its size always matches the latest reply.
     */
    private RankPageList pageList;
    /**
     * Index of the current page's first row within the whole ranking; it moves by page size, and
     * paintRow adds it to the row index to print the rank number.
     */
    private short offset;
    /**
     * Tab index read from UiRenderer; sent with each request, and mode 0 with kind 0 gets the
     * simpler list setup and one extra row.
     */
    private byte mode;
    /**
     * Scratch width of the row name, recomputed for each row in paintRow.
     */
    private int textWidth;
    /**
     * Scratch width of the row value, recomputed for each row in paintRow.
     */
    private int numberWidth;
    /**
     * Screen that receives keys, updates and painting while state is 111.
     */
    private Panel subScreen;
    /**
     * Width of the digit 5, used as the width of every digit when estimating how wide a value is.
     */
    private int digitWidth = Fonts.font.charWidth('5');
    /**
     * Codes handed to UiRenderer.setData in init to set up the tabs.
     */
    private byte[] tabCodes = new byte[] {
            12, 13, 14, 15
    };

    /**
     * Kinds 1-4 get two menu items, kind 0 gets a third (friend), kind 12 gets its own pair, and
     * any other kind leaves menuItems null.
     */
    public RankScreen(byte kind)
    {
        this.kind = kind;
        if(this.kind != 1 && this.kind != 2 && this.kind != 3 && this.kind != 4)
        {
            if(this.kind == 0)
                menuItems = (new String[] {
                        "trò chuyện riêng tư", "Kiểm tra", "bạn"
                });
            else
            if(this.kind == 12)
                menuItems = (new String[] {
                        "Giống", "踩TA"
                });
        } else
        {
            menuItems = (new String[] {
                    "trò chuyện riêng tư", "Kiểm tra"
            });
        }
    }

    /**
     * Called repeatedly; each branch returns at once until the expected reply flag is set, then
     * builds the view a single time because it clears the flag.
     */
    public final void update()
    {
        // Kinds 0-4 are paged ranking lists; the other kinds show a single server message.
        if(kind == 0 || kind == 2 || kind == 1 || kind == 3 || kind == 4)
        {
            if(state == 100)
            {
                // Keeps the loading state until loadPage's request has been answered.
                if(!rankData.hasList)
                    return;
                // Cleared so later update calls do not rebuild the list from the same reply.
                rankData.hasList = false;
                // Removes the LoadingScreen that loadPage pushed, or the old list on a page
                // change, before the new list goes on the stack.
                WidgetStack.getInstance().pop();
                pageList = new RankPageList(this, (byte)0);
                // Mode 0 of kind 0 uses the plain setup; the other arguments depend on whether the
                // reply has any rows.
                if(mode == 0 && kind == 0)
                    pageList.setup(rankData.listCount, true);
                else
                    pageList.setupFull(rankData.listCount, true, true, rankData.listCount <= 0 ? 0 : 1, rankData.listCount > 0);
                pageList.setActionListener(this);
                pageList.setItemPainter(this);
                pageList.setFooter(this);
                // -1 leaves no row selected while the tabs own the keys; the focus branch below
                // may move it to row 0.
                pageList.setCursorIndex((short)-1);
                WidgetStack.getInstance().push(pageList);
                // Footer text: player name, own rank (a fixed word when listShort is 0), a label
                // matching the kind, then the player's own value.
                StringBuffer buffer;
                (buffer = new StringBuffer()).append(GameContext.getInstance().getPlayer().getConfig().name).append("Xếp hạng:")
                        .append(rankData.listShort == 0 ? "không rõ" : String.valueOf(rankData.listShort));
                switch(kind)
                {
                    case 0:
                        buffer.append("Số trận thắng:");
                        break;

                    case 1:
                        buffer.append("Điểm cạnh tranh:");
                        break;

                    case 2:
                        buffer.append("Điểm chi tiêu:");
                        break;

                    case 3:
                        buffer.append("Số lần vô địch:");
                        break;

                    case 4:
                        buffer.append("Số cấp tối đa:");
                        break;
                }
                buffer.append(rankData.listInt);
                // The footer sits one row below the list; with lineHeight 16, rows are 24 pixels
                // high and pageSize 7 gives y = 78 + 24 * 8 = 270.
                TextRenderer.getInstance().setText(buffer.toString(), 20, 78 + (Fonts.lineHeight + 8) * (pageList.getPageSize() + 1), 320, Fonts.lineHeight);
                // Page changes from inside the list set phase 101, so focus returns to row 0; tab
                // reloads set phase 102, and so does any other phase value, leaving focus on the
                // tabs.
                if(phase == 101)
                {
                    pageList.setCursorIndex((short)0);
                    state = 101;
                } else
                    state = 102;
            } else
            if(state == 111)
                subScreen.update();
            return;
        }
        // Kinds 5, 6, 7, 8, 10 and 11 share this pattern: wait for the flag, clear it, show the
        // text, then fall through to state 101 at the end.
        if(kind == 5)
        {
            if(!gameState.hasNameText)
                return;
            gameState.hasNameText = false;
            dialog = new MessagePanel(Scene.context, gameState.nameText);
        } else
        if(kind == 6)
        {
            if(!gameState.hasSignatureName)
                return;
            gameState.hasSignatureName = false;
            dialog = new MessagePanel(Scene.context, gameState.signatureName);
        } else
        if(kind == 7)
        {
            if(!gameState.hasTypeDescriptor)
                return;
            gameState.hasTypeDescriptor = false;
            dialog = new MessagePanel(Scene.context, gameState.typeDescriptor);
        } else
        if(kind == 8)
        {
            if(!gameState.hasBounds)
                return;
            gameState.hasBounds = false;
            dialog = new MessagePanel(Scene.context, gameState.boundsText);
        } else
        if(kind == 10)
        {
            if(!gameState.hasCatch)
                return;
            gameState.hasCatch = false;
            dialog = new MessagePanel(Scene.context, gameState.catchName);
        } else
        if(kind == 9)
        {
            if(!gameState.hasHandler)
                return;
            gameState.hasHandler = false;
            // An index of -1 shows the text as it is; otherwise the index picks a color from
            // ItemView.colorTable, and the name is shown in that color inside a fixed prefixed
            // message.
            if(gameState.handlerIndex != -1)
            {
                StringBuffer buffer;
                (buffer = new StringBuffer()).append("Đã nhận được giải thưởng thành công! Chúc mừng bạn đã nhận được [");
                buffer.append(TextBlock.colorText(ItemView.colorTable[gameState.handlerIndex], gameState.handlerName)).append("】");
                buffer.append("/m");
                dialog = new MessagePanel(Scene.context, buffer.toString());
            } else
            {
                dialog = new MessagePanel(Scene.context, gameState.handlerName);
            }
            // These branches set the state and return themselves, skipping the shared assignment
            // at the end; kind 12 and unlisted kinds return without changing state.
            state = 101;
            return;
        } else
        if(kind == 11)
        {
            if(!gameState.hasRef)
                return;
            gameState.hasRef = false;
            dialog = new MessagePanel(Scene.context, gameState.refText);
        } else
        if(kind == 13)
        {
            if(!gameState.hasLocal)
                return;
            gameState.hasLocal = false;
            if(gameState.localIndex != -1)
            {
                StringBuffer buffer;
                (buffer = new StringBuffer()).append("Đã nhận được giải thưởng thành công! Chúc mừng bạn đã nhận được [");
                buffer.append(TextBlock.colorText(ItemView.colorTable[gameState.localIndex], gameState.localName)).append("】");
                buffer.append("/m");
                dialog = new MessagePanel(Scene.context, buffer.toString());
            } else
            {
                dialog = new MessagePanel(Scene.context, gameState.localName);
            }
            state = 101;
            return;
        } else
        if(kind == 14)
        {
            if(!gameState.hasModule)
                return;
            gameState.hasModule = false;
            if(gameState.moduleIndex != -1)
            {
                StringBuffer buffer;
                (buffer = new StringBuffer()).append("Đã nhận được giải thưởng thành công! Chúc mừng bạn đã nhận được [");
                buffer.append(TextBlock.colorText(ItemView.colorTable[gameState.moduleIndex], gameState.moduleText)).append("】");
                buffer.append("/m");
                dialog = new MessagePanel(Scene.context, buffer.toString());
            } else
            {
                dialog = new MessagePanel(Scene.context, gameState.moduleText);
            }
            state = 101;
            return;
        } else
        {
            return;
        }
        state = 101;
    }

    /**
     * Must run before update, since it sends the request whose reply update waits for and sets
     * state 100 for the message kinds.
     */
    public final void init()
    {
        if(kind != 0 && kind != 2 && kind != 1 && kind != 3 && kind != 4)
        {
            if(kind == 5)
            {
                // Each message kind clears its flag before sending, so update reacts only to the
                // reply to this request. The request carries the group id byte and the slot id
                // byte.
                gameState.hasNameText = false;
                Connection2 packet;
                byte areaCode;
                byte serverCode;
                packet = gameState;
                areaCode = Scene.context.getGroupId();
                serverCode = Scene.context.getSlotId();
                ReaderState request;
                (request = new ReaderState(6)).writeByte(areaCode);
                request.writeByte(serverCode);
                packet.writeTo(request);
                state = 100;
            } else
            if(kind == 6)
            {
                gameState.hasSignatureName = false;
                Connection2 packet;
                byte areaCode;
                byte serverCode;
                packet = gameState;
                areaCode = Scene.context.getGroupId();
                serverCode = Scene.context.getSlotId();
                ReaderState request;
                (request = new ReaderState()).setIndex(5650);
                request.writeByte(areaCode);
                request.writeByte(serverCode);
                packet.writeTo(request);
                state = 100;
            } else
            if(kind == 7)
            {
                gameState.hasTypeDescriptor = false;
                Connection2 packet;
                byte areaCode;
                byte serverCode;
                packet = gameState;
                areaCode = Scene.context.getGroupId();
                serverCode = Scene.context.getSlotId();
                ReaderState request;
                (request = new ReaderState()).setIndex(5712);
                request.writeByte(areaCode);
                request.writeByte(serverCode);
                packet.writeTo(request);
                state = 100;
            } else
            if(kind == 8)
            {
                gameState.hasBounds = false;
                Connection2 packet;
                byte areaCode;
                byte serverCode;
                packet = gameState;
                areaCode = Scene.context.getGroupId();
                serverCode = Scene.context.getSlotId();
                ReaderState request;
                (request = new ReaderState()).setIndex(5716);
                request.writeByte(areaCode);
                request.writeByte(serverCode);
                packet.writeTo(request);
                state = 100;
            } else
            if(kind == 9)
            {
                gameState.hasHandler = false;
                Connection2 packet;
                byte areaCode;
                byte serverCode;
                packet = gameState;
                areaCode = Scene.context.getGroupId();
                serverCode = Scene.context.getSlotId();
                ReaderState request;
                (request = new ReaderState()).setIndex(5720);
                request.writeByte(areaCode);
                request.writeByte(serverCode);
                packet.writeTo(request);
                state = 100;
            } else
            if(kind == 10)
            {
                gameState.hasCatch = false;
                Connection2 packet;
                byte areaCode;
                byte serverCode;
                packet = gameState;
                areaCode = Scene.context.getGroupId();
                serverCode = Scene.context.getSlotId();
                ReaderState request;
                (request = new ReaderState()).setIndex(5728);
                request.writeByte(areaCode);
                request.writeByte(serverCode);
                packet.writeTo(request);
                state = 100;
            } else
            if(kind == 11)
            {
                gameState.hasRef = false;
                Connection2 packet;
                byte areaCode;
                byte serverCode;
                packet = gameState;
                areaCode = Scene.context.getGroupId();
                serverCode = Scene.context.getSlotId();
                ReaderState request;
                (request = new ReaderState()).setIndex(5730);
                request.writeByte(areaCode);
                request.writeByte(serverCode);
                packet.writeTo(request);
                state = 100;
            } else
            if(kind == 13)
            {
                gameState.hasLocal = false;
                Connection2 packet;
                byte areaCode;
                byte serverCode;
                packet = gameState;
                areaCode = Scene.context.getGroupId();
                serverCode = Scene.context.getSlotId();
                ReaderState request;
                (request = new ReaderState()).setIndex(5732);
                request.writeByte(areaCode);
                request.writeByte(serverCode);
                packet.writeTo(request);
                state = 100;
            } else
            if(kind == 14)
            {
                gameState.hasModule = false;
                Connection2 packet;
                byte areaCode;
                byte serverCode;
                packet = gameState;
                areaCode = Scene.context.getGroupId();
                serverCode = Scene.context.getSlotId();
                ReaderState request;
                (request = new ReaderState()).setIndex(5734);
                request.writeByte(areaCode);
                request.writeByte(serverCode);
                packet.writeTo(request);
                state = 100;
            }
        } else
        {
            // Ranking kinds set up the tabs, take the tab's current mode and start from the first
            // row.
            UiRenderer.setData(tabCodes);
            mode = UiRenderer.getPageIndex();
            offset = 0;
            loadPage();
        }
    }

    /**
     * Clears the reply flag, sends kind, mode, offset and the number of rows that fit, then shows
     * a LoadingScreen until update pops it. With lineHeight 16, 211 / 24 is 8, so mode 0 of kind 0
     * asks for 7 rows and every other case asks for 6.
     */
    private void loadPage()
    {
        rankData.hasList = false;
        rankData.sendTriple(kind, mode, offset, (byte)(mode == 0 && kind == 0 ? 211 / (Fonts.lineHeight + 8) - 1 : 211 / (Fonts.lineHeight + 8) - 2));
        WidgetStack.getInstance().push(new LoadingScreen());
        state = 100;
    }

    /**
     * Keys go first to whichever part has focus in the current state; the message kinds only
     * accept close keys once their text is shown.
     */
    public final void onKey(int key)
    {
        if(kind == 0 || kind == 1 || kind == 2 || kind == 3 || kind == 4)
        {
            if(state == 102)
            {
                // Mode is read again after every tab key, so a tab switch is included in the
                // reload request below.
                KeyResult result = UiRenderer.keyAction(key);
                mode = UiRenderer.getPageIndex();
                // Code 1 leaves the screen and clears every stacked widget first.
                if(result.code == 1)
                {
                    WidgetStack.getInstance().clear();
                    pop();
                    return;
                }
                if(result.code == 0)
                    if(result.value == 101 || result.value == 97)
                    {
                        // Focus moves into the list only for tabs below 4 that have rows.
                        if(mode < 4 && rankData.listCount > 0)
                        {
                            pageList.setCursorIndex((short)0);
                            state = 101;
                            return;
                        }
                    } else
                    if(result.value == 98)
                    {
                        // Both values reload the current tab from its first row and, through phase
                        // 102, keep focus on the tabs.
                        WidgetStack.getInstance().clear();
                        offset = 0;
                        phase = 102;
                        loadPage();
                    } else
                    if(result.value == 99)
                    {
                        WidgetStack.getInstance().clear();
                        offset = 0;
                        phase = 102;
                        loadPage();
                    }
                return;
            }
            if(state == 101)
            {
                // Key 3 on the top row gives focus back to the tabs, and the list does not get
                // that key.
                if(key == 3 && pageList.getCursorIndex() == 0)
                {
                    pageList.setCursorIndex((short)-1);
                    state = 102;
                    return;
                }
                // The list sees the key first, so cursor movement happens before the paging checks
                // below.
                WidgetStack.getInstance().dispatchKey(key);
                switch(key)
                {
                    case 0:
                        // Previous page only when not already at the first row; the current list
                        // is popped before the new page loads.
                        if(offset > 0)
                        {
                            offset -= pageList.getPageSize();
                            WidgetStack.getInstance().pop();
                            phase = 101;
                            loadPage();
                        }
                        break;

                    case 1:
                    default:
                        return;

                    case 2:
                    {
                        // Next page only when rows remain: with offset 14, page size 7 and 25 rows
                        // in total, 21 < 25 loads offset 21; at offset 21, 28 is not less than 25,
                        // so nothing happens.
                        if(offset + pageList.getPageSize() < rankData.listShortY)
                        {
                            offset += pageList.getPageSize();
                            WidgetStack.getInstance().pop();
                            phase = 101;
                            loadPage();
                        }
                        break;
                    }

                    case 22:
                    {
                        pageList.setCursorIndex((short)-1);
                        state = 102;
                        break;
                    }

                    case 5:
                    case 21:
                        // The menu opens only for a row whose id is positive, centred across the
                        // screen at the cursor row.
                        if(pageList.getItemCount() > 0 && rankData.listIds[pageList.getCursorIndex()] > 0)
                        {
                            OptionMenu.getInstance().show(menuItems, GameConfig.screenWidth >> 1, pageList.getCursorY());
                            state = 105;
                        }
                        break;
                }
                return;
            }
            if(state == 105)
            {
                KeyResult result;
                // Code 1 closes the menu and returns to the list; each chosen item opens a
                // sub-screen for the selected row's id, and chat and friend actions also take the
                // row's name.
                if((result = OptionMenu.getInstance().handleKey2(key)).code == 1)
                {
                    state = 101;
                    return;
                }
                if(result.code == 0)
                    if(result.value == 0)
                    {
                        // The chat screen is set up through its static setters before showForm,
                        // then reused as the sub-screen.
                        ChatSendScreen.setTarget(rankData.listIds[pageList.getCursorIndex()], rankData.listNames[pageList.getCursorIndex()]);
                        ChatSendScreen.setMode(3);
                        ChatSendScreen.setSendType((byte)1);
                        ChatSendScreen.getInstance().showForm();
                        subScreen = ChatSendScreen.getInstance();
                        state = 111;
                    } else
                    if(result.value == 1)
                    {
                        subScreen = new EquipmentScreen(rankData.listIds[pageList.getCursorIndex()], (byte)5);
                        state = 111;
                    } else
                    if(result.value == 2)
                    {
                        subScreen = new FriendActionDialog((byte)0, rankData.listIds[pageList.getCursorIndex()], rankData.listNames[pageList.getCursorIndex()]);
                        state = 111;
                    }
            } else
            if(state == 111 && subScreen.onKey(key).code == 1)
            {
                state = 101;
                return;
            }
        } else
        if((kind == 5 || kind == 6 || kind == 7 || kind == 8 || kind == 9 || kind == 10 || kind == 11 || kind == 13 || kind == 14) && state == 101 && (key == 22 || key == 5 || key == 21))
            pop();
    }

    /**
     * Nothing is drawn in the footer while a request is pending.
     */
    public final void paintFooter(Graphics graphics, int x, int y)
    {
        if(state != 100)
        {
            TextRenderer.getInstance().paint(graphics);
            UiRenderer.drawMenuHint(graphics);
        }
    }

    public final void paint(Graphics graphics)
    {
        if(kind == 0 || kind == 1 || kind == 2 || kind == 3 || kind == 4)
        {
            // The tabs are drawn highlighted only while they have focus.
            UiRenderer.drawTabs(graphics, state == 102);
            WidgetStack.getInstance().paintAll(graphics);
            if(state == 105)
                OptionMenu.getInstance().paint(graphics);
            if(state == 111)
                subScreen.render(graphics);
        } else
        if(kind == 5 || kind == 6 || kind == 7 || kind == 8 || kind == 9 || kind == 10 || kind == 11 || kind == 13 || kind == 14)
        {
            // Message kinds show a loading indicator until update has built the dialog.
            if(state == 100)
            {
                UiRenderer.drawLoading(graphics);
                return;
            }
            if(state == 101)
            {
                dialog.paint(graphics);
                UiRenderer.drawMenuHint(graphics);
                GraphicsUtil.placeholder();
            }
        }
    }

    /**
     * Columns sit at x for the rank number, x + 35 for the icon, x + 50 for the name and x + 265
     * for the value, matching paintHeader. In mode 0, rows with a negative id show only the rank
     * and the name.
     */
    public final void paintRow(Graphics graphics, int index, int x, int y)
    {
        if(mode == 0 && rankData.listIds[index] < 0)
        {
            GameUtil.drawStringDefault(graphics, new StringBuffer().append(offset + index + 1).toString(), x, y, 0xffd700);
            GameUtil.drawStringDefault(graphics, rankData.listNames[index], x + 35, y, 0xffffff);
            return;
        }
        GameUtil.drawStringDefault(graphics, new StringBuffer().append(offset + index + 1).toString(), x, y, 0xffd700);
        // The icon frame is listFlags minus one, centred vertically in a 15-pixel slot.
        GraphicsUtil.drawZy(graphics, x + 35, y + (Fonts.lineHeight - 15) / 2, (byte)(rankData.listFlags[index] - 1));
        GameUtil.drawStringDefault(graphics, rankData.listNames[index], x + 50, y, CharacterData.getRankColor(rankData.listKinds[index]));
        // Widths are estimates: digit count times digitWidth and name length times
        // Fonts.charWidth.
        numberWidth = Integer.toString(rankData.listValues[index]).length() * digitWidth;
        textWidth = rankData.listNames[index].length() * Fonts.charWidth;
        // With x 20 and digit width 8, a 5-digit value gives 20 + 265 + 40 = 325, which fits the
        // column; a 7-digit value gives 341, so it goes right after the name if the name and value
        // overflow, and otherwise ends at 340 (24 equals Graphics.TOP | Graphics.RIGHT).
        if(x + 265 + numberWidth > 340)
            if(x + 50 + textWidth + numberWidth > 340)
                GameUtil.drawStringDefault(graphics, new StringBuffer().append(rankData.listValues[index]).toString(), x + 52 + textWidth, y, 0xffffff);
            else
                GameUtil.drawStringColored(graphics, new StringBuffer().append(rankData.listValues[index]).toString(), 340, y, 24, 0xffffff);
        else
            GameUtil.drawStringDefault(graphics, new StringBuffer().append(rankData.listValues[index]).toString(), x + 265, y, 0xffffff);
    }

    /**
     * Draws three header frames at the same x offsets as the row columns. Kinds 0, 3 and 4 use
     * frame 28 for the first header in mode 0 and frame 29 for the value header. Kind 1 uses frame
     * 39 for the value header, and the other kinds use 38; the first header is 16 in every case
     * except mode 0 of kinds 0, 3 and 4.
     */
    public final void paintHeader(Graphics graphics, int x, int y)
    {
        SpriteBase sprite;
        (sprite = GraphicsUtil.getRewardSprites()).drawFrame(graphics, x, y, mode == 0 && (kind == 0 || kind == 3 || kind == 4) ? 28 : 16);
        sprite.drawFrame(graphics, x + 35, y, 0);
        sprite.drawFrame(graphics, x + 265, y, kind != 0 && (kind != 3) && (kind != 4) ? kind != 1 ? 38 : 39 : 29);
    }

    /**
     * Gives RankPageList the total row count for its page count.
     */
    static GameStateMessage getRankData(RankScreen rankScreen)
    {
        return rankScreen.rankData;
    }

    /**
     * Gives RankPageList the first row's offset, which it divides by page size to get the current
     * page number.
     */
    static short getOffset(RankScreen rankScreen)
    {
        return rankScreen.offset;
    }
}
