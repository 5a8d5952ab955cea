import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends Screen
{
    public static int pendingAction = -1;
    public static int countdown = 0;
    public short countdownStep = 0;
    public static long lastTime = 0;

    public static String message;
    public static int messageOffset = 0;

    public static int cursorIndex = 0;
    public static Vector actors = new Vector();

    public int itemCount;
    public int count;
    public int selection;

    private int cursorX;
    private int cursorY;

    private static GameScreen activeScreen;

    public int cellSize;
    public int currentValue;
    public int capacity;

    public static int panelX;
    public static int panelY;
    
    public static int activeSlot = -1;
    
    public int[] channelSlots = {-1, -1, -1, -1, -1, -1};

    public Item[] bagItems;
    public Item[] itemSlots;
    public static int lastTab = -1;
    public Button btnCancel;
    public Skill[] slots;

    public static Monster[] monsters;

    private static Panel infoPanel;
    private static Panel slotFrameRight;
    private static Panel barFrame;
    private static Panel centerFrame;
    private static Panel mapPanel;
    private static Panel[] extraPanels;
    private static Panel bagPanel;
    private static Panel questPanel;
    private static Panel bottomRightFrame;
    private int formatVersion = 1;
    private static Vector nearbyNpcs = new Vector();
    private static int targetCursor = -1;
    private Image cellTileset;
    private int[] mapCells;
    private int mapCols;
    private int mapRows;
    private int mapOffsetX;
    private int mapOffsetY;
    public int cellPixelSize;
    public int[][] gridValues;
    private int currentNode;
    public int focusIndex;
    public String[] labelTexts;

    private void drawHud(Graphics graphics)
    {
        if (!GameCanvas.transition.active && GameCanvas.overlay == null)
        {
            graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());

            if (GameCanvas.hasPointerEvents)
            {
                final Graphics g = graphics;
                final GameScreen self = this;
                final int width = Resources.keyDirectionImage.getWidth();
                final int height = Resources.keyDirectionImage.getHeight();
                mapPanel.draw(g);
                g.drawImage(Resources.keyHelpImage, mapPanel.x, mapPanel.y, 3);
                infoPanel.draw(g);
                g.drawRegion(Resources.keyDirectionImage, 0, 0, width, height, 6, infoPanel.x, infoPanel.y, 3);
                slotFrameRight.draw(g);
                g.drawRegion(Resources.keyDirectionImage, 0, 0, width, height, 5, slotFrameRight.x, slotFrameRight.y, 3);
                barFrame.draw(g);
                g.drawRegion(Resources.keyDirectionImage, 0, 0, width, height, 2, barFrame.x, barFrame.y, 3);
                centerFrame.draw(g);
                g.drawImage(Resources.keyDirectionImage, centerFrame.x, centerFrame.y, 3);
                bagPanel.draw(g);
                questPanel.draw(g);
                g.drawRegion(Resources.keyDirectionImage, 0, 0, width, height, 2, bottomRightFrame.x, bottomRightFrame.y, 3);
                g.drawImage(Resources.keyDirectionImage, bottomRightFrame.x, bottomRightFrame.y, 3);
                bottomRightFrame.draw(g);

                for (int length = extraPanels.length, i = 0; i < length; ++i)
                {
                    extraPanels[i].draw(g);

                    if (self.channelSlots[i] != -1)
                    {
                        // values below 50 are skill slots, the rest are inventory slots offset by 50
                        if (self.channelSlots[i] < 50)
                        {
                            if (self.channelSlots[i] < getInstance().slots.length && getInstance().slots[self.channelSlots[i]].slot != -1)
                            {
                                Sprites.drawSprite(g, getInstance().slots[self.channelSlots[i]].iconId, extraPanels[i].x, extraPanels[i].y, 0, 3);

                                if (getInstance().slots[self.channelSlots[i]].expireTime > 0L)
                                {
                                    int fill = 12;

                                    if (getInstance().slots[self.channelSlots[i]].cooldown > 0)
                                    {
                                        fill = 12 - (12 * getInstance().slots[self.channelSlots[i]].durability) / (getInstance().slots[self.channelSlots[i]].cooldown * 1000);
                                    }

                                    for (byte dot = 0; dot < fill; ++dot)
                                    {
                                        g.drawImage(Resources.bladeImage, extraPanels[i].x - 6, extraPanels[i].y + 5 - dot, 0);
                                    }
                                }
                            }
                            else
                            {
                                self.channelSlots[i] = -1;
                            }
                        }
                        else if (Player.getInstance().inventory != null)
                        {
                            if (self.channelSlots[i] - 50 < Player.getInstance().inventory.length && Player.getInstance().inventory[self.channelSlots[i] - 50].itemId != -1)
                            {
                                Sprites.drawSprite(g, Player.getInstance().inventory[self.channelSlots[i] - 50].imageId, extraPanels[i].x, extraPanels[i].y, 0, 3);

                                if (Player.getInstance().inventory[self.channelSlots[i] - 50].amount > 1)
                                {
                                    TextRenderer.drawOutlinedText(g, (new StringBuffer()).append(Player.getInstance().inventory[self.channelSlots[i] - 50].amount).toString(), extraPanels[i].x + 10, extraPanels[i].y + 10, 16119814, 0, 40);
                                }

                                if (Player.getInstance().inventory[self.channelSlots[i] - 50].bonus > 0L && Player.getInstance().inventory[self.channelSlots[i] - 50].duration > 0)
                                {
                                    int fill = 12 - (12 * Player.getInstance().inventory[self.channelSlots[i] - 50].socket) / (Player.getInstance().inventory[self.channelSlots[i] - 50].duration * 1000);

                                    for (byte dot = 0; dot < fill; ++dot)
                                    {
                                        g.drawImage(Resources.bladeImage, extraPanels[i].x - 6, extraPanels[i].y + 5 - dot, 0);
                                    }
                                }
                            }
                            else
                            {
                                self.channelSlots[i] = -1;
                            }
                        }
                    }
                }
            }
            else
            {
                Resources.skillSlotSprite.drawFrame(2, Screen.centerX - 51, Screen.screenHeight - 3 - Theme.bottomInset, 0, 40, graphics);
                Resources.skillSlotSprite.drawFrame(1, Screen.centerX + 51, Screen.screenHeight - 3 - Theme.bottomInset, 0, 36, graphics);
                graphics.setColor(14408732);

                for (byte index = 0; index < 6; ++index)
                {
                    Resources.skillSlotSprite.drawFrame(0, Screen.centerX - 51 + (index * 17), Screen.screenHeight - 3 - Theme.bottomInset, 0, 36, graphics);
                    TextRenderer.numberFont.drawString(graphics, (new StringBuffer()).append(index + 1).toString(), Screen.centerX - 51 + (index * 17) + 6, Screen.screenHeight + 2 - Resources.skillSlotSprite.frameHeight - Theme.bottomInset, 3);

                    if (channelSlots[index] != -1)
                    {
                        if (channelSlots[index] < 50)
                        {
                            if (channelSlots[index] < getInstance().slots.length && getInstance().slots[channelSlots[index]].slot != -1)
                            {
                                Sprites.drawSprite(graphics, getInstance().slots[channelSlots[index]].iconId, Screen.centerX - 49 + (index * 17), Screen.screenHeight - 6 - Theme.bottomInset, 0, 36);

                                if (getInstance().slots[channelSlots[index]].expireTime > 0L)
                                {
                                    int v6 = 12;

                                    if (getInstance().slots[channelSlots[index]].cooldown > 0)
                                    {
                                        v6 = 12 - (12 * getInstance().slots[channelSlots[index]].durability) / (getInstance().slots[channelSlots[index]].cooldown * 1000);
                                    }

                                    for (byte v7 = 0; v7 < v6; ++v7)
                                    {
                                        graphics.drawImage(Resources.bladeImage, Screen.centerX - 49 + (index * 17), Screen.screenHeight - 8 - v7 - Theme.bottomInset, 0);
                                    }
                                }
                            }
                            else
                            {
                                channelSlots[index] = -1;
                            }
                        }
                        else if (Player.getInstance().inventory != null)
                        {
                            if (channelSlots[index] - 50 < Player.getInstance().inventory.length && Player.getInstance().inventory[channelSlots[index] - 50].itemId != -1)
                            {
                                Sprites.drawSprite(graphics, Player.getInstance().inventory[channelSlots[index] - 50].imageId, Screen.centerX - 49 + (index * 17), Screen.screenHeight - 6 - Theme.bottomInset, 0, 36);

                                if (Player.getInstance().inventory[channelSlots[index] - 50].amount > 1)
                                {
                                    TextRenderer.drawOutlinedText(graphics, (new StringBuffer()).append(Player.getInstance().inventory[channelSlots[index] - 50].amount).toString(), Screen.centerX - 49 + (index * 17) + 13, Screen.screenHeight - 6 - Theme.bottomInset, 16119814, 0, 40);
                                }

                                if (Player.getInstance().inventory[channelSlots[index] - 50].bonus > 0L && Player.getInstance().inventory[channelSlots[index] - 50].duration > 0)
                                {
                                    int fabs = 12 - (12 * Player.getInstance().inventory[channelSlots[index] - 50].socket) / (Player.getInstance().inventory[channelSlots[index] - 50].duration * 1000);

                                    for (byte v12 = 0; v12 < fabs; ++v12)
                                    {
                                        graphics.drawImage(Resources.bladeImage, Screen.centerX - 49 + (index * 17), Screen.screenHeight - 8 - v12 - Theme.bottomInset, 0);
                                    }
                                }
                            }
                            else
                            {
                                channelSlots[index] = -1;
                            }
                        }
                    }
                }
            }

            final int barWidth = Resources.skillSlotSprite.frameWidth * 6 - 4;
            final int barY = Screen.screenHeight - 4 - Theme.bottomInset;
            graphics.setColor(0);
            graphics.drawRect(Screen.centerX - 50, barY - 1, barWidth + 1, 3);
            graphics.setColor(3947610);
            graphics.fillRect(Screen.centerX - 49, barY, barWidth, 2);
            graphics.setColor(14408732);
            graphics.fillRect(Screen.centerX - 49, barY, (Player.getInstance().experience * barWidth) / Player.getInstance().score, 2);
            graphics.setColor(15920570);
            graphics.fillRect(0, Screen.screenHeight - Theme.bottomInset, Screen.screenWidth, Theme.bottomInset + 5);
            graphics.setColor(Theme.frameColor);
            graphics.fillRect(0, Screen.screenHeight - Theme.bottomInset, Screen.screenWidth, 1);
            TextRenderer.drawText(graphics, (new StringBuffer()).append(GameMap.getInstance().mapName).append(": kv").append(GameCanvas.unusedCounter).toString(), 5, Screen.screenHeight - (Theme.bottomInset >> 1), 0, 6);

            if (message != null)
            {
                final int textStart = 10 + TextRenderer.defaultFont.getStringWidth((new StringBuffer()).append(GameMap.getInstance().mapName).append(": kv").append(GameCanvas.unusedCounter).toString());
                graphics.setClip(textStart, Screen.screenHeight - Theme.bottomInset, Screen.screenWidth - textStart, Theme.bottomInset);

                if (messageOffset > 0)
                {
                    TextRenderer.drawSmallText(graphics, message, Screen.screenWidth - 5 - messageOffset, Screen.screenHeight - (Theme.bottomInset >> 1), 0, 6);
                }
                else if (messageOffset < 0)
                {
                    TextRenderer.drawSmallText(graphics, message, textStart, Screen.screenHeight - (Theme.bottomInset >> 1), 0, 6);
                }
            }
        }
    }

    public static void selectTarget(int mode)
    {
        if (GameCanvas.currentScreen == activeScreen && !GameCanvas.transition.active)
        {
            if (lastTab != -1 && Actor.activeIndex != -1)
            {
                return;
            }

            if (mode == -1)
            {
                Actor.activeIndex = -1;
                TargetMarker.active = true;
                TargetMarker.spawn(-1, -1);
                return;
            }

            TargetMarker.active = false;

            if (mode == 0)
            {
                nearbyNpcs.removeAllElements();
            }

            int bestDistance = 100000;// find nearest
            int index0 = 0;

            if (mode == 2)
            {
                nearbyNpcs.removeAllElements();
                targetCursor = Actor.activeIndex;
            }

            Actor.activeIndex = -1;

            if (mode != 1)
            {
                for (int i = 0; i < Actor.entries.size(); ++i)
                {
                    Actor entry = (Actor) Actor.entries.elementAt(i);
                    if (Player.getInstance().level == 1)
                    {
                        if (entry.frameHeight == 1)
                        {
                            continue;
                        }

                        if (entry.frameHeight == 0)
                        {
                            Player other = (Player) Actor.entries.elementAt(i);
                            if (Player.getInstance().nameSprite == other.nameSprite && other.level == 1)
                            {
                                continue;
                            }
                        }
                    }
                    // only actors within the view ahead of the player and 32 pixels up or down
                    if (entry.frameX > (Player.getInstance().frameX - Screen.centerX) + (Screen.lookAhead * Player.getInstance().facing) && entry.frameX < (Player.getInstance().frameX + Screen.centerX) + (Screen.lookAhead * Player.getInstance().facing) && entry.frameY <= Player.getInstance().frameY + 32 && entry.frameY >= Player.getInstance().frameY - 32)
                    {
                        if (entry.frameHeight != 1 || monsters[entry.frameWidth].state != 6)
                        {// skip monsters in state 6
                            int distance = (Util.abs(entry.frameX - Player.getInstance().frameX) + Util.abs(entry.frameY - Player.getInstance().frameY)) >> 1;

                            if (mode == 2)
                            {
                                nearbyNpcs.addElement((new StringBuffer()).append(i).toString());
                            }

                            if (distance < bestDistance)
                            {
                                bestDistance = distance;
                                Actor.activeIndex = i;
                            }
                        }
                    }
                }
            }
            else
            {
                if (++targetCursor >= nearbyNpcs.size())
                {
                    targetCursor = 0;
                }

                Actor.activeIndex = Integer.parseInt(nearbyNpcs.elementAt(targetCursor).toString());
            }

            if (mode == 2 && nearbyNpcs.size() > 0)
            {
                if (Actor.activeIndex != -1)
                {
                    if (targetCursor != Actor.activeIndex)
                    {
                        targetCursor = nearbyNpcs.indexOf((new StringBuffer()).append(Actor.activeIndex).toString());
                    }
                    else
                    {
                        targetCursor = nearbyNpcs.indexOf((new StringBuffer()).append(Actor.activeIndex).toString()) + 1;
                    }
                }
                else
                {
                    targetCursor = 0;
                }

                if (targetCursor >= nearbyNpcs.size())
                {
                    targetCursor = 0;
                }

                Actor.activeIndex = Integer.parseInt(nearbyNpcs.elementAt(targetCursor).toString());
            }
            // update the target marker
            if (Actor.activeIndex != -1)
            {
                TargetMarker.active = true;
                TargetMarker.spawn(0, -1);
            }
        }
    }

    private void drawMapGrid(Graphics graphics)
    {
        if (currentNode >= gridValues.length)
        {
            return;
        }

        int unused = 0;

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
        graphics.drawLine(mapOffsetX + gridValues[0][0], mapOffsetY + gridValues[0][1], mapOffsetX + gridValues[3][0], mapOffsetY + gridValues[3][1]);
        graphics.drawLine(mapOffsetX + gridValues[0][0], mapOffsetY + gridValues[0][1], mapOffsetX + gridValues[4][0], mapOffsetY + gridValues[4][1]);
        graphics.drawLine(mapOffsetX + gridValues[0][0], mapOffsetY + gridValues[0][1], mapOffsetX + gridValues[5][0], mapOffsetY + gridValues[5][1]);
        graphics.drawLine(mapOffsetX + gridValues[0][0], mapOffsetY + gridValues[0][1], mapOffsetX + gridValues[6][0], mapOffsetY + gridValues[6][1]);
        graphics.drawLine(mapOffsetX + gridValues[0][0], mapOffsetY + gridValues[0][1], mapOffsetX + gridValues[7][0], mapOffsetY + gridValues[7][1]);
        graphics.drawLine(mapOffsetX + gridValues[2][0], mapOffsetY + gridValues[2][1], mapOffsetX + gridValues[3][0], mapOffsetY + gridValues[3][1]);
        graphics.drawLine(mapOffsetX + gridValues[2][0], mapOffsetY + gridValues[2][1], mapOffsetX + gridValues[4][0], mapOffsetY + gridValues[4][1]);
        graphics.drawLine(mapOffsetX + gridValues[2][0], mapOffsetY + gridValues[2][1], mapOffsetX + gridValues[5][0], mapOffsetY + gridValues[5][1]);
        graphics.drawLine(mapOffsetX + gridValues[2][0], mapOffsetY + gridValues[2][1], mapOffsetX + gridValues[6][0], mapOffsetY + gridValues[6][1]);
        graphics.drawLine(mapOffsetX + gridValues[2][0], mapOffsetY + gridValues[2][1], mapOffsetX + gridValues[7][0], mapOffsetY + gridValues[7][1]);
        graphics.drawLine(mapOffsetX + gridValues[2][0], mapOffsetY + gridValues[2][1], mapOffsetX + gridValues[0][0], mapOffsetY + gridValues[0][1]);
        graphics.drawLine(mapOffsetX + gridValues[1][0], mapOffsetY + gridValues[1][1], mapOffsetX + gridValues[0][0], mapOffsetY + gridValues[0][1]);
        graphics.drawLine(mapOffsetX + gridValues[2][0], mapOffsetY + gridValues[2][1], mapOffsetX + gridValues[8][0], mapOffsetY + gridValues[8][1]);
        graphics.drawLine(mapOffsetX + gridValues[2][0], mapOffsetY + gridValues[2][1], mapOffsetX + gridValues[9][0], mapOffsetY + gridValues[9][1]);

        if (GameMap.mapId == -1)
        {
            return;
        }

        if (Player.helmetSprite != -1)
        {
            Sprites.drawSprite(graphics, Player.helmetSprite, mapOffsetX - 5 + gridValues[currentNode][0], mapOffsetY - 20 + gridValues[currentNode][1], 0, 0);
        }

        if (Player.weaponSprites[Player.getInstance().gender] != -1)
        {
            Sprites.drawSprite(graphics, Player.weaponSprites[Player.getInstance().gender], (mapOffsetX - 5) + gridValues[currentNode][0] + Player.weaponOffsetX, (mapOffsetY - 20) + gridValues[currentNode][1] + 14 + Player.weaponOffsetY, 0, 0);
        }

        if (Player.getInstance().extraIndex != -1)
        {
            Sprites.drawSprite(graphics, Player.extraSprites[Player.getInstance().extraIndex][0], (mapOffsetX - 5) + gridValues[currentNode][0] + Player.extraSprites[Player.getInstance().extraIndex][1], (mapOffsetY - 20) + gridValues[currentNode][1] + 14 + Player.extraSprites[Player.getInstance().extraIndex][2], 0, 0);
        }

        graphics.drawImage(Resources.selectImage, cursorX, cursorY, 33);

        if (focusIndex != -1)
        {
            Theme.drawShadowedText(graphics, labelTexts[gridValues[focusIndex][2]], mapOffsetX + gridValues[focusIndex][0] + 8, cursorY + 2, 17, 0, 16777215);
        }
    }

    private static void applyStatBonus(int stat, int amount)
    {
        switch (stat)
        {
            case 0:
                Player.getInstance().idleTimer += amount * getInstance().columnWidths[0];
                break;
            case 1:
                Player.getInstance().hitPoints += amount * getInstance().columnWidths[2];
                break;
            case 2:
                Player.getInstance().moveRange += amount * getInstance().columnWidths[1];
                break;
            case 3:
                Player.getInstance().jumpPower += amount * getInstance().columnWidths[3];
                break;
            case 4:
                Player.getInstance().fallSpeed += amount * getInstance().columnWidths[4];
                Player.getInstance().lastAction += amount * getInstance().columnWidths[5];
        }
    }

    public final void onLoadItemNguTranCac(DataInputStream stream)
    {
        try
        {
            // [byte formatVersion], then records until the stream ends; each record
            // starts with a type byte that selects its field layout, and carries an
            // extra UTF and short when its category is not -1.
            formatVersion = stream.readByte();
            itemSlots = new Item[40];

            for (short index = 0; index < itemSlots.length; ++index)
            {
                itemSlots[index] = new Item();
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
                        itemSlots[slot++].initWithOptions(stream.readShort(), stream.readUTF(), stream.readShort(), stream.readByte(), stream.readByte(), stream.readByte(), stream.readShort(), stream.readShort(), (short) 0, stream.readShort(), stream.readInt(), stream.readInt(), stream.readByte(), stream.readByte(), stream.readByte(), stream.readShort(), (byte) 0);
                        break;
                    case 4:
                        itemSlots[slot++].initExtended(stream.readShort(), stream.readUTF(), (byte) 0, stream.readShort(), stream.readShort(), stream.readShort(), (short) 0, stream.readShort(), stream.readShort(), stream.readByte(), stream.readInt(), stream.readInt(), stream.readByte(), stream.readByte(), stream.readByte());
                        break;
                    case 6:
                        itemSlots[slot++].initSimple(stream.readShort(), stream.readUTF(), stream.readByte(), stream.readShort(), stream.readByte(), stream.readInt(), stream.readInt(), (byte) 0);
                        break;
                    case 8:
                        itemSlots[slot++].initBasic(stream.readShort(), stream.readUTF(), stream.readShort(), stream.readShort(), stream.readShort(), stream.readInt(), stream.readInt(), (byte) 1, stream.readByte());
                        break;
                    default:
                        break;
                }

                if (itemSlots[slot - 1].category != -1)
                {
                    itemSlots[slot - 1].setExtra(stream.readUTF(), stream.readShort());
                }
            }
            final GameScreen self = this;

            if (itemSlots != null)
            {
                int cell = 0;

                // place the slots on a grid of 5 rows by 8 columns, 25 pixels apart
                for (byte row = 0; row < 5; ++row)
                {
                    for (byte col = 0; col < 8 && cell != self.itemSlots.length; ++col)
                    {
                        self.itemSlots[cell].posX = panelX + 6 + col * 25;
                        self.itemSlots[cell].posY = panelY + 41 + row * 25;
                        self.itemSlots[cell].buildLines();
                        self.itemSlots[cell].iconId = cell++;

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
            // [byte formatVersion], then records until the stream ends; each record
            // carries an extra UTF and short when its category is not -1.
            formatVersion = stream.readByte();
            bagItems = new Item[40];

            for (short index = 0; index < bagItems.length; ++index)
            {
                bagItems[index] = new Item();
            }

            int slot = 0;

            while (stream.available() > 0)
            {
                bagItems[slot++].initSimple(stream.readShort(), stream.readUTF(), stream.readByte(), stream.readShort(), stream.readByte(), stream.readInt(), stream.readInt(), (byte) 0);

                if (bagItems[slot - 1].category != -1)
                {
                    bagItems[slot - 1].setExtra(stream.readUTF(), stream.readShort());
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
            formatVersion = stream.readByte();
            bagItems = new Item[40];

            for (short index = 0; index < bagItems.length; ++index)
            {
                bagItems[index] = new Item();
            }

            int slot = 0;

            while (stream.available() > 0)
            {
                bagItems[slot++].initBasic(stream.readShort(), stream.readUTF(), stream.readShort(), stream.readShort(), stream.readShort(), stream.readInt(), stream.readInt(), (byte) 1, stream.readByte());

                if (bagItems[slot - 1].category != -1)
                {
                    bagItems[slot - 1].setExtra(stream.readUTF(), stream.readShort());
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
            formatVersion = stream.readByte();
            bagItems = new Item[40];

            for (short index = 0; index < bagItems.length; ++index)
            {
                bagItems[index] = new Item();
            }

            int slot = 0;

            while (stream.available() > 0)
            {
                bagItems[slot++].initExtended(stream.readShort(), stream.readUTF(), (byte) 0, stream.readShort(), stream.readShort(), stream.readShort(), (short) 0, stream.readShort(), stream.readShort(), stream.readByte(), stream.readInt(), stream.readInt(), stream.readByte(), stream.readByte(), stream.readByte());
                bagItems[slot - 1].durability[0] = bagItems[slot - 1].durability[1];

                if (bagItems[slot - 1].category != -1)
                {
                    bagItems[slot - 1].setExtra(stream.readUTF(), stream.readShort());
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

}
