import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import server.PlayerChar;
import server.Replies;

/**
 * Jobs 26-28 through the client's own screens and keys, against the stand-in server:
 * the top-up (a scratch card and an SMS option, both unpaid), the settings kept by the server and help,
 * and the dialogs the server opens when one talks to the innkeeper "Chủ Quán".
 */
public class OtherJobsTest {

    /**
     * ClientRun.start() runs once for the whole class, so every test shares one client and must
     * leave it with no dialog or form open for the next one.
     */
    @BeforeClass
    public static void client() throws Exception {
        ClientRun.start();
    }

    private static void openTopUp() throws Exception {
        ClientRun.mainMenu("Nạp Tiền");
        // Polls rather than reads once, because the options arrive from the server's -46 reply
        // after the menu is picked. Four is the number of rows in DialogHandler.TOP_UP.
        assertTrue("top-up list", ClientRun.waitFor(new ClientRun.Condition() {
            public boolean holds() throws Exception {
                Vector<?> list = (Vector<?>) ClientRun.get("GameScreen", "topUpOptions");
                return list != null && list.size() == 4;
            }
        }, 5000));
    }

    /**
     * The cast unboxes the field directly, so this throws if popupOpen is ever null.
     */
    private static boolean formOpen() throws Exception {
        return (Boolean) ClientRun.get("GameScreen", "popupOpen");
    }

    // Job 26: the options come from the server; a scratch card is sent and answered unpaid, nothing is credited.
    @Test
    public void scratchCardIsAnsweredUnpaid() throws Exception {
        ClientRun.enterGame("napthe", "secret", "thenap");
        // Currency index 1 is the Ngũ Kỳ Bối count. It is read before anything is sent so the
        // check after the reply can show nothing was credited.
        int nkb = ((int[]) ClientRun.get("Character", "currencies"))[1];
        // The server's own count is checked as well, because the client showing no change does not
        // prove the server did not credit.
        int kept = ClientRun.serverChar("thenap").nkb;
        openTopUp();
        assertEquals(14, ClientRun.get("GameScreen", "screenState"));
        // The cursor starts on the first option, so FIRE picks the first card row.
        ClientRun.key(ClientRun.FIRE);                      // "Thẻ Viettel" -> the card form
        assertTrue(formOpen());
        ClientRun.typeText("seri");
        // Moves from the serial field to the code field.
        ClientRun.key(ClientRun.DOWN);
        ClientRun.typeText("mathe");
        ClientRun.key(ClientRun.FIRE);                      // send
        String reply = ClientRun.awaitDialog(5000);
        assertTrue(reply, reply.contains("chưa được nạp tiền"));
        // The form has to close once the server answers, not only when the user cancels.
        assertTrue(!formOpen());
        assertEquals(nkb, ((int[]) ClientRun.get("Character", "currencies"))[1]);
        assertEquals(kept, ClientRun.serverChar("thenap").nkb);
        // Dismisses the reply so the next test starts with no dialog open.
        ClientRun.key(ClientRun.FIRE);
    }

    // The rules job 26 rests on: the form refuses an empty serial without sending it; an SMS option goes through
    // Payment.pay, which answers unpaid.
    @Test
    public void emptySerialIsRefusedAndSmsStaysUnpaid() throws Exception {
        ClientRun.enterGame("napsms", "secret", "smsnap");
        int kept = ClientRun.serverChar("smsnap").nkb;
        openTopUp();
        // Opens the card form. The serial is then left empty on purpose.
        ClientRun.key(ClientRun.FIRE);
        ClientRun.key(ClientRun.DOWN);
        ClientRun.typeText("mathe");                        // the code only
        ClientRun.key(ClientRun.FIRE);
        // Read at once, without waiting: the refusal is the client's own, and nothing went to the
        // server.
        assertEquals("Thông tin chưa đầy đủ", ClientRun.dialogText());
        ClientRun.key(ClientRun.FIRE);
        assertTrue("the form stays open", formOpen());
        ClientRun.key(ClientRun.LEFT_SOFT);                 // cancel the form
        // From the first row, UP lands on the last one, the SMS option. This relies on the list
        // wrapping around.
        ClientRun.key(ClientRun.UP);                        // "Tin nhắn 15.000đ"
        ClientRun.key(ClientRun.FIRE);
        // Number and text are the last TOP_UP row, passed through unchanged to Payment.pay.
        assertEquals("8755", ClientRun.get("Payment", "lastNumber"));
        assertEquals("NKL NAP", ClientRun.get("Payment", "lastContent"));
        String reply = ClientRun.awaitDialog(3000);
        assertTrue(reply, reply.contains("chưa được nạp tiền"));
        assertEquals(kept, ClientRun.serverChar("smsnap").nkb);
        ClientRun.key(ClientRun.FIRE);
    }

