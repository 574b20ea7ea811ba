/*
 * Decodes one item record from a ReaderState and answers questions about it, mostly for inventory
 * display. read consumes fields in a fixed order and branches on equipFlag and category, so which
 * later fields exist depends on earlier ones, with ItemAttributes and SetBonus decoding the nested
 * blocks. buildTooltip turns the record into one StringBuffer of colored text and checks
 * requirements against the current player or mount through GameContext. ItemView wraps an instance
 * and draws it using its slot, icon and lock flags.
 */
package unnamed;

public final class ItemData {
   private short id;
   private String name;
   private String modelName;
   private String shortName;
   private String author;
   private int value;
   private boolean stackable;
   private boolean bindable;
   private boolean hasLevelLimit;
   private boolean questLocked;
   private boolean tradeLocked;
   private boolean protectedItem;
   private boolean grouped;
   private byte tier;
   private byte groupIndex;
   private byte sortOrder;
   private int quality;
   private int levelReq;
   private byte slot;
   private int category;
   private int subtype;
   private byte equipFlag;
   /**
    * Set by read only when equipFlag is 1 and null otherwise; the effect searches and the tooltip
    * check for null.
    */
   private SetBonus effects;
   private byte hasCurse;
   private String curseName;
   private ValueKey upgrade1;
   private ValueKey upgrade2;
   /**
    * Read as one byte after the upgrade blocks; getRarity and hasSockets both use it.
    */
   private byte socketCount;
   private ItemAttributes stats;
   private String extraText;
   private byte slotCost;
   private boolean unique;
   private boolean tradeable;
   private int currentLevel;
   private int maxLevel;
   private byte questFlag;
   private byte hasEffects;
   private String extraNote;
   private SetBonus secondaryEffects;
   /**
    * read always sets it, either from the stream's icon name or from a fallback; setIcon can
    * replace it, and ItemView draws it when non-null.
    */
   protected Effect2 icon;

   /**
    * Fields must be consumed in exactly this order. Each branch below changes which bytes follow,
    * so reordering shifts every later read.
    */
   public static ItemData read(ReaderState reader) {
      ItemData item;
      (item = new ItemData()).id = reader.readShort();
      item.name = reader.readString();
      item.modelName = reader.readString();
      item.shortName = reader.readString();
      item.author = reader.readString();
      item.value = reader.readInt();
      // bit mask of boolean item properties
      int flags = reader.readInt();
      // Each bit maps to one flag: for example flags = 5 (1 + 4) sets stackable and hasLevelLimit.
      // Bits above 256 are ignored.
      item.stackable = (flags & 1) != 0;
      item.bindable = (flags & 2) != 0;
      item.hasLevelLimit = (flags & 4) != 0;
      item.grouped = (flags & 8) != 0;
      item.unique = (flags & 16) != 0;
      item.tradeable = (flags & 32) != 0;
      item.questLocked = (flags & 64) != 0;
      item.tradeLocked = (flags & 128) != 0;
      item.protectedItem = (flags & 256) != 0;
      item.tier = reader.readByte();
      item.groupIndex = reader.readByte();
      item.sortOrder = reader.readByte();
      item.quality = reader.readInt();
      item.levelReq = reader.readInt();
      item.slot = reader.readByte();
      item.category = reader.readInt();
      item.subtype = reader.readInt();
      // The icon file is the stream's name plus the first entry of LabelTable.IMAGE_SUFFIXES; an
      // empty name selects the fixed fallback icon instead.
      String iconName = reader.readString();
      StringBuffer iconPath;
      (iconPath = new StringBuffer()).append(iconName);
      iconPath.append(LabelTable.IMAGE_SUFFIXES[0]);
      String iconFile = iconPath.toString();
      if(!iconName.equals("")) {
         item.icon = new Effect2(true, (byte)10, iconFile, GraphicsUtil.itemNoneImage);
      } else {
         item.icon = new Effect2("10_ted_itemnone", GraphicsUtil.itemNoneImage);
      }

      // hasEffects is read before equipFlag. Later it decides whether a second SetBonus follows
      // and whether the tooltip shows the note.
      item.hasEffects = reader.readByte();
      item.extraNote = reader.readString();
      item.equipFlag = reader.readByte();
      // For any equipFlag other than 1 the record ends here, leaving stats, upgrades and curse
      // unset.
      if(item.equipFlag == 1) {
         item.effects = SetBonus.read(reader);
         if(item.hasEffects != 0) {
            item.secondaryEffects = SetBonus.read(reader);
         }

         item.hasCurse = reader.readByte();
         if(item.hasCurse == 1) {
            item.curseName = reader.readString();
         }

         // Each upgrade follows a presence byte, and only the value 1 means a ValueKey follows.
         if(reader.readByte() == 1) {
            item.upgrade1 = new ValueKey(reader);
         }

         if(reader.readByte() == 1) {
            item.upgrade2 = new ValueKey(reader);
         }

         item.socketCount = reader.readByte();
         // Category 100 is a weapon and 200 to 299 is armor. Here 300 falls outside armorStats,
         // although isWeapon and buildTooltip include it.
         boolean weaponStats = item.category == 100;
         boolean armorStats = !weaponStats && item.category >= 200 && item.category < 300;
         // Items without weapon or armor stats carry extra text and a slot cost, then
         // category-specific data, and return early.
         if(!weaponStats && !armorStats) {
            item.extraText = reader.readString();
            item.slotCost = reader.readByte();
            if(item.category == 300) {
               item.stats = ItemAttributes.read(reader, false, false, true);
            }

            if(item.category == 1000) {
               // The string is discarded, but it still has to be consumed so that questFlag is
               // read from the right place.
               reader.readString();
               item.questFlag = reader.readByte();
            }

            // Rank items (category 600, subtype 602) end with their current and maximum level,
            // which the tooltip and isLevelBelowMax use.
            if(item.isRankItem()) {
               item.currentLevel = reader.readInt();
               item.maxLevel = reader.readInt();
               return item;
            }

            return item;
         }

         // Reached only for weapons and armor, so exactly one of the two flags is true here.
         item.stats = ItemAttributes.read(reader, weaponStats, armorStats, false);
      } else {
         item.effects = null;
      }

      return item;
   }

