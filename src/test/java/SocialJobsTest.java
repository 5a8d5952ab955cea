import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Jobs 17-21 and 23-25 through the client's own screens, keys and taps, against the stand-in server.
 * The second player is the server's bot "Lãng Khách" (World.bot()), standing on map 1 next to the spawn.
 * Each test plays a new character of its own (the server keeps the social state for the whole run).
 */
public class SocialJobsTest {
    /**
     * Matched against chat lines, dialog texts and list labels, so it has to equal the name the
     * server gives its bot exactly.
     */
    static final String BOT = "Lãng Khách";

    /**
     * Runs once before all the tests; the client it starts, logging to social.log, serves them all
     * in turn.
     */
    @BeforeClass
    public static void startClient() throws Exception {
        ClientRun.start("social.log");
    }

    // ------------------------------------------------------------------ job 17: chat on the channels

    @Test
    public void job17QuickChatAndWorldChat() throws Exception {
        // The name returned here is the sender part of the expected chat lines, as in "me:
        // chaocanha".
        String me = ClientRun.playNewCharacter("xh", "kenh");
        // key 0: the quick area chat; the bot, on the map, answers on the area channel
        ClientRun.key('0');
        // Key '0' has to open the Prompt overlay before any text is typed; otherwise the typed
        // keys would reach the game screen.
        assertTrue(ClientRun.waitForOverlay("Prompt"));
        ClientRun.typeText("chaocanha");
        ClientRun.key(ClientRun.FIRE);
        // The bot's reply comes back from the server asynchronously, so this polls for up to 3000
        // ms; has() ignores whitespace because the client wraps long lines.
        assertTrue("the bot answers on the area channel",
                ClientRun.waitFor(() -> has(lines(0), BOT + ": Chào " + me + "! Mình là " + BOT + "."), 3000));
        assertTrue(has(lines(0), me + ": chaocanha"));
        ClientRun.key(ClientRun.LEFT_SOFT);            // closes the quick chat line (171)
        assertEquals(-1, ClientRun.gameScreenInt("screenState"));
        // the chat panel, "Thế giới": costs 5 Ngũ Kỳ Bối
        int nkb = ClientRun.statValue(1);
        ClientRun.mainMenu("Chat", "Thế giới");
        assertEquals(2, ClientRun.gameScreenInt("screenState"));
        assertEquals(4, ClientRun.gameScreenInt("tabIndex"));
        ClientRun.typeText("bankiem");
        ClientRun.key(ClientRun.FIRE);
        // Checked without waiting, so the client is expected to show its own line at once; only
        // the charge depends on the server's reply.
        assertTrue(has(lines(4), me + ": bankiem"));
        assertTrue("-11/-3 takes 5 NKB", ClientRun.waitFor(() -> ClientRun.statValue(1) == nkb - 5, 3000));
        ClientRun.pressBack();
    }

    // ------------------------------------------------------------------ job 18: private chat

    @Test
    public void job18PrivateChatWithTheBot() throws Exception {
        String me = ClientRun.playNewCharacter("xh", "thu");
        // Opens the private chat with the other player: tab 3 of the chat screen (state 2).
        ClientRun.playerMenu("Truyền âm");
        assertEquals(2, ClientRun.gameScreenInt("screenState"));
        assertEquals(3, ClientRun.gameScreenInt("tabIndex"));
        ClientRun.typeText("xinchao");
        ClientRun.key(ClientRun.FIRE);
        // conversation(BOT) returns "" until the client has a node labelled with the bot's name,
        // so the wait just keeps polling until the node appears.
        assertTrue("the bot talks back", ClientRun.waitFor(() -> has(conversation(BOT), BOT + ": Chào " + me + "! Mình là " + BOT + "."), 3000));
        assertTrue(has(conversation(BOT), me + ": xinchao"));
        ClientRun.pressBack();
    }

    // ------------------------------------------------------------------ job 19: friends

