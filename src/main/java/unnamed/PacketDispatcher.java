/*
 * Routes incoming server packets to handler singletons that are created on first use, and holds
 * the network connection they share. Each getter builds its handler with the same number that
 * dispatchPacket uses as that handler's group. The high byte of a packet's index therefore picks a
 * handler, and the low byte picks the message. Most groups are decoded by the handler itself. For
 * groups 0, 5, 18, 24, 25 and 115, dispatchPacket reads the payload here and writes fields on the
 * handler, usually a status, then the payload, then a loaded flag. Outgoing packets go through
 * sendPacket to the connection's sender, and releaseAll drops the handlers between sessions.
 */
package unnamed;

import java.util.Hashtable;

public final class PacketDispatcher {

    /**
     * The connection shared by every dispatch and send. It is created on the first
     * getSessionManager call and is never cleared by releaseAll. closeSession, setActive and
     * isLegacyProtocol read this field directly, so they expect getSessionManager to have run at
     * least once before.
     */
    private static NetworkConnection sessionManager;
    /**
     * Handler fields are named differently from the getters that return them; this one backs
     * getGroupHandler. When tracing a packet group, go by the getter and the number passed to its
     * constructor, not by the field name.
     */
    private static InventoryState groupHandler;
    private static PlayerStateMessage notifyHandler;
    private static NoticeMessage mapHandler;
    /**
     * Backs getRoleHandler and is built for group 2.
     */
    private static GameStateMessage chatHandler;
    private static MovePacket loginHandler;
    private static ResourceSession extHandler;
    /**
     * Backs getSkillHandler and is built for group 4.
     */
    private static SkillDataPacket friendHandler;
    private static BroadcastPacket systemHandler;
    private static ChunkPacket combatHandler;
    private static UnitCommandMessage itemHandler;
    private static InventoryMessage skillHandler;
    private static TeamHandler shopHandler;
    private static ItemInfo2 petHandler;
    private static TradeHandler guildHandler;
    private static TradeMessage taskHandler;
    private static LoginState mailHandler;
    private static MapPacket tradeHandler;
    private static StatePacket storageHandler;
    private static ItemSlotState teamHandler;
    private static ServerInfoMessage mountHandler;
    private static SkillData rankHandler;
    private static ClassDataPacket mapInfoHandler;
    private static GuildInfoPacket achievementHandler;
    private static GroupMessage dungeonHandler;
    private static NamedPacket auctionHandler;
    private static ActionPacket questHandler;
    private static ValueRequest liveHandler;
    /**
     * Emptied by clearCacheAndReset and by releaseAll.
     */
    private static Hashtable cache = new Hashtable();

    /**
     * The first call builds the connection, and every later call returns that same instance, so
     * all dispatch and send paths use one reader and one sender.
     */
    public static NetworkConnection getSessionManager() {
        if (sessionManager == null) {
            sessionManager = new NetworkConnection();
        }
        return sessionManager;
    }

    /**
     * Called by every handler's constructor: a handler exists only to talk to the server, so the
     * connection singleton is made ready with it.
     */
    public static void initialize() {
        // Only the side effect matters: the returned connection is discarded, and afterwards
        // sessionManager is guaranteed to be non-null.
        getSessionManager();
    }

    public static void resetSession() {
        // Delegates to the connection's checkTimeouts, creating the connection first if nothing
        // has done so yet.
        getSessionManager().checkTimeouts();
    }

    public static void clearCacheAndReset() {
        // Clears the cache first, then closes the connection. The connection object stays in
        // sessionManager, so a later getSessionManager call returns the same object rather than
        // building a new one.
        cache.clear();
        getSessionManager().closeConnection();
    }

    public static void closeSession() {
        // Unlike the methods above, this reads the field without going through getSessionManager.
        sessionManager.disconnect();
    }

    public static void flushPending() {
        NetworkConnection nc;
        // Each call hands one message on through dispatchNext. When the connection has no reader,
        // the call does nothing.
        if ((nc = getSessionManager()).reader != null) {
            nc.reader.dispatchNext();
        }
    }

    public static boolean isReady() {
        // Returns the connection's isFailed result unchanged: true when it reports failure, false
        // otherwise.
        if (getSessionManager().isFailed()) {
            return true;
        }
        return false;
    }

    public static void setActive(boolean active) {
        // Clears the connection's failed state, so isReady returns false until the connection sets
        // that state again.
        sessionManager.setFailed(false);
    }

    /**
     * Every getter below follows this pattern. The first call builds the handler with the group
     * number that dispatchPacket switches on (3 here). Later calls return the same instance until
     * releaseAll or a clear method nulls the field.
     */
    public static InventoryState getGroupHandler() {
        if (groupHandler == null) {
            groupHandler = new InventoryState(3);
        }
        return groupHandler;
    }

    public static NoticeMessage getMapHandler() {
        if (mapHandler == null) {
            mapHandler = new NoticeMessage(21);
        }
        return mapHandler;
    }

    public static PlayerStateMessage getNotifyHandler() {
        if (notifyHandler == null) {
            notifyHandler = new PlayerStateMessage(88);
        }
        return notifyHandler;
    }

    /**
     * Backed by the field chatHandler; dispatchPacket sends group 2 to its onPacket.
     */
    public static GameStateMessage getRoleHandler() {
        if (chatHandler == null) {
            chatHandler = new GameStateMessage(2);
        }
        return chatHandler;
    }

    public static MovePacket getLoginHandler() {
        if (loginHandler == null) {
            loginHandler = new MovePacket(0);
        }
        return loginHandler;
    }

    public static ResourceSession getExtHandler() {
        if (extHandler == null) {
            extHandler = new ResourceSession(255);
        }
        return extHandler;
    }

    /**
     * Backed by friendHandler; dispatchPacket sends group 4 to its readData.
     */
    public static SkillDataPacket getSkillHandler() {
        if (friendHandler == null) {
            friendHandler = new SkillDataPacket(4);
        }
        return friendHandler;
    }

