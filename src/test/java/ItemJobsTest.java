import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import server.Item;
import server.PlayerChar;
import server.Replies;
import server.World;

/**
 * Jobs 11-16 and 22 through the client's own screens and keys against the stand-in server
 * (stubs/server/ItemHandler.java). Each test plays a new character: 1000 gold, 20 Ngũ Kỳ Bối, 5 "Bình máu nhỏ" in bag
 * slot 0 and a worn wooden weapon (durability 60/100) in equipment slot 4. NPCs stand on map 1 at x = tile * 32 + 16.
 */
public class ItemJobsTest {
    /**
     * These are NPC template numbers, and npcMenu works out where to walk from them. Changing one
     * moves the spot the character walks to, not only the NPC it talks to.
     */
    static final int BA_REN = 0, ONG_GIU = 4, THO_CA = 6, MA_PHU = 8;

    @BeforeClass
    public static void startClient() throws Exception {
        ClientRun.start("items.log");
    }

    // ------------------------------------------------------------------ the jobs

    @Test
    public void job11UseEquipUnequipDrop() throws Exception {
        // Every test plays its own new character with a name of its own, so no state carries over
        // from one test to another.
        String me = ClientRun.playNewCharacter("it", "tui");
        give(me, hat());                                   // bag slot 1 (the server sends the bag again)
        assertTrue(ClientRun.waitFor(() -> "Nón vải".equals(str(ClientRun.bagItem(1), "name")), 3000));
        ClientRun.mainMenu("Nhân vật", "Hành trang");
        assertEquals(0, ClientRun.gameScreenInt("screenState"));
        ClientRun.key(ClientRun.DOWN, 5);                   // equipment 0 -> 1 -> 2 -> 3 -> 8 -> bag slot 1
        ClientRun.key(ClientRun.LEFT);                      // bag slot 0: the potions
        assertEquals("Sử dụng", ClientRun.commandLabel("centerCommand"));
        ClientRun.key(ClientRun.FIRE);                      // -18/0 -> -17 (one used), -11/0
        // One of the 5 potions was used.
        assertTrue(ClientRun.waitFor(() -> num(ClientRun.bagItem(0), "amount") == 4, 3000));
        ClientRun.key(ClientRun.RIGHT);                     // the hat: "Sử dụng" wears it (-18/0)
        ClientRun.key(ClientRun.FIRE);
        assertTrue(ClientRun.waitFor(() -> "Nón vải".equals(str(ClientRun.equippedItem(0), "name"))
                && num(ClientRun.bagItem(1), "itemId") == -1, 3000));
        ClientRun.key(ClientRun.UP, 5);                     // bag 1 -> equipment 8 -> 3 -> 2 -> 1 -> 0
        assertEquals("Cởi bỏ", ClientRun.commandLabel("centerCommand"));
        ClientRun.key(ClientRun.FIRE);                      // -18/1
        assertTrue(ClientRun.waitFor(() -> num(ClientRun.equippedItem(0), "itemId") == -1
                && "Nón vải".equals(str(ClientRun.bagItem(1), "name")), 3000));
        ClientRun.key(ClientRun.DOWN, 5);
        assertEquals("Vứt bỏ", ClientRun.commandLabel("leftCommand"));
        ClientRun.key(ClientRun.LEFT_SOFT);
        assertTrue(ClientRun.waitForDialog("Nón vải sẽ được vứt bỏ ra khỏi hành trang của bạn. Bạn có đồng ý không?"));
        ClientRun.key(ClientRun.LEFT_SOFT);                 // -17
        // Only the potions remain on the server; the dropped hat is gone from its inventory.
        assertTrue(ClientRun.waitFor(() -> num(ClientRun.bagItem(1), "itemId") == -1
                && ClientRun.serverChar(me).inventory.size() == 1, 3000));
        ClientRun.pressBack();
    }

