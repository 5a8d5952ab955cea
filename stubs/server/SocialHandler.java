package server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Chat on the channels, private chat, friends and the killer list, party, guild
 * ("Đoàn"), another player's info, mail, ranking.
 *
 * The second player is the bot (World.bot(), on map 1). It answers as a player would: it talks back on the area,
 * party and guild channels and in private chat (and, the first time a stranger whispers to it, it asks by mail to be
 * friends), it accepts party and friend invitations and joins a guild it is invited to (leaving its old one).
 * Between two real players an invitation is a question to the other: party by a -39 dialog (DialogHandler.ask), a
 * friend request by mail (-33/4, answered with -31 [4]), a guild by -32/4 (answered with -32 [4] id, bool).
 * Each player's settings (-41, PlayerChar.accepts) may refuse party, guild, friend invitations and whispers.
 *
 * <pre>
 * -29 [ch] int target, UTF "name: text"   0 area -> -29/0 id,text to the map's zone; 1 party / 2 guild -> -29/1|2 text
 *                                          to the members; 3 private -> -29/3 text,id,name to the target; 4 world (5 NKB,
 *                                          -11/-3) -> -29/4 to everyone online
 * -30 [0|2] int id / [3] int id / [1] int id, byte team        party: invite, ask to join, leave, kick
 *                                          -> -30/4 (the others, to a new member), -30/5 (the new member, to the others),
 *                                          -30/0 (to the leader: you lead), -30/3 (left), -30/1 (kicked)
 * -31 [0] / [3] int id, byte / [1] int id, byte / [4] byte answer, int id        friends: list (-31/0 + -31/4 killers),
 *                                          add (-31/3 name, bool + -31/2 entry), remove (-31/1), answer a request (mail)
 * -32 [0|3|4|5|6|10|11] int / [1] UTF name, UTF slogan / [7] int id, byte / [4] int id, bool     guild
 *                                          -> -32/8 list, -32/9 ranking groups, -32/0 own guild, -32/1 founded,
 *                                          -32/4 invitation / answer, -32/5 left, -32/7 expelled, -32/11 details
 * -28 int id                               -> -28 appearance, gold, NKB, equipment, bag
 * -33 [2] int -1                           -> -33/3 the mail not yet delivered (mail arrives as -33/4)
 * -56 byte list                            -> -56 top 10: 0 "Cao thủ" (level), 1 "Đại gia" (gold)
 * </pre>
 */
public final class SocialHandler implements Handler {
    static final int WORLD_CHAT_NKB = 5;
    static final int PARTY_MAX = 5;
    static final int GUILD_PRICE = 500;          // gold to found a guild
    static final int GUILD_NAME_MIN = 4, GUILD_NAME_MAX = 12;
    static final int GOLD_PER_POINT = 100;       // "1 điểm Đoàn = N vàng": the price of a donated guild point
    static final int GUILD_HOURLY_GOLD = 10;     // shown as "Cứ mỗi giờ Đoàn sẽ bị trừ N vàng"
    static final int TOP = 10;
    /** Dialog ids (DialogHandler.ask) of this area. */
    static final int ASK_PARTY_INVITE = 11, ASK_PARTY_JOIN = 12;

    static final class Party {
        final List<PlayerChar> members = new ArrayList<PlayerChar>();   // the leader first

        PlayerChar leader() {
            return members.get(0);
        }
    }

    static final class Guild {
        final int id;
        final String name;
        final String slogan;
        final List<PlayerChar> members = new ArrayList<PlayerChar>();   // the leader first
        final List<String> news = new ArrayList<String>();
        int treasury;
        int points;

        Guild(int id, String name, String slogan) {
            this.id = id;
            this.name = name;
            this.slogan = slogan;
        }

        int level() {
            return 1 + points / 100;
        }
    }

    /** Killers by victim (PK): another area reports a kill with {@link #killedBy}. */
    private static final Map<PlayerChar, List<PlayerChar>> killers = new IdentityHashMap<PlayerChar, List<PlayerChar>>();

    private final Map<PlayerChar, List<PlayerChar>> friends = new IdentityHashMap<PlayerChar, List<PlayerChar>>();
    /** Friend requests waiting for an answer: target -> requesters. */
    private final Map<PlayerChar, List<PlayerChar>> requests = new IdentityHashMap<PlayerChar, List<PlayerChar>>();
    private final Map<PlayerChar, Party> parties = new IdentityHashMap<PlayerChar, Party>();
    private final List<Guild> guilds = new ArrayList<Guild>();
    private final Map<PlayerChar, Guild> guildOf = new IdentityHashMap<PlayerChar, Guild>();
    /** Guild invitations sent to real players, until they answer. */
    private final Map<PlayerChar, Guild> invitations = new IdentityHashMap<PlayerChar, Guild>();
    private int nextGuildId = 1;

