package unnamed;

/**
 * Handler of group 0x18 (PacketDispatcher.getBankHandler): bank loans and repayment, bank
 * deposits and withdrawals, and the gift card exchange. In this group the requests have odd and
 * the replies even command codes; PacketDispatcher (group 24) reads the replies into the public
 * fields, and LoanDepositScreen, DepositScreen and CouponExchangeScreen poll the flags.
 */
public final class ActionPacket extends Connection2 {
    // 0x1802: loan offers (reply to 0x1801)
    public boolean hasResource;
    public LoanTable resource;
    // 0x1804: loan result text (reply to 0x1803)
    public boolean hasColor;
    public String resourceName;
    // 0x1806: current loan to repay (reply to 0x1805)
    public boolean hasColorInfo;
    public ColorRef colorInfo;
    // 0x1808: repay result (reply to sendAction, 0x1807); kind 0 ends the flow
    public boolean hasColorName;
    public byte colorKind;
    public String colorName;
    // 0x180A: deposit offers (reply to 0x1809)
    public boolean hasShape;
    public DepositTable shape;
    // 0x180C: deposit result text (reply to 0x180B)
    public boolean hasShapeName;
    public String shapeName;
    // 0x180E: the player's deposits (reply to sendQuery, 0x180D)
    public boolean hasLayout;
    public DropInfo layout;
    // 0x1810: withdrawal result text (reply to 0x180F)
    public boolean hasLayoutName;
    public String layoutName;
    // 0x1812: gift card exchange rate and the player's gift card count (reply to 0x1811)
    public boolean hasNotes;
    public int rowCount;
    public int columnCount;
    public int cellCount;
    // 0x1814: exchange result text (reply to 0x1813)
    public boolean hasNotesText;
    public String notes;

    public ActionPacket(int group) {
        super(group);
    }

    /**
     * Asks for the list of the player's deposits.
     */
    public final void sendQuery() {
        ReaderState packet = new ReaderState();
        packet.setIndex(13);
        this.writeTo(packet);
    }

    /**
     * Repays the current loan; kind 1 repays with money, 2 with the collateral.
     */
    public final void sendAction(byte kind) {
        ReaderState packet = new ReaderState();
        packet.setIndex(7);
        packet.writeByte(kind);
        this.writeTo(packet);
    }
}
