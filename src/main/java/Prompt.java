import javax.microedition.lcdui.Graphics;

public final class Prompt extends CommandBar {
	
	public Action panel2;
	private Action b1, b2;
	private String[] info;
	
	public Prompt() {
		panel2 = new Action();
		panel2.x = 16;
		panel2.y = Screen.screenHeight - 20 - 47;
		panel2.width = Screen.screenWidth - 32;
		panel2.height = 20;
		panel2.enabled = true;
		rightButton = panel2.command;
		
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
		panel2.setText("");
		panel2.setInputType(f);
		if (s != null) {
			info = Font2.smallFont.wrapText(s, Screen.screenWidth - 40);
			panel2.y = Screen.screenHeight - 20 - 47;
			panel2.width = Screen.screenWidth - 32;
			panel2.x = 16;
			panel2.height = 20;
		} else {
			info = null;
			panel2.y = Screen.screenHeight - 33;
			panel2.width = Screen.screenWidth - 1;
			panel2.x = 0;
			panel2.height = 22;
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
		panel2.render(g);
		super.paint(g);
	}
	
	public final void onEvent(int key) {
		panel2.onKey(key);
		super.onEvent(key);
	}
	
	public final void update() {
		panel2.update();
		super.update();
	}

}
