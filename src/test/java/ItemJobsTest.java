import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import server.Item;
import server.PlayerChar;
import server.Replies;
import server.Session;
import server.World;

/**
 * Jobs 11-16 and 22 (issue 10) through the client's own screens and keys against the stand-in server
 * (stubs/server/ItemJobs.java). Each test plays a new character: 1000 gold, 20 Ngũ Kỳ Bối, 5 "Bình máu nhỏ" in bag
 * slot 0 and a worn wooden weapon (durability 60/100) in equipment slot 4. NPCs stand on map 1 at x = tile * 32 + 16.
 */
public class ItemJobsTest {
    static final int BA_REN = 0, ONG_GIU = 4, THO_CA = 6, MA_PHU = 8;
    static int users;

    @BeforeClass
    public static void startClient() throws Exception {
        ClientRun.start();
        ClientRun.server.logging = Boolean.getBoolean("items.log");
    }

    // ------------------------------------------------------------------ the jobs

    @Test
    public void job11UseEquipUnequipDrop() throws Exception {
        String me = play("tui");
        give(me, hat());                                   // bag slot 1 (the server sends the bag again)
        assertTrue(ClientRun.waitFor(() -> "Nón vải".equals(str(bag(1), "name")), 3000));
        ClientRun.openMainMenu();
        ClientRun.menu("Nhân vật");
        ClientRun.menu("Hành trang");
        assertEquals(0, gs("screenState"));
        keys(ClientRun.DOWN, 5);                            // equipment 0 -> 1 -> 2 -> 3 -> 8 -> bag slot 1
        keys(ClientRun.LEFT, 1);                            // bag slot 0: the potions
        assertEquals("Sử dụng", label("centerCommand"));
        ClientRun.key(ClientRun.FIRE);                      // -18/0 -> -17 (one used), -11/0
        assertTrue(ClientRun.waitFor(() -> num(bag(0), "amount") == 4, 3000));
        keys(ClientRun.RIGHT, 1);                           // the hat: "Sử dụng" wears it (-18/0)
        ClientRun.key(ClientRun.FIRE);
        assertTrue(ClientRun.waitFor(() -> "Nón vải".equals(str(equip(0), "name")) && num(bag(1), "itemId") == -1, 3000));
        keys(ClientRun.UP, 5);                              // bag 1 -> equipment 8 -> 3 -> 2 -> 1 -> 0
        assertEquals("Cởi bỏ", label("centerCommand"));
        ClientRun.key(ClientRun.FIRE);                      // -18/1
        assertTrue(ClientRun.waitFor(() -> num(equip(0), "itemId") == -1 && "Nón vải".equals(str(bag(1), "name")), 3000));
        keys(ClientRun.DOWN, 5);
        assertEquals("Vứt bỏ", label("leftCommand"));
        ClientRun.key(ClientRun.LEFT_SOFT);
        assertTrue(waitPrompt("Nón vải sẽ được vứt bỏ ra khỏi hành trang của bạn. Bạn có đồng ý không?"));
        ClientRun.key(ClientRun.LEFT_SOFT);                 // -17
        assertTrue(ClientRun.waitFor(() -> num(bag(1), "itemId") == -1 && server(me).inventory.size() == 1, 3000));
        back();
    }

    @Test
    public void job12BuySellRepair() throws Exception {
        String me = play("ren");
        npcMenu(BA_REN, "Giao dịch");                       // -15/3 the weapons
        assertEquals(100, gs("screenState"));
        assertEquals("Mua", label("centerCommand"));        // Kiếm sắt, 200 gold
        ClientRun.key(ClientRun.FIRE);                      // the quantity box, "1"
        ClientRun.key(ClientRun.FIRE);                      // -18/3, -16, -11/-2
        assertTrue(ClientRun.waitFor(() -> "Kiếm sắt".equals(str(bag(1), "name")) && stat(0) == 800, 3000));
        keys(ClientRun.DOWN, 5);                            // the own bag, slot 0: the potions
        assertEquals("Bán", label("centerCommand"));
        ClientRun.key(ClientRun.FIRE);
        ClientRun.typeText("2");
        ClientRun.key(ClientRun.FIRE);                      // -18/2: 2 x 5 gold
        assertTrue(ClientRun.waitFor(() -> num(bag(0), "amount") == 3 && stat(0) == 810, 3000));
        back();
        npcMenu(BA_REN, "Sửa đồ");                          // state 12: the worn weapon, 60/100
        assertEquals(12, gs("screenState"));
        keys(ClientRun.RIGHT, 1);                           // equipment 4
        assertEquals("Sửa đồ", label("centerCommand"));
        ClientRun.key(ClientRun.FIRE);                      // -23 quote
        assertTrue(waitPrompt("Đồ sẽ được sửa với giá là 40 vàng. Bạn có đồng ý không?"));
        ClientRun.key(ClientRun.LEFT_SOFT);                 // -23 repair, -11/-2
        assertTrue(waitPrompt("Bạn đã sửa đồ thành công"));
        assertEquals(100, ((int[]) ClientRun.get(equip(4), "durability"))[0]);
        assertTrue(ClientRun.waitFor(() -> stat(0) == 770, 3000));
        ClientRun.key(ClientRun.FIRE);
        assertEquals(100, server(me).equipment[4].durability);
        back();
    }

