/**
 * The constructor takes a canvas and coordinates but stores none of them.
 */
public final class PositionHolder {
  public PositionHolder(GameCanvas gameCanvas, int x, int y) {}
}
