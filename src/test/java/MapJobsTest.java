import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import server.Frame;
import server.PlayerChar;
import server.Replies;
import server.Session;
import server.World;
import server.PlayHandler;

/**
 * Jobs 5-10 through the client's own screens and keys against the stand-in server
 * (stubs/server/PlayHandler.java). Each test plays a new character on map 1 "Làng Tây" (spawn x 100): the bot
 * "Lãng Khách" stands at x 208, Võ sư Hùng (NPC 7) at 816, Trưởng Làng (NPC 9) at 1104, the Bù nhìn (monster 0,
 * one HP) at 1248 and the warp to Văn Lang / Làng Đông at 1360. The character knows one skill, "Chém" (5 MP), on key 5.
 */
public class MapJobsTest {
    static final int CHIEF = 9, TEACHER = 7;
    static final int MONSTER_X = 1248, WARP_X = 1360, CHIEF_X = 1104, TEACHER_X = 816;

    @BeforeClass
    public static void startClient() throws Exception {
        // Runs once for the class, so client state (facing, screens, loaded map) carries from test
        // to test.
        ClientRun.start("map.log");
    }

    // ------------------------------------------------------------------ the jobs

    /** Job 5: walking sends the position, Up jumps and lands, 7 opens and closes the full minimap; the Bù nhìn
     *  strikes a player next to it, dies to "Chém" and drops gold that walking over picks up. */
    @Test
    public void job5WalkJumpMinimapPickUp() throws Exception {
        // Each test plays a new character; the client itself is shared by the whole class.
        PlayerChar c = ClientRun.serverChar(ClientRun.playNewCharacter("mj", "walk"));
        ClientRun.walkTo(600);
        // -7/12 on the way
        assertTrue(ClientRun.waitFor(() -> Math.abs(c.x - ClientRun.characterInt("worldX")) <= 100, 3000));
        ClientRun.key(ClientRun.UP);
        assertTrue(ClientRun.waitFor(() -> ClientRun.characterInt("worldY") < 280, 1000));
        // After the jump the character is back on the ground at y 288 and idle (state 0).
        assertTrue(ClientRun.waitFor(() -> ClientRun.characterInt("worldY") == 288
                && ClientRun.characterInt("state") == 0, 3000));
        ClientRun.key('7');
        // The full minimap is screen state 17 with minimap mode 2. A second press returns to -1
        // and mode 1.
        assertEquals(17, ClientRun.gameScreenInt("screenState"));
        assertEquals(2, ClientRun.get("TileMap", "minimapMode"));
        ClientRun.key('7');
        assertEquals(-1, ClientRun.gameScreenInt("screenState"));
        assertEquals(1, ClientRun.get("TileMap", "minimapMode"));
        ClientRun.walkTo(MONSTER_X - 30);
        // -9/3, -7/3
        assertTrue(ClientRun.waitFor(() -> ClientRun.characterInt("hp") < ClientRun.characterInt("maxHp"), 4000));
        kill();
        // kill leaves exactly one drop, so element 0 is the Bù nhìn's gold.
        Object drop = ((Vector<?>) ClientRun.get("Drop", "instances")).elementAt(0);
        ClientRun.walkTo((Integer) ClientRun.get(drop, "worldX"));                            // -20, -11/-2
        // 1000 starting gold plus the 20 picked up is 1020. The drop list must be empty again
        // after the pickup.
        assertTrue(ClientRun.waitFor(() -> ClientRun.statValue(0) == 1020 && drops() == 0, 3000));
        assertEquals(1020, c.gold);
    }

