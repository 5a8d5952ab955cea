/*
 * Turns a menu or soft-key choice into game behaviour. A Command2 carries a label or kind, a
 * numeric action code, up to three integer parameters and an optional Runnable, and execute routes
 * it by that code. Codes 18, 19, 23 and 24 use the extra parameters, codes of 127 and up go to
 * GameScreen.executeAction, code 37 runs the callback, and every other code reaches perform.
 * Perform is a large switch over shared singletons such as GameScreen, Camera, Character,
 * LoginScreen and GameCanvas. Many branches build new Command2 objects for prompts or soft keys,
 * so one choice often leads to a later perform call: action 8 shows an input prompt whose OK runs
 * action 9, and action 9 sends the user back to action 8 when the input is rejected.
 */
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;

/**
 * Holds one choosable command. All fields are public and mutable. Numbers default to -1 and label
 * and callback default to null. The constructors fill only kind or label, plus action and param,
 * so param2, param3 and callback must be assigned afterwards by any caller that needs them.
 */
public final class Command2 {
    
    /**
     * Text shown for the command; it stays null when the int-kind constructor is used.
     */
    public String label = null;
    /**
     * Set only by the int constructor, where this class passes 0 or -1; the label constructor
     * leaves it at -1.
     */
    public int kind = -1;
    /**
     * Selects the branch in execute and perform. Values of 127 and above go to GameScreen instead
     * of perform.
     */
    public int action = -1;
    /**
     * First argument. Perform receives it as arg, and the special branches in execute pass it on
     * together with param2 and param3.
     */
    public int param = -1;
    /**
     * Read only by the branches in execute for actions 18, 19, 23 and 24; neither constructor sets
     * it.
     */
    public int param2 = -1;
    /**
     * Read only by action 18, where it is the third argument to MessageHandler.openMenu.
     */
    public int param3 = -1;
    /**
     * Run by execute only when action is 37; with a null callback, action 37 does nothing.
     */
    public Runnable callback = null;

    /**
     * Builds an unlabeled command, as used for confirmation buttons and soft keys such as new
     * Command2(0, 45, -1).
     */
    public Command2(int kind, int action, int param) {
        this.kind = kind;
        this.action = action;
        this.param = param;
    }

    /**
     * Builds a labeled menu entry and leaves kind at -1.
     */
    public Command2(String label, int action, int param) {
        this.label = label;
        this.action = action;
        this.param = param;
    }
    
    /**
     * Dispatches a command and ignores null. The order of the tests matters: the four
     * multi-parameter codes and 37 all lie below 127, so they must be caught before the fallback.
     * Only codes that miss every test reach perform, which receives just action and param, so
     * param2, param3 and callback are dropped on that path.
     */
    public static void execute(Command2 command) {
        if (command == null) {
            return;
        }
        // Perform cannot receive param2 or param3, so these four codes are handled here, using
        // locals copied from the command.
        if (command.action == 18 || command.action == 19 || command.action == 23 || command.action == 24) {
            int action = command.action;
            int param = command.param;
            int param2 = command.param2;
            int param3 = command.param3;

            switch (action) {
                case 18:
                    // The getInstance result is discarded; openMenu is called statically with
                    // param, param2 and param3, and the notice is hidden afterwards.
                    MessageHandler.getInstance();
                    MessageHandler.openMenu(param, param2, param3);
                    GameCanvas.hideNotice();
                    return;
                case 19:
                    // Runs the screen's close-panel command through execute first, so whatever
                    // action that command carries happens before the use request is sent with
                    // param and param2.
                    execute(GameScreen.getInstance().cmdClosePanel);
                    Camera.getInstance().sendUse(param, param2);
                    return;
                case 24:
                    // Codes 24 and 23 differ only in the first argument to sendActionTo, 1 for
                    // code 24 and 0 for code 23. Both then show the same waiting notice.
                    Camera.getInstance().sendActionTo(1, param, param2);
                    GameCanvas.showNotice("Xin chờ");
                    return;
                case 23:
                    Camera.getInstance().sendActionTo(0, param, param2);
                    GameCanvas.showNotice("Xin chờ");
                    return;
            }
            // Only the four codes above pass the outer test, and each of them returns inside the
            // switch, so this return is the fallback.
            return;
        } else if (command.action >= 127) {
            GameScreen.getInstance().executeAction(command.action, command.param);
            return;
        } else if (command.action == 37) {
            Runnable callback;
            if ((callback = command.callback) != null) {
                callback.run();
            }
            return;
        }
        // Every remaining code reaches perform; the codes caught above have no case there.
        perform(command.action, command.param);
    }

