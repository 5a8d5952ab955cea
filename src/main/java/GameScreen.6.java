import java.util.Vector;

// Input handling for the list, equipment grid and skill-slot screens, plus the skill and
// item use logic.
public final class GameScreen extends Screen {
    public static int pendingAction = -1;
    public static int countdown = 0;
    public short countdownStep = 0;
    public static Vector actors = new Vector();
    public int itemCount;
    public int cursorLimit;
    public boolean canEnter;
    public boolean showBanner;
    public boolean paused;
    public boolean closed;
    public Command2 btnSecond;
    private Command2 useCommand;
    public int screenState = -1;
    public int tabIndex;
    public int selectedIndex;
    public int listMode;
    public int openSource;
    public static int panelWidth = 0xaa;
    public static int panelHeight = 0xd2;
    public static int panelX;
    public static int panelY;
    public static int activeSlot = -1;
    public Action bottomBar;
    public Action panelB;
    private Action bottomButton;
    public int chatChannel = -1;
    public int[] channelSlots = new int[]{-1, -1, -1, -1, -1, -1};
    public ItemCard[] bagItems;
    public ItemCard[] itemSlots;
    public static Vector itemEntries = new Vector();
    public static int lastTab = -1;
    public static GuildData activeCard;
    public Command2 btnCancel;
    public Command2 btnBack;
    public Command2 buttonSell;
    public Command2 buttonDelete;
    private Command2 useAltCommand;
    public Command2 buttonRepair;
    private Command2 unequipButton;
    public Command2 buttonAlly;
    private Command2 dropButton;
    public Vector partyList;
    public SkillSlot[] slots;
    public Action cardBackButton;
    public Action cardCloseButton;
    public static boolean mapLoaded;
    public static Monster[] layers;
    public int inputStage = 1;
    public int currencyType;
    public int popupSelection;
    public boolean hasPanel;
    public static int lastSelection = -1;
    private Action infoButton;
    private Action helpIcon;

    public final void onKeyAction(int keyCode) {
        if (this.screenState == 2) {
            if (this.bottomBar.active) {
                this.bottomBar.handleKey(keyCode);
            }
        } else if (this.screenState == 8) {
            if (this.infoButton.active) {
                this.infoButton.handleKey(keyCode);
            } else if (this.helpIcon.active) {
                this.helpIcon.handleKey(keyCode);
            }
        }
        if (this.hasPanel && this.panelB.active) {
            this.panelB.handleKey(keyCode);
            if (this.panelB.getText().trim().length() != 0) {
                try {
                    this.inputStage = Integer.parseInt(this.panelB.getText().trim());
                } catch (Exception e) {
                    GameCanvas.showPrompt("Bạn phải nhập số");
                    this.panelB.setText("1");
                    this.inputStage = 1;
                }
            }
        }
        if (this.screenState == 0xe && this.hasPanel) {
            if (this.cardBackButton.active) {
                this.cardBackButton.handleKey(keyCode);
            } else if (this.cardCloseButton.active) {
                this.cardCloseButton.handleKey(keyCode);
            }
        }
        if (this.screenState == 0x14) {
            this.bottomButton.handleKey(keyCode);
            if (this.bottomButton.getText().trim().length() != 0) {
                try {
                    this.inputStage = Integer.parseInt(this.bottomButton.getText().trim());
                } catch (Exception e) {
                    GameCanvas.showPrompt("Bạn phải nhập số");
                    this.bottomButton.setText("1");
                    this.inputStage = 1;
                }
            }
        }
        super.onKeyAction(keyCode);
    }

