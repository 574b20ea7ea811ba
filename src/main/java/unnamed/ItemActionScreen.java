/*
 * Runs the bag screen: it lists the player's bag, builds an action menu for the selected item,
 * sends the chosen action to the server and shows the reply. onKey moves a byte state machine
 * forward, usually ending by clearing a reply flag on a PacketDispatcher handler, sending a
 * request and switching to a waiting state. update is called repeatedly; when the flag for the
 * awaited reply is set it clears it, applies the change to BagScreen, equipment or the list, shows
 * a MessageBox and moves to state 103. Menus and message boxes live on the shared WidgetStack, and
 * paint draws the list, a loading overlay while waiting, then the stack.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Also serves as the ItemFilter passed to inventory.filter for the inlay picker, through matches
 * at the end of the class.
 */
public final class ItemActionScreen extends Scene implements ItemFilter {
   /**
    * These per-instance state codes (2 to 15) share the state field with the literal codes 101 to
    * 111 used below, so the two ranges must stay distinct.
    */
   private byte soldState = 2;
   private byte chooseLevelState = 4;
   private byte batchState = 6;
   private byte identifyState = 7;
   private byte identifyDoneState = 8;
   private byte enchantState = 9;
   private byte equipState = 10;
   private byte equipModState = 11;
   private byte refreshState = 12;
   private byte inspectState = 13;
   private byte magicChainState = 14;
   private byte inspectConfirmState = 15;
   /**
    * Handed to UiRenderer.setData in init before the page index is set.
    */
   public static final byte[] codes = new byte[]{18, 20, 21, 19, -42};
   /**
    * Indexed by menu id, not by menu row: entry k is the label shown for id k, so the order here
    * must match the ids assigned while building the menu in onKey.
    */
   private final String[] messages = new String[]{"vứt đi", "rao bán", "nhận dạng", "sử dụng", "thiết bị", "thiết bị", "Mở", "khảm", "", "sử dụng", "Nhiệm vụ", "phân giải", "Loại bỏ đá quý", "Cải tiến rõ ràng", "Đặt dây chuyền ma thuật"};
   /**
    * menuLabels and menuIds are parallel: row i of the option menu shows menuLabels[i] and
    * performs action menuIds[i]; only the first menuCount entries are filled.
    */
   private String[] menuLabels;
   private int[] menuIds;
   private int menuCount;
   /**
    * List view over inventory; its selected index is the item every action works on.
    */
   private ItemListView itemPanel;
   private ItemList inventory;
   private MatchPanel inspectPanel;
   private ItemList inspectTarget;
   private byte selectedSlot;
   private TermPickScreen identifyPanel;
   /**
    * Id of the item the tooltip or enchant reply refers to; removeUntilTarget walks the cursor
    * back to the row holding this id.
    */
   private short pendingItemId;
   /**
    * Which confirmation is open while in state 104: 0 discard, 2 to 6 the server actions handled
    * in the state 104 branch of onKey.
    */
   private byte confirmMode;
   private Panel disassemblePanel;
   /**
    * Same object as PacketDispatcher.getGroupHandler(), cached in init.
    */
   private InventoryState playerData;

