/*
 * Runs an item-combining screen in one of five modes, 0 to 4, fixed at construction. The mode sets
 * the slot count and layout, which bag items each slot accepts and which requests go to the
 * server. Key handling fills the ItemView slots through a MatchPanel chooser over a filtered bag,
 * then sends a request through the forge handler and waits in state 106. update polls the
 * handler's has-flags each frame, copies returned item lists into the slots, clears each flag it
 * consumes, and moves to a message state or back to 101. paint and onKey both dispatch on state
 * first; init must run before either, because it creates the slots, the backdrop and the handler
 * reference.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Implements ItemFilter so that BagScreen.getInstance().filter(this) can narrow the bag through
 * matches. The answer depends on mode and on selectedSlot at the moment filter runs, so each
 * chooser is opened only after the focus has settled.
 */
public final class CraftScreen extends Scene implements ItemFilter {
    /**
     * Fixed by the constructor. Every switch in the class branches on it, and values outside 0 to
     * 4 reach only the default branches, which do nothing.
     */
    private int mode;
    /**
     * Array length comes from init: 8 in modes 0 and 2, 6 in mode 1, 7 in modes 3 and 4. A null
     * entry is an empty slot, and an entry whose id is -1 is a placeholder that the confirm checks
     * reject. Mode 0 uses 0 and 1 as key slots and 2 to 7 as materials. Mode 1 uses 0 to 2 as
     * server-filled slots and 3 to 5 as extras. Mode 2 uses 0, 1, then 2 to 4 and 5 to 7. Modes 3
     * and 4 use 0, then 1 to 3 and 4 to 6.
     */
    private ItemView[] slots;
    /**
     * Number of usable slots counted from index 0; drawSlot crosses out any index at or past it.
     * It starts at the array length, and only mode 0 lowers it, to 2 plus the extra count from the
     * server.
     */
    private byte slotCount;
    /**
     * Focused slot index, stored as a byte. Mode 1 also uses -1 for the category label above the
     * slots; drawMode highlights that label, and the selection key turns it into opening
     * selectPanel.
     */
    private byte selectedSlot;
    /**
     * Chooser over a filtered bag. The key handlers create it before switching to state 107, paint
     * renders only it in that state, and handleMergeResult copies its selection back into slots.
     */
    private MatchPanel session;
    /**
     * Shared handler returned by PacketDispatcher.getForgeHandler in init. Requests go out through
     * writeTo or its send methods, and replies appear as has-flags and data fields that update
     * polls. The request paths clear the flag they wait on before sending, except the mode 4
     * material request, which clears hasAlt rather than hasCodeData.
     */
    private GuildInfoPacket forgeHandler;
    /**
     * Sprite that initLayout creates with ten frame rectangles over one loaded image. drawMode
     * draws frame 3 in the bottom panel for every mode, and frames 4, 8, 5 and 9 beside the rate
     * figure in modes 1 to 4.
     */
    private SpriteBase backdrop;
    /**
     * Index into forgeHandler.memberTypes for mode 1, copied from selectPanel.selectedIndex when a
     * pick is made.
     */
    private int categoryIndex;
    /**
     * Index into forgeHandler.listKeys for mode 1, copied from selectPanel.selectedRow.
     * submitRecipe and the mode 1 confirm packet both send the values these two indices select.
     */
    private int itemIndex;
    /**
     * Mode 1 label text once a pick is made; while it is null, drawMode shows a fixed default
     * label.
     */
    private String title;
    /**
     * Mode 1 type list, created the first time the label row is activated and reset on later
     * openings. While state is 111 it takes the keys and is drawn over the screen.
     */
    private ItemTradeScreen selectPanel;
    /**
     * Mode 3 focus flag for the type label row between slot 0 and the material rows. While it is
     * set, the selection key opens upgradePanel, left and right moves are ignored and drawMode
     * leaves out the slot highlight; selectedSlot keeps its value underneath.
     */
    private boolean pendingSelect;
    /**
     * Mode 3 type list, rebuilt from slot 0 each time it opens and set to null after a
     * strengthening reply.
     */
    private ItemTradeScreen upgradePanel;
    /**
     * Mode 3 type name chosen in upgradePanel; both the rate update and the confirm packet send
     * it. While it is null, confirm does nothing and the focus cannot move down into the extra
     * row.
     */
    private String materialName;
    /**
     * Mode 3 label text, taken from the panel's description or, when slot 0 is chosen, from a
     * fixed warning. A null value falls back to the default label.
     */
    private String warningText;
    /**
     * Number of required slots the server filled in the current mode. Required-row slots past it
     * are crossed out, and the key handlers pull the focus back from them. In mode 1 these are
     * slots 0 to fixedCount-1; in modes 3 and 4 they are slots 1 to fixedCount.
     */
    private byte fixedCount;
    /**
     * Mode 4 attribute text from slot 0's item, refreshed when slot 0 changes or an upgrade reply
     * of type 0 to 2 arrives; null shows a fixed default.
     */
    private String upgradeTitle;
    // screen positions of the slots, used by modes 2 to 4
    private short[][] positions = null;
    /**
     * Overwritten on every mode 3 draw from warningText, so this initial value matters only before
     * the first draw.
     */
    private String strengthenLabel = "L\u1ef1a ch\u1ecdn lo\u1ea1i c\u01b0\u1eddng h\u00f3a";

    /**
     * Stores only the mode and, for modes 2 to 4, the slot coordinates. Modes 0 and 1 compute
     * their positions inside drawMode, and init creates the slots and fetches the handler later.
     */
    public CraftScreen(int mode) {
        this.mode = mode;
        if (this.mode == 2) {
            // Eight points, one per mode 2 slot: indices 0 and 1 on the top line, 2 to 4 on the
            // middle row and 5 to 7 on the bottom row, spaced 40 pixels apart.
            this.positions = new short[][]{{160, 35}, {300, 35}, {200, 90}, {240, 90}, {280, 90}, {200, 140}, {240, 140}, {280, 140}};
        } else if (this.mode == 3) {
            // Seven points for the seven mode 3 slots: slot 0 alone on top, then 1 to 3 and 4 to 6
            // in two rows of three.
            this.positions = new short[][]{{250, 40}, {200, 120}, {240, 120}, {280, 120}, {200, 160}, {240, 160}, {280, 160}};
        } else if (this.mode == 4) {
            // Same layout as mode 3, used by the seven mode 4 slots.
            this.positions = new short[][]{{250, 40}, {200, 120}, {240, 120}, {280, 120}, {200, 160}, {240, 160}, {280, 160}};
        }
    }

    /**
     * Called from init on each setup, so every entry creates a fresh sprite and loads the image
     * again. Each row of frames is one rectangle in that image, and drawMode refers to the
     * rectangles by index.
     */
    private void initLayout() {
        this.backdrop = new SpriteBase();
        this.backdrop.frames = new short[][]{{0, 0, 60, 11}, {61, 0, 22, 11},
                {0, 11, 72, 11}, {0, 22, 154, 11}, {0, 33, 75, 11},
                {78, 33, 76, 11}, {5, 44, 90, 11}, {6, 55, 90, 11},
                {0, 66, 75, 11}, {102, 33, 76, 11}};
        this.backdrop.image = GraphicsUtil.loadUiImage("compose");
    }

    /**
     * Draws one slot in one of two passes. The unselected pass draws the box and the item, an
     * overlay pattern for a missing item, and a cross when the index is past slotCount. The
     * selected pass draws only for the focused index: the empty-slot highlight plus a name label
     * below the box. Callers run it after all unselected passes so the label lies over
     * neighbouring boxes.
     */
    private void drawSlot(Graphics graphics, int x, int y, int index,
            boolean selected) {
        if (!selected) {
            GraphicsUtil.getItemsBoxSprites().drawFrame(graphics, x, y, 8);
            ItemView view;
            // The item is drawn centred 13 pixels into the 26-pixel box.
            if ((view = this.slots[index]) != null) {
                view.drawItem(graphics, x + 13, y + 13, view
                        .getTier(), true);
                // an id of -1 marks a required item that is not in the bag
                if (view.item.getId() == -1) {
                    UiRenderer.fillPattern(graphics, x,
                            y, 26, 26, 1712158, 102);
                }
            }
        }

        // Indices at or past slotCount never get a highlight or label, only the cross in the
        // unselected pass.
        if (index < this.slotCount) {
            ItemView view;
            Dialog label;
            if (selected && index == this.selectedSlot) {
                ItemView.drawEmptySlot(graphics, x, y);
                if ((view = this.slots[index]) != null) {
                    StringBuffer text = new StringBuffer(view.item
                            .getName());
                    // The tier is appended only when it is above 1: tier 3 puts *3 after the name,
                    // while tier 1 adds nothing.
                    if (view.getTier() > 1) {
                        text.append('*').append(view.getTier());
                    }

                    // Missing items get a prefix in front of the name before the label is built
                    // and drawn.
                    if (view.item.getId() == -1) {
                        text.insert(0, "Nhu c\u1ea7u:");
                    }

                    (label = new Dialog(text.toString(), x,
                            y + 26, view.item.getSlotColor(), 204))
                            .draw(graphics);
                    // Redraws the same prefix at the label's origin in its own colour, so the
                    // prefix stands out from the rest of the label text.
                    if (view.item.getId() == -1) {
                        GameUtil.drawStringDefault(graphics, "Nhu c\u1ea7u:", label.getOrigin().x,
                                label.getOrigin().y, 16711680);
                    }
                }
            }
        } else if (!selected) {
            // Unusable slots get the cross instead of being left blank.
            drawCross(graphics, x, y);
        }

    }

    /**
     * Draws two diagonals inside a 26-pixel slot box at x, y. After the one-pixel shift they run
     * from (x+1, y+1) to (x+25, y+25) and crosswise, so they stay inside the box outline.
     * GameUtil.setClipScreen is called first, as in the material-cross code of drawMode.
     */
    private static void drawCross(Graphics graphics, int x, int y) {
        ++x;
        ++y;
        GameUtil.setClipScreen(graphics);
        graphics.setColor(16711680);
        graphics.drawLine(x, y, x + 24, y + 24);
        graphics.drawLine(x + 24, y, x, y + 24);
    }

    /**
     * Counts filled entries across the whole array, not only up to slotCount. Mode 0 uses the
     * count for its confirm check and to size its id array.
     */
    private byte countItems() {
        byte count = 0;

        for (int index = 0; index < this.slots.length; ++index) {
            if (this.slots[index] != null) {
                ++count;
            }
        }

        return count;
    }

