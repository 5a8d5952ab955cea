/*
 * A kind 6 card whose static per-pet tables are read from a resource file by loadPetData. drawPet
 * assembles a pet from three sprite parts, indexing the tables by itemId and using iconId as the
 * frame number, so loadPetData must run first.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public final class PetCard extends ItemCard {
  /**
   * Indexed [pet][frame], with nine values per frame: three parts of sprite, x offset and y
   * offset.
   */
  public static int[][][] petFrames;
  public static int[][] skillIds;
  public static int[][] extraIds;
  private static int[] widths;
  public static int[] petSizes;
  public static int[][] animationFrames;
  public int frameStep;
  
  /**
   * For each pet it reads a byte-counted list of frames, each frame being three parts of a
   * little-endian short sprite and signed x and y bytes. Next come byte-counted skill and extra id
   * lists, then a width and a size byte. Any error prints a message and leaves the tables partly
   * filled.
   */
  public static void loadPetData() {
    try {
      DataInputStream in = new DataInputStream("".getClass().getResourceAsStream("/data/dataPet"));
      int petCount = 0;
      petCount = in.readByte();
      petFrames = new int[petCount][][];
      skillIds = new int[petCount][];
      extraIds = new int[petCount][];
      widths = new int[petCount];
      petSizes = new int[petCount];
      int pet = 0;
      pet = 0;
      while (pet < petCount) {
        byte count = in.readByte();
        int entry = 0;
        petFrames[pet] = new int[count][9];
        entry = 0;
        while (entry < count) {
          petFrames[pet][entry][0] = Util.readShortLE(in);
          petFrames[pet][entry][1] = in.readByte();
          petFrames[pet][entry][2] = in.readByte();
          petFrames[pet][entry][3] = Util.readShortLE(in);
          petFrames[pet][entry][4] = in.readByte();
          petFrames[pet][entry][5] = in.readByte();
          petFrames[pet][entry][6] = Util.readShortLE(in);
          petFrames[pet][entry][7] = in.readByte();
          petFrames[pet][entry][8] = in.readByte();
          ++entry;
        }
        count = in.readByte();
        skillIds[pet] = new int[count];
        entry = 0;
        while (entry < count) {
          skillIds[pet][entry] = in.readByte();
          ++entry;
        }
        count = in.readByte();
        extraIds[pet] = new int[count];
        entry = 0;
        while (entry < count) {
          extraIds[pet][entry] = in.readByte();
          ++entry;
        }
        widths[pet] = in.readByte();
        petSizes[pet] = in.readByte();
        ++pet;
      }
      in.close();
    }
    catch (Exception exception) {
      System.out.println("readDataPet: ERROR");
    }
  }
  
  /**
   * Left empty, so lines stays null and drawTooltip always returns early for a pet.
   */
  public final void buildLines() {
  }
  
  
  /**
   * The implicit ItemCard constructor sets the defaults first; this one then makes the card empty
   * with frame 0.
   */
  public PetCard(int id) {
    this.itemId = -1;
    this.iconId = 0;
    this.kind = 6;
  }
  
  /**
   * facing multiplies the x offsets, so 1 and -1 mirror the pet around x. With width 20, facing -1
   * and a part offset of 4, left is x + 10 and the part is drawn at x + 6.
   */
  public final void drawPet(Graphics graphics, int x, int y, int transform, int anchor, int facing) {
    // Nothing is drawn for an empty card or for a frame number past the pet's frame count.
    if (this.itemId == -1 || this.iconId == -1 || this.iconId >= petFrames[this.itemId].length) {
      return;
    }
    int left = x - (widths[this.itemId] >> 1) * facing;
    // Each frame holds three parts of (sprite, x offset, y offset).
    for (int part = 0; part < 3; ++part) {
      int offset = part * 3;
      ImageBank.drawSprite(graphics, petFrames[this.itemId][this.iconId][offset], left + petFrames[this.itemId][this.iconId][offset + 1] * facing, y + petFrames[this.itemId][this.iconId][offset + 2], transform, anchor);
    }
  }
  
  static {
    // Eight two-value rows; the rows built from a new int[2] keep 0 in the slot that is not set.
    int[][] frames = new int[8][];
    int[] pair = new int[2];
    pair[0] = 2;
    frames[0] = pair;
    pair = new int[2];
    pair[1] = 3;
    frames[1] = pair;
    frames[2] = new int[]{2, 3};
    pair = new int[2];
    pair[1] = 3;
    frames[3] = pair;
    pair = new int[2];
    pair[1] = 2;
    frames[4] = pair;
    pair = new int[2];
    pair[0] = 2;
    frames[5] = pair;
    frames[6] = new int[]{1, 3};
    frames[7] = new int[]{2, 3};
    animationFrames = frames;
  }
}
