import java.util.Vector;

public final class GameScreen extends Screen {
    public static int animVariant = -1;
    public static int animDuration = 0;
    public short tickCount = 0;
    public static long timeAccumulator = 0L;
    public static String dialogText;
    public static String[] chatLines;
    public static int cursorIndex = 0;
    public static int hintIndex;
    public static Vector pendingList = new Vector();
    public static Vector entries = new Vector();
    public static Vector cardList;
    public static Vector dialogs;
    public int frameLimit;
    public int itemCount;
    public int menuState;
    public int cellPixelSize;
    public int cameraY;
    private int cursorX;
    private int cursorY;
    public boolean isOpen;
    public boolean confirmed;
    public boolean isDirty;
    public Command2 backButton;
    public Command2 skillDetailCommand;
    private Command2 useCommand;
    public int screenState = -1;
    public int tabIndex;
    public int selection;
    public int cellSize;
    public int currentValue;
    public int tradeStage;
    public static int panelWidth = 170;
    public static int panelHeight = 210;
    public static int panelX;
    public static int panelY;
    public static byte[][] iconBuffers = {new byte[8], new byte[8]};
    public Action chatInput;
    private Action bottomButton;
    public boolean confirmVisible;
    public ItemCard[] partyItems;
    public ItemCard[][] bagSlots = new ItemCard[2][17];
    public ItemCard[] itemSlots;
    public static Vector itemEntries = new Vector();
    public static GuildData activeCard;
    public static Particle[] listItems;
    public static SkillSlot[] inventory;
    private Command2 partyCommand;
    private Command2[] subCommands = new Command2[2];
    private Command2 skillCommand;
    public Command2 listCommand;
    public Command2 listDetailCommand;
    public Command2 btnBack;
    public Command2 buttonUse;
    private Command2 statCommand;
    private Command2 itemCommand;
    public Command2 buttonSell;
    private Command2 noneCommand;
    public Command2 buttonTake;
    public Command2 buttonTransfer;
    private Command2 buttonDelete;
    public Command2 buttonAlly;
    private Command2 dialogCommand;
    public Command2 buttonInfo;
    private Command2 dialogTextCommand;
    private Command2 travelCommand;
    public Command2 buttonChoose;
    private Command2 tradeRemoveCommand;
    public Command2 buttonDeal;
    public Command2 buttonCancelDeal;
    private Command2 inboxOpenCommand;
    private Command2 inboxMenuCommand;
    public TreeNode[] chatPanels = {
            new TreeNode(),
            new TreeNode(),
            new TreeNode(),
            new TreeNode(),
            new TreeNode(),
            new TreeNode()
    };
    public Vector[] inboxLists = { new Vector(), new Vector() };
    public Vector[] friendLists = { new Vector(), new Vector() };
    private int rangeStart;
    private int rangeEnd;
    public SkillSlot[] slots;
    public int[] cooldowns = new int[2];
    public int[][] allocations = new int[5][2];
    public Action cardBackButton;
    public Action cardCloseButton;
    private static Button infoPanel;
    private static Button slotFrameRight;
    private static Button barFrame;
    private static Button centerFrame;
    private static Button mapPanel;
    private static Button[] extraPanels;
    private static Button bagPanel;
    private static Button questPanel;
    private static Button bottomRightFrame;
    private int formatVersion = 1;
    public int quantity = 1;
    public boolean hasPanel;
    public static int lastSelection = -1;
    private int mapPixelWidth;
    private int mapPixelHeight;
    private int mapOffsetX;
    private int mapOffsetY;
    public int optionCount;
    public int[][] gridValues;
    public int focusIndex;
    private boolean showingDetail;
    private Action infoButton;
    private Action helpIcon;
    private static byte[] bagCounts = new byte[3];