    /**
     * Handles keys while the chooser is shown, in state 107. Result code 1 returns to the slot
     * screen with no change. Code 0 stores the chosen item in the focused slot and then runs the
     * mode's follow-up. Any other code leaves the chooser open.
     */
    private void handleMergeResult(int key) {
        KeyResult result = this.session.onKey(key);
        if (result.code == 1) {
            this.state = 101;
        } else if (result.code == 0) {
            switch (this.mode) {
                case 0: {
                    // Mode 0 opens the chooser only on slots 0 and 1, so these two branches cover
                    // every pick that can arrive here.
                    this.slots[this.selectedSlot] = this.session.getSelected();
                    if (this.selectedSlot == 0) {
                        this.state = 101;
                        return;
                    }

                    // Choosing slot 1 asks the server for the material list tied to that item. The
                    // reply sets hasExtra, and update then fills slots 2 onward and returns to
                    // state 101.
                    if (this.selectedSlot == 1) {
                        this.forgeHandler.hasExtra = false;
                        short itemId = this.session.getSelected().item.getId();
                        ReaderState packet;
                        (packet = new ReaderState()).setIndex(5176);
                        packet.writeShort(itemId);
                        this.forgeHandler.writeTo(packet);
                        this.state = 106;
                    }
                    break;
                }
                case 1:
                    // Mode 1 opens the chooser only on extra slots 3 to 5, so each pick changes
                    // the extras and is sent at once to refresh the rate.
                    this.slots[this.selectedSlot] = this.session.getSelected();
                    this.submitRecipe();
                    break;
                case 2: {
                    this.slots[this.selectedSlot] = this.session.getSelected();
                    // Slot 1 requests its required materials, and update fills slots 2 to 4 when
                    // hasDetail arrives. A pick in extra slots 5 to 7 resubmits the recipe, and a
                    // pick in slot 0 only returns to the screen.
                    if (this.selectedSlot == 1) {
                        this.forgeHandler.hasDetail = false;
                        short itemId = this.slots[this.selectedSlot].item.getId();
                        ReaderState packet;
                        (packet = new ReaderState()).setIndex(5152);
                        packet.writeShort(itemId);
                        this.forgeHandler.writeTo(packet);
                        this.state = 106;
                    } else if (this.selectedSlot >= 5) {
                        this.submitRecipe();
                    } else {
                        this.state = 101;
                    }
                    break;
                }
                case 3: {
                    this.slots[this.selectedSlot] = this.session.getSelected();
                    // A new slot 0 item invalidates everything chosen for the old one. The type
                    // name and label are reset, all six material slots are emptied and both rate
                    // sources are dropped, so the rate reads zero until a type is picked again.
                    if (this.selectedSlot == 0) {
                        this.materialName = null;
                        this.warningText = null;
                        ValueKey valueKey;
                        // The warning text replaces the default label only when getUpgrade1
                        // returns a value whose level is 12.
                        if ((valueKey = this.slots[this.selectedSlot].item.getUpgrade1()) != null && valueKey.level == 12) {
                            this.warningText = "\u0110\u00e3 b\u1eadt t\u00ednh n\u0103ng n\u00e2ng cao thu\u1ed9c t\u00ednh k\u00e9p, vui l\u00f2ng ch\u1ecdn";
                        }

                        for (int index = 0; index < 3; ++index) {
                            this.slots[index + 1] = null;
                            this.slots[index + 4] = null;
                        }

                        this.forgeHandler.flagData = null;
                        this.forgeHandler.xData = null;
                        this.state = 101;
                    } else if (this.selectedSlot >= 4) {
                        this.submitRecipe();
                    }
                    break;
                }
                case 4: {
                    this.slots[this.selectedSlot] = this.session.getSelected();
                    // A new slot 0 item refreshes the attribute text, empties slots 1 to 6 and
                    // requests the material list for the item. The state returns to 101 at once
                    // instead of waiting, and update fills slots 1 to 3 when hasCodeData arrives.
                    if (this.selectedSlot == 0) {
                        this.upgradeTitle = this.slots[0].item.getRandomAttrText();

                        for (int index = 0; index < 3; ++index) {
                            this.slots[index + 1] = null;
                            this.slots[index + 4] = null;
                        }

                        this.forgeHandler.hasAlt = false;
                        short itemId = this.slots[0].item.getId();
                        ReaderState packet;
                        (packet = new ReaderState()).setIndex(5188);
                        packet.writeShort(itemId);
                        this.forgeHandler.writeTo(packet);
                        this.forgeHandler.codeData = null;
                        this.forgeHandler.altData = null;
                        this.state = 101;
                    } else if (this.selectedSlot >= 4) {
                        this.submitRecipe();
                    }
                    break;
                }
                default:
                    break;
            }
        }

    }

    /**
     * Handles keys while the confirm box is shown, in state 104. Code 1 cancels back to the slot
     * screen. Code 0 sends the mode's final request and moves to state 106, where update waits for
     * the reply flag cleared here.
     */
    private void handleConfirmResult(int key) {
        KeyResult result;
        if ((result = MessageBox.getSecondaryInstance().handleKey2(key)).code == 1) {
            this.state = 101;
        } else if (result.code == 0) {
            switch (this.mode) {
                case 0: {
                    // Packs the ids of filled slots in slot order with no gaps. The confirm check
                    // in onKey has already required slots 0 and 1 plus at least one more, so the
                    // first two entries are the items in slots 0 and 1.
                    short[] itemIds = new short[this.countItems()];
                    byte count = 0;

                    for (int index = 0; index < this.slots.length; ++index) {
                        if (this.slots[index] != null) {
                            itemIds[count++] = this.slots[index].item.getId();
                        }
                    }

                    // Packet 5122 carries the two context bytes and those two ids only; the
                    // material slots are not listed.
                    this.forgeHandler.hasSubInfo = false;
                    byte npcType = context.getGroupId();
                    byte npcIndex = context.getSlotId();
                    short firstId = itemIds[0];
                    short secondId = itemIds[1];
                    ReaderState packet;
                    (packet = new ReaderState()).setIndex(5122);
                    packet.writeByte(npcType);
                    packet.writeByte(npcIndex);
                    packet.writeShort(firstId);
                    packet.writeShort(secondId);
                    this.forgeHandler.writeTo(packet);
                    break;
                }
                case 1: {
                    // Packet 5144 layout: 100 zero bytes, the member type byte, the bytes from
                    // GameUtil.encodeUtf8WithLength, then a count byte, then a tier byte and an id
                    // short for each filled extra slot from 3 to 5.
                    this.forgeHandler.hasCaption = false;
                    byte memberType = this.forgeHandler.memberTypes[this.categoryIndex];
                    String listKey = this.forgeHandler.listKeys[this.itemIndex];
                    ItemView[] items = this.slots;
                    byte[] keyBytes = GameUtil.encodeUtf8WithLength(listKey);
                    ReaderState packet;
                    (packet = new ReaderState()).setIndex(5144);
                    packet.writeBytes(new byte[100]);
                    packet.writeByte(memberType);
                    packet.writeBytes(keyBytes);
                    byte extraCount = 0;

                    // The count is written before the entries, so the same filled test runs twice.
                    // With slots 3 and 5 filled, for example, the count is 2, and entries follow
                    // for slot 3 and then slot 5.
                    int index;
                    for (index = 0; index < 3; ++index) {
                        if (items[index + 3] != null) {
                            ++extraCount;
                        }
                    }

                    packet.writeByte(extraCount);

                    for (index = 0; index < 3; ++index) {
                        if (items[index + 3] != null) {
                            packet.writeByte(items[index + 3].getTier());
                            packet.writeShort(items[index + 3].item.getId());
                        }
                    }

                    this.forgeHandler.writeTo(packet);
                    break;
                }
                case 2: {
                    // Packet 5156: the context bytes, the ids in slots 0 and 1 (both required by
                    // the confirm check), then the counted tier and id list for extra slots 5 to
                    // 7.
                    this.forgeHandler.hasTitle = false;
                    byte npcType = context.getGroupId();
                    byte npcIndex = context.getSlotId();
                    ItemView[] items = this.slots;
                    ReaderState packet;
                    (packet = new ReaderState()).setIndex(5156);
                    packet.writeByte(npcType);
                    packet.writeByte(npcIndex);
                    packet.writeShort(items[0].item.getId());
                    packet.writeShort(items[1].item.getId());
                    byte extraCount = 0;

                    int index;
                    for (index = 0; index < 3; ++index) {
                        if (items[index + 5] != null) {
                            ++extraCount;
                        }
                    }

                    packet.writeByte(extraCount);

                    for (index = 0; index < 3; ++index) {
                        if (items[index + 5] != null) {
                            packet.writeByte(items[index + 5].getTier());
                            packet.writeShort(items[index + 5].item.getId());
                        }
                    }

                    this.forgeHandler.writeTo(packet);
                    break;
                }
                case 3: {
                    // Packet 5172: slot 0's id, the chosen type name, then the counted list for
                    // extra slots 4 to 6. Confirm is offered only when slot 0 and materialName are
                    // both set.
                    this.forgeHandler.hasYData = false;
                    short itemId = this.slots[0].item.getId();
                    String material = this.materialName;
                    ItemView[] items = this.slots;
                    ReaderState packet;
                    (packet = new ReaderState()).setIndex(5172);
                    packet.writeShort(itemId);
                    packet.writeString(material);
                    byte extraCount = 0;

                    int index;
                    for (index = 0; index < 3; ++index) {
                        if (items[index + 4] != null) {
                            ++extraCount;
                        }
                    }

                    packet.writeByte(extraCount);

                    for (index = 0; index < 3; ++index) {
                        if (items[index + 4] != null) {
                            packet.writeByte(items[index + 4].getTier());
                            packet.writeShort(items[index + 4].item.getId());
                        }
                    }

                    this.forgeHandler.writeTo(packet);
                    break;
                }
                case 4: {
                    // Packet 5190: slot 0's id followed by the counted list for extra slots 4 to
                    // 6; update handles the reply through hasAlt.
                    this.forgeHandler.hasAlt = false;
                    short itemId = this.slots[0].item.getId();
                    ItemView[] items = this.slots;
                    ReaderState packet;
                    (packet = new ReaderState()).setIndex(5190);
                    packet.writeShort(itemId);
                    byte extraCount = 0;

                    int index;
                    for (index = 0; index < 3; ++index) {
                        if (items[index + 4] != null) {
                            ++extraCount;
                        }
                    }

                    packet.writeByte(extraCount);

                    for (index = 0; index < 3; ++index) {
                        if (items[index + 4] != null) {
                            packet.writeByte(items[index + 4].getTier());
                            packet.writeShort(items[index + 4].item.getId());
                        }
                    }

                    this.forgeHandler.writeTo(packet);
                    break;
                }
                default:
                    break;
            }

            // Every branch ends in the waiting state; update moves to 101 or 103 once the reply
            // flag comes back.
            this.state = 106;
        }

    }

