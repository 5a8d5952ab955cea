import java.util.Vector;
import javax.microedition.lcdui.Image;

/**
 * GameScreen - Màn hình game chính.
 */
public final class GameScreen extends Screen {

    private static int[] dirX = {-1, 2, 1, -2};
    private static int[] dirY = {-3, 2, -1, 1};
    public static int gotItemTimeOut = -1;
    public static int gotItemCountDown = 0;
    public short gotItemTick = 0;
    public static long gotItemLastCount = 0L;
    public static String playerInfoText;
    public static String[] infoLines;
    public static int infoIndex = 0;
    public static int infoScroll = 0;
    public static int infoCount;
    public static Vector eventList = new Vector<>();
    public static Vector quests = new Vector<>();
    public static Vector paymentOptions;
    public static Vector records;
    public int viewX;
    public int viewY;
    private int targetViewX;
    private int targetViewY;
    private int scrollSpeedX;
    private int scrollSpeedY;
    public int popupX;
    public int popupY;
    private int popupWidth;
    private int popupHeight;
    public int listX;
    public int listY;
    public int listWidth;
    public int listHeight;
    private int scrollOffset;
    private int scrollTarget;
    private int scrollLimit;
    private int dragStartY;
    private int dragLastY;
    public boolean isChangingMap;
    private boolean hasNewMessage;
    public boolean isShowingInfo;
    public boolean isPaused;
    public boolean isLocked;
    public Command2 cmdMenu;
    public Command2 cmdBack;
    public Command2 cmdShortcut;
    private Command2 cmdOptions;
    private static GameScreen instance;
    public int panelType = -1;
    public int[] tabIndices = new int[2];
    public int tabIndex;
    public int selected;
    public int subIndex;
    public int groupIndex;
    public int columnIndex;
    public int rowIndex;
    public static int panelWidth = 170;
    public static int panelHeight = 210;
    public static int panelX;
    public static int panelY;
    private static int panelOffset;
    public static int counter = 0;
    public static int markedIndex = -1;
    public static byte[][] slotFlags = {new byte[8], new byte[8]};
    public TField chatInput;
    public TField amountInput;
    private TField quantityInput;
    public Char viewedChar = new Char();
    public int focusedSlot = -1;
    public int[] shortcutIds = {-1, -1, -1, -1, -1, -1};
    public Vector itemList = new Vector<>();
    public boolean showDetail;
    public boolean showMenu;
    public ItemSlot[] slots;
    public ItemSlot[][] gridSlots = new ItemSlot[2][17];
    public ItemSlot[] equipSlots;
    public static Vector memberList = new Vector<>();
    public static Vector clanList = new Vector<>();
    public static Vector requestList = new Vector<>();
    public static int[][] clanGroups = new int[3][];
    public static int clanSelected = -1;
    public static ClanEntry myClan;
    public static MapCell[][] mapCells;
    public static MapCell[] cells;
    public static Effect[] effectPool;
    private Command2 cmdJoin;
    private Command2[] cmdPages = new Command2[2];
    private Command2 cmdDetail;
    public Command2 cmdDelete;
    public Command2 cmdSelect;
    public Command2 cmdClose;
    public Command2 cmdBuy;
    private Command2 cmdExchange;
    private Command2 cmdSell;
    public Command2 cmdDrop;
    private Command2 cmdDiscard;
    public Command2 cmdMove;
    public Command2 cmdTransfer;
    private Command2 cmdUnequip;
    public Command2 cmdUse;
    private Command2 cmdRepair;
    public Command2 cmdRepairAll;
    private Command2 cmdChat;
    public Command2 cmdChallenge;
    private Command2 cmdPlayerMenu;
    public Command2 cmdTalk;
    private Command2 cmdOk;
    public Command2 cmdInfo;
    public Command2 cmdDismiss;
    private Command2 cmdIncreaseAgain;
    private Command2 cmdUpgrade;
    private Command2 cmdSwitch;
    public Command2 cmdConfirm;
    public Command2 cmdChoose;
    private Command2 cmdCancel;
    public Command2 cmdTrade;
    public Command2 cmdCancelTrade;
    private Command2 cmdAgree;
    private Command2 cmdDisagree;
    public Command2[] cmdMainTabs = new Command2[4];
    public ChatTab[] chatTabs = {new ChatTab(), new ChatTab(), new ChatTab(), new ChatTab(), new ChatTab(), new ChatTab()};
    public Vector chatHistory = new Vector<>();
    public Vector[] friendLists = {new Vector<>(), new Vector<>()};
    public Vector[] playerLists = {new Vector<>(), new Vector<>()};
    public Vector targetList;
    private int dragX;
    private int dragY;
    public static boolean isLoaded;
    public static boolean needRefresh = false;
    public Effect[] activeEffects;
    public int[] baseStats = new int[6];
    public int[] potentialPoints = new int[2];
    private int step = 1;
    public int[][] statPoints = new int[5][2];
    public TField cardSerialInput;
    public TField cardCodeInput;
    public static boolean showControls;
    public static IconFrame[] iconFrames;
    private static TouchButton btnUp;
    private static TouchButton btnDown;
    private static TouchButton btnLeft;
    private static TouchButton btnRight;
    private static TouchButton btnCenter;
    private static TouchButton[] skillButtons;
    private static TouchButton btnSide;
    private static TouchButton btnMenu;
    private static TouchButton btnAction;
    private int frame = 0;
    private int frameStep = 1;
    public int page = 1;
    private int boxWidth = 160;
    private int boxHeight = 70;
    public int boxOffset;
    private int boxX = Screen.centerX - (boxWidth >> 1);
    private int boxY = Screen.centerY - (boxHeight >> 1);
    public int boxState;
    public boolean isCardInput;
    private int[] colors;
    private static Vector pendingMessages = new Vector<>();
    private static int lastMessageIndex = -1;
    public static int focusIndex = -1;
    private Image mapImage;
    private int[] mapPixels;
    private int mapWidth;
    private int mapHeight;
    private int mapOffsetX;
    private int mapOffsetY;
    private int markerX;
    private int markerY;
    public int tileSize;
    public int[][] mapPoints;
    private int mapIndex;
    public int selectedLocation;
    public String[] locationNames;
    private boolean isMapVisible;
    private ClanEntry viewedClan;
    private TField nameInput;
    private TField noteInput;
    private static byte[] tempBytes = new byte[3];

