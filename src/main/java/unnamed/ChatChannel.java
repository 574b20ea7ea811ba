/*
 * Maps a chat channel number, 0 to 5, to its display name and returns null for any other number.
 * It also holds two channel lists, the second being the first without channel 3.
 */
package unnamed;

public final class ChatChannel {
    public static final byte[] allowedChannels = {1, 2, 3, 4, 5};
    public static final byte[] restrictedChannels = {1, 2, 4, 5};

    public static String getChannelName(byte channel) {
        switch (channel) {
            case 0:
                return "公告";
            case 1:
                return "世界";
            case 2:
                return "阵营";
            case 3:
                return "密语";
            case 4:
                return "队伍";
            case 5:
                return "公会";
        }
        return null;
    }
}
