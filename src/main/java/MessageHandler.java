import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class MessageHandler {
	public static Vector characters;

	private Vector choices;

	public Monster[] npcs;

	public static String pendingText = null;

	private static MessageHandler instance = null;

	public static MessageHandler getInstance() {
		if (instance == null) {
			instance = new MessageHandler();
		}
		return instance;
	}

	public final void onMessage(Packet m) {
		try {
			switch (m.type) {
			case -58:
				GameScreen.mapLoaded = true;
				break;
			case -56: {
				GameCanvas.hideNotice();
				byte listType = m.getInput().readByte();
				GameScreen.getInstance().partyList = new Vector();
				while (m.getInput().available() > 0) {
					GameScreen.getInstance().partyList.addElement(new TreeNode(
							m.getInput().readInt(), m.getInput().readByte(), m
									.getInput().readUTF(), m.getInput()
									.readBoolean() ? 0 : 1,
							listType == 0 ? (int) m.getInput().readByte() : m
									.getInput().readInt()));
				}
				GameScreen.getInstance().setMode(19, 0);
				GameScreen.getInstance().tabIndex = listType;
				GameScreen.getInstance().leftCommand = null;
				if (GameScreen.getInstance().partyList.size() == 0)
					break;
				GameScreen.getInstance().centerCommand = GameScreen
						.getInstance().buttonAlly;
				ScrollList.getInstance().setItems(GameScreen.getInstance().partyList,
						ScrollList.defaultHeight,
						GameScreen.panelHeight - 60);
				break;
			}

			case -55: // story dialog
				switch (m.getInput().readByte()) {
				case 0: {
					GameCanvas.hideNotice();
					StoryDialog.getInstance().pages = new String[m
							.getInput().readByte()][];

					int count = StoryDialog.getInstance().pages.length;
					for (int i = 0; i < count; i++) {
						StoryDialog.getInstance().pages[i] = Font2.splitLines(m
								.getInput().readUTF(), 140);
					}

					StoryDialog.getInstance().dialogHeight = StoryDialog.getInstance().pages[0].length
							* 15 + 6;

					StoryDialog.getInstance().activate();
					break;
				}
				case 1:
					Character.getInstance().weaponType = m.getInput().readByte();
					Character.getInstance().bodySprite = m.getInput().readByte();
					Character.getInstance().hairSprite = m.getInput().readByte();
					Character.getInstance().armorSprite = m.getInput().readByte();
					Character.getInstance().overlaySprite = m.getInput().readByte();
					if (!GameScreen.getInstance().closed) {
						TileMap.getInstance();
						if (TileMap.mapId == 100) {
							ChatBubble.show(Character.getInstance().ownerId,
									"Thì ra hang ổ của bọn chúng là ở đây...");
							GameScreen.message = "Nhiệm vụ: Tiêu diệt báo đen";
							GameScreen.messageOffset = 1;
						}
					}
					break;

				case 2: {
					GameScreen.getInstance().closed = true;
					GameCanvas.hideNotice();
					Camera.getInstance().setTarget(0, -1, -1);
					Drop.instances.removeAllElements();
					StoryDialog.getInstance().mode = 2;
					StoryDialog.getInstance().pageIndex = 0;
					StoryDialog.getInstance().pages = new String[m
							.getInput().readByte()][];

					int count = StoryDialog.getInstance().pages.length;
					for (int i = 0; i < count; i++) {
						StoryDialog.getInstance().pages[i] = Font2.splitLines(m
								.getInput().readUTF(), 140);
					}

					StoryDialog.getInstance().dialogHeight = StoryDialog.getInstance().pages[0].length
							* 15 + 6;

					StoryDialog.getInstance().activate();
					break;
				}

				default:
					break;
				}
				break;

			case -54: // details info
				for (byte i = 0; i < 5; i++) {
					GameScreen.getInstance().allocations[i][0] = m.getInput().readShort();
					GameScreen.getInstance().allocations[i][1] = GameScreen.getInstance().allocations[i][0];
				}
				Character.getInstance().idleTimer = m.getInput().readShort();
				Character.getInstance().hitPoints = m.getInput().readShort();
				Character.getInstance().fallSpeed = m.getInput().readShort();
				Character.getInstance().lastAction = m.getInput().readShort();
				Character.getInstance().maxMana = m.getInput().readShort();
				Character.getInstance().manaPoints = m.getInput().readShort();
				Character.getInstance().maxHp = m.getInput().readShort();
				Character.getInstance().maxMp = m.getInput().readShort();

				GameCanvas.hideNotice();
				GameScreen.getInstance().setMode(0, 1);
				GameScreen.getInstance().centerCommand = GameScreen.getInstance().buttonInfo;
				GameScreen.getInstance().leftCommand = null;
				break;
			case -52: {
				int charId = m.getInput().readInt();
				Character f = GameScreen.findCharacter(charId);
				if (f != null) {
					f.setAction(m.getInput().readByte(), m.getInput()
							.readByte(), -1);
				}
				break;
			}

			case -51: {
				String caption = m.getInput().readUTF();
				pendingText = m.getInput().readUTF();
				GameCanvas.showPromptWithButton(caption, new Command2(
						0, 17, -1));
			}
			break;
			case -50:
				GameScreen.hintLines = Font2.splitLines(m.getInput().readUTF(), Screen.screenWidth - TileMap.viewTilesW);
				GameScreen.hintIndex = 0;
				GameScreen.cursorIndex = 1;
				break;
			case -47:
				Character.getInstance().hp = m.getInput().readShort();
				Character.getInstance().maxHp = m.getInput().readShort();
				Character.getInstance().mp = m.getInput().readShort();
				Character.getInstance().maxMp = m.getInput().readShort();
				break;
			case -46:
				GameScreen.cardList = new Vector();
				while (m.getInput().available() > 0) {
					GameScreen.cardList.addElement(new ChatBubble(
							m.getInput().readUTF(), m.getInput().readUTF(), m
							.getInput().readUTF()));
				}

				if (GameScreen.cardList.size() > 0) {
					ScrollList.getInstance().setCount(GameScreen.cardList
							.size(), 25, GameScreen.panelHeight - 30, false);
					GameScreen.getInstance().centerCommand = GameScreen.getInstance().buttonBoost;
				}
				break;

			case -45:
				GameCanvas.hideNotice();
				Util.saveString(m.getInput().readUTF(), m.getInput().readUTF());
				break;

			case -44:
				GameCanvas.showPromptWithButton("Chuyển đến " + GameScreen.getInstance().labelTexts[GameScreen.getInstance().gridValues[GameScreen.getInstance().focusIndex][2]]
						+ " bạn sẽ tốn " + m.getInput().readInt() + " vàng. Bạn có đồng ý không", new Command2(0, 16, -1));
				break;

			case -42: {
				GameCanvas.hideNotice();
				byte k;
				if ((k = m.getInput().readByte()) >= 50) {
					Character.getInstance().equipment[k - 50].bonus = m.getInput().readShort();
					Character.getInstance().equipment[k - 50].enhanceLevel++;
					Character.getInstance().equipment[k - 50].buildLines();
				} else {
					Character.getInstance().inventory[k].bonus = m.getInput().readShort();
					Character.getInstance().inventory[k].enhanceLevel++;
					Character.getInstance().inventory[k].buildLines();
				}
				GameCanvas.showPrompt("Bạn đã cường hóa thành công");
				break;
			}

			case -41:
				if (m.getInput().readByte() == 0) {
					GameCanvas.hideNotice();
					for (int s = 0; s < GameScreen.iconBuffers[0].length - 2; s++)
						GameScreen.iconBuffers[0][s] = GameScreen.iconBuffers[1][s] = m.getInput().readByte();

					GameScreen.getInstance().setMode(11, 0);
					GameScreen.getInstance().leftCommand = null;
					GameScreen.getInstance().rightCommand = null;
					GameScreen.getInstance().centerCommand = new Command2(0, 15, -1);
				}
				break;
			case -40:
				GameScreen.message = m.getInput().readUTF();
				GameScreen.messageOffset = 1;
				break;
			case -39: {
				byte k2 = m.getInput().readByte();
				String title = m.getInput().readUTF();
				if (m.getInput().available() > 0) {
					int npcId = ((Npc) (ListEntry
							.entries.elementAt(ListEntry.activeIndex))).frameWidth;
					GameScreen.dialogs.insertElementAt(new ChatBubble(
							0, npcId, title), 0);
					GameScreen.getInstance().centerCommand = null;
					GameScreen.getInstance().leftCommand = new Command2(
							"Đồng ý", 34, k2);
					GameScreen.getInstance().rightCommand = new Command2(
							"Từ chối", 35, k2);
					GameScreen.getInstance().screenState = 101;
				} else {
					GameCanvas.showPromptWithButtons(title, new Command2(
							"Đồng ý", 13, k2), new Command2(
							"Từ chối", 14, k2));
				}
				break;
			}
			case -38: { // menu from server
				byte k2 = m.getInput().readByte();
				byte s = m.getInput().readByte();
				byte k3 = m.getInput().readByte();

				if (m.getInput().available() > 0) {
					Command2 c = new Command2(0, 18, k2);
					c.param2 = s;
					c.param3 = k3;
					GameCanvas.showPromptRight(m.getInput().readUTF(), c);
				} else {
					openMenu(k2, s, k3);
				}
				break;
			}
			case -37: {
				GameCanvas.hideNotice();
				byte k2 = m.getInput().readByte();
				choices = new Vector();
				while (m.getInput().available() > 0) {
					choices.addElement(new ItemCard(m.getInput().readUTF()));
				}
				ListPanel.open("Chọn", null, new Command2(0, 12, k2), null,
						choices);
				break;
			}
			case -36: {
				byte k2 = m.getInput().readByte();
				String text = m.getInput().readUTF();
				byte paramFlags = m.getInput().readByte();
				GameCanvas.loader.show(text, new Command2(
						0, 65, k2), paramFlags);
				GameCanvas.overlay = GameCanvas.loader;
				break;
			}
			case -35:
				switch (m.getInput().readByte()) {
				case 2:
					GameScreen.entries.removeAllElements();
					while (m.getInput().available() > 0) {
						if (m.getInput().readBoolean()) {
							GameScreen.entries.addElement(new Message(m.getInput().readShort(), m.getInput().readUTF(),
									m.getInput().readByte(), m.getInput().readByte(), m.getInput().readUTF()));
							continue;
						}
						GameScreen.entries.addElement(new Message(m.getInput().readShort(), m.getInput().readUTF(), m.getInput().readByte()));
					}
					GameCanvas.hideNotice();
					GameScreen.getInstance().setMode(0, 3);
					GameScreen.getInstance().leftCommand = null;
					GameScreen.getInstance().centerCommand = null;
					GameScreen.getInstance().selection = -1;
					ScrollList.getInstance().setItems(GameScreen.entries, 25, GameScreen.panelHeight - 52);
					break;
				case 3:
					GameScreen.getInstance();
					GameScreen.setQuestDescription(m.getInput().readShort(),
							m.getInput().readByte(), m.getInput().readUTF());
					break;
				case 4: {
					GameCanvas.hideNotice();
					int npcIndex = Npc.indexOfTemplate(m.getInput().readByte());
					TileMap.getInstance().npcs[npcIndex].bubble = new ChatBubble(
							0, npcIndex, m.getInput().readUTF());
					break;
				}
				case 5:
					GameScreen.getInstance();
					GameScreen.removeQuest(m.getInput().readShort());
					break;
				case 7:
					break;
				case 8:
					GameScreen.getInstance().countdownElapsed = 0;
					if ((GameScreen.countdownSeconds = m.getInput().readByte() * 60) == 0) {
						GameScreen.countdownStart = 10L;
						break;
					}
					GameScreen.countdownStart = System.currentTimeMillis();
					break;
				case 10: // npc dialog
					GameCanvas.hideNotice();
					GameScreen.dialogs = new Vector();
					if (ListEntry.activeIndex >= 0 && ListEntry.activeIndex < ListEntry.entries
							.size()) {
						int npcId = ((Npc) (ListEntry.entries
								.elementAt(ListEntry.activeIndex))).frameWidth;
						while (m.getInput().available() > 0) {
							GameScreen.dialogs.addElement(new ChatBubble(
									m.getInput().readByte(), npcId, m.getInput().readUTF()));
						}
						ChatBubble.resetState();
					}
					break;
				case 12:
					ChatBubble.resetState();
					break;
				case 13: // end dialog
					GameScreen.dialogs.removeAllElements();
					GameScreen.dialogs = null;
					Command2.perform(GameScreen.getInstance().btnBack.action,
							-1);
					break;
				default:
					break;
				}
				break;

			case -34:
				Npc.setState(m.getInput().readByte(), m.getInput().readByte());
				break;
			case -33: // mail
				switch (m.getInput().readByte()) {
				case 3: {
					byte count = m.getInput().readByte();
					for (byte i = 0; i < count; i++)
						GameScreen.getInstance().inboxLists[0].addElement(Font2.splitLines(m.getInput().readUTF(), GameScreen.panelWidth - 20));

					while (m.getInput().available() > 0) {
						TreeNode s1 = new TreeNode();
						s1.id = m.getInput().readInt();
						s1.children.addElement(Font2.splitLines(m.getInput().readUTF(), GameScreen.panelWidth - 20));
						GameScreen.getInstance().inboxLists[1].addElement(s1);
					}
					GameScreen.getInstance().setMode(9, 0);
					break;
				}
				case 4: {
					byte k;
					if ((k = m.getInput().readByte()) == 0) {
						if (GameScreen.getInstance().screenState == -1
								&& Character.getInstance().state != 5
								&& GameScreen.getInstance().inboxLists[0].size() == 0
								&& GameScreen.getInstance().inboxLists[1].size() == 0)
							GameScreen.getInstance().setMode(9, 0);
						GameScreen.getInstance().inboxLists[0].addElement(Font2.splitLines(m.getInput().readUTF(), GameScreen.panelWidth - 20));
					} else {
						TreeNode w = new TreeNode();
						w.id = m.getInput().readInt();
						w.children.addElement(Font2.splitLines(m.getInput().readUTF(), GameScreen.panelWidth - 20));
						GameScreen.getInstance().inboxLists[1].addElement(w);
					}
					if (GameScreen.getInstance().screenState != 9) {
						if (k != 4 && k != 5) {
							GameScreen.getInstance().paused = true;
							break;
						}
						GameScreen.getInstance().showBanner = true;
					}
					break;
				}
				default:
					break;
				}
				break;

			case -32: // guilds
				switch (m.getInput().readByte()) {
				case 0:
					GameScreen.activeCard = new GuildData(m.getInput().readShort(), m.getInput().readUTF(), m
							.getInput().readShort(), m.getInput().readShort(), m
							.getInput().readInt(), m.getInput().readInt(), m
							.getInput().readUTF(), m.getInput().readShort(), m
							.getInput().readShort());
					for (int i = 0; i < GameScreen.activeCard.slots.length; i++)
						if (Character.getInstance().kind == 0) {
							GameScreen.activeCard.slots[i] = new TreeNode(
									m.getInput().readInt(), m.getInput().readUTF(),
									m.getInput().readByte(), m.getInput()
									.readByte());
						} else {
							GameScreen.activeCard.slots[i] = new TreeNode(
									m.getInput().readInt(), m.getInput().readByte(),
									m.getInput().readUTF(), m.getInput()
									.readByte(), m.getInput().readByte());
						}
					GameScreen.activeCard.members.removeAllElements();

					while (m.getInput().available() > 0) {
						GameScreen.activeCard.members.addElement(m.getInput().readUTF());
					}

					ScrollList.getInstance().setCount(
							GameScreen.activeCard.slots.length, 18, GameScreen.panelHeight - 60,
							false);
					break;
				case 1:
					GameCanvas.showPrompt("Bạn đã thành lập đoàn thành công");
					Command2.perform(GameScreen.getInstance().btnBack.action,
							-1);
					Character.getInstance().kind = 2;
					break;
				case 4: {
					int inviterId = m.getInput().readInt();
					ListEntry w = GameScreen.findCharacter(inviterId);
					if (w == null)
						break;
					if (m.getInput().available() > 0) {
						if (m.getInput().readBoolean()) {
							GameCanvas.showPrompt(w.name
									+ " đã đồng ý gia nhập đoàn của bạn.");
						} else
							GameCanvas.showPrompt(w.name
									+ " đã từ chối gia nhập đoàn của bạn.");
					} else {
						GameCanvas.showPromptWithButtons(w.name
								+ " muốn mời bạn gia nhập đoàn. Bạn có đồng ý không?",
								new Command2(0, 10, inviterId),
								new Command2(2, 11, inviterId));
					}
					break;
				}
				case 5:
					Character.getInstance().kind = 0;
					GameScreen.activeCard = null;
					break;
				case 6:
					break;
				case 7: { // expel a member
					int k = m.getInput().readInt();
					byte k2 = m.getInput().readByte();
					TreeNode[] cs = new TreeNode[GameScreen.activeCard.slots.length - 1];
					int k3 = 0;
					for (int i = 0; i < GameScreen.activeCard.slots.length; i++) {
						if (k != GameScreen.activeCard.slots[i].id
								|| k2 != GameScreen.activeCard.slots[i].parentId) {
							cs[k3++] = new TreeNode(
									GameScreen.activeCard.slots[i].id,
									GameScreen.activeCard.slots[i].parentId,
									GameScreen.activeCard.slots[i].label,
									GameScreen.activeCard.slots[i].cost,
									GameScreen.activeCard.slots[i].level);
						}
					}
					GameScreen.activeCard.capacity = cs.length;
					GameScreen.activeCard.slots = new TreeNode[cs.length];
					for (int i = 0; i < cs.length; i++) {
						GameScreen.activeCard.slots[i] = new TreeNode(
								cs[i].id, cs[i].parentId, cs[i].label,
								cs[i].cost, cs[i].level);
					}
					for (int i = 0; i < GameScreen.itemEntries.size(); i++)
						if (GameScreen.activeCard.kind == ((GuildData) GameScreen.itemEntries.elementAt(i)).kind) {
							((GuildData) GameScreen.itemEntries.elementAt(i)).capacity--;
							break;
						}

					GameCanvas.showPrompt("Bạn đã trục xuất thành công");
					break;
				}
				case 8:
					GameScreen.itemEntries.removeAllElements();
					while (m.getInput().available() > 0) {
						GameScreen.itemEntries.addElement(new GuildData(
								m.getInput().readShort(), m.getInput()
								.readUTF(), m.getInput().readShort(), m
								.getInput().readShort(), m.getInput()
								.readInt(), m.getInput().readInt(), null,
								0, 0));
					}
					break;

				case 9: {
					byte k3 = m.getInput().readByte();
					for (int k = 0; k < 3; k++) {
						GameScreen.memberIndexByGroup[k] = new int[k3];
						for (int k2 = 0; k2 < k3; k2++)
							GameScreen.memberIndexByGroup[k][k2] = m
									.getInput().readShort();
					}
					break;
				}

				case 11:
					GameScreen.getInstance().openMemberInfo(m.getInput().readUTF(),
							m.getInput().readUTF());
					break;
				default:
					break;
				}
				break;

			case -31: // friends list
				switch (m.getInput().readByte()) {
				case 0:
					GameScreen.getInstance().friendLists[0].removeAllElements();
				case 2:
					while (m.getInput().available() > 0) {
						byte l = m.getInput().readByte();
						GameScreen.getInstance().friendLists[0].addElement(
								new TreeNode(m.getInput().readInt(), m
										.getInput().readByte(),
										m.getInput().readUTF(), l,
										l == 0 ? (int) m.getInput().readByte() : -1));
					}
					break;
				case 1: {
					int friendId = m.getInput().readInt();
					byte friendType = m.getInput().readByte();
					for (int i = 0; i < GameScreen.getInstance().friendLists[0].size(); i++) {
						TreeNode friend = (TreeNode) GameScreen.getInstance().friendLists[0].elementAt(i);
						if (friend.id == friendId && friend.parentId == friendType) {
							GameScreen.getInstance().friendLists[0].removeElementAt(i);
							break;
						}
					}
					break;
				}
				case 3: {
					String msg = m.getInput().readUTF();
					boolean accepted = m.getInput().readBoolean();
					if (accepted) GameCanvas.showPrompt(msg + " đã đồng ý kết bạn với bạn.");
					else GameCanvas.showPrompt(msg + " đã từ chối yêu cầu kết bạn của bạn.");
					break;
				}
				case 4:
					GameScreen.getInstance().friendLists[1].removeAllElements();
					while (m.getInput().available() > 0) {
						GameScreen.getInstance().friendLists[1].addElement(
								new TreeNode(m.getInput().readInt(), -1, m.getInput().readUTF(), 0,
										m.getInput().readByte()));
					}
					break;
				default:
					break;
				}
				break;

			case -30: // party
				switch (m.getInput().readByte()) {
				case 0: {
					Character leader = GameScreen.findCharacter(m.getInput().readInt());
					if (leader == null)
						break;
					if (leader.partyRole >= 10)
						leader.partyRole -= 10;
					if (Character.getInstance().partyRole < 10)
						Character.getInstance().partyRole += 10;
					break;
				}
				case 1: {
					int kickedId = m.getInput().readInt();
					byte k2 = m.getInput().readByte();
					if (kickedId == Character.getInstance().ownerId) {
						if (k2 == Character.getInstance().partyRole) {
							GameScreen.getInstance().chatHistory.removeAllElements();
							GameScreen.getInstance();
							GameScreen.clearNotice();
							GameCanvas.showPrompt("Bạn đã bị kick khỏi Party");
						}
						break;
					}
					for (byte que = 0; que < GameScreen.getInstance().chatHistory.size(); que++) {
						ListEntry w = (ListEntry) GameScreen.getInstance().chatHistory.elementAt(que);
						if (w.frameWidth == kickedId && w.frameHeight == k2) {
							GameScreen.getInstance().chatHistory.removeElementAt(que);
							GameCanvas.showPrompt(w.name + " đã bị kick khỏi Party");
							break;
						}
					}
					if (GameScreen.getInstance().chatHistory.size() == 0) {
						if (ListPanel.active) ListPanel.active = false;
						if (Character.getInstance().partyRole > 9) {
							Character.getInstance().partyRole -= 10;
							break;
						}
						GameScreen.getInstance();
						GameScreen.clearNotice();
					}
					break;
				}
				case 3: { // a member left the party
					int idd = m.getInput().readInt();
					if (idd == Character.getInstance().ownerId) {
						GameScreen.getInstance().chatHistory.removeAllElements();
						GameCanvas.showPrompt("Bạn đã rời khỏi Party");
						if (Character.getInstance().partyRole >= 10) {
							Character.getInstance().partyRole -= 10;
							break;
						}
						GameScreen.getInstance();
						GameScreen.clearNotice();
						break;
					}
					ListEntry w = null;
					for (int que = 0; que < GameScreen.getInstance().chatHistory.size()
							&& (w = (ListEntry) GameScreen.getInstance().chatHistory.elementAt(que)).frameWidth != idd; que++) {
						// stops at the leaving member
					}
					if (w != null && w.frameWidth == idd) {
						if (w.frameHeight > 9) {
							GameScreen.getInstance().chatHistory.removeAllElements();
							GameScreen.getInstance();
							GameScreen.clearNotice();
							break;
						}
						GameScreen.getInstance().chatHistory.removeElement(w);
						if (GameScreen.getInstance().chatHistory.size() == 0) {
							if (Character.getInstance().partyRole >= 10) {
								Character.getInstance().partyRole -= 10;
								break;
							}
							GameScreen.getInstance();
							GameScreen.clearNotice();
						}
					}
					break;
				}
				case 4:
				case 5:
					while (m.getInput().available() > 0) {
						ListEntry w = new ListEntry();
						w.frameWidth = m.getInput().readInt();
						w.name = m.getInput().readUTF();
						w.frameHeight = m.getInput().readByte();

						Character member = GameScreen.findCharacter(w.frameWidth);
						if (member != null) {
							member.partyRole = w.frameHeight;
							if (Character.getInstance().partyRole >= 10 && member.partyRole >= 10)
								member.partyRole -= 10;
							w.frameX = member.gender;
							w.frameY = member.hairSprite;
						}
						GameScreen.getInstance().chatHistory.addElement(w);
					}
					break;
				case 6: {
					Character member = GameScreen.findCharacter(m.getInput().readInt());
					if (member == null)
						break;
					member.partyRole = m.getInput().readByte();
					break;
				}
				default:
					break;
				}
				break;

			case -29: { // chat
				byte k2 = m.getInput().readByte();
				switch (k2) {
				case 0: {
					int idd = m.getInput().readInt();
					String msg2 = m.getInput().readUTF();
					int nameLength = 0;
					for (short s = 0; s < msg2.length(); s++) {
						nameLength++;
						if (msg2.charAt(s) == ':') break;
					}
					GameScreen.getInstance().addChatMessage(k2, msg2);
					if (GameScreen.getInstance().screenState == -1 || GameScreen.getInstance().screenState == 16)
						ChatBubble.show(idd, msg2.substring(nameLength + 1));
					break;
				}
				case 5: {
					int idd = m.getInput().readInt();
					String msg2 = m.getInput().readUTF();
					int nameLength = 0;
					for (short s = 0; s < msg2.length(); s++) {
						nameLength++;
						if (msg2.charAt(s) == ':') break;
					}
					ChatBubble.show(idd, msg2.substring(nameLength + 1));
					break;
				}
				case 1:
				case 2:
				case 4: {
					String msg = m.getInput().readUTF();
					GameScreen.getInstance().addChatMessage(k2, msg);
					if (k2 == 4) {
						GameScreen.hintLines = Font2.splitLines(msg, Screen.screenWidth - TileMap.viewTilesW);
						GameScreen.cursorIndex = 0;
						GameScreen.hintIndex = 1;
					}
					break;
				}
				case 3:
					GameScreen.getInstance().addTradeMessage(m.getInput().readUTF(), m
							.getInput().readInt(), m.getInput().readUTF());
					break;
				default:
					break;
				}
				break;
			}
			case -28:
				GameScreen.getInstance().chatBuffer.armorSprite = m.getInput().readByte();
				GameScreen.getInstance().chatBuffer.bodySprite = m.getInput().readByte();
				GameScreen.getInstance().chatBuffer.hairSprite = m.getInput().readByte();
				GameScreen.getInstance().chatBuffer.overlaySprite = m.getInput().readByte();
				GameScreen.getInstance().chatBuffer.statValues[0] = m.getInput().readInt();
				GameScreen.getInstance().chatBuffer.statValues[1] = m.getInput().readInt();
				GameScreen.getInstance().chatBuffer.loadEquipment(m.getInput());
				GameScreen.getInstance().chatBuffer.loadInventory(m.getInput());
				GameScreen.getInstance().leftCommand = null;
				GameScreen.getInstance().centerCommand = null;
				GameScreen.getInstance().setMode(7, 0);
				break;
			case -26: // trade
				switch (m.getInput().readByte()) {
				case 0: {
					int traderId = m.getInput().readInt();
					ListEntry w2 = GameScreen.findCharacter(traderId);
					if (w2 == null)
						break;
					if (m.getInput().available() > 0) {
						if (Character.getInstance().state == 6) {
							Camera.getInstance().sendAction(4);
							break;
						}
						boolean accepted = m.getInput().readBoolean();
						if (accepted) {
							GameScreen.getInstance().requestSwitch();
							break;
						}

						GameCanvas.showPrompt(w2.name
								+ " đã từ chối giao dịch với bạn.");
					} else {
						if (GameScreen.dialogs == null && Character.getInstance().state != 6) {
							GameCanvas.showPromptWithButtons(w2.name
									+ " muốn giao dịch với bạn. Bạn có đồng ý không?",
									new Command2(0, 4, traderId),
									new Command2(2, 5, traderId));
						} else Command2.perform(5, traderId);
					}
					break;
				}

				case 1: {
					byte k = m.getInput().readByte();
					if (k < GameScreen.getInstance().bagSlots[0].length) { // own offer
						byte k2 = m.getInput().readByte(); // index in own inventory
						byte l = m.getInput().readByte(); // amount offered

						GameScreen.getInstance().bagSlots[0][k].copyFrom(Character.getInstance().inventory[k2]);
						if (Character.getInstance().inventory[k2].kind == 8
								&& l >= 1) {
							GameScreen.getInstance().bagSlots[0][k].amount = l;
							if (Character.getInstance().inventory[k2].amount == l)
								Character.getInstance().inventory[k2].reset();
							else
								Character.getInstance().inventory[k2].amount -= l;
						}
						GameScreen.getInstance().bagSlots[0][k].buildLines();
						if (Character.getInstance().inventory[k2].kind != 8) {
							Character.getInstance().inventory[k2].reset();
						}
						break;
					}
					// other party's offer
					byte amount = m.getInput().readByte();
					int k2 = k - GameScreen.getInstance().bagSlots[0].length;
					switch (m.getInput().readByte()) {
					case 0:
					case 1:
					case 2:
					case 3:
					case 5:
					case 7:
						GameScreen.getInstance().bagSlots[1][k2]
								.setGearData(m.getInput().readShort(), m
										.getInput().readUTF(), m.getInput()
										.readShort(), m.getInput().readByte(),
										m.getInput().readByte(), m.getInput()
										.readByte(), m.getInput()
										.readShort(), m.getInput()
										.readShort(), m.getInput()
										.readShort(), m.getInput()
										.readShort(), m.getInput()
										.readInt(), m.getInput().readInt(),
										m.getInput().readByte(), m.getInput()
										.readByte(), m.getInput()
										.readByte(), m.getInput()
										.readShort(),
										m.getInput().readByte());
						GameScreen.getInstance().bagSlots[1][k2].repairCost = m
								.getInput().readByte();
						break;
					case 4:
						GameScreen.getInstance().bagSlots[1][k2]
								.initExtended(m.getInput().readShort(), m
										.getInput().readUTF(), m.getInput()
										.readByte(), m.getInput()
										.readShort(), m.getInput()
										.readShort(), m.getInput()
										.readShort(), m.getInput()
										.readShort(), m.getInput()
										.readShort(), m.getInput()
										.readShort(), m.getInput()
										.readByte(), m.getInput().readInt(), m
										.getInput().readInt(), m.getInput()
										.readByte(), m.getInput().readByte(),
										m.getInput().readByte());
						GameScreen.getInstance().bagSlots[1][k2].repairCost = m
								.getInput().readByte();
						break;
					case 6:
						GameScreen.getInstance().bagSlots[1][k2]
								.initSimple(m.getInput().readShort(), m
										.getInput().readUTF(), m.getInput()
										.readByte(), m.getInput()
										.readShort(), m.getInput()
										.readByte(), m.getInput().readInt(), m
										.getInput().readInt(), m.getInput()
										.readByte());
						break;
					case 8:
						GameScreen.getInstance().bagSlots[1][k2]
								.initBasic(m.getInput().readShort(), m
										.getInput().readUTF(), m.getInput()
										.readShort(), m.getInput()
										.readShort(), m.getInput()
										.readShort(), m.getInput().readInt(), m
										.getInput().readInt(), m.getInput()
										.readByte(), m.getInput().readByte());
						GameScreen.getInstance().bagSlots[1][k2].amount = amount;
						break;
					default:
						break;
					}
					if (GameScreen.getInstance().bagSlots[1][k2].category != -1)
						GameScreen.getInstance().bagSlots[1][k2].setExtra(m
								.getInput().readUTF(), m
								.getInput().readShort());
					GameScreen.getInstance().bagSlots[1][k2].buildLines();
					break;
				}
				case 2: { // take an offered item back
					byte k = m.getInput().readByte();
					if (k < GameScreen.getInstance().bagSlots[0].length) {
						byte k2 = m.getInput().readByte();
						int amount = 0;
						if (Character.getInstance().inventory[k2].itemId != -1)
							amount = Character.getInstance().inventory[k2].amount;

						Character.getInstance().inventory[k2]
								.copyFrom(GameScreen.getInstance().bagSlots[0][k]);
						Character.getInstance().inventory[k2].amount += amount;
						GameScreen.getInstance().bagSlots[0][k].reset();
						break;
					}
					GameScreen.getInstance().bagSlots[1][k - GameScreen.getInstance().bagSlots[0].length].reset();
					break;
				}
				case 3:
					if (m.getInput().readBoolean()) {
						GameScreen.getInstance().centerCommand = GameScreen.getInstance().buttonCancelDeal;
						GameScreen.getInstance().frameLimit = 2;
						break;
					}
					GameScreen.getInstance().capacity = 2;
					break;
				case 4: // other party cancelled
					GameCanvas.showPrompt(m.getInput().readUTF()
							+ " đã hủy bỏ giao dịch với bạn.");
					Command2.perform(GameScreen.getInstance().btnBack.action, -1);
					break;
				case 5:
					if (m.getInput().readBoolean()) {
						GameScreen.getInstance().centerCommand = GameScreen.getInstance().buttonDeal;
						GameScreen.getInstance().frameLimit = 1;
						break;
					}
					GameScreen.getInstance().capacity = 1;
					break;
				case 6:
					GameCanvas.showPrompt("Giao dịch thành công");
					Character.getInstance().statValues[0] += GameScreen.getInstance().scores[1];
					Command2.perform(GameScreen.getInstance().btnBack.action,
							-1);
					break;
				case 7: // confirm trade
					GameCanvas.showPromptWithButtons("Kiểm tra vật phẩm và xác nhận giao dịch",
							new Command2("Đồng ý", 6, -1),
							new Command2("Hủy bỏ", 7, -1));
					break;
				case 8:
					GameScreen.getInstance().scores[1] = m.getInput().readInt();
					break;
				default:
					break;
				}
				break;
			case -25: {
				Character widgetVisible = GameScreen.findCharacter(m.getInput().readInt());
				if (widgetVisible == null)
					break;
				switch (m.getInput().readByte()) {
				case 0:
					widgetVisible.hairSprite = m.getInput().readByte();
					break;
				case 1:
					widgetVisible.bodySprite = m.getInput().readByte();
					break;
				case 2:
					widgetVisible.armorSprite = m.getInput().readByte();
					break;
				case 4:
					widgetVisible.overlaySprite = m.getInput().readByte();
					break;
				case 6:
					widgetVisible.setAnimation(m.getInput().readByte());
					break;
				case 7:
					widgetVisible.nameSprite = m.getInput().readShort();
					break;
				default:
					break;
				}
				break;
			}
			case -24: {
				byte k2 = m.getInput().readByte();
				switch (k2) {
				case 0:
				case 1:
				case 4: {
					Character target = GameScreen.findCharacter(m.getInput().readInt());
					if (target == null)
						break;
					target.level = k2;
					break;
				}
				case 2: {
					int k = m.getInput().readInt();
					if (k > 0) {
						Character.getInstance().level = 1;
						GameScreen.activeSlot = k;
						break;
					}
					for (byte m2x = 0; m2x < Character.getInstance().itemSlots.length; m2x++)
						if (Character.getInstance().itemSlots[m2x] == -1) {
							Character.getInstance().itemSlots[m2x] = -k;
							break;
						}
					break;
				}
				case 3: {
					int k = m.getInput().readInt();
					if (k > 0) {
						GameScreen.activeSlot = -1;
						break;
					}
					for (byte m2x = 0; m2x < Character.getInstance().itemSlots.length; m2x++) {
						if (Character.getInstance().itemSlots[m2x] == -1) {
							break;
						}
						if (Character.getInstance().itemSlots[m2x] == -k) {
							Character.getInstance().itemSlots[m2x] = -1;
							GameScreen.removeEmptySlot();
							break;
						}
					}
					break;
				}
				default:
					break;
				}
				break;
			}

			case -23: // repair
				if (m.getInput().readBoolean()) {
					int price = m.getInput().readInt();
					byte itemIndex = m.getInput().readByte();
					GameCanvas.showPromptWithButtons("Đồ sẽ được sửa với giá là "
							+ price + " vàng. Bạn có đồng ý không?",
							new Command2(0, 2, itemIndex),
							new Command2(2, 3, -1));
					break;
				}
				if (m.getInput().available() <= 0) { // repair all
					for (int s = 0; s < Character.getInstance().inventory.length; s++)
						if (Character.getInstance().inventory[s].kind == 1
								|| Character.getInstance().inventory[s].kind == 6
								|| Character.getInstance().inventory[s].kind == 5
								|| Character.getInstance().inventory[s].kind == 3
								|| Character.getInstance().inventory[s].kind == 0
								|| Character.getInstance().inventory[s].kind == 2
								|| Character.getInstance().inventory[s].kind == 4)
							Character.getInstance().inventory[s].durability[0] = Character.getInstance().inventory[s].durability[1];
					for (int s = 0; s < Character.getInstance().equipment.length; s++)
						if (Character.getInstance().equipment[s].kind == 1
								|| Character.getInstance().equipment[s].kind == 6
								|| Character.getInstance().equipment[s].kind == 5
								|| Character.getInstance().equipment[s].kind == 3
								|| Character.getInstance().equipment[s].kind == 0
								|| Character.getInstance().equipment[s].kind == 2
								|| Character.getInstance().equipment[s].kind == 4)
							Character.getInstance().equipment[s].durability[0] = Character.getInstance().equipment[s].durability[1];
					GameScreen.mapLoaded = false;
				} else {
					byte s = m.getInput().readByte();
					byte l = m.getInput().readByte();
					if (s == 0) {
						Character.getInstance().inventory[l].durability[0] = Character.getInstance().inventory[l].durability[1];
					} else {
						Character.getInstance().equipment[l].durability[0] = Character.getInstance().equipment[l].durability[1];
						if (l == 4)
							GameScreen.mapLoaded = false;
					}
				}
				GameCanvas.showPrompt("Bạn đã sửa đồ thành công");
				break;

			case -22: // skills
				switch (m.getInput().readByte()) {
				case 0: {
					if (GameScreen.getInstance().slots == null)
						break;
					int k = GameScreen.getInstance().slots.length;
					for (int l = 0; l < k; l++) {
						GameScreen.getInstance().slots[l].charge = m.getInput()
								.readInt();
					}
					break;
				}
				case 1:
					if (GameScreen.getInstance().slots != null) {
						SkillSlot[] items = new SkillSlot[GameScreen.getInstance().slots.length + 1];
						for (byte l = 0; l < GameScreen.getInstance().slots.length; l++)
							items[l] = GameScreen.getInstance().slots[l];
						items[items.length - 1] = new SkillSlot(m.getInput().readUnsignedByte(), m
								.getInput().readUTF(), m.getInput()
								.readByte(), m.getInput().readByte(), m
								.getInput().readShort(), m.getInput()
								.readUnsignedByte(), m.getInput().readInt(), m
								.getInput().readInt(), m.getInput()
								.readUnsignedByte(), m.getInput().readShort(),
								m.getInput().readShort(), m.getInput()
								.readByte(), m.getInput().readByte(), m
								.getInput().readByte());
						if (items[items.length - 1].tier != -1)
							items[items.length - 1].setDescription(m.getInput()
									.readUTF(), m
									.getInput().readShort());
						else
							items[items.length - 1].setDescription(null, -1);
						GameScreen.getInstance().slots = new SkillSlot[items.length];
						for (byte l = 0; l < items.length; l++) {
							GameScreen.getInstance().slots[l] = items[l];
						}
						GameScreen.arrangeUnits();
						if (m.getInput().available() > 0) {
							Character.getInstance().busy = m.getInput().readBoolean();
						}
					}
					break;
				case 2: {
					byte k = m.getInput().readByte();
					GameScreen.getInstance().slots[k].cooldown = m.getInput()
							.readInt();
					GameScreen.getInstance().slots[k].charge = 0;
					GameScreen.getInstance().slots[k].quantity++;
					GameScreen.getInstance().slots[k].damage = m.getInput()
							.readShort();
					break;
				}
				case 3: {
					byte s = m.getInput().readByte();
					if (s == 0)
						break;
					GameScreen.inventory = new SkillSlot[s];
					for (int k = 0; k < GameScreen.inventory.length; k++) {
						GameScreen.inventory[k] = new SkillSlot(
								m.getInput().readUnsignedByte(), m.getInput()
								.readUTF(), m.getInput().readByte(), m
								.getInput().readByte(), m.getInput()
								.readShort(), m.getInput().readByte(), 0,
								0, m.getInput().readUnsignedByte(), m
								.getInput().readShort(), m.getInput()
								.readShort(), m.getInput().readByte(), m
								.getInput().readByte(), m.getInput()
								.readByte());
						if (GameScreen.inventory[k].tier != -1)
							GameScreen.inventory[k].setDescription(m
									.getInput().readUTF(), m
									.getInput().readShort());
						else
							GameScreen.inventory[k].setDescription(null,
									-1);
					}
					GameScreen.sortSkills();
					if (GameScreen.inventory != null
							&& GameScreen.inventory.length > 0)
						GameScreen.getInstance().openStudyMenu();
					break;
				}
				case 4: {
					int s = m.getInput().readUnsignedByte();
					SkillSlot[] items = new SkillSlot[GameScreen.inventory.length - 1];
					int ss = 0;
					for (int i = 0; i < GameScreen.inventory.length; i++) {
						if (s != GameScreen.inventory[i].slot) {
							items[ss++] = GameScreen.inventory[i].copy();
						}
					}
					GameScreen.inventory = new SkillSlot[items.length];
					for (int i = 0; i < items.length; i++) {
						GameScreen.inventory[i] = items[i].copy();
					}
					GameScreen.sortSkills();
					break;
				}
				default:
					break;
				}
				break;

			case -21: // durability of all items
				for (byte i = 0; i < 7; i++) {
					Character.getInstance().equipment[i].durability[0] = m.getInput()
							.readShort();
				}
				while (m.getInput().available() > 0) {
					byte k2 = m.getInput().readByte();
					Character.getInstance().inventory[k2].durability[0] = m
							.getInput().readShort();
				}
				break;

			case -20: { // drop
				int port = Drop.indexOf(m.getInput().readShort());
				if (port == -1)
					break;
				Drop drop = (Drop) Drop.instances
						.elementAt(port);
				String droppedby = null;
				if (m.getInput().available() > 1) {
					droppedby = m.getInput().readUTF();
				} else if (m.getInput().available() > 0) {
					drop.state = 0;
					break;
				}
				if (droppedby != null) {
					drop.state = 2;
					Particle.spawn(droppedby, 16777215, 0, drop.frameX, drop.frameY - 10, 0, -1);
					break;
				}
				drop.animSpeed = 0;
				drop.collect();
				break;
			}
			case -19: {
				byte k2 = m.getInput().readByte();
				GameCanvas.showPromptWithButton(m.getInput().readUTF(), new Command2(0, 1, k2));
				break;
			}

			case -18: // move items
				switch (m.getInput().readByte()) {
				case 0: { // equip from inventory
					int s = m.getInput().readByte();
					byte l = m.getInput().readByte();
					ItemCard previous = new ItemCard();
					if (s >= 0)
						previous.copyFrom(Character.getInstance().equipment[s]);
					if (s < 0)
						s = -s;
					Character.getInstance().equipment[s].copyFrom(Character.getInstance().inventory[l]);
					Character.getInstance().equipment[s].amount = 0;
					Character.getInstance().equipment[s].buildLines();
					if (s >= 8 && Character.getInstance().inventory[l].amount > 1)
						Character.getInstance().inventory[l].amount--;
					else
						Character.getInstance().inventory[l].reset();
					if (previous.itemId != -1) {
						Character.getInstance().inventory[l].copyFrom(previous);
						Character.getInstance().inventory[l].buildLines();
						if (GameScreen.getInstance().selection == l && GameScreen.getInstance().cellSize == 1)
							GameScreen.getInstance().centerCommand = GameScreen.getInstance().buttonRepair;
					}
					switch (Character.getInstance().equipment[s].kind) {
					case 0:
						GameScreen.getInstance();
						Character.getInstance().hairSprite = Character.getInstance().equipment[s].index;
						break;
					case 1:
						GameScreen.getInstance();
						Character.getInstance().bodySprite = Character.getInstance().equipment[s].index;
						break;
					case 2:
						GameScreen.getInstance();
						Character.getInstance().armorSprite = Character.getInstance().equipment[s].index;
						break;
					case 4:
						GameScreen.getInstance();
						Character.getInstance().overlaySprite = Character.getInstance().equipment[s].index;
						if (GameScreen.mapLoaded && Character.getInstance().equipment[s].durability[0] > 0)
							GameScreen.mapLoaded = false;
						break;
					case 6:
						Character.getInstance().setAnimation(Character.getInstance().equipment[s].itemId);
						break;
					case 7:
						Character.getInstance().nameSprite = Character.getInstance().equipment[s].imageId;
						break;
					default:
						break;
					}
					Character.getInstance().inventory[l].hidden = false;
					Character.getInstance().equipment[s].hidden = false;
					break;
				}
				case 1: { // unequip into inventory
					byte s = m.getInput().readByte(); // inventory index
					byte l = m.getInput().readByte(); // equipment index
					if (Character.getInstance().inventory[s].itemId != -1
							&& Character.getInstance().inventory[s].kind == 8)
						Character.getInstance().inventory[s].amount++;
					Character.getInstance().inventory[s]
							.copyFrom(Character.getInstance().equipment[l]);
					if (Character.getInstance().equipment[l].kind == 0) {
						Character player = Character.getInstance();
						GameScreen.getInstance();
						player.hairSprite = -1;
					}
					Character.getInstance().inventory[s].buildLines();
					Character.getInstance().equipment[l].reset();
					if (l == 7)
						Character.getInstance().nameSprite = -1;
					else if (l == 6)
						Character.getInstance().setAnimation(-1);
					if (GameScreen.getInstance().selection == l
							&& GameScreen.getInstance().cellSize == 0
							&& Character.getInstance().equipment[l].itemId == -1)
						GameScreen.getInstance().centerCommand = null;
					Character.getInstance().inventory[s].hidden = false;
					Character.getInstance().equipment[l].hidden = false;
					break;
				}
				case 2: { // sold
					byte s = m.getInput().readByte();
					Character.getInstance().statValues[0] += m.getInput().readInt();
					if (Character.getInstance().inventory[s].kind == 8) {
						Character.getInstance().inventory[s].amount = m.getInput().readByte();
						if (Character.getInstance().inventory[s].amount == 0)
							Character.getInstance().inventory[s].reset();
						break;
					}
					Character.getInstance().inventory[s].reset();
					break;
				}
				case 3: {
					byte s = m.getInput().readByte();
					while (m.getInput().available() > 0) {
						byte k3 = m.getInput().readByte();
						Character.getInstance().inventory[k3].copyFrom(
								GameScreen.getInstance().bagItems[s]);
						if (Character.getInstance().inventory[k3].kind == 8)
							Character.getInstance().inventory[k3].amount = m.getInput().readByte();
						Character.getInstance().inventory[k3].buildLines();
					}
					break;
				}
				case 4: {
					byte s = m.getInput().readByte();
					while (m.getInput().available() > 0) {
						byte k3 = m.getInput().readByte();
						Character.getInstance().inventory[k3].copyFrom(
								GameScreen.getInstance().itemSlots[s]);
						if (Character.getInstance().inventory[k3].kind == 8)
							Character.getInstance().inventory[k3].amount = m.getInput().readByte();
						Character.getInstance().inventory[k3].buildLines();
					}
					break;
				}
				case 5: { // between inventory and bag
					GameCanvas.hideNotice();
					byte s = m.getInput().readByte();
					int k = m.getInput().readUnsignedByte();
					int l = m.getInput().readUnsignedByte();
					byte k3 = 0;
					if (m.getInput().available() > 0)
						k3 = m.getInput().readByte();
					if (s == 6) {
						int k2 = l - GameScreen.getInstance().tabIndex * 40;
						int previousAmount = Character.getInstance().inventory[k].amount;

						Character.getInstance().inventory[k]
								.copyFrom(GameScreen.getInstance().bagItems[k2]);
						Character.getInstance().inventory[k].buildLines();
						if (k3 != 0) {
							GameScreen.getInstance().bagItems[k2].amount -= k3;
							Character.getInstance().inventory[k].amount = k3 + previousAmount;
							if (GameScreen.getInstance().bagItems[k2].amount == 0)
								GameScreen.getInstance().bagItems[k2].reset();
						} else
							GameScreen.getInstance().bagItems[k2].reset();
						Character.getInstance().inventory[k].hidden = false;
						GameScreen.getInstance().bagItems[k2].hidden = false;
						break;
					}
					int k2 = k - GameScreen.getInstance().tabIndex * 40;
					int previousAmount = GameScreen.getInstance().bagItems[k2].amount;

					GameScreen.getInstance().bagItems[k2].copyFrom(Character.getInstance().inventory[l]);
					GameScreen.getInstance().bagItems[k2].buildLines();
					if (k3 != 0) {
						Character.getInstance().inventory[l].amount -= k3;
						GameScreen.getInstance().bagItems[k2].amount = k3 + previousAmount;
						if (Character.getInstance().inventory[l].amount == 0)
							Character.getInstance().inventory[l].reset();
					} else
						Character.getInstance().inventory[l].reset();
					Drop.resetAll();
					Character.getInstance().inventory[l].hidden = false;
					GameScreen.getInstance().bagItems[k2].hidden = false;
					break;
				}
				default:
					break;
				}
				GameCanvas.hideNotice();
				GameCanvas.clearInputState();
				break;

			case -17: { // remove item
				byte s = m.getInput().readByte();
				byte k = m.getInput().readByte();

				if (k == 6) {
					if (GameScreen.getInstance().bagItems[s].kind == 8) {
						GameScreen.getInstance().bagItems[s].amount = m
								.getInput().readByte();
						if (GameScreen.getInstance().bagItems[s].amount == 0)
							GameScreen.getInstance().bagItems[s].reset();
					} else
						GameScreen.getInstance().bagItems[s].reset();
				} else if (k == 1) {
					if (Character.getInstance().equipment[s].kind == 6) {
						Character.getInstance().setAnimation(-1);
					}
					if (Character.getInstance().equipment[s].kind == 8) {
						Character.getInstance().equipment[s].amount = m
								.getInput().readByte();
						if (Character.getInstance().equipment[s].amount == 0)
							Character.getInstance().equipment[s].reset();
					} else
						Character.getInstance().equipment[s].reset();

				} else if (k == 0) {
					if (Character.getInstance().inventory[s].kind == 8) {
						Character.getInstance().inventory[s].amount = m
								.getInput().readByte();
						if (Character.getInstance().inventory[s].amount == 0) {
							Character.getInstance().inventory[s].reset();
							// clear the quick slot that pointed at this item
							int count = GameScreen.getInstance().channelSlots.length;
							for (int i = 0; i < count; i++) {
								if (GameScreen.getInstance().channelSlots[i] == s + 50) {
									GameScreen.getInstance().channelSlots[i] = -1;
									Camera.getInstance().setSlot(i, -1);
									break;
								}
							}
						}
					} else
						Character.getInstance().inventory[s].reset();
				}
				GameCanvas.hideNotice();
				break;
			}

			case -16: { // update item
				byte k = m.getInput().readByte(); // container
				byte s = m.getInput().readByte(); // slot index
				byte k3 = m.getInput().readByte(); // item type

				try {
					if (k == 0) {
						switch (k3) {
						case 0:
						case 1:
						case 2:
						case 3:
						case 5:
						case 6:
						case 7:
							Character.getInstance().inventory[s]
									.setGearData(m.getInput().readShort(),
											m.getInput().readUTF(),
											m.getInput().readShort(),
											m.getInput().readByte(),
											m.getInput().readByte(),
											m.getInput().readByte(),
											m.getInput().readShort(),
											m.getInput().readShort(),
											m.getInput().readShort(),
											m.getInput().readShort(),
											m.getInput().readInt(),
											m.getInput().readInt(),
											m.getInput().readByte(),
											m.getInput().readByte(),
											m.getInput().readByte(),
											m.getInput().readShort(),
											m.getInput().readByte());
							Character.getInstance().inventory[s].repairCost = m
									.getInput().readByte();
							break;
						case 4:
							Character.getInstance().inventory[s]
									.initExtended(m.getInput().readShort(),
											m.getInput().readUTF(),
											m.getInput().readByte(),
											m.getInput().readShort(),
											m.getInput().readShort(),
											m.getInput().readShort(),
											m.getInput().readShort(),
											m.getInput().readShort(),
											m.getInput().readShort(),
											m.getInput().readByte(),
											m.getInput().readInt(),
											m.getInput().readInt(),
											m.getInput().readByte(),
											m.getInput().readByte(),
											m.getInput().readByte());
							Character.getInstance().inventory[s].repairCost = m
									.getInput().readByte();
							break;
						case 8:
							Character.getInstance().inventory[s]
									.initBasic(m.getInput().readShort(),
											m.getInput().readUTF(),
											m.getInput().readShort(),
											m.getInput().readShort(),
											m.getInput().readShort(),
											m.getInput().readInt(),
											m.getInput().readInt(),
											m.getInput().readByte(),
											m.getInput().readByte());
							break;
						default:
							break;
						}
						if (Character.getInstance().inventory[s].category != -1) {
							Character.getInstance().inventory[s].setExtra(m
									.getInput().readUTF(), m
									.getInput().readShort());
						}
						Character.getInstance().inventory[s].buildLines();
					} else if (k == 6) {
						switch (k3) {
						case 0:
						case 1:
						case 2:
						case 3:
						case 5:
						case 6:
						case 7:
							GameScreen.getInstance().bagItems[s]
									.setGearData(m.getInput().readShort(),
											m.getInput().readUTF(),
											m.getInput().readShort(),
											m.getInput().readByte(),
											m.getInput().readByte(),
											m.getInput().readByte(),
											m.getInput().readShort(),
											m.getInput().readShort(),
											m.getInput().readShort(),
											m.getInput().readShort(),
											m.getInput().readInt(),
											m.getInput().readInt(),
											m.getInput().readByte(),
											m.getInput().readByte(),
											m.getInput().readByte(),
											m.getInput().readShort(),
											m.getInput().readByte());
							GameScreen.getInstance().bagItems[s].repairCost = m
									.getInput().readByte();
							break;
						case 4:
							GameScreen.getInstance().bagItems[s]
									.initExtended(m.getInput().readShort(),
											m.getInput().readUTF(),
											m.getInput().readByte(),
											m.getInput().readShort(),
											m.getInput().readShort(),
											m.getInput().readShort(),
											m.getInput().readShort(),
											m.getInput().readShort(),
											m.getInput().readShort(),
											m.getInput().readByte(),
											m.getInput().readInt(),
											m.getInput().readInt(),
											m.getInput().readByte(),
											m.getInput().readByte(),
											m.getInput().readByte());
							GameScreen.getInstance().bagItems[s].repairCost = m
									.getInput().readByte();
							break;
						case 8:
							GameScreen.getInstance().bagItems[s]
									.initBasic(m.getInput().readShort(),
											m.getInput().readUTF(),
											m.getInput().readShort(),
											m.getInput().readShort(),
											m.getInput().readByte(),
											m.getInput().readInt(),
											m.getInput().readInt(),
											m.getInput().readByte(),
											m.getInput().readByte());
							break;
						default:
							break;
						}
						if (GameScreen.getInstance().bagItems[s].category != -1) {
							GameScreen.getInstance().bagItems[s].setExtra(m
									.getInput().readUTF(), m
									.getInput().readShort());
						}
						GameScreen.getInstance().bagItems[s].buildLines();
					} else if (k == 1) {
						switch (k3) {
						case 0:
						case 1:
						case 2:
						case 3:
						case 5:
						case 6:
						case 7:
							Character.getInstance().equipment[s]
									.setGearData(m.getInput().readShort(),
											m.getInput().readUTF(),
											m.getInput().readShort(),
											m.getInput().readByte(),
											m.getInput().readByte(),
											m.getInput().readByte(),
											m.getInput().readShort(),
											m.getInput().readShort(),
											m.getInput().readShort(),
											m.getInput().readShort(),
											m.getInput().readInt(),
											m.getInput().readInt(),
											m.getInput().readByte(),
											m.getInput().readByte(),
											m.getInput().readByte(),
											m.getInput().readShort(),
											m.getInput().readByte());
							switch (Character.getInstance().equipment[s].kind) {
							case 0:
								GameScreen.getInstance();
								Character.getInstance().hairSprite = Character.getInstance().equipment[s].index;
								break;
							case 1:
								GameScreen.getInstance();
								Character.getInstance().bodySprite = Character.getInstance().equipment[s].index;
								break;
							case 2:
								GameScreen.getInstance();
								Character.getInstance().armorSprite = Character.getInstance().equipment[s].index;
								break;
							default:
								break;
							}
							Character.getInstance().equipment[s].repairCost = m.getInput().readByte();
							break;

						case 4:
							Character.getInstance().equipment[s]
									.initExtended(m.getInput().readShort(),
											m.getInput().readUTF(),
											m.getInput().readByte(),
											m.getInput().readShort(),
											m.getInput().readByte(),
											m.getInput().readShort(),
											m.getInput().readShort(),
											m.getInput().readShort(),
											m.getInput().readShort(),
											m.getInput().readByte(),
											m.getInput().readInt(),
											m.getInput().readInt(),
											m.getInput().readByte(),
											m.getInput().readByte(),
											m.getInput().readByte());
							GameScreen.getInstance();
							Character.getInstance().overlaySprite = Character.getInstance().equipment[s].index;
							Character.getInstance().equipment[s].repairCost = m.getInput().readByte();
							break;

						case 8:
							Character.getInstance().equipment[s]
									.initBasic(m.getInput().readShort(),
											m.getInput().readUTF(),
											m.getInput().readShort(),
											m.getInput().readShort(),
											m.getInput().readByte(),
											m.getInput().readInt(),
											m.getInput().readInt(),
											m.getInput().readByte(),
											m.getInput().readByte());
							break;
						default:
							break;
						}
						if (Character.getInstance().equipment[s].category != -1) {
							Character.getInstance().equipment[s].setExtra(m
									.getInput().readUTF(), m
									.getInput().readShort());
						}
						Character.getInstance().equipment[s].buildLines();
					}
				} catch (Exception emc) {
				}
				break;
			}

			case -15: { // item lists
				byte k = m.getInput().readByte();
				switch (k) {
				case 0:
					Character.getInstance().loadInventory(m.getInput());
					break;
				case 1:
					Character.getInstance().loadEquipment(m.getInput());
					break;
				case 2:
				case 4:
					GameScreen.getInstance().onLoadItemItem(m.getInput());
					GameScreen.getInstance().sendAction(k);
					GameCanvas.hideNotice();
					break;
				case 3:
					GameScreen.getInstance().onLoadItemVuKhi(m.getInput());
					GameScreen.getInstance().sendAction(k);
					GameCanvas.hideNotice();
					break;
				case 5:
					GameScreen.getInstance().loadEquipment(m.getInput());
					GameScreen.getInstance().sendAction(k);
					GameCanvas.hideNotice();
					break;
				case 6:
					GameScreen.getInstance().loadInventory(m.getInput());
					GameScreen.getInstance().sendAction(k);
					GameCanvas.hideNotice();
					break;
				case 7:
					GameScreen.getInstance().onLoadItemNguTranCac(m.getInput());
					GameCanvas.hideNotice();
					break;
				case 8:
					GameScreen.getInstance().onLoadItemPet(m.getInput());
					GameScreen.getInstance().sendAction(k);
					GameCanvas.hideNotice();
					break;
				default:
					break;
				}
				break;
			}

			case -14: // quick slots
				for (byte b = 0; b < GameScreen.getInstance().channelSlots.length; b++)
					GameScreen.getInstance().channelSlots[b] = m.getInput().readByte();
				break;
			case -13: {
				int id = m.getInput().readInt();
				Character widgetVisible = GameScreen.findCharacter(id);
				if (widgetVisible == null)
					break;
				widgetVisible.busy = m.getInput().readBoolean();
				if (widgetVisible.busy) {
					GameScreen.actorsB.addElement(new BattleEffect(60,
							widgetVisible.frameX, widgetVisible.frameY, -id));
				} else
					BattleEffect.removeEffect(60,
							id);
				break;
			}

			case -11:
				sub(m);
				break;

			case -10:
				onPlayerData(m);
				break;

			case -9: { // monster update
				byte k2 = m.getInput().readByte();
				int k3 = m.getInput().readUnsignedByte(); // monster index
				if (k3 >= 0 && k3 < GameScreen.layers.length) {
					int k = 1;
					if (GameScreen.layers[k3].frameX < Character
							.getInstance().frameX - Screen.screenWidth
							|| GameScreen.layers[k3].frameX > Character
									.getInstance().frameX + Screen.screenWidth
							|| GameScreen.layers[k3].frameY < Character
									.getInstance().frameY - Screen.screenHeight
							|| GameScreen.layers[k3].frameY > Character
									.getInstance().frameY
									+ Screen.screenHeight) {
						k = 0; // out of range
					}
					switch (k2) {
					case 2:
						GameScreen.layers[k3].state = 1;
						GameScreen.layers[k3].direction = (k3 % 2 == 0) ? 1
								: -1;
						GameScreen.layers[k3].frame = 0;
						GameScreen.layers[k3].targetId = -1;
						break;
					case 3:
						GameScreen.layers[k3].targetId = m.getInput().readInt();
						if (GameScreen.layers[k3].state != 4)
							GameScreen.layers[k3].state = 7;
						GameScreen.layers[k3].frame = 0;
						break;

					case 4: {
						short v = m.getInput().readShort();
						int damage = GameScreen.layers[k3].attackRange - v;
						if (k != 0) {
							if (damage == 0)
								Particle.spawn("miss",
										PanelPainter.lightColors[0], PanelPainter.lightColors[1],
										GameScreen.layers[k3].frameX, GameScreen.layers[k3].frameY - GameScreen.layers[k3].frameIndex, 0, -2);
							else
								Particle.spawn("-" + damage,
										PanelPainter.tintColors[0], PanelPainter.tintColors[1],
										GameScreen.layers[k3].frameX, GameScreen.layers[k3].frameY - GameScreen.layers[k3].frameIndex, 0, -2);
						}
						GameScreen.layers[k3].attackRange = v;
						if (k3 != -Character.getInstance().targetId) {
							GameScreen.layers[k3].state = 4;
							if (GameScreen.layers[k3].bloodX != 0)
								GameScreen.layers[k3].frameX = GameScreen.layers[k3].bloodX;
						}
						GameScreen.layers[k3].frame = 0;
						if (m.getInput().available() > 0) {
							GameScreen.layers[k3].selectedIndex = m.getInput().readShort();
							GameScreen.layers[k3].scrollIndex = 400;
						}
					}
					break;

					case 5: // died
						if (-Character.getInstance().targetId == k3)
							GameScreen.statusEffect = -1;
						GameScreen.layers[k3].selectedIndex = -1;
						if (k != 0)
							GameScreen.actorsA.addElement(new Particle(GameScreen.layers[k3].frameX, GameScreen.layers[k3].frameY, 1, 0));
						GameScreen.initLayer(k3);
						while (m.getInput().available() > 0) {
							Drop.instances
									.addElement(new Drop(m.getInput().readShort(), m.getInput().readShort(),
											GameScreen.layers[k3].frameY,
											k3, m.getInput().readShort()));
							if (((Drop) Drop.instances.lastElement()).spriteId != -1)
								((Drop) Drop.instances.lastElement()).name = m.getInput().readUTF();
						}
						GameScreen.selectTarget(0);
						break;
					default:
						break;
					}
				}
				break;
			}

			case -8: { // enter map
				ListPanel.active = false;
				characters = null;
				GameScreen.getInstance().closed = false;
				if (GameCanvas.currentScreen instanceof GameScreen) {
					Drop.instances.removeAllElements();
					GameScreen.actorsA.removeAllElements();
					GameScreen.actorsB.removeAllElements();
					ListEntry.activeIndex = -1;
					Particle.showFocus = false;
					Command2.perform(GameScreen.getInstance().btnBack.action, -1);
				}
				ListEntry.entries.removeAllElements();
				characters = null;
				Character.getInstance().frameX = m.getInput().readShort();
				Character.getInstance().frameY = m.getInput().readShort();
				Character.lastX = Character.getInstance().frameX;
				Character.lastY = Character.getInstance().frameY;
				if (Character.getInstance().partyRole >= 10)
					Character.getInstance().partyRole -= 10;
				Character.getInstance().state = 3;
				Character.getInstance().visible = true;
				if (GameScreen.actors == null)
					GameScreen.actors = new Vector();
				else
					GameScreen.actors.removeAllElements();

				if (ListEntry.entries == null) {
					ListEntry.entries = new Vector();
				} else
					ListEntry.entries.removeAllElements();
				ListEntry.activeIndex = -1;
				short k = m.getInput().readShort();
				for (int de = 0; de < k; de++) {
					addNewCharacter(m);
				}

				byte npcCount = m.getInput().readByte();
				npcs = new Monster[npcCount];
				for (byte kk = 0; kk < npcCount; kk++) {
					npcs[kk] = new Monster();
					npcs[kk].damage = m.getInput().readByte();
					npcs[kk].name = m.getInput().readUTF();
					npcs[kk].width = m.getInput().readByte();
					npcs[kk].minX = m.getInput().readShort();
					npcs[kk].speed = m.getInput().readByte();
					npcs[kk].pauseTimer = m.getInput().readByte();
					npcs[kk].score = m.getInput().readByte();
					npcs[kk].defense = m.getInput().readByte();
					npcs[kk].deathFrames = new int[m.getInput().readByte()];
					for (byte de = 0; de < npcs[kk].deathFrames.length; de++) {
						npcs[kk].deathFrames[de] = m.getInput().readByte();
					}
					npcs[kk].hitFlash = m.getInput().readByte();
					npcs[kk].knockback = m.getInput().readByte();
					npcs[kk].walkFrames = new int[m.getInput().readByte()];
					for (byte de = 0; de < npcs[kk].walkFrames.length; de++) {
						npcs[kk].walkFrames[de] = m.getInput().readByte();
					}

					npcs[kk].images = new Image[m.getInput().readByte()];
					for (int h = 0; h < npcs[kk].images.length; h++) {
						byte[] b = new byte[m.getInput().readShort()];
						m.getInput().read(b);
						npcs[kk].images[h] = Image.createImage(b, 0, b.length);
					}
				}
				TileMap.mapId = m.getInput().readByte();
				resetGame();
				GameScreen.getInstance().activate();
				GameScreen.getInstance().canEnter = false;
				GameScreen.getInstance().showBanner = false;
				break;
			}
			case -7: // player and character updates
				try {
					byte port = m.getInput().readByte();
					switch (port) {
					case 0:
						addNewCharacter(m);
						break;
					case 1: {
						Character f_61 = GameScreen.findCharacter(m.getInput().readInt());
						if (f_61 == null && f_61 != Character.getInstance())
							break;
						ListEntry.activeIndex = -1;
						ListEntry.entries.removeElement(f_61);
						GameScreen.actors.removeElement(f_61);
						GameScreen.selectTarget(0);
						break;
					}
					case 2:
					case 13: { // died
						Character.getInstance().hp = Character.getInstance().mp = 0;
						GameCanvas.hideNotice();
						GameScreen.statusEffect = -1;
						Character.getInstance().state = 6;
						BattleEffect.removeEffect(Character.getInstance().weaponType + 45, Character.getInstance().ownerId);
						BattleEffect.removeEffect(Character.getInstance().weaponType + 50, Character.getInstance().ownerId);
						Command2.perform(GameScreen.getInstance().btnBack.action, -1);
						if (GameScreen.getInstance().resting) {
							GameScreen.getInstance().setResting(false);
						}
						if (TileMap.mapId == 101) {
							GameScreen.getInstance().selection = 0;
							GameScreen.getInstance().closed = true;
							break;
						}
						if (port == 13) {
							GameCanvas.showPromptRight("Bạn đã thua", new Command2(0, 189, -1));
							break;
						}
						GameCanvas.showPromptWithButtons("Bạn muốn hồi sinh?            (Bình thường: -2% epx, Mất phí: -5NKB)",
								new Command2("Bình thường", 21, -1),
								new Command2("Mất phí", 22, -1));
						break;
					}
					case 3: { // own hp after a hit
						short de = m.getInput().readShort();
						int k2 = Character.getInstance().hp - de;
						if (k2 == 0)
							Particle.spawn("miss", 1309697, PanelPainter.lightColors[1],
									Character.getInstance().frameX, Character.getInstance().frameY - Character.getInstance().frameIndex, -2, -1);
						else
							Particle.spawn("-" + k2, PanelPainter.tintColors[0], PanelPainter.tintColors[1],
									Character.getInstance().frameX, Character.getInstance().frameY - Character.getInstance().frameIndex, -2, -1);
						Character.getInstance().hp = de;
						if (Character.getInstance().state != 5) {
							Character.getInstance().state = 4;
							Character.getInstance().frameTick = 0;
							BattleEffect.removeEffect(Character.getInstance().weaponType + 45, Character.getInstance().ownerId);
							BattleEffect.removeEffect(Character.getInstance().weaponType + 50, Character.getInstance().ownerId);
						}
						if (m.getInput().available() > 0) {
							Character.getInstance().selectedIndex = m.getInput().readShort();
							Character.getInstance().scrollIndex = 500;
						}
						if (GameScreen.getInstance().resting) {
							GameScreen.getInstance().setResting(false);
						}
						break;
					}
					case 4: {
						int k3 = m.getInput().readInt();
						short de = m.getInput().readShort();

						Character $n = GameScreen.findCharacter(k3);
						if ($n == null) {
							break;
						}

						int k2 = $n.hp - de;

						if (GameScreen.isWithinView($n.frameX, $n.frameY)) {
							if (k2 == 0)
								Particle.spawn("miss",
										PanelPainter.tintColors[0], PanelPainter.tintColors[1],
										$n.frameX,
										$n.frameY - $n.frameIndex,
										-1, -1);
							else {
								Particle.spawn("-" + k2,
										PanelPainter.tintColors[0], PanelPainter.tintColors[1], $n.frameX,
										$n.frameY - $n.frameIndex, -1, -1);
								BattleEffect.removeEffect(60, $n.ownerId);
							}
						}
						if ($n.state != 5) $n.frameTick = 0;

						$n.hp = de;
						$n.setAction(-1, -1, 4);

						if (m.getInput().available() > 0) {
							$n.selectedIndex = m.getInput().readShort();
							$n.scrollIndex = 400;
						}
						break;
					}

					case 5: {
						Character widgetVisible = GameScreen.findCharacter(m.getInput().readInt());
						if (widgetVisible != null) {
							widgetVisible.setAction(-1, -1, 6);
						}
						break;
					}
					case 6: { // another character revived
						Character f_61 = GameScreen.findCharacter(m.getInput().readInt());
						if (f_61 != null) {
							f_61.state = 7;
							f_61.needsUpdate = true;
							f_61.hp = m.getInput().readShort();
							f_61.mp = m.getInput().readShort();
							f_61.experience = m.getInput().readInt();
							f_61.stateStartTime = System.currentTimeMillis();
						}
						break;
					}
					case 7: // revived
						Character.getInstance().state = 3;
						Character.getInstance().needsUpdate = true;
						Character.getInstance().hp = m.getInput().readShort();
						Character.getInstance().maxHp = m.getInput().readShort();
						Character.getInstance().mp = m.getInput().readShort();
						Character.getInstance().maxMp = m.getInput().readShort();
						Character.getInstance().experience = m.getInput().readInt();
						Character.getInstance().stateStartTime = System.currentTimeMillis();
						GameCanvas.clearInputState();
						break;
					case 8: {
						GameScreen.debugMode = m.getInput().readBoolean();
						int skillIndex = GameScreen.indexOfSlot(m.getInput().readUnsignedByte());
						if (skillIndex == -1)
							break;
						if (m.getInput().available() > 0) {
							short exp = m.getInput().readShort();
							Character.getInstance().experience += exp;
							Particle.spawn("+" + exp, 16316569, 0,
									Character.getInstance().frameX + Character.getInstance().facing * 5,
									Character.getInstance().frameY - Character.getInstance().frameIndex, 1, -1);
						}
						GameScreen.getInstance().slots[skillIndex].expireTime = System.currentTimeMillis();
						Character.getInstance().mp -= GameScreen.getInstance().slots[skillIndex].mpCost;
						Particle.spawn("-" + GameScreen.getInstance().slots[skillIndex].mpCost, 270582, 16777215,
								Character.getInstance().frameX - Character.getInstance().facing * 5,
								Character.getInstance().frameY - Character.getInstance().frameIndex, -1, -1);
						break;
					}
					case 9: {
						Character widgetVisible = GameScreen.findCharacter(m.getInput().readInt());
						if (widgetVisible != null) {
							widgetVisible.queueMove(m.getInput().readByte(),
									m.getInput().readUnsignedByte(),
									m.getInput().readInt(),
									m.getInput().readByte());
						}
						break;
					}

					case 10: // own skill used
						if (GameScreen.getInstance().chatChannel >= 0
								&& GameScreen.getInstance().chatChannel < GameScreen.getInstance().channelSlots.length
								&& GameScreen.getInstance().channelSlots[GameScreen.getInstance().chatChannel] != -1
								&& GameScreen.getInstance().channelSlots[GameScreen.getInstance().chatChannel] < GameScreen.getInstance().slots.length) {
							GameScreen.getInstance().slots[GameScreen.getInstance().channelSlots[GameScreen.getInstance().chatChannel]].expireTime =
									System.currentTimeMillis();
							Character.getInstance().mp -= GameScreen.getInstance().slots[GameScreen.getInstance().channelSlots[GameScreen.getInstance().chatChannel]].mpCost;

							Particle.spawn("-"
									+ GameScreen.getInstance().slots[GameScreen.getInstance().channelSlots[GameScreen.getInstance().chatChannel]].mpCost,
									270582, 16777215, Character.getInstance().frameX
											- Character.getInstance().facing * 5,
									Character.getInstance().frameY - Character.getInstance().frameIndex, -1,
									-1);

							if (m.getInput().available() > 0) {
								int k3 = m.getInput().readInt(); // target id
								if (GameScreen.findCharacter(k3) == null) {
									break;
								}
								Character.getInstance().targetId = k3;
								Character.getInstance().skillId = m.getInput().readUnsignedByte();
								BattleEffect.spawnEffect(Character.getInstance().skillId,
										BattleEffect.getLabelPoint(
												Character.getInstance().ownerId),
										BattleEffect.getTargetPoints(k3),
										k3, -1);
								break;
							}
							if (GameScreen.getInstance().activeItems.size() > 0)
								((SkillSlot) GameScreen.getInstance().activeItems.lastElement()).expireTime = System.currentTimeMillis();

							Character.getInstance().targetId = -1000;
							Character.getInstance().skillId = GameScreen.getInstance().slots[GameScreen.getInstance().channelSlots[GameScreen.getInstance().chatChannel]].slot;
						}
						break;
					case 11: {
						Character f_61 = GameScreen.findCharacter(m.getInput().readInt());
						if (f_61 == null) {
							break;
						}
						byte l = m.getInput().readByte();
						byte k3 = m.getInput().readByte();
						if (m.getInput().available() > 0) {
							f_61.queueMove(-1, l, m.getInput().readInt(), k3);
							break;
						}
						f_61.queueMove(-1, l, -1000, k3);
						break;
					}
					case 12: { // position update
						int k = m.getInput().readInt();
						if (k == Character.getInstance().ownerId) {
							GameScreen.getInstance().canEnter = false;
							Character.getInstance().frameX = m.getInput().readShort();
							Character.getInstance().frameY = m.getInput().readShort();
							break;
						}
						Character $n = GameScreen.findCharacter(k);
						if ($n == null) {
							break;
						}
						if ($n.moveQueue.size() == 0) {
							$n.frameX = m.getInput().readShort();
							$n.frameY = m.getInput().readShort();
						} else {
							((Marker) $n.moveQueue.lastElement()).posX = m.getInput().readShort();
							((Marker) $n.moveQueue.lastElement()).posY = m.getInput().readShort();
						}
						$n.needsUpdate = true;
						break;
					}
					default:
						break;
					}
				} catch (Exception e) {
					System.out.println("GlobalMessageHandler_loadUser: ERROR=");
				}

				break;

			case -5: // login screen
				switch (m.getInput().readByte()) {
				case 0: {
					choices = new Vector();
					while (m.getInput().available() > 0) {
						ItemCard es = new ItemCard();
						es.itemId = m.getInput().readByte();
						es.name = m.getInput().readUTF();
						es.category = m.getInput().readByte();
						choices.addElement(es);
					}

					// sort by category
					Vector sorted = new Vector();
					ItemCard swap = new ItemCard();
					for (int k2 = 0; k2 < choices.size() - 1; k2++) {
						ItemCard barang1 = (ItemCard) choices.elementAt(k2);
						for (int k3 = k2 + 1; k3 < choices.size(); k3++) {
							ItemCard barang2 = (ItemCard) choices.elementAt(k3);
							if (barang1.category > barang2.category) {
								swap.category = barang1.category; swap.name = barang1.name; swap.itemId = barang1.itemId;
								barang1.category = barang2.category; barang1.name = barang2.name; barang1.itemId = barang2.itemId;
								barang2.category = swap.category; barang2.name = swap.name; barang2.itemId = swap.itemId;
							}
						}
						sorted.addElement(barang1);
					}
					sorted.addElement((ItemCard) choices.lastElement());

					LoginScreen.getInstance().showRegions(sorted);
					choices = null;
					break;
				}

				case 1:
					break;

				case 2: { // character is active
					byte l = m.getInput().readByte();
					((Character) MessageHandler.characters.elementAt(l)).active = true;
					LoginScreen.getInstance().centerCommand = LoginScreen.getInstance().changeMenuItem;
					break;
				}

				case 3: { // character is inactive
					byte l = m.getInput().readByte();
					((Character) MessageHandler.characters.elementAt(l)).active = false;
					LoginScreen.getInstance().centerCommand = LoginScreen.getInstance().serverMenuItem;
					LoginScreen.getInstance().leftCommand = LoginScreen.getInstance().loginMenuItem;
					break;
				}
				case 4:
					LoginScreen.avatarOffsets = new int[2][2];
					LoginScreen.avatarIds = new int[2];
					LoginScreen.classIds = new int[5];
					for (byte s = 0; s < 2; s++) {
						LoginScreen.avatarOffsets[1][s] = m.getInput().readByte();
						LoginScreen.avatarOffsets[0][s] = m.getInput().readByte();
					}
					LoginScreen.avatarIds[1] = m.getInput().readByte();
					LoginScreen.avatarIds[0] = m.getInput().readByte();

					for (byte s = 0; s < 5; s++) {
						LoginScreen.classIds[s] = m.getInput().readByte();
					}
					LoginScreen.getInstance().showCharacterCreation();
					break;
				default:
					break;
				}
				break;

			case -4: // npc templates
				Npc.templates.removeAllElements();
				while (m.getInput().available() > 0) {
					int l = Npc.templates.size();
					Npc.templates.addElement(new Npc(
							(byte) l,
							m.getInput().readByte(),
							m.getInput().readByte(),
							m.getInput().readUTF()));
				}
				break;

			case -3: // basic notice
				GameCanvas.showPrompt(m.getInput().readUTF());
				if (LoginScreen.instance != null && LoginScreen.instance.mode == 1) LoginScreen.instance.showServerList();
				break;

			case -1: // login result
				try {
					characters = new Vector();
					Character.getInstance().ownerId = m.getInput().readInt();
					byte l = m.getInput().readByte();

					for (byte port = 0; port < l; port++) {
						Character $n = new Character();
						$n.name = m.getInput().readUTF();
						$n.gender = m.getInput().readByte();
						$n.pose = m.getInput().readUnsignedByte();
						$n.hairSprite = m.getInput().readByte();
						$n.bodySprite = m.getInput().readByte();
						$n.armorSprite = m.getInput().readByte();
						$n.overlaySprite = m.getInput().readByte();
						$n.active = m.getInput().readBoolean();
						$n.weaponType = m.getInput().readByte();
						$n.facing = 1;
						characters.addElement($n);
					}

					LoginScreen.getInstance().mode = 2;
					GameCanvas.hideNotice();
					LoginScreen.getInstance().selectSlot(LoginScreen.getInstance().selectedIndex);
				} catch (Exception ee) {
					System.out.println("onMsg_login: ERROR");
				}
				break;
			default:
				break;
			}

		} catch (Exception e) {
			System.out.println("onMessage ERROR=" + m.type);
		}
	}

	public static void openMenu(int k2, int s, int k3) {
		switch (k2) {
		case 0:
			Command2.perform(GameScreen.getInstance().columns[s].action, GameScreen.getInstance().columns[s].param);

			GameScreen.getInstance().rightCommand = new Command2(2,
					19, k2);

			GameScreen.getInstance().rightCommand.param2 = k3;
			break;
		case 10: { // help
			GameScreen.getInstance().setMode(10, 0);
			GameScreen.getInstance().leftCommand = null;
			GameScreen.getInstance().centerCommand = null;
			int l = 0;
			for (int k = 0; k < GameResources.helpTexts.length; k++) {
				for (int k2b = 0; k2b < GameResources.helpTexts[k].length; k2b++) {
					l++;
				}
				l++;
			}
			ScrollList.getInstance().setCount(l - 2, 15,
					(Screen.screenHeight - 40 - Screen.softKeyHeight)
							/ 10 * 10 - 40, false);

			break;
		}
		default:
			break;
		}
	}

	private static void onPlayerData(Packet m) throws IOException {
		int id = m.getInput().readInt();

		LoginScreen.reset();

		if (id != Character.getInstance().ownerId) return;

		Character.getInstance().followCamera = true;

		Character.getInstance().freePoints = m.getInput().readByte();
		Character.getInstance().hp = m.getInput().readShort();
		Character.getInstance().maxHp = m.getInput().readShort();
		Character.getInstance().mp = m.getInput().readShort();
		Character.getInstance().maxMp = m.getInput().readShort();
		Character.getInstance().bonusPoints = m.getInput().readByte();
		System.out.println("cvx onget=" + Character.getInstance().bonusPoints);

		Character.getInstance().pickupLimit = m.getInput().readByte();

		Character.getInstance().experience = m.getInput().readInt();
		Character.getInstance().score = m.getInput().readInt();

		Character.getInstance().pose = m.getInput().readUnsignedByte();
		Character.getInstance().statValues[0] = m.getInput().readInt();
		Character.getInstance().statValues[1] = m.getInput().readInt();
		Character.getInstance().kind = m.getInput().readByte();
		Character.getInstance().level = m.getInput().readByte();
		Character.getInstance().setAnimation(m.getInput().readByte());

		GameScreen.getInstance().cooldowns[0] = GameScreen.getInstance().cooldowns[1] = m.getInput().readShort();
		for (byte c_4 = 0; c_4 < GameScreen.getInstance().columnWidths.length; c_4++) {
			GameScreen.getInstance().columnWidths[c_4] = m.getInput().readByte();
		}
		byte count = m.getInput().readByte();
		SkillSlot[] skills = new SkillSlot[count]; // filled before the game loop sees it

		for (int c_4 = 0; c_4 < skills.length; c_4++) {
			skills[c_4] = new SkillSlot(m.getInput().readUnsignedByte(), m.getInput().readUTF(),
					m.getInput().readByte(), m.getInput().readByte(), m.getInput().readShort(),
					m.getInput().readUnsignedByte(), m.getInput().readInt(),
					m.getInput().readInt(),
					m.getInput().readUnsignedByte(),
					m.getInput().readShort(),
					m.getInput().readShort(),
					m.getInput().readByte(),
					m.getInput().readByte(), m.getInput().readByte());
			if (skills[c_4].tier != -1) {
				skills[c_4].setDescription(m
						.getInput().readUTF(), m
						.getInput().readShort());
			} else {
				skills[c_4].setDescription(null, -1);
			}
		}
		GameScreen.getInstance().slots = skills;
		GameScreen.arrangeUnits();
		Character.getInstance().busy = m.getInput().readBoolean();

		if (GameScreen.getInstance().slots.length == 1) {
			GameScreen.getInstance().selection = 0;
			GameScreen.getInstance().tabIndex = 2;
			GameScreen.getInstance().assignSkillSlot(4);
			Camera.getInstance().setSlot(4, 0);
		}
	}

	public final void onConnectFailed() {
		GameCanvas.showPrompt("Không thể kết nối, kiểm tra đường truyền");
	}

	public final void onConnectionLost() {
		GameCanvas.showPromptWithButton("Mất kết nối", new Command2(0, 20, -1));
	}

	public static void resetGame() {
		GameScreen.getInstance().resetState();
		TileMap.getInstance().loadMap();
		GameCanvas.hideNotice();
		ConfigScreen.countdown = 0;
	}

	private static void addNewCharacter(Packet p) {
		try {
			Character readMonstWithId = new Character();
			readMonstWithId.frameX = p.getInput().readShort();
			readMonstWithId.frameY = p.getInput().readShort();
			readMonstWithId.frameCount = 36;
			readMonstWithId.frameIndex = 40;
			readMonstWithId.frameHeight = 0;
			readMonstWithId.frameWidth = GameScreen.actors.size();

			ListEntry.entries.addElement(readMonstWithId);
			readMonstWithId.ownerId = p.getInput().readInt();
			readMonstWithId.partyRole = p.getInput().readByte();
			readMonstWithId.hp = p.getInput().readShort();
			readMonstWithId.name = p.getInput().readUTF();
			readMonstWithId.weaponType = p.getInput().readByte();
			readMonstWithId.freePoints = p.getInput().readByte();
			readMonstWithId.gender = p.getInput().readByte();
			readMonstWithId.pose = p.getInput().readByte();
			readMonstWithId.hairSprite = p.getInput().readByte();
			readMonstWithId.bodySprite = p.getInput().readByte();
			readMonstWithId.armorSprite = p.getInput().readByte();
			readMonstWithId.overlaySprite = p.getInput().readByte();
			readMonstWithId.bonusPoints = p.getInput().readByte();
			readMonstWithId.pickupLimit = p.getInput().readByte();
			readMonstWithId.nameSprite = p.getInput().readShort();
			readMonstWithId.kind = p.getInput().readByte();
			readMonstWithId.level = p.getInput().readByte();
			readMonstWithId.setAnimation(p.getInput().readByte());

			readMonstWithId.facing = 1;
			readMonstWithId.state = 7;
			readMonstWithId.moveQueue = new Vector();
			GameScreen.actors.addElement(readMonstWithId);
		} catch (Exception d2) {
			System.out.println("addNewChar Error");
		}
	}

	private static void sub(Packet m) {
		byte subType = -1;

		try {
			switch (subType = m.getInput().readByte()) {
			case -14: {
				byte slot = m.getInput().readByte();
				int seconds = m.getInput().readInt();
				GameCanvas.showPrompt("Bạn chỉ có thể ăn sau " + seconds + " s nữa");
				Character.getInstance().inventory[slot].bonus = System.currentTimeMillis()
						- (Character.getInstance().inventory[slot].duration - seconds) * 1000;
				break;
			}
			case -13:
				GameScreen.getInstance().cooldowns[0] = GameScreen.getInstance().cooldowns[1] = m.getInput().readShort();
				Character.getInstance().hp = Character.getInstance().maxHp = m.getInput().readShort();
				Character.getInstance().mp = Character.getInstance().maxMp = m.getInput().readShort();
				break;
			case -11:
				for (byte i = 0; i < GameScreen.getInstance().allocations.length; i++) {
					GameScreen.getInstance().allocations[i][1] = GameScreen.getInstance().allocations[i][0];
				}
				GameScreen.getInstance().cooldowns[1] = GameScreen.getInstance().cooldowns[0];
				break;
			case -10:
				GameScreen.getInstance().cooldowns[0] = GameScreen.getInstance().cooldowns[1] = m.getInput().readShort();
				break;
			case -9:
				Character.getInstance().weaponType = m.getInput().readByte();
				break;
			case -8:
				Character.getInstance().freePoints = m.getInput().readByte();
				for (byte i = 0; i < GameScreen.getInstance().columnWidths.length; i++) {
					GameScreen.getInstance().columnWidths[i] = m.getInput().readByte();
				}
				break;
			case -7:
				if ((GameScreen.counterValue = m.getInput().readByte()) > 10) {
					Character.getInstance().level = 4;
				}
				if (GameScreen.counterValue <= 10 && Character.getInstance().level == 4) {
					Character.getInstance().level = 1;
				}
				break;
			case -6: {
				int s = m.getInput().readInt();
				int effectId = m.getInput().readUnsignedByte();
				if (s == Character.getInstance().ownerId) {
					GameScreen.getInstance().takeItem(effectId, true);
					break;
				}
				BattleEffect.removeEffect(effectId, s);
				break;
			}
			case -5:
				break;
			case -4: { // experience
				short s1 = m.getInput().readShort();
				Character.getInstance().experience += s1;
				Particle.spawn("+" + s1, 13603843, 0,
						Character.getInstance().frameX + Character.getInstance().facing * 5,
						Character.getInstance().frameY - Character.getInstance().frameIndex, 1,
						-1);
				break;
			}
			case -3: {
				int s1 = m.getInput().readInt();
				Character.getInstance().statValues[1] += s1;
				Particle.spawn((s1 > 0 ? "+" : "") + s1,
						1047299, 0, Character.getInstance().frameX
								+ Character.getInstance().facing * 5,
						Character.getInstance().frameY - Character.getInstance().frameIndex, 2,
						-2);
				break;
			}
			case -2: {
				int s1 = m.getInput().readInt();
				Character.getInstance().statValues[0] += s1;
				Particle.spawn((s1 >= 0 ? "+" : "") + s1,
						16578818, 11752752,
						Character.getInstance().frameX + Character.getInstance().facing * 5,
						Character.getInstance().frameY - Character.getInstance().frameIndex, 1,
						-2);
				break;
			}
			case -1: // level up
				GameCanvas.showPrompt("Chúc mừng bạn đã lên cấp " + (Character.getInstance().pose + 1)
						+ ". Hãy nhấn phím trái để mở menu->Nhân vật->Tiềm năng để cộng điểm tiềm năng");
				GameScreen.getInstance().cooldowns[0] = GameScreen.getInstance().cooldowns[1] = m.getInput().readShort();
				Character.getInstance().maxHp = m.getInput().readShort();
				Character.getInstance().maxMp = m.getInput().readShort();
				Character.getInstance().score = m.getInput().readInt();
				Character.getInstance().experience = 0;
				Character.getInstance().pose++;
				Character.getInstance().hp = Character.getInstance().maxHp;
				Character.getInstance().mp = Character.getInstance().maxMp;
				break;

			case 0: { // hp change
				int s1 = m.getInput().readInt();
				if (s1 <= 0) { // monster
					if (-s1 >= GameScreen.layers.length) break;
					short damage = m.getInput().readShort();
					if (GameScreen.isWithinView(GameScreen.layers[-s1].frameX,
							GameScreen.layers[-s1].frameY))
						Particle.spawn(String.valueOf(damage),
								PanelPainter.tintColors[0], PanelPainter.tintColors[1], GameScreen.layers[-s1].frameX,
								GameScreen.layers[-s1].frameY - GameScreen.layers[-s1].frameIndex,
								0, -1);
					GameScreen.layers[-s1].attackRange += damage;
					break;
				}
				if (s1 == Character.getInstance().ownerId) {
					short s = m.getInput().readShort();

					Particle.spawn((s > 0 ? "+" : "") + s,
							PanelPainter.tintColors[0], PanelPainter.tintColors[1],
							Character.getInstance().frameX,
							Character.getInstance().frameY
									- Character.getInstance().frameIndex,
							s > 0 ? -2 : 2, -1);

					Character.getInstance().hp += s;
					if (Character.getInstance().hp > Character.getInstance().maxHp)
						Character.getInstance().hp = Character.getInstance().maxHp;

					if (Character.getInstance().hp < 0) {
						Character.getInstance().hp = 0;
					}
					break;
				}
				Character im = GameScreen.findCharacter(s1);
				if (im == null)
					break;
				short s = m.getInput().readShort();
				im.hp += s;
				if (im.hp < 0) {
					im.hp = 0;
				}
				break;
			}

			case 2: {
				int s1 = m.getInput().readInt();
				if (s1 <= 0) {
					byte amount = m.getInput().readByte();
					GameScreen.layers[-s1].resourceCount += amount;
					break;
				}
				if (s1 == Character.getInstance().ownerId) {
					Character.getInstance().bonusPoints += m.getInput().readByte();
					break;
				}
				Character im = GameScreen.findCharacter(s1);
				if (im != null) {
					im.bonusGain += m.getInput().readByte();
				}
				break;
			}

			case 3: {
				int s1 = m.getInput().readInt();
				byte value = m.getInput().readByte();
				if (s1 <= 0) {
					if (value <= 0) {
						GameScreen.statusEffect = -1;
						GameScreen.layers[-s1].stunned = false;
						break;
					}
					GameScreen.statusEffect = 2;
					GameScreen.layers[-s1].stunned = true;
					break;
				}
				if (value <= 0) {
					GameScreen.statusEffect = -1;
					break;
				}
				GameScreen.statusEffect = 1;
				break;
			}

			case 4: {
				int s1 = m.getInput().readInt();
				byte value = m.getInput().readByte();
				if (s1 <= 0) {
					if (value <= 0) {
						GameScreen.layers[-s1].frozen = false;
						GameScreen.layers[-s1].stunned = false;
						break;
					}
					GameScreen.layers[-s1].frozen = true;
					GameScreen.layers[-s1].stunned = true;
					break;
				}
				if (Character.getInstance().ownerId == s1) {
					if (value <= 0) {
						GameScreen.statusEffect = -1;
						break;
					}
					GameScreen.statusEffect = 2;
				}
				break;
			}

			case 7: // maximum hp
				Character.getInstance().maxHp += m.getInput().readShort();
				if (Character.getInstance().hp > Character.getInstance().maxHp)
					Character.getInstance().hp = Character.getInstance().maxHp;
				break;
			case 8: // maximum mp
				Character.getInstance().maxMp += m.getInput().readShort();
				if (Character.getInstance().mp > Character.getInstance().maxMp)
					Character.getInstance().mp = Character.getInstance().maxMp;
				break;
			case 16: { // mp change
				int s1 = m.getInput().readInt();
				if (s1 == Character.getInstance().ownerId) {
					short s = m.getInput().readShort();
					Particle.spawn((s > 0 ? "+" : "") + s,
							270582, 16777215, Character.getInstance().frameX, Character.getInstance().frameY - Character.getInstance().frameIndex, s > 0 ? -1 : 1,
							-1);
					Character.getInstance().mp += s;
					if (Character.getInstance().mp > Character.getInstance().maxMp)
						Character.getInstance().mp = Character.getInstance().maxMp;
					break;
				}
				Character im = GameScreen.findCharacter(s1);
				if (im == null) break;

				short s = m.getInput().readShort();
				im.mp += s;
				if (im.mp > im.maxMp)
					im.mp = im.maxMp;
				break;
			}
			case 29: {
				int s1 = m.getInput().readInt();
				byte value = m.getInput().readByte();
				if (s1 <= 0) {
					if (value <= 0) {
						GameScreen.layers[-s1].frozen = false;
						break;
					}
					GameScreen.layers[-s1].frozen = true;
					break;
				}
				if (Character.getInstance().ownerId == s1) {
					if (value <= 0) {
						GameScreen.statusEffect = -1;
						break;
					}
					GameScreen.statusEffect = 0;
				}
				break;
			}
			default:
				break;
			}
		} catch (Exception e) {
			System.out.println("onMsg_updatePoint: ERROR===>sub=" + subType);
		}
	}
}
