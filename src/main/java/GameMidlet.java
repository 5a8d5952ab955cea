/*
 * Entry point of the MIDlet. It records itself in the static midlet field, and on the first
 * startApp it builds a GameCanvas, shows it and starts its loop. The public static fields hold
 * connection and client-identity values shared with the rest of the program.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet {

	public static GameMidlet midlet;
	public static String serverHost;
	public static String serverAddress;
	public static int serverPort;
	public static int serverSlot = 0;
	public static String version = "1.0.0";
	public static String versionText = "v1.0.0";
	public static String clientInfo = "j2me";
	public static String platform = "j2me";
	public static int clientId = 0;
	public static String clientKey = "";
	public static Font2 defaultFont = Font2.defaultFont;

	public GameMidlet() {
		midlet = this;
	}

	// The application property (JAD) named key, or else the system property, or else def.
	public static String setting(String key, String def) {
		String value = midlet != null ? midlet.getAppProperty(key) : null;
		if (value == null) {
			value = System.getProperty(key);
		}
		return value != null ? value : def;
	}

	protected void startApp() {
		// If GameCanvas.instance is already set, nothing is created, so a resume after pauseApp
		// keeps the running canvas instead of building a second one.
		if (GameCanvas.instance == null) {
			GameCanvas canvas = new GameCanvas();
			Display.getDisplay(this).setCurrent(canvas);
			canvas.startGameLoop();
		}
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}

	public void exit() {
		// destroyApp does nothing here, so exit just tells the platform the MIDlet has finished.
		destroyApp(true);
		notifyDestroyed();
	}
}
