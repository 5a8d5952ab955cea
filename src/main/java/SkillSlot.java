/*
 * Holds the numbers for one skill or item slot, draws the slot's 24-pixel icon cell, and builds
 * and draws a hover tooltip. Tooltip text is built by setDescription, sized and placed by layout,
 * and painted by drawTooltip, and the calls must come in that order. layout replaces the damage
 * line with its bare label, and drawTooltip then draws the damage number after that label. copy
 * duplicates every field, including the lines array, but not the position or cooldown fields.
 */
import javax.microedition.lcdui.Graphics;

public final class SkillSlot {
    public int slot;
    public int rank;
    public int quantity;
    public int damage;
    public int mpCost;
    public int charge;
    public int maxCharge;
    public int cooldown;
    public int iconId;
    public int tier;
    public int rarity;
    private int reqLevel;
    public int range;
    public int weight;
    public int cooldownElapsed;
    public int posX;
    public int posY;
    public long cooldownStart;
    private String title;
    public static byte[] buffer = new byte[3];
    private int tipX;
    private int tipY;
    private int tipWidth;
    private int tipHeight;
    private String[] lines;
    /**
     * posX and posY must be set before layout, because the tooltip is placed relative to them.
     */
    public static byte emptyMark = -1;

    public SkillSlot() {
        this.slot = -1;
    }

    public SkillSlot(final int slot, final String title, final int rank, final int quantity, final int damage, final int mpCost, final int charge, final int maxCharge, final int cooldown, final int iconId, final int tier, final int rarity, final int reqLevel, final int range) {
        this.slot = slot;
        this.title = title;
        this.rank = rank;
        this.quantity = quantity;
        this.damage = damage;
        this.mpCost = mpCost;
        this.charge = charge;
        this.maxCharge = maxCharge;
        this.cooldown = cooldown;
        this.iconId = iconId;
        this.tier = tier;
        this.rarity = rarity;
        this.reqLevel = reqLevel;
        this.range = range;
    }

    public final SkillSlot copy() {
        final SkillSlot skillSlot = new SkillSlot();
        skillSlot.slot = this.slot;
        skillSlot.title = this.title;
        skillSlot.rank = this.rank;
        skillSlot.quantity = this.quantity;
        skillSlot.damage = this.damage;
        skillSlot.mpCost = this.mpCost;
        skillSlot.charge = this.charge;
        skillSlot.maxCharge = this.maxCharge;
        skillSlot.cooldown = this.cooldown;
        skillSlot.iconId = this.iconId;
        skillSlot.tier = this.tier;
        skillSlot.rarity = this.rarity;
        skillSlot.reqLevel = this.reqLevel;
        skillSlot.range = this.range;
        // Reads lines.length, so setDescription must have run on this slot before copy is called.
        skillSlot.lines = new String[this.lines.length];
        for (int i = 0; i < this.lines.length; ++i) {
            skillSlot.lines[i] = this.lines[i];
        }
        return skillSlot;
    }

    public final void setDescription(final String description, final int seconds) {
        if (description == null) {
            // A null description gives only the five stat lines, with no duration line, whatever
            // seconds is.
            this.lines = new String[5];
        }
        else if (description != null && seconds < 1) {
            // Text wider than the panel is split once at its first comma. For "A, B" this gives
            // "A" and " B", keeping the leading space. With no comma, the whole text goes on the
            // first line and the second is empty.
            if (Font2.smallFont.getStringWidth(description) > GameScreen.panelWidth) {
                this.lines = new String[7];
                int comma = 0;
                while (comma < description.length() && description.charAt(comma) != ',') {
                    ++comma;
                }
                this.lines[5] = description.substring(0, comma);
                this.lines[6] = description.substring(Math.min(comma + 1, description.length()));
            }
            else {
                (this.lines = new String[6])[5] = description;
            }
        }
        else if (Font2.smallFont.getStringWidth(description) > GameScreen.panelWidth) {
            // Same comma split as above, followed by the duration line, giving eight lines in
            // total.
            this.lines = new String[8];
            int comma = 0;
            while (comma < description.length() && description.charAt(comma) != ',') {
                ++comma;
            }
            this.lines[5] = description.substring(0, comma);
            this.lines[6] = description.substring(Math.min(comma + 1, description.length()));
            this.lines[7] = "Thời gian: " + seconds + "s";
        }
        else {
            (this.lines = new String[7])[5] = description;
            this.lines[6] = "Thời gian: " + seconds + "s";
        }
        this.lines[0] = "Sát thương: " + this.damage;
        this.lines[1] = "Khoảng cách: " + this.range;
        this.lines[2] = "Yc cấp độ: " + this.reqLevel;
        this.lines[3] = "Hồi chiêu: " + this.cooldown + "s";
        this.lines[4] = "MP mất: " + this.mpCost;
    }