   /**
    * Polled once per frame. Each waiting state looks only at its own reply flag, and the request
    * side cleared that flag just before sending, so only a reply that arrives after the send can
    * end the wait.
    */
   public final void update() {
      if (this.state == this.soldState) {
         // Reply to the discard request: reduceAt takes selectedSlot units off the selected row,
         // and the list count is refreshed because the row may have vanished.
         if (PacketDispatcher.getGroupHandler().hasTier) {
            StringBuffer buffer = new StringBuffer();
            BagScreen.getInstance().reduceAt(this.itemPanel.getSelectedIndex(), this.selectedSlot);
            this.itemPanel.setItemCount(BagScreen.getInstance().getCount());
            buffer.append("Mặt hàng đã bị loại bỏ.");
            MessageBox.getInstance().showText(buffer.toString());
            WidgetStack.getInstance().push(MessageBox.getInstance());
            this.state = 103;
         }
      } else if (this.state == this.batchState) {
         // Reply to the sort command from startBatch: the loading screen it pushed is popped, and
         // the list view is rebuilt from scratch because the order of the whole bag may have
         // changed.
         if (PacketDispatcher.getGroupHandler().hasSkills) {
            // Cleared here, before the check at the end of update reads the same flag on the same
            // handler object, so a sort reply is handled only by this branch.
            PacketDispatcher.getGroupHandler().hasSkills = false;
            WidgetStack.getInstance().pop();
            this.inventory = BagScreen.getInstance();
            this.itemPanel = new ItemListView(this.inventory, true, BagScreen.getInstance().getCapacity(), (byte)0, false);
            StringBuffer buffer;
            (buffer = new StringBuffer()).append("Ba lô được tổ chức.");
            MessageBox.getInstance().showText(buffer.toString());
            WidgetStack.getInstance().push(MessageBox.getInstance());
            this.state = 103;
         }
      } else if (this.state == this.identifyDoneState) {
         BroadcastPacket notice;
         // Waits on the system handler, not the group handler, for the result of the identify
         // panel.
         if ((notice = PacketDispatcher.getSystemHandler()).hasTag) {
            notice.hasTag = false;
            // Only non-empty text is shown; the box is pushed either way.
            if (notice.tagText.length() > 0) {
               MessageBox.getInstance().showText(notice.tagText);
               notice.tagText = null;
            }

            WidgetStack.getInstance().push(MessageBox.getInstance());
            this.state = 103;
         }
      } else if (this.state == this.enchantState) {
         InventoryState handler;
         // Reply to menu id 2. altKind 0 means success and carries the new item; 1 to 3 pick a
         // message, and any other value leaves the buffer empty.
         if ((handler = PacketDispatcher.getGroupHandler()).hasAlt) {
            handler.hasAlt = false;
            byte result = handler.altKind;
            StringBuffer buffer = new StringBuffer();
            if (result == 0) {
               // The bag entry with the same id is swapped for the item from the reply, then the
               // cursor is moved back onto it and its new tooltip is opened in the secondary box.
               BagScreen.getInstance().replaceById(this.pendingItemId, handler.altItem);
               this.removeUntilTarget();
               ItemView altItem;
               StringBuffer description = (altItem = handler.altItem).item.getTooltip();
               handler.clearTexts();
               MessageBox.getSecondaryInstance().showConfirmStyled(description.toString(), (byte)1);
               WidgetStack.getInstance().push(MessageBox.getSecondaryInstance());
               // Back to browsing with the tooltip box on top, which is the state-101 case handled
               // by the top-type check in onKey.
               this.state = 101;
            } else {
               if (result == 1) {
                  buffer.append("Mặt hàng ở vị trí này không tồn tại");
               } else if (result == 2) {
                  buffer.append("Mục này không yêu cầu nhận dạng");
               } else if (result == 3) {
                  buffer.append("[Cuộn giám định] là bắt buộc.");
               }

               MessageBox.getInstance().showStyled(buffer.toString(), (byte)1);
               WidgetStack.getInstance().push(MessageBox.getInstance());
               this.state = 103;
            }
         }
      } else if (this.state == this.equipState) {
         // Reply to sendMoveItem from menu id 4. On success the item leaves the bag and goes into
         // the equipment slot the server names in nameCode; on failure the server's own text is
         // shown.
         if (PacketDispatcher.getGroupHandler().hasName) {
            PacketDispatcher.getGroupHandler().hasName = false;
            byte result = PacketDispatcher.getGroupHandler().nameType;
            StringBuffer buffer = new StringBuffer();
            if (result == 0) {
               // Still uses the selected index, so the cursor must not move between sending and
               // this reply.
               ItemView equipped = this.inventory.get(this.itemPanel.getSelectedIndex());
               ItemList group = BagScreen.getInstance();
               ItemView inventory = equipped;
               group.removeById(equipped.item.getId());
               EquipSlots.getInstance().setSlot(PacketDispatcher.getGroupHandler().nameCode, (byte)1, equipped);
               buffer.append("Được trang bị 【");
               ItemView itemStack = equipped;
               buffer.append(equipped.item.getName());
               buffer.append("】。");
            } else {
               buffer.append(PacketDispatcher.getGroupHandler().nameText);
               PacketDispatcher.getGroupHandler().clearTexts();
            }

            MessageBox.getInstance().showText(buffer.toString());
            WidgetStack.getInstance().push(MessageBox.getInstance());
            this.state = 103;
         }
      } else if (this.state == this.equipModState) {
         // Reply to sendSelect from menu id 5 (category 400). On success the bag item gets the id
         // from the reply and is moved into WeightPanel; codes 3 to 6 have fixed texts and any
         // other code is shown as its number.
         if (PacketDispatcher.getGroupHandler().hasRoute) {
            PacketDispatcher.getGroupHandler().hasRoute = false;
            byte result = PacketDispatcher.getGroupHandler().routeKind;
            StringBuffer buffer = new StringBuffer();
            if (result == 0) {
               ItemView equipped = this.inventory.get(this.itemPanel.getSelectedIndex());
               ItemList playerInventory = BagScreen.getInstance();
               ItemView removed = equipped;
               playerInventory.removeById(equipped.item.getId());
               equipped.setItemId(PacketDispatcher.getGroupHandler().routeId);
               WeightPanel.getInstance().append(equipped);
               buffer.append("【");
               ItemView shown = equipped;
               buffer.append(equipped.item.getName());
               buffer.append("】 Được trang bị.");
            } else if (result == 3) {
               buffer.append("Bạn không có cấp độ cần thiết cho mặt hàng này.");
            } else if (result == 4) {
               buffer.append("Khe bùa hộ mệnh đã đầy.");
            } else if (result == 5) {
               buffer.append("Không thể trang bị các vật phẩm không xác định.");
            } else if (result == 6) {
               buffer.append("Vật phẩm này chỉ có thể được trang bị một lần.");
            } else {
               buffer.append("option = ".concat(String.valueOf(result)));
            }

            MessageBox.getInstance().showText(buffer.toString());
            WidgetStack.getInstance().push(MessageBox.getInstance());
            this.state = 103;
         }
      } else if (this.state == this.refreshState) {
         if (PacketDispatcher.getGroupHandler().hasAltText) {
            PacketDispatcher.getGroupHandler().hasAltText = false;
            MessageBox.getInstance().showText(PacketDispatcher.getGroupHandler().altText);
            PacketDispatcher.getGroupHandler().clearTexts();
            WidgetStack.getInstance().push(MessageBox.getInstance());
            this.state = 103;
         }

         if (PacketDispatcher.getGroupHandler().hasTitle) {
            PacketDispatcher.getGroupHandler().hasTitle = false;
            // Refreshes the inventory reference on the reply to the consume request (confirm mode
            // 2).
            this.inventory = BagScreen.getInstance();
            MessageBox.getInstance().showText(PacketDispatcher.getGroupHandler().title);
            PacketDispatcher.getGroupHandler().clearTexts();
            WidgetStack.getInstance().push(MessageBox.getInstance());
            this.state = 103;
         }

         // The remaining four flags are on the forge handler and answer confirm modes 3 to 6 in
         // that order.
         if (PacketDispatcher.getForgeHandler().hasThirdInfo) {
            PacketDispatcher.getForgeHandler().hasThirdInfo = false;
            MessageBox.getInstance().showText(PacketDispatcher.getForgeHandler().thirdText);
            PacketDispatcher.getForgeHandler().clearFields();
            WidgetStack.getInstance().push(MessageBox.getInstance());
            this.state = 103;
         }

         if (PacketDispatcher.getForgeHandler().hasLabel) {
            PacketDispatcher.getForgeHandler().hasLabel = false;
            MessageBox.getInstance().showText(PacketDispatcher.getForgeHandler().labelText);
            PacketDispatcher.getForgeHandler().clearFields();
            WidgetStack.getInstance().push(MessageBox.getInstance());
            this.state = 103;
         }

         if (PacketDispatcher.getForgeHandler().hasAuthor) {
            PacketDispatcher.getForgeHandler().hasAuthor = false;
            MessageBox.getInstance().showText(PacketDispatcher.getForgeHandler().authorText);
            PacketDispatcher.getForgeHandler().clearFields();
            WidgetStack.getInstance().push(MessageBox.getInstance());
            this.state = 103;
         }

         if (PacketDispatcher.getForgeHandler().hasNote) {
            PacketDispatcher.getForgeHandler().hasNote = false;
            MessageBox.getInstance().showText(PacketDispatcher.getForgeHandler().noteText);
            PacketDispatcher.getForgeHandler().clearFields();
            WidgetStack.getInstance().push(MessageBox.getInstance());
            this.state = 103;
         }
      } else if (this.state == this.magicChainState) {
         GuildInfoPacket handler;
         if ((handler = PacketDispatcher.getForgeHandler()).hasFourth) {
            handler.hasFourth = false;
            if (handler.fourthType == 0) {
               ItemView icon;
               this.inventory.replaceById((icon = handler.fourthIcon).item.getId(), handler.fourthIcon);
            }

            MessageBox.getInstance().showText(handler.fourthName);
            handler.clearFields();
            WidgetStack.getInstance().push(MessageBox.getInstance());
            this.state = 103;
         }
      } else if (this.state == 101 || this.state == 105 || this.state == 111) {
         this.itemPanel.setItemCount(this.inventory.getCount());
      }

      // In state 101 the cursor is snapped back to pendingItemId only while a type-1 widget (the
      // tooltip box) is on top; in states 104 and 105 it is snapped every frame. This keeps the
      // selected index on the item the menu was built for.
      if (this.state == 101
         ? WidgetStack.getInstance().getTopType() == 1
         : this.state == 105 || this.state == 104) {
         this.removeUntilTarget();
      }

      if (this.state == 111) {
         this.disassemblePanel.update();
      }

      // A sort reply not consumed by the batch branch above (for example one arriving in another
      // state) with skillMode 1 repoints the list at the bag with its current capacity.
      if (this.playerData.hasSkills) {
         this.playerData.hasSkills = false;
         if (this.playerData.skillMode == 1) {
            this.itemPanel.setSource(BagScreen.getInstance(), BagScreen.getInstance().getCapacity());
         }
      }
   }

