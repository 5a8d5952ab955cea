/*
 * Runs short-lived visual effects plus two screen overlays. Each Particle gets a numeric type that
 * picks its motion and sprite. update and draw then run on it every frame, and types 13, 14 and 1
 * remove themselves from GameScreen.particles when they finish or leave view. Static state holds a
 * pool of five floating texts; initTexts must run before spawn, updateTexts or renderTexts. It
 * also holds a focus marker that setTarget places, tickGlobal animates and renderTarget draws. All
 * type 12 leaves share one static wind direction, so they turn together.
 */
import javax.microedition.lcdui.Graphics;

public final class Particle {
	
	public int x, y, frame;
	/**
	 * type picks the behaviour. time of -1 marks an inactive particle for most types, and for
	 * types 13 and 14 it is also the drawn height. len is the rise per update for type 11 and the
	 * drawn width for types 13 and 14.
	 */
	private int type = -1, maxFrame, time = -1, len, dx, dy;
	/**
	 * Used as a wrapping 0..99 animation counter by types 1, 2 and 12, as the fall step by types 8
	 * to 10, and as the horizontal sway by type 11.
	 */
	private short anim = 0;
	/**
	 * Holds -1, 0 or 1 (calm) and is shared by every type 12 leaf.
	 */
	private static byte windDirection = 0;
	private static int focusX, focusY, focusCounter, focusFrame;
	public static boolean showFocus;
	private static String[] texts;
	/**
	 * Parallel arrays indexed by slot; a textTime of -1 marks the slot as free.
	 */
	private static int[] textX, textY, textDx, textDy, textTime, textColor, textShade;
	
	public static final void initTexts() {
		textX = new int[5];
		textY = new int[5];
		textDx = new int[5];
		textDy = new int[5];
		textTime = new int[5];
		textColor = new int[5];
		textShade = new int[5];
		texts = new String[5];
		// Every slot starts free, which is the state spawn looks for.
		for (int i = 0 ; i < 5 ; i++) textTime[i] = -1;
	}
	
	// takes the first free slot; the text is dropped when all five are in use
	public static final void spawn(String text, int color, int shadeColor, int x, int y, int stepX, int stepY) {
		int index = -1;
		for (int i = 0 ; i < 5 ; i++) {
			if (textTime[i] == -1) {
				index = i;
				break;
			}
		}
		if (index == -1) return;
		texts[index] = text;
		textX[index] = x;
		textY[index] = y;
		textDx[index] = stepX;
		textDy[index] = stepY;
		textTime[index] = 0;
		textColor[index] = color;
		textShade[index] = shadeColor;
	}
	
	public static final void updateTexts() {
		for (int i = 0 ; i < 5 ; i++) {
			if (textTime[i] == -1) continue;
			// Lifetime is measured in pixels travelled vertically. With stepY -3 the time reaches
			// 33 on the 11th update and the slot is freed. With stepY 0 it never advances, so the
			// slot stays taken.
			textTime[i] += Util.abs(textDy[i]);
			if (textTime[i] > 30) textTime[i] = -1;
			textX[i] += textDx[i];
			textY[i] += textDy[i];
		}
	}
	
	public static final void renderTexts(Graphics g) {
		for (int i = 0 ; i < 5 ; i++) {
			if (textTime[i] == -1) continue;
			Font2.drawText(g, texts[i], textX[i], textY[i], textColor[i], 0);
		}
	}
	
