/*
 * Keeps one shared socket client that frames outgoing packets and can XOR them with a repeating
 * key. `connect` opens the socket on a background thread through `SocketConnectTask`, and `send`
 * only queues a packet on the `MessageDispatcher`. The static helpers let those other classes set
 * the socket and output stream, reach the dispatcher, write a packet, shut down and decrypt
 * incoming bytes. Sending and receiving each keep their own position in the key, and `resetState`
 * clears the key and both positions whenever the connection is dropped.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.SocketConnection;

public final class NetClient {
    /**
     * Created once when the class loads, so every caller of getInstance shares the same socket,
     * key and byte counters.
     */
    private static NetClient instance = new NetClient();
    private DataOutputStream output;
    public DataInputStream input;
    public MessageHandler listener;
    private SocketConnection socket;
    public boolean connected;
    private final MessageDispatcher sender = new MessageDispatcher(this);
    private Thread connectThread;
    public Thread readThread;
    public int bytesSent;
    public int bytesReceived;
    boolean encrypted;
    public byte[] key = null;
    /**
     * Position in the key for the next incoming byte, separate from sendKeyIndex so reads and
     * writes do not disturb each other.
     */
    private byte receiveKeyIndex;
    private byte sendKeyIndex;
    long lastActivity;

    public static NetClient getInstance() {
        return instance;
    }

    public final boolean isConnected() {
        return this.connected;
    }

    public final void setListener(final MessageHandler listener) {
        this.listener = listener;
    }

    /**
     * Only queues the packet; the actual write happens later through writePacketFrom, not on the
     * caller's thread.
     */
    public final void send(final Packet packet) {
        this.sender.enqueue(packet);
    }

    /**
     * Frame is one type byte, a two-byte big-endian length, then the payload. Synchronized so
     * frames from different threads never interleave on the stream or race on sendKeyIndex.
     */
    private synchronized void writePacket(final Packet packet) {
        final byte[] payload = packet.toBytes();
        try {
            if (this.encrypted) {
                final byte encryptedType = this.encrypt(packet.type);
                this.output.writeByte(encryptedType);
            }
            else {
                this.output.writeByte(packet.type);
            }
            if (payload != null) {
                final int length = payload.length;
                if (this.encrypted) {
                    // Encrypting each length byte separately advances the key twice, keeping the
                    // same high-then-low order as writeShort. For example, length 300 gives high
                    // byte 1 and low byte 44.
                    final byte lengthHigh = this.encrypt((byte)(length >> 8));
                    this.output.writeByte(lengthHigh);
                    final byte lengthLow = this.encrypt((byte)length);
                    this.output.writeByte(lengthLow);
                }
                else {
                    this.output.writeShort(length);
                }
                if (this.encrypted) {
                    for (int n = payload.length, i = 0; i < n; ++i) {
                        // Encrypts the payload array in place, one key byte per payload byte,
                        // after the type and length bytes have already used up their key
                        // positions.
                        payload[i] = this.encrypt(payload[i]);
                    }
                }
                this.output.write(payload);
                // Counts five bytes of framing on top of the payload length.
                this.bytesSent += 5 + payload.length;
            }
            else {
                this.output.writeShort(0);
                this.bytesSent += 5;
            }
            System.out.println(new StringBuffer().append("send ").append(packet.type).toString());
            this.output.flush();
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    private byte encrypt(final byte value) {
        // XORs the byte with the current key byte and then advances the position. With a 4-byte
        // key, positions run 0, 1, 2, 3 and then wrap back to 0.
        final byte result = (byte)((this.key[this.sendKeyIndex++] & 0xFF) ^ (value & 0xFF));
        if (this.sendKeyIndex >= this.key.length) {
            this.sendKeyIndex %= this.key.length;
        }
        return result;
    }

    public final void disconnect() {
        this.resetState();
    }

    /**
     * Clears the key and both key positions, so a later session starts encrypting from the key's
     * first byte. connected is cleared before any close call, so it is already false even if a
     * close throws.
     */
    private void resetState() {
        this.key = null;
        this.sendKeyIndex = 0;
        this.receiveKeyIndex = 0;
        try {
            this.connected = false;
            if (this.socket != null) {
                this.socket.close();
                this.socket = null;
            }
            if (this.output != null) {
                this.output.close();
                this.output = null;
            }
            if (this.input != null) {
                this.input.close();
                this.input = null;
            }
            this.readThread = null;
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final void connect(final String host, final int port) {
        final String url = new StringBuffer().append("socket://").append(host).append(":").append(port).toString();
        // Does nothing while already connected. Otherwise it turns encryption off and lets the
        // connect task open the socket, so this call returns before the connection exists.
        if (!this.connected) {
            this.encrypted = false;
            this.socket = null;
            this.connectThread = new Thread(new SocketConnectTask(this, url));
            this.connectThread.start();
        }
    }

    static void setSocket(final NetClient netClient, final SocketConnection socket) {
        netClient.socket = socket;
    }

    static SocketConnection getSocket(final NetClient netClient) {
        return netClient.socket;
    }

    static void setOutput(final NetClient netClient, final DataOutputStream output) {
        netClient.output = output;
    }

    static MessageDispatcher getSender(final NetClient netClient) {
        return netClient.sender;
    }

    static void writePacketFrom(final NetClient netClient, final Packet packet) {
        netClient.writePacket(packet);
    }

    static void shutdown(final NetClient netClient) {
        netClient.resetState();
    }

    /**
     * Mirror of encrypt for incoming bytes. It uses receiveKeyIndex, so a byte decrypts correctly
     * only when it is read in the same order it was encrypted.
     */
    static byte decrypt(final NetClient netClient, final byte value) {
        final byte result = (byte)((netClient.key[netClient.receiveKeyIndex++] & 0xFF) ^ (value & 0xFF));
        if (netClient.receiveKeyIndex >= netClient.key.length) {
            netClient.receiveKeyIndex %= netClient.key.length;
        }
        return result;
    }
}
