/*
 * Stand-in for the game's login and game servers, which cannot be had. A plain Java SE program that
 * speaks the client's wire protocol on a loopback port: 16-byte little-endian header (index with the
 * handler group in the high byte and the command in the low byte, payload length, offset, level,
 * flags, typeCode, mode, subCode, extraCode), little-endian payload, strings as a u16 byte length and
 * UTF-8. It answers the client's requests from a small in-memory state (accounts, characters, the map
 * a character stands on) and serves the downloadable assets from a folder. Both servers share one
 * port: the game-server address it hands out in reply 128/7 is its own.
 *
 * Start: java -cp <classes> standin.StandInServer [port] [asset folder]; each line of its standard
 * input calls one of the methods the tests call (see command).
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
    /** Full durability of equipment; repairs cost REPAIR_RATE copper a missing point. */
    static final int MAX_DURABILITY = 50;
    static final int REPAIR_RATE = 2;
    /** Sockets that drilling can open at most on one item. */
    static final int MAX_SOCKETS = 2;
    /** Bag slots of a new character. */
    static final int BAG_CAPACITY = 42;
    /** The skill ids of skill.desc that every character knows. */
    static final int[] SKILLS = {1, 2, 3};
    /** The top level a skill is raised to with skill points. */
    static final int MAX_SKILL_LEVEL = 5;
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
    /** The camps of the camp war (index = camp id), and the territory offerings with their price in copper. */
    static final String[] CAMPS = {"", "Alliance", "Tribe"};
    static final String[] WAR_OFFERINGS = {"Incense", "Ox"};
    static final int[] WAR_OFFERING_COST = {50, 400};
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
        /** ItemData's kind byte for an unidentified item: 10 a potion a mercenary carries, else 0. */
        int kindByte;
        /** Durability of identified equipment (of MAX_DURABILITY). */
        int durability = MAX_DURABILITY;
        /** The smith's strengthening: its name, level (0 none) and key. */
        String upgrade;
        int upgradeLevel;
        String upgradeKey;
        List<String> gems = new ArrayList<String>();
        /** The hp a consumable gives back when it is used in a battle. */
        int heal;
        /** ItemData's subtype: 110-170 a weapon's kind (110 a sword), 804 an inject pattern, 805 a charm scroll, 602 (category 600) a spirit stone. */
        int subtype;
        /** The smith's forging: the injected pattern (ItemData's second ValueKey) and the charm (its curse name). */
        String inject;
        String charm;
        /** A spirit stone's level of its most, and its random attributes (SetBonus, one value each). */
        int rank;
        int maxRank;
        List<Integer> attrs = new ArrayList<Integer>();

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
        /**
         * Death: 0 alive, 1 fell in a battle (the client not yet told), 2 its record with no hp
         * sent (the death notice goes with the next position sync), 3 notice sent, a revive awaited.
         */
        int death;
        /** A fall on the training map (type 6): when the hero may rise where it fell, 0 before the wait is told (2/65). */
        long riseAt;
        /** The treasure marker's items left on its map (null until the map is first entered), and whether the herb patch was gathered. */
        List<Item> treasure;
        boolean gathered;
        /** The online event whose entry prompt (0/39) the character was shown. */
        int promptedEvent;
        /** The levels of the skills raised with skill points (a skill not here is at level 1). */
        Map<Integer, Integer> skillLevels = new LinkedHashMap<Integer, Integer>();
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
        /** The day (since 1970, UTC) the Steward last paid the daily allowance (5/40); -1 never. */
        long allowanceDay = -1;
        /** The experience quests have given (the record's exp). */
        int exp;
        /** The hire-list id of the mercenary that follows the character, 0 for none. */
        int mercenary;
        /**
         * The following mercenary's field mode (1 fighting beside the hero, 0 withdrawn), its
         * combat mode (0 active, 1 passive, 2 follow), whether it lies dead, its two potion
         * slots (null = empty) and the mercenaries stored at the master (hire-list ids).
         */
        int mercenaryMode = 1;
        int mercenaryCombat;
        boolean mercenaryDead;
        Item[] mercenaryPotions = new Item[2];
        /** The mercenary's equipment by EquipSlots slot (1-12, null = empty). */
        Item[] mercenaryEquip = new Item[13];
        /** The talismans in the mercenary's talisman bag (15/97). */
        List<Item> mercenaryTalismans = new ArrayList<Item>();
        /** The mercenary's job (CharacterData's class 1-5) and the subclass it changed to (0 none). */
        int mercenaryJob;
        int mercenarySubclass;
        /** The levels of the mercenary's 12 skills and 5 specialties, and its unspent skill points. */
        int[] mercenarySkillLevels = new int[17];
        /** How far each of the 17 stands from its first skill id in SKILLS (a replace moves it on). */
        int[] mercenarySkillShift = new int[17];
        int mercenarySkillPoints;
        List<Integer> storedMercenaries = new ArrayList<Integer>();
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
        /** Bank deposits: {amount in gold, period in days, rate in 1/100 %, when made (seconds since 1970)}. */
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
        /** The private lines sent and received, oldest first: {sender id, sender name, the line}. */
        List<String[]> privateLines = new ArrayList<String[]>();
        /** The four colours saved on the chat colour picker's slot row. */
        int[] colourSlots = {0xFFFFFF, 0xFFFFFF, 0xFFFFFF, 0xFFFFFF};
        /** Banned from chat until this time (ms), by a GM. */
        long bannedUntil;
        /** The dungeon mode (0 normal, 1 hero) and how often the dungeons were reset. */
        int copyMode;
        int dungeonResets;
        /** The card collection (3/0x42-0x56): card ids combined, card pieces held by card id, cards inlaid by slot (1-7). */
        List<Integer> cards = new ArrayList<Integer>(java.util.Arrays.asList(101));
        Map<Integer, Integer> cardPieces = new LinkedHashMap<Integer, Integer>();
        {
            this.cardPieces.put(102, 2);
            this.cardPieces.put(103, 1);
        }
        Map<Integer, Integer> cardSlots = new java.util.TreeMap<Integer, Integer>();
        /** The personal depot (NPC flag 0x4): its items and its money in copper. */
        List<Item> depot = new ArrayList<Item>();
        int depotMoney;
        /** The camp war (group 0x16): camp 0 none, 1 alliance, 2 tribe; points of the territory offerings; the session that signed up; the prize (copper) a won war left to claim. */
        int camp;
        int warPoints;
        int warOfferings;
        int warPrize;
        Session warSession;
    }

    /** The mercenaries for hire: id, name, rating (1-5), cost in copper. */
    /** The mercenary subclasses (two a job, CharacterData's subclass names) and a profession change's cost in gold. */
    static final String[] SUBCLASS_NAMES = {"Zealot Knight", "Holy Knight", "Elemental Mage", "Balance Mage", "Berserker",
        "Guardian", "Dark Shaman", "Ward Shaman", "Survival Hunter", "Slayer Hunter"};
    static final int PROFESSION_COST_GOLD = 2;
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

        /** A hand-in quest is done once taken, a kill quest when its count is reached. */
        boolean done() {
            return this.kind == 1 || this.have >= this.need;
        }

        /** RewardInfo as the NPC's quest screen reads it: int id, str title, str target, int exp, str condition, int money, int cards, byte attr, byte skill, short guild points, short guild honour, str note (the offer's first page). */
        void reward(Out o) {
            o.s32(this.id).str(this.title).str(this.target).s32(this.exp).str("").s32(this.money).s32(0).u8(0).u8(0).s16(0).s16(0)
                    .str("The " + this.npc + " asks this of heroes from level " + this.level + ".");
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

        /** The rights (GUILD_RIGHTS, 1 allowed) of each title level. */
        int[][] rights = {{1, 1, 1}, {1, 0, 0}, {0, 0, 0}};

        /** The guild's fund in copper and the contribution points of each member (19/86). */
        int fund;
        Map<String, Integer> contributed = new LinkedHashMap<String, Integer>();

        /** A member's contribution points (a tenth of the copper given). */
        int points(String member) {
            return this.contributed.containsKey(member) ? this.contributed.get(member) : 0;
        }

        /** The title levels the leader appointed members to (19/54). */
        Map<String, Integer> appointed = new LinkedHashMap<String, Integer>();

        /** The title level of a member. */
        int title(String member) {
            return member.equals(this.leader) ? 0 : this.appointed.containsKey(member) ? this.appointed.get(member) : this.titles.length - 1;
        }

        int capacity() {
            return 10 + 10 * this.level;
        }

        /** The guild depot (the NPC's depot service, sub 2): its items and its money in copper. */
        List<Item> depot = new ArrayList<Item>();
        int depotMoney;
        /** What members put into (kind 1) and took out of (kind 2) the guild depot, oldest first: {kind, line}. */
        List<String[]> depotLog = new ArrayList<String[]>();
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
    /** A bounty: its target, who posted it, the reward (kind 0 copper, 1 gift cards), status (TaskInfo's 0-4), when. */
    static final class Bounty {
        final int id;
        final String target;
        final String initiator;
        final int rewardKind;
        final int amount;
        final String description;
        int status;
        final long posted = System.currentTimeMillis();

        Bounty(int id, String target, String initiator, int rewardKind, int amount, String description) {
            this.id = id;
            this.target = target;
            this.initiator = initiator;
            this.rewardKind = rewardKind;
            this.amount = amount;
            this.description = description;
        }
    }

    static final class World {
        final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
        /** The consignment market (group 0x0E): listings {id, price, currency 0 copper / 1 ingots}, their items and sellers. */
        final List<int[]> market = new ArrayList<int[]>();
        final List<Item> marketItems = new ArrayList<Item>();
        final List<String> marketSellers = new ArrayList<String>();
        int nextListing = 1;
        final String[][] servers = {{"1", "Stand-in 1"}, {"2", "Stand-in 2"}};
        final String area = "Local";
        /** The notices {title, body} of the login server, oldest first: the newest is the announcement. */
        final List<String[]> notices = new ArrayList<String[]>();
        final Map<Integer, Account> sessions = new LinkedHashMap<Integer, Account>();
        final Map<Integer, Integer> sessionIds = new LinkedHashMap<Integer, Integer>();
        int nextUserId = 1000;
        int nextCharacterId = 1;
        /** The online event running now, or none. */
        Event event;
        int nextEventId = 1;
        final Map<Integer, Guild> guilds = new LinkedHashMap<Integer, Guild>();
        /** The characters (by name) whose bag is filled with the smith's forging kit on first entry. */
        final java.util.Set<String> forgeKits = new java.util.HashSet<String>();
        /** The GM desk: questions, reports and bans {from, what, kind, about, contact, text}. */
        final List<String[]> gmDesk = new ArrayList<String[]>();
        /** The accounts with GM rights, from the system property standin.gm (names, comma-separated). */
        final java.util.Set<String> gms = new java.util.HashSet<String>(java.util.Arrays.asList(System.getProperty("standin.gm", "").split(",")));
        /** The items shown on a chat channel (238/18), oldest first: a line's item link (type 1) carries the place here. */
        final List<Item> shownItems = new ArrayList<Item>();
        int nextGuildId = 1;
        /**
         * The bounties posted (group 17), newest last: one posted by the other player stands from
         * the start.
         */
        final List<Bounty> bounties = new ArrayList<Bounty>(java.util.Arrays.asList(
                new Bounty(1, "Raider", "Bob", 0, 5000, "Robbed the caravan at the east gate.")));
        int nextBountyId = 2;

        synchronized Character character(String name) {
            for (Account a : this.accounts.values()) {
                for (Character c : a.characters) {
                    if (c.name.equals(name)) {
                        return c;
                    }
                }
            }
            return null;
        }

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
        StringBuilder open = new StringBuilder();
        for (String[] server : this.world.servers) {
            open.append(open.length() == 0 ? "" : ", ").append(server[1]);
        }
        this.world.notices.add(new String[] {"Servers", "Open in " + this.world.area + ": " + open + "."});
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

    /** Fills a character's bag on its first entry with the smith's forging kit, as a quest reward would. */
    public void giveForgeKit(String name) {
        synchronized (this.world) {
            this.world.forgeKits.add(name);
        }
    }

    /** Raises a character to a level and gives it copper, as a longer play would. */
    public void advance(String name, int level, int copper) throws IOException {
        synchronized (this.world) {
            Character c = this.world.character(name);
            c.level = level;
            c.money += copper;
        }
        // the skill points that come with the level, to the character online
        for (Session s : this.sessions) {
            if (s.character != null && s.character.name.equals(name) && !s.socket.isClosed()) {
                s.sendSkillPoints();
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

    /** Another player's character joins a guild, as accepting its invitation would; a name that is no character is refused. */
    public void joinGuild(String guild, String member) {
        // the other player the stand-in holds (Bob) is a character from the first session on
        for (Session s : this.world.character(member) == null ? this.sessions : new ArrayList<Session>()) {
            s.peer();
        }
        synchronized (this.world) {
            if (this.world.character(member) == null) {
                System.out.println("stand-in: no character " + member);
                return;
            }
            for (Guild g : this.world.guilds.values()) {
                if (g.name.equals(guild) && !g.members.contains(member)) {
                    g.members.add(member);
                }
            }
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

    /**
     * Ends the camp war, as its timer would: every signed-up character still online is sent the
     * final result 0x1623 (str text, byte count, count x {byte camp, str name, int points}, by
     * points) and leaves its camp; the won camp's fighters have their points in copper to claim.
     */
    public void endWar() throws IOException {
        synchronized (this.world) {
            List<Character> fighters = fighters(this.world);
            int[] sums = campSums(fighters);
            String text = sums[1] == sums[2] ? "The war is over: a draw at " + sums[1] + " points."
                    : "The war is over: the " + CAMPS[sums[1] > sums[2] ? 1 : 2] + " wins, " + Math.max(sums[1], sums[2])
                    + " points to " + Math.min(sums[1], sums[2]) + ".";
            byte[] result = warTable(text, fighters).toBytes();
            for (Character c : fighters) {
                if (c.warSession != null && c.warSession.character == c) {
                    c.warSession.send(0x1623, 0, result);
                }
                c.warPrize += sums[c.camp] > sums[3 - c.camp] ? c.warPoints : 0;
                c.camp = 0;
                c.warPoints = 0;
                c.warOfferings = 0;
                c.warSession = null;
            }
        }
    }

    /** Calls the characters online and in no camp to the camp war: 0x1507 byte 2 (the confirm sends 22/22), str text. */
    public void callToWar() throws IOException {
        for (Session s : this.sessions) {
            Character c = s.character;
            if (c != null && c.camp == 0 && !s.socket.isClosed()) {
                s.send(0x1507, 0, new Out().u8(2).str("The camp war begins. Will you fight in it?"));
            }
        }
    }

    /** A character some open session plays. */
    boolean inWorld(Character c) {
        for (Session s : this.sessions) {
            if (c != null && s.character == c && !s.socket.isClosed()) {
                return true;
            }
        }
        return false;
    }

    /** The game-server sessions, for the pushes of the camp war. */
    final List<Session> sessions = new java.util.concurrent.CopyOnWriteArrayList<Session>();

    /** The characters in a camp of the war, by points. */
    static List<Character> fighters(World w) {
        List<Character> fighters = new ArrayList<Character>();
        for (Account a : w.accounts.values()) {
            for (Character c : a.characters) {
                if (c.camp != 0) {
                    fighters.add(c);
                }
            }
        }
        fighters.sort(new java.util.Comparator<Character>() {
            public int compare(Character a, Character b) {
                return b.warPoints - a.warPoints;
            }
        });
        return fighters;
    }

    /** The points of each camp (index = camp id). */
    static int[] campSums(List<Character> fighters) {
        int[] sums = new int[3];
        for (Character c : fighters) {
            sums[c.camp] += c.warPoints;
        }
        return sums;
    }

    /** A war table (0x1623, 0x1633): str text, byte count, count x {byte camp, str name, int points}. */
    static Out warTable(String text, List<Character> fighters) {
        Out o = new Out().str(text).u8(fighters.size());
        for (Character c : fighters) {
            o.u8(c.camp).str(c.name).s32(c.warPoints);
        }
        return o;
    }

    /** The other player asks the named character (online) to trade, as a player would: 11/3 (Session.peerInvitesToTrade). */
    public void peerInvitesToTrade(String name) throws IOException {
        this.sessionOf(name).peerInvitesToTrade();
    }

    /** The other player challenges the named character (online) to a PK, as a player would: 16/1 (Session.peerChallenges). */
    public void peerChallenges(String name) throws IOException {
        this.peerChallenges(name, 1, 0);
    }

    /** The same of a kind (1 duel, 2 team, 0 the challenge screen 2/0x47) and a stake in copper. */
    public void peerChallenges(String name, int kind, int stake) throws IOException {
        this.sessionOf(name).peerChallenges(kind, stake);
    }

    /** The other player invites the named character into his guild (0x1313), into his team (9/3), asks to join its team (9/67), summons it (9/85). */
    public void peerInvitesToGuild(String name) throws IOException {
        this.sessionOf(name).peerInvitesToGuild();
    }

    public void peerInvitesToTeam(String name) throws IOException {
        Session s = this.sessionOf(name);
        s.invitedToTeam(s.peer());
    }

    public void peerAsksToJoin(String name) throws IOException {
        this.sessionOf(name).peerAsksToJoin();
    }

    public void peerSummons(String name) throws IOException {
        this.sessionOf(name).peerSummons();
    }

    /** The newest open game session whose character has this name. */
    Session sessionOf(String name) {
        Session found = null;
        for (Session s : this.sessions) {
            if (s.character != null && s.character.name.equals(name) && !s.socket.isClosed()) {
                found = s;
            }
        }
        if (found == null) {
            throw new IllegalStateException(name + " is not online");
        }
        return found;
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
        new Thread(server, "stand-in server").start();
        java.io.BufferedReader in = new java.io.BufferedReader(new java.io.InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null;) {
            try {
                server.command(line.trim());
            } catch (Exception e) {
                System.out.println("stand-in: " + line + ": " + e);
            }
        }
    }

    /**
     * One line of the standard input: a method the tests call, by its name, with the arguments split
     * at '|'; an event's rows are split at ';' and their fields (title, value, text) at ','.
     */
    void command(String line) throws IOException {
        String[] words = line.split(" ", 2);
        String[] a = words.length > 1 ? words[1].split("\\|") : new String[0];
        switch (words[0]) {
            case "peerInvitesToTrade":
                this.peerInvitesToTrade(a[0]);
                return;
            case "peerChallenges":
                this.peerChallenges(a[0], a.length > 1 ? Integer.parseInt(a[1]) : 1, a.length > 2 ? Integer.parseInt(a[2]) : 0);
                return;
            case "peerInvitesToGuild":
                this.peerInvitesToGuild(a[0]);
                return;
            case "peerInvitesToTeam":
                this.peerInvitesToTeam(a[0]);
                return;
            case "peerAsksToJoin":
                this.peerAsksToJoin(a[0]);
                return;
            case "peerSummons":
                this.peerSummons(a[0]);
                return;
            case "callToWar":
                this.callToWar();
                return;
            case "endWar":
                this.endWar();
                return;
            case "startEvent":
                this.startEvent(a[0], a[1], rows(a[2]), rows(a.length > 3 ? a[3] : ""));
                return;
            case "joinGuild":
                this.joinGuild(a[0], a[1]);
                return;
            case "announcement":
                System.out.println(this.announcement());
                return;
            case "giveForgeKit":
                this.giveForgeKit(a[0]);
                return;
            case "addPlayer":
                this.addPlayer(a[0], a[1], Integer.parseInt(a[2]));
                return;
            case "advance":
                this.advance(a[0], Integer.parseInt(a[1]), Integer.parseInt(a[2]));
                return;
            default:
                System.out.println("stand-in: no command " + words[0]);
        }
    }

    static String[][] rows(String list) {
        String[] r = list.isEmpty() ? new String[0] : list.split(";");
        String[][] rows = new String[r.length][];
        for (int i = 0; i < r.length; i++) {
            rows[i] = r[i].split(",", 3);
        }
        return rows;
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
        /** The hours of an offline hang that a gift notice (21/7) offers again, until it is answered or a map is entered (0 none). */
        int giftOffer;

        Session(StandInServer server, Socket socket) {
            this.server = server;
            this.socket = socket;
            server.sessions.add(this);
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
            if (f.group() == 0x14) {
                this.bagForge(f);
                return;
            }
            if (f.group() == 2 && (f.command() == 2 || f.command() == 6 || f.command() == 0x28 || f.command() == 0x35)) {
                this.characterState(f);
                return;
            }
            if (f.group() == 0x10 && (f.command() == 0 || f.command() == 2)) {
                this.challenge(f);
                return;
            }
            if (f.group() == 0x58 && f.command() == 20) {
                this.nearby(f);
                return;
            }
            if (f.group() == 0xEE && (f.command() == 0x20 || f.command() == 0x22 || f.command() == 0x24 || f.command() == 0x28)) {
                this.gm(f);
                return;
            }
            switch (f.group()) {
                case 0x16:
                    this.campWar(f);
                    return;
                case 0x0E:
                    this.market(f);
                    return;
                case 0x11:
                    this.bounties(f);
                    return;
                case 0x0B:
                    this.trade(f);
                    return;
                case 0x12:
                    this.recharge(f);
                    return;
                case 0x0C:
                    this.mall(f);
                    return;
                case 0x58:
                    this.worldMap(f);
                    return;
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
                case 0x04:
                    this.raiseSkill(f);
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

        /** The label of the server with this id, null when there is none. */
        String serverLabel(int serverId) {
            for (String[] s : this.server.world.servers) {
                if (Integer.parseInt(s[0]) == serverId) {
                    return s[1];
                }
            }
            return null;
        }

        /** 128/7 kind 0: a session on the game server for the logged-in account, and its address. */
        void grantServer() throws IOException {
            World w = this.server.world;
            synchronized (w) {
                this.userId = w.nextUserId++;
                this.sessionId = (int) (System.nanoTime() & 0x7FFFFFFF);
                w.sessions.put(this.userId, this.account);
                w.sessionIds.put(this.userId, this.sessionId);
            }
            this.send(0x8007, 0, new Out().s32(this.userId).str("127.0.0.1")
                    .s32(this.socket.getLocalPort()).s16(PROTOCOL_VERSION).u8(0).s32(this.sessionId).str(this.account.name));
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
                    // the website, no exit link (the title menu's exit quits), the version
                    o.str("http://127.0.0.1/").str("").str("stand-in");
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
                    // a login that names a server (quick login with the saved one) goes straight to it
                    int serverId = f.s32();
                    if (this.serverLabel(serverId) != null) {
                        this.send(0x8005, 0, new byte[0]);
                        this.grantServer();
                        return;
                    }
                    Out o = new Out().u8(0);
                    this.serverList(o);
                    this.send(0x8005, 1, o.u8(0));
                    return;
                }
                case 6: {
                    String label = this.serverLabel(f.s32());
                    if (this.account == null || label == null) {
                        Out o = new Out().u8(0);
                        this.serverList(o);
                        this.send(0x8007, this.account == null ? 1 : 3, label == null && this.account != null ? o : new Out());
                        return;
                    }
                    this.grantServer();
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
         * kind, byte state (1 ready to hand in: a hand-in quest, a kill quest done), then kind 2 str text, else str target, RewardInfo (int id, str title, str desc,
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
                        boolean done = q.done();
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
                case 4:
                    // 7/4 the quests of an NPC (byte group, byte slot) -> 7/5 (npcQuests)
                    this.send(0x0705, 0, this.npcQuests(npcName(f.u8(), f.u8())));
                    return;
                case 6: {
                    // 7/6 a quest of the NPC (byte group, byte slot, int id) -> 7/7 typeCode 0: byte type
                    // (4 on offer, 1 to hand in, 0 under way), str text, RewardInfo (Quest.reward)
                    Quest q = this.atNpc(npcName(f.u8(), f.u8()), f.s32());
                    if (q == null) {
                        return;
                    }
                    int type = !this.character.quests.contains(q) ? 4 : q.done() ? 1 : 0;
                    Out o = new Out().u8(type).str(q.target + (type == 4 ? " (level " + q.level + ")" : q.kind == 0 ? " (" + q.have + "/" + q.need + ")" : ""));
                    q.reward(o);
                    this.send(0x0707, 0, o);
                    return;
                }
                case 22: {
                    // 7/22 hand a quest in at its NPC (byte group, byte slot, int id) -> 7/23 typeCode 0
                    // (its money paid, then the NPC's quests anew 7/35 as 7/5); 1 and str the reason
                    String npc = npcName(f.u8(), f.u8());
                    Quest q = this.atNpc(npc, f.s32());
                    if (q == null || !this.character.quests.contains(q) || !q.done()) {
                        this.send(0x0717, 1, new Out().str(q == null ? "This quest is not handed in here." : "The quest " + q.title + " is not done yet."));
                        return;
                    }
                    this.character.quests.remove(q);
                    this.character.money += q.money;
                    this.character.exp += q.exp;
                    this.send(0x0717, 0, new byte[0]);
                    this.sendMoney();
                    // 2/21: int the hero's experience, int the mercenary's value
                    this.send(0x0215, 0, new Out().s32(this.character.exp).s32(0));
                    this.send(0x0723, 0, this.npcQuests(npc));
                    return;
                }
                case 8: {
                    // 7/8 take a quest (byte group, byte slot, int id) -> 7/9 Banner: typeCode 0, byte
                    // the row's new type (0 = taken), byte flag 0; typeCode 1 with str reason. A
                    // taken quest goes into the quest book by 7/37: byte 1, byte group, the quest.
                    // Before the answer, 7/33 gives the NPC's quest mark: byte count 1, byte group,
                    // byte slot, byte mark (0 = more quests on offer, 1 = none but the ones taken;
                    // the list stays open on 0 or 1).
                    int group = f.u8();
                    int slot = f.u8();
                    Quest q = this.atNpc(npcName(group, slot), f.s32());
                    q = this.character.quests.contains(q) ? null : q;
                    if (q != null && this.character.level >= q.level) {
                        this.character.quests.add(q);
                        // the banner quest leads away: mark 2 closes the list for its travel offer
                        this.send(0x0721, 0, new Out().u8(1).u8(group).u8(slot).u8(q.id == BANNER_QUEST ? 2 : this.offers(npcName(group, slot)).isEmpty() ? 1 : 0));
                        this.character.quests.remove(q);
                    }
                    if (q == null) {
                        this.send(0x0709, 1, new Out().str("This quest is not offered here."));
                    } else if (this.character.level < q.level) {
                        this.send(0x0709, 1, new Out().str("You need level " + q.level + " for this quest."));
                    } else {
                        this.character.quests.add(q);
                        // byte flag 1 and an exit (ItemRef) for the banner quest's travel offer
                        Out b = new Out().u8(0).u8(q.id == BANNER_QUEST ? 1 : 0);
                        if (q.id == BANNER_QUEST) {
                            exitRef(b, 0, 0, 1, 1, TRAINING_MAP);
                        }
                        this.send(0x0709, 0, b);
                        Out o = new Out().u8(1).u8(q.group);
                        o.s32(q.id).str(q.title).u8(q.group).s32(q.id).u8(0).s16(q.level);
                        q.progress(o);
                        this.send(0x0725, 0, o);
                    }
                    return;
                }
                case 16:
                case 18: {
                    // a writ of the bag (category 1000, the quest flag): 7/16 short id -> 7/17
                    // typeCode 0, byte group, byte type 4 (on offer), str text, RewardInfo; 7/18
                    // short id takes the quest (3/1 the writ away, 7/37 into the quest book) -> 7/19
                    // str label, Banner typeCode 0 (byte 0, byte flag 0); typeCode 1 str reason
                    Item it = this.bagItem(f.s16());
                    Quest q = new Quest(6, 1, "The Merchant's Writ", 1, 1, "Bring the writ to the Merchant", 0, 1, 120, 300, "Merchant");
                    boolean held = false;
                    for (Quest h : this.character.quests) {
                        held |= h.id == q.id;
                    }
                    String reason = it == null || it.category != 1000 ? "Vật phẩm không tồn tại." : held ? "Bạn đã nhận nhiệm vụ này." : null;
                    if (reason != null) {
                        this.send(f.command() == 16 ? 0x0711 : 0x0713, 1, f.command() == 16 ? new Out().str(reason) : new Out().str(q.title).str(reason));
                        return;
                    }
                    if (f.command() == 16) {
                        Out o = new Out().u8(q.group).u8(4).str(q.target);
                        q.reward(o);
                        this.send(0x0711, 0, o);
                        return;
                    }
                    if (--it.count == 0) {
                        this.bag().remove(it);
                    }
                    this.sendTaken(it, 1);
                    this.character.quests.add(q);
                    Out o = new Out().u8(1).u8(q.group);
                    o.s32(q.id).str(q.title).u8(q.group).s32(q.id).u8(0).s16(q.level);
                    q.progress(o);
                    this.send(0x0725, 0, o);
                    this.send(0x0713, 0, new Out().str("Đã nhận nhiệm vụ【" + q.title + "】.").u8(0).u8(0));
                    return;
                }
                default:
                    return;
            }
        }

        /** The quests an NPC (by name) offers that the character has not taken yet. */
        List<Quest> offers(String npc) {
            List<Quest> offers = new ArrayList<Quest>();
            offers.add(new Quest(4, 1, "Elite Hunt", 0, 10, "Orc Chief", 0, 1, 900, 2000, "Steward"));
            offers.add(new Quest(5, 1, "Herb Gathering", 0, 1, "Herb", 0, 5, 60, 80, "Smith"));
            for (int i = offers.size() - 1; i >= 0; i--) {
                boolean taken = false;
                for (Quest q : this.character.quests) {
                    taken |= offers.get(i).id == q.id;
                }
                if (taken || !offers.get(i).npc.equals(npc)) {
                    offers.remove(i);
                }
            }
            return offers;
        }

        /** A quest at an NPC: one it offers, else one held that is handed in to it; null when neither. */
        Quest atNpc(String npc, int id) {
            for (Quest q : this.character.quests) {
                if (q.id == id && q.npc.equals(npc)) {
                    return q;
                }
            }
            for (Quest q : this.offers(npc)) {
                if (q.id == id) {
                    return q;
                }
            }
            return null;
        }

        /**
         * An NPC's quests (7/5, 7/35): byte count, per quest int id, str name, byte type (4 on
         * offer, else the state of one held: 1 to hand in, 0 under way), byte kind (the group).
         */
        Out npcQuests(String npc) {
            List<Quest> all = this.offers(npc);
            for (Quest q : this.character.quests) {
                if (q.npc.equals(npc)) {
                    all.add(q);
                }
            }
            Out o = new Out().u8(all.size());
            for (Quest q : all) {
                o.s32(q.id).str(q.title).u8(!this.character.quests.contains(q) ? 4 : q.done() ? 1 : 0).u8(q.group);
            }
            return o;
        }

        /** The name of the NPC with this group and slot, "" when there is none. */
        static String npcName(int group, int slot) {
            int i = npcIndex(group, slot);
            return i < 0 ? "" : NPC_NAMES[i];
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
                    c.face = 1;
                    c.gender = 1;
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

        /** The paid chat actions (ChatItemTable, 238/54): value, label, currency (1 gift cards, 3 gold), price, channel mask (0x10 world .. 0x01 guild), what the line says. */
        static final Object[][] PAID_ACTIONS = {{1, "Flowers", 1, 1, 0x1F, "sends flowers to"}, {2, "Fireworks", 3, 1, 0x1F, "sets off fireworks for"}};

        /** Appends the ChatItemTable: byte count, per action int value, str label, byte currency, int price, short channel mask. */
        static Out paidActions(Out o) {
            o.u8(PAID_ACTIONS.length);
            for (Object[] p : PAID_ACTIONS) {
                o.s32((Integer) p[0]).str((String) p[1]).u8((Integer) p[2]).s32((Integer) p[3]).s16((Integer) p[4]);
            }
            return o;
        }

        /** The terms an item is shown with on a channel (238/21): code, the words before and after the item (the client trims them). */
        static final String[][] SHOUT_TERMS = {{"1", "Selling 【", "】, whisper me."}, {"2", "Buying 【", "】, whisper me."}, {"3", "Look at my 【", "】!"}};

        /** A chat text in the character's chosen colour (238/38), as sent when none is chosen. */
        static String coloured(Character c, String text) {
            return c.chatColour < 0 ? text : String.format("<COL=0x%06X|%s>", c.chatColour, text);
        }

        /** A player name as a chat link (TextBlock "/[99<<24,id|name/]"). */
        static String link(Character c) {
            return "/[" + (99 << 24) + "," + c.id + "|" + c.name + "/]";
        }

        /**
         * Group 0xEE, chat. 238/2 typeCode channel: byte 0, str text (private channel 3: then int
         * target id, str recipient name). Reply 238/3 typeCode channel: str marked-up line, the
         * sender as a link; a private line goes to the sender's private tab, naming the recipient as
         * the link, and into the private history; to a name of no character or one not online, a
         * team line without a team and a guild line without a guild are refused with the reason as
         * the channel's line (no sender link); a chosen colour
         * (238/38) marks the text. 238/4 an action, 238/48 the GM list (238/23) and the action
         * table. 238/8 short first, byte count: a page of the private history, newest first ->
         * 238/9 short total, byte count, per line int sender id, str name, str line. 238/18 an
         * item shown on a channel (typeCode 0 from the bag, 1 worn; short item id, byte channel,
         * byte term code of SHOUT_TERMS): the line on that channel, then 238/19 str notice.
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
                    String coloured = coloured(this.character, text);
                    if (channel == 3) {
                        f.s32();
                        this.peer();
                        String name = f.str();
                        Character to = this.named(name);
                        if (to == null || !this.online(to)) {
                            // refused: the reason as a line of the private tab
                            this.send(0xEE03, 3, new Out().str(to == null ? "There is no character named " + name + "." : name + " is not online."));
                            return;
                        }
                        this.character.privateLines.add(new String[] {String.valueOf(this.character.id), this.character.name, this.character.name + " -> " + to.name + ": " + text});
                        this.send(0xEE03, 3, new Out().str("-> " + link(to) + ": " + coloured));
                        return;
                    }
                    if (channel == 4 && this.character.team == null || channel == 5 && this.server.world.guildOf(this.character.name) == null) {
                        // refused: the reason as a line of the channel's tab
                        this.send(0xEE03, channel, new Out().str(channel == 4 ? "You are in no team." : "You are in no guild."));
                        return;
                    }
                    this.send(0xEE03, channel, new Out().str(link(this.character) + ": " + coloured));
                    this.peerAnswers(channel, text);
                    return;
                }
                case 38:
                    if (f.typeCode == 1) {
                        // a slot of the colour picker saved: byte slot 0-3, int 0xRRGGBB; reply
                        // 238/39 typeCode 0 (saved) or 1, str message
                        int slot = f.u8();
                        if (slot >= this.character.colourSlots.length) {
                            this.send(0xEE27, 1, new Out().str("There is no such colour slot."));
                            return;
                        }
                        this.character.colourSlots[slot] = f.s32() & 0xFFFFFF;
                        this.send(0xEE27, 0, new Out().str("Colour " + (slot + 1) + " saved."));
                        return;
                    }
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
                case 10: {
                    // 238/10 byte tab, 2 bytes, int: roll points 1-100, told on the tab's channel
                    // (the team tab 4 needs a team, the guild tab 5 a guild)
                    Character c = this.character;
                    int tab = f.u8();
                    String line = tab == 4 && c.team == null ? "You are not in a team."
                        : tab == 5 && this.server.world.guildOf(c.name) == null ? "You are not in a guild."
                        : link(c) + " rolls " + (1 + (int) (Math.random() * 100)) + " points (1-100).";
                    this.send(0xEE03, tab, new Out().str(line));
                    return;
                }
                case 8: {
                    List<String[]> lines = this.character.privateLines;
                    int first = f.s16();
                    int n = Math.max(0, Math.min(f.u8(), lines.size() - first));
                    Out o = new Out().s16(lines.size()).u8(n);
                    for (int i = 0; i < n; i++) {
                        String[] l = lines.get(lines.size() - 1 - first - i);
                        o.s32(Integer.parseInt(l[0])).str(l[1]).str(l[2]);
                    }
                    this.send(0xEE09, 0, o);
                    return;
                }
                case 18: {
                    int id = f.s16();
                    int channel = f.u8();
                    int code = f.u8();
                    Item shown = null;
                    for (Item it : f.typeCode == 0 ? this.bag() : this.character.equipped.values()) {
                        shown = it.id == id ? it : shown;
                    }
                    List<Item> kept = this.server.world.shownItems;
                    for (String[] t : SHOUT_TERMS) {
                        if (shown != null && Integer.parseInt(t[0]) == code) {
                            // the item as a link of type 1, its place in the world's shown items
                            int place;
                            synchronized (kept) {
                                kept.add(shown);
                                place = kept.size() - 1;
                            }
                            this.send(0xEE03, channel, new Out().str(link(this.character) + ": " + t[1] + "/[" + (1 << 24) + "," + place + "|" + shown.name + "/]" + t[2]));
                            this.send(0xEE13, 0, new Out().str("【" + shown.name + "】 was shown on the channel."));
                            return;
                        }
                    }
                    this.send(0xEE13, 0, new Out().str("There is no such item or term."));
                    return;
                }
                case 6: {
                    // an item link of a line (type 1, chat action 10): typeCode channel, int its
                    // place in the shown items -> 238/7 typeCode 0 the item; 1 none
                    int i = f.s32();
                    List<Item> kept = this.server.world.shownItems;
                    synchronized (kept) {
                        if (i < 0 || i >= kept.size()) {
                            this.send(0xEE07, 1, new byte[0]);
                            return;
                        }
                        Out o = new Out();
                        writeItem(o, kept.get(i));
                        this.send(0xEE07, 0, o);
                    }
                    return;
                }
                case 54: {
                    // a paid action (ItemSlot): typeCode channel, int value, int target id, str
                    // name; the price taken (3/35) and the line on the channel, else the reason there
                    int channel = f.typeCode;
                    int value = f.s32();
                    Character to = this.byId(f.s32());
                    Character c = this.character;
                    for (Object[] p : PAID_ACTIONS) {
                        if ((Integer) p[0] != value) {
                            continue;
                        }
                        int price = (Integer) p[3];
                        boolean coupons = (Integer) p[2] == 1;
                        int held = coupons ? c.coupons : c.money / 10000;
                        if (held < price) {
                            this.send(0xEE03, channel, new Out().str(p[1] + " costs " + price + (coupons ? " gift cards" : " gold") + "; you hold " + held + "."));
                            return;
                        }
                        if (coupons) {
                            c.coupons -= price;
                        } else {
                            c.money -= price * 10000;
                        }
                        this.sendMoney();
                        this.send(0xEE03, channel, new Out().str(link(c) + " " + p[5] + " " + (to == null ? "everyone" : link(to)) + "!"));
                    }
                    return;
                }
                case 48: {
                    // the GM list 238/23: byte count, per GM character str name, byte online (1:
                    // the name in its rank colour), byte rank
                    World w = this.server.world;
                    List<Character> gms = new ArrayList<Character>();
                    synchronized (w) {
                        for (Account a : w.accounts.values()) {
                            if (w.gms.contains(a.name)) {
                                gms.addAll(a.characters);
                            }
                        }
                    }
                    Out g = new Out().u8(gms.size());
                    for (Character m : gms) {
                        g.str(m.name).u8(this.online(m) ? 1 : 0).u8(rank(w, m.name));
                    }
                    this.send(0xEE17, 0, g);
                    // the action table 238/49 (AttrTable type 0): byte count, per action int id,
                    // str name, short channel mask (0x10 world .. 0x01 guild); byte count of
                    // shortcut slots, per slot byte kind, str title, str text; ChatItemTable (paidActions)
                    Character c = this.character;
                    Out o = new Out().u8(ACTIONS.length);
                    for (int i = 0; i < ACTIONS.length; i++) {
                        o.s32(i + 1).str(ACTIONS[i][0]).s16(Integer.parseInt(ACTIONS[i][2]));
                    }
                    o.u8(c.shortcutTitles.length);
                    for (int i = 0; i < c.shortcutTitles.length; i++) {
                        o.u8(0).str(c.shortcutTitles[i]).str(c.shortcutTexts[i]);
                    }
                    this.send(0xEE31, 0, paidActions(o));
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
                case 0x42: {
                    // 2/66 rise from a fall on the training map: first the wait 2/65 (int seconds),
                    // once it is over the record 2/1 with full hp (for the bars the rise refills),
                    // the map again where the hero fell, then 2/67 int 0
                    long now = System.currentTimeMillis();
                    if (c.map != TRAINING_MAP) {
                        return;
                    }
                    if (c.death == 0) {
                        // asked again once risen: the hero stands where it rose
                        this.enterMap();
                        this.send(0x0243, 0, new Out().s32(0));
                        return;
                    }
                    if (c.riseAt == 0 || now < c.riseAt - 1000) {
                        c.riseAt = c.riseAt == 0 ? now + RISE_WAIT * 1000 : c.riseAt;
                        this.send(0x0241, 0, new Out().s32((int) ((c.riseAt - now + 999) / 1000)));
                        return;
                    }
                    c.riseAt = 0;
                    c.death = 0;
                    Out o = new Out();
                    this.writeStats(o);
                    this.send(0x0201, 0, o);
                    this.enterMap();
                    this.send(0x0243, 0, new Out().s32(0));
                    return;
                }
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
         * On entering: the saved settings 2/23 (the 24 rows, byte count 5 of colour values: the chat
         * colour and the picker's four slots, byte chat flag 0), and the action table 238/49 (AttrTable type 0: byte count 0 of actions,
         * byte count of shortcut slots, per slot byte kind, str title, str text; then the
         * ChatItemTable, paidActions), and the terms of showing an item 238/21 (byte count, per
         * term byte code, str before, str after).
         */
        void sendSettings() throws IOException {
            Character c = this.character;
            Out settings = new Out().raw(c.settings).u8(5).s32(c.chatColour < 0 ? 0xFFFFFF : c.chatColour);
            for (int colour : c.colourSlots) {
                settings.s32(colour);
            }
            this.send(0x0217, 0, settings.u8(0));
            Out o = new Out().u8(0).u8(c.shortcutTitles.length);
            for (int i = 0; i < c.shortcutTitles.length; i++) {
                o.u8(0).str(c.shortcutTitles[i]).str(c.shortcutTexts[i]);
            }
            this.send(0xEE31, 0, paidActions(o));
            Out terms = new Out().u8(SHOUT_TERMS.length);
            for (String[] t : SHOUT_TERMS) {
                terms.u8(Integer.parseInt(t[0])).str(t[1]).str(t[2]);
            }
            this.send(0xEE15, 0, terms);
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
                sword.subtype = 110;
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
                helm.durability = 20;
                Item crown = new Item(5, "Knight Sword", 100);
                crown.identified = true;
                crown.subtype = 110;
                crown.quality = 2;
                crown.levelReq = 30;
                crown.durability = 40;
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
                if (this.server.world.forgeKits.contains(c.name)) {
                    this.addForgeKit(c.bag);
                }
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
            o.u8(it.count).u8(0).u8(it.sortOrder).s32(0).s32(it.levelReq).u8(it.quality).s32(it.category).s32(it.subtype);
            o.str("").u8(0).str("").u8(it.identified ? 1 : it.kindByte);
            if (!it.identified) {
                return;
            }
            o.u8(it.attrs.size());
            for (int a : it.attrs) {
                o.s16(1).u8(1).s32(a);
            }
            if (it.charm != null) {
                o.u8(1).str(it.charm);
            } else {
                o.u8(0);
            }
            if (it.upgradeLevel > 0) {
                // the strengthening as ValueKey: str name, int level, str key
                o.u8(1).str(it.upgrade).s32(it.upgradeLevel).str(it.upgradeKey);
            } else {
                o.u8(0);
            }
            if (it.inject != null) {
                o.u8(1).str(it.inject).s32(1).str("inj");
            } else {
                o.u8(0);
            }
            o.u8(it.sockets);
            boolean weapon = it.category == 100;
            if (weapon || it.category >= 200 && it.category < 300) {
                o.u8(it.gems.size());
                for (String gem : it.gems) {
                    o.str(gem).u8(1);
                }
                o.s32(it.levelReq).s32(0).u8(0).s32(it.durability).s32(MAX_DURABILITY);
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
                if (it.category == 1000) {
                    // str, the quest flag: every such item of the stand-in offers a quest (7/16)
                    o.str("").u8(1);
                }
                if (it.category == 600 && it.subtype == 602) {
                    o.s32(it.rank).s32(it.maxRank);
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
         * 3/21 and on 3/25 (see their cases); sort 3/17 = the bag, sorted (typeCode 1: the
         * personal depot, see its case);
         * identify 3/39 typeCode 0 + the item, else 1 (no such item) / 2 (needs none); use 3/51
         * str text after 3/1 takes one away.
         */
        void inventory(Frame f) throws IOException {
            if (this.character == null) {
                return;
            }
            List<Item> bag = this.bag();
            switch (f.command()) {
                case 0x42: case 0x44: case 0x46: case 0x48: case 0x50: case 0x52: case 0x54: case 0x56:
                    this.cards(f);
                    return;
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
                    } else if (it.category == 1000) {
                        reason = "Không thể trang bị vật phẩm nhiệm vụ.";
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
                    // the talisman in the bag before the answer that the screen reads
                    this.sendAdded(it);
                    this.send(0x0315, 0, new byte[0]);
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
                    List<Item> sorted = f.typeCode == 1 ? this.character.depot : bag;
                    java.util.Collections.sort(sorted, new java.util.Comparator<Item>() {
                        public int compare(Item a, Item b) {
                            return a.category != b.category ? a.category - b.category : a.id - b.id;
                        }
                    });
                    if (sorted == bag) {
                        this.sendBag();
                        return;
                    }
                    // the personal depot (DepotScreen's typeCode 1) -> 3/17 typeCode 2, a list
                    // other than the bag: short slots, short count, the items
                    Out o = new Out().s16(DEPOT_SLOTS).s16(sorted.size());
                    for (Item it : sorted) {
                        writeItem(o, it);
                    }
                    this.send(0x0311, 2, o);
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
                case 4: {
                    // use 3/4 short id (bag action 3, sort order 1; the client takes one away
                    // itself): the experience it gives (2/21), then 3/5 typeCode 0; 1 none held
                    Item it = this.bagItem(f.s16());
                    if (it == null || it.sortOrder != 1) {
                        this.send(0x0305, 1, new byte[0]);
                        return;
                    }
                    if (--it.count == 0) {
                        bag.remove(it);
                    }
                    this.character.exp += 25 * it.levelReq;
                    this.send(0x0215, 0, new Out().s32(this.character.exp).s32(0));
                    this.send(0x0305, 0, new byte[0]);
                    return;
                }
                case 48: {
                    // open 3/48 short id (bag action 6, a chest of category 900): 3/1 the chest
                    // away and three health potions in, the money; 3/49 typeCode 0 int money, byte
                    // count, {str name, byte colour, short amount}; typeCode 1 str reason
                    Item it = this.bagItem(f.s16());
                    if (it == null || it.category != 900) {
                        this.send(0x0331, 1, new Out().str("Không thể mở vật phẩm này."));
                        return;
                    }
                    if (--it.count == 0) {
                        bag.remove(it);
                    }
                    this.sendTaken(it, 1);
                    Item found = this.goods(0, 3);
                    bag.add(found);
                    this.sendAdded(found);
                    int money = 20 * it.levelReq;
                    this.character.money += money;
                    this.sendMoney();
                    this.send(0x0331, 0, new Out().s32(money).u8(1).str(found.name).u8(found.quality).s16(found.count));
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

        /** The goods of the NPC shop: name, category, flags, colour, level (the price is 10 x level, as writeItem gives it), subtype (a weapon's kind 110-170); the Ruby is the smith's strengthening material. */
        static final Object[][] GOODS = {
            {"Health Potion", 10, 1 | 32, 0, 1, 0}, {"Bronze Helm", 200, 32, 0, 10, 0}, {"Dragon Blade", 100, 32, 3, 80, 110},
            {"Knowledge Scroll", 800, 1 | 32, 0, 1, 0},
            // used from the bag (sort order 1, the seventh column), opened (900), or offering a quest (1000)
            {"Wisdom Pill", 10, 1 | 32, 0, 2, 0, 1}, {"Treasure Chest", 900, 32, 0, 5, 0}, {"Merchant's Writ", 1000, 32, 0, 1, 0},
            {"Ruby", 500, 1 | 32, 0, 5, 0}};
        /** The most of a stackable good that one purchase may take. */
        static final int SHOP_MOST = 20;
        /** The special shop: goods index, price type (0 money, 1 gold coupons), price. */
        static final int[][] OFFERS = {{0, 0, 30}, {1, 1, 5}};
        /** The gift codes (15 characters, any case) and the item each gives. */
        static final String[][] GIFT_CODES = {{"WELCOME2026GIFT", "Health Potion"}, {"STANDINSERVER01", "Bronze Helm"}};
        /** The Guild Master's collections (5/52): id, name, the goods it takes and how many, the goods it gives. */
        static final Object[][] COLLECTIONS = {{1, "Potion Collection", "Health Potion", 3, "Knowledge Scroll"},
            {2, "Helm Collection", "Bronze Helm", 2, "Dragon Blade"}};
        /** The job of each class (1-5) that a job change offers: two each, ids 2 x class - 1 and 2 x class. */
        static final String[] JOBS = {"Zealot", "Paladin", "Elementalist", "Balancer", "Berserker", "Guardian",
            "Warlock", "Warden", "Survivor", "Slayer"};
        /** The price of a job change, 100 gold (in copper) as the screen states it in gold. */
        static final int JOB_CHANGE_COST = 100 * 10000;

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
            it.subtype = (Integer) g[5];
            it.identified = it.category == 100 || it.category >= 200 && it.category < 300 || it.category == 1000;
            it.sortOrder = g.length > 6 ? (Integer) g[6] : 0;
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
            for (Item it : this.character.depot) {
                id = Math.max(id, it.id + 1);
            }
            for (Item it : this.character.mercenaryPotions) {
                id = it == null ? id : Math.max(id, it.id + 1);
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
         * price}; 5/98 -> 5/99 typeCode, str; 5/8 repair costs (typeCode 0 all, 1 bag, 2
         * equipped) -> 5/9 typeCode 0, int 0, short count, {short id, int cost}; 5/16 repair one
         * -> 5/17 typeCode 0 byte 1 bag + short id / 2 equipped + short slot, 4 needs none, 5 too
         * little money, 6 not here; 5/18 repair all -> 5/19 typeCode 0, short count, {short id},
         * byte count, {byte slot}, 3 nothing worn, 4 too little money; 5/114 jobs -> 5/115 byte count, {byte id, str
         * name, str text}, int price in gold; 5/116 -> 5/117 typeCode, str.
         */
        void npcService(Frame f) throws IOException {
            Character c = this.character;
            if (c == null) {
                return;
            }
            switch (f.command()) {
                case 32:
                    this.taskItem(f);
                    return;
                case 20:
                case 22:
                case 24:
                case 36:
                case 38:
                    this.depot(f);
                    return;
                case 0: {
                    int status = npcStatus(f.u8(), f.u8(), 0x1);
                    Out o = new Out();
                    if (status == 0) {
                        o.u8(100).u8(GOODS.length);
                        for (int i = 0; i < GOODS.length; i++) {
                            // a stackable good's count is the most one purchase may take (the number input's upper bound)
                            Item it = this.goods(i, ((Integer) GOODS[i][2] & 1) != 0 ? SHOP_MOST : 1);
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
                case 40: {
                    // 5/40 (npc group, slot) the Steward's daily allowance, 100 copper a level ->
                    // 5/41 typeCode 0 str what was paid, else str why not
                    int status = npcStatus(f.u8(), f.u8(), 0x200);
                    long day = System.currentTimeMillis() / 86400000L;
                    if (status != 0) {
                        this.send(0x0529, status, new Out().str("The Steward is not here."));
                    } else if (c.allowanceDay == day) {
                        this.send(0x0529, 3, new Out().str("You have had today's allowance. Come back tomorrow."));
                    } else {
                        c.allowanceDay = day;
                        c.money += 100 * c.level;
                        this.sendMoney();
                        this.send(0x0529, 0, new Out().str("The Steward pays you today's allowance of " + (100 * c.level) + " copper."));
                    }
                    return;
                }
                case 68: {
                    // 5/68 (npc group, slot) the Steward's account of the hero's wealth -> 5/69 str
                    int status = npcStatus(f.u8(), f.u8(), 0x100000);
                    int gold = 0;
                    for (int[] d : c.deposits) {
                        gold += d[0];
                    }
                    this.send(0x0545, 0, new Out().str(status != 0 ? "The Steward is not here." : "You carry " + c.money
                        + " copper and " + this.bag().size() + " things. Your depot holds " + c.depotMoney + " copper and "
                        + c.depot.size() + " things; the bank holds " + gold + " gold in " + c.deposits.size() + " deposits."));
                    return;
                }
                case 52: {
                    // 5/52 (npc group, slot) the collections -> 5/53 typeCode 0 byte count, {int id,
                    // str name}, or 1 str why not
                    if (npcStatus(f.u8(), f.u8(), 0x10000) != 0) {
                        this.send(0x0535, 1, new Out().str("The Guild Master is not here."));
                        return;
                    }
                    Out o = new Out().u8(COLLECTIONS.length);
                    for (Object[] k : COLLECTIONS) {
                        o.s32((Integer) k[0]).str((String) k[1]);
                    }
                    this.send(0x0535, 0, o);
                    return;
                }
                case 54:
                case 56: {
                    // 5/54 int id: what a collection takes and gives -> 5/55 typeCode 0 str; 5/56
                    // (npc group, slot, int id) hands it in -> 5/57 typeCode 0 str the reward,
                    // byte its colour, or 1 str why not
                    int status = f.command() == 54 ? 0 : npcStatus(f.u8(), f.u8(), 0x10000);
                    int id = f.s32();
                    Object[] k = null;
                    for (Object[] each : COLLECTIONS) {
                        k = (Integer) each[0] == id ? each : k;
                    }
                    if (k == null || status != 0) {
                        this.send(f.command() == 54 ? 0x0537 : 0x0539, 1, new Out().str("There is no such collection here."));
                        return;
                    }
                    int need = (Integer) k[3];
                    Item have = null;
                    int held = 0;
                    for (Item it : this.bag()) {
                        if (it.name.equals(k[2])) {
                            held += it.count;
                            have = it.count >= need ? it : have;
                        }
                    }
                    if (f.command() == 54) {
                        this.send(0x0537, 0, new Out().str(k[1] + ": hand in " + need + " x " + k[2] + " (you hold " + held + ") for a " + k[4] + "."));
                        return;
                    }
                    int reward = 0;
                    for (int i = 0; i < GOODS.length; i++) {
                        reward = GOODS[i][0].equals(k[4]) ? i : reward;
                    }
                    if (have == null) {
                        this.send(0x0539, 1, new Out().str("You need " + need + " x " + k[2] + " in one stack; you hold " + held + "."));
                    } else if (have.count > need && this.bag().size() >= BAG_CAPACITY) {
                        this.send(0x0539, 2, new Out().str("Your bag is full."));
                    } else {
                        have.count -= need;
                        if (have.count == 0) {
                            this.bag().remove(have);
                        }
                        this.sendTaken(have, need);
                        Item it = this.goods(reward, 1);
                        this.bag().add(it);
                        this.sendAdded(it);
                        this.send(0x0539, 0, new Out().str(it.name).u8(it.quality));
                    }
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
                case 8: {
                    // repair costs of choice 0 (all), 1 (bag) or 2 (equipped)
                    int status = npcStatus(f.u8(), f.u8(), 0x2);
                    Out o = new Out();
                    if (status == 0) {
                        List<Item> worn = this.worn(f.typeCode);
                        o.s32(0).s16(worn.size());
                        for (Item it : worn) {
                            o.s16(it.id).s32(repairCost(it));
                        }
                    }
                    this.send(0x0509, status, o);
                    return;
                }
                case 16: {
                    int status = npcStatus(f.u8(), f.u8(), 0x2);
                    int id = f.s16();
                    Item it = null;
                    for (Item w : this.worn(f.typeCode)) {
                        it = w.id == id ? w : it;
                    }
                    if (status != 0) {
                        status = 6;
                    } else if (it == null) {
                        status = 4;
                    } else if (c.money < repairCost(it)) {
                        status = 5;
                    }
                    Out o = new Out();
                    if (status == 0) {
                        c.money -= repairCost(it);
                        it.durability = MAX_DURABILITY;
                        boolean inBag = this.bag().contains(it);
                        o.u8(inBag ? 1 : 2).s16(inBag ? it.id : equipSlot(it));
                    }
                    this.send(0x0511, status, o);
                    this.sendMoney();
                    return;
                }
                case 18: {
                    int status = npcStatus(f.u8(), f.u8(), 0x2);
                    List<Item> worn = this.worn(0);
                    int total = 0;
                    for (Item it : worn) {
                        total += repairCost(it);
                    }
                    if (status == 0 && worn.isEmpty()) {
                        status = 3;
                    } else if (status == 0 && c.money < total) {
                        status = 4;
                    }
                    Out o = new Out();
                    if (status == 0) {
                        c.money -= total;
                        List<Item> bagged = new ArrayList<Item>();
                        List<Item> equippedWorn = new ArrayList<Item>();
                        for (Item it : worn) {
                            it.durability = MAX_DURABILITY;
                            (this.bag().contains(it) ? bagged : equippedWorn).add(it);
                        }
                        o.s16(bagged.size());
                        for (Item it : bagged) {
                            o.s16(it.id);
                        }
                        o.u8(equippedWorn.size());
                        for (Item it : equippedWorn) {
                            o.u8(equipSlot(it));
                        }
                    }
                    this.send(0x0513, status, o);
                    this.sendMoney();
                    return;
                }
                case 114: {
                    int k = Math.max(1, Math.min(5, c.face));
                    Out o = new Out().u8(2);
                    for (int j = 2 * k - 1; j <= 2 * k; j++) {
                        o.u8(j).str(JOBS[j - 1]).str("The " + JOBS[j - 1] + " path of the class.");
                    }
                    this.send(0x0573, 0, o.s32(JOB_CHANGE_COST / 10000));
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

        /** Worn equipment that needs repair: kind 0 all, 1 in the bag, 2 equipped. */
        List<Item> worn(int kind) {
            List<Item> all = new ArrayList<Item>();
            if (kind != 2) {
                all.addAll(this.bag());
            }
            if (kind != 1) {
                all.addAll(this.character.equipped.values());
            }
            List<Item> worn = new ArrayList<Item>();
            for (Item it : all) {
                if (it.identified && it.durability < MAX_DURABILITY && (it.category == 100 || it.category >= 200 && it.category < 300)) {
                    worn.add(it);
                }
            }
            return worn;
        }

        static int repairCost(Item it) {
            return (MAX_DURABILITY - it.durability) * REPAIR_RATE;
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
            /** The following mercenary's slot, four after the hero's (BattleScreen.findCompanion). */
            static final int PARTNER = 4;
            boolean partner;
            int partnerHp;
            int partnerMaxHp;
            int partnerMp;
            Monster monster;
            int foeHp;
            int hp;
            int maxHp;
            int mp;
            int maxMp;
            boolean over;
            /** The team's other member fighting beside the hero (slot 1), null when none. */
            Character mate;
            /** The loot a won team battle left for the leader to hand out (16/51), null otherwise. */
            List<Item> loot;
        }

        /** The monster part of the map header: byte count, then per living monster short id, short kind, byte type, byte attack type, byte aggressive, short x, short y. */
        void monsters(Out h) {
            Character c = this.character;
            if (c.monsters == null) {
                c.monsters = new ArrayList<Monster>();
                // the training map's sparring golem in its south-west corner, too strong for a new hero
                c.monsters.add(c.map == TRAINING_MAP ? new Monster(1004, 20, "Sparring Golem", 2, 29, 500, 200, 20, 60, 300)
                    : new Monster(1001, 20, "Slime", 13, 10, 30, 12, 2, 20, 150));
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
         * A monster the hero already stood beside at the last sync (as where he rose after a fall)
         * and has left by this one is not met: he walked away from it.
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
            if (c.death > 0) {
                this.deathNotice();
                return;
            }
            if (!moved || c.battle != null || c.monsters == null) {
                return;
            }
            int steps = Math.max(Math.abs(tx - fromX), Math.abs(ty - fromY));
            for (int i = 1; i <= steps; i++) {
                int x = fromX + (tx - fromX) * i / steps;
                int y = fromY + (ty - fromY) * i / steps;
                for (Monster m : c.monsters) {
                    if (m.alive && beside(m, x, y) && (!beside(m, fromX, fromY) || beside(m, tx, ty))) {
                        this.startBattle(m);
                        return;
                    }
                }
            }
        }

        /** Whether a monster stands on or next to the tile. */
        boolean beside(Monster m, int tileX, int tileY) {
            return Math.abs(m.x / TILE - tileX) <= 1 && Math.abs(m.y / TILE - tileY) <= 1;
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
            // a mercenary that follows and fights (field mode 1) stands beside the hero: kind 3, byte level, int id, int hp, int maxHp
            b.partner = c.mercenary != 0 && !c.mercenaryDead && c.mercenaryMode == 1;
            b.partnerMaxHp = 60 + 15 * c.level;
            b.partnerHp = b.partnerMaxHp;
            b.partnerMp = 30 + 5 * c.level;
            // a team member on the map fights beside the hero in slot 1 (a player unit, kind 0)
            b.mate = c.team == null ? null : this.peer().team == c.team && this.peer().map == c.map ? this.peer() : null;
            Out o = new Out().s32(30000).s32(30).str("").str("Map " + c.map).u8((b.partner ? 3 : 2) + (b.mate != null ? 1 : 0));
            o.u8(Battle.HERO).u8(0).s32(c.id).str(c.name).u8(c.gender).u8(c.face).u8(c.body).u8(0).u8(0).s32(0).u8(0).u8(0);
            o.u8(c.colour).u8(c.gender);
            for (int i = 0; i < 8; i++) {
                o.u8(0);
            }
            o.s32(b.hp).s32(b.maxHp);
            if (b.mate != null) {
                Character u = b.mate;
                o.u8(1).u8(0).s32(u.id).str(u.name).u8(u.gender).u8(u.face).u8(u.body).u8(0).u8(0).s32(0).u8(0).u8(0).u8(u.colour).u8(u.gender);
                for (int i = 0; i < 8; i++) {
                    o.u8(0);
                }
                o.s32(80 + 20 * u.level).s32(80 + 20 * u.level);
            }
            if (b.partner) {
                o.u8(Battle.PARTNER).u8(3).u8(c.level).s32(c.mercenary).s32(b.partnerHp).s32(b.partnerMaxHp);
            }
            o.u8(Battle.FOE).u8(1).s32(m.kind).str(m.name).s32(1).s32(m.exp).u8(0).s16(m.attack).s16(1).s32(b.foeHp).s32(m.maxHp);
            this.send(0x1017, 0, o);
        }

        /** The mana a skill of the stand-in costs (its skill bar record's sell price field). */
        static int skillMp(int skill) {
            return 20 * skill;
        }

        /**
         * Group 16, the battle: round data 0x1020, the round's actions 0x1018, leaving 0x1026. A
         * quick command 0x1030 (byte slot 1-9), in battle or on the map: the slot's text as the
         * character's line on the team channel, on the world channel without a team.
         */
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
                case 0x34:
                    if (b != null && b.loot != null) {
                        this.handOut(c, b, f);
                    }
                    return;
                case 0x30: {
                    int slot = f.u8() - 1;
                    if (c != null && slot >= 0 && slot < c.shortcutTexts.length) {
                        this.send(0xEE03, c.team != null ? 4 : 1, new Out().str(link(c) + ": " + coloured(c, c.shortcutTexts[slot])));
                    }
                    return;
                }
                case 0x26:
                    if (b != null) {
                        c.battle = null;
                        this.enterMap();
                        // a monster leaves loot; a player beaten in a challenge (16/0) does not
                        if (b.foeHp <= 0 && b.mate == null && c.monsters != null && c.monsters.contains(b.monster)) {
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
            Out o = new Out().s16(2).u8(b.partner ? 3 : 2);
            o.u8(Battle.HERO).s32(b.hp).s32(b.mp);
            if (b.partner) {
                o.u8(Battle.PARTNER).s32(b.partnerHp).s32(b.partnerMp);
            }
            o.u8(Battle.FOE).s32(b.foeHp).s32(0);
            o.u8(0);
            boolean partnerDown = b.partner && b.partnerHp <= 0;
            o.u8((b.foeHp <= 0 ? 1 : 0) + (partnerDown ? 1 : 0));
            if (b.foeHp <= 0) {
                o.u8(Battle.FOE);
            }
            if (partnerDown) {
                o.u8(Battle.PARTNER);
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
         * header text (the mp spent; none spent, an hp text of 0: another player's unit has no
         * mana cap to show an mp text against), one target group {slot, one hp text, no icons, 0},
         * two anchors, no icons, two texts, tail byte, no data bytes.
         */
        static void attackEntry(Out o, int slot, int skill, int mpCost, int target, int damage) {
            o.u8(slot).u8(1).s16(skill);
            text(o, mpCost > 0 ? 1 : 0, mpCost);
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
            // the partner's command: byte action, for 1 and 2 short id and byte target slot
            int partnerAction = f.u8();
            int partnerId = 0;
            if (partnerAction == 1 || partnerAction == 2) {
                partnerId = f.s16();
                f.u8();
            }
            boolean partnerActs = b.partner && b.partnerHp > 0;
            Monster m = b.monster;
            Out entries = new Out();
            int count = 0;
            boolean defending = false;
            boolean escaped = false;
            boolean usedItem = false;
            if (action == 1) {
                int attack = 10 + 2 * c.level;
                int mpCost = id == 999 ? 0 : skillMp(id);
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
            } else if (action == 2) {
                // an item of the bag used on the hero: type 2 entry {str title, one group: the
                // hero with its hp text (a negative amount taken off), no data bytes}
                Item it = this.bagItem(id);
                if (it != null && it.kindByte == 10) {
                    int heal = Math.min(it.heal, b.maxHp - b.hp);
                    b.hp += heal;
                    if (--it.count <= 0) {
                        this.bag().remove(it);
                    }
                    usedItem = true;
                    entries.u8(Battle.HERO).u8(2).str(it.name).u8(1).u8(Battle.HERO).u8(1);
                    text(entries, 0, -heal);
                    entries.u8(0);
                    count++;
                }
            } else if (action == 3 || action == 4) {
                escaped = action == 3;
                defending = action == 4;
                entries.u8(Battle.HERO).u8(3).u8(escaped ? 1 : 0).u8(0);
                count++;
            }
            if (partnerActs && !escaped && b.foeHp > 0 && partnerAction == 1) {
                // the mercenary's attack (its record's 6 + 2 a level); a skill costs its mana as the hero's do
                int attack = 6 + 2 * c.level;
                int mpCost = partnerId == 999 || skillMp(partnerId) > b.partnerMp ? 0 : skillMp(partnerId);
                if (mpCost > 0) {
                    attack = attack * 3 / 2;
                }
                int damage = Math.max(1, attack - m.defense);
                b.partnerMp -= mpCost;
                b.foeHp -= damage;
                attackEntry(entries, Battle.PARTNER, partnerId, mpCost, Battle.FOE, damage);
                count++;
            } else if (partnerActs && !escaped && partnerAction == 4) {
                entries.u8(Battle.PARTNER).u8(3).u8(0).u8(0);
                count++;
            }
            if (b.foeHp > 0 && !escaped) {
                // a foe met by a defending hero turns on the mercenary beside it
                boolean onPartner = defending && partnerActs;
                int damage = Math.max(1, m.attack - (5 + c.level));
                if (onPartner ? partnerAction == 4 : defending) {
                    damage = Math.max(1, damage / 2);
                }
                if (onPartner) {
                    b.partnerHp -= damage;
                    c.mercenaryDead = b.partnerHp <= 0;
                } else {
                    b.hp -= damage;
                }
                attackEntry(entries, Battle.FOE, 999, 0, onPartner ? Battle.PARTNER : Battle.HERO, damage);
                count++;
            }
            this.send(0x1019, 0, new Out().u8(0).u8(count).raw(entries.toBytes()));
            if (usedItem) {
                this.sendBag();
            }
            if (b.partner && c.mercenaryDead && (escaped || b.foeHp <= 0 || b.hp <= 0)) {
                // the mercenary fell in this battle: its record 15/5 again, with no HP left
                this.sendMercenary();
            }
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
                    if (m.id == 1001) {
                        // the slime's guardian comes out on the map's right edge, half way down:
                        // too strong for a new hero
                        c.monsters.add(new Monster(1002, 20, "Golem", 38, 20, 500, 200, 20, 60, 300));
                        // and a second slime west of the spawn, for a team to fight
                        c.monsters.add(new Monster(1003, 20, "Slime", 5, 10, 30, 12, 2, 20, 150));
                    }
                } else {
                    c.death = 1;
                }
                // BattleResultPanel type 0: str title, int bonus, int exp, byte style, int money, byte entry count, byte line count, lines {str, byte colour}
                Out r = new Out().u8(0).str(won ? "Victory" : "Defeat").s32(won ? m.exp : 0);
                r.s32(won ? m.exp : 0).u8(0).s32(won ? m.money : 0).u8(0);
                r.u8(1).str(won ? m.name + " defeated" : "Defeated by " + m.name).u8(0);
                if (won && b.mate != null) {
                    this.lootList(b, r);
                    return;
                }
                this.send(0x1025, 0, r);
            }
        }

        /** The result of a won team battle, held until its loot is handed out. */
        Out teamResult;

        /**
         * 16/51 (0x1033) after a won battle with a team member: typeCode loot mode (0 each
         * member chooses, 1 the leader hands out), byte count, the items (ItemData), int seconds,
         * for mode 1 byte count and the members' battle slots.
         */
        void lootList(Battle b, Out result) throws IOException {
            Character c = this.character;
            int id = this.newItemId();
            b.loot = new ArrayList<Item>();
            Item jelly = new Item(id, b.monster.name + " Jelly", 10);
            jelly.flags = 1 | 32;
            b.loot.add(jelly);
            b.loot.add(new Item(id + 1, "Bone Charm", 10));
            Item core = new Item(id + 2, "Slime Core", 10);
            core.levelReq = 5;
            b.loot.add(core);
            this.teamResult = result;
            int mode = c.team.loot == 1 && c.team.leader == c ? 1 : 0;
            Out o = new Out().u8(b.loot.size());
            for (Item it : b.loot) {
                writeItem(o, it);
            }
            o.s32(60);
            if (mode == 1) {
                o.u8(2).u8(Battle.HERO).u8(1);
            }
            this.send(0x1033, mode, o);
        }

        /**
         * 16/52 (0x1034) typeCode 0 (a member's choice: byte 1, short item, byte choice) or 1
         * (the leader's: byte 1, short item, byte slot, -1 to discard). A hand-out to a slot is
         * answered 16/53 (0x1035) typeCode 0, or 1 + str reason when no member has that slot;
         * or one of too high a level for the member; the hero's share goes to its bag. The last item
         * out brings the result 16/37.
         */
        void handOut(Character c, Battle b, Frame f) throws IOException {
            f.u8();
            int id = f.s16();
            int choice = f.u8();
            Item it = null;
            for (Item i : b.loot) {
                if (i.id == id) {
                    it = i;
                }
            }
            if (it == null) {
                return;
            }
            byte slot = (byte) choice;
            if (f.typeCode == 1 && slot >= 0) {
                if (slot != Battle.HERO && (b.mate == null || slot != 1)) {
                    this.send(0x1035, 1, new Out().str("No such member."));
                    return;
                }
                if (slot == 1 && it.levelReq > b.mate.level) {
                    this.send(0x1035, 1, new Out().str(b.mate.name + " is below the item's level."));
                    return;
                }
                if (slot == Battle.HERO) {
                    this.bag().add(it);
                    this.sendBag();
                }
                this.send(0x1035, 0, new byte[0]);
            } else if (f.typeCode == 0 && choice == 0) {
                this.bag().add(it);
                this.sendBag();
            }
            b.loot.remove(it);
            if (b.loot.isEmpty()) {
                this.send(0x1025, 0, this.teamResult);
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
            // usable in a battle, where it gives back 25 hp
            jelly.kindByte = 10;
            jelly.heal = 25;
            Item charm = new Item(id + 1, "Bone Charm", 10);
            charm.flags = 32;
            // the soul stone, which the client looks for by its item name "sss"
            Item stone = new Item(id + 2, "sss", 10);
            stone.flags = 1 | 32;
            pile.items.add(jelly);
            pile.items.add(charm);
            pile.items.add(stone);
            c.loot = pile;
            Out o = new Out().u8(0).u8(0).s32(b.monster.money).s32(b.monster.exp).s32(0);
            o.u8(1).u8(pile.tileX).u8(pile.tileY).u8(pile.items.size());
            for (Item it : pile.items) {
                writeItem(o, it);
            }
            this.send(0x7301, 0, o);
        }

        /**
         * After a lost battle, at the position syncs of the world: first the character record 2/1
         * with no hp left (the client then lies dead), then the death notice 115/17 (0x7311) byte
         * kind, 0: no soul stone offered for sale (the stand-in has no mall).
         */
        void deathNotice() throws IOException {
            Character c = this.character;
            if (c.death == 1) {
                Out o = new Out();
                this.writeStats(o);
                this.send(0x0201, 0, o);
                c.death = 2;
            } else if (c.death == 2 && c.map != TRAINING_MAP) {
                this.send(0x7311, 0, new Out().u8(0));
                c.death = 3;
            }
        }

        /**
         * 115/18 (0x7312) byte mode: 0 revive in place with a soul stone (one "sss" of the bag is
         * used up), 1 at the spawn point, losing a tenth of the money. Reply 115/19 (0x7313)
         * typeCode 0 done (1 no soul stone in the bag), int exp lost, int money lost; then the bag,
         * or the money and the map of the spawn point.
         */
        void revive(Frame f) throws IOException {
            Character c = this.character;
            int mode = f.u8();
            if (c == null || c.death == 0) {
                return;
            }
            if (mode == 0) {
                Item stone = null;
                for (Item it : this.bag()) {
                    if (it.name.equals("sss")) {
                        stone = it;
                    }
                }
                if (stone == null) {
                    this.send(0x7313, 1, new Out().s32(0).s32(0));
                    return;
                }
                if (--stone.count <= 0) {
                    this.bag().remove(stone);
                }
                c.death = 0;
                this.send(0x7313, 0, new Out().s32(0).s32(0));
                this.sendBag();
                return;
            }
            int lost = c.money / 10;
            c.money -= lost;
            c.death = 0;
            c.x = 10 * TILE + TILE / 2;
            c.y = 10 * TILE + TILE / 2;
            c.syncTileX = -1;
            this.send(0x7313, 0, new Out().s32(0).s32(lost));
            this.enterMap();
        }

        /** Group 115: the look of a monster kind 0x7306 {short kind} -> 0x7307 {short kind, short sprite id}. */
        void combat(Frame f) throws IOException {
            switch (f.command()) {
                case 4:
                    this.takeLoot(f);
                    return;
                case 0x12:
                    this.revive(f);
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
         * text. 20/64 short id, remove the strengthening: reply 20/65 str text. 20/66 short id,
         * magic chain (a weapon strengthened to +12 draws a new random attribute): reply 20/67 str
         * text. Bag changes go out first as 3/1.
         */
        void bagForge(Frame f) throws IOException {
            if (this.character == null) {
                return;
            }
            if (f.command() != 4 && f.command() != 6 && f.command() != 54 && f.command() != 64 && f.command() != 66) {
                this.forge(f);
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
                case 64:
                    if (it == null || it.upgradeLevel == 0) {
                        this.send(0x1441, 0, new Out().str("Vật phẩm này chưa được nâng cấp."));
                        return;
                    }
                    it.upgradeLevel = 0;
                    it.upgrade = null;
                    it.upgradeKey = null;
                    this.sendTaken(it, it.count);
                    this.sendAdded(it);
                    this.send(0x1441, 0, new Out().str("Đã xóa nâng cấp của【" + it.name + "】."));
                    return;
                case 66:
                    if (it == null || it.category != 100 || it.upgradeLevel < 12) {
                        this.send(0x1443, 0, new Out().str("Chỉ vũ khí nâng cấp +12 mới có chuỗi ma thuật."));
                        return;
                    }
                    it.attrs.clear();
                    it.attrs.add(1 + (int) (Math.random() * 20));
                    this.sendTaken(it, it.count);
                    this.sendAdded(it);
                    this.send(0x1443, 0, new Out().str("【" + it.name + "】 chuỗi ma thuật +" + it.attrs.get(0) + "."));
                    return;
                default:
                    return;
            }
        }

        /** The compose kinds {id, name} and recipes {kind, key, product, material, count, product category}. */
        static final Object[][] FORGE_KINDS = {{1, "Đá quý"}, {2, "Dược phẩm"}};
        static final Object[][] RECIPES = {
            {1, "r1", "Great Ruby", "Ruby", 2, 500},
            {2, "p1", "Great Potion", "Health Potion", 3, 10},
        };

        /** The recipe of a kind and key; null when there is none. */
        static Object[] recipe(int kind, String key) {
            for (Object[] r : RECIPES) {
                if ((Integer) r[0] == kind && r[1].equals(key)) {
                    return r;
                }
            }
            return null;
        }

        /** The bag's stack of a material, null when the bag has fewer than the count. */
        Item material(String name, int count) {
            for (Item it : this.bag()) {
                if (it.name.equals(name) && it.count >= count) {
                    return it;
                }
            }
            return null;
        }

        /**
         * A recipe's materials 20/19 (0x1413): typeCode 0, byte rate 100, three flag bytes 0, byte count, the
         * materials as items whose count is the number needed, id -1 when the bag lacks them.
         */
        void sendMaterials(Object[] r) throws IOException {
            Item have = this.material((String) r[3], (Integer) r[4]);
            Item need = new Item(have == null ? -1 : have.id, (String) r[3], have == null ? 0 : have.category);
            need.count = (Integer) r[4];
            need.flags = 1;
            Out o = new Out().u8(100).u8(0).u8(0).u8(0).u8(1);
            writeItem(o, need);
            this.send(0x1413, 0, o);
        }

        /**
         * Group 20, the smiths' forge. 20/0 drill (byte npc group, byte npc slot, short id) ->
         * 20/1 typeCode 0 str text + the item with one more socket, typeCode 1 str reason (fee =
         * the item's value). Compose: 20/8 (npc group, slot) -> 20/9 byte count, {byte kind, str
         * name}; 20/16 byte kind -> 20/17 short count, {str key, str product}; 20/18 byte kind,
         * str key -> 20/19 the materials (sendMaterials); 20/24 byte kind, str key, byte count,
         * {byte tier, short id} (extras) -> 3/1 bag changes, 20/19 again and 20/25 typeCode 0
         * str text, or typeCode 1 str reason alone. Strengthening: 20/38 (npc group, slot, short
         * id) -> 20/39 typeCode 0 byte count, {str key, str name}; 20/48 short id, str key ->
         * 20/49 its materials (sendStrengthMaterials); 20/52 short id, str key, byte count,
         * {byte tier, short id} -> 3/1, 20/49, 20/53 typeCode 0 str text + the item, or 3 str reason.
         */
        void forge(Frame f) throws IOException {
            Character c = this.character;
            switch (f.command()) {
                case 0: {
                    int status = npcStatus(f.u8(), f.u8(), 0x2);
                    Item it = this.bagItem(f.s16());
                    int fee = it == null ? 0 : 10 * it.levelReq;
                    String text;
                    if (status != 0 || it == null || !it.identified) {
                        text = "Không thể đục lỗ vật phẩm này.";
                    } else if (it.sockets >= MAX_SOCKETS) {
                        text = "【" + it.name + "】đã có đủ lỗ.";
                    } else if (c.money < fee) {
                        text = "Bạn không có đủ tiền để đục lỗ.";
                    } else {
                        c.money -= fee;
                        it.sockets++;
                        Out o = new Out().str("【" + it.name + "】đã có " + it.sockets + " lỗ.");
                        writeItem(o, it);
                        this.send(0x1401, 0, o);
                        this.sendMoney();
                        return;
                    }
                    this.send(0x1401, 1, new Out().str(text));
                    return;
                }
                case 8: {
                    Out o = new Out();
                    boolean smith = npcStatus(f.u8(), f.u8(), 0x1000) == 0;
                    o.u8(smith ? FORGE_KINDS.length : 0);
                    for (int i = 0; smith && i < FORGE_KINDS.length; i++) {
                        o.u8((Integer) FORGE_KINDS[i][0]).str((String) FORGE_KINDS[i][1]);
                    }
                    this.send(0x1409, 0, o);
                    return;
                }
                case 16: {
                    int kind = f.u8();
                    List<Object[]> rows = new ArrayList<Object[]>();
                    for (Object[] r : RECIPES) {
                        if ((Integer) r[0] == kind) {
                            rows.add(r);
                        }
                    }
                    Out o = new Out().s16(rows.size());
                    for (Object[] r : rows) {
                        o.str((String) r[1]).str((String) r[2]);
                    }
                    this.send(0x1411, 0, o);
                    return;
                }
                case 18: {
                    Object[] r = recipe(f.u8(), f.str());
                    if (r == null) {
                        this.send(0x1413, 1, new Out().str("Không có công thức này."));
                        return;
                    }
                    this.sendMaterials(r);
                    return;
                }
                case 24: {
                    Object[] r = recipe(f.u8(), f.str());
                    Item have = r == null ? null : this.material((String) r[3], (Integer) r[4]);
                    if (have == null) {
                        this.send(0x1419, 1, new Out().str("Số lượng vật tư không đủ!"));
                        return;
                    }
                    have.count -= (Integer) r[4];
                    if (have.count == 0) {
                        this.bag().remove(have);
                    }
                    this.sendTaken(have, (Integer) r[4]);
                    Item made = new Item(this.newItemId(), (String) r[2], (Integer) r[5]);
                    made.flags = 1 | 32;
                    this.bag().add(made);
                    this.sendAdded(made);
                    this.sendMaterials(r);
                    this.send(0x1419, 0, new Out().str("Đã tổng hợp【" + made.name + "】."));
                    return;
                }
                case 22:
                case 50: {
                    // extra materials placed or taken (20/22 byte kind, str key; 20/50 short id,
                    // str key; then the extras) -> 20/23, 20/51 the rate (sendLuck)
                    boolean known = f.command() == 22 ? recipe(f.u8(), f.str()) != null : this.bagItem(f.s16()) != null && strength(f.str()) != null;
                    if (!known) {
                        this.send(0x1400 | (f.command() + 1), 1, new Out().str("Không thể rèn vật phẩm này."));
                        return;
                    }
                    this.sendLuck(0x1400 | (f.command() + 1), f);
                    return;
                }
                case 20: {
                    // 20/20 str key: the product of the recipe -> 20/21 byte 1 and the item, byte 0
                    // when there is no such recipe
                    String key = f.str();
                    Object[] r = null;
                    for (Object[] each : RECIPES) {
                        r = each[1].equals(key) ? each : r;
                    }
                    Out o = new Out().u8(r == null ? 0 : 1);
                    if (r != null) {
                        Item made = new Item(0, (String) r[2], (Integer) r[5]);
                        made.flags = 1 | 32;
                        writeItem(o, made);
                    }
                    this.send(0x1415, 0, o);
                    return;
                }
                case 40: {
                    // 20/40 short id, str key: what strengthening the item this way does and takes
                    // -> 20/41 str (the reason, when it cannot be done)
                    Item it = this.bagItem(f.s16());
                    String[] k = strength(f.str());
                    Item ruby = this.material("Ruby", 1);
                    String text = strengthRefusal(it, k) != null ? strengthRefusal(it, k)
                        : "【" + it.name + "】" + k[1] + " +" + it.upgradeLevel + " → +" + (it.upgradeLevel + 1) + ": cần 1 Ruby"
                            + (ruby == null ? ", nguyên liệu không đủ!" : " (có " + ruby.count + ").");
                    this.send(0x1429, 0, new Out().str(text));
                    return;
                }
                case 38: {
                    int status = npcStatus(f.u8(), f.u8(), 0x1000);
                    Item it = this.bagItem(f.s16());
                    if (status != 0 || it == null || !it.identified) {
                        this.send(0x1427, 1, new Out());
                        return;
                    }
                    Out o = new Out().u8(STRENGTHS.length);
                    for (String[] k : STRENGTHS) {
                        o.str(k[0]).str(k[1]);
                    }
                    this.send(0x1427, 0, o);
                    return;
                }
                case 48: {
                    Item it = this.bagItem(f.s16());
                    String key = f.str();
                    if (it == null || strength(key) == null) {
                        this.send(0x1431, 1, new Out().str("Không thể cường hóa vật phẩm này."));
                        return;
                    }
                    this.sendStrengthMaterials(it);
                    return;
                }
                case 52: {
                    Item it = this.bagItem(f.s16());
                    String[] k = strength(f.str());
                    Item ruby = this.material("Ruby", 1);
                    String reason = strengthRefusal(it, k) != null ? strengthRefusal(it, k)
                        : ruby == null ? "Nguyên liệu không đủ!" : null;
                    if (reason != null) {
                        this.send(0x1435, 3, new Out().str(reason));
                        return;
                    }
                    ruby.count--;
                    if (ruby.count == 0) {
                        this.bag().remove(ruby);
                    }
                    this.sendTaken(ruby, 1);
                    it.upgradeKey = k[0];
                    it.upgrade = k[1];
                    it.upgradeLevel++;
                    this.sendTaken(it, it.count);
                    this.sendAdded(it);
                    this.sendStrengthMaterials(it);
                    Out o = new Out().str("【" + it.name + "】" + k[1] + " +" + it.upgradeLevel + ".");
                    writeItem(o, it);
                    this.send(0x1435, 0, o);
                    return;
                }
                default:
                    this.forgeMore(f);
                    return;
            }
        }

        /**
         * The rate as Setting (20/23, 20/51): typeCode 0, byte rate 100 (the stand-in's forging
         * never fails), 0, byte bonus, 0: 5 a Lucky Charm (subtype 809) of the extras the request
         * lists that the bag holds (byte count, {byte tier, short id high byte first, ItemData.encode}).
         */
        void sendLuck(int index, Frame f) throws IOException {
            int bonus = 0;
            for (int n = f.u8(); n > 0; n--) {
                int tier = f.u8();
                Item it = this.bagItem((short) (f.u8() << 8 | f.u8()));
                bonus += it != null && it.subtype == 809 ? 5 * Math.min(tier, it.count) : 0;
            }
            this.send(index, 0, new Out().u8(100).u8(0).u8(bonus).u8(0));
        }

        /** The forging kit: two inject patterns (804), three charm scrolls (805), iron ore, moon dust, two spirit stones (602), two lucky charms (809). */
        void addForgeKit(List<Item> bag) {
            Object[][] kit = {{8, "Fire Pattern", 800, 804, 2}, {9, "Charm Scroll", 800, 805, 3},
                {10, "Iron Ore", 700, 0, 4}, {11, "Moon Dust", 700, 0, 4}, {14, "Lucky Charm", 800, 809, 2}};
            for (Object[] k : kit) {
                Item it = new Item((Integer) k[0], (String) k[1], (Integer) k[2]);
                it.subtype = (Integer) k[3];
                it.count = (Integer) k[4];
                it.flags = 1 | 32;
                bag.add(it);
            }
            for (int i = 0; i < 2; i++) {
                Item stone = new Item(12 + i, i == 0 ? "Spirit Stone" : "Soul Stone", 600);
                stone.subtype = 602;
                stone.identified = true;
                stone.rank = i;
                stone.maxRank = 2;
                stone.attrs.add(5);
                bag.add(stone);
            }
        }

        /** What a forge needs: a bag item's name and the count of it; null when the item is not for it. */
        static Object[] forgeNeeds(Item it) {
            return it == null ? null : it.subtype == 804 ? new Object[] {"Iron Ore", 1}
                : it.subtype == 805 ? new Object[] {"Moon Dust", 2}
                : it.subtype == 602 && it.category == 600 ? new Object[] {"Iron Ore", 1} : null;
        }

        /**
         * A forge's materials as ScriptBlock (20/57 inject, 20/33 charm, 20/69 upgrade): typeCode 0,
         * byte rate 100, three flag bytes 0, byte count 1, the material whose count is the number
         * needed (id -1 when the bag has too few); typeCode 1 str reason for an item that needs none.
         */
        void sendNeeds(int index, Item it) throws IOException {
            Object[] n = forgeNeeds(it);
            if (n == null) {
                this.send(index, 1, new Out().str("Vật phẩm này không thể dùng ở đây."));
                return;
            }
            Item have = this.material((String) n[0], (Integer) n[1]);
            Item need = new Item(have == null ? -1 : have.id, (String) n[0], 700);
            need.count = (Integer) n[1];
            need.flags = 1;
            Out o = new Out().u8(100).u8(0).u8(0).u8(0).u8(1);
            writeItem(o, need);
            this.send(index, 0, o);
        }

        /** Takes one of a forge item and the materials it needs out of the bag (3/1 each); false when the bag lacks them. */
        boolean useUp(Item it) throws IOException {
            Object[] n = forgeNeeds(it);
            Item have = n == null ? null : this.material((String) n[0], (Integer) n[1]);
            if (have == null) {
                return false;
            }
            for (Object[] use : new Object[][] {{have, n[1]}, {it, 1}}) {
                Item u = (Item) use[0];
                if (u.subtype == 602) {
                    continue;
                }
                u.count -= (Integer) use[1];
                if (u.count == 0) {
                    this.bag().remove(u);
                }
                this.sendTaken(u, (Integer) use[1]);
            }
            return true;
        }

        /**
         * Group 20, the rest of the forge. Inject: 20/56 short pattern id -> 20/57 its materials
         * (sendNeeds); 20/2 byte npc group, byte npc slot, short equipment, short pattern -> 3/1,
         * 20/3 typeCode 0 str text + the equipment, or 1 str reason. Charm: 20/32 short scroll ->
         * 20/33 (sendNeeds); 20/34 short scroll, byte count, {byte tier, short id} -> 20/35
         * typeCode 0 four rate bytes; 20/36 npc group, slot, short equipment, short scroll, byte
         * count, extras -> 3/1, 20/37 typeCode 0 str text, or 1 str reason. Spirit stones: 20/68
         * short id -> 20/69 (sendNeeds); 20/72 short id, byte count, extras -> 20/73 typeCode 0
         * four rate bytes; 20/70 short id, byte count, extras -> 3/1, 20/69, 20/71 typeCode 0 str
         * text + the stone, or 3 str reason.
         */
        void forgeMore(Frame f) throws IOException {
            switch (f.command()) {
                case 56:
                case 32:
                case 68:
                    this.sendNeeds(0x1400 | (f.command() + 1), this.bagItem(f.s16()));
                    return;
                case 34:
                case 72:
                    this.send(0x1400 | (f.command() + 1), 0, new Out().u8(100).u8(0).u8(0).u8(0));
                    return;
                case 2:
                case 36: {
                    boolean inject = f.command() == 2;
                    int status = npcStatus(f.u8(), f.u8(), 0x1000);
                    Item it = this.bagItem(f.s16());
                    Item use = this.bagItem(f.s16());
                    String reason = status != 0 || it == null || !it.identified || it.category > 300 || use == null
                            || use.subtype != (inject ? 804 : 805) ? "Không thể rèn vật phẩm này."
                        : inject && (it.sockets == 0 || it.charm != null) ? "Trang bị này không thể tiêm."
                        : !this.useUp(use) ? "Nguyên liệu không đủ!" : null;
                    int index = inject ? 0x1403 : 0x1425;
                    if (reason != null) {
                        this.send(index, 1, new Out().str(reason));
                        return;
                    }
                    if (inject) {
                        it.inject = use.name;
                    } else {
                        it.charm = use.name;
                    }
                    Out o = new Out().str("【" + it.name + "】" + (inject ? " đã được tiêm【" : " bị mê hoặc【") + use.name + "】.");
                    if (inject) {
                        writeItem(o, it);
                    } else {
                        this.sendTaken(it, it.count);
                        this.sendAdded(it);
                    }
                    this.send(index, 0, o);
                    return;
                }
                case 70: {
                    Item it = this.bagItem(f.s16());
                    String reason = forgeNeeds(it) == null || it.subtype != 602 ? "Không thể nâng cấp vật phẩm này."
                        : it.rank >= it.maxRank ? "Cấp đá quý đã đạt đến giới hạn trên."
                        : !this.useUp(it) ? "Không đủ nguyên liệu!" : null;
                    if (reason != null) {
                        this.send(0x1447, 3, new Out().str(reason));
                        return;
                    }
                    it.rank++;
                    if (it.attrs.size() < 4) {
                        it.attrs.add(5 * it.rank);
                    } else {
                        it.attrs.set(0, it.attrs.get(0) + 5);
                    }
                    this.sendTaken(it, it.count);
                    this.sendAdded(it);
                    this.sendNeeds(0x1445, it);
                    Out o = new Out().str("【" + it.name + "】 cấp " + it.rank + ".");
                    writeItem(o, it);
                    this.send(0x1447, 0, o);
                    return;
                }
                default:
                    return;
            }
        }

        /** The smith's strengthenings {key, name}. */
        static final String[][] STRENGTHS = {{"atk", "Tấn công"}, {"def", "Phòng thủ"}};

        /** Why this item cannot be strengthened this way (null: it can, given a Ruby). */
        static String strengthRefusal(Item it, String[] k) {
            return it == null || k == null ? "Không thể cường hóa vật phẩm này."
                : it.upgradeLevel > 0 && !k[0].equals(it.upgradeKey) ? "Vật phẩm đã được cường hóa loại khác." : null;
        }

        static String[] strength(String key) {
            for (String[] k : STRENGTHS) {
                if (k[0].equals(key)) {
                    return k;
                }
            }
            return null;
        }

        /** 20/49 (0x1431) the next strengthening's materials: typeCode 0, byte rate 100, three flags 0, byte count 1, one Ruby (id -1 when the bag has none). */
        void sendStrengthMaterials(Item it) throws IOException {
            Item have = this.material("Ruby", 1);
            Item need = new Item(have == null ? -1 : have.id, "Ruby", have == null ? 0 : have.category);
            need.flags = 1;
            Out o = new Out().u8(100).u8(0).u8(0).u8(0).u8(1);
            writeItem(o, need);
            this.send(0x1431, 0, o);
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

        /** Online: the character of this session, the other player the stand-in holds, or a character with a session of its own. */
        boolean online(Character c) {
            return c == this.character || c == this.peer() || this.sessionFor(c) != null;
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
            // level, flags; base, bonus and rate of max hp; mask; base, bonus and rate of max mp;
            // strength, agility, energy, vitality; three speeds (the first the unspent points); max level, max exp, max skill.
            o.s32(c.id).str(c.name).u8(c.face).u8(c.gender).u8(c.colour).u8(c.body).u8(0);
            o.s32(c.level).s32(c.exp).s32(100 * c.level).s32(0);
            o.s32(maxHp).s32(0).s16(0);
            o.s32(0);
            o.s32(maxMp).s32(0).s16(0);
            o.s32(c.attributes[0]).s32(c.attributes[1]).s32(c.attributes[2]).s32(c.attributes[3]);
            o.s16(c.statPoints).s16(0).s16(0).s16(99).s16(0).s16(0);
            // ActorEntity: state, hp, maxHp, mp, maxMp
            o.u8(0).s32(c.death > 0 ? 0 : maxHp).s32(maxHp).s32(maxMp).s32(maxMp);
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

            /** The character's team, or a new one that he leads. */
            static Team of(Character me) {
                if (me.team == null) {
                    me.team = new Team();
                    me.team.leader = me;
                    me.team.members.add(me);
                }
                return me.team;
            }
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
                this.member(o, t, c);
            }
            this.send(0x0925, 0, o);
        }

        /** A member's record of the roster and of 9/9. */
        Out member(Out o, Team t, Character c) {
            return o.s32(c.id).str(c.name).s32(c.level).u8(0).u8(0).u8(0).u8(0).u8(this.online(c) ? 1 : 0)
                    .str(this.online(c) ? "Map " + c.map : "").u8(c == t.leader ? 1 : 0);
        }

        /** Tells the members of c's team with a session, but for c, this character and the one told already, that c joined: 9/9 c's record. */
        void joined(Character c, Character told) throws IOException {
            for (Character o : c.team.members) {
                Session s = o == c || o == this.character || o == told ? null : this.sessionFor(o);
                if (s != null) {
                    s.send(0x0909, 0, this.member(new Out(), c.team, c));
                }
            }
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
         * Takes c out of team t and tells the members with a session other than this character:
         * 9/21 (a leave) or 9/35 (a kick) int c's id, typeCode 0, or 1 when it disbands the team,
         * after a new leader's 9/25 typeCode 1; a kicked c is told 9/35 typeCode 2.
         */
        void leave(Team t, Character c, int command) throws IOException {
            List<Character> others = new ArrayList<Character>(t.members);
            others.remove(this.character);
            Character leader = t.leader;
            leave(c);
            int type = t.members.isEmpty() ? 1 : 0;
            for (Character o : others) {
                Session s = this.sessionFor(o);
                if (s == null) {
                    continue;
                }
                if (o == c) {
                    s.send(command, 2, new Out().s32(c.id));
                    continue;
                }
                if (type == 0 && t.leader != leader) {
                    s.send(0x0919, 1, new Out().s32(t.leader.id));
                }
                s.send(command, type, new Out().s32(c.id));
            }
        }

        /**
         * Group 9, team. 9/0 byte 0, int 0, int target: invite. The other player the stand-in
         * holds answers at once: it joins (9/7 typeCode 0, str its name, then the roster) unless it
         * is in another team or has the inviter on its blacklist (9/7 typeCode 1); a full team gets
         * 9/71 typeCode 2, a member already in the team (whoever he is) 9/1 str the message. 9/20
         * leave (no reply). 9/22 int 0, int member: appoint the leader, reply 9/25 typeCode 0 int
         * member (the other members 9/25 typeCode 1 and the roster), then 9/23 typeCode 0 done, 1 no
         * team, 2 not the leader, 3 no such member, 4 already the leader. 9/32 int 0, int member:
         * kick, reply 9/33 with the same codes (4: oneself). A join (9/9), a leave and a kick
         * (leave(Team, Character, int)) reach the other members. 9/98 make the team a large one,
         * reply 9/99 typeCode 0 str text (1 refused). 9/102 byte loot mode (0 team, 1 leader),
         * reply 9/103 typeCode 0 byte mode.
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
                    if (to == null || to == me) {
                        return;
                    }
                    if (t != null && t.members.size() >= t.size) {
                        this.send(0x0947, 2, new byte[0]);
                        return;
                    }
                    if (to.team == t && t != null) {
                        this.send(0x0901, 0, new Out().str(to.name + " is already in your team."));
                        return;
                    }
                    if (to != peer || this.sessionFor(to) != null) {
                        // anyone but the simulated Bob: asked on his own session (9/3), refused (9/71 typeCode 1) when not on line or in a team
                        Session s = this.sessionFor(to);
                        if (s == null || to.team != null) {
                            this.send(0x0947, 1, new Out().str(to.name));
                        } else {
                            s.invitedToTeam(me);
                        }
                        return;
                    }
                    if ((to.team != null && to.team != t) || to.blacklist.contains(me.id)) {
                        this.send(0x0907, 1, new Out().str(to.name));
                        return;
                    }
                    t = Team.of(me);
                    t.members.add(to);
                    to.team = t;
                    this.send(0x0907, 0, new Out().str(to.name));
                    this.sendRoster();
                    this.joined(to, null);
                    return;
                }
                case 20:
                    if (t != null) {
                        this.leave(t, me, 0x0915);
                    }
                    return;
                case 4: {
                    // 9/4 byte answer (0 accept) to a team invitation 9/3: accepted, the character joins the inviter's team (the roster); the inviter is told 9/7
                    Character from = this.teamInviter;
                    this.teamInviter = null;
                    int answer = f.u8();
                    Session s = this.sessionFor(from);
                    if (from == null) {
                        return;
                    }
                    if (answer != 0) {
                        if (s != null) {
                            s.send(0x0907, 1, new Out().str(me.name));
                        }
                        return;
                    }
                    if (t != null) {
                        this.send(0x0901, 0, new Out().str("You are in a team already."));
                        return;
                    }
                    Team ft = from.team;
                    if (ft == null) {
                        ft = new Team();
                        ft.leader = from;
                        ft.members.add(from);
                        from.team = ft;
                    }
                    if (ft.members.size() >= ft.size) {
                        this.send(0x0947, 2, new byte[0]);
                        return;
                    }
                    ft.members.add(me);
                    me.team = ft;
                    this.send(0x0901, 0, new Out().str("You joined " + from.name + "'s team."));
                    this.sendRoster();
                    if (s != null) {
                        s.send(0x0907, 0, new Out().str(me.name));
                        s.sendRoster();
                    }
                    this.joined(me, from);
                    return;
                }
                case 68: {
                    // 9/68 typeCode answer (0 accept) to a join request 9/67: accepted, the asker joins the character's team (the roster); a full team 9/71 typeCode 2
                    Character asker = this.joinAsker;
                    this.joinAsker = null;
                    if (asker == null || f.typeCode != 0) {
                        return;
                    }
                    if (t != null && t.members.size() >= t.size) {
                        this.send(0x0947, 2, new byte[0]);
                        return;
                    }
                    t = Team.of(me);
                    t.members.add(asker);
                    asker.team = t;
                    this.send(0x0901, 0, new Out().str(asker.name + " joins your team."));
                    this.sendRoster();
                    this.joined(asker, null);
                    return;
                }
                case 86: {
                    // 9/86 byte answer (0 accept) to a summons 9/85: accepted, the character enters the summoner's map beside him
                    Character from = this.summoner;
                    this.summoner = null;
                    if (from == null || f.u8() != 0) {
                        return;
                    }
                    if (t == null || from.team != t) {
                        this.send(0x0901, 0, new Out().str(from.name + " is not in your team."));
                        return;
                    }
                    me.map = from.map;
                    me.x = from.x - TILE;
                    me.y = from.y;
                    me.monsters = null;
                    me.loot = null;
                    this.enterMap();
                    return;
                }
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
                        this.leave(t, c, 0x0923);
                    } else if (result == 0) {
                        t.leader = c;
                        this.send(0x0919, 0, new Out().s32(c.id));
                        for (Character o : t.members) {
                            Session s = o == me ? null : this.sessionFor(o);
                            if (s != null) {
                                s.send(0x0919, 1, new Out().s32(c.id));
                                s.sendRoster();
                            }
                        }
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
                case 82: {
                    // 9/82 int member: the leader recalls a member to his side -> 9/83 typeCode 0
                    // str what came of it, or 2 str (the member is on another map)
                    Character c = this.byId(f.s32());
                    String text = null;
                    if (t == null || t.leader != me) {
                        text = "Only a team leader can recall a member.";
                    } else if (c == null || c.team != t || c == me) {
                        text = "There is no such member to recall.";
                    } else if (c.map != me.map) {
                        this.send(0x0953, 2, new Out().str(c.name + " is not on this map."));
                        return;
                    } else {
                        c.x = me.x + TILE;
                        c.y = me.y;
                        text = c.name + " comes to your side.";
                    }
                    this.send(0x0953, 0, new Out().str(text));
                    return;
                }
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

        /** The guild levels shown on the guild screen's third tab, and the rights a title can hold (19/64). */
    static final int GUILD_LEVELS = 3;
    static final String[] GUILD_RIGHTS = {"Invite members", "Expel members", "Edit the notice"};

    /** The gifts (copper) a member can give the guild's fund at the guild master (19/82-86). */
    static final int[] GUILD_GIFTS = {100, 1000};

    /** What founding a guild takes, as the create screen states it: level 15 and 10 gold (in copper). */
        static final int GUILD_LEVEL = 15;
        static final int GUILD_COST = 10 * 10000;

        /**
         * Guild state 0x1303: typeCode 0 str guild name, byte rank (0 leader, 1 member), str
         * description, byte count of guild buffs (none); typeCode 1 when not in a guild. In a
         * guild, 0x1319 typeCode 0 str the guild's name (the disband confirm names it) and the titles follow.
         */
        void sendGuildState() throws IOException {
            Guild g = this.server.world.guildOf(this.character.name);
            if (g == null) {
                this.send(0x1303, 1, new byte[0]);
            } else {
                this.send(0x1303, 0, new Out().str(g.name).u8(g.leader.equals(this.character.name) ? 0 : 1).str(g.intro).u8(0));
                this.send(0x1319, 0, new Out().str(g.name));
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
         * members, short capacity, str notice, str intro); 1 not in a guild. 19/38 notice/intro edit, 19/54
         * appoint, 19/32 expel, 19/56 hand over, 19/18 leave, 19/82-86 gifts to the fund, 19/88 contributions, 19/100 levels, 19/64 and 19/50
         * rights (see their cases). 19/80 disband (byte
         * npc group, byte npc slot; a member leaves by it) -> 0x1351 str message, then the guild state.
         * 19/16 invite, 19/20 answer to an invitation (see their cases).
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
                        } else if (c.level < GUILD_LEVEL) {
                            text = "Founding a guild needs level " + GUILD_LEVEL + ".";
                        } else if (c.money < GUILD_COST) {
                            text = "Founding a guild costs " + GUILD_COST / 10000 + " gold; you have " + c.money + " copper.";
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
                    int online = 0;
                    for (String name : members) {
                        online += this.server.inWorld(w.character(name)) ? 1 : 0;
                    }
                    Out o = new Out().s16(members.size()).s16(online).u8(count);
                    for (int i = 0; i < count; i++) {
                        String name = members.get(first + i);
                        Character m = w.character(name);
                        o.s32(m == null ? 0 : m.id).str(name).u8(0).s32(g.points(name)).u8(g.title(name)).u8(this.server.inWorld(m) ? 1 : 0);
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
                case 96: {
                    // 19/96 back to the guild's hall, beside the Guild Master in the village (map
                    // 1) -> 0x1361 typeCode 0, then the map there; typeCode 1 str why not
                    int x = (NPC_TILE_X[2] - 1) * TILE + TILE / 2;
                    int y = Math.max(1, NPC_TILE_Y[2]) * TILE + TILE / 2;
                    if (g == null) {
                        this.send(0x1361, 1, new Out().str("You are not in a guild."));
                    } else if (c.map == 1 && c.x / TILE == x / TILE && c.y / TILE == y / TILE) {
                        this.send(0x1361, 1, new Out().str("You are already at the hall of " + g.name + "."));
                    } else {
                        this.send(0x1361, 0, new byte[0]);
                        if (c.map != 1) {
                            c.monsters = null;
                            c.loot = null;
                        }
                        c.map = 1;
                        c.x = x;
                        c.y = y;
                        this.enterMap();
                    }
                    return;
                }
                case 98: {
                    // 19/98 byte kind (0 all, 1 put in, 2 taken out): the guild depot's records,
                    // newest first -> 0x1363 typeCode 0 int count, count x str
                    int kind = f.u8();
                    List<String> lines = new ArrayList<String>();
                    for (int i = g == null ? -1 : g.depotLog.size() - 1; i >= 0; i--) {
                        String[] l = g.depotLog.get(i);
                        if (kind == 0 || l[0].equals(String.valueOf(kind))) {
                            lines.add(l[1]);
                        }
                    }
                    if (lines.isEmpty()) {
                        lines.add(g == null ? "You are not in a guild." : "The guild depot has no such records yet.");
                    }
                    Out o = new Out().s32(lines.size());
                    for (String l : lines) {
                        o.str(l);
                    }
                    this.send(0x1363, 0, o);
                    return;
                }
                case 100: {
                    // 19/100 the guild's levels -> 0x1365 typeCode 0 byte level, byte rows, rows {byte level, str name, str text, byte reached}
                    if (g == null) {
                        this.send(0x1365, 1, new byte[0]);
                        return;
                    }
                    Out o = new Out().u8(g.level).u8(GUILD_LEVELS);
                    for (int l = 1; l <= GUILD_LEVELS; l++) {
                        o.u8(l).str((10 + 10 * l) + " members").str("At level " + l + " the guild holds " + (10 + 10 * l) + " members.").u8(l <= g.level ? 1 : 0);
                    }
                    this.send(0x1365, 0, o);
                    return;
                }
                case 64: {
                    // 19/64 the rights -> 0x1341 typeCode 0 byte count, count x {byte kind, str name, byte options, options x {str label, int value, str text}}
                    Out o = new Out().u8(GUILD_RIGHTS.length);
                    for (int i = 0; i < GUILD_RIGHTS.length; i++) {
                        o.u8(i).str(GUILD_RIGHTS[i]).u8(2).str("No").s32(0).str("Not allowed.").str("Yes").s32(1).str("Allowed.");
                    }
                    this.send(0x1341, 0, o);
                    return;
                }
                case 50: {
                    // 19/50 (byte title level) its rights -> 0x1333 typeCode 0 byte count, byte count, count x {byte kind, int value}; 1 not in a guild
                    int level = f.u8();
                    if (g == null || level >= g.rights.length) {
                        this.send(0x1333, 1, new byte[0]);
                        return;
                    }
                    Out o = new Out().u8(GUILD_RIGHTS.length).u8(GUILD_RIGHTS.length);
                    for (int i = 0; i < GUILD_RIGHTS.length; i++) {
                        o.u8(i).s32(g.rights[level][i]);
                    }
                    this.send(0x1333, 0, o);
                    return;
                }
                case 88: {
                    // 19/88 (short first, byte rows) contributions -> 0x1359 short own rank (0 none), int own points, short total,
                    // byte rows, rows {int id, str name, byte colour, int points, int copper given, byte online}, by points
                    int first = f.s16();
                    int rows = f.u8();
                    List<String> ranked = new ArrayList<String>();
                    synchronized (w) {
                        if (g != null) {
                            ranked.addAll(g.members);
                            final Guild guild = g;
                            ranked.sort(new java.util.Comparator<String>() {
                                public int compare(String a, String b) {
                                    return guild.points(b) - guild.points(a);
                                }
                            });
                        }
                    }
                    int count = Math.max(0, Math.min(rows, ranked.size() - first));
                    int own = g == null ? 0 : g.points(c.name);
                    Out o = new Out().s16(own > 0 ? ranked.indexOf(c.name) + 1 : 0).s32(own).s16(ranked.size()).u8(count);
                    for (int i = 0; i < count; i++) {
                        String name = ranked.get(first + i);
                        Character m = w.character(name);
                        o.s32(m == null ? 0 : m.id).str(name).u8(0).s32(g.points(name)).s32(g.points(name) * 10).u8(this.server.inWorld(m) ? 1 : 0);
                    }
                    this.send(0x1359, 0, o);
                    return;
                }
                case 82:
                    // 19/82 (npc group, slot) the gifts -> 0x1353 typeCode 0 byte count, count x {byte kind, str name}; 1 str text
                    f.u8();
                    f.u8();
                    if (g == null) {
                        this.send(0x1353, 1, new Out().str("You are not in a guild."));
                    } else {
                        Out o = new Out().u8(GUILD_GIFTS.length);
                        for (int i = 0; i < GUILD_GIFTS.length; i++) {
                            o.u8(i).str(GUILD_GIFTS[i] + " copper");
                        }
                        this.send(0x1353, 0, o);
                    }
                    return;
                case 84: {
                    // 19/84 (byte row) what a gift does -> 0x1355 str title, str text
                    int i = Math.max(0, Math.min(GUILD_GIFTS.length - 1, f.u8()));
                    this.send(0x1355, 0, new Out().str(GUILD_GIFTS[i] + " copper").str("Give " + GUILD_GIFTS[i] + " copper to the guild's fund for "
                            + GUILD_GIFTS[i] / 10 + " contribution points."));
                    return;
                }
                case 86: {
                    // 19/86 (byte row) give -> 0x1357 typeCode 0 str text, 1 str refusal
                    int i = f.u8();
                    String text;
                    int type = 1;
                    synchronized (w) {
                        if (g == null) {
                            text = "You are not in a guild.";
                        } else if (i < 0 || i >= GUILD_GIFTS.length) {
                            text = "There is no such gift.";
                        } else if (c.money < GUILD_GIFTS[i]) {
                            text = "The gift needs " + GUILD_GIFTS[i] + " copper; you have " + c.money + ".";
                        } else {
                            c.money -= GUILD_GIFTS[i];
                            g.fund += GUILD_GIFTS[i];
                            int points = (g.contributed.containsKey(c.name) ? g.contributed.get(c.name) : 0) + GUILD_GIFTS[i] / 10;
                            g.contributed.put(c.name, points);
                            type = 0;
                            text = "You gave " + GUILD_GIFTS[i] + " copper to " + g.name + ": " + points + " contribution points, the fund holds " + g.fund + ".";
                        }
                    }
                    this.send(0x1357, type, new Out().str(text));
                    if (type == 0) {
                        this.sendMoney();
                    }
                    return;
                }
                case 32:
                case 56: {
                    // 19/32 expel, 19/56 hand over the lead (int member id) -> 0x1321 typeCode 0 / 0x1339 typeCode 0 str text; typeCode 1 str refusal
                    int id = f.s32();
                    String name = null;
                    synchronized (w) {
                        for (String m : g == null ? new ArrayList<String>() : g.members) {
                            Character mc = w.character(m);
                            name = mc != null && mc.id == id ? m : name;
                        }
                    }
                    int reply = f.command() == 32 ? 0x1321 : 0x1339;
                    if (g == null || !g.leader.equals(c.name)) {
                        this.send(reply, 1, new Out().str("Only the guild's leader can do this."));
                    } else if (name == null) {
                        this.send(reply, 1, new Out().str("No such member in " + g.name + "."));
                    } else if (name.equals(c.name)) {
                        this.send(reply, 1, new Out().str("You lead " + g.name + " already."));
                    } else if (f.command() == 32) {
                        synchronized (w) {
                            g.members.remove(name);
                            g.appointed.remove(name);
                            g.contributed.remove(name);
                        }
                        this.send(0x1321, 0, new byte[0]);
                    } else {
                        synchronized (w) {
                            g.leader = name;
                            g.appointed.remove(name);
                            g.appointed.put(c.name, 1);
                        }
                        this.send(0x1339, 0, new Out().str(name + " now leads " + g.name + "."));
                        this.sendGuildState();
                    }
                    return;
                }
                case 54: {
                    // 19/54 appoint (int member id, byte title level) -> 0x1337 typeCode 0, or 1 str refusal
                    int id = f.s32();
                    int level = f.u8();
                    String name = null;
                    synchronized (w) {
                        for (String m : g == null ? new ArrayList<String>() : g.members) {
                            Character mc = w.character(m);
                            name = mc != null && mc.id == id ? m : name;
                        }
                    }
                    if (g == null || !g.leader.equals(c.name)) {
                        this.send(0x1337, 1, new Out().str("Only the guild's leader appoints titles."));
                    } else if (name == null) {
                        this.send(0x1337, 1, new Out().str("No such member in " + g.name + "."));
                    } else if (name.equals(g.leader) || level == 0 || level >= g.titles.length) {
                        this.send(0x1337, 1, new Out().str("The leader's title passes only by handing over the guild."));
                    } else {
                        synchronized (w) {
                            g.appointed.put(name, level);
                        }
                        this.send(0x1337, 0, new byte[0]);
                    }
                    return;
                }
                case 38: {
                    // 19/38 edit (short 0 notice / 1 intro, str text) -> 0x1327 typeCode 0 str text, 1 str refusal
                    int what = f.s16();
                    String text = f.str();
                    int max = what == 0 ? 50 : 20;
                    if (g == null || !g.leader.equals(c.name)) {
                        this.send(0x1327, 1, new Out().str("Only the guild's leader can edit it."));
                    } else if (text.length() > max) {
                        this.send(0x1327, 1, new Out().str("At most " + max + " characters."));
                    } else {
                        synchronized (w) {
                            if (what == 0) {
                                g.notice = text;
                            } else {
                                g.intro = text;
                            }
                        }
                        this.send(0x1327, 0, new Out().str((what == 0 ? "The notice" : "The intro") + " of " + g.name + " is saved."));
                    }
                    return;
                }
                case 16: {
                    // 19/16 (int id) invite into one's guild: Bob joins at once, a player on line is asked (0x1313) and
                    // answers 19/20; the inviter gets 0x1317 typeCode 0 str name on joining, 0x1311 str reason when refused
                    Character to = this.byId(f.s32());
                    Session s = this.sessionFor(to);
                    String refusal = null;
                    synchronized (w) {
                        Guild other = to == null ? null : w.guildOf(to.name);
                        if (g == null) {
                            refusal = "You are not in a guild.";
                        } else if (to == null || (to != this.peer() && s == null)) {
                            refusal = (to == null ? "The player" : to.name) + " is not online.";
                        } else if (other != null) {
                            refusal = to.name + " is in the guild " + other.name + " already.";
                        } else if (g.members.size() >= g.capacity()) {
                            refusal = g.name + " is full.";
                        } else if (s == null) {
                            g.members.add(to.name);
                        }
                    }
                    if (refusal != null) {
                        this.send(0x1311, 0, new Out().str(refusal));
                    } else if (s == null) {
                        this.send(0x1317, 0, new Out().str(to.name));
                    } else {
                        s.invitedToGuild(c, g);
                    }
                    return;
                }
                case 20: {
                    // 19/20 byte answer (0 accept) to a guild invitation 0x1313: accepted, the character joins as a member
                    // (0x1311 str text, the guild state); the inviter is told 0x1317 typeCode 0 joined / 1 declined, str name
                    Character from = this.guildInviter;
                    this.guildInviter = null;
                    int answer = f.u8();
                    Guild to = from == null ? null : w.guildOf(from.name);
                    if (to == null) {
                        return;
                    }
                    String refusal = null;
                    synchronized (w) {
                        if (answer == 0 && g != null) {
                            refusal = "You are in the guild " + g.name + " already.";
                        } else if (answer == 0 && to.members.size() >= to.capacity()) {
                            refusal = to.name + " is full.";
                        } else if (answer == 0) {
                            to.members.add(c.name);
                        }
                    }
                    Session s = this.sessionFor(from);
                    if (refusal != null) {
                        this.send(0x1311, 0, new Out().str(refusal));
                        return;
                    }
                    if (s != null) {
                        s.send(0x1317, answer, new Out().str(c.name));
                    } else {
                        System.out.println("stand-in: " + from.name + " is told: " + c.name + (answer == 0 ? " joins " : " declines ") + to.name);
                    }
                    if (answer == 0) {
                        this.send(0x1311, 0, new Out().str("You joined the guild " + to.name + "."));
                        this.sendGuildState();
                    }
                    return;
                }
                case 18: {
                    // 19/18 leave -> the guild state 0x1303 (typeCode 1: out); the leader is refused, 0x1311 str reason
                    String refusal = null;
                    synchronized (w) {
                        if (g != null && g.leader.equals(c.name)) {
                            refusal = "The leader cannot leave " + g.name + ": hand it over.";
                        } else if (g != null) {
                            g.members.remove(c.name);
                            g.appointed.remove(c.name);
                            g.contributed.remove(c.name);
                        }
                    }
                    if (refusal != null) {
                        this.send(0x1311, 0, new Out().str(refusal));
                    } else {
                        this.sendGuildState();
                    }
                    return;
                }
                case 80: {
                    String text;
                    synchronized (w) {
                        if (g == null) {
                            text = "You are not in a guild.";
                        } else if (!g.leader.equals(c.name)) {
                            // a member's guild menu ends in this one entry (MercenaryMenuScreen's list for a rank other than 0): he leaves
                            g.members.remove(c.name);
                            g.appointed.remove(c.name);
                            g.contributed.remove(c.name);
                            text = "You left the guild " + g.name + ".";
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

        /** A time (seconds since 1970) as the deposit list shows it, "yyyy-MM-dd HH:mm" (UTC). */
        static String date(long seconds) {
            java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm");
            f.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
            return f.format(new java.util.Date(seconds * 1000));
        }

        /** Whether a bank deposit's term is over. */
        static boolean due(int[] d) {
            return System.currentTimeMillis() / 1000 >= d[3] + d[1] * 86400L;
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
                        c.deposits.add(new int[] {gold, days, rate, (int) (System.currentTimeMillis() / 1000)});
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
                        // in copper: gold x 10000 x rate / 10000
                        interest += d[0] * d[2];
                    }
                    Out o = new Out().s32(total).s32(interest).u8(c.deposits.size());
                    for (int i = 0; i < c.deposits.size(); i++) {
                        // a row: id, copper, rate, "yyyy-MM-dd HH:mm" made and due, 1 once due
                        int[] d = c.deposits.get(i);
                        o.s32(i + 1).s32(d[0] * 10000).s32(d[2]).str(date(d[3])).str(date(d[3] + d[1] * 86400)).u8(due(d) ? 1 : 0);
                    }
                    this.send(0x180E, 0, o);
                    return;
                }
                case 15: {
                    // 24/15 int deposit (its row + 1, as 24/13 numbers them): withdraw it -> 24/16
                    // str; before it is due the gold comes back without the interest, as the
                    // screen's warning says
                    int id = f.s32();
                    String text;
                    if (id < 1 || id > c.deposits.size()) {
                        text = "You have no such deposit.";
                    } else {
                        int[] d = c.deposits.remove(id - 1);
                        int interest = due(d) ? d[0] * d[2] : 0;
                        c.money += d[0] * 10000 + interest;
                        this.sendWallet();
                        text = "You withdrew your deposit of " + d[0] + " gold" + (due(d) ? " and " + interest + " copper of interest." : " before its term, without interest.");
                    }
                    this.send(0x1810, 0, new Out().str(text));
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
         * mercenary, 5 too little money, 6 one follows already; the new money 3/35 and the
         * mercenary's record (sendMercenary) after a hire. The other requests are in their cases.
         */
        void mercenaries(Frame f) throws IOException {
            if (this.character == null) {
                return;
            }
            Character c = this.character;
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
                    Object[] hired = mercenaryEntry(id);
                    if (result == 0) {
                        if (hired == null) {
                            result = 3;
                        } else if (c.mercenary != 0) {
                            result = 6;
                        } else if (c.money < (Integer) hired[3]) {
                            result = 5;
                        } else {
                            c.money -= (Integer) hired[3];
                            c.mercenary = id;
                            c.mercenaryMode = 1;
                            c.mercenaryCombat = 0;
                            c.mercenaryDead = false;
                            c.mercenaryJob = id == 3 ? 2 : id == 2 ? 5 : 1;
                            java.util.Arrays.fill(c.mercenarySkillLevels, 1);
                            c.mercenarySkillShift = new int[17];
                            c.mercenarySkillPoints = 1;
                            c.mercenaryEquip = new Item[13];
                            c.mercenaryTalismans = new ArrayList<Item>();
                            // a new mercenary comes with elixirs (HP) and draughts (MP) in its potion slots
                            Item elixir = new Item(this.newItemId(), "Mercenary Elixir", 10);
                            elixir.count = 3;
                            Item draught = new Item(elixir.id + 1, "Mana Draught", 10);
                            draught.count = 2;
                            c.mercenaryPotions = new Item[] {elixir, draught};
                            for (Item p : c.mercenaryPotions) {
                                p.flags = 1 | 32;
                                p.kindByte = 10;
                            }
                        }
                    }
                    this.send(0x0F03, result, new byte[0]);
                    if (result == 0) {
                        this.sendMoney();
                        this.sendMercenary();
                    }
                    return;
                }
                case 16: {
                    // 15/16 dismiss (byte tileX, byte tileY) -> 15/17 typeCode 0 dismissed, 1/2 as
                    // the hire, 3 none follows, 4 it lies dead
                    int result = this.mercenaryMaster(f.u8(), f.u8());
                    if (result == 0) {
                        result = c.mercenary == 0 ? 3 : c.mercenaryDead ? 4 : 0;
                    }
                    if (result == 0) {
                        c.mercenary = 0;
                    }
                    this.send(0x0F11, result, new byte[0]);
                    return;
                }
                case 20: {
                    // 15/20 revive (byte tileX, byte tileY) -> 15/21 typeCode 0 and int the cost
                    // paid, 1/2 as the hire, 3 none follows, 4 not dead, 5 too little money
                    int result = this.mercenaryMaster(f.u8(), f.u8());
                    int cost = this.reviveCost();
                    if (result == 0) {
                        result = c.mercenary == 0 ? 3 : !c.mercenaryDead ? 4 : c.money < cost ? 5 : 0;
                    }
                    Out o = new Out();
                    if (result == 0) {
                        c.money -= cost;
                        c.mercenaryDead = false;
                        o.s32(cost);
                    }
                    this.send(0x0F15, result, o);
                    if (result == 0) {
                        this.sendMoney();
                    }
                    return;
                }
                case 56: {
                    // 15/56 field mode in the typeCode (0 withdrawn, 1 fighting) -> 15/57 typeCode 0
                    // done, 1 none follows, 2 it lies dead
                    int result = c.mercenary == 0 ? 1 : c.mercenaryDead ? 2 : 0;
                    if (result == 0) {
                        c.mercenaryMode = f.typeCode;
                    }
                    this.send(0x0F39, result, new byte[0]);
                    return;
                }
                case 64:
                    // 15/64 combat mode in the typeCode (0 active, 1 passive, 2 follow): not answered
                    if (c.mercenary != 0 && f.typeCode >= 0 && f.typeCode <= 2) {
                        c.mercenaryCombat = f.typeCode;
                    }
                    return;
                case 68: {
                    // 15/68 (int 0) the stored mercenaries -> 15/69 typeCode 0: byte count, per one
                    // byte code (its place in the store), str name, byte rating, byte tier, int cost
                    Out o = new Out().u8(c.storedMercenaries.size());
                    for (int i = 0; i < c.storedMercenaries.size(); i++) {
                        Object[] m = mercenaryEntry(c.storedMercenaries.get(i));
                        o.u8(i).str((String) m[1]).u8((Integer) m[2]).u8(0).s32((Integer) m[3]);
                    }
                    this.send(0x0F45, 0, o);
                    return;
                }
                case 70: {
                    // 15/70 store the one that follows -> 15/71 typeCode 0 and str the message; 1
                    // none follows, 2 it lies dead, each with its str reason
                    if (c.mercenary == 0 || c.mercenaryDead) {
                        this.send(0x0F47, c.mercenary == 0 ? 1 : 2, new Out().str(c.mercenary == 0
                                ? "No mercenary follows you." : "Your mercenary lies dead: revive it first."));
                        return;
                    }
                    String name = (String) mercenaryEntry(c.mercenary)[1];
                    c.storedMercenaries.add(c.mercenary);
                    c.mercenary = 0;
                    this.send(0x0F47, 0, new Out().str(name + " is stored."));
                    return;
                }
                case 72: {
                    // 15/72 recall (int code) -> 15/73 typeCode 0 and str the message, then the
                    // record; 1 one follows already, 2 nothing stored under that code
                    int code = f.s32();
                    if (c.mercenary != 0) {
                        this.send(0x0F49, 1, new Out().str("A mercenary follows you already."));
                        return;
                    }
                    if (code < 0 || code >= c.storedMercenaries.size()) {
                        this.send(0x0F49, 2, new Out().str("No mercenary is stored there."));
                        return;
                    }
                    c.mercenary = c.storedMercenaries.remove(code);
                    this.send(0x0F49, 0, new Out().str(mercenaryEntry(c.mercenary)[1] + " follows you again."));
                    this.sendMercenary();
                    return;
                }
                case 34: {
                    // 15/34 equip (short bag item id, byte slot) -> 15/35 typeCode 0 and byte the slot
                    // (what it displaces goes to the bag, 3/1); 1 none follows, 2 no such bag item, 3 not
                    // a slot, 4 unidentified, 7 too high a level, 8 the item is not for that slot
                    Item it = this.bagItem(f.s16());
                    int slot = f.u8();
                    int result = c.mercenary == 0 ? 1 : it == null ? 2 : slot < 1 || slot > 12 ? 3
                            : !it.identified ? 4 : it.levelReq > c.level ? 7
                            : equipSlot(it) != slot && slot != 9 && slot != 10 ? 8 : 0;
                    if (result != 0) {
                        this.send(0x0F23, result, new byte[0]);
                        return;
                    }
                    this.bag().remove(it);
                    this.send(0x0F23, 0, new Out().u8(slot));
                    int[] displaced = slot == 1 ? new int[] {1, 2, 3} : slot == 2 || slot == 3 ? new int[] {slot, 1} : new int[] {slot};
                    for (int d : displaced) {
                        if (c.mercenaryEquip[d] != null) {
                            this.bag().add(c.mercenaryEquip[d]);
                            this.sendAdded(c.mercenaryEquip[d]);
                            c.mercenaryEquip[d] = null;
                        }
                    }
                    c.mercenaryEquip[slot] = it;
                    return;
                }
                case 36: {
                    // 15/36 unequip (byte slot) -> 15/37 typeCode 0 done (the item goes to the bag,
                    // 3/1), 1 none follows, 2 nothing in that slot, 3 the bag is full
                    int slot = f.u8();
                    Item it = slot < 1 || slot > 12 ? null : c.mercenaryEquip[slot];
                    int result = c.mercenary == 0 ? 1 : it == null ? 2 : this.bag().size() >= BAG_CAPACITY ? 3 : 0;
                    this.send(0x0F25, result, new byte[0]);
                    if (result == 0) {
                        c.mercenaryEquip[slot] = null;
                        this.bag().add(it);
                        this.sendAdded(it);
                    }
                    return;
                }
                case 86: {
                    // 15/86 talisman on (short bag item id) -> 15/87 typeCode 0: short the bag id, short
                    // its id in the talisman bag; 3 too high a level, 4 the slots' cost would pass the
                    // capacity, 5 unidentified (or not a talisman), 6 one like it is on already
                    Item it = this.bagItem(f.s16());
                    int used = 0;
                    boolean same = false;
                    for (Item t : c.mercenaryTalismans) {
                        used += t.cost;
                        same |= it != null && t.name.equals(it.name);
                    }
                    int result = c.mercenary == 0 || it == null || !it.identified || it.category != 400 ? 5
                            : it.levelReq > c.level ? 3 : used + it.cost > MERCENARY_TALISMANS ? 4 : same ? 6 : 0;
                    if (result != 0) {
                        this.send(0x0F57, result, new byte[0]);
                        return;
                    }
                    this.bag().remove(it);
                    int bagId = it.id;
                    it.id = this.newItemId();
                    c.mercenaryTalismans.add(it);
                    this.send(0x0F57, 0, new Out().s16(bagId).s16(it.id));
                    return;
                }
                case 88: {
                    // 15/88 talisman off (short its id in the talisman bag) -> 15/89 typeCode 0 done (it
                    // goes to the bag, 3/1), 1 no such talisman, 2 the bag is full
                    int id = f.s16();
                    Item it = null;
                    for (Item t : c.mercenaryTalismans) {
                        if (t.id == id) {
                            it = t;
                        }
                    }
                    int result = it == null ? 1 : this.bag().size() >= BAG_CAPACITY ? 2 : 0;
                    this.send(0x0F59, result, new byte[0]);
                    if (result == 0) {
                        c.mercenaryTalismans.remove(it);
                        this.bag().add(it);
                        this.sendAdded(it);
                    }
                    return;
                }
                case 38: {
                    // 15/38 put potions in (short bag item id, short potion slot, byte count) ->
                    // 15/39 typeCode 0 done (then 3/1 and the slot's stack as 15/33), 1 none
                    // follows, 2 no such bag item, 3 not a potion, 4 a wrong count, 5 a wrong slot
                    int id = f.s16();
                    int slot = f.s16();
                    int count = f.u8();
                    Item it = null;
                    for (Item b : this.bag()) {
                        if (b.id == id) {
                            it = b;
                        }
                    }
                    int result = c.mercenary == 0 ? 1 : it == null ? 2 : it.category != 10 ? 3
                            : count < 1 || count > it.count ? 4 : slot < 0 || slot > 1 || c.mercenaryPotions[slot] != null ? 5 : 0;
                    this.send(0x0F27, result, new byte[0]);
                    if (result == 0) {
                        Item stack = new Item(this.newItemId(), it.name, it.category);
                        stack.count = count;
                        stack.flags = it.flags;
                        stack.kindByte = it.kindByte;
                        it.count -= count;
                        if (it.count == 0) {
                            this.bag().remove(it);
                        }
                        this.sendTaken(it, count);
                        c.mercenaryPotions[slot] = stack;
                        Out o = new Out().u8(0).u8(1);
                        writeItem(o, stack);
                        this.send(0x0F21, 0, o);
                    }
                    return;
                }
                case 40: {
                    // 15/40 take potions out (short potion slot) -> 15/41 typeCode 0 done (the
                    // stack goes to the bag, 3/1), 1 none follows, 2 the slot is empty, 3 the bag is full
                    int slot = f.s16();
                    Item stack = slot < 0 || slot > 1 ? null : c.mercenaryPotions[slot];
                    int result = c.mercenary == 0 ? 1 : stack == null ? 2 : this.bag().size() >= BAG_CAPACITY ? 3 : 0;
                    this.send(0x0F29, result, new byte[0]);
                    if (result == 0) {
                        c.mercenaryPotions[slot] = null;
                        this.bag().add(stack);
                        this.sendAdded(stack);
                    }
                    return;
                }
                case 80: {
                    // 15/80 raise a skill (short the mercenary's id for it, short skill id) -> 15/81
                    // typeCode 0: the skill (NpcDef), short id, ItemInfo (no id); 1 and str the
                    // reason: none follows, no such skill, no skill point, at the highest level
                    int slot = f.s16() - 1;
                    int skillId = f.s16();
                    String reason = c.mercenary == 0 ? "No mercenary follows you."
                            : slot < 0 || slot >= 12 || mercenarySkillId(slot) != skillId ? "Your mercenary has no such skill."
                            : c.mercenarySkillPoints <= 0 ? "Your mercenary has no skill point left."
                            : c.mercenarySkillLevels[slot] >= MERCENARY_SKILL_MAX ? "This skill is at its highest level." : null;
                    if (reason != null) {
                        this.send(0x0F51, 1, new Out().str(reason));
                        return;
                    }
                    c.mercenarySkillLevels[slot]++;
                    c.mercenarySkillPoints--;
                    Out o = new Out();
                    this.writeMercenarySkillDef(o, slot);
                    o.s16(slot + 1);
                    this.writeMercenarySkill(o, slot);
                    this.send(0x0F51, 0, o);
                    return;
                }
                case 84:
                case 98: {
                    // 15/84 replace a skill, 15/98 a specialty (short the mercenary's id for it, short
                    // skill id), for a Knowledge Scroll or a Specialty Scroll from the bag: the slot gets
                    // another skill of SKILLS at level 1 -> 15/85 typeCode 0: the skill (NpcDef), short id,
                    // ItemInfo (no id); 15/99 typeCode 0: short id, ItemInfo; else 1 and str the reason
                    int slot = f.s16() - 1;
                    int skillId = f.s16();
                    boolean skill = f.command() == 84;
                    Item scroll = this.material(skill ? "Knowledge Scroll" : "Specialty Scroll", 1);
                    String reason = c.mercenary == 0 ? "No mercenary follows you."
                            : (skill ? slot < 0 || slot >= 12 : slot < 12 || slot >= 17) || mercenarySkillId(slot) != skillId
                            ? "Your mercenary has no such skill." : scroll == null ? "You have no " + (skill ? "Knowledge Scroll." : "Specialty Scroll.") : null;
                    if (reason != null) {
                        this.send(f.command() + 1 + 0x0F00, 1, new Out().str(reason));
                        return;
                    }
                    scroll.count--;
                    if (scroll.count == 0) {
                        this.bag().remove(scroll);
                    }
                    this.sendTaken(scroll, 1);
                    c.mercenarySkillShift[slot] += 1 + (int) (Math.random() * (SKILLS.length - 1));
                    c.mercenarySkillLevels[slot] = 1;
                    Out o = new Out();
                    if (skill) {
                        this.writeMercenarySkillDef(o, slot);
                    }
                    o.s16(slot + 1);
                    this.writeMercenarySkill(o, slot);
                    this.send(f.command() + 1 + 0x0F00, 0, o);
                    return;
                }
                case 100: {
                    // 15/100 raise a specialty (short the mercenary's id for it, short skill id) for
                    // MERCENARY_SPECIALTY_COST copper a level -> 15/101 typeCode 0: short id, ItemInfo
                    // (no id), then the money 3/35; 1 and str the reason
                    int slot = f.s16() - 1;
                    int skillId = f.s16();
                    int cost = slot < 0 || slot >= 17 ? 0 : MERCENARY_SPECIALTY_COST * c.mercenarySkillLevels[slot];
                    String reason = c.mercenary == 0 ? "No mercenary follows you."
                            : slot < 12 || slot >= 17 || mercenarySkillId(slot) != skillId ? "Your mercenary has no such specialty."
                            : c.mercenarySkillLevels[slot] >= MERCENARY_SKILL_MAX ? "This specialty is at its highest level."
                            : c.money < cost ? "Raising it needs " + cost + " copper." : null;
                    if (reason != null) {
                        this.send(0x0F65, 1, new Out().str(reason));
                        return;
                    }
                    c.money -= cost;
                    c.mercenarySkillLevels[slot]++;
                    Out o = new Out().s16(slot + 1);
                    this.writeMercenarySkill(o, slot);
                    this.send(0x0F65, 0, o);
                    this.sendMoney();
                    return;
                }
                case 102: {
                    // 15/102 the professions the mercenary may take -> 15/103: byte count, per one
                    // byte subclass id, str name, str description; int the cost in gold
                    Out o = new Out().u8(2);
                    for (int i = 0; i < 2; i++) {
                        int sub = 2 * c.mercenaryJob - 1 + i;
                        o.u8(sub).str(SUBCLASS_NAMES[sub - 1]).str(SUBCLASS_NAMES[sub - 1] + ": fights with the "
                                + (i == 0 ? "first" : "second") + " specialty set.");
                    }
                    o.s32(PROFESSION_COST_GOLD);
                    this.send(0x0F67, 0, o);
                    return;
                }
                case 104: {
                    // 15/104 (byte subclass id) -> 15/105 typeCode 0 changed, else 1 with the reason;
                    // str the message either way
                    int sub = f.u8();
                    int cost = PROFESSION_COST_GOLD * 10000;
                    if (c.mercenary == 0 || sub < 2 * c.mercenaryJob - 1 || sub > 2 * c.mercenaryJob) {
                        this.send(0x0F69, 1, new Out().str("Your mercenary cannot take this profession."));
                    } else if (c.money < cost) {
                        this.send(0x0F69, 1, new Out().str("Changing the profession needs " + PROFESSION_COST_GOLD + " gold."));
                    } else {
                        c.money -= cost;
                        c.mercenarySubclass = sub;
                        this.send(0x0F69, 0, new Out().str("Your mercenary is now " + SUBCLASS_NAMES[sub - 1] + "."));
                        this.sendMoney();
                    }
                    return;
                }
                default:
                    return;
            }
        }

        /** The hire-list entry of a mercenary id, null if there is none. */
        static Object[] mercenaryEntry(int id) {
            for (Object[] m : MERCENARIES) {
                if ((Integer) m[0] == id) {
                    return m;
                }
            }
            return null;
        }

        /** A dead mercenary's revive cost in copper: a third of its hire cost. */
        int reviveCost() {
            Object[] m = mercenaryEntry(this.character.mercenary);
            return m == null ? 0 : (Integer) m[3] / 3;
        }

        /**
         * The following mercenary as the client reads it: 15/5 the record (PlayerCharacter.readPlayer:
         * byte field mode, byte hire id, str name, byte rating, short level, byte 0, int id (the
         * record's stamp), byte dead, byte race, byte job, int max MP, ints attack power, base and
         * bonus max HP, short rate, ints base and bonus max MP, short rate (the screen's bars cap at
         * them, as at the hero's), ints hit, dodge,
         * crit, block, shorts two speeds, byte faction, six stat bytes, int exp, byte gender,
         * byte modifier, four empty id lists; then the stat record as ActorEntity.read takes it),
         * 15/7 the equipment (byte count of slot-lock bytes, EquipSlots of what it wears), 4/1 typeCode 1 its
         * 17 skills (short id, then ItemInfo.parse; 12 skills and 5 specialties), 15/33 its potion slots
         * (byte 0, byte count, ItemView.read each) and 15/97 its talismans.
         */
        void sendMercenary() throws IOException {
            Character c = this.character;
            Object[] m = mercenaryEntry(c.mercenary);
            int id = (Integer) m[0];
            int level = c.level;
            int maxHp = 60 + 15 * level;
            int maxMp = 30 + 5 * level;
            Out o = new Out().u8(c.mercenaryMode).u8(id).str((String) m[1]).u8((Integer) m[2]).s16(level).u8(0);
            o.s32(id).u8(c.mercenaryDead ? 1 : 0).u8(0).u8(c.mercenaryJob).s32(maxMp);
            o.s32(6 + 2 * level).s32(maxHp).s32(0).s16(0).s32(maxMp).s32(0).s16(0);
            o.s32(85).s32(5).s32(5).s32(5).s16(0).s16(0).u8(0);
            o.u8(5).u8(5).u8(5).u8(5).u8(5).u8(5).s32(0).u8(0).u8(0);
            // the bag items it may wear, by their slot byte: weapons (1, 2), shields (3), helms (5), slot 4
            for (int[] slots : new int[][] {{1, 2}, {3}, {5}, {4}}) {
                List<Item> fit = new ArrayList<Item>();
                for (Item it : this.bag()) {
                    for (int sl : slots) {
                        if (equipSlot(it) == sl && it.category >= 100 && it.category < 300) {
                            fit.add(it);
                        }
                    }
                }
                o.u8(fit.size());
                for (Item it : fit) {
                    o.s32(it.id);
                }
            }
            // ActorEntity: state, hp, maxHp, mp, maxMp, stat and skill points, four stats
            o.u8(0).s32(c.mercenaryDead ? 0 : maxHp).s32(maxHp).s32(maxMp).s32(maxMp).s32(0).s32(c.mercenarySkillPoints);
            o.s32(5).s32(5).s32(5).s32(5);
            // attack and magic attack ranges, defence, two defence pairs, speed
            o.s32(6 + 2 * level).s32(10 + 2 * level).s32(4).s32(8).s32(3 + level).s32(3).s32(5).s32(3).s32(5).s32(5);
            // attack and move speeds and ratings, hit, evasion, crit, crit damage, block
            o.s16(5).s16(5).s16(0).s16(0).s16(85).s16(5).s16(5).s16(150).s16(5);
            // attack and cast delay, hp and mp regen, mp cost and recover rates
            o.u8(5).u8(5).s16(1).s16(1).u8(0).u8(0);
            for (int i = 0; i < 10; i++) {
                o.s16(0).s16(75);
            }
            // hitValue, damageBonus, dodgeChance, powerRating, goldFind, magicFind, lifeSteal
            o.s32(0).s32(0).s32(5).s32(level).s32(0).s32(0).s16(0);
            for (int i = 0; i < 10; i++) {
                o.s32(0);
            }
            // race, rank, the 21 rows of the mercenary panel
            o.u8(0).u8(0);
            for (int i = 0; i < 21; i++) {
                o.s32(0);
            }
            this.send(0x0F05, 0, o);
            Out gear = new Out().u8(4).u8(1).u8(0).u8(0).u8(0);
            int worn = 0;
            for (Item it : c.mercenaryEquip) {
                worn += it == null ? 0 : 1;
            }
            gear.u8(worn);
            for (int slot = 1; slot < c.mercenaryEquip.length; slot++) {
                if (c.mercenaryEquip[slot] != null) {
                    gear.u8(slot).u8(1).u8(1);
                    writeItem(gear, c.mercenaryEquip[slot]);
                }
            }
            this.send(0x0F07, 0, gear.u8(0).s16(0).u8(0));
            Out skills = new Out().u8(17);
            for (int i = 0; i < 17; i++) {
                // typeCode 1: each record opens with the mercenary's own id for the skill
                skills.s16(i + 1);
                this.writeMercenarySkill(skills, i);
            }
            this.send(0x0401, 1, skills);
            Out potions = new Out().u8(0);
            int n = 0;
            for (Item p : c.mercenaryPotions) {
                n += p == null ? 0 : 1;
            }
            potions.u8(n);
            for (Item p : c.mercenaryPotions) {
                if (p != null) {
                    writeItem(potions, p);
                }
            }
            this.send(0x0F21, 0, potions);
            // 15/97: its talisman bag (short capacity, byte count, ItemView.read each)
            Out talismans = new Out().s16(MERCENARY_TALISMANS).u8(c.mercenaryTalismans.size());
            for (Item t : c.mercenaryTalismans) {
                writeItem(talismans, t);
            }
            this.send(0x0F61, 0, talismans);
        }

        /** The highest level of a mercenary skill. */
        static final int MERCENARY_SKILL_MAX = 5;
        /** The copper a specialty's raise costs for each level it has. */
        static final int MERCENARY_SPECIALTY_COST = 50;

        /**
         * Mercenary skill i (0-11 skills, 12-16 specialties) as ItemInfo.parse takes it without the
         * id: short skill id, bytes flags, bind, category, quality, attribute count 0, level, rank,
         * int price, bytes sex, job, str name, str text, ints cost, sell price, durability, byte
         * slot, int power, bytes stack limit, use type, and 1 while it can still be raised.
         */
        void writeMercenarySkill(Out o, int i) {
            Character c = this.character;
            int level = c.mercenarySkillLevels[i];
            o.s16(mercenarySkillId(i)).u8(0).u8(0).u8(0).u8(0).u8(0).u8(level).u8(0);
            o.s32(0).u8(0).u8(0).str((i < 12 ? "Skill " : "Specialty ") + mercenarySkillId(i)).str("Level " + level).s32(0).s32(0).s32(0);
            o.u8(0).s32(0).u8(1).u8(0).u8(level < MERCENARY_SKILL_MAX ? 1 : 0);
        }

        /** The skill id of the mercenary's skill i: the skills of skill.desc (SKILLS) in turn, moved on by its replaces. */
        int mercenarySkillId(int i) {
            return SKILLS[(i + this.character.mercenarySkillShift[i]) % SKILLS.length];
        }

        /**
         * A mercenary skill as the skill controller takes it (NpcDef.parse): short id, str name,
         * byte level, ints MP cost, width, cooldown, mode, height, byte shape, int radius, bytes
         * kind, type (0 passive: no extra byte), camp, race, grade, ints, byte, ints, no list,
         * int, no pairs, two tail bytes.
         */
        void writeMercenarySkillDef(Out o, int i) {
            int level = this.character.mercenarySkillLevels[i];
            o.s16(mercenarySkillId(i)).str("Skill " + mercenarySkillId(i)).u8(level);
            o.s32(2 * level).s32(1).s32(3).s32(0).s32(1).u8(0).s32(1).u8(0).u8(0).u8(0).u8(0).u8(0);
            o.s32(0).s32(0).u8(0).s32(0).s32(0).u8(0).s32(0).u8(0).u8(0).u8(0);
        }

        /** The talisman slots of a mercenary. */
        static final int MERCENARY_TALISMANS = 3;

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
         * offered number of hours, or as the answer 0 to a gift notice (the same request also
         * ends resting and tells that a map has loaded).
         */
        void offlineChoice(int hours) throws IOException {
            Character c = this.character;
            if (hours == 0 && this.giftOffer > 0) {
                // the gift notice accepted: the same hours again
                hours = this.giftOffer;
                this.giftOffer = 0;
                this.offlineAsked = true;
            } else if (hours == 0 && c.offlineHours > 0) {
                // the map loaded (21/4 byte 0) after an offline hang: the hang is over, a gift notice 21/7 (byte
                // type 1 when the gift cards fall short, str text) offers it again
                this.giftOffer = c.offlineHours;
                c.offlineHours = 0;
                int cards = OFFLINE_CARDS[java.util.Arrays.binarySearch(OFFLINE_HOURS, this.giftOffer)];
                this.send(0x1507, 0, new Out().u8(c.coupons < cards ? 1 : 0).str("Your offline hang of " + this.giftOffer
                        + " hours is over. Hang " + this.giftOffer + " hours again for " + cards + " gift cards?"));
                return;
            }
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

        /**
         * The places of the world map (stubs/assets/map.desc, read by the client's MapRegion):
         * map id, the level it asks for, open (1) or not, and what its details say.
         */
        static final Object[][] PLACES = {
            {1, 1, 1, "The village where every hero starts."},
            {2, 1, 1, "Fields east of the village."},
            {3, 20, 0, "A fortress not open yet."},
        };

        /** The dungeon resets (88/34) a day that the dungeon list (88/51) counts down. */
        static final int DUNGEON_RESETS = 3;
        /**
         * The exits {map, tile x, tile y, map led to}, each a block of 5 x 15 tiles from there
         * (off the walks between the NPCs): the village's field path east of the spawn point and
         * the fields' way back; the treasure marker {map, tile x, tile y} and the herb patch of the
         * fields, in their north-west and south-east corners; the fields are the training map
         * (type 6); Elite Hunt, once taken, offers the way to the fields (the banner's exit).
         */
        static final int[][] EXITS = {{1, 24, 12, 2}, {2, 24, 12, 1}};
        static final int EXIT_WIDE = 5;
        static final int EXIT_HIGH = 15;
        static final int[] TREASURE = {2, 2, 2};
        static final int[] HERBS = {2, 37, 27};
        static final String TREASURE_IMAGE = "1001.png";
        static final String HERBS_IMAGE = "1002.png";
        static final int TRAINING_MAP = 2;
        static final int RISE_WAIT = 5;
        static final int BANNER_QUEST = 4;

        static Object[] place(int map) {
            for (Object[] p : PLACES) {
                if ((Integer) p[0] == map) {
                    return p;
                }
            }
            return null;
        }

        /**
         * Group 0x58 (PlayerStateMessage), the world map and the dungeon settings. 88/32 (short
         * map, byte kind): details 88/33 str. 88/24 (short map): the way there 88/25 typeCode 0
         * byte icon, EffectData (str name, short level, int cost, str note), or typeCode 1 str why
         * not. 88/2 typeCode 1 (short map): teleport, the map header 88/1 of the
         * new map (or typeCode 1 str why not). 88/34: reset all dungeons, 88/35 typeCode 0 done, 2
         * not the team leader, 4 none left today (the reason in 9/1). 88/36 typeCode mode: 88/37
         * typeCode 0 byte mode, or 2 as above.
         */
        void worldMap(Frame f) throws IOException {
            Character c = this.character;
            if (c == null) {
                return;
            }
            boolean follower = c.team != null && c.team.leader != c;
            switch (f.command()) {
                case 32: {
                    Object[] p = place(f.s16());
                    this.send(0x5821, 0, new Out().str(p == null ? "Nothing is known of this place." : "Map " + p[0] + ": " + p[3] + " Level " + p[1] + "."));
                    return;
                }
                case 24: {
                    int map = f.s16();
                    Object[] p = place(map);
                    if (p == null || (Integer) p[2] == 0) {
                        this.send(0x5819, 1, new Out().str("There is no way there."));
                    } else if (map == c.map) {
                        this.send(0x5819, 1, new Out().str("You are already there."));
                    } else {
                        this.send(0x5819, 0, new Out().u8(1).str("Map " + map).s16((Integer) p[1]).s32(0).str((String) p[3]));
                    }
                    return;
                }
                case 2: {
                    if (f.typeCode == 2) {
                        this.questTeleport(f);
                        return;
                    }
                    if (f.typeCode == 0) {
                        // an exit taken (Popup kind 2): byte 0, two zero bytes, byte map, byte level
                        f.pos = 3;
                        this.takeExit(f.u8());
                        return;
                    }
                    int map = f.s16();
                    Object[] p = place(map);
                    if (p == null || (Integer) p[2] == 0 || map == c.map) {
                        this.send(0x5801, 1, new Out().str("You cannot go there."));
                        return;
                    }
                    c.map = map;
                    c.monsters = null;
                    c.loot = null;
                    this.enterMap();
                    return;
                }
                case 50: {
                    // 88/50 the dungeons (the places not open to walk to) -> 88/51 short count,
                    // {str name, int the hero's level, int the level needed, byte resets left today}
                    List<Object[]> rows = new ArrayList<Object[]>();
                    for (Object[] p : PLACES) {
                        if ((Integer) p[2] == 0) {
                            rows.add(p);
                        }
                    }
                    Out o = new Out().s16(rows.size());
                    for (Object[] p : rows) {
                        o.str("Map " + p[0] + (c.copyMode == 1 ? " (hero)" : "")).s32(c.level).s32((Integer) p[1]).u8(Math.max(0, DUNGEON_RESETS - c.dungeonResets));
                    }
                    this.send(0x5833, 0, o);
                    return;
                }
                case 8:
                case 16:
                    this.treasure(f);
                    return;
                case 4: {
                    // 88/4 gather (byte x, byte y) -> 88/5 typeCode 0 ItemRequirement (int money, byte
                    // 1, the item), 1 nothing there now
                    int x = f.u8();
                    int y = f.u8();
                    if (c.map != HERBS[0] || x != HERBS[1] || y != HERBS[2] || c.gathered) {
                        this.send(0x5805, 1, new byte[0]);
                        return;
                    }
                    c.gathered = true;
                    Item herb = new Item(this.newItemId(), "Wild Mint", 10);
                    herb.flags = 1 | 32;
                    this.bag().add(herb);
                    Out o = new Out().s32(0).u8(1);
                    writeItem(o, herb);
                    this.send(0x5805, 0, o);
                    return;
                }
                case 34:
                    if (!follower && c.dungeonResets >= DUNGEON_RESETS) {
                        // none left today: the client has no code of its own for it, the reason goes to its message log
                        this.send(0x0901, 0, new Out().str("No dungeon resets are left today."));
                        this.send(0x5823, 4, new byte[0]);
                        return;
                    }
                    if (!follower) {
                        c.dungeonResets++;
                    }
                    this.send(0x5823, follower ? 2 : 0, new byte[0]);
                    return;
                case 36:
                    if (follower) {
                        this.send(0x5825, 2, new byte[0]);
                        return;
                    }
                    c.copyMode = f.typeCode == 1 ? 1 : 0;
                    this.send(0x5825, 0, new Out().u8(c.copyMode));
                    return;
                default:
                    return;
            }
        }

        /**
         * Through an exit of the character's map, or the one its banner quest offers: onto the
         * spawn point of the map led to.
         */
        void takeExit(int to) throws IOException {
            Character c = this.character;
            boolean open = false;
            for (int[] x : EXITS) {
                open |= x[0] == c.map && x[3] == to;
            }
            for (Quest q : c.quests) {
                open |= q.id == BANNER_QUEST && to == TRAINING_MAP && c.map != to;
            }
            if (!open) {
                this.send(0x5801, 1, new Out().str("You cannot go there."));
                return;
            }
            c.map = to;
            c.x = 10 * TILE + TILE / 2;
            c.y = 10 * TILE + TILE / 2;
            c.syncTileX = -1;
            c.monsters = null;
            c.loot = null;
            this.enterMap();
        }

        /**
         * The treasure marker. 88/8 open (byte x, byte y) -> 88/9 typeCode 0 byte count and the
         * items (ItemData, their ids the marker's own); 88/16 take (byte x, byte y, byte count, the
         * ids) -> 88/17 typeCode 0 int money, byte count, per item byte id, byte 1 and the item as
         * it goes into the bag; typeCode 1 str why not.
         */
        void treasure(Frame f) throws IOException {
            Character c = this.character;
            int x = f.u8();
            int y = f.u8();
            boolean here = c.map == TREASURE[0] && x == TREASURE[1] && y == TREASURE[2] && c.treasure != null;
            if (f.command() == 8) {
                Out o = new Out().u8(here ? c.treasure.size() : 0);
                for (Item it : here ? c.treasure : new ArrayList<Item>()) {
                    writeItem(o, it);
                }
                this.send(0x5809, 0, o);
                return;
            }
            int count = f.u8();
            List<Item> taken = new ArrayList<Item>();
            for (int i = 0; i < count && here; i++) {
                int id = f.u8();
                for (Item it : c.treasure) {
                    if (it.id == id && !taken.contains(it)) {
                        taken.add(it);
                    }
                }
            }
            if (taken.isEmpty()) {
                this.send(0x5811, 1, new Out().str("There is nothing to take here."));
                return;
            }
            if (this.bag().size() + taken.size() > BAG_CAPACITY) {
                this.send(0x5811, 1, new Out().str("Your bag is full."));
                return;
            }
            Out o = new Out().s32(0).u8(taken.size());
            for (Item it : taken) {
                c.treasure.remove(it);
                Item got = new Item(this.newItemId(), it.name, it.category);
                got.flags = it.flags;
                this.bag().add(got);
                o.u8(it.id).u8(1);
                writeItem(o, got);
            }
            this.send(0x5811, 0, o);
        }

        /** The cards: id, name, rarity (1-3), level to combine, effect id (EffectProcessor), its value, pieces a combine takes. */
        static final Object[][] CARDS = {{101, "Thẻ Sói", 1, 1, 258, 5, 2}, {102, "Thẻ Gấu", 1, 1, 259, 8, 2},
            {103, "Thẻ Hổ", 2, 1, 260, 3, 3}, {104, "Thẻ Rồng", 3, 20, 513, 20, 5}};
        /** The cards combined that open each of the seven card slots; -1 a slot this game does not open. */
        static final int[] CARD_SLOT_NEEDS = {1, 2, 3, 4, 5, -1, -1};

        /**
         * Cards (3/0x42-0x56; each request starts with an int: 0 the combine screen, 1 the inlay
         * panel, which show the one collection). Replies: 0x43 the slots, inlaid cards and the
         * collection; 0x45 a slot: -1 str, 1 the card in it, 2 the cards that fit; 0x47 the cards
         * to change to (0) or -1 str; 0x49 inlay / 0x51 take out: str + (0) the inlaid cards;
         * 0x53 a card's details; 0x55 a combine asked: 0 + byte 1 str (confirm) / 0 str, -1 str;
         * 0x57 combined: 0 str + the slots, else -1 str.
         */
        void cards(Frame f) throws IOException {
            Character c = this.character;
            f.s32();
            switch (f.command()) {
                case 0x42: {
                    Out o = new Out();
                    this.cardSlotStates(o);
                    this.inlaidCards(o);
                    List<Integer> rarities = new ArrayList<Integer>();
                    for (Object[] card : CARDS) {
                        if (!rarities.contains((Integer) card[2])) {
                            rarities.add((Integer) card[2]);
                        }
                    }
                    o.u8(rarities.size());
                    for (int rarity : rarities) {
                        List<Object[]> group = new ArrayList<Object[]>();
                        for (Object[] card : CARDS) {
                            if ((Integer) card[2] == rarity) {
                                group.add(card);
                            }
                        }
                        o.u8(rarity).u8(group.size());
                        for (Object[] card : group) {
                            int id = (Integer) card[0];
                            o.s32(id).str((String) card[1]).u8(c.cards.contains(id) ? 1 : 0).u8(c.cardPieces.getOrDefault(id, 0));
                        }
                    }
                    o.u8(c.cards.size()).u8(CARDS.length);
                    this.send(0x0343, 0, o);
                    return;
                }
                case 0x44:
                case 0x46: {
                    int slot = f.u8();
                    String closed = this.cardSlotClosed(slot);
                    int reply = f.command() == 0x44 ? 0x0345 : 0x0347;
                    if (closed != null) {
                        this.send(reply, -1, new Out().str(closed));
                        return;
                    }
                    Integer inlaid = c.cardSlots.get(slot);
                    if (f.command() == 0x44 && inlaid != null) {
                        Object[] card = card(inlaid);
                        Out o = new Out().u8((Integer) card[2]).str((String) card[1]);
                        cardBonus(o, card);
                        this.send(reply, 1, o.u8(1));
                        return;
                    }
                    List<Object[]> free = new ArrayList<Object[]>();
                    for (int id : c.cards) {
                        if (!c.cardSlots.containsValue(id)) {
                            free.add(card(id));
                        }
                    }
                    if (free.isEmpty()) {
                        this.send(reply, -1, new Out().str("Không còn thẻ nào để khảm."));
                        return;
                    }
                    Out o = new Out().u8(free.size());
                    for (Object[] card : free) {
                        o.u8((Integer) card[2]).s32((Integer) card[0]).str((String) card[1]);
                        cardBonus(o, card);
                    }
                    this.send(reply, f.command() == 0x44 ? 2 : 0, o);
                    return;
                }
                case 0x48: {
                    int slot = f.u8();
                    int id = f.s32();
                    String closed = this.cardSlotClosed(slot);
                    if (closed == null && (!c.cards.contains(id) || c.cardSlots.containsValue(id))) {
                        closed = "Không thể khảm thẻ này.";
                    }
                    if (closed != null) {
                        this.send(0x0349, 1, new Out().str(closed));
                        return;
                    }
                    c.cardSlots.put(slot, id);
                    Out o = new Out().str("Đã khảm【" + card(id)[1] + "】vào ô " + slot + ".");
                    this.inlaidCards(o);
                    this.send(0x0349, 0, o);
                    return;
                }
                case 0x50: {
                    int slot = f.u8();
                    Integer id = c.cardSlots.remove(slot);
                    if (id == null) {
                        this.send(0x0351, 1, new Out().str("Ô này không có thẻ."));
                        return;
                    }
                    Out o = new Out().str("Đã gỡ【" + card(id)[1] + "】.");
                    this.inlaidCards(o);
                    this.send(0x0351, 0, o);
                    return;
                }
                case 0x52: {
                    Object[] card = card(f.s32());
                    if (card == null) {
                        return;
                    }
                    int id = (Integer) card[0];
                    Out o = new Out().str("cardr" + card[2]).str("card" + id).str((String) card[1]).str(String.valueOf(card[3]));
                    cardBonus(o, card);
                    o.str("Mảnh【" + card[1] + "】: " + c.cardPieces.getOrDefault(id, 0) + "/" + card[6]);
                    this.send(0x0353, 0, o);
                    return;
                }
                case 0x54:
                case 0x56: {
                    Object[] card = card(f.s32());
                    int reply = f.command() == 0x54 ? 0x0355 : 0x0357;
                    String refused = null;
                    int have = card == null ? 0 : c.cardPieces.getOrDefault((Integer) card[0], 0);
                    if (card == null || c.cards.contains((Integer) card[0])) {
                        refused = "Đã có thẻ này.";
                    } else if ((Integer) card[3] > c.level) {
                        refused = "Cần cấp " + card[3] + " để hợp thành【" + card[1] + "】.";
                    } else if (have < (Integer) card[6]) {
                        refused = "Không đủ mảnh thẻ: " + have + "/" + card[6] + ".";
                    }
                    if (refused != null) {
                        this.send(reply, -1, new Out().str(refused));
                    } else if (f.command() == 0x54) {
                        this.send(reply, 0, new Out().u8(1).str("Dùng " + card[6] + " mảnh để hợp thành【" + card[1] + "】?"));
                    } else {
                        int id = (Integer) card[0];
                        c.cardPieces.put(id, have - (Integer) card[6]);
                        c.cards.add(id);
                        Out o = new Out().str("Hợp thành【" + card[1] + "】thành công.");
                        this.cardSlotStates(o);
                        this.send(reply, 0, o);
                    }
                    return;
                }
                default:
                    return;
            }
        }

        static Object[] card(int id) {
            for (Object[] card : CARDS) {
                if ((Integer) card[0] == id) {
                    return card;
                }
            }
            return null;
        }

        /** A card's effect as SetBonus.read takes it: byte 1, short effect, byte 1, int value. */
        static void cardBonus(Out o, Object[] card) {
            o.u8(1).s16((Integer) card[4]).u8(1).s32((Integer) card[5]);
        }

        /** Byte 7, then per slot 0 open, the cards combined that open it, or -1 never opened. */
        void cardSlotStates(Out o) {
            o.u8(CARD_SLOT_NEEDS.length);
            for (int need : CARD_SLOT_NEEDS) {
                o.u8(need < 0 ? -1 : this.character.cards.size() >= need ? 0 : need);
            }
        }

        /** Why a slot (1-7) takes no card, or null when it is open. */
        String cardSlotClosed(int slot) {
            if (slot < 1 || slot > CARD_SLOT_NEEDS.length || CARD_SLOT_NEEDS[slot - 1] < 0) {
                return "Ô này chưa mở.";
            }
            int need = CARD_SLOT_NEEDS[slot - 1];
            return this.character.cards.size() >= need ? null : "Cần hợp thành đủ " + need + " thẻ để mở ô này.";
        }

        /** The inlaid cards: byte count, per card byte slot, int id, str name, str frame image, str card image. */
        void inlaidCards(Out o) {
            o.u8(this.character.cardSlots.size());
            for (Map.Entry<Integer, Integer> e : this.character.cardSlots.entrySet()) {
                Object[] card = card(e.getValue());
                o.u8(e.getKey()).s32(e.getValue()).str((String) card[1]).str("cardr" + card[2]).str("card" + card[0]);
            }
        }

        /** The payment terms: the profile's version, the SMS terms and the card terms the client keeps in RMS. */
        static final int PAY_PROFILE_VERSION = 1;
        static final String SMS_TERMS = "SMS top-up: the stand-in server has no SMS or billing service behind it. No message is charged and nothing is credited.";
        static final String CARD_TERMS = "Card top-up: the stand-in server has no payment backend. A card is never checked, charged or credited here.";
        /** The phone cards a top-up takes: id, name, face values in yuan with the ingots and bonus ingots each would give. */
        static final Object[][] PAY_CARDS = {{1, "Phone card", new int[][] {{10, 100, 0}, {50, 500, 50}}}};
        /** The SMS top-ups: name, tiers {SMS prefix, yuan, ingots, bonus}, servers, note, operator. */
        static final Object[][] PAY_SMS = {{"SMS top-up", new Object[][] {{"TOPUP", 10, 100, 0}, {"TOPUP", 30, 300, 30}}},};
        /** Gift cards that one ingot buys at the recharge counter's exchange. */
        static final int CARDS_PER_INGOT_EXCHANGE = 10;

        /**
         * Group 0x12, recharge. 18/0 byte version -> 18/1 byte version, byte n, per SMS top-up {str
         * name, byte tiers, {str key, str prefix, byte yuan, short ingots, short bonus}, str
         * servers, str note, str operator}, str SMS terms, byte n, per card {int id, str name,
         * byte values, {short yuan, short ingots, short bonus}}, str card terms; then 18/5 str
         * name, str title, str text, and the wallet. 18/2 int card, short value, str serial, str password -> 18/3
         * str (never credited). 18/6 int ingots -> 18/7 typeCode 0 int ingots, int gift cards;
         * typeCode 1 str. 18/8 (done exchanging) -> the wallet.
         */
        void recharge(Frame f) throws IOException {
            Character c = this.character;
            if (c == null) {
                return;
            }
            switch (f.command()) {
                case 0: {
                    f.u8();
                    Out o = new Out().u8(PAY_PROFILE_VERSION).u8(PAY_SMS.length);
                    for (Object[] s : PAY_SMS) {
                        Object[][] tiers = (Object[][]) s[1];
                        o.str((String) s[0]).u8(tiers.length);
                        for (Object[] t : tiers) {
                            o.str("").str((String) t[0]).u8((Integer) t[1]).s16((Integer) t[2]).s16((Integer) t[3]);
                        }
                        o.str("all servers").str("the SMS service is a stand-in: nothing is sent or charged").str("no operator");
                    }
                    o.str(SMS_TERMS).u8(PAY_CARDS.length);
                    for (Object[] card : PAY_CARDS) {
                        int[][] values = (int[][]) card[2];
                        o.s32((Integer) card[0]).str((String) card[1]).u8(values.length);
                        for (int[] v : values) {
                            o.s16(v[0]).s16(v[1]).s16(v[2]);
                        }
                    }
                    o.str(CARD_TERMS);
                    this.send(0x1201, 0, o);
                    this.sendWallet();
                    this.send(0x1205, 0, new Out().str("Recharge on the stand-in server").str(c.name + ": you hold " + c.ingots
                        + " ingots and " + c.coupons + " gift cards.").str("Top-ups are not credited here: there is no payment backend."));
                    return;
                }
                case 2: {
                    int card = f.s32();
                    int value = f.s16();
                    String serial = f.str();
                    f.str();
                    String name = "card " + card;
                    for (Object[] pc : PAY_CARDS) {
                        if ((Integer) pc[0] == card) {
                            name = (String) pc[1];
                        }
                    }
                    this.send(0x1203, 0, new Out().str("The " + value + " yuan " + name + " " + serial
                        + " was not accepted: no payment service is connected, nothing was credited."));
                    return;
                }
                case 6: {
                    int amount = f.s32();
                    if (amount <= 0 || amount > c.ingots) {
                        this.send(0x1207, 1, new Out().str("You hold " + c.ingots + " ingots, not " + amount + "."));
                    } else {
                        c.ingots -= amount;
                        c.coupons += amount * CARDS_PER_INGOT_EXCHANGE;
                        this.send(0x1207, 0, new Out().s32(amount).s32(amount * CARDS_PER_INGOT_EXCHANGE));
                        this.sendWallet();
                    }
                    return;
                }
                case 8:
                    // the client leaves the exchange for the world and reads no 18/9: the wallet answers
                    this.sendWallet();
                    return;
                default:
            }
        }

        /** The item mall, per tab: {goods index, ingots, gift cards, ingots before, gift cards before, points}; a price 0 = not for that currency. */
        static final int[][][] MALL = {
            {{0, 2, 20, 3, 20, 2}, {1, 15, 0, 15, 0, 15}},
            {{2, 60, 0, 80, 0, 60}},
            {{0, 0, 12, 0, 15, 0}},
            {{1, 12, 150, 12, 150, 12}}};

        /**
         * Group 0x0C, the item mall. 12/0 -> 12/1 str promotion title, str mall banner; 12/2 -> 12/3
         * str promotion text; 12/4 -> 12/5 byte tabs, per tab short n, {item, byte index, short
         * gift cards before, short gift cards, short ingots before, short ingots, int points};
         * 12/6 byte tab, byte index, byte count, byte currency (3 ingots, 1 gift cards) -> 12/7 str.
         */
        void mall(Frame f) throws IOException {
            Character c = this.character;
            if (c == null) {
                return;
            }
            switch (f.command()) {
                case 0: {
                    int offers = 0;
                    for (int[][] tab : MALL) {
                        offers += tab.length;
                    }
                    this.send(0x0C01, 0, new Out().str("Item mall: " + offers + " offers in " + MALL.length + " tabs.")
                        .str("You hold " + c.ingots + " ingots and " + c.coupons + " gift cards."));
                    return;
                }
                case 2: {
                    StringBuffer text = new StringBuffer();
                    for (int[][] tab : MALL) {
                        for (int[] m : tab) {
                            text.append(GOODS[m[0]][0]);
                            if (m[1] > 0) {
                                text.append(": ").append(m[1]).append(" ingots");
                                if (m[1] < m[3]) {
                                    text.append(" (was ").append(m[3]).append(")");
                                }
                            }
                            if (m[2] > 0) {
                                text.append(m[1] > 0 ? " or " : ": ").append(m[2]).append(" gift cards");
                            }
                            text.append("/m");
                        }
                    }
                    this.send(0x0C03, 0, new Out().str(text.toString()));
                    return;
                }
                case 4: {
                    Out o = new Out().u8(MALL.length);
                    for (int[][] tab : MALL) {
                        o.s16(tab.length);
                        for (int i = 0; i < tab.length; i++) {
                            Item it = this.goods(tab[i][0], 1);
                            it.id = 101 + tab[i][0];
                            writeItem(o, it);
                            o.u8(i).s16(tab[i][4]).s16(tab[i][2]).s16(tab[i][3]).s16(tab[i][1]).s32(tab[i][5]);
                        }
                    }
                    this.send(0x0C05, 0, o);
                    return;
                }
                case 6: {
                    int tab = f.u8();
                    int index = f.u8();
                    int count = Math.max(1, f.u8());
                    boolean ingots = f.u8() == 3;
                    String text;
                    int price = tab < MALL.length && index < MALL[tab].length ? MALL[tab][index][ingots ? 1 : 2] : 0;
                    if (price <= 0) {
                        text = "This is not on sale for " + (ingots ? "ingots." : "gift cards.");
                    } else if ((ingots ? c.ingots : c.coupons) < price * count) {
                        text = "It costs " + price * count + (ingots ? " ingots; you hold " + c.ingots : " gift cards; you hold " + c.coupons) + ".";
                    } else if (this.bag().size() >= BAG_CAPACITY) {
                        text = "Your bag is full.";
                    } else {
                        if (ingots) {
                            c.ingots -= price * count;
                        } else {
                            c.coupons -= price * count;
                        }
                        Item it = this.goods(MALL[tab][index][0], count);
                        this.bag().add(it);
                        this.sendAdded(it);
                        text = "Bought " + count + " x " + it.name + " for " + price * count + (ingots ? " ingots." : " gift cards.");
                    }
                    this.send(0x0C07, 0, new Out().str(text));
                    this.sendWallet();
                    return;
                }
                default:
            }
        }

        /** A trade between the character and another player: each side's money and offered {item id, amount}, locked and confirmed. */
        static final class Trade {
            Character with;
            int money;
            List<int[]> items = new ArrayList<int[]>();
            boolean locked;
            boolean confirmed;
            int peerMoney;
            List<int[]> peerItems = new ArrayList<int[]>();
        }

        /** The trade the character of this session is in, null when none. */
        Trade trade;

        /** The other player whose trade invitation (11/3) waits for the character's answer (11/4), null when none. */
        Character tradeInviter;

        /** The other player whose challenge (16/1) waits for the character's answer (16/2), null when none. */
        Character challenger;

        /** The other player asks the character to trade: 11/3 int id, str name, byte class, byte camp, byte body, byte flag, int level. */
        void peerInvitesToTrade() throws IOException {
            Character peer = this.peer();
            this.tradeInviter = peer;
            this.send(0x0B03, 0, new Out().s32(peer.id).str(peer.name).u8(peer.face).u8(peer.gender).u8(peer.body).u8(0).s32(peer.level));
        }

        /**
         * The other player challenges the character to a PK: 16/1 typeCode kind (1 a duel, 2 his
         * team against the character), str name, byte rank, int level, byte stake kind (0 gold),
         * int stake in copper (0: none); kind 0 is the challenge by id, 2/0x47 int id, str name
         * (ChallengeScreen). Each is answered by 16/2.
         */
        void peerChallenges(int kind, int stake) throws IOException {
            Character peer = this.peer();
            this.challenger = peer;
            if (kind == 0) {
                this.send(0x0247, 0, new Out().s32(peer.id).str(peer.name));
                return;
            }
            this.send(0x1001, kind, new Out().str(peer.name).u8(rank(this.server.world, peer.name)).s32(peer.level).u8(0).s32(stake));
        }

        /** The players whose guild invitation (0x1313), team invitation (9/3), join request (9/67) and summons (9/85) wait for the character's answer. */
        Character guildInviter;
        Character teamInviter;
        Character joinAsker;
        Character summoner;

        /** The open session of a character other than the simulated peer, null when none. */
        Session sessionFor(Character c) {
            for (Session s : this.server.sessions) {
                if (s.character == c && c != null && !s.socket.isClosed()) {
                    return s;
                }
            }
            return null;
        }

        /** A player invites the character into his guild: 0x1313 int id, str name, byte class, byte rank, byte body, byte flag, int level, str guild. */
        void invitedToGuild(Character from, Guild g) throws IOException {
            this.guildInviter = from;
            this.send(0x1313, 0, new Out().s32(from.id).str(from.name).u8(from.face).u8(rank(this.server.world, from.name)).u8(from.body).u8(0)
                    .s32(from.level).str(g.name));
        }

        /** Bob, in a guild of his own (founded as "Wolves" when he has none), invites the character. */
        void peerInvitesToGuild() throws IOException {
            Character peer = this.peer();
            World w = this.server.world;
            Guild g;
            synchronized (w) {
                g = w.guildOf(peer.name);
                if (g == null) {
                    g = new Guild();
                    g.id = w.nextGuildId++;
                    g.name = "Wolves";
                    g.leader = peer.name;
                    g.members.add(peer.name);
                    w.guilds.put(g.id, g);
                }
            }
            this.invitedToGuild(peer, g);
        }

        /** A player invites the character into his team: 9/3 int id, str name, byte class, byte rank, byte body, byte flag, int level, str purpose. */
        void invitedToTeam(Character from) throws IOException {
            this.teamInviter = from;
            this.send(0x0903, 0, new Out().s32(from.id).str(from.name).u8(from.face).u8(rank(this.server.world, from.name)).u8(from.body).u8(0)
                    .s32(from.level).str(""));
        }

        /** Bob asks to join the character's team: 9/67 int level, byte rank, str name (answer 9/68). */
        void peerAsksToJoin() throws IOException {
            Character peer = this.peer();
            Session.Team t = this.character.team;
            if (peer.team != null || (t != null && t.leader != this.character)) {
                throw new IllegalStateException(peer.name + " is in a team, or " + this.character.name + " leads none");
            }
            this.joinAsker = peer;
            this.send(0x0943, 0, new Out().s32(peer.level).u8(rank(this.server.world, peer.name)).str(peer.name));
        }

        /** Bob, in the character's team, summons the character to him: 9/85 str name, byte rank, int level, str where, byte hero mode (answer 9/86). */
        void peerSummons() throws IOException {
            Character peer = this.peer();
            if (peer.team == null || peer.team != this.character.team) {
                throw new IllegalStateException(peer.name + " is not in " + this.character.name + "'s team");
            }
            this.summoner = peer;
            this.send(0x0955, 0, new Out().str(peer.name).u8(rank(this.server.world, peer.name)).s32(peer.level)
                    .str(" Map " + peer.map + " (" + peer.x / TILE + "," + peer.y / TILE + ")").u8(0));
        }

        /** Any character's bag; the other player's is filled on first use with a few tradeable things. */
        List<Item> bagOf(Character c) {
            if (c == this.character) {
                return this.bag();
            }
            if (c.bag == null) {
                c.bag = new ArrayList<Item>();
                Item ring = new Item(1, "Silver Ring", 300);
                ring.flags = 32;
                ring.identified = true;
                Item elixir = new Item(2, "Mana Elixir", 10);
                elixir.count = 3;
                elixir.flags = 1 | 32;
                c.bag.add(ring);
                c.bag.add(elixir);
            }
            return c.bag;
        }

        static Item itemIn(List<Item> bag, int id) {
            for (Item it : bag) {
                if (it.id == id) {
                    return it;
                }
            }
            return null;
        }

        /** Takes amount of item id out of one bag and puts it into another under a free id there; the new item. */
        static Item moveItem(List<Item> from, List<Item> to, int id, int amount) {
            Item it = itemIn(from, id);
            int newId = 1;
            for (Item t : to) {
                newId = Math.max(newId, t.id + 1);
            }
            Item moved = new Item(newId, it.name, it.category);
            moved.flags = it.flags;
            moved.sortOrder = it.sortOrder;
            moved.levelReq = it.levelReq;
            moved.quality = it.quality;
            moved.subtype = it.subtype;
            moved.identified = it.identified;
            moved.sockets = it.sockets;
            moved.cost = it.cost;
            moved.gems.addAll(it.gems);
            moved.count = amount;
            it.count -= amount;
            if (it.count <= 0 || (it.flags & 1) == 0) {
                from.remove(it);
            }
            to.add(moved);
            return moved;
        }

        /** Whether an offer {id, amount} list can be given from the bag: every item there, tradeable (flag 32), not bound (flag 2), enough of it. */
        static boolean offerable(List<Item> bag, List<int[]> offer) {
            for (int[] o : offer) {
                Item it = itemIn(bag, o[0]);
                if (it == null || (it.flags & 32) == 0 || (it.flags & 2) != 0 || o[1] < 1 || o[1] > it.count) {
                    return false;
                }
            }
            return true;
        }

        /** The bag size after giving away an offer and taking the other side's. */
        static int bagAfter(List<Item> bag, List<int[]> give, List<int[]> take) {
            int size = bag.size() + take.size();
            for (int[] o : give) {
                Item it = itemIn(bag, o[0]);
                if (o[1] >= it.count || (it.flags & 1) == 0) {
                    size--;
                }
            }
            return size;
        }

        /**
         * Group 0x0B, the player-to-player trade (TradeHandler). 11/0 byte 0, 4 bytes, int target:
         * the other player answers 11/7 typeCode 0 (accepted: int id, str name, byte class, byte
         * camp, byte body, byte flag) or 1 (refused: the same). 11/8 lock: int money, byte count,
         * {short id, byte amount}; a bad offer gets 11/9 typeCode 1 + str reason, else the other
         * side locks its offer: 11/17 int money, byte count, the items (ItemView). 11/18 cancel:
         * 11/19. 11/22 confirm: the other side confirms and the things change hands: bag changes
         * 3/1, money 3/35, then 11/33 typeCode 0 done, 1 own bag full, 2 the other's bag full.
         * 11/4 byte answer (0 accept) to the other player's invitation 11/3: 11/5 typeCode 0 + str,
         * the trade opens, or typeCode 1 + str why not.
         */
        void trade(Frame f) throws IOException {
            Character me = this.character;
            if (me == null) {
                return;
            }
            Trade t = this.trade;
            switch (f.command()) {
                case 0: {
                    f.pos = f.payload.length - 4;
                    Character to = this.byId(f.s32());
                    if (to == null || to == me || !this.online(to)) {
                        this.send(0x0B01, 0, new Out().str("The player is not online."));
                        return;
                    }
                    Out who = new Out().s32(to.id).str(to.name).u8(to.face).u8(to.gender).u8(to.body).u8(0);
                    if (to.blacklist.contains(me.id)) {
                        this.send(0x0B07, 1, who);
                        return;
                    }
                    this.trade = new Trade();
                    this.trade.with = to;
                    this.send(0x0B07, 0, who);
                    return;
                }
                case 8: {
                    if (t == null || t.locked) {
                        return;
                    }
                    int money = f.s32();
                    int n = f.u8();
                    List<int[]> offer = new ArrayList<int[]>();
                    for (int i = 0; i < n; i++) {
                        offer.add(new int[] {f.s16(), f.u8()});
                    }
                    if (money < 0 || money > me.money) {
                        this.send(0x0B09, 1, new Out().str("You do not have that much money."));
                        return;
                    }
                    if (!offerable(this.bag(), offer)) {
                        this.send(0x0B09, 1, new Out().str("Those items cannot be traded."));
                        return;
                    }
                    t.money = money;
                    t.items = offer;
                    t.locked = true;
                    // the other player puts up the first tradeable thing of the bag and a tenth of the money
                    List<Item> theirs = this.bagOf(t.with);
                    t.peerItems.clear();
                    for (Item it : theirs) {
                        if ((it.flags & 32) != 0 && (it.flags & 2) == 0) {
                            t.peerItems.add(new int[] {it.id, it.count});
                            break;
                        }
                    }
                    t.peerMoney = t.with.money / 10;
                    Out o = new Out().s32(t.peerMoney).u8(t.peerItems.size());
                    for (int[] p : t.peerItems) {
                        Item it = itemIn(theirs, p[0]);
                        int count = it.count;
                        it.count = p[1];
                        writeItem(o, it);
                        it.count = count;
                    }
                    this.send(0x0B11, 0, o);
                    return;
                }
                case 4: {
                    Character from = this.tradeInviter;
                    this.tradeInviter = null;
                    if (from == null || !this.online(from)) {
                        this.send(0x0B05, 1, new Out().str("The player is not online."));
                        return;
                    }
                    if (f.u8() != 0) {
                        this.send(0x0B05, 1, new Out().str("You refused the trade with " + from.name + "."));
                        return;
                    }
                    this.trade = new Trade();
                    this.trade.with = from;
                    this.send(0x0B05, 0, new Out().str(""));
                    return;
                }
                case 18:
                    this.trade = null;
                    this.send(0x0B13, 0, new byte[0]);
                    return;
                case 22: {
                    if (t == null || !t.locked) {
                        return;
                    }
                    t.confirmed = true;
                    Character peer = t.with;
                    List<Item> mine = this.bag();
                    List<Item> theirs = this.bagOf(peer);
                    this.trade = null;
                    if (!offerable(mine, t.items) || !offerable(theirs, t.peerItems) || t.money > me.money || t.peerMoney > peer.money) {
                        this.send(0x0B09, 1, new Out().str("The offer has changed."));
                        return;
                    }
                    if (bagAfter(mine, t.items, t.peerItems) > BAG_CAPACITY) {
                        this.send(0x0B21, 1, new byte[0]);
                        return;
                    }
                    if (bagAfter(theirs, t.peerItems, t.items) > BAG_CAPACITY) {
                        this.send(0x0B21, 2, new byte[0]);
                        return;
                    }
                    for (int[] o : t.items) {
                        this.sendTaken(itemIn(mine, o[0]), o[1]);
                        moveItem(mine, theirs, o[0], o[1]);
                    }
                    for (int[] o : t.peerItems) {
                        this.sendAdded(moveItem(theirs, mine, o[0], o[1]));
                    }
                    me.money += t.peerMoney - t.money;
                    peer.money += t.money - t.peerMoney;
                    this.sendMoney();
                    this.send(0x0B21, 0, new byte[0]);
                    return;
                }
                default:
                    return;
            }
        }

        /**
         * The players near the character, 88/20 (byte 0 x3, byte tileX, byte tileY, byte camp):
         * reply 88/21 typeCode 0 (no extra column): short count, per player byte level, byte rank,
         * int score, then the Member record: int id, str name, byte camp, byte class, byte gender,
         * byte race, byte friend, int blood, byte red name, byte status. Everyone online on the map
         * but the character.
         */
        void nearby(Frame f) throws IOException {
            Character me = this.character;
            if (me == null) {
                return;
            }
            List<Character> near = new ArrayList<Character>();
            Character peer = this.peer();
            if (peer != me && peer.map == me.map) {
                near.add(peer);
            }
            for (Session s : this.server.sessions) {
                Character c = s.character;
                if (c != null && c != me && c.map == me.map && !near.contains(c) && this.sessionFor(c) != null) {
                    near.add(c);
                }
            }
            Out o = new Out().s16(near.size());
            for (Character c : near) {
                o.u8(c.level).u8(0).s32(0);
                o.s32(c.id).str(c.name).u8(c.gender).u8(c.face).u8(0).u8(0);
                o.u8(me.friends.contains(c.id) ? 1 : 0).s32(0).u8(0).u8(0);
            }
            this.send(0x5815, 0, o);
        }

        /** The kinds of GM question (238/34 -> 238/35: byte count, per kind byte code, str name). */
        static final Object[][] QUESTION_KINDS = {{1, "Tài khoản"}, {2, "Lỗi trò chơi"}, {3, "Khác"}};

        /** The report kinds' names by code (ChatSendScreen's codes 1-5). */
        static final String[] REPORT_KINDS = {"", "plug-in", "harassment", "fraud", "other", "administrator"};

        /**
         * Group 16, a challenge (TradeMessage.sendValue): 16/0 typeCode kind (1 spar, 2 gang fight,
         * 3 kill, 4 team kill), int target. The other player takes it up and the fight starts as a
         * battle 16/23 (the layout of startBattle) with him as the foe, a player unit (kind 0: the
         * Member record, byte hair, HeroAssets, int hp, int maxHp) of his level's hp, attack and
         * defence; a target not on the map, or a character already fighting, gets 16/5 typeCode 1 +
         * str reason. 16/2 byte answer to the other player's challenge 16/1 (0 accept): accepted,
         * the fight starts the same way with the challenger as the foe; refused, nothing is sent.
         */
        void challenge(Frame f) throws IOException {
            Character c = this.character;
            if (c == null) {
                return;
            }
            Character to;
            if (f.command() == 2) {
                to = f.u8() == 0 ? this.challenger : null;
                this.challenger = null;
                if (to == null) {
                    return;
                }
            } else {
                to = this.byId(f.s32());
            }
            if (to == null || to == c || !this.online(to) || to.map != c.map) {
                this.send(0x1005, 1, new Out().str("The player is not here."));
                return;
            }
            if (c.battle != null) {
                this.send(0x1005, 1, new Out().str("You are already fighting."));
                return;
            }
            Battle b = new Battle();
            b.monster = new Monster(0, 0, to.name, to.x / TILE, to.y / TILE, 80 + 20 * to.level, 10 + 2 * to.level, 5 + to.level, 0, 0);
            b.foeHp = b.monster.maxHp;
            b.maxHp = 80 + 20 * c.level;
            b.hp = b.maxHp;
            b.maxMp = 40 + 10 * c.level;
            b.mp = b.maxMp;
            c.battle = b;
            Out o = new Out().s32(30000).s32(30).str("").str("Map " + c.map).u8(2);
            for (Character u : new Character[] {c, to}) {
                o.u8(u == c ? Battle.HERO : Battle.FOE).u8(0).s32(u.id).str(u.name).u8(u.gender).u8(u.face).u8(u.body).u8(0).u8(0).s32(0).u8(0).u8(0);
                o.u8(u.colour).u8(u.gender);
                for (int i = 0; i < 8; i++) {
                    o.u8(0);
                }
                o.s32(u == c ? b.hp : b.foeHp).s32(u == c ? b.maxHp : b.monster.maxHp);
            }
            this.send(0x1017, 0, o);
        }

        /** The other player answers a line on a public channel that names him, unless a GM banned him from chat: 238/3 on the same channel. */
        void peerAnswers(int channel, String text) throws IOException {
            Character peer = this.peer();
            if (channel == 3 || !text.contains(peer.name) || peer.bannedUntil > System.currentTimeMillis()) {
                return;
            }
            this.send(0xEE03, channel, new Out().str(link(peer) + ": hi " + this.character.name));
        }

        /** The GM on duty: a character of the GM account "gm", created on first use. */
        Character gmOnDuty() {
            World w = this.server.world;
            synchronized (w) {
                Account a = w.account("gm");
                if (a == null) {
                    a = new Account();
                    a.name = "gm";
                    a.password = "gm0001";
                    Character c = new Character();
                    c.id = w.nextCharacterId++;
                    c.name = "GM";
                    c.level = 99;
                    a.characters.add(c);
                    w.accounts.put(a.name, a);
                    w.gms.add(a.name);
                }
                return a.characters.get(0);
            }
        }

        /**
         * Group 0xEE, the GM desk. 238/34 the question kinds (238/35, see QUESTION_KINDS); 238/32
         * question: str sample name, byte kind, str contact, str text -> 238/33 str receipt; 238/36
         * report: int target, byte kind, str contact, str reason -> 238/37 str receipt and the GM on
         * duty's private line 238/3; 238/40
         * ban (GMs only): byte 0, int target, str name, short minutes, str reason, no reply.
         */
        void gm(Frame f) throws IOException {
            Character me = this.character;
            if (me == null) {
                return;
            }
            World w = this.server.world;
            switch (f.command()) {
                case 0x22: {
                    Out o = new Out().u8(QUESTION_KINDS.length);
                    for (Object[] k : QUESTION_KINDS) {
                        o.u8((Integer) k[0]).str((String) k[1]);
                    }
                    this.send(0xEE23, 0, o);
                    return;
                }
                case 0x20: {
                    String sample = f.str();
                    int kind = f.u8();
                    String contact = f.str();
                    String text = f.str();
                    String kindName = null;
                    for (Object[] k : QUESTION_KINDS) {
                        if ((Integer) k[0] == kind) {
                            kindName = (String) k[1];
                        }
                    }
                    int number;
                    synchronized (w) {
                        w.gmDesk.add(new String[] {me.name, "question", kindName, sample, contact, text});
                        number = w.gmDesk.size();
                    }
                    this.send(0xEE21, 0, new Out().str("Question #" + number + " (" + kindName + ") received: " + text));
                    return;
                }
                case 0x24: {
                    Character target = this.byId(f.s32());
                    int kind = f.u8();
                    String contact = f.str();
                    String reason = f.str();
                    if (target == null || kind < 1 || kind >= REPORT_KINDS.length) {
                        this.send(0xEE25, 0, new Out().str("There is no such player to report."));
                        return;
                    }
                    int number;
                    synchronized (w) {
                        w.gmDesk.add(new String[] {me.name, "report", REPORT_KINDS[kind], target.name, contact, reason});
                        number = w.gmDesk.size();
                    }
                    this.send(0xEE25, 0, new Out().str("Report #" + number + " on " + target.name + " (" + REPORT_KINDS[kind] + ") received."));
                    // the GM on duty takes the report up in private chat, as a GM link (98) one can send questions to
                    Character gm = this.gmOnDuty();
                    me.privateLines.add(new String[] {String.valueOf(gm.id), gm.name, gm.name + ": I am looking into report #" + number + "."});
                    this.send(0xEE03, 3, new Out().str("/[" + (98 << 24) + "," + gm.id + "|" + gm.name + "/]: I am looking into report #" + number + "."));
                    return;
                }
                case 0x28: {
                    f.u8();
                    Character target = this.byId(f.s32());
                    f.str();
                    int minutes = f.s16();
                    String reason = f.str();
                    if (target != null && w.gms.contains(this.account.name)) {
                        target.bannedUntil = System.currentTimeMillis() + minutes * 60000L;
                        synchronized (w) {
                            w.gmDesk.add(new String[] {me.name, "ban", String.valueOf(minutes), target.name, "", reason});
                        }
                    }
                    return;
                }
                default:
                    return;
            }
        }

        /** The slots of a depot (the stand-in sells no expansion). */
        static final int DEPOT_SLOTS = 2;

        /**
         * The depot, group 5 (NPC flag 0x4; the request's depot kind is 0 personal, 2 the guild's,
         * which needs a guild). 5/20 (byte kind, npc group, slot) -> 5/21 typeCode 0, int money,
         * short slots, short count, items. 5/22 withdraw, 5/24 deposit (typeCode kind; byte npc
         * group, slot, short n, n x {short id, byte count}) -> 5/23 typeCode 0-5, short n, n x
         * {short id, byte result, the bag's new item when 0} / 5/25 typeCode 0-3, short n, n x
         * {short id, byte result}. 5/36 take money, 5/38 put money (byte kind, 6 bytes, byte npc
         * group, slot, int copper) -> 5/37 typeCode 0 int copper or 1 str / 5/39 typeCode, str.
         */
        void depot(Frame f) throws IOException {
            Character c = this.character;
            int cmd = f.command();
            int kind = cmd == 22 || cmd == 24 ? f.typeCode : f.u8();
            if (cmd == 36 || cmd == 38) {
                f.s32();
                f.s16();
            }
            int status = npcStatus(f.u8(), f.u8(), 0x4);
            Guild guild = kind == 2 ? this.server.world.guildOf(c.name) : null;
            if (status == 0 && kind == 2 && guild == null) {
                status = 3;
            }
            List<Item> depot = guild != null ? guild.depot : c.depot;
            List<Item> bag = this.bag();
            if (cmd == 20) {
                Out o = new Out();
                if (status == 0) {
                    o.s32(guild != null ? guild.depotMoney : c.depotMoney).s16(DEPOT_SLOTS).s16(depot.size());
                    for (Item it : depot) {
                        writeItem(o, it);
                    }
                }
                this.send(0x0515, status, o);
                return;
            }
            if (cmd == 36 || cmd == 38) {
                int amount = f.s32();
                int held = guild != null ? guild.depotMoney : c.depotMoney;
                String text = null;
                if (status != 0) {
                    text = "This is not a depot.";
                } else if (amount <= 0 || (cmd == 36 ? held : c.money) < amount) {
                    text = cmd == 36 ? "The depot does not hold that much." : "You do not have that much money.";
                } else {
                    int moved = cmd == 36 ? -amount : amount;
                    c.money -= moved;
                    if (guild != null) {
                        guild.depotMoney += moved;
                        guild.depotLog.add(new String[] {cmd == 36 ? "2" : "1", c.name + (cmd == 36 ? " took " : " put in ") + amount + " copper."});
                    } else {
                        c.depotMoney += moved;
                    }
                }
                if (cmd == 36) {
                    this.send(0x0525, text == null ? 0 : 1, text == null ? new Out().s32(amount) : new Out().str(text));
                } else {
                    this.send(0x0527, text == null ? 0 : 1, new Out().str(text == null ? "Deposited " + amount + " copper." : text));
                }
                this.sendMoney();
                return;
            }
            int n = f.s16();
            Out o = new Out().s16(n);
            for (int i = 0; i < n; i++) {
                int id = f.s16();
                int amount = Math.max(1, f.u8());
                Item it = null;
                for (Item t : cmd == 22 ? depot : bag) {
                    if (t.id == id) {
                        it = t;
                    }
                }
                o.s16(id);
                if (cmd == 22) {
                    // withdraw: 0 taken, 1 no such item, 2 bag full, 3 not that many
                    int result = it == null ? 1 : bag.size() >= BAG_CAPACITY ? 2 : amount > it.count ? 3 : 0;
                    o.u8(result);
                    if (status == 0 && result == 0) {
                        Item taken = it;
                        if (amount < it.count) {
                            it.count -= amount;
                            taken = this.copyOf(it, amount);
                        } else {
                            depot.remove(it);
                        }
                        taken.id = this.newItemId();
                        bag.add(taken);
                        writeItem(o, taken);
                        if (guild != null) {
                            guild.depotLog.add(new String[] {"2", c.name + " took " + amount + " x " + taken.name + "."});
                        }
                    }
                } else {
                    // deposit: 0 stored, 1 no such item, 2 depot full, 3 not storable; a stack
                    // joins the depot's stack of the same thing
                    Item onto = null;
                    for (Item t : depot) {
                        if (it != null && (it.flags & 1) != 0 && t.name.equals(it.name)) {
                            onto = t;
                        }
                    }
                    int result = it == null ? 1 : it.category == 1000 ? 3 : onto == null && depot.size() >= DEPOT_SLOTS ? 2 : 0;
                    o.u8(result);
                    if (status == 0 && result == 0) {
                        amount = Math.min(amount, it.count);
                        Item stored = amount < it.count ? this.copyOf(it, amount) : it;
                        if (amount < it.count) {
                            it.count -= amount;
                            stored.id = this.newItemId();
                        } else {
                            bag.remove(it);
                        }
                        if (onto != null) {
                            onto.count += amount;
                        } else {
                            depot.add(stored);
                        }
                        if (guild != null) {
                            guild.depotLog.add(new String[] {"1", c.name + " put in " + amount + " x " + stored.name + "."});
                        }
                    }
                }
            }
            this.send(cmd == 22 ? 0x0517 : 0x0519, status, status == 0 ? o : new Out());
        }

        /** A new item like another, with a count (its id still to be given). */
        Item copyOf(Item it, int count) {
            Item copy = new Item(it.id, it.name, it.category);
            copy.flags = it.flags;
            copy.quality = it.quality;
            copy.subtype = it.subtype;
            copy.levelReq = it.levelReq;
            copy.identified = it.identified;
            copy.sortOrder = it.sortOrder;
            copy.sockets = it.sockets;
            copy.cost = it.cost;
            copy.durability = it.durability;
            copy.count = count;
            return copy;
        }

        /** The rank a name is coloured by (CharacterData.getRankColor): its character's class 1-5, 1 for a name no character has. */
        static int rank(World w, String name) {
            Character c = w.character(name);
            return c == null ? 1 : Math.max(1, Math.min(5, c.face));
        }

        /** How long a bounty stands: 24 hours. */
        static final long BOUNTY_TIME = 24L * 3600 * 1000;

        /**
         * Group 17, bounties (RewardScreen, ItemSlotState). 17/0 post (byte group, byte slot of the
         * NPC, str target, byte reward kind, int amount, str description) -> 17/1 typeCode 0 and
         * str the message (the money 3/35 after), 1 and str the reason: no such player, oneself,
         * no amount, too little money or gift cards. 17/2 (byte group, byte slot, typeCode 0) the
         * bounties the character posted -> 17/3: byte count, per bounty int id, str target, byte
         * target rank, byte reward kind, int amount, byte status (2: str hunter, byte rank).
         * 17/4 (byte group, byte slot, short offset, byte page size) a page of all bounties ->
         * 17/5: int total, byte count, per bounty int id, str target, byte rank, str initiator,
         * byte rank, byte reward kind, int amount. 17/6 (int id) the details -> 17/7 typeCode 0:
         * str target, byte rank, str initiator, byte rank, byte hours, int amount, byte reward
         * kind, byte minutes, byte status, str description; 1 and str the reason when none. 17/8
         * in its case.
         */
        void bounties(Frame f) throws IOException {
            Character c = this.character;
            if (c == null) {
                return;
            }
            World w = this.server.world;
            // the other player, whom a bounty may name
            this.peer();
            switch (f.command()) {
                case 0: {
                    f.u8();
                    f.u8();
                    String target = f.str();
                    int kind = f.u8();
                    int amount = f.s32();
                    String description = f.str();
                    String reason = null;
                    if (!w.nameTaken(target)) {
                        reason = "No player is named " + target + ".";
                    } else if (target.equals(c.name)) {
                        reason = "You cannot post a bounty on yourself.";
                    } else if (amount <= 0 || kind < 0 || kind > 1) {
                        reason = "Set a reward first.";
                    } else if ((kind == 0 ? c.money : c.coupons) < amount) {
                        reason = kind == 0 ? "You do not have that much money." : "You do not have that many gift cards.";
                    }
                    if (reason != null) {
                        this.send(0x1101, 1, new Out().str(reason));
                        return;
                    }
                    if (kind == 0) {
                        c.money -= amount;
                    } else {
                        c.coupons -= amount;
                    }
                    synchronized (w) {
                        w.bounties.add(new Bounty(w.nextBountyId++, target, c.name, kind, amount, description));
                    }
                    this.send(0x1101, 0, new Out().str("Your bounty on " + target + " is posted."));
                    this.sendMoney();
                    return;
                }
                case 2: {
                    List<Bounty> mine = new ArrayList<Bounty>();
                    synchronized (w) {
                        for (Bounty b : w.bounties) {
                            if (b.initiator.equals(c.name)) {
                                mine.add(b);
                            }
                        }
                    }
                    Out o = new Out().u8(mine.size());
                    for (Bounty b : mine) {
                        o.s32(b.id).str(b.target).u8(rank(w, b.target)).u8(b.rewardKind).s32(b.amount).u8(b.status);
                    }
                    this.send(0x1103, 0, o);
                    return;
                }
                case 4: {
                    f.u8();
                    f.u8();
                    int offset = Math.max(0, f.s16());
                    int size = f.u8();
                    List<Bounty> all;
                    synchronized (w) {
                        all = new ArrayList<Bounty>(w.bounties);
                    }
                    Out o = new Out().s32(all.size());
                    int end = Math.min(all.size(), offset + size);
                    o.u8(Math.max(0, end - offset));
                    for (int i = offset; i < end; i++) {
                        Bounty b = all.get(i);
                        o.s32(b.id).str(b.target).u8(rank(w, b.target)).str(b.initiator).u8(rank(w, b.initiator)).u8(b.rewardKind).s32(b.amount);
                    }
                    this.send(0x1105, 0, o);
                    return;
                }
                case 6: {
                    int id = f.s32();
                    Bounty found = null;
                    synchronized (w) {
                        for (Bounty b : w.bounties) {
                            if (b.id == id) {
                                found = b;
                            }
                        }
                    }
                    if (found == null) {
                        this.send(0x1107, 1, new Out().str("This bounty is no longer posted."));
                        return;
                    }
                    long left = Math.max(0, found.posted + BOUNTY_TIME - System.currentTimeMillis()) / 60000;
                    this.send(0x1107, 0, new Out().str(found.target).u8(rank(w, found.target)).str(found.initiator).u8(rank(w, found.initiator)).u8((int) (left / 60))
                            .s32(found.amount).u8(found.rewardKind).u8((int) (left % 60)).u8(found.status).str(found.description));
                    return;
                }
                case 8: {
                    // 17/8 (int id; typeCode 1 pay the hunter, 2 refuse) on a bounty of the
                    // character's that awaits confirmation -> 17/9 typeCode 0 and str the message
                    // (the bounty ends), 1 and str the reason otherwise
                    int id = f.s32();
                    Bounty found = null;
                    synchronized (w) {
                        for (Bounty b : w.bounties) {
                            if (b.id == id && b.initiator.equals(c.name)) {
                                found = b;
                            }
                        }
                    }
                    if (found == null || found.status != 2 || f.typeCode < 1 || f.typeCode > 2) {
                        this.send(0x1109, 1, new Out().str("This bounty awaits no confirmation."));
                        return;
                    }
                    found.status = 3;
                    this.send(0x1109, 0, new Out().str(f.typeCode == 1 ? "The reward is paid." : "The reward is kept by the system."));
                    return;
                }
                default:
                    return;
            }
        }

        /** The fee of a consignment, in the listing's currency: 5 % of the price, at least 1. */
        static int consignFee(int price) {
            return Math.max(1, price / 20);
        }

        /**
         * Group 0x0E, the consignment market (NPC flags 0x100 copper, 0x400 ingots; the requests
         * come in buffers of 20 or 30 bytes, zeros after their fields). 14/6 (byte npc group, slot,
         * currency, tier, str label, byte, short page, byte) -> 14/7 typeCode 0 int total, byte n,
         * n x {int id, item, byte level, int price, str seller} or 1 str; 14/4 buy (npc group,
         * slot, int id, byte currency) -> 14/5 typeCode 0 item, byte 0, int id or 1 str; 14/2
         * consign (npc group, slot, short bag id, byte count, byte currency, int price) -> 14/3
         * typeCode 0 int fee or 1 str; 14/8 own goods (npc group, slot, currency) -> 14/9 typeCode
         * 0 short n, n x {int id, item, byte level, int price}; 14/16 take back (npc group, slot,
         * int id) -> 14/17 typeCode 0 or 1 str.
         */
        void market(Frame f) throws IOException {
            Character c = this.character;
            World w = this.server.world;
            if (c == null) {
                return;
            }
            int cmd = f.command();
            int group = f.u8();
            int slot = f.u8();
            int npc = Math.min(npcStatus(group, slot, 0x100), npcStatus(group, slot, 0x400));
            synchronized (w) {
                if (w.nextListing == 1) {
                    // the other player has put his things up for sale
                    Character bob = this.peer();
                    int[] prices = {5000, 60};
                    List<Item> goods = new ArrayList<Item>(this.bagOf(bob));
                    for (int i = 0; i < goods.size() && i < prices.length; i++) {
                        this.bagOf(bob).remove(goods.get(i));
                        w.market.add(new int[] {w.nextListing++, prices[i], 0});
                        w.marketItems.add(goods.get(i));
                        w.marketSellers.add(bob.name);
                    }
                }
                if (cmd == 6 || cmd == 8) {
                    int currency = f.u8();
                    List<Integer> rows = new ArrayList<Integer>();
                    for (int i = 0; i < w.market.size(); i++) {
                        if (w.market.get(i)[2] == currency && w.marketSellers.get(i).equals(c.name) == (cmd == 8)) {
                            rows.add(i);
                        }
                    }
                    Out o = cmd == 6 ? new Out().s32(rows.size()).u8(rows.size()) : new Out().s16(rows.size());
                    for (int i : rows) {
                        o.s32(w.market.get(i)[0]);
                        writeItem(o, w.marketItems.get(i));
                        o.u8(w.marketItems.get(i).levelReq).s32(w.market.get(i)[1]);
                        if (cmd == 6) {
                            o.str(w.marketSellers.get(i));
                        }
                    }
                    this.send(cmd == 6 ? 0x0E07 : 0x0E09, npc == 0 ? 0 : 1, npc == 0 ? o : new Out().str("There is no market here."));
                    return;
                }
                if (cmd == 4 || cmd == 16) {
                    int id = f.s32();
                    int at = -1;
                    for (int i = 0; i < w.market.size(); i++) {
                        if (w.market.get(i)[0] == id) {
                            at = i;
                        }
                    }
                    String text = null;
                    boolean mine = at >= 0 && w.marketSellers.get(at).equals(c.name);
                    int price = at >= 0 ? w.market.get(at)[1] : 0;
                    boolean ingots = at >= 0 && w.market.get(at)[2] == 1;
                    if (npc != 0 || at < 0 || mine != (cmd == 16)) {
                        text = "That is no longer on sale.";
                    } else if (this.bag().size() >= BAG_CAPACITY) {
                        text = "Your bag is full.";
                    } else if (cmd == 4 && (ingots ? c.ingots : c.money) < price) {
                        text = ingots ? "You do not have enough ingots." : "You do not have enough money.";
                    }
                    if (text != null) {
                        this.send(cmd == 4 ? 0x0E05 : 0x0E11, 1, new Out().str(text));
                        return;
                    }
                    w.market.remove(at);
                    String seller = w.marketSellers.remove(at);
                    Item it = w.marketItems.remove(at);
                    if (cmd == 4) {
                        if (ingots) {
                            c.ingots -= price;
                        } else {
                            c.money -= price;
                        }
                        // the seller is paid
                        for (Account a : w.accounts.values()) {
                            for (Character s : a.characters) {
                                if (s.name.equals(seller) && ingots) {
                                    s.ingots += price;
                                } else if (s.name.equals(seller)) {
                                    s.money += price;
                                }
                            }
                        }
                    }
                    it.id = this.newItemId();
                    this.bag().add(it);
                    if (cmd == 4) {
                        Out o = new Out();
                        writeItem(o, it);
                        this.send(0x0E05, 0, o.u8(0).s32(id));
                    } else {
                        this.send(0x0E11, 0, new Out());
                    }
                    this.sendAdded(it);
                    this.sendMoney();
                    return;
                }
                if (cmd == 2) {
                    Item it = this.bagItem(f.s16());
                    int count = f.u8();
                    int currency = f.u8();
                    int price = f.s32();
                    String text = null;
                    if (npc != 0) {
                        text = "There is no market here.";
                    } else if (it == null || count < 1 || count > it.count) {
                        text = "You do not have that.";
                    } else if ((it.flags & 32) == 0) {
                        text = "That cannot be sold.";
                    } else if (price <= 0) {
                        text = "Set a price.";
                    } else if ((currency == 1 ? c.ingots : c.money) < consignFee(price)) {
                        text = "You cannot pay the consignment fee.";
                    }
                    if (text != null) {
                        this.send(0x0E03, 1, new Out().str(text));
                        return;
                    }
                    int fee = consignFee(price);
                    if (currency == 1) {
                        c.ingots -= fee;
                    } else {
                        c.money -= fee;
                    }
                    Item listed = count < it.count ? this.copyOf(it, count) : it;
                    if (count < it.count) {
                        it.count -= count;
                    } else {
                        this.bag().remove(it);
                    }
                    w.market.add(new int[] {w.nextListing++, price, currency});
                    w.marketItems.add(listed);
                    w.marketSellers.add(c.name);
                    this.send(0x0E03, 0, new Out().s32(fee));
                    this.sendTaken(it, count);
                    this.sendMoney();
                }
            }
        }

        /**
         * Group 0x16, the camp war and its territory; requests start with byte npc group, byte npc
         * slot. 22/0 sign up -> 0x1601 str text (the camp with fewer fighters). 22/20 leave ->
         * 0x1615 str text. 22/38 offerings -> 0x1627 typeCode 0: str currency, byte count, count x
         * {byte key, str name, int price}; typeCode 1 str text when not signed up. 22/40 (byte key)
         * offer -> 0x1629 str text. 22/48 territory ranking -> 0x1631 typeCode 0: byte count, count
         * x {byte camp, str name, int points}, int own rank (0 none), then str name, int points;
         * typeCode 1 str text when nobody offered yet. Without npc bytes: 22/22 joins on the call
         * to war (callToWar; the client reads no reply), 22/24 -> 0x1619 str the hero's standing,
         * 22/52 -> 0x1635 str the guild's offerings, 22/50 -> 0x1633 (warTable), 22/32 -> 0x1621
         * typeCode 3: str text, byte count, count x {int id, str name, byte colour, byte camp, int
         * level, int offerings, int points}, then per camp byte count, count x {int id, str name,
         * byte colour, int level, int offerings, int points}; typeCode 4 str text when not in it.
         * The other NPC services answer command + 1 with str text: 22/18, 22/80 and 22/98 the
         * arena keeper's messages (the camps, the offerings, the prize); 22/84 and 22/96 the standing as 22/24; 22/6 and 22/8 the fighters of the
         * Alliance and of the Tribe. 22/2 claims the prize the war left (the won camp's fighters
         * get their points in copper) -> 0x1603 typeCode 0 byte colour, int copper, or 1 str text;
         * 22/88, 22/100 and 22/102 claim it too: byte colour and str the prize, or -1 and str text.
         */
        void campWar(Frame f) throws IOException {
            Character c = this.character;
            if (c == null) {
                return;
            }
            World w = this.server.world;
            if (f.command() == 0 || f.command() == 20 || f.command() == 38 || f.command() == 40 || f.command() == 48) {
                f.u8();
                f.u8();
            }
            int reply = 0x1600 | (f.command() + 1);
            switch (f.command()) {
                case 2:
                case 88:
                case 100:
                case 102: {
                    int prize;
                    synchronized (w) {
                        prize = c.warPrize;
                        c.money += prize;
                        c.warPrize = 0;
                    }
                    String none = "You have no prize of the camp war to claim.";
                    if (f.command() == 2) {
                        this.send(reply, prize == 0 ? 1 : 0, prize == 0 ? new Out().str(none) : new Out().u8(0).s32(prize));
                    } else {
                        this.send(reply, 0, prize == 0 ? new Out().u8(-1).str(none) : new Out().u8(0).str(prize + " copper"));
                    }
                    if (prize > 0) {
                        this.sendMoney();
                    }
                    return;
                }
                case 6:
                case 8: {
                    int camp = f.command() == 6 ? 1 : 2;
                    StringBuilder names = new StringBuilder();
                    synchronized (w) {
                        for (Character o : fighters(w)) {
                            names.append(o.camp != camp ? "" : (names.length() == 0 ? "" : ", ") + o.name + " (" + o.warPoints + ")");
                        }
                    }
                    this.send(reply, 0, new Out().str(names.length() == 0 ? "Nobody fights for the " + CAMPS[camp] + "."
                            : "The " + CAMPS[camp] + " by points: " + names + "."));
                    return;
                }
                case 18:
                case 80:
                case 98: {
                    // the arena keeper's messages: the war's camps, its offerings, its prize
                    String text;
                    synchronized (w) {
                        List<Character> ranks = fighters(w);
                        int[] sums = campSums(ranks);
                        int[] sizes = new int[3];
                        for (Character o : ranks) {
                            sizes[o.camp]++;
                        }
                        if (f.command() == 18) {
                            text = "The camp war: the Alliance has " + sizes[1] + " fighters and " + sums[1] + " points, the Tribe " + sizes[2]
                                    + " and " + sums[2] + ". " + (c.camp == 0 ? "The herald signs you up." : "You fight for the " + CAMPS[c.camp] + ".");
                        } else if (f.command() == 80) {
                            StringBuilder list = new StringBuilder();
                            for (int i = 0; i < WAR_OFFERINGS.length; i++) {
                                list.append(i == 0 ? "" : ", ").append(WAR_OFFERINGS[i]).append(' ').append(WAR_OFFERING_COST[i]);
                            }
                            text = "Offerings at the herald give your camp a point for each copper: " + list + ". Your offerings: " + c.warOfferings + ".";
                        } else {
                            text = "When the war ends, the fighters of the winning camp get their points in copper. You have " + c.warPrize + " copper to claim.";
                        }
                    }
                    this.send(reply, 0, new Out().str(text));
                    return;
                }
                case 0:
                case 22: {
                    String text;
                    synchronized (w) {
                        if (c.camp != 0) {
                            text = "You already fight for the " + CAMPS[c.camp] + ".";
                        } else {
                            int[] sizes = new int[3];
                            for (Account a : w.accounts.values()) {
                                for (Character o : a.characters) {
                                    sizes[o.camp]++;
                                }
                            }
                            c.camp = sizes[2] < sizes[1] ? 2 : 1;
                            c.warSession = this;
                            text = "You join the camp war for the " + CAMPS[c.camp] + ".";
                        }
                    }
                    if (f.command() != 22) {
                        this.send(reply, 0, new Out().str(text));
                    }
                    return;
                }
                case 24:
                case 84:
                case 96:
                case 52: {
                    String text;
                    synchronized (w) {
                        List<Character> ranks = fighters(w);
                        Guild g = w.guildOf(c.name);
                        int guildPoints = 0;
                        for (Character o : ranks) {
                            guildPoints += g != null && g.members.contains(o.name) ? o.warPoints : 0;
                        }
                        if (f.command() != 52) {
                            text = c.camp == 0 ? "You are not in the camp war."
                                    : "You have " + c.warPoints + " points for the " + CAMPS[c.camp] + ", rank " + (ranks.indexOf(c) + 1)
                                    + " of " + ranks.size() + "; the prize comes when the war ends.";
                        } else {
                            text = g == null ? "You are not in a guild." : "The guild " + g.name + " has offered " + guildPoints + " points to the territory.";
                        }
                    }
                    this.send(reply, 0, new Out().str(text));
                    return;
                }
                case 32: {
                    if (c.camp == 0) {
                        this.send(0x1621, 4, new Out().str("You are not in the camp war."));
                        return;
                    }
                    Out o;
                    synchronized (w) {
                        List<Character> ranks = fighters(w);
                        int[] sums = campSums(ranks);
                        o = new Out().str("The Alliance has " + sums[1] + " points, the Tribe " + sums[2] + ".").u8(ranks.size());
                        for (Character r : ranks) {
                            o.s32(r.id).str(r.name).u8(0).u8(r.camp).s32(r.level).s32(r.warOfferings).s32(r.warPoints);
                        }
                        for (int camp = 1; camp <= 2; camp++) {
                            int n = 0;
                            for (Character r : ranks) {
                                n += r.camp == camp ? 1 : 0;
                            }
                            o.u8(n);
                            for (Character r : ranks) {
                                if (r.camp == camp) {
                                    o.s32(r.id).str(r.name).u8(0).s32(r.level).s32(r.warOfferings).s32(r.warPoints);
                                }
                            }
                        }
                    }
                    this.send(0x1621, 3, o);
                    return;
                }
                case 50: {
                    Out o;
                    synchronized (w) {
                        List<Character> ranks = fighters(w);
                        int[] sums = campSums(ranks);
                        o = warTable("Territory offerings: the Alliance " + sums[1] + ", the Tribe " + sums[2] + ".", ranks);
                    }
                    this.send(0x1633, 0, o);
                    return;
                }
                case 20: {
                    String text = c.camp == 0 ? "You are not in the camp war." : "You leave the " + CAMPS[c.camp] + " and the camp war.";
                    synchronized (w) {
                        c.camp = 0;
                        c.warPoints = 0;
                        c.warOfferings = 0;
                        c.warSession = null;
                    }
                    this.send(0x1615, 0, new Out().str(text));
                    return;
                }
                case 38: {
                    if (c.camp == 0) {
                        this.send(0x1627, 1, new Out().str("Join the camp war before you make offerings."));
                        return;
                    }
                    Out o = new Out().str("copper").u8(WAR_OFFERINGS.length);
                    for (int i = 0; i < WAR_OFFERINGS.length; i++) {
                        o.u8(i + 1).str(WAR_OFFERINGS[i]).s32(WAR_OFFERING_COST[i]);
                    }
                    this.send(0x1627, 0, o);
                    return;
                }
                case 40: {
                    int key = f.u8() - 1;
                    String text;
                    boolean paid = false;
                    synchronized (w) {
                        if (c.camp == 0) {
                            text = "Join the camp war before you make offerings.";
                        } else if (key < 0 || key >= WAR_OFFERINGS.length) {
                            text = "There is no such offering.";
                        } else if (c.money < WAR_OFFERING_COST[key]) {
                            text = "The " + WAR_OFFERINGS[key] + " costs " + WAR_OFFERING_COST[key] + " copper; you have " + c.money + ".";
                        } else {
                            c.money -= WAR_OFFERING_COST[key];
                            c.warPoints += WAR_OFFERING_COST[key];
                            c.warOfferings++;
                            paid = true;
                            text = "You offer the " + WAR_OFFERINGS[key] + ": " + c.warPoints + " points for the " + CAMPS[c.camp] + ".";
                        }
                    }
                    this.send(0x1629, 0, new Out().str(text));
                    if (paid) {
                        this.sendMoney();
                    }
                    return;
                }
                case 48: {
                    List<Character> ranks = new ArrayList<Character>();
                    synchronized (w) {
                        for (Account a : w.accounts.values()) {
                            for (Character o : a.characters) {
                                if (o.camp != 0 && o.warPoints > 0) {
                                    ranks.add(o);
                                }
                            }
                        }
                    }
                    if (ranks.isEmpty()) {
                        this.send(0x1631, 1, new Out().str("Nobody has made an offering yet."));
                        return;
                    }
                    ranks.sort(new java.util.Comparator<Character>() {
                        public int compare(Character a, Character b) {
                            return b.warPoints - a.warPoints;
                        }
                    });
                    Out o = new Out().u8(ranks.size());
                    for (Character r : ranks) {
                        o.u8(r.camp).str(r.name).s32(r.warPoints);
                    }
                    int own = ranks.indexOf(c) + 1;
                    o.s32(own);
                    if (own > 0) {
                        o.str(c.name).s32(c.warPoints);
                    }
                    this.send(0x1631, 0, o);
                    return;
                }
                default:
                    return;
            }
        }

        /** The task items each NPC of the map holds (index as NPC_NAMES), for the collecting quests. */
        static final String[] TASK_ITEMS = {"", "Herb", "", "", "", "", ""};

        /**
         * 5/32 take a task item from an NPC (byte group, byte slot) -> 7/25 the quest's progress
         * (byte 1 shown, byte 1, byte group, int id, str title, byte state 1 done / 0 + short have,
         * short need, str target), then 5/33 typeCode 0 str; 1 nothing here a quest wants, 2 the NPC
         * has no such service.
         */
        void taskItem(Frame f) throws IOException {
            int group = f.u8();
            int slot = f.u8();
            int status = npcStatus(group, slot, 0x80);
            Quest q = null;
            if (status == 0) {
                for (Quest held : this.character.quests) {
                    if (q == null && held.kind == 0 && held.have < held.need && held.target.equals(TASK_ITEMS[npcIndex(group, slot)])) {
                        q = held;
                    }
                }
                status = q == null ? 1 : 0;
            }
            if (status != 0) {
                this.send(0x0521, status, new byte[0]);
                return;
            }
            q.have++;
            Out o = new Out().u8(1).u8(1).u8(q.group).s32(q.id).str(q.title).u8(q.have >= q.need ? 1 : 0);
            if (q.have < q.need) {
                o.s16(q.have).s16(q.need).str(q.target);
            }
            this.send(0x0719, 0, o);
            this.send(0x0521, 0, new Out().str("You took a " + q.target + " (" + q.have + "/" + q.need + ")."));
        }

        /**
         * 88/2 typeCode 2, the quest auto-path (short map, int quest id): the hero is set beside the
         * quest's NPC on that map and enters it anew (0x5801 typeCode 0, as enterMap); typeCode 1 str
         * when the quest is not held or its NPC is not on the map.
         */
        void questTeleport(Frame f) throws IOException {
            Character c = this.character;
            int map = f.s16();
            int id = f.s32();
            Quest q = null;
            for (Quest held : c.quests) {
                if (held.id == id) {
                    q = held;
                }
            }
            int npc = -1;
            for (int i = 0; q != null && i < NPC_NAMES.length; i++) {
                if (NPC_NAMES[i].equals(q.npc)) {
                    npc = i;
                }
            }
            if (q == null || place(map) == null) {
                this.send(0x5801, 1, new Out().str("You do not have this quest."));
                return;
            }
            if (npc < 0) {
                this.send(0x5801, 1, new Out().str(q.npc + " is not on this map."));
                return;
            }
            c.map = map;
            c.x = (NPC_TILE_X[npc] + (NPC_TILE_X[npc] == 0 ? 1 : -1)) * TILE + TILE / 2;
            // rows 0 and 29 are the map's wall: beside an NPC there, the hero stands a row inside
            c.y = Math.max(1, Math.min(28, NPC_TILE_Y[npc])) * TILE + TILE / 2;
            this.enterMap();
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
                case 40: {
                    int id = f.s16();
                    Event e;
                    synchronized (this.server.world) {
                        e = this.server.world.event;
                    }
                    boolean row = e != null && id >= 1 && id <= e.entries.length;
                    this.send(0x0029, 0, new Out().str(row ? e.entries[id - 1][0] + " " + e.entries[id - 1][1] + ": " + e.entries[id - 1][2] : "The event has ended."));
                    return;
                }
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
            // debug (GM) mode for the GM accounts
            o.u8(this.server.world.gms.contains(this.account.name) ? 1 : 0);
            this.send(0x0019, 0, o);
            this.entryPrompt();
            this.enterMap();
            if (c.mercenary != 0) {
                // the hired mercenary's record, which the battle's partner unit is drawn from
                this.sendMercenary();
            }
            if (c.team != null) {
                // the team he is still in: the client learns it from the roster alone
                this.sendRoster();
            }
            if (this.server.world.guildOf(c.name) != null) {
                this.sendGuildState();
            }
        }

        /**
         * The prompt on entering 0/39 (ChatMessageList: byte count, per row short id, str label):
         * the rows of the online event running, once a character per event; 0/40 (short id) ->
         * 0/41 typeCode 0 str the row's detail.
         */
        void entryPrompt() throws IOException {
            Event e;
            synchronized (this.server.world) {
                e = this.server.world.event;
            }
            if (e == null || this.character.promptedEvent == e.id) {
                return;
            }
            this.character.promptedEvent = e.id;
            Out o = new Out().u8(e.entries.length);
            for (int i = 0; i < e.entries.length; i++) {
                o.s16(i + 1).str(e.name + ": " + e.entries[i][0]);
            }
            this.send(0x0027, 0, o);
        }

        /**
         * Puts the character on its map: the map header 88/1 (PlayerStateMessage) with the map's
         * objects (ItemBag), then the map-enter reply 21/17 (NoticeMessage) with the spawn point,
         * which starts the client's loading of the terrain "<map>.map" and its tileset.
         */
        void enterMap() throws IOException {
            Character c = this.character;
            String name = "Map " + c.map;
            Out h = new Out().s16(c.map).s16(0).u8(0).s16(c.map).str(name).str(c.name).str("").u8(0).u8(c.level).u8(0);
            h.s32((int) (System.currentTimeMillis() / 1000)).s16(0);
            // ItemBag: map id, the NPCs, the monsters, the exits, treasure markers and gathering points
            h.s16(c.map);
            this.npcs(h);
            this.monsters(h);
            this.mapObjects(h);
            this.send(0x5801, 0, h);
            // the map type: 6 the training map, where a fall rises in place (2/66)
            Out e = new Out().s16(c.x).s16(c.y).u8(c.dir).u8(c.map == TRAINING_MAP ? 6 : 0).str(name).u8(c.map).str(name).s16(0);
            this.send(0x1511, 0, e);
            this.giftOffer = 0;
            this.sendBag();
            this.sendMoney();
            this.sendEquipment();
            this.sendTalismans();
            this.sendLook();
            this.sendSkillBar();
            this.sendSettings();
            this.sendQuestBook();
            this.sendSkillPoints();
        }

        /**
         * The map's exits (ItemRef: byte 1 tile {byte x, byte y, byte map, byte level}, then the
         * place's EffectData), its treasure marker while it holds items (WorldMarker: byte x, byte
         * y, str image) and its gathering point (TileSlot: byte x, byte y, str name, str image,
         * byte state 0 used up, byte flags 1 marked).
         */
        void mapObjects(Out h) {
            Character c = this.character;
            List<int[]> exits = new ArrayList<int[]>();
            for (int[] x : EXITS) {
                if (x[0] == c.map) {
                    exits.add(x);
                }
            }
            h.u8(exits.size());
            for (int[] x : exits) {
                exitRef(h, x[1], x[2], EXIT_WIDE, EXIT_HIGH, x[3]);
            }
            if (c.treasure == null && c.map == TREASURE[0]) {
                c.treasure = new ArrayList<Item>();
                c.treasure.add(new Item(1, "Old Coin", 10));
                c.treasure.add(new Item(2, "Bone Charm", 10));
                c.treasure.get(1).flags = 32;
            }
            boolean marker = c.map == TREASURE[0] && !c.treasure.isEmpty();
            h.u8(marker ? 1 : 0);
            if (marker) {
                h.u8(TREASURE[1]).u8(TREASURE[2]).str(TREASURE_IMAGE);
            }
            h.u8(c.map == HERBS[0] ? 1 : 0);
            if (c.map == HERBS[0]) {
                h.u8(HERBS[1]).u8(HERBS[2]).str("Wild Mint").str(HERBS_IMAGE).u8(c.gathered ? 0 : 1).u8(1);
            }
        }

        /** An exit (ItemRef) of a block of tiles from (x, y) leading to a place of the world map, as its EffectData names it. */
        static void exitRef(Out h, int x, int y, int wide, int high, int to) {
            Object[] p = place(to);
            h.u8(wide * high);
            for (int i = 0; i < wide * high; i++) {
                h.u8(x + i % wide).u8(y + i / wide).u8(to).u8((Integer) p[1]);
            }
            h.str("Map " + to).s16((Integer) p[1]).s32(0).str((String) p[3]);
        }

        /** The skill points (3/35 typeCode 1): one a level above the first, less those spent. */
        void sendSkillPoints() throws IOException {
            this.send(0x0323, 1, new Out().s32(skillPoints(this.character)));
        }

        static int skillPoints(Character c) {
            int points = c.level - 1;
            for (int level : c.skillLevels.values()) {
                points -= level - 1;
            }
            return Math.max(0, points);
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
         * records {byte slot, byte kind 1 (worn), byte 1, the item}, byte mode, short version, and
         * the set-bonus group (byte count).
         */
        void sendEquipment() throws IOException {
            Out o = new Out().u8(1).u8(this.character.equipped.size());
            for (Map.Entry<Integer, Item> e : this.character.equipped.entrySet()) {
                o.u8(e.getKey()).u8(1).u8(1);
                writeItem(o, e.getValue());
            }
            this.send(0x0313, 0, o.u8(0).s16(0).u8(0));
        }

        /**
         * Skill bar 4/1 (0x401), typeCode 0: byte slot count, then ItemInfo.parse records (two
         * pages of ten); the character's skills fill the first slots, the others are empty (id 0).
         */
        void sendSkillBar() throws IOException {
            Out o = new Out().u8(20);
            for (int i = 0; i < 20; i++) {
                int skill = i < SKILLS.length ? SKILLS[i] : 0;
                // a known skill: active (bind type 1), at its level (1 until raised), its mana
                // cost, no gear needed, used on a foe (use type 2)
                int level = this.character.skillLevels.getOrDefault(skill, 1);
                o.s16(skill).u8(0).u8(skill == 0 ? 0 : 1).u8(0).u8(0).u8(0).u8(level).u8(0);
                o.s32(0).u8(skill == 0 ? 0 : 1).u8(skill == 0 ? 0 : 1).str(skill == 0 ? "" : "Skill " + skill).str("").s32(0).s32(skillMp(skill)).s32(0);
                // the upgrade flag: 1 while the skill is below its top level
                o.u8(0).s32(0).u8(skill == 0 ? 1 : 0).u8(skill == 0 ? 0 : 2).u8(skill != 0 && level < MAX_SKILL_LEVEL ? 1 : 0);
            }
            this.send(0x0401, 0, o);
            // 4/3 (0x403): the skills set on the six quick keys; a new character has none
            this.send(0x0403, 0, new Out().u8(0));
        }

        /**
         * 4/4 raise a skill (byte new level, short skill id) with a skill point -> 4/5 typeCode 0,
         * the skill's definition (NpcDef) at its new level and byte 0 level entries, then the
         * points left 3/35; typeCode 1 when it cannot be raised.
         */
        void raiseSkill(Frame f) throws IOException {
            Character c = this.character;
            if (c == null || f.command() != 4) {
                return;
            }
            int level = f.u8();
            int skill = f.s16();
            boolean known = false;
            for (int k : SKILLS) {
                known |= k == skill;
            }
            if (!known || level != c.skillLevels.getOrDefault(skill, 1) + 1 || level > MAX_SKILL_LEVEL || skillPoints(c) <= 0) {
                this.send(0x0405, 1, new byte[0]);
                return;
            }
            c.skillLevels.put(skill, level);
            Out o = new Out().s16(skill).str("Skill " + skill).u8(level);
            o.s32(skillMp(skill)).s32(0).s32(0).s32(0).s32(0).u8(0).s32(0);
            o.u8(0).u8(0).u8(0).u8(0).u8(0).s32(0).s32(0).u8(0).s32(0).s32(0).u8(0);
            o.s32(0).u8(0).u8(0).u8(0);
            this.send(0x0405, 0, o.u8(0));
            this.sendSkillPoints();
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
                o.s32(c.id).str(c.name).s16(c.level).u8(c.gender).u8(c.face).u8(c.colour).u8(c.body).u8(c.job)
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

        /**
         * The id of the stand-in's resources. They are one set, so a client with an older id (a new
         * one has 0) is sent the whole set, group mode 1: it writes its built-in resources afresh and
         * fetches the ten server images; the rest comes on demand.
         */
        static final int RESOURCE_ID = 1;

        /** Group 255, resource update and downloads. */
        void resources(Frame f) throws IOException {
            switch (f.command()) {
                case 0: {
                    // byte columnCount, byte rowCount, short lastId (the client's resource id), zeros
                    int column = f.u8();
                    int row = f.u8();
                    if (f.s16() >= RESOURCE_ID) {
                        this.send(0xFF01, 0, new byte[0]);
                    } else {
                        this.send(0xFF01, 1, new Out().u8(column).u8(row).s16(RESOURCE_ID).u8(1));
                    }
                    return;
                }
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
