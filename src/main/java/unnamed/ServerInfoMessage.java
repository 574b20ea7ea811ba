package unnamed;

public final class ServerInfoMessage extends Connection2 {
	public boolean infoLoaded;
	public String serverName;
	public byte serverStatus;
	public int onlineCount;
	public int capacity;
	public String notice;
	public boolean updateRequired;
	public boolean acknowledged;

	// filled by PacketDispatcher (group 18): 0x1203 card submission notice, 0x1205 profile
	// update, 0x1207 gold exchange result (0 gained/spent amounts, 1 failure text)
	public boolean hasNotice;
	public String noticeText;
	public boolean pendingRefresh;
	public boolean hasResult;
	public byte resultCode;
	public int gainedText;
	public int spentText;
	public String failText;

    public ServerInfoMessage(int len) {
        super(18);
        PacketDispatcher.initialize();
    }
}
