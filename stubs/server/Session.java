package server;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;
import java.util.Random;

/**
 * One client connection (one thread). Does the -27 key handshake, then reads the XOR-keyed request frames and hands
 * each to the server's dispatcher; {@link #send} writes XOR-keyed replies.
 *
 * Wire format (the client's NetClient/Reader): [type][len hi][len lo][payload]; after the handshake every byte,
 * header included, is XORed with K[index++ mod n], one index per direction, both starting at 0, where
 * K[i] = k0 ^ k1 ^ ... ^ ki (the client XOR-chains the key bytes it receives).
 */
public final class Session implements Runnable {
    /** Key length sent in the handshake; the client reads it as a signed byte, so at most 127. */
    static final int KEY_LENGTH = 16;

    final int id;
    final StubServer server;
    private final Socket socket;
    private DataInputStream in;
    private DataOutputStream out;

    private byte[] key;          // the chained key K
    private int recvIndex;
    private int sendIndex;
    private volatile boolean closed;

    /** Logged-in account, or null. */
    public Account account;
    /** The character chosen with -5/0 (play), or null. */
    public PlayerChar player;
    /** True once the character stands on a map (after -10 zone select). */
    public boolean inWorld;
    /** The server slot sent with -2 (selectServer). */
    public int serverSlot = -1;

    Session(StubServer server, Socket socket, int id) {
        this.server = server;
        this.socket = socket;
        this.id = id;
    }

    public void run() {
        try {
            in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
            log("connected from " + socket.getRemoteSocketAddress());
            if (!handshake()) {
                return;
            }
            while (!closed) {
                Frame f = readFrame();
                server.dispatch(this, f);
            }
        } catch (EOFException e) {
            log("client closed the connection");
        } catch (SocketException e) {
            if (!closed) {
                log("connection dropped: " + e.getMessage());
            }
        } catch (IOException e) {
            log("connection error: " + e);
        } finally {
            close();
            if (player != null) {
                try {
                    PlayHandler.left(this);
                } catch (IOException e) {
                    // the frame is built in memory
                }
            }
            server.world.leave(this);
            server.removeSession(this);
            log("session ended");
        }
    }

    /** Reads the plain -27 frame (E5 00 00) and answers it with a plain -27 frame carrying the key. */
    private boolean handshake() throws IOException {
        int type = in.readByte();
        int len = in.readUnsignedShort();
        byte[] payload = new byte[len];
        in.readFully(payload);
        if (type != -27) {
            log("<- " + type + " before the -27 handshake; closing");
            return false;
        }
        log("<- -27 handshake (plain, " + len + " B)");
        byte[] raw = new byte[KEY_LENGTH];
        new Random().nextBytes(raw);
        Frame reply = new Frame(-27);
        reply.out().writeByte(raw.length);
        reply.out().write(raw);
        byte[] body = reply.bytes();
        synchronized (this) {
            out.writeByte(-27);
            out.writeShort(body.length);
            out.write(body);
            out.flush();
        }
        byte[] chained = raw.clone();
        for (int i = 0; i + 1 < chained.length; i++) {
            chained[i + 1] ^= chained[i];
        }
        key = chained;
        recvIndex = 0;
        sendIndex = 0;
        log("-> -27 key (plain, " + body.length + " B, n=" + raw.length + "); XOR on from here");
        return true;
    }

    private Frame readFrame() throws IOException {
        int type = (byte) (in.readByte() ^ key[nextRecv()]);
        int hi = (in.readByte() ^ key[nextRecv()]) & 0xFF;
        int lo = (in.readByte() ^ key[nextRecv()]) & 0xFF;
        byte[] payload = new byte[(hi << 8) | lo];
        in.readFully(payload);
        for (int i = 0; i < payload.length; i++) {
            payload[i] ^= key[nextRecv()];
        }
        return new Frame(type, payload);
    }

    private int nextRecv() {
        int i = recvIndex;
        recvIndex = (recvIndex + 1) % key.length;
        return i;
    }

    private int nextSend() {
        int i = sendIndex;
        sendIndex = (sendIndex + 1) % key.length;
        return i;
    }

    /** Writes one XOR-keyed frame; logs "-> id (n B) note". Safe to call from other sessions' threads. */
    public void send(Frame f, String note) {
        byte[] body = f.bytes();
        synchronized (this) {
            if (closed) {
                return;
            }
            try {
                out.writeByte(f.type ^ key[nextSend()]);
                out.writeByte((body.length >> 8) ^ key[nextSend()]);
                out.writeByte(body.length ^ key[nextSend()]);
                byte[] enc = new byte[body.length];
                for (int i = 0; i < body.length; i++) {
                    enc[i] = (byte) (body[i] ^ key[nextSend()]);
                }
                out.write(enc);
                out.flush();
            } catch (IOException e) {
                log("send " + f.name() + " failed: " + e.getMessage());
                close();
                return;
            }
        }
        log("-> " + f.name() + " (" + body.length + " B)" + (note == null || note.isEmpty() ? "" : " " + note));
    }

    /** Logs a request the handler has decoded: "<- id/sub detail". */
    public void in(Frame f, String detail) {
        log("<- " + f.name() + " " + detail);
    }

    /** Closes the socket (used on logout by the client, a duplicate login, or server stop). */
    public void close() {
        synchronized (this) {
            if (closed) {
                return;
            }
            closed = true;
        }
        try {
            socket.close();
        } catch (IOException e) {
            // already gone
        }
    }

    public boolean isClosed() {
        return closed;
    }

    void log(String line) {
        String who = account == null ? "" : " " + account.name + (player == null ? "" : "/" + player.name);
        server.log("[#" + id + who + "] " + line);
    }
}
