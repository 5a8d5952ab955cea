import static org.junit.Assert.assertTrue;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

import server.PlayerChar;
import server.Session;
import server.StubServer;
import server.World;

/**
 * The program as it runs: the stand-in server on loopback, and GameMidlet in MicroEmulator's headless device,
 * loaded by MicroEmulator's own MIDlet class loader (so the client's classes are reached by reflection).
 * One client and one server serve the whole test run.
 */
public final class ClientRun {
    public static StubServer server;
    public static Headless headless;
    private static ClassLoader loader;

    private static Common common;

    /** Starts the server and the client once; starts the client again when the program was quit (exit()). */
    public static synchronized void start() throws Exception {
        // Already running in this class loader. After exit() the current MIDlet is gone or belongs
        // to another loader, so the client starts again.
        if (loader != null && MIDletBridge.getCurrentMIDlet() != null
                && MIDletBridge.getCurrentMIDlet().getClass().getClassLoader() == loader) {
            return;
        }
        if (common == null) {
            // a port under 32768: the client keeps the server list's port in RMS as a short (LoginScreen.saveServers)
            for (int port = 20000 + (int) (Math.random() * 10000); server == null; port++) {
                try {
                    // A port in use throws, and the loop tries the next one.
                    server = StubServer.start(port);
                } catch (java.io.IOException busy) {
                    // taken: the next one
                }
            }
            server.logging = false;
            // GameMidlet.setting falls back to these system properties when the JAD has no value.
            System.setProperty("Server-Host", "127.0.0.1");
            System.setProperty("Server-Port", String.valueOf(server.getPort()));
            headless = new Headless();
            // Headless keeps its emulator private. It is reached by reflection to call initParams
            // and initMIDlet.
            Field emulator = Headless.class.getDeclaredField("emulator");
            emulator.setAccessible(true);
            common = (Common) emulator.get(headless);
            // "--rms memory" keeps record stores in memory, so nothing is left from earlier runs.
            List<String> args = new ArrayList<String>(Arrays.asList("--rms", "memory", "GameMidlet"));
            common.initParams(args, new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true,
                    false), J2SEDevice.class);
        }
        // Cleared until the new MIDlet is found. type() fails until then instead of using the old
        // loader.
        loader = null;
        Thread t = new Thread() {
            public void run() {
                common.initMIDlet(true);
            }
        };
        // initMIDlet runs on a daemon thread so it neither blocks this wait nor keeps the JVM
        // alive.
        t.setDaemon(true);
        t.start();
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            Object midlet = MIDletBridge.getCurrentMIDlet();
            if (midlet != null && midlet.getClass().getName().equals("GameMidlet")) {
                ClassLoader cl = midlet.getClass().getClassLoader();
                // Ready only once both the canvas and its first screen exist.
                if (cl.loadClass("GameCanvas").getField("instance").get(null) != null
                        && cl.loadClass("GameCanvas").getField("currentScreen").get(null) != null) {
                    loader = cl;
                    Thread.sleep(300);
                    return;
                }
            }
            Thread.sleep(50);
        }
        throw new IllegalStateException("the MIDlet did not start");
    }

    /** start(), then the server logs each message when this system property is true (-Dmap.log=true ...). */
    public static void start(String logProperty) throws Exception {
        start();
        // Boolean.getBoolean reads the system property of that name; a missing property counts as
        // false.
        server.logging = Boolean.getBoolean(logProperty);
    }

    public static Class<?> type(String name) throws Exception {
        return loader.loadClass(name);
    }

    /** The static field, or the field of the singleton (getInstance()) when it is not static. */
    public static Object get(String cls, String field) throws Exception {
        Field f = field(type(cls), field);
        // A non-static field is read from the getInstance() singleton.
        return f.get(java.lang.reflect.Modifier.isStatic(f.getModifiers()) ? null : instance(cls));
    }

    public static Object get(Object obj, String field) throws Exception {
        return field(obj.getClass(), field).get(obj);
    }

    public static void set(String cls, String field, Object value) throws Exception {
        Field f = field(type(cls), field);
        f.set(java.lang.reflect.Modifier.isStatic(f.getModifiers()) ? null : instance(cls), value);
    }

    public static Object instance(String cls) throws Exception {
        return call(cls, "getInstance");
    }

    /** Calls a static method, or the method of the singleton. Arguments are matched by count. */
    public static Object call(String cls, String name, Object... args) throws Exception {
        Class<?> c = type(cls);
        // Matched by name and argument count only. The first such method found, subclass first, is
        // used whatever its parameter types.
        Method m = method(c, name, args.length);
        return m.invoke(java.lang.reflect.Modifier.isStatic(m.getModifiers()) ? null : instance(cls), args);
    }

    public static Object call(Object obj, String name, Object... args) throws Exception {
        return method(obj.getClass(), name, args.length).invoke(obj, args);
    }

    /** A key as the phone gives it: pressed, held for a few frames, released. */
    public static void key(int code) throws Exception {
        Object canvas = get("GameCanvas", "instance");
        synchronized (loader) {
            method(canvas.getClass(), "keyPressed", 1).invoke(canvas, code);
        }
        // Held 120 ms so the game loop sees the key over several frames.
        Thread.sleep(120);
        method(canvas.getClass(), "keyReleased", 1).invoke(canvas, code);
        Thread.sleep(80);
    }

    /** A tap on the touch screen: pressed and released at (x, y). */
    public static void tap(int x, int y) throws Exception {
        Object canvas = get("GameCanvas", "instance");
        synchronized (loader) {
            method(canvas.getClass(), "pointerPressed", 2).invoke(canvas, x, y);
        }
        Thread.sleep(120);
        method(canvas.getClass(), "pointerReleased", 2).invoke(canvas, x, y);
        Thread.sleep(80);
    }

    /** Types into the focused text field. Letters go in at once; a digit key is multi-tap (its first letter). */
    public static void typeText(String text) throws Exception {
        Object canvas = get("GameCanvas", "instance");
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c >= '0' && c <= '9') {
                // Each digit goes through multi-tap, and key() takes 200 ms, well under Action's
                // 1000 ms timeout. So two equal digits in a row cycle the first character instead
                // of adding a second.
                key(c);
                continue;
            }
            synchronized (loader) {
                // A letter arrives as its character code, which Action.handleKey appends directly.
                method(canvas.getClass(), "keyPressed", 1).invoke(canvas, (int) c);
            }
            method(canvas.getClass(), "keyReleased", 1).invoke(canvas, (int) c);
            Thread.sleep(10);
        }
    }

    /** Empties the focused text field of a LoginScreen (delete key) and types the text into it. */
    public static void retype(String field, String text) throws Exception {
        Object canvas = get("GameCanvas", "instance");
        // One delete per character the field holds when the loop starts.
        for (int n = ((String) call(get("LoginScreen", field), "getText")).length(); n > 0; n--) {
            synchronized (loader) {
                method(canvas.getClass(), "keyPressed", 1).invoke(canvas, -8);
            }
            method(canvas.getClass(), "keyReleased", 1).invoke(canvas, -8);
            Thread.sleep(10);
        }
        typeText(text);
    }

    /** The open message box's lines joined by spaces (GameCanvas.overlay), or null when none is open. */
    public static String dialogText() throws Exception {
        Object box = get("GameCanvas", "overlay");
        if (box == null || !box.getClass().getName().equals("MessageDialog")) {
            return null;
        }
        StringBuilder b = new StringBuilder();
        for (String line : (String[]) get(box, "lines")) {
            b.append(b.length() == 0 ? "" : " ").append(line);
        }
        return b.toString();
    }

    /** Waits for a message box other than "Xin chờ" and returns its text (null if none came). */
    public static String awaitDialog(long millis) throws Exception {
        waitFor(new Condition() {
            public boolean holds() throws Exception {
                return dialogText() != null && !"Xin ch\u1edd".equals(dialogText());
            }
        }, millis);
        return dialogText();
    }

    /** Chooses the item with this label in the open pop-up menu (GameCanvas.menu): Down until it is selected, FIRE. */
    public static void menu(String label) throws Exception {
        final Object menu = get("GameCanvas", "menu");
        waitFor(new Condition() {
            public boolean holds() throws Exception {
                return (Boolean) get(menu, "visible");
            }
        }, 3000);
        List<Object> labels = new ArrayList<Object>();
        for (Object item : (java.util.Vector<?>) get(menu, "items")) {
            labels.add(get(item, "label"));
        }
        if (!(Boolean) get(menu, "visible") || !labels.contains(label)) {
            throw new IllegalStateException("no menu item " + label + " in " + labels);
        }
        while (!label.equals(labels.get((Integer) get(menu, "selected")))) {
            key(DOWN);
        }
        key(FIRE);
    }

    /** Opens the game's main menu: the menu button on a touch screen, else the left soft key. */
    public static void openMainMenu() throws Exception {
        if ((Boolean) get("GameCanvas", "hasPointerEvents")) {
            Object b = get("GameScreen", "menuButton");
            tap((Integer) get(b, "left") + (Integer) get(b, "width") / 2, (Integer) get(b, "top") + (Integer) get(b, "height") / 2);
        } else {
            key(LEFT_SOFT);
        }
    }

    public static String screenName() throws Exception {
        return get("GameCanvas", "currentScreen").getClass().getName();
    }

    public static int loginMode() throws Exception {
        return (Integer) get("LoginScreen", "mode");
    }

    /**
     * Brings the client to the login form (LoginScreen mode 0, neither register nor password mode) from wherever it
     * is, with the keys: the config screen's FIRE, back out of the character and zone lists, or the game's main menu
     * "Thoát" (log out). Open message boxes are closed as their OK does.
     */
    public static void toLoginForm() throws Exception {
        start();
        // At most 20 steps, each handling one state. A state that does not change is retried.
        for (int i = 0; i < 20; i++) {
            String screen = screenName();
            if (get("GameCanvas", "overlay") != null) {
                set("GameCanvas", "overlay", null);
            } else if ((Boolean) get(get("GameCanvas", "menu"), "visible") || (Boolean) get("ListPanel", "active")) {
                key(RIGHT_SOFT);
            } else if (screen.equals("ConfigScreen")) {
                key(FIRE);
            } else if (screen.equals("GameScreen")) {
                if (i >= 10) {
                    call("GameScreen", "executeAction", 150, -1); // what "Thoát" -> OK does, when the keys can't reach it
                } else if ((Integer) get("GameScreen", "screenState") != -1 || (Boolean) get("GameScreen", "canEnter")) {
                    key(RIGHT_SOFT);
                } else {
                    openMainMenu();
                    if (waitFor(new Condition() {
                        public boolean holds() throws Exception {
                            return (Boolean) get(get("GameCanvas", "menu"), "visible");
                        }
                    }, 1000)) {
                        menu("Tho\u00e1t");
                        key(LEFT_SOFT);
                    }
                }
            } else if (!screen.equals("LoginScreen")) {
                call("LoginScreen", "logout");
            } else if (loginMode() == 0) {
                if (!(Boolean) get("LoginScreen", "isRegisterMode") && !(Boolean) get("LoginScreen", "isForgotMode")
                        && !(Boolean) get("LoginScreen", "isChangePasswordMode")) {
                    return;
                }
                key(LEFT_SOFT);
                menu("\u0110\u0103ng nh\u1eadp");
            } else if (loginMode() == 3) {
                key(LEFT_SOFT);
            } else if (loginMode() == 2 || loginMode() == 4) {
                key(RIGHT_SOFT);
            } else {
                Thread.sleep(300); // waiting for the server
            }
        }
        throw new IllegalStateException("not back on the login form: " + screenName() + " state "
                + get("GameScreen", "screenState") + " canEnter " + get("GameScreen", "canEnter") + " paused "
                + get("GameScreen", "hasUnreadMail") + " statusEffect " + get("GameScreen", "statusEffect") + " menu " + get(get("GameCanvas", "menu"), "visible") + " list "
                + get("ListPanel", "active") + " overlay " + get("GameCanvas", "overlay"));
    }

    /** Registers an account on the login screen ("Đăng ký"); returns the reply shown, closed with OK. */
    public static String register(String user, String password) throws Exception {
        toLoginForm();
        key(LEFT_SOFT);
        menu("\u0110\u0103ng k\u00fd");
        retype("nameField", user);
        key(DOWN);
        retype("passwordField", password);
        key(DOWN);
        retype("confirmField", password);
        key(FIRE);
        String reply = awaitDialog(5000);
        key(FIRE);
        return reply;
    }

    /** Fills the login form and presses FIRE (the server list opens, or the client refuses). */
    public static void fillLogin(String user, String password) throws Exception {
        toLoginForm();
        do {
            // Down until index 1, then Up, so the cursor lands on the name field wherever it
            // started.
            key(DOWN);
        } while ((Integer) get("LoginScreen", "selectedIndex") != 1);
        key(UP);
        retype("nameField", user);
        key(DOWN);
        retype("passwordField", password);
        key(FIRE);
    }

    /** Logs in with the keys: the form, FIRE, the first server. Returns when the character list is up. */
    public static void login(String user, String password) throws Exception {
        fillLogin(user, password);
        waitFor(new Condition() {
            public boolean holds() throws Exception {
                return (Boolean) get("ListPanel", "active");
            }
        }, 3000);
        key(FIRE);
        if (!waitFor(new Condition() {
            public boolean holds() throws Exception {
                // Either the character list (mode 2) or a real message ends the wait. Only mode 2
                // counts as success.
                return loginMode() == 2 || (dialogText() != null && !"Xin ch\u1edd".equals(dialogText()));
            }
        }, 5000) || loginMode() != 2) {
            throw new IllegalStateException("login " + user + " refused: " + dialogText());
        }
    }

    /** Index of the character with this name in the list the server sent (-1 if none). */
    public static int slotOf(String charName) throws Exception {
        java.util.Vector<?> chars = (java.util.Vector<?>) get("MessageHandler", "characters");
        for (int i = 0; i < chars.size(); i++) {
            if (charName.equalsIgnoreCase((String) get(chars.elementAt(i), "name"))) {
                return i;
            }
        }
        return -1;
    }

    /** Moves the character-list cursor (LoginScreen mode 2) to the slot. */
    public static void selectSlot(int slot) throws Exception {
        while ((Integer) get("LoginScreen", "selectedIndex") != slot) {
            key(RIGHT);
        }
    }

    /** Creates a character in the first empty slot of the character list with the keys; returns what the server answered. */
    public static String createChar(final String charName) throws Exception {
        // The character list holds at most 3 characters.
        if (((java.util.Vector<?>) get("MessageHandler", "characters")).size() >= 3) {
            throw new IllegalStateException("no empty slot for " + charName);
        }
        selectSlot(((java.util.Vector<?>) get("MessageHandler", "characters")).size());
        key(FIRE);
        waitFor(new Condition() {
            public boolean holds() throws Exception {
                return loginMode() == 3;
            }
        }, 5000);
        retype("characterNameField", charName);
        key(FIRE);
        waitFor(new Condition() {
            public boolean holds() throws Exception {
                return (loginMode() == 2 && slotOf(charName) >= 0) || dialogText() != null && !"Xin ch\u1edd".equals(dialogText());
            }
        }, 5000);
        // null means the character was created.
        return loginMode() == 2 ? null : dialogText();
    }

    /** True once the client stands on a map in GameScreen with its lists in (after -8 and the -15 replies). */
    public static boolean inGame() throws Exception {
        return screenName().equals("GameScreen") && !(Boolean) get("GameScreen", "canEnter")
                && (Integer) get("TileMap", "mapId") != 100 && get("Character", "equipment") != null
                && get("GameCanvas", "overlay") == null;
    }

    /**
     * Registers the account (an existing one is fine with the same password), logs in, creates the character if the
     * account lacks it, plays it and enters the first zone: the client stands on the map in GameScreen.
     * Letters only in the names (digit keys are multi-tap); accounts 5-15 letters, characters 1-15.
     */
    public static void enterGame(String user, String password, String charName) throws Exception {
        register(user, password);
        login(user, password);
        int slot = slotOf(charName);
        if (slot < 0) {
            String refused = createChar(charName);
            if (refused != null) {
                throw new IllegalStateException("character " + charName + " refused: " + refused);
            }
            slot = slotOf(charName);
        }
        selectSlot(slot);
        // A character marked for deletion is restored first, and its confirmation is closed.
        if ((Boolean) get(((java.util.Vector<?>) get("MessageHandler", "characters")).elementAt(slot), "pendingDelete")) {
            key(FIRE); // restore (47)
            awaitDialog(5000);
            key(FIRE);
        }
        key(FIRE); // play (48)
        waitFor(new Condition() {
            public boolean holds() throws Exception {
                return loginMode() == 4 && (Boolean) get("ListPanel", "active");
            }
        }, 5000);
        key(FIRE); // the first zone (63)
        if (!waitFor(new Condition() {
            public boolean holds() throws Exception {
                return inGame();
            }
        }, 8000)) {
            throw new IllegalStateException("not in game: " + screenName() + " " + dialogText());
        }
    }

    // ---------------------------------------------------------------- shared by the job tests

    private static int newCharacters;

    /**
     * Enters the game (enterGame) with a new account, accountPrefix + the name, and a new character, namePrefix + two
     * letters of its own; the bot stands next to it on map 1. Returns the character's name.
     */
    public static String playNewCharacter(String accountPrefix, String namePrefix) throws Exception {
        int n = newCharacters++;
        // Two letters from a counter shared by all callers: n = 0 gives "aa", n = 27 gives "bb".
        // Names repeat after 676.
        String name = namePrefix + (char) ('a' + n / 26 % 26) + (char) ('a' + n % 26);
        enterGame(accountPrefix + name, "secret", name);
        assertTrue("the bot is on the map",
                waitFor(() -> call("GameScreen", "findCharacter", World.BOT_ID) != null, 5000));
        return name;
    }

    /** The server's state of the character with this name. */
    public static PlayerChar serverChar(String charName) {
        for (PlayerChar c : server.world.allChars()) {
            if (c.name.equalsIgnoreCase(charName)) {
                return c;
            }
        }
        throw new IllegalStateException("no character " + charName);
    }

    /** The server's session of the character (it is online). */
    public static Session sessionOf(PlayerChar c) {
        for (Session s : server.world.online()) {
            if (s.player == c) {
                return s;
            }
        }
        throw new IllegalStateException(c.name + " is not online");
    }

    public static Object gameScreen() throws Exception {
        return instance("GameScreen");
    }

    public static int gameScreenInt(String field) throws Exception {
        return (Integer) get(gameScreen(), field);
    }

    /** The label of a GameScreen command ("leftCommand", "centerCommand" ...), or null. */
    public static String commandLabel(String command) throws Exception {
        Object c = get(gameScreen(), command);
        return c == null ? null : (String) get(c, "label");
    }

    /** The panel's Back: the soft key that holds GameScreen.cmdClosePanel; the panel closes. */
    public static void pressBack() throws Exception {
        Object back = get(gameScreen(), "cmdClosePanel");
        // Back is pressed with whichever soft key holds cmdClosePanel.
        key(get(gameScreen(), "leftCommand") == back ? LEFT_SOFT : get(gameScreen(), "centerCommand") == back ? FIRE
                : RIGHT_SOFT);
        assertTrue(waitFor(() -> gameScreenInt("screenState") == -1, 2000));
    }

    /** An int field of the own character (Character.getInstance()). */
    public static int characterInt(String field) throws Exception {
        return (Integer) get(instance("Character"), field);
    }

    /** Character.currencies[i]: 0 gold, 1 Ngũ Kỳ Bối. */
    public static int statValue(int i) throws Exception {
        return ((int[]) get(instance("Character"), "currencies"))[i];
    }

    public static Object bagItem(int i) throws Exception {
        return ((Object[]) get(instance("Character"), "inventory"))[i];
    }

    public static Object equippedItem(int i) throws Exception {
        return ((Object[]) get(instance("Character"), "equipment"))[i];
    }

    /** The key, n times. */
    public static void key(int code, int times) throws Exception {
        for (int i = 0; i < times; i++) {
            key(code);
        }
    }

    /** Walks (holding left or right) until the character stands within 8 px of x, and waits until it stands still. */
    public static void walkTo(int x) throws Exception {
        if (Math.abs(characterInt("worldX") - x) < 8) {
            return;
        }
        Object canvas = get("GameCanvas", "instance");
        int key = x > characterInt("worldX") ? RIGHT : LEFT;
        // Held down, without the loader lock, until the character is within 8 px of x.
        call(canvas, "keyPressed", key);
        waitFor(() -> Math.abs(characterInt("worldX") - x) < 8, 20000);
        call(canvas, "keyReleased", key);
        waitFor(() -> characterInt("state") == 0, 2000);
        Thread.sleep(200);
    }

    /** The focused target (ListEntry.entries[activeIndex]: a Character, Npc or Monster), or null. */
    public static Object focused() throws Exception {
        int at = (Integer) get("ListEntry", "targetIndex");
        java.util.Vector<?> entries = (java.util.Vector<?>) get("ListEntry", "entries");
        return at < 0 || at >= entries.size() ? null : entries.elementAt(at);
    }

    /** The template of the focused NPC, -1 when the focus is not on an NPC. */
    public static int focusedNpc() throws Exception {
        Object e = focused();
        return e != null && e.getClass().getName().equals("Npc") ? ((Number) get(e, "templateId")).intValue() : -1;
    }

    /** Moves the focus (right soft key) from target to target until the condition holds; fails if it never does. */
    public static void focus(String what, Condition target) throws Exception {
        // At most 14 presses; after that the assertion fails.
        for (int i = 0; i < 14 && !target.holds(); i++) {
            key(RIGHT_SOFT);
        }
        Object e = focused();
        assertTrue(what + " focused, not " + (e == null ? null : get(e, "name")), target.holds());
    }

    public static void focusNpc(int template) throws Exception {
        focus("NPC " + template, () -> focusedNpc() == template);
    }

    /** Focuses the first target of this class (Character, Npc, Monster). */
    public static void focusClass(String cls) throws Exception {
        focus(cls, () -> focused() != null && focused().getClass().getName().equals(cls));
    }

    /** Focuses the target with this name. */
    public static void focusNamed(String name) throws Exception {
        focus(name, () -> focused() != null && name.equals(get(focused(), "name")));
    }

    /** Opens the game's main menu and chooses these items, one menu after the other. */
    public static void mainMenu(String... labels) throws Exception {
        openMainMenu();
        for (String label : labels) {
            menu(label);
        }
    }

    /** Focuses the bot and chooses in its player menu (FIRE opens it). */
    public static void playerMenu(String item) throws Exception {
        focusNamed(server.world.bot().name);
        key(FIRE);
        menu(item);
    }

    /** Waits for the message box showing this text, spaces aside (the client wraps long lines at spaces). */
    public static boolean waitForDialog(String text) throws Exception {
        // Whitespace is removed from both texts before comparing.
        String wanted = text.replaceAll("\\s", "");
        return waitFor(() -> dialogText() != null && dialogText().replaceAll("\\s", "").equals(wanted), 3000);
    }

    /** Waits for an overlay of this class (GameCanvas.overlay: Prompt, MessageDialog ...). */
    public static boolean waitForOverlay(String cls) throws Exception {
        return waitFor(() -> {
            Object o = get("GameCanvas", "overlay");
            return o != null && o.getClass().getName().equals(cls);
        }, 3000);
    }

    public static final int FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;
    /** The delete key of a text field. */
    public static final int DELETE = -8;

    public interface Condition {
        boolean holds() throws Exception;
    }

    public static boolean waitFor(Condition c, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            if (c.holds()) {
                return true;
            }
            Thread.sleep(50);
        }
        // One last check after the deadline, so a condition met just in time still counts.
        return c.holds();
    }

    public static int length(Object array) {
        // -1 for null, so it cannot be confused with an empty array.
        return array == null ? -1 : Array.getLength(array);
    }

    private static Field field(Class<?> c, String name) throws Exception {
        // Walks up the superclasses, so inherited private fields are found. The first name match
        // wins.
        for (Class<?> k = c; k != null; k = k.getSuperclass()) {
            for (Field f : k.getDeclaredFields()) {
                if (f.getName().equals(name)) {
                    f.setAccessible(true);
                    return f;
                }
            }
        }
        throw new NoSuchFieldException(c.getName() + "." + name);
    }

    private static Method method(Class<?> c, String name, int args) throws Exception {
        for (Class<?> k = c; k != null; k = k.getSuperclass()) {
            for (Method m : k.getDeclaredMethods()) {
                // The same walk for methods, matching the name and the parameter count.
                if (m.getName().equals(name) && m.getParameterTypes().length == args) {
                    m.setAccessible(true);
                    return m;
                }
            }
        }
        throw new NoSuchMethodException(c.getName() + "." + name);
    }
}
