import java.io.InputStream;
import java.util.Vector;
import javax.microedition.lcdui.Image;

public final class GameScreen extends Screen
{
    private static GameScreen activeScreen;

    public static int countdown = 0;
    public short countdownStep = 0;
    public static long lastTime = 0L;
    public static int pendingAction = -1;
    public static Vector entries = new Vector();
    public static int activeSlot = -1;
    private int itemCount;
    public int itemIndex;
    public static String message;
    public Vector chatHistory = new Vector();
    public int menuState;
    public int deltaScrollY;
    public int scrollOffset;
    public static Vector actors = new Vector();
    private static int columnWidth;
    public static int panelHeight = 210;
    public static int panelWidth = 170;
    public static int panelX;
    public static int panelY;
    public static Vector dialogs;
    public ItemCard[] bagItems;
    public static Vector actorsA = new Vector();
    public static Vector itemEntries = new Vector();
    public static Vector actorsB = new Vector();
    public static byte[][] iconBuffers = {new byte[8], new byte[8]};
    public static int[][] memberIndexByGroup = new int[3][];
    public static GuildData activeCard;
	public Command2 btnCancel;
	public static Particle[][] grid;
	public static Particle[] listItems;
	public static SkillSlot[] inventory;
    public Vector[] inboxLists = {new Vector(), new Vector()};
    public Vector[] friendLists = {new Vector(), new Vector()};

    public static boolean mapLoaded;
    public int cellPixelSize;
    public int[][] gridValues;
    public static Monster[] monsters;
    private Image cellTileset;
    private int[] mapCells;
    private int mapCols;
    private int mapRows;
    private int mapPixelWidth;
    private int mapPixelHeight;
    private int mapOffsetX;
    private int mapOffsetY;

    public final void confirmDrop(int option)
    {
        if (option == 0)
        {
            GameCanvas.showPromptWithButton("".concat(String.valueOf(Character.getInstance().inventory[this.itemIndex].name)).concat(" sẽ được vứt bỏ ra khỏi hành trang của bạn. Bạn có đồng ý không?"), new Command2(0, 137, -1));
            return;
        }
        GameCanvas.showPromptWithButton("".concat(String.valueOf(this.bagItems[this.itemIndex].name)).concat(" sẽ được vứt bỏ ra khỏi Kho của bạn. Bạn có đồng ý không?"), new Command2(0, 138, -1));
    }

    public static void resetState()
    {
        activeSlot = -1;
        for (int i = 0; i < Character.getInstance().quickSlots.length; i++)
        {
            Character.getInstance().quickSlots[i] = -1;
        }
        mapLoaded = false;
        countdown = 0;
        lastTime = 0L;
        getInstance().activeEffects.removeAllElements();
        getInstance().bagItems = null;
        getInstance().moveQueue = null;
        Character.getInstance().equipment = null;
        Character.getInstance().inventory = null;
        itemEntries = new Vector();
        entries = new Vector();
        getInstance().chatHistory = new Vector();
        getInstance().inboxLists = new Vector[]{new Vector(), new Vector()};
        getInstance().friendLists = new Vector[]{new Vector(), new Vector()};
        memberIndexByGroup = new int[3][];
        grid = null;
        listItems = null;
        ListPanel.active = false;
        GameCanvas.transition.active = false;
        actorsA.removeAllElements();
        actorsB.removeAllElements();
        Character.getInstance().moveQueue.removeAllElements();
        Character.getInstance().busy = false;
        actors.removeAllElements();
        monsters = null;
        if (dialogs != null) dialogs.removeAllElements();
        inventory = null;
        Drop.instances.removeAllElements();
    }

