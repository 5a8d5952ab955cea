/*
 * Animates short-lived battle sprites that live in the shared GameScreen.battleEffects vector,
 * which update, draw and the static helpers all read and modify. Each instance plays a frame cycle
 * taken from the row of the frames table chosen by its type. A stationary effect plays once, plays
 * after counting down a delay, or, with a negative delay, stays attached to a character and loops
 * until removeEffect takes it out. A moving effect steps toward a target point; on arrival it
 * removes itself and can add a follow-up stationary effect through spawnNext. spawnEffect turns an
 * effect code plus source and destination points into one or more instances, using hasEffect to
 * avoid adding a second attached effect of the same type to one character.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Whether an instance is stationary or moving is fixed at construction: the public constructor
 * sets targetX and targetY to -1, which update takes as stationary, and the private one stores a
 * real target. The frames table has 62 rows, so valid types run from 0 to 61, and each row holds 3
 * or 4 image IDs. The delay field carries three meanings: a positive value is a countdown of
 * updates before the effect starts, zero means play one cycle and then be removed, and a negative
 * value is the negated ID of the character the effect follows.
 */
public final class BattleEffect {
    /** 当前X坐标 */
    private int posX;
    /** 当前Y坐标 */
    private int posY;
    /** 锚点 */
    private int anchor;
    /** 镜像变换 */
    private int transform;
    /** 帧计数 */
    private int frameIndex;
    /** 效果类型 */
    private int type;
    /** 目标X坐标 */
    private int targetX;
    /** 目标Y坐标 */
    private int targetY;
    /** 下一个效果ID */
    private int nextType;
    /** 触发方式 */
    private int spawnMode;
    /** 延迟（负值时为跟随对象ID的相反数） */
    private int delay;
    /** 动画计数 */
    private int tick;
    /** 各效果的帧图片ID */
    private int[][] frames = {
            new int[]{1028, 1029, 1030}, new int[]{1031, 1032, 1033}, new int[]{1034, 1035, 1036},
            new int[]{1037, 1038, 1039, 1040}, new int[]{1041, 1042, 1043, 1084}, new int[]{1088, 1087, 1086, 1085},
            new int[]{1089, 1090, 1091}, new int[]{1092, 1093, 1094}, new int[]{1095, 1096, 1097},
            new int[]{1098, 1099, 1100, 1101}, new int[]{1102, 1103, 1104}, new int[]{1108, 1107, 1106, 1105},
            new int[]{1109, 1110, 1111}, new int[]{1112, 1113, 1114}, new int[]{1115, 1116, 1117},
            new int[]{1121, 1122, 1123}, new int[]{1124, 1125, 1126, 1127}, new int[]{1131, 1130, 1129, 1128},
            new int[]{1132, 1133, 1134}, new int[]{1135, 1136, 1137}, new int[]{1138, 1139, 1140},
            new int[]{1141, 1142, 1143, 1144}, new int[]{1145, 1146, 1147}, new int[]{1150, 1149, 1148, 1120},
            new int[]{1151, 1152, 1153}, new int[]{1154, 1155, 1156}, new int[]{1157, 1160, 1161},
            new int[]{1162, 1163, 1164}, new int[]{1165, 1166, 1167, 1168}, new int[]{1172, 1171, 1170, 1169},
            new int[]{1158, 1159, 1173}, new int[]{1118, 1119, 1174}, new int[]{1175, 1176, 1177},
            new int[]{1178, 1179, 1180}, new int[]{1181, 1182, 1183}, new int[]{1184, 1185, 1186},
            new int[]{1187, 1188, 1189}, new int[]{1190, 1191, 1192}, new int[]{1193, 1194, 1195},
            new int[]{1196, 1197, 1198}, new int[]{1199, 1200, 1213}, new int[]{1201, 1202, 1203},
            new int[]{1204, 1205, 1206}, new int[]{1207, 1208, 1209}, new int[]{1210, 1211, 1212},
            new int[]{1046, 1047, 1044, 1045}, new int[]{1048, 1049, 1050, 1051}, new int[]{1052, 1053, 1054, 1055},
            new int[]{1056, 1057, 1058, 1059}, new int[]{1060, 1061, 1062, 1063}, new int[]{1064, 1065, 1066, 1067},
            new int[]{1068, 1069, 1070, 1071}, new int[]{1072, 1073, 1074, 1075}, new int[]{1076, 1077, 1078, 1079},
            new int[]{1080, 1081, 1082, 1083}, new int[]{1215, 1216, 1217}, new int[]{1218, 1219, 1220},
            new int[]{1221, 1222, 1223}, new int[]{1224, 1225, 1226}, new int[]{1227, 1228, 1229},
            new int[]{1230, 1231, 1232}, new int[]{1008, 1009, 1010, 1011}};

    /**
     * Builds a moving effect that update steps from (startX, startY) toward (dstX, dstY). delay is
     * not assigned here, so it keeps its default of zero unless the caller sets it afterwards, as
     * spawnEffect cases 85 to 89 do. spawnMode is set to 1, so reaching the target adds exactly
     * one follow-up effect of type nextId at the target point.
     */
    private BattleEffect(int id, int startX, int startY, int dstX, int dstY,
                         int nextId, int spawnMode) {
        this.type = id;
        this.posX = startX;
        this.posY = startY;
        this.targetX = dstX;
        this.targetY = dstY;
        this.nextType = nextId;
        this.spawnMode = 1;
        this.anchor = 3;
        this.transform = 0;
        // -1 means no frame has been shown yet; draw skips the effect until the first update
        // advances this to 0.
        this.frameIndex = -1;
        // Projectile-style types pick a rotation and anchor from the direction of travel, and the
        // result is handed unchanged to ImageBank.drawSprite.
        if (id == 30 || id == 31 || id == 32 || id == 33 || id == 34 || id == 36 || id == 38 ||
                id == 40 || id == 42 || id == 44) {
            // Downward travel takes priority over any horizontal difference. Example: spawnEffect
            // case 40 starts at cameraY and aims at the floor Y; with cameraY 0 and floor 200, 0 <
            // 200 selects this branch.
            if (startY < dstY) {
                this.transform = 5;
                this.anchor = 33;
            } else {
                // Reached only when the effect is not moving down. Leftward travel (for example
                // startX 300 toward dstX 100) gets its own transform and anchor.
                if (startX > dstX) {
                    this.transform = 3;
                    this.anchor = 6;
                } else if (startX < dstX) {
                    // Rightward travel changes only the anchor and keeps transform 0. If startX
                    // equals dstX and the effect is not moving down, both defaults (anchor 3,
                    // transform 0) stay.
                    this.anchor = 10;
                }
            }
        }
        // On moving effects this counter only wraps; frame advance in the moving branch does not
        // depend on it.
        this.tick = 0;
    }

