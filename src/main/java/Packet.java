/*
 * Wraps one typed message either for writing or for reading. The int constructor opens an
 * in-memory output stream, filled through getOutput and read back with toBytes. The package
 * constructor wraps received bytes for getInput, and the no-argument one has neither stream.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class Packet
{
    public byte type;
    private ByteArrayOutputStream outBuffer;
    private DataOutputStream out;
    private ByteArrayInputStream inBuffer;
    private DataInputStream input;

    public Packet(int type)
    {
        outBuffer = null;
        out = null;
        inBuffer = null;
        input = null;
        // The type is truncated to a byte, so -27 stays -27 but 200 becomes -56.
        this.type = (byte)type;
        outBuffer = new ByteArrayOutputStream();
        out = new DataOutputStream(outBuffer);
    }

    public Packet()
    {
        outBuffer = null;
        out = null;
        inBuffer = null;
        input = null;
    }

    Packet(byte type, byte[] data)
    {
        outBuffer = null;
        out = null;
        inBuffer = null;
        input = null;
        this.type = type;
        inBuffer = new ByteArrayInputStream(data);
        input = new DataInputStream(inBuffer);
    }

    /**
     * Works only for packets built with the int constructor; the others have no output buffer and
     * throw NullPointerException.
     */
    public final byte[] toBytes()
    {
        return outBuffer.toByteArray();
    }

    public final DataInputStream getInput()
    {
        return input;
    }

    public final DataOutputStream getOutput()
    {
        return out;
    }

    /**
     * Closes whichever stream exists and ignores IOException.
     */
    public final void close()
    {
        try
        {
            if (input != null)
            {
                input.close();
            }

            if (out == null)
            {
                return;
            }

            out.close();
        }
        catch (IOException e)
        {
            return;
        }
    }
}
