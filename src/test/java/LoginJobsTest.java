/*
 * Drives the client through its login-side flows by pressing keys and tapping on its own screens,
 * then checks its state through ClientRun's reflective get, set and call helpers and the dialogs
 * it shows. All tests share the one client that ClientRun runs. client() starts it once, and the
 * two tests that end the program call ClientRun.start() again in a finally block so later tests
 * still find it running. Each test uses account names of its own, and starts from toLoginForm,
 * register or login rather than from another test's screen. Checks made by the client itself read
 * the dialog at once with dialogText, while server answers are waited for with awaitDialog.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/**
 * Jobs 1-4 and 29 of shared/notes/jobs.md (graphics choice, account, log in, characters, log out / quit), with the
 * keys on the client's own screens, against the stand-in server on loopback (ClientRun); then the refusals they rest on.
 */
public class LoginJobsTest {
    private static final int FIRE = ClientRun.FIRE, LEFT_SOFT = ClientRun.LEFT_SOFT, RIGHT_SOFT = ClientRun.RIGHT_SOFT;

    /**
     * Runs once before any test; a test that stops the program restarts it itself rather than
     * relying on this.
     */
    @BeforeClass
    public static void client() throws Exception {
        ClientRun.start();
    }

    /**
     * True only while a MIDlet of class GameMidlet is current; after an exit the bridge reports
     * none or another class, and the exit tests wait for this to turn false.
     */
    private static boolean midletRuns() throws Exception {
        Object midlet = MIDletBridge.getCurrentMIDlet();
        return midlet != null && midlet.getClass().getName().equals("GameMidlet");
    }

    /**
     * A timeout makes waitFor return false, so it shows as a plain assertion failure after 5000 ms
     * rather than as a hang.
     */
    private static void await(ClientRun.Condition c) throws Exception {
        assertTrue(ClientRun.waitFor(c, 5000));
    }

    /**
     * FIRE must leave no dialog open, so a dialog that needs another key, or one that opens again,
     * fails here rather than in the next step.
     */
    private static void closeDialog() throws Exception {
        ClientRun.key(FIRE);
        assertNull(ClientRun.dialogText());
    }

    @Test
    public void job1ChooseGraphicsThenLoginScreen() throws Exception {
        // Index 7 of row 0 of GameScreen.settings holds the choice; its value is kept in before so
        // the finally block can put both rows back, whatever the test leaves.
        ClientRun.toLoginForm();
        byte[][] config = (byte[][]) ClientRun.get("GameScreen", "settings");
        byte before = config[0][7];
        ClientRun.set("ConfigScreen", "countdown", 0); // as the boot shows it (MessageHandler.resetGame, GameCanvas())
        // Replacing currentScreen by reflection shows the choice screen again without restarting
        // the client.
        ClientRun.set("GameCanvas", "currentScreen", ClientRun.instance("ConfigScreen"));
        try {
            // RIGHT brings a value of 1 back to 0, so the LEFT press below always starts from 0
            // and must change it to 1.
            if (config[0][7] == 1) {
                ClientRun.key(ClientRun.RIGHT); // back to "Cao"
            }
            assertEquals(0, config[0][7]);
            Object canvas = ClientRun.get("GameCanvas", "instance");
            for (int x = 0; x < 100; x++) { // a drag across the top: nothing of it is kept once the finger lifts
                ClientRun.call(canvas, "pointerDragged", x, 10);
            }
            ClientRun.call(canvas, "pointerReleased", 100, 10);
            // None of the 100 dragged points may stay queued in pointerEvents once the release
            // arrives.
            assertEquals(0, ((Vector<?>) ClientRun.get("GameCanvas", "pointerEvents")).size());
            ClientRun.key(ClientRun.LEFT); // "Thấp"
            assertEquals(1, config[0][7]);
            // Row 1 follows row 0 on the same press, which is why the finally block restores both
            // rows.
            assertEquals(1, config[1][7]);
            ClientRun.key(FIRE);
            // FIRE confirms the choice and must leave the client on LoginScreen in login mode 0.
            assertEquals("LoginScreen", ClientRun.screenName());
            assertEquals(0, ClientRun.loginMode());
            assertEquals(1, config[0][7]); // kept for the game (saved with the settings, RMS caidat)
        } finally {
            config[0][7] = before;
            config[1][7] = before;
        }
    }