    /**
     * Builds a stationary effect at (startX, startY). Passing delay 0 plays one cycle and removes
     * it, a positive delay staggers its start by that many updates (spawnEffect uses 0, 1, 2 or 1
     * to 4), and a negative delay attaches it to the character whose ID is -delay.
     */
    public BattleEffect(int id, int startX, int startY, int delay) {
        this.delay = delay;
        this.type = id;
        this.posX = startX;
        this.posY = startY;
        // The -1 pair is the marker that routes this effect into the stationary branch of update.
        this.targetX = -1;
        this.targetY = -1;
        this.nextType = -1;
        this.anchor = 3;
        this.transform = 0;
        this.frameIndex = -1;
        // spawnNext acts only on modes 1 and 3, and stationary effects never reach spawnNext. The
        // value 100 that spawnEffect assigns to attached effects is therefore only stored.
        this.spawnMode = -1;
        switch (id) {
            // These types are drawn with anchor 33 instead of the default 3, and that value goes
            // straight to ImageBank.drawSprite.
            case 5: case 11: case 17: case 23: case 29: case 35: case 41: case 43: case 57: case 58: case 59: case 61: this.anchor = 33;
        }
        // Types 11, 17 and 29 are drawn 3 pixels lower than the point they were given.
        if (id == 11 || id == 17 || id == 29) {
            this.posY += 3;
        }
        this.tick = 0;
    }

    /**
     * Runs once per game tick. In order, it culls the effect if it is off-screen, counts down any
     * positive delay, then either advances a stationary animation or steps a moving effect toward
     * its target. Several paths remove the instance from GameScreen.battleEffects while it is
     * being updated.
     */
    public final void update() {
        // Attached effects (negative delay) skip this test and are never culled here. The kept box
        // is worldX ± centerX horizontally and, vertically, from screenHeight above worldY to
        // centerY below it. Example: with the player at worldX 500 and centerX 120, an effect at x
        // 650 is removed. The test runs before the countdown, so a staggered effect spawned out of
        // view is dropped before it ever shows.
        if (this.delay >= 0 && (this.posX < Character.getInstance().worldX - Screen.centerX || this.posX > Character.getInstance().worldX + Screen.centerX || this.posY < Character.getInstance().worldY - Screen.screenHeight ||
                this.posY > Character.getInstance().worldY + Screen.centerY)) {
            GameScreen.battleEffects.removeElement(this);
            return;
        } else {
            // While the delay is positive nothing animates or moves; draw also hides the effect
            // during this time.
            if (this.delay > 0) {
                this.delay--;
                return;
            }

            // This is the stationary branch, selected by the -1 target pair set in the public
            // constructor.
            if (this.targetX == -1 && this.targetY == -1) {
                int step = 2;
                // Types 55 to 61 advance one frame every 4 ticks and all other types every 2, so
                // attached effects animate at half speed.
                if (this.type >= 55 && this.type <= 61) {
                    step = 4;
                }
                // On the first update tick is 0, so frameIndex goes from -1 to 0 and the first
                // frame becomes drawable at once.
                if (this.tick % step == 0) {
                    this.frameIndex++;
                }

                this.tick++;
                // Keeps tick in the range 0 to 100 so the modulo test never meets an overflowing
                // counter.
                if (this.tick > 100) {
                    this.tick = 0;
                }

                // At the end of the row the cycle restarts at frame 0. Only an effect with delay 0
                // is removed here; a countdown effect reaches 0 before it animates, so it is
                // removed as well. An attached effect with a negative delay loops until
                // removeEffect takes it out. Example: a 3-frame row with step 2 shows frames 0, 1
                // and 2 on ticks 0, 2 and 4, and the effect is removed on tick 6.
                if (this.frameIndex >= this.frames[this.type].length) {
                    this.frameIndex = 0;
                    if (this.delay == 0) {
                        GameScreen.battleEffects.removeElement(this);
                    }
                }

            } else {
                // Moving branch. Its frame advances on every update, independent of tick.
                if (this.tick % 2 == 0) {
                    this.tick++;
                }

                if (this.tick > 100) {
                    this.tick = 0;
                }

                this.frameIndex++;
                // The frame wraps to 0 instead of ending; a moving effect is removed only by
                // arrival or by culling.
                if (this.frameIndex >= this.frames[this.type].length) {
                    this.frameIndex = 0;
                }

                // Arrival needs the effect to be within 30 pixels vertically and 20 pixels
                // horizontally of the target. Example: spawnEffect cases 45 to 49 start at the
                // target's Y, so only X matters: from x 100 toward 160, the effect steps to 110,
                // 120, 130 and 140, and on the next update the 20-pixel gap triggers arrival.
                if (Util.abs(this.posY - this.targetY) <= 30 && Util.abs(this.posX - this.targetX) <= 20) {
                    this.spawnNext();
                    GameScreen.battleEffects.removeElement(this);
                    return;
                } else {
                    // Horizontal travel is 10 pixels per update. Being within 20 pixels
                    // horizontally ends the effect here even when the vertical gap is still larger
                    // than 30.
                    if (this.posX < this.targetX) {
                        if (this.posX >= this.targetX || Util.abs(this.posX - this.targetX) <= 20) {
                            this.spawnNext();
                            GameScreen.battleEffects.removeElement(this);
                            return;
                        }

                        this.posX += 10;
                    }

                    // Mirror of the rightward step for targets on the left. Since the step above
                    // adds at most 10, both blocks cannot move the effect in one update unless it
                    // overshoots.
                    if (this.posX > this.targetX) {
                        if (this.posX <= this.targetX || Util.abs(this.posX - this.targetX) <= 20) {
                            this.spawnNext();
                            GameScreen.battleEffects.removeElement(this);
                            return;
                        }

                        this.posX -= 10;
                    }

                    // Only downward travel exists, at 40 pixels per update, with the arrival test
                    // repeated after the step. Example: falling from y 0 to 200 gives 40, 80, 120
                    // and 160 (gap 40, not yet arrived), then 200 with gap 0, which spawns the
                    // follow-up. An effect whose Y is above its target here and that shares the
                    // target's X ends only through this path.
                    if (this.posY < this.targetY) {
                        this.posY += 40;
                        if (Util.abs(this.posY - this.targetY) <= 30) {
                            this.spawnNext();
                            GameScreen.battleEffects.removeElement(this);
                            return;
                        }
                    }
                }
            }
        }

    }

