/*
 * Runs a storage screen in three modes, held in the inherited kind field: 1 moves marked or
 * selected bag items into storage, 2 lists stored items fetched from the server and takes them
 * back into the bag, and 3 shows a ChatMenuScreen filled with options from the guild handler. init
 * builds the widgets and sends the opening request for the current kind. onKey and its helpers
 * turn keys into requests and state changes, update polls handler flags for replies and applies
 * them, and paint draws according to kind and state. Each request clears a handler's loaded flag
 * before sending, and update waits for that flag to become true, so replies are matched by flag
 * rather than by callback. The static shared byte picks the storage variant, which changes
 * sprites, menu options, sort support and packet fields.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Implements ItemFilter so it can hand itself to BagScreen.filter in kind 1. States are plain
 * bytes in the inherited state field: 100 waits for the opening load, 101 gives focus to the list,
 * 102 to the tab menu, 103 shows a result box, 104 waits for a confirm or a quantity, 106 (written
 * 0x6a) waits for a move reply, 107 waits for the reply to applySortMode, and 0 edits an amount in
 * menuDialog.
 */
public final class DepotScreen extends Scene implements ItemFilter {
    /**
     * Result box built fresh for each move reply in update and painted directly by paint while
     * state is 103; it is never pushed on the WidgetStack.
     */
    private MessageBox message;
    private byte[] itemCodes = new byte[] {1, 74, 11};

    /**
     * Option data handed to UiRenderer.setData; optionsB, which has a third entry, is used
     * whenever shared is 2, and optionsA otherwise.
     */
    private static byte[] optionsA = new byte[] {40, 41};
    private static byte[] optionsB = new byte[] {40, 41, 14 - 24};

    /**
     * List widget over inventory; its marks array flags the rows chosen for a batch move (1 means
     * marked) and is zeroed after each successful reply.
     */
    private ItemListView listView;
    /**
     * Placeholder list painted under the loading indicator while kind 2 waits in state 100 for the
     * storage contents.
     */
    private ItemListView footerView;
    /**
     * Items shown in listView: the storable subset of the bag in kind 1, or the server-supplied
     * storage contents in kind 2; replaced on every kind switch and after a sort.
     */
    private ItemList inventory;
    /**
     * Empty list of 42 (0x2a) slots backing footerView.
     */
    private ItemList storage;
    /**
     * Withdraw batch sent with sendUnitBin2: ids and counts are index-aligned and reset to null
     * once the reply is applied, and itemTotal is the batch size, which selects the multi-item
     * message branch when it is above 1.
     */
    private short[] itemIds;
    private byte[] itemCounts;
    private short itemTotal;
    public static SpriteBase spritesA;
    public static SpriteBase spritesB;
    public static SpriteBase spritesC;
    /**
     * Amount-entry dialog opened by key 12; seeded with the player's money in kind 1 and with the
     * handler's trainCost in kind 2, and driven by onKey while state is 0.
     */
    private DateField menuDialog;

    /**
     * Named state values: stateAwaitReply waits for an amount reply, stateSorted for the sort
     * reply started by leaveToMain, stateDoneWait holds the sort-finished box until it is
     * dismissed, and stateClosing holds a shared MessageBox that the next key pops.
     */
    private byte stateBrowse     = 0;
    private byte stateAwaitReply = 1;
    private byte stateSorted     = 6;
    private byte stateDoneWait   = 90;
    private byte stateClosing    = 91;
    /**
     * Storage variant shared by every instance. It picks sprite rows and menu options, is sent as
     * the first field of each move request, and at 2 turns sorting off; leaveToMain sends shared +
     * 1 as the sort command, so 0 sends 1.
     */
    public static byte shared;
    /**
     * Kind 3 widget, created hidden in init; update and the key handlers show or hide it as focus
     * moves between states 101 and 102.
     */
    private ChatMenuScreen tradePanel;
    /**
     * Deposit batch for sendUnitBin, laid out like itemIds and itemCounts; pendingTotal counts the
     * marked rows and is 0 when a single row is sent.
     */
    private short[] pendingIds;
    private byte[] pendingCounts;
    private short pendingTotal;

    /**
     * A new screen always starts in kind 2, the storage list.
     */
    public DepotScreen(byte mode) {
       kind = 2;
    }

    /**
     * Clears the controller's transition flag and cursor handler, then restores the option data
     * for the current variant; kind 1 also resets the renderer's page index to 1, and kind 3 gets
     * only the first two steps.
     */
    public void onLeave() {
       GameController.getInstance().setTransitioning(false);
        GameController.getInstance().setCursorHandler(null);

        if (kind == 0x01) {
             if (shared == 0x02) {
                UiRenderer.setData(optionsB);
            } else {
                UiRenderer.setData(optionsA);
            }
             UiRenderer.setPageIndex(1);
        } else {
            if (kind == 0x02) {
                 if (shared == 0x02) {
                    UiRenderer.setData(optionsB);
                } else {
                    UiRenderer.setData(optionsA);
                }
            }
        }
    }