   private boolean isRankItem() {
      return this.category == 600 && this.subtype == 602;
   }

   public final byte getTier() {
      return this.tier;
   }

   /**
    * 1 when the stream gave the item no name, so a list shows it by its id label instead.
    */
   public final byte getDisplayType() {
      return (byte)(this.name.length() == 0 ? 1 : 0);
   }

   /**
    * The same id as getId, widened to int.
    */
   public final int getLabelId() {
      return this.id;
   }

   public final short getId() {
      return this.id;
   }

   public final void setId(short id) {
      this.id = id;
   }

   public final boolean isWeapon() {
      // True for category 100 and for the whole range 200 to 300 inclusive, so the categories read
      // as armor, and 300 as well, count here too.
      return this.category == 100 || this.category >= 200 && this.category <= 300;
   }

   public final boolean isArmor() {
      return this.category == 400;
   }

   public final byte getSlot() {
      return this.slot;
   }

   public final void setSlot(byte slot) {
      this.slot = 0;
   }

   public final int getSlotColor() {
      // slot indexes colorTable, which has seven entries, so a slot outside 0 to 6 throws
      // ArrayIndexOutOfBoundsException.
      return ItemView.colorTable[this.slot];
   }

   public final byte getRarity() {
      return this.socketCount;
   }

   public final int getCategory() {
      return this.category;
   }

   public final boolean isGrouped() {
      return this.grouped;
   }

   public final boolean isGroupedAlt() {
      return this.grouped;
   }

   public final String getShortName() {
      return this.shortName;
   }

   public final String getName() {
      return this.name;
   }

   public final int getValue() {
      return this.value;
   }

   public final StringBuffer getTooltip() {
      // With no group, mode -1 and buying false, the tooltip falls back to secondaryEffects for
      // its extra description.
      return this.buildTooltip((RecordGroup)null, (byte)-1, false);
   }

   public final int getSubtype() {
      return this.subtype;
   }

   public final void repair() {
      // Items without a stats block have no durability, so nothing changes.
      if(this.stats != null) {
         this.stats.durability = this.stats.maxDurability;
      }

   }

   public final boolean hasModel() {
      return this.modelName.length() > 0;
   }

