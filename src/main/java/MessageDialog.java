/*
 * Modal message box with left, centre and right commands. open wraps the text at 150 pixels and
 * sizes the box above the bottom bar; paint draws the box, the centred lines and an optional
 * spinner before CommandBar's own painting. open must run before paint, which reads the lines it
 * sets.
 */
import javax.microedition.lcdui.Graphics;

public final class MessageDialog extends CommandBar {
    private boolean dismissed = false;
    private int height;
    public boolean showSpinner = false;
    private String[] lines;
    private int top;

    public final void open(String text, Command2 left, Command2 center, Command2 right) {
        // When the game screen is in state -1 or 16, hides the menu and list panel, runs its
        // close-panel command and clears canEnter before the dialog appears.
        if (GameCanvas.currentScreen == GameScreen.getInstance()) {
            if (GameScreen.getInstance().screenState == -1
                    || GameScreen.getInstance().screenState == 16) {
                GameCanvas.menu.visible = false;
                ListPanel.active = false;
                Command2.execute(GameScreen.getInstance().cmdClosePanel);
                GameScreen.getInstance().canEnter = false;
            }
        }

        this.lines = Font2.splitLines(text, 150);
        this.leftButton = left;
        this.centerButton = center;
        this.rightButton = right;

        // Height fits the lines plus 10, at least 70, rounded up to a multiple of 10: four
        // 18-pixel lines give 82, then 90.
        this.height = lines.length * Font2.smallFont.getLineHeight() + 10;
        if (this.height < 70) {
            this.height = 70;
        }
        if (height % 10 > 0) {
            this.height = this.height / 10 * 10 + 10;
        }

        // Leaves 31 pixels below the box.
        this.top = Screen.screenHeight - height - 31;
    }

    public final void update() {
        super.update();
    }

    public final void paint(Graphics g) {
        GameCanvas.background.drawTabBar(g, Screen.centerX - 170 / 2,
                top, 170, height);

        // Centres the block of lines in the box, lifted 15 pixels when the spinner is shown to
        // leave room for it below.
        int y = top
                + (height >> 1)
                - (lines.length * Font2.smallFont.getLineHeight() >> 1)
                - (showSpinner ? 15 : 0);
        int lineY = y;
        for (int i = 0; i < lines.length; i++) {
            Font2.drawSmallText(g, lines[i],
                    Screen.centerX - (Font2.smallFont.getStringWidth(lines[i]) >> 1), lineY, 0,
                    0);
            lineY += Font2.smallFont.getLineHeight();
        }

        if (this.showSpinner) {
            // Cycles through eight spinner frames using the frame counter.
            GameResources.loadingSprite.drawFrame(GameCanvas.frameCounter % 8,
                    Screen.centerX, y + 20, 0, 17, g);
        }

        super.paint(g);
    }
}