    /**
     * Loads the shared depot image once and cuts it into three frame tables; later calls do
     * nothing until releaseSprites clears spritesA. Each row is x, y, width and height within the
     * image. The value of shared at load time decides which rows are used, so a change of variant
     * only takes effect after releaseSprites.
     */
    public static void loadSprites() {

        if (spritesA == null) {
            spritesA = new SpriteBase();
            spritesB = new SpriteBase();
            spritesC = new SpriteBase();
            // All three sprite sets draw from one image, so only one load is needed.
            spritesC.image = spritesB.image = spritesA.image = GraphicsUtil.loadUiImage("depot");

            // Variant 2 takes several frames from other rows of the same image; in both variants
            // spritesA has fourteen entries, while spritesB and spritesC have ten.
            if (shared == 0x02) {
                spritesA.frames = new short[][] {
                    {  0, 126, 29, 11 }, {  29, 126, 29, 11 }, {  58, 126, 29, 11 },
                    {  87, 126, 29, 11 }, {  116, 126, 29, 11 }, {  0,  44, 29, 11 },
                    {  29,  44, 29, 11 }, {  58,  44, 29, 11 }, {  87,  44, 29, 11 },
                    {  116,  44, 29, 11 }, {  0,  0,  0,  0  }, {  0,  66, 83, 12 },
                    {  0,  78, 43, 13 }, {  43,  78, 43, 13 }
                };
                spritesB.frames = new short[][] {
                    {  0, 115, 29, 11 }, {  29, 115, 29, 11 }, {  58, 115, 29, 11 },
                    {  87, 115, 29, 11 }, {  116, 115, 29, 11 }, {  0,  33, 29, 11 },
                    {  29,  33, 29, 11 }, {  58,  33, 29, 11 }, {  87,  33, 29, 11 },
                    {  116,  33, 29, 11 }
                };
                spritesC.frames = new short[][] {
                    {  0,  0,  0,  0  }, {  29, 137, 29, 11 }, {  58, 137, 29, 11 },
                    {  87, 137, 29, 11 }, {  116, 137, 29, 11 }, {  0,  0,  0,  0  },
                    {  0,  55, 29, 11 }, {  29,  55, 29, 11 }, {  58,  55, 29, 11 },
                    {  87,  55, 29, 11 }
                };
            } else {
                spritesA.frames = new short[][] {
                    {  0,  11, 29, 11 }, {  29,  11, 29, 11 }, {  58,  11, 29, 11 },
                    {  87, 11, 29, 11 }, {  116,  11, 29, 11 }, {  0,  44, 29, 11 },
                    {  29,  44, 29, 11 }, {  58,  44, 29, 11 }, {  87,  44, 29, 11 },
                    {  116,  44, 29, 11 }, {  0,  0,  0,  0  }, {  0,  66, 83, 12 },
                    {  0,  78, 43, 13 }, {  43, 78, 43, 13 }
                };

                spritesB.frames = new short[][] {
                    {  0,  0, 29, 11 }, {  29,  0, 29, 11 }, {  58,  0, 29, 11 },
                    {  87,  0, 29, 11 }, {  116,  0, 29, 11 }, {  0,  33, 29, 11 },
                    {  29,  33, 29, 11 }, {  58,  33, 29, 11 }, {  87,  33, 29, 11 },
                    {  116,  33, 29, 11 }
                };
                spritesC.frames = new short[][] {
                    {  0,  0,  0,  0  }, {  0,  22, 29, 11 }, {  29,  22, 29, 11 },
                    {  58,  22, 29, 11 }, {  89,  22, 29, 11 }, {  0,  0,  0,  0  },
                    {  0,  55, 29, 11 }, {  29,  55, 29, 11 }, {  58,  55, 29, 11 },
                    {  89,  55, 29, 11 }
                };
            }
        }
    }

    /**
     * Drops the sprite sets when the screen is closed, so the next loadSprites reloads them for
     * whatever shared is then.
     */
    private static void releaseSprites() {
         spritesA = null;
         spritesB = null;
         spritesC = null;
    }

    // asks the server to sort the depot; the reply is handled in the stateSorted branch of update()
    private void leaveToMain() {
        // Sorting is not offered for variant 2, so the key is ignored.
        if (2 == shared) {
             return;
        } else {
             // hasSkills is cleared before the command goes out, so update's stateSorted branch
             // only reacts to this reply; that branch calls popTwo(2) and pushes a fresh list once
             // the flag turns true.
             WidgetStack.getInstance().push(new LoadingScreen());
             PacketDispatcher.getGroupHandler().hasSkills = false;
             PacketDispatcher.getGroupHandler().sendCommand((byte)(shared + 0x01));
             state =  stateSorted;
        }
    }

    /**
     * Sends a single-item withdraw for the selected row. For a stackable item with quantity 0 it
     * opens NumberInput instead, passing the row's getTier value for both arguments, and returns
     * without changing state; the entered quantity comes back through handleMenuChoice, which
     * calls this again with a non-zero value. Non-stackable items always move one unit. After
     * sending, update's kind 2 branch waits in state 106 (0x6a) for binLoaded.
     */
    private void requestWithdraw(byte quantity) {
        ItemView selection = inventory.get(listView.getSelectedIndex());

        if (selection.item.isStackable()) {
            if (quantity == 0) {
                NumberInput.getInstance().openSimple(selection.getTier(), selection.getTier());
                WidgetStack.getInstance().push(NumberInput.getInstance());

                return;
            }
        } else {
            quantity = (byte)1;
        }

        WidgetStack.getInstance().push(new LoadingScreen());
         // Cleared before sending so update reacts only to the reply to this request.
         PacketDispatcher.getNpcServiceHandler().binLoaded = false;
         // Kept in fields rather than locals so update can subtract the withdrawn counts from
         // inventory when the reply arrives; the request always carries a count of 1.
         itemIds = new short[] { selection.item.getId() };
         itemCounts = new byte[] { quantity };
         PacketDispatcher.getNpcServiceHandler().sendUnitBin2(shared, Scene.context.getGroupId(),  Scene.context.getSlotId(),
            (short)0x01,  itemIds,  itemCounts);
         state = (byte) 0x6a;
    }

    /**
     * ItemFilter callback: init hands this screen to BagScreen.filter in kind 1, so the deposit
     * list is built from bag items that report isStorable.
     */
    public boolean matches(ItemView key) {
         return key.item.isStorable();
    }

    /**
     * Deposit counterpart of requestWithdraw, with the same quantity rules: it fills pendingIds
     * and pendingCounts, clears bin2Loaded and sends through sendUnitBin, after which update's
     * kind 1 branch waits in state 106 for the reply.
     */
    private void requestDeposit(byte quantity) {
        ItemView selection = inventory.get(listView.getSelectedIndex());

        if (selection.item.isStackable()) {
            if (quantity == 0) {
                NumberInput.getInstance().openSimple(selection.getTier(), selection.getTier());
                WidgetStack.getInstance().push(NumberInput.getInstance());

                return;
            }
        } else {
            quantity = (byte)1;
        }

        WidgetStack.getInstance().push(new LoadingScreen());
         PacketDispatcher.getNpcServiceHandler().bin2Loaded = false;
         pendingIds = new short[] { selection.item.getId() };
         pendingCounts = new byte[] { quantity };
         PacketDispatcher.getNpcServiceHandler().sendUnitBin(shared, Scene.context.getGroupId(),  Scene.context.getSlotId(),
            (short) 1,  pendingIds,  pendingCounts);
         state = (byte) 0x6a;
    }

