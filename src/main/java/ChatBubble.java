/*
 * Speech bubbles drawn above NPCs and player characters. Each bubble wraps its text into lines and
 * derives its box from the speaker's world position, clamped to the camera view. Types 0 and 2
 * belong to a slot in TileMap's npcs. Type 1 belongs to a character: either the local one (index
 * -1) or an entry of GameScreen.players. Its owner calls update, which counts the timer down,
 * moves type 1 bubbles with their speaker and, at zero, clears the owner's reference. draw renders
 * the box, the pointer and the lines.
 */
import javax.microedition.lcdui.Graphics;

public final class ChatBubble {
    private int left;
    private int top;
    private int width;
    private int height;
    private int centerX;
    /**
     * Bottom edge of the bubble in world pixels, where the pointer image hangs. The value -1 means
     * layout clamped the box vertically, and draw then skips the pointer.
     */
    private int anchorY;
    /**
     * Index of the owner: an NPC slot for types 0 and 2, a position in GameScreen.players for type
     * 1, or -1 for the local character.
     */
    private int targetIndex;
    /**
     * Ticks left before update detaches the bubble; it counts down to zero and stays there.
     */
    public int timer;
    public int type;
    public String[] lines;

    /**
     * Holds exactly three lines and sets nothing else, so position, size and timer stay zero.
     */
    public ChatBubble(String line1, String line2, String line3)
    {
        lines = new String[3];
        lines[0] = line1;
        lines[1] = line2;
        lines[2] = line3;
    }

    public ChatBubble(int type, int targetIndex, String text)
    {
        this.type = type;
        // Text is first wrapped at 140 pixels, and the width adds 14 pixels of padding; the
        // 100/114 pair below keeps the same margin.
        this.lines = Font2.splitLines(text, 140);
        this.width = 154;
        // Short texts get a narrower bubble
        if (this.lines.length <= 3) {
            this.lines = Font2.splitLines(text, 100);
            this.width = 114;
        }
        // Each line takes 15 pixels plus 4 of padding, so two lines give a box 34 pixels tall.
        this.height = this.lines.length * 15 + 4;
        switch (type) {
        case 0:
        case 2:
            this.targetIndex = targetIndex;
            this.centerX = TileMap.getInstance().npcs[targetIndex].worldX;
            // The box bottom sits above the NPC's head, leaving room for the pointer image in
            // between.
            this.anchorY = TileMap.getInstance().npcs[targetIndex].worldY - TileMap.getInstance().npcs[targetIndex].bodyHeight - GameResources.chatFocusImage.getHeight();
            // Type 0 stays for 50 ticks, type 2 for 30.
            this.timer = type == 0 ? 50 : 30;
            break;
        case 1:
            this.centerX = Character.getInstance().worldX;
            this.anchorY = Character.getInstance().worldY - Character.getInstance().bodyHeight - GameResources.chatFocusImage.getHeight();
            break;
        default:
            break;
        }
        this.layout();
    }

    /**
     * Whatever type is passed, setup runs as type 1.
     */
    private ChatBubble(int type, int targetId, String text, int actorIndex)
    {
        this.setup(1, targetId, text, actorIndex);
    }

    /**
     * Re-initialises an existing bubble as well as a new one; this is how show replaces a
     * speaker's text without allocating. The text is wrapped narrowly at 50 pixels into a 64 pixel
     * box that lasts 100 ticks.
     */
    private void setup(int type, int targetId, String text, int actorIndex)
    {
        this.targetIndex = actorIndex;
        this.timer = 100;
        this.lines = Font2.splitLines(text, 50);
        this.width = 64;
        this.height = this.lines.length * 15 + 4;
        this.type = type;
        switch (type) {
        case 0:
        case 2:
            this.centerX = TileMap.getInstance().npcs[targetId].worldX;
            this.anchorY = TileMap.getInstance().npcs[targetId].worldY - TileMap.getInstance().npcs[targetId].bodyHeight - GameResources.chatFocusImage.getHeight();
            break;
        case 1:
            if (targetId == -1) {
                this.centerX = Character.getInstance().worldX;
                this.anchorY = Character.getInstance().worldY - Character.getInstance().bodyHeight - GameResources.chatFocusImage.getHeight();
            } else {
                Character speaker;
                // If no character matches, centerX and anchorY keep their previous values, which
                // are zero for a new bubble.
                if ((speaker = GameScreen.findCharacter(targetId)) != null) {
                    this.centerX = speaker.worldX;
                    this.anchorY = speaker.worldY - speaker.bodyHeight - GameResources.chatFocusImage.getHeight();
                }
            }
            break;
        default:
            break;
        }
        this.layout();
    }

    // Keeps the bubble inside the visible area; the pointer image is hidden once clamped vertically
    private void layout()
    {
        // Example: width 114, centerX 30 and cameraX 0 give left -27, which the clamp below raises
        // to 0.
        this.left = this.centerX - (this.width >> 1);
        this.top = this.anchorY - this.height;
        // Only the local character's bubble and NPC bubbles are clamped; other players' bubbles
        // may sit partly off screen.
        if (this == Character.getInstance().chatBubble || this.type == 0 || this.type == 2) {
            if (this.left < GameScreen.getInstance().cameraX) {
                this.left = GameScreen.getInstance().cameraX;
            }

            if (this.left + this.width > Screen.screenWidth + GameScreen.getInstance().cameraX) {
                this.left = Screen.screenWidth + GameScreen.getInstance().cameraX - this.width;
            }

            if (this.top < GameScreen.getInstance().cameraY) {
                this.top = GameScreen.getInstance().cameraY;
                this.anchorY = -1;
            }

            if (this.top + this.height > Screen.screenHeight + GameScreen.getInstance().cameraY) {
                this.top = Screen.screenHeight + GameScreen.getInstance().cameraY - this.height;
                this.anchorY = -1;
            }

        }
    }

