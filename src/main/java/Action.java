/*
 * Keeps the text of one input field, fed by handleKey and drawn by render. update must run every
 * frame so that a pending multi-tap letter is committed once its timeout passes. In modes 0, 2 and
 * 3, digit keys cycle through KEY_CHARS and replace the last character while the same key is
 * pressed again in time. Every other printable code is appended directly if the mode accepts it.
 * The tap state also drives the static isEditing flag and the password mask, which briefly shows
 * the letter being cycled.
 */
import javax.microedition.lcdui.Graphics;

// On-canvas text field: keypad multi-tap on 0-9, typed characters, delete, masked password.
// inputMode: 0 any text, 2 password (any text, shown as *), 3 letters and digits, any other mode digits only.
public final class Action {
    /**
     * The index is the digit key, and each entry ends with its own digit, so repeated taps reach
     * the digit after the letters.
     */
    private static final String[] KEY_CHARS = {" 0", ".,@?!_-1", "abc2", "def3", "ghi4", "jkl5", "mno6", "pqrs7", "tuv8", "wxyz9"};
    private static final long TAP_TIMEOUT = 1000L;

    public int x;
    public int y;
    public int width = 100;
    public int height = 20;
    public boolean focused;
    public Command2 command;
    public int inputMode;
    public int maxLength = 100;
    public static boolean isEditing;
    public static Font2 font;
    public static GameCanvas canvas;
    private String text = "";
    /**
     * -1 means no letter is being cycled; tapIndex is the position in KEY_CHARS[tapKey] of the
     * letter now at the end of text.
     */
    private int tapKey = -1;
    private int tapIndex;
    private long tapTime;

    public Action() {
        command = new Command2("Xóa", 37, -1);
        command.callback = new Runnable() {
            public void run() {
                deleteChar();
            }
        };
    }

    public final String getText() {
        return text;
    }

    public final void setText(String s) {
        text = s == null ? "" : s;
        endTap();
    }

    public final void setMaxLength(int length) {
        maxLength = length;
    }

    public final void setMode(int mode) {
        inputMode = mode;
        endTap();
    }

    public final void update() {
        if (tapKey != -1 && System.currentTimeMillis() - tapTime > TAP_TIMEOUT) {
            endTap();
        }
    }

    public final void handleKey(int keyCode) {
        // Both -8 and backspace 8 delete; other codes below 32, including the other negative key
        // codes, fall through every branch and are ignored.
        if (keyCode == -8 || keyCode == 8) {
            deleteChar();
            return;
        }
        // In the digits-only mode, number keys skip multi-tap and are appended by the branch below
        // as plain digits.
        if (keyCode >= 48 && keyCode <= 57 && (inputMode == 0 || inputMode == 2 || inputMode == 3)) {
            multiTap(keyCode - 48);
            return;
        }
        if (keyCode >= 32) {
            endTap();
            char c = (char) keyCode;
            if (accepts(c) && text.length() < maxLength) {
                text = new StringBuffer(text).append(c).toString();
            }
        }
    }

    public final void render(Graphics g) {
        Font2 f = font != null ? font : Font2.defaultFont;
        g.setColor(0xFFFFFF);
        g.fillRect(x, y, width, height);
        g.setColor(focused ? PanelPainter.borderColor : PanelPainter.frameColor);
        g.drawRect(x, y, width - 1, height - 1);
        String shown = text;
        if (inputMode == 2) {
            StringBuffer mask = new StringBuffer();
            for (int i = 0; i < text.length(); i++) {
                // While a tap is pending, the last character stays readable so the user can see
                // which letter the key has reached.
                mask.append(tapKey != -1 && i == text.length() - 1 ? text.charAt(i) : '*');
            }
            shown = mask.toString();
        }
        int start = 0;
        // Drops leading characters until the rest fits in width - 9 px, so the end of long text,
        // where the caret sits, stays visible.
        while (start < shown.length() && f.getStringWidth(shown.substring(start)) > width - 9) {
            start++;
        }
        shown = shown.substring(start);
        g.setColor(PanelPainter.textColor);
        f.drawString(g, shown, x + 4, y + ((height - f.getLineHeight()) >> 1), 0);
        // The caret blinks: it is drawn on 6 of every 10 frames.
        if (focused && GameCanvas.frameCounter % 10 < 6) {
            int caretX = x + 5 + f.getStringWidth(shown);
            g.drawLine(caretX, y + 3, caretX, y + height - 4);
        }
    }

    private void multiTap(int key) {
        String chars = KEY_CHARS[key];
        long now = System.currentTimeMillis();
        // Example in mode 0: key 2 gives a, pressed again within a second b, then c, then 2, then
        // a again. Each press replaces the last character, so the length stays the same and
        // maxLength is not checked.
        if (key == tapKey && now - tapTime <= TAP_TIMEOUT && text.length() > 0) {
            int next = nextChar(chars, tapIndex + 1);
            text = new StringBuffer(text.substring(0, text.length() - 1)).append(chars.charAt(next)).toString();
            tapIndex = next;
        } else {
            endTap();
            int first = nextChar(chars, 0);
            // In mode 3, key 1 skips its punctuation and starts at index 7, its digit; a key with
            // no accepted character, or a full field, adds nothing.
            if (first == -1 || text.length() >= maxLength) {
                return;
            }
            text = new StringBuffer(text).append(chars.charAt(first)).toString();
            tapKey = key;
            tapIndex = first;
            isEditing = true;
        }
        tapTime = now;
    }

    // index of the first accepted character of chars from index from on (wrapping), -1 if none
    private int nextChar(String chars, int from) {
        for (int i = 0; i < chars.length(); i++) {
            int index = (from + i) % chars.length();
            if (accepts(chars.charAt(index))) {
                return index;
            }
        }
        return -1;
    }

    private boolean accepts(char c) {
        boolean digit = c >= '0' && c <= '9';
        if (inputMode == 0 || inputMode == 2) {
            // Any character from space upward is accepted, including non-ASCII letters.
            return c >= ' ';
        }
        if (inputMode == 3) {
            // Only ASCII letters and digits are accepted, so accented letters are refused in this
            // mode.
            return digit || (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
        }
        return digit;
    }

    private void endTap() {
        tapKey = -1;
        // isEditing is static, so ending a tap in any field clears it for all fields.
        isEditing = false;
    }

    private void deleteChar() {
        endTap();
        if (text.length() > 0) {
            text = text.substring(0, text.length() - 1);
        }
    }
}