    /**
     * Polls the handlers once per call and applies a reply only when its loaded flag is set. Each
     * branch clears the flag it consumes, so a reply is handled once, and nothing changes while
     * the awaited flag is still false.
     */
    public void update() {
        byte disconnectReason;

        switch (kind) {
            case 0x01:
            {
                // Deposit reply. A non-zero outer status rejects the whole request (1 no NPC here,
                // 2 the NPC is not storage, 3 no guild, 4 no permission). With status 0,
                // bin2Amounts holds one code per item: 0 stored, 1 not found, 2 storage full, 3
                // not storable, 4 bound item.
                if (state == (byte) 0x6a) {
                    if ( PacketDispatcher.getNpcServiceHandler().bin2Loaded) {
                        UnitCommandMessage handler =  PacketDispatcher.getNpcServiceHandler();
                         PacketDispatcher.getNpcServiceHandler().bin2Loaded = false;
                        disconnectReason = handler.bin2Status;
                        StringBuffer msg = new StringBuffer();

                        if (disconnectReason == 0) {
                            boolean ok = true;
                            boolean multi = false;
                            int i;

                            // Batch reply, built into one message. Any code 0 adds the success
                            // line and sets multi, which turns later problems into bracketed
                            // notes. Code 2 is always checked; a full storage, or every item
                            // stored, sets ok to false and skips the checks for codes 4, 3 and 1,
                            // and each of those also stops the ones after it. Example with amounts
                            // {0, 3}: multi is true, there is no code 2, one of two items was
                            // stored so ok stays true, and the not-storable note follows the
                            // success line.
                            if ( pendingTotal > 1) {
                                for (i = 0; i < handler.bin2Amounts.length; i++) {
                                    if (handler.bin2Amounts[i] == 0) {
                                        msg.append("Vật phẩm đã được ký gửi.");
                                        multi = true;

                                        break;
                                    }
                                }

                                for (i = 0; i < handler.bin2Amounts.length; i++) {
                                    if (handler.bin2Amounts[i] == 2) {
                                        if (multi) {
                                            msg.append("(Lưu ý: Kho đã đầy không thể gửi đầy đủ)");
                                        } else if (!multi) {
                                            msg.append("Kho đầy rồi không gửi được nữa");
                                        }

                                        ok = false;

                                        break;
                                    }
                                }

                                // If every item was stored there is nothing to add, so ok is
                                // cleared.
                                int storedCount = 0;

                                for (i = 0; i < handler.bin2Amounts.length; i++) {
                                    if (handler.bin2Amounts[i] == 0) {
                                        ++storedCount;
                                    }
                                }

                                if (storedCount == handler.bin2Amounts.length) {
                                    ok = false;
                                }

                                if (ok) {
                                    for (i = 0; i < handler.bin2Amounts.length; i++) {
                                        if (handler.bin2Amounts[i] == 4) {
                                            if (multi) {
                                                msg.append("(Lưu ý: Các mặt hàng đóng gói không thể được lưu trữ trong kho công cộng)");
                                            } else if (!multi) {
                                                msg.append("Các mặt hàng bị ràng buộc không thể được lưu trữ trong kho công cộng");
                                            }

                                            ok = false;

                                            break;
                                        }
                                    }
                                }

                                if (ok) {
                                    for (i = 0; i < handler.bin2Amounts.length; i++) {
                                        if (handler.bin2Amounts[i] == 3) {
                                            if (multi) {
                                                msg.append("(Lưu ý: Một số mặt hàng không thể được lưu trữ trong kho.)");
                                            } else if (!multi) {
                                                msg.append("Các mặt hàng không thể được lưu trữ trong kho.");
                                            }

                                            ok = false;

                                            break;
                                        }
                                    }
                                }

                                if (ok) {
                                    for (i = 0; i < handler.bin2Amounts.length; i++) {
                                        if (handler.bin2Amounts[i] == 1) {
                                            if (multi) {
                                                msg.append("(Lưu ý: Không tìm thấy một số mục vị trí.)");
                                            } else if (!multi) {
                                                msg.append("Không tìm thấy mục.");
                                            }

                                            break;
                                        }
                                    }
                                }
                            } else {
                                // Single-item reply: pendingTotal is 0 or 1 here, which covers
                                // requestDeposit and the unmarked fallback in handleChoice. Only
                                // the first code is read, so bin2Amounts must hold at least one
                                // entry.
                                if (handler.bin2Amounts[0] == 0) {
                                    msg.append("Vật phẩm đã được ký gửi.");
                                } else if (handler.bin2Amounts[0] == 1) {
                                    msg.append("Không tìm thấy mục nào ở vị trí này.");
                                } else if (handler.bin2Amounts[0] == 2) {
                                    msg.append("Kho đã đầy.");
                                } else if (handler.bin2Amounts[0] == 3) {
                                    msg.append("Vật phẩm này không thể được lưu trữ trong kho.");
                                } else if (handler.bin2Amounts[0] == 4) {
                                    msg.append("Mục này là một mục bị ràng buộc và không thể được lưu trữ.");
                                }
                            }

                            // Removes the stored items from both this list and BagScreen so the
                            // two stay in step. Only rows with code 0 are removed, using
                            // pendingIds[i] and pendingCounts[i], which relies on the reply
                            // keeping the request order and on bin2Count not exceeding the batch
                            // size.
                            if ( pendingIds != null) {
                                for (i = 0; i < handler.bin2Count; i++) {
                                    if (handler.bin2Amounts[i] == 0) {
                                         inventory.reduceById( pendingIds[i], pendingCounts[i]);
                                         BagScreen.getInstance().reduceById( pendingIds[i], pendingCounts[i]);
                                    }

                                     listView.setItemCount(inventory.getCount());
                                }

                                 pendingIds = null;
                                 pendingCounts = null;
                            }

                            // Clears every mark so the next batch starts empty.
                            for (i = 0; i <  listView.getMarks().length; i++) {
                                 listView.getMarks()[i] = 0;
                            }

                             listView.setItemCount(inventory.getCount());
                            // Overwritten by 103 below once the result box is built; onKey later
                            // moves on to 101 or 102.
                            state = 101;
                        } else if (disconnectReason == 1) {
                            msg.append("Không có NPC tại vị trí này");
                        } else if (disconnectReason == 2) {
                            msg.append("NPC này không phải là nhà kho");
                        } else if (disconnectReason == 3) {
                            msg.append("Không có công đoàn");
                        } else if (disconnectReason == 4) {
                            msg.append("Không có sự cho phép như vậy");
                        }

                        // Runs for every status, so a refusal also shows a box; the pop removes
                        // the top widget, which is the LoadingScreen pushed with the request.
                        message = new MessageBox();
                         message.showText(msg.toString());
                         WidgetStack.getInstance().pop();
                        state = 103;

                        return;
                    }
                } else if (state == this.stateAwaitReply
                      && PacketDispatcher.getNpcServiceHandler().dismissLoaded) {
                    // Reply to the amount request sent from state 0 (index 1318): its text goes
                    // into the shared MessageBox, and stateClosing lets the next key pop it.
                    PacketDispatcher.getNpcServiceHandler().dismissLoaded = false;
                     MessageBox.getInstance().showText(PacketDispatcher.getNpcServiceHandler().dismissText);
                     WidgetStack.getInstance().push(MessageBox.getInstance());
                    state = this.stateClosing;

                    return;
                }

                break;
            }

            case 0x02:
            {
                // Opening load sent by init: the server's list becomes inventory, with trainTypeId
                // as its capacity, and the last ItemListView argument is false only for variant 2.
                // The list is pushed unfocused, and state 102 (0x66) gives focus to the tab menu.
                if (state == 100) {
                    if ( PacketDispatcher.getNpcServiceHandler().trainLoaded) {
                        if (shared == 0x02) {
                            UiRenderer.setData(optionsB);
                        } else {
                            UiRenderer.setData(optionsA);
                        }

                        inventory =  PacketDispatcher.getNpcServiceHandler().trainedUnit;
                        short capacity =  PacketDispatcher.getNpcServiceHandler().trainTypeId;

                        if (shared == 0x02) {
                            listView = new ItemListView(inventory, false, capacity, (byte) 0x01, false);
                        } else {
                            listView = new ItemListView(inventory, false, capacity, (byte) 0x01, true);
                        }

                         listView.setFocused(false);
                         WidgetStack.getInstance().push(listView);
                        state = (byte) 0x66;

                        return;
                    }
                } else if (state == (byte) 0x6a) {
                    if ( PacketDispatcher.getNpcServiceHandler().binLoaded) {
                        // Withdraw reply. Unlike the deposit branch, the LoadingScreen is popped
                        // before the result is read. Per-item codes are 0 taken, 1 not found, 2
                        // bag full, 3 not enough in the group; outer statuses 1 to 5 reject the
                        // whole request and only set the message.
                        PacketDispatcher.getNpcServiceHandler().binLoaded = false;
                         WidgetStack.getInstance().pop();
                        disconnectReason = PacketDispatcher.getNpcServiceHandler().binStatus;
                        StringBuffer text = new StringBuffer();

                        if (disconnectReason == 0) {
                            int i;

                            // Batch: the first code 0 adds the success line, plus a note if any
                            // item hit a full bag. The inner loop reuses i, but both loops end
                            // with break, so the outer scan stops there. With no code 0 at all,
                            // the bag-full line is used whatever the other codes are.
                            if (itemTotal > 1) {
                                for (i = 0; i < PacketDispatcher.getNpcServiceHandler().binAmounts.length; i++) {
                                    if (PacketDispatcher.getNpcServiceHandler().binAmounts[i] == 0) {
                                        text.append("Đồ đạc đã được lấy ra, vui lòng kiểm tra trong ba lô.");

                                        for (i = 0; i < PacketDispatcher.getNpcServiceHandler().binAmounts.length; i++) {
                                            if (PacketDispatcher.getNpcServiceHandler().binAmounts[i] == 2) {
                                                text.append("(Lưu ý: Ba lô đã đầy không thể lấy ra ngoài được.)");

                                                break;
                                            }
                                        }

                                        break;
                                    }
                                }

                                if (text.length() == 0) {
                                    text.append("Ba lô đã đầy và không thể lấy ra được.");
                                }
                            } else {
                                if ( PacketDispatcher.getNpcServiceHandler().binAmounts[0] == 0) {
                                    text.append("Đồ đạc đã được lấy ra, vui lòng kiểm tra trong ba lô.");
                                } else if ( PacketDispatcher.getNpcServiceHandler().binAmounts[0] == 1) {
                                    text.append("Không có mặt hàng nào ở vị trí này.");
                                } else if ( PacketDispatcher.getNpcServiceHandler().binAmounts[0] == 2) {
                                    text.append("Ba lô đã đầy và không thể lấy ra được.");
                                } else if ( PacketDispatcher.getNpcServiceHandler().binAmounts[0] == 3) {
                                    text.append("Hiện tại không có đủ mặt hàng trong nhóm này.");
                                }
                            }

                            // Subtracts each taken item from the storage list and adds the
                            // returned item object to the bag. itemCounts[i] is paired with
                            // binIds[i], so the reply must keep the request order; itemTotal goes
                            // back to 0 for the next batch.
                            if (itemIds != null) {
                                for (i = 0; i < PacketDispatcher.getNpcServiceHandler().binIds.length; i++) {
                                    if ( PacketDispatcher.getNpcServiceHandler().binAmounts[i] == 0) {
                                        inventory.reduceById( PacketDispatcher.getNpcServiceHandler().binIds[i],
                                             itemCounts[i]);
                                        BagScreen.getInstance().addOrStack( PacketDispatcher.getNpcServiceHandler().binItems[i]);
                                    }

                                    listView.setItemCount(inventory.getCount());
                                }

                                itemIds = null;
                                itemCounts = null;
                                itemTotal = 0;
                            }

                            // As in kind 1, 101 is only transient here, because the result box
                            // below sets state to 103.
                            for (i = 0; i <  listView.getMarks().length; i++) {
                                 listView.getMarks()[i] = 0;
                            }

                             listView.setItemCount(inventory.getCount());
                            state = 101;
                        } else if (disconnectReason == 1) {
                            text.append("Không có NPC tại vị trí này");
                        } else if (disconnectReason == 2) {
                            text.append("NPC này không phải là nhà kho");
                        } else if (disconnectReason == 3) {
                            text.append("Không ở trong bang hội");
                        } else if (disconnectReason == 4) {
                            text.append("Kho bang hội không thể được chọn nhiều lần");
                        } else if (disconnectReason == 5) {
                            text.append("Không có sự cho phép như vậy hoặc vượt quá số lần");
                        }

                         message = new MessageBox();
                         message.showText(text.toString());
                        state = 103;

                        return;
                    }
                } else if (state == stateAwaitReply) {
                    // Reply to the amount request (index 1316): on success the amount is
                    // subtracted from trainCost, which is the figure kind 2's money box draws, and
                    // is shown in the box; otherwise the server's text is shown.
                    if ( PacketDispatcher.getNpcServiceHandler().renameLoaded) {
                        PacketDispatcher.getNpcServiceHandler().renameLoaded = false;

                        if ( PacketDispatcher.getNpcServiceHandler().renameStatus == 0) {
                             PacketDispatcher.getNpcServiceHandler().trainCost -=  PacketDispatcher.getNpcServiceHandler().renameCost;
                             MessageBox.getInstance().showText("Lấy ra" +  GameUtil.formatMoney( PacketDispatcher
                                        .getNpcServiceHandler().renameCost));
                        } else {
                             MessageBox.getInstance().showText( PacketDispatcher.getNpcServiceHandler().renameText);
                        }

                         WidgetStack.getInstance().push(MessageBox.getInstance());
                        state = this.stateClosing;

                        return;
                    }
                } else if (state == stateSorted
                      &&  PacketDispatcher.getGroupHandler().hasSkills) {
                     // Sort reply started by leaveToMain: after popTwo(2), the sorted list from
                     // the group handler replaces inventory, with titleId as its capacity, and a
                     // box reports which storage was sorted (shared 0 is personal, anything else
                     // public). stateDoneWait keeps the box until onKey sees key 22, 21 or 5.
                     PacketDispatcher.getGroupHandler().hasSkills = false;
                     WidgetStack.getInstance().popTwo(2);
                    inventory =  PacketDispatcher.getGroupHandler().titleList;
                    short capacity =  PacketDispatcher.getGroupHandler().titleId;
                    listView = new ItemListView(inventory, false, capacity, (byte) 0x01, true);
                     listView.setFocused(false);
                     WidgetStack.getInstance().push(listView);


                    StringBuffer msg = new StringBuffer();
                    if ( shared == 0) {
                         msg.append("Sắp xếp kho cá nhân đã hoàn thành.");
                    } else {
                         msg.append("Kho công cộng được tổ chức.");
                    }

                    MessageBox.getInstance().showText(msg.toString());
                     WidgetStack.getInstance().push(MessageBox.getInstance());
                    state = stateDoneWait;

                    return;
                }

                break;
            }

            case 0x03:
            {
                // Kind 3: states 100 and 107 wait for hasTags, the reply to init's sendStatus(0)
                // or to applySortMode. From 100 the screen goes to state 102 with the panel
                // hidden, and from 107 to state 101 with it shown; state 111 only ticks the panel.
                if (state != 100 && state != 107) {
                    if (state == 111) {
                        tradePanel.tick();
                    }
                } else if ( PacketDispatcher.getGuildHandler().hasTags) {
                     tradePanel.setOptions(PacketDispatcher.getGuildHandler().tags);

                    if (state == 100) {
                        state = 102;
                         tradePanel.setVisible(false);
                        return;
                    } else if (state == 107) {
                        state = 101;
                         tradePanel.setVisible(true);
                        return;
                    }
                }

                break;
            }
        }
    }