    /** Job 5: another player who logs in and enters the zone shows on the map (-7/0); its positions show as a jump
     *  where the step is too far for a byte (-7/12) and as a walk where it is not (-52), its skill as a strike (-7/9);
     *  when its connection ends it is gone (-7/1). */
    @Test
    public void job5OtherPlayerArrivesAndLeaves() throws Exception {
        PlayerChar me = ClientRun.serverChar(ClientRun.playNewCharacter("mj", "seen"));
        World w = ClientRun.server.world;
        // Registered with the password that secondPlayer logs in with.
        PlayerChar other = w.createChar(w.register("mjguest" + me.name, "secret"), "k" + me.name, 1, 0, 0);
        // The guest hunts me, so its "Chém" (the strike frame) counts as a hit.
        other.state.pk = 1;                                                      // hunts me: its "Chém" goes off
        other.state.killTarget = me.id();
        Frame far = Frame.reply(-7, 12), back = Frame.reply(-7, 12), strike = Frame.reply(-7, 10);
        // The first move is 200 pixels, too far for a byte, so the client sees a jump (-7/12). The
        // second goes back to x + 160, a step of -40 that fits a byte, so it shows as a walk
        // (-52).
        far.out().writeShort(other.x + 200);                                    // still near me: GameScreen updates it
        far.out().writeShort(other.y);
        back.out().writeShort(other.x + 160);
        back.out().writeShort(other.y);
        // The strike carries 0 and then my id.
        strike.out().writeByte(0);
        strike.out().writeInt(me.id());
        // Where the guest ends up after both moves; the check below expects exactly this x.
        int to = other.x + 160;
        // Closing the socket when the try ends is what ends the guest's connection. The check
        // after the block relies on that.
        try (Socket socket = secondPlayer("mjguest" + me.name, me.zone, far, back, strike)) {
            assertTrue(ClientRun.waitFor(() -> ClientRun.call("GameScreen", "findCharacter", other.id()) != null, 3000));
            Object seen = ClientRun.call("GameScreen", "findCharacter", other.id());
            // The character object is looked up once; its x and target are read again on each
            // poll.
            assertTrue(ClientRun.waitFor(() -> (Integer) ClientRun.get(seen, "worldX") == to
                    && (Integer) ClientRun.get(seen, "targetId") == me.id(), 3000));
        }
        assertTrue(ClientRun.waitFor(() -> ClientRun.call("GameScreen", "findCharacter", other.id()) == null, 3000));
    }

    /** Job 6: the warp at the east end leads to Làng Đông; resting there (key 8) fills HP while the aura shows; the
     *  world map ("Bản đồ") takes the character back to Làng Tây for 20 gold. */
    @Test
    public void job6WarpRestWorldMap() throws Exception {
        PlayerChar c = ClientRun.serverChar(ClientRun.playNewCharacter("mj", "warp"));
        ClientRun.walkTo(MONSTER_X - 30);
        // hurt on the way
        assertTrue(ClientRun.waitFor(() -> ClientRun.characterInt("hp") < ClientRun.characterInt("maxHp"), 4000));
        ClientRun.walkTo(WARP_X);
        ClientRun.key(ClientRun.FIRE);                                                        // "Chuyển đến..."
        assertTrue(ClientRun.waitFor(() -> (Boolean) ClientRun.get("ListPanel", "active"), 2000));
        assertEquals("Văn Lang", listLabel(0));
        assertEquals("Làng Đông", listLabel(1));
        ClientRun.key(ClientRun.DOWN);
        ClientRun.key(ClientRun.FIRE);                                                        // -8 map 0
        assertTrue(ClientRun.waitFor(() -> map() == 0 && ClientRun.characterInt("worldX") == 80
                && ClientRun.inGame(), 5000));
        assertEquals(0, c.mapId);
        int hurt = ClientRun.characterInt("hp");
        ClientRun.key('8');                                                                   // -13, then -11/0 +HP
        assertTrue((Boolean) ClientRun.get(ClientRun.gameScreen(), "resting"));
        assertTrue(ClientRun.waitFor(() -> ClientRun.characterInt("hp") == ClientRun.characterInt("maxHp")
                && !(Boolean) ClientRun.get(ClientRun.gameScreen(), "resting"), 6000));
        assertTrue(ClientRun.characterInt("hp") > hurt);
        ClientRun.mainMenu("Bản đồ");
        assertEquals(3, ClientRun.gameScreenInt("screenState"));
        tapWorldMap(1);                                                                       // Làng Tây
        assertEquals("Chuyển", ClientRun.commandLabel("centerCommand"));
        ClientRun.key(ClientRun.FIRE);                                                        // -44 mode 0: the price
        assertTrue(ClientRun.waitFor(() -> ClientRun.dialogText() != null
                && ClientRun.dialogText().startsWith("Chuyển đến Làng Tây bạn sẽ tốn 20 vàng"), 3000));
        ClientRun.key(ClientRun.LEFT_SOFT);                                                   // -44 mode 1: -11/-2, -8
        // Arrival is anywhere from 1344 on, near the warp.
        assertTrue(ClientRun.waitFor(() -> map() == 1 && ClientRun.characterInt("worldX") >= WARP_X - 16
                && ClientRun.inGame(), 5000));
        // 1000 starting gold less the 20 for the trip is 980; no drop was picked up on the way.
        assertEquals(980, ClientRun.statValue(0));
        assertEquals(980, c.gold);
    }

