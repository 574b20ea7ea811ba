/*
 * Shows a menu of actions for the unit in Scene.context and opens the sub-screen or sends the
 * server request that the chosen action maps to. init reads the unit's menu flag word and fills
 * three parallel arrays (keys, masks, subIds), then gives keys and count to an ItemBarPanel that
 * owns the cursor. onKey turns the chosen index back into a mask and subId and dispatches on them.
 * Actions that need a server reply push a LoadingScreen, clear a reply flag on a packet handler
 * and move to a waiting state, and update polls those flags each frame. The state field drives the
 * flow: 101 is menu input, 104 is a yes/no box, and 100 and 106 wait for replies.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Scene subclass whose state field is read and written across update, init and onKey, so the three
 * must agree on the values 100, 101, 104 and 106.
 */
public final class CommandMenu extends Scene {
    /**
     * Panel built anew by every init call from keys and count; it also gets cursor input from
     * GameController.
     */
    private ItemBarPanel menu;
    /**
     * Values handed to ItemBarPanel, one per entry; index i here lines up with masks[i] and
     * subIds[i], and the panel's returned index reads all three.
     */
    private byte[] keys = new byte[10];
    /**
     * Dispatch key per entry: usually the flag bit that added it, but also 3840 and 65537, which
     * are not single flag bits; onKey only compares these with ==.
     */
    private int[] masks = new int[10];
    /**
     * Tells apart entries that share a mask, such as the three entries of flag 0x2; some entries
     * never write it, and onKey does not read it for those masks.
     */
    private byte[] subIds = new byte[10];
    /**
     * Number of filled entries; init resets it to 0 and reuses the arrays, so slots at or past
     * count keep old values.
     */
    private byte count;
    /**
     * War packet handler fetched once in the constructor; requests are written to it and update
     * polls its reply flags.
     */
    private ClassDataPacket warData;
    /**
     * Panel page count saved by onLeave before init replaces the panel, then restored as the
     * selection on the new one.
     */
    private byte selected;
    
    public CommandMenu() {
        // Caching the handler here means update reads the same object that onKey writes requests
        // to.
        this.warData = PacketDispatcher.getWarHandler();
    }
    
    /**
     * Polls for server replies each frame. State 106 waits for the item handler's result to the
     * 0x200 request. State 100 waits for whichever of three replies arrives. Each reply clears its
     * flag first so it is handled once, pops the LoadingScreen pushed with the request, shows the
     * text in a Message and returns to state 101.
     */
    public final void update() {
        UnitCommandMessage itemHandler;
        // The handler is only fetched while waiting in state 106; the assignment inside the
        // condition runs only when the state test passes.
        if (this.state == 106 && (itemHandler = PacketDispatcher.getNpcServiceHandler()).inviteLoaded) {
            // Cleared before anything else so the next frame does not show the same reply again.
            itemHandler.inviteLoaded = false;
            WidgetStack.getInstance().pop();
            final StringBuffer sb = new StringBuffer();
            // A status of 0 shows inviteName; any other status shows inviteText.
            if (itemHandler.inviteStatus == 0) {
                sb.append(itemHandler.inviteName);
            }
            else {
                sb.append(itemHandler.inviteText);
            }
            this.state = 101;
            this.push(new Message(sb.toString(), (byte)1));
        }
        // The three checks below are separate ifs, so if more than one flag is set in the same
        // frame each one pops the stack and pushes its own Message.
        if (this.state == 100) {
            // Set by the reply to the request sent from the 8192 mask's third entry.
            if (this.warData.hasBodyText) {
                this.warData.hasBodyText = false;
                WidgetStack.getInstance().pop();
                this.state = 101;
                this.push(new Message(this.warData.bodyText));
            }
            // Set by the reply to command 5652, sent after the withdraw box is confirmed in state
            // 104.
            if (this.warData.hasWithdrawText) {
                this.warData.hasWithdrawText = false;
                WidgetStack.getInstance().pop();
                this.state = 101;
                this.push(new Message(this.warData.withdrawText));
            }
            // Set by the reply to command 1348, sent for mask 1048576.
            if (PacketDispatcher.getNpcServiceHandler().messageLoaded) {
                PacketDispatcher.getNpcServiceHandler().messageLoaded = false;
                WidgetStack.getInstance().pop();
                this.state = 101;
                this.push(new Message(PacketDispatcher.getNpcServiceHandler().messageText));
            }
        }
    }
    
