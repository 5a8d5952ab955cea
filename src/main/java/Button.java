/*
 * Turns a screen region into a virtual key. The constructor converts the image anchor into a
 * top-left hit rectangle. update maps pointer input in that rectangle onto GameCanvas key flags or
 * a main-menu command. draw renders the normal or pressed image at the anchored point. update must
 * run before draw in a frame, because it clears and recomputes the pressed flag that draw reads.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Button
{
    public int x;
    public int y;
    private int width;
    private int height;
    private int transform;
    private int anchor;
    /**
     * Index into GameCanvas.pressedKeys; -1 disables input, and 100 makes a main-menu button
     * instead of a key.
     */
    private int action;
    /**
     * left and top are the hit rectangle's corner derived from x, y and anchor; width and height
     * come from the normal image.
     */
    private int left;
    private int top;
    private Image image;
    private Image pressedImage;
    private boolean pressed;

    public Button(int x, int y, Image image, Image pressedImage, int transform, int anchor, int action)
    {
        this.action = -1;
        this.x = x;
        this.y = y;
        this.image = image;
        this.pressedImage = pressedImage;
        this.transform = transform;
        this.anchor = anchor;
        this.action = action;
        width = this.image.getWidth();
        height = this.image.getHeight();
        left = x;
        top = y;

        // Anchor values follow the MIDP Graphics bit flags (HCENTER 1, VCENTER 2, LEFT 4, RIGHT 8,
        // TOP 16, BOTTOM 32). For example, anchor 3 with a 40x20 image at (100, 50) gives left 80
        // and top 40. Any unlisted value, such as TOP|LEFT, keeps x and y as the corner.
        switch (anchor)
        {
            case 3:
                left = x - (width >> 1);
                top = y - (height >> 1);
                break;

            case 6:
                top = y - (height >> 1);
                break;

            case 10:
                left = x - width;
                top = y - (height >> 1);
                break;

            case 17:
                left = x - (width >> 1);
                break;

            case 24:
                left = x - width;
                break;

            case 33:
                left = x - (width >> 1);
                top = y - height;
                break;

            case 36:
                top = y - height;
                break;

            case 40:
                left = x - width;
                top = y - height;
                break;

            default:
                break;
        }
    }

    public final void update()
    {
        pressed = false;

        if (action == -1)
        {
            return;
        }

        if (action == 100)
        {
            if (GameCanvas.isPointerReleasedIn(left, top, width, height))
            {
                Command2.execute(GameScreen.getInstance().cmdMainMenu);
            }

            return;
        }

        // A release inside the rectangle presses the key for this update only; releasing the down
        // key also clears GameScreen.pendingQuickSlot.
        if (GameCanvas.pointerReleased && GameCanvas.isPointerHeldIn(left, top, width, height))
        {
            GameCanvas.pressedKeys[action] = true;
            pressed = true;

            if (action == GameCanvas.KEY_DOWN)
            {
                GameScreen.pendingQuickSlot = -1;
            }
        }

        // Up, left and right also repeat while the pointer is held, but only on the game screen
        // with screenState -1, setting both pressed and held flags.
        if (GameCanvas.currentScreen == GameScreen.getInstance() && GameScreen.getInstance().screenState == -1)
        {
            if (GameCanvas.pointerDown && (action == GameCanvas.KEY_UP || action == GameCanvas.KEY_LEFT || action == GameCanvas.KEY_RIGHT) && GameCanvas.isPointerHeldIn(left, top, width, height))
            {
                if (action != -1)
                {
                    GameCanvas.pressedKeys[action] = true;
                    GameCanvas.heldKeys[action] = true;
                    GameScreen.pendingQuickSlot = -1;
                }

                pressed = true;
            }
        }
    }

    public final void draw(Graphics graphics)
    {
        if (transform == 0)
        {
            if (pressedImage != null)
            {
                graphics.drawImage(pressed ? pressedImage : image, x, y, anchor);
            }
            else
            {
                graphics.drawImage(image, x, y, anchor);
            }
        }
        else if (pressedImage != null)
        {
            // The source region size comes from the normal image, so a smaller pressed image makes
            // drawRegion throw IllegalArgumentException.
            graphics.drawRegion(pressed ? pressedImage : image, 0, 0, width, height, transform, x, y, anchor);
        }
        else
        {
            graphics.drawRegion(image, 0, 0, width, height, transform, x, y, anchor);
        }
    }
}