   public final String getModelName() {
      // Items with equipFlag 1 and a model name show that name; all others fall back to the item
      // name.
      return this.equipFlag == 1 && this.modelName.length() > 0?this.modelName:this.name;
   }

   public final boolean isStackable() {
      return this.stackable;
   }

   public final boolean isBindable() {
      return this.bindable;
   }

   public final byte getEquipFlag() {
      return this.equipFlag;
   }

   public final boolean hasSockets() {
      return this.socketCount > 0;
   }

   /**
    * Cost is a third of the value, cut to a quarter of that when equipFlag is 0. Value 100 gives
    * 33, or 8 with equipFlag 0. A negative value ends up clamped to 0.
    */
   public final int getRepairCost() {
      int cost;
      if((cost = this.value / 3) != 0 && this.equipFlag == 0) {
         cost /= 4;
      }

      if(cost < 0) {
         cost = 0;
      }

      return cost;
   }

   public final byte getSortGroup() {
      return this.groupIndex;
   }

   public final void setIcon(Effect2 icon) {
      this.icon = icon;
   }

   public final boolean isQuestLocked() {
      return this.questLocked;
   }

   public final boolean isTradeLocked() {
      return this.tradeLocked;
   }

   public final SetBonus getEffects() {
      return this.effects;
   }

   public final ItemAttributes getStats() {
      return this.stats;
   }

   public final byte getSlotCost() {
      return this.slotCost;
   }

   public final int getEffectValue2() {
      // Returns column 2 of the bonus attributes of the first effect piece whose id is 2051.
      // Returns 0 when no piece matches or there are no effects.
      if(this.effects != null) {
         for(int i = 0; i < this.effects.getCount(); ++i) {
            if(this.effects.getPieceIds()[i] == 2051) {
               return this.effects.getBonusAttrs()[i][2];
            }
         }
      }

      return 0;
   }

   public final int getEffectValue0() {
      // The same search as getEffectValue2, but it returns column 0.
      if(this.effects != null) {
         for(int i = 0; i < this.effects.getCount(); ++i) {
            if(this.effects.getPieceIds()[i] == 2051) {
               return this.effects.getBonusAttrs()[i][0];
            }
         }
      }

      return 0;
   }

   public final boolean isTradeable() {
      return this.tradeable;
   }

   public final byte getQuestFlag() {
      return this.questFlag;
   }

   public final ValueKey getUpgrade1() {
      return this.upgrade1;
   }

   public final ValueKey getUpgrade2() {
      return this.upgrade2;
   }

   public final byte getSortOrder() {
      return this.sortOrder;
   }

   public final String getExtraText() {
      return this.extraText;
   }

   public final int getDurabilityMax() {
      return this.stats.getDurability();
   }

   public final boolean hasEffect2049() {
      // Scans the effect piece ids in order; false when effects is null.
      if(this.effects != null) {
         for(int i = 0; i < this.effects.getCount(); ++i) {
            if(this.effects.getPieceIds()[i] == 2049) {
               return true;
            }
         }
      }

      return false;
   }

   public final byte getInjectCount() {
      return this.hasCurse;
   }

   /**
    * Bound to the character: the same condition as the tooltip's "(Khóa NV)" label.
    */
   public final boolean isBound() {
      return this.bindable && !this.questLocked && !this.tradeLocked;
   }

   /**
    * Quest items (category 1000) stay in the bag; every other item may go to the depot.
    */
   public final boolean isStorable() {
      return this.category != 1000;
   }

   /**
    * The item id as two bytes, high byte first, as the forging requests carry it after the count.
    */
   public final byte[] encode() {
      // For example id 258 encodes as {1, 2}. The shift keeps the sign, so -1 gives {-1, -1}.
      return new byte[]{(byte)(this.id >> 8), (byte)this.id};
   }

   public final boolean isLevelBelowMax() {
      // Only meaningful for rank items; for all other items both levels stay 0 and this returns
      // false.
      return this.currentLevel < this.maxLevel;
   }

