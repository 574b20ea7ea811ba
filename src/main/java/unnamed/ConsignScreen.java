/*
 * Lets the player pick an item from the bag and send a consignment request for it, using the
 * inherited state field as a state machine. Key handling moves from the tab bar (102) to the item
 * list (101), then a confirmation box (104), then a quantity panel (108). After the request is
 * sent, the screen waits in 106 until update sees the consign handler's reply. The item id and
 * count chosen in 108 are kept in fields so that, on success, update can remove that quantity from
 * the local list.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ConsignScreen extends unnamed.Scene implements unnamed.RowPainter, unnamed.ItemFilter {
   private unnamed.ItemListView selector;
   private unnamed.ItemList orders;
   private unnamed.ChoicePanel meter;
   /**
    * Holds the id of the item being consigned, not a quantity; update reads it back to trim the
    * list.
    */
   private short amount;
   /**
    * Count chosen in the quantity panel for the pending request.
    */
   private byte slots;
   public static unnamed.SpriteBase config;
   /**
    * Sent as the mode byte of the request; 1 and 0 also pick the ChoicePanel's first argument, 0
    * and 1 respectively.
    */
   public static byte mode;

   public final void update() {
      // Only the waiting state polls; countSet is cleared before each send, so a set flag here is
      // the reply to this screen's request.
      if (this.state == 106) {
         unnamed.MapPacket reply = unnamed.PacketDispatcher.getConsignHandler();
         if (reply.countSet) {
            // Clearing the flag consumes the reply so the next update does not show the message
            // again.
            reply.countSet = false;
            byte type = reply.countMode;
            StringBuffer buffer = new StringBuffer();
            // Mode 0 is success: the fee is appended, and the sent count of the sent item id is
            // removed from the list. The view's row count is then resynced so the view does not
            // index past the shrunken list.
            if (type == 0) {
               buffer.append("Lô hàng đã bắt đầu, phí lưu ký");
               buffer.append(unnamed.GameUtil.formatMoney(reply.countValue));
               this.orders.reduceById(this.amount, this.slots);
               this.selector.setItemCount(this.orders.getCount());
            } else {
               // Any other mode shows the server's text, which is then nulled so it is not reused.
               buffer.append(reply.countText);
               unnamed.MapPacket replyAlias = reply;
               reply.countText = null;
            }

            this.push(new unnamed.Message(buffer.toString()));
            this.state = 101;
         }
      }
   }

   public final void init() {
      initConfig();
      // The filter is this screen, whose matches accepts everything, so the list holds every bag
      // item.
      this.orders = unnamed.BagScreen.getInstance().filter(this);
      this.selector = new unnamed.ItemListView(this.orders, true, this.orders.getCapacity(), (byte)0, false);
      this.selector.setRowPainter(this);
      this.selector.setFocused(false);
      this.state = 102;
   }

   public final void onKey(int key) {
      if (this.state == 102) {
         int keyCode = key;
         unnamed.ConsignScreen self = this;
         unnamed.KeyResult result;
         switch((result = unnamed.UiRenderer.keyAction(keyCode)).code) {
         case 0:
            // Entering an empty list is ignored, which keeps later get(getSelectedIndex()) calls
            // on a non-empty list.
            if (result.value == 97 || result.value == 101) {
               if (self.orders.getCount() > 0) {
                  self.state = 101;
                  self.selector.setFocused(true);
               }
               break;
            }

            // Switching tabs releases the panel and shared sprites before pushing the sibling
            // screen.
            if (result.value == 98) {
               self.reset();
               self.previous.push(new unnamed.ItemShopScreen());
               return;
            }

            if (result.value == 99) {
               self.reset();
               self.previous.push(new unnamed.ConsignmentScreen());
               return;
            }
            break;
         case 1:
            self.reset();
            self.pop();
         }

      } else {
         if (this.state == 101) {
            int keyCode = key;
            unnamed.ConsignScreen self = this;
            unnamed.KeyResult result;
            // Code 1 returns focus to the tabs; codes other than 0 and 1 are ignored.
            if ((result = self.selector.handleKey(keyCode)).code != 1) {
               if (result.code == 0) {
                  unnamed.ItemView item = self.orders.get(self.selector.getSelectedIndex());
                  unnamed.MessageBox box = unnamed.MessageBox.getSecondaryInstance();
                  unnamed.ItemView selected = item;
                  box.showConfirmStyled(item.item.getTooltip().toString(), (byte)1);
                  // Saving the prior state in phase lets a cancel in 104 return to it.
                  self.phase = self.state;
                  self.state = 104;
               }
               return;
            }

            self.selector.setFocused(false);
            self.state = 102;
         } else if (this.state == 104) {
            int keyCode = key;
            unnamed.ConsignScreen self = this;
            unnamed.KeyResult result;
            // Code 1 cancels back to phase; other nonzero codes keep the box open.
            if ((result = unnamed.MessageBox.getSecondaryInstance().handleKey2(keyCode)).code != 0) {
               if (result.code == 1) {
                  self.state = self.phase;
               }

               return;
            }

            unnamed.ItemView item = self.orders.get(self.selector.getSelectedIndex());
            unnamed.ItemView tierSource = item;
            unnamed.ItemView itemAlias = item;
            // Stackable items allow choosing up to their count, others exactly one
            byte value = item.item.isStackable() ? tierSource.getTier() : 1;
            // For a mode other than 0 or 1, no new panel is built here.
            if (mode == 1) {
               self.meter = new unnamed.ChoicePanel((byte)0, value, value);
            } else if (mode == 0) {
               self.meter = new unnamed.ChoicePanel((byte)1, value, value);
            }

            self.state = 108;
         } else if (this.state == 108) {
            int keyCode = key;
            unnamed.ConsignScreen self = this;
            unnamed.KeyResult result;
            if ((result = self.meter.handleKey2(keyCode)).code == 0) {
               unnamed.ItemView item;
               self.amount = (item = self.orders.get(self.selector.getSelectedIndex())).item.getId();
               self.slots = (byte)self.meter.getItemCount();
               // The count is cast to a byte first, so a count of 200 becomes -56. Like a zero
               // count or zero value, this keeps the panel open without sending.
               if (self.slots <= 0 || self.meter.getValue() <= 0) {
                  return;
               }

               unnamed.PacketDispatcher.getConsignHandler().countSet = false;
               unnamed.Connection2 packet = unnamed.PacketDispatcher.getConsignHandler();
               byte first = unnamed.Scene.context.getGroupId();
               byte second = unnamed.Scene.context.getSlotId();
               short itemId = self.amount;
               byte slotCount = self.slots;
               byte modeCode = mode;
               int valueCount = self.meter.getValue();
               byte modeByte = modeCode;
               byte slotByte = slotCount;
               short itemShort = itemId;
               byte secondByte = second;
               byte firstByte = first;
               unnamed.Connection2 packetCopy = packet;
               // Build and send the consignment request
               unnamed.ReaderState writer;
               (writer = new unnamed.ReaderState()).setIndex(2);
               writer.writeBytes(new byte[20]);
               writer.writeByte(firstByte);
               writer.writeByte(secondByte);
               writer.writeShort(itemShort);
               writer.writeByte(slotByte);
               writer.writeByte(modeByte);
               writer.writeInt(valueCount);
               packetCopy.writeTo(writer);
               // Enters the waiting state that update polls and paint draws with a loading
               // indicator.
               self.state = 106;
            } else if (result.code == 1) {
               // Cancelling the quantity panel returns to the list, not the confirmation box.
               self.state = 101;
            }
         }
      }

   }

   private void reset() {
      // Nulling the static config makes the next initConfig reload the consign image and frames.
      this.meter = null;
      config = null;
   }

   public final void paint(Graphics graphics) {
      // The tab bar is highlighted only while it has focus in state 102.
      unnamed.UiRenderer.drawTabs(graphics, this.state == 102);
      if (this.state == 102) {
         this.drawPanel(graphics);
      } else if (this.state == 101) {
         this.drawPanel(graphics);
      } else if (this.state == 104) {
         this.drawPanel(graphics);
         unnamed.MessageBox.getSecondaryInstance().paint(graphics);
      } else if (this.state == 105) {
         this.drawPanel(graphics);
         unnamed.MessageBox.getSecondaryInstance().paint(graphics);
         unnamed.OptionMenu.getInstance().paint(graphics);
      } else if (this.state == 108) {
         this.drawPanel(graphics);
         this.meter.paint(graphics);
      } else if (this.state == 106) {
         this.drawPanel(graphics);
         unnamed.UiRenderer.drawLoading(graphics);
      }

   }

   private void drawPanel(Graphics g) {
      unnamed.UiRenderer.drawMenuHint(g);
      this.selector.paint(g);
   }

   public final void paintRow(Graphics graphics, int index, int x, int y) {
      // Row callback from the list view; index refers to the same filtered list the view was built
      // from.
      unnamed.ItemScreen.drawPriceBox(graphics, this.orders.get(index), x, y, false);
   }

   public static void initConfig() {
      // Built once and shared across instances until reset clears it.
      if (config == null) {
         config = new unnamed.SpriteBase();
         config.image = unnamed.GraphicsUtil.loadUiImage("consign");
         // Sprite frames: x, y, width, height
         short[][] rows = new short[][]{{43, 0, 43, 13}, {0, 0, 43, 13}, {0, 26, 107, 11}, {0, 37, 107, 11}, {0, 48, 107, 11}, {5, 13, 26, 13}, {31, 13, 9, 13}, {47, 13, 24, 13}, {72, 70, 23, 11}, {0, 59, 23, 11}, {24, 70, 23, 11}, {0, 70, 23, 11}, {72, 59, 23, 11}, {48, 59, 23, 11}, {24, 59, 23, 11}, {48, 70, 23, 11}, {0, 81, 60, 11}, {0, 13, 26, 13}};
         short[][] rowsCopy = rows;
         unnamed.SpriteBase config = unnamed.ConsignScreen.config;
         short[][] rowsAlias = rowsCopy;
         unnamed.SpriteBase configAlias = config;
         config.frames = rowsAlias;
      }

   }

   public final boolean matches(unnamed.ItemView item) {
      // Accepts every item, so nothing in the bag is excluded.
      return true;
   }
}