    @Test
    public void job19AddAndRemoveAFriend() throws Exception {
        ClientRun.playNewCharacter("xh", "ban");
        ClientRun.playerMenu("Kết giao");
        // The bot accepts the friend request by itself, so the confirmation dialog is the only
        // step before the friend list.
        assertTrue(ClientRun.waitForDialog(BOT + " đã đồng ý kết bạn với bạn."));
        ClientRun.key(ClientRun.FIRE);
        ClientRun.mainMenu("Khác", "Bạn bè");
        assertEquals(4, ClientRun.gameScreenInt("screenState"));
        assertTrue(ClientRun.waitFor(() -> friendNames().contains(BOT), 3000));
        // Exactly one friend is possible only because the character is new.
        assertEquals(1, friendNames().size());
        ClientRun.key(ClientRun.LEFT_SOFT);           // the friend's menu: Chi tiết, Thách đấu, Xóa
        ClientRun.menu("Xóa");
        assertTrue(ClientRun.waitForDialog("Bạn có chắc muốn xóa " + BOT + " ra khỏi danh sách bạn bè không?"));
        ClientRun.key(ClientRun.LEFT_SOFT);
        // Removal depends on the server's answer, so the empty list is polled for rather than
        // asserted right away.
        assertTrue("-31/1 removes the friend", ClientRun.waitFor(() -> friendNames().isEmpty(), 3000));
        ClientRun.pressBack();
    }

    // ------------------------------------------------------------------ job 20: party

    @Test
    public void job20InviteListKickAndLeave() throws Exception {
        ClientRun.playNewCharacter("xh", "nhom");
        ClientRun.playerMenu("Mời party");
        assertTrue(ClientRun.waitForDialog("Đã gửi lời mời party đến " + BOT));
        ClientRun.key(ClientRun.FIRE);
        // A partyRole of 10 or more is treated as leading the party, the role the bot's joining
        // gives to the inviter.
        assertTrue("the bot joins (-30/5), I lead (-30/0)", ClientRun.waitFor(() -> partyNames().contains(BOT)
                && ClientRun.characterInt("partyRole") >= 10, 3000));
        ClientRun.mainMenu("Party", "D.sách Party");
        assertTrue((Boolean) ClientRun.get("ListPanel", "active"));
        // FIRE acts on the selected entry of the party list, which as leader offers the kick.
        ClientRun.key(ClientRun.FIRE);                 // "Kích": the leader's command on the list
        assertTrue(ClientRun.waitForDialog("Bạn có chắc muốn kick " + BOT + " ra khỏi Party"));
        ClientRun.key(ClientRun.LEFT_SOFT);
        assertTrue(ClientRun.waitForDialog(BOT + " đã bị kick khỏi Party"));
        ClientRun.key(ClientRun.FIRE);
        // Checked without waiting because the kick dialog above has already arrived, and the list
        // changed with it.
        assertTrue(partyNames().isEmpty());
        assertTrue(ClientRun.characterInt("partyRole") < 10);
        // invited again, then "Rời Party"
        ClientRun.playerMenu("Mời party");
        // Dismisses the "invitation sent" dialog without checking its text; the party list below
        // shows the result.
        ClientRun.key(ClientRun.FIRE);
        assertTrue(ClientRun.waitFor(() -> partyNames().contains(BOT), 3000));
        ClientRun.mainMenu("Party", "Rời Party");
        assertTrue(ClientRun.waitForDialog("Bạn đã rời khỏi Party"));
        ClientRun.key(ClientRun.FIRE);
        assertTrue(partyNames().isEmpty());
    }

    // ------------------------------------------------------------------ job 21: guild

