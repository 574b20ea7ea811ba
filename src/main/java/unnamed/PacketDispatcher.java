package unnamed;

import java.util.Hashtable;

public final class PacketDispatcher {

    private static NetworkConnection sessionManager;
    private static InventoryState groupHandler;
    private static PlayerStateMessage notifyHandler;
    private static NoticeMessage mapHandler;
    private static GameStateMessage chatHandler;
    private static MovePacket loginHandler;
    private static ResourceSession extHandler;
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
    private static Hashtable cache = new Hashtable();

    public static NetworkConnection getSessionManager() {
        if (sessionManager == null) {
            sessionManager = new NetworkConnection();
        }
        return sessionManager;
    }

    public static void resetSession() {
        getSessionManager().checkTimeouts();
    }

    public static void clearCacheAndReset() {
        cache.clear();
        getSessionManager().closeConnection();
    }

    public static void closeSession() {
        sessionManager.disconnect();
    }

    public static void flushPending() {
        NetworkConnection nc;
        if ((nc = getSessionManager()).reader != null) {
            nc.reader.dispatchNext();
        }
    }

    public static boolean isReady() {
        if (getSessionManager().isFailed()) {
            return true;
        }
        return false;
    }

    public static void setActive(boolean active) {
        sessionManager.setFailed(false);
    }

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