    /**
     * Draws the slot screen for the current mode. Each mode starts from the same frame, panels,
     * bottom frame and hint, then adds its labels, a rate figure and its slots. The rate uses a
     * whole and a fraction byte plus two bonus bytes. A non-null later result (settings, info2,
     * xData or altData) takes precedence over the base data that came with the material list. With
     * both bonus bytes zero, a plain decimal is drawn instead of the bracketed form.
     */
    private void drawMode(Graphics graphics) {
        switch (this.mode) {
            case 0: {
                UiRenderer.drawNinePatch(graphics, 9, 9, 343, 275);
                UiRenderer.drawPanel(graphics, 14, 18, 333, 204, 1514519);
                UiRenderer.drawPanel(graphics, 14, 226, 333, 45, 1514519);
                this.backdrop.drawFrameTransformed(graphics, GameConfig.halfWidth,
                        242, 3, 17);
                GraphicsUtil.drawNewBoxFrameAlpha(graphics, 50, 40, 120, 28,
                        7232632);
                GameUtil.drawStringColored(graphics, "Thi\u1ebft b\u1ecb \u0111\u01b0\u1ee3c ti\u00eam", 110,
                        40 + (28 - Fonts.lineHeight) / 2, 17, 16777215);
                GraphicsUtil.drawNewBoxFrameAlpha(graphics, GameConfig.screenWidth - 50 - 120,
                        40, 120, 28, 7232632);
                GameUtil.drawStringColored(graphics, "v\u1ebd", 250, 40 + (28 - Fonts.lineHeight) / 2, 17,
                        16777215);
                GraphicsUtil.drawNewBoxFrameAlpha(graphics, 106, 127, 148, 28,
                        7232632);
                GameUtil.drawStringColored(graphics, "B\u1ecf v\u00e0o nguy\u00ean li\u1ec7u", 180,
                        127 + (28 - Fonts.lineHeight) / 2, 17, 16777215);
                // Both key slots are drawn unselected first and then in the selected pass, so the
                // focused key slot's label lies over both boxes.
                this.drawSlot(graphics, 98, 80, 0, false);
                this.drawSlot(graphics, 237, 80, 1, false);
                this.drawSlot(graphics, 98, 80, 0, true);
                this.drawSlot(graphics, 237, 80, 1, true);

                // Pass 0 draws all six material boxes; pass 1 draws the crosses and the focused
                // slot's label on top. The slot index is column+2+row*3 and x is
                // 61+43*(column+row*3), so slots 2 to 7 sit in one line at y 166, 43 pixels apart.
                for (int pass = 0; pass < 2; ++pass) {
                    for (int column = 2; column >= 0; --column) {
                        for (int row = 1; row >= 0; --row) {
                            // material slots beyond the equipment's socket count are crossed out
                            if (this.slots[0] != null
                                    && column + 2 + row * 3 > this.slots[0].item
                                            .getRarity() + 1 && pass == 1) {
                                // Worked case for the cross rule: with rarity 2 the limit is 3, so
                                // slots 2 and 3 stay open and slots 4 to 7 are crossed.
                                GameUtil.setClipScreen(graphics);
                                graphics.setColor(16711680);
                                graphics.drawLine(62 + 43 * (column + row * 3), 166,
                                        62 + 43 * (column + row * 3) + 24, 190);
                                graphics.drawLine(62 + 43 * (column + row * 3) + 24, 166,
                                        62 + 43 * (column + row * 3), 190);
                            }

                            this.drawSlot(graphics, 61 + 43 * (column + row * 3), 166,
                                    column + 2 + row * 3, pass == 1);
                        }
                    }
                }

                UiRenderer.drawMenuHint(graphics);
                break;
            }
            case 1: {
                UiRenderer.drawNinePatch(graphics, 9, 9, 343, 275);
                UiRenderer.drawPanel(graphics, 14, 18, 333, 204, 1514519);
                UiRenderer.drawPanel(graphics, 14, 226, 333, 45, 1514519);
                this.backdrop.drawFrameTransformed(graphics, GameConfig.halfWidth,
                        242, 3, 17);
                UiRenderer.drawMenuHint(graphics);
                GameUtil.drawRectOutline(graphics, 84, 35, 189, 28, 7232632);
                // The label box gets the item-box highlight only when the label row has the focus,
                // which selectedSlot -1 marks.
                if (this.state == 101 && this.selectedSlot == -1) {
                    GraphicsUtil.drawItemsBox(graphics, 84, 35, 189, 28);
                }

                String label = this.title == null ? "L\u1ef1a ch\u1ecdn lo\u1ea1i v\u1eadt ph\u1ea9m t\u1ed5ng h\u1ee3p"
                        : this.title;
                // The label colour changes while the type panel is open.
                int labelColor = this.state == 111 ? 16777215 : 16776960;
                GameUtil.drawStringColored(graphics, label, GameConfig.halfWidth,
                        35 + (28 - Fonts.lineHeight) / 2, 17, labelColor);
                GraphicsUtil.drawNewBoxFrameAlpha(graphics, 33, 90, 140, 28,
                        7232632);
                GameUtil.drawStringColored(graphics, "\u0110\u01b0a v\u00e0o c\u00e1c m\u1eb7t h\u00e0ng t\u1ed5ng h\u1ee3p", 103,
                        90 + (28 - Fonts.lineHeight) / 2, 17, 16777215);
                GraphicsUtil.drawNewBoxFrameAlpha(graphics, 33, 140, 140, 28,
                        7232632);
                GameUtil.drawStringColored(graphics, "V\u1eadt li\u1ec7u ph\u1ee5 tr\u1ee3", 103, 140 + (28 - Fonts.lineHeight) / 2,
                        17, 16777215);
                this.backdrop.drawFrame(graphics, 110, 190, 4);
                byte rateWhole = 0;
                byte rateFraction = 0;
                byte bonusWhole = 0;
                byte bonusFraction = 0;
                // The rate stays at zero while the panel is open and before any material list has
                // arrived.
                if (this.state != 111 && this.forgeHandler.noticeData != null) {
                    if (this.forgeHandler.settings == null) {
                        rateWhole = this.forgeHandler.noticeData.flag1;
                        rateFraction = this.forgeHandler.noticeData.flag2;
                        bonusWhole = this.forgeHandler.noticeData.flag3;
                        bonusFraction = this.forgeHandler.noticeData.flag4;
                    } else {
                        rateWhole = this.forgeHandler.settings.valueA;
                        rateFraction = this.forgeHandler.settings.valueB;
                        bonusWhole = this.forgeHandler.settings.valueC;
                        bonusFraction = this.forgeHandler.settings.valueD;
                    }
                }

                if (bonusWhole == 0 && bonusFraction == 0) {
                    UiRenderer.drawDecimal(graphics, 0, rateWhole, rateFraction, 204, 190, 16777215);
                } else {
                    UiRenderer.drawBracketedNumber(graphics, 0, 2, rateWhole, rateFraction, bonusWhole, bonusFraction, 190, 190, 16777215, 65535);
                }

                // The slot index is row*3+column, at x 205+42*column and y 90+50*row. Required
                // slots 0 to 2 therefore form the top row and extras 3 to 5 the bottom row.
                for (int pass = 0; pass < 2; ++pass) {
                    for (int column = 0; column < 3; ++column) {
                        int slotX = 205 + column * 42;

                        for (int row = 0; row < 2; ++row) {
                            int slotY = 90 + row * 50;
                            int slot = row * 3 + column;
                            if (pass == 0) {
                                this.drawSlot(graphics, slotX, slotY, slot, false);
                                // Required slots past fixedCount are crossed, except while the
                                // panel is open; with fixedCount 1, for example, slots 1 and 2 are
                                // crossed.
                                if (slot < 3 && slot >= this.fixedCount
                                        && this.state != 111) {
                                    drawCross(graphics, slotX, slotY);
                                }
                            } else if (slot == this.selectedSlot) {
                                // Pass 1 runs drawSlot only for the focused slot; with
                                // selectedSlot -1 no slot matches, so no slot is highlighted.
                                this.drawSlot(graphics, slotX, slotY, slot, true);
                            }
                        }
                    }
                }

                return;
            }
            case 2: {
                UiRenderer.drawNinePatch(graphics, 9, 9, 343, 275);
                UiRenderer.drawPanel(graphics, 14, 18, 333, 204, 1514519);
                UiRenderer.drawPanel(graphics, 14, 226, 333, 45, 1514519);
                this.backdrop.drawFrameTransformed(graphics, GameConfig.halfWidth,
                        242, 3, 17);
                UiRenderer.drawMenuHint(graphics);
                GraphicsUtil.drawNewBoxFrameAlpha(graphics, 30, 35, 120, 28,
                        7232632);
                // Vertical offset that centres one line of text in a 28-pixel box.
                int textOffset = 28 - Fonts.lineHeight >> 1;
                GameUtil.drawStringColored(graphics, "Thi\u1ebft b\u1ecb b\u1ecb m\u00ea ho\u1eb7c", 90,
                        textOffset + 35, 17, 16777215);
                GraphicsUtil.drawNewBoxFrameAlpha(graphics, 200, 35, 90, 28,
                        7232632);
                GameUtil.drawStringColored(graphics, "v\u1ebd", 245, textOffset + 35, 17, 16777215);
                GraphicsUtil.drawNewBoxFrameAlpha(graphics, 30, 90, 140, 28,
                        7232632);
                GameUtil.drawStringColored(graphics, "V\u1eadt li\u1ec7u m\u00ea ho\u1eb7c", 100,
                        textOffset + 90, 17, 16777215);
                GraphicsUtil.drawNewBoxFrameAlpha(graphics, 30, 140, 140, 28,
                        7232632);
                GameUtil.drawStringColored(graphics, "V\u1eadt li\u1ec7u ph\u1ee5 tr\u1ee3", 100,
                        textOffset + 140, 17, 16777215);
                this.backdrop.drawFrame(graphics, 120, 190, 8);
                byte rateWhole = 0;
                byte rateFraction = 0;
                byte bonusWhole = 0;
                byte bonusFraction = 0;
                if (this.forgeHandler.detail != null) {
                    if (this.forgeHandler.info2 == null) {
                        rateWhole = this.forgeHandler.detail.flag1;
                        rateFraction = this.forgeHandler.detail.flag2;
                        bonusWhole = this.forgeHandler.detail.flag3;
                        bonusFraction = this.forgeHandler.detail.flag4;
                    } else {
                        rateWhole = this.forgeHandler.info2.valueA;
                        rateFraction = this.forgeHandler.info2.valueB;
                        bonusWhole = this.forgeHandler.info2.valueC;
                        bonusFraction = this.forgeHandler.info2.valueD;
                    }
                }

                if (bonusWhole == 0 && bonusFraction == 0) {
                    UiRenderer.drawDecimal(graphics, 0, rateWhole, rateFraction, 204, 190, 16777215);
                } else {
                    UiRenderer.drawBracketedNumber(graphics, 0, 2, rateWhole, rateFraction, bonusWhole, bonusFraction, 190, 190, 16777215, 65535);
                }

                // All eight slots are drawn, then the focused one again in the selected pass.
                // selectedSlot has to be 0 to 7 here because it indexes positions.
                for (int slot = 0; slot < 8; ++slot) {
                    this.drawSlot(graphics, this.positions[slot][0],
                            this.positions[slot][1], slot, false);
                }

                this.drawSlot(graphics, this.positions[this.selectedSlot][0],
                        this.positions[this.selectedSlot][1], this.selectedSlot,
                        true);
                return;
            }
            case 3: {
                UiRenderer.drawNinePatch(graphics, 9, 9, 343, 275);
                UiRenderer.drawPanel(graphics, 14, 18, 333, 204, 1514519);
                UiRenderer.drawPanel(graphics, 14, 226, 333, 45, 1514519);
                this.backdrop.drawFrameTransformed(graphics, GameConfig.halfWidth,
                        242, 3, 17);
                UiRenderer.drawMenuHint(graphics);
                int textOffset = 28 - Fonts.lineHeight >> 1;
                GraphicsUtil.drawNewBoxFrameAlpha(graphics, 90, 40, 120, 28,
                        7232632);
                GameUtil.drawStringColored(graphics, "Thi\u1ebft b\u1ecb c\u1ea7n \u0111\u01b0\u1ee3c c\u01b0\u1eddng h\u00f3a",
                        150, textOffset + 40, 17, 16777215);
                GameUtil.drawRectOutline(graphics, 105, 80, 150, 28, 7232632);
                // The label text is chosen on every frame from warningText and kept in
                // strengthenLabel.
                this.strengthenLabel = this.warningText == null ? "L\u1ef1a ch\u1ecdn lo\u1ea1i c\u01b0\u1eddng h\u00f3a"
                        : this.warningText;
                GameUtil.drawStringColored(graphics, this.strengthenLabel, 180,
                        textOffset + 80, 17, 16759554);
                // The label box is highlighted only while pendingSelect holds the focus.
                if (this.state == 101 && this.pendingSelect) {
                    GraphicsUtil.drawItemsBox(graphics, 105, 80, 150, 28);
                }

                GraphicsUtil.drawNewBoxFrameAlpha(graphics, 30, 120, 140, 28,
                        7232632);
                GameUtil.drawStringColored(graphics, "\u0110\u01b0a v\u00e0o v\u1eadt li\u1ec7u gia c\u1ed1", 100,
                        textOffset + 120, 17, 16777215);
                GraphicsUtil.drawNewBoxFrameAlpha(graphics, 30, 160, 140, 28,
                        7232632);
                GameUtil.drawStringColored(graphics, "V\u1eadt li\u1ec7u ph\u1ee5 tr\u1ee3", 100,
                        textOffset + 160, 17, 16777215);
                this.backdrop.drawFrame(graphics, 100, 200, 5);
                byte rateWhole = 0;
                byte rateFraction = 0;
                byte bonusWhole = 0;
                byte bonusFraction = 0;
                if (this.forgeHandler.flagData != null) {
                    if (this.forgeHandler.xData == null) {
                        rateWhole = this.forgeHandler.flagData.flag1;
                        rateFraction = this.forgeHandler.flagData.flag2;
                        bonusWhole = this.forgeHandler.flagData.flag3;
                        bonusFraction = this.forgeHandler.flagData.flag4;
                    } else {
                        rateWhole = this.forgeHandler.xData.valueA;
                        rateFraction = this.forgeHandler.xData.valueB;
                        bonusWhole = this.forgeHandler.xData.valueC;
                        bonusFraction = this.forgeHandler.xData.valueD;
                    }
                }

                if (bonusWhole == 0 && bonusFraction == 0) {
                    UiRenderer.drawDecimal(graphics, 0, rateWhole, rateFraction, 194, 200, 16777215);
                } else {
                    UiRenderer.drawBracketedNumber(graphics, 0, 2, rateWhole, rateFraction,
                            bonusWhole, bonusFraction, 180, 200, 16777215, 65535);
                }

                for (int slot = 0; slot < 7; ++slot) {
                    this.drawSlot(graphics, this.positions[slot][0],
                            this.positions[slot][1], slot, false);
                    // Crosses required slots past fixedCount. Slots 1 to 3 are crossed when slot-1
                    // is at least fixedCount: fixedCount 2 crosses only slot 3, and fixedCount 0
                    // crosses all three.
                    if (slot > 0 && slot < 4 && slot - 1 >= this.fixedCount
                            && this.state != 111) {
                        drawCross(graphics, this.positions[slot][0],
                                this.positions[slot][1]);
                    }
                }

                // No slot highlight while the label row has the focus.
                if (!this.pendingSelect) {
                    this.drawSlot(graphics, this.positions[this.selectedSlot][0],
                            this.positions[this.selectedSlot][1], this.selectedSlot,
                            true);
                }
                break;
            }
            case 4: {
                UiRenderer.drawNinePatch(graphics, 9, 9, 343, 275);
                UiRenderer.drawPanel(graphics, 14, 18, 333, 204, 1514519);
                UiRenderer.drawPanel(graphics, 14, 226, 333, 45, 1514519);
                this.backdrop.drawFrameTransformed(graphics, GameConfig.halfWidth,
                        242, 3, 17);
                UiRenderer.drawMenuHint(graphics);
                this.backdrop.drawFrameTransformed(graphics, GameConfig.halfWidth,
                        242, 3, 17);
                UiRenderer.drawMenuHint(graphics);
                int textOffset = 28 - Fonts.lineHeight >> 1;
                GraphicsUtil.drawNewBoxFrameAlpha(graphics, 90, 40, 120, 28,
                        7232632);
                GameUtil.drawStringColored(graphics, "C\u00e1c h\u1ea1ng m\u1ee5c c\u1ea7n n\u00e2ng c\u1ea5p", 150,
                        textOffset + 40, 17, 16777215);
                // The attribute line shows fixed text until upgradeTitle is set.
                String attributes = "Thu\u1ed9c t\u00ednh v\u1eadt ph\u1ea9m";
                if (this.upgradeTitle != null) {
                    attributes = this.upgradeTitle;
                }

                StringBuffer rules;
                (rules = new StringBuffer()).append("Quy t\u1eafc n\u00e2ng c\u1ea5p:");
                GameUtil.drawStringColored(graphics, rules.toString(),
                        GameConfig.halfWidth - 50, 80 - Fonts.lineHeight / 2, 17, 16777215);
                GameUtil.drawStringColored(graphics, attributes,
                        GameConfig.halfWidth, 100 - Fonts.lineHeight / 2, 17, 1622538);
                GraphicsUtil.drawNewBoxFrameAlpha(graphics, 30, 120, 140, 28,
                        7232632);
                GameUtil.drawStringColored(graphics, "\u0110\u01b0a v\u00e0o v\u1eadt li\u1ec7u n\u00e2ng c\u1ea5p", 100,
                        textOffset + 120, 17, 16777215);
                GraphicsUtil.drawNewBoxFrameAlpha(graphics, 30, 160, 140, 28,
                        7232632);
                GameUtil.drawStringColored(graphics, "V\u1eadt li\u1ec7u ph\u1ee5 tr\u1ee3", 100,
                        textOffset + 160, 17, 16777215);
                this.backdrop.drawFrame(graphics, 100, 200, 9);
                byte rateWhole = 0;
                byte rateFraction = 0;
                byte bonusWhole = 0;
                byte bonusFraction = 0;
                if (this.forgeHandler.codeData != null) {
                    if (this.forgeHandler.altData == null) {
                        rateWhole = this.forgeHandler.codeData.flag1;
                        rateFraction = this.forgeHandler.codeData.flag2;
                        bonusWhole = this.forgeHandler.codeData.flag3;
                        bonusFraction = this.forgeHandler.codeData.flag4;
                    } else {
                        rateWhole = this.forgeHandler.altData.valueA;
                        rateFraction = this.forgeHandler.altData.valueB;
                        bonusWhole = this.forgeHandler.altData.valueC;
                        bonusFraction = this.forgeHandler.altData.valueD;
                    }
                }

                if (bonusWhole == 0 && bonusFraction == 0) {
                    UiRenderer.drawDecimal(graphics, 0, rateWhole, rateFraction, 194, 200, 16777215);
                } else {
                    UiRenderer.drawBracketedNumber(graphics, 0, 2, rateWhole, rateFraction,
                            bonusWhole, bonusFraction, 180, 200, 16777215, 65535);
                }

                // Same required-slot crossing as mode 3: slots 1 to 3 past fixedCount, except
                // while state is 111.
                for (int slot = 0; slot < 7; ++slot) {
                    this.drawSlot(graphics, this.positions[slot][0],
                            this.positions[slot][1], slot, false);
                    if (slot > 0 && slot < 4 && slot - 1 >= this.fixedCount
                            && this.state != 111) {
                        drawCross(graphics, this.positions[slot][0],
                                this.positions[slot][1]);
                    }
                }

                // pendingSelect changes only in mode 3 code, so in mode 4 it stays false and the
                // highlight is drawn every frame.
                if (!this.pendingSelect) {
                    this.drawSlot(graphics, this.positions[this.selectedSlot][0],
                            this.positions[this.selectedSlot][1], this.selectedSlot,
                            true);
                }
                break;
            }
            default:
                break;
        }

    }