    @Test
    public void job21FoundInviteDonateAndDisband() throws Exception {
        String me = ClientRun.playNewCharacter("xh", "doan");
        foundGuild("Bachdang", "vui");
        assertTrue(ClientRun.waitForDialog("Bạn đã thành lập đoàn thành công"));
        ClientRun.key(ClientRun.FIRE);
        // Founding makes the character's guildRole 2; after disbanding it goes back to 0, and a
        // plain member also has 0.
        assertEquals(2, ClientRun.characterInt("guildRole"));
        // 500 gold left after paying for the guild; guildRules relies on the same balance.
        assertEquals(500, ClientRun.statValue(0));
        // Goes back from the elder's tile toward the spawn, where the bot stands, before inviting
        // it.
        ClientRun.walkTo(180);
        ClientRun.playerMenu("Mời gia nhập Đoàn");
        assertTrue(ClientRun.waitForDialog(BOT + " đã đồng ý gia nhập đoàn của bạn."));
        ClientRun.key(ClientRun.FIRE);
        ClientRun.mainMenu("Khác", "Đoàn hội");
        assertEquals(5, ClientRun.gameScreenInt("screenState"));
        // The guild's slots list the founder first and the bot second, and the list has to match
        // that order exactly.
        assertTrue(ClientRun.waitFor(() -> guildMembers().equals(java.util.Arrays.asList(me, BOT)), 3000));
        // the guild menu: the "Thông tin" column's left soft key
        ClientRun.key(ClientRun.DOWN);
        ClientRun.key(ClientRun.RIGHT);
        ClientRun.key(ClientRun.LEFT_SOFT);
        ClientRun.menu("Đóng góp tiền");
        assertTrue(ClientRun.waitForOverlay("Prompt"));
        ClientRun.typeText("200");
        ClientRun.key(ClientRun.FIRE);
        // The guild's ranking field is read as the treasury: donating 200 sets it to 200, and the
        // gold drops from 500 to 300 below.
        assertTrue("-32/0: the treasury holds the gold", ClientRun.waitFor(() -> guildInt("ranking") == 200, 3000));
        assertTrue(ClientRun.waitFor(() -> ClientRun.statValue(0) == 300, 3000));
        ClientRun.key(ClientRun.LEFT_SOFT);            // the number box stays open after OK: its close key
        // The second LEFT_SOFT opens the guild menu again, now for disbanding.
        ClientRun.key(ClientRun.LEFT_SOFT);
        ClientRun.menu("Giải tán đoàn");
        ClientRun.key(ClientRun.LEFT_SOFT);
        // After disbanding, the client's myGuild goes back to null once the server has answered.
        assertTrue("-32/5", ClientRun.waitFor(() -> ClientRun.get("GameScreen", "myGuild") == null, 3000));
        assertEquals(0, ClientRun.characterInt("guildRole"));
        ClientRun.pressBack();
    }

    @Test
    public void job21ViewAndJoinAnotherGuild() throws Exception {
        ClientRun.playNewCharacter("xh", "vao");
        ClientRun.mainMenu("Khác", "Đoàn hội");
        ClientRun.key(ClientRun.RIGHT);
        // Two steps right, starting from the first column, reach tab 2: the list of every guild.
        ClientRun.key(ClientRun.RIGHT);                // "Bảng đoàn": every guild
        assertEquals(2, ClientRun.gameScreenInt("tabIndex"));
        assertTrue(ClientRun.waitFor(() -> ((Vector<?>) ClientRun.get("GameScreen", "guildList")).size() > 0, 3000));
        ClientRun.key(ClientRun.DOWN);
        // DOWN then LEFT_SOFT selects a listed guild and asks for its details, which the client
        // shows once showingDetail turns true.
        ClientRun.key(ClientRun.LEFT_SOFT);           // "Chi tiết" -> -32/11
        assertTrue(ClientRun.waitFor(() -> (Boolean) ClientRun.get(ClientRun.gameScreen(), "showingDetail"), 3000));
        Object shown = ClientRun.get(ClientRun.gameScreen(), "detailGuild");
        assertEquals("Thăng Long", ClientRun.get(shown, "name"));
        // The first slot of the guild the server shows carries the label "Lý Bí".
        assertEquals("Lý Bí", ClientRun.get(((Object[]) ClientRun.get(shown, "slots"))[0], "label"));
        ClientRun.key(ClientRun.FIRE);                 // "Gia nhập"
        assertTrue(ClientRun.waitForDialog("Bạn muốn gia nhập đoàn này chứ?"));
        ClientRun.key(ClientRun.LEFT_SOFT);
        assertTrue(ClientRun.waitForDialog("Bạn đã gia nhập đoàn Thăng Long"));
        ClientRun.key(ClientRun.FIRE);
        assertEquals("Thăng Long", ClientRun.get(ClientRun.get("GameScreen", "myGuild"), "name"));
        // Joining someone else's guild leaves the guildRole at 0, the value for a plain member.
        assertEquals(0, ClientRun.characterInt("guildRole")); // a member ("Đoàn viên")
    }

