/*
 * Holds one item for a 24-pixel inventory slot and builds and draws its tooltip. An init method or
 * setGearData fills the fields and sets kind, which picks the tooltip layout: 8 shows a stack
 * count in the slot, 6 is drawn from the pet icon sprite, and 4 and 0, 1, 2, 3, 5, 7 carry
 * durability or time lines. buildLines must run after posX and posY are set, because it turns the
 * fields into text lines, per-line color codes and a clamped tooltip rectangle. drawSlot and
 * drawTooltip then only read that state, except that drawTooltip rewrites the durability line.
 */
import javax.microedition.lcdui.Graphics;

public class ItemCard {
  /**
   * A value of -1 makes gear show a durability line; 0 to 3 choose one of four time-of-use texts,
   * and 1 to 3 also append amount.
   */
  private int timeUnit;
  public String label;
  public boolean hidden;
  public int kind;
  public int itemId;
  public int imageId;
  public int category;
  private int requiredLevel;
  /**
   * buildLines shows prices[0] unless it is zero, and otherwise prices[1]. drawTooltip shows the
   * entry chosen by the screen's currencyType.
   */
  public int[] prices;
  public int amount;
  /**
   * Seconds for the timed line under the extra text; -1 or less means there is no such line.
   */
  public int duration;
  /**
   * A value of -1 means there is no preview sprite, so lines indent 3 pixels instead of 33. Any
   * other value indexes the table that drawTooltip picks by kind.
   */
  public int index;
  /**
   * Shown in the tooltip as [0]/[1].
   */
  public int[] durability;
  public long bonus;
  public int enhanceLevel;
  public int repairCost;
  /**
   * Values 0 to 4 add a race icon and a race line that gets a color check, and 5 adds a line with
   * no icon. The default 6 adds neither.
   */
  private int race;
  /**
   * A value of -1 hides the socket icon; 0 picks one icon frame and any other value picks the
   * other.
   */
  public int socket;
  /**
   * Color codes per line, read by drawTooltip: -1 is plain, 0 is the level check, 1 is the race
   * check and 2 marks the price line. The ten entries match the most lines buildLines can make, 8
   * plus 1 for wrapping plus 1 for a repair cost.
   */
  private byte[] lineColors;
  /**
   * Optional text set by setExtra; the "" literal means there is none.
   */
  private String extra;
  /**
   * The tooltip rectangle, computed by buildLines.
   */
  private int tipWidth;
  private int tipHeight;
  private int tipX;
  private int tipY;
  public String name;
  /**
   * Tooltip body text; in every layout the last entry holds the price.
   */
  private String[] lines;
  /**
   * Top-left corner of the 24 by 24 slot; the tooltip is placed from it.
   */
  public int posX;
  public int posY;
  public int iconId;
  
