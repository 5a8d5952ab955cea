package server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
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
    private static final String[] NAMES = {"Bù nhìn", "Sói hoang", "Nhện độc", "Rắn rừng", "Gấu xám"};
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
     *  the template's "damage" field and matches it against the map file's monster byte. */
    public static void write(DataOutputStream out, int id) throws IOException {
        out.writeByte(id);
        out.writeUTF(name(id));
        out.writeByte(2);              // width: patrol half-width in tiles
        out.writeShort(0);             // minX (homeX): 0 = stay where the map puts it
        out.writeByte(1);              // speed
        out.writeByte(20);             // pauseTimer
        out.writeByte(10);             // score
        out.writeByte(1);              // defense
        out.writeByte(1);              // deathFrames
        out.writeByte(2);
        out.writeByte(0);              // hitFlash: x of the 19x19 portrait in image 0
        out.writeByte(0);              // knockback: y of the portrait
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

    /** Reads /data/<mapId> (the class path first, then src/main/resources) the way TileMap.loadMap does,
     *  up to the monster list at its end: {byte x, byte y, byte templateId}*. */
    static List<Integer> readMapMonsters(int mapId) {
        List<Integer> ids = new ArrayList<Integer>();
        InputStream raw = null;
        try {
            raw = MonsterTemplates.class.getResourceAsStream("/data/" + mapId);
            if (raw == null) {
                File file = new File(System.getProperty("stub.resources", "src/main/resources"), "data/" + mapId);
                if (file.isFile()) {
                    raw = new FileInputStream(file);
                }
            }
            if (raw == null) {
                return defaults();
            }
            DataInputStream in = new DataInputStream(raw);
            int w = in.readUnsignedByte();
            int h = in.readUnsignedByte();
            in.readFully(new byte[w * h]);                 // tiles
            int column;
            while ((column = in.readUnsignedByte()) != 255) {          // overlay regions
                in.readUnsignedByte();
                int rw = in.readUnsignedByte();
                int rh = in.readUnsignedByte();
                in.readFully(new byte[rw * rh]);
            }
            while (in.readUnsignedByte() != 255) {                     // single overlay tiles
                in.readUnsignedByte();
                in.readUnsignedByte();
            }
            for (int layer = 0; layer < 2; layer++) {      // back and front objects
                while (true) {
                    int t = in.readUnsignedByte();
                    if (t == 254 || t == 255) {
                        break;
                    }
                    in.readUnsignedByte();
                    in.readUnsignedByte();
                }
            }
            int zones = in.readByte();
            for (int i = 0; i < zones; i++) {
                in.readByte();
                in.readByte();
                in.readFully(new byte[in.readByte()]);
            }
            int npcs = in.readUnsignedByte();
            in.readFully(new byte[npcs * 3]);
            while (in.available() >= 3) {
                in.readByte();
                in.readByte();
                int id = in.readByte();
                if (!ids.contains(id)) {
                    ids.add(id);
                }
            }
            return ids;
        } catch (IOException e) {
            return defaults();
        } finally {
            if (raw != null) {
                try {
                    raw.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }

    private static List<Integer> defaults() {
        List<Integer> ids = new ArrayList<Integer>();
        for (int id : DEFAULT_IDS) {
            ids.add(id);
        }
        return ids;
    }
}