    @Test
    public void job12BuySellRepair() throws Exception {
        String me = ClientRun.playNewCharacter("it", "ren");
        npcMenu(BA_REN, "Giao dịch");                       // -15/3 the weapons
        assertEquals(100, ClientRun.gameScreenInt("screenState"));
        assertEquals("Mua", ClientRun.commandLabel("centerCommand")); // Kiếm sắt, 200 gold
        ClientRun.key(ClientRun.FIRE);                      // the quantity box, "1"
        ClientRun.key(ClientRun.FIRE);                      // -18/3, -16, -11/-2
        assertTrue(ClientRun.waitFor(() -> "Kiếm sắt".equals(str(ClientRun.bagItem(1), "name"))
                && ClientRun.statValue(0) == 800, 3000));
        ClientRun.key(ClientRun.DOWN, 5);                   // the own bag, slot 0: the potions
        assertEquals("Bán", ClientRun.commandLabel("centerCommand"));
        ClientRun.key(ClientRun.FIRE);
        ClientRun.typeText("2");
        ClientRun.key(ClientRun.FIRE);                      // -18/2: 2 x 5 gold
        // 5 - 2 = 3 potions left, and 800 + 2 x 5 = 810 gold.
        assertTrue(ClientRun.waitFor(() -> num(ClientRun.bagItem(0), "amount") == 3 && ClientRun.statValue(0) == 810, 3000));
        ClientRun.pressBack();
        npcMenu(BA_REN, "Sửa đồ");                          // state 12: the worn weapon, 60/100
        assertEquals(12, ClientRun.gameScreenInt("screenState"));
        ClientRun.key(ClientRun.RIGHT);                     // equipment 4
        assertEquals("Sửa đồ", ClientRun.commandLabel("centerCommand"));
        ClientRun.key(ClientRun.FIRE);                      // -23 quote
        assertTrue(ClientRun.waitForDialog("Đồ sẽ được sửa với giá là 40 vàng. Bạn có đồng ý không?"));
        ClientRun.key(ClientRun.LEFT_SOFT);                 // -23 repair, -11/-2
        assertTrue(ClientRun.waitForDialog("Bạn đã sửa đồ thành công"));
        // Durability is an int array; index 0 holds the current value.
        assertEquals(100, ((int[]) ClientRun.get(ClientRun.equippedItem(4), "durability"))[0]);
        // 810 minus the 40 gold quoted leaves 770.
        assertTrue(ClientRun.waitFor(() -> ClientRun.statValue(0) == 770, 3000));
        ClientRun.key(ClientRun.FIRE);
        // The server's copy is checked too, after the dialog is dismissed.
        assertEquals(100, ClientRun.serverChar(me).equipment[4].durability);
        ClientRun.pressBack();
    }

    @Test
    public void job13StorageBothWaysDropExpand() throws Exception {
        String me = ClientRun.playNewCharacter("it", "kho");
        npcMenu(ONG_GIU, "Giao dịch");                      // -15/6: page 0 of 1, empty
        assertEquals(100, ClientRun.gameScreenInt("screenState"));
        assertEquals(1, ClientRun.gameScreenInt("pageCount"));
        ClientRun.key(ClientRun.DOWN, 5);                   // bag slot 0: "Chuyển" into storage
        assertEquals("Chuyển", ClientRun.commandLabel("centerCommand"));
        ClientRun.key(ClientRun.FIRE);
        ClientRun.typeText("2");
        ClientRun.key(ClientRun.FIRE);                      // -18/5 from 0
        // 2 move into storage, leaving 5 - 2 = 3 in the bag.
        assertTrue(ClientRun.waitFor(() -> num(shelf(0), "amount") == 2 && num(ClientRun.bagItem(0), "amount") == 3, 3000));
        ClientRun.key(ClientRun.UP, 5);                     // storage slot 32 -> 24 -> 16 -> 8 -> 0
        assertEquals("Chuyển", ClientRun.commandLabel("centerCommand"));
        ClientRun.key(ClientRun.FIRE);
        ClientRun.typeText("1");
        ClientRun.key(ClientRun.FIRE);                      // -18/5 from 6
        // 1 moves back, so storage holds 1 and the bag 4.
        assertTrue(ClientRun.waitFor(() -> num(shelf(0), "amount") == 1 && num(ClientRun.bagItem(0), "amount") == 4, 3000));
        assertEquals("Vứt bỏ", ClientRun.commandLabel("leftCommand"));
        ClientRun.key(ClientRun.LEFT_SOFT);
        assertTrue(ClientRun.waitForDialog("Bình máu nhỏ sẽ được vứt bỏ ra khỏi Kho của bạn. Bạn có đồng ý không?"));
        ClientRun.key(ClientRun.LEFT_SOFT);                 // -17 from 6
        assertTrue(ClientRun.waitFor(() -> num(shelf(0), "itemId") == -1
                && ClientRun.serverChar(me).storage[0] == null, 3000));
        ClientRun.pressBack();
        npcMenu(ONG_GIU, "Mở rộng kho");                    // -60 -> -11/-2, -3
        assertTrue(ClientRun.waitForDialog("Kho của bạn đã được mở rộng: 80 ô"));
        // Expanding costs 1000 - 900 = 100 gold here.
        assertTrue(ClientRun.waitFor(() -> ClientRun.statValue(0) == 900, 3000));
        ClientRun.key(ClientRun.FIRE);
        // The storage went from 1 page to 2.
        assertEquals(2, ClientRun.serverChar(me).storagePages);
    }

