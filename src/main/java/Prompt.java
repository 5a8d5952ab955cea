import javax.microedition.lcdui.Graphics;

public final class Prompt extends CommandBar {
	
	public Action panel2;
	private Action b1, b2;
	private String[] info;
	
	public Prompt() {
		panel2 = new Action();
		panel2.x = 16;
		panel2.y = Screen.sh - 20 - 47;
		panel2.w = Screen.sw - 32;
		panel2.h = 20;
		panel2.enable = true;
		rightButton = panel2.rightCommand;
		
		b1 = new Action();
		b1.w = 100;
		b1.x = Screen.hw - (b1.w >> 1) - 20;
		b1.y = Screen.hh - 30;
		b2 = new Action();
		b2.w = 100;
		b2.x = Screen.hw - (b2.w >> 1) - 20;
		b2.y = Screen.hh + 20;
	}
	
	public final void show(String s, Command2 c2, int f) {
		Action.isEditing = false;
		panel2.setText("");
		panel2.setSelected(f);
		if (s != null) {
			info = Font2.smallFont.wrapText(s, Screen.sw - 40);
			panel2.y = Screen.sh - 20 - 47;
			panel2.w = Screen.sw - 32;
			panel2.x = 16;
			panel2.h = 20;
		} else {
			info = null;
			panel2.y = Screen.sh - 33;
			panel2.w = Screen.sw - 1;
			panel2.x = 0;
			panel2.h = 22;
		}
		leftButton = new Command2(2, 3, -1);
		centerButton = c2;
	}
	
	public final void paint(Graphics g) {
		if (info != null) GameCanvas.background.drawString(g, Screen.sh - 77 - Screen.softKeyHeight, ((Screen.sw - 20)/10)*10, 50, info);
		else {
			g.setColor(0xFDF8C5);
			g.fillRect(0, Screen.sh - 44, Screen.sw, 23);
		}
		panel2.draw(g);
		super.paint(g);
	}
	
	public final void onEvent(int key) {
		panel2.handleKey(key);
		super.onEvent(key);
	}
	
	public final void update() {
		panel2.tick();
		super.update();
	}

}
