/*
 * Drives the real MIDlet through MicroEmulator. Each test launches it headless on the device from
 * nhd/device.xml, takes its GameCanvas and display access, and sends keys and commands through
 * that display. It then calls settle so the event thread has handled them before anything is
 * checked.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Starts the real MIDlet in MicroEmulator's Headless host for each test.
public class GameCanvasTest {

	private memorymeltdown midlet;
	private GameCanvas game;
	private DisplayAccess display;

	@Before
	public void start() throws Exception {
		Headless.main(new String[] { "--usesystemclassloader", "--device", "nhd/device.xml", "memorymeltdown" });
		midlet = (memorymeltdown) MIDletBridge.getCurrentMIDlet();
		game = midlet.game;
		display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
		settle();
	}

	@After
	public void stop() {
		// The exit test has already destroyed the MIDlet, so quit is called only while it is still
		// current.
		if (MIDletBridge.getCurrentMIDlet() == midlet)
			midlet.quit();
	}

	// Waits until the event thread has handled all that was queued before.
	private void settle() throws Exception {
		final CountDownLatch done = new CountDownLatch(1);
		display.getDisplay().callSerially(new Runnable() {
			public void run() {
				done.countDown();
			}
		});
		// The runnable is queued behind earlier events, so its count-down proves they ran; five
		// seconds without it fails the test.
		assertTrue(done.await(5, TimeUnit.SECONDS));
	}

	private void pressKey() throws Exception {
		display.keyPressed(Canvas.KEY_NUM5);
		settle();
	}

	private boolean musicStarted() throws Exception {
		// players is private in MusicPlayer, so it is read by reflection; only the first player's
		// state is checked.
		Field players = MusicPlayer.class.getDeclaredField("players");
		players.setAccessible(true);
		return ((Player[]) players.get(game.musicPlayer))[0].getState() == Player.STARTED;
	}

	@Test
	public void startShowsFirstHelpPageAndPlaysMusic() throws Exception {
		assertEquals(3, GameCanvas.gameState);
		assertSame(game, display.getCurrent());
		assertEquals(0, game.page);
		assertTrue(game.pager.pageTexts[0].startsWith("Welcome to Memory "));
		// The 360 by 640 screen comes from the device file passed to Headless.
		assertEquals(360, game.getWidth());
		assertEquals(640, game.getHeight());
		assertTrue(game.soundSupported);
		assertTrue(game.musicPlaying);
		assertTrue(musicStarted());
	}

	@Test
	public void fontLoadsFromAStreamThatComesInChunks() throws Exception {
		// This loader defines GlyphFont again from its class file, so that copy has fresh static
		// state. Its resource reads go through the getResourceAsStream below, which returns at
		// most 100 bytes per read, so loading has to keep reading until all the data has arrived.
		ClassLoader chunked = new ClassLoader(getClass().getClassLoader()) {
			protected Class loadClass(String name, boolean resolve) throws ClassNotFoundException {
				if (!name.equals("GlyphFont"))
					return super.loadClass(name, resolve);
				try {
					byte[] code = Files.readAllBytes(Paths.get(GlyphFont.class.getResource("GlyphFont.class").toURI()));
					return defineClass(name, code, 0, code.length);
				} catch (Exception e) {
					throw new ClassNotFoundException(name, e);
				}
			}

			public InputStream getResourceAsStream(String name) {
				return new FilterInputStream(getParent().getResourceAsStream(name)) {
					public int read(byte[] b, int off, int len) throws IOException {
						return super.read(b, off, Math.min(len, 100));
					}
				};
			}
		};
		// This class is not the one the test was compiled against, so its methods are reached by
		// reflection.
		Class font = chunked.loadClass("GlyphFont");
		font.getMethod("load", String.class).invoke(null, "/font/dejavu36.bin");
		assertEquals(36, font.getMethod("getGlyphHeight").invoke(font.getMethod("getInstance").invoke(null)));
	}

	@Test
	public void pauseAndResumeKeepTheGame() throws Exception {
		pressKey();
		MIDletBridge.getMIDletAccess(midlet).pauseApp();
		MIDletBridge.getMIDletAccess(midlet).startApp();
		settle();
		assertSame(game, midlet.game);
		assertSame(game, display.getCurrent());
		// The key press before the pause moved to page 1; resuming must keep that page and the
		// same canvas.
		assertEquals(1, game.page);
	}

	@Test
	public void keysTurnPagesOverEveryWordAndBackToTheFirst() throws Exception {
		assertTrue(game.pager.pageCount >= 2);
		StringBuffer shown = new StringBuffer();
		int room = game.getHeight() - ImageCache.getImageHeight(GameCanvas.TITLE_IMAGE);
		for (int i = 0; i < game.pager.pageCount; i++) {
			assertEquals(i, game.page);
			String text = game.pager.pageTexts[game.page];
			// Lines are counted as tildes plus one, e.g. "a~b~c" has two tildes and so three
			// lines, and together they must fit below the title.
			int lines = text.length() - text.replace("~", "").length() + 1;
			assertTrue(lines * GlyphFont.getInstance().getGlyphHeight() <= room);
			shown.append(text.replace('~', ' ')).append(' ');
			pressKey();
		}
		assertEquals(0, game.page);
		// Tildes become spaces and runs of spaces collapse to one, so a match with HELP_TEXT shows
		// every word appeared once and in order.
		assertEquals(GameCanvas.HELP_TEXT, shown.toString().trim().replaceAll(" +", " "));
	}

	@Test
	public void adsStopsTheMusicAndAKeyComesBack() throws Exception {
		display.commandAction(game.adsCommand, game);
		// Settling lets the queued ad task run before the state is checked.
		settle();
		assertEquals(4, GameCanvas.gameState);
		assertFalse(game.adRequested);
		assertFalse(game.musicPlaying);
		assertFalse(musicStarted());
		pressKey();
		assertEquals(3, GameCanvas.gameState);
		assertTrue(game.musicPlaying);
		assertTrue(musicStarted());
	}

	@Test
	public void exitDestroysTheMidlet() throws Exception {
		display.commandAction(game.exitCommand, game);
		assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
	}

	@Test
	public void imageCacheFindsLoadedKeysOnly() throws Exception {
		assertEquals(96, ImageCache.getImageHeight(GameCanvas.TITLE_IMAGE));
		// Key 9 has no image yet, so its height is -1; after the title file is loaded under it, it
		// gives the title's 96.
		assertEquals(-1, ImageCache.getImageHeight((byte) 9));
		ImageCache.loadImage((byte) 9, "/title.png");
		assertEquals(96, ImageCache.getImageHeight((byte) 9));
	}

	@Test
	public void textPagerKeepsTheLastWord() {
		// Every word is followed by a space, the last one included, even with all sizes zero.
		assertEquals("one two three ", new TextPager("one two three", (short) 0, (short) 0, (short) 0, (short) 0).pageTexts[0]);
	}
}
