/*
 * Base screen that GameCanvas drives through currentScreen. onKeyAction receives raw key codes,
 * tick runs every frame, handleSoftKeys runs when no overlay, menu or list panel is active, and
 * paintScreen draws the soft-key bar. Subclasses set the three commands and override the hooks
 * they need.
 */
import javax.microedition.lcdui.Graphics;

public class Screen {

	public Command2 leftCommand;
	public Command2 centerCommand;
	public Command2 rightCommand;
	public static int screenWidth;
	public static int screenHeight;
	public static int centerX;
	public static int cameraOffsetY;
	public static int viewRangeY;
	public static int viewRangeX;
	public static int centerY;
	public static int cameraLeadX;
	public static int softKeyHeight = 25;
	
	/**
	 * Input is cleared first, so a press left over from the previous screen cannot fire this
	 * screen's commands.
	 */
	public void activate() {
		GameCanvas.clearInputState();
		GameCanvas.currentScreen = this;
		GameCanvas.instance.setFullScreenMode(true);
	}

	public void onKeyAction(int key) {}

	public void tick() {
		Particle.tickGlobal();
	}

	public void paintScreen(Graphics g) {
		g.translate(-g.getTranslateX(), -g.getTranslateY());
		g.setClip(0, 0, screenWidth, screenHeight);
		if ((!ListPanel.active && !GameCanvas.menu.visible) && GameCanvas.overlay == null) {
			GameCanvas.background.drawSoftKeys(g, leftCommand, centerCommand, rightCommand, ((GameCanvas.currentScreen == GameScreen.getInstance()) && (GameScreen.getInstance().screenState == -1)));
		}
	}

	public void handleSoftKeys() {
		// Each flag is cleared before its command runs, so one press runs a command once.
		if (GameCanvas.pressedKeys[GameCanvas.KEY_FIRE]) {
			GameCanvas.pressedKeys[GameCanvas.KEY_FIRE] = false;
			if (centerCommand != null) {
				Command2.execute(centerCommand);
			}
		}
		if (GameCanvas.pressedKeys[GameCanvas.KEY_SOFT_LEFT]) {
			GameCanvas.pressedKeys[GameCanvas.KEY_SOFT_LEFT] = false;
			if (leftCommand != null) {
				Command2.execute(leftCommand);
			}
		}
		if (GameCanvas.pressedKeys[GameCanvas.KEY_SOFT_RIGHT]) {
			GameCanvas.pressedKeys[GameCanvas.KEY_SOFT_RIGHT] = false;
			if (rightCommand != null) {
				Command2.execute(rightCommand);
			}
		}
		// Taps use 30-pixel zones on the bottom edge, inclusive at both ends: on a 240-wide screen
		// the left zone spans x 0 to 30, the right 210 to 240 and the centre 105 to 135.
		if (GameCanvas.pointerReleased) {
			if (GameCanvas.isPointerHeldIn(0, screenHeight - 30, 30, 30) && leftCommand != null) {
				Command2.execute(leftCommand);
			}
			if (GameCanvas.isPointerHeldIn(screenWidth - 30, screenHeight - 30, 30, 30) && rightCommand != null) {
				Command2.execute(rightCommand);
			}
			if (GameCanvas.isPointerHeldIn(centerX - 15, screenHeight - 30, 30, 30) && centerCommand != null) {
				Command2.execute(centerCommand);
			}
		}
	}
}
