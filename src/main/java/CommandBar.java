/*
 * Draws a three-slot soft-key bar along the bottom of the screen and runs its buttons. paint draws
 * each present button as a taskbar sprite frame when its kind is 0 or more, or as a text label
 * when kind is -1. update polls the shared GameCanvas key and pointer state and passes the
 * matching button to Command2.execute.
 */
import javax.microedition.lcdui.Graphics;

public abstract class CommandBar {
  public Command2 centerButton;
  public Command2 rightButton;
  public Command2 leftButton;
  
  public void paint(Graphics g) {
    // Removing any translation left by earlier drawing makes the coordinates below absolute screen
    // positions.
    g.translate(-g.getTranslateX(), -g.getTranslateY());
    g.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
    g.setColor(16777215);
    if (this.leftButton != null) {
      if (this.leftButton.kind >= 0) {
        if (this.leftButton.kind == 3) {
          // Kind 3 in the left slot uses the menu image instead of a sprite frame; anchor 36 is
          // BOTTOM|LEFT, so the image sits on the bottom edge 3 pixels in.
          g.drawImage(GameResources.menuImage, 3, Screen.screenHeight, 36);
        } else {
          GameResources.taskbarSprite.drawFrame(this.leftButton.kind, 3, Screen.screenHeight, 0, 36, g);
        }
      }
      if (this.leftButton.kind == -1 && this.leftButton.label != null) {
        GameCanvas.background.drawLabel(g, 3, Screen.screenHeight - 20, this.leftButton.label);
      }
    }
    if (this.centerButton != null) {
      if (this.centerButton.kind >= 0) {
        GameResources.taskbarSprite.drawFrame(this.centerButton.kind, Screen.centerX, Screen.screenHeight, 0, 33, g);
      }
      if (this.centerButton.kind == -1 && this.centerButton.label != null) {
        // The label box is 16 plus the text width, rounded down to a multiple of 10 and halved to
        // center it: a 37-pixel label gives 53, then 50, then 25, so it starts at centerX - 25.
        GameCanvas.background.drawLabel(g, Screen.centerX - ((16 + Font2.defaultFont.getStringWidth(this.centerButton.label)) / 10 * 10 >> 1), Screen.screenHeight - 20, this.centerButton.label);
      }
    }
    if (this.rightButton != null) {
      if (this.rightButton.kind >= 0) {
        GameResources.taskbarSprite.drawFrame(this.rightButton.kind, Screen.screenWidth - 3, Screen.screenHeight, 0, 40, g);
      }
      if (this.rightButton.kind == -1 && this.rightButton.label != null) {
        // This uses the same rounding, but the whole box width is taken off the right edge: a
        // 37-pixel label starts at screenWidth - 53.
        GameCanvas.background.drawLabel(g, Screen.screenWidth - 3 - (16 + Font2.defaultFont.getStringWidth(this.rightButton.label)) / 10 * 10, Screen.screenHeight - 20, this.rightButton.label);
      }
    }
  }
  
  public void onEvent(int key) {
  }
  
  public void update() {
    if (GameCanvas.pressedKeys[GameCanvas.KEY_FIRE]) {
      // Fire and the left soft key call clearInputState, while the right soft key below clears
      // only its own flag.
      GameCanvas.clearInputState();
      if (this.centerButton != null) {
        Command2.execute(this.centerButton);
      }
    }
    if (GameCanvas.pressedKeys[GameCanvas.KEY_SOFT_LEFT]) {
      GameCanvas.clearInputState();
      if (this.leftButton == null) {
        System.out.println("bbbbbbbbbbbb");
      }
      if (this.leftButton != null) {
        System.out.println("aaaaaaa=" + this.leftButton.action);
        Command2.execute(this.leftButton);
      }
    }
    if (GameCanvas.pressedKeys[GameCanvas.KEY_SOFT_RIGHT]) {
      GameCanvas.pressedKeys[GameCanvas.KEY_SOFT_RIGHT] = false;
      if (this.rightButton != null) {
        Command2.execute(this.rightButton);
      }
    }
    if (GameCanvas.pointerReleased) {
      // A pointer release runs a button when it lands in a 30 by 30 box at the bottom-left corner,
      // the bottom-right corner or the bottom center.
      if (GameCanvas.isPointerHeldIn(0, Screen.screenHeight - 30, 30, 30) && this.leftButton != null) {
        Command2.execute(this.leftButton);
      }
      if (GameCanvas.isPointerHeldIn(Screen.screenWidth - 30, Screen.screenHeight - 30, 30, 30) && this.rightButton != null) {
        Command2.execute(this.rightButton);
      }
      if (GameCanvas.isPointerHeldIn(Screen.centerX - 15, Screen.screenHeight - 30, 30, 30) && this.centerButton != null) {
        Command2.execute(this.centerButton);
      }
    }
  }
}
