import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import server.World;

/**
 * Jobs 17-21 and 23-25 (issue 11) through the client's own screens, keys and taps, against the stand-in server.
 * The second player is the server's bot "Lãng Khách" (World.bot()), standing on map 1 next to the spawn.
 * Each test plays a new character of its own (the server keeps the social state for the whole run).
 */
public class SocialJobsTest {
    static final String BOT = "Lãng Khách";
    static int users;

    @BeforeClass
    public static void startClient() throws Exception {
        ClientRun.start();
        ClientRun.server.logging = Boolean.getBoolean("social.log");
    }

    // ------------------------------------------------------------------ job 17: chat on the channels

    @Test
    public void job17QuickChatAndWorldChat() throws Exception {
        String me = play("kenh");
        // key 0: the quick area chat; the bot, on the map, answers on the area channel
        ClientRun.key('0');
        assertTrue(waitOverlay("Prompt"));
        ClientRun.typeText("chaocanha");
        ClientRun.key(ClientRun.FIRE);
        assertTrue("the bot answers on the area channel",
                ClientRun.waitFor(() -> has(lines(0), BOT + ": Chào " + me + "! Mình là " + BOT + "."), 3000));
        assertTrue(has(lines(0), me + ": chaocanha"));
        ClientRun.key(ClientRun.LEFT_SOFT);            // closes the quick chat line (171)
        assertEquals(-1, gs("screenState"));
        // the chat panel, "Thế giới": costs 5 Ngũ Kỳ Bối
        int nkb = stat(1);
        mainMenu("Chat");
        choose("Thế giới");
        assertEquals(2, gs("screenState"));
        assertEquals(4, gs("tabIndex"));
        ClientRun.typeText("bankiem");
        ClientRun.key(ClientRun.FIRE);
        assertTrue(has(lines(4), me + ": bankiem"));
        assertTrue("-11/-3 takes 5 NKB", ClientRun.waitFor(() -> stat(1) == nkb - 5, 3000));
        back();
    }

    // ------------------------------------------------------------------ job 18: private chat

    @Test
    public void job18PrivateChatWithTheBot() throws Exception {
        String me = play("thu");
        playerMenu("Truyền âm");
        assertEquals(2, gs("screenState"));
        assertEquals(3, gs("tabIndex"));
        ClientRun.typeText("xinchao");
        ClientRun.key(ClientRun.FIRE);
        assertTrue("the bot talks back", ClientRun.waitFor(() -> has(conversation(BOT), BOT + ": Chào " + me + "! Mình là " + BOT + "."), 3000));
        assertTrue(has(conversation(BOT), me + ": xinchao"));
        back();
    }

    // ------------------------------------------------------------------ job 19: friends

    @Test
    public void job19AddAndRemoveAFriend() throws Exception {
        play("ban");
        playerMenu("Kết giao");
        assertTrue(waitPrompt(BOT + " đã đồng ý kết bạn với bạn."));
        ClientRun.key(ClientRun.FIRE);
        mainMenu("Khác");
        choose("Bạn bè");
        assertEquals(4, gs("screenState"));
        assertTrue(ClientRun.waitFor(() -> friendNames().contains(BOT), 3000));
        assertEquals(1, friendNames().size());
        ClientRun.key(ClientRun.LEFT_SOFT);           // the friend's menu: Chi tiết, Thách đấu, Xóa
        choose("Xóa");
        assertTrue(waitPrompt("Bạn có chắc muốn xóa " + BOT + " ra khỏi danh sách bạn bè không?"));
        ClientRun.key(ClientRun.LEFT_SOFT);
        assertTrue("-31/1 removes the friend", ClientRun.waitFor(() -> friendNames().isEmpty(), 3000));
        back();
    }

    // ------------------------------------------------------------------ job 20: party