    /**
     * Called every frame to pick up server replies. Each branch tests a has-flag on forgeHandler
     * and clears it so the reply is handled once. It then copies the returned data into slots and
     * moves to state 101, or to 103 with the reply text shown. When several flags are set in one
     * frame, the later checks win, because each one overwrites state.
     */
    public final void update() {
        switch (this.mode) {
            case 0:
                // Mode 0 looks at replies only while waiting in state 106.
                if (this.state == 106) {
                    if (this.forgeHandler.hasSubInfo) {
                        this.forgeHandler.hasSubInfo = false;
                        // Sub type 0 empties every slot, restores slotCount to the full array and
                        // writes the returned item into the bag over the entry with the same id.
                        // Every sub type still shows the reply text.
                        if (this.forgeHandler.subType == 0) {
                            for (int index = 0; index < this.slots.length; ++index) {
                                this.slots[index] = null;
                            }

                            this.slotCount = (byte) this.slots.length;
                            this.selectedSlot = 0;
                            ItemView resultItem = this.forgeHandler.subIcon;
                            ItemList bag = BagScreen.getInstance();
                            bag.replaceById(resultItem.item.getId(), resultItem);
                        }

                        MessageBox.getInstance().showText(this.forgeHandler.subName);
                        this.state = 103;
                    }

                    if (this.forgeHandler.hasExtra) {
                        this.forgeHandler.hasExtra = false;
                        // With an extra count of 3, slotCount becomes 5, slots 2 to 4 take
                        // children 0 to 2, and slots 5 to 7 stay null and are crossed out. The
                        // count must not exceed 6, since indices up to slotCount-1 are written
                        // into an eight-slot array.
                        this.slotCount = (byte) (2 + this.forgeHandler.extraData.count);

                        int index;
                        for (index = 2; index < 8; ++index) {
                            this.slots[index] = null;
                        }

                        for (index = 2; index < this.slotCount; ++index) {
                            this.slots[index] = this.forgeHandler.extraData.children[index - 2];
                        }

                        this.state = 101;
                    }
                }
                break;
            case 1:
                // While the type panel is open, a selected row other than -1 means a pick was
                // made. noticeData must be present by then, because fixedCount is read from it.
                if (this.state == 111) {
                    this.selectPanel.update();
                    if (this.selectPanel.selectedRow != -1) {
                        this.categoryIndex = this.selectPanel.selectedIndex;
                        this.itemIndex = this.selectPanel.selectedRow;
                        this.title = this.selectPanel.selectedItem;
                        this.fixedCount = this.forgeHandler.noticeData.count;

                        // All usable slots are emptied, which drops extras chosen for the previous
                        // type, before the required slots are refilled.
                        for (int index = 0; index < this.slotCount; ++index) {
                            this.slots[index] = null;
                        }

                        for (int index = 0; index < this.fixedCount; ++index) {
                            this.slots[index] = this.forgeHandler.noticeData.children[index];
                        }

                        this.state = 101;
                    }
                } else if (this.state == 106) {
                    // Reply to the confirm packet. With caption type 0 it also waits for
                    // hasNotice: the break leaves hasCaption set, so the same test runs again next
                    // frame. Once both flags are set, all six slots are reset to the fresh
                    // required list.
                    if (this.forgeHandler.hasCaption) {
                        if (this.forgeHandler.captionType == 0) {
                            if (!this.forgeHandler.hasNotice) {
                                break;
                            }

                            this.forgeHandler.hasNotice = false;
                            for (int index = 0; index < 6; ++index) {
                                this.slots[index] = null;
                            }

                            for (int index = 0; index < this.fixedCount; ++index) {
                                this.slots[index] = this.forgeHandler.noticeData.children[index];
                            }
                        }

                        this.forgeHandler.hasCaption = false;
                        MessageBox.getInstance().showText(this.forgeHandler.caption);
                        // Dropping settings makes the rate fall back to noticeData.
                        this.forgeHandler.settings = null;
                        this.state = 103;
                    }

                    // Reply to the rate update from submitRecipe. drawMode reads its figures from
                    // settings, so only the state changes here.
                    if (this.forgeHandler.hasSettings) {
                        this.forgeHandler.hasSettings = false;
                        this.state = 101;
                    }
                }
                break;
            case 2:
                // Mode 2 replies are checked in any state. The material list for slot 1 replaces
                // slots 2 to 4 and empties the extras; a count above 3 would spill into the extra
                // row.
                if (this.forgeHandler.hasDetail) {
                    this.forgeHandler.hasDetail = false;

                    int index;
                    for (index = 0; index < 3; ++index) {
                        this.slots[index + 2] = null;
                        this.slots[index + 5] = null;
                    }

                    this.forgeHandler.info2 = null;

                    for (index = 0; index < this.forgeHandler.detail.count; ++index) {
                        this.slots[index + 2] = this.forgeHandler.detail.children[index];
                    }

                    this.state = 101;
                }

                if (this.forgeHandler.hasTitle) {
                    this.forgeHandler.hasTitle = false;
                    // Title type 0 clears every slot and both rate sources; other types keep the
                    // slots and only show the text.
                    if (this.forgeHandler.titleType == 0) {
                        for (int index = 0; index < this.slots.length; ++index) {
                            this.slots[index] = null;
                        }

                        this.forgeHandler.detail = null;
                        this.forgeHandler.info2 = null;
                    }

                    MessageBox.getInstance().showText(this.forgeHandler.title);
                    this.state = 103;
                }

                if (this.forgeHandler.hasInfo2) {
                    this.forgeHandler.hasInfo2 = false;
                    this.state = 101;
                }
                break;
            case 3:
                if (this.state == 111) {
                    this.upgradePanel.update();
                    // A non-null itemName from upgradePanel marks the pick. The required row is
                    // refilled from flagData's children, the extras are emptied and the later rate
                    // is dropped, so the display returns to the base figure.
                    if (this.upgradePanel.itemName != null) {
                        this.materialName = this.upgradePanel.itemName;
                        this.warningText = this.upgradePanel.itemDesc;

                        int index;
                        for (index = 0; index < 3; ++index) {
                            this.slots[index + 1] = null;
                        }

                        for (index = 0; index < this.forgeHandler.flagData.count; ++index) {
                            this.slots[index + 1] = this.forgeHandler.flagData.children[index];
                        }

                        for (index = 0; index < 3; ++index) {
                            this.slots[index + 4] = null;
                        }

                        this.fixedCount = this.forgeHandler.flagData.count;
                        this.forgeHandler.xData = null;
                        this.state = 101;
                    }
                }

                // Strengthen reply. Types 0 to 2 empty every slot and put the returned item into
                // slot 0. With hasFlag3 set they also keep the type name and refill the required
                // row from the same flagData; without it, the type choice is reset. Type 3 clears
                // everything, slot 0 included. Any other type leaves the slots unchanged but still
                // shows the text.
                if (this.forgeHandler.hasYData) {
                    this.forgeHandler.hasYData = false;
                    byte resultType;
                    if ((resultType = this.forgeHandler.yType) == 0 || resultType == 1 || resultType == 2) {
                        int index;
                        for (index = 0; index < this.slots.length; ++index) {
                            this.slots[index] = null;
                        }

                        if (this.forgeHandler.hasFlag3) {
                            this.forgeHandler.hasFlag3 = false;
                            this.upgradePanel = null;
                            this.selectedSlot = 0;
                            this.pendingSelect = false;
                            this.fixedCount = 0;
                            this.slots[0] = this.forgeHandler.yIcon;

                            for (index = 0; index < this.forgeHandler.flagData.count; ++index) {
                                this.slots[index + 1] = this.forgeHandler.flagData.children[index];
                            }

                            for (index = 0; index < 3; ++index) {
                                this.slots[index + 4] = null;
                            }

                            this.fixedCount = this.forgeHandler.flagData.count;
                            this.forgeHandler.hasFlag3 = false;
                            this.forgeHandler.xData = null;
                        } else {
                            this.warningText = null;
                            this.materialName = null;
                            this.forgeHandler.flagData = null;
                            this.upgradePanel = null;
                            this.selectedSlot = 0;
                            this.pendingSelect = false;
                            this.fixedCount = 0;
                            this.slots[0] = this.forgeHandler.yIcon;
                        }
                    } else if (resultType == 3) {
                        for (int index = 0; index < this.slots.length; ++index) {
                            this.slots[index] = null;
                        }

                        this.warningText = null;
                        this.materialName = null;
                        this.forgeHandler.flagData = null;
                        this.upgradePanel = null;
                        this.selectedSlot = 0;
                        this.pendingSelect = false;
                        this.fixedCount = 0;
                    }

                    MessageBox.getInstance().showText(this.forgeHandler.yName);
                    this.forgeHandler.xData = null;
                    this.state = 103;
                }

                // Rate update reply; drawMode picks the figure up from xData.
                if (this.forgeHandler.hasXData) {
                    this.forgeHandler.hasXData = false;
                    this.state = 101;
                }
                break;
            case 4:
                int index;
                // Material list for slot 0: slots 1 to 3 take the children and slots 4 to 6 are
                // emptied. The state moves to 101 only from 100, because the request was sent from
                // state 101 without waiting.
                if (this.forgeHandler.hasCodeData) {
                    this.forgeHandler.hasCodeData = false;

                    for (index = 0; index < 3; ++index) {
                        this.slots[index + 1] = null;
                    }

                    for (index = 0; index < this.forgeHandler.codeData.count; ++index) {
                        this.slots[index + 1] = this.forgeHandler.codeData.children[index];
                    }

                    for (index = 0; index < 3; ++index) {
                        this.slots[index + 4] = null;
                    }

                    this.fixedCount = this.forgeHandler.codeData.count;
                    this.forgeHandler.altData = null;
                    if (this.state == 100) {
                        this.state = 101;
                    }
                }

                // Upgrade reply. Types 0 to 2 keep the returned item in slot 0 with the same
                // material list and refresh the attribute text. Type 3 clears every slot and any
                // pending material reply. Other types only show the text.
                if (this.forgeHandler.hasAlt) {
                    this.forgeHandler.hasAlt = false;
                    byte resultType;
                    if ((resultType = this.forgeHandler.typeCode) == 0 || resultType == 1 || resultType == 2) {
                        for (index = 0; index < this.slots.length; ++index) {
                            this.slots[index] = null;
                        }

                        this.selectedSlot = 0;
                        this.fixedCount = 0;
                        this.slots[0] = this.forgeHandler.altIcon;

                        for (index = 0; index < this.forgeHandler.codeData.count; ++index) {
                            this.slots[index + 1] = this.forgeHandler.codeData.children[index];
                        }

                        for (index = 0; index < 3; ++index) {
                            this.slots[index + 4] = null;
                        }

                        this.fixedCount = this.forgeHandler.codeData.count;
                        this.forgeHandler.altData = null;
                        this.upgradeTitle = this.slots[0].item.getRandomAttrText();
                    } else if (resultType == 3) {
                        for (index = 0; index < this.slots.length; ++index) {
                            this.slots[index] = null;
                        }

                        this.forgeHandler.hasCodeData = false;
                        this.selectedSlot = 0;
                        this.fixedCount = 0;
                    }

                    MessageBox.getInstance().showText(this.forgeHandler.altText);
                    this.forgeHandler.altData = null;
                    this.state = 103;
                }

                if (this.forgeHandler.hasAltData) {
                    this.forgeHandler.hasAltData = false;
                    this.state = 101;
                }

                // A text-only reply shows altText without touching the slots.
                if (this.forgeHandler.hasAltText) {
                    this.forgeHandler.hasAltText = false;
                    MessageBox.getInstance().showText(this.forgeHandler.altText);
                    this.state = 103;
                }
                break;
            default:
                break;
        }

    }

