package server;

import java.util.ArrayList;
import java.util.List;

/** A character of an account: appearance, class, level, pending-delete flag, where it stands, its stats and items. */
public final class PlayerChar {
    public static final int EQUIP_SLOTS = 14;
    public static final int BAG_SLOTS = 24;

    public final Account account;
    public final String name;
    public final int gender;      // 0 female ("Nữ"), 1 male ("Nam")
    public int head;              // "armor" byte of -1: StageData.typeTemplates index
    public int body;              // StageData.layouts index
    public int hair;              // Character.extraSprites index
    public int overlay;           // StageData.bundles index (the class look)
    public int classId;           // 0..4, the class icon
    public int level = 1;
    public int guildRole;         // "kind" of -10 / other-character records: 0 member (or no guild), 1 deputy, 2 leader
    public boolean pendingDelete;

    public int hp;
    public int maxHp;
    public int mp;
    public int maxMp;
    public int exp;
    public int gold = World.START_GOLD;
    public int nkb = 20;          // Ngũ Kỳ Bối: a new character gets 20 (premium shop, exchange: ItemHandler)

    /** The settings flags of -41 ("Cài đặt"): invitations of each kind, 0 = "Có" (accepted), 1 = "Không". */
    public static final int DUEL = 0, PARTY = 1, TRADE = 2, GUILD = 3, FRIEND = 4, WHISPER = 5;
    public final byte[] settings = new byte[6];

    public boolean accepts(int kind) {
        return settings[kind] == 0;
    }

    /** What PlayHandler keeps of the character: skills, quick slots, potential points, PK status, resting, quest progress. */
    public final PlayHandler.PlayState state = new PlayHandler.PlayState();

    public int mapId = World.START_MAP;
    public int x = World.SPAWN_X;
    public int y = World.SPAWN_Y;
    public int zone = -1;

    /** The bag, packed from slot 0 (the client fills slots in order). */
    public final List<Item> inventory = new ArrayList<Item>();
    /** Worn items by equipment slot (0..13); null = empty. Slot 4 is the weapon. */
    public final Item[] equipment = new Item[EQUIP_SLOTS];
    /** Storage "Kho" (ItemHandler): 40 slots a page, by position (null = empty); storagePages pages are open. */
    public final Item[] storage = new Item[120];
    public int storagePages = 1;

    PlayerChar(Account account, String name, int gender, int hair, int classIndex) {
        this.account = account;
        this.name = name;
        this.gender = gender;
        this.head = World.HEAD_BY_GENDER[gender];
        this.body = World.BODY_BY_GENDER[gender];
        this.hair = hair;
        this.classId = classIndex;
        this.overlay = World.CLASS_SPRITES[classIndex];
        this.maxHp = 100 + 20 * (level - 1);
        this.hp = maxHp;
        this.maxMp = 50 + 10 * (level - 1);
        this.mp = maxMp;
        inventory.add(Item.potion());
        equipment[4] = Item.starterWeapon(classIndex);
    }

    public int id() {
        return account.id;
    }

    public int nextExp() {
        return 100 * level;
    }
}