    /**
     * Executes one numbered action with a single int argument. Most branches read the current
     * selection, input fields or lists from singletons rather than from arg, so those must be set
     * before the call. Every case ends by returning or breaking, so no case falls through into the
     * next. Codes with no case, such as 18, 19, 23, 24 and 37, do nothing here.
     */
    public static void perform(int action, int arg) {
        switch (action) {
            case 0: {
                // Removes any overlay. If canEnter is set, it is cleared; actions 16, 48 and 67
                // are the ones here that set it.
                GameCanvas.overlay = null;
                if (GameScreen.getInstance().canEnter) {
                    GameScreen.getInstance().canEnter = false;
                    return;
                }
                break;
            }
            case 1: {
                // Passes arg unchanged to the prompt confirmation.
                Camera.getInstance().confirmPrompt(arg);
                return;
            }
            case 2: {
                // An arg of 1 gives true for the first repair flag; any other value, including -1,
                // gives false.
                GameScreen.getInstance().requestRepair(arg == 1, false);
                GameCanvas.hideNotice();
                return;
            }
            case 3: {
                GameCanvas.hideNotice();
                return;
            }
            case 4: {
                int traderId = arg;
                // Accepts the invitation from the player id in arg and opens the trade screen at
                // once, in the same call.
                Camera.getInstance().answerInvite(-26, 0, traderId, true);
                GameScreen.getInstance().openTrade();
                GameCanvas.hideNotice();
                return;
            }
            case 5: {
                int traderId = arg;
                // Declines the same kind of invitation. The notice is hidden only when the
                // character's state is not 6; in state 6 it stays showing.
                Camera.getInstance().answerInvite(-26, 0, traderId, false);
                if (Character.getInstance().state != 6) {
                    GameCanvas.hideNotice();
                    return;
                }
                break;
            }
            case 6: {
                // Sends trade action 7, then applies the same panel reset as action 68: selection
                // mark, current value, tab, cell size, screen state and all three soft keys. The
                // main-menu command is put back on the left soft key only when the device reports
                // no pointer events.
                Camera.getInstance().sendTradeAction(7);
                SkillSlot.emptyMark = -1;
                GameScreen.getInstance().currentValue = -1;
                GameScreen.getInstance().tabIndex = 0;
                GameScreen.getInstance().cellSize = 0;
                GameScreen.getInstance().screenState = -1;
                GameScreen.getInstance().centerCommand = null;
                GameScreen.getInstance().rightCommand = null;
                GameScreen.getInstance().leftCommand = null;
                if (!GameCanvas.hasPointerEvents) {
                    GameScreen.getInstance().leftCommand = GameScreen.getInstance().cmdMainMenu;
                }
                GameCanvas.hideNotice();
                return;
            }
            case 7: {
                execute(GameScreen.getInstance().cmdClosePanel);
                GameCanvas.hideNotice();
                return;
            }
            case 8: {
                // Shows the amount prompt with OK wired to action 9, switches its input to mode 7,
                // and makes the prompt the current overlay.
                GameCanvas.inputPrompt.show("Nhập số tiền giao dịch", new Command2("OK", 9, -1), 1);
                GameCanvas.inputPrompt.input.setMode(7);
                GameCanvas.overlay = GameCanvas.inputPrompt;
                return;
            }
            case 9: {
                // Checks the typed amount in three steps, and each failure reopens this prompt
                // through an OK command for action 8. It rejects empty text, text that
                // Integer.parseInt refuses (such as "12a" or a number beyond int range), and any
                // amount above currencies[0]. For example, with 500 held, 300 is stored and sent,
                // while 600 is refused.
                if (GameCanvas.inputPrompt.input.getText().trim().length() == 0) {
                    GameCanvas.showPromptRight("Bạn chưa nhập số tiền cần giao dịch", new Command2("OK", 8, -1));
                    return;
                }
                int value = 0;
                try {
                    value = Integer.parseInt(GameCanvas.inputPrompt.input.getText().trim());
                } catch (Exception ex) {
                    GameCanvas.showPromptRight("Bạn nhập sai định dạng", new Command2("OK", 8, -1));
                    return;
                }
                if (value > Character.getInstance().currencies[0]) {
                    GameCanvas.showPromptRight("Số tiền bạn nhập lớn hơn số tiền hiện có", new Command2("OK", 8, -1));
                    return;
                }
                // The accepted amount is recorded in tradeGold[0] before it is sent.
                GameScreen.getInstance().tradeGold[0] = value;
                Camera.getInstance().sendMoney(value);
                GameCanvas.hideNotice();
                return;
            }
            case 10: {
                int inviterId = arg;
                // Uses the same answerInvite call as action 11 apart from the final flag.
                // Accepting also clears pending input state before the notice is hidden.
                Camera.getInstance().answerInvite(-32, 4, inviterId, true);
                GameCanvas.clearInputState();
                GameCanvas.hideNotice();
                return;
            }
            case 11: {
                int inviterId = arg;
                Camera.getInstance().answerInvite(-32, 4, inviterId, false);
                GameCanvas.hideNotice();
                return;
            }
            case 12: {
                // Sends arg together with the row currently highlighted in ListPanel.
                Camera.getInstance().sendListChoice(arg, ListPanel.selected);
                return;
            }
            case 13: {
                // Arg is narrowed to a byte, so only its low 8 bits reach answerQuestion. Action
                // 14 sends the same id with false.
                Camera.getInstance().answerQuestion((byte) arg, true);
                GameCanvas.hideNotice();
                return;
            }
            case 14: {
                Camera.getInstance().answerQuestion((byte) arg, false);
                GameCanvas.hideNotice();
                return;
            }
            case 15: {
                // Runs the close-panel action directly, with -1 as its argument, before the two
                // settings rows are compared.
                perform(GameScreen.getInstance().cmdClosePanel.action, -1);
                // when any entry differs from the saved copy, store the last two entries
                byte index;
                // The empty loop stops at the first index where the two rows differ, or at the row
                // length if they match. For example, rows {1,0,2,1} and {1,0,2,0} stop at index 3.
                for (index = 0; index < GameScreen.settings[0].length && GameScreen.settings[0][index] == GameScreen.settings[1][index]; ++index) {
                }
                if (index < GameScreen.settings[0].length) {
                    final byte[] savedBytes = new byte[2];
                    int count = 0;
                    // Needs both settings rows to have at least two entries, because the copy
                    // starts at length minus 2.
                    for (byte i = (byte) (GameScreen.settings[0].length - 2); i < GameScreen.settings[0].length; ++i) {
                        GameScreen.settings[1][i] = GameScreen.settings[0][i];
                        savedBytes[count++] = GameScreen.settings[1][i];
                    }
                    // The server is notified before the two bytes are written to the record store.
                    // When no entry differs, neither step happens.
                    Camera.getInstance().sendSetting(1);
                    Util.writeRecord("caidat", savedBytes);
                    return;
                }
                break;
            }
            case 16: {
                // Hides the notice and closes the panel, then asks Camera to change map to the
                // value in column 2 of the focused map node. It sets canEnter, so a later action 0
                // clears that flag.
                GameCanvas.hideNotice();
                perform(GameScreen.getInstance().cmdClosePanel.action, -1);
                Camera.getInstance().changeMap(1, GameScreen.getInstance().mapNodes[GameScreen.getInstance().focusedNode][2]);
                GameScreen.getInstance().canEnter = true;
                GameCanvas.clearInputState();
                GameScreen.getInstance().centerCommand = null;
            }

            return;

            case 17: {
                try {
                    GameCanvas.hideNotice();
                    // Asks the platform to open the text in MessageHandler.pendingText and then
                    // exits the MIDlet. Any exception, including ConnectionNotFoundException from
                    // platformRequest, only prints a marker and leaves the game running.
                    GameMidlet.midlet.platformRequest(MessageHandler.pendingText);
                    GameMidlet.midlet.exit();
                    return;
                } catch (Exception ex) {
                    System.out.println("link_Message");
                    return;
                }
            }
            case 20: {
                // Logs out only when the login screen is not already current; the notice is hidden
                // either way.
                if (GameCanvas.currentScreen != LoginScreen.getInstance()) {
                    LoginScreen.logout();
                }
                GameCanvas.hideNotice();
                return;
            }
            case 21: {
                GameCanvas.overlay = null;
                // Actions 21 and 22 both clear the overlay and send slot request 2. They differ
                // only in the second value: 0 for action 21 and -1 for action 22.
                Camera.getInstance().sendSlot(2, 0, -1);
                return;
            }
            case 22: {
                GameCanvas.overlay = null;
                Camera.getInstance().sendSlot(2, -1, -1);
                return;
            }
            case 25: {
                // Shop opening, shared by actions 25, 27, 29, 30 and 31; only the shop number
                // changes (3, 5, 4, 2 and 6). A missing or empty inventory and a null shop list
                // are each requested, the shop list with the NPC template from arg. The shop opens
                // only when neither was missing; otherwise this call shows just a wait notice.
                final int npcTemplate = arg;
                boolean missing = false;
                if (Character.getInstance().inventory == null || Character.getInstance().inventory.length == 0) {
                    Camera.getInstance().sendItemRequest(0, -1, -1);
                    missing = true;
                }
                if (GameScreen.getInstance().shopItems == null) {
                    Camera.getInstance().sendItemRequest(3, npcTemplate, 0);
                    missing = true;
                }
                if (missing) {
                    GameCanvas.showNotice(GameResources.waitLabel);
                    return;
                }
                GameScreen.getInstance().openShop(3);
                return;
            }
            case 26: {
                // Opens inventory view 12 and puts the repair-all command on the left soft key;
                // action 28 does the same.
                GameScreen.getInstance().openInventory((byte) 12);
                GameScreen.getInstance().leftCommand = GameScreen.getInstance().cmdRepairAll;
                return;
            }
            case 27: {
                // Same flow as action 25, using shop number 5.
                final int npcTemplate = arg;
                boolean missing = false;
                if (Character.getInstance().inventory == null || Character.getInstance().inventory.length == 0) {
                    Camera.getInstance().sendItemRequest(0, -1, -1);
                    missing = true;
                }
                if (GameScreen.getInstance().shopItems == null) {
                    Camera.getInstance().sendItemRequest(5, npcTemplate, 0);
                    missing = true;
                }
                if (missing) {
                    GameCanvas.showNotice(GameResources.waitLabel);
                    return;
                }
                GameScreen.getInstance().openShop(5);
                return;
            }
            case 28: {
                GameScreen.getInstance().openInventory((byte) 12);
                GameScreen.getInstance().leftCommand = GameScreen.getInstance().cmdRepairAll;
                return;
            }
            case 29: {
                // Same flow as action 25, using shop number 4.
                final int npcTemplate = arg;
                boolean missing = false;
                if (Character.getInstance().inventory == null || Character.getInstance().inventory.length == 0) {
                    Camera.getInstance().sendItemRequest(0, -1, -1);
                    missing = true;
                }
                if (GameScreen.getInstance().shopItems == null) {
                    Camera.getInstance().sendItemRequest(4, npcTemplate, 0);
                    missing = true;
                }
                if (missing) {
                    GameCanvas.showNotice(GameResources.waitLabel);
                    return;
                }
                GameScreen.getInstance().openShop(4);
                return;
            }
            case 30: {
                // Same flow as action 25, using shop number 2.
                final int npcTemplate = arg;
                boolean missing = false;
                if (Character.getInstance().inventory == null || Character.getInstance().inventory.length == 0) {
                    Camera.getInstance().sendItemRequest(0, -1, -1);
                    missing = true;
                }
                if (GameScreen.getInstance().shopItems == null) {
                    Camera.getInstance().sendItemRequest(2, npcTemplate, 0);
                    missing = true;
                }
                if (missing) {
                    GameCanvas.showNotice(GameResources.waitLabel);
                    return;
                }
                GameScreen.getInstance().openShop(2);
                return;
            }
            case 31: {
                // Same flow as action 25, using shop number 6.
                final int npcTemplate = arg;
                boolean missing = false;
                if (Character.getInstance().inventory == null || Character.getInstance().inventory.length == 0) {
                    Camera.getInstance().sendItemRequest(0, -1, -1);
                    missing = true;
                }
                if (GameScreen.getInstance().shopItems == null) {
                    Camera.getInstance().sendItemRequest(6, npcTemplate, 0);
                    missing = true;
                }
                if (missing) {
                    GameCanvas.showNotice(GameResources.waitLabel);
                    return;
                }
                GameScreen.getInstance().openShop(6);
                return;
            }
            case 32: {
                GameScreen.getInstance().initGuildForm();
                return;
            }
            case 33: {
                final int templateId = arg;
                // A null skill list means it has not been fetched yet, so query 3 is sent with the
                // template id. An empty list makes the NPC with that template show a speech bubble
                // instead of the study menu.
                if (GameScreen.learnableSkills == null) {
                    Camera.getInstance().sendQuery(3, templateId);
                    return;
                }
                if (GameScreen.learnableSkills.length == 0) {
                    final int npcIndex = Npc.indexOfTemplate(templateId);
                    TileMap.getInstance().npcs[npcIndex].bubble = new ChatBubble(0, npcIndex, "Ta không còn gì để dạy cho ngươi nữa");
                    return;
                }
                GameScreen.getInstance().openStudyMenu();
                return;
            }
            case 34: {
                // Answers yes, clears the left and right soft keys, then advances the dialog
                // through action 36.
                Camera.getInstance().answerQuestion((byte) arg, true);
                GameScreen.getInstance().leftCommand = null;
                GameScreen.getInstance().rightCommand = null;
                perform(36, -1);
                return;
            }
            case 35: {
                // Answers no, shows a fixed bubble over the player, drops the dialog list, and
                // sets the bubble timer to 10 before closing the panel. Action 36 needs a non-null
                // dialog list, so it must not run again until a new list exists.
                Camera.getInstance().answerQuestion((byte) arg, false);
                ChatBubble.show(Character.getInstance().ownerId, "Tại hạ đang bận lắm...");
                GameScreen.dialogs = null;
                Character.getInstance().chatBubble.timer = 10;
                perform(GameScreen.getInstance().cmdClosePanel.action, -1);
                return;
            }
            case 36: {
                // Advances a queued dialog. With one entry left, the targeted NPC's state is set
                // to -1, sendActionTo gets 13, the list is emptied and nulled, and the panel
                // closes. Otherwise the head entry is removed. A head of type 2 first sends 11,
                // clears the soft keys and sets screen state 1000. With three bubbles, two presses
                // reach the last one and a third ends the dialog.
                if (GameScreen.dialogs.size() == 1) {
                    // The NPC is found through the entry at ListEntry.targetIndex, whose
                    // entityIndex indexes the tile map's NPC array.
                    Npc.setState(TileMap.getInstance().npcs[((ListEntry) ListEntry.entries.elementAt(ListEntry.targetIndex)).entityIndex].templateId, -1);
                    Camera.getInstance().sendActionTo(13, -1, -1);
                    GameScreen.dialogs.removeAllElements();
                    GameScreen.dialogs = null;
                    perform(GameScreen.getInstance().cmdClosePanel.action, -1);
                    return;
                }
                final ChatBubble chatBubble = (ChatBubble) GameScreen.dialogs.firstElement();
                if (chatBubble.type == 2) {
                    Camera.getInstance().sendActionTo(11, -1, -1);
                    GameScreen.getInstance().centerCommand = null;
                    GameScreen.getInstance().leftCommand = null;
                    GameScreen.getInstance().rightCommand = null;
                    GameScreen.getInstance().screenState = 1000;
                }
                GameScreen.dialogs.removeElementAt(0);
                GameCanvas.clearInputState();
                return;
            }
            case 38: {
                LoginScreen.getInstance().submitLogin();
                return;
            }
            case 39: {
                // Flips the remember flag in whichever direction it currently stands.
                if (LoginScreen.getInstance().rememberChecked) {
                    LoginScreen.getInstance().rememberChecked = false;
                    return;
                }
                LoginScreen.getInstance().rememberChecked = true;
                return;
            }
            case 40: {
                // In forgot mode, passwordField holds the account name that action 57 copied in;
                // an empty field does nothing. After the recovery request, both fields are cleared
                // and then refilled from the stored account and password records, as in action 55.
                if (LoginScreen.getInstance().passwordField.getText().trim().length() == 0) {
                    return;
                }
                GameCanvas.showNotice("Xin chờ");
                LoginScreen.getInstance().isForgotMode = false;
                LoginScreen.getInstance().recoverPassword(LoginScreen.getInstance().passwordField.getText());
                LoginScreen.getInstance().passwordField.setText("");
                LoginScreen.getInstance().nameField.setText("");
                LoginScreen.getInstance().passwordField.setMode(2);
                LoginScreen.getInstance().nameField.setText(Util.readString("nkl_onac"));
                LoginScreen.getInstance().passwordField.setText(Util.readString("nkl_onpass"));
                return;
            }
            case 41: {
                GameCanvas.showNotice("Xin chờ");
                LoginScreen.getInstance().changePassword();
                return;
            }
            case 42: {
                LoginScreen.getInstance().register();
                return;
            }
            case 43: {
                LoginScreen.getInstance().showMenu();
                return;
            }
            case 44: {
                // Builds a confirmation that names the character at selectedIndex in
                // MessageHandler.characters; its button runs action 45.
                GameCanvas.showPromptWithButton(new StringBuffer().append("Bạn có chắc muốn xóa nhân vật '").append(((Character) MessageHandler.characters.elementAt(LoginScreen.getInstance().selectedIndex)).name).append("' hay không?").toString(), new Command2(0, 45, -1));
                return;
            }
            case 45: {
                GameCanvas.showNotice(GameResources.waitLabel);
                // Actions 45, 47, 48 and 49 send account request types 2, 3, 0 and 4 with an empty
                // name and -1 for each number. Only action 46, type 1, fills these values in.
                Camera.getInstance().sendAccount(2, "", -1, -1, -1);
                return;
            }
            case 46: {
                // An empty character name only shows a prompt. Otherwise the name, gender, the
                // avatar indexed by gender and the class id indexed by classIndex are sent.
                if (LoginScreen.getInstance().characterNameField.getText().length() == 0) {
                    GameCanvas.showPrompt("Vui lòng nhập đầy đủ thông tin");
                    return;
                }
                GameCanvas.showNotice(GameResources.waitLabel);
                Camera.getInstance().sendAccount(1, LoginScreen.getInstance().characterNameField.getText(), LoginScreen.gender, LoginScreen.avatarIds[LoginScreen.gender], LoginScreen.classIds[LoginScreen.classIndex]);
                return;
            }
            case 47: {
                GameCanvas.showNotice(GameResources.waitLabel);
                Camera.getInstance().sendAccount(3, "", -1, -1, -1);
                return;
            }
            case 48: {
                // Sets canEnter and clears the login mode. After sending the request, it copies
                // the chosen character's name, class, four sprites and gender into the player
                // singleton, and stores the slot index in partyRole.
                GameScreen.getInstance().canEnter = true;
                LoginScreen.getInstance().mode = -1;
                GameCanvas.showNotice(GameResources.waitLabel);
                Camera.getInstance().sendAccount(0, "", -1, -1, -1);
                final Character character = (Character) MessageHandler.characters.elementAt(LoginScreen.getInstance().selectedIndex);
                Character.getInstance().name = character.name;
                Character.getInstance().classId = character.classId;
                Character.getInstance().bodySprite = character.bodySprite;
                Character.getInstance().armorSprite = character.armorSprite;
                Character.getInstance().hairSprite = character.hairSprite;
                Character.getInstance().overlaySprite = character.overlaySprite;
                Character.getInstance().gender = character.gender;
                Character.getInstance().partyRole = LoginScreen.getInstance().selectedIndex;
                return;
            }
            case 49: {
                GameCanvas.showNotice(GameResources.waitLabel);
                Camera.getInstance().sendAccount(4, "", -1, -1, -1);
                return;
            }
            case 50: {
                LoginScreen.getInstance().showServerList();
                return;
            }
            case 51: {
                LoginScreen.getInstance().mode = 2;
                // Actions 51 and 64 are identical: they set mode 2 and select the slot at the
                // current index.
                LoginScreen.getInstance().selectSlot(LoginScreen.getInstance().selectedIndex);
                return;
            }
            case 52: {
                // The list selection is reset to 0 before the default server list is loaded.
                ListPanel.selected = 0;
                GameCanvas.showNotice(GameResources.waitLabel);
                LoginScreen.getInstance().loadDefaultServers();
                return;
            }
            case 53: {
                // Connects using the label and itemId of the highlighted ListPanel row. It then
                // sends the typed name, the password and GameMidlet.version, and saves the
                // credentials after the login is sent.
                LoginScreen.connect(((ItemCard) ListPanel.items.elementAt(ListPanel.selected)).label, ((ItemCard) ListPanel.items.elementAt(ListPanel.selected)).itemId);
                Camera.getInstance().sendLogin(LoginScreen.getInstance().nameField.getText(), LoginScreen.getInstance().passwordField.getText(), GameMidlet.version);
                LoginScreen.getInstance().saveCredentials();
                // Resets the entry target index to 0 and turns on the focus marker for the new
                // session.
                ListEntry.targetIndex = 0;
                Particle.showFocus = true;
                return;
            }
            case 54: {
                LoginScreen.logout();
                return;
            }
            case 55: {
                // Returns the form to plain login. It reloads the stored account and password,
                // clears all three mode flags, focuses the name field with selectedIndex 0, and
                // makes that field's command the right soft key.
                LoginScreen.getInstance().passwordField.setMode(2);
                LoginScreen.getInstance().nameField.setText(Util.readString("nkl_onac"));
                LoginScreen.getInstance().passwordField.setText(Util.readString("nkl_onpass"));
                LoginScreen.getInstance().isChangePasswordMode = false;
                LoginScreen.getInstance().isRegisterMode = false;
                LoginScreen.getInstance().isForgotMode = false;
                LoginScreen.getInstance().confirmField.focused = false;
                LoginScreen.getInstance().passwordField.focused = false;
                LoginScreen.getInstance().nameField.focused = true;
                LoginScreen.getInstance().selectedIndex = 0;
                LoginScreen.getInstance().rightCommand = LoginScreen.getInstance().nameField.command;
                return;
            }
            case 56: {
                // Register mode keeps the typed account name but clears the password. It turns off
                // the other two modes and focuses the name field.
                LoginScreen.getInstance().passwordField.setText("");
                LoginScreen.getInstance().isRegisterMode = true;
                LoginScreen.getInstance().isForgotMode = false;
                LoginScreen.getInstance().isChangePasswordMode = false;
                LoginScreen.getInstance().confirmField.focused = false;
                LoginScreen.getInstance().passwordField.focused = false;
                LoginScreen.getInstance().nameField.focused = true;
                LoginScreen.getInstance().selectedIndex = 0;
                LoginScreen.getInstance().rightCommand = LoginScreen.getInstance().nameField.command;
                return;
            }
            case 57: {
                LoginScreen.getInstance().isRegisterMode = false;
                // Forgot mode reuses passwordField for the account name. It copies the name in,
                // switches the field to mode 3, focuses it with selectedIndex 1, and gives the
                // right soft key to that field's command.
                LoginScreen.getInstance().isForgotMode = true;
                LoginScreen.getInstance().passwordField.focused = true;
                LoginScreen.getInstance().selectedIndex = 1;
                LoginScreen.getInstance().nameField.focused = false;
                LoginScreen.getInstance().confirmField.focused = false;
                LoginScreen.getInstance().rightCommand = LoginScreen.getInstance().passwordField.command;
                LoginScreen.getInstance().passwordField.setText(LoginScreen.getInstance().nameField.getText());
                LoginScreen.getInstance().passwordField.setMode(3);
                return;
            }
            case 58: {
                // Change-password mode focuses the confirm field with selectedIndex 2, clears it,
                // and sets both passwordField and confirmField to mode 2.
                LoginScreen.getInstance().isRegisterMode = false;
                LoginScreen.getInstance().isForgotMode = false;
                LoginScreen.getInstance().isChangePasswordMode = true;
                LoginScreen.getInstance().passwordField.focused = false;
                LoginScreen.getInstance().nameField.focused = false;
                LoginScreen.getInstance().confirmField.focused = true;
                LoginScreen.getInstance().rightCommand = LoginScreen.getInstance().passwordField.command;
                LoginScreen.getInstance().passwordField.setText(LoginScreen.getInstance().passwordField.getText());
                LoginScreen.getInstance().passwordField.setMode(2);
                LoginScreen.getInstance().confirmField.setText("");
                LoginScreen.getInstance().confirmField.setMode(2);
                LoginScreen.getInstance().selectedIndex = 2;
                return;
            }
            case 59: {
                // Falls back to the default servers when loadServers returns false. It then
                // connects to the first entry in servers and sends the platform, client id and
                // client key. At least one server must exist after loading, since entry 0 is read
                // directly.
                if (!LoginScreen.getInstance().loadServers()) {
                    LoginScreen.getInstance().loadDefaultServers();
                }
                LoginScreen.getInstance().selectedIndex = 0;
                LoginScreen.getInstance();
                LoginScreen.connect(((ItemCard) LoginScreen.getInstance().servers.elementAt(0)).label, ((ItemCard) LoginScreen.getInstance().servers.elementAt(0)).itemId);
                Camera.getInstance().sendLoginInfo(GameMidlet.platform, 1, GameMidlet.clientId, GameMidlet.clientKey);
                return;
            }
            case 60: {
                try {
                    // Opens a fixed address through the platform and exits. If the platform cannot
                    // handle the request, the stack trace is printed and the game keeps running.
                    GameCanvas.hideNotice();
                    GameMidlet.midlet.platformRequest("http://forum.example/diendan");
                    GameMidlet.midlet.exit();
                    return;
                } catch (ConnectionNotFoundException ex) {
                    ex.printStackTrace();
                    return;
                }
            }
            case 61: {
                // Only asks for confirmation; the exit itself happens in action 62, which the
                // button runs.
                GameCanvas.showPromptWithButton(GameResources.exitConfirmText, new Command2(0, 62, -1));
                return;
            }
            case 62: {
                GameMidlet.midlet.exit();
                return;
            }
            case 63: {
                GameCanvas.showNotice(GameResources.waitLabel);
                // Sends the highlighted zone id and keeps it in GameCanvas.zoneId. It also
                // requests the inventory when none is loaded.
                Camera.getInstance().selectZone(((ItemCard) ListPanel.items.elementAt(ListPanel.selected)).itemId);
                GameCanvas.zoneId = ((ItemCard) ListPanel.items.elementAt(ListPanel.selected)).itemId;
                if (Character.getInstance().inventory == null || Character.getInstance().inventory.length == 0) {
                    Camera.getInstance().sendItemRequest(0, -1, -1);
                    return;
                }
                break;
            }
            case 64: {
                LoginScreen.getInstance().mode = 2;
                LoginScreen.getInstance().selectSlot(LoginScreen.getInstance().selectedIndex);
                return;
            }
            case 65: {
                // Sends arg with the text typed in the shared input prompt, then clears input
                // state and hides the notice.
                Camera.getInstance().sendInputText(arg, GameCanvas.inputPrompt.input.getText());
                GameCanvas.clearInputState();
                GameCanvas.hideNotice();
                return;
            }
            case 66: {
                GameScreen.getInstance().showMainMenu();
                return;
            }
            case 67: {
                GameScreen.getInstance().canEnter = true;
                // Unlike action 16, this changes map through GameScreen rather than
                // Camera.changeMap, and it does not close the panel first.
                GameScreen.getInstance().changeMap(GameScreen.getInstance().mapNodes[GameScreen.getInstance().focusedNode][2]);
                return;
            }
            case 68: {
                // Closes the open panel after undoing state tied to it. A trade state above 0 on
                // screen 6 is reset to 0 and reported with trade action 4. Unsaved allocations on
                // screen 0, tab 1, are reset. The shop list on screen 100 is dropped, so the next
                // shop action requests it again.
                if (GameScreen.getInstance().screenState == 6 && GameScreen.getInstance().myTradeState > 0) {
                    GameScreen.getInstance().myTradeState = 0;
                    Camera.getInstance().sendTradeAction(4);
                }
                if (GameScreen.getInstance().screenState == 0) {
                    if (GameScreen.getInstance().tabIndex == 1) {
                        GameScreen.getInstance().resetAllocations();
                    }
                }
                if (GameScreen.getInstance().screenState == 100) {
                    GameScreen.getInstance().shopItems = null;
                }
                if (GameScreen.getInstance().rankingList != null) {
                    GameScreen.getInstance().rankingList = null;
                }
                // The reset below matches action 6. It also hides the stat tooltip and turns
                // minimap mode 2 back into 1.
                SkillSlot.emptyMark = -1;
                GameScreen.getInstance().currentValue = -1;
                GameScreen.getInstance().tabIndex = 0;
                GameScreen.getInstance().cellSize = 0;
                GameScreen.getInstance().screenState = -1;
                GameScreen.getInstance().centerCommand = null;
                GameScreen.getInstance().rightCommand = null;
                GameScreen.getInstance().leftCommand = null;
                if (!GameCanvas.hasPointerEvents) {
                    GameScreen.getInstance().leftCommand = GameScreen.getInstance().cmdMainMenu;
                }
                GameScreen.getInstance().statTooltipVisible = false;
                if (TileMap.minimapMode == 2) {
                    TileMap.minimapMode = 1;
                }
                GameCanvas.clearInputState();
                return;
            }
            case 69: {
                // Screen 13 pays with currency 1 and every other screen with currency 0. The popup
                // opens with the quantity field set to 1 and its center key set to action 70.
                if (GameScreen.getInstance().screenState == 13) {
                    GameScreen.getInstance().currencyType = 1;
                } else {
                    GameScreen.getInstance().currencyType = 0;
                }
                GameScreen.getInstance().popupOpen = true;
                GameScreen.getInstance().popupSelection = 1;
                GameScreen.getInstance().quantityInput.focused = true;
                GameScreen.getInstance().quantityInput.setText("1");
                GameScreen.getInstance().centerCommand = new Command2(0, 70, -1);
                GameScreen.getInstance().leftCommand = GameScreen.getInstance().cmdCancelQuantity;
                GameScreen.getInstance().rightCommand = GameScreen.getInstance().quantityInput.command;
                return;
            }
            case 70: {
                // Checks that the quantity is present and numeric, then compares quantity times
                // the unit price in the chosen currency with the balance. For example, 3 items at
                // 40 cost 120, so a balance of 100 is refused. Screen 13 reads the cash-shop list
                // and sends an enhance request.
                if (GameScreen.getInstance().quantityInput.getText().trim().length() == 0) {
                    GameCanvas.showPrompt("Bạn chưa nhập số");
                    return;
                }
                ItemCard itemCard = null;
                if (GameScreen.getInstance().screenState == 13) {
                    itemCard = GameScreen.getInstance().cashShopItems[GameScreen.getInstance().selection];
                } else {
                    itemCard = GameScreen.getInstance().shopItems[GameScreen.getInstance().selection];
                }
                try {
                    GameScreen.getInstance().quantity = Integer.parseInt(GameScreen.getInstance().quantityInput.getText());
                } catch (Exception ex) {
                    GameCanvas.showPrompt("Bạn phải nhập số");
                    return;
                }
                if (Character.getInstance().currencies[GameScreen.getInstance().currencyType] < GameScreen.getInstance().quantity * itemCard.prices[GameScreen.getInstance().currencyType]) {
                    GameCanvas.showPrompt("Số tiền của bạn không đủ");
                    return;
                }
                if (GameScreen.getInstance().screenState != 13) {
                    // Other screens map currentValue 3, 1 and 5 to shop kinds 0, 1 and 3, and any
                    // other value to 2. The purchase carries the targeted NPC's template.
                    int shopKind = 2;
                    if (GameScreen.getInstance().currentValue == 3) {
                        shopKind = 0;
                    } else if (GameScreen.getInstance().currentValue == 1) {
                        shopKind = 1;
                    } else if (GameScreen.getInstance().currentValue == 5) {
                        shopKind = 3;
                    }
                    Camera.getInstance().sendPurchase(shopKind, itemCard.itemId, GameScreen.getInstance().currencyType, GameScreen.getInstance().quantity, TileMap.getInstance().npcs[((ListEntry) ListEntry.entries.elementAt(ListEntry.targetIndex)).entityIndex].templateId);
                } else {
                    Camera.getInstance().sendEnhance(GameScreen.getInstance().selection, GameScreen.getInstance().quantity);
                }
                // On either path, the popup closes, the quantity returns to 1, and the shop soft
                // keys are restored.
                GameScreen.getInstance().popupOpen = false;
                GameScreen.getInstance().quantity = 1;
                GameScreen.getInstance().popupSelection = 0;
                GameScreen.getInstance();
                GameScreen.getInstance().rightCommand = GameScreen.getInstance().cmdClosePanel;
                GameScreen.getInstance().centerCommand = GameScreen.getInstance().cmdBuy;
                GameScreen.getInstance().leftCommand = null;
                return;
            }
            case 71: {
                // Buys without the popup, using the stored quantity and currency. CurrentValue 3
                // maps to kind 0, 1 maps to kind 1, and any other value maps to 2.
                int shopKind = 2;
                if (GameScreen.getInstance().currentValue == 3) {
                    shopKind = 0;
                } else if (GameScreen.getInstance().currentValue == 1) {
                    shopKind = 1;
                }
                Camera.getInstance().sendPurchase(shopKind, GameScreen.getInstance().shopItems[GameScreen.getInstance().selection].itemId, GameScreen.getInstance().currencyType, GameScreen.getInstance().quantity, TileMap.getInstance().npcs[((ListEntry) ListEntry.entries.elementAt(ListEntry.targetIndex)).entityIndex].templateId);
                GameScreen.getInstance().rightCommand = GameScreen.getInstance().cmdClosePanel;
                GameScreen.getInstance().leftCommand = null;
                return;
            }
            case 72: {
                // Cancels the quantity popup, resetting the quantity to 1, the currency to 0 and
                // the popup row to 1.
                GameScreen.getInstance().popupOpen = false;
                GameScreen.getInstance().quantity = 1;
                GameScreen.getInstance().currencyType = 0;
                GameScreen.getInstance().popupSelection = 1;
                GameScreen.getInstance();
                GameScreen.getInstance().leftCommand = null;
                GameScreen.getInstance().rightCommand = GameScreen.getInstance().cmdClosePanel;
                GameScreen.getInstance().centerCommand = GameScreen.getInstance().cmdBuy;
                return;
            }
            case 73: {
                // Stackable items (kind 8) with more than one unit ask for an amount, which action
                // 74 handles; any other item sells one unit at once. Action 76 sells one unit
                // without this check.
                if (Character.getInstance().inventory[GameScreen.getInstance().selection].kind == 8 && Character.getInstance().inventory[GameScreen.getInstance().selection].amount > 1) {
                    GameCanvas.inputPrompt.input.setMode(3);
                    GameCanvas.inputPrompt.show("Nhập số lượng", new Command2(0, 74, -1), 1);
                    GameCanvas.overlay = GameCanvas.inputPrompt;
                    return;
                }
                Camera.getInstance().sellItem(GameScreen.getInstance().selection, 1);
                GameCanvas.hideNotice();
                return;
            }
            case 74: {
                // Rejects empty or non-numeric text and any amount above the stack, such as 7 from
                // a stack of 5. Otherwise it sells the parsed amount from the selected slot.
                if (GameCanvas.inputPrompt.input.getText().trim().compareTo("") == 0) {
                    GameCanvas.showPrompt("Bạn chưa nhập số");
                    return;
                }
                int amount = 0;
                try {
                    amount = Integer.parseInt(GameCanvas.inputPrompt.input.getText().trim());
                } catch (Exception ex) {
                    GameCanvas.showPrompt("Bạn phải nhập số");
                    return;
                }
                if (amount > Character.getInstance().inventory[GameScreen.getInstance().selection].amount) {
                    GameCanvas.showPrompt("Số lượng bán lớn hơn số lượng vật phẩm hiện có");
                    return;
                }
                Camera.getInstance().sellItem(GameScreen.getInstance().selection, amount);
                GameCanvas.hideNotice();
                return;
            }
            case 75: {
                try {
                    // Sells whatever number parses from the prompt, with no stack check; a parse
                    // failure only shows a prompt.
                    Camera.getInstance().sellItem(GameScreen.getInstance().selection, Integer.parseInt(GameCanvas.inputPrompt.input.getText()));
                } catch (Exception ex) {
                    GameCanvas.showPrompt("Bạn phải nhập số");
                    return;
                }
                GameCanvas.hideNotice();
                return;
            }
            case 76: {
                Camera.getInstance().sellItem(GameScreen.getInstance().selection, 1);
                GameCanvas.hideNotice();
                return;
            }
            case 77: {
                // Confirms the drop with option 0 and then resets all Drop state; option 1 in
                // action 78 skips that reset.
                GameScreen.getInstance().confirmDrop(0);
                Drop.resetAll();
                return;
            }
            case 78: {
                GameScreen.getInstance().confirmDrop(1);
                return;
            }
            case 79: {
                Camera.getInstance().sendItemSelect(1, GameScreen.getInstance().selection);
                GameCanvas.showNotice(GameResources.waitLabel);
                return;
            }
            case 80: {
                // Withdraws from storage. Stackable entries with more than one unit go through the
                // amount prompt, whose text is preset to 1 and handled by action 81. Other entries
                // are marked hidden locally and requested at once. The storage index adds 40 per
                // tab, so selection 3 on tab 2 sends 83.
                if (GameScreen.getInstance().shopItems[GameScreen.getInstance().selection].kind == 8 && GameScreen.getInstance().shopItems[GameScreen.getInstance().selection].amount > 1) {
                    GameCanvas.inputPrompt.input.setText("1");
                    GameCanvas.inputPrompt.input.maxLength = 1;
                    GameCanvas.inputPrompt.show("Nhập số lượng", new Command2(0, 81, -1), 1);
                    GameCanvas.overlay = GameCanvas.inputPrompt;
                    return;
                }
                GameScreen.getInstance().shopItems[GameScreen.getInstance().selection].hidden = true;
                Camera.getInstance().moveStorageItem(6, GameScreen.getInstance().selection + GameScreen.getInstance().tabIndex * 40, 1);
                GameCanvas.showNotice(GameResources.waitLabel);
                return;
            }
            case 81: {
                // Same checks as action 74. Empty or excessive amounts return to the withdraw
                // command, and a valid amount is moved from the tab-offset index.
                if (GameCanvas.inputPrompt.input.getText().trim().length() == 0) {
                    GameCanvas.showPromptRight("Bạn chưa nhập số lượng", GameScreen.getInstance().cmdWithdraw);
                    return;
                }
                int amount = 0;
                try {
                    amount = Integer.parseInt(GameCanvas.inputPrompt.input.getText());
                } catch (Exception ex) {
                    GameCanvas.showPrompt("Bạn phải nhập số");
                    return;
                }
                if (amount > GameScreen.getInstance().shopItems[GameScreen.getInstance().selection].amount) {
                    GameCanvas.showPromptRight("Số lượng nhập lớn hơn số lượng vật phẩm hiện có", GameScreen.getInstance().cmdWithdraw);
                    return;
                }
                GameScreen.getInstance().shopItems[GameScreen.getInstance().selection].hidden = true;
                Camera.getInstance().moveStorageItem(6, GameScreen.getInstance().selection + GameScreen.getInstance().tabIndex * 40, amount);
                GameCanvas.showNotice(GameResources.waitLabel);
                return;
            }
            case 82: {
                // Deposits mirror actions 80 and 81 from the inventory side. They use direction 0
                // and the plain inventory index, with no tab offset.
                if (Character.getInstance().inventory[GameScreen.getInstance().selection].kind == 8 && Character.getInstance().inventory[GameScreen.getInstance().selection].amount > 1) {
                    GameCanvas.inputPrompt.input.setText("1");
                    GameCanvas.inputPrompt.input.maxLength = 1;
                    GameCanvas.inputPrompt.show("Nhập số lượng", new Command2(0, 83, -1), 1);
                    GameCanvas.overlay = GameCanvas.inputPrompt;
                    return;
                }
                Character.getInstance().inventory[GameScreen.getInstance().selection].hidden = true;
                Camera.getInstance().moveStorageItem(0, GameScreen.getInstance().selection, 1);
                GameCanvas.showNotice(GameResources.waitLabel);
                return;
            }
            case 83: {
                // Failures about empty or excessive amounts return to the deposit command; a parse
                // failure shows a plain prompt.
                if (GameCanvas.inputPrompt.input.getText().trim().length() == 0) {
                    GameCanvas.showPromptRight("Bạn chưa nhập số lượng", GameScreen.getInstance().cmdDeposit);
                    return;
                }
                int amount = 0;
                try {
                    amount = Integer.parseInt(GameCanvas.inputPrompt.input.getText());
                } catch (Exception ex) {
                    GameCanvas.showPrompt("Bạn phải nhập số");
                    return;
                }
                if (amount > Character.getInstance().inventory[GameScreen.getInstance().selection].amount) {
                    GameCanvas.showPromptRight("Số lượng nhập lớn hơn số lượng vật phẩm hiện có", GameScreen.getInstance().cmdDeposit);
                    return;
                }
                Character.getInstance().inventory[GameScreen.getInstance().selection].hidden = true;
                Camera.getInstance().moveStorageItem(0, GameScreen.getInstance().selection, amount);
                GameCanvas.showNotice(GameResources.waitLabel);
                return;
            }
            case 84: {
                // Item ids 139 and 140 open skill-choice mode 22 instead of being used. When
                // skills exist, the left key offers 169 and the center key offers 192, carrying
                // the item's slot; both codes exceed 126, so execute hands them to GameScreen. Any
                // other item is used directly.
                if (Character.getInstance().inventory[GameScreen.getInstance().selection].itemId == 139 || Character.getInstance().inventory[GameScreen.getInstance().selection].itemId == 140) {
                    final int itemIndex = GameScreen.getInstance().selection;
                    GameScreen.getInstance().setMode(22, 0);
                    if (GameScreen.getInstance().skills.length > 0) {
                        GameScreen.getInstance().leftCommand = new Command2("Chi tiết", 169, -1);
                        GameScreen.getInstance().centerCommand = new Command2("Chọn", 192, itemIndex);
                        return;
                    }
                    return;
                } else {
                    Camera.getInstance().useItem(GameScreen.getInstance().selection, -1);
                    GameScreen.getInstance().centerCommand = null;
                    GameCanvas.showNotice(GameResources.waitLabel);
                    return;
                }
            }
            case 85: {
                // Both repair requests pass true as the second flag. Action 85 passes false first
                // and clears the center key; action 86 passes true first.
                GameScreen.getInstance().requestRepair(false, true);
                GameScreen.getInstance().centerCommand = null;
                return;
            }
            case 86: {
                GameScreen.getInstance().requestRepair(true, true);
                return;
            }
            case 87: {
                // Offering an item ignores a selection outside the inventory. It then follows the
                // same stack rule as selling, with action 88 collecting the amount.
                if (GameScreen.getInstance().selection < 0 || GameScreen.getInstance().selection >= Character.getInstance().inventory.length) {
                    return;
                }
                if (Character.getInstance().inventory[GameScreen.getInstance().selection].kind == 8 && Character.getInstance().inventory[GameScreen.getInstance().selection].amount > 1) {
                    GameCanvas.inputPrompt.input.setText("1");
                    GameCanvas.inputPrompt.input.maxLength = 1;
                    GameCanvas.inputPrompt.show("Nhập số lượng", new Command2(0, 88, -1), 1);
                    GameCanvas.overlay = GameCanvas.inputPrompt;
                    return;
                }
                Camera.getInstance().offerTradeItem(GameScreen.getInstance().selection, 1);
                return;
            }
            case 88: {
                // Failures about empty or excessive amounts return to the offer command. A valid
                // amount is offered and the prompt is hidden.
                if (GameCanvas.inputPrompt.input.getText().trim().length() == 0) {
                    GameCanvas.showPromptRight("Bạn chưa nhập số lượng", GameScreen.getInstance().cmdOfferItem);
                    return;
                }
                int amount = 0;
                try {
                    amount = Integer.parseInt(GameCanvas.inputPrompt.input.getText());
                } catch (Exception ex) {
                    GameCanvas.showPrompt("Bạn phải nhập số");
                    return;
                }
                if (amount > Character.getInstance().inventory[GameScreen.getInstance().selection].amount) {
                    GameCanvas.showPromptRight("Số lượng nhập lớn hơn số lượng vật phẩm hiện có", GameScreen.getInstance().cmdOfferItem);
                    return;
                }
                Camera.getInstance().offerTradeItem(GameScreen.getInstance().selection, amount);
                GameCanvas.hideNotice();
                return;
            }
            case 89: {
                Camera.getInstance().withdrawTradeItem(GameScreen.getInstance().selection);
                return;
            }
            case 90: {
                Camera.getInstance().confirmTrade();
                return;
            }
            case 91: {
                Camera.getInstance().cancelTrade();
                return;
            }
            case 92: {
                // Blank text is ignored. Tab 3 sends privately to the partner at the selected
                // child of chat tab 3 and records the message in that conversation; if tab 3 has
                // no children, nothing is sent but the input is still cleared. Other tabs post to
                // their own list and send with -1 as the recipient. Every message is prefixed with
                // the player's name and a colon.
                if (GameScreen.getInstance().chatInput.getText().trim().length() == 0) {
                    return;
                }
                if (GameScreen.getInstance().tabIndex == 3) {
                    if (GameScreen.getInstance().chatTabs[3].children.size() > 0) {
                        final TreeNode partner = (TreeNode) GameScreen.getInstance().chatTabs[3].children.elementAt(GameScreen.getInstance().selection);
                        GameScreen.getInstance().addPrivateMessage(Character.getInstance().name + ": " + GameScreen.getInstance().chatInput.getText(), partner.id, partner.label);
                        Camera.getInstance().sendChatTo(GameScreen.getInstance().tabIndex, partner.id, Character.getInstance().name + ": " + GameScreen.getInstance().chatInput.getText());
                    }
                } else {
                    GameScreen.getInstance().addChatMessage(GameScreen.getInstance().tabIndex, Character.getInstance().name + ": " + GameScreen.getInstance().chatInput.getText());
                    Camera.getInstance().sendChatTo(GameScreen.getInstance().tabIndex, -1, Character.getInstance().name + ": " + GameScreen.getInstance().chatInput.getText());
                }
                // The scroll position is clamped after the message has been added and before the
                // input is cleared.
                ScrollList.getInstance().clampScroll();
                GameScreen.getInstance().chatInput.setText("");
                return;
            }
            case 93: {
                GameScreen.getInstance();
                return;
            }
            case 94: {
                // Friend menu with three entries: details as action 95, the shared challenge
                // command, and delete as action 96.
                final Vector<Command2> menu = new Vector<Command2>();
                menu.addElement(new Command2("Chi tiết", 95, -1));
                menu.addElement(GameScreen.getInstance().cmdChallenge);
                menu.addElement(new Command2("Xóa", 96, -1));
                GameCanvas.menu.showMenu(menu, 0);
                return;
            }
            case 95: {
                GameScreen.getInstance().viewPlayerInfo();
                return;
            }
            case 96: {
                // Delete asks first. Action 97 reads the selected friend again, so the selection
                // must not change between the two steps.
                final TreeNode friend = (TreeNode) GameScreen.getInstance().friendLists[0].elementAt(GameScreen.getInstance().selection);
                GameCanvas.showPromptWithButton("Bạn có chắc muốn xóa " + friend.label + " ra khỏi danh sách bạn bè không?", new Command2(0, 97, -1));
                return;
            }
            case 97: {
                final TreeNode friend = (TreeNode) GameScreen.getInstance().friendLists[0].elementAt(GameScreen.getInstance().selection);
                GameCanvas.hideNotice();
                // Sends removal type 1 with the friend's id and parentId.
                Camera.getInstance().sendRemoveFriend(1, friend.id, friend.parentId);
                return;
            }
            case 98: {
                GameScreen.getInstance().startPrivateChat();
                return;
            }
            case 99: {
                GameScreen.getInstance();
                GameScreen.confirmJoinClan();
                return;
            }
            case 100: {
                GameScreen.getInstance().requestClanDetail();
                return;
            }
            case 101: {
                GameScreen.getInstance();
                GameScreen.showMemberMenu();
                return;
            }
            case 102: {
                GameScreen.getInstance();
                GameScreen.showClanMenu();
                return;
            }
            case 103: {
                // Friend-request answer 0; action 104 sends 1.
                GameScreen.getInstance().answerFriendRequest(0);
                return;
            }
            case 104: {
                GameScreen.getInstance().answerFriendRequest(1);
                return;
            }
            case 105: {
                GameScreen.getInstance().openQuest();
                return;
            }
            case 106: {
                GameScreen.getInstance();
                GameScreen.confirmDeleteQuest();
                return;
            }
            case 107: {
                // Only when the two potentialPoints entries differ are per-stat differences
                // computed over five allocation rows. The differences are sent only if at least
                // one is positive: rows {12,10} and {5,5} give 2 and 0, so they are sent. Either
                // way, the panel then closes with the soft-key reset from action 68, without that
                // action's extra cleanup.
                if (GameScreen.getInstance().potentialPoints[0] != GameScreen.getInstance().potentialPoints[1]) {
                    final int[] deltas = new int[5];
                    boolean changed = false;
                    for (int length = deltas.length, i = 0; i < length; ++i) {
                        deltas[i] = GameScreen.getInstance().allocations[i][0] - GameScreen.getInstance().allocations[i][1];
                        if (deltas[i] > 0) {
                            changed = true;
                        }
                    }
                    if (changed) {
                        Camera.getInstance().sendAllocations(deltas);
                    }
                }
                GameScreen.getInstance().screenState = -1;
                GameScreen.getInstance().centerCommand = null;
                GameScreen.getInstance().rightCommand = null;
                GameScreen.getInstance().leftCommand = null;
                if (!GameCanvas.hasPointerEvents) {
                    GameScreen.getInstance().leftCommand = GameScreen.getInstance().cmdMainMenu;
                }
                GameCanvas.clearInputState();
                return;
            }
            case 108: {
                GameScreen.getInstance().resetAllocations();
                return;
            }
            case 109: {
                // Actions 109 and 110 show and hide the stat tooltip, swapping the center key
                // between the dismiss command and the info button.
                GameScreen.getInstance().statTooltipVisible = true;
                GameScreen.getInstance().centerCommand = GameScreen.getInstance().cmdDismiss;
                return;
            }
            case 110: {
                GameScreen.getInstance().statTooltipVisible = false;
                GameScreen.getInstance().centerCommand = GameScreen.getInstance().buttonInfo;
                return;
            }
            case 111: {
                GameScreen.getInstance().openInventory((byte) 0);
                return;
            }
            case 112: {
                GameCanvas.showNotice(GameResources.waitLabel);
                Camera.getInstance().requestPotential();
                return;
            }
            case 113: {
                final Vector<Command2> menu = new Vector<Command2>();
                menu.addElement(GameScreen.getInstance().cmdShortcut);
                menu.addElement(GameScreen.getInstance().cmdDrop);
                GameCanvas.menu.showMenu(menu, 0);
                return;
            }
            case 114: {
                SkillSlot.emptyMark = -1;
                // Offers six quick-slot keys, each running action 115 with arg 0 to 5; the
                // selection mark is cleared first.
                final Vector<Command2> menu = new Vector<Command2>();
                menu.addElement(new Command2("Phím số 1", 115, 0));
                menu.addElement(new Command2("Phím số 2", 115, 1));
                menu.addElement(new Command2("Phím số 3", 115, 2));
                menu.addElement(new Command2("Phím số 4", 115, 3));
                menu.addElement(new Command2("Phím số 5", 115, 4));
                menu.addElement(new Command2("Phím số 6", 115, 5));
                GameCanvas.menu.showMenu(menu, 0);
                return;
            }
            case 115: {
                final int key = arg;
                GameScreen.getInstance().assignSkillSlot(key);
                // The slot is assigned locally first. The selection is then sent offset by 50 on
                // tab 0 and unchanged on other tabs, so selection 4 sends 54 on tab 0 and 4
                // elsewhere.
                Camera.getInstance().sendQuickSlot(key, (GameScreen.getInstance().tabIndex == 0) ? (GameScreen.getInstance().selection + 50) : GameScreen.getInstance().selection);
                return;
            }
            case 116: {
                // Sends query 0, calls setMode(0, 2), keeps the shortcut command on the left, and
                // makes the center key run action 117.
                Camera.getInstance().sendQuery(0, -1);
                GameScreen.getInstance().setMode(0, 2);
                GameScreen.getInstance().leftCommand = GameScreen.getInstance().cmdShortcut;
                GameScreen.getInstance().centerCommand = new Command2(-1, 117, -1);
                return;
            }
            case 117: {
                // Toggles SkillSlot.emptyMark between -1 and the selected index, narrowed to a
                // byte. When the selection is -1, the mark is left as it is.
                if (GameScreen.getInstance().selection != -1) {
                    if (SkillSlot.emptyMark == -1) {
                        SkillSlot.emptyMark = (byte) GameScreen.getInstance().selection;
                        return;
                    }
                    SkillSlot.emptyMark = -1;
                    return;
                } else {
                    break;
                }
            }
            case 118: {
                // Sends action 2 and shows the waiting notice.
                Camera.getInstance().sendActionTo(2, -1, -1);
                GameCanvas.showNotice("Xin chờ");
                return;
            }
            case 119: {
                // Turning toggle 6 on closes the panel through execute; turning it off in action
                // 120 sets the player state to 3 instead.
                Camera.getInstance().sendToggle(6, true);
                execute(GameScreen.getInstance().cmdClosePanel);
                return;
            }
            case 120: {
                Camera.getInstance().sendToggle(6, false);
                Character.getInstance().state = 3;
                return;
            }
            case 121: {
                GameScreen.getInstance().confirmSelection();
                return;
            }
            case 122: {
                GameScreen.getInstance().handlePaymentOption();
                return;
            }
            case 123: {
                // Both card fields must be non-empty. The card type comes from the second line of
                // the selected top-up option. After sending, the popup closes and both inputs are
                // set to null, so they must be created again before this action can run again;
                // action 124 does the same reset without sending.
                if (GameScreen.getInstance().cardSerialInput.getText().length() == 0 || GameScreen.getInstance().cardCodeInput.getText().length() == 0) {
                    GameCanvas.showPrompt("Thông tin chưa đầy đủ");
                    return;
                }
                final ChatBubble card = (ChatBubble) GameScreen.topUpOptions.elementAt(GameScreen.getInstance().selection);
                Camera.getInstance().sendCard(card.lines[1], GameScreen.getInstance().cardCodeInput.getText(), GameScreen.getInstance().cardSerialInput.getText());
                GameScreen.getInstance().popupOpen = false;
                GameScreen.getInstance().centerCommand = GameScreen.getInstance().cmdTopUp;
                GameScreen.getInstance().rightCommand = GameScreen.getInstance().cmdClosePanel;
                GameScreen.getInstance().leftCommand = null;
                GameScreen.getInstance().cardSerialInput = null;
                GameScreen.getInstance().cardCodeInput = null;
                return;
            }
            case 124: {
                GameScreen.getInstance().popupOpen = false;
                GameScreen.getInstance().centerCommand = GameScreen.getInstance().cmdTopUp;
                GameScreen.getInstance().rightCommand = GameScreen.getInstance().cmdClosePanel;
                GameScreen.getInstance().leftCommand = null;
                GameScreen.getInstance().cardSerialInput = null;
                GameScreen.getInstance().cardCodeInput = null;
                return;
            }
            case 125: {
                // Sends quest action 5 for the selected quest, then picks a new selection among
                // size minus 1 entries: the entry above when there is one, otherwise index size
                // minus 2. With 3 quests, selection 0 becomes 1 and selection 2 becomes 1. With a
                // single quest, the selection becomes -1.
                GameCanvas.hideNotice();
                if (GameScreen.getInstance().selection >= 0 && GameScreen.getInstance().selection < GameScreen.quests.size()) {
                    Camera.getInstance().sendQuestAction(5, ((Message) GameScreen.quests.elementAt(GameScreen.getInstance().selection)).questId);
                    GameScreen.getInstance().centerCommand = null;
                    GameScreen.getInstance().leftCommand = null;
                    if (GameScreen.quests.size() - 1 > 0) {
                        if (GameScreen.getInstance().selection - 1 >= 0 && GameScreen.getInstance().selection - 1 < GameScreen.quests.size() - 1) {
                            --GameScreen.getInstance().selection;
                        } else {
                            GameScreen.getInstance().selection = GameScreen.quests.size() - 2;
                        }
                        // The soft keys follow the newly selected quest: delete unless its value
                        // is 2, and select unless it is wrapped.
                        if (((Message) GameScreen.quests.elementAt(GameScreen.getInstance().selection)).value != 2) {
                            GameScreen.getInstance().leftCommand = GameScreen.getInstance().cmdDeleteQuest;
                        }
                        if (!((Message) GameScreen.quests.elementAt(GameScreen.getInstance().selection)).wrapped) {
                            GameScreen.getInstance().centerCommand = GameScreen.getInstance().cmdSelectQuest;
                            return;
                        }
                        break;
                    } else {
                        GameScreen.getInstance().selection = -1;
                        return;
                    }
                } else {
                    return;
                }
            }
            case 126: {
                GameCanvas.hideNotice();
                // Sends guild operation 6 with the guildId of the selected entry in
                // GameScreen.guildList.
                Camera.getInstance().sendGuildOp(6, ((GuildData) GameScreen.guildList.elementAt(GameScreen.getInstance().selection)).guildId);
                break;
            }
        }
    }
}