  /**
   * Rebuilds lines and the tooltip rectangle from the current fields. An empty card (itemId -1)
   * returns at once and keeps its old lines. lineColors entries are only ever set here, never
   * cleared, so codes from an earlier layout stay until reset.
   */
  public void buildLines() {
    if (this.itemId == -1) {
      return;
    }
    this.lines = null;
    // Extra text too wide for the panel is split at its first comma into two lines.
    boolean wrapExtra = false;
    if (Font2.smallFont.getStringWidth(this.extra) > GameScreen.panelWidth) {
      wrapExtra = true;
    }
    switch (this.kind) {
      case 6: {
        if (wrapExtra) {
          // With wrapping there are five lines: requiredLevel, enhanceLevel, the two extra parts
          // and the price. Without wrapping there are four.
          this.lines = new String[5];
        } else {
          this.lines = new String[4];
        }
        this.lines[0] = new StringBuffer().append("Yc c\u1ea5p \u0111\u1ed9: ").append(this.requiredLevel).toString();
        this.lines[1] = new StringBuffer().append("C\u1ea5p \u0111\u1ed9 lai: ").append(this.enhanceLevel).toString();
        if (wrapExtra) {
          int comma = 0;
          // Finds the first comma; "a,b" gives 1, so the parts are "a" and "b". With no comma the
          // loop stops at the length, so the first part is the whole text and min(length + 1,
          // length) makes the second part empty.
          for (comma = 0; comma < this.extra.length() && this.extra.charAt(comma) != ','; ++comma) {
          }
          this.lines[2] = this.extra.substring(0, comma);
          this.lines[3] = this.extra.substring(Math.min(comma + 1, this.extra.length()));
          // The price text is prices[0] unless that is zero; for example, {0, 50} gives "50".
          this.lines[4] = this.prices[0] == 0 ? new StringBuffer().append(this.prices[1]).toString() : new StringBuffer().append(this.prices[0]).toString();
          break;
        }
        this.lines[2] = this.extra;
        this.lines[3] = this.prices[0] == 0 ? new StringBuffer().append(this.prices[1]).toString() : new StringBuffer().append(this.prices[0]).toString();
        break;
      }
      case 8: {
        // There are 2 lines with no extra text (requiredLevel and price), 3 with extra text but no
        // duration, and 4 with both, plus one when the extra text wraps.
        if (this.extra == "") {
          this.lines = new String[2];
        } else if (this.duration <= -1) {
          this.lines = new String[3];
        } else {
          this.lines = new String[4];
        }
        if (wrapExtra) {
          // This allocates a new array; only the length of the first one was needed.
          this.lines = new String[this.lines.length + 1];
        }
        this.lines[0] = new StringBuffer().append("Yc c\u1ea5p \u0111\u1ed9: ").append(this.requiredLevel).toString();
        // Code 0 makes drawTooltip check the player's level against requiredLevel for this line.
        this.lineColors[0] = 0;
        if (this.extra != "") {
          if (wrapExtra) {
            int comma = 0;
            for (comma = 0; comma < this.extra.length() && this.extra.charAt(comma) != ','; ++comma) {
            }
            this.lines[1] = this.extra.substring(0, comma);
            this.lines[2] = this.extra.substring(Math.min(comma + 1, this.extra.length()));
            if (this.duration > -1) {
              this.lines[3] = new StringBuffer().append("Th\u1eddi gian: ").append(this.duration).append("s").toString();
            }
          } else {
            this.lines[1] = this.extra;
            if (this.duration > -1) {
              this.lines[2] = new StringBuffer().append("Th\u1eddi gian: ").append(this.duration).append("s").toString();
            }
          }
        }
        // The price always goes in the last slot, whatever the count, and code 2 marks that slot.
        this.lines[this.lines.length - 1] = this.prices[0] == 0 ? new StringBuffer().append(this.prices[1]).toString() : new StringBuffer().append(this.prices[0]).toString();
        this.lineColors[this.lines.length - 1] = 2;
        break;
      }
      case 0: 
      case 1: 
      case 2: 
      case 3: 
      case 5: 
      case 7: {
        // Gear starts at 6 lines: requiredLevel, enhanceLevel, durability or time, bonus, race and
        // price. It has 7 with extra text and 8 with extra text and a duration. Wrapping adds one
        // line, and a nonzero repairCost adds one more before the price. For example, extra text
        // with a duration, wrapped, plus a repair cost gives 8 + 1 + 1 = 10.
        if (this.extra == "") {
          this.lines = new String[6];
        } else if (this.duration <= -1) {
          this.lines = new String[7];
        } else {
          this.lines = new String[8];
        }
        if (wrapExtra) {
          this.lines = new String[this.lines.length + 1];
        }
        int length = this.lines.length;
        if (this.repairCost != 0) {
          this.lines = new String[length + 1];
        }
        this.lines[0] = new StringBuffer().append("Yc c\u1ea5p \u0111\u1ed9: ").append(this.requiredLevel).toString();
        this.lineColors[0] = 0;
        this.lines[1] = new StringBuffer().append("C\u1ea5p \u0111\u1ed9 C\u01b0\u1eddng h\u00f3a: ").append(this.enhanceLevel).toString();
        // When timeUnit is -1 this shows current/max durability; 0 to 3 choose a time text. Any
        // other value leaves lines[2] null.
        if (this.timeUnit == -1) {
          this.lines[2] = new StringBuffer().append("\u0110\u1ed9 b\u00ean: ").append(this.durability[0]).append("/").append(this.durability[1]).toString();
        } else {
          switch (this.timeUnit) {
            case 0: {
              this.lines[2] = "Th\u1eddi gian sd: v\u0129nh vi\u1ec5n";
              break;
            }
            case 1: {
              this.lines[2] = new StringBuffer().append("Th\u1eddi gian sd: ").append(this.amount).append("ph\u00fat").toString();
              break;
            }
            case 2: {
              this.lines[2] = new StringBuffer().append("Th\u1eddi gian sd: ").append(this.amount).append("gi\u1edd").toString();
              break;
            }
            case 3: {
              this.lines[2] = new StringBuffer().append("Th\u1eddi gian sd: ").append(this.amount).append("ng\u00e0y").toString();
            }
          }
        }
        // The bonus label depends on kind: 0 to 2 share one label, 3 and 5 each have their own,
        // and 7 gets an empty line.
        switch (this.kind) {
          case 0: 
          case 1: 
          case 2: {
            this.lines[3] = new StringBuffer().append("Ph\u00f2ng th\u1ee7: +").append(this.bonus).toString();
            break;
          }
          case 5: {
            this.lines[3] = new StringBuffer().append("Ch\u00ednh x\u00e1c: +").append(this.bonus).toString();
            break;
          }
          case 3: {
            this.lines[3] = new StringBuffer().append("N\u00e9 tr\u00e1nh: +").append(this.bonus).toString();
            break;
          }
          default: {
            this.lines[3] = "";
          }
        }
        // Each race from 0 to 5 has a fixed text; any other race, such as the default 6, leaves
        // lines[4] null.
        switch (this.race) {
          case 0: {
            this.lines[4] = "Ch\u1ee7ng t\u1ed9c: Kim";
            break;
          }
          case 1: {
            this.lines[4] = "Ch\u1ee7ng t\u1ed9c: M\u1ed9c";
            break;
          }
          case 2: {
            this.lines[4] = "Ch\u1ee7ng t\u1ed9c: Th\u1ee7y";
            break;
          }
          case 3: {
            this.lines[4] = "Ch\u1ee7ng t\u1ed9c: H\u1ecfa";
            break;
          }
          case 4: {
            this.lines[4] = "Ch\u1ee7ng t\u1ed9c: Th\u1ed5";
            break;
          }
          case 5: {
            this.lines[4] = "L\u00e3ng nh\u00e2n";
          }
        }
        // Code 1 lets drawTooltip color this line when race does not match the player's classId.
        this.lineColors[4] = 1;
        if (this.extra != "") {
          if (wrapExtra) {
            int comma = 0;
            for (comma = 0; comma < this.extra.length() && this.extra.charAt(comma) != ','; ++comma) {
            }
            this.lines[5] = this.extra.substring(0, comma);
            this.lines[6] = this.extra.substring(Math.min(comma + 1, this.extra.length()));
            if (this.duration > -1) {
              this.lines[7] = new StringBuffer().append("Th\u1eddi gian: ").append(this.duration).append("s").toString();
            }
          } else {
            this.lines[5] = this.extra;
            if (this.duration > -1) {
              this.lines[6] = new StringBuffer().append("Th\u1eddi gian: ").append(this.duration).append("s").toString();
            }
          }
        }
        if (this.repairCost != 0) {
          // The repair cost takes the slot just before the price, which the extra array entry
          // added above reserves.
          this.lines[this.lines.length - 2] = new StringBuffer().append("Gi\u00e1 s\u1eeda: ").append(this.repairCost).toString();
        }
        this.lines[this.lines.length - 1] = this.prices[0] == 0 ? new StringBuffer().append(this.prices[1]).toString() : new StringBuffer().append(this.prices[0]).toString();
        this.lineColors[this.lines.length - 1] = 2;
        break;
      }
      // Kind 4 counts like gear, but with no race line: bonus, enhanceLevel, requiredLevel,
      // durability and price make 5.
      case 4: {
        if (this.extra == "") {
          this.lines = new String[5];
        } else if (this.duration <= -1) {
          this.lines = new String[6];
        } else {
          this.lines = new String[7];
        }
        if (wrapExtra) {
          this.lines = new String[this.lines.length + 1];
        }
        int length = this.lines.length;
        if (this.repairCost != 0) {
          this.lines = new String[length + 1];
        }
        this.lines[0] = new StringBuffer().append("S\u00e1t th\u01b0\u01a1ng: ").append(this.bonus).toString();
        this.lines[1] = new StringBuffer().append("C\u1ea5p \u0111\u1ed9 C\u01b0\u1eddng h\u00f3a: ").append(this.enhanceLevel).toString();
        this.lines[2] = new StringBuffer().append("Yc c\u1ea5p \u0111\u1ed9: ").append(this.requiredLevel).toString();
        this.lines[3] = new StringBuffer().append("\u0110\u1ed9 b\u00ean: ").append(this.durability[0]).append("/").append(this.durability[1]).toString();
        // Here requiredLevel sits at index 2, so the level-check code goes there; lineColors[0] is
        // left as it was.
        this.lineColors[2] = 0;
        if (this.extra != "") {
          if (wrapExtra) {
            int comma = 0;
            for (comma = 0; comma < this.extra.length() && this.extra.charAt(comma) != ','; ++comma) {
            }
            this.lines[4] = this.extra.substring(0, comma);
            this.lines[5] = this.extra.substring(Math.min(comma + 1, this.extra.length()));
            if (this.duration > -1) {
              this.lines[6] = new StringBuffer().append("Th\u1eddi gian: ").append(this.duration).append("s").toString();
            }
          } else {
            this.lines[4] = this.extra;
            if (this.duration > -1) {
              this.lines[5] = new StringBuffer().append("Th\u1eddi gian: ").append(this.duration).append("s").toString();
            }
          }
        }
        if (this.repairCost != 0) {
          this.lines[this.lines.length - 2] = new StringBuffer().append("Gi\u00e1 s\u1eeda: ").append(this.repairCost).toString();
        }
        this.lines[this.lines.length - 1] = this.prices[0] == 0 ? new StringBuffer().append(this.prices[1]).toString() : new StringBuffer().append(this.prices[0]).toString();
        this.lineColors[this.lines.length - 1] = 2;
      }
    }
    // The width is the largest of the name width plus 40 and each line width plus 6. Each line
    // gets plus 36 instead when a preview sprite needs room on the left.
    this.tipWidth = Font2.defaultFont.getStringWidth(this.name) + 40;
    int lineIndex = 0;
    for (lineIndex = 0; lineIndex < this.lines.length; ++lineIndex) {
      int lineWidth = Font2.smallFont.getStringWidth(this.lines[lineIndex]) + (this.index == -1 ? 6 : 36);
      if (lineWidth > this.tipWidth) {
        this.tipWidth = lineWidth;
      }
    }
    // The height is 15 pixels per line, plus 20 for the title bar and 8 of padding, so 6 lines
    // give 118.
    this.tipHeight = 15 * this.lines.length + 8 + 20;
    // Centers on posX + 6 and then clamps to the screen; posX 10 with width 100 gives -34, which
    // is clamped to 0. Only a tooltip wider than the screen is still negative after that, and it
    // is then centered on the screen.
    this.tipX = this.posX + 6 - (this.tipWidth >> 1);
    if (this.tipX < 0) {
      this.tipX = 0;
    }
    if (this.tipX + this.tipWidth > Screen.screenWidth) {
      this.tipX = Screen.screenWidth - this.tipWidth;
    }
    if (this.tipX < 0) {
      this.tipX = Screen.centerX - (this.tipWidth >> 1);
    }
    // Placed just below the 24-pixel slot. If it would reach the bottom 24 pixels it moves above
    // the slot, and if that runs off the top it is centered vertically.
    this.tipY = this.posY + 24;
    if (this.tipY + this.tipHeight > Screen.screenHeight - 24) {
      this.tipY = this.posY - this.tipHeight;
    }
    if (this.tipY < 0) {
      this.tipY = Screen.centerY - (this.tipHeight >> 1);
    }
  }
  
