/*
 * Text-entry bar on top of CommandBar. show resets one Action field, sets its mode and lays it
 * out, with or without a wrapped message. paint, onEvent and update then pass through to the field
 * before the base class.
 */
import javax.microedition.lcdui.Graphics;

public final class Prompt extends CommandBar {
	
	public Action input;
	private Action upperField, lowerField;
	private String[] info;
	
	public Prompt() {
		input = new Action();
		input.x = 16;
		input.y = Screen.screenHeight - 20 - 47;
		input.width = Screen.screenWidth - 32;
		input.height = 20;
		input.focused = true;
		// The right soft key is the field's own command.
		rightButton = input.command;
		
		upperField = new Action();
		upperField.width = 100;
		upperField.x = Screen.centerX - (upperField.width >> 1) - 20;
		upperField.y = Screen.centerY - 30;
		lowerField = new Action();
		lowerField.width = 100;
		lowerField.x = Screen.centerX - (lowerField.width >> 1) - 20;
		lowerField.y = Screen.centerY + 20;
	}
	
	public final void show(String message, Command2 command, int inputMode) {
		// Clears any edit in progress before the field is reset for reuse.
		Action.isEditing = false;
		input.setText("");
		input.setMode(inputMode);
		if (message != null) {
			info = Font2.smallFont.wrapText(message, Screen.screenWidth - 40);
			input.y = Screen.screenHeight - 20 - 47;
			input.width = Screen.screenWidth - 32;
			input.x = 16;
			input.height = 20;
		} else {
			info = null;
			// With no message, the field spans almost the full width just above the soft keys.
			input.y = Screen.screenHeight - 33;
			input.width = Screen.screenWidth - 1;
			input.x = 0;
			input.height = 22;
		}
		leftButton = new Command2(2, 3, -1);
		centerButton = command;
	}
	
	public final void paint(Graphics g) {
		// Box width is rounded down to a multiple of ten: a 176 pixel screen gives 156, then 150.
		if (info != null) GameCanvas.background.drawMessageBox(g, Screen.screenHeight - 77 - Screen.softKeyHeight, ((Screen.screenWidth - 20)/10)*10, 50, info);
		else {
			g.setColor(0xFDF8C5);
			g.fillRect(0, Screen.screenHeight - 44, Screen.screenWidth, 23);
		}
		input.render(g);
		super.paint(g);
	}
	
	public final void onEvent(int key) {
		input.handleKey(key);
		super.onEvent(key);
	}
	
	public final void update() {
		input.update();
		super.update();
	}

}
