/*
 * Keeps the latest reply of each camp war, territory and arena command, for screens to read after
 * the network path has stored it. readFrom takes the low byte of the packet index as the reply
 * code and the packet's type code as a per-reply kind. It reads that reply's body in wire order
 * into the matching fields, and only then sets the reply's flag. Each reply overwrites the fields
 * of the last reply with the same code. Fields a branch does not read keep their earlier values,
 * and codes without a case are dropped without reading anything.
 */
package unnamed;

/**
 * Handler of group 0x16 (PacketDispatcher.getWarHandler): camp war, territory and arena.
 * Requests carry even command codes and each reply the next odd one; readFrom fills the fields of
 * that reply and sets its flag, which the screens (BattleResultScreen, ChatScreen2, CommandMenu,
 * EventDialogScreen, RankScreen, GuildCreateScene) poll and clear.
 */
public final class ClassDataPacket extends Connection2 {
    // 0x1601: sign-up result text (GuildCreateScene kind 7)
    public boolean resultReceived;
    public String resultMessage;

    // 0x1603: war prize; prizeResult 0 carries the prize, above 0 a message
    public boolean prizeReceived;
    /**
     * prizeResult is the packet's type code, not a body byte; its sign decides which of the prize
     * fields below this reply filled.
     */
    public byte prizeResult;
    public String prizeMessage;
    public byte prizeType;
    public int prizeAmount;

    // 0x1607, 0x1613, 0x1651, 0x1655, 0x1661, 0x1663: reply texts of the ranking/prize requests
    public boolean hasNameText;
    /**
     * Each text and flag pair here belongs to one reply code: nameText to 7, signatureName to 19,
     * typeDescriptor to 81, boundsText to 85, catchName to 97 and refText to 99.
     */
    public String nameText;
    public boolean hasSignatureName;
    public String signatureName;
    public boolean hasTypeDescriptor;
    public String typeDescriptor;
    public boolean hasBounds;
    public String boundsText;
    public boolean hasCatch;
    public String catchName;
    public boolean hasRef;
    public String refText;

    // 0x1659, 0x1665, 0x1667: prize claims; the index picks the item colour, -1 is plain text
    public boolean hasHandler;
    /**
     * The -1 start value holds only until the first reply of that code; readFrom stores whatever
     * index byte arrives, and localIndex (code 101) and moduleIndex (code 103) behave the same
     * way.
     */
    public byte handlerIndex = -1;
    public String handlerName;
    public boolean hasLocal;
    public byte localIndex = -1;
    public String localName;
    public boolean hasModule;
    public byte moduleIndex = -1;
    public String moduleText;

    // 0x1609 and 0x1615: NPC camp war replies (CommandMenu)
    public boolean hasBodyText;
    public String bodyText;
    public boolean hasWithdrawText;
    public String withdrawText;

    // 0x1619 and 0x1635: texts shown by BattleResultScreen kind 2
    public boolean hasWarPrizeInfo;
    public String warPrizeInfo;
    public boolean hasTerritoryPrizeInfo;
    public String territoryPrizeInfo;

    // 0x1621: war result; code 0 over, 1 alliance won, 2 tribe won, 3 current standing, 4 error
    public boolean hasWarResult;
    /**
     * resultCode is the type code; code 4 fills only errorText, and every other code fills
     * warResultText and the lists, so errorText then keeps an earlier value.
     */
    public byte resultCode;
    public String warResultText;
    public String errorText;
    // the three player lists of the war result: all players, alliance, tribe
    public byte allCount;
    public int[] allPlayerIds;
    public String[] allNames;
    public byte[] allKinds;
    public byte[] allFlags;
    public int[] allIds;
    public int[] allArgs;
    public int[] allRefs;
    public byte allianceCount;
    public int[] alliancePlayerIds;
    public String[] allianceNames;
    public byte[] allianceKinds;
    public int[] allianceIds;
    public int[] allianceArgs;
    public int[] allianceRefs;
    public byte tribeCount;
    public int[] tribePlayerIds;
    public String[] tribeNames;
    public byte[] tribeKinds;
    public int[] tribeIds;
    public int[] tribeArgs;
    public int[] tribeRefs;

    // 0x1623: final result pushed at the end of a war, text and list; GameController shows it
    // (BattleResultScreen mode 5) and clears hasFinalResult
    public boolean hasFinalResult;
    public String finalText;
    public byte finalCount;
    public byte[] finalFlags;
    public String[] finalNames;
    public int[] finalIndexes;

    // 0x1633: territory result, text and list
    public boolean hasTerritoryResult;
    public String territoryText;
    public byte territoryCount;
    public byte[] territoryFlags;
    public String[] territoryNames;
    public int[] territoryIndexes;

    // 0x1627: territory sacrifice offers; entryKind 0 carries the list, else entryValue text
    public boolean hasEntries;
    public byte entryKind;
    public String entryDescriptor;
    public byte entryCount;
    public byte[] entryKeys;
    public String[] entryNames;
    public int[] entryFlags;
    public String entryValue;