    @Test
    public void job20InviteListKickAndLeave() throws Exception {
        play("nhom");
        playerMenu("Mời party");
        assertTrue(waitPrompt("Đã gửi lời mời party đến " + BOT));
        ClientRun.key(ClientRun.FIRE);
        assertTrue("the bot joins (-30/5), I lead (-30/0)", ClientRun.waitFor(() -> partyNames().contains(BOT) && myInt("partyRole") >= 10, 3000));
        mainMenu("Party");
        choose("D.sách Party");
        assertTrue((Boolean) ClientRun.get("ListPanel", "active"));
        ClientRun.key(ClientRun.FIRE);                 // "Kích": the leader's command on the list
        assertTrue(waitPrompt("Bạn có chắc muốn kick " + BOT + " ra khỏi Party"));
        ClientRun.key(ClientRun.LEFT_SOFT);
        assertTrue(waitPrompt(BOT + " đã bị kick khỏi Party"));
        ClientRun.key(ClientRun.FIRE);
        assertTrue(partyNames().isEmpty());
        assertTrue(myInt("partyRole") < 10);
        // invited again, then "Rời Party"
        playerMenu("Mời party");
        ClientRun.key(ClientRun.FIRE);
        assertTrue(ClientRun.waitFor(() -> partyNames().contains(BOT), 3000));
        mainMenu("Party");
        choose("Rời Party");
        assertTrue(waitPrompt("Bạn đã rời khỏi Party"));
        ClientRun.key(ClientRun.FIRE);
        assertTrue(partyNames().isEmpty());
    }

    // ------------------------------------------------------------------ job 21: guild

    @Test
    public void job21FoundInviteDonateAndDisband() throws Exception {
        String me = play("doan");
        foundGuild("Bachdang", "vui");
        assertTrue(waitPrompt("Bạn đã thành lập đoàn thành công"));
        ClientRun.key(ClientRun.FIRE);
        assertEquals(2, myInt("kind"));
        assertEquals(500, stat(0));
        walkTo(180);
        playerMenu("Mời gia nhập Đoàn");
        assertTrue(waitPrompt(BOT + " đã đồng ý gia nhập đoàn của bạn."));
        ClientRun.key(ClientRun.FIRE);
        mainMenu("Khác");
        choose("Đoàn hội");
        assertEquals(5, gs("screenState"));
        assertTrue(ClientRun.waitFor(() -> guildMembers().equals(java.util.Arrays.asList(me, BOT)), 3000));
        // the guild menu: the "Thông tin" column's left soft key
        ClientRun.key(ClientRun.DOWN);
        ClientRun.key(ClientRun.RIGHT);
        ClientRun.key(ClientRun.LEFT_SOFT);
        choose("Đóng góp tiền");
        assertTrue(waitOverlay("Prompt"));
        ClientRun.typeText("200");
        ClientRun.key(ClientRun.FIRE);
        assertTrue("-32/0: the treasury holds the gold", ClientRun.waitFor(() -> guildInt("ranking") == 200, 3000));
        assertTrue(ClientRun.waitFor(() -> stat(0) == 300, 3000));
        ClientRun.key(ClientRun.LEFT_SOFT);            // the number box stays open after OK: its close key
        ClientRun.key(ClientRun.LEFT_SOFT);
        choose("Giải tán đoàn");
        ClientRun.key(ClientRun.LEFT_SOFT);
        assertTrue("-32/5", ClientRun.waitFor(() -> ClientRun.get("GameScreen", "activeCard") == null, 3000));
        assertEquals(0, myInt("kind"));
        back();
    }

    @Test
    public void job21ViewAndJoinAnotherGuild() throws Exception {
        play("vao");
        mainMenu("Khác");
        choose("Đoàn hội");
        ClientRun.key(ClientRun.RIGHT);
        ClientRun.key(ClientRun.RIGHT);                // "Bảng đoàn": every guild
        assertEquals(2, gs("tabIndex"));
        assertTrue(ClientRun.waitFor(() -> ((Vector<?>) ClientRun.get("GameScreen", "itemEntries")).size() > 0, 3000));
        ClientRun.key(ClientRun.DOWN);
        ClientRun.key(ClientRun.LEFT_SOFT);           // "Chi tiết" -> -32/11
        assertTrue(ClientRun.waitFor(() -> (Boolean) ClientRun.get(gsObj(), "showingDetail"), 3000));
        Object shown = ClientRun.get(gsObj(), "detailMember");
        assertEquals("Thăng Long", ClientRun.get(shown, "name"));
        assertEquals("Lý Bí", ClientRun.get(((Object[]) ClientRun.get(shown, "slots"))[0], "label"));
        ClientRun.key(ClientRun.FIRE);                 // "Gia nhập"
        assertTrue(waitPrompt("Bạn muốn gia nhập đoàn này chứ?"));
        ClientRun.key(ClientRun.LEFT_SOFT);
        assertTrue(waitPrompt("Bạn đã gia nhập đoàn Thăng Long"));
        ClientRun.key(ClientRun.FIRE);
        assertEquals("Thăng Long", ClientRun.get(ClientRun.get("GameScreen", "activeCard"), "name"));
        assertEquals(0, myInt("kind"));               // a member ("Đoàn viên")
    }