    @Test
    public void job14PremiumShopAndExchange() throws Exception {
        ClientRun.playNewCharacter("it", "ngu");
        ClientRun.mainMenu("Ngũ Trân Các", "Mua đồ");       // -15/7 -> state 13
        waitNoNotice();
        assertEquals(13, ClientRun.gameScreenInt("screenState"));
        ClientRun.waitFor(() -> ClientRun.get(ClientRun.gameScreen(), "cashShopItems") != null, 3000);
        ClientRun.key(ClientRun.RIGHT);
        ClientRun.key(ClientRun.LEFT);                      // item 0: Bình máu thần, 2 Ngũ Kỳ Bối
        assertEquals("Mua", ClientRun.commandLabel("centerCommand"));
        ClientRun.key(ClientRun.FIRE);
        ClientRun.key(ClientRun.FIRE);                      // -18/4, -16, -11/-3
        assertTrue(ClientRun.waitFor(() -> "Bình máu thần".equals(str(ClientRun.bagItem(1), "name"))
                && ClientRun.statValue(1) == 18, 3000));
        ClientRun.pressBack();
        ClientRun.mainMenu("Ngũ Trân Các", "Đổi Ngũ Kỳ Bối"); // state 20: 1 Ngũ Kỳ Bối = 25 gold
        waitNoNotice();
        assertEquals(20, ClientRun.gameScreenInt("screenState"));
        ClientRun.key(ClientRun.RIGHT_SOFT);                // "Xóa" the 1
        ClientRun.typeText("4");
        ClientRun.key(ClientRun.FIRE);                      // -11/-3 -> -11/-3, -11/-2
        // 18 - 4 = 14 Ngũ Kỳ Bối, and 1000 + 4 x 25 = 1100 gold.
        assertTrue(ClientRun.waitFor(() -> ClientRun.statValue(1) == 14 && ClientRun.statValue(0) == 1100, 3000));
        // The exchange screen closes after a successful exchange.
        assertEquals(-1, ClientRun.gameScreenInt("screenState"));
    }

    @Test
    public void job15EnhanceTheWeapon() throws Exception {
        String me = ClientRun.playNewCharacter("it", "cuong");
        npcMenu(THO_CA, "Cường hóa");                       // state 18
        assertEquals(18, ClientRun.gameScreenInt("screenState"));
        ClientRun.key(ClientRun.RIGHT);                     // equipment 4, the weapon
        assertEquals("Cường hóa", ClientRun.commandLabel("centerCommand"));
        ClientRun.key(ClientRun.FIRE);                      // 121 -> confirmSelection -> -42 byte 54
        assertTrue(ClientRun.waitForDialog("Bạn đã cường hóa thành công"));
        assertEquals(1, num(ClientRun.equippedItem(4), "enhanceLevel"));
        // 7L rather than 7: the field comes back boxed as Object, so assertEquals compares with
        // equals, and an int literal would box to an Integer that never equals a Long.
        assertEquals(7L, ClientRun.get(ClientRun.equippedItem(4), "bonus"));
        // 1000 - 950 = 50 gold for one enhancement level.
        assertTrue(ClientRun.waitFor(() -> ClientRun.statValue(0) == 950, 3000));
        assertEquals(1, ClientRun.serverChar(me).equipment[4].enhanceLevel);
        ClientRun.key(ClientRun.FIRE);
        ClientRun.pressBack();
    }