   /**
    * Moves the cursor up one row at a time until the row holds pendingItemId or row 0 is reached;
    * nothing is removed. Example: cursor 5, item at row 3: 5 to 4 to 3, then stop. If the id is
    * not found the cursor ends at 0.
    */
   private void removeUntilTarget() {
      while (this.itemPanel.getSelectedIndex() > 0) {
         int cursor = this.itemPanel.getSelectedIndex();
         ItemView remove;
         if ((remove = this.inventory.get(cursor)).item.getId() == this.pendingItemId) {
            break;
         }

         this.itemPanel.setCursor(cursor - 1);
      }
   }

   public final void init() {
      // Resets the shared widget stack and tab renderer, builds an unfocused list over the bag and
      // opens in state 102, where keys go to the tab bar.
      GameController.overlayHidden = false;
      this.playerData = PacketDispatcher.getGroupHandler();
      GameController.getInstance().setTransitioning(true);
      WidgetStack.getInstance().clear();
      UiRenderer.setData(codes);
      UiRenderer.setPageIndex(1);
      this.inventory = BagScreen.getInstance();
      this.itemPanel = new ItemListView(this.inventory, true, BagScreen.getInstance().getCapacity(), (byte)0, false);
      this.itemPanel.setFocused(false);
      // Clears any earlier sort reply so the check at the end of update does not reset the new
      // list on the first frame.
      this.playerData.hasSkills = false;
      UiRenderer.showMessage(new StringBuffer("theo").append(GameConfig.leftSoftKeyLabel)
         .append("hoặc")
         .append(GameConfig.centerKeyLabel)
         .append("Để bắt đầu chọn, nhấn")
         .append(GameConfig.starKeyLabel)
         .append("Sắp xếp ba lô của bạn")
         .toString());
      // 102 is the tab bar state: the list is drawn but not focused.
      this.state = 102;
   }