    public final void handleSoftKeys() {

        if (isOpen || ListPanel.active) {
            return;
        }
        if (GameCanvas.transition.active || isDirty) {
            return;
        }

        if (screenState > -1) {
            switch (screenState) {
                case 0:
                    int halfWidth;
                    int halfHeight;
                    if (GameCanvas.pointerReleased) {
                        halfWidth = GameResources.arrowImage.getWidth();
                        halfHeight = GameResources.arrowImage.getHeight();

                        if (GameCanvas.isPointerHeldIn(
                                panelX + (panelWidth >> 1) - 50 - halfWidth,
                                panelY + 13 - (halfHeight >> 1),
                                halfWidth,
                                halfHeight)) {
                            selection = -1;
                            GameCanvas.pressedKeys[GameCanvas.KEY_LEFT] = true;
                        }

                        if (GameCanvas.isPointerHeldIn(
                                panelX + (panelWidth >> 1) + 50,
                                panelY + 13 - (halfHeight >> 1),
                                halfWidth,
                                halfHeight)) {
                            selection = -1;
                            GameCanvas.pressedKeys[GameCanvas.KEY_RIGHT] = true;
                        }
                    }

                    switch (tabIndex) {
                        case 0:
                            goBack();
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
                                        halfWidth = GameResources.arrowImage.getWidth();
                                        halfHeight = GameResources.arrowImage.getHeight();
                                        if (GameCanvas.isPointerHeldIn(panelX + 15 + ((selection - 5) * 41) - 2 - halfWidth, panelY - 10 +
                                                198 + 24 - 15 + 12 - (halfHeight >> 1), halfWidth, halfHeight)) {
                                            GameCanvas.pressedKeys[GameCanvas.KEY_LEFT] = true;
                                            break;
                                        }

                                        if (GameCanvas.isPointerHeldIn(
                                                panelX + 14 + (selection - 5) * 41 + 22,
                                                panelY - 10 + 198 + 24 - 15 + 12 - (halfHeight >> 1),
                                                halfWidth,
                                                halfHeight)) {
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
                                    centerCommand = dialogCommand;
                                    leftCommand = dialogTextCommand;
                                    confirmVisible = false;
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
                                        confirmVisible = false;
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
                                        if (GameScreen.getInstance().cooldowns[0] > 0) {
                                            GameScreen.getInstance().allocations[selection - 5][0]++;
                                            GameScreen.getInstance().cooldowns[0]--;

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
                                            GameScreen.getInstance().cooldowns[0]++;

                                            applyStatBonus(selection - 5, -1);
                                        }
                                    }
                                }
                            }

                            break;
                        case 2:
                            if (GameCanvas.pointerReleased) {
                                int length = slots.length;
                                for (int i = 0; i < length; i++) {
                                    if (GameCanvas.isPointerHeldIn(slots[i].posX, slots[i].posY, 24, 24)) {
                                        selection = i;
                                        leftCommand = skillDetailCommand;
                                        centerCommand = new Command2(0, 169, -1);
                                        break;
                                    }
                                }
                            }

                            if (selection == -1) {
                                handleMenuKeys();
                                SkillSlot.emptyMark = -1;
                            } else {
                                byte rank = (byte) getInstance().slots[selection].rank;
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
                                int size = entries.size();

                                for (int i = 0; i < size; i++) {
                                    Message message = ((Message) entries.elementAt(i));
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
                            } else if (entries.size() == 0) {
                                selection = -1;
                            } else {
                                if (GameCanvas.pressedKeys[GameCanvas.KEY_DOWN]) {
                                    GameCanvas.pressedKeys[GameCanvas.KEY_DOWN] = false;
                                    changed = true;
                                    selection++;
                                    if (selection >= entries.size()) {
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
                                        if (((Message) entries.elementAt(selection)).value != 2) {
                                            leftCommand = listCommand;
                                        }
                                        if (!((Message) entries.elementAt(selection)).wrapped) {
                                            centerCommand = listDetailCommand;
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
                        if (tabIndex == 3 && GameCanvas.heldKeys[GameCanvas.KEY_STAR] && chatPanels[3].children.size() > 0) {
                            selection++;
                            if (selection >= chatPanels[3].children.size()) {
                                selection = 0;
                            }
                            ((TreeNode) chatPanels[3].children.elementAt(selection)).cost = 0;
                            layoutTabs(chatPanels[3].children);
                        } else {
                            tabIndex++;
                            if (tabIndex >= GameResources.tabTitles.length) {
                                tabIndex = 0;
                            }
                            if (tabIndex == 3 && !GameCanvas.hasPointerEvents && cursorIndex == 0 && chatLines == null) {
                                chatLines = Font2.splitLines("\u0110\u1ec3 chuy\u1ec3n qua l\u1ea1i gi\u1eefa b\u1ea1n chat nh\u1ea5n \u0111\u1ed3ng th\u1eddi ph\u00edm * v\u00e0 ph\u00edm tr\u00e1i/ph\u1ea3i", screenWidth - TileMap.panelInset);
                                hintIndex = 0;
                                cursorIndex = 1;
                            } else if (tabIndex == 4 && cursorIndex == 0 && chatLines == null) {
                                chatLines = Font2.splitLines("M\u1ed7i l\u1ea7n chat th\u1ebf gi\u1edbi b\u1ea1n s\u1ebd t\u1ed1n ph\u00ed 5NKB", screenWidth - TileMap.panelInset);
                                hintIndex = 0;
                                cursorIndex = 1;
                            } else {
                                chatLines = null;
                                cursorIndex = 0;
                            }
                            if (chatPanels[tabIndex].cost == 1) {
                                chatPanels[tabIndex].cost = 0;
                            }
                            refreshTab();
                        }
                    } else if (GameCanvas.pressedKeys[GameCanvas.KEY_LEFT]) {
                        GameCanvas.pressedKeys[GameCanvas.KEY_LEFT] = false;
                        if (tabIndex == 3 && GameCanvas.heldKeys[GameCanvas.KEY_STAR] && chatPanels[3].children.size() > 0) {
                            selection--;
                            if (selection < 0) {
                                selection = chatPanels[3].children.size() - 1;
                            }
                            ((TreeNode) chatPanels[3].children.elementAt(selection)).cost = 0;
                            layoutTabs(chatPanels[3].children);
                        } else {
                            tabIndex--;
                            if (tabIndex < 0) {
                                tabIndex = GameResources.tabTitles.length - 1;
                            }
                            if (tabIndex == 3 && !GameCanvas.hasPointerEvents && cursorIndex == 0 && chatLines == null) {
                                chatLines = Font2.splitLines("\u0110\u1ec3 chuy\u1ec3n qua l\u1ea1i gi\u1eefa b\u1ea1n chat nh\u1ea5n \u0111\u1ed3ng th\u1eddi ph\u00edm * v\u00e0 ph\u00edm tr\u00e1i/ph\u1ea3i", screenWidth - TileMap.panelInset);
                                hintIndex = 0;
                                cursorIndex = 1;
                            } else if (tabIndex == 4 && cursorIndex == 0 && chatLines == null) {
                                chatLines = Font2.splitLines("M\u1ed7i l\u1ea7n chat th\u1ebf gi\u1edbi b\u1ea1n s\u1ebd t\u1ed1n ph\u00ed 5NKB", screenWidth - TileMap.panelInset);
                                hintIndex = 1;
                                cursorIndex = 1;
                            } else {
                                chatLines = null;
                                cursorIndex = 0;
                            }
                            if (chatPanels[tabIndex].cost == 1) {
                                chatPanels[tabIndex].cost = 0;
                            }
                            refreshTab();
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
                                chatInput.selected = false;
                                rightCommand = btnBack;
                                refreshTab();
                            }
                        }
                        if (tabIndex == 3) {
                            int xOffset = 0;
                            for (int i = rangeStart; i < rangeEnd; i++) {
                                TreeNode node = (TreeNode) chatPanels[tabIndex].children.elementAt(i);

                                if (GameCanvas.isPointerHeldIn(
                                        panelX + 1 + xOffset,
                                        panelY + 38,
                                        node.label - 1,
                                        16)) {
                                    selection = i;
                                    ((TreeNode) chatPanels[3].children.elementAt(selection)).cost = 0;
                                    layoutTabs(chatPanels[3].children);
                                    break;
                                }
                                xOffset += node.label;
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

                    focusIndex = -1;

                    if (GameCanvas.pointerReleased) {
                        int length = gridValues.length;

                        for (int i = 0; i < length; i++) {
                            int pointX = mapOffsetX + gridValues[i][0] + 8;
                            int pointY = mapOffsetY + gridValues[i][1];

                            if (GameCanvas.isPointerHeldIn(pointX - 10, pointY - 10, 20, 20)) {
                                cursorX = pointX;
                                cursorY = pointY;
                                break;
                            }
                        }
                    }

                    int length = gridValues.length;

                    for (int i = 0; i < length; i++) {
                        int pointX = mapOffsetX + gridValues[i][0] + 8;
                        int pointY = mapOffsetY + gridValues[i][1];

                        if (cursorX >= pointX - 10 && cursorX <= pointX + 10
                                && cursorY >= pointY - 10 && cursorY <= pointY + 10) {
                            focusIndex = i;
                            break;
                        }
                    }

                    centerCommand = null;

                    if (focusIndex != -1) {
                        centerCommand = travelCommand;
                    }
                    break;
                }
                case 4:
                    if (GameCanvas.pointerReleased) {
                        halfWidth = (panelWidth - 3) / 2;

                        for (byte j = 0; j < 2; j++) {
                            if (GameCanvas.isPointerHeldIn(
                                    panelX + 2 + j * halfWidth,
                                    panelY + 19,
                                    halfWidth,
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
                            leftCommand = buttonDelete;
                        }
                        centerCommand = buttonAlly;
                    }
                    break;
                case 5:
                    if (!showingDetail) {
                        if (GameCanvas.pointerReleased) {
                            halfWidth = (panelWidth - 3) / 4;

                            for (byte j = 0; j < 4; j++) {
                                if (GameCanvas.isPointerHeldIn(
                                        panelX + 2 + j * halfWidth,
                                        panelY + 19,
                                        halfWidth,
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
                                halfWidth = (panelWidth - 3) / (2 + tabIndex);

                                for (byte i = 0; i < GameResources.memberMenus[tabIndex].length; i++) {
                                    if (GameCanvas.isPointerHeldIn(
                                            panelX + 1 + i * halfWidth,
                                            panelY + 37,
                                            halfWidth + 1,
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
                                            if (activeCard != null) {
                                                leftCommand = subCommands[currentValue];

                                                if (currentValue == 0) {
                                                    if (matchesGuildEntry(
                                                            Character.getInstance().ownerId,
                                                            Character.getInstance().guildName,
                                                            0)) {
                                                        centerCommand = null;
                                                        leftCommand = null;
                                                    } else {
                                                        centerCommand = buttonAlly;
                                                    }
                                                } else {
                                                    centerCommand = null;
                                                }
                                            }
                                            break;
                                        case 1:
                                        case 2:
                                            if (itemEntries.size() > 0) {
                                                if (activeCard == null || activeCard.kind != ((GuildData) itemEntries.firstElement()).kind) {
                                                    centerCommand = partyCommand;
                                                }
                                                leftCommand = skillCommand;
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
                                        if (tabIndex == 0 && activeCard != null) {
                                            leftCommand = subCommands[currentValue];

                                            if (currentValue == 0) {
                                                if (matchesGuildEntry(
                                                        Character.getInstance().ownerId,
                                                        Character.getInstance().guildName,
                                                        selection)) {
                                                    centerCommand = null;
                                                    leftCommand = null;
                                                } else {
                                                    centerCommand = buttonAlly;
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
                                        if (tabIndex == 0 && activeCard != null) {
                                            leftCommand = subCommands[currentValue];

                                            if (currentValue == 0) {
                                                if (matchesGuildEntry(
                                                        Character.getInstance().ownerId,
                                                        Character.getInstance().guildName,
                                                        selection)) {
                                                    centerCommand = null;
                                                    leftCommand = null;
                                                } else {
                                                    centerCommand = buttonAlly;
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
                                                if (activeCard != null) {
                                                    leftCommand = subCommands[currentValue];

                                                    if (currentValue == 0) {
                                                        selection++;
                                                        if (selection >= activeCard.slots.length) {
                                                            selection = 0;
                                                        }

                                                        if (matchesGuildEntry(
                                                                Character.getInstance().ownerId,
                                                                Character.getInstance().guildName,
                                                                selection)) {
                                                            centerCommand = null;
                                                            leftCommand = null;
                                                        } else {
                                                            centerCommand = buttonAlly;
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
                                                } else if (activeCard != null) {
                                                    leftCommand = subCommands[currentValue];

                                                    if (currentValue == 0) {
                                                        if (matchesGuildEntry(
                                                                Character.getInstance().ownerId,
                                                                Character.getInstance().guildName,
                                                                selection)) {
                                                            centerCommand = null;
                                                            leftCommand = null;
                                                        } else {
                                                            centerCommand = buttonAlly;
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
                                                if (selection >= itemEntries.size()) {
                                                    selection = 0;
                                                }

                                                if (activeCard == null || activeCard.kind != ((GuildData) itemEntries.elementAt(selection)).kind) {
                                                    centerCommand = partyCommand;
                                                } else {
                                                    centerCommand = null;
                                                }
                                            } else if (GameCanvas.pressedKeys[GameCanvas.KEY_UP]) {
                                                GameCanvas.pressedKeys[GameCanvas.KEY_UP] = false;
                                                selection--;
                                                if (activeCard == null || selection != -1 && activeCard.kind != ((GuildData) itemEntries.elementAt(selection)).kind) {
                                                    centerCommand = partyCommand;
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
                                                if (selection >= itemEntries.size()) {
                                                    selection = 0;
                                                }

                                                if (activeCard != null && activeCard.kind == ((GuildData) itemEntries.elementAt(selection)).kind) {
                                                    centerCommand = null;
                                                } else {
                                                    centerCommand = partyCommand;
                                                }
                                                ScrollList.getInstance().scrollTo(selection);
                                            } else if (GameCanvas.pressedKeys[GameCanvas.KEY_UP]) {
                                                GameCanvas.pressedKeys[GameCanvas.KEY_UP] = false;
                                                selection--;
                                                if (activeCard == null || selection != -1 && activeCard.kind != ((GuildData) itemEntries.elementAt(selection)).kind) {
                                                    centerCommand = partyCommand;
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
                    if (tradeStage > 0) {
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

                                if (tradeStage != 2 && bagSlots != null && bagSlots[0][selection].itemId != -1) {
                                    leftCommand = tradeRemoveCommand;
                                }

                                if (cellSize == 0 && selection == 16) {
                                    centerCommand = new Command2("Nh\u1eadp ti\u1ec1n", 8, -1);
                                } else if (tradeStage == 2) {
                                    centerCommand = buttonCancelDeal;
                                } else {
                                    centerCommand = buttonDeal;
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
                                        selection = bagSlots[0].length - 1;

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

                                if (tradeStage != 2 && Character.getInstance().inventory != null && Character.getInstance().inventory[selection].itemId != -1) {
                                    leftCommand = buttonChoose;
                                }
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                case 7:
                    goBack();
                    break;
                case 8:
                    if (GameCanvas.pressedKeys[GameCanvas.KEY_UP] ||
                            GameCanvas.pressedKeys[GameCanvas.KEY_DOWN]) {
                        GameCanvas.pressedKeys[GameCanvas.KEY_UP] = false;
                        GameCanvas.pressedKeys[GameCanvas.KEY_DOWN] = false;
                        if (helpIcon.selected) {
                            helpIcon.selected = false;
                            infoButton.selected = true;
                            rightCommand = infoButton.command;
                        } else {
                            helpIcon.selected = true;
                            infoButton.selected = false;
                            rightCommand = helpIcon.command;
                        }
                    }
                    break;
                case 9:
                    if (GameCanvas.pointerReleased) {
                        halfWidth = (panelWidth - 3) / 2;
                        byte j = 0;

                        while (j < inboxLists.length) {
                            if (GameCanvas.isPointerHeldIn(
                                    panelX + 1 + j * halfWidth,
                                    panelY + 19,
                                    halfWidth + 1,
                                    16)) {
                                tabIndex = j;
                                selection = 0;
                                if (tabIndex != 0) {
                                    if (inboxLists[tabIndex].size() > 0) {
                                        leftCommand = btnBack;
                                        rightCommand = inboxMenuCommand;
                                        centerCommand = inboxOpenCommand;
                                    } else {
                                        leftCommand = null;
                                        centerCommand = null;
                                        rightCommand = btnBack;
                                    }
                                } else {
                                    leftCommand = null;
                                    centerCommand = null;
                                    rightCommand = btnBack;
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
                            leftCommand = btnBack;
                            rightCommand = inboxMenuCommand;
                            centerCommand = inboxOpenCommand;
                        } else {
                            leftCommand = null;
                            centerCommand = null;
                            rightCommand = btnBack;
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

                        for (byte i = 0; i < optionCount; i++) {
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
                        if (selection >= iconBuffers[0].length) {
                            selection = 0;
                        }
                    }

                    if (GameCanvas.pressedKeys[GameCanvas.KEY_UP]) {
                        GameCanvas.pressedKeys[GameCanvas.KEY_UP] = false;
                        selection--;
                        if (selection < 0) {
                            selection = iconBuffers[0].length - 1;
                        }
                    }

                    if (GameCanvas.pressedKeys[GameCanvas.KEY_LEFT] || GameCanvas.pressedKeys[GameCanvas.KEY_RIGHT]) {
                        GameCanvas.pressedKeys[GameCanvas.KEY_LEFT] = false;
                        GameCanvas.pressedKeys[GameCanvas.KEY_RIGHT] = false;

                        iconBuffers[0][selection] = iconBuffers[0][selection] == 0 ? (byte) 1 : (byte) 0;
                    }
                    break;
                case 12:
                    goBack();
                    break;
                case 13:
                    if (itemSlots != null) {
                        if (hasPanel) {
                            closeInfoPanel();
                            break;
                        }
                        boolean hovering = false;

                        if (GameCanvas.pointerReleased) {
                            halfWidth = GameResources.arrowImage.getWidth();
                            halfHeight = GameResources.arrowImage.getHeight();

                            if (GameCanvas.isPointerHeldIn(
                                    panelX + (panelWidth >> 1) - 55 - halfWidth,
                                    panelY + 10 - (halfHeight >> 1),
                                    halfWidth,
                                    halfHeight)) {
                                selection = -1;
                                GameCanvas.pressedKeys[GameCanvas.KEY_LEFT] = true;
                            }

                            if (GameCanvas.isPointerHeldIn(
                                    panelX + (panelWidth >> 1) + 55,
                                    panelY + 10 - (halfHeight >> 1),
                                    halfWidth,
                                    halfHeight)) {
                                selection = -1;
                            }

                            int length = itemSlots.length;

                            for (int i = 0; i < length; i++) {
                                if (GameCanvas.isPointerHeldIn(itemSlots[i].posX, itemSlots[i].posY, 24, 24)) {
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
                                if (tabIndex >= formatVersion) {
                                    tabIndex = 0;
                                }

                                if (formatVersion > 1) {
                                    GameCanvas.showNotice(GameResources.waitLabel);
                                    Camera.getInstance().sendAction(7, -1, tabIndex);
                                }
                            }
                            if (GameCanvas.pressedKeys[GameCanvas.KEY_LEFT]) {
                                GameCanvas.pressedKeys[GameCanvas.KEY_LEFT] = false;
                                tabIndex--;
                                if (tabIndex < 0) {
                                    tabIndex = formatVersion - 1;
                                }

                                if (formatVersion > 1) {
                                    GameCanvas.showNotice(GameResources.waitLabel);
                                    Camera.getInstance().sendAction(7, -1, tabIndex);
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
                                        leftCommand = useCommand;
                                    } else {
                                        leftCommand = buttonSell;
                                    }
                                } else if (cellSize == 0 && itemSlots[selection].itemId != -1) {
                                    centerCommand = buttonUse;
                                }
                            }
                        }
                    }
                    break;
                case 14:
                    if (cardList != null && cardList.size() != 0) {
                        if (hasPanel) {
                            if (GameCanvas.pressedKeys[GameCanvas.KEY_UP] ||
                                    GameCanvas.pressedKeys[GameCanvas.KEY_DOWN]) {
                                GameCanvas.pressedKeys[GameCanvas.KEY_UP] = false;
                                GameCanvas.pressedKeys[GameCanvas.KEY_DOWN] = false;
                                if (cardBackButton.selected) {
                                    cardBackButton.selected = false;
                                    cardCloseButton.selected = true;
                                    rightCommand = cardCloseButton.command;
                                } else {
                                    cardBackButton.selected = true;
                                    cardCloseButton.selected = false;
                                    rightCommand = cardBackButton.command;
                                }
                            }

                            if (GameCanvas.pointerReleased) {
                                if (GameCanvas.isPointerHeldIn(
                                        cardBackButton.x,
                                        cardBackButton.y - (cardBackButton.height >> 1),
                                        cardBackButton.width,
                                        cardBackButton.height)) {
                                    cardBackButton.selected = true;
                                    cardCloseButton.selected = false;
                                    rightCommand = cardBackButton.command;
                                } else if (GameCanvas.isPointerHeldIn(
                                        cardCloseButton.x,
                                        cardCloseButton.y - (cardCloseButton.height >> 1),
                                        cardCloseButton.width,
                                        cardCloseButton.height)) {
                                    cardCloseButton.selected = true;
                                    cardBackButton.selected = false;
                                    rightCommand = cardCloseButton.command;
                                }
                            }

                            if (cardBackButton.selected) {
                                cardBackButton.update();
                            } else if (cardCloseButton.selected) {
                                cardCloseButton.update();
                            }

                        } else {
                            if (GameCanvas.pointerReleased) {
                                for (byte i = 0; i < cardList.size(); i++) {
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
                                    selection = cardList.size() - 1;
                                }
                                ScrollList.getInstance().scrollTo(selection);
                            }

                            if (GameCanvas.pressedKeys[GameCanvas.KEY_DOWN]) {
                                GameCanvas.pressedKeys[GameCanvas.KEY_DOWN] = false;
                                selection++;
                                if (selection >= cardList.size()) {
                                    selection = 0;
                                }
                                ScrollList.getInstance().scrollTo(selection);
                            }
                        }
                    }
                    break;
                case 15:
                    if (inventory != null && inventory.length != 0) {
                        if (GameCanvas.pointerReleased) {
                            int length = inventory.length;

                            for (int i = 0; i < length; i++) {
                                if (GameCanvas.isPointerHeldIn(inventory[i].posX, inventory[i].posY, 24, 24)) {
                                    selection = i;
                                    break;
                                }
                            }
                        }

                        byte rank = (byte) inventory[selection].rank;
                        if (rank == 3) {
                            rank = 2;
                        }
                        int counter = 0;
                        byte j;

                        if (GameCanvas.pressedKeys[GameCanvas.KEY_DOWN]) {
                            GameCanvas.pressedKeys[GameCanvas.KEY_DOWN] = false;

                            for (j = 0; j <= rank; j++) {
                                counter += bagCounts[j];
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
                                    counter += bagCounts[j];
                                }

                                if (rank == 0 && bagCounts[1] == 0 && bagCounts[2] != 0) {
                                    counter += bagCounts[2];
                                }

                                if (selection + bagCounts[rank] < counter) {
                                    selection += bagCounts[rank];
                                } else {
                                    selection = counter - 1;
                                }
                            }
                        }

                        if (GameCanvas.pressedKeys[GameCanvas.KEY_LEFT]) {
                            GameCanvas.pressedKeys[GameCanvas.KEY_LEFT] = false;
                            if (rank != 0) {
                                for (j = 0; j <= rank - 1; j++) {
                                    counter += bagCounts[j];
                                }

                                if (selection - bagCounts[rank - 1] < counter) {
                                    selection -= bagCounts[rank - 1];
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
                        TileMap.viewMode = 1;
                        if (!GameCanvas.hasPointerEvents) {
                            leftCommand = backButton;
                        }
                        screenState = -1;
                        TileMap.scrollX = Character.getInstance().worldX >> 3;
                        TileMap.scrollY = Character.getInstance().worldY >> 3;
                    }
                    if (GameCanvas.heldKeys[GameCanvas.KEY_UP]) {
                        if (TileMap.getInstance().focusY > TileMap.scrollY + 5) {
                            TileMap.getInstance().focusY -= 5;
                        } else {
                            if (TileMap.scrollY > 0) {
                                TileMap.cameraY -= 5;
                                TileMap.getInstance().focusY -= 5;
                            }
                        }
                    }
                    if (GameCanvas.heldKeys[GameCanvas.KEY_DOWN]) {
                        if (TileMap.getInstance().focusY < TileMap.scrollY + TileMap.mapImage.getHeight() - 5) {
                            TileMap.getInstance().focusY += 5;
                        } else {
                            if (TileMap.scrollY < (TileMap.getInstance().heightTiles << 2) - screenHeight) {
                                TileMap.cameraY += 5;
                                TileMap.getInstance().focusY += 5;
                            }
                        }
                    }
                    if (GameCanvas.heldKeys[GameCanvas.KEY_LEFT]) {
                        if (TileMap.getInstance().focusX > TileMap.scrollX + 5) {
                            TileMap.getInstance().focusX -= 5;
                        } else {
                            if (TileMap.scrollX > 0) {
                                TileMap.getInstance().focusX -= 5;
                                TileMap.cameraX -= 5;
                            }
                        }
                    }
                    if (GameCanvas.heldKeys[GameCanvas.KEY_RIGHT]) {
                        if (TileMap.getInstance().focusX < TileMap.scrollX + screenWidth - 5) {
                            TileMap.getInstance().focusX += 5;
                        } else {
                            if (TileMap.scrollX < (TileMap.getInstance().widthTiles << 2) - screenWidth) {
                                TileMap.cameraX += 5;
                                TileMap.getInstance().focusX += 5;
                            }
                        }
                    }
                    break;
                case 18:
                    goBack();
                    break;
                case 19:
                    leaveScreen();
                    break;
                case 20:
                    bottomButton.update();
                    if (bottomButton.getText().trim().length() == 0) {
                        quantity = 0;
                    }
                    break;
                case 21:
                    leaveScreen();
                    break;
                case 22: {
                    if (GameCanvas.pointerReleased) {
                        int length = slots.length;
                        for (int i = 0; i < length; i++) {
                            if (GameCanvas.isPointerHeldIn(slots[i].posX, slots[i].posY, 24, 24)) {
                                selection = i;
                                leftCommand = new Command2("Chi ti\u1ebft", 169, -1);
                                centerCommand = new Command2("Ch\u1ecdn", 192, -1);
                                break;
                            }
                        }
                    }
                    byte rank = (byte) getInstance().slots[selection].rank;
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
                    if (hasPanel) {
                        closeInfoPanel();
                        break;
                    }
                    boolean hovering = false;

                    if (GameCanvas.pointerReleased) {
                        halfWidth = GameResources.arrowImage.getWidth();
                        halfHeight = GameResources.arrowImage.getHeight();

                        if (GameCanvas.isPointerHeldIn(
                                panelX + (panelWidth >> 1) - 50 - halfWidth,
                                panelY + 10 - (halfHeight >> 1),
                                halfWidth,
                                halfHeight)) {
                            selection = -1;
                            GameCanvas.pressedKeys[GameCanvas.KEY_LEFT] = true;
                        }
                        if (GameCanvas.isPointerHeldIn(
                                panelX + (panelWidth >> 1) + 50,
                                panelY + 10 - (halfHeight >> 1),
                                halfWidth,
                                halfHeight)) {
                            selection = -1;
                            GameCanvas.pressedKeys[GameCanvas.KEY_RIGHT] = true;
                        }

                        int length = partyItems.length;

                        for (int i = 0; i < length; i++) {
                            if (GameCanvas.isPointerHeldIn(partyItems[i].posX, partyItems[i].posY, 24, 24)) {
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
                            if (tabIndex >= formatVersion) {
                                tabIndex = 0;
                            }

                            if (formatVersion > 1) {
                                GameCanvas.showNotice(GameResources.waitLabel);
                                Camera.getInstance().sendAction(
                                        currentValue + 2,
                                        TileMap.getInstance().mapObjects[((ListEntry) ListEntry.entries.elementAt(ListEntry.activeIndex)).frameWidth].templateId,
                                        tabIndex);
                            }
                        }
                        if (GameCanvas.pressedKeys[GameCanvas.KEY_LEFT]) {
                            GameCanvas.pressedKeys[GameCanvas.KEY_LEFT] = false;
                            tabIndex--;
                            if (tabIndex < 0) {
                                tabIndex = formatVersion - 1;
                            }

                            if (formatVersion > 1) {
                                GameCanvas.showNotice(GameResources.waitLabel);
                                Camera.getInstance().sendAction(
                                        currentValue + 2,
                                        TileMap.getInstance().mapObjects[((ListEntry) ListEntry.entries.elementAt(ListEntry.activeIndex)).frameWidth].templateId,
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
                                    centerCommand = buttonTransfer;
                                } else {
                                    centerCommand = itemCommand;
                                }

                                if (Character.getInstance().inventory[selection].kind == 8 &&
                                        Character.getInstance().inventory[selection].repairCost == 0) {
                                    leftCommand = useCommand;
                                } else {
                                    leftCommand = buttonSell;
                                }
                            } else if (cellSize == 0 && partyItems[selection].itemId != -1) {
                                if (currentValue == 4) {
                                    leftCommand = noneCommand;
                                    centerCommand = buttonTake;
                                } else {
                                    if (partyItems[selection].values[0] == 0 &&
                                            partyItems[selection].values[1] == 0) {
                                        centerCommand = statCommand;
                                    } else {
                                        centerCommand = buttonUse;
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
                                centerCommand = buttonTransfer;
                            } else {
                                centerCommand = itemCommand;
                            }

                            if (Character.getInstance().inventory[selection].kind == 8 &&
                                    Character.getInstance().inventory[selection].repairCost == 0) {
                                leftCommand = useCommand;
                            } else {
                                leftCommand = buttonSell;
                            }
                        } else if (cellSize == 0 && partyItems[selection].itemId != -1) {
                            if (currentValue == 4) {
                                leftCommand = noneCommand;
                                centerCommand = buttonTake;
                            } else {
                                centerCommand = buttonUse;
                            }
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        } else if (lastSelection != 2) {
            if (GameCanvas.hasPointerEvents) {
                mapPanel.update();
                infoPanel.update();
                slotFrameRight.update();
                barFrame.update();
                centerFrame.update();
                bagPanel.update();
                questPanel.update();
                bottomRightFrame.update();
                int length = extraPanels.length;
                for (int i = 0; i < length; i++) {
                    extraPanels[i].update();
                }
            }
            setActiveScreen();
        }
        super.handleSoftKeys();
    }
}