    private void handleListInput() {
        if (GameCanvas.pointerReleased) {
            int halfWidth = (panelWidth - 3) / 2;
            for (byte tab = 0; tab < 2; tab++) {
                if (GameCanvas.isPointerHeldIn(panelX + 2 + (tab * halfWidth), panelY + 19, halfWidth, 15) && this.tabIndex != tab) {
                    this.tabIndex = tab;
                    GameCanvas.showNotice(GameResources.waitLabel);
                    Camera.getInstance().setTab(this.tabIndex);
                    this.partyList = null;
                }
            }
        }
        if (GameCanvas.pressedKeys[GameCanvas.KEY_LEFT] || GameCanvas.pressedKeys[GameCanvas.KEY_RIGHT]) {
            GameCanvas.pressedKeys[GameCanvas.KEY_LEFT] = false;
            GameCanvas.pressedKeys[GameCanvas.KEY_RIGHT] = false;
            this.tabIndex = this.tabIndex == 0 ? 1 : 0;
            GameCanvas.showNotice(GameResources.waitLabel);
            Camera.getInstance().setTab(this.tabIndex);
            this.partyList = null;
        }
        this.leftCommand = null;
        this.centerCommand = null;
        if (this.partyList == null) {
            return;
        }
        if (this.partyList.size() > 0) {
            if (GameCanvas.pointerReleased) {
                byte rowHeight = ScrollList.defaultHeight;
                int count = this.partyList.size();
                for (int i = 0; i < count; i++) {
                    if (GameCanvas.isPointerHeldIn(panelX + 1, (panelY + 40 + (rowHeight >> 1) + (i * rowHeight)) - (((rowHeight - 2) >> 1)), panelWidth - 3, rowHeight - 2)) {
                        this.selectedIndex = i;
                        ScrollList.getInstance().scrollTo(this.selectedIndex);
                    }
                }
            }
            if (GameCanvas.pressedKeys[GameCanvas.KEY_UP]) {
                GameCanvas.pressedKeys[GameCanvas.KEY_UP] = false;
                this.selectedIndex--;
                if (this.selectedIndex < 0) {
                    this.selectedIndex = this.partyList.size() - 1;
                }
                ScrollList.getInstance().scrollTo(this.selectedIndex);
            } else if (GameCanvas.pressedKeys[GameCanvas.KEY_DOWN]) {
                GameCanvas.pressedKeys[GameCanvas.KEY_DOWN] = false;
                this.selectedIndex++;
                if (this.selectedIndex >= this.partyList.size()) {
                    this.selectedIndex = 0;
                }
                ScrollList.getInstance().scrollTo(this.selectedIndex);
            }
            if (((TreeNode) this.partyList.elementAt(this.selectedIndex)).id == Character.getInstance().ownerId) {
                return;
            }
            this.leftCommand = new Command2("Kết giao", 186, this.selectedIndex);
            this.centerCommand = this.buttonAlly;
        }
    }

    private void updateTabContent() {
        switch (this.tabIndex) {
            case 0:
                if (this.openSource == 0 && activeCard != null) {
                    ScrollList.getInstance().setCount(activeCard.slots.length, 18, panelHeight - 60, false);
                    return;
                } else {
                    ScrollList.getInstance().reset();
                    return;
                }
            case 1:
                ScrollList.getInstance().reset();
                return;
            case 2:
                ScrollList.getInstance().setItems(actors, 53, panelHeight - 45);
                return;
            case 3:
                if (activeCard != null) {
                    ScrollList.getInstance().setItems(activeCard.members, 15, panelHeight - 45);
                    return;
                }
                return;
            default:
                return;
        }
    }

    private boolean canUseSelected() {
        if (this.screenState != 12) {
            return false;
        }
        if (this.listMode == 0) {
            if (this.selectedIndex == -1 || this.selectedIndex >= Character.getInstance().equipment.length) {
                return false;
            }
            if (Character.getInstance().equipment[this.selectedIndex].itemId == -1 || Character.getInstance().equipment[this.selectedIndex].kind == 8 || Character.getInstance().equipment[this.selectedIndex].kind == 7) {
                return false;
            }
        } else if (this.selectedIndex == -1 || this.selectedIndex >= Character.getInstance().inventory.length) {
            return false;
        } else {
            if (Character.getInstance().inventory[this.selectedIndex].itemId == -1 || Character.getInstance().inventory[this.selectedIndex].kind == 8 || Character.getInstance().inventory[this.selectedIndex].kind == 7) {
                return false;
            }
        }
        return true;
    }