    /** Job 7: Trưởng Làng talks (-35/10), then offers his quest (-34); it is taken, shows in the quest log with its
     *  text, is deleted and taken again; killing the Bù nhìn makes it returnable, and returning it pays 500 gold,
     *  1000 experience (level 5) and the Mặt nạ Hổ. The cut-scene of the first take is job 8's (seen already here). */
    @Test
    public void job7QuestTakeLogDeleteReturn() throws Exception {
        PlayerChar c = ClientRun.serverChar(ClientRun.playNewCharacter("mj", "quest"));
        // Marked as seen so taking the quest opens no cut-scene; job 8 covers that.
        c.state.storySeen = true;
        talkToChief();
        // Icon 0 is "!" (a quest to take), 1 is "?" (one to return), and -1 is none.
        assertEquals(0, npc(CHIEF, "icon"));                                                  // "!" : take
        ClientRun.key(ClientRun.FIRE);
        ClientRun.menu("Nhận nhiệm vụ");                                                      // -35/0 -> -35/10
        pageThroughDialog();
        assertEquals(-1, npc(CHIEF, "icon"));
        ClientRun.mainMenu("Nhân vật", "Nhiệm vụ");                                           // -35/2
        assertTrue(ClientRun.waitFor(() -> quests().size() == 1, 3000));
        assertEquals("Trừ hại Bù nhìn", ClientRun.get(quests().elementAt(0), "text"));
        ClientRun.key(ClientRun.DOWN);
        assertEquals("Chọn", ClientRun.commandLabel("centerCommand"));
        ClientRun.key(ClientRun.FIRE);                                                        // -35/3
        assertTrue(ClientRun.waitFor(() -> (Boolean) ClientRun.get(quests().elementAt(0), "wrapped"), 3000));
        assertTrue(((String[]) ClientRun.get(quests().elementAt(0), "lines"))[0].startsWith("Tiêu diệt Bù nhìn"));
        assertEquals("Xóa", ClientRun.commandLabel("leftCommand"));
        ClientRun.key(ClientRun.LEFT_SOFT);
        ClientRun.key(ClientRun.LEFT_SOFT);                                                   // OK -> -35/5
        // Once the quest is deleted the chief offers it again.
        assertTrue(ClientRun.waitFor(() -> quests().size() == 0 && npc(CHIEF, "icon") == 0, 3000));
        ClientRun.key(ClientRun.LEFT);                             // a quest shown leaves no Back: the next tab has it
        ClientRun.pressBack();
        ClientRun.key(ClientRun.FIRE);
        ClientRun.menu("Nhận nhiệm vụ");
        pageThroughDialog();
        ClientRun.walkTo(MONSTER_X - 30);
        ClientRun.focusNamed("Bù nhìn");                                                       // the quest's monster
        kill();
        assertTrue(ClientRun.waitFor(() -> npc(CHIEF, "icon") == 1, 3000));                 // "?" : return
        talkToChief();                                                                        // the menu, not a dialog
        ClientRun.menu("Trả nhiệm vụ");                                                       // -35/1
        assertTrue(ClientRun.waitFor(() -> ClientRun.characterInt("level") == 5
                && ClientRun.get("GameScreen", "dialogs") != null, 3000));
        // Slot 7 is where promote puts the same mask.
        assertEquals("Mặt nạ Hổ", ClientRun.get(ClientRun.equippedItem(7), "name"));
        // 1000 starting gold plus the quest's 500. The Bù nhìn's gold was left lying.
        assertEquals(1500, ClientRun.statValue(0));
        pageThroughDialog();
    }

    /** Job 8: taking the quest the first time plays the chief's story (-55/0, StoryDialog): FIRE turns the pages, the
     *  last one is reported (-55) and the server puts the character back where it stood (-8). */
    @Test
    public void job8CutScene() throws Exception {
        PlayerChar c = ClientRun.serverChar(ClientRun.playNewCharacter("mj", "story"));
        talkToChief();
        int x = ClientRun.characterInt("worldX");
        ClientRun.key(ClientRun.FIRE);
        ClientRun.menu("Nhận nhiệm vụ");
        assertTrue(ClientRun.waitFor(() -> ClientRun.screenName().equals("StoryDialog"), 3000));
        Object story = ClientRun.instance("StoryDialog");
        String[][] pages = (String[][]) ClientRun.get(story, "pages");
        assertEquals(3, pages.length);
        assertTrue(pages[0][0].startsWith("Trưởng Làng: Mấy hôm"));
        // Pages 1 and 2 are reached with FIRE; the FIRE after the loop, on the last page, is the
        // one that reports.
        for (int page = 1; page < 3; page++) {
            ClientRun.key(ClientRun.FIRE);
            assertEquals(page, ClientRun.get(story, "pageIndex"));
        }
        ClientRun.key(ClientRun.FIRE);                                                        // -55 -> -8
        assertTrue(ClientRun.waitFor(() -> ClientRun.screenName().equals("GameScreen") && ClientRun.inGame(), 5000));
        // Put back within 5 pixels of where it talked to the chief.
        assertTrue(Math.abs(ClientRun.characterInt("worldX") - x) <= 5);
        assertEquals(1, map());
        assertTrue(c.state.storySeen);
    }