   /**
    * Keys go to the disassemble panel alone in state 111; otherwise the widget stack gets each key
    * first and its result is read by the state branches below.
    */
   public final void onKey(int index) {
      if (this.state == 111) {
         KeyResult result;
         // Codes 0 and 1 both end the panel and return to the list.
         if ((result = this.disassemblePanel.onKey(index)).code == 0 || result.code == 1) {
            this.enterIdle((byte)101);
         }
      } else {
         KeyResult keyResult = WidgetStack.getInstance().dispatchKey(index);
         if (this.state == 102) {
            KeyResult result;
            // Tab bar: code 1 leaves the scene, code 0 with value 97 or 101 moves focus into the
            // list, 98 and 99 open other screens, and key index 11 starts a bag sort.
            if ((result = UiRenderer.keyAction(index)).code == 1) {
               WidgetStack.getInstance().clear();
               this.pop();
            } else if (result.code == 0) {
               if (result.value != 101 && result.value != 97) {
                  if (result.value == 98) {
                     WidgetStack.getInstance().clear();
                     this.forward(new StatAllocScreen());
                  } else if (result.value == 99) {
                     WidgetStack.getInstance().clear();
                     this.forward(new BattleEquipScreen());
                  }
               } else {
                  this.itemPanel.setFocused(true);
                  this.state = 101;
               }
            } else if (index == 11) {
               this.startBatch();
            }
         } else if (this.state == 101) {
            // A type-1 widget on top means the tooltip box opened below is showing; confirming it
            // opens the action menu and cancelling closes it.
            if (WidgetStack.getInstance().getTopType() == 1) {
               if (keyResult.code == 0) {
                  if (BagScreen.getInstance().getCount() > 0) {
                     this.itemPanel.setFocused(false);
                     this.menuCount = 0;
                     ItemView selected = BagScreen.getInstance().get(this.itemPanel.getSelectedIndex());
                     // Ten slots is the most the rules below can add: one each for ids 2, 7, 10,
                     // 1, 11, 12, 0, 13, 14, plus one of 3, 6, 5, 4 or 9 from the exclusive chain.
                     this.menuIds = new int[10];
                     if (selected.item.getEquipFlag() == 0) {
                        this.menuIds[this.menuCount++] = 2;
                     }

                     // This chain is exclusive: sort order 1 gives id 3, else category 900 gives
                     // id 6, else equip flag 1 gives id 5 for category 400 and id 4 otherwise,
                     // else sort order 2 or 3 gives id 9.
                     if (selected.item.getSortOrder() == 1) {
                        this.menuIds[this.menuCount++] = 3;
                     } else if (selected.item.getCategory() == 900) {
                        this.menuIds[this.menuCount++] = 6;
                     } else if (selected.item.getEquipFlag() == 1) {
                        if (selected.item.getCategory() == 400) {
                           this.menuIds[this.menuCount++] = 5;
                        } else {
                           this.menuIds[this.menuCount++] = 4;
                        }
                     } else if (selected.item.getSortOrder() == 2 || selected.item.getSortOrder() == 3) {
                        this.menuIds[this.menuCount++] = 9;
                     }

                     // Id 7 (inlay) is offered only while the item has fewer attributes than its
                     // rarity value, e.g. 1 attribute with rarity 3.
                     if (selected.item.getStats() != null && selected.item.getStats().getAttrCount() < selected.item.getRarity()) {
                        this.menuIds[this.menuCount++] = 7;
                     }

                     if (selected.item.getQuestFlag() == 1) {
                        this.menuIds[this.menuCount++] = 10;
                     }

                     // Id 1 is always added, so the menu is never empty.
                     this.menuIds[this.menuCount++] = 1;
                     boolean canDisassemble;
                     byte quality;
                     // Disassembly (id 11) needs a slot other than 0 and 5 and one of categories
                     // 100 to 500 in steps of 100.
                     if ((quality = selected.item.getSlot()) != 0 && quality != 5) {
                        switch(selected.item.getCategory()) {
                           case 100:
                           case 200:
                           case 300:
                           case 400:
                           case 500:
                              canDisassemble = true;
                              break;
                           default:
                              canDisassemble = false;
                        }
                     } else {
                        canDisassemble = false;
                     }

                     if (canDisassemble) {
                        this.menuIds[this.menuCount++] = 11;
                     }

                     ItemAttributes attributes;
                     if ((attributes = selected.item.getStats()) != null && attributes.getAttrCount() > 0) {
                        this.menuIds[this.menuCount++] = 12;
                     }

                     if (selected.item.isTradeable()) {
                        this.menuIds[this.menuCount++] = 0;
                     }

                     // Id 13 needs a weapon or armor with upgrade level above 0; id 14 needs a
                     // weapon at upgrade level 12 or more.
                     if ((selected.item.isWeapon() || selected.item.isArmor())
                        && selected.item.getUpgrade1() != null
                        && selected.item.getUpgrade1().level > 0) {
                        this.menuIds[this.menuCount++] = 13;
                     }

                     if (selected.item.isWeapon() && selected.item.getUpgrade1() != null && selected.item.getUpgrade1().level >= 12) {
                        this.menuIds[this.menuCount++] = 14;
                     }

                     this.menuLabels = new String[this.menuCount];

                     for (int i = 0; i < this.menuCount; i++) {
                        this.menuLabels[i] = this.messages[this.menuIds[i]];
                     }

                     OptionMenu menu = OptionMenu.getInstance();
                     String[] labels = this.menuLabels;
                     // The -1 arguments are passed straight to OptionMenu.show.
                     menu.show(labels, -1, -1);
                     WidgetStack.getInstance().push(OptionMenu.getInstance());
                     // 105 is the open-menu state; the tooltip box stays under the menu.
                     this.state = 105;
                  }
               } else if (keyResult.code == 1) {
                  WidgetStack.getInstance().pop();
                  this.itemPanel.setFocused(true);
               }
            } else {
               KeyResult result;
               // Confirming a row remembers its id and opens its tooltip; code 1 hands focus back
               // to the tab bar.
               if ((result = this.itemPanel.handleKey(index)).code == 0) {
                  this.itemPanel.setFocused(false);
                  ItemView selected;
                  this.pendingItemId = (selected = this.inventory.get(this.itemPanel.getSelectedIndex())).item.getId();
                  StringBuffer description = selected.item.getTooltip();
                  MessageBox.getSecondaryInstance().showConfirmStyled(description.toString(), (byte)1);
                  WidgetStack.getInstance().push(MessageBox.getSecondaryInstance());
               } else if (result.code == 1) {
                  this.state = 102;
               } else if (index == 11) {
                  this.startBatch();
               }
            }
         } else {
            ItemView saved;
            if (this.state == 105) {
               if (keyResult.code == 1) {
                  WidgetStack.getInstance().pop();
                  this.enterIdle((byte)101);
                  this.itemPanel.setFocused(false);
               } else if (keyResult.code == 0) {
                  // Removes the menu and the tooltip box pushed under it in state 101.
                  WidgetStack.getInstance().popTwo(2);
                  saved = BagScreen.getInstance().get(this.itemPanel.getSelectedIndex());
                  int action;
                  // Turns the chosen row back into its action id; every branch below is keyed by
                  // id, not by row.
                  if ((action = this.menuIds[keyResult.value]) == 0) {
                     StringBuffer buffer;
                     (buffer = new StringBuffer()).append("Xác nhận hủy bỏ [");
                     buffer.append(saved.item.getName());
                     buffer.append("】?");
                     MessageBox.getSecondaryInstance().showConfirm(buffer.toString());
                     WidgetStack.getInstance().push(MessageBox.getSecondaryInstance());
                     // Discard goes through confirm mode 0 in state 104.
                     this.confirmMode = 0;
                     this.state = 104;
                  } else if (action == 1) {
                     (this.identifyPanel = new TermPickScreen()).setChannelType((byte)0);
                     this.identifyPanel.setTerm(saved);
                     this.state = this.identifyState;
                  } else if (action == 2) {
                     this.pendingItemId = saved.item.getId();
                     // Flag cleared before sending so only the reply to this request ends
                     // enchantState. The request is packet 806: two zero bytes, then the item id
                     // as a short.
                     PacketDispatcher.getGroupHandler().hasAlt = false;
                     Connection2 connection = PacketDispatcher.getGroupHandler();
                     short itemId = saved.item.getId();
                     ReaderState packet = new ReaderState();
                     packet.setIndex(806);
                     packet.writeBytes(new byte[2]);
                     packet.writeShort(itemId);
                     connection.writeTo(packet);
                     this.state = this.enchantState;
                  } else if (action == 3) {
                     // Only item code 10 is handled. The player uses it (PlayerCharacter2.equipItem),
                     // which tells the server (3/4) and takes one away from the bag.
                     if (saved.item.getCategory() == 10) {
                        GameContext.getInstance().getPlayer().equipItem(saved);
                        StringBuffer buffer;
                        (buffer = new StringBuffer()).append("Đã được sử dụng");
                        buffer.append(saved.item.getShortName());
                        buffer.append("】。");
                        MessageBox.getInstance().showText(buffer.toString());
                        WidgetStack.getInstance().push(MessageBox.getInstance());
                        this.state = 103;
                     }
                  } else if (action == 4) {
                     // Equip: the item's slot byte goes with its id, and the reply is handled in
                     // equipState.
                     PacketDispatcher.getGroupHandler().hasName = false;
                     byte typeCode = saved.item.getSlot();
                     InventoryState handler;
                     (handler = PacketDispatcher.getGroupHandler()).sendMoveItem((byte)1, saved.item.getId(), typeCode);
                     this.state = this.equipState;
                  } else if (action == 5) {
                     PacketDispatcher.getGroupHandler().hasRoute = false;
                     InventoryState handler;
                     (handler = PacketDispatcher.getGroupHandler()).sendSelect(saved.item.getId());
                     this.state = this.equipModState;
                  } else if (action == 6) {
                     // Packet 806 layout again, with index 816; the reply text is waited for in
                     // refreshState.
                     PacketDispatcher.getGroupHandler().hasAltText = false;
                     Connection2 connection = PacketDispatcher.getGroupHandler();
                     short itemId = saved.item.getId();
                     ReaderState packet = new ReaderState();
                     packet.setIndex(816);
                     packet.writeBytes(new byte[2]);
                     packet.writeShort(itemId);
                     connection.writeTo(packet);
                     this.state = this.refreshState;
                  } else if (action != 7) {
                     if (action == 9) {
                        StringBuffer buffer;
                        (buffer = new StringBuffer()).append("Được rồi để sử dụng");
                        buffer.append(saved.item.getShortName());
                        buffer.append("？");
                        MessageBox.getSecondaryInstance().showConfirm(buffer.toString());
                        WidgetStack.getInstance().push(MessageBox.getSecondaryInstance());
                        this.confirmMode = 2;
                        this.state = 104;
                     } else if (action == 10) {
                        // Menu id 10 shows a TargetPanel for the item in state 111, where it
                        // receives every key until it returns code 0 or 1.
                        this.disassemblePanel = new TargetPanel(saved.item.getId());
                        this.state = 111;
                     } else if (action == 11) {
                        MessageBox.getSecondaryInstance().showConfirm("Bạn có chắc chắn muốn tháo rời mục này không?");
                        WidgetStack.getInstance().push(MessageBox.getSecondaryInstance());
                        this.confirmMode = 3;
                        this.state = 104;
                     } else if (action == 12) {
                        MessageBox.getSecondaryInstance().showConfirm("Việc xóa sẽ hủy tất cả các mục trong ổ cắm. Bạn có chắc chắn muốn thực hiện việc này không?");
                        WidgetStack.getInstance().push(MessageBox.getSecondaryInstance());
                        this.confirmMode = 4;
                        this.state = 104;
                     } else if (action == 13) {
                        MessageBox.getSecondaryInstance()
                           .showConfirm(
                              "<COL=0xff0000|Thận trọng:> Việc xóa nâng cấp sẽ xóa <COL=0xff0000|cấp độ nâng cấp của thiết bị>."
                           );
                        WidgetStack.getInstance().push(MessageBox.getSecondaryInstance());
                        this.confirmMode = 5;
                        this.state = 104;
                     } else if (action == 14) {
                        MessageBox.getSecondaryInstance()
                           .showConfirm(
                              "Chuỗi ma thuật sẽ ngẫu nhiên nhận được các thuộc tính đã đặt và chuỗi ma thuật có thể được lặp lại. <COL=0xff0000|Xin lưu ý: Sau dây chuyền ma thuật, nếu bạn không phải là bộ đồ chuyên dụng hiện tại của nghề này, bạn sẽ không thể mặc nó! >Bạn có chắc chắn muốn tạo chuỗi ma thuật cho thiết bị này không?"
                           );
                        WidgetStack.getInstance().push(MessageBox.getSecondaryInstance());
                        this.confirmMode = 6;
                        this.state = 104;
                     }
                  } else {
                     // Action 7: the bag is narrowed with matches (categories 500, 600 and 700)
                     // and the result is offered in a MatchPanel that replaces the list while in
                     // inspectState.
                     this.inspectTarget = this.inventory.filter(this);
                     this.inspectPanel = new MatchPanel(this.inspectTarget, false);
                     this.state = this.inspectState;
                  }
               }
            } else if (this.state == 103) {
               // An information box is closed only by code 1, which returns to the list.
               if (keyResult.code == 1) {
                  WidgetStack.getInstance().pop();
                  this.itemPanel.setFocused(true);
                  this.state = 101;
               }
            } else {
               if (this.state == 104) {
                  if (keyResult.code == 0) {
                     WidgetStack.getInstance().pop();
                     saved = BagScreen.getInstance().get(this.itemPanel.getSelectedIndex());
                     if (this.confirmMode == 0) {
                        // Stackable items first ask how many to discard, with the stack's getTier
                        // value passed for both arguments; other items send their whole getTier
                        // value at once.
                        if (saved.item.isStackable()) {
                           NumberInput.getInstance().openSimple(saved.getTier(), saved.getTier());
                           WidgetStack.getInstance().push(NumberInput.getInstance());
                           this.state = this.chooseLevelState;
                        } else {
                           this.selectedSlot = saved.getTier();
                           InventoryState handler;
                           (handler = PacketDispatcher.getGroupHandler()).sendEquip(saved.item.getId(), this.selectedSlot);
                           // Reset after sending, so only a reply arriving from here on ends
                           // soldState.
                           PacketDispatcher.getGroupHandler().hasTier = false;
                           this.state = this.soldState;
                        }
                     } else if (this.confirmMode != 1) {
                        if (this.confirmMode == 2) {
                           // Mode 2 resends the 816 layout under index 818. Modes 3 to 6 use the
                           // forge handler and write only the item id, without the two leading
                           // zero bytes.
                           PacketDispatcher.getGroupHandler().hasTitle = false;
                           Connection2 connection = PacketDispatcher.getGroupHandler();
                           short itemId = saved.item.getId();
                           ReaderState packet = new ReaderState();
                           packet.setIndex(818);
                           packet.writeBytes(new byte[2]);
                           packet.writeShort(itemId);
                           connection.writeTo(packet);
                           this.state = this.refreshState;
                        } else if (this.confirmMode == 3) {
                           PacketDispatcher.getForgeHandler().hasThirdInfo = false;
                           Connection2 connection = PacketDispatcher.getForgeHandler();
                           short itemId = saved.item.getId();
                           ReaderState packet = new ReaderState();
                           packet.setIndex(5124);
                           packet.writeShort(itemId);
                           connection.writeTo(packet);
                           this.state = this.refreshState;
                        } else if (this.confirmMode == 4) {
                           PacketDispatcher.getForgeHandler().hasLabel = false;
                           Connection2 connection = PacketDispatcher.getForgeHandler();
                           short itemId = saved.item.getId();
                           ReaderState packet = new ReaderState();
                           packet.setIndex(5174);
                           packet.writeShort(itemId);
                           connection.writeTo(packet);
                           this.state = this.refreshState;
                        } else if (this.confirmMode == 5) {
                           PacketDispatcher.getForgeHandler().hasAuthor = false;
                           Connection2 connection = PacketDispatcher.getForgeHandler();
                           short itemId = saved.item.getId();
                           ReaderState packet = new ReaderState();
                           packet.setIndex(5184);
                           packet.writeShort(itemId);
                           connection.writeTo(packet);
                           this.state = this.refreshState;
                        } else if (this.confirmMode == 6) {
                           PacketDispatcher.getForgeHandler().hasNote = false;
                           Connection2 connection = PacketDispatcher.getForgeHandler();
                           short itemId = saved.item.getId();
                           ReaderState packet = new ReaderState();
                           packet.setIndex(5186);
                           packet.writeShort(itemId);
                           connection.writeTo(packet);
                           this.state = this.refreshState;
                        }
                     }
                  } else if (keyResult.code == 1) {
                     WidgetStack.getInstance().pop();
                     this.enterIdle((byte)101);
                  }
               } else if (this.state == this.chooseLevelState) {
                  if (keyResult.code == 1) {
                     WidgetStack.getInstance().pop();
                     this.itemPanel.setFocused(true);
                     this.state = 101;
                  } else if (keyResult.code == 0) {
                     WidgetStack.getInstance().pop();
                     saved = BagScreen.getInstance().get(this.itemPanel.getSelectedIndex());
                     // The chosen number is both sent to the server and kept in selectedSlot,
                     // because soldState reduces the stack by the same amount once the reply
                     // arrives.
                     this.selectedSlot = (byte)keyResult.value;
                     InventoryState handler;
                     (handler = PacketDispatcher.getGroupHandler()).sendEquip(saved.item.getId(), this.selectedSlot);
                     PacketDispatcher.getGroupHandler().hasTier = false;
                     this.state = this.soldState;
                  }
               } else if (this.state == this.identifyState) {
                  KeyResult result;
                  // Code 0 means the identify panel has sent its request; identifyDoneState then
                  // waits for the system handler's reply.
                  if ((result = this.identifyPanel.onKey(index)).code == 0) {
                     this.state = this.identifyDoneState;
                  } else if (result.code == 1) {
                     this.itemPanel.setFocused(true);
                     this.state = 101;
                  }
               } else if (this.state == this.inspectState) {
                  KeyResult result;
                  if ((result = this.inspectPanel.onKey(index)).code == 0) {
                     ItemView target = this.inventory.get(this.itemPanel.getSelectedIndex());
                     ItemView gem = this.inspectPanel.getSelected();
                     StringBuffer buffer;
                     (buffer = new StringBuffer()).append("Bạn có chắc chắn vào không");
                     buffer.append(target.getColoredName());
                     buffer.append("Được khảm");
                     buffer.append(gem.item.getName());
                     buffer.append("】?");
                     MessageBox.getSecondaryInstance().showConfirm(buffer.toString());
                     this.state = this.inspectConfirmState;
                  } else if (result.code == 1) {
                     this.enterIdle((byte)101);
                  }
               } else if (this.state == this.inspectConfirmState) {
                  KeyResult result;
                  if ((result = MessageBox.getSecondaryInstance().handleKey2(index)).code == 0) {
                     ItemView target = this.inventory.get(this.itemPanel.getSelectedIndex());
                     ItemView gem = this.inspectPanel.getSelected();
                     // Inlay request 5126: four zero bytes, then the target id and the gem id as
                     // shorts. Its reply is handled in magicChainState.
                     PacketDispatcher.getForgeHandler().hasFourth = false;
                     Connection2 connection = PacketDispatcher.getForgeHandler();
                     short targetId = target.item.getId();
                     short gemId = gem.item.getId();
                     ReaderState packet = new ReaderState();
                     packet.setIndex(5126);
                     packet.writeBytes(new byte[4]);
                     packet.writeShort(targetId);
                     packet.writeShort(gemId);
                     connection.writeTo(packet);
                     this.state = this.magicChainState;
                  } else if (result.code == 1) {
                     // Cancelling the question goes back to the gem list, not to the bag.
                     this.state = this.inspectState;
                  }
               }
            }
         }
      }
   }