    @Test
    public void job2RegisterChangeAndForgotPasswordThenUpdate() throws Exception {
        // register returns the text of the dialog shown for the server's answer, here the success
        // message naming the account.
        assertEquals("\u0110\u0103ng k\u00fd th\u00e0nh c\u00f4ng t\u00e0i kho\u1ea3n 'accountee'. B\u1ea1n c\u00f3 th\u1ec3 \u0111\u0103ng nh\u1eadp.",
                ClientRun.register("accountee", "alpha"));
        ClientRun.toLoginForm();
        ClientRun.key(LEFT_SOFT);
        ClientRun.menu("\u0110\u1ed5i m\u1eadt kh\u1ea9u");
        // The UP presses move the focus up to the name field, and each DOWN then steps to the next
        // field in the order name, password, confirm.
        ClientRun.key(ClientRun.UP);
        ClientRun.key(ClientRun.UP);
        ClientRun.retype("nameField", "accountee");
        ClientRun.key(ClientRun.DOWN);
        ClientRun.retype("passwordField", "alpha");
        ClientRun.key(ClientRun.DOWN);
        ClientRun.retype("confirmField", "beta");
        // The tap lands at the centre of confirmField: with x 10 and width 100 it falls at x 60.
        // The check after it shows that a tap there leaves rememberChecked as it was.
        Object confirm = ClientRun.get("LoginScreen", "confirmField");
        boolean remembered = (Boolean) ClientRun.get("LoginScreen", "rememberChecked");
        ClientRun.tap((Integer) ClientRun.get(confirm, "x") + (Integer) ClientRun.get(confirm, "width") / 2,
                (Integer) ClientRun.get(confirm, "y") + (Integer) ClientRun.get(confirm, "height") / 2);
        assertEquals(remembered, ClientRun.get("LoginScreen", "rememberChecked")); // "Nhớ" is not on this form
        // FIRE submits the form; the reply comes over the connection, hence awaitDialog.
        ClientRun.key(FIRE);
        assertEquals("\u0110\u1ed5i m\u1eadt kh\u1ea9u th\u00e0nh c\u00f4ng", ClientRun.awaitDialog(5000));
        closeDialog();
        ClientRun.toLoginForm();
        ClientRun.key(LEFT_SOFT);
        ClientRun.menu("Qu\u00ean m\u1eadt kh\u1ea9u");
        // On this form the account name is typed into passwordField.
        ClientRun.retype("passwordField", "accountee");
        ClientRun.key(FIRE);
        assertTrue(ClientRun.awaitDialog(5000).contains("\u0111\u00e3 \u0111\u01b0\u1ee3c g\u1eedi t\u1edbi"));
        closeDialog();
        // Logging in with "beta" shows the change took effect; mode 2 is reached once the login
        // succeeds.
        ClientRun.login("accountee", "beta"); // the new password
        assertEquals(2, ClientRun.loginMode());

        // "Cập nhật": the server's caption, then OK asks the device to open its URL and the program ends
        final List<String> deviceMessages = new ArrayList<String>();
        // The listener collects the texts the emulator shows as device messages; the URL the
        // client asks the device to open is expected among them.
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable throwable) {
                deviceMessages.add(text);
            }
        });
        ClientRun.toLoginForm();
        ClientRun.key(LEFT_SOFT);
        ClientRun.menu("C\u1eadp nh\u1eadt");
        assertTrue(ClientRun.awaitDialog(5000).startsWith("Phi\u00ean b\u1ea3n m\u1edbi nh\u1ea5t"));
        // The URL is read before OK is pressed, while MessageHandler still holds it in
        // pendingText.
        String url = (String) ClientRun.get("MessageHandler", "pendingText");
        assertEquals("http://127.0.0.1/nkl/nkl.jad?platform=j2me", url);
        // The finally block restarts the client even if the exit or the message check fails, so
        // the other tests still have one.
        try {
            ClientRun.key(LEFT_SOFT); // OK (17)
            await(new ClientRun.Condition() {
                public boolean holds() throws Exception {
                    return !midletRuns();
                }
            });
            // The collected list doubles as the failure message, so a miss shows what the device
            // was told.
            assertTrue(deviceMessages.toString(), deviceMessages.toString().contains(url));
        } finally {
            ClientRun.start(); // the program again, for the other tests
        }
    }

    @Test
    public void job3LogInRemembered() throws Exception {
        ClientRun.register("logintest", "gamma");
        ClientRun.toLoginForm();
        // DOWN is pressed until selectedIndex reaches 2, wherever the selection started, and FIRE
        // there toggles rememberChecked.
        while ((Integer) ClientRun.get("LoginScreen", "selectedIndex") != 2) {
            ClientRun.key(ClientRun.DOWN);
        }
        boolean remembered = (Boolean) ClientRun.get("LoginScreen", "rememberChecked");
        ClientRun.key(FIRE); // "Nhớ" (39)
        assertEquals(!remembered, ClientRun.get("LoginScreen", "rememberChecked"));
        // If the box was on, the first FIRE turned it off, so a second FIRE turns it back on;
        // either way it is checked before logging in.
        if (remembered) {
            ClientRun.key(FIRE);
        }
        ClientRun.fillLogin("logintest", "gamma");
        // After login the server list opens in ListPanel. Its first item must name the loopback
        // host and carry the server's port as itemId.
        await(new ClientRun.Condition() {
            public boolean holds() throws Exception {
                return (Boolean) ClientRun.get("ListPanel", "active");
            }
        });
        assertEquals(1, ClientRun.loginMode());
        Vector<?> servers = (Vector<?>) ClientRun.get("ListPanel", "items");
        assertEquals("127.0.0.1", ClientRun.get(servers.elementAt(0), "label"));
        assertEquals(ClientRun.server.getPort(), ClientRun.get(servers.elementAt(0), "itemId"));
        // FIRE picks that server, and mode 2 follows once the character list arrives, empty for a
        // new account.
        ClientRun.key(FIRE);
        await(new ClientRun.Condition() {
            public boolean holds() throws Exception {
                return ClientRun.loginMode() == 2;
            }
        });
        assertEquals(0, ((Vector<?>) ClientRun.get("MessageHandler", "characters")).size());
        // With the box checked, the name and password must have been saved under these keys, and
        // Util.readString reads them back.
        assertEquals("logintest", ClientRun.call("Util", "readString", "nkl_onac"));
        assertEquals("gamma", ClientRun.call("Util", "readString", "nkl_onpass"));
        assertEquals(49, ClientRun.get(ClientRun.get("LoginScreen", "centerCommand"), "action")); // "create" on slot 0
    }

    @Test
    public void job4CreateDeleteRestoreAndPlayCharacter() throws Exception {
        ClientRun.register("charjobs", "delta");
        ClientRun.login("charjobs", "delta");
        // createChar returns null on success and the dialog text on a refusal.
        assertNull(ClientRun.createChar("Lam"));
        assertEquals(0, ClientRun.slotOf("Lam"));
        // lam holds the character object itself. The checks after delete and restore read its
        // fields, so they rely on the client updating that same object.
        final Object lam = ((Vector<?>) ClientRun.get("MessageHandler", "characters")).elementAt(0);
        assertEquals(1, ClientRun.get(lam, "level")); // level 1
        ClientRun.selectSlot(0);
        ClientRun.key(LEFT_SOFT); // delete (44)
        assertEquals("B\u1ea1n c\u00f3 ch\u1eafc mu\u1ed1n x\u00f3a nh\u00e2n v\u1eadt 'Lam' hay kh\u00f4ng?", ClientRun.dialogText());
        ClientRun.key(LEFT_SOFT); // yes (45)
        // The answer's text isn't checked here; only the pendingDelete flag and the center command
        // that follow it are.
        ClientRun.awaitDialog(5000);
        closeDialog();
        assertEquals(true, ClientRun.get(lam, "pendingDelete")); // pending deletion
        assertEquals(47, ClientRun.get(ClientRun.get("LoginScreen", "centerCommand"), "action")); // restore
        ClientRun.key(FIRE);
        ClientRun.awaitDialog(5000);
        closeDialog();
        assertEquals(false, ClientRun.get(lam, "pendingDelete"));
        // Play first needs a zone choice, so the wait holds until mode 4 and the zone list are
        // both up, and the list must hold three zones.
        ClientRun.key(FIRE); // play (48)
        await(new ClientRun.Condition() {
            public boolean holds() throws Exception {
                return ClientRun.loginMode() == 4 && (Boolean) ClientRun.get("ListPanel", "active");
            }
        });
        Vector<?> zones = (Vector<?>) ClientRun.get("ListPanel", "items");
        assertEquals(3, zones.size());
        assertEquals("Khu 1", ClientRun.get(zones.elementAt(0), "name"));
        ClientRun.key(FIRE); // zone 1 (63)
        await(new ClientRun.Condition() {
            public boolean holds() throws Exception {
                return ClientRun.inGame();
            }
        });
        assertEquals(1, ClientRun.get("TileMap", "mapId"));
        assertEquals("Lam", ClientRun.get("Character", "name"));
        assertEquals(1, ClientRun.get("GameCanvas", "zoneId")); // the zone, shown on the HUD
    }

    @Test
    public void job29LogOutLogInAgainThenQuit() throws Exception {
        // enterGame takes the account, the password and a character name and leaves the client in
        // play with that character; "Moc" is found in slot 0 after the next login.
        ClientRun.enterGame("logouter", "omega", "Moc");
        ClientRun.mainMenu("Tho\u00e1t");
        assertEquals("B\u1ea1n c\u00f3 ch\u1eafc mu\u1ed1n tho\u00e1t kh\u1ecfi game kh\u00f4ng?", ClientRun.dialogText());
        // Confirming the quit from play returns to LoginScreen with mode 0, the backdrop map and a
        // closed connection, without ending the program.
        ClientRun.key(LEFT_SOFT); // 150
        await(new ClientRun.Condition() {
            public boolean holds() throws Exception {
                return ClientRun.screenName().equals("LoginScreen");
            }
        });
        assertEquals(0, ClientRun.loginMode());
        assertEquals(100, ClientRun.get("TileMap", "mapId")); // the login backdrop
        assertEquals(false, ClientRun.get(ClientRun.call("NetClient", "getInstance"), "connected"));
        ClientRun.login("logouter", "omega"); // a new connection
        assertEquals(0, ClientRun.slotOf("Moc"));

        // Quitting from the login menu, unlike quitting from play, ends the MIDlet, so the client
        // is started again in the finally block.
        ClientRun.toLoginForm();
        ClientRun.key(LEFT_SOFT);
        ClientRun.menu("Tho\u00e1t"); // 61
        assertEquals("B\u1ea1n c\u00f3 mu\u1ed1n tho\u00e1t kh\u00f4ng?", ClientRun.dialogText());
        try {
            ClientRun.key(LEFT_SOFT); // 62: GameMidlet.midlet.exit()
            await(new ClientRun.Condition() {
                public boolean holds() throws Exception {
                    return !midletRuns();
                }
            });
        } finally {
            ClientRun.start();
        }
    }

    // Refusals: the client's own check of an empty field, and the server's wrong password.
    @Test
    public void loginRefusals() throws Exception {
        ClientRun.register("refused", "right");
        // An empty password is refused by the client itself: the dialog is there at once, and the
        // server list never opens.
        ClientRun.fillLogin("refused", "");
        assertEquals("Vui l\u00f2ng nh\u1eadp \u0111\u1ea7y \u0111\u1ee7 th\u00f4ng tin", ClientRun.dialogText());
        assertFalse((Boolean) ClientRun.get("ListPanel", "active"));
        closeDialog();
        // A filled but wrong password passes the client's check and opens the server list.
        ClientRun.fillLogin("refused", "wrong");
        ClientRun.key(FIRE); // the server
        assertEquals("Sai m\u1eadt kh\u1ea9u", ClientRun.awaitDialog(5000));
        closeDialog();
        assertTrue((Boolean) ClientRun.get("ListPanel", "active")); // the server list again, not a dead screen
        // RIGHT_SOFT backs out of the server list to mode 0, and the typed name is still in
        // nameField.
        ClientRun.key(RIGHT_SOFT);
        assertEquals(0, ClientRun.loginMode());
        assertEquals("refused", ClientRun.call(ClientRun.get("LoginScreen", "nameField"), "getText"));
    }

    // Refusals: a taken account name, a wrong old password (server); passwords that differ (client).
    @Test
    public void accountRefusals() throws Exception {
        ClientRun.register("occupied", "first");
        // A second registration under the same name is refused with a message naming it.
        assertEquals("T\u00ean t\u00e0i kho\u1ea3n 'occupied' \u0111\u00e3 c\u00f3 ng\u01b0\u1eddi s\u1eed d\u1ee5ng",
                ClientRun.register("occupied", "second"));
        ClientRun.toLoginForm();
        ClientRun.key(LEFT_SOFT);
        ClientRun.menu("\u0110\u1ed5i m\u1eadt kh\u1ea9u");
        ClientRun.key(ClientRun.UP);
        // "second", the password refused at registration, is given as the old one, so the server
        // rejects the change.
        ClientRun.retype("passwordField", "second");
        ClientRun.key(ClientRun.DOWN);
        ClientRun.retype("confirmField", "third");
        ClientRun.key(FIRE);
        assertEquals("M\u1eadt kh\u1ea9u c\u0169 kh\u00f4ng \u0111\u00fang", ClientRun.awaitDialog(5000));
        closeDialog();
        ClientRun.toLoginForm();
        ClientRun.key(LEFT_SOFT);
        // Passwords that differ on the register form are caught by the client, so the dialog is
        // read at once.
        ClientRun.menu("\u0110\u0103ng k\u00fd");
        ClientRun.retype("nameField", "mismatch");
        ClientRun.key(ClientRun.DOWN);
        ClientRun.retype("passwordField", "one");
        ClientRun.key(ClientRun.DOWN);
        ClientRun.retype("confirmField", "other");
        ClientRun.key(FIRE);
        assertEquals("M\u1eadt kh\u1ea9u kh\u00f4ng gi\u1ed1ng nhau", ClientRun.dialogText());
        closeDialog();
        ClientRun.login("occupied", "first"); // unchanged by both
    }

    // Refusals: an empty character name (client), a taken one (server); the creation form stays open.
    @Test
    public void characterRefusals() throws Exception {
        ClientRun.register("creator", "epsilon");
        ClientRun.login("creator", "epsilon");
        assertNull(ClientRun.createChar("Taken"));
        // An empty name is refused by the client before anything is sent.
        assertEquals("Vui l\u00f2ng nh\u1eadp \u0111\u1ea7y \u0111\u1ee7 th\u00f4ng tin", ClientRun.createChar(""));
        closeDialog();
        // The form stays open after the dialog, so the name is retyped in place. "taken" differs
        // from "Taken" only in case, and the server refuses it as already used.
        ClientRun.retype("characterNameField", "taken");
        ClientRun.key(FIRE);
        assertEquals("T\u00ean nh\u00e2n v\u1eadt 'taken' \u0111\u00e3 c\u00f3 ng\u01b0\u1eddi s\u1eed d\u1ee5ng", ClientRun.awaitDialog(5000));
        closeDialog();
        // After the refusal the client stays in mode 3, and only the earlier character is listed.
        assertEquals(3, ClientRun.loginMode());
        assertEquals(1, ((Vector<?>) ClientRun.get("MessageHandler", "characters")).size());
        assertNotEquals(-1, ClientRun.slotOf("Taken"));
    }
}
