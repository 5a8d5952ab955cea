/*
 * Map NPCs with a shared prototype table and per-kind sprite data. load fills the per-kind image
 * ids and offsets that draw reads. The tile constructor copies kind, name and action from the
 * prototype at templateId, converts tile coordinates to pixels and derives menuType from action
 * and icon. update and draw do nothing beyond the local character's view range, apart from
 * updating the bubble. showMenu turns menuType into a command list for GameCanvas.menu. setState
 * changes icons and recomputes menus.
 */
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Npc
        extends ListEntry {
    /**
     * Prototype Npc objects indexed by template id; the tile constructor copies kind, name and
     * action from them.
     */
    public static Vector templates;
    public byte templateId;
    public byte action;
    /**
     * Set by computeMenu and read by showMenu. The value -1 sends the selected NPC's template id
     * through Camera instead of opening a menu.
     */
    private int menuType = -1;
    /**
     * Body image id per kind, filled by load. draw indexes it by kind, so load must run before any
     * NPC is drawn.
     */
    private static int[] imageIds;
    public ChatBubble bubble;
    public String[] nameLines;
    /**
     * Quest icon frame, or -1 for none. While an icon is set it replaces the role label in draw
     * and drives menu type 8.
     */
    public int icon = -1;
    /**
     * For each kind: a second image id, then its x and y offsets from the NPC's feet, all filled
     * by load.
     */
    public static int[][] frameData;
    public int kind;
    private int animFrame;
    private int animTick;

    static {
        templates = new Vector();
    }

    /**
     * Builds a prototype entry for templates; it sets no position, size or menu.
     */
    public Npc(byte templateId, byte action, byte kind, String label) {
        this.templateId = templateId;
        this.action = action;
        this.kind = kind;
        this.name = label;
    }

    public Npc(int tileX, int tileY, byte templateId) {
        this.worldX = tileX;
        this.worldY = tileY;
        this.templateId = templateId;
        // Tile coordinates to pixels
        this.worldX = (tileX << 5) + 16;
        this.worldY = (tileY << 5) + 32;
        // templateId indexes the templates Vector directly, so templates must hold that index
        // before any map NPC is built.
        Npc template = (Npc) templates.elementAt(templateId);
        this.kind = template.kind;
        this.bodyWidth = 28;
        this.bodyHeight = 44;
        this.name = template.name;
        this.nameLines = Font2.splitLines(this.name, 40);
        this.action = template.action;
        computeMenu();
        this.entityType = 2;
        this.animTick = 0;
        this.animFrame = Util.randomInt(0, 2);
    }

    /**
     * Linear scan of the current map's NPCs. Returns the slot of the first one with this template
     * id, or -1.
     */
    public static int indexOfTemplate(int templateId) {
        int n = TileMap.getInstance().npcs.length;
        for (int i = 0; i < n; i++) {
            if (TileMap.getInstance().npcs[i].templateId == templateId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * If both arguments are -1, the icon is cleared on every NPC; otherwise only the first NPC
     * with that template id gets the icon. The menu is recomputed because menu type 8 depends on
     * the icon.
     */
    public static void setState(int templateId, int icon) {
        int i;
        if ((templateId == -1) && (icon == -1)) {
            for (i = 0; i < TileMap.getInstance().npcs.length; i++) {
                TileMap.getInstance().npcs[i].icon = icon;
                TileMap.getInstance().npcs[i].computeMenu();
            }
        } else {
            for (i = 0; i < TileMap.getInstance().npcs.length; i++) {
                if (TileMap.getInstance().npcs[i].templateId == templateId) {
                    TileMap.getInstance().npcs[i].icon = icon;
                    TileMap.getInstance().npcs[i].computeMenu();
                    break;
                }
            }
        }
    }

    /**
     * Icons 0, 2 and 4 add command 23, and icons 1 and 3 add command 24, each carrying the icon in
     * param2. Nothing is added while GameScreen.dialogs is set, or for any other icon, including
     * -1.
     */
    private void addTaskOptions(Vector options, int taskType) {
        Command2 command;
        switch (taskType) {
            case 0:
            case 2:
            case 4:
                if (GameScreen.dialogs == null) {
                    command = new Command2("Nhận nhiệm vụ", 23, this.templateId);
                    command.param2 = taskType;
                    options.addElement(command);
                }
                break;
            case 1:
            case 3:
                if (GameScreen.dialogs == null) {
                    command = new Command2("Trả nhiệm vụ", 24, this.templateId);
                    command.param2 = taskType;
                    options.addElement(command);
                }
                break;
        }
    }

    /**
     * Actions 2 to 8 map to menu types 0 to 6, actions 9 to 13 to type 7, and action 16 to type 9.
     * Every other action, including 14 and 15, falls through to the icon check.
     */
    private void computeMenu() {
        switch (this.action) {
            case 2:
                this.menuType = 0;
                return;
            case 3:
                this.menuType = 1;
                return;
            case 4:
                this.menuType = 2;
                return;
            case 5:
                this.menuType = 3;
                return;
            case 6:
                this.menuType = 4;
                return;
            case 7:
                this.menuType = 5;
                return;
            case 8:
                this.menuType = 6;
                return;
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
                this.menuType = 7;
                return;
            case 16:
                this.menuType = 9;
                return;

        }

        // Example: action 15 with icon 2 gives menu type 8; with icon -1 it gives -1.
        if (this.icon == -1) {
            this.menuType = -1;
        } else {
            this.menuType = 8;
        }
    }

    /**
     * The bubble is updated before the range check, so its timer keeps running while the NPC is
     * off screen.
     */
    public final void update() {
        if (this.bubble != null) {
            this.bubble.update();
        }
        if ((this.worldX < Character.getInstance().worldX - Screen.viewRangeX) || (this.worldX > Character.getInstance().worldX + Screen.viewRangeX) || (this.worldY < Character.getInstance().worldY - Screen.viewRangeY) || (this.worldY > Character.getInstance().worldY + Screen.viewRangeY)) {
            return;
        }
        this.animTick += 1;
        // animTick wraps at 1000, and the frame flips on each tick divisible by 7. Around the
        // wrap, ticks 994 and 0 therefore flip only six ticks apart.
        if (this.animTick == 1000) {
            this.animTick = 0;
        }
        if (this.animTick % 7 == 0) {
            this.animFrame += 1;
            // Only frames 0 and 1 exist; draw uses them as a one-pixel vertical bob.
            if (this.animFrame >= 2) {
                this.animFrame = 0;
            }
        }
    }

    public final void draw(Graphics graphics) {
        if ((this.worldX < Character.getInstance().worldX - Screen.viewRangeX) || (this.worldX > Character.getInstance().worldX + Screen.viewRangeX) || (this.worldY < Character.getInstance().worldY - Screen.viewRangeY) || (this.worldY > Character.getInstance().worldY + Screen.viewRangeY)) {
            return;
        }
        // Anchor 33 is HCENTER|BOTTOM, which puts the body's feet on worldX,worldY.
        ImageBank.drawSprite(graphics, imageIds[this.kind], this.worldX, this.worldY, 0, 33);
        // Anchor 36 is BOTTOM|LEFT. The per-kind offsets place the second image, and animFrame
        // lowers it by one pixel on frame 1.
        ImageBank.drawSprite(graphics, frameData[this.kind][0], this.worldX + frameData[this.kind][1], this.worldY + frameData[this.kind][2] + this.animFrame, 0, 36);

        if (this.icon != -1) {
            // Icons 4 and above reuse frames from 0, so icon 4 draws frame 0. The icon rises 2
            // pixels during the first 4 of every 8 frames.
            GameResources.questSprite.drawFrame(this.icon > 3 ? this.icon - 4 : this.icon, this.worldX, this.worldY - this.bodyHeight - 15 - (GameCanvas.frameCounter % 8 < 4 ? 2 : 0), 0, 33, graphics);
            // Returning here means an NPC with an icon never shows its role label.
            return;
        }
        // The label is drawn 28 pixels above the body top. Actions without a case, such as 7, 8
        // and 16, draw no label.
        switch (this.action) {
            case 3:
                PanelPainter.drawShadowedText(graphics, "Y trang", this.worldX, this.worldY - this.bodyHeight - 28, 17, 15196898, 2428920);
                break;
            case 2:
                PanelPainter.drawShadowedText(graphics, "Thiết điếm", this.worldX, this.worldY - this.bodyHeight - 28, 17, 15196898, 2428920);
                break;
            case 4:
                PanelPainter.drawShadowedText(graphics, "Tửu điếm", this.worldX, this.worldY - this.bodyHeight - 28, 17, 15196898, 2428920);
                break;
            case 5:
                PanelPainter.drawShadowedText(graphics, "Dược điếm", this.worldX, this.worldY - this.bodyHeight - 28, 17, 15196898, 2428920);
                break;
            case 6:
                PanelPainter.drawShadowedText(graphics, "Thủ kho", this.worldX, this.worldY - this.bodyHeight - 28, 17, 15196898, 2428920);
                break;
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
                PanelPainter.drawShadowedText(graphics, "Võ sư", this.worldX, this.worldY - this.bodyHeight - 28, 17, 15196898, 2428920);
                break;
            case 15:
                PanelPainter.drawShadowedText(graphics, "Chức năng", this.worldX, this.worldY - this.bodyHeight - 28, 17, 15196898, 2428920);
                break;
        }
    }

    /**
     * Reads a count byte, then for each kind two values through Util.readShortLE and two signed
     * offset bytes, and closes the stream. On any exception the message is printed and the arrays
     * keep whatever had been read. A negative count fails at array creation.
     */
    public static void load(DataInputStream dataInputStream) {
        try {
            byte n = dataInputStream.readByte();
            imageIds = new int[n];
            frameData = new int[n][3];
            // The byte counter can reach any count the signed count byte holds, at most 127.
            for (byte i = 0; i < n; i = (byte) (i + 1)) {
                imageIds[i] = Util.readShortLE(dataInputStream);
                frameData[i][0] = Util.readShortLE(dataInputStream);
                frameData[i][1] = dataInputStream.readByte();
                frameData[i][2] = dataInputStream.readByte();
            }
            dataInputStream.close();
        } catch (Exception e) {
            System.out.println("readNPC: Error");
        }
    }

    /**
     * In every menu built here, task options come first and command 181 comes last.
     */
    public final void showMenu() {
        Vector options;
        switch (this.menuType) {
            case -1:
                GameCanvas.showNotice(GameResources.waitLabel);
                // Uses the entry currently selected in ListEntry.entries, found through its
                // entityIndex, rather than this object's own fields.
                Camera.getInstance().sendNpcAction(TileMap.getInstance().npcs[((ListEntry) ListEntry.entries.elementAt(ListEntry.targetIndex)).entityIndex].templateId);
                break;
            case 0:
                options = new Vector();
                addTaskOptions(options, this.icon);
                options.addElement(new Command2("Giao dịch", 25, this.templateId));
                options.addElement(new Command2("Sửa đồ", 26, -1));
                options.addElement(new Command2("Trò chuyện", 181, this.templateId));
                GameCanvas.menu.showMenu(options, 2);
                break;
            case 1:
                options = new Vector();
                addTaskOptions(options, this.icon);
                options.addElement(new Command2("Giao dịch", 27, this.templateId));
                options.addElement(new Command2("Sửa đồ", 28, -1));
                options.addElement(new Command2("Trò chuyện", 181, this.templateId));
                GameCanvas.menu.showMenu(options, 2);
                break;
            case 2:
                options = new Vector();
                addTaskOptions(options, this.icon);
                options.addElement(new Command2("Giao dịch", 29, this.templateId));
                options.addElement(new Command2("Trò chuyện", 181, this.templateId));
                GameCanvas.menu.showMenu(options, 2);
                break;
            case 3:
                options = new Vector();
                addTaskOptions(options, this.icon);
                options.addElement(new Command2("Giao dịch", 30, this.templateId));
                options.addElement(new Command2("Trò chuyện", 181, this.templateId));
                GameCanvas.menu.showMenu(options, 2);
                break;
            case 4:
                options = new Vector();
                addTaskOptions(options, this.icon);
                options.addElement(new Command2("Giao dịch", 31, this.templateId));
                options.addElement(new Command2("Mở rộng kho", 191, this.templateId));
                options.addElement(new Command2("Trò chuyện", 181, this.templateId));
                GameCanvas.menu.showMenu(options, 2);
                break;
            case 5:
                options = new Vector();
                addTaskOptions(options, this.icon);
                options.addElement(new Command2("Đăng ký thành lập Đoàn", 32, -1));
                options.addElement(new Command2("Trò chuyện", 181, this.templateId));
                GameCanvas.menu.showMenu(options, 2);
                break;
            case 6:
                options = new Vector();
                addTaskOptions(options, this.icon);
                options.addElement(new Command2("Cường hóa", 177, -1));
                options.addElement(new Command2("Trò chuyện", 181, this.templateId));
                GameCanvas.menu.showMenu(options, 2);
                break;
            case 7:
                options = new Vector();
                addTaskOptions(options, this.icon);
                options.addElement(new Command2("Học võ", 33, this.templateId));
                options.addElement(new Command2("Trò chuyện", 181, this.templateId));
                GameCanvas.menu.showMenu(options, 2);
                break;
            case 8:
                // With a dialog open, an NPC with menu type 8 opens nothing at all.
                if (GameScreen.dialogs != null) {
                    break;
                }
                // Icons outside 0 to 4 open no menu.
                switch (this.icon) {
                    case 0:
                    case 2:
                    case 4:
                        options = new Vector();
                        addTaskOptions(options, this.icon);
                        // Action 15 changes only the label of command 181.
                        options.addElement(new Command2(this.action == 15 ? "Chức năng" : "Trò chuyện", 181, this.templateId));
                        GameCanvas.menu.showMenu(options, 2);
                        break;
                    case 1:
                    case 3:
                        options = new Vector();
                        addTaskOptions(options, this.icon);
                        options.addElement(new Command2(this.action == 15 ? "Chức năng" : "Trò chuyện", 181, this.templateId));
                        GameCanvas.menu.showMenu(options, 2);
                        break;
                }
                break;
            case 9:
                options = new Vector();
                addTaskOptions(options, this.icon);
                options.addElement(new Command2("Giao dịch", 190, this.templateId));
                options.addElement(new Command2("Lai thú", 179, this.templateId));
                options.addElement(new Command2("Trò chuyện", 181, this.templateId));
                GameCanvas.menu.showMenu(options, 2);
        }
    }
}
