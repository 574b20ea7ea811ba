/*
 * Decodes login-phase messages for the group given to the superclass, 128. readPacket stores name
 * lists, server tables, connection settings and a block of account strings, each with a has-flag,
 * and writes a few values into global config. sendLogin encodes the user name and password and
 * sends them with the selected server id and a cursor value. The getters expose fields filled by
 * messages 3, 5, 7 and 11.
 */
package unnamed;

public final class LoginState extends Connection2 {
    public boolean hasNames;
    public byte nameCount;
    public String[] names;
    public String[] nameValues;
    public boolean hasState;
    public byte stateKind;
    public boolean hasMeta;
    public byte metaKind;
    public boolean hasConfig;
    public byte configKind;
    public ServerTable config;
    public CommandMessage session;
    public int port;
    public String address;
    public byte mode;
    public int count;
    public String label;
    public boolean hasOwner;
    public byte ownerKind;
    public String ownerText;
    private String realm;
    private String account;
    private String sessionKey;
    private String email;
    private String authCode;
    private String serial;
    private String code;
    private String server;
    private String nick;
    private String token;
    private String region;
    private String password;
    private String ticket;
    private byte loginKind;
    public boolean hasAccountBlock;
    public boolean hasInfo;
    public String info;

    public LoginState(int id) {
        super(128);
        PacketDispatcher.initialize();
    }

    public final void readPacket(ReaderState reader) {
        byte typeCode = reader.getTypeCode();
        int index = reader.getIndex();
        switch (index & 255) {
            case 0:
            default:
                break;
            case 1:
                // Names and values are parallel arrays of the same length; three global config
                // strings follow the pairs.
                this.nameCount = reader.readByte();
                this.names = new String[this.nameCount];
                this.nameValues = new String[this.nameCount];

                for(int i = 0; i < this.nameCount; ++i) {
                    this.names[i] = reader.readString();
                    this.nameValues[i] = reader.readString();
                }

                GameConfig.titleText = reader.readString();
                GameConfig.subtitleText = reader.readString();
                GameConfig.versionText = reader.readString();
                this.hasNames = true;
                break;
            case 3:
                this.stateKind = typeCode;
                // Only state 0 carries the login kind, the server table and the command message.
                if (this.stateKind == 0) {
                    this.loginKind = reader.readByte();
                    this.config = new ServerTable(reader);
                    this.session = new CommandMessage(reader);
                }

                this.hasState = true;
                break;
            case 5:
                this.metaKind = typeCode;
                if (this.metaKind != 0) {
                    // Meta kinds 1 to 3 carry the same three parts as state 0; kind 0 and any
                    // other kind read nothing.
                    if (this.metaKind == 1 || this.metaKind == 2 || this.metaKind == 3) {
                        this.loginKind = reader.readByte();
                        this.config = new ServerTable(reader);
                        this.session = new CommandMessage(reader);
                    }
                }

                this.hasMeta = true;
                break;
            case 7:
                this.configKind = typeCode;
                // Kind 0 carries the connection settings. The host and port are joined with a
                // colon into address, and the short read here sets the shared
                // PacketWriter.clientVersion. Kinds 2, 3, 4 and 6 carry the login kind and a
                // server table but no command message.
                if (this.configKind == 0) {
                    ReaderState input = reader;
                    this.port = input.readInt();
                    String host = input.readString();
                    int hostPort = input.readInt();
                    this.address = (new StringBuffer(String.valueOf(host))).append(":").append(hostPort).toString();
                    PacketWriter.clientVersion = input.readShort();
                    this.mode = input.readByte();
                    this.count = input.readInt();
                    this.label = input.readString();
                } else if (this.configKind == 2 || this.configKind == 3 || this.configKind == 4 || this.configKind == 6) {
                    this.loginKind = reader.readByte();
                    this.config = new ServerTable(reader);
                }

                this.hasConfig = true;
                break;
            case 9:
                this.ownerKind = typeCode;
                // Only positive owner kinds carry text; zero or negative kinds leave ownerText
                // unchanged.
                if (this.ownerKind > 0) {
                    this.ownerText = reader.readString();
                }

                this.hasOwner = true;
                break;
            case 11:
                // Thirteen strings in a fixed stream order that differs from the field declaration
                // order; reordering these reads assigns values to the wrong fields.
                this.realm = reader.readString();
                this.server = reader.readString();
                this.account = reader.readString();
                this.password = reader.readString();
                this.sessionKey = reader.readString();
                this.nick = reader.readString();
                this.email = reader.readString();
                this.region = reader.readString();
                this.authCode = reader.readString();
                this.token = reader.readString();
                this.serial = reader.readString();
                this.ticket = reader.readString();
                this.code = reader.readString();
                this.hasAccountBlock = true;
                break;
            case 19:
                this.info = reader.readString();
                this.hasInfo = true;
        }

    }

    /**
     * Nulls the owner text, the label and both name arrays but leaves nameCount and the has-flags,
     * so a reader must handle names being null while hasNames is true.
     */
    public final void clearSecrets() {
        this.ownerText = null;
        this.label = null;
        this.names = null;
        this.nameValues = null;
    }

    public final void sendLogin(String user, String pass, int value) {
        // The user name is recorded on the setup screen before anything is sent.
        NetworkSetupScreen.currentTitle = user;
        byte[] userBytes = GameUtil.encodeUtf8WithLength(user);
        byte[] passBytes = GameUtil.encodeUtf8WithLength(pass);
        ReaderState packet;
        (packet = new ReaderState()).setIndex(4);
        // The zero block's length is taken from both encoded strings plus six.
        packet.writeBytes(new byte[userBytes.length + passBytes.length + 6]);
        packet.writeBytes(userBytes);
        packet.writeBytes(passBytes);
        packet.writeInt(value);
        packet.writeByte(GameSettings.getInstance().getServerId());
        packet.writeShort(GameConfig.cursor);
        this.writeTo(packet);
    }

    /**
     * Returns the login kind from whichever of messages 3, 5 or 7 set it last.
     */
    public final byte getKind() {
        return this.loginKind;
    }

    public final String getToken() {
        return this.token;
    }

    public final String getNick() {
        return this.nick;
    }

    public final String getServer() {
        return this.server;
    }

    public final String getAccount() {
        return this.account;
    }

    public final String getEmail() {
        return this.email;
    }

    public final String getTicket() {
        return this.ticket;
    }

    public final String getRegion() {
        return this.region;
    }

    public final String getPassword() {
        return this.password;
    }
}
