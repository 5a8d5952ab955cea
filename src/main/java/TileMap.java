/*
 * Loads one map from the bundled resource "/data/<mapId>" into per-cell arrays of base tile ids,
 * overlay ids and bit flags, along with two object layers, warps, NPCs and monster spawns. From
 * that data it draws a backdrop, the tile and overlay layers, and a scaled-down minimap. One
 * lazily created instance holds the per-map arrays, while most camera, minimap and image state is
 * static and shared with GameScreen, Character and the resource classes. loadMap must run before
 * the draw methods have tiles to show. Each frame, updateAnimations advances the frame indexes
 * that drawTiles and drawOverlay read, and updateCamera picks a minimap target that smoothCamera
 * eases the scroll toward before drawMinimap uses it. World tiles are 32 pixels and minimap tiles
 * 4, so shifting a world coordinate right by 3 gives its minimap coordinate.
 */
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMap {
    public String mapName = "";
    /**
     * Map size in tiles; loadMap reads each one from the resource as a single unsigned byte, so a
     * well-formed map is at most 255 by 255.
     */
    public int widthTiles;
    public int heightTiles;
    /**
     * Map width in pixels at 32 pixels per tile, so 40 tiles give 1280.
     */
    public int widthPixels;
    /**
     * Indexes into the animation tables below; updateAnimations advances and wraps them, and
     * drawTiles and drawOverlay read them.
     */
    private int torchFrame;
    private int waterFrame;
    private int flowerFrame;
    /**
     * Minimap cursor in minimap pixels; the pair -1, -1 tells updateCamera that the cursor has not
     * been placed yet.
     */
    public int minimapCursorX = -1;
    public int minimapCursorY = -1;
    /**
     * Torch cells in the overlay sheet; each id appears twice, and torchFrame steps on every call,
     * so each cell stays on screen for two calls.
     */
    private static int[] torchTiles = new int[] {
        12, 12, 13, 13, 14, 14
    };
    /**
     * Tree cells for overlay id 6. They are indexed by flowerFrame, which wraps at
     * flowerTiles.length, so both tables must keep the same length.
     */
    private static int[] treeTiles = new int[] {
        6, 15, 16
    };
    /**
     * Water cells for base tile 68 (and 69 in waterTilesB). Both tables are indexed by waterFrame,
     * which wraps at waterTilesB.length, so the two must stay the same length.
     */
    private static int[] waterTilesA = new int[] {
        68, 92
    };
    private static int[] waterTilesB = new int[] {
        69, 93
    };
    /**
     * Cells drawn in turn for base tile 87, indexed by flowerFrame.
     */
    private static int[] flowerTiles = new int[] {
        87, 88, 104
    };
    /**
     * Minimap image built by loadMap at 4 pixels per tile; it is rebuilt only for maps other than
     * 100.
     */
    public static Image minimapImage;
    /**
     * Backdrop strips chosen per map. loadMap clears all five first and loads at most one, and
     * drawBackground returns early when the strip its backdropType needs is null.
     */
    public static Image thuyImage;
    public static Image hoaImage;
    public static Image thoImage;
    public static Image vanLangImage;
    public static Image langImage;
    /**
     * Map objects: drawTiles draws index 0 behind the base tiles, and drawOverlay draws index 1
     * over the overlay layer.
     */
    private MapObject[][] objectLayers = new MapObject[2][];
    /**
     * Base tile id per cell in row-major order, index = row * widthTiles + column; the drawing
     * code skips 255 and -1.
     */
    private short[] tileIds;
    /**
     * Overlay id per cell in the same layout; 255 means no overlay.
     */
    private short[] overlayIds;
    /**
     * Bit flags per cell in the same layout. loadMap builds them from the base tile ids, two
     * neighbour rules and the warp indexes; getTileFlags and hasTileFlag query them.
     */
    private int[] tileFlags;
    /**
     * Warps in resource order; warpSprites and the warp index stored in tileFlags use the same
     * positions.
     */
    public Packet2[] warps;
    public Npc[] npcs;
    /**
     * Positions of the three title-screen clouds; drawBackground centres each cloud image on its
     * position.
     */
    public static int[] cloudX;
    public static int[] cloudY;
    /**
     * One animated sprite per warp, placed 16 pixels right of the warp tile's left edge and 5
     * pixels below its top.
     */
    private Particle[] warpSprites;
    /**
     * Background stars, created only by the first getInstance call and only if the player is
     * logged in at that moment.
     */
    private Particle[] stars;
    /**
     * Map that loadMap reads. It starts at 100, a map for which loadMap reads no monsters and
     * keeps the previous minimap.
     */
    public static int mapId = 100;
    public static int[] palette = new int[] {
        8971503, 1447195, 0
    };
    /**
     * Passed to the background clear in drawBackground. Only maps 6 and 101 set it, to 1, so other
     * maps keep whatever value it held before.
     */
    private static byte paletteIndex;
    /**
     * Selects the scene branch in drawBackground; loadMap sets it per map, and it starts at 5.
     */
    public static byte backdropType = 5;
    private static TileMap instance;
    /**
     * Minimap scroll state. updateCamera writes the targets, smoothCamera moves the scroll toward
     * them, and the smoothVel fields carry the leftover fraction between calls in sixteenths of a
     * pixel.
     */
    public static int minimapTargetY;
    public static int minimapScrollY;
    private static int smoothVelY;
    private static int smoothDeltaY;
    public static int minimapTargetX;
    public static int minimapScrollX;
    private static int smoothVelX;
    private static int smoothDeltaX;
    /**
     * Size of the mode-1 minimap window. loadMap caps it at 100 by 100 and at the size of the
     * minimap image.
     */
    public static int minimapWidth;
    public static int minimapHeight;
    /**
     * Top-left corner of the mode-1 window; loadMap places it 2 pixels from the right edge of the
     * screen and 1 pixel from the top.
     */
    private static int minimapX;
    private static int minimapY;
    /**
     * 0 hides the minimap. 1 shows a clipped window that follows the player. 2 draws the whole
     * image unclipped, with the cursor, monster markers and hover labels.
     */
    public static int minimapMode = 1;

    /**
     * Creates the instance on the first call and returns the same one afterwards.
     */
    public static TileMap getInstance() {
        if(instance == null) {
            instance = new TileMap();
            if(GameScreen.isLoggedIn && instance.stars == null) {
                // There are (screenWidth + screenHeight) >> 3 stars, so a 240 by 320 screen gives
                // 560 >> 3 = 70. They are spread from 0 to screenWidth + 20 across and over the
                // screen height.
                instance.stars = new Particle[(Screen.screenWidth + Screen.screenHeight) >> 3];
                for(short index = 0; index < instance.stars.length; ++index) {
                    instance.stars[index] = new Particle(Util.randomInt(0, Screen.screenWidth + 20), Util.randomInt(0, Screen.screenHeight), 2, 0);
                    // Each star's x is bumped to an odd value and each y to an even one.
                    if(instance.stars[index].x % 2 == 0) {
                        ++instance.stars[index].x;
                    }
                    if(instance.stars[index].y % 2 != 0) {
                        ++instance.stars[index].y;
                    }
                }
            }
        }
        return instance;
    }

    /**
     * Computes only the minimap scroll target; smoothCamera applies it. Nothing happens while the
     * minimap mode is 0 or settings[0][6] is 1.
     */
    public static void updateCamera() {
        if(minimapMode == 0 || GameScreen.settings[0][6] == 1) {
            return;
        }
        if(minimapMode == 1) {
            // Player position in minimap pixels; 32-pixel world tiles shrink to 4 pixels, a factor
            // of 8.
            minimapTargetX = (Character.getInstance().worldX >> 3);
            minimapTargetY = (Character.getInstance().worldY >> 3);
            // Near the map's right end the window is pinned so the map's last column sits at its
            // right edge. Otherwise the player is kept at half the width minus a sixth of it per
            // unit of facing. Example: width 60 and facing 1 give an offset of 30 - 10 = 20, so a
            // player at minimap x 100 makes the target 80, and a player below 20 pins the target
            // to 0.
            if(minimapTargetX > (getInstance().widthTiles << 2) - (minimapWidth >> 1)) {
                minimapTargetX = (getInstance().widthTiles << 2) - minimapWidth;
            } else if(minimapTargetX < (minimapWidth >> 1) - (minimapWidth / 6) * Character.getInstance().facing) {
                minimapTargetX = 0;
            } else {
                minimapTargetX -= (minimapWidth >> 1) - (minimapWidth / 6) * Character.getInstance().facing;
            }
            // Vertically the player sits three quarters of the way down the window: height 64
            // keeps 48 pixels above the player. The top is clamped to 0 first and the bottom to
            // the map's end last.
            if(minimapTargetY < (minimapHeight / 4) * 3) {
                minimapTargetY = 0;
            } else {
                minimapTargetY -= (minimapHeight / 4) * 3;
            }
            if(minimapTargetY > (getInstance().heightTiles << 2) - minimapHeight) {
                minimapTargetY = (getInstance().heightTiles << 2) - minimapHeight;
            }
        } else {
            // In full-map mode the target is not recomputed here, only clamped so a screen-sized
            // view stays inside the map. It is pinned to 0 on any axis where the map fits on
            // screen.
            int mapWidth;
            if((mapWidth = getInstance().widthTiles << 2) <= Screen.screenWidth) {
                minimapTargetX = 0;
            } else if(minimapTargetX > mapWidth - Screen.screenWidth) {
                minimapTargetX = (getInstance().widthTiles << 2) - Screen.screenWidth;
            } else if(minimapTargetX < 0) {
                minimapTargetX = 0;
            }
            if(minimapTargetY < 0) {
                minimapTargetY = 0;
            }
            if(getInstance().heightTiles << 2 <= Screen.screenHeight) {
                minimapTargetY = 0;
            } else if(minimapTargetY > (getInstance().heightTiles << 2) - Screen.screenHeight) {
                minimapTargetY = (getInstance().heightTiles << 2) - Screen.screenHeight;
            }
            // The first full-map view places the cursor Screen.centerX across and half the minimap
            // image height down from the target.
            if(getInstance().minimapCursorX == -1 && getInstance().minimapCursorY == -1) {
                getInstance().minimapCursorX = minimapTargetX + Screen.centerX;
                getInstance().minimapCursorY = minimapTargetY + (minimapImage.getHeight() >> 1);
            }
        }
    }

    /**
     * Eases the scroll about a quarter of the remaining gap per call. The gap is multiplied by 4
     * into sixteenths, added to the carried remainder, whole pixels are taken with >> 4, and the
     * low 4 bits are kept. Example: target 80 and scroll 0 move 320 >> 4 = 20 pixels to 20, then
     * 240 >> 4 = 15 to 35. A gap of 1 builds up 4, 8, 12 and 16 and moves on the fourth call.
     */
    public static void smoothCamera() {
        if(minimapMode == 0 || GameScreen.settings[0][6] == 1) {
            return;
        }
        switch(minimapMode) {
        case 1:
            // When the whole map fits inside the window in both directions, the scroll is left
            // where it is.
            if(getInstance().widthTiles << 2 < minimapWidth && getInstance().heightTiles << 2 < minimapHeight) {
                break;
            }
            if(minimapScrollY != minimapTargetY) {
                smoothDeltaY = minimapTargetY - minimapScrollY << 2;
                smoothVelY += smoothDeltaY;
                minimapScrollY += smoothVelY >> 4;
                // Keeping the low 4 bits also works for negative sums, because >> rounds toward
                // minus infinity: a sum of -12 moves one pixel back and keeps 4.
                smoothVelY &= 15;
            }
            if(minimapScrollX != minimapTargetX) {
                smoothDeltaX = minimapTargetX - minimapScrollX << 2;
                smoothVelX += smoothDeltaX;
                minimapScrollX += smoothVelX >> 4;
                smoothVelX &= 15;
            }
            break;
        case 2:
            // Mode 2 jumps straight to the target.
            minimapScrollY = minimapTargetY;
            minimapScrollX = minimapTargetX;
            break;
        default:
            break;
        }
    }

    /**
     * Display name for a map id; ids without a case, such as 100 and 101, give an empty string.
     */
    public static String getMapName(int mapIndex) {
        switch(mapIndex) {
        case 0:
            return "Làng Đông";
        case 1:
            return "Làng Tây";
        case 2:
            return "Văn Lang";
        case 3:
            return "Chu Diên(Kim)";
        case 4:
            return "Phúc Lộc(Mộc)";
        case 5:
            return "Lục Hải(Thủy)";
        case 6:
            return "Bình Văn(Hỏa)";
        case 7:
            return "Vũ Định(Thổ)";
        case 8:
            return "Khu an toàn";
        case 9:
            return "Đấu team";
        case 10:
            return "Khu an toàn";
        case 11:
            return "Văn chấn";
        case 12:
            return "Thủy Long động";
        default:
            return "";
        }
    }

    /**
     * Switches to the map in mapId. It picks the backdrop image and type, creates weather
     * particles, then parses the map resource in a fixed order: size, base tiles, overlay regions,
     * single overlays, back objects, front objects, warps, NPCs and monster spawns. Last it builds
     * the minimap. An exception stops parsing where it happened and is only printed, so fields
     * assigned after that point keep what they had.
     */
    public final void loadMap() {
        // Only one backdrop image is held at a time; the other four are released before the switch
        // loads the one needed.
        thuyImage = null;
        hoaImage = null;
        thoImage = null;
        vanLangImage = null;
        langImage = null;
        switch(mapId) {
        case 0:
            backdropType = 1;
            langImage = Util.loadImage("/Image/lang.png");
            break;
        case 1:
            backdropType = 1;
            langImage = Util.loadImage("/Image/lang.png");
            break;
        case 2:
            vanLangImage = Util.loadImage("/Image/vanlang.png");
            backdropType = 3;
            break;
        case 3:
            thuyImage = Util.loadImage("/Image/thuy.png");
            backdropType = 2;
            break;
        case 4:
            langImage = Util.loadImage("/Image/lang.png");
            backdropType = 5;
            break;
        case 5:
        case 12:
            thuyImage = Util.loadImage("/Image/thuy.png");
            backdropType = 2;
            break;
        case 6:
        case 101:
            hoaImage = Util.loadImage("/Image/hoa.png");
            paletteIndex = 1;
            backdropType = 4;
            break;
        case 7:
        case 11:
        case 100:
            thoImage = Util.loadImage("/Image/tho.png");
            backdropType = 0;
            break;
        case 8:
            vanLangImage = Util.loadImage("/Image/vanlang.png");
            backdropType = 3;
            break;
        case 9:
            vanLangImage = Util.loadImage("/Image/vanlang.png");
            backdropType = 3;
            break;
        case 10:
            vanLangImage = Util.loadImage("/Image/vanlang.png");
            backdropType = 3;
            break;
        default:
            break;
        }
        this.mapName = getMapName(mapId);
        // Weather particles live in GameScreen. Map 4 fills listItems with 50 particles around the
        // player, using 12 as the third constructor argument. Map 5 fills the three rows of grid
        // with 50 each across the screen, using 8, 9 and 10. Maps 6 and 101 use 11, and every
        // other map leaves both null.
        GameScreen.grid = null;
        GameScreen.listItems = null;
        switch(mapId) {
        case 4:
            GameScreen.listItems = new Particle[50];
            for(byte index = 0; index < 50; ++index) {
                GameScreen.listItems[index] = new Particle(Util.randomInt(Character.getInstance().worldX - Screen.centerX, Character.getInstance().worldX + Screen.centerX), Util.randomInt(Character.getInstance().worldY - Screen.screenHeight, Character.getInstance().worldY + Screen.screenHeight), 12, 0);
            }
            break;
        case 5:
            GameScreen.grid = new Particle[3][50];
            for(byte layer = 0; layer < GameScreen.grid.length; ++layer) {
                for(byte index = 0; index < 50; ++index) {
                    GameScreen.grid[layer][index] = new Particle(Util.randomInt(0, Screen.screenWidth), Util.randomInt(0, Screen.screenHeight), layer + 8, 0);
                }
            }
            break;
        case 6:
        case 101:
            GameScreen.listItems = new Particle[50];
            for(byte index = 0; index < 50; ++index) {
                GameScreen.listItems[index] = new Particle(Util.randomInt(Character.getInstance().worldX - Screen.centerX, Character.getInstance().worldX + Screen.centerX), Util.randomInt(Character.getInstance().worldY - Screen.screenHeight, Character.getInstance().worldY + Screen.screenHeight), 11, 0);
            }
            break;
        default:
            break;
        }
        // Clears the old map's arrays and monsters before reading. warps is not part of this reset
        // and is replaced only once the warp section has been read.
        this.tileIds = null;
        this.overlayIds = null;
        this.tileFlags = null;
        this.objectLayers = null;
        GameScreen.monsters = new Monster[0];
        this.npcs = null;
        this.warpSprites = null;
        try {
            // The resource is looked up by absolute path through the String class.
            // DataInputStream.read returns each byte as 0 to 255, or -1 once the data ends.
            DataInputStream stream = new DataInputStream("".getClass().getResourceAsStream(new StringBuffer().append("/data/").append(mapId).toString()));
            this.widthTiles = stream.read();
            this.heightTiles = stream.read();
            this.widthPixels = this.widthTiles << 5;
            this.tileIds = new short[this.widthTiles * this.heightTiles];
            this.overlayIds = new short[this.widthTiles * this.heightTiles];
            this.tileFlags = new int[this.widthTiles * this.heightTiles];
            this.objectLayers = new MapObject[2][];
            // Base tiles are one byte per cell in row-major order. The switch sorts ids into flag
            // 8, 16 or 32, with 4 for everything else; a -1 read also gets 4.
            for(int tile = 0; tile < this.widthTiles * this.heightTiles; ++tile) {
                this.tileIds[tile] = ((short)stream.read());
                if(this.tileIds[tile] != -1) {
                    int flag;
                    switch(this.tileIds[tile]) {
                    case 1:
                    case 4:
                    case 5:
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 16:
                    case 19:
                    case 20:
                    case 26:
                    case 29:
                    case 38:
                    case 41:
                    case 48:
                    case 52:
                    case 53:
                    case 55:
                    case 76:
                    case 96:
                    case 97:
                    case 101:
                    case 102:
                        flag = 8;
                        break;
                    case 8:
                    case 23:
                    case 32:
                    case 46:
                    case 57:
                    case 78:
                        flag = 16;
                        break;
                    case 9:
                    case 24:
                    case 33:
                    case 47:
                    case 56:
                    case 77:
                        flag = 32;
                        break;
                    default:
                        flag = 4;
                        break;
                    }
                    this.tileFlags[tile] |= flag;
                    // If this cell and the one up and to the left both carry flag 32, the cell to
                    // the left gets flag 128. tile > widthTiles keeps the up-left index at 0 or
                    // above, and tile % widthTiles != 0 keeps the left cell in the same row.
                    // Example with width 10: cells 25 and 14 both carrying 32 mark cell 24.
                    if(tile > this.widthTiles && tile % this.widthTiles != 0 && (this.tileFlags[tile] & 32) == 32 && (this.tileFlags[tile - this.widthTiles - 1] & 32) == 32) {
                        this.tileFlags[tile - 1] |= 128;
                    }
                    // If this cell and the one up and to the right both carry flag 16, the cell to
                    // the right is set to 256. The row test rejects the last column, where tile -
                    // widthTiles + 1 lands at the start of this same row. The right cell has not
                    // been read yet, so its flags are still 0 and the plain assignment acts like
                    // an OR; its own flag is OR'd in on the next pass. Example with width 10:
                    // cells 24 and 15 mark cell 25.
                    if(tile >= this.widthTiles && (this.tileFlags[tile] & 16) == 16 && (tile - this.widthTiles + 1) / this.widthTiles != tile / this.widthTiles && (this.tileFlags[tile - this.widthTiles + 1] & 16) == 16) {
                        this.tileFlags[tile + 1] = 256;
                    }
                } else {
                    this.tileFlags[tile] |= 4;
                }
                // Every cell starts with no overlay (255) before the overlay sections fill some
                // in.
                this.overlayIds[tile] = 255;
            }
            // rectangular overlay regions: column, row, width, height, then one id per tile
            int column;
            // A column byte of 255 ends the region list. Any id of 60 or more, other than 255, is
            // stored minus 61 with flag 64 set on the cell: 70 becomes 9, and 60 becomes -1, which
            // drawOverlay leaves undrawn.
            while((column = stream.read()) != 255) {
                int row = stream.read();
                int regionWidth = stream.read();
                int regionHeight = stream.read();
                for(int tileY = row; tileY < row + regionHeight; ++tileY) {
                    for(int tileX = column; tileX < column + regionWidth; ++tileX) {
                        this.overlayIds[tileY * this.widthTiles + tileX] = ((short)stream.read());
                        if(this.overlayIds[tileY * this.widthTiles + tileX] != 255 && this.overlayIds[tileY * this.widthTiles + tileX] >= 60) {
                            this.overlayIds[tileY * this.widthTiles + tileX] -= 61;
                            this.tileFlags[tileY * this.widthTiles + tileX] |= 64;
                        }
                    }
                }
            }
            // single overlay tiles: column, row, id
            while((column = stream.read()) != 255) {
                int row = stream.read();
                this.overlayIds[row * this.widthTiles + column] = ((short)stream.read());
                // Same rule for ids of 60 and above as in the regions; this list also ends at a
                // column byte of 255.
                if(this.overlayIds[row * this.widthTiles + column] != 255 && this.overlayIds[row * this.widthTiles + column] >= 60) {
                    this.overlayIds[row * this.widthTiles + column] -= 61;
                    this.tileFlags[row * this.widthTiles + column] |= 64;
                }
            }
            // Object records are type, x and y bytes. A type of 254 or 255 ends the layer, and the
            // Vector is then copied into a fixed array for drawing.
            Vector backObjects = new Vector();
            while(true) {
                int objectType;
                if((objectType = stream.read()) == 254) {
                    objectType = 255;
                }
                if(objectType == 255) {
                    break;
                }
                int objectX = stream.read();
                int objectY = stream.read();
                backObjects.addElement(new MapObject(objectType, objectX, objectY));
            }
            this.objectLayers[0] = new MapObject[backObjects.size()];
            for(int index = 0; index < this.objectLayers[0].length; ++index) {
                this.objectLayers[0][index] = ((MapObject)backObjects.elementAt(index));
            }
            // The front layer uses the same record format and terminators as the back layer.
            Vector frontObjects = new Vector();
            while(true) {
                int objectType;
                if((objectType = stream.read()) == 254) {
                    objectType = 255;
                }
                if(objectType == 255) {
                    break;
                }
                int objectX = stream.read();
                int objectY = stream.read();
                frontObjects.addElement(new MapObject(objectType, objectX, objectY));
            }
            this.objectLayers[1] = new MapObject[frontObjects.size()];
            for(int index = 0; index < this.objectLayers[1].length; ++index) {
                this.objectLayers[1][index] = ((MapObject)frontObjects.elementAt(index));
            }
            // Warp section: a signed count byte, then for each warp its x, y, a destination count
            // and that many destination bytes, all read as signed bytes.
            byte warpCount = stream.readByte();
            this.warps = new Packet2[warpCount];
            this.warpSprites = new Particle[warpCount];
            for(byte warpIndex = 0; warpIndex < warpCount; ++warpIndex) {
                byte warpX = stream.readByte();
                byte warpY = stream.readByte();
                byte destinationCount;
                byte[] destinations = new byte[destinationCount = stream.readByte()];
                for(byte index = 0; index < destinationCount; ++index) {
                    destinations[index] = stream.readByte();
                }
                this.warps[warpIndex] = new Packet2(this, warpX, warpY, destinations);
                // The sprite position comes from the tile coordinates stored on the Packet2,
                // converted to pixels at 32 per tile.
                this.warpSprites[warpIndex] = new Particle((this.warps[warpIndex].tileX << 5) + 16, (this.warps[warpIndex].tileY << 5) + 5, 0, 0);
                // the warp's tile carries its index offset by 2000000
                this.tileFlags[this.warps[warpIndex].tileY * this.widthTiles + this.warps[warpIndex].tileX] |= warpIndex + 2000000;
            }
            // The NPC count and each NPC's first two values are unsigned bytes, the third a signed
            // byte. Each NPC keeps its array index and is added to ListEntry.entries.
            int npcCount = stream.read();
            this.npcs = new Npc[npcCount];
            for(int index = 0; index < npcCount; ++index) {
                this.npcs[index] = new Npc(stream.read(), stream.read(), stream.readByte());
                this.npcs[index].entityIndex = index;
                ListEntry.entries.addElement(this.npcs[index]);
            }
            // Shared NPC data is read from its own resource once the map's NPCs exist.
            Npc.load(new DataInputStream("".getClass().getResourceAsStream(new StringBuffer().append("/data/").append("npc").toString())));
            // Map 100 reads no monsters, so GameScreen.monsters stays empty from the reset, and it
            // keeps the previous minimap image and window size.
            if(mapId != 100) {
                Vector monsters = new Vector();
                // Monster spawns fill the rest of the resource as tile x, tile y and template id,
                // each a signed byte, read while available() reports more data.
                while(stream.available() > 0) {
                    Monster monster;
                    (monster = new Monster()).tileX = stream.readByte();
                    monster.tileY = stream.readByte();
                    monster.templateId = stream.readByte();
                    monsters.addElement(monster);
                }
                GameScreen.monsters = new Monster[monsters.size()];
                // Spawns are copied into fresh Monster objects, and each one is set up through
                // GameScreen.loadMonster with its template id.
                for(int index = 0; index < monsters.size(); ++index) {
                    Monster source = (Monster)monsters.elementAt(index);
                    GameScreen.monsters[index] = new Monster();
                    GameScreen.monsters[index].tileX = source.tileX;
                    GameScreen.monsters[index].tileY = source.tileY;
                    GameScreen.monsters[index].templateId = source.templateId;
                    GameScreen.loadMonster(index, GameScreen.monsters[index].templateId);
                }
                int length = MessageHandler.getInstance().monsterTemplates.length;
                for(int index = 0; index < length; ++index) {
                    MessageHandler.getInstance().monsterTemplates[index].images = null;
                }
                minimapImage = null;
                // Minimap image: a mutable image at 4 pixels per tile, filled with a base colour.
                // Each base tile other than -1 or 255 then copies a 4 by 4 cell from the last
                // ImageBank image at source y tileId * 4. Example: tile 10 at column 3, row 2
                // copies source y 40 to (12, 8).
                Graphics graphics;
                (graphics = (minimapImage = Image.createImage(this.widthTiles << 2, this.heightTiles << 2)).getGraphics()).setColor(16771483);
                graphics.fillRect(0, 0, this.widthTiles << 2, this.heightTiles << 2);
                for(int tileX = 0; tileX < this.widthTiles; ++tileX) {
                    for(int tileY = 0; tileY < this.heightTiles; ++tileY) {
                        short tileId;
                        if((tileId = this.tileIds[tileY * this.widthTiles + tileX]) != -1 && tileId != 255) {
                            graphics.drawRegion(ImageBank.images[ImageBank.images.length - 1], 0, tileId << 2, 4, 4, 0, tileX << 2, tileY << 2, 0);
                        }
                    }
                }
                if(minimapImage != null) {
                    // Window height is a fifth of the screen; width is what is left to the right
                    // of centerX + 50, minus one. Each is capped at 100 and at the image size, and
                    // the window is then right-aligned. Example: a 240 by 320 screen with centerX
                    // 120 gives height 64 and width 240 - 170 - 1 = 69, placed at x 169, for a map
                    // of at least 18 by 16 tiles.
                    if((minimapHeight = Screen.screenHeight / 5) > 100) {
                        minimapHeight = 100;
                    }
                    minimapX = Screen.centerX + 50;
                    if((minimapWidth = Screen.screenWidth - minimapX - 1) > 100) {
                        minimapWidth = 100;
                    }
                    if(minimapWidth > minimapImage.getWidth()) {
                        minimapWidth = minimapImage.getWidth();
                    }
                    if(minimapHeight > minimapImage.getHeight()) {
                        minimapHeight = minimapImage.getHeight();
                    }
                    minimapX = Screen.screenWidth - minimapWidth - 2;
                    minimapY = 1;
                }
            }
            stream.close();
        } catch(Exception e) {
            System.out.println("TileMap_loadMap: ERROR");
        }
    }

    /**
     * While settings[0][7] is 0, the torch index advances on every call and the water and flower
     * indexes on even values of GameCanvas.frameCounter. Each index wraps to 0 at its table's
     * length.
     */
    public static void updateAnimations() {
        if(GameScreen.settings[0][7] == 0) {
            getInstance().torchFrame++;
            if(getInstance().torchFrame >= torchTiles.length) {
                getInstance().torchFrame = 0;
            }
            if(GameCanvas.frameCounter % 2 == 0) {
                getInstance().waterFrame++;
            }
            if(getInstance().waterFrame >= waterTilesB.length) {
                getInstance().waterFrame = 0;
            }
            if(GameCanvas.frameCounter % 2 == 0) {
                getInstance().flowerFrame++;
            }
            if(getInstance().flowerFrame >= flowerTiles.length) {
                getInstance().flowerFrame = 0;
            }
            // Stars move only when logged in, which is also the only case in which getInstance
            // creates them.
            if(GameScreen.isLoggedIn) {
                for(short index = 0; index < getInstance().stars.length; ++index) {
                    getInstance().stars[index].update();
                }
            }
        }
        // Warp sprites animate whenever the GameScreen is current, whatever settings[0][7] holds.
        if(GameCanvas.currentScreen instanceof GameScreen) {
            for(byte index = 0; index < getInstance().warpSprites.length; ++index) {
                getInstance().warpSprites[index].update();
            }
        }
    }

    /**
     * Draws the GameScreen.listItems particles and the back object layer, both only while
     * settings[0][7] is 0. It then draws the base tiles over GameScreen's visible tile range,
     * first bounds inclusive and last exclusive.
     */
    public static void drawTiles(Graphics graphics) {
        if(GameScreen.settings[0][7] == 0 && GameScreen.listItems != null) {
            for(byte index = 0; index < GameScreen.listItems.length; ++index) {
                GameScreen.listItems[index].draw(graphics);
            }
        }
        if(GameScreen.settings[0][7] == 0 && getInstance().objectLayers != null && getInstance().objectLayers[0] != null) {
            for(int index = 0; index < getInstance().objectLayers[0].length; ++index) {
                getInstance().objectLayers[0][index].draw(graphics);
            }
        }
        // The base tile sheet is the third image from the end of ImageBank.images. Its 32-pixel
        // cells are stacked vertically, so id n starts at source y n << 5. With fewer than three
        // images nothing is drawn.
        if(getInstance().tileIds != null && ImageBank.images != null) {
            int sheet;
            if((sheet = ImageBank.images.length - 3) < 0) {
                return;
            }
            for(int column = GameScreen.getInstance().firstTileX; column < GameScreen.getInstance().lastTileX; ++column) {
                for(int row = GameScreen.getInstance().firstTileY; row < GameScreen.getInstance().lastTileY; ++row) {
                    short tileId = -1;
                    // Only the upper end of the index is checked; cells past the last index keep
                    // -1 and draw nothing.
                    if(row * getInstance().widthTiles + column < getInstance().tileIds.length) {
                        tileId = getInstance().tileIds[row * getInstance().widthTiles + column];
                    }
                    // Ids 68, 69 and 87 are animated by swapping in the cell for the current
                    // frame: 87 at flowerFrame 2 draws cell 104 from source y 3328.
                    if(tileId == 68) {
                        graphics.drawRegion(ImageBank.images[sheet], 0, waterTilesA[getInstance().waterFrame] << 5, 32, 32, 0, column << 5, row << 5, 0);
                    } else if(tileId == 69) {
                        graphics.drawRegion(ImageBank.images[sheet], 0, waterTilesB[getInstance().waterFrame] << 5, 32, 32, 0, column << 5, row << 5, 0);
                    } else if(tileId == 87) {
                        graphics.drawRegion(ImageBank.images[sheet], 0, flowerTiles[getInstance().flowerFrame] << 5, 32, 32, 0, column << 5, row << 5, 0);
                    } else if(tileId != 255 && tileId != -1) {
                        graphics.drawRegion(ImageBank.images[sheet], 0, tileId << 5, 32, 32, 0, column << 5, row << 5, 0);
                    }
                }
            }
        }
    }

    /**
     * Draws overlay ids from the second-to-last ImageBank image over the same visible range. It
     * then draws the front object layer, the warp sprites and row 0 of GameScreen.grid, so all of
     * these land above the base tiles.
     */
    public static void drawOverlay(Graphics graphics) {
        int sheet;
        if(getInstance().overlayIds != null && ImageBank.images != null && (sheet = ImageBank.images.length - 2) >= 0) {
            int row = GameScreen.getInstance().firstTileY;
            short overlayId = -1;
            for(; row < GameScreen.getInstance().lastTileY; ++row) {
                for(int column = GameScreen.getInstance().firstTileX; column < GameScreen.getInstance().lastTileX; ++column) {
                    if(row * getInstance().widthTiles + column < getInstance().overlayIds.length) {
                        overlayId = getInstance().overlayIds[row * getInstance().widthTiles + column];
                    }
                    // Overlay id 6 animates through treeTiles with flowerFrame, and ids 12 and 13
                    // through torchTiles. Id 13 also draws the stream sprite, frame 0 for three
                    // frames and then frame 1 for three, at the tile's horizontal middle 6 pixels
                    // above its top.
                    if(overlayId == 6) {
                        graphics.drawRegion(ImageBank.images[sheet], 0, treeTiles[getInstance().flowerFrame] << 5, 32, 32, 0, column << 5, row << 5, 0);
                    } else if(overlayId == 12 || overlayId == 13) {
                        graphics.drawRegion(ImageBank.images[sheet], 0, torchTiles[getInstance().torchFrame] << 5, 32, 32, 0, column << 5, row << 5, 0);
                        if(overlayId == 13) {
                            GameResources.streamSprite.drawFrame(GameCanvas.frameCounter % 6 < 3?0:1, (column << 5) + 16, (row << 5) - 6, 0, 17, graphics);
                        }
                    } else if(overlayId != 255 && overlayId != -1) {
                        graphics.drawRegion(ImageBank.images[sheet], 0, overlayId << 5, 32, 32, 0, column << 5, row << 5, 0);
                    }
                }
            }
        }
        if(GameScreen.settings[0][7] == 0 && getInstance().objectLayers != null && getInstance().objectLayers[1] != null) {
            for(int index = 0; index < getInstance().objectLayers[1].length; ++index) {
                getInstance().objectLayers[1][index].draw(graphics);
            }
        }
        if(GameCanvas.currentScreen instanceof GameScreen) {
            // If there are no warp sprites, the method returns here while the GameScreen is
            // current, which also skips the grid particles below.
            if(getInstance().warpSprites == null) {
                return;
            }
            for(byte index = 0; index < getInstance().warpSprites.length; ++index) {
                getInstance().warpSprites[index].draw(graphics);
            }
        }
        // Only row 0 of the grid is drawn here; drawBackground draws row 2.
        if(GameScreen.grid != null) {
            for(byte index = 0; index < GameScreen.grid[0].length; ++index) {
                GameScreen.grid[0][index].draw(graphics);
            }
        }
    }

    /**
     * Draws nothing while the minimap image is null, settings[0][6] is 1, ConfigScreen.countdown
     * is non-zero or the mode is 0. Mode 1 moves the origin to the window and clips to it. Both
     * modes then shift by the scroll, so markers can use minimap coordinates directly.
     */
    public static void drawMinimap(Graphics graphics) {
        if(minimapImage == null || GameScreen.settings[0][6] == 1) {
            return;
        }
        if(ConfigScreen.countdown != 0 || minimapMode == 0) {
            return;
        }
        Util.resetClip(graphics);
        if(minimapMode == 1) {
            graphics.translate(minimapX + 1, minimapY + 1);
        }
        int playerX = Character.getInstance().worldX >> 3;
        int playerY = Character.getInstance().worldY >> 3;
        graphics.setColor(9003072);
        // The border runs one pixel outside the window and is drawn before the clip is set.
        graphics.drawRect(-1, -1, minimapWidth + 1, minimapHeight + 1);
        if(minimapMode == 1) {
            graphics.setClip(0, 0, minimapWidth, minimapHeight);
        }
        graphics.translate(-minimapScrollX, -minimapScrollY);
        graphics.drawImage(minimapImage, 0, 0, 0);
        // Warp markers sit one 4-pixel cell above the warp tile. In mode 1 a marker outside the
        // window is pulled onto its nearest edge: with scroll x 40 and width 60, a warp at x 120
        // is drawn at 96 and one at 10 is drawn at 40.
        for(byte warpIndex = 0; warpIndex < getInstance().warps.length; ++warpIndex) {
            int markerX = getInstance().warps[warpIndex].tileX << 2;
            int markerY = (getInstance().warps[warpIndex].tileY << 2) - 4;
            if(minimapMode == 1) {
                if(markerX > minimapScrollX + minimapWidth) {
                    markerX = minimapScrollX + minimapWidth - 4;
                }
                if(markerX < minimapScrollX) {
                    markerX = minimapScrollX;
                }
                if(markerY > minimapScrollY + minimapHeight) {
                    markerY = minimapScrollY + minimapHeight - 4;
                }
                if(markerY < minimapScrollY) {
                    markerY = minimapScrollY;
                }
            }
            graphics.setColor(636429);
            graphics.fillRect(markerX, markerY, 4, 4);
            graphics.setColor(523227);
            graphics.drawRect(markerX, markerY, 4, 4);
        }
        // Monster markers appear only in mode 2, at 4 pixels per tile. The colour comes from the
        // position of the first template whose templateId matches, for the first four positions.
        // Any other case keeps the colour used for the previous monster, which starts at 0.
        if(minimapMode == 2) {
            int color = 0;
            for(int index = 0; index < GameScreen.monsters.length; ++index) {
                int markerX = GameScreen.monsters[index].tileX << 5 >> 3;
                int markerY = GameScreen.monsters[index].tileY << 5 >> 3;
                for(byte templateIndex = 0; templateIndex < MessageHandler.getInstance().monsterTemplates.length; ++templateIndex) {
                    if(GameScreen.monsters[index].templateId == MessageHandler.getInstance().monsterTemplates[templateIndex].templateId) {
                        switch(templateIndex) {
                        case 0:
                            color = 9662683;
                            break;
                        case 1:
                            color = 16416882;
                            break;
                        case 2:
                            color = 14315734;
                            break;
                        case 3:
                            color = 6591981;
                            break;
                        default:
                            break;
                        }
                        break;
                    }
                }
                graphics.setColor(color);
                graphics.fillRect(markerX, markerY, 4, 4);
            }
        }
        // An icon of 0 or more gets a filled marker, clamped in mode 1, in one of two colours,
        // plus a black outline for icons 0, 1, 4 and 5. A negative icon gets a black cell. A
        // second outline is drawn at the unclamped position: white for negative icons and for
        // icons 2, 3 and 6 or more, black otherwise.
        for(int index = 0; index < getInstance().npcs.length; ++index) {
            if(getInstance().npcs[index].icon > -1) {
                graphics.setColor(getInstance().npcs[index].icon >= 2 && getInstance().npcs[index].icon != 5 && getInstance().npcs[index].icon != 4?15601920:16580385);
                int markerX = getInstance().npcs[index].worldX >> 3;
                int markerY = getInstance().npcs[index].worldY - 32 >> 3;
                if(minimapMode == 1) {
                    if(markerX > minimapScrollX + minimapWidth) {
                        markerX = minimapScrollX + minimapWidth - 4;
                    }
                    if(markerX < minimapScrollX) {
                        markerX = minimapScrollX;
                    }
                    if(markerY > minimapScrollY + minimapHeight) {
                        markerY = minimapScrollY + minimapHeight - 4;
                    }
                    if(markerY < minimapScrollY) {
                        markerY = minimapScrollY;
                    }
                }
                graphics.fillRect(markerX, markerY, 4, 4);
                if(getInstance().npcs[index].icon < 2 || getInstance().npcs[index].icon == 5 || getInstance().npcs[index].icon == 4) {
                    graphics.setColor(0);
                    graphics.drawRect(markerX, markerY, 4, 4);
                }
            } else {
                graphics.setColor(0);
                graphics.fillRect(getInstance().npcs[index].worldX >> 3, getInstance().npcs[index].worldY - 32 >> 3, 4, 4);
            }
            graphics.setColor(getInstance().npcs[index].icon >= 2 && getInstance().npcs[index].icon != 5 && getInstance().npcs[index].icon != 4 || getInstance().npcs[index].icon <= -1?16777215:0);
            graphics.drawRect(getInstance().npcs[index].worldX >> 3, getInstance().npcs[index].worldY - 32 >> 3, 4, 4);
            // The quest frame is drawn only for icons of 0 or more, 2 pixels right of the marker.
            if(getInstance().npcs[index].icon >= 0) {
                GameResources.questSprite.drawFrame(getInstance().npcs[index].icon, (getInstance().npcs[index].worldX >> 3) + 2, getInstance().npcs[index].worldY - 32 >> 3, 0, 33, graphics);
            }
        }
        // The player square always shows in mode 1 and blinks in mode 2, visible when frameCounter
        // % 8 is 4 to 7; its bottom edge sits at the player's minimap y.
        if(minimapMode == 1 || minimapMode == 2 && GameCanvas.frameCounter % 8 > 3) {
            graphics.setColor(255);
            graphics.fillRect(playerX, playerY - 5, 5, 5);
            graphics.setColor(16777215);
            graphics.drawRect(playerX, playerY - 5, 5, 5);
        }
        // Mode 2 draws the cursor image with its bottom-left corner at the cursor. The first NPC
        // whose marker lies from 5 pixels before to 10 pixels after the cursor on both axes gets a
        // label prefixed by its action type, and the loop ends after that one.
        if(minimapMode == 2) {
            graphics.drawImage(GameResources.selectImage, getInstance().minimapCursorX, getInstance().minimapCursorY, 36);
            int npcIndex = 0;
            while(npcIndex < getInstance().npcs.length) {
                int labelX = getInstance().npcs[npcIndex].worldX >> 3;
                int labelY = getInstance().npcs[npcIndex].worldY - 32 >> 3;
                if(getInstance().minimapCursorX < labelX - 5 || getInstance().minimapCursorX > labelX + 10 || getInstance().minimapCursorY < labelY - 5 || getInstance().minimapCursorY > labelY + 10) {
                    ++npcIndex;
                } else {
                    String label;
                    switch(getInstance().npcs[npcIndex].action) {
                    case 2:
                        label = new StringBuffer().append("Thiết điếm ").append(getInstance().npcs[npcIndex].name).toString();
                        break;
                    case 3:
                        label = new StringBuffer().append("Y trang ").append(getInstance().npcs[npcIndex].name).toString();
                        break;
                    case 4:
                        label = new StringBuffer().append("Tửu điếm ").append(getInstance().npcs[npcIndex].name).toString();
                        break;
                    case 5:
                        label = new StringBuffer().append("Dược điếm ").append(getInstance().npcs[npcIndex].name).toString();
                        break;
                    case 6:
                        label = new StringBuffer().append("Thủ kho ").append(getInstance().npcs[npcIndex].name).toString();
                        break;
                    case 7:
                        label = new StringBuffer().append("Quan đấu trường ").append(getInstance().npcs[npcIndex].name).toString();
                        break;
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                        label = new StringBuffer().append("Võ sư ").append(getInstance().npcs[npcIndex].name).toString();
                        break;
                    default:
                        label = getInstance().npcs[npcIndex].name;
                        break;
                    }
                    // The label's centre is moved so half its width stays inside a screen-wide
                    // span starting at the scroll x. Example: a 60-pixel label for an NPC at x 20
                    // with scroll 0 has half-width 30 and is moved to x 30.
                    int halfWidth = Font2.defaultFont.getStringWidth(label) >> 1;
                    if(labelX - halfWidth <= minimapScrollX) {
                        labelX = minimapScrollX + halfWidth;
                    } else if(labelX + halfWidth >= minimapScrollX + Screen.screenWidth) {
                        labelX = minimapScrollX + Screen.screenWidth - halfWidth;
                    }
                    PanelPainter.drawShadowedText(graphics, label, labelX, labelY + 5, 17, 2428920, 16777215);
                    break;
                }
            }
            // The first hovered monster shows its name and level on a white box, and the method
            // returns after that one label. Near the left edge the box starts at the marker, near
            // the right edge it ends there, and otherwise it is centred. The edge tests measure
            // with the default font, while the box width uses the small font plus 4.
            for(int index = 0; index < GameScreen.monsters.length; ++index) {
                int markerX = GameScreen.monsters[index].tileX << 5 >> 3;
                int markerY = GameScreen.monsters[index].tileY << 5 >> 3;
                if(getInstance().minimapCursorX >= markerX - 5 && getInstance().minimapCursorX <= markerX + 10 && getInstance().minimapCursorY >= markerY - 5 && getInstance().minimapCursorY <= markerY + 10) {
                    String label = new StringBuffer(String.valueOf(GameScreen.monsters[index].name)).append(" (lv:").append(GameScreen.monsters[index].level).append(")").toString();
                    graphics.setColor(16777215);
                    int boxWidth = Font2.smallFont.getStringWidth(label) + 4;
                    int anchor = 17;
                    if(markerX - (Font2.defaultFont.getStringWidth(label) >> 1) <= minimapScrollX) {
                        anchor = 20;
                        graphics.fillRect(markerX, markerY + 5, boxWidth, Font2.smallFont.getLineHeight());
                    } else if(markerX + (Font2.defaultFont.getStringWidth(label) >> 1) >= minimapScrollX + Screen.screenWidth) {
                        anchor = 24;
                        graphics.fillRect(markerX - boxWidth, markerY + 5, boxWidth, Font2.smallFont.getLineHeight());
                    } else {
                        graphics.fillRect(markerX - (boxWidth >> 1), markerY + 5, boxWidth, Font2.smallFont.getLineHeight());
                    }
                    Font2.drawText(graphics, label, markerX, markerY + 5, 16711680, anchor);
                    return;
                }
            }
        }
    }

    /**
     * Converts pixel coordinates to a cell index with 32-pixel tiles. Any exception, such as an
     * index outside the array or no tiles loaded, returns -1, which has every bit set. Division
     * truncates toward zero, so x from -31 to -1 still maps to column 0, and an x past the end of
     * a row spills into the next row without an error.
     */
    public static final int getTileFlags(int pixelX, int pixelY) {
        try {
            return getInstance().tileFlags[pixelY / 32 * getInstance().widthTiles + pixelX / 32];
        } catch(Exception e) {
            return -1;
        }
    }

    /**
     * True only when every bit of flag is set in the cell: a cell holding 24 gives true for flag 8
     * and false for flag 12. A flag of 0 is true for any valid cell, and a failed lookup gives
     * false rather than the -1 of getTileFlags.
     */
    public static final boolean hasTileFlag(int pixelX, int pixelY, int flag) {
        try {
            if((getInstance().tileFlags[pixelY / 32 * getInstance().widthTiles + pixelX / 32] & flag) == flag) {
                return true;
            }
            return false;
        } catch(Exception e) {
            return false;
        }
    }

    /**
     * For positive values this rounds down to the edge of the tile, so 70 gives 64; division
     * truncates toward zero, so -10 gives 0.
     */
    public static final int snapToTileY(int pixelX) {
        return pixelX / 32 << 5;
    }

    /**
     * Same computation as snapToTileY.
     */
    public static final int snapToTileX(int pixelY) {
        return pixelY / 32 << 5;
    }

    /**
     * Runs only while logged out. Cloud i moves one pixel right every (i + 2) * 8 frames, that is
     * every 16, 24 and 32 frames. Because clouds are drawn centred on their positions, a cloud
     * wraps to minus half its width once its centre passes half its width beyond the right edge.
     */
    public static void updateClouds() {
        if(GameScreen.isLoggedIn) {
            return;
        }
        for(int index = 0; index < 3; ++index) {
            if(GameCanvas.frameCounter % (index + 2 << 3) == 0) {
                cloudX[index]++;
                if(cloudX[index] > Screen.screenWidth + (GameResources.cloudImages[index].getWidth() >> 1)) {
                    cloudX[index] = -(GameResources.cloudImages[index].getWidth() >> 1);
                }
            }
        }
    }

    /**
     * Does nothing when settings[0][7] is 1. Otherwise it clears the background, draws stars when
     * logged in, draws the scene for backdropType, and ends with a dark layer and the moon when
     * logged in, or clouds when not. Backdrop 4 skips the stars and the final step. Branches that
     * return early because an image is null also skip the final step.
     */
    public static void drawBackground(Graphics graphics) {
        if(GameScreen.settings[0][7] == 1) {
            return;
        }
        GameCanvas.background.clearBackground(graphics, paletteIndex);
        // Each star is drawn with its own current frame at its position.
        if(GameScreen.isLoggedIn && backdropType != 4) {
            int length = getInstance().stars.length;
            for(short index = 0; index < length; ++index) {
                GameResources.starSprite.drawFrame(getInstance().stars[index].frame, getInstance().stars[index].x, getInstance().stars[index].y, 0, 3, graphics);
            }
        }
        switch(backdropType) {
        case 0: {
            // Logged out, the title sky is layered: the skyline strip is tiled just below topsky,
            // and topsky scrolls at a quarter of the camera speed. The start offset -((cameraX >>
            // 2) % width) keeps the tiles seamless: cameraX 200 and width 64 start at -50. In this
            // branch the second skyline copy below is mirrored horizontally (transform 2) and
            // always drawn.
            if(!GameScreen.isLoggedIn) {
                if(GameResources.skylineImage == null || GameResources.topskyImage == null) {
                    return;
                }
                int width = GameResources.skylineImage.getWidth();
                for(int x = 0; x < Screen.screenWidth; x += width) {
                    graphics.drawRegion(GameResources.skylineImage, 0, 0, GameResources.skylineImage.getWidth(), GameResources.skylineImage.getHeight(), 2, x, GameResources.topskyImage.getHeight() + GameResources.skylineImage.getHeight(), 0);
                    graphics.drawImage(GameResources.skylineImage, x, GameResources.topskyImage.getHeight(), 0);
                }
                int skyWidth = GameResources.topskyImage.getWidth();
                for(int x = -((GameScreen.getInstance().cameraX >> 2) % skyWidth); x < Screen.screenWidth; x += GameResources.topskyImage.getWidth()) {
                    graphics.drawImage(GameResources.topskyImage, x, 0, 0);
                }
            }
            // The map's ground strip is tiled with the same quarter-speed parallax and anchored
            // bottom-left (anchor 36) to the bottom of the screen.
            if(thoImage == null) {
                return;
            }
            int width = thoImage.getWidth();
            for(int x = -((GameScreen.getInstance().cameraX >> 2) % width); x < Screen.screenWidth; x += width) {
                graphics.drawImage(thoImage, x, Screen.screenHeight, 36);
            }
            break;
        }
        case 1: {
            if(!GameScreen.isLoggedIn) {
                if(GameResources.skylineImage == null || GameResources.topskyImage == null) {
                    return;
                }
                int width = GameResources.skylineImage.getWidth();
                int height = GameResources.skylineImage.getHeight();
                int skyHeight = GameResources.topskyImage.getHeight();
                for(int x = 0; x < Screen.screenWidth; x += width) {
                    // The other backdrops flip the lower skyline copy vertically (transform 1) and
                    // draw it only on screens taller than 320.
                    if(Screen.screenHeight > 320) {
                        graphics.drawRegion(GameResources.skylineImage, 0, 0, width, height, 1, x, skyHeight + height, 0);
                    }
                    graphics.drawImage(GameResources.skylineImage, x, skyHeight, 0);
                }
                int skyWidth = GameResources.topskyImage.getWidth();
                for(int x = -((GameScreen.getInstance().cameraX >> 2) % skyWidth); x < Screen.screenWidth; x += skyWidth) {
                    graphics.drawImage(GameResources.topskyImage, x, 0, 0);
                }
                // Row 2 of the grid particles is drawn behind the scene, only in backdrops 1 and 2
                // and only while logged out.
                if(GameScreen.grid != null) {
                    for(byte index = 0; index < GameScreen.grid[2].length; ++index) {
                        GameScreen.grid[2][index].draw(graphics);
                    }
                }
            }
            if(langImage == null) {
                return;
            }
            // Backdrops 1 and 5 also tile MapObject.images[1], with its bottom resting on the top
            // of the ground strip as measured by langImage's height.
            int width = MapObject.images[1].getWidth();
            for(int x = -((GameScreen.getInstance().cameraX >> 2) % width); x < Screen.screenWidth; x += width) {
                graphics.drawImage(MapObject.images[1], x, Screen.screenHeight - langImage.getHeight(), 36);
            }
            int groundWidth = langImage.getWidth();
            for(int x = -((GameScreen.getInstance().cameraX >> 2) % groundWidth); x < Screen.screenWidth; x += groundWidth) {
                graphics.drawImage(langImage, x, Screen.screenHeight, 36);
            }
            break;
        }
        case 2: {
            if(!GameScreen.isLoggedIn) {
                if(GameResources.skylineImage == null || GameResources.topskyImage == null) {
                    return;
                }
                int width = GameResources.skylineImage.getWidth();
                int height = GameResources.skylineImage.getHeight();
                int skyHeight = GameResources.topskyImage.getHeight();
                for(int x = 0; x < Screen.screenWidth; x += width) {
                    if(Screen.screenHeight > 320) {
                        graphics.drawRegion(GameResources.skylineImage, 0, 0, width, height, 1, x, skyHeight + height, 0);
                    }
                    graphics.drawImage(GameResources.skylineImage, x, skyHeight, 0);
                }
                int skyWidth = GameResources.topskyImage.getWidth();
                for(int x = -((GameScreen.getInstance().cameraX >> 2) % skyWidth); x < Screen.screenWidth; x += skyWidth) {
                    graphics.drawImage(GameResources.topskyImage, x, 0, 0);
                }
                if(GameScreen.grid != null) {
                    int length = GameScreen.grid[2].length;
                    for(int index = 0; index < length; ++index) {
                        GameScreen.grid[2][index].draw(graphics);
                    }
                }
            }
            if(thuyImage == null) {
                return;
            }
            int width = thuyImage.getWidth();
            for(int x = -((GameScreen.getInstance().cameraX >> 2) % width); x < Screen.screenWidth; x += width) {
                graphics.drawImage(thuyImage, x, Screen.screenHeight, 36);
            }
            break;
        }
        case 3: {
            if(!GameScreen.isLoggedIn) {
                if(GameResources.skylineImage == null || GameResources.topskyImage == null) {
                    return;
                }
                int width = GameResources.skylineImage.getWidth();
                int height = GameResources.skylineImage.getHeight();
                int skyHeight = GameResources.topskyImage.getHeight();
                for(int x = 0; x < Screen.screenWidth; x += width) {
                    if(Screen.screenHeight > 320) {
                        graphics.drawRegion(GameResources.skylineImage, 0, 0, width, height, 1, x, skyHeight + height, 0);
                    }
                    graphics.drawImage(GameResources.skylineImage, x, skyHeight, 0);
                }
                int skyWidth = GameResources.topskyImage.getWidth();
                for(int x = -((GameScreen.getInstance().cameraX >> 2) % skyWidth); x < Screen.screenWidth; x += skyWidth) {
                    graphics.drawImage(GameResources.topskyImage, x, 0, 0);
                }
            }
            if(vanLangImage == null) {
                return;
            }
            int width = vanLangImage.getWidth();
            for(int x = -((GameScreen.getInstance().cameraX >> 2) % width); x < Screen.screenWidth; x += width) {
                graphics.drawImage(vanLangImage, x, Screen.screenHeight, 36);
            }
            break;
        }
        case 4: {
            // Backdrop 4 has no sky layers: hoaImage is tiled with its left edge and vertical
            // centre (anchor 6) on the screen's vertical centre.
            if(hoaImage == null) {
                return;
            }
            int width = hoaImage.getWidth();
            for(int x = -((GameScreen.getInstance().cameraX >> 2) % width); x < Screen.screenWidth; x += width) {
                graphics.drawImage(hoaImage, x, Screen.centerY, 6);
            }
            break;
        }
        case 5: {
            if(!GameScreen.isLoggedIn) {
                if(GameResources.skylineImage == null || GameResources.topskyImage == null) {
                    return;
                }
                int width = GameResources.skylineImage.getWidth();
                int height = GameResources.skylineImage.getHeight();
                int skyHeight = GameResources.topskyImage.getHeight();
                for(int x = 0; x < Screen.screenWidth; x += width) {
                    if(Screen.screenHeight > 320) {
                        graphics.drawRegion(GameResources.skylineImage, 0, 0, width, height, 1, x, skyHeight + height, 0);
                    }
                    graphics.drawImage(GameResources.skylineImage, x, skyHeight, 0);
                }
                int skyWidth = GameResources.topskyImage.getWidth();
                for(int x = -((GameScreen.getInstance().cameraX >> 2) % skyWidth); x < Screen.screenWidth; x += skyWidth) {
                    graphics.drawImage(GameResources.topskyImage, x, 0, 0);
                }
            }
            if(langImage == null) {
                return;
            }
            int width = MapObject.images[1].getWidth();
            for(int x = -((GameScreen.getInstance().cameraX >> 2) % width); x < Screen.screenWidth; x += width) {
                graphics.drawImage(MapObject.images[1], x, Screen.screenHeight - langImage.getHeight(), 36);
            }
            int groundWidth = langImage.getWidth();
            int groundHeight = langImage.getHeight();
            for(int x = -((GameScreen.getInstance().cameraX >> 2) % groundWidth); x < Screen.screenWidth; x += groundWidth) {
                graphics.drawImage(langImage, x, Screen.screenHeight, 36);
            }
            // Backdrop 5 adds a row of one base tile with its top at the ground strip's top edge,
            // taken from the tile sheet at source y 2720, the cell at index 85, and scrolled with
            // the same parallax at a 32-pixel period.
            int sheet = ImageBank.images.length - 3;
            for(int x = -((GameScreen.getInstance().cameraX >> 2) % 32); x < Screen.screenWidth; x += 32) {
                graphics.drawRegion(ImageBank.images[sheet], 0, 2720, 32, 32, 0, x, Screen.screenHeight - groundHeight, 0);
            }
            break;
        }
        default:
            break;
        }
        // Logged in, blackImage is tiled across the screen, stepping by its width on both axes,
        // and the moon is drawn with its top-right corner (anchor 24) two thirds across and a
        // fifth down. Logged out, the three clouds are drawn centred (anchor 3) on cloudX and
        // cloudY.
        if(backdropType != 4) {
            if(GameScreen.isLoggedIn) {
                int width = GameResources.blackImage.getWidth();
                for(int x = 0; x < Screen.screenWidth; x += width) {
                    for(int y = 0; y < Screen.screenHeight; y += width) {
                        graphics.drawImage(GameResources.blackImage, x, y, 0);
                    }
                }
                graphics.drawImage(GameResources.moonImage, (Screen.screenWidth / 3) << 1, Screen.screenHeight / 5, 24);
                return;
            }
            int length = GameResources.cloudImages.length;
            for(int index = 0; index < length; ++index) {
                graphics.drawImage(GameResources.cloudImages[index], cloudX[index], cloudY[index], 3);
            }
        }
    }
}
