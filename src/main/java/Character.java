/*
 * Holds one game character, either the shared instance returned by getInstance or another
 * character such as those found through GameScreen.findCharacter, and runs its per-tick state
 * machine for movement, attacks and animation. It also draws the character as layered sprites and
 * loads its equipment and inventory from binary streams. update() dispatches on state: the shared
 * instance is moved directly by velocities and tile flag tests, while other characters replay the
 * Marker steps that setAction and queueSkill put in moveQueue. frame, frameTick, attackStep and
 * attackPhase are shared between update() and render(), so render draws whatever pose the last
 * update left. Static sprite fields such as helmetSprite, partOffsets and weaponSprites are shared
 * by every Character.
 */
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Character extends ListEntry {

    /**
     * Translates an attack step code (the values held in actionFrames, skillFrames and
     * attackStepFrames) into the body frame index stored in frame. For example, code 6 maps to
     * frame 9 and code 13 to frame 12. Any code used must be below 17, the table's length.
     */
    private static byte actionFrameMap[] = {
        7, 8, 8, 8, 8, 9, 9, 10, 10, 10, 10, 8, 11, 12, 12, 12, 12
    };
    /**
     * Step codes for the five-step release that follows the charge in state 10. render reads the
     * same codes to pick weapon part overlays, so they reach partOverlayIds columns 12 to 16.
     */
    private static byte attackStepFrames[] = {
        12, 13, 14, 15, 16
    };
    /**
     * Step code sequences for ordinary attacks, one row per actionGroup. Row 1 is the ten-step
     * sequence whose code 7, at index 6, marks the tick where state 5 fires the class particle.
     */
    private static byte actionFrames[][] = {
        {
            0, 1, 2, 3, 4
        }, {
            5, 5, 5, 5, 5, 6, 7, 8, 9, 10
        }, {
            0, 1, 2, 3, 4
        }
    };
    /**
     * Step code sequences for skills, chosen by animGroup as set in setAnimGroup. Row 0 has 5
     * steps, row 1 has 11 and row 2 has 16, so the row decides how many ticks state 5 lasts.
     */
    private static byte skillFrames[][] = {
        {
            0, 1, 2, 3, 4
        }, {
            0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10
        }, {
            0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 
            11, 12, 13, 14, 15
        }
    };
    /**
     * The two body frames that idle() alternates between. State 4 holds idleFrames[1], and state
     * 10 swaps between both during its charge.
     */
    public static byte idleFrames[] = {
        0, 1
    };
    /**
     * Walk cycle body frames, played up from 2 to 6 and back down to 3, so wrapping to index 0
     * continues the motion smoothly.
     */
    private static byte walkFrames[] = {
        2, 3, 4, 5, 6, 5, 4, 3
    };
    /**
     * Sprite ids drawn whole, in place of the layered body, while frameOverride is set and no
     * mount is ridden. frame steps through indexes 0 to 3 during jumps and falls.
     */
    private static int jumpFrames[] = {
        1292, 1293, 1294, 1295
    };
    /**
     * Half of bodyHeight, kept in step with it by the constructor and setMount; particles and
     * effects are placed at this height above worldY.
     */
    public int halfHeight;
    public int halfWidth;
    public int gender;
    /**
     * Weapon part sprite ids drawn during attacks, indexed [weaponRow][step code]. Rows 0 to 4
     * follow classId, and row 5 is used for skills accepted by isSpecialAction. A value of -1
     * draws nothing for that step.
     */
    private static short partOverlayIds[][] = {
        {
            -1, 715, 716, 717, -1, -1, -1, 736, 737, 738, 
            -1, -1, 739, 733, 734, 735, -1
        }, {
            -1, 718, 719, 720, -1, -1, -1, 743, 744, 745, 
            -1, -1, 746, 740, 741, 742, -1
        }, {
            -1, 721, 722, 723, -1, -1, -1, 750, 751, 752, 
            -1, -1, 753, 747, 748, 749, -1
        }, {
            -1, 724, 725, 726, -1, -1, -1, 756, 757, 758, 
            -1, -1, 759, 754, 755, 1214, -1
        }, {
            -1, 727, 728, 729, -1, -1, -1, 762, 763, 764, 
            -1, -1, 765, 760, 761, 261, -1
        }, {
            -1, 730, 731, 732, -1, -1, -1, 769, 770, 771, 
            -1, -1, 772, 766, 767, 768, -1
        }
    };
    /**
     * Offset of the weapon sprite from the part anchor of the current frame; render multiplies the
     * x value by facing so it mirrors with the body.
     */
    public static int weaponOffsetX = 6;
    public static int weaponOffsetY = -7;
    /**
     * Static, so one helmet sprite id is shared by every Character; render skips the helmet when
     * it is -1.
     */
    public static int helmetSprite;
    /**
     * Per-frame anchor points for helmet, weapon and hair sprites: partOffsets[frame] holds {dx,
     * dy}, with dx mirrored by facing. The 14 rows cover every frame index that actionFrameMap,
     * walkFrames and idleFrames can produce.
     */
    public static int[][] partOffsets = new int[14][2];
    /**
     * Position compared against in update(). A move of 90 pixels or more on either axis from
     * (lastX, lastY) triggers a camera update, and with no target any change at all re-runs target
     * selection.
     */
    public static int lastY;
    public static int lastX;
    /**
     * Hair sprite rows of {spriteId, dx, dy}, selected by hairSprite and positioned from the
     * partOffsets anchor.
     */
    public static int[][] extraSprites;
    /**
     * Weapon sprite per gender, indexed by gender; -1 draws none.
     */
    public static int[] weaponSprites = new int[2];
    /**
     * y at which the current fall began. The flag 8 landing in state 3 only fires once worldY - 5
     * - velocityY is greater than it, which keeps a fall from landing at its own starting height.
     */
    private int groundY;
    /**
     * y recorded by drop(). The flag 128 and 256 landings in state 3 need more than 32 pixels
     * between it and the current y.
     */
    private int fallStartY;
    public int level;
    public int counter;
    /**
     * Behaviour code dispatched by update(): 0 idle, 1 and 11 walking, 2 rising, 3 falling, 4
     * pushed back and returned, 5 attack playback, 6 blinking, 7 replaying moveQueue, 8
     * approaching a target, 9 holding still, and 10 charge then release.
     */
    public int state;
    /**
     * Tick counter within the current state; each state resets and wraps it for its own animation.
     */
    public int frameTick;
    public int attackStep;
    /**
     * Attack sub-stage. In state 5 it goes from 0 to 1 when the class effect spawns and from 1 to
     * 2 when the particle fires. In state 10 it counts charge ticks up to attackDuration.
     */
    public int attackPhase;
    /**
     * Body frame index used by render to index sprite tables. While frameOverride is set it
     * instead indexes jumpFrames.
     */
    public int frame;
    public int classId;
    private int animGroup;
    /**
     * Row of actionFrames used by ordinary attacks. Group 1 also enables the class effect and
     * particle in state 5, and it makes setAnimGroup choose skillFrames row 0.
     */
    public int actionGroup;
    /**
     * Per-tick movement in pixels. velocityY is negative while moving up and grows by 2 per tick
     * under gravity.
     */
    public int velocityX;
    public int velocityY;
    public int attack;
    public int mp;
    public int hp;
    public int targetId;
    public int maxMp;
    public int skillId;
    public int maxHp;
    /**
     * 1 for right, -1 for left. It is multiplied into every x offset, so sprites, wall probes and
     * effect positions all mirror with it.
     */
    public int facing;
    public int accuracy;
    public int defence;
    public int[] currencies;
    public int dodge;
    public int manaPoints;
    public int maxMana;
    public int stunTimer;
    public int iconIndex;
    public int guildRole;
    public int freePoints;
    public int bonusPoints;
    public int pickupLimit;
    public int bonusGain;
    public int armorSprite;
    public int hairSprite;
    public int bodySprite;
    public int nameSprite;
    public int overlaySprite;
    /**
     * Id that this character's battle effects are registered and removed under. State 5 and state
     * 10 compare targetId against the shared instance's ownerId.
     */
    public int ownerId;
    public int experience;
    public int nextExp;
    public int actionType;
    /**
     * Marker steps waiting to be replayed by state 7, oldest first. setAction appends to it, and
     * queueSkill replaces the whole queue.
     */
    public Vector moveQueue;
    public ChatBubble chatBubble;
    public int partyRole;
    public int walkSpeed;
    public int jumpSpeed;
    private static Character instance = null;
    public int[] opponentIds;
    public ItemCard equipment[];
    public ItemCard inventory[];
    public boolean busy;
    public boolean visible;
    public int pkStatus;
    /**
     * Start time in milliseconds of a blink period. While it is nonzero, update() hides the
     * character on 4 of every 10 frames and clears it after 3000 ms.
     */
    public long stateStartTime;
    public boolean followCamera;
    public boolean pendingDelete;
    public boolean needsUpdate;
    public ListEntry target;
    public int respawnTimer;
    /**
     * Ridden pet, where itemId -1 means none. Every mount branch tests this before using itemId to
     * index PetCard tables.
     */
    public PetCard mount;
    /**
     * Set by jump and fall ticks so render draws one jumpFrames sprite instead of the layered
     * body. The shared instance clears it at the start of each update, and other characters clear
     * it in state 7.
     */
    private boolean frameOverride;
    /**
     * Length in ticks of the state 10 charge. The charge effect is removed when attackPhase
     * reaches 17, and the release starts at 18.
     */
    private int attackDuration;
    /**
     * Last movement code written by setAction. It tells whether a new up or down step changes
     * direction and so needs a fresh jump velocity.
     */
    private int moveDirection;

    /**
     * targetId -1000 is the no-target value tested in states 5, 8 and 10. halfHeight and halfWidth
     * are derived from the 36 by 40 body, giving 20 and 18, and all ten opponentIds start at -1.
     */
    public Character() {
        targetId = -1000;
        facing = 1;
        state = 0;
        classId = 0;
        actionGroup = 0;
        actionType = -2;
        moveQueue = new Vector();
        walkSpeed = 5;
        jumpSpeed = -18;
        stateStartTime = 0L;
        currencies = new int[2];
        nameSprite = -1;
        mount = new PetCard(-1);
        attackDuration = 18;
        moveDirection = 0;
        visible = true;
        bodyWidth = 36;
        bodyHeight = 40;
        halfHeight = bodyHeight >> 1;
        halfWidth = bodyWidth >> 1;
        opponentIds = new int[10];
        for (byte i = 0; i < opponentIds.length; i++) {
            opponentIds[i] = -1;
        }

    }

    /**
     * Creates the shared instance on first call. update and render compare a character against it
     * to decide whether it is driven directly or by queued steps.
     */
    public static Character getInstance() {
        if (instance == null) {
            instance = new Character();
        }
        return instance;
    }

    /**
     * Stores the pet id and resizes the body. -1 restores the 40 pixel height; otherwise the
     * height is 24 plus the pet's size, so a pet size of 20 gives bodyHeight 44 and halfHeight 22.
     * petId must be a valid index into PetCard.petSizes.
     */
    public final void setMount(int petId) {
        mount.itemId = petId;
        if (petId == -1) {
            bodyHeight = 40;
            halfHeight = bodyHeight >> 1;
            return;
        }
        bodyHeight = 24 + PetCard.petSizes[mount.itemId];
        halfHeight = bodyHeight >> 1;
    }

    /**
     * Advances one tick. The shared instance's housekeeping runs first, then the blink timer, then
     * the state switch, which may set a new state for the next tick. Most states call
     * Camera.updatePosition when they settle.
     */
    public final void update() {
        if (chatBubble != null) {
            chatBubble.update();
        }
        // The camera target leads ahead of the character by cameraLeadX in the facing direction.
        if (followCamera) {
            GameScreen.getInstance().cameraTargetX = worldX - Screen.centerX + Screen.cameraLeadX * facing;
            GameScreen.getInstance().cameraTargetY = worldY - Screen.cameraOffsetY;
        }
        // This block applies only to the shared instance, and only while GameScreen is the active
        // screen.
        if (this == instance && GameCanvas.currentScreen == GameScreen.getInstance()) {

            // While GameScreen.statusEffect is 0, the shared instance is returned to state 0 here,
            // before the state switch runs each tick.
            if (GameScreen.statusEffect == 0) {
                state = 0;
            }
            frameOverride = false;
            // A hidden character becomes visible again unless it is in state 6, which toggles
            // visibility itself.
            if (getInstance().state != 6 && !visible) {
                visible = true;
            }
            // Clamps x to the map. Moving right stops at widthPixels - 40 and moving left stops at
            // 40, so both edges keep the same margin.
            if (worldX >= TileMap.getInstance().widthPixels - 32 - 8 && velocityX > 0) {
                velocityX = 0;
                worldX = TileMap.getInstance().widthPixels - 32 - 8;
            }
            if (worldX <= 40 && velocityX < 0) {
                velocityX = 0;
                worldX = 40;
            }
            // A jump of 90 pixels or more from the last recorded position forces a camera update
            // even when no state would issue one.
            if (Util.abs(getInstance().worldX - lastX) >= 90 || Util.abs(getInstance().worldY - lastY) >= 90) {
                Camera.getInstance().updatePosition(getInstance().worldX, getInstance().worldY);
            }

            // Target upkeep is skipped while standing on a flag 4 tile. With no target, any
            // movement since the last recorded position picks one. Otherwise, outside states 2 and
            // 3, the target is reselected once it leaves a box spanning centerX either side of the
            // look-ahead point and 32 pixels up or down.
            if (!TileMap.hasTileFlag(getInstance().worldX, getInstance().worldY, 4)) {
                if (ListEntry.targetIndex == -1) {
                    if (lastX != getInstance().worldX || lastY != getInstance().worldY) {
                        GameScreen.selectTarget(0);
                    }
                } else if (state != 2 && state != 3) {
                    ListEntry focused;
                    if ((focused = (ListEntry) ListEntry.entries.elementAt(ListEntry.targetIndex)).worldX > getInstance().worldX + Screen.centerX + Screen.cameraLeadX * getInstance().facing || focused.worldX < getInstance().worldX - Screen.centerX + Screen.cameraLeadX * getInstance().facing || focused.worldY < getInstance().worldY - 32 || focused.worldY > getInstance().worldY + 32) {
                        GameScreen.selectTarget(0);
                    }
                }
            }
            // Counts down the head icon display and clears the icon to -1 when the count reaches
            // zero. A timer already at 0 leaves the icon alone.
            if (headIconTimer > 0) {
                headIconTimer--;
                if (headIconTimer == 0) {
                    headIcon = -1;
                }
            }
            // Any state other than idle cancels resting while busy is set.
            if (getInstance().state != 0 && getInstance().busy) {
                GameScreen.getInstance().setResting(false);
            }

        }
        // Blink period: the character is visible when frameCounter % 10 is 4 to 9, which is 6 of
        // every 10 frames, and it is forced visible once 3 seconds have passed.
        if (stateStartTime > 0L) {
            visible = GameCanvas.frameCounter % 10 >= 4;
            if (System.currentTimeMillis() - stateStartTime >= 3000L) {
                visible = true;
                stateStartTime = 0L;
            }
        }
        switch (state) {
            case 0:
                idle();
                break;

            // Falling. The wall probes stop horizontal motion first. The landing tests are then
            // tried in order, and only when none lands does the character move and gain gravity.
            case 3:
                // Wall probe ahead at mid-body. With bodyWidth 36 the right probe is at worldX +
                // 13, worldY - 20, and a flag 72 or 68 tile there pins x to that tile's left edge
                // minus 7. The left probe at worldX - 10 pins x to its tile's left edge plus 40.
                if (facing == 1 && (TileMap.hasTileFlag(worldX + (bodyWidth >> 2) + 4, worldY - (bodyHeight >> 1), 72)
                        || TileMap.hasTileFlag(worldX + (bodyWidth >> 2) + 4, worldY - (bodyHeight >> 1), 68))) {
                    velocityX = 0;
                    worldX = TileMap.snapToTileX(worldX + (bodyWidth >> 2) + 4) - (bodyWidth >> 2) + 2;
                }
                if (facing == -1 && (TileMap.hasTileFlag(worldX - 10, worldY - (bodyHeight >> 1), 72)
                        || TileMap.hasTileFlag(worldX - 10, worldY - (bodyHeight >> 1), 68))) {
                    velocityX = 0;
                    worldX = TileMap.snapToTileX(worldX - 10) + 32 + 8;
                }
                // Lands on a flag 16 tile by putting y on a line across the tile: the tile top
                // plus 32 minus the probe's offset into the tile. A probe 8 pixels into the tile
                // therefore lands 24 below its top.
                if (TileMap.hasTileFlag(worldX + (facing << 1), worldY - 3, 16)) {
                    worldY = TileMap.snapToTileY(worldY - 3) + TileMap.snapToTileX(worldX + (facing << 1)) + 32 - (worldX + (facing << 1));
                    groundY = 0;
                    velocityY = 0;
                    state = 0;
                    fallStartY = 0;
                    GameCanvas.clearInputState();
                    Camera.getInstance().updatePosition(worldX, worldY);
                } else if (TileMap.hasTileFlag(worldX + facing, worldY - 3, 32)) {
                    worldY = TileMap.snapToTileY(worldY - 3) + worldX + facing - TileMap.snapToTileX(worldX + facing);
                    velocityY = 0;
                    state = 0;
                    groundY = 0;
                    fallStartY = 0;
                    GameCanvas.clearInputState();
                    Camera.getInstance().updatePosition(worldX, worldY);
                } else if (worldY - 5 - velocityY > groundY && TileMap.hasTileFlag(worldX + facing, worldY + velocityY, 8)) {
                    GameCanvas.clearInputState();
                    worldY = TileMap.snapToTileY(worldY + velocityY);
                    velocityY = 0;
                    state = 0;
                    groundY = 0;
                    fallStartY = 0;
                    Camera.getInstance().updatePosition(worldX, worldY);
                    ListEntry focused;
                    if (ListEntry.targetIndex != -1 && ((focused = (ListEntry) ListEntry.entries.elementAt(ListEntry.targetIndex)).worldX <= getInstance().worldX + Screen.centerX + Screen.cameraLeadX * getInstance().facing && focused.worldX >= getInstance().worldX - Screen.centerX + Screen.cameraLeadX * getInstance().facing && focused.worldY >= getInstance().worldY - 32 && focused.worldY <= getInstance().worldY + 32)) {
                        break;
                    }
                    GameScreen.selectTarget(0);
                } else if (worldY - 5 - velocityY > groundY && TileMap.hasTileFlag(worldX - 16, worldY - 3 - 16, 128) && Util.abs(fallStartY - worldY) > 32) {
                    worldY = TileMap.snapToTileY(worldY - 3 - 16);
                    worldX = TileMap.snapToTileX(worldX - 16) + 32;
                    velocityY = 0;
                    state = 0;
                    GameCanvas.clearInputState();
                    Camera.getInstance().updatePosition(worldX, worldY);
                    groundY = 0;
                } else if (worldY - 5 - velocityY > groundY && TileMap.hasTileFlag(worldX + 16, worldY - 3 + 16, 256) && Util.abs(fallStartY - worldY) > 32) {
                    worldY = TileMap.snapToTileY(worldY - 3 + 16);
                    worldX = TileMap.snapToTileX(worldX + 16);
                    groundY = 0;
                    velocityY = 0;
                    state = 0;
                    GameCanvas.clearInputState();
                    Camera.getInstance().updatePosition(worldX, worldY);
                } else {
                    // No landing this tick. The camera follows once x has drifted 15 pixels from
                    // lastX, then the character moves by its velocity.
                    if (Util.abs(worldX - lastX) >= 15) {
                        Camera.getInstance().updatePosition(worldX, worldY);
                    }
                    worldY += velocityY;
                    worldX += velocityX;
                    // Gravity adds 2 per tick until velocityY reaches 22. A fall that started odd,
                    // such as the velocityY of 1 set when walking off an edge, tops out at 23.
                    if (velocityY < 22) {
                        velocityY += 2;
                    }
                    frame++;
                    if (frame >= jumpFrames.length) {
                        frame = 0;
                    }
                    frameOverride = true;
                    // A ridden pet shows its second animationFrames pose while falling; state 2
                    // uses the first.
                    if (mount.itemId != -1) {
                        mount.iconId = PetCard.animationFrames[mount.itemId][1];
                    }
                }
                break;

            // Walking on level ground. Entering a flag 16 or 32 tile switches to state 11. Each
            // tick x moves by velocityX, which then decays by 1 toward zero, so a velocityX of 5
            // covers 5+4+3+2+1 = 15 pixels before state returns to 0.
            case 1:
                if (TileMap.hasTileFlag(worldX, worldY, 16) || TileMap.hasTileFlag(worldX, worldY, 32)) {
                    state = 11;
                    frameTick = 0;
                    Camera.getInstance().updatePosition(worldX, worldY);
                    break;
                }
                // flag 4 below the feet or an unaligned y means there is no ground: start falling
                if (TileMap.hasTileFlag(worldX, worldY + 1, 4) || worldY % 32 != 0) {
                    velocityX = 0;
                    velocityY = 1;
                    state = 3;
                    groundY = worldY;
                    Camera.getInstance().updatePosition(worldX, worldY);
                    break;
                }
                // The walk cycle advances on even frames only, so each of the eight walk frames
                // shows for two ticks.
                if (GameCanvas.frameCounter % 2 == 0) {
                    frameTick++;
                    if (frameTick >= walkFrames.length) {
                        frameTick = 0;
                    }
                    frame = walkFrames[frameTick];
                }
                if (facing == 1 && (TileMap.hasTileFlag(worldX + (bodyWidth >> 2) + 4, worldY - (bodyHeight >> 1), 72)
                        || TileMap.hasTileFlag(worldX + (bodyWidth >> 2) + 4, worldY - (bodyHeight >> 1), 68))) {
                    velocityX = 0;
                    worldX = TileMap.snapToTileX(worldX + (bodyWidth >> 2) + 4) - (bodyWidth >> 2) + 2;
                }
                if (facing == -1 && (TileMap.hasTileFlag(worldX - 10, worldY - (bodyHeight >> 1), 72)
                        || TileMap.hasTileFlag(worldX - 10, worldY - (bodyHeight >> 1), 68))) {
                    velocityX = 0;
                    worldX = TileMap.snapToTileX(worldX - 10) + 32 + 8;
                }
                worldX += velocityX;
                if (velocityX > 0) {
                    velocityX--;
                }
                if (velocityX < 0) {
                    velocityX++;
                }
                if (velocityX == 0) {
                    state = 0;
                    Camera.getInstance().updatePosition(worldX, worldY);
                }
                // A ridden pet steps through its extraIds frames once per tick, wrapping at the
                // row's length.
                if (mount.itemId != -1) {
                    mount.frameStep++;
                    if (mount.frameStep >= PetCard.extraIds[mount.itemId].length) {
                        mount.frameStep = 0;
                    }
                    mount.iconId = PetCard.extraIds[mount.itemId][mount.frameStep];
                }
                break;

            // Walking across flag 16 or 32 tiles; reaching a flag 8 tile below the feet hands back
            // to state 1. For each direction, y follows the tile under the next step, probed at x
            // + velocityX, using the same line formulas as the state 3 landings.
            case 11:
                if (TileMap.hasTileFlag(worldX, worldY + 1, 8)) {
                    state = 1;
                    frameTick = 0;
                    Camera.getInstance().updatePosition(worldX, worldY);
                    break;
                }
                if (GameCanvas.frameCounter % 2 == 0) {
                    frameTick++;
                    if (frameTick >= walkFrames.length) {
                        frameTick = 0;
                    }
                    frame = walkFrames[frameTick];
                }
                if (facing == 1) {
                    if (TileMap.hasTileFlag(worldX + (bodyWidth >> 2) + 4, worldY - (bodyHeight >> 1), 72)
                            || TileMap.hasTileFlag(worldX + (bodyWidth >> 2) + 4, worldY - (bodyHeight >> 1), 68)) {
                        velocityX = 0;
                        worldX = TileMap.snapToTileX(worldX + (bodyWidth >> 2) + 4) - (bodyWidth >> 2) + 2;
                    }
                    // Facing right, a flag 32 tile sets y to the tile top plus the offset into the
                    // tile, and a flag 16 tile sets it to the tile top plus 32 minus that offset.
                    // A flag 8 tile with an unaligned y snaps to the tile top.
                    if (TileMap.hasTileFlag(worldX + velocityX, worldY + velocityX, 32)) {
                        worldY = TileMap.snapToTileY(worldY + velocityX) + worldX + velocityX - TileMap.snapToTileX(worldX + velocityX);
                    } else if (worldY % 32 != 0 && TileMap.hasTileFlag(worldX + velocityX, worldY + velocityX, 8)) {
                        worldY = TileMap.snapToTileY(worldY + velocityX);
                    } else if (TileMap.hasTileFlag(worldX + velocityX, worldY - velocityX - 1, 16)) {
                        worldY = TileMap.snapToTileY(worldY - velocityX - 1) + 32 - (worldX + velocityX - TileMap.snapToTileX(worldX + velocityX));
                    } else if (worldY % 32 != 0 && TileMap.hasTileFlag(worldX + velocityX, worldY - velocityX - 1, 8)) {
                        worldY = TileMap.snapToTileY(worldY - velocityX - 1);
                    } else if (TileMap.hasTileFlag(worldX + facing, worldY + 1, 4)) {
                        velocityX = 0;
                        velocityY = 0;
                        state = 3;
                        groundY = worldY;
                        Camera.getInstance().updatePosition(worldX, worldY);
                        break;
                    }
                }
                if (facing == -1) {
                    if (TileMap.hasTileFlag(worldX - 10, worldY - (bodyHeight >> 1), 72)
                            || TileMap.hasTileFlag(worldX - 10, worldY - (bodyHeight >> 1), 68)) {
                        velocityX = 0;
                        worldX = TileMap.snapToTileX(worldX - 10) + 32 + 8;
                    }
                    if (TileMap.hasTileFlag(worldX + velocityX, worldY + velocityX, 32)) {
                        worldY = TileMap.snapToTileY(worldY + velocityX) + 32 - (TileMap.snapToTileX(worldX + velocityX) + 32 - (worldX + velocityX));
                    } else if (worldY % 32 != 0 && TileMap.hasTileFlag(worldX + velocityX, worldY + velocityX, 8)) {
                        worldY = TileMap.snapToTileY(worldY + velocityX);
                    } else if (TileMap.hasTileFlag(worldX + velocityX, worldY - velocityX - 1, 16)) {
                        worldY = TileMap.snapToTileY(worldY - velocityX - 1) + TileMap.snapToTileX(worldX + velocityX) + 32 - (worldX + velocityX);
                    } else if (worldY % 32 != 0 && TileMap.hasTileFlag(worldX + velocityX, worldY - velocityX - 1, 8)) {
                        worldY = TileMap.snapToTileY(worldY - velocityX - 1);
                    } else if (TileMap.hasTileFlag(worldX, worldY + 1, 4)) {
                        velocityX = 0;
                        velocityY = 1;
                        state = 3;
                        groundY = worldY;
                        Camera.getInstance().updatePosition(worldX, worldY);
                        break;
                    }
                }
                worldX += velocityX;
                if (velocityX > 0) {
                    velocityX--;
                }
                if (velocityX < 0) {
                    velocityX++;
                }
                if (velocityX == 0) {
                    state = 0;
                    Camera.getInstance().updatePosition(worldX, worldY);
                }
                if (mount.itemId != -1) {
                    mount.frameStep++;
                    if (mount.frameStep >= PetCard.extraIds[mount.itemId].length) {
                        mount.frameStep = 0;
                    }
                    mount.iconId = PetCard.extraIds[mount.itemId][mount.frameStep];
                }
                break;

            // Rising. Position moves by velocity, and velocityY grows by 2 each tick. From
            // jumpSpeed -18 that takes 9 ticks covering 18+16+...+2 = 90 pixels, after which
            // velocityY is 0 and the character enters state 3 with groundY set to the peak.
            case 2:
                if (facing == 1 && (TileMap.hasTileFlag(worldX + (bodyWidth >> 2) + 4, worldY - (bodyHeight >> 1), 72)
                        || TileMap.hasTileFlag(worldX + (bodyWidth >> 2) + 4, worldY - (bodyHeight >> 1), 68))) {
                    velocityX = 0;
                    worldX = TileMap.snapToTileX(worldX + (bodyWidth >> 2) + 4) - (bodyWidth >> 2) + 2;
                }
                if (facing == -1 && (TileMap.hasTileFlag(worldX - 10, worldY - (bodyHeight >> 1), 72)
                        || TileMap.hasTileFlag(worldX - 10, worldY - (bodyHeight >> 1), 68))) {
                    velocityX = 0;
                    worldX = TileMap.snapToTileX(worldX - 10) + 32 + 8;
                }
                worldY += velocityY;
                worldX += velocityX;
                frame++;
                if (frame >= jumpFrames.length) {
                    frame = 0;
                }
                velocityY += 2;
                if (velocityY == 0) {
                    groundY = worldY;
                    velocityX = 0;
                    frameOverride = true;
                    state = 3;
                    Camera.getInstance().updatePosition(worldX, worldY);
                    break;
                }
                frameOverride = true;
                if (mount.itemId != -1) {
                    mount.iconId = PetCard.animationFrames[mount.itemId][0];
                }
                break;
            // Over six ticks, x moves against facing by 2, 4 and 6 pixels on ticks 1 to 3 and back
            // by the same amounts on ticks 4 to 6, ending where it started. Afterwards the shared
            // instance enters state 3 and other characters return to state 7.
            case 4:
                actionType = -1;
                // Thirty hit particles spawn once, on the first tick, when
                // GameScreen.settings[0][7] is 0. For other characters they are skipped when the
                // character lies more than centerX or centerY from the shared instance.
                if (GameScreen.settings[0][7] == 0 && frameTick == 0) {
                    boolean onScreen = true;
                    if (this != instance && (worldX < getInstance().worldX - Screen.centerX || worldX > getInstance().worldX + Screen.centerX || worldY < getInstance().worldY - Screen.centerY || worldY > getInstance().worldY + Screen.centerY)) {
                        onScreen = false;
                    }
                    if (onScreen) {
                        for (byte i = 0; i < 30; i++) {
                            GameScreen.particles.addElement(new Particle(worldX, worldY - halfHeight, 13, 0));
                        }

                    }
                }
                frame = idleFrames[1];
                frameTick++;
                if (frameTick <= 3) {
                    worldX -= facing * frameTick << 1;
                } else {
                    worldX += facing * (frameTick - 3) << 1;
                }
                if (frameTick == 6) {
                    frameTick = 0;
                    attackStep = 0;
                    attackPhase = 0;
                    if (this == instance) {
                        state = 3;
                        break;
                    }
                    state = 7;
                }
                break;

            // Attack or skill playback. Each tick picks the step code for attackStep, maps it
            // through actionFrameMap into frame and advances frameTick. Playback finishes when
            // frameTick reaches the sequence length.
            case 5:
                // Ordinary attacks with actionGroup 1 and actionType 2 or more also show the class
                // effect. attackPhase 0 spawns it, step 2 removes it, and reaching step code 7
                // fires a particle unless classId is 5. A target that is the shared instance is
                // passed as -1000 instead of its id.
                if (!isSpecialAction(skillId)) {
                    if (actionGroup == 1 && actionType >= 2) {
                        if (attackPhase == 0) {
                            GameScreen.battleEffects.addElement(new BattleEffect(50 + classId, worldX - facing * 12, worldY - bodyHeight + 10, ownerId));
                            attackPhase = 1;
                        }
                        if (attackPhase == 1 && attackStep == 2) {
                            BattleEffect.removeEffect(50 + classId, ownerId);
                        }
                        if (attackPhase == 1 && actionFrames[actionGroup][attackStep] == 7) {
                            attackPhase = 2;
                            if (classId != 5) {
                                GameScreen.particles.addElement(new Particle(worldX + facing * halfWidth, worldY - halfHeight, classId + 3, targetId == getInstance().ownerId ? -1000 : targetId));

                            }
                        }
                    }
                }
                // The sequence length uses the same choice as the frame lookup below. Because &&
                // binds before ||, actionType 0 picks actionFrames in any group, while actionType
                // 1 does so only in group 1. For example, actionGroup 1 with actionType 0 lasts 10
                // ticks.
                int stepCount = 0;
                if (isSpecialAction(skillId)) {
                    stepCount = skillFrames[animGroup].length;
                } else if (actionType == 0 || actionType == 1 && actionGroup == 1) {
                    stepCount = actionFrames[actionGroup].length;
                } else {
                    stepCount = skillFrames[animGroup].length;
                }
                // On tick 4 the skill effect travels from this character to the target, unless
                // there is no target or settings[0][7] is 1. A pending heavy hit also restarts the
                // screen shake and raises the particle count from 30 to 100.
                if (frameTick == 4 && targetId != -1000 && GameScreen.settings[0][7] != 1) {
                    int particleCount = 30;
                    if (GameScreen.heavyHit) {
                        particleCount = 100;
                    }
                    BattleEffect.spawnEffect(skillId, BattleEffect.getLabelPoint(ownerId), BattleEffect.getTargetPoints(targetId), targetId, facing);
                    if (GameScreen.heavyHit) {
                        GameScreen.shakeStep = 0;
                        GameScreen.heavyHit = false;
                    }
                    // A targetId of 0 or below names monster -targetId, which is set to state 4
                    // unless it is in state 6. A positive id names a character, and each hit burst
                    // is skipped once 500 particles already exist.
                    if (targetId <= 0) {
                        if (-targetId < GameScreen.monsters.length && GameScreen.monsters[-targetId].state != 6) {
                            GameScreen.monsters[-targetId].state = 4;
                            GameScreen.monsters[-targetId].frame = 0;
                        }
                    } else {
                        ListEntry targetEntry;
                        if ((targetEntry = GameScreen.findCharacter(targetId)) != null) {
                            if (targetEntry == this) {
                                if (GameScreen.particles.size() < 500) {
                                    for (byte i = 0; i < particleCount; i++) {
                                        GameScreen.particles.addElement(new Particle(getInstance().worldX, getInstance().worldY - halfHeight, 13, 0));
                                    }

                                }
                            } else if (GameScreen.particles.size() < 500) {
                                for (byte i = 0; i < particleCount; i++) {
                                    GameScreen.particles.addElement(new Particle(targetEntry.worldX, targetEntry.worldY - halfHeight, 13, 0));
                                }

                            }
                        }
                    }
                }
                // Finishing resets every attack counter. The shared instance goes idle, and other
                // characters return to state 7 to keep replaying.
                if (frameTick >= stepCount) {
                    actionType = -1;
                    frameTick = 0;
                    attackStep = 0;
                    attackPhase = 0;
                    if (instance != this) {
                        state = 7;
                    } else {
                        state = 0;
                    }
                } else {
                    // attackStep mirrors frameTick before the increment, so each tick shows the
                    // step just counted.
                    attackStep = frameTick;
                    if (attackStep < stepCount) {
                        if (!isSpecialAction(skillId)) {
                            if (actionType == 0 || actionType == 1 && actionGroup == 1) {
                                frame = actionFrameMap[actionFrames[actionGroup][attackStep]];
                            } else {
                                frame = actionFrameMap[skillFrames[animGroup][attackStep]];
                            }
                        } else {
                            frame = actionFrameMap[skillFrames[animGroup][attackStep]];
                        }
                    }

                    frameTick++;
                    if (mount.itemId != -1) {
                        mount.frameStep++;
                        if (mount.frameStep >= PetCard.skillIds[mount.itemId].length) {
                            mount.frameStep = 0;
                        }
                        mount.iconId = PetCard.skillIds[mount.itemId][mount.frameStep];
                    }
                }
                break;
            // Charge then release. Nothing happens until actionType is 0 or above. classId 5 skips
            // the charge by starting attackPhase at attackDuration.
            case 10:
                if (actionType < 0) {
                    break;
                }
                if (classId == 5) {
                    attackPhase = attackDuration;
                }
                if (attackPhase < attackDuration) {
                    // With a mount, the charge effect is shifted by the pet frame's column 8 value
                    // plus 1, the same shift render applies to the rider's layers.
                    if (attackPhase == 0) {
                        int effectY = worldY;
                        if (mount.itemId != -1) {
                            effectY += PetCard.petFrames[mount.itemId][mount.iconId][8] + 1;
                        }
                        GameScreen.battleEffects.addElement(new BattleEffect(classId + 45, worldX - facing * 17, effectY - 14, -ownerId));

                    }
                    attackPhase++;
                    if (attackPhase <= attackDuration - 1) {
                        frameTick++;
                        if (frameTick >= idleFrames.length * 3) {
                            frameTick = 0;
                        }
                        if (frameTick % 3 == 0) {
                            frame = frame == idleFrames[0] ? idleFrames[1] : idleFrames[0];
                        }
                    }
                    // When attackPhase reaches 17 the charge effect is removed and frameTick
                    // reset, so the release below counts from 0.
                    if (attackPhase == attackDuration - 1) {
                        BattleEffect.removeEffect(classId + 45, ownerId);
                        frameTick = 0;
                    }
                }
                // Release. Even ticks set attackStep to frameTick / 2 and show that
                // attackStepFrames code, so the five codes play over 10 ticks, and frameTick 10
                // ends the attack.
                if (attackPhase == attackDuration) {
                    if (frameTick >= attackStepFrames.length << 1) {
                        actionType = -1;
                        frameTick = 0;
                        attackStep = 0;
                        attackPhase = 0;
                        // For the shared instance, the finished attack applies the selected quick
                        // slot skill. With no target it is added to activeBuffs, sent through
                        // Camera.sendSkill and shown on itself; with a target only the effect is
                        // shown there. Other characters show skillId on themselves, on the shared
                        // instance or on the target found by id.
                        if (instance == this) {
                            state = 0;
                            if (targetId == -1000 && GameScreen.getInstance().selectedQuickSlot != -1) {
                                GameScreen.getInstance().activeBuffs.addElement(GameScreen.getInstance().skills[GameScreen.getInstance().quickSlots[GameScreen.getInstance().selectedQuickSlot]]);
                                Camera.getInstance().sendSkill(GameScreen.getInstance().skills[GameScreen.getInstance().quickSlots[GameScreen.getInstance().selectedQuickSlot]].slot, getInstance().targetId);
                                BattleEffect.spawnEffect(GameScreen.getInstance().skills[GameScreen.getInstance().quickSlots[GameScreen.getInstance().selectedQuickSlot]].slot, null, BattleEffect.getTargetPoints(ownerId), ownerId, -1);
                            } else if (GameScreen.getInstance().selectedQuickSlot != -1) {
                                BattleEffect.spawnEffect(GameScreen.getInstance().skills[GameScreen.getInstance().quickSlots[GameScreen.getInstance().selectedQuickSlot]].slot, null, BattleEffect.getTargetPoints(targetId), targetId, -1);
                            }
                        } else {
                            state = 7;
                            if (targetId == -1000) {
                                BattleEffect.spawnEffect(skillId, null, BattleEffect.getTargetPoints(ownerId), ownerId, -1);
                            } else if (targetId == getInstance().ownerId) {
                                BattleEffect.spawnEffect(skillId, null, BattleEffect.getTargetPoints(getInstance().ownerId), getInstance().ownerId, -1);
                            } else {
                                Character targetChar;
                                if ((targetChar = GameScreen.findCharacter(targetId)) != null) {
                                    BattleEffect.spawnEffect(skillId, null, BattleEffect.getTargetPoints(targetChar.ownerId), targetChar.ownerId, -1);
                                }
                            }
                        }
                        break;
                    }
                    if (frameTick % 2 == 0) {
                        attackStep = frameTick == 0 ? 0 : frameTick >> 1;
                        if (attackStep < attackStepFrames.length) {
                            frame = actionFrameMap[attackStepFrames[attackStep]];
                        }
                    }
                    frameTick++;
                }
                break;

            // State 9 changes nothing, so the character holds its last pose until other code sets
            // a new state.
            case 9:
                break;

            // Approaching a target to cast the selected quick slot skill. The guard returns to
            // idle when there is no target, no slot is selected, or the slot or its skill index is
            // out of range.
            case 8:
                if (targetId == -1000 || GameScreen.getInstance().selectedQuickSlot == -1 || GameScreen.getInstance().selectedQuickSlot >= GameScreen.getInstance().quickSlots.length || GameScreen.getInstance().quickSlots[GameScreen.getInstance().selectedQuickSlot] == -1
                        || GameScreen.getInstance().quickSlots[GameScreen.getInstance().selectedQuickSlot] >= GameScreen.getInstance().skills.length) {
                    state = 0;
                    break;
                }
                // Monster target: face it and cast once on the same y and within the skill's full
                // range. Otherwise jump if the monster is higher, and step toward it through
                // moveTo.
                if (targetId <= 0) {
                    facing = worldX > GameScreen.monsters[-targetId].worldX ? -1 : 1;
                    if (worldY == GameScreen.monsters[-targetId].worldY && Util.abs(worldX - GameScreen.monsters[-targetId].worldX) <= GameScreen.getInstance().skills[GameScreen.getInstance().quickSlots[GameScreen.getInstance().selectedQuickSlot]].range) {
                        Camera.getInstance().updatePosition(worldX, worldY);
                        GameScreen.getInstance().castSelectedSkill();
                        break;
                    }
                    if (velocityY == 0 && GameScreen.monsters[-targetId].worldY < worldY) {
                        velocityY = jumpSpeed;
                    }
                    moveTo(GameScreen.monsters[-targetId].worldX, GameScreen.monsters[-targetId].worldY);
                } else {
                    // Character target: the bounds are rechecked here, and the target must lie
                    // within half the skill's range to cast.
                    if (targetIndex < 0
                            || targetIndex >= ListEntry.entries.size()
                            || GameScreen.getInstance().selectedQuickSlot < 0
                            || GameScreen.getInstance().selectedQuickSlot >= GameScreen.getInstance().quickSlots.length
                            || GameScreen.getInstance().quickSlots[GameScreen.getInstance().selectedQuickSlot] == -1) {
                        state = 0;
                        break;
                    }
                    // The focused entry must also appear in GameScreen.players, where it is
                    // fetched back as a Character.
                    ListEntry focused = (ListEntry) ListEntry.entries.elementAt(targetIndex);
                    Character focusedChar = (Character) GameScreen.players.elementAt(GameScreen.players
                            .indexOf(focused));
                    facing = worldX > focusedChar.worldX ? -1 : 1;

                    if (worldY == focusedChar.worldY
                            && Util.abs(worldX - focusedChar.worldX) <= GameScreen.getInstance().skills[GameScreen.getInstance().quickSlots[GameScreen.getInstance().selectedQuickSlot]].range >> 1) {
                        Camera.getInstance().updatePosition(worldX, worldY);
                        GameScreen.getInstance().castSelectedSkill();
                        break;
                    }
                    // A vertical gap of 32 pixels or more stops the approach instead of jumping
                    // toward the character.
                    if (Util.abs(worldY - focusedChar.worldY) >= 32) {
                        state = 0;
                        break;
                    }
                    if (velocityY == 0 && focusedChar.worldY < worldY) {
                        velocityY = jumpSpeed;
                    }
                    moveTo(focusedChar.worldX, focusedChar.worldY);
                }
                if (mount.itemId != -1) {
                    mount.frameStep++;
                    if (mount.frameStep >= PetCard.extraIds[mount.itemId].length) {
                        mount.frameStep = 0;
                    }
                    mount.iconId = PetCard.extraIds[mount.itemId][mount.frameStep];
                }
                break;

            // Blinking: visibility flips every 5 ticks for as long as the state lasts, and
            // actionType is cleared so no attack runs.
            case 6:
                actionType = -1;
                frameTick++;
                if (frameTick % 5 == 0) {
                    visible = !visible;
                }
                break;

            // Replays queued steps. The head Marker either switches to an action state (4, 5, 6 or
            // 10) and is removed at once, or is walked toward until its position is reached. An
            // empty queue idles.
            case 7:
                // Restores visibility left off by state 6, unless a blink period is running.
                if (!visible && stateStartTime == 0L) {
                    visible = true;
                }
                frameOverride = false;
                if (moveQueue.size() == 0) {
                    idle();
                    break;
                }
                Marker move;
                if ((move = (Marker) moveQueue.firstElement()).action == 4) {
                    state = 4;
                    frameTick = 0;
                    BattleEffect.removeEffect(classId + 45, ownerId);
                    BattleEffect.removeEffect(classId + 50, ownerId);
                    moveQueue.removeElementAt(0);
                    break;
                }
                // Attack step: position snaps to the marker, setAnimGroup uses the marker's
                // skillLevel after skillId is set, and facing turns toward the target if it can be
                // found. A failed monster lookup is swallowed and leaves facing as it was.
                if (move.action == 5) {
                    frameTick = 0;
                    attackStep = 0;
                    attackPhase = 0;
                    state = 5;
                    worldX = move.posX;
                    worldY = move.posY;
                    actionType = move.actionType;
                    targetId = move.targetId;
                    skillId = move.skillId;
                    setAnimGroup(move.skillLevel);
                    moveQueue.removeElementAt(0);
                    ListEntry targetEntry = null;
                    try {
                        targetEntry = targetId <= 0 ? GameScreen.monsters[-targetId] : GameScreen.findCharacter(targetId);
                    } catch (Exception _ex) {
                    }
                    if (targetEntry != null) {
                        facing = targetEntry.worldX > worldX ? 1 : -1;
                    }
                } else if (move.action == 6) {
                    frameTick = 0;
                    attackStep = 0;
                    attackPhase = 0;
                    state = 6;
                    BattleEffect.removeEffect(classId + 45, ownerId);
                    BattleEffect.removeEffect(classId + 50, ownerId);
                    moveQueue.removeElementAt(0);

                } else if (move.action == 10) {
                    frameTick = 0;
                    attackStep = 0;
                    attackPhase = 0;
                    state = 10;
                    worldX = move.posX;
                    worldY = move.posY;
                    actionType = move.actionType;
                    targetId = move.targetId;
                    skillId = move.skillId;
                    moveQueue.removeElementAt(0);
                } else if (worldX != move.posX || worldY != move.posY) {
                    // On tiles with flag 16, 32, 256 or 128, the character moves straight toward
                    // the marker on both axes at walkSpeed per tick, clamped so it never
                    // overshoots. velocityY is held at jumpSpeed meanwhile.
                    if (TileMap.hasTileFlag(worldX, worldY, 16) || TileMap.hasTileFlag(worldX, worldY, 32) || TileMap.hasTileFlag(worldX, worldY, 256) || TileMap.hasTileFlag(worldX, worldY, 128)) {
                        velocityY = jumpSpeed;
                        frameTick++;
                        // frameTick wraps at 16, and the walk frame changes on even ticks using
                        // frameTick / 2 as the index.
                        if (frameTick >= walkFrames.length << 1) {
                            frameTick = 0;
                        }
                        if (frameTick % 2 == 0) {
                            frame = walkFrames[frameTick == 0 ? 0 : frameTick >> 1];
                        }
                        if (worldY < move.posY) {
                            worldY += walkSpeed;
                            if (worldY > move.posY) {
                                worldY = move.posY;
                            }
                        }
                        if (worldY > move.posY) {
                            worldY -= walkSpeed;
                            if (worldY < move.posY) {
                                worldY = move.posY;
                            }
                        }
                        if (move.posX > worldX) {
                            facing = 1;
                            worldX += walkSpeed;
                            if (worldX > move.posX) {
                                worldX = move.posX;
                            }
                        } else if (move.posX < worldX) {
                            facing = -1;
                            worldX -= walkSpeed;
                            if (worldX < move.posX) {
                                worldX = move.posX;
                            }
                        }
                    } else {
                        // Elsewhere the marker's action picks the animation. 1 walks, 2 applies
                        // the stored jump velocity once, and 3 applies it only while still rising.
                        // Setting jumpVelocity to 100 marks it as used, so later ticks on the same
                        // marker keep the current velocity.
                        switch (move.action) {
                            case 1:
                                frameTick++;
                                if (frameTick >= walkFrames.length << 1) {
                                    frameTick = 0;
                                }
                                if (frameTick % 2 == 0) {
                                    frame = walkFrames[frameTick == 0 ? 0 : frameTick >> 1];
                                }
                                if (mount.itemId != -1) {
                                    mount.frameStep++;
                                    if (mount.frameStep >= PetCard.extraIds[mount.itemId].length) {
                                        mount.frameStep = 0;
                                    }
                                    mount.iconId = PetCard.extraIds[mount.itemId][mount.frameStep];
                                }
                                break;

                            case 2:
                                if (move.jumpVelocity != 100) {
                                    velocityY = move.jumpVelocity;
                                    move.jumpVelocity = 100;
                                }
                                frame++;
                                if (frame >= jumpFrames.length) {
                                    frame = 0;
                                }
                                frameOverride = true;
                                if (mount != null && mount.itemId != -1) {
                                    mount.iconId = PetCard.animationFrames[mount.itemId][0];
                                }
                                break;

                            case 3:
                                if (move.jumpVelocity != 100) {
                                    if (velocityY < 0) {
                                        velocityY = move.jumpVelocity;
                                    }
                                    move.jumpVelocity = 100;
                                }
                                frame++;
                                if (frame >= jumpFrames.length) {
                                    frame = 0;
                                }
                                frameOverride = true;
                                if (mount != null && mount.itemId != -1) {
                                    mount.iconId = PetCard.animationFrames[mount.itemId][1];
                                }
                                break;
                        }

                        // Vertical movement. A marker above needs an upward velocity, replaced by
                        // jumpSpeed if velocityY is not already negative; a marker below discards
                        // any upward velocity. Either way y is clamped at the marker's y, and x
                        // then steps by walkSpeed toward posX.
                        if (move.posY < worldY) {
                            if (velocityY >= 0) {
                                velocityY = jumpSpeed;
                            }
                            worldY += velocityY;
                            if (worldY < move.posY) {
                                worldY = move.posY;
                            }
                        }
                        if (move.posY > worldY) {
                            if (velocityY < 0) {
                                velocityY = 0;
                            }
                            worldY += velocityY;
                            if (worldY > move.posY) {
                                worldY = move.posY;
                            }
                        }
                        if (move.posX > worldX) {
                            facing = 1;
                            worldX += walkSpeed;
                            if (worldX > move.posX) {
                                worldX = move.posX;
                            }
                        } else if (move.posX < worldX) {
                            facing = -1;
                            worldX -= walkSpeed;
                            if (worldX < move.posX) {
                                worldX = move.posX;
                            }
                        }
                        // Gravity as in state 3: plus 2 per tick while below 22.
                        if (velocityY < 22) {
                            velocityY += 2;
                        }

                    }
                    // Reaching the marker removes it. Standing on a flag 8 tile also clears
                    // velocityY, so the next step starts at rest.
                    if (worldX == move.posX && worldY == move.posY) {
                        moveQueue.removeElementAt(0);
                        if (TileMap.hasTileFlag(worldX, worldY + 1, 8)) {
                            velocityY = 0;
                        }
                    }
                } else {
                    moveQueue.removeElementAt(0);
                }
                break;
        }
    }

    /**
     * Stops motion and alternates idle frames every 5 ticks: frameTick % 10 of 0 to 4 shows
     * idleFrames[0], and 5 to 9 shows idleFrames[1]. frameTick wraps after 98, so the 90 to 98
     * block shows the second frame for 4 ticks instead of 5. A mount cycles its skillIds frames
     * once per tick.
     */
    private void idle() {
        velocityY = 0;
        velocityX = 0;
        frameTick++;
        if (frameTick >= 99) {
            frameTick = 0;
        }
        if (frameTick % 10 < 5) {
            frame = idleFrames[0];
        } else {
            frame = idleFrames[1];
        }
        if (mount.itemId != -1) {
            mount.frameStep++;
            if (mount.frameStep >= PetCard.skillIds[mount.itemId].length) {
                mount.frameStep = 0;
            }
            mount.iconId = PetCard.skillIds[mount.itemId][mount.frameStep];
        }
    }

    /**
     * Skill ids 100 to 109 and 120 to 124 use the skillFrames sequences and weapon row 5 whatever
     * actionType is. For example, 105 qualifies and 110 does not.
     */
    private static boolean isSpecialAction(int skill) {
        if (skill >= 120 && skill <= 124 || skill >= 100 && skill <= 109) {
            return true;
        }
        return false;
    }

    /**
     * Steps walkSpeed toward the destination, snapping to it when within 7 pixels on both axes.
     * After the step it adjusts y for the tile underfoot. It may switch to state 2 or 3 when the
     * destination is higher or lower, or call drop() when standing directly above a lower
     * destination.
     */
    private void moveTo(int destX, int destY) {
        if (Util.abs(worldX - destX) <= 7 && Util.abs(worldY - destY) <= 7) {
            worldX = destX;
            worldY = destY;
            Camera.getInstance().updatePosition(worldX, worldY);
            return;
        }
        int walkFrameCount = walkFrames.length;
        if (worldX < destX) {
            facing = 1;
            velocityX = walkSpeed;
            worldX += velocityX;
            if (worldX >= destX) {
                worldX = destX;
            }
            frameTick++;
            if (frameTick >= walkFrameCount << 1) {
                frameTick = 0;
            }
            if (frameTick % 2 == 0) {
                frame = walkFrames[frameTick == 0 ? 0 : frameTick >> 1];
            }
        }
        if (worldX > destX) {
            facing = -1;
            velocityX = -walkSpeed;
            worldX += velocityX;
            if (worldX <= destX) {
                worldX = destX;
            }
            frameTick++;
            if (frameTick >= walkFrameCount << 1) {
                frameTick = 0;
            }
            if (frameTick % 2 == 0) {
                frame = walkFrames[frameTick == 0 ? 0 : frameTick >> 1];
            }
        }
        // An unaligned y over a flag 8 tile snaps to that tile's top. After a step, velocityX is
        // plus or minus walkSpeed, so the probe looks one step ahead.
        if (worldY % 32 != 0 && TileMap.hasTileFlag(worldX + velocityX, worldY + 1, 8)) {
            worldY = TileMap.snapToTileY(worldY + velocityX);
        }
        // Facing right and aiming higher: a flag 16 tile ahead puts y on its line. Otherwise a gap
        // of 32 pixels or more starts a jump with velocityY jumpSpeed and velocityX walkSpeed.
        if (facing == 1) {
            if (destY < worldY) {
                if (TileMap.hasTileFlag(worldX + velocityX, worldY - velocityX - 1, 16)) {
                    worldY = TileMap.snapToTileY(worldY - velocityX - 1) + 32 - (worldX + velocityX - TileMap.snapToTileX(worldX + velocityX));
                } else if (Util.abs(destY - worldY) >= 32) {
                    state = 2;
                    velocityY = jumpSpeed;
                    velocityX = walkSpeed * facing;
                }
            } else {
                // Facing right and aiming level or lower, a flag 32 tile ahead puts y on its line
                // and ends the step.
                if (TileMap.hasTileFlag(worldX + velocityX, worldY + velocityX, 32)) {
                    worldY = TileMap.snapToTileY(worldY + velocityX) + worldX + velocityX - TileMap.snapToTileX(worldX + velocityX);
                    return;
                }
                // Over a flag 4 tile, facing right, the character falls in state 3 only when
                // within 42 pixels of destX horizontally; otherwise it returns without changing
                // state.
                if (TileMap.hasTileFlag(worldX + velocityX, worldY + 1, 4)) {
                    Camera.getInstance().updatePosition(worldX, worldY);
                    if (Util.abs(destX - worldX) <= 42) {
                        state = 3;
                        velocityY = 0;
                        return;
                    }
                    return;
                }
                if (worldX == destX && destY > worldY) {
                    drop();
                    return;
                }
            }
        } else if (facing == -1) {
            // Facing left mirrors the checks, with flag 32 ahead for climbing and flag 16 for
            // descending. Over a flag 4 tile it jumps toward a destination more than 42 pixels
            // away and falls otherwise.
            if (destY < worldY) {
                if (TileMap.hasTileFlag(worldX + velocityX, worldY + velocityX, 32)) {
                    worldY = TileMap.snapToTileY(worldY + velocityX) + 32 - (TileMap.snapToTileX(worldX + velocityX) + 32 - (worldX + velocityX));
                } else if (Util.abs(destY - worldY) >= 32) {
                    state = 2;
                    velocityY = jumpSpeed;
                    velocityX = walkSpeed * facing;
                }
            } else {
                if (TileMap.hasTileFlag(worldX + velocityX, worldY - velocityX - 1, 16)) {
                    worldY = TileMap.snapToTileY(worldY - velocityX - 1) + TileMap.snapToTileX(worldX + velocityX) + 32 - (worldX + velocityX);
                    return;
                }
                if (TileMap.hasTileFlag(worldX + velocityX, worldY + 1, 4)) {
                    Camera.getInstance().updatePosition(worldX, worldY);
                    if (Util.abs(destX - worldX) > 42) {
                        state = 2;
                        velocityX = facing * walkSpeed;
                        velocityY = jumpSpeed;
                        return;
                    }
                    state = 3;
                    velocityY = 0;
                    return;
                }
                // Standing exactly at destX with the destination lower drops through the floor.
                if (worldX == destX && destY > worldY) {
                    drop();

                }
            }
        }
    }

    /**
     * Falls through the floor unless the tile below has flag 64. It enters state 3 at rest, shows
     * frame 5 and moves y down 35 pixels, more than one 32 pixel tile. It records fallStartY from
     * the shared instance's y, which for that instance is the new y.
     */
    public final void drop() {
        if (!TileMap.hasTileFlag(worldX, worldY + 1, 64)) {
            state = 3;
            velocityY = 0;
            frameTick = 0;

            frame = 5;

            worldY = worldY + 35;
            fallStartY = getInstance().worldY;
            Camera.getInstance().updatePosition(worldX, worldY);

        }
    }

    /**
     * Draws the character as layers from back to front: base body or pet, overlay, attack weapon
     * part, body layout, helmet, weapon and hair, then the head icon and name. Nothing is drawn
     * while visible is false, which is how blinking hides the character.
     */
    public final void render(Graphics g) {

        if (!visible) {
            return;
        }

        // Facing right draws with flip 0 and anchor 36, facing left with flip 2 and anchor 40, the
        // Graphics BOTTOM bit plus LEFT or RIGHT. startX sits half the body width behind worldX:
        // worldX 100 with width 36 gives 82 facing right and 118 facing left, so the body spans 82
        // to 118 either way.
        int flip = facing == 1 ? 0 : 2;
        int anchor = facing == 1 ? 36 : 40;
        int topAnchor = facing == 1 ? 0 : 24;
        int startX = worldX - (bodyWidth >> 1) * facing;
        int startY = worldY;
        // Jumps and falls without a mount show a single jumpFrames sprite 5 pixels above worldY; a
        // frame outside 0 to 3 draws nothing.
        if (frameOverride && mount.itemId == -1) {
            if (frame >= 0 && frame < jumpFrames.length) {
                ImageBank.drawSprite(g, jumpFrames[frame], worldX, worldY - 5, flip, 3);
            }
        } else {
            // Base layer: the armor template when armorSprite is set, otherwise template 20 or 21
            // by gender. With a mount, the pet is drawn instead, and every later layer is shifted
            // by the pet frame's column 8 value plus 1.
            if (mount.itemId == -1) {
                ImageBank.drawSprite(g, armorSprite != -1 ? StageData.typeTemplates[armorSprite].spriteIds[frame] : (gender == 0 ? StageData.typeTemplates[20].spriteIds[frame] : StageData.typeTemplates[21].spriteIds[frame]), startX + StageData.xs[frame] * facing, worldY + StageData.ys[frame], flip, anchor);
            } else {
                mount.drawPet(g, worldX, worldY, flip, anchor, facing);
                startY += PetCard.petFrames[mount.itemId][mount.iconId][8] + 1;
            }
            // The overlay layer is skipped on frame 7.
            if (overlaySprite != -1 && frame != 7) {
                StageData overlay = StageData.bundles[overlaySprite];
                ImageBank.drawSprite(g, overlay.spriteIds[frame], startX + overlay.offsetsX[frame] * facing, startY + overlay.offsetsY[frame], flip, anchor);
            }
            // The weapon part shows only in state 5, or in state 10 once the charge is complete.
            // The step code comes from the same sequence update used, with actionType 2 reading
            // attackStepFrames and special skills reading row 5 of partOverlayIds.
            if (state == 5 || state == 10 && attackPhase == attackDuration) {
                int l = 0;
                int weaponRow = classId;
                byte attackFrame = 0;
                if (actionType == 2) {
                    attackFrame = attackStepFrames[attackStep];
                } else if (isSpecialAction(skillId)) {
                    weaponRow = 5;
                    attackFrame = skillFrames[animGroup][attackStep];
                } else if (actionType == 0 || actionType == 1 && actionGroup == 1) {
                    attackFrame = actionFrames[actionGroup][attackStep];
                } else {
                    attackFrame = skillFrames[animGroup][attackStep];
                }
                // The code range decides where the part sits relative to the overlay, so an
                // overlay is required. Codes 0 to 4 are placed from its vertical middle using
                // spriteTable column 4. For 5 to 10 the two column 4 terms cancel, leaving the
                // part 5 pixels above the overlay's offset. Codes 11 and 12 sit 2 below it, and 13
                // and up sit 4 higher.
                if (attackFrame != -1 && overlaySprite != -1) {
                    if (partOverlayIds[weaponRow][attackFrame] != -1) {
                        StageData overlay = StageData.bundles[overlaySprite];
                        if (attackFrame <= 4) {
                            ImageBank.drawSprite(g, partOverlayIds[weaponRow][attackFrame], startX + overlay.offsetsX[frame] * facing, startY + overlay.offsetsY[frame] - (ImageBank.spriteTable[overlay.spriteIds[frame]][4] >> 1) + ImageBank.spriteTable[partOverlayIds[weaponRow][attackFrame]][4], flip, anchor);
                        } else if (attackFrame <= 10) {
                            ImageBank.drawSprite(g, partOverlayIds[weaponRow][attackFrame], startX + overlay.offsetsX[frame] * facing + ImageBank.spriteTable[overlay.spriteIds[frame]][3] * facing - ImageBank.spriteTable[partOverlayIds[weaponRow][attackFrame]][3] * facing + 3 * facing, startY + overlay.offsetsY[frame] + ImageBank.spriteTable[overlay.spriteIds[frame]][4] - ImageBank.spriteTable[overlay.spriteIds[frame]][4] - 5, flip, anchor);
                        } else if (attackFrame >= 13) {
                            ImageBank.drawSprite(g, partOverlayIds[weaponRow][attackFrame], startX + overlay.offsetsX[frame] * facing + 1 * facing, (startY - 4) + overlay.offsetsY[frame] - ImageBank.spriteTable[overlay.spriteIds[frame]][4] + ImageBank.spriteTable[partOverlayIds[weaponRow][attackFrame]][4], flip, anchor);
                        } else {
                            ImageBank.drawSprite(g, partOverlayIds[weaponRow][attackFrame], startX + overlay.offsetsX[frame] * facing + ImageBank.spriteTable[overlay.spriteIds[frame]][3] * facing - ImageBank.spriteTable[partOverlayIds[weaponRow][attackFrame]][3] * facing, (startY + 2) + overlay.offsetsY[frame] + ImageBank.spriteTable[overlay.spriteIds[frame]][4] - ImageBank.spriteTable[overlay.spriteIds[frame]][4], flip, anchor);
                        }
                    }
                }
            }
            // Body layout layer, falling back to layout 20 or 21 by gender when bodySprite is -1.
            if (bodySprite != -1) {
                ImageBank.drawSprite(g, StageData.layouts[bodySprite].spriteIds[frame], startX + StageData.layouts[bodySprite].offsetsX[frame] * facing, startY + StageData.layouts[bodySprite].offsetsY[frame], flip, anchor);
            } else {
                ImageBank.drawSprite(g, gender == 0 ? StageData.layouts[20].spriteIds[frame] : StageData.layouts[21].spriteIds[frame],
                        startX + StageData.layouts[gender == 0 ? 20 : 21].offsetsX[frame] * facing,
                        startY + StageData.layouts[gender == 0 ? 20 : 21].offsetsY[frame], flip, anchor);
            }

            // Helmet, weapon and hair share partOffsets[frame] as their anchor. Weapon and hair
            // use topAnchor, which is 0 facing right and TOP|RIGHT (24) facing left.
            if (helmetSprite != -1) {
                ImageBank.drawSprite(g, helmetSprite, startX + partOffsets[frame][0] * facing, startY + partOffsets[frame][1], flip, anchor);
            }
            if (weaponSprites[gender] != -1) {
                ImageBank.drawSprite(g, weaponSprites[gender], startX + partOffsets[frame][0] * facing + weaponOffsetX * facing, startY + partOffsets[frame][1] + weaponOffsetY, flip, topAnchor);
            }
            if (hairSprite != -1) {
                ImageBank.drawSprite(g, extraSprites[hairSprite][0], startX + partOffsets[frame][0] * facing + extraSprites[hairSprite][1] * facing, startY + partOffsets[frame][1] + extraSprites[hairSprite][2], flip, topAnchor);
            }
        }
        // Other characters show their head icon over a slot image drawn 15 pixels above the body's
        // top; anchor 33 is Graphics BOTTOM|HCENTER.
        if (this != instance && headIcon != -1) {
            g.drawImage(GameResources.skillSlot1Image, worldX, startY - bodyHeight - 15, 33);
            ImageBank.drawSprite(g, headIcon, worldX, startY - bodyHeight - 17, 0, 33);
        }
        if (GameCanvas.currentScreen instanceof GameScreen) {
            // The name is drawn 5 pixels below the feet, centred (anchor 17 is TOP|HCENTER). A
            // partyRole above 9 picks the second dark colour, and pkStatus values above 1 use
            // shade 1.
            PanelPainter.drawShadowedText(g, name, worldX, worldY + 5, 17, partyRole > 9 ? PanelPainter.darkColors[1] : PanelPainter.darkColors[0], PanelPainter.shadeColors[pkStatus > 1 ? 1 : pkStatus]);
            // The name sprite is placed at the left end of the name, half the measured string
            // width left of centre, only with pkStatus 1 and pkPoints of at most 10.
            if (pkStatus == 1 && nameSprite != -1) {
                GameScreen.getInstance();
                if (GameScreen.pkPoints <= 10) {
                    ImageBank.drawSprite(g, nameSprite, worldX - (Font2.defaultFont.getStringWidth(name) >> 1), worldY + 5, 0, 24);
                }
            }
        }

    }

    /**
     * Chooses the skillFrames row: 0 (5 steps) for ordinary attacks in actionGroup 1, otherwise 1
     * (11 steps) below skill level 10 and 2 (16 steps) from 10 up. It reads skillId, so skillId
     * must be set before the call.
     */
    public final void setAnimGroup(int skillLevel) {
        if (actionGroup == 1 && !isSpecialAction(skillId)) {
            animGroup = 0;
            return;
        }
        if (skillLevel < 10) {
            animGroup = 1;
            return;
        } else {
            animGroup = 2;
            return;
        }
    }

    /**
     * Replaces the whole queue with one Marker built from the skill arguments, placed at the last
     * queued position or at the current one. Pending movement is discarded, and the attack runs
     * from where that movement would have ended.
     */
    public final void queueSkill(int skillLevel, int skill, int victimId, int rank) {
        int startX = worldX, startY = worldY;
        if (moveQueue.size() > 0) {
            Marker last = (Marker) moveQueue.lastElement();
            startX = last.posX;
            startY = last.posY;
        }
        moveQueue.removeAllElements();
        moveQueue.addElement(new Marker(startX, startY, skillLevel, victimId, skill, rank));

    }

    /**
     * Appends one movement or action step. dx and dy are relative to the last queued marker, or to
     * the current position when the queue is empty. In the empty case, a character outside a
     * screen-sized box around the shared instance is moved to the new spot at once.
     */
    public final void setAction(int dx, int dy, int action) {
        visible = true;
        int startX = 0, startY = 0;
        Marker last = null;
        if (moveQueue.size() > 0) {
            last = (Marker) moveQueue.lastElement();
            startX = last.posX + dx;
            startY = last.posY + dy;
        } else {
            //set pos
            startX = worldX + dx;
            startY = worldY + dy;
            if (worldX < (getInstance().worldX - Screen.screenWidth) || worldX > (getInstance().worldX + Screen.screenWidth) || worldY < (getInstance().worldY - Screen.screenHeight) || worldY > (getInstance().worldY + Screen.viewRangeY)) {
                worldX = startX;
                worldY = startY;
            }
        }

        // A resulting coordinate of exactly -1 is replaced by the previous coordinate on that
        // axis.
        if (startX == -1) {
            startX = moveQueue.size() > 0 ? last.posX : worldX;
        }
        if (startY == -1) {
            startY = moveQueue.size() > 0 ? last.posY : worldY;
        }
        // States 4 and 10 keep running. Both end in state 7 for these characters, which then picks
        // up the queued step.
        if (state != 4 && state != 10) {
            state = 7;
        }

        // jumpVelocity 100 means nothing to apply. The step code is 3 moving down, 2 moving up,
        // and 1 on level flag 8 ground, otherwise the previous direction. A fresh velocity (0
        // down, jumpSpeed up) is attached only on a change of direction, so from prevY 200 to 180
        // after a level step it is -18. Actions 4 and 6 override the code.
        int jumpVelocity = 100;
        int anim = -1;
        if (action == 4) {
            anim = 4;
        } else if (action == 6) {
            anim = 6;
        }
        int prevY = last == null ? worldY : last.posY, orient;
        if (startY > prevY) {
            orient = 3;
            if (moveDirection != 3) {
                jumpVelocity = 0;
            }
        } else if (startY < prevY) {
            orient = 2;
            if (moveDirection != 2) {
                jumpVelocity = jumpSpeed;
            }
        } else {
            if (TileMap.hasTileFlag(startX, startY + 1, 8)) {
                orient = 1;
            } else {
                orient = moveDirection;
            }
        }
        moveDirection = orient;
        if (anim != -1) {
            moveDirection = anim;
        }


        int moveCode = anim != -1 ? anim : orient;



        Marker step = new Marker(startX, startY);
        step.action = moveCode;
        step.jumpVelocity = jumpVelocity;
        moveQueue.addElement(step);
    }

    /**
     * Draws the inventory slots at the positions stored by loadInventory, the two currency amounts
     * in a bar barOffset pixels below y, and the selected slot's tooltip. Selection is passed to
     * the slots only while cellSize is 1. gridTop only places the border 28 pixels above the grid.
     */
    public final void drawInventoryPanel(Graphics g, int x, int y, int w, int h, int barOffset) {
        int gridTop = h - 10 - (38 + GameScreen.getInstance().cellPixelSize);
        GameCanvas.background.drawPanelBorder(g, x, y + gridTop - 28, w, 92);
        if (inventory != null) {
            for (int i = 0, len = inventory.length; i < len; i++) {
                if (inventory[i] != null) {
                    inventory[i].drawSlot(g, GameScreen.getInstance().cellSize == 1 ? GameScreen.getInstance().selection : -1, false);
                }
            }

        }
        g.setColor(PanelPainter.borderColor);
        g.drawRect(x + 1, y + barOffset, w - 3, 14);
        GameResources.statusSprite.drawFrame(2, x + 10, y + barOffset + 8, 0, 6, g);
        // currencies[0] is written left-aligned after its icon. currencies[1] is right-aligned 10
        // pixels from the right edge, with its icon placed left of the text's measured width.
        Font2.drawSmallText(g, new StringBuffer(String.valueOf(currencies[0])).toString(), x + 20, y + barOffset + 8, 0, 6);
        GameResources.statusSprite.drawFrame(0, (x + w - 12) - Font2.smallFont.getStringWidth(new StringBuffer(String.valueOf(currencies[1])).toString()), y + barOffset + 8, 0, 10, g);
        Font2.drawSmallText(g, new StringBuffer(String.valueOf(currencies[1])).toString(), (x + w) - 10, y + barOffset + 8, 0, 10);
        // With no inventory loaded the currency bar is still drawn, but the slots and tooltip are
        // skipped.
        if (inventory == null) {
            return;
        }
        if (GameScreen.getInstance().cellSize == 1 && GameScreen.getInstance().selection > -1 && GameScreen.getInstance().selection < inventory.length) {
            if (inventory[GameScreen.getInstance().selection] != null && inventory[GameScreen.getInstance().selection].itemId != -1) {
                inventory[GameScreen.getInstance().selection].drawTooltip(g, false);
            }
        }
    }

    /**
     * Draws the equipment slots and a preview of the character in its current frame, centred
     * across the panel 80 pixels above gridTop. It then draws the inventory panel with its bar 23
     * pixels down and the equipment tooltip while cellSize is 0. The slot loop needs every entry
     * non-null, as loadEquipment leaves them.
     */
    public final void drawEquipPanel(Graphics g, int x, int y, int w, int h) {
        int gridTop = h - 10 - 51;
        if (equipment != null) {
            for (int i = 0, len = equipment.length; i < len; i++) {
                equipment[i].drawSlot(g, GameScreen.getInstance().cellSize == 0 ? GameScreen.getInstance().selection : -1, true);

            }

        }
        int flip = facing == 1 ? 0 : 2;
        int anchor = facing == 1 ? 36 : 40;
        int topAnchor = facing == 1 ? 0 : 24;
        int startX = x + (w >> 1), startY = y + gridTop - 80;


        ImageBank.drawSprite(g, armorSprite != -1 ? StageData.typeTemplates[armorSprite].spriteIds[frame] : gender == 0 ? StageData.typeTemplates[20].spriteIds[frame] : StageData.typeTemplates[21].spriteIds[frame], startX + StageData.xs[frame] * facing, startY + StageData.ys[frame], flip, anchor);
        // Here the overlay layer is skipped on frame 8, and no mount, attack part or head icon is
        // drawn.
        if (overlaySprite != -1 && frame != 8) {
            StageData overlay = StageData.bundles[overlaySprite];
            ImageBank.drawSprite(g, overlay.spriteIds[frame], startX + overlay.offsetsX[frame] * facing, startY + overlay.offsetsY[frame], flip, anchor);
        }
        StageData body = StageData.layouts[bodySprite != -1 ? bodySprite : gender == 0 ? 20 : 21];
        ImageBank.drawSprite(g, body.spriteIds[frame], startX + body.offsetsX[frame] * facing, startY + body.offsetsY[frame], flip, anchor);
        if (helmetSprite != -1) {
            ImageBank.drawSprite(g, helmetSprite, startX + partOffsets[frame][0] * facing, startY + partOffsets[frame][1], flip, anchor);
        }
        if (weaponSprites[gender] != -1) {
            ImageBank.drawSprite(g, weaponSprites[gender], startX + partOffsets[frame][0] * facing + weaponOffsetX * facing, startY + partOffsets[frame][1] + weaponOffsetY, flip, topAnchor);
        }
        if (hairSprite != -1) {
            ImageBank.drawSprite(g, extraSprites[hairSprite][0], startX + partOffsets[frame][0] * facing + extraSprites[hairSprite][1] * facing, startY + partOffsets[frame][1] + extraSprites[hairSprite][2], flip, topAnchor);
        }
        drawInventoryPanel(g, x, y, w, h, 23);
        if (GameScreen.getInstance().cellSize == 0 && GameScreen.getInstance().selection > -1 && GameScreen.getInstance().selection < equipment.length) {
            equipment[GameScreen.getInstance().selection].drawTooltip(g, false);
        }
    }

    /**
     * Builds the 14 equipment slots at fixed panel positions, installs them, then reads one record
     * per slot from dis. Each record starts with a short item id, -1 for an empty slot, followed
     * by fields whose layout depends on the slot index. The stream is closed at the end; a read
     * failure prints a message and keeps the slots read so far.
     */
    public final void loadEquipment(DataInputStream dis) {
        try {
            ItemCard[] equipment = new ItemCard[14]; // shown once each slot holds a card: the game loop reads them
            for (byte slot = 0; slot < equipment.length; slot++) {
                equipment[slot] = new ItemCard();
                equipment[slot].iconId = slot;

                // Slots 0 to 3 and 8 form a column at panelX + 31, and slots 4 to 7 and 13 a
                // column at panelX + 156, each in 25 pixel rows from panelY + 41, with 8 and 13 on
                // row 4. Slots 9 to 12 sit in a row from panelX + 56 at slot 8's y, so slot 8 must
                // be placed first.
                if (slot > 3 && slot != 8) {
                    if (slot > 3 && slot < 8 || slot == 13) {
                        equipment[slot].posX = GameScreen.panelX + 7 + 144 + 5;
                        equipment[slot].posY = GameScreen.panelY + 41 + (slot > 7 ? 4 : slot - 4) * 25;
                    } else {
                        equipment[slot].posX = GameScreen.panelX + 7 + 48 + 1 + (slot - 9) * 25;
                        equipment[slot].posY = equipment[8].posY;
                    }
                } else {
                    equipment[slot].posX = GameScreen.panelX + 7 + 24;
                    equipment[slot].posY = GameScreen.panelY + 41 + (slot > 3 ? 4 : slot) * 25;
                }

            }
            this.equipment = equipment;

            for (int j = 0, len1 = equipment.length; j < len1; j++) {
                short itemId;
                // Slots 0 to 3, 5 and 7 read the gear layout plus repairCost, slot 4 the extended
                // layout plus repairCost, slot 6 the simple layout, and slots 8 to 13 the basic
                // layout. Slot 7's imageId also becomes nameSprite.
                if ((itemId = dis.readShort()) != -1) {
                    switch (j) {
                        default:
                            equipment[j].initBasic(itemId, dis.readUTF(), dis.readShort(), dis.readShort(), dis.readShort(), dis.readInt(), dis.readInt(), dis.readByte(), dis.readByte());
                            break;

                        case 0:
                        case 1:
                        case 2:
                        case 3:
                        case 5:
                        case 7:
                            equipment[j].setGearData(itemId, dis.readUTF(), dis.readShort(), dis.readByte(), dis.readByte(), dis.readByte(), dis.readShort(), dis.readShort(), dis.readShort(), dis.readShort(), dis.readInt(), dis.readInt(), dis.readByte(), dis.readByte(), dis.readByte(), dis.readShort(), dis.readByte());
                            equipment[j].repairCost = dis.readByte();
                            if (j == 7) {
                                nameSprite = equipment[j].imageId;
                            }
                            break;

                        case 6:
                            equipment[j].initSimple(itemId, dis.readUTF(), dis.readByte(), dis.readShort(), dis.readByte(), dis.readInt(), dis.readInt(), dis.readByte());
                            break;

                        case 4:
                            equipment[j].initExtended(itemId, dis.readUTF(), dis.readByte(), dis.readShort(), dis.readShort(), dis.readShort(), dis.readShort(), dis.readShort(), dis.readShort(), dis.readByte(), dis.readInt(), dis.readInt(), dis.readByte(), dis.readByte(), dis.readByte());
                            equipment[j].repairCost = dis.readByte();
                            break;
                    }
                    // Items whose category is not -1 carry an extra string and short after the
                    // main fields. buildLines then runs for every non-empty slot.
                    if (equipment[j].category != -1) {
                        equipment[j].setExtra(dis.readUTF(), dis.readShort());
                    }
                    equipment[j].buildLines();
                }
            }
            dis.close();
        } catch (Exception _ex) {
            System.out.println("Char_onLoadItemMac: ERROR");
        }
    }

    /**
     * Builds 24 slots in three rows of eight and installs them. It then reads type-tagged item
     * records while dis reports bytes available, filling slots in order from 0. A read error
     * prints a message and keeps the slots filled so far.
     */
    public final void loadInventory(DataInputStream dis) {
        try {
            ItemCard[] inventory = new ItemCard[24]; // shown once each slot holds a card: the game loop reads them
            int len1 = inventory.length;
            for (byte slot = 0; slot < len1; slot++) {
                inventory[slot] = new ItemCard();
                inventory[slot].iconId = slot;
                byte x;
                int y;
                // Slot s goes to column s % 8 and row s / 8. For example, slot 10 is column 2, row
                // 1, at panelX + 56 and panelY + panelHeight - 58.
                if (slot < 8) {
                    x = slot;
                    y = 0;
                } else if (slot <= 15) {
                    x = (byte) (slot - 8);
                    y = 1;
                } else {
                    x = (byte) (slot - 16);
                    y = 2;
                }
                inventory[slot].posX = GameScreen.panelX + 6 + x * 25;
                inventory[slot].posY = GameScreen.panelY + (GameScreen.panelHeight - 80) + y * 25 - 3;
            }
            this.inventory = inventory;

            int filled = 0;
            byte itemType;
            while (dis.available() > 0) {
                // The leading type byte picks the record layout: 0 to 3, 5 and 7 read gear plus
                // repairCost, 4 reads extended plus repairCost, 6 simple and 8 basic. The item id
                // is the first field of each layout.
                switch (itemType = dis.readByte()) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 5:
                    case 7:
                        inventory[filled++].setGearData(dis.readShort(), dis.readUTF(), dis.readShort(), dis.readByte(), dis.readByte(), dis.readByte(), dis.readShort(), dis.readShort(), dis.readShort(), dis.readShort(), dis.readInt(), dis.readInt(), dis.readByte(), dis.readByte(), dis.readByte(), dis.readShort(), dis.readByte());
                        inventory[filled - 1].repairCost = dis.readByte();
                        break;

                    case 6:
                        inventory[filled++].initSimple(dis.readShort(), dis.readUTF(), dis.readByte(), dis.readShort(), dis.readByte(), dis.readInt(), dis.readInt(), dis.readByte());
                        break;

                    case 4:
                        inventory[filled++].initExtended(dis.readShort(), dis.readUTF(), dis.readByte(), dis.readShort(), dis.readShort(), dis.readShort(), dis.readShort(), dis.readShort(), dis.readShort(), dis.readByte(), dis.readInt(), dis.readInt(), dis.readByte(), dis.readByte(), dis.readByte());
                        inventory[filled - 1].repairCost = dis.readByte();
                        break;

                    case 8:
                        inventory[filled++].initBasic(dis.readShort(), dis.readUTF(), dis.readShort(), dis.readShort(), dis.readShort(), dis.readInt(), dis.readInt(), dis.readByte(), dis.readByte());
                        break;
                }
                // As in loadEquipment, a category other than -1 adds an extra string and short,
                // read from the stream before buildLines formats the slot.
                if (inventory[filled - 1].category != -1) {
                    inventory[filled - 1].setExtra(dis.readUTF(), dis.readShort());
                }
                inventory[filled - 1].buildLines();
            }
            dis.close();
        } catch (Exception _ex) {
            System.out.println("Char_onLoadItemMangTheo: ERROR");
        }
    }

}