    @Test
    public void job13StorageBothWaysDropExpand() throws Exception {
        String me = play("kho");
        npcMenu(ONG_GIU, "Giao dịch");                      // -15/6: page 0 of 1, empty
        assertEquals(100, gs("screenState"));
        assertEquals(1, gs("formatVersion"));
        keys(ClientRun.DOWN, 5);                            // bag slot 0: "Chuyển" into storage
        assertEquals("Chuyển", label("centerCommand"));
        ClientRun.key(ClientRun.FIRE);
        ClientRun.typeText("2");
        ClientRun.key(ClientRun.FIRE);                      // -18/5 from 0
        assertTrue(ClientRun.waitFor(() -> num(shelf(0), "amount") == 2 && num(bag(0), "amount") == 3, 3000));
        keys(ClientRun.UP, 5);                              // storage slot 32 -> 24 -> 16 -> 8 -> 0
        assertEquals("Chuyển", label("centerCommand"));
        ClientRun.key(ClientRun.FIRE);
        ClientRun.typeText("1");
        ClientRun.key(ClientRun.FIRE);                      // -18/5 from 6
        assertTrue(ClientRun.waitFor(() -> num(shelf(0), "amount") == 1 && num(bag(0), "amount") == 4, 3000));
        assertEquals("Vứt bỏ", label("leftCommand"));
        ClientRun.key(ClientRun.LEFT_SOFT);
        assertTrue(waitPrompt("Bình máu nhỏ sẽ được vứt bỏ ra khỏi Kho của bạn. Bạn có đồng ý không?"));
        ClientRun.key(ClientRun.LEFT_SOFT);                 // -17 from 6
        assertTrue(ClientRun.waitFor(() -> num(shelf(0), "itemId") == -1 && server(me).storage[0] == null, 3000));
        back();
        npcMenu(ONG_GIU, "Mở rộng kho");                    // -60 -> -11/-2, -3
        assertTrue(waitPrompt("Kho của bạn đã được mở rộng: 80 ô"));
        assertTrue(ClientRun.waitFor(() -> stat(0) == 900, 3000));
        ClientRun.key(ClientRun.FIRE);
        assertEquals(2, server(me).storagePages);
    }

    @Test
    public void job14PremiumShopAndExchange() throws Exception {
        play("ngu");
        mainMenu("Ngũ Trân Các", "Mua đồ");                 // -15/7 -> state 13
        assertEquals(13, gs("screenState"));
        ClientRun.waitFor(() -> ClientRun.get(gsObj(), "itemSlots") != null, 3000);
        keys(ClientRun.RIGHT, 1);
        keys(ClientRun.LEFT, 1);                            // item 0: Bình máu thần, 2 Ngũ Kỳ Bối
        assertEquals("Mua", label("centerCommand"));
        ClientRun.key(ClientRun.FIRE);
        ClientRun.key(ClientRun.FIRE);                      // -18/4, -16, -11/-3
        assertTrue(ClientRun.waitFor(() -> "Bình máu thần".equals(str(bag(1), "name")) && stat(1) == 18, 3000));
        back();
        mainMenu("Ngũ Trân Các", "Đổi Ngũ Kỳ Bối");         // state 20: 1 Ngũ Kỳ Bối = 25 gold
        assertEquals(20, gs("screenState"));
        ClientRun.key(ClientRun.RIGHT_SOFT);                // "Xóa" the 1
        ClientRun.typeText("4");
        ClientRun.key(ClientRun.FIRE);                      // -11/-3 -> -11/-3, -11/-2
        assertTrue(ClientRun.waitFor(() -> stat(1) == 14 && stat(0) == 1100, 3000));
        assertEquals(-1, gs("screenState"));
    }

