/*
 * Runs the pre-game screens as one shared instance whose mode picks the layout: 0 is the account
 * form, 1 the server list, 2 the three character slots, 3 character creation and 4 the region
 * list. The account form has login, register, forgot-password and change-password variants, chosen
 * by three flags. Each tick updates the focused text fields and picks the centre soft command,
 * handleSoftKeys moves the selection by keys or taps, and paintScreen draws the layout for the
 * current mode. The account actions check the fields, load the stored server list or fall back to
 * one default entry, connect to the first server and send an auth request whose first argument is
 * 0 for register, 1 for change password or 2 for recovery. The server list is kept in a record
 * store, and the name and password are saved only while remember is checked.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class LoginScreen extends Screen {
	/**
	 * tick, onKeyAction, handleSoftKeys and paintScreen each switch on this value. Modes 1 and 4
	 * have no case there, so only the background, version text and superclass run for them.
	 */
	public int mode;
	public Action nameField;
	public Action passwordField;
	public Action confirmField;
	public Action characterNameField;
	/**
	 * In mode 0 it is the form row: 0 name, 1 password, 2 the confirm field or the remember
	 * checkbox, wrapping past either end. In mode 2 it is the character slot, 0 to 2.
	 */
	public int selectedIndex;
	/**
	 * Creation row 0 to 3: 0 is the name field, 1 flips gender, 2 flips hairStyleOption and 3
	 * steps classIndex.
	 */
	private int creationRow;
	/**
	 * Loaded in the constructor from a stored value where 0 means checked, and written back in the
	 * same form by saveCredentials.
	 */
	public boolean rememberChecked;
	/**
	 * tick checks the three variant flags in the order forgot, change-password, register when it
	 * picks the centre command.
	 */
	public boolean isRegisterMode;
	public boolean isForgotMode;
	public boolean isChangePasswordMode;
	private Command2 loginCommand;
	private Command2 rememberCommand;
	private Command2 registerCommand;
	private Command2 forgotCommand;
	private Command2 changePasswordCommand;
	private Command2 okCommand;
	public Command2 deleteCharacterCommand;
	public Command2 restoreCharacterCommand;
	public Command2 playCharacterCommand;
	private Command2 cancelCommand;
	private Command2 newCharacterCommand;
	private Command2 backToSlotsCommand;
	/**
	 * Indexed by gender. Entry [0] becomes the preview body sprite and entry [1] the hair sprite.
	 */
	public static int[][] avatarOffsets = new int[2][2];
	/**
	 * Indexed by gender and copied into the preview character's classId.
	 */
	public static int[] avatarIds = new int[2];
	/**
	 * Indexed by classIndex. Its length sets where class cycling wraps in handleSoftKeys.
	 */
	public static int[] classIds = new int[5];
	/**
	 * Starts at 1 and every change in this class flips it between 0 and 1, which keeps it a valid
	 * index into avatarOffsets and avatarIds.
	 */
	public static int gender = 1;
	private static int hairStyleOption;
	public static int classIndex;
	private Character character;
	/**
	 * Created lazily by getInstance and cleared by reset.
	 */
	public static LoginScreen instance;
	/**
	 * Left edge of the slot row, the same value paintScreen uses as baseX in mode 2, so each tap
	 * box sits over its drawn slot.
	 */
	private int startX;
	private int startY;
	/**
	 * ItemCard entries: name is the display name, label is passed to connect as the address and
	 * itemId as the port.
	 */
	public Vector servers;

	/**
	 * Most code, including static methods such as logout, reaches this screen through here. After
	 * reset() the next call builds a new screen whose fields are reloaded from storage.
	 */
	public static LoginScreen getInstance() {
		if (LoginScreen.instance == null) {
			(LoginScreen.instance = new LoginScreen()).mode = 0;
		}
		return LoginScreen.instance;
	}

	/**
	 * Clears both singletons so they are rebuilt on their next access.
	 */
	public static void reset() {
		LoginScreen.instance = null;
		ConfigScreen.reset();
	}

	public final void activate() {
		super.activate();
	}

	public LoginScreen() {
		super();
		this.mode = 0;
		this.rememberChecked = false;
		this.isRegisterMode = false;
		this.isForgotMode = false;
		this.isChangePasswordMode = false;
		this.character = new Character();
		this.startX = Screen.centerX - 101;
		this.startY = Screen.centerY;
		this.servers = new Vector();
		ListEntry.targetIndex = 0;
		(this.characterNameField = new Action()).focused = true;
		this.characterNameField.setMode(3);
		this.characterNameField.width = 50;
		this.characterNameField.height = 20;
		this.characterNameField.x = Screen.centerX + 15;
		this.characterNameField.y = Screen.centerY - 47;
		this.characterNameField.setMaxLength(15);
		(this.nameField = new Action()).focused = true;
		this.nameField.setMode(3);
		this.nameField.width = 100;
		this.nameField.height = 20;
		// Centres a 48-pixel label column plus the field. On a 240-wide screen (240 - 148) >> 1 =
		// 46, plus 48 puts the field at x 94.
		this.nameField.x = (Screen.screenWidth - (48 + this.nameField.width) >> 1) + 48;
		this.nameField.y = Screen.screenHeight / 3 + 20;
		this.nameField.setMaxLength(15);
		(this.passwordField = new Action()).setMode(2);
		this.passwordField.width = 100;
		this.passwordField.height = 20;
		this.passwordField.x = this.nameField.x;
		// The password and confirm fields stack 25 pixels apart. The remember checkbox is drawn 25
		// pixels below the password field, and its tap box in handleSoftKeys is placed to match.
		this.passwordField.y = this.nameField.y + 25;
		this.passwordField.setMaxLength(15);
		(this.confirmField = new Action()).setMode(2);
		this.confirmField.width = 100;
		this.confirmField.height = 20;
		this.confirmField.x = this.passwordField.x;
		this.confirmField.y = this.passwordField.y + 25;
		this.confirmField.setMaxLength(15);
		// Static settings shared by all Action fields.
		Action.font = GameMidlet.defaultFont;
		Action.canvas = GameCanvas.instance;
		this.selectedIndex = 0;
		this.loginCommand = new Command2(0, 38, -1);
		this.rememberCommand = new Command2(-1, 39, -1);
		this.forgotCommand = new Command2(0, 40, -1);
		this.changePasswordCommand = new Command2(0, 41, -1);
		this.registerCommand = new Command2(0, 42, -1);
		// Starts in the plain login form: the centre key submits and the right key belongs to the
		// name field.
		this.centerCommand = this.loginCommand;
		this.rightCommand = this.nameField.command;
		this.leftCommand = new Command2(3, 43, -1);
		this.deleteCharacterCommand = new Command2(1, 44, -1);
		this.okCommand = new Command2(GameResources.okText, 46, -1);
		this.restoreCharacterCommand = new Command2(GameResources.restoreText, 47, -1);
		this.playCharacterCommand = new Command2(0, 48, -1);
		this.newCharacterCommand = new Command2(GameResources.createNewText, 49, -1);
		this.cancelCommand = new Command2(2, 50, -1);
		this.backToSlotsCommand = new Command2(2, 51, -1);
		int check;
		// A stored 0 means remember was checked. Any other value leaves it unchecked.
		if ((check = Util.readByteRecord("nkl_oncheck")) == 0) {
			this.rememberChecked = true;
		} else {
			this.rememberChecked = false;
		}
		// Prefills the saved credentials. When remember was off, saveCredentials stored empty
		// strings, so the fields start blank.
		this.nameField.setText(Util.readString("nkl_onac"));
		this.passwordField.setText(Util.readString("nkl_onpass"));
	}

	/**
	 * Checks all three fields, connects to the first server and sends auth type 1 with the name,
	 * the current password and the new password. It then puts the new password into the masked
	 * password field and returns the form to plain login.
	 */
	public final void changePassword() {
		if (this.nameField.getText().length() == 0 || this.passwordField.getText().length() == 0
				|| this.confirmField.getText().length() == 0) {
			GameCanvas.showPrompt("Vui l\u00f2ng nh\u1eadp \u0111\u1ea7y \u0111\u1ee7 th\u00f4ng tin");
			return;
		}
		// The first check rejects empty fields and this one rejects short or long names. For
		// example, a 4-character name passes the first check but fails here.
		if (this.nameField.getText().length() < 5 || this.nameField.getText().length() > 15
				|| this.passwordField.getText().length() < 1 || this.confirmField.getText().length() < 1) {
			GameCanvas.showPrompt("Ch\u1ec9 cho ph\u00e9p nh\u1eadp t\u1eeb 5-15 k\u00fd t\u1ef1");
			return;
		}
		// Falls back to the single default server when no list is stored or the record cannot be
		// read.
		if (!this.loadServers()) {
			this.loadDefaultServers();
		}
		this.selectedIndex = 0;
		// Entry 0 is used whatever row was shown. selectedIndex is reset just before.
		connect(((ItemCard) this.servers.elementAt(0)).label, ((ItemCard) this.servers.elementAt(0)).itemId);
		Camera.getInstance().requestAuth(1, this.nameField.getText(), this.passwordField.getText(),
				this.confirmField.getText(), -1);
		// The password field now holds the new password, so a later login sends it.
		getInstance().passwordField.setMode(2);
		getInstance().passwordField.setText(this.confirmField.getText());
		this.confirmField.setText("");
		getInstance().isChangePasswordMode = false;
	}

	/**
	 * Switches to mode 3 with a random class and sets the name-field, cancel and OK soft commands.
	 * The preview is placed at centerX - 74 + 32, the same point renderCharacter uses for its
	 * second 32-pixel tile.
	 */
	public final void showCharacterCreation() {
		Particle.showFocus = false;
		this.mode = 3;
		LoginScreen.classIndex = Util.randomInt(0, 5);
		GameCanvas.hideNotice();
		this.character.worldX = Screen.centerX - 74 + 32;
		this.character.worldY = Screen.centerY;
		this.applyAppearance();
		this.character.facing = 1;
		this.creationRow = 0;
		this.rightCommand = this.characterNameField.command;
		this.leftCommand = this.cancelCommand;
		this.centerCommand = this.okCommand;
	}

	// Copies the chosen gender and class onto the preview character.
	private void applyAppearance() {
		// gender must be 0 or 1 and classIndex must be below classIds.length, or these lookups
		// throw.
		this.character.bodySprite = LoginScreen.avatarOffsets[LoginScreen.gender][0];
		this.character.hairSprite = LoginScreen.avatarOffsets[LoginScreen.gender][1];
		this.character.overlaySprite = LoginScreen.classIds[LoginScreen.classIndex];
		this.character.classId = LoginScreen.avatarIds[LoginScreen.gender];
	}

	/**
	 * Clears all three soft commands because the list panel brings its own, then opens the panel
	 * with the stored or default servers.
	 */
	public final void showServerList() {
		Particle.showFocus = false;
		this.leftCommand = null;
		this.centerCommand = null;
		this.rightCommand = null;
		this.mode = 1;
		if (!this.loadServers()) {
			this.loadDefaultServers();
		}
		ListPanel.open("Server", new Command2("C\u1eadp nh\u1eadt", 52, -1), new Command2(0, 53, -1),
				new Command2(2, 54, -1), this.servers);
	}

	/**
	 * Disconnects, clears the game screen, dialogs and character list, and reloads the map with
	 * the camera at the origin. It then returns the singleton to the plain login form with the
	 * name field focused.
	 */
	public static void logout() {
		GameScreen.getInstance().closed = false;
		StoryDialog.getInstance().mode = 0;
		StoryDialog.getInstance().pageIndex = 0;
		Particle.showFocus = false;
		ListEntry.targetIndex = -1;
		Camera.getInstance().disconnect();
		TileMap.mapId = 100;
		GameScreen.dialogs = null;
		Command2.execute(GameScreen.getInstance().cmdClosePanel);
		getInstance().selectedIndex = 0;
		getInstance().nameField.focused = true;
		getInstance().passwordField.focused = false;
		GameScreen.resetState();
		MessageHandler.characters = null;
		System.out.println("nulllllllll");
		TileMap.getInstance().loadMap();
		// These three locals are the same GameScreen instance, so all four camera values end at
		// zero.
		final GameScreen gameScreen = GameScreen.getInstance();
		final GameScreen current = GameScreen.getInstance();
		final GameScreen active = GameScreen.getInstance();
		active.cameraTargetY = 0;
		current.cameraTargetX = 0;
		gameScreen.cameraY = 0;
		gameScreen.cameraX = 0;
		// Restores the same soft commands the constructor sets, with a fresh left command.
		getInstance().mode = 0;
		getInstance().centerCommand = getInstance().loginCommand;
		getInstance().rightCommand = getInstance().nameField.command;
		getInstance().leftCommand = new Command2(3, 43, -1);
		getInstance().activate();
	}

	/**
	 * Only checks that both fields are filled. The connection is made later from the server list.
	 */
	public final void submitLogin() {
		if (this.nameField.getText().length() == 0 || this.passwordField.getText().length() == 0) {
			GameCanvas.showPrompt("Vui l\u00f2ng nh\u1eadp \u0111\u1ea7y \u0111\u1ee7 th\u00f4ng tin");
			return;
		}
		this.showServerList();
		this.selectedIndex = 0;
	}

	/**
	 * Replaces the list with one entry whose address and port come from the app settings, with
	 * built-in values when unset. It then saves the list so later loadServers calls find a record.
	 */
	public final void loadDefaultServers() {
		if (this.servers == null) {
			this.servers = new Vector();
		}
		this.servers.removeAllElements();
		ItemCard entry;
		(entry = new ItemCard()).name = "Th\u0103ng Long";
		entry.label = GameMidlet.setting("Server-Host", "203.0.113.10");
		entry.itemId = Integer.parseInt(GameMidlet.setting("Server-Port", "7001"));
		this.servers.addElement(entry);
		this.saveServers();
		GameCanvas.hideNotice();
	}

	/**
	 * Uses the same checks as changePassword, plus an exact match between password and confirm,
	 * then sends auth type 0 with the name, password, client info and server slot.
	 */
	public final void register() {
		if (this.nameField.getText().length() == 0 || this.passwordField.getText().length() == 0
				|| this.confirmField.getText().length() == 0) {
			GameCanvas.showPrompt("Vui l\u00f2ng nh\u1eadp \u0111\u1ea7y \u0111\u1ee7 th\u00f4ng tin");
			return;
		}
		if (this.nameField.getText().length() < 5 || this.nameField.getText().length() > 15
				|| this.passwordField.getText().length() < 1 || this.confirmField.getText().length() < 1) {
			GameCanvas.showPrompt("Ch\u1ec9 cho ph\u00e9p nh\u1eadp t\u1eeb 5-15 k\u00fd t\u1ef1");
			return;
		}
		// compareTo returns 0 only for identical strings, so this is a case-sensitive equality
		// test.
		if (this.passwordField.getText().compareTo(this.confirmField.getText()) != 0) {
			GameCanvas.showPrompt("M\u1eadt kh\u1ea9u kh\u00f4ng gi\u1ed1ng nhau");
			return;
		}
		if (!this.loadServers()) {
			this.loadDefaultServers();
		}
		this.selectedIndex = 0;
		connect(((ItemCard) this.servers.elementAt(0)).label, ((ItemCard) this.servers.elementAt(0)).itemId);
		Camera.getInstance().requestAuth(0, this.nameField.getText(), this.passwordField.getText(),
				GameMidlet.clientInfo, GameMidlet.serverSlot);
	}

	/**
	 * Builds the options menu for the current form. A return-to-login entry appears when any
	 * variant flag is set, and each variant's own entry is hidden while it is active. Two fixed
	 * entries and exit always follow.
	 */
	public final void showMenu() {
		final Vector<Command2> list = new Vector<Command2>();
		if (this.isRegisterMode || this.isForgotMode || this.isChangePasswordMode) {
			list.addElement(new Command2(GameResources.loginTexts[0], 55, -1));
		}
		if (!this.isRegisterMode) {
			list.addElement(new Command2(GameResources.registerText, 56, -1));
		}
		if (!this.isForgotMode) {
			list.addElement(new Command2(GameResources.forgotPasswordText, 57, -1));
		}
		if (!this.isChangePasswordMode) {
			list.addElement(new Command2(GameResources.changePasswordText, 58, -1));
		}
		list.addElement(new Command2("C\u1eadp nh\u1eadt", 59, -1));
		list.addElement(new Command2("Di\u1ec5n \u0111\u00e0n", 60, -1));
		list.addElement(new Command2(GameResources.exitText, 61, -1));
		GameCanvas.menu.showMenu(list, 0);
	}

	/**
	 * Rejects only an empty name. Auth type 2 carries the name alone, with no password or extra
	 * fields.
	 */
	public final void recoverPassword(final String userName) {
		if (userName.equals("")) {
			GameCanvas.showPrompt("Vui l\u00f2ng nh\u1eadp \u0111\u1ea7y \u0111\u1ee7 th\u00f4ng tin");
			return;
		}
		if (!this.loadServers()) {
			this.loadDefaultServers();
		}
		this.selectedIndex = 0;
		connect(((ItemCard) this.servers.elementAt(0)).label, ((ItemCard) this.servers.elementAt(0)).itemId);
		Camera.getInstance().requestAuth(2, userName, null, null, -1);
	}

	public final void tick() {
		TileMap.updateClouds();
		TileMap.updateAnimations();
		// Each mode advances its own animation or input. The base tick in Screen runs after the
		// switch for every mode.
		switch (this.mode) {
		case 0: {
			// In forgot mode the name field is neither updated nor drawn, so only the password
			// field is live.
			if (!this.isForgotMode) {
				this.nameField.update();
			}
			this.passwordField.update();
			if (this.isRegisterMode || this.isChangePasswordMode) {
				this.confirmField.update();
			}
			// Priority: forgot, change-password, register, then rememberCommand while row 2 is
			// selected, else login.
			if (this.isForgotMode) {
				this.centerCommand = this.forgotCommand;
			} else if (this.isChangePasswordMode) {
				this.centerCommand = this.changePasswordCommand;
			} else if (this.isRegisterMode) {
				this.centerCommand = this.registerCommand;
			} else if (this.selectedIndex == 2) {
				this.centerCommand = this.rememberCommand;
			} else {
				this.centerCommand = this.loginCommand;
			}
			for (int i = 0; i < ConfigScreen.getInstance().sceneCharacters.length; ++i) {
				ConfigScreen.getInstance().sceneCharacters[i].update();
			}
			GameScreen.getInstance().tick();
			break;
		}

		case 2: {
			// countdown runs from 0 to idleFrames.length*3 - 1 and wraps, so each idle frame shows
			// for three ticks. With 4 frames it cycles 0 to 11 and countdown/3 gives 0,0,0,1,1,1
			// up to 3.
			if (++ConfigScreen.countdown >= Character.idleFrames.length * 3) {
				ConfigScreen.countdown = 0;
			}
			for (byte i = 0; i < MessageHandler.characters.size(); ++i) {
				((Character) MessageHandler.characters.elementAt(i)).frame = Character.idleFrames[(ConfigScreen.countdown == 0) ? 0
						: (ConfigScreen.countdown / 3)];
			}
			break;
		}

		case 3: {
			if (++ConfigScreen.countdown >= Character.idleFrames.length * 3) {
				ConfigScreen.countdown = 0;
			}
			// Mode 3 only reassigns the frame on multiples of 3, which are the points where
			// countdown/3 changes.
			if (ConfigScreen.countdown % 3 == 0) {
				this.character.frame = Character.idleFrames[(ConfigScreen.countdown == 0) ? 0
						: (ConfigScreen.countdown / 3)];
			}
			// The name field only updates while its row is selected.
			if (this.creationRow == 0) {
				this.characterNameField.update();
			}
			break;
		}
		}
		super.tick();
	}

	/**
	 * Passes the key to the first focused field in the order name, password, confirm. Confirm
	 * counts only in register or change-password mode. The key then also goes to Screen.
	 */
	public final void onKeyAction(final int key) {
		switch (this.mode) {
		case 0: {
			if (this.nameField.focused) {
				this.nameField.handleKey(key);
				break;
			}
			if (this.passwordField.focused) {
				this.passwordField.handleKey(key);
				break;
			}
			if (this.confirmField.focused && (this.isChangePasswordMode || this.isRegisterMode)) {
				this.confirmField.handleKey(key);
				break;
			}
			break;
		}

		case 3: {
			if (this.creationRow == 0) {
				this.characterNameField.handleKey(key);
				break;
			}
			break;
		}
		}
		super.onKeyAction(key);
	}

	public final void handleSoftKeys() {
		switch (this.mode) {
		case 0: {
			// In forgot mode the form ignores navigation and taps, so only the superclass handling
			// runs.
			if (!this.isForgotMode) {
				if (GameCanvas.pressedKeys[GameCanvas.KEY_UP]) {
					// Up and down cycle 0, 1, 2 and wrap, so up from 0 lands on 2.
					if (--this.selectedIndex < 0) {
						this.selectedIndex = 2;
					}
				} else if (GameCanvas.pressedKeys[GameCanvas.KEY_DOWN] && ++this.selectedIndex > 2) {
					this.selectedIndex = 0;
				}
				if (GameCanvas.pressedKeys[GameCanvas.KEY_UP] || GameCanvas.pressedKeys[GameCanvas.KEY_DOWN]) {
					// Clears input so that one held press moves the row only once.
					GameCanvas.clearInputState();
					if (this.selectedIndex == 1) {
						this.nameField.focused = false;
						this.passwordField.focused = true;
						this.confirmField.focused = false;
						this.rightCommand = this.passwordField.command;
					} else if (this.selectedIndex == 0) {
						this.nameField.focused = true;
						this.passwordField.focused = false;
						this.confirmField.focused = false;
						this.rightCommand = this.nameField.command;
					} else {
						this.nameField.focused = false;
						this.passwordField.focused = false;
						// Row 2 without a confirm field leaves no field focused. The checkbox row
						// is then active and tick switches the centre key to rememberCommand.
						if (this.isRegisterMode || this.isChangePasswordMode) {
							this.confirmField.focused = true;
							this.rightCommand = this.confirmField.command;
						}
					}
				}
				if (GameCanvas.pointerReleased) {
					if (GameCanvas.isPointerHeldIn(this.nameField.x, this.nameField.y, this.nameField.width,
							this.nameField.height)) {
						this.selectedIndex = 0;
						this.nameField.focused = true;
						this.passwordField.focused = false;
						this.confirmField.focused = false;
						this.rightCommand = this.nameField.command;
					} else if (GameCanvas.isPointerHeldIn(this.passwordField.x, this.passwordField.y,
							this.passwordField.width, this.passwordField.height)) {
						this.selectedIndex = 1;
						this.nameField.focused = false;
						this.passwordField.focused = true;
						this.confirmField.focused = false;
						this.rightCommand = this.passwordField.command;
					}
					if (this.isRegisterMode || this.isChangePasswordMode) {
						if (GameCanvas.isPointerHeldIn(this.confirmField.x, this.confirmField.y, this.confirmField.width,
								this.confirmField.height)) {
							this.selectedIndex = 2;
							this.nameField.focused = false;
							this.passwordField.focused = false;
							this.confirmField.focused = true;
							this.rightCommand = this.confirmField.command;
						}
					}
					// Tap on the "remember" checkbox below the password field.
					if (!this.isRegisterMode && !this.isChangePasswordMode && GameCanvas.isPointerHeldIn(this.passwordField.x + (this.passwordField.width >> 1) - 10,
							this.passwordField.y + 25 - 10, 20, 20)) {
						// The tap box is 20x20 and centred on the checkbox that paintScreen draws
						// at password x + width/2, y + 25.
						this.rememberChecked = !this.rememberChecked;
					}
				}
				break;
			}
			break;
		}

		case 2: {
			// Left and right step through slots 0 to 2 with wrap and move the focus marker. Each
			// key flag is cleared here so it is handled once.
			if (GameCanvas.pressedKeys[GameCanvas.KEY_LEFT]) {
				GameCanvas.pressedKeys[GameCanvas.KEY_LEFT] = false;
				if (--this.selectedIndex < 0) {
					this.selectedIndex = 2;
				}
				this.selectSlot(this.selectedIndex);
			}
			if (GameCanvas.pressedKeys[GameCanvas.KEY_RIGHT]) {
				GameCanvas.pressedKeys[GameCanvas.KEY_RIGHT] = false;
				if (++this.selectedIndex > 2) {
					this.selectedIndex = 0;
				}
				this.selectSlot(this.selectedIndex);
			}
			if (GameCanvas.pointerReleased) {
				for (byte slot = 0; slot < 3; ++slot) {
					// Slot s is hit-tested in a 64x40 box starting at startX + 69s and 40 pixels
					// above startY. A tap on the selected slot runs its centre command, while a
					// tap on another slot only selects it.
					if (GameCanvas.isPointerHeldIn(this.startX + slot * 69, this.startY - 40, 64, 40)) {
						if (this.selectedIndex != slot) {
							this.selectedIndex = slot;
							this.selectSlot(this.selectedIndex);
							break;
						}
						Command2.execute(this.centerCommand);
						break;
					}
				}
			}
			break;
		}

		case 3: {
			if (GameCanvas.pressedKeys[GameCanvas.KEY_UP]) {
				GameCanvas.pressedKeys[GameCanvas.KEY_UP] = false;
				// Rows wrap 0 to 3. Row 0 gives the right key to the name field and back-to-slots
				// to the left key. Other rows move back-to-slots to the right key and leave the
				// left key empty.
				if (--this.creationRow < 0) {
					this.creationRow = 3;
				}
				if (this.creationRow == 0) {
					this.rightCommand = this.characterNameField.command;
					this.leftCommand = this.backToSlotsCommand;
				} else {
					this.rightCommand = this.backToSlotsCommand;
					this.leftCommand = null;
				}
			}
			if (GameCanvas.pressedKeys[GameCanvas.KEY_DOWN]) {
				GameCanvas.pressedKeys[GameCanvas.KEY_DOWN] = false;
				if (++this.creationRow == 4) {
					this.creationRow = 0;
				}
				if (this.creationRow == 0) {
					this.rightCommand = this.characterNameField.command;
					this.leftCommand = this.backToSlotsCommand;
				} else {
					this.rightCommand = this.backToSlotsCommand;
					this.leftCommand = null;
				}
			}
			if (GameCanvas.pressedKeys[GameCanvas.KEY_LEFT]) {
				GameCanvas.pressedKeys[GameCanvas.KEY_LEFT] = false;
				switch (this.creationRow) {
				case 1: {
					// Gender and the hair option have two values each, so left and right both flip
					// them. Only the class steps in a direction.
					LoginScreen.gender = ((LoginScreen.gender == 0) ? 1 : 0);
					this.applyAppearance();
					break;
				}
				case 3: {
					if (--LoginScreen.classIndex < 0) {
						LoginScreen.classIndex = LoginScreen.classIds.length - 1;
					}
					this.applyAppearance();
					break;
				}
				case 2: {
					LoginScreen.hairStyleOption = ((LoginScreen.hairStyleOption == 0) ? 1 : 0);
					this.applyAppearance();
					break;
				}
				}
			}
			if (GameCanvas.pressedKeys[GameCanvas.KEY_RIGHT]) {
				GameCanvas.pressedKeys[GameCanvas.KEY_RIGHT] = false;
				switch (this.creationRow) {
				case 1: {
					LoginScreen.gender = ((LoginScreen.gender == 0) ? 1 : 0);
					this.applyAppearance();
					break;
				}
				case 3: {
					if (++LoginScreen.classIndex == LoginScreen.classIds.length) {
						LoginScreen.classIndex = 0;
					}
					this.applyAppearance();
					break;
				}
				case 2: {
					LoginScreen.hairStyleOption = ((LoginScreen.hairStyleOption == 0) ? 1 : 0);
					this.applyAppearance();
					break;
				}
				}
			}
			if (GameCanvas.pointerReleased) {
				final int rowTop = Screen.centerY - 70;
				for (byte row = 0; row < 4; ++row) {
					// Row r is tested in a 60x40 box at y = centerY - 70 + 34r, over the option
					// panel that renderCharacter draws.
					if (GameCanvas.isPointerHeldIn(Screen.centerX + 10, rowTop + row * 34, 60, 40)) {
						this.creationRow = row;
						this.rightCommand = row == 0 ? this.characterNameField.command : this.backToSlotsCommand;
						this.leftCommand = row == 0 ? this.backToSlotsCommand : null;
						break;
					}
				}
				// Left arrow of the selected row.
				if (GameCanvas.isPointerHeldIn(Screen.centerX + 10, rowTop + this.creationRow * 34, 15, 40)) {
					// These tests use creationRow after the loop above may have changed it, so one
					// tap can select a row and act on its arrow.
					switch (this.creationRow) {
					case 1: {
						LoginScreen.gender = ((LoginScreen.gender == 0) ? 1 : 0);
						this.applyAppearance();
						break;
					}
					case 3: {
						if (--LoginScreen.classIndex < 0) {
							LoginScreen.classIndex = LoginScreen.classIds.length - 1;
						}
						this.applyAppearance();
						break;
					}
					case 2: {
						LoginScreen.hairStyleOption = ((LoginScreen.hairStyleOption == 0) ? 1 : 0);
						this.applyAppearance();
						break;
					}
					}
				}
				// Right arrow of the selected row.
				if (GameCanvas.isPointerHeldIn(Screen.centerX + 55, rowTop + this.creationRow * 34, 15, 40)) {
					// Row 0 has no arrow action. It calls super and returns at once so that super
					// runs only once, while the other rows fall through to applyAppearance.
					switch (this.creationRow) {
					case 1: {
						LoginScreen.gender = ((LoginScreen.gender == 0) ? 1 : 0);
						break;
					}
					case 3: {
						if (++LoginScreen.classIndex == LoginScreen.classIds.length) {
							LoginScreen.classIndex = 0;
						}
						break;
					}
					case 2: {
						LoginScreen.hairStyleOption = ((LoginScreen.hairStyleOption == 0) ? 1 : 0);
						break;
					}
					default: {
						super.handleSoftKeys();
						return;
					}
					}
					this.applyAppearance();
				}
				break;
			}
			break;
		}
		}
		super.handleSoftKeys();
	}

	public final void paintScreen(final Graphics graphics) {
		GameCanvas.background.clearBackground(graphics, (byte) 0);
		TileMap.drawBackground(graphics);
		switch (this.mode) {
		case 0: {
			TileMap.drawTiles(graphics);
			for (byte i = 0; i < ConfigScreen.getInstance().sceneCharacters.length; ++i) {
				ConfigScreen.getInstance().sceneCharacters[i].render(graphics);
			}
			TileMap.drawOverlay(graphics);
			GameCanvas.background.drawTabBar(graphics, Screen.centerX - 85, Screen.screenHeight / 3, 170, 120);
			GameCanvas.background.drawLogo(graphics);
			if (!this.isForgotMode) {
				this.nameField.render(graphics);
			}
			this.passwordField.render(graphics);
			if (this.isRegisterMode || this.isChangePasswordMode) {
				this.confirmField.render(graphics);
			}
			graphics.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
			// In forgot mode the name label is drawn on the password field's row, since that is
			// the only field drawn.
			Font2.drawText(graphics, "T\u00ean", this.nameField.x - 3,
					this.isForgotMode ? (this.passwordField.y) : this.nameField.y, 0, 10);
			if (!this.isForgotMode) {
				Font2.drawText(graphics, "M\u1eadt kh\u1ea9u", this.passwordField.x - 3,
						this.passwordField.y, 0, 10);
				if (this.isRegisterMode || this.isChangePasswordMode) {
					Font2.drawText(graphics, "M\u1eadt kh\u1ea9u", this.passwordField.x - 3,
							this.confirmField.y, 0, 10);
					if (this.isChangePasswordMode) {
						Font2.drawText(graphics, "m\u1edbi", this.passwordField.x - 30,
								this.confirmField.y + 8, 0, 17);
					}
					if (!this.isChangePasswordMode) {
						Font2.drawText(graphics, "\u0110\u0103ng k\u00fd", Screen.centerX, Screen.screenHeight / 3 + 105, 0,
								3);
						break;
					}
				} else {
					GameCanvas.background.drawCheckMark(graphics, this.passwordField.x + (this.passwordField.width >> 1),
							this.passwordField.y + 25, this.rememberChecked);
					if (this.selectedIndex == 2) {
						graphics.drawImage(GameResources.selectImage,
								this.passwordField.x + (this.passwordField.width >> 1) - 1,
								this.passwordField.y + 27, 36);
					}
					Font2.drawText(graphics, "Nh\u1edb", this.passwordField.x
							+ (this.passwordField.width >> 1) + 9, this.passwordField.y + 25, 0, 6);
					Font2.drawText(graphics, "\u0110\u0103ng nh\u1eadp", Screen.centerX, Screen.screenHeight / 3 + 105, 0, 3);
					break;
				}
			} else {
				Font2.drawText(graphics, "Qu\u00ean m\u1eadt kh\u1ea9u", Screen.centerX - 5, Screen.screenHeight / 3 + 105,
						0, 3);
				break;
			}
			break;
		}

		case 2: {
			// For each of three slots, 69 pixels apart, two 32x32 regions of the third-from-last
			// bank image are drawn side by side, taken from source y 384 and y 448.
			final int imageIndex = ImageBank.images.length - 3;
			final int baseX = Screen.centerX - 101;
			final int centerY = Screen.centerY;
			for (byte slot = 0; slot < 3; ++slot) {
				graphics.drawRegion(ImageBank.images[imageIndex], 0, 384, 32, 32, 0, baseX + slot * 69, centerY, 0);
				graphics.drawRegion(ImageBank.images[imageIndex], 0, 448, 32, 32, 0, baseX + 32 + slot * 69, centerY, 0);
			}
			for (byte index = 0; index < MessageHandler.characters.size(); ++index) {
				final Character ch = (Character) MessageHandler.characters.elementAt(index);
				// Positions are reset on every paint, so character i stands at baseX + 32 + 69i;
				// slot 2 is at baseX + 170.
				ch.worldX = baseX + 32 + index * 69;
				ch.worldY = centerY;
				if (ch.pendingDelete) {
					graphics.setColor(PanelPainter.borderColor);
					graphics.drawRect(ch.worldX - 23, ch.worldY - 40, 40, 40);
				}
				ch.render(graphics);
				GameCanvas.background.drawFramedBox(graphics, baseX + index * 69 + 4, centerY + 13, 60, 40);
				Font2.drawSmallText(graphics, ch.name, baseX + index * 69 + 10, centerY + 23, PanelPainter.textColor, 0);
				Font2.drawSmallText(graphics, new StringBuffer("Level: ").append(ch.level).toString(), baseX + index * 69 + 10,
						centerY + 33, PanelPainter.textColor, 0);
				// An iconIndex of 5 draws no icon. Other values go to drawFrame, which also skips
				// any index that is out of range.
				if (ch.iconIndex != 5) {
					GameResources.iconSprite.drawFrame(ch.iconIndex, baseX + 64 + index * 69, centerY + 14, 0, 40, graphics);
				}
			}
			Particle.renderTarget(graphics);
			break;
		}

		case 3: {
			this.renderCharacter(graphics);
			break;
		}
		}
		Font2.drawText(graphics, GameMidlet.versionText, Screen.screenWidth - 2, 2, 0, 24);
		super.paintScreen(graphics);
	}

	/**
	 * Draws the preview over two 32-pixel tiles, the 60x160 option panel and four labels 34 pixels
	 * apart, with the value of each option under its label.
	 */
	private void renderCharacter(final Graphics graphics) {
		final int imageIndex = ImageBank.images.length - 3;
		final int baseX = Screen.centerX - 74;
		final int centerY = Screen.centerY;
		final int labelX = Screen.centerX + 40;
		final int labelY = Screen.centerY - 70;
		graphics.drawRegion(ImageBank.images[imageIndex], 0, 384, 32, 32, 0, baseX, centerY, 0);
		graphics.drawRegion(ImageBank.images[imageIndex], 0, 448, 32, 32, 0, baseX + 32, centerY, 0);
		this.character.render(graphics);
		GameCanvas.background.drawTabBar(graphics, Screen.centerX + 10, Screen.centerY - 80, 60, 160);
		if (this.creationRow != 0) {
			// Arrows beside the selected row, nudged every few frames.
			graphics.drawImage(GameResources.arrowImage,
					labelX - 25 + ((ConfigScreen.countdown % 6 > 2) ? 3 : 0),
					labelY + this.creationRow * 34 + 19, 20);
			// Transform 2 is the MIDP horizontal mirror. While countdown % 6 > 2, both arrows move
			// 3 pixels toward the centre, so they bob every three ticks.
			graphics.drawRegion(GameResources.arrowImage, 0, 0, GameResources.arrowImage.getWidth(), GameResources.arrowImage.getHeight(), 2,
					labelX + 25 - ((ConfigScreen.countdown % 6 > 2) ? 3 : 0),
					labelY + this.creationRow * 34 + 19, 24);
		}
		for (int i = 0; i < 4; ++i) {
			Font2.drawSmallText(graphics, GameResources.characterCreateLabels[i], labelX, labelY + i * 34, PanelPainter.textColor, 17);
		}
		Font2.drawSmallText(graphics, (LoginScreen.gender == 1) ? "Nam" : "N\u1eef", labelX, labelY + 34 + 15,
				PanelPainter.textColor, 17);
		ImageBank.drawSprite(graphics, Character.extraSprites[this.character.classId][0], labelX, labelY + 68 + 15, 0, 17);
		ImageBank.drawSprite(graphics,
				StageData.bundles[this.character.overlaySprite].spriteIds[0], labelX, labelY + 102 + 15, 0, 17);
		this.characterNameField.render(graphics);
	}

	/**
	 * Moves the focus marker over the slot and sets the soft keys. An empty slot offers new
	 * character, a slot marked pendingDelete offers restore, and an occupied slot offers play and
	 * delete. The right key is always cancel.
	 */
	public final void selectSlot(final int slot) {
		if (!Particle.showFocus) {
			Particle.showFocus = true;
		}
		Particle.setTarget(Screen.centerX - 101 + 32 + slot * 69, Screen.centerY - 45);
		this.rightCommand = this.cancelCommand;
		if (slot >= MessageHandler.characters.size()) {
			this.centerCommand = this.newCharacterCommand;
			this.leftCommand = null;
			return;
		}
		final Character ch;
		if ((ch = (Character) MessageHandler.characters.elementAt(slot)).pendingDelete) {
			this.centerCommand = this.restoreCharacterCommand;
			this.leftCommand = null;
			return;
		}
		this.leftCommand = this.deleteCharacterCommand;
		this.centerCommand = this.playCharacterCommand;
	}

	/**
	 * Hides the slot marker and opens the region list panel in mode 4.
	 */
	public final void showRegions(final Vector regions) {
		Particle.showFocus = false;
		this.mode = 4;
		GameCanvas.hideNotice();
		ListPanel.open("Khu v\u1ef1c", null, new Command2(0, 63, -1), new Command2(2, 64, -1),
				regions);
	}

	// Reads the stored server list; false when nothing is stored or it cannot be read.
	public final boolean loadServers() {
		byte[] bytes;
		if ((bytes = Util.readRecord(GameResources.serverListRmsName)) == null) {
			return false;
		}
		final DataInputStream dataStream = new DataInputStream(new ByteArrayInputStream(bytes));
		try {
			if (this.servers == null) {
				this.servers = new Vector();
			}
			this.servers.removeAllElements();
			// Record layout: one signed count byte, then for each server a UTF name, a UTF label
			// and a signed short port. A read failure returns false and may leave the list partly
			// filled.
			for (byte count = dataStream.readByte(), i = 0; i < count; ++i) {
				final ItemCard server;
				(server = new ItemCard()).name = dataStream.readUTF();
				server.label = dataStream.readUTF();
				server.itemId = dataStream.readShort();
				this.servers.addElement(server);
			}
		} catch (Exception ex) {
			return false;
		}
		return true;
	}

	private void saveServers() {
		final ByteArrayOutputStream out;
		final DataOutputStream dataStream = new DataOutputStream(out = new ByteArrayOutputStream());
		try {
			final byte count;
			// Writes the layout that loadServers reads back. The count is cast to a byte, so a
			// list of 128 entries is written as -128.
			dataStream.writeByte(count = (byte) this.servers.size());
			for (byte i = 0; i < count; ++i) {
				final ItemCard server = (ItemCard) this.servers.elementAt(i);
				dataStream.writeUTF(server.name);
				dataStream.writeUTF(server.label);
				dataStream.writeShort(server.itemId);
			}
			Util.writeRecord(GameResources.serverListRmsName, out.toByteArray());
			dataStream.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * When remember is checked, stores 0 with the current name and password. Otherwise it stores 1
	 * and empty strings, which the constructor reads back as unchecked and blank.
	 */
	public final void saveCredentials() {
		if (this.rememberChecked) {
			Util.saveInt("nkl_oncheck", 0);
			Util.saveString("nkl_onac", getInstance().nameField.getText());
			Util.saveString("nkl_onpass", getInstance().passwordField.getText());
			return;
		}
		Util.saveInt("nkl_oncheck", 1);
		Util.saveString("nkl_onac", "");
		Util.saveString("nkl_onpass", "");
	}

	/**
	 * Stores the target in GameMidlet, shows the wait notice, opens the connection and selects the
	 * server slot. The account actions send their auth request right after this returns.
	 */
	public static void connect(final String serverAddress, final int serverPort) {
		GameMidlet.serverAddress = serverAddress;
		GameMidlet.serverPort = serverPort;
		GameCanvas.showNotice(GameResources.waitLabel);
		NetClient.getInstance().connect(GameMidlet.serverAddress, GameMidlet.serverPort);
		Camera.getInstance().selectServer(GameMidlet.serverSlot);
	}
}
