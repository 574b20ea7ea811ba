/*
 * Decodes notice, ranking, dialog and map-entry packets into public fields and flags that other
 * code polls. applyUpdate chooses a branch from the low byte of the reader's index, stores the
 * parsed values and sets that branch's flag to signal fresh data. MAP_NOTICE keeps the whole
 * reader instead of parsing it. DIALOG also shows a popup at once through DialogManager.
 * requestNotices and sendChoice each build a small outgoing reader and pass it to writeTo.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class NoticeMessage extends Connection2 {
    /**
     * Sub-codes compared with the low byte of the reader's index in applyUpdate.
     */
    private static final byte MESSAGE = 1;
    private static final byte RANKING = 3;
    private static final byte ALERT = 5;
    private static final byte DIALOG = 7;
    private static final byte NEWS = 9;
    private static final byte MAP_ENTER = 17;
    private static final byte TELEPORT = 19;
    private static final byte MOVE_ACK = 23;
    private static final byte MAP_NOTICE = 25;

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

    // 0x1511: entering a map; enterResult 0 carries the spawn, else errorMessage
    public boolean mapReady;
    public byte enterResult;
    public short spawnX;
    public short spawnY;
    public byte facing;
    public byte mapType;
    public String mapName;
    public byte mapId;
    public String mapTitle;
    public Image mapImage;
    public String errorMessage;
    // 0x1513: teleport of the player
    public boolean teleportPending;
    public short teleportX;
    public short teleportY;
    // 0x1517: acknowledgement of a position sync (0x1516)
    public boolean moveAcked;
    // 0x1519: map notice, kept whole; GameController reads it and fills the battle HUD fields
    public ReaderState pendingNotice;
    public boolean showBattleInfo;
    public byte battleState;
    public String battleTitle;
    public short score;
    public short maxScore;

    public NoticeMessage(int len) {
        super(21);
        PacketDispatcher.initialize();
    }

    public final void applyUpdate(ReaderState reader) {
        // Type code of the incoming packet, used as a success-or-status value by the RANKING and
        // MAP_ENTER branches.
        byte mode = reader.getTypeCode();

        // Masking with 0xff keeps only the low byte of the index for the case match.
        switch (reader.getIndex() & 0xff) {
            case MESSAGE:
                messageText = reader.readString();
                messageLoaded = true;
                break;

            case RANKING:
                // Mode 0 carries a version and a list, and mode 1 carries an error text. Any other
                // mode only sets rankingLoaded and leaves the earlier arrays and text in place.
                rankingStatus = mode;
                if (mode == 0) {
                    rankingVersion = reader.readInt();
                    rankingCount = reader.readByte();
                    // The four arrays run in parallel, so index i describes one ranking row read
                    // as type, level, flag, value. A negative count byte makes the allocation
                    // throw NegativeArraySizeException.
                    rankingTypes = new byte[rankingCount];
                    rankingLevels = new byte[rankingCount];
                    rankingFlags = new byte[rankingCount];
                    rankingValues = new int[rankingCount];
                    // Each row takes 7 bytes on the wire (three bytes plus one int), so a count of
                    // 4 consumes 28 bytes after the count byte.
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
                // Two fields are stored: the text read from the payload and the packet's type
                // code.
                alertText = reader.readString();
                alertType = reader.getTypeCode();
                alertLoaded = true;
                break;

            case DIALOG: {
                // The type byte comes before the text, the reverse of the ALERT order.
                dialogType = reader.readByte();
                dialogText = reader.readString();
                dialogLoaded = true;
                // Type 2 asks to join the camp war (the confirm sends 0x1616); the others are gift card notices.
                DialogManager.getInstance().show(dialogType == 2 ? Popup.createTyped(dialogText, dialogType) : Popup.createGiftNotice());
                break;
            }

            case NEWS:
                newsText = reader.readString();
                newsLoaded = true;
                break;

            case MAP_ENTER:
                enterResult = mode;
                // On success the reads must follow exactly this order, because each read advances
                // the reader.
                if (mode == 0) {
                    spawnX = reader.readShort();
                    spawnY = reader.readShort();
                    facing = reader.readByte();
                    mapType = reader.readByte();
                    mapName = reader.readString();
                    mapId = reader.readByte();
                    mapTitle = reader.readString();
                    short imageLength = reader.readShort();
                    // A length of zero or less means no image. Otherwise exactly that many bytes
                    // are decoded by Image.createImage, which throws if the bytes are not a
                    // supported image format.
                    if (imageLength > 0) {
                        mapImage = Image.createImage(reader.readBytes(imageLength), 0, imageLength);
                    } else {
                        // Reset so that an image from an earlier map does not linger.
                        mapImage = null;
                    }
                } else {
                    // On failure the spawn and map fields keep their previous values, and only
                    // errorMessage is refreshed.
                    errorMessage = reader.readString();
                }
                // Set for both outcomes, so a consumer has to check enterResult to tell success
                // from failure.
                mapReady = true;
                break;

            case TELEPORT:
                teleportX = reader.readShort();
                teleportY = reader.readShort();
                // Set after both coordinates are stored, so a poller never sees the flag with only
                // half of the position.
                teleportPending = true;
                break;

            case MOVE_ACK:
                moveAcked = true;
                break;

            case MAP_NOTICE:
                // The reader is kept unparsed, and the battle fields below are left for the code
                // that consumes pendingNotice.
                pendingNotice = reader;
                break;

            default:
                break;
        }
    }

    /**
     * Sends a reader with type code 0 and no payload bytes written here.
     */
    public final void requestNotices(byte type) {
        ReaderState reader = new ReaderState(8);
        reader.setTypeCode((byte) 0);
        writeTo(reader);
    }

    /**
     * Sends a single choice byte as the whole payload, with no type code set.
     */
    public final void sendChoice(byte choice) {
        ReaderState reader = new ReaderState(4);
        reader.writeByte(choice);
        writeTo(reader);
    }
}
