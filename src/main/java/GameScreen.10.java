import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class GameScreen extends Screen {

    public static int pendingAction = -1;
    public static int countdown = 0;
    public short countdownStep = 0;

    public static long lastTime = 0L;
    public static String message;
    public static Vector cardList;
    public static Vector dialogs;

    private int deltaScrollY;
    public int menuState;
    public int itemCount;
    public int count;

    public Command2 backButton;
    public Command2 btnSecond;
    public Command2 btnThird;

    public int screenState = -1;

    public int tabIndex;
    public int cursorIndex;
    public int currentValue;
    public int capacity;

    public static int panelWidth = 170;
    public static int panelHeight = 210;
    public static int panelX;
    public static int panelY;

    private Action bottomButton;
    public Character chatBuffer = new Character();

    public boolean confirmVisible;

    public static Vector actorsB = new Vector();

    public static GuildData activeCard;

    public static SkillSlot[] inventory;

    public Command2 btnCancel;
    public Command2 btnBack;

    public Vector[] inboxLists = {new Vector(), new Vector()};
    public int[] cooldowns = new int[2];
    public int[][] allocations = new int[5][2];

    public int inputStage = 1;

    private int boxWidth = 160;
    private int boxHeight = 70;
    private int boxX = Screen.centerX - (boxWidth >> 1);
    private int boxY = Screen.centerY - (boxHeight >> 1);

    private Action leftField;
    private Action rightField;

    private static byte[] slotCounts = new byte[3];

    private void paintState(Graphics graphics) {
        Util.resetClip(graphics);
        switch (screenState) {
            case 0:
                GameCanvas.background.drawTabBar(graphics, panelX, panelY, panelWidth, panelHeight);
                GameCanvas.background.drawTitleBar(graphics, GameResources.inventoryTabs[tabIndex], panelX + (panelWidth >> 1), panelY + 5, cursorIndex == -1 ? 1 : -1);
                graphics.drawImage(GameResources.arrowImage, panelX + (panelWidth >> 1) - 50 + (GameCanvas.frameCounter % 10 > 4 ? 2 : 0), panelY + 13, 10);
                graphics.drawRegion(GameResources.arrowImage, 0, 0, GameResources.arrowImage.getWidth(), GameResources.arrowImage.getHeight(), 2, panelX + (panelWidth >> 1) + 50 - (GameCanvas.frameCounter % 10 > 4 ? 2 : 0), panelY + 13, 6);
                switch (tabIndex) {
                    case 0:
                        Character.getInstance().drawEquipPanel(graphics, panelX, panelY, panelWidth, panelHeight);
                        return;
                    case 1:
                        // Character stats and stat point allocation
                        int temp = panelX;
                        int temp2 = panelY - 10;
                        int temp3 = panelWidth;
                        int temp4 = panelHeight;
                        int panelX2 = temp3;
                        int panelY2 = temp2;
                        int panelX3 = temp;
                        int sliderTop = temp4 - 10 - 62;
                        graphics.setColor(PanelPainter.borderColor);
                        graphics.drawRect(panelX3 + 1, panelY2 + 36, panelX2 - 3, 125);
                        graphics.setColor(PanelPainter.frameColor);
                        byte row = 0;
                        while (row < 4) {
                            int i = row;
                            GameResources.functionIconSpriteAlt.drawSprite(8 + i, panelX3 + 10, panelY2 + 45 + i * 23, 0, 0, graphics);
                            GameResources.functionIconSpriteAlt.drawSprite(13 + i, panelX3 + 10 + (panelX2 - 20 >> 1), panelY2 + 45 + i * 23, 0, 0, graphics);
                            row = (byte) (i + 1);
                        }
                        GameResources.functionIconSpriteAlt.drawSprite(12, panelX3 + 10, panelY2 + 137, 0, 0, graphics);
                        GameResources.functionIconSpriteAlt.drawSprite(29, panelX3 + 10 + (panelX2 - 20 >> 1), panelY2 + 137, 0, 0, graphics);
                        Font2.drawSmallText(graphics, new StringBuffer(String.valueOf(Character.getInstance().idleTimer)).toString(), panelX3 + 28, panelY2 + 45 + 6, 0, 6);
                        Font2.drawSmallText(graphics, new StringBuffer(String.valueOf(Character.getInstance().hitPoints)).append(" ").toString(), panelX3 + 28, panelY2 + 45 + 23 + 6, 0, 6);
                        Font2.drawSmallText(graphics, new StringBuffer(String.valueOf(Character.getInstance().lastAction)).append(" ").toString(), panelX3 + 28, panelY2 + 45 + 46 + 6, 0, 6);
                        Font2.drawSmallText(graphics, new StringBuffer(String.valueOf(Character.getInstance().respawnTimer)).append("/").append(Character.getInstance().jumpPower).toString(), panelX3 + 28, panelY2 + 45 + 69 + 6, 0, 6);
                        Font2.drawSmallText(graphics, new StringBuffer(String.valueOf(Character.getInstance().stunTimer)).append("/").append(Character.getInstance().moveRange).toString(), panelX3 + 28, panelY2 + 45 + 92 + 6, 0, 6);
                        Font2.drawSmallText(graphics, new StringBuffer(String.valueOf(Character.getInstance().walkSpeed)).toString(), panelX3 + 28 + (panelX2 - 20 >> 1), panelY2 + 45 + 6, 0, 6);
                        Font2.drawSmallText(graphics, new StringBuffer(String.valueOf(Character.getInstance().fallSpeed)).toString(), panelX3 + 28 + (panelX2 - 20 >> 1), panelY2 + 45 + 23 + 6, 0, 6);
                        Font2.drawSmallText(graphics, new StringBuffer(String.valueOf(Character.getInstance().maxMana)).toString(), panelX3 + 28 + (panelX2 - 20 >> 1), panelY2 + 45 + 46 + 6, 0, 6);
                        Font2.drawSmallText(graphics, new StringBuffer(String.valueOf(Character.getInstance().manaPoints)).toString(), panelX3 + 28 + (panelX2 - 20 >> 1), panelY2 + 45 + 69 + 6, 0, 6);
                        int xpPercent = Character.getInstance().experience * 100 / Character.getInstance().score;
                        int xpDecimal = ((Character.getInstance().experience - (Character.getInstance().score * xpPercent) / 100) * 10) / ((Character.getInstance().score / 100) + (Character.getInstance().score % 100 >= 50 ? 1 : 0));
                        Font2.drawSmallText(graphics, new StringBuffer(String.valueOf(xpPercent)).append(".").append(Util.abs(xpDecimal)).append("%").toString(), panelX3 + 28 + (panelX2 - 20 >> 1), panelY2 + 45 + 92 + 6, 0, 6);
                        int sliderSpacing = (panelX2 - 20 - 24) >> 2;
                        GameCanvas.background.drawFramedBox(graphics, panelX3, panelY2 + sliderTop - 28, panelX2, 108);
                        GameResources.functionIconSpriteAlt.drawSprite(8, panelX3 + 24, panelY2 + sliderTop - 25 + 22, 0, 3, graphics);
                        GameResources.functionIconSpriteAlt.drawSprite(9, (panelX3 + 24) + (sliderSpacing * 1), panelY2 + sliderTop - 25 + 22, 0, 3, graphics);
                        GameResources.functionIconSpriteAlt.drawSprite(12, (panelX3 + 24) + (sliderSpacing * 2), panelY2 + sliderTop - 25 + 22, 0, 3, graphics);
                        GameResources.functionIconSpriteAlt.drawSprite(11, (panelX3 + 24) + (sliderSpacing * 3), panelY2 + sliderTop - 25 + 22, 0, 3, graphics);
                        GameResources.functionIconSpriteAlt.drawSprite(21, (panelX3 + 24) + (sliderSpacing * 4), panelY2 + sliderTop - 25 + 22, 0, 3, graphics);
                        byte slot = 0;
                        while (slot < 5) {
                            int i = slot;
                            graphics.setColor(PanelPainter.borderColor);
                            graphics.drawRect(panelX3 + 14 + (i * sliderSpacing), panelY2 + sliderTop + 24 - 5, 20, 20);
                            Font2.drawSmallText(graphics, new StringBuffer(String.valueOf(getInstance().allocations[i][0])).toString(), panelX3 + 12 + (i * sliderSpacing) + 12, panelY2 + sliderTop + 24 + 5 - 12 + 12, cursorIndex - 5 == i ? 2334210 : PanelPainter.textColor, 3);
                            slot = (byte) (i + 1);
                        }
                        if (cursorIndex >= 0) {
                            if (cursorIndex < 5) {
                                GameCanvas.background.drawRoundedFrame(graphics, (panelX3 + 18) + (cursorIndex * sliderSpacing), panelY2 + sliderTop - 10, 14, 14);
                            } else {
                                GameCanvas.background.drawRoundedFrame(graphics, (panelX3 + 14) + ((cursorIndex - 5) * sliderSpacing), panelY2 + sliderTop + 24 - 5, 21, 21);
                                graphics.drawImage(GameResources.arrowImage, ((panelX3 + 15) + ((cursorIndex - 5) * sliderSpacing)) - 2, panelY2 + sliderTop + 24 - 5 + 12, 10);
                                graphics.drawRegion(GameResources.arrowImage, 0, 0, GameResources.arrowImage.getWidth(), GameResources.arrowImage.getHeight(), 2, ((panelX3 + 14) + ((cursorIndex - 5) * sliderSpacing)) + 20 + 2, panelY2 + sliderTop + 24 - 5 + 12, 6);
                            }
                        }
                        GameCanvas.background.drawTitleBar(graphics, new StringBuffer(String.valueOf(cooldowns[0])).toString(), panelX3 + (panelX2 >> 1), panelY2 + temp4 - 15, 2334210);
                        if (confirmVisible) {
                            int tw = Font2.smallFont.getStringWidth(GameResources.statDescriptions[cursorIndex][0]) + 10;
                            int th = (GameResources.statDescriptions[cursorIndex].length * 15) + 35;
                            int ty = panelY2 + sliderTop - th;
                            int tx = (panelX3 + 9 + (cursorIndex * sliderSpacing)) - (tw >> 1);
                            if (tx < 0) {
                                tx = 0;
                            }
                            if (tx + tw > Screen.screenWidth) {
                                tx = Screen.screenWidth - tw;
                            }
                            GameCanvas.background.drawListBox(graphics, tx, ty, tw, th, GameResources.statNames[cursorIndex], GameResources.statDescriptions[cursorIndex]);
                            return;
                        }
                        return;
                    case 2:
                        paintTabBar(graphics, panelX, panelY, panelWidth, panelHeight);
                        return;
                    case 3:
                        paintTreeList(graphics, panelX, panelY, panelWidth, panelHeight);
                        return;
                    default:
                        return;
                }
            case 1:
                return;
            case 2:
                paintTabs(graphics);
                return;
            case 3:
                drawMapGrid(graphics);
                return;
            case 4:
                paintTabbedList(graphics);
                return;
            case 5:
                paintCurrentTab(graphics);
                return;
            case 6:
                paintTrade(graphics);
                return;
            case 7:
                GameCanvas.background.drawTabBar(graphics, panelX, panelY, panelWidth, panelHeight);
                GameCanvas.background.drawTitleBar(graphics, GameResources.inventoryTabs[tabIndex], panelX + (panelWidth >> 1), panelY + 5, cursorIndex == -1 ? 1 : -1);
                chatBuffer.drawEquipPanel(graphics, panelX, panelY, panelWidth, panelHeight);
                return;
            case 8:
                GameCanvas.background.drawFramedBox(graphics, Screen.centerX - 80, Screen.centerY - 50, 160, 80);
                Font2.drawText(graphics, "Đăng ký thành lập đoàn", Screen.centerX, (Screen.centerY - 50) + 10, 0, 17);
                Font2.drawSmallText(graphics, "Tên đoàn: ", Screen.centerX - 70, leftField.posY, 0, 6);
                Font2.drawSmallText(graphics, "Slogan: ", Screen.centerX - 70, rightField.posY, 0, 6);
                leftField.draw(graphics);
                rightField.draw(graphics);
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
                    int i2 = tab;
                    if (i2 != tabIndex) {
                        graphics.setColor(13812886);
                        graphics.fillRect(panelX + 1 + (i2 * colWidth), panelY + 19, colWidth + 1, 16);
                        graphics.setColor(PanelPainter.borderColor);
                        graphics.drawRect(panelX + 1 + (i2 * colWidth), panelY + 19, colWidth + 1, 16);
                    }
                    Font2.drawSmallText(graphics, GameResources.adminTabs[i2], panelX + 1 + (i2 * colWidth) + (colWidth >> 1), panelY + 19 + 8, 0, 3);
                    tab = (byte) (i2 + 1);
                }
                int yOffset = 0;
                graphics.setClip(panelX + 5, panelY + 43, panelWidth - 10, panelHeight - 50);
                int entry = 0;
                while (entry < inboxLists[tabIndex].size()) {
                    int i = entry;
                    String[] mailLines = tabIndex == 0 ? (String[]) inboxLists[tabIndex].elementAt(i) : (String[]) ((TreeNode) inboxLists[tabIndex].elementAt(i)).children.firstElement();
                    if (cursorIndex == i) {
                        GameCanvas.background.fillPanel(graphics, panelX, panelY + 47 + yOffset, panelWidth, (mailLines.length * 13) + 6);
                    }
                    for (int line = 0; line < mailLines.length; line++) {
                        Font2.drawSmallText(graphics, mailLines[line], panelX + 10, panelY + 50 + yOffset + (line * 13), 0, 0);
                    }
                    yOffset += mailLines.length * 15;
                    entry = i + 1;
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
                GameCanvas.background.drawTitleBar(graphics, GameResources.inventoryTabs[0], panelX + (panelWidth >> 1), panelY + 2, cursorIndex == -1 ? 1 : -1);
                Character.getInstance().drawEquipPanel(graphics, panelX, panelY, panelWidth, panelHeight);
                return;
            case 13:
                paintRewards(graphics);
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
                GameCanvas.background.drawTitleBar(graphics, screenState == 18 ? "Lựa chọn vũ khí cường hóa" : "Lựa chọn y trang cường hóa", panelX + (panelWidth >> 1), panelY + 2, cursorIndex == -1 ? 1 : -1);
                Character.getInstance().drawEquipPanel(graphics, panelX, panelY, panelWidth, panelHeight);
                return;
            case 19:
                paintRankings(graphics);
                return;
            case 20:
                GameCanvas.background.drawTabBar(graphics, boxX, boxY - 20, boxWidth, boxHeight + 40);
                GameCanvas.background.drawTitleBar(graphics, "Đổi Ngũ Kỳ Bối", Screen.centerX, boxY - 10, -1);
                GameResources.statusSprite.drawSprite(0, (Screen.centerX - (Font2.smallFont.getStringWidth(new StringBuffer(String.valueOf(Character.getInstance().statValues[1])).toString()) >> 1)) - 4, boxY + 15, 0, 10, graphics);
                Font2.drawSmallText(graphics, new StringBuffer(String.valueOf(Character.getInstance().statValues[1])).toString(), Screen.centerX, boxY + 15, 0, 3);
                Font2.drawSmallText(graphics, "Số lượng: ", boxX + 10, boxY + 30, 0, 0);
                Font2.drawSmallText(graphics, "Vàng: ", boxX + 10, boxY + 55, 0, 0);
                Font2.drawSmallText(graphics, new StringBuffer(String.valueOf(inputStage * 25)).toString(), boxX + 95, boxY + 55, 0, 5);
                bottomButton.draw(graphics);
                return;
            case 21:
                paintKillList(graphics);
                return;
            case 22:
                GameCanvas.background.drawTabBar(graphics, panelX, panelY, panelWidth, panelHeight);
                GameCanvas.background.drawTitleBar(graphics, "Chọn chiêu thức", panelX + (panelWidth >> 1), panelY + 5, cursorIndex == -1 ? 1 : -1);
                paintTabBar(graphics, panelX, panelY, panelWidth, panelHeight);
                return;
            case 100:
                paintItems(graphics);
                return;
            default:
                return;
        }
    }

    public final void openStudyMenu() {
        setView(15, 0);
        leftCommand = null;
        rightCommand = btnBack;
        centerCommand = new Command2("Học", 175, -1);
    }

    private void paintSkills(Graphics graphics) {
        GameCanvas.background.drawTabBar(graphics, panelX, panelY, panelWidth, panelHeight);
        GameCanvas.background.drawTiledBackground(graphics, panelX, panelY, panelWidth, panelHeight);
        GameCanvas.background.drawTitleBar(graphics, "Chiêu thức", panelX + (panelWidth >> 1), panelY + 2, cursorIndex == -1 ? 1 : -1);
        GameCanvas.background.drawFramedBox(graphics, panelX, panelY + 22, panelWidth, panelHeight - 22);
        graphics.setColor(10768911);
        graphics.drawRect(panelX + 17 + 9, panelY + 31 + 7, (panelWidth - 34) - 36 >> 1, 0);
        graphics.drawRect(panelX + (panelWidth >> 1) + 9, panelY + 31 + 7, (panelWidth - 34) - 36 >> 1, 0);
        graphics.drawRect(panelX + 17 + 9, panelY + 31 + 7, 0, 15);
        graphics.drawRect(panelX + (panelWidth >> 1), panelY + 41 + 7, 0, 5);
        graphics.drawRect((panelX + panelWidth) - 17 - 9, panelY + 31 + 7, 0, 15);
        if (Character.getInstance().weaponType != 5) {
            GameResources.functionIconSpriteAlt.drawSprite(22 + Character.getInstance().weaponType, (panelX + (panelWidth >> 1)) - 7, panelY + 31, 0, 0, graphics);
        }
        if (inventory == null || inventory.length == 0) {
            return;
        }
        int length = inventory.length;
        byte slot = 0;
        while (slot < length) {
            int i = slot;
            if (inventory[i] != null) {
                inventory[i].drawSlot(graphics);
            }
            slot = (byte) (i + 1);
        }
        if (cursorIndex != -1 && inventory[cursorIndex] != null) {
            GameCanvas.background.drawRoundedFrame(graphics, inventory[cursorIndex].posX, inventory[cursorIndex].posY, 24, 24);
            inventory[cursorIndex].drawTooltip(graphics);
        }
    }

    public final void initGuildForm() {
        leftField = new Action();
        leftField.width = 90;
        leftField.height = 16;
        leftField.posX = Screen.centerX - 20;
        leftField.posY = Screen.centerY - 10;
        rightField = new Action();
        rightField.width = 90;
        rightField.height = 16;
        rightField.posX = Screen.centerX - 20;
        rightField.posY = Screen.centerY + 8;
        leftField.focused = true;
        screenState = 8;
        rightCommand = leftField.command;
        leftCommand = btnBack;
        centerCommand = new Command2(0, 176, -1);
    }

    // Lays out slots in three rank columns, remaps channel slots to the new order, then regroups the slots by rank
    public static void arrangeUnits() {
        if (getInstance().slots == null) {
            return;
        }
        byte[] slotCounts = new byte[3];
        int length = getInstance().slots.length;
        for (int i = 0; i < length; i++) {
            getInstance().slots[i].weight = slotCounts[getInstance().slots[i].rank == 3 ? 2 : getInstance().slots[i].rank]++;
            getInstance().slots[i].posX = panelX + 15 + ((getInstance().slots[i].rank == 3 ? 2 : getInstance().slots[i].rank) * 78) + 1;
            getInstance().slots[i].posY = panelY + 48 + (getInstance().slots[i].weight * 27);
            getInstance().slots[i].layout();
        }
        byte group = 0;
        while (group < 3) {
            int i2 = group;
            SkillSlot.buffer[i2] = slotCounts[i2];
            group = (byte) (i2 + 1);
        }
        for (int i4 = 0; i4 < getInstance().channelSlots.length; i4++) {
            if (getInstance().channelSlots[i4] >= 0 && getInstance().channelSlots[i4] < getInstance().slots.length) {
                int rank = getInstance().slots[getInstance().channelSlots[i4]].rank;
                switch (rank == 3 ? 2 : rank) {
                    case 0:
                        getInstance().channelSlots[i4] = getInstance().slots[getInstance().channelSlots[i4]].weight;
                        break;
                    case 1:
                        getInstance().channelSlots[i4] = getInstance().slots[getInstance().channelSlots[i4]].weight + SkillSlot.buffer[0];
                        break;
                    case 2:
                        getInstance().channelSlots[i4] = (getInstance().slots[getInstance().channelSlots[i4]].weight + SkillSlot.buffer[0]) + SkillSlot.buffer[1];
                        break;
                }
                Camera.getInstance().setValue(i4, getInstance().channelSlots[i4]);
            }
        }
        SkillSlot[] temp = new SkillSlot[length];
        int counter = 0;
        for (int i = 0; i < length; i++) {
            if (getInstance().slots[i].rank <= 0) {
                temp[counter] = getInstance().slots[i].copy();
                temp[counter].posX = getInstance().slots[i].posX;
                temp[counter].posY = getInstance().slots[i].posY;
                counter++;
            }
        }
        for (int i = 0; i < length; i++) {
            if (getInstance().slots[i].rank == 1) {
                temp[counter] = getInstance().slots[i].copy();
                temp[counter].posX = getInstance().slots[i].posX;
                temp[counter].posY = getInstance().slots[i].posY;
                counter++;
            }
        }
        for (int i = 0; i < length; i++) {
            if (getInstance().slots[i].rank >= 2) {
                temp[counter] = getInstance().slots[i].copy();
                temp[counter].posX = getInstance().slots[i].posX;
                temp[counter].posY = getInstance().slots[i].posY;
                counter++;
            }
        }
        for (int i = 0; i < length; i++) {
            getInstance().slots[i] = temp[i].copy();
            getInstance().slots[i].posX = temp[i].posX;
            getInstance().slots[i].posY = temp[i].posY;
            getInstance().slots[i].layout();
        }
    }

    public static void arrangeTroops() {
        if (inventory == null) {
            return;
        }
        byte[] slotCounts = new byte[3];
        int length = inventory.length;
        for (int i = 0; i < length; i++) {
            inventory[i].weight = slotCounts[inventory[i].rank == 3 ? 2 : inventory[i].rank]++;
            inventory[i].posX = panelX + 15 + ((inventory[i].rank == 3 ? 2 : inventory[i].rank) * 78) + 1;
            inventory[i].posY = panelY + 48 + (inventory[i].weight * 27);
            inventory[i].layout();
        }
        byte group = 0;
        while (group < 3) {
            int i = group;
            GameScreen.slotCounts[i] = slotCounts[i];
            group = (byte) (i + 1);
        }
    }

    // Closes the first empty slot that is followed by a used one
    public static void removeEmptySlot() {
        if (Character.getInstance().itemSlots == null) {
            return;
        }
        byte first = 0;
        int capacity = Character.getInstance().itemSlots.length;
        while (first < capacity && (Character.getInstance().itemSlots[first] != -1 || first + 1 >= capacity || Character.getInstance().itemSlots[first + 1] == -1)) {
            if (first == capacity - 1) {
                return;
            }
            first++;
        }
        int i2 = first + 1;
        while (i2 < capacity) {
            int i3 = i2;
            Character.getInstance().itemSlots[i3 - 1] = Character.getInstance().itemSlots[i3];
            i2 = i3 + 1;
        }
        Character.getInstance().itemSlots[capacity - 1] = -1;
    }
}