    /**
     * Sets up the current kind from scratch; the menu handlers call it again after clearing the
     * WidgetStack and fields when switching kind. Each branch restores the option data, builds a
     * key hint from GameConfig labels, and either sends the first request or builds its content
     * directly.
     */
    public void init() {
        StringBuffer msg;

        switch ( kind) {
            case 0x01:
            {
                if ( shared == 0x02) {
                     UiRenderer.setData(optionsB);
                } else {
                     UiRenderer.setData(optionsA);
                }

                 UiRenderer.setPageIndex(1);
                msg = new StringBuffer();
                msg.append("theo").append( GameConfig.leftSoftKeyLabel);
                msg.append("hoặc").append( GameConfig.centerKeyLabel);
                msg.append("Để bắt đầu chọn;").append( GameConfig.digitOneLabel);
                msg.append("Gửi tiền nhanh, nhấn")
                    .append(new StringBuffer(String.valueOf( GameConfig.zeroKeyLabel)).append("đã chọn").toString());
                 UiRenderer.showMessage(msg.toString());
                 // No request is needed: the list comes straight from the bag, filtered through
                 // matches.
                 inventory =  BagScreen.getInstance().filter(this);
                 listView = new ItemListView(inventory, false,  BagScreen.getInstance().getCapacity(),
                        (byte) 0x00, true);
                 listView.setFocused(false);
                 WidgetStack.getInstance().push(listView);
                // 0x66 is 102, so focus starts on the tab menu and handleMenuKey receives the
                // keys.
                state = (byte) 0x66;

                break;
            }

            case 0x02:
            {
                if ( shared == 0x02) {
                     UiRenderer.setData(optionsB);
                } else {
                     UiRenderer.setData(optionsA);
                }

                 // footerView is painted only while state is 100, as a blank grid under the
                 // loading indicator.
                 storage = new ItemList((short) 0x2a);
                 footerView = new ItemListView(storage, false, (short) 0x2a, (byte) 0x00, false);
                 loadSprites();
                 // Opening request, index 1300: three zero bytes, then shared, group id and slot
                 // id. trainLoaded is cleared first so update's state 100 branch waits for this
                 // reply.
                 PacketDispatcher.getNpcServiceHandler().trainLoaded = false;
                ReaderState request = new ReaderState();
                 request.setIndex(1300);
                 request.writeBytes(new byte[3]);
                 request.writeByte(shared);
                 request.writeByte(Scene.context.getGroupId());
                 request.writeByte(Scene.context.getSlotId());
                 PacketDispatcher.getNpcServiceHandler().writeTo(request);
                msg = new StringBuffer();
                msg.append("theo").append( GameConfig.leftSoftKeyLabel);
                msg.append("hoặc").append( GameConfig.centerKeyLabel);
                msg.append("Để bắt đầu chọn;").append( GameConfig.digitOneLabel);
                msg.append("Nhanh chóng lấy ra");

                // The sort hint is added only where sorting is allowed, matching leaveToMain,
                // which refuses variant 2.
                if (2 != shared) {
                    msg.append(";theo").append( GameConfig.digitThreeLabel).append("Chọn; nhấn")
                        .append( GameConfig.starKeyLabel).append("Sắp xếp kho");
                }

                 UiRenderer.showMessage(msg.toString());
                state = 100;

                break;
            }

            case 0x03:
            {
                if ( shared == 0x02) {
                     UiRenderer.setData(optionsB);
                } else {
                     UiRenderer.setData(optionsA);
                }

                 UiRenderer.setPageIndex(2);
                 // Asks for the panel options with status 0; update's state 100 branch fills the
                 // panel when hasTags turns true.
                 PacketDispatcher.getGuildHandler().hasTags = false;
                 PacketDispatcher.getGuildHandler().sendStatus((byte)0x00);
                msg = new StringBuffer();
                msg.append("theo").append( GameConfig.leftSoftKeyLabel);
                msg.append("hoặc").append( GameConfig.centerKeyLabel);
                msg.append("Để bắt đầu chọn;").append( GameConfig.digitOneLabel);
                msg.append("Gửi tiền nhanh, nhấn")
                    .append(new StringBuffer(String.valueOf( GameConfig.digitThreeLabel)).append("đã chọn").toString());
                 // The panel stays hidden until a menu choice of 97 or 101 shows it.
                 tradePanel = new ChatMenuScreen(this);
                 tradePanel.setVisible(false);
                 WidgetStack.getInstance().push(tradePanel);
                state = 100;

                break;
            }
        }
    }

