/*
 * Record of a named entity's position, type, body size and head icon, plus shared static list.
 */
import java.util.Vector;

public class ListEntry {
  public String name;
  public int worldX, worldY, entityIndex, entityType, bodyWidth,
          bodyHeight, headIcon = -1, headIconTimer = 0;
  public static int targetIndex = -1;
  public static Vector entries = new Vector();
}
