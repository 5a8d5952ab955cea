/*
 * Draws single frames from a sprite sheet whose frames are stacked top to bottom, each as tall as
 * the sheet height divided by the frame count.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FrameSprite {
    public int frameWidth;
    public int frameHeight;
    public int frameCount;
    private Image sheet;
    private int sheetHeight;

    public FrameSprite() {
    }

    // The sheet holds the frames stacked vertically.
    public FrameSprite(Image sheet, int frames) {
        this.sheet = sheet;
        this.sheetHeight = sheet.getHeight();
        this.frameWidth = sheet.getWidth();
        // Integer division, so a 100-pixel sheet with 3 frames gives 33-pixel frames and the
        // bottom pixel row is never drawn.
        this.frameHeight = this.sheetHeight / frames;
        this.frameCount = frames;
    }

    /**
     * Any index outside 0 to frameCount-1 draws nothing.
     */
    public final void drawFrame(int index, int x, int y, int ignored, int anchor, Graphics g) {
        if (index >= 0 && index < this.frameCount) {
            g.drawRegion(this.sheet, 0, index * this.frameHeight, this.frameWidth, this.frameHeight, 0, x, y, anchor);
        }
    }
}
