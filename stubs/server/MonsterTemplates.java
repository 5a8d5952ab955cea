package server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

/**
 * The monster templates sent in -8. The client places the monsters itself from its map file /data/<mapId>
 * (x, y, template id per monster) and takes speed, frames and images from the template with that id, so the
 * server sends one template for every id the map file uses. The PNG frames are drawn here (java.awt/ImageIO).
 */
public final class MonsterTemplates {
    /** Used when the map file cannot be read. */
    static final int[] DEFAULT_IDS = {1, 2};
    static final int FRAME_SIZE = 24;
    private static final String[] NAMES = {"Sói hoang", "Bù nhìn", "Nhện độc", "Rắn rừng", "Gấu xám"};
    private static final Map<Integer, byte[][]> PNG_CACHE = new HashMap<Integer, byte[][]>();
    private static final Map<Integer, List<Integer>> IDS_CACHE = new HashMap<Integer, List<Integer>>();

    private MonsterTemplates() {
    }

    public static String name(int id) {
        return id >= 0 && id < NAMES.length ? NAMES[id] : "Quái vật " + id;
    }

    /** The distinct template ids the map file places, in order of first use. */
    public static synchronized List<Integer> idsForMap(int mapId) {
        List<Integer> ids = IDS_CACHE.get(mapId);
        if (ids == null) {
            ids = readMapMonsters(mapId);
            IDS_CACHE.put(mapId, ids);
        }
        return ids;
    }

    /** One template record (MessageHandler -8). The first byte is the template id: the client keeps it in
     *  the template's "templateId" field and matches it against the map file's monster byte. */
    public static void write(DataOutputStream out, int id) throws IOException {
        out.writeByte(id);
        out.writeUTF(name(id));
        out.writeByte(2);              // width: patrol half-width in tiles
        out.writeShort(0);             // minX (homeX): 0 = stay where the map puts it
        out.writeByte(1);              // speed
        out.writeByte(20);             // pauseTimer
        out.writeByte(10);             // level
        out.writeByte(1);              // defense
        out.writeByte(1);              // deathFrames
        out.writeByte(2);
        out.writeByte(0);              // portraitX: x of the 19x19 portrait in image 0
        out.writeByte(0);              // portraitY: y of the portrait
        out.writeByte(2);              // walkFrames
        out.writeByte(0);
        out.writeByte(1);
        byte[][] frames = pngs(id);
        out.writeByte(frames.length);
        for (byte[] png : frames) {
            out.writeShort(png.length);
            out.write(png);
        }
    }

    /** Three 24x24 frames: walk 0, walk 1, dead. */
    static synchronized byte[][] pngs(int id) throws IOException {
        byte[][] frames = PNG_CACHE.get(id);
        if (frames == null) {
            System.setProperty("java.awt.headless", "true");
            Color body = Color.getHSBColor((id * 0.27f) % 1f, 0.7f, 0.85f);
            frames = new byte[3][];
            for (int i = 0; i < 3; i++) {
                BufferedImage img = new BufferedImage(FRAME_SIZE, FRAME_SIZE, BufferedImage.TYPE_INT_ARGB);
                Graphics2D g = img.createGraphics();
                if (i < 2) {
                    g.setColor(body);
                    g.fillOval(2, 6 + i, 20, 16 - i);
                    g.setColor(Color.WHITE);
                    g.fillRect(7, 10, 3, 3);
                    g.fillRect(14, 10, 3, 3);
                    g.setColor(Color.BLACK);
                    g.fillRect(8, 11, 1, 1);
                    g.fillRect(15, 11, 1, 1);
                } else {
                    g.setColor(body.darker());
                    g.fillOval(2, 16, 20, 7);
                }
                g.dispose();
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                ImageIO.write(img, "png", bytes);
                frames[i] = bytes.toByteArray();
            }
            PNG_CACHE.put(id, frames);
        }
        return frames;
    }

    /** The template ids of the map file's monster list ({byte x, byte y, byte templateId}* at its end), in order of
     *  first use; DEFAULT_IDS when the file is missing or cannot be read to its end. */
    static List<Integer> readMapMonsters(int mapId) {
        PlayHandler.MapData map = PlayHandler.readMap(mapId);
        if (!map.complete) {
            return defaults();
        }
        List<Integer> ids = new ArrayList<Integer>();
        for (int[] spawn : map.spawns) {
            if (!ids.contains(spawn[2])) {
                ids.add(spawn[2]);
            }
        }
        return ids;
    }

    private static List<Integer> defaults() {
        List<Integer> ids = new ArrayList<Integer>();
        for (int id : DEFAULT_IDS) {
            ids.add(id);
        }
        return ids;
    }
}