    /**
     * Per-mode entry setup. Each mode allocates its slot array and fetches the handler; modes 1 to
     * 4 then drop rate data left over from an earlier use of the screen. Mode 1 starts with the
     * label row focused, so the first selection key opens the type panel.
     */
    public final void init() {
        switch (this.mode) {
            case 0:
                this.init((byte) 8);
                break;
            case 1:
                this.init((byte) 6);
                this.selectedSlot = -1;
                this.forgeHandler.noticeData = null;
                this.forgeHandler.settings = null;
                this.state = 101;
                break;
            case 2:
                this.init((byte) 8);
                this.forgeHandler.detail = null;
                this.forgeHandler.info2 = null;
                break;
            case 3:
                this.init((byte) 7);
                this.forgeHandler.flagData = null;
                this.forgeHandler.xData = null;
                return;
            case 4:
                this.init((byte) 7);
                this.forgeHandler.codeData = null;
                this.forgeHandler.altData = null;
                break;
            default:
                break;
        }

    }

    /**
     * Shared setup. Allocating a new slot array means every re-init starts with empty slots, the
     * focus on slot 0 and state 101.
     */
    private void init(byte count) {
        this.forgeHandler = PacketDispatcher.getForgeHandler();
        this.initLayout();
        this.slots = new ItemView[count];
        this.slotCount = count;
        this.selectedSlot = 0;
        this.state = 101;
    }

