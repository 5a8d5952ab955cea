/*
 * Represents a collectable item lying in the world, kept in the static instances list. Each update
 * checks whether the Character stands over it and, on first contact, passes its item id to
 * Camera.pickup. After collect, the drop floats up for 15 updates and then removes itself. Drops
 * with spriteId -1 cycle the money-icon frames; others draw a fixed ImageBank sprite. Drawing is
 * skipped outside the Screen view range around the Character.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Drop extends ListEntry
{
    public int spriteId;
    private int frame;
    public int animSpeed;
    private int itemId;
    /**
     * 0 means the drop can be picked up; pickup sets 1, and resetAll returns every drop to 0.
     */
    public int state;
    private boolean collected;
    public static Vector instances;

    public Drop(int itemId, int x, int y, int unused, int spriteId)
    {
        this.spriteId = -1;
        animSpeed = 0;
        this.itemId = -1;
        this.itemId = itemId;
        worldX = x;
        worldY = y;
        bodyHeight = 10;
        this.spriteId = spriteId;
        frame = 0;
        // randomInt excludes its upper bound, so the frame delay is 1 or 2 updates.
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

        // After collect, animSpeed is reused as a rise counter. At 4 per update it reaches 60
        // after 15 updates, 60 pixels above the start, and the drop then unlinks itself.
        if (collected)
        {
            worldY -= 4;
            animSpeed += 4;

            if (animSpeed >= 60)
            {
                instances.removeElement(this);
            }

            return;
        }

        // Pickup needs worldX within 10 of the Character and worldY between the Character's head
        // (worldY - bodyHeight) and its feet.
        if (state == 0 && worldX >= Character.getInstance().worldX - 10 && worldX <= Character.getInstance().worldX + 10 && worldY <= Character.getInstance().worldY && worldY >= Character.getInstance().worldY - Character.getInstance().bodyHeight)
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

        // Keeps the modulo below from dividing by zero.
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

    /**
     * Returns the position in instances of the first drop carrying this item id, or -1 if there is
     * none.
     */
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

        if (worldX >= Character.getInstance().worldX - Screen.viewRangeX && worldX <= Character.getInstance().worldX + Screen.viewRangeX && worldY >= Character.getInstance().worldY - Screen.viewRangeY && worldY <= Character.getInstance().worldY + Screen.viewRangeY)
        {
            if (spriteId == -1)
            {
                GameResources.moneyIconSprite.drawFrame(frame, worldX, worldY, 0, 33, graphics);
            }
            else
            {
                ImageBank.drawSprite(graphics, spriteId, worldX, worldY, 0, 33);
            }
        }
    }

    static
    {
        Drop.instances = new Vector();
    }
}