    private void handleQuantityInput() {
        if (this.popupSelection == 0) {
            if (GameCanvas.pressedKeys[GameCanvas.KEY_LEFT]) {
                GameCanvas.pressedKeys[GameCanvas.KEY_LEFT] = false;
                if (this.currencyType == 0 && this.bagItems[this.selectedIndex].values[1] > 0) {
                    this.currencyType = 1;
                } else if (this.currencyType == 1 && this.bagItems[this.selectedIndex].values[0] > 0) {
                    this.currencyType = 0;
                }
            }
            if (GameCanvas.pressedKeys[GameCanvas.KEY_RIGHT]) {
                GameCanvas.pressedKeys[GameCanvas.KEY_RIGHT] = false;
                if (this.currencyType == 0 && this.bagItems[this.selectedIndex].values[1] > 0) {
                    this.currencyType = 1;
                } else if (this.currencyType == 1 && this.bagItems[this.selectedIndex].values[0] > 0) {
                    this.currencyType = 0;
                }
            }
            if (GameCanvas.pressedKeys[GameCanvas.KEY_DOWN]) {
                GameCanvas.pressedKeys[GameCanvas.KEY_DOWN] = false;
                this.popupSelection = 1;
                this.panelB.active = true;
                this.panelB.setText(new StringBuffer(String.valueOf(this.inputStage)).toString());
                this.rightCommand = this.panelB.command;
                this.leftCommand = this.btnSecond;
                return;
            }
            return;
        }
        if (GameCanvas.pressedKeys[GameCanvas.KEY_UP]) {
            GameCanvas.pressedKeys[GameCanvas.KEY_UP] = false;
            if (this.screenState != 0xd) {
                this.popupSelection = 0;
                this.panelB.active = false;
                this.rightCommand = this.btnSecond;
                this.leftCommand = null;
            }
        }
        if (GameCanvas.pressedKeys[GameCanvas.KEY_LEFT]) {
            GameCanvas.pressedKeys[GameCanvas.KEY_LEFT] = false;
            if (this.inputStage > 1) {
                this.inputStage--;
            }
            this.panelB.setText(new StringBuffer(String.valueOf(this.inputStage)).toString());
        }
        if (GameCanvas.pressedKeys[GameCanvas.KEY_RIGHT]) {
            GameCanvas.pressedKeys[GameCanvas.KEY_RIGHT] = false;
            ItemCard item = null;
            if (this.screenState == 0xd) {
                item = this.itemSlots[this.selectedIndex];
            } else {
                item = this.bagItems[this.selectedIndex];
            }
            if (item.kind == 8 && this.inputStage < 120) {
                this.inputStage++;
            }
            this.panelB.setText(new StringBuffer(String.valueOf(this.inputStage)).toString());
        }
    }