    @Test
    public void job15EnhanceTheWeapon() throws Exception {
        String me = play("cuong");
        npcMenu(THO_CA, "Cường hóa");                       // state 18
        assertEquals(18, gs("screenState"));
        keys(ClientRun.RIGHT, 1);                           // equipment 4, the weapon
        assertEquals("Cường hóa", label("centerCommand"));
        ClientRun.key(ClientRun.FIRE);                      // 121 -> confirmSelection -> -42 byte 54
        assertTrue(waitPrompt("Bạn đã cường hóa thành công"));
        assertEquals(1, num(equip(4), "enhanceLevel"));
        assertEquals(7L, ClientRun.get(equip(4), "bonus"));
        assertTrue(ClientRun.waitFor(() -> stat(0) == 950, 3000));
        assertEquals(1, server(me).equipment[4].enhanceLevel);
        ClientRun.key(ClientRun.FIRE);
        back();
    }

    @Test
    public void job16BuyRideBreed() throws Exception {
        String me = play("ngua");
        npcMenu(MA_PHU, "Giao dịch");                       // -15/8 the mounts
        ClientRun.key(ClientRun.FIRE);
        ClientRun.key(ClientRun.FIRE);                      // Ngựa nâu, 300
        assertTrue(ClientRun.waitFor(() -> "Ngựa nâu".equals(str(bag(1), "name")), 3000));
        keys(ClientRun.RIGHT, 1);
        ClientRun.key(ClientRun.FIRE);
        ClientRun.key(ClientRun.FIRE);                      // Ngựa trắng, 500
        assertTrue(ClientRun.waitFor(() -> "Ngựa trắng".equals(str(bag(2), "name")) && stat(0) == 200, 3000));
        back();
        ClientRun.openMainMenu();
        ClientRun.menu("Nhân vật");
        ClientRun.menu("Hành trang");
        keys(ClientRun.DOWN, 5);                            // bag slot 1: Ngựa nâu
        ClientRun.key(ClientRun.FIRE);                      // "Sử dụng": -18/0 slot 6, the character rides
        assertTrue(ClientRun.waitFor(() -> "Ngựa nâu".equals(str(equip(6), "name")), 3000));
        assertEquals(0, num(ClientRun.get(ClientRun.instance("Character"), "animator"), "itemId"));
        back();
        npcMenu(MA_PHU, "Lai thú");                         // -49
        assertTrue(waitPrompt("Lai thú thành công: Ngựa nâu đạt cấp độ lai 1 (Ngựa trắng đã dùng)"));
        ClientRun.key(ClientRun.FIRE);
        assertTrue(ClientRun.waitFor(() -> num(equip(6), "enhanceLevel") == 1 && num(bag(1), "itemId") == -1, 3000));
        assertEquals(1, server(me).inventory.size());
    }

    @Test
    public void job22TradeWithTheBot() throws Exception {
        String me = play("doi");
        playerMenu("Giao dịch");                            // -26/0 -> the bot accepts, offers, is done
        assertTrue(ClientRun.waitFor(() -> gs("screenState") == 6 && gs("capacity") == 2, 3000));
        assertEquals("Nhẫn đồng", str(tradeSlot(1, 0), "name"));
        assertEquals(100, scores()[1]);
        keys(ClientRun.DOWN, 4);                            // the money cell
        assertEquals("Nhập tiền", label("centerCommand"));
        ClientRun.key(ClientRun.FIRE);
        ClientRun.typeText("50");
        ClientRun.key(ClientRun.FIRE);                      // -26/8
        assertEquals(50, scores()[0]);
        keys(ClientRun.DOWN, 1);                            // bag slot 0
        assertEquals("Chọn", label("leftCommand"));
        ClientRun.key(ClientRun.LEFT_SOFT);
        ClientRun.typeText("2");
        ClientRun.key(ClientRun.FIRE);                      // -26/1
        assertTrue(ClientRun.waitFor(() -> num(tradeSlot(0, 0), "amount") == 2 && num(bag(0), "amount") == 3, 3000));
        keys(ClientRun.UP, 2);                              // money cell, then the own offer
        assertEquals("Giao dịch", label("centerCommand"));
        ClientRun.key(ClientRun.FIRE);                      // -26/3 -> -26/3, -26/7
        assertTrue(waitPrompt("Kiểm tra vật phẩm và xác nhận giao dịch"));
        assertEquals(2, gs("frameLimit"));
        ClientRun.key(ClientRun.LEFT_SOFT);                 // "Đồng ý": -26/7 -> -26/6, -11/-2, -15/0
        assertTrue(waitPrompt("Giao dịch thành công"));
        ClientRun.key(ClientRun.FIRE);
        assertTrue(ClientRun.waitFor(() -> stat(0) == 1050 && "Nhẫn đồng".equals(str(bag(1), "name")), 3000));
        assertEquals(3, num(bag(0), "amount"));
        assertEquals(1050, server(me).gold);
    }

