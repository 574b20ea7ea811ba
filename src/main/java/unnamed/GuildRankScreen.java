package unnamed;

import javax.microedition.lcdui.Graphics;

public final class GuildRankScreen extends Scene implements FooterPainter, HeaderPainter, RowPainter {
   private BoundedListView list;
   private byte returnState = 14;
   private Panel currentPanel;
   private GameStateMessage player;
   private String[] choices = new String[]{"trò chuyện", "Kiểm tra", "bạn"};
   private String[] confirmChoices = new String[]{"Kiểm tra"};
   private Achievement selectedGuild;
   private byte rankMode;
   private byte[] menuKeys = new byte[]{17, 111, 112, 113, 114, 11};

   public final void update() {
      if (this.state == 100) {
         if (this.player.hasAttrs) {
            this.player.hasAttrs = false;
            WidgetStack.getInstance().clear();
            this.list = new BoundedListView();
            this.list
               .setupFull(this.player.attrCount, true, true, this.player.attrCount > 0 ? '\u0001' : '\u0000', this.player.attrCount > 0);
            this.list.setActionListener(this);
            this.list.setItemPainter(this);
            this.list.setFooter(this);
            this.list.setCursorIndex((short)-1);
            WidgetStack.getInstance().push(this.list);
            StringBuffer recordName = new StringBuffer();
            switch (this.rankMode) {
               case 0:
                  if (this.player.attrShort == 0) {
                     recordName.append(
                        new StringBuffer()
                              .append(GameContext.getInstance().getPlayer().getConfig().name)
                              .append("cấp:")
                              .append(this.player.attrIntD)
                              .append("Xếp hạng: Không rõ")
                           .toString()
                     );
                  } else {
                     recordName.append(
                        new StringBuffer()
                              .append(GameContext.getInstance().getPlayer().getConfig().name)
                              .append("cấp:")
                              .append(this.player.attrIntD)
                              .append("Xếp hạng:")
                              .append(this.player.attrShort)
                           .toString()
                     );
                  }
                  break;
               case 1:
                  if (this.player.attrShort == 0) {
                     recordName.append(
                        new StringBuffer()
                              .append(GameContext.getInstance().getPlayer().getConfig().name)
                              .append("sự giàu có:")
                              .append(this.player.attrIntE)
                              .append("Xếp hạng vàng: Không rõ")
                           .toString()
                     );
                  } else {
                     recordName.append(
                        new StringBuffer()
                              .append(GameContext.getInstance().getPlayer().getConfig().name)
                              .append("sự giàu có:")
                              .append(this.player.attrIntE)
                              .append("Xếp hạng vàng:")
                              .append(this.player.attrShort)
                           .toString()
                     );
                  }
                  break;
               case 2:
                  if (this.player.attrShort == 0) {
                     recordName.append(
                        new StringBuffer()
                              .append(GameContext.getInstance().getPlayer().getConfig().name)
                              .append("Giá trị PK:")
                              .append(this.player.attrShortF)
                              .append("Xếp hạng: Không rõ")
                           .toString()
                     );
                  } else {
                     recordName.append(
                        new StringBuffer()
                              .append(GameContext.getInstance().getPlayer().getConfig().name)
                              .append("Giá trị PK:")
                              .append(this.player.attrShortF)
                              .append("Xếp hạng:")
                              .append(this.player.attrShort)
                           .toString()
                     );
                  }
                  break;
               case 3:
                  if (this.player.attrShort == 0) {
                     recordName.append(
                        new StringBuffer()
                              .append(GameContext.getInstance().getPlayer().getConfig().name)
                              .append("Giá trị tiêu diệt:")
                              .append(this.player.attrShortG)
                              .append("Xếp hạng: Không rõ")
                           .toString()
                     );
                  } else {
                     recordName.append(
                        new StringBuffer()
                              .append(GameContext.getInstance().getPlayer().getConfig().name)
                              .append("Giá trị tiêu diệt:")
                              .append(this.player.attrShortG)
                              .append("Xếp hạng:")
                              .append(this.player.attrShort)
                           .toString()
                     );
                  }
                  break;
               case 4:
                  if (this.player.attrShort == 0) {
                     recordName.append(
                        new StringBuffer()
                              .append(GameContext.getInstance().getPlayer().getConfig().name)
                              .append("Giá trị danh dự:")
                              .append(this.player.attrIntH)
                              .append("Xếp hạng: Không rõ")
                           .toString()
                     );
                  } else {
                     recordName.append(
                        new StringBuffer()
                              .append(GameContext.getInstance().getPlayer().getConfig().name)
                              .append("Giá trị danh dự:")
                              .append(this.player.attrIntH)
                              .append("Xếp hạng:")
                              .append(this.player.attrShort)
                           .toString()
                     );
                  }
                  break;
               case 5:
                  if (this.player.attrShort == 0) {
                     recordName.append(
                        new StringBuffer()
                              .append(GameContext.getInstance().getPlayer().getConfig().name)
                              .append("bang hội:")
                              .append(this.player.attrTextI)
                              .append("Số người:")
                              .append(this.player.attrIntJ)
                              .append("Xếp hạng: Không rõ")
                           .toString()
                     );
                  } else {
                     recordName.append(
                        new StringBuffer()
                              .append(GameContext.getInstance().getPlayer().getConfig().name)
                              .append("bang hội:")
                              .append(this.player.attrTextI)
                              .append("Số người:")
                              .append(this.player.attrIntJ)
                              .append("Xếp hạng:")
                              .append(this.player.attrShort)
                           .toString()
                     );
                  }
            }

            TextRenderer.getInstance()
               .setText(
                  recordName.toString(),
                  20,
                  78 + (Fonts.lineHeight + 8) * (this.list.getPageSize() + 1),
                  320,
                  Fonts.lineHeight
               );
            this.state = 102;
         }
      } else if (this.state == 111) {
         this.currentPanel.update();
      } else if (this.state == 106 && PacketDispatcher.getGuildHandler().hasStats) {
         PacketDispatcher.getGuildHandler().hasStats = false;
         if (PacketDispatcher.getGuildHandler().statsType == 1) {
            WidgetStack.getInstance().pop();
            MessageBox.getInstance().showText("Không tìm thấy bang hội");
            this.state = 103;
         } else if (PacketDispatcher.getGuildHandler().statsType == 0) {
            WidgetStack.getInstance().pop();
            this.selectedGuild = this.player.attrs[this.list.getCursorIndex()].payload;
            StringBuffer details = new StringBuffer();
            details.append(
               new StringBuffer()
                  .append("【")
                  .append(this.selectedGuild.title)
                  .append("】/m")
                  .append("cấp:")
                  .append(this.selectedGuild.iconId)
                  .append("/mSố người:")
                  .append(this.selectedGuild.costA)
                  .append("/")
                  .append(this.selectedGuild.costB)
                  .append("/mChủ tịch:")
                  .append(this.selectedGuild.desc)
                  .append("/m điểm:")
                  .append(PacketDispatcher.getGuildHandler().statsValue)
                  .append("/m")
                  .toString()
            );
            if (PacketDispatcher.getGuildHandler().statsText.length() != 0) {
               details.append("Mô tả bang hội:/m");
               details.append(TextBlock.colorText(51543, PacketDispatcher.getGuildHandler().statsText));
            }

            MessageBox.getInstance().showText(details.toString());
            this.state = 103;
         }
      }
   }