    SocialHandler() {
        // One guild stands from the start, so "Bảng đoàn" lists one to view and join; its founder is never online.
        Account elder = new Account(900, "thanglong", "");
        PlayerChar founder = new PlayerChar(elder, "Lý Bí", 1, 0, 0);
        founder.level = 30;
        founder.guildRole = 2;
        Guild g = new Guild(nextGuildId++, "Thăng Long", "Đoàn của người Thăng Long, ai cũng có thể gia nhập");
        g.members.add(founder);
        g.points = 250;
        g.treasury = 5000;
        g.news.add("Lý Bí đã thành lập đoàn");
        guilds.add(g);
        guildOf.put(founder, g);
    }

    void register(StubServer server) {
        for (int ch = 0; ch <= 4; ch++) {
            server.register(-29, ch, this);
        }
        for (int sub = 0; sub <= 3; sub++) {
            server.register(-30, sub, this);
        }
        server.register(-31, 0, this);
        server.register(-31, 1, this);
        server.register(-31, 3, this);
        server.register(-31, 4, this);
        for (int sub : new int[] {0, 1, 3, 4, 5, 6, 7, 10, 11}) {
            server.register(-32, sub, this);
        }
        server.register(-28, this);
        server.register(-33, 2, this);
        server.register(-56, this);
    }

    /** A PK kill: the victim's "Sát nhân" list gets the killer (called by the combat area). */
    public static void killedBy(PlayerChar victim, PlayerChar killer) {
        synchronized (killers) {
            List<PlayerChar> list = killers.computeIfAbsent(victim, k -> new ArrayList<PlayerChar>());
            if (!list.contains(killer)) {
                list.add(killer);
            }
        }
    }

    public void handle(Session s, Frame f) throws IOException {
        if (s.player == null || !s.inWorld) {
            s.in(f, "(no character on a map: ignored)");
            return;
        }
        synchronized (this) {
            switch (f.type) {
                case -29:
                    chat(s, f);
                    return;
                case -30:
                    party(s, f);
                    return;
                case -31:
                    friend(s, f);
                    return;
                case -32:
                    guild(s, f);
                    return;
                case -28:
                    info(s, f);
                    return;
                case -33:
                    mail(s, f);
                    return;
                case -56:
                    ranking(s, f);
                    return;
                default:
            }
        }
    }

    // ================================================================== who is who

    private static PlayerChar bot(Session s) {
        return s.server.world.bot();
    }

    private static boolean isBot(Session s, PlayerChar c) {
        return c != null && c == bot(s);
    }

    /** The session of an online character in the world, or null. */
    private static Session sessionOf(Session s, PlayerChar c) {
        for (Session o : s.server.world.online()) {
            if (o.player == c && o.inWorld && !o.isClosed()) {
                return o;
            }
        }
        return null;
    }

    /** The character with this wire id that is in the world now (a player online or the bot), or null. */
    private static PlayerChar online(Session s, int id) {
        PlayerChar bot = bot(s);
        if (bot != null && bot.id() == id) {
            return bot;
        }
        for (Session o : s.server.world.online()) {
            if (o.player != null && o.inWorld && o.player.id() == id && !o.isClosed()) {
                return o.player;
            }
        }
        return null;
    }

    private static boolean isOnline(Session s, PlayerChar c) {
        return isBot(s, c) || sessionOf(s, c) != null;
    }

    private static void send(Session s, PlayerChar to, Frame f, String note) {
        Session o = sessionOf(s, to);
        if (o != null) {
            o.send(f, note);
        }
    }

    private static void text(Session s, String text, String note) throws IOException {
        s.send(Replies.text(text), note);
    }

    // ================================================================== -29 chat