    // sort mode from the selected menu entry; entries other than 0 map to 3 - index
    public void applySortMode() {
         PacketDispatcher.getGuildHandler().hasTags = false;
        byte index;

        // Worked values: index 0 is sent as 0, 1 as 2 and 2 as 1. State 107 makes update wait for
        // hasTags and then show the panel.
        if ((index =  UiRenderer.getSelectedIndex()) != 0) {
            index = (byte)(3 - index);
        }

         PacketDispatcher.getGuildHandler().sendStatus(index);
        state = 107;
    }

    /**
     * Writes the inherited state with no check; the byte values in use are listed on the class.
     */
    public void setState(byte state) {
         this.state = state;
    }

    /**
     * Routes a key by kind and state. In 101 the WidgetStack's result goes to handleChoice, in 104
     * to handleMenuChoice, and in 102 the key goes to handleMenuKey. In 0 it goes to menuDialog,
     * and result boxes in 103 (0x67) and stateClosing close on any key except -1.
     */
    public void onKey(int keyCode) {
        switch ( kind) {
            case 0x01:
            {
                // Key 12 opens the amount dialog from list or menu focus, but not while a widget
                // of type 1 is on top.
                if (keyCode == 12 && (state == 101 || state == 102)
                        && WidgetStack.getInstance().getTopType() != (byte) 0x01) {
                     menuDialog = new DateField(GameContext.getInstance().getPlayer().getMoney());
                    state = 0;
                } else if (state == 101) {
                     handleChoice(keyCode, WidgetStack.getInstance().dispatchKey(keyCode));
                } else if (state == 104) {
                     handleMenuChoice(WidgetStack.getInstance().dispatchKey(keyCode));
                } else if (state == (byte) 0x67 || state == stateClosing) {
                    // Closing a result box returns focus to the list if it has a selection,
                    // otherwise to the menu. Only stateClosing pops, because the box shown in 103
                    // is painted directly and never pushed.
                    if (keyCode != -1) {
                        if (state == stateClosing) {
                             WidgetStack.getInstance().pop();
                        }

                        if ( listView.hasSelection()) {
                            state = 101;
                        } else {
                            state = 102;
                        }
                    }
                } else if (state == 102) {
                     handleMenuKey(keyCode);
                } else if (state == 0) {
                    // Code 0 confirms the amount in result.value and sends index 1318: shared, six
                    // zero bytes, group id, slot id and the amount as an int. dismissLoaded is
                    // cleared first so update waits for this reply; code 1 cancels back to list or
                    // menu.
                    KeyResult result = menuDialog.handleKey2(keyCode);

                    if (result.code == 0) {
                         PacketDispatcher.getNpcServiceHandler().dismissLoaded = false;
                        ReaderState request = new ReaderState();
                         request.setIndex(1318);
                         request.writeByte(shared);
                         request.writeBytes(new byte[6]);
                         request.writeByte(Scene.context.getGroupId());
                         request.writeByte(Scene.context.getSlotId());
                         request.writeInt(result.value);
                         PacketDispatcher.getNpcServiceHandler().writeTo(request);
                        state = stateAwaitReply;
                    } else if (result.code == 1) {
                        if ( listView.hasSelection()) {
                            state = 101;
                        } else {
                            state = 102;
                        }
                    }
                }

                break;
            }

            case 0x02:
            {
                // Same flow as kind 1, but the dialog starts from trainCost, the reply flag is
                // renameLoaded and the request index is 1316.
                if (keyCode == 12 && (state == 101 || state == 102)
                      && WidgetStack.getInstance().getTopType() != (byte) 0x01) {
                     menuDialog = new DateField( PacketDispatcher.getNpcServiceHandler().trainCost);
                    state = 0;
                } else if (state == 101) {
                     handleChoice(keyCode, WidgetStack.getInstance().dispatchKey(keyCode));
                } else if (state == 104) {
                     handleMenuChoice(WidgetStack.getInstance().dispatchKey(keyCode));
                } else if (state == (byte) 0x67 || state == stateClosing) {
                    if (keyCode != -1) {
                        if (state == stateClosing) {
                             WidgetStack.getInstance().pop();
                        }

                        if ( listView.hasSelection()) {
                            state = 101;
                        } else {
                            state = 102;
                        }
                    }
                } else if (state == stateDoneWait
                      && (keyCode == 22 || keyCode == 21 || keyCode == 5)) {
                     // Closes the sort-finished box; focus goes to the list only if the sorted
                     // list has rows.
                     WidgetStack.getInstance().pop();
                    state = 102;
                    if ( inventory.getCount() > 0) {
                        state = 101;
                         listView.setFocused(true);
                    }
                } else if (state == 102) {
                     handleMenuKey(keyCode);
                } else if (state == 0) {
                    KeyResult result = menuDialog.handleKey2(keyCode);

                    if (result.code == 0) {
                         PacketDispatcher.getNpcServiceHandler().renameLoaded = false;
                        ReaderState request = new ReaderState();
                         request.setIndex(1316);
                         request.writeByte(shared);
                         request.writeBytes(new byte[6]);
                         request.writeByte(Scene.context.getGroupId());
                         request.writeByte(Scene.context.getSlotId());
                         request.writeInt(result.value);
                         PacketDispatcher.getNpcServiceHandler().writeTo(request);
                        state = stateAwaitReply;
                    } else if (result.code == 1) {
                        if ( listView.hasSelection()) {
                            state = 101;
                        } else {
                            state = 102;
                        }
                    }
                }

                break;
            }

            case 0x03:
            {
                // Kind 3 keys in 101 and 111 go to the panel through the WidgetStack, and in 102
                // to the tab menu; all other states ignore keys.
                if (state != 101 && state != 111) {
                    if (state == 102) {
                         handleMenuKey(keyCode);
                    }
                } else {
                     handleChoice(keyCode, WidgetStack.getInstance().dispatchKey(keyCode));
                }

                break;
            }
        }

    }

