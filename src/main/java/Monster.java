/*
 * Drives one monster's per-frame animation and movement as a state machine in animate. Monsters
 * more than a screen from the Character only count down their head icon. State 0 idles, 1 patrols
 * between minX and maxX, 4 plays a four-frame knock-back with optional particles, and 5 plays
 * deathFrames. State 6 calls GameScreen.selectTarget(0) while this monster is the current target,
 * and 7 charges the character found by targetId. States 4 and 5 return to 0; state 7 goes to 5, or
 * to 0 when the target is gone. frozen stops states 1 and 7, and stunned stops state 5, each back
 * to 0.
 */
import javax.microedition.lcdui.Image;

public final class Monster extends ListEntry
{
    public int templateId;
    public int defense;
    public int hp;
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
    public int tileX;
    public int tileY;
    public int targetId;
    public int level;
    public int[] deathFrames;
    public int[] walkFrames;
    public int portraitX;
    public int portraitY;
    public int resourceCount;
    public int iconId = -1;
    /**
     * Local counter that times walk frames; it wraps to 0 after 1000.
     */
    private int tick;
    /**
     * Holds worldX on the first frame of state 4 when settings[0][7] is 0, and 0 otherwise; it is
     * reset at the start of each animate.
     */
    public int bloodX;
    public int stateTimer;
    public boolean frozen;
    public boolean stunned;
    public Image[] images;

    public final void animate()
    {
        // The head-icon timer runs even off screen; when it reaches 0, headIcon is cleared.
        if (headIconTimer > 0)
        {
            headIconTimer--;

            if (headIconTimer == 0)
            {
                headIcon = -1;
            }
        }

        // A monster more than a full screen width or height from the Character skips all state
        // work.
        if (worldX < Character.getInstance().worldX - Screen.screenWidth || worldX > Character.getInstance().worldX + Screen.screenWidth || worldY < Character.getInstance().worldY - Screen.screenHeight || worldY > Character.getInstance().worldY + Screen.screenHeight)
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
                // Idle advances a walk frame every 6 ticks and starts patrolling after 20 calls.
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

                // Patrol moves speed pixels per call and flips direction on reaching or passing a
                // bound, so worldX can overshoot a bound by up to speed - 1.
                if (direction == 1)
                {
                    if (worldX < maxX)
                    {
                        worldX += speed;

                        if (worldX >= maxX)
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
                    if (worldX > minX)
                    {
                        worldX -= speed;

                        if (worldX <= minX)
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
                // Particles and bloodX are set only on frame 0 and only when settings[0][7] is 0.
                // The 30 particles are added only within half a screen of the Character, at
                // mid-body height.
                if (GameScreen.settings[0][7] == 0 && frame == 0)
                {
                    boolean inRange = true;

                    if (worldX < Character.getInstance().worldX - Screen.centerX || worldX > Character.getInstance().worldX + Screen.centerX || worldY < Character.getInstance().worldY - Screen.centerY || worldY > Character.getInstance().worldY + Screen.centerY)
                    {
                        inRange = false;
                    }

                    if (inRange)
                    {
                        for (byte i = 0; i < 30; i++)
                        {
                            GameScreen.particles.addElement(new Particle(worldX, worldY - (bodyHeight >> 1), 14, 0));
                        }
                    }

                    bloodX = worldX;
                }

                // Frames 0 and 1 step 4 pixels against direction and frames 2 and 3 step back, so
                // an unclamped knock-back ends where it began. Clamping to minX or maxX can leave
                // it shifted.
                if (frame < 2)
                {
                    worldX -= direction << 2;
                }
                else
                {
                    worldX += direction << 2;
                }

                if (worldX < minX)
                {
                    worldX = minX;
                }

                if (worldX > maxX)
                {
                    worldX = maxX;
                }

                frame++;

                // After four calls the knock-back returns to idle; drawFrame stays 0 throughout.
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

                // deathFrames advance on even global frames, so each shows for about two calls;
                // the sequence then returns to idle.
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
                // Acts only when the entry at ListEntry.targetIndex is this monster with
                // entityType 1. The state itself does not change here.
                if (ListEntry.targetIndex != -1 && ((ListEntry)ListEntry.entries.elementAt(ListEntry.targetIndex)).entityType == 1 && ListEntry.entries.elementAt(ListEntry.targetIndex) == this)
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

                    // Charging advances a walk frame on every call.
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

                    int targetX = target.worldX;
                    int targetY = target.worldY;

                    if (worldX < targetX)
                    {
                        direction = 1;
                    }
                    else
                    {
                        direction = -1;
                    }

                    // The reach test uses half this body width plus the local Character's
                    // halfWidth, with 32 pixels of vertical slack. Reaching the target, touching a
                    // patrol bound, or a target on a different worldY each switch to state 5.
                    if (Util.abs(worldX - targetX) <= (bodyWidth >> 1) + Character.getInstance().halfWidth && Util.abs(worldY - targetY) <= 32)
                    {
                        frame = 0;
                        state = 5;
                    }
                    else if (worldX <= minX || worldX >= maxX || worldY != targetY)
                    {
                        frame = 0;
                        state = 5;
                    }
                    else if (worldX < targetX)
                    {
                        // Moves at three times patrol speed; passing the target also ends the
                        // charge in state 5.
                        worldX += speed * 3;

                        if (worldX >= targetX)
                        {
                            frame = 0;
                            state = 5;
                        }
                    }
                    else if (worldX > targetX)
                    {
                        worldX -= speed * 3;

                        if (worldX <= targetX)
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
