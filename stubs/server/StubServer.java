/*
 * Stand-in for the game's server (the real one cannot be had). It listens on 127.0.0.1 at the given port
 * (default 7001) and speaks the client's protocol: the plain -27 key handshake, then XOR-keyed frames
 * (see Session.java). It keeps accounts, characters and their positions/items in memory and answers from that state.
 *
 *   java -cp target/classes server.StubServer [port]
 *
 * Tests start and stop it in-process: StubServer s = StubServer.start(0); ... s.getPort() ... s.stop();
 */
package server;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class StubServer {
    public static final int DEFAULT_PORT = 7001;

    /** The shared state: accounts, characters, online sessions. */
    public final World world = new World();
    /** Set to false to silence the one-line-per-message log (tests). */
    public volatile boolean logging = true;

    private final Map<Integer, Handler> plain = new HashMap<Integer, Handler>();
    private final Map<Integer, Map<Integer, Handler>> bySub = new HashMap<Integer, Map<Integer, Handler>>();
    private final List<Session> sessions = new ArrayList<Session>();
    private ServerSocket listener;
    private Thread acceptThread;
    private int nextSessionId = 1;

    public StubServer() {
        // One handler class per area of the game; DialogHandler comes after PlayHandler (it takes over -35/10).
        new LoginHandler().register(this);
        new MapHandler().register(this);
        new PlayHandler().register(this);
        new ItemHandler().register(this);
        new SocialHandler().register(this);
        new DialogHandler().register(this);
    }

    /** Binds 127.0.0.1:port (0 = any free port) and starts accepting; returns once listening. */
    public static StubServer start(int port) throws IOException {
        StubServer s = new StubServer();
        s.listen(port);
        return s;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        StubServer s = start(port);
        s.log("StubServer listening on 127.0.0.1:" + s.getPort());
    }

    /** A handler for a command id whose payload has no sub byte. */
    public void register(int type, Handler h) {
        plain.put((int) (byte) type, h);
    }

    /** A handler for a command id and sub byte: the dispatcher reads the sub byte first for such ids. */
    public void register(int type, int sub, Handler h) {
        bySub.computeIfAbsent((int) (byte) type, k -> new HashMap<Integer, Handler>()).put((int) (byte) sub, h);
    }

    /** The handler registered for a command id and sub byte, or null. */
    public Handler handler(int type, int sub) {
        Map<Integer, Handler> subs = bySub.get((int) (byte) type);
        return subs == null ? null : subs.get((int) (byte) sub);
    }

    void listen(int port) throws IOException {
        listener = new ServerSocket();
        listener.setReuseAddress(true);
        listener.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
        acceptThread = new Thread(new Runnable() {
            public void run() {
                acceptLoop();
            }
        }, "StubServer-accept");
        acceptThread.setDaemon(false);
        acceptThread.start();
    }

    public int getPort() {
        return listener.getLocalPort();
    }

    private void acceptLoop() {
        while (!listener.isClosed()) {
            try {
                Socket socket = listener.accept();
                socket.setTcpNoDelay(true);
                Session s;
                synchronized (this) {
                    s = new Session(this, socket, nextSessionId++);
                    sessions.add(s);
                }
                Thread t = new Thread(s, "StubServer-session-" + s.id);
                t.setDaemon(true);
                t.start();
            } catch (SocketException e) {
                break; // listener closed by stop()
            } catch (IOException e) {
                log("accept failed: " + e);
            }
        }
    }

    /** Closes the listener and every connection. */
    public void stop() {
        try {
            listener.close();
        } catch (IOException e) {
            // ignore
        }
        List<Session> copy;
        synchronized (this) {
            copy = new ArrayList<Session>(sessions);
            sessions.clear();
        }
        for (Session s : copy) {
            s.close();
        }
        try {
            acceptThread.join(2000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        log("StubServer stopped");
    }

    /** Finds the handler for a request (reading the sub byte for ids registered with subs) and runs it. */
    void dispatch(Session s, Frame f) {
        try {
            Handler h;
            Map<Integer, Handler> subs = bySub.get(f.type);
            if (subs != null) {
                if (f.length() == 0) {
                    s.log("<- " + f.type + " without its sub byte (ignored)");
                    return;
                }
                f.sub = f.in().readByte();
                h = subs.get(f.sub);
            } else {
                h = plain.get(f.type);
            }
            if (h == null) {
                s.log("<- " + f.name() + " (" + f.length() + " B) [" + f.hex(24) + "] unhandled");
                return;
            }
            h.handle(s, f);
        } catch (IOException e) {
            s.log("<- " + f.name() + " (" + f.length() + " B) [" + f.hex(24) + "] malformed: " + e);
        } catch (RuntimeException e) {
            s.log("<- " + f.name() + " handler error: " + e);
            e.printStackTrace();
        }
    }

    void removeSession(Session s) {
        synchronized (this) {
            sessions.remove(s);
        }
    }

    void log(String line) {
        if (logging) {
            System.out.println(line);
        }
    }
}