    public static GameScreen getInstance() {
        if (instance == null) {
            instance = new GameScreen();
        }
        return instance;
    }

    public GameScreen() {
        (new int[2])[0] = 270582;
        int[] colorValues = new int[3];
        colorValues[1] = 13633302;
        colorValues[2] = 1464005;
        colors = colorValues;
        tileSize = 16;
        selectedLocation = -1;
        locationNames = new String[]{"L\u00e0ng \u0110\u00f4ng", "L\u00e0ng T\u00e2y", "V\u0103n Lang", "Chu Di\u00ean",
                "Ph\u00fac L\u1ed9c", "L\u1ee5c H\u1ea3i", "B\u00ecnh V\u0103n", "V\u0169 \u0110\u1ecbnh",
                "Khu an to\u00e0n", "\u0110\u1ea5u team", "Khu an to\u00e0n", "V\u0103n Ch\u1ea5n",
                "Th\u1ee7y Long \u0111\u1ed9ng"};
        // Nút điều khiển cảm ứng
        if (GameCanvas.isTouch) {
            int width = GameResources.imgButton.getWidth();
            btnCenter = new TouchButton(49, Screen.height - 66, GameResources.imgButton, GameResources.imgButtonPressed, 0, 3, 8);
            btnUp = new TouchButton(49, Screen.height - 66 - width, GameResources.imgButton, GameResources.imgButtonPressed, 0, 3, GameCanvas.keyUp);
            btnDown = new TouchButton(49, Screen.height - 66 + width, GameResources.imgButton, GameResources.imgButtonPressed, 0, 3, GameCanvas.keyDown);
            btnLeft = new TouchButton(49 - width, Screen.height - 66, GameResources.imgButton, GameResources.imgButtonPressed, 0, 3, GameCanvas.keyLeft);
            btnRight = new TouchButton(width + 49, Screen.height - 66, GameResources.imgButton, GameResources.imgButtonPressed, 0, 3, GameCanvas.keyRight);
            btnAction = new TouchButton(btnLeft.x, btnLeft.y - 70, GameResources.imgButton, GameResources.imgButtonPressed, 0, 3, GameCanvas.keyAction);
            (skillButtons = new TouchButton[6])[5] = new TouchButton(Screen.width - (GameResources.imgBigButton.getWidth() >> 1), Screen.height - Hud.bottomMargin - (GameResources.imgBigButton.getHeight() >> 1), GameResources.imgBigButton,
                    GameResources.imgBigButtonPressed, 0, 3, 6);
            for (byte i = 4; i >= 0; i--) {
                skillButtons[i] = new TouchButton(skillButtons[5].x, skillButtons[5].y - (GameResources.imgBigButton.getHeight() >> 1) - (width >> 1) - width * (4 - i), GameResources.imgButton, GameResources.imgButtonPressed,
                        0, 3, i + 1);
            }
            btnSide = new TouchButton(skillButtons[5].x - GameResources.imgBigButton.getWidth() - 10, skillButtons[5].y, GameResources.imgSideButton, null, 0, 3, 0);
            btnMenu = new TouchButton(btnSide.x - 30, skillButtons[5].y, GameResources.imgMenuButton, null, 0, 10, 100);
        }
        // Ô vật phẩm của hai bên: 4 hàng 4 cột, hàng cuối một ô
        byte slot = 0;
        byte row = 0;
        while (row < 5) {
            if (row != 4) {
                for (byte col = 0; col < 4; col++) {
                    gridSlots[0][slot] = new ItemSlot();
                    gridSlots[1][slot] = new ItemSlot();
                    gridSlots[0][slot].x = panelX + 3 + col * 25;
                    gridSlots[0][slot].y = panelY + 56 - 18 + row * 25 - 3;
                    gridSlots[0][slot].index = slot;
                    gridSlots[1][slot].x = panelX + 8 + (col + 4) * 25;
                    gridSlots[1][slot].y = panelY + 56 - 18 + row * 25 - 3;
                    gridSlots[1][slot].index = slot;
                    slot++;
                }
                row++;
                continue;
            }
            gridSlots[0][slot] = new ItemSlot();
            gridSlots[1][slot] = new ItemSlot();
            gridSlots[0][slot].x = panelX + 3;
            gridSlots[0][slot].y = panelY + 56 - 18 + row * 25 - 3;
            gridSlots[0][slot].index = slot;
            gridSlots[1][slot].x = panelX + 8 + 100;
            gridSlots[1][slot].y = panelY + 56 - 18 + row * 25 - 3;
            gridSlots[1][slot].index = slot;
            break;
        }
        cmdMenu = new Command2(3, 66, -1);
        if (!GameCanvas.isTouch) {
            leftCommand = cmdMenu;
        }
        chatInput = new TField();
        chatInput.isFocused = true;
        chatInput.x = panelX + 2;
        chatInput.y = panelY + panelHeight - 11;
        chatInput.width = panelWidth - 5;
        chatInput.height = 16;
        amountInput = new TField();
        amountInput.x = boxX + 65;
        amountInput.y = boxY + 27 + 6;
        amountInput.width = 60;
        amountInput.height = 16;
        amountInput.inputMode = 1;
        amountInput.setMaxTextLength(3);
        quantityInput = new TField();
        quantityInput.width = 60;
        quantityInput.height = 16;
        quantityInput.inputMode = 1;
        cmdSwitch = new Command2("Chuy\u1ec3n", 67, -1);
        cmdClose = new Command2(2, 68, -1);
        cmdBuy = new Command2("Mua", 69, -1);
        cmdExchange = new Command2("\u0110\u1ed5i", 71, -1);
        cmdBack = new Command2(2, 72, -1);
        cmdSell = new Command2("B\u00e1n", 73, -1);
        cmdDrop = new Command2("V\u1ee9t b\u1ecf", 77, -1);
        cmdDiscard = new Command2("V\u1ee9t b\u1ecf", 78, -1);
        cmdUnequip = new Command2("C\u1edfi b\u1ecf", 79, -1);
        cmdMove = new Command2("Chuy\u1ec3n", 80, -1);
        cmdTransfer = new Command2("Chuy\u1ec3n", 82, -1);
        cmdUse = new Command2("S\u1eed d\u1ee5ng", 84, -1);
        cmdRepair = new Command2("S\u1eeda \u0111\u1ed3", 85, -1);
        cmdRepairAll = new Command2("S\u1eeda t\u1ea5t c\u1ea3", 86, -1);
        cmdChoose = new Command2("Ch\u1ecdn", 87, -1);
        cmdCancel = new Command2("H\u1ee7y", 89, -1);
        cmdTrade = new Command2("Giao d\u1ecbch", 90, -1);
        cmdCancelTrade = new Command2("H\u1ee7y giao d\u1ecbch", 91, -1);
        cmdChat = new Command2("Chat", 92, -1);
        cmdChallenge = new Command2("Th\u00e1ch \u0111\u1ea5u", 93, -1);
        cmdPlayerMenu = new Command2(3, 94, -1);
        cmdTalk = new Command2("T\u00e1n g\u1eabu", 98, -1);
        cmdJoin = new Command2("Gia nh\u1eadp", 99, -1);
        cmdDetail = new Command2("Chi ti\u1ebft", 100, -1);
        cmdPages[0] = new Command2(3, 101, -1);
        cmdPages[1] = new Command2(3, 102, -1);
        cmdAgree = new Command2("\u0110\u1ed3ng \u00fd", 103, -1);
        cmdDisagree = new Command2("Kh\u00f4ng", 104, -1);
        cmdSelect = new Command2("Ch\u1ecdn", 105, -1);
        cmdDelete = new Command2("X\u00f3a", 106, -1);
        cmdOk = new Command2(0, 107, -1);
        cmdIncreaseAgain = new Command2("T\u0103ng l\u1ea1i", 108, -1);
        cmdInfo = new Command2("Th\u00f4ng tin", 109, -1);
        cmdDismiss = new Command2("\u0110\u00f3ng", 110, -1);
        cmdMainTabs[0] = new Command2("H\u00e0nh trang", 111, -1);
        cmdMainTabs[1] = new Command2("Ti\u1ec1m n\u0103ng", 112, -1);
        cmdOptions = new Command2(3, 113, -1);
        cmdShortcut = new Command2("Ph\u00edm t\u1eaft", 114, -1);
        cmdMainTabs[2] = new Command2("Chi\u00eau th\u1ee9c", 116, -1);
        cmdMainTabs[3] = new Command2("Nhi\u1ec7m v\u1ee5", 118, -1);
        new Command2("Auto", 119, -1);
        new Command2("H\u1ee7y Auto", 120, -1);
        cmdUpgrade = new Command2("C\u01b0\u1eddng h\u00f3a", 121, -1);
        cmdConfirm = new Command2(0, 122, -1);
    }