    @Test
    public void job16BuyRideBreed() throws Exception {
        String me = ClientRun.playNewCharacter("it", "ngua");
        npcMenu(MA_PHU, "Giao dịch");                       // -15/8 the mounts
        ClientRun.key(ClientRun.FIRE);
        ClientRun.key(ClientRun.FIRE);                      // Ngựa nâu, 300
        assertTrue(ClientRun.waitFor(() -> "Ngựa nâu".equals(str(ClientRun.bagItem(1), "name")), 3000));
        ClientRun.key(ClientRun.RIGHT);
        ClientRun.key(ClientRun.FIRE);
        ClientRun.key(ClientRun.FIRE);                      // Ngựa trắng, 500
        assertTrue(ClientRun.waitFor(() -> "Ngựa trắng".equals(str(ClientRun.bagItem(2), "name"))
                && ClientRun.statValue(0) == 200, 3000));
        ClientRun.pressBack();
        ClientRun.mainMenu("Nhân vật", "Hành trang");
        ClientRun.key(ClientRun.DOWN, 5);                   // bag slot 1: Ngựa nâu
        ClientRun.key(ClientRun.FIRE);                      // "Sử dụng": -18/0 slot 6, the character rides
        assertTrue(ClientRun.waitFor(() -> "Ngựa nâu".equals(str(ClientRun.equippedItem(6), "name")), 3000));
        assertEquals(0, num(ClientRun.get(ClientRun.instance("Character"), "mount"), "itemId"));
        ClientRun.pressBack();
        npcMenu(MA_PHU, "Lai thú");                         // -49
        assertTrue(ClientRun.waitForDialog("Lai thú thành công: Ngựa nâu đạt cấp độ lai 1 (Ngựa trắng đã dùng)"));
        ClientRun.key(ClientRun.FIRE);
        assertTrue(ClientRun.waitFor(() -> num(ClientRun.equippedItem(6), "enhanceLevel") == 1
                && num(ClientRun.bagItem(1), "itemId") == -1, 3000));
        // Only the potions remain: Ngựa nâu sits in equipment slot 6, and Ngựa trắng was used up
        // by the breeding.
        assertEquals(1, ClientRun.serverChar(me).inventory.size());
    }

    @Test
    public void job22TradeWithTheBot() throws Exception {
        String me = ClientRun.playNewCharacter("it", "doi");
        ClientRun.playerMenu("Giao dịch");                  // -26/0 -> the bot accepts, offers, is done
        // A partnerTradeState of 2 means the bot has already accepted, offered and finished before
        // the player does anything.
        assertTrue(ClientRun.waitFor(() -> ClientRun.gameScreenInt("screenState") == 6
                && ClientRun.gameScreenInt("partnerTradeState") == 2, 3000));
        assertEquals("Nhẫn đồng", str(tradeSlot(1, 0), "name"));
        // Index 1 is the partner's side and index 0 the player's, as with tradeSlot.
        assertEquals(100, scores()[1]);
        ClientRun.key(ClientRun.DOWN, 4);                   // the money cell
        assertEquals("Nhập tiền", ClientRun.commandLabel("centerCommand"));
        ClientRun.key(ClientRun.FIRE);
        ClientRun.typeText("50");
        ClientRun.key(ClientRun.FIRE);                      // -26/8
        assertEquals(50, scores()[0]);
        ClientRun.key(ClientRun.DOWN);                      // bag slot 0
        assertEquals("Chọn", ClientRun.commandLabel("leftCommand"));
        ClientRun.key(ClientRun.LEFT_SOFT);
        ClientRun.typeText("2");
        ClientRun.key(ClientRun.FIRE);                      // -26/1
        assertTrue(ClientRun.waitFor(() -> num(tradeSlot(0, 0), "amount") == 2
                && num(ClientRun.bagItem(0), "amount") == 3, 3000));
        // Two steps up passes the money cell and lands on the player's own offer.
        ClientRun.key(ClientRun.UP, 2);                     // money cell, then the own offer
        assertEquals("Giao dịch", ClientRun.commandLabel("centerCommand"));
        ClientRun.key(ClientRun.FIRE);                      // -26/3 -> -26/3, -26/7
        assertTrue(ClientRun.waitForDialog("Kiểm tra vật phẩm và xác nhận giao dịch"));
        assertEquals(2, ClientRun.gameScreenInt("myTradeState"));
        ClientRun.key(ClientRun.LEFT_SOFT);                 // "Đồng ý": -26/7 -> -26/6, -11/-2, -15/0
        assertTrue(ClientRun.waitForDialog("Giao dịch thành công"));
        ClientRun.key(ClientRun.FIRE);
        // 1000 + 100 from the bot - 50 offered = 1050.
        assertTrue(ClientRun.waitFor(() -> ClientRun.statValue(0) == 1050
                && "Nhẫn đồng".equals(str(ClientRun.bagItem(1), "name")), 3000));
        // 5 - 2 potions given in the trade.
        assertEquals(3, num(ClientRun.bagItem(0), "amount"));
        assertEquals(1050, ClientRun.serverChar(me).gold);
    }