    // ------------------------------------------------------------------ the rules the jobs rest on

    /** Buying: a quantity of 0 goes to the server, which refuses it; more than the gold buys is refused by the client. */
    @Test
    public void shopRefusesQuantityZeroAndTooLittleGold() throws Exception {
        String me = play("mua");
        npcMenu(BA_REN, "Giao dịch");
        ClientRun.key(ClientRun.FIRE);                      // the quantity box, "1"
        ClientRun.key(ClientRun.RIGHT_SOFT);                // "Xóa"
        ClientRun.typeText("0");
        ClientRun.key(ClientRun.FIRE);
        assertTrue(waitPrompt("Số lượng không hợp lệ"));
        ClientRun.key(ClientRun.FIRE);
        ClientRun.key(ClientRun.FIRE);                      // "Mua" again
        ClientRun.typeText("9");                            // "19" x 200 gold
        ClientRun.key(ClientRun.FIRE);
        assertTrue(waitPrompt("Số tiền của bạn không đủ"));
        ClientRun.key(ClientRun.FIRE);
        ClientRun.key(ClientRun.LEFT_SOFT);                 // closes the quantity box (72)
        assertEquals(1000, stat(0));
        assertEquals(1000, server(me).gold);
        assertEquals(1, server(me).inventory.size());
        back();
    }

    /** A weapon above the character's level is bought but not worn: the server refuses "Sử dụng". */
    @Test
    public void equipNeedsTheLevel() throws Exception {
        String me = play("cap");
        npcMenu(BA_REN, "Giao dịch");
        keys(ClientRun.RIGHT, 2);                           // Kiếm thép, level 10, 900 gold
        ClientRun.key(ClientRun.FIRE);
        ClientRun.key(ClientRun.FIRE);
        assertTrue(ClientRun.waitFor(() -> "Kiếm thép".equals(str(bag(1), "name")), 3000));
        back();
        ClientRun.openMainMenu();
        ClientRun.menu("Nhân vật");
        ClientRun.menu("Hành trang");
        keys(ClientRun.DOWN, 5);
        ClientRun.key(ClientRun.FIRE);
        assertTrue(waitPrompt("Bạn chưa đủ cấp độ để sử dụng Kiếm thép"));
        ClientRun.key(ClientRun.FIRE);
        assertEquals("Kiếm thép", str(bag(1), "name"));
        assertEquals(World.WEAPON_ITEM_ID + server(me).classId, server(me).equipment[4].itemId);   // still the wooden one
        back();
    }

    /** The quantity box of a move: empty or more than there is, its prompt's OK opens the box again. */
    @Test
    public void storageQuantityPromptsAskAgain() throws Exception {
        play("dem");
        npcMenu(ONG_GIU, "Giao dịch");
        keys(ClientRun.DOWN, 5);
        ClientRun.key(ClientRun.FIRE);                      // the box, empty
        ClientRun.key(ClientRun.FIRE);
        assertTrue(waitPrompt("Bạn chưa nhập số lượng"));
        ClientRun.key(ClientRun.FIRE);                      // OK: the box again
        assertTrue(ClientRun.waitFor(() -> "Prompt".equals(overlay()), 3000));
        ClientRun.typeText("9");
        ClientRun.key(ClientRun.FIRE);
        assertTrue(waitPrompt("Số lượng nhập lớn hơn số lượng vật phẩm hiện có"));
        ClientRun.key(ClientRun.FIRE);
        assertTrue(ClientRun.waitFor(() -> "Prompt".equals(overlay()), 3000));
        ClientRun.typeText("5");
        ClientRun.key(ClientRun.FIRE);                      // the whole stack: the bag slot empties
        assertTrue(ClientRun.waitFor(() -> num(shelf(0), "amount") == 5 && num(bag(0), "itemId") == -1, 3000));
        back();
    }