    public static BroadcastPacket getSystemHandler() {
        if (systemHandler == null) {
            systemHandler = new BroadcastPacket(238);
        }
        return systemHandler;
    }

    public static ChunkPacket getCombatHandler() {
        if (combatHandler == null) {
            combatHandler = new ChunkPacket(115);
        }
        return combatHandler;
    }

    /**
     * Backed by itemHandler. Group 5 payloads are decoded inline in dispatchPacket, which writes
     * this object's fields directly instead of calling a method on it.
     */
    public static UnitCommandMessage getNpcServiceHandler() {
        if (itemHandler == null) {
            itemHandler = new UnitCommandMessage(5);
        }
        return itemHandler;
    }

    /**
     * Backed by skillHandler; dispatchPacket sends group 7 to its applyUpdate.
     */
    public static InventoryMessage getQuestHandler() {
        if (skillHandler == null) {
            skillHandler = new InventoryMessage(7);
        }
        return skillHandler;
    }

    /**
     * Backed by shopHandler; dispatchPacket sends group 9 to its read.
     */
    public static TeamHandler getTeamHandler() {
        if (shopHandler == null) {
            shopHandler = new TeamHandler(9);
        }
        return shopHandler;
    }

    /**
     * Backed by petHandler; dispatchPacket sends group 13 to its decode.
     */
    public static ItemInfo2 getFriendHandler() {
        if (petHandler == null) {
            petHandler = new ItemInfo2(13);
        }
        return petHandler;
    }

    /**
     * Backed by guildHandler; dispatchPacket sends group 11 to its read.
     */
    public static TradeHandler getTradeHandler() {
        if (guildHandler == null) {
            guildHandler = new TradeHandler(11);
        }
        return guildHandler;
    }

    /**
     * Backed by taskHandler; dispatchPacket sends group 16 to its onPacket.
     */
    public static TradeMessage getChallengeHandler() {
        if (taskHandler == null) {
            taskHandler = new TradeMessage(16);
        }
        return taskHandler;
    }

    /**
     * Backed by mailHandler for group 128. releaseAll keeps this instance unless it is told the
     * player logged out.
     */
    public static LoginState getAccountHandler() {
        if (mailHandler == null) {
            mailHandler = new LoginState(128);
        }
        return mailHandler;
    }

    /**
     * Backed by tradeHandler; dispatchPacket sends group 14 to its parse.
     */
    public static MapPacket getConsignHandler() {
        if (tradeHandler == null) {
            tradeHandler = new MapPacket(14);
        }
        return tradeHandler;
    }

    /**
     * Backed by storageHandler; dispatchPacket sends group 15 to its parse.
     */
    public static StatePacket getMercenaryHandler() {
        if (storageHandler == null) {
            storageHandler = new StatePacket(15);
        }
        return storageHandler;
    }

    /**
     * Backed by teamHandler; dispatchPacket sends group 17 to its readPacket.
     */
    public static ItemSlotState getBountyHandler() {
        if (teamHandler == null) {
            teamHandler = new ItemSlotState(17);
        }
        return teamHandler;
    }

    /**
     * Backed by mountHandler. Group 18 is decoded inline, partly into this object's fields and
     * partly into the player profile.
     */
    public static ServerInfoMessage getRechargeHandler() {
        if (mountHandler == null) {
            mountHandler = new ServerInfoMessage(18);
        }
        return mountHandler;
    }

    /**
     * Backed by rankHandler for group 19. clearRankHandler nulls the field, so the next call here
     * builds a new instance.
     */
    public static SkillData getGuildHandler() {
        if (rankHandler == null) {
            rankHandler = new SkillData(19);
        }
        return rankHandler;
    }

    /**
     * Backed by mapInfoHandler; dispatchPacket sends group 22 to its readFrom.
     */
    public static ClassDataPacket getWarHandler() {
        if (mapInfoHandler == null) {
            mapInfoHandler = new ClassDataPacket(22);
        }
        return mapInfoHandler;
    }

    /**
     * Backed by achievementHandler; dispatchPacket sends group 20 to its readData.
     */
    public static GuildInfoPacket getForgeHandler() {
        if (achievementHandler == null) {
            achievementHandler = new GuildInfoPacket(20);
        }
        return achievementHandler;
    }

    /**
     * Backed by dungeonHandler for group 12. clearDungeonHandler replaces it with a new instance
     * straight away.
     */
    public static GroupMessage getMallHandler() {
        if (dungeonHandler == null) {
            dungeonHandler = new GroupMessage(12);
        }
        return dungeonHandler;
    }

    /**
     * Backed by auctionHandler; dispatchPacket sends group 23 to its readFrom.
     */
    public static NamedPacket getEventHandler() {
        if (auctionHandler == null) {
            auctionHandler = new NamedPacket(23);
        }
        return auctionHandler;
    }

    /**
     * Backed by questHandler; group 24 is decoded inline into this object's fields.
     */
    public static ActionPacket getBankHandler() {
        if (questHandler == null) {
            questHandler = new ActionPacket(24);
        }
        return questHandler;
    }

    /**
     * Group 25 is decoded inline into this object's fields, except message 8, which writes to the
     * message log.
     */
    public static ValueRequest getLiveHandler() {
        if (liveHandler == null) {
            liveHandler = new ValueRequest(25);
        }
        return liveHandler;
    }

    /**
     * Returns true when the sender has fewer than two packets pending. With 0 or 1 queued the
     * result is true; with 2 or more it is false.
     */
    public static boolean isLegacyProtocol() {
        PacketWriter pw;
        int pendingCount;
        if ((pw = sessionManager.sender) != null) {
            pendingCount = pw.pendingCount();
        } else {
            // With no sender, the count is taken as 999, which is always at least 2, so the result
            // is false.
            pendingCount = 999;
        }
        if (pendingCount < 2) {
            return true;
        }
        return false;
    }

    public static void clearRankHandler() {
        // Only nulls the field; the next getGuildHandler call builds the replacement.
        rankHandler = null;
    }