    public static GameStateMessage getChatHandler() {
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

    public static SkillDataPacket getFriendHandler() {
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

    public static UnitCommandMessage getItemHandler() {
        if (itemHandler == null) {
            itemHandler = new UnitCommandMessage(5);
        }
        return itemHandler;
    }

    public static InventoryMessage getSkillHandler() {
        if (skillHandler == null) {
            skillHandler = new InventoryMessage(7);
        }
        return skillHandler;
    }

    public static TeamHandler getShopHandler() {
        if (shopHandler == null) {
            shopHandler = new TeamHandler(9);
        }
        return shopHandler;
    }

    public static ItemInfo2 getPetHandler() {
        if (petHandler == null) {
            petHandler = new ItemInfo2(13);
        }
        return petHandler;
    }

    public static TradeHandler getGuildHandler() {
        if (guildHandler == null) {
            guildHandler = new TradeHandler(11);
        }
        return guildHandler;
    }

    public static TradeMessage getTaskHandler() {
        if (taskHandler == null) {
            taskHandler = new TradeMessage(16);
        }
        return taskHandler;
    }

    public static LoginState getMailHandler() {
        if (mailHandler == null) {
            mailHandler = new LoginState(128);
        }
        return mailHandler;
    }

    public static MapPacket getTradeHandler() {
        if (tradeHandler == null) {
            tradeHandler = new MapPacket(14);
        }
        return tradeHandler;
    }

    public static StatePacket getStorageHandler() {
        if (storageHandler == null) {
            storageHandler = new StatePacket(15);
        }
        return storageHandler;
    }

    public static ItemSlotState getTeamHandler() {
        if (teamHandler == null) {
            teamHandler = new ItemSlotState(17);
        }
        return teamHandler;
    }

    public static ServerInfoMessage getMountHandler() {
        if (mountHandler == null) {
            mountHandler = new ServerInfoMessage(18);
        }
        return mountHandler;
    }

    public static SkillData getRankHandler() {
        if (rankHandler == null) {
            rankHandler = new SkillData(19);
        }
        return rankHandler;
    }

    public static ClassDataPacket getMapInfoHandler() {
        if (mapInfoHandler == null) {
            mapInfoHandler = new ClassDataPacket(22);
        }
        return mapInfoHandler;
    }

    public static GuildInfoPacket getAchievementHandler() {
        if (achievementHandler == null) {
            achievementHandler = new GuildInfoPacket(20);
        }
        return achievementHandler;
    }

    public static GroupMessage getDungeonHandler() {
        if (dungeonHandler == null) {
            dungeonHandler = new GroupMessage(12);
        }
        return dungeonHandler;
    }

    public static NamedPacket getAuctionHandler() {
        if (auctionHandler == null) {
            auctionHandler = new NamedPacket(23);
        }
        return auctionHandler;
    }

    public static ActionPacket getQuestHandler() {
        if (questHandler == null) {
            questHandler = new ActionPacket(24);
        }
        return questHandler;
    }

    public static ValueRequest getLiveHandler() {
        if (liveHandler == null) {
            liveHandler = new ValueRequest(25);
        }
        return liveHandler;
    }

    public static boolean isLegacyProtocol() {
        PacketWriter pw;
        int pendingCount;
        if ((pw = sessionManager.sender) != null) {
            pendingCount = pw.pendingCount();
            int pending = pendingCount;
        } else {
            pendingCount = 999;
        }
        int pendingCount1 = pendingCount;
        if (pendingCount < 2) {
            return true;
        }
        return false;
    }

    public static void clearRankHandler() {
        rankHandler = null;
    }

    public static void clearDungeonHandler() {
        dungeonHandler = null;
        getDungeonHandler();
    }

    public static void sendPacket(ReaderState packet) {
        packet.setOffset(PacketWriter.getSequenceId());
        getSessionManager().sender.enqueue(packet);
    }

    public static void dispatchPacket(ReaderState packet) {
        if (packet.getIndex() == -1) {
            return;
        }
        // High byte of the index selects the handler group, low byte the message within it.
        int n;
        switch (n = (n = packet.getIndex()) >> 8) {
            case 2: {
                getChatHandler().onPacket(packet);
                return;
            }
            case 3: {
                getGroupHandler().readPacket(packet);
                return;
            }
            case 4: {
                getFriendHandler().readData(packet);
                return;
            }
            case 5: {
                final UnitCommandMessage unitCommandMessage = getItemHandler();
                final ReaderState readerState = packet;
                final UnitCommandMessage unitCommandMessage2 = unitCommandMessage;
                final byte typeCode = readerState.getTypeCode();
                switch (n = (readerState.getIndex() & 0xFF)) {
                    case 1: {
                        if ((unitCommandMessage2.moveMode = typeCode) == 0) {
                            unitCommandMessage2.moveStance = readerState.readByte();
                            byte targetCount = readerState.readByte();
                            unitCommandMessage2.moveTarget = new ItemList(targetCount);
                            for (int i = 0; i < targetCount; ++i) {
                                unitCommandMessage2.moveTarget.addOrStack(ItemView.read(readerState));
                            }
                        }
                        unitCommandMessage2.hasMove = true;
                        return;
                    }
                    case 3: {
                        unitCommandMessage2.modeValueOnly = typeCode;
                        if (typeCode == 0) {
                            unitCommandMessage2.dataWithOptionAndExp = ItemView.read(readerState);
                            BagScreen.getInstance().addOrStack(unitCommandMessage2.dataWithOptionAndExp);
                        }
                        unitCommandMessage2.bItem = true;
                        return;
                    }
                    case 7: {
                        unitCommandMessage2.cmdMode2 = typeCode;
                        unitCommandMessage2.nNextScreen = readerState.readShort();
                        unitCommandMessage2.posX = new short[unitCommandMessage2.nNextScreen];
                        unitCommandMessage2.posY = new byte[unitCommandMessage2.nNextScreen];
                        for (int i = 0; i < unitCommandMessage2.nNextScreen; ++i) {
                            unitCommandMessage2.posX[i] = readerState.readShort();
                            unitCommandMessage2.posY[i] = readerState.readByte();
                        }
                        unitCommandMessage2.bPos = true;
                        return;
                    }
                    case 9: {
                        unitCommandMessage2.cmdMode = typeCode;
                        if (typeCode == 0) {
                            unitCommandMessage2.dataDouble2 = readerState.readInt();
                            unitCommandMessage2.nNumData = readerState.readShort();
                            unitCommandMessage2.datSingle1 = new short[unitCommandMessage2.nNumData];
                            unitCommandMessage2.dataInt2 = new int[unitCommandMessage2.nNumData];
                            for (int i = 0; i < unitCommandMessage2.nNumData; ++i) {
                                unitCommandMessage2.datSingle1[i] = readerState.readShort();
                                unitCommandMessage2.dataInt2[i] = readerState.readInt();
                                unitCommandMessage2.dataDouble2 += unitCommandMessage2.dataInt2[i];
                            }
                        }
                        unitCommandMessage2.bCmd = true;
                        return;
                    }
                    case 17: {
                        unitCommandMessage2.refreshMode = typeCode;
                        if (typeCode == 0) {
                            byte source = readerState.readByte();
                            short itemId = readerState.readShort();
                            if (source == 2) {
                                final ItemView slot;
                                (slot = EquipSlots.getInstance().getSlot((byte) itemId)).item.repair();
                            } else if (source == 1) {
                                final ItemView bagItem;
                                (bagItem = BagScreen.getInstance().findById(itemId)).item.repair();
                            }
                        }
                        unitCommandMessage2.dataResvd = true;
                        return;
                    }
                    case 19: {
                        if (typeCode == 0) {
                            short bagCount = readerState.readShort();
                            for (int i = 0; i < bagCount; ++i) {
                                final short itemId = readerState.readShort();
                                final ItemView bagItem;
                                if ((bagItem = BagScreen.getInstance().findById(itemId)) != null) {
                                    final ItemView view = bagItem;
                                    bagItem.item.repair();
                                }
                            }
                            byte slotCount = readerState.readByte();
                            for (int i = 0; i < slotCount; ++i) {
                                final byte slotIndex = readerState.readByte();
                                final ItemView slot;
                                if ((slot = EquipSlots.getInstance().getSlot(slotIndex)) != null) {
                                    final ItemView view2 = slot;
                                    slot.item.repair();
                                }
                            }
                        }
                        unitCommandMessage2.qdxqMode2 = typeCode;
                        unitCommandMessage2.bRefreshAll = true;
                        return;
                    }
                    case 21: {
                        unitCommandMessage2.setfrndMode = typeCode;
                        if (typeCode == 0) {
                            unitCommandMessage2.dataInt1 = readerState.readInt();
                            short capacity = unitCommandMessage2.setFrndCapacity = readerState.readShort();
                            short itemCount = readerState.readShort();
                            unitCommandMessage2.dataItem2 = new ItemList(capacity);
                            for (int i = 0; i < itemCount; ++i) {
                                unitCommandMessage2.dataItem2.addOrStack(ItemView.read(readerState));
                            }
                        }
                        unitCommandMessage2.bSetFrnd = true;
                        return;
                    }
                    case 23: {
                        unitCommandMessage2.swapMode = typeCode;
                        if (unitCommandMessage2.swapMode == 0) {
                            unitCommandMessage2.swapCount = readerState.readShort();
                            unitCommandMessage2.swapIds = new short[unitCommandMessage2.swapCount];
                            unitCommandMessage2.datSingle4 = new byte[unitCommandMessage2.swapCount];
                            unitCommandMessage2.viewArray2 = new ItemView[unitCommandMessage2.swapCount];
                            for (int i = 0; i < unitCommandMessage2.swapCount; ++i) {
                                unitCommandMessage2.swapIds[i] = readerState.readShort();
                                unitCommandMessage2.datSingle4[i] = readerState.readByte();
                                if (unitCommandMessage2.datSingle4[i] == 0) {
                                    unitCommandMessage2.viewArray2[i] = ItemView.read(readerState);
                                }
                            }
                        }
                        unitCommandMessage2.bDataSwap = true;
                        return;
                    }
                    case 25: {
                        unitCommandMessage2.swapMode2 = typeCode;
                        if (unitCommandMessage2.swapMode2 == 0) {
                            unitCommandMessage2.swapCount2 = readerState.readShort();
                            unitCommandMessage2.swapIds2 = new short[unitCommandMessage2.swapCount2];
                            unitCommandMessage2.swapResults2 = new byte[unitCommandMessage2.swapCount2];
                            for (int i = 0; i < unitCommandMessage2.swapCount2; ++i) {
                                unitCommandMessage2.swapIds2[i] = readerState.readShort();
                                unitCommandMessage2.swapResults2[i] = readerState.readByte();
                            }
                        }
                        unitCommandMessage2.bDataSwap2 = true;
                        return;
                    }
                    case 33: {
                        unitCommandMessage2.modeNoBands = typeCode;
                        if (typeCode == 0) {
                            unitCommandMessage2.dataString2 = readerState.readString();
                        }
                        unitCommandMessage2.dataForBands = true;
                        return;
                    }
                    case 35: {
                        byte entryCount = readerState.readByte();
                        for (int i = 0; i < entryCount; ++i) {
                            final byte groupType = readerState.readByte();
                            final byte groupSubtype = readerState.readByte();
                            final byte entryFlag = readerState.readByte();
                            final int entryValue = readerState.readInt();
                            ClientContext.getInstance().getBag().updateEntry(groupType, groupSubtype, entryValue, entryFlag);
                        }
                        return;
                    }
                    case 37: {
                        unitCommandMessage2.modeIntAndString = typeCode;
                        if (typeCode == 0) {
                            unitCommandMessage2.dataInt2_1 = readerState.readInt();
                        } else {
                            unitCommandMessage2.dataString2_1 = readerState.readString();
                        }
                        unitCommandMessage2.dataSet3 = true;
                        return;
                    }
                    case 39: {
                        unitCommandMessage2.modeNumResvd2 = typeCode;
                        unitCommandMessage2.dataNumResvd = readerState.readString();
                        unitCommandMessage2.data2 = true;
                        return;
                    }
                    case 41: {
                        unitCommandMessage2.modeTwoStrings = typeCode;
                        if (typeCode == 0) {
                            unitCommandMessage2.dataTwoStrings = readerState.readString();
                        } else {
                            unitCommandMessage2.dataNumResvd2 = readerState.readString();
                        }
                        unitCommandMessage2.data3 = true;
                        return;
                    }
                    case 49: {
                        unitCommandMessage2.modeThreeArraysAndString2 = typeCode;
                        if (typeCode > 0) {
                            unitCommandMessage2.dataString3 = readerState.readString();
                        } else if (typeCode == 0) {
                            unitCommandMessage2.threeArraysCount = readerState.readShort();
                            unitCommandMessage2.threeArraysIds = new short[unitCommandMessage2.threeArraysCount];
                            unitCommandMessage2.threeArraysItems = new ItemList(unitCommandMessage2.threeArraysCount);
                            unitCommandMessage2.threeArraysBytes = new byte[unitCommandMessage2.threeArraysCount];
                            unitCommandMessage2.threeArraysValues = new int[unitCommandMessage2.threeArraysCount];
                            for (int i = 0; i < unitCommandMessage2.threeArraysCount; ++i) {
                                unitCommandMessage2.threeArraysIds[i] = readerState.readShort();
                                unitCommandMessage2.threeArraysItems.addOrStack(ItemView.read(readerState));
                                unitCommandMessage2.threeArraysBytes[i] = readerState.readByte();
                                unitCommandMessage2.threeArraysValues[i] = readerState.readInt();
                            }
                        }
                        unitCommandMessage2.dataDoubleTwo = true;
                        return;
                    }
                    case 51: {
                        unitCommandMessage2.modeString4 = typeCode;
                        unitCommandMessage2.dataString4 = readerState.readString();
                        unitCommandMessage2.data4 = true;
                        return;
                    }
                    case 53: {
                        unitCommandMessage2.modeStringArray2 = typeCode;
                        if (typeCode > 0) {
                            unitCommandMessage2.dataString5 = readerState.readString();
                        } else if (typeCode == 0) {
                            unitCommandMessage2.stringArrayCount = readerState.readByte();
                            unitCommandMessage2.datSingle2 = new int[unitCommandMessage2.stringArrayCount];
                            unitCommandMessage2.dataArr2 = new String[unitCommandMessage2.stringArrayCount];
                            for (int i = 0; i < unitCommandMessage2.stringArrayCount; ++i) {
                                unitCommandMessage2.datSingle2[i] = readerState.readInt();
                                unitCommandMessage2.dataArr2[i] = readerState.readString();
                            }
                        }
                        unitCommandMessage2.data5 = true;
                        return;
                    }
                    case 55: {
                        unitCommandMessage2.modeStringArray2 = typeCode;
                        unitCommandMessage2.dataString6 = readerState.readString();
                        unitCommandMessage2.data6 = true;
                        return;
                    }
                    case 57: {
                        unitCommandMessage2.modeStringAndByte2 = typeCode;
                        if (typeCode > 0) {
                            unitCommandMessage2.dataString7 = readerState.readString();
                        } else if (typeCode == 0) {
                            unitCommandMessage2.dataString8 = readerState.readString();
                            unitCommandMessage2.dataByte3 = readerState.readByte();
                        }
                        unitCommandMessage2.data7 = true;
                        return;
                    }
                    case 65: {
                        unitCommandMessage2.modeItemList = typeCode;
                        if (unitCommandMessage2.modeItemList > 0) {
                            unitCommandMessage2.dataString9 = readerState.readString();
                            return;
                        }
                        if (unitCommandMessage2.modeItemList == 0) {
                            unitCommandMessage2.itemListCount = readerState.readShort();
                            unitCommandMessage2.itemList = new ItemList(unitCommandMessage2.itemListCount);
                            for (int i = 0; i < unitCommandMessage2.itemListCount; ++i) {
                                final EquipTemplate item = new EquipTemplate(readerState);
                                unitCommandMessage2.itemList.append(item);
                            }
                            unitCommandMessage2.data_a = true;
                            return;
                        }
                        break;
                    }
                    case 67: {
                        unitCommandMessage2.modeStringAndByte3 = readerState.readByte();
                        unitCommandMessage2.dataString10 = readerState.readString();
                        unitCommandMessage2.data_b = true;
                        return;
                    }
                    case 69: {
                        unitCommandMessage2.dataString15 = readerState.readString();
                        unitCommandMessage2.data_c = true;
                        return;
                    }
                    case 73: {
                        unitCommandMessage2.dataString17 = readerState.readString();
                        unitCommandMessage2.data_f = true;
                        return;
                    }
                    case 97: {
                        unitCommandMessage2.modeArrays3 = typeCode;
                        if (unitCommandMessage2.modeArrays3 > 0) {
                            unitCommandMessage2.dataString19 = readerState.readString();
                        } else if (unitCommandMessage2.modeArrays3 == 0) {
                            unitCommandMessage2.arrays3Count = readerState.readByte();
                            unitCommandMessage2.arrays3Items = new ItemList(unitCommandMessage2.arrays3Count);
                            unitCommandMessage2.dataINT1 = new int[unitCommandMessage2.arrays3Count];
                            for (int i = 0; i < unitCommandMessage2.arrays3Count; ++i) {
                                unitCommandMessage2.arrays3Items.addOrStack(ItemView.read(readerState));
                                unitCommandMessage2.dataINT1[i] = readerState.readInt();
                            }
                        }
                        unitCommandMessage2.data_j = true;
                        return;
                    }
                    case 99: {
                        unitCommandMessage2.modeV4Data = typeCode;
                        unitCommandMessage2.dataString20 = readerState.readString();
                        unitCommandMessage2.data_k = true;
                        return;
                    }
                    case 115: {
                        unitCommandMessage2.nStringCount = readerState.readByte();
                        unitCommandMessage2.datSingle3 = new byte[unitCommandMessage2.nStringCount];
                        unitCommandMessage2.dataArr1 = new String[unitCommandMessage2.nStringCount];
                        unitCommandMessage2.dataArr3 = new String[unitCommandMessage2.nStringCount];
                        for (int i = 0; i < unitCommandMessage2.nStringCount; ++i) {
                            unitCommandMessage2.datSingle3[i] = readerState.readByte();
                            unitCommandMessage2.dataArr1[i] = readerState.readString();
                            unitCommandMessage2.dataArr3[i] = readerState.readString();
                        }
                        unitCommandMessage2.dataString21 = readerState.readInt();
                        unitCommandMessage2.data_l = true;
                        return;
                    }
                    case 117: {
                        unitCommandMessage2.modeStringAndBool2 = (typeCode == 0);
                        unitCommandMessage2.dataString22 = readerState.readString();
                        unitCommandMessage2.data_m = true;
                        return;
                    }
                    default: {
                        return;
                    }
                }
                break;
            }
            case 7: {
                getSkillHandler().applyUpdate(packet);
                return;
            }
            case 9: {
                getShopHandler().read(packet);
                return;
            }
            case 11: {
                getGuildHandler().read(packet);
                return;
            }
            case 12: {
                getDungeonHandler().onPacket(packet);
                return;
            }
            case 13: {
                getPetHandler().decode(packet);
                return;
            }
            case 14: {
                getTradeHandler().parse(packet);
                return;
            }
            case 15: {
                getStorageHandler().parse(packet);
                return;
            }
            case 16: {
                getTaskHandler().onPacket(packet);
                return;
            }
            case 17: {
                getTeamHandler().readPacket(packet);
                return;
            }
            case 18: {
                final ServerInfoMessage serverInfoMessage = getMountHandler();
                final ReaderState readerState = packet;
                final ServerInfoMessage serverInfoMessage2 = serverInfoMessage;
                switch (n = (packet.getIndex() & 0xFF)) {
                    case 1: {
                        PlayerProfile.getInstance().read(readerState);
                        return;
                    }
                    case 3: {
                        serverInfoMessage2.tagString = readerState.readString();
                        serverInfoMessage2.itag = true;
                        return;
                    }
                    case 5: {
                        PlayerProfile.getInstance().readStrings(readerState);
                        serverInfoMessage2.junk = true;
                        return;
                    }
                    case 7: {
                        final byte typeCode2 = readerState.getTypeCode();
                        if ((serverInfoMessage2.ytag = typeCode2) == 0) {
                            serverInfoMessage2.dataInt4 = readerState.readInt();
                            serverInfoMessage2.dataInt5 = readerState.readInt();
                        } else if (typeCode2 == 1) {
                            serverInfoMessage2.dataString23 = readerState.readString();
                        }
                        serverInfoMessage2.bResTag = true;
                        return;
                    }
                    default: {
                        return;
                    }
                }
            }
            case 19: {
                getRankHandler().decode(packet);
                return;
            }
            case 20: {
                getAchievementHandler().readData(packet);
                return;
            }
            case 21: {
                getMapHandler().applyUpdate(packet);
                return;
            }
            case 22: {
                getMapInfoHandler().readFrom(packet);
                return;
            }
            case 23: {
                getAuctionHandler().readFrom(packet);
                return;
            }
            case 24: {
                final ActionPacket actionPacket = getQuestHandler();
                final ReaderState readerState = packet;
                final ActionPacket actionPacket2 = actionPacket;
                final byte typeCode3 = readerState.getTypeCode();
                switch (n = (packet.getIndex() & 0xFF)) {
                    case 2: {
                        actionPacket2.resource = new LoanTable(readerState);
                        actionPacket2.hasResource = true;
                        return;
                    }
                    case 4: {
                        actionPacket2.resourceName = readerState.readString();
                        actionPacket2.hasColor = true;
                        return;
                    }
                    case 6: {
                        actionPacket2.colorInfo = new ColorRef(readerState);
                        actionPacket2.hasColorInfo = true;
                        return;
                    }
                    case 8: {
                        actionPacket2.colorKind = typeCode3;
                        actionPacket2.colorName = readerState.readString();
                        actionPacket2.hasColorName = true;
                        return;
                    }
                    case 10: {
                        actionPacket2.shape = new DepositTable(readerState);
                        actionPacket2.hasShape = true;
                        return;
                    }
                    case 12: {
                        actionPacket2.shapeName = readerState.readString();
                        actionPacket2.hasShapeName = true;
                        return;
                    }
                    case 14: {
                        actionPacket2.layout = new DropInfo(readerState);
                        actionPacket2.hasLayout = true;
                        return;
                    }
                    case 16: {
                        actionPacket2.layoutName = readerState.readString();
                        actionPacket2.hasLayoutName = true;
                        return;
                    }
                    case 18: {
                        actionPacket2.rowCount = readerState.readInt();
                        actionPacket2.columnCount = readerState.readInt();
                        actionPacket2.cellCount = readerState.readInt();
                        actionPacket2.hasNotes = true;
                        return;
                    }
                    case 20: {
                        actionPacket2.notes = readerState.readString();
                        actionPacket2.hasNotesText = true;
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
                        n = readerState.getTypeCode();
                        if (n == 1) {
                            final int viewerCount = readerState.readInt();
                            MessageBox2.getInstance().show("Đang phát sóng trực tiếp, số lượng người xem:" + viewerCount);
                        } else if (n == 2) {
                            final String broadcaster = readerState.readString();
                            MessageBox2.getInstance().show("Đang xem [" + broadcaster + "] phát sóng trực tiếp");
                        } else {
                            MessageBox2.getInstance().show(null);
                        }
                        return;
                    }
                    default: {
                        return;
                    }
                }
            }
            case 88: {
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
                        if ((chunkPacket.mode = typeCode4) == 0) {
                            chunkPacket.itemWidth = readerState.readByte();
                            chunkPacket.itemHeight = readerState.readByte();
                            final int amount = readerState.readInt();
                            chunkPacket.bCurrentBox = readerState.readInt();
                            chunkPacket.gender = readerState.readInt();
                            final byte hasGroup;
                            if ((hasGroup = readerState.readByte()) == 1) {
                                final ItemBag bag = ClientContext.getInstance().getBag();
                                final byte groupType = readerState.readByte();
                                final byte groupSubtype = readerState.readByte();
                                ItemGroup group;
                                if ((group = bag.findGroup(groupType, groupSubtype)) == null) {
                                    (group = new ItemGroup()).type = groupType;
                                    group.subtype = groupSubtype;
                                    bag.addGroup(group);
                                }
                                final ItemGroup itemGroup;
                                (itemGroup = group).count = readerState.readByte();
                                itemGroup.items = new ItemView[itemGroup.count];
                                for (int i = 0; i < itemGroup.count; ++i) {
                                    itemGroup.items[i] = ItemView.read(readerState);
                                }
                            }
                            if (amount > 0) {
                                final String amountText = GameUtil.formatMoney(amount);
                                final ChatMessage chatMessage = new ChatMessage(16777215, amountText);
                                ChatPanel.getInstance().addMessage(chatMessage);
                            }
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
                                (skillCell2 = new SkillCell(GameContext.getInstance().getOpponent())).setVisible(true);
                                skillCell2.setMode((byte) 2);
                                skillCell2.setAmount(chunkPacket.gender);
                                GameContext.getInstance().getOpponent().getEffects().add(skillCell2);
                            }
                        }
                        chunkPacket.enum0 = true;
                        return;
                    }
                    case 5: {
                        chunkPacket.result = typeCode4;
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
                getMailHandler().readPacket(packet);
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
                        movePacket.hasInitCmd = true;
                        return;
                    }
                    case 17: {
                        movePacket.selType = typeCode5;
                        if (typeCode5 <= 2) {
                            final byte accountCount;
                            movePacket.acc = new String[accountCount = readerState.readByte()];
                            for (byte index = 0; index < accountCount; ++index) {
                                movePacket.acc[index] = readerState.readString();
                            }
                        }
                        movePacket.hascat = true;
                        return;
                    }
                    case 19: {
                        movePacket.resvd1 = typeCode5;
                        movePacket.flag1 = true;
                        return;
                    }
                    case 21: {
                        movePacket.mapId = new ItemTable(typeCode5, readerState);
                        movePacket.mbool1 = true;
                        return;
                    }
                    case 23: {
                        movePacket.x = new RangeInfo(typeCode5, readerState);
                        if (typeCode5 == 0) {
                            movePacket.mapId.count++;
                            return;
                        }
                        break;
                    }
                    case 25: {
                        final PlayerCharacter2 player = GameContext.getInstance().getPlayer();
                        if (typeCode5 == 0) {
                            final CharacterData characterData = CharacterData.read(readerState);
                            final ActorEntity actor = ActorEntity.create(readerState, characterData.maxHp, player.getOwner());
                            GameConfig.debugMode = (readerState.readByte() == 1);
                            actor.setAttack(characterData.getTotalAttack());
                            actor.setBaseAttack(characterData.baseAttack);
                            actor.setAttackRate((int) characterData.attackRate);
                            actor.setDefense(characterData.getTotalDefense());
                            actor.setBaseDefense(characterData.baseDefense);
                            actor.setDefenseRate((int) characterData.defenseRate);
                            actor.setAttackPower(characterData.getTotalAttack());
                            actor.setDefensePower(characterData.getTotalDefense());
                            player.setConfig(characterData);
                            player.setState(actor);
                        }
                        movePacket.resvd2 = typeCode5;
                        movePacket.mbool2 = true;
                    }
                    case 33: {
                        return;
                    }
                    case 37: {
                        movePacket.mone = typeCode5;
                        movePacket.mbool4 = true;
                        return;
                    }
                    case 39: {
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
                break;
            }
        }
    }

    public static void update() {
    }

    /**
     * Drops every handler singleton and the cache, so the next session builds them afresh.
     */
    public static void releaseAll() {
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
        mailHandler = null;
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
        cache.clear();
    }
}