    /** Exchanging more Ngũ Kỳ Bối than the character has: the server refuses and nothing changes. */
    @Test
    public void exchangeNeedsTheNkb() throws Exception {
        play("doibo");
        mainMenu("Ngũ Trân Các", "Đổi Ngũ Kỳ Bối");
        ClientRun.key(ClientRun.RIGHT_SOFT);
        ClientRun.typeText("21");
        ClientRun.key(ClientRun.FIRE);
        assertTrue(waitPrompt("Bạn không đủ Ngũ Kỳ Bối"));
        ClientRun.key(ClientRun.FIRE);
        assertEquals(20, stat(1));
        assertEquals(1000, stat(0));
    }

    /** "Hủy bỏ" on the final question cancels the trade: the panel closes, the offered potions come back. */
    @Test
    public void tradeCancelGivesTheOfferBack() throws Exception {
        String me = play("huy");
        playerMenu("Giao dịch");
        assertTrue(ClientRun.waitFor(() -> gs("screenState") == 6, 3000));
        keys(ClientRun.DOWN, 5);
        ClientRun.key(ClientRun.LEFT_SOFT);
        ClientRun.typeText("3");
        ClientRun.key(ClientRun.FIRE);
        assertTrue(ClientRun.waitFor(() -> num(bag(0), "amount") == 2, 3000));
        keys(ClientRun.UP, 2);
        ClientRun.key(ClientRun.FIRE);
        assertTrue(waitPrompt("Kiểm tra vật phẩm và xác nhận giao dịch"));
        ClientRun.key(ClientRun.RIGHT_SOFT);                // "Hủy bỏ": back (68) -> -26/4 -> the bag again
        assertTrue(ClientRun.waitFor(() -> gs("screenState") == -1 && num(bag(0), "amount") == 5, 3000));
        assertEquals(1000, stat(0));
        assertEquals(5, server(me).inventory.get(0).amount);
    }

    // ------------------------------------------------------------------ helpers

    /** Enters the game with a new character; returns its name (letters only). */
    static String play(String prefix) throws Exception {
        int n = users++;
        String name = prefix + (char) ('a' + n % 26) + (char) ('a' + (int) (System.nanoTime() / 1000 % 26));
        ClientRun.enterGame("it" + name, "secret", name);
        return name;
    }

    static PlayerChar server(String name) throws Exception {
        return ClientRun.server.world.find("it" + name).chars.get(0);
    }

    /** Test fixture: puts an item into the character's bag on the server and sends the bag (-15/0). */
    static void give(String name, Item it) throws Exception {
        World w = ClientRun.server.world;
        PlayerChar c = server(name);
        synchronized (w) {
            c.inventory.add(it);
        }
        for (Session s : w.online()) {
            if (s.player == c) {
                s.send(Replies.inventory(c), "test: " + it.name);
            }
        }
    }

    /** "Nón vải" as Cô May sells it: gear kind 0 (equipment slot 0). */
    static Item hat() {
        Item it = new Item();
        it.itemId = 200;
        it.name = "Nón vải";
        it.imageId = 14;
        it.index = 1;
        it.bonus = 2;
        it.value0 = 80;
        return it;
    }

    /** Walks (holding left or right) until the character stands within 16 px of x. */
    static void walkTo(int x) throws Exception {
        Object me = ClientRun.instance("Character");
        Object canvas = ClientRun.get("GameCanvas", "instance");
        int key = x > (Integer) ClientRun.get(me, "frameX") ? ClientRun.RIGHT : ClientRun.LEFT;
        ClientRun.call(canvas, "keyPressed", key);
        ClientRun.waitFor(() -> Math.abs((Integer) ClientRun.get(me, "frameX") - x) < 16, 20000);
        ClientRun.call(canvas, "keyReleased", key);
        Thread.sleep(300);
    }

    /** Walks up to the NPC of this template, moves the focus to it (right soft key) and chooses in its menu. */
    static void npcMenu(int template, String item) throws Exception {
        walkTo(template * 3 * 32 + 7 * 32 + 16 - 40);
        for (int i = 0; i < 14 && focusedNpc() != template; i++) {
            ClientRun.key(ClientRun.RIGHT_SOFT);
        }
        assertEquals(template, focusedNpc());
        ClientRun.key(ClientRun.FIRE);
        ClientRun.menu(item);
        ClientRun.waitFor(() -> gs("screenState") != -1 || ClientRun.dialogText() != null, 3000);
        waitNoNotice();
    }