    // ------------------------------------------------------------------ the rules the jobs rest on

    /** Buying: a quantity of 0 goes to the server, which refuses it; more than the gold buys is refused by the client. */
    @Test
    public void shopRefusesQuantityZeroAndTooLittleGold() throws Exception {
        String me = ClientRun.playNewCharacter("it", "mua");
        npcMenu(BA_REN, "Giao dịch");
        ClientRun.key(ClientRun.FIRE);                      // the quantity box, "1"
        ClientRun.key(ClientRun.RIGHT_SOFT);                // "Xóa"
        ClientRun.typeText("0");
        ClientRun.key(ClientRun.FIRE);
        assertTrue(ClientRun.waitForDialog("Số lượng không hợp lệ"));
        ClientRun.key(ClientRun.FIRE);
        ClientRun.key(ClientRun.FIRE);                      // "Mua" again
        // The box starts from "1", so this makes 19. 19 x 200 = 3800 gold is more than the 1000
        // the character has.
        ClientRun.typeText("9");                            // "19" x 200 gold
        ClientRun.key(ClientRun.FIRE);
        assertTrue(ClientRun.waitForDialog("Số tiền của bạn không đủ"));
        ClientRun.key(ClientRun.FIRE);
        ClientRun.key(ClientRun.LEFT_SOFT);                 // closes the quantity box (72)
        assertEquals(1000, ClientRun.statValue(0));
        assertEquals(1000, ClientRun.serverChar(me).gold);
        // The bag still holds only the potions: nothing was bought.
        assertEquals(1, ClientRun.serverChar(me).inventory.size());
        ClientRun.pressBack();
    }

    /** A weapon above the character's level is bought but not worn: the server refuses "Sử dụng". */
    @Test
    public void equipNeedsTheLevel() throws Exception {
        String me = ClientRun.playNewCharacter("it", "cap");
        npcMenu(BA_REN, "Giao dịch");
        ClientRun.key(ClientRun.RIGHT, 2);                  // Kiếm thép, level 10, 900 gold
        ClientRun.key(ClientRun.FIRE);
        ClientRun.key(ClientRun.FIRE);
        assertTrue(ClientRun.waitFor(() -> "Kiếm thép".equals(str(ClientRun.bagItem(1), "name")), 3000));
        ClientRun.pressBack();
        ClientRun.mainMenu("Nhân vật", "Hành trang");
        ClientRun.key(ClientRun.DOWN, 5);
        ClientRun.key(ClientRun.FIRE);
        assertTrue(ClientRun.waitForDialog("Bạn chưa đủ cấp độ để sử dụng Kiếm thép"));
        ClientRun.key(ClientRun.FIRE);
        assertEquals("Kiếm thép", str(ClientRun.bagItem(1), "name"));
        PlayerChar c = ClientRun.serverChar(me);
        // A weapon's item id is WEAPON_ITEM_ID plus the class id. Equipment slot 4 keeps the one
        // the character started with.
        assertEquals(World.WEAPON_ITEM_ID + c.classId, c.equipment[4].itemId);     // still the wooden one
        ClientRun.pressBack();
    }