    /**
     * Acts on a key result while the list has focus, per kind.
     */
    private void handleChoice(int keyCode, KeyResult result) {
        switch ( kind) {
            case 0x01:
            {
                // When the top widget has type 1, confirming (code 0) replaces it with a yes/no
                // box and moves to state 104, where handleMenuChoice reads the answer; code 1 just
                // closes it.
                if (WidgetStack.getInstance().getTopType() == (byte) 0x01) {
                    if (result.code == 0) {
                         WidgetStack.getInstance().pop();
                         MessageBox.getSecondaryInstance().showConfirm(
                                "Bạn có chắc chắn muốn gửi tiền không?");
                         WidgetStack.getInstance().push(MessageBox.getSecondaryInstance());
                        state = 104;
                    } else if (result.code == 1) {
                         WidgetStack.getInstance().pop();
                    }

                    return;
                } else if (result.code == 0) {
                    // Code 0 on the list shows the selected item's tooltip; code 1 hands focus
                    // back to the menu.
                    ItemView selection = inventory.get(listView.getSelectedIndex());

                     MessageBox.getSecondaryInstance().showConfirmStyled(selection.item.getTooltip().toString(),
                            (byte) 0x01);
                     WidgetStack.getInstance().push(MessageBox.getSecondaryInstance());

                    return;
                } else if (result.code == 1) {
                     listView.setFocused(false);
                    state = 102;

                    return;
                } else if (keyCode == 6 && !listView.isLocked()) {
                     // Key 6 starts a batch deposit of the marked rows unless the list is locked;
                     // with no marks it falls back to the selected row, passing its getTier value
                     // as the quantity.
                     pendingTotal = 0;

                    int index;

                    for (index = 0; index <  listView.getMarks().length; index++) {
                        if ( listView.getMarks()[index] == 1) {
                             ++pendingTotal;
                        }
                    }

                    if ( pendingTotal == 0) {
                         requestDeposit(inventory.get(listView.getSelectedIndex()).getTier());

                        return;
                    }

                     pendingIds = new short[ pendingTotal];
                     pendingCounts = new byte[ pendingTotal];

                    // Fills the arrays in row order: each marked row takes the first slot whose
                    // count is still 0. Example: marks {1, 0, 1} over rows with counts 3 and 5
                    // give the ids of rows 0 and 2 and counts {3, 5}.
                    for (index = 0; index <  listView.getMarks().length; index++) {
                        if ( listView.getMarks()[index] == 1) {
                            for (int slot = 0; slot <  pendingIds.length; slot++) {
                                if ( pendingCounts[slot] == 0) {
                                     pendingIds[slot] = inventory.get(index).item.getId();
                                     pendingCounts[slot] = inventory.get(index).getTier();

                                    break;
                                }
                            }
                        }
                    }

                     // pendingTotal is sent as the item count, and update's kind 1 branch waits in
                     // state 106 (0x6a) for bin2Loaded.
                     WidgetStack.getInstance().push(new LoadingScreen());
                     PacketDispatcher.getNpcServiceHandler().bin2Loaded = false;
                    Player2 player =  Scene.context;
                     PacketDispatcher.getNpcServiceHandler().sendUnitBin( shared, player.getGroupId(), player.getSlotId(),
                             pendingTotal,  pendingIds,  pendingCounts);
                    state = (byte) 0x6a;

                    return;
                }

                break;
            }

            case 0x02:
            {
                // Mirror of kind 1 for withdrawing, using itemIds, itemCounts, itemTotal,
                // binLoaded and sendUnitBin2; here key 11 also starts a sort.
                if (WidgetStack.getInstance().getTopType() == (byte) 0x01) {
                    if (result.code == 0) {
                         WidgetStack.getInstance().pop();
                         MessageBox.getSecondaryInstance().showConfirm(
                                "Bạn có chắc chắn muốn lấy nó ra không?");
                         WidgetStack.getInstance().push(MessageBox.getSecondaryInstance());
                        state = 104;
                    } else if (result.code == 1) {
                         WidgetStack.getInstance().pop();
                    }

                    return;
                } else if (result.code == 0) {
                    ItemView viewI = inventory.get(listView.getSelectedIndex());

                     MessageBox.getSecondaryInstance().showConfirmStyled(viewI.item.getTooltip().toString(),
                            (byte) 0x01);
                     WidgetStack.getInstance().push(MessageBox.getSecondaryInstance());

                    return;
                } else if (result.code == 1) {
                     listView.setFocused(false);
                    state = 102;

                    return;
                } else if (keyCode == 6 && !listView.isLocked()) {
                     itemTotal = 0;

                    int index;

                    for (index = 0; index <  listView.getMarks().length; index++) {
                        if ( listView.getMarks()[index] == 1) {
                             ++itemTotal;
                        }
                    }

                    if ( itemTotal == 0) {
                         requestWithdraw(inventory.get(listView.getSelectedIndex()).getTier());

                        return;
                    }

                     itemIds = new short[ itemTotal];
                     itemCounts = new byte[ itemTotal];

                    for (index = 0; index <  listView.getMarks().length; index++) {
                        if ( listView.getMarks()[index] == 1) {
                            for (int slot = 0; slot <  itemIds.length; slot++) {
                                if ( itemCounts[slot] == 0) {
                                     itemIds[slot] = inventory.get(index).item.getId();
                                     itemCounts[slot] = inventory.get(index).getTier();

                                    break;
                                }
                            }
                        }
                    }

                     WidgetStack.getInstance().push(new LoadingScreen());
                     PacketDispatcher.getNpcServiceHandler().binLoaded = false;
                    Player2 playerI =  Scene.context;
                     PacketDispatcher.getNpcServiceHandler().sendUnitBin2( shared, playerI.getGroupId(),
                            playerI.getSlotId(),  itemTotal,  itemIds,  itemCounts);
                    state = (byte) 0x6a;

                    return;
                } else if (keyCode == 11) {
                     leaveToMain();
                }

                break;
            }

            case 0x03:
            {
                // Kind 3 reacts only to code 1, which hides the panel and gives the menu focus.
                if (result.code == 1) {
                     tradePanel.setVisible(false);
                    state = 102;
                }

                break;
            }
        }
    }