   public final String getRandomAttrText() {
      StringBuffer text = new StringBuffer();
      if(this.effects != null) {
         // Fewer than four effects means a new random attribute can be added; otherwise an
         // existing one is upgraded. Without effects the text is empty.
         if(this.effects.getCount() < 4) {
            text.append("Nhận thuộc tính mới ngẫu nhiên (tối đa 4)");
         } else {
            text.append("Nâng cấp ngẫu nhiên một thuộc tính hiện có");
         }
      }

      return text.toString();
   }

   /**
    * Sections are appended in a fixed order, each new line starting with "/m": name, author,
    * binding, protection, rank level, slot cost and quest marker. For equipFlag 1 the stat,
    * requirement, effect, upgrade, curse, socket and note blocks follow. The group index comes
    * last. group and mode only matter when hasEffects is set.
    */
   public final StringBuffer buildTooltip(RecordGroup group, byte mode, boolean buying) {
      StringBuffer text = new StringBuffer();
      // The name color comes from the slot's colorTable entry; labels and values use two fixed
      // colors.
      String nameColor = TextBlock.colorCode(this.getSlotColor());
      String labelColor = TextBlock.colorCode(16777215);
      String valueColor = TextBlock.colorCode(10079487);
      boolean weaponFlag = false;
      boolean armorFlag = false;
      // Unlike read's armor test, armorFlag includes category 300, so such items reach the armor
      // branch with stats from the gem-only read.
      if(this.category == 100) {
         weaponFlag = true;
      } else if(this.category >= 200 && this.category <= 300) {
         armorFlag = true;
      }

      // Items with equipFlag 1 and a model name show the model name first, then the plain name on
      // the next line.
      if(this.modelName.length() > 0 && this.equipFlag == 1) {
         text.append(TextBlock.colorText(nameColor, this.modelName));
         text.append("/m").append(TextBlock.colorText(nameColor, this.name));
      } else {
         text.append(TextBlock.colorText(nameColor, this.name));
      }

      if(this.author.length() > 0) {
         text.append("(by ").append(this.author).append(")");
      }

      // The plain bound label uses the same condition as isBound. A bindable item that is quest-
      // or trade-locked shows one of two other labels instead, chosen by buying.
      if(this.bindable) {
         if(!this.questLocked && !this.tradeLocked) {
            text.append("(Khóa NV)");
         } else {
            text.append(buying?"(Mua khóa NV)":"(Không khóa)");
         }
      }

      if(this.protectedItem) {
         text.append("/m").append(TextBlock.colorText(1622538, "(Bảo vệ PK)"));
      }

      // Rank items show current/maximum level, such as 3/10, with the unique text directly after
      // it on the same line.
      if(this.isRankItem() && this.equipFlag == 1) {
         text.append("/m");
         text.append("Cấp:").append(TextBlock.colorText(16759554, (new StringBuffer(String.valueOf(this.currentLevel))).append("/").append(this.maxLevel).toString()));
         if(this.unique) {
            text.append("Trang bị duy nhất");
         }
      }

      if(this.slotCost > 0) {
         text.append("/m");
         text.append("Chiếm không gian").append(this.slotCost);
      }

      if(this.category == 1000) {
         text.append("/m");
         text.append("Vật phẩm nhiệm vụ");
      }

      if(this.equipFlag == 1) {
         if(armorFlag) {
            // Armor stats are optional here. Each value appears only when positive or non-zero,
            // and the requirements follow either way.
            if(this.stats != null) {
               if(this.stats.bonusValue > 0) {
                  text.append("/m").append(TextBlock.colorText(labelColor, "phòng thủ:")).append(TextBlock.colorText(valueColor, this.stats.bonusValue));
               }

               if(this.stats.bonusKind != 0) {
                  text.append("/m").append(TextBlock.colorText(labelColor, "Đỡ:")).append(TextBlock.colorText(valueColor, (new StringBuffer(String.valueOf(this.stats.bonusKind))).toString()));
               }

               if(this.stats.maxDurability > 0) {
                  text.append("/m");
                  this.appendDurability(text, labelColor, valueColor);
               }
            }

            this.appendRequirements(text, labelColor, valueColor);
         } else if(weaponFlag) {
            // read always fills stats for category 100 when equipFlag is 1, and this branch relies
            // on that. bindOnEquip 0 picks the one-handed label; any other value picks the
            // two-handed one.
            text.append("/m").append(TextBlock.colorText(labelColor, this.stats.bindOnEquip == 0?"Sát thương một tay:":"Sát thương hai tay:")).append(TextBlock.colorText(valueColor, (new StringBuffer(String.valueOf(this.stats.minDamage))).append("-").append(this.stats.maxDamage).toString()));
            text.append("/m");
            this.appendDurability(text, labelColor, valueColor);
            this.appendRequirements(text, labelColor, valueColor);
            text.append("/m");
            String phrase;
            // An unknown subtype leaves the name null, and String.valueOf below turns that into
            // the text "null".
            switch(this.subtype) {
            case 110:
               phrase = "gươm";
               break;
            case 120:
               phrase = " rìu  ";
               break;
            case 130:
               phrase = " vương trượng";
               break;
            case 140:
               phrase = " pháp trượng";
               break;
            case 150:
               phrase = " gậy ";
               break;
            case 160:
               phrase = " pháp cầu";
               break;
            case 170:
               phrase = "cây cung ";
               break;
            default:
               phrase = null;
            }

            String weaponName = phrase;
            short speed;
            // A higher attackSpeed reads as slower. 35 falls in the first bucket, 15 in the third,
            // 0 to 9 gets the normal text, -5 the first faster phrase, and anything below -20 the
            // last one.
            if((speed = this.stats.attackSpeed) >= 30) {
               phrase = " chậm ";
            } else if(speed >= 20) {
               phrase = " chậm";
            } else if(speed >= 10) {
               phrase = " chậm hơn";
            } else if(speed >= 0) {
               phrase = "Thông thường";
            } else if(speed >= -10) {
               phrase = " nhanh hơn";
            } else if(speed >= -20) {
               phrase = " nhanh";
            } else {
               phrase = " liên tục";
            }

            text.append(TextBlock.colorText(labelColor, (new StringBuffer(String.valueOf(weaponName))).append("cấp:").append(phrase).append("tốc độ tấn công").toString()));
         } else {
            this.appendRequirements(text, labelColor, valueColor);
         }

         if(this.unique) {
            text.append("/mTrang bị độc đáo");
         }

         if(this.effects != null) {
            // EffectProcessor describes each effect piece; empty descriptions are skipped so they
            // add no blank line.
            for(int i = 0; i < this.effects.getCount(); ++i) {
               String effectText;
               if((effectText = EffectProcessor.describeEffect(this.effects.getPieceIds()[i], this.effects.getBonusAttrs()[i])).length() > 0) {
                  text.append("/m").append(TextBlock.colorText(valueColor, effectText));
               }
            }
         }

         if(this.upgrade1 != null) {
            text.append("/m");
            text.append("Cường cao:");
            text.append(TextBlock.colorText(16759554, this.upgrade1.toKey()));
         }

         if(this.upgrade2 != null) {
            text.append("/m");
            text.append("Cường cao:");
            text.append(TextBlock.colorText(16759554, this.upgrade2.toKey()));
         }

         if(this.hasCurse == 1) {
            text.append("/m");
            text.append("Bị mê hoặc:");
            text.append(TextBlock.colorText(16759554, this.curseName));
         }

         if(this.stats != null) {
            // The first attribute opens a new line with its label, and later ones are separated by
            // commas. Each name is colored by the colorTable entry for its attribute type.
            for(byte i = 0; i < this.stats.attrCount; ++i) {
               if(i == 0) {
                  text.append("/m");
                  text.append("Khảm:");
               } else {
                  text.append(",");
               }

               text.append(TextBlock.colorText(ItemView.colorTable[this.stats.attrTypes[i]], this.stats.attrNames[i]));
            }
         }

         if(this.hasEffects != 0) {
            if(this.extraNote != null && this.extraNote.length() > 0) {
               text.append("/m").append(TextBlock.colorText(nameColor, this.extraNote));
            }

            // A supplied RecordGroup replaces the secondary effect text instead of adding to it.
            if(group != null) {
               group.appendDescriptions(text, mode);
            } else if(this.secondaryEffects != null) {
               text.append(this.secondaryEffects.describe());
            }
         }

         if(this.extraText != null && this.extraText.length() > 0) {
            text.append("/m");
            text.append(this.extraText);
         }
      } else {
         // Records without equipFlag 1 get only this single line after the common header.
         text.append("/mKhông xác định");
      }

      if(this.grouped) {
         text.append("/m");
         text.append("Xếp theo nhóm:");
         text.append(this.groupIndex);
      }

      return text;
   }

