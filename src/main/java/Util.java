/*
 * Gathers small static helpers for arithmetic, image and binary reading, RecordStore persistence,
 * random numbers and drawing state. The RecordStore helpers keep data in record 1 of a
 * caller-named store and delete the whole store when reading or writing fails.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class Util
{
    private static Random random;

    static
    {
        Util.random = new Random();
    }

    /**
     * Zero and negatives are negated; Integer.MIN_VALUE stays negative because its negation
     * overflows.
     */
    public static int abs(int value)
    {
        if (value > 0)
        {
            return value;
        }
        else
        {
            return -value;
        }
    }

    /**
     * Returns null when the image cannot be read; only IOException is caught.
     */
    public static Image loadImage(String path)
    {
        Image image = null;

        try
        {
            image = Image.createImage(path);
        }
        catch (IOException e)
        {
            System.out.println(new StringBuffer("loadImage: ").append(path).append(" error").toString());
        }

        return image;
    }

    /**
     * The low byte comes first and is made unsigned, while the high byte keeps its sign. Bytes 52
     * and 18 give 4660; bytes -1 and -1 give -1, the same value returned on error.
     */
    public static short readShortLE(DataInputStream stream)
    {
        try
        {
            short low;

            if ((low = stream.readByte()) < 0)
            {
                low += 256;
            }

            return (short)(low + (stream.readByte() << 8));
        }
        catch (Exception e)
        {
            System.out.println("readShort(DataInputStream) is Error");
            return -1;
        }
    }

    public static byte[] readRecord(String name)
    {
        RecordStore store = null;
        try
        {
            // Opens without creating the store. A missing store or missing record 1 closes and
            // deletes the store and returns null.
            byte[] record = (store = RecordStore.openRecordStore(name, false)).getRecord(1);
            store.closeRecordStore();
            return record;
        }
        catch (Exception e)
        {
            closeRecord(store);
            deleteRecord(name);
            return null;
        }
    }

    /**
     * Swallows every error, including a null store after a failed open.
     */
    private static void closeRecord(RecordStore store)
    {
        try
        {
            store.closeRecordStore();
        }
        catch (Exception e) {}
    }

    private static void deleteRecord(String name)
    {
        try
        {
            RecordStore.deleteRecordStore(name);
        }
        catch (Exception e) {}
    }

    public static void writeRecord(String name, byte[] data)
    {
        RecordStore store = null;
        try
        {
            // An existing store has record 1 overwritten; an empty one gets its first record
            // added.
            if ((store = RecordStore.openRecordStore(name, true)).getNumRecords() > 0)
            {
                store.setRecord(1, data, 0, data.length);
            }
            else
            {
                store.addRecord(data, 0, data.length);
            }

            store.closeRecordStore();
        }
        catch (Exception e)
        {
            closeRecord(store);
            deleteRecord(name);
        }
    }

    public static void saveInt(String name, int value)
    {
        byte[] data = new byte[1];

        try
        {
            // Only the low 8 bits are kept, so 300 is stored as 44.
            data[0] = (byte)value;
            writeRecord(name, data);
        }
        catch (Exception e) {}
    }

    public static void saveString(String name, String value)
    {
        try
        {
            writeRecord(name, value.getBytes("UTF-8"));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static String readString(String name)
    {
        byte[] data;

        if ((data = readRecord(name)) == null)
        {
            return null;
        }

        try
        {
            return new String(data, "UTF-8");
        }
        catch (Exception e) {}

        // Falls back to the platform default encoding if UTF-8 is unsupported.
        return new String(data);
    }

    public static int readByteRecord(String name)
    {
        byte[] data;

        if ((data = readRecord(name)) == null)
        {
            return -1;
        }

        // The byte is returned signed, so a saved 200 reads back as -56, and a saved -1 cannot be
        // told apart from a missing record.
        return data[0];
    }

    public static int randomInt(int min, int max)
    {
        // The result lies in [min, max); max must exceed min, or Random.nextInt throws
        // IllegalArgumentException.
        return min + Util.random.nextInt(max - min);
    }

    public static void resetClip(Graphics graphics)
    {
        // Removes any translation and clips to the full screen, such as after ListPanel.draw
        // leaves both changed.
        graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
        graphics.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
    }

    public static void saveAsync(String name, String value)
    {
        // Saver receives value before name, the reverse of this method's parameter order.
        new Thread(new Saver(value, name)).start();
    }
}