    /**
     * Passes the key to the tab menu. Result code 0 with value 97 or 101 moves focus into the
     * current content, any other value switches kind, and code 1 leaves the screen after clearing
     * the WidgetStack and the sprites; -1 and any other code do nothing.
     */
    private void handleMenuKey(int keyCode) {
        KeyResult result =  UiRenderer.keyAction(keyCode);

        switch ( kind) {
            case 0x01:
            {
                switch (result.code) {
                    case -1:
                    default:
                    {
                        break;
                    }

                    case 0:
                    {
                        if (result.value == 97 || result.value == 101) {
                            // Focus moves to the list only if it has rows; otherwise the menu
                            // keeps it.
                            if ( inventory.getCount() > 0) {
                                state = 101;
                                 listView.setFocused(true);
                            }
                        } else {
                             // Switching kind clears every widget and drops the old list and
                             // dialog before init rebuilds; value 99 leads to kind 3 and any other
                             // to kind 2.
                             WidgetStack.getInstance().clear();
                             listView = null;
                             inventory = null;
                             menuDialog = null;

                            if (99 == result.value) {
                                 kind = 0x03;
                            } else {
                                 kind = 0x02;
                            }

                             init();
                        }

                        break;
                    }

                    case 1:
                    {
                         // Code 1 closes the whole screen through the inherited pop, after
                         // releasing the sprites so the next visit reloads them.
                         WidgetStack.getInstance().clear();
                         releaseSprites();
                         pop();

                        break;
                    }
                }

                break;
            }

            case 0x02:
            {
                // Key 11 starts a sort even from the menu, before the menu result is checked.
                if (keyCode == 11) {
                     leaveToMain();
                }

                switch (result.code) {
                    case -1:
                    default:
                    {
                        break;
                    }

                    case 0:
                    {
                        if (result.value == 97 || result.value == 101) {
                            if ( inventory.getCount() > 0) {
                                state = 101;
                                 listView.setFocused(true);
                            }
                        } else {
                             WidgetStack.getInstance().clear();
                             listView = null;
                             inventory = null;
                             menuDialog = null;
                             // From kind 2, any tab value other than 97 or 101 leads to kind 1.
                             kind = 0x01;

                             init();
                        }

                        break;
                    }

                    case 1:
                    {
                         WidgetStack.getInstance().clear();
                         releaseSprites();
                         pop();

                        break;
                    }
                }

                break;
            }

            case 0x03:
            {
                switch (result.code) {
                    case -1:
                    default:
                    {
                        break;
                    }

                    case 0:
                    {
                        // 97 or 101 shows the panel with focus; any other value returns to kind 1.
                        if (result.value == 97 || result.value == 101) {
                            state = 101;
                             tradePanel.setVisible(true);
                        } else {
                             WidgetStack.getInstance().clear();
                             tradePanel = null;
                             inventory = null;
                             menuDialog = null;
                             kind = 0x01;

                             init();
                        }

                        break;
                    }

                    case 1:
                    {
                         WidgetStack.getInstance().clear();
                         releaseSprites();
                         pop();

                        break;
                    }
                }

                break;
            }
        }
    }

