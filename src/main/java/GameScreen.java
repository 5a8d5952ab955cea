import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * GameScreen - Màn hình game chính.
 */
public final class GameScreen extends Screen {

    private static int[] shakeOffsetsX = {-1, 2, 1, -2};
    private static int[] shakeOffsetsY = {-3, 2, -1, 1};
    public static int shakeStep = -1;
    public static int countdownSeconds = 0;
    public short countdownElapsed = 0;
    public static long countdownStart = 0L;
    public static String message;
    public static String[] hintLines;
    public static int messageOffset = 0;
    public static int cursorIndex = 0;
    public static int hintIndex;
    public static Vector players = new Vector();
    public static Vector quests = new Vector();
    public static Vector topUpOptions;
    public static Vector dialogs;
    public int cameraX;
    public int cameraY;
    private int scrollFracX;
    private int scrollFracY;
    private int scrollStepX;
    private int scrollStepY;
    public int cameraTargetX;
    public int cameraTargetY;
    private int maxScrollX;
    private int maxScrollY;
    public int firstTileX;
    public int firstTileY;
    public int lastTileX;
    public int lastTileY;
    private int tileSpanX;
    private int tileSpanY;
    private int barHeight;
    private int cursorX;
    private int cursorY;
    public boolean canEnter;
    private boolean hasNewMessage;
    public boolean showBanner;
    public boolean hasUnreadMail;
    public boolean closed;
    public Command2 cmdMainMenu;
    public Command2 cmdCancelQuantity;
    public Command2 cmdShortcut;
    private Command2 cmdItemOptions;
    private static GameScreen instance;
    public int screenState = -1;
    public int[] tradeGold = new int[2];
    public int tabIndex;
    public int selection;
    public int cellSize;
    public int currentValue;
    public int myTradeState;
    public int partnerTradeState;
    public static int panelWidth = 170;
    public static int panelHeight = 210;
    public static int panelX;
    public static int panelY;
    private static int hudBarSegments;
    public static int pkPoints = 0;
    public static int huntTargetId = -1;
    public static byte[][] settings = {new byte[8], new byte[8]};
    public Action chatInput;
    public Action quantityInput;
    private Action exchangeInput;
    public Character viewedPlayer = new Character();
    public int selectedQuickSlot = -1;
    public int[] quickSlots = { -1, -1, -1, -1, -1, -1 };
    public Vector activeBuffs = new Vector<>();
    public boolean resting;
    public boolean statTooltipVisible;
    public ItemCard[] shopItems;
    public ItemCard[][] tradeSlots = new ItemCard[2][17];
    public ItemCard[] cashShopItems;
    public static Vector particles = new Vector();
    public static Vector guildList = new Vector();
    public static Vector battleEffects = new Vector();
    public static int[][] memberIndexByGroup = new int[3][];
    public static int pendingQuickSlot = -1;
    public static GuildData myGuild;
    public static Particle[][] grid;
    public static Particle[] listItems;
    public static SkillSlot[] learnableSkills;
    private Command2 cmdJoinClan;
    private Command2[] clanMenuCommands = new Command2[2];
    private Command2 cmdDetail;
    public Command2 cmdDeleteQuest;
    public Command2 cmdSelectQuest;
    public Command2 cmdClosePanel;
    public Command2 cmdBuy;
    private Command2 cmdExchange;
    private Command2 cmdSell;
    public Command2 cmdDrop;
    private Command2 cmdDropStored;
    public Command2 cmdWithdraw;
    public Command2 cmdDeposit;
    private Command2 cmdUnequip;
    public Command2 cmdUse;
    private Command2 cmdRepair;
    public Command2 cmdRepairAll;
    private Command2 cmdChat;
    public Command2 cmdChallenge;
    private Command2 cmdPlayerMenu;
    public Command2 cmdPrivateChat;
    private Command2 cmdOk;
    public Command2 buttonInfo;
    public Command2 cmdDismiss;
    private Command2 cmdIncreaseAgain;
    private Command2 cmdUpgrade;
    private Command2 cmdSwitch;
    public Command2 cmdTopUp;
    public Command2 cmdOfferItem;
    private Command2 cmdCancel;
    public Command2 cmdConfirmTrade;
    public Command2 buttonCancelDeal;
    private Command2 cmdAgree;
    private Command2 cmdDisagree;
    public Command2[] characterTabCommands = new Command2[4];
    public TreeNode[] chatTabs = {new TreeNode(), new TreeNode(), new TreeNode(), new TreeNode(), new TreeNode(), new TreeNode()};
    public Vector partyMembers = new Vector<>();
    public Vector[] inboxLists = {new Vector(), new Vector()};
    public Vector[] friendLists = {new Vector<>(), new Vector<>()};
    public Vector rankingList;
    private int rangeStart;
    private int rangeEnd;
    public static boolean isLoggedIn;
    public static boolean heavyHit = false;
    public SkillSlot[] skills = new SkillSlot[0];
    public int[] statGains = new int[6];
    public int[] potentialPoints = new int[2];
    private int step = 1;
    public int[][] allocations = new int[5][2];
    public Action cardSerialInput;
    public Action cardCodeInput;
    public static boolean weaponBroken;
    public static Monster[] monsters;
    private static Button dpadUpButton;
    private static Button dpadDownButton;
    private static Button dpadLeftButton;
    private static Button dpadRightButton;
    private static Button dpadCenterButton;
    private static Button[] actionButtons;
    private static Button chatButton;
    private static Button menuButton;
    private static Button softRightButton;
    private int downPressTimer = 0;
    private int pageCount = 1;
    public int quantity = 1;
    private int boxWidth = 160;
    private int boxHeight = 70;
    public int currencyType;
    private int boxX = Screen.centerX - (boxWidth >> 1);
    private int boxY = Screen.centerY - (boxHeight >> 1);
    public int popupSelection;
    public boolean popupOpen;
    private int[] questColors;
    private static Vector nearbyTargets = new Vector();
    private static int targetCursor = -1;
    public static int statusEffect = -1;
    private Image cellTileset;
    private int[] mapCells;
    private int mapCols;
    private int mapRows;
    private int mapPixelWidth;
    private int mapPixelHeight;
    private int mapOffsetX;
    private int mapOffsetY;
    public int cellPixelSize;
    public int[][] mapNodes;
    private int mapIndex;
    public int focusedNode;
    public String[] mapNodeNames;
    private boolean showingDetail;
    private GuildData detailGuild;
    private Action clanNameField;
    private Action sloganField;
    private static byte[] learnableRankCounts = new byte[3];
    public int money;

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
        questColors = colorValues;
        cellPixelSize = 16;
        focusedNode = -1;
        mapNodeNames = new String[]{"L\u00e0ng \u0110\u00f4ng", "L\u00e0ng T\u00e2y", "V\u0103n Lang", "Chu Di\u00ean",
                "Ph\u00fac L\u1ed9c", "L\u1ee5c H\u1ea3i", "B\u00ecnh V\u0103n", "V\u0169 \u0110\u1ecbnh",
                "Khu an to\u00e0n", "\u0110\u1ea5u team", "Khu an to\u00e0n", "V\u0103n Ch\u1ea5n",
                "Th\u1ee7y Long \u0111\u1ed9ng"};
        // Nút điều khiển cảm ứng
        if (GameCanvas.hasPointerEvents) {
            int width = GameResources.keyButtonImage.getWidth();
            dpadCenterButton = new Button(49, Screen.screenHeight - 66, GameResources.keyButtonImage, GameResources.keyButtonFocusImage, 0, 3, 8);
            dpadUpButton = new Button(49, Screen.screenHeight - 66 - width, GameResources.keyButtonImage, GameResources.keyButtonFocusImage, 0, 3, GameCanvas.KEY_UP);
            dpadDownButton = new Button(49, Screen.screenHeight - 66 + width, GameResources.keyButtonImage, GameResources.keyButtonFocusImage, 0, 3, GameCanvas.KEY_DOWN);
            dpadLeftButton = new Button(49 - width, Screen.screenHeight - 66, GameResources.keyButtonImage, GameResources.keyButtonFocusImage, 0, 3, GameCanvas.KEY_LEFT);
            dpadRightButton = new Button(width + 49, Screen.screenHeight - 66, GameResources.keyButtonImage, GameResources.keyButtonFocusImage, 0, 3, GameCanvas.KEY_RIGHT);
            softRightButton = new Button(dpadLeftButton.x, dpadLeftButton.y - 70, GameResources.keyButtonImage, GameResources.keyButtonFocusImage, 0, 3, GameCanvas.KEY_SOFT_RIGHT);
            (actionButtons = new Button[6])[5] = new Button(Screen.screenWidth - (GameResources.keyFireImage.getWidth() >> 1), Screen.screenHeight - PanelPainter.bottomInset - (GameResources.keyFireImage.getHeight() >> 1), GameResources.keyFireImage,
                    GameResources.keyFireFocusImage, 0, 3, 6);
            for (byte i = 4; i >= 0; i--) {
                actionButtons[i] = new Button(actionButtons[5].x, actionButtons[5].y - (GameResources.keyFireImage.getHeight() >> 1) - (width >> 1) - width * (4 - i), GameResources.keyButtonImage, GameResources.keyButtonFocusImage,
                        0, 3, i + 1);
            }
            chatButton = new Button(actionButtons[5].x - GameResources.keyFireImage.getWidth() - 10, actionButtons[5].y, GameResources.keyChatImage, null, 0, 3, 0);
            menuButton = new Button(chatButton.x - 30, actionButtons[5].y, GameResources.menuImage, null, 0, 10, 100);
        }
        // Ô vật phẩm của hai bên: 4 hàng 4 cột, hàng cuối một ô
        byte slot = 0;
        byte row = 0;
        while (row < 5) {
            if (row != 4) {
                for (byte col = 0; col < 4; col++) {
                    tradeSlots[0][slot] = new ItemCard();
                    tradeSlots[1][slot] = new ItemCard();
                    tradeSlots[0][slot].posX = panelX + 3 + col * 25;
                    tradeSlots[0][slot].posY = panelY + 56 - 18 + row * 25 - 3;
                    tradeSlots[0][slot].iconId = slot;
                    tradeSlots[1][slot].posX = panelX + 8 + (col + 4) * 25;
                    tradeSlots[1][slot].posY = panelY + 56 - 18 + row * 25 - 3;
                    tradeSlots[1][slot].iconId = slot;
                    slot++;
                }
                row++;
                continue;
            }
            tradeSlots[0][slot] = new ItemCard();
            tradeSlots[1][slot] = new ItemCard();
            tradeSlots[0][slot].posX = panelX + 3;
            tradeSlots[0][slot].posY = panelY + 56 - 18 + row * 25 - 3;
            tradeSlots[0][slot].iconId = slot;
            tradeSlots[1][slot].posX = panelX + 8 + 100;
            tradeSlots[1][slot].posY = panelY + 56 - 18 + row * 25 - 3;
            tradeSlots[1][slot].iconId = slot;
            break;
        }
        cmdMainMenu = new Command2(3, 66, -1);
        if (!GameCanvas.hasPointerEvents) {
            leftCommand = cmdMainMenu;
        }
        chatInput = new Action();
        chatInput.focused = true;
        chatInput.x = panelX + 2;
        chatInput.y = panelY + panelHeight - 11;
        chatInput.width = panelWidth - 5;
        chatInput.height = 16;
        quantityInput = new Action();
        quantityInput.x = boxX + 65;
        quantityInput.y = boxY + 27 + 6;
        quantityInput.width = 60;
        quantityInput.height = 16;
        quantityInput.inputMode = 1;
        quantityInput.setMaxLength(3);
        exchangeInput = new Action();
        exchangeInput.width = 60;
        exchangeInput.height = 16;
        exchangeInput.inputMode = 1;
        cmdSwitch = new Command2("Chuy\u1ec3n", 67, -1);
        cmdClosePanel = new Command2(2, 68, -1);
        cmdBuy = new Command2("Mua", 69, -1);
        cmdExchange = new Command2("\u0110\u1ed5i", 71, -1);
        cmdCancelQuantity = new Command2(2, 72, -1);
        cmdSell = new Command2("B\u00e1n", 73, -1);
        cmdDrop = new Command2("V\u1ee9t b\u1ecf", 77, -1);
        cmdDropStored = new Command2("V\u1ee9t b\u1ecf", 78, -1);
        cmdUnequip = new Command2("C\u1edfi b\u1ecf", 79, -1);
        cmdWithdraw = new Command2("Chuy\u1ec3n", 80, -1);
        cmdDeposit = new Command2("Chuy\u1ec3n", 82, -1);
        cmdUse = new Command2("S\u1eed d\u1ee5ng", 84, -1);
        cmdRepair = new Command2("S\u1eeda \u0111\u1ed3", 85, -1);
        cmdRepairAll = new Command2("S\u1eeda t\u1ea5t c\u1ea3", 86, -1);
        cmdOfferItem = new Command2("Ch\u1ecdn", 87, -1);
        cmdCancel = new Command2("H\u1ee7y", 89, -1);
        cmdConfirmTrade = new Command2("Giao d\u1ecbch", 90, -1);
        buttonCancelDeal = new Command2("H\u1ee7y giao d\u1ecbch", 91, -1);
        cmdChat = new Command2("Chat", 92, -1);
        cmdChallenge = new Command2("Th\u00e1ch \u0111\u1ea5u", 93, -1);
        cmdPlayerMenu = new Command2(3, 94, -1);
        cmdPrivateChat = new Command2("T\u00e1n g\u1eabu", 98, -1);
        cmdJoinClan = new Command2("Gia nh\u1eadp", 99, -1);
        cmdDetail = new Command2("Chi ti\u1ebft", 100, -1);
        clanMenuCommands[0] = new Command2(3, 101, -1);
        clanMenuCommands[1] = new Command2(3, 102, -1);
        cmdAgree = new Command2("\u0110\u1ed3ng \u00fd", 103, -1);
        cmdDisagree = new Command2("Kh\u00f4ng", 104, -1);
        cmdSelectQuest = new Command2("Ch\u1ecdn", 105, -1);
        cmdDeleteQuest = new Command2("X\u00f3a", 106, -1);
        cmdOk = new Command2(0, 107, -1);
        cmdIncreaseAgain = new Command2("T\u0103ng l\u1ea1i", 108, -1);
        buttonInfo = new Command2("Th\u00f4ng tin", 109, -1);
        cmdDismiss = new Command2("\u0110\u00f3ng", 110, -1);
        characterTabCommands[0] = new Command2("H\u00e0nh trang", 111, -1);
        characterTabCommands[1] = new Command2("Ti\u1ec1m n\u0103ng", 112, -1);
        cmdItemOptions = new Command2(3, 113, -1);
        cmdShortcut = new Command2("Ph\u00edm t\u1eaft", 114, -1);
        characterTabCommands[2] = new Command2("Chi\u00eau th\u1ee9c", 116, -1);
        characterTabCommands[3] = new Command2("Nhi\u1ec7m v\u1ee5", 118, -1);
        new Command2("Auto", 119, -1);
        new Command2("H\u1ee7y Auto", 120, -1);
        cmdUpgrade = new Command2("C\u01b0\u1eddng h\u00f3a", 121, -1);
        cmdTopUp = new Command2(0, 122, -1);
    }

    public final void handlePaymentOption() {
        if (topUpOptions != null && topUpOptions.size() != 0 && selection >= 0 && selection < topUpOptions.size()) {
            ChatBubble option;
            if ((option = (ChatBubble) topUpOptions.elementAt(selection)).lines[2].compareTo("card") == 0) {
                cardSerialInput = new Action();
                cardSerialInput.x = Screen.centerX - 40;
                cardSerialInput.y = Screen.centerY - 5;
                cardSerialInput.width = 120;
                cardSerialInput.height = 20;
                cardCodeInput = new Action();
                cardCodeInput.x = Screen.centerX - 40;
                cardCodeInput.y = Screen.centerY + 25;
                cardCodeInput.width = 120;
                cardCodeInput.height = 20;
                cardSerialInput.focused = true;
                rightCommand = cardSerialInput.command;
                popupOpen = true;
                centerCommand = new Command2(0, 123, -1);
                leftCommand = new Command2(2, 124, -1);
                return;
            }
            Payment.pay(option.lines[1], option.lines[2]);
            return;
        }
    }

    private boolean canChangeMap(int mapId) {
        if (Character.getInstance().level < 9 && mapId >= 2) {
            canEnter = false;
            GameCanvas.showPrompt("B\u1ea1n ph\u1ea3i \u0111\u1ea1t level 9 tr\u1edf l\u00ean m\u1edbi c\u00f3 th\u1ec3 qua map n\u00e0y.");
            return false;
        }
        if (mapId == TileMap.mapId) {
            canEnter = false;
            GameCanvas.showPrompt("B\u1ea1n \u0111ang \u1edf map n\u00e0y. B\u1ea1n kh\u00f4ng c\u1ea7n ph\u1ea3i chuy\u1ec3n");
            return false;
        }
        if (mapId != 0 && mapId != 2 || Character.getInstance().pkStatus != 1 && Character.getInstance().pkStatus != 4) {
            return true;
        }
        canEnter = false;
        GameCanvas.showPrompt("B\u1ea1n ch\u1ec9 c\u00f3 th\u1ec3 chuy\u1ec3n sang map n\u00e0y khi \u1edf tr\u1ea1ng th\u00e1i 'y\u00ean b\u00ecnh'");
        return false;
    }

    public final void changeMap(int mapId) {
        if (!canChangeMap(mapId)) {
            return;
        }
        rightCommand = null;
        Camera.getInstance().changeMap(0, mapId);
    }

    public final void confirmSelection() {
        GameCanvas.showNotice("Xin ch\u1edd");
        Camera.getInstance().selectOption(cellSize == 0 ? 50 + selection : selection);
    }

    public final void openInventory(byte type) {
        if (Character.getInstance().inventory == null || Character.getInstance().inventory.length == 0) {
            Camera.getInstance().sendItemRequest(0, -1, -1);
        }
        if (Character.getInstance().equipment == null || Character.getInstance().equipment.length == 0) {
            Camera.getInstance().sendItemRequest(1, -1, 0);
        }
        Camera.getInstance().requestInventory();
        GameCanvas.hideNotice();
        Character.getInstance();
        Character.getInstance();
        Character.getInstance();
        Character.getInstance();
        setMode(type, 0);
        leftCommand = null;
        centerCommand = null;
        selection = 0;
        if (Character.getInstance().equipment[0].itemId != -1) {
            centerCommand = cmdUnequip;
        }
    }

    public final void requestRepair(boolean direct, boolean confirm) {
        if (direct) {
            Camera.getInstance().requestRepair(TileMap.getInstance().npcs[((ListEntry) ListEntry.entries.elementAt(ListEntry.targetIndex)).entityIndex].templateId, -1, -1, direct, confirm);
            return;
        }
        Camera.getInstance().requestRepair(TileMap.getInstance().npcs[((ListEntry) ListEntry.entries.elementAt(ListEntry.targetIndex)).entityIndex].templateId, cellSize == 0 ? 1 : 0, selection, direct, confirm);
    }

    public final void openQuest() {
        Camera.getInstance().sendQuestAction(3, ((Message) quests.elementAt(selection)).questId);
        if (((Message) quests.elementAt(selection)).value != 2) {
            leftCommand = cmdDeleteQuest;
        } else {
            leftCommand = null;
        }
        rightCommand = null;
        countdownElapsed = 0;
        countdownSeconds = 0;
        countdownStart = 0L;
    }

    public static void confirmDeleteQuest() {
        GameCanvas.showPromptWithButton("B\u1ea1n c\u00f3 ch\u1eafc mu\u1ed1n x\u00f3a nhi\u1ec7m v\u1ee5 n\u00e0y ch\u1ee9?", new Command2(0, 125, -1));
    }

    public final void answerFriendRequest(int action) {
        if (selection >= 0 && selection < inboxLists[1].size()) {
            Camera.getInstance().friendAction(action, ((TreeNode) inboxLists[1].elementAt(selection)).id);
            if (selection != -1) {
                inboxLists[1].removeElementAt(selection);
            }
            if (selection == inboxLists[1].size()) {
                selection--;
            }
            if (inboxLists[1].size() == 0) {
                leftCommand = null;
                rightCommand = null;
                centerCommand = cmdClosePanel;
            }
            return;
        }
        leftCommand = null;
        rightCommand = null;
        centerCommand = cmdClosePanel;
    }

    public final void requestClanDetail() {
        if (tabIndex == 1) {
            Camera.getInstance().sendGuildOp(11, ((GuildData) guildList.elementAt(memberIndexByGroup[currentValue][selection])).guildId);
            return;
        }
        Camera.getInstance().sendGuildOp(11, ((GuildData) guildList.elementAt(selection)).guildId);
    }

    public static void confirmJoinClan() {
        GameCanvas.showPromptWithButton("B\u1ea1n mu\u1ed1n gia nh\u1eadp \u0111o\u00e0n n\u00e0y ch\u1ee9?", new Command2(0, 126, -1));
    }

    public static void showMemberMenu() {
        Vector menu;
        (menu = new Vector<>()).addElement(new Command2("Chi ti\u1ebft", 127, -1));
        menu.addElement(new Command2("K\u1ebft giao", 128, -1));
        if (Character.getInstance().guildRole != 0) {
            menu.addElement(new Command2("Tr\u1ee5c xu\u1ea5t", 129, -1));
        }
        GameCanvas.menu.showMenu(menu, 0);
    }

    public static void showClanMenu() {
        Vector menu;
        (menu = new Vector<>()).addElement(new Command2("\u0110\u00f3ng g\u00f3p ti\u1ec1n", 131, -1));
        menu.addElement(new Command2("\u0110\u00f3ng g\u00f3p \u0111i\u1ec3m", 133, -1));
        menu.addElement(new Command2(Character.getInstance().guildRole == 2 ? "Gi\u1ea3i t\u00e1n \u0111o\u00e0n" : "R\u1eddi \u0111o\u00e0n", 135,
                -1));
        GameCanvas.menu.showMenu(menu, 0);
    }

    public final void viewPlayerInfo() {
        Camera.getInstance().viewPlayerInfo(((TreeNode) friendLists[0].elementAt(selection)).id);
    }

    public final void startPrivateChat() {
        cellSize = 0;
        tabIndex = 0;
        TreeNode target = null;
        switch (screenState) {
            case 4:
                target = (TreeNode) friendLists[tabIndex].elementAt(selection);
                break;
            case 5:
                target = myGuild.slots[selection];
                break;
            case 19:
            case 21:
                if (rankingList != null && selection >= 0 && selection < rankingList.size()) {
                    target = (TreeNode) rankingList.elementAt(selection);
                }
                break;
            default:
                break;
        }
        if (target == null) {
            return;
        }
        openChatPanel(3);
        addPrivateMessage(null, target.id, target.label);
        chatInput.setText("");
    }

    public final void addChatMessage(int tab, String text) {
        String[] lines = Font2.splitLines(text, panelWidth - 20);
        for (byte i = 0; i < lines.length; i++) {
            chatTabs[tab].children.addElement(lines[i]);
        }
        // Giữ tối đa 40 dòng
        if (chatTabs[tab].children.size() > 40) {
            while (chatTabs[tab].children.size() > 40) {
                chatTabs[tab].children.removeElementAt(0);
            }
        }
        if (screenState == 2) {
            if (tabIndex == tab) {
                chatTabs[tab].cost = 0;
                return;
            }
            chatTabs[tab].cost = 1;
            return;
        }
        if (tab != 4) {
            hasNewMessage = true;
            chatTabs[tab].cost = 1;
        }
    }

    public static void removeQuest(int questId) {
        for (int i = 0; i < quests.size(); i++) {
            Message quest;
            if ((quest = (Message) quests.elementAt(i)).questId == questId) {
                quests.removeElementAt(i);
                return;
            }
        }
    }

    public static void setQuestDescription(int questId, int type, String text) {
        for (int i = 0; i < quests.size(); i++) {
            Message quest;
            if ((quest = (Message) quests.elementAt(i)).questId == questId) {
                quest.wrapped = true;
                quest.lines = Font2.splitLines(text, panelWidth - 30);
            } else {
                quest.wrapped = false;
            }
        }
    }

    public final void addPrivateMessage(String text, int playerId, String name) {
        int i = 0;
        String[] lines = null;
        if (text != null) {
            lines = Font2.splitLines(text, panelWidth - 20);
        }
        int size = chatTabs[3].children.size();
        if (chatTabs[3].children.size() > 0) {
            for (i = 0; i < size; i++) {
                TreeNode conversation;
                if ((conversation = (TreeNode) chatTabs[3].children.elementAt(i)).id == playerId) {
                    if (lines != null) {
                        for (byte j = 0; j < lines.length; j++) {
                            conversation.children.addElement(lines[j]);
                        }
                        if (conversation.children.size() > 40) {
                            while (conversation.children.size() > 40) {
                                conversation.children.removeElementAt(0);
                            }
                        }
                    }
                    if (screenState == 2) {
                        if (tabIndex == 3 && i == selection) {
                            ((TreeNode) chatTabs[3].children.lastElement()).cost = 0;
                            break;
                        }
                        ((TreeNode) chatTabs[3].children.lastElement()).cost = 1;
                        break;
                    }
                    hasNewMessage = true;
                    ((TreeNode) chatTabs[3].children.lastElement()).cost = 1;
                    chatTabs[3].cost = 1;
                    break;
                }
            }
        }
        // Chưa có cuộc trò chuyện với người này: tạo mới
        if (chatTabs[3] == null || i == size) {
            chatTabs[3].children.addElement(new TreeNode(playerId, name));
            if (screenState == 2) {
                if (tabIndex == 3 && chatTabs[3].children.size() == 1) {
                    ((TreeNode) chatTabs[3].children.lastElement()).cost = 0;
                } else {
                    ((TreeNode) chatTabs[3].children.lastElement()).cost = 1;
                }
            } else {
                hasNewMessage = true;
                ((TreeNode) chatTabs[3].children.lastElement()).cost = 1;
                chatTabs[3].cost = 1;
            }
            if (lines != null) {
                int length = lines.length;
                for (byte j = 0; j < length; j++) {
                    ((TreeNode) chatTabs[3].children.lastElement()).children.addElement(lines[j]);
                }
            }
            selection = 0;
        }
        layoutTabs(chatTabs[3].children);
    }

    public final void resetAllocations() {
        int length = getInstance().allocations.length;
        for (byte i = 0; i < length; i++) {
            applyStatBonus(i, getInstance().allocations[i][1] - getInstance().allocations[i][0]);
            getInstance().allocations[i][0] = getInstance().allocations[i][1];
        }
        getInstance().potentialPoints[0] = getInstance().potentialPoints[1];
    }

    public final void confirmDrop(int option)
    {
        if (option == 0)
        {
            GameCanvas.showPromptWithButton("".concat(String.valueOf(Character.getInstance().inventory[this.selection].name)).concat(" sẽ được vứt bỏ ra khỏi hành trang của bạn. Bạn có đồng ý không?"), new Command2(0, 137, -1));
            return;
        }
        GameCanvas.showPromptWithButton("".concat(String.valueOf(this.shopItems[this.selection].name)).concat(" sẽ được vứt bỏ ra khỏi Kho của bạn. Bạn có đồng ý không?"), new Command2(0, 138, -1));
    }

    public static void resetState()
    {
        huntTargetId = -1;
        for (int i = 0; i < Character.getInstance().opponentIds.length; i++)
        {
            Character.getInstance().opponentIds[i] = -1;
        }
        weaponBroken = false;
        countdownSeconds = 0;
        countdownStart = 0L;
        getInstance().activeBuffs.removeAllElements();
        getInstance().shopItems = null;
        getInstance().cashShopItems = null;
        Character.getInstance().equipment = null;
        Character.getInstance().inventory = null;
        guildList = new Vector();
        quests = new Vector();
        getInstance().partyMembers = new Vector();
        getInstance().inboxLists = new Vector[]{new Vector(), new Vector()};
        getInstance().friendLists = new Vector[]{new Vector(), new Vector()};
        memberIndexByGroup = new int[3][];
        grid = null;
        listItems = null;
        ListPanel.active = false;
        GameCanvas.menu.visible = false;
        particles.removeAllElements();
        battleEffects.removeAllElements();
        Character.getInstance().moveQueue.removeAllElements();
        Character.getInstance().busy = false;
        monsters = null;
        if (dialogs != null) dialogs.removeAllElements();
        learnableSkills = null;
        Drop.instances.removeAllElements();
    }

    public static void initLayout()
    {
        panelWidth = 210;
        panelHeight = 260;
        panelX = centerX - (panelWidth >> 1);
        panelY = centerY - (panelHeight >> 1) - 5;
        hudBarSegments = ((Screen.screenWidth < 176 ? 176 : Screen.screenWidth) * 78 / 176 - 73) / 5;
        Particle.initTexts();
        getInstance();
        try
        {
            instance.mapNodes = new int[10][3];
            instance.mapNodes[0][0] = 7 * instance.cellPixelSize + (instance.cellPixelSize >> 1);
            instance.mapNodes[0][1] = 16 * instance.cellPixelSize + (instance.cellPixelSize >> 1);
            instance.mapNodes[0][2] = 0;
            instance.mapNodes[1][0] = 5 * instance.cellPixelSize + (instance.cellPixelSize >> 1);
            instance.mapNodes[1][1] = 17 * instance.cellPixelSize + (instance.cellPixelSize >> 1);
            instance.mapNodes[1][2] = 1;
            instance.mapNodes[2][0] = 10 * instance.cellPixelSize + (instance.cellPixelSize >> 1);
            instance.mapNodes[2][1] = 11 * instance.cellPixelSize + (instance.cellPixelSize >> 1);
            instance.mapNodes[2][2] = 2;
            instance.mapNodes[3][0] = 2 * instance.cellPixelSize + (instance.cellPixelSize >> 1);
            instance.mapNodes[3][1] = 15 * instance.cellPixelSize + (instance.cellPixelSize >> 1);
            instance.mapNodes[3][2] = 3;
            instance.mapNodes[4][0] = 5 * instance.cellPixelSize + (instance.cellPixelSize >> 1);
            instance.mapNodes[4][1] = 14 * instance.cellPixelSize + (instance.cellPixelSize >> 1);
            instance.mapNodes[4][2] = 4;
            instance.mapNodes[5][0] = 8 * instance.cellPixelSize + (instance.cellPixelSize >> 1);
            instance.mapNodes[5][1] = 13 * instance.cellPixelSize + (instance.cellPixelSize >> 1);
            instance.mapNodes[5][2] = 5;
            instance.mapNodes[6][0] = 10 * instance.cellPixelSize + (instance.cellPixelSize >> 1);
            instance.mapNodes[6][1] = 14 * instance.cellPixelSize + (instance.cellPixelSize >> 1);
            instance.mapNodes[6][2] = 6;
            instance.mapNodes[7][0] = 12 * instance.cellPixelSize + (instance.cellPixelSize >> 1);
            instance.mapNodes[7][1] = 15 * instance.cellPixelSize + (instance.cellPixelSize >> 1);
            instance.mapNodes[7][2] = 7;
            instance.mapNodes[8][0] = 2 * instance.cellPixelSize + (instance.cellPixelSize >> 1);
            instance.mapNodes[8][1] = 12 * instance.cellPixelSize + (instance.cellPixelSize >> 1);
            instance.mapNodes[8][2] = 11;
            instance.mapNodes[9][0] = 5 * instance.cellPixelSize + (instance.cellPixelSize >> 1);
            instance.mapNodes[9][1] = 10 * instance.cellPixelSize + (instance.cellPixelSize >> 1);
            instance.mapNodes[9][2] = 12;
            instance.cellTileset = Util.loadImage("/Image/map.png");
            instance.mapCols = 14;
            instance.mapRows = 19;
            instance.mapPixelWidth = instance.mapCols * instance.cellPixelSize;
            instance.mapPixelHeight = instance.mapRows * instance.cellPixelSize;
            instance.mapOffsetX = centerX - (instance.mapPixelWidth >> 1);
            instance.mapOffsetY = centerY - (instance.mapPixelHeight >> 1);
            instance.mapCells = new int[instance.mapCols * instance.mapRows];
            InputStream is = "".getClass().getResourceAsStream("/map");
            for (short idx = 0; idx < instance.mapCells.length; idx++)
            {
                instance.mapCells[idx] = is.read();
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
            for (byte k = (byte) (settings[0].length - 2); k < settings[0].length; k++)
            {
                settings[1][k] = settings[0][k] = data[pos++];
            }
            System.out.println("GameScr_loadFirst");
        }
        TileMap.cloudX = new int[3];
        TileMap.cloudY = new int[3];
        TileMap.cloudX[0] = centerX + 30;
        TileMap.cloudY[0] = centerY - 80;
        TileMap.cloudX[1] = cameraLeadX;
        TileMap.cloudY[1] = centerY - 50;
        TileMap.cloudX[2] = centerX;
        TileMap.cloudY[2] = centerY - 100;
    }

    private void layoutBagItems()
    {
        if (this.shopItems == null)
        {
            return;
        }
        int idx = 0;
        for (byte row = 0; row < 5; row++)
        {
            for (byte col = 0; col < 8 && idx != this.shopItems.length; col++)
            {
                this.shopItems[idx].posX = panelX + 6 + col * 25;
                this.shopItems[idx].posY = panelY + 41 + row * 25;
                this.shopItems[idx].buildLines();
                this.shopItems[idx].iconId = idx++;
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
        for (int i = 0; i < players.size(); i++)
        {
            Character member;
            if ((member = (Character) players.elementAt(i)).partyRole > 9)
            {
                member.partyRole -= 10;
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
            if (this.partyMembers.size() > 0)
            {
                menu.addElement(new Command2("Party", 140, -1));
            }
            if (Character.getInstance().equipment[7].itemId != -1 && TileMap.mapId != 0 && TileMap.mapId != 2 && Character.getInstance().level >= 5)
            {
                if (Character.getInstance().pkStatus == 0)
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
        GameCanvas.menu.showMenu(menu, 0);
    }

    private boolean isPartyMember(int memberId, int memberRole)
    {
        for (byte j = 0; j < this.partyMembers.size(); j++)
        {
            ListEntry entry;
            if ((entry = (ListEntry) this.partyMembers.elementAt(j)).entityIndex == memberId && entry.entityType == memberRole)
            {
                return true;
            }
        }
        return false;
    }

    private static boolean isGuildMember(int id, String name)
    {
        if (myGuild == null) return false;
        int length = myGuild.slots.length;
        for (int i = 0; i < length; i++)
        {
            TreeNode node = myGuild.slots[i];
            if (id == node.id && name.compareTo(node.label) == 0)
            {
                return true;
            }
        }
        return false;
    }

    private static boolean matchesGuildEntry(int id, String name, int index)
    {
        if (myGuild == null) return true;
        if (index == -1 || index >= myGuild.slots.length)
        {
            return true;
        }
        if (id == myGuild.slots[index].id && name.compareTo(myGuild.slots[index].label) == 0)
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
        if (ListEntry.targetIndex < 0 || ListEntry.targetIndex >= ListEntry.entries.size()) return;
        Character member;
        if ((member = (Character) ListEntry.entries.elementAt(ListEntry.targetIndex)) == null)
        {
            return;
        }
        Vector menu = new Vector();
        if (Character.getInstance().equipment[7].itemId != -1 && member.pkStatus == 0 && TileMap.mapId != 0 && TileMap.mapId != 2 && Character.getInstance().level >= 5 && member.level >= 5)
        {
            menu.addElement(new Command2("Đồ sát", 178, member.ownerId));
        }
        if (Character.getInstance().pkStatus != 1 && member.pkStatus != 1)
        {
            if (this.partyMembers.size() == 0 || this.partyMembers.size() > 0 && Character.getInstance().partyRole > 9 && !isPartyMember(member.ownerId, member.partyRole))
            {
                menu.addElement(new Command2("Mời party", 151, member.ownerId));
            }
            if (this.partyMembers.size() == 0 && member.partyRole > 9)
            {
                menu.addElement(new Command2("Xin gia nhập Party", 152, member.ownerId));
            }
        }
        if (Character.getInstance().guildRole != 0 && !isGuildMember(member.ownerId, member.name))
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
        GameCanvas.menu.showMenu(menu, 2);
    }

	public final void executeAction(int action, int param) {
		switch (action) {
		case 127:
			Camera.getInstance().viewPlayerInfo(
					this.myGuild.slots[this.selection].id);
			return;
		case 128:
			Camera.getInstance().sendRemoveFriend(3,
					this.myGuild.slots[this.selection].id, -1);
			return;
		case 129:
			GameCanvas.showPromptWithButton(
					"Bạn có chắc muốn trục xuất thành viên này ra khỏi đoàn không?",
					new Command2(0, 130, -1));
			return;
		case 130:
			Camera.getInstance().sendPartyAction(7,
					this.myGuild.slots[this.selection].id,
					this.myGuild.slots[this.selection].parentId);
			return;
		case 131:
			GameCanvas.inputPrompt.show("Nhập số", new Command2(
					0, 132, -1), 1);
			GameCanvas.overlay = GameCanvas.inputPrompt;
			return;
		case 132:
			Camera.getInstance().sendGuildOp(3,
					Integer.parseInt(GameCanvas.inputPrompt.input.getText()));
			this.rightCommand = this.cmdClosePanel;
			this.centerCommand = null;
			this.leftCommand = clanMenuCommands[1];
			return;
		case 133:
			GameCanvas.inputPrompt.show("Nhập số", new Command2(
					0, 134, -1), 1);
			GameCanvas.overlay = GameCanvas.inputPrompt;
			return;
		case 134:
			Camera.getInstance().sendGuildOp(10,
					Integer.parseInt(GameCanvas.inputPrompt.input.getText()));
			this.rightCommand = this.cmdClosePanel;
			this.centerCommand = null;
			this.leftCommand = clanMenuCommands[1];
			return;
		case 135:
			GameCanvas
					.showPromptWithButton(Character.getInstance().guildRole == 2 ? "Bạn có chắc muốn giải tán đoàn chứ?"
							: "Bạn có chắc muốn rời đoàn chứ?",
							new Command2(0, 136, -1));
			return;
		case 136:
			Camera.getInstance().sendGuildOp(5, -1);
			GameCanvas.hideNotice();
			return;
		case 137:
			Camera.getInstance().sendSlotAction(0, this.selection);
			Character.getInstance().inventory[this.selection].reset();
			GameCanvas.hideNotice();
			return;
		case 138:
			Camera.getInstance().sendSlotAction(6, this.selection);
			GameCanvas.hideNotice();
			return;
		case 139:
			GameScreen singleton = GameScreen
					.getInstance();
			Vector optionList = new Vector();
			optionList.addElement(singleton.characterTabCommands[0]);
			optionList.addElement(singleton.characterTabCommands[1]);
			optionList.addElement(singleton.characterTabCommands[2]);
			optionList.addElement(singleton.characterTabCommands[3]);
			GameCanvas.menu.showMenu(optionList, 0);
			return;
		case 140:
			Vector partyOptions = new Vector();
			partyOptions.addElement(new Command2("D.sách Party", 141, -1));
			partyOptions.addElement(new Command2("Rời Party", 144, -1));
			GameCanvas.menu.showMenu(partyOptions, 0);
			return;
		case 141:
			Command2 kickCommand = new Command2("Kích", 142, -1);
			Vector memberItems = new Vector();
			for (byte memberIndex = 0; memberIndex < this.partyMembers.size(); memberIndex++) {
				ListEntry member = (ListEntry) this.partyMembers
						.elementAt(memberIndex);
				memberItems.addElement(new ItemCard(
						member.name));
			}
			ListPanel.open("D.sách Party", null,
					(Character.getInstance().partyRole >= 10 ? kickCommand : null),
					this.cmdClosePanel, memberItems);
			return;
		case 142:
			ListEntry kickTarget = (ListEntry) this.partyMembers
					.elementAt(ListPanel.selected);
			GameCanvas.showPromptWithButton("Bạn có chắc muốn kick "
					+ kickTarget.name + " ra khỏi Party",
					new Command2(
							0, 143, -1));
			return;
		case 143:
			ListEntry kickedMember = (ListEntry) this.partyMembers
					.elementAt(ListPanel.selected);
			Camera.getInstance().sendKickEntry(1, kickedMember.entityIndex,
					kickedMember.entityType);
			return;
		case 144:
			Camera.getInstance().sendPartyRequest(3,
					Character.getInstance().ownerId);
			GameCanvas.hideNotice();
			return;
		case 145:
			Vector chatOptions = new Vector();
			chatOptions.addElement(new Command2("Khu vực", 157, -1));
			chatOptions
					.addElement(new Command2("Party", 158, -1));
			chatOptions
					.addElement(new Command2("Đoàn hội", 159, -1));
			chatOptions
					.addElement(new Command2("Truyền âm", 160, -1));
			chatOptions
					.addElement(new Command2("Thế giới", 161, -1));
			GameCanvas.menu.showMenu(chatOptions, 0);
			return;
		case 146:
			switch (TileMap.mapId) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
				this.mapIndex = TileMap.mapId;
				break;
			case 8:
			case 9:
			case 10:
				this.mapIndex = -1;
				break;
			case 11:
			case 12:
				this.mapIndex = TileMap.mapId - 3;
				break;
			default:
				this.mapIndex = -1;
			}
			if (this.mapIndex == -1) {
				GameCanvas.showPromptRight("Địa điểm không xác định",
						this.cmdClosePanel);
			} else {
				// Shift the map so the current location's marker stays on screen
				if (this.mapNodes[this.mapIndex][0] < 16) {
					this.mapOffsetX = -this.mapNodes[this.mapIndex][0]
							+ 16;
				}
				if (this.mapNodes[this.mapIndex][0] > Screen.screenWidth
						- 16) {
					this.mapOffsetX = Screen.screenWidth - 16
							- this.mapPixelWidth;
				}
				if (this.mapNodes[this.mapIndex][1] < 16) {
					this.mapOffsetY = -this.mapNodes[this.mapIndex][1]
							+ 16;
				}
				if (this.mapNodes[this.mapIndex][1]
						+ this.mapPixelHeight > Screen.screenHeight - 21) {
					this.mapOffsetY = Screen.screenHeight
							- 21 - this.mapPixelHeight;
				}
				this.cursorX = this.mapOffsetX
						+ this.mapNodes[this.mapIndex][0] + 8;
				this.cursorY = this.mapOffsetY
						+ this.mapNodes[this.mapIndex][1];
			}
			setMode(3, 0);
			this.leftCommand = null;
			return;
		case 147:
			Vector shopOptions = new Vector();
			shopOptions
					.addElement(new Command2("Đổi Ngũ Kỳ Bối", 184, -1));
			shopOptions
					.addElement(new Command2("Mua đồ", 163, -1));
			GameCanvas.menu.showMenu(shopOptions, 0);
			return;
		case 148:
			Vector menuOptions = new Vector();
			menuOptions
					.addElement(new Command2("Bạn bè", 164, -1));
			menuOptions.addElement(new Command2(
					"Đoàn hội", 165, -1));
			menuOptions.addElement(new Command2(
					"Bảng top", 182, -1));
			menuOptions.addElement(new Command2(
					"Cài đặt", 167, -1));
			menuOptions
					.addElement(new Command2("Hướng dẫn", 168, -1));
			GameCanvas.menu.showMenu(menuOptions, 0);
			return;
		case 149:
			GameCanvas.showPromptWithButton(
					"Bạn có chắc muốn thoát khỏi game không?",
					new Command2(0, 150, -1));
			return;
		case 150:
			LoginScreen.logout();
			GameCanvas.hideNotice();
			return;
		case 151:
			ListEntry partyTarget = findCharacter(param);
			if (partyTarget == null) {
				return;
			}
			Camera.getInstance().sendPartyRequest(0, param);
			GameCanvas.showPrompt("Đã gửi lời mời party đến "
					+ partyTarget.name);
			return;
		case 152:
			Camera.getInstance().sendPartyRequest(2, param);
			return;
		case 153:
			Camera.getInstance().sendGuildOp(4, param);
			return;
		case 154:
			Character chatTarget = findCharacter(param);
			if (chatTarget == null) {
				return;
			}
			openChatPanel(3);
			addPrivateMessage(null, chatTarget.ownerId, chatTarget.name);
			chatInput.setText("");
			return;
		case 155:
			Camera.getInstance().sendRemoveFriend(3, param, -1);
			return;
		case 156:
			Camera.getInstance().viewPlayerInfo(param);
			return;
		case 157:
			openChatPanel(0);
			return;
		case 158:
			openChatPanel(1);
			return;
		case 159:
			openChatPanel(2);
			return;
		case 160:
			if (cursorIndex == 0 && hintLines == null) {
				int width = Screen.screenWidth;
				TileMap.getInstance();
				hintLines = Font2
						.splitLines(
								"Để chuyển qua lại giữa bạn chat nhấn đồng thời phím * và phím trái/phải",
								width - TileMap.minimapWidth);
				hintIndex = 0;
				cursorIndex = 1;
			}
			openChatPanel(3);
			return;
		case 161:
			openChatPanel(4);
			return;
		case 162:
			setMode(14, 0);
			this.leftCommand = null;
			this.centerCommand = null;
			if (topUpOptions == null || topUpOptions.size() == 0) {
				Camera.getInstance().sendRequest(-46);
				return;
			} else {
				ScrollList
						.getInstance()
						.setCount(topUpOptions.size(), 30,
								panelHeight - 40, false);
				this.centerCommand = this.cmdTopUp;
				return;
			}
		case 163:
			this.currencyType = 1;
			if (Character.getInstance().inventory == null
					|| Character.getInstance().inventory.length == 0) {
				Camera.getInstance().sendItemRequest(0, -1, -1);
			}
			if (this.cashShopItems == null) {
				Camera.getInstance().sendItemRequest(7, -1, 0);
			}
			setMode(13, 0);
			this.leftCommand = null;
			this.centerCommand = null;
			return;
		case 164:
			setMode(4, 0);
			if (this.friendLists[0].size() > 0) {
				this.centerCommand = this.cmdPrivateChat;
				this.leftCommand = this.cmdPlayerMenu;
				ScrollList.getInstance().setItems(
						this.friendLists[0],
						ScrollList.defaultHeight, panelHeight - 45);
			}
			Camera.getInstance().requestFriendList();
			return;
		case 165:
			Camera.getInstance().sendGuildOp(0, -1);
			setMode(5, 0);
			this.leftCommand = null;
			this.centerCommand = null;
			this.currentValue = 0;
			return;
		case 166:
			setMode(9, 0);
			this.selection = 0;
			this.hasUnreadMail = false;
			this.showBanner = false;
			this.leftCommand = null;
			this.rightCommand = this.cmdClosePanel;
			if (this.inboxLists[0].size() > 0) {
				this.tabIndex = 0;
				Camera.getInstance().sendMapChange(2, -1);
				this.leftCommand = null;
				this.centerCommand = null;
				this.rightCommand = this.cmdClosePanel;
			} else if (this.inboxLists[1].size() > 0) {
				this.tabIndex = 1;
				this.rightCommand = this.cmdDisagree;
				this.centerCommand = this.cmdAgree;
				this.leftCommand = this.cmdClosePanel;
			}
			ScrollList.getInstance().setItems(this.inboxLists[0], 40,
					panelHeight - 40 - 10);
			return;
		case 167:
			Camera.getInstance().sendSetting(0);
			GameCanvas.showNotice("Xin chờ");
			return;
		case 168:
			setMode(10, 0);
			this.leftCommand = null;
			this.centerCommand = null;
			int lineCount = 0;
			int sectionCount = GameResources.helpTexts.length;
			for (int i = 0; i < sectionCount; i++) {
				int sectionLength = GameResources.helpTexts[i].length;
				for (int j = 0; j < sectionLength; j++) {
					lineCount++;
				}
				lineCount++;
			}
			ScrollList
					.getInstance()
					.setCount(
							lineCount - 2,
							15,
							(Screen.screenHeight - 40 - Screen.softKeyHeight)
									/ 10 * 10 - 40, false);
			return;
		case 169:
			if (this.selection != -1) {
				if (SkillSlot.emptyMark == -1) {
					SkillSlot.emptyMark = (byte) this.selection;
				} else {
					SkillSlot.emptyMark = -1;
				}
			}
			return;
		case 170:
			if (GameCanvas.inputPrompt.input.getText().trim().length() == 0) {
				return;
			}
			getInstance().addChatMessage(
					0,
					String.valueOf(Character.getInstance().name)
							+ ": "
							+ GameCanvas.inputPrompt.input.getText());
			Camera.getInstance().sendChatTo(
					0,
					-1,
					String.valueOf(Character.getInstance().name)
							+ ": "
							+ GameCanvas.inputPrompt.input
									.getText());
			ChatBubble.show(Character.getInstance().ownerId,
					GameCanvas.inputPrompt.input.getText());
			GameCanvas.inputPrompt.input.setText("");
			return;
		case 171:
			GameCanvas.hideNotice();
			this.screenState = -1;
			GameCanvas.clearInputState();
			return;
		case 172:
			getInstance().canEnter = true;
			if (!canChangeMap(((ItemCard) ListPanel.items
					.elementAt(ListPanel.selected)).itemId)) {
				return;
			}
			GameCanvas.showNotice(GameResources.waitLabel);
			Camera.getInstance().sendMapEnter(
					((ItemCard) ListPanel.items
							.elementAt(ListPanel.selected)).itemId);
			return;
		case 173:
			ListPanel.active = false;
			this.canEnter = false;
			return;
		case 174:
			this.showingDetail = false;
			this.leftCommand = this.cmdDetail;
			this.rightCommand = this.cmdClosePanel;
			GameCanvas.clearInputState();
			return;
		case 175:
			Camera.getInstance().sendQuery(4,
					learnableSkills[getInstance().selection].slot);
			if (learnableSkills.length > 1) {
				getInstance().selection = 0;
			} else {
				getInstance().centerCommand = null;
			}
			return;
		case 176:
			if ("".equals(clanNameField.getText()) || "".equals(sloganField.getText())) {
				GameCanvas.showPrompt("Xin vui lòng nhập đủ thông tin");
				return;
			}
			Camera.getInstance().createGuild(clanNameField.getText(),
					sloganField.getText());
			return;
		case 177:
			if (Character.getInstance().inventory == null
					|| Character.getInstance().inventory.length == 0) {
				Camera.getInstance().sendItemRequest(0, -1, -1);
			}
			if (Character.getInstance().equipment == null
					|| Character.getInstance().equipment.length == 0) {
				Camera.getInstance().sendItemRequest(1, -1, 0);
			}
			getInstance().setMode(18, 0);
			getInstance().tabIndex = 0;
			getInstance().cellSize = 0;
			getInstance().leftCommand = null;
			getInstance().selection = 0;
			getInstance().centerCommand = getInstance().cmdUpgrade;
			return;
		case 178:
			Camera.getInstance().sendContactAction(2, param);
			return;
		case 179:
			Camera.getInstance().sendCancel();
			return;
		case 180:
			ListEntry tradeTarget = findCharacter(param);
			if (tradeTarget == null) {
				return;
			}
			Camera.getInstance().sendTradeInvite(param);
			GameCanvas.showPrompt("Đã gửi lời mời giao dịch đến "
					+ tradeTarget.name);
			return;
		case 181:
			int npcIndex = Npc.indexOfTemplate(param);
			if (npcIndex == -1) {
				return;
			}
			if (TileMap.getInstance().npcs[npcIndex].bubble != null) {
				return;
			}
			GameCanvas.showNotice(GameResources.waitLabel);
			Camera.getInstance().sendNpcAction(param);
			return;
		case 182:
			GameCanvas.showNotice(GameResources.waitLabel);
			Camera.getInstance().requestRanking(0);
			return;
		case 183:
			GameCanvas.showNotice(GameResources.waitLabel);
			Camera.getInstance().requestRanking(1);
			return;
		case 184:
			this.leftCommand = this.cmdClosePanel;
			this.screenState = 20;
			this.centerCommand = new Command2(0, 185, -1);
			this.exchangeInput.setMode(5);
			this.exchangeInput.x = this.boxX + 65;
			this.exchangeInput.y = this.boxY + 37;
			this.exchangeInput.setText("1");
			this.quantity = 1;
			this.rightCommand = this.exchangeInput.command;
			this.exchangeInput.focused = true;
			return;
		case 185:
			if (this.quantity != 0) {
				Camera.getInstance().sendInputStage(this.quantity);
			}
			Command2.execute(this.cmdClosePanel);
			return;
		case 186:
			if (this.leftCommand.param < 0
					|| this.leftCommand.param >= this.rankingList.size()) {
				return;
			}
			TreeNode player = (TreeNode) this.rankingList.elementAt(this.leftCommand.param);
			Camera.getInstance().sendRemoveFriend(3, player.id,
					player.parentId);
			return;
		case 187:
			Camera.getInstance().sendContactAction(1, -1);
			return;
		case 188:
			Camera.getInstance().sendContactAction(0, -1);
			return;
		case 189:
			GameCanvas.overlay = null;
			Camera.getInstance().sendSlot(13, -1, -1);
			return;
		case 190:
			int pendingRequests = 0;
			if (Character.getInstance().inventory == null
					|| Character.getInstance().inventory.length == 0) {
				Camera.getInstance().sendItemRequest(0, -1, -1);
				pendingRequests++;
			}
			if (GameScreen.getInstance().shopItems == null) {
				Camera.getInstance().sendItemRequest(8, param, 0);
				pendingRequests++;
			}
			if (pendingRequests > 0) {
				GameCanvas.showNotice(GameResources.waitLabel);
				return;
			}
			getInstance().openShop(8);
			return;
		case 191:
			Camera.getInstance().sendRequest(-60);
			GameCanvas.showNotice(GameResources.waitLabel);
			return;
		case 192:
			Camera.getInstance().sendExchange(this.centerCommand.param,
					skills[this.selection].slot);
			Command2.execute(this.cmdClosePanel);
		}
	}

	public final void openTrade() {

		GameCanvas.clearInputState();
		this.tradeGold[1] = this.tradeGold[0] = 0;
		for (int row = 0; row < this.tradeSlots.length; row++) {
			int length = this.tradeSlots[row].length;
			for (byte col = 0; col < length; col++) {
				ItemCard card = this.tradeSlots[row][col];
				card.reset();
			}
		}
		this.leftCommand = null;
		setMode(6, 0);
		this.centerCommand = this.cmdConfirmTrade;
		GameCanvas.hideNotice();
		this.myTradeState = 1;
		this.partnerTradeState = 1;
	}

	public final void assignSkillSlot(int key) {
		if (this.selection == -1) {
			return;
		}
		int value = this.selection;
		if (this.tabIndex == 0) {
			value = this.selection + 50;
		}
		pendingQuickSlot = -1;
		this.quickSlots[key] = value;
		// A value may only sit in one channel slot
		int length = this.quickSlots.length;
		for (byte other = 0; other < length; other++) {
			if (other != key && this.quickSlots[other] == value) {
				this.quickSlots[other] = -1;
			}
		}
	}

	public final void setMode(int newState, int newTab) {
		if (TileMap.minimapMode == 2) {
			TileMap.minimapMode = 1;
		}
		this.screenState = newState;
		this.tabIndex = newTab;
		this.selection = 0;
		this.rightCommand = this.cmdClosePanel;
		if (newState == 0 && newTab == 1
				&& getInstance().potentialPoints[0] != getInstance().potentialPoints[1]) {
			resetAllocations();
		}
	}

	private void openChatPanel(int channel) {
		setMode(2, channel);
		this.rightCommand = this.chatInput.command;
		this.leftCommand = this.cmdClosePanel;
		this.centerCommand = this.cmdChat;
		this.chatInput.setText("");
		this.hasNewMessage = false;
		this.chatTabs[channel].cost = 0;
		if (channel == 4 && cursorIndex == 0 && hintLines == null) {
			hintLines = Font2
					.splitLines(
							"Mỗi lần chat thế giới bạn sẽ tốn phí 5NKB",
							Screen.screenWidth
									- TileMap.minimapWidth);
			hintIndex = 0;
			cursorIndex = 1;
		}
		refreshChatScroll();
	}

	private void refreshChatScroll() {
		Vector messages = null;
		// Private chat lists the messages of the selected conversation
		if (this.tabIndex == 3) {
			TreeNode node = null;
			if (chatTabs[this.tabIndex].children.size() > 0) {
				node = (TreeNode) chatTabs[this.tabIndex].children
						.elementAt(this.selection);
				messages = node.children;
			}
		}
		ScrollList.getInstance().setItems(
				(this.tabIndex == 3 ? messages : this.chatTabs[this.tabIndex].children), 14,
				panelHeight - (this.tabIndex == 3 ? 84 : 73));
	}

	public final void activate() {
		updateLayout();
		super.activate();
	}

	public final void updateLayout() {

		this.barHeight = Screen.screenHeight / 6;
		if (this.barHeight < 48) {
			this.barHeight = 48;
		}

		centerX = Screen.screenWidth >> 1;
		centerY = Screen.screenHeight >> 1;
		Screen.viewRangeX = 2 * Screen.screenWidth / 3;
		Screen.viewRangeY = 2 * Screen.screenHeight / 3;
		Screen.cameraOffsetY = 3 * Screen.screenHeight / 4;
		Screen.cameraLeadX = Screen.screenWidth / 6;

		this.tileSpanX = Screen.screenWidth / 32 + 2;
		this.tileSpanY = Screen.screenHeight / 32 + 2;
		if (Screen.screenWidth % 32 != 0) {
			this.tileSpanX++;
		}
		this.maxScrollX = (TileMap.getInstance().widthTiles << 5)
				- Screen.screenWidth;
		this.maxScrollY = (TileMap.getInstance().heightTiles << 5)
				- Screen.screenHeight;
		this.cameraTargetX = Character.getInstance().worldX
				- centerX;
		this.cameraTargetY = Character.getInstance().worldY
				- Screen.cameraOffsetY;
		this.cameraX = this.cameraTargetX;
		this.cameraY = this.cameraTargetY;
		if (this.cameraX < 0) {
			this.cameraX = 0;
		}
		if (this.cameraX > this.maxScrollX) {
			this.cameraX = this.maxScrollX;
		}
		if (this.cameraY < 0) {
			this.cameraY = 0;
		}
		if (this.cameraY > this.maxScrollY) {
			this.cameraY = this.maxScrollY;
		}
		// Range of tiles visible from the camera position
		this.firstTileX = this.cameraX / 32;
		this.lastTileX = this.firstTileX + this.tileSpanX;
		if (this.firstTileX < 0) {
			this.firstTileX = 0;
		}
		if (this.lastTileX > TileMap
				.getInstance().widthTiles) {
			this.lastTileX = TileMap.getInstance().widthTiles;
		}
		this.firstTileY = this.cameraY / 32;
		this.lastTileY = this.firstTileY + this.tileSpanY;
		if (this.firstTileY < 0) {
			this.firstTileY = 0;
		}
		if (this.lastTileY > TileMap
				.getInstance().heightTiles) {
			this.lastTileY = TileMap.getInstance().heightTiles;
		}
	}

	/**
	 * 平滑移动镜头到目标位置，并处理震屏
	 */
	public final void updateScroll() {
		if (cameraX != cameraTargetX || cameraY != cameraTargetY) {
			scrollStepX = cameraTargetX - cameraX << 2;
			scrollStepY = cameraTargetY - cameraY << 2;
			// 低4位为小数部分
			scrollFracX += scrollStepX;
			cameraX += scrollFracX >> 4;
			scrollFracX &= 0xf;
			scrollFracY += scrollStepY;
			cameraY += scrollFracY >> 4;
			scrollFracY &= 0xf;
			if (cameraX < 0) {
				cameraX = 0;
			}
			if (cameraX > maxScrollX) {
				cameraX = maxScrollX;
			}
			if (cameraY < 0) {
				cameraY = 0;
			}
			if (cameraY > maxScrollY) {
				cameraY = maxScrollY;
			}
		}
		if (shakeStep >= 0) {
			cameraX += shakeOffsetsX[shakeStep];
			cameraY += shakeOffsetsY[shakeStep];
			if (++shakeStep == 4) {
				shakeStep = -1;
			}
			if (cameraX < 0) {
				cameraX = 0;
			}
			if (cameraX > maxScrollX) {
				cameraX = maxScrollX;
			}
			if (cameraY < 0) {
				cameraY = 0;
			}
			if (cameraY > maxScrollY) {
				cameraY = maxScrollY;
			}
		}
		// 可见的图块范围（每块32像素）
		firstTileX = cameraX / 32;
		lastTileX = firstTileX + tileSpanX;
		if (firstTileX < 0) {
			firstTileX = 0;
		}
		if (lastTileX > TileMap.getInstance().widthTiles) {
			lastTileX = TileMap.getInstance().widthTiles;
		}
		firstTileY = cameraY / 32;
		lastTileY = firstTileY + tileSpanY;
		if (firstTileY < 0) {
			firstTileY = 0;
		}
		if (lastTileY > TileMap.getInstance().heightTiles) {
			lastTileY = TileMap.getInstance().heightTiles;
		}
	}

	/**
	 * 每帧更新
	 */
	public final void tick() {
		TileMap.updateClouds();
		if (showBanner) {
			selection += 3;
			if (selection >= Screen.centerY) {
				selection = 0;
				canEnter = true;
				Camera.getInstance().sendState(1);
			}
		}
		if (ConfigScreen.countdown == 0 && !canEnter) {
			// 倒计时（秒）
			if (countdownSeconds > 0) {
				if (countdownElapsed >= countdownSeconds) {
					countdownElapsed = 0;
					countdownSeconds = 0;
					countdownStart = 0L;
					Camera.getInstance().sendActionTo(8, -1, -1);
				} else {
					countdownElapsed = (short) (int) ((System.currentTimeMillis() - countdownStart) / 1000L);
				}
			}
			if (countdownSeconds == 0 && countdownStart >= 10L && (countdownStart += 1L) == 20L) {
				countdownStart = 0L;
			}
			// 滚动字幕
			if (message != null) {
				if (messageOffset > 0) {
					int available = Screen.screenWidth - 10
							- Font2.smallFont.getStringWidth(new StringBuffer(String.valueOf(TileMap.getInstance().mapName)).append(": kv").append(GameCanvas.zoneId).toString());
					int overflow = Font2.smallFont.getStringWidth(message) <= available ? 0 : 1;
					if ((messageOffset += overflow != 0 ? 3 : 6) >= (overflow != 0 ? message.length() * 5 + Screen.screenWidth : available)) {
						messageOffset = overflow != 0 ? 0 : -50;
					}
				} else if (messageOffset < 0) {
					messageOffset++;
				} else {
					message = null;
				}
			}
			if (cursorIndex != 0) {
				if (cursorIndex > 0) {
					if ((cursorIndex += 10) >= Screen.screenWidth) {
						cursorIndex = -50;
					}
				} else if (cursorIndex < 0 && ++cursorIndex >= -1) {
					if (hintIndex < hintLines.length - 1) {
						hintIndex++;
						cursorIndex = 1;
					} else {
						cursorIndex = 0;
					}
				}
			}
			ScrollList.getInstance().animate();
			// 休息到生命和魔法全满为止
			if (resting && Character.getInstance().hp >= Character.getInstance().maxHp && Character.getInstance().mp >= Character.getInstance().maxMp) {
				setResting(false);
			}
			TileMap.updateAnimations();
			updateScroll();
			if (Drop.instances != null) {
				for (short index = 0; index < Drop.instances.size(); index++) {
					((Drop) Drop.instances.elementAt(index)).update();
				}
			}
			Character.getInstance().update();
			for (short index = 0; index < particles.size(); index++) {
				((Particle) particles.elementAt(index)).update();
			}
			for (short index = 0; index < battleEffects.size(); index++) {
				((BattleEffect) battleEffects.elementAt(index)).update();
			}
			if (grid != null) {
				int length = grid.length;
				for (byte row = 0; row < length; row++) {
					int rowLength = grid[row].length;
					for (byte col = 0; col < rowLength; col++) {
						grid[row][col].update();
					}
				}
			}
			if (listItems != null) {
				int length = listItems.length;
				for (byte index = 0; index < length; index++) {
					listItems[index].update();
				}
			}
			// 只更新屏幕附近的角色
			for (short index = 0; index < players.size(); index++) {
				Character other = (Character) players.elementAt(index);
				int rangeX = Screen.screenWidth + 32;
				int rangeY = Screen.screenHeight + 32;
				if (other.worldX > Character.getInstance().worldX - rangeX && other.worldX < Character.getInstance().worldX + rangeX && other.worldY > Character.getInstance().worldY - rangeY && other.worldY < Character.getInstance().worldY + rangeY) {
					other.update();
				} else {
					other.target = null;
					if (other.moveQueue.size() > 0) {
						other.needsUpdate = false;
						other.moveQueue.removeAllElements();
					}
				}
			}
			if (TileMap.getInstance().npcs != null) {
				int length = TileMap.getInstance().npcs.length;
				for (byte index = 0; index < length; index++) {
					TileMap.getInstance().npcs[index].update();
				}
			}
			TileMap.updateCamera();
			int length = monsters.length;
			for (int index = 0; index < length; index++) {
				monsters[index].animate();
			}
			if ((TileMap.getInstance().widthTiles << 2 >= TileMap.minimapWidth || TileMap.getInstance().heightTiles << 2 >= TileMap.minimapHeight) && System.currentTimeMillis() / 100L > 20L) {
				TileMap.smoothCamera();
			}
			if (screenState == 2) {
				chatInput.update();
				if (GameCanvas.softKeyMapped && chatInput.focused) {
					cellSize = 0;
					rightCommand = chatInput.command;
					leftCommand = cmdClosePanel;
				}
			}
			if (screenState == 8) {
				if (clanNameField.focused) {
					clanNameField.update();
				} else if (sloganField.focused) {
					sloganField.update();
				}
			}
			if (popupOpen && quantityInput.focused) {
				quantityInput.update();
			}
			Particle.updateTexts();
			// 物品栏计时
			int slotCount = getInstance().skills.length;
			for (byte index = 0; index < slotCount; index++) {
				if (getInstance().skills[index].cooldownStart > 0L && getInstance().skills[index].cooldown != 0) {
					getInstance().skills[index].cooldownElapsed = (int) (System.currentTimeMillis() - getInstance().skills[index].cooldownStart);
					if (getInstance().skills[index].cooldownElapsed >= getInstance().skills[index].cooldown * 1000) {
						getInstance().skills[index].cooldownStart = 0L;
						getInstance().skills[index].cooldownElapsed = 0;
					}
				}
			}
			// 技能冷却
			if (Character.getInstance().inventory != null) {
				int inventoryCount = Character.getInstance().inventory.length;
				for (byte index = 0; index < inventoryCount; index++) {
					if (Character.getInstance().inventory[index].kind == 8 && Character.getInstance().inventory[index].repairCost == 0 && Character.getInstance().inventory[index].bonus != 0L) {
						Character.getInstance().inventory[index].socket = (int) (System.currentTimeMillis() - Character.getInstance().inventory[index].bonus);
						if (Character.getInstance().inventory[index].socket >= Character.getInstance().inventory[index].duration * 1000) {
							Character.getInstance().inventory[index].socket = 0;
							Character.getInstance().inventory[index].bonus = 0L;
						}
					}
				}
			}
			// 快捷栏就绪后模拟按键
			if (pendingQuickSlot != -1 && getInstance().skills[quickSlots[pendingQuickSlot]].cooldownStart == 0L && Character.getInstance().respawnTimer == 0) {
				if (statusEffect == 2) {
					pendingQuickSlot = -1;
				} else {
					GameCanvas.pressedKeys[pendingQuickSlot + 1] = true;
					if (canEnter || ListPanel.active || GameCanvas.menu.visible || screenState != -1) {
						cancelPendingShortcut();
					}
				}
			}
			super.tick();
			return;
		}
	}

	/**
	 * 取出物品的值，consume 为 true 时从列表移除
	 */
	public final int takeItem(int itemId, boolean consume) {
		for (byte index = 0; index < activeBuffs.size(); index++) {
			SkillSlot item;
			if ((item = (SkillSlot) activeBuffs.elementAt(index)).slot == itemId) {
				int value = item.slot;
				if (consume) {
					activeBuffs.removeElementAt(index);
					BattleEffect.removeEffect(value, Character.getInstance().ownerId);
					if (itemId == 90 || itemId == 91 || itemId == 92 || itemId == 93 || itemId == 94) {
						skills[indexOfSlot(itemId)].cooldownStart = 0L;
					}
				} else if (item.cooldown == 0) {
					Camera.getInstance().sendItemUse(item.slot);
				}
				return value;
			}
		}
		return -1;
	}

	/**
	 * 处理玩家按键输入，用于菜单导航和交互。
	 */
	private void handleMenuKeys() {
		// 向左键：切换到上一个标签页
		if (GameCanvas.pressedKeys[GameCanvas.KEY_LEFT]) {
			GameCanvas.pressedKeys[GameCanvas.KEY_LEFT] = false;
			tabIndex--;
			if (tabIndex < 0) {
				tabIndex = 3; // 循环到最后一个标签页
			}
			Command2.execute(characterTabCommands[tabIndex]);
			centerCommand = null;
			leftCommand = null;
			selection = -1;
			return;
		}

		// 向右键：切换到下一个标签页
		if (GameCanvas.pressedKeys[GameCanvas.KEY_RIGHT]) {
			GameCanvas.pressedKeys[GameCanvas.KEY_RIGHT] = false;
			tabIndex++;
			if (tabIndex > 3) {
				tabIndex = 0; // 循环到第一个标签页
			}
			Command2.execute(characterTabCommands[tabIndex]);
			selection = -1;
			centerCommand = null;
			leftCommand = null;
			return;
		}

		// 向下键：根据当前标签页设置命令按钮
		if (GameCanvas.pressedKeys[GameCanvas.KEY_DOWN]) {
			GameCanvas.pressedKeys[GameCanvas.KEY_DOWN] = false;
			selection = 0;
			if (screenState == 0) {
				switch (tabIndex) {
					case 1:
						centerCommand = buttonInfo;
						leftCommand = null;
						break;
					case 2:
						leftCommand = cmdShortcut;
						centerCommand = new Command2(-1, 169, -1);
						break;
					case 3:
						if (quests.size() == 0) {
							return;
						}
						final Message entry = (Message) quests.elementAt(selection);
						if (entry.value != 2) {
							leftCommand = cmdDeleteQuest;
						}
						if (!entry.wrapped) {
							centerCommand = cmdSelectQuest;
						}
						break;
				}
			}
		}
	}

    public final void handleSoftKeys() {

        if (canEnter || ListPanel.active) {
            return;
        }
        if (GameCanvas.menu.visible || closed) {
            return;
        }

        if (screenState > -1) {
            switch (screenState) {
                case 0:
                    int hitWidth;
                    int hitHeight;
                    if (GameCanvas.pointerReleased) {
                        hitWidth = GameResources.arrowImage.getWidth();
                        hitHeight = GameResources.arrowImage.getHeight();

                        if (GameCanvas.isPointerHeldIn(
                                panelX + (panelWidth >> 1) - 50 - hitWidth,
                                panelY + 13 - (hitHeight >> 1),
                                hitWidth,
                                hitHeight)) {
                            selection = -1;
                            GameCanvas.pressedKeys[GameCanvas.KEY_LEFT] = true;
                        }

                        if (GameCanvas.isPointerHeldIn(
                                panelX + (panelWidth >> 1) + 50,
                                panelY + 13 - (hitHeight >> 1),
                                hitWidth,
                                hitHeight)) {
                            selection = -1;
                            GameCanvas.pressedKeys[GameCanvas.KEY_RIGHT] = true;
                        }
                    }

                    switch (tabIndex) {
                        case 0:
                            handleEquipPanelKeys();
                            break;
                        case 1:
                            if (GameCanvas.pointerReleased) {
                                for (byte i = 0; i < 5; i++) {
                                    if (GameCanvas.isPointerHeldIn(panelX + 18 + (i * 41), panelY -
                                            10 + 198 - 20, 14, 14)) {
                                        selection = i + 5;
                                        GameCanvas.pressedKeys[GameCanvas.KEY_UP] = true;
                                        break;
                                    }
                                    if (GameCanvas.isPointerHeldIn(panelX + 14 + (i * 41), panelY - 10 +
                                            198 + 24 - 15, 21, 21)) {
                                        selection = i;
                                        GameCanvas.pressedKeys[GameCanvas.KEY_DOWN] = true;
                                        break;
                                    }
                                    if (selection >= 5) {
                                        hitWidth = GameResources.arrowImage.getWidth();
                                        hitHeight = GameResources.arrowImage.getHeight();
                                        if (GameCanvas.isPointerHeldIn(panelX + 15 + ((selection - 5) * 41) - 2 - hitWidth, panelY - 10 +
                                                198 + 24 - 15 + 12 - (hitHeight >> 1), hitWidth, hitHeight)) {
                                            GameCanvas.pressedKeys[GameCanvas.KEY_LEFT] = true;
                                            break;
                                        }

                                        if (GameCanvas.isPointerHeldIn(
                                                panelX + 14 + (selection - 5) * 41 + 22,
                                                panelY - 10 + 198 + 24 - 15 + 12 - (hitHeight >> 1),
                                                hitWidth,
                                                hitHeight)) {
                                            GameCanvas.pressedKeys[GameCanvas.KEY_RIGHT] = true;
                                            break;
                                        }
                                    }
                                }
                            }

                            if (selection == -1) {
                                handleMenuKeys();
                            } else {
                                if (GameCanvas.pressedKeys[GameCanvas.KEY_DOWN]) {
                                    GameCanvas.pressedKeys[GameCanvas.KEY_DOWN] = false;
                                    if (selection + 5 < 10) {
                                        selection += 5;
                                    }
                                    centerCommand = cmdOk;
                                    leftCommand = cmdIncreaseAgain;
                                    statTooltipVisible = false;
                                }
                                if (GameCanvas.pressedKeys[GameCanvas.KEY_UP]) {
                                    GameCanvas.pressedKeys[GameCanvas.KEY_UP] = false;
                                    leftCommand = null;
                                    if (selection > 4) {
                                        selection -= 5;
                                        centerCommand = buttonInfo;
                                    } else {
                                        centerCommand = null;
                                        selection = -1;
                                        statTooltipVisible = false;
                                    }
                                }
                                if (GameCanvas.pressedKeys[GameCanvas.KEY_RIGHT]) {
                                    GameCanvas.pressedKeys[GameCanvas.KEY_RIGHT] = false;
                                    if (selection < 5) {
                                        selection++;
                                        if (selection == 5) {
                                            selection = 0;
                                        }
                                    } else {
                                        if (GameScreen.getInstance().potentialPoints[0] > 0) {
                                            GameScreen.getInstance().allocations[selection - 5][0]++;
                                            GameScreen.getInstance().potentialPoints[0]--;

                                            applyStatBonus(selection - 5, 1);
                                        }
                                    }
                                }
                                if (GameCanvas.pressedKeys[GameCanvas.KEY_LEFT]) {
                                    GameCanvas.pressedKeys[GameCanvas.KEY_LEFT] = false;
                                    if (selection < 5) {
                                        selection--;
                                        if (selection < 0) {
                                            selection = 4;
                                        }
                                    } else {
                                        if (GameScreen.getInstance().allocations[selection - 5][0] > GameScreen.getInstance().allocations[selection - 5][1]) {
                                            GameScreen.getInstance().allocations[selection - 5][0]--;
                                            GameScreen.getInstance().potentialPoints[0]++;

                                            applyStatBonus(selection - 5, -1);
                                        }
                                    }
                                }
                            }

                            break;
                        case 2:
                            if (GameCanvas.pointerReleased) {
                                int length = skills.length;
                                for (int i = 0; i < length; i++) {
                                    if (GameCanvas.isPointerHeldIn(skills[i].posX, skills[i].posY, 24, 24)) {
                                        selection = i;
                                        leftCommand = cmdShortcut;
                                        centerCommand = new Command2(0, 169, -1);
                                        break;
                                    }
                                }
                            }

                            if (selection == -1) {
                                handleMenuKeys();
                                SkillSlot.emptyMark = -1;
                            } else {
                                byte rank = (byte) getInstance().skills[selection].rank;
                                if (rank == 3) {
                                    rank = 2;
                                }
                                if (rank == -1) {
                                    rank = 0;
                                }
                                int counter = 0;

                                if (GameCanvas.pressedKeys[GameCanvas.KEY_DOWN]) {
                                    GameCanvas.pressedKeys[GameCanvas.KEY_DOWN] = false;

                                    for (byte i = 0; i <= rank; i++) {
                                        counter += SkillSlot.buffer[i];
                                    }

                                    if (selection < counter - 1) {
                                        selection++;
                                    }
                                    SkillSlot.emptyMark = -1;
                                }

                                if (GameCanvas.pressedKeys[GameCanvas.KEY_UP]) {
                                    GameCanvas.pressedKeys[GameCanvas.KEY_UP] = false;

                                    if (selection == 0 || selection == SkillSlot.buffer[0] || selection == SkillSlot.buffer[0] + SkillSlot.buffer[1]) {
                                        selection = -1;
                                        centerCommand = null;
                                        leftCommand = null;
                                    } else {
                                        selection--;
                                    }
                                    SkillSlot.emptyMark = -1;
                                }

                                if (GameCanvas.pressedKeys[GameCanvas.KEY_RIGHT]) {
                                    GameCanvas.pressedKeys[GameCanvas.KEY_RIGHT] = false;

                                    if (rank != 2) {
                                        for (byte i = 0; i <= rank + 1; i++) {
                                            counter += SkillSlot.buffer[i];
                                        }

                                        if (rank == 0 && SkillSlot.buffer[1] == 0 && SkillSlot.buffer[2] != 0) {
                                            counter += SkillSlot.buffer[2];
                                        }

                                        if (selection + SkillSlot.buffer[rank] < counter) {
                                            selection += SkillSlot.buffer[rank];
                                        } else {
                                            selection = counter - 1;
                                        }
                                    }
                                    SkillSlot.emptyMark = -1;
                                }

                                if (GameCanvas.pressedKeys[GameCanvas.KEY_LEFT]) {
                                    GameCanvas.pressedKeys[GameCanvas.KEY_LEFT] = false;

                                    if (rank != 0) {
                                        for (byte i = 0; i <= rank - 1; i++) {
                                            counter += SkillSlot.buffer[i];
                                        }

                                        if (selection - SkillSlot.buffer[rank - 1] < counter) {
                                            selection -= SkillSlot.buffer[rank - 1];
                                        } else {
                                            selection = counter - 1;
                                        }
                                    }
                                    SkillSlot.emptyMark = -1;
                                }
                            }
                            break;
                        case 3:
                            boolean changed = false;

                            if (GameCanvas.pointerReleased) {
                                int listTop = panelY + 7 + 28;
                                int size = quests.size();

                                for (int i = 0; i < size; i++) {
                                    Message message = ((Message) quests.elementAt(i));
                                    int rowTop = listTop - 8;

                                    if (message.wrapped) {
                                        if (message.lines != null) {
                                            listTop += message.lines.length * 13;
                                        }
                                    }

                                    listTop += 25;

                                    if (GameCanvas.isPointerHeldIn(
                                            panelX,
                                            rowTop,
                                            panelWidth,
                                            listTop - rowTop - 8)) {
                                        selection = i;
                                        ScrollList.getInstance().scrollTo(selection);
                                        changed = true;
                                        break;
                                    }
                                }
                            }

                            if (selection == -1) {
                                handleMenuKeys();
                            } else if (quests.size() == 0) {
                                selection = -1;
                            } else {
                                if (GameCanvas.pressedKeys[GameCanvas.KEY_DOWN]) {
                                    GameCanvas.pressedKeys[GameCanvas.KEY_DOWN] = false;
                                    changed = true;
                                    selection++;
                                    if (selection >= quests.size()) {
                                        selection = 0;
                                    }

                                    ScrollList.getInstance().scrollTo(selection);
                                } else if (GameCanvas.pressedKeys[GameCanvas.KEY_UP]) {
                                    changed = true;
                                    GameCanvas.pressedKeys[GameCanvas.KEY_UP] = false;
                                    selection--;
                                    ScrollList.getInstance().scrollTo(selection);
                                }

                                if (changed) {
                                    leftCommand = null;
                                    centerCommand = null;
                                    if (selection != -1) {
                                        if (((Message) quests.elementAt(selection)).value != 2) {
                                            leftCommand = cmdDeleteQuest;
                                        }
                                        if (!((Message) quests.elementAt(selection)).wrapped) {
                                            centerCommand = cmdSelectQuest;
                                        }
                                    }
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case 2:
                    if (GameCanvas.pressedKeys[GameCanvas.KEY_RIGHT]) {
                        GameCanvas.pressedKeys[GameCanvas.KEY_RIGHT] = false;
                        if (tabIndex == 3 && GameCanvas.heldKeys[GameCanvas.KEY_STAR] && chatTabs[3].children.size() > 0) {
                            selection++;
                            if (selection >= chatTabs[3].children.size()) {
                                selection = 0;
                            }
                            ((TreeNode) chatTabs[3].children.elementAt(selection)).cost = 0;
                            layoutTabs(chatTabs[3].children);
                        } else {
                            tabIndex++;
                            if (tabIndex >= GameResources.chatChannels.length) {
                                tabIndex = 0;
                            }
                            if (tabIndex == 3 && !GameCanvas.hasPointerEvents && cursorIndex == 0 && hintLines == null) {
                                hintLines = Font2.splitLines("\u0110\u1ec3 chuy\u1ec3n qua l\u1ea1i gi\u1eefa b\u1ea1n chat nh\u1ea5n \u0111\u1ed3ng th\u1eddi ph\u00edm * v\u00e0 ph\u00edm tr\u00e1i/ph\u1ea3i", screenWidth - TileMap.minimapWidth);
                                hintIndex = 0;
                                cursorIndex = 1;
                            } else if (tabIndex == 4 && cursorIndex == 0 && hintLines == null) {
                                hintLines = Font2.splitLines("M\u1ed7i l\u1ea7n chat th\u1ebf gi\u1edbi b\u1ea1n s\u1ebd t\u1ed1n ph\u00ed 5NKB", screenWidth - TileMap.minimapWidth);
                                hintIndex = 0;
                                cursorIndex = 1;
                            } else {
                                hintLines = null;
                                cursorIndex = 0;
                            }
                            if (chatTabs[tabIndex].cost == 1) {
                                chatTabs[tabIndex].cost = 0;
                            }
                            refreshChatScroll();
                        }
                    } else if (GameCanvas.pressedKeys[GameCanvas.KEY_LEFT]) {
                        GameCanvas.pressedKeys[GameCanvas.KEY_LEFT] = false;
                        if (tabIndex == 3 && GameCanvas.heldKeys[GameCanvas.KEY_STAR] && chatTabs[3].children.size() > 0) {
                            selection--;
                            if (selection < 0) {
                                selection = chatTabs[3].children.size() - 1;
                            }
                            ((TreeNode) chatTabs[3].children.elementAt(selection)).cost = 0;
                            layoutTabs(chatTabs[3].children);
                        } else {
                            tabIndex--;
                            if (tabIndex < 0) {
                                tabIndex = GameResources.chatChannels.length - 1;
                            }
                            if (tabIndex == 3 && !GameCanvas.hasPointerEvents && cursorIndex == 0 && hintLines == null) {
                                hintLines = Font2.splitLines("\u0110\u1ec3 chuy\u1ec3n qua l\u1ea1i gi\u1eefa b\u1ea1n chat nh\u1ea5n \u0111\u1ed3ng th\u1eddi ph\u00edm * v\u00e0 ph\u00edm tr\u00e1i/ph\u1ea3i", screenWidth - TileMap.minimapWidth);
                                hintIndex = 0;
                                cursorIndex = 1;
                            } else if (tabIndex == 4 && cursorIndex == 0 && hintLines == null) {
                                hintLines = Font2.splitLines("M\u1ed7i l\u1ea7n chat th\u1ebf gi\u1edbi b\u1ea1n s\u1ebd t\u1ed1n ph\u00ed 5NKB", screenWidth - TileMap.minimapWidth);
                                hintIndex = 1;
                                cursorIndex = 1;
                            } else {
                                hintLines = null;
                                cursorIndex = 0;
                            }
                            if (chatTabs[tabIndex].cost == 1) {
                                chatTabs[tabIndex].cost = 0;
                            }
                            refreshChatScroll();
                        }
                    }

                    if (GameCanvas.heldKeys[GameCanvas.KEY_UP]) {
                        selection--;

                        if (selection < 0) {
                            selection = 0;
                        }
                        selection = ScrollList.getInstance().scrollTo(selection);
                    } else if (GameCanvas.heldKeys[GameCanvas.KEY_DOWN]) {
                        selection++;
                        if (selection >= ScrollList.getInstance().items.size()) {
                            selection = ScrollList.getInstance().items.size() - 1;
                        }
                        selection = ScrollList.getInstance().scrollTo(selection);
                    }

                    if (GameCanvas.pointerDown && GameCanvas.isPointerHeldIn(panelX + 10, panelY + 45, panelWidth - 20, panelHeight - 73)) {
                        int dragDelta = GameCanvas.pointerStartY - GameCanvas.pointerY;
                        ScrollList.getInstance().targetScroll = ScrollList.getInstance().scrollPos + dragDelta;
                    }

                    if (GameCanvas.pointerReleased) {
                        for (byte i = 0; i < 5; i++) {
                            if (GameCanvas.isPointerHeldIn(panelX + 2 + (i * 41), panelY + 20 + 1, 41, 15)) {
                                cellSize = -1;
                                tabIndex = i;
                                chatInput.focused = false;
                                rightCommand = cmdClosePanel;
                                refreshChatScroll();
                            }
                        }
                        if (tabIndex == 3) {
                            int xOffset = 0;
                            for (int i = rangeStart; i < rangeEnd; i++) {
                                TreeNode node = (TreeNode) chatTabs[tabIndex].children.elementAt(i);

                                if (GameCanvas.isPointerHeldIn(
                                        panelX + 1 + xOffset,
                                        panelY + 38,
                                        node.type - 1,
                                        16)) {
                                    selection = i;
                                    ((TreeNode) chatTabs[3].children.elementAt(selection)).cost = 0;
                                    layoutTabs(chatTabs[3].children);
                                    break;
                                }
                                xOffset += node.type;
                            }
                        }
                    }
                    break;
                case 3: {
                    int speed = 5;
                    if (GameCanvas.heldKeys[GameCanvas.KEY_UP]) {
                        if (cursorY > mapOffsetY) {
                            cursorY -= speed;
                        }
                    } else if (GameCanvas.heldKeys[GameCanvas.KEY_DOWN]) {
                        if (cursorY < mapOffsetY + mapPixelHeight) {
                            cursorY += speed;
                        }
                    } else if (GameCanvas.heldKeys[GameCanvas.KEY_LEFT]) {
                        if (cursorX > mapOffsetX) {
                            cursorX -= speed;
                        }
                    } else if (GameCanvas.heldKeys[GameCanvas.KEY_RIGHT]) {
                        if (cursorX < mapOffsetX + mapPixelWidth) {
                            cursorX += speed;
                        }
                    }

                    focusedNode = -1;

                    if (GameCanvas.pointerReleased) {
                        int length = mapNodes.length;

                        for (int i = 0; i < length; i++) {
                            int pointX = mapOffsetX + mapNodes[i][0] + 8;
                            int pointY = mapOffsetY + mapNodes[i][1];

                            if (GameCanvas.isPointerHeldIn(pointX - 10, pointY - 10, 20, 20)) {
                                cursorX = pointX;
                                cursorY = pointY;
                                break;
                            }
                        }
                    }

                    int length = mapNodes.length;

                    for (int i = 0; i < length; i++) {
                        int pointX = mapOffsetX + mapNodes[i][0] + 8;
                        int pointY = mapOffsetY + mapNodes[i][1];

                        if (cursorX >= pointX - 10 && cursorX <= pointX + 10
                                && cursorY >= pointY - 10 && cursorY <= pointY + 10) {
                            focusedNode = i;
                            break;
                        }
                    }

                    centerCommand = null;

                    if (focusedNode != -1) {
                        centerCommand = cmdSwitch;
                    }
                    break;
                }
                case 4:
                    if (GameCanvas.pointerReleased) {
                        hitWidth = (panelWidth - 3) / 2;

                        for (byte j = 0; j < 2; j++) {
                            if (GameCanvas.isPointerHeldIn(
                                    panelX + 2 + j * hitWidth,
                                    panelY + 19,
                                    hitWidth,
                                    15) &&
                                    tabIndex != j) {
                                tabIndex = j;
                                ScrollList.getInstance().setItems(
                                        friendLists[tabIndex],
                                        ScrollList.defaultHeight,
                                        panelHeight - 45);
                            }
                        }

                        byte rowHeight = ScrollList.defaultHeight;
                        int size = friendLists[tabIndex].size();

                        for (int k = 0; k < size; k++) {
                            if (GameCanvas.isPointerHeldIn(
                                    panelX + 1,
                                    panelY + 40 + (rowHeight >> 1) + (k * rowHeight)
                                            - (rowHeight - 2 >> 1),
                                    panelWidth - 3,
                                    rowHeight - 2)) {
                                selection = ScrollList.getInstance().scrollPos / ScrollList.getInstance().itemHeight + k;
                                ScrollList.getInstance().scrollTo(selection);
                                break;
                            }
                        }
                    }

                    if (GameCanvas.pressedKeys[GameCanvas.KEY_LEFT] || GameCanvas.pressedKeys[GameCanvas.KEY_RIGHT]) {
                        GameCanvas.pressedKeys[GameCanvas.KEY_LEFT] = false;
                        GameCanvas.pressedKeys[GameCanvas.KEY_RIGHT] = false;

                        tabIndex = tabIndex == 0 ? 1 : 0;
                        ScrollList.getInstance().setItems(
                                friendLists[tabIndex],
                                ScrollList.defaultHeight,
                                panelHeight - 45);
                    }

                    leftCommand = null;
                    centerCommand = null;

                    if (friendLists[tabIndex].size() > 0) {
                        if (GameCanvas.pressedKeys[GameCanvas.KEY_UP]) {
                            GameCanvas.pressedKeys[GameCanvas.KEY_UP] = false;
                            selection--;
                            if (selection < 0) {
                                selection = friendLists[tabIndex].size() - 1;
                            }
                            ScrollList.getInstance().scrollTo(selection);
                        } else if (GameCanvas.pressedKeys[GameCanvas.KEY_DOWN]) {
                            GameCanvas.pressedKeys[GameCanvas.KEY_DOWN] = false;
                            selection++;
                            if (selection >= friendLists[tabIndex].size()) {
                                selection = 0;
                            }
                            ScrollList.getInstance().scrollTo(selection);
                        }

                        if (tabIndex == 0) {
                            leftCommand = cmdPlayerMenu;
                        }
                        centerCommand = cmdPrivateChat;
                    }
                    break;
                case 5:
                    if (!showingDetail) {
                        if (GameCanvas.pointerReleased) {
                            hitWidth = (panelWidth - 3) / 4;

                            for (byte j = 0; j < 4; j++) {
                                if (GameCanvas.isPointerHeldIn(
                                        panelX + 2 + j * hitWidth,
                                        panelY + 19,
                                        hitWidth,
                                        15)) {
                                    cellSize = 0;
                                    if (tabIndex != j) {
                                        tabIndex = j;
                                        currentValue = 0;
                                        resetTabState();
                                        break;
                                    }
                                }
                            }

                            if (tabIndex < 2) {
                                hitWidth = (panelWidth - 3) / (2 + tabIndex);

                                for (byte i = 0; i < GameResources.guildColumns[tabIndex].length; i++) {
                                    if (GameCanvas.isPointerHeldIn(
                                            panelX + 1 + i * hitWidth,
                                            panelY + 37,
                                            hitWidth + 1,
                                            16)) {
                                        cellSize = 1;
                                        if (currentValue != i) {
                                            currentValue = i;
                                            break;
                                        }
                                    }
                                }
                            }
                        }

                        switch (cellSize) {
                            case 0:
                                if (GameCanvas.pressedKeys[GameCanvas.KEY_LEFT]) {
                                    GameCanvas.pressedKeys[GameCanvas.KEY_LEFT] = false;
                                    tabIndex--;
                                    if (tabIndex < 0) {
                                        tabIndex = GameResources.guildTabs.length - 1;
                                    }
                                    currentValue = 0;
                                    resetTabState();
                                } else if (GameCanvas.pressedKeys[GameCanvas.KEY_RIGHT]) {
                                    GameCanvas.pressedKeys[GameCanvas.KEY_RIGHT] = false;
                                    tabIndex++;
                                    if (tabIndex >= GameResources.guildTabs.length) {
                                        tabIndex = 0;
                                    }
                                    currentValue = 0;
                                    resetTabState();
                                } else if (GameCanvas.pressedKeys[GameCanvas.KEY_DOWN]) {
                                    GameCanvas.pressedKeys[GameCanvas.KEY_DOWN] = false;
                                    cellSize = 1;
                                    selection = 0;
                                    leftCommand = null;
                                    centerCommand = null;

                                    switch (tabIndex) {
                                        case 0:
                                            if (myGuild != null) {
                                                leftCommand = clanMenuCommands[currentValue];

                                                if (currentValue == 0) {
                                                    if (matchesGuildEntry(
                                                            Character.getInstance().ownerId,
                                                            Character.getInstance().name,
                                                            0)) {
                                                        centerCommand = null;
                                                        leftCommand = null;
                                                    } else {
                                                        centerCommand = cmdPrivateChat;
                                                    }
                                                } else {
                                                    centerCommand = null;
                                                }
                                            }
                                            break;
                                        case 1:
                                        case 2:
                                            if (guildList.size() > 0) {
                                                if (myGuild == null || myGuild.guildId != ((GuildData) guildList.firstElement()).guildId) {
                                                    centerCommand = cmdJoinClan;
                                                }
                                                leftCommand = cmdDetail;
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                break;
                            case 1:
                                if (GameCanvas.pressedKeys[GameCanvas.KEY_LEFT]) {
                                    GameCanvas.pressedKeys[GameCanvas.KEY_LEFT] = false;
                                    if (tabIndex < 2) {
                                        currentValue--;
                                        if (currentValue < 0) {
                                            currentValue = tabIndex + 1;
                                        }
                                        if (tabIndex == 0 && myGuild != null) {
                                            leftCommand = clanMenuCommands[currentValue];

                                            if (currentValue == 0) {
                                                if (matchesGuildEntry(
                                                        Character.getInstance().ownerId,
                                                        Character.getInstance().name,
                                                        selection)) {
                                                    centerCommand = null;
                                                    leftCommand = null;
                                                } else {
                                                    centerCommand = cmdPrivateChat;
                                                }
                                            } else {
                                                centerCommand = null;
                                            }
                                        }
                                        resetTabState();
                                    }
                                } else if (GameCanvas.pressedKeys[GameCanvas.KEY_RIGHT]) {
                                    GameCanvas.pressedKeys[GameCanvas.KEY_RIGHT] = false;
                                    if (tabIndex < 2) {
                                        currentValue++;
                                        if (currentValue > tabIndex + 1) {
                                            currentValue = 0;
                                        }
                                        if (tabIndex == 0 && myGuild != null) {
                                            leftCommand = clanMenuCommands[currentValue];

                                            if (currentValue == 0) {
                                                if (matchesGuildEntry(
                                                        Character.getInstance().ownerId,
                                                        Character.getInstance().name,
                                                        selection)) {
                                                    centerCommand = null;
                                                    leftCommand = null;
                                                } else {
                                                    centerCommand = cmdPrivateChat;
                                                }
                                            } else {
                                                centerCommand = null;
                                            }
                                        }
                                        resetTabState();
                                    }
                                } else {
                                    switch (tabIndex) {
                                        case 0:
                                            if (GameCanvas.pressedKeys[GameCanvas.KEY_DOWN]) {
                                                GameCanvas.pressedKeys[GameCanvas.KEY_DOWN] = false;
                                                if (myGuild != null) {
                                                    leftCommand = clanMenuCommands[currentValue];

                                                    if (currentValue == 0) {
                                                        selection++;
                                                        if (selection >= myGuild.slots.length) {
                                                            selection = 0;
                                                        }

                                                        if (matchesGuildEntry(
                                                                Character.getInstance().ownerId,
                                                                Character.getInstance().name,
                                                                selection)) {
                                                            centerCommand = null;
                                                            leftCommand = null;
                                                        } else {
                                                            centerCommand = cmdPrivateChat;
                                                        }
                                                    } else {
                                                        centerCommand = null;
                                                    }
                                                }
                                                ScrollList.getInstance().scrollTo(selection);
                                            }

                                            if (GameCanvas.pressedKeys[GameCanvas.KEY_UP]) {
                                                GameCanvas.pressedKeys[GameCanvas.KEY_UP] = false;
                                                selection--;
                                                if (selection < 0) {
                                                    selection = 0;

                                                    cellSize = 0;
                                                    leftCommand = null;
                                                    centerCommand = null;
                                                } else if (myGuild != null) {
                                                    leftCommand = clanMenuCommands[currentValue];

                                                    if (currentValue == 0) {
                                                        if (matchesGuildEntry(
                                                                Character.getInstance().ownerId,
                                                                Character.getInstance().name,
                                                                selection)) {
                                                            centerCommand = null;
                                                            leftCommand = null;
                                                        } else {
                                                            centerCommand = cmdPrivateChat;
                                                        }
                                                    } else {
                                                        centerCommand = null;
                                                    }
                                                }
                                                ScrollList.getInstance().scrollTo(selection);
                                            }
                                            break;
                                        case 1:
                                            if (GameCanvas.pressedKeys[GameCanvas.KEY_DOWN]) {
                                                GameCanvas.pressedKeys[GameCanvas.KEY_DOWN] = false;
                                                selection++;
                                                if (selection >= guildList.size()) {
                                                    selection = 0;
                                                }

                                                if (myGuild == null || myGuild.guildId != ((GuildData) guildList.elementAt(selection)).guildId) {
                                                    centerCommand = cmdJoinClan;
                                                } else {
                                                    centerCommand = null;
                                                }
                                            } else if (GameCanvas.pressedKeys[GameCanvas.KEY_UP]) {
                                                GameCanvas.pressedKeys[GameCanvas.KEY_UP] = false;
                                                selection--;
                                                if (myGuild == null || selection != -1 && myGuild.guildId != ((GuildData) guildList.elementAt(selection)).guildId) {
                                                    centerCommand = cmdJoinClan;
                                                } else {
                                                    centerCommand = null;
                                                }

                                                if (selection < 0) {
                                                    selection = 0;
                                                    cellSize = 0;
                                                    leftCommand = null;
                                                    centerCommand = null;
                                                }
                                            }
                                            break;
                                        case 2:
                                            if (GameCanvas.pressedKeys[GameCanvas.KEY_DOWN]) {
                                                GameCanvas.pressedKeys[GameCanvas.KEY_DOWN] = false;
                                                selection++;
                                                if (selection >= guildList.size()) {
                                                    selection = 0;
                                                }

                                                if (myGuild != null && myGuild.guildId == ((GuildData) guildList.elementAt(selection)).guildId) {
                                                    centerCommand = null;
                                                } else {
                                                    centerCommand = cmdJoinClan;
                                                }
                                                ScrollList.getInstance().scrollTo(selection);
                                            } else if (GameCanvas.pressedKeys[GameCanvas.KEY_UP]) {
                                                GameCanvas.pressedKeys[GameCanvas.KEY_UP] = false;
                                                selection--;
                                                if (myGuild == null || selection != -1 && myGuild.guildId != ((GuildData) guildList.elementAt(selection)).guildId) {
                                                    centerCommand = cmdJoinClan;
                                                }

                                                if (selection < 0) {
                                                    selection = 0;

                                                    cellSize = 0;
                                                    leftCommand = null;
                                                    centerCommand = null;
                                                }
                                                ScrollList.getInstance().scrollTo(selection);
                                            }
                                            break;
                                        case 3:
                                            if (GameCanvas.heldKeys[GameCanvas.KEY_UP]) {
                                                selection--;
                                                if (selection < 0) {
                                                    selection = 0;
                                                }
                                                ScrollList.getInstance().scrollTo(selection);
                                            } else if (GameCanvas.heldKeys[GameCanvas.KEY_DOWN]) {
                                                selection++;
                                                if (selection >= ScrollList.getInstance().items.size()) {
                                                    selection = 0;
                                                }
                                                ScrollList.getInstance().scrollTo(selection);
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                case 6:
                    if (myTradeState > 0) {
                        leftCommand = null;
                        switch (cellSize) {
                            case -1:
                                if (GameCanvas.pressedKeys[GameCanvas.KEY_RIGHT]) {
                                    GameCanvas.pressedKeys[GameCanvas.KEY_RIGHT] = false;
                                    if (selection == 16) {
                                        cellSize = 0;
                                    } else {
                                        if ((selection - 3) % 4 == 0) {
                                            selection -= 3;
                                        } else {
                                            selection++;
                                        }
                                    }
                                } else if (GameCanvas.pressedKeys[GameCanvas.KEY_LEFT]) {
                                    GameCanvas.pressedKeys[GameCanvas.KEY_LEFT] = false;
                                    if (selection == 16) {
                                        cellSize = 0;
                                    } else {
                                        if (selection % 4 == 0) {
                                            selection += 3;
                                            cellSize = 0;
                                        } else {
                                            selection--;
                                        }
                                    }
                                } else if (GameCanvas.pressedKeys[GameCanvas.KEY_DOWN]) {
                                    GameCanvas.pressedKeys[GameCanvas.KEY_DOWN] = false;
                                    if (selection == 12 || selection == 13 || selection == 14 || selection == 15) {
                                        selection = 16;
                                    } else {
                                        if (selection < 12) {
                                            selection += 4;
                                        } else {
                                            cellSize = 1;
                                            selection = 4;
                                        }
                                    }
                                } else if (GameCanvas.pressedKeys[GameCanvas.KEY_UP]) {
                                    GameCanvas.pressedKeys[GameCanvas.KEY_UP] = false;
                                    if (selection > 3) {
                                        selection -= 4;
                                    }
                                }
                                break;
                            case 0:
                                if (GameCanvas.pressedKeys[GameCanvas.KEY_RIGHT]) {
                                    GameCanvas.pressedKeys[GameCanvas.KEY_RIGHT] = false;
                                    if (selection == 16) {
                                        cellSize = -1;
                                    } else {
                                        if ((selection - 3) % 4 == 0) {
                                            selection -= 3;
                                            cellSize = -1;
                                        } else {
                                            selection++;
                                        }
                                    }
                                } else if (GameCanvas.pressedKeys[GameCanvas.KEY_LEFT]) {
                                    GameCanvas.pressedKeys[GameCanvas.KEY_LEFT] = false;
                                    if (selection == 16) {
                                        cellSize = -1;
                                    } else {
                                        if (selection % 4 == 0) {
                                            selection += 3;
                                        } else {
                                            selection--;
                                        }
                                    }
                                } else if (GameCanvas.pressedKeys[GameCanvas.KEY_DOWN]) {
                                    GameCanvas.pressedKeys[GameCanvas.KEY_DOWN] = false;
                                    if (selection == 12 || selection == 13 || selection == 14 || selection == 15) {
                                        selection = 16;
                                    } else {
                                        if (selection < 12) {
                                            selection += 4;
                                        } else {
                                            cellSize = 1;
                                            selection = 0;
                                        }
                                    }
                                } else if (GameCanvas.pressedKeys[GameCanvas.KEY_UP]) {
                                    GameCanvas.pressedKeys[GameCanvas.KEY_UP] = false;
                                    if (selection > 3) {
                                        selection -= 4;
                                    }
                                }

                                if (myTradeState != 2 && tradeSlots != null && tradeSlots[0][selection].itemId != -1) {
                                    leftCommand = cmdCancel;
                                }

                                if (cellSize == 0 && selection == 16) {
                                    centerCommand = new Command2("Nh\u1eadp ti\u1ec1n", 8, -1);
                                } else if (myTradeState == 2) {
                                    centerCommand = buttonCancelDeal;
                                } else {
                                    centerCommand = cmdConfirmTrade;
                                }
                                break;
                            case 1:
                                if (GameCanvas.pressedKeys[GameCanvas.KEY_RIGHT]) {
                                    GameCanvas.pressedKeys[GameCanvas.KEY_RIGHT] = false;
                                    selection++;
                                    if (selection >= Character.getInstance().inventory.length) {
                                        selection = 0;
                                    }
                                } else if (GameCanvas.pressedKeys[GameCanvas.KEY_LEFT]) {
                                    GameCanvas.pressedKeys[GameCanvas.KEY_LEFT] = false;
                                    selection--;
                                    if (selection < 0) {
                                        selection = tradeSlots[0].length - 1;

                                        cellSize = 0;
                                    }
                                } else if (GameCanvas.pressedKeys[GameCanvas.KEY_DOWN]) {
                                    GameCanvas.pressedKeys[GameCanvas.KEY_DOWN] = false;

                                    if (selection < 16) {
                                        selection += 8;
                                    }
                                } else if (GameCanvas.pressedKeys[GameCanvas.KEY_UP]) {
                                    GameCanvas.pressedKeys[GameCanvas.KEY_UP] = false;
                                    if (selection > 7) {
                                        selection -= 8;
                                    } else {
                                        if (selection <= 3) {
                                            cellSize = 0;
                                            selection = 16;
                                        } else {
                                            selection = 16;
                                            cellSize = -1;
                                        }
                                    }
                                }

                                if (myTradeState != 2 && Character.getInstance().inventory != null && Character.getInstance().inventory[selection].itemId != -1) {
                                    leftCommand = cmdOfferItem;
                                }
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                case 7:
                    handleEquipPanelKeys();
                    break;
                case 8:
                    if (GameCanvas.pressedKeys[GameCanvas.KEY_UP] ||
                            GameCanvas.pressedKeys[GameCanvas.KEY_DOWN]) {
                        GameCanvas.pressedKeys[GameCanvas.KEY_UP] = false;
                        GameCanvas.pressedKeys[GameCanvas.KEY_DOWN] = false;
                        if (sloganField.focused) {
                            sloganField.focused = false;
                            clanNameField.focused = true;
                            rightCommand = clanNameField.command;
                        } else {
                            sloganField.focused = true;
                            clanNameField.focused = false;
                            rightCommand = sloganField.command;
                        }
                    }
                    break;
                case 9:
                    if (GameCanvas.pointerReleased) {
                        hitWidth = (panelWidth - 3) / 2;
                        byte j = 0;

                        while (j < inboxLists.length) {
                            if (GameCanvas.isPointerHeldIn(
                                    panelX + 1 + j * hitWidth,
                                    panelY + 19,
                                    hitWidth + 1,
                                    16)) {
                                tabIndex = j;
                                selection = 0;
                                if (tabIndex != 0) {
                                    if (inboxLists[tabIndex].size() > 0) {
                                        leftCommand = cmdClosePanel;
                                        rightCommand = cmdDisagree;
                                        centerCommand = cmdAgree;
                                    } else {
                                        leftCommand = null;
                                        centerCommand = null;
                                        rightCommand = cmdClosePanel;
                                    }
                                } else {
                                    leftCommand = null;
                                    centerCommand = null;
                                    rightCommand = cmdClosePanel;
                                }
                                break;
                            }
                            j++;
                        }

                        int rowTop = 0;

                        for (int k = 0; k < inboxLists[tabIndex].size(); k++) {
                            String[] lines;
                            if (tabIndex == 0) {
                                lines = ((String[]) inboxLists[tabIndex].elementAt(k));
                            } else {
                                lines = ((String[]) ((TreeNode) inboxLists[tabIndex].elementAt(k)).children.firstElement());
                            }

                            if (GameCanvas.isPointerHeldIn(
                                    panelX,
                                    panelY + 47 + rowTop,
                                    panelWidth,
                                    ((lines.length * 13) + 6))) {
                                selection = k;
                                ScrollList.getInstance().scrollTo(selection);
                                break;
                            }
                            rowTop += lines.length * 15;
                        }
                    }

                    if (GameCanvas.pressedKeys[GameCanvas.KEY_LEFT] || GameCanvas.pressedKeys[GameCanvas.KEY_RIGHT]) {
                        GameCanvas.pressedKeys[GameCanvas.KEY_LEFT] = false;
                        GameCanvas.pressedKeys[GameCanvas.KEY_RIGHT] = false;

                        tabIndex = tabIndex == 0 ? 1 : 0;
                        selection = 0;
                        if (tabIndex != 0 && inboxLists[tabIndex].size() > 0) {
                            leftCommand = cmdClosePanel;
                            rightCommand = cmdDisagree;
                            centerCommand = cmdAgree;
                        } else {
                            leftCommand = null;
                            centerCommand = null;
                            rightCommand = cmdClosePanel;
                        }
                        ScrollList.getInstance().setItems(inboxLists[tabIndex], 40, panelHeight - 50);
                    }

                    if (GameCanvas.pressedKeys[GameCanvas.KEY_UP]) {
                        GameCanvas.pressedKeys[GameCanvas.KEY_UP] = false;
                        selection--;
                        if (selection < 0) {
                            selection = inboxLists[tabIndex].size() - 1;
                        }
                        ScrollList.getInstance().scrollTo(selection);
                    }

                    if (GameCanvas.pressedKeys[GameCanvas.KEY_DOWN]) {
                        GameCanvas.pressedKeys[GameCanvas.KEY_DOWN] = false;
                        selection++;
                        if (selection >= inboxLists[tabIndex].size()) {
                            selection = 0;
                        }
                        ScrollList.getInstance().scrollTo(selection);
                    }
                    break;
                case 10:
                    if (GameCanvas.heldKeys[GameCanvas.KEY_UP]) {
                        selection--;
                        if (selection < 0) {
                            selection = 0;
                        }
                        selection = ScrollList.getInstance().scrollTo(selection);
                    }

                    if (GameCanvas.heldKeys[GameCanvas.KEY_DOWN]) {
                        selection++;
                        if (selection >= ScrollList.getInstance().items.size()) {
                            selection = ScrollList.getInstance().items.size() - 1;
                        }
                        selection = ScrollList.getInstance().scrollTo(selection);
                    }
                    break;
                case 11:
                    if (GameCanvas.pointerReleased) {
                        // Box height rounded up to a multiple of 10
                        int boxHeight = (220 - PanelPainter.bottomInset) % 10 == 0 ? 220 - PanelPainter.bottomInset : (220 - PanelPainter.bottomInset) / 10 * 10 + 10;
                        int boxX = centerX - 95;
                        int boxY = centerY - (boxHeight >> 1);

                        for (byte i = 0; i < cellPixelSize; i++) {
                            if (GameCanvas.isPointerHeldIn(boxX + 100, boxY + 25 + i * 22, 70, 16)) {
                                selection = i;
                                break;
                            }
                        }
                        GameResources.arrowImage.getWidth();

                        if (GameCanvas.isPointerHeldIn(boxX + 97 - 16, boxY + 25 + selection * 22 - 8, 16, 16)) {
                            GameCanvas.pressedKeys[GameCanvas.KEY_LEFT] = true;
                        }
                        if (GameCanvas.isPointerHeldIn(boxX + 174, boxY + 25 + selection * 22 - 8, 16, 16)) {
                            GameCanvas.pressedKeys[GameCanvas.KEY_RIGHT] = true;
                        }
                    }

                    if (GameCanvas.pressedKeys[GameCanvas.KEY_DOWN]) {
                        GameCanvas.pressedKeys[GameCanvas.KEY_DOWN] = false;
                        selection++;
                        if (selection >= settings[0].length) {
                            selection = 0;
                        }
                    }

                    if (GameCanvas.pressedKeys[GameCanvas.KEY_UP]) {
                        GameCanvas.pressedKeys[GameCanvas.KEY_UP] = false;
                        selection--;
                        if (selection < 0) {
                            selection = settings[0].length - 1;
                        }
                    }

                    if (GameCanvas.pressedKeys[GameCanvas.KEY_LEFT] || GameCanvas.pressedKeys[GameCanvas.KEY_RIGHT]) {
                        GameCanvas.pressedKeys[GameCanvas.KEY_LEFT] = false;
                        GameCanvas.pressedKeys[GameCanvas.KEY_RIGHT] = false;

                        settings[0][selection] = settings[0][selection] == 0 ? (byte) 1 : (byte) 0;
                    }
                    break;
                case 12:
                    handleEquipPanelKeys();
                    break;
                case 13:
                    if (cashShopItems != null) {
                        if (popupOpen) {
                            handleQuantityPopup();
                            break;
                        }
                        boolean hovering = false;

                        if (GameCanvas.pointerReleased) {
                            hitWidth = GameResources.arrowImage.getWidth();
                            hitHeight = GameResources.arrowImage.getHeight();

                            if (GameCanvas.isPointerHeldIn(
                                    panelX + (panelWidth >> 1) - 55 - hitWidth,
                                    panelY + 10 - (hitHeight >> 1),
                                    hitWidth,
                                    hitHeight)) {
                                selection = -1;
                                GameCanvas.pressedKeys[GameCanvas.KEY_LEFT] = true;
                            }

                            if (GameCanvas.isPointerHeldIn(
                                    panelX + (panelWidth >> 1) + 55,
                                    panelY + 10 - (hitHeight >> 1),
                                    hitWidth,
                                    hitHeight)) {
                                selection = -1;
                            }

                            int length = cashShopItems.length;

                            for (int i = 0; i < length; i++) {
                                if (GameCanvas.isPointerHeldIn(cashShopItems[i].posX, cashShopItems[i].posY, 24, 24)) {
                                    hovering = true;
                                    cellSize = 0;
                                    selection = i;
                                    break;
                                }
                            }
                            int inventoryLength = Character.getInstance().inventory.length;

                            for (int i = 0; i < inventoryLength; i++) {
                                if (GameCanvas.isPointerHeldIn(Character.getInstance().inventory[i].posX, Character.getInstance().inventory[i].posY, 24, 24)) {
                                    hovering = true;
                                    cellSize = 1;
                                    selection = i;
                                    break;
                                }
                            }
                        }

                        if (selection == -1) {
                            if (GameCanvas.pressedKeys[GameCanvas.KEY_RIGHT]) {
                                GameCanvas.pressedKeys[GameCanvas.KEY_RIGHT] = false;
                                tabIndex++;
                                if (tabIndex >= pageCount) {
                                    tabIndex = 0;
                                }

                                if (pageCount > 1) {
                                    GameCanvas.showNotice(GameResources.waitLabel);
                                    Camera.getInstance().sendItemRequest(7, -1, tabIndex);
                                }
                            }
                            if (GameCanvas.pressedKeys[GameCanvas.KEY_LEFT]) {
                                GameCanvas.pressedKeys[GameCanvas.KEY_LEFT] = false;
                                tabIndex--;
                                if (tabIndex < 0) {
                                    tabIndex = pageCount - 1;
                                }

                                if (pageCount > 1) {
                                    GameCanvas.showNotice(GameResources.waitLabel);
                                    Camera.getInstance().sendItemRequest(7, -1, tabIndex);
                                }
                            }

                            if (GameCanvas.pressedKeys[GameCanvas.KEY_DOWN]) {
                                GameCanvas.pressedKeys[GameCanvas.KEY_DOWN] = false;
                                selection = tabIndex * 40;
                                cellSize = 0;
                            }
                        } else {
                            if (cellSize == 0) {
                                if (GameCanvas.pressedKeys[GameCanvas.KEY_RIGHT]) {
                                    GameCanvas.pressedKeys[GameCanvas.KEY_RIGHT] = false;
                                    selection++;
                                    if (selection > 39 + tabIndex * 40) {
                                        cellSize = 1;
                                        selection = 0;
                                    }
                                } else if (GameCanvas.pressedKeys[GameCanvas.KEY_LEFT]) {
                                    GameCanvas.pressedKeys[GameCanvas.KEY_LEFT] = false;
                                    selection--;
                                    if (selection < tabIndex * 40) {
                                        selection = -1;
                                    }
                                } else if (GameCanvas.pressedKeys[GameCanvas.KEY_UP]) {
                                    GameCanvas.pressedKeys[GameCanvas.KEY_UP] = false;
                                    if (selection > tabIndex * 40 + 7) {
                                        selection -= 8;
                                    } else {
                                        selection = -1;
                                    }
                                } else if (GameCanvas.pressedKeys[GameCanvas.KEY_DOWN]) {
                                    GameCanvas.pressedKeys[GameCanvas.KEY_DOWN] = false;
                                    if (selection < (tabIndex + 1) * 40 - 8) {
                                        selection += 8;
                                    } else {
                                        cellSize = 1;
                                        selection -= 32 + tabIndex * 40;
                                    }
                                }
                            } else {
                                handleGridKeys(hovering);
                            }

                            if (selection != -1) {
                                leftCommand = null;
                                centerCommand = null;
                                if (cellSize == 1 && Character.getInstance().inventory[selection].itemId != -1) {
                                    if (Character.getInstance().inventory[selection].kind == 8 && Character.getInstance().inventory[selection].repairCost == 0) {
                                        leftCommand = cmdItemOptions;
                                    } else {
                                        leftCommand = cmdDrop;
                                    }
                                } else if (cellSize == 0 && cashShopItems[selection].itemId != -1) {
                                    centerCommand = cmdBuy;
                                }
                            }
                        }
                    }
                    break;
                case 14:
                    if (topUpOptions != null && topUpOptions.size() != 0) {
                        if (popupOpen) {
                            if (GameCanvas.pressedKeys[GameCanvas.KEY_UP] ||
                                    GameCanvas.pressedKeys[GameCanvas.KEY_DOWN]) {
                                GameCanvas.pressedKeys[GameCanvas.KEY_UP] = false;
                                GameCanvas.pressedKeys[GameCanvas.KEY_DOWN] = false;
                                if (cardSerialInput.focused) {
                                    cardSerialInput.focused = false;
                                    cardCodeInput.focused = true;
                                    rightCommand = cardCodeInput.command;
                                } else {
                                    cardSerialInput.focused = true;
                                    cardCodeInput.focused = false;
                                    rightCommand = cardSerialInput.command;
                                }
                            }

                            if (GameCanvas.pointerReleased) {
                                if (GameCanvas.isPointerHeldIn(
                                        cardSerialInput.x,
                                        cardSerialInput.y - (cardSerialInput.height >> 1),
                                        cardSerialInput.width,
                                        cardSerialInput.height)) {
                                    cardSerialInput.focused = true;
                                    cardCodeInput.focused = false;
                                    rightCommand = cardSerialInput.command;
                                } else if (GameCanvas.isPointerHeldIn(
                                        cardCodeInput.x,
                                        cardCodeInput.y - (cardCodeInput.height >> 1),
                                        cardCodeInput.width,
                                        cardCodeInput.height)) {
                                    cardCodeInput.focused = true;
                                    cardSerialInput.focused = false;
                                    rightCommand = cardCodeInput.command;
                                }
                            }

                            if (cardSerialInput.focused) {
                                cardSerialInput.update();
                            } else if (cardCodeInput.focused) {
                                cardCodeInput.update();
                            }

                        } else {
                            if (GameCanvas.pointerReleased) {
                                for (byte i = 0; i < topUpOptions.size(); i++) {
                                    if (GameCanvas.isPointerHeldIn(panelX + 1, panelY + 31 + (i * 30), panelWidth - 2, 25)) {
                                        if (i != selection) {
                                            selection = i;
                                            ScrollList.getInstance().scrollTo(selection);
                                        } else {
                                            Command2.execute(centerCommand);
                                        }
                                        break;
                                    }
                                }
                            }

                            if (GameCanvas.pressedKeys[GameCanvas.KEY_UP]) {
                                GameCanvas.pressedKeys[GameCanvas.KEY_UP] = false;
                                selection--;
                                if (selection < 0) {
                                    selection = topUpOptions.size() - 1;
                                }
                                ScrollList.getInstance().scrollTo(selection);
                            }

                            if (GameCanvas.pressedKeys[GameCanvas.KEY_DOWN]) {
                                GameCanvas.pressedKeys[GameCanvas.KEY_DOWN] = false;
                                selection++;
                                if (selection >= topUpOptions.size()) {
                                    selection = 0;
                                }
                                ScrollList.getInstance().scrollTo(selection);
                            }
                        }
                    }
                    break;
                case 15:
                    if (learnableSkills != null && learnableSkills.length != 0) {
                        if (GameCanvas.pointerReleased) {
                            int length = learnableSkills.length;

                            for (int i = 0; i < length; i++) {
                                if (GameCanvas.isPointerHeldIn(learnableSkills[i].posX, learnableSkills[i].posY, 24, 24)) {
                                    selection = i;
                                    break;
                                }
                            }
                        }

                        byte rank = (byte) learnableSkills[selection].rank;
                        if (rank == 3) {
                            rank = 2;
                        }
                        int counter = 0;
                        byte j;

                        if (GameCanvas.pressedKeys[GameCanvas.KEY_DOWN]) {
                            GameCanvas.pressedKeys[GameCanvas.KEY_DOWN] = false;

                            for (j = 0; j <= rank; j++) {
                                counter += learnableRankCounts[j];
                            }

                            if (selection < counter - 1) {
                                selection++;
                            }
                        }

                        if (GameCanvas.pressedKeys[GameCanvas.KEY_UP]) {
                            GameCanvas.pressedKeys[GameCanvas.KEY_UP] = false;
                            if (selection > 0) {
                                selection--;
                            }
                        }

                        if (GameCanvas.pressedKeys[GameCanvas.KEY_RIGHT]) {
                            GameCanvas.pressedKeys[GameCanvas.KEY_RIGHT] = false;
                            if (rank != 2) {
                                for (j = 0; j <= rank + 1; j++) {
                                    counter += learnableRankCounts[j];
                                }

                                if (rank == 0 && learnableRankCounts[1] == 0 && learnableRankCounts[2] != 0) {
                                    counter += learnableRankCounts[2];
                                }

                                if (selection + learnableRankCounts[rank] < counter) {
                                    selection += learnableRankCounts[rank];
                                } else {
                                    selection = counter - 1;
                                }
                            }
                        }

                        if (GameCanvas.pressedKeys[GameCanvas.KEY_LEFT]) {
                            GameCanvas.pressedKeys[GameCanvas.KEY_LEFT] = false;
                            if (rank != 0) {
                                for (j = 0; j <= rank - 1; j++) {
                                    counter += learnableRankCounts[j];
                                }

                                if (selection - learnableRankCounts[rank - 1] < counter) {
                                    selection -= learnableRankCounts[rank - 1];
                                } else {
                                    selection = counter - 1;
                                }
                            }
                        }
                    }
                    break;
                case 17:
                    if (GameCanvas.pressedKeys[7]) {
                        GameCanvas.pressedKeys[7] = false;
                        TileMap.minimapMode = 1;
                        if (!GameCanvas.hasPointerEvents) {
                            leftCommand = cmdMainMenu;
                        }
                        screenState = -1;
                        TileMap.minimapScrollX = Character.getInstance().worldX >> 3;
                        TileMap.minimapScrollY = Character.getInstance().worldY >> 3;
                    }
                    if (GameCanvas.heldKeys[GameCanvas.KEY_UP]) {
                        if (TileMap.getInstance().minimapCursorY > TileMap.minimapScrollY + 5) {
                            TileMap.getInstance().minimapCursorY -= 5;
                        } else {
                            if (TileMap.minimapScrollY > 0) {
                                TileMap.minimapTargetY -= 5;
                                TileMap.getInstance().minimapCursorY -= 5;
                            }
                        }
                    }
                    if (GameCanvas.heldKeys[GameCanvas.KEY_DOWN]) {
                        if (TileMap.getInstance().minimapCursorY < TileMap.minimapScrollY + TileMap.minimapImage.getHeight() - 5) {
                            TileMap.getInstance().minimapCursorY += 5;
                        } else {
                            if (TileMap.minimapScrollY < (TileMap.getInstance().heightTiles << 2) - screenHeight) {
                                TileMap.minimapTargetY += 5;
                                TileMap.getInstance().minimapCursorY += 5;
                            }
                        }
                    }
                    if (GameCanvas.heldKeys[GameCanvas.KEY_LEFT]) {
                        if (TileMap.getInstance().minimapCursorX > TileMap.minimapScrollX + 5) {
                            TileMap.getInstance().minimapCursorX -= 5;
                        } else {
                            if (TileMap.minimapScrollX > 0) {
                                TileMap.getInstance().minimapCursorX -= 5;
                                TileMap.minimapTargetX -= 5;
                            }
                        }
                    }
                    if (GameCanvas.heldKeys[GameCanvas.KEY_RIGHT]) {
                        if (TileMap.getInstance().minimapCursorX < TileMap.minimapScrollX + screenWidth - 5) {
                            TileMap.getInstance().minimapCursorX += 5;
                        } else {
                            if (TileMap.minimapScrollX < (TileMap.getInstance().widthTiles << 2) - screenWidth) {
                                TileMap.minimapTargetX += 5;
                                TileMap.getInstance().minimapCursorX += 5;
                            }
                        }
                    }
                    break;
                case 18:
                    handleEquipPanelKeys();
                    break;
                case 19:
                    handleRankingKeys();
                    break;
                case 20:
                    exchangeInput.update();
                    if (exchangeInput.getText().trim().length() == 0) {
                        quantity = 0;
                    }
                    break;
                case 21:
                    handleRankingKeys();
                    break;
                case 22: {
                    if (GameCanvas.pointerReleased) {
                        int length = skills.length;
                        for (int i = 0; i < length; i++) {
                            if (GameCanvas.isPointerHeldIn(skills[i].posX, skills[i].posY, 24, 24)) {
                                selection = i;
                                leftCommand = new Command2("Chi ti\u1ebft", 169, -1);
                                centerCommand = new Command2("Ch\u1ecdn", 192, -1);
                                break;
                            }
                        }
                    }
                    byte rank = (byte) getInstance().skills[selection].rank;
                    if (rank == 3) {
                        rank = 2;
                    }
                    if (rank == -1) {
                        rank = 0;
                    }
                    int counter = 0;

                    if (GameCanvas.pressedKeys[GameCanvas.KEY_DOWN]) {
                        GameCanvas.pressedKeys[GameCanvas.KEY_DOWN] = false;

                        for (byte i = 0; i <= rank; i++) {
                            counter += SkillSlot.buffer[i];
                        }

                        if (selection < counter - 1) {
                            selection++;
                        }
                        SkillSlot.emptyMark = -1;
                    }

                    if (GameCanvas.pressedKeys[GameCanvas.KEY_UP]) {
                        GameCanvas.pressedKeys[GameCanvas.KEY_UP] = false;
                        if (selection > 0) {
                            selection--;
                        }
                        SkillSlot.emptyMark = -1;
                    }

                    if (GameCanvas.pressedKeys[GameCanvas.KEY_RIGHT]) {
                        GameCanvas.pressedKeys[GameCanvas.KEY_RIGHT] = false;

                        if (rank != 2) {
                            for (byte i = 0; i <= rank + 1; i++) {
                                counter += SkillSlot.buffer[i];
                            }

                            if (rank == 0 && SkillSlot.buffer[1] == 0 && SkillSlot.buffer[2] != 0) {
                                counter += SkillSlot.buffer[2];
                            }

                            if (selection + SkillSlot.buffer[rank] < counter) {
                                selection += SkillSlot.buffer[rank];
                            } else {
                                selection = counter - 1;
                            }
                        }
                        SkillSlot.emptyMark = -1;
                    }

                    if (GameCanvas.pressedKeys[GameCanvas.KEY_LEFT]) {
                        GameCanvas.pressedKeys[GameCanvas.KEY_LEFT] = false;

                        if (rank != 0) {
                            for (byte i = 0; i <= rank - 1; i++) {
                                counter += SkillSlot.buffer[i];
                            }

                            if (selection - SkillSlot.buffer[rank - 1] < counter) {
                                selection -= SkillSlot.buffer[rank - 1];
                            } else {
                                selection = counter - 1;
                            }
                        }
                        SkillSlot.emptyMark = -1;
                    }
                    break;
                }
                case 100: {
                    if (popupOpen) {
                        handleQuantityPopup();
                        break;
                    }
                    boolean hovering = false;

                    if (GameCanvas.pointerReleased) {
                        hitWidth = GameResources.arrowImage.getWidth();
                        hitHeight = GameResources.arrowImage.getHeight();

                        if (GameCanvas.isPointerHeldIn(
                                panelX + (panelWidth >> 1) - 50 - hitWidth,
                                panelY + 10 - (hitHeight >> 1),
                                hitWidth,
                                hitHeight)) {
                            selection = -1;
                            GameCanvas.pressedKeys[GameCanvas.KEY_LEFT] = true;
                        }
                        if (GameCanvas.isPointerHeldIn(
                                panelX + (panelWidth >> 1) + 50,
                                panelY + 10 - (hitHeight >> 1),
                                hitWidth,
                                hitHeight)) {
                            selection = -1;
                            GameCanvas.pressedKeys[GameCanvas.KEY_RIGHT] = true;
                        }

                        int length = shopItems.length;

                        for (int i = 0; i < length; i++) {
                            if (GameCanvas.isPointerHeldIn(shopItems[i].posX, shopItems[i].posY, 24, 24)) {
                                hovering = true;
                                cellSize = 0;
                                if (selection != i) {
                                    selection = i;
                                } else {
                                    Command2.execute(centerCommand);
                                }
                                break;
                            }
                        }

                        int inventoryLength = Character.getInstance().inventory.length;

                        for (int i = 0; i < inventoryLength; i++) {
                            if (GameCanvas.isPointerHeldIn(Character.getInstance().inventory[i].posX, Character.getInstance().inventory[i].posY, 24, 24)) {
                                hovering = true;
                                cellSize = 1;
                                selection = i;
                                break;
                            }
                        }
                    }

                    if (selection == -1) {
                        if (GameCanvas.pressedKeys[GameCanvas.KEY_RIGHT]) {
                            GameCanvas.pressedKeys[GameCanvas.KEY_RIGHT] = false;
                            tabIndex++;
                            if (tabIndex >= pageCount) {
                                tabIndex = 0;
                            }

                            if (pageCount > 1) {
                                GameCanvas.showNotice(GameResources.waitLabel);
                                Camera.getInstance().sendItemRequest(
                                        currentValue + 2,
                                        TileMap.getInstance().npcs[((ListEntry) ListEntry.entries.elementAt(ListEntry.targetIndex)).entityIndex].templateId,
                                        tabIndex);
                            }
                        }
                        if (GameCanvas.pressedKeys[GameCanvas.KEY_LEFT]) {
                            GameCanvas.pressedKeys[GameCanvas.KEY_LEFT] = false;
                            tabIndex--;
                            if (tabIndex < 0) {
                                tabIndex = pageCount - 1;
                            }

                            if (pageCount > 1) {
                                GameCanvas.showNotice(GameResources.waitLabel);
                                Camera.getInstance().sendItemRequest(
                                        currentValue + 2,
                                        TileMap.getInstance().npcs[((ListEntry) ListEntry.entries.elementAt(ListEntry.targetIndex)).entityIndex].templateId,
                                        tabIndex);
                            }
                        }
                        if (GameCanvas.pressedKeys[GameCanvas.KEY_DOWN]) {
                            GameCanvas.pressedKeys[GameCanvas.KEY_DOWN] = false;
                            selection = 0;
                            cellSize = 0;
                        }
                    } else if (cellSize == 0) {
                        if (GameCanvas.pressedKeys[GameCanvas.KEY_RIGHT]) {
                            GameCanvas.pressedKeys[GameCanvas.KEY_RIGHT] = false;
                            selection++;
                            if (selection > 39) {
                                cellSize = 1;
                                selection = 0;
                            }
                        } else if (GameCanvas.pressedKeys[GameCanvas.KEY_LEFT]) {
                            GameCanvas.pressedKeys[GameCanvas.KEY_LEFT] = false;
                            selection--;
                            if (selection < 0) {
                                selection = -1;
                            }
                        } else if (GameCanvas.pressedKeys[GameCanvas.KEY_UP]) {
                            GameCanvas.pressedKeys[GameCanvas.KEY_UP] = false;
                            if (selection > 7) {
                                selection -= 8;
                            } else {
                                selection = -1;
                            }
                        } else if (GameCanvas.pressedKeys[GameCanvas.KEY_DOWN]) {
                            GameCanvas.pressedKeys[GameCanvas.KEY_DOWN] = false;
                            if (selection < 32) {
                                selection += 8;
                            } else {
                                cellSize = 1;
                                selection -= 32;
                            }
                        }

                        leftCommand = null;
                        centerCommand = null;

                        if (selection != -1) {
                            if (cellSize == 1 && Character.getInstance().inventory[selection].itemId != -1) {
                                if (currentValue == 4) {
                                    centerCommand = cmdDeposit;
                                } else {
                                    centerCommand = cmdSell;
                                }

                                if (Character.getInstance().inventory[selection].kind == 8 &&
                                        Character.getInstance().inventory[selection].repairCost == 0) {
                                    leftCommand = cmdItemOptions;
                                } else {
                                    leftCommand = cmdDrop;
                                }
                            } else if (cellSize == 0 && shopItems[selection].itemId != -1) {
                                if (currentValue == 4) {
                                    leftCommand = cmdDropStored;
                                    centerCommand = cmdWithdraw;
                                } else {
                                    if (shopItems[selection].prices[0] == 0 &&
                                            shopItems[selection].prices[1] == 0) {
                                        centerCommand = cmdExchange;
                                    } else {
                                        centerCommand = cmdBuy;
                                    }
                                }
                            }
                        }
                    } else {
                        handleGridKeys(hovering);
                        centerCommand = null;
                        leftCommand = null;

                        if (cellSize == 1 && Character.getInstance().inventory[selection].itemId != -1) {
                            if (currentValue == 4) {
                                centerCommand = cmdDeposit;
                            } else {
                                centerCommand = cmdSell;
                            }

                            if (Character.getInstance().inventory[selection].kind == 8 &&
                                    Character.getInstance().inventory[selection].repairCost == 0) {
                                leftCommand = cmdItemOptions;
                            } else {
                                leftCommand = cmdDrop;
                            }
                        } else if (cellSize == 0 && shopItems[selection].itemId != -1) {
                            if (currentValue == 4) {
                                leftCommand = cmdDropStored;
                                centerCommand = cmdWithdraw;
                            } else {
                                centerCommand = cmdBuy;
                            }
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        } else if (statusEffect != 2) {
            if (GameCanvas.hasPointerEvents) {
                dpadCenterButton.update();
                dpadUpButton.update();
                dpadDownButton.update();
                dpadLeftButton.update();
                dpadRightButton.update();
                chatButton.update();
                menuButton.update();
                softRightButton.update();
                int length = actionButtons.length;
                for (int i = 0; i < length; i++) {
                    actionButtons[i].update();
                }
            }
            handleInput();
        }
        super.handleSoftKeys();
    }

    public final void onKeyAction(int keyCode) {
        if (this.screenState == 2) {
            if (this.chatInput.focused) {
                this.chatInput.handleKey(keyCode);
            }
        } else if (this.screenState == 8) {
            if (this.clanNameField.focused) {
                this.clanNameField.handleKey(keyCode);
            } else if (this.sloganField.focused) {
                this.sloganField.handleKey(keyCode);
            }
        }
        if (this.popupOpen && this.quantityInput.focused) {
            this.quantityInput.handleKey(keyCode);
            if (this.quantityInput.getText().trim().length() != 0) {
                try {
                    this.quantity = Integer.parseInt(this.quantityInput.getText().trim());
                } catch (Exception e) {
                    GameCanvas.showPrompt("Bạn phải nhập số");
                    this.quantityInput.setText("1");
                    this.quantity = 1;
                }
            }
        }
        if (this.screenState == 0xe && this.popupOpen) {
            if (this.cardSerialInput.focused) {
                this.cardSerialInput.handleKey(keyCode);
            } else if (this.cardCodeInput.focused) {
                this.cardCodeInput.handleKey(keyCode);
            }
        }
        if (this.screenState == 0x14) {
            this.exchangeInput.handleKey(keyCode);
            if (this.exchangeInput.getText().trim().length() != 0) {
                try {
                    this.quantity = Integer.parseInt(this.exchangeInput.getText().trim());
                } catch (Exception e) {
                    GameCanvas.showPrompt("Bạn phải nhập số");
                    this.exchangeInput.setText("1");
                    this.quantity = 1;
                }
            }
        }
        super.onKeyAction(keyCode);
    }

    private void handleRankingKeys() {
        if (GameCanvas.pointerReleased) {
            int tabWidth = (panelWidth - 3) / 2;
            for (byte tab = 0; tab < 2; tab++) {
                if (GameCanvas.isPointerHeldIn(panelX + 2 + (tab * tabWidth), panelY + 19, tabWidth, 15) && this.tabIndex != tab) {
                    this.tabIndex = tab;
                    GameCanvas.showNotice(GameResources.waitLabel);
                    Camera.getInstance().requestRanking(this.tabIndex);
                    this.rankingList = null;
                }
            }
        }
        if (GameCanvas.pressedKeys[GameCanvas.KEY_LEFT] || GameCanvas.pressedKeys[GameCanvas.KEY_RIGHT]) {
            GameCanvas.pressedKeys[GameCanvas.KEY_LEFT] = false;
            GameCanvas.pressedKeys[GameCanvas.KEY_RIGHT] = false;
            this.tabIndex = this.tabIndex == 0 ? 1 : 0;
            GameCanvas.showNotice(GameResources.waitLabel);
            Camera.getInstance().requestRanking(this.tabIndex);
            this.rankingList = null;
        }
        this.leftCommand = null;
        this.centerCommand = null;
        if (this.rankingList == null) {
            return;
        }
        if (this.rankingList.size() > 0) {
            if (GameCanvas.pointerReleased) {
                byte rowHeight = ScrollList.defaultHeight;
                int count = this.rankingList.size();
                for (int i = 0; i < count; i++) {
                    if (GameCanvas.isPointerHeldIn(panelX + 1, (panelY + 40 + (rowHeight >> 1) + (i * rowHeight)) - (((rowHeight - 2) >> 1)), panelWidth - 3, rowHeight - 2)) {
                        this.selection = i;
                        ScrollList.getInstance().scrollTo(this.selection);
                    }
                }
            }
            if (GameCanvas.pressedKeys[GameCanvas.KEY_UP]) {
                GameCanvas.pressedKeys[GameCanvas.KEY_UP] = false;
                this.selection--;
                if (this.selection < 0) {
                    this.selection = this.rankingList.size() - 1;
                }
                ScrollList.getInstance().scrollTo(this.selection);
            } else if (GameCanvas.pressedKeys[GameCanvas.KEY_DOWN]) {
                GameCanvas.pressedKeys[GameCanvas.KEY_DOWN] = false;
                this.selection++;
                if (this.selection >= this.rankingList.size()) {
                    this.selection = 0;
                }
                ScrollList.getInstance().scrollTo(this.selection);
            }
            if (((TreeNode) this.rankingList.elementAt(this.selection)).id == Character.getInstance().ownerId) {
                return;
            }
            this.leftCommand = new Command2("Kết giao", 186, this.selection);
            this.centerCommand = this.cmdPrivateChat;
        }
    }

    private void resetTabState() {
        switch (this.tabIndex) {
            case 0:
                if (this.currentValue == 0 && myGuild != null) {
                    ScrollList.getInstance().setCount(myGuild.slots.length, 18, panelHeight - 60, false);
                    return;
                } else {
                    ScrollList.getInstance().reset();
                    return;
                }
            case 1:
                ScrollList.getInstance().reset();
                return;
            case 2:
                ScrollList.getInstance().setItems(players, 53, panelHeight - 45);
                return;
            case 3:
                if (myGuild != null) {
                    ScrollList.getInstance().setItems(myGuild.members, 15, panelHeight - 45);
                    return;
                }
                return;
            default:
                return;
        }
    }

    private boolean canRepairSelected() {
        if (this.screenState != 12) {
            return false;
        }
        if (this.cellSize == 0) {
            if (this.selection == -1 || this.selection >= Character.getInstance().equipment.length) {
                return false;
            }
            if (Character.getInstance().equipment[this.selection].itemId == -1 || Character.getInstance().equipment[this.selection].kind == 8 || Character.getInstance().equipment[this.selection].kind == 7) {
                return false;
            }
        } else if (this.selection == -1 || this.selection >= Character.getInstance().inventory.length) {
            return false;
        } else {
            if (Character.getInstance().inventory[this.selection].itemId == -1 || Character.getInstance().inventory[this.selection].kind == 8 || Character.getInstance().inventory[this.selection].kind == 7) {
                return false;
            }
        }
        return true;
    }

    private void handleQuantityPopup() {
        if (this.popupSelection == 0) {
            if (GameCanvas.pressedKeys[GameCanvas.KEY_LEFT]) {
                GameCanvas.pressedKeys[GameCanvas.KEY_LEFT] = false;
                if (this.currencyType == 0 && this.shopItems[this.selection].prices[1] > 0) {
                    this.currencyType = 1;
                } else if (this.currencyType == 1 && this.shopItems[this.selection].prices[0] > 0) {
                    this.currencyType = 0;
                }
            }
            if (GameCanvas.pressedKeys[GameCanvas.KEY_RIGHT]) {
                GameCanvas.pressedKeys[GameCanvas.KEY_RIGHT] = false;
                if (this.currencyType == 0 && this.shopItems[this.selection].prices[1] > 0) {
                    this.currencyType = 1;
                } else if (this.currencyType == 1 && this.shopItems[this.selection].prices[0] > 0) {
                    this.currencyType = 0;
                }
            }
            if (GameCanvas.pressedKeys[GameCanvas.KEY_DOWN]) {
                GameCanvas.pressedKeys[GameCanvas.KEY_DOWN] = false;
                this.popupSelection = 1;
                this.quantityInput.focused = true;
                this.quantityInput.setText(new StringBuffer(String.valueOf(this.quantity)).toString());
                this.rightCommand = this.quantityInput.command;
                this.leftCommand = this.cmdCancelQuantity;
                return;
            }
            return;
        }
        if (GameCanvas.pressedKeys[GameCanvas.KEY_UP]) {
            GameCanvas.pressedKeys[GameCanvas.KEY_UP] = false;
            if (this.screenState != 0xd) {
                this.popupSelection = 0;
                this.quantityInput.focused = false;
                this.rightCommand = this.cmdCancelQuantity;
                this.leftCommand = null;
            }
        }
        if (GameCanvas.pressedKeys[GameCanvas.KEY_LEFT]) {
            GameCanvas.pressedKeys[GameCanvas.KEY_LEFT] = false;
            if (this.quantity > 1) {
                this.quantity--;
            }
            this.quantityInput.setText(new StringBuffer(String.valueOf(this.quantity)).toString());
        }
        if (GameCanvas.pressedKeys[GameCanvas.KEY_RIGHT]) {
            GameCanvas.pressedKeys[GameCanvas.KEY_RIGHT] = false;
            ItemCard item = null;
            if (this.screenState == 0xd) {
                item = this.cashShopItems[this.selection];
            } else {
                item = this.shopItems[this.selection];
            }
            if (item.kind == 8 && this.quantity < 120) {
                this.quantity++;
            }
            this.quantityInput.setText(new StringBuffer(String.valueOf(this.quantity)).toString());
        }
    }

    private boolean handleGridKeys(boolean handled) {
        if (GameCanvas.pressedKeys[GameCanvas.KEY_RIGHT]) {
            GameCanvas.pressedKeys[GameCanvas.KEY_RIGHT] = false;
            handled = true;
            if (this.selection < 23) {
                this.selection++;
            }
        }
        if (GameCanvas.pressedKeys[GameCanvas.KEY_LEFT]) {
            GameCanvas.pressedKeys[GameCanvas.KEY_LEFT] = false;
            handled = true;
            this.selection--;
            if (this.selection == -1) {
                this.cellSize = 0;
                this.selection = 13;
            }
            this.centerCommand = null;
        }
        if (GameCanvas.pressedKeys[GameCanvas.KEY_DOWN]) {
            GameCanvas.pressedKeys[GameCanvas.KEY_DOWN] = false;
            handled = true;
            if (this.selection < 16) {
                this.selection += 8;
            }
        }
        if (GameCanvas.pressedKeys[GameCanvas.KEY_UP]) {
            GameCanvas.pressedKeys[GameCanvas.KEY_UP] = false;
            handled = true;
            if (this.selection >= 8) {
                this.selection -= 8;
            } else {
                this.cellSize = 0;
                if (this.screenState == 12 || this.screenState == 7 || this.screenState == 18 || (this.screenState == 0 && this.tabIndex == 0)) {
                    switch (this.selection) {
                        case 0:
                        case 1:
                            this.selection = 8;
                            break;
                        case 6:
                        case 7:
                            this.selection = 13;
                            break;
                        default:
                            this.selection += 7;
                            break;
                    }
                } else {
                    this.selection += 32;
                }
            }
        }
        if (handled) {
            switch (this.screenState) {
                case 12:
                    if (canRepairSelected()) {
                        this.centerCommand = this.cmdRepair;
                        break;
                    }
                    break;
                case 13:
                    this.leftCommand = null;
                    this.centerCommand = null;
                    if (this.cellSize == 1 && Character.getInstance().inventory[this.selection].itemId != -1) {
                        if (Character.getInstance().inventory[this.selection].kind != 8 || Character.getInstance().inventory[this.selection].repairCost != 0) {
                            this.leftCommand = this.cmdDrop;
                            break;
                        } else {
                            this.leftCommand = this.cmdItemOptions;
                            break;
                        }
                    } else if (this.cellSize == 0 && this.cashShopItems[this.selection].itemId != -1) {
                        this.centerCommand = this.cmdBuy;
                        break;
                    }
                    break;
                case 18:
                    if (Character.getInstance().inventory[this.selection].kind == 4 || Character.getInstance().equipment[this.selection].kind == 2 || Character.getInstance().equipment[this.selection].kind == 1 || Character.getInstance().equipment[this.selection].kind == 6 || Character.getInstance().equipment[this.selection].kind == 0 || Character.getInstance().equipment[this.selection].kind == 5 || Character.getInstance().equipment[this.selection].kind == 3) {
                        this.centerCommand = this.cmdUpgrade;
                        break;
                    }
                    break;
            }
        }
        return handled;
    }

    private void handleEquipPanelKeys() {
        boolean handled = false;
        if (GameCanvas.pointerReleased) {
            int equipmentCount = Character.getInstance().equipment.length;
            for (int i = 0; i < equipmentCount; i++) {
                if (GameCanvas.isPointerHeldIn(Character.getInstance().equipment[i].posX, Character.getInstance().equipment[i].posY, 24, 24)) {
                    handled = true;
                    this.cellSize = 0;
                    this.selection = i;
                    break;
                }
            }
            int inventoryCount = Character.getInstance().inventory.length;
            for (int i = 0; i < inventoryCount; i++) {
                if (GameCanvas.isPointerHeldIn(Character.getInstance().inventory[i].posX, Character.getInstance().inventory[i].posY, 24, 24)) {
                    handled = true;
                    this.cellSize = 1;
                    this.selection = i;
                    break;
                }
            }
        }
        if (this.selection == -1) {
            handleMenuKeys();
            return;
        }
        if (this.cellSize == 0) {
            if (GameCanvas.pressedKeys[GameCanvas.KEY_UP]) {
                GameCanvas.pressedKeys[GameCanvas.KEY_UP] = false;
                handled = true;
                switch (this.selection) {
                    case 0:
                    case 4:
                        if (this.screenState == 0) {
                            this.selection = -1;
                            break;
                        }
                        break;
                    case 1:
                    case 2:
                    case 3:
                    case 5:
                    case 6:
                    case 7:
                        this.selection--;
                        break;
                    case 8:
                        this.selection = 3;
                        break;
                    case 13:
                        this.selection = 7;
                        break;
                }
            } else if (GameCanvas.pressedKeys[GameCanvas.KEY_DOWN]) {
                GameCanvas.pressedKeys[GameCanvas.KEY_DOWN] = false;
                handled = true;
                if (this.selection < 3 || (this.selection > 3 && this.selection < 7)) {
                    this.selection++;
                } else if (this.selection == 3) {
                    this.selection = 8;
                } else if (this.selection == 7) {
                    this.selection = 13;
                } else {
                    this.selection -= 7;
                    this.cellSize = 1;
                }
            } else if (GameCanvas.pressedKeys[GameCanvas.KEY_RIGHT]) {
                GameCanvas.pressedKeys[GameCanvas.KEY_RIGHT] = false;
                handled = true;
                if (this.selection < 4) {
                    this.selection += 4;
                } else if (this.selection > 7 && this.selection < 13) {
                    this.selection++;
                }
            } else if (GameCanvas.pressedKeys[GameCanvas.KEY_LEFT]) {
                GameCanvas.pressedKeys[GameCanvas.KEY_LEFT] = false;
                handled = true;
                if (this.selection > 3 && this.selection < 8) {
                    this.selection -= 4;
                } else if (this.selection > 8) {
                    this.selection--;
                }
            }
        } else {
            handled = handleGridKeys(handled);
        }
        if (!handled) {
            return;
        }
        this.centerCommand = null;
        if (this.screenState == 12 || this.screenState == 18) {
            if (this.cellSize == 0) {
                switch (this.screenState) {
                    case 12:
                        if (canRepairSelected()) {
                            this.centerCommand = this.cmdRepair;
                            return;
                        }
                        return;
                    case 18:
                        if (Character.getInstance().equipment[this.selection].kind == 4 || Character.getInstance().equipment[this.selection].kind == 2 || Character.getInstance().equipment[this.selection].kind == 1 || Character.getInstance().equipment[this.selection].kind == 6 || Character.getInstance().equipment[this.selection].kind == 0 || Character.getInstance().equipment[this.selection].kind == 5 || Character.getInstance().equipment[this.selection].kind == 3) {
                            this.centerCommand = this.cmdUpgrade;
                            return;
                        }
                        return;
                    default:
                        return;
                }
            }
            return;
        }
        this.leftCommand = null;
        if (this.screenState != 7 && this.selection != -1) {
            if (this.cellSize == 0) {
                if (this.selection != 4 && Character.getInstance().equipment[this.selection].itemId != -1) {
                    this.centerCommand = this.cmdUnequip;
                }
            } else if (Character.getInstance().inventory[this.selection].itemId != -1) {
                if (Character.getInstance().inventory[this.selection].kind == 8 && Character.getInstance().inventory[this.selection].repairCost == 0) {
                    this.leftCommand = this.cmdItemOptions;
                } else {
                    this.leftCommand = this.cmdDrop;
                }
                if (Character.getInstance().inventory[this.selection].repairCost == -1 && Character.getInstance().inventory[this.selection].kind == 8) {
                    this.centerCommand = null;
                } else {
                    this.centerCommand = this.cmdUse;
                }
            }
        }
    }

    public final void openShop(int shopType) {
        GameCanvas.clearInputState();
        this.rightCommand = this.cmdClosePanel;
        this.centerCommand = null;
        this.leftCommand = null;
        this.popupOpen = false;
        if (shopType != 8) {
            this.currentValue = shopType - 2;
        } else {
            this.currentValue = 5;
        }
        if (this.screenState != 100) {
            this.tabIndex = 0;
        }
        this.selection = 0;
        this.cellSize = 0;
        this.screenState = 100;
    }

    private void useSelectedSlot(boolean attackKey) {
        // Slot values of 50 and above refer to inventory items rather than skills.
        if (this.selectedQuickSlot != -1 && this.quickSlots[this.selectedQuickSlot] >= 50) {
            GameCanvas.pressedKeys[this.selectedQuickSlot + 1] = false;
            if (Character.getInstance().inventory[this.quickSlots[this.selectedQuickSlot] - 50].itemId == -1 || Character.getInstance().inventory[this.quickSlots[this.selectedQuickSlot] - 50].bonus != 0) {
                return;
            }
            if (Character.getInstance().inventory[this.quickSlots[this.selectedQuickSlot] - 50].itemId == 139 || Character.getInstance().inventory[this.quickSlots[this.selectedQuickSlot] - 50].itemId == 140) {
                getInstance().setMode(22, 0);
                if (getInstance().skills.length > 0) {
                    getInstance().leftCommand = new Command2("Chi tiết", 169, -1);
                    getInstance().centerCommand = new Command2("Chọn", 192, this.quickSlots[this.selectedQuickSlot] - 50);
                }
            } else {
                Character.getInstance().inventory[this.quickSlots[this.selectedQuickSlot] - 50].bonus = System.currentTimeMillis();
                Camera.getInstance().useItem(this.quickSlots[this.selectedQuickSlot] - 50, -1);
            }
        } else if (Character.getInstance().stateStartTime <= 0) {
            Character.getInstance().skillId = -1;
            ListEntry selected = null;
            Character player = null;
            if (ListEntry.targetIndex != -1 && ListEntry.targetIndex < ListEntry.entries.size()) {
                selected = (ListEntry) ListEntry.entries.elementAt(ListEntry.targetIndex);
            }
            boolean canAct = false;
            if (selected != null && selected.entityType == 0 && players.size() > 0 && (player = (Character) players.elementAt(players.indexOf(selected))) == null) {
                return;
            }
            if (selected != null) {
                if (selected.entityType == 0) {
                    if (Character.getInstance().pkStatus == 0) {
                        if (attackKey) {
                            showPlayerMenu();
                        }
                        try {
                            int ownerId = player.ownerId;
                            int length = Character.getInstance().opponentIds.length;
                            byte slotIndex = 0;
                            while (true) {
                                if (slotIndex >= length) {
                                    break;
                                } else if (Character.getInstance().opponentIds[slotIndex] == -1) {
                                    break;
                                } else if (Character.getInstance().opponentIds[slotIndex] == ownerId) {
                                    canAct = true;
                                    break;
                                } else {
                                    slotIndex = (byte) (slotIndex + 1);
                                }
                            }
                            if (!canAct && this.skills[this.quickSlots[this.selectedQuickSlot]].rank < 2) {
                                return;
                            }
                        } catch (Exception e) {
                        }
                    } else if ((Character.getInstance().pkStatus == 1 || Character.getInstance().pkStatus == 4) && ((player.pkStatus == 0 && huntTargetId != player.ownerId) || (Character.getInstance().equipment[7].imageId == player.nameSprite && player.pkStatus == 1))) {
                        if (player.pkStatus == 0 && huntTargetId != player.ownerId && attackKey) {
                            showPlayerMenu();
                        }
                        return;
                    }
                } else if (selected.entityType == 2 && attackKey) {
                    TileMap.getInstance().npcs[selected.entityIndex].showMenu();
                    return;
                }
            }
            if (weaponBroken) {
                pendingQuickSlot = -1;
                GameCanvas.showPrompt(new StringBuffer("Độ bền của ").append(Character.getInstance().equipment[4].name).append(" đã hết. Bạn hãy đi sửa vũ khí hoặc mua vũ khí mới tại Thiết điếm.").toString());
                return;
            }
            if (this.selectedQuickSlot != -1 && this.selectedQuickSlot < this.quickSlots.length && this.quickSlots[this.selectedQuickSlot] != -1 && this.quickSlots[this.selectedQuickSlot] < getInstance().skills.length && getInstance().skills[this.quickSlots[this.selectedQuickSlot]].slot != -1 && (skills[this.quickSlots[this.selectedQuickSlot]].cooldownStart <= 0 || skills[this.quickSlots[this.selectedQuickSlot]].cooldown <= 0)) {
                if (Character.getInstance().mp < skills[this.quickSlots[this.selectedQuickSlot]].mpCost) {
                    Particle.spawn("Không đủ MP", 270582, -1, Character.getInstance().worldX - 15, Character.getInstance().worldY - Character.getInstance().bodyHeight, 0, -2);
                    pendingQuickSlot = -1;
                    return;
                } else if (skills[this.quickSlots[this.selectedQuickSlot]].rank >= 2) {
                    if (skills[this.quickSlots[this.selectedQuickSlot]].rank != 3 || selected == null || selected.entityType != 0) {
                        if (takeItem(skills[this.quickSlots[this.selectedQuickSlot]].slot, false) != -1) {
                            return;
                        }
                        Character.getInstance().targetId = -1000;
                        Character.getInstance().skillId = skills[this.quickSlots[this.selectedQuickSlot]].slot;
                        Character.getInstance().actionType = skills[this.quickSlots[this.selectedQuickSlot]].rank;
                        Character.getInstance().state = 10;
                        Character.getInstance().attackStep = 0;
                        Character.getInstance().frameTick = 0;
                        if (skills[this.quickSlots[this.selectedQuickSlot]].rank == 2) {
                            Character.getInstance().attackStep = 21;
                            return;
                        }
                        return;
                    }
                    Character.getInstance().targetId = player.ownerId;
                    Character.getInstance().skillId = skills[this.quickSlots[this.selectedQuickSlot]].slot;
                    Character.getInstance().state = 10;
                    Character.getInstance().attackStep = 0;
                    Character.getInstance().frameTick = 0;
                    Character.getInstance().actionType = skills[this.quickSlots[this.selectedQuickSlot]].rank;
                    Camera.getInstance().sendSkill(skills[this.quickSlots[this.selectedQuickSlot]].slot, Character.getInstance().targetId);
                } else if (selected == null || selected.entityType != 2 || attackKey) {
                    if (statusEffect != 1 && statusEffect != 2 && selected != null) {
                        if (selected.entityType != 0 || player.state != 6) {
                            if (selected.entityType != 1 || monsters[selected.entityIndex].state != 6) {
                                Character.getInstance().targetId = selected.entityType == 0 ? player.ownerId : -selected.entityIndex;
                                if (Character.getInstance().targetId <= 0) {
                                    canAct = Util.abs(Character.getInstance().worldX - monsters[selected.entityIndex].worldX) <= getInstance().skills[this.quickSlots[this.selectedQuickSlot]].range;
                                } else {
                                    canAct = Util.abs(Character.getInstance().worldX - player.worldX) <= getInstance().skills[this.quickSlots[this.selectedQuickSlot]].range;
                                }
                                Character.getInstance().skillId = getInstance().skills[this.quickSlots[this.selectedQuickSlot]].slot;
                                if (!canAct) {
                                    Character.getInstance().state = 8;
                                    Character.getInstance().frameTick = 0;
                                    Character.getInstance().velocityX = Character.getInstance().walkSpeed;
                                    if (selected.entityType != 1 || getInstance().skills[this.quickSlots[this.selectedQuickSlot]].rank != 1) {
                                        pendingQuickSlot = -1;
                                        return;
                                    } else {
                                        pendingQuickSlot = this.selectedQuickSlot;
                                        return;
                                    }
                                } else {
                                    castSelectedSkill();
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    public final void castSelectedSkill() {
        if (ListEntry.targetIndex == -1 || ListEntry.targetIndex >= ListEntry.entries.size() || this.selectedQuickSlot < 0 || this.selectedQuickSlot >= this.quickSlots.length || this.quickSlots[this.selectedQuickSlot] == -1 || this.quickSlots[this.selectedQuickSlot] >= skills.length) {
            Character.getInstance().state = 0;
            return;
        }
        ListEntry target = (ListEntry) ListEntry.entries.elementAt(ListEntry.targetIndex);
        Camera.getInstance().sendSkill(getInstance().skills[this.quickSlots[this.selectedQuickSlot]].slot, Character.getInstance().targetId);
        Character.getInstance().setAnimGroup(getInstance().skills[this.quickSlots[this.selectedQuickSlot]].quantity);
        Character.getInstance().actionType = getInstance().skills[this.quickSlots[this.selectedQuickSlot]].rank;
        Character.getInstance().facing = -1;
        if (target.worldX > Character.getInstance().worldX) {
            Character.getInstance().facing = 1;
        }
        Character.getInstance().state = 5;
        if (target.entityType != 1 || getInstance().skills[this.quickSlots[this.selectedQuickSlot]].rank != 1) {
            pendingQuickSlot = -1;
        } else {
            pendingQuickSlot = this.selectedQuickSlot;
        }
        Character.getInstance().frameTick = 0;
        Character.getInstance().attackStep = 0;
        Character.getInstance().attackPhase = 0;
    }

    private void handleInput() {
        if (downPressTimer > 0) {
            downPressTimer++;
        }
        if (downPressTimer == 100) {
            downPressTimer = 0;
        }
        if (GameCanvas.overlay == null && dialogs == null) {
            if (Character.getInstance().state == 0) {
                if (GameCanvas.pressedKeys[7]) {
                    GameCanvas.pressedKeys[7] = false;
                    if (TileMap.minimapMode == 1) {
                        TileMap.minimapMode = 2;
                        screenState = 17;
                        rightCommand = null;
                        centerCommand = null;
                        leftCommand = null;
                        TileMap.minimapScrollX = Character.getInstance().worldX >> 3;
                        if ((TileMap.minimapScrollY = Character.getInstance().worldY >> 3) < Screen.screenHeight) {
                            TileMap.minimapScrollY = 0;
                        }
                    } else {
                        TileMap.minimapMode = 1;
                    }
                } else if (GameCanvas.pressedKeys[0]) {
                    GameCanvas.pressedKeys[0] = false;
                    if (screenState != 16) {
                        GameCanvas.inputPrompt.show(null, new Command2(0, 170, -1), 3);
                        GameCanvas.inputPrompt.leftButton = new Command2(2, 171, -1);
                        Action.isEditing = true;
                        GameCanvas.overlay = GameCanvas.inputPrompt;
                        screenState = 16;
                        GameCanvas.inputPrompt.input.y = 40;
                    }
                } else if (GameCanvas.pressedKeys[9]) {
                    GameCanvas.pressedKeys[9] = false;
                    selectTarget(-1);
                } else if (GameCanvas.heldKeys[GameCanvas.KEY_LEFT]) {
                    if (Character.getInstance().facing != -1) {
                        Character.getInstance().facing = -1;
                    } else {
                        Character.getInstance().velocityX = -Character.getInstance().walkSpeed;
                        Character.getInstance().state = 1;
                        Camera.getInstance().updatePosition(Character.getInstance().worldX, Character.getInstance().worldY);
                    }
                    setResting(false);
                } else if (GameCanvas.heldKeys[GameCanvas.KEY_RIGHT]) {
                    if (Character.getInstance().facing != 1) {
                        Character.getInstance().facing = 1;
                    } else {
                        Character.getInstance().velocityX = Character.getInstance().walkSpeed;
                        Character.getInstance().state = 1;
                        Camera.getInstance().updatePosition(Character.getInstance().worldX, Character.getInstance().worldY);
                    }
                    setResting(false);
                } else if (GameCanvas.heldKeys[GameCanvas.KEY_UP]) {
                    if (Character.getInstance().velocityY == 0) {
                        Character.getInstance().velocityY = Character.getInstance().jumpSpeed;
                        Character.getInstance().frameTick = 0;
                        Character.getInstance().state = 2;
                        Camera.getInstance().updatePosition(Character.getInstance().worldX, Character.getInstance().worldY);
                    }
                    setResting(false);
                }
                if (GameCanvas.pressedKeys[GameCanvas.KEY_DOWN]) {
                    GameCanvas.pressedKeys[GameCanvas.KEY_DOWN] = false;
                    // A second press within 15 ticks triggers the action.
                    if (downPressTimer != 0 && downPressTimer <= 15) {
                        if (downPressTimer <= 15) {
                            Character.getInstance().drop();
                            setResting(false);
                            downPressTimer = 0;
                        }
                    } else {
                        downPressTimer = 1;
                    }
                } else if (GameCanvas.pressedKeys[1]) {
                    GameCanvas.clearInputState();
                    selectedQuickSlot = 0;
                    useSelectedSlot(false);
                    setResting(false);
                } else if (GameCanvas.pressedKeys[2]) {
                    GameCanvas.clearInputState();
                    selectedQuickSlot = 1;
                    useSelectedSlot(false);
                    setResting(false);
                } else if (GameCanvas.pressedKeys[3]) {
                    selectedQuickSlot = 2;
                    useSelectedSlot(false);
                    setResting(false);
                    GameCanvas.clearInputState();
                } else if (GameCanvas.pressedKeys[4]) {
                    GameCanvas.clearInputState();
                    selectedQuickSlot = 3;
                    useSelectedSlot(false);
                    setResting(false);
                } else if (GameCanvas.pressedKeys[5]) {
                    GameCanvas.clearInputState();
                    selectedQuickSlot = 4;
                    useSelectedSlot(false);
                    setResting(false);
                } else if (GameCanvas.pressedKeys[6]) {
                    GameCanvas.clearInputState();
                    selectedQuickSlot = 5;
                    setResting(false);
                    if (GameCanvas.hasPointerEvents) {
                        // Tile flags of 2000000 and above mark a warp point.
                        if (TileMap.getTileFlags(Character.getInstance().worldX, Character.getInstance().worldY + 1) >= 2000000) {
                            showWarpMenu(Character.getInstance().worldX, Character.getInstance().worldY);
                        } else {
                            useSelectedSlot(true);
                        }
                    } else {
                        useSelectedSlot(false);
                    }
                } else if (GameCanvas.pressedKeys[GameCanvas.KEY_SOFT_RIGHT]) {
                    GameCanvas.pressedKeys[GameCanvas.KEY_SOFT_RIGHT] = false;
                    if (ListEntry.targetIndex == -1 || ListEntry.targetIndex >= ListEntry.entries.size()) {
                        selectTarget(2);
                        return;
                    }
                    ListEntry target = (ListEntry) ListEntry.entries.elementAt(ListEntry.targetIndex);
                    if (nearbyTargets.size() != 0
                            && target.worldX <= Character.getInstance().worldX + Screen.centerX + Screen.cameraLeadX * Character.getInstance().facing
                            && target.worldX >= Character.getInstance().worldX - Screen.centerX + Screen.cameraLeadX * Character.getInstance().facing
                            && target.worldY >= Character.getInstance().worldY - Screen.cameraOffsetY
                            && target.worldY < Character.getInstance().worldY + 32) {
                        selectTarget(1);
                    } else {
                        selectTarget(2);
                    }
                } else if (GameCanvas.pressedKeys[8]) {
                    GameCanvas.pressedKeys[8] = false;
                    if (!resting) {
                        if (Character.getInstance().busy && (Character.getInstance().hp < Character.getInstance().maxHp
                                || Character.getInstance().mp < Character.getInstance().maxMp)) {
                            setResting(true);
                        }
                    } else {
                        setResting(false);
                    }
                } else if (GameCanvas.pressedKeys[GameCanvas.KEY_FIRE]) {
                    selectedQuickSlot = -1;
                    GameCanvas.pressedKeys[GameCanvas.KEY_FIRE] = false;
                    setResting(false);
                    if (TileMap.getTileFlags(Character.getInstance().worldX, Character.getInstance().worldY + 1) >= 2000000) {
                        showWarpMenu(Character.getInstance().worldX, Character.getInstance().worldY);
                    } else {
                        useSelectedSlot(true);
                    }
                }
            }
            if (Character.getInstance().state == 1) {
                if (GameCanvas.heldKeys[GameCanvas.KEY_LEFT]) {
                    if (Character.getInstance().facing != -1) {
                        Character.getInstance().facing = -1;
                    } else {
                        Character.getInstance().velocityX = -Character.getInstance().walkSpeed;
                        Character.getInstance().state = 1;
                    }
                } else if (GameCanvas.heldKeys[GameCanvas.KEY_RIGHT]) {
                    if (Character.getInstance().facing != 1) {
                        Character.getInstance().facing = 1;
                    } else {
                        Character.getInstance().velocityX = Character.getInstance().walkSpeed;
                        Character.getInstance().state = 1;
                    }
                }
                if (GameCanvas.heldKeys[GameCanvas.KEY_UP] && Character.getInstance().velocityY == 0) {
                    Character.getInstance().velocityY = Character.getInstance().jumpSpeed;
                    Character.getInstance().frameTick = 0;
                    Character.getInstance().state = 2;
                    Camera.getInstance().updatePosition(Character.getInstance().worldX, Character.getInstance().worldY);
                }
            }
            if (Character.getInstance().state == 11) {
                if (GameCanvas.heldKeys[GameCanvas.KEY_LEFT]) {
                    if (Character.getInstance().facing != -1) {
                        Character.getInstance().facing = -1;
                    } else {
                        Character.getInstance().velocityX = -Character.getInstance().walkSpeed;
                        Character.getInstance().state = 11;
                    }
                } else if (GameCanvas.heldKeys[GameCanvas.KEY_RIGHT]) {
                    if (Character.getInstance().facing != 1) {
                        Character.getInstance().facing = 1;
                    } else {
                        Character.getInstance().velocityX = Character.getInstance().walkSpeed;
                        Character.getInstance().state = 11;
                    }
                }
                if (GameCanvas.heldKeys[GameCanvas.KEY_UP] && Character.getInstance().velocityY == 0) {
                    Character.getInstance().velocityY = Character.getInstance().jumpSpeed;
                    Character.getInstance().frameTick = 0;
                    Character.getInstance().state = 2;
                    Camera.getInstance().updatePosition(Character.getInstance().worldX, Character.getInstance().worldY);
                }
            }
            if (Character.getInstance().state == 3) {
                if (GameCanvas.heldKeys[GameCanvas.KEY_LEFT]) {
                    if (Character.getInstance().facing != -1) {
                        Character.getInstance().facing = -1;
                    } else {
                        Character.getInstance().velocityX = -Character.getInstance().walkSpeed;
                    }
                } else if (GameCanvas.heldKeys[GameCanvas.KEY_RIGHT]) {
                    if (Character.getInstance().facing != 1) {
                        Character.getInstance().facing = 1;
                    } else {
                        Character.getInstance().velocityX = Character.getInstance().walkSpeed;
                    }
                }
            }
            if (Character.getInstance().state == 2) {
                if (GameCanvas.heldKeys[GameCanvas.KEY_LEFT]) {
                    if (Character.getInstance().facing != -1) {
                        Character.getInstance().facing = -1;
                    } else {
                        Character.getInstance().velocityX = -Character.getInstance().walkSpeed;
                    }
                } else if (GameCanvas.heldKeys[GameCanvas.KEY_RIGHT]) {
                    if (Character.getInstance().facing != 1) {
                        Character.getInstance().facing = 1;
                    } else {
                        Character.getInstance().velocityX = Character.getInstance().walkSpeed;
                    }
                }
            }
            if (Character.getInstance().state == 4) {
                if (GameCanvas.heldKeys[GameCanvas.KEY_LEFT]) {
                    if (Character.getInstance().facing != -1) {
                        Character.getInstance().facing = -1;
                    } else {
                        Character.getInstance().velocityX = -Character.getInstance().walkSpeed;
                        Character.getInstance().state = 1;
                        Camera.getInstance().updatePosition(Character.getInstance().worldX, Character.getInstance().worldY);
                    }
                    setResting(false);
                } else if (GameCanvas.heldKeys[GameCanvas.KEY_RIGHT]) {
                    if (Character.getInstance().facing != 1) {
                        Character.getInstance().facing = 1;
                    } else {
                        Character.getInstance().velocityX = Character.getInstance().walkSpeed;
                        Character.getInstance().state = 1;
                        Camera.getInstance().updatePosition(Character.getInstance().worldX, Character.getInstance().worldY);
                    }
                } else if (GameCanvas.pressedKeys[GameCanvas.KEY_UP]) {
                    GameCanvas.pressedKeys[GameCanvas.KEY_UP] = false;
                    if (Character.getInstance().velocityY == 0
                            && TileMap.hasTileFlag(Character.getInstance().worldX, Character.getInstance().worldY + 1, 8)) {
                        Character.getInstance().velocityY = Character.getInstance().jumpSpeed;
                        Character.getInstance().frameTick = 0;
                        Character.getInstance().state = 2;
                        Camera.getInstance().updatePosition(Character.getInstance().worldX, Character.getInstance().worldY);
                    }
                }
                if (GameCanvas.pressedKeys[GameCanvas.KEY_DOWN]) {
                    GameCanvas.pressedKeys[GameCanvas.KEY_DOWN] = false;
                    if (downPressTimer == 0 || downPressTimer > 15) {
                        downPressTimer = 1;
                        return;
                    }
                    if (downPressTimer <= 15) {
                        Character.getInstance().drop();
                        setResting(false);
                        downPressTimer = 0;
                    }
                }
            }
            return;
        }
    }

    public final void setResting(boolean resting) {
        if (resting == this.resting) {
            return;
        }
        if (!Character.getInstance().busy) {
            return;
        }
        this.resting = resting;
        Camera.getInstance().toggleResting();
        if (this.resting) {
            battleEffects.addElement(new BattleEffect(60, Character.getInstance().worldX, Character.getInstance().worldY,
                    -Character.getInstance().ownerId));
            return;
        }
        BattleEffect.removeEffect(60, Character.getInstance().ownerId);
    }

    public final void paintScreen(Graphics graphics) {
        graphics.setClip(-1, -1, Screen.screenWidth + 2, Screen.screenHeight + 2);
        graphics.setColor(0);
        graphics.fillRect(0, -1, Screen.screenWidth, Screen.screenHeight + 2);
        if (ConfigScreen.countdown == 0 && !canEnter) {
            TileMap.drawBackground(graphics);
            graphics.translate(-cameraX, -cameraY);
            if (grid != null) {
                int length = grid[1].length;
                for (byte i = 0; i < length; i++) {
                    grid[1][i].draw(graphics);
                }
            }
            TileMap.drawTiles(graphics);
            int length = TileMap.getInstance().npcs.length;
            for (byte i = 0; i < length; i++) {
                TileMap.getInstance().npcs[i].draw(graphics);
            }
            int mobCount = monsters.length;
            for (int i = 0; i < mobCount; i++) {
                Monster mob = monsters[i];
                if (mob.state != 6 && mob.worldX <= Character.getInstance().worldX + Screen.viewRangeX
                        && mob.worldX >= Character.getInstance().worldX - Screen.viewRangeX
                        && mob.worldY <= Character.getInstance().worldY + Screen.viewRangeY
                        && mob.worldY >= Character.getInstance().worldY - Screen.viewRangeY) {
                    int transform = mob.direction == 1 ? 0 : 2;
                    int anchor = mob.direction == 1 ? 36 : 40;
                    int width = mob.images[mob.drawFrame].getWidth();
                    int height = mob.images[mob.drawFrame].getHeight();
                    graphics.drawRegion(mob.images[mob.drawFrame], 0, 0, width, height, transform,
                            mob.worldX - mob.direction * (width >> 1), mob.worldY, anchor);
                    if (mob.iconId != -1) {
                        graphics.drawImage(GameResources.skillSlot1Image, mob.worldX, mob.worldY - mob.bodyHeight - 15, 33);
                        ImageBank.drawSprite(graphics, mob.iconId, mob.worldX, mob.worldY - mob.bodyHeight - 17, 0, 33);
                    }
                }
            }
            for (short i = 0; i < players.size(); i++) {
                Character player;
                if ((player = (Character) players.elementAt(i)).worldX >= Character.getInstance().worldX - Screen.screenWidth
                        && player.worldX <= Character.getInstance().worldX + Screen.screenWidth
                        && player.worldY >= Character.getInstance().worldY - Screen.viewRangeY
                        && player.worldY <= Character.getInstance().worldY + Screen.viewRangeY) {
                    player.render(graphics);
                }
            }
            Character.getInstance().render(graphics);
            if (Drop.instances != null) {
                for (short i = 0; i < Drop.instances.size(); i++) {
                    ((Drop) Drop.instances.elementAt(i)).draw(graphics);
                }
            }
            for (short i = 0; i < particles.size(); i++) {
                ((Particle) particles.elementAt(i)).draw(graphics);
            }
            for (short i = 0; i < battleEffects.size(); i++) {
                ((BattleEffect) battleEffects.elementAt(i)).draw(graphics);
            }
            TileMap.drawOverlay(graphics);
            Particle.renderTexts(graphics);
            Particle.renderTarget(graphics);
            if (GameResources.avatarInfoImage != null && (Character.getInstance().maxMp != 0 && Character.getInstance().maxHp != 0)) {
                int left = -graphics.getTranslateX();
                int top = -graphics.getTranslateY();
                graphics.setColor(0);
                graphics.fillRect(left + 44, top + 21, 19 + hudBarSegments * 5, 8);
                graphics.setColor(15078925);
                graphics.fillRect(left + 44, top + 21,
                        (19 + hudBarSegments * 5) * Character.getInstance().hp / Character.getInstance().maxHp, 3);
                graphics.setColor(25087);
                graphics.fillRect(left + 47, top + 26,
                        (11 + hudBarSegments * 5) * Character.getInstance().mp / Character.getInstance().maxMp, 3);
                graphics.drawRegion(GameResources.avatarInfoImage, 0, 0, 48, 31, 0, left + 8, top + 15, 0);
                graphics.drawImage(GameResources.edgeImage, left + 0, top + 29, 0);
                Font2.drawText(graphics, new StringBuffer(String.valueOf(Character.getInstance().level)).toString(),
                        left + 13, top + 40, 7866914, 3);
                for (byte i = 0; i < hudBarSegments; i++) {
                    graphics.drawRegion(GameResources.avatarInfoImage, 48, 0, 5, 31, 0, 56 + i * 5 + left, top + 15, 0);
                }
                graphics.drawRegion(GameResources.avatarInfoImage, 53, 0, 25, 31, 0, 56 + hudBarSegments * 5 + left, top + 15, 0);
                if (pkPoints > 0) {
                    graphics.drawImage(GameResources.damageImage, 82 + hudBarSegments * 5 + left, top + 25, 6);
                    Font2.drawText(graphics, new StringBuffer(String.valueOf(pkPoints)).toString(),
                            96 + hudBarSegments * 5 + left, top + 25, 14948342, 6);
                }
                if (Character.helmetSprite != -1) {
                    ImageBank.drawSprite(graphics, Character.helmetSprite, left + 26, top + 26, 0, 0);
                }
                if (Character.weaponSprites[Character.getInstance().gender] != -1) {
                    ImageBank.drawSprite(graphics, Character.weaponSprites[Character.getInstance().gender],
                            26 + Character.weaponOffsetX + left, 40 + Character.weaponOffsetY + top, 0, 0);
                }
                if (Character.getInstance().classId != -1) {
                    ImageBank.drawSprite(graphics, Character.extraSprites[Character.getInstance().classId][0],
                            26 + Character.extraSprites[Character.getInstance().classId][1] + left,
                            40 + Character.extraSprites[Character.getInstance().classId][2] + top, 0, 0);
                }
                for (byte i = 0; i < activeBuffs.size(); i++) {
                    graphics.drawImage(GameResources.skillSlot1Image, 46 + i * 17 + left, top + 34, 0);
                    ImageBank.drawSprite(graphics, ((SkillSlot) activeBuffs.elementAt(i)).iconId, 48 + i * 17 + left, top + 36, 0, 0);
                }
                if (Character.getInstance().nameSprite != -1) {
                    graphics.drawImage(GameResources.skillSlot1Image, 48 + activeBuffs.size() * 17 + left, top + 36, 0);
                    ImageBank.drawSprite(graphics, Character.getInstance().nameSprite,
                            50 + activeBuffs.size() * 17 + left, top + 38, 0, 0);
                }
                if (hasNewMessage) {
                    GameResources.statusSprite.drawFrame(0,
                            Screen.screenWidth - TileMap.minimapWidth - 5 + left - (hasUnreadMail ? 15 : 0),
                            top + 2, 0, 24, graphics);
                }
                if (hasUnreadMail) {
                    GameResources.statusSprite.drawFrame(1, Screen.screenWidth - TileMap.minimapWidth - 5 + left, top + 2, 0, 24,
                            graphics);
                }
                // Alert icons blink with the frame counter.
                if (potentialPoints[0] > 0 && GameCanvas.frameCounter % 16 >= 7) {
                    GameResources.functionIconSpriteAlt.drawFrame(18, Screen.screenWidth - TileMap.minimapWidth - 5 + left, top + 18, 0, 24,
                            graphics);
                }
                if (showBanner && GameCanvas.frameCounter % 10 >= 4) {
                    GameResources.functionIconSpriteAlt.drawFrame(17, Screen.screenWidth - TileMap.minimapWidth - 5 + left, top + 34, 0, 24,
                            graphics);
                }
                if (hintLines != null && cursorIndex != 0 && hintIndex >= 0 && hintIndex < hintLines.length) {
                    graphics.setColor(15920570);
                    graphics.fillRect(left, top, Screen.screenWidth, 15);
                    graphics.setColor(PanelPainter.frameColor);
                    graphics.fillRect(left, top + 15, Screen.screenWidth, 1);
                    int textX = Screen.screenWidth - cursorIndex + left;
                    Font2.drawSmallText(graphics, hintLines[hintIndex], cursorIndex < 0 ? left : textX, top + 7, 0, 6);
                }
                if (partyMembers != null && partyMembers.size() != 0) {
                    for (byte i = 0; i < partyMembers.size(); i++) {
                        Character member;
                        if ((member = findCharacter(((ListEntry) partyMembers.elementAt(i)).entityIndex)) != null) {
                            if (Character.helmetSprite != -1) {
                                ImageBank.drawSprite(graphics, Character.helmetSprite, left + 3, 53 + i * 18 + top, 0, 0);
                            }
                            if (Character.weaponSprites[member.gender] != -1) {
                                ImageBank.drawSprite(graphics, Character.weaponSprites[member.gender],
                                        3 + Character.weaponOffsetX + left, 67 + Character.weaponOffsetY + i * 18 + top, 0, 0);
                            }
                            if (member.classId != -1) {
                                ImageBank.drawSprite(graphics, Character.extraSprites[member.classId][0],
                                        3 + Character.extraSprites[member.classId][1] + left,
                                        67 + Character.extraSprites[member.classId][2] + i * 18 + top, 0, 0);
                            }
                            PanelPainter.drawShadowedText(graphics, member.name, left + 21, 53 + i * 18 + top, 0,
                                    member.partyRole > 9 ? PanelPainter.darkColors[1] : PanelPainter.darkColors[0],
                                    PanelPainter.shadeColors[member.pkStatus]);
                        }
                    }
                }
            }
            int npcCount = TileMap.getInstance().npcs.length;
            for (byte i = 0; i < npcCount; i++) {
                if (TileMap.getInstance().npcs[i].bubble != null) {
                    TileMap.getInstance().npcs[i].bubble.draw(graphics);
                }
            }
            for (short i = 0; i < players.size(); i++) {
                Character player;
                if ((player = (Character) players.elementAt(i)).worldX >= Character.getInstance().worldX - Screen.screenWidth
                        && player.worldX <= Character.getInstance().worldX + Screen.screenWidth
                        && player.worldY >= Character.getInstance().worldY - Screen.viewRangeY
                        && player.worldY <= Character.getInstance().worldY + Screen.viewRangeY && player.chatBubble != null) {
                    player.chatBubble.draw(graphics);
                }
            }
            if (Character.getInstance().chatBubble != null) {
                Character.getInstance().chatBubble.draw(graphics);
            }
            if (screenState == 101 && dialogs != null && dialogs.size() > 0) {
                ((ChatBubble) dialogs.firstElement()).draw(graphics);
            }
            if (countdownSeconds > 0) {
                PanelPainter.drawShadowedText(graphics, new StringBuffer(String.valueOf(countdownSeconds - countdownElapsed)).toString(),
                        Character.getInstance().worldX, Character.getInstance().worldY - Character.getInstance().bodyHeight - 20, 17,
                        12060650, 16777215);
            } else if (countdownStart >= 10L) {
                PanelPainter.drawShadowedText(graphics, "Ho\u00e0n Th\u00e0nh", Character.getInstance().worldX - 5,
                        Character.getInstance().worldY - Character.getInstance().bodyHeight - 20, 0, 12060650, 16777215);
            }
            if (closed) {
                graphics.setColor(0);
                graphics.fillRect(-graphics.getTranslateX(), -graphics.getTranslateY(), Screen.screenWidth, selection);
                graphics.fillRect(-graphics.getTranslateX(), Screen.screenHeight - selection - graphics.getTranslateY(),
                        Screen.screenWidth, Screen.screenHeight - selection);
                return;
            }
            if (screenState > -1) {
                paintState(graphics);
            } else if (!ListPanel.active && dialogs == null) {
                drawHud(graphics);
                TileMap.drawMinimap(graphics);
            }
            super.paintScreen(graphics);
            return;
        }
    }

    private static void showWarpMenu(int x, int y) {
        int warpId = TileMap.getTileFlags(x, y) & ~8;
        if (TileMap.hasTileFlag(x, y, 64)) {
            warpId &= ~0x40;
        }
        int warpIndex = warpId - 2000000;
        Vector destinations = new Vector<>();
        int length = TileMap.getInstance().warps[warpIndex].destinations.length;
        for (byte i = 0; i < length; i++) {
            ItemCard item;
            (item = new ItemCard()).itemId = TileMap.getInstance().warps[warpIndex].destinations[i];
            item.name = TileMap.getMapName(item.itemId);
            destinations.addElement(item);
        }
        ListPanel.open("Chuy\u1ec3n \u0111\u1ebfn...", null, new Command2(0, 172, -1), new Command2(2, 173, -1), destinations);
    }

    private void paintItems(Graphics g) {
        int listHeight = panelHeight - 10 - 51;
        GameCanvas.background.drawTabBar(g, panelX, panelY, panelWidth, panelHeight);
        GameCanvas.background.drawTiledBackground(g, panelX, panelY, panelWidth, panelHeight);
        GameCanvas.background.drawFramedBox(g, panelX, panelY + 33, panelWidth, listHeight - 36);

        if (this.shopItems != null && this.shopItems != null && this.shopItems.length > 0) {
            int i = 0;

            for (int length = this.shopItems.length; i < length; ++i) {
                if (i < this.shopItems.length) {
                    this.shopItems[i].drawSlot(g, this.cellSize == 0 ? this.selection : -1, false);
                }
            }
        }

        GameCanvas.background.drawTitleBar(g, GameResources.shopNames[this.currentValue], panelX + (panelWidth >> 1), panelY + 2, this.selection == -1 ? 1 : -1);
        if (this.pageCount > 1) {
            g.drawImage(GameResources.arrowImage, panelX + (panelWidth >> 1) - 50 + (GameCanvas.frameCounter % 10 > 4 ? 2 : 0), panelY + 10, 10);
            g.drawRegion(GameResources.arrowImage, 0, 0, GameResources.arrowImage.getWidth(), GameResources.arrowImage.getHeight(), 2, panelX + (panelWidth >> 1) + 50 - (GameCanvas.frameCounter % 10 > 4 ? 2 : 0), panelY + 10, 6);
        }

        Character.getInstance().drawInventoryPanel(g, panelX, panelY, panelWidth, panelHeight, 20);
        if (this.cellSize == 0) {
            try {
                this.shopItems[this.selection].drawTooltip(g, true);
            } catch (Exception ignored) {
            }
        }

        this.paintPricePopup(g);
    }

    private void paintCashShop(Graphics g) {
        int listHeight = panelHeight - 10 - 51;
        GameCanvas.background.drawTabBar(g, panelX, panelY, panelWidth, panelHeight);
        GameCanvas.background.drawTiledBackground(g, panelX, panelY, panelWidth, panelHeight);
        GameCanvas.background.drawFramedBox(g, panelX, panelY + 33, panelWidth, listHeight - 36);
        GameCanvas.background.drawTitleBar(g, "Ngũ Trân Các", panelX + (panelWidth >> 1), panelY + 2, this.selection == -1 ? 1 : -1);
        if (this.pageCount > 1) {
            g.drawImage(GameResources.arrowImage, panelX + (panelWidth >> 1) - 55 + (GameCanvas.frameCounter % 10 > 4 ? 2 : 0), panelY + 10, 10);
            g.drawRegion(GameResources.arrowImage, 0, 0, GameResources.arrowImage.getWidth(), GameResources.arrowImage.getHeight(), 2, panelX + (panelWidth >> 1) + 55 - (GameCanvas.frameCounter % 10 > 4 ? 2 : 0), panelY + 10, 6);
        }

        if (this.cashShopItems != null && this.cashShopItems.length > 0) {
            int i = 0;

            for (int k = this.cashShopItems.length; i < k; ++i) {
                if (i < this.cashShopItems.length) {
                    this.cashShopItems[i].drawSlot(g, this.cellSize == 0 ? this.selection : -1, false);
                }
            }

            Character.getInstance().drawInventoryPanel(g, panelX, panelY, panelWidth, panelHeight, 20);
            if (this.cellSize == 0 && this.selection >= 0) {
                this.cashShopItems[this.selection].drawTooltip(g, true);
            }
        }

        this.paintPricePopup(g);
    }

    private void paintTopUp(Graphics g) {
        GameCanvas.background.drawTabBar(g, panelX, panelY, panelWidth, panelHeight);
        GameCanvas.background.drawTiledBackground(g, panelX, panelY, panelWidth, panelHeight);
        GameCanvas.background.drawTitleBar(g, "Nạp tiền", panelX + (panelWidth >> 1), panelY + 2, this.selection == -1 ? 1 : -1);
        GameCanvas.background.drawFramedBox(g, panelX, panelY + 20, panelWidth, panelHeight - 20);
        if (topUpOptions == null || topUpOptions.size() == 0) {
            return;
        }
        g.setClip(panelX, panelY + 25, panelWidth, panelHeight - 30);
        g.translate(0, -ScrollList.getInstance().scrollPos);
        int size = topUpOptions.size();

        for (byte i = 0; i < size; ++i) {
            if (i == this.selection) {
                GameCanvas.background.fillPanel(g, panelX + 1, panelY + 31 + i * 30, panelWidth - 2, 25);
            }

            Font2.drawSmallText(g, ((ChatBubble) topUpOptions.elementAt(i)).lines[0], panelX + 5, panelY + 37 + i * 30, 0, 0);
        }

        if (this.popupOpen) {
            int y = Screen.centerY - 50;
            GameCanvas.background.drawTabBar(g, Screen.centerX - 85, y, 170, 100);
            Font2.drawText(g, ((ChatBubble) topUpOptions.elementAt(this.selection)).lines[0], Screen.centerX, y + 10, 0, 17);
            Font2.drawSmallText(g, "Seri", Screen.centerX - 80, this.cardSerialInput.y, 0, 6);
            Font2.drawSmallText(g, "Mã thẻ", Screen.centerX - 80, this.cardCodeInput.y, 0, 6);
            this.cardSerialInput.render(g);
            this.cardCodeInput.render(g);
        }
    }

    private static void paintGuide(Graphics g) {
        int y = 50;
        int panelH = (Screen.screenHeight - 40 - Screen.softKeyHeight) / 10 * 10;
        // Outer border and title
        GameCanvas.background.drawTabBar(g, Screen.centerX - 110, 20,
                220, panelH);
        Font2.drawText(g, "Hướng dẫn", Screen.centerX, 35,
                0, 3);

        // Scrollable guide lines
        g.setClip(Screen.centerX - 110, 45, 220, panelH - 36);
        g.translate(0, -ScrollList.getInstance().scrollPos);

        int sectionCount = GameResources.helpTexts.length;

        for (int i = 0; i < sectionCount; ++i) {
            int lineCount = GameResources.helpTexts[i].length;

            for (int j = 0; j < lineCount; ++j) {
                Font2.drawSmallText(g, GameResources.helpTexts[i][j], Screen.centerX - 100,
                        y, 0, 0);
                y += 15;
            }

            y += 5;
        }

    }

    private void paintSettings(Graphics g) {
        // Box dimensions
        int boxH = (220 - PanelPainter.bottomInset) % 10 == 0
                ? (220 - PanelPainter.bottomInset)
                : (220 - PanelPainter.bottomInset) / 10 * 10 + 10;
        int x = centerX - 95;
        int y = centerY - (boxH >> 1);

        // Background and title
        GameCanvas.background.drawTabBar(g, x, y, 190, boxH);
        Font2.drawText(g, "Cài đặt", centerX, y + 12, 0, 3);

        // Draw settings rows
        int rowCount = settings[0].length;

        for (byte row = 0; row < rowCount; ++row) {
            // Row label
            Font2.drawSmallText(g, GameResources.settingLabels[row], x + 10, y + 26 + row * 22, 0, 0);

            // Row option value box
            g.setColor(PanelPainter.borderColor);
            g.drawRect(x + 100, y + 25 + row * 22, 70, 16);
            // Highlight selected row
            if (this.selection == row) {
                GameCanvas.background.drawRoundedFrame(g, x + 100, y + 25 + row * 22, 70, 16);
                g.drawImage(GameResources.arrowImage, x + 97, y + 33 + row * 22, 10);
                g.drawRegion(GameResources.arrowImage, 0, 0, GameResources.arrowImage.getWidth(), GameResources.arrowImage.getHeight(), 2, x + 174, y + 33 + row * 22, 6);
            }

            // Option text centered in box
            Font2.drawSmallText(g, GameResources.settingOptions[row][settings[0][row]], x + 135, y + 33 + row * 22, 0, 3);
        }

    }

    // Draws the trade panel
    private void paintTrade(Graphics g) {
        // Nothing to draw while no trade is open
        if (this.myTradeState == 0) {
            return;
        }
        int h = panelHeight - 10 - 51;
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        GameCanvas.background.drawTabBar(g, panelX, panelY, panelWidth, panelHeight);
        GameCanvas.background.drawTiledBackground(g, panelX, panelY, panelWidth, panelHeight);
        GameCanvas.background.drawFramedBox(g, panelX, panelY + 18, panelWidth, h - 20);
        g.setColor(PanelPainter.borderColor);
        g.drawRect(panelX + 1, panelY + 33, panelWidth / 2 - 2, h - 10);
        // Slots of both sides; the last slot of each side holds the money
        for (byte side = 0; side < 2; side++) {
            int last = this.tradeSlots[side].length - 1;
            for (int k = 0; k < last; k++) {
                this.tradeSlots[side][k].drawSlot(g, -this.cellSize == side ? this.selection : -1, false);
            }

            g.setColor(PanelPainter.frameColor);
            g.fillRect(this.tradeSlots[side][last].posX, this.tradeSlots[side][last].posY,
                    99, 20);
        }

        if (this.selection != 16 || this.cellSize == 1) {
        } else {
            GameCanvas.background.drawRoundedFrame(g,
                    this.tradeSlots[-this.cellSize][this.selection].posX - 1,
                    this.tradeSlots[-this.cellSize][this.selection].posY - 1,
                    100, 21);
        }

        // Money amounts
        Font2.drawText(g, new StringBuffer(String.valueOf(this.tradeGold[0])).toString(),
                (this.tradeSlots[0][16]).posX + 50, (this.tradeSlots[0][16]).posY + 10,
                14408732, 3);
        Font2.drawText(g, new StringBuffer(String.valueOf(this.tradeGold[1])).toString(),
                (this.tradeSlots[1][16]).posX + 50, (this.tradeSlots[1][16]).posY + 10,
                14408732, 3);
        GameCanvas.background.drawTitleBar(g, "Giao dịch", panelX + (panelWidth >> 1), panelY + 2, -1);
        Font2.drawSmallText(g, ((this.myTradeState == 2) ? "Xong" : "Chưa xong"), panelX + 48, (this.tradeSlots[1][16]).posY + 27, 0, 3);
        Font2.drawSmallText(g, ((this.partnerTradeState == 2) ? "Xong" : "Chưa xong"), panelX + panelWidth - 48, (this.tradeSlots[1][16]).posY + 27, 0, 3);
        Character.getInstance().drawInventoryPanel(g, panelX, panelY, panelWidth, panelHeight, 19);
        if (this.selection != -1) {

            if (this.cellSize == 0 && (this.tradeSlots[0][this.selection]).itemId != -1) {
                this.tradeSlots[0][this.selection].drawTooltip(g, false);
            }

            if (this.cellSize == -1 && (this.tradeSlots[1][this.selection]).itemId != -1) {
                this.tradeSlots[1][this.selection].drawTooltip(g, false);
            }
        }

    }

    // Quantity and price popup
    private void paintPricePopup(Graphics g) {
        if (!this.popupOpen) {
            return;
        }
        GameCanvas.background.drawTabBar(g, this.boxX, this.boxY, this.boxWidth, this.boxHeight);
        GameCanvas.background.drawTitleBar(g, this.currencyType == 0 ? "Vàng" : "Ngũ Kỳ Bối", Screen.centerX, this.boxY + 5, this.popupSelection == 0 ? 1 : -1);
        Font2.drawSmallText(g, "Số lượng: ", this.boxX + 10, this.boxY + 27, 0, 0);
        int price;
        if (this.screenState == 13) {
            price = this.cashShopItems[this.selection].prices[this.currencyType] * this.quantity;
        } else {
            price = this.shopItems[this.selection].prices[this.currencyType] * this.quantity;
        }

        Font2.drawSmallText(g, "Giá: ", this.boxX + 10, this.boxY + 45, 0, 0);
        Font2.drawSmallText(g, (new StringBuffer()).append(price).toString(), this.boxX + 95, this.boxY + 45, 0, 5);
        this.quantityInput.render(g);
    }

    private void paintSkillTree(Graphics g, int x, int y, int width, int height) {
        // Connecting lines
        g.setColor(10768911);
        g.drawRect(x + 17 + 9, y + 32, ((width - 34) - 36) >> 1, 0);
        g.drawRect(x + (width >> 1) + 9, y + 32, ((width - 34) - 36) >> 1, 0);
        g.drawRect(x + 17 + 9, y + 32, 0, 15);
        g.drawRect(x + (width >> 1), y + 42, 0, 5);
        g.drawRect(x + width - 17 - 9, y + 32, 0, 15);

        //Paint weapon
        if (Character.getInstance().classId != 5) {
            GameResources.functionIconSpriteAlt.drawFrame(22 + Character.getInstance().classId, x + (width >> 1) - 7, y + 25, 0, 0, g);
        }

        if (getInstance().skills == null) {
            return;
        }

        int len = this.skills.length;

        //Paint skill slots
        for (byte i = 0; i < len; ++i) {
            g.setColor(0);
            g.fillRect(getInstance().skills[i].posX, getInstance().skills[i].posY, 17, 13);
            getInstance().skills[i].drawSlot(g);
        }

        len = this.quickSlots.length;
        // Shortcut numbers under the assigned slots
        for (byte key = 0; key < len; ++key) {
            if (this.quickSlots[key] != -1 && this.quickSlots[key] < this.skills.length) {
                Font2.drawSmallText(g, (new StringBuffer(String.valueOf(key + 1))).toString(), getInstance().skills[this.quickSlots[key]].posX - 2, (getInstance().skills[this.quickSlots[key]]).posY + 12,
                        0, 10);
            }
        }

        GameCanvas.background.drawTitleBar(g, (new StringBuffer(String.valueOf(getInstance().money))).toString(), x + (width >> 1), y + height - 25, -1);

        // Selected slot highlight
        if (this.selection != -1) {
            GameCanvas.background.drawRoundedFrame(g, getInstance().skills[this.selection].posX,
                    getInstance().skills[this.selection].posY, 24, 24);
        }

        // Tooltip of the marked slot
        if (SkillSlot.emptyMark != -1) {
            getInstance().skills[SkillSlot.emptyMark].drawTooltip(g);
        }

    }

    // Draws the entries as an expandable tree list
    private void paintQuestList(Graphics g, int x, int y, int width, int height) {
        GameCanvas.background.drawFramedBox(g, x, y + 36, width, height - 36);
        g.setClip(x + 5, y + 43,
                width - 10, height - 52);
        g.translate(0, -ScrollList.getInstance().scrollPos);
        y += 50;

        for (int i = 0; i < quests.size(); i++) {
            Message it = (Message) quests.elementAt(i);

            // Checkbox square
            g.setColor(it.wrapped ? 622371 : PanelPainter.borderColor);
            g.drawRect(x + 5, y, 10, 10);

            g.fillRect(x + 7,
                    y + 2, 7, 7);

            // Label text
            Font2.drawSmallText(g, it.text, x + 23, y + 5,
                    this.questColors[it.value / 2], 6);

            // Selected highlight
            if (this.selection == i) {
                g.drawImage(GameResources.selectImage, x + 10,
                        y + 7, 36);
            }
            // Render child lines
            if (it.wrapped && it.lines != null) {
                y += 13;
                int lineCount = it.lines.length;

                for (int j = 0; j < lineCount; ++j) {
                    Font2.drawSmallText(g, it.lines[j], x + 23,
                            y + 5, this.questColors[it.value >> 1], 6);
                    y += 13;
                }

                y -= 13;
            }

            // Separator
            g.setColor(PanelPainter.borderColor);
            g.drawRect(x + 5, y + 17, width, 0);
            y += 25;
        }

    }

    private void paintChat(Graphics g) {
        GameCanvas.background.drawTabBar(g, panelX, panelY, panelWidth, panelHeight);

        GameCanvas.background.drawTiledBackground(g, panelX, panelY, panelWidth, panelHeight);

        for (byte i = 0; i < 5; ++i) {
            if (i != this.tabIndex) {
                // draw unselected tab
                g.setColor(13812886);
                g.fillRect(panelX + 2 + i * 41, panelY + 21, 41, 15);
            }

            g.setColor(14408732);

            if (this.chatTabs[i].cost == 1) {
                g.fillRect(panelX + 2 + i * 41, panelY + 21, 41, 15);
            }

            //draw icon tab
            GameResources.functionIconSprite.drawFrame(i + 4, panelX + 22 + i * 41,
                    panelY + 28, 0, 3, g);

            if (i != this.tabIndex) {
                g.setColor(PanelPainter.borderColor);
                g.drawRect(panelX + 2 + i * 41, panelY + 21, 41, 15);
            }
        }

        GameCanvas.background.drawTitleBar(g, GameResources.chatChannels[this.tabIndex], panelX + (panelWidth >> 1), panelY + 3,
                this.cellSize == -1 ? 1 : -1);

        // Info box border
        g.setColor(PanelPainter.borderColor);
        g.drawRect(panelX + 1, panelY + 38, panelWidth - 3, panelHeight - 38);

        // Bottom bar
        g.drawRect(panelX + 1, panelY + panelHeight - 20, panelWidth - 3, 18);
        this.chatInput.render(g);

        switch (this.tabIndex) {
            case 0:
            case 1:
            case 2:
            case 4: {
                int textX = panelX + 10;
                int textY = panelY + 45;
                g.setClip(textX, textY, panelWidth - 20, panelHeight - 73);
                g.translate(0, -ScrollList.getInstance().scrollPos);
                if (this.chatTabs[this.tabIndex].children.size() > 0) {
                    for (int i = 0; i < this.chatTabs[this.tabIndex].children.size(); i++) {
                        Font2.drawSmallText(g, this.chatTabs[this.tabIndex].children.elementAt(i).toString(), textX, textY + i * 14, 0, 0);
                    }
                }
                return;
            }
            case 3: {
                int textX = panelX + 10;
                int textY = panelY + 58;
                g.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);

                // Border around the sub-tab headers
                if (this.chatTabs[this.tabIndex].children.size() > 0) {
                    g.setColor(PanelPainter.borderColor);
                    g.drawRect(panelX + 1, panelY + 38, panelWidth - 3, 16);
                }

                int posX = 0;

                // Sub-tab headers
                for (int i = this.rangeStart; i < this.rangeEnd; ++i) {
                    TreeNode node = (TreeNode) this.chatTabs[this.tabIndex].children.elementAt(i);

                    if (i != this.selection) {
                        g.setColor(node.cost == 1 ? 14408732 : 13812886);
                        g.fillRect(panelX + 1 + posX, panelY + 38, node.type - 1, 16);
                        g.setColor(PanelPainter.borderColor);
                        g.drawRect(panelX + 1 + posX, panelY + 38, node.type - 1, 16);
                    } else if (this.cellSize == 1) {
                        GameCanvas.background.drawRoundedFrame(g, panelX + 2 + posX, panelY + 39, node.type - 3, 14);
                    }

                    Font2.drawSmallText(g, (node.type < 52) ? new StringBuffer(String.valueOf(node.label.substring(0, 2))).append("..").toString() : node.label, panelX + 2 + posX + (node.type >> 1), panelY + 47, 0, 3);
                    posX += node.type;
                }
                g.setClip(textX, textY, panelWidth - 20, panelHeight - 84);
                g.translate(0, -ScrollList.getInstance().scrollPos);
                // Lines of the selected sub-tab
                if (this.selection < this.chatTabs[this.tabIndex].children.size()) {
                    TreeNode node = (TreeNode) this.chatTabs[this.tabIndex].children.elementAt(this.selection);
                    for (int i = 0; i < node.children.size(); i++) {
                        Font2.drawSmallText(g, node.children.elementAt(i).toString(), textX, textY + i * 14, 0, 0);
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    // Picks the visible header range and shares the panel width among the headers
    private void layoutTabs(Vector nodes) {
        int size = nodes.size();
        this.rangeStart = this.selection;
        this.rangeEnd = this.rangeStart + 5;
        if (this.rangeEnd > size) {
            this.rangeEnd = size;
            this.rangeStart = this.rangeEnd - 5;
            if (this.rangeStart < 0) {
                this.rangeStart = 0;
            }
        }

        int count;
        if ((count = nodes.size()) < 4) {
            for (byte i = 0; i < count; i++) {
                ((TreeNode) nodes.elementAt(i)).type = (panelWidth - 3) / count;
            }
            ((TreeNode) nodes.lastElement()).type += (panelWidth - 3) % count;
            return;
        }

        // The selected header is wide, the others share the rest
        ((TreeNode) nodes.elementAt(this.selection)).type = 52;
        int otherWidth = panelWidth - 55 >> 2;
        for (int i = this.rangeStart; i < this.rangeEnd; i++) {
            if (i != this.selection) {
                ((TreeNode) nodes.elementAt(i)).type = otherWidth;
            }
        }
        int remainder = (panelWidth - 55) % 4;
        for (byte i = 0; i < remainder; i++) {
            ((TreeNode) nodes.elementAt(i + this.rangeStart)).type++;
        }
    }

    private void drawHud(Graphics graphics)
    {
        if (!GameCanvas.menu.visible && GameCanvas.overlay == null)
        {
            graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());

            if (GameCanvas.hasPointerEvents)
            {
                final int width = GameResources.keyDirectionImage.getWidth();
                final int height = GameResources.keyDirectionImage.getHeight();
                dpadCenterButton.draw(graphics);
                graphics.drawImage(GameResources.keyHelpImage, dpadCenterButton.x, dpadCenterButton.y, 3);
                dpadUpButton.draw(graphics);
                graphics.drawRegion(GameResources.keyDirectionImage, 0, 0, width, height, 6, dpadUpButton.x, dpadUpButton.y, 3);
                dpadDownButton.draw(graphics);
                graphics.drawRegion(GameResources.keyDirectionImage, 0, 0, width, height, 5, dpadDownButton.x, dpadDownButton.y, 3);
                dpadLeftButton.draw(graphics);
                graphics.drawRegion(GameResources.keyDirectionImage, 0, 0, width, height, 2, dpadLeftButton.x, dpadLeftButton.y, 3);
                dpadRightButton.draw(graphics);
                graphics.drawImage(GameResources.keyDirectionImage, dpadRightButton.x, dpadRightButton.y, 3);
                chatButton.draw(graphics);
                menuButton.draw(graphics);
                graphics.drawRegion(GameResources.keyDirectionImage, 0, 0, width, height, 2, softRightButton.x, softRightButton.y, 3);
                graphics.drawImage(GameResources.keyDirectionImage, softRightButton.x, softRightButton.y, 3);
                softRightButton.draw(graphics);

                for (int length = actionButtons.length, i = 0; i < length; ++i)
                {
                    actionButtons[i].draw(graphics);

                    if (quickSlots[i] != -1)
                    {
                        // values below 50 are skill slots, the rest are inventory slots offset by 50
                        if (quickSlots[i] < 50)
                        {
                            if (quickSlots[i] < getInstance().skills.length && getInstance().skills[quickSlots[i]].slot != -1)
                            {
                                ImageBank.drawSprite(graphics, getInstance().skills[quickSlots[i]].iconId, actionButtons[i].x, actionButtons[i].y, 0, 3);

                                if (getInstance().skills[quickSlots[i]].cooldownStart > 0L)
                                {
                                    int fill = 12;

                                    if (getInstance().skills[quickSlots[i]].cooldown > 0)
                                    {
                                        fill = 12 - (12 * getInstance().skills[quickSlots[i]].cooldownElapsed) / (getInstance().skills[quickSlots[i]].cooldown * 1000);
                                    }

                                    for (byte dot = 0; dot < fill; ++dot)
                                    {
                                        graphics.drawImage(GameResources.bladeImage, actionButtons[i].x - 6, actionButtons[i].y + 5 - dot, 0);
                                    }
                                }
                            }
                            else
                            {
                                quickSlots[i] = -1;
                            }
                        }
                        else if (Character.getInstance().inventory != null)
                        {
                            if (quickSlots[i] - 50 < Character.getInstance().inventory.length && Character.getInstance().inventory[quickSlots[i] - 50].itemId != -1)
                            {
                                ImageBank.drawSprite(graphics, Character.getInstance().inventory[quickSlots[i] - 50].imageId, actionButtons[i].x, actionButtons[i].y, 0, 3);

                                if (Character.getInstance().inventory[quickSlots[i] - 50].amount > 1)
                                {
                                    Font2.drawOutlinedText(graphics, (new StringBuffer()).append(Character.getInstance().inventory[quickSlots[i] - 50].amount).toString(), actionButtons[i].x + 10, actionButtons[i].y + 10, 16119814, 0, 40);
                                }

                                if (Character.getInstance().inventory[quickSlots[i] - 50].bonus > 0L && Character.getInstance().inventory[quickSlots[i] - 50].duration > 0)
                                {
                                    int fill = 12 - (12 * Character.getInstance().inventory[quickSlots[i] - 50].socket) / (Character.getInstance().inventory[quickSlots[i] - 50].duration * 1000);

                                    for (byte dot = 0; dot < fill; ++dot)
                                    {
                                        graphics.drawImage(GameResources.bladeImage, actionButtons[i].x - 6, actionButtons[i].y + 5 - dot, 0);
                                    }
                                }
                            }
                            else
                            {
                                quickSlots[i] = -1;
                            }
                        }
                    }
                }
            }
            else
            {
                GameResources.skillSlotSprite.drawFrame(2, Screen.centerX - 51, Screen.screenHeight - 3 - PanelPainter.bottomInset, 0, 40, graphics);
                GameResources.skillSlotSprite.drawFrame(1, Screen.centerX + 51, Screen.screenHeight - 3 - PanelPainter.bottomInset, 0, 36, graphics);
                graphics.setColor(14408732);

                for (byte index = 0; index < 6; ++index)
                {
                    GameResources.skillSlotSprite.drawFrame(0, Screen.centerX - 51 + (index * 17), Screen.screenHeight - 3 - PanelPainter.bottomInset, 0, 36, graphics);
                    Font2.numberFont.drawString(graphics, (new StringBuffer()).append(index + 1).toString(), Screen.centerX - 51 + (index * 17) + 6, Screen.screenHeight + 2 - GameResources.skillSlotSprite.frameHeight - PanelPainter.bottomInset, 3);

                    if (quickSlots[index] != -1)
                    {
                        if (quickSlots[index] < 50)
                        {
                            if (quickSlots[index] < getInstance().skills.length && getInstance().skills[quickSlots[index]].slot != -1)
                            {
                                ImageBank.drawSprite(graphics, getInstance().skills[quickSlots[index]].iconId, Screen.centerX - 49 + (index * 17), Screen.screenHeight - 6 - PanelPainter.bottomInset, 0, 36);

                                if (getInstance().skills[quickSlots[index]].cooldownStart > 0L)
                                {
                                    int fill = 12;

                                    if (getInstance().skills[quickSlots[index]].cooldown > 0)
                                    {
                                        fill = 12 - (12 * getInstance().skills[quickSlots[index]].cooldownElapsed) / (getInstance().skills[quickSlots[index]].cooldown * 1000);
                                    }

                                    for (byte dot = 0; dot < fill; ++dot)
                                    {
                                        graphics.drawImage(GameResources.bladeImage, Screen.centerX - 49 + (index * 17), Screen.screenHeight - 8 - dot - PanelPainter.bottomInset, 0);
                                    }
                                }
                            }
                            else
                            {
                                quickSlots[index] = -1;
                            }
                        }
                        else if (Character.getInstance().inventory != null)
                        {
                            if (quickSlots[index] - 50 < Character.getInstance().inventory.length && Character.getInstance().inventory[quickSlots[index] - 50].itemId != -1)
                            {
                                ImageBank.drawSprite(graphics, Character.getInstance().inventory[quickSlots[index] - 50].imageId, Screen.centerX - 49 + (index * 17), Screen.screenHeight - 6 - PanelPainter.bottomInset, 0, 36);

                                if (Character.getInstance().inventory[quickSlots[index] - 50].amount > 1)
                                {
                                    Font2.drawOutlinedText(graphics, (new StringBuffer()).append(Character.getInstance().inventory[quickSlots[index] - 50].amount).toString(), Screen.centerX - 49 + (index * 17) + 13, Screen.screenHeight - 6 - PanelPainter.bottomInset, 16119814, 0, 40);
                                }

                                if (Character.getInstance().inventory[quickSlots[index] - 50].bonus > 0L && Character.getInstance().inventory[quickSlots[index] - 50].duration > 0)
                                {
                                    int fill = 12 - (12 * Character.getInstance().inventory[quickSlots[index] - 50].socket) / (Character.getInstance().inventory[quickSlots[index] - 50].duration * 1000);

                                    for (byte dot = 0; dot < fill; ++dot)
                                    {
                                        graphics.drawImage(GameResources.bladeImage, Screen.centerX - 49 + (index * 17), Screen.screenHeight - 8 - dot - PanelPainter.bottomInset, 0);
                                    }
                                }
                            }
                            else
                            {
                                quickSlots[index] = -1;
                            }
                        }
                    }
                }
            }

            final int barWidth = GameResources.skillSlotSprite.frameWidth * 6 - 4;
            final int barY = Screen.screenHeight - 4 - PanelPainter.bottomInset;
            graphics.setColor(0);
            graphics.drawRect(Screen.centerX - 50, barY - 1, barWidth + 1, 3);
            graphics.setColor(3947610);
            graphics.fillRect(Screen.centerX - 49, barY, barWidth, 2);
            graphics.setColor(14408732);
            graphics.fillRect(Screen.centerX - 49, barY, (Character.getInstance().experience * barWidth) / Character.getInstance().nextExp, 2);
            graphics.setColor(15920570);
            graphics.fillRect(0, Screen.screenHeight - PanelPainter.bottomInset, Screen.screenWidth, PanelPainter.bottomInset + 5);
            graphics.setColor(PanelPainter.frameColor);
            graphics.fillRect(0, Screen.screenHeight - PanelPainter.bottomInset, Screen.screenWidth, 1);
            Font2.drawText(graphics, (new StringBuffer()).append(TileMap.getInstance().mapName).append(": kv").append(GameCanvas.zoneId).toString(), 5, Screen.screenHeight - (PanelPainter.bottomInset >> 1), 0, 6);

            if (message != null)
            {
                final int textStart = 10 + Font2.defaultFont.getStringWidth((new StringBuffer()).append(TileMap.getInstance().mapName).append(": kv").append(GameCanvas.zoneId).toString());
                graphics.setClip(textStart, Screen.screenHeight - PanelPainter.bottomInset, Screen.screenWidth - textStart, PanelPainter.bottomInset);

                if (messageOffset > 0)
                {
                    Font2.drawSmallText(graphics, message, Screen.screenWidth - 5 - messageOffset, Screen.screenHeight - (PanelPainter.bottomInset >> 1), 0, 6);
                }
                else if (messageOffset < 0)
                {
                    Font2.drawSmallText(graphics, message, textStart, Screen.screenHeight - (PanelPainter.bottomInset >> 1), 0, 6);
                }
            }
        }
    }

    public static void selectTarget(int mode)
    {
        if (GameCanvas.currentScreen == instance && !GameCanvas.menu.visible)
        {
            if (pendingQuickSlot != -1 && Character.targetIndex != -1)
            {
                return;
            }

            if (mode == -1)
            {
                Character.targetIndex = -1;
                Particle.showFocus = true;
                Particle.setTarget(-1, -1);
                return;
            }

            Particle.showFocus = false;

            if (mode == 0)
            {
                nearbyTargets.removeAllElements();
            }

            int bestDistance = 100000;// find nearest

            if (mode == 2)
            {
                nearbyTargets.removeAllElements();
                targetCursor = Character.targetIndex;
            }

            Character.targetIndex = -1;

            if (mode != 1)
            {
                for (int i = 0; i < Character.entries.size(); ++i)
                {
                    ListEntry entry = (ListEntry) Character.entries.elementAt(i);
                    if (Character.getInstance().pkStatus == 1)
                    {
                        if (entry.entityType == 1)
                        {
                            continue;
                        }

                        if (entry.entityType == 0)
                        {
                            Character other = (Character) Character.entries.elementAt(i);
                            if (Character.getInstance().nameSprite == other.nameSprite && other.pkStatus == 1)
                            {
                                continue;
                            }
                        }
                    }
                    // only actors within the view ahead of the player and 32 pixels up or down
                    if (entry.worldX > (Character.getInstance().worldX - Screen.centerX) + (Screen.cameraLeadX * Character.getInstance().facing) && entry.worldX < (Character.getInstance().worldX + Screen.centerX) + (Screen.cameraLeadX * Character.getInstance().facing) && entry.worldY <= Character.getInstance().worldY + 32 && entry.worldY >= Character.getInstance().worldY - 32)
                    {
                        if (entry.entityType != 1 || monsters[entry.entityIndex].state != 6)
                        {// skip monsters in state 6
                            int distance = (Util.abs(entry.worldX - Character.getInstance().worldX) + Util.abs(entry.worldY - Character.getInstance().worldY)) >> 1;

                            if (mode == 2)
                            {
                                nearbyTargets.addElement((new StringBuffer()).append(i).toString());
                            }

                            if (distance < bestDistance)
                            {
                                bestDistance = distance;
                                Character.targetIndex = i;
                            }
                        }
                    }
                }
            }
            else
            {
                if (++targetCursor >= nearbyTargets.size())
                {
                    targetCursor = 0;
                }

                Character.targetIndex = Integer.parseInt(nearbyTargets.elementAt(targetCursor).toString());
            }

            if (mode == 2 && nearbyTargets.size() > 0)
            {
                if (Character.targetIndex != -1)
                {
                    if (targetCursor != Character.targetIndex)
                    {
                        targetCursor = nearbyTargets.indexOf((new StringBuffer()).append(Character.targetIndex).toString());
                    }
                    else
                    {
                        targetCursor = nearbyTargets.indexOf((new StringBuffer()).append(Character.targetIndex).toString()) + 1;
                    }
                }
                else
                {
                    targetCursor = 0;
                }

                if (targetCursor >= nearbyTargets.size())
                {
                    targetCursor = 0;
                }

                Character.targetIndex = Integer.parseInt(nearbyTargets.elementAt(targetCursor).toString());
            }
            // update the target marker
            if (Character.targetIndex != -1)
            {
                Particle.showFocus = true;
                Particle.setTarget(0, -1);
            }
        }
    }

    private void drawMapGrid(Graphics graphics)
    {
        if (mapIndex >= mapNodes.length)
        {
            return;
        }


        for (short col = 0; col < mapCols; ++col)
        {
            for (short row = 0; row < mapRows; ++row)
            {
                int tile;

                if ((tile = mapCells[row * mapCols + col] - 1) != -1)
                {
                    graphics.drawRegion(cellTileset, 0, tile * cellPixelSize, cellPixelSize, cellPixelSize, 0, mapOffsetX + col * cellPixelSize, mapOffsetY + row * cellPixelSize, 0);
                }
            }
        }

        graphics.setColor(14569794);
        graphics.drawLine(mapOffsetX + mapNodes[0][0], mapOffsetY + mapNodes[0][1], mapOffsetX + mapNodes[3][0], mapOffsetY + mapNodes[3][1]);
        graphics.drawLine(mapOffsetX + mapNodes[0][0], mapOffsetY + mapNodes[0][1], mapOffsetX + mapNodes[4][0], mapOffsetY + mapNodes[4][1]);
        graphics.drawLine(mapOffsetX + mapNodes[0][0], mapOffsetY + mapNodes[0][1], mapOffsetX + mapNodes[5][0], mapOffsetY + mapNodes[5][1]);
        graphics.drawLine(mapOffsetX + mapNodes[0][0], mapOffsetY + mapNodes[0][1], mapOffsetX + mapNodes[6][0], mapOffsetY + mapNodes[6][1]);
        graphics.drawLine(mapOffsetX + mapNodes[0][0], mapOffsetY + mapNodes[0][1], mapOffsetX + mapNodes[7][0], mapOffsetY + mapNodes[7][1]);
        graphics.drawLine(mapOffsetX + mapNodes[2][0], mapOffsetY + mapNodes[2][1], mapOffsetX + mapNodes[3][0], mapOffsetY + mapNodes[3][1]);
        graphics.drawLine(mapOffsetX + mapNodes[2][0], mapOffsetY + mapNodes[2][1], mapOffsetX + mapNodes[4][0], mapOffsetY + mapNodes[4][1]);
        graphics.drawLine(mapOffsetX + mapNodes[2][0], mapOffsetY + mapNodes[2][1], mapOffsetX + mapNodes[5][0], mapOffsetY + mapNodes[5][1]);
        graphics.drawLine(mapOffsetX + mapNodes[2][0], mapOffsetY + mapNodes[2][1], mapOffsetX + mapNodes[6][0], mapOffsetY + mapNodes[6][1]);
        graphics.drawLine(mapOffsetX + mapNodes[2][0], mapOffsetY + mapNodes[2][1], mapOffsetX + mapNodes[7][0], mapOffsetY + mapNodes[7][1]);
        graphics.drawLine(mapOffsetX + mapNodes[2][0], mapOffsetY + mapNodes[2][1], mapOffsetX + mapNodes[0][0], mapOffsetY + mapNodes[0][1]);
        graphics.drawLine(mapOffsetX + mapNodes[1][0], mapOffsetY + mapNodes[1][1], mapOffsetX + mapNodes[0][0], mapOffsetY + mapNodes[0][1]);
        graphics.drawLine(mapOffsetX + mapNodes[2][0], mapOffsetY + mapNodes[2][1], mapOffsetX + mapNodes[8][0], mapOffsetY + mapNodes[8][1]);
        graphics.drawLine(mapOffsetX + mapNodes[2][0], mapOffsetY + mapNodes[2][1], mapOffsetX + mapNodes[9][0], mapOffsetY + mapNodes[9][1]);

        if (TileMap.mapId == -1)
        {
            return;
        }

        if (Character.helmetSprite != -1)
        {
            ImageBank.drawSprite(graphics, Character.helmetSprite, mapOffsetX - 5 + mapNodes[mapIndex][0], mapOffsetY - 20 + mapNodes[mapIndex][1], 0, 0);
        }

        if (Character.weaponSprites[Character.getInstance().gender] != -1)
        {
            ImageBank.drawSprite(graphics, Character.weaponSprites[Character.getInstance().gender], (mapOffsetX - 5) + mapNodes[mapIndex][0] + Character.weaponOffsetX, (mapOffsetY - 20) + mapNodes[mapIndex][1] + 14 + Character.weaponOffsetY, 0, 0);
        }

        if (Character.getInstance().classId != -1)
        {
            ImageBank.drawSprite(graphics, Character.extraSprites[Character.getInstance().classId][0], (mapOffsetX - 5) + mapNodes[mapIndex][0] + Character.extraSprites[Character.getInstance().classId][1], (mapOffsetY - 20) + mapNodes[mapIndex][1] + 14 + Character.extraSprites[Character.getInstance().classId][2], 0, 0);
        }

        graphics.drawImage(GameResources.selectImage, cursorX, cursorY, 33);

        if (focusedNode != -1)
        {
            PanelPainter.drawShadowedText(graphics, mapNodeNames[mapNodes[focusedNode][2]], mapOffsetX + mapNodes[focusedNode][0] + 8, cursorY + 2, 17, 0, 16777215);
        }
    }

    private static void applyStatBonus(int stat, int amount)
    {
        switch (stat)
        {
            case 0:
                Character.getInstance().attack += amount * getInstance().statGains[0];
                break;
            case 1:
                Character.getInstance().defence += amount * getInstance().statGains[2];
                break;
            case 2:
                Character.getInstance().maxMp += amount * getInstance().statGains[1];
                break;
            case 3:
                Character.getInstance().maxHp += amount * getInstance().statGains[3];
                break;
            case 4:
                Character.getInstance().accuracy += amount * getInstance().statGains[4];
                Character.getInstance().dodge += amount * getInstance().statGains[5];
        }
    }

    public final void onLoadItemNguTranCac(DataInputStream stream)
    {
        try
        {
            // [byte pageCount], then records until the stream ends; each record
            // starts with a type byte that selects its field layout, and carries an
            // extra UTF and short when its category is not -1.
            pageCount = stream.readByte();
            cashShopItems = new ItemCard[40];

            for (short index = 0; index < cashShopItems.length; ++index)
            {
                cashShopItems[index] = new ItemCard();
            }

            int slot = 0;
            
            while (stream.available() > 0)
            {
                byte type;
                switch (type = stream.readByte())
                {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 5:
                    case 7:
                        cashShopItems[slot++].setGearData(stream.readShort(), stream.readUTF(), stream.readShort(), stream.readByte(), stream.readByte(), stream.readByte(), stream.readShort(), stream.readShort(), (short) 0, stream.readShort(), stream.readInt(), stream.readInt(), stream.readByte(), stream.readByte(), stream.readByte(), stream.readShort(), (byte) 0);
                        break;
                    case 4:
                        cashShopItems[slot++].initExtended(stream.readShort(), stream.readUTF(), (byte) 0, stream.readShort(), stream.readShort(), stream.readShort(), (short) 0, stream.readShort(), stream.readShort(), stream.readByte(), stream.readInt(), stream.readInt(), stream.readByte(), stream.readByte(), stream.readByte());
                        break;
                    case 6:
                        cashShopItems[slot++].initSimple(stream.readShort(), stream.readUTF(), stream.readByte(), stream.readShort(), stream.readByte(), stream.readInt(), stream.readInt(), (byte) 0);
                        break;
                    case 8:
                        cashShopItems[slot++].initBasic(stream.readShort(), stream.readUTF(), stream.readShort(), stream.readShort(), stream.readShort(), stream.readInt(), stream.readInt(), (byte) 1, stream.readByte());
                        break;
                    default:
                        break;
                }

                if (cashShopItems[slot - 1].category != -1)
                {
                    cashShopItems[slot - 1].setExtra(stream.readUTF(), stream.readShort());
                }
            }

            if (cashShopItems != null)
            {
                int cell = 0;

                // place the slots on a grid of 5 rows by 8 columns, 25 pixels apart
                for (byte row = 0; row < 5; ++row)
                {
                    for (byte col = 0; col < 8 && cell != cashShopItems.length; ++col)
                    {
                        cashShopItems[cell].posX = panelX + 6 + col * 25;
                        cashShopItems[cell].posY = panelY + 41 + row * 25;
                        cashShopItems[cell].buildLines();
                        cashShopItems[cell].iconId = cell++;

                        if (cell % 40 == 0)
                        {
                            row = 0;
                            col = -1;
                        }
                    }
                }
            }

            stream.close();
        }
        catch (Exception ex)
        {
            System.out.println("GameScr_onLoadItemNguTranCac: ERROR");
        }
    }

    public final void onLoadItemPet(DataInputStream stream)
    {
        try
        {
            // [byte pageCount], then records until the stream ends; each record
            // carries an extra UTF and short when its category is not -1.
            pageCount = stream.readByte();
            shopItems = new ItemCard[40];

            for (short index = 0; index < shopItems.length; ++index)
            {
                shopItems[index] = new ItemCard();
            }

            int slot = 0;

            while (stream.available() > 0)
            {
                shopItems[slot++].initSimple(stream.readShort(), stream.readUTF(), stream.readByte(), stream.readShort(), stream.readByte(), stream.readInt(), stream.readInt(), (byte) 0);

                if (shopItems[slot - 1].category != -1)
                {
                    shopItems[slot - 1].setExtra(stream.readUTF(), stream.readShort());
                }
            }

            layoutBagItems();
            stream.close();
        }
        catch (Exception ex)
        {
            System.out.println("GlobalMessageHandle_onLoadItem_Pet: ERROR");
        }
    }

    public final void onLoadItemItem(DataInputStream stream)
    {
        try
        {
            pageCount = stream.readByte();
            shopItems = new ItemCard[40];

            for (short index = 0; index < shopItems.length; ++index)
            {
                shopItems[index] = new ItemCard();
            }

            int slot = 0;

            while (stream.available() > 0)
            {
                shopItems[slot++].initBasic(stream.readShort(), stream.readUTF(), stream.readShort(), stream.readShort(), stream.readShort(), stream.readInt(), stream.readInt(), (byte) 1, stream.readByte());

                if (shopItems[slot - 1].category != -1)
                {
                    shopItems[slot - 1].setExtra(stream.readUTF(), stream.readShort());
                }
            }

            layoutBagItems();
            stream.close();
        }
        catch (Exception ex)
        {
            System.out.println("GlobalMessageHandle_onLoadItem_Item: ERROR");
        }
    }

    public final void onLoadItemVuKhi(DataInputStream stream)
    {
        try
        {
            // weapons
            pageCount = stream.readByte();
            shopItems = new ItemCard[40];

            for (short index = 0; index < shopItems.length; ++index)
            {
                shopItems[index] = new ItemCard();
            }

            int slot = 0;

            while (stream.available() > 0)
            {
                shopItems[slot++].initExtended(stream.readShort(), stream.readUTF(), (byte) 0, stream.readShort(), stream.readShort(), stream.readShort(), (short) 0, stream.readShort(), stream.readShort(), stream.readByte(), stream.readInt(), stream.readInt(), stream.readByte(), stream.readByte(), stream.readByte());
                shopItems[slot - 1].durability[0] = shopItems[slot - 1].durability[1];

                if (shopItems[slot - 1].category != -1)
                {
                    shopItems[slot - 1].setExtra(stream.readUTF(), stream.readShort());
                }
            }

            layoutBagItems();
            stream.close();
        }
        catch (Exception ex)
        {
            System.out.println("GameScr_onLoadItemVuKhi: ERROR");
        }
    }

    private void paintState(Graphics graphics) {
        Util.resetClip(graphics);
        switch (screenState) {
            case 0:
                GameCanvas.background.drawTabBar(graphics, panelX, panelY, panelWidth, panelHeight);
                GameCanvas.background.drawTitleBar(graphics, GameResources.characterTabs[tabIndex], panelX + (panelWidth >> 1), panelY + 5, selection == -1 ? 1 : -1);
                graphics.drawImage(GameResources.arrowImage, panelX + (panelWidth >> 1) - 50 + (GameCanvas.frameCounter % 10 > 4 ? 2 : 0), panelY + 13, 10);
                graphics.drawRegion(GameResources.arrowImage, 0, 0, GameResources.arrowImage.getWidth(), GameResources.arrowImage.getHeight(), 2, panelX + (panelWidth >> 1) + 50 - (GameCanvas.frameCounter % 10 > 4 ? 2 : 0), panelY + 13, 6);
                switch (tabIndex) {
                    case 0:
                        Character.getInstance().drawEquipPanel(graphics, panelX, panelY, panelWidth, panelHeight);
                        return;
                    case 1:
                        // Character stats and stat point allocation
                        int panelTop = panelY - 10;
                        int sliderTop = panelHeight - 10 - 62;
                        graphics.setColor(PanelPainter.borderColor);
                        graphics.drawRect(panelX + 1, panelTop + 36, panelWidth - 3, 125);
                        graphics.setColor(PanelPainter.frameColor);
                        byte row = 0;
                        while (row < 4) {
                            GameResources.functionIconSpriteAlt.drawFrame(8 + row, panelX + 10, panelTop + 45 + row * 23, 0, 0, graphics);
                            GameResources.functionIconSpriteAlt.drawFrame(13 + row, panelX + 10 + (panelWidth - 20 >> 1), panelTop + 45 + row * 23, 0, 0, graphics);
                            row = (byte) (row + 1);
                        }
                        GameResources.functionIconSpriteAlt.drawFrame(12, panelX + 10, panelTop + 137, 0, 0, graphics);
                        GameResources.functionIconSpriteAlt.drawFrame(29, panelX + 10 + (panelWidth - 20 >> 1), panelTop + 137, 0, 0, graphics);
                        Font2.drawSmallText(graphics, new StringBuffer(String.valueOf(Character.getInstance().attack)).toString(), panelX + 28, panelTop + 45 + 6, 0, 6);
                        Font2.drawSmallText(graphics, new StringBuffer(String.valueOf(Character.getInstance().defence)).append(" ").toString(), panelX + 28, panelTop + 45 + 23 + 6, 0, 6);
                        Font2.drawSmallText(graphics, new StringBuffer(String.valueOf(Character.getInstance().dodge)).append(" ").toString(), panelX + 28, panelTop + 45 + 46 + 6, 0, 6);
                        Font2.drawSmallText(graphics, new StringBuffer(String.valueOf(Character.getInstance().hp)).append("/").append(Character.getInstance().maxHp).toString(), panelX + 28, panelTop + 45 + 69 + 6, 0, 6);
                        Font2.drawSmallText(graphics, new StringBuffer(String.valueOf(Character.getInstance().mp)).append("/").append(Character.getInstance().maxMp).toString(), panelX + 28, panelTop + 45 + 92 + 6, 0, 6);
                        Font2.drawSmallText(graphics, new StringBuffer(String.valueOf(Character.getInstance().walkSpeed)).toString(), panelX + 28 + (panelWidth - 20 >> 1), panelTop + 45 + 6, 0, 6);
                        Font2.drawSmallText(graphics, new StringBuffer(String.valueOf(Character.getInstance().accuracy)).toString(), panelX + 28 + (panelWidth - 20 >> 1), panelTop + 45 + 23 + 6, 0, 6);
                        Font2.drawSmallText(graphics, new StringBuffer(String.valueOf(Character.getInstance().maxMana)).toString(), panelX + 28 + (panelWidth - 20 >> 1), panelTop + 45 + 46 + 6, 0, 6);
                        Font2.drawSmallText(graphics, new StringBuffer(String.valueOf(Character.getInstance().manaPoints)).toString(), panelX + 28 + (panelWidth - 20 >> 1), panelTop + 45 + 69 + 6, 0, 6);
                        int xpPercent = Character.getInstance().experience * 100 / Character.getInstance().nextExp;
                        int xpDecimal = ((Character.getInstance().experience - (Character.getInstance().nextExp * xpPercent) / 100) * 10) / ((Character.getInstance().nextExp / 100) + (Character.getInstance().nextExp % 100 >= 50 ? 1 : 0));
                        Font2.drawSmallText(graphics, new StringBuffer(String.valueOf(xpPercent)).append(".").append(Util.abs(xpDecimal)).append("%").toString(), panelX + 28 + (panelWidth - 20 >> 1), panelTop + 45 + 92 + 6, 0, 6);
                        int sliderSpacing = (panelWidth - 20 - 24) >> 2;
                        GameCanvas.background.drawFramedBox(graphics, panelX, panelTop + sliderTop - 28, panelWidth, 108);
                        GameResources.functionIconSpriteAlt.drawFrame(8, panelX + 24, panelTop + sliderTop - 25 + 22, 0, 3, graphics);
                        GameResources.functionIconSpriteAlt.drawFrame(9, (panelX + 24) + (sliderSpacing * 1), panelTop + sliderTop - 25 + 22, 0, 3, graphics);
                        GameResources.functionIconSpriteAlt.drawFrame(12, (panelX + 24) + (sliderSpacing * 2), panelTop + sliderTop - 25 + 22, 0, 3, graphics);
                        GameResources.functionIconSpriteAlt.drawFrame(11, (panelX + 24) + (sliderSpacing * 3), panelTop + sliderTop - 25 + 22, 0, 3, graphics);
                        GameResources.functionIconSpriteAlt.drawFrame(21, (panelX + 24) + (sliderSpacing * 4), panelTop + sliderTop - 25 + 22, 0, 3, graphics);
                        byte slot = 0;
                        while (slot < 5) {
                            graphics.setColor(PanelPainter.borderColor);
                            graphics.drawRect(panelX + 14 + (slot * sliderSpacing), panelTop + sliderTop + 24 - 5, 20, 20);
                            Font2.drawSmallText(graphics, new StringBuffer(String.valueOf(getInstance().allocations[slot][0])).toString(), panelX + 12 + (slot * sliderSpacing) + 12, panelTop + sliderTop + 24 + 5 - 12 + 12, selection - 5 == slot ? 2334210 : PanelPainter.textColor, 3);
                            slot = (byte) (slot + 1);
                        }
                        if (selection >= 0) {
                            if (selection < 5) {
                                GameCanvas.background.drawRoundedFrame(graphics, (panelX + 18) + (selection * sliderSpacing), panelTop + sliderTop - 10, 14, 14);
                            } else {
                                GameCanvas.background.drawRoundedFrame(graphics, (panelX + 14) + ((selection - 5) * sliderSpacing), panelTop + sliderTop + 24 - 5, 21, 21);
                                graphics.drawImage(GameResources.arrowImage, ((panelX + 15) + ((selection - 5) * sliderSpacing)) - 2, panelTop + sliderTop + 24 - 5 + 12, 10);
                                graphics.drawRegion(GameResources.arrowImage, 0, 0, GameResources.arrowImage.getWidth(), GameResources.arrowImage.getHeight(), 2, ((panelX + 14) + ((selection - 5) * sliderSpacing)) + 20 + 2, panelTop + sliderTop + 24 - 5 + 12, 6);
                            }
                        }
                        GameCanvas.background.drawTitleBar(graphics, new StringBuffer(String.valueOf(potentialPoints[0])).toString(), panelX + (panelWidth >> 1), panelTop + panelHeight - 15, 2334210);
                        if (statTooltipVisible) {
                            int tipWidth = Font2.smallFont.getStringWidth(GameResources.statDescriptions[selection][0]) + 10;
                            int tipHeight = (GameResources.statDescriptions[selection].length * 15) + 35;
                            int tipY = panelTop + sliderTop - tipHeight;
                            int tipX = (panelX + 9 + (selection * sliderSpacing)) - (tipWidth >> 1);
                            if (tipX < 0) {
                                tipX = 0;
                            }
                            if (tipX + tipWidth > Screen.screenWidth) {
                                tipX = Screen.screenWidth - tipWidth;
                            }
                            GameCanvas.background.drawListBox(graphics, tipX, tipY, tipWidth, tipHeight, GameResources.statNames[selection], GameResources.statDescriptions[selection]);
                            return;
                        }
                        return;
                    case 2:
                        paintSkillTree(graphics, panelX, panelY, panelWidth, panelHeight);
                        return;
                    case 3:
                        paintQuestList(graphics, panelX, panelY, panelWidth, panelHeight);
                        return;
                    default:
                        return;
                }
            case 1:
                return;
            case 2:
                paintChat(graphics);
                return;
            case 3:
                drawMapGrid(graphics);
                return;
            case 4:
                paintFriends(graphics);
                return;
            case 5:
                paintGuild(graphics);
                return;
            case 6:
                paintTrade(graphics);
                return;
            case 7:
                GameCanvas.background.drawTabBar(graphics, panelX, panelY, panelWidth, panelHeight);
                GameCanvas.background.drawTitleBar(graphics, GameResources.characterTabs[tabIndex], panelX + (panelWidth >> 1), panelY + 5, selection == -1 ? 1 : -1);
                viewedPlayer.drawEquipPanel(graphics, panelX, panelY, panelWidth, panelHeight);
                return;
            case 8:
                GameCanvas.background.drawFramedBox(graphics, Screen.centerX - 80, Screen.centerY - 50, 160, 80);
                Font2.drawText(graphics, "Đăng ký thành lập đoàn", Screen.centerX, (Screen.centerY - 50) + 10, 0, 17);
                Font2.drawSmallText(graphics, "Tên đoàn: ", Screen.centerX - 70, clanNameField.y, 0, 6);
                Font2.drawSmallText(graphics, "Slogan: ", Screen.centerX - 70, sloganField.y, 0, 6);
                clanNameField.render(graphics);
                sloganField.render(graphics);
                return;
            case 9:
                GameCanvas.background.drawTabBar(graphics, panelX, panelY, panelWidth, panelHeight);
                GameCanvas.background.drawTiledBackground(graphics, panelX, panelY, panelWidth, panelHeight);
                GameCanvas.background.drawTitleBar(graphics, "Tin nhắn", panelX + (panelWidth >> 1), panelY + 3, -1);
                graphics.setColor(PanelPainter.borderColor);
                graphics.drawRect(panelX + 1, panelY + 38, panelWidth - 3, panelHeight - 40);
                int colWidth = (panelWidth - 3) / 2;
                byte tab = 0;
                while (tab < inboxLists.length) {
                    if (tab != tabIndex) {
                        graphics.setColor(13812886);
                        graphics.fillRect(panelX + 1 + (tab * colWidth), panelY + 19, colWidth + 1, 16);
                        graphics.setColor(PanelPainter.borderColor);
                        graphics.drawRect(panelX + 1 + (tab * colWidth), panelY + 19, colWidth + 1, 16);
                    }
                    Font2.drawSmallText(graphics, GameResources.adminTabs[tab], panelX + 1 + (tab * colWidth) + (colWidth >> 1), panelY + 19 + 8, 0, 3);
                    tab = (byte) (tab + 1);
                }
                int yOffset = 0;
                graphics.setClip(panelX + 5, panelY + 43, panelWidth - 10, panelHeight - 50);
                int entry = 0;
                while (entry < inboxLists[tabIndex].size()) {
                    String[] mailLines = tabIndex == 0 ? (String[]) inboxLists[tabIndex].elementAt(entry) : (String[]) ((TreeNode) inboxLists[tabIndex].elementAt(entry)).children.firstElement();
                    if (selection == entry) {
                        GameCanvas.background.fillPanel(graphics, panelX, panelY + 47 + yOffset, panelWidth, (mailLines.length * 13) + 6);
                    }
                    for (int line = 0; line < mailLines.length; line++) {
                        Font2.drawSmallText(graphics, mailLines[line], panelX + 10, panelY + 50 + yOffset + (line * 13), 0, 0);
                    }
                    yOffset += mailLines.length * 15;
                    entry = entry + 1;
                }
                return;
            case 10:
                paintGuide(graphics);
                return;
            case 11:
                paintSettings(graphics);
                return;
            case 12:
                GameCanvas.background.drawTabBar(graphics, panelX, panelY, panelWidth, panelHeight);
                GameCanvas.background.drawTiledBackground(graphics, panelX, panelY, panelWidth, panelHeight);
                GameCanvas.background.drawTitleBar(graphics, GameResources.characterTabs[0], panelX + (panelWidth >> 1), panelY + 2, selection == -1 ? 1 : -1);
                Character.getInstance().drawEquipPanel(graphics, panelX, panelY, panelWidth, panelHeight);
                return;
            case 13:
                paintCashShop(graphics);
                return;
            case 14:
                paintTopUp(graphics);
                return;
            case 15:
                paintSkills(graphics);
                return;
            case 17:
                TileMap.drawMinimap(graphics);
                return;
            case 18:
                GameCanvas.background.drawTabBar(graphics, panelX, panelY, panelWidth, panelHeight);
                GameCanvas.background.drawTiledBackground(graphics, panelX, panelY, panelWidth, panelHeight);
                GameCanvas.background.drawTitleBar(graphics, screenState == 18 ? "Lựa chọn vũ khí cường hóa" : "Lựa chọn y trang cường hóa", panelX + (panelWidth >> 1), panelY + 2, selection == -1 ? 1 : -1);
                Character.getInstance().drawEquipPanel(graphics, panelX, panelY, panelWidth, panelHeight);
                return;
            case 19:
                paintRankings(graphics);
                return;
            case 20:
                GameCanvas.background.drawTabBar(graphics, boxX, boxY - 20, boxWidth, boxHeight + 40);
                GameCanvas.background.drawTitleBar(graphics, "Đổi Ngũ Kỳ Bối", Screen.centerX, boxY - 10, -1);
                GameResources.statusSprite.drawFrame(0, (Screen.centerX - (Font2.smallFont.getStringWidth(new StringBuffer(String.valueOf(Character.getInstance().currencies[1])).toString()) >> 1)) - 4, boxY + 15, 0, 10, graphics);
                Font2.drawSmallText(graphics, new StringBuffer(String.valueOf(Character.getInstance().currencies[1])).toString(), Screen.centerX, boxY + 15, 0, 3);
                Font2.drawSmallText(graphics, "Số lượng: ", boxX + 10, boxY + 30, 0, 0);
                Font2.drawSmallText(graphics, "Vàng: ", boxX + 10, boxY + 55, 0, 0);
                Font2.drawSmallText(graphics, new StringBuffer(String.valueOf(quantity * 25)).toString(), boxX + 95, boxY + 55, 0, 5);
                exchangeInput.render(graphics);
                return;
            case 21:
                paintKillList(graphics);
                return;
            case 22:
                GameCanvas.background.drawTabBar(graphics, panelX, panelY, panelWidth, panelHeight);
                GameCanvas.background.drawTitleBar(graphics, "Chọn chiêu thức", panelX + (panelWidth >> 1), panelY + 5, selection == -1 ? 1 : -1);
                paintSkillTree(graphics, panelX, panelY, panelWidth, panelHeight);
                return;
            case 100:
                paintItems(graphics);
                return;
            default:
                return;
        }
    }

    public final void openStudyMenu() {
        setMode(15, 0);
        leftCommand = null;
        rightCommand = cmdClosePanel;
        centerCommand = new Command2("Học", 175, -1);
    }

    private void paintSkills(Graphics graphics) {
        GameCanvas.background.drawTabBar(graphics, panelX, panelY, panelWidth, panelHeight);
        GameCanvas.background.drawTiledBackground(graphics, panelX, panelY, panelWidth, panelHeight);
        GameCanvas.background.drawTitleBar(graphics, "Chiêu thức", panelX + (panelWidth >> 1), panelY + 2, selection == -1 ? 1 : -1);
        GameCanvas.background.drawFramedBox(graphics, panelX, panelY + 22, panelWidth, panelHeight - 22);
        graphics.setColor(10768911);
        graphics.drawRect(panelX + 17 + 9, panelY + 31 + 7, (panelWidth - 34) - 36 >> 1, 0);
        graphics.drawRect(panelX + (panelWidth >> 1) + 9, panelY + 31 + 7, (panelWidth - 34) - 36 >> 1, 0);
        graphics.drawRect(panelX + 17 + 9, panelY + 31 + 7, 0, 15);
        graphics.drawRect(panelX + (panelWidth >> 1), panelY + 41 + 7, 0, 5);
        graphics.drawRect((panelX + panelWidth) - 17 - 9, panelY + 31 + 7, 0, 15);
        if (Character.getInstance().classId != 5) {
            GameResources.functionIconSpriteAlt.drawFrame(22 + Character.getInstance().classId, (panelX + (panelWidth >> 1)) - 7, panelY + 31, 0, 0, graphics);
        }
        if (learnableSkills == null || learnableSkills.length == 0) {
            return;
        }
        int length = learnableSkills.length;
        byte slot = 0;
        while (slot < length) {
            if (learnableSkills[slot] != null) {
                learnableSkills[slot].drawSlot(graphics);
            }
            slot = (byte) (slot + 1);
        }
        if (selection != -1 && learnableSkills[selection] != null) {
            GameCanvas.background.drawRoundedFrame(graphics, learnableSkills[selection].posX, learnableSkills[selection].posY, 24, 24);
            learnableSkills[selection].drawTooltip(graphics);
        }
    }

    public final void initGuildForm() {
        clanNameField = new Action();
        clanNameField.width = 90;
        clanNameField.height = 16;
        clanNameField.x = Screen.centerX - 20;
        clanNameField.y = Screen.centerY - 10;
        sloganField = new Action();
        sloganField.width = 90;
        sloganField.height = 16;
        sloganField.x = Screen.centerX - 20;
        sloganField.y = Screen.centerY + 8;
        clanNameField.focused = true;
        screenState = 8;
        rightCommand = clanNameField.command;
        leftCommand = cmdClosePanel;
        centerCommand = new Command2(0, 176, -1);
    }

    // Lays out slots in three rank columns, remaps channel slots to the new order, then regroups the slots by rank
    public static void arrangeSkills() {
        if (getInstance().skills == null) {
            return;
        }
        byte[] slotCounts = new byte[3];
        int length = getInstance().skills.length;
        for (int i = 0; i < length; i++) {
            getInstance().skills[i].weight = slotCounts[getInstance().skills[i].rank == 3 ? 2 : getInstance().skills[i].rank]++;
            getInstance().skills[i].posX = panelX + 15 + ((getInstance().skills[i].rank == 3 ? 2 : getInstance().skills[i].rank) * 78) + 1;
            getInstance().skills[i].posY = panelY + 48 + (getInstance().skills[i].weight * 27);
            getInstance().skills[i].layout();
        }
        byte group = 0;
        while (group < 3) {
            SkillSlot.buffer[group] = slotCounts[group];
            group = (byte) (group + 1);
        }
        for (int key = 0; key < getInstance().quickSlots.length; key++) {
            if (getInstance().quickSlots[key] >= 0 && getInstance().quickSlots[key] < getInstance().skills.length) {
                int rank = getInstance().skills[getInstance().quickSlots[key]].rank;
                switch (rank == 3 ? 2 : rank) {
                    case 0:
                        getInstance().quickSlots[key] = getInstance().skills[getInstance().quickSlots[key]].weight;
                        break;
                    case 1:
                        getInstance().quickSlots[key] = getInstance().skills[getInstance().quickSlots[key]].weight + SkillSlot.buffer[0];
                        break;
                    case 2:
                        getInstance().quickSlots[key] = (getInstance().skills[getInstance().quickSlots[key]].weight + SkillSlot.buffer[0]) + SkillSlot.buffer[1];
                        break;
                }
                Camera.getInstance().sendQuickSlot(key, getInstance().quickSlots[key]);
            }
        }
        SkillSlot[] sorted = new SkillSlot[length];
        int counter = 0;
        for (int i = 0; i < length; i++) {
            if (getInstance().skills[i].rank <= 0) {
                sorted[counter] = getInstance().skills[i].copy();
                sorted[counter].posX = getInstance().skills[i].posX;
                sorted[counter].posY = getInstance().skills[i].posY;
                counter++;
            }
        }
        for (int i = 0; i < length; i++) {
            if (getInstance().skills[i].rank == 1) {
                sorted[counter] = getInstance().skills[i].copy();
                sorted[counter].posX = getInstance().skills[i].posX;
                sorted[counter].posY = getInstance().skills[i].posY;
                counter++;
            }
        }
        for (int i = 0; i < length; i++) {
            if (getInstance().skills[i].rank >= 2) {
                sorted[counter] = getInstance().skills[i].copy();
                sorted[counter].posX = getInstance().skills[i].posX;
                sorted[counter].posY = getInstance().skills[i].posY;
                counter++;
            }
        }
        for (int i = 0; i < length; i++) {
            getInstance().skills[i] = sorted[i].copy();
            getInstance().skills[i].posX = sorted[i].posX;
            getInstance().skills[i].posY = sorted[i].posY;
            getInstance().skills[i].layout();
        }
    }

    public static void arrangeLearnableSkills() {
        if (learnableSkills == null) {
            return;
        }
        byte[] slotCounts = new byte[3];
        int length = learnableSkills.length;
        for (int i = 0; i < length; i++) {
            learnableSkills[i].weight = slotCounts[learnableSkills[i].rank == 3 ? 2 : learnableSkills[i].rank]++;
            learnableSkills[i].posX = panelX + 15 + ((learnableSkills[i].rank == 3 ? 2 : learnableSkills[i].rank) * 78) + 1;
            learnableSkills[i].posY = panelY + 48 + (learnableSkills[i].weight * 27);
            learnableSkills[i].layout();
        }
        byte group = 0;
        while (group < 3) {
            GameScreen.learnableRankCounts[group] = slotCounts[group];
            group = (byte) (group + 1);
        }
    }

    // Closes the first empty slot that is followed by a used one
    public static void removeEmptySlot() {
        if (Character.getInstance().opponentIds == null) {
            return;
        }
        byte first = 0;
        int capacity = Character.getInstance().opponentIds.length;
        while (first < capacity && (Character.getInstance().opponentIds[first] != -1 || first + 1 >= capacity || Character.getInstance().opponentIds[first + 1] == -1)) {
            if (first == capacity - 1) {
                return;
            }
            first++;
        }
        int i = first + 1;
        while (i < capacity) {
            Character.getInstance().opponentIds[i - 1] = Character.getInstance().opponentIds[i];
            i = i + 1;
        }
        Character.getInstance().opponentIds[capacity - 1] = -1;
    }

    public static Character findCharacter(int id) {
        if (id < 0) {
            return null;
        }
        if (id == Character.getInstance().ownerId) {
            return Character.getInstance();
        }
        for (int index = 0; index < players.size(); index++) {
            if (((Character) players.elementAt(index)).ownerId == id) {
                return (Character)players.elementAt(index);
            }
        }
        return null;
    }

    public static int indexOfSlot(int slotId) {
        if (getInstance().skills == null) {
            return -1;
        }
        int length = 0;
        if ((length = getInstance().skills.length) != 0 && slotId >= 0) {
            for (byte index = 0; index < length; ++index) {
                if (slotId == getInstance().skills[index].slot) {
                    return index;
                }
            }
            return -1;
        }
        return -1;
    }

    public static void resetMonster(int index) {
        monsters[index].state = 6;
        monsters[index].direction = index % 2 == 0 ? 1 : -1;
        // tile coordinates to pixels (32 px per tile)
        monsters[index].worldX = monsters[index].tileX << 5;
        monsters[index].worldY = monsters[index].tileY + 1 << 5;
        monsters[index].hp = monsters[index].templateId;
        int templateCount = MessageHandler.getInstance().monsterTemplates.length;
        for (int i = 0; i < templateCount; i++) {
            if (MessageHandler.getInstance().monsterTemplates[i].templateId != monsters[index].templateId) {
                continue;
            }
            monsters[index].speed = MessageHandler.getInstance().monsterTemplates[i].speed;
            return;
        }
    }

    public static void loadMonster(int index, int templateId) {
        int templateCount = MessageHandler.getInstance().monsterTemplates.length;
        for (int i = 0; i < templateCount; i++) {
            if (MessageHandler.getInstance().monsterTemplates[i].templateId != templateId) {
                continue;
            }
            monsters[index].worldX = monsters[index].tileX << 5;
            monsters[index].worldY = monsters[index].tileY + 1 << 5;
            monsters[index].images = new Image[MessageHandler.getInstance().monsterTemplates[i].images.length];
            int imageCount = monsters[index].images.length;
            for (int p = 0; p < imageCount; ++p) {
                monsters[index].images[p] = Image.createImage(MessageHandler.getInstance().monsterTemplates[i].images[p]);
            }
            monsters[index].bodyWidth = monsters[index].images[0].getWidth();
            monsters[index].bodyHeight = monsters[index].images[0].getHeight();
            monsters[index].entityType = 1;
            monsters[index].entityIndex = index;
            ListEntry.entries.addElement(monsters[index]);
            monsters[index].state = 0;
            monsters[index].stateTimer = Util.randomInt(0, 20);
            monsters[index].direction = index % 2 == 0 ? 1 : -1;
            monsters[index].pauseTimer = MessageHandler.getInstance().monsterTemplates[i].pauseTimer;
            monsters[index].name = MessageHandler.getInstance().monsterTemplates[i].name;
            monsters[index].templateId = MessageHandler.getInstance().monsterTemplates[i].templateId;
            monsters[index].hp = MessageHandler.getInstance().monsterTemplates[i].templateId;
            monsters[index].speed = MessageHandler.getInstance().monsterTemplates[i].speed;
            monsters[index].minX = MessageHandler.getInstance().monsterTemplates[i].minX;
            monsters[index].level = MessageHandler.getInstance().monsterTemplates[i].level;
            monsters[index].defense = MessageHandler.getInstance().monsterTemplates[i].defense;
            monsters[index].portraitX = MessageHandler.getInstance().monsterTemplates[i].portraitX;
            monsters[index].portraitY = MessageHandler.getInstance().monsterTemplates[i].portraitY;
            monsters[index].width = MessageHandler.getInstance().monsterTemplates[i].width;
            monsters[index].minX = monsters[index].worldX - (monsters[index].width << 5);
            monsters[index].maxX = monsters[index].worldX + (monsters[index].width << 5);
            monsters[index].walkFrames = new int[MessageHandler.getInstance().monsterTemplates[i].walkFrames.length];
            int walkFrameCount = monsters[index].walkFrames.length;
            for (int p = 0; p < walkFrameCount; ++p) {
                monsters[index].walkFrames[p] = MessageHandler.getInstance().monsterTemplates[i].walkFrames[p];
            }
            monsters[index].deathFrames = new int[MessageHandler.getInstance().monsterTemplates[i].deathFrames.length];
            int deathFrameCount = monsters[index].deathFrames.length;
            for (int p = 0; p < deathFrameCount; ++p) {
                monsters[index].deathFrames[p] = MessageHandler.getInstance().monsterTemplates[i].deathFrames[p];
            }
            return;
        }
    }

    public static boolean isWithinView(int x, int y) {
        if (x >= Character.getInstance().worldX - Screen.screenWidth && x <= Character.getInstance().worldX + Screen.screenWidth && y >= Character.getInstance().worldY - Screen.viewRangeY && y <= Character.getInstance().worldY + Screen.viewRangeY) {
            return true;
        }
        return false;
    }

  public final void loadEquipment(DataInputStream stream)
  {
    try
    {
      this.pageCount = stream.readByte();
      this.shopItems = new ItemCard[40];
      for (short s = 0; s < this.shopItems.length; s = (short)(s + 1))
        this.shopItems[s] = new ItemCard();
      for (int i = 0; stream.available() > 0; i++)
      {
        this.shopItems[i].setGearData(stream.readShort(), stream.readUTF(), stream.readShort(), stream.readByte(), stream.readByte(), stream.readByte(), stream.readShort(), stream.readShort(), (short)0, stream.readShort(), stream.readInt(), stream.readInt(), stream.readByte(), stream.readByte(), stream.readByte(), stream.readShort(), (byte)0);
        this.shopItems[i].durability[0] = this.shopItems[i].durability[1];
        if (this.shopItems[i].category != -1)
          this.shopItems[i].setExtra(stream.readUTF(), stream.readShort());
      }
      layoutBagItems();
      stream.close();
      return;
    }
    catch (Exception ex)
    {
      System.out.println("GameScr_onLoadItemQuanAo: ERROR");
    }
  }

  public final void loadStorage(DataInputStream stream)
  {
    try
    {
      this.tabIndex = stream.readByte();
      this.pageCount = stream.readByte();
      this.shopItems = new ItemCard[40];
      for (short s = 0; s < this.shopItems.length; s = (short)(s + 1))
        this.shopItems[s] = new ItemCard();
      int i = 0;
      while (stream.available() > 0)
      {
        byte type = stream.readByte();
        // -1 marks an empty slot with no further data
        if (type == -1)
        {
          i++;
          continue;
        }
        switch (type)
        {
        case 0:
        case 1:
        case 2:
        case 3:
        case 5:
        case 7:
          this.shopItems[i].setGearData(stream.readShort(), stream.readUTF(), stream.readShort(), stream.readByte(), stream.readByte(), stream.readByte(), stream.readShort(), stream.readShort(), stream.readShort(), stream.readShort(), stream.readInt(), stream.readInt(), stream.readByte(), stream.readByte(), stream.readByte(), stream.readShort(), stream.readByte());
          this.shopItems[(i++)].repairCost = stream.readByte();
          break;
        case 8:
          this.shopItems[(i++)].initBasic(stream.readShort(), stream.readUTF(), stream.readShort(), stream.readShort(), stream.readShort(), stream.readInt(), stream.readInt(), stream.readByte(), stream.readByte());
          break;
        case 6:
          this.shopItems[(i++)].initSimple(stream.readShort(), stream.readUTF(), stream.readByte(), stream.readShort(), stream.readByte(), stream.readInt(), stream.readInt(), stream.readByte());
          break;
        case 4:
          this.shopItems[i].initExtended(stream.readShort(), stream.readUTF(), stream.readByte(), stream.readShort(), stream.readShort(), stream.readShort(), stream.readShort(), stream.readShort(), stream.readShort(), stream.readByte(), stream.readInt(), stream.readInt(), stream.readByte(), stream.readByte(), stream.readByte());
          this.shopItems[(i++)].repairCost = stream.readByte();
          break;
        }
        if (this.shopItems[i - 1].category != -1)
          this.shopItems[i - 1].setExtra(stream.readUTF(), stream.readShort());
      }
      layoutBagItems();
      stream.close();
      return;
    }
    catch (Exception ex)
    {
      System.out.println("GameScr_onLoadItemKho: ERROR");
    }
  }

  private void paintFriends(Graphics graphics)
  {
    GameCanvas.background.drawTabBar(graphics, panelX, panelY, panelWidth, panelHeight);
    GameCanvas.background.drawTiledBackground(graphics, panelX, panelY, panelWidth, panelHeight);
    int tabWidth = (panelWidth - 3) / 2;
    for (byte tab = 0; tab < 2; tab++)
    {
      if (tab != this.tabIndex)
      {
        graphics.setColor(13812886);
        graphics.fillRect(panelX + 2 + tab * tabWidth, panelY + 19, tabWidth, 15);
      }
      GameResources.functionIconSprite.drawFrame(tab + 13, panelX + 2 + tab * tabWidth + (tabWidth >> 1), panelY + 19 + 7, 0, 3, graphics);
      if (tab != this.tabIndex)
      {
        graphics.setColor(PanelPainter.borderColor);
        graphics.drawRect(panelX + 2 + tab * tabWidth, panelY + 19, tabWidth, 15);
      }
    }
    GameCanvas.background.drawTitleBar(graphics, this.tabIndex == 0 ? "Hảo hữu" : "Sát nhân", panelX + (panelWidth >> 1), panelY + 2, -1);
    graphics.setColor(PanelPainter.borderColor);
    graphics.drawRect(panelX + 1, panelY + 37, panelWidth - 3, panelHeight - 39);
    graphics.setClip(panelX + 5, panelY + 40, panelWidth - 10, panelHeight - 40);
    byte rowHeight = ScrollList.defaultHeight;
    graphics.translate(0, -ScrollList.getInstance().scrollPos);
    int rowCount = this.friendLists[this.tabIndex].size();
    for (int k = 0; k < rowCount; k++)
    {
      TreeNode node = (TreeNode)this.friendLists[this.tabIndex].elementAt(k);
      if (this.selection == k)
        GameCanvas.background.fillPanel(graphics, panelX + 1, panelY + 40 + (rowHeight >> 1) + k * rowHeight - (rowHeight - 2 >> 1), panelWidth - 3, rowHeight - 2);
      GameResources.statusSprite.drawFrame(node.cost, panelX + 10, panelY + 40 + (rowHeight >> 1) + k * rowHeight, 0, 6, graphics);
      Font2.drawSmallText(graphics, node.label, panelX + 22, panelY + 40 + (rowHeight >> 1) + k * rowHeight, 0, 6);
      if ((this.tabIndex != 1) && (node.level != -1))
        Font2.drawSmallText(graphics, new StringBuffer().append(node.level).toString(), panelX + panelWidth - 10, panelY + 40 + (rowHeight >> 1) + k * rowHeight, 0, 10);
    }
  }

  private void paintRankings(Graphics graphics)
  {
    GameCanvas.background.drawTabBar(graphics, panelX, panelY, panelWidth, panelHeight);
    GameCanvas.background.drawTiledBackground(graphics, panelX, panelY, panelWidth, panelHeight);
    int tabWidth = (panelWidth - 3) / 2;
    for (byte tab = 0; tab < 2; tab++)
    {
      if (tab != this.tabIndex)
      {
        graphics.setColor(13812886);
        graphics.fillRect(panelX + 2 + tab * tabWidth, panelY + 19, tabWidth, 15);
      }
      Font2.drawSmallText(graphics, tab == 0 ? "Cao thủ" : "Đại gia", panelX + 2 + tab * tabWidth + (tabWidth >> 1), panelY + 19 + 7, 0, 3);
      if (tab != this.tabIndex)
      {
        graphics.setColor(PanelPainter.borderColor);
        graphics.drawRect(panelX + 2 + tab * tabWidth, panelY + 19, tabWidth, 15);
      }
    }
    GameCanvas.background.drawTitleBar(graphics, "Bảng top", panelX + (panelWidth >> 1), panelY + 2, -1);
    graphics.setColor(PanelPainter.borderColor);
    graphics.drawRect(panelX + 1, panelY + 37, panelWidth - 3, panelHeight - 39);
    graphics.setClip(panelX + 5, panelY + 42, panelWidth - 10, panelHeight - 45);
    if (this.rankingList == null)
      return;
    graphics.translate(0, -ScrollList.getInstance().scrollPos);
    byte rowHeight = ScrollList.defaultHeight;
    int rowCount = this.rankingList.size();
    for (int row = 0; row < rowCount; row++)
    {
      TreeNode node = (TreeNode)this.rankingList.elementAt(row);
      if (this.selection == row)
        GameCanvas.background.fillPanel(graphics, panelX + 1, panelY + 40 + (rowHeight >> 1) + row * rowHeight - (rowHeight - 2 >> 1), panelWidth - 3, rowHeight - 2);
      GameResources.statusSprite.drawFrame(node.cost, panelX + 10, panelY + 40 + (rowHeight >> 1) + row * rowHeight, 0, 6, graphics);
      Font2.drawSmallText(graphics, node.label, panelX + 22, panelY + 40 + (rowHeight >> 1) + row * rowHeight, 0, 6);
      if (node.level != -1)
        Font2.drawSmallText(graphics, new StringBuffer().append(node.level).toString(), panelX + panelWidth - 10, panelY + 40 + (rowHeight >> 1) + row * rowHeight, 0, 10);
    }
  }

  private void paintKillList(Graphics graphics)
  {
    GameCanvas.background.drawTabBar(graphics, panelX, panelY, panelWidth, panelHeight);
    GameCanvas.background.drawTiledBackground(graphics, panelX, panelY, panelWidth, panelHeight);
    Font2.drawSmallText(graphics, "Tên", panelX + 10, panelY + 19 + 7, 0, 6);
    Font2.drawSmallText(graphics, "Sl.nạn nhân", panelX + panelWidth - 10, panelY + 19 + 7, 0, 10);
    GameCanvas.background.drawTitleBar(graphics, "Danh sách sát nhân", panelX + (panelWidth >> 1), panelY + 2, -1);
    graphics.setColor(PanelPainter.borderColor);
    graphics.drawRect(panelX + 1, panelY + 37, panelWidth - 3, panelHeight - 39);
    graphics.setClip(panelX + 5, panelY + 42, panelWidth - 10, panelHeight - 45);
    if (this.rankingList == null)
      return;
    graphics.translate(0, -ScrollList.getInstance().scrollPos);
    byte rowHeight = ScrollList.defaultHeight;
    int rowCount = this.rankingList.size();
    for (int j = 0; j < rowCount; j++)
    {
      TreeNode node = (TreeNode)this.rankingList.elementAt(j);
      if (this.selection == j)
        GameCanvas.background.fillPanel(graphics, panelX + 1, panelY + 40 + (rowHeight >> 1) + j * rowHeight - (rowHeight - 2 >> 1), panelWidth - 3, rowHeight - 2);
      GameResources.statusSprite.drawFrame(node.cost, panelX + 10, panelY + 40 + (rowHeight >> 1) + j * rowHeight, 0, 6, graphics);
      Font2.drawSmallText(graphics, node.label, panelX + 22, panelY + 40 + (rowHeight >> 1) + j * rowHeight, 0, 6);
      if (node.level != -1)
        Font2.drawSmallText(graphics, new StringBuffer().append(node.level).toString(), panelX + panelWidth - 10, panelY + 40 + (rowHeight >> 1) + j * rowHeight, 0, 10);
    }
  }

  public final void showClanDetail(String leaderName, String description)
  {
    this.showingDetail = true;
    this.leftCommand = null;
    this.centerCommand = this.cmdJoinClan;
    this.rightCommand = new Command2(2, 174, -1);
    if (this.tabIndex == 2)
      this.detailGuild = ((GuildData)guildList.elementAt(this.selection));
    else
      this.detailGuild = ((GuildData)guildList.elementAt(memberIndexByGroup[this.currentValue][this.selection]));
    this.detailGuild.slots[0] = new TreeNode();
    this.detailGuild.slots[0].label = leaderName;
    this.detailGuild.descriptionLines = Font2.splitLines(description, panelWidth - 20);
  }

  private void paintGuild(Graphics graphics)
  {
    GameCanvas.background.drawTabBar(graphics, panelX, panelY, panelWidth, panelHeight);
    GameCanvas.background.drawTiledBackground(graphics, panelX, panelY, panelWidth, panelHeight);
    for (byte tab = 0; tab < 4; tab++)
    {
      if (tab != this.tabIndex)
      {
        graphics.setColor(13812886);
        graphics.fillRect(panelX + 2 + tab * 52, panelY + 18 + 1, 52, 15);
      }
      GameResources.functionIconSprite.drawFrame(tab + 9, panelX + 2 + tab * 52 + 26, panelY + 6 + 20, 0, 3, graphics);
      if (tab != this.tabIndex)
      {
        graphics.setColor(PanelPainter.borderColor);
        graphics.drawRect(panelX + 2 + tab * 52, panelY + 19, 52, 15);
      }
    }
    GameCanvas.background.drawTitleBar(graphics, GameResources.guildTabs[this.tabIndex], panelX + (panelWidth >> 1), panelY + 2, this.cellSize == 0 ? 1 : -1);
    graphics.setColor(PanelPainter.borderColor);
    graphics.drawRect(panelX + 1, panelY + 37, panelWidth - 3, panelHeight - 39);
    int i;
    int j;
    int k;
    int total;
    int n;
    switch (this.tabIndex)
    {
    case 0:
      i = (panelWidth - 3) / 2;
      j = GameResources.guildColumns[this.tabIndex].length;
      for (k = 0; k < j; k++)
      {
        if (k != this.currentValue)
        {
          graphics.setColor(13812886);
          graphics.fillRect(panelX + 1 + k * i, panelY + 37, i + 1, 16);
          graphics.setColor(PanelPainter.borderColor);
          graphics.drawRect(panelX + 1 + k * i, panelY + 37, i + 1, 16);
        }
        Font2.drawSmallText(graphics, GameResources.guildColumns[this.tabIndex][k], panelX + 1 + k * i + (i >> 1), panelY + 37 + 8, 0, 3);
      }
      graphics.setClip(panelX + 5, panelY + 55, panelWidth - 10, panelHeight - 60);
      graphics.translate(0, -ScrollList.getInstance().scrollPos);
      if (myGuild != null)
        if (this.currentValue == 0)
        {
          total = myGuild.slots.length;
          for (n = 0; n < total; n++)
          {
            if ((this.cellSize == 1) && (this.selection == n))
              GameCanvas.background.fillPanel(graphics, panelX + 1, panelY + 58 + 9 + n * 18 - 8, panelWidth - 3, 16);
            GameResources.statusSprite.drawFrame(myGuild.slots[n].cost, panelX + 10, panelY + 58 + 9 + n * 18, 0, 6, graphics);
            Font2.drawSmallText(graphics, myGuild.slots[n].label, panelX + 22, panelY + 58 + 9 + n * 18, 0, 6);
            if (this.tabIndex != 1)
              Font2.drawSmallText(graphics, GameResources.guildRoles[myGuild.slots[n].level], panelX + panelWidth - 10, panelY + 58 + 9 + n * 18, 0, 10);
          }
        }
        else
        {
          Font2.drawSmallText(graphics, new StringBuffer().append("Điểm đoàn: ").append(myGuild.points).toString(), panelX + 10, panelY + 60, 0, 0);
          Font2.drawSmallText(graphics, new StringBuffer().append("Cấp độ danh vọng: ").append(myGuild.minLevel).toString(), panelX + 10, panelY + 60 + 15, 0, 0);
          Font2.drawSmallText(graphics, new StringBuffer().append("Số thành viên: ").append(myGuild.capacity).toString(), panelX + 10, panelY + 60 + 30, 0, 0);
          Font2.drawSmallText(graphics, new StringBuffer().append("Đoàn chủ: ").append(myGuild.slots[0].label).toString(), panelX + 10, panelY + 60 + 45, 0, 0);
          Font2.drawSmallText(graphics, new StringBuffer().append("Ngân khố: ").append(myGuild.ranking).append(" vàng").toString(), panelX + 10, panelY + 60 + 60, 0, 0);
          total = myGuild.descriptionLines.length;
          for (n = 0; n < total; n++)
            Font2.drawSmallText(graphics, myGuild.descriptionLines[n], panelX + 10, panelY + 140 + n * 15, 0, 0);
          total = myGuild.infoLines.length;
          for (n = 0; n < total; n++)
            Font2.drawSmallText(graphics, myGuild.infoLines[n], panelX + 10, panelY + 170 + n * 11, PanelPainter.borderColor, 0);
          Font2.drawSmallText(graphics, new StringBuffer().append("1 điểm Đoàn=").append(myGuild.goldPerPoint).append(" vàng").toString(), panelX + 10, panelY + 192, PanelPainter.borderColor, 0);
        }
      break;
    case 1:
      i = (panelWidth - 2) / 3;
      j = GameResources.guildColumns[this.tabIndex].length;
      for (k = 0; k < j; k++)
      {
        if (k != this.currentValue)
        {
          graphics.setColor(13812886);
          graphics.fillRect(panelX + 1 + k * i, panelY + 37, i - (k == 2 ? 1 : 0), 16);
          graphics.setColor(PanelPainter.borderColor);
          graphics.drawRect(panelX + 1 + k * i, panelY + 37, i - (k == 2 ? 1 : 0), 16);
        }
        Font2.drawSmallText(graphics, GameResources.guildColumns[this.tabIndex][k], panelX + 1 + k * i + (i >> 1), panelY + 37 + 8, 0, 3);
      }
      graphics.setClip(panelX + 5, panelY + 45, panelWidth - 10, panelHeight - 50);
      if (memberIndexByGroup[this.currentValue] != null)
      {
        total = memberIndexByGroup[this.currentValue].length;
        for (n = 0; n < total; n++)
        {
          GuildData guild = (GuildData)guildList.elementAt(memberIndexByGroup[this.currentValue][n]);
          if ((this.cellSize == 1) && (n == this.selection))
            GameCanvas.background.fillPanel(graphics, panelX, panelY + 59 + n * 53, panelWidth, 53);
          Font2.drawText(graphics, guild.name, panelX + 10, panelY + 66 + n * 53, 0, 0);
          Font2.drawSmallText(graphics, new StringBuffer().append("Thành viên: ").append(guild.capacity).toString(), panelX + 10, panelY + 66 + 13 + n * 53, 0, 0);
          Font2.drawSmallText(graphics, new StringBuffer().append("Level: ").append(guild.minLevel).toString(), panelX + 10, panelY + 66 + 26 + n * 53, 0, 0);
          Font2.drawSmallText(graphics, new StringBuffer().append("Điểm: ").append(guild.points).toString(), panelX + panelWidth - 10, panelY + 66 + 13 + n * 53, 0, 24);
          Font2.drawSmallText(graphics, new StringBuffer().append("Ngân khố: ").append(guild.ranking).toString(), panelX + panelWidth - 10, panelY + 66 + 26 + n * 53, 0, 24);
        }
      }
      break;
    case 2:
      graphics.setClip(panelX + 5, panelY + 40, panelWidth - 10, panelHeight - 45);
      graphics.translate(0, -ScrollList.getInstance().scrollPos);
      i = guildList.size();
      for (j = 0; j < i; j++)
      {
        GuildData guild = (GuildData)guildList.elementAt(j);
        if ((this.cellSize == 1) && (j == this.selection))
          GameCanvas.background.fillPanel(graphics, panelX, panelY + 43 + j * 53, panelWidth, 53);
        Font2.drawText(graphics, guild.name, panelX + 10, panelY + 50 + j * 53, 0, 0);
        Font2.drawSmallText(graphics, new StringBuffer().append("Thành viên: ").append(guild.capacity).toString(), panelX + 10, panelY + 50 + 13 + j * 53, 0, 0);
        Font2.drawSmallText(graphics, new StringBuffer().append("Level: ").append(guild.minLevel).toString(), panelX + 10, panelY + 50 + 26 + j * 53, 0, 0);
        Font2.drawSmallText(graphics, new StringBuffer().append("Điểm: ").append(guild.points).toString(), panelX + panelWidth - 10, panelY + 50 + 13 + j * 53, 0, 24);
        Font2.drawSmallText(graphics, new StringBuffer().append("Ngân khố: ").append(guild.ranking).toString(), panelX + panelWidth - 10, panelY + 50 + 26 + j * 53, 0, 24);
      }
      break;
    case 3:
      if (myGuild != null)
      {
        graphics.setClip(panelX + 5, panelY + 40, panelWidth - 10, panelHeight - 45);
        graphics.translate(0, -ScrollList.getInstance().scrollPos);
        i = myGuild.members.size();
        for (j = 0; j < i; j++)
          Font2.drawSmallText(graphics, myGuild.members.elementAt(j).toString(), panelX + 10, panelY + 40 + j * 15, 0, 0);
      }
      break;
    }
    if (this.showingDetail)
    {
      graphics.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
      GameCanvas.background.drawFramedBox(graphics, panelX, Screen.centerY - 69, panelWidth, 174);
      Font2.drawSmallText(graphics, new StringBuffer().append("Điểm đoàn: ").append(this.detailGuild.points).toString(), panelX + 10, panelY + 60, 0, 0);
      Font2.drawSmallText(graphics, new StringBuffer().append("Cấp độ danh vọng: ").append(this.detailGuild.minLevel).toString(), panelX + 10, panelY + 60 + 15, 0, 0);
      Font2.drawSmallText(graphics, new StringBuffer().append("Số thành viên: ").append(this.detailGuild.capacity).toString(), panelX + 10, panelY + 60 + 30, 0, 0);
      Font2.drawSmallText(graphics, new StringBuffer().append("Đoàn chủ: ").append(this.detailGuild.slots[0].label).toString(), panelX + 10, panelY + 60 + 45, 0, 0);
      Font2.drawSmallText(graphics, new StringBuffer().append("Ngân khố: ").append(this.detailGuild.ranking).append(" vàng").toString(), panelX + 10, panelY + 60 + 60, 0, 0);
      j = this.detailGuild.descriptionLines.length;
      for (k = 0; k < j; k++)
        Font2.drawSmallText(graphics, this.detailGuild.descriptionLines[k], panelX + 10, panelY + 145 + k * 15, 0, 0);
    }
  }

    private void cancelPendingShortcut() {
        GameCanvas.clearInputState();
        pendingQuickSlot = -1;
    }
}
