package unnamed;

/**
 * The server list of login replies 128/3, 128/5 and 128/7: servers grouped by area, shown by
 * LoginScreen as one tab per area.
 *
 * Stream layout: byte areaCount, then per area a string name, a byte server count and per server
 * an int id, a string name and a byte status.
 */
public final class ServerTable {
    public byte areaCount;
    public String[] areaNames;
    public Server[][] servers;

    /** One selectable server: its id is what login request 128/6 sends. */
    public static final class Server {
        public int id;
        public String name;
        public byte status;
    }

    public ServerTable(ReaderState reader) {
        this.areaCount = reader.readByte();
        this.areaNames = new String[this.areaCount];
        this.servers = new Server[this.areaCount][];
        for (int area = 0; area < this.areaCount; area++) {
            this.areaNames[area] = reader.readString();
            byte count = reader.readByte();
            this.servers[area] = new Server[count];
            for (int row = 0; row < count; row++) {
                Server server = new Server();
                server.id = reader.readInt();
                server.name = reader.readString();
                server.status = reader.readByte();
                this.servers[area][row] = server;
            }
        }
    }

    /**
     * Index of the area with this name; the first area when none has it.
     */
    public final int findArea(String name) {
        for (int area = 0; area < this.areaCount; area++) {
            if (this.areaNames[area].equals(name)) {
                return area;
            }
        }
        return 0;
    }
}