    /**
     * Reads the menu flags again. With bit 0x8 set it rebuilds the whole menu and keeps the cursor
     * on the old panel's page count. Otherwise it leaves the menu as is, clears the transitioning
     * flag that onKey set before dispatching, and hands cursor input back to the panel.
     */
    @Override
    public final void onLeave() {
        final int b = Scene.context.getMenuFlags();
        if ((b & 0x8) != 0x0) {
            // Read before init, because init replaces this.menu with a new panel.
            this.selected = this.menu.getPageCount();
            // init also pops the top widget and gives the cursor to the new panel, which is why
            // this branch returns without calling setCursorHandler.
            this.init();
            this.menu.setSelected(this.selected);
            return;
        }
        GameController.getInstance().setTransitioning(false);
        GameController.getInstance().setCursorHandler(this.menu);
    }
    
    // Builds the option list from the context's menu flags
    @Override
    public final void init() {
        // Removes the top widget before the new panel is built.
        WidgetStack.getInstance().pop();
        final Player2 context = Scene.context;
        final int b = context.getMenuFlags();
        // Only the count is reset; each branch below writes from the current count, so the order
        // of these blocks is the order of the entries, not the order of the bits.
        this.count = 0;
        // Units whose relation is not 3 get a leading entry with mask 3840, which onKey sends to
        // QuestScreen mode 0.
        if (context.getRelation() != 3) {
            this.keys[this.count] = 0;
            this.masks[this.count] = 3840;
            ++this.count;
        }
        // Flag 0x1 adds two entries with the same mask; subId 0 and 1 become TradeScreen2 modes 0
        // and 1.
        if ((b & 0x1) != 0x0) {
            this.keys[this.count] = 49;
            this.masks[this.count] = 1;
            this.subIds[this.count] = 0;
            ++this.count;
            this.keys[this.count] = 50;
            this.masks[this.count] = 1;
            this.subIds[this.count] = 1;
            ++this.count;
        }
        if ((b & 0x10) != 0x0) {
            this.keys[this.count] = 124;
            this.masks[this.count] = 16;
            this.subIds[this.count] = 0;
            ++this.count;
        }
        // No subId is written because onKey does not check one for mask 32768.
        if ((b & 0x8000) != 0x0) {
            this.keys[this.count] = 49;
            this.masks[this.count] = 32768;
            ++this.count;
        }
        // The second entry is told apart by mask 65537 instead of by a subId; onKey sends 65536
        // and 65537 to GuildCreateScene modes 6 and 11.
        if ((b & 0x10000) != 0x0) {
            this.keys[this.count] = 127;
            this.masks[this.count] = 65536;
            ++this.count;
            this.keys[this.count] = -2;
            this.masks[this.count] = 65537;
            ++this.count;
        }
        if ((b & 0x2) != 0x0) {
            this.keys[this.count] = 45;
            this.masks[this.count] = 2;
            this.subIds[this.count] = 0;
            ++this.count;
            this.keys[this.count] = 87;
            this.masks[this.count] = 2;
            this.subIds[this.count] = 1;
            ++this.count;
            this.keys[this.count] = -46;
            this.masks[this.count] = 2;
            this.subIds[this.count] = 2;
            ++this.count;
        }
        // Flag 0x4 always adds the subId 0 entry; the subId 2 entry is added only when the guild
        // handler's level is not -1. onKey copies the subId into DepotScreen.shared.
        if ((b & 0x4) != 0x0) {
            this.keys[this.count] = 1;
            this.masks[this.count] = 4;
            this.subIds[this.count] = 0;
            ++this.count;
            if (PacketDispatcher.getGuildHandler().level != -1) {
                this.keys[this.count] = 11;
                this.masks[this.count] = 4;
                this.subIds[this.count] = 2;
                ++this.count;
            }
        }
        if ((b & 0x80) != 0x0) {
            this.keys[this.count] = 43;
            this.masks[this.count] = 128;
            ++this.count;
        }
        if ((b & 0x100) != 0x0) {
            this.keys[this.count] = 76;
            this.masks[this.count] = 256;
            ++this.count;
        }
        // Same key value as the 0x100 entry, but mask 1024 makes onKey set ConsignScreen.mode to 1
        // instead of 0.
        if ((b & 0x400) != 0x0) {
            this.keys[this.count] = 76;
            this.masks[this.count] = 1024;
            ++this.count;
        }
        // Four entries with subIds 0 to 3, which onKey passes unchanged as the MercenaryScreen
        // mode.
        if ((b & 0x40) != 0x0) {
            this.keys[this.count] = 78;
            this.masks[this.count] = 64;
            this.subIds[this.count] = 0;
            ++this.count;
            this.keys[this.count] = 80;
            this.masks[this.count] = 64;
            this.subIds[this.count] = 1;
            ++this.count;
            this.keys[this.count] = 118;
            this.masks[this.count] = 64;
            this.subIds[this.count] = 2;
            ++this.count;
            this.keys[this.count] = 79;
            this.subIds[this.count] = 3;
            this.masks[this.count] = 64;
            ++this.count;
        }
        if ((b & 0x800) != 0x0) {
            this.keys[this.count] = 55;
            this.masks[this.count] = 2048;
            this.subIds[this.count] = 0;
            ++this.count;
            this.keys[this.count] = 92;
            this.masks[this.count] = 2048;
            this.subIds[this.count] = 1;
            ++this.count;
            this.keys[this.count] = 93;
            this.masks[this.count] = 2048;
            this.subIds[this.count] = 2;
            ++this.count;
        }
        // Four entries whose subIds 0 to 3 become the CraftScreen argument.
        if ((b & 0x1000) != 0x0) {
            this.keys[this.count] = 89;
            this.masks[this.count] = 4096;
            this.subIds[this.count] = 0;
            ++this.count;
            this.keys[this.count] = 95;
            this.masks[this.count] = 4096;
            this.subIds[this.count] = 1;
            ++this.count;
            this.keys[this.count] = 96;
            this.masks[this.count] = 4096;
            this.subIds[this.count] = 2;
            ++this.count;
            this.keys[this.count] = 97;
            this.masks[this.count] = 4096;
            this.subIds[this.count] = 3;
            ++this.count;
        }
        // Mask 8 entries: subId 0 opens MenuScreen2, and subIds 1 and 2 open GuildCreateScene
        // modes 9 and 5.
        if ((b & 0x8) != 0x0) {
            this.keys[this.count] = 11;
            this.masks[this.count] = 8;
            this.subIds[this.count] = 0;
            ++this.count;
            this.keys[this.count] = -9;
            this.masks[this.count] = 8;
            this.subIds[this.count] = 1;
            ++this.count;
            this.keys[this.count] = 102;
            this.masks[this.count] = 8;
            this.subIds[this.count] = 2;
            ++this.count;
        }
        // Either bit gives the same three entries, all stored with mask 8192 whichever bit was
        // set.
        if ((b & 0x2000) != 0x0 || (b & 0x4000) != 0x0) {
            this.keys[this.count] = 119;
            this.masks[this.count] = 8192;
            this.subIds[this.count] = 0;
            ++this.count;
            this.keys[this.count] = 29;
            this.masks[this.count] = 8192;
            this.subIds[this.count] = 1;
            ++this.count;
            this.keys[this.count] = 34;
            this.masks[this.count] = 8192;
            this.subIds[this.count] = 2;
            ++this.count;
        }
        if ((b & 0x20000) != 0x0) {
            this.keys[this.count] = 117;
            this.masks[this.count] = 131072;
            this.subIds[this.count] = 0;
            ++this.count;
            this.keys[this.count] = 29;
            this.masks[this.count] = 131072;
            this.subIds[this.count] = 1;
            ++this.count;
            this.keys[this.count] = 120;
            this.masks[this.count] = 131072;
            this.subIds[this.count] = 2;
            ++this.count;
        }
        // Five entries; subIds 0 to 2 become the LoanDepositScreen mode, 3 opens DepositScreen and
        // 4 opens CouponExchangeScreen.
        if ((b & 0x200000) != 0x0) {
            this.keys[this.count] = -5;
            this.masks[this.count] = 2097152;
            this.subIds[this.count] = 0;
            ++this.count;
            this.keys[this.count] = -6;
            this.masks[this.count] = 2097152;
            this.subIds[this.count] = 1;
            ++this.count;
            this.keys[this.count] = -7;
            this.masks[this.count] = 2097152;
            this.subIds[this.count] = 2;
            ++this.count;
            this.keys[this.count] = -8;
            this.masks[this.count] = 2097152;
            this.subIds[this.count] = 3;
            ++this.count;
            this.keys[this.count] = -2;
            this.masks[this.count] = 2097152;
            this.subIds[this.count] = 4;
            ++this.count;
        }
        // The subId 2 entry opens a yes/no box, not a screen, and moves to state 104.
        if ((b & 0x40000) != 0x0) {
            this.keys[this.count] = 117;
            this.masks[this.count] = 262144;
            this.subIds[this.count] = 0;
            ++this.count;
            this.keys[this.count] = 120;
            this.masks[this.count] = 262144;
            this.subIds[this.count] = 1;
            ++this.count;
            this.keys[this.count] = 34;
            this.masks[this.count] = 262144;
            this.subIds[this.count] = 2;
            ++this.count;
        }
        if ((b & 0x80000) != 0x0) {
            this.keys[this.count] = 16;
            this.masks[this.count] = 524288;
            this.subIds[this.count] = 0;
            ++this.count;
        }
        if ((b & 0x100000) != 0x0) {
            this.keys[this.count] = 60;
            this.masks[this.count] = 1048576;
            this.subIds[this.count] = 0;
            ++this.count;
        }
        if ((b & 0x400000) != 0x0) {
            this.keys[this.count] = 117;
            this.masks[this.count] = 4194304;
            this.subIds[this.count] = 0;
            ++this.count;
            this.keys[this.count] = 34;
            this.masks[this.count] = 4194304;
            this.subIds[this.count] = 1;
            ++this.count;
        }
        if ((b & 0x800000) != 0x0) {
            this.keys[this.count] = -22;
            this.masks[this.count] = 8388608;
            this.subIds[this.count] = 0;
            ++this.count;
            this.keys[this.count] = 55;
            this.masks[this.count] = 8388608;
            this.subIds[this.count] = 1;
            ++this.count;
        }
        if ((b & 0x1000000) != 0x0) {
            this.keys[this.count] = 117;
            this.masks[this.count] = 16777216;
            this.subIds[this.count] = 0;
            ++this.count;
            this.masks[this.count] = 16777216;
            this.keys[this.count] = -24;
            this.subIds[this.count] = 1;
            ++this.count;
            this.keys[this.count] = 120;
            this.masks[this.count] = 16777216;
            this.subIds[this.count] = 2;
            ++this.count;
        }
        // Entries use subIds 0 and 2, which onKey maps to RankScreen modes 11 and 13.
        if ((b & 0x2000000) != 0x0) {
            this.keys[this.count] = 117;
            this.masks[this.count] = 33554432;
            this.subIds[this.count] = 0;
            ++this.count;
            this.keys[this.count] = 120;
            this.masks[this.count] = 33554432;
            this.subIds[this.count] = 2;
            ++this.count;
        }
        if ((b & 0x4000000) != 0x0) {
            this.keys[this.count] = -26;
            this.masks[this.count] = 67108864;
            this.subIds[this.count] = 0;
            ++this.count;
            this.masks[this.count] = 67108864;
            this.keys[this.count] = 29;
            this.subIds[this.count] = 1;
            ++this.count;
        }
        // Integer.MIN_VALUE is the sign bit 0x80000000, so this test works on the int flag word
        // even though the value is negative.
        if ((b & Integer.MIN_VALUE) != 0x0) {
            this.keys[this.count] = -43;
            this.masks[this.count] = Integer.MIN_VALUE;
            this.subIds[this.count] = 0;
            ++this.count;
        }
        // Tested last, so when set this entry is always the last in the menu.
        if ((b & 0x200) != 0x0) {
            this.keys[this.count] = 32;
            this.masks[this.count] = 512;
            ++this.count;
        }
        (this.menu = new ItemBarPanel(this.keys, this.count)).setUnit(context);
        GameController.getInstance().setCursorHandler(this.menu);
        this.menu.slideIn();
        // Back to menu input; the HUD is hidden with mode -1 while the menu is open.
        this.state = 101;
        GameContext.getInstance().getHud().setMode((byte)(-1));
        GameContext.getInstance().getHud().setVisible(false);
    }
    