    private void chat(Session s, Frame f) throws IOException {
        DataInputStream in = f.in();
        int channel = f.sub;
        int target = in.readInt();
        String line = in.readUTF();
        s.in(f, "chat channel=" + channel + " target=" + target + " \"" + line + "\"");
        String said = said(line);
        if (said.length() == 0) {
            text(s, "Bạn chưa nhập nội dung", "refused: empty line");
            return;
        }
        String full = s.player.name + ": " + said;
        PlayerChar bot = bot(s);
        switch (channel) {
            case 0: {
                for (Session o : s.server.world.sessionsOn(s.player.mapId)) {
                    if (o != s && o.player != null && o.player.zone == s.player.zone) {
                        o.send(areaLine(s.player.id(), full), "area chat from " + s.player.name);
                    }
                }
                if (bot != null && bot.mapId == s.player.mapId) {
                    Frame answer = areaLine(bot.id(), bot.name + ": " + botAnswer(bot, s.player, said));
                    for (Session o : s.server.world.sessionsOn(bot.mapId)) {
                        if (o.player != null) {
                            o.send(answer, bot.name + " answers on the area channel");
                        }
                    }
                }
                return;
            }
            case 1:
            case 2: {
                List<PlayerChar> members;
                if (channel == 1) {
                    Party p = parties.get(s.player);
                    if (p == null) {
                        text(s, "Bạn chưa tham gia Party nào", "refused: no party");
                        return;
                    }
                    members = p.members;
                } else {
                    Guild g = guildOf.get(s.player);
                    if (g == null) {
                        text(s, "Bạn chưa gia nhập Đoàn nào", "refused: no guild");
                        return;
                    }
                    members = g.members;
                }
                for (PlayerChar m : members) {
                    if (m != s.player) {
                        send(s, m, channelLine(channel, full), "channel " + channel + " from " + s.player.name);
                    }
                }
                if (members.contains(bot)) {
                    Frame answer = channelLine(channel, bot.name + ": " + botAnswer(bot, s.player, said));
                    for (PlayerChar m : members) {
                        send(s, m, answer, bot.name + " answers on channel " + channel);
                    }
                }
                return;
            }
            case 3: {
                PlayerChar to = online(s, target);
                if (to == null || to == s.player) {
                    text(s, "Người chơi này hiện không trực tuyến", "refused: target " + target + " offline");
                } else if (isBot(s, to)) {
                    s.send(privateLine(bot.name + ": " + botAnswer(bot, s.player, said), bot), bot.name + " answers");
                    if (!friendsOf(bot).contains(s.player) && !pending(s.player).contains(bot)) {
                        pending(s.player).add(bot);
                        s.send(mail(bot.id(), bot.name + " muốn kết bạn với bạn. Bạn có đồng ý không?"),
                                "mail: friend request from " + bot.name);
                    }
                } else if (!to.accepts(PlayerChar.WHISPER)) {
                    text(s, to.name + " không nhận tin nhắn riêng", "refused: " + to.name + " takes no whispers");
                } else {
                    send(s, to, privateLine(full, s.player), "private from " + s.player.name);
                }
                return;
            }
            case 4: {
                if (s.player.nkb < WORLD_CHAT_NKB) {
                    text(s, "Bạn cần " + WORLD_CHAT_NKB + " Ngũ Kỳ Bối để chat thế giới", "refused: nkb=" + s.player.nkb);
                    return;
                }
                s.player.nkb -= WORLD_CHAT_NKB;
                s.send(Replies.nkb(-WORLD_CHAT_NKB), "nkb -" + WORLD_CHAT_NKB + " -> " + s.player.nkb);
                for (Session o : s.server.world.online()) {
                    if (o != s && o.inWorld && o.player != null) {
                        o.send(channelLine(4, full), "world chat from " + s.player.name);
                    }
                }
                return;
            }
            default:
        }
    }

    /** The message part of "name: message". */
    private static String said(String line) {
        int colon = line.indexOf(':');
        return (colon < 0 ? line : line.substring(colon + 1)).trim();
    }

    private String botAnswer(PlayerChar bot, PlayerChar to, String said) {
        String lower = said.toLowerCase();
        if (lower.contains("party") || lower.contains("nhóm")) {
            return parties.get(bot) != null ? "Mình đang đi cùng Party rồi." : "Mời mình vào Party đi " + to.name + "!";
        }
        if (lower.contains("đoàn")) {
            Guild g = guildOf.get(bot);
            return g != null ? "Mình ở đoàn " + g.name + "." : "Mình chưa có đoàn nào cả.";
        }
        return "Chào " + to.name + "! Mình là " + bot.name + ".";
    }

    static Frame areaLine(int id, String text) throws IOException {
        Frame f = Frame.reply(-29, 0);
        f.out().writeInt(id);
        f.out().writeUTF(text);
        return f;
    }

    static Frame channelLine(int channel, String text) throws IOException {
        Frame f = Frame.reply(-29, channel);
        f.out().writeUTF(text);
        return f;
    }

    static Frame privateLine(String text, PlayerChar from) throws IOException {
        Frame f = Frame.reply(-29, 3);
        f.out().writeUTF(text);
        f.out().writeInt(from.id());
        f.out().writeUTF(from.name);
        return f;
    }

    // ================================================================== -30 party