    // ------------------------------------------------------------------ job 23: another player's info

    @Test
    public void job23ViewTheBotsInfo() throws Exception {
        play("xem");
        playerMenu("Xem thông tin");
        assertTrue("-28 opens the info panel", ClientRun.waitFor(() -> gs("screenState") == 7, 3000));
        Object other = ClientRun.get(gsObj(), "chatBuffer");
        server.PlayerChar bot = ClientRun.server.world.bot();
        assertEquals(bot.gold, ((int[]) ClientRun.get(other, "statValues"))[0]);
        assertEquals(bot.equipment[4].name, ClientRun.get(((Object[]) ClientRun.get(other, "equipment"))[4], "name"));
        back();
    }

    // ------------------------------------------------------------------ job 24: mail

    @Test
    public void job24AFriendRequestByMail() throws Exception {
        play("thu");
        playerMenu("Truyền âm");                       // the bot answers, and asks by mail to be friends
        ClientRun.typeText("chao");
        ClientRun.key(ClientRun.FIRE);
        assertTrue(ClientRun.waitFor(() -> ((Vector<?>) ((Object[]) ClientRun.get(gsObj(), "inboxLists"))[1]).size() == 1, 3000));
        back();
        mainMenu("Tin nhắn");
        assertEquals(9, gs("screenState"));
        assertEquals(1, gs("tabIndex"));               // "Yêu cầu": a player's request
        ClientRun.key(ClientRun.FIRE);                 // "Đồng ý"
        assertTrue(waitPrompt("Bạn và " + BOT + " đã trở thành bạn bè"));
        ClientRun.key(ClientRun.FIRE);
        assertTrue(friendNames().contains(BOT));
        assertEquals(0, ((Vector<?>) ((Object[]) ClientRun.get(gsObj(), "inboxLists"))[1]).size());
        back();
    }

    // ------------------------------------------------------------------ job 25: ranking

    @Test
    public void job25Ranking() throws Exception {
        String me = play("top");
        mainMenu("Khác");
        choose("Bảng top");
        assertTrue("-56 opens the ranking", ClientRun.waitFor(() -> gs("screenState") == 19 && rankNames().size() > 0, 3000));
        assertEquals(0, gs("tabIndex"));               // "Cao thủ": by level; the bot is level 10
        assertEquals(BOT, rankNames().get(0));
        ClientRun.key(ClientRun.RIGHT);                // "Đại gia": by gold
        assertTrue(ClientRun.waitFor(() -> gs("tabIndex") == 1 && rankNames().contains(me), 3000));
        back();
    }

    // ------------------------------------------------------------------ the rules the jobs rest on

    @Test
    public void chatRules() throws Exception {
        String me = play("luat");
        mainMenu("Chat");
        choose("Khu vực");
        int before = lines(0).length();
        ClientRun.key(ClientRun.FIRE);                 // an empty line is not sent
        Thread.sleep(300);
        assertEquals(before, lines(0).length());
        ClientRun.key(ClientRun.RIGHT);                // "Party": not in one
        ClientRun.typeText("alo");
        ClientRun.key(ClientRun.FIRE);
        assertTrue(waitPrompt("Bạn chưa tham gia Party nào"));
        ClientRun.key(ClientRun.FIRE);
        // world chat with less than 5 Ngũ Kỳ Bối (the server's count for this character set to 3)
        ClientRun.server.world.find("xh" + me).chars.get(0).nkb = 3;
        ClientRun.key(ClientRun.RIGHT);
        ClientRun.key(ClientRun.RIGHT);
        ClientRun.key(ClientRun.RIGHT);
        assertEquals(4, gs("tabIndex"));
        ClientRun.typeText("alo");
        ClientRun.key(ClientRun.FIRE);
        assertTrue(waitPrompt("Bạn cần 5 Ngũ Kỳ Bối để chat thế giới"));
        ClientRun.key(ClientRun.FIRE);
        back();
    }

