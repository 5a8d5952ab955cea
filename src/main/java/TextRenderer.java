import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextRenderer {
    private Object target;
    private boolean useCustomFont;

    public TextRenderer(Object target) {
        this.target = target;
        this.useCustomFont = (target instanceof Font2);
    }
    public final int drawString(Graphics graphics, String text, int x, int y, int anchor)
    {
        int length = text.length();
        if (this.useCustomFont) {
            return ((Font2)this.target).drawStringAligned(graphics, text, 0, length, x, y, anchor);
        }

        if (this.target instanceof Font) {
            graphics.setFont((Font)this.target);
            graphics.drawSubstring(text, 0, length, x, y, anchor);
            return ((Font)this.target).substringWidth(text, 0, length);
        }

        return 0;

    }
}
