/*
 * Declares the drawing operations a concrete subclass must supply: clearing, rounded and framed
 * boxes, tiled and panel fills, tab and title bars, labels, soft-key bars, check marks, message
 * and list boxes and a logo. Each is drawn into the Graphics passed in. A configureServer hook
 * sits alongside them.
 */
import javax.microedition.lcdui.Graphics;

public abstract class Drawable {

  public abstract void clearBackground(Graphics g, byte paletteIndex);

  public abstract void drawRoundedFrame(Graphics g, int x, int y, int width, int height);

  public abstract void drawTiledBackground(Graphics g, int x, int y, int width, int height);

  public abstract void drawTabBar(Graphics g, int x, int y, int width, int height);

  public abstract void drawFramedBox(Graphics g, int x, int y, int width, int height);

  public abstract void drawLabel(Graphics g, int x, int y, String text);

  /**
   * Takes the commands for the left, centre and right soft keys; how raised changes the drawing is
   * left to the implementation.
   */
  public abstract void drawSoftKeys(Graphics g, Command2 left, Command2 center, Command2 right, boolean raised);

  public abstract void fillPanel(Graphics g, int x, int y, int width, int height);

  public abstract void drawPanelBorder(Graphics g, int x, int y, int width, int height);

  public abstract void drawTitleBar(Graphics g, String title, int centerX, int y, int color);

  public abstract void drawCheckMark(Graphics g, int x, int y, boolean checked);

  public abstract void drawMessageBox(Graphics g, int y, int width, int height, String[] lines);

  public abstract void drawListBox(Graphics g, int x, int y, int width, int height, String title, String[] items);

  public abstract void drawLogo(Graphics g);

  public abstract void configureServer();
}