	/**
	 * The given time is kept, except for types 13 and 14, which replace it with a random height.
	 * frame starts at -1, so draw skips types 0 and 1 until their first update.
	 */
	public Particle(int x, int y, int type, int time) {
		this.x = x;
		this.y = y;
		this.type = type;
		frame = -1;
		anim = 0;
		this.time = time;
		switch (type) {
			case 0:
				maxFrame = 4;
				break;
			case 2:
				maxFrame = 2;
				anim = (short)Util.randomInt(0, 100);
				break;
			case 11:
				anim = (short)Util.randomInt(-5, 6);
				maxFrame = 3;
				len = Util.randomInt(1, 4);
				Util.randomInt(0, 100);
				break;
			case 12:
				maxFrame = 4;
				frame = Util.randomInt(0, 4);
				anim = (short)Util.randomInt(0, 100);
				dx = Util.randomInt(0, 3);
				dy = Util.randomInt(1, 3);
				break;
			case 13:
			case 14:
				// Drops scatter around the spawn point and get a negative dy, so the gravity in
				// update makes them arc up and then fall.
				this.x = Util.randomInt(x - 20, x + 20);
				this.y = Util.randomInt(y - 15, y + 10);
				dx = Util.randomInt(-2, 3);
				dy = Util.randomInt(-6, -1);
				len = Util.randomInt(1, 3);
				this.time = Util.randomInt(1, 3);
				frame = 0;
				maxFrame = 1;
				break;
			case 8:
			case 9:
			case 10:
				// frame keeps its -1 and update adds it to x, so these flakes drift one pixel left
				// per update while falling anim pixels.
				anim = (short)Util.randomInt(1, 3);
				break;
			case 1:
				// Plays through every frame of the death sprite once; see the removal in update.
				maxFrame = GameResources.deadEffectSprite.frameCount;
				break;
		}
	}
	
