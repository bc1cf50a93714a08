/*
 * Shows a title image with paged help text below it, turns pages on key presses, and handles the
 * Ads and Exit soft keys. The constructor loads the font and image, splits the help text into
 * pages, registers the commands and then starts music. paint and keyPressed both read the shared
 * static gameState and the current page.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements CommandListener {

	// 0 while loading, 3 while the game runs, 4 on the ads screen
	static int gameState = 0;

	boolean musicOn = true;
	boolean soundSupported = false;
	/**
	 * Set only when startMusic asks the player to play, which needs both musicOn and
	 * soundSupported to be true.
	 */
	boolean musicPlaying = false;
	boolean adRequested = false;

	static final String HELP_TEXT = "Welcome to Memory Meltdown. This help runs over more than one page. "
			+ "Press any key to turn to the next page; after the last page the first one comes back. "
			+ "The right soft key is Ads: the music stops and the ads screen shows. "
			+ "Press any key there to come back to this help, and the music starts again. "
			+ "The left soft key is Exit: it ends the game at once. "
			+ "Music plays while the game runs, on phones that can play MIDI sound.";

	static final byte TITLE_IMAGE = 0;

	private memorymeltdown midlet;
	MusicPlayer musicPlayer;
	TextPager pager;
	short page = 0;
	private Image titleImage;
	Command adsCommand = new Command("Ads", Command.SCREEN, 1);
	Command exitCommand = new Command("Exit", Command.EXIT, 1);

	GameCanvas(memorymeltdown midlet) throws IOException {
		this.midlet = midlet;
		gameState = 0;
		GlyphFont.load("/font/dejavu36.bin");
		titleImage = ImageCache.loadImage(TITLE_IMAGE, "/title.png");
		musicPlayer = new MusicPlayer(this);
		pager = new TextPager(HELP_TEXT, (short) 41, (short) 96, (short) 0, (short) 0);
		addCommand(adsCommand);
		addCommand(exitCommand);
		setCommandListener(this);
		gameState = 3;
		startMusic();
	}

	private void startMusic() {
		if (musicOn && soundSupported) {
			musicPlayer.play(0);
			musicPlaying = true;
		}
	}

	public void stopMusic() {
		musicPlayer.stop(0);
	}

	protected void paint(Graphics g) {
		g.setColor(0xffffff);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.drawImage(titleImage, 0, 0, Graphics.LEFT | Graphics.TOP);
		short top = ImageCache.getImageHeight(TITLE_IMAGE);
		// In state 4 the ads text replaces the page, with ~ splitting lines as in the pager's page
		// texts. The text gets the height left below the title image, e.g. 640 minus 96 gives 544.
		String text = (gameState == 4) ? "Ads~Press a key to go back." : pager.pageTexts[page];
		g.drawImage(GlyphFont.getInstance().renderText(text, 0, (short) (getHeight() - top)),
				pager.offsetX, top, Graphics.LEFT | Graphics.TOP);
	}

	protected void keyPressed(int keyCode) {
		if (gameState == 4) {
			gameState = 3;
			startMusic();
		} else if (gameState == 3) {
			// Pages wrap around: with pageCount 3, page 2 becomes (2 + 1) % 3 = 0.
			page = (short) ((page + 1) % pager.pageCount);
		}
		repaint();
	}

	public void commandAction(Command c, Displayable d) {
		if (c == adsCommand) {
			adRequested = true;
			// callSerially runs the ad task later on the event thread, after this handler has
			// returned, not inside it.
			Display.getDisplay(midlet).callSerially(new AdLaunchTask(this));
			repaint();
		} else if (c == exitCommand) {
			midlet.quit();
		}
	}
}