    public static void initLayout()
    {
        panelWidth = 210;
        panelHeight = 260;
        panelX = centerX - (panelWidth >> 1);
        panelY = centerY - (panelHeight >> 1) - 5;
        columnWidth = ((Screen.screenWidth < 176 ? 176 : Screen.screenWidth) * 78 / 176 - 73) / 5;
        Particle.reset();
        getInstance();
        GameScreen screen = activeScreen;
        try
        {
            screen.gridValues = new int[10][3];
            screen.gridValues[0][0] = 7 * screen.cellPixelSize + (screen.cellPixelSize >> 1);
            screen.gridValues[0][1] = 16 * screen.cellPixelSize + (screen.cellPixelSize >> 1);
            screen.gridValues[0][2] = 0;
            screen.gridValues[1][0] = 5 * screen.cellPixelSize + (screen.cellPixelSize >> 1);
            screen.gridValues[1][1] = 17 * screen.cellPixelSize + (screen.cellPixelSize >> 1);
            screen.gridValues[1][2] = 1;
            screen.gridValues[2][0] = 10 * screen.cellPixelSize + (screen.cellPixelSize >> 1);
            screen.gridValues[2][1] = 11 * screen.cellPixelSize + (screen.cellPixelSize >> 1);
            screen.gridValues[2][2] = 2;
            screen.gridValues[3][0] = 2 * screen.cellPixelSize + (screen.cellPixelSize >> 1);
            screen.gridValues[3][1] = 15 * screen.cellPixelSize + (screen.cellPixelSize >> 1);
            screen.gridValues[3][2] = 3;
            screen.gridValues[4][0] = 5 * screen.cellPixelSize + (screen.cellPixelSize >> 1);
            screen.gridValues[4][1] = 14 * screen.cellPixelSize + (screen.cellPixelSize >> 1);
            screen.gridValues[4][2] = 4;
            screen.gridValues[5][0] = 8 * screen.cellPixelSize + (screen.cellPixelSize >> 1);
            screen.gridValues[5][1] = 13 * screen.cellPixelSize + (screen.cellPixelSize >> 1);
            screen.gridValues[5][2] = 5;
            screen.gridValues[6][0] = 10 * screen.cellPixelSize + (screen.cellPixelSize >> 1);
            screen.gridValues[6][1] = 14 * screen.cellPixelSize + (screen.cellPixelSize >> 1);
            screen.gridValues[6][2] = 6;
            screen.gridValues[7][0] = 12 * screen.cellPixelSize + (screen.cellPixelSize >> 1);
            screen.gridValues[7][1] = 15 * screen.cellPixelSize + (screen.cellPixelSize >> 1);
            screen.gridValues[7][2] = 7;
            screen.gridValues[8][0] = 2 * screen.cellPixelSize + (screen.cellPixelSize >> 1);
            screen.gridValues[8][1] = 12 * screen.cellPixelSize + (screen.cellPixelSize >> 1);
            screen.gridValues[8][2] = 11;
            screen.gridValues[9][0] = 5 * screen.cellPixelSize + (screen.cellPixelSize >> 1);
            screen.gridValues[9][1] = 10 * screen.cellPixelSize + (screen.cellPixelSize >> 1);
            screen.gridValues[9][2] = 12;
            screen.cellTileset = Util.loadImage("/Image/map.png");
            screen.mapCols = 14;
            screen.mapRows = 19;
            screen.mapPixelWidth = screen.mapCols * screen.cellPixelSize;
            screen.mapPixelHeight = screen.mapRows * screen.cellPixelSize;
            screen.mapOffsetX = centerX - (screen.mapPixelWidth >> 1);
            screen.mapOffsetY = centerY - (screen.mapPixelHeight >> 1);
            screen.mapCells = new int[screen.mapCols * screen.mapRows];
            InputStream is = "".getClass().getResourceAsStream("/map");
            for (short idx = 0; idx < screen.mapCells.length; idx++)
            {
                screen.mapCells[idx] = is.read();
            }
        }
        catch (Exception ex)
        {
            System.out.println("loadMap_error");
        }
        byte[] data;
        if ((data = Util.readRecord("caidat")) != null)
        {
            int pos = 0;
            for (byte k = (byte) (iconBuffers[0].length - 2); k < iconBuffers[0].length; k++)
            {
                iconBuffers[1][k] = iconBuffers[0][k] = data[pos++];
            }
            System.out.println("GameScr_loadFirst");
        }
        TileMap.cloudX = new int[3];
        TileMap.cloudY = new int[3];
        TileMap.cloudX[0] = centerX + 30;
        TileMap.cloudY[0] = centerY - 80;
        TileMap.cloudX[1] = anchorX;
        TileMap.cloudY[1] = centerY - 50;
        TileMap.cloudX[2] = centerX;
        TileMap.cloudY[2] = centerY - 100;
    }

    private void layoutBagItems()
    {
        if (this.bagItems == null)
        {
            return;
        }
        int idx = 0;
        for (byte row = 0; row < 5; row++)
        {
            for (byte col = 0; col < 8 && idx != this.bagItems.length; col++)
            {
                this.bagItems[idx].posX = panelX + 6 + col * 25;
                this.bagItems[idx].posY = panelY + 41 + row * 25;
                this.bagItems[idx].buildLines();
                this.bagItems[idx].iconId = idx++;
                // every 40 items the grid starts again at the top-left cell
                if (idx % 40 == 0)
                {
                    row = 0;
                    col = -1;
                }
            }
        }
    }

    public static void clearNotice()
    {
        for (int i = 0; i < actors.size(); i++)
        {
            Character member;
            if ((member = (Character) actors.elementAt(i)).hitCount > 9)
            {
                member.hitCount -= 10;
                return;
            }
        }
    }