    /**
     * Adds the follow-up effect when a moving effect reaches its target. nextType -1 means there
     * is no follow-up. Modes other than 1 and 3 do nothing.
     */
    private void spawnNext() {
        if (this.nextType == -1) {
            return;
        }
        if (this.spawnMode == 1) {
            // Mode 1 adds one stationary effect at the exact target with delay 0, so it plays one
            // cycle and is removed.
            GameScreen.battleEffects.addElement(new BattleEffect(this.nextType, this.targetX, this.targetY, 0));
            return;
        } else if (this.spawnMode == 3) {
            // Mode 3 adds three effects with X scattered up to 20 pixels either side of the target
            // and delays 0, 1 and 2, so they start on successive updates.
            for (byte index = 0; index < 3; ++index) {
                GameScreen.battleEffects.addElement(new BattleEffect(this.nextType, Util.randomInt(this.targetX - 20,
                        this.targetX + 20), this.targetY, index));
            }
            return;
        }
    }

    /**
     * Draws the current frame. Attached types 55 to 61 are drawn at their bearer's live position
     * instead of posX and posY; every other type is drawn at its own position unless it has
     * drifted off-screen.
     */
    public final void draw(Graphics graphics) {
        // Skips effects whose type has no frames row, effects still counting down, effects not yet
        // updated (frameIndex -1) and out-of-range frames, so the array reads below stay in
        // bounds.
        if (this.type >= this.frames.length || this.delay > 0 || this.frameIndex == -1 || this.frameIndex >= this.frames[this.type].length) {
            return;
        }

        // This view box is wider than the cull box in update: ± screenWidth horizontally and ±
        // centerY vertically. A one-shot effect outside it is drawn as nothing but stays in the
        // list. Attached and countdown effects skip this test.
        if (this.delay == 0 && (this.posX < Character.getInstance().worldX - Screen.screenWidth ||
                this.posX > Character.getInstance().worldX + Screen.screenWidth ||
                this.posY < Character.getInstance().worldY - Screen.centerY ||
                this.posY > Character.getInstance().worldY + Screen.centerY)) {
        } else if (this.type >= 55 && this.type <= 61) {
            // Attached effects follow their bearer every frame. The bearer's ID is stored negated
            // in delay, so -delay recovers it.
            Character bearer;
            // If the bearer is not found, for example after it has left the scene, nothing is
            // drawn; the effect itself stays in the list.
            if ((bearer = GameScreen.findCharacter(-this.delay)) == null) {
                return;
            }

            // labelY starts at the bearer's foot Y. A mounted bearer (mount.itemId not -1) adds
            // the offset stored at index 8 of the mount's first pet frame, which moves the drawing
            // point together with the mount sprite.
            int labelY = bearer.worldY;
            if (bearer.mount.itemId != -1) {
                labelY = bearer.worldY + PetCard.petFrames[bearer.mount.itemId][0][8];
            }

            // Types 55, 56 and 60 are drawn at the bearer's body centre, halfHeight above its
            // feet, and ignore any mount.
            if (this.type != 57 && this.type != 58 && this.type != 59 && this.type != 61) {
                ImageBank.drawSprite(graphics, this.frames[this.type][this.frameIndex], bearer.worldX,
                        bearer.worldY - bearer.halfHeight, this.transform, this.anchor);
                return;
            }
            // Types 57, 58, 59 and 61 are drawn at the foot or mount-adjusted point; type 61 sits
            // 5 pixels lower still.
            ImageBank.drawSprite(graphics, this.frames[this.type][this.frameIndex], bearer.worldX,
                            labelY + (this.type == 61 ? 5 : 0),
                            this.transform, this.anchor);
            return;
        } else {
            // All other effects are drawn where update has placed them.
            ImageBank.drawSprite(graphics, this.frames[this.type][this.frameIndex], this.posX, this.posY,
                    this.transform, this.anchor);

        }
    }

    /**
     * Returns {x, body-centre y, foot y} for a target, the layout that spawnEffect expects for
     * dstPoints. The ID is matched first against the local player, then IDs of 0 or less index
     * GameScreen.monsters by their negation, and any other ID is looked up with findCharacter. The
     * method returns null when the target cannot be resolved.
     */
    public static int[] getTargetPoints(int targetId) {
        int[] ret = new int[3];
        if (targetId == Character.getInstance().ownerId) {
            ret[0] = Character.getInstance().worldX;
            ret[1] = Character.getInstance().worldY - Character.getInstance().halfHeight;
            ret[2] = Character.getInstance().worldY;
        } else if (targetId <= 0) {
            // Example: targetId -3 reads monsters[3]; for a monster at worldY 300 with bodyHeight
            // 40, the centre is 300 - (40 >> 1) = 280.
            ret[0] = GameScreen.monsters[-targetId].worldX;
            ret[1] = GameScreen.monsters[-targetId].worldY - (GameScreen.monsters[-targetId].bodyHeight >> 1);
            ret[2] = GameScreen.monsters[-targetId].worldY;
        } else {
            ListEntry entry;
            if ((entry = GameScreen.findCharacter(targetId)) != null) {
                ret[0] = entry.worldX;
                // The centre offset for other characters uses the local player's halfHeight, not
                // the looked-up character's.
                ret[1] = entry.worldY - Character.getInstance().halfHeight;
                ret[2] = entry.worldY;
            }
        }

        // The array starts zeroed, so an unresolved character leaves zeros and returns null. A
        // target whose coordinate is exactly 0 is also reported as null.
        if (ret[0] != 0 && ret[1] != 0 && ret[2] != 0) {
            return ret;
        } else {
            return null;
        }
    }