    /**
     * Key entry point; the state chooses the handler. In state 101 the action code from
     * TouchInput.getHeadY selects the operation: 22 leaves the screen, 48 asks for confirmation,
     * 35 empties the focused slot, and 6, 1, 2 and 5 move the focus. Raw keys 21 and 5 open a
     * chooser, while mode 0 uses action 21 or 8 instead. Other states forward the key to the box
     * or chooser that is shown.
     */
    public final void onKey(int key) {
        KeyResult result = null;
        switch (this.state) {
            case 101:
                // A key value of -1 is ignored.
                if (key != -1) {
                    switch (this.mode) {
                        case 0: {
                            int action;
                            if ((action = TouchInput.getHeadY()) == 22) {
                                this.pop();
                            } else if (action == 21 || action == 8) {
                                if (this.selectedSlot < 2) {
                                    // The bag offered for slots 0 and 1 is filtered by matches and
                                    // has one count removed for each id already placed in a slot.
                                    ItemList bag = BagScreen.getInstance().filter(this);

                                    for (int index = 0; index < this.slots.length; ++index) {
                                        if (this.slots[index] != null) {
                                            bag.reduceById(this.slots[index].item.getId(), 1);
                                        }
                                    }

                                    // The second argument is false for key-slot choosers and true
                                    // for extra-material choosers throughout the class.
                                    this.session = new MatchPanel(bag, false);
                                    this.state = 107;
                                }
                            } else if (action == 48) {
                                byte filled;
                                // Confirm needs both key slots, every usable slot filled and at
                                // least three items; with slotCount 5, for example, slots 0 to 4
                                // must all hold an item.
                                if (this.slots[0] != null && this.slots[1] != null && (filled = this.countItems()) >= 3
                                        && filled == this.slotCount) {
                                    MessageBox.getSecondaryInstance().showConfirm("B\u1ea1n c\u00f3 ch\u1eafc ch\u1eafn ti\u00eam kh\u00f4ng?");
                                    this.state = 104;
                                }
                            } else if (action == 35) {
                                if (this.selectedSlot < 2) {
                                    // Emptying a key slot also empties every slot after it.
                                    // Emptying slot 0 restores the full slotCount, while emptying
                                    // slot 1 keeps the current limit.
                                    for (int index = this.selectedSlot; index < this.slots.length; ++index) {
                                        this.slots[index] = null;
                                    }

                                    if (this.selectedSlot == 0) {
                                        this.slotCount = (byte) this.slots.length;
                                    }
                                }
                            } else if (action == 6) {
                                // Moving down to the materials requires slot 1 to be filled.
                                if (this.selectedSlot < 2 && this.slots[1] != null) {
                                    this.selectedSlot = 2;
                                }
                            } else if (action == 1) {
                                if (this.selectedSlot > 1) {
                                    this.selectedSlot = 0;
                                }
                            } else if (action == 2) {
                                if (this.selectedSlot > 0) {
                                    --this.selectedSlot;
                                }
                            } else if (action == 5) {
                                // In the key row the focus advances only past a filled slot; in
                                // the material row it stops at slotCount-1.
                                if (this.selectedSlot < 2) {
                                    if (this.slots[this.selectedSlot] != null) {
                                        ++this.selectedSlot;
                                    }
                                } else if (this.selectedSlot + 1 < this.slotCount) {
                                    ++this.selectedSlot;
                                }
                            }
                            return;
                        }
                        case 1: {
                            int action = TouchInput.getHeadY();
                            // Mode 1 opens choosers on raw key 21 or 5 and treats every other key
                            // through its action code.
                            if (key != 21 && key != 5) {
                                if (action == 22) {
                                    this.pop();
                                } else if (action == 48) {
                                    boolean enough = true;

                                    // Required slots 0 to fixedCount-1 must all hold real items; a
                                    // -1 id in any of them shows the failure text instead of the
                                    // confirm box.
                                    for (int index = 0; index < this.fixedCount; ++index) {
                                        if (this.slots[index].item.getId() == -1) {
                                            enough = false;
                                            break;
                                        }
                                    }

                                    if (enough) {
                                        MessageBox.getSecondaryInstance().showConfirm("B\u1ea1n c\u00f3 ch\u1eafc ch\u1eafn mu\u1ed1n t\u1ed5ng h\u1ee3p?");
                                        this.state = 104;
                                    } else {
                                        StringBuffer message;
                                        (message = new StringBuffer()).append("L\u1ef1a ch\u1ecdn th\u1ea5t b\u1ea1i!");
                                        message.append("/m");
                                        message.append("S\u1ed1 l\u01b0\u1ee3ng v\u1eadt t\u01b0 kh\u00f4ng \u0111\u1ee7!");
                                        MessageBox.getInstance().showText(message.toString());
                                        this.state = 103;
                                    }
                                } else if (action == 6) {
                                    // From the label row (-1), moving down goes to slot 0; from
                                    // the top row, it adds 3.
                                    if (this.selectedSlot == -1) {
                                        this.selectedSlot = 0;
                                    } else if (this.selectedSlot < 3) {
                                        this.selectedSlot = (byte) (this.selectedSlot + 3);
                                    }
                                } else if (action == 1) {
                                    if (this.selectedSlot >= 3) {
                                        this.selectedSlot = (byte) (this.selectedSlot - 3);
                                    } else {
                                        this.selectedSlot = -1;
                                    }
                                } else if (action == 2) {
                                    // The selectedSlot >= 0 guards keep the label row out of the %
                                    // 3 tests, where Java's remainder of -1 is -1.
                                    if (this.selectedSlot >= 0 && this.selectedSlot % 3 > 0) {
                                        --this.selectedSlot;
                                    }
                                } else if (action == 5) {
                                    if (this.selectedSlot >= 0 && this.selectedSlot % 3 < 2) {
                                        ++this.selectedSlot;
                                    }
                                } else if (action == 35 && this.selectedSlot >= 3 && this.slots[this.selectedSlot] != null) {
                                    // Removing an extra resends the recipe so the rate reflects
                                    // the remaining extras.
                                    this.slots[this.selectedSlot] = null;
                                    this.submitRecipe();
                                }
                            } else if (this.selectedSlot == -1) {
                                // The panel is created once, with type 1 (mode 3's panel uses 2
                                // and is built from slot 0), and reset on later visits.
                                if (this.selectPanel == null) {
                                    this.selectPanel = new ItemTradeScreen(context, this.backdrop, (byte) 1);
                                } else {
                                    this.selectPanel.reset();
                                }

                                this.state = 111;
                            } else if (this.selectedSlot >= 3) {
                                ItemList bag = BagScreen.getInstance().filter(this);

                                // The extras chooser has each placed item's tier taken off the bag
                                // count, so materials already in slots are not offered again in
                                // full.
                                for (int index = 0; index < this.slotCount; ++index) {
                                    if (this.slots[index] != null) {
                                        bag.reduceById(this.slots[index].item.getId(), this.slots[index].getTier());
                                    }
                                }

                                this.session = new MatchPanel(bag, true);
                                // An empty chooser still opens in state 107, and a popup is shown
                                // through DialogManager as well.
                                if (this.session.getScreen().getCount() == 0) {
                                    Popup prompt = Popup.createTyped("Trong t\u00fai hi\u1ec7n t\u1ea1i kh\u00f4ng c\u00f3 nguy\u00ean li\u1ec7u b\u1ea1n c\u1ea7n. B\u1ea1n c\u00f3 mu\u1ed1n \u0111\u1ebfn trung t\u00e2m mua s\u1eafm \u0111\u1ec3 mua ngay kh\u00f4ng?", (byte) 1);
                                    DialogManager.getInstance().show(prompt);
                                    this.state = 107;
                                } else {
                                    this.state = 107;
                                }
                            }

                            // Pulls the focus back to the last usable required slot. With
                            // fixedCount 2, a focus on slot 2 becomes 1; with fixedCount 0, any
                            // top-row focus becomes -1, the label row.
                            if (this.selectedSlot < 3 && this.selectedSlot >= this.fixedCount) {
                                this.selectedSlot = (byte) (this.fixedCount - 1);
                            }
                            return;
                        }
                        case 2:
                            this.handleSlotKeys(key);
                            return;
                        case 3:
                            this.handleStrengthenKeys(key);
                            return;
                        case 4:
                            this.handleEnhanceKeys(key);
                            break;
                        default:
                            return;
                    }
                }

                return;
            case 103:
                // The message box returns to the slot screen on code 1.
                if (MessageBox.getInstance().handleKey2(key).code == 1) {
                    this.state = 101;
                }
                break;
            case 104:
                this.handleConfirmResult(key);
                return;
            case 107:
                this.handleMergeResult(key);
                return;
            default:
                break;
        }

        // in modes 1 and 3 a type selection panel takes the keys while it is open
        if (this.mode == 1 || this.mode == 3) {
            // State 111 has no case in the switch, so its keys reach this point through the
            // default branch.
            if (this.state != 111) {
                return;
            }

            if (this.mode == 1) {
                result = this.selectPanel.onKey(key);
            } else if (this.mode == 3) {
                result = this.upgradePanel.onKey(key);
            }

            // Codes 0 and 1 both close the panel; update reads the pick itself from the panel's
            // fields.
            if (result != null) {
                if (result.code == 0) {
                    this.state = 101;
                } else if (result.code == 1) {
                    this.state = 101;
                }
            }
        }

    }

    /**
     * Draws the frame, then the view for the state. States 101, 103, 104 and 106 show the slot
     * screen, with the primary message box, the confirm box or the loading overlay drawn over it;
     * state 107 shows only the chooser.
     */
    public final void paint(Graphics graphics) {
        UiRenderer.drawBackground(graphics, 0);
        UiRenderer.drawBorder(graphics, 4, 0, 0, GameConfig.screenWidth,
                GameConfig.topRect.height);
        switch (this.state) {
            case 101:
                this.drawMode(graphics);
                break;
            case 103:
                this.drawMode(graphics);
                MessageBox.getInstance().paint(graphics);
                break;
            case 104:
                this.drawMode(graphics);
                MessageBox.getSecondaryInstance().paint(graphics);
                break;
            case 106:
                this.drawMode(graphics);
                UiRenderer.drawLoading(graphics);
                break;
            case 107:
                this.session.render(graphics);
                break;
            default:
                break;
        }

        // State 111 is drawn after the switch: the slot screen with the open type panel over it.
        if ((this.mode == 1 || this.mode == 3) && this.state == 111) {
            this.drawMode(graphics);
            if (this.mode == 3) {
                this.upgradePanel.render(graphics);
            } else if (this.mode == 1) {
                this.selectPanel.render(graphics);
            }
        }

    }

