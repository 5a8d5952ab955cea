package server;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The top-up (-46 list and scratch card), the game settings kept by the server (-41), and the
 * server's dialogs (-19, -36, -37, -38, -39, -40, -45, -50, -51) with the client's answers to them.
 *
 * Top-up: the stand-in never takes money. Every scratch card is answered unpaid and nothing is credited; only a
 * test's own code may set {@link #cardsPaid}. (The SMS options go through the client's Payment stand-in.)
 *
 * Dialogs: {@link #ask} sends a dialog and keeps a callback for its answer; the answers of all areas arrive here.
 * Here the server's dialogs are opened by talking ("Trò chuyện") to NPC template 2, "Chủ Quán" ({@link #talk}).
 */
public final class DialogHandler implements Handler {

    /** What a dialog's answer carries: value = the index (-37), 1/0 (-39), k3 (-38), 0 (-19, -36); text (-36, -37). */
    public interface Answer {
        void answered(Session s, int id, int value, String text) throws IOException;
    }

    /** Test hook only: when a test sets it, scratch cards are accepted. Nothing else sets it. */
    public static volatile boolean cardsPaid = false;
    /** Ngũ Kỳ Bối a paid card would credit. */
    static final int CARD_NKB = 10;

    /** Top-up options (-46): name, card type (or SMS number), "card" (or the SMS text). The same for every account:
     *  the client keeps the first list it gets for as long as it runs (GameScreen.topUpOptions, case 162). */
    static final String[][] TOP_UP = {
            {"Thẻ Viettel", "VIETTEL", "card"},
            {"Thẻ Mobifone", "VMS", "card"},
            {"Thẻ Vinaphone", "VNP", "card"},
            {"Tin nhắn 15.000đ", "8755", "NKL NAP"},
    };

    /** The NPC whose talk opens the server's dialogs ("Chủ Quán"; its item shop is another area's). */
    public static final int DIALOG_NPC = 2;
    /** Dialog ids used here (other areas: use ids from 10 on). */
    static final int MENU = 1, STORY = 2, NAME = 3, NEWS = 4, GUIDE = 5;
    /** The RMS record that -45 writes: the name the guest gave the innkeeper. */
    public static final String GUEST_RECORD = "chuquan";
    static final String[] MENU_OPTIONS = {"Nghe chuyện", "Xưng danh", "Tin tức", "Chỉ dẫn", "Trang chủ"};

    private static final Map<Session, Map<Integer, Answer>> pending = new WeakHashMap<Session, Map<Integer, Answer>>();

    void register(StubServer server) {
        server.register(-46, this);
        server.register(-41, 0, this);
        server.register(-41, 1, this);
        server.register(-19, this);
        server.register(-36, this);
        server.register(-37, this);
        server.register(-38, this);
        server.register(-39, this);
        takeTalk(server);
    }

    /**
     * -35/10 (talk to an NPC) is PlayHandler's (registered before this class). The innkeeper's talk is answered here and
     * every other talk goes on to the handler registered before, unread.
     */
    private static void takeTalk(StubServer server) {
        final Handler before = server.handler(-35, 10);
        server.register(-35, 10, new Handler() {
            public void handle(Session s, Frame f) throws IOException {
                if (f.length() > 1 && f.bytes()[1] == DIALOG_NPC) { // [sub 10][npc]
                    s.in(f, "talk to npc " + f.in().readByte() + " (the innkeeper: DialogHandler)");
                    talk(s, DIALOG_NPC);
                } else if (before != null) {
                    before.handle(s, f);
                }
            }
        });
    }

    public void handle(Session s, Frame f) throws IOException {
        switch (f.type) {
            case -46:
                if (f.length() == 0) {
                    s.in(f, "top-up list");
                    s.send(Replies.topUpOptions(TOP_UP), "options=" + TOP_UP.length);
                } else {
                    card(s, f);
                }
                return;
            case -41:
                settings(s, f);
                return;
            default:
                answer(s, f);
        }
    }

    // -46: UTF card type, UTF serial, UTF code -> -3 (never credited unless a test set cardsPaid)
    private static void card(Session s, Frame f) throws IOException {
        DataInputStream in = f.in();
        String type = in.readUTF();
        String serial = in.readUTF();
        String code = in.readUTF();
        s.in(f, "card type=" + type + " serial=" + serial + " code=" + code);
        boolean known = false;
        for (String[] option : TOP_UP) {
            known |= "card".equals(option[2]) && option[1].equals(type);
        }
        if (s.player == null) {
            s.send(Replies.text("Bạn chưa chọn nhân vật"), "refused: no character");
        } else if (!known) {
            s.send(Replies.text("Loại thẻ không hợp lệ"), "refused: card type");
        } else if (serial.trim().length() == 0 || code.trim().length() == 0) {
            s.send(Replies.text("Vui lòng nhập số seri và mã thẻ"), "refused: empty serial or code");
        } else if (!cardsPaid) {
            s.send(Replies.text("Thẻ không hợp lệ hoặc đã được sử dụng. Bạn chưa được nạp tiền."), "unpaid");
        } else {
            synchronized (s.server.world) {
                s.player.nkb += CARD_NKB;
            }
            s.send(Replies.nkb(CARD_NKB), "nkb +" + CARD_NKB + " (test: cardsPaid)");
            s.send(Replies.text("Nạp thẻ thành công: +" + CARD_NKB + " Ngũ Kỳ Bối"), "paid");
        }
    }

    // -41/0 -> -41/0 the six flags; -41/1 six bytes -> stored, no reply
    private static void settings(Session s, Frame f) throws IOException {
        if (s.player == null) {
            s.in(f, "settings");
            s.send(Replies.text("Bạn chưa chọn nhân vật"), "refused: no character");
            return;
        }
        byte[] flags = s.player.settings;
        if (f.sub == 0) {
            s.in(f, "ask settings");
            s.send(Replies.settings(flags), "flags=" + java.util.Arrays.toString(flags));
            return;
        }
        DataInputStream in = f.in();
        synchronized (s.server.world) {
            for (int i = 0; i < flags.length && in.available() > 0; i++) {
                flags[i] = (byte) (in.readByte() == 0 ? 0 : 1);
            }
        }
        s.in(f, "save settings flags=" + java.util.Arrays.toString(flags));
    }

    /** Sends a dialog (-19, -36, -37, -38 or -39 frame) and keeps the callback for its answer (by message and id). */
    public static void ask(Session s, Frame dialog, Answer answer) {
        int id = dialog.bytes()[0];
        synchronized (pending) {
            pending.computeIfAbsent(s, k -> new HashMap<Integer, Answer>()).put(key(dialog.type, id), answer);
        }
        s.send(dialog, "asks id=" + id);
    }

    private static int key(int type, int id) {
        return ((type & 0xFF) << 8) | (id & 0xFF);
    }

    // -19 byte id | -36 byte id, UTF text | -37 byte id, byte index | -38 byte k2, byte k3 | -39 byte id, bool yes
    private static void answer(Session s, Frame f) throws IOException {
        DataInputStream in = f.in();
        int id = in.readByte();
        int value = 0;
        String text = null;
        switch (f.type) {
            case -36:
                text = in.readUTF();
                break;
            case -37:
                value = in.readByte();
                break;
            case -38:
                value = in.readByte();
                break;
            case -39:
                value = in.readBoolean() ? 1 : 0;
                break;
            default:
                break;
        }
        Answer callback;
        synchronized (pending) {
            Map<Integer, Answer> asked = pending.get(s);
            callback = asked == null ? null : asked.remove(key(f.type, id));
        }
        s.in(f, "answer id=" + id + " value=" + value + (text == null ? "" : " text=" + text)
                + (callback == null ? " (nothing asked: ignored)" : ""));
        if (callback != null) {
            callback.answered(s, id, value, text);
        }
    }

    /** NPC talk (-35/10, PlayHandler calls it first): the innkeeper's menu of dialogs. False for any other NPC. */
    public static boolean talk(Session s, int npcTemplate) throws IOException {
        if (npcTemplate != DIALOG_NPC) {
            return false;
        }
        ask(s, Replies.choices(MENU, MENU_OPTIONS), new Answer() {
            public void answered(Session s, int id, int value, String text) throws IOException {
                choose(s, value);
            }
        });
        return true;
    }

    private static void choose(Session s, int option) throws IOException {
        switch (option) {
            case 0:
                ask(s, Replies.prompt(STORY, "Chủ Quán: Ngày xưa ở Làng Tây có một thanh kiếm thần. Nghe tiếp không?"),
                        new Answer() {
                            public void answered(Session s, int id, int value, String text) throws IOException {
                                s.send(Replies.text("Chủ Quán: Thanh kiếm ấy nay nằm trong lò rèn của Ba Rèn."), "story");
                            }
                        });
                return;
            case 1:
                ask(s, Replies.input(NAME, "Chủ Quán: Khách quan xưng danh là gì?", 0), new Answer() {
                    public void answered(Session s, int id, int value, String text) throws IOException {
                        if (text.trim().length() == 0) {
                            s.send(Replies.text("Chủ Quán: Khách quan chưa xưng danh."), "empty name");
                            return;
                        }
                        s.send(Replies.record(GUEST_RECORD, text.trim()), "record " + GUEST_RECORD);
                        s.send(Replies.text("Chủ Quán: Ta đã ghi nhớ tên " + text.trim() + "."), "named");
                    }
                });
                return;
            case 2:
                ask(s, Replies.question(NEWS, "Khách quan có muốn nghe tin tức trong làng không?", false),
                        new Answer() {
                            public void answered(Session s, int id, int value, String text) throws IOException {
                                if (value == 0) {
                                    s.send(Replies.text("Chủ Quán: Vậy hẹn khách quan khi khác."), "no news");
                                    return;
                                }
                                s.send(Replies.marquee("Tin làng: quái vật xuất hiện ở phía đông Làng Tây"), "news");
                                s.send(Replies.hint("Chủ Quán: Hãy mua Bình máu trước khi ra khỏi làng."), "hint");
                            }
                        });
                return;
            case 3:
                ask(s, Replies.tutorial(0, 0, GUIDE, "Chủ Quán chỉ khách quan cách xem hành trang."), new Answer() {
                    public void answered(Session s, int id, int value, String text) throws IOException {
                        s.send(Replies.text("Chủ Quán: Khách quan đã biết xem hành trang."), "guide done");
                    }
                });
                return;
            case 4:
                s.send(Replies.update("Chủ Quán: Ghé trang chủ của game?", World.UPDATE_URL), "link");
                return;
            default:
                s.send(Replies.text("Chủ Quán: Ta không hiểu khách quan muốn gì."), "unknown option " + option);
        }
    }
}