    /**
     * Width is the wider of the title and each line plus 10 pixels of margin. Height is 8 + 15 per
     * line + 20 for the header, less 15 when the damage line is hidden. For example, six lines
     * with damage above zero give 118.
     */
    public final void layout() {
        this.tipWidth = Font2.defaultFont.getStringWidth(this.title);
        for (byte b = 0; b < this.lines.length; ++b) {
            final int lineWidth = Font2.smallFont.getStringWidth(this.lines[b]) + 10;
            if (lineWidth > this.tipWidth) {
                this.tipWidth = lineWidth;
            }
        }
        // The width has already been measured with the damage number included, so only the label
        // is kept here; drawTooltip appends the number. Calling layout twice measures the label
        // alone the second time.
        this.lines[0] = "Sát thương: ";
        this.tipHeight = 8 + 15 * this.lines.length + 20 - ((this.damage <= 0) ? 15 : 0);
        // Centres the tooltip on the slot's centre (posX + 12), then clamps it inside the screen's
        // left and right edges.
        this.tipX = this.posX + 12 - (this.tipWidth >> 1);
        if (this.tipX < 0) {
            this.tipX = 0;
        }
        if (this.tipX + this.tipWidth > Screen.screenWidth) {
            this.tipX = Screen.screenWidth - this.tipWidth;
        }
        this.tipY = this.posY + 24;
        // Placed below the slot by default. It moves above the slot if it would reach the bottom
        // 24 pixels, and is centred vertically on the screen if it would then start above the top.
        if (this.tipY + this.tipHeight > Screen.screenHeight - 24) {
            this.tipY = this.posY - 2 - this.tipHeight;
        }
        if (this.tipY < 0) {
            this.tipY = Screen.centerY - (this.tipHeight >> 1);
        }
    }

    public final void drawSlot(final Graphics graphics) {
        graphics.setColor(PanelPainter.frameColor);
        graphics.fillRect(this.posX, this.posY, 24, 24);
        ImageBank.drawSprite(graphics, this.iconId, this.posX + 12, this.posY + 12, 0, 3);
        // A maxCharge of 0 shows the required level, coloured differently when it is above the
        // character's level. Otherwise the quantity and a charge bar are shown.
        if (this.maxCharge == 0) {
            Font2.drawSmallText(graphics, new StringBuffer().append(this.reqLevel).toString(), this.posX + 24 + 2, this.posY + 12, (this.reqLevel > Character.getInstance().level) ? 12586244 : 0, 6);
        }
        else {
            Font2.drawSmallText(graphics, new StringBuffer().append(this.quantity).toString(), this.posX + 24 + 2, this.posY + 12, 1550856, 6);
            graphics.setColor(1822217);
            // Bar height is proportional to charge over the 24-pixel cell. For example, charge 3
            // of 12 gives 6 pixels, drawn 5 pixels wide and rising from the cell's bottom right.
            final int barHeight = this.charge * 24 / this.maxCharge;
            graphics.fillRect(this.posX + 24 - 5, this.posY + 24 - barHeight, 5, barHeight);
        }
    }

    public final void drawTooltip(final Graphics graphics) {
        graphics.setColor(16777215);
        graphics.fillRect(this.tipX, this.tipY, this.tipWidth, this.tipHeight);
        graphics.setColor(12517307);
        graphics.fillRect(this.tipX, this.tipY, this.tipWidth, 20);
        Font2.drawText(graphics, this.title, this.tipX + (this.tipWidth >> 1), this.tipY + 10, 0, 3);
        graphics.setColor(PanelPainter.frameColor);
        graphics.drawRect(this.tipX, this.tipY, this.tipWidth, this.tipHeight);
        graphics.drawRect(this.tipX, this.tipY, this.tipWidth, 20);
        // When damage is zero or less, the damage line is skipped and the remaining lines move up
        // one row, matching the 15 pixels that layout removed from the height.
        final int firstLine = (this.damage > 0) ? 0 : 1;
        for (int i = firstLine; i < this.lines.length; ++i) {
            Font2.drawSmallText(graphics, this.lines[i], this.tipX + 3, this.tipY + 24 + (i - firstLine) * 15, 0, 0);
        }
        if (this.damage > 0) {
            // The number is drawn just after the width of the label that layout left in lines[0],
            // so the two read as one line.
            Font2.drawSmallText(graphics, new StringBuffer().append(this.damage).toString(), this.tipX + 3 + Font2.smallFont.getStringWidth("Sát thương: "), this.tipY + 24, 0, 0);
        }
    }
}