  /**
   * Call this before buildLines; seconds of -1 or less leave out the timed line.
   */
  public final void setExtra(String text, short seconds) {
    this.extra = text;
    this.duration = seconds;
  }
  
  /**
   * Sets up a kind 8 card with no preview sprite. Fields it does not set, such as extra, keep
   * their earlier values.
   */
  public final void initBasic(short itemId, String name, short imageId, short requiredLevel, short category, int firstValue, int secondValue, byte amount, byte repairCost) {
    this.itemId = itemId;
    this.name = name;
    this.imageId = imageId;
    this.requiredLevel = requiredLevel;
    this.category = category;
    this.prices[0] = firstValue;
    this.prices[1] = secondValue;
    this.amount = amount;
    this.index = -1;
    this.kind = 8;
    this.repairCost = repairCost;
  }
  

  /**
   * Sets up a kind 4 card. extra, duration, repairCost and socket keep whatever values they had.
   */
  public final void initExtended(short itemId, String name, byte enhanceLevel, short bonus, short category, short requiredLevel, short durabilityCurrent, short durabilityMax, short imageId, byte index, int firstValue, int secondValue, byte amount, byte timeUnit, byte race) {
    this.itemId = itemId;
    this.name = name;
    this.enhanceLevel = enhanceLevel;
    this.bonus = bonus;
    this.category = category;
    this.requiredLevel = requiredLevel;
    this.durability[0] = durabilityCurrent;
    this.durability[1] = durabilityMax;
    this.imageId = imageId;
    this.index = index;
    this.prices[0] = firstValue;
    this.prices[1] = secondValue;
    this.amount = amount;
    this.timeUnit = timeUnit;
    this.race = race;
    this.kind = 4;
  }
  