    public final void handlePaymentOption() {
        if (paymentOptions != null && paymentOptions.size() != 0 && selected >= 0 && selected < paymentOptions.size()) {
            PaymentOption option;
            if ((option = (PaymentOption) paymentOptions.elementAt(selected)).params[2].compareTo("card") == 0) {
                cardSerialInput = new TField();
                cardSerialInput.x = Screen.centerX - 40;
                cardSerialInput.y = Screen.centerY - 5;
                cardSerialInput.width = 120;
                cardSerialInput.height = 20;
                cardCodeInput = new TField();
                cardCodeInput.x = Screen.centerX - 40;
                cardCodeInput.y = Screen.centerY + 25;
                cardCodeInput.width = 120;
                cardCodeInput.height = 20;
                cardSerialInput.isFocused = true;
                centerCommand = cardSerialInput.command;
                isCardInput = true;
                rightCommand = new Command2(0, 123, -1);
                leftCommand = new Command2(2, 124, -1);
                return;
            }
            Payment.pay(option.params[1], option.params[2]);
            return;
        }
    }

    private boolean canChangeMap(int mapId) {
        if (Char.myChar().level < 9 && mapId >= 2) {
            isChangingMap = false;
            GameCanvas.startOKDlg("B\u1ea1n ph\u1ea3i \u0111\u1ea1t level 9 tr\u1edf l\u00ean m\u1edbi c\u00f3 th\u1ec3 qua map n\u00e0y.");
            return false;
        }
        if (mapId == GameMap.mapId) {
            isChangingMap = false;
            GameCanvas.startOKDlg("B\u1ea1n \u0111ang \u1edf map n\u00e0y. B\u1ea1n kh\u00f4ng c\u1ea7n ph\u1ea3i chuy\u1ec3n");
            return false;
        }
        if (mapId != 0 && mapId != 2 || Char.myChar().pkState != 1 && Char.myChar().pkState != 4) {
            return true;
        }
        isChangingMap = false;
        GameCanvas.startOKDlg("B\u1ea1n ch\u1ec9 c\u00f3 th\u1ec3 chuy\u1ec3n sang map n\u00e0y khi \u1edf tr\u1ea1ng th\u00e1i 'y\u00ean b\u00ecnh'");
        return false;
    }