    public static void clearDungeonHandler() {
        // Unlike clearRankHandler, this builds the replacement at once, so a new group 12 instance
        // already exists when this call returns.
        dungeonHandler = null;
        getMallHandler();
    }

    public static void sendPacket(ReaderState packet) {
        // The sequence id is stamped before enqueueing, so the packet already carries it while the
        // sender holds it. getSessionManager makes sure the connection exists; its sender field is
        // used as it is.
        packet.setOffset(PacketWriter.getSequenceId());
        getSessionManager().sender.enqueue(packet);
    }

    public static void dispatchPacket(ReaderState packet) {
        // A packet whose index is -1 is ignored before any group is selected.
        if (packet.getIndex() == -1) {
            return;
        }
        // High byte of the index selects the handler group, low byte the message within it.
        int n;
        // Example: index 0x0503 gives group 5 here and message 3 in the inner switch. A group with
        // no case, or an unknown message inside a group, is ignored without error.
        switch (n = packet.getIndex() >> 8) {
            case 2: {
                // Groups handed whole to a handler pass the packet on without reading anything
                // from it here.
                getRoleHandler().onPacket(packet);
                return;
            }
            case 3: {
                getGroupHandler().readPacket(packet);
                return;
            }
            case 4: {
                getSkillHandler().readData(packet);
                return;
            }
            case 5: {
                final UnitCommandMessage unitCommandMessage = getNpcServiceHandler();
                // The type code is taken once before the inner switch, and most messages use it as
                // a status: 0 means a payload follows, while other values mean a text or nothing.
                // Each branch reads fields in the order they appear in the packet, so reordering
                // the reads would misread every later field.
                final byte typeCode = packet.getTypeCode();
                switch (n = (packet.getIndex() & 0xFF)) {
                    case 1: {
                        // The status is stored whatever its value, but the slot and the item list
                        // are read only when it is 0. Example: status 0 with a count of 2 reads a
                        // slot byte and a count byte, then stacks two items into a list sized 2.
                        if ((unitCommandMessage.unitStatus = typeCode) == 0) {
                            unitCommandMessage.unitSlot = packet.readByte();
                            byte targetCount = packet.readByte();
                            unitCommandMessage.unitInfo = new ItemList(targetCount);
                            for (int i = 0; i < targetCount; ++i) {
                                unitCommandMessage.unitInfo.addOrStack(ItemView.read(packet));
                            }
                        }
                        // The loaded flag is set for every status, including failures, and only
                        // after the fields above have been written.
                        unitCommandMessage.unitLoaded = true;
                        return;
                    }
                    case 3: {
                        unitCommandMessage.itemStatus = typeCode;
                        if (typeCode == 0) {
                            // A successful result also stacks the received item into the bag
                            // screen's contents.
                            unitCommandMessage.item = ItemView.read(packet);
                            BagScreen.getInstance().addOrStack(unitCommandMessage.item);
                        }
                        unitCommandMessage.itemLoaded = true;
                        return;
                    }
                    case 7: {
                        // Unlike most messages here, the count and the pairs are read whatever the
                        // status is. Each entry is a short id followed by a byte level; a count of
                        // 0 leaves both arrays empty.
                        unitCommandMessage.upgradeStatus = typeCode;
                        unitCommandMessage.upgradeCount = packet.readShort();
                        unitCommandMessage.upgradeIds = new short[unitCommandMessage.upgradeCount];
                        unitCommandMessage.upgradeLevels = new byte[unitCommandMessage.upgradeCount];
                        for (int i = 0; i < unitCommandMessage.upgradeCount; ++i) {
                            unitCommandMessage.upgradeIds[i] = packet.readShort();
                            unitCommandMessage.upgradeLevels[i] = packet.readByte();
                        }
                        unitCommandMessage.upgradeLoaded = true;
                        return;
                    }
                    case 9: {
                        unitCommandMessage.entriesStatus = typeCode;
                        if (typeCode == 0) {
                            // entriesVersion starts from the int sent and adds each entry's int
                            // value. Example: a start of 10 with entries carrying 5 and 7 ends at
                            // 22.
                            unitCommandMessage.entriesVersion = packet.readInt();
                            unitCommandMessage.entryCount = packet.readShort();
                            unitCommandMessage.entryXs = new short[unitCommandMessage.entryCount];
                            unitCommandMessage.entryYs = new int[unitCommandMessage.entryCount];
                            for (int i = 0; i < unitCommandMessage.entryCount; ++i) {
                                unitCommandMessage.entryXs[i] = packet.readShort();
                                unitCommandMessage.entryYs[i] = packet.readInt();
                                unitCommandMessage.entriesVersion += unitCommandMessage.entryYs[i];
                            }
                        }
                        unitCommandMessage.entriesLoaded = true;
                        return;
                    }
                    case 17: {
                        unitCommandMessage.stanceStatus = typeCode;
                        if (typeCode == 0) {
                            // source picks where the item is looked up. 2 means the EquipSlots
                            // slot indexed by the id cast to a byte, 1 means a bag item found by
                            // id, and any other value calls repair on nothing.
                            byte source = packet.readByte();
                            short itemId = packet.readShort();
                            if (source == 2) {
                                final ItemView slot;
                                (slot = EquipSlots.getInstance().getSlot((byte) itemId)).item.repair();
                            } else if (source == 1) {
                                final ItemView bagItem;
                                (bagItem = BagScreen.getInstance().findById(itemId)).item.repair();
                            }
                        }
                        unitCommandMessage.stanceLoaded = true;
                        return;
                    }
                    case 19: {
                        if (typeCode == 0) {
                            // On success two lists follow: short ids looked up in the bag screen,
                            // then byte indexes looked up in EquipSlots. Each entry found has
                            // repair called on its item. Entries that are not found are still
                            // read, so the next entry stays aligned.
                            short bagCount = packet.readShort();
                            for (int i = 0; i < bagCount; ++i) {
                                final short itemId = packet.readShort();
                                final ItemView bagItem;
                                if ((bagItem = BagScreen.getInstance().findById(itemId)) != null) {
                                    final ItemView view = bagItem;
                                    bagItem.item.repair();
                                }
                            }
                            byte slotCount = packet.readByte();
                            for (int i = 0; i < slotCount; ++i) {
                                final byte slotIndex = packet.readByte();
                                final ItemView slot;
                                if ((slot = EquipSlots.getInstance().getSlot(slotIndex)) != null) {
                                    final ItemView view2 = slot;
                                    slot.item.repair();
                                }
                            }
                        }
                        // moveStatus and moveLoaded are written after both lists, for every
                        // status.
                        unitCommandMessage.moveStatus = typeCode;
                        unitCommandMessage.moveLoaded = true;
                        return;
                    }
                    case 21: {
                        unitCommandMessage.trainStatus = typeCode;
                        if (typeCode == 0) {
                            unitCommandMessage.trainCost = packet.readInt();
                            // trainTypeId also sets the list's capacity, while a separate count
                            // says how many items follow. Example: type 8 with a count of 3 builds
                            // a list of capacity 8 holding three stacked items.
                            short capacity = unitCommandMessage.trainTypeId = packet.readShort();
                            short itemCount = packet.readShort();
                            unitCommandMessage.trainedUnit = new ItemList(capacity);
                            for (int i = 0; i < itemCount; ++i) {
                                unitCommandMessage.trainedUnit.addOrStack(ItemView.read(packet));
                            }
                        }
                        unitCommandMessage.trainLoaded = true;
                        return;
                    }
                    case 23: {
                        unitCommandMessage.binStatus = typeCode;
                        // On success, each entry is an id and an amount byte. An item view follows
                        // only when the amount is 0, so an entry with any other amount leaves null
                        // in binItems at its position.
                        if (unitCommandMessage.binStatus == 0) {
                            unitCommandMessage.binCount = packet.readShort();
                            unitCommandMessage.binIds = new short[unitCommandMessage.binCount];
                            unitCommandMessage.binAmounts = new byte[unitCommandMessage.binCount];
                            unitCommandMessage.binItems = new ItemView[unitCommandMessage.binCount];
                            for (int i = 0; i < unitCommandMessage.binCount; ++i) {
                                unitCommandMessage.binIds[i] = packet.readShort();
                                unitCommandMessage.binAmounts[i] = packet.readByte();
                                if (unitCommandMessage.binAmounts[i] == 0) {
                                    unitCommandMessage.binItems[i] = ItemView.read(packet);
                                }
                            }
                        }
                        unitCommandMessage.binLoaded = true;
                        return;
                    }
                    case 25: {
                        unitCommandMessage.bin2Status = typeCode;
                        if (unitCommandMessage.bin2Status == 0) {
                            // Same layout as message 23, but without item views and without a
                            // third array.
                            unitCommandMessage.bin2Count = packet.readShort();
                            unitCommandMessage.bin2Ids = new short[unitCommandMessage.bin2Count];
                            unitCommandMessage.bin2Amounts = new byte[unitCommandMessage.bin2Count];
                            for (int i = 0; i < unitCommandMessage.bin2Count; ++i) {
                                unitCommandMessage.bin2Ids[i] = packet.readShort();
                                unitCommandMessage.bin2Amounts[i] = packet.readByte();
                            }
                        }
                        unitCommandMessage.bin2Loaded = true;
                        return;
                    }
                    case 33: {
                        unitCommandMessage.noticeStatus = typeCode;
                        if (typeCode == 0) {
                            unitCommandMessage.noticeText = packet.readString();
                        }
                        unitCommandMessage.noticeLoaded = true;
                        return;
                    }
                    case 35: {
                        // This message has no status and no loaded flag. Each entry is three bytes
                        // and an int, passed straight to the session's map data through
                        // updateEntry. Note that updateEntry takes the value before the flag, the
                        // reverse of the read order.
                        byte entryCount = packet.readByte();
                        for (int i = 0; i < entryCount; ++i) {
                            final byte groupType = packet.readByte();
                            final byte groupSubtype = packet.readByte();
                            final byte entryFlag = packet.readByte();
                            final int entryValue = packet.readInt();
                            Session.getInstance().getMapData().updateEntry(groupType, groupSubtype, entryValue, entryFlag);
                        }
                        return;
                    }
                    case 37: {
                        unitCommandMessage.renameStatus = typeCode;
                        // Status 0 carries a cost int, and any other status carries a text
                        // instead, so each message refreshes exactly one of the two fields.
                        if (typeCode == 0) {
                            unitCommandMessage.renameCost = packet.readInt();
                        } else {
                            unitCommandMessage.renameText = packet.readString();
                        }
                        unitCommandMessage.renameLoaded = true;
                        return;
                    }
                    case 39: {
                        unitCommandMessage.dismissStatus = typeCode;
                        // The text is read for every status.
                        unitCommandMessage.dismissText = packet.readString();
                        unitCommandMessage.dismissLoaded = true;
                        return;
                    }
                    case 41: {
                        unitCommandMessage.inviteStatus = typeCode;
                        // Status 0 carries a name, and any other status carries a text.
                        if (typeCode == 0) {
                            unitCommandMessage.inviteName = packet.readString();
                        } else {
                            unitCommandMessage.inviteText = packet.readString();
                        }
                        unitCommandMessage.inviteLoaded = true;
                        return;
                    }
                    case 49: {
                        // The type code is stored as offerCount, and its sign selects the payload.
                        // Positive reads a text, zero reads the offer list, and negative reads
                        // nothing but still marks the message loaded.
                        unitCommandMessage.offerCount = typeCode;
                        if (typeCode > 0) {
                            unitCommandMessage.offerText = packet.readString();
                        } else if (typeCode == 0) {
                            unitCommandMessage.offerItemId = packet.readShort();
                            // offerItemId is the entry count here. Four parallel structures are
                            // sized by it and filled one entry per pass, reading id, item view,
                            // amount and price in that order.
                            unitCommandMessage.offerIds = new short[unitCommandMessage.offerItemId];
                            unitCommandMessage.offerUnit = new ItemList(unitCommandMessage.offerItemId);
                            unitCommandMessage.offerAmounts = new byte[unitCommandMessage.offerItemId];
                            unitCommandMessage.offerPrices = new int[unitCommandMessage.offerItemId];
                            for (int i = 0; i < unitCommandMessage.offerItemId; ++i) {
                                unitCommandMessage.offerIds[i] = packet.readShort();
                                unitCommandMessage.offerUnit.addOrStack(ItemView.read(packet));
                                unitCommandMessage.offerAmounts[i] = packet.readByte();
                                unitCommandMessage.offerPrices[i] = packet.readInt();
                            }
                        }
                        unitCommandMessage.offerLoaded = true;
                        return;
                    }
                    case 51: {
                        unitCommandMessage.repairStatus = typeCode;
                        unitCommandMessage.repairText = packet.readString();
                        unitCommandMessage.repairLoaded = true;
                        return;
                    }
                    case 53: {
                        unitCommandMessage.optionsStatus = typeCode;
                        // A positive status reads a title. Zero reads a byte count, then that many
                        // int and text pairs. A negative status reads nothing.
                        if (typeCode > 0) {
                            unitCommandMessage.optionsTitle = packet.readString();
                        } else if (typeCode == 0) {
                            unitCommandMessage.optionCount = packet.readByte();
                            unitCommandMessage.optionValues = new int[unitCommandMessage.optionCount];
                            unitCommandMessage.optionNames = new String[unitCommandMessage.optionCount];
                            for (int i = 0; i < unitCommandMessage.optionCount; ++i) {
                                unitCommandMessage.optionValues[i] = packet.readInt();
                                unitCommandMessage.optionNames[i] = packet.readString();
                            }
                        }
                        unitCommandMessage.optionsLoaded = true;
                        return;
                    }
                    case 55: {
                        unitCommandMessage.optionsStatus = typeCode;
                        unitCommandMessage.hintText = packet.readString();
                        unitCommandMessage.hintLoaded = true;
                        return;
                    }
                    case 57: {
                        unitCommandMessage.giftStatus = typeCode;
                        // A positive status carries a sender text; zero carries a text followed by
                        // a type byte.
                        if (typeCode > 0) {
                            unitCommandMessage.giftSender = packet.readString();
                        } else if (typeCode == 0) {
                            unitCommandMessage.giftText = packet.readString();
                            unitCommandMessage.giftType = packet.readByte();
                        }
                        unitCommandMessage.giftLoaded = true;
                        return;
                    }
                    case 65: {
                        unitCommandMessage.sellStatus = typeCode;
                        // A positive status stores a text and an empty list of capacity 0. Zero
                        // reads a count, then that many EquipTemplate entries built straight from
                        // the packet. A negative status takes neither branch, reaches break, and
                        // leaves the switch without setting sellLoaded.
                        if (unitCommandMessage.sellStatus > 0) {
                            unitCommandMessage.sellText = packet.readString();
                            unitCommandMessage.soldUnit = new ItemList((short) 0);
                            unitCommandMessage.sellLoaded = true;
                            return;
                        }
                        if (unitCommandMessage.sellStatus == 0) {
                            unitCommandMessage.sellItemId = packet.readShort();
                            unitCommandMessage.soldUnit = new ItemList(unitCommandMessage.sellItemId);
                            for (int i = 0; i < unitCommandMessage.sellItemId; ++i) {
                                final EquipTemplate item = new EquipTemplate(packet);
                                unitCommandMessage.soldUnit.append(item);
                            }
                            unitCommandMessage.sellLoaded = true;
                            return;
                        }
                        break;
                    }
                    case 67: {
                        // Unlike most messages, the code here is read from the body as a byte
                        // rather than taken from the type code.
                        unitCommandMessage.errorCode = packet.readByte();
                        unitCommandMessage.errorText = packet.readString();
                        unitCommandMessage.errorLoaded = true;
                        return;
                    }
                    case 69: {
                        unitCommandMessage.messageText = packet.readString();
                        unitCommandMessage.messageLoaded = true;
                        return;
                    }
                    case 73: {
                        unitCommandMessage.tipText = packet.readString();
                        unitCommandMessage.tipLoaded = true;
                        return;
                    }
                    case 97: {
                        unitCommandMessage.rewardStatus = typeCode;
                        // A positive status gives a text. Zero reads rewardType as the entry
                        // count, then one item view and one int value per entry.
                        if (unitCommandMessage.rewardStatus > 0) {
                            unitCommandMessage.rewardText = packet.readString();
                        } else if (unitCommandMessage.rewardStatus == 0) {
                            unitCommandMessage.rewardType = packet.readByte();
                            unitCommandMessage.rewardUnit = new ItemList(unitCommandMessage.rewardType);
                            unitCommandMessage.rewardValues = new int[unitCommandMessage.rewardType];
                            for (int i = 0; i < unitCommandMessage.rewardType; ++i) {
                                unitCommandMessage.rewardUnit.addOrStack(ItemView.read(packet));
                                unitCommandMessage.rewardValues[i] = packet.readInt();
                            }
                        }
                        unitCommandMessage.rewardLoaded = true;
                        return;
                    }
                    case 99: {
                        unitCommandMessage.exchangeStatus = typeCode;
                        unitCommandMessage.exchangeText = packet.readString();
                        unitCommandMessage.exchangeLoaded = true;
                        return;
                    }
                    case 115: {
                        // listStatus is used as the entry count: that many type, name and
                        // description triples follow. The timer int comes after the last triple,
                        // so where it sits in the packet depends on the count.
                        unitCommandMessage.listStatus = packet.readByte();
                        unitCommandMessage.listTypes = new byte[unitCommandMessage.listStatus];
                        unitCommandMessage.listNames = new String[unitCommandMessage.listStatus];
                        unitCommandMessage.listDescriptions = new String[unitCommandMessage.listStatus];
                        for (int i = 0; i < unitCommandMessage.listStatus; ++i) {
                            unitCommandMessage.listTypes[i] = packet.readByte();
                            unitCommandMessage.listNames[i] = packet.readString();
                            unitCommandMessage.listDescriptions[i] = packet.readString();
                        }
                        unitCommandMessage.timerValue = packet.readInt();
                        unitCommandMessage.listLoaded = true;
                        return;
                    }
                    case 117: {
                        // confirmOk is true only for type code 0; the text is read in both cases.
                        unitCommandMessage.confirmOk = (typeCode == 0);
                        unitCommandMessage.confirmText = packet.readString();
                        unitCommandMessage.confirmLoaded = true;
                        // A changed job plays the upgrade effect on the player back in the world.
                        unitCommandMessage.upgradeDone = unitCommandMessage.confirmOk;
                        return;
                    }
                    default: {
                        return;
                    }
                }
                // Reached only from message 65 with a negative status; it ends dispatch for this
                // packet.
                break;
            }
            case 7: {
                getQuestHandler().applyUpdate(packet);
                return;
            }
            case 9: {
                getTeamHandler().read(packet);
                return;
            }
            case 11: {
                getTradeHandler().read(packet);
                return;
            }
            case 12: {
                getMallHandler().onPacket(packet);
                return;
            }
            case 13: {
                getFriendHandler().decode(packet);
                return;
            }
            case 14: {
                getConsignHandler().parse(packet);
                return;
            }
            case 15: {
                getMercenaryHandler().parse(packet);
                return;
            }
            case 16: {
                getChallengeHandler().onPacket(packet);
                return;
            }
            case 17: {
                getBountyHandler().readPacket(packet);
                return;
            }
            case 18: {
                final ServerInfoMessage serverInfoMessage = getRechargeHandler();
                switch (n = (packet.getIndex() & 0xFF)) {
                    case 1: {
                        // Messages 1 and 5 are decoded by the player profile singleton rather than
                        // by this handler. Message 5 also sets pendingRefresh afterwards.
                        PlayerProfile.getInstance().read(packet);
                        return;
                    }
                    case 3: {
                        serverInfoMessage.noticeText = packet.readString();
                        serverInfoMessage.hasNotice = true;
                        return;
                    }
                    case 5: {
                        PlayerProfile.getInstance().readStrings(packet);
                        serverInfoMessage.pendingRefresh = true;
                        return;
                    }
                    case 7: {
                        final byte typeCode2 = packet.getTypeCode();
                        // Status 0 reads two ints into gainedText and spentText, and status 1
                        // reads a text. Any other status reads nothing. hasResult is set in all
                        // three cases.
                        if ((serverInfoMessage.resultCode = typeCode2) == 0) {
                            serverInfoMessage.gainedText = packet.readInt();
                            serverInfoMessage.spentText = packet.readInt();
                        } else if (typeCode2 == 1) {
                            serverInfoMessage.failText = packet.readString();
                        }
                        serverInfoMessage.hasResult = true;
                        return;
                    }
                    default: {
                        return;
                    }
                }
            }
            case 19: {
                getGuildHandler().decode(packet);
                return;
            }
            case 20: {
                getForgeHandler().readData(packet);
                return;
            }
            case 21: {
                getMapHandler().applyUpdate(packet);
                return;
            }
            case 22: {
                getWarHandler().readFrom(packet);
                return;
            }
            case 23: {
                getEventHandler().readFrom(packet);
                return;
            }
            case 24: {
                final ActionPacket actionPacket = getBankHandler();
                final byte typeCode3 = packet.getTypeCode();
                switch (n = (packet.getIndex() & 0xFF)) {
                    case 2: {
                        // Each message in this group builds or reads one value and then raises its
                        // own has-flag. A flag therefore only shows that its own field has
                        // arrived.
                        actionPacket.resource = new LoanTable(packet);
                        actionPacket.hasResource = true;
                        return;
                    }
                    case 4: {
                        actionPacket.resourceName = packet.readString();
                        actionPacket.hasColor = true;
                        return;
                    }
                    case 6: {
                        actionPacket.colorInfo = new ColorRef(packet);
                        actionPacket.hasColorInfo = true;
                        return;
                    }
                    case 8: {
                        actionPacket.colorKind = typeCode3;
                        actionPacket.colorName = packet.readString();
                        actionPacket.hasColorName = true;
                        return;
                    }
                    case 10: {
                        actionPacket.shape = new DepositTable(packet);
                        actionPacket.hasShape = true;
                        return;
                    }
                    case 12: {
                        actionPacket.shapeName = packet.readString();
                        actionPacket.hasShapeName = true;
                        return;
                    }
                    case 14: {
                        actionPacket.layout = new DropInfo(packet);
                        actionPacket.hasLayout = true;
                        return;
                    }
                    case 16: {
                        actionPacket.layoutName = packet.readString();
                        actionPacket.hasLayoutName = true;
                        return;
                    }
                    case 18: {
                        // Three ints, in the order rows, columns, cells.
                        actionPacket.rowCount = packet.readInt();
                        actionPacket.columnCount = packet.readInt();
                        actionPacket.cellCount = packet.readInt();
                        actionPacket.hasNotes = true;
                        return;
                    }
                    case 20: {
                        actionPacket.notes = packet.readString();
                        actionPacket.hasNotesText = true;
                        return;
                    }
                    default: {
                        return;
                    }
                }
            }
            case 25: {
                final ValueRequest liveHandler = getLiveHandler();
                final ReaderState readerState = packet;
                final ValueRequest valueRequest = liveHandler;
                switch (n = (packet.getIndex() & 0xFF)) {
                    case 2: {
                        // Messages 2, 4 and 6 share one shape: the type code is stored as a code,
                        // the has-flag is set, then one text is read. All three steps happen
                        // within this call.
                        valueRequest.valueCode = readerState.getTypeCode();
                        valueRequest.hasValue = true;
                        valueRequest.valueText = readerState.readString();
                        return;
                    }
                    case 4: {
                        valueRequest.extraCode = readerState.getTypeCode();
                        valueRequest.hasExtra = true;
                        valueRequest.extraText = readerState.readString();
                        return;
                    }
                    case 6: {
                        valueRequest.flagCode = readerState.getTypeCode();
                        valueRequest.hasFlag = true;
                        valueRequest.flagText = readerState.readString();
                        return;
                    }
                    case 8: {
                        // Type code 1 reads an int and appends a line containing that viewer
                        // count. Code 2 reads a text and appends a line naming it. Any other value
                        // clears the message log and reads nothing more.
                        n = readerState.getTypeCode();
                        if (n == 1) {
                            final int viewerCount = readerState.readInt();
                            MessageLog.getInstance().append("Đang phát sóng trực tiếp, số lượng người xem:" + viewerCount);
                        } else if (n == 2) {
                            final String broadcaster = readerState.readString();
                            MessageLog.getInstance().append("Đang xem [" + broadcaster + "] phát sóng trực tiếp");
                        } else {
                            MessageLog.getInstance().clear();
                        }
                        return;
                    }
                    default: {
                        return;
                    }
                }
            }
            case 88: {
                // Groups 88, 128, 238 and 255 are handed whole to their handler, like the lower
                // groups above.
                getNotifyHandler().applyUpdate(packet);
                return;
            }
            case 115: {
                final ChunkPacket combatHandler = getCombatHandler();
                final ReaderState readerState = packet;
                final ChunkPacket chunkPacket = combatHandler;
                final byte typeCode4 = readerState.getTypeCode();
                switch (n = (readerState.getIndex() & 0xFF)) {
                    case 1: {
                        // Only mode 0 carries a body. Everything is read first, in packet order:
                        // width, height, amount, two ints, then an optional item group. The chat
                        // line and the effects are produced only after that.
                        if ((chunkPacket.mode = typeCode4) == 0) {
                            chunkPacket.itemWidth = readerState.readByte();
                            chunkPacket.itemHeight = readerState.readByte();
                            final int amount = readerState.readInt();
                            chunkPacket.bCurrentBox = readerState.readInt();
                            chunkPacket.gender = readerState.readInt();
                            final byte hasGroup;
                            // A flag byte of 1 means a group follows. It is looked up in the
                            // session's map data by its two bytes, and created and added if
                            // absent. Its item array is then replaced by the items in the packet.
                            // Any other flag value skips the group.
                            if ((hasGroup = readerState.readByte()) == 1) {
                                final ItemBag bag = Session.getInstance().getMapData();
                                final byte groupType = readerState.readByte();
                                final byte groupSubtype = readerState.readByte();
                                ItemGroup group;
                                if ((group = bag.findGroup(groupType, groupSubtype)) == null) {
                                    (group = new ItemGroup()).tileX = groupType;
                                    group.tileY = groupSubtype;
                                    bag.addGroup(group);
                                }
                                final ItemGroup itemGroup;
                                (itemGroup = group).itemCount = readerState.readByte();
                                itemGroup.items = new ItemView[itemGroup.itemCount];
                                for (int i = 0; i < itemGroup.itemCount; ++i) {
                                    itemGroup.items[i] = ItemView.read(readerState);
                                }
                            }
                            // A positive amount adds a chat line with the formatted money; 0 or
                            // below adds nothing.
                            if (amount > 0) {
                                final String amountText = GameUtil.formatMoney(amount);
                                final ChatMessage chatMessage = new ChatMessage(16777215, amountText);
                                ChatScreen3.getInstance().addMessage(chatMessage);
                            }
                            // When bCurrentBox and gender are positive, each adds a visible
                            // SkillCell in mode 2 carrying that amount. The first goes to the
                            // player and the second to the mount.
                            if (chunkPacket.bCurrentBox > 0) {
                                final Character player = GameContext.getInstance().getPlayer();
                                final SkillCell skillCell;
                                (skillCell = new SkillCell(player)).setVisible(true);
                                skillCell.setMode((byte) 2);
                                skillCell.setAmount(chunkPacket.bCurrentBox);
                                player.getEffects().add(skillCell);
                            }
                            if (chunkPacket.gender > 0) {
                                final SkillCell skillCell2;
                                (skillCell2 = new SkillCell(GameContext.getInstance().getMount())).setVisible(true);
                                skillCell2.setMode((byte) 2);
                                skillCell2.setAmount(chunkPacket.gender);
                                GameContext.getInstance().getMount().getEffects().add(skillCell2);
                            }
                        }
                        // Set for every mode, including nonzero modes that carried no body.
                        chunkPacket.enum0 = true;
                        return;
                    }
                    case 5: {
                        chunkPacket.result = typeCode4;
                        // On success, each taken entry is an id byte followed by an item view.
                        // Each item is also stacked into the bag screen as it is read.
                        if (typeCode4 == 0) {
                            chunkPacket.takenCount = readerState.readByte();
                            chunkPacket.takenItemIds = new byte[chunkPacket.takenCount];
                            chunkPacket.takenItems = new ItemView[chunkPacket.takenCount];
                            for (int i = 0; i < chunkPacket.takenCount; ++i) {
                                chunkPacket.takenItemIds[i] = readerState.readByte();
                                chunkPacket.takenItems[i] = ItemView.read(readerState);
                                BagScreen.getInstance().addOrStack(chunkPacket.takenItems[i]);
                            }
                        }
                        chunkPacket.resultReceived = true;
                        return;
                    }
                    case 7: {
                        chunkPacket.data = GradientFill.read(readerState);
                        chunkPacket.pending = true;
                        return;
                    }
                    case 17: {
                        chunkPacket.fillKind = readerState.readByte();
                        chunkPacket.hasFill = true;
                        return;
                    }
                    case 19: {
                        chunkPacket.styleKind = typeCode4;
                        // Both ints are always read, and the text depends on which of them is
                        // positive. With lostExp 100 and lostMoney 50, the text holds the
                        // experience part with 100, then the money part with 50 formatted. With
                        // only lostMoney 50, it holds just the money part. With both at 0, nothing
                        // is logged.
                        int lostExp = readerState.readInt();
                        int lostMoney = readerState.readInt();
                        if (lostExp > 0 || lostMoney > 0) {
                            final StringBuffer content = new StringBuffer();
                            if (lostExp > 0) {
                                content.append("Mất kinh nghiệm khi chết");
                                content.append(lostExp);
                                if (lostMoney > 0) {
                                    content.append(",tiền bạc");
                                    content.append(GameUtil.formatMoney(lostMoney));
                                }
                            } else {
                                content.append("chết mất tiền");
                                content.append(GameUtil.formatMoney(lostMoney));
                            }
                            MessageLog.getInstance().append(content.toString());
                        }
                        chunkPacket.hasStyle = true;
                        return;
                    }
                    default: {
                        return;
                    }
                }
            }
            case 128: {
                getAccountHandler().readPacket(packet);
                return;
            }
            case 238: {
                getSystemHandler().readFrom(packet);
                return;
            }
            case 255: {
                getExtHandler().onPacket(packet);
                return;
            }
            case 0: {
                final MovePacket loginHandler = getLoginHandler();
                final ReaderState readerState = packet;
                final MovePacket movePacket = loginHandler;
                final byte typeCode5 = readerState.getTypeCode();
                switch (n = (packet.getIndex() & 0xFF)) {
                    case 0: {
                        // Message 0 has no body; it only sets isOpen.
                        movePacket.isOpen = true;
                        return;
                    }
                    case 17: {
                        movePacket.requestType = typeCode5;
                        // Names are read for type codes up to 2, which includes negative codes.
                        // The count byte that follows sizes the array.
                        if (typeCode5 <= 2) {
                            final byte accountCount;
                            movePacket.names = new String[accountCount = readerState.readByte()];
                            for (byte index = 0; index < accountCount; ++index) {
                                movePacket.names[index] = readerState.readString();
                            }
                        }
                        movePacket.hasRequest = true;
                        return;
                    }
                    case 19: {
                        movePacket.stateType = typeCode5;
                        movePacket.isActive = true;
                        return;
                    }
                    case 21: {
                        // Message 21 builds infoA, and message 23 increments its count on success.
                        // Message 23 therefore relies on a message 21 having reached this handler
                        // instance first.
                        movePacket.infoA = new ItemTable(typeCode5, readerState);
                        movePacket.flag = true;
                        return;
                    }
                    case 23: {
                        movePacket.infoB = new RangeInfo(typeCode5, readerState);
                        // Only status 0 increments the count and returns. Any other status keeps
                        // the new infoB and leaves through break, which ends dispatch.
                        if (typeCode5 == 0) {
                            movePacket.infoA.count++;
                            return;
                        }
                        break;
                    }
                    case 25: {
                        final PlayerCharacter2 player = GameContext.getInstance().getPlayer();
                        // Only status 0 carries a body. The character data is read first because
                        // its maxHp is needed to read the actor, and the debug flag byte comes
                        // after the actor.
                        if (typeCode5 == 0) {
                            final CharacterData characterData = CharacterData.read(readerState);
                            final ActorEntity actor = ActorEntity.read(readerState, characterData.maxHp, player.getType());
                            GameConfig.debugMode = (readerState.readByte() == 1);
                            // Attack and defense are each set from the character data three ways:
                            // total, base and rate. The totals are also used for attack power and
                            // defense power.
                            actor.setAttack(characterData.getTotalAttack());
                            actor.setBaseAttack(characterData.baseAttack);
                            actor.setAttackRate((int) characterData.attackRate);
                            actor.setDefense(characterData.getTotalDefense());
                            actor.setBaseDefense(characterData.baseDefense);
                            actor.setDefenseRate((int) characterData.defenseRate);
                            actor.setAttackPower(characterData.getTotalAttack());
                            actor.setDefensePower(characterData.getTotalDefense());
                            // The config and the actor are installed on the player only after the
                            // actor holds every copied stat.
                            player.setConfig(characterData);
                            player.setState(actor);
                        }
                        // There is no return after these lines: execution falls into case 33,
                        // whose return ends the call.
                        movePacket.optionType = typeCode5;
                        movePacket.hasOption = true;
                    }
                    case 33: {
                        return;
                    }
                    case 37: {
                        movePacket.noticeType = typeCode5;
                        movePacket.hasNotice = true;
                        return;
                    }
                    case 39: {
                        // Messages 39 and 41 store their objects without setting any flag.
                        movePacket.configA = new ChatMessageList(readerState);
                        return;
                    }
                    case 41: {
                        movePacket.configB = new NameInfo(typeCode5, readerState);
                        return;
                    }
                    default: {
                        return;
                    }
                }
                // Reached only from message 23 with a nonzero status.
                break;
            }
        }
    }

    public static void update() {
    }

    /**
     * Drops every handler singleton and the cache, so the next session builds them afresh; the
     * login's handler only when the player logged out (not back to the character list).
     */
    public static void releaseAll(boolean loggedOut) {
        // sessionManager is left in place, so the connection outlives this reset. Every handler
        // field below is nulled and rebuilt by its getter on next use.
        groupHandler = null;
        notifyHandler = null;
        mapHandler = null;
        chatHandler = null;
        loginHandler = null;
        extHandler = null;
        friendHandler = null;
        systemHandler = null;
        combatHandler = null;
        itemHandler = null;
        skillHandler = null;
        shopHandler = null;
        petHandler = null;
        guildHandler = null;
        taskHandler = null;
        // going back to the character list keeps the login's handler: the list is asked with its user id
        if (loggedOut) {
            mailHandler = null;
        }
        tradeHandler = null;
        storageHandler = null;
        teamHandler = null;
        mountHandler = null;
        rankHandler = null;
        mapInfoHandler = null;
        achievementHandler = null;
        dungeonHandler = null;
        auctionHandler = null;
        questHandler = null;
        liveHandler = null;
        // The cache is emptied last, after every handler reference has been dropped.
        cache.clear();
    }
}