    /**
     * Decides for each item whether the chooser lists it. Mode 0 slot 0 needs equip flag 1,
     * category 100 or 200 to 300, no injections and rarity above 0; slot 1 needs subtype 804, and
     * material slots category 700. Mode 1 accepts subtype 809 in any slot. In modes 2 to 4, slots
     * 5 to 7 or 4 to 6 take subtype 809, server-filled slots take nothing, and slot 0 filters by
     * category.
     */
    public final boolean matches(ItemView view) {
        int type;
        switch (this.mode) {
            case 0:
                switch (this.selectedSlot) {
                    case 0:
                        if (view.item.getEquipFlag() == 1 && ((type = view.item.getCategory()) == 100 || type >= 200 && type <= 300)
                                && view.item.getInjectCount() == 0 && view.item.getRarity() > 0) {
                            return true;
                        }
                        break;
                    case 1:
                        if (view.item.getSubtype() == 804) {
                            return true;
                        }
                        break;
                    default:
                        if (view.item.getCategory() == 700) {
                            return true;
                        }
                }

                return false;
            case 1:
                return view.item.getSubtype() == 809;
            case 2:
                if (this.selectedSlot == 0) {
                    if (view.item.getEquipFlag() == 1) {
                        type = view.item.getCategory();
                        if (type == 100 || type >= 200 && type <= 300) {
                            return true;
                        }
                    }

                    return false;
                } else if (this.selectedSlot == 1) {
                    return view.item.getSubtype() == 805;
                } else if (this.selectedSlot >= 5) {
                    return view.item.getSubtype() == 809;
                } else {
                    return false;
                }
            case 3:
                if (this.selectedSlot == 0) {
                    if (view.item.getEquipFlag() == 1) {
                        type = view.item.getCategory();
                        if (type == 100 || type >= 200 && type <= 400) {
                            return true;
                        }
                    }

                    return false;
                } else if (this.selectedSlot >= 4) {
                    return view.item.getSubtype() == 809;
                } else {
                    return false;
                }
            case 4:
                if (this.selectedSlot == 0) {
                    if (view.item.getEquipFlag() == 1) {
                        type = view.item.getCategory();
                        int subType = view.item.getSubtype();
                        if (type == 600 && subType == 602) {
                            return true;
                        }
                    }

                    return false;
                } else if (this.selectedSlot >= 4) {
                    return view.item.getSubtype() == 809;
                } else {
                    return false;
                }
            default:
                return false;
        }
    }

    /**
     * Mode 2 key handling in state 101. Raw keys 21 and 5 open a chooser for slots 0 and 1, with
     * one count removed per placed id, or for extras 5 to 7, with tiers removed. Slots 2 to 4 have
     * no chooser because the server fills them. Every other key is read as an action code.
     */
    private void handleSlotKeys(int key) {
        int action = TouchInput.getHeadY();
        if (key != 21 && key != 5) {
            if (action == 22) {
                this.pop();
            } else if (action == 48) {
                // Confirm needs slots 0 and 1 filled and none of slots 2 to 4 marked -1; empty
                // required slots do not block it.
                int enough = 1;

                for (int index = 0; index < 2; ++index) {
                    if (this.slots[index] == null) {
                        enough = 0;
                        break;
                    }
                }

                for (int index = 0; index < 3; ++index) {
                    if (this.slots[index + 2] != null && this.slots[index + 2].item.getId() == -1) {
                        enough = 0;
                        break;
                    }
                }

                if (enough != 0) {
                    MessageBox.getSecondaryInstance().showConfirm("B\u1ea1n c\u00f3 ch\u1eafc ch\u1eafn mu\u1ed1n m\u00ea ho\u1eb7c kh\u00f4ng?");
                    this.state = 104;
                } else {
                    StringBuffer message;
                    (message = new StringBuffer()).append("L\u1ef1a ch\u1ecdn th\u1ea5t b\u1ea1i!");
                    message.append("/m");
                    message.append("Nguy\u00ean li\u1ec7u kh\u00f4ng \u0111\u1ee7!");
                    MessageBox.getInstance().showText(message.toString());
                    this.state = 103;
                }
            } else {
                if (action == 6) {
                    // Moving down from the key row needs both key slots filled and lands on slot
                    // 2; from the middle row it adds 3.
                    if (this.selectedSlot < 2) {
                        if (this.slots[0] != null && this.slots[1] != null) {
                            this.selectedSlot = 2;
                        }
                    } else if (this.selectedSlot < 5 && this.slots[0] != null && this.slots[1] != null) {
                        this.selectedSlot = (byte) (this.selectedSlot + 3);
                    }
                } else if (action == 1) {
                    // Up from the middle row returns to slot 0; up from the bottom row subtracts
                    // 3.
                    if (this.selectedSlot > 1 && this.selectedSlot < 5) {
                        this.selectedSlot = 0;
                    } else if (this.selectedSlot >= 5) {
                        this.selectedSlot = (byte) (this.selectedSlot - 3);
                    }
                } else if (action == 2) {
                    // Only slot 1 is special-cased, so left from slot 2 steps back to slot 1
                    // through the plain decrement.
                    if (this.selectedSlot == 1) {
                        this.selectedSlot = 0;
                    } else if (this.selectedSlot > 1) {
                        --this.selectedSlot;
                    }
                } else if (action == 5) {
                    if (this.selectedSlot < 2) {
                        if (this.slots[this.selectedSlot] != null) {
                            ++this.selectedSlot;
                        }
                    } else if ((this.selectedSlot - 2) % 3 < 2) {
                        // (selectedSlot-2)%3 is the column in the lower rows, so right stops at
                        // column 2; slot 4 gives 2, for example, and stays put.
                        ++this.selectedSlot;
                    }
                } else if (action == 35) {
                    // Emptying slot 0 clears only it. Emptying slot 1 clears it and every later
                    // slot up to slotCount, since slots 2 to 4 came from slot 1's reply. An extra
                    // slot is cleared and the recipe is resent.
                    if (this.selectedSlot == 0) {
                        this.slots[this.selectedSlot] = null;
                    } else if (this.selectedSlot == 1) {
                        for (int index = this.selectedSlot; index < this.slotCount; ++index) {
                            this.slots[index] = null;
                        }
                    } else if (this.selectedSlot >= 5 && this.slots[this.selectedSlot] != null) {
                        this.slots[this.selectedSlot] = null;
                        this.submitRecipe();
                    }
                }
            }
        } else if (this.selectedSlot < 2) {
            ItemList bag = BagScreen.getInstance().filter(this);

            for (int index = 0; index < this.slots.length; ++index) {
                if (this.slots[index] != null) {
                    bag.reduceById(this.slots[index].item.getId(), 1);
                }
            }

            this.session = new MatchPanel(bag, false);
            this.state = 107;
        } else if (this.selectedSlot >= 5) {
            ItemList bag = BagScreen.getInstance().filter(this);

            for (int index = 0; index < this.slotCount; ++index) {
                if (this.slots[index] != null) {
                    bag.reduceById(this.slots[index].item.getId(), this.slots[index].getTier());
                }
            }

            this.session = new MatchPanel(bag, true);
            if (this.session.getScreen().getCount() == 0) {
                Popup prompt = Popup.createTyped("Trong t\u00fai hi\u1ec7n t\u1ea1i kh\u00f4ng c\u00f3 nguy\u00ean li\u1ec7u b\u1ea1n c\u1ea7n. B\u1ea1n c\u00f3 mu\u1ed1n \u0111\u1ebfn trung t\u00e2m mua s\u1eafm \u0111\u1ec3 mua ngay kh\u00f4ng?", (byte) 1);
                DialogManager.getInstance().show(prompt);
                this.state = 107;
            } else {
                this.state = 107;
            }
        }

    }

    /**
     * Sends the current slots as a rate update without committing. It clears the mode's reply flag
     * first, then waits in state 106 until update sees that flag again. Mode 0 has no such update.
     * Modes 2 to 4 read the id from slots[1] or slots[0], which must be filled, and mode 1 needs
     * categoryIndex and itemIndex from an earlier pick.
     */
    private void submitRecipe() {
        switch (this.mode) {
            case 0:
            default:
                break;
            case 1: {
                byte memberType = this.forgeHandler.memberTypes[this.categoryIndex];
                String listKey = this.forgeHandler.listKeys[this.itemIndex];
                this.forgeHandler.hasSettings = false;
                this.forgeHandler.sendTitledUpdate(memberType, listKey, this.slots);
                this.state = 106;
                break;
            }
            case 2:
                this.forgeHandler.hasInfo2 = false;
                this.forgeHandler.sendSlotUpdate(this.slots[1].item.getId(), this.slots);
                this.state = 106;
                break;
            case 3:
                this.forgeHandler.hasXData = false;
                this.forgeHandler.sendNamedEquipUpdate(this.slots[0].item.getId(), this.materialName, this.slots);
                this.state = 106;
                break;
            case 4:
                this.forgeHandler.hasAltData = false;
                this.forgeHandler.sendEquipUpdate(this.slots[0].item.getId(), this.slots);
                this.state = 106;
                break;
        }

    }

