package server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The server's memory: accounts (by name, case-insensitive), their characters, and the sessions online.
 * Also the constants of this stand-in (maps, spawn point, zones, creation tables, starter items): change them here.
 * All methods are synchronized; sessions call them from their own threads.
 */
public final class World {
    // ---- maps and spawn (the client loads /data/<mapId>; 100 is the login backdrop, never sent) ----
    /** Maps a character may stand on. */
    public static final int[] MAPS = {1, 2, 0};
    /** Where a new character starts. */
    public static final int START_MAP = 1;
    public static final int SPAWN_X = 100;
    public static final int SPAWN_Y = 288;

    // ---- NPC templates (-4), as the map files place them (template id = index) ----
    public static final int[] NPC_ACTIONS = {2, 3, 4, 5, 6, 7, 8, 9, 16, 0};
    public static final int[] NPC_KINDS = {0, 1, 2, 3, 0, 1, 2, 3, 0, 1};
    public static final String[] NPC_LABELS = {"Ba Rèn", "Cô May", "Chủ Quán", "Thầy Lang", "Ông Giữ", "Trưởng Lão",
            "Thợ Cả", "Hùng", "Mã Phu", "Trưởng Làng"};

    // ---- zones ("Khu vực", -5/0): id, name; category is computed from the players in the zone ----
    public static final int[] ZONE_IDS = {1, 2, 3};
    public static final String[] ZONE_NAMES = {"Khu 1", "Khu 2", "Khu 3"};
    /** From this many players in a zone on, its category (status icon) is 1 ("busy"), else 0. */
    public static final int ZONE_BUSY = 20;

    // ---- character creation (-5/4) ----
    /** StageData.typeTemplates index by gender (0 Nữ, 1 Nam); 20/21 are the client's own gender defaults. */
    public static final int[] HEAD_BY_GENDER = {20, 21};
    /** StageData.layouts index by gender; 20/21 are the client's own gender defaults. */
    public static final int[] BODY_BY_GENDER = {20, 21};
    /** Character.extraSprites index (hair style) by gender: sent as avatarOffsets[g][1] and avatarIds[g]. */
    public static final int[] HAIR_BY_GENDER = {1, 0};
    /** The 5 classes: StageData.bundles index sent as classIds[i]; the class id is i. */
    public static final int[] CLASS_SPRITES = {0, 1, 2, 3, 4};
    public static final int MAX_NAME_LENGTH = 15;

    // ---- starting goods ----
    public static final int START_GOLD = 1000;
    public static final int POTION_ITEM_ID = 1;
    public static final int POTION_IMAGE_ID = 10;
    public static final int WEAPON_ITEM_ID = 100;
    public static final int WEAPON_IMAGE_ID = 20;
    public static final String[] STARTER_WEAPON_NAMES = {"Kiếm gỗ", "Đao gỗ", "Thương gỗ", "Cung gỗ", "Quạt gỗ"};

    // ---- the update check (-51) ----
    public static final String UPDATE_URL = "http://127.0.0.1/nkl/nkl.jad";

    private final Map<String, Account> accounts = new HashMap<String, Account>();
    private final List<Session> online = new ArrayList<Session>();
    private int nextAccountId = 1;

    private static String key(String name) {
        return name.trim().toLowerCase();
    }

    /** Creates an account; null if the name is taken. */
    public synchronized Account register(String name, String password) {
        if (accounts.containsKey(key(name))) {
            return null;
        }
        Account a = new Account(nextAccountId++, name.trim(), password);
        accounts.put(key(name), a);
        return a;
    }

    public synchronized Account find(String name) {
        return accounts.get(key(name));
    }

    public synchronized boolean charNameTaken(String name) {
        for (Account a : accounts.values()) {
            for (PlayerChar c : a.chars) {
                if (c.name.equalsIgnoreCase(name.trim())) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Adds a character to the account; null if the account is full or the name is taken. */
    public synchronized PlayerChar createChar(Account a, String name, int gender, int hair, int classIndex) {
        if (a.chars.size() >= Account.MAX_CHARS || charNameTaken(name)) {
            return null;
        }
        PlayerChar c = new PlayerChar(a, name.trim(), gender, hair, classIndex);
        a.chars.add(c);
        return c;
    }

    /** Marks the session logged in as this account (no character chosen yet); returns the session it replaces (to be closed), or null. */
    public synchronized Session login(Session s, Account a) {
        Session old = null;
        for (Session o : online) {
            if (o != s && o.account == a) {
                old = o;
            }
        }
        if (old != null) {
            online.remove(old);
            old.inWorld = false;
        }
        s.account = a;
        s.player = null;
        s.inWorld = false;
        if (!online.contains(s)) {
            online.add(s);
        }
        return old;
    }

    /** The session is gone (socket closed): it no longer counts as online. */
    public synchronized void leave(Session s) {
        online.remove(s);
        s.inWorld = false;
    }

    /** The character of the session now stands on its map, in the zone. */
    public synchronized void enter(Session s, int zone) {
        s.player.zone = zone;
        if (!isMap(s.player.mapId)) {
            s.player.mapId = START_MAP;
            s.player.x = SPAWN_X;
            s.player.y = SPAWN_Y;
        }
        s.inWorld = true;
    }

    /** The other characters standing on the same map in the same zone (and the bot, on its map in every zone). */
    public synchronized List<PlayerChar> othersNear(Session s) {
        List<PlayerChar> list = new ArrayList<PlayerChar>();
        if (bot.mapId == s.player.mapId) {
            list.add(bot);
        }
        for (Session o : online) {
            if (o != s && o.inWorld && o.player != null && o.player.mapId == s.player.mapId
                    && o.player.zone == s.player.zone) {
                list.add(o.player);
            }
        }
        return list;
    }

    /** The sessions whose characters stand on the map, in every zone (monsters, drops, the bot, area chat). */
    public synchronized List<Session> sessionsOn(int mapId) {
        List<Session> list = new ArrayList<Session>();
        for (Session o : online) {
            if (o.inWorld && o.player != null && o.player.mapId == mapId) {
                list.add(o);
            }
        }
        return list;
    }

    // ---- the bot: the stand-in's own player, on map 1 in every zone (PK target; trade/party/chat may use it too) ----
    public static final int BOT_ID = 1000000;
    private final PlayerChar bot = PlayHandler.makeBot(new Account(BOT_ID, "bot", ""));

    /** The server-side player character that stands on map 1 and is seen in every zone (-8 others list). */
    public PlayerChar bot() {
        return bot;
    }

    /** The sessions online (logged in), for lookups by player and broadcasts to all. */
    public synchronized List<Session> online() {
        return new ArrayList<Session>(online);
    }

    /** Every character of every account (the ranking). */
    public synchronized List<PlayerChar> allChars() {
        List<PlayerChar> list = new ArrayList<PlayerChar>();
        for (Account a : accounts.values()) {
            list.addAll(a.chars);
        }
        return list;
    }

    public synchronized int playersInZone(int zone) {
        int n = 0;
        for (Session o : online) {
            if (o.inWorld && o.player != null && o.player.zone == zone) {
                n++;
            }
        }
        return n;
    }

    public static boolean isMap(int mapId) {
        return indexOf(MAPS, mapId) >= 0;
    }

    public static boolean isZone(int zone) {
        return indexOf(ZONE_IDS, zone) >= 0;
    }

    /** The first index of the value in the table, or -1. */
    static int indexOf(int[] table, int value) {
        for (int i = 0; i < table.length; i++) {
            if (table[i] == value) {
                return i;
            }
        }
        return -1;
    }
}