   @Override
   public final void init() {
      GameController.getInstance().setTransitioning(true);
      this.loadGuildData();
      UiRenderer.setData(this.menuKeys);
   }

   private void loadGuildData() {
      this.player = PacketDispatcher.getRoleHandler();
      WidgetStack.getInstance().push(new LoadingScreen());
      this.player.requestDetail(this.rankMode);
      this.state = 100;
   }

   @Override
   public final void onKey(int input) {
      if (this.state == 102) {
         KeyResult result = UiRenderer.keyAction(input);
         this.rankMode = UiRenderer.getPageIndex();
         if (result.code == 1) {
            WidgetStack.getInstance().clear();
            this.pop();
         } else if (result.code == 0) {
            if (result.value != 101 && result.value != 97) {
               if (result.value == 98) {
                  WidgetStack.getInstance().clear();
                  this.loadGuildData();
               } else if (result.value == 99) {
                  WidgetStack.getInstance().clear();
                  if (this.rankMode < 6) {
                     this.loadGuildData();
                  }
               }
            } else if (this.rankMode < 6 && this.player.attrCount > 0) {
               this.list.setCursorIndex((short)this.list.getScrollOffset());
               this.state = 101;
            }
         }
      } else if (this.state == 101) {
         if (input != 3 || this.list.getCursorIndex() != 0) {
            KeyResult result;
            if ((result = WidgetStack.getInstance().dispatchKey(input)).code == 1) {
               this.list.setCursorIndex((short)-1);
               this.state = 102;
            } else if (result.code == 0) {
               if (this.rankMode == 5) {
                  OptionMenu.getInstance().show(this.confirmChoices, GameConfig.screenWidth >> 1, this.list.getCursorY());
                  this.state = this.returnState;
               } else {
                  OptionMenu.getInstance().show(this.choices, GameConfig.screenWidth >> 1, this.list.getCursorY());
                  this.state = 105;
               }
            }
         } else {
            this.list.setCursorIndex((short)-1);
            this.state = 102;
         }
      } else if (this.state == 105) {
         KeyResult result;
         if ((result = OptionMenu.getInstance().handleKey2(input)).code == 1) {
            this.state = 101;
         } else if (result.code == 0) {
            int choice = result.value;
            TriggerArg entry = this.player.attrs[this.list.getCursorIndex()];
            if (choice == 0) {
               ChatSendScreen.setTarget(entry.id, entry.name);
               ChatSendScreen.setMode(3);
               ChatSendScreen.setSendType((byte)1);
               ChatSendScreen.getInstance().showForm();
               this.currentPanel = ChatSendScreen.getInstance();
               this.state = 111;
            } else if (choice == 1) {
               this.currentPanel = new EquipmentScreen(entry.id, (byte)5);
               this.state = 111;
            } else if (choice == 2) {
               this.currentPanel = new FriendActionDialog((byte)0, entry.id, entry.name);
               this.state = 111;
            }
         }
      } else if (this.state == this.returnState) {
         KeyResult result;
         if ((result = OptionMenu.getInstance().handleKey2(input)).code == 1) {
            this.state = 101;
         } else if (result.code == 0) {
            int choice = result.value;
            TriggerArg entry = this.player.attrs[this.list.getCursorIndex()];
            if (choice == 0) {
               // request the details of the selected guild
               Connection2 handler = PacketDispatcher.getGuildHandler();
               short guildCode = entry.code;
               ReaderState packet = new ReaderState();
               packet.setIndex(4870);
               packet.writeShort(guildCode);
               handler.writeTo(packet);
               WidgetStack.getInstance().push(new LoadingScreen());
               this.state = 106;
            }
         }
      } else if (this.state == 111) {
         if (this.currentPanel.onKey(input).code == 1) {
            WidgetStack.getInstance().enableAll(true);
            this.state = 101;
         }
      } else if (this.state == 103 && MessageBox.getInstance().handleKey2(input).code == 1) {
         this.state = 101;
      }
   }

