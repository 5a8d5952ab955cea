import java.util.Vector;

public class ListEntry {
  public String name;
  public int frameX, frameY, frameWidth, frameHeight, frameCount,
          frameIndex, selectedIndex = -1, scrollIndex = 0;
  public static int activeIndex = -1;
  public static Vector entries = new Vector();
}