    /** Job 9: "Chiến đấu"/"Yên bình" switch the PK status (-24); "Đồ sát" on the bot lets "Chém" hit it (-7/8, -7/4);
     *  it strikes back (-7/3) until the character dies (-7/2), and "Bình thường" revives it (-7/7). */
    @Test
    public void job9PkDeathRevival() throws Exception {
        PlayerChar c = ClientRun.serverChar(ClientRun.playNewCharacter("mj", "pk"));
        promote(c);                                                                           // level 5, mask
        ClientRun.mainMenu("Chiến đấu");
        assertTrue(ClientRun.waitFor(() -> ClientRun.characterInt("pkStatus") == 1, 3000));
        ClientRun.mainMenu("Yên bình");
        assertTrue(ClientRun.waitFor(() -> ClientRun.characterInt("pkStatus") == 0, 3000));
        ClientRun.playerMenu("Đồ sát");                                                       // -24/2
        assertTrue(ClientRun.waitFor(() -> ClientRun.characterInt("pkStatus") == 1
                && (Integer) ClientRun.get("GameScreen", "huntTargetId") == World.BOT_ID, 3000));
        Object bot = ClientRun.call("GameScreen", "findCharacter", World.BOT_ID);
        int botHp = (Integer) ClientRun.get(bot, "hp");
        // At most 10 strikes, ending once the revival question shows. Each press waits until the
        // character is idle (state 0).
        for (int i = 0; i < 10 && ClientRun.dialogText() == null; i++) {
            ClientRun.waitFor(() -> ClientRun.characterInt("state") == 0, 2000);
            ClientRun.key('5');
            ClientRun.waitFor(() -> ClientRun.dialogText() != null, 1000);
        }
        // The bot's HP is read again through the same object, so this sees the current value.
        assertTrue((Integer) ClientRun.get(bot, "hp") < botHp);
        assertTrue(ClientRun.dialogText().startsWith("Bạn muốn hồi sinh?"));
        assertEquals(0, ClientRun.characterInt("hp"));
        ClientRun.key(ClientRun.LEFT_SOFT);                                                   // "Bình thường" -> -7/7
        assertTrue(ClientRun.waitFor(() -> ClientRun.characterInt("hp") == ClientRun.characterInt("maxHp")
                && ClientRun.characterInt("hp") > 0, 3000));
        assertNull(ClientRun.get("GameCanvas", "overlay"));
        assertFalse(c.state.dead);
    }

    /** Job 9: "Yên bình" ends a hunt (-24/3), so after "Chiến đấu" the bot's menu offers "Đồ sát" again. */
    @Test
    public void job9PeaceEndsTheHunt() throws Exception {
        PlayerChar c = ClientRun.serverChar(ClientRun.playNewCharacter("mj", "hunt"));
        promote(c);
        ClientRun.walkTo(130);                                // faces the bot: the facing stays from an earlier character
        // Run twice: the second "Đồ sát" is only offered if "Yên bình" ended the first hunt.
        for (int hunt = 0; hunt < 2; hunt++) {
            ClientRun.mainMenu("Chiến đấu");
            assertTrue(ClientRun.waitFor(() -> ClientRun.characterInt("pkStatus") == 1, 3000));
            ClientRun.playerMenu("Đồ sát");                                                   // -24/2
            assertTrue(ClientRun.waitFor(() -> (Integer) ClientRun.get("GameScreen", "huntTargetId") == World.BOT_ID
                    && c.state.killTarget == World.BOT_ID, 3000));
            ClientRun.mainMenu("Yên bình");                                                   // -24/3, -24/0
            assertTrue(ClientRun.waitFor(() -> (Integer) ClientRun.get("GameScreen", "huntTargetId") == -1
                    && ClientRun.characterInt("pkStatus") == 0, 3000));
        }
    }