    /** Focuses the bot and chooses in its player menu. */
    static void playerMenu(String item) throws Exception {
        assertTrue(ClientRun.waitFor(() -> ClientRun.call("GameScreen", "findCharacter", World.BOT_ID) != null, 5000));
        for (int i = 0; i < 14 && !"Character".equals(focusedClass()); i++) {
            ClientRun.key(ClientRun.RIGHT_SOFT);
        }
        ClientRun.key(ClientRun.FIRE);
        ClientRun.menu(item);
    }

    static void mainMenu(String item, String sub) throws Exception {
        ClientRun.openMainMenu();
        ClientRun.menu(item);
        ClientRun.menu(sub);
        waitNoNotice();
    }

    static int focusedNpc() throws Exception {
        Object e = focused();
        return e != null && e.getClass().getName().equals("Npc") ? ((Number) ClientRun.get(e, "templateId")).intValue() : -1;
    }

    static String focusedClass() throws Exception {
        Object e = focused();
        return e == null ? null : e.getClass().getName();
    }

    static Object focused() throws Exception {
        int at = (Integer) ClientRun.get("ListEntry", "activeIndex");
        Vector<?> entries = (Vector<?>) ClientRun.get("ListEntry", "entries");
        return at < 0 || at >= entries.size() ? null : entries.elementAt(at);
    }

    static void waitNoNotice() throws Exception {
        ClientRun.waitFor(() -> !"Xin chờ".equals(ClientRun.dialogText()), 3000);
        Thread.sleep(200);
    }

    static void keys(int code, int n) throws Exception {
        for (int i = 0; i < n; i++) {
            ClientRun.key(code);
        }
    }

    /** The panel's Back: the soft key that holds GameScreen.btnBack. */
    static void back() throws Exception {
        Object back = ClientRun.get(gsObj(), "btnBack");
        ClientRun.key(ClientRun.get(gsObj(), "leftCommand") == back ? ClientRun.LEFT_SOFT
                : ClientRun.get(gsObj(), "centerCommand") == back ? ClientRun.FIRE : ClientRun.RIGHT_SOFT);
        assertTrue(ClientRun.waitFor(() -> gs("screenState") == -1, 2000));
    }

    static boolean waitPrompt(String text) throws Exception {
        return ClientRun.waitFor(() -> ClientRun.dialogText() != null
                && ClientRun.dialogText().replaceAll("\\s", "").equals(text.replaceAll("\\s", "")), 3000);
    }

    static String overlay() throws Exception {
        Object o = ClientRun.get("GameCanvas", "overlay");
        return o == null ? null : o.getClass().getName();
    }

    static Object gsObj() throws Exception {
        return ClientRun.instance("GameScreen");
    }

    static int gs(String field) throws Exception {
        return (Integer) ClientRun.get(gsObj(), field);
    }

    static String label(String command) throws Exception {
        Object c = ClientRun.get(gsObj(), command);
        return c == null ? null : (String) ClientRun.get(c, "label");
    }

    static int stat(int i) throws Exception {
        return ((int[]) ClientRun.get(ClientRun.instance("Character"), "statValues"))[i];
    }

    static int[] scores() throws Exception {
        return (int[]) ClientRun.get(gsObj(), "scores");
    }

    static Object bag(int i) throws Exception {
        return ((Object[]) ClientRun.get(ClientRun.instance("Character"), "inventory"))[i];
    }

    static Object equip(int i) throws Exception {
        return ((Object[]) ClientRun.get(ClientRun.instance("Character"), "equipment"))[i];
    }

    /** A storage cell of the page shown (GameScreen.bagItems). */
    static Object shelf(int i) throws Exception {
        return ((Object[]) ClientRun.get(gsObj(), "bagItems"))[i];
    }

    static Object tradeSlot(int side, int i) throws Exception {
        return ((Object[][]) ClientRun.get(gsObj(), "bagSlots"))[side][i];
    }

    static int num(Object o, String field) throws Exception {
        return ((Number) ClientRun.get(o, field)).intValue();
    }

    static String str(Object o, String field) throws Exception {
        return (String) ClientRun.get(o, field);
    }
}