    private void party(Session s, Frame f) throws IOException {
        DataInputStream in = f.in();
        int id = in.readInt();
        PlayerChar me = s.player;
        switch (f.sub) {
            case 0:
            case 2: {
                s.in(f, (f.sub == 0 ? "party invite " : "ask to join the party of ") + id);
                final PlayerChar other = online(s, id);
                if (other == null || other == me) {
                    text(s, "Người chơi này hiện không trực tuyến", "refused: " + id + " offline");
                    return;
                }
                dropStaleParty(s, other);
                final PlayerChar leader = f.sub == 0 ? me : other;
                final PlayerChar joiner = f.sub == 0 ? other : me;
                Party p = parties.get(leader);
                if (parties.get(joiner) != null) {
                    text(s, f.sub == 0 ? other.name + " đã có Party" : "Bạn đã có Party", "refused: already in a party");
                } else if (f.sub == 2 && (p == null || p.leader() != leader)) {
                    text(s, other.name + " không phải trưởng nhóm Party", "refused: not a leader");
                } else if (p != null && p.leader() != leader) {
                    text(s, "Chỉ trưởng nhóm mới được mời người vào Party", "refused: not the leader");
                } else if (p != null && p.members.size() >= PARTY_MAX) {
                    text(s, "Party đã đủ " + PARTY_MAX + " người", "refused: party full");
                } else if (isBot(s, other)) {
                    if (f.sub == 2) {
                        text(s, other.name + " không phải trưởng nhóm Party", "refused: the bot leads no party");
                    } else {
                        join(s, leader, joiner);
                    }
                } else if (!other.accepts(PlayerChar.PARTY)) {
                    text(s, other.name + " không nhận lời mời Party", "refused: " + other.name + "'s settings");
                } else {
                    final Session asker = s;
                    Session target = sessionOf(s, other);
                    String question = f.sub == 0 ? me.name + " mời bạn vào Party. Bạn có đồng ý không?"
                            : me.name + " xin gia nhập Party của bạn. Bạn có đồng ý không?";
                    DialogHandler.ask(target, Replies.question(f.sub == 0 ? ASK_PARTY_INVITE : ASK_PARTY_JOIN, question,
                            false), new DialogHandler.Answer() {
                        public void answered(Session answerer, int dialogId, int yes, String text) throws IOException {
                            synchronized (SocialHandler.this) {
                                if (yes == 0) {
                                    asker.send(Replies.text(other.name + " đã từ chối"), "party: refused");
                                } else if (parties.get(joiner) == null) {
                                    join(asker, leader, joiner);
                                }
                            }
                        }
                    });
                }
                return;
            }
            case 3: {
                s.in(f, "leave the party (" + id + ")");
                Party p = parties.get(me);
                if (p == null) {
                    text(s, "Bạn chưa tham gia Party nào", "refused: no party");
                    return;
                }
                leave(s, p, me, -1);
                return;
            }
            case 1: {
                int team = in.readByte();
                s.in(f, "kick " + id + " team=" + team);
                Party p = parties.get(me);
                PlayerChar kicked = p == null ? null : member(p.members, id);
                if (p == null || p.leader() != me) {
                    text(s, "Chỉ trưởng nhóm mới được kick", "refused: not the leader");
                } else if (kicked == null || kicked == me) {
                    text(s, "Người này không ở trong Party", "refused: not a member");
                } else {
                    leave(s, p, kicked, team);
                }
                return;
            }
            default:
        }
    }

    /** The bot leaves a party in which no real player is online any more (its party ended with their session). */
    private void dropStaleParty(Session s, PlayerChar c) {
        Party p = parties.get(c);
        if (p == null || !isBot(s, c)) {
            return;
        }
        for (PlayerChar m : p.members) {
            if (m != c && sessionOf(s, m) != null) {
                return;
            }
        }
        for (PlayerChar m : p.members) {
            parties.remove(m);
        }
    }

    private void join(Session s, PlayerChar leader, PlayerChar joiner) throws IOException {
        Party p = parties.get(leader);
        boolean fresh = p == null;
        if (fresh) {
            p = new Party();
            p.members.add(leader);
            parties.put(leader, p);
        }
        p.members.add(joiner);
        parties.put(joiner, p);
        // the new member gets the others (-30/4); the others get the new member (-30/5); the leader is told it leads
        Frame list = Frame.reply(-30, 4);
        for (PlayerChar m : p.members) {
            if (m != joiner) {
                partyEntry(list.out(), m, p);
            }
        }
        send(s, joiner, list, "party of " + leader.name + ": members=" + (p.members.size() - 1));
        Frame added = Frame.reply(-30, 5);
        partyEntry(added.out(), joiner, p);
        for (PlayerChar m : p.members) {
            if (m != joiner) {
                send(s, m, added, joiner.name + " joined");
            }
        }
        if (fresh) {
            Frame lead = Frame.reply(-30, 0);
            lead.out().writeInt(leader.id());
            send(s, leader, lead, leader.name + " leads");
        }
    }

    private static void partyEntry(DataOutputStream out, PlayerChar m, Party p) throws IOException {
        out.writeInt(m.id());
        out.writeUTF(m.name);
        out.writeByte(p.leader() == m ? 10 : 0);
    }

    /** A member leaves (team -1) or is kicked (team = its team byte): -30/3 or -30/1 to all; a party of one ends. */
    private void leave(Session s, Party p, PlayerChar who, int team) throws IOException {
        Frame f;
        if (team < 0) {
            f = Frame.reply(-30, 3);
            f.out().writeInt(who.id());
        } else {
            f = Frame.reply(-30, 1);
            f.out().writeInt(who.id());
            f.out().writeByte(team);
        }
        for (PlayerChar m : p.members) {
            send(s, m, f, who.name + (team < 0 ? " left" : " kicked"));
        }
        boolean leaderLeft = p.leader() == who;
        p.members.remove(who);
        parties.remove(who);
        if (leaderLeft || p.members.size() < 2) {   // the client ends the party when its leader leaves
            for (PlayerChar m : p.members) {
                parties.remove(m);
            }
            p.members.clear();
        }
    }

