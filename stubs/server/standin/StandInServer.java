/*
 * Stand-in for the game's login and game servers, which cannot be had. A plain Java SE program that
 * speaks the client's wire protocol on a loopback port: 16-byte little-endian header (index with the
 * handler group in the high byte and the command in the low byte, payload length, offset, level,
 * flags, typeCode, mode, subCode, extraCode), little-endian payload, strings as a u16 byte length and
 * UTF-8. It answers the client's requests from a small in-memory state (accounts, characters, the map
 * a character stands on) and serves the downloadable assets from a folder. Both servers share one
 * port: the game-server address it hands out in reply 128/7 is its own.
 *
 * Start: java -cp <classes> standin.StandInServer [port] [asset folder]
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StandInServer implements Runnable {
    public static final int DEFAULT_PORT = 17000;
    static final int HEARTBEAT = 242;
    static final int PROTOCOL_VERSION = 1312;
    /** The size of a map tile in pixels, as the client's Session has it. */
    static final int TILE = 16;
    /** Bag slots of a new character. */
    static final int BAG_CAPACITY = 42;
    /** The skill ids of skill.desc that every character knows. */
    static final int[] SKILLS = {1, 2, 3};

    /** One frame in either direction. */
    static final class Frame {
        int index;
        int offset;
        int level;
        int flags;
        int typeCode;
        int mode;
        int subCode;
        int extraCode;
        byte[] payload = new byte[0];
        int pos;

        Frame(int index) {
            this.index = index & 0xFFFF;
        }

        int group() {
            return this.index >> 8;
        }

        int command() {
            return this.index & 0xFF;
        }

        int u8() {
            return this.payload[this.pos++] & 0xFF;
        }

        int s8() {
            return this.payload[this.pos++];
        }

        int s16() {
            int v = (this.payload[this.pos] & 0xFF) | (this.payload[this.pos + 1] << 8);
            this.pos += 2;
            return (short) v;
        }

        int s32() {
            int v = (this.payload[this.pos] & 0xFF) | ((this.payload[this.pos + 1] & 0xFF) << 8)
                    | ((this.payload[this.pos + 2] & 0xFF) << 16) | (this.payload[this.pos + 3] << 24);
            this.pos += 4;
            return v;
        }

        String str() {
            int n = this.s16() & 0xFFFF;
            String s = new String(this.payload, this.pos, n, StandardCharsets.UTF_8);
            this.pos += n;
            return s.trim();
        }

        int remaining() {
            return this.payload.length - this.pos;
        }
    }

    /** Builds a payload. */
    static final class Out {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        Out u8(int v) {
            this.bytes.write(v);
            return this;
        }

        Out s16(int v) {
            this.bytes.write(v);
            this.bytes.write(v >> 8);
            return this;
        }

        Out s32(int v) {
            this.s16(v);
            return this.s16(v >> 16);
        }

        Out str(String s) {
            byte[] b = s.getBytes(StandardCharsets.UTF_8);
            this.s16(b.length);
            this.bytes.write(b, 0, b.length);
            return this;
        }

        Out raw(byte[] b) {
            this.bytes.write(b, 0, b.length);
            return this;
        }

        byte[] toBytes() {
            return this.bytes.toByteArray();
        }
    }

    static final class Character {
        int id;
        String name;
        int gender;
        int face;
        int colour;
        int body;
        int level = 1;
        int map = 1;
        /** Position in map pixels, the spawn point of a new character first. */
        int x = 10 * TILE + TILE / 2;
        int y = 10 * TILE + TILE / 2;
        int dir;
    }

    static final class Account {
        String name;
        String password;
        List<Character> characters = new ArrayList<Character>();
    }

    /** What the stand-in knows: accounts, characters, servers and notices. */
    static final class World {
        final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
        final String[][] servers = {{"1", "Stand-in 1"}, {"2", "Stand-in 2"}};
        final String area = "Local";
        final List<String[]> notices = new ArrayList<String[]>();
        final Map<Integer, Account> sessions = new LinkedHashMap<Integer, Account>();
        final Map<Integer, Integer> sessionIds = new LinkedHashMap<Integer, Integer>();
        int nextUserId = 1000;
        int nextCharacterId = 1;

        synchronized Account account(String name) {
            return this.accounts.get(name);
        }

        synchronized boolean nameTaken(String name) {
            for (Account a : this.accounts.values()) {
                for (Character c : a.characters) {
                    if (c.name.equals(name)) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    final World world;
    final File assets;
    final ServerSocket socket;
    private volatile boolean running = true;

    public StandInServer(int port, File assets) throws IOException {
        this.world = new World();
        this.world.notices.add(new String[] {"Welcome", "The stand-in server is running on this machine."});
        this.assets = assets;
        this.socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    }

    /** The announcement (128/18): the body of the newest notice. */
    public String announcement() {
        synchronized (this.world) {
            return this.world.notices.get(this.world.notices.size() - 1)[1];
        }
    }

    public int getPort() {
        return this.socket.getLocalPort();
    }

    public void run() {
        while (this.running) {
            try {
                final Socket client = this.socket.accept();
                Thread t = new Thread(new Session(this, client), "stand-in session");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (this.running) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void stop() throws IOException {
        this.running = false;
        this.socket.close();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        File assets = new File(args.length > 1 ? args[1] : "stubs/assets");
        StandInServer server = new StandInServer(port, assets);
        System.out.println("stand-in server on 127.0.0.1:" + server.getPort() + ", assets from " + assets);
        server.run();
    }

    /** One client connection: a login-server session first, a game-server session after 128/7. */
    static final class Session implements Runnable {
        final StandInServer server;
        final Socket socket;
        OutputStream out;
        Account account;
        Character character;
        int userId;
        int sessionId;

        Session(StandInServer server, Socket socket) {
            this.server = server;
            this.socket = socket;
        }

        public void run() {
            try {
                DataInputStream in = new DataInputStream(this.socket.getInputStream());
                this.out = this.socket.getOutputStream();
                while (true) {
                    Frame f = read(in);
                    if (f == null) {
                        break;
                    }
                    this.handle(f);
                }
            } catch (IOException e) {
                // the client went away
            } finally {
                try {
                    this.socket.close();
                } catch (IOException e) {
                    // closing anyway
                }
            }
        }

        static Frame read(DataInputStream in) throws IOException {
            byte[] h = new byte[16];
            try {
                in.readFully(h);
            } catch (java.io.EOFException e) {
                return null;
            }
            Frame f = new Frame((h[0] & 0xFF) | ((h[1] & 0xFF) << 8));
            f.payload = h;
            f.pos = 2;
            int length = f.s32();
            f.offset = f.s32();
            f.level = h[10];
            f.flags = h[11];
            f.typeCode = h[12];
            f.mode = h[13];
            f.subCode = h[14];
            f.extraCode = h[15];
            if (length < 0) {
                throw new IOException("negative length");
            }
            f.payload = new byte[length];
            f.pos = 0;
            in.readFully(f.payload);
            return f;
        }

        synchronized void send(int index, int typeCode, byte[] payload) throws IOException {
            Out h = new Out().s16(index).s32(payload.length).s32(this.character == null ? 0 : this.character.id);
            h.u8(0).u8(0).u8(typeCode).u8(0).u8(0).u8(0);
            this.out.write(h.toBytes());
            this.out.write(payload);
            this.out.flush();
        }

        void send(int index, int typeCode, Out payload) throws IOException {
            this.send(index, typeCode, payload.toBytes());
        }

        void handle(Frame f) throws IOException {
            System.out.println("stand-in <- " + f.group() + "/" + f.command() + " type " + f.typeCode + ", " + f.payload.length + " bytes");
            if (f.index == HEARTBEAT) {
                this.send(HEARTBEAT, 0, new byte[0]);
                return;
            }
            switch (f.group()) {
                case 0x80:
                    this.login(f);
                    return;
                case 0xFF:
                    this.resources(f);
                    return;
                case 0:
                    this.characters(f);
                    return;
                case 0x15:
                    this.map(f);
                    return;
                default:
                    if (f.index == PROTOCOL_VERSION && f.payload.length == 8) {
                        // the first frame on the game server: the ids that 128/7 handed out
                        this.bind(f.s32(), f.s32());
                    }
                    // requests the stand-in does not serve are not answered
                    return;
            }
        }

        /** Group 128, the login (account) server. */
        void login(Frame f) throws IOException {
            World w = this.server.world;
            switch (f.command()) {
                case 0: {
                    Out o = new Out().u8(w.notices.size());
                    for (String[] n : w.notices) {
                        o.str(n[0]).str(n[1]);
                    }
                    o.str("http://127.0.0.1/").str(w.area).str("stand-in");
                    this.send(0x8001, 0, o);
                    return;
                }
                case 10:
                    this.send(0x800B, 0, new Out().str(w.area).str(w.servers[0][1]).str("").str("").str("")
                            .str("").str("").str(w.area).str("").str("").str("").str("").str(""));
                    return;
                case 2: {
                    String name = f.str();
                    String password = f.str();
                    String confirm = f.str();
                    int kind = this.register(name, password, confirm);
                    Out o = new Out();
                    if (kind == 0) {
                        this.serverList(o.u8(0));
                        o.u8(0);
                    }
                    this.send(0x8003, kind, o);
                    return;
                }
                case 4: {
                    String name = f.str();
                    String password = f.str();
                    Account a = w.account(name);
                    if (a == null || !a.password.equals(password)) {
                        this.send(0x8005, a == null ? 4 : 5, new byte[0]);
                        return;
                    }
                    this.account = a;
                    Out o = new Out().u8(0);
                    this.serverList(o);
                    this.send(0x8005, 1, o.u8(0));
                    return;
                }
                case 6: {
                    int serverId = f.s32();
                    String label = null;
                    for (String[] s : w.servers) {
                        if (Integer.parseInt(s[0]) == serverId) {
                            label = s[1];
                        }
                    }
                    if (this.account == null || label == null) {
                        Out o = new Out().u8(0);
                        this.serverList(o);
                        this.send(0x8007, this.account == null ? 1 : 3, label == null && this.account != null ? o : new Out());
                        return;
                    }
                    synchronized (w) {
                        this.userId = w.nextUserId++;
                        this.sessionId = (int) (System.nanoTime() & 0x7FFFFFFF);
                        w.sessions.put(this.userId, this.account);
                        w.sessionIds.put(this.userId, this.sessionId);
                    }
                    this.send(0x8007, 0, new Out().s32(this.userId).str("127.0.0.1")
                            .s32(this.socket.getLocalPort()).s16(PROTOCOL_VERSION).u8(0).s32(this.sessionId).str(this.account.name));
                    return;
                }
                case 8: {
                    Account a = w.account(f.str());
                    String current = f.str();
                    String next = f.str();
                    String confirm = f.str();
                    if (a == null || !a.password.equals(current)) {
                        this.send(0x8009, 1, new Out().str("Wrong account or password."));
                    } else if (!next.equals(confirm) || next.length() < 6 || next.length() > 8) {
                        this.send(0x8009, 2, new Out().str("The new password must be 6-8 characters, typed twice."));
                    } else {
                        a.password = next;
                        this.send(0x8009, 0, new byte[0]);
                    }
                    return;
                }
                case 18:
                    this.send(0x8013, 0, new Out().str(this.server.announcement()));
                    return;
                default:
                    return;
            }
        }

        /** Group 21 on the game server: the character's place on its map. */
        void map(Frame f) throws IOException {
            if (this.character == null) {
                return;
            }
            switch (f.command()) {
                case 22:
                    // position sync: short x, short y, byte direction, then the client's move counters
                    this.character.x = f.s16();
                    this.character.y = f.s16();
                    this.character.dir = f.u8();
                    this.send(0x1517, 0, new byte[0]);
                    return;
                default:
                    return;
            }
        }

        /** Takes over the account that the login server gave these ids to. */
        void bind(int user, int session) {
            World w = this.server.world;
            synchronized (w) {
                Account a = w.sessions.get(user);
                if (a != null && w.sessionIds.get(user) == session) {
                    this.account = a;
                    this.userId = user;
                    this.sessionId = session;
                }
            }
        }

        /** Group 0 on the game server: verify, character list, create, delete, enter. */
        void characters(Frame f) throws IOException {
            World w = this.server.world;
            switch (f.command()) {
                case 16: {
                    int user = f.s32();
                    if (this.account == null || user != this.userId) {
                        this.send(0x0011, 3, new Out().u8(0));
                        return;
                    }
                    // the editor's text for each look: five faces of each gender
                    Out looks = new Out().u8(10);
                    for (int i = 0; i < 10; i++) {
                        looks.str((i < 5 ? "Male" : "Female") + ", face " + (i % 5 + 1));
                    }
                    this.send(0x0011, 0, looks);
                    this.characterList();
                    return;
                }
                case 20:
                    this.characterList();
                    return;
                case 22: {
                    String name = f.str();
                    int status;
                    synchronized (w) {
                        if (this.account == null) {
                            status = 8;
                        } else if (name.length() == 0 || name.length() > 12) {
                            status = 3;
                        } else if (w.nameTaken(name)) {
                            status = 1;
                        } else if (this.account.characters.size() >= 5) {
                            status = 4;
                        } else {
                            Character c = new Character();
                            c.id = w.nextCharacterId++;
                            c.name = name;
                            c.gender = f.u8();
                            c.face = f.u8();
                            c.colour = f.u8();
                            c.body = f.u8();
                            this.account.characters.add(c);
                            status = 0;
                        }
                    }
                    this.send(0x0017, status, new byte[0]);
                    if (status == 0) {
                        this.characterList();
                    }
                    return;
                }
                case 36: {
                    int id = f.s32();
                    Character c = this.find(id);
                    if (c != null) {
                        this.account.characters.remove(c);
                    }
                    this.send(0x0025, c == null ? 1 : 0, new byte[0]);
                    return;
                }
                case 24:
                    this.enterWorld(f.offset);
                    return;
                default:
                    return;
            }
        }

        /**
         * Reply 0/25 to enter game 0/24 (the header offset is the character id): typeCode 0, then
         * CharacterData as CharacterData.read takes it, the stat record as ActorEntity.read takes
         * it (the layout in the comment of ActorEntity), and the debug byte. typeCode 1 when the
         * character is not the account's.
         */
        void enterWorld(int id) throws IOException {
            Character c = this.find(id);
            if (c == null) {
                this.send(0x0019, 1, new byte[0]);
                return;
            }
            this.character = c;
            int maxHp = 80 + 20 * c.level;
            int maxMp = 40 + 10 * c.level;
            Out o = new Out();
            // CharacterData: code, name, class, camp, hair, body, flag; level, exp, exp to the next
            // level, flags; base, bonus and rate of attack; mask; base, bonus and rate of defense;
            // hit, dodge, crit, block; three speeds; max level, max exp, max skill.
            o.s32(c.id).str(c.name).u8(c.face).u8(c.gender).u8(c.colour).u8(c.body).u8(0);
            o.s32(c.level).s32(0).s32(100 * c.level).s32(0);
            o.s32(10 + 2 * c.level).s32(0).s16(0);
            o.s32(0);
            o.s32(5 + c.level).s32(0).s16(0);
            o.s32(90).s32(5).s32(5).s32(5);
            o.s16(0).s16(0).s16(0).s16(99).s16(0).s16(0);
            // ActorEntity: state, hp, maxHp, mp, maxMp
            o.u8(0).s32(maxHp).s32(maxHp).s32(maxMp).s32(maxMp);
            // statPoints, skillPoints, strength, dexterity, vitality, energy
            o.s32(0).s32(0).s32(5).s32(5).s32(5).s32(5);
            // attackMin, attackMax, magicAttackMin, magicAttackMax
            o.s32(8 + 2 * c.level).s32(12 + 2 * c.level).s32(8 + 2 * c.level).s32(12 + 2 * c.level);
            // defense, defenseMin, defenseMax, magicDefenseMin, magicDefenseMax
            o.s32(5 + c.level).s32(4).s32(6).s32(4).s32(6);
            // speed
            o.s32(5);
            // attackSpeed, moveSpeed, attackSpeedRating, moveSpeedRating
            o.s16(5).s16(5).s16(0).s16(0);
            // hitRate, evasionRate, critRate, critDamage, blockRate
            o.s16(90).s16(5).s16(5).s16(150).s16(5);
            // attackDelay, castDelay
            o.u8(5).u8(5);
            // hpRegen, mpRegen, mpCostRate, mpRecoverRate
            o.s16(1).s16(1).u8(0).u8(0);
            // ten resistance pairs {value, cap}
            for (int i = 0; i < 10; i++) {
                o.s16(0).s16(75);
            }
            // hitValue, damageBonus, dodgeChance, powerRating, goldFind, magicFind
            o.s32(0).s32(0).s32(5).s32(c.level).s32(0).s32(0);
            // lifeSteal
            o.s16(0);
            // manaSteal, thorns, critResist, damageReduction, magicReduction, ignoreDefense,
            // experienceBonus, crushingBlow, openWounds, deadlyStrike
            for (int i = 0; i < 10; i++) {
                o.s32(0);
            }
            // race, rank
            o.u8(0).u8(0);
            // the 21 rows of the mercenary panel
            for (int i = 0; i < 21; i++) {
                o.s32(0);
            }
            // debug mode off
            o.u8(0);
            this.send(0x0019, 0, o);
            this.enterMap();
        }

        /**
         * Puts the character on its map: the map header 88/1 (PlayerStateMessage) with the map's
         * objects (ItemBag), then the map-enter reply 21/17 (NoticeMessage) with the spawn point,
         * which starts the client's loading of the terrain "<map>.map" and its tileset.
         */
        void enterMap() throws IOException {
            Character c = this.character;
            String name = "Map " + c.map;
            Out h = new Out().s16(c.map).s16(0).u8(0).s16(0).str(name).str(c.name).str("").u8(0).u8(c.level).u8(0);
            h.s32((int) (System.currentTimeMillis() / 1000)).s16(0);
            // ItemBag: map id, then no NPCs, monsters, exits, treasure markers or gathering points
            h.s16(c.map).u8(0).u8(0).u8(0).u8(0).u8(0);
            this.send(0x5801, 0, h);
            Out e = new Out().s16(c.x).s16(c.y).u8(c.dir).u8(0).str(name).u8(c.map).str(name).s16(0);
            this.send(0x1511, 0, e);
            this.sendBag();
            this.sendEquipment();
            this.sendLook();
            this.sendSkillBar();
        }

        /** The hero's look 3/37 (0x325), HeroAssets: byte heroType, 8 x byte flag (no extra parts). */
        void sendLook() throws IOException {
            Out o = new Out().u8(this.character.gender);
            for (int i = 0; i < 8; i++) {
                o.u8(0);
            }
            this.send(0x0325, 0, o);
        }

        /** Bag 3/17 (0x311) as InventoryState reads it: short capacity, short count, the items. */
        void sendBag() throws IOException {
            this.send(0x0311, 0, new Out().s16(BAG_CAPACITY).s16(0));
        }

        /**
         * Equipment 3/19 (0x313) as EquipSlots.readFrom takes it: byte reset, byte count of slot
         * records, byte mode, short version, and the set-bonus group (byte count).
         */
        void sendEquipment() throws IOException {
            this.send(0x0313, 0, new Out().u8(1).u8(0).u8(0).s16(0).u8(0));
        }

        /**
         * Skill bar 4/1 (0x401), typeCode 0: byte slot count, then ItemInfo.parse records (two
         * pages of ten); the character's skills fill the first slots, the others are empty (id 0).
         */
        void sendSkillBar() throws IOException {
            Out o = new Out().u8(20);
            for (int i = 0; i < 20; i++) {
                int skill = i < SKILLS.length ? SKILLS[i] : 0;
                o.s16(skill).u8(0).u8(0).u8(0).u8(0).u8(0).u8(1).u8(0);
                o.s32(0).u8(0).u8(0).str(skill == 0 ? "" : "Skill " + skill).str("").s32(0).s32(0).s32(0);
                o.u8(0).s32(0).u8(1).u8(0).u8(0);
            }
            this.send(0x0401, 0, o);
            // 4/3 (0x403): the skills set on the six quick keys; a new character has none
            this.send(0x0403, 0, new Out().u8(0));
        }

        Character find(int id) {
            if (this.account != null) {
                for (Character c : this.account.characters) {
                    if (c.id == id) {
                        return c;
                    }
                }
            }
            return null;
        }

        /**
         * Reply 0/21 as ItemTable reads it: byte count, then per character int id, str name,
         * short level, byte gender, byte class, byte colour, byte variant, byte subclass,
         * str location and HeroAssets (byte heroType, 8 x byte flag with no asset names).
         */
        void characterList() throws IOException {
            Out o = new Out();
            if (this.account == null) {
                this.send(0x0015, 1, o);
                return;
            }
            o.u8(this.account.characters.size());
            for (Character c : this.account.characters) {
                o.s32(c.id).str(c.name).s16(c.level).u8(c.gender).u8(c.face).u8(c.colour).u8(c.body).u8(0)
                        .str("map " + c.map).u8(c.gender);
                for (int i = 0; i < 8; i++) {
                    o.u8(0);
                }
            }
            this.send(0x0015, 0, o);
        }

        /** Register result kinds as LoginScreen's message table has them. */
        int register(String name, String password, String confirm) {
            World w = this.server.world;
            if (!name.matches("[A-Za-z0-9]{3,11}")) {
                return 3;
            }
            if (password.length() < 6 || password.length() > 8) {
                return 4;
            }
            if (!password.equals(confirm)) {
                return 5;
            }
            synchronized (w) {
                if (w.accounts.containsKey(name)) {
                    return 6;
                }
                Account a = new Account();
                a.name = name;
                a.password = password;
                w.accounts.put(name, a);
                this.account = a;
            }
            return 0;
        }

        /** ServerTable: byte areaCount; per area str name, byte count, count x {int id, str name, byte status}. */
        void serverList(Out o) {
            World w = this.server.world;
            o.u8(1).str(w.area).u8(w.servers.length);
            for (String[] s : w.servers) {
                o.s32(Integer.parseInt(s[0])).str(s[1]).u8(0);
            }
        }

        /** Group 255, resource update and downloads. */
        void resources(Frame f) throws IOException {
            switch (f.command()) {
                case 0:
                    // the client's assets are current: nothing to update
                    this.send(0xFF01, 0, new byte[0]);
                    return;
                case 2: {
                    f.u8();
                    int count = f.u8();
                    Out o = new Out().u8(count);
                    for (int i = 0; i < count; i++) {
                        f.u8();
                        byte[] data = this.asset(f.str());
                        o.s32(data.length).raw(data);
                    }
                    this.send(0xFF03, f.typeCode, o);
                    return;
                }
                default:
                    return;
            }
        }

        /** The bytes of a downloadable asset, or none when the stand-in does not hold it. */
        byte[] asset(String name) throws IOException {
            File file = new File(this.server.assets, name);
            if (!file.isFile()) {
                System.out.println("stand-in: no asset " + name);
                return new byte[0];
            }
            InputStream in = new FileInputStream(file);
            try {
                ByteArrayOutputStream b = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0;) {
                    b.write(buf, 0, n);
                }
                return b.toByteArray();
            } finally {
                in.close();
            }
        }
    }
}
