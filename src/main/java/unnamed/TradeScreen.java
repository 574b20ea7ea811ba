/*
 * Runs the player-to-player trade screen as a small state machine. 101 is the main board, 103
 * shows the shared MessageBox over it, 111 hands keys to an item picker, 0 shows a closing message
 * and 1 (stateResult) waits after a cancel. update polls one-shot flags on the TradeHandler
 * session, clears each and switches state. onKey turns action codes from TouchInput into offer
 * edits and outgoing packets, and paint draws the opponent's offer above the player's own. The
 * player's offer is up to four item slots plus an amount split into three fields.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TradeScreen extends Scene {
    /**
     * Trade connection from PacketDispatcher; its flags are read and cleared here, and
     * memberCount, members, tradeId and hasSlots describe the opponent's offer.
     */
    private TradeHandler session;
    /**
     * Static, so all instances share it; set through setOpponentName and cleared by resetTrade.
     */
    private static String opponentName;
    /**
     * Static look values for the opponent's portrait in drawOfferPanel, used together with
     * panelFrame and panelTint.
     */
    public static byte panelSkin;
    private static byte panelFrame;
    private static byte panelTint;
    /**
     * Box owned by this screen for the closing messages of state 0; all other messages use the
     * shared MessageBox.getInstance().
     */
    private MessageBox messageBox;
    /**
     * Row within the current tab: 0 to 3 for the item slots of tabs 0 and 1, 0 to 2 for the amount
     * fields of tab 2, kept so by clampCursor.
     */
    private int cursorSlot;
    /**
     * 0 points at the opponent's items, 1 at the player's own items, 2 at the player's amount
     * fields; init starts at 1.
     */
    private int tabIndex;
    /**
     * Amount fields worth 10000, 100 and 1 each; offerTotal joins them.
     */
    private int offerHigh;
    private int offerMid;
    private int offerLow;
    /**
     * The player's four offer slots; null means empty.
     */
    private ItemView[] offerItems;
    /**
     * Set when the offer is sent with code 42, and from then on slots and amounts can't be edited;
     * offerConfirmed is set by the confirm key and makes a cancel wait in stateResult.
     */
    private boolean offerLocked;
    private boolean offerConfirmed;
    /**
     * Copy of the bag built on the first pick and kept for the whole trade, so items moved into
     * slots stay out of it until taken back.
     */
    private ItemList itemBag;
    private MatchPanel subScreen;
    private byte stateIdle = 0;
    /**
     * State shown after cancelling a confirmed trade: the board with a loading mark, until update
     * switches state on a session flag.
     */
    private byte stateResult = 1;

    /**
     * Each session flag is cleared as soon as it is seen, so each notice is shown once. isReady
     * and isLocked are exclusive in one call, so if both are set isLocked waits for the next call.
     * hasSwap is checked last, so its box replaces one set earlier in the same call.
     */
    public final void update() {
        // The picker needs its per-frame update only while it owns the keys.
        if (this.state == 111) {
            this.subScreen.update();
        }

        if (this.session.isReady) {
            this.session.isReady = false;
            this.messageBox = new MessageBox();
            this.messageBox.showText("Bạn thoát khỏi giao dịch.");
            this.state = 0;
        } else if (this.session.isLocked) {
            this.session.isLocked = false;
            this.messageBox = new MessageBox();
            this.messageBox.showText("Bên kia đã rút lui khỏi giao dịch.");
            this.state = 0;
        }

        if (this.session.hasInfo) {
            this.session.hasInfo = false;
            // A positive infoType reopens the player's own offer for editing and shows
            // session.tradeName over the board.
            if (this.session.infoType > 0) {
                this.offerLocked = false;
                this.offerConfirmed = false;
                MessageBox.getInstance().showText(this.session.tradeName);
                this.session.tradeName = null;
                this.state = 103;
            }
        }

        if (this.session.hasTradeName) {
            this.session.hasTradeName = false;
            // Mode 4 only drops the player's confirmation; the offer stays locked.
            if (this.session.nameMode == 4) {
                this.offerConfirmed = false;
                MessageBox.getInstance().showText(this.session.swapName);
                this.session.swapName = null;
                this.state = 103;
            }
        }

        if (this.session.hasSwap) {
            this.session.hasSwap = false;
            // 0 is success, 1 and 2 are the two full-bag failures; any other value leaves the text
            // empty.
            byte result = this.session.swapType;
            StringBuffer buffer = new StringBuffer();
            if (result == 0) {
                buffer.append("Giao dịch thành công.");
            } else if (result == 1) {
                buffer.append("Giao dịch không thành công, túi của bạn đã đầy.");
            } else if (result == 2) {
                buffer.append("Giao dịch không thành công, ba lô của đối phương đã đầy.");
            }

            this.messageBox = new MessageBox();
            this.messageBox.showText(buffer.toString());
            this.state = 0;
        }

    }

    /**
     * Ends the screen: clears the shared opponent name and pops this scene.
     */
    private void resetTrade() {
        opponentName = null;
        this.pop();
    }

    /**
     * Prepares a new trade by clearing the session flags and the opponent's offer, emptying the
     * player's offer, starting on tab 1 and showing a hint that names the soft keys.
     */
    public final void init() {
        GameController.getInstance().setTransitioning(true);
        this.session = PacketDispatcher.getTradeHandler();
        this.session.isReady = false;
        this.session.isLocked = false;
        this.session.hasSlots = false;
        this.session.tradeId = 0;
        this.session.memberCount = 0;
        this.session.members = null;
        this.cursorSlot = 0;
        this.tabIndex = 1;
        this.offerHigh = 0;
        this.offerMid = 0;
        this.offerLow = 0;
        this.offerLocked = false;
        this.offerConfirmed = false;
        this.offerItems = new ItemView[4];
        this.itemBag = null;
        this.subScreen = null;
        StringBuffer buffer;
        (buffer = new StringBuffer()).append("theo").append(GameConfig.leftSoftKeyLabel);
        buffer.append(" hoặc ").append(GameConfig.centerKeyLabel);
        buffer.append("thực hiện các hoạt động");
        UiRenderer.showMessage(buffer.toString());
        this.state = 101;
    }

    /**
     * In states 103 and 0 only an acknowledgement (code 1 from the box) leaves the state; other
     * keys are absorbed.
     */
    public final void onKey(int key) {
        if (this.state == 103) {
            KeyResult result;
            if ((result = MessageBox.getInstance().handleKey2(key)).code == 1) {
                this.state = 101;
                return;
            }
        } else if (this.state == 0) {
            if (this.messageBox.handleKey2(key).code == 1) {
                this.resetTrade();
                return;
            }
        } else {
            if (this.state == 101) {
                // Key -1 is ignored; for any other key the action is read from
                // TouchInput.getHeadY(), not from the key value.
                int pressed = key;
                TradeScreen screen = this;
                if (pressed != -1) {
                    int code;
                    // 21 and 8 are the select actions handled in the final else branch; every
                    // other code is handled here.
                    if ((code = TouchInput.getHeadY()) != 21 && code != 8) {
                        if (code == 22) {
                            // cancel the trade
                            Connection2 connection = screen.session;
                            ReaderState packet;
                            (packet = new ReaderState()).setIndex(2834);
                            connection.writeTo(packet);
                            // The cancel packet is always sent; after a confirmation the screen
                            // waits in stateResult for update to see a session flag instead of
                            // closing at once.
                            if (screen.offerConfirmed) {
                                screen.state = screen.stateResult;
                                return;
                            }

                            screen.resetTrade();
                            return;
                        }

                        // Tabs run 0 to 2 without wrapping; clampCursor then pulls the cursor into
                        // the new tab's range, so slot 3 on tab 1 becomes 2 on tab 2.
                        if (code == 1) {
                            if (screen.tabIndex > 0) {
                                --screen.tabIndex;
                                screen.clampCursor();
                                return;
                            }
                        } else if (code == 6) {
                            if (screen.tabIndex < 2) {
                                ++screen.tabIndex;
                                screen.clampCursor();
                                return;
                            }
                        } else if (code == 2) {
                            // Moving up needs no clamp, while moving down increments first and
                            // lets clampCursor cap it.
                            if (screen.cursorSlot > 0) {
                                --screen.cursorSlot;
                                return;
                            }
                        } else {
                            if (code == 5) {
                                ++screen.cursorSlot;
                                screen.clampCursor();
                                return;
                            }

                            // Code 35 clears the entry under the cursor while the offer is open:
                            // on tab 1 the slot's item goes back to itemBag, and on tab 2 the
                            // chosen amount field drops to 0. Tab 0 is read-only.
                            if (code == 35 && !screen.offerLocked) {
                                TradeScreen screen2 = screen;
                                if (screen.tabIndex == 1) {
                                    if (screen2.offerItems[screen2.cursorSlot] == null) {
                                        return;
                                    }

                                    screen2.itemBag.addOrStack(screen2.offerItems[screen2.cursorSlot]);
                                    screen2.offerItems[screen2.cursorSlot] = null;
                                } else {
                                    if (screen2.tabIndex != 2) {
                                        return;
                                    }

                                    if (screen2.cursorSlot == 0) {
                                        screen2.offerHigh = 0;
                                    } else {
                                        if (screen2.cursorSlot != 1) {
                                            if (screen2.cursorSlot == 2) {
                                                screen2.offerLow = 0;
                                            }

                                            return;
                                        }

                                        screen2.offerMid = 0;
                                    }
                                }
                            } else {
                                if (code == 42 && !screen.offerLocked) {
                                    // lock the offer and send the offered items and amount
                                    TradeScreen screen2 = screen;
                                    screen.offerLocked = true;
                                    // Two passes: the first counts filled slots to size the
                                    // arrays, the second packs their ids and tiers without gaps,
                                    // so with slots 0 and 2 filled count is 2.
                                    byte count = 0;

                                    for (int slot = 0; slot < 4; ++slot) {
                                        if (screen2.offerItems[slot] != null) {
                                            ++count;
                                        }
                                    }

                                    short[] ids = new short[count];
                                    byte[] counts = new byte[count];
                                    byte idx = 0;

                                    for (int slot = 0; slot < 4; ++slot) {
                                        if (screen2.offerItems[slot] != null) {
                                            ItemView item;
                                            ids[idx] = (item = screen2.offerItems[slot]).item.getId();
                                            counts[idx] = screen2.offerItems[slot].getTier();
                                            ++idx;
                                        }
                                    }

                                    // Cleared before sending so that update reacts only to an info
                                    // flag set after the lock.
                                    screen2.session.hasInfo = false;
                                    Connection2 connection = screen2.session;
                                    int total = screen2.offerTotal();
                                    byte[] counts1 = counts;
                                    short[] ids1 = ids;
                                    byte count2 = idx;
                                    int total1 = total;
                                    Connection2 connection1 = connection;
                                    ReaderState packet;
                                    (packet = new ReaderState()).setIndex(2824);
                                    // Packet 2824 carries a block of 5 + 3 × count bytes (11 for
                                    // two items), then the total, the item count and, per item,
                                    // its id and tier.
                                    packet.writeBytes(new byte[5 + count2 * 3]);
                                    packet.writeInt(total1);
                                    packet.writeByte(count2);

                                    for (int k2 = 0; k2 < count2; ++k2) {
                                        packet.writeShort(ids1[k2]);
                                        packet.writeByte(counts1[k2]);
                                    }

                                    connection1.writeTo(packet);
                                    return;
                                }

                                // Code 48 is also the digit 0: it confirms only once the offer is
                                // locked and types a digit only while it is open, so the two never
                                // overlap.
                                if (code == 48 && screen.offerLocked && !screen.offerConfirmed) {
                                    // confirm the locked trade
                                    screen.offerConfirmed = true;
                                    // Cleared before the confirm packet so that update handles
                                    // only a later hasTradeName.
                                    screen.session.hasTradeName = false;
                                    Connection2 connection = screen.session;
                                    ReaderState packet;
                                    (packet = new ReaderState()).setIndex(2838);
                                    connection.writeTo(packet);
                                    return;
                                }

                                // Digits typed on tab 2 are appended to the field under the
                                // cursor. The high field is capped at the player's getTempCount(),
                                // but never above 100000, and the other two at 99.
                                if (code >= 48 && code <= 57 && !screen.offerLocked && screen.tabIndex == 2) {
                                    if (screen.cursorSlot == 0) {
                                        int m;
                                        if ((m = GameContext.getInstance().getPlayer().getTempCount()) > 100000) {
                                            m = 100000;
                                        }

                                        screen.offerHigh = appendDigit(code, screen.offerHigh, m);
                                    } else if (screen.cursorSlot == 1) {
                                        screen.offerMid = appendDigit(code, screen.offerMid, 99);
                                    } else if (screen.cursorSlot == 2) {
                                        screen.offerLow = appendDigit(code, screen.offerLow, 99);
                                    }

                                    // The combined amount is then held to getTempCount(): with
                                    // 12345 available and fields 1, 99, 0 (19900), the fields
                                    // become 1, 23, 45.
                                    int m = GameContext.getInstance().getPlayer().getTempCount();
                                    if (screen.offerHigh * 10000 + screen.offerMid * 100 + screen.offerLow > m) {
                                        screen.offerHigh = m / 10000;
                                        screen.offerMid = m / 100 % 100;
                                        screen.offerLow = m % 100;
                                    }
                                }
                            }
                        }
                    } else if (screen.tabIndex == 0) {
                        // Select on tab 0 shows the tooltip of the opponent's item under the
                        // cursor, only for slots below memberCount.
                        if (screen.cursorSlot < screen.session.memberCount) {
                            ItemView item = screen.session.members[screen.cursorSlot];
                            MessageBox box = MessageBox.getInstance();
                            ItemView item2 = item;
                            box.showStyled(item.item.getTooltip().toString(), (byte) 1);
                            this.state = 103;
                        }
                    } else if (screen.tabIndex == 1 && !screen.offerLocked) {
                        // Select on tab 1 opens the picker over itemBag, built from BagScreen only
                        // the first time.
                        if (this.itemBag == null) {
                            this.itemBag = BagScreen.getInstance().filter((ItemFilter) null);
                        }

                        this.subScreen = new LockedItemWarningScreen(this, this.itemBag);
                        this.state = 111;
                    }
                }
            } else if (this.state == 111) {
                // Picker code 0 is a pick: itemBag is reduced by that item's id and tier, the
                // slot's previous item goes back to itemBag and the pick takes the slot. Code 1
                // returns to the board. A bound pick is answered with code 2 by
                // LockedItemWarningScreen and ignored here.
                KeyResult result;
                if ((result = this.subScreen.onKey(key)).code == 0) {
                    ItemView item = this.subScreen.getSelected();
                    ItemList bag = this.itemBag;
                    ItemView item2 = item;
                    bag.reduceById(item.item.getId(), item.getTier());
                    this.itemBag.addOrStack(this.offerItems[this.cursorSlot]);
                    this.offerItems[this.cursorSlot] = item;
                    this.state = 101;
                } else if (result.code == 1) {
                    this.state = 101;
                }
            }

        }
    }

    /**
     * Caps only the top of the range; onKey keeps the bottom by checking before it decrements.
     */
    private void clampCursor() {
        if (this.tabIndex != 0 && this.tabIndex != 1) {
            if (this.tabIndex == 2 && this.cursorSlot > 2) {
                this.cursorSlot = 2;
            }

        } else if (this.cursorSlot > 3) {
            this.cursorSlot = 3;
        }
    }

    /**
     * Shifts current one decimal place and adds the digit for key (48 is '0'), capping at max: 7
     * with key 51 gives 73, and 73 with key 52 gives 734, capped to 99 when max is 99.
     */
    private static int appendDigit(int key, int current, int max) {
        int value;
        if ((value = current * 10 + (key - 48)) > max) {
            value = max;
        }

        return value;
    }

    /**
     * States 101, 103 and stateResult draw the full board, with the shared box added in 103 and a
     * loading mark in stateResult; 111 draws only the dim background and the picker; 0 draws only
     * the closing box.
     */
    public final void paint(Graphics graphics) {
        if (this.state == 101) {
            this.drawFrame(graphics);
        } else if (this.state == 103) {
            this.drawFrame(graphics);
            MessageBox.getInstance().paint(graphics);
        } else if (this.state == 0) {
            this.messageBox.paint(graphics);
        } else if (this.state == this.stateResult) {
            this.drawFrame(graphics);
            UiRenderer.drawLoading(graphics);
        } else if (this.state == 111) {
            UiRenderer.fillPattern(graphics, 0, 0, GameConfig.screenWidth,
                    GameConfig.topRect.height, 6311019, 191);
            UiRenderer.drawBorder(graphics, 4, 0, 0, GameConfig.screenWidth,
                    GameConfig.topRect.height);
            this.subScreen.render(graphics);
        }

    }

    /**
     * Draws the outer frame, then the opponent's panel at y 17 and the player's at y 118, then the
     * footer captions and UiRenderer's message.
     */
    private void drawFrame(Graphics graphics) {
        UiRenderer.fillPattern(graphics, 0, 0, GameConfig.screenWidth,
                GameConfig.topRect.height, 6311019, 191);
        UiRenderer.drawBorder(graphics, 4, 0, 0, GameConfig.screenWidth,
                GameConfig.topRect.height);
        UiRenderer.drawNinePatch(graphics, 8, 8, GameConfig.topRect.width - 16, 276);
        drawBackdrop(graphics, 12, 17, GameConfig.topRect.width - 24, 102);
        this.drawOfferPanel(graphics, 12, 17, GameConfig.topRect.width - 24, 102, false);
        drawBackdrop(graphics, 12, 118, GameConfig.topRect.width - 24, 102);
        this.drawOfferPanel(graphics, 12, 118, GameConfig.topRect.width - 24, 102, true);
        drawBackdrop(graphics, 12, 221, GameConfig.topRect.width - 24, 51);
        Rect rect = GameConfig.topRect;
        drawFooter(graphics, 72, 221);
        UiRenderer.drawMessage(graphics);
    }

    /**
     * With selected true it draws the player's side from the player's config and offer; with
     * false, the opponent's side from the static look values, opponentName and the session.
     */
    private void drawOfferPanel(Graphics graphics, int x, int y, int width, int height, boolean selected) {
        PlayerCharacter2 player = GameContext.getInstance().getPlayer();
        if (selected) {
            CharacterData.drawIconSimple(graphics, player.getConfig().category,
                    player.getConfig().flag, player.getConfig().tier, 81, y + 9);
        } else {
            CharacterData.drawIconSimple(graphics, panelSkin, panelTint, panelFrame, 81, y + 9);
        }

        GraphicsUtil.drawNewBoxFrameAlpha(graphics, 115, y + 9, 150, 24, 7232632);
        GameUtil.drawStringColored(graphics, selected ? player.getConfig().name :
                opponentName, 190, y + 9
                        + (24 - Fonts.lineHeight) / 2, 17, 16777215);

        for (int slot = 0; slot < 4; ++slot) {
            drawOfferSlot(graphics, slot, 86 + slot * 52, y + 43, selected);
        }

        // split the amount into three denominations of 10000, 100 and 1
        int amount;
        // The opponent's amount comes from session.tradeId. For 123456: low 56, then (123456 − 56)
        // / 100 = 1234, mid 34, high (1234 − 34) / 100 = 12.
        int low = (amount = selected ? this.offerTotal() : this.session.tradeId) % 100;
        int rest;
        int mid = (rest = (amount - low) / 100) % 100;
        int high;
        int highDigit = high = (rest - mid) / 100;
        int editable = 0;
        // Amount fields are highlighted only on the player's own panel while tab 2 is active.
        if (selected && this.tabIndex == 2) {
            editable = 1;
        }

        drawTab(graphics, highDigit, 108, y + 77, 61, 17, editable != 0 && this.cursorSlot == 0);
        GraphicsUtil.getCoinSprites().drawFrame(graphics, 171, y + 82, 0);
        drawTab(graphics, mid, 181, y + 77, 26, 17, editable != 0 && this.cursorSlot == 1);
        GraphicsUtil.getCoinSprites().drawFrame(graphics, 209, y + 82, 1);
        drawTab(graphics, low, 219, y + 77, 22, 17, editable != 0 && this.cursorSlot == 2);
        GraphicsUtil.getCoinSprites().drawFrame(graphics, 243, y + 82, 2);

        ItemView item;
        // The cursor outline and the name of the item under it show on the opponent's panel for
        // tab 0 and on the player's panel for tab 1; tab 2 uses the amount highlight instead.
        if (this.tabIndex == 0 && !selected) {
            GameUtil.drawRectOutline(graphics, 86 + 52 * this.cursorSlot, y + 43, 26, 26, 65280);
            if (this.cursorSlot < this.session.memberCount) {
                drawItemLabel(graphics, this.session.members[this.cursorSlot], 86 + 52 *
                        this.cursorSlot, y + 43);
                ItemView.drawEmptySlot(graphics, 86 + 52 * this.cursorSlot, y + 43);
            }
        } else if (this.tabIndex == 1 && selected) {
            GameUtil.drawRectOutline(graphics, 86 + 52 * this.cursorSlot, y + 43, 26, 26, 65280);
            if ((item = this.offerItems[this.cursorSlot]) != null) {
                drawItemLabel(graphics, item, 86 + 52 * this.cursorSlot, y + 43);
                ItemView.drawEmptySlot(graphics, 86 + 52 * this.cursorSlot, y + 43);
            }
        }

        // A locked side is shaded: the player's own when offerLocked, the opponent's when
        // session.hasSlots.
        int highlight = 0;
        if (selected) {
            if (this.offerLocked) {
                highlight = 1;
            }
        } else if (this.session.hasSlots) {
            highlight = 1;
        }

        if (highlight != 0) {
            UiRenderer.fillPattern(graphics, 12, y, width, 102, 4675662, 102);
        }

    }

    /**
     * Paints the item's name in a Dialog placed 13 right and 27 below the slot's corner, tinted by
     * the item's slot colour.
     */
    private static void drawItemLabel(Graphics graphics, ItemView item, int x, int y) {
        x += 13;
        y += 27;
        ItemView itemCopy = item;
        String label = item.item.getName();
        ItemView itemCopy2 = item;
        Dialog dialog;
        (dialog = new Dialog(label, x, y, item.item.getSlotColor(), 204)).paint(graphics);
    }

    /**
     * Own slots draw from offerItems with their tier; opponent slots draw from session.members,
     * only below memberCount.
     */
    private void drawOfferSlot(Graphics graphics, int slot, int x, int y, boolean selected) {
        GraphicsUtil.getItemsBoxSprites().drawFrame(graphics, x, y, 8);
        ItemView item;
        if (selected) {
            if ((item = this.offerItems[slot]) != null) {
                item.drawItem(graphics, x + 13, y + 13, item.getTier(), true);
            }
        } else if (slot < this.session.memberCount) {
            (item = this.session.members[slot]).draw(graphics, x + 13, y + 13, true);
        }

    }

    /**
     * Draws a number field: a 17-pixel-high border in the highlight colour when selected, two dark
     * fills inset by one pixel on alternate sides to round the corners, and the number
     * right-aligned 8 pixels from the right edge.
     */
    private static void drawTab(Graphics graphics, int number, int x, int y, int width, int index, boolean selected) {
        GameUtil.fillColoredRect(graphics, x, y, width, 17, selected ? 65280 : 12630188);
        GameUtil.fillColoredRect(graphics, x + 2, y + 1, width - 4, 15, 3285309);
        GameUtil.fillColoredRect(graphics, x + 1, y + 2, width - 2, 13, 3285309);
        UiRenderer.drawNumberRight(graphics, 0, number, x + width - 8, y + 4);
    }

    /**
     * Four caption frames at fixed spots over the bottom panel.
     */
    private static void drawFooter(Graphics graphics, int x, int y) {
        GraphicsUtil.getCaptionSprites().drawFrame(graphics, 90, 238, 24);
        GraphicsUtil.getCaptionSprites().drawFrame(graphics, 131, 238, 25);
        GraphicsUtil.getCaptionSprites().drawFrame(graphics, 172, 238, 26);
        GraphicsUtil.getCaptionSprites().drawFrame(graphics, 214, 238, 23);
    }

    private static void drawBackdrop(Graphics graphics, int x, int y, int width, int height) {
        GraphicsUtil.drawPanel(graphics, 12, y, width, height, 0, 178);
    }

    /**
     * Static, so it can be set without an instance; drawOfferPanel reads it for the opponent's
     * name.
     */
    public static void setOpponentName(String name) {
        opponentName = name;
    }

    /**
     * Joins the three fields: 2, 5 and 7 give 20507. The high field is at most 100000, so the
     * total stays within int range.
     */
    private int offerTotal() {
        return this.offerHigh * 10000 + this.offerMid * 100 + this.offerLow;
    }

    /**
     * Static setters for the opponent's look values read by drawOfferPanel.
     */
    public static void setPanelFrame(byte frame) {
        panelFrame = frame;
    }

    public static void setPanelTint(byte tint) {
        panelTint = tint;
    }
}
