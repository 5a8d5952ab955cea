import java.util.Vector;

public final class GameScreen extends Screen {

	public static int targetId = -1;
	public static int frameCounter = 0;
	public short tick = 0;
	public static long lastTime = 0L;
	public static String statusText;
	public static String[] hintLines;
	public static int cursorIndex = 0;
	public static int hintLineIndex;
	public static Vector entryList = new Vector();
	public static Vector partyList;
	public int cameraX;
	public int cameraY;
	public int menuState;
	public int menuY;
	private int maxScrollX;
	private int maxScrollY;
	public int itemCount;
	public int activeSlot2;
	public int count;
	public int cursorLimit;
	private int tileSpanX;
	private int tileSpanY;
	private int barHeight;
	private int markerX;
	private int clicked;
	public boolean isOpen;
	private boolean chatInputOpen;
	public boolean inboxDetail;
	public boolean inboxCompose;
	public int screenState = -1;
	public int[] scores = new int[2];
	public int tabIndex;
	public int selectedOption;
	public int cellSize;
	public int guildPage;
	public int questPage;
	public int questPageCount;
	public static int panelHeight = 210;
	public Action bottomBar;
	private Action bottomButton;
	public int[] channelSlots = { -1, -1, -1, -1, -1, -1 };
	public ItemCard[] bagItems;
	public ItemCard[][] bagSlots = new ItemCard[2][17];
	public ItemCard[] shopList;
	public static Vector effectList = new Vector();
	public static int activeSkillSlot = -1;
	public static GuildData leader;
	public static SkillSlot[] skillSlots;
	private Command2[] subCommands = new Command2[2];
	private Command2 menuCommand;
	public Command2 optionCommand;
	public Command2 closeCommand;
	private Command2 chatSendCommand;
	private Command2 friendMenuCommand;
	public Command2 friendSelectCommand;
	private Command2 buttonAlly;
	public Command2 partySelectCommand;
	public Command2 questCommand;
	private Command2 filterCall;
	private Command2 hintCall;
	public Command2[] columns = new Command2[4];
	public TreeNode[] msgTabs = { new TreeNode(), new TreeNode(),
			new TreeNode(), new TreeNode(), new TreeNode(),
			new TreeNode() };
	public Vector memberData = new Vector();
	public Vector[] menu = { new Vector(), new Vector() };
	public Vector[] friendLists = { new Vector(), new Vector() };
	public Vector memberNodes;
	public SkillSlot[] exchangeSlots;
	public int exchangeCount = 1;
	public int shopMode;
	private int boxX = Screen.centerX - (boxWidth >> 1);
	private int boxY = Screen.centerY - (boxHeight >> 1);
	private int mapPixelWidth;
	private int mapPixelHeight;
	private int mapOffsetX;
	private int mapOffsetY;
	public int[][] gridValues;
	private int mapIndex;
	private boolean formVisible;
	private Action usernameField;
	private Action passwordField;