    /**
     * Mode 4 key handling in state 101. Raw keys 21 and 5 open the chooser for slot 0 over the
     * filtered bag with no counts removed, or for extras 4 to 6 with each placed tier taken off.
     */
    private void handleEnhanceKeys(int key) {
        int action = TouchInput.getHeadY();
        if (key == 21 || key == 5) {
            Popup prompt;
            if (this.selectedSlot == 0) {
                ItemList bag = BagScreen.getInstance().filter(this);
                this.session = new MatchPanel(bag, false);
                this.state = 107;
            } else if (this.selectedSlot >= 4) {
                ItemList bag = BagScreen.getInstance().filter(this);

                for (int index = 0; index < this.slotCount; ++index) {
                    if (this.slots[index] != null) {
                        bag.reduceById(this.slots[index].item.getId(), this.slots[index].getTier());
                    }
                }

                this.session = new MatchPanel(bag, true);
                if (this.session.getScreen().getCount() == 0) {
                    prompt = Popup.createTyped("Trong t\u00fai hi\u1ec7n t\u1ea1i kh\u00f4ng c\u00f3 nguy\u00ean li\u1ec7u b\u1ea1n c\u1ea7n. B\u1ea1n c\u00f3 mu\u1ed1n \u0111\u1ebfn trung t\u00e2m mua s\u1eafm \u0111\u1ec3 mua ngay kh\u00f4ng?", (byte) 1);
                    DialogManager.getInstance().show(prompt);
                    this.state = 107;
                } else {
                    this.state = 107;
                }
            }
        } else if (action == 48) {
            // Confirm needs slot 0. An item for which isLevelBelowMax is false gets a message and
            // goes no further.
            if (this.slots[0] != null) {
                if (!this.slots[0].item.isLevelBelowMax()) {
                    MessageBox.getInstance().showText("C\u1ea5p \u0111\u00e1 qu\u00fd \u0111\u00e3 \u0111\u1ea1t \u0111\u1ebfn gi\u1edbi h\u1ea1n tr\u00ean v\u00e0 kh\u00f4ng th\u1ec3 n\u00e2ng c\u1ea5p.");
                    this.state = 103;
                    return;
                }

                boolean enough = true;

                // Required slots 1 to fixedCount must hold real items, not -1 placeholders.
                for (int index = 0; index < this.fixedCount; ++index) {
                    if (this.slots[index + 1].item.getId() == -1) {
                        enough = false;
                        break;
                    }
                }

                if (enough) {
                    MessageBox.getSecondaryInstance().showConfirm("B\u1ea1n c\u00f3 ch\u1eafc ch\u1eafn mu\u1ed1n n\u00e2ng c\u1ea5p kh\u00f4ng? (N\u1ebfu thu\u1ed9c t\u00ednh nh\u1ecf h\u01a1n 4 th\u00ec s\u1ebd thu \u0111\u01b0\u1ee3c thu\u1ed9c t\u00ednh m\u1edbi; n\u1ebfu thu\u1ed9c t\u00ednh l\u1edbn h\u01a1n 4 th\u00ec ch\u1ecdn ng\u1eabu nhi\u00ean 1 thu\u1ed9c t\u00ednh hi\u1ec7n c\u00f3 \u0111\u1ec3 l\u1ea5y l\u1ea1i gi\u00e1 tr\u1ecb ng\u1eabu nhi\u00ean c\u1ee7a thu\u1ed9c t\u00ednh cho x\u1ebfp ch\u1ed3ng; (T\u1ef7 l\u1ec7 th\u00e0nh c\u00f4ng nh\u1ecf h\u01a1n 100%, c\u00f3 th\u1ec3 l\u00e3ng ph\u00ed nguy\u00ean li\u1ec7u v\u00e0 c\u00f3 th\u1ec3 b\u1ecf v\u00e0o <COL=0x9530fd|\u0110\u00e1 Ph\u01b0\u1edbc L\u00e0nh> \u0111\u1ec3 t\u0103ng t\u1ef7 l\u1ec7 th\u00e0nh c\u00f4ng)");
                    this.state = 104;
                } else {
                    StringBuffer message;
                    (message = new StringBuffer()).append("Kh\u00f4ng \u0111\u1ee7 nguy\u00ean li\u1ec7u v\u00e0 kh\u00f4ng th\u1ec3 n\u00e2ng c\u1ea5p!");
                    MessageBox.getInstance().showText(message.toString());
                    this.state = 103;
                }
            }
        } else if (action == 22) {
            // The pending material flag is dropped before leaving.
            this.forgeHandler.hasCodeData = false;
            this.pop();
        } else if (action == 6) {
            // Down adds 3 once slot 0 is filled; from slot 0 it lands on slot 3, which the clamp
            // below may pull back.
            if (this.selectedSlot < 4 && this.slots[0] != null) {
                this.selectedSlot = (byte) (this.selectedSlot + 3);
            }
        } else if (action == 1) {
            if (this.selectedSlot >= 4) {
                this.selectedSlot = (byte) (this.selectedSlot - 3);
            } else if (this.selectedSlot > 0 && this.selectedSlot <= 3) {
                this.selectedSlot = 0;
            }
        } else if (action == 2) {
            // (selectedSlot-1)%3 gives the column in slots 1 to 3 and 4 to 6. For slot 0 it is -1
            // under Java's remainder, so left does nothing there while right moves to slot 1.
            if ((this.selectedSlot - 1) % 3 > 0) {
                --this.selectedSlot;
            }
        } else if (action == 5) {
            if ((this.selectedSlot - 1) % 3 < 2) {
                ++this.selectedSlot;
            }
        } else if (action == 35) {
            if (this.selectedSlot >= 4 && this.slots[this.selectedSlot] != null) {
                this.slots[this.selectedSlot] = null;
                this.submitRecipe();
            }
        }

        // Keeps the focus on a usable required slot: with fixedCount 2, slot 3 becomes 2; with
        // fixedCount 0, slots 1 to 3 become 0.
        if (this.selectedSlot < 4 && this.selectedSlot > 0 && this.selectedSlot >= this.fixedCount) {
            this.selectedSlot = this.fixedCount;
        }

    }

    /**
     * Mode 3 key handling in state 101. It adds the type label row between slot 0 and the material
     * rows, tracked by pendingSelect.
     */
    private void handleStrengthenKeys(int key) {
        int action = TouchInput.getHeadY();
        Popup prompt;
        if (key == 21 || key == 5) {
            // With the label row focused, the selection key builds upgradePanel from slot 0's item
            // and opens it.
            if (this.pendingSelect) {
                this.upgradePanel = new ItemTradeScreen(context, this.slots[0], this.backdrop, (byte) 2);
                this.state = 111;
            } else if (this.selectedSlot == 0) {
                ItemList bag = BagScreen.getInstance().filter(this);
                this.session = new MatchPanel(bag, false);
                this.state = 107;
            } else if (this.selectedSlot >= 4) {
                ItemList bag = BagScreen.getInstance().filter(this);

                for (int index = 0; index < this.slotCount; ++index) {
                    if (this.slots[index] != null) {
                        bag.reduceById(this.slots[index].item.getId(), this.slots[index].getTier());
                    }
                }

                this.session = new MatchPanel(bag, true);
                if (this.session.getScreen().getCount() == 0) {
                    prompt = Popup.createTyped("Trong t\u00fai hi\u1ec7n t\u1ea1i kh\u00f4ng c\u00f3 nguy\u00ean li\u1ec7u b\u1ea1n c\u1ea7n. B\u1ea1n c\u00f3 mu\u1ed1n \u0111\u1ebfn trung t\u00e2m mua s\u1eafm \u0111\u1ec3 mua ngay kh\u00f4ng?", (byte) 1);
                    DialogManager.getInstance().show(prompt);
                    this.state = 107;
                } else {
                    this.state = 107;
                }
            }
        } else if (action == 48) {
            // Confirm needs slot 0, a chosen type and no -1 placeholders in required slots 1 to
            // fixedCount.
            if (this.slots[0] != null && this.materialName != null) {
                boolean enough = this.materialName != null;

                int index;
                for (index = 0; index < this.fixedCount; ++index) {
                    if (this.slots[index + 1].item.getId() == -1) {
                        enough = false;
                        break;
                    }
                }

                for (index = 0; index < this.slots.length && (this.slots[index] == null || !this.slots[index].item.getShortName().startsWith("en2")); ++index) {
                }

                if (enough) {
                    MessageBox.getSecondaryInstance().showConfirm("B\u1ea1n c\u00f3 ch\u1eafc ch\u1eafn \u0111\u1ec3 c\u01b0\u1eddng h\u00f3a?");
                    this.state = 104;
                } else {
                    StringBuffer message;
                    (message = new StringBuffer()).append("L\u1ef1a ch\u1ecdn th\u1ea5t b\u1ea1i!");
                    message.append("/m");
                    message.append("Nguy\u00ean li\u1ec7u kh\u00f4ng \u0111\u1ee7!");
                    MessageBox.getInstance().showText(message.toString());
                    this.state = 103;
                }
            }
        } else if (action == 22) {
            this.pop();
        } else if (action == 6) {
            // Down: the label row goes to slot 1, slot 0 goes to the label row when it is filled,
            // and the required row adds 3 once a type is chosen.
            if (this.pendingSelect) {
                this.pendingSelect = false;
                this.selectedSlot = 1;
            } else if (this.selectedSlot == 0) {
                if (this.slots[0] != null) {
                    this.pendingSelect = true;
                }
            } else if (this.selectedSlot < 4 && this.slots[0] != null && this.materialName != null) {
                this.selectedSlot = (byte) (this.selectedSlot + 3);
            }
        } else if (action == 1) {
            // Up: the label row goes back to slot 0, the required row goes to the label row with
            // selectedSlot unchanged, and the extra row subtracts 3.
            if (this.pendingSelect) {
                this.pendingSelect = false;
                this.selectedSlot = 0;
            } else if (this.selectedSlot > 0 && this.selectedSlot < 4) {
                this.pendingSelect = true;
            } else if (this.selectedSlot >= 4) {
                this.selectedSlot = (byte) (this.selectedSlot - 3);
            }
        } else if (action == 2) {
            // Moves along a row only when the label row does not have the focus; the column is
            // (selectedSlot-1)%3, as in mode 4.
            if (!this.pendingSelect && (this.selectedSlot - 1) % 3 > 0) {
                --this.selectedSlot;
            }
        } else if (action == 5) {
            if (!this.pendingSelect && (this.selectedSlot - 1) % 3 < 2) {
                ++this.selectedSlot;
            }
        } else if (action == 35 && this.selectedSlot >= 4 && this.slots[this.selectedSlot] != null) {
            this.slots[this.selectedSlot] = null;
            this.submitRecipe();
        }

        // Same clamp as mode 4: a focus past fixedCount in slots 1 to 3 becomes fixedCount.
        if (this.selectedSlot < 4 && this.selectedSlot > 0 && this.selectedSlot >= this.fixedCount) {
            this.selectedSlot = this.fixedCount;
        }

    }

    /**
     * In modes 1 to 4, leaving the screen matches missing required slots against the bag again;
     * mode 0 does nothing.
     */
    public final void onLeave() {
        switch (this.mode) {
            case 0:
            default:
                break;
            case 1:
            case 2:
            case 3:
            case 4:
                // The bag is filtered by matches for the current focus, with each placed tier
                // taken off, in the same way the extra-slot choosers build it.
                ItemList bag = BagScreen.getInstance().filter(this);

                for (int index = 0; index < this.slotCount; ++index) {
                    if (this.slots[index] != null) {
                        bag.reduceById(this.slots[index].item.getId(), this.slots[index].getTier());
                    }
                }

                this.session = new MatchPanel(bag, true);

                // missing materials take the id of a matching stack that is now in the bag
                for (int index = 0; index < this.slotCount; ++index) {
                    if (this.slots[index] != null && this.slots[index].item.getId() == -1) {
                        ItemView found;
                        // A found entry's id replaces -1, after which the confirm checks no longer
                        // treat the slot as missing; slots with no match keep -1.
                        if ((found = BagScreen.getInstance()
                                .findByNameMinCount(this.slots[index].item.getShortName(),
                                        this.slots[index].getTier())) != null) {
                            this.slots[index].setItemId(found.item.getId());
                        }
                    }
                }
                break;
        }

    }
}