    /** The quantity box of a move: empty or more than there is, its prompt's OK opens the box again. */
    @Test
    public void storageQuantityPromptsAskAgain() throws Exception {
        ClientRun.playNewCharacter("it", "dem");
        npcMenu(ONG_GIU, "Giao dịch");
        ClientRun.key(ClientRun.DOWN, 5);
        ClientRun.key(ClientRun.FIRE);                      // the box, empty
        ClientRun.key(ClientRun.FIRE);
        assertTrue(ClientRun.waitForDialog("Bạn chưa nhập số lượng"));
        ClientRun.key(ClientRun.FIRE);                      // OK: the box again
        assertTrue(ClientRun.waitForOverlay("Prompt"));
        ClientRun.typeText("9");
        ClientRun.key(ClientRun.FIRE);
        assertTrue(ClientRun.waitForDialog("Số lượng nhập lớn hơn số lượng vật phẩm hiện có"));
        ClientRun.key(ClientRun.FIRE);
        assertTrue(ClientRun.waitForOverlay("Prompt"));
        ClientRun.typeText("5");
        ClientRun.key(ClientRun.FIRE);                      // the whole stack: the bag slot empties
        // Moving all 5 empties the bag slot instead of leaving an amount of 0.
        assertTrue(ClientRun.waitFor(() -> num(shelf(0), "amount") == 5 && num(ClientRun.bagItem(0), "itemId") == -1, 3000));
        ClientRun.pressBack();
    }

    /** Exchanging more Ngũ Kỳ Bối than the character has: the server refuses and nothing changes. */
    @Test
    public void exchangeNeedsTheNkb() throws Exception {
        ClientRun.playNewCharacter("it", "doibo");
        ClientRun.mainMenu("Ngũ Trân Các", "Đổi Ngũ Kỳ Bối");
        waitNoNotice();
        // This clears the box's preset "1", so the amount is exactly the digits typed.
        ClientRun.key(ClientRun.RIGHT_SOFT);
        // 21 is one more than the 20 Ngũ Kỳ Bối a new character holds.
        ClientRun.typeText("21");
        ClientRun.key(ClientRun.FIRE);
        assertTrue(ClientRun.waitForDialog("Bạn không đủ Ngũ Kỳ Bối"));
        ClientRun.key(ClientRun.FIRE);
        assertEquals(20, ClientRun.statValue(1));
        assertEquals(1000, ClientRun.statValue(0));
    }

    /** "Hủy bỏ" on the final question cancels the trade: the panel closes, the offered potions come back. */
    @Test
    public void tradeCancelGivesTheOfferBack() throws Exception {
        String me = ClientRun.playNewCharacter("it", "huy");
        ClientRun.playerMenu("Giao dịch");
        assertTrue(ClientRun.waitFor(() -> ClientRun.gameScreenInt("screenState") == 6, 3000));
        ClientRun.key(ClientRun.DOWN, 5);
        ClientRun.key(ClientRun.LEFT_SOFT);
        ClientRun.typeText("3");
        ClientRun.key(ClientRun.FIRE);
        assertTrue(ClientRun.waitFor(() -> num(ClientRun.bagItem(0), "amount") == 2, 3000));
        ClientRun.key(ClientRun.UP, 2);
        ClientRun.key(ClientRun.FIRE);
        assertTrue(ClientRun.waitForDialog("Kiểm tra vật phẩm và xác nhận giao dịch"));
        ClientRun.key(ClientRun.RIGHT_SOFT);                // "Hủy bỏ": back (68) -> -26/4 -> the bag again
        // The 3 offered potions come back to the 2 left, making 5.
        assertTrue(ClientRun.waitFor(() -> ClientRun.gameScreenInt("screenState") == -1
                && num(ClientRun.bagItem(0), "amount") == 5, 3000));
        assertEquals(1000, ClientRun.statValue(0));
        assertEquals(5, ClientRun.serverChar(me).inventory.get(0).amount);
    }

