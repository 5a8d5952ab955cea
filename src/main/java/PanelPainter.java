/*
 * Draws shared interface chrome from GameResources sprites and fixed colours: screen fills, tiled
 * and framed panels, tab bars, label buttons, the soft-key bar, title bars and list boxes. Larger
 * pieces are built from smaller ones; for example, drawMessageBox draws a tab bar, which draws a
 * framed box over a tiled fill, and drawSoftKeys draws labels. configureServer reads the server
 * host and port from the midlet's settings. The static colours and bottomInset are read by other
 * screens as well.
 */
import javax.microedition.lcdui.Graphics;

public final class PanelPainter extends Drawable {

	/**
	 * The port text must parse as an integer, or Integer.parseInt throws NumberFormatException.
	 */
	public final void configureServer() {
		GameMidlet.serverHost = GameMidlet.setting("Server-Host", "203.0.113.9");
		GameMidlet.serverPort = Integer.parseInt(GameMidlet.setting("Server-Port", "7001"));
	}


	public final void clearBackground(Graphics g, byte paletteIndex) {
		if (GameScreen.isLoggedIn && (TileMap.mapId != 6 && TileMap.mapId != 101))
			g.setColor(0x5651AF);
		else
			g.setColor(TileMap.palette[paletteIndex]);
		g.fillRect(0, 0, Screen.screenWidth, Screen.screenHeight);
	}
	/**
	 * drawRect covers width+1 pixels, so the round rect at width-1 spans exactly width pixels and
	 * the inner one sits a pixel inside it; with width 20 the outer spans x to x+19 and the inner
	 * x+1 to x+18.
	 */
	public final void drawRoundedFrame(Graphics g, int x, int y, int width, int height) {
		g.setColor(0x88AFF1);
		g.drawRect(x + 1, y + 1, width - 3, height - 3);
		g.setColor(0x2F6CD6);
		g.drawRoundRect(x, y, width - 1, height - 1, 4, 4);
	}
	/**
	 * Columns round down, leaving any narrower right strip unfilled, while rows add one when the
	 * remainder exceeds 5: with 16-pixel frames, a height of 50 gives 3 rows and 60 gives 4. The
	 * counts are bytes, so they must stay at or below 127.
	 */
	public final void drawTiledBackground(Graphics g, int x, int y, int width, int height) {
		byte columns = (byte) (width / GameResources.ringSprite.frameWidth);
		byte rows = (byte) (height / GameResources.ringSprite.frameHeight + (height % GameResources.ringSprite.frameHeight > 5 ? 1 : 0));
		for (byte i = 0; i < columns; i++) {
			for (byte j = 0; j < rows; j++)
				GameResources.ringSprite.drawFrame(4, x + i * GameResources.ringSprite.frameWidth, y + j * GameResources.ringSprite.frameHeight, 0, 0, g);
		}
	}
	/**
	 * The number of edge pieces is width over ringSprite.frameWidth, each placed
	 * bowSprite.frameWidth apart; a drawRect of height 0 draws one line width+1 long, here just
	 * above and just below the box.
	 */
	public final void drawTabBar(Graphics g, int x, int y, int width, int height) {
		byte tiles = (byte) (width / GameResources.ringSprite.frameWidth);
		drawFramedBox(g, x, y, width, height);
		for (byte i = 0; i < tiles; i++) {
			GameResources.bowSprite.drawFrame(2, x + i * GameResources.bowSprite.frameWidth, y, 0, 36, g);
			GameResources.bowSprite.drawFrame(2, x + i * GameResources.bowSprite.frameWidth, y + height, 0, 0, g);
		}
		g.setColor(0xA5520F);
		g.drawRect(x, y - 1, width, 0);
		g.drawRect(x, y + height, width, 0);
		for (byte i = 0; i < 2; i++) {
			GameResources.bowSprite.drawFrame(0, x, y + i * (height + GameResources.bowSprite.frameHeight), 0, 40, g);
			GameResources.bowSprite.drawFrame(1, x + width, y + i * (height + GameResources.bowSprite.frameHeight), 0, 36, g);
		}
	}
	/**
	 * The tiled fill comes first, so the corner frames and the inset border in borderColor are
	 * drawn over it.
	 */
	public final void drawFramedBox(Graphics g, int x, int y, int width, int height) {
		drawTiledBackground(g, x, y, width, height);
		GameResources.ringSprite.drawFrame(0, x, y, 0, 0, g);
		GameResources.ringSprite.drawFrame(1, x + width, y, 0, 24, g);
		GameResources.ringSprite.drawFrame(3, x, y + height, 0, 36, g);
		GameResources.ringSprite.drawFrame(2, x + width, y + height, 0, 40, g);
		g.setColor(borderColor);
		g.drawRect(x + 1, y + 1, width - 3, height - 3);
	}
	/**
	 * Built from 10-pixel slices of check1Image, with segments = (16 + text width) / 10. Text 37
	 * wide gives 5 segments, caps at x and x+40, middles from x+10 to x+30 and the text centred at
	 * x+25; with one segment the right cap lands on the left.
	 */
	public final void drawLabel(Graphics g, int x, int y, String text) {
		int totalWidth = 16 + Font2.defaultFont.getStringWidth(text);
		int segments = totalWidth / 10;
		g.drawRegion(GameResources.check1Image, 0, 0, 10, 20, 0, x, y, 0);
		g.drawRegion(GameResources.check1Image, 20, 0, 10, 20, 0, x + 10 * (segments - 1), y, 0);
		for (byte i = 1; i < segments - 1; i++)
			g.drawRegion(GameResources.check1Image, 10, 0, 10, 20, 0, x + i * 10, y, 0);
		Font2.drawText(g, text, x + (segments * 10 >> 1), y + 10, 0xB54B42, 3);
	}
	/**
	 * Each command draws a taskbar frame when kind is 0 or more (a left kind 3 draws menuImage
	 * instead), or a label when kind is -1 and it has a label; raised lifts everything by
	 * bottomInset.
	 */
	public final void drawSoftKeys(Graphics g, Command2 left, Command2 center, Command2 right, boolean raised) {
		g.setColor(0xFFFFFF);

		if (left != null) {
			if (left.kind >= 0) {
				if (left.kind == 3) g.drawImage(GameResources.menuImage, 3, Screen.screenHeight - (raised ? bottomInset : 0), 36);
				else GameResources.taskbarSprite.drawFrame(left.kind, 3, Screen.screenHeight - (raised ? bottomInset : 0), 0, 36, g);
			}
			// Labels are 20 pixels tall, so y = screenHeight - 20 puts their bottom on the
			// screen's lower edge.
			if (left.kind == -1 && left.label != null)
				drawLabel(g, 3, Screen.screenHeight - 20 - (raised ? bottomInset : 0), left.label);
		}
		if (center != null) {
			if (center.kind >= 0) GameResources.taskbarSprite.drawFrame(center.kind, Screen.centerX, Screen.screenHeight - (raised ? bottomInset : 0), 0, 33, g);
			if (center.kind == -1 && center.label != null) {
				// Repeats drawLabel's width, segments times 10, so the label is centred on
				// centerX; the right label uses the same width to end 3 pixels from the edge.
				int width = (16 + (Font2.defaultFont).getStringWidth(center.label)) / 10 * 10;
				drawLabel(g, Screen.centerX - (width >> 1), Screen.screenHeight - 20 - (raised ? bottomInset : 0), center.label);
			}
		}
		if (right != null) {
			if (right.kind >= 0) GameResources.taskbarSprite.drawFrame(right.kind, Screen.screenWidth - 3, Screen.screenHeight - (raised ? bottomInset : 0), 0, 40, g);
			if (right.kind == -1 && right.label != null) {
				int width = (16 + (Font2.defaultFont).getStringWidth(right.label)) / 10 * 10;
				drawLabel(g, Screen.screenWidth - 3 - width, Screen.screenHeight - 20 - (raised ? bottomInset : 0), right.label);
			}
		}
	}
	public final void fillPanel(Graphics g, int x, int y, int width, int height) {
		g.setColor(borderColor);
		g.fillRect(x, y, width, height);
	}
	public final void drawPanelBorder(Graphics g, int x, int y, int width, int height) {
		g.setColor(borderColor);
		g.drawRect(x + 1, y + 1, width - 2, height - 2);
	}
	/**
	 * Width is text width + 45, rounded down to a multiple of 15 and centred on cx: text 50 wide
	 * gives 95, then 90, six slices from cx-45. Colour -1 or 1 uses textColor, and 1 also adds a
	 * rounded frame inset 9 pixels.
	 */
	public final void drawTitleBar(Graphics g, String text, int cx, int y, int color) {
		int width = Font2.smallFont.getStringWidth(text) + 45;
		width = width / 15 * 15;
		int segments = width / 15;
		int x = cx - (width >> 1);
		g.drawRegion(GameResources.borderImage, 0, 0, 15, 15, 0, x, y, 0);
		g.drawRegion(GameResources.borderImage, 30, 0, 15, 15, 0, x + (segments - 1) * 15, y, 0);
		for (byte i = 1; i < segments - 1; i++)
			g.drawRegion(GameResources.borderImage, 15, 0, 15, 15, 0, x + i * 15, y, 0);
		int textColor;
		if (color == -1 || color == 1)
			textColor = PanelPainter.textColor;
		else
			textColor = color;
		g.setColor(textColor);
		Font2.smallFont.drawString(g, text, x + (width >> 1), y + 7, 3);
		if (color == 1)
			drawRoundedFrame(g, x + 9, y, width - 18, 15);
	}
	public final void drawCheckMark(Graphics g, int x, int y, boolean checked) {
		if (checked)
			g.drawImage(GameResources.checkImage, x, y, 3);
	}
	public final void drawMessageBox(Graphics g, int y, int width, int height, String[] info) {
		drawTabBar(g, Screen.centerX - (width >> 1), y, width, height);
		for (int i = 0; i < info.length; i++)
			Font2.drawSmallText(g, info[i], Screen.centerX, y + 5 + i * Font2.smallFont.getLineHeight(), 0, 17);
	}
	/**
	 * Items start 24 pixels down, below the 20-pixel header, one every 15 pixels.
	 */
	public final void drawListBox(Graphics g, int x, int y, int width, int height, String title, String[] items) {
		g.setColor(0xFFFFFF);
		g.fillRect(x, y, width, height);
		g.setColor(0xBEFFBB);
		g.fillRect(x, y, width, 20);
		Font2.drawText(g, title, x + (width >> 1), y + 10, 0, 3);
		g.setColor(frameColor);
		g.drawRect(x, y, width, height);
		g.drawRect(x, y, width, 20);
		for (byte i = 0; i < items.length; i++)
			Font2.drawSmallText(g, items[i], x + 3, y + 24 + i * 15, 0, 0);
	}
	public final void drawLogo(Graphics g) {
		g.drawImage(GameResources.logoImage, Screen.centerX, Screen.screenHeight / 5, 3);
	}

