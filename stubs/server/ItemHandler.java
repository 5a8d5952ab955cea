package server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Inventory, shops, storage, premium shop, enhancement, mounts and trade.
 *
 * The bag (PlayerChar.inventory) stays packed as the client's -15/0 reader packs it; whenever a request leaves a hole
 * in the client's bag (an item dropped, sold, equipped, stored ...) the bag is sent again (-15/0) so both agree on the
 * slot numbers. Storage is by position (PlayerChar.storage, 40 slots a page). Prices: gold in value0, Ngũ Kỳ Bối in
 * value1 (the client's ItemCard.prices[currency]).
 */
public final class ItemHandler implements Handler {
    // list types of -15 (Camera.sendItemRequest) and the NPC templates that open them (resources.md)
    static final int LIST_POTIONS = 2, LIST_WEAPONS = 3, LIST_FOOD = 4, LIST_CLOTHES = 5, LIST_STORAGE = 6,
            LIST_PREMIUM = 7, LIST_MOUNTS = 8;
    static final int PAGE = 40;
    static final int MAX_STORAGE_PAGES = 3;
    static final int EXPAND_PRICE = 100;        // gold for one more storage page
    static final int NKB_GOLD = 25;             // gold for one Ngũ Kỳ Bối ("Đổi Ngũ Kỳ Bối" shows count * 25)
    static final int MAX_STACK = 99;            // amounts travel as bytes
    static final int MAX_ENHANCE = 10;
    static final int POTION_HEAL = 50;

    private final Map<Integer, List<Item>> shops = new java.util.HashMap<Integer, List<Item>>();
    /** The storage page each session looks at (-15/6 page): "Vứt bỏ" in storage sends the index on that page. */
    private final Map<Session, Integer> storagePage = new IdentityHashMap<Session, Integer>();

    ItemHandler() {
        List<Item> potions = new ArrayList<Item>();
        potions.add(stack(World.POTION_ITEM_ID, "Bình máu nhỏ", World.POTION_IMAGE_ID, 10, 0));
        potions.add(stack(2, "Bình mana nhỏ", 12, 10, 0));
        potions.add(stack(3, "Bình máu lớn", 11, 40, 0));
        shops.put(LIST_POTIONS, potions);
        List<Item> food = new ArrayList<Item>();
        food.add(stack(10, "Bánh bao", 13, 5, 0));
        food.add(stack(11, "Rượu nếp", 16, 15, 0));
        shops.put(LIST_FOOD, food);
        List<Item> weapons = new ArrayList<Item>();
        weapons.add(weapon(110, "Kiếm sắt", 12, 1, 200, 0));
        weapons.add(weapon(111, "Đao sắt", 14, 3, 300, 0));
        weapons.add(weapon(112, "Kiếm thép", 25, 10, 900, 0));
        shops.put(LIST_WEAPONS, weapons);
        List<Item> clothes = new ArrayList<Item>();
        clothes.add(gear(200, "Nón vải", 0, 1, 2, 80, 0));
        clothes.add(gear(201, "Áo vải", 1, 20, 3, 120, 0));
        clothes.add(gear(202, "Quần vải", 2, 20, 2, 100, 0));
        clothes.add(gear(203, "Giày vải", 3, -1, 2, 60, 0));
        clothes.add(gear(205, "Nhẫn đồng", 5, -1, 3, 150, 0));
        shops.put(LIST_CLOTHES, clothes);
        List<Item> premium = new ArrayList<Item>();
        premium.add(stack(300, "Bình máu thần", 11, 0, 2));
        premium.add(gear(301, "Hài Ngũ Trân", 3, -1, 6, 0, 8));
        premium.add(weapon(302, "Kiếm Ngũ Trân", 30, 1, 0, 15));
        premium.add(mount(3, "Ngựa ô", 0, 10));
        shops.put(LIST_PREMIUM, premium);
        List<Item> mounts = new ArrayList<Item>();
        mounts.add(mount(0, "Ngựa nâu", 300, 0));
        mounts.add(mount(1, "Ngựa trắng", 500, 0));
        mounts.add(mount(2, "Lừa", 150, 0));
        shops.put(LIST_MOUNTS, mounts);
    }

    void register(StubServer server) {
        for (int sub = LIST_POTIONS; sub <= LIST_MOUNTS; sub++) {
            server.register(-15, sub, this);   // -15/0 and -15/1 are MapHandler's
        }
        for (int sub = 0; sub <= 5; sub++) {
            server.register(-18, sub, this);
        }
        server.register(-17, this);
        server.register(-21, this);
        server.register(-23, this);
        server.register(-42, this);
        server.register(-49, this);
        server.register(-60, this);
        server.register(-11, -3, this);
        for (int sub = 0; sub <= 8; sub++) {
            if (sub != 6) {
                server.register(-26, sub, this);  // trade
            }
        }
    }

    public void handle(Session s, Frame f) throws IOException {
        if (s.player == null || !s.inWorld) {
            s.in(f, "refused: not on a map");
            s.send(Replies.text("Bạn chưa vào game"), "refused: not on a map");
            return;
        }
        synchronized (s.server.world) {
            switch (f.type) {
                case -15:
                    list(s, f);
                    return;
                case -18:
                    move(s, f);
                    return;
                case -17:
                    drop(s, f);
                    return;
                case -21:
                    s.in(f, "requestInventory");
                    s.send(durabilities(s.player), "");
                    return;
                case -23:
                    repair(s, f);
                    return;
                case -42:
                    enhance(s, f);
                    return;
                case -49:
                    breed(s, f);
                    return;
                case -60:
                    expand(s, f);
                    return;
                case -11:
                    exchange(s, f);
                    return;
                case -26:
                    trade(s, f);
                    return;
                default:
                    return;
            }
        }
    }

    // ---------------------------------------------------------------- -15/2..8: shop, storage lists

    // -15 [n] byte npcTemplate, byte page -> -15/n
    private void list(Session s, Frame f) throws IOException {
        int npc = f.in().readByte();
        int page = f.in().readByte();
        s.in(f, "itemList npc=" + npc + " page=" + page);
        if (f.sub == LIST_STORAGE) {
            s.send(storageList(s, page), "storage page " + storagePage.get(s) + "/" + s.player.storagePages);
            return;
        }
        List<Item> shop = shops.get(f.sub);
        Frame r = Frame.reply(-15, f.sub);
        DataOutputStream out = r.out();
        out.writeByte(1);                       // pages (GameScreen.pageCount)
        for (Item it : shop) {
            writeShopRecord(out, f.sub, it);
        }
        s.send(r, shop.size() + " items");
    }

    private Frame storageList(Session s, int page) throws IOException {
        PlayerChar c = s.player;
        if (page < 0 || page >= c.storagePages) {
            page = 0;
        }
        storagePage.put(s, page);
        Frame r = Frame.reply(-15, LIST_STORAGE);
        DataOutputStream out = r.out();
        out.writeByte(page);
        out.writeByte(c.storagePages);
        for (int i = page * PAGE; i < (page + 1) * PAGE; i++) {
            if (c.storage[i] == null) {
                out.writeByte(-1);
            } else {
                c.storage[i].writeInventory(out);
            }
        }
        return r;
    }

    /** The shop layouts of GameScreen.onLoadItemItem/VuKhi/loadEquipment/onLoadItemNguTranCac/onLoadItemPet. */
    private static void writeShopRecord(DataOutputStream out, int list, Item it) throws IOException {
        int layout = Item.layoutOfType(it.type);
        if (list == LIST_PREMIUM) {
            out.writeByte(it.type);
        } else if (list == LIST_POTIONS || list == LIST_FOOD) {
            layout = 8;
        } else if (list == LIST_WEAPONS) {
            layout = 4;
        } else if (list == LIST_CLOTHES) {
            layout = 0;
        } else {
            layout = 6;
        }
        it.writeFields(out, layout, true);
    }

    // ---------------------------------------------------------------- -18: use/equip, unequip, sell, buy, move

    private void move(Session s, Frame f) throws IOException {
        DataInputStream in = f.in();
        switch (f.sub) {
            case 0:
                useOrEquip(s, f, in.readByte(), in.readByte());
                return;
            case 1:
                unequip(s, f, in.readByte());
                return;
            case 2:
                sell(s, f, in.readByte(), in.readShort());
                return;
            case 3: {
                int kind = in.readByte();
                int itemId = in.readShort();
                int currency = in.readByte();
                int qty = in.readShort();
                int npc = in.readByte();
                s.in(f, "buy kind=" + kind + " item=" + itemId + " currency=" + currency + " qty=" + qty + " npc=" + npc);
                buy(s, 3, shopOf(kind, npc, itemId), itemId, -1, qty);
                return;
            }
            case 4: {
                int index = in.readByte();
                int qty = in.readShort();
                s.in(f, "buy premium index=" + index + " qty=" + qty);
                buy(s, 4, LIST_PREMIUM, -1, index, qty);
                return;
            }
            case 5:
                store(s, f, in.readByte(), in.readUnsignedByte(), in.readShort());
                return;
            default:
                return;
        }
    }

    /** The shop of a -18/3 purchase: shopKind 0 clothes, 1 weapons, 3 mounts, 2 the potion or the food shop. */
    private int shopOf(int kind, int npc, int itemId) {
        switch (kind) {
            case 0:
                return LIST_CLOTHES;
            case 1:
                return LIST_WEAPONS;
            case 3:
                return LIST_MOUNTS;
            default:
                if (npc == 2) {
                    return LIST_FOOD;
                }
                if (npc == 3) {
                    return LIST_POTIONS;
                }
                return indexIn(shops.get(LIST_FOOD), itemId) >= 0 ? LIST_FOOD : LIST_POTIONS;
        }
    }

    private static int indexIn(List<Item> shop, int itemId) {
        for (int i = 0; i < shop.size(); i++) {
            if (shop.get(i).itemId == itemId) {
                return i;
            }
        }
        return -1;
    }

    // -18/3 (NPC shop, gold) and -18/4 (Ngũ Trân Các, Ngũ Kỳ Bối) -> -18/sub byte shopIdx {byte invIndex [byte amount]}*,
    // -16 for each slot (the shop lists leave some fields out), -11/-2 or -11/-3 (the price)
    private void buy(Session s, int sub, int list, int itemId, int index, int qty) throws IOException {
        PlayerChar c = s.player;
        List<Item> shop = shops.get(list);
        if (index < 0) {
            index = indexIn(shop, itemId);
        }
        if (index < 0 || index >= shop.size()) {
            s.send(Replies.text("Vật phẩm không còn bán"), "refused: unknown item");
            return;
        }
        Item ware = shop.get(index);
        if (qty <= 0 || (ware.type != 8 && qty > PlayerChar.BAG_SLOTS) || qty > MAX_STACK) {
            s.send(Replies.text("Số lượng không hợp lệ"), "refused: qty=" + qty);
            return;
        }
        boolean nkb = sub == 4;
        long price = (long) qty * (nkb ? ware.value1 : ware.value0);
        if (price > (nkb ? c.nkb : c.gold)) {
            s.send(Replies.text(nkb ? "Bạn không đủ Ngũ Kỳ Bối" : "Bạn không đủ tiền"), "refused: price " + price);
            return;
        }
        List<int[]> slots = new ArrayList<int[]>();   // {invIndex, amount}
        if (ware.type == 8) {
            int bagSlot = stackFor(c, ware, qty);
            if (bagSlot < 0 && c.inventory.size() >= PlayerChar.BAG_SLOTS) {
                s.send(Replies.text("Hành trang đã đầy"), "refused: bag full");
                return;
            }
            if (bagSlot < 0) {
                Item it = copy(ware);
                it.amount = qty;
                c.inventory.add(it);
                bagSlot = c.inventory.size() - 1;
            } else {
                c.inventory.get(bagSlot).amount += qty;
            }
            slots.add(new int[] {bagSlot, c.inventory.get(bagSlot).amount});
        } else {
            if (c.inventory.size() + qty > PlayerChar.BAG_SLOTS) {
                s.send(Replies.text("Hành trang đã đầy"), "refused: bag full");
                return;
            }
            for (int i = 0; i < qty; i++) {
                c.inventory.add(copy(ware));
                slots.add(new int[] {c.inventory.size() - 1, 1});
            }
        }
        if (nkb) {
            c.nkb -= (int) price;
        } else {
            c.gold -= (int) price;
        }
        Frame r = Frame.reply(-18, sub);
        r.out().writeByte(index);
        for (int[] slot : slots) {
            r.out().writeByte(slot[0]);
            if (ware.type == 8) {
                r.out().writeByte(slot[1]);
            }
        }
        s.send(r, "bought " + qty + " x " + ware.name + " for " + price + (nkb ? " nkb" : " gold"));
        for (int[] slot : slots) {
            if (ware.type != 6) {           // -16 reads a mount as gear: the shop record is complete for mounts
                s.send(itemUpdate(0, slot[0], c.inventory.get(slot[0])), "");
            }
        }
        s.send(nkb ? Replies.nkb(-(int) price) : Replies.gold(-(int) price), nkb ? "nkb=" + c.nkb : "gold=" + c.gold);
    }

    /** The bag slot whose stack of this stackable item can take qty more, or -1. */
    private static int stackFor(PlayerChar c, Item item, int qty) {
        for (int i = 0; i < c.inventory.size(); i++) {
            Item it = c.inventory.get(i);
            if (item.type == 8 && it.type == 8 && it.itemId == item.itemId) {
                return it.amount + qty > MAX_STACK ? -1 : i;
            }
        }
        return -1;
    }

    // -18/2 byte invIndex, short qty -> -18/2 byte invIndex, int gold [byte amount left if stackable]
    private void sell(Session s, Frame f, int index, int qty) throws IOException {
        s.in(f, "sell index=" + index + " qty=" + qty);
        PlayerChar c = s.player;
        Item it = bagItem(c, index);
        qty = checkedQty(s, it, qty, 0);
        if (qty < 0) {
            return;
        }
        int gold = qty * Math.max(1, Math.max(it.value0, it.value1) / 2);
        c.gold += gold;
        it.amount -= qty;
        boolean gone = it.type != 8 || it.amount <= 0;
        if (gone) {
            c.inventory.remove(index);
        }
        Frame r = Frame.reply(-18, 2);
        r.out().writeByte(index);
        r.out().writeInt(gold);
        if (it.type == 8) {
            r.out().writeByte(Math.max(0, it.amount));
        }
        s.send(r, "sold " + qty + " x " + it.name + " for " + gold + " gold=" + c.gold);
        if (gone) {
            s.send(Replies.inventory(c), "bag repacked");
        }
    }

    // -18/0 byte invIndex, byte -1: a stackable is used (-17, -11/0), anything else is worn (-18/0 byte slot, byte invIndex)
    private void useOrEquip(Session s, Frame f, int index, int arg) throws IOException {
        s.in(f, "use index=" + index + " arg=" + arg);
        PlayerChar c = s.player;
        Item it = bagItem(c, index);
        if (it == null) {
            s.send(Replies.text("Vật phẩm không tồn tại"), "refused: empty slot");
            return;
        }
        if (it.requiredLevel > c.level) {
            s.send(Replies.text("Bạn chưa đủ cấp độ để sử dụng " + it.name), "refused: level " + c.level + " < "
                    + it.requiredLevel);
            return;
        }
        if (it.type == 8) {
            it.amount--;
            if (it.amount <= 0) {
                c.inventory.remove(index);
            }
            int heal = it.itemId == 2 ? 0 : Math.min(it.itemId == 3 || it.itemId == 300 ? 200 : POTION_HEAL,
                    c.maxHp - c.hp);
            int mana = it.itemId == 2 ? Math.min(POTION_HEAL, c.maxMp - c.mp) : 0;
            c.hp += heal;
            c.mp += mana;
            int left = Math.max(0, it.amount);
            s.send(Replies.itemGone(index, 0, left), "used " + it.name + ", left " + left);
            s.send(Replies.gain(0, c, heal), "hp=" + c.hp + "/" + c.maxHp);
            if (mana > 0) {
                s.send(Replies.gain(16, c, mana), "mp=" + c.mp + "/" + c.maxMp);
            }
            return;
        }
        int slot = it.type;                  // 0-3/5/7 gear, 4 weapon, 6 mount: the slot of the same number
        Item previous = c.equipment[slot];
        c.equipment[slot] = it;
        if (previous != null) {
            c.inventory.set(index, previous);
        } else {
            c.inventory.remove(index);
        }
        Frame r = Frame.reply(-18, 0);
        r.out().writeByte(previous != null ? slot : -slot);
        r.out().writeByte(index);
        s.send(r, "wears " + it.name + " in slot " + slot + (previous != null ? ", " + previous.name + " to the bag" : ""));
        if (previous == null) {
            s.send(Replies.inventory(c), "bag repacked");
        }
    }

    // -18/1 byte equipIndex -> -18/1 byte invIndex, byte equipIndex
    private void unequip(Session s, Frame f, int slot) throws IOException {
        s.in(f, "unequip slot=" + slot);
        PlayerChar c = s.player;
        if (slot < 0 || slot >= PlayerChar.EQUIP_SLOTS || c.equipment[slot] == null) {
            s.send(Replies.text("Không có vật phẩm để cởi"), "refused: empty slot");
            return;
        }
        if (c.inventory.size() >= PlayerChar.BAG_SLOTS) {
            s.send(Replies.text("Hành trang đã đầy"), "refused: bag full");
            return;
        }
        Item it = c.equipment[slot];
        c.equipment[slot] = null;
        c.inventory.add(it);
        Frame r = Frame.reply(-18, 1);
        r.out().writeByte(c.inventory.size() - 1);
        r.out().writeByte(slot);
        s.send(r, it.name + " to bag slot " + (c.inventory.size() - 1));
    }

    // -18/5 byte from (6 storage -> bag, 0 bag -> storage), byte index (storage: slot + page*40, unsigned), short qty
    //  -> -18/5 byte from, ubyte k, ubyte l [byte amount moved, stackables]: from 6: k bag, l storage; from 0: k storage, l bag
    private void store(Session s, Frame f, int from, int index, int qty) throws IOException {
        s.in(f, "store from=" + from + " index=" + index + " qty=" + qty);
        PlayerChar c = s.player;
        Integer pageObj = storagePage.get(s);
        int page = pageObj == null ? 0 : pageObj;
        Item it = from == LIST_STORAGE ? (index >= 0 && index < c.storagePages * PAGE ? c.storage[index] : null)
                : bagItem(c, index);
        qty = checkedQty(s, it, qty, 0);
        if (qty < 0) {
            return;
        }
        Frame r = Frame.reply(-18, 5);
        r.out().writeByte(from);
        if (from == LIST_STORAGE) {
            int bagSlot = stackFor(c, it, qty);
            if (bagSlot < 0 && c.inventory.size() >= PlayerChar.BAG_SLOTS) {
                s.send(Replies.text("Hành trang đã đầy"), "refused: bag full");
                return;
            }
            if (bagSlot < 0) {
                Item moved = copy(it);
                moved.amount = it.type == 8 ? 0 : it.amount;
                c.inventory.add(moved);
                bagSlot = c.inventory.size() - 1;
            }
            if (it.type == 8) {
                c.inventory.get(bagSlot).amount += qty;
            }
            it.amount -= qty;
            if (it.type != 8 || it.amount <= 0) {
                c.storage[index] = null;
            }
            r.out().writeByte(bagSlot);
            r.out().writeByte(index);
            if (it.type == 8) {
                r.out().writeByte(qty);
            }
            s.send(r, qty + " x " + it.name + " storage " + index + " -> bag " + bagSlot);
            return;
        }
        int storageSlot = -1;
        for (int i = page * PAGE; i < (page + 1) * PAGE && storageSlot < 0; i++) {
            Item stored = c.storage[i];
            if (it.type == 8 && stored != null && stored.type == 8 && stored.itemId == it.itemId && stored.amount + qty <= MAX_STACK) {
                storageSlot = i;
            }
        }
        for (int i = page * PAGE; i < (page + 1) * PAGE && storageSlot < 0; i++) {
            if (c.storage[i] == null) {
                storageSlot = i;
            }
        }
        if (storageSlot < 0) {
            s.send(Replies.text("Kho đã đầy"), "refused: storage page full");
            return;
        }
        if (c.storage[storageSlot] == null) {
            c.storage[storageSlot] = copy(it);
            c.storage[storageSlot].amount = it.type == 8 ? 0 : it.amount;
        }
        if (it.type == 8) {
            c.storage[storageSlot].amount += qty;
        }
        it.amount -= qty;
        boolean gone = it.type != 8 || it.amount <= 0;
        if (gone) {
            c.inventory.remove(index);
        }
        r.out().writeByte(storageSlot);
        r.out().writeByte(index);
        if (it.type == 8) {
            r.out().writeByte(qty);
        }
        s.send(r, qty + " x " + it.name + " bag " + index + " -> storage " + storageSlot);
        if (gone) {
            s.send(Replies.inventory(c), "bag repacked");
        }
    }

    // ---------------------------------------------------------------- -17 drop

    // -17 byte container (0 bag, 6 storage: the index is on the page shown), byte index -> -17 byte index, byte container, byte 0
    private void drop(Session s, Frame f) throws IOException {
        int container = f.in().readByte();
        int index = f.in().readByte();
        s.in(f, "drop container=" + container + " index=" + index);
        PlayerChar c = s.player;
        Item it;
        if (container == LIST_STORAGE) {
            Integer page = storagePage.get(s);
            int at = index + (page == null ? 0 : page) * PAGE;
            it = index >= 0 && index < PAGE ? c.storage[at] : null;
            if (it != null) {
                c.storage[at] = null;
            }
        } else {
            it = bagItem(c, index);
            if (it != null) {
                c.inventory.remove(index);
            }
        }
        if (it == null) {
            s.send(Replies.text("Vật phẩm không tồn tại"), "refused: empty slot");
            return;
        }
        s.send(Replies.itemGone(index, container, 0), "dropped " + it.name);
        if (container != LIST_STORAGE) {
            s.send(Replies.inventory(c), "bag repacked");
        }
    }

    // ---------------------------------------------------------------- -21 durability, -23 repair

    // -21: 7 x short (equipment 0..6), {byte invIndex, short durability}* for the bag's gear and weapons
    private static Frame durabilities(PlayerChar c) throws IOException {
        Frame r = new Frame(-21);
        for (int i = 0; i < 7; i++) {
            r.out().writeShort(c.equipment[i] == null ? 0 : c.equipment[i].durability);
        }
        for (int i = 0; i < c.inventory.size(); i++) {
            Item it = c.inventory.get(i);
            if (wears(it)) {
                r.out().writeByte(i);
                r.out().writeShort(it.durability);
            }
        }
        return r;
    }

    /** Gear and weapons: what has durability, can be repaired and enhanced. */
    private static boolean wears(Item it) {
        return it != null && it.type != 6 && it.type != 8;
    }

    // -23 byte npc, byte container (0 bag, 1 equipment), byte index, bool all, bool quote
    //  quote -> -23 true, int price, byte all(1)/one(0); else -23 false [byte container, byte index] (nothing: all), -11/-2
    private void repair(Session s, Frame f) throws IOException {
        DataInputStream in = f.in();
        int npc = in.readByte();
        int container = in.readByte();
        int index = in.readByte();
        boolean all = in.readBoolean();
        boolean quote = in.readBoolean();
        s.in(f, "repair npc=" + npc + " container=" + container + " index=" + index + " all=" + all + " quote=" + quote);
        PlayerChar c = s.player;
        List<Item> items = new ArrayList<Item>();
        if (all) {
            for (Item it : c.equipment) {
                if (wears(it)) {
                    items.add(it);
                }
            }
            for (Item it : c.inventory) {
                if (wears(it)) {
                    items.add(it);
                }
            }
        } else {
            Item it = container == 1 ? (index >= 0 && index < PlayerChar.EQUIP_SLOTS ? c.equipment[index] : null)
                    : bagItem(c, index);
            if (!wears(it)) {
                s.send(Replies.text("Vật phẩm này không sửa được"), "refused: nothing to repair");
                return;
            }
            items.add(it);
        }
        int price = 0;
        for (Item it : items) {
            price += it.maxDurability - it.durability;
        }
        if (price <= 0) {
            s.send(Replies.text("Đồ của bạn không cần sửa"), "refused: nothing worn");
            return;
        }
        if (quote) {
            Frame r = Frame.reply(-23, 1);
            r.out().writeInt(price);
            r.out().writeByte(all ? 1 : 0);
            s.send(r, "quote " + price);
            return;
        }
        if (price > c.gold) {
            s.send(Replies.text("Bạn không đủ tiền"), "refused: price " + price + " > gold " + c.gold);
            return;
        }
        c.gold -= price;
        for (Item it : items) {
            it.durability = it.maxDurability;
        }
        Frame r = Frame.reply(-23, 0);
        if (!all) {
            r.out().writeByte(container == 1 ? 1 : 0);
            r.out().writeByte(index);
        }
        s.send(r, "repaired " + items.size() + " for " + price);
        s.send(Replies.gold(-price), "gold=" + c.gold);
    }

    // ---------------------------------------------------------------- -42 enhancement

    // -42 byte k (>= 50: equipment[k-50], else bag[k]) -> -42 byte k, short bonus; -11/-2 the price
    private void enhance(Session s, Frame f) throws IOException {
        int slotCode = f.in().readByte();
        s.in(f, "enhance k=" + slotCode);
        PlayerChar c = s.player;
        Item it = slotCode >= 50 ? (slotCode - 50 < PlayerChar.EQUIP_SLOTS ? c.equipment[slotCode - 50] : null) : bagItem(c, slotCode);
        if (it == null) {
            s.send(Replies.text("Bạn chưa chọn vật phẩm"), "refused: empty slot");
            return;
        }
        if (!wears(it)) {
            s.send(Replies.text("Chỉ cường hóa được vũ khí và y trang"), "refused: " + it.name);
            return;
        }
        if (it.enhanceLevel >= MAX_ENHANCE) {
            s.send(Replies.text(it.name + " đã đạt cấp cường hóa tối đa"), "refused: level " + it.enhanceLevel);
            return;
        }
        int price = enhancePrice(it);
        if (price > c.gold) {
            s.send(Replies.text("Bạn cần " + price + " vàng để cường hóa " + it.name), "refused: price " + price);
            return;
        }
        c.gold -= price;
        it.enhanceLevel++;
        it.bonus += 2 + it.bonus / 10;
        Frame r = new Frame(-42);
        r.out().writeByte(slotCode);
        r.out().writeShort(it.bonus);
        s.send(r, it.name + " +" + it.enhanceLevel + " bonus=" + it.bonus);
        s.send(Replies.gold(-price), "gold=" + c.gold);
    }

    static int enhancePrice(Item it) {
        return 50 * (it.enhanceLevel + 1);
    }

    // ---------------------------------------------------------------- -49 breeding, -60 storage, -11/-3 exchange

    // -49 (empty) "Lai thú": the mount worn and another mount in the bag -> the worn one gains a level ("Cấp độ lai"),
    // the other is used up; -3, -15/0, -15/1
    private void breed(Session s, Frame f) throws IOException {
        s.in(f, "breed");
        PlayerChar c = s.player;
        Item worn = c.equipment[6];
        int other = -1;
        for (int i = 0; i < c.inventory.size() && other < 0; i++) {
            if (c.inventory.get(i).type == 6) {
                other = i;
            }
        }
        if (worn == null || other < 0) {
            s.send(Replies.text("Hãy cưỡi một thú và mang thêm một thú khác trong hành trang để lai"),
                    "refused: worn=" + (worn != null) + " other=" + (other >= 0));
            return;
        }
        Item mate = c.inventory.remove(other);
        worn.enhanceLevel++;
        s.send(Replies.text("Lai thú thành công: " + worn.name + " đạt cấp độ lai " + worn.enhanceLevel + " (" + mate.name
                + " đã dùng)"), "bred " + worn.name + " with " + mate.name);
        s.send(Replies.inventory(c), "");
        s.send(Replies.equipment(c), "");
    }

    // -60 (empty) "Mở rộng kho" -> -11/-2 the price, -3
    private void expand(Session s, Frame f) throws IOException {
        s.in(f, "expand storage");
        PlayerChar c = s.player;
        if (c.storagePages >= MAX_STORAGE_PAGES) {
            s.send(Replies.text("Kho của bạn đã mở rộng tối đa"), "refused: pages=" + c.storagePages);
            return;
        }
        if (c.gold < EXPAND_PRICE) {
            s.send(Replies.text("Bạn cần " + EXPAND_PRICE + " vàng để mở rộng kho"), "refused: gold " + c.gold);
            return;
        }
        c.gold -= EXPAND_PRICE;
        c.storagePages++;
        s.send(Replies.gold(-EXPAND_PRICE), "gold=" + c.gold);
        s.send(Replies.text("Kho của bạn đã được mở rộng: " + c.storagePages * PAGE + " ô"), "pages=" + c.storagePages);
    }

    // -11 [-3] int count: "Đổi Ngũ Kỳ Bối", count Ngũ Kỳ Bối -> count * 25 gold: -11/-3, -11/-2
    private void exchange(Session s, Frame f) throws IOException {
        int count = f.in().readInt();
        s.in(f, "exchange nkb=" + count);
        PlayerChar c = s.player;
        if (count <= 0 || count > 100000) {
            s.send(Replies.text("Số lượng không hợp lệ"), "refused: count=" + count);
            return;
        }
        if (count > c.nkb) {
            s.send(Replies.text("Bạn không đủ Ngũ Kỳ Bối"), "refused: nkb " + c.nkb);
            return;
        }
        c.nkb -= count;
        c.gold += count * NKB_GOLD;
        s.send(Replies.nkb(-count), "nkb=" + c.nkb);
        s.send(Replies.gold(count * NKB_GOLD), "gold=" + c.gold);
    }

    // ---------------------------------------------------------------- -26 trade

    static final int TRADE_SLOTS = 16;                 // GameScreen.tradeSlots[side][0..15]; [16] is the money
    static final int BOT_GOLD = 100;                   // what the bot puts in (with one Nhẫn đồng)

    /** One side of a trade: a session, or the bot (session null). */
    static final class Side {
        final Session session;
        final PlayerChar player;
        final int[][] offers = new int[TRADE_SLOTS][];  // {invIndex, qty}; null = free
        final Item[] botWares = new Item[TRADE_SLOTS];  // the bot's offer (copies, not taken from a bag)
        int gold;
        boolean locked;
        boolean confirmed;
        Side other;

        Side(Session session, PlayerChar c) {
            this.session = session;
            this.player = c;
        }

        boolean bot() {
            return session == null;
        }

        int offered(int invIndex) {
            int n = 0;
            for (int[] offer : offers) {
                if (offer != null && offer[0] == invIndex) {
                    n += offer[1];
                }
            }
            return n;
        }
    }

    private final Map<Session, Side> trades = new IdentityHashMap<Session, Side>();
    /** invitee session -> inviter session (between two real players). */
    private final Map<Session, Session> invites = new IdentityHashMap<Session, Session>();

    private void trade(Session s, Frame f) throws IOException {
        DataInputStream in = f.in();
        Side me = trades.get(s);
        switch (f.sub) {
            case 0: {
                int id = in.readInt();
                if (in.available() > 0) {
                    answer(s, f, id, in.readBoolean());
                } else {
                    invite(s, f, id);
                }
                return;
            }
            case 1: {
                int index = in.readByte();
                int qty = in.readShort();
                s.in(f, "trade offer index=" + index + " qty=" + qty);
                offer(s, me, index, qty);
                return;
            }
            case 2: {
                int slot = in.readByte();
                s.in(f, "trade take back slot=" + slot);
                takeBack(s, me, slot);
                return;
            }
            case 8: {
                int gold = in.readInt();
                s.in(f, "trade money " + gold);
                money(s, me, gold);
                return;
            }
            case 3:
                s.in(f, "trade done (lock)");
                lock(s, me, true);
                return;
            case 5:
                s.in(f, "trade not done (unlock)");
                lock(s, me, false);
                return;
            case 4:
                s.in(f, "trade cancel");
                cancel(me, s.player.name + " cancels");
                return;
            case 7:
                s.in(f, "trade confirm");
                confirm(me);
                return;
            default:
                s.in(f, "trade sub " + f.sub + " ignored");
                return;
        }
    }

    private Session sessionOf(World w, int id) {
        for (Session o : w.online()) {
            if (o.inWorld && o.player != null && o.player.id() == id) {
                return o;
            }
        }
        return null;
    }

    // -26 [0] int id: invite. The bot accepts at once and puts in its offer; a player is asked (-26/0 int inviter)
    private void invite(Session s, Frame f, int id) throws IOException {
        s.in(f, "trade invite " + id);
        World w = s.server.world;
        if (trades.containsKey(s)) {
            s.send(Replies.text("Bạn đang giao dịch"), "refused: already trading");
            return;
        }
        if (id == World.BOT_ID) {
            PlayerChar bot = w.bot();
            if (bot.mapId != s.player.mapId || bot.hp <= 0) {
                s.send(tradeAnswer(id, false), "bot not here");
                return;
            }
            Side me = new Side(s, s.player);
            Side other = new Side(null, bot);
            me.other = other;
            other.other = me;
            trades.put(s, me);
            s.send(tradeAnswer(id, true), bot.name + " accepts");
            Item ware = copy(shops.get(LIST_CLOTHES).get(4));   // Nhẫn đồng
            other.botWares[0] = ware;
            other.offers[0] = new int[] {-1, 1};
            s.send(theirOffer(0, 1, ware), bot.name + " offers " + ware.name);
            other.gold = BOT_GOLD;
            Frame goldOffer = Frame.reply(-26, 8);
            goldOffer.out().writeInt(other.gold);
            s.send(goldOffer, bot.name + " offers " + other.gold + " gold");
            other.locked = true;
            s.send(lockFrame(true, false), bot.name + " is done");
            return;
        }
        Session to = sessionOf(w, id);
        if (to == null || to.player.mapId != s.player.mapId || to == s) {
            s.send(Replies.text("Người chơi không ở gần bạn"), "refused: " + id + " not here");
            return;
        }
        if (!to.player.accepts(PlayerChar.TRADE) || trades.containsKey(to)) {
            s.send(tradeAnswer(id, false), to.player.name + " refuses (settings or busy)");
            return;
        }
        invites.put(to, s);
        Frame r = Frame.reply(-26, 0);
        r.out().writeInt(s.player.id());
        to.send(r, "trade invitation from " + s.player.name);
    }

    // -26 [0] int inviter, bool yes: a player's answer -> the inviter gets -26/0 int id, bool
    private void answer(Session s, Frame f, int id, boolean yes) throws IOException {
        s.in(f, "trade answer to " + id + " " + (yes ? "yes" : "no"));
        Session from = invites.remove(s);
        if (from == null || from.player == null || from.player.id() != id || from.isClosed()) {
            return;
        }
        if (yes && !trades.containsKey(from) && !trades.containsKey(s)) {
            Side inviter = new Side(from, from.player);
            Side invitee = new Side(s, s.player);
            inviter.other = invitee;
            invitee.other = inviter;
            trades.put(from, inviter);
            trades.put(s, invitee);
        } else {
            yes = false;
        }
        from.send(tradeAnswer(s.player.id(), yes), s.player.name + (yes ? " accepts" : " refuses"));
    }

    // -26 [1] byte invIndex, short qty -> -26/1 byte slot, byte invIndex, byte qty (own side);
    // the other side gets -26/1 byte 17+slot, byte qty, the typed record
    private void offer(Session s, Side me, int index, int qty) throws IOException {
        if (me == null) {
            return;
        }
        Item it = bagItem(me.player, index);
        qty = checkedQty(s, it, qty, me.offered(index));
        if (qty < 0) {
            return;
        }
        if (me.locked) {
            s.send(Replies.text("Hãy hủy xác nhận trước khi thay đổi"), "refused: locked");
            return;
        }
        int slot = -1;
        for (int i = 0; i < TRADE_SLOTS && slot < 0; i++) {
            if (me.offers[i] == null) {
                slot = i;
            }
        }
        if (slot < 0) {
            s.send(Replies.text("Không thể giao dịch thêm vật phẩm"), "refused: no trade slot");
            return;
        }
        me.offers[slot] = new int[] {index, qty};
        Frame r = Frame.reply(-26, 1);
        r.out().writeByte(slot);
        r.out().writeByte(index);
        r.out().writeByte(qty);
        s.send(r, "offers " + qty + " x " + it.name + " in slot " + slot);
        Item shown = copy(it);
        shown.amount = qty;
        toOther(me, theirOffer(slot, qty, shown), me.player.name + " offers " + it.name);
        unlockOther(me);
    }

    // -26 [2] byte slot -> -26/2 byte slot, byte invIndex (own); -26/2 byte 17+slot (the other side)
    private void takeBack(Session s, Side me, int slot) throws IOException {
        if (me == null || slot < 0 || slot >= TRADE_SLOTS || me.offers[slot] == null || me.locked) {
            return;
        }
        int index = me.offers[slot][0];
        me.offers[slot] = null;
        Frame r = Frame.reply(-26, 2);
        r.out().writeByte(slot);
        r.out().writeByte(index);
        s.send(r, "takes back slot " + slot);
        Frame forOther = Frame.reply(-26, 2);
        forOther.out().writeByte(TRADE_SLOTS + 1 + slot);
        toOther(me, forOther, me.player.name + " takes back slot " + slot);
        unlockOther(me);
    }

    // -26 [8] int gold -> the other side gets -26/8 int gold
    private void money(Session s, Side me, int gold) throws IOException {
        if (me == null) {
            return;
        }
        if (gold < 0 || gold > me.player.gold) {
            s.send(Replies.text("Số tiền bạn nhập lớn hơn số tiền hiện có"), "refused: gold " + gold);
            return;
        }
        me.gold = gold;
        Frame r = Frame.reply(-26, 8);
        r.out().writeInt(gold);
        toOther(me, r, me.player.name + " offers " + gold + " gold");
        unlockOther(me);
    }

    // -26 [3] lock ("Giao dịch": done) -> -26/3 bool mine to both; both done -> -26/7 (the final question) to both.
    // -26 [5] unlock ("Hủy giao dịch") -> -26/5 bool mine to both
    private void lock(Session s, Side me, boolean done) throws IOException {
        if (me == null) {
            return;
        }
        me.locked = done;
        me.confirmed = false;
        s.send(lockFrame(done, true), done ? "done" : "not done");
        toOther(me, lockFrame(done, false), me.player.name + (done ? " is done" : " is not done"));
        if (done && me.other.locked) {
            s.send(Frame.reply(-26, 7), "both done: confirm?");
            toOther(me, Frame.reply(-26, 7), "both done: confirm?");
        }
    }

    // -26 [7] "Đồng ý" on the final question; when both agreed the goods change hands: -26/6, -11/-2, -15/0 to each
    private void confirm(Side me) throws IOException {
        if (me == null || !me.locked || !me.other.locked) {
            return;
        }
        me.confirmed = true;
        if (me.other.bot()) {
            me.other.confirmed = true;
        }
        if (!me.other.confirmed) {
            return;
        }
        Side other = me.other;
        String why = check(me, other);
        if (why == null) {
            why = check(other, me);
        }
        if (why != null) {
            end(me);
            sendTo(me, Replies.text(why), "trade failed: " + why);
            sendTo(other, Replies.text(why), "trade failed: " + why);
            cancelled(me, other.player.name);
            cancelled(other, me.player.name);
            return;
        }
        List<Item> given = take(me);
        List<Item> received = take(other);
        give(me, received);
        give(other, given);
        me.player.gold += other.gold - me.gold;
        other.player.gold += me.gold - other.gold;
        end(me);
        finished(me);
        finished(other);
    }

    /** Why the giver cannot hand over its offer or the taker cannot take it, or null. */
    private static String check(Side giver, Side taker) {
        if (giver.gold > giver.player.gold) {
            return giver.player.name + " không đủ tiền";
        }
        int incoming = 0;
        for (int i = 0; i < TRADE_SLOTS; i++) {
            if (giver.offers[i] != null) {
                incoming++;
                if (!giver.bot() && (bagItem(giver.player, giver.offers[i][0]) == null || giver.offered(giver.offers[i][0])
                        > giver.player.inventory.get(giver.offers[i][0]).amount)) {
                    return "Vật phẩm giao dịch không còn";
                }
            }
        }
        if (!taker.bot() && taker.player.inventory.size() + incoming > PlayerChar.BAG_SLOTS) {
            return "Hành trang của " + taker.player.name + " không đủ chỗ";
        }
        return null;
    }

    /** Takes the offered goods out of the giver's bag (the bot's offer is made for the trade). */
    private static List<Item> take(Side giver) {
        List<Item> goods = new ArrayList<Item>();
        List<Item> emptied = new ArrayList<Item>();
        for (int i = 0; i < TRADE_SLOTS; i++) {
            int[] offer = giver.offers[i];
            if (offer == null) {
                continue;
            }
            if (giver.bot()) {
                goods.add(giver.botWares[i]);
                continue;
            }
            Item it = giver.player.inventory.get(offer[0]);
            Item part = copy(it);
            part.amount = it.type == 8 ? offer[1] : it.amount;
            it.amount -= part.amount;
            if (it.amount <= 0 || it.type != 8) {
                emptied.add(it);
            }
            goods.add(part);
        }
        for (Item it : emptied) {
            giver.player.inventory.remove(it);
        }
        return goods;
    }

    private static void give(Side taker, List<Item> goods) {
        for (Item it : goods) {
            int bagSlot = stackFor(taker.player, it, it.amount);
            if (bagSlot >= 0) {
                taker.player.inventory.get(bagSlot).amount += it.amount;
            } else if (taker.player.inventory.size() < PlayerChar.BAG_SLOTS) {
                taker.player.inventory.add(it);
            }
        }
    }

    private void finished(Side side) throws IOException {
        if (side.bot()) {
            return;
        }
        side.session.send(Frame.reply(-26, 6), "trade done with " + side.other.player.name);
        if (side.gold != 0) {
            side.session.send(Replies.gold(-side.gold), "gave " + side.gold + " gold");   // -26/6 adds what the other side gave
        }
        side.session.send(Replies.inventory(side.player), "bag after the trade");
    }

    // -26 [4]: cancel -> the other side gets -26/4 UTF name (its panel closes); the bag is sent again to both
    private void cancel(Side me, String note) throws IOException {
        if (me == null) {
            return;
        }
        end(me);
        cancelled(me.other, me.player.name);
        if (!me.bot()) {
            me.session.send(Replies.inventory(me.player), note + ": bag back");
        }
    }

    private void cancelled(Side side, String byName) throws IOException {
        if (side.bot()) {
            return;
        }
        Frame r = Frame.reply(-26, 4);
        r.out().writeUTF(byName);
        side.session.send(r, byName + " cancelled");
        side.session.send(Replies.inventory(side.player), "bag back");
    }

    private void end(Side me) {
        if (!me.bot()) {
            trades.remove(me.session);
        }
        if (!me.other.bot()) {
            trades.remove(me.other.session);
        }
    }

    /** A change of an offer makes the other side "not done" again (the bot stays done: it takes anything). */
    private void unlockOther(Side me) throws IOException {
        Side other = me.other;
        if (other.locked && !other.bot()) {
            other.locked = false;
            other.confirmed = false;
            other.session.send(lockFrame(false, true), "not done: the offer changed");
            me.session.send(lockFrame(false, false), other.player.name + " is not done");
        }
    }

    private void toOther(Side me, Frame f, String note) {
        sendTo(me.other, f, note);
    }

    private static void sendTo(Side side, Frame f, String note) {
        if (!side.bot()) {
            side.session.send(f, note);
        }
    }

    /** -26/0 int id, bool accepted (the answer to an invitation). */
    private static Frame tradeAnswer(int id, boolean yes) throws IOException {
        Frame r = Frame.reply(-26, 0);
        r.out().writeInt(id);
        r.out().writeBoolean(yes);
        return r;
    }

    /** -26/1 byte 17+slot, byte amount, the typed record (the other side's offer). */
    private static Frame theirOffer(int slot, int qty, Item it) throws IOException {
        Frame r = Frame.reply(-26, 1);
        r.out().writeByte(TRADE_SLOTS + 1 + slot);
        r.out().writeByte(qty);
        it.writeInventory(r.out());
        return r;
    }

    /** -26/3 (done) or -26/5 (not done), bool mine. */
    private static Frame lockFrame(boolean done, boolean mine) throws IOException {
        Frame r = Frame.reply(-26, done ? 3 : 5);
        r.out().writeBoolean(mine);
        return r;
    }

    // ---------------------------------------------------------------- helpers

    static Item bagItem(PlayerChar c, int index) {
        return index >= 0 && index < c.inventory.size() ? c.inventory.get(index) : null;
    }

    /** The quantity a request moves (1 for what does not stack), or -1 after refusing a missing item or a quantity
     *  that is not there (the amount less what is offered already). */
    private static int checkedQty(Session s, Item it, int qty, int offered) throws IOException {
        if (it == null) {
            s.send(Replies.text("Vật phẩm không tồn tại"), "refused: empty slot");
            return -1;
        }
        if (it.type != 8) {
            qty = 1;
        }
        if (qty <= 0 || qty + offered > it.amount) {
            s.send(Replies.text("Số lượng không hợp lệ"), "refused: qty=" + qty);
            return -1;
        }
        return qty;
    }

    /** -16 byte container (0 bag), byte slot, then the typed record (the -15/0 layout; not for mounts). */
    static Frame itemUpdate(int container, int slot, Item it) throws IOException {
        Frame r = new Frame(-16);
        r.out().writeByte(container);
        r.out().writeByte(slot);
        it.writeInventory(r.out());
        return r;
    }

    static Item copy(Item original) {
        Item it = new Item();
        it.type = original.type;
        it.itemId = original.itemId;
        it.name = original.name;
        it.imageId = original.imageId;
        it.index = original.index;
        it.race = original.race;
        it.socket = original.socket;
        it.requiredLevel = original.requiredLevel;
        it.category = original.category;
        it.durability = original.durability;
        it.maxDurability = original.maxDurability;
        it.value0 = original.value0;
        it.value1 = original.value1;
        it.amount = original.amount;
        it.timeUnit = original.timeUnit;
        it.kind = original.kind;
        it.bonus = original.bonus;
        it.enhanceLevel = original.enhanceLevel;
        it.repairCost = original.repairCost;
        it.extraText = original.extraText;
        it.extraSeconds = original.extraSeconds;
        return it;
    }

    private static Item stack(int id, String name, int image, int gold, int nkb) {
        Item it = new Item();
        it.type = 8;
        it.itemId = id;
        it.name = name;
        it.imageId = image;
        it.value0 = gold;
        it.value1 = nkb;
        return it;
    }

    private static Item weapon(int id, String name, int bonus, int level, int gold, int nkb) {
        Item it = new Item();
        it.type = 4;
        it.kind = 4;
        it.itemId = id;
        it.name = name;
        it.imageId = World.WEAPON_IMAGE_ID;
        it.index = 0;
        it.bonus = bonus;
        it.requiredLevel = level;
        it.durability = it.maxDurability = 200;
        it.value0 = gold;
        it.value1 = nkb;
        return it;
    }

    private static Item gear(int id, String name, int kind, int index, int bonus, int gold, int nkb) {
        Item it = new Item();
        it.type = kind;
        it.kind = kind;
        it.itemId = id;
        it.name = name;
        it.imageId = 14 + kind % 3;
        it.index = index;
        it.bonus = bonus;
        it.value0 = gold;
        it.value1 = nkb;
        return it;
    }

    private static Item mount(int id, String name, int gold, int nkb) {
        Item it = new Item();
        it.type = 6;
        it.kind = 6;
        it.itemId = id;              // the client's PetCard index (0..7): Character.setMount(itemId)
        it.name = name;
        it.imageId = id;             // iconPet.png frame
        it.value0 = gold;
        it.value1 = nkb;
        return it;
    }
}
