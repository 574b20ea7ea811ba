/*
 * Lets the player assign skills to five automatic-fighting slots and then asks the server to turn
 * auto play on. init copies the saved slot skills from the player's config, sends a request and
 * waits behind a loading widget (state 100). update leaves that state once the role handler's
 * hasOwner flag is set, which shows the slot list (state 101). From the list, onKey opens a
 * chooser (state 107) built from the 20 skill bar slots, filtered by the rules of the selected
 * slot, or shows the owner text (state 103, which returns through 106 to 101). Confirming sends
 * the filled slots and sets autoEnablePending; update then reads mapFlagType and either enables
 * auto play and stores the slots in the config, or shows an error box.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AutoFightScreen extends Scene implements LabelTable {
    private PlayerCharacter2 player;
    /**
     * Label drawn for each of the five slots, kept in step with skillIds by init and by the
     * chooser's selection branch.
     */
    private String[] skillNames = new String[5];
    /**
     * Skill id per slot; 0 marks an empty slot, and only positive ids are sent to the server or
     * counted as filled.
     */
    private short[] skillIds = new short[5];
    /**
     * True while the secondary message box is asking for confirmation; list navigation is blocked
     * and keys go to that box until it answers.
     */
    private boolean confirmPending;
    /**
     * Set after the slot values are sent; update clears it when hasMap arrives, and paint shows
     * the loading indicator while it is set.
     */
    private boolean autoEnablePending;
    private boolean warningShown;
    /**
     * Chooser entries: index 0 is always -1 (no skill), and every other entry is a skill bar index
     * computed as row * 10 + col.
     */
    private byte[] skillChoices;
    /**
     * Index into skillChoices of the highlighted chooser row, not a screen row; the screen row is
     * cursor - scrollOffset.
     */
    private byte cursor;
    private byte scrollOffset;
    /**
     * Computed only while still zero, so it keeps its first value if init runs again on the same
     * instance.
     */
    private byte visibleRows;
    private int listX;
    private int listY;
    private int itemWidth;
    private int rowHeight;
    private boolean detailShown;
    private Rect panel;
    private Image titleImage;
    /**
     * 0 to 4 pick a skill slot and 5 picks the extra row drawn under the separator, which opens
     * the owner message instead of the chooser.
     */
    private byte selectedSlot;
    private int slotWidth;
    /**
     * Pixel width of the left bracket glyph, used to place both brackets around the slot labels.
     */
    private byte charWidth;
    private MessageBox dialog;
    /**
     * Loaded once and indexed like the skill bar slots (row * 10 + col), so a skillChoices entry
     * can index it directly.
     */
    private Image[] skillIcons;

    /**
     * Undoes the setTransitioning(true) made in init once the scene is popped.
     */
    public final void pop() {
        super.pop();
        GameController.getInstance().setTransitioning(false);
    }

    public final void update() {
        // hasOwner is cleared so the same reply is not taken twice, and the pop removes the
        // LoadingScreen that init pushed.
        if (state == 100 && PacketDispatcher.getRoleHandler().hasOwner) {
            PacketDispatcher.getRoleHandler().hasOwner = false;
            WidgetStack.getInstance().pop();
            state = 101;
        }
        // onKey sets 106 after closing the owner message; paint has no branch for 106, and the
        // next update returns to the list.
        if (state == 106) {
            state = 101;
        }
        // Only the reply that follows the send made after confirmation is handled here, because
        // onKey cleared hasMap before sending.
        if (state == 101 && autoEnablePending && PacketDispatcher.getRoleHandler().hasMap) {
            autoEnablePending = false;
            PacketDispatcher.getRoleHandler().hasMap = false;
            byte result;
            // 0 means the server accepted the setup; codes 1 to 3 each pick a message, and any
            // other code leaves the buffer empty.
            if ((result = PacketDispatcher.getRoleHandler().mapFlagType) == 0) {
                player.setAutoPlay(true);
                MessageLog.getInstance().append("T\u00ednh n\u0103ng t\u1ef1 \u0111\u1ed9ng \u0111ang b\u1eadt");
                Notifier.getInstance().fire();
                SkillBar skillBar = SkillBar.getInstance();
                NpcDef[] equippedTemplates = player.getConfig().items;
                byte[] equippedSlots = player.getConfig().data;
                // Six entries with index 0 left null: slot n is stored at n + 1, so slot 0 goes to
                // entry 1 and slot 4 to entry 5.
                NpcDef[] templates = new NpcDef[6];

                // Empty slots (id 0) leave their entry null.
                for (int slot = 0; slot < skillIds.length; ++slot) {
                    if (skillIds[slot] > 0) {
                        NpcDef template = null;

                        // config.data holds slot numbers in step with config.items; the first
                        // entry whose slot matches supplies the template.
                        for (int index = 0; index < equippedSlots.length; ++index) {
                            if (slot == equippedSlots[index]) {
                                template = equippedTemplates[index];
                                break;
                            }
                        }

                        // Falls back to the skill bar's equipped template for that skill id when
                        // the config has no entry for the slot.
                        if (template == null) {
                            template = skillBar.findEquippedTemplate(skillIds[slot]);
                        }

                        if (template != null) {
                            templates[slot + 1] = template;
                        }
                    }
                }

                // The filled array is handed to the player's skill controller before the ids are
                // written back to the config.
                GameContext.getInstance().getPlayer().getSkillController().assignItems(templates);

                // The ids are copied into the config only on success, so a rejected setup leaves
                // the saved slots as they were.
                for (int slot = 0; slot < skillIds.length; ++slot) {
                    player.getConfig().equipSlots[slot] = skillIds[slot];
                }
            } else {
                StringBuffer buffer = new StringBuffer();
                switch (result) {
                    case 1:
                        buffer.append("C\u00e1c k\u1ef9 n\u0103ng thi\u1ebft l\u1eadp ch\u01b0a \u0111\u01b0\u1ee3c h\u1ecdc");
                        break;
                    case 2:
                        buffer.append("L\u1ed7i c\u00e0i \u0111\u1eb7t k\u1ef9 n\u0103ng tr\u1ea1ng th\u00e1i");
                        break;
                    case 3:
                        buffer.append("Treo m\u00e1y b\u1ecb c\u1ea5m tr\u00ean b\u1ea3n \u0111\u1ed3 hi\u1ec7n t\u1ea1i.");
                }

                MessageBox.getInstance().showText(buffer.toString());
                // The warning box then blocks list input until onKey sees it closed with code 1.
                warningShown = true;
            }
        }
    }

    public final void init() {
        // Paired with pop, which sets it back to false.
        GameController.getInstance().setTransitioning(true);
        player = GameContext.getInstance().getPlayer();
        titleImage = GraphicsUtil.loadUiImage("autoFight");
        // A positive id in the config is taken as a saved skill; its name comes from the
        // SkillTable row found by indexOf.
        short[] equipSlots = player.getConfig().equipSlots;

        for (int slot = 0; slot < skillIds.length; ++slot) {
            if (equipSlots[slot] > 0) {
                skillIds[slot] = equipSlots[slot];
                int tableIndex = SkillTable.getInstance().indexOf(equipSlots[slot]);
                skillNames[slot] = SkillTable.getInstance().names[tableIndex];
            } else {
                skillIds[slot] = 0;
                // Empty slots 0 and 1 get one default label and slots 2 to 4 another, matching the
                // labels the chooser assigns when the -1 entry is picked.
                if (slot < 2) {
                    skillNames[slot] = "T\u1ea5n c\u00f4ng b\u00ecnh th\u01b0\u1eddng";
                } else {
                    skillNames[slot] = "kh\u00f4ng c\u00f3";
                }
            }
        }

        panel = new Rect();
        // The panel holds 7 text lines plus 90 px of fixed space, e.g. lineHeight 16 gives 202; it
        // is centred vertically in topRect with 25 px side margins.
        panel.height = 47 + 7 * Fonts.lineHeight + 43;
        panel.x = 25;
        panel.y = (GameConfig.topRect.height - panel.height) / 2;
        panel.width = GameConfig.screenWidth - (panel.x << 1);
        cursor = 0;
        listX = panel.x + 6;
        listY = panel.y + 6;
        itemWidth = panel.width - 12;
        rowHeight = Fonts.lineHeight + 4;
        // With a 202 px panel and rowHeight 20 this gives 202 / 20 - 2 = 8 chooser rows.
        if (visibleRows == 0) {
            visibleRows = (byte) (panel.height / rowHeight - 2);
        }

        charWidth = (byte) Fonts.font.charWidth('\u3010');
        // Column width for a slot label: room for four characters, both bracket glyphs and 6 px
        // padding.
        slotWidth = 4 * Fonts.charWidth + 2 * charWidth + 6;
        GraphicsUtil.resetAnim(0, 5, 1, 0);
        // The icons are loaded on the first init only; the skill bar is read as 2 rows of 10
        // slots, one icon per slot.
        if (skillIcons == null) {
            skillIcons = new Image[20];
            ItemInfo[][] slots = SkillBar.getInstance().getSlots();

            for (int row = 0; row < 2; ++row) {
                for (int col = 0; col < 10; ++col) {
                    skillIcons[row * 10 + col] = GraphicsUtil.loadIndexedUiImage("skill/small", slots[row][col].lookupValue());
                }
            }
        }

        // The hint text is set before the request so it is ready when the list appears.
        showHint();
        // Request index 55 is sent through the role handler and a LoadingScreen is pushed; update
        // pops it when hasOwner is set.
        Connection2 handler = PacketDispatcher.getRoleHandler();
        ReaderState request = new ReaderState();
        request.setIndex(55);
        handler.writeTo(request);
        WidgetStack.getInstance().push(new LoadingScreen());
        state = 100;
    }

    /**
     * Also called whenever the chooser closes, because the chooser replaces the TextRenderer text
     * with its own hint.
     */
    private void showHint() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("theo").append(GameConfig.leftSoftKeyLabel);
        buffer.append("B\u1eaft \u0111\u1ea7u t\u1ef1 \u0111\u1ed9ng treo m\u00e1y");
        TextRenderer.getInstance().setText(buffer.toString(), panel.x + 6, panel.y + 68 + 6 * Fonts.lineHeight, panel.width - 12, Fonts.lineHeight);
    }

    public final void onKey(int key) {
        // Key 22 closes the owner message pushed from the list, and update finishes the return to
        // state 101.
        if (state == 103 && key == 22) {
            WidgetStack.getInstance().pop();
            state = 106;
        }

        if (state == 101) {
            // List keys are handled only while no confirm box, warning box or pending server reply
            // is active; otherwise keys go to whichever of those is open.
            if (!confirmPending && !warningShown && !autoEnablePending) {
                if (key == 5) {
                    // Builds the chooser for the selected slot, starting at the top with no
                    // scrolling.
                    if (selectedSlot < 5) {
                        byte slot = selectedSlot;
                        cursor = 0;
                        scrollOffset = 0;
                        SkillBar skillBar = SkillBar.getInstance();
                        ObjectList choices = new ObjectList();

                        // Scans all 20 skill bar slots; only slots whose sex field is positive are
                        // checked against the slot rules.
                        for (int row = 0; row < 2; ++row) {
                            for (int col = 0; col < 10; ++col) {
                                ItemInfo skill;
                                if ((skill = skillBar.getSlot(row, col)).sex > 0) {
                                    // Only skills fitting the selected slot's category are offered
                                    boolean eligible = false;
                                    int tableIndex = SkillTable.getInstance().indexOf(skill.itemId);
                                    byte cost = SkillTable.getInstance().costs[tableIndex];
                                    byte flag = SkillTable.getInstance().flags[tableIndex];
                                    // Rules per slot (shown as slot + 1), using bindType, useType,
                                    // the table cost and flag; a skill with no matching case stays
                                    // ineligible.
                                    switch (slot + 1) {
                                        case 1:
                                            // Slot 0 takes skills whose flag is not 1 and whose
                                            // bindType is 1, 2 or 6, with cost 0 or 4; cost 3 is
                                            // allowed only for item 3003 at job 1, and any other
                                            // cost skips the skill through continue.
                                            if (flag != 1 && (skill.bindType == 1 || skill.bindType == 2 || skill.bindType == 6)) {
                                                if (cost != 0 && cost != 4) {
                                                    if (cost != 3 || skill.itemId != 3003 || skill.job != 1) {
                                                        continue;
                                                    }

                                                    eligible = true;
                                                    break;
                                                }

                                                eligible = true;
                                            }
                                            break;
                                        // Slot 1 takes any skill with flag 1, or bindType 1, 2 or
                                        // 6 with cost 2 or 3.
                                        case 2:
                                            if (flag == 1) {
                                                eligible = true;
                                                break;
                                            }

                                            if (skill.bindType != 1 && skill.bindType != 2 && skill.bindType != 6) {
                                                break;
                                            }

                                            if (cost == 2) {
                                                eligible = true;
                                                break;
                                            }

                                            // Item 3003 with cost 3 splits between the first two
                                            // slots: job 1 is offered for slot 0 and job 2 or
                                            // higher for slot 1.
                                            if (cost == 3) {
                                                eligible = skill.itemId != 3003 || skill.job > 1;
                                                break;
                                            }
                                            break;
                                        // Slots 2 and 3 take bindType 3 with useType 3 or 4, and
                                        // bindType 5 with useType 4; slot 4 takes bindType 3 with
                                        // useType 2 and bindType 5 with any other useType.
                                        case 3:
                                            if (skill.bindType == 3 && (skill.useType == 4 || skill.useType == 3)) {
                                                eligible = true;
                                            }
                                            break;
                                        case 4:
                                            if (skill.bindType == 5 && skill.useType == 4) {
                                                eligible = true;
                                            }
                                            break;
                                        case 5:
                                            if (skill.bindType == 3) {
                                                if (skill.useType == 2) {
                                                    eligible = true;
                                                }
                                            } else if (skill.bindType == 5 && skill.useType != 4) {
                                                eligible = true;
                                            }
                                    }

                                    // After the slot rules, equipment checks can still reject the
                                    // skill: equipSlot 1 needs any of equip slots 1, 2 or 3
                                    // filled, stackLimit 1 needs slot 3, and a positive powerValue
                                    // needs a matching slot type.
                                    if (eligible && skill.equipSlot == 1
                                            && EquipSlots.getInstance().getSlot((byte) 2) == null
                                            && EquipSlots.getInstance().getSlot((byte) 3) == null
                                            && EquipSlots.getInstance().getSlot((byte) 1) == null) {
                                        eligible = false;
                                    }

                                    if (eligible && skill.stackLimit == 1 && EquipSlots.getInstance().getSlot((byte) 3) == null) {
                                        eligible = false;
                                    }

                                    if (eligible && skill.powerValue > 0) {
                                        eligible = EquipSlots.getInstance().hasSlotOfType(skill.powerValue);
                                    }

                                    if (eligible) {
                                        // Stores the skill bar index row * 10 + col, e.g. row 1,
                                        // col 3 gives 13, which also indexes skillIcons and
                                        // getSlotAt.
                                        choices.add(new Byte((byte) (row * 10 + col)));
                                    }
                                }
                            }
                        }

                        // One extra entry for the -1 sentinel, e.g. three matches give {-1, a, b,
                        // c}, so the chooser always has the 'no skill' row first.
                        skillChoices = new byte[choices.size() + 1];
                        skillChoices[0] = -1;

                        for (int i = 1; i < skillChoices.length; ++i) {
                            Byte choice = (Byte) choices.get(i - 1);
                            skillChoices[i] = choice;
                        }

                        if (skillChoices.length > 0) {
                            StringBuffer buffer = new StringBuffer();
                            buffer.append("theo").append(GameConfig.leftSoftKeyLabel);
                            buffer.append("Xem chi ti\u1ebft k\u1ef9 n\u0103ng");
                            TextRenderer.getInstance().setText(buffer.toString(), panel.x, panel.y + panel.height - 12 - Fonts.lineHeight, panel.width, Fonts.lineHeight);
                        } else {
                            StringBuffer buffer = new StringBuffer();
                            buffer.append("Kh\u00f4ng c\u00f3 k\u1ef9 n\u0103ng \u0111\u1ec3 l\u1ef1a ch\u1ecdn");
                            TextRenderer.getInstance().setText(buffer.toString(), panel.x, panel.y + panel.height - 2, panel.width, Fonts.lineHeight);
                        }

                        // From here keys and painting go to the chooser until it is left with key
                        // 5 or key 22.
                        state = 107;
                    } else if (selectedSlot == 5) {
                        MessageBox.getInstance().showText(PacketDispatcher.getRoleHandler().ownerName);
                        WidgetStack.getInstance().push(MessageBox.getInstance());
                        state = 103;
                    }
                } else if (key == 21) {
                    // Auto play can be requested only when the equip slots report state 1;
                    // otherwise a warning box opens.
                    byte equipState;
                    if ((equipState = EquipSlots.getInstance().getState()) == 1) {
                        MessageBox.getSecondaryInstance()
                                .showConfirm("B\u1ea1n c\u00f3 ch\u1eafc ch\u1eafn mu\u1ed1n b\u1eadt t\u00ednh n\u0103ng t\u1ef1 \u0111\u1ed9ng theo c\u00e0i \u0111\u1eb7t n\u00e0y kh\u00f4ng?");
                        confirmPending = true;
                    } else {
                        MessageBox.getInstance().showText("B\u1ea1n ph\u1ea3i \u0111\u01b0\u1ee3c trang b\u1ecb v\u0169 kh\u00ed h\u1ee3p l\u1ec7 \u0111\u1ec3 c\u00f3 th\u1ec3 t\u1ef1 \u0111\u1ed9ng treo m\u00e1y.");
                        warningShown = true;
                    }
                } else if (key == 22) {
                    pop();
                } else if (key == 3) {
                    if (selectedSlot > 0) {
                        --selectedSlot;
                    }
                } else if (key == 1 && selectedSlot < 5) {
                    ++selectedSlot;
                }
            } else if (confirmPending) {
                KeyResult result;
                // Code 0 accepts the confirmation, code 1 cancels it, and any other code keeps the
                // box open.
                if ((result = MessageBox.getSecondaryInstance().handleKey2(key)).code == 0) {
                    int count = 0;

                    // Packs the filled slots in order, e.g. skillIds {12, 0, 0, 40, 0} gives count
                    // 2, slots {0, 3} and ids {12, 40}.
                    for (int slot = 0; slot < 5; ++slot) {
                        if (skillIds[slot] > 0) {
                            ++count;
                        }
                    }

                    byte[] slots = new byte[count];
                    short[] ids = new short[count];
                    int written = 0;

                    for (int slot = 0; slot < 5; ++slot) {
                        if (skillIds[slot] > 0) {
                            slots[written] = (byte) slot;
                            ids[written] = skillIds[slot];
                            ++written;
                        }
                    }

                    // Cleared before sending so a hasMap left from earlier is not taken as the
                    // reply to this request.
                    PacketDispatcher.getRoleHandler().hasMap = false;
                    PacketDispatcher.getRoleHandler().sendValues((byte) 0, (byte) written, slots, ids);
                    confirmPending = false;
                    autoEnablePending = true;
                } else if (result.code == 1) {
                    confirmPending = false;
                }
            } else {
                KeyResult result;
                // Only code 1 closes the warning box.
                if (warningShown && (result = MessageBox.getInstance().handleKey2(key)).code == 1) {
                    warningShown = false;
                }
            }
        } else if (state == 107) {
            // While the skill detail box is open, keys go only to that box until it returns code
            // 1.
            if (detailShown) {
                KeyResult result;
                if ((result = MessageBox.getInstance().handleKey2(key)).code == 1) {
                    detailShown = false;
                }
            } else if (key == 5) {
                // A skill entry stores its id and table name; the -1 entry clears the slot to id 0
                // with a default label.
                if (skillChoices[cursor] >= 0) {
                    ItemInfo skill = SkillBar.getInstance().getSlotAt(skillChoices[cursor]);
                    skillIds[selectedSlot] = skill.itemId;
                    int tableIndex = SkillTable.getInstance().indexOf(skillIds[selectedSlot]);
                    skillNames[selectedSlot] = SkillTable.getInstance().names[tableIndex];
                } else {
                    if (selectedSlot < 2) {
                        skillNames[selectedSlot] = "T\u1ea5n c\u00f4ng b\u00ecnh th\u01b0\u1eddng";
                    } else {
                        skillNames[selectedSlot] = "ch\u01b0a \u0111\u01b0\u1ee3c \u0111\u1eb7t";
                    }

                    skillIds[selectedSlot] = 0;
                }

                // Either way the chooser closes and the list hint is restored.
                state = 101;
                showHint();
            } else if (key == 21) {
                if (skillChoices.length > 0) {
                    if (skillChoices[cursor] >= 0) {
                        detailShown = true;
                        StringBuffer buffer = new StringBuffer();
                        ItemInfo skill;
                        short skillId = (skill = SkillBar.getInstance().getSlotAt(skillChoices[cursor])).itemId;
                        int tableIndex = SkillTable.getInstance().indexOf(skillId);
                        buffer.append(TextBlock.colorText(1622538, SkillTable.getInstance().names[tableIndex]));
                        buffer.append("/m");
                        buffer.append(SkillTable.getInstance().descriptions[tableIndex]);
                        buffer.append("/m");
                        // The current-job line and the skill's name are added only when job is
                        // positive; the skill's description is always appended.
                        if (skill.job > 0) {
                            buffer.append("C\u1ea5p hi\u1ec7n t\u1ea1i:").append(skill.job).append('\u7ea7').append("/m").append(skill.name).append("/m");
                        }

                        buffer.append("c\u1ea5p \u0111\u1ed9 ti\u1ebfp theo").append("/m").append(skill.description);
                        dialog = MessageBox.getInstance();
                        // Text colour 16777215 is 0xFFFFFF, white.
                        dialog.configure(buffer.toString(), (byte) 0, 16777215, (byte) 0);
                    } else if (selectedSlot < 2) {
                        detailShown = true;
                        dialog = MessageBox.getInstance();
                        StringBuffer buffer = new StringBuffer();
                        buffer.append(TextBlock.colorText(1622538, "T\u1ea5n c\u00f4ng b\u00ecnh th\u01b0\u1eddng"));
                        buffer.append("/m");
                        buffer.append("\u0110\u00f2n t\u1ea5n c\u00f4ng c\u01a1 b\u1ea3n");
                        buffer.append("/m");
                        dialog.configure(buffer.toString(), (byte) 0, 16777215, (byte) 0);
                    }
                } else {
                    state = 101;
                    showHint();
                }
            } else if (key == 22) {
                state = 101;
                showHint();
            } else if (key == 3) {
                --cursor;
                if (scrollOffset > 0) {
                    if (cursor < scrollOffset + 1) {
                        --scrollOffset;
                    }
                } else if (cursor < scrollOffset) {
                    cursor = (byte) (skillChoices.length - 1);
                    if (scrollOffset + visibleRows < skillChoices.length) {
                        scrollOffset = (byte) (cursor - visibleRows + 1);
                    } else {
                        scrollOffset = 0;
                    }
                }
            } else if (key == 1) {
                ++cursor;
                // While rows remain below the window, the list scrolls once the cursor passes the
                // second-to-last visible row: with 10 entries and 4 visible rows, cursor 3 gives
                // offset 1.
                if (scrollOffset + visibleRows < skillChoices.length) {
                    if (cursor > scrollOffset + visibleRows - 2) {
                        ++scrollOffset;
                    }
                } else if (cursor == skillChoices.length) {
                    cursor = 0;
                    scrollOffset = 0;
                } else if (cursor == scrollOffset + visibleRows) {
                    cursor = 0;
                    scrollOffset = 0;
                }
            }
        }

        // Runs after every key, whatever the state.
        TouchInput.flush();
    }

    /**
     * Draws the slot list shared by states 101 and 103 and advances the bracket animation.
     */
    private void drawSkillList(Graphics graphics) {
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        UiRenderer.drawFramedPanel(graphics, panel.x, panel.y, panel.width, panel.height, 6311019, 255);
        UiRenderer.drawFramedPanel(graphics, panel.x, panel.y, panel.width, 34, 1646621, 255);
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        int rowY = panel.y + 9;
        // titleImage is used as a sprite sheet: each draw is clipped to a small window and offset
        // so only one part of the image shows, here the centred title.
        int labelX = (GameConfig.screenWidth - titleImage.getWidth()) / 2;
        graphics.setClip(labelX, rowY, titleImage.getWidth(), 13);
        graphics.drawImage(titleImage, labelX, rowY, 20);
        rowY = panel.y + 37;
        labelX = panel.x + 7;
        graphics.setClip(labelX + 20, rowY, 75, 11);
        graphics.drawImage(titleImage, labelX + 20, rowY - 13, 20);
        rowY += 19;
        labelX = panel.x + 14;

        // One row per slot; the selected row is highlighted only while no confirm or warning box
        // is open.
        for (int slot = 0; slot < skillNames.length; ++slot) {
            if (selectedSlot == slot && !confirmPending && !warningShown) {
                int centerX = panel.width - slotWidth;
                int textY = rowY;
                graphics.setClip(panel.x + 6, rowY, panel.width, Fonts.lineHeight);
                graphics.setColor(1646621);
                graphics.fillRect(panel.x + 6, textY, panel.width - 12, Fonts.font.getHeight());
                graphics.setColor(16777215);
                // Labels are centred in a right-hand column of width slotWidth, e.g. panel.width
                // 190 and slotWidth 60 give centre 160, and a 40 px label starts at 140.
                centerX += slotWidth / 2;
                int textWidth = Fonts.font.stringWidth(skillNames[slot]);
                int textX = centerX - textWidth / 2;
                // On the selected row the brackets sit animTick pixels further out on each side,
                // so they move as animTick changes.
                int bracketX = textX - (GraphicsUtil.animTick + charWidth);
                graphics.drawChar('\u3010', bracketX, textY, 20);
                bracketX += GraphicsUtil.animTick + charWidth;
                graphics.drawString(skillNames[slot], bracketX, textY, 20);
                graphics.drawChar('\u3011', bracketX + GraphicsUtil.animTick + textWidth, textY, 20);
            } else {
                int textY = rowY;
                int centerX = panel.width - slotWidth;
                graphics.setClip(centerX, textY, 200, Fonts.font.getHeight());
                graphics.setColor(16777215);
                centerX += slotWidth / 2;
                int textWidth = Fonts.font.stringWidth(skillNames[slot]);
                int bracketX = centerX - textWidth / 2;
                bracketX -= charWidth;
                graphics.drawChar('\u3010', bracketX, textY, 20);
                graphics.drawString(skillNames[slot], bracketX += charWidth, textY, 20);
                graphics.drawChar('\u3011', bracketX + textWidth, textY, 20);
            }

            // Row icons come from titleImage: slots 0 and 1 share one sheet row and slots 2 and 3
            // the next, with odd slots shifted 48 px left to reach the second column.
            int iconY = rowY + Fonts.lineHeight / 2 - 6;
            if (slot == 0) {
                graphics.setClip(labelX + 20, iconY, 48, 11);
                graphics.drawImage(titleImage, labelX + 20, iconY - 24, 20);
            } else if (slot == 1) {
                graphics.setClip(labelX + 20, iconY, 48, 11);
                graphics.drawImage(titleImage, labelX + 20 - 48, iconY - 24, 20);
            } else if (slot == 2) {
                graphics.setClip(labelX + 20, iconY, 48, 11);
                graphics.drawImage(titleImage, labelX + 20, iconY - 35, 20);
            } else if (slot == 3) {
                graphics.setClip(labelX + 20, iconY, 48, 11);
                graphics.drawImage(titleImage, labelX + 20 - 48, iconY - 35, 20);
            } else if (slot == 4) {
                graphics.setClip(labelX + 20, iconY, 48, 11);
                graphics.drawImage(titleImage, labelX + 20, iconY - 46, 20);
            }

            rowY += Fonts.lineHeight;
        }

        rowY += 3;
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        graphics.setColor(2305320);
        graphics.drawLine(panel.x + 6, rowY, panel.x + panel.width - 6, rowY);
        rowY += 6;
        // The extra row's highlight follows the same rule as the slot rows.
        if (selectedSlot == 5 && !confirmPending && !warningShown) {
            graphics.setColor(1646621);
            graphics.fillRect(panel.x + 6, rowY, panel.width - 12, Fonts.font.getHeight());
        }

        graphics.setClip(labelX + 20, rowY + Fonts.lineHeight / 2 - 6, 48, 11);
        graphics.drawImage(titleImage, labelX + 20 - 48, rowY + Fonts.lineHeight / 2 - 6 - 46, 20);
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        // The owner title is drawn at a fixed x of 265 with anchor 17 (HCENTER | TOP), so the text
        // is centred on that x.
        labelX = 265;
        int statusY = rowY;
        graphics.setColor(16777215);
        GameUtil.resetClipFull(graphics);
        String status = PacketDispatcher.getRoleHandler().ownerTitle;
        graphics.drawString(status, labelX, statusY, 17);
        // Every animIndex frames animDirty changes sign, so animTick rises and falls and the
        // brackets move in and out; the motion stops while a box is open.
        if (!confirmPending && !warningShown) {
            if (++GraphicsUtil.animState == GraphicsUtil.animIndex) {
                GraphicsUtil.animDirty = (byte) (-GraphicsUtil.animDirty);
                GraphicsUtil.animState = 0;
            }

            GraphicsUtil.animTick += GraphicsUtil.animDirty;
        }

        // Fills the footer bar before painting the TextRenderer text, which holds the hint set by
        // showHint.
        int footerY = rowY + (Fonts.lineHeight + 3);
        graphics.setClip(panel.x + 6, footerY, panel.width - 12, Fonts.lineHeight);
        graphics.setColor(2305320);
        graphics.fillRect(panel.x + 6, footerY, panel.width - 12, Fonts.lineHeight);
        TextRenderer.getInstance().paint(graphics);
    }

    /**
     * Each state draws its own layer; the confirm box, warning box and loading indicator are drawn
     * last, on top, whenever their flags are set.
     */
    public final void paint(Graphics graphics) {
        if (state == 101) {
            drawSkillList(graphics);
            GraphicsUtil.drawNavBar(graphics);
        }

        // The chooser draws a patterned panel with a hint bar above the bottom line, then one box
        // per visible entry.
        if (state == 107) {
            int left = panel.x;
            int top = panel.y;
            int width = panel.width;
            int height = panel.height;
            UiRenderer.fillPattern(graphics, left, top, width, height, 3285309, 191);
            UiRenderer.drawNinePatch(graphics, left, top, width, height);
            graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            graphics.setColor(3285309);
            int lineY = top + height - 12;
            graphics.drawLine(left + 4, lineY, left + width - 8, lineY);
            lineY--;
            int barY = lineY - Fonts.lineHeight;
            graphics.fillRect(left + 4, barY, width - 8, Fonts.lineHeight);
            barY -= 2;
            graphics.drawLine(left + 4, barY, left + width - 8, barY);
            graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);

            // Draws at most visibleRows entries, starting at scrollOffset.
            for (int row = 0; row < skillChoices.length && row < visibleRows; ++row) {
                ItemInfo skill = null;
                Image icon = null;
                String label;
                // A skill entry supplies its table name and icon; the -1 entry gets a label that
                // depends on whether slot 0 or 1 is selected.
                if (skillChoices[row + scrollOffset] >= 0) {
                    skill = SkillBar.getInstance().getSlotAt(skillChoices[row + scrollOffset]);
                    int tableIndex = SkillTable.getInstance().indexOf(skill.itemId);
                    label = SkillTable.getInstance().names[tableIndex];
                    icon = skillIcons[skillChoices[row + scrollOffset]];
                } else if (selectedSlot < 2) {
                    label = "T\u1ea5n c\u00f4ng b\u00ecnh th\u01b0\u1eddng";
                } else {
                    label = "\u0110\u1eb7t th\u00e0nh tr\u1ed1ng";
                }

                int rowX = listX;
                int rowY = listY + row * (rowHeight + 2);
                int rowWidth = itemWidth;
                int rowH = rowHeight;
                // The cursor row is drawn one pixel larger on every side and in another colour.
                if (row == cursor - scrollOffset) {
                    graphics.setColor(7232632);
                    rowX--;
                    rowY--;
                    rowWidth += 2;
                    rowH += 2;
                } else {
                    graphics.setColor(1645849);
                }

                graphics.fillRect(rowX, rowY, rowWidth, rowH);
                graphics.setColor(9926807);
                graphics.drawRect(rowX, rowY, rowWidth, rowH);
                // Only skill entries have an icon; the icon is drawn with anchor 6 (LEFT |
                // VCENTER), and the skill's job value is drawn beside it.
                if (icon != null) {
                    GraphicsUtil.drawNewBoxFrameAlpha(graphics, rowX + 2, rowY + rowH / 2 - 9, 18, 18, 0);
                    graphics.drawImage(icon, rowX + 3, rowY + rowH / 2, 6);
                    UiRenderer.drawNumberRight(graphics, 7, skill.job, rowX + 19, rowY + rowH / 2 + 1);
                }

                graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                graphics.setColor(16777215);
                // The label starts 35 px in, to clear the icon box, and is centred vertically
                // using half the font baseline.
                graphics.drawString(label, rowX + 35, rowY + rowH / 2 - Fonts.font.getBaselinePosition() / 2, 20);
            }

            if (skillChoices.length > 0) {
                TextRenderer.getInstance().paint(graphics);
            }

            if (detailShown) {
                MessageBox.getInstance().paint(graphics);
            }
        }

        // During loading, and behind the owner message, the widget stack draws the pushed widgets.
        if (state == 100) {
            WidgetStack.getInstance().paintAll(graphics);
        }

        if (state == 103) {
            drawSkillList(graphics);
            WidgetStack.getInstance().paintAll(graphics);
        }

        if (confirmPending) {
            MessageBox.getSecondaryInstance().paint(graphics);
        }

        if (warningShown) {
            MessageBox.getInstance().paint(graphics);
        }

        if (autoEnablePending) {
            UiRenderer.drawLoading(graphics);
        }
    }

    /**
     * Does nothing for any result.
     */
    public final void handle(ResResult result) {
    }
}
