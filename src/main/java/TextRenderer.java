/*
 * Draws a string with either the game's Font2 or a MIDP Font through one call, choosing the path
 * once in the constructor. drawString returns the drawn width for a Font and Font2's own result
 * otherwise. For any other object it draws nothing and returns 0.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextRenderer {
    private Object font;
    private boolean useCustomFont;

    public TextRenderer(Object font) {
        this.font = font;
        this.useCustomFont = (font instanceof Font2);
    }
    public final int drawString(Graphics graphics, String text, int x, int y, int anchor)
    {
        int length = text.length();
        if (this.useCustomFont) {
            return ((Font2)this.font).drawStringAligned(graphics, text, 0, length, x, y, anchor);
        }

        if (this.font instanceof Font) {
            // The font stays set on the Graphics after this call.
            graphics.setFont((Font)this.font);
            graphics.drawSubstring(text, 0, length, x, y, anchor);
            return ((Font)this.font).substringWidth(text, 0, length);
        }

        return 0;

    }
}
