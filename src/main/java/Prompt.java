import javax.microedition.lcdui.Graphics;

public final class Prompt extends CommandBar {
	
	public Action input;
	private Action b1, b2;
	private String[] info;
	
	public Prompt() {
		input = new Action();
		input.x = 16;
		input.y = Screen.screenHeight - 20 - 47;
		input.width = Screen.screenWidth - 32;
		input.height = 20;
		input.focused = true;
		rightButton = input.command;
		
		b1 = new Action();
		b1.width = 100;
		b1.x = Screen.centerX - (b1.width >> 1) - 20;
		b1.y = Screen.centerY - 30;
		b2 = new Action();
		b2.width = 100;
		b2.x = Screen.centerX - (b2.width >> 1) - 20;
		b2.y = Screen.centerY + 20;
	}
	
	public final void show(String s, Command2 c2, int f) {
		Action.isEditing = false;
		input.setText("");
		input.setMode(f);
		if (s != null) {
			info = Font2.smallFont.wrapText(s, Screen.screenWidth - 40);
			input.y = Screen.screenHeight - 20 - 47;
			input.width = Screen.screenWidth - 32;
			input.x = 16;
			input.height = 20;
		} else {
			info = null;
			input.y = Screen.screenHeight - 33;
			input.width = Screen.screenWidth - 1;
			input.x = 0;
			input.height = 22;
		}
		leftButton = new Command2(2, 3, -1);
		centerButton = c2;
	}
	
	public final void paint(Graphics g) {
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
