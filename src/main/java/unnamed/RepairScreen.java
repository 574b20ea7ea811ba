/*
 * Runs an NPC repair service with three options: repair everything, or repair one item chosen from
 * the bag or from the equipment slots. Picking an option sends request 1288 and waits in state
 * 100. There update compares the returned total with the player's money, then either shows a
 * message (103), asks to confirm the total (104), or pushes a filtered item list (0). Confirmed
 * repairs send 1298 (all) or 1296 (one item) and wait in 106, where update turns the status code
 * into a message. Every key first goes through WidgetStack, and the scene reads the returned code
 * according to its state.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class RepairScreen extends Scene implements RowPainter, ItemFilter {
    private ItemBarPanel optionMenu;
    
    /**
     * Passed to the option bar, whose returned index 0, 1 or 2 becomes choice: in update, 0 means
     * repair all, 1 means the bag list and 2 means the equipment slots.
     */
    private byte[] optionIds = {46, 20, 21};
    /**
     * Selects the branch in update and is also sent as the type code of requests 1288 and 1296.
     */
    private byte choice;
    private ItemList itemList;
    private ItemScreen itemMenu;
    private byte pendingOp = 0;

    public final void update() {
        // phase is reset to -1 for each reply. It is set to 100 only when the pre-check fails, so
        // that closing the message returns to the options rather than to an item list.
        if (this.state == 100) {
            if (PacketDispatcher.getNpcServiceHandler().entriesLoaded) {
                this.phase = -1;
                PacketDispatcher.getNpcServiceHandler().entriesLoaded = false;
                // entriesVersion is read as a money amount: 0 means there is nothing to repair,
                // and a value above the player's money is refused; for example, 500 against 300
                // money shows the not-enough-money text.
                if (PacketDispatcher.getNpcServiceHandler().entriesVersion == 0) {
                    this.phase = 100;
                    MessageBox.getInstance().showText("Kh\u00f4ng c\u00f3 thi\u1ebft b\u1ecb \u0111\u1ec3 s\u1eeda ch\u1eefa.");
                    WidgetStack.getInstance().push(MessageBox.getInstance());
                    this.state = 103;
                    return;
                }

                if (PacketDispatcher.getNpcServiceHandler().entriesVersion > GameContext.getInstance().getPlayer().getMoney()) {
                    this.phase = 100;
                    MessageBox.getInstance().showText("B\u1ea1n kh\u00f4ng c\u00f3 \u0111\u1ee7 ti\u1ec1n \u0111\u1ec3 s\u1eeda ch\u1eefa.");
                    WidgetStack.getInstance().push(MessageBox.getInstance());
                    this.state = 103;
                    return;
                }

                if (this.choice == 0) {
                    StringBuffer buffer;
                    (buffer = new StringBuffer()).append("S\u1eeda ch\u1eefa to\u00e0n b\u1ed9 chi ph\u00ed thi\u1ebft b\u1ecb").append(GameUtil.formatMoney(PacketDispatcher.getNpcServiceHandler().entriesVersion));
                    buffer.append(", B\u1ea1n c\u00f3 ch\u1eafc ch\u1eafn mu\u1ed1n ti\u1ebfp t\u1ee5c kh\u00f4ng?");
                    MessageBox.getSecondaryInstance().showConfirm(buffer.toString());
                    WidgetStack.getInstance().push(MessageBox.getSecondaryInstance());
                    this.state = 104;
                } else if (this.choice == 1) {
                    // The bag and the equipment slots are both filtered through matches, so only
                    // items whose ids the server listed appear.
                    this.itemList = BagScreen.getInstance().filter(this);
                    this.itemMenu = new ItemScreen(this.itemList, false);
                    this.itemMenu.setRowPainter(this);
                    WidgetStack.getInstance().push(this.itemMenu);
                    // State 0 means an item list sits on top of the widget stack.
                    this.state = 0;
                } else if (this.choice == 2) {
                    this.itemList = EquipSlots.getInstance().filterSlots(this);
                    this.itemMenu = new ItemScreen(this.itemList, false);
                    this.itemMenu.setRowPainter(this);
                    WidgetStack.getInstance().push(this.itemMenu);
                    this.state = 0;
                }
            }
        } else if (this.state == 106) {
            StringBuffer buffer;
            byte code;
            
            // Repair-all waits on moveLoaded and moveStatus; single-item repairs wait on
            // stanceLoaded and stanceStatus. Unlisted codes are shown as "option = " plus the
            // number.
            if (this.choice == 0) {
                if (PacketDispatcher.getNpcServiceHandler().moveLoaded) {
                    PacketDispatcher.getNpcServiceHandler().moveLoaded = false;
                    code = PacketDispatcher.getNpcServiceHandler().moveStatus;
                    buffer = new StringBuffer();
                    if (code == 0) {
                        buffer.append("Thi\u1ebft b\u1ecb \u0111\u00e3 \u0111\u01b0\u1ee3c s\u1eeda ch\u1eefa th\u00e0nh c\u00f4ng.");
                    } else if (code == 3) {
                        buffer.append("Kh\u00f4ng c\u00f3 thi\u1ebft b\u1ecb \u0111\u1ec3 s\u1eeda ch\u1eefa.");
                    } else if (code == 4) {
                        buffer.append("B\u1ea1n kh\u00f4ng c\u00f3 \u0111\u1ee7 ti\u1ec1n \u0111\u1ec3 s\u1eeda ch\u1eefa.");
                    } else {
                        buffer.append("option = ").append(code);
                    }

                    MessageBox.getInstance().showText(buffer.toString());
                    WidgetStack.getInstance().push(MessageBox.getInstance());
                    this.state = 103;
                }
            } else if ((this.choice == 1 || this.choice == 2) && PacketDispatcher.getNpcServiceHandler().stanceLoaded) {
                PacketDispatcher.getNpcServiceHandler().stanceLoaded = false;
                code = PacketDispatcher.getNpcServiceHandler().stanceStatus;
                buffer = new StringBuffer();
                if (code == 0) {
                    buffer.append("Thi\u1ebft b\u1ecb \u0111\u00e3 \u0111\u01b0\u1ee3c s\u1eeda ch\u1eefa th\u00e0nh c\u00f4ng.");
                    // The index is read before removeItem, and that same index is removed from the
                    // menu, the list and the handler entries. This matters because paintRow and
                    // the cost prompt look up entryYs by row.
                    int index = this.itemMenu.getSelectedIndex();
                    this.itemMenu.removeItem();
                    this.itemList.removeAt(index);
                    PacketDispatcher.getNpcServiceHandler().removeEntry(index);
                } else if (code == 4) {
                    buffer.append("Ph\u1ea7n thi\u1ebft b\u1ecb n\u00e0y kh\u00f4ng c\u1ea7n s\u1eeda ch\u1eefa.");
                } else if (code == 5) {
                    buffer.append("B\u1ea1n kh\u00f4ng c\u00f3 \u0111\u1ee7 ti\u1ec1n \u0111\u1ec3 s\u1eeda ch\u1eefa.");
                } else if (code == 6) {
                    buffer.append("Ph\u1ea7n thi\u1ebft b\u1ecb n\u00e0y kh\u00f4ng th\u1ec3 s\u1eeda ch\u1eefa \u0111\u01b0\u1ee3c.");
                } else {
                    buffer.append("option = ").append(code);
                }

                MessageBox.getInstance().showText(buffer.toString());
                WidgetStack.getInstance().push(MessageBox.getInstance());
                this.state = 103;
            }
        }
    }


	public final void init() {
        // Clearing the stack first means only this scene's widgets are painted and receive keys.
        WidgetStack.getInstance().clear();
        this.optionMenu = new ItemBarPanel(this.optionIds, this.optionIds.length);
        this.optionMenu.setUnit(Scene.context);
        // The option bar receives cursor events from GameController.
        GameController.getInstance().setCursorHandler(this.optionMenu);
        this.optionMenu.reset();
        this.state = 101;
    }

    public final void onKey(int key) {
        // Each key is dispatched to the top widget before anything else, including in 101, where
        // the result is not used; states 104, 103 and 0 read it.
        KeyResult result = WidgetStack.getInstance().dispatchKey(key);
        if (this.state == 101) {
            // Key -1 is ignored and key 22 leaves the scene; any other key goes to the option bar,
            // and a non-negative index starts a query.
            if (key == -1) {
                return;
            }
            
            if (key != 22) {
                byte index;
            	if ((index = this.optionMenu.handleKey2(key)) >= 0) {
            		this.choice = index;
                    Player2 slot = Scene.context;
                    // entriesLoaded is cleared before writing, so update in 100 waits for this
                    // reply.
                    PacketDispatcher.getNpcServiceHandler().entriesLoaded = false;
                    Connection2 packet = PacketDispatcher.getNpcServiceHandler();
                    byte id = this.choice;
                    byte col = slot.getGroupId();
                    byte row = slot.getSlotId();
                    ReaderState out;
                    (out = new ReaderState()).setIndex(1288);
                    out.setTypeCode(id);
                    out.writeBytes(new byte[2]);
                    out.writeByte(col);
                    out.writeByte(row);
                    packet.writeTo(out);
                    this.state = 100;
            	}
            } else {
                this.pop();
            }
        } else if (this.state == 104) {
            // Both answers to the total-cost confirm pop the box first; code 1 returns to the
            // options and code 0 sends the repair.
            if (result.code == 1) {
                WidgetStack.getInstance().pop();
                this.state = 101;
            } else if (result.code == 0) {
                WidgetStack.getInstance().pop();
                Player2 slot = Scene.context;
                Connection2 packet = PacketDispatcher.getNpcServiceHandler();
                byte col = slot.getGroupId();
                byte row = slot.getSlotId();
                ReaderState out;
                (out = new ReaderState()).setIndex(1298);
                out.writeBytes(new byte[4]);
                out.writeByte(col);
                out.writeByte(row);
                packet.writeTo(out);
                this.state = 106;
            }
        } else if (this.state == 103) {
            // Closing a result message returns to the options after a repair-all or a pre-check
            // failure, and otherwise to state 0, where the item list is still stacked.
            if (result.code == 1) {
                WidgetStack.getInstance().pop();
                if (this.choice == 0 || this.phase == 100) {
                    this.state = 101;
                    return;
                }

                this.state = 0;
            }
        } else if (this.state == 0) {
            StringBuffer buffer;
            // In state 0 the top widget is either the confirm box (type 1) or the item menu.
            if (WidgetStack.getInstance().getTopType() == 1) {
                if (result.code == 0) {
                    WidgetStack.getInstance().pop();
                    // stanceLoaded is cleared before sending, so 106 waits for a fresh status.
                    PacketDispatcher.getNpcServiceHandler().stanceLoaded = false;
                    
                    Player2 slot = Scene.context;
                    Connection2 packet = PacketDispatcher.getNpcServiceHandler();
                    byte id = this.choice;
                    byte col = slot.getGroupId();
                    byte row = slot.getSlotId();
                    short itemId = this.itemList.get(this.itemMenu.getSelectedIndex()).item.getId();
                    ReaderState out;
                    (out = new ReaderState()).setIndex(1296);
                    out.setTypeCode(id);
                    out.writeBytes(new byte[4]);
                    out.writeByte(col);
                    out.writeByte(row);
                    out.writeShort(itemId);
                    packet.writeTo(out);
                    this.state = 106;
                } else if (result.code == 1) {
                    WidgetStack.getInstance().pop();
                }
            } else if (result.code == 0) {
                // Code 0 from the item menu pushes a confirm box showing the cost from entryYs at
                // the selected row; the next key then takes the type-1 branch above.
                int cost = PacketDispatcher.getNpcServiceHandler().entryYs[this.itemMenu.getSelectedIndex()];
                (buffer = new StringBuffer()).append("B\u1ea1n c\u00f3 ch\u1eafc ch\u1eafn mu\u1ed1n s\u1eeda n\u00f3 kh\u00f4ng? Chi ph\u00ed s\u1eeda ch\u1eefa").append(GameUtil.formatMoney(cost));
                MessageBox.getSecondaryInstance().showConfirm(buffer.toString());
                WidgetStack.getInstance().push(MessageBox.getSecondaryInstance());
            } else if (result.code == 1) {
                // Code 1 from the item menu closes the list and returns to the options.
                WidgetStack.getInstance().pop();
                this.state = 101;
            }
        }

    }

    public final void paint(Graphics g) {
        // The background is drawn only for the item-list options, and not after a failed pre-check
        // or while the options are showing.
        if (this.choice > 0 && (this.phase != 100 & this.state != 101)) {
            UiRenderer.drawScreen(g, 0);
        }

        WidgetStack.getInstance().paintAll(g);
        if (this.state == 100 || this.state == 106) {
            UiRenderer.drawLoading(g);
        }

    }

    public final boolean matches(ItemView view) {
    	// Scans linearly through the first entryCount ids; with a count of 0 nothing matches. For
    	// example, ids {12, 40} with count 2 accept item 40 and reject item 41.
    	short count = PacketDispatcher.getNpcServiceHandler().entryCount;
    	short[] ids = PacketDispatcher.getNpcServiceHandler().entryXs;
    	for (int i = 0; i < count; i++) {
    		if (view.item.getId() == ids[i]) {
    			return true;
    		}
    	}
    	return false;
    }

    public final void paintRow(Graphics g, int index, int x, int y) {
        ItemView square = this.itemList.get(index);
        // The cost is looked up in entryYs by row index, and the number shown at the row's end
        // comes from the item's slot.
        int cost = PacketDispatcher.getNpcServiceHandler().entryYs[index];
        int price2;
        String name2;
        name2 = square.item.getName();
        price2 = square.item.getSlot();
        BaseScreen2.drawLabeledRow(g, name2, "Ph\u00ed s\u1eeda ch\u1eefa:", (byte) 0, cost, x, y, price2);
    }
}
