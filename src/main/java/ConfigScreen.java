/*
 * A pre-login screen showing a fixed scene of three characters over the tile map. It lets the user
 * flip one two-valued setting, stored in GameScreen.settings[0][7] and mirrored into
 * settings[1][7]. The arrow keys or the two arrow buttons flip it, and fire or a tap near the
 * bottom center hands over to LoginScreen. While the static countdown is above zero, input is
 * ignored and paintScreen only clears the screen.
 */
import javax.microedition.lcdui.Graphics;

public final class ConfigScreen
  extends Screen
{
  /**
   * Static, and not reset by reset(). Any positive value suppresses both input and scene drawing.
   */
  public static int countdown = 100;
  private static ConfigScreen instance;
  public Character[] sceneCharacters;
  private Button leftButton;
  private Button rightButton;
  
  /**
   * The buttons are built here, after construction, from the static centerX and screenHeight as
   * they are at the first call.
   */
  public static ConfigScreen getInstance()
  {
    if (instance == null)
    {
      instance = new ConfigScreen();
      instance.leftButton = new Button(centerX - 30, screenHeight - 50, GameResources.arrowImage, null, 0, 10, GameCanvas.KEY_RIGHT);
      instance.rightButton = new Button(centerX + 30, screenHeight - 50, GameResources.arrowImage, null, 2, 6, GameCanvas.KEY_LEFT);
    }
    return instance;
  }
  
  /**
   * Dropping the instance makes the next getInstance rebuild the scene and the buttons from the
   * current screen size.
   */
  public static void reset()
  {
    instance = null;
  }
  
  public ConfigScreen()
  {
    this.sceneCharacters = new Character[3];
    
    this.sceneCharacters[0] = new Character();
    this.sceneCharacters[0].worldX = 32;
    this.sceneCharacters[0].worldY = 128;
    this.sceneCharacters[0].facing = 1;
    this.sceneCharacters[0].hairSprite = 26;
    this.sceneCharacters[0].bodySprite = 26;
    this.sceneCharacters[0].overlaySprite = 1;
    this.sceneCharacters[0].armorSprite = 10;
    
    this.sceneCharacters[1] = new Character();
    // Tile column 8 (256 pixels) on screens wider than 240 pixels, otherwise column 6 (192), at 32
    // pixels per column.
    this.sceneCharacters[1].worldX = ((screenWidth > 240 ? 8 : 6) << 5);
    this.sceneCharacters[1].worldY = 96;
    this.sceneCharacters[1].facing = -1;
    this.sceneCharacters[1].hairSprite = 0;
    this.sceneCharacters[1].bodySprite = 0;
    this.sceneCharacters[1].overlaySprite = 18;
    this.sceneCharacters[1].armorSprite = 34;
    
    this.sceneCharacters[2] = new Character();
    this.sceneCharacters[2].worldX = 416;
    this.sceneCharacters[2].worldY = 192;
    this.sceneCharacters[2].facing = -1;
    this.sceneCharacters[2].hairSprite = 15;
    this.sceneCharacters[2].bodySprite = 15;
    this.sceneCharacters[2].overlaySprite = 69;
    this.sceneCharacters[2].armorSprite = 29;
  }
  
  public final void tick()
  {
    TileMap.updateAnimations();
    for (int i = 0; i < this.sceneCharacters.length; i++) {
      this.sceneCharacters[i].update();
    }
  }
  
  public final void handleSoftKeys()
  {
    // Returns before clearInputState, so input arriving during the countdown is not consumed here.
    if (countdown > 0) {
      return;
    }
    this.leftButton.update();
    this.rightButton.update();
    if ((GameCanvas.pressedKeys[GameCanvas.KEY_LEFT]) || (GameCanvas.pressedKeys[GameCanvas.KEY_RIGHT]))
    {
      // Either arrow flips the value: 0 becomes 1, and any other value becomes 0.
      GameScreen.settings[0][7] = ((byte)(GameScreen.settings[0][7] == 0 ? 1 : 0));
      GameScreen.settings[1][7] = GameScreen.settings[0][7];
    }
    if (GameCanvas.pressedKeys[GameCanvas.KEY_FIRE]) {
      LoginScreen.getInstance().activate();
    }
    // A tap counts when it is released inside the 30 by 30 square centered horizontally in the
    // bottom 30 pixels.
    if ((GameCanvas.pointerReleased) && (GameCanvas.isPointerHeldIn(centerX - 15, screenHeight - 30, 30, 30))) {
      LoginScreen.getInstance().activate();
    }
    // Consumes this tick's input so the same press is not handled again.
    GameCanvas.clearInputState();
  }
  
  public final void paintScreen(Graphics graphics)
  {
    if (countdown > 0)
    {
      // During the countdown the whole screen is filled using the last palette entry.
      GameCanvas.background.clearBackground(graphics, (byte)(TileMap.palette.length - 1));
      return;
    }
    GameCanvas.background.clearBackground(graphics, (byte)0);
    TileMap.drawBackground(graphics);
    TileMap.drawTiles(graphics);
    for (byte panelIndex = 0; panelIndex < this.sceneCharacters.length; panelIndex = (byte)(panelIndex + 1)) {
      this.sceneCharacters[panelIndex].render(graphics);
    }
    // Overlay tiles are drawn after the characters so that they cover them.
    TileMap.drawOverlay(graphics);
    // Rounded down to a multiple of 10: a 176 pixel screen gives 146, which becomes 140.
    int barWidth = (screenWidth - 30) / 10 * 10;
    GameCanvas.background.drawTabBar(graphics, centerX - (barWidth >> 1), screenHeight - 60 - softKeyHeight, barWidth, 50);
    Font2.drawText(graphics, "Ch\u1ecdn c\u1ea5u h\u00ecnh", centerX, screenHeight - 52 - softKeyHeight, 0, 17);
    // Anchor 3 is HCENTER|VCENTER. The first label appears only when the value is 1; any other
    // value shows the second.
    Font2.smallFont.drawString(graphics, GameScreen.settings[0][7] == 1 ? "Th\u1ea5p" : "Cao", centerX, screenHeight - 50, 3);
    
    GameResources.taskbarSprite.drawFrame(0, centerX, screenHeight - 1, 0, 33, graphics);
    this.leftButton.draw(graphics);
    this.rightButton.draw(graphics);
  }
}