	public final void executeAction(int index, int select) {
		switch (index) {
		case 127:
			GameService.getInstance().sendMemberRequest(
					this.leader.slots[this.selectedOption].id);
			return;
		case 128:
			GameService.getInstance().sendPartyCommand(3,
					this.leader.slots[this.selectedOption].id, -1);
			return;
		case 129:
			GameCanvas.showPromptWithButton(
					"Bạn có chắc muốn trục xuất thành viên này ra khỏi đoàn không?",
					new Command2(0, 130, -1));
			return;
		case 130:
			GameService.getInstance().sendPartyAction(7,
					this.leader.slots[this.selectedOption].id,
					this.leader.slots[this.selectedOption].parentId);
			return;
		case 131:
			GameCanvas.loader.showNumberInput("Nhập số", new Command2(
					0, 132, -1), 1);
			GameCanvas.overlay = GameCanvas.loader;
			return;
		case 132:
			GameService.getInstance().sendAmount(3,
					Integer.parseInt(GameCanvas.loader.textField.getText()));
			this.rightCommand = this.closeCommand;
			this.centerCommand = null;
			this.leftCommand = subCommands[1];
			return;
		case 133:
			GameCanvas.loader.showNumberInput("Nhập số", new Command2(
					0, 134, -1), 1);
			GameCanvas.overlay = GameCanvas.loader;
			return;
		case 134:
			GameService.getInstance().sendAmount(10,
					Integer.parseInt(GameCanvas.loader.textField.getText()));
			this.rightCommand = this.closeCommand;
			this.centerCommand = null;
			this.leftCommand = subCommands[1];
			return;
		case 135:
			GameCanvas
					.showPromptWithButton(Player.getInstance().damageTaken == 2 ? "Bạn có chắc muốn giải tán đoàn chứ?"
							: "Bạn có chắc muốn rời đoàn chứ?",
							new Command2(0, 136, -1));
			return;
		case 136:
			GameService.getInstance().sendAmount(5, -1);
			GameCanvas.hideNotice();
			return;
		case 137:
			GameService.getInstance().sendSlotAction(0, this.selectedOption);
			Player.getInstance().inventory[this.selectedOption].reset();
			GameCanvas.hideNotice();
			return;
		case 138:
			GameService.getInstance().sendSlotAction(6, this.selectedOption);
			GameCanvas.hideNotice();
			return;
		case 139:
			GameScreen singleton = GameScreen
					.getInstance();
			Vector optionList = new Vector();
			optionList.addElement(singleton.columns[0]);
			optionList.addElement(singleton.columns[1]);
			optionList.addElement(singleton.columns[2]);
			optionList.addElement(singleton.columns[3]);
			GameCanvas.transition.show(optionList, 0);
			return;
		case 140:
			Vector partyOptions = new Vector();
			partyOptions.addElement(new Command2("D.sách Party", 141, -1));
			partyOptions.addElement(new Command2("Rời Party", 144, -1));
			GameCanvas.transition.show(partyOptions, 0);
			return;
		case 141:
			Command2 kickCommand = new Command2("Kích", 142, -1);
			Vector vector = new Vector();
			for (byte memberIndex = 0; memberIndex < this.memberData.size(); memberIndex++) {
				ListEntry member = (ListEntry) this.memberData
						.elementAt(memberIndex);
				vector.addElement(new ItemCard(
						member.name));
			}
			ListPanel.open("D.sách Party", null,
					(Player.getInstance().level >= 10 ? kickCommand : null),
					this.closeCommand, vector);
			return;
		case 142:
			ListEntry kickTarget = (ListEntry) this.memberData
					.elementAt(ListPanel.selected);
			GameCanvas.showPromptWithButton("Bạn có chắc muốn kick "
					+ kickTarget.name + " ra khỏi Party",
					new Command2(
							0, 143, -1));
			return;
		case 143:
			ListEntry kickedMember = (ListEntry) this.memberData
					.elementAt(ListPanel.selected);
			GameService.getInstance().sendKickEntry(1, kickedMember.frameWidth,
					kickedMember.frameHeight);
			return;
		case 144:
			GameService.getInstance().sendPartyRequest(3,
					Player.getInstance().ownerId);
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
			GameCanvas.transition.show(chatOptions, 0);
			return;
		case 146:
			GameScreen screen = this;
			switch (TileMap.mapId) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
				screen.mapIndex = TileMap.mapId;
				break;
			case 8:
			case 9:
			case 10:
				screen.mapIndex = -1;
				break;
			case 11:
			case 12:
				screen.mapIndex = TileMap.mapId - 3;
				break;
			default:
				screen.mapIndex = -1;
			}
			if (screen.mapIndex == -1) {
				GameCanvas.showPromptRight("Địa điểm không xác định",
						screen.closeCommand);
			} else {
				// Shift the map so the current location's marker stays on screen
				if (screen.gridValues[screen.mapIndex][0] < 16) {
					screen.mapOffsetX = -screen.gridValues[screen.mapIndex][0]
							+ 16;
				}
				if (screen.gridValues[screen.mapIndex][0] > Screen.screenWidth
						- 16) {
					screen.mapOffsetX = Screen.screenWidth - 16
							- screen.mapPixelWidth;
				}
				if (screen.gridValues[screen.mapIndex][1] < 16) {
					screen.mapOffsetY = -screen.gridValues[screen.mapIndex][1]
							+ 16;
				}
				if (screen.gridValues[screen.mapIndex][1]
						+ screen.mapPixelHeight > Screen.screenHeight - 21) {
					screen.mapOffsetY = Screen.screenHeight
							- 21 - screen.mapPixelHeight;
				}
				screen.markerX = screen.mapOffsetX
						+ screen.gridValues[screen.mapIndex][0] + 8;
				screen.clicked = screen.mapOffsetY
						+ screen.gridValues[screen.mapIndex][1];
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
			GameCanvas.transition.show(shopOptions, 0);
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
			GameCanvas.transition.show(menuOptions, 0);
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
			ListEntry partyTarget = findPlayer(select);
			if (partyTarget == null) {
				return;
			}
			GameService.getInstance().sendPartyRequest(0, select);
			GameCanvas.showPrompt("Đã gửi lời mời party đến "
					+ partyTarget.name);
			return;
		case 152:
			GameService.getInstance().sendPartyRequest(2, select);
			return;
		case 153:
			GameService.getInstance().sendAmount(4, select);
			return;
		case 154:
			Player chatTarget = findPlayer(select);
			if (chatTarget == null) {
				return;
			}
			openChatPanel(3);
			addTradeMessage(null, chatTarget.ownerId, chatTarget.name);
			bottomBar.setText("");
			return;
		case 155:
			GameService.getInstance().sendPartyCommand(3, select, -1);
			return;
		case 156:
			GameService.getInstance().sendMemberRequest(select);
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
								width - TileMap.viewTilesW);
				hintLineIndex = 0;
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
			if (partyList == null || partyList.size() == 0) {
				GameService.getInstance().sendRequest(-46);
				return;
			} else {
				ScrollList
						.getInstance()
						.setCount(partyList.size(), 30,
								panelHeight - 40, false);
				this.centerCommand = this.partySelectCommand;
				return;
			}
		case 163:
			this.shopMode = 1;
			if (Player.getInstance().inventory == null
					|| Player.getInstance().inventory.length == 0) {
				GameService.getInstance().sendSlotAction(0, -1, -1);
			}
			if (this.shopList == null) {
				GameService.getInstance().sendSlotAction(7, -1, 0);
			}
			setMode(13, 0);
			this.leftCommand = null;
			this.centerCommand = null;
			return;
		case 164:
			setMode(4, 0);
			if (this.friendLists[0].size() > 0) {
				this.centerCommand = this.friendSelectCommand;
				this.leftCommand = this.friendMenuCommand;
				ScrollList.getInstance().setItems(
						this.friendLists[0],
						ScrollList.defaultHeight, panelHeight - 45);
			}
			GameService.getInstance().sendRefresh();
			return;
		case 165:
			GameService.getInstance().sendAmount(0, -1);
			setMode(5, 0);
			this.leftCommand = null;
			this.centerCommand = null;
			this.guildPage = 0;
			return;
		case 166:
			setMode(9, 0);
			this.selectedOption = 0;
			this.inboxCompose = false;
			this.inboxDetail = false;
			this.leftCommand = null;
			this.rightCommand = this.closeCommand;
			if (this.menu[0].size() > 0) {
				this.tabIndex = 0;
				GameService.getInstance().sendMapChange(2, -1);
				this.leftCommand = null;
				this.centerCommand = null;
				this.rightCommand = this.closeCommand;
			} else if (this.menu[1].size() > 0) {
				this.tabIndex = 1;
				this.rightCommand = this.hintCall;
				this.centerCommand = this.filterCall;
				this.leftCommand = this.closeCommand;
			}
			ScrollList.getInstance().setItems(this.menu[0], 40,
					panelHeight - 40 - 10);
			return;
		case 167:
			GameService.getInstance().sendSettings(0);
			GameCanvas.showNotice("Xin chờ");
			return;
		case 168:
			setMode(10, 0);
			this.leftCommand = null;
			this.centerCommand = null;
			int lineCount = 0;
			int len = GameResources.helpTexts.length;
			for (int i = 0; i < len; i++) {
				int slen = GameResources.helpTexts[i].length;
				for (int j = 0; j < slen; j++) {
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
			if (this.selectedOption != -1) {
				if (SkillSlot.emptyMark == -1) {
					SkillSlot.emptyMark = (byte) this.selectedOption;
				} else {
					SkillSlot.emptyMark = -1;
				}
			}
			return;
		case 170:
			if (GameCanvas.loader.textField.getText().trim().length() == 0) {
				return;
			}
			getInstance().addChatMessage(
					0,
					String.valueOf(Player.getInstance().name)
							+ ": "
							+ GameCanvas.loader.textField.getText());
			GameService.getInstance().sendChat(
					0,
					-1,
					String.valueOf(Player.getInstance().name)
							+ ": "
							+ GameCanvas.loader.textField
									.getText());
			ChatBubble.show(Player.getInstance().ownerId,
					GameCanvas.loader.textField.getText());
			GameCanvas.loader.textField.setText("");
			return;
		case 171:
			GameCanvas.hideNotice();
			this.screenState = -1;
			GameCanvas.clearInputState();
			return;
		case 172:
			getInstance().isOpen = true;
			if (!canEnterMap(((ItemCard) ListPanel.items
					.elementAt(ListPanel.selected)).index)) {
				return;
			}
			GameCanvas.showNotice(GameResources.waitLabel);
			GameService.getInstance().sendMapEnter(
					((ItemCard) ListPanel.items
							.elementAt(ListPanel.selected)).index);
			return;
		case 173:
			ListPanel.active = false;
			this.isOpen = false;
			return;
		case 174:
			this.formVisible = false;
			this.leftCommand = this.menuCommand;
			this.rightCommand = this.closeCommand;
			GameCanvas.clearInputState();
			return;
		case 175:
			GameService.getInstance().sendSkillAction(4,
					skillSlots[getInstance().selectedOption].slot);
			if (skillSlots.length > 1) {
				getInstance().selectedOption = 0;
			} else {
				getInstance().centerCommand = null;
			}
			return;
		case 176:
			if ("".equals(usernameField.getText()) || "".equals(passwordField.getText())) {
				GameCanvas.showPrompt("Xin vui lòng nhập đủ thông tin");
				return;
			}
			GameService.getInstance().sendCredentials(usernameField.getText(),
					passwordField.getText());
			return;
		case 177:
			if (Player.getInstance().inventory == null
					|| Player.getInstance().inventory.length == 0) {
				GameService.getInstance().sendSlotAction(0, -1, -1);
			}
			if (Player.getInstance().equipment == null
					|| Player.getInstance().equipment.length == 0) {
				GameService.getInstance().sendSlotAction(1, -1, 0);
			}
			getInstance().setMode(18, 0);
			getInstance().tabIndex = 0;
			getInstance().cellSize = 0;
			getInstance().leftCommand = null;
			getInstance().selectedOption = 0;
			getInstance().centerCommand = getInstance().buttonAlly;
			return;
		case 178:
			GameService.getInstance().sendContactAction(2, select);
			return;
		case 179:
			GameService.getInstance().sendCancel();
			return;
		case 180:
			ListEntry tradeTarget = findPlayer(select);
			if (tradeTarget == null) {
				return;
			}
			GameService.getInstance().sendTradeInvite(select);
			GameCanvas.showPrompt("Đã gửi lời mời giao dịch đến "
					+ tradeTarget.name);
			return;
		case 181:
			int npcIndex = Npc.indexOfTemplate(select);
			if (npcIndex == -1) {
				return;
			}
			if (TileMap.getInstance().npcs[npcIndex].bubble != null) {
				return;
			}
			GameCanvas.showNotice(GameResources.waitLabel);
			GameService.getInstance().sendNpcAction(select);
			return;
		case 182:
			GameCanvas.showNotice(GameResources.waitLabel);
			GameService.getInstance().sendRank(0);
			return;
		case 183:
			GameCanvas.showNotice(GameResources.waitLabel);
			GameService.getInstance().sendRank(1);
			return;
		case 184:
			this.leftCommand = this.closeCommand;
			this.screenState = 20;
			this.centerCommand = new Command2(0, 185, -1);
			this.bottomButton.setType(5);
			this.bottomButton.x = this.boxX + 65;
			this.bottomButton.y = this.boxY + 37;
			this.bottomButton.setText("1");
			this.exchangeCount = 1;
			this.rightCommand = this.bottomButton.command;
			this.bottomButton.enabled = true;
			return;
		case 185:
			if (this.exchangeCount != 0) {
				GameService.getInstance().sendInputStage(this.exchangeCount);
			}
			Command2.execute(this.closeCommand);
			return;
		case 186:
			if (this.leftCommand.param < 0
					|| this.leftCommand.param >= this.memberNodes.size()) {
				return;
			}
			TreeNode node01 = (TreeNode) this.memberNodes.elementAt(this.leftCommand.param);
			GameService.getInstance().sendPartyCommand(3, node01.id,
					node01.parentId);
			return;
		case 187:
			GameService.getInstance().sendContactAction(1, -1);
			return;
		case 188:
			GameService.getInstance().sendContactAction(0, -1);
			return;
		case 189:
			GameCanvas.overlay = null;
			GameService.getInstance().sendMenuAction(13, -1, -1);
			return;
		case 190:
			int pendingRequests = 0;
			if (Player.getInstance().inventory == null
					|| Player.getInstance().inventory.length == 0) {
				GameService.getInstance().sendSlotAction(0, -1, -1);
				pendingRequests++;
			}
			if (GameScreen.getInstance().bagItems == null) {
				GameService.getInstance().sendSlotAction(8, select, 0);
				pendingRequests++;
			}
			if (pendingRequests > 0) {
				GameCanvas.showNotice(GameResources.waitLabel);
				return;
			}
			getInstance().useItem(8);
			return;
		case 191:
			GameService.getInstance().sendRequest(-60);
			GameCanvas.showNotice(GameResources.waitLabel);
			return;
		case 192:
			GameService.getInstance().sendExchange(this.centerCommand.param,
					exchangeSlots[this.selectedOption].slot);
			Command2.execute(this.closeCommand);
		}
	}

	public final void resetCommands() {

		GameCanvas.clearInputState();
		this.scores[1] = this.scores[0] = 0;
		for (int row = 0; row < this.bagSlots.length; row++) {
			int length = this.bagSlots[row].length;
			for (byte col = 0; col < length; col++) {
				ItemCard card = this.bagSlots[row][col];
				card.reset();
			}
		}
		this.leftCommand = null;
		setMode(6, 0);
		this.centerCommand = this.questCommand;
		GameCanvas.hideNotice();
		this.questPage = 1;
		this.questPageCount = 1;
	}

	public final void assignSkillSlot(int slot) {
		if (this.selectedOption == -1) {
			return;
		}
		int value = this.selectedOption;
		if (this.tabIndex == 0) {
			value = this.selectedOption + 50;
		}
		activeSkillSlot = -1;
		this.channelSlots[slot] = value;
		// A value may only sit in one channel slot
		int length = this.channelSlots.length;
		for (byte other = 0; other < length; other++) {
			if (other != slot && this.channelSlots[other] == value) {
				this.channelSlots[other] = -1;
			}
		}
	}

	public final void setMode(int newState, int newTab) {
		if (TileMap.cameraMode == 2) {
			TileMap.cameraMode = 1;
		}
		this.screenState = newState;
		this.tabIndex = newTab;
		this.selectedOption = 0;
		this.rightCommand = this.closeCommand;
		if (newState == 0 && newTab == 1
				&& getInstance().counterValues[0] != getInstance().counterValues[1]) {
			updateCounters();
		}
	}

	private void openChatPanel(int channel) {
		setMode(2, channel);
		this.rightCommand = this.bottomBar.command;
		this.leftCommand = this.closeCommand;
		this.centerCommand = this.chatSendCommand;
		this.bottomBar.setText("");
		this.chatInputOpen = false;
		this.msgTabs[channel].nCurrentSubMenu = 0;
		if (channel == 4 && cursorIndex == 0 && hintLines == null) {
			hintLines = Font2
					.splitLines(
							"Mỗi lần chat thế giới bạn sẽ tốn phí 5NKB",
							Screen.screenWidth
									- TileMap.viewTilesW);
			hintLineIndex = 0;
			cursorIndex = 1;
		}
		refreshChatList();
	}

	private void refreshChatList() {
		Vector vector = null;
		// Private chat lists the messages of the selected conversation
		if (this.tabIndex == 3) {
			TreeNode node = null;
			if (msgTabs[this.tabIndex].children.size() > 0) {
				node = (TreeNode) msgTabs[this.tabIndex].children
						.elementAt(this.selectedOption);
				vector = node.children;
			}
		}
		ScrollList.getInstance().setItems(
				(this.tabIndex == 3 ? vector : this.msgTabs[this.tabIndex].children), 14,
				panelHeight - (this.tabIndex == 3 ? 84 : 73));
	}

	public final void activate() {

		super.activate();
	}

	public final void updateLayout() {

		this.barHeight = Screen.screenHeight / 6;
		if (this.barHeight < 48) {
			this.barHeight = 48;
		}

		centerX = Screen.screenWidth >> 1;
		centerY = Screen.screenHeight >> 1;
		Screen.unusedZ = 2 * Screen.screenWidth / 3;
		Screen.unusedY = 2 * Screen.screenHeight / 3;
		Screen.unusedX = 3 * Screen.screenHeight / 4;
		Screen.unusedB = Screen.screenWidth / 6;

		this.tileSpanX = Screen.screenWidth / 32 + 2;
		this.tileSpanY = Screen.screenHeight / 32 + 2;
		if (Screen.screenWidth % 32 != 0) {
			this.tileSpanX++;
		}
		this.maxScrollX = (TileMap.getInstance().widthTiles << 5)
				- Screen.screenWidth;
		this.maxScrollY = (TileMap.getInstance().heightTiles << 5)
				- Screen.screenHeight;
		this.menuState = Player.getInstance().posX
				- centerX;
		this.menuY = Player.getInstance().posY
				- Screen.unusedX;
		this.cameraX = this.menuState;
		this.cameraY = this.menuY;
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
		this.itemCount = this.cameraX / 32;
		this.count = this.itemCount + this.tileSpanX;
		if (this.itemCount < 0) {
			this.itemCount = 0;
		}
		if (this.count > TileMap
				.getInstance().widthTiles) {
			this.count = TileMap.getInstance().widthTiles;
		}
		this.activeSlot2 = this.cameraY / 32;
		this.cursorLimit = this.activeSlot2 + this.tileSpanY;
		if (this.activeSlot2 < 0) {
			this.activeSlot2 = 0;
		}
		if (this.cursorLimit > TileMap
				.getInstance().heightTiles) {
			this.cursorLimit = TileMap.getInstance().heightTiles;
		}
	}

}
