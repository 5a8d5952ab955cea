/*
 * Loads part-layout tables from one binary stream into static arrays and Character fields, read
 * strictly in order. The stream holds three signed byte counts, type templates of 13 little-endian
 * shorts each, and 13 shared (x, y) byte pairs. Next come layouts with 13 and bundles with 12
 * (short, byte, byte) entries. It ends with three Character sprite shorts, 13 part-offset pairs,
 * and a counted list of extra sprite triples.
 */
import java.io.DataInputStream;

public final class StageData
{
    public int[] offsetsX;
    public int[] offsetsY;
    public int[] spriteIds;
    public static byte[] xs;
    public static byte[] ys;
    public static StageData[] typeTemplates;
    public static StageData[] layouts;
    public static StageData[] bundles;

    public StageData()
    {
        offsetsX = new int[13];
        offsetsY = new int[13];
        spriteIds = new int[13];
    }

    /**
     * Used for type templates, which carry sprite ids only; offsetsX and offsetsY stay null.
     */
    private StageData(int unused)
    {
        spriteIds = new int[13];
    }

    public static void load(DataInputStream stream)
    {
        try
        {
            byte typeCount;
            // Counts are signed bytes, so a value above 127 gives a negative size. The resulting
            // NegativeArraySizeException ends loading through the catch below.
            typeTemplates = new StageData[typeCount = stream.readByte()];
            byte layoutCount;
            layouts = new StageData[layoutCount = stream.readByte()];
            byte bundleCount;
            bundles = new StageData[bundleCount = stream.readByte()];

            for (byte i = 0; i < typeTemplates.length; i++)
            {
                typeTemplates[i] = new StageData(0);

                for (byte j = 0; j < 13; j++)
                {
                    typeTemplates[i].spriteIds[j] = Util.readShortLE(stream);
                }
            }

            // The shared pairs go into the static xs and ys arrays, overwriting any earlier load.
            for (byte i = 0; i < 13; i++)
            {
                xs[i] = stream.readByte();
                ys[i] = stream.readByte();
            }

            for (byte i = 0; i < layouts.length; i++)
            {
                layouts[i] = new StageData();

                for (byte j = 0; j < 13; j++)
                {
                    layouts[i].spriteIds[j] = Util.readShortLE(stream);
                    layouts[i].offsetsX[j] = stream.readByte();
                    layouts[i].offsetsY[j] = stream.readByte();
                }
            }

            for (byte i = 0; i < bundles.length; i++)
            {
                bundles[i] = new StageData();

                for (byte j = 0; j < 13; j++)
                {
                    // Bundle slot 7 is not in the stream and is filled with -1, so a bundle takes
                    // 48 bytes against 52 for a layout.
                    if (j == 7)
                    {
                        bundles[i].spriteIds[j] = -1;
                        bundles[i].offsetsX[j] = -1;
                        bundles[i].offsetsY[j] = -1;
                    }
                    else
                    {
                        bundles[i].spriteIds[j] = Util.readShortLE(stream);
                        bundles[i].offsetsX[j] = stream.readByte();
                        bundles[i].offsetsY[j] = stream.readByte();
                    }
                }
            }

            Character.helmetSprite = Util.readShortLE(stream);
            // weaponSprites[1] is read before weaponSprites[0].
            Character.weaponSprites[1] = Util.readShortLE(stream);
            Character.weaponSprites[0] = Util.readShortLE(stream);

            for (byte i = 0; i < 13; i++)
            {
                Character.partOffsets[i][0] = stream.readByte();
                Character.partOffsets[i][1] = stream.readByte();
            }

            Character.extraSprites = new int[stream.readByte()][];

            for (byte i = 0; i < Character.extraSprites.length; i++)
            {
                Character.extraSprites[i] = new int[3];
                Character.extraSprites[i][0] = Util.readShortLE(stream);
                Character.extraSprites[i][1] = stream.readByte();
                Character.extraSprites[i][2] = stream.readByte();
            }
        }
        catch (Exception e)
        {
            // Loading stops with arrays filled up to the failing entry. readShortLE returns -1
            // instead of throwing, so a stream cut surfaces at the next readByte or not at all.
            System.out.println("READ PART ERROR");
        }
    }

    static
    {
        StageData.xs = new byte[13];
        StageData.ys = new byte[13];
    }
}