    private static PlayerChar member(List<PlayerChar> list, int id) {
        for (PlayerChar c : list) {
            if (c.id() == id) {
                return c;
            }
        }
        return null;
    }

    // ================================================================== -31 friends

    private List<PlayerChar> friendsOf(PlayerChar c) {
        return friends.computeIfAbsent(c, k -> new ArrayList<PlayerChar>());
    }

    private List<PlayerChar> pending(PlayerChar target) {
        return requests.computeIfAbsent(target, k -> new ArrayList<PlayerChar>());
    }

    private void friend(Session s, Frame f) throws IOException {
        DataInputStream in = f.in();
        PlayerChar me = s.player;
        switch (f.sub) {
            case 0: {
                s.in(f, "friend list");
                Frame list = Frame.reply(-31, 0);
                for (PlayerChar c : friendsOf(me)) {
                    friendEntry(s, list.out(), c);
                }
                s.send(list, "friends=" + friendsOf(me).size());
                Frame killerList = Frame.reply(-31, 4);
                synchronized (killers) {
                    List<PlayerChar> myKillers = killers.get(me);
                    if (myKillers != null) {
                        for (PlayerChar c : myKillers) {
                            killerList.out().writeInt(c.id());
                            killerList.out().writeUTF(c.name);
                            killerList.out().writeByte(c.level);
                        }
                    }
                }
                s.send(killerList, "killers");
                return;
            }
            case 3: {
                int id = in.readInt();
                int type = in.readByte();
                s.in(f, "add friend " + id + " type=" + type);
                PlayerChar other = online(s, id);
                if (other == null) {
                    text(s, "Người chơi này hiện không trực tuyến", "refused: " + id + " offline");
                } else if (other == me) {
                    text(s, "Bạn không thể kết bạn với chính mình", "refused: self");
                } else if (friendsOf(me).contains(other)) {
                    text(s, other.name + " đã có trong danh sách bạn bè", "refused: already friends");
                } else if (isBot(s, other)) {
                    befriend(s, me, other);
                    s.send(friendResult(other.name, true), other.name + " accepts");
                } else if (!other.accepts(PlayerChar.FRIEND)) {
                    s.send(friendResult(other.name, false), other.name + "'s settings refuse");
                } else if (pending(other).contains(me)) {
                    text(s, "Bạn đã gửi lời mời kết bạn đến " + other.name, "refused: asked already");
                } else {
                    pending(other).add(me);
                    send(s, other, mail(me.id(), me.name + " muốn kết bạn với bạn. Bạn có đồng ý không?"),
                            "mail: friend request from " + me.name);
                }
                return;
            }
            case 1: {
                int id = in.readInt();
                int type = in.readByte();
                s.in(f, "remove friend " + id + " type=" + type);
                PlayerChar other = member(friendsOf(me), id);
                if (other == null) {
                    text(s, "Người này không có trong danh sách bạn bè", "refused: not a friend");
                    return;
                }
                friendsOf(me).remove(other);
                friendsOf(other).remove(me);
                Frame r = Frame.reply(-31, 1);
                r.out().writeInt(id);
                r.out().writeByte(type);
                s.send(r, "removed " + other.name);
                return;
            }
            case 4: {
                int answer = in.readByte();
                int id = in.readInt();
                s.in(f, "answer friend request of " + id + ": " + (answer == 0 ? "yes" : "no"));
                PlayerChar asker = member(pending(me), id);
                if (asker == null) {
                    text(s, "Lời mời kết bạn này không còn", "refused: no such request");
                    return;
                }
                pending(me).remove(asker);
                if (answer == 0) {
                    befriend(s, me, asker);
                    text(s, "Bạn và " + asker.name + " đã trở thành bạn bè", "friends with " + asker.name);
                    send(s, asker, friendResult(me.name, true), me.name + " accepted");
                } else {
                    send(s, asker, friendResult(me.name, false), me.name + " refused");
                }
                return;
            }
            default:
        }
    }

    /** Both become friends; each online side gets the other's entry (-31/2). */
    private void befriend(Session s, PlayerChar a, PlayerChar b) throws IOException {
        friendsOf(a).add(b);
        friendsOf(b).add(a);
        Frame toA = Frame.reply(-31, 2);
        friendEntry(s, toA.out(), b);
        send(s, a, toA, "friend " + b.name);
        Frame toB = Frame.reply(-31, 2);
        friendEntry(s, toB.out(), a);
        send(s, b, toB, "friend " + a.name);
    }

    /** {byte state (0 online: the level follows; 1 offline), int id, byte type 0, UTF name [byte level]}. */
    private static void friendEntry(Session s, DataOutputStream out, PlayerChar c) throws IOException {
        boolean on = isOnline(s, c);
        out.writeByte(on ? 0 : 1);
        out.writeInt(c.id());
        out.writeByte(0);
        out.writeUTF(c.name);
        if (on) {
            out.writeByte(c.level);
        }
    }

