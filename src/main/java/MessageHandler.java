/*
 * Takes each incoming server Packet and, switching first on its type code and then often on a
 * sub-type byte, reads fields from the packet's input stream in a fixed order. The values go
 * straight into shared singletons and statics such as Character, GameScreen, LoginScreen, TileMap,
 * ScrollList and StoryDialog. Because Java evaluates method arguments left to right, the nested
 * readXxx() calls inside one constructor call consume bytes in the order they are written, so each
 * layout here must match the sender byte for byte. A read that runs short throws. The outer catch
 * in onMessage prints the type and drops the rest of that packet, and anything already written
 * stays. Longer branches are moved into openMenu, onPlayerData, addNewCharacter and onPointUpdate,
 * and resetGame is the map reload step run after entering a map.
 */
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Lazily created singleton that holds the little per-session state the handlers need between
 * packets; almost everything else it touches lives in other classes' statics and singletons.
 */
public final class MessageHandler {
	/**
	 * Characters listed by the login result (-1), one per account slot. The login sub-types 2 and
	 * 3 of -5 index it by slot. It is set to null when a map is entered.
	 */
	public static Vector characters;

	/**
	 * Scratch list that the -37 choice list and the -5 region list both rebuild from scratch. The
	 * region branch drops it again once the sorted copy has been handed to the login screen.
	 */
	private Vector choices;

	/**
	 * Monster templates read from the -8 enter-map packet. Each map entry replaces the whole
	 * array, so its length always matches the template count of the last map entered.
	 */
	public Monster[] monsterTemplates;

	/**
	 * Second string of a -51 packet. It is kept here while the prompt built from the first string
	 * is on screen.
	 */
	public static String pendingText = null;

	private static MessageHandler instance = null;

	/**
	 * Creates the instance on the first call and returns the same one afterwards. There is no
	 * locking around the null check.
	 */
	public static MessageHandler getInstance() {
		if (instance == null) {
			instance = new MessageHandler();
		}
		return instance;
	}