    /** Job 10: a potential point goes into a stat (-54, -11/-11); "Chém" goes on key 1 ("Phím tắt", -14); Võ sư Hùng
     *  teaches "Liên Hoàn Trảm" (-22/3, -22/4, -22/1) but not the level-10 skill; the Bí kíp raises a skill (-22/2). */
    @Test
    public void job10PointsKeysLearnBook() throws Exception {
        PlayerChar c = ClientRun.serverChar(ClientRun.playNewCharacter("mj", "skill"));
        // Server state is changed only while the world's monitor is held, and then resent to the
        // client.
        synchronized (ClientRun.server.world) {
            c.state.points = 5;
            c.inventory.add(book());
        }
        resend(c);
        ClientRun.mainMenu("Nhân vật", "Tiềm năng");                                          // -54
        assertTrue(ClientRun.waitFor(() -> ClientRun.gameScreenInt("screenState") == 0
                && ClientRun.gameScreenInt("tabIndex") == 1, 3000));
        ClientRun.key(ClientRun.DOWN);
        ClientRun.key(ClientRun.DOWN);                                                        // the first stat's slider
        ClientRun.key(ClientRun.RIGHT);
        // One press of RIGHT spends one point: 5 left becomes 4.
        assertEquals(4, ((int[]) ClientRun.get(ClientRun.gameScreen(), "potentialPoints"))[0]);
        ClientRun.key(ClientRun.FIRE);                                                        // 107 -> -11/-11
        assertTrue(ClientRun.waitFor(() -> c.state.points == 4 && c.state.stats[0] == 1, 3000));
        ClientRun.mainMenu("Nhân vật", "Chiêu thức");                                         // -22/0
        assertEquals(2, ClientRun.gameScreenInt("tabIndex"));
        ClientRun.key(ClientRun.DOWN);
        assertEquals("Phím tắt", ClientRun.commandLabel("leftCommand"));
        ClientRun.key(ClientRun.LEFT_SOFT);
        ClientRun.menu("Phím số 1");                                                          // -14
        // Key 1 is index 0 and key 5 is index 4. Key 5 now being empty (-1) shows the skill was
        // moved, not copied.
        assertTrue(ClientRun.waitFor(() -> c.state.quickSlots[0] == 0 && c.state.quickSlots[4] == -1, 3000));
        assertEquals(0, ((int[]) ClientRun.get(ClientRun.gameScreen(), "quickSlots"))[0]);
        ClientRun.pressBack();
        ClientRun.walkTo(TEACHER_X + 20);
        ClientRun.focusNpc(TEACHER);
        ClientRun.key(ClientRun.FIRE);
        ClientRun.menu("Học võ");                                                             // -22/3
        assertTrue(ClientRun.waitFor(() -> ClientRun.gameScreenInt("screenState") == 15, 3000));
        StringBuilder texts = new StringBuilder();                                            // too wide, no comma
        for (Object k : (Object[]) ClientRun.get("GameScreen", "learnableSkills")) {
            texts.append(String.join("|", (String[]) ClientRun.get(k, "lines"))).append('\n');
        }
        assertTrue(texts.toString(), texts.toString().contains("Chém liên tiếp ba nhát thật nhanh vào kẻ địch đứng trước mặt|\n"));
        assertTrue(texts.toString(), texts.toString().contains(
                "Gọi sấm sét giáng xuống mọi kẻ địch đứng quanh mục tiêu trong phạm vi rộng||Thời gian: 5s\n"));
        ClientRun.key(ClientRun.DOWN);
        ClientRun.key(ClientRun.DOWN);                                                        // Thiên Lôi Kích, level 10
        ClientRun.key(ClientRun.FIRE);
        assertTrue(ClientRun.waitFor(() -> "Bạn cần đạt cấp 10 để học Thiên Lôi Kích".equals(ClientRun.dialogText()), 3000));
        ClientRun.key(ClientRun.FIRE);
        ClientRun.key(ClientRun.UP);
        ClientRun.key(ClientRun.FIRE);                                                        // Liên Hoàn Trảm
        // Two skills known, and gold goes from 1000 to 900, so learning cost 100.
        assertTrue(ClientRun.waitFor(() -> slots().length == 2 && ClientRun.statValue(0) == 900, 3000));
        ClientRun.pressBack();
        ClientRun.mainMenu("Nhân vật", "Hành trang");
        ClientRun.key(ClientRun.DOWN, 5);                                                     // equipment 0-3, 8, bag 1
        assertEquals("Bí kíp võ công", ClientRun.get(ClientRun.bagItem(1), "name"));
        assertEquals("Sử dụng", ClientRun.commandLabel("centerCommand"));
        ClientRun.key(ClientRun.FIRE);                                                        // the skill choice (22)
        assertEquals(22, ClientRun.gameScreenInt("screenState"));
        assertEquals("Chọn", ClientRun.commandLabel("centerCommand"));
        ClientRun.key(ClientRun.FIRE);                                                        // 192 -> -22/2, -17
        // The book raised the first skill and was used up: the bag holds one item fewer.
        assertTrue(ClientRun.waitFor(() -> (Integer) ClientRun.get(slots()[0], "quantity") == 1
                && (Integer) ClientRun.get(slots()[0], "damage") == 15 && c.inventory.size() == 1, 3000));
    }

