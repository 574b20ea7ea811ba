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
    /** The map's NPCs (see Session.npcs): their names and the CommandMenu service bits of each. */
    static final String[] NPC_NAMES = {"Merchant", "Smith", "Guild Master", "Steward", "Banker", "Herald", "Arena Keeper"};
    static final int[] NPC_FLAGS = {
        0x1 | 0x8000 | 0x2 | 0x4,
        0x1000 | 0x800 | 0x80,
        0x8 | 0x10000 | 0x10 | 0x100 | 0x400,
        0x40 | 0x80000 | 0x100000 | 0x80000000 | 0x200,
        0x200000 | 0x400000 | 0x4000000,
        0x2000 | 0x4000 | 0x20000 | 0x800000,
        0x40000 | 0x1000000 | 0x2000000,
    };
    /**
     * Where they stand: the Merchant beside the spawn point (10,10), the others at the ends of
     * the walks the hero makes on one tap of a direction (it walks until the map's edge): up and
     * left, up, down, left, down and left, down and right (a walk right from the spawn point runs
     * into the slime).
     */
    static final int[] NPC_TILE_X = {11, 0, 10, 10, 0, 0, 39};
    static final int[] NPC_TILE_Y = {9, 0, 0, 29, 10, 29, 29};
    /** The sprite set of the NPCs: assets "100_mod/_act/_frame.bin" and image "100.png". */
    static final int NPC_SPRITE = 100;
    /** The offline hang choices: hours, and the gift cards each needs. */
    static final int[] OFFLINE_HOURS = {2, 4, 8};
    static final int[] OFFLINE_CARDS = {1, 2, 4};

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

    /** One item in a bag (group 3), written as ItemData.read takes it. */
    static final class Item {
        int id;
        String name;
        int count = 1;
        /** ItemData flag bits: 1 stackable, 32 tradeable. */
        int flags;
        int sortOrder;
        int levelReq = 1;
        int quality;
        int category;
        boolean identified;
        int sockets;
        /** Talisman slot cost. */
        int cost;
        List<String> gems = new ArrayList<String>();

        Item(int id, String name, int category) {
            this.id = id;
            this.name = name;
            this.category = category;
        }
    }

    static final class Character {
        /** The bag (group 3), null until the character first enters; equipped items by slot. */
        List<Item> bag;
        Map<Integer, Item> equipped = new LinkedHashMap<Integer, Item>();
        /** The talismans worn. */
        List<Item> talismans = new ArrayList<Item>();
        /** Unspent stat points; strength, agility, energy, vitality (CharacterData's order). */
        int statPoints = 5;
        int[] attributes = {5, 5, 5, 5};
        /** Titles held {name, effect, how it was earned}, the one worn, the one last looked at. */
        String[][] titles = {{"Tân thủ", "Không có", "Nhận khi tạo nhân vật"}, {"Thợ săn", "Tấn công +2", "Hạ 10 quái vật"}};
        int title;
        int titleAsked = -1;
        /** Badges {name, summary, detail}. */
        String[][] badges = {{"Lữ khách", "Lần đầu vào thế giới", "Được trao khi nhân vật lần đầu bước vào thế giới."}};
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
        /** The monsters of the character's map (null until it first enters) and the battle it is in. */
        List<Session.Monster> monsters;
        Session.Battle battle;
        /** Auto-fight: on or off, and the skills set on its five slots (slot -> skill id). */
        boolean autoFight;
        Map<Integer, Integer> autoSkills = new LinkedHashMap<Integer, Integer>();
        /** The loot pile a won battle left on the map (group 115), null when there is none. */
        Session.LootPile loot;
        /** The tile of the last position sync, to tell a step onto a monster from standing by it. */
        int syncTileX = -1;
        int syncTileY = -1;
        /** The money in copper (100 copper a silver, 100 silver a gold), the gold coupons, the job (0 = none chosen yet). */
        int money = 500;
        /** The hire-list id of the mercenary that follows the character, 0 for none. */
        int mercenary;
        int coupons;
        /** The hours of offline hang last set up (0 = none). */
        int offlineHours;
        int job;
        /** Items sold to the NPC shops, which the buyback list offers again at the price paid. */
        List<Item> sold = new ArrayList<Item>();
        List<Integer> soldPrices = new ArrayList<Integer>();
        /** Ranking values of kinds 0-3: wins, competition points, spending points, championships. */
        int[] scores = new int[4];
        /** Standings of tabs 1-4: gold, PK value, kills, honour (tab 0 is the level). */
        int[] standing = new int[5];
        /** The quests the character has taken (the quest book), filed by group (0 = main). */
        List<Quest> quests = Quest.starting();
        /**
         * The settings rows as the client's SettingsScreen.loadSettings reads them: page 0 (10
         * rows), page 1 (8 rows), the six number-key shortcuts (7, 8, 9, *, 0, #); all 0 at first.
         */
        byte[] settings = new byte[24];
        /** The chat shortcut slots: short titles and their texts. */
        String[] shortcutTitles = {"Hi", "Go", "Ok", "Bye", "Thx", "SOS"};
        String[] shortcutTexts = {"Hello!", "Let's go.", "Okay.", "Goodbye.", "Thank you.", "Help me!"};
        /** Ingots, the bought currency (only a recharge or a gift card exchange adds them). */
        int ingots;
        /** The bank loan: amount and total to repay in gold, collateral in ingots, due time (ms); amount 0 = none. */
        int loanAmount;
        int loanRepay;
        int loanCollateral;
        long loanDue;
        /** Bank deposits: {amount in gold, period in days, rate in 1/100 %}. */
        List<int[]> deposits = new ArrayList<int[]>();
        /** Friends and blacklist (character ids), the referrer (0 none), mall spending that earns the referrer a rebate. */
        List<Integer> friends = new ArrayList<Integer>();
        List<Integer> blacklist = new ArrayList<Integer>();
        int referrer;
        List<int[]> rebates = new ArrayList<int[]>();
        /** The team the character is in, null when none. */
        Session.Team team;
        /** Broadcasting live; the id of the character whose broadcast it watches (0 none). */
        boolean live;
        int watching;
        /** The colour of the character's chat text (0xRRGGBB), -1 the client's own. */
        int chatColour = -1;
    }

    /** The mercenaries for hire: id, name, rating (1-5), cost in copper. */
    static final Object[][] MERCENARIES = {{1, "Swordsman", 1, 300}, {2, "Archer", 2, 450}, {3, "Battle Mage", 5, 5000}};

    /** A quest taken: group 0 main, 1 side; kind 0 kill target with progress, 1 hand-in. */
    static final class Quest {
        int id;
        int group;
        String title;
        int kind;
        int level;
        String target;
        int have;
        int need;
        int exp;
        int money;
        String npc;

        Quest(int id, int group, String title, int kind, int level, String target, int have, int need, int exp, int money, String npc) {
            this.id = id;
            this.group = group;
            this.title = title;
            this.kind = kind;
            this.level = level;
            this.target = target;
            this.have = have;
            this.need = need;
            this.exp = exp;
            this.money = money;
            this.npc = npc;
        }

        static List<Quest> starting() {
            List<Quest> q = new ArrayList<Quest>();
            q.add(new Quest(1, 0, "First Steps", 1, 1, "Talk to the village elder", 0, 1, 50, 100, "Elder"));
            q.add(new Quest(2, 1, "Wolf Pelts", 0, 1, "Wolf", 3, 10, 120, 300, "Hunter"));
            q.add(new Quest(3, 1, "A Letter", 1, 2, "Bring the letter to the smith", 0, 1, 80, 150, "Smith"));
            return q;
        }

        /** The progress table as TaskProgress.read takes it: byte count, per row short have, short need, str name, str hint; int total. */
        void progress(Out o) {
            if (this.kind == 0) {
                o.u8(1).s16(this.have).s16(this.need).str(this.target).str(" killed").s32(this.need);
            } else {
                o.u8(0).s32(0);
            }
        }
    }

    /** A guild: its members by character name, the first the leader. */
    static final class Guild {
        int id;
        String name;
        String leader;
        int level = 1;
        String notice = "";
        String intro = "";
        List<String> members = new ArrayList<String>();
        /** The titles by level: 0 the leader's, the last one a new member's. */
        String[] titles = {"Leader", "Elder", "Member"};

        /** The title level of a member. */
        int title(String member) {
            return member.equals(this.leader) ? 0 : this.titles.length - 1;
        }

        int capacity() {
            return 10 + 10 * this.level;
        }
    }

    /** An online event: its rows of the two lists are {name, value, detail}, the row id its index + 1. */
    static final class Event {
        int id;
        String name;
        String description;
        String[][] entries;
        String[][] refs;
    }

    static final class Account {
        String name;
        String password;
        List<Character> characters = new ArrayList<Character>();
        /** The gift codes this account has redeemed (upper case). */
        List<String> redeemed = new ArrayList<String>();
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
        /** The online event running now, or none. */
        Event event;
        int nextEventId = 1;
        final Map<Integer, Guild> guilds = new LinkedHashMap<Integer, Guild>();
        int nextGuildId = 1;

        synchronized Guild guildOf(String member) {
            for (Guild g : this.guilds.values()) {
                if (g.members.contains(member)) {
                    return g;
                }
            }
            return null;
        }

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

    /** Puts another player's character into the world, as other players leave the rankings. */
    /** Gives a character gift cards (gold coupons), as the game's rewards do. */
    public void giveCoupons(String name, int count) {
        synchronized (this.world) {
            for (Account a : this.world.accounts.values()) {
                for (Character c : a.characters) {
                    if (c.name.equals(name)) {
                        c.coupons += count;
                    }
                }
            }
        }
    }

    public synchronized void addPlayer(String account, String name, int level) {
        synchronized (this.world) {
            Account a = this.world.accounts.get(account);
            if (a == null) {
                a = new Account();
                a.name = account;
                a.password = "";
                this.world.accounts.put(account, a);
            }
            Character c = new Character();
            c.id = this.world.nextCharacterId++;
            c.name = name;
            c.level = level;
            a.characters.add(c);
        }
    }

    /** Starts an online event, as the operators of the game would. */
    public void startEvent(String name, String description, String[][] entries, String[][] refs) {
        synchronized (this.world) {
            Event e = new Event();
            e.id = this.world.nextEventId++;
            e.name = name;
            e.description = description;
            e.entries = entries;
            e.refs = refs;
            this.world.event = e;
        }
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
                this.connections.add(client);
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

    /** The clients' connections, so that a network drop can be made (dropConnections). */
    final List<Socket> connections = new java.util.concurrent.CopyOnWriteArrayList<Socket>();

    /** A network drop: every client connection is cut, as a lost signal would. */
    public void dropConnections() throws IOException {
        for (Socket s : this.connections) {
            s.close();
        }
        this.connections.clear();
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
        /** The offline hang options were sent on this connection (21/2). */
        boolean offlineAsked;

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
            if (f.group() == 0x13 && f.command() == 0x66) {
                this.badges();
                return;
            }
            if (f.group() == 0x15 && f.command() == 8) {
                this.wearTitle();
                return;
            }
            if (f.group() == 0x13) {
                this.guild(f);
                return;
            }
            if (f.group() == 0x17) {
                this.events(f);
                return;
            }
            if (f.group() == 2 && (f.command() == 0x37 || f.command() == 0x24)) {
                this.autoFight(f);
                return;
            }
            if (f.group() == 2 && (f.command() == 0x44 || f.command() == 0x33)) {
                this.rankings(f);
                return;
            }
            if (f.group() == 0x14 && (f.command() == 4 || f.command() == 6 || f.command() == 54)) {
                this.bagForge(f);
                return;
            }
            if (f.group() == 2 && (f.command() == 2 || f.command() == 6 || f.command() == 0x28 || f.command() == 0x35)) {
                this.characterState(f);
                return;
            }
            switch (f.group()) {
                case 0x19:
                    this.live(f);
                    return;
                case 0x0F:
                    this.mercenaries(f);
                    return;
                case 0x18:
                    this.bank(f);
                    return;
                case 9:
                    this.team(f);
                    return;
                case 0x0D:
                    this.friends(f);
                    return;
                case 0x10:
                    this.battle(f);
                    return;
                case 0x73:
                    this.combat(f);
                    return;
                case 0x05:
                    if (f.index == PROTOCOL_VERSION && f.payload.length == 8) {
                        // not an NPC service: the game server's first frame (see default)
                        this.bind(f.s32(), f.s32());
                        return;
                    }
                    this.npcService(f);
                    return;
                case 0x03:
                    this.inventory(f);
                    return;
                case 0x02:
                    this.playerState(f);
                    return;
                case 0xEE:
                    this.chat(f);
                    return;
                case 0x07:
                    this.quests(f);
                    return;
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
                    this.encounter();
                    return;
                case 2:
                    this.offlineOptions();
                    return;
                case 4:
                    this.offlineChoice(f.u8());
                    return;
                case 0:
                    this.send(0x1501, 0, new Out().str("Offline hang: pick the hours, pay their gift cards, and your hero fights on after you leave."));
                    return;
                default:
                    return;
            }
        }

        /**
         * The quest book 7/1 (0x701) as SkillBook reads it: byte group count; per group byte id, byte
         * count, per quest int id, str title, byte type (the group), int value (the id), byte status,
         * short level and the progress table.
         */
        void sendQuestBook() throws IOException {
            Out o = new Out().u8(2);
            for (int g = 0; g < 2; g++) {
                List<Quest> in = new ArrayList<Quest>();
                for (Quest q : this.character.quests) {
                    if (q.group == g) {
                        in.add(q);
                    }
                }
                o.u8(g).u8(in.size());
                for (Quest q : in) {
                    o.s32(q.id).str(q.title).u8(q.group).s32(q.id).u8(0).s16(q.level);
                    q.progress(o);
                }
            }
            this.send(0x0701, 0, o);
        }

        Quest quest(int group, int id) {
            for (Quest q : this.character.quests) {
                if (q.group == group && q.id == id) {
                    return q;
                }
            }
            return null;
        }

        /**
         * Group 7, the quest book. 7/2 details (byte type, int value) -> 7/3 typeCode 0, TeamRoster: byte
         * kind, byte state, then kind 2 str text, else str target, RewardInfo (int id, str title, str desc,
         * int exp, str condition, int money, int cards, byte attr, byte skill, short guild points, short
         * guild honour, str note), kind 0 the progress, str place, str npc; the target text opens
         * with a link "/[0,map|npc/]" whose second number is the map the auto-path goes to. 7/20 abandon (byte type, int
         * value) -> 7/21 typeCode 0 done, 1 not held, 2 a main quest; byte 0 (no group resent).
         */
        void quests(Frame f) throws IOException {
            if (this.character == null) {
                return;
            }
            switch (f.command()) {
                case 2: {
                    Quest q = this.quest(f.u8(), f.s32());
                    Out o = new Out();
                    if (q == null) {
                        o.u8(2).u8(0).str("You do not have this quest: /[0," + this.character.map + "|Map " + this.character.map + "/]");
                    } else {
                        boolean done = q.have >= q.need && q.kind == 0;
                        // the target as a link (npc, map) that the quest panel's auto-path takes
                        String link = "/[0," + this.character.map + "|" + q.npc + "/]";
                        o.u8(q.kind).u8(done ? 1 : 0).str(link + (q.kind == 0 ? " Kill " + q.target : " " + q.target));
                        o.s32(q.id).str(q.title).str(q.title).s32(q.exp).str("").s32(q.money).s32(0).u8(0).u8(0).s16(0).s16(0).str("");
                        if (q.kind == 0) {
                            q.progress(o);
                        }
                        o.str("Map " + this.character.map).str(q.npc);
                    }
                    this.send(0x0703, 0, o);
                    return;
                }
                case 20: {
                    Quest q = this.quest(f.u8(), f.s32());
                    int result = q == null ? 1 : q.group == 0 ? 2 : 0;
                    if (result == 0) {
                        this.character.quests.remove(q);
                    }
                    this.send(0x0715, result, new Out().u8(0));
                    return;
                }
                case 4: {
                    // 7/4 the quests an NPC offers (byte group, byte slot) -> 7/5: byte count, per
                    // quest int id, str name, byte type (4 = may be taken), byte row
                    f.u8();
                    f.u8();
                    List<Quest> offers = this.offers();
                    Out o = new Out().u8(offers.size());
                    for (int i = 0; i < offers.size(); i++) {
                        o.s32(offers.get(i).id).str(offers.get(i).title).u8(4).u8(i);
                    }
                    this.send(0x0705, 0, o);
                    return;
                }
                case 6: {
                    // 7/6 an offer's text (byte group, byte slot, int id) -> 7/7 typeCode 0: byte type
                    // 4, str text, RewardInfo
                    f.u8();
                    f.u8();
                    Quest q = this.offer(f.s32());
                    if (q == null) {
                        return;
                    }
                    Out o = new Out().u8(4).str(q.target + " (level " + q.level + ")");
                    o.s32(q.id).str(q.title).str(q.target).s32(q.exp).str("").s32(q.money).s32(0).u8(0).u8(0).s16(0).s16(0).str("");
                    this.send(0x0707, 0, o);
                    return;
                }
                case 8: {
                    // 7/8 take a quest (byte group, byte slot, int id) -> 7/9 Banner: typeCode 0, byte
                    // the row's new type (0 = taken), byte flag 0; typeCode 1 with str reason. A
                    // taken quest goes into the quest book by 7/37: byte 1, byte group, the quest.
                    // Before the answer, 7/33 gives the NPC's quest mark: byte count 1, byte group,
                    // byte slot, byte mark (0 = more quests on offer, 3 = none).
                    int group = f.u8();
                    int slot = f.u8();
                    Quest q = this.offer(f.s32());
                    if (q != null && this.character.level >= q.level) {
                        this.character.quests.add(q);
                        this.send(0x0721, 0, new Out().u8(1).u8(group).u8(slot).u8(this.offers().isEmpty() ? 3 : 0));
                        this.character.quests.remove(q);
                    }
                    if (q == null) {
                        this.send(0x0709, 1, new Out().str("This quest is not offered here."));
                    } else if (this.character.level < q.level) {
                        this.send(0x0709, 1, new Out().str("You need level " + q.level + " for this quest."));
                    } else {
                        this.character.quests.add(q);
                        this.send(0x0709, 0, new Out().u8(0).u8(0));
                        Out o = new Out().u8(1).u8(q.group);
                        o.s32(q.id).str(q.title).u8(q.group).s32(q.id).u8(0).s16(q.level);
                        q.progress(o);
                        this.send(0x0725, 0, o);
                    }
                    return;
                }
                default:
                    return;
            }
        }

        /** The quests the NPCs offer that the character has not taken yet. */
        List<Quest> offers() {
            List<Quest> offers = new ArrayList<Quest>();
            offers.add(new Quest(4, 1, "Elite Hunt", 0, 10, "Orc Chief", 0, 1, 900, 2000, "Hunter"));
            offers.add(new Quest(5, 1, "Herb Gathering", 0, 1, "Herb", 0, 5, 60, 80, "Healer"));
            for (Quest q : this.character.quests) {
                for (int i = offers.size() - 1; i >= 0; i--) {
                    if (offers.get(i).id == q.id) {
                        offers.remove(i);
                    }
                }
            }
            return offers;
        }

        Quest offer(int id) {
            for (Quest q : this.offers()) {
                if (q.id == id) {
                    return q;
                }
            }
            return null;
        }

        /**
         * The NPCs of the map (ItemBag, Player2.read): byte count, per NPC short id, byte groupId,
         * byte slotId, str name, byte tileX, byte tileY, byte relation, int menuFlags, short
         * spriteId, byte state (3 = no quest mark). CommandMenu holds ten options, so the
         * services are shared out over several NPCs (NPC_TILE_X/Y give where they stand).
         */
        void npcs(Out h) {
            h.u8(NPC_FLAGS.length);
            for (int i = 0; i < NPC_FLAGS.length; i++) {
                h.s16(1000 + i).u8(1).u8(i + 1).str(NPC_NAMES[i]).u8(NPC_TILE_X[i]).u8(NPC_TILE_Y[i]).u8(0);
                h.s32(NPC_FLAGS[i]).s16(NPC_SPRITE).u8(3);
            }
        }

        /**
         * The other player the stand-in holds: a character of a second account, standing on the
         * map beside a character that enters (used by the social jobs: private chat, friends,
         * team, trade). Created on first use.
         */
        Character peer() {
            World w = this.server.world;
            synchronized (w) {
                Account a = w.account("peer");
                if (a == null) {
                    a = new Account();
                    a.name = "peer";
                    a.password = "peer01";
                    Character c = new Character();
                    c.id = w.nextCharacterId++;
                    c.name = "Bob";
                    c.level = 3;
                    c.x += 2 * TILE;
                    // the other player broadcasts live
                    c.live = true;
                    a.characters.add(c);
                    w.accounts.put(a.name, a);
                }
                return a.characters.get(0);
            }
        }

        /** Any character by name, on any account; null when there is none. */
        Character named(String name) {
            World w = this.server.world;
            synchronized (w) {
                for (Account a : w.accounts.values()) {
                    for (Character c : a.characters) {
                        if (c.name.equals(name)) {
                            return c;
                        }
                    }
                }
            }
            return null;
        }

        /** The chat actions: name, what the line says, the channels offering it (0x04 private). */
        static final String[][] ACTIONS = {
            {"Wave", "waves", "31"}, {"Bow", "bows", "31"}, {"Laugh", "laughs", "31"}, {"Hug", "hugs", "4"}};

        /** A player name as a chat link (TextBlock "/[99<<24,id|name/]"). */
        static String link(Character c) {
            return "/[" + (99 << 24) + "," + c.id + "|" + c.name + "/]";
        }

        /**
         * Group 0xEE, chat. 238/2 typeCode channel: byte 0, str text (private channel 3: then int
         * target id, str recipient name). Reply 238/3 typeCode channel: str marked-up line, the
         * sender as a link; a private line goes to the sender's private tab, naming the recipient as
         * the link, only when the recipient exists; a chosen colour (238/38) marks the text. 238/4
         * an action, 238/48 the action table.
         */
        void chat(Frame f) throws IOException {
            if (this.character == null) {
                return;
            }
            switch (f.command()) {
                case 2: {
                    int channel = f.typeCode;
                    f.u8();
                    String text = f.str();
                    if (channel == 3) {
                        f.s32();
                        this.peer();
                        Character to = this.named(f.str());
                        if (to == null) {
                            return;
                        }
                        this.send(0xEE03, 3, new Out().str("-> " + link(to) + ": " + text));
                        return;
                    }
                    String coloured = this.character.chatColour < 0 ? text
                            : String.format("/#%06X%s/~", this.character.chatColour, text);
                    this.send(0xEE03, channel, new Out().str(link(this.character) + ": " + coloured));
                    return;
                }
                case 38:
                    // the chat colour: int 0xRRGGBB; reply 238/39 typeCode 0, str "" (accepted)
                    this.character.chatColour = f.s32() & 0xFFFFFF;
                    this.send(0xEE27, 0, new Out().str(""));
                    return;
                case 4: {
                    // an action: byte flag, byte action (its row in the table), byte target kind
                    // (0 none, 1 another player, 2 oneself), int target; told on the channel
                    int channel = f.typeCode;
                    f.u8();
                    int action = f.u8();
                    int targetKind = f.u8();
                    Character to = targetKind == 1 ? this.byId(f.s32()) : null;
                    if (action >= ACTIONS.length) {
                        return;
                    }
                    String line = link(this.character) + " " + ACTIONS[action][1] + (to != null ? " " + link(to) : "") + ".";
                    this.send(0xEE03, channel, new Out().str(line));
                    return;
                }
                case 48: {
                    // the action table 238/49 (AttrTable type 0): byte count, per action int id,
                    // str name, short channel mask (0x10 world .. 0x01 guild); byte count of
                    // shortcut slots, per slot byte kind, str title, str text; ChatItemTable byte 0
                    Character c = this.character;
                    Out o = new Out().u8(ACTIONS.length);
                    for (int i = 0; i < ACTIONS.length; i++) {
                        o.s32(i + 1).str(ACTIONS[i][0]).s16(Integer.parseInt(ACTIONS[i][2]));
                    }
                    o.u8(c.shortcutTitles.length);
                    for (int i = 0; i < c.shortcutTitles.length; i++) {
                        o.u8(0).str(c.shortcutTitles[i]).str(c.shortcutTexts[i]);
                    }
                    this.send(0xEE31, 0, o.u8(0));
                    return;
                }
                default:
                    return;
            }
        }

        /** The ranked value of a character in ranking kind 0-4 (wins, points, spending, titles, level). */
        static int rankValue(Character c, int kind) {
            return kind == 4 ? c.level : c.scores[kind];
        }

        /** A character's value on tab 0-4 of the standings: level, gold, PK, kills, honour. */
        static int standing(Character c, int tab) {
            return tab == 0 ? c.level : c.standing[tab];
        }

        /** The value as GuildRankScreen's row reads it: int, int, short, short, or str + int. */
        void standingValue(Out o, Character c, int tab) {
            if (tab == 2 || tab == 3) {
                o.s16(standing(c, tab));
            } else if (tab == 4) {
                o.str("").s32(standing(c, tab));
            } else {
                o.s32(standing(c, tab));
            }
        }

        /** Every character of the world, best first by the ranked value, then by id. */
        List<Character> ranked(final int kind) {
            List<Character> all = new ArrayList<Character>();
            synchronized (this.server.world) {
                for (Account a : this.server.world.accounts.values()) {
                    all.addAll(a.characters);
                }
            }
            all.sort((a, b) -> rankValue(b, kind) != rankValue(a, kind) ? rankValue(b, kind) - rankValue(a, kind) : a.id - b.id);
            return all;
        }

        /**
         * Rankings of group 2. 2/0x44 (typeCode kind 0-4; byte tab, short offset, byte rows) ->
         * 0x245: short own rank (0 unknown), int own value, short total, byte count, count x {int
         * id, str name, byte colour kind, byte class + 1, int value}; the stand-in keeps one list
         * for every tab. 2/0x33 (typeCode tab 0-5) -> 0x234: byte tab, byte count, count rows of
         * TriggerArg for the tab, then (when count > 0) short own rank and the tab's own value.
         */
        void rankings(Frame f) throws IOException {
            if (this.character == null) {
                return;
            }
            Character me = this.character;
            if (f.command() == 0x44) {
                int kind = f.typeCode;
                f.u8();
                int offset = f.s16();
                int rows = f.u8();
                List<Character> all = this.ranked(kind);
                int count = Math.max(0, Math.min(rows, all.size() - offset));
                Out o = new Out().s16(all.indexOf(me) + 1).s32(rankValue(me, kind)).s16(all.size()).u8(count);
                for (int i = 0; i < count; i++) {
                    Character c = all.get(offset + i);
                    o.s32(c.id).str(c.name).u8(0).u8(c.face + 1).s32(rankValue(c, kind));
                }
                this.send(0x0245, kind, o);
                return;
            }
            int tab = f.typeCode;
            Out o = new Out().u8(tab);
            if (tab == 5) {
                List<Guild> guilds = new ArrayList<Guild>(this.server.world.guilds.values());
                guilds.sort((a, b) -> b.level != a.level ? b.level - a.level : a.id - b.id);
                o.u8(guilds.size());
                int own = 0;
                for (int i = 0; i < guilds.size(); i++) {
                    Guild g = guilds.get(i);
                    o.s16(g.id).s32(g.id).str(g.name).s16(g.level).str(g.leader).u8(0).s16(g.members.size()).s16(g.capacity());
                    if (g.members.contains(me.name)) {
                        own = i + 1;
                    }
                }
                if (!guilds.isEmpty()) {
                    Guild mine = this.server.world.guildOf(me.name);
                    o.s16(own).str(mine == null ? "" : mine.name).s32(mine == null ? 0 : mine.members.size());
                }
                this.send(0x0234, tab, o);
                return;
            }
            // tabs 0-4: level, wealth, PK, kills and honour of the characters
            List<Character> all = this.ranked(0);
            all.sort((a, b) -> standing(b, tab) != standing(a, tab) ? standing(b, tab) - standing(a, tab) : a.id - b.id);
            o.u8(all.size());
            for (Character c : all) {
                o.s32(c.id).str(c.name).u8(0);
                this.standingValue(o, c, tab);
            }
            if (!all.isEmpty()) {
                o.s16(all.indexOf(me) + 1);
                this.standingValue(o, me, tab);
            }
            this.send(0x0234, tab, o);
        }

        /** The help pages: {id, parent id (0 = top), kind (0 page, 1 chapter), title, text}. */
        static final Object[][] HELP = {
            {1, 0, 1, "Getting started", ""},
            {2, 1, 0, "Moving", "Walk with the direction keys; the map follows the hero."},
            {3, 1, 0, "Talking to NPCs", "Stand near an NPC and press 5 to see its services."},
            {4, 0, 1, "Fighting", ""},
            {5, 4, 0, "Battle commands", "Attack, skills, items, defend or escape, one per turn."},
            {6, 4, 0, "Death", ""},
            {7, 0, 0, "Menus", "The left soft key opens the main menu, the right one the system pages."},
        };

        /**
         * Group 2, the settings and help parts. 2/8 (page 0) and 2/18 (page 1): the rows in
         * order, stored; no reply. 2/32: reply 2/33, the help tree (byte count, per node int id,
         * str title, byte kind, a chapter's children after it). 2/34 int id: reply 2/35 typeCode 0
         * str title, str text, or typeCode 1 when the page has no text. 2/57 byte slot (from 1),
         * str title, str text: reply 2/64 typeCode 0 (saved) or 1 (refused), str message.
         */
        void playerState(Frame f) throws IOException {
            Character c = this.character;
            if (c == null) {
                return;
            }
            switch (f.command()) {
                case 0x08:
                    for (int i = 0; i < 10 && f.remaining() > 0; i++) {
                        c.settings[i] = (byte) f.s8();
                    }
                    return;
                case 0x12:
                    for (int i = 10; i < 18 && f.remaining() > 0; i++) {
                        c.settings[i] = (byte) f.s8();
                    }
                    return;
                case 0x20: {
                    Out o = new Out();
                    this.helpNodes(o, 0);
                    this.send(0x0221, 0, o);
                    return;
                }
                case 0x22: {
                    int id = f.s32();
                    for (Object[] page : HELP) {
                        if ((Integer) page[0] == id && ((String) page[4]).length() > 0) {
                            this.send(0x0223, 0, new Out().str((String) page[3]).str((String) page[4]));
                            return;
                        }
                    }
                    this.send(0x0223, 1, new byte[0]);
                    return;
                }
                case 0x39: {
                    int slot = f.u8() - 1;
                    String title = f.str();
                    String text = f.str();
                    if (slot < 0 || slot >= c.shortcutTitles.length) {
                        this.send(0x0240, 1, new Out().str("There is no such shortcut."));
                    } else if (title.length() == 0 || title.length() > 3 || text.length() == 0 || text.length() > 20) {
                        this.send(0x0240, 1, new Out().str("A title of 1-3 and a text of 1-20 characters, please."));
                    } else {
                        c.shortcutTitles[slot] = title;
                        c.shortcutTexts[slot] = text;
                        this.send(0x0240, 0, new Out().str("Shortcut " + (slot + 1) + " saved."));
                    }
                    return;
                }
                default:
                    return;
            }
        }

        /** The help nodes under one parent, each chapter followed by its own children. */
        void helpNodes(Out o, int parent) {
            int n = 0;
            for (Object[] page : HELP) {
                if ((Integer) page[1] == parent) {
                    n++;
                }
            }
            o.u8(n);
            for (Object[] page : HELP) {
                if ((Integer) page[1] == parent) {
                    o.s32((Integer) page[0]).str((String) page[3]).u8((Integer) page[2]);
                    if ((Integer) page[2] == 1) {
                        this.helpNodes(o, (Integer) page[0]);
                    }
                }
            }
        }

        /**
         * On entering: the saved settings 2/23 (the 24 rows, byte count 0 of extra values, byte
         * chat flag 0), and the action table 238/49 (AttrTable type 0: byte count 0 of actions,
         * byte count of shortcut slots, per slot byte kind, str title, str text; then the
         * ChatItemTable, byte count 0).
         */
        void sendSettings() throws IOException {
            Character c = this.character;
            this.send(0x0217, 0, new Out().raw(c.settings).u8(0).u8(0));
            Out o = new Out().u8(0).u8(c.shortcutTitles.length);
            for (int i = 0; i < c.shortcutTitles.length; i++) {
                o.u8(0).str(c.shortcutTitles[i]).str(c.shortcutTexts[i]);
            }
            this.send(0xEE31, 0, o.u8(0));
        }

        /**
         * The character's bag, filled on its first entry with a few items: an unidentified sword,
         * potions, gems, and two identified helms, one above a new character's level.
         */
        List<Item> bag() {
            Character c = this.character;
            if (c.bag == null) {
                c.bag = new ArrayList<Item>();
                Item sword = new Item(1, "Rusty Sword", 100);
                sword.flags = 32;
                sword.quality = 1;
                sword.sockets = 2;
                Item potion = new Item(2, "Health Potion", 10);
                potion.count = 5;
                potion.flags = 1 | 32;
                potion.sortOrder = 2;
                Item ruby = new Item(3, "Ruby", 500);
                ruby.count = 2;
                ruby.flags = 1 | 32;
                Item helm = new Item(4, "Iron Helm", 200);
                helm.identified = true;
                helm.flags = 32;
                helm.quality = 5;
                helm.sockets = 1;
                Item crown = new Item(5, "Knight Sword", 100);
                crown.identified = true;
                crown.quality = 2;
                crown.levelReq = 30;
                c.bag.add(sword);
                c.bag.add(potion);
                c.bag.add(ruby);
                c.bag.add(helm);
                c.bag.add(crown);
                Item jade = new Item(6, "Jade Talisman", 400);
                jade.identified = true;
                jade.cost = 1;
                Item tiger = new Item(7, "Tiger Talisman", 400);
                tiger.identified = true;
                tiger.cost = 2;
                tiger.levelReq = 20;
                c.bag.add(jade);
                c.bag.add(tiger);
            }
            return c.bag;
        }

        Item bagItem(int id) {
            for (Item it : this.bag()) {
                if (it.id == id) {
                    return it;
                }
            }
            return null;
        }

        /**
         * An item as ItemView.read takes it: short id, str name, model, short name, author, int
         * value, int flags, byte count, byte group, byte sort order, int quality, int level, byte
         * colour, int category, int subtype, str icon, byte hasEffects, str note, byte identified;
         * identified: effects (byte 0), curse 0, no upgrades, byte sockets, then the weapon/armour
         * block (inlaid gems as attributes, levels, durability, damage or defence) or text + cost.
         */
        static void writeItem(Out o, Item it) {
            o.s16(it.id).str(it.name).str("").str(it.name).str("").s32(10 * it.levelReq).s32(it.flags);
            o.u8(it.count).u8(0).u8(it.sortOrder).s32(0).s32(it.levelReq).u8(it.quality).s32(it.category).s32(0);
            o.str("").u8(0).str("").u8(it.identified ? 1 : 0);
            if (!it.identified) {
                return;
            }
            o.u8(0).u8(0).u8(0).u8(0).u8(it.sockets);
            boolean weapon = it.category == 100;
            if (weapon || it.category >= 200 && it.category < 300) {
                o.u8(it.gems.size());
                for (String gem : it.gems) {
                    o.str(gem).u8(1);
                }
                o.s32(it.levelReq).s32(0).u8(0).s32(50).s32(50);
                if (weapon) {
                    o.s32(5).s32(9).s16(5).u8(0).u8(0);
                } else {
                    o.s32(3).u8(0);
                }
            } else {
                o.str("").u8(it.cost);
                if (it.category == 300) {
                    o.u8(0);
                }
            }
        }

        /** Bag change 3/1 (0x301): byte mode 1 (take away), byte count, {short id, byte amount}. */
        void sendTaken(Item it, int amount) throws IOException {
            this.send(0x0301, 0, new Out().u8(1).u8(1).s16(it.id).u8(amount));
        }

        /** Bag change 3/1 (0x301): byte mode 0 (add or stack), byte count, the items. */
        void sendAdded(Item it) throws IOException {
            Out o = new Out().u8(0).u8(1);
            writeItem(o, it);
            this.send(0x0301, 0, o);
        }

        /** Equipment slot an identified item goes to: its type (ItemData's slot byte). */
        static int equipSlot(Item it) {
            return it.quality;
        }

        /** The talisman slots' total cost. */
        static final int TALISMAN_LIMIT = 3;

        /** Talismans 3/23 (0x317): short cost limit, byte count, the talismans. */
        void sendTalismans() throws IOException {
            Out o = new Out().s16(TALISMAN_LIMIT).u8(this.character.talismans.size());
            for (Item it : this.character.talismans) {
                writeItem(o, it);
            }
            this.send(0x0317, 0, o);
        }

        /**
         * Group 3, the bag (InventoryState). Replies: discard 3/3 typeCode = amount left; equip
         * 3/7 typeCode 0 + byte slot, else typeCode 1 + str reason; unequip 3/9, talisman off
         * 3/21 and on 3/25 (see their cases); sort 3/17 = the bag, sorted;
         * identify 3/39 typeCode 0 + the item, else 1 (no such item) / 2 (needs none); use 3/51
         * str text after 3/1 takes one away.
         */
        void inventory(Frame f) throws IOException {
            if (this.character == null) {
                return;
            }
            List<Item> bag = this.bag();
            switch (f.command()) {
                case 2: {
                    Item it = this.bagItem(f.s16());
                    int amount = f.u8();
                    int left = 0;
                    if (it != null) {
                        it.count -= Math.min(amount, it.count);
                        left = it.count;
                        if (it.count == 0) {
                            bag.remove(it);
                        }
                    }
                    this.send(0x0303, left, new byte[0]);
                    return;
                }
                case 6: {
                    Item it = this.bagItem(f.s16());
                    String reason = null;
                    if (it == null) {
                        reason = "Vật phẩm không tồn tại.";
                    } else if (!it.identified) {
                        reason = "Không thể trang bị các vật phẩm không xác định.";
                    } else if (it.levelReq > this.character.level) {
                        reason = "Bạn không có cấp độ cần thiết cho mặt hàng này.";
                    }
                    if (reason != null) {
                        this.send(0x0307, 1, new Out().str(reason));
                        return;
                    }
                    int slot = equipSlot(it);
                    bag.remove(it);
                    Item old = this.character.equipped.put(slot, it);
                    this.send(0x0307, 0, new Out().u8(slot));
                    if (old != null) {
                        bag.add(old);
                        this.sendAdded(old);
                    }
                    return;
                }
                case 8: {
                    // unequip 3/8 byte slot: reply 3/9 typeCode 0, or 2 when the bag is full
                    Item it = this.character.equipped.get(f.u8());
                    if (it == null || bag.size() >= BAG_CAPACITY) {
                        this.send(0x0309, it == null ? 1 : 2, new byte[0]);
                        return;
                    }
                    this.character.equipped.values().remove(it);
                    bag.add(it);
                    this.send(0x0309, 0, new byte[0]);
                    this.sendAdded(it);
                    return;
                }
                case 20: {
                    // talisman off 3/20 short id: reply 3/21 typeCode 0, 1 not worn, 2 bag full
                    int id = f.s16();
                    Item it = null;
                    for (Item t : this.character.talismans) {
                        if (t.id == id) {
                            it = t;
                        }
                    }
                    if (it == null || bag.size() >= BAG_CAPACITY) {
                        this.send(0x0315, it == null ? 1 : 2, new byte[0]);
                        return;
                    }
                    this.character.talismans.remove(it);
                    bag.add(it);
                    this.send(0x0315, 0, new byte[0]);
                    this.sendAdded(it);
                    return;
                }
                case 24: {
                    // talisman on 3/24 short id: reply 3/25 typeCode 0 + short bag id + short
                    // talisman id; 3 level too low, 4 slots full, 5 unidentified
                    Item it = this.bagItem(f.s16());
                    int used = 0;
                    for (Item t : this.character.talismans) {
                        used += t.cost;
                    }
                    int result = 0;
                    if (it == null || it.category != 400) {
                        result = 1;
                    } else if (!it.identified) {
                        result = 5;
                    } else if (it.levelReq > this.character.level) {
                        result = 3;
                    } else if (used + it.cost > TALISMAN_LIMIT) {
                        result = 4;
                    }
                    if (result != 0) {
                        this.send(0x0319, result, new byte[0]);
                        return;
                    }
                    bag.remove(it);
                    this.character.talismans.add(it);
                    this.send(0x0319, 0, new Out().s16(it.id).s16(it.id));
                    return;
                }
                case 16: {
                    java.util.Collections.sort(bag, new java.util.Comparator<Item>() {
                        public int compare(Item a, Item b) {
                            return a.category != b.category ? a.category - b.category : a.id - b.id;
                        }
                    });
                    this.sendBag();
                    return;
                }
                case 38: {
                    Item it = this.bagItem(f.s16());
                    if (it == null || it.identified || it.category < 100 || it.category >= 300) {
                        this.send(0x0327, it == null ? 1 : 2, new byte[0]);
                        return;
                    }
                    it.identified = true;
                    Out o = new Out();
                    writeItem(o, it);
                    this.send(0x0327, 0, o);
                    return;
                }
                case 50: {
                    Item it = this.bagItem(f.s16());
                    if (it == null || it.sortOrder != 2 && it.sortOrder != 3) {
                        this.send(0x0333, 0, new Out().str("Không thể sử dụng vật phẩm này."));
                        return;
                    }
                    it.count--;
                    if (it.count == 0) {
                        bag.remove(it);
                    }
                    this.sendTaken(it, 1);
                    this.send(0x0333, 0, new Out().str("Đã sử dụng【" + it.name + "】, còn lại " + it.count + "."));
                    return;
                }
                default:
                    return;
            }
        }

        /** The goods of the NPC shop: name, category, flags, colour, level (the price is 10 x level, as writeItem gives it). */
        static final Object[][] GOODS = {
            {"Health Potion", 10, 1 | 32, 0, 1}, {"Bronze Helm", 200, 32, 0, 10}, {"Dragon Blade", 100, 32, 3, 80}};
        /** The special shop: goods index, price type (0 money, 1 gold coupons), price. */
        static final int[][] OFFERS = {{0, 0, 30}, {1, 1, 5}};
        /** The gift codes (15 characters, any case) and the item each gives. */
        static final String[][] GIFT_CODES = {{"WELCOME2026GIFT", "Health Potion"}, {"STANDINSERVER01", "Bronze Helm"}};
        /** The job of each class (1-5) that a job change offers: two each, ids 2 x class - 1 and 2 x class. */
        static final String[] JOBS = {"Zealot", "Paladin", "Elementalist", "Balancer", "Berserker", "Guardian",
            "Warlock", "Warden", "Survivor", "Slayer"};
        /** The price of a job change in copper. */
        static final int JOB_CHANGE_COST = 100;

        /** The NPC with this group and slot (Session.npcs), its index; -1 when there is none. */
        static int npcIndex(int group, int slot) {
            return group == 1 && slot >= 1 && slot <= NPC_FLAGS.length ? slot - 1 : -1;
        }

        /** typeCode 0 when the NPC is there and offers the service bit, 1 no NPC, 2 not this service. */
        static int npcStatus(int group, int slot, int service) {
            int i = npcIndex(group, slot);
            return i < 0 ? 1 : (NPC_FLAGS[i] & service) == 0 ? 2 : 0;
        }

        /** A new item of the shop's goods. */
        Item goods(int index, int count) {
            Object[] g = GOODS[index];
            Item it = new Item(this.newItemId(), (String) g[0], (Integer) g[1]);
            it.flags = (Integer) g[2];
            it.quality = (Integer) g[3];
            it.levelReq = (Integer) g[4];
            it.identified = it.category == 100 || it.category >= 200 && it.category < 300;
            it.count = count;
            return it;
        }

        int newItemId() {
            int id = 1;
            for (Item it : this.bag()) {
                id = Math.max(id, it.id + 1);
            }
            for (Item it : this.character.sold) {
                id = Math.max(id, it.id + 1);
            }
            return id;
        }

        /** The price of one of an item, as the client shows it (ItemData value). */
        static int price(Item it) {
            return 10 * it.levelReq;
        }

        /** The money 3/35 (0x323), typeCode 0: int copper; typeCode 3: int gold coupons. */
        void sendMoney() throws IOException {
            this.send(0x0323, 0, new Out().s32(this.character.money));
            this.send(0x0323, 3, new Out().s32(this.character.coupons));
        }

        /**
         * Group 5, the NPC services (requests carry the NPC's group and slot). 5/0 goods -> 5/1
         * typeCode 0-2, byte discount (100 none), byte count, items; 5/2 buy -> 5/3 typeCode 0 and
         * the item, 4 too little money, 5 bag full; 5/6 sell (typeCode 7-9 every white, blue or
         * yellow piece of equipment) -> 5/7 typeCode, short count, {short id, byte result 0 sold,
         * 1 none, 2 worthless, 3 not for sale}; 5/48 special shop -> 5/49 typeCode 0, short
         * count, {short offer, item, byte price type, int price}; 5/50 -> 5/51 typeCode, str;
         * 5/72 gift code -> 5/73 str; 5/96 buyback -> 5/97 typeCode 0, byte count, {item, int
         * price}; 5/98 -> 5/99 typeCode, str; 5/114 jobs -> 5/115 byte count, {byte id, str
         * name, str text}, int price; 5/116 -> 5/117 typeCode, str.
         */
        void npcService(Frame f) throws IOException {
            Character c = this.character;
            if (c == null) {
                return;
            }
            switch (f.command()) {
                case 0: {
                    int status = npcStatus(f.u8(), f.u8(), 0x1);
                    Out o = new Out();
                    if (status == 0) {
                        o.u8(100).u8(GOODS.length);
                        for (int i = 0; i < GOODS.length; i++) {
                            Item it = this.goods(i, 1);
                            it.id = 101 + i;
                            writeItem(o, it);
                        }
                    }
                    this.send(0x0501, status, o);
                    return;
                }
                case 2: {
                    int status = npcStatus(f.u8(), f.u8(), 0x1);
                    int index = f.s16() - 101;
                    int count = Math.max(1, f.u8());
                    if (status == 0 && (index < 0 || index >= GOODS.length)) {
                        status = 3;
                    }
                    Item it = status == 0 ? this.goods(index, count) : null;
                    if (it != null && c.money < price(it) * count) {
                        status = 4;
                    } else if (it != null && this.bag().size() >= BAG_CAPACITY) {
                        status = 5;
                    }
                    Out o = new Out();
                    if (status == 0) {
                        c.money -= price(it) * count;
                        this.bag().add(it);
                        writeItem(o, it);
                    }
                    this.send(0x0503, status, o);
                    this.sendMoney();
                    return;
                }
                case 6: {
                    int status = npcStatus(f.u8(), f.u8(), 0x1);
                    List<int[]> results = new ArrayList<int[]>();
                    if (status == 0 && f.typeCode >= 7 && f.typeCode <= 9) {
                        int colour = f.typeCode == 7 ? 0 : f.typeCode == 8 ? 4 : 3;
                        for (Item it : new ArrayList<Item>(this.bag())) {
                            if (it.identified && it.quality == colour && (it.flags & 32) != 0) {
                                results.add(new int[] {it.id, this.sell(it, it.count)});
                            }
                        }
                    } else if (status == 0) {
                        int n = f.s16();
                        for (int i = 0; i < n; i++) {
                            Item it = this.bagItem(f.s16());
                            int amount = f.u8();
                            results.add(new int[] {it == null ? 0 : it.id, it == null ? 1 : this.sell(it, amount)});
                        }
                    }
                    Out o = new Out().s16(results.size());
                    for (int[] r : results) {
                        o.s16(r[0]).u8(r[1]);
                    }
                    this.send(0x0507, status, o);
                    this.sendMoney();
                    return;
                }
                case 48: {
                    int status = npcStatus(f.u8(), f.u8(), 0x8000);
                    Out o = new Out();
                    if (status == 0) {
                        o.s16(OFFERS.length);
                        for (int i = 0; i < OFFERS.length; i++) {
                            Item it = this.goods(OFFERS[i][0], 1);
                            it.id = 101 + OFFERS[i][0];
                            o.s16(i + 1);
                            writeItem(o, it);
                            o.u8(OFFERS[i][1]).s32(OFFERS[i][2]);
                        }
                    }
                    this.send(0x0531, status, o);
                    return;
                }
                case 50: {
                    int status = npcStatus(f.u8(), f.u8(), 0x8000);
                    int offer = f.s16() - 1;
                    f.s16();
                    int count = Math.max(1, f.u8());
                    String text;
                    if (status != 0 || offer < 0 || offer >= OFFERS.length) {
                        status = Math.max(status, 1);
                        text = "This is not on sale here.";
                    } else {
                        int cost = OFFERS[offer][2] * count;
                        boolean coupons = OFFERS[offer][1] == 1;
                        if ((coupons ? c.coupons : c.money) < cost) {
                            status = 4;
                            text = coupons ? "You do not have enough gold coupons." : "You do not have enough money.";
                        } else if (this.bag().size() >= BAG_CAPACITY) {
                            status = 5;
                            text = "Your bag is full.";
                        } else {
                            if (coupons) {
                                c.coupons -= cost;
                            } else {
                                c.money -= cost;
                            }
                            Item it = this.goods(OFFERS[offer][0], count);
                            this.bag().add(it);
                            this.sendAdded(it);
                            text = "Bought " + count + " x " + it.name + ".";
                        }
                    }
                    this.send(0x0533, status, new Out().str(text));
                    this.sendMoney();
                    return;
                }
                case 72: {
                    int npc = npcStatus(f.u8(), f.u8(), 0x10000);
                    String code = f.str().toUpperCase();
                    String gift = null;
                    for (String[] g : GIFT_CODES) {
                        if (g[0].equals(code)) {
                            gift = g[1];
                        }
                    }
                    String text;
                    if (npc != 0 || gift == null) {
                        text = "This gift code is not valid.";
                    } else if (this.account.redeemed.contains(code)) {
                        text = "This gift code has already been redeemed.";
                    } else if (this.bag().size() >= BAG_CAPACITY) {
                        text = "Your bag is full.";
                    } else {
                        this.account.redeemed.add(code);
                        for (int i = 0; i < GOODS.length; i++) {
                            if (GOODS[i][0].equals(gift)) {
                                Item it = this.goods(i, 1);
                                this.bag().add(it);
                                this.sendAdded(it);
                            }
                        }
                        text = "Gift received: " + gift + ".";
                    }
                    this.send(0x0549, 0, new Out().str(text));
                    return;
                }
                case 96: {
                    int status = npcStatus(f.u8(), f.u8(), 0x1);
                    Out o = new Out();
                    if (status == 0) {
                        o.u8(c.sold.size());
                        for (int i = 0; i < c.sold.size(); i++) {
                            writeItem(o, c.sold.get(i));
                            o.s32(c.soldPrices.get(i));
                        }
                    }
                    this.send(0x0561, status, status == 0 ? o : new Out().str("There is nothing to buy back here."));
                    return;
                }
                case 98: {
                    int status = npcStatus(f.u8(), f.u8(), 0x1);
                    int id = f.s16();
                    int at = -1;
                    for (int i = 0; i < c.sold.size(); i++) {
                        if (c.sold.get(i).id == id) {
                            at = i;
                        }
                    }
                    String text;
                    if (status != 0 || at < 0) {
                        status = Math.max(status, 1);
                        text = "That item is no longer here.";
                    } else if (c.money < c.soldPrices.get(at)) {
                        status = 4;
                        text = "You do not have enough money to buy it back.";
                    } else if (this.bag().size() >= BAG_CAPACITY) {
                        status = 5;
                        text = "Your bag is full.";
                    } else {
                        Item it = c.sold.remove(at);
                        c.money -= c.soldPrices.remove(at);
                        this.bag().add(it);
                        this.sendAdded(it);
                        text = it.name + " is back in your bag.";
                    }
                    this.send(0x0563, status, new Out().str(text));
                    this.sendMoney();
                    return;
                }
                case 114: {
                    int k = Math.max(1, Math.min(5, c.face));
                    Out o = new Out().u8(2);
                    for (int j = 2 * k - 1; j <= 2 * k; j++) {
                        o.u8(j).str(JOBS[j - 1]).str("The " + JOBS[j - 1] + " path of the class.");
                    }
                    this.send(0x0573, 0, o.s32(JOB_CHANGE_COST));
                    return;
                }
                case 116: {
                    int status = npcStatus(f.u8(), f.u8(), 0x80000000);
                    int job = f.u8();
                    int k = Math.max(1, Math.min(5, c.face));
                    String text;
                    if (status != 0 || job < 2 * k - 1 || job > 2 * k) {
                        status = Math.max(status, 3);
                        text = "That job is not open to you.";
                    } else if (c.job != 0) {
                        status = 4;
                        text = "You have already changed your job to " + JOBS[c.job - 1] + ".";
                    } else if (c.money < JOB_CHANGE_COST) {
                        status = 5;
                        text = "You do not have enough money.";
                    } else {
                        c.money -= JOB_CHANGE_COST;
                        c.job = job;
                        text = "You are now a " + JOBS[job - 1] + ".";
                    }
                    this.send(0x0575, status, new Out().str(text));
                    this.sendMoney();
                    return;
                }
                default:
                    return;
            }
        }

        /** Sells an amount of a bag item: its result code (0 sold, 2 worthless); the money goes up and the buyback list takes it. */
        int sell(Item it, int amount) throws IOException {
            amount = Math.max(1, Math.min(amount, it.count));
            int paid = price(it) * amount;
            if (paid == 0) {
                return 2;
            }
            Character c = this.character;
            c.money += paid;
            Item back = it;
            if (amount < it.count) {
                it.count -= amount;
                back = new Item(this.newItemId(), it.name, it.category);
                back.flags = it.flags;
                back.quality = it.quality;
                back.levelReq = it.levelReq;
                back.identified = it.identified;
                back.sortOrder = it.sortOrder;
                back.count = amount;
            } else {
                this.bag().remove(it);
            }
            c.sold.add(back);
            c.soldPrices.add(paid);
            return 0;
        }

        /**
         * Group 0x17, online events. 23/0 -> 0x1701: int event id (-1 when none runs), str name.
         * 23/2 (short id) -> 0x1703: str description. 23/4 -> 0x1705: two lists, each byte
         * count, count x {int id, str name, str value}. 23/6 (byte list, byte id) -> 0x1707: str
         * the row's detail.
         */
        void events(Frame f) throws IOException {
            Event e;
            synchronized (this.server.world) {
                e = this.server.world.event;
            }
            switch (f.command()) {
                case 0:
                    this.send(0x1701, 0, e == null ? new Out().s32(-1) : new Out().s32(e.id).str(e.name));
                    return;
                case 2: {
                    int id = f.s16();
                    this.send(0x1703, 0, new Out().str(e != null && e.id == id ? e.description : "The event has ended."));
                    return;
                }
                case 4: {
                    Out o = new Out();
                    for (String[][] list : e == null ? new String[][][] {{}, {}} : new String[][][] {e.entries, e.refs}) {
                        o.u8(list.length);
                        for (int i = 0; i < list.length; i++) {
                            o.s32(i + 1).str(list[i][0]).str(list[i][1]);
                        }
                    }
                    this.send(0x1705, 0, o);
                    return;
                }
                case 6: {
                    int list = f.u8();
                    int id = f.u8();
                    String[][] rows = e == null ? new String[0][] : list == 0 ? e.entries : e.refs;
                    this.send(0x1707, 0, new Out().str(id >= 1 && id <= rows.length ? rows[id - 1][2] : "No such row."));
                    return;
                }
                default:
                    return;
            }
        }

        /** A monster of a character's map (ItemBag's monster record) and what a battle with it takes and gives. */
        static final class Monster {
            int id;
            int kind;
            String name;
            int x;
            int y;
            int maxHp;
            int attack;
            int defense;
            int exp;
            int money;
            boolean alive = true;

            Monster(int id, int kind, String name, int tileX, int tileY, int maxHp, int attack, int defense, int exp, int money) {
                this.id = id;
                this.kind = kind;
                this.name = name;
                this.x = tileX * TILE + TILE / 2;
                this.y = tileY * TILE + TILE / 2;
                this.maxHp = maxHp;
                this.attack = attack;
                this.defense = defense;
                this.exp = exp;
                this.money = money;
            }
        }

        /** A running battle: the character's side in slot 0, the monster in slot 50, the hp and mp of both. */
        static final class Battle {
            static final int HERO = 0;
            static final int FOE = 50;
            Monster monster;
            int foeHp;
            int hp;
            int maxHp;
            int mp;
            int maxMp;
            boolean over;
        }

        /** The monster part of the map header: byte count, then per living monster short id, short kind, byte type, byte attack type, byte aggressive, short x, short y. */
        void monsters(Out h) {
            Character c = this.character;
            if (c.monsters == null) {
                c.monsters = new ArrayList<Monster>();
                c.monsters.add(new Monster(1, 20, "Slime", 13, 10, 30, 12, 2, 20, 150));
            }
            int alive = 0;
            for (Monster m : c.monsters) {
                alive += m.alive ? 1 : 0;
            }
            h.u8(alive);
            for (Monster m : c.monsters) {
                if (m.alive) {
                    h.s16(m.id).s16(m.kind).u8(1).u8(0).u8(0).s16(m.x).s16(m.y);
                }
            }
        }

        /**
         * A position sync whose walk since the last one went onto or next to a living monster's
         * tile starts a battle with it (the walk is taken as the straight line between the two).
         */
        void encounter() throws IOException {
            Character c = this.character;
            int tx = c.x / TILE;
            int ty = c.y / TILE;
            int fromX = c.syncTileX < 0 ? tx : c.syncTileX;
            int fromY = c.syncTileX < 0 ? ty : c.syncTileY;
            boolean moved = tx != c.syncTileX || ty != c.syncTileY;
            c.syncTileX = tx;
            c.syncTileY = ty;
            if (!moved || c.battle != null || c.monsters == null) {
                return;
            }
            int steps = Math.max(Math.abs(tx - fromX), Math.abs(ty - fromY));
            for (int i = 1; i <= steps; i++) {
                int x = fromX + (tx - fromX) * i / steps;
                int y = fromY + (ty - fromY) * i / steps;
                for (Monster m : c.monsters) {
                    if (m.alive && Math.abs(m.x / TILE - x) <= 1 && Math.abs(m.y / TILE - y) <= 1) {
                        this.startBattle(m);
                        return;
                    }
                }
            }
        }

        /**
         * 16/23 (0x1017), typeCode 0 (not a watched battle): int command time in ms, int round
         * timer, str overlay text, then NodeTable: str name, byte count, per unit byte slot, byte
         * kind; kind 0 the Member record, byte hair, HeroAssets, int hp, int maxHp; kind 1 int
         * key, str label, int scale, int value, byte rank, short power, short range, int hp, int maxHp.
         */
        void startBattle(Monster m) throws IOException {
            Character c = this.character;
            Battle b = new Battle();
            b.monster = m;
            b.foeHp = m.maxHp;
            b.maxHp = 80 + 20 * c.level;
            b.hp = b.maxHp;
            b.maxMp = 40 + 10 * c.level;
            b.mp = b.maxMp;
            c.battle = b;
            Out o = new Out().s32(30000).s32(30).str("").str("Map " + c.map).u8(2);
            o.u8(Battle.HERO).u8(0).s32(c.id).str(c.name).u8(c.gender).u8(c.face).u8(c.body).u8(0).u8(0).s32(0).u8(0).u8(0);
            o.u8(c.colour).u8(c.gender);
            for (int i = 0; i < 8; i++) {
                o.u8(0);
            }
            o.s32(b.hp).s32(b.maxHp);
            o.u8(Battle.FOE).u8(1).s32(m.kind).str(m.name).s32(1).s32(m.exp).u8(0).s16(m.attack).s16(1).s32(b.foeHp).s32(m.maxHp);
            this.send(0x1017, 0, o);
        }

        /** Group 16, the battle: round data 0x1020, the round's actions 0x1018, leaving 0x1026. */
        void battle(Frame f) throws IOException {
            Character c = this.character;
            Battle b = c == null ? null : c.battle;
            switch (f.command()) {
                case 0x20:
                    if (b != null) {
                        this.sendRound(b);
                    }
                    return;
                case 0x18:
                    if (b != null && !b.over) {
                        this.playRound(c, b, f);
                    }
                    return;
                case 0x26:
                    if (b != null) {
                        c.battle = null;
                        this.enterMap();
                        if (b.foeHp <= 0) {
                            this.dropLoot(b);
                        }
                    }
                    return;
                default:
                    return;
            }
        }

        /**
         * 16/33 (0x1021) as ScriptData.parse reads it: short battle kind (2, escape allowed),
         * byte count of {byte slot, int hp, int mp}, no buff groups, byte count of slots out of
         * the battle, no status entries, two empty command rules.
         */
        void sendRound(Battle b) throws IOException {
            Out o = new Out().s16(2).u8(2);
            o.u8(Battle.HERO).s32(b.hp).s32(b.mp);
            o.u8(Battle.FOE).s32(b.foeHp).s32(0);
            o.u8(0);
            o.u8(b.foeHp <= 0 ? 1 : 0);
            if (b.foeHp <= 0) {
                o.u8(Battle.FOE);
            }
            o.u8(0).u8(0).u8(0);
            this.send(0x1021, 0, o);
        }

        /** A floating number of ScriptData/ActorDef: byte kind (0 hp, 1 mp), byte style, int amount taken off. */
        static void text(Out o, int kind, int amount) {
            o.u8(kind).u8(0).s32(amount);
        }

        /**
         * One attack entry of 0x1019 (ActorDef version 1): byte slot, byte type 1, short skill id,
         * header text (the mp spent), one target group {slot, one hp text, no icons, 0}, two
         * anchors, no icons, two texts, tail byte, no data bytes.
         */
        static void attackEntry(Out o, int slot, int skill, int mpCost, int target, int damage) {
            o.u8(slot).u8(1).s16(skill);
            text(o, 1, mpCost);
            o.u8(1).u8(target).u8(1);
            text(o, 0, damage);
            o.u8(0).u8(0);
            text(o, 0, 0);
            text(o, 0, 0);
            o.u8(0);
            text(o, 0, 0);
            text(o, 0, 0);
            o.u8(0).u8(0);
        }

        /**
         * 16/24 (0x1018): byte action (1 attack or skill, 2 item, 3 escape, 4 defend), for 1 and 2
         * short id and byte target slot, then the partner's action the same way. Answers 16/25
         * (0x1019) as ActorTable reads it: byte effect count 0, byte entry count, the entries; a
         * won or lost battle then gets its result 16/37 (0x1025), an escape the close 16/35 (0x1023).
         */
        void playRound(Character c, Battle b, Frame f) throws IOException {
            int action = f.u8();
            int id = 0;
            if (action == 1 || action == 2) {
                id = f.s16();
                f.u8();
            }
            Monster m = b.monster;
            Out entries = new Out();
            int count = 0;
            boolean defending = false;
            boolean escaped = false;
            if (action == 1) {
                int attack = 10 + 2 * c.level;
                int mpCost = id == 999 ? 0 : 5 * id;
                if (mpCost > b.mp) {
                    mpCost = 0;
                } else if (id != 999) {
                    attack = attack * 3 / 2;
                }
                int damage = Math.max(1, attack - m.defense);
                b.mp -= mpCost;
                b.foeHp -= damage;
                attackEntry(entries, Battle.HERO, id, mpCost, Battle.FOE, damage);
                count++;
            } else if (action == 3 || action == 4) {
                escaped = action == 3;
                defending = action == 4;
                entries.u8(Battle.HERO).u8(3).u8(escaped ? 1 : 0).u8(0);
                count++;
            }
            if (b.foeHp > 0 && !escaped) {
                int damage = Math.max(1, m.attack - (5 + c.level));
                if (defending) {
                    damage = Math.max(1, damage / 2);
                }
                b.hp -= damage;
                attackEntry(entries, Battle.FOE, 999, 0, Battle.HERO, damage);
                count++;
            }
            this.send(0x1019, 0, new Out().u8(0).u8(count).raw(entries.toBytes()));
            if (escaped) {
                b.over = true;
                c.battle = null;
                this.send(0x1023, 0, new byte[0]);
                this.enterMap();
            } else if (b.foeHp <= 0 || b.hp <= 0) {
                b.over = true;
                boolean won = b.foeHp <= 0;
                if (won) {
                    m.alive = false;
                    c.money += m.money;
                }
                // BattleResultPanel type 0: str title, int bonus, int exp, byte style, int money, byte entry count, byte line count, lines {str, byte colour}
                Out r = new Out().u8(0).str(won ? "Victory" : "Defeat").s32(won ? m.exp : 0);
                r.s32(won ? m.exp : 0).u8(0).s32(won ? m.money : 0).u8(0);
                r.u8(1).str(won ? m.name + " defeated" : "Defeated by " + m.name).u8(0);
                this.send(0x1025, 0, r);
            }
        }

        /** What a slain monster left: the items on one tile of the map. */
        static final class LootPile {
            int tileX;
            int tileY;
            List<Item> items = new ArrayList<Item>();
        }

        /**
         * 115/1 (0x7301), typeCode 0, for a won battle: byte 0, byte 0, int money, int exp shown
         * over the hero, int mercenary exp, byte 1 (a pile follows), byte tile x, byte tile y, byte
         * item count, the items (ItemData); the pile lies where the character stands.
         */
        void dropLoot(Battle b) throws IOException {
            Character c = this.character;
            LootPile pile = new LootPile();
            pile.tileX = c.x / TILE;
            pile.tileY = c.y / TILE;
            int id = this.newItemId();
            Item jelly = new Item(id, b.monster.name + " Jelly", 10);
            jelly.count = 2;
            jelly.flags = 1 | 32;
            Item charm = new Item(id + 1, "Bone Charm", 10);
            charm.flags = 32;
            pile.items.add(jelly);
            pile.items.add(charm);
            c.loot = pile;
            Out o = new Out().u8(0).u8(0).s32(b.monster.money).s32(b.monster.exp).s32(0);
            o.u8(1).u8(pile.tileX).u8(pile.tileY).u8(pile.items.size());
            for (Item it : pile.items) {
                writeItem(o, it);
            }
            this.send(0x7301, 0, o);
        }

        /** Group 115: the look of a monster kind 0x7306 {short kind} -> 0x7307 {short kind, short sprite id}. */
        void combat(Frame f) throws IOException {
            switch (f.command()) {
                case 4:
                    this.takeLoot(f);
                    return;
                case 6: {
                    int kind = f.s16();
                    // every monster kind of the stand-in is drawn with the sprite set of its own number
                    this.send(0x7307, 0, new Out().s16(kind).s16(kind));
                    return;
                }
                default:
                    return;
            }
        }

        /**
         * Group 20, the bag's forge actions (GuildInfoPacket). 20/4 short id, disassemble: reply
         * 20/5 str text. 20/6 short item, short gem, inlay: reply 20/7 typeCode 0 str text + the
         * item, else typeCode 1 str reason. 20/54 short id, remove the gems: reply 20/55 str
         * text. Bag changes go out first as 3/1.
         */
        void bagForge(Frame f) throws IOException {
            if (this.character == null) {
                return;
            }
            List<Item> bag = this.bag();
            Item it = this.bagItem(f.s16());
            switch (f.command()) {
                case 4:
                    if (it == null || it.quality == 0 || it.category < 100 || it.category > 500) {
                        this.send(0x1405, 0, new Out().str("Không thể phân giải vật phẩm này."));
                        return;
                    }
                    bag.remove(it);
                    this.sendTaken(it, it.count);
                    this.send(0x1405, 0, new Out().str("Đã phân giải【" + it.name + "】."));
                    return;
                case 6: {
                    Item gem = this.bagItem(f.s16());
                    String reason = null;
                    if (it == null || gem == null) {
                        reason = "Vật phẩm không tồn tại.";
                    } else if (gem.category != 500 && gem.category != 600 && gem.category != 700) {
                        reason = "Đây không phải là đá quý.";
                    } else if (!it.identified || it.gems.size() >= it.sockets) {
                        reason = "Không còn ổ cắm trống.";
                    }
                    if (reason != null) {
                        this.send(0x1407, 1, new Out().str(reason));
                        return;
                    }
                    it.gems.add(gem.name);
                    gem.count--;
                    if (gem.count == 0) {
                        bag.remove(gem);
                    }
                    this.sendTaken(gem, 1);
                    Out o = new Out().str("【" + gem.name + "】 đã được khảm vào【" + it.name + "】.");
                    writeItem(o, it);
                    this.send(0x1407, 0, o);
                    return;
                }
                case 54:
                    if (it == null || it.gems.isEmpty()) {
                        this.send(0x1437, 0, new Out().str("Không có đá quý để loại bỏ."));
                        return;
                    }
                    it.gems.clear();
                    this.sendTaken(it, it.count);
                    this.sendAdded(it);
                    this.send(0x1437, 0, new Out().str("Đá quý của【" + it.name + "】đã bị loại bỏ."));
                    return;
                default:
                    return;
            }
        }

        /** Any character by id, on any account; null when there is none. */
        Character byId(int id) {
            World w = this.server.world;
            synchronized (w) {
                for (Account a : w.accounts.values()) {
                    for (Character c : a.characters) {
                        if (c.id == id) {
                            return c;
                        }
                    }
                }
            }
            return null;
        }

        /** Online: the character of this session, or the other player the stand-in holds. */
        boolean online(Character c) {
            return c == this.character || c == this.peer();
        }

        /**
         * Group 0x0D, friends. 13/0 typeCode 0 friend / 1 blacklist: int id, str name; reply 13/1
         * typeCode 0 done, 1 self as friend, 2 self blacklisted, 3 already a friend, 4 already
         * blacklisted. 13/2 typeCode 0 friend / 1 blacklist: int id, removes; reply 13/3. 13/4
         * friend list, reply 13/5: short count, per friend int id, str name, byte referrer, byte
         * online, when online str place, byte rank, int level. 13/6 blacklist, reply 13/7: short
         * count, per entry int id, str name, byte online, when online str place, int level, byte
         * rank. 13/8 clears the blacklist. 13/9 byte 0 set / 1 cancel, int id: the referrer;
         * reply 13/16 typeCode 0 done / 1 refused, str text. 13/17 rebates, reply 13/18: int
         * gold total, int coupon total, short count, per referee int id, str name, str detail, int
         * rebate, byte 0 gold.
         */
        void friends(Frame f) throws IOException {
            Character me = this.character;
            if (me == null) {
                return;
            }
            this.peer();
            switch (f.command()) {
                case 0: {
                    int kind = f.typeCode;
                    int id = f.s32();
                    Character c = this.byId(id);
                    if (c == null) {
                        c = this.named(f.str());
                    }
                    int result;
                    List<Integer> list = kind == 0 ? me.friends : me.blacklist;
                    if (c == me) {
                        result = kind == 0 ? 1 : 2;
                    } else if (c == null) {
                        return;
                    } else if (list.contains(c.id)) {
                        result = kind == 0 ? 3 : 4;
                    } else {
                        list.add(c.id);
                        // a player is a friend or blacklisted, not both
                        (kind == 0 ? me.blacklist : me.friends).remove(Integer.valueOf(c.id));
                        if (kind == 1 && me.referrer == c.id) {
                            me.referrer = 0;
                        }
                        result = 0;
                    }
                    this.send(0x0D01, result, new byte[0]);
                    return;
                }
                case 2: {
                    int kind = f.typeCode;
                    int id = f.s32();
                    (kind == 0 ? me.friends : me.blacklist).remove(Integer.valueOf(id));
                    if (kind == 0 && me.referrer == id) {
                        me.referrer = 0;
                    }
                    this.send(0x0D03, kind, new byte[0]);
                    return;
                }
                case 4: {
                    Out o = new Out().s16(me.friends.size());
                    for (int id : me.friends) {
                        Character c = this.byId(id);
                        o.s32(id).str(c.name).u8(me.referrer == id ? 1 : 0).u8(this.online(c) ? 1 : 0);
                        if (this.online(c)) {
                            o.str("Map " + c.map).u8(0).s32(c.level);
                        }
                    }
                    this.send(0x0D05, 0, o);
                    return;
                }
                case 6: {
                    Out o = new Out().s16(me.blacklist.size());
                    for (int id : me.blacklist) {
                        Character c = this.byId(id);
                        o.s32(id).str(c.name).u8(this.online(c) ? 1 : 0);
                        if (this.online(c)) {
                            o.str("Map " + c.map).s32(c.level).u8(0);
                        }
                    }
                    this.send(0x0D07, 0, o);
                    return;
                }
                case 8:
                    me.blacklist.clear();
                    return;
                case 9: {
                    int kind = f.u8();
                    int id = f.s32();
                    Character c = this.byId(id);
                    if (c == null || !me.friends.contains(id)) {
                        this.send(0x0D10, 1, new Out().str("Only a friend can be your referrer."));
                    } else if (kind == 0) {
                        me.referrer = id;
                        this.send(0x0D10, 0, new Out().str(c.name + " is now your referrer."));
                    } else if (me.referrer == id) {
                        me.referrer = 0;
                        this.send(0x0D10, 0, new Out().str(c.name + " is no longer your referrer."));
                    } else {
                        this.send(0x0D10, 1, new Out().str(c.name + " is not your referrer."));
                    }
                    return;
                }
                case 17: {
                    int gold = 0;
                    Out rows = new Out();
                    int count = 0;
                    World w = this.server.world;
                    synchronized (w) {
                        for (Account a : w.accounts.values()) {
                            for (Character c : a.characters) {
                                if (c.referrer == me.id) {
                                    int rebate = 0;
                                    for (int[] r : c.rebates) {
                                        rebate += r[1];
                                    }
                                    gold += rebate;
                                    rows.s32(c.id).str(c.name).str("Level " + c.level).s32(rebate).u8(0);
                                    count++;
                                }
                            }
                        }
                    }
                    this.send(0x0D12, 0, new Out().s32(gold).s32(0).s16(count).raw(rows.toBytes()));
                    return;
                }
                default:
                    return;
            }
        }

        /**
         * The character's record as CharacterData.read and ActorEntity.read take it (reply 0/25
         * and 2/1): strength, agility, energy and vitality in CharacterData's four stat fields,
         * the unspent stat points in its first speed field.
         */
        void writeStats(Out o) {
            Character c = this.character;
            int maxHp = 80 + 20 * c.level;
            int maxMp = 40 + 10 * c.level;
            // CharacterData: code, name, class, camp, hair, body, flag; level, exp, exp to the next
            // level, flags; base, bonus and rate of attack; mask; base, bonus and rate of defense;
            // strength, agility, energy, vitality; three speeds (the first the unspent points); max level, max exp, max skill.
            o.s32(c.id).str(c.name).u8(c.face).u8(c.gender).u8(c.colour).u8(c.body).u8(0);
            o.s32(c.level).s32(0).s32(100 * c.level).s32(0);
            o.s32(10 + 2 * c.level).s32(0).s16(0);
            o.s32(0);
            o.s32(5 + c.level).s32(0).s16(0);
            o.s32(c.attributes[0]).s32(c.attributes[1]).s32(c.attributes[2]).s32(c.attributes[3]);
            o.s16(c.statPoints).s16(0).s16(0).s16(99).s16(0).s16(0);
            // ActorEntity: state, hp, maxHp, mp, maxMp
            o.u8(0).s32(maxHp).s32(maxHp).s32(maxMp).s32(maxMp);
            // statPoints, skillPoints, strength, dexterity, vitality, energy
            o.s32(c.statPoints).s32(0).s32(c.attributes[0]).s32(c.attributes[1]).s32(c.attributes[3]).s32(c.attributes[2]);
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
        }

        /**
         * Group 2, the stat and title parts (GameStateMessage). 2/2 four shorts, the points added
         * to strength, agility, energy and vitality: the record again as 2/1 when they are spent,
         * then 2/3 typeCode 0 (done) or 1 (not enough points) and 2/5. 2/40: the titles panel's
         * tables as 2/41. 2/53 byte tab kind, byte row or id: the row's text as 2/54.
         */
        void characterState(Frame f) throws IOException {
            Character c = this.character;
            if (c == null) {
                return;
            }
            switch (f.command()) {
                case 2: {
                    int[] add = new int[4];
                    int sum = 0;
                    for (int i = 0; i < 4; i++) {
                        add[i] = f.s16();
                        sum += add[i];
                    }
                    int result = 0;
                    for (int i = 0; i < 4; i++) {
                        if (add[i] < 0) {
                            result = 1;
                        }
                    }
                    if (sum > c.statPoints) {
                        result = 1;
                    }
                    if (result == 0) {
                        for (int i = 0; i < 4; i++) {
                            c.attributes[i] += add[i];
                        }
                        c.statPoints -= sum;
                        Out o = new Out();
                        this.writeStats(o);
                        this.send(0x0201, 0, o);
                    }
                    this.send(0x0203, result, new byte[0]);
                    this.send(0x0205, 0, new byte[0]);
                    return;
                }
                case 0x28: {
                    // 2/41: the titles (byte count, per title byte kind, str name, str effect,
                    // byte 1 when it can be worn), the same titles with how they were earned and
                    // the same flags, then the honours (byte count, per row byte kind, str name,
                    // str value, byte sub kind, byte id).
                    Out o = new Out().u8(c.titles.length);
                    for (int i = 0; i < c.titles.length; i++) {
                        o.u8(0).str(c.titles[i][0]).str(c.titles[i][1]).u8(i == c.title ? 0 : 1);
                    }
                    o.u8(c.titles.length);
                    for (int i = 0; i < c.titles.length; i++) {
                        o.u8(0).str(c.titles[i][0]).str(c.titles[i][2]).u8(i == c.title ? 0 : 1);
                    }
                    o.u8(2);
                    o.u8(0).str("Cấp độ").str(String.valueOf(c.level)).u8(0).u8(1);
                    o.u8(0).str("Danh hiệu").str(c.titles[c.title][0]).u8(0).u8(2);
                    this.send(0x0229, 0, o);
                    return;
                }
                case 0x35: {
                    // 2/54 str text: a=1 a title of tab 0 (worn, or asked to be worn), a=0 how a
                    // title was earned, a=2 an honour by its id.
                    int a = f.s8();
                    int b = f.s8();
                    String text;
                    if (a == 2) {
                        text = b == 1 ? "Cấp độ hiện tại: " + c.level : "Danh hiệu đang đeo: " + c.titles[c.title][0];
                    } else if (b < 0 || b >= c.titles.length) {
                        text = "Không có danh hiệu này.";
                    } else if (a == 1) {
                        c.titleAsked = b;
                        text = b == c.title ? "【" + c.titles[b][0] + "】 đang được đeo. Hiệu quả: " + c.titles[b][1]
                                : "Đeo danh hiệu【" + c.titles[b][0] + "】? Hiệu quả: " + c.titles[b][1];
                    } else {
                        text = "【" + c.titles[b][0] + "】: " + c.titles[b][2];
                    }
                    this.send(0x0236, 0, new Out().str(text));
                    return;
                }
                case 6: {
                    // 2/6 byte mode, 4 zero bytes, int id: another player's equipment as 2/7,
                    // typeCode 1 when that player is not online
                    f.u8();
                    f.s32();
                    Character other = this.byId(f.s32());
                    if (other == null || !this.online(other)) {
                        this.send(0x0207, 1, new byte[0]);
                        return;
                    }
                    this.send(0x0207, 0, this.equipmentView(other));
                    return;
                }
                default:
                    return;
            }
        }

        /** A team: its members in order of joining, the leader, the loot mode, the size it may reach. */
        static final class Team {
            final List<Character> members = new ArrayList<Character>();
            Character leader;
            int loot;
            int size = 4;
        }

        /**
         * The team roster 9/37: byte mode (1 = a large team), byte loot mode, byte count, per
         * member int id, str name, int level, byte rank, three bytes unused, byte online, str
         * place, byte leader. An empty roster when the character has no team.
         */
        void sendRoster() throws IOException {
            Team t = this.character.team;
            Out o = new Out();
            if (t == null) {
                this.send(0x0925, 0, o.u8(0).u8(0).u8(0));
                return;
            }
            o.u8(t.size > 4 ? 1 : 0).u8(t.loot).u8(t.members.size());
            for (Character c : t.members) {
                o.s32(c.id).str(c.name).s32(c.level).u8(0).u8(0).u8(0).u8(0).u8(this.online(c) ? 1 : 0)
                        .str(this.online(c) ? "Map " + c.map : "").u8(c == t.leader ? 1 : 0);
            }
            this.send(0x0925, 0, o);
        }

        /** Takes a character out of its team; a team left with one member is disbanded. */
        static void leave(Character c) {
            Team t = c.team;
            if (t == null) {
                return;
            }
            t.members.remove(c);
            c.team = null;
            if (t.members.size() == 1) {
                t.members.get(0).team = null;
                t.members.clear();
            } else if (t.leader == c && !t.members.isEmpty()) {
                t.leader = t.members.get(0);
            }
        }

        /**
         * Group 9, team. 9/0 byte 0, int 0, int target: invite. The other player the stand-in
         * holds answers at once: it joins (9/7 typeCode 0, str its name, then the roster) unless it
         * is in another team or has the inviter on its blacklist (9/7 typeCode 1); a full team gets
         * 9/71 typeCode 2. 9/20 leave (no reply). 9/22 int 0, int member: appoint the leader, reply
         * 9/25 typeCode 0 int member, then 9/23 typeCode 0 done, 1 no team, 2 not the leader, 3 no
         * such member, 4 already the leader. 9/32 int 0, int member: kick, reply 9/33 with the same
         * codes (4: oneself). 9/98 make the team a large one, reply 9/99 typeCode 0 str text (1
         * refused). 9/102 byte loot mode (0 team, 1 leader), reply 9/103 typeCode 0 byte mode.
         */
        void team(Frame f) throws IOException {
            Character me = this.character;
            if (me == null) {
                return;
            }
            Character peer = this.peer();
            Team t = me.team;
            switch (f.command()) {
                case 0: {
                    f.pos = f.payload.length - 4;
                    Character to = this.byId(f.s32());
                    if (to != peer || to == me) {
                        return;
                    }
                    if (t != null && t.members.size() >= t.size) {
                        this.send(0x0947, 2, new byte[0]);
                        return;
                    }
                    if ((to.team != null && to.team != t) || to.blacklist.contains(me.id)) {
                        this.send(0x0907, 1, new Out().str(to.name));
                        return;
                    }
                    if (to.team == t && t != null) {
                        return;
                    }
                    if (t == null) {
                        t = new Team();
                        t.leader = me;
                        t.members.add(me);
                        me.team = t;
                    }
                    t.members.add(to);
                    to.team = t;
                    this.send(0x0907, 0, new Out().str(to.name));
                    this.sendRoster();
                    return;
                }
                case 20:
                    leave(me);
                    return;
                case 22:
                case 32: {
                    f.pos = f.payload.length - 4;
                    Character c = this.byId(f.s32());
                    boolean kick = f.command() == 32;
                    int result;
                    if (t == null) {
                        result = 1;
                    } else if (t.leader != me) {
                        result = 2;
                    } else if (c == null || c.team != t) {
                        result = 3;
                    } else if (c == me) {
                        result = 4;
                    } else {
                        result = 0;
                    }
                    if (result == 0 && kick) {
                        leave(c);
                    } else if (result == 0) {
                        t.leader = c;
                        this.send(0x0919, 0, new Out().s32(c.id));
                    }
                    this.send(kick ? 0x0921 : 0x0917, result, new byte[0]);
                    return;
                }
                case 98:
                    if (t == null || t.leader != me) {
                        this.send(0x0963, 1, new Out().str("Only a team leader can do that."));
                    } else {
                        t.size = 8;
                        this.send(0x0963, 0, new Out().str("The team is now a large team of up to " + t.size + "."));
                    }
                    return;
                case 102:
                    if (t != null && t.leader == me) {
                        t.loot = f.u8();
                        this.send(0x0967, 0, new Out().u8(t.loot));
                    }
                    return;
                default:
                    return;
            }
        }

        /** The money a new guild costs its founder, in copper. */
        static final int GUILD_COST = 300;

        /**
         * Guild state 0x1303: typeCode 0 str guild name, byte rank (0 leader, 1 member), str
         * description, byte count of guild buffs (none); typeCode 1 when not in a guild.
         */
        void sendGuildState() throws IOException {
            Guild g = this.server.world.guildOf(this.character.name);
            if (g == null) {
                this.send(0x1303, 1, new byte[0]);
            } else {
                this.send(0x1303, 0, new Out().str(g.name).u8(g.leader.equals(this.character.name) ? 0 : 1).str(g.intro).u8(0));
                this.sendTitles(g);
            }
        }

        /** Guild titles 0x1329, typeCode 0: byte count, count x {byte level, str title, short members holding it}. */
        void sendTitles(Guild g) throws IOException {
            Out o = new Out().u8(g.titles.length);
            for (int i = 0; i < g.titles.length; i++) {
                int holders = 0;
                for (String m : g.members) {
                    holders += g.title(m) == i ? 1 : 0;
                }
                o.u8(i).str(g.titles[i]).s16(holders);
            }
            this.send(0x1329, 0, o);
        }

        /**
         * Group 0x13, the guild. 19/0 create (byte npc group, byte npc slot, str name) -> 0x1301
         * str message, then the guild state 0x1303 and the money. 19/6 guild detail (short id) ->
         * 0x1307 typeCode 0 int points, str intro; 1 no such guild. 19/34 members (short first,
         * byte rows) -> 0x1323: short total, short online, byte rows, rows {int id, str name, byte
         * colour kind, int contribution, byte title level, byte online}. 19/40 titles -> 0x1329
         * (sendTitles), typeCode 1 when not in a guild. 19/36 notice -> 0x1325 typeCode 0 as
         * MapInfo reads it (short id, int x, int y, str name, str leader, byte level, short
         * members, short capacity, str notice, str intro); 1 not in a guild. 19/80 disband (byte
         * npc group, byte npc slot) -> 0x1351 str message, then the guild state.
         */
        void guild(Frame f) throws IOException {
            if (this.character == null) {
                return;
            }
            World w = this.server.world;
            Character c = this.character;
            Guild g = w.guildOf(c.name);
            switch (f.command()) {
                case 0: {
                    f.u8();
                    f.u8();
                    String name = f.str();
                    String text;
                    synchronized (w) {
                        boolean taken = false;
                        for (Guild o : w.guilds.values()) {
                            taken |= o.name.equals(name);
                        }
                        if (g != null) {
                            text = "You are already in the guild " + g.name + ".";
                        } else if (name.length() == 0 || name.length() > 8) {
                            text = "A guild name has 1 to 8 characters.";
                        } else if (taken) {
                            text = "The guild " + name + " already exists.";
                        } else if (c.money < GUILD_COST) {
                            text = "Founding a guild costs " + GUILD_COST + " copper; you have " + c.money + ".";
                        } else {
                            g = new Guild();
                            g.id = w.nextGuildId++;
                            g.name = name;
                            g.leader = c.name;
                            g.members.add(c.name);
                            w.guilds.put(g.id, g);
                            c.money -= GUILD_COST;
                            text = "The guild " + name + " is founded.";
                        }
                    }
                    this.send(0x1301, 0, new Out().str(text));
                    this.sendGuildState();
                    this.sendMoney();
                    return;
                }
                case 6: {
                    Guild o = w.guilds.get(f.s16());
                    this.send(0x1307, o == null ? 1 : 0, o == null ? new Out() : new Out().s32(o.level * 100).str(o.intro));
                    return;
                }
                case 34: {
                    int first = f.s16();
                    int rows = f.u8();
                    List<String> members = g == null ? new ArrayList<String>() : g.members;
                    int count = Math.max(0, Math.min(rows, members.size() - first));
                    Out o = new Out().s16(members.size()).s16(members.size()).u8(count);
                    for (int i = 0; i < count; i++) {
                        String name = members.get(first + i);
                        o.s32(first + i + 1).str(name).u8(0).s32(0).u8(g.title(name)).u8(1);
                    }
                    this.send(0x1323, 0, o);
                    return;
                }
                case 40:
                    if (g == null) {
                        this.send(0x1329, 1, new byte[0]);
                    } else {
                        this.sendTitles(g);
                    }
                    return;
                case 36:
                    if (g == null) {
                        this.send(0x1325, 1, new byte[0]);
                    } else {
                        this.send(0x1325, 0, new Out().s16(g.id).s32(0).s32(0).str(g.name).str(g.leader).u8(g.level)
                                .s16(g.members.size()).s16(g.capacity()).str(g.notice).str(g.intro));
                    }
                    return;
                case 80: {
                    String text;
                    synchronized (w) {
                        if (g == null) {
                            text = "You are not in a guild.";
                        } else if (!g.leader.equals(c.name)) {
                            text = "Only the leader can disband the guild.";
                        } else {
                            w.guilds.remove(g.id);
                            text = "The guild " + g.name + " is disbanded.";
                        }
                    }
                    this.send(0x1351, 0, new Out().str(text));
                    this.sendGuildState();
                    return;
                }
                default:
                    return;
            }
        }

        /**
         * 115/4 (0x7304) {byte tile x, byte tile y, byte count, count x byte item id} takes items
         * of the pile into the bag. 115/5 (0x7305): typeCode 0 with byte count, {byte id, item};
         * typeCode 1 when no pile lies there any more, 2 when the bag has no room for them.
         */
        void takeLoot(Frame f) throws IOException {
            Character c = this.character;
            int tileX = f.u8();
            int tileY = f.u8();
            int count = f.u8();
            List<Item> taken = new ArrayList<Item>();
            LootPile pile = c.loot;
            for (int i = 0; i < count; i++) {
                int id = f.u8();
                if (pile != null && pile.tileX == tileX && pile.tileY == tileY) {
                    for (Item it : pile.items) {
                        if (it.id == id && !taken.contains(it)) {
                            taken.add(it);
                        }
                    }
                }
            }
            if (taken.isEmpty()) {
                this.send(0x7305, 1, new byte[0]);
                return;
            }
            if (this.bag().size() + taken.size() > BAG_CAPACITY) {
                this.send(0x7305, 2, new byte[0]);
                return;
            }
            Out o = new Out().u8(taken.size());
            for (Item it : taken) {
                pile.items.remove(it);
                this.bag().add(it);
                o.u8(it.id);
                writeItem(o, it);
            }
            if (pile.items.isEmpty()) {
                c.loot = null;
            }
            this.send(0x7305, 0, o);
        }

        /** The loan amounts in gold and the terms in days the bank offers. */
        static final int[] LOAN_AMOUNTS = {10, 50};
        static final int[] LOAN_TERMS = {7, 30};
        /** Deposit periods in days and their rates in 1/100 %. */
        static final int[][] DEPOSIT_RATES = {{7, 100}, {30, 500}};
        /** Gift cards per ingot. */
        static final int COUPONS_PER_INGOT = 2;

        static int loanRepay(int amount, int term) {
            return amount + Math.max(1, amount * term / 100);
        }

        /** The wallet: money 3/35 typeCode 0, gift cards typeCode 3, ingots typeCode 4. */
        void sendWallet() throws IOException {
            this.sendMoney();
            this.send(0x0323, 4, new Out().s32(this.character.ingots));
        }

        /**
         * Group 0x18, the bank (requests odd, replies even). 24/1 -> 24/2 LoanTable: byte count,
         * per amount int gold, byte count, per term int id, short days, int total to repay, int
         * collateral in ingots. 24/3 int id -> 24/4 str. 24/5 -> 24/6 ColorRef: byte count (0/1),
         * int amount, int total, int collateral, int seconds left. 24/7 byte kind (1 money, 2
         * collateral) -> 24/8 typeCode 0 done / 1 refused, str. 24/9 -> 24/10 DepositTable: byte
         * count, per short days, int rate. 24/11 int gold, short days -> 24/12 str. 24/13 -> 24/14
         * DropInfo. 24/17 -> 24/18 int ingots, int gift cards per that many ingots, int the
         * player's gift cards. 24/19 int gift cards -> 24/20 str. Each opening request first
         * refreshes the wallet the panels show.
         */
        void bank(Frame f) throws IOException {
            Character c = this.character;
            if (c == null) {
                return;
            }
            switch (f.command()) {
                case 1: {
                    this.sendWallet();
                    Out o = new Out().u8(LOAN_AMOUNTS.length);
                    for (int amount : LOAN_AMOUNTS) {
                        o.s32(amount).u8(LOAN_TERMS.length);
                        for (int term : LOAN_TERMS) {
                            o.s32(amount * 1000 + term).s16(term).s32(loanRepay(amount, term)).s32(amount / 5);
                        }
                    }
                    this.send(0x1802, 0, o);
                    return;
                }
                case 3: {
                    int id = f.s32();
                    int amount = id / 1000;
                    int term = id % 1000;
                    String text;
                    if (java.util.Arrays.binarySearch(LOAN_AMOUNTS, amount) < 0 || java.util.Arrays.binarySearch(LOAN_TERMS, term) < 0) {
                        text = "The bank offers no such loan.";
                    } else if (c.loanAmount > 0) {
                        text = "Repay your loan of " + c.loanAmount + " gold first.";
                    } else if (c.ingots < amount / 5) {
                        text = "A loan of " + amount + " gold needs " + (amount / 5) + " ingots as collateral; you hold " + c.ingots + ".";
                    } else {
                        c.ingots -= amount / 5;
                        c.money += amount * 10000;
                        c.loanAmount = amount;
                        c.loanRepay = loanRepay(amount, term);
                        c.loanCollateral = amount / 5;
                        c.loanDue = System.currentTimeMillis() + term * 86400000L;
                        this.sendWallet();
                        text = "You borrowed " + amount + " gold for " + term + " days.";
                    }
                    this.send(0x1804, 0, new Out().str(text));
                    return;
                }
                case 5: {
                    this.sendWallet();
                    Out o = new Out();
                    if (c.loanAmount == 0) {
                        o.u8(0);
                    } else {
                        o.u8(1).s32(c.loanAmount).s32(c.loanRepay).s32(c.loanCollateral)
                                .s32((int) Math.max(0, (c.loanDue - System.currentTimeMillis()) / 1000));
                    }
                    this.send(0x1806, 0, o);
                    return;
                }
                case 7: {
                    int kind = f.u8();
                    if (c.loanAmount == 0) {
                        this.send(0x1808, 0, new Out().str("You have no loan to repay."));
                    } else if (kind == 1 && c.money < c.loanRepay * 10000) {
                        this.send(0x1808, 1, new Out().str("You do not hold " + c.loanRepay + " gold."));
                    } else if (kind == 1 || kind == 2) {
                        String text;
                        if (kind == 1) {
                            c.money -= c.loanRepay * 10000;
                            c.ingots += c.loanCollateral;
                            text = "You repaid " + c.loanRepay + " gold; your " + c.loanCollateral + " ingots are back.";
                        } else {
                            text = "Your " + c.loanCollateral + " ingots of collateral paid the loan.";
                        }
                        c.loanAmount = 0;
                        c.loanRepay = 0;
                        c.loanCollateral = 0;
                        this.sendWallet();
                        this.send(0x1808, 0, new Out().str(text));
                    }
                    return;
                }
                case 9: {
                    this.sendWallet();
                    Out o = new Out().u8(DEPOSIT_RATES.length);
                    for (int[] r : DEPOSIT_RATES) {
                        o.s16(r[0]).s32(r[1]);
                    }
                    this.send(0x180A, 0, o);
                    return;
                }
                case 11: {
                    int gold = f.s32();
                    int days = f.s16();
                    int rate = -1;
                    for (int[] r : DEPOSIT_RATES) {
                        if (r[0] == days) {
                            rate = r[1];
                        }
                    }
                    String text;
                    if (rate < 0 || gold <= 0) {
                        text = "The bank takes no such deposit.";
                    } else if (c.money < gold * 10000) {
                        text = "You do not hold " + gold + " gold.";
                    } else {
                        c.money -= gold * 10000;
                        c.deposits.add(new int[] {gold, days, rate});
                        this.sendWallet();
                        text = "You deposited " + gold + " gold for " + days + " days.";
                    }
                    this.send(0x180C, 0, new Out().str(text));
                    return;
                }
                case 13: {
                    int total = 0;
                    int interest = 0;
                    for (int[] d : c.deposits) {
                        total += d[0];
                        interest += d[0] * d[2] / 10000;
                    }
                    Out o = new Out().s32(total).s32(interest).u8(c.deposits.size());
                    for (int i = 0; i < c.deposits.size(); i++) {
                        int[] d = c.deposits.get(i);
                        o.s32(i + 1).s32(d[0]).s32(d[2]).str("").str(d[1] + " days").u8(0);
                    }
                    this.send(0x180E, 0, o);
                    return;
                }
                case 17:
                    this.sendWallet();
                    this.send(0x1812, 0, new Out().s32(1).s32(COUPONS_PER_INGOT).s32(c.coupons));
                    return;
                case 19: {
                    int count = f.s32();
                    String text;
                    if (count <= 0 || count > c.coupons) {
                        text = "You do not hold " + count + " gift cards.";
                    } else if (count < COUPONS_PER_INGOT) {
                        text = COUPONS_PER_INGOT + " gift cards make one ingot.";
                    } else {
                        int ingots = count / COUPONS_PER_INGOT;
                        c.coupons -= ingots * COUPONS_PER_INGOT;
                        c.ingots += ingots;
                        this.sendWallet();
                        text = "You exchanged " + (ingots * COUPONS_PER_INGOT) + " gift cards for " + ingots + " ingots.";
                    }
                    this.send(0x1814, 0, new Out().str(text));
                    return;
                }
                default:
                    return;
            }
        }

        /**
         * Auto-fight (group 2). 2/55 (0x237) asks for its settings: reply 2/56 (0x238) str the
         * text of the slot list's last row, str title. 2/36 (0x224) typeCode 0 switches it on
         * with byte count, count x {byte slot, short skill id}: reply 2/37 (0x225) typeCode 0
         * with byte 0 and byte 0 (no slots of its own), typeCode 1 when a skill set is not one the
         * character knows; typeCode 1 switches it off and is not answered.
         */
        void autoFight(Frame f) throws IOException {
            Character c = this.character;
            if (c == null) {
                return;
            }
            if (f.command() == 0x37) {
                StringBuilder text = new StringBuilder("Auto-fight is ").append(c.autoFight ? "on" : "off");
                text.append(c.autoSkills.isEmpty() ? ", with normal attacks." : ", with skills " + c.autoSkills.values() + ".");
                this.send(0x0238, 0, new Out().str(text.toString()).str("Auto-fight"));
                return;
            }
            if (f.typeCode == 1) {
                c.autoFight = false;
                return;
            }
            Map<Integer, Integer> skills = new LinkedHashMap<Integer, Integer>();
            int count = f.u8();
            for (int i = 0; i < count; i++) {
                int slot = f.u8();
                int skill = f.s16();
                boolean known = false;
                for (int k : SKILLS) {
                    known |= k == skill;
                }
                if (!known) {
                    this.send(0x0225, 1, new byte[0]);
                    return;
                }
                skills.put(slot, skill);
            }
            c.autoSkills = skills;
            c.autoFight = true;
            this.send(0x0225, 0, new Out().u8(0).u8(0));
        }

        /** The hire answer for the NPC on tile (x, y): 0 a mercenary master, 1 no NPC there, 2 another NPC. */
        int mercenaryMaster(int x, int y) {
            for (int i = 0; i < NPC_FLAGS.length; i++) {
                if (NPC_TILE_X[i] == x && NPC_TILE_Y[i] == y) {
                    return (NPC_FLAGS[i] & 0x40) != 0 ? 0 : 2;
                }
            }
            return 1;
        }

        /**
         * Group 15, mercenaries. 15/0 hire list (byte tileX, byte tileY of the NPC) -> 15/1 typeCode 0
         * (1 no NPC there, 2 not a mercenary master): short count, per entry short id, byte flag, str
         * name, byte rating, byte tier, str label, int value, int extra, int cost. 15/2 hire (byte
         * tileX, byte tileY, short id, byte flag) -> 15/3 typeCode 0 hired, 1/2 as above, 3 no such
         * mercenary, 5 too little money, 6 one follows already; the new money 3/35 after a hire.
         */
        void mercenaries(Frame f) throws IOException {
            if (this.character == null) {
                return;
            }
            switch (f.command()) {
                case 0: {
                    int npc = this.mercenaryMaster(f.u8(), f.u8());
                    Out o = new Out();
                    if (npc == 0) {
                        o.s16(MERCENARIES.length);
                        for (Object[] m : MERCENARIES) {
                            o.s16((Integer) m[0]).u8(0).str((String) m[1]).u8((Integer) m[2]).u8(0)
                                    .str("Rating " + m[2]).s32(0).s32(0).s32((Integer) m[3]);
                        }
                    }
                    this.send(0x0F01, npc, o);
                    return;
                }
                case 2: {
                    int result = this.mercenaryMaster(f.u8(), f.u8());
                    int id = f.s16();
                    Object[] hired = null;
                    for (Object[] m : MERCENARIES) {
                        if ((Integer) m[0] == id) {
                            hired = m;
                        }
                    }
                    if (result == 0) {
                        if (hired == null) {
                            result = 3;
                        } else if (this.character.mercenary != 0) {
                            result = 6;
                        } else if (this.character.money < (Integer) hired[3]) {
                            result = 5;
                        } else {
                            this.character.money -= (Integer) hired[3];
                            this.character.mercenary = id;
                        }
                    }
                    this.send(0x0F03, result, new byte[0]);
                    if (result == 0) {
                        this.sendMoney();
                    }
                    return;
                }
                default:
                    return;
            }
        }

        /**
         * A player's equipment as GameStateMessage case 7 reads it: Member (int id, str name, byte
         * camp, byte class, byte gender, byte race, byte starred, int blood, byte highlighted,
         * byte status), byte appearance, HeroAssets (byte hero type, 8 flags), attack range,
         * defense, health, byte crit, four shorts of stats, the equipment slots as EquipSlots
         * reads them, str tag (the title worn).
         */
        Out equipmentView(Character c) {
            // camp, class and body as the character record has them (CharacterData's subtype,
            // category and tier)
            Out o = new Out().s32(c.id).str(c.name).u8(c.gender).u8(c.face).u8(c.body).u8(0).u8(0).s32(0).u8(0).u8(0);
            o.u8(0).u8(c.gender);
            for (int i = 0; i < 8; i++) {
                o.u8(0);
            }
            o.s32(8 + 2 * c.level).s32(12 + 2 * c.level).s32(5 + c.level).s32(80 + 20 * c.level).u8(5);
            o.s16(c.attributes[0]).s16(c.attributes[1]).s16(c.attributes[2]).s16(c.attributes[3]);
            o.u8(c.equipped.size());
            for (Map.Entry<Integer, Item> e : c.equipped.entrySet()) {
                o.u8(e.getKey()).u8(1).u8(1);
                writeItem(o, e.getValue());
            }
            o.u8(0).s16(0).u8(0);
            o.str(c.titles[c.title][0]);
            return o;
        }

        /** 21/8: wears the title last asked about on tab 0; reply 21/9 str text. */
        void wearTitle() throws IOException {
            Character c = this.character;
            if (c == null) {
                return;
            }
            String text;
            if (c.titleAsked < 0 || c.titleAsked >= c.titles.length) {
                text = "Chưa chọn danh hiệu.";
            } else {
                c.title = c.titleAsked;
                text = "Đã đeo danh hiệu【" + c.titles[c.title][0] + "】.";
            }
            this.send(0x1509, 0, new Out().str(text));
        }

        /** 19/102: the badges, reply 19/103 byte count, per badge str name, str summary, str detail. */
        void badges() throws IOException {
            Character c = this.character;
            if (c == null) {
                return;
            }
            Out o = new Out().u8(c.badges.length);
            for (String[] b : c.badges) {
                o.str(b[0]).str(b[1]).str(b[2]);
            }
            this.send(0x1367, 0, o);
        }

        /**
         * Leave the world 0/32 (MovePacket.sendPositionUpdate; its 5 zero bytes fill the header):
         * short x, short y, byte dir; typeCode 1 goes back to the character list on this connection,
         * typeCode 0 quits and the client closes it. The character keeps where it stood; no reply
         * (the client's 0/33 reads nothing).
         */
        void leaveWorld(Frame f) throws IOException {
            Character c = this.character;
            if (c != null) {
                c.x = f.s16();
                c.y = f.s16();
                c.dir = f.u8();
            }
            this.character = null;
        }

        /**
         * Offline hang options 21/2 -> 21/3 (NoticeMessage RANKING), typeCode 0: int gift cards
         * held, byte count, per option byte hours, byte level reachable, byte its hundredths, int
         * gift cards needed.
         */
        void offlineOptions() throws IOException {
            Character c = this.character;
            Out o = new Out().s32(c.coupons).u8(OFFLINE_HOURS.length);
            for (int i = 0; i < OFFLINE_HOURS.length; i++) {
                int h = OFFLINE_HOURS[i];
                o.u8(h).u8(c.level + h / 4).u8(h % 4 * 25).s32(OFFLINE_CARDS[i]);
            }
            this.offlineAsked = true;
            this.send(0x1503, 0, o);
        }

        /**
         * Offline hang chosen 21/4 (byte hours) -> 21/5 (NoticeMessage ALERT): str text; typeCode
         * 0 accepted (the gift cards are taken), 1 refused. Answered only after 21/2 and for an
         * offered number of hours (the same request also ends resting).
         */
        void offlineChoice(int hours) throws IOException {
            Character c = this.character;
            for (int i = 0; this.offlineAsked && i < OFFLINE_HOURS.length; i++) {
                if (OFFLINE_HOURS[i] == hours) {
                    if (c.coupons < OFFLINE_CARDS[i]) {
                        this.send(0x1505, 1, new Out().str("Not enough gift cards: " + hours + " hours need " + OFFLINE_CARDS[i] + ", you have " + c.coupons + "."));
                        return;
                    }
                    c.coupons -= OFFLINE_CARDS[i];
                    c.offlineHours = hours;
                    this.send(0x1505, 0, new Out().str("Offline hang set for " + hours + " hours."));
                    return;
                }
            }
        }

        /**
         * Group 0x19, live broadcasts. 25/1 typeCode 1 start / 0 stop one's own broadcast, int
         * unused; reply 25/2 typeCode 0 done / 1 refused, str text, then the status 25/8 typeCode 1
         * int viewers (or 0 when stopped). 25/3 int player: watch that player's broadcast; reply
         * 25/4 typeCode 0 / 1 (not live), str text, then 25/8 typeCode 2 str broadcaster. 25/5
         * stop watching; reply 25/6 typeCode 0 / 1 (watching none), str text, then 25/8 typeCode 0.
         */
        void live(Frame f) throws IOException {
            Character me = this.character;
            if (me == null) {
                return;
            }
            this.peer();
            switch (f.command()) {
                case 1: {
                    boolean on = f.typeCode == 1;
                    if (on == me.live) {
                        this.send(0x1902, 1, new Out().str(on ? "Your broadcast is already on." : "You are not broadcasting."));
                        return;
                    }
                    me.live = on;
                    this.send(0x1902, 0, new Out().str(on ? "Your live broadcast has started." : "Your live broadcast has ended."));
                    int viewers = 0;
                    World w = this.server.world;
                    synchronized (w) {
                        for (Account a : w.accounts.values()) {
                            for (Character c : a.characters) {
                                if (c.watching == me.id) {
                                    viewers++;
                                }
                            }
                        }
                    }
                    this.send(0x1908, on ? 1 : 0, on ? new Out().s32(viewers).toBytes() : new byte[0]);
                    return;
                }
                case 3: {
                    Character c = this.byId(f.s32());
                    if (c == null || !c.live || !this.online(c)) {
                        this.send(0x1904, 1, new Out().str((c == null ? "The player" : c.name) + " is not broadcasting."));
                        return;
                    }
                    me.watching = c.id;
                    this.send(0x1904, 0, new Out().str("You are watching " + c.name + "'s broadcast."));
                    this.send(0x1908, 2, new Out().str(c.name));
                    return;
                }
                case 5: {
                    Character c = this.byId(me.watching);
                    if (c == null) {
                        this.send(0x1906, 1, new Out().str("You are not watching any broadcast."));
                        return;
                    }
                    me.watching = 0;
                    this.send(0x1906, 0, new Out().str("You stopped watching " + c.name + "."));
                    this.send(0x1908, 0, new byte[0]);
                    return;
                }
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
                case 32:
                    this.leaveWorld(f);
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
            Out o = new Out();
            this.writeStats(o);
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
            // ItemBag: map id, the NPCs, then no monsters, exits, treasure markers or gathering points
            h.s16(c.map);
            this.npcs(h);
            this.monsters(h);
            h.u8(0).u8(0).u8(0);
            this.send(0x5801, 0, h);
            Out e = new Out().s16(c.x).s16(c.y).u8(c.dir).u8(0).str(name).u8(c.map).str(name).s16(0);
            this.send(0x1511, 0, e);
            this.sendBag();
            this.sendMoney();
            this.sendEquipment();
            this.sendTalismans();
            this.sendLook();
            this.sendSkillBar();
            this.sendSettings();
            this.sendQuestBook();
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
            List<Item> bag = this.bag();
            Out o = new Out().s16(BAG_CAPACITY).s16(bag.size());
            for (Item it : bag) {
                writeItem(o, it);
            }
            this.send(0x0311, 0, o);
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