	/**
	 * Active particles first apply their type's motion. Then any particle outside the view range
	 * stops there, and types 13, 14 and 1 are dropped from the list. Only particles inside the
	 * range run the second switch.
	 */
	public final void update() {
		if (time != -1) {
			switch (type) {
				case 2:
					// Within the 0..99 counter, the frame steps at multiples of 13.
					if (anim % 13 == 0) frame++;
					if (frame >= maxFrame) frame = 0;
					anim++;
					if (anim >= 100) anim = 0;
					break;
				case 8:
				case 9:
				case 10:
					x += frame;
					y += anim;
					// A flake that leaves the area is respawned at random inside it. The area
					// spans one screen width each side of the character, one screen height above
					// and half a screen below, so a fixed set of flakes keeps covering the view.
					if (x < Character.getInstance().worldX - Screen.screenWidth || x > Character.getInstance().worldX + Screen.screenWidth || y > Character.getInstance().worldY + Screen.screenHeight/2 || y < Character.getInstance().worldY - Screen.screenHeight) {
						x = Util.randomInt(Character.getInstance().worldX - Screen.screenWidth, Character.getInstance().worldX + Screen.screenWidth);
						y = Util.randomInt(Character.getInstance().worldY - Screen.screenHeight, Character.getInstance().worldY + Screen.screenHeight/2);
					}
					break;
				case 11:
					// Type 11 uses time as its wrapping counter; the frame advances every third
					// tick.
					time++;
					if (time >= 100) time = 0;
					if (time % 3 == 0) frame++;
					if (frame >= maxFrame) frame = 0;
					x += anim;
					// The sway counts toward zero and then flips sign. Starting at 3, x moves by
					// 3, 2, 1, then -5, -4 and so on. A dust mote that starts at 0 never sways.
					if (anim > 0) {
						anim--;
						if (anim == 0) anim = -5;
					} else if (anim < 0) {
						anim++;
						if (anim == 0) anim = 5;
					}
					y -= len;
					if (y < Character.getInstance().worldY - Screen.screenHeight || y > Character.getInstance().worldY + Screen.screenHeight/2 || x < Character.getInstance().worldX - Screen.screenWidth || x > Character.getInstance().worldX + Screen.screenWidth) {
						x = Util.randomInt(Character.getInstance().worldX - Screen.screenWidth, Character.getInstance().worldX + Screen.screenWidth);
						y = Util.randomInt(Character.getInstance().worldY - Screen.screenHeight, Character.getInstance().worldY + Screen.screenHeight/2);
					}
					break;
				case 12:
					anim++;
					if (anim >= 100) anim = 0;
					if (anim % 3 == 0) frame++;
					if (frame >= maxFrame) frame = 0;
					// While calm, a leaf may pick a new shared direction on frames where
					// frameCounter is a multiple of 500, with a dx of matching sign. While windy,
					// multiples of 1000 reset it to calm.
					if (windDirection == 0) {
						if (GameCanvas.frameCounter % 500 == 0) {
							windDirection = (byte)Util.randomInt(-1, 2);
							if (windDirection < 0) dx = Util.randomInt(-4, 1);
							else if (windDirection > 0) dx = Util.randomInt(1, 5);
							if (windDirection != 0) dy = Util.randomInt(1, 3);
						}
					} else {
						if (GameCanvas.frameCounter % 1000 == 0)
							windDirection = 0;
					}
					// Keeps each leaf's horizontal step pointing with the shared wind.
					if (windDirection < 0 && dx > 0 || windDirection > 0 && dx < 0)
						dx = -dx;
					y += dy;
					x += dx;
					// Out of the area in calm weather, the leaf stops where it is. In wind it
					// reappears in a band above the visible area and blows back in.
					if (x < Character.getInstance().worldX - Screen.screenWidth || x > Character.getInstance().worldX + Screen.screenWidth || y > Character.getInstance().worldY + Screen.screenHeight/2 || y < Character.getInstance().worldY - (Screen.screenHeight << 1)) {
						if (windDirection == 0) {
							dy = 0;
							dx = 0;
							break;
						}
						x = Util.randomInt(Character.getInstance().worldX - Screen.screenWidth, Character.getInstance().worldX + Screen.screenWidth);
						y = Util.randomInt(Character.getInstance().worldY - Screen.screenHeight - Screen.viewRangeY, Character.getInstance().worldY - Screen.screenHeight);
					} else {
						// A stopped leaf back inside the area restarts. Wind of -1 gives a
						// leftward-or-still step; any other value, calm included, gives a
						// rightward one.
						if (dx == 0 && dy == 0) {
							if (windDirection < 0) {
								dx = Util.randomInt(-3, 1);
								dy = Util.randomInt(1, 3);
							} else {
								dx = Util.randomInt(1, 4);
								dy = Util.randomInt(1, 3);
							}
						}
					}
					break;
			}
		}
		if (x < Character.getInstance().worldX - Screen.viewRangeX || x > Character.getInstance().worldX + Screen.viewRangeX || y < Character.getInstance().worldY - Screen.viewRangeY || y > Character.getInstance().worldY + Screen.viewRangeY) {
			if (type == 13 || type == 14 || type == 1) {
				GameScreen.particles.removeElement(this);
			}
			return;
		}
		switch (type) {
			case 0:
				if (time == -1) break;
				frame++;
				if (frame >= maxFrame) frame = 0;
				break;
			case 1:
				if (time == -1) break;
				// Here type is always 1, so the frame steps every third tick.
				if (anim % (type == 1 ? 3 : 2) == 0) frame++;
				anim++;
				if (anim >= 100) anim = 0;
				// After the last frame the effect deactivates and removes itself, so it plays
				// once.
				if (frame >= maxFrame) {
					frame = -1;
					time = -1;
					anim = 0;
					GameScreen.particles.removeElement(this);
				}
				break;
			case 13:
			case 14:
				x += dx;
				y += dy;
				// Gravity: a drop starting at dy -4 climbs 4+3+2+1 = 10 pixels before it falls.
				dy += 1;
				// A drop ends on a tile with flag 8 or once it falls a third of a screen below the
				// character.
				if (TileMap.hasTileFlag(x, y, 8) || y >= Character.getInstance().worldY + (Screen.screenHeight / 3)) {
					time = -1;
					GameScreen.particles.removeElement(this);
				}
				break;
		}
	}
	