    @Test
    public void guildRules() throws Exception {
        play("le");
        foundGuild("Ba", "vui");                       // too short a name: the server refuses
        assertTrue(waitPrompt("Tên đoàn phải có từ 4 đến 12 ký tự"));
        ClientRun.key(ClientRun.FIRE);
        assertEquals(8, gs("screenState"));            // the form stays open
        ClientRun.key(ClientRun.UP);                   // to the name
        erase(2);
        ClientRun.typeText("Lamson");
        ClientRun.key(ClientRun.DOWN);                 // to the slogan, emptied: the client refuses
        erase(3);
        ClientRun.key(ClientRun.FIRE);
        assertTrue(waitPrompt("Xin vui lòng nhập đủ thông tin"));
        ClientRun.key(ClientRun.FIRE);
        ClientRun.typeText("vui");
        ClientRun.key(ClientRun.FIRE);
        assertTrue(waitPrompt("Bạn đã thành lập đoàn thành công"));
        ClientRun.key(ClientRun.FIRE);
        // donating more gold than is left (500 of 1000 paid for the guild)
        mainMenu("Khác");
        choose("Đoàn hội");
        ClientRun.key(ClientRun.DOWN);
        ClientRun.key(ClientRun.RIGHT);
        ClientRun.key(ClientRun.LEFT_SOFT);
        choose("Đóng góp tiền");
        ClientRun.typeText("900");
        ClientRun.key(ClientRun.FIRE);
        assertTrue(waitPrompt("Bạn không đủ vàng"));
        ClientRun.key(ClientRun.FIRE);
        assertEquals(500, stat(0));
        back();
    }

    // ------------------------------------------------------------------ helpers: playing