    public final void changeMap(int mapId) {
        if (!canChangeMap(mapId)) {
            return;
        }
        rightCommand = null;
        Service.getInstance().changeMap(0, mapId);
    }

    public final void confirmSelection() {
        GameCanvas.startWaitDlg("Xin ch\u1edd");
        Service.getInstance().selectOption(subIndex == 0 ? 50 + selected : selected);
    }

    public final void openInventory(byte type) {
        if (Char.myChar().arrItemBag == null || Char.myChar().arrItemBag.length == 0) {
            Service.getInstance().requestItems(0, -1, -1);
        }
        if (Char.myChar().arrItemBody == null || Char.myChar().arrItemBody.length == 0) {
            Service.getInstance().requestItems(1, -1, 0);
        }
        Service.getInstance().requestInventory();
        byte panel = type;
        GameScreen screen = this;
        GameCanvas.endDlg();
        Char.myChar();
        Char.myChar();
        Char.myChar();
        Char.myChar();
        screen.openPanel(panel, 0);
        screen.leftCommand = null;
        screen.rightCommand = null;
        screen.selected = 0;
        if (Char.myChar().arrItemBody[0].templateId != -1) {
            screen.rightCommand = screen.cmdUnequip;
        }
    }

    public final void tradeItem(boolean direct, boolean confirm) {
        if (direct) {
            Service.getInstance().tradeItem(GameMap.getInstance().npcTemplates[((Npc) Npc.npcs.elementAt(Npc.focusedIndex)).templateIndex].id, -1, -1, direct, confirm);
            return;
        }
        Service.getInstance().tradeItem(GameMap.getInstance().npcTemplates[((Npc) Npc.npcs.elementAt(Npc.focusedIndex)).templateIndex].id, subIndex == 0 ? 1 : 0, selected, direct, confirm);
    }