    /**
     * Returns {x, y} for a point in front of a character's upper body, or null if the character is
     * not found.
     */
    public static int[] getLabelPoint(int characterId) {
        int[] ret = new int[2];
        Character character;
        if ((character = GameScreen.findCharacter(characterId)) == null) {
            return null;
        }

        // facing multiplies the local player's halfWidth. Example: worldX 200, facing -1 and
        // halfWidth 12 give x 188.
        ret[0] = character.worldX + character.facing * Character.getInstance().halfWidth;
        ret[1] = character.worldY - character.halfHeight + 20;
        // As in getTargetPoints, a coordinate of exactly 0 is treated the same as not found.
        if (ret[0] != 0 && ret[1] != 0) {
            return ret;
        } else {
            return null;
        }

    }

    /**
     * Removes the attached effect of the given type that follows ownerId. Attached effects store
     * the owner as a negated delay, which is why the match compares delay with -ownerId.
     */
    public static void removeEffect(int effectType, int ownerId) {
        for (int index = 0; index < GameScreen.battleEffects.size(); ++index) {
            BattleEffect effect;
            if ((effect = (BattleEffect) GameScreen.battleEffects.elementAt(index)).type == effectType &&
                    effect.delay == -ownerId) {
                // Only the first match is removed. spawnEffect does not add duplicates through
                // hasEffect, so normally there is at most one match.
                GameScreen.battleEffects.removeElementAt(index);
                return;
            }
        }
    }