	public final void draw(Graphics g) {
		// Skips anything out of range, with the top edge using cameraOffsetY. For types other than
		// 8 to 10 it also skips frames outside 0..maxFrame-1. Types 8 to 10 are exempt because
		// their frame is the -1 drift step.
		if (x < Character.getInstance().worldX - Screen.viewRangeX || x > Character.getInstance().worldX + Screen.viewRangeX || y < Character.getInstance().worldY - Screen.cameraOffsetY || y > Character.getInstance().worldY + Screen.viewRangeY || (type < 8 || type > 10) && (frame < 0 || frame >= maxFrame)) return;
		if (time != -1) {
			switch (type) {
				case 9:
				case 8:
					// Types 8 and 9 use snow frames 0 and 1 at world coordinates. Type 10 uses
					// frame 2 and is shifted by the camera.
					GameResources.snowSprite.drawFrame(type - 8, this.x, this.y, 0, 0, g);
					break;
				case 11:
					GameResources.dustSprite.drawFrame(frame, this.x, this.y, 0, 0, g);
					break;
				case 12:
					GameResources.leafSprite.drawFrame(frame, x, y, 0, 0, g);
					break;
				case 10:
					GameResources.snowSprite.drawFrame(type - 8, this.x - GameScreen.getInstance().cameraX, this.y - GameScreen.getInstance().cameraY, 0, 0, g);
					break;
			}
		}
		switch (type) {
			case 0:
				if (time == -1) break;
				ImageBank.drawSprite(g, 1008 + frame, x, y, 0, 33);
				break;
			case 1:
				if (time == -1) break;
				GameResources.deadEffectSprite.drawFrame(frame, x, y, 0, 33, g);
				break;
			case 13:
			case 14:
				if (time == -1) break;
				g.setColor(0xD61D04);
				// A drop is drawn as a red bar len wide and time tall.
				g.fillRect(x, y, len, time);
				break;
		}
	}

	/**
	 * -1 values are sentinels read by renderTarget.
	 */
	public static void setTarget(int x, int y) {
		focusX = x;
		focusY = y;
	}

	/**
	 * The counter wraps at 100 and the frame steps every third tick, cycling through the focus
	 * sprite.
	 */
	public static void tickGlobal() {
		if (!showFocus) return;
		focusCounter++;
		if (focusCounter == 100) focusCounter = 0;
		if (focusCounter % 3 == 0) {
			focusFrame++;
		}
		if (focusFrame >= GameResources.focusSprite.frameCount) {
			focusFrame = 0;
		}
	}

