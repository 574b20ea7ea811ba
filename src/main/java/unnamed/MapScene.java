/*
 * Shows a navigable world map as a tree of MapRegion levels and sends teleport and detail requests
 * from it. init loads images and queues the map description; update parses it in state 100 and
 * waits in state 0 until the current region's cells are ready; onKey drives browsing in state 101.
 * Choosing a cell descends into a sub-region, opens an option menu (105) or a confirm (104); menu
 * choices send a request and wait for the notify handler's reply in state 1 or 2, whose text is
 * shown in state 103. pop releases the tree and static images.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MapScene extends Scene {
   /**
    * Region currently displayed; MapRegion.root holds the top of the parsed tree.
    */
   private MapRegion region;
   public static Image arrowImage;
   public static Image arrowHighlightImage;
   public static Image numberImage;
   public static SpriteBase mapView;
   private byte stateReady = 0;
   /**
    * Per-instance state numbers: stateMenu waits for an effect reply and stateDialog for a title
    * reply, alongside the literal states 0 and 100 to 105.
    */
   private byte stateMenu = 1;
   private byte stateDialog = 2;
   /**
    * Serialized map tree; created in init only when null and dropped after parsing, so a later
    * init builds a new one.
    */
   private StoredAsset descAsset;

   public void update() {
      if (this.state == 100) {
         // Both loads are called every frame, and parsing starts only once both report loaded.
         this.descAsset.load();
         MapCell.sharedImage.load();
         if (this.descAsset.isLoaded() && MapCell.sharedImage.isLoaded()) {
            byte[] viewData = this.descAsset.getData().getBytes();
            DataInputStream stream = new DataInputStream(new ByteArrayInputStream(viewData));

            try {
               this.region = new MapRegion(stream, 0);
               MapRegion.root = this.region;
            } catch (Exception e) {
            } finally {
               try {
                  stream.close();
               } catch (Exception e) {
               }
            }

            this.descAsset = null;
            // After parsing, the view starts at the region findByTypeId returns for the notify
            // handler's serial, not at the root.
            this.region = this.region.findByTypeId(PacketDispatcher.getNotifyHandler().serial);
            this.state = 0;
         }
      } else if (this.state == 0) {
         this.region.updateCells();
         if (this.region.allReady()) {
            // The root is never browsed: a parentless region is swapped for its first cell's
            // sub-region and state 0 keeps waiting for that one.
            if (this.region.parent == null) {
               this.region = this.region.cells[0].subRegion;
            } else {
               MapRegion current = this.region;
               System.currentTimeMillis();

               // Only regionId 1 calls showInfo on opening; elsewhere it runs when the selection
               // moves.
               if (current.regionId == 1) {
                  current.showInfo();
               }

               this.state = 101;
            }
         }
      } else if (this.state == this.stateMenu) {
         PlayerStateMessage handler = PacketDispatcher.getNotifyHandler();
         // Clearing effectLoaded consumes the reply; effectMode 0 becomes a confirm built from
         // effectData in state 104, any other mode plain text in state 103.
         if (handler.effectLoaded) {
            handler.effectLoaded = false;
            if (handler.effectMode == 0) {
               MessageBox.getSecondaryInstance().showConfirm(handler.effectData.describe(true));
               this.state = 104;
            } else {
               MessageBox.getInstance().showText(handler.effectText);
               this.state = 103;
            }
         }
      } else if (this.state == this.stateDialog) {
         PlayerStateMessage handler = PacketDispatcher.getNotifyHandler();
         if (handler.titleLoaded) {
            handler.titleLoaded = false;
            MessageBox.getInstance().showText(handler.titleText);
            this.state = 103;
         }
      }

   }

   /**
    * Releases the tree and every static image before the base pop; init recreates the shared cell
    * image only when null, so clearing it forces a reload next visit.
    */
   public void pop() {
      GameController.getInstance().setTransitioning(false);
      this.region = null;
      MapRegion.root = null;
      arrowImage = null;
      arrowHighlightImage = null;
      numberImage = null;
      mapView = null;
      MapCell.sharedImage = null;
      System.gc();
      super.pop();
   }

   public void init() {
	GameController.getInstance().setTransitioning(true);
      arrowImage = GraphicsUtil.loadUiImage("bigmaparrow");
      arrowHighlightImage = GraphicsUtil.loadUiImage("bigmaparrow1");
      GraphicsUtil.loadUiImage("qianwang");
      GraphicsUtil.loadUiImage("weikaifang");
      numberImage = GraphicsUtil.loadUiImage("bigmapnum");
      mapView = new SpriteBase();
     
      // Six entries of four values each, paired with numberImage as mapView's image.
      short[][] frames = new short[][]{{0, 0, 47, 11}, {0, 11, 47, 11}, {0, 22, 47, 11}, {50, 33, 6, 8}, {36, 0, 11, 11}, {12, 22, 35, 11}};
      
      
      SpriteBase view = mapView;
      view.image = numberImage;
      view.frames = frames;
      StringBuffer shipMeter = new StringBuffer();
      shipMeter.append(GameConfig.starKeyLabel).append("Xem bản đồ thế giới cấp trên");
      UiRenderer.showMessage(shipMeter.toString());
      if (this.descAsset == null) {
         this.descAsset = new StoredAsset(true, (byte)14, "map.desc");
      }

      if (MapCell.sharedImage == null) {
         MapCell.sharedImage = new Effect2("map/999");
      }

      this.state = 100;
   }

   public void onKey(int k) {
      if (this.state == 101) {
         // A key that settingForKey maps to 5 closes the map at once; otherwise 21 and 5 activate
         // the selected cell, 11 goes up, 22 closes and 0 to 3 move the selection.
         if (SettingsScreen.settingForKey(k) != 5) {
            if (k != 21 && k != 5) {
               if (k == 11) {
                  // Going up is refused when the parent is the root, matching state 0 never
                  // showing it. First this region's selection is reset to findSpecialIndex, then
                  // to the last cell whose typeId equals the notify handler's serial, so it keeps
                  // that selection if entered again.
                  if (this.region.parent.parent != null) {
                     this.region.selected = this.region.findSpecialIndex();

                     for (int i = 0; i < this.region.cells.length; ++i) {
                        if (this.region.cells[i].typeId == PacketDispatcher.getNotifyHandler().serial) {
                           this.region.selected = i;
                        }
                     }

                     this.region = this.region.parent;
                     // An unready parent returns to state 0, which finishes loading and goes back
                     // to 101.
                     if (!this.region.allReady()) {
                        this.state = 0;
                        return;
                     }

                     if (this.region.regionId == 1) {
                        this.region.showInfo();
                        return;
                     }

                     return;
                  }
               } else {
                  if (k == 22) {
                     this.pop();
                     return;
                  }

                  MapRegion current = this.region;
                  // By the comparisons below, 0 moves left, 1 down, 2 right and 3 up in screen
                  // coordinates.
                  if (k == 3 || k == 1 || k == 0 || k == 2) {
                     // pick the nearest cell in the pressed direction, off-axis distance counts double
                     int target = -1;
                     int count = 0;
                     int[] candidates = new int[current.cellCount];
                     int[] scores = new int[current.cellCount];
                     MapCell from = current.cells[current.selected];
                     int fromX = from.x;
                     int fromY = from.y;
                     // Except in regions 3 and 4, moving down measures from half the cell image
                     // height below its y and moving right from half its width to its right, so
                     // cells within that half are skipped.
                     if (current.regionId != 3 && current.regionId != 4) {
                        if (k == 1) {
                           fromY += from.image.getImage().getHeight() / 2;
                        }

                        if (k == 2) {
                           fromX += from.image.getImage().getWidth() / 2;
                        }
                     }

                     // Worked case in region 3, from (100, 50) pressing 2: a cell at (140, 60)
                     // scores 40 + 2*10 = 60 and one at (120, 80) scores 20 + 2*30 = 80, so the
                     // first wins although it is farther along the axis.
                     for (int i = 0; i < current.cellCount; ++i) {
                        if (i != current.selected) {
                           MapCell cell = current.cells[i];
                           int dx = Math.abs(fromX - cell.x);
                           int dy = Math.abs(fromY - cell.y);
                           switch (k) {
                           case 0:
                              if (cell.x < fromX) {
                                 candidates[count] = i;
                                 scores[count] = dx + 2 * dy;
                                 ++count;
                              }
                              break;
                           case 1:
                              if (cell.y > fromY) {
                                 candidates[count] = i;
                                 scores[count] = 2 * dx + dy;
                                 ++count;
                              }
                              break;
                           case 2:
                              if (cell.x > fromX) {
                                 candidates[count] = i;
                                 scores[count] = dx + 2 * dy;
                                 ++count;
                              }
                              break;
                           case 3:
                              if (cell.y < fromY) {
                                 candidates[count] = i;
                                 scores[count] = 2 * dx + dy;
                                 ++count;
                              }
                              break;
                           default:
                              break;
                           }
                        }
                     }

                     if (count > 0) {
                        int best = 0;
                        int bestScore = scores[0];

                        for (int i = 1; i < count; ++i) {
                           // Strict less-than keeps the earliest candidate on a tie, the lowest
                           // cell index.
                           if (scores[i] < bestScore) {
                              best = i;
                              bestScore = scores[best];
                           }
                        }

                        target = candidates[best];
                     }

                     // With no cell in that direction the selection stays unchanged.
                     if (target != -1) {
                        System.currentTimeMillis();
                        current.selected = target;
                        current.showInfo();
                     }

                     return;
                  }
               }
            } else {
               MapCell selectedCell = this.region.cells[this.region.selected];
               // kind 0 cells lead into their own sub-region; kind 1 cells refer by npcId to a
               // cell elsewhere in the tree.
               if (selectedCell.kind == 0) {
                  if (selectedCell.flagE == 1) {
                     if (selectedCell.isOpen != 1) {
                        MessageBox.getInstance().showText("Khu vực chưa mở");
                        this.state = 103;
                        return;
                     }

                     // A level 3 cell is entered only when its sub-region holds a cell whose
                     // typeId equals the notify handler's serial; otherwise it offers the
                     // one-entry menu placed 64, 7 from the cell.
                     if (selectedCell.level == 3) {
                        MapRegion subRegion = selectedCell.subRegion;
                        short serial = PacketDispatcher.getNotifyHandler().serial;
                        boolean containsPlayer = false;

                        for (int i = 0; i < subRegion.cellCount; ++i) {
                           if (subRegion.cells[i].typeId == serial) {
                              containsPlayer = true;
                              break;
                           }
                        }

                        if (containsPlayer) {
                           this.region = selectedCell.subRegion;
                           if (!this.region.allReady()) {
                              this.state = 0;
                              return;
                           }

                           return;
                        }

                        if (selectedCell.level == 3) {
                           OptionMenu.getInstance().show(new String[]{"Chi tiết"}, selectedCell.x + 64, selectedCell.y + 7);
                           this.state = 105;
                           return;
                        }

                        return;
                     }

                     // Other flagE 1 cells are entered only when flagD is 0 or the player's
                     // guildId; otherwise the key does nothing.
                     if (selectedCell.flagD == 0 || selectedCell.flagD == GameContext.getInstance().getPlayer().getConfig().guildId) {
                        this.region = selectedCell.subRegion;
                        if (!this.region.allReady()) {
                           this.state = 0;
                           return;
                        }
                     }
                  } else if (selectedCell.isOpen == 1) {
                     if (selectedCell.flagF == 1) {
                        OptionMenu.getInstance().show(new String[]{"Đi vào", "Chi tiết"}, selectedCell.x + 64, selectedCell.y + 7);
                        this.state = 105;
                        return;
                     }

                     OptionMenu.getInstance().show(new String[]{"Chi tiết"}, selectedCell.x + 64, selectedCell.y + 7);
                     this.state = 105;
                     return;
                  }
               } else if (selectedCell.kind == 1) {
                  MapCell linkedCell;
                  // The referenced cell is looked up in the parent first, then from root; the jump
                  // needs that cell region's currentCell open with flagD 0 or the player's
                  // guildId.
                  if ((linkedCell = this.region.parent.findCellById(selectedCell.npcId)) == null) {
                     linkedCell = MapRegion.root.findCellById(selectedCell.npcId);
                  }

                  MapCell ownerCell;
                  if ((ownerCell = linkedCell.region.currentCell).isOpen == 1 && (ownerCell.flagD == 0 || ownerCell.flagD == GameContext.getInstance().getPlayer().getConfig().guildId)) {
                     this.region = this.region.parent.findByObjectId(selectedCell.npcId);
                     if (this.region == null) {
                        this.region = MapRegion.root.findByObjectId(selectedCell.npcId);
                     }

                     if (!this.region.allReady()) {
                        this.state = 0;
                        return;
                     }
                  }
               }
            }

            return;
         }

         this.pop();
      } else if (this.state == 104) {
         KeyResult result;
         if ((result = MessageBox.getSecondaryInstance().handleKey2(k)).code == 0) {
            // typeId is read before pop because pop nulls the region.
            short typeId = this.region.cells[this.region.selected].typeId;
            this.pop();
            Notifier.getInstance().clear();
            PacketDispatcher.getNotifyHandler().hasHeader = false;
            PlayerStateMessage handler = PacketDispatcher.getNotifyHandler();
            // Teleport request: packet index 2, type code 1, two zero bytes, then typeId as a
            // short; the controller then resets to state 0 with load mode 1.
            ReaderState packet = new ReaderState();
            packet.setIndex(2);
            packet.setTypeCode((byte)1);
            packet.writeBytes(new byte[2]);
            packet.writeShort(typeId);
            handler.writeTo(packet);
            GameController.getInstance().changeState((byte)0);
            GameController.getInstance().setLoadMode((byte)1);
            return;
         }

         if (result.code == 1) {
            this.state = 101;
            return;
         }
      } else if (this.state == 105) {
         KeyResult result;
         if ((result = OptionMenu.getInstance().handleKey2(k)).code == 0) {
            MapCell cell = this.region.cells[this.region.selected];
            // Value indices match the menus built in onKey: level 3 cells have one entry, flagF 1
            // cells two, flagF 0 cells one.
            if (cell.level == 3) {
               if (result.value == 0) {
                  PacketDispatcher.getNotifyHandler().titleLoaded = false;
                  PacketDispatcher.getNotifyHandler().sendItemAction(cell.typeId, (byte)1);
                  this.state = this.stateDialog;
                  return;
               }
            } else if (cell.flagF == 1) {
               if (result.value == 0) {
                  if (cell.flagD != 0 && cell.flagD != GameContext.getInstance().getPlayer().getConfig().guildId) {
                     MessageBox.getInstance().showText("Bạn chỉ có thể dịch chuyển tức thời trong khu vực trại của riêng bạn.");
                     this.state = 103;
                     return;
                  }

                  // Each request clears its reply flag first so update reacts only to the reply to
                  // this request.
                  PacketDispatcher.getNotifyHandler().effectLoaded = false;
                  PacketDispatcher.getNotifyHandler().sendTypedAction(cell.typeId, (byte)0);
                  this.state = this.stateMenu;
                  return;
               }

               if (result.value == 1) {
                  PacketDispatcher.getNotifyHandler().titleLoaded = false;
                  PacketDispatcher.getNotifyHandler().sendItemAction(cell.typeId, (byte)0);
                  this.state = this.stateDialog;
                  return;
               }
            } else if (cell.flagF == 0) {
               PacketDispatcher.getNotifyHandler().titleLoaded = false;
               PacketDispatcher.getNotifyHandler().sendItemAction(cell.typeId, (byte)0);
               this.state = this.stateDialog;
               return;
            }
         } else if (result.code == 1) {
            this.state = 101;
            return;
         }
      } else if (this.state == 103 && MessageBox.getInstance().handleKey2(k).code == 1) {
         this.state = 101;
      }

   }

   public void paint(Graphics g) {
      // Nothing is drawn while loading, since region is not set yet; state 1 adds the loading
      // indicator over the map.
      if (this.state == 100) {
         return;
      } else if (this.state == 0 || this.state == this.stateMenu || this.state == this.stateDialog) {
         this.drawScene(g);
         if (this.state == this.stateMenu) {
            UiRenderer.drawLoading(g);
         }
      } else if (this.state == 101) {
         this.drawScene(g);
      } else if (this.state == 104) {
         this.drawScene(g);
         MessageBox.getSecondaryInstance().paint(g);
      } else if (this.state == 105) {
         this.drawScene(g);
         OptionMenu.getInstance().paint(g);
      } else if (this.state == 103) {
         this.drawScene(g);
         MessageBox.getInstance().paint(g);
      }

   }

   private void drawScene(Graphics g) {
      // Fills a full-width box to the top rect height, then draws the region and the message set
      // in init.
      GameUtil.drawBoxWithIcon(g, 0, 0, GameConfig.screenWidth, GameConfig.topRect.height, 0);
      this.region.paint(g);
      UiRenderer.drawMessage(g);
   }
}