    private boolean handleGridKeys(boolean handled) {
        boolean handled2 = handled;
        if (GameCanvas.pressedKeys[GameCanvas.KEY_RIGHT]) {
            GameCanvas.pressedKeys[GameCanvas.KEY_RIGHT] = false;
            handled2 = true;
            if (this.selectedIndex < 23) {
                this.selectedIndex++;
            }
        }
        if (GameCanvas.pressedKeys[GameCanvas.KEY_LEFT]) {
            GameCanvas.pressedKeys[GameCanvas.KEY_LEFT] = false;
            handled2 = true;
            this.selectedIndex--;
            if (this.selectedIndex == -1) {
                this.listMode = 0;
                this.selectedIndex = 13;
            }
            this.centerCommand = null;
        }
        if (GameCanvas.pressedKeys[GameCanvas.KEY_DOWN]) {
            GameCanvas.pressedKeys[GameCanvas.KEY_DOWN] = false;
            handled2 = true;
            if (this.selectedIndex < 16) {
                this.selectedIndex += 8;
            }
        }
        if (GameCanvas.pressedKeys[GameCanvas.KEY_UP]) {
            GameCanvas.pressedKeys[GameCanvas.KEY_UP] = false;
            handled2 = true;
            if (this.selectedIndex >= 8) {
                this.selectedIndex -= 8;
            } else {
                this.listMode = 0;
                if (this.screenState == 12 || this.screenState == 7 || this.screenState == 18 || (this.screenState == 0 && this.tabIndex == 0)) {
                    switch (this.selectedIndex) {
                        case 0:
                        case 1:
                            this.selectedIndex = 8;
                            break;
                        case 6:
                        case 7:
                            this.selectedIndex = 13;
                            break;
                        default:
                            this.selectedIndex += 7;
                            break;
                    }
                } else {
                    this.selectedIndex += 32;
                }
            }
        }
        if (handled2) {
            switch (this.screenState) {
                case 12:
                    if (canUseSelected()) {
                        this.centerCommand = this.unequipButton;
                        break;
                    }
                    break;
                case 13:
                    this.leftCommand = null;
                    this.centerCommand = null;
                    if (this.listMode == 1 && Character.getInstance().inventory[this.selectedIndex].itemId != -1) {
                        if (Character.getInstance().inventory[this.selectedIndex].kind != 8 || Character.getInstance().inventory[this.selectedIndex].repairCost != 0) {
                            this.leftCommand = this.buttonDelete;
                            break;
                        } else {
                            this.leftCommand = this.useCommand;
                            break;
                        }
                    } else if (this.listMode == 0 && this.itemSlots[this.selectedIndex].itemId != -1) {
                        this.centerCommand = this.buttonSell;
                        break;
                    }
                    break;
                case 18:
                    if (Character.getInstance().inventory[this.selectedIndex].kind == 4 || Character.getInstance().equipment[this.selectedIndex].kind == 2 || Character.getInstance().equipment[this.selectedIndex].kind == 1 || Character.getInstance().equipment[this.selectedIndex].kind == 6 || Character.getInstance().equipment[this.selectedIndex].kind == 0 || Character.getInstance().equipment[this.selectedIndex].kind == 5 || Character.getInstance().equipment[this.selectedIndex].kind == 3) {
                        this.centerCommand = this.dropButton;
                        break;
                    }
                    break;
            }
        }
        return handled2;
    }

