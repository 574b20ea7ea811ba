package unnamed;

public final class NoticeMessage extends Connection2 {
    private static final byte MESSAGE = 1;
    private static final byte RANKING = 3;
    private static final byte ALERT = 5;
    private static final byte DIALOG = 7;
    private static final byte NEWS = 9;

    public boolean messageLoaded;
    public String messageText;
    public boolean rankingLoaded;
    public int rankingVersion;
    public byte rankingCount;
    public byte[] rankingTypes;
    public byte[] rankingLevels;
    public byte[] rankingFlags;
    public int[] rankingValues;
    public String rankingError;
    public byte rankingStatus;
    public boolean alertLoaded;
    public byte alertType;
    public String alertText;
    public boolean dialogLoaded;
    public byte dialogType;
    public String dialogText;
    public boolean newsLoaded;
    public String newsText;

    public NoticeMessage(int len) {
        super(21);
        PacketDispatcher.initialize();
    }

    public final void applyUpdate(ReaderState reader) {
        byte mode = reader.getTypeCode();

        switch (reader.getIndex() & 0xff) {
            case MESSAGE:
                messageText = reader.readString();
                messageLoaded = true;
                break;

            case RANKING:
                rankingStatus = mode;
                if (mode == 0) {
                    rankingVersion = reader.readInt();
                    rankingCount = reader.readByte();
                    rankingTypes = new byte[rankingCount];
                    rankingLevels = new byte[rankingCount];
                    rankingFlags = new byte[rankingCount];
                    rankingValues = new int[rankingCount];
                    for (int i = 0; i < rankingCount; i++) {
                        rankingTypes[i] = reader.readByte();
                        rankingLevels[i] = reader.readByte();
                        rankingFlags[i] = reader.readByte();
                        rankingValues[i] = reader.readInt();
                    }
                } else if (mode == 1) {
                    rankingError = reader.readString();
                }
                rankingLoaded = true;
                break;

            case ALERT:
                alertText = reader.readString();
                alertType = reader.getTypeCode();
                alertLoaded = true;
                break;

            case DIALOG: {
                dialogType = reader.readByte();
                dialogText = reader.readString();
                dialogLoaded = true;
                NoticeDialog dialog = NoticeDialog.create();
                DialogManager.getInstance().open(dialog);
                break;
            }

            case NEWS:
                newsText = reader.readString();
                newsLoaded = true;
                break;

            default:
                break;
        }
    }

    public final void requestNotices(byte type) {
        ReaderState reader = new ReaderState(8);
        reader.setTypeCode((byte) 0);
        writeTo(reader);
    }

    public final void sendChoice(byte choice) {
        ReaderState reader = new ReaderState(4);
        reader.writeByte(choice);
        writeTo(reader);
    }
}