    // 0x1629: result of a sacrifice
    public boolean hasSacrificeResult;
    public String sacrificeText;

    // 0x1631: territory ranking; rankingKind 0 carries the table and the player's own row
    public boolean hasRanking;
    public byte rankingKind;
    public String rankingText;
    public byte rankingCount;
    public byte[] rankingFlags;
    public String[] rankingNames;
    public int[] rankingOffsets;
    /**
     * Zero or less means the player has no row; then ownName and ownOffset are not read and keep
     * the values of an earlier ranking reply.
     */
    public int ownRank;
    public String ownName;
    public int ownOffset;

    public ClassDataPacket(int group) {
        super(group);
    }

    /**
     * The mask keeps the low 8 bits of the index, so an index of 0x1621 selects case 33 (0x21),
     * the war result branch.
     */
    public final void readFrom(ReaderState packet) {
        // Read once before the switch; only codes 3, 33, 39 and 49 use it as their kind, the other
        // branches ignore it.
        byte kind = packet.getTypeCode();
        switch (packet.getIndex() & 0xFF) {
            case 1: {
                this.resultMessage = packet.readString();
                // Each branch sets its flag after reading the whole body, so a screen that sees
                // the flag finds all of that reply's fields in place.
                this.resultReceived = true;
                return;
            }
            case 3: {
                this.prizeResult = kind;
                // A kind above 0 reads only the message and 0 reads type and amount; a negative
                // kind reads nothing more but still sets prizeReceived, leaving the prize fields
                // from before.
                if (kind > 0) {
                    this.prizeMessage = packet.readString();
                } else if (kind == 0) {
                    this.prizeType = packet.readByte();
                    this.prizeAmount = packet.readInt();
                }
                this.prizeReceived = true;
                return;
            }
            case 7: {
                this.nameText = packet.readString();
                this.hasNameText = true;
                return;
            }
            case 9: {
                this.bodyText = packet.readString();
                this.hasBodyText = true;
                return;
            }
            case 19: {
                this.signatureName = packet.readString();
                this.hasSignatureName = true;
                return;
            }
            case 21: {
                this.withdrawText = packet.readString();
                this.hasWithdrawText = true;
                return;
            }
            case 25: {
                this.warPrizeInfo = packet.readString();
                this.hasWarPrizeInfo = true;
                return;
            }
            case 33: {
                this.resultCode = kind;
                // Code 4 carries only the error text; the other codes carry the text and the three
                // lists, whose new arrays replace those of an earlier result.
                if (kind == 4) {
                    this.errorText = packet.readString();
                } else {
                    this.warResultText = packet.readString();
                    this.allCount = packet.readByte();
                    // Arrays are sized from the count byte before the loop; a count of 0 gives
                    // empty arrays and reads no rows.
                    this.allPlayerIds = new int[this.allCount];
                    this.allNames = new String[this.allCount];
                    this.allKinds = new byte[this.allCount];
                    this.allFlags = new byte[this.allCount];
                    this.allIds = new int[this.allCount];
                    this.allArgs = new int[this.allCount];
                    this.allRefs = new int[this.allCount];
                    for (int i = 0; i < this.allCount; ++i) {
                        this.allPlayerIds[i] = packet.readInt();
                        this.allNames[i] = packet.readString();
                        this.allKinds[i] = packet.readByte();
                        this.allFlags[i] = packet.readByte();
                        this.allIds[i] = packet.readInt();
                        this.allArgs[i] = packet.readInt();
                        this.allRefs[i] = packet.readInt();
                    }
                    // Alliance rows match the all rows except that they lack the flags byte, so
                    // the reads here are one field shorter per row.
                    this.allianceCount = packet.readByte();
                    this.alliancePlayerIds = new int[this.allianceCount];
                    this.allianceNames = new String[this.allianceCount];
                    this.allianceKinds = new byte[this.allianceCount];
                    this.allianceIds = new int[this.allianceCount];
                    this.allianceArgs = new int[this.allianceCount];
                    this.allianceRefs = new int[this.allianceCount];
                    for (int i = 0; i < this.allianceCount; ++i) {
                        this.alliancePlayerIds[i] = packet.readInt();
                        this.allianceNames[i] = packet.readString();
                        this.allianceKinds[i] = packet.readByte();
                        this.allianceIds[i] = packet.readInt();
                        this.allianceArgs[i] = packet.readInt();
                        this.allianceRefs[i] = packet.readInt();
                    }
                    this.tribeCount = packet.readByte();
                    this.tribePlayerIds = new int[this.tribeCount];
                    this.tribeNames = new String[this.tribeCount];
                    this.tribeKinds = new byte[this.tribeCount];
                    this.tribeIds = new int[this.tribeCount];
                    this.tribeArgs = new int[this.tribeCount];
                    this.tribeRefs = new int[this.tribeCount];
                    for (int i = 0; i < this.tribeCount; ++i) {
                        this.tribePlayerIds[i] = packet.readInt();
                        this.tribeNames[i] = packet.readString();
                        this.tribeKinds[i] = packet.readByte();
                        this.tribeIds[i] = packet.readInt();
                        this.tribeArgs[i] = packet.readInt();
                        this.tribeRefs[i] = packet.readInt();
                    }
                }
                this.hasWarResult = true;
                return;
            }
            case 35: {
                // Rows are a flags byte, a name and an int index in that order; the territory
                // result of code 51 uses the same row layout.
                this.finalText = packet.readString();
                this.finalCount = packet.readByte();
                this.finalFlags = new byte[this.finalCount];
                this.finalNames = new String[this.finalCount];
                this.finalIndexes = new int[this.finalCount];
                for (int i = 0; i < this.finalCount; ++i) {
                    this.finalFlags[i] = packet.readByte();
                    this.finalNames[i] = packet.readString();
                    this.finalIndexes[i] = packet.readInt();
                }
                this.hasFinalResult = true;
                return;
            }
            case 39: {
                this.entryKind = kind;
                // Kind 0 reads the descriptor and the offer rows; any other kind, negative
                // included, reads only entryValue and leaves the list fields of an earlier reply.
                if (kind == 0) {
                    this.entryDescriptor = packet.readString();
                    this.entryCount = packet.readByte();
                    this.entryKeys = new byte[this.entryCount];
                    this.entryNames = new String[this.entryCount];
                    this.entryFlags = new int[this.entryCount];
                    for (int i = 0; i < this.entryCount; ++i) {
                        this.entryKeys[i] = packet.readByte();
                        this.entryNames[i] = packet.readString();
                        this.entryFlags[i] = packet.readInt();
                    }
                } else {
                    this.entryValue = packet.readString();
                }
                this.hasEntries = true;
                return;
            }
            case 41: {
                this.sacrificeText = packet.readString();
                this.hasSacrificeResult = true;
                return;
            }
            case 49: {
                this.rankingKind = kind;
                // Kind 0 reads the table, then ownRank as an int, and the own name and offset only
                // when ownRank is above 0; any other kind reads only rankingText.
                if (kind == 0) {
                    this.rankingCount = packet.readByte();
                    this.rankingFlags = new byte[this.rankingCount];
                    this.rankingNames = new String[this.rankingCount];
                    this.rankingOffsets = new int[this.rankingCount];
                    for (int i = 0; i < this.rankingCount; ++i) {
                        this.rankingFlags[i] = packet.readByte();
                        this.rankingNames[i] = packet.readString();
                        this.rankingOffsets[i] = packet.readInt();
                    }
                    this.ownRank = packet.readInt();
                    if (this.ownRank > 0) {
                        this.ownName = packet.readString();
                        this.ownOffset = packet.readInt();
                    }
                } else {
                    this.rankingText = packet.readString();
                }
                this.hasRanking = true;
                return;
            }
            case 51: {
                this.territoryText = packet.readString();
                this.territoryCount = packet.readByte();
                this.territoryFlags = new byte[this.territoryCount];
                this.territoryNames = new String[this.territoryCount];
                this.territoryIndexes = new int[this.territoryCount];
                for (int i = 0; i < this.territoryCount; ++i) {
                    this.territoryFlags[i] = packet.readByte();
                    this.territoryNames[i] = packet.readString();
                    this.territoryIndexes[i] = packet.readInt();
                }
                this.hasTerritoryResult = true;
                return;
            }
            case 53: {
                this.territoryPrizeInfo = packet.readString();
                this.hasTerritoryPrizeInfo = true;
                return;
            }
            // Codes 81 to 103 are the ranking and prize text replies 0x1651 to 0x1667; 89, 101 and
            // 103 read a colour index byte before their text, the others read only a text.
            case 81: {
                this.typeDescriptor = packet.readString();
                this.hasTypeDescriptor = true;
                return;
            }
            case 85: {
                this.boundsText = packet.readString();
                this.hasBounds = true;
                return;
            }
            case 89: {
                this.handlerIndex = packet.readByte();
                this.handlerName = packet.readString();
                this.hasHandler = true;
                return;
            }
            case 97: {
                this.catchName = packet.readString();
                this.hasCatch = true;
                return;
            }
            case 99: {
                this.refText = packet.readString();
                this.hasRef = true;
                return;
            }
            case 101: {
                this.localIndex = packet.readByte();
                this.localName = packet.readString();
                this.hasLocal = true;
                return;
            }
            case 103: {
                this.moduleIndex = packet.readByte();
                this.moduleText = packet.readString();
                this.hasModule = true;
                return;
            }
            // Unknown codes consume no bytes and set no flag.
            default: {
                return;
            }
        }
    }
}