    /** Job 6's map data: an overlay region shifts and marks (flag 64) only its own overlay tiles, from id 60 on, and
     *  keeps the empty ones (255) inside it. The map is the tests' own data/99: 3 x 2 tiles, one region over them all. */
    @Test
    public void overlayRegionKeepsItsEmptyTiles() throws Exception {
        ClientRun.toLoginForm();
        // the MIDlet's class loader reads resources beside the program's classes; the tests' map joins them
        ClientRun.call(ClientRun.type("TileMap").getClassLoader(), "addURL",
                MapJobsTest.class.getProtectionDomain().getCodeSource().getLocation());
        try {
            ClientRun.set("TileMap", "mapId", 99);
            ClientRun.call("TileMap", "loadMap");
            // Worked example over the 3 x 2 tiles: the two 255s stay 255 at indices 1 and 3.
            assertArrayEquals(new short[] {9, 255, 4, 255, 0, 0}, (short[]) ClientRun.get("TileMap", "overlayIds"));
            int[] flags = (int[]) ClientRun.get("TileMap", "tileFlags");
            for (int i = 0; i < flags.length; i++) {
                // Flag 64 is expected at indices 0, 2 and 4 only. Indices 1 and 3 (the 255s) and 5
                // stay unmarked.
                assertEquals(i % 2 == 0 && i < 5, (flags[i] & 64) != 0);
            }
        } finally {
            // TileMap is shared by every test in this class, so it is put back on map 100 even
            // when an assertion fails.
            ClientRun.set("TileMap", "mapId", 100);
            ClientRun.call("TileMap", "loadMap");
        }
    }

    /** Job 9: the key bar changing under a chase after the Bù nhìn (the server's -14 puts skill 1, past "Chém", the
     *  only skill, on key 5) ends the chase where the character stands; the game goes on. */
    @Test
    public void chaseEndsWhenItsKeyLosesTheSkill() throws Exception {
        PlayerChar c = ClientRun.serverChar(ClientRun.playNewCharacter("mj", "duoi"));
        ClientRun.walkTo(MONSTER_X - 100);
        ClientRun.focusClass("Monster");
        Object canvas = ClientRun.get("GameCanvas", "instance");
        // The press and the release are sent apart, so the chase (state 8) can be seen while key 5
        // is held.
        ClientRun.call(canvas, "keyPressed", (int) '5');                                      // out of reach: the chase
        assertTrue(ClientRun.waitFor(() -> ClientRun.characterInt("state") == 8, 1000));
        ClientRun.call(canvas, "keyReleased", (int) '5');
        Frame bar = new Frame(-14);
        synchronized (ClientRun.server.world) {
            // Skill 1 goes on key 5, and the character knows only skill 0 ("Chém").
            c.state.quickSlots[4] = 1;
            bar.out().write(c.state.quickSlots);
        }
        ClientRun.sessionOf(c).send(bar, "test");
        assertTrue(ClientRun.waitFor(() -> ClientRun.characterInt("state") == 0, 2000));
        // The chase began at MONSTER_X - 100 = 1148, so anything under 1188 means it stopped
        // within 40 pixels of there, short of the monster.
        assertTrue(ClientRun.characterInt("worldX") < MONSTER_X - 60);
        // A frame counter that keeps moving shows the game loop still runs after the chase ended.
        int frame = (Integer) ClientRun.get("GameCanvas", "frameCounter");
        assertTrue(ClientRun.waitFor(() -> (Integer) ClientRun.get("GameCanvas", "frameCounter") != frame, 1000));
    }

    /** The rules the jobs rest on: a skill needs its MP ("Không đủ MP", nothing sent), a map above the character's
     *  level is refused by the client, and a place the server has no map for is refused by the server. */
    @Test
    public void rulesMpLevelAndUnknownMap() throws Exception {
        PlayerChar c = ClientRun.serverChar(ClientRun.playNewCharacter("mj", "rule"));
        synchronized (ClientRun.server.world) {
            c.mp = 3;                                                                         // "Chém" costs 5
        }
        resend(c);
        ClientRun.walkTo(MONSTER_X - 30);
        ClientRun.focusClass("Monster");
        ClientRun.waitFor(() -> ClientRun.characterInt("state") == 0, 2000);
        ClientRun.key('5');
        assertTrue(ClientRun.waitFor(() -> java.util.Arrays.asList((String[]) ClientRun.get("Particle", "texts"))
                .contains("Không đủ MP"), 2000));
        // The pause gives a strike time to reach the server. Without it, the zero drops and the
        // unchanged 3 MP below would prove nothing.
        Thread.sleep(500);
        assertEquals(0, drops());
        assertEquals(3, c.mp);
        ClientRun.walkTo(WARP_X);
        ClientRun.key(ClientRun.FIRE);
        assertTrue(ClientRun.waitFor(() -> (Boolean) ClientRun.get("ListPanel", "active"), 2000));
        // The first entry, Văn Lang, needs level 9; this character has not reached it.
        ClientRun.key(ClientRun.FIRE);                                                        // Văn Lang: level 9
        assertTrue(ClientRun.waitFor(() -> "Bạn phải đạt level 9 trở lên mới có thể qua map này.".equals(ClientRun.dialogText()), 2000));
        ClientRun.key(ClientRun.FIRE);
        assertEquals(1, map());
        synchronized (ClientRun.server.world) {
            // At level 9 the client's level rule passes, so the refusal below for Chu Diên must
            // come from the server.
            c.level = 9;
        }
        resend(c);
        ClientRun.mainMenu("Bản đồ");
        tapWorldMap(3);                                                                       // Chu Diên: no map file
        ClientRun.key(ClientRun.FIRE);
        assertTrue(ClientRun.waitFor(() -> "Chưa thể tới Chu Diên lúc này".equals(ClientRun.dialogText()), 3000));
        ClientRun.key(ClientRun.FIRE);
        assertEquals(1, map());
        assertEquals(1, c.mapId);
    }

