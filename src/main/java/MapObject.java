/*
 * Holds one placed decoration and draws its image, chosen by type, from a table loaded once when
 * the class initializes.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// A map decoration (tree, house ...) read from the map file, drawn bottom-centred on its tile.
public final class MapObject {
    public static Image[] images;
    private int type;
    private int tileX;
    private int tileY;

    static {
        Vector loaded = new Vector();
        Image image;
        // Loads object0.png, object1.png and so on, stopping at the first index that fails to
        // load, so a gap ends the table.
        while ((image = Util.loadImage(new StringBuffer("/Image/object").append(loaded.size()).append(".png").toString())) != null) {
            loaded.addElement(image);
        }
        images = new Image[loaded.size()];
        loaded.copyInto(images);
    }

    public MapObject(int type, int tileX, int tileY) {
        this.type = type;
        this.tileX = tileX;
        this.tileY = tileY;
    }

    public final void draw(Graphics g) {
        // Types with no loaded image are skipped silently.
        if (type < 0 || type >= images.length) {
            return;
        }
        // Tiles are 32 px, and anchor 33 is HCENTER|BOTTOM, so tile (2,3) draws centred at x 80
        // with its base at y 128.
        g.drawImage(images[type], (tileX << 5) + 16, (tileY + 1) << 5, 33);
    }
}