    /** An item's text too wide for the tooltip goes on two lines, split at its first comma, or whole on one line
     *  where it has none: a stackable's, a piece of gear's, a weapon's and a mount's tooltip each build their own. */
    @Test
    public void wideItemTextSplitsAtItsComma() throws Exception {
        String me = ClientRun.playNewCharacter("it", "chu");
        String potion = "Hồi dần máu trong suốt thời gian hiệu lực khi dùng ngoài trận đánh";
        String shirt = "Tăng sức mạnh khi mặc cùng nón vải, tăng phòng thủ khi mặc đủ bộ đồ vải";
        String sword = "Gây thêm sát thương lên mọi kẻ địch thuộc hệ Mộc trong phạm vi gần";
        String horse = "Chạy nhanh hơn trên đường làng, được lai với ngựa khác từ cấp độ ba";
        give(me, withText(8, "Bình máu lớn", potion, 30));
        give(me, withText(1, "Áo vải", shirt, -1));
        give(me, withText(4, "Kiếm tre", sword, -1));
        give(me, withText(6, "Ngựa ô", horse, -1));
        // Bag slot 4 is the last of the four given items (slot 0 holds the potions). Seeing it
        // means the bags sent by all four give() calls have arrived.
        assertTrue(ClientRun.waitFor(() -> "Ngựa ô".equals(str(ClientRun.bagItem(4), "name")), 3000));
        assertEquals(potion + "||Thời gian: 30s", lines(1, 1, 3));
        assertEquals("Tăng sức mạnh khi mặc cùng nón vải| tăng phòng thủ khi mặc đủ bộ đồ vải", lines(2, 5, 2));
        // With no comma, the weapon's text stays whole and is followed by an empty line.
        assertEquals(sword + "|", lines(3, 4, 2));
        assertEquals("Chạy nhanh hơn trên đường làng| được lai với ngựa khác từ cấp độ ba", lines(4, 2, 2));
    }

    /** Clothes and a weapon without a sprite of their own (index -1): the bag panel draws the character in the
     *  clothes, and the character striking the Bù nhìn with the weapon. */
    @Test
    public void gearWithoutASpriteIsDrawnWornAndStriking() throws Exception {
        String me = ClientRun.playNewCharacter("it", "mac");
        give(me, withText(1, "Áo vải", "", -1));
        give(me, withText(4, "Kiếm tre", "", -1));
        ClientRun.mainMenu("Nhân vật", "Hành trang");
        ClientRun.key(ClientRun.DOWN, 5);                   // bag slot 1
        ClientRun.key(ClientRun.FIRE);                      // -18/0 slot 1: no body sprite
        assertTrue(ClientRun.waitFor(() -> "Áo vải".equals(str(ClientRun.equippedItem(1), "name"))
                && ClientRun.characterInt("bodySprite") == -1, 3000));
        paint();
        ClientRun.key(ClientRun.LEFT);
        ClientRun.key(ClientRun.RIGHT);                     // bag slot 1 again, now the sword
        ClientRun.key(ClientRun.FIRE);                      // -18/0 slot 4
        assertTrue(ClientRun.waitFor(() -> "Kiếm tre".equals(str(ClientRun.equippedItem(4), "name"))
                && ClientRun.characterInt("overlaySprite") == -1, 3000));
        ClientRun.pressBack();
        // The character stands 30 px to the left of the monster before striking.
        ClientRun.walkTo(MapJobsTest.MONSTER_X - 30);
        ClientRun.focusClass("Monster");
        Object canvas = ClientRun.get("GameCanvas", "instance");
        boolean struck = false;
        // Each try waits for state 0, presses '5' and watches for up to 1.5 s. Every frame seen in
        // state 5 is painted, and the try stops once the state leaves 5 after having been 5. The
        // key is released after every try.
        for (int i = 0; i < 5 && !struck; i++) {                // as often as MapJobsTest.kill() strikes
            ClientRun.waitFor(() -> ClientRun.characterInt("state") == 0, 2000);
            ClientRun.call(canvas, "keyPressed", (int) '5');
            for (long end = System.currentTimeMillis() + 1500; System.currentTimeMillis() < end;) {
                if (ClientRun.characterInt("state") == 5) {
                    struck = true;
                    // Nothing in the image is checked.
                    paint();                                    // the frames of "Chém", with the weapon's parts
                } else if (struck) {
                    break;
                }
            }
            ClientRun.call(canvas, "keyReleased", (int) '5');
        }
        assertTrue(struck);
    }