    @Override
    public final void onKey(final int n) {
        // Keys are only handled in states 101 and 104; in the waiting states 100 and 106 they are
        // ignored until update returns to 101.
        if (this.state == 101) {
            // Input is dropped until the panel's slide-in animation ends.
            if (!this.menu.isSlideDone()) {
                return;
            }
            // Key 22 closes the menu: GameDataTable is reset first, then this scene is popped.
            if (n == 22) {
                GameDataTable.reset();
                this.pop();
                return;
            }
            final byte a;
            // A negative result means no entry was chosen by this key, and nothing else happens.
            if ((a = this.menu.handleKey2(n)) >= 0) {
                // Set before every dispatch, including the request branches; onLeave clears it
                // again when the menu is shown normally.
                GameController.getInstance().setTransitioning(true);
                // Example: flags 0x1 | 0x10 with relation 3 give entries (mask 1, subId 0), (mask
                // 1, subId 1), (mask 16, subId 0); index 1 reads mask 1 and subId 1 and pushes
                // TradeScreen2 mode 1.
                final int n2 = this.masks[a];
                if (n2 == 1) {
                    if (this.subIds[a] == 0) {
                        this.push(new TradeScreen2((byte)0));
                    }
                    else if (this.subIds[a] == 1) {
                        this.push(new TradeScreen2((byte)1));
                    }
                }
                else {
                    if (n2 == 16) {
                        this.push(new EventScreen());
                        return;
                    }
                    if (n2 == 32768) {
                        this.push(new TradeScreen2((byte)2));
                        return;
                    }
                    if (n2 == 65536) {
                        this.push(new GuildCreateScene((byte)6));
                        return;
                    }
                    if (n2 == 65537) {
                        this.push(new GuildCreateScene((byte)11));
                        return;
                    }
                    if (n2 == 2) {
                        if (this.subIds[a] == 0) {
                            this.push(new RepairScreen());
                            return;
                        }
                        if (this.subIds[a] == 1) {
                            this.push(new DrillScreen());
                            return;
                        }
                        if (this.subIds[a] == 2) {
                            this.push(new CraftScreen(4));
                            return;
                        }
                    }
                    else if (n2 == 4) {
                        // Static field set before the screen is built; it gets 0 or 2 from the
                        // subIds stored in init.
                        DepotScreen.shared = this.subIds[a];
                        this.push(new DepotScreen((byte)2));
                        return;
                    }
                    else {
                        if (n2 == 3840) {
                            this.push(new QuestScreen((byte)0));
                            return;
                        }
                        if (n2 == 128) {
                            this.push(new QuestScreen((byte)1));
                            return;
                        }
                        if (n2 == 256) {
                            // Static mode set before pushing ItemShopScreen: 0 for mask 256, 1 for
                            // mask 1024.
                            ConsignScreen.mode = 0;
                            this.push(new ItemShopScreen());
                            return;
                        }
                        if (n2 == 1024) {
                            ConsignScreen.mode = 1;
                            this.push(new ItemShopScreen());
                            return;
                        }
                        if (n2 == 64) {
                            if (this.subIds[a] == 0) {
                                this.push(new MercenaryScreen((byte)0));
                                return;
                            }
                            if (this.subIds[a] == 1) {
                                this.push(new MercenaryScreen((byte)1));
                                return;
                            }
                            if (this.subIds[a] == 2) {
                                this.push(new MercenaryScreen((byte)2));
                                return;
                            }
                            if (this.subIds[a] == 3) {
                                this.push(new MercenaryScreen((byte)3));
                                return;
                            }
                        }
                        else {
                            // Sends command 1320 with two zero bytes and then the unit's group and
                            // slot ids. inviteLoaded is cleared first so update waits for this
                            // reply and not an older one. update's pop then removes the
                            // LoadingScreen pushed here.
                            if (n2 == 512) {
                                PacketDispatcher.getNpcServiceHandler().inviteLoaded = false;
                                final UnitCommandMessage handler = PacketDispatcher.getNpcServiceHandler();
                                final byte groupId = Scene.context.getGroupId();
                                final byte slotId = Scene.context.getSlotId();
                                final ReaderState packet = new ReaderState();
                                packet.setIndex(1320);
                                // Two zero bytes are written before the ids, unlike the 1348 and
                                // 5652 requests, which send only the two id bytes.
                                packet.writeBytes(new byte[2]);
                                packet.writeByte(groupId);
                                packet.writeByte(slotId);
                                handler.writeTo(packet);
                                WidgetStack.getInstance().push(new LoadingScreen());
                                this.state = 106;
                                return;
                            }
                            if (n2 == 2048) {
                                if (this.subIds[a] == 0) {
                                    this.push(new TradeScreen2((byte)0));
                                    return;
                                }
                                if (this.subIds[a] == 1) {
                                    this.push(new TradeScreen2((byte)1));
                                    return;
                                }
                                if (this.subIds[a] == 2) {
                                    this.push(new TradeScreen2((byte)3));
                                    return;
                                }
                            }
                            else if (n2 == 4096) {
                                if (this.subIds[a] == 0) {
                                    this.push(new CraftScreen(0));
                                    return;
                                }
                                if (this.subIds[a] == 1) {
                                    this.push(new CraftScreen(1));
                                    return;
                                }
                                if (this.subIds[a] == 2) {
                                    this.push(new CraftScreen(2));
                                    return;
                                }
                                if (this.subIds[a] == 3) {
                                    this.push(new CraftScreen(3));
                                    return;
                                }
                            }
                            else if (n2 == 131072) {
                                if (this.subIds[a] == 0) {
                                    this.push(new GuildCreateScene((byte)7));
                                    return;
                                }
                                if (this.subIds[a] == 1) {
                                    this.push(new RankScreen((byte)0));
                                    return;
                                }
                                if (this.subIds[a] == 2) {
                                    this.push(new GuildCreateScene((byte)8));
                                    return;
                                }
                            }
                            else if (n2 == 8) {
                                if (this.subIds[a] == 0) {
                                    this.push(new MenuScreen2());
                                    return;
                                }
                                if (this.subIds[a] == 1) {
                                    this.push(new GuildCreateScene((byte)9));
                                    return;
                                }
                                if (this.subIds[a] == 2) {
                                    this.push(new GuildCreateScene((byte)5));
                                    return;
                                }
                            }
                            else if (n2 == 8192 || n2 == 16384) {
                                if (this.subIds[a] == 0) {
                                    this.push(new RankScreen((byte)5));
                                    return;
                                }
                                if (this.subIds[a] == 1) {
                                    this.push(new RankScreen((byte)1));
                                    return;
                                }
                                if (this.subIds[a] == 2) {
                                    // Cleared before sending so that update in state 100 only
                                    // reacts to the reply to this request; this request is built
                                    // with the ReaderState(8) constructor and not setIndex.
                                    this.warData.hasBodyText = false;
                                    final ClassDataPacket handler = this.warData;
                                    final byte groupId = Scene.context.getGroupId();
                                    final byte slotId = Scene.context.getSlotId();
                                    final ReaderState packet = new ReaderState(8);
                                    packet.writeByte(groupId);
                                    packet.writeByte(slotId);
                                    handler.writeTo(packet);
                                    WidgetStack.getInstance().push(new LoadingScreen());
                                    this.state = 100;
                                    return;
                                }
                            }
                            else if (n2 == 524288) {
                                this.push(new GuildIntroScreen());
                                return;
                            }
                            else if (n2 == 2097152) {
                                // These subId tests have no return after each push, but only one
                                // can match because the subId is a single value.
                                if (this.subIds[a] == 0) {
                                    final LoanDepositScreen loanDepositScreen;
                                    (loanDepositScreen = new LoanDepositScreen()).setMode((byte)0);
                                    this.push(loanDepositScreen);
                                }
                                if (this.subIds[a] == 1) {
                                    final LoanDepositScreen loanDepositScreen2;
                                    (loanDepositScreen2 = new LoanDepositScreen()).setMode((byte)1);
                                    this.push(loanDepositScreen2);
                                }
                                if (this.subIds[a] == 2) {
                                    final LoanDepositScreen loanDepositScreen3;
                                    (loanDepositScreen3 = new LoanDepositScreen()).setMode((byte)2);
                                    this.push(loanDepositScreen3);
                                }
                                if (this.subIds[a] == 3) {
                                    this.push(new DepositScreen());
                                }
                                if (this.subIds[a] == 4) {
                                    this.push(new CouponExchangeScreen());
                                    return;
                                }
                            }
                            else if (n2 == 262144) {
                                if (this.subIds[a] == 0) {
                                    this.push(new RankScreen((byte)6));
                                }
                                if (this.subIds[a] == 1) {
                                    this.push(new RankScreen((byte)14));
                                    return;
                                }
                                if (this.subIds[a] == 2) {
                                    // Uses the secondary MessageBox and pushes it itself; in state
                                    // 104 later keys go to the WidgetStack until the box gives
                                    // code 0 or 1.
                                    MessageBox.getSecondaryInstance().showConfirm("B\u1ea1n c\u00f3 ch\u1eafc ch\u1eafn mu\u1ed1n r\u00fat kh\u1ecfi cu\u1ed9c chi\u1ebfn tr\u1ea1i kh\u00f4ng?");
                                    WidgetStack.getInstance().push(MessageBox.getSecondaryInstance());
                                    this.state = 104;
                                    return;
                                }
                            }
                            else {
                                if (n2 == 1048576) {
                                    // Cleared before sending command 1348 so update shows only
                                    // this reply's messageText.
                                    PacketDispatcher.getNpcServiceHandler().messageLoaded = false;
                                    final UnitCommandMessage handler = PacketDispatcher.getNpcServiceHandler();
                                    final byte groupId = Scene.context.getGroupId();
                                    final byte slotId = Scene.context.getSlotId();
                                    final ReaderState packet = new ReaderState();
                                    packet.setIndex(1348);
                                    packet.writeByte(groupId);
                                    packet.writeByte(slotId);
                                    handler.writeTo(packet);
                                    WidgetStack.getInstance().push(new LoadingScreen());
                                    this.state = 100;
                                    return;
                                }
                                if (n2 == 4194304) {
                                    if (this.subIds[a] == 0) {
                                        this.push(new RewardScreen((byte)0));
                                        return;
                                    }
                                    if (this.subIds[a] == 1) {
                                        this.push(new RewardScreen((byte)1));
                                        return;
                                    }
                                }
                                else if (n2 == 8388608) {
                                    if (this.subIds[a] == 0) {
                                        this.push(new EventDialogScreen((byte)0));
                                        return;
                                    }
                                    if (this.subIds[a] == 1) {
                                        this.push(new EventDialogScreen((byte)1));
                                        return;
                                    }
                                }
                                else if (n2 == 16777216) {
                                    if (this.subIds[a] == 0) {
                                        this.push(new RankScreen((byte)7));
                                        return;
                                    }
                                    if (this.subIds[a] == 1) {
                                        this.push(new RankScreen((byte)8));
                                        return;
                                    }
                                    if (this.subIds[a] == 2) {
                                        this.push(new RankScreen((byte)9));
                                        return;
                                    }
                                }
                                else if (n2 == 33554432) {
                                    if (this.subIds[a] == 0) {
                                        this.push(new RankScreen((byte)11));
                                        return;
                                    }
                                    if (this.subIds[a] == 1) {
                                        this.push(new RankScreen((byte)12));
                                        return;
                                    }
                                    if (this.subIds[a] == 2) {
                                        this.push(new RankScreen((byte)13));
                                        return;
                                    }
                                }
                                else if (n2 == 67108864) {
                                    if (this.subIds[a] == 0) {
                                        this.push(new RankScreen((byte)10));
                                        return;
                                    }
                                    if (this.subIds[a] == 1) {
                                        this.push(new RankScreen((byte)4));
                                        return;
                                    }
                                }
                                else if (n2 == Integer.MIN_VALUE) {
                                    // Mask Integer.MIN_VALUE comes from the sign-bit flag tested
                                    // last but one in init.
                                    this.push(new JobChangeScreen());
                                }
                            }
                        }
                    }
                }
            }
        }
        else if (this.state == 104) {
            // In state 104 keys go to the top widget, the confirmation box. Code 0 sends the
            // request and code 1 closes the box; any other code leaves the box open and the state
            // unchanged.
            final KeyResult dispatchKey = WidgetStack.getInstance().dispatchKey(n);
            if (dispatchKey.code == 0) {
                // Cleared before sending command 5652 so that update shows only the withdrawText of
                // this reply. The confirmation box is popped before the LoadingScreen is pushed,
                // so update's later pop removes the LoadingScreen.
                this.warData.hasWithdrawText = false;
                final ClassDataPacket handler = this.warData;
                final byte groupId = Scene.context.getGroupId();
                final byte slotId = Scene.context.getSlotId();
                final ReaderState packet = new ReaderState();
                packet.setIndex(5652);
                packet.writeByte(groupId);
                packet.writeByte(slotId);
                handler.writeTo(packet);
                WidgetStack.getInstance().pop();
                WidgetStack.getInstance().push(new LoadingScreen());
                this.state = 100;
                return;
            }
            if (dispatchKey.code == 1) {
                // Popping the box and returning to 101 gives keys back to the menu panel without
                // sending anything.
                WidgetStack.getInstance().pop();
                this.state = 101;
            }
        }
    }
    
    @Override
    public final void paint(final Graphics graphics) {
        // The scene draws nothing itself; the menu panel, message boxes and loading screens are
        // all drawn through the widget stack.
        WidgetStack.getInstance().paintAll(graphics);
    }
}