    /**
     * srcPoints[0] 源X坐标
     * dstPoints[] 目标 X, Y, floorY
     */
    public static void spawnEffect(int effectId, int[] srcPoints, int[] dstPoints, int targetId, int orientation) {
        // Dispatches on the effect code. Only srcPoints[0] is read, and orientation is used only
        // by cases 75 to 79. Almost every case does nothing if a needed point array is null. Codes
        // with no matching case, and the empty cases below, add nothing.
        switch (effectId) {
            // Codes 0 to 4 each add one one-shot effect at the target's body centre.
            case 0: {
                if (dstPoints != null) {
                    GameScreen.battleEffects.addElement(new BattleEffect(0, dstPoints[0], dstPoints[1], 0));
                }
                break;
            }
            case 1: {
                if (dstPoints != null) {
                    GameScreen.battleEffects.addElement(new BattleEffect(6, dstPoints[0], dstPoints[1], 0));
                }
                break;
            }
            case 2: {
                if (dstPoints != null) {
                    GameScreen.battleEffects.addElement(new BattleEffect(12, dstPoints[0], dstPoints[1], 0));
                }
                break;
            }
            case 3: {
                if (dstPoints != null) {
                    GameScreen.battleEffects.addElement(new BattleEffect(18, dstPoints[0], dstPoints[1], 0));
                }
                break;
            }
            case 4: {
                if (dstPoints != null) {
                    GameScreen.battleEffects.addElement(new BattleEffect(24, dstPoints[0], dstPoints[1], 0));
                }
                break;
            }
            // Codes 5 to 14 add a burst of three one-shot effects scattered up to 20 pixels in X
            // and Y around the body centre, with delays 0, 1 and 2, so they appear one after
            // another.
            case 5: {
                if (dstPoints != null) {
                    int index;
                    for (index = 0; index < 3; ++index) {
                        GameScreen.battleEffects.addElement(new BattleEffect(1, Util.randomInt(dstPoints[0] - 20,
                                dstPoints[0] + 20), Util.randomInt(dstPoints[1] - 20, dstPoints[1] + 20)
                                , index));
                    }
                }
                break;
            }
            case 6: {
                if (dstPoints != null) {
                    int index;
                    for (index = 0; index < 3; ++index) {
                        GameScreen.battleEffects.addElement(new BattleEffect(7, Util.randomInt(dstPoints[0] - 20,
                                dstPoints[0] + 20), Util.randomInt(dstPoints[1] - 20, dstPoints[1] + 20)
                                , index));
                    }
                }
                break;
            }
            case 7: {
                if (dstPoints != null) {
                    int index;
                    for (index = 0; index < 3; ++index) {
                        GameScreen.battleEffects.addElement(new BattleEffect(13, Util.randomInt(dstPoints[0] - 20,
                                dstPoints[0] + 20), Util.randomInt(dstPoints[1] - 20, dstPoints[1] + 20)
                                , index));
                    }
                }
                break;
            }
            case 8: {
                if (dstPoints != null) {
                    int index;
                    for (index = 0; index < 3; ++index) {
                        GameScreen.battleEffects.addElement(new BattleEffect(19, Util.randomInt(dstPoints[0] - 20,
                                dstPoints[0] + 20), Util.randomInt(dstPoints[1] - 20, dstPoints[1] + 20)
                                , index));
                    }
                }
                break;
            }
            case 9: {
                if (dstPoints != null) {
                    int index;
                    for (index = 0; index < 3; ++index) {
                        GameScreen.battleEffects.addElement(new BattleEffect(25, Util.randomInt(dstPoints[0] - 20,
                                dstPoints[0] + 20), Util.randomInt(dstPoints[1] - 20, dstPoints[1] + 20)
                                , index));
                    }
                }
                break;
            }
            case 10: {
                if (dstPoints != null) {
                    int index;
                    for (index = 0; index < 3; ++index) {
                        GameScreen.battleEffects.addElement(new BattleEffect(2, Util.randomInt(dstPoints[0] - 20,
                                dstPoints[0] + 20), Util.randomInt(dstPoints[1] - 20, dstPoints[1] + 20)
                                , index));
                    }
                }
                break;
            }
            case 11: {
                if (dstPoints != null) {
                    int index;
                    for (index = 0; index < 3; ++index) {
                        GameScreen.battleEffects.addElement(new BattleEffect(8, Util.randomInt(dstPoints[0] - 20,
                                dstPoints[0] + 20), Util.randomInt(dstPoints[1] - 20, dstPoints[1] + 20)
                                , index));
                    }
                }
                break;
            }
            case 12: {
                if (dstPoints != null) {
                    int index;
                    for (index = 0; index < 3; index++) {
                        GameScreen.battleEffects.addElement(new BattleEffect(14, Util.randomInt(dstPoints[0] - 20,
                                dstPoints[0] + 20), Util.randomInt(dstPoints[1] - 20, dstPoints[1] + 20)
                                , index));
                    }
                }
                break;
            }
            case 13: {
                if (dstPoints != null) {
                    int index;
                    for (index = 0; index < 3; index++) {
                        GameScreen.battleEffects.addElement(new BattleEffect(20, Util.randomInt(dstPoints[0] - 20,
                                dstPoints[0] + 20), Util.randomInt(dstPoints[1] - 20, dstPoints[1] + 20) , index));
                    }
                }
                break;
            }
            case 14: {
                if (dstPoints != null) {
                    int index;
                    for (index = 0; index < 3; index++) {
                        GameScreen.battleEffects.addElement(new BattleEffect(26, Util.randomInt(dstPoints[0] - 20,
                                dstPoints[0] + 20), Util.randomInt(dstPoints[1] - 20, dstPoints[1] + 20), index));
                    }
                }
                break;
            }
            case 15: {
                // 同时生成效果 3 和效果 9
                if (dstPoints != null) {
                    GameScreen.battleEffects.addElement(new BattleEffect(3, dstPoints[0], dstPoints[1], 0));
                }
                if (dstPoints != null) {
                    GameScreen.battleEffects.addElement(new BattleEffect(9, dstPoints[0], dstPoints[1], 0));
                }
                break;
            }
            // Codes 16 to 19 each add a single one-shot effect at the body centre.
            case 16: {
                if (dstPoints != null) {
                    GameScreen.battleEffects.addElement(new BattleEffect(9, dstPoints[0], dstPoints[1], 0));
                }
                break;
            }
            case 17: {
                if (dstPoints != null) {
                    GameScreen.battleEffects.addElement(new BattleEffect(15, dstPoints[0], dstPoints[1], 0));
                }
                break;
            }
            case 18: {
                if (dstPoints != null) {
                    GameScreen.battleEffects.addElement(new BattleEffect(21, dstPoints[0], dstPoints[1], 0));
                }
                break;
            }
            case 19: {
                if (dstPoints != null) {
                    GameScreen.battleEffects.addElement(new BattleEffect(27, dstPoints[0], dstPoints[1], 0));
                }
                break;
            }
            // Attached effects are created at most once per target and type. The owner is stored
            // as -targetId in delay, which lets draw follow the character and exempts the effect
            // from culling and one-shot removal, so it stays until removeEffect is called.
            // spawnMode 100 has no effect in spawnNext.
            case 20: case 25: {
                if (hasEffect(targetId, 55)) {
                    return;
                } else if (dstPoints == null) {
                    return;
                }
                BattleEffect effect;
                (effect = new BattleEffect(55, dstPoints[0], dstPoints[2], -targetId)).spawnMode = 100;
                GameScreen.battleEffects.addElement(effect);
                break;
            }
            case 21: case 26: {
                if (hasEffect(targetId, 56)) {
                    return;
                } else if (dstPoints == null) {
                    return;
                }
                BattleEffect effect;
                (effect = new BattleEffect(56, dstPoints[0], dstPoints[2], -targetId)).spawnMode = 100;
                GameScreen.battleEffects.addElement(effect);
                break;
            }
            case 22: case 27: {
                if (hasEffect(targetId, 57)) {
                    return;
                } else if (dstPoints == null) {
                    return;
                }
                BattleEffect effect;
                (effect = new BattleEffect(57, dstPoints[0], dstPoints[2], -targetId)).spawnMode = 100;
                GameScreen.battleEffects.addElement(effect);
                break;
            }
            case 23: case 28: {
                if (hasEffect(targetId, 58)) {
                    return;
                } else if (dstPoints == null) {
                    return;
                }
                BattleEffect effect;
                (effect = new BattleEffect(58, dstPoints[0], dstPoints[2], -targetId)).spawnMode = 100;
                GameScreen.battleEffects.addElement(effect);
                break;
            }
            case 24: case 29: {
                if (hasEffect(targetId, 59)) {
                    return;
                } else if (dstPoints == null) {
                    return;
                }
                BattleEffect effect;
                (effect = new BattleEffect(59, dstPoints[0], dstPoints[2], -targetId)).spawnMode = 100;
                GameScreen.battleEffects.addElement(effect);
                break;
            }
            // Codes 30 to 34 add nothing.
            case 30: case 31: case 32: case 33: case 34: {
                break;
            }
            // Codes 35, 38 and 39 place the effect at the target's foot Y, while 36 and 37 use the
            // body centre.
            case 35: {
                if (dstPoints != null) {
                    GameScreen.battleEffects.addElement(new BattleEffect(35, dstPoints[0], dstPoints[2], 0));
                }
                break;
            }
            case 36: {
                if (dstPoints != null) {
                    GameScreen.battleEffects.addElement(new BattleEffect(37, dstPoints[0], dstPoints[1], 0));
                }
                break;
            }
            case 37: {
                if (dstPoints != null) {
                    GameScreen.battleEffects.addElement(new BattleEffect(39, dstPoints[0], dstPoints[1], 0));
                }
                break;
            }
            case 38: {
                if (dstPoints != null) {
                    GameScreen.battleEffects.addElement(new BattleEffect(41, dstPoints[0], dstPoints[2], 0));
                }
                break;
            }
            case 39: {
                if (dstPoints != null) {
                    GameScreen.battleEffects.addElement(new BattleEffect(43, dstPoints[0], dstPoints[2], 0));
                }
                break;
            }
            // Codes 40 to 44 drop a projectile straight down from cameraY at the target's X.
            // Because start and target X match, only the 40-pixel vertical step applies, and on
            // arrival spawnNext adds the chained one-shot effect named in the sixth argument.
            case 40: {
                if (dstPoints != null) {
                    GameScreen.battleEffects.addElement(new BattleEffect(30, dstPoints[0], GameScreen.getInstance().cameraY,
                            dstPoints[0], dstPoints[2], 35, 1));
                }
                // These two lines write the player's world Y and the camera Y to standard output
                // each time code 40 is handled.
                System.out.println("yyyy=" + Character.getInstance().worldY);
                System.out.println("cmy=" + GameScreen.getInstance().cameraY);
                break;
            }
            case 41: {
                if (dstPoints != null) {
                    GameScreen.battleEffects.addElement(new BattleEffect(31, dstPoints[0], GameScreen.getInstance().cameraY,
                            dstPoints[0], dstPoints[1], 37, 1));
                }
                break;
            }
            case 42: {
                if (dstPoints != null) {
                    GameScreen.battleEffects.addElement(new BattleEffect(32, dstPoints[0], GameScreen.getInstance().cameraY,
                            dstPoints[0], dstPoints[1], 39, 1));
                }
                break;
            }
            case 43: {
                if (dstPoints != null) {
                    GameScreen.battleEffects.addElement(new BattleEffect(33, dstPoints[0], GameScreen.getInstance().cameraY,
                            dstPoints[0], dstPoints[2], 41, 1));
                }
                break;
            }
            case 44: {
                if (dstPoints != null) {
                    GameScreen.battleEffects.addElement(new BattleEffect(34, dstPoints[0], GameScreen.getInstance().cameraY,
                            dstPoints[0], dstPoints[2], 43, 1));
                }
                break;
            }
            // Codes 45 to 49 fire a horizontal projectile from srcPoints[0] at the target's centre
            // height. With no vertical gap, arrival depends only on closing to within 20 pixels in
            // X, and then the chained effect plays at the target.
            case 45: {
                if (srcPoints != null && dstPoints != null) {
                    GameScreen.battleEffects.addElement(new BattleEffect(36, srcPoints[0], dstPoints[1], dstPoints[0], dstPoints[1], 3, 1));
                }
                break;
            }
            case 46: {
                if (srcPoints != null && dstPoints != null) {
                    GameScreen.battleEffects.addElement(new BattleEffect(38, srcPoints[0], dstPoints[1], dstPoints[0], dstPoints[1], 9, 1));
                }
                break;
            }
            case 47: {
                if (srcPoints != null && dstPoints != null) {
                    GameScreen.battleEffects.addElement(new BattleEffect(40, srcPoints[0], dstPoints[1], dstPoints[0], dstPoints[1], 15, 1));
                }
                break;
            }
            case 48: {
                if (srcPoints != null && dstPoints != null) {
                    GameScreen.battleEffects.addElement(new BattleEffect(42, srcPoints[0], dstPoints[1], dstPoints[0], dstPoints[1], 21, 1));
                }
                break;
            }
            case 49: {
                if (srcPoints != null && dstPoints != null) {
                    GameScreen.battleEffects.addElement(new BattleEffect(44, srcPoints[0], dstPoints[1], dstPoints[0], dstPoints[1], 27, 1));
                }
                break;
            }
            // Codes 50 to 54 add three staggered one-shot effects on the target's floor line,
            // scattered up to 20 pixels in X.
            case 50: {
                if (dstPoints != null) {
                    int index;
                    for (index = 0; index < 3; index++) {
                        GameScreen.battleEffects.addElement(new BattleEffect(5, Util.randomInt(dstPoints[0] - 20,
                                dstPoints[0] + 20), dstPoints[2], index));
                    }
                }
                break;
            }
            case 51: {
                if (dstPoints != null) {
                    int index;
                    for (index = 0; index < 3; index++) {
                        GameScreen.battleEffects.addElement(new BattleEffect(11, Util.randomInt(dstPoints[0] - 20,
                                dstPoints[0] + 20), dstPoints[2], index));
                    }
                }
                break;
            }
            case 52: {
                if (dstPoints != null) {
                    int index;
                    for (index = 0; index < 3; index++) {
                        GameScreen.battleEffects.addElement(new BattleEffect(17, Util.randomInt(dstPoints[0] - 20,
                                dstPoints[0] + 20), dstPoints[2], index));
                    }
                }
                break;
            }
            case 53: {
                if (dstPoints != null) {
                    int index;
                    for (index = 0; index < 3; index++) {
                        GameScreen.battleEffects.addElement(new BattleEffect(23, Util.randomInt(dstPoints[0] - 20,
                                dstPoints[0] + 20), dstPoints[2], index));
                    }
                }
                break;
            }
            case 54: {
                if (dstPoints != null) {
                    int i;
                    for (i = 0; i < 3; i++) {
                        GameScreen.battleEffects.addElement(new BattleEffect(29, Util.randomInt(dstPoints[0] - 20,
                                dstPoints[0] + 20), dstPoints[2], i));
                    }
                }

                break;
            }
            // Codes 55 to 59 add nothing.
            case 55: case 56: case 57: case 58: case 59: {
                break;
            }
            // These codes map onto the same five attached effects as codes 20 to 29, with the same
            // once-per-target rule.
            case 60: case 65: case 90: case 95: case 110: {
                if (hasEffect(targetId, 55)) {
                    return;
                } else if (dstPoints == null) {
                    return;
                }
                BattleEffect effect;
                (effect = new BattleEffect(55, dstPoints[0], dstPoints[2], -targetId)).spawnMode = 100;
                GameScreen.battleEffects.addElement(effect);
                break;
            }
            case 61: case 66: case 91: case 96: case 111: {
                if (hasEffect(targetId, 56)) {
                    return;
                } else if (dstPoints == null) {
                    return;
                }
                BattleEffect effect;
                (effect = new BattleEffect(56, dstPoints[0], dstPoints[2], -targetId)).spawnMode = 100;
                GameScreen.battleEffects.addElement(effect);
                break;
            }
            case 62: case 67: case 92: case 97: case 112: {
                if (hasEffect(targetId, 57)) {
                    return;
                } else if (dstPoints == null) {
                    return;
                }
                BattleEffect effect;
                (effect = new BattleEffect(57, dstPoints[0], dstPoints[2], -targetId)).spawnMode = 100;
                GameScreen.battleEffects.addElement(effect);
                break;
            }
            case 63: case 68: case 93: case 98: case 113: {
                if (hasEffect(targetId, 58)) {
                    return;
                } else if (dstPoints == null) {
                    return;
                }
                BattleEffect effect;
                (effect = new BattleEffect(58, dstPoints[0], dstPoints[2], -targetId)).spawnMode = 100;
                GameScreen.battleEffects.addElement(effect);
                break;
            }
            case 64: case 69: case 94: case 99: case 114: {
                if (hasEffect(targetId, 59)) {
                    return;
                } else if (dstPoints == null) {
                    return;
                }
                BattleEffect effect;
                (effect = new BattleEffect(59, dstPoints[0], dstPoints[2], -targetId)).spawnMode = 100;
                GameScreen.battleEffects.addElement(effect);
                break;
            }
            // Horizontal projectiles like codes 45 to 49, but they use types 30 to 34 and chain
            // into different follow-up effects.
            case 70: case 125: {
                if (srcPoints != null && dstPoints != null) {
                    GameScreen.battleEffects.addElement(new BattleEffect(30, srcPoints[0], dstPoints[1], dstPoints[0], dstPoints[1], 2, 1));
                }
                break;
            }
            case 71: case 126: {
                if (srcPoints != null && dstPoints != null) {
                    GameScreen.battleEffects.addElement(new BattleEffect(31, srcPoints[0], dstPoints[1], dstPoints[0], dstPoints[1], 8, 1));
                }
                break;
            }
            case 72: case 127: {
                if (srcPoints != null && dstPoints != null) {
                    GameScreen.battleEffects.addElement(new BattleEffect(32, srcPoints[0], dstPoints[1], dstPoints[0], dstPoints[1], 14, 1));
                }
                break;
            }
            case 73: case 128: {
                if (srcPoints != null && dstPoints != null) {
                    GameScreen.battleEffects.addElement(new BattleEffect(33, srcPoints[0], dstPoints[1], dstPoints[0], dstPoints[1], 20, 1));
                }
                break;
            }
            case 74: case 129: {
                if (srcPoints != null && dstPoints != null) {
                    GameScreen.battleEffects.addElement(new BattleEffect(34, srcPoints[0], dstPoints[1], dstPoints[0], dstPoints[1], 26, 1));
                }
                break;
            }
            // Codes 75 to 79 lay four ground effects in a row on the floor line, starting 32
            // pixels in front of the source and spaced 32 pixels apart in the orientation
            // direction. Their delays of 1 to 4 make the row appear one step at a time.
            case 75: {
                if (dstPoints != null && srcPoints != null) {
                    byte index;
                    for (index = 0; index < 4; index = (byte) (index + 1)) {
                        // index << 5 equals index * 32. Example: source x 100 with orientation 1
                        // gives 132, 164, 196 and 228; orientation -1 gives 68, 36, 4 and -28.
                        GameScreen.battleEffects.addElement(new BattleEffect(5, srcPoints[0] + (orientation * 32) + ((index << 5) * orientation), dstPoints[2], index + 1));
                    }
                }
                break;
            }
            case 76: {
                if (dstPoints != null && srcPoints != null) {
                    byte index;
                    for (index = 0; index < 4; index = (byte) (index + 1)) {
                        GameScreen.battleEffects.addElement(new BattleEffect(11, srcPoints[0] + (orientation * 32) + ((index << 5) * orientation), dstPoints[2], index + 1));
                    }
                }
                break;
            }
            case 77: {
                if (dstPoints != null && srcPoints != null) {
                    byte index;
                    for (index = 0; index < 4; index = (byte) (index + 1)) {
                        GameScreen.battleEffects.addElement(new BattleEffect(17, srcPoints[0] + (orientation * 32) + ((index << 5) * orientation), dstPoints[2], index + 1));
                    }
                }
                break;
            }
            case 78: {
                if (dstPoints != null && srcPoints != null) {
                    byte index;
                    for (index = 0; index < 4; index = (byte) (index + 1)) {
                        GameScreen.battleEffects.addElement(new BattleEffect(23, srcPoints[0] + (orientation * 32) + ((index << 5) * orientation), dstPoints[2], index + 1));
                    }
                }
                break;
            }
            case 79: {
                if (dstPoints != null && srcPoints != null) {
                    byte index;
                    for (index = 0; index < 4; index++) {
                        GameScreen.battleEffects.addElement(new BattleEffect(29, srcPoints[0] + (orientation * 32) + ((index << 5) * orientation), dstPoints[2], index + 1));
                    }
                }
                break;
            }
            // Codes 80 to 84 drop a projectile from cameraY to the target's body centre, not to
            // its feet as codes 40 to 44 do.
            case 80: {
                if (dstPoints != null) {
                    GameScreen.battleEffects.addElement(new BattleEffect(30, dstPoints[0], GameScreen.getInstance().cameraY, dstPoints[0], dstPoints[1], 3, 1));
                }
                break;
            }
            case 81: {
                if (dstPoints != null) {
                    GameScreen.battleEffects.addElement(new BattleEffect(31, dstPoints[0], GameScreen.getInstance().cameraY, dstPoints[0], dstPoints[1], 9, 1));
                }
                break;
            }
            case 82: {
                if (dstPoints != null) {
                    GameScreen.battleEffects.addElement(new BattleEffect(32, dstPoints[0], GameScreen.getInstance().cameraY, dstPoints[0], dstPoints[1], 15, 1));
                }
                break;
            }
            case 83: {
                if (dstPoints != null) {
                    GameScreen.battleEffects.addElement(new BattleEffect(33, dstPoints[0], GameScreen.getInstance().cameraY, dstPoints[0], dstPoints[1], 21, 1));
                }
                break;
            }
            case 84: {
                if (dstPoints != null) {
                    GameScreen.battleEffects.addElement(new BattleEffect(34, dstPoints[0], GameScreen.getInstance().cameraY, dstPoints[0], dstPoints[1], 27, 1));
                }
                break;
            }
            // Codes 85 to 89 rain three projectiles from cameraY onto the floor line at random X
            // values up to 53 pixels from the target. Each chains into a one-shot effect on
            // landing.
            case 85: {
                if (dstPoints != null) {
                    int[] xs = new int[]{Util.randomInt(dstPoints[0] - 53, dstPoints[0] + 53), Util.randomInt(dstPoints[0] - 53, dstPoints[0] + 53)
                            , Util.randomInt(dstPoints[0] - 53, dstPoints[0] + 53)};

                    byte index;
                    for (index = 0; index < 3; index++) {
                        // delay is set after construction, giving 0, 1 and 2, so the three
                        // projectiles start falling on successive updates. While the delay is
                        // positive they are still subject to culling but are neither moved nor
                        // drawn.
                        BattleEffect effect;
                        (effect = new BattleEffect(30, xs[index], GameScreen.getInstance().cameraY, xs[index], dstPoints[2], 5, 1)).delay = index;
                        GameScreen.battleEffects.addElement(effect);
                    }
                }
                break;
            }
            case 86: {
                if (dstPoints != null) {
                    int[] xs = new int[]{Util.randomInt(dstPoints[0] - 53, dstPoints[0] + 53), Util.randomInt(dstPoints[0] - 53, dstPoints[0] + 53)
                            , Util.randomInt(dstPoints[0] - 53, dstPoints[0] + 53)};

                    byte index;
                    for (index = 0; index < 3; index++) {
                        BattleEffect effect;
                        (effect = new BattleEffect(31, xs[index], GameScreen.getInstance().cameraY, xs[index], dstPoints[2], 11, 1)).delay = index;
                        GameScreen.battleEffects.addElement(effect);
                    }
                }
                break;
            }
            case 87: {
                if (dstPoints != null) {
                    int[] xs = new int[]{Util.randomInt(dstPoints[0] - 53, dstPoints[0] + 53), Util.randomInt(dstPoints[0] - 53, dstPoints[0] + 53)
                            , Util.randomInt(dstPoints[0] - 53, dstPoints[0] + 53)};

                    byte index;
                    for (index = 0; index < 3; index++) {
                        BattleEffect effect;
                        (effect = new BattleEffect(32, xs[index], GameScreen.getInstance().cameraY, xs[index], dstPoints[2], 17, 1)).delay = index;
                        GameScreen.battleEffects.addElement(effect);
                    }
                }
                break;
            }
            case 88: {
                if (dstPoints != null) {
                    int[] xs = new int[]{Util.randomInt(dstPoints[0] - 53, dstPoints[0] + 53), Util.randomInt(dstPoints[0] - 53, dstPoints[0] + 53)
                            , Util.randomInt(dstPoints[0] - 53, dstPoints[0] + 53)};

                    byte index;
                    for (index = 0; index < 3; index++) {
                        BattleEffect effect;
                        (effect = new BattleEffect(33, xs[index], GameScreen.getInstance().cameraY, xs[index], dstPoints[2], 23, 1)).delay = index;
                        GameScreen.battleEffects.addElement(effect);
                    }
                }
                break;
            }
            case 89: {
                if (dstPoints != null) {
                    int[] xs = new int[]{Util.randomInt(dstPoints[0] - 53, dstPoints[0] + 53), Util.randomInt(dstPoints[0] - 53, dstPoints[0] + 53)
                            , Util.randomInt(dstPoints[0] - 53, dstPoints[0] + 53)};

                    byte index;
                    for (index = 0; index < 3; index++) {
                        BattleEffect effect;
                        (effect = new BattleEffect(34, xs[index], GameScreen.getInstance().cameraY, xs[index], dstPoints[2], 29, 1)).delay = index;
                        GameScreen.battleEffects.addElement(effect);
                    }
                }
                break;
            }
            // Codes 100 to 109 and 115 to 119 add nothing.
            case 100: case 101: case 102: case 103: case 104: case 105: case 106: case 107: case 108: case 109: {
                break;
            }
            case 115: case 116: case 117: case 118: case 119: {
                break;
            }
            case 120: case 121: case 122: case 123: case 124: {
                // Codes 120 to 124 add the type 61 attached effect once per target. This case
                // checks for null before checking for duplicates, the reverse of the other
                // attached-effect cases, but the outcome is the same.
                if (dstPoints == null) {
                    return;
                } else if (hasEffect(targetId, 61)) {
                    return;
                }

                BattleEffect battleEffect;
                (battleEffect = new BattleEffect(61, dstPoints[0],
                        dstPoints[2], -targetId)).spawnMode = 100;
                GameScreen.battleEffects.addElement(battleEffect);

            }
        }
    }

    /**
     * Linear scan of GameScreen.battleEffects for an effect of the given type whose delay equals
     * -ownerId, which only attached effects carry. spawnEffect uses it to add at most one attached
     * effect of each type per character. Passing ownerId 0 also matches one-shot effects, since
     * their delay is 0.
     */
    private static boolean hasEffect(int ownerId, int effectType) {
        for (int i = 0; i < GameScreen.battleEffects.size(); ++i) {
            BattleEffect effect;
            if ((effect = (BattleEffect) GameScreen.battleEffects.elementAt(i)).delay == -ownerId &&
                    effect.type == effectType) {
                return true;
            }
        }
        return false;
    }
}
