/*
 * Loads the looping MIDI track into a player when constructed and reports to the owning canvas
 * whether sound works. soundSupported is set true only if the media API class is found and every
 * player is created and realized; any failure leaves all players null.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class MusicPlayer implements Runnable {

	private GameCanvas game;

	private static String[] soundPaths = { "/sound/CLASSICA.MID" };

	private static String[] mimeTypes = { "audio/midi" };

	private Player[] players = new Player[soundPaths.length];

	MusicPlayer(GameCanvas gameCanvas) {
		this.game = gameCanvas;
		initPlayers();
	}

	public final void run() {
	}

	private void initPlayers() {
		try {
			Class.forName("javax.microedition.media.Manager");
		} catch (Exception exception) {
			System.out.println("err in jdMethod_new>>" + exception);
			game.soundSupported = false;
			return;
		}
		try {

			for (int i = 0; i < players.length; i++) {
					System.out.println("load ing sound " + i);
					InputStream inputstream = getClass().getResourceAsStream(soundPaths[i]);
					Player player = Manager.createPlayer(inputstream, mimeTypes[i]);
					// A loop count of -1 repeats the track until stop is called.
					player.setLoopCount(-1);
					player.realize();
					players[i] = player;
			}
			game.soundSupported = true;
		} catch (Exception exception1) {
			System.out.println("err in jdMethod_new localException2>>"
					+ exception1);
			game.soundSupported = false;
			for (int j = 0; j < players.length; j++) {

				players[j] = null;
			}

		}
	}

	 public final synchronized void play(int music) {
		 
		 // States 0, 1 and 2 keep the music silent; in any other state the first player is
		 // started.
		 if((GameCanvas.gameState ==0) || 
				 (GameCanvas.gameState ==2)||
				 (GameCanvas.gameState ==1)){
			 System.out.println("plaing sound");
			 return;
		 }
		 try {
			
			players[0].start();
		} catch (Exception e) {
			e.printStackTrace();
		}
		 
	 }
	 
	 public final synchronized void stop(int music) {
		 try {
			
			// After a failed load the player is null, so this throws and the exception is caught
			// and printed.
			players[0].stop();
		} catch (Exception e) {
			e.printStackTrace();
		}
		 
	 }	
	 
}