    public final void openQuest() {
        Service.getInstance().questAction(3, ((Quest) quests.elementAt(selected)).id);
        if (((Quest) quests.elementAt(selected)).status != 2) {
            leftCommand = cmdDelete;
        } else {
            leftCommand = null;
        }
        rightCommand = null;
        gotItemTick = 0;
        gotItemCountDown = 0;
        gotItemLastCount = 0L;
    }

    public static void confirmDeleteQuest() {
        GameCanvas.startYesNoDlg("B\u1ea1n c\u00f3 ch\u1eafc mu\u1ed1n x\u00f3a nhi\u1ec7m v\u1ee5 n\u00e0y ch\u1ee9?", new Command2(0, 125, -1));
    }

    public final void doFriendAction(int action) {
        if (selected >= 0 && selected < friendLists[1].size()) {
            Service.getInstance().friendAction(action, ((ChatTab) friendLists[1].elementAt(selected)).id);
            if (selected != -1) {
                friendLists[1].removeElementAt(selected);
            }
            if (selected == friendLists[1].size()) {
                selected--;
            }
            if (friendLists[1].size() == 0) {
                leftCommand = null;
                rightCommand = null;
                centerCommand = cmdClose;
            }
            return;
        }
        leftCommand = null;
        rightCommand = null;
        centerCommand = cmdClose;
    }

