/*
 * Keeps a lazily created profile singleton. getInstance creates it and immediately restores flagB,
 * password, flagA, account and version from record 1 of record store "121". read() fills item and
 * skill tables plus password and account from a packet, then compares the packet's version byte
 * with the stored one. A new version is saved; an equal version reloads the stored fields,
 * replacing the password and account just read. Flag setters persist at once, readStrings sets
 * name, title and clan, and two static helpers send a request and build a token string.
 */
package unnamed;

import javax.microedition.rms.RecordStore;

// 玩家账号/档案状态（单例）
//
// 部分字段持久化到 RMS "121"。
public final class PlayerProfile {

    /**
     * -1 remains until load finds a record, so the first read() with any other version saves.
     */
    private byte version = -1;
    private ItemTemplate[] entries;
    private SkillDetail[] details;
    private String name = "";
    private String title = "";
    private String clan = "";
    private String account;
    private String password;
    private byte flagA;
    private byte flagB;
    private static PlayerProfile instance;

    public static int counter = 0;

    public static PlayerProfile getInstance() {
        if (instance == null) {
            instance = new PlayerProfile();
            instance.load();
        }
        return instance;
    }

    public static void reset() {
        instance = null;
    }

    // 从 RMS "121" 恢复持久化字段
    public final void load() {
        try {
            RecordStore rs;
            // An empty store is closed and left alone, and the fields keep their defaults.
            if ((rs = RecordStore.openRecordStore("121", true)).getNumRecords() == 0) {
                rs.closeRecordStore();
                return;
            }

            byte[] data = rs.getRecord(1);
            ReaderState br;
            (br = new ReaderState()).writeBytes(data);
            if (data != null && data.length > 0) {
                flagB = br.readByte();
                password = br.readString();
                flagA = br.readByte();
                account = br.readString();
                version = br.readByte();
            }
            rs.closeRecordStore();
        } catch (Exception ignored) {}
    }

    // 发 4610 请求（int + short + 两个编码后的字符串）
    public static void sendUpdate(int clan, short country, String userCode, String gender) {
        Connection2 pk = PacketDispatcher.getRechargeHandler();
        String role = gender;
        String card = userCode;
        short c = country;
        int cn = clan;
        ReaderState request;
        (request = new ReaderState()).setIndex(4610);
        // userCode's encoding is written before gender's, after an int and a short, which is why
        // the size is 4 + 2 plus both encodings.
        byte[] roleBytes = GameUtil.encodeUtf8WithLength(card);
        byte[] cardBytes = GameUtil.encodeUtf8WithLength(role);
        request.writeBytes(new byte[4 + 2 + roleBytes.length + cardBytes.length]);
        request.writeInt(cn);
        request.writeShort(c);
        request.writeBytes(roleBytes);
        request.writeBytes(cardBytes);
        pk.writeTo(request);
    }

    // 持久化 flagB/password/flagA/account/version 到 RMS
    private void save() {
        ReaderState writer;
        (writer = new ReaderState()).writeByte(flagB);
        writer.writeString(password);
        writer.writeByte(flagA);
        writer.writeString(account);
        writer.writeByte(version);

        byte[] data = writer.getPayload();
        try {
            RecordStore rs;
            // The first save adds the record, which becomes record 1 in a new store; load and
            // later saves address that id.
            if ((rs = RecordStore.openRecordStore("121", true)).getNumRecords() == 0) {
                rs.addRecord(data, 0, data.length);
            } else {
                rs.setRecord(1, data, 0, data.length);
            }
            rs.closeRecordStore();
        } catch (Exception ignored) {}
    }

    // 读出档案包 → 落到单例字段
    public final void read(ReaderState sr) {
        byte libVersion = sr.readByte();

        byte itemCount = sr.readByte();
        entries = new ItemTemplate[itemCount];
        for (int j = 0; j < itemCount; j++) {
            entries[j] = new ItemTemplate();
            entries[j].read(sr);
        }

        password = sr.readString();
        byte detailCount = sr.readByte();
        details = new SkillDetail[detailCount];
        for (int j = 0; j < detailCount; j++) {
            details[j] = new SkillDetail();
            details[j].read(sr);
        }
        account = sr.readString();

        // 版本码变化才写回 RMS，否则从 RMS 重新读
        if (libVersion != version) {
            version = libVersion;
            save();
        } else {
            // Equal versions discard the password and account just parsed in favour of the stored
            // ones.
            load();
        }
    }

    // —— 简单访问器 ——
    public final byte getVersion() { return version; }
    public final byte getFlagA() { return flagA; }

    public final void setFlagA(byte b) {
        flagA = 1;
        // Each flag change rewrites the whole record, not just one byte.
        save();
    }

    public final byte getFlagB() { return flagB; }

    public final void setFlagB(byte b) {
        flagB = 1;
        save();
    }

    public final String getAccount() { return account; }
    public final String getPassword() { return password; }
    /**
     * getEntry, getDetail and the two counts rely on arrays that read() creates; before read they
     * are null.
     */
    public final ItemTemplate getEntry(int i) { return entries[i]; }
    public final SkillDetail getDetail(int i) { return details[i]; }
    public final int entryCount() { return entries.length; }
    public final int detailCount() { return details.length; }

    public final String getName() { return name; }
    public final String getClan() { return clan; }
    public final String getTitle() { return title; }

    public final void readStrings(ReaderState sr) {
        name = sr.readString();
        title = sr.readString();
        clan = sr.readString();
    }

    // 拼接令牌：补零后的 |cursor| + "04" + token + 标题首字符 + sceneTimer
    public static String buildToken(String token) {

        StringBuffer buf;
        String x;
        short p;
        short gs;
        (buf = new StringBuffer()).append(
            x = ((p = (short) ((gs = GameConfig.cursor) < 0 ? -gs : gs))
                 < 10 ? new StringBuffer("0000").append(p).toString()
                 : (p
                        < 100 ? new StringBuffer("000").append(p).toString()
                        : (p < 1000
                               ? new StringBuffer("00").append(p).toString()
                               : (p < 10000
                                      ? new StringBuffer("0").append(p).toString()
                                      : (p > 99999 ? "00000" : ""))))));

        buf.append("04");
        buf.append(token);
        // NetworkSetupScreen.currentTitle must be non-empty, or charAt throws.
        buf.append(NetworkSetupScreen.currentTitle.charAt(0));
        buf.append(NetworkSetupScreen.sceneTimer);

        return buf.toString();
    }
}