    // ------------------------------------------------------------------ job 23: another player's info

    @Test
    public void job23ViewTheBotsInfo() throws Exception {
        ClientRun.playNewCharacter("xh", "xem");
        ClientRun.playerMenu("Xem thông tin");
        // Screen state 7 is the info panel that opens for another player.
        assertTrue("-28 opens the info panel", ClientRun.waitFor(() -> ClientRun.gameScreenInt("screenState") == 7, 3000));
        Object other = ClientRun.get(ClientRun.gameScreen(), "viewedPlayer");
        server.PlayerChar bot = ClientRun.server.world.bot();
        // The expected values come straight from the server's bot object: currency 0 is gold, and
        // equipment slot 4 is compared by item name.
        assertEquals(bot.gold, ((int[]) ClientRun.get(other, "currencies"))[0]);
        assertEquals(bot.equipment[4].name, ClientRun.get(((Object[]) ClientRun.get(other, "equipment"))[4], "name"));
        ClientRun.pressBack();
    }

    // ------------------------------------------------------------------ job 24: mail

    @Test
    public void job24AFriendRequestByMail() throws Exception {
        ClientRun.playNewCharacter("xh", "thu");
        ClientRun.playerMenu("Truyền âm");             // the bot answers, and asks by mail to be friends
        ClientRun.typeText("chao");
        ClientRun.key(ClientRun.FIRE);
        // inboxLists[1] is the requests list; the bot's request by mail has to add exactly one
        // entry.
        assertTrue(ClientRun.waitFor(() -> ((Vector<?>) ((Object[]) ClientRun.get(ClientRun.gameScreen(),
                "inboxLists"))[1]).size() == 1, 3000));
        ClientRun.pressBack();
        ClientRun.mainMenu("Tin nhắn");
        assertEquals(9, ClientRun.gameScreenInt("screenState"));
        // The mail screen opens on the requests tab by itself while a request is waiting.
        assertEquals(1, ClientRun.gameScreenInt("tabIndex")); // "Yêu cầu": a player's request
        ClientRun.key(ClientRun.FIRE);                 // "Đồng ý"
        assertTrue(ClientRun.waitForDialog("Bạn và " + BOT + " đã trở thành bạn bè"));
        ClientRun.key(ClientRun.FIRE);
        assertTrue(friendNames().contains(BOT));
        // Accepting the request takes it out of the requests list.
        assertEquals(0, ((Vector<?>) ((Object[]) ClientRun.get(ClientRun.gameScreen(), "inboxLists"))[1]).size());
        ClientRun.pressBack();
    }

    // ------------------------------------------------------------------ job 25: ranking

    @Test
    public void job25Ranking() throws Exception {
        String me = ClientRun.playNewCharacter("xh", "top");
        ClientRun.mainMenu("Khác", "Bảng top");
        // Polls until the ranking screen (state 19) is open and the list has at least one entry,
        // since the names arrive after the screen opens.
        assertTrue("-56 opens the ranking", ClientRun.waitFor(() -> ClientRun.gameScreenInt("screenState") == 19
                && rankNames().size() > 0, 3000));
        assertEquals(0, ClientRun.gameScreenInt("tabIndex")); // "Cao thủ": by level; the bot is level 10
        // The bot is at level 10, above the new character, so it heads the level ranking.
        assertEquals(BOT, rankNames().get(0));
        ClientRun.key(ClientRun.RIGHT);                // "Đại gia": by gold
        // The gold tab is loaded again after switching, so this waits for both the new tab index
        // and the character's own name.
        assertTrue(ClientRun.waitFor(() -> ClientRun.gameScreenInt("tabIndex") == 1 && rankNames().contains(me), 3000));
        ClientRun.pressBack();
    }

    // ------------------------------------------------------------------ the rules the jobs rest on