   @Override
   public final void paintFooter(Graphics g, int x, int y) {
      if (this.state != 100) {
         TextRenderer.getInstance().paint(g);
      }
   }

   @Override
   public final void paint(Graphics g) {
      UiRenderer.drawTabs(g, this.state == 102);
      WidgetStack.getInstance().paintAll(g);
      if (this.state != 100) {
         UiRenderer.drawMenuHint(g);
      }

      if (this.state == 105) {
         OptionMenu.getInstance().paint(g);
      }

      if (this.state == this.returnState) {
         OptionMenu.getInstance().paint(g);
      }

      if (this.state == 103) {
         MessageBox.getInstance().paint(g);
      }

      if (this.state == 111) {
         this.currentPanel.render(g);
      }
   }

   @Override
   public final void paintHeader(Graphics g, int x, int y) {
      SpriteBase sprites = GraphicsUtil.getRewardSprites();
      if (this.rankMode == 0) {
         sprites.drawFrame(g, x + 10, y, 16);
         sprites.drawFrame(g, x + 60, y, 0);
         sprites.drawFrame(g, x + 230, y, 2);
      } else if (this.rankMode == 1) {
         sprites.drawFrame(g, x + 10, y, 16);
         sprites.drawFrame(g, x + 60, y, 0);
         sprites.drawFrame(g, x + 230, y, 21);
      } else if (this.rankMode == 2) {
         sprites.drawFrame(g, x + 10, y, 16);
         sprites.drawFrame(g, x + 60, y, 0);
         sprites.drawFrame(g, x + 230, y, 17);
      } else if (this.rankMode == 3) {
         sprites.drawFrame(g, x + 10, y, 16);
         sprites.drawFrame(g, x + 60, y, 0);
         sprites.drawFrame(g, x + 230, y, 18);
      } else if (this.rankMode == 4) {
         sprites.drawFrame(g, x + 10, y, 16);
         sprites.drawFrame(g, x + 60, y, 0);
         sprites.drawFrame(g, x + 230, y, 19);
      } else if (this.rankMode == 5) {
         sprites.drawFrame(g, x + 10, y, 16);
         sprites.drawFrame(g, x + 60, y, 0);
         sprites.drawFrame(g, x + 210, y, 2);
         sprites.drawFrame(g, x + 260, y, 5);
      }
   }