	/**
	 * Has three cases. Both coordinates at -1 puts the marker over the player character, whatever
	 * showFocus is. focusY alone at -1 marks the list entry at targetIndex and draws its info
	 * panel. Otherwise the marker goes at focusX and focusY.
	 */
	public static void renderTarget(Graphics g) {
		if (focusX == -1 && focusY == -1) {
			GameResources.focusSprite.drawFrame(focusFrame, Character.getInstance().worldX, Character.getInstance().worldY - Character.getInstance().bodyHeight - 1, 0, 33, g);
			return;
		}
		if (!showFocus || ListEntry.targetIndex == -1) return;
		if (focusY == -1) {
			if (ListEntry.targetIndex >= ListEntry.entries.size()) return;
			ListEntry e = (ListEntry)ListEntry.entries.elementAt(ListEntry.targetIndex);
			GameResources.focusSprite.drawFrame(focusFrame, e.worldX, e.worldY - e.bodyHeight - 1, 0, 33, g);
			// The panel sits 80 pixels from the right edge and is pushed below the minimap when
			// one is shown. Subtracting the translation draws it in screen space.
			int x = Screen.screenWidth - 80;
			int y = 5;
			if (TileMap.minimapMode > 0) {
				y += TileMap.minimapHeight;
			}
			if (GameCanvas.currentScreen != LoginScreen.instance)
				g.drawImage(GameResources.avatarInfo1Image, x - g.getTranslateX(), y - g.getTranslateY(), 0);
			switch (e.entityType) {
				case 0:
					int hx = x + (GameResources.avatarInfo1Image.getWidth() >> 1) - 6;
					int hy = y + (GameResources.avatarInfo1Image.getHeight() >> 1) - 7;
					Character player = null;
					try {
						// If the entry is not in GameScreen.players, indexOf gives -1 and
						// elementAt throws, so only the panel background is drawn.
						player = (Character)GameScreen.players.elementAt(GameScreen.players.indexOf(e));
					} catch (Exception _ex) {return;}
					if (Character.helmetSprite != -1) {
						ImageBank.drawSprite(g, Character.helmetSprite, hx - g.getTranslateX(), hy - g.getTranslateY(), 0, 0);
					}
					if (Character.weaponSprites[player.gender] != -1) {
						ImageBank.drawSprite(g, Character.weaponSprites[player.gender], hx + Character.weaponOffsetX - g.getTranslateX(), hy + 14 + Character.weaponOffsetY - g.getTranslateY(), 0, 0);
					}
					if (player.hairSprite != -1) {
						ImageBank.drawSprite(g, Character.extraSprites[player.hairSprite][0], hx + Character.extraSprites[player.hairSprite][1] - g.getTranslateX(), hy + 14 + Character.extraSprites[player.hairSprite][2] - g.getTranslateY(), 0, 0);
					}
					// Text is white on backdrop type 4, black otherwise.
					Font2.drawSmallText(g, player.name, x + GameResources.avatarInfo1Image.getWidth() + 2 - g.getTranslateX(), y - g.getTranslateY(), TileMap.backdropType == 4 ? 0xFFFFFF : 0, 0);
					Font2.drawSmallText(g, "Cấp: " + player.level, x + GameResources.avatarInfo1Image.getWidth() + 2 - g.getTranslateX(), y + 15 - g.getTranslateY(), TileMap.backdropType == 4 ? 0xFFFFFF : 0, 0);
					break;
				case 1:
					if (e.entityIndex >= GameScreen.monsters.length || e.entityIndex < 0) return;
					g.drawRegion(GameScreen.monsters[e.entityIndex].images[0], GameScreen.monsters[e.entityIndex].portraitX, GameScreen.monsters[e.entityIndex].portraitY, 19, 19, 0, x + (GameResources.avatarInfo1Image.getWidth() >> 1) - g.getTranslateX(), y + (GameResources.avatarInfo1Image.getHeight() >> 1) - g.getTranslateY(), 3);
					int textX = x + GameResources.avatarInfo1Image.getWidth() + 2 - g.getTranslateX();
					int textY = y - g.getTranslateY();
					Font2.drawSmallText(g, GameScreen.monsters[e.entityIndex].name, textX, textY, TileMap.backdropType == 4 ? 0xFFFFFF : 0, 0);
					g.setColor(0);
					g.fillRect(textX, textY + 15, 45, 5);
					// A second bar is drawn in world space above the monster itself.
					g.fillRect(GameScreen.monsters[e.entityIndex].worldX - 20, GameScreen.monsters[e.entityIndex].worldY - GameScreen.monsters[e.entityIndex].bodyHeight - 18, 40, 3);
					g.setColor(0xD61D04);
					// Fill width is 43 * hp / templateId, multiplied before dividing so integer
					// division keeps detail. hp 50 with templateId 100 gives 21 pixels.
					g.fillRect(textX + 1, textY + 16, 43 * GameScreen.monsters[e.entityIndex].hp/GameScreen.monsters[e.entityIndex].templateId, 3);
					g.fillRect(GameScreen.monsters[e.entityIndex].worldX - 20, GameScreen.monsters[e.entityIndex].worldY - GameScreen.monsters[e.entityIndex].bodyHeight - 18, 40 * GameScreen.monsters[e.entityIndex].hp/GameScreen.monsters[e.entityIndex].templateId, 3);
					Font2.drawSmallText(g, "Cấp: " + GameScreen.monsters[e.entityIndex].level, textX, textY + 15 + 5, TileMap.backdropType == 4 ? 0xFFFFFF : 0, 0);
					break;
				case 2:
					if (e.entityIndex >= TileMap.getInstance().npcs.length) return;
					ImageBank.drawSprite(g, Npc.frameData[TileMap.getInstance().npcs[e.entityIndex].templateId][0], x + (GameResources.avatarInfo1Image.getWidth() >> 1) - g.getTranslateX(), y + (GameResources.avatarInfo1Image.getHeight() >> 1) - g.getTranslateY(), 0, 3);
					// Anchor 17 is HCENTER|TOP, so each name line is centred 25 pixels from the
					// right edge, 15 pixels apart.
					textX = Screen.screenWidth - 25 - g.getTranslateX();
					for (int i = 0, n = TileMap.getInstance().npcs[e.entityIndex].nameLines.length ; i < n ; i++) {
						Font2.drawSmallText(g, TileMap.getInstance().npcs[e.entityIndex].nameLines[i], textX, y - g.getTranslateY() + i * 15, TileMap.backdropType == 4 ? 0xFFFFFF : 0, 17);
					}
					break;
			}
		} else {
			GameResources.focusSprite.drawFrame(focusFrame, focusX, focusY, 0, 33, g);
		}
	}

	
}