    @Test
    public void chatRules() throws Exception {
        String me = ClientRun.playNewCharacter("xh", "luat");
        ClientRun.mainMenu("Chat", "Khu vực");
        // Takes the length of the area chat before pressing FIRE on an empty line; the 300 ms
        // pause gives any echo time to arrive before the length is compared.
        int before = lines(0).length();
        ClientRun.key(ClientRun.FIRE);                 // an empty line is not sent
        Thread.sleep(300);
        assertEquals(before, lines(0).length());
        // One step right reaches the party tab; without a party the server refuses with a dialog.
        ClientRun.key(ClientRun.RIGHT);                // "Party": not in one
        ClientRun.typeText("alo");
        ClientRun.key(ClientRun.FIRE);
        assertTrue(ClientRun.waitForDialog("Bạn chưa tham gia Party nào"));
        ClientRun.key(ClientRun.FIRE);
        // world chat with less than 5 Ngũ Kỳ Bối (the server's count for this character set to 3)
        ClientRun.serverChar(me).nkb = 3;
        ClientRun.key(ClientRun.RIGHT);
        ClientRun.key(ClientRun.RIGHT);
        ClientRun.key(ClientRun.RIGHT);
        // Three more steps from the party tab (1) reach the world tab (4).
        assertEquals(4, ClientRun.gameScreenInt("tabIndex"));
        ClientRun.typeText("alo");
        ClientRun.key(ClientRun.FIRE);
        assertTrue(ClientRun.waitForDialog("Bạn cần 5 Ngũ Kỳ Bối để chat thế giới"));
        ClientRun.key(ClientRun.FIRE);
        ClientRun.pressBack();
    }

    @Test
    public void guildRules() throws Exception {
        ClientRun.playNewCharacter("xh", "le");
        // "Ba" is 2 characters, below the minimum of 4 in the server's reply.
        foundGuild("Ba", "vui");                       // too short a name: the server refuses
        assertTrue(ClientRun.waitForDialog("Tên đoàn phải có từ 4 đến 12 ký tự"));
        ClientRun.key(ClientRun.FIRE);
        // After the refusal, screen state 8 shows the founding form is still open with its fields
        // kept.
        assertEquals(8, ClientRun.gameScreenInt("screenState")); // the form stays open
        ClientRun.key(ClientRun.UP);                   // to the name
        // Two deletions clear "Ba"; "Lamson" has 6 characters, inside the 4 to 12 range.
        ClientRun.key(ClientRun.DELETE, 2);
        ClientRun.typeText("Lamson");
        ClientRun.key(ClientRun.DOWN);                 // to the slogan, emptied: the client refuses
        // Three deletions clear "vui", leaving the slogan empty, which the client itself refuses
        // before sending.
        ClientRun.key(ClientRun.DELETE, 3);
        ClientRun.key(ClientRun.FIRE);
        assertTrue(ClientRun.waitForDialog("Xin vui lòng nhập đủ thông tin"));
        ClientRun.key(ClientRun.FIRE);
        // Focus is still on the slogan after the dialog, so the typed text fills it again.
        ClientRun.typeText("vui");
        ClientRun.key(ClientRun.FIRE);
        assertTrue(ClientRun.waitForDialog("Bạn đã thành lập đoàn thành công"));
        ClientRun.key(ClientRun.FIRE);
        // donating more gold than is left (500 of 1000 paid for the guild)
        ClientRun.mainMenu("Khác", "Đoàn hội");
        ClientRun.key(ClientRun.DOWN);
        ClientRun.key(ClientRun.RIGHT);
        ClientRun.key(ClientRun.LEFT_SOFT);
        ClientRun.menu("Đóng góp tiền");
        // 900 is more than the 500 gold left, so the server refuses and the balance below stays at
        // 500.
        ClientRun.typeText("900");
        ClientRun.key(ClientRun.FIRE);
        assertTrue(ClientRun.waitForDialog("Bạn không đủ vàng"));
        ClientRun.key(ClientRun.FIRE);
        assertEquals(500, ClientRun.statValue(0));
        ClientRun.pressBack();
    }

    // ------------------------------------------------------------------ helpers: playing

    /** Walks to the guild NPC (Trưởng Lão, template 5, tile 22), opens its menu and the form: name, slogan, OK. */
    static void foundGuild(String name, String slogan) throws Exception {
        // With 32-pixel tiles the centre of tile 22 is at 720; the walk stops 40 pixels short, at
        // 680, next to the elder.
        ClientRun.walkTo(22 * 32 + 16 - 40);
        ClientRun.focusNamed("Trưởng Lão");
        ClientRun.key(ClientRun.FIRE);
        ClientRun.menu("Đăng ký thành lập Đoàn");
        // Screen state 8 is the founding form: name field first, slogan below it.
        assertEquals(8, ClientRun.gameScreenInt("screenState"));
        ClientRun.typeText(name);
        ClientRun.key(ClientRun.DOWN);
        ClientRun.typeText(slogan);
        ClientRun.key(ClientRun.FIRE);
    }

