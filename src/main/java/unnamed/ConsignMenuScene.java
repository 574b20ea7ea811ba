/*
 * A tabbed menu scene that asks the NPC service handler for the list of a chosen slot, shows that
 * list, and on confirmation sends a change request for the selected entry. init builds two shared
 * sprite layouts, normal and highlighted, from one UI image, plus per-tab label frames, then calls
 * enterMenu, which sends the request and waits behind a loading screen. update polls the handler's
 * sellLoaded and errorLoaded flags, and onKey runs a state machine: 102 choosing a tab, 107 inside
 * a tab, 101 focused on the list, 104 and 111 confirm prompts, 106 waiting for the reply, 103
 * showing a reply message. sendUnitMove ends with 0 from state 104 or 1 from state 111.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ConsignMenuScene
extends Scene {
    private ItemInfoPanel itemMenu;
    private ItemInfoPanel categoryMenu;
    private ItemList categoryList;
    private byte selectedSlot;
    private byte tabIndex;
    private byte pendingType;
    private ImageFrame[][] leftSlots;
    private ImageFrame[][] rightSlots;
    private byte[] menuKeys;
    private UnitCommandMessage gameData;
    private boolean inDetail;
    private static SpriteBase normalLayout;
    private static SpriteBase selectedLayout;
    private MessageBox dialog;

    public ConsignMenuScene() {
        this.selectedSlot = 0;
        this.tabIndex = 0;
        // Amount or type sent with the change request; 1 unless a quantity is entered.
        this.pendingType = 1;
        // Key set given to UiRenderer.setData in init and again in onLeave.
        this.menuKeys = new byte[]{21, -4, -3, -20, -17, -16};
        this.gameData = PacketDispatcher.getNpcServiceHandler();
    }

    public final void init() {
        GameController.getInstance().setTransitioning(true);
        this.categoryList = new ItemList((short)42);
        this.categoryMenu = new ItemInfoPanel(this, this.categoryList, true);
        UiRenderer.setData(this.menuKeys);
        this.tabIndex = UiRenderer.getPageIndex();
        // The layouts are static and built once for all instances; leaving with key 22 in state
        // 102 nulls them, so the next init rebuilds them.
        if (normalLayout == null) {
            normalLayout = new SpriteBase();
            selectedLayout = new SpriteBase();
            // Both layouts share the image; each highlighted frame matches its normal frame except
            // that the second value is 66 greater (frame 0: 0 versus 66).
            selectedLayout.image = normalLayout.image = GraphicsUtil.loadUiImage("consignmenu");
            short[][] idleGrid = new short[20][];
            idleGrid[0] = new short[]{0, 0, 23, 11};
            idleGrid[1] = new short[]{23, 0, 23, 11};
            idleGrid[2] = new short[]{46, 0, 23, 11};
            idleGrid[3] = new short[]{69, 0, 23, 11};
            idleGrid[4] = new short[]{46, 33, 23, 11};
            idleGrid[5] = new short[]{47, 55, 24, 11};
            idleGrid[6] = new short[]{71, 55, 24, 11};
            idleGrid[7] = new short[]{95, 55, 24, 11};
            idleGrid[8] = new short[]{119, 55, 24, 11};
            idleGrid[9] = new short[]{23, 55, 23, 11};
            idleGrid[10] = new short[]{69, 33, 23, 11};
            idleGrid[11] = new short[]{92, 33, 23, 11};
            idleGrid[12] = new short[]{115, 33, 23, 11};
            idleGrid[13] = new short[]{0, 55, 23, 11};
            idleGrid[14] = new short[]{92, 0, 23, 11};
            idleGrid[15] = new short[]{69, 44, 23, 11};
            idleGrid[16] = new short[]{92, 44, 23, 11};
            idleGrid[17] = new short[]{115, 44, 23, 11};
            idleGrid[18] = new short[]{139, 0, 23, 11};
            idleGrid[19] = new short[]{139, 11, 23, 11};
            normalLayout.frames = idleGrid;
            short[][] activeGrid = new short[20][];
            activeGrid[0] = new short[]{0, 66, 23, 11};
            activeGrid[1] = new short[]{23, 66, 23, 11};
            activeGrid[2] = new short[]{46, 66, 23, 11};
            activeGrid[3] = new short[]{69, 66, 23, 11};
            activeGrid[4] = new short[]{46, 99, 23, 11};
            activeGrid[5] = new short[]{47, 121, 24, 11};
            activeGrid[6] = new short[]{71, 121, 24, 11};
            activeGrid[7] = new short[]{95, 121, 24, 11};
            activeGrid[8] = new short[]{119, 121, 24, 11};
            activeGrid[9] = new short[]{23, 121, 23, 11};
            activeGrid[10] = new short[]{69, 99, 23, 11};
            activeGrid[11] = new short[]{92, 99, 23, 11};
            activeGrid[12] = new short[]{115, 99, 23, 11};
            activeGrid[13] = new short[]{0, 121, 23, 11};
            activeGrid[14] = new short[]{92, 66, 23, 11};
            activeGrid[15] = new short[]{69, 110, 23, 11};
            activeGrid[16] = new short[]{92, 110, 23, 11};
            activeGrid[17] = new short[]{115, 110, 23, 11};
            activeGrid[18] = new short[]{139, 66, 23, 11};
            activeGrid[19] = new short[]{139, 77, 23, 11};
            selectedLayout.frames = activeGrid;
        }
        // Six tabs: tabs 0 to 2 hold five labels, tab 3 holds three, tabs 4 and 5 hold two.
        this.leftSlots = new ImageFrame[6][];
        this.rightSlots = new ImageFrame[6][];
        for (int t = 0; t < 3; ++t) {
            this.leftSlots[t] = new ImageFrame[5];
            this.rightSlots[t] = new ImageFrame[5];
        }
        this.leftSlots[3] = new ImageFrame[3];
        this.rightSlots[3] = new ImageFrame[3];
        this.leftSlots[4] = new ImageFrame[2];
        this.rightSlots[4] = new ImageFrame[2];
        this.leftSlots[5] = new ImageFrame[2];
        this.rightSlots[5] = new ImageFrame[2];
        // An identity table, so each label uses the frame whose number equals its value.
        int[] msgIds = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19};
        for (int t2 = 0; t2 < 6; ++t2) {
            for (int i = 0; i < 5; ++i) {
                // Tab 3 uses frames 15 to 17 (3 * 5 = 15); tab 4 uses 18 and 19; tab 5 uses 18 and
                // 17.
                if (t2 == 3) {
                    this.leftSlots[t2][0] = new ImageFrame(normalLayout, msgIds[t2 * 5]);
                    this.rightSlots[t2][0] = new ImageFrame(selectedLayout, msgIds[t2 * 5]);
                    this.leftSlots[t2][1] = new ImageFrame(normalLayout, msgIds[t2 * 5 + 1]);
                    this.rightSlots[t2][1] = new ImageFrame(selectedLayout, msgIds[t2 * 5 + 1]);
                    this.leftSlots[t2][2] = new ImageFrame(normalLayout, msgIds[t2 * 5 + 2]);
                    this.rightSlots[t2][2] = new ImageFrame(selectedLayout, msgIds[t2 * 5 + 2]);
                    continue;
                }
                if (t2 == 4) {
                    this.leftSlots[t2][0] = new ImageFrame(normalLayout, msgIds[18]);
                    this.rightSlots[t2][0] = new ImageFrame(selectedLayout, msgIds[18]);
                    this.leftSlots[t2][1] = new ImageFrame(normalLayout, msgIds[19]);
                    this.rightSlots[t2][1] = new ImageFrame(selectedLayout, msgIds[19]);
                    continue;
                }
                if (t2 == 5) {
                    this.leftSlots[t2][0] = new ImageFrame(normalLayout, msgIds[18]);
                    this.rightSlots[t2][0] = new ImageFrame(selectedLayout, msgIds[18]);
                    this.leftSlots[t2][1] = new ImageFrame(normalLayout, msgIds[17]);
                    this.rightSlots[t2][1] = new ImageFrame(selectedLayout, msgIds[17]);
                    continue;
                }
                // Tabs 0 to 2: tab t, position i uses frame t * 5 + i; for example tab 2, position
                // 4 gives frame 14.
                this.leftSlots[t2][i] = new ImageFrame(normalLayout, msgIds[t2 * 5 + i]);
                this.rightSlots[t2][i] = new ImageFrame(selectedLayout, msgIds[t2 * 5 + i]);
            }
        }
        // 5 matches the length of tab 0's label array; onKey sets 3 for tab 3 and 2 for tabs 4 and
        // 5 the same way.
        UiRenderer.setPageCount(5);
        // -1 means no entry is selected, and enterMenu then picks the tab's first slot.
        UiRenderer.setSelectedIndex((byte)-1);
        // Set before enterMenu so that 102 is saved as the phase to return to once the list
        // arrives.
        this.state = 102;
        this.enterMenu();
    }

    /**
     * Shows the category menu with a loading screen above it, saves the current state in phase,
     * and requests the list for the slot of the current tab and entry.
     */
    private void enterMenu() {
        WidgetStack.getInstance().clear();
        WidgetStack.getInstance().push(this.categoryMenu);
        WidgetStack.getInstance().push(new LoadingScreen());
        this.phase = this.state;
        if (UiRenderer.getSelectedIndex() < 0) {
            this.selectedSlot = (byte)(this.tabIndex * 5);
        } else {
            // Example: tab 1, entry 2 gives slot 1 * 5 + 2 = 7.
            this.selectedSlot = (byte)(this.tabIndex * 5 + UiRenderer.getSelectedIndex());
        }
        // Cleared before sending, so only the reply to this request can end the wait in update.
        this.gameData.sellLoaded = false;
        this.gameData.sendUnitStance(context.getGroupId(), context.getSlotId(), this.selectedSlot);
        this.state = 100;
    }

    /**
     * Polls the handler each frame: a loaded list ends state 100 through onLeave, and a reply to
     * the change request ends state 106.
     */
    public final void update() {
        if (this.state == 100 && this.gameData.sellLoaded) {
            this.gameData.sellLoaded = false;
            this.onLeave();
        }
        if (this.state == 106 && this.gameData.errorLoaded) {
            this.gameData.errorLoaded = false;
            // Removes the loading screen pushed when the request was sent.
            WidgetStack.getInstance().pop();
            if (this.gameData.errorCode == 0) {
                this.dialog = new MessageBox();
                this.dialog.showText(this.gameData.errorText);
                this.state = 103;
            } else if (this.gameData.errorCode == 1) {
                MessageBox.getSecondaryInstance().showConfirm(this.gameData.errorText);
                WidgetStack.getInstance().push(MessageBox.getSecondaryInstance());
                this.state = 111;
            }
        }
    }

    /**
     * choice is 0 on a first request, or a quantity coming back from the number input. Example: an
     * item held 4 times opens input from 1 to 4; picking 3 calls this again with 3, which goes
     * straight on to the confirm prompt.
     */
    private void confirmItemChange(byte choice) {
        // items must hold EquipTemplate entries; the index comes from the item menu.
        EquipTemplate selected = (EquipTemplate)this.gameData.soldUnit.get(this.itemMenu.getSelectedIndex());
        EquipTemplate item = selected;
        // A stackable item held more than once asks for a quantity between 1 and the held amount
        // when choice is 0; any other item uses type 1.
        if (selected.item.isStackable() && item.getTier() > 1) {
            if (choice == 0) {
                NumberInput.getInstance().openSimple(1, item.getTier());
                WidgetStack.getInstance().push(NumberInput.getInstance());
                return;
            }
        } else {
            this.pendingType = 1;
        }
        // Shows the confirmation prompt; state 104 then waits for the answer.
        MessageBox.getSecondaryInstance().showConfirm("B\u1ea1n c\u00f3 ch\u1eafc ch\u1eafn mu\u1ed1n \u0111\u1ed5i m\u1eb7t h\u00e0ng n\u00e0y kh\u00f4ng?");
        WidgetStack.getInstance().push(MessageBox.getSecondaryInstance());
        this.state = 104;
    }

    public final void onKey(int key) {
        KeyResult result;
        if (this.state == 102) {
            result = UiRenderer.keyAction(key);
            // The tab index follows the renderer's page on every key, even when nothing is chosen.
            this.tabIndex = UiRenderer.getPageIndex();
            if (result.code == 0) {
                // Values 101 and 97 enter the current tab, selecting its first entry when none is
                // selected yet.
                if (result.value == 101 || result.value == 97) {
                    if (UiRenderer.getSelectedIndex() < 0) {
                        UiRenderer.setSelectedIndex((byte)0);
                    } else {
                        UiRenderer.setSelectedIndex(UiRenderer.getSelectedIndex());
                    }
                    this.inDetail = true;
                    this.state = 107;
                    return;
                }
                // Any other result means the tab changed: set the entry count for the new tab,
                // clear the selection and reload.
                if (UiRenderer.getPageIndex() == 3) {
                    UiRenderer.setPageCount(3);
                } else if (UiRenderer.getPageIndex() == 4 || UiRenderer.getPageIndex() == 5) {
                    UiRenderer.setPageCount(2);
                } else {
                    UiRenderer.setPageCount(5);
                }
                UiRenderer.setSelectedIndex((byte)-1);
                this.enterMenu();
                return;
            }
            // Drops the shared layouts, clears the widgets and pops this scene.
            if (key == 22) {
                normalLayout = null;
                selectedLayout = null;
                WidgetStack.getInstance().clear();
                this.pop();
                return;
            }
        } else if (this.state == 107) {
            result = UiRenderer.pageKeyAction(key);
            if (result.code != 0) {
                // Code 1 or key 3 returns to tab selection; other non-zero codes are ignored.
                if (result.code == 1 || key == 3) {
                    this.inDetail = false;
                    this.state = 102;
                }
                return;
            }
            if (result.value == 97 || result.value == 101) {
                // An empty list cannot be focused.
                if (this.gameData.soldUnit.getCount() <= 0) {
                    return;
                }
                this.inDetail = false;
                this.itemMenu.setFocused(true);
                this.itemMenu.setCursor(this.itemMenu.getSelectedIndex());
                this.state = 101;
                return;
            } else if (result.value == 98 || result.value == 99) {
                // enterMenu saves 107 as the phase, so after the reload the scene comes back
                // inside the tab with the new slot.
                this.enterMenu();
                return;
            }
        } else if (this.state == 101) {
            result = WidgetStack.getInstance().dispatchKey(key);
            // Type 5 is the number input opened by confirmItemChange: accepting stores the value
            // as pendingType and re-enters with it, and cancelling stays in the list.
            if (WidgetStack.getInstance().getTopType() == 5) {
                if (result.code == 0) {
                    WidgetStack.getInstance().pop();
                    this.pendingType = (byte)result.value;
                    this.confirmItemChange((byte)result.value);
                    return;
                }
                if (result.code == 1) {
                    WidgetStack.getInstance().pop();
                    this.state = 101;
                }
                return;
            }
            // Accepting a type 1 top widget starts a change with choice 0, which may open the
            // quantity input.
            if (WidgetStack.getInstance().getTopType() == 1) {
                if (result.code == 0) {
                    WidgetStack.getInstance().pop();
                    this.confirmItemChange((byte)0);
                    return;
                }
                if (result.code == 1) {
                    WidgetStack.getInstance().pop();
                    return;
                }
                return;
            }
            // With the list itself on top, accepting shows the selected entry's tooltip, and code
            // 1 returns to state 107.
            if (result.code == 0) {
                EquipTemplate selected = (EquipTemplate)this.gameData.soldUnit.get(this.itemMenu.getSelectedIndex());
                MessageBox.getSecondaryInstance().showConfirmStyled(selected.item.buildTooltip(null, (byte)-1, true).toString(), (byte)1);
                WidgetStack.getInstance().push(MessageBox.getSecondaryInstance());
                return;
            }
            if (result.code == 1) {
                this.itemMenu.setFocused(false);
                this.inDetail = true;
                this.state = 107;
                return;
            }
            return;
        }
        // Accepting sends the change with final flag 0 and waits in 106; cancelling pops the
        // prompt and falls through to state 101.
        if (this.state == 104) {
            result = WidgetStack.getInstance().dispatchKey(key);
            if (result.code == 0) {
                WidgetStack.getInstance().pop();
                EquipTemplate selected = (EquipTemplate)this.gameData.soldUnit.get(this.itemMenu.getSelectedIndex());
                this.gameData.errorLoaded = false;
                this.gameData.sendUnitMove(context.getGroupId(), context.getSlotId(), this.selectedSlot, selected.templateId, this.pendingType, (byte)0);
                WidgetStack.getInstance().push(new LoadingScreen());
                this.state = 106;
                return;
            }
            if (result.code != 1) {
                return;
            }
            WidgetStack.getInstance().pop();
        } else if (this.state == 111) {
            result = WidgetStack.getInstance().dispatchKey(key);
            if (result.code == 0) {
                WidgetStack.getInstance().pop();
                EquipTemplate selected = (EquipTemplate)this.gameData.soldUnit.get(this.itemMenu.getSelectedIndex());
                this.gameData.errorLoaded = false;
                this.gameData.sendUnitMove(context.getGroupId(), context.getSlotId(), this.selectedSlot, selected.templateId, this.pendingType, (byte)1);
                WidgetStack.getInstance().push(new LoadingScreen());
                this.state = 106;
                return;
            }
            if (result.code != 1) {
                return;
            }
            WidgetStack.getInstance().pop();
        } else if (this.state != 103 || (result = this.dialog.handleKey2(key)).code != 0 && result.code != 1) {
            return;
        }
        // Shared landing point after a cancelled prompt or a dismissed message.
        this.state = 101;
    }

    public final void paint(Graphics g) {
        // Tabs are drawn as active only while choosing a tab.
        UiRenderer.drawTabs(g, this.state == 102);
        UiRenderer.drawItemList(g, this.leftSlots[UiRenderer.getPageIndex()], this.rightSlots[UiRenderer.getPageIndex()], false, this.inDetail);
        UiRenderer.drawMenuHint(g);
        WidgetStack.getInstance().paintAll(g);
        // The reply message is not on the widget stack, so it is painted last, over everything
        // else.
        if (this.state == 103 && this.dialog != null) {
            this.dialog.paint(g);
        }
    }

    @Override
    public final void onLeave() {
        if (this.state == 100) {
            // A new panel over the freshly received list; it stays unfocused until the user enters
            // the list.
            this.itemMenu = null;
            this.itemMenu = new ItemInfoPanel(this, this.gameData.soldUnit, true);
            this.itemMenu.setFocused(false);
            // Restores the state saved in enterMenu, 102 or 107, and leaves only the list panel on
            // the widget stack.
            this.state = this.phase;
            WidgetStack.getInstance().clear();
            WidgetStack.getInstance().push(this.itemMenu);
        } else {
            // Coming back from a pushed scene, the menu keys, tab page and list panel are put back
            // in place.
            UiRenderer.setData(this.menuKeys);
            UiRenderer.setPageIndex(this.tabIndex);
            WidgetStack.getInstance().clear();
            WidgetStack.getInstance().push(this.itemMenu);
        }
    }
}