    /**
     * Puts GameScreen into state 101 with a single center command and no left or right soft
     * command.
     */
    public static void resetState()
    {
        GameScreen.getInstance().screenState = 101;
        GameScreen.getInstance().centerCommand = new Command2(0, 36, -1);
        GameScreen.getInstance().leftCommand = null;
        GameScreen.getInstance().rightCommand = null;
    }

    /**
     * Unknown ids do nothing. For the local character both ids are passed as -1, so update follows
     * Character.getInstance(). Other characters get their id plus their index in
     * GameScreen.players, which update later uses to follow and detach them.
     */
    public static void show(int characterId, String text)
    {
        Character speaker = GameScreen.findCharacter(characterId);
        if (speaker == null) {
            return;
        } else {
            if (speaker.chatBubble == null) {
                speaker.chatBubble = new ChatBubble(1, speaker == Character.getInstance() ? -1 : characterId, text, speaker == Character.getInstance() ? -1 : GameScreen.players.indexOf(speaker));
            } else {
                speaker.chatBubble.setup(1, speaker == Character.getInstance() ? -1 : characterId, text, speaker == Character.getInstance() ? -1 : GameScreen.players.indexOf(speaker));
            }

        }
    }

    /**
     * The timer is decremented before the expiry check, so a bubble with timer 1 is detached on
     * its next call.
     */
    public final void update()
    {
        if (this.timer > 0) {
            --this.timer;
        }

        if (this.type == 1) {
            if (this.targetIndex == -1) {
                this.centerX = Character.getInstance().worldX;
                this.anchorY = Character.getInstance().worldY - Character.getInstance().bodyHeight - GameResources.chatFocusImage.getHeight();
            } else if (GameScreen.players.size() > 0 && this.targetIndex >= 0 && this.targetIndex < GameScreen.players.size()) {
                Character actor = (Character)GameScreen.players.elementAt(this.targetIndex);
                this.centerX = actor.worldX;
                this.anchorY = actor.worldY - actor.bodyHeight - GameResources.chatFocusImage.getHeight();
            }

            // Laid out again on every call because the speaker may walk; NPC bubbles are laid out
            // only once, when built.
            this.layout();
        }

        // Expiry clears the owner's reference: the NPC's bubble field for types 0 and 2, and the
        // character's chatBubble for any other type.
        if (this.timer <= 0) {
            if (this.type != 0 && this.type != 2) {
                if (this.targetIndex == -1) {
                    Character.getInstance().chatBubble = null;
                } else if (GameScreen.players.size() > 0 && this.targetIndex >= 0 && this.targetIndex < GameScreen.players.size()) {
                    ((Character)GameScreen.players.elementAt(this.targetIndex)).chatBubble = null;
                }

            } else if (this.targetIndex >= 0 && this.targetIndex < TileMap.getInstance().npcs.length) {
                TileMap.getInstance().npcs[this.targetIndex].bubble = null;
            }

        }
    }

    public final void draw(Graphics graphics)
    {
        if (this.lines == null) {
            return;
        } else {
            // Drawn when the top-left corner lies within the view range of the local character, or
            // when GameScreen.dialogs is non-empty and contains this bubble.
            if (this.left >= Character.getInstance().worldX - Screen.viewRangeX && this.left <= Character.getInstance().worldX + Screen.viewRangeX && this.top >= Character.getInstance().worldY - Screen.viewRangeY && this.top <= Character.getInstance().worldY + Screen.viewRangeY || GameScreen.dialogs != null && GameScreen.dialogs.size() != 0 && (GameScreen.dialogs.size() <= 0 || GameScreen.dialogs.indexOf(this) != -1)) {
                graphics.setColor(16644293);
                graphics.fillRoundRect(this.left, this.top, this.width, this.height, 20, 20);
                graphics.setColor(PanelPainter.borderColor);
                // The border starts one pixel further left and is one pixel wider and one shorter
                // than the fill, so it frames the filled box.
                graphics.drawRoundRect(this.left - 1, this.top, this.width + 1, this.height - 1, 20, 20);
                if (this.anchorY != -1) {
                    // Anchor 17 is HCENTER|TOP, so the pointer hangs down from one pixel above the
                    // box bottom, centered on the speaker.
                    graphics.drawImage(GameResources.chatFocusImage, this.centerX, this.anchorY - 1, 17);
                }

                for(int line = 0; line < this.lines.length; ++line) {
                    // Lines are centered on the box and spaced 15 pixels apart starting at top+3,
                    // which matches the height formula.
                    Font2.drawSmallText(graphics, this.lines[line], this.left + (this.width >> 1), this.top + 3 + line * 15, 0, 17);
                }

            }
        }
    }
}