    public final void requestJoinClan() {
        if (tabIndex == 1) {
            Service.getInstance().clanAction(11, ((ClanEntry) clanList.elementAt(clanGroups[groupIndex][selected])).id);
            return;
        }
        Service.getInstance().clanAction(11, ((ClanEntry) clanList.elementAt(selected)).id);
    }

    public static void confirmJoinClan() {
        GameCanvas.startYesNoDlg("B\u1ea1n mu\u1ed1n gia nh\u1eadp \u0111o\u00e0n n\u00e0y ch\u1ee9?", new Command2(0, 126, -1));
    }

    public static void showMemberMenu() {
        Vector vector;
        (vector = new Vector<>()).addElement(new Command2("Chi ti\u1ebft", 127, -1));
        vector.addElement(new Command2("K\u1ebft giao", 128, -1));
        if (Char.myChar().clanRole != 0) {
            vector.addElement(new Command2("Tr\u1ee5c xu\u1ea5t", 129, -1));
        }
        GameCanvas.menu.startAt(vector, 0);
    }

    public static void showClanMenu() {
        Vector vector;
        (vector = new Vector<>()).addElement(new Command2("\u0110\u00f3ng g\u00f3p ti\u1ec1n", 131, -1));
        vector.addElement(new Command2("\u0110\u00f3ng g\u00f3p \u0111i\u1ec3m", 133, -1));
        vector.addElement(new Command2(Char.myChar().clanRole == 2 ? "Gi\u1ea3i t\u00e1n \u0111o\u00e0n" : "R\u1eddi \u0111o\u00e0n", 135,
                -1));
        GameCanvas.menu.startAt(vector, 0);
    }

    public final void viewPlayerInfo() {
        Service.getInstance().viewPlayerInfo(((ChatTab) playerLists[0].elementAt(selected)).id);
    }

    public final void startPrivateChat() {
        subIndex = 0;
        tabIndex = 0;
        ChatTab target = null;
        switch (panelType) {
            case 4:
                target = (ChatTab) playerLists[tabIndex].elementAt(selected);
                break;
            case 5:
                target = ChatTab.chatTargets[selected];
                break;
            case 19:
            case 21:
                if (targetList != null && selected >= 0 && selected < targetList.size()) {
                    target = (ChatTab) targetList.elementAt(selected);
                }
                break;
            default:
                break;
        }
        if (target == null) {
            return;
        }
        selectTab(3);
        addPrivateMessage(null, target.id, target.name);
        chatInput.setText("");
    }

