import java.io.DataInputStream;

public final class StageData
{
    public int[] indices;
    public int[] flags;
    public int[] values;
    public static byte[] xs;
    public static byte[] ys;
    public static StageData[] typeTemplates;
    public static StageData[] layouts;
    public static StageData[] bundles;

    public StageData()
    {
        indices = new int[13];
        flags = new int[13];
        values = new int[13];
    }

    private StageData(int unused)
    {
        values = new int[13];
    }

    public static void load(DataInputStream stream)
    {
        try
        {
            byte typeCount;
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
                    typeTemplates[i].values[j] = Util.readShort2(stream);
                }
            }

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
                    layouts[i].values[j] = Util.readShort2(stream);
                    layouts[i].indices[j] = stream.readByte();
                    layouts[i].flags[j] = stream.readByte();
                }
            }

            for (byte i = 0; i < bundles.length; i++)
            {
                bundles[i] = new StageData();

                for (byte j = 0; j < 13; j++)
                {
                    if (j == 7)
                    {
                        bundles[i].values[j] = -1;
                        bundles[i].indices[j] = -1;
                        bundles[i].flags[j] = -1;
                    }
                    else
                    {
                        bundles[i].values[j] = Util.readShort2(stream);
                        bundles[i].indices[j] = stream.readByte();
                        bundles[i].flags[j] = stream.readByte();
                    }
                }
            }

            Character.helmetSprite = Util.readShort2(stream);
            Character.weaponSprites[1] = Util.readShort2(stream);
            Character.weaponSprites[0] = Util.readShort2(stream);

            for (byte i = 0; i < 13; i++)
            {
                Character.partOffsets[i][0] = stream.readByte();
                Character.partOffsets[i][1] = stream.readByte();
            }

            Character.extraSprites = new int[stream.readByte()][];

            for (byte i = 0; i < Character.extraSprites.length; i++)
            {
                Character.extraSprites[i] = new int[3];
                Character.extraSprites[i][0] = Util.readShort2(stream);
                Character.extraSprites[i][1] = stream.readByte();
                Character.extraSprites[i][2] = stream.readByte();
            }
        }
        catch (Exception e)
        {
            System.out.println("READ PART ERROR");
        }
    }

    static
    {
        StageData.xs = new byte[13];
        StageData.ys = new byte[13];
    }
}
