/*
 * Full-screen canvas that owns the game's input state and its frame loop. Key handlers turn raw
 * key codes into slot flags in pressedKeys, heldKeys and releasedKeys, and forward the codes to
 * the overlay or the current screen. Pointer handlers record the latest touch position and the
 * down and released flags. run, started on its own thread by startGameLoop, passes each frame's
 * input to the overlay, then a visible menu, then an active ListPanel, or else the screen's soft
 * keys, and ticks the screen. It then clears the one-frame release flag and repaints about every
 * 50 ms. The static show and prompt helpers all install one shared MessageDialog as overlay, which
 * then comes first in input, update and painting.
 */
import com.chen.javax.lcdui.map.KeyMap;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends KeyMap implements Runnable, CommandListener {
	
	/**
	 * Slot indices into the three key-state arrays: 0 to 9 hold the digit keys, then star, hash,
	 * the two soft keys and the four directions, with fire at 18, which is why each array below
	 * has 19 entries.
	 */
	public static byte KEY_STAR = 10;
    private static byte KEY_HASH = 11;
    public static byte KEY_SOFT_LEFT = 12;
    public static byte KEY_SOFT_RIGHT = 13;
    public static byte KEY_UP = 14;
    public static byte KEY_DOWN = 15;
    public static byte KEY_LEFT = 16;
    public static byte KEY_RIGHT = 17;
    public static byte KEY_FIRE = 18;

	/**
	 * pressedKeys marks a press until clearInputState or a consumer resets the slot; heldKeys
	 * stays true from press to release; releasedKeys is set when soft, fire, star, hash and digit
	 * keys are released, and clearInputState leaves it untouched.
	 */
	public static boolean[]pressedKeys = new boolean[19];
    public static boolean[] releasedKeys = new boolean[19];
    public static boolean[] heldKeys = new boolean[19];
    public static Screen currentScreen;
    public static int frameCounter;
    public static boolean softKeyMapped;
    public static Drawable background;
    private static MessageDialog noticeDialog = new MessageDialog();
    /**
     * When non-null it receives key codes from keyPressed, is updated instead of the menu and
     * screen in run, and is painted last with the menu left out.
     */
    public static CommandBar overlay;
    public static Prompt inputPrompt;
    public static ListMenu menu = new ListMenu();
    public static int zoneId;
    public static boolean pointerDown;
    public static boolean pointerReleased;
    private static int pointerX;
    public static int pointerStartY;
    public static int pointerY;
    private static Vector pointerEvents;
    public static boolean hasPointerEvents;

	public static GameCanvas instance;
	static boolean running;

	public GameCanvas()
	{
		super();
		this.setFullScreenMode(true);
		hasPointerEvents=hasPointerEvents();
		GameCanvas.pointerEvents=new Vector();
		// When this holds, keyPressed and keyReleased first resolve keys through getGameAction and
		// fold codes -21 and -22 onto -6 and -7.
		GameCanvas.softKeyMapped=(getKeyCode(8)==-20);
		// The height must be set before PanelPainter is first initialised, since its static block
		// picks bottomInset from Screen.screenHeight; a 240 by 320 screen gives centres 120 and
		// 160.
		Screen.screenWidth=this.getWidth();
		Screen.screenHeight=this.getHeight();
		Screen.centerX=Screen.screenWidth>>1;
		Screen.centerY=Screen.screenHeight>>1;
		GameCanvas.inputPrompt=new Prompt();
		GameCanvas.instance=this;
		GameResources.loadImages();
		GameScreen.initLayout();
		GameCanvas.background=new PanelPainter();
		GameCanvas.background.configureServer();
		NetClient.getInstance().setListener(MessageHandler.getInstance());
		GameCanvas.currentScreen=ConfigScreen.getInstance();
		ImageBank.loadResources();
		MessageHandler.getInstance();
		MessageHandler.resetGame();
	}

	public final void startGameLoop()
	{
		new Thread(this).start();
	}

	protected final void PAINT(Graphics graphics)
	{
		if (currentScreen!=null) {
			GameCanvas.currentScreen.paintScreen(graphics);
		}
		// Undo whatever translation and clip the screen left, so the layers above are drawn in
		// plain screen coordinates.
		graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
		graphics.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
		ListPanel.draw(graphics);
		// Returning here means the menu is never painted while an overlay exists.
		if (GameCanvas.overlay!=null) {
			GameCanvas.overlay.paint(graphics);
			return;
		}
		if (GameCanvas.menu.visible) {
			GameCanvas.menu.paint(graphics);
		}
	}

	/**
	 * Works in two passes: the code is first forwarded to the overlay, or to the current screen
	 * when no menu is visible, and then recorded in the key-state arrays; with a visible menu and
	 * no overlay the screen never sees it.
	 */
	protected final void keyPressed(int keyCode) {
		// In this mode, keys that resolve to a game action are recorded and return at once, so
		// they are not forwarded to the overlay or the screen.
		if (GameCanvas.softKeyMapped) {
			switch (getGameAction(keyCode)) {
				case UP:
					GameCanvas.pressedKeys[GameCanvas.KEY_UP]=true;
					GameCanvas.heldKeys[GameCanvas.KEY_UP]=true;
					return;
				case DOWN:
					GameCanvas.pressedKeys[GameCanvas.KEY_DOWN]=true;
					GameCanvas.heldKeys[GameCanvas.KEY_DOWN]=true;
					return;
				case LEFT:
					GameCanvas.pressedKeys[GameCanvas.KEY_LEFT]=true;
					GameCanvas.heldKeys[GameCanvas.KEY_LEFT]=true;
					return;
				case RIGHT:
					GameCanvas.pressedKeys[GameCanvas.KEY_RIGHT]=true;
					GameCanvas.heldKeys[GameCanvas.KEY_RIGHT]=true;
					return;
				case FIRE:
					GameCanvas.pressedKeys[GameCanvas.KEY_FIRE]=true;
					GameCanvas.heldKeys[GameCanvas.KEY_FIRE]=true;
					return;
				default:
					// Alternate soft-key codes become -6 and -7, so the forwarding and the switch
					// below see one code per soft key.
					if (keyCode==-21) {
						keyCode=-6;
					}
					else if (keyCode==-22) {
						keyCode=-7;
					}
					break;
			}
		}
		if (GameCanvas.overlay!=null) {
			GameCanvas.overlay.onEvent(keyCode);
		}
		else {
			if (!GameCanvas.menu.visible) {
				GameCanvas.currentScreen.onKeyAction(keyCode);
			}
		}
		switch (keyCode) {
			case -1:
			case -38:
				GameCanvas.heldKeys[GameCanvas.KEY_UP]=true;
				GameCanvas.pressedKeys[GameCanvas.KEY_UP]=true;
				// Each direction key also resets GameScreen.pendingQuickSlot to -1.
				GameScreen.pendingQuickSlot=-1;
				break;
			case -7:
			case -22:
				GameCanvas.heldKeys[GameCanvas.KEY_SOFT_RIGHT]=true;
				GameCanvas.pressedKeys[GameCanvas.KEY_SOFT_RIGHT]=true;
				break;
			case -6:
			case -21:
				GameCanvas.heldKeys[GameCanvas.KEY_SOFT_LEFT]=true;
				GameCanvas.pressedKeys[GameCanvas.KEY_SOFT_LEFT]=true;
				break;
			case -5:
			case 10:
				GameCanvas.heldKeys[GameCanvas.KEY_FIRE]=true;
				GameCanvas.pressedKeys[GameCanvas.KEY_FIRE]=true;
				break;
			case -2:
			case -39:
				GameCanvas.heldKeys[GameCanvas.KEY_DOWN]=true;
				GameCanvas.pressedKeys[GameCanvas.KEY_DOWN]=true;
				GameScreen.pendingQuickSlot=-1;
				break;
			case -3:
				GameCanvas.heldKeys[GameCanvas.KEY_LEFT]=true;
				GameCanvas.pressedKeys[GameCanvas.KEY_LEFT]=true;
				GameScreen.pendingQuickSlot=-1;
				break;
			case -4:
				GameCanvas.heldKeys[GameCanvas.KEY_RIGHT]=true;
				GameCanvas.pressedKeys[GameCanvas.KEY_RIGHT]=true;
				GameScreen.pendingQuickSlot=-1;
				break;
			case 42:
				GameCanvas.heldKeys[GameCanvas.KEY_STAR]=true;
				GameCanvas.pressedKeys[GameCanvas.KEY_STAR]=true;
				break;
			case 35:
				GameCanvas.heldKeys[GameCanvas.KEY_HASH]=true;
				GameCanvas.pressedKeys[GameCanvas.KEY_HASH]=true;
				break;
			// Codes 48 to 57 are the characters '0' to '9', each stored in the slot of the same
			// digit.
			case 48:
				GameCanvas.heldKeys[0]=true;
				GameCanvas.pressedKeys[0]=true;
				break;
			case 49:
				GameCanvas.heldKeys[1]=true;
				GameCanvas.pressedKeys[1]=true;
				break;
			case 50:
				GameCanvas.heldKeys[2]=true;
				GameCanvas.pressedKeys[2]=true;
				break;
			case 51:
				GameCanvas.heldKeys[3]=true;
				GameCanvas.pressedKeys[3]=true;
				break;
			case 52:
				GameCanvas.heldKeys[4]=true;
				GameCanvas.pressedKeys[4]=true;
				break;
			case 53:
				GameCanvas.heldKeys[5]=true;
				GameCanvas.pressedKeys[5]=true;
				break;
			case 54:
				GameCanvas.heldKeys[6]=true;
				GameCanvas.pressedKeys[6]=true;
				break;
			case 55:
				GameCanvas.heldKeys[7]=true;
				GameCanvas.pressedKeys[7]=true;
				break;
			case 56:
				GameCanvas.heldKeys[8]=true;
				GameCanvas.pressedKeys[8]=true;
				break;
			case 57:
				GameCanvas.heldKeys[9]=true;
				GameCanvas.pressedKeys[9]=true;
				break;
		}
	}

	/**
	 * Mirrors keyPressed without forwarding: each mapped key clears its heldKeys slot, and all but
	 * the four directions also set releasedKeys; the game-action path only clears heldKeys.
	 */
	protected final void keyReleased(int keyCode) {
		if (GameCanvas.softKeyMapped) {
			switch (getGameAction(keyCode)) {
				case UP:
					GameCanvas.heldKeys[GameCanvas.KEY_UP]=false;
					return;
				case DOWN:
					GameCanvas.heldKeys[GameCanvas.KEY_DOWN]=false;
					return;
				case LEFT:
					GameCanvas.heldKeys[GameCanvas.KEY_LEFT]=false;
					return;
				case RIGHT:
					GameCanvas.heldKeys[GameCanvas.KEY_RIGHT]=false;
					return;
				case FIRE:
					GameCanvas.heldKeys[GameCanvas.KEY_FIRE]=false;
					return;
				default:
					if (keyCode==-21) {
						keyCode=-6;
					}
					else if (keyCode==-22) {
						keyCode=-7;
					}
					break;
			}
		}
		switch (keyCode) {
			case -1:
			case -38:
				GameCanvas.heldKeys[GameCanvas.KEY_UP]=false;
				return;
			case -7:
			case -22:
				GameCanvas.heldKeys[GameCanvas.KEY_SOFT_RIGHT]=false;
				GameCanvas.releasedKeys[GameCanvas.KEY_SOFT_RIGHT]=true;
				return;
			case -6:
			case -21:
				GameCanvas.heldKeys[GameCanvas.KEY_SOFT_LEFT]=false;
				GameCanvas.releasedKeys[GameCanvas.KEY_SOFT_LEFT]=true;
				return;
			case -5:
			case 10:
				GameCanvas.heldKeys[GameCanvas.KEY_FIRE]=false;
				GameCanvas.releasedKeys[GameCanvas.KEY_FIRE]=true;
				return;
			case -2:
			case -39:
				GameCanvas.heldKeys[GameCanvas.KEY_DOWN]=false;
				return;
			case -3:
				GameCanvas.heldKeys[GameCanvas.KEY_LEFT]=false;
				return;
			case -4:
				GameCanvas.heldKeys[GameCanvas.KEY_RIGHT]=false;
				break;
			case 42:
				GameCanvas.heldKeys[GameCanvas.KEY_STAR]=false;
				GameCanvas.releasedKeys[GameCanvas.KEY_STAR]=true;
				break;
			case 35:
				GameCanvas.heldKeys[GameCanvas.KEY_HASH]=false;
				GameCanvas.releasedKeys[GameCanvas.KEY_HASH]=true;
				break;
			case 48:
				GameCanvas.heldKeys[0]=false;
				GameCanvas.releasedKeys[0]=true;
				break;
			case 49:
				GameCanvas.heldKeys[1]=false;
				GameCanvas.releasedKeys[1]=true;
				break;
			case 50:
				GameCanvas.heldKeys[2]=false;
				GameCanvas.releasedKeys[2]=true;
				break;
			case 51:
				GameCanvas.heldKeys[3]=false;
				GameCanvas.releasedKeys[3]=true;
				break;
			case 52:
				GameCanvas.heldKeys[4]=false;
				GameCanvas.releasedKeys[4]=true;
				break;
			case 53:
				GameCanvas.heldKeys[5]=false;
				GameCanvas.releasedKeys[5]=true;
				break;
			case 54:
				GameCanvas.heldKeys[6]=false;
				GameCanvas.releasedKeys[6]=true;
				break;
			case 55:
				GameCanvas.heldKeys[7]=false;
				GameCanvas.releasedKeys[7]=true;
				break;
			case 56:
				GameCanvas.heldKeys[8]=false;
				GameCanvas.releasedKeys[8]=true;
				break;
			case 57:
				GameCanvas.heldKeys[9]=false;
				GameCanvas.releasedKeys[9]=true;
				break;
		}
	}

	protected final void pointerDragged(final int x, final int y) {
		GameCanvas.pointerEvents.addElement(new PositionHolder(this, x, y));
		GameCanvas.pointerX=x;
		GameCanvas.pointerY=y;
	}

	/**
	 * pointerStartY keeps the y of the press while pointerY follows later drags, so their
	 * difference is the vertical drag distance.
	 */
	protected final void pOinterPressed(final int x, final int y) {
		GameCanvas.pointerDown=true;
		GameCanvas.pointerStartY=y;
		GameCanvas.pointerX=x;
		GameCanvas.pointerY=y;
	}

	/**
	 * Besides setting the release flag, this drops the queued drag points and clears every
	 * heldKeys slot, so any key still counted as held is let go by a touch release.
	 */
	protected final void pOinterReleased(final int x, final int y) {
		GameCanvas.pointerDown=false;
		GameCanvas.pointerReleased=true;
		GameCanvas.pointerEvents.removeAllElements();
		GameCanvas.pointerX=x;
		GameCanvas.pointerY=y;
		for (int i=0;i<GameCanvas.heldKeys.length;++i) {
			GameCanvas.heldKeys[i]=false;
		}
	}

	/**
	 * Consumes one frame of input: it clears the press flags and the pointer flags but leaves
	 * heldKeys, releasedKeys and the pointer position as they are.
	 */
	public static void clearInputState() {
		GameCanvas.pointerReleased=false;
		GameCanvas.pointerDown=false;
		for (int i=0;i<GameCanvas.pressedKeys.length;++i) {
			GameCanvas.pressedKeys[i]=false;
		}
	}

	/**
	 * Each pass gives input to just one consumer, in the order overlay, visible menu, active
	 * ListPanel, screen soft keys, while the current screen's tick runs on every pass.
	 */
	public final void run() {
		GameCanvas.running=true;
		while (running) {
			// Wraps after 10000, so values run from 1 to 10000 and then restart at 0.
			++frameCounter;
			if (GameCanvas.frameCounter>10000) {
				frameCounter=0;
			}
			final long frameStart=System.currentTimeMillis();
			if (GameCanvas.currentScreen!=null) {
				if (GameCanvas.overlay!=null) {
					GameCanvas.overlay.update();
				}
				else if (GameCanvas.menu.visible) {
					GameCanvas.menu.update();
					GameCanvas.menu.animateScroll();
				}
				else if (ListPanel.active) {
					ListPanel.handleInput();
					ListPanel.update();
				}
				else {
					GameCanvas.currentScreen.handleSoftKeys();
				}
				GameCanvas.currentScreen.tick();
			}
			// Cleared after the update, so a release is visible to at most one pass of the update
			// code; the pointer hit tests below depend on this.
			GameCanvas.pointerReleased=false;
			this.repaint();
			this.serviceRepaints();
			final long elapsed=System.currentTimeMillis()-frameStart;
			// one frame every 50 ms at most
			try {
				// For example, a 30 ms pass sleeps 20 ms, while a 60 ms pass sleeps only 1 ms so
				// the thread still yields.
				if (elapsed<50L) 
					Thread.sleep(50L -elapsed);
				else 
					Thread.sleep(1L);
			}
			catch (InterruptedException ex) {}
		}
	}

	/**
	 * Bounds are inclusive on both edges, so x 10 with width 30 accepts pointerX from 10 to 40;
	 * this is true only while a release is pending.
	 */
	public static boolean isPointerReleasedIn(final int x,final int y,final int width,final int height) {
		if (!GameCanvas.pointerReleased) {
			return false;
		}
		if (GameCanvas.pointerX>=x && GameCanvas.pointerX<=x+width &&GameCanvas. pointerY>=y && GameCanvas.pointerY<=y+height) {
			return true;
		}
		return false;
	}

	/**
	 * Same inclusive test, but it is also true while the pointer is down, using the last pressed,
	 * dragged or released position.
	 */
	public static boolean isPointerHeldIn(final int x, final int y, final int width, final int height) {
		if (!GameCanvas.pointerDown && !GameCanvas.pointerReleased) {
			return false;
		}
		if (GameCanvas.pointerX>=x && GameCanvas.pointerX<=x+width && GameCanvas.pointerY>=y && GameCanvas.pointerY<=y+height) {
			return true;
		}
		return false;
	}

	/**
	 * Resets the shared dialog through hideNotice, then shows the text with a spinner and no
	 * commands as the overlay.
	 */
	public static void showNotice(String text) {
		hideNotice();
		GameCanvas.noticeDialog.showSpinner=true;
		GameCanvas.noticeDialog.open(text, null, null, null);
		GameCanvas.overlay=GameCanvas.noticeDialog;
	}

	/**
	 * Also restores the prompt input's maximum length to 100 whenever any notice is hidden.
	 */
	public static void hideNotice() {
		GameCanvas.noticeDialog.showSpinner = false;
		GameCanvas.overlay = null;
		GameCanvas.inputPrompt.input.maxLength = 100;
	}

	/**
	 * While the character's state is 6, hideNotice is skipped, so the spinner flag and prompt
	 * length keep their values; opening replaces whatever the shared dialog showed.
	 */
	public static void showPrompt(String text) {
		if (Character.getInstance().state != 6) {
			hideNotice();
		}
		GameCanvas.noticeDialog.open(text, null, new Command2(0, 0, -1), null);
		GameCanvas.overlay = GameCanvas.noticeDialog;
	}

	public static void showPromptWithButton(String text, Command2 command) {
		if (Character.getInstance().state != 6) {
			hideNotice();
		}
		GameCanvas.noticeDialog.open(text, command, null, new Command2(2, 0, -1));
		GameCanvas.overlay = GameCanvas.noticeDialog;
	}

	public static void showPromptWithButtons(String text, Command2 left, Command2 right)
	{
		if (Character.getInstance().state != 6) {
			hideNotice();
		}
		GameCanvas.noticeDialog.open(text, left, null, right);
		GameCanvas.overlay = GameCanvas.noticeDialog;
	}

	/**
	 * The caller's command is the middle of the three command arguments, and the other two are
	 * null.
	 */
	public static void showPromptRight(String text, Command2 command) {
		if (Character.getInstance().state != 6) {
			hideNotice();
		}
		GameCanvas.noticeDialog.open(text, null, command, null);
		GameCanvas.overlay = GameCanvas.noticeDialog;
	}

	public final void commandAction(final Command command, final Displayable displayable) {
	}
}
