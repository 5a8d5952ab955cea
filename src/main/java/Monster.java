import javax.microedition.lcdui.Image;

public final class Monster extends ListEntry
{
    public int damage;
    public int defense;
    public int attackRange;
    public int sightRange;
    public int width;
    public int minX;
    public int maxX;
    public int speed;
    public int pauseTimer;
    public int frame;
    public int state;
    public int drawFrame;
    public int direction;
    public int attackCount;
    public int dropId;
    public int targetId;
    public int score;
    public int[] deathFrames;
    public int[] walkFrames;
    public int hitFlash;
    public int knockback;
    public int resourceCount;
    public int iconId = -1;
    private int tick;
    public int bloodX;
    public int stateTimer;
    public boolean frozen;
    public boolean stunned;
    public Image[] images;

    public final void animate()
    {
        if (scrollIndex > 0)
        {
            scrollIndex--;

            if (scrollIndex == 0)
            {
                selectedIndex = -1;
            }
        }

        if (frameX < Character.getInstance().frameX - Screen.screenWidth || frameX > Character.getInstance().frameX + Screen.screenWidth || frameY < Character.getInstance().frameY - Screen.screenHeight || frameY > Character.getInstance().frameY + Screen.screenHeight)
        {
            return;
        }

        tick++;

        if (tick > 1000)
        {
            tick = 0;
        }

        bloodX = 0;

        switch (state)
        {
            case 0:
                if (tick % 6 == 0)
                {
                    frame++;
                }

                if (frame >= walkFrames.length)
                {
                    frame = 0;
                }

                drawFrame = walkFrames[frame];
                stateTimer++;

                if (stateTimer >= 20)
                {
                    stateTimer = 0;
                    state = 1;
                }

                break;

            case 1:
                if (frozen)
                {
                    frame = 0;
                    state = 0;
                    stateTimer = 0;
                    return;
                }

                if (tick % 3 == 0)
                {
                    frame++;
                }

                if (frame >= walkFrames.length)
                {
                    frame = 0;
                }

                drawFrame = walkFrames[frame];

                if (direction == 1)
                {
                    if (frameX < maxX)
                    {
                        frameX += speed;

                        if (frameX >= maxX)
                        {
                            direction = -1;
                        }
                    }
                    else
                    {
                        direction = -1;
                    }
                }
                else if (direction == -1)
                {
                    if (frameX > minX)
                    {
                        frameX -= speed;

                        if (frameX <= minX)
                        {
                            direction = 1;
                        }
                    }
                    else
                    {
                        direction = 1;
                    }
                }

                break;

            case 4:
                if (GameScreen.iconBuffers[0][7] == 0 && frame == 0)
                {
                    boolean inRange = true;

                    if (frameX < Character.getInstance().frameX - Screen.centerX || frameX > Character.getInstance().frameX + Screen.centerX || frameY < Character.getInstance().frameY - Screen.centerY || frameY > Character.getInstance().frameY + Screen.centerY)
                    {
                        inRange = false;
                    }

                    if (inRange)
                    {
                        for (byte i = 0; i < 30; i++)
                        {
                            GameScreen.actorsA.addElement(new Particle(frameX, frameY - (frameIndex >> 1), 14, 0));
                        }
                    }

                    bloodX = frameX;
                }

                if (frame < 2)
                {
                    frameX -= direction << 2;
                }
                else
                {
                    frameX += direction << 2;
                }

                if (frameX < minX)
                {
                    frameX = minX;
                }

                if (frameX > maxX)
                {
                    frameX = maxX;
                }

                frame++;

                if (frame >= 4)
                {
                    frame = 0;
                    state = 0;
                    stateTimer = 0;
                    bloodX = 0;
                }

                drawFrame = 0;
                break;

            case 5:
                if (stunned)
                {
                    frame = 0;
                    state = 0;
                    stateTimer = 0;
                    return;
                }

                drawFrame = deathFrames[frame];

                if (GameCanvas.frameCounter % 2 == 0)
                {
                    frame++;
                }

                if (frame >= deathFrames.length)
                {
                    frame = 0;
                    state = 0;
                    stateTimer = 0;
                }

                break;

            case 6:
                if (ListEntry.activeIndex != -1 && ((ListEntry)ListEntry.entries.elementAt(ListEntry.activeIndex)).frameHeight == 1 && ListEntry.entries.elementAt(ListEntry.activeIndex) == this)
                {
                    GameScreen.selectTarget(0);
                }

                break;

            case 7:
                {
                    if (frozen)
                    {
                        frame = 0;
                        state = 0;
                        stateTimer = 0;
                        return;
                    }

                    frame++;

                    if (frame >= walkFrames.length)
                    {
                        frame = 0;
                    }

                    drawFrame = walkFrames[frame];
                    ListEntry target;

                    if ((target = GameScreen.findCharacter(targetId)) == null)
                    {
                        state = 0;
                        stateTimer = 0;
                        return;
                    }

                    int targetX = target.frameX;
                    int targetY = target.frameY;

                    if (frameX < targetX)
                    {
                        direction = 1;
                    }
                    else
                    {
                        direction = -1;
                    }

                    if (Util.abs(frameX - targetX) <= (frameCount >> 1) + Character.getInstance().halfWidth && Util.abs(frameY - targetY) <= 32)
                    {
                        frame = 0;
                        state = 5;
                    }
                    else if (frameX <= minX || frameX >= maxX || frameY != targetY)
                    {
                        frame = 0;
                        state = 5;
                    }
                    else if (frameX < targetX)
                    {
                        frameX += speed * 3;

                        if (frameX >= targetX)
                        {
                            frame = 0;
                            state = 5;
                        }
                    }
                    else if (frameX > targetX)
                    {
                        frameX -= speed * 3;

                        if (frameX <= targetX)
                        {
                            frame = 0;
                            state = 5;
                        }
                    }

                    break;
                }
        }
    }
}