    // Job 27: the invitation flags come from the server and go back to it; mini map and graphics go to RMS caidat.
    @Test
    public void settingsAreKeptByTheServerAndHelpOpens() throws Exception {
        ClientRun.enterGame("caidat", "secret", "caidat");
        ClientRun.mainMenu("Khác", "Cài đặt");
        // Polled, because the settings screen is expected only after the client's request has been
        // answered.
        assertTrue(ClientRun.waitFor(new ClientRun.Condition() {
            public boolean holds() throws Exception {
                return (Integer) ClientRun.get("GameScreen", "screenState") == 11;
            }
        }, 5000));
        ClientRun.key(ClientRun.DOWN);                      // "Mời Party"
        ClientRun.key(ClientRun.RIGHT);                     // -> "Không"
        ClientRun.key(ClientRun.FIRE);
        // The -41/1 save has no reply, so the test polls the server's stored flags instead.
        assertTrue(ClientRun.waitFor(new ClientRun.Condition() {
            public boolean holds() throws Exception {
                return ClientRun.serverChar("caidat").settings[PlayerChar.PARTY] == 1;
            }
        }, 3000));
        // The whole array: a new character's flags are all 0 and only the party flag changed. So
        // PlayerChar.PARTY must be index 1 for this to pass.
        assertArrayEquals(new byte[] {0, 1, 0, 0, 0, 0}, ClientRun.serverChar("caidat").settings);
        byte[] local = ((byte[][]) ClientRun.get("GameScreen", "settings"))[0];
        // Bytes 6 and 7 of the client's first settings row are the two values kept in the RMS
        // record "caidat", in that order.
        assertArrayEquals(new byte[] {local[6], local[7]}, (byte[]) ClientRun.call("Util", "readRecord", "caidat"));
        assertEquals(-1, ClientRun.get("GameScreen", "screenState"));
        ClientRun.mainMenu("Khác", "Hướng dẫn");
        assertEquals(10, ClientRun.get("GameScreen", "screenState"));
        ClientRun.key(ClientRun.RIGHT_SOFT);
        assertEquals(-1, ClientRun.get("GameScreen", "screenState"));
    }

    /** Walks to the innkeeper (NPC template 2), focuses it, "Trò chuyện", and picks the option of the server's list. */
    private static void talk(int option) throws Exception {
        ClientRun.walkTo(400);
        ClientRun.focusNpc(2);                              // the innkeeper
        final Object menu = ClientRun.get("GameCanvas", "menu");
        // Up to three tries of 1.5 s each. The visibility check matters because a FIRE sent while
        // the menu is already open would pick an entry instead of opening it.
        for (int i = 0; i < 3 && !(Boolean) ClientRun.get(menu, "visible"); i++) {
            ClientRun.key(ClientRun.FIRE);                  // the NPC's menu (again if the character was busy)
            ClientRun.waitFor(new ClientRun.Condition() {
                public boolean holds() throws Exception {
                    return (Boolean) ClientRun.get(menu, "visible");
                }
            }, 1500);
        }
        ClientRun.menu("Trò chuyện");
        assertTrue("the server's list", ClientRun.waitFor(new ClientRun.Condition() {
            public boolean holds() throws Exception {
                return (Boolean) ClientRun.get("ListPanel", "active") && "Chọn".equals(ClientRun.get("ListPanel", "title"));
            }
        }, 5000));
        // Five entries, one for each of DialogHandler.MENU_OPTIONS.
        assertEquals(5, ((Vector<?>) ClientRun.get("ListPanel", "items")).size());
        // Moves down from the first entry, so option n is the n-th of MENU_OPTIONS counted from 0.
        ClientRun.key(ClientRun.DOWN, option);
        ClientRun.key(ClientRun.FIRE);
    }

