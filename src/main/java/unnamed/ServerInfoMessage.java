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

    public ServerInfoMessage(int len) {
        super(18);
        PacketDispatcher.initialize();
    }
}