  /**
   * Resets first, then copies only the fields the source's kind uses, so the rest keep reset
   * defaults. A source kind outside 0 to 8 leaves this card reset. The arrays are filled element
   * by element into the new ones that reset makes. lines, the tooltip rectangle, posX, posY,
   * iconId and hidden are not copied, so buildLines must run again.
   */
  public final void copyFrom(ItemCard card) {
    this.reset();
    switch (card.kind) {
      case 0: 
      case 1: 
      case 2: 
      case 3: 
      case 5: 
      case 7: {
        this.itemId = card.itemId;
        this.name = card.name;
        this.imageId = card.imageId;
        this.index = card.index;
        this.race = card.race;
        this.socket = card.socket;
        this.requiredLevel = card.requiredLevel;
        this.category = card.category;
        this.durability[0] = card.durability[0];
        this.durability[1] = card.durability[1];
        this.prices[0] = card.prices[0];
        this.prices[1] = card.prices[1];
        this.repairCost = card.repairCost;
        this.amount = card.amount;
        this.timeUnit = card.timeUnit;
        this.kind = card.kind;
        this.extra = card.extra;
        this.bonus = card.bonus;
        this.enhanceLevel = card.enhanceLevel;
        this.duration = card.duration;
        break;
      }
      case 4: {
        this.itemId = card.itemId;
        this.name = card.name;
        this.enhanceLevel = card.enhanceLevel;
        this.bonus = card.bonus;
        this.category = card.category;
        this.requiredLevel = card.requiredLevel;
        this.durability[0] = card.durability[0];
        this.durability[1] = card.durability[1];
        this.imageId = card.imageId;
        this.index = card.index;
        this.prices[0] = card.prices[0];
        this.prices[1] = card.prices[1];
        this.repairCost = card.repairCost;
        this.amount = card.amount;
        this.timeUnit = card.timeUnit;
        this.race = card.race;
        this.kind = 4;
        this.extra = card.extra;
        this.duration = card.duration;
        this.socket = card.socket;
        break;
      }
      case 6: {
        this.itemId = card.itemId;
        this.name = card.name;
        this.imageId = card.imageId;
        this.category = card.category;
        this.requiredLevel = card.requiredLevel;
        this.prices[0] = card.prices[0];
        this.prices[1] = card.prices[1];
        this.extra = card.extra;
        this.duration = card.duration;
        this.enhanceLevel = card.enhanceLevel;
        this.kind = 6;
        // Copies of kind 6 and 8 always drop the preview sprite, whatever the source's index.
        this.index = -1;
        break;
      }
      case 8: {
        this.itemId = card.itemId;
        this.name = card.name;
        this.imageId = card.imageId;
        this.requiredLevel = card.requiredLevel;
        this.category = card.category;
        this.prices[0] = card.prices[0];
        this.prices[1] = card.prices[1];
        this.amount = card.amount;
        this.timeUnit = card.timeUnit;
        this.index = -1;
        this.kind = 8;
        this.extra = card.extra;
        this.duration = card.duration;
        this.repairCost = card.repairCost;
      }
    }
  }
  
