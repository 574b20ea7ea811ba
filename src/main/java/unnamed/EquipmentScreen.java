/*
 * Shows a player's equipment: a header with name, level and type icons, an animated avatar, stat
 * figures and a two-column grid of twelve slots with a cursor and item tooltips. The id-and-mode
 * constructor sends a lookup request and sets loading; update then polls the role handler's hasHq
 * flag and, on result 0, copies the reply into targetData, owner, target and avatar, or otherwise
 * shows a not-found message. The other constructor takes data already at hand, builds the avatar
 * from the local player and registers as the group handler's listener. render and onKey both read
 * slots through getItem, which turns grid positions into EquipSlots ids.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class EquipmentScreen extends Panel implements DataListener
{
    /**
     * Null until a lookup succeeds or the ready-data constructor runs; refresh and render use it
     * once targetData is set.
     */
    private HeroAvatar avatar;
    /**
     * True only between the lookup request and its reply; while set, render draws the loading
     * indicator and onKey ignores every key.
     */
    private boolean loading;
    /**
     * Grid position 0 to 11: the column is selectedSlot / 6 and the row selectedSlot % 6, so
     * position 8 is column 1, row 2.
     */
    private int selectedSlot;
    private boolean cursorVisible;
    /**
     * Reused for the not-found notice and for item tooltips; showingMessage decides whether it is
     * painted and receives keys.
     */
    private MessageBox messageBox;
    private boolean showingMessage;
    
    private EquipSlots owner;
    private Member target;
    private EquipStats targetData;
    /**
     * Set to true only by the lookup constructor; it makes render paint the full-screen background
     * and border itself.
     */
    private boolean readOnly;
    /**
     * Set only by the ready-data constructor; render then uses the header without a tag and reads
     * version and mode from owner instead of targetData.equipSlots.
     */
    private boolean pendingLoad;
    
    /**
     * Centre of the name in the header drawn when pendingLoad is set.
     */
    private int slotX;
    private int slotY;
    private int panelWidth;
    private int panelHeight;
    
    /**
     * Display names for the twelve grid positions in order; shown when a position is empty, and
     * for position 11 whether it is empty or not.
     */
    public static final String[] SLOT_NAMES = {
        "m\u0169", "v\u00f2ng c\u1ed5", "\u00e1o gi\u00e1p", "\u0111ai", "c\u00e1nh tay", 
        "gi\u00e0y", "G\u0103ng tay", "kho b\u00e1u", "nh\u1eabn", "nh\u1eabn", 
        "c\u00e1i khi\u00ean", "b\u00f9a h\u1ed9 m\u1ec7nh"
    };
    
    public EquipmentScreen(final int id, final byte mode) {
        this.slotX = 88;
        this.slotY = 36;
        this.panelWidth = 120;
        this.panelHeight = 30;
        this.loading = true;
        this.showingMessage = false;
        this.cursorVisible = true;
        this.readOnly = true;
        this.pendingLoad = false;
        // hasHq is cleared before sending, so update reacts only to the reply to this request and
        // not to an earlier one.
        PacketDispatcher.getRoleHandler().hasHq = false;
        // request the equipment info of the given player
        final ReaderState packet = new ReaderState();
        // Request layout: index 6, the mode byte, four zero bytes, then the player id as an int.
        packet.setIndex(6);
        packet.writeByte(mode);
        packet.writeBytes(new byte[4]);
        packet.writeInt(id);
        PacketDispatcher.getRoleHandler().writeTo(packet);
        // Clears the listener so group-handler events do not reach an earlier screen while this
        // one loads.
        PacketDispatcher.getGroupHandler().listener = null;
    }
    
    public EquipmentScreen(final EquipSlots owner, final Member target, final EquipStats targetData) {
        this.slotX = 88;
        this.slotY = 36;
        this.panelWidth = 120;
        this.panelHeight = 30;
        this.owner = owner;
        this.target = target;
        this.targetData = targetData;
        this.pendingLoad = true;
        this.loading = false;
        this.showingMessage = false;
        this.cursorVisible = true;
        this.readOnly = false;
        this.avatar = new HeroAvatar();
        final PlayerCharacter2 player = GameContext.getInstance().getPlayer();
        // The avatar copies the local player's appearance and frame data, not anything taken from
        // target or targetData.
        this.avatar.setAppearanceMode(player.getConfig().subtype, player.getConfig().category, player.getConfig().tier, player.getConfig().count);
        this.avatar.applyFrameData(player.getTarget());
        PacketDispatcher.getGroupHandler().listener = this;
    }
    
    public final void update() {
        // The reply flag is consumed once; hqFlag 0 means success, and any other value shows the
        // not-found message and leaves targetData, owner and target null.
        if (this.loading && PacketDispatcher.getRoleHandler().hasHq) {
            PacketDispatcher.getRoleHandler().hasHq = false;
            final byte result = PacketDispatcher.getRoleHandler().hqFlag;
            if (result == 0) {
                this.targetData = PacketDispatcher.getRoleHandler().hqInfo;
                this.owner = this.targetData.equipSlots;
                this.target = this.targetData.profile.member;
                (this.avatar = new HeroAvatar()).setAppearanceMode(this.target.camp, this.target.type, this.target.gender, this.targetData.profile.equipAppearance);
                this.avatar.applyFrameData(this.targetData.profile.frameData);
            }
            else {
                this.messageBox = new MessageBox();
                this.messageBox.showText("Ng\u01b0\u1eddi n\u00e0y kh\u00f4ng t\u1ed3n t\u1ea1i \u1edf \u0111\u00e2y. Anh ta c\u00f3 th\u1ec3 \u0111\u00e3 r\u1eddi \u0111i ho\u1eb7c \u0111ang ngo\u1ea1i tuy\u1ebfn.");
                this.showingMessage = true;
            }
            // Cleared on failure too, so onKey can still dismiss the not-found message.
            this.loading = false;
        }
        if (!this.loading && this.avatar != null) {
            this.avatar.update();
        }
    }
    
    public final void render(final Graphics graphics) {
        if (this.readOnly) {
            UiRenderer.drawBackground(graphics, 0);
            UiRenderer.drawBorder(graphics, 4, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        }
        // While loading, nothing after the indicator is drawn, not even the message box.
        if (this.loading) {
            UiRenderer.drawLoading(graphics);
            return;
        }
        // Without targetData, as after a failed lookup, only the message box is painted.
        if (this.targetData != null) {
            if (this.pendingLoad) {
                GameUtil.fillColoredRect(graphics, 7, 23, GameConfig.screenWidth - 14, 28, 1646621);
                UiRenderer.drawNinePatch(graphics, 7, 50, GameConfig.screenWidth - 14, 235);
                UiRenderer.drawMenuHint(graphics);
                GameUtil.drawStringColored(graphics, this.target.name, this.slotX, this.slotY - Fonts.lineHeight / 2, 17, CharacterData.getRankColor(this.target.type));
                GraphicsUtil.drawLevelIcon(graphics, this.target.camp, 164, 30, 20);
                if (this.target.hasRace()) {
                    GraphicsUtil.drawRaceIconZt(graphics, this.target.race, 208, 30, 20);
                }
                else {
                    GraphicsUtil.drawTypeIcon(graphics, this.target.type, 208, 30, 20);
                }
                // The return value of drawNumber, plus one, is used as the x of the glyph drawn
                // after the score.
                GraphicsUtil.drawFontChar(graphics, 18, UiRenderer.drawNumber(graphics, 0, this.target.score, 278, 33) + 1, 31);
            }
            else {
                GameUtil.fillColoredRect(graphics, 7, 8, GameConfig.screenWidth - 14, 43, 1646621);
                UiRenderer.drawNinePatch(graphics, 7, 50, GameConfig.screenWidth - 14, 235);
                UiRenderer.drawMenuHint(graphics);
                // With no tag the name is centred on x 102 (TOP|HCENTER); with a tag the name is
                // right-anchored and the bracketed tag left-anchored at the same x, so they meet
                // at 102.
                if (this.targetData.tag.length() == 0) {
                    GameUtil.drawStringColored(graphics, this.target.name, 102, 31 - Fonts.lineHeight / 2, 17, CharacterData.getRankColor(this.target.type));
                }
                else {
                    GameUtil.drawStringColored(graphics, this.target.name, 102, 31 - Fonts.lineHeight / 2, 24, CharacterData.getRankColor(this.target.type));
                    final StringBuffer sb = new StringBuffer();
                    sb.append(new StringBuffer().append("[").append(this.targetData.tag).append("]").toString());
                    GameUtil.drawStringColored(graphics, sb.toString(), 102, 31 - Fonts.lineHeight / 2, 20, 3368703);
                }
                GraphicsUtil.drawLevelIcon(graphics, this.target.camp, 164, 24, 20);
                if (this.target.hasRace()) {
                    GraphicsUtil.drawRaceIconZt(graphics, this.target.race, 208, 24, 20);
                }
                else {
                    GraphicsUtil.drawTypeIcon(graphics, this.target.type, 208, 24, 20);
                }
                GraphicsUtil.drawFontChar(graphics, 18, UiRenderer.drawNumber(graphics, 0, this.target.score, 298, 26) + 1, 24);
            }
            GameUtil.fillColoredRect(graphics, 106, 68, 146, 71, 1645849);
            GameUtil.drawRectOutline(graphics, 106, 68, 146, 71, 7829367);
            this.avatar.paint(graphics, 178, 127);
            // Version and mode for drawScore come from owner when pendingLoad is set and from the
            // reply's equip slots otherwise.
            GraphicsUtil.drawScore(graphics, this.pendingLoad ? this.owner.version : this.targetData.equipSlots.version, this.pendingLoad ? this.owner.mode : this.targetData.equipSlots.mode, 249, 116);
            GameUtil.fillColoredRect(graphics, 106, 149, 146, 123, 1645849);
            GameUtil.drawRectOutline(graphics, 106, 149, 146, 123, 7829367);
            GraphicsUtil.drawFontChar(graphics, 12, 132, 155);
            UiRenderer.drawNumberRange(graphics, 0, this.targetData.attackMin, this.targetData.attackMax, 175, 157);
            GraphicsUtil.drawFontChar(graphics, 8, 132, 173);
            UiRenderer.drawNumber(graphics, 0, this.targetData.defense, 175, 175);
            GraphicsUtil.drawFontChar(graphics, 13, 132, 191);
            UiRenderer.drawNumber(graphics, 0, this.targetData.health, 175, 193);
            GraphicsUtil.drawFontChar(graphics, 9, 132, 208);
            GraphicsUtil.drawDigitAdvanceTiny(graphics, 0, UiRenderer.drawNumber(graphics, 0, this.targetData.critRate, 175, 210), 210);
            GraphicsUtil.drawFontChar(graphics, 5, 132, 234);
            UiRenderer.drawNumberRight(graphics, 0, this.targetData.strength, 182, 236);
            GraphicsUtil.drawFontChar(graphics, 3, 188, 234);
            UiRenderer.drawNumberRight(graphics, 0, this.targetData.agility, 238, 236);
            GraphicsUtil.drawFontChar(graphics, 2, 132, 251);
            UiRenderer.drawNumberRight(graphics, 0, this.targetData.intellect, 182, 253);
            GraphicsUtil.drawFontChar(graphics, 4, 188, 251);
            UiRenderer.drawNumberRight(graphics, 0, this.targetData.stamina, 238, 253);
            // two columns of six equipment slots
            for (int i = 0; i < 2; ++i) {
                // Column i sits at x 50 or 278 and row j at y 60 + 35 * j, holding grid position i
                // * 6 + j, so position 7 is drawn at (278, 95).
                final int x = 50 + i * 228;
                for (int j = 0; j < 6; ++j) {
                    final int y = 60 + j * 35;
                    int frame;
                    // After the +5 offset the top row uses box frame 5, the bottom row frame 7 and
                    // the four middle rows frame 6.
                    if (j == 0) {
                        frame = 0;
                    }
                    else if (j == 5) {
                        frame = 2;
                    }
                    else {
                        frame = 1;
                    }
                    GraphicsUtil.getItemsBoxSprites().drawFrame(graphics, x, y, frame + 5);
                    GraphicsUtil.getItemsBoxSprites().drawFrame(graphics, x + 4, y + 5, 8);
                    final int shadowIndex = i * 6 + j;
                    if (shadowIndex != -1) {
                        GraphicsUtil.getEquipShadow().drawFrameTransformed(graphics, x + 17, y + 18, shadowIndex, 3);
                    }
                    final int slot = i * 6 + j;
                    final ItemView item;
                    if ((item = this.getItem(slot)) != null) {
                        item.draw(graphics, x + 17, y + 18, true);
                    }
                    // The cursor box is drawn after the item, so it lies on top of it.
                    if (this.cursorVisible && this.selectedSlot == slot) {
                        ItemView.drawEmptySlot(graphics, x + 4, y + 5);
                    }
                }
            }
            if (this.cursorVisible) {
                // Reverses the grid layout: position 8 gives x 278 and y 130, and the dialog is
                // placed 17 to the right of and 36 below that point.
                final int cursorX = 50 + 228 * (this.selectedSlot / 6);
                final int cursorY = 60 + this.selectedSlot % 6 * 35;
                final ItemView item;
                // Position 11 always shows its slot name; other occupied positions show the item's
                // model name in its slot colour.
                if ((item = this.getItem(this.selectedSlot)) != null & this.selectedSlot != 11) {
                    new Dialog(item.item.getModelName(), cursorX + 17, cursorY + 36, item.item.getSlotColor(), 204).paint(graphics);
                }
                else {
                    new Dialog(EquipmentScreen.SLOT_NAMES[this.selectedSlot], cursorX + 17, cursorY + 36, 16777215, 204).paint(graphics);
                }
            }
        }
        // Painted last, so it covers the grid.
        if (this.showingMessage) {
            this.messageBox.paint(graphics);
        }
    }
    
    public final KeyResult onKey(final int key) {
        if (!this.loading) {
            if (this.showingMessage) {
                // While a message is open every key goes to it; code 1 closes it, and with no
                // targetData that result is returned so the caller can leave the screen.
                final KeyResult result = this.messageBox.handleKey2(key);
                if (result.code == 1) {
                    this.showingMessage = false;
                    if (this.targetData == null) {
                        return result;
                    }
                }
            }
            else {
                // Key 22 returns code 1 at once; keys 21 and 5 open a tooltip only for an occupied
                // position other than 11.
                if (key == 22) {
                    return new KeyResult(1);
                }
                if (key == 21 || key == 5) {
                    if (this.selectedSlot != 11) {
                        final ItemView item;
                        if ((item = this.getItem(this.selectedSlot)) != null) {
                            // The item's rarity is passed through remapType, which adjusts it by
                            // the selected position before buildTooltip uses it.
                            final StringBuffer tooltip = item.item.buildTooltip(this.owner.getExtra(), this.remapType(item.item.getRarity()), false);
                            (this.messageBox = new MessageBox()).showStyled(tooltip.toString(), (byte)1);
                            this.showingMessage = true;
                        }
                    }
                }
                else {
                    this.moveCursor(key);
                }
            }
        }
        // Every other path, including any key while loading, returns code 2.
        return new KeyResult(2);
    }
    
    /**
     * Positions 8 and 9 replace the value with 9 and 10; position 10 keeps 1 and turns any other
     * value into 3, so rarity 2 there becomes 3; other positions return it unchanged.
     */
    public final byte remapType(byte type) {
        if (this.selectedSlot == 8) {
            type = 9;
        }
        else if (this.selectedSlot == 9) {
            type = 10;
        }
        if (this.selectedSlot == 10) {
            if (type != 1) {
                type = 3;
            }
        }
        return type;
    }
    
    /**
     * Keys 0 and 2 switch columns by subtracting or adding 6, and keys 3 and 1 move one row up or
     * down inside a column; the bounds keep selectedSlot within 0 to 11, so key 1 at position 5
     * does nothing.
     */
    public final void moveCursor(final int key) {
        if (key == 0) {
            if (this.selectedSlot >= 6) {
                this.selectedSlot -= 6;
            }
        }
        else if (key == 2) {
            if (this.selectedSlot < 6) {
                this.selectedSlot += 6;
            }
        }
        else if (key == 3) {
            if (this.selectedSlot % 6 > 0) {
                --this.selectedSlot;
            }
        }
        else if (key == 1 && this.selectedSlot % 6 < 5) {
            ++this.selectedSlot;
        }
    }
    
    /**
     * Position 4 falls back from id 1 to id 2 when id 1 is empty, and any value outside 0 to 11
     * gives null; owner must be set, which holds whenever targetData is.
     */
    public final ItemView getItem(final int slot) {
        final EquipSlots slots = this.owner;
        switch (slot) {
            case 0: {
                return slots.getSlot((byte)5);
            }
            case 4: {
                ItemView item;
                if ((item = slots.getSlot((byte)1)) != null) {
                    return item;
                }
                item = slots.getSlot((byte)2);
                return item;
            }
            case 2: {
                return slots.getSlot((byte)4);
            }
            case 3: {
                return slots.getSlot((byte)6);
            }
            case 6: {
                return slots.getSlot((byte)7);
            }
            case 8: {
                return slots.getSlot((byte)9);
            }
            case 10: {
                return slots.getSlot((byte)3);
            }
            case 9: {
                return slots.getSlot((byte)10);
            }
            case 1: {
                return slots.getSlot((byte)11);
            }
            case 5: {
                return slots.getSlot((byte)8);
            }
            case 7: {
                return slots.getSlot((byte)12);
            }
            case 11: {
                return slots.getSlot((byte)13);
            }
            default: {
                return null;
            }
        }
    }
    
    public final void setCursorVisible(final boolean cursorVisible) {
        this.cursorVisible = cursorVisible;
    }
    
    /**
     * Needs avatar to exist; it takes appearance from the local player and frame data from the
     * group handler's current tree state.
     */
    public final void refresh() {
        final PlayerCharacter2 player = GameContext.getInstance().getPlayer();
        this.avatar.setAppearanceMode(player.getConfig().subtype, player.getConfig().category, player.getConfig().tier, player.getConfig().count);
        this.avatar.applyFrameData(PacketDispatcher.getGroupHandler().getTreeState());
    }
    
    public final EquipSlots getOwner() {
        return this.owner;
    }
    
    public final Member getTarget() {
        return this.target;
    }
    
    public final EquipStats getTargetData() {
        return this.targetData;
    }
    
    public final int getSelectedSlot() {
        return this.selectedSlot;
    }
}