    // ------------------------------------------------------------------ helpers

    /** Test fixture: the sheet, bag and equipment sent again after the server state was set up (-10, -15/0, -15/1). */
    static void resend(PlayerChar c) throws Exception {
        Session s = ClientRun.sessionOf(c);
        s.send(Replies.ownSheet(c), "test");
        s.send(Replies.inventory(c), "test");
        s.send(Replies.equipment(c), "test");
        // The wait checks only the level and the bag; the equipment frame, sent last, is not
        // checked. Its result is ignored, and the pause follows it either way.
        ClientRun.waitFor(() -> ClientRun.characterInt("level") == c.level
                && ((Object[]) ClientRun.get(ClientRun.instance("Character"), "inventory")).length > 0, 3000);
        Thread.sleep(300);
    }

    /** Test fixture: level 5 and the Mặt nạ Hổ worn, as the chief's quest pays them. */
    static void promote(PlayerChar c) throws Exception {
        synchronized (ClientRun.server.world) {
            c.level = 5;
            // The chained assignment sets both maximum and current to the same value.
            c.maxHp = c.hp = 180;
            c.maxMp = c.mp = 90;
            // Slot 7, the slot job 7 checks for the mask.
            c.equipment[7] = server.PlayHandler.mask();
        }
        resend(c);
    }

    /** A second player's connection, made as the client makes it (Session.java's wire format): the -27 handshake,
     *  then XOR-keyed frames that log in (-1), play slot 0 (-5/0), enter the zone (-10) and then send the given ones.
     *  Replies are dropped. */
    static Socket secondPlayer(String user, int zone, Frame... then) throws Exception {
        Socket socket = new Socket("127.0.0.1", ClientRun.server.getPort());
        OutputStream out = socket.getOutputStream();
        DataInputStream in = new DataInputStream(socket.getInputStream());
        // The handshake frame is type -27 with a zero length; its reply is read as a byte, a
        // short, then a key whose length comes in one byte.
        out.write(new byte[] {-27, 0, 0});
        in.readByte();
        in.readShort();
        byte[] key = new byte[in.readByte()];
        in.readFully(key);
        // The key arrives plain and is chained in place: each byte is XORed with the byte before
        // it, already chained, so key[i] ends up as the XOR of key[0..i].
        for (int i = 1; i < key.length; i++) {
            key[i] ^= key[i - 1];
        }
        Frame login = new Frame(-1);
        login.out().writeUTF(user);
        // Must match the password passed to register for this account.
        login.out().writeUTF("secret");
        login.out().writeUTF("");
        Frame play = Frame.reply(-5, 0);
        play.out().write(new byte[] {0, 0, 0, 0, 0, 0});                          // slot 0, name "", gender, hair, class
        Frame enter = new Frame(-10);
        enter.out().writeByte(zone);
        // The key position runs on across frames and is never reset, so the second frame goes on
        // where the first one's bytes stopped.
        int at = 0;
        List<Frame> frames = new ArrayList<Frame>(Arrays.asList(login, play, enter));
        frames.addAll(Arrays.asList(then));
        for (Frame f : frames) {
            byte[] body = f.bytes();
            // Each frame goes out as type byte, two-byte big-endian body length, then the body;
            // the whole of it, header included, is XORed. A body longer than 65535 bytes would
            // wrap its length.
            byte[] raw = new byte[body.length + 3];
            raw[0] = (byte) f.type;
            raw[1] = (byte) (body.length >> 8);
            raw[2] = (byte) body.length;
            System.arraycopy(body, 0, raw, 3, body.length);
            for (int i = 0; i < raw.length; i++) {
                raw[i] ^= key[at++ % key.length];
            }
            out.write(raw);
        }
        // Replies are read and dropped until the socket closes, so they do not pile up unread. As
        // a daemon thread it never holds the JVM open.
        Thread drain = new Thread(() -> {
            try {
                while (in.read() >= 0) {
                    // the map, the others, ...
                }
            } catch (java.io.IOException closed) {
                // the test closed it
            }
        });
        drain.setDaemon(true);
        drain.start();
        return socket;
    }