    public final void showMainMenu()
    {
        Vector menu = new Vector();
        if (TileMap.mapId != 101)
        {
            if (inboxLists[0].size() > 0 || inboxLists[1].size() > 0)
            {
                menu.addElement(new Command2("Tin nhắn", 166, -1));
            }
            menu.addElement(new Command2("Nhân vật", 139, -1));
            if (this.chatHistory.size() > 0)
            {
                menu.addElement(new Command2("Party", 140, -1));
            }
            if (Character.getInstance().equipment[7].itemId != -1 && TileMap.mapId != 0 && TileMap.mapId != 2 && Character.getInstance().pose >= 5)
            {
                if (Character.getInstance().level == 0)
                {
                    menu.addElement(new Command2("Chiến đấu", 187, -1));
                }
                else
                {
                    menu.addElement(new Command2("Yên bình", 188, -1));
                }
            }
            menu.addElement(new Command2("Chat", 145, -1));
            menu.addElement(new Command2("Bản đồ", 146, -1));
            menu.addElement(new Command2("Nạp Tiền", 162, -1));
            menu.addElement(new Command2("Ngũ Trân Các", 147, -1));
            menu.addElement(new Command2("Khác", 148, -1));
        }
        menu.addElement(new Command2("Thoát", 149, -1));
        GameCanvas.transition.open(menu, 0);
    }

    private boolean isPartyMember(int width, int height)
    {
        for (byte j = 0; j < this.chatHistory.size(); j++)
        {
            ListEntry entry;
            if ((entry = (ListEntry) this.chatHistory.elementAt(j)).frameWidth == width && entry.frameHeight == height)
            {
                return true;
            }
        }
        return false;
    }

    private static boolean isGuildMember(int id, String name)
    {
        if (activeCard == null) return false;
        int length = activeCard.slots.length;
        for (int i = 0; i < length; i++)
        {
            TreeNode node = activeCard.slots[i];
            if (id == node.id && name.compareTo(node.label) == 0)
            {
                return true;
            }
        }
        return false;
    }

    private static boolean matchesGuildEntry(int id, String name, int index)
    {
        if (activeCard == null) return true;
        if (index == -1 || index >= activeCard.slots.length)
        {
            return true;
        }
        if (id == activeCard.slots[index].id && name.compareTo(activeCard.slots[index].label) == 0)
        {
            return true;
        }
        return false;
    }

    private boolean isInFriendList(int id)
    {
        if (this.friendLists == null || this.friendLists[0] == null || this.friendLists[0].size() == 0) return false;
        for (int i = 0; i < this.friendLists[0].size(); i++)
        {
            if (((TreeNode) getInstance().friendLists[0].elementAt(i)).id == id)
            {
                return true;
            }
        }
        return false;
    }

    private void showPlayerMenu()
    {
        if (ListEntry.activeIndex < 0 || ListEntry.activeIndex >= ListEntry.entries.size()) return;
        Character member;
        if ((member = (Character) ListEntry.entries.elementAt(ListEntry.activeIndex)) == null)
        {
            return;
        }
        Vector menu = new Vector();
        if (Character.getInstance().equipment[7].itemId != -1 && member.level == 0 && TileMap.mapId != 0 && TileMap.mapId != 2 && Character.getInstance().pose >= 5 && member.pose >= 5)
        {
            menu.addElement(new Command2("Đồ sát", 178, member.ownerId));
        }
        if (Character.getInstance().level != 1 && member.level != 1)
        {
            if (this.chatHistory.size() == 0 || this.chatHistory.size() > 0 && Character.getInstance().hitCount > 9 && !isPartyMember(member.ownerId, member.hitCount))
            {
                menu.addElement(new Command2("Mời party", 151, member.ownerId));
            }
            if (this.chatHistory.size() == 0 && member.hitCount > 9)
            {
                menu.addElement(new Command2("Xin gia nhập Party", 152, member.ownerId));
            }
        }
        if (Character.getInstance().damageTaken != 0 && !isGuildMember(member.ownerId, member.guildName))
        {
            menu.addElement(new Command2("Mời gia nhập Đoàn", 153, member.ownerId));
        }
        menu.addElement(new Command2("Giao dịch", 180, member.ownerId));
        menu.addElement(new Command2("Truyền âm", 154, member.ownerId));
        if (!isInFriendList(member.ownerId))
        {
            menu.addElement(new Command2("Kết giao", 155, member.ownerId));
        }
        menu.addElement(new Command2("Xem thông tin", 156, member.ownerId));
        GameCanvas.transition.open(menu, 2);
    }
}