	/**
	 * A single switch on m.type picks the handler. Every branch reads only what its layout needs
	 * and ends with break. Any exception from any branch, including reading past the end of the
	 * data, lands in the catch at the bottom, which prints the type code. Nested branches with
	 * their own catch (-7, -16, -1) absorb their errors before that.
	 */
	public final void onMessage(Packet m) {
		try {
			switch (m.type) {
			case -58:
				GameScreen.weaponBroken = true;
				break;
			case -56: {
				GameCanvas.hideNotice();
				// The list type picks the width of each record's last field: a byte for type 0, an
				// int otherwise. Each record is int, byte, UTF, boolean, then that last field. The
				// boolean is inverted so that true is stored as 0 and false as 1. The loop reads
				// records until no bytes remain.
				byte listType = m.getInput().readByte();
				GameScreen.getInstance().rankingList = new Vector();
				while (m.getInput().available() > 0) {
					GameScreen.getInstance().rankingList.addElement(new TreeNode(
							m.getInput().readInt(), m.getInput().readByte(), m
									.getInput().readUTF(), m.getInput()
									.readBoolean() ? 0 : 1,
							listType == 0 ? m.getInput().readByte() : m
									.getInput().readInt()));
				}
				// The mode is switched before tabIndex and the commands are set, so the values
				// written below are the ones that stay in effect for the ranking view.
				GameScreen.getInstance().setMode(19, 0);
				GameScreen.getInstance().tabIndex = listType;
				GameScreen.getInstance().leftCommand = null;
				// An empty ranking still switches the mode but leaves the centre command and the
				// scroll list alone, so nothing can be selected.
				if (GameScreen.getInstance().rankingList.size() == 0)
					break;
				GameScreen.getInstance().centerCommand = GameScreen
						.getInstance().cmdPrivateChat;
				// The list area is the panel height minus 60 pixels, using the shared default row
				// height.
				ScrollList.getInstance().setItems(GameScreen.getInstance().rankingList,
						ScrollList.defaultHeight,
						GameScreen.panelHeight - 60);
				break;
			}

			case -55: // story dialog
				// The story dialog sub-type: 0 loads pages, 1 sets the class and look, 2 closes
				// the game screen and then loads pages.
				switch (m.getInput().readByte()) {
				case 0: {
					GameCanvas.hideNotice();
					// The page count is a single byte. Each page is one UTF string wrapped by
					// Font2.splitLines to a width of 140.
					StoryDialog.getInstance().pages = new String[m
							.getInput().readByte()][];

					int count = StoryDialog.getInstance().pages.length;
					for (int i = 0; i < count; i++) {
						StoryDialog.getInstance().pages[i] = Font2.splitLines(m
								.getInput().readUTF(), 140);
					}

					// The dialog height comes from the first page only: 15 pixels per line plus 6.
					// For example, a four-line first page gives 4*15+6 = 66. A page count of zero
					// makes pages[0] throw here, and the outer catch then ends the packet before
					// activate().
					StoryDialog.getInstance().dialogHeight = StoryDialog.getInstance().pages[0].length
							* 15 + 6;

					StoryDialog.getInstance().activate();
					break;
				}
				case 1:
					// Five bytes in a fixed order: class, body, hair, armour, overlay.
					Character.getInstance().classId = m.getInput().readByte();
					Character.getInstance().bodySprite = m.getInput().readByte();
					Character.getInstance().hairSprite = m.getInput().readByte();
					Character.getInstance().armorSprite = m.getInput().readByte();
					Character.getInstance().overlaySprite = m.getInput().readByte();
					// The scripted bubble and task message appear only while the game screen is
					// open and the current map id is 100.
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
					// Unlike sub-type 0, this branch marks the game screen closed, clears the
					// camera target and every drop, and sets the dialog mode to 2 and the page
					// index to 0 before the pages are loaded.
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
				// Five allocation rows are read. Column 0 keeps the server value and column 1
				// starts as an equal working copy. The -11 branch of onPointUpdate later copies
				// column 0 back over column 1 to discard local edits.
				for (byte i = 0; i < 5; i++) {
					GameScreen.getInstance().allocations[i][0] = m.getInput().readShort();
					GameScreen.getInstance().allocations[i][1] = GameScreen.getInstance().allocations[i][0];
				}
				// Eight shorts in this exact order: attack, defence, accuracy, dodge, maxMana,
				// manaPoints, maxHp, maxMp.
				Character.getInstance().attack = m.getInput().readShort();
				Character.getInstance().defence = m.getInput().readShort();
				Character.getInstance().accuracy = m.getInput().readShort();
				Character.getInstance().dodge = m.getInput().readShort();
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
				// The two action bytes are read only when the character is found. For an unknown
				// id they stay unread, which does no harm because nothing else is read from this
				// packet.
				int charId = m.getInput().readInt();
				Character character = GameScreen.findCharacter(charId);
				if (character != null) {
					character.setAction(m.getInput().readByte(), m.getInput()
							.readByte(), -1);
				}
				break;
			}

			case -51: {
				// The caption goes into the prompt at once. The second string waits in pendingText
				// for the command attached to the prompt.
				String caption = m.getInput().readUTF();
				pendingText = m.getInput().readUTF();
				GameCanvas.showPromptWithButton(caption, new Command2(
						0, 17, -1));
			}
			break;
			case -50:
				// The hint text is wrapped to the screen width minus the minimap width. Here
				// hintIndex becomes 0 and cursorIndex 1, the reverse of what chat channel 4 sets.
				GameScreen.hintLines = Font2.splitLines(m.getInput().readUTF(), Screen.screenWidth - TileMap.minimapWidth);
				GameScreen.hintIndex = 0;
				GameScreen.cursorIndex = 1;
				break;
			case -47:
				// Four shorts in order: hp, maxHp, mp, maxMp.
				Character.getInstance().hp = m.getInput().readShort();
				Character.getInstance().maxHp = m.getInput().readShort();
				Character.getInstance().mp = m.getInput().readShort();
				Character.getInstance().maxMp = m.getInput().readShort();
				break;
			case -46:
				// Each option is three UTF strings. The list is always rebuilt, but the scroll
				// list (rows 25 high) and the top-up command are set up only when at least one
				// option arrived.
				GameScreen.topUpOptions = new Vector();
				while (m.getInput().available() > 0) {
					GameScreen.topUpOptions.addElement(new ChatBubble(
							m.getInput().readUTF(), m.getInput().readUTF(), m
							.getInput().readUTF()));
				}

				if (GameScreen.topUpOptions.size() > 0) {
					ScrollList.getInstance().setCount(GameScreen.topUpOptions
							.size(), 25, GameScreen.panelHeight - 30, false);
					GameScreen.getInstance().centerCommand = GameScreen.getInstance().cmdTopUp;
				}
				break;

			case -45:
				GameCanvas.hideNotice();
				// Two UTF strings are passed to Util.saveString. Left-to-right evaluation makes
				// the first string read the first argument.
				Util.saveString(m.getInput().readUTF(), m.getInput().readUTF());
				break;

			case -44:
				// The destination name comes from the focused map node's third column, which
				// indexes mapNodeNames. The int read from the packet is the price shown in the
				// text.
				GameCanvas.showPromptWithButton("Chuyển đến " + GameScreen.getInstance().mapNodeNames[GameScreen.getInstance().mapNodes[GameScreen.getInstance().focusedNode][2]]
						+ " bạn sẽ tốn " + m.getInput().readInt() + " vàng. Bạn có đồng ý không", new Command2(0, 16, -1));
				break;

			case -42: {
				GameCanvas.hideNotice();
				byte itemIndex;
				// Indexes of 50 and above address equipment slot index-50, and lower values
				// address the inventory. For example, 53 updates equipment[3]. The server sends
				// the new bonus, while the enhance level is only incremented locally before the
				// item's lines are rebuilt.
				if ((itemIndex = m.getInput().readByte()) >= 50) {
					Character.getInstance().equipment[itemIndex - 50].bonus = m.getInput().readShort();
					Character.getInstance().equipment[itemIndex - 50].enhanceLevel++;
					Character.getInstance().equipment[itemIndex - 50].buildLines();
				} else {
					Character.getInstance().inventory[itemIndex].bonus = m.getInput().readShort();
					Character.getInstance().inventory[itemIndex].enhanceLevel++;
					Character.getInstance().inventory[itemIndex].buildLines();
				}
				GameCanvas.showPrompt("Bạn đã cường hóa thành công");
				break;
			}

			case -41:
				// Only sub-byte 0 is handled. It reads settings[0].length-2 bytes, so the last two
				// columns keep their values, and each byte is written into both row 0 and row 1.
				if (m.getInput().readByte() == 0) {
					GameCanvas.hideNotice();
					for (int i = 0; i < GameScreen.settings[0].length - 2; i++)
						GameScreen.settings[0][i] = GameScreen.settings[1][i] = m.getInput().readByte();

					GameScreen.getInstance().setMode(11, 0);
					GameScreen.getInstance().leftCommand = null;
					GameScreen.getInstance().rightCommand = null;
					GameScreen.getInstance().centerCommand = new Command2(0, 15, -1);
				}
				break;
			case -40:
				// Sets the shared on-screen message with offset 1, the same pair of values the
				// story branch writes for its task text.
				GameScreen.message = m.getInput().readUTF();
				GameScreen.messageOffset = 1;
				break;
			case -39: {
				// Any bytes left after the title switch the question into the current NPC dialog.
				// Those extra bytes are never read, only detected. With nothing left, the question
				// becomes a plain prompt whose two buttons carry the question id.
				byte questionId = m.getInput().readByte();
				String title = m.getInput().readUTF();
				if (m.getInput().available() > 0) {
					// This cast assumes ListEntry.targetIndex points at an Npc in
					// ListEntry.entries. Its entityIndex becomes the speaker of the dialog line
					// inserted at position 0.
					int npcId = ((Npc) (ListEntry
							.entries.elementAt(ListEntry.targetIndex))).entityIndex;
					GameScreen.dialogs.insertElementAt(new ChatBubble(
							0, npcId, title), 0);
					GameScreen.getInstance().centerCommand = null;
					GameScreen.getInstance().leftCommand = new Command2(
							"Đồng ý", 34, questionId);
					GameScreen.getInstance().rightCommand = new Command2(
							"Từ chối", 35, questionId);
					GameScreen.getInstance().screenState = 101;
				} else {
					GameCanvas.showPromptWithButtons(title, new Command2(
							"Đồng ý", 13, questionId), new Command2(
							"Từ chối", 14, questionId));
				}
				break;
			}
			case -38: { // menu from server
				// Three bytes: the menu id, the tab, and the parameter that travels to the close
				// command. If a text follows, the menu opens only after the user confirms a prompt
				// whose command carries all three values. Otherwise openMenu runs at once.
				byte menuId = m.getInput().readByte();
				byte tabIndex = m.getInput().readByte();
				byte closeParam = m.getInput().readByte();

				if (m.getInput().available() > 0) {
					Command2 command = new Command2(0, 18, menuId);
					command.param2 = tabIndex;
					command.param3 = closeParam;
					GameCanvas.showPromptRight(m.getInput().readUTF(), command);
				} else {
					openMenu(menuId, tabIndex, closeParam);
				}
				break;
			}
			case -37: {
				GameCanvas.hideNotice();
				byte listId = m.getInput().readByte();
				// Each remaining UTF string becomes one ItemCard entry. The list id travels in the
				// command the list panel will run.
				choices = new Vector();
				while (m.getInput().available() > 0) {
					choices.addElement(new ItemCard(m.getInput().readUTF()));
				}
				ListPanel.open("Chọn", null, new Command2(0, 12, listId), null,
						choices);
				break;
			}
			case -36: {
				// The flags byte goes to the input prompt together with a command carrying the
				// input id. The prompt is then made the canvas overlay, after it has been filled.
				byte inputId = m.getInput().readByte();
				String text = m.getInput().readUTF();
				byte paramFlags = m.getInput().readByte();
				GameCanvas.inputPrompt.show(text, new Command2(
						0, 65, inputId), paramFlags);
				GameCanvas.overlay = GameCanvas.inputPrompt;
				break;
			}
			case -35:
				switch (m.getInput().readByte()) {
				case 2:
					// The quest list is replaced completely. Each record starts with a boolean:
					// true means the long form (short, UTF, byte, byte, UTF), false the short form
					// (short, UTF, byte).
					GameScreen.quests.removeAllElements();
					while (m.getInput().available() > 0) {
						if (m.getInput().readBoolean()) {
							GameScreen.quests.addElement(new Message(m.getInput().readShort(), m.getInput().readUTF(),
									m.getInput().readByte(), m.getInput().readByte(), m.getInput().readUTF()));
							continue;
						}
						GameScreen.quests.addElement(new Message(m.getInput().readShort(), m.getInput().readUTF(), m.getInput().readByte()));
					}
					GameCanvas.hideNotice();
					GameScreen.getInstance().setMode(0, 3);
					GameScreen.getInstance().leftCommand = null;
					GameScreen.getInstance().centerCommand = null;
					GameScreen.getInstance().selection = -1;
					ScrollList.getInstance().setItems(GameScreen.quests, 25, GameScreen.panelHeight - 52);
					break;
				case 3:
					// The getInstance() result is discarded. Only the call itself runs before the
					// static setQuestDescription, which takes a short, a byte and a UTF in that
					// order.
					GameScreen.getInstance();
					GameScreen.setQuestDescription(m.getInput().readShort(),
							m.getInput().readByte(), m.getInput().readUTF());
					break;
				case 4: {
					GameCanvas.hideNotice();
					// The byte is a template id, turned into an index into the current map's npcs
					// array before the bubble is attached.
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
					// The byte counts minutes and is stored as seconds. For example, 2 becomes
					// 120. A zero duration stores a start time of 10 instead of the current time.
					GameScreen.getInstance().countdownElapsed = 0;
					if ((GameScreen.countdownSeconds = m.getInput().readByte() * 60) == 0) {
						GameScreen.countdownStart = 10L;
						break;
					}
					GameScreen.countdownStart = System.currentTimeMillis();
					break;
				case 10: // npc dialog
					GameCanvas.hideNotice();
					// The dialog vector is always replaced. It is filled only when targetIndex
					// lies inside ListEntry.entries; otherwise it stays empty and the packet's
					// lines are left unread. Each line is a speaker byte plus a UTF string.
					GameScreen.dialogs = new Vector();
					if (ListEntry.targetIndex >= 0 && ListEntry.targetIndex < ListEntry.entries
							.size()) {
						int npcId = ((Npc) (ListEntry.entries
								.elementAt(ListEntry.targetIndex))).entityIndex;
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
					// Ending the dialog clears and drops the vector before the close-panel command
					// runs, so that command sees no dialog.
					GameScreen.dialogs.removeAllElements();
					GameScreen.dialogs = null;
					Command2.perform(GameScreen.getInstance().cmdClosePanel.action,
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
					// First comes a count byte of plain messages, each wrapped to the panel width
					// minus 20 and appended to inboxLists[0]. Every remaining record is an int id
					// plus one wrapped text, stored as a TreeNode in inboxLists[1]. Neither list
					// is cleared first.
					byte count = m.getInput().readByte();
					for (byte i = 0; i < count; i++)
						GameScreen.getInstance().inboxLists[0].addElement(Font2.splitLines(m.getInput().readUTF(), GameScreen.panelWidth - 20));

					while (m.getInput().available() > 0) {
						TreeNode mail = new TreeNode();
						mail.id = m.getInput().readInt();
						mail.children.addElement(Font2.splitLines(m.getInput().readUTF(), GameScreen.panelWidth - 20));
						GameScreen.getInstance().inboxLists[1].addElement(mail);
					}
					GameScreen.getInstance().setMode(9, 0);
					break;
				}
				case 4: {
					byte mailKind;
					// Kind 0 is a plain message. The mail screen opens automatically only when
					// screenState is -1, the character state is not 5 and both inboxes are still
					// empty. The test runs before the message is added, so only the first arrival
					// can open it.
					if ((mailKind = m.getInput().readByte()) == 0) {
						if (GameScreen.getInstance().screenState == -1
								&& Character.getInstance().state != 5
								&& GameScreen.getInstance().inboxLists[0].size() == 0
								&& GameScreen.getInstance().inboxLists[1].size() == 0)
							GameScreen.getInstance().setMode(9, 0);
						GameScreen.getInstance().inboxLists[0].addElement(Font2.splitLines(m.getInput().readUTF(), GameScreen.panelWidth - 20));
					} else {
						TreeNode mail = new TreeNode();
						mail.id = m.getInput().readInt();
						mail.children.addElement(Font2.splitLines(m.getInput().readUTF(), GameScreen.panelWidth - 20));
						GameScreen.getInstance().inboxLists[1].addElement(mail);
					}
					// Away from screen 9, kinds 4 and 5 turn on the banner, and every other kind
					// only marks unread mail.
					if (GameScreen.getInstance().screenState != 9) {
						if (mailKind != 4 && mailKind != 5) {
							GameScreen.getInstance().hasUnreadMail = true;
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
					// The guild header is nine fields. The slot records that follow change layout
					// with the player's own guildRole: role 0 reads int, UTF, byte, byte, any
					// other role reads int, byte, UTF, byte, byte.
					GameScreen.myGuild = new GuildData(m.getInput().readShort(), m.getInput().readUTF(), m
							.getInput().readShort(), m.getInput().readShort(), m
							.getInput().readInt(), m.getInput().readInt(), m
							.getInput().readUTF(), m.getInput().readShort(), m
							.getInput().readShort());
					for (int i = 0; i < GameScreen.myGuild.slots.length; i++)
						if (Character.getInstance().guildRole == 0) {
							GameScreen.myGuild.slots[i] = new TreeNode(
									m.getInput().readInt(), m.getInput().readUTF(),
									m.getInput().readByte(), m.getInput()
									.readByte());
						} else {
							GameScreen.myGuild.slots[i] = new TreeNode(
									m.getInput().readInt(), m.getInput().readByte(),
									m.getInput().readUTF(), m.getInput()
									.readByte(), m.getInput().readByte());
						}
					// Every string left after the slots is one member name. The list is cleared
					// first.
					GameScreen.myGuild.members.removeAllElements();

					while (m.getInput().available() > 0) {
						GameScreen.myGuild.members.addElement(m.getInput().readUTF());
					}

					// The scroll list gets one row per slot, 18 pixels high, in an area of the
					// panel height minus 60.
					ScrollList.getInstance().setCount(
							GameScreen.myGuild.slots.length, 18, GameScreen.panelHeight - 60,
							false);
					break;
				case 1:
					GameCanvas.showPrompt("Bạn đã thành lập đoàn thành công");
					Command2.perform(GameScreen.getInstance().cmdClosePanel.action,
							-1);
					// Role 2 is written right after the creation prompt and the panel close.
					Character.getInstance().guildRole = 2;
					break;
				case 4: {
					// An inviter who is not found ends the branch with the rest unread. Extra
					// bytes mean this is the answer to the player's own invitation, read as a
					// boolean. No extra bytes means an incoming invitation, shown with accept and
					// decline commands that carry the inviter id.
					int inviterId = m.getInput().readInt();
					ListEntry inviter = GameScreen.findCharacter(inviterId);
					if (inviter == null)
						break;
					if (m.getInput().available() > 0) {
						if (m.getInput().readBoolean()) {
							GameCanvas.showPrompt(inviter.name
									+ " đã đồng ý gia nhập đoàn của bạn.");
						} else
							GameCanvas.showPrompt(inviter.name
									+ " đã từ chối gia nhập đoàn của bạn.");
					} else {
						GameCanvas.showPromptWithButtons(inviter.name
								+ " muốn mời bạn gia nhập đoàn. Bạn có đồng ý không?",
								new Command2(0, 10, inviterId),
								new Command2(2, 11, inviterId));
					}
					break;
				}
				case 5:
					Character.getInstance().guildRole = 0;
					GameScreen.myGuild = null;
					break;
				case 6:
					break;
				case 7: { // expel a member
					// A slot is dropped only when both its id and its parentId match the packet.
					// The new array is exactly one shorter, so the code relies on exactly one
					// matching slot. Kept slots are copied into fresh TreeNodes, and the array is
					// copied again into a new slots array.
					int memberId = m.getInput().readInt();
					byte memberGroup = m.getInput().readByte();
					TreeNode[] remaining = new TreeNode[GameScreen.myGuild.slots.length - 1];
					int keptCount = 0;
					for (int i = 0; i < GameScreen.myGuild.slots.length; i++) {
						if (memberId != GameScreen.myGuild.slots[i].id
								|| memberGroup != GameScreen.myGuild.slots[i].parentId) {
							remaining[keptCount++] = new TreeNode(
									GameScreen.myGuild.slots[i].id,
									GameScreen.myGuild.slots[i].parentId,
									GameScreen.myGuild.slots[i].label,
									GameScreen.myGuild.slots[i].cost,
									GameScreen.myGuild.slots[i].level);
						}
					}
					GameScreen.myGuild.capacity = remaining.length;
					GameScreen.myGuild.slots = new TreeNode[remaining.length];
					for (int i = 0; i < remaining.length; i++) {
						GameScreen.myGuild.slots[i] = new TreeNode(
								remaining[i].id, remaining[i].parentId, remaining[i].label,
								remaining[i].cost, remaining[i].level);
					}
					// Only the first guild-list entry with the same guildId loses one from its
					// capacity.
					for (int i = 0; i < GameScreen.guildList.size(); i++)
						if (GameScreen.myGuild.guildId == ((GuildData) GameScreen.guildList.elementAt(i)).guildId) {
							((GuildData) GameScreen.guildList.elementAt(i)).capacity--;
							break;
						}

					GameCanvas.showPrompt("Bạn đã trục xuất thành công");
					break;
				}
				case 8:
					// Each guild record has six fields from the packet: short, UTF, short, short,
					// int, int. The UTF and the two counts that the own-guild header adds are
					// filled with null, 0 and 0.
					GameScreen.guildList.removeAllElements();
					while (m.getInput().available() > 0) {
						GameScreen.guildList.addElement(new GuildData(
								m.getInput().readShort(), m.getInput()
								.readUTF(), m.getInput().readShort(), m
								.getInput().readShort(), m.getInput()
								.readInt(), m.getInput().readInt(), null,
								0, 0));
					}
					break;

				case 9: {
					// One byte gives the group size. Each of the three groups then gets that many
					// shorts, for example groupSize 4 reads 12 shorts.
					byte groupSize = m.getInput().readByte();
					for (int k = 0; k < 3; k++) {
						GameScreen.memberIndexByGroup[k] = new int[groupSize];
						for (int j = 0; j < groupSize; j++)
							GameScreen.memberIndexByGroup[k][j] = m
									.getInput().readShort();
					}
					break;
				}

				case 11:
					GameScreen.getInstance().showClanDetail(m.getInput().readUTF(),
							m.getInput().readUTF());
					break;
				default:
					break;
				}
				break;

			case -31: // friends list
				switch (m.getInput().readByte()) {
				case 0:
					// Sub-type 0 clears the list and falls through to 2, so 0 replaces the list
					// and 2 appends to it. Each record reads its type byte first, then int, byte,
					// UTF, and one more byte only when the type is 0 (otherwise -1 is stored).
					GameScreen.getInstance().friendLists[0].removeAllElements();
				case 2:
					while (m.getInput().available() > 0) {
						byte friendType = m.getInput().readByte();
						GameScreen.getInstance().friendLists[0].addElement(
								new TreeNode(m.getInput().readInt(), m
										.getInput().readByte(),
										m.getInput().readUTF(), friendType,
										friendType == 0 ? m.getInput().readByte() : -1));
					}
					break;
				case 1: {
					// Only the first entry matching both the id and the type, which is kept in
					// parentId, is removed.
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
					String name = m.getInput().readUTF();
					boolean accepted = m.getInput().readBoolean();
					if (accepted) GameCanvas.showPrompt(name + " đã đồng ý kết bạn với bạn.");
					else GameCanvas.showPrompt(name + " đã từ chối yêu cầu kết bạn của bạn.");
					break;
				}
				case 4:
					// The second friend list is replaced. Each record is int, UTF and byte, with
					// -1 and 0 filled in for the unsent fields.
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
					// A partyRole of 10 or more carries an extra 10 as a marker. This branch
					// strips it from the named character and adds it to the own character, each
					// only when needed. For example, 12 becomes 2 and 3 becomes 13.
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
					byte team = m.getInput().readByte();
					// The own id is handled before the member list. The whole list is dropped only
					// when the team byte equals the own partyRole. In both cases the branch ends
					// without touching other members.
					if (kickedId == Character.getInstance().ownerId) {
						if (team == Character.getInstance().partyRole) {
							GameScreen.getInstance().partyMembers.removeAllElements();
							GameScreen.getInstance();
							GameScreen.clearNotice();
							GameCanvas.showPrompt("Bạn đã bị kick khỏi Party");
						}
						break;
					}
					// Only the first member matching both the id and the team is removed, with a
					// notice naming them.
					for (byte i = 0; i < GameScreen.getInstance().partyMembers.size(); i++) {
						ListEntry member = (ListEntry) GameScreen.getInstance().partyMembers.elementAt(i);
						if (member.entityIndex == kickedId && member.entityType == team) {
							GameScreen.getInstance().partyMembers.removeElementAt(i);
							GameCanvas.showPrompt(member.name + " đã bị kick khỏi Party");
							break;
						}
					}
					// An emptied party deactivates the list panel. If the own role carries the +10
					// marker it is stripped, and otherwise the notice area is cleared instead.
					if (GameScreen.getInstance().partyMembers.size() == 0) {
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
					int memberId = m.getInput().readInt();
					if (memberId == Character.getInstance().ownerId) {
						GameScreen.getInstance().partyMembers.removeAllElements();
						GameCanvas.showPrompt("Bạn đã rời khỏi Party");
						if (Character.getInstance().partyRole >= 10) {
							Character.getInstance().partyRole -= 10;
							break;
						}
						GameScreen.getInstance();
						GameScreen.clearNotice();
						break;
					}
					ListEntry member = null;
					// The assignment in the loop condition leaves member holding the last element
					// examined. So after the loop it is either the leaving member or, if none
					// matched, the final element, which the id test below filters out.
					for (int i = 0; i < GameScreen.getInstance().partyMembers.size()
							&& (member = (ListEntry) GameScreen.getInstance().partyMembers.elementAt(i)).entityIndex != memberId; i++) {
						// stops at the leaving member
					}
					if (member != null && member.entityIndex == memberId) {
						// An entityType above 9 carries the +10 marker. Its departure clears the
						// whole party list instead of removing one entry.
						if (member.entityType > 9) {
							GameScreen.getInstance().partyMembers.removeAllElements();
							GameScreen.getInstance();
							GameScreen.clearNotice();
							break;
						}
						GameScreen.getInstance().partyMembers.removeElement(member);
						if (GameScreen.getInstance().partyMembers.size() == 0) {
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
						// Each record is int id, UTF name and type byte, always appended. When the
						// character is on the map its partyRole is updated, losing the marker if
						// the own role already has it. Its gender and hairSprite are copied into
						// the entry's worldX and worldY.
						ListEntry entry = new ListEntry();
						entry.entityIndex = m.getInput().readInt();
						entry.name = m.getInput().readUTF();
						entry.entityType = m.getInput().readByte();

						Character member = GameScreen.findCharacter(entry.entityIndex);
						if (member != null) {
							member.partyRole = entry.entityType;
							if (Character.getInstance().partyRole >= 10 && member.partyRole >= 10)
								member.partyRole -= 10;
							entry.worldX = member.gender;
							entry.worldY = member.hairSprite;
						}
						GameScreen.getInstance().partyMembers.addElement(entry);
					}
					break;
				case 6: {
					Character member = GameScreen.findCharacter(m.getInput().readInt());
					if (member == null)
						break;
					// The new role byte is read only when the character is found.
					member.partyRole = m.getInput().readByte();
					break;
				}
				default:
					break;
				}
				break;

			case -29: { // chat
				byte channel = m.getInput().readByte();
				switch (channel) {
				case 0: {
					int senderId = m.getInput().readInt();
					String msg = m.getInput().readUTF();
					// nameLength counts characters up to and including the first colon.
					// substring(nameLength+1) then also skips the character after it. For example,
					// "Ann: hi" has its colon at index 3, so nameLength is 4 and the bubble shows
					// "hi". With no colon, substring throws after the line has already been added
					// to the chat log.
					int nameLength = 0;
					for (short i = 0; i < msg.length(); i++) {
						nameLength++;
						if (msg.charAt(i) == ':') break;
					}
					GameScreen.getInstance().addChatMessage(channel, msg);
					// The bubble appears only in screenState -1 or 16, while the log entry is
					// always added.
					if (GameScreen.getInstance().screenState == -1 || GameScreen.getInstance().screenState == 16)
						ChatBubble.show(senderId, msg.substring(nameLength + 1));
					break;
				}
				case 5: {
					int senderId = m.getInput().readInt();
					String msg = m.getInput().readUTF();
					int nameLength = 0;
					for (short i = 0; i < msg.length(); i++) {
						nameLength++;
						if (msg.charAt(i) == ':') break;
					}
					// Channel 5 shows only the bubble and adds nothing to the chat log.
					ChatBubble.show(senderId, msg.substring(nameLength + 1));
					break;
				}
				case 1:
				case 2:
				case 4: {
					String msg = m.getInput().readUTF();
					GameScreen.getInstance().addChatMessage(channel, msg);
					// Channel 4 messages are also wrapped into the hint lines, with cursorIndex 0
					// and hintIndex 1.
					if (channel == 4) {
						GameScreen.hintLines = Font2.splitLines(msg, Screen.screenWidth - TileMap.minimapWidth);
						GameScreen.cursorIndex = 0;
						GameScreen.hintIndex = 1;
					}
					break;
				}
				case 3:
					// A private message is a UTF, an int and a UTF, passed in that order.
					GameScreen.getInstance().addPrivateMessage(m.getInput().readUTF(), m
							.getInput().readInt(), m.getInput().readUTF());
					break;
				default:
					break;
				}
				break;
			}
			case -28:
				// The four sprite bytes come in the order armour, body, hair, overlay, which is
				// not the order used by the login and story branches. The two currency ints
				// follow, and then the equipment and inventory loaders consume the rest of the
				// stream.
				GameScreen.getInstance().viewedPlayer.armorSprite = m.getInput().readByte();
				GameScreen.getInstance().viewedPlayer.bodySprite = m.getInput().readByte();
				GameScreen.getInstance().viewedPlayer.hairSprite = m.getInput().readByte();
				GameScreen.getInstance().viewedPlayer.overlaySprite = m.getInput().readByte();
				GameScreen.getInstance().viewedPlayer.currencies[0] = m.getInput().readInt();
				GameScreen.getInstance().viewedPlayer.currencies[1] = m.getInput().readInt();
				GameScreen.getInstance().viewedPlayer.loadEquipment(m.getInput());
				GameScreen.getInstance().viewedPlayer.loadInventory(m.getInput());
				GameScreen.getInstance().leftCommand = null;
				GameScreen.getInstance().centerCommand = null;
				GameScreen.getInstance().setMode(7, 0);
				break;
			case -26: // trade
				switch (m.getInput().readByte()) {
				case 0: {
					// A trader who is not found ends the branch. Extra bytes mean an answer to the
					// player's own request. If the own state is 6, trade action 4 is sent back and
					// the answer boolean stays unread. Otherwise true opens the trade and false
					// shows a refusal.
					int traderId = m.getInput().readInt();
					ListEntry trader = GameScreen.findCharacter(traderId);
					if (trader == null)
						break;
					if (m.getInput().available() > 0) {
						if (Character.getInstance().state == 6) {
							Camera.getInstance().sendTradeAction(4);
							break;
						}
						boolean accepted = m.getInput().readBoolean();
						if (accepted) {
							GameScreen.getInstance().openTrade();
							break;
						}

						GameCanvas.showPrompt(trader.name
								+ " đã từ chối giao dịch với bạn.");
					} else {
						// An incoming request is offered as a prompt only when no NPC dialog is
						// open and the own state is not 6. Otherwise action 5 runs at once with
						// the trader id.
						if (GameScreen.dialogs == null && Character.getInstance().state != 6) {
							GameCanvas.showPromptWithButtons(trader.name
									+ " muốn giao dịch với bạn. Bạn có đồng ý không?",
									new Command2(0, 4, traderId),
									new Command2(2, 5, traderId));
						} else Command2.perform(5, traderId);
					}
					break;
				}

				case 1: {
					byte slot = m.getInput().readByte();
					// Slots below the length of tradeSlots[0] belong to the own offer, and higher
					// slot numbers belong to the partner.
					if (slot < GameScreen.getInstance().tradeSlots[0].length) { // own offer
						byte invIndex = m.getInput().readByte(); // index in own inventory
						byte offeredAmount = m.getInput().readByte(); // amount offered

						// The item is copied first. For a stackable kind 8 item with an amount of
						// at least 1, only that amount moves: with 10 in the inventory and 3
						// offered, the slot shows 3 and 7 stay. Offering all 10 resets the
						// inventory cell.
						GameScreen.getInstance().tradeSlots[0][slot].copyFrom(Character.getInstance().inventory[invIndex]);
						if (Character.getInstance().inventory[invIndex].kind == 8
								&& offeredAmount >= 1) {
							GameScreen.getInstance().tradeSlots[0][slot].amount = offeredAmount;
							if (Character.getInstance().inventory[invIndex].amount == offeredAmount)
								Character.getInstance().inventory[invIndex].reset();
							else
								Character.getInstance().inventory[invIndex].amount -= offeredAmount;
						}
						GameScreen.getInstance().tradeSlots[0][slot].buildLines();
						// Items that are not stackable leave the inventory cell completely once
						// copied into the trade slot.
						if (Character.getInstance().inventory[invIndex].kind != 8) {
							Character.getInstance().inventory[invIndex].reset();
						}
						break;
					}
					// other party's offer
					byte amount = m.getInput().readByte();
					// Partner slots are numbered after the own ones. With five own slots, slot 7
					// maps to tradeSlots[1][2].
					int otherIndex = slot - GameScreen.getInstance().tradeSlots[0].length;
					switch (m.getInput().readByte()) {
					case 0:
					case 1:
					case 2:
					case 3:
					case 5:
					case 7:
						// Types 0–3, 5 and 7 use the 17-field gear layout followed by a
						// repair-cost byte. Type 4 uses the 15-field extended layout plus repair
						// cost, type 6 the 8-field simple layout, and type 8 the 9-field basic
						// layout with the amount read earlier.
						GameScreen.getInstance().tradeSlots[1][otherIndex]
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
						GameScreen.getInstance().tradeSlots[1][otherIndex].repairCost = m
								.getInput().readByte();
						break;
					case 4:
						GameScreen.getInstance().tradeSlots[1][otherIndex]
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
						GameScreen.getInstance().tradeSlots[1][otherIndex].repairCost = m
								.getInput().readByte();
						break;
					case 6:
						GameScreen.getInstance().tradeSlots[1][otherIndex]
								.initSimple(m.getInput().readShort(), m
										.getInput().readUTF(), m.getInput()
										.readByte(), m.getInput()
										.readShort(), m.getInput()
										.readByte(), m.getInput().readInt(), m
										.getInput().readInt(), m.getInput()
										.readByte());
						break;
					case 8:
						GameScreen.getInstance().tradeSlots[1][otherIndex]
								.initBasic(m.getInput().readShort(), m
										.getInput().readUTF(), m.getInput()
										.readShort(), m.getInput()
										.readShort(), m.getInput()
										.readShort(), m.getInput().readInt(), m
										.getInput().readInt(), m.getInput()
										.readByte(), m.getInput().readByte());
						GameScreen.getInstance().tradeSlots[1][otherIndex].amount = amount;
						break;
					default:
						break;
					}
					// Items whose category is not -1 carry one more UTF and short, read after the
					// layout-specific fields.
					if (GameScreen.getInstance().tradeSlots[1][otherIndex].category != -1)
						GameScreen.getInstance().tradeSlots[1][otherIndex].setExtra(m
								.getInput().readUTF(), m
								.getInput().readShort());
					GameScreen.getInstance().tradeSlots[1][otherIndex].buildLines();
					break;
				}
				case 2: { // take an offered item back
					byte slot = m.getInput().readByte();
					if (slot < GameScreen.getInstance().tradeSlots[0].length) {
						byte invIndex = m.getInput().readByte();
						// Taking an item back merges stacks. If the target cell already holds an
						// item, its amount is added to the one copied back: 7 already there plus 3
						// from the trade gives 10. A partner slot is simply cleared.
						int amount = 0;
						if (Character.getInstance().inventory[invIndex].itemId != -1)
							amount = Character.getInstance().inventory[invIndex].amount;

						Character.getInstance().inventory[invIndex]
								.copyFrom(GameScreen.getInstance().tradeSlots[0][slot]);
						Character.getInstance().inventory[invIndex].amount += amount;
						GameScreen.getInstance().tradeSlots[0][slot].reset();
						break;
					}
					GameScreen.getInstance().tradeSlots[1][slot - GameScreen.getInstance().tradeSlots[0].length].reset();
					break;
				}
				case 3:
					// True marks the own side at stage 2 and offers the cancel-deal button, and
					// false marks the partner at stage 2. Sub-type 5 does the same for stage 1
					// with the confirm button.
					if (m.getInput().readBoolean()) {
						GameScreen.getInstance().centerCommand = GameScreen.getInstance().buttonCancelDeal;
						GameScreen.getInstance().myTradeState = 2;
						break;
					}
					GameScreen.getInstance().partnerTradeState = 2;
					break;
				case 4: // other party cancelled
					GameCanvas.showPrompt(m.getInput().readUTF()
							+ " đã hủy bỏ giao dịch với bạn.");
					Command2.perform(GameScreen.getInstance().cmdClosePanel.action, -1);
					break;
				case 5:
					if (m.getInput().readBoolean()) {
						GameScreen.getInstance().centerCommand = GameScreen.getInstance().cmdConfirmTrade;
						GameScreen.getInstance().myTradeState = 1;
						break;
					}
					GameScreen.getInstance().partnerTradeState = 1;
					break;
				case 6:
					GameCanvas.showPrompt("Giao dịch thành công");
					// Only gold is applied here, adding the partner's offered amount from
					// tradeGold[1] before the trade panel is closed.
					Character.getInstance().currencies[0] += GameScreen.getInstance().tradeGold[1];
					Command2.perform(GameScreen.getInstance().cmdClosePanel.action,
							-1);
					break;
				case 7: // confirm trade
					GameCanvas.showPromptWithButtons("Kiểm tra vật phẩm và xác nhận giao dịch",
							new Command2("Đồng ý", 6, -1),
							new Command2("Hủy bỏ", 7, -1));
					break;
				case 8:
					GameScreen.getInstance().tradeGold[1] = m.getInput().readInt();
					break;
				default:
					break;
				}
				break;
			case -25: {
				Character character = GameScreen.findCharacter(m.getInput().readInt());
				if (character == null)
					break;
				switch (m.getInput().readByte()) {
				case 0:
					// The sub-type chooses which look field takes the next value. Sub-type 7 reads
					// a short and the others a byte. An unknown character ends the branch before
					// the sub-type is read.
					character.hairSprite = m.getInput().readByte();
					break;
				case 1:
					character.bodySprite = m.getInput().readByte();
					break;
				case 2:
					character.armorSprite = m.getInput().readByte();
					break;
				case 4:
					character.overlaySprite = m.getInput().readByte();
					break;
				case 6:
					character.setMount(m.getInput().readByte());
					break;
				case 7:
					character.nameSprite = m.getInput().readShort();
					break;
				default:
					break;
				}
				break;
			}
			case -24: {
				byte subType = m.getInput().readByte();
				switch (subType) {
				case 0:
				case 1:
				case 4: {
					Character target = GameScreen.findCharacter(m.getInput().readInt());
					if (target == null)
						break;
					// Sub-types 0, 1 and 4 are stored directly as the target's pkStatus.
					target.pkStatus = subType;
					break;
				}
				case 2: {
					int opponentId = m.getInput().readInt();
					// A positive id makes the own status 1 and stores it as the hunt target. A
					// non-positive id is negated into the first free (-1) cell of opponentIds. If
					// no cell is free, nothing is stored.
					if (opponentId > 0) {
						Character.getInstance().pkStatus = 1;
						GameScreen.huntTargetId = opponentId;
						break;
					}
					for (byte i = 0; i < Character.getInstance().opponentIds.length; i++)
						if (Character.getInstance().opponentIds[i] == -1) {
							Character.getInstance().opponentIds[i] = -opponentId;
							break;
						}
					break;
				}
				case 3: {
					int opponentId = m.getInput().readInt();
					if (opponentId > 0) {
						GameScreen.huntTargetId = -1;
						break;
					}
					// The search stops at the first -1, which relies on opponentIds being filled
					// from the front. A match is cleared and GameScreen.removeEmptySlot is called.
					for (byte i = 0; i < Character.getInstance().opponentIds.length; i++) {
						if (Character.getInstance().opponentIds[i] == -1) {
							break;
						}
						if (Character.getInstance().opponentIds[i] == -opponentId) {
							Character.getInstance().opponentIds[i] = -1;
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
				// True means a quote: a price int and an item index are shown for confirmation,
				// and the confirm command carries the index. Otherwise the remaining bytes decide
				// between repairing everything and one item.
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
					// Repairing everything restores durability[0] to durability[1] for kinds 0 to
					// 6 in both the inventory and the equipment, then clears the broken-weapon
					// flag.
					for (int i = 0; i < Character.getInstance().inventory.length; i++)
						if (Character.getInstance().inventory[i].kind == 1
								|| Character.getInstance().inventory[i].kind == 6
								|| Character.getInstance().inventory[i].kind == 5
								|| Character.getInstance().inventory[i].kind == 3
								|| Character.getInstance().inventory[i].kind == 0
								|| Character.getInstance().inventory[i].kind == 2
								|| Character.getInstance().inventory[i].kind == 4)
							Character.getInstance().inventory[i].durability[0] = Character.getInstance().inventory[i].durability[1];
					for (int i = 0; i < Character.getInstance().equipment.length; i++)
						if (Character.getInstance().equipment[i].kind == 1
								|| Character.getInstance().equipment[i].kind == 6
								|| Character.getInstance().equipment[i].kind == 5
								|| Character.getInstance().equipment[i].kind == 3
								|| Character.getInstance().equipment[i].kind == 0
								|| Character.getInstance().equipment[i].kind == 2
								|| Character.getInstance().equipment[i].kind == 4)
							Character.getInstance().equipment[i].durability[0] = Character.getInstance().equipment[i].durability[1];
					GameScreen.weaponBroken = false;
				} else {
					byte container = m.getInput().readByte();
					byte itemIndex = m.getInput().readByte();
					// Container 0 is the inventory and any other value the equipment. Only
					// equipment index 4 clears the broken-weapon flag.
					if (container == 0) {
						Character.getInstance().inventory[itemIndex].durability[0] = Character.getInstance().inventory[itemIndex].durability[1];
					} else {
						Character.getInstance().equipment[itemIndex].durability[0] = Character.getInstance().equipment[itemIndex].durability[1];
						if (itemIndex == 4)
							GameScreen.weaponBroken = false;
					}
				}
				GameCanvas.showPrompt("Bạn đã sửa đồ thành công");
				break;

			case -22: // skills
				switch (m.getInput().readByte()) {
				case 0: {
					// With no skill array the charges are not read. Otherwise exactly one int per
					// existing skill is expected, in array order.
					if (GameScreen.getInstance().skills == null)
						break;
					int count = GameScreen.getInstance().skills.length;
					for (int i = 0; i < count; i++) {
						GameScreen.getInstance().skills[i].charge = m.getInput()
								.readInt();
					}
					break;
				}
				case 1:
					if (GameScreen.getInstance().skills != null) {
						// The skill array grows by one. The old entries are copied, the new skill
						// is read with the same 14-field layout as onPlayerData, and it gets a
						// description UTF and short only when its tier is not -1. An optional
						// trailing boolean sets busy.
						SkillSlot[] skills = new SkillSlot[GameScreen.getInstance().skills.length + 1];
						for (byte i = 0; i < GameScreen.getInstance().skills.length; i++)
							skills[i] = GameScreen.getInstance().skills[i];
						skills[skills.length - 1] = new SkillSlot(m.getInput().readUnsignedByte(), m
								.getInput().readUTF(), m.getInput()
								.readByte(), m.getInput().readByte(), m
								.getInput().readShort(), m.getInput()
								.readUnsignedByte(), m.getInput().readInt(), m
								.getInput().readInt(), m.getInput()
								.readUnsignedByte(), m.getInput().readShort(),
								m.getInput().readShort(), m.getInput()
								.readByte(), m.getInput().readByte(), m
								.getInput().readByte());
						if (skills[skills.length - 1].tier != -1)
							skills[skills.length - 1].setDescription(m.getInput()
									.readUTF(), m
									.getInput().readShort());
						else
							skills[skills.length - 1].setDescription(null, -1);
						GameScreen.getInstance().skills = new SkillSlot[skills.length];
						for (byte i = 0; i < skills.length; i++) {
							GameScreen.getInstance().skills[i] = skills[i];
						}
						GameScreen.arrangeSkills();
						if (m.getInput().available() > 0) {
							Character.getInstance().busy = m.getInput().readBoolean();
						}
					}
					break;
				case 2: {
					byte slotIndex = m.getInput().readByte();
					// The server sends the new cooldown and damage. The charge is reset and the
					// quantity incremented locally.
					GameScreen.getInstance().skills[slotIndex].cooldown = m.getInput()
							.readInt();
					GameScreen.getInstance().skills[slotIndex].charge = 0;
					GameScreen.getInstance().skills[slotIndex].quantity++;
					GameScreen.getInstance().skills[slotIndex].damage = m.getInput()
							.readShort();
					break;
				}
				case 3: {
					byte count = m.getInput().readByte();
					if (count == 0)
						break;
					// A count of zero keeps the previous learnable list. The layout matches the
					// owned skills except that the sixth field is a signed byte and the two ints
					// are not sent, being filled with 0.
					GameScreen.learnableSkills = new SkillSlot[count];
					for (int k = 0; k < GameScreen.learnableSkills.length; k++) {
						GameScreen.learnableSkills[k] = new SkillSlot(
								m.getInput().readUnsignedByte(), m.getInput()
								.readUTF(), m.getInput().readByte(), m
								.getInput().readByte(), m.getInput()
								.readShort(), m.getInput().readByte(), 0,
								0, m.getInput().readUnsignedByte(), m
								.getInput().readShort(), m.getInput()
								.readShort(), m.getInput().readByte(), m
								.getInput().readByte(), m.getInput()
								.readByte());
						if (GameScreen.learnableSkills[k].tier != -1)
							GameScreen.learnableSkills[k].setDescription(m
									.getInput().readUTF(), m
									.getInput().readShort());
						else
							GameScreen.learnableSkills[k].setDescription(null,
									-1);
					}
					GameScreen.arrangeLearnableSkills();
					// The study menu opens only when the list is non-empty after arranging.
					if (GameScreen.learnableSkills != null
							&& GameScreen.learnableSkills.length > 0)
						GameScreen.getInstance().openStudyMenu();
					break;
				}
				case 4: {
					int slot = m.getInput().readUnsignedByte();
					// The skill with the matching slot is dropped by copying every other entry
					// twice. The array is one shorter, so exactly one match is expected.
					SkillSlot[] remaining = new SkillSlot[GameScreen.learnableSkills.length - 1];
					int keptCount = 0;
					for (int i = 0; i < GameScreen.learnableSkills.length; i++) {
						if (slot != GameScreen.learnableSkills[i].slot) {
							remaining[keptCount++] = GameScreen.learnableSkills[i].copy();
						}
					}
					GameScreen.learnableSkills = new SkillSlot[remaining.length];
					for (int i = 0; i < remaining.length; i++) {
						GameScreen.learnableSkills[i] = remaining[i].copy();
					}
					GameScreen.arrangeLearnableSkills();
					break;
				}
				default:
					break;
				}
				break;

			case -21: // durability of all items
				// The first seven shorts belong to equipment slots 0 to 6 in order. The rest are
				// pairs of an inventory index byte and a durability short.
				for (byte i = 0; i < 7; i++) {
					Character.getInstance().equipment[i].durability[0] = m.getInput()
							.readShort();
				}
				while (m.getInput().available() > 0) {
					byte invIndex = m.getInput().readByte();
					Character.getInstance().inventory[invIndex].durability[0] = m
							.getInput().readShort();
				}
				break;

			case -20: { // drop
				// A drop id not present locally ends the branch.
				int dropIndex = Drop.indexOf(m.getInput().readShort());
				if (dropIndex == -1)
					break;
				Drop drop = (Drop) Drop.instances
						.elementAt(dropIndex);
				String pickerName = null;
				// More than one byte left means a UTF picker name, since readUTF always starts
				// with a two-byte length. The drop then enters state 2 and the name floats above
				// it. Exactly one byte left sets state 0 without reading it. Nothing left stops
				// the animation and collects the drop.
				if (m.getInput().available() > 1) {
					pickerName = m.getInput().readUTF();
				} else if (m.getInput().available() > 0) {
					drop.state = 0;
					break;
				}
				if (pickerName != null) {
					drop.state = 2;
					Particle.spawn(pickerName, 16777215, 0, drop.worldX, drop.worldY - 10, 0, -1);
					break;
				}
				drop.animSpeed = 0;
				drop.collect();
				break;
			}
			case -19: {
				byte promptId = m.getInput().readByte();
				// The prompt's command carries the prompt id that was read first.
				GameCanvas.showPromptWithButton(m.getInput().readUTF(), new Command2(0, 1, promptId));
				break;
			}

			case -18: // move items
				switch (m.getInput().readByte()) {
				case 0: { // equip from inventory
					// A negative equipment slot means no swap: its absolute value is used, and
					// previous stays as constructed, so nothing is returned to the inventory. For
					// example, -3 equips into slot 3 without moving the old item.
					int equipSlot = m.getInput().readByte();
					byte invIndex = m.getInput().readByte();
					ItemCard previous = new ItemCard();
					if (equipSlot >= 0)
						previous.copyFrom(Character.getInstance().equipment[equipSlot]);
					if (equipSlot < 0)
						equipSlot = -equipSlot;
					// The equipped copy always has amount 0. For slots 8 and up, a stack larger
					// than one loses a single unit; any other source cell is emptied.
					Character.getInstance().equipment[equipSlot].copyFrom(Character.getInstance().inventory[invIndex]);
					Character.getInstance().equipment[equipSlot].amount = 0;
					Character.getInstance().equipment[equipSlot].buildLines();
					if (equipSlot >= 8 && Character.getInstance().inventory[invIndex].amount > 1)
						Character.getInstance().inventory[invIndex].amount--;
					else
						Character.getInstance().inventory[invIndex].reset();
					// A displaced item goes into the inventory cell just vacated. If that cell is
					// the current selection in view 1, the use command is offered again.
					if (previous.itemId != -1) {
						Character.getInstance().inventory[invIndex].copyFrom(previous);
						Character.getInstance().inventory[invIndex].buildLines();
						if (GameScreen.getInstance().selection == invIndex && GameScreen.getInstance().cellSize == 1)
							GameScreen.getInstance().centerCommand = GameScreen.getInstance().cmdUse;
					}
					// The equipped item's kind decides which look field takes its index. Kind 6
					// mounts by item id, and kind 7 sets the name sprite from the image id.
					switch (Character.getInstance().equipment[equipSlot].kind) {
					case 0:
						GameScreen.getInstance();
						Character.getInstance().hairSprite = Character.getInstance().equipment[equipSlot].index;
						break;
					case 1:
						GameScreen.getInstance();
						Character.getInstance().bodySprite = Character.getInstance().equipment[equipSlot].index;
						break;
					case 2:
						GameScreen.getInstance();
						Character.getInstance().armorSprite = Character.getInstance().equipment[equipSlot].index;
						break;
					case 4:
						GameScreen.getInstance();
						Character.getInstance().overlaySprite = Character.getInstance().equipment[equipSlot].index;
						if (GameScreen.weaponBroken && Character.getInstance().equipment[equipSlot].durability[0] > 0)
							GameScreen.weaponBroken = false;
						break;
					case 6:
						Character.getInstance().setMount(Character.getInstance().equipment[equipSlot].itemId);
						break;
					case 7:
						Character.getInstance().nameSprite = Character.getInstance().equipment[equipSlot].imageId;
						break;
					default:
						break;
					}
					// Both cells are made visible again.
					Character.getInstance().inventory[invIndex].hidden = false;
					Character.getInstance().equipment[equipSlot].hidden = false;
					break;
				}
				case 1: { // unequip into inventory
					byte invIndex = m.getInput().readByte(); // inventory index
					byte equipIndex = m.getInput().readByte(); // equipment index
					// A stackable item already in the target cell is incremented before the
					// equipment copy is written over it.
					if (Character.getInstance().inventory[invIndex].itemId != -1
							&& Character.getInstance().inventory[invIndex].kind == 8)
						Character.getInstance().inventory[invIndex].amount++;
					Character.getInstance().inventory[invIndex]
							.copyFrom(Character.getInstance().equipment[equipIndex]);
					if (Character.getInstance().equipment[equipIndex].kind == 0) {
						Character player = Character.getInstance();
						GameScreen.getInstance();
						player.hairSprite = -1;
					}
					Character.getInstance().inventory[invIndex].buildLines();
					Character.getInstance().equipment[equipIndex].reset();
					// Equipment index 7 clears the name sprite and index 6 dismounts, matching
					// kinds 7 and 6 when equipping.
					if (equipIndex == 7)
						Character.getInstance().nameSprite = -1;
					else if (equipIndex == 6)
						Character.getInstance().setMount(-1);
					// The centre command is removed only when that emptied equipment cell is
					// selected in view 0.
					if (GameScreen.getInstance().selection == equipIndex
							&& GameScreen.getInstance().cellSize == 0
							&& Character.getInstance().equipment[equipIndex].itemId == -1)
						GameScreen.getInstance().centerCommand = null;
					Character.getInstance().inventory[invIndex].hidden = false;
					Character.getInstance().equipment[equipIndex].hidden = false;
					break;
				}
				case 2: { // sold
					byte invIndex = m.getInput().readByte();
					// The sale price is added to the first currency. A stackable item takes the
					// remaining amount byte and is cleared at zero. Any other item is cleared
					// outright.
					Character.getInstance().currencies[0] += m.getInput().readInt();
					if (Character.getInstance().inventory[invIndex].kind == 8) {
						Character.getInstance().inventory[invIndex].amount = m.getInput().readByte();
						if (Character.getInstance().inventory[invIndex].amount == 0)
							Character.getInstance().inventory[invIndex].reset();
						break;
					}
					Character.getInstance().inventory[invIndex].reset();
					break;
				}
				case 3: {
					byte shopIndex = m.getInput().readByte();
					// Each remaining byte names an inventory cell that receives a copy of the
					// bought shop item. Stackables read one more byte for their amount.
					while (m.getInput().available() > 0) {
						byte invIndex = m.getInput().readByte();
						Character.getInstance().inventory[invIndex].copyFrom(
								GameScreen.getInstance().shopItems[shopIndex]);
						if (Character.getInstance().inventory[invIndex].kind == 8)
							Character.getInstance().inventory[invIndex].amount = m.getInput().readByte();
						Character.getInstance().inventory[invIndex].buildLines();
					}
					break;
				}
				case 4: {
					byte shopIndex = m.getInput().readByte();
					// Same as the shop purchase above, but the copy comes from cashShopItems.
					while (m.getInput().available() > 0) {
						byte invIndex = m.getInput().readByte();
						Character.getInstance().inventory[invIndex].copyFrom(
								GameScreen.getInstance().cashShopItems[shopIndex]);
						if (Character.getInstance().inventory[invIndex].kind == 8)
							Character.getInstance().inventory[invIndex].amount = m.getInput().readByte();
						Character.getInstance().inventory[invIndex].buildLines();
					}
					break;
				}
				case 5: { // between inventory and bag
					GameCanvas.hideNotice();
					// Source 6 moves from the storage held in shopItems to the inventory, and any
					// other source moves the other way. Indexes are unsigned bytes, and storage
					// indexes are shifted by the tab: tab 2 with index 85 gives storage cell 5.
					byte source = m.getInput().readByte();
					int toIndex = m.getInput().readUnsignedByte();
					int fromIndex = m.getInput().readUnsignedByte();
					byte amount = 0;
					if (m.getInput().available() > 0)
						amount = m.getInput().readByte();
					if (source == 6) {
						int bagIndex = fromIndex - GameScreen.getInstance().tabIndex * 40;
						int previousAmount = Character.getInstance().inventory[toIndex].amount;

						Character.getInstance().inventory[toIndex]
								.copyFrom(GameScreen.getInstance().shopItems[bagIndex]);
						Character.getInstance().inventory[toIndex].buildLines();
						// An amount of 0 moves the whole item. Otherwise the amount leaves the
						// storage and is added to what the inventory cell held: storage 10 and
						// inventory 4, moving 3, gives storage 7 and inventory 7.
						if (amount != 0) {
							GameScreen.getInstance().shopItems[bagIndex].amount -= amount;
							Character.getInstance().inventory[toIndex].amount = amount + previousAmount;
							if (GameScreen.getInstance().shopItems[bagIndex].amount == 0)
								GameScreen.getInstance().shopItems[bagIndex].reset();
						} else
							GameScreen.getInstance().shopItems[bagIndex].reset();
						Character.getInstance().inventory[toIndex].hidden = false;
						GameScreen.getInstance().shopItems[bagIndex].hidden = false;
						break;
					}
					int bagIndex = toIndex - GameScreen.getInstance().tabIndex * 40;
					int previousAmount = GameScreen.getInstance().shopItems[bagIndex].amount;

					GameScreen.getInstance().shopItems[bagIndex].copyFrom(Character.getInstance().inventory[fromIndex]);
					GameScreen.getInstance().shopItems[bagIndex].buildLines();
					// Same partial-move rule in the other direction. The source inventory cell is
					// cleared when it reaches zero or when the whole item moves.
					if (amount != 0) {
						Character.getInstance().inventory[fromIndex].amount -= amount;
						GameScreen.getInstance().shopItems[bagIndex].amount = amount + previousAmount;
						if (Character.getInstance().inventory[fromIndex].amount == 0)
							Character.getInstance().inventory[fromIndex].reset();
					} else
						Character.getInstance().inventory[fromIndex].reset();
					Drop.resetAll();
					Character.getInstance().inventory[fromIndex].hidden = false;
					GameScreen.getInstance().shopItems[bagIndex].hidden = false;
					break;
				}
				default:
					break;
				}
				// Every move sub-type, known or not, ends by hiding the notice and clearing input
				// state.
				GameCanvas.hideNotice();
				GameCanvas.clearInputState();
				break;

			case -17: { // remove item
				byte slot = m.getInput().readByte();
				byte container = m.getInput().readByte();

				// Container 6 is the storage, 1 the equipment and 0 the inventory. In each,
				// stackable kind 8 items take a new amount byte and are cleared at zero, and other
				// items are cleared at once.
				if (container == 6) {
					if (GameScreen.getInstance().shopItems[slot].kind == 8) {
						GameScreen.getInstance().shopItems[slot].amount = m
								.getInput().readByte();
						if (GameScreen.getInstance().shopItems[slot].amount == 0)
							GameScreen.getInstance().shopItems[slot].reset();
					} else
						GameScreen.getInstance().shopItems[slot].reset();
				} else if (container == 1) {
					// Removing a kind 6 equipment item also dismounts the character.
					if (Character.getInstance().equipment[slot].kind == 6) {
						Character.getInstance().setMount(-1);
					}
					if (Character.getInstance().equipment[slot].kind == 8) {
						Character.getInstance().equipment[slot].amount = m
								.getInput().readByte();
						if (Character.getInstance().equipment[slot].amount == 0)
							Character.getInstance().equipment[slot].reset();
					} else
						Character.getInstance().equipment[slot].reset();

				} else if (container == 0) {
					if (Character.getInstance().inventory[slot].kind == 8) {
						Character.getInstance().inventory[slot].amount = m
								.getInput().readByte();
						if (Character.getInstance().inventory[slot].amount == 0) {
							Character.getInstance().inventory[slot].reset();
							// clear the quick slot that pointed at this item
							int count = GameScreen.getInstance().quickSlots.length;
							// Quick slots refer to inventory items as index plus 50. Clearing
							// inventory slot 4 looks for 54, resets the first match to -1 and
							// sends the change.
							for (int i = 0; i < count; i++) {
								if (GameScreen.getInstance().quickSlots[i] == slot + 50) {
									GameScreen.getInstance().quickSlots[i] = -1;
									Camera.getInstance().sendQuickSlot(i, -1);
									break;
								}
							}
						}
					} else
						Character.getInstance().inventory[slot].reset();
				}
				GameCanvas.hideNotice();
				break;
			}

			case -16: { // update item
				byte container = m.getInput().readByte(); // container
				byte slot = m.getInput().readByte(); // slot index
				byte itemType = m.getInput().readByte(); // item type

				// This inner catch swallows errors silently, so a failed item update neither
				// prints nor reaches the outer handler.
				try {
					if (container == 0) {
						switch (itemType) {
						case 0:
						case 1:
						case 2:
						case 3:
						case 5:
						case 6:
						case 7:
							// Gear types use the 17-field layout followed by a repair-cost byte,
							// exactly as in the partner trade slots.
							Character.getInstance().inventory[slot]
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
							Character.getInstance().inventory[slot].repairCost = m
									.getInput().readByte();
							break;
						// Type 4 uses the 15-field extended layout plus a repair-cost byte.
						case 4:
							Character.getInstance().inventory[slot]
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
							Character.getInstance().inventory[slot].repairCost = m
									.getInput().readByte();
							break;
						// Type 8 uses the 9-field basic layout with no repair cost.
						case 8:
							Character.getInstance().inventory[slot]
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
						// The extra UTF and short follow only for a category other than -1. After
						// it the item's lines are rebuilt.
						if (Character.getInstance().inventory[slot].category != -1) {
							Character.getInstance().inventory[slot].setExtra(m
									.getInput().readUTF(), m
									.getInput().readShort());
						}
						Character.getInstance().inventory[slot].buildLines();
					} else if (container == 6) {
						switch (itemType) {
						case 0:
						case 1:
						case 2:
						case 3:
						case 5:
						case 6:
						case 7:
							GameScreen.getInstance().shopItems[slot]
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
							GameScreen.getInstance().shopItems[slot].repairCost = m
									.getInput().readByte();
							break;
						case 4:
							GameScreen.getInstance().shopItems[slot]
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
							GameScreen.getInstance().shopItems[slot].repairCost = m
									.getInput().readByte();
							break;
						case 8:
							// In the storage's basic layout the fifth field is read as a byte,
							// where the inventory form reads a short; the sender must match each
							// container's widths.
							GameScreen.getInstance().shopItems[slot]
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
						if (GameScreen.getInstance().shopItems[slot].category != -1) {
							GameScreen.getInstance().shopItems[slot].setExtra(m
									.getInput().readUTF(), m
									.getInput().readShort());
						}
						GameScreen.getInstance().shopItems[slot].buildLines();
					} else if (container == 1) {
						switch (itemType) {
						case 0:
						case 1:
						case 2:
						case 3:
						case 5:
						case 6:
						case 7:
							Character.getInstance().equipment[slot]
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
							// Equipping gear here also refreshes the hair, body or armour sprite
							// for kinds 0, 1 and 2 before the repair-cost byte is read.
							switch (Character.getInstance().equipment[slot].kind) {
							case 0:
								GameScreen.getInstance();
								Character.getInstance().hairSprite = Character.getInstance().equipment[slot].index;
								break;
							case 1:
								GameScreen.getInstance();
								Character.getInstance().bodySprite = Character.getInstance().equipment[slot].index;
								break;
							case 2:
								GameScreen.getInstance();
								Character.getInstance().armorSprite = Character.getInstance().equipment[slot].index;
								break;
							default:
								break;
							}
							Character.getInstance().equipment[slot].repairCost = m.getInput().readByte();
							break;

						case 4:
							// The equipment form of the extended layout reads its fifth field as a
							// byte. Afterwards the overlay sprite follows the item's index.
							Character.getInstance().equipment[slot]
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
							Character.getInstance().overlaySprite = Character.getInstance().equipment[slot].index;
							Character.getInstance().equipment[slot].repairCost = m.getInput().readByte();
							break;

						case 8:
							Character.getInstance().equipment[slot]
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
						if (Character.getInstance().equipment[slot].category != -1) {
							Character.getInstance().equipment[slot].setExtra(m
									.getInput().readUTF(), m
									.getInput().readShort());
						}
						Character.getInstance().equipment[slot].buildLines();
					}
				} catch (Exception e) {
				}
				break;
			}

			case -15: { // item lists
				// The list type picks a loader. Types 2 to 6 and 8 also open the matching shop
				// view, and type 7 only loads. Each loader consumes the rest of the stream.
				byte listType = m.getInput().readByte();
				switch (listType) {
				case 0:
					Character.getInstance().loadInventory(m.getInput());
					break;
				case 1:
					Character.getInstance().loadEquipment(m.getInput());
					break;
				case 2:
				case 4:
					GameScreen.getInstance().onLoadItemItem(m.getInput());
					GameScreen.getInstance().openShop(listType);
					GameCanvas.hideNotice();
					break;
				case 3:
					GameScreen.getInstance().onLoadItemVuKhi(m.getInput());
					GameScreen.getInstance().openShop(listType);
					GameCanvas.hideNotice();
					break;
				case 5:
					GameScreen.getInstance().loadEquipment(m.getInput());
					GameScreen.getInstance().openShop(listType);
					GameCanvas.hideNotice();
					break;
				case 6:
					GameScreen.getInstance().loadStorage(m.getInput());
					GameScreen.getInstance().openShop(listType);
					GameCanvas.hideNotice();
					break;
				case 7:
					GameScreen.getInstance().onLoadItemNguTranCac(m.getInput());
					GameCanvas.hideNotice();
					break;
				case 8:
					GameScreen.getInstance().onLoadItemPet(m.getInput());
					GameScreen.getInstance().openShop(listType);
					GameCanvas.hideNotice();
					break;
				default:
					break;
				}
				break;
			}

			case -14: // quick slots
				// One byte per quick slot, in array order.
				for (byte i = 0; i < GameScreen.getInstance().quickSlots.length; i++)
					GameScreen.getInstance().quickSlots[i] = m.getInput().readByte();
				break;
			case -13: {
				int id = m.getInput().readInt();
				Character character = GameScreen.findCharacter(id);
				if (character == null)
					break;
				// A busy character gets battle effect 60 at its position, keyed by its negated id.
				// Not busy removes effect 60 for that id.
				character.busy = m.getInput().readBoolean();
				if (character.busy) {
					GameScreen.battleEffects.addElement(new BattleEffect(60,
							character.worldX, character.worldY, -id));
				} else
					BattleEffect.removeEffect(60,
							id);
				break;
			}

			case -11:
				onPointUpdate(m);
				break;

			case -10:
				onPlayerData(m);
				break;

			case -9: { // monster update
				byte subType = m.getInput().readByte();
				// The index is an unsigned byte, so only the upper bound can fail. An out-of-range
				// index skips every sub-type without reading further.
				int mobIndex = m.getInput().readUnsignedByte(); // monster index
				if (mobIndex >= 0 && mobIndex < GameScreen.monsters.length) {
					// The monster counts as in view when it lies within one screen width and one
					// screen height of the own character on each axis. Floating numbers are shown
					// only then.
					int inView = 1;
					if (GameScreen.monsters[mobIndex].worldX < Character
							.getInstance().worldX - Screen.screenWidth
							|| GameScreen.monsters[mobIndex].worldX > Character
									.getInstance().worldX + Screen.screenWidth
							|| GameScreen.monsters[mobIndex].worldY < Character
									.getInstance().worldY - Screen.screenHeight
							|| GameScreen.monsters[mobIndex].worldY > Character
									.getInstance().worldY
									+ Screen.screenHeight) {
						inView = 0; // out of range
					}
					switch (subType) {
					case 2:
						GameScreen.monsters[mobIndex].state = 1;
						// A reset monster starts idle at frame 0 with no target, facing 1 for even
						// indexes and -1 for odd ones.
						GameScreen.monsters[mobIndex].direction = (mobIndex % 2 == 0) ? 1
								: -1;
						GameScreen.monsters[mobIndex].frame = 0;
						GameScreen.monsters[mobIndex].targetId = -1;
						break;
					case 3:
						GameScreen.monsters[mobIndex].targetId = m.getInput().readInt();
						// The chase target is recorded, but state 4 (set when hit) is not
						// overridden.
						if (GameScreen.monsters[mobIndex].state != 4)
							GameScreen.monsters[mobIndex].state = 7;
						GameScreen.monsters[mobIndex].frame = 0;
						break;

					case 4: {
						short newHp = m.getInput().readShort();
						// The damage is the old hp minus the new. From 120 to 95 it shows "-25",
						// and no change shows "miss".
						int damage = GameScreen.monsters[mobIndex].hp - newHp;
						if (inView != 0) {
							if (damage == 0)
								Particle.spawn("miss",
										PanelPainter.lightColors[0], PanelPainter.lightColors[1],
										GameScreen.monsters[mobIndex].worldX, GameScreen.monsters[mobIndex].worldY - GameScreen.monsters[mobIndex].bodyHeight, 0, -2);
							else
								Particle.spawn("-" + damage,
										PanelPainter.tintColors[0], PanelPainter.tintColors[1],
										GameScreen.monsters[mobIndex].worldX, GameScreen.monsters[mobIndex].worldY - GameScreen.monsters[mobIndex].bodyHeight, 0, -2);
						}
						GameScreen.monsters[mobIndex].hp = newHp;
						// Character.targetId holds a monster as its negated index, so this test
						// skips the hit reaction for the own target. Other monsters enter state 4
						// and snap to bloodX when it is not 0.
						if (mobIndex != -Character.getInstance().targetId) {
							GameScreen.monsters[mobIndex].state = 4;
							if (GameScreen.monsters[mobIndex].bloodX != 0)
								GameScreen.monsters[mobIndex].worldX = GameScreen.monsters[mobIndex].bloodX;
						}
						GameScreen.monsters[mobIndex].frame = 0;
						// An optional short sets a head icon that lasts 400 ticks.
						if (m.getInput().available() > 0) {
							GameScreen.monsters[mobIndex].headIcon = m.getInput().readShort();
							GameScreen.monsters[mobIndex].headIconTimer = 400;
						}
					}
					break;

					case 5: // died
						// Killing the own target clears the status effect.
						if (-Character.getInstance().targetId == mobIndex)
							GameScreen.statusEffect = -1;
						GameScreen.monsters[mobIndex].headIcon = -1;
						if (inView != 0)
							GameScreen.particles.addElement(new Particle(GameScreen.monsters[mobIndex].worldX, GameScreen.monsters[mobIndex].worldY, 1, 0));
						GameScreen.resetMonster(mobIndex);
						// After resetMonster every remaining record is a drop: three shorts, plus
						// a name UTF when the new drop's spriteId is not -1. The drop uses the
						// monster's worldY as it stands after the reset.
						while (m.getInput().available() > 0) {
							Drop.instances
									.addElement(new Drop(m.getInput().readShort(), m.getInput().readShort(),
											GameScreen.monsters[mobIndex].worldY,
											mobIndex, m.getInput().readShort()));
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
				// Panels, drops, particles and effects are cleared only when the game screen is
				// current. The entry list and the characters list are cleared in every case.
				ListPanel.active = false;
				characters = null;
				GameScreen.getInstance().closed = false;
				if (GameCanvas.currentScreen instanceof GameScreen) {
					Drop.instances.removeAllElements();
					GameScreen.particles.removeAllElements();
					GameScreen.battleEffects.removeAllElements();
					ListEntry.targetIndex = -1;
					Particle.showFocus = false;
					Command2.perform(GameScreen.getInstance().cmdClosePanel.action, -1);
				}
				ListEntry.entries.removeAllElements();
				characters = null;
				// The new position is also stored as the last known position. The party marker is
				// stripped, and the character is put in state 3 and made visible.
				Character.getInstance().worldX = m.getInput().readShort();
				Character.getInstance().worldY = m.getInput().readShort();
				Character.lastX = Character.getInstance().worldX;
				Character.lastY = Character.getInstance().worldY;
				if (Character.getInstance().partyRole >= 10)
					Character.getInstance().partyRole -= 10;
				Character.getInstance().state = 3;
				Character.getInstance().visible = true;
				if (GameScreen.players == null)
					GameScreen.players = new Vector();
				else
					GameScreen.players.removeAllElements();

				if (ListEntry.entries == null) {
					ListEntry.entries = new Vector();
				} else
					ListEntry.entries.removeAllElements();
				ListEntry.targetIndex = -1;
				// A short count of characters, each read by addNewCharacter into the freshly
				// cleared players and entries lists.
				short charCount = m.getInput().readShort();
				for (int i = 0; i < charCount; i++) {
					addNewCharacter(m);
				}

				// Each template is read field by field. The two frame arrays have byte-sized
				// counts, and each image is a short byte length followed by PNG-style data passed
				// to Image.createImage.
				byte templateCount = m.getInput().readByte();
				monsterTemplates = new Monster[templateCount];
				for (byte i = 0; i < templateCount; i++) {
					monsterTemplates[i] = new Monster();
					monsterTemplates[i].templateId = m.getInput().readByte();
					monsterTemplates[i].name = m.getInput().readUTF();
					monsterTemplates[i].width = m.getInput().readByte();
					monsterTemplates[i].minX = m.getInput().readShort();
					monsterTemplates[i].speed = m.getInput().readByte();
					monsterTemplates[i].pauseTimer = m.getInput().readByte();
					monsterTemplates[i].level = m.getInput().readByte();
					monsterTemplates[i].defense = m.getInput().readByte();
					monsterTemplates[i].deathFrames = new int[m.getInput().readByte()];
					for (byte j = 0; j < monsterTemplates[i].deathFrames.length; j++) {
						monsterTemplates[i].deathFrames[j] = m.getInput().readByte();
					}
					monsterTemplates[i].portraitX = m.getInput().readByte();
					monsterTemplates[i].portraitY = m.getInput().readByte();
					monsterTemplates[i].walkFrames = new int[m.getInput().readByte()];
					for (byte j = 0; j < monsterTemplates[i].walkFrames.length; j++) {
						monsterTemplates[i].walkFrames[j] = m.getInput().readByte();
					}

					monsterTemplates[i].images = new Image[m.getInput().readByte()];
					for (int j = 0; j < monsterTemplates[i].images.length; j++) {
						byte[] imageData = new byte[m.getInput().readShort()];
						m.getInput().read(imageData);
						monsterTemplates[i].images[j] = Image.createImage(imageData, 0, imageData.length);
					}
				}
				// The map id is stored before resetGame, so the map load that follows sees the new
				// id. The screen is then activated with entering and the banner turned off.
				TileMap.mapId = m.getInput().readByte();
				resetGame();
				GameScreen.getInstance().activate();
				GameScreen.getInstance().canEnter = false;
				GameScreen.getInstance().showBanner = false;
				break;
			}
			case -7: // player and character updates
				// This inner catch prints its own line, so a failure here does not reach the outer
				// handler.
				try {
					byte subType = m.getInput().readByte();
					switch (subType) {
					case 0:
						addNewCharacter(m);
						break;
					case 1: {
						Character character = GameScreen.findCharacter(m.getInput().readInt());
						if (character == null && character != Character.getInstance())
							break;
						// The target index is cleared and the character removed from both lists
						// before a new target is chosen.
						ListEntry.targetIndex = -1;
						ListEntry.entries.removeElement(character);
						GameScreen.players.removeElement(character);
						GameScreen.selectTarget(0);
						break;
					}
					case 2:
					case 13: { // died
						// On death hp and mp drop to 0, the state becomes 6, the two class effects
						// (classId+45 and +50) are removed, panels close and resting stops. Map
						// 101 only marks the screen closed. Sub-type 13 shows a single loss
						// prompt, and the others offer the two revive choices.
						Character.getInstance().hp = Character.getInstance().mp = 0;
						GameCanvas.hideNotice();
						GameScreen.statusEffect = -1;
						Character.getInstance().state = 6;
						BattleEffect.removeEffect(Character.getInstance().classId + 45, Character.getInstance().ownerId);
						BattleEffect.removeEffect(Character.getInstance().classId + 50, Character.getInstance().ownerId);
						Command2.perform(GameScreen.getInstance().cmdClosePanel.action, -1);
						if (GameScreen.getInstance().resting) {
							GameScreen.getInstance().setResting(false);
						}
						if (TileMap.mapId == 101) {
							GameScreen.getInstance().selection = 0;
							GameScreen.getInstance().closed = true;
							break;
						}
						if (subType == 13) {
							GameCanvas.showPromptRight("Bạn đã thua", new Command2(0, 189, -1));
							break;
						}
						GameCanvas.showPromptWithButtons("Bạn muốn hồi sinh?            (Bình thường: -2% epx, Mất phí: -5NKB)",
								new Command2("Bình thường", 21, -1),
								new Command2("Mất phí", 22, -1));
						break;
					}
					case 3: { // own hp after a hit
						short newHp = m.getInput().readShort();
						// The same damage rule as for monsters. The hit reaction (state 4, frame
						// 0, class effects removed) is skipped in state 5. An optional head icon
						// lasts 500 ticks, and resting always stops.
						int damage = Character.getInstance().hp - newHp;
						if (damage == 0)
							Particle.spawn("miss", 1309697, PanelPainter.lightColors[1],
									Character.getInstance().worldX, Character.getInstance().worldY - Character.getInstance().bodyHeight, -2, -1);
						else
							Particle.spawn("-" + damage, PanelPainter.tintColors[0], PanelPainter.tintColors[1],
									Character.getInstance().worldX, Character.getInstance().worldY - Character.getInstance().bodyHeight, -2, -1);
						Character.getInstance().hp = newHp;
						if (Character.getInstance().state != 5) {
							Character.getInstance().state = 4;
							Character.getInstance().frameTick = 0;
							BattleEffect.removeEffect(Character.getInstance().classId + 45, Character.getInstance().ownerId);
							BattleEffect.removeEffect(Character.getInstance().classId + 50, Character.getInstance().ownerId);
						}
						if (m.getInput().available() > 0) {
							Character.getInstance().headIcon = m.getInput().readShort();
							Character.getInstance().headIconTimer = 500;
						}
						if (GameScreen.getInstance().resting) {
							GameScreen.getInstance().setResting(false);
						}
						break;
					}
					case 4: {
						int charId = m.getInput().readInt();
						// The id and the hp are both read before the lookup, so an unknown
						// character still consumes them.
						short newHp = m.getInput().readShort();

						Character character = GameScreen.findCharacter(charId);
						if (character == null) {
							break;
						}

						int damage = character.hp - newHp;

						// Floating numbers appear only within view. A real hit also removes the
						// busy effect 60, the frame restarts unless the state is 5, and action 4
						// is set after the new hp.
						if (GameScreen.isWithinView(character.worldX, character.worldY)) {
							if (damage == 0)
								Particle.spawn("miss",
										PanelPainter.tintColors[0], PanelPainter.tintColors[1],
										character.worldX,
										character.worldY - character.bodyHeight,
										-1, -1);
							else {
								Particle.spawn("-" + damage,
										PanelPainter.tintColors[0], PanelPainter.tintColors[1], character.worldX,
										character.worldY - character.bodyHeight, -1, -1);
								BattleEffect.removeEffect(60, character.ownerId);
							}
						}
						if (character.state != 5) character.frameTick = 0;

						character.hp = newHp;
						character.setAction(-1, -1, 4);

						if (m.getInput().available() > 0) {
							character.headIcon = m.getInput().readShort();
							character.headIconTimer = 400;
						}
						break;
					}

					case 5: {
						Character character = GameScreen.findCharacter(m.getInput().readInt());
						if (character != null) {
							character.setAction(-1, -1, 6);
						}
						break;
					}
					case 6: { // another character revived
						Character character = GameScreen.findCharacter(m.getInput().readInt());
						if (character != null) {
							// A revived character enters state 7 with fresh hp, mp and experience,
							// and its state start time is reset.
							character.state = 7;
							character.needsUpdate = true;
							character.hp = m.getInput().readShort();
							character.mp = m.getInput().readShort();
							character.experience = m.getInput().readInt();
							character.stateStartTime = System.currentTimeMillis();
						}
						break;
					}
					case 7: // revived
						// The own revive sets state 3 with the full set of hp and mp values, and
						// clears input state.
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
						GameScreen.heavyHit = m.getInput().readBoolean();
						// The skill is found by its slot id, and an unknown slot ends the branch.
						// Optional experience is added with a floating "+". Then the cooldown
						// starts and the mp cost is deducted and shown.
						int skillIndex = GameScreen.indexOfSlot(m.getInput().readUnsignedByte());
						if (skillIndex == -1)
							break;
						if (m.getInput().available() > 0) {
							short exp = m.getInput().readShort();
							Character.getInstance().experience += exp;
							Particle.spawn("+" + exp, 16316569, 0,
									Character.getInstance().worldX + Character.getInstance().facing * 5,
									Character.getInstance().worldY - Character.getInstance().bodyHeight, 1, -1);
						}
						GameScreen.getInstance().skills[skillIndex].cooldownStart = System.currentTimeMillis();
						Character.getInstance().mp -= GameScreen.getInstance().skills[skillIndex].mpCost;
						Particle.spawn("-" + GameScreen.getInstance().skills[skillIndex].mpCost, 270582, 16777215,
								Character.getInstance().worldX - Character.getInstance().facing * 5,
								Character.getInstance().worldY - Character.getInstance().bodyHeight, -1, -1);
						break;
					}
					case 9: {
						Character character = GameScreen.findCharacter(m.getInput().readInt());
						if (character != null) {
							character.queueSkill(m.getInput().readByte(),
									m.getInput().readUnsignedByte(),
									m.getInput().readInt(),
									m.getInput().readByte());
						}
						break;
					}

					case 10: // own skill used
						// Quick slot values below the skill count index skills directly. Inventory
						// items stored as index+50 fail this test, so nothing happens for them.
						if (GameScreen.getInstance().selectedQuickSlot >= 0
								&& GameScreen.getInstance().selectedQuickSlot < GameScreen.getInstance().quickSlots.length
								&& GameScreen.getInstance().quickSlots[GameScreen.getInstance().selectedQuickSlot] != -1
								&& GameScreen.getInstance().quickSlots[GameScreen.getInstance().selectedQuickSlot] < GameScreen.getInstance().skills.length) {
							GameScreen.getInstance().skills[GameScreen.getInstance().quickSlots[GameScreen.getInstance().selectedQuickSlot]].cooldownStart =
									System.currentTimeMillis();
							Character.getInstance().mp -= GameScreen.getInstance().skills[GameScreen.getInstance().quickSlots[GameScreen.getInstance().selectedQuickSlot]].mpCost;

							Particle.spawn("-"
									+ GameScreen.getInstance().skills[GameScreen.getInstance().quickSlots[GameScreen.getInstance().selectedQuickSlot]].mpCost,
									270582, 16777215, Character.getInstance().worldX
											- Character.getInstance().facing * 5,
									Character.getInstance().worldY - Character.getInstance().bodyHeight, -1,
									-1);

							// A trailing target id is followed only when that character exists. It
							// sets the own target and skill and spawns the skill effect toward it.
							if (m.getInput().available() > 0) {
								int targetId = m.getInput().readInt(); // target id
								if (GameScreen.findCharacter(targetId) == null) {
									break;
								}
								Character.getInstance().targetId = targetId;
								Character.getInstance().skillId = m.getInput().readUnsignedByte();
								BattleEffect.spawnEffect(Character.getInstance().skillId,
										BattleEffect.getLabelPoint(
												Character.getInstance().ownerId),
										BattleEffect.getTargetPoints(targetId),
										targetId, -1);
								break;
							}
							// Without a target, the newest active buff restarts its cooldown. A
							// targetId of -1000 means no target, the same value sub-type 11 uses.
							if (GameScreen.getInstance().activeBuffs.size() > 0)
								((SkillSlot) GameScreen.getInstance().activeBuffs.lastElement()).cooldownStart = System.currentTimeMillis();

							Character.getInstance().targetId = -1000;
							Character.getInstance().skillId = GameScreen.getInstance().skills[GameScreen.getInstance().quickSlots[GameScreen.getInstance().selectedQuickSlot]].slot;
						}
						break;
					case 11: {
						Character character = GameScreen.findCharacter(m.getInput().readInt());
						if (character == null) {
							break;
						}
						byte skillId = m.getInput().readByte();
						byte actionType = m.getInput().readByte();
						if (m.getInput().available() > 0) {
							character.queueSkill(-1, skillId, m.getInput().readInt(), actionType);
							break;
						}
						// Without a trailing target int the queued skill gets -1000, the no-target
						// value.
						character.queueSkill(-1, skillId, -1000, actionType);
						break;
					}
					case 12: { // position update
						int charId = m.getInput().readInt();
						// The own position is set directly and entering is blocked.
						if (charId == Character.getInstance().ownerId) {
							GameScreen.getInstance().canEnter = false;
							Character.getInstance().worldX = m.getInput().readShort();
							Character.getInstance().worldY = m.getInput().readShort();
							break;
						}
						Character character = GameScreen.findCharacter(charId);
						if (character == null) {
							break;
						}
						// With moves still queued, the last queued marker is moved instead, so the
						// character ends its walk at the corrected spot.
						if (character.moveQueue.size() == 0) {
							character.worldX = m.getInput().readShort();
							character.worldY = m.getInput().readShort();
						} else {
							((Marker) character.moveQueue.lastElement()).posX = m.getInput().readShort();
							((Marker) character.moveQueue.lastElement()).posY = m.getInput().readShort();
						}
						character.needsUpdate = true;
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
					// Each region is a byte id, a UTF name and a byte category.
					while (m.getInput().available() > 0) {
						ItemCard zone = new ItemCard();
						zone.itemId = m.getInput().readByte();
						zone.name = m.getInput().readUTF();
						zone.category = m.getInput().readByte();
						choices.addElement(zone);
					}

					// sort by category
					Vector sorted = new Vector();
					ItemCard swap = new ItemCard();
					// After each inner pass, position i holds the smallest category among
					// positions i onward. The swap exchanges field values rather than objects, so
					// choices is reordered in place. For example, categories 2,0,1 become 0,2,1
					// and then 0,1,2. The loop stops one short, so the last element is appended
					// separately.
					for (int i = 0; i < choices.size() - 1; i++) {
						ItemCard zone = (ItemCard) choices.elementAt(i);
						for (int j = i + 1; j < choices.size(); j++) {
							ItemCard other = (ItemCard) choices.elementAt(j);
							if (zone.category > other.category) {
								swap.category = zone.category; swap.name = zone.name; swap.itemId = zone.itemId;
								zone.category = other.category; zone.name = other.name; zone.itemId = other.itemId;
								other.category = swap.category; other.name = swap.name; other.itemId = swap.itemId;
							}
						}
						sorted.addElement(zone);
					}
					sorted.addElement(choices.lastElement());

					LoginScreen.getInstance().showRegions(sorted);
					choices = null;
					break;
				}

				case 1:
					break;

				case 2: { // character is active
					// The slot byte indexes characters from the login result. Marking it pending
					// delete offers the restore command, and sub-type 3 reverses this with the
					// play and delete commands.
					byte slot = m.getInput().readByte();
					((Character) MessageHandler.characters.elementAt(slot)).pendingDelete = true;
					LoginScreen.getInstance().centerCommand = LoginScreen.getInstance().restoreCharacterCommand;
					break;
				}

				case 3: { // character is inactive
					byte slot = m.getInput().readByte();
					((Character) MessageHandler.characters.elementAt(slot)).pendingDelete = false;
					LoginScreen.getInstance().centerCommand = LoginScreen.getInstance().playCharacterCommand;
					LoginScreen.getInstance().leftCommand = LoginScreen.getInstance().deleteCharacterCommand;
					break;
				}
				case 4:
					LoginScreen.avatarOffsets = new int[2][2];
					LoginScreen.avatarIds = new int[2];
					LoginScreen.classIds = new int[5];
					// Each column is read row 1 first, then row 0. The two avatar ids are also
					// read index 1 before 0, followed by five class ids.
					for (byte i = 0; i < 2; i++) {
						LoginScreen.avatarOffsets[1][i] = m.getInput().readByte();
						LoginScreen.avatarOffsets[0][i] = m.getInput().readByte();
					}
					LoginScreen.avatarIds[1] = m.getInput().readByte();
					LoginScreen.avatarIds[0] = m.getInput().readByte();

					for (byte i = 0; i < 5; i++) {
						LoginScreen.classIds[i] = m.getInput().readByte();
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
					// The template id is the template's position in the freshly cleared list, cast
					// to a byte.
					int templateId = Npc.templates.size();
					Npc.templates.addElement(new Npc(
							(byte) templateId,
							m.getInput().readByte(),
							m.getInput().readByte(),
							m.getInput().readUTF()));
				}
				break;

			case -3: // basic notice
				GameCanvas.showPrompt(m.getInput().readUTF());
				// Login mode 1 returns to the server list after the notice.
				if (LoginScreen.instance != null && LoginScreen.instance.mode == 1) LoginScreen.instance.showServerList();
				break;

			case -1: // login result
				try {
					characters = new Vector();
					// The account id is stored on the own character first. Each slot is read as
					// name, gender, unsigned level, four sprite bytes, the pending-delete flag and
					// the class, with facing fixed at 1.
					Character.getInstance().ownerId = m.getInput().readInt();
					byte charCount = m.getInput().readByte();

					for (byte i = 0; i < charCount; i++) {
						Character character = new Character();
						character.name = m.getInput().readUTF();
						character.gender = m.getInput().readByte();
						character.level = m.getInput().readUnsignedByte();
						character.hairSprite = m.getInput().readByte();
						character.bodySprite = m.getInput().readByte();
						character.armorSprite = m.getInput().readByte();
						character.overlaySprite = m.getInput().readByte();
						character.pendingDelete = m.getInput().readBoolean();
						character.classId = m.getInput().readByte();
						character.facing = 1;
						characters.addElement(character);
					}

					LoginScreen.getInstance().mode = 2;
					GameCanvas.hideNotice();
					LoginScreen.getInstance().selectSlot(LoginScreen.getInstance().selectedIndex);
				} catch (Exception e) {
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

	/**
	 * Menu 0 runs the character tab command for tabIndex with that command's own param, then
	 * installs a right command for this menu whose param2 carries closeParam. Menu 10 sets up the
	 * help view.
	 */
	public static void openMenu(int menuId, int tabIndex, int closeParam) {
		switch (menuId) {
		case 0:
			Command2.perform(GameScreen.getInstance().characterTabCommands[tabIndex].action, GameScreen.getInstance().characterTabCommands[tabIndex].param);

			GameScreen.getInstance().rightCommand = new Command2(2,
					19, menuId);

			GameScreen.getInstance().rightCommand.param2 = closeParam;
			break;
		case 10: { // help
			GameScreen.getInstance().setMode(10, 0);
			GameScreen.getInstance().leftCommand = null;
			GameScreen.getInstance().centerCommand = null;
			// Each help group counts its lines plus one separator, and two are subtracted. For
			// example, groups of 3 and 2 lines give 3+1+2+1-2 = 5 rows.
			int lineCount = 0;
			for (int k = 0; k < GameResources.helpTexts.length; k++) {
				for (int j = 0; j < GameResources.helpTexts[k].length; j++) {
					lineCount++;
				}
				lineCount++;
			}
			// Rows are 15 pixels high. The area height is rounded down to a multiple of 10 and
			// reduced by 40: a screen of 320 with a soft-key bar of 20 gives 260, then 220.
			ScrollList.getInstance().setCount(lineCount - 2, 15,
					(Screen.screenHeight - 40 - Screen.softKeyHeight)
							/ 10 * 10 - 40, false);

			break;
		}
		default:
			break;
		}
	}

	/**
	 * Reads the full own-character record after login. LoginScreen.reset runs before the id check,
	 * so it happens even when the packet belongs to another id, which is then ignored.
	 */
	private static void onPlayerData(Packet m) throws IOException {
		int id = m.getInput().readInt();

		LoginScreen.reset();

		if (id != Character.getInstance().ownerId) return;

		Character.getInstance().followCamera = true;

		// The fixed order is free points, four hp and mp shorts, bonus points, pickup limit,
		// experience and next-level experience, unsigned level, two currencies, guild role, pk
		// status and mount.
		Character.getInstance().freePoints = m.getInput().readByte();
		Character.getInstance().hp = m.getInput().readShort();
		Character.getInstance().maxHp = m.getInput().readShort();
		Character.getInstance().mp = m.getInput().readShort();
		Character.getInstance().maxMp = m.getInput().readShort();
		Character.getInstance().bonusPoints = m.getInput().readByte();
		System.out.println("cvx onget=" + Character.getInstance().bonusPoints);

		Character.getInstance().pickupLimit = m.getInput().readByte();

		Character.getInstance().experience = m.getInput().readInt();
		Character.getInstance().nextExp = m.getInput().readInt();

		Character.getInstance().level = m.getInput().readUnsignedByte();
		Character.getInstance().currencies[0] = m.getInput().readInt();
		Character.getInstance().currencies[1] = m.getInput().readInt();
		Character.getInstance().guildRole = m.getInput().readByte();
		Character.getInstance().pkStatus = m.getInput().readByte();
		Character.getInstance().setMount(m.getInput().readByte());

		// The potential points fill both the stored and the working cell. The stat gains take one
		// byte per array element.
		GameScreen.getInstance().potentialPoints[0] = GameScreen.getInstance().potentialPoints[1] = m.getInput().readShort();
		for (byte i = 0; i < GameScreen.getInstance().statGains.length; i++) {
			GameScreen.getInstance().statGains[i] = m.getInput().readByte();
		}
		// The skill count is a byte. Each skill uses the 14-field layout, with a description UTF
		// and short only when tier is not -1.
		byte count = m.getInput().readByte();
		SkillSlot[] skills = new SkillSlot[count]; // filled before the game loop sees it

		for (int i = 0; i < skills.length; i++) {
			skills[i] = new SkillSlot(m.getInput().readUnsignedByte(), m.getInput().readUTF(),
					m.getInput().readByte(), m.getInput().readByte(), m.getInput().readShort(),
					m.getInput().readUnsignedByte(), m.getInput().readInt(),
					m.getInput().readInt(),
					m.getInput().readUnsignedByte(),
					m.getInput().readShort(),
					m.getInput().readShort(),
					m.getInput().readByte(),
					m.getInput().readByte(), m.getInput().readByte());
			if (skills[i].tier != -1) {
				skills[i].setDescription(m
						.getInput().readUTF(), m
						.getInput().readShort());
			} else {
				skills[i].setDescription(null, -1);
			}
		}
		GameScreen.getInstance().skills = skills;
		GameScreen.arrangeSkills();
		Character.getInstance().busy = m.getInput().readBoolean();

		// A character with exactly one skill gets it placed in quick slot 4, and the server is
		// told the same.
		if (GameScreen.getInstance().skills.length == 1) {
			GameScreen.getInstance().selection = 0;
			GameScreen.getInstance().tabIndex = 2;
			GameScreen.getInstance().assignSkillSlot(4);
			Camera.getInstance().sendQuickSlot(4, 0);
		}
	}

	/**
	 * Shows a fixed prompt with no command.
	 */
	public final void onConnectFailed() {
		GameCanvas.showPrompt("Không thể kết nối, kiểm tra đường truyền");
	}

	/**
	 * The prompt carries command 20 so the player can act on the lost connection.
	 */
	public final void onConnectionLost() {
		GameCanvas.showPromptWithButton("Mất kết nối", new Command2(0, 20, -1));
	}

	/**
	 * Resets the game screen state before the map is reloaded, hides any notice and clears the
	 * config countdown.
	 */
	public static void resetGame() {
		GameScreen.getInstance().resetState();
		TileMap.getInstance().loadMap();
		GameCanvas.hideNotice();
		ConfigScreen.countdown = 0;
	}

	/**
	 * Reads one character record. Its entityIndex is the players count before it is appended, so
	 * it equals its position in players. It joins ListEntry.entries before any field is read, but
	 * joins players only after every read succeeds. A failed read leaves it in entries alone and
	 * prints an error.
	 */
	private static void addNewCharacter(Packet p) {
		try {
			Character character = new Character();
			character.worldX = p.getInput().readShort();
			character.worldY = p.getInput().readShort();
			// Every character gets a fixed 36 by 40 body box and entity type 0.
			character.bodyWidth = 36;
			character.bodyHeight = 40;
			character.entityType = 0;
			character.entityIndex = GameScreen.players.size();

			ListEntry.entries.addElement(character);
			// The field order differs from the login record: owner id, party role, hp, name,
			// class, free points, gender, signed level, four sprites, bonus points, pickup limit,
			// name sprite, guild role, pk status, mount.
			character.ownerId = p.getInput().readInt();
			character.partyRole = p.getInput().readByte();
			character.hp = p.getInput().readShort();
			character.name = p.getInput().readUTF();
			character.classId = p.getInput().readByte();
			character.freePoints = p.getInput().readByte();
			character.gender = p.getInput().readByte();
			character.level = p.getInput().readByte();
			character.hairSprite = p.getInput().readByte();
			character.bodySprite = p.getInput().readByte();
			character.armorSprite = p.getInput().readByte();
			character.overlaySprite = p.getInput().readByte();
			character.bonusPoints = p.getInput().readByte();
			character.pickupLimit = p.getInput().readByte();
			character.nameSprite = p.getInput().readShort();
			character.guildRole = p.getInput().readByte();
			character.pkStatus = p.getInput().readByte();
			character.setMount(p.getInput().readByte());

			// New characters face 1, start in state 7 and get an empty move queue.
			character.facing = 1;
			character.state = 7;
			character.moveQueue = new Vector();
			GameScreen.players.addElement(character);
		} catch (Exception e) {
			System.out.println("addNewChar Error");
		}
	}

	/**
	 * Reads a sub-type byte and applies one stat change. The sub-type is kept outside the try so
	 * the error line can report it.
	 */
	private static void onPointUpdate(Packet m) {
		byte subType = -1;

		try {
			switch (subType = m.getInput().readByte()) {
			case -14: {
				byte slot = m.getInput().readByte();
				int seconds = m.getInput().readInt();
				GameCanvas.showPrompt("Bạn chỉ có thể ăn sau " + seconds + " s nữa");
				// The cooldown start is set so that bonus + duration*1000 equals now +
				// seconds*1000. For example, a duration of 30 and 10 seconds left place the start
				// 20 seconds in the past.
				Character.getInstance().inventory[slot].bonus = System.currentTimeMillis()
						- (Character.getInstance().inventory[slot].duration - seconds) * 1000;
				break;
			}
			case -13:
				GameScreen.getInstance().potentialPoints[0] = GameScreen.getInstance().potentialPoints[1] = m.getInput().readShort();
				// Stored and working potential points are reset, and hp and mp are refilled to new
				// maxima.
				Character.getInstance().hp = Character.getInstance().maxHp = m.getInput().readShort();
				Character.getInstance().mp = Character.getInstance().maxMp = m.getInput().readShort();
				break;
			case -11:
				// Discards local allocation edits by copying each stored column 0 back over the
				// working column 1, and the potential points the same way.
				for (byte i = 0; i < GameScreen.getInstance().allocations.length; i++) {
					GameScreen.getInstance().allocations[i][1] = GameScreen.getInstance().allocations[i][0];
				}
				GameScreen.getInstance().potentialPoints[1] = GameScreen.getInstance().potentialPoints[0];
				break;
			case -10:
				GameScreen.getInstance().potentialPoints[0] = GameScreen.getInstance().potentialPoints[1] = m.getInput().readShort();
				break;
			case -9:
				Character.getInstance().classId = m.getInput().readByte();
				break;
			case -8:
				Character.getInstance().freePoints = m.getInput().readByte();
				for (byte i = 0; i < GameScreen.getInstance().statGains.length; i++) {
					GameScreen.getInstance().statGains[i] = m.getInput().readByte();
				}
				break;
			case -7:
				// More than 10 pk points sets status 4. At 10 or fewer, status 4 falls back to 1.
				// For example, 11 gives 4, and a later 9 gives 1.
				if ((GameScreen.pkPoints = m.getInput().readByte()) > 10) {
					Character.getInstance().pkStatus = 4;
				}
				if (GameScreen.pkPoints <= 10 && Character.getInstance().pkStatus == 4) {
					Character.getInstance().pkStatus = 1;
				}
				break;
			case -6: {
				int charId = m.getInput().readInt();
				int effectId = m.getInput().readUnsignedByte();
				// For the own id the effect is handed to takeItem. Other characters just lose that
				// effect.
				if (charId == Character.getInstance().ownerId) {
					GameScreen.getInstance().takeItem(effectId, true);
					break;
				}
				BattleEffect.removeEffect(effectId, charId);
				break;
			}
			case -5:
				break;
			case -4: { // experience
				short exp = m.getInput().readShort();
				Character.getInstance().experience += exp;
				Particle.spawn("+" + exp, 13603843, 0,
						Character.getInstance().worldX + Character.getInstance().facing * 5,
						Character.getInstance().worldY - Character.getInstance().bodyHeight, 1,
						-1);
				break;
			}
			case -3: {
				int delta = m.getInput().readInt();
				Character.getInstance().currencies[1] += delta;
				// Here only positive deltas get a "+", so 0 shows as "0". The gold branch below
				// uses >=, so 0 shows as "+0".
				Particle.spawn((delta > 0 ? "+" : "") + delta,
						1047299, 0, Character.getInstance().worldX
								+ Character.getInstance().facing * 5,
						Character.getInstance().worldY - Character.getInstance().bodyHeight, 2,
						-2);
				break;
			}
			case -2: {
				int delta = m.getInput().readInt();
				Character.getInstance().currencies[0] += delta;
				Particle.spawn((delta >= 0 ? "+" : "") + delta,
						16578818, 11752752,
						Character.getInstance().worldX + Character.getInstance().facing * 5,
						Character.getInstance().worldY - Character.getInstance().bodyHeight, 1,
						-2);
				break;
			}
			case -1: // level up
				// The prompt uses level+1 because the level is incremented only afterwards.
				// Experience then resets to 0 and hp and mp are refilled to the new maxima.
				GameCanvas.showPrompt("Chúc mừng bạn đã lên cấp " + (Character.getInstance().level + 1)
						+ ". Hãy nhấn phím trái để mở menu->Nhân vật->Tiềm năng để cộng điểm tiềm năng");
				GameScreen.getInstance().potentialPoints[0] = GameScreen.getInstance().potentialPoints[1] = m.getInput().readShort();
				Character.getInstance().maxHp = m.getInput().readShort();
				Character.getInstance().maxMp = m.getInput().readShort();
				Character.getInstance().nextExp = m.getInput().readInt();
				Character.getInstance().experience = 0;
				Character.getInstance().level++;
				Character.getInstance().hp = Character.getInstance().maxHp;
				Character.getInstance().mp = Character.getInstance().maxMp;
				break;

			case 0: { // hp change
				int targetId = m.getInput().readInt();
				// Ids of 0 or less address monster -id, and only the upper bound is checked. The
				// floating number shows only within view.
				if (targetId <= 0) { // monster
					if (-targetId >= GameScreen.monsters.length) break;
					short delta = m.getInput().readShort();
					if (GameScreen.isWithinView(GameScreen.monsters[-targetId].worldX,
							GameScreen.monsters[-targetId].worldY))
						Particle.spawn(String.valueOf(delta),
								PanelPainter.tintColors[0], PanelPainter.tintColors[1], GameScreen.monsters[-targetId].worldX,
								GameScreen.monsters[-targetId].worldY - GameScreen.monsters[-targetId].bodyHeight,
								0, -1);
					GameScreen.monsters[-targetId].hp += delta;
					break;
				}
				// The own hp is clamped to 0..maxHp. Other characters are clamped only at 0.
				if (targetId == Character.getInstance().ownerId) {
					short delta = m.getInput().readShort();

					Particle.spawn((delta > 0 ? "+" : "") + delta,
							PanelPainter.tintColors[0], PanelPainter.tintColors[1],
							Character.getInstance().worldX,
							Character.getInstance().worldY
									- Character.getInstance().bodyHeight,
							delta > 0 ? -2 : 2, -1);

					Character.getInstance().hp += delta;
					if (Character.getInstance().hp > Character.getInstance().maxHp)
						Character.getInstance().hp = Character.getInstance().maxHp;

					if (Character.getInstance().hp < 0) {
						Character.getInstance().hp = 0;
					}
					break;
				}
				Character other = GameScreen.findCharacter(targetId);
				if (other == null)
					break;
				short delta = m.getInput().readShort();
				other.hp += delta;
				if (other.hp < 0) {
					other.hp = 0;
				}
				break;
			}

			case 2: {
				int targetId = m.getInput().readInt();
				// For monsters the byte adds to resourceCount. For the own character it adds to
				// bonusPoints, and for others to bonusGain.
				if (targetId <= 0) {
					byte amount = m.getInput().readByte();
					GameScreen.monsters[-targetId].resourceCount += amount;
					break;
				}
				if (targetId == Character.getInstance().ownerId) {
					Character.getInstance().bonusPoints += m.getInput().readByte();
					break;
				}
				Character other = GameScreen.findCharacter(targetId);
				if (other != null) {
					other.bonusGain += m.getInput().readByte();
				}
				break;
			}

			case 3: {
				int targetId = m.getInput().readInt();
				byte value = m.getInput().readByte();
				// A monster stun also sets the shared statusEffect, 2 on and -1 off. Any positive
				// id sets 1 or -1 without checking that it is the own character.
				if (targetId <= 0) {
					if (value <= 0) {
						GameScreen.statusEffect = -1;
						GameScreen.monsters[-targetId].stunned = false;
						break;
					}
					GameScreen.statusEffect = 2;
					GameScreen.monsters[-targetId].stunned = true;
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
				int targetId = m.getInput().readInt();
				byte value = m.getInput().readByte();
				// Monsters are frozen and stunned together. For the own character the shared
				// effect becomes 2 or -1, and other ids are ignored.
				if (targetId <= 0) {
					if (value <= 0) {
						GameScreen.monsters[-targetId].frozen = false;
						GameScreen.monsters[-targetId].stunned = false;
						break;
					}
					GameScreen.monsters[-targetId].frozen = true;
					GameScreen.monsters[-targetId].stunned = true;
					break;
				}
				if (Character.getInstance().ownerId == targetId) {
					if (value <= 0) {
						GameScreen.statusEffect = -1;
						break;
					}
					GameScreen.statusEffect = 2;
				}
				break;
			}

			case 7: // maximum hp
				// The maximum changes by the delta, and the current value is cut down if it now
				// exceeds it.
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
				int targetId = m.getInput().readInt();
				// The own mp is clamped only at its maximum, shown with the mp colours. For others
				// the delta is read only when they are found.
				if (targetId == Character.getInstance().ownerId) {
					short delta = m.getInput().readShort();
					Particle.spawn((delta > 0 ? "+" : "") + delta,
							270582, 16777215, Character.getInstance().worldX, Character.getInstance().worldY - Character.getInstance().bodyHeight, delta > 0 ? -1 : 1,
							-1);
					Character.getInstance().mp += delta;
					if (Character.getInstance().mp > Character.getInstance().maxMp)
						Character.getInstance().mp = Character.getInstance().maxMp;
					break;
				}
				Character other = GameScreen.findCharacter(targetId);
				if (other == null) break;

				short delta = m.getInput().readShort();
				other.mp += delta;
				if (other.mp > other.maxMp)
					other.mp = other.maxMp;
				break;
			}
			case 29: {
				int targetId = m.getInput().readInt();
				byte value = m.getInput().readByte();
				// Only the frozen flag changes for monsters. For the own character the shared
				// effect becomes 0 or -1.
				if (targetId <= 0) {
					if (value <= 0) {
						GameScreen.monsters[-targetId].frozen = false;
						break;
					}
					GameScreen.monsters[-targetId].frozen = true;
					break;
				}
				if (Character.getInstance().ownerId == targetId) {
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
