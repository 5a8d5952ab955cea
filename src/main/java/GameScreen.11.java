import java.util.Vector;
import javax.microedition.lcdui.Image;

public final class GameScreen extends BaseScreen {
    public static int pendingAction = -1;
    public short countdownStep = 0;
    public static long lastTime = 0L;
    public static Vector actors = new Vector();
    public Button btnCancel;
    public static Npc[] layers;

    public static Actor findCharacter(int id) {
        if (id < 0) {
            return null;
        }
        if (id == Actor.getInstance().ownerId) {
            return Actor.getInstance();
        }
        for (int index = 0; index < actors.size(); index++) {
            if (((Actor) actors.elementAt(index)).ownerId == id) {
                return (Actor)actors.elementAt(index);
            }
        }
        return null;
    }

    public static int indexOfSlot(int slotId) {
        if (getInstance().slots == null) {
            return -1;
        }
        int length = 0;
        if ((length = getInstance().slots.length) != 0 && slotId >= 0) {
            for (byte index = 0; index < length; ++index) {
                if (slotId == getInstance().slots[index].slot) {
                    return index;
                }
            }
            return -1;
        }
        return -1;
    }

    public static void initLayer(int index) {
        layers[index].state = 6;
        layers[index].direction = index % 2 == 0 ? 1 : -1;
        // tile coordinates to pixels (32 px per tile)
        layers[index].x = layers[index].attackCount << 5;
        layers[index].y = layers[index].dropId + 1 << 5;
        layers[index].attackRange = layers[index].damage;
        int templateCount = GameData.getInstance().npcs.length;
        for (int i = 0; i < templateCount; i++) {
            if (GameData.getInstance().npcs[i].templateId != layers[index].templateId) {
                continue;
            }
            layers[index].speed = GameData.getInstance().npcs[i].speed;
            return;
        }
    }

    public static void loadLayer(int index, int templateId) {
        int templateCount = GameData.getInstance().npcs.length;
        for (int i = 0; i < templateCount; i++) {
            if (GameData.getInstance().npcs[i].templateId != templateId) {
                continue;
            }
            layers[index].x = layers[index].attackCount << 5;
            layers[index].y = layers[index].dropId + 1 << 5;
            layers[index].images = new Image[GameData.getInstance().npcs[i].images.length];
            int imageCount = layers[index].images.length;
            for (int p = 0; p < imageCount; ++p) {
                layers[index].images[p] = Image.createImage(GameData.getInstance().npcs[i].images[p]);
            }
            layers[index].frameWidth = layers[index].images[0].getWidth();
            layers[index].frameHeight = layers[index].images[0].getHeight();
            layers[index].frameCount = 1;
            layers[index].layerIndex = index;
            Scene.entries.addElement(layers[index]);
            layers[index].state = 0;
            layers[index].stateTimer = MathUtil.randomInt(0, 20);
            layers[index].direction = index % 2 == 0 ? 1 : -1;
            layers[index].pauseTimer = GameData.getInstance().npcs[i].pauseTimer;
            layers[index].damage = GameData.getInstance().npcs[i].damage;
            layers[index].attackRange = GameData.getInstance().npcs[i].damage;
            layers[index].speed = GameData.getInstance().npcs[i].speed;
            layers[index].homeX = GameData.getInstance().npcs[i].homeX;
            layers[index].score = GameData.getInstance().npcs[i].score;
            layers[index].defense = GameData.getInstance().npcs[i].defense;
            layers[index].hitFlash = GameData.getInstance().npcs[i].hitFlash;
            layers[index].knockback = GameData.getInstance().npcs[i].knockback;
            layers[index].width = GameData.getInstance().npcs[i].width;
            layers[index].minX = layers[index].x - (layers[index].width << 5);
            layers[index].maxX = layers[index].x + (layers[index].width << 5);
            layers[index].walkFrames = new int[GameData.getInstance().npcs[i].walkFrames.length];
            int sCount = layers[index].walkFrames.length;
            for (int p = 0; p < sCount; ++p) {
                layers[index].walkFrames[p] = GameData.getInstance().npcs[i].walkFrames[p];
            }
            layers[index].deathFrames = new int[GameData.getInstance().npcs[i].deathFrames.length];
            int rCount = layers[index].deathFrames.length;
            for (int p = 0; p < rCount; ++p) {
                layers[index].deathFrames[p] = GameData.getInstance().npcs[i].deathFrames[p];
            }
            return;
        }
    }

    public static boolean isWithinView(int x, int y) {
        if (x >= Actor.getInstance().posX - BaseScreen.screenWidth && x <= Actor.getInstance().posX + BaseScreen.screenWidth && y >= Actor.getInstance().posY - BaseScreen.unusedY && y <= Actor.getInstance().posY + BaseScreen.unusedY) {
            return true;
        }
        return false;
    }
}
