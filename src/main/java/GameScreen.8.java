import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class GameScreen extends Screen {
    // --- Fields ---

    public static int requestScreen = -1;
    public static int pendingAction = 0;
    public short guideOffset = 0;
    public static long lastTime = 0L;
    public static String leftText;
    public static int curSkillIndex = 0;

    // Entries of the tree list
    public static Vector entries = new Vector<>();
    // Top-up card types
    public static Vector cardList;

    public int menuState;
    public int screenState = -1;

    // Money offered on each side of a trade
    public int[] scores = new int[2];

    // Panel state
    public int tabIndex;
    public int selectedIndex;
    public int listMode;       // 0 = list content, -1 = tab bar
    public int openSource;
    public int frameLimit;     // own trade state, 2 = done
    public int capacity;       // partner's trade state, 2 = done

    // Panel geometry (size and position of the active sub-panel)
    public static int panelWidth = 170;
    public static int panelHeight = 210;
    public static int panelX;
    public static int panelY;

    // Chosen option of each settings row
    public static byte[][] model = {new byte[8], new byte[8]};

    public TextBox bottomBar;
    public TextBox panelB;

    // Skill slot assigned to each shortcut key, -1 = none
    public int[] channelSlots = {-1, -1, -1, -1, -1, -1};
    public boolean stopTrade;
    public ItemCard[] bagItems;
    public ItemCard[][] bagSlots = new ItemCard[2][17];
    public ItemCard[] itemSlots;
    public static CharacterModel characterModel;
    public static Entity[] entities;
    public ScrollableList skillPanel;
    public TreeNode[] tabs = {new TreeNode(), new TreeNode(), new TreeNode(), new TreeNode(), new TreeNode(),
            new TreeNode()};

    // Visible range of the tab headers
    private int rangeStart;
    private int rangeEnd;

    public SkillSlot[] slots;
    public TextBox cardBackButton;
    public TextBox cardCloseButton;
    private int countdownStep = 1;
    public int quantity = 1;

    // Price popup geometry
    private int boxWidth = 160;
    private int boxHeight = 70;
    public int currencyType; // 0 = gold
    private int boxX = Screen.centerX - (boxWidth >> 1);
    private int boxY = Screen.centerY - (boxHeight >> 1);
    public int popupSelection;
    public boolean hasPanel;

    // Text colours of the tree list entries
    private int[] leaveAtMe;

    private void paintItems(Graphics g) {
        int listHeight = panelHeight - 10 - 51;
        GameCanvas.background.drawTabBar(g, panelX, panelY, panelWidth, panelHeight);
        GameCanvas.background.drawTiledBackground(g, panelX, panelY, panelWidth, panelHeight);
        GameCanvas.background.drawFramedBox(g, panelX, panelY + 33, panelWidth, listHeight - 36);

        if (this.bagItems != null && this.bagItems != null && this.bagItems.length > 0) {
            int i = 0;

            for (int length = this.bagItems.length; i < length; ++i) {
                if (i < this.bagItems.length) {
                    this.bagItems[i].drawSlot(g, this.listMode == 0 ? this.selectedIndex : -1, false);
                }
            }
        }

        GameCanvas.background.drawTitleBar(g, GameResources.chatPanelsTitle[this.openSource], panelX + (panelWidth >> 1), panelY + 2, this.selectedIndex == -1 ? 1 : -1);
        if (this.countdownStep > 1) {
            g.drawImage(GameResources.arrowImage, panelX + (panelWidth >> 1) - 50 + (GameCanvas.frameCounter % 10 > 4 ? 2 : 0), panelY + 10, 10);
            g.drawRegion(GameResources.arrowImage, 0, 0, GameResources.arrowImage.getWidth(), GameResources.arrowImage.getHeight(), 2, panelX + (panelWidth >> 1) + 50 - (GameCanvas.frameCounter % 10 > 4 ? 2 : 0), panelY + 10, 6);
        }

        Character.getInstance().drawStatsPanel(g, panelX, panelY, panelWidth, panelHeight, 20);
        if (this.listMode == 0) {
            try {
                this.bagItems[this.selectedIndex].drawTooltip(g, true);
            } catch (Exception ignored) {
            }
        }

        this.paintPricePopup(g);
    }

    private void paintRewards(Graphics g) {
        int listHeight = panelHeight - 10 - 51;
        GameCanvas.background.drawTabBar(g, panelX, panelY, panelWidth, panelHeight);
        GameCanvas.background.drawTiledBackground(g, panelX, panelY, panelWidth, panelHeight);
        GameCanvas.background.drawFramedBox(g, panelX, panelY + 33, panelWidth, listHeight - 36);
        GameCanvas.background.drawTitleBar(g, "Ngũ Trân Các", panelX + (panelWidth >> 1), panelY + 2, this.selectedIndex == -1 ? 1 : -1);
        if (this.countdownStep > 1) {
            g.drawImage(GameResources.arrowImage, panelX + (panelWidth >> 1) - 55 + (GameCanvas.frameCounter % 10 > 4 ? 2 : 0), panelY + 10, 10);
            g.drawRegion(GameResources.arrowImage, 0, 0, GameResources.arrowImage.getWidth(), GameResources.arrowImage.getHeight(), 2, panelX + (panelWidth >> 1) + 55 - (GameCanvas.frameCounter % 10 > 4 ? 2 : 0), panelY + 10, 6);
        }

        if (this.itemSlots != null && this.itemSlots.length > 0) {
            int i = 0;

            for (int k = this.itemSlots.length; i < k; ++i) {
                if (i < this.itemSlots.length) {
                    this.itemSlots[i].drawSlot(g, this.listMode == 0 ? this.selectedIndex : -1, false);
                }
            }

            Character.getInstance().drawStatsPanel(g, panelX, panelY, panelWidth, panelHeight, 20);
            if (this.listMode == 0 && this.selectedIndex >= 0) {
                this.itemSlots[this.selectedIndex].drawTooltip(g, true);
            }
        }

        this.paintPricePopup(g);
    }

    private void paintTopUp(Graphics g) {
        GameCanvas.background.drawTabBar(g, panelX, panelY, panelWidth, panelHeight);
        GameCanvas.background.drawTiledBackground(g, panelX, panelY, panelWidth, panelHeight);
        GameCanvas.background.drawTitleBar(g, "Nạp tiền", panelX + (panelWidth >> 1), panelY + 2, this.selectedIndex == -1 ? 1 : -1);
        GameCanvas.background.drawFramedBox(g, panelX, panelY + 20, panelWidth, panelHeight - 20);
        if (cardList == null || cardList.size() == 0) {
            return;
        }
        g.setClip(panelX, panelY + 25, panelWidth, panelHeight - 30);
        g.translate(0, -ScrollList.getInstance().scrollPos);
        int size = cardList.size();

        for (byte i = 0; i < size; ++i) {
            if (i == this.selectedIndex) {
                GameCanvas.background.fillPanel(g, panelX + 1, panelY + 31 + i * 30, panelWidth - 2, 25);
            }

            Font2.drawSmallText(g, ((ChatBubble) cardList.elementAt(i)).lines[0], panelX + 5, panelY + 37 + i * 30, 0, 0);
        }

        if (this.hasPanel) {
            int y = Screen.centerY - 50;
            GameCanvas.background.drawTabBar(g, Screen.centerX - 85, y, 170, 100);
            Font2.drawText(g, ((ChatBubble) cardList.elementAt(this.selectedIndex)).lines[0], Screen.centerX, y + 10, 0, 17);
            Font2.drawSmallText(g, "Seri", Screen.centerX - 80, this.cardBackButton.posY, 0, 6);
            Font2.drawSmallText(g, "Mã thẻ", Screen.centerX - 80, this.cardCloseButton.posY, 0, 6);
            this.cardBackButton.paint(g);
            this.cardCloseButton.paint(g);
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
        int rowCount = model[0].length;

        for (byte row = 0; row < rowCount; ++row) {
            // Row label
            Font2.drawSmallText(g, GameResources.inviteLabels[row], x + 10, y + 26 + row * 22, 0, 0);

            // Row option value box
            g.setColor(PanelPainter.borderColor);
            g.drawRect(x + 100, y + 25 + row * 22, 70, 16);
            // Highlight selected row
            if (this.selectedIndex == row) {
                GameCanvas.background.drawRoundedFrame(g, x + 100, y + 25 + row * 22, 70, 16);
                g.drawImage(GameResources.arrowImage, x + 97, y + 33 + row * 22, 10);
                g.drawRegion(GameResources.arrowImage, 0, 0, GameResources.arrowImage.getWidth(), GameResources.arrowImage.getHeight(), 2, x + 174, y + 33 + row * 22, 6);
            }

            // Option text centered in box
            Font2.drawSmallText(g, GameResources.toggleOptions[row][model[0][row]], x + 135, y + 33 + row * 22, 0, 3);
        }

    }

    // Draws the trade panel
    private void paintTrade(Graphics g) {
        // Nothing to draw while no trade is open
        if (this.frameLimit == 0) {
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
            int last = this.bagSlots[side].length - 1;
            for (int k = 0; k < last; k++) {
                this.bagSlots[side][k].drawSlot(g, -this.listMode == side ? this.selectedIndex : -1, false);
            }

            g.setColor(PanelPainter.frameColor);
            g.fillRect(this.bagSlots[side][last].posX, this.bagSlots[side][last].posY,
                    99, 20);
        }

        if (this.selectedIndex != 16 || this.listMode == 1) {
        } else {
            GameCanvas.background.drawRoundedFrame(g,
                    this.bagSlots[-this.listMode][this.selectedIndex].posX - 1,
                    this.bagSlots[-this.listMode][this.selectedIndex].posY - 1,
                    100, 21);
        }

        // Money amounts
        Font2.drawText(g, new StringBuffer(String.valueOf(this.scores[0])).toString(),
                (this.bagSlots[0][16]).posX + 50, (this.bagSlots[0][16]).posY + 10,
                14408732, 3);
        Font2.drawText(g, new StringBuffer(String.valueOf(this.scores[1])).toString(),
                (this.bagSlots[1][16]).posX + 50, (this.bagSlots[1][16]).posY + 10,
                14408732, 3);
        GameCanvas.background.drawTitleBar(g, "Giao dịch", panelX + (panelWidth >> 1), panelY + 2, -1);
        Font2.drawSmallText(g, ((this.frameLimit == 2) ? "Xong" : "Chưa xong"), panelX + 48, (this.bagSlots[1][16]).posY + 27, 0, 3);
        Font2.drawSmallText(g, ((this.capacity == 2) ? "Xong" : "Chưa xong"), panelX + panelWidth - 48, (this.bagSlots[1][16]).posY + 27, 0, 3);
        Character.getInstance().drawStatsPanel(g, panelX, panelY, panelWidth, panelHeight, 19);
        if (this.selectedIndex != -1) {

            if (this.listMode == 0 && (this.bagSlots[0][this.selectedIndex]).itemId != -1) {
                this.bagSlots[0][this.selectedIndex].drawTooltip(g, false);
            }

            if (this.listMode == -1 && (this.bagSlots[1][this.selectedIndex]).itemId != -1) {
                this.bagSlots[1][this.selectedIndex].drawTooltip(g, false);
            }
        }

    }

    // Quantity and price popup
    private void paintPricePopup(Graphics g) {
        if (!this.hasPanel) {
            return;
        }
        GameCanvas.background.drawTabBar(g, this.boxX, this.boxY, this.boxWidth, this.boxHeight);
        GameCanvas.background.drawTitleBar(g, this.currencyType == 0 ? "Vàng" : "Ngũ Kỳ Bối", Screen.centerX, this.boxY + 5, this.popupSelection == 0 ? 1 : -1);
        Font2.drawSmallText(g, "Số lượng: ", this.boxX + 10, this.boxY + 27, 0, 0);
        int price;
        if (this.screenState == 13) {
            price = this.itemSlots[this.selectedIndex].values[this.currencyType] * this.quantity;
        } else {
            price = this.bagItems[this.selectedIndex].values[this.currencyType] * this.quantity;
        }

        Font2.drawSmallText(g, "Giá: ", this.boxX + 10, this.boxY + 45, 0, 0);
        Font2.drawSmallText(g, (new StringBuffer()).append(price).toString(), this.boxX + 95, this.boxY + 45, 0, 5);
        this.panelB.paint(g);
    }

    private void paintTabBar(Graphics g, int x, int y, int width, int height) {
        // Connecting lines
        g.setColor(10768911);
        g.drawRect(x + 17 + 9, y + 32, ((width - 34) - 36) >> 1, 0);
        g.drawRect(x + (width >> 1) + 9, y + 32, ((width - 34) - 36) >> 1, 0);
        g.drawRect(x + 17 + 9, y + 32, 0, 15);
        g.drawRect(x + (width >> 1), y + 42, 0, 5);
        g.drawRect(x + width - 17 - 9, y + 32, 0, 15);

        //Paint weapon
        if (Character.getInstance().weaponType != 5) {
            GameResources.functionIconSpriteAlt.drawFrame(22 + Character.getInstance().weaponType, x + (width >> 1) - 7, y + 25, 0, 0, g);
        }

        if (getInstance().slots == null) {
            return;
        }

        int len = this.slots.length;

        //Paint skill slots
        for (byte i = 0; i < len; ++i) {
            g.setColor(0);
            g.fillRect(getInstance().slots[i].posX, getInstance().slots[i].posY, 17, 13);
            getInstance().slots[i].paint(g);
        }

        len = this.channelSlots.length;
        // Shortcut numbers under the assigned slots
        for (byte key = 0; key < len; ++key) {
            if (this.channelSlots[key] != -1 && this.channelSlots[key] < this.slots.length) {
                Font2.drawSmallText(g, (new StringBuffer(String.valueOf(key + 1))).toString(), getInstance().slots[this.channelSlots[key]].posX - 2, (getInstance().slots[this.channelSlots[key]]).posY + 12,
                        0, 10);
            }
        }

        GameCanvas.background.drawTitleBar(g, (new StringBuffer(String.valueOf(getInstance().money))).toString(), x + (width >> 1), y + height - 25, -1);

        // Selected slot highlight
        if (this.selectedIndex != -1) {
            GameCanvas.background.drawRoundedFrame(g, getInstance().slots[this.selectedIndex].posX,
                    getInstance().slots[this.selectedIndex].posY, 24, 24);
        }

        // Tooltip of the marked slot
        if (SkillSlot.emptyMark != -1) {
            getInstance().slots[SkillSlot.emptyMark].drawTooltip(g);
        }

    }

    // Draws the entries as an expandable tree list
    private void paintTreeList(Graphics g, int x, int y, int width, int height) {
        GameCanvas.background.drawFramedBox(g, x, y + 36, width, height - 36);
        g.setClip(x + 5, y + 43,
                width - 10, height - 52);
        g.translate(0, -ScrollList.getInstance().scrollPos);
        y += 50;

        for (int i = 0; i < entries.size(); i++) {
            Message it = (Message) entries.elementAt(i);

            // Checkbox square
            g.setColor(it.wrapped ? 622371 : PanelPainter.borderColor);
            g.drawRect(x + 5, y, 10, 10);

            g.fillRect(x + 7,
                    y + 2, 7, 7);

            // Label text
            Font2.drawSmallText(g, it.text, x + 23, y + 5,
                    this.leaveAtMe[it.value / 2], 6);

            // Selected highlight
            if (this.selectedIndex == i) {
                g.drawImage(GameResources.selectImage, x + 10,
                        y + 7, 36);
            }
            // Render child lines
            if (it.wrapped && it.lines != null) {
                y += 13;
                int lineCount = it.lines.length;

                for (int j = 0; j < lineCount; ++j) {
                    Font2.drawSmallText(g, it.lines[j], x + 23,
                            y + 5, this.leaveAtMe[it.value >> 1], 6);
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

    private void paintTabs(Graphics g) {
        GameCanvas.background.drawTabBar(g, panelX, panelY, panelWidth, panelHeight);

        GameCanvas.background.drawTiledBackground(g, panelX, panelY, panelWidth, panelHeight);

        for (byte i = 0; i < 5; ++i) {
            if (i != this.tabIndex) {
                // draw unselected tab
                g.setColor(13812886);
                g.fillRect(panelX + 2 + i * 41, panelY + 21, 41, 15);
            }

            g.setColor(14408732);

            if (this.tabs[i].cost == 1) {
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

        GameCanvas.background.drawTitleBar(g, GameResources.worldTabs[this.tabIndex], panelX + (panelWidth >> 1), panelY + 3,
                this.listMode == -1 ? 1 : -1);

        // Info box border
        g.setColor(PanelPainter.borderColor);
        g.drawRect(panelX + 1, panelY + 38, panelWidth - 3, panelHeight - 38);

        // Bottom bar
        g.drawRect(panelX + 1, panelY + panelHeight - 20, panelWidth - 3, 18);
        this.bottomBar.paint(g);

        switch (this.tabIndex) {
            case 0:
            case 1:
            case 2:
            case 4: {
                int textX = panelX + 10;
                int textY = panelY + 45;
                g.setClip(textX, textY, panelWidth - 20, panelHeight - 73);
                g.translate(0, -ScrollList.getInstance().scrollPos);
                if (this.tabs[this.tabIndex].children.size() > 0) {
                    for (int i = 0; i < this.tabs[this.tabIndex].children.size(); i++) {
                        Font2.drawSmallText(g, this.tabs[this.tabIndex].children.elementAt(i).toString(), textX, textY + i * 14, 0, 0);
                    }
                }
                return;
            }
            case 3: {
                int textX = panelX + 10;
                int textY = panelY + 58;
                g.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);

                // Border around the sub-tab headers
                if (this.tabs[this.tabIndex].children.size() > 0) {
                    g.setColor(PanelPainter.borderColor);
                    g.drawRect(panelX + 1, panelY + 38, panelWidth - 3, 16);
                }

                int posX = 0;

                // Sub-tab headers
                for (int i = this.rangeStart; i < this.rangeEnd; ++i) {
                    TreeNode node = (TreeNode) this.tabs[this.tabIndex].children.elementAt(i);

                    if (i != this.selectedIndex) {
                        g.setColor(node.cost == 1 ? 14408732 : 13812886);
                        g.fillRect(panelX + 1 + posX, panelY + 38, node.type - 1, 16);
                        g.setColor(PanelPainter.borderColor);
                        g.drawRect(panelX + 1 + posX, panelY + 38, node.type - 1, 16);
                    } else if (this.listMode == 1) {
                        GameCanvas.background.drawRoundedFrame(g, panelX + 2 + posX, panelY + 39, node.type - 3, 14);
                    }

                    Font2.drawSmallText(g, (node.type < 52) ? new StringBuffer(String.valueOf(node.label.substring(0, 2))).append("..").toString() : node.label, panelX + 2 + posX + (node.type >> 1), panelY + 47, 0, 3);
                    posX += node.type;
                }
                g.setClip(textX, textY, panelWidth - 20, panelHeight - 84);
                g.translate(0, -ScrollList.getInstance().scrollPos);
                // Lines of the selected sub-tab
                if (this.selectedIndex < this.tabs[this.tabIndex].children.size()) {
                    TreeNode node = (TreeNode) this.tabs[this.tabIndex].children.elementAt(this.selectedIndex);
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
        this.rangeStart = this.selectedIndex;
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
        ((TreeNode) nodes.elementAt(this.selectedIndex)).type = 52;
        int otherWidth = panelWidth - 55 >> 2;
        for (int i = this.rangeStart; i < this.rangeEnd; i++) {
            if (i != this.selectedIndex) {
                ((TreeNode) nodes.elementAt(i)).type = otherWidth;
            }
        }
        int remainder = (panelWidth - 55) % 4;
        for (byte i = 0; i < remainder; i++) {
            ((TreeNode) nodes.elementAt(i + this.rangeStart)).type++;
        }
    }
}
