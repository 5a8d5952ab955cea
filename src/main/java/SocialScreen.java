import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class SocialScreen extends BaseScreen
{
  public static int pendingAction = -1;

  public static String message;
  public static Vector cardList;
  public static Vector dialogs;
  public int itemCount;
  public int tabIndex;
  public int rowIndex;
  public int listMode;
  public int openSource;
  public static int panelWidth = 170;
  public static int panelHeight = 210;
  public static int panelX;
  public static int panelY;
  public ItemCard[] partyItems;
  public static Vector itemEntries = new Vector();

  public static int[][] memberIndexByGroup = new int[3][];

  public static GuildData activeCard;

  private Command2 itemCommand;

  public Command2 btnCancel;

  public Vector[] friendLists = { new Vector(), new Vector() };

  public Vector partyList;
  private int formatVersion = 1;

  private boolean showingDetail = false;

  private GuildData detailMember;

  public final void loadEquipment(DataInputStream stream)
  {
    try
    {
      this.formatVersion = stream.readByte();
      this.partyItems = new ItemCard[40];
      for (short s = 0; s < this.partyItems.length; s = (short)(s + 1))
        this.partyItems[s] = new ItemCard();
      for (int i = 0; stream.available() > 0; i++)
      {
        this.partyItems[i].initWithOptions(stream.readShort(), stream.readUTF(), stream.readShort(), stream.readByte(), stream.readByte(), stream.readByte(), stream.readShort(), stream.readShort(), (short)0, stream.readShort(), stream.readInt(), stream.readInt(), stream.readByte(), stream.readByte(), stream.readByte(), stream.readShort(), (byte)0);
        this.partyItems[i].durability[0] = this.partyItems[i].durability[1];
        if (this.partyItems[i].category != -1)
          this.partyItems[i].setExtra(stream.readUTF(), stream.readShort());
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

  public final void loadInventory(DataInputStream stream)
  {
    try
    {
      this.tabIndex = stream.readByte();
      this.formatVersion = stream.readByte();
      this.partyItems = new ItemCard[40];
      for (short s = 0; s < this.partyItems.length; s = (short)(s + 1))
        this.partyItems[s] = new ItemCard();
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
          this.partyItems[i].initWithOptions(stream.readShort(), stream.readUTF(), stream.readShort(), stream.readByte(), stream.readByte(), stream.readByte(), stream.readShort(), stream.readShort(), stream.readShort(), stream.readShort(), stream.readInt(), stream.readInt(), stream.readByte(), stream.readByte(), stream.readByte(), stream.readShort(), stream.readByte());
          this.partyItems[(i++)].repairCost = stream.readByte();
          break;
        case 8:
          this.partyItems[(i++)].initBasic(stream.readShort(), stream.readUTF(), stream.readShort(), stream.readShort(), stream.readShort(), stream.readInt(), stream.readInt(), stream.readByte(), stream.readByte());
          break;
        case 6:
          this.partyItems[(i++)].initSimple(stream.readShort(), stream.readUTF(), stream.readByte(), stream.readShort(), stream.readByte(), stream.readInt(), stream.readInt(), stream.readByte());
          break;
        case 4:
          this.partyItems[i].initExtended(stream.readShort(), stream.readUTF(), stream.readByte(), stream.readShort(), stream.readShort(), stream.readShort(), stream.readShort(), stream.readShort(), stream.readShort(), stream.readByte(), stream.readInt(), stream.readInt(), stream.readByte(), stream.readByte(), stream.readByte());
          this.partyItems[(i++)].repairCost = stream.readByte();
          break;
        }
        if (this.partyItems[i - 1].category != -1)
          this.partyItems[i - 1].setExtra(stream.readUTF(), stream.readShort());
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

  private void paintTabbedList(Graphics graphics)
  {
    UiSkin.background.drawTabBar(graphics, panelX, panelY, panelWidth, panelHeight);
    UiSkin.background.drawTiledBackground(graphics, panelX, panelY, panelWidth, panelHeight);
    int i = (panelWidth - 3) / 2;
    for (byte b = 0; b < 2; b++)
    {
      if (b != this.tabIndex)
      {
        graphics.setColor(13812886);
        graphics.fillRect(panelX + 2 + b * i, panelY + 19, i, 15);
      }
      GameResources.functionIconSprite.drawFrame(b + 13, panelX + 2 + b * i + (i >> 1), panelY + 19 + 7, 0, 3, graphics);
      if (b != this.tabIndex)
      {
        graphics.setColor(Palette.borderColor);
        graphics.drawRect(panelX + 2 + b * i, panelY + 19, i, 15);
      }
    }
    UiSkin.background.drawTitleBar(graphics, this.tabIndex == 0 ? "Hảo hữu" : "Sát nhân", panelX + (panelWidth >> 1), panelY + 2, -1);
    graphics.setColor(Palette.borderColor);
    graphics.drawRect(panelX + 1, panelY + 37, panelWidth - 3, panelHeight - 39);
    graphics.setClip(panelX + 5, panelY + 40, panelWidth - 10, panelHeight - 40);
    byte rowHeight = Scroller.defaultHeight;
    graphics.translate(0, -Scroller.getInstance().scrollPos);
    int j = this.friendLists[this.tabIndex].size();
    for (int k = 0; k < j; k++)
    {
      TreeNode node = (TreeNode)this.friendLists[this.tabIndex].elementAt(k);
      if (this.rowIndex == k)
        UiSkin.background.fillPanel(graphics, panelX + 1, panelY + 40 + (rowHeight >> 1) + k * rowHeight - (rowHeight - 2 >> 1), panelWidth - 3, rowHeight - 2);
      GameResources.statusSprite.drawFrame(node.iconIndex, panelX + 10, panelY + 40 + (rowHeight >> 1) + k * rowHeight, 0, 6, graphics);
      TextRenderer.drawSmallText(graphics, node.name, panelX + 22, panelY + 40 + (rowHeight >> 1) + k * rowHeight, 0, 6);
      if ((this.tabIndex != 1) && (node.value != -1))
        TextRenderer.drawSmallText(graphics, new StringBuffer().append(node.value).toString(), panelX + panelWidth - 10, panelY + 40 + (rowHeight >> 1) + k * rowHeight, 0, 10);
    }
  }

  private void paintRankings(Graphics graphics)
  {
    UiSkin.background.drawTabBar(graphics, panelX, panelY, panelWidth, panelHeight);
    UiSkin.background.drawTiledBackground(graphics, panelX, panelY, panelWidth, panelHeight);
    int i = (panelWidth - 3) / 2;
    for (byte b = 0; b < 2; b++)
    {
      if (b != this.tabIndex)
      {
        graphics.setColor(13812886);
        graphics.fillRect(panelX + 2 + b * i, panelY + 19, i, 15);
      }
      TextRenderer.drawSmallText(graphics, b == 0 ? "Cao thủ" : "Đại gia", panelX + 2 + b * i + (i >> 1), panelY + 19 + 7, 0, 3);
      if (b != this.tabIndex)
      {
        graphics.setColor(Palette.borderColor);
        graphics.drawRect(panelX + 2 + b * i, panelY + 19, i, 15);
      }
    }
    UiSkin.background.drawTitleBar(graphics, "Bảng top", panelX + (panelWidth >> 1), panelY + 2, -1);
    graphics.setColor(Palette.borderColor);
    graphics.drawRect(panelX + 1, panelY + 37, panelWidth - 3, panelHeight - 39);
    graphics.setClip(panelX + 5, panelY + 42, panelWidth - 10, panelHeight - 45);
    if (this.partyList == null)
      return;
    graphics.translate(0, -Scroller.getInstance().scrollPos);
    byte rowHeight = Scroller.defaultHeight;
    int k = this.partyList.size();
    for (int m = 0; m < k; m++)
    {
      TreeNode node = (TreeNode)this.partyList.elementAt(m);
      if (this.rowIndex == m)
        UiSkin.background.fillPanel(graphics, panelX + 1, panelY + 40 + (rowHeight >> 1) + m * rowHeight - (rowHeight - 2 >> 1), panelWidth - 3, rowHeight - 2);
      GameResources.statusSprite.drawFrame(node.iconIndex, panelX + 10, panelY + 40 + (rowHeight >> 1) + m * rowHeight, 0, 6, graphics);
      TextRenderer.drawSmallText(graphics, node.name, panelX + 22, panelY + 40 + (rowHeight >> 1) + m * rowHeight, 0, 6);
      if (node.value != -1)
        TextRenderer.drawSmallText(graphics, new StringBuffer().append(node.value).toString(), panelX + panelWidth - 10, panelY + 40 + (rowHeight >> 1) + m * rowHeight, 0, 10);
    }
  }

  private void paintKillList(Graphics graphics)
  {
    UiSkin.background.drawTabBar(graphics, panelX, panelY, panelWidth, panelHeight);
    UiSkin.background.drawTiledBackground(graphics, panelX, panelY, panelWidth, panelHeight);
    TextRenderer.drawSmallText(graphics, "Tên", panelX + 10, panelY + 19 + 7, 0, 6);
    TextRenderer.drawSmallText(graphics, "Sl.nạn nhân", panelX + panelWidth - 10, panelY + 19 + 7, 0, 10);
    UiSkin.background.drawTitleBar(graphics, "Danh sách sát nhân", panelX + (panelWidth >> 1), panelY + 2, -1);
    graphics.setColor(Palette.borderColor);
    graphics.drawRect(panelX + 1, panelY + 37, panelWidth - 3, panelHeight - 39);
    graphics.setClip(panelX + 5, panelY + 42, panelWidth - 10, panelHeight - 45);
    if (this.partyList == null)
      return;
    graphics.translate(0, -Scroller.getInstance().scrollPos);
    byte rowHeight = Scroller.defaultHeight;
    int i = this.partyList.size();
    for (int j = 0; j < i; j++)
    {
      TreeNode node = (TreeNode)this.partyList.elementAt(j);
      if (this.rowIndex == j)
        UiSkin.background.fillPanel(graphics, panelX + 1, panelY + 40 + (rowHeight >> 1) + j * rowHeight - (rowHeight - 2 >> 1), panelWidth - 3, rowHeight - 2);
      GameResources.statusSprite.drawFrame(node.iconIndex, panelX + 10, panelY + 40 + (rowHeight >> 1) + j * rowHeight, 0, 6, graphics);
      TextRenderer.drawSmallText(graphics, node.name, panelX + 22, panelY + 40 + (rowHeight >> 1) + j * rowHeight, 0, 6);
      if (node.value != -1)
        TextRenderer.drawSmallText(graphics, new StringBuffer().append(node.value).toString(), panelX + panelWidth - 10, panelY + 40 + (rowHeight >> 1) + j * rowHeight, 0, 10);
    }
  }

  public final void openMemberInfo(String leaderName, String description)
  {
    this.showingDetail = true;
    this.leftCommand = null;
    this.centerCommand = this.itemCommand;
    this.rightCommand = new Command2(2, 174, -1);
    if (this.tabIndex == 1)
      this.detailMember = ((GuildData)itemEntries.elementAt(this.rowIndex));
    else
      this.detailMember = ((GuildData)itemEntries.elementAt(memberIndexByGroup[this.openSource][this.rowIndex]));
    this.detailMember.slots[0] = new TreeNode();
    this.detailMember.slots[0].name = leaderName;
    this.detailMember.descriptionLines = TextRenderer.splitLines(description, panelWidth - 20);
  }

  private void paintCurrentTab(Graphics graphics)
  {
    UiSkin.background.drawTabBar(graphics, panelX, panelY, panelWidth, panelHeight);
    UiSkin.background.drawTiledBackground(graphics, panelX, panelY, panelWidth, panelHeight);
    for (byte b = 0; b < 4; b++)
    {
      if (b != this.tabIndex)
      {
        graphics.setColor(13812886);
        graphics.fillRect(panelX + 2 + b * 52, panelY + 18 + 1, 52, 15);
      }
      GameResources.functionIconSprite.drawFrame(b + 9, panelX + 2 + b * 52 + 26, panelY + 6 + 20, 0, 3, graphics);
      if (b != this.tabIndex)
      {
        graphics.setColor(Palette.borderColor);
        graphics.drawRect(panelX + 2 + b * 52, panelY + 19, 52, 15);
      }
    }
    UiSkin.background.drawTitleBar(graphics, GameResources.guildTitles[this.tabIndex], panelX + (panelWidth >> 1), panelY + 2, this.listMode == 0 ? 1 : -1);
    graphics.setColor(Palette.borderColor);
    graphics.drawRect(panelX + 1, panelY + 37, panelWidth - 3, panelHeight - 39);
    int i;
    int j;
    int k;
    int m;
    int n;
    switch (this.tabIndex)
    {
    case 0:
      i = (panelWidth - 3) / 2;
      j = GameResources.guildSubTabs[this.tabIndex].length;
      for (k = 0; k < j; k++)
      {
        if (k != this.openSource)
        {
          graphics.setColor(13812886);
          graphics.fillRect(panelX + 1 + k * i, panelY + 37, i + 1, 16);
          graphics.setColor(Palette.borderColor);
          graphics.drawRect(panelX + 1 + k * i, panelY + 37, i + 1, 16);
        }
        TextRenderer.drawSmallText(graphics, GameResources.guildSubTabs[this.tabIndex][k], panelX + 1 + k * i + (i >> 1), panelY + 37 + 8, 0, 3);
      }
      graphics.setClip(panelX + 5, panelY + 55, panelWidth - 10, panelHeight - 60);
      graphics.translate(0, -Scroller.getInstance().scrollPos);
      if (activeCard != null)
        if (this.openSource == 0)
        {
          m = activeCard.slots.length;
          for (n = 0; n < m; n++)
          {
            if ((this.listMode == 1) && (this.rowIndex == n))
              UiSkin.background.fillPanel(graphics, panelX + 1, panelY + 58 + 9 + n * 18 - 8, panelWidth - 3, 16);
            GameResources.statusSprite.drawFrame(activeCard.slots[n].iconIndex, panelX + 10, panelY + 58 + 9 + n * 18, 0, 6, graphics);
            TextRenderer.drawSmallText(graphics, activeCard.slots[n].name, panelX + 22, panelY + 58 + 9 + n * 18, 0, 6);
            if (this.tabIndex != 1)
              TextRenderer.drawSmallText(graphics, GameResources.guildRoleNames[activeCard.slots[n].value], panelX + panelWidth - 10, panelY + 58 + 9 + n * 18, 0, 10);
          }
        }
        else
        {
          TextRenderer.drawSmallText(graphics, new StringBuffer().append("Điểm đoàn: ").append(activeCard.points).toString(), panelX + 10, panelY + 60, 0, 0);
          TextRenderer.drawSmallText(graphics, new StringBuffer().append("Cấp độ danh vọng: ").append(activeCard.level).toString(), panelX + 10, panelY + 60 + 15, 0, 0);
          TextRenderer.drawSmallText(graphics, new StringBuffer().append("Số thành viên: ").append(activeCard.memberCount).toString(), panelX + 10, panelY + 60 + 30, 0, 0);
          TextRenderer.drawSmallText(graphics, new StringBuffer().append("Đoàn chủ: ").append(activeCard.slots[0].name).toString(), panelX + 10, panelY + 60 + 45, 0, 0);
          TextRenderer.drawSmallText(graphics, new StringBuffer().append("Ngân khố: ").append(activeCard.treasury).append(" vàng").toString(), panelX + 10, panelY + 60 + 60, 0, 0);
          m = activeCard.descriptionLines.length;
          for (n = 0; n < m; n++)
            TextRenderer.drawSmallText(graphics, activeCard.descriptionLines[n], panelX + 10, panelY + 140 + n * 15, 0, 0);
          m = activeCard.messageLines.length;
          for (n = 0; n < m; n++)
            TextRenderer.drawSmallText(graphics, activeCard.messageLines[n], panelX + 10, panelY + 170 + n * 11, Palette.borderColor, 0);
          TextRenderer.drawSmallText(graphics, new StringBuffer().append("1 điểm Đoàn=").append(activeCard.goldPerPoint).append(" vàng").toString(), panelX + 10, panelY + 192, Palette.borderColor, 0);
        }
      break;
    case 1:
      i = (panelWidth - 2) / 3;
      j = GameResources.guildSubTabs[this.tabIndex].length;
      for (k = 0; k < j; k++)
      {
        if (k != this.openSource)
        {
          graphics.setColor(13812886);
          graphics.fillRect(panelX + 1 + k * i, panelY + 37, i - (k == 2 ? 1 : 0), 16);
          graphics.setColor(Palette.borderColor);
          graphics.drawRect(panelX + 1 + k * i, panelY + 37, i - (k == 2 ? 1 : 0), 16);
        }
        TextRenderer.drawSmallText(graphics, GameResources.guildSubTabs[this.tabIndex][k], panelX + 1 + k * i + (i >> 1), panelY + 37 + 8, 0, 3);
      }
      graphics.setClip(panelX + 5, panelY + 45, panelWidth - 10, panelHeight - 50);
      if (memberIndexByGroup[this.openSource] != null)
      {
        m = memberIndexByGroup[this.openSource].length;
        for (n = 0; n < m; n++)
        {
          GuildData guild = (GuildData)itemEntries.elementAt(memberIndexByGroup[this.openSource][n]);
          if ((this.listMode == 1) && (n == this.rowIndex))
            UiSkin.background.fillPanel(graphics, panelX, panelY + 59 + n * 53, panelWidth, 53);
          TextRenderer.drawText(graphics, guild.name, panelX + 10, panelY + 66 + n * 53, 0, 0);
          TextRenderer.drawSmallText(graphics, new StringBuffer().append("Thành viên: ").append(guild.memberCount).toString(), panelX + 10, panelY + 66 + 13 + n * 53, 0, 0);
          TextRenderer.drawSmallText(graphics, new StringBuffer().append("Level: ").append(guild.level).toString(), panelX + 10, panelY + 66 + 26 + n * 53, 0, 0);
          TextRenderer.drawSmallText(graphics, new StringBuffer().append("Điểm: ").append(guild.points).toString(), panelX + panelWidth - 10, panelY + 66 + 13 + n * 53, 0, 24);
          TextRenderer.drawSmallText(graphics, new StringBuffer().append("Ngân khố: ").append(guild.treasury).toString(), panelX + panelWidth - 10, panelY + 66 + 26 + n * 53, 0, 24);
        }
      }
      break;
    case 2:
      graphics.setClip(panelX + 5, panelY + 40, panelWidth - 10, panelHeight - 45);
      graphics.translate(0, -Scroller.getInstance().scrollPos);
      i = itemEntries.size();
      for (j = 0; j < i; j++)
      {
        GuildData guild = (GuildData)itemEntries.elementAt(j);
        if ((this.listMode == 1) && (j == this.rowIndex))
          UiSkin.background.fillPanel(graphics, panelX, panelY + 43 + j * 53, panelWidth, 53);
        TextRenderer.drawText(graphics, guild.name, panelX + 10, panelY + 50 + j * 53, 0, 0);
        TextRenderer.drawSmallText(graphics, new StringBuffer().append("Thành viên: ").append(guild.memberCount).toString(), panelX + 10, panelY + 50 + 13 + j * 53, 0, 0);
        TextRenderer.drawSmallText(graphics, new StringBuffer().append("Level: ").append(guild.level).toString(), panelX + 10, panelY + 50 + 26 + j * 53, 0, 0);
        TextRenderer.drawSmallText(graphics, new StringBuffer().append("Điểm: ").append(guild.points).toString(), panelX + panelWidth - 10, panelY + 50 + 13 + j * 53, 0, 24);
        TextRenderer.drawSmallText(graphics, new StringBuffer().append("Ngân khố: ").append(guild.treasury).toString(), panelX + panelWidth - 10, panelY + 50 + 26 + j * 53, 0, 24);
      }
      break;
    case 3:
      if (activeCard != null)
      {
        graphics.setClip(panelX + 5, panelY + 40, panelWidth - 10, panelHeight - 45);
        graphics.translate(0, -Scroller.getInstance().scrollPos);
        i = activeCard.members.size();
        for (j = 0; j < i; j++)
          TextRenderer.drawSmallText(graphics, activeCard.members.elementAt(j).toString(), panelX + 10, panelY + 40 + j * 15, 0, 0);
      }
      break;
    }
    if (this.showingDetail)
    {
      graphics.setClip(0, 0, BaseScreen.screenWidth, BaseScreen.screenHeight);
      UiSkin.background.drawFramedBox(graphics, panelX, BaseScreen.centerY - 69, panelWidth, 174);
      TextRenderer.drawSmallText(graphics, new StringBuffer().append("Điểm đoàn: ").append(this.detailMember.points).toString(), panelX + 10, panelY + 60, 0, 0);
      TextRenderer.drawSmallText(graphics, new StringBuffer().append("Cấp độ danh vọng: ").append(this.detailMember.level).toString(), panelX + 10, panelY + 60 + 15, 0, 0);
      TextRenderer.drawSmallText(graphics, new StringBuffer().append("Số thành viên: ").append(this.detailMember.memberCount).toString(), panelX + 10, panelY + 60 + 30, 0, 0);
      TextRenderer.drawSmallText(graphics, new StringBuffer().append("Đoàn chủ: ").append(this.detailMember.slots[0].name).toString(), panelX + 10, panelY + 60 + 45, 0, 0);
      TextRenderer.drawSmallText(graphics, new StringBuffer().append("Ngân khố: ").append(this.detailMember.treasury).append(" vàng").toString(), panelX + 10, panelY + 60 + 60, 0, 0);
      j = this.detailMember.descriptionLines.length;
      for (k = 0; k < j; k++)
        TextRenderer.drawSmallText(graphics, this.detailMember.descriptionLines[k], panelX + 10, panelY + 145 + k * 15, 0, 0);
    }
  }
}