    /** A new account and character on map 1 (the bot stands next to it); returns the character's name. */
    static String play(String prefix) throws Exception {
        int n = users++;
        String name = prefix + (char) ('a' + n / 26 % 26) + (char) ('a' + n % 26);
        ClientRun.enterGame("xh" + name, "secret", name);
        assertTrue("the bot is on the map", ClientRun.waitFor(() -> findCharacter(World.BOT_ID) != null, 5000));
        return name;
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

    /** Walks to the guild NPC (Trưởng Lão, template 5, tile 22), opens its menu and the form: name, slogan, OK. */
    static void foundGuild(String name, String slogan) throws Exception {
        walkTo(22 * 32 + 16 - 40);
        focus("Trưởng Lão");
        ClientRun.key(ClientRun.FIRE);
        choose("Đăng ký thành lập Đoàn");
        assertEquals(8, gs("screenState"));
        ClientRun.typeText(name);
        ClientRun.key(ClientRun.DOWN);
        ClientRun.typeText(slogan);
        ClientRun.key(ClientRun.FIRE);
    }

    /** The right soft key moves the focus from target to target: until this one has it. */
    static void focus(String name) throws Exception {
        for (int i = 0; i < 12 && !name.equals(focused()); i++) {
            ClientRun.key(ClientRun.RIGHT_SOFT);
        }
        assertEquals(name, focused());
    }

    static String focused() throws Exception {
        int at = (Integer) ClientRun.get("ListEntry", "activeIndex");
        Vector<?> entries = (Vector<?>) ClientRun.get("ListEntry", "entries");
        return at < 0 || at >= entries.size() ? null : (String) ClientRun.get(entries.elementAt(at), "name");
    }

    /** The delete key, n times (the focused text field). */
    static void erase(int n) throws Exception {
        for (int i = 0; i < n; i++) {
            ClientRun.key(-8);
        }
    }

    static int myInt(String field) throws Exception {
        return (Integer) ClientRun.get(ClientRun.instance("Character"), field);
    }

    static int guildInt(String field) throws Exception {
        return (Integer) ClientRun.get(ClientRun.get("GameScreen", "activeCard"), field);
    }

    static java.util.List<String> guildMembers() throws Exception {
        java.util.List<String> names = new java.util.ArrayList<String>();
        Object card = ClientRun.get("GameScreen", "activeCard");
        if (card != null) {
            for (Object slot : (Object[]) ClientRun.get(card, "slots")) {
                names.add((String) ClientRun.get(slot, "label"));
            }
        }
        return names;
    }

    /** The party as the client keeps it (GameScreen.chatHistory: one ListEntry a member). */
    static Vector<String> partyNames() throws Exception {
        Vector<String> names = new Vector<String>();
        for (Object e : (Vector<?>) ClientRun.get(gsObj(), "chatHistory")) {
            names.add((String) ClientRun.get(e, "name"));
        }
        return names;
    }

    static Vector<String> rankNames() throws Exception {
        Vector<String> names = new Vector<String>();
        Vector<?> list = (Vector<?>) ClientRun.get(gsObj(), "partyList");
        if (list != null) {
            for (Object node : list) {
                names.add((String) ClientRun.get(node, "label"));
            }
        }
        return names;
    }

    static Object findCharacter(int id) throws Exception {
        return ClientRun.call("GameScreen", "findCharacter", id);
    }

    static Object gsObj() throws Exception {
        return ClientRun.instance("GameScreen");
    }

    static int gs(String field) throws Exception {
        return (Integer) ClientRun.get(gsObj(), field);
    }

    static int stat(int i) throws Exception {
        return ((int[]) ClientRun.get(ClientRun.instance("Character"), "statValues"))[i];
    }

    static void mainMenu(String item) throws Exception {
        ClientRun.openMainMenu();
        ClientRun.menu(item);
    }

    /** Focuses the bot and opens its menu with the fire key, then chooses an item. */
    static void playerMenu(String item) throws Exception {
        focus(BOT);
        ClientRun.key(ClientRun.FIRE);
        choose(item);
    }

    static void choose(String label) throws Exception {
        ClientRun.menu(label);
    }

    /** The panel's Back: the soft key that holds GameScreen.btnBack. */
    static void back() throws Exception {
        Object back = ClientRun.get(gsObj(), "btnBack");
        ClientRun.key(ClientRun.get(gsObj(), "leftCommand") == back ? ClientRun.LEFT_SOFT
                : ClientRun.get(gsObj(), "centerCommand") == back ? ClientRun.FIRE : ClientRun.RIGHT_SOFT);
        assertTrue(ClientRun.waitFor(() -> gs("screenState") == -1, 2000));
    }

    static boolean waitOverlay(String cls) throws Exception {
        return ClientRun.waitFor(() -> {
            Object o = ClientRun.get("GameCanvas", "overlay");
            return o != null && o.getClass().getName().equals(cls);
        }, 3000);
    }

    /** Waits for the message box showing this text. */
    static boolean waitPrompt(String text) throws Exception {
        return ClientRun.waitFor(() -> ClientRun.dialogText() != null && has(ClientRun.dialogText(), text)
                && has(text, ClientRun.dialogText()), 3000);
    }

    /** The lines of a chat channel (GameScreen.chatPanels[channel]), joined back as one string per message. */
    static String lines(int channel) throws Exception {
        Object panel = ((Object[]) ClientRun.get(gsObj(), "chatPanels"))[channel];
        return String.join(" ", strings((Vector<?>) ClientRun.get(panel, "children")));
    }

    /** The private conversation with a player (chatPanels[3]: one node a player). */
    static String conversation(String name) throws Exception {
        Object panel = ((Object[]) ClientRun.get(gsObj(), "chatPanels"))[3];
        for (Object node : (Vector<?>) ClientRun.get(panel, "children")) {
            if (name.equals(ClientRun.get(node, "label"))) {
                return String.join(" ", strings((Vector<?>) ClientRun.get(node, "children")));
            }
        }
        return "";
    }

    static Vector<String> friendNames() throws Exception {
        Vector<String> names = new Vector<String>();
        for (Object node : (Vector<?>) ((Object[]) ClientRun.get(gsObj(), "friendLists"))[0]) {
            names.add((String) ClientRun.get(node, "label"));
        }
        return names;
    }

    /** Whether the text holds the line, spaces aside (the client wraps long lines at spaces). */
    static boolean has(String text, String line) {
        return text.replaceAll("\\s", "").contains(line.replaceAll("\\s", ""));
    }

    private static Vector<String> strings(Vector<?> v) {
        Vector<String> s = new Vector<String>();
        for (Object o : v) {
            s.add(String.valueOf(o));
        }
        return s;
    }
}