    public final void addChatLine(int tab, String text) {
        String[] lines = TextUtil.splitToLines(text, panelWidth - 20);
        for (byte i = 0; i < lines.length; i++) {
            chatTabs[tab].lines.addElement(lines[i]);
        }
        // Giữ tối đa 40 dòng
        if (chatTabs[tab].lines.size() > 40) {
            while (chatTabs[tab].lines.size() > 40) {
                chatTabs[tab].lines.removeElementAt(0);
            }
        }
        if (panelType == 2) {
            if (tabIndex == tab) {
                chatTabs[tab].unreadFlag = 0;
                return;
            }
            chatTabs[tab].unreadFlag = 1;
            return;
        }
        if (tab != 4) {
            hasNewMessage = true;
            chatTabs[tab].unreadFlag = 1;
        }
    }

    public static void removeQuest(int questId) {
        for (int i = 0; i < quests.size(); i++) {
            Quest quest;
            if ((quest = (Quest) quests.elementAt(i)).id == questId) {
                quests.removeElementAt(i);
                return;
            }
        }
    }

    public static void setQuestDescription(int questId, int type, String text) {
        for (int i = 0; i < quests.size(); i++) {
            Quest quest;
            if ((quest = (Quest) quests.elementAt(i)).id == questId) {
                quest.isSelected = true;
                String content = text;
                int questType = type;
                Quest selectedQuest = quest;
                quest.descLines = TextUtil.splitToLines(content, panelWidth - 30);
            } else {
                quest.isSelected = false;
            }
        }
    }

    public final void addPrivateMessage(String text, int playerId, String name) {
        int i = 0;
        String[] lines = null;
        if (text != null) {
            lines = TextUtil.splitToLines(text, panelWidth - 20);
        }
        int size = chatTabs[3].lines.size();
        if (chatTabs[3].lines.size() > 0) {
            for (i = 0; i < size; i++) {
                ChatTab tab;
                if ((tab = (ChatTab) chatTabs[3].lines.elementAt(i)).id == playerId) {
                    if (lines != null) {
                        for (byte j = 0; j < lines.length; j++) {
                            tab.lines.addElement(lines[j]);
                        }
                        if (tab.lines.size() > 40) {
                            while (tab.lines.size() > 40) {
                                tab.lines.removeElementAt(0);
                            }
                        }
                    }
                    if (panelType == 2) {
                        if (tabIndex == 3 && i == selected) {
                            ((ChatTab) chatTabs[3].lines.lastElement()).unreadFlag = 0;
                            break;
                        }
                        ((ChatTab) chatTabs[3].lines.lastElement()).unreadFlag = 1;
                        break;
                    }
                    hasNewMessage = true;
                    ((ChatTab) chatTabs[3].lines.lastElement()).unreadFlag = 1;
                    chatTabs[3].unreadFlag = 1;
                    break;
                }
            }
        }
        // Chưa có cuộc trò chuyện với người này: tạo mới
        if (chatTabs[3] == null || i == size) {
            chatTabs[3].lines.addElement(new ChatTab(playerId, name));
            if (panelType == 2) {
                if (tabIndex == 3 && chatTabs[3].lines.size() == 1) {
                    ((ChatTab) chatTabs[3].lines.lastElement()).unreadFlag = 0;
                } else {
                    ((ChatTab) chatTabs[3].lines.lastElement()).unreadFlag = 1;
                }
            } else {
                hasNewMessage = true;
                ((ChatTab) chatTabs[3].lines.lastElement()).unreadFlag = 1;
                chatTabs[3].unreadFlag = 1;
            }
            if (lines != null) {
                int length = lines.length;
                for (byte j = 0; j < length; j++) {
                    ((ChatTab) chatTabs[3].lines.lastElement()).lines.addElement(lines[j]);
                }
            }
            selected = 0;
        }
        refreshList(chatTabs[3].lines);
    }

    public final void applyPoints() {
        int index = 0;
        int length = getInstance().statPoints.length;
        for (byte i = 0; i < length; i++) {
            sendPointChange(i, getInstance().statPoints[i][1] - getInstance().statPoints[i][0]);
            getInstance().statPoints[i][0] = getInstance().statPoints[i][1];
        }
        getInstance().potentialPoints[0] = getInstance().potentialPoints[1];
    }
}
