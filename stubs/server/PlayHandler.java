package server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Walking, maps, NPCs and quests, cut-scenes, combat, points and skills.
 *
 * State: each character's {@link PlayState} (PlayerChar.state); the monsters of each map and zone (read from the
 * client's own map file /data/&lt;mapId&gt;: spawn tile and template id; the template id is also the monster's
 * maximum HP, as the client reads it); the drops on the ground; the bot (World.bot()). A timer (one daemon thread)
 * lets monsters next to a player strike, respawns monsters, revives the bot and restores a resting player's HP/MP.
 *
 * Requests (Camera.java) and replies (MessageHandler.java):
 * <pre>
 * -7/10 skill on a target   -> -7/8 (the skill went off: MP), -9/4 | -9/5 + drops + -11/-4 exp (+ -11/-1 level up)
 *                              | -7/4 (the bot's HP) / -7/5 (it died) / -7/3 (it strikes back) / -7/2 (you died)
 * -7/7 revive (kind, choice) -> -7/7 (HP, MP, exp)           -20 pick up a drop -> -20, -11/-2 gold
 * -13 rest on/off           -> -13 to the others, then -11/0 and -11/16 while resting
 * -8 warp (mapId)           -> -4, -8, -10, -15/0, -15/1, -14 (+ -9/5 for dead monsters, -34)
 * -44 world map (mode, map) -> mode 0: -44 price; mode 1: -11/-2 and the map as for -8
 * -35 NPCs and the quest    -> -35/10 dialog, -35/4 bubble, -34 quest icon, -35/2 list, -35/3 text, -35/5 deleted
 * -55 last story page       -> -8 back on the map (the story -55/0 starts when the quest is taken)
 * -54 potential points      -> -54; -11/-11 allocate -> -11/-11
 * -22/0 skills tab -> -22/0; -22/3 learnable -> -22/3; -22/4 learn -> -22/4, -22/1, -11/-2; -22/2 skill book -> -22/2
 * -14 quick-slot key        -> -14 (the whole bar)         -24 PK mode / "Đồ sát" -> -24, -11/-7
 * </pre>
 */
public final class PlayHandler implements Handler {
    // ---- the quest of Trưởng Làng (NPC template 9 on map 1) ----
    static final int QUEST_NPC = 9;
    static final int QUEST_ID = 1;
    static final String QUEST_NAME = "Trừ hại Bù nhìn";
    static final int QUEST_MONSTER = 1;           // template id of the monster to kill
    static final int QUEST_KILLS = 1;
    static final int QUEST_GOLD = 500;
    static final int QUEST_EXP = 1000;
    /** Stages of PlayState.quest. */
    static final int Q_NONE = 0, Q_OFFERED = 1, Q_TAKEN = 2, Q_DONE = 3, Q_RETURNED = 4;
    static final String[] STORY = {
        "Trưởng Làng: Mấy hôm nay con Bù nhìn ở cuối làng bỗng sống dậy, phá nát ruộng vườn của dân làng.",
        "Không ai dám ra đồng nữa. Làng Tây cần một người can đảm như ngươi.",
        "Hãy đi về phía đông, tiêu diệt Bù nhìn rồi quay về đây báo cho ta."};

    // ---- skills: the starter skill and what Võ sư Hùng (NPC 7) teaches ----
    static final int TEACHER_NPC = 7;
    static final int BOOK_1 = 139, BOOK_2 = 140;  // skill books (the client opens the skill choice for these ids)

    // ---- combat ----
    static final int MONSTER_DAMAGE = 8;
    static final int BOT_STRIKE_PERCENT = 35;    // the bot strikes back for this share of the attacker's max HP
    static final int RESPAWN_MS = 8000;
    static final int BOT_REVIVE_MS = 5000;
    static final int REVIVE_NKB = 5;             // "Mất phí: -5NKB"
    static final int TRAVEL_GOLD_PER_MAP = 20;   // world map: price per map id of distance (at least one)
    static final int LEVEL_FOR_MAP_2 = 9;        // GameScreen.canChangeMap: maps >= 2 need level 9
    static final int PK_LEVEL = 5;               // the menu shows PK mode from level 5 with a mask (equipment 7)

    /** Arrival points (pixels) by (from map, to map): resources.md section 5. */
    static int[] arrival(int from, int to) {
        if (to == 1) {
            return from == 100 || from == -1 ? new int[] {World.SPAWN_X, World.SPAWN_Y} : new int[] {1360, 288};
        }
        return new int[] {80, 288};
    }

    // ==================================================================== per-character state

    /** What this class keeps of a character (PlayerChar.state). */
    public static final class PlayState {
        public final List<Skill> skills = new ArrayList<Skill>();
        /** The quick-slot bar (-14): key 0-5 -> skill index, inventory index + 50, or -1. Key 5 holds skill 0. */
        public final byte[] quickSlots = {-1, -1, -1, -1, 0, -1};
        /** Unspent potential points (-10, -11/-1) and the points put into the five stats (-54). */
        public int points;
        public final int[] stats = new int[5];
        /** PK status as the client keeps it in Character.pkStatus: 0 peaceful, 1 fighting. */
        public int pk;
        public int pkPoints;
        /** "Đồ sát": the id of the player this one hunts (0 none). */
        public int killTarget;
        public boolean resting;
        public boolean dead;
        public int quest = Q_NONE;
        public int questKills;
        /** The chief's story (-55/0) plays the first time the quest is taken. */
        public boolean storySeen;
        /** The NPC whose dialog (-35/10) is open, until the client ends it (-35 13). */
        public int dialogNpc = -1;

        public PlayState() {
            skills.add(new Skill(0, "Chém", 0, 10, 5, 1, 10, 1, 60, 0));
        }

        public Skill skill(int id) {
            for (Skill skill : skills) {
                if (skill.id == id) {
                    return skill;
                }
            }
            return null;
        }

        public int indexOf(int id) {
            for (int i = 0; i < skills.size(); i++) {
                if (skills.get(i).id == id) {
                    return i;
                }
            }
            return -1;
        }
    }

    /** A skill as SkillSlot holds it (the -10 / -22/1 record). */
    public static final class Skill {
        public final int id;
        public final String name;
        public final int rank;        // 0/1 strike, 2 self buff, 3 buff on a player
        public int level;             // SkillSlot.quantity
        public int damage;
        public final int mpCost;
        public final int cooldown;    // seconds
        public final int icon;        // ImageBank sprite id
        public final int reqLevel;
        public final int range;       // pixels
        public final int price;       // gold at the teacher
        public String description;    // SkillSlot.setDescription; null: none (tier -1)
        public int duration;          // seconds of its effect, shown with the description when above 0

        Skill(int id, String name, int rank, int damage, int mpCost, int cooldown, int icon, int reqLevel, int range,
              int price) {
            this.id = id;
            this.name = name;
            this.rank = rank;
            this.damage = damage;
            this.mpCost = mpCost;
            this.cooldown = cooldown;
            this.icon = icon;
            this.reqLevel = reqLevel;
            this.range = range;
            this.price = price;
        }

        Skill copy() {
            Skill copy = new Skill(id, name, rank, damage, mpCost, cooldown, icon, reqLevel, range, price);
            copy.level = level;
            copy.description = description;
            copy.duration = duration;
            return copy;
        }
    }

    /** What Võ sư Hùng teaches. */
    static final Skill[] TAUGHT = {
        new Skill(1, "Liên Hoàn Trảm", 1, 30, 80, 3, 11, 1, 80, 100),
        new Skill(2, "Thiên Lôi Kích", 1, 60, 40, 5, 12, 10, 100, 300)};

    static {
        TAUGHT[0].description = "Chém liên tiếp ba nhát thật nhanh vào kẻ địch đứng trước mặt";
        TAUGHT[1].description = "Gọi sấm sét giáng xuống mọi kẻ địch đứng quanh mục tiêu trong phạm vi rộng";
        TAUGHT[1].duration = 5;
    }

    /** -10 / -22/1 skill records: byte n, then per skill ubyte id, UTF name, byte rank, byte level, short damage,
     *  ubyte mpCost, int charge, int maxCharge, ubyte cooldown, short icon, short tier (-1: no text), byte rarity,
     *  byte reqLevel, byte range, then UTF description, short duration unless the tier is -1. Called by Replies.ownSheet. */
    public static void writeSkills(DataOutputStream out, PlayerChar c) throws IOException {
        synchronized (c.state) {
            out.writeByte(c.state.skills.size());
            for (Skill skill : c.state.skills) {
                writeSkill(out, skill, true);
            }
        }
    }

    /** full: the -10/-22/1 record (with charge ints); else the -22/3 record (byte mpCost, no charges). */
    static void writeSkill(DataOutputStream out, Skill skill, boolean full) throws IOException {
        out.writeByte(skill.id);
        out.writeUTF(skill.name);
        out.writeByte(skill.rank);
        out.writeByte(skill.level);
        out.writeShort(skill.damage);
        out.writeByte(skill.mpCost);
        if (full) {
            out.writeInt(0);             // charge: progress to the next skill level
            out.writeInt(100);           // maxCharge
        }
        out.writeByte(skill.cooldown);
        out.writeShort(skill.icon);
        out.writeShort(skill.description == null ? -1 : 0); // tier -1: no description
        out.writeByte(0);                // rarity
        out.writeByte(skill.reqLevel);
        out.writeByte(skill.range);
        if (skill.description != null) {
            out.writeUTF(skill.description);
            out.writeShort(skill.duration);
        }
    }

    /** The bot (World.bot()): a level-10 player standing on map 1 near the spawn, peaceful, without a mask. */
    static PlayerChar makeBot(Account a) {
        PlayerChar bot = new PlayerChar(a, "Lãng Khách", 1, 0, 0);
        a.chars.add(bot);
        bot.level = 10;
        bot.maxHp = bot.hp = 300;
        bot.maxMp = bot.mp = 150;
        bot.mapId = 1;
        bot.x = 208;
        bot.y = 288;
        bot.zone = 1;
        return bot;
    }

    // ==================================================================== maps, monsters, drops

    /** A map file's warps and monster spawns. */
    static final class MapData {
        final List<int[]> warps = new ArrayList<int[]>();   // {tileX, tileY, dest...}
        final List<int[]> spawns = new ArrayList<int[]>();  // {tileX, tileY, templateId}
        /** False when the file is missing or ended early: the lists hold what was read. */
        boolean complete;
    }

    static final class Mob {
        final int index, template, x, y;
        int hp;
        long respawnAt;

        Mob(int index, int template, int x, int y) {
            this.index = index;
            this.template = template;
            this.x = x;
            this.y = y;
            this.hp = template;
        }

        boolean alive() {
            return hp > 0;
        }
    }

    static final class Drop {
        final int id, mapId, zone, x, gold;
        final PlayerChar owner;
        final long at = System.currentTimeMillis();

        Drop(int id, int mapId, int zone, int x, int gold, PlayerChar owner) {
            this.id = id;
            this.mapId = mapId;
            this.zone = zone;
            this.x = x;
            this.gold = gold;
            this.owner = owner;
        }
    }

    private final Map<Integer, MapData> maps = new HashMap<Integer, MapData>();
    private final Map<Integer, Mob[]> mobs = new HashMap<Integer, Mob[]>();   // key mapId * 100 + zone
    private final Map<Integer, Drop> drops = new HashMap<Integer, Drop>();
    private int nextDropId = 1;
    private long botReviveAt;
    private long botHitAt;
    private StubServer server;
    private ScheduledExecutorService timer;
    /** The instance of each server (afterEnterMap is called from other handlers). */
    private static final Map<StubServer, PlayHandler> INSTANCES =
            java.util.Collections.synchronizedMap(new java.util.WeakHashMap<StubServer, PlayHandler>());

    void register(StubServer server) {
        this.server = server;
        synchronized (INSTANCES) {
            INSTANCES.put(server, this);
        }
        server.register(-7, 7, this);
        server.register(-7, 10, this);
        server.register(-8, this);
        server.register(-44, this);
        server.register(-13, this);
        server.register(-14, this);
        server.register(-20, this);
        for (int sub : new int[] {0, 2, 3, 4}) {
            server.register(-22, sub, this);
        }
        for (int sub : new int[] {0, 1, 2}) {
            server.register(-24, sub, this);
        }
        for (int sub : new int[] {0, 1, 2, 3, 5, 8, 10, 11, 13}) {
            server.register(-35, sub, this);
        }
        server.register(-54, this);
        server.register(-55, this);
        server.register(-11, -11, this);
        timer = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "StubServer-world-timer");
                t.setDaemon(true);
                return t;
            }
        });
        timer.scheduleWithFixedDelay(new Runnable() {
            public void run() {
                try {
                    tick();
                } catch (Exception e) {
                    server.log("world timer: " + e);
                }
            }
        }, 1, 1, TimeUnit.SECONDS);
    }

    public void handle(Session s, Frame f) throws IOException {
        if (s.player == null || !s.inWorld) {
            s.in(f, "refused: not on a map");
            return;
        }
        synchronized (s.server.world) {
            switch (f.type) {
                case -7:
                    if (f.sub == 10) {
                        skill(s, f);
                    } else {
                        revive(s, f);
                    }
                    return;
                case -8:
                    warp(s, f);
                    return;
                case -44:
                    worldMap(s, f);
                    return;
                case -13:
                    rest(s, f);
                    return;
                case -14:
                    quickSlot(s, f);
                    return;
                case -20:
                    pickup(s, f);
                    return;
                case -22:
                    skills(s, f);
                    return;
                case -24:
                    pkMode(s, f);
                    return;
                case -35:
                    npc(s, f);
                    return;
                case -54:
                    s.in(f, "potential points");
                    s.send(sheet(s.player), "points=" + s.player.state.points);
                    return;
                case -55:
                    storyRead(s, f);
                    return;
                case -11:
                    allocate(s, f);
                    return;
                default:
                    return;
            }
        }
    }

    // ==================================================================== rest, pick up

    // -13 (empty): rest on/off (the client sends it for both) -> -13 int id, bool resting to the others on the map;
    // while resting the timer sends -11/0 and -11/16 (GameScreen stops resting by itself at full HP and MP)
    private void rest(Session s, Frame f) throws IOException {
        PlayState state = s.player.state;
        state.resting = !state.resting && !state.dead;
        s.in(f, "rest " + (state.resting ? "on" : "off"));
        Frame r = new Frame(-13);
        r.out().writeInt(s.player.id());
        r.out().writeBoolean(state.resting);
        sendNear(s, r, s.player.name + " resting=" + state.resting);
    }

    // -20 short dropId -> -20 short dropId (collected) and -11/-2 gold; another player's drop -> -20 id, UTF owner
    private void pickup(Session s, Frame f) throws IOException {
        int id = f.in().readShort();
        s.in(f, "pickup drop=" + id);
        Drop d = drops.get(id);
        Frame r = new Frame(-20);
        r.out().writeShort(id);
        if (d != null && d.owner != s.player && d.owner != null) {
            r.out().writeUTF(d.owner.name);
            s.send(r, "refused: " + d.owner.name + "'s drop");
            return;
        }
        if (d == null || d.mapId != s.player.mapId || d.zone != s.player.zone) {
            s.send(r, "gone");                   // the client lets it fly off
            return;
        }
        drops.remove(id);
        s.player.gold += d.gold;
        s.send(r, "picked up " + d.gold + " gold");
        s.send(Replies.gold(d.gold), "gold=" + s.player.gold);
    }

    // ==================================================================== warps and the world map

    // -8 byte mapId (warp list "Chuyển đến...") -> the new map; refused (-3) off a warp, to a map the warp does not
    // lead to, or above the character's level
    private void warp(Session s, Frame f) throws IOException {
        int to = f.in().readByte();
        PlayerChar c = s.player;
        s.in(f, "warp to map " + to + " from map " + c.mapId + " at " + c.x + "," + c.y);
        int[] warp = null;
        for (int[] w : map(c.mapId).warps) {
            if (Math.abs(w[0] * 32 + 16 - c.x) <= 96) {
                for (int i = 2; i < w.length; i++) {
                    if (w[i] == to) {
                        warp = w;
                    }
                }
            }
        }
        if (warp == null) {
            s.send(Replies.text("Không thể đi tới bản đồ này từ đây"), "refused: no warp to " + to);
            return;
        }
        if (!mayEnter(s, to)) {
            return;
        }
        int[] at = arrival(c.mapId, to);
        travel(s, to, at[0], at[1]);
    }

    // -44 byte mode, byte mapId: mode 0 -> -44 int price; mode 1 (OK on the price) -> -11/-2 and the map
    private void worldMap(Session s, Frame f) throws IOException {
        int mode = f.in().readByte();
        int to = f.in().readByte();
        PlayerChar c = s.player;
        s.in(f, "world map mode=" + mode + " map=" + to);
        if (!World.isMap(to)) {
            s.send(Replies.text("Chưa thể tới " + mapName(to) + " lúc này"), "refused: no map " + to);
            return;
        }
        if (to == c.mapId) {
            s.send(Replies.text("Bạn đang ở map này. Bạn không cần phải chuyển"), "refused: same map");
            return;
        }
        if (!mayEnter(s, to)) {
            return;
        }
        int price = TRAVEL_GOLD_PER_MAP * Math.max(1, Math.abs(to - c.mapId));
        if (mode == 0) {
            Frame r = new Frame(-44);
            r.out().writeInt(price);
            s.send(r, "price " + price);
            return;
        }
        if (c.gold < price) {
            s.send(Replies.text("Bạn không đủ vàng để đi tới " + mapName(to)), "refused: gold " + c.gold);
            return;
        }
        c.gold -= price;
        s.send(Replies.gold(-price), "gold=" + c.gold);
        int[] at = arrival(c.mapId, to);
        travel(s, to, at[0], at[1]);
    }

    private boolean mayEnter(Session s, int to) throws IOException {
        PlayerChar c = s.player;
        if (to >= 2 && c.level < LEVEL_FOR_MAP_2) {
            s.send(Replies.text("Bạn phải đạt level " + LEVEL_FOR_MAP_2 + " trở lên mới có thể qua map này."),
                    "refused: level " + c.level);
            return false;
        }
        if ((to == 0 || to == 2) && c.state.pk != 0) {
            s.send(Replies.text("Bạn chỉ có thể chuyển sang map này khi ở trạng thái 'yên bình'"), "refused: pk");
            return false;
        }
        return true;
    }

    /** Moves the character to the map: the others there and here are told (-7/0, -7/1), the client gets the map. */
    void travel(Session s, int to, int x, int y) throws IOException {
        PlayerChar c = s.player;
        left(s);
        c.mapId = to;
        c.x = x;
        c.y = y;
        c.state.resting = false;
        enterMap(s);
        arrived(s);
    }

    /** -7/1 int id: the others on the map and zone no longer see the character (travel, a session that ends). */
    static void left(Session s) throws IOException {
        Frame leave = Frame.reply(-7, 1);
        leave.out().writeInt(s.player.id());
        sendNear(s, leave, s.player.name + " left map " + s.player.mapId);
    }

    /** -7/0: the others on the map and zone see the character arrive (travel, MapHandler.enterZone). */
    static void arrived(Session s) throws IOException {
        Frame arrive = Frame.reply(-7, 0);
        Replies.otherChar(arrive.out(), s.player);
        sendNear(s, arrive, s.player.name + " arrived");
    }

    /** -52 int id, byte dx, byte dy (the step from the stored position), or -7/12 int id, short x, short y where the
     *  step does not fit a byte: the others on the map and zone see the character walk (MapHandler.position). */
    static void moved(Session s, int dx, int dy) throws IOException {
        boolean step = dx == (byte) dx && dy == (byte) dy;
        Frame f = step ? new Frame(-52) : Frame.reply(-7, 12);
        f.out().writeInt(s.player.id());
        if (step) {
            f.out().writeByte(dx);
            f.out().writeByte(dy);
        } else {
            f.out().writeShort(s.player.x);
            f.out().writeShort(s.player.y);
        }
        sendNear(s, f, s.player.name + " at " + s.player.x + "," + s.player.y);
    }

    /** -4, -8 at the character's map and position, then what -8 clears on the client (afterEnterMap). */
    static void enterMap(Session s) throws IOException {
        PlayerChar c = s.player;
        s.send(Replies.npcTemplates(), "npc templates=" + World.NPC_LABELS.length);
        List<PlayerChar> others = s.server.world.othersNear(s);
        List<Integer> templates = MonsterTemplates.idsForMap(c.mapId);
        s.send(Replies.enterMap(c, others, templates), "map=" + c.mapId + " zone=" + c.zone + " at " + c.x + ","
                + c.y + " others=" + others.size() + " monsterTemplates=" + templates);
        afterEnterMap(s);
    }

    /**
     * What the client's -8 (MessageHandler.resetGame -> GameScreen.resetState) clears and the server sends again:
     * -10 (the sheet: "busy" = may rest, skills), -15/0, -15/1, -14; then -9/5 for the monsters that are dead here
     * and the quest icon (-34). MapHandler.enterZone enters the map through enterMap as well.
     */
    public static void afterEnterMap(Session s) throws IOException {
        PlayerChar c = s.player;
        s.send(Replies.ownSheet(c), "sheet after -8");
        s.send(Replies.inventory(c), "");
        s.send(Replies.equipment(c), "");
        s.send(bar(c), "");
        PlayHandler w = INSTANCES.get(s.server);
        if (w != null) {
            for (Mob m : w.mobsOf(c.mapId, c.zone)) {
                if (!m.alive()) {
                    Frame r = Frame.reply(-9, 5);
                    r.out().writeByte(m.index);
                    s.send(r, "monster " + m.index + " is dead");
                }
            }
        }
        int icon = questIcon(c.state);
        if (c.mapId == 1 && icon != -1) {
            s.send(npcIcon(QUEST_NPC, icon), "quest icon " + icon);
        }
    }

    // ==================================================================== NPCs and the quest

    private void npc(Session s, Frame f) throws IOException {
        DataInputStream in = f.in();
        PlayerChar c = s.player;
        PlayState state = c.state;
        switch (f.sub) {
            case 10: {                                          // talk: byte npcTemplate
                int npc = in.readByte();
                s.in(f, "talk to npc " + npc);
                if (npc == QUEST_NPC) {
                    state.dialogNpc = npc;
                    s.send(dialog(chiefLines(c)), "dialog of Trưởng Làng, quest stage " + state.quest);
                } else {
                    Frame r = Frame.reply(-35, 4);
                    r.out().writeByte(npc);
                    r.out().writeUTF(npcLine(npc));
                    s.send(r, "bubble of npc " + npc);
                }
                return;
            }
            case 13:                                            // end of a dialog (byte -1, byte -1)
                s.in(f, "dialog ended (npc " + state.dialogNpc + ")");
                if (state.dialogNpc == QUEST_NPC) {
                    if (state.quest == Q_NONE) {
                        state.quest = Q_OFFERED;
                    }
                    int icon = questIcon(state);
                    if (icon != -1) {
                        s.send(npcIcon(QUEST_NPC, icon), "quest icon " + icon);
                    }
                }
                state.dialogNpc = -1;
                return;
            case 0: {                                           // take the quest: byte npc, byte type
                int npc = in.readByte();
                int type = in.readByte();
                s.in(f, "take quest npc=" + npc + " type=" + type);
                if (npc != QUEST_NPC || state.quest != Q_OFFERED) {
                    s.send(Replies.text("Không có nhiệm vụ nào để nhận"), "refused: stage " + state.quest);
                    return;
                }
                state.quest = Q_TAKEN;
                state.questKills = 0;
                if (state.storySeen) {                              // taken again: the chief only repeats his order
                    state.dialogNpc = npc;
                    s.send(dialog(new String[] {STORY[STORY.length - 1]}), "quest taken again");
                    return;
                }
                state.storySeen = true;
                Frame r = Frame.reply(-55, 0);                  // the cut-scene, the first time
                r.out().writeByte(STORY.length);
                for (String page : STORY) {
                    r.out().writeUTF(page);
                }
                s.send(r, "story, " + STORY.length + " pages");
                return;
            }
            case 1: {                                           // return the quest: byte npc, byte type
                int npc = in.readByte();
                int type = in.readByte();
                s.in(f, "return quest npc=" + npc + " type=" + type);
                if (npc != QUEST_NPC || state.quest != Q_DONE) {
                    s.send(Replies.text("Bạn chưa hoàn thành nhiệm vụ"), "refused: stage " + state.quest);
                    return;
                }
                state.quest = Q_RETURNED;
                state.dialogNpc = npc;
                s.send(dialog(new String[] {"Giỏi lắm! Làng Tây nợ ngươi một ân tình.",
                        "Đây là " + QUEST_GOLD + " vàng, chiếc Mặt nạ Hổ và một cuốn Bí kíp võ công. Hãy dùng chúng thật tốt."}),
                        "quest returned");
                c.gold += QUEST_GOLD;
                s.send(Replies.gold(QUEST_GOLD), "gold=" + c.gold);
                c.equipment[7] = mask();
                s.send(Replies.equipment(c), "mask worn");
                c.inventory.add(book());
                s.send(Replies.inventory(c), "skill book in the bag");
                gainExp(s, QUEST_EXP);
                return;
            }
            case 2:                                             // quest list (byte -1, byte -1)
                s.in(f, "quest list");
                s.send(questList(state), "quests=" + (hasQuest(state) ? 1 : 0));
                return;
            case 3: {                                           // quest text: short id
                int id = in.readShort();
                s.in(f, "quest " + id);
                if (id != QUEST_ID || !hasQuest(state)) {
                    s.send(Replies.text("Nhiệm vụ không tồn tại"), "refused: no quest " + id);
                    return;
                }
                Frame r = Frame.reply(-35, 3);
                r.out().writeShort(QUEST_ID);
                r.out().writeByte(0);
                r.out().writeUTF("Tiêu diệt Bù nhìn ở cuối Làng Tây (" + Math.min(state.questKills, QUEST_KILLS) + "/"
                        + QUEST_KILLS + ") rồi về gặp Trưởng Làng. Thưởng: " + QUEST_GOLD + " vàng, " + QUEST_EXP
                        + " kinh nghiệm, Mặt nạ Hổ, Bí kíp võ công.");
                s.send(r, "quest text");
                return;
            }
            case 5: {                                           // delete a quest: short id
                int id = in.readShort();
                s.in(f, "delete quest " + id);
                if (id != QUEST_ID || !hasQuest(state)) {
                    s.send(Replies.text("Nhiệm vụ không tồn tại"), "refused: no quest " + id);
                    return;
                }
                state.quest = Q_OFFERED;
                state.questKills = 0;
                Frame r = Frame.reply(-35, 5);
                r.out().writeShort(QUEST_ID);
                s.send(r, "quest deleted");
                if (c.mapId == 1) {
                    s.send(npcIcon(QUEST_NPC, 0), "quest offered again");
                }
                return;
            }
            default:                                            // 8 countdown over, 11 next page: nothing to do
                s.in(f, "sub " + f.sub + " (nothing to answer)");
                return;
        }
    }

    private static String[] chiefLines(PlayerChar c) {
        switch (c.state.quest) {
            case Q_NONE:
            case Q_OFFERED:
                return new String[] {"Chào " + c.name + "! Ta là Trưởng Làng Tây.",
                        "Làng ta đang gặp chuyện chẳng lành. Nếu ngươi muốn giúp, hãy nhận nhiệm vụ của ta."};
            case Q_TAKEN:
                return new String[] {"Bù nhìn vẫn còn ở cuối làng (" + c.state.questKills + "/" + QUEST_KILLS
                        + "). Ta trông cậy cả vào ngươi."};
            case Q_DONE:
                return new String[] {"Ngươi đã diệt được Bù nhìn rồi sao? Hãy trả nhiệm vụ để nhận thưởng."};
            default:
                return new String[] {"Cảm ơn ngươi đã giúp dân làng."};
        }
    }

    private static String npcLine(int npc) {
        return npc >= 0 && npc < World.NPC_LABELS.length ? World.NPC_LABELS[npc] + ": Chào khách quan!"
                : "Chào khách quan!";
    }

    static int questIcon(PlayState state) {
        switch (state.quest) {
            case Q_OFFERED:
                return 0;
            case Q_DONE:
                return 1;
            default:
                return -1;
        }
    }

    static boolean hasQuest(PlayState state) {
        return state.quest == Q_TAKEN || state.quest == Q_DONE;
    }

    /** -35/10: {byte type 0 (the NPC speaks), UTF text}* (one page each). */
    static Frame dialog(String[] pages) throws IOException {
        Frame r = Frame.reply(-35, 10);
        for (String p : pages) {
            r.out().writeByte(0);
            r.out().writeUTF(p);
        }
        return r;
    }

    /** -34 byte npcTemplate, byte icon (0/2/4 take, 1/3 return, -1 none). */
    static Frame npcIcon(int npc, int icon) throws IOException {
        Frame r = new Frame(-34);
        r.out().writeByte(npc);
        r.out().writeByte(icon);
        return r;
    }

    /** -35/2: {bool false, short id, UTF name, byte type}* (type 2 could not be deleted). */
    static Frame questList(PlayState state) throws IOException {
        Frame r = Frame.reply(-35, 2);
        if (hasQuest(state)) {
            r.out().writeBoolean(false);
            r.out().writeShort(QUEST_ID);
            r.out().writeUTF(QUEST_NAME + (state.quest == Q_DONE ? " (xong)" : ""));
            r.out().writeByte(0);
        }
        return r;
    }

    public static Item mask() {
        Item it = new Item();
        it.type = 7;
        it.kind = 7;
        it.itemId = 400;
        it.name = "Mặt nạ Hổ";
        it.imageId = 14;
        it.bonus = 3;
        it.value1 = 100;
        return it;
    }

    public static Item book() {
        Item it = new Item();
        it.type = 8;
        it.itemId = BOOK_1;
        it.name = "Bí kíp võ công";
        it.imageId = 13;
        it.value1 = 50;
        return it;
    }

    // ==================================================================== the story

    // -55 byte mode: the last page of the story was read -> -8 back on the map where the character stands
    private void storyRead(Session s, Frame f) throws IOException {
        int mode = f.in().readByte();
        s.in(f, "story read, mode " + mode);
        enterMap(s);
    }

    // ==================================================================== combat, death, PK

    // -7 [10] byte skill, int target (> 0 a player, <= 0 -monster index)
    private void skill(Session s, Frame f) throws IOException {
        int skillId = f.in().readUnsignedByte();
        int target = f.in().readInt();
        PlayerChar c = s.player;
        PlayState state = c.state;
        s.in(f, "skill " + skillId + " on " + target + " (mp " + c.mp + ")");
        if (state.dead) {
            return;
        }
        Skill skill = state.skill(skillId);
        if (skill == null) {
            s.send(Replies.text("Bạn chưa học chiêu này"), "refused: unknown skill");
            return;
        }
        if (c.mp < skill.mpCost) {
            s.send(Replies.text("Không đủ MP"), "refused: mp " + c.mp + " < " + skill.mpCost);
            return;
        }
        int damage = skill.damage + 2 * state.stats[0];
        if (target <= 0) {
            Mob m = mob(c, -target);
            if (m == null || !m.alive()) {
                return;
            }
            c.mp -= skill.mpCost;
            s.send(skillUsed(skill), "mp=" + c.mp);
            struck(s, skill, target);
            hitMonster(s, m, damage);
            return;
        }
        Session victimSession = nearWithId(s, target);
        PlayerChar victim = playerWithId(s, victimSession, target);
        if (victim == null || victim.mapId != c.mapId || victim.hp <= 0) {
            return;
        }
        if (state.pk == 0 || (victim.state.pk == 0 && state.killTarget != target)) {
            s.send(Replies.text("Không thể tấn công người ở trạng thái yên bình"), "refused: pk " + state.pk + "/"
                    + victim.state.pk);
            return;
        }
        c.mp -= skill.mpCost;
        s.send(skillUsed(skill), "mp=" + c.mp);
        struck(s, skill, target);
        hitPlayer(s, victim, victimSession, damage);
    }

    /** The others on the map and zone see the skill go off: -7/9 int id, byte level, ubyte skill, int target, byte
     *  rank (a strike, rank 0/1), or -7/11 int id, byte skill, byte rank, int target (a rank 2/3 cast). */
    static void struck(Session s, Skill skill, int target) throws IOException {
        boolean strike = skill.rank < 2;
        Frame f = Frame.reply(-7, strike ? 9 : 11);
        f.out().writeInt(s.player.id());
        if (strike) {
            f.out().writeByte(skill.level);
            f.out().writeByte(skill.id);
            f.out().writeInt(target);
            f.out().writeByte(skill.rank);
        } else {
            f.out().writeByte(skill.id);
            f.out().writeByte(skill.rank);
            f.out().writeInt(target);
        }
        sendNear(s, f, s.player.name + " uses " + skill.name + " on " + target);
    }

    /** -7/8 bool crit, ubyte skill: the client takes the skill's MP and starts its cooldown. */
    static Frame skillUsed(Skill skill) throws IOException {
        Frame r = Frame.reply(-7, 8);
        r.out().writeBoolean(false);
        r.out().writeByte(skill.id);
        return r;
    }

    private void hitMonster(Session s, Mob m, int damage) throws IOException {
        PlayerChar c = s.player;
        m.hp = Math.max(0, m.hp - damage);
        if (m.alive()) {
            Frame r = Frame.reply(-9, 4);
            r.out().writeByte(m.index);
            r.out().writeShort(m.hp);
            sendHere(s, r, "monster " + m.index + " hp=" + m.hp);
            monsterStrikes(s, m);
            return;
        }
        m.respawnAt = System.currentTimeMillis() + RESPAWN_MS;
        int id = nextDropId++;
        Drop d = new Drop(id, c.mapId, c.zone, m.x + 12, 20 * m.template, c);
        drops.put(id, d);
        Frame r = Frame.reply(-9, 5);
        r.out().writeByte(m.index);
        r.out().writeShort(id);                                  // {short dropId, short x, short sprite -1 (gold)}
        r.out().writeShort(d.x);
        r.out().writeShort(-1);
        sendHere(s, r, "monster " + m.index + " died, drop " + id + " (" + d.gold + " gold)");
        if (m.template == QUEST_MONSTER && c.state.quest == Q_TAKEN && c.mapId == 1) {
            c.state.questKills++;
            if (c.state.questKills >= QUEST_KILLS) {
                c.state.quest = Q_DONE;
                s.send(npcIcon(QUEST_NPC, questIcon(c.state)), "quest done: return icon");
            }
        }
        gainExp(s, 100 * m.template);
    }

    /** The monster turns on the player (-9/3) and strikes (-7/3). */
    private void monsterStrikes(Session s, Mob m) throws IOException {
        PlayerChar c = s.player;
        if (c.state.dead) {
            return;
        }
        Frame r = Frame.reply(-9, 3);
        r.out().writeByte(m.index);
        r.out().writeInt(c.id());
        sendHere(s, r, "monster " + m.index + " attacks " + c.name);
        hurt(s, MONSTER_DAMAGE * m.template);
    }

    /** -7/3 short hp to the player; -7/4 to the others; at 0 the player dies (-7/2). */
    private void hurt(Session s, int damage) throws IOException {
        PlayerChar c = s.player;
        c.hp = Math.max(0, c.hp - damage);
        Frame r = Frame.reply(-7, 3);
        r.out().writeShort(c.hp);
        s.send(r, "hp=" + c.hp);
        Frame hpFrame = hpOf(c);
        sendNear(s, hpFrame, c.name + " hp=" + c.hp);
        if (c.hp == 0) {
            c.state.dead = true;
            c.state.resting = false;
            s.send(Frame.reply(-7, 2), c.name + " died");
            Frame deathFrame = died(c);
            sendNear(s, deathFrame, c.name + " died");
        }
    }

    private void hitPlayer(Session s, PlayerChar victim, Session victimSession, int damage) throws IOException {
        PlayerChar c = s.player;
        if (victimSession != null) {
            hurt(victimSession, damage);
            if (victim.state.dead) {
                SocialHandler.killedBy(victim, c);                  // the victim's "Sát nhân" list (-31/4)
            }
            return;
        }
        victim.hp = Math.max(0, victim.hp - damage);             // the bot
        botHitAt = System.currentTimeMillis();
        sendHere(s, hpOf(victim), victim.name + " hp=" + victim.hp);
        if (victim.hp > 0) {
            hurt(s, Math.max(1, c.maxHp * BOT_STRIKE_PERCENT / 100));   // it strikes back
            if (c.state.dead) {
                SocialHandler.killedBy(c, victim);
            }
            return;
        }
        sendHere(s, died(victim), victim.name + " died");
        botReviveAt = System.currentTimeMillis() + BOT_REVIVE_MS;
        if (c.state.killTarget == victim.id()) {
            endHunt(s);
        }
        c.state.pkPoints++;
        s.send(pkPoints(c), "pk points=" + c.state.pkPoints);
    }

    /** -24/3 int id: the hunt is over (the target died, or "Yên bình"); the client forgets its target. */
    static void endHunt(Session s) throws IOException {
        Frame end = Frame.reply(-24, 3);
        end.out().writeInt(s.player.state.killTarget);
        s.player.state.killTarget = 0;
        s.send(end, "hunt over");
    }

    /** -7/4 int id, short hp: the others see a character's HP. */
    static Frame hpOf(PlayerChar c) throws IOException {
        Frame r = Frame.reply(-7, 4);
        r.out().writeInt(c.id());
        r.out().writeShort(c.hp);
        return r;
    }

    /** -7/5 int id: the others see a character die. */
    static Frame died(PlayerChar c) throws IOException {
        Frame r = Frame.reply(-7, 5);
        r.out().writeInt(c.id());
        return r;
    }

    /** -7/6 int id, short hp, short mp, int exp: the others see a character revive. */
    static Frame revived(PlayerChar c) throws IOException {
        Frame r = Frame.reply(-7, 6);
        r.out().writeInt(c.id());
        r.out().writeShort(c.hp);
        r.out().writeShort(c.mp);
        r.out().writeInt(c.exp);
        return r;
    }

    /** -11/-7 byte: the character's PK points. */
    static Frame pkPoints(PlayerChar c) throws IOException {
        Frame r = Frame.reply(-11, -7);
        r.out().writeByte(c.state.pkPoints);
        return r;
    }

    // -7 [7] byte kind (2 died / 13 lost), byte choice (0 normal, -1 paid), byte -1 -> -7/7 short hp, maxHp, mp, maxMp, int exp
    private void revive(Session s, Frame f) throws IOException {
        int kind = f.in().readByte();
        int choice = f.in().readByte();
        PlayerChar c = s.player;
        s.in(f, "revive kind=" + kind + " choice=" + choice);
        if (!c.state.dead) {
            return;
        }
        if (choice == -1 && kind == 2) {
            if (c.nkb < REVIVE_NKB) {
                s.send(Replies.text("Bạn không đủ " + REVIVE_NKB + " Ngũ Kỳ Bối"), "refused: nkb " + c.nkb);
                s.send(Frame.reply(-7, 2), "asked again");
                return;
            }
            c.nkb -= REVIVE_NKB;
            s.send(Replies.nkb(-REVIVE_NKB), "nkb=" + c.nkb);
        } else {
            c.exp -= c.exp * 2 / 100;
        }
        c.state.dead = false;
        c.hp = c.maxHp;
        c.mp = c.maxMp;
        Frame r = Frame.reply(-7, 7);
        r.out().writeShort(c.hp);
        r.out().writeShort(c.maxHp);
        r.out().writeShort(c.mp);
        r.out().writeShort(c.maxMp);
        r.out().writeInt(c.exp);
        s.send(r, "revived");
        Frame revivedFrame = revived(c);
        sendNear(s, revivedFrame, c.name + " revived");
    }

    // -24 [0|1] int -1: peaceful / fighting; -24 [2] int id: "Đồ sát" that player
    //  -> -24 byte sub, int id (sub 0/1: whose status; sub 2: the hunted one), -11/-7 byte pk points
    private void pkMode(Session s, Frame f) throws IOException {
        int id = f.in().readInt();
        PlayerChar c = s.player;
        PlayState state = c.state;
        s.in(f, "pk sub=" + f.sub + " id=" + id);
        if (f.sub != 0) {
            String why = c.equipment[7] == null ? "Bạn cần đeo mặt nạ"
                    : c.level < PK_LEVEL ? "Bạn cần đạt cấp " + PK_LEVEL
                    : c.mapId == 0 || c.mapId == 2 ? "Không thể chiến đấu ở map này" : null;
            if (why != null) {
                s.send(Replies.text(why), "refused");
                return;
            }
        }
        if (f.sub == 2) {
            Session victimSession = nearWithId(s, id);
            PlayerChar victim = playerWithId(s, victimSession, id);
            if (victim == null || victim.mapId != c.mapId || victim.level < PK_LEVEL || victim.state.pk != 0) {
                s.send(Replies.text("Không thể đồ sát người này"), "refused: victim");
                return;
            }
            state.pk = 1;
            state.killTarget = id;
            Frame r = Frame.reply(-24, 2);
            r.out().writeInt(id);
            s.send(r, "hunting " + victim.name);
            if (victimSession != null) {
                Frame toVictim = Frame.reply(-24, 2);
                toVictim.out().writeInt(-c.id());
                victimSession.send(toVictim, "hunted by " + c.name);
            }
            return;
        }
        state.pk = f.sub;
        if (state.pk == 0 && state.killTarget != 0) {
            endHunt(s);
        }
        Frame r = Frame.reply(-24, state.pk);
        r.out().writeInt(c.id());
        sendHere(s, r, c.name + " pk=" + state.pk);
        s.send(pkPoints(c), "pk points=" + state.pkPoints);
    }

    // ==================================================================== points, skills, quick slots

    /** -54: 5 x short (points in each stat), then short attack, defence, accuracy, dodge, maxMana, manaPoints
     *  (the sheet's other values), short maxHp, short maxMp. */
    static Frame sheet(PlayerChar c) throws IOException {
        PlayState state = c.state;
        Frame r = new Frame(-54);
        for (int i = 0; i < 5; i++) {
            r.out().writeShort(state.stats[i]);
        }
        r.out().writeShort(10 + state.stats[0]);
        r.out().writeShort(5 + state.stats[1]);
        r.out().writeShort(state.stats[4]);
        r.out().writeShort(state.stats[4]);
        r.out().writeShort(c.level);
        r.out().writeShort(c.level * 2);
        r.out().writeShort(c.maxHp);
        r.out().writeShort(c.maxMp);
        return r;
    }

    // -11 [-11] 5 x short: points added to each stat -> -11/-11 (and -11/7, -11/8 for max HP / MP)
    private void allocate(Session s, Frame f) throws IOException {
        int[] add = new int[5];
        int sum = 0;
        for (int i = 0; i < 5; i++) {
            add[i] = f.in().readShort();
            sum += add[i];
        }
        PlayerChar c = s.player;
        PlayState state = c.state;
        s.in(f, "allocate " + java.util.Arrays.toString(add) + " of " + state.points);
        for (int added : add) {
            if (added < 0) {
                sum = Integer.MAX_VALUE;
            }
        }
        if (sum > state.points) {
            s.send(Replies.text("Bạn không đủ điểm tiềm năng"), "refused: " + sum + " > " + state.points);
            return;
        }
        for (int i = 0; i < 5; i++) {
            state.stats[i] += add[i];
        }
        state.points -= sum;
        c.maxMp += add[2];             // GameScreen.applyStatBonus: stat 2 -> max MP, stat 3 -> max HP (gain 1 each)
        c.maxHp += add[3];
        s.send(Frame.reply(-11, -11), "points left " + state.points);
    }

    private void skills(Session s, Frame f) throws IOException {
        PlayerChar c = s.player;
        PlayState state = c.state;
        DataInputStream in = f.in();
        switch (f.sub) {
            case 0: {                                           // skills tab: byte -1 -> int charge per skill
                s.in(f, "skill charges");
                Frame r = Frame.reply(-22, 0);
                for (int i = 0; i < state.skills.size(); i++) {
                    r.out().writeInt(0);
                }
                s.send(r, state.skills.size() + " skills");
                return;
            }
            case 3: {                                           // "Học võ": byte npc -> byte n, n learnable records
                int npc = in.readByte();
                s.in(f, "learnable at npc " + npc);
                List<Skill> list = new ArrayList<Skill>();
                if (npc == TEACHER_NPC) {
                    for (Skill skill : TAUGHT) {
                        if (state.skill(skill.id) == null) {
                            list.add(skill);
                        }
                    }
                }
                Frame r = Frame.reply(-22, 3);
                r.out().writeByte(list.size());
                for (Skill skill : list) {
                    writeSkill(r.out(), skill, false);
                }
                s.send(r, list.size() + " skills to learn");
                return;
            }
            case 4: {                                           // "Học": byte skill -> -22/4 ubyte skill, -22/1, -11/-2
                int id = in.readUnsignedByte();
                s.in(f, "learn skill " + id);
                Skill skill = null;
                for (Skill taught : TAUGHT) {
                    if (taught.id == id) {
                        skill = taught;
                    }
                }
                if (skill == null || state.skill(id) != null) {
                    s.send(Replies.text("Không thể học chiêu này"), "refused: unknown or known");
                    return;
                }
                if (c.level < skill.reqLevel) {
                    s.send(Replies.text("Bạn cần đạt cấp " + skill.reqLevel + " để học " + skill.name), "refused: level "
                            + c.level);
                    return;
                }
                if (c.gold < skill.price) {
                    s.send(Replies.text("Bạn cần " + skill.price + " vàng để học " + skill.name), "refused: gold " + c.gold);
                    return;
                }
                c.gold -= skill.price;
                state.skills.add(skill.copy());
                Frame r = Frame.reply(-22, 4);
                r.out().writeByte(skill.id);
                s.send(r, "learnt " + skill.name);
                Frame newSkill = Frame.reply(-22, 1);
                writeSkill(newSkill.out(), skill, true);
                newSkill.out().writeBoolean(true);                     // may rest
                s.send(newSkill, "new skill");
                s.send(Replies.gold(-skill.price), "gold=" + c.gold);
                return;
            }
            case 2: {                                           // skill book: byte bag index, byte skill
                int index = in.readByte();
                int id = in.readUnsignedByte();
                s.in(f, "skill book " + index + " on skill " + id);
                Item it = ItemHandler.bagItem(c, index);
                int at = state.indexOf(id);
                if (it == null || (it.itemId != BOOK_1 && it.itemId != BOOK_2)) {
                    s.send(Replies.text("Đây không phải bí kíp"), "refused: not a book");
                    return;
                }
                if (at < 0) {
                    s.send(Replies.text("Bạn chưa học chiêu này"), "refused: unknown skill");
                    return;
                }
                Skill skill = state.skills.get(at);
                skill.level++;
                skill.damage += 5;
                Frame r = Frame.reply(-22, 2);
                r.out().writeByte(at);
                r.out().writeInt(skill.cooldown);
                r.out().writeShort(skill.damage);
                s.send(r, skill.name + " level " + skill.level + " damage " + skill.damage);
                it.amount--;
                s.send(Replies.itemGone(index, 0, Math.max(0, it.amount)), "book used");
                if (it.amount <= 0) {
                    c.inventory.remove(index);
                    s.send(Replies.inventory(c), "bag repacked");
                }
                return;
            }
            default:
                return;
        }
    }

    // -14 byte key, byte value (skill index, bag index + 50, -1) -> -14 the six keys
    private void quickSlot(Session s, Frame f) throws IOException {
        int key = f.in().readByte();
        int value = f.in().readByte();
        byte[] bar = s.player.state.quickSlots;
        s.in(f, "quick slot " + key + " = " + value);
        if (key < 0 || key >= bar.length) {
            return;
        }
        for (int i = 0; i < bar.length; i++) {
            if (bar[i] == value) {
                bar[i] = -1;
            }
        }
        bar[key] = (byte) value;
        s.send(bar(s.player), java.util.Arrays.toString(bar));
    }

    static Frame bar(PlayerChar c) throws IOException {
        Frame r = new Frame(-14);
        r.out().write(c.state.quickSlots);
        return r;
    }

    // ==================================================================== shared helpers

    /** -11/-4 short exp, and -11/-1 (short points, short maxHp, short maxMp, int nextExp) for each level gained. */
    void gainExp(Session s, int amount) throws IOException {
        PlayerChar c = s.player;
        c.exp += amount;
        int levels = 0;
        while (c.exp >= c.nextExp()) {
            c.exp -= c.nextExp();
            c.level++;
            levels++;
            c.state.points += 5;
            c.maxHp += 20;
            c.maxMp += 10;
            c.hp = c.maxHp;
            c.mp = c.maxMp;
            Frame r = Frame.reply(-11, -1);
            r.out().writeShort(c.state.points);
            r.out().writeShort(c.maxHp);
            r.out().writeShort(c.maxMp);
            r.out().writeInt(c.nextExp());
            s.send(r, "level " + c.level);
        }
        int shown = levels > 0 ? c.exp : amount;                 // -11/-1 sets the client's exp to 0
        if (shown > 0) {
            Frame r = Frame.reply(-11, -4);
            r.out().writeShort(shown);
            s.send(r, "exp " + c.exp + "/" + c.nextExp());
        }
    }

    /** The client's place names (GameScreen.mapNodeNames), by map id. */
    static final String[] MAP_NAMES = {"Làng Đông", "Làng Tây", "Văn Lang", "Chu Diên", "Phúc Lộc", "Lục Hải",
        "Bình Văn", "Vũ Định", "Khu an toàn", "Đấu team", "Khu an toàn", "Văn Chấn", "Thủy Long động"};

    static String mapName(int id) {
        return id >= 0 && id < MAP_NAMES.length ? MAP_NAMES[id] : "map " + id;
    }

    /** The other sessions on the session's map and zone. */
    static List<Session> near(Session s) {
        List<Session> list = new ArrayList<Session>();
        for (Session o : s.server.world.sessionsOn(s.player.mapId)) {
            if (o != s && o.player.zone == s.player.zone) {
                list.add(o);
            }
        }
        return list;
    }

    /** The other session on the session's map and zone whose character has this id, or null. */
    Session nearWithId(Session s, int id) {
        Session found = null;
        for (Session o : near(s)) {
            if (o.player.id() == id) {
                found = o;
            }
        }
        return found;
    }

    /** The character with this id: the one of the session found near (nearWithId), else the bot, else null. */
    static PlayerChar playerWithId(Session s, Session near, int id) {
        return near != null ? near.player : id == World.BOT_ID ? s.server.world.bot() : null;
    }

    /** Sends to the session and the others on its map and zone. */
    void sendHere(Session s, Frame f, String note) {
        s.send(f, note);
        sendNear(s, f, note);
    }

    /** Sends to the others on the session's map and zone. */
    static void sendNear(Session s, Frame f, String note) {
        for (Session o : near(s)) {
            o.send(f, note);
        }
    }

    Mob mob(PlayerChar c, int index) {
        Mob[] list = mobsOf(c.mapId, c.zone);
        return index >= 0 && index < list.length ? list[index] : null;
    }

    synchronized Mob[] mobsOf(int mapId, int zone) {
        Integer key = mapId * 100 + zone;
        Mob[] list = mobs.get(key);
        if (list == null) {
            List<int[]> spawns = map(mapId).spawns;
            list = new Mob[spawns.size()];
            for (int i = 0; i < list.length; i++) {
                int[] spawn = spawns.get(i);
                list[i] = new Mob(i, spawn[2], spawn[0] << 5, (spawn[1] + 1) << 5);
            }
            mobs.put(key, list);
        }
        return list;
    }

    synchronized MapData map(int mapId) {
        MapData d = maps.get(mapId);
        if (d == null) {
            d = readMap(mapId);
            maps.put(mapId, d);
        }
        return d;
    }

    /** /data/&lt;mapId&gt; (the class path first, then src/main/resources) as TileMap.loadMap reads it: the warps
     *  and the monster spawns. Also MonsterTemplates' source of the template ids a map uses. */
    static MapData readMap(int mapId) {
        MapData d = new MapData();
        InputStream raw = null;
        try {
            raw = PlayHandler.class.getResourceAsStream("/data/" + mapId);
            if (raw == null) {
                File file = new File(System.getProperty("stub.resources", "src/main/resources"), "data/" + mapId);
                if (!file.isFile()) {
                    return d;
                }
                raw = new FileInputStream(file);
            }
            DataInputStream in = new DataInputStream(raw);
            int w = in.readUnsignedByte();
            int h = in.readUnsignedByte();
            in.readFully(new byte[w * h]);
            while (in.readUnsignedByte() != 255) {                     // overlay regions
                in.readUnsignedByte();
                int rw = in.readUnsignedByte();
                int rh = in.readUnsignedByte();
                in.readFully(new byte[rw * rh]);
            }
            while (in.readUnsignedByte() != 255) {                     // single overlay tiles
                in.readUnsignedByte();
                in.readUnsignedByte();
            }
            for (int layer = 0; layer < 2; layer++) {                  // back and front objects
                int objectType;
                while ((objectType = in.readUnsignedByte()) != 255 && objectType != 254) {
                    in.readUnsignedByte();
                    in.readUnsignedByte();
                }
            }
            int zones = in.readByte();
            for (int i = 0; i < zones; i++) {
                int x = in.readByte();
                int y = in.readByte();
                int[] warp = new int[2 + in.readByte()];
                warp[0] = x;
                warp[1] = y;
                for (int k = 2; k < warp.length; k++) {
                    warp[k] = in.readByte();
                }
                d.warps.add(warp);
            }
            in.readFully(new byte[in.readUnsignedByte() * 3]);        // NPCs
            while (in.available() >= 3) {
                d.spawns.add(new int[] {in.readByte(), in.readByte(), in.readByte()});
            }
            d.complete = true;
        } catch (IOException e) {
            // what was read so far
        } finally {
            if (raw != null) {
                try {
                    raw.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
        return d;
    }

    // ==================================================================== the timer (every second)

    private void tick() throws IOException {
        World world = server.world;
        synchronized (world) {
            long now = System.currentTimeMillis();
            for (Map.Entry<Integer, Mob[]> e : mobs.entrySet()) {   // respawns: -9/2 ubyte index
                int mapId = e.getKey() / 100;
                int zone = e.getKey() % 100;
                for (Mob m : e.getValue()) {
                    if (!m.alive() && m.respawnAt > 0 && now >= m.respawnAt) {
                        m.hp = m.template;
                        m.respawnAt = 0;
                        Frame r = Frame.reply(-9, 2);
                        r.out().writeByte(m.index);
                        for (Session o : world.sessionsOn(mapId)) {
                            if (o.player.zone == zone) {
                                o.send(r, "monster " + m.index + " is back");
                            }
                        }
                    }
                }
            }
            for (Iterator<Drop> it = drops.values().iterator(); it.hasNext(); ) {   // drops last a minute
                if (now - it.next().at > 60000) {
                    it.remove();
                }
            }
            PlayerChar bot = world.bot();
            if (bot.hp > 0 && bot.hp < bot.maxHp && now - botHitAt > 10000) {  // 10 s after a hit the bot heals
                bot.hp = Math.min(bot.maxHp, bot.hp + 10);
            }
            if (bot.hp <= 0 && botReviveAt > 0 && now >= botReviveAt) {  // -7/6 int id, short hp, short mp, int exp
                bot.hp = bot.maxHp;
                botReviveAt = 0;
                Frame r = revived(bot);
                for (Session o : world.sessionsOn(bot.mapId)) {
                    o.send(r, bot.name + " revived");
                }
            }
            for (int mapId : World.MAPS) {
                for (Session s : world.sessionsOn(mapId)) {
                    PlayerChar c = s.player;
                    if (c.state.dead) {
                        continue;
                    }
                    if (c.state.resting) {                                // -11/0 and -11/16: int id, short gain
                        int hp = Math.min(c.maxHp - c.hp, Math.max(1, c.maxHp / 10));
                        int mp = Math.min(c.maxMp - c.mp, Math.max(1, c.maxMp / 10));
                        if (hp > 0) {
                            c.hp += hp;
                            s.send(Replies.gain(0, c, hp), "rest hp=" + c.hp);
                        }
                        if (mp > 0) {
                            c.mp += mp;
                            s.send(Replies.gain(16, c, mp), "rest mp=" + c.mp);
                        }
                        continue;
                    }
                    for (Mob m : mobsOf(mapId, c.zone)) {                // a monster next to a player strikes
                        if (m.alive() && Math.abs(m.x - c.x) <= 40 && Math.abs(m.y - c.y) <= 32) {
                            monsterStrikes(s, m);
                            break;
                        }
                    }
                }
            }
        }
    }
}
