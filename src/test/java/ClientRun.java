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

import server.StubServer;

/**
 * The program as it runs: the stand-in server on loopback, and GameMidlet in MicroEmulator's headless device,
 * loaded by MicroEmulator's own MIDlet class loader (so the client's classes are reached by reflection).
 * One client and one server serve the whole test run.
 */
public final class ClientRun {
    public static StubServer server;
    public static Headless headless;
    private static ClassLoader loader;

    public static synchronized void start() throws Exception {
        if (loader != null) {
            return;
        }
        server = StubServer.start(0);
        server.logging = false;
        System.setProperty("Server-Host", "127.0.0.1");
        System.setProperty("Server-Port", String.valueOf(server.getPort()));
        headless = new Headless();
        Field emulator = Headless.class.getDeclaredField("emulator");
        emulator.setAccessible(true);
        final Common common = (Common) emulator.get(headless);
        List<String> args = new ArrayList<String>(Arrays.asList("--rms", "memory", "GameMidlet"));
        common.initParams(args, new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
                J2SEDevice.class);
        Thread t = new Thread() {
            public void run() {
                common.initMIDlet(true);
            }
        };
        t.setDaemon(true);
        t.start();
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            if (MIDletBridge.getCurrentMIDlet() != null) {
                ClassLoader cl = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
                if (cl.loadClass("GameCanvas").getField("instance").get(null) != null) {
                    loader = cl;
                    Thread.sleep(300);
                    return;
                }
            }
            Thread.sleep(50);
        }
        throw new IllegalStateException("the MIDlet did not start");
    }

    public static Class<?> type(String name) throws Exception {
        return loader.loadClass(name);
    }

    /** The static field, or the field of the singleton (getInstance()) when it is not static. */
    public static Object get(String cls, String field) throws Exception {
        Field f = field(type(cls), field);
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
        Thread.sleep(120);
        method(canvas.getClass(), "keyReleased", 1).invoke(canvas, code);
        Thread.sleep(80);
    }

    public static void typeText(String text) throws Exception {
        for (int i = 0; i < text.length(); i++) {
            key(text.charAt(i));
        }
    }

    public static final int FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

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
        return c.holds();
    }

    public static int length(Object array) {
        return array == null ? -1 : Array.getLength(array);
    }

    private static Field field(Class<?> c, String name) throws Exception {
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
                if (m.getName().equals(name) && m.getParameterTypes().length == args) {
                    m.setAccessible(true);
                    return m;
                }
            }
        }
        throw new NoSuchMethodException(c.getName() + "." + name);
    }
}
