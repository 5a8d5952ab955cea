import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class GameScreen extends Screen {
    public static int selectedId = -1;
    public static int countdownTotal = 0;
    public short countdownElapsed = 0;
    public static long completion = 0L;
    public static String noticeText;
    public static String[] tickerMessages;
    public static int tickerOffset = 0;
    public static int tickerIndex;
    public static Vector players = new Vector<>();
    public static Vector messageQueue;
    public static Vector scripts;
    public int cameraX;
    public int cameraY;
    public int offsetX;
    public int offsetY;
    public int scrollStep;
    public int timer;
    public boolean hideWorld;
    private boolean showPrimaryStatus;
    public boolean showWarning;
    public boolean showSecondaryStatus;
    public boolean letterbox;
    public Command pendingCommand;
    public int subState = -1;
    public int selectionIndex;
    public int letterboxHeight;
    public int scrollIndex;
    public int itemCount;
    private static int hudBarSegments;
    public static int counterValue = 0;
    public static int lastMapId = -1;
    public static byte[][] shortcutSlots = {new byte[8], new byte[8]};
    public int pressedSlot = -1;
    public int[] skillShortcuts = {-1, -1, -1, -1, -1, -1};
    public Vector buffs = new Vector<>();
    public boolean resting;
    public static Vector mapEffects = new Vector<>();
    public static Vector battleEffects = new Vector<>();
    public static MapEffect[][] effectLayers;
    public Command selectedCommand;
    public Vector partyMembers = new Vector<>();
    public int[] alertCounters = new int[2];
    public static Mob[] mobs;
    private int firePressTimer = 0;
    private static Vector talkCandidates = new Vector<>();

    private void handleInput() {
        if (firePressTimer > 0) {
            firePressTimer++;
        }
        if (firePressTimer == 100) {
            firePressTimer = 0;
        }
        if (GameCanvas.overlay == null && scripts == null) {
            if (Character.getInstance().state == 0) {
                if (GameCanvas.keyPressed[7]) {
                    GameCanvas.keyPressed[7] = false;
                    if (TileMap.mapMode == 1) {
                        TileMap.mapMode = 2;
                        subState = 17;
                        rightCommand = null;
                        centerCommand = null;
                        leftCommand = null;
                        TileMap.mapViewX = Character.getInstance().x >> 3;
                        if ((TileMap.mapViewY = Character.getInstance().y >> 3) < Screen.screenHeight) {
                            TileMap.mapViewY = 0;
                        }
                    } else {
                        TileMap.mapMode = 1;
                    }
                } else if (GameCanvas.keyPressed[0]) {
                    GameCanvas.keyPressed[0] = false;
                    if (subState != 16) {
                        GameCanvas.prompt.setCommand(null, new Command(0, 170, -1), 3);
                        GameCanvas.prompt.secondCommand = new Command(2, 171, -1);
                        Action.active = true;
                        GameCanvas.overlay = GameCanvas.prompt;
                        subState = 16;
                        GameCanvas.prompt.body.setTop(40);
                    }
                } else if (GameCanvas.keyPressed[9]) {
                    GameCanvas.keyPressed[9] = false;
                    openMenu(-1);
                } else if (GameCanvas.keyHeld[GameCanvas.keyLeft]) {
                    if (Character.getInstance().facing != -1) {
                        Character.getInstance().facing = -1;
                    } else {
                        Character.getInstance().velocityX = -Character.getInstance().walkSpeed;
                        Character.getInstance().state = 1;
                        Camera.getInstance().moveTo(Character.getInstance().x, Character.getInstance().y);
                    }
                    setResting(false);
                } else if (GameCanvas.keyHeld[GameCanvas.keyRight]) {
                    if (Character.getInstance().facing != 1) {
                        Character.getInstance().facing = 1;
                    } else {
                        Character.getInstance().velocityX = Character.getInstance().walkSpeed;
                        Character.getInstance().state = 1;
                        Camera.getInstance().moveTo(Character.getInstance().x, Character.getInstance().y);
                    }
                    setResting(false);
                } else if (GameCanvas.keyHeld[GameCanvas.keyUp]) {
                    if (Character.getInstance().velocityY == 0) {
                        Character.getInstance().velocityY = Character.getInstance().jumpSpeed;
                        Character.getInstance().frameIndex = 0;
                        Character.getInstance().state = 2;
                        Camera.getInstance().moveTo(Character.getInstance().x, Character.getInstance().y);
                    }
                    setResting(false);
                }
                if (GameCanvas.keyPressed[GameCanvas.keyFire]) {
                    GameCanvas.keyPressed[GameCanvas.keyFire] = false;
                    // A second press within 15 ticks triggers the action.
                    if (firePressTimer != 0 && firePressTimer <= 15) {
                        if (firePressTimer <= 15) {
                            Character.getInstance().performAction();
                            setResting(false);
                            firePressTimer = 0;
                        }
                    } else {
                        firePressTimer = 1;
                    }
                } else if (GameCanvas.keyPressed[1]) {
                    GameCanvas.clearKeys();
                    pressedSlot = 0;
                    useSelectedSlot(false);
                    setResting(false);
                } else if (GameCanvas.keyPressed[2]) {
                    GameCanvas.clearKeys();
                    pressedSlot = 1;
                    useSelectedSlot(false);
                    setResting(false);
                } else if (GameCanvas.keyPressed[3]) {
                    pressedSlot = 2;
                    useSelectedSlot(false);
                    setResting(false);
                    GameCanvas.clearKeys();
                } else if (GameCanvas.keyPressed[4]) {
                    GameCanvas.clearKeys();
                    pressedSlot = 3;
                    useSelectedSlot(false);
                    setResting(false);
                } else if (GameCanvas.keyPressed[5]) {
                    GameCanvas.clearKeys();
                    pressedSlot = 4;
                    useSelectedSlot(false);
                    setResting(false);
                } else if (GameCanvas.keyPressed[6]) {
                    GameCanvas.clearKeys();
                    pressedSlot = 5;
                    setResting(false);
                    if (GameCanvas.warpOnKeySix) {
                        // Tile flags of 2000000 and above mark a warp point.
                        if (TileMap.getTileFlags(Character.getInstance().x, Character.getInstance().y + 1) >= 2000000) {
                            showWarpMenu(Character.getInstance().x, Character.getInstance().y);
                        } else {
                            useSelectedSlot(true);
                        }
                    } else {
                        useSelectedSlot(false);
                    }
                } else if (GameCanvas.keyPressed[GameCanvas.keyAction]) {
                    GameCanvas.keyPressed[GameCanvas.keyAction] = false;
                    if (TargetInfo.selectedIndex == -1 || TargetInfo.selectedIndex >= TargetInfo.targets.size()) {
                        openMenu(2);
                        return;
                    }
                    TargetInfo target = (TargetInfo) TargetInfo.targets.elementAt(TargetInfo.selectedIndex);
                    if (talkCandidates.size() != 0
                            && target.x <= Character.getInstance().x + Screen.talkRangeX + Screen.talkOffset * Character.getInstance().facing
                            && target.x >= Character.getInstance().x - Screen.talkRangeX + Screen.talkOffset * Character.getInstance().facing
                            && target.y >= Character.getInstance().y - Screen.talkRangeY
                            && target.y < Character.getInstance().y + 32) {
                        openMenu(1);
                    } else {
                        openMenu(2);
                    }
                } else if (GameCanvas.keyPressed[8]) {
                    GameCanvas.keyPressed[8] = false;
                    if (!resting) {
                        if (Character.getInstance().canRest && (Character.getInstance().hp < Character.getInstance().maxHp
                                || Character.getInstance().mp < Character.getInstance().maxMp)) {
                            setResting(true);
                        }
                    } else {
                        setResting(false);
                    }
                } else if (GameCanvas.keyPressed[GameCanvas.keyDown]) {
                    pressedSlot = -1;
                    GameCanvas.keyPressed[GameCanvas.keyDown] = false;
                    setResting(false);
                    if (TileMap.getTileFlags(Character.getInstance().x, Character.getInstance().y + 1) >= 2000000) {
                        showWarpMenu(Character.getInstance().x, Character.getInstance().y);
                    } else {
                        useSelectedSlot(true);
                    }
                }
            }
            if (Character.getInstance().state == 1) {
                if (GameCanvas.keyHeld[GameCanvas.keyLeft]) {
                    if (Character.getInstance().facing != -1) {
                        Character.getInstance().facing = -1;
                    } else {
                        Character.getInstance().velocityX = -Character.getInstance().walkSpeed;
                        Character.getInstance().state = 1;
                    }
                } else if (GameCanvas.keyHeld[GameCanvas.keyRight]) {
                    if (Character.getInstance().facing != 1) {
                        Character.getInstance().facing = 1;
                    } else {
                        Character.getInstance().velocityX = Character.getInstance().walkSpeed;
                        Character.getInstance().state = 1;
                    }
                }
                if (GameCanvas.keyHeld[GameCanvas.keyUp] && Character.getInstance().velocityY == 0) {
                    Character.getInstance().velocityY = Character.getInstance().jumpSpeed;
                    Character.getInstance().frameIndex = 0;
                    Character.getInstance().state = 2;
                    Camera.getInstance().moveTo(Character.getInstance().x, Character.getInstance().y);
                }
            }
            if (Character.getInstance().state == 11) {
                if (GameCanvas.keyHeld[GameCanvas.keyLeft]) {
                    if (Character.getInstance().facing != -1) {
                        Character.getInstance().facing = -1;
                    } else {
                        Character.getInstance().velocityX = -Character.getInstance().walkSpeed;
                        Character.getInstance().state = 11;
                    }
                } else if (GameCanvas.keyHeld[GameCanvas.keyRight]) {
                    if (Character.getInstance().facing != 1) {
                        Character.getInstance().facing = 1;
                    } else {
                        Character.getInstance().velocityX = Character.getInstance().walkSpeed;
                        Character.getInstance().state = 11;
                    }
                }
                if (GameCanvas.keyHeld[GameCanvas.keyUp] && Character.getInstance().velocityY == 0) {
                    Character.getInstance().velocityY = Character.getInstance().jumpSpeed;
                    Character.getInstance().frameIndex = 0;
                    Character.getInstance().state = 2;
                    Camera.getInstance().moveTo(Character.getInstance().x, Character.getInstance().y);
                }
            }
            if (Character.getInstance().state == 3) {
                if (GameCanvas.keyHeld[GameCanvas.keyLeft]) {
                    if (Character.getInstance().facing != -1) {
                        Character.getInstance().facing = -1;
                    } else {
                        Character.getInstance().velocityX = -Character.getInstance().walkSpeed;
                    }
                } else if (GameCanvas.keyHeld[GameCanvas.keyRight]) {
                    if (Character.getInstance().facing != 1) {
                        Character.getInstance().facing = 1;
                    } else {
                        Character.getInstance().velocityX = Character.getInstance().walkSpeed;
                    }
                }
            }
            if (Character.getInstance().state == 2) {
                if (GameCanvas.keyHeld[GameCanvas.keyLeft]) {
                    if (Character.getInstance().facing != -1) {
                        Character.getInstance().facing = -1;
                    } else {
                        Character.getInstance().velocityX = -Character.getInstance().walkSpeed;
                    }
                } else if (GameCanvas.keyHeld[GameCanvas.keyRight]) {
                    if (Character.getInstance().facing != 1) {
                        Character.getInstance().facing = 1;
                    } else {
                        Character.getInstance().velocityX = Character.getInstance().walkSpeed;
                    }
                }
            }
            if (Character.getInstance().state == 4) {
                if (GameCanvas.keyHeld[GameCanvas.keyLeft]) {
                    if (Character.getInstance().facing != -1) {
                        Character.getInstance().facing = -1;
                    } else {
                        Character.getInstance().velocityX = -Character.getInstance().walkSpeed;
                        Character.getInstance().state = 1;
                        Camera.getInstance().moveTo(Character.getInstance().x, Character.getInstance().y);
                    }
                    setResting(false);
                } else if (GameCanvas.keyHeld[GameCanvas.keyRight]) {
                    if (Character.getInstance().facing != 1) {
                        Character.getInstance().facing = 1;
                    } else {
                        Character.getInstance().velocityX = Character.getInstance().walkSpeed;
                        Character.getInstance().state = 1;
                        Camera.getInstance().moveTo(Character.getInstance().x, Character.getInstance().y);
                    }
                } else if (GameCanvas.keyPressed[GameCanvas.keyUp]) {
                    GameCanvas.keyPressed[GameCanvas.keyUp] = false;
                    if (Character.getInstance().velocityY == 0
                            && TileMap.hasTileFlag(Character.getInstance().x, Character.getInstance().y + 1, 8)) {
                        Character.getInstance().velocityY = Character.getInstance().jumpSpeed;
                        Character.getInstance().frameIndex = 0;
                        Character.getInstance().state = 2;
                        Camera.getInstance().moveTo(Character.getInstance().x, Character.getInstance().y);
                    }
                }
                if (GameCanvas.keyPressed[GameCanvas.keyFire]) {
                    GameCanvas.keyPressed[GameCanvas.keyFire] = false;
                    if (firePressTimer == 0 || firePressTimer > 15) {
                        firePressTimer = 1;
                        return;
                    }
                    if (firePressTimer <= 15) {
                        Character.getInstance().performAction();
                        setResting(false);
                        firePressTimer = 0;
                    }
                }
            }
            return;
        }
    }

    public final void setResting(boolean resting) {
        if (resting == this.resting) {
            return;
        }
        if (!Character.getInstance().canRest) {
            return;
        }
        this.resting = resting;
        Camera.getInstance().refresh();
        if (this.resting) {
            battleEffects.addElement(new BattleEffect(60, Character.getInstance().x, Character.getInstance().y,
                    -Character.getInstance().id));
            return;
        }
        BattleEffect.remove(60, Character.getInstance().id);
    }

    public final void paintScreen(Graphics graphics) {
        graphics.setClip(-1, -1, Screen.screenWidth + 2, Screen.screenHeight + 2);
        graphics.setColor(0);
        graphics.fillRect(0, -1, Screen.screenWidth, Screen.screenHeight + 2);
        if (LoadingScreen.state == 0 && !hideWorld) {
            TileMap.drawBackground(graphics);
            graphics.translate(-cameraX, -cameraY);
            if (effectLayers != null) {
                int length = effectLayers[1].length;
                for (byte i = 0; i < length; i++) {
                    effectLayers[1][i].paint(graphics);
                }
            }
            TileMap.drawTiles(graphics);
            int length = TileMap.getInstance().npcs.length;
            for (byte i = 0; i < length; i++) {
                TileMap.getInstance().npcs[i].paint(graphics);
            }
            int mobCount = mobs.length;
            for (int i = 0; i < mobCount; i++) {
                Mob mob = mobs[i];
                Graphics mobGraphics = graphics;
                Mob shown = mob;
                if (mob.state != 6 && shown.x <= Character.getInstance().x + Screen.viewRangeX
                        && shown.x >= Character.getInstance().x - Screen.viewRangeX
                        && shown.y <= Character.getInstance().y + Screen.viewRangeY
                        && shown.y >= Character.getInstance().y - Screen.viewRangeY) {
                    int transform = shown.direction == 1 ? 0 : 2;
                    int anchor = shown.direction == 1 ? 36 : 40;
                    int width = shown.frames[shown.frameIndex].getWidth();
                    int height = shown.frames[shown.frameIndex].getHeight();
                    mobGraphics.drawRegion(shown.frames[shown.frameIndex], 0, 0, width, height, transform,
                            shown.x - shown.direction * (width >> 1), shown.y, anchor);
                    if (shown.iconId != -1) {
                        mobGraphics.drawImage(GameResources.slotImage, shown.x, shown.y - shown.height - 15, 33);
                        ImageBank.drawIcon(mobGraphics, shown.iconId, shown.x, shown.y - shown.height - 17, 0, 33);
                    }
                }
            }
            for (short i = 0; i < players.size(); i++) {
                Character player;
                if ((player = (Character) players.elementAt(i)).x >= Character.getInstance().x - Screen.screenWidth
                        && player.x <= Character.getInstance().x + Screen.screenWidth
                        && player.y >= Character.getInstance().y - Screen.viewRangeY
                        && player.y <= Character.getInstance().y + Screen.viewRangeY) {
                    player.paint(graphics);
                }
            }
            Object none = null;
            Character.getInstance().paint(graphics);
            if (Drop.instances != null) {
                for (short i = 0; i < Drop.instances.size(); i++) {
                    ((Drop) Drop.instances.elementAt(i)).draw(graphics);
                }
            }
            for (short i = 0; i < mapEffects.size(); i++) {
                ((MapEffect) mapEffects.elementAt(i)).paint(graphics);
            }
            for (short i = 0; i < battleEffects.size(); i++) {
                ((BattleEffect) battleEffects.elementAt(i)).paint(graphics);
            }
            TileMap.drawForeground(graphics);
            MapEffect.drawAll(graphics);
            MapEffect.drawTop(graphics);
            Graphics hudGraphics = graphics;
            GameScreen screen = this;
            if (GameResources.hudImage != null && (Character.getInstance().maxMp != 0 && Character.getInstance().maxHp != 0)) {
                int left = -hudGraphics.getTranslateX();
                int top = -hudGraphics.getTranslateY();
                hudGraphics.setColor(0);
                hudGraphics.fillRect(left + 44, top + 21, 19 + hudBarSegments * 5, 8);
                hudGraphics.setColor(15078925);
                hudGraphics.fillRect(left + 44, top + 21,
                        (19 + hudBarSegments * 5) * Character.getInstance().hp / Character.getInstance().maxHp, 3);
                hudGraphics.setColor(25087);
                hudGraphics.fillRect(left + 47, top + 26,
                        (11 + hudBarSegments * 5) * Character.getInstance().mp / Character.getInstance().maxMp, 3);
                hudGraphics.drawRegion(GameResources.hudImage, 0, 0, 48, 31, 0, left + 8, top + 15, 0);
                hudGraphics.drawImage(GameResources.levelBadgeImage, left + 0, top + 29, 0);
                TextDrawer.drawText(hudGraphics, new StringBuffer(String.valueOf(Character.getInstance().level)).toString(),
                        left + 13, top + 40, 7866914, 3);
                for (byte i = 0; i < hudBarSegments; i++) {
                    hudGraphics.drawRegion(GameResources.hudImage, 48, 0, 5, 31, 0, 56 + i * 5 + left, top + 15, 0);
                }
                hudGraphics.drawRegion(GameResources.hudImage, 53, 0, 25, 31, 0, 56 + hudBarSegments * 5 + left, top + 15, 0);
                if (counterValue > 0) {
                    hudGraphics.drawImage(GameResources.counterIcon, 82 + hudBarSegments * 5 + left, top + 25, 6);
                    TextDrawer.drawText(hudGraphics, new StringBuffer(String.valueOf(counterValue)).toString(),
                            96 + hudBarSegments * 5 + left, top + 25, 14948342, 6);
                }
                if (Character.avatarBaseIcon != -1) {
                    ImageBank.drawIcon(hudGraphics, Character.avatarBaseIcon, left + 26, top + 26, 0, 0);
                }
                if (Character.avatarHeadIcons[Character.getInstance().headIndex] != -1) {
                    ImageBank.drawIcon(hudGraphics, Character.avatarHeadIcons[Character.getInstance().headIndex],
                            26 + Character.avatarHeadOffsetX + left, 40 + Character.avatarHeadOffsetY + top, 0, 0);
                }
                if (Character.getInstance().partIndex != -1) {
                    ImageBank.drawIcon(hudGraphics, Character.avatarPartIcons[Character.getInstance().partIndex][0],
                            26 + Character.avatarPartIcons[Character.getInstance().partIndex][1] + left,
                            40 + Character.avatarPartIcons[Character.getInstance().partIndex][2] + top, 0, 0);
                }
                for (byte i = 0; i < screen.buffs.size(); i++) {
                    hudGraphics.drawImage(GameResources.slotImage, 46 + i * 17 + left, top + 34, 0);
                    ImageBank.drawIcon(hudGraphics, ((Buff) screen.buffs.elementAt(i)).iconId, 48 + i * 17 + left, top + 36, 0, 0);
                }
                if (Character.getInstance().heldItemIcon != -1) {
                    hudGraphics.drawImage(GameResources.slotImage, 48 + screen.buffs.size() * 17 + left, top + 36, 0);
                    ImageBank.drawIcon(hudGraphics, Character.getInstance().heldItemIcon,
                            50 + screen.buffs.size() * 17 + left, top + 38, 0, 0);
                }
                if (screen.showPrimaryStatus) {
                    GameResources.statusSprite.drawFrame(0,
                            Screen.screenWidth - TileMap.minimapWidth - 5 + left - (screen.showSecondaryStatus ? 15 : 0),
                            top + 2, 0, 24, hudGraphics);
                }
                if (screen.showSecondaryStatus) {
                    GameResources.statusSprite.drawFrame(1, Screen.screenWidth - TileMap.minimapWidth - 5 + left, top + 2, 0, 24,
                            hudGraphics);
                }
                // Alert icons blink with the frame counter.
                if (screen.alertCounters[0] > 0 && GameCanvas.frameCounter % 16 >= 7) {
                    GameResources.alertSprite.drawFrame(18, Screen.screenWidth - TileMap.minimapWidth - 5 + left, top + 18, 0, 24,
                            hudGraphics);
                }
                if (screen.showWarning && GameCanvas.frameCounter % 10 >= 4) {
                    GameResources.alertSprite.drawFrame(17, Screen.screenWidth - TileMap.minimapWidth - 5 + left, top + 34, 0, 24,
                            hudGraphics);
                }
                if (tickerMessages != null && tickerOffset != 0 && tickerIndex >= 0 && tickerIndex < tickerMessages.length) {
                    hudGraphics.setColor(15920570);
                    hudGraphics.fillRect(left, top, Screen.screenWidth, 15);
                    hudGraphics.setColor(Painter.separatorColor);
                    hudGraphics.fillRect(left, top + 15, Screen.screenWidth, 1);
                    int textX = Screen.screenWidth - tickerOffset + left;
                    TextDrawer.drawPlainText(hudGraphics, tickerMessages[tickerIndex], tickerOffset < 0 ? left : textX, top + 7, 0, 6);
                }
                if (screen.partyMembers != null && screen.partyMembers.size() != 0) {
                    for (byte i = 0; i < screen.partyMembers.size(); i++) {
                        Character member;
                        if ((member = findPlayer(((TargetInfo) screen.partyMembers.elementAt(i)).playerId)) != null) {
                            if (Character.avatarBaseIcon != -1) {
                                ImageBank.drawIcon(hudGraphics, Character.avatarBaseIcon, left + 3, 53 + i * 18 + top, 0, 0);
                            }
                            if (Character.avatarHeadIcons[member.headIndex] != -1) {
                                ImageBank.drawIcon(hudGraphics, Character.avatarHeadIcons[member.headIndex],
                                        3 + Character.avatarHeadOffsetX + left, 67 + Character.avatarHeadOffsetY + i * 18 + top, 0, 0);
                            }
                            if (member.partIndex != -1) {
                                ImageBank.drawIcon(hudGraphics, Character.avatarPartIcons[member.partIndex][0],
                                        3 + Character.avatarPartIcons[member.partIndex][1] + left,
                                        67 + Character.avatarPartIcons[member.partIndex][2] + i * 18 + top, 0, 0);
                            }
                            Painter.drawOutlinedText(hudGraphics, member.name, left + 21, 53 + i * 18 + top, 0,
                                    member.rank > 9 ? Painter.textColors[1] : Painter.textColors[0],
                                    Painter.outlineColors[member.nameColorIndex]);
                        }
                    }
                }
            }
            int npcCount = TileMap.getInstance().npcs.length;
            for (byte i = 0; i < npcCount; i++) {
                if (TileMap.getInstance().npcs[i].bubble != null) {
                    TileMap.getInstance().npcs[i].bubble.paint(graphics);
                }
            }
            for (short i = 0; i < players.size(); i++) {
                Character player;
                if ((player = (Character) players.elementAt(i)).x >= Character.getInstance().x - Screen.screenWidth
                        && player.x <= Character.getInstance().x + Screen.screenWidth
                        && player.y >= Character.getInstance().y - Screen.viewRangeY
                        && player.y <= Character.getInstance().y + Screen.viewRangeY && player.chatBubble != null) {
                    player.chatBubble.paint(graphics);
                }
            }
            if (Character.getInstance().chatBubble != null) {
                Character.getInstance().chatBubble.paint(graphics);
            }
            if (subState == 101 && scripts != null && scripts.size() > 0) {
                ((Script) scripts.firstElement()).paint(graphics);
            }
            if (countdownTotal > 0) {
                Painter.drawOutlinedText(graphics, new StringBuffer(String.valueOf(countdownTotal - countdownElapsed)).toString(),
                        Character.getInstance().x, Character.getInstance().y - Character.getInstance().height - 20, 17,
                        12060650, 16777215);
            } else if (completion >= 10L) {
                Painter.drawOutlinedText(graphics, "Ho\u00e0n Th\u00e0nh", Character.getInstance().x - 5,
                        Character.getInstance().y - Character.getInstance().height - 20, 0, 12060650, 16777215);
            }
            if (letterbox) {
                graphics.setColor(0);
                graphics.fillRect(-graphics.getTranslateX(), -graphics.getTranslateY(), Screen.screenWidth, letterboxHeight);
                graphics.fillRect(-graphics.getTranslateX(), Screen.screenHeight - letterboxHeight - graphics.getTranslateY(),
                        Screen.screenWidth, Screen.screenHeight - letterboxHeight);
                return;
            }
            if (subState > -1) {
                paintSubState(graphics);
            } else if (!Menu.visible && scripts == null) {
                paintHud(graphics);
                TileMap.drawOverlay(graphics);
            }
            super.paintScreen(graphics);
            return;
        }
    }

    private static void showWarpMenu(int x, int y) {
        int warpId = TileMap.getTileFlags(x, y) & ~8;
        if (TileMap.hasTileFlag(x, y, 64)) {
            warpId &= ~0x40;
        }
        int warpIndex = warpId - 2000000;
        Vector vector = new Vector<>();
        int length = TileMap.getInstance().warps[warpIndex].destinations.length;
        for (byte i = 0; i < length; i++) {
            ListItem item;
            (item = new ListItem()).value = TileMap.getInstance().warps[warpIndex].destinations[i];
            item.text = TileMap.getMapName(item.value);
            vector.addElement(item);
        }
        Menu.show("Chuy\u1ec3n \u0111\u1ebfn...", null, new Command(0, 172, -1), new Command(2, 173, -1), vector);
    }
}