    /**
     * Reads the answer while state is 104.
     */
    private void handleMenuChoice(KeyResult result) {
        switch ( kind) {
            case 0x01:
            {
                // When the top widget has type 5, code 0 carries the quantity in result.value; it
                // is cast to byte, so 200 becomes -56. Otherwise the top widget is the yes/no box,
                // and code 0 calls requestDeposit with 0, which opens the quantity input for
                // stackable items and sends one unit for others. Code 1 returns focus to the list.
                if (WidgetStack.getInstance().getTopType() == (byte) 0x05) {
                    if (result.code == 0) {
                         WidgetStack.getInstance().pop();
                         requestDeposit((byte) result.value);
                    } else if (result.code == 1) {
                         WidgetStack.getInstance().pop();
                        state = 101;
                    }
                } else if (result.code == 0) {
                     WidgetStack.getInstance().pop();
                     requestDeposit((byte) 0);
                } else if (result.code == 1) {
                     WidgetStack.getInstance().pop();
                    state = 101;
                }

                break;
            }

            case 0x02:
            {
                // Same as kind 1, calling requestWithdraw instead.
                if (WidgetStack.getInstance().getTopType() == (byte) 0x05) {
                    if (result.code == 0) {
                         WidgetStack.getInstance().pop();
                         requestWithdraw((byte) result.value);
                    } else if (result.code == 1) {
                         WidgetStack.getInstance().pop();
                        state = 101;
                    }
                } else if (result.code == 0) {
                     WidgetStack.getInstance().pop();
                     requestWithdraw((byte) 0);
                } else if (result.code == 1) {
                     WidgetStack.getInstance().pop();
                    state = 101;
                }

                break;
            }

            case 0x03:
            {
                // Kind 3 repeats handleMenuKey's kind 3 handling for the result passed in.
                switch (result.code) {
                    case -1:
                    default:
                    {
                        break;
                    }

                    case 0:
                    {
                        if (result.value == 97 || result.value == 101) {
                            state = 101;
                             tradePanel.setVisible(true);
                        } else {
                             WidgetStack.getInstance().clear();
                             tradePanel = null;
                             inventory = null;
                             menuDialog = null;
                             kind = 0x01;

                             init();
                        }

                        break;
                    }

                    case 1:
                    {
                         WidgetStack.getInstance().clear();
                         releaseSprites();
                         pop();

                        break;
                    }
                }

                break;
            }
        }
    }

    /**
     * Draws by kind and state. Branches that do not return end with the loading indicator, which
     * is how stateAwaitReply shows a wait in kinds 1 and 2, and states 100 and 107 in kind 3.
     */
    public void paint(Graphics g) {
        switch ( kind) {
            case 0x01:
            {
                paintFrame(g);

                if (state == 106) {
                     UiRenderer.drawLoading(g);
                }

                 // Relies on spritesA being loaded; init loads it in kind 2, the kind a new screen
                 // starts in.
                 spritesA.drawFrame(g, 20, 260, 10);
                 GameUtil.drawMoneyHeader(g, 0, -28);

                 WidgetStack.getInstance().paintAll(g);

                // The result box from update is painted above the widget stack while state is 103.
                if (state == 103 && message != null) {
                     message.paint(g);
                }

                // The amount dialog paints last and returns; every state other than
                // stateAwaitReply returns before the closing loading indicator.
                if (state == 0) {
                     menuDialog.paint(g);
                    return;
                } else if (state != stateAwaitReply) {
                    return;
                }

                break;
            }

            case 0x02:
            {
                // While the opening load is pending, the blank footerView and the money box stand
                // in for the list, with the loading indicator on top.
                if (state == 100) {
                     UiRenderer.drawTabs(g, false);
                     UiRenderer.drawMenuHint(g);
                     footerView.paint(g);

                     spritesA.drawFrame(g, 20, 260, 11);
                     GameUtil.drawMoneyBox(g,  PacketDispatcher.getNpcServiceHandler().trainCost, 0, -28);
                     UiRenderer.drawLoading(g);
                } else {
                     paintFrame(g);
                }

                // In other states the money box still shows trainCost, which a successful amount
                // reply lowers.
                if (state != 100) {
                     spritesA.drawFrame(g, 20, 260, 11);
                     GameUtil.drawMoneyBox(g,  PacketDispatcher.getNpcServiceHandler().trainCost, 0, -28);
                }

                 WidgetStack.getInstance().paintAll(g);

                if (state == 103 && message != null) {
                     message.paint(g);
                }

                // The sort-finished box is painted explicitly in stateDoneWait, and state 106
                // (0x6a) shows loading while a withdraw reply is pending.
                if (state == stateDoneWait) {
                     MessageBox.getInstance().paint(g);
                } else if (state == (byte) 0x6a) {
                     UiRenderer.drawLoading(g);
                }

                if (state == 0) {
                     menuDialog.paint(g);
                    return;
                } else if (state != stateAwaitReply) {
                    return;
                }

                break;
            }

            case 0x03:
            {
                paintFrame(g);
                 WidgetStack.getInstance().paintAll(g);

                // Only states 100 and 107 fall through to the loading indicator.
                if (state != 100 && state != 107) {
                    return;
                }

                break;
            }

            default:
            {
                return;
            }
        }

         UiRenderer.drawLoading(g);
    }

    /**
     * Draws the tab strip, passing whether the tab menu has focus (state 102), plus the renderer's
     * message line in kinds 1 and 2; kind 3 has no message line.
     */
    private void paintFrame(Graphics g) {
        if ( kind == 0x02) {
             UiRenderer.drawTabs(g, state == 102);
             UiRenderer.drawMessage(g);
        } else if ( kind == 0x01) {
             UiRenderer.drawTabs(g, state == 102);
             UiRenderer.drawMessage(g);
        } else if ( kind == 0x03) {
             UiRenderer.drawTabs(g, state == 102);
        }
    }
}