    static Frame friendResult(String name, boolean accepted) throws IOException {
        Frame f = Frame.reply(-31, 3);
        f.out().writeUTF(name);
        f.out().writeBoolean(accepted);
        return f;
    }

    // ================================================================== -33 mail

    /** -33/4 a player's message (kind 1): int from, UTF text; answered with "Đồng ý"/"Không" (-31 [4]). */
    static Frame mail(int from, String text) throws IOException {
        Frame f = Frame.reply(-33, 4);
        f.out().writeByte(1);
        f.out().writeInt(from);
        f.out().writeUTF(text);
        return f;
    }

    /** -33/4 a system message (kind 0): UTF text. */
    static Frame notice(String text) throws IOException {
        Frame f = Frame.reply(-33, 4);
        f.out().writeByte(0);
        f.out().writeUTF(text);
        return f;
    }

    // -33 [2] int -1: the mail panel opened; every message was delivered when it came (-33/4): nothing new
    private void mail(Session s, Frame f) throws IOException {
        int id = f.in().readInt();
        s.in(f, "open mail " + id);
        Frame r = Frame.reply(-33, 3);
        r.out().writeByte(0);
        s.send(r, "no mail waiting");
    }

    // ================================================================== -32 guild

    private void guild(Session s, Frame f) throws IOException {
        DataInputStream in = f.in();
        PlayerChar me = s.player;
        Guild mine = guildOf.get(me);
        if (f.sub == 1) {
            String name = in.readUTF().trim();
            String slogan = in.readUTF().trim();
            s.in(f, "found guild \"" + name + "\" slogan=\"" + slogan + "\"");
            if (mine != null) {
                text(s, "Bạn đang ở trong đoàn " + mine.name, "refused: in a guild");
            } else if (name.length() < GUILD_NAME_MIN || name.length() > GUILD_NAME_MAX) {
                text(s, "Tên đoàn phải có từ " + GUILD_NAME_MIN + " đến " + GUILD_NAME_MAX + " ký tự",
                        "refused: name length " + name.length());
            } else if (guildNamed(name) != null) {
                text(s, "Tên đoàn " + name + " đã có người sử dụng", "refused: name taken");
            } else if (me.gold < GUILD_PRICE) {
                text(s, "Bạn cần " + GUILD_PRICE + " vàng để thành lập đoàn", "refused: gold=" + me.gold);
            } else {
                Guild g = new Guild(nextGuildId++, name, slogan);
                guilds.add(g);
                enter(g, me, 2);
                g.news.add(me.name + " đã thành lập đoàn");
                me.gold -= GUILD_PRICE;
                s.send(Replies.gold(-GUILD_PRICE), "gold -" + GUILD_PRICE);
                s.send(Frame.reply(-32, 1), "founded " + name + " id=" + g.id);
            }
            return;
        }
        int value = in.readInt();
        switch (f.sub) {
            case 0: {
                s.in(f, "guild panel");
                sendPanel(s, me);
                return;
            }
            case 3:
            case 10: {
                s.in(f, (f.sub == 3 ? "donate gold " : "donate points ") + value);
                int price = f.sub == 3 ? value : value * GOLD_PER_POINT;
                if (mine == null) {
                    text(s, "Bạn chưa gia nhập Đoàn nào", "refused: no guild");
                } else if (value <= 0) {
                    text(s, "Số nhập không hợp lệ", "refused: " + value);
                } else if (price > me.gold) {
                    text(s, "Bạn không đủ vàng", "refused: gold=" + me.gold + " < " + price);
                } else {
                    me.gold -= price;
                    if (f.sub == 3) {
                        mine.treasury += value;
                        mine.news.add(me.name + " đã đóng góp " + value + " vàng");
                    } else {
                        mine.points += value;
                        mine.news.add(me.name + " đã đóng góp " + value + " điểm");
                    }
                    s.send(Replies.gold(-price), "gold -" + price);
                    s.send(detail(s, mine, me), "guild " + mine.name + " treasury=" + mine.treasury + " points=" + mine.points);
                }
                return;
            }
            case 4: {
                if (in.available() > 0) {
                    answerInvitation(s, f, value, in.readBoolean());
                    return;
                }
                s.in(f, "invite " + value + " into the guild");
                PlayerChar other = online(s, value);
                if (mine == null || me.guildRole == 0) {
                    text(s, "Bạn không có quyền mời người vào đoàn", "refused: role " + me.guildRole);
                } else if (other == null || other == me) {
                    text(s, "Người chơi này hiện không trực tuyến", "refused: " + value + " offline");
                } else if (guildOf.get(other) == mine) {
                    text(s, other.name + " đã ở trong đoàn", "refused: a member already");
                } else if (isBot(s, other)) {
                    Guild old = guildOf.get(other);
                    if (old != null) {
                        quit(old, other);
                    }
                    enter(mine, other, 0);
                    mine.news.add(other.name + " đã gia nhập đoàn");
                    s.send(guildAnswer(other.id(), true), other.name + " joins " + mine.name);
                } else if (guildOf.get(other) != null || !other.accepts(PlayerChar.GUILD)) {
                    s.send(guildAnswer(other.id(), false), other.name + " refuses (guild or settings)");
                } else {
                    Frame ask = Frame.reply(-32, 4);
                    ask.out().writeInt(me.id());
                    send(s, other, ask, "guild invitation from " + me.name);
                    invitations.put(other, mine);
                }
                return;
            }
            case 5: {
                s.in(f, "leave the guild");
                if (mine == null) {
                    text(s, "Bạn chưa gia nhập Đoàn nào", "refused: no guild");
                } else if (me.guildRole == 2) {
                    for (PlayerChar m : new ArrayList<PlayerChar>(mine.members)) {
                        quit(mine, m);
                        if (m != me) {
                            send(s, m, Frame.reply(-32, 5), "guild disbanded");
                            send(s, m, notice("Đoàn " + mine.name + " đã giải tán"), "mail");
                        }
                    }
                    guilds.remove(mine);
                    s.send(Frame.reply(-32, 5), "disbanded " + mine.name);
                } else {
                    quit(mine, me);
                    mine.news.add(me.name + " đã rời đoàn");
                    s.send(Frame.reply(-32, 5), "left " + mine.name);
                }
                return;
            }
            case 6: {
                s.in(f, "join guild " + value);
                Guild g = guildWithId(value);
                if (mine != null) {
                    text(s, "Bạn đang ở trong đoàn " + mine.name, "refused: in a guild");
                } else if (g == null) {
                    text(s, "Đoàn này không còn", "refused: no guild " + value);
                } else {
                    enter(g, me, 0);
                    g.news.add(me.name + " đã gia nhập đoàn");
                    s.send(Frame.reply(-32, 6), "joined " + g.name);
                    s.send(detail(s, g, me), "guild " + g.name);
                    text(s, "Bạn đã gia nhập đoàn " + g.name, "");
                }
                return;
            }
            case 7: {
                int group = in.readByte();
                s.in(f, "expel " + value + " group=" + group);
                PlayerChar expelled = mine == null ? null : member(mine.members, value);
                if (mine == null || me.guildRole == 0) {
                    text(s, "Bạn không có quyền trục xuất", "refused: role " + me.guildRole);
                } else if (expelled == null || expelled == me) {
                    text(s, "Người này không ở trong đoàn", "refused: not a member");
                } else {
                    quit(mine, expelled);
                    mine.news.add(expelled.name + " đã bị trục xuất");
                    Frame r = Frame.reply(-32, 7);
                    r.out().writeInt(value);
                    r.out().writeByte(group);
                    s.send(r, "expelled " + expelled.name);
                    send(s, expelled, Frame.reply(-32, 5), "expelled");
                    send(s, expelled, notice("Bạn đã bị trục xuất khỏi đoàn " + mine.name), "mail");
                }
                return;
            }
            case 11: {
                s.in(f, "guild details " + value);
                Guild g = guildWithId(value);
                if (g == null) {
                    text(s, "Đoàn này không còn", "refused: no guild " + value);
                    return;
                }
                Frame r = Frame.reply(-32, 11);
                r.out().writeUTF(g.members.get(0).name);
                r.out().writeUTF(g.slogan);
                s.send(r, "details of " + g.name);
                return;
            }
            default:
        }
    }