	public static int[] tintColors;
	public static int borderColor = 0xF17E75;
	public static int textColor = 0x49473F;
	public static int frameColor = 0xA4520F;
	public static int[] lightColors;
	public static int[] darkColors;
	public static int bottomInset;
	public static int[] shadeColors;
	static {
		tintColors = new int[] {
				0xE6160D,
				0xF9F64F
		};
		lightColors = new int[] {
				0xF8F303,
				0
		};
		// Runs once at class initialisation, so Screen.screenHeight must already be set; heights
		// under 240 get no inset.
		if (Screen.screenHeight < 240)
			bottomInset = 0;
		else 
			bottomInset = 15;
		darkColors = new int[] {
				0x666666,
				0
		};
		shadeColors = new int[] {
				0xffffff,
				0xFF151F
		};
	}

	public PanelPainter() {
		int[] unusedColors = {6999285, -844109861, 2250052, 16374659, 15906669, 12931125, 3108954};
	}

	/**
	 * A shadowColor of -1 skips the backing box; anchor 0 fills from x, any other anchor centres
	 * the fill on x, so text 40 wide at x 100 fills 80 to 120.
	 */
	public static void drawShadowedText(Graphics g, String text, int x, int y, int anchor, int shadowColor, int textColor) {
		if (shadowColor != -1) {
			g.setColor(shadowColor);
			int strWidth = Font2.smallFont.getStringWidth(text);
			switch (anchor) {
			case 0:
				g.fillRect(x, y, strWidth, Font2.smallFont.getLineHeight());
				break;
			default:
				g.fillRect(x - (strWidth >> 1), y, strWidth, Font2.smallFont.getLineHeight());
			}
		}
		Font2.drawSmallText(g,  text, x, y, textColor, anchor);
	}
}