   /**
    * Example: durability 9 of 30 is below 30 / 3 = 10 and shows in red, while 10 of 30 uses the
    * normal colors. Integer division makes the threshold 0 for any maximum below 3.
    */
   private void appendDurability(StringBuffer text, String labelColor, String valueColor) {
      // below a third of the maximum the durability is shown in red
      if(this.stats.durability < this.stats.maxDurability / 3) {
         StringBuffer line;
         (line = new StringBuffer()).append("Độ bền:").append(this.stats.durability);
         line.append('/').append(this.stats.maxDurability);
         text.append(TextBlock.colorText(16711680, line.toString()));
      } else {
         text.append(TextBlock.colorText(labelColor, "Độ bền:")).append(TextBlock.colorText(valueColor, (new StringBuffer(String.valueOf(this.stats.durability))).append("/").append(this.stats.maxDurability).toString()));
      }
   }

   private void appendRequirements(StringBuffer text, String labelColor, String valueColor) {
      // Requirements are checked against the mount's config while MercenaryScreen2.active is set,
      // and against the player's otherwise.
      CharacterData character;
      if(MercenaryScreen2.active) {
         Mount mount;
         character = (mount = GameContext.getInstance().getMount()).getConfig();
      } else {
         PlayerCharacter2 player;
         character = (player = GameContext.getInstance().getPlayer()).getConfig();
      }

      // A class requirement (kind > 0) uses the label color when character.subtype matches it and
      // red otherwise.
      if(this.stats != null && this.stats.kind > 0) {
         if(character.subtype == this.stats.kind) {
            text.append("/m").append(TextBlock.colorText(labelColor, (new StringBuffer("(Dành cho ")).append(CharacterData.getClassName(this.stats.kind)).append(")").toString()));
         } else {
            text.append("/m").append(TextBlock.colorText(16711680, (new StringBuffer("(Dành cho ")).append(CharacterData.getClassName(this.stats.kind)).append(")").toString()));
         }
      }

      // quality and levelReq share one line: the level part starts with a space when quality was
      // shown, and on a new line otherwise.
      if(this.quality > 0) {
         text.append("/m").append(TextBlock.colorText(labelColor, "Chất lượng:")).append(TextBlock.colorText(valueColor, this.quality));
      }

      if(this.levelReq > 0) {
         text.append(this.quality > 0?" ":"/m");
         // An unmet requirement is drawn in red as one combined string instead of separate label
         // and value colors.
         if(character.maxHp >= this.levelReq) {
            text.append(TextBlock.colorText(labelColor, "Cấp yêu cầu:")).append(TextBlock.colorText(valueColor, this.levelReq));
         } else {
            text.append(TextBlock.colorText(16711680, (new StringBuffer("Cấp yêu cầu:")).append(this.levelReq).toString()));
         }
      }

      if(this.stats != null) {
         // minLevel and maxLevel are compared with the character's hitRate and dodgeRate and share
         // one line in the same way as quality and level.
         if(this.stats.minLevel > 0) {
            if(character.hitRate >= this.stats.minLevel) {
               text.append("/m").append(TextBlock.colorText(labelColor, "Sức mạnh:")).append(TextBlock.colorText(valueColor, this.stats.minLevel));
            } else {
               text.append("/m").append(TextBlock.colorText(16711680, (new StringBuffer("Sức mạnh:")).append(this.stats.minLevel).toString()));
            }
         }

         if(this.stats.maxLevel > 0) {
            text.append(this.stats.minLevel > 0?" ":"/m");
            if(character.dodgeRate >= this.stats.maxLevel) {
               text.append(TextBlock.colorText(labelColor, "Nhanh nhẹn:")).append(TextBlock.colorText(valueColor, this.stats.maxLevel));
            } else {
               text.append(TextBlock.colorText(16711680, (new StringBuffer("Nhanh nhẹn:")).append(this.stats.maxLevel).toString()));
            }
         }
      }

   }
}
