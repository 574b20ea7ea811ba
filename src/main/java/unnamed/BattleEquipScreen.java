/*
 * Runs an equipment screen with three input layers: a tab bar in state 102, a grid of equipment
 * slots in state 101 and, for slot 11, a scrolling list of WeightPanel items in states 0 to 4.
 * Each action that needs the server clears a reply flag on the group handler, sends a request and
 * moves to a waiting state. update polls that flag every frame and turns the reply into a message.
 * State 103 then waits for a key and resumes the state saved in phase. Item pickers are MatchPanel
 * lists built from BagScreen with this class as the filter, and paintRow draws the slot-11 list
 * rows.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class BattleEquipScreen extends Scene implements RowPainter, ItemFilter {
   /**
    * Picked by index in the grid menu: value 0 opens the bag picker, value 1 sends the removal
    * request and value 2 opens the trade panel.
    */
   private String[] menuOptions = new String[]{"mặc", "cất", "rao bán"};
   /**
    * paint depends on these values: states below 5 draw the slot-11 list header instead of the
    * grid, so only stateTrade and stateNotice show the grid.
    */
   private byte stateMenu = 0;
   private byte stateSlotPick = 1;
   private byte stateItemUse = 2;
   private byte stateRemove = 3;
   private byte stateReturn = 4;
   private byte stateConfirm = 5;
   private byte stateTrade = 7;
   private byte stateNotice = 8;
   /**
    * List of WeightPanel items for slot 11. It is created on first use and kept afterwards, with
    * one extra last row for the equip entry while the weight total is under the limit.
    */
   private BorderedList mapPanel;
   /**
    * Holds the slot grid, its cursor and the preview Member and EquipStats built in init; set to
    * null when the tab bar leaves the screen.
    */
   private EquipmentScreen partyController;
   /**
    * Bag picker, rebuilt from BagScreen.filter each time a picker opens, so it lists the bag as it
    * is at that moment.
    */
   private MatchPanel confirmDialog;
   private StatsCalculator gameData;
   private TermPickScreen tradePanel;

   public final void update() {
      // Stats are recomputed every frame, so the preview follows changes made by the server
      // replies handled below.
      this.gameData.fillStats();
      PlayerCharacter2 player = GameContext.getInstance().getPlayer();
      Member target = this.partyController.getTarget();
      EquipStats targetStats = this.partyController.getTargetData();
      // Only the body, weapon and head ids are copied again; name, camp and hair come from init
      // alone.
      target.bodyId = player.getConfig().bodyId;
      target.weaponId = player.getConfig().weaponId;
      target.headId = player.getConfig().headId;
      // Stat indexes map to preview fields in EquipmentScreen draw order: 18 and 19 damage range,
      // 5 defense, 4 attack, 6 speed, 11 to 14 the four resists (StatsCalculator).
      targetStats.attackMin = this.gameData.statValues[18];
      targetStats.attackMax = this.gameData.statValues[19];
      targetStats.defense = this.gameData.statValues[5];
      targetStats.health = this.gameData.statValues[4];
      targetStats.critRate = (byte)this.gameData.statValues[6];
      targetStats.strength = (short)this.gameData.statValues[11];
      targetStats.agility = (short)this.gameData.statValues[12];
      targetStats.intellect = (short)this.gameData.statValues[13];
      targetStats.stamina = (short)this.gameData.statValues[14];
      this.partyController.update();
      ItemView item;
      // Reply to the grid removal request (packet 776). The flag stays unread until a type-7
      // widget is on top of the stack.
      if (state == 101) {
         if (WidgetStack.getInstance().getTopType() != 7) {
            return;
         }

         if (!PacketDispatcher.getGroupHandler().hasLevel) {
            return;
         }

         // Each flag is cleared before its reply is used, so the reply is acted on once.
         PacketDispatcher.getGroupHandler().hasLevel = false;
         byte result = PacketDispatcher.getGroupHandler().level;
         StringBuffer buffer = new StringBuffer();
         if (result == 0) {
            item = this.partyController.getItem(this.partyController.getSelectedSlot());
            buffer.append("【");
            buffer.append(item.item.getName());
            buffer.append("】 đã bị xóa.");
            EquipSlots.getInstance().clearSlot(this.partyController.remapType(item.item.getSlot()));
         } else if (result == 2) {
            buffer.append("Thao tác không thành công, ba lô đã đầy.");
         }

         // Takes the two top widgets off before the result text is set. State 103 paints the
         // MessageBox directly and returns to phase 101 when it is dismissed.
         WidgetStack.getInstance().popTwo(2);
         MessageBox.getInstance().showText(buffer.toString());
         this.phase = 101;
         state = 103;
      } else if (state == this.stateConfirm) {
         if (!PacketDispatcher.getGroupHandler().hasName) {
            return;
         }

         PacketDispatcher.getGroupHandler().hasName = false;
         byte result = PacketDispatcher.getGroupHandler().nameType;
         StringBuffer buffer = new StringBuffer();
         if (result == 0) {
            item = this.confirmDialog.getSelected();
            BagScreen.getInstance().removeById(item.item.getId());
            EquipSlots.getInstance().setSlot(PacketDispatcher.getGroupHandler().nameCode, (byte)1, item);
            buffer.append("【");
            buffer.append(item.item.getName());
            buffer.append("】 Được trang bị.");
            this.phase = 101;
         } else {
            buffer.append(PacketDispatcher.getGroupHandler().nameText);
            this.phase = 107;
         }

         MessageBox.getInstance().showText(buffer.toString());
         state = 103;
      } else if (state == this.stateItemUse) {
         if (!PacketDispatcher.getGroupHandler().hasRoute) {
            return;
         }

         PacketDispatcher.getGroupHandler().hasRoute = false;
         byte result = PacketDispatcher.getGroupHandler().routeKind;
         StringBuffer buffer = new StringBuffer();
         if (result == 0) {
            item = this.confirmDialog.getSelected();
            BagScreen.getInstance().removeById(item.item.getId());
            item.setItemId(PacketDispatcher.getGroupHandler().routeId);
            WeightPanel.getInstance().append(item);
            buffer.append("【");
            buffer.append(item.item.getName());
            buffer.append("】 Được trang bị.");
            WeightPanel.getInstance().recalcTotal();
            // Keeps the row count at count + 1 while under the limit. With 2 items and 3 rows,
            // appending gives 3 items, so a fourth row is added if room remains; at the limit, the
            // former equip row now shows the new item.
            if (WeightPanel.getInstance().getTotal() < WeightPanel.getInstance().getLimit()) {
               this.mapPanel.addItem();
            }
         } else if (result == 3) {
            buffer.append("Bạn không có cấp độ cần thiết cho mặt hàng này.");
         } else if (result == 4) {
            buffer.append("Khe Talisman đã đầy");
         } else if (result == 5) {
            buffer.append("Không thể trang bị các vật phẩm không xác định.");
         } else if (result == 6) {
            buffer.append("Vật phẩm này chỉ có thể được trang bị một lần.");
         } else {
            buffer.append("option = ".concat(String.valueOf(result)));
         }

         // mapPanel was popped when the picker opened, so it goes back under the message;
         // stateReturn pops the message and resumes the list in state 0.
         WidgetStack.getInstance().push(this.mapPanel);
         MessageBox.getInstance().showText(buffer.toString());
         WidgetStack.getInstance().push(MessageBox.getInstance());
         state = this.stateReturn;
      } else if (state == this.stateRemove) {
         if (!PacketDispatcher.getGroupHandler().hasMode) {
            return;
         }

         PacketDispatcher.getGroupHandler().hasMode = false;
         byte result = PacketDispatcher.getGroupHandler().modeValue;
         StringBuffer buffer = new StringBuffer();
         if (result == 0) {
            // The cursor still points at the item that was sent, so that item is read by index
            // before it is removed.
            item = WeightPanel.getInstance().get((int)this.mapPanel.getCursorIndex());
            WeightPanel.getInstance().removeById(item.item.getId());
            buffer.append("【");
            buffer.append(item.item.getName());
            buffer.append("】 đã bị xóa.");
            // Drops a row only if the equip row already existed. With 3 items and 4 rows, removal
            // leaves 2 items and 2 + 1 < 4, so one row goes. With 3 items and 3 rows at the limit,
            // 3 < 3 fails and the freed last row becomes the equip entry.
            if (WeightPanel.getInstance().getCount() + 1 < this.mapPanel.getItemCount()) {
               this.mapPanel.removeItem();
            }
         } else if (result == 2) {
            buffer.append("Thao tác không thành công, ba lô đã đầy.");
         } else {
            buffer.append("option = ".concat(String.valueOf(result)));
         }

         // Removes the LoadingScreen and the tooltip box pushed in state 0, which leaves mapPanel
         // under the message.
         WidgetStack.getInstance().popTwo(2);
         MessageBox.getInstance().showText(buffer.toString());
         WidgetStack.getInstance().push(MessageBox.getInstance());
         state = this.stateReturn;
      } else if (state == this.stateNotice) {
         BroadcastPacket notices = PacketDispatcher.getSystemHandler();
         if (!notices.hasTag) {
            return;
         }

         notices.hasTag = false;
         if (notices.tagText.length() > 0) {
            MessageBox.getInstance().showText(notices.tagText);
            notices.tagText = null;
         }

         WidgetStack.getInstance().push(MessageBox.getInstance());
         this.phase = 101;
         state = 103;
      }

   }

   public final void init() {
      GameController.overlayHidden = false;
      // The stack is emptied so no widget from the previous scene takes keys or paints here.
      WidgetStack.getInstance().clear();
      GameController.getInstance().setTransitioning(true);
      PlayerCharacter2 player = GameContext.getInstance().getPlayer();
      this.gameData = new StatsCalculator(player);
      this.gameData.fillStats();
      // The preview Member is a separate copy of the player's appearance; update later refreshes
      // only its body, weapon and head ids.
      Member target = new Member();
      target.soulPoints = player.getSoulPoints();
      target.name = player.getConfig().name;
      target.camp = player.getConfig().subtype;
      target.type = player.getConfig().category;
      target.gender = player.getConfig().tier;
      target.headId = player.getConfig().headId;
      target.hairId = player.getConfig().hairId;
      target.bodyId = player.getConfig().bodyId;
      target.weaponId = player.getConfig().weaponId;
      EquipStats targetStats = new EquipStats();
      this.partyController = new EquipmentScreen(EquipSlots.getInstance(), target, targetStats);
      UiRenderer.setData(ItemActionScreen.codes);
      UiRenderer.setPageIndex(2);
      // The screen starts with focus on the tab bar.
      state = 102;
   }

   public final void onKey(int key) {
      // Every key first goes to the top widget. The branches below read that result, or replace it
      // with the result of their own handler.
      KeyResult result = WidgetStack.getInstance().dispatchKey(key);
      if (state == 102) {
         // Setting 2 for a key leaves at once, without the field release done on the keyAction
         // code-1 path below.
         if (SettingsScreen.settingForKey(key) == 2) {
            this.pop();
            return;
         }

         if ((result = UiRenderer.keyAction(key)).code == 1) {
            this.mapPanel = null;
            this.partyController = null;
            this.confirmDialog = null;
            this.gameData = null;
            WidgetStack.getInstance().clear();
            this.pop();
         } else if (result.code == 0) {
            // Tab values 101 and 97 enter the slot grid, while 98 and 99 replace this scene with
            // another screen.
            if (result.value == 101 || result.value == 97) {
               state = 101;
            } else if (result.value == 98) {
               WidgetStack.getInstance().clear();
               this.forward(new ItemActionScreen());
            } else if (result.value == 99) {
               WidgetStack.getInstance().clear();
               this.forward(new BattlefieldScreen((byte)0));
            }
         }
      } else {
         ItemView item;
         if (state == 101) {
            // Keys are ignored while a type-7 widget is on top, which is the same condition update
            // waits on for the removal reply.
            if (WidgetStack.getInstance().getTopType() == 7) {
               return;
            }

            if (WidgetStack.getInstance().getTopType() == 2) {
               if (result.code != 0) {
                  if (result.code == 1) {
                     WidgetStack.getInstance().pop();
                  }

                  return;
               }

               // result.value is the index of the entry chosen from menuOptions.
               if (result.value == 0) {
                  // Takes off the menu and the tooltip box under it before the bag picker opens in
                  // state 107.
                  WidgetStack.getInstance().popTwo(2);
                  this.confirmDialog = new MatchPanel(BagScreen.getInstance().filter(this));
                  state = 107;
               } else if (result.value == 1) {
                  item = this.partyController.getItem(this.partyController.getSelectedSlot());
                  WidgetStack.getInstance().pop();
                  WidgetStack.getInstance().push(new LoadingScreen());
                  PacketDispatcher.getGroupHandler().hasLevel = false;
                  byte slotType = this.partyController.remapType(item.item.getSlot());
                  // When remapType yields 2 for an item whose own slot is 1, the value 1 is sent
                  // instead.
                  if (slotType == 2 && item.item.getSlot() == 1) {
                     slotType = 1;
                  }

                  // Request body: index 776, three zero bytes, then the slot byte. update handles
                  // the reply while state stays 101.
                  ReaderState packet = new ReaderState();
                  packet.setIndex(776);
                  packet.writeBytes(new byte[3]);
                  packet.writeByte(slotType);
                  PacketDispatcher.getGroupHandler().writeTo(packet);
               } else {
                  if (result.value != 2) {
                     return;
                  }

                  // The trade panel takes over input in stateTrade; confirming moves to
                  // stateNotice and cancelling returns to the grid.
                  this.tradePanel = new TermPickScreen();
                  item = this.partyController.getItem(this.partyController.getSelectedSlot());
                  this.tradePanel.setChannelType((byte)1);
                  this.tradePanel.setTerm(item);
                  WidgetStack.getInstance().popTwo(2);
                  state = this.stateTrade;
               }
            } else if (WidgetStack.getInstance().getTopType() == 1) {
               if (result.code != 0) {
                  if (result.code == 1) {
                     WidgetStack.getInstance().pop();
                  }

                  return;
               }

               // Confirming the tooltip box opens the action menu built from menuOptions.
               OptionMenu.getInstance().show(this.menuOptions, -1, -1);
               WidgetStack.getInstance().push(OptionMenu.getInstance());
            } else {
               // Keys 21 and 5 act on the selected slot. Slot 11 opens the WeightPanel list, an
               // occupied slot shows its tooltip, and an empty slot opens the bag picker directly.
               if (key == 21 || key == 5) {
                  if (this.partyController.getSelectedSlot() == 11) {
                     if (this.mapPanel == null) {
                        this.mapPanel = new BorderedList();
                        WeightPanel.getInstance().recalcTotal();
                     }

                     int total = WeightPanel.getInstance().getTotal();
                     short limit = WeightPanel.getInstance().getLimit();
                     short index = WeightPanel.getInstance().getCount();
                     // one extra row for the "equip talisman" entry while there is room
                     int rowCount = total < limit ? index + 1 : index;
                     // Row count comes from the weight check above; for example, 2 items under the
                     // limit give 3 rows. State 0 then drives the list.
                     this.mapPanel.init(rowCount, 68, 54, 32, 6, true, false, false);
                     this.mapPanel.setItemPainter(this);
                     WidgetStack.getInstance().push(this.mapPanel);
                     state = 0;
                  } else if ((item = this.partyController.getItem(this.partyController.getSelectedSlot())) != null) {
                     RecordGroup records = this.partyController.getOwner().getExtra();
                     MessageBox.getSecondaryInstance().showConfirmStyled(item.item.buildTooltip(records, this.partyController.remapType(item.item.getSlot()), false).toString(), (byte)1);
                     WidgetStack.getInstance().push(MessageBox.getSecondaryInstance());
                  } else {
                     this.confirmDialog = new MatchPanel(BagScreen.getInstance().filter(this));
                     state = 107;
                  }

                  return;
               }

               // Key 22 returns to the tabs from anywhere in the grid.
               if (key == 22) {
                  state = 102;
               } else if (key == 3 & this.partyController.getSelectedSlot() % 6 == 0) {
                  // up on the first row goes back to the tabs
                  state = 102;
               } else {
                  this.partyController.moveCursor(key);
               }
            }
         } else {
            MessageBox messageBox;
            if (state == 107) {
               // The remapped slot is sent, and the flag was cleared first so an older reply is
               // not taken for this one.
               if ((result = this.confirmDialog.onKey(key)).code == 0) {
                  ItemView selected = this.confirmDialog.getSelected();
                  PacketDispatcher.getGroupHandler().hasName = false;
                  byte slotType = this.partyController.remapType(selected.item.getSlot());
                  PacketDispatcher.getGroupHandler().sendMoveItem((byte)0, selected.item.getId(), slotType);
                  state = this.stateConfirm;
                  return;
               }

               if (result.code == 1) {
                  state = 101;
               }
            } else if (state == 103) {
               // The MessageBox reads the key itself here; dismissing it resumes the state saved
               // in phase.
               if ((result = MessageBox.getInstance().handleKey2(key)).code == 1) {
                  WidgetStack.getInstance().pop();
                  state = this.phase;
               }
            } else if (state == this.stateReturn) {
               if (result.code == 1) {
                  WidgetStack.getInstance().pop();
                  state = 0;
               }
            } else if (state == 0) {
               // In the list state, a type-2 top widget confirms the removal menu, a type-1 top
               // widget opens it, and otherwise the key acts on the list.
               if (WidgetStack.getInstance().getTopType() == 2) {
                  if (result.code == 0) {
                     WidgetStack.getInstance().pop();
                     WidgetStack.getInstance().push(new LoadingScreen());
                     item = WeightPanel.getInstance().get((int)this.mapPanel.getCursorIndex());
                     PacketDispatcher.getGroupHandler().hasMode = false;
                     short itemId = item.item.getId();
                     // Request body: index 788, two zero bytes, then the item id as a short.
                     // update reads the reply in stateRemove.
                     ReaderState packet = new ReaderState();
                     packet.setIndex(788);
                     packet.writeBytes(new byte[2]);
                     packet.writeShort(itemId);
                     PacketDispatcher.getGroupHandler().writeTo(packet);
                     state = this.stateRemove;
                  } else if (result.code == 1) {
                     WidgetStack.getInstance().pop();
                  }
               } else if (WidgetStack.getInstance().getTopType() == 1) {
                  if (result.code == 0) {
                     OptionMenu.getInstance().show(new String[]{"cất"}, -1, -1);
                     WidgetStack.getInstance().push(OptionMenu.getInstance());
                  } else if (result.code == 1) {
                     WidgetStack.getInstance().pop();
                  }
               } else if (result.code == 0) {
                  WeightPanel.getInstance().recalcTotal();
                  // The last row is the equip entry only while under the limit. The picker is
                  // built while state is still 0, so matches keeps only category-400 items.
                  if (this.mapPanel.getCursorIndex() == this.mapPanel.getItemCount() - 1 && WeightPanel.getInstance().getTotal() < WeightPanel.getInstance().getLimit()) {
                     this.confirmDialog = new MatchPanel(BagScreen.getInstance().filter(this));
                     WidgetStack.getInstance().pop();
                     state = this.stateSlotPick;
                  } else {
                     item = WeightPanel.getInstance().get((int)this.mapPanel.getCursorIndex());
                     messageBox = MessageBox.getSecondaryInstance();
                     messageBox.showConfirmStyled(item.item.getTooltip().toString(), (byte)1);
                     WidgetStack.getInstance().push(MessageBox.getSecondaryInstance());
                  }
               } else if (result.code == 1) {
                  WidgetStack.getInstance().pop();
                  state = 101;
               }
            } else if (state == this.stateSlotPick) {
               // Both checks run on the same result. Code 0 sends the selection, and code 1
               // restores the list that was popped before the picker opened.
               if ((result = this.confirmDialog.onKey(key)).code == 0) {
                  item = this.confirmDialog.getSelected();
                  PacketDispatcher.getGroupHandler().hasRoute = false;
                  PacketDispatcher.getGroupHandler().sendSelect(item.item.getId());
                  state = this.stateItemUse;
               }

               if (result.code == 1) {
                  WidgetStack.getInstance().push(this.mapPanel);
                  state = 0;
               }
            } else if (state == this.stateTrade) {
               // Confirming the trade panel only changes state; update then waits for the notice
               // reply.
               if ((result = this.tradePanel.onKey(key)).code == 0) {
                  state = this.stateNotice;
               } else if (result.code == 1) {
                  state = 101;
               }
            }
         }
      }

   }

   public final void paint(Graphics graphics) {
      // Picker states (107, stateConfirm, and 103 on its way back to 107) draw only the tab bar
      // behind the picker. States below 5 belong to the slot-11 list.
      if (state != 107 && (state != 103 || this.phase != 107) && state != this.stateConfirm) {
         if (state < 5) {
            UiRenderer.drawHeaderTab(graphics, GraphicsUtil.getCaptionSprites(), 3);
            UiRenderer.drawMenuHint(graphics);
         } else {
            UiRenderer.drawTabs(graphics, state == 102);
            // The grid cursor shows only while the grid has focus.
            this.partyController.setCursorVisible(state == 101);
            this.partyController.render(graphics);
         }
      } else {
         UiRenderer.drawTabs(graphics, state == 102);
      }

      WidgetStack.getInstance().paintAll(graphics);
      // Overlays are drawn over the widget stack. The picker shows in 107 and stateSlotPick, and
      // the picker plus a loading mark while a picker request waits. State 103 shows the
      // MessageBox, with the picker behind it when returning to 107. The trade panel shows in
      // stateTrade and stateNotice.
      if (state != 107 && state != this.stateSlotPick) {
         if (state != this.stateConfirm && state != this.stateItemUse) {
            if (state == 103) {
               if (this.phase == 107) {
                  this.confirmDialog.render(graphics);
               }

               MessageBox.getInstance().paint(graphics);
            } else if (state == this.stateTrade) {
               this.tradePanel.render(graphics);
            } else if (state == this.stateNotice) {
               this.tradePanel.render(graphics);
               UiRenderer.drawLoading(graphics);
            }
         } else {
            this.confirmDialog.render(graphics);
            UiRenderer.drawLoading(graphics);
         }
      } else {
         this.confirmDialog.render(graphics);
      }

   }

   /**
    * Filter for BagScreen.filter. In state 0 it keeps category-400 items. Otherwise an item needs
    * equip flag 1 and a slot type that fits the selected grid slot: slot 4 accepts types 1 and 2,
    * and slots 8 and 9 accept types 9 and 10. Slot 11 has no case, so it matches nothing.
    */
   public final boolean matches(ItemView item) {
      if (state == 0) {
         return item.item.getCategory() == 400;
      }

      if (item.item.getEquipFlag() != 1) {
         return false;
      }

      byte type = item.item.getSlot();
      switch(this.partyController.getSelectedSlot()) {
      case 0:
         if (type == 5) {
            return true;
         }
         break;
      case 1:
         if (type == 11) {
            return true;
         }
         break;
      case 2:
         if (type == 4) {
            return true;
         }
         break;
      case 3:
         if (type == 6) {
            return true;
         }
         break;
      case 4:
         if (type == 1) {
            return true;
         }

         if (type == 2) {
            return true;
         }
         break;
      case 5:
         if (type == 8) {
            return true;
         }
         break;
      case 6:
         if (type == 7) {
            return true;
         }
         break;
      case 7:
         if (type == 12) {
            return true;
         }
         break;
      case 8:
      case 9:
         if (type == 9) {
            return true;
         }

         if (type == 10) {
            return true;
         }
         break;
      case 10:
         if (type == 3) {
            return true;
         }
      }

      return false;
   }

   /**
    * Draws one mapPanel row. The index equal to the WeightPanel count is the extra equip row;
    * other rows draw the item icon and the name in its slot colour. Text sits half a line above y
    * with anchor 20, which is Graphics TOP | LEFT.
    */
   public final void paintRow(Graphics graphics, int index, int x, int y) {
      ItemView item;
      if (index == WeightPanel.getInstance().getCount()) {
         GameUtil.drawStringColored(graphics, "Trang bị bùa hộ mệnh", x + 35, y - Fonts.lineHeight / 2, 20, 16777215);
      } else {
         item = WeightPanel.getInstance().get(index);
         item.draw(graphics, x + 14, y, true);
         GameUtil.drawStringColored(graphics, item.item.getName(), x + 35, y - Fonts.lineHeight / 2, 20, item.item.getSlotColor());
      }

   }
}