    // -32 [4] int inviterId, bool yes: the invited player answers; the inviter gets -32/4 id, bool
    private void answerInvitation(Session s, Frame f, int inviterId, boolean yes) throws IOException {
        PlayerChar me = s.player;
        s.in(f, "answer the guild invitation of " + inviterId + ": " + yes);
        Guild g = invitations.remove(me);
        PlayerChar inviter = online(s, inviterId);
        if (g == null || !guilds.contains(g)) {
            text(s, "Lời mời này không còn", "refused: no invitation");
            return;
        }
        if (yes && guildOf.get(me) == null) {
            enter(g, me, 0);
            g.news.add(me.name + " đã gia nhập đoàn");
            s.send(detail(s, g, me), "joined " + g.name);
        }
        if (inviter != null) {
            send(s, inviter, guildAnswer(me.id(), yes), me.name + (yes ? " accepts" : " refuses"));
        }
    }

    private void enter(Guild g, PlayerChar c, int role) {
        g.members.add(c);
        guildOf.put(c, g);
        c.guildRole = role;
    }

    private void quit(Guild g, PlayerChar c) {
        g.members.remove(c);
        guildOf.remove(c);
        c.guildRole = 0;
    }

    static Frame guildAnswer(int id, boolean yes) throws IOException {
        Frame f = Frame.reply(-32, 4);
        f.out().writeInt(id);
        f.out().writeBoolean(yes);
        return f;
    }

