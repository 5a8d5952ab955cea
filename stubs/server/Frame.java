package server;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * One message: a signed command id and its payload. Incoming frames are read with {@link #in()};
 * outgoing frames are built with {@link #out()} (big-endian, strings as writeUTF, like the client's Packet).
 */
public final class Frame {
    public static final int NO_SUB = Integer.MIN_VALUE;

    public final int type;
    /** The sub byte: read by the dispatcher for ids registered with subs, or written first by {@link #reply(int, int)}. */
    public int sub = NO_SUB;

    private final byte[] payload;
    private DataInputStream in;
    private ByteArrayOutputStream buffer;
    private DataOutputStream out;

    /** An incoming frame. */
    public Frame(int type, byte[] payload) {
        this.type = (byte) type;
        this.payload = payload;
    }

    /** An outgoing frame with an empty payload so far. */
    public Frame(int type) {
        this.type = (byte) type;
        this.payload = null;
        this.buffer = new ByteArrayOutputStream();
        this.out = new DataOutputStream(buffer);
    }

    /** An outgoing frame whose payload starts with the sub byte. */
    public static Frame reply(int type, int sub) throws IOException {
        Frame f = new Frame(type);
        f.sub = (byte) sub;
        f.out.writeByte(sub);
        return f;
    }

    public DataInputStream in() {
        if (in == null) {
            in = new DataInputStream(new ByteArrayInputStream(payload == null ? new byte[0] : payload));
        }
        return in;
    }

    public DataOutputStream out() {
        return out;
    }

    /** The payload: what was received, or what has been written so far. */
    public byte[] bytes() {
        return payload != null ? payload : buffer.toByteArray();
    }

    public int length() {
        return payload != null ? payload.length : buffer.size();
    }

    /** "-5" or "-5/1". */
    public String name() {
        return sub == NO_SUB ? String.valueOf(type) : type + "/" + sub;
    }

    /** The first bytes of the payload in hex, for the log. */
    public String hex(int max) {
        byte[] b = bytes();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < b.length && i < max; i++) {
            if (i > 0) {
                sb.append(' ');
            }
            sb.append(String.format("%02X", b[i] & 0xFF));
        }
        if (b.length > max) {
            sb.append(" ...");
        }
        return sb.toString();
    }
}