    /**
     * Reads an int field of the client's current guild; the caller has to be in a guild.
     */
    static int guildInt(String field) throws Exception {
        return (Integer) ClientRun.get(ClientRun.get("GameScreen", "myGuild"), field);
    }

    static java.util.List<String> guildMembers() throws Exception {
        java.util.List<String> names = new java.util.ArrayList<String>();
        // Null when the character has no guild; the empty list returned then lets a waitFor keep
        // polling instead of failing.
        Object card = ClientRun.get("GameScreen", "myGuild");
        if (card != null) {
            for (Object slot : (Object[]) ClientRun.get(card, "slots")) {
                names.add((String) ClientRun.get(slot, "label"));
            }
        }
        return names;
    }

    /** The party as the client keeps it (GameScreen.partyMembers: one ListEntry a member). */
    static Vector<String> partyNames() throws Exception {
        Vector<String> names = new Vector<String>();
        // One entry per party member, read by its name field; the client's partyMembers list has
        // to exist.
        for (Object e : (Vector<?>) ClientRun.get(ClientRun.gameScreen(), "partyMembers")) {
            names.add((String) ClientRun.get(e, "name"));
        }
        return names;
    }

    static Vector<String> rankNames() throws Exception {
        Vector<String> names = new Vector<String>();
        // The list can be null before the server's ranking arrives; an empty result makes the
        // waitFor in job25 retry.
        Vector<?> list = (Vector<?>) ClientRun.get(ClientRun.gameScreen(), "rankingList");
        if (list != null) {
            for (Object node : list) {
                names.add((String) ClientRun.get(node, "label"));
            }
        }
        return names;
    }

    /** The lines of a chat channel (GameScreen.chatTabs[channel]), joined back as one string per message. */
    static String lines(int channel) throws Exception {
        Object panel = ((Object[]) ClientRun.get(ClientRun.gameScreen(), "chatTabs"))[channel];
        // The children are joined with spaces, so has() can find a message even when the client
        // has wrapped it over several lines.
        return String.join(" ", strings((Vector<?>) ClientRun.get(panel, "children")));
    }

    /** The private conversation with a player (chatPanels[3]: one node a player). */
    static String conversation(String name) throws Exception {
        // Tab 3 holds one node per player; each node's children are the lines of that
        // conversation.
        Object panel = ((Object[]) ClientRun.get(ClientRun.gameScreen(), "chatTabs"))[3];
        for (Object node : (Vector<?>) ClientRun.get(panel, "children")) {
            if (name.equals(ClientRun.get(node, "label"))) {
                return String.join(" ", strings((Vector<?>) ClientRun.get(node, "children")));
            }
        }
        return "";
    }

    static Vector<String> friendNames() throws Exception {
        Vector<String> names = new Vector<String>();
        // Only the first of friendLists is read; job19 and job24 use it as the friend list.
        for (Object node : (Vector<?>) ((Object[]) ClientRun.get(ClientRun.gameScreen(), "friendLists"))[0]) {
            names.add((String) ClientRun.get(node, "label"));
        }
        return names;
    }

    /** Whether the text holds the line, spaces aside (the client wraps long lines at spaces). */
    static boolean has(String text, String line) {
        // Example: the text "Lãng Khách: Chào" wrapped as "Lãng Khách:" and "Chào" becomes
        // "LãngKhách:Chào", and the line to find becomes the same string.
        return text.replaceAll("\\s", "").contains(line.replaceAll("\\s", ""));
    }

    private static Vector<String> strings(Vector<?> v) {
        Vector<String> s = new Vector<String>();
        for (Object o : v) {
            // String.valueOf gives "null" for a null child instead of throwing, so the join does
            // not fail on one.
            s.add(String.valueOf(o));
        }
        return s;
    }
}
