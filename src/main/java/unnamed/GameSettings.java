package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * The settings kept on the phone between runs (RMS store "setting", one record): the last
 * account and password, the chosen server, area and character, the network mode, the
 * auto-potion thresholds and the last resource id. channelId comes from the jar header and is
 * not saved.
 */
public final class GameSettings {
    private static final String STORE_NAME = "setting";
    private static final byte DEFAULT_PERCENT = 30;
    private static GameSettings instance;

    /** Channel byte from the jar header (GameConfig.loadHeader), sent to the login server. */
    public byte channelId;
    /** Resource id of the last finished update, sent back in the next update request. */
    public short lastId;
    private String account;
    private String password;
    private int serverId;
    private int areaId;
    private String areaName;
    private String serverLabel;
    private int selectedServer;
    private byte netMode;
    private int primaryPoints;
    private int secondaryPoints;
    private byte barA;
    private byte barB;
    /** True once a saved record has been read, false on the first run. */
    private boolean stored;

    public static GameSettings getInstance() {
        if (instance == null) {
            instance = new GameSettings();
            instance.load();
        }
        return instance;
    }

    private GameSettings() {
        this.setEmpty();
    }

    private void setEmpty() {
        this.account = "";
        this.password = "";
        this.serverId = -1;
        this.areaId = -1;
        this.areaName = "";
        this.serverLabel = "";
        this.selectedServer = -1;
        this.netMode = 0;
        this.primaryPoints = DEFAULT_PERCENT;
        this.secondaryPoints = DEFAULT_PERCENT;
        this.barA = DEFAULT_PERCENT;
        this.barB = DEFAULT_PERCENT;
        this.lastId = 0;
    }

    /**
     * Reads the saved record; without one every value is reset to its empty default.
     */
    public final void load() {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(STORE_NAME, true);
            if (rs.getNumRecords() == 0) {
                this.stored = false;
                this.setEmpty();
                return;
            }
            final DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
            this.account = in.readUTF();
            this.password = in.readUTF();
            this.serverId = in.readInt();
            this.areaId = in.readInt();
            this.areaName = in.readUTF();
            this.serverLabel = in.readUTF();
            this.selectedServer = in.readInt();
            this.netMode = in.readByte();
            this.primaryPoints = in.readInt();
            this.secondaryPoints = in.readInt();
            this.barA = in.readByte();
            this.barB = in.readByte();
            this.lastId = in.readShort();
            in.close();
            this.stored = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeStore(rs);
        }
    }

    /**
     * Writes every saved value into the record, creating it on the first save.
     */
    public final void save() {
        RecordStore rs = null;
        try {
            final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            final DataOutputStream out = new DataOutputStream(bytes);
            out.writeUTF(this.account);
            out.writeUTF(this.password);
            out.writeInt(this.serverId);
            out.writeInt(this.areaId);
            out.writeUTF(this.areaName);
            out.writeUTF(this.serverLabel);
            out.writeInt(this.selectedServer);
            out.writeByte(this.netMode);
            out.writeInt(this.primaryPoints);
            out.writeInt(this.secondaryPoints);
            out.writeByte(this.barA);
            out.writeByte(this.barB);
            out.writeShort(this.lastId);
            out.close();
            final byte[] data = bytes.toByteArray();
            rs = RecordStore.openRecordStore(STORE_NAME, true);
            if (rs.getNumRecords() == 0) {
                rs.addRecord(data, 0, data.length);
            } else {
                rs.setRecord(1, data, 0, data.length);
            }
            this.stored = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeStore(rs);
        }
    }

    private static void closeStore(final RecordStore rs) {
        if (rs != null) {
            try {
                rs.closeRecordStore();
            } catch (Exception ex) {
            }
        }
    }

    /**
     * On the first run (nothing saved yet) writes the default values, so the record exists from
     * then on.
     */
    public final void applyDefaults() {
        if (!this.stored) {
            this.setEmpty();
            this.save();
        }
    }

    /**
     * Puts both auto-potion thresholds back to their default and saves them.
     */
    public final void resetAllocation() {
        this.primaryPoints = DEFAULT_PERCENT;
        this.secondaryPoints = DEFAULT_PERCENT;
        this.save();
    }

    public final boolean hasSavedAccount() {
        return this.account.length() > 0;
    }

    public final boolean hasSavedPassword() {
        return this.password.length() > 0;
    }

    /**
     * True when neither an account nor a password is saved.
     */
    public final boolean isSavedEmpty() {
        return !this.hasSavedAccount() && !this.hasSavedPassword();
    }

    public final String getAccount() {
        return this.account;
    }

    public final void setAccount(final String account) {
        this.account = account;
    }

    public final String getPassword() {
        return this.password;
    }

    public final void setPassword(final String password) {
        this.password = password;
    }

    public final int getServerId() {
        return this.serverId;
    }

    public final void setServerId(final int serverId) {
        this.serverId = serverId;
    }

    public final void setAreaId(final int areaId) {
        this.areaId = areaId;
    }

    public final String getAreaName() {
        return this.areaName;
    }

    public final void setAreaName(final String areaName) {
        this.areaName = areaName;
    }

    public final String getServerLabel() {
        return this.serverLabel;
    }

    public final void setServerLabel(final String serverLabel) {
        this.serverLabel = serverLabel;
    }

    public final int getSelectedServer() {
        return this.selectedServer;
    }

    public final void setSelectedServer(final int selectedServer) {
        this.selectedServer = selectedServer;
    }

    /**
     * 0 = direct (CMNET), 1 = CMWAP. It also picks the login server address from
     * MainMidlet.strings.
     */
    public final byte getNetMode() {
        return this.netMode;
    }

    public final void setNetMode(final byte netMode) {
        this.netMode = netMode;
    }

    /** HP threshold in percent for the automatic potion, 0 turns it off. */
    public final int getPrimaryPoints() {
        return this.primaryPoints;
    }

    public final void setPrimaryPoints(final int percent) {
        this.primaryPoints = percent;
    }

    /** MP threshold in percent for the automatic potion, 0 turns it off. */
    public final int getSecondaryPoints() {
        return this.secondaryPoints;
    }

    public final void setSecondaryPoints(final int percent) {
        this.secondaryPoints = percent;
    }

    /** First mercenary bar threshold in percent. */
    public final byte getBarA() {
        return this.barA;
    }

    public final void setBarA(final byte percent) {
        this.barA = percent;
    }

    /** Second mercenary bar threshold in percent. */
    public final byte getBarB() {
        return this.barB;
    }

    public final void setBarB(final byte percent) {
        this.barB = percent;
    }
}