    // ------------------------------------------------------------------ helpers

    /** An item of this type (8 stackable, 4 weapon, 6 mount, else gear of that kind) with its text, if any; no sprite. */
    static Item withText(int type, String name, String text, int seconds) {
        Item it = new Item();
        it.type = type;
        it.kind = type;
        // 300 + type keeps these ids apart from the shop items used in the other tests.
        it.itemId = 300 + type;
        it.name = name;
        it.imageId = type == 6 ? 0 : type == 8 ? World.POTION_IMAGE_ID : 14;
        // A category of -1 marks an item without text, and 0 one with text.
        it.category = text.isEmpty() ? -1 : 0;
        it.extraText = text;
        it.extraSeconds = seconds;
        return it;
    }

    /** n lines of the tooltip of bag slot i from line first on, joined with '|'. */
    static String lines(int i, int first, int n) throws Exception {
        String[] lines = (String[]) ClientRun.get(ClientRun.bagItem(i), "lines");
        // copyOfRange pads with null when first + n runs past the tooltip, and String.join writes
        // those as "null", so a short tooltip gives a wrong string rather than an exception. A
        // first beyond the array's length does throw.
        return String.join("|", java.util.Arrays.copyOfRange(lines, first, first + n));
    }

    /** Paints the screen as the device does (GameCanvas.PAINT), into an image. */
    static void paint() throws Exception {
        Class<?> image = ClientRun.type("javax.microedition.lcdui.Image");
        Object g = image.getMethod("getGraphics").invoke(image.getMethod("createImage", int.class, int.class)
                .invoke(null, 240, 320));
        ClientRun.call(ClientRun.get("GameCanvas", "instance"), "PAINT", g);
    }

    /** Test fixture: puts an item into the character's bag on the server and sends the bag (-15/0). */
    static void give(String name, Item it) throws Exception {
        PlayerChar c = ClientRun.serverChar(name);
        // The bag is changed under the world's monitor and sent afterwards, so the bag sent
        // already holds the item.
        synchronized (ClientRun.server.world) {
            c.inventory.add(it);
        }
        ClientRun.sessionOf(c).send(Replies.inventory(c), "test: " + it.name);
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

    /** Walks up to the NPC of this template, moves the focus to it (right soft key) and chooses in its menu. */
    static void npcMenu(int template, String item) throws Exception {
        // The NPC of a template stands on tile template * 3 + 7, at x = tile * 32 + 16, and the
        // character stops 40 px to its left. For example, ONG_GIU (4) is on tile 19 at x 624, so
        // the character walks to 584.
        ClientRun.walkTo(template * 3 * 32 + 7 * 32 + 16 - 40);
        ClientRun.focusNpc(template);
        ClientRun.key(ClientRun.FIRE);
        ClientRun.menu(item);
        ClientRun.waitFor(() -> ClientRun.gameScreenInt("screenState") != -1 || ClientRun.dialogText() != null, 3000);
        waitNoNotice();
    }

    static void waitNoNotice() throws Exception {
        // The result of the wait is not checked. A notice that stays past 3 s is left for the
        // following assertions to catch, and the 200 ms sleep lets the screen settle after the
        // notice.
        ClientRun.waitFor(() -> !"Xin chờ".equals(ClientRun.dialogText()), 3000);
        Thread.sleep(200);
    }

    static int[] scores() throws Exception {
        return (int[]) ClientRun.get(ClientRun.gameScreen(), "tradeGold");
    }

    /** A storage cell of the page shown (GameScreen.shopItems). */
    static Object shelf(int i) throws Exception {
        return ((Object[]) ClientRun.get(ClientRun.gameScreen(), "shopItems"))[i];
    }

    /**
     * side 0 is the player's own offer, and side 1 the partner's.
     */
    static Object tradeSlot(int side, int i) throws Exception {
        return ((Object[][]) ClientRun.get(ClientRun.gameScreen(), "tradeSlots"))[side][i];
    }

    static int num(Object o, String field) throws Exception {
        // Reading through Number accepts byte, short or int fields alike.
        return ((Number) ClientRun.get(o, field)).intValue();
    }

    static String str(Object o, String field) throws Exception {
        return (String) ClientRun.get(o, field);
    }
}