    static server.Item book() {
        return PlayHandler.book();
    }

    /** Focuses the Bù nhìn and strikes with key 5 until it dies (-9/5 and its gold drop). */
    static void kill() throws Exception {
        ClientRun.focusClass("Monster");
        // Up to 5 strikes, stopping as soon as a drop appears. The assertion then requires exactly
        // one.
        for (int i = 0; i < 5 && drops() == 0; i++) {
            ClientRun.waitFor(() -> ClientRun.characterInt("state") == 0, 2000);
            ClientRun.key('5');
            ClientRun.waitFor(() -> drops() > 0, 1500);
        }
        assertEquals(1, drops());
        // Only a kill that raises the level shows this prompt; it is closed so no overlay is left.
        if (ClientRun.waitFor(() -> ClientRun.dialogText() != null && ClientRun.dialogText().startsWith("Chúc mừng bạn đã lên cấp"), 2000)) {
            ClientRun.key(ClientRun.FIRE);                          // 100 exp: -11/-1 level 2 and its prompt
        }
        assertNull(ClientRun.get("GameCanvas", "overlay"));
    }

    /** Walks to Trưởng Làng, focuses him and presses FIRE: his dialog (-35/10) or his menu opens. */
    static void talkToChief() throws Exception {
        ClientRun.walkTo(CHIEF_X + 20);
        ClientRun.focusNpc(CHIEF);
        ClientRun.key(ClientRun.FIRE);
        // Either a dialog or the chief's menu opens. Only the dialog is paged through here.
        assertTrue(ClientRun.waitFor(() -> ClientRun.get("GameScreen", "dialogs") != null
                || (Boolean) ClientRun.get(ClientRun.get("GameCanvas", "menu"), "visible"), 3000));
        if (ClientRun.get("GameScreen", "dialogs") != null) {
            pageThroughDialog();
        }
    }

    /** FIRE on each page of the NPC dialog until it closes (-35 13 at its end). */
    static void pageThroughDialog() throws Exception {
        ClientRun.waitFor(() -> ClientRun.get("GameScreen", "dialogs") != null, 3000);
        // At most 6 presses. The assertion after them fails if the dialog is still open.
        for (int i = 0; i < 6 && ClientRun.get("GameScreen", "dialogs") != null; i++) {
            ClientRun.key(ClientRun.FIRE);
        }
        assertNull(ClientRun.get("GameScreen", "dialogs"));
        Thread.sleep(300);
    }

    /** Taps the world map's node (GameScreen.mapNodes index), as a finger would. */
    static void tapWorldMap(int node) throws Exception {
        int[] p = ((int[][]) ClientRun.get(ClientRun.gameScreen(), "mapNodes"))[node];
        // The node's point is taken relative to the map's current offsets, so it is tapped where
        // it is drawn on screen.
        ClientRun.tap(ClientRun.gameScreenInt("mapOffsetX") + p[0] + 8, ClientRun.gameScreenInt("mapOffsetY") + p[1]);
        assertTrue(ClientRun.waitFor(() -> ClientRun.gameScreenInt("focusedNode") == node, 2000));
    }

    static int npc(int template, String field) throws Exception {
        Object[] npcs = (Object[]) ClientRun.get(ClientRun.instance("TileMap"), "npcs");
        for (Object n : npcs) {
            if (((Number) ClientRun.get(n, "templateId")).intValue() == template) {
                return ((Number) ClientRun.get(n, field)).intValue();
            }
        }
        // Only reached when the loaded map has no NPC of that template.
        throw new IllegalStateException("no npc " + template);
    }

    static Vector<?> quests() throws Exception {
        return (Vector<?>) ClientRun.get("GameScreen", "quests");
    }

    static Object[] slots() throws Exception {
        return (Object[]) ClientRun.get(ClientRun.gameScreen(), "skills");
    }

    static String listLabel(int i) throws Exception {
        return (String) ClientRun.get(((Vector<?>) ClientRun.get("ListPanel", "items")).elementAt(i), "name");
    }

    static int drops() throws Exception {
        return ((Vector<?>) ClientRun.get("Drop", "instances")).size();
    }

    static int map() throws Exception {
        return (Integer) ClientRun.get("TileMap", "mapId");
    }
}
