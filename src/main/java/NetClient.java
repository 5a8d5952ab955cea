import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.SocketConnection;

public final class NetClient {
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
    private byte keyIndexOut;
    private byte keyIndex;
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

    public final void send(final Packet packet) {
        this.sender.enqueue(packet);
    }

    private synchronized void writePacket(final Packet packet) {
        final byte[] toBytes = packet.toBytes();
        try {
            if (this.encrypted) {
                final byte encrypt = this.encrypt(packet.type);
                this.output.writeByte(encrypt);
            }
            else {
                this.output.writeByte(packet.type);
            }
            if (toBytes != null) {
                final int length = toBytes.length;
                if (this.encrypted) {
                    final byte encrypt2 = this.encrypt((byte)(length >> 8));
                    this.output.writeByte(encrypt2);
                    final byte encrypt3 = this.encrypt((byte)length);
                    this.output.writeByte(encrypt3);
                }
                else {
                    this.output.writeShort(length);
                }
                if (this.encrypted) {
                    for (int length2 = toBytes.length, i = 0; i < length2; ++i) {
                        toBytes[i] = this.encrypt(toBytes[i]);
                    }
                }
                this.output.write(toBytes);
                this.bytesSent += 5 + toBytes.length;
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

    private byte encrypt(final byte b) {
        final byte b2 = (byte)((this.key[this.keyIndex++] & 0xFF) ^ (b & 0xFF));
        if (this.keyIndex >= this.key.length) {
            this.keyIndex %= this.key.length;
        }
        return b2;
    }

    public final void close2() {
        this.resetState();
    }

    private void resetState() {
        this.key = null;
        final byte keyIndexOut = 0;
        this.keyIndex = keyIndexOut;
        this.keyIndexOut = keyIndexOut;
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

    public final void connect(final String s, final int n) {
        final String string = new StringBuffer().append("socket://").append(s).append(":").append(n).toString();
        final NetClient netClient = this;
        if (!netClient.connected) {
            netClient.encrypted = false;
            netClient.socket = null;
            netClient.connectThread = new Thread(new SocketConnectTask(netClient, string));
            netClient.connectThread.start();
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

    static byte encryptFrom(final NetClient netClient, final byte b) {
        final byte b2 = (byte)((netClient.key[netClient.keyIndexOut++] & 0xFF) ^ (b & 0xFF));
        if (netClient.keyIndexOut >= netClient.key.length) {
            netClient.keyIndexOut %= netClient.key.length;
        }
        return b2;
    }
}