  /**
   * Fills the fields that kinds 0 to 7 use, with kind chosen by the caller; extra, duration and
   * repairCost are left unchanged.
   */
  public final void setGearData(short itemId, String name, short imageId, byte index, byte race, byte socket, short requiredLevel, short category, short durabilityCurrent, short durabilityMax, int firstValue, int secondValue, byte amount, byte timeUnit, byte kind, short bonus, byte enhanceLevel) {
    this.itemId = itemId;
    this.name = name;
    this.imageId = imageId;
    this.index = index;
    this.race = race;
    this.socket = socket;
    this.requiredLevel = requiredLevel;
    this.category = category;
    this.durability[0] = durabilityCurrent;
    this.durability[1] = durabilityMax;
    this.prices[0] = firstValue;
    this.prices[1] = secondValue;
    this.amount = amount;
    this.timeUnit = timeUnit;
    this.kind = kind;
    this.bonus = bonus;
    this.enhanceLevel = enhanceLevel;
  }
  
  /**
   * Empties the card: itemId -1 makes buildLines and drawTooltip skip it, and imageId -1 leaves
   * the slot without item art. New prices, durability and lineColors arrays replace the old ones.
   * posX, posY, iconId and hidden are not touched.
   */
  public final void reset() {
    this.itemId = -1;
    this.imageId = -1;
    this.amount = 0;
    this.category = -1;
    this.extra = "";
    this.kind = 0;
    this.requiredLevel = 0;
    this.amount = 0;
    this.timeUnit = 0;
    this.prices = new int[2];
    this.repairCost = 0;
    this.duration = -1;
    this.name = null;
    this.lines = null;
    this.extra = "";
    this.index = -1;
    this.durability = new int[2];
    this.bonus = 0L;
    this.enhanceLevel = 0;
    this.race = 6;
    this.socket = -1;
    this.lineColors = new byte[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
  }
  
  /**
   * Sets up a kind 6 card with no preview sprite; its lines are requiredLevel, enhanceLevel, the
   * extra text and the price.
   */
  public final void initSimple(int itemId, String name, int imageId, int category, int requiredLevel, int firstValue, int secondValue, byte enhanceLevel) {
    this.itemId = itemId;
    this.name = name;
    this.imageId = imageId;
    this.category = category;
    this.requiredLevel = requiredLevel;
    this.prices[0] = firstValue;
    this.prices[1] = secondValue;
    this.kind = 6;
    this.enhanceLevel = enhanceLevel;
    this.index = -1;
  }
  
  /**
   * Draws a filled 24 by 24 square at posX, posY. An empty slot whose iconId is 0 to 7 gets a
   * placeholder icon, a frame is drawn when selectedIcon equals iconId, and then the item art is
   * drawn centered at +12, +12.
   */
  public final void drawSlot(Graphics graphics, int selectedIcon, boolean showPlaceholder) {
    graphics.setColor(PanelPainter.frameColor);
    graphics.fillRect(this.posX, this.posY, 24, 24);
    if (showPlaceholder && this.imageId == -1 && this.iconId >= 0 && this.iconId <= 7) {
      GameResources.functionIconSpriteAlt.drawFrame(this.iconId, this.posX + 12, this.posY + 12, 0, 3, graphics);
    }
    if (selectedIcon == this.iconId) {
      GameCanvas.background.drawRoundedFrame(graphics, this.posX, this.posY, 24, 24);
    }
    if (this.imageId != -1) {
      // Kind 6 art comes from the pet icon sprite by imageId; every other kind is drawn through
      // ImageBank.
      if (this.kind != 6) {
        ImageBank.drawSprite(graphics, this.imageId, this.posX + 12, this.posY + 12, 0, 3);
      } else {
        GameResources.petIconSprite.drawFrame(this.imageId, this.posX + 12, this.posY + 12, 0, 3, graphics);
      }
      if (this.kind == 8 && this.amount > 1) {
        // Kind 8 cards show their amount in the lower right only when it is above 1.
        Font2.drawOutlinedText(graphics, new StringBuffer().append(this.amount).toString(), this.posX + 24 - 1, this.posY + 24 - 1, 14408732, 0, 40);
      }
    }
  }
  
  /**
   * Draws the tooltip built by buildLines and returns when the card is hidden, empty or not yet
   * built. With showPrice false the box is 15 pixels shorter, which cuts off the last row where
   * the price goes.
   */
  public final void drawTooltip(Graphics graphics, boolean showPrice) {
    if (this.hidden || this.itemId == -1 || this.lines == null) {
      return;
    }
    // A kind 1 card with itemId 6 never shows a tooltip.
    if (this.kind == 1 && this.itemId == 6) {
      return;
    }
    int height = showPrice ? this.tipHeight : this.tipHeight - 15;
    graphics.setColor(16777215);
    graphics.fillRect(this.tipX, this.tipY, this.tipWidth, height);
    graphics.setColor(12517307);
    graphics.fillRect(this.tipX, this.tipY, this.tipWidth, 20);
    Font2.drawText(graphics, this.name, this.tipX + (this.tipWidth >> 1), this.tipY + 10, 0, 3);
    // Races 0 to 4 map to icon frames 22 to 26 at the left of the title bar.
    if (this.race < 5) {
      GameResources.functionIconSpriteAlt.drawFrame(this.race + 22, this.tipX + 10, this.tipY + 10, 0, 3, graphics);
    }
    if (this.socket != -1) {
      GameResources.functionIconSpriteAlt.drawFrame(this.socket == 0 ? 28 : 27, this.tipX + this.tipWidth - 10, this.tipY + 10, 0, 3, graphics);
    }
    graphics.setColor(PanelPainter.frameColor);
    graphics.drawRect(this.tipX, this.tipY, this.tipWidth, height);
    graphics.drawRect(this.tipX, this.tipY, this.tipWidth, 20);
    // When there is an index, a preview sprite from the table for this kind is drawn 15 pixels in
    // and centered in the body; other kinds draw no preview.
    if (this.index != -1) {
      switch (this.kind) {
        case 4: {
          ImageBank.drawSprite(graphics, StageData.bundles[this.index].spriteIds[0], this.tipX + 15, this.tipY + 20 + (height - 20 >> 1), 0, 3);
          break;
        }
        case 2: {
          ImageBank.drawSprite(graphics, StageData.typeTemplates[this.index].spriteIds[0], this.tipX + 15, this.tipY + 20 + (height - 20 >> 1), 0, 3);
          break;
        }
        case 0: {
          ImageBank.drawSprite(graphics, Character.extraSprites[this.index][0], this.tipX + 15, this.tipY + 20 + (height - 20 >> 1), 0, 3);
          break;
        }
        case 1: {
          ImageBank.drawSprite(graphics, StageData.layouts[this.index].spriteIds[0], this.tipX + 15, this.tipY + 20 + (height - 20 >> 1), 0, 3);
        }
      }
    }
    // Durability is rewritten on every draw so that changes since buildLines show up. These
    // indexes match where buildLines put the durability line.
    if (this.kind == 4) {
      this.lines[3] = new StringBuffer().append("\u0110\u1ed9 b\u00ean: ").append(this.durability[0]).append("/").append(this.durability[1]).toString();
    }
    if ((this.kind == 0 || this.kind == 1 || this.kind == 2 || this.kind == 5 || this.kind == 3) && this.timeUnit == -1) {
      this.lines[2] = new StringBuffer().append("\u0110\u1ed9 b\u00ean: ").append(this.durability[0]).append("/").append(this.durability[1]).toString();
    }
    int lineIndex = 0;
    // The last line is skipped here; the price is drawn below from prices[currencyType], not from
    // that text.
    for (lineIndex = 0; lineIndex < this.lines.length - 1; ++lineIndex) {
      int color = 0;
      switch (this.lineColors[lineIndex]) {
        case 0: {
          // A code 0 line turns borderColor when the player's level is below requiredLevel, unless
          // screenState is 100.
          if (Character.getInstance().level >= this.requiredLevel || GameScreen.getInstance().screenState == 100) break;
          color = PanelPainter.borderColor;
          break;
        }
        case 1: {
          // A code 1 line turns borderColor only for races 0 to 4, when classId is 5 or when
          // classId is below 5 and differs from race. A classId above 5 keeps it plain.
          if (this.race >= 5 || Character.getInstance().classId != 5 && (Character.getInstance().classId >= 5 || this.race == Character.getInstance().classId)) break;
          color = PanelPainter.borderColor;
        }
      }
      Font2.drawSmallText(graphics, this.lines[lineIndex], this.tipX + (this.index == -1 ? 3 : 33), this.tipY + 24 + lineIndex * 15, color, 0);
    }
    // Shown only when the price in the current currency is nonzero. The icon sits left of the last
    // line's text, and the number turns borderColor when the player holds less than the price.
    if (showPrice && this.prices[GameScreen.getInstance().currencyType] != 0) {
      GameResources.statusSprite.drawFrame(GameScreen.getInstance().currencyType == 0 ? 2 : 0, this.tipX + (this.tipWidth >> 1) - (Font2.smallFont.getStringWidth(this.lines[this.lines.length - 1]) >> 1) - 5, this.tipY + 27 + (this.lines.length - 1) * 15, 0, 24, graphics);
      Font2.drawSmallText(graphics, new StringBuffer().append(this.prices[GameScreen.getInstance().currencyType]).toString(), this.tipX + (this.tipWidth >> 1), this.tipY + 24 + (this.lines.length - 1) * 15, Character.getInstance().currencies[GameScreen.getInstance().currencyType] < this.prices[GameScreen.getInstance().currencyType] ? PanelPainter.borderColor : 0, 17);
    }
  }
  
  /**
   * itemId stays 0 here, not -1, so buildLines and drawTooltip do not treat this card as empty.
   */
  public ItemCard(String name) {
    this.prices = new int[2];
    this.durability = new int[2];
    this.category = -1;
    this.bonus = 0L;
    this.enhanceLevel = 0;
    this.race = 6;
    this.socket = -1;
    this.lineColors = new byte[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
    this.imageId = -1;
    this.duration = -1;
    this.iconId = -1;
    this.extra = "";
    this.name = name;
  }
  
  /**
   * Starts an empty card with the same defaults as reset, plus iconId -1; name stays null.
   */
  public ItemCard() {
    this.prices = new int[2];
    this.durability = new int[2];
    this.category = -1;
    this.bonus = 0L;
    this.enhanceLevel = 0;
    this.race = 6;
    this.socket = -1;
    this.lineColors = new byte[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
    this.imageId = -1;
    this.duration = -1;
    this.iconId = -1;
    this.extra = "";
    this.itemId = -1;
    this.category = -1;
  }
}