    private void handleSlotNavigation() {
        boolean handled = false;
        if (GameCanvas.pointerReleased) {
            int index = Character.getInstance().equipment.length;
            for (int i = 0; i < index; i++) {
                if (GameCanvas.isPointerHeldIn(Character.getInstance().equipment[i].posX, Character.getInstance().equipment[i].posY, 24, 24)) {
                    handled = true;
                    this.listMode = 0;
                    this.selectedIndex = i;
                    break;
                }
            }
            int index2 = Character.getInstance().inventory.length;
            for (int i2 = 0; i2 < index2; i2++) {
                if (GameCanvas.isPointerHeldIn(Character.getInstance().inventory[i2].posX, Character.getInstance().inventory[i2].posY, 24, 24)) {
                    handled = true;
                    this.listMode = 1;
                    this.selectedIndex = i2;
                    break;
                }
            }
        }
        if (this.selectedIndex == -1) {
            handleMenuKeys();
            return;
        }
        if (this.listMode == 0) {
            if (GameCanvas.pressedKeys[GameCanvas.KEY_UP]) {
                GameCanvas.pressedKeys[GameCanvas.KEY_UP] = false;
                handled = true;
                switch (this.selectedIndex) {
                    case 0:
                    case 4:
                        if (this.screenState == 0) {
                            this.selectedIndex = -1;
                            break;
                        }
                        break;
                    case 1:
                    case 2:
                    case 3:
                    case 5:
                    case 6:
                    case 7:
                        this.selectedIndex--;
                        break;
                    case 8:
                        this.selectedIndex = 3;
                        break;
                    case 13:
                        this.selectedIndex = 7;
                        break;
                }
            } else if (GameCanvas.pressedKeys[GameCanvas.KEY_DOWN]) {
                GameCanvas.pressedKeys[GameCanvas.KEY_DOWN] = false;
                handled = true;
                if (this.selectedIndex < 3 || (this.selectedIndex > 3 && this.selectedIndex < 7)) {
                    this.selectedIndex++;
                } else if (this.selectedIndex == 3) {
                    this.selectedIndex = 8;
                } else if (this.selectedIndex == 7) {
                    this.selectedIndex = 13;
                } else {
                    this.selectedIndex -= 7;
                    this.listMode = 1;
                }
            } else if (GameCanvas.pressedKeys[GameCanvas.KEY_RIGHT]) {
                GameCanvas.pressedKeys[GameCanvas.KEY_RIGHT] = false;
                handled = true;
                if (this.selectedIndex < 4) {
                    this.selectedIndex += 4;
                } else if (this.selectedIndex > 7 && this.selectedIndex < 13) {
                    this.selectedIndex++;
                }
            } else if (GameCanvas.pressedKeys[GameCanvas.KEY_LEFT]) {
                GameCanvas.pressedKeys[GameCanvas.KEY_LEFT] = false;
                handled = true;
                if (this.selectedIndex > 3 && this.selectedIndex < 8) {
                    this.selectedIndex -= 4;
                } else if (this.selectedIndex > 8) {
                    this.selectedIndex--;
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
            if (this.listMode == 0) {
                switch (this.screenState) {
                    case 12:
                        if (canUseSelected()) {
                            this.centerCommand = this.unequipButton;
                            return;
                        }
                        return;
                    case 18:
                        if (Character.getInstance().equipment[this.selectedIndex].kind == 4 || Character.getInstance().equipment[this.selectedIndex].kind == 2 || Character.getInstance().equipment[this.selectedIndex].kind == 1 || Character.getInstance().equipment[this.selectedIndex].kind == 6 || Character.getInstance().equipment[this.selectedIndex].kind == 0 || Character.getInstance().equipment[this.selectedIndex].kind == 5 || Character.getInstance().equipment[this.selectedIndex].kind == 3) {
                            this.centerCommand = this.dropButton;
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
        if (this.screenState != 7 && this.selectedIndex != -1) {
            if (this.listMode == 0) {
                if (this.selectedIndex != 4 && Character.getInstance().equipment[this.selectedIndex].itemId != -1) {
                    this.centerCommand = this.useAltCommand;
                }
            } else if (Character.getInstance().inventory[this.selectedIndex].itemId != -1) {
                if (Character.getInstance().inventory[this.selectedIndex].kind == 8 && Character.getInstance().inventory[this.selectedIndex].repairCost == 0) {
                    this.leftCommand = this.useCommand;
                } else {
                    this.leftCommand = this.buttonDelete;
                }
                if (Character.getInstance().inventory[this.selectedIndex].repairCost == -1 && Character.getInstance().inventory[this.selectedIndex].kind == 8) {
                    this.centerCommand = null;
                } else {
                    this.centerCommand = this.buttonRepair;
                }
            }
        }
    }

    public final void openFromMenu(int tabType) {
        GameCanvas.clearInputState();
        this.rightCommand = this.btnBack;
        this.centerCommand = null;
        this.leftCommand = null;
        this.hasPanel = false;
        if (tabType != 8) {
            this.openSource = tabType - 2;
        } else {
            this.openSource = 5;
        }
        if (this.screenState != 100) {
            this.tabIndex = 0;
        }
        this.selectedIndex = 0;
        this.listMode = 0;
        this.screenState = 100;
    }

    private void tryUseSlot(boolean attackKey) {
        // Slot values of 50 and above refer to inventory items rather than skills.
        if (this.chatChannel != -1 && this.channelSlots[this.chatChannel] >= 50) {
            GameCanvas.pressedKeys[this.chatChannel + 1] = false;
            if (Character.getInstance().inventory[this.channelSlots[this.chatChannel] - 50].itemId == -1 || Character.getInstance().inventory[this.channelSlots[this.chatChannel] - 50].bonus != 0) {
                return;
            }
            if (Character.getInstance().inventory[this.channelSlots[this.chatChannel] - 50].itemId == 139 || Character.getInstance().inventory[this.channelSlots[this.chatChannel] - 50].itemId == 140) {
                getInstance().openSkillView(22, 0);
                if (getInstance().slots.length > 0) {
                    getInstance().leftCommand = new Command2("Chi tiết", 169, -1);
                    getInstance().centerCommand = new Command2("Chọn", 192, this.channelSlots[this.chatChannel] - 50);
                }
            } else {
                Character.getInstance().inventory[this.channelSlots[this.chatChannel] - 50].bonus = System.currentTimeMillis();
                Camera.getInstance().useItem(this.channelSlots[this.chatChannel] - 50, -1);
            }
        } else if (Character.getInstance().stateStartTime <= 0) {
            Character.getInstance().skillId = -1;
            ListEntry selected = null;
            Character npc = null;
            if (ListEntry.activeIndex != -1 && ListEntry.activeIndex < ListEntry.entries.size()) {
                selected = (ListEntry) ListEntry.entries.elementAt(ListEntry.activeIndex);
            }
            boolean canSkip = false;
            if (selected != null && selected.frameHeight == 0 && actors.size() > 0 && (npc = (Character) actors.elementAt(actors.indexOf(selected))) == null) {
                return;
            }
            if (selected != null) {
                if (selected.frameHeight == 0) {
                    if (Character.getInstance().level == 0) {
                        if (attackKey) {
                            clearTarget();
                        }
                        try {
                            int ownerId = npc.ownerId;
                            int length = Character.getInstance().itemSlots.length;
                            byte slotIndex = 0;
                            while (true) {
                                if (slotIndex >= length) {
                                    break;
                                } else if (Character.getInstance().itemSlots[slotIndex] == -1) {
                                    break;
                                } else if (Character.getInstance().itemSlots[slotIndex] == ownerId) {
                                    canSkip = true;
                                    break;
                                } else {
                                    slotIndex = (byte) (slotIndex + 1);
                                }
                            }
                            if (!canSkip && this.slots[this.channelSlots[this.chatChannel]].rank < 2) {
                                return;
                            }
                        } catch (Exception e) {
                        }
                    } else if ((Character.getInstance().level == 1 || Character.getInstance().level == 4) && ((npc.level == 0 && activeSlot != npc.ownerId) || (Character.getInstance().equipment[7].imageId == npc.nameSprite && npc.level == 1))) {
                        if (npc.level == 0 && activeSlot != npc.ownerId && attackKey) {
                            clearTarget();
                        }
                        return;
                    }
                } else if (selected.frameHeight == 2 && attackKey) {
                    NpcManager.getInstance().npcs[selected.frameWidth].showMenu();
                    return;
                }
            }
            if (mapLoaded) {
                lastTab = -1;
                GameCanvas.showPrompt(new StringBuffer("Độ bền của ").append(Character.getInstance().equipment[4].name).append(" đã hết. Bạn hãy đi sửa vũ khí hoặc mua vũ khí mới tại Thiết điếm.").toString());
                return;
            }
            if (this.chatChannel != -1 && this.chatChannel < this.channelSlots.length && this.channelSlots[this.chatChannel] != -1 && this.channelSlots[this.chatChannel] < getInstance().slots.length && getInstance().slots[this.channelSlots[this.chatChannel]].slot != -1 && (slots[this.channelSlots[this.chatChannel]].expireTime <= 0 || slots[this.channelSlots[this.chatChannel]].cooldown <= 0)) {
                if (Character.getInstance().stunTimer < slots[this.channelSlots[this.chatChannel]].mpCost) {
                    Particle.spawnText("Không đủ MP", 270582, -1, Character.getInstance().posX - 15, Character.getInstance().posY - Character.getInstance().height, 0, -2);
                    lastTab = -1;
                    return;
                } else if (slots[this.channelSlots[this.chatChannel]].rank >= 2) {
                    if (slots[this.channelSlots[this.chatChannel]].rank != 3 || selected == null || selected.frameHeight != 0) {
                        if (consumeEffect(slots[this.channelSlots[this.chatChannel]].slot, false) != -1) {
                            return;
                        }
                        Character.getInstance().targetId = -1000;
                        Character.getInstance().skillId = slots[this.channelSlots[this.chatChannel]].slot;
                        Character.getInstance().actionType = slots[this.channelSlots[this.chatChannel]].rank;
                        Character.getInstance().state = 10;
                        Character.getInstance().attackStep = 0;
                        Character.getInstance().frameTick = 0;
                        if (slots[this.channelSlots[this.chatChannel]].rank == 2) {
                            Character.getInstance().attackStep = 21;
                            return;
                        }
                        return;
                    }
                    Character.getInstance().targetId = npc.ownerId;
                    Character.getInstance().skillId = slots[this.channelSlots[this.chatChannel]].slot;
                    Character.getInstance().state = 10;
                    Character.getInstance().attackStep = 0;
                    Character.getInstance().frameTick = 0;
                    Character.getInstance().actionType = slots[this.channelSlots[this.chatChannel]].rank;
                    Camera.getInstance().castSkill(slots[this.channelSlots[this.chatChannel]].slot, Character.getInstance().targetId);
                } else if (selected == null || selected.frameHeight != 2 || attackKey) {
                    if (lastSelection != 1 && lastSelection != 2 && selected != null) {
                        if (selected.frameHeight != 0 || npc.state != 6) {
                            if (selected.frameHeight != 1 || layers[selected.frameWidth].state != 6) {
                                Character.getInstance().targetId = selected.frameHeight == 0 ? npc.ownerId : -selected.frameWidth;
                                if (Character.getInstance().targetId <= 0) {
                                    canSkip = Util.abs(Character.getInstance().posX - layers[selected.frameWidth].x) <= getInstance().slots[this.channelSlots[this.chatChannel]].range;
                                } else {
                                    canSkip = Util.abs(Character.getInstance().posX - npc.posX) <= getInstance().slots[this.channelSlots[this.chatChannel]].range;
                                }
                                Character.getInstance().skillId = getInstance().slots[this.channelSlots[this.chatChannel]].slot;
                                if (!canSkip) {
                                    Character.getInstance().state = 8;
                                    Character.getInstance().frameTick = 0;
                                    Character.getInstance().velocityX = Character.getInstance().walkSpeed;
                                    if (selected.frameHeight != 1 || getInstance().slots[this.channelSlots[this.chatChannel]].rank != 1) {
                                        lastTab = -1;
                                        return;
                                    } else {
                                        lastTab = this.chatChannel;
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
        if (ListEntry.activeIndex == -1 || ListEntry.activeIndex >= ListEntry.entries.size() || this.chatChannel < 0 || this.chatChannel >= this.channelSlots.length || this.channelSlots[this.chatChannel] == -1 || this.channelSlots[this.chatChannel] >= slots.length) {
            Character.getInstance().state = 0;
            return;
        }
        ListEntry npc = (ListEntry) ListEntry.entries.elementAt(ListEntry.activeIndex);
        Camera.getInstance().sendSkill(getInstance().slots[this.channelSlots[this.chatChannel]].slot, Character.getInstance().targetId);
        Character.getInstance().setAnimGroup(getInstance().slots[this.channelSlots[this.chatChannel]].quantity);
        Character.getInstance().actionType = getInstance().slots[this.channelSlots[this.chatChannel]].rank;
        Character.getInstance().facing = -1;
        if (npc.x > Character.getInstance().posX) {
            Character.getInstance().facing = 1;
        }
        Character.getInstance().state = 5;
        if (npc.frameHeight != 1 || getInstance().slots[this.channelSlots[this.chatChannel]].rank != 1) {
            lastTab = -1;
        } else {
            lastTab = this.chatChannel;
        }
        Character.getInstance().frameTick = 0;
        Character.getInstance().attackStep = 0;
        Character.getInstance().attackPhase = 0;
    }
}
