/*
 * Application entry point: startApp creates the GameCanvas once and shows it on every start or
 * resume, while destroyApp and quit both end the application.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class memorymeltdown extends MIDlet  {

	private Display m_display;
	public GameCanvas game;

	public void startApp() {
		try {
			m_display = Display.getDisplay(this);
			if (game == null)
				game = new GameCanvas(this);
			m_display.setCurrent(game);
		} catch (Throwable exception) {
			System.out.println("Exception " + exception.getMessage());
		}
	}

	public void pauseApp(){
	}

	public void destroyApp(boolean flag) {
		notifyDestroyed();
	}

	public void quit() {
		notifyDestroyed();
	}
}