    // Job 28: each dialog the server opens (-37 list, -36 input + -45 record, -39 question + -40 marquee + -50 hint,
    // -38 guide, -19 prompt, -51 link) shows on the screen, and each answer reaches the server, which answers it;
    // a text box (-3) keeps every word of its text.
    @Test
    public void innkeeperOpensTheServersDialogs() throws Exception {
        ClientRun.enterGame("quantro", "secret", "khachtro");
        talk(1);                                            // "Xưng danh": -36
        // The -36 input must become the canvas's active overlay, not just be created.
        assertEquals(ClientRun.get("GameCanvas", "inputPrompt"), ClientRun.get("GameCanvas", "overlay"));
        ClientRun.typeText("Lan");
        ClientRun.key(ClientRun.FIRE);
        assertTrue(ClientRun.awaitDialog(5000).contains("ghi nhớ tên Lan"));
        // "chuquan" is DialogHandler.GUEST_RECORD, written by the -45 the server sends before its
        // reply. The name is stored trimmed.
        assertEquals("Lan", ClientRun.call("Util", "readString", "chuquan"));
        ClientRun.key(ClientRun.FIRE);

        talk(2);                                            // "Tin tức": -39
        assertTrue(ClientRun.awaitDialog(5000).contains("tin tức"));
        // Answers the -39 question "yes" (value 1). Only then does the server send the marquee and
        // the hint.
        ClientRun.key(ClientRun.LEFT_SOFT);                 // "Đồng ý"
        assertTrue(ClientRun.waitFor(new ClientRun.Condition() {
            public boolean holds() throws Exception {
                return ClientRun.get("GameScreen", "message") != null && (Integer) ClientRun.get("GameScreen", "cursorIndex") != 0;
            }
        }, 5000));
        assertTrue(((String) ClientRun.get("GameScreen", "message")).startsWith("Tin làng"));
        assertTrue(((String[]) ClientRun.get("GameScreen", "hintLines"))[0].startsWith("Chủ Quán"));

        talk(3);                                            // "Chỉ dẫn": -38 with text
        assertNotNull(ClientRun.awaitDialog(5000));
        // The -38 guide's FIRE switches to the bag tab, and the -38 answer is sent only when that
        // tab is left.
        ClientRun.key(ClientRun.FIRE);                      // opens the bag tab
        assertEquals(0, ClientRun.get("GameScreen", "screenState"));
        ClientRun.key(ClientRun.RIGHT_SOFT);                // its Back answers -38
        assertTrue(ClientRun.awaitDialog(5000).contains("biết xem hành trang"));
        ClientRun.key(ClientRun.FIRE);

        talk(0);                                            // "Nghe chuyện": -19
        assertTrue(ClientRun.awaitDialog(5000).contains("kiếm thần"));
        ClientRun.key(ClientRun.LEFT_SOFT);                 // OK
        assertTrue(ClientRun.waitFor(new ClientRun.Condition() {
            public boolean holds() throws Exception {
                return String.valueOf(ClientRun.dialogText()).contains("Ba Rèn");
            }
        }, 5000));
        ClientRun.key(ClientRun.FIRE);

        // RIGHT_SOFT is used because the OK key would open the link and exit the client.
        talk(4);                                            // "Trang chủ": -51 (its OK would open the link and exit)
        assertTrue(ClientRun.awaitDialog(5000).contains("trang chủ"));
        // The link is held pending until OK, so cancelling must leave no overlay behind.
        assertEquals("http://127.0.0.1/nkl/nkl.jad", ClientRun.get("MessageHandler", "pendingText"));
        ClientRun.key(ClientRun.RIGHT_SOFT);
        assertNull(ClientRun.get("GameCanvas", "overlay"));

        String text = "Chén trà khách đã uống là 3";           // -3 whose last line is one character
        // Sent straight through the server's session, with no dialog asked, to test the client's
        // wrapping of a -3 text alone.
        ClientRun.sessionOf(ClientRun.serverChar("khachtro")).send(Replies.text(text), "test");
        // waitForDialog compares the whole text, so a dropped last line of one character fails
        // here.
        assertTrue(ClientRun.waitForDialog(text));
        ClientRun.key(ClientRun.FIRE);
    }
}