    private Guild guildNamed(String name) {
        for (Guild g : guilds) {
            if (g.name.equalsIgnoreCase(name)) {
                return g;
            }
        }
        return null;
    }

    private Guild guildWithId(int id) {
        for (Guild g : guilds) {
            if (g.id == id) {
                return g;
            }
        }
        return null;
    }

    /** The guild panel: -32/8 all guilds, -32/9 their order per column, -32/0 the own guild. */
    private void sendPanel(Session s, PlayerChar me) throws IOException {
        Frame list = Frame.reply(-32, 8);
        for (Guild g : guilds) {
            list.out().writeShort(g.id);
            list.out().writeUTF(g.name);
            list.out().writeShort(g.members.size());
            list.out().writeShort(g.level());
            list.out().writeInt(g.points);
            list.out().writeInt(g.treasury);
        }
        s.send(list, "guilds=" + guilds.size());
        Frame groups = Frame.reply(-32, 9);
        groups.out().writeByte(guilds.size());
        for (int column = 0; column < 3; column++) {
            final int sortColumn = column;
            List<Guild> order = new ArrayList<Guild>(guilds);
            Collections.sort(order, new Comparator<Guild>() {
                public int compare(Guild a, Guild b) {
                    int valueA = sortColumn == 0 ? a.members.size() : sortColumn == 1 ? a.level() : a.treasury;
                    int valueB = sortColumn == 0 ? b.members.size() : sortColumn == 1 ? b.level() : b.treasury;
                    return valueB - valueA;
                }
            });
            for (Guild g : order) {
                groups.out().writeShort(guilds.indexOf(g));
            }
        }
        s.send(groups, "guild ranking");
        Guild mine = guildOf.get(me);
        if (mine != null) {
            s.send(detail(s, mine, me), "guild " + mine.name + " members=" + mine.members.size());
        }
    }

    /** -32/0 the guild as the viewer's role reads it (role 0: members without the group byte). */
    private Frame detail(Session s, Guild g, PlayerChar viewer) throws IOException {
        Frame f = Frame.reply(-32, 0);
        DataOutputStream out = f.out();
        out.writeShort(g.id);
        out.writeUTF(g.name);
        out.writeShort(g.members.size());
        out.writeShort(g.level());
        out.writeInt(g.points);
        out.writeInt(g.treasury);
        out.writeUTF(g.slogan);
        out.writeShort(GUILD_HOURLY_GOLD);
        out.writeShort(GOLD_PER_POINT);
        for (PlayerChar m : g.members) {
            out.writeInt(m.id());
            if (viewer.guildRole != 0) {
                out.writeByte(0);
            }
            out.writeUTF(m.name);
            out.writeByte(isOnline(s, m) ? 0 : 1);
            out.writeByte(m.guildRole);
        }
        for (String line : g.news) {
            out.writeUTF(line);
        }
        return f;
    }

    // ================================================================== -28 info

    private void info(Session s, Frame f) throws IOException {
        int id = f.in().readInt();
        s.in(f, "player info " + id);
        PlayerChar c = online(s, id);
        if (c == null) {
            text(s, "Người chơi này hiện không trực tuyến", "refused: " + id + " offline");
            return;
        }
        Frame r = new Frame(-28);
        DataOutputStream out = r.out();
        out.writeByte(c.head);
        out.writeByte(c.body);
        out.writeByte(c.hair);
        out.writeByte(c.overlay);
        out.writeInt(c.gold);
        out.writeInt(c.nkb);
        Replies.writeWorn(out, c);
        Replies.writeBag(out, c);
        s.send(r, "info of " + c.name);
    }

    // ================================================================== -56 ranking

    private void ranking(Session s, Frame f) throws IOException {
        final int type = f.in().readByte();
        s.in(f, "ranking " + (type == 0 ? "Cao thủ" : "Đại gia"));
        List<PlayerChar> all = s.server.world.allChars();
        PlayerChar bot = bot(s);
        if (bot != null && !all.contains(bot)) {
            all.add(bot);
        }
        Collections.sort(all, new Comparator<PlayerChar>() {
            public int compare(PlayerChar a, PlayerChar b) {
                if (type == 0) {
                    return a.level != b.level ? b.level - a.level : b.exp - a.exp;
                }
                return b.gold - a.gold;
            }
        });
        Frame r = new Frame(-56);
        r.out().writeByte(type);
        for (int i = 0; i < all.size() && i < TOP; i++) {
            PlayerChar c = all.get(i);
            r.out().writeInt(c.id());
            r.out().writeByte(0);
            r.out().writeUTF(c.name);
            r.out().writeBoolean(isOnline(s, c));
            if (type == 0) {
                r.out().writeByte(c.level);
            } else {
                r.out().writeInt(c.gold);
            }
        }
        s.send(r, "top " + Math.min(TOP, all.size()));
    }
}