   /**
    * Pushes a loading screen that batchState pops when the reply arrives, and clears the flag
    * first so an old reply cannot end the wait.
    */
   private void startBatch() {
      WidgetStack.getInstance().push(new LoadingScreen());
      PacketDispatcher.getGroupHandler().hasSkills = false;
      PacketDispatcher.getGroupHandler().sendCommand((byte)0);
      this.state = this.batchState;
   }

   // Always returns to the item list; the argument is not used.
   private void enterIdle(byte nextState) {
      this.state = 101;
      this.itemPanel.setFocused(true);
   }

   public final void paint(Graphics graphics) {
      // The tab bar is drawn as active only in state 102.
      UiRenderer.drawTabs(graphics, this.state == 102);
      if (this.state == this.inspectState) {
         this.inspectPanel.render(graphics);
      } else {
         Graphics target = graphics;
         ItemActionScreen screen = this;
         this.itemPanel.paint(graphics);
      }

      UiRenderer.drawMessage(graphics);
      // These are the states waiting on a server reply; the overlay stays until update moves to
      // state 103 or 101.
      if (this.state == this.soldState
         || this.state == this.equipState
         || this.state == this.equipModState
         || this.state == this.refreshState
         || this.state == this.enchantState
         || this.state == this.magicChainState) {
         UiRenderer.drawLoading(graphics);
      }

      // Drawn after the list and overlay so boxes and menus appear on top; the panels below are
      // drawn after the stack because they are not on it.
      WidgetStack.getInstance().paintAll(graphics);
      if (this.state == this.identifyState) {
         this.identifyPanel.render(graphics);
      } else if (this.state == this.identifyDoneState) {
         this.identifyPanel.render(graphics);
         UiRenderer.drawLoading(graphics);
      } else if (this.state == this.inspectConfirmState) {
         MessageBox.getSecondaryInstance().paint(graphics);
      } else if (this.state == 111) {
         this.disassemblePanel.render(graphics);
      }
   }

   /**
    * Used as the ItemFilter for the inlay picker: only categories 500, 600 and 700 are offered.
    */
   public final boolean matches(ItemView stack) {
      switch(stack.item.getCategory()) {
         case 500:
         case 600:
         case 700:
            return true;
         default:
            return false;
      }
   }
}
