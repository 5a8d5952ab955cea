/*
 * Full-screen story screen that shows pages of text lines one at a time in a speech bubble. Fire,
 * or a tap at the bottom centre, advances a page. Leaving the last page calls Camera.selectChoice
 * with mode and moves pageIndex past the end, after which input is discarded and only an empty
 * bubble is drawn. pages must be set before handleSoftKeys runs.
 */
import javax.microedition.lcdui.Graphics;

public final class StoryDialog extends Screen {

	public String[][] pages;
	public int mode;
	private int dialogX = 30;
	/**
	 * Taken from screenHeight when the instance is built, so later size changes do not move it.
	 */
	private int dialogY = Screen.screenHeight / 3;
	public int dialogHeight = 20;
	public int pageIndex = 0;

	private static StoryDialog instance;
	public static StoryDialog getInstance() {
		if (instance == null) {
			instance = new StoryDialog();
		}
		return instance;
	}

	/**
	 * Empty override, so Particle.tickGlobal from Screen.tick does not run while this screen is
	 * current.
	 */
	public final void tick() {}

	public final void handleSoftKeys() {
		if (pageIndex >= pages.length) {
			GameCanvas.clearInputState();
			return;
		}
		if (GameCanvas.isPointerReleasedIn(Screen.centerX - 30, Screen.screenHeight - 40, 60, 40)) {
			GameCanvas.pressedKeys[GameCanvas.KEY_FIRE] = true;
		}
		if (GameCanvas.pressedKeys[GameCanvas.KEY_FIRE]) {
			if (pageIndex == pages.length - 1) {
				Camera.getInstance().selectChoice(mode);
				GameCanvas.clearInputState();
				pageIndex++;
				return;
			}
			else {
				pageIndex++;
				// Fits the new page at 15 pixels per line plus 6, so 3 lines give 51; on the final
				// page in mode 0 the 154-wide bubble moves to the right edge.
				StoryDialog.getInstance().dialogHeight = StoryDialog.getInstance().pages[pageIndex].length * 15 + 6;
				if (pageIndex == pages.length - 1 && mode == 0) dialogX = Screen.screenWidth - 154;
			}
		}
		// Clearing on every pass means one press advances at most one page.
		GameCanvas.clearInputState();
	}

	public final void paintScreen(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, Screen.screenWidth, Screen.screenHeight);
		g.setColor(0xFDF8C5);
		g.fillRoundRect(dialogX, dialogY, 154, dialogHeight, 20, 20);
		g.setColor(PanelPainter.borderColor);
		g.drawRoundRect(dialogX - 1, dialogY, 155, dialogHeight - 1, 20, 20);
		g.drawImage(GameResources.chatFocusImage, dialogX + 50, dialogY + dialogHeight - 1, 17);
		if (pages == null || pageIndex >= pages.length) return;
		// Lines are centred on dialogX+77, the middle of the 154-pixel bubble, and spaced 15
		// pixels apart.
		for (int i = 0; i < pages[pageIndex].length; i++)
			Font2.drawSmallText(g, pages[pageIndex][i], dialogX + 77, dialogY + 3 + i * 15, 0, 17);
		Font2.drawText(g, "Tiếp tục", Screen.centerX, Screen.screenHeight - 20, 0xFDF8C5, 17);
	}
}
