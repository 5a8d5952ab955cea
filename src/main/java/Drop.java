import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Drop extends ListEntry
{
    public int spriteId;
    private int frame;
    public int animSpeed;
    private int itemId;
    public int state;
    private boolean collected;
    public static Vector instances;

    public Drop(int itemId, int x, int y, int unused, int spriteId)
    {
        this.spriteId = -1;
        animSpeed = 0;
        this.itemId = -1;
        this.itemId = itemId;
        frameX = x;
        frameY = y;
        frameIndex = 10;
        this.spriteId = spriteId;
        frame = 0;
        animSpeed = Util.randomInt(1, 3);
    }

    public static void resetAll()
    {
        if (instances == null)
        {
            return;
        }

        for (short i = 0; i < instances.size(); i++)
        {
            ((Drop)instances.elementAt(i)).state = 0;
        }
    }

    public final void collect()
    {
        collected = true;
        animSpeed = 0;
    }

    public final void update()
    {
        if (instances == null)
        {
            return;
        }

        if (collected)
        {
            frameY -= 4;
            animSpeed += 4;

            if (animSpeed >= 60)
            {
                instances.removeElement(this);
            }

            return;
        }

        if (state == 0 && frameX >= Character.getInstance().frameX - 10 && frameX <= Character.getInstance().frameX + 10 && frameY <= Character.getInstance().frameY && frameY >= Character.getInstance().frameY - Character.getInstance().frameIndex)
        {
            Camera.getInstance().pickup(itemId);
            state = 1;
        }

        if (state > 1)
        {
            state++;

            if (state >= 300)
            {
                state = 0;
            }
        }

        if (spriteId != -1)
        {
            return;
        }

        if (animSpeed == 0)
        {
            animSpeed = 1;
        }

        if (GameCanvas.frameCounter % animSpeed == 0)
        {
            frame++;
        }

        if (frame >= GameResources.moneyIconSprite.frameCount)
        {
            frame = 0;
        }
    }

    public static int indexOf(int id)
    {
        if (Drop.instances == null)
        {
            return -1;
        }

        for (short i = 0; i < Drop.instances.size(); i++)
        {
            if (id == ((Drop)Drop.instances.elementAt(i)).itemId)
            {
                return i;
            }
        }

        return -1;
    }

    public final void draw(Graphics graphics)
    {
        if (instances == null)
        {
            return;
        }

        if (frameX >= Character.getInstance().frameX - Screen.unusedZ && frameX <= Character.getInstance().frameX + Screen.unusedZ && frameY >= Character.getInstance().frameY - Screen.unusedY && frameY <= Character.getInstance().frameY + Screen.unusedY)
        {
            if (spriteId == -1)
            {
                GameResources.moneyIconSprite.drawFrame(frame, frameX, frameY, 0, 33, graphics);
            }
            else
            {
                ImageBank.drawSprite(graphics, spriteId, frameX, frameY, 0, 33);
            }
        }
    }

    static
    {
        Drop.instances = new Vector();
    }
}