   @Override
   public final void paintRow(Graphics g, int index, int y, int rowIndex) {
      TriggerArg entry;
      if (this.rankMode == 0) {
         entry = this.player.attrs[index];
         GameUtil.drawStringDefault(g, new StringBuffer().append(index + 1).toString(), y + 10, rowIndex, 16766720);
         GameUtil.drawStringDefault(g, entry.name, y + 60, rowIndex, CharacterData.getRankColor(entry.flag));
         GameUtil.drawStringDefault(g, new StringBuffer().append(entry.value).toString(), y + 230, rowIndex, 16766720);
      } else if (this.rankMode == 1) {
         entry = this.player.attrs[index];
         GameUtil.drawStringDefault(g, new StringBuffer().append(index + 1).toString(), y + 10, rowIndex, 16766720);
         GameUtil.drawStringDefault(g, entry.name, y + 60, rowIndex, CharacterData.getRankColor(entry.flag));
         switch (Fonts.digitCount(entry.extra)) {
            case 1:
               GameUtil.drawStringDefault(g, "*", y + 230, rowIndex, 16766720);
               break;
            case 2:
               GameUtil.drawStringDefault(g, "**", y + 230, rowIndex, 16766720);
               break;
            case 3:
               GameUtil.drawStringDefault(g, "***", y + 230, rowIndex, 16766720);
               break;
            case 4:
               GameUtil.drawStringDefault(g, "****", y + 230, rowIndex, 16766720);
               break;
            case 5:
               GameUtil.drawStringDefault(g, "*****", y + 230, rowIndex, 16766720);
               break;
            case 6:
               GameUtil.drawStringDefault(g, "******", y + 230, rowIndex, 16766720);
         }
      } else if (this.rankMode == 2) {
         entry = this.player.attrs[index];
         GameUtil.drawStringDefault(g, new StringBuffer().append(index + 1).toString(), y + 10, rowIndex, 16766720);
         GameUtil.drawStringDefault(g, entry.name, y + 60, rowIndex, CharacterData.getRankColor(entry.flag));
         GameUtil.drawStringDefault(g, new StringBuffer().append(entry.shortValue).toString(), y + 230, rowIndex, 16766720);
      } else if (this.rankMode == 3) {
         entry = this.player.attrs[index];
         GameUtil.drawStringDefault(g, new StringBuffer().append(index + 1).toString(), y + 10, rowIndex, 16766720);
         GameUtil.drawStringDefault(g, entry.name, y + 60, rowIndex, CharacterData.getRankColor(entry.flag));
         GameUtil.drawStringDefault(g, new StringBuffer().append(entry.shortExtra).toString(), y + 230, rowIndex, 16766720);
      } else if (this.rankMode == 4) {
         entry = this.player.attrs[index];
         GameUtil.drawStringDefault(g, new StringBuffer().append(index + 1).toString(), y + 10, rowIndex, 16766720);
         GameUtil.drawStringDefault(g, entry.name, y + 60, rowIndex, CharacterData.getRankColor(entry.flag));
         GameUtil.drawStringDefault(g, new StringBuffer().append(entry.extraValue).toString(), y + 230, rowIndex, 16766720);
      } else if (this.rankMode == 5) {
         entry = this.player.attrs[index];
         GameUtil.drawStringDefault(g, new StringBuffer().append(index + 1).toString(), y + 10, rowIndex, 16766720);
         GameUtil.drawStringDefault(g, entry.payload.title, y + 60, rowIndex, 16766720);
         GameUtil.drawStringDefault(g, new StringBuffer().append(entry.payload.iconId).toString(), y + 210, rowIndex, 16766720);
         GameUtil.drawStringDefault(g, new StringBuffer().append(entry.payload.costA).toString(), y + 260, rowIndex, 16766720);
      }
   }
}
