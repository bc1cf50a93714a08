/**
 * When run, stops music if the owner has it on, clears the owner's playing and ad-request flags
 * and sets the shared game state to 4, only logging any throwable.
 */
final class AdLaunchTask
implements Runnable {

	AdLaunchTask(GameCanvas gameCanvas) {
		this.owner = gameCanvas;
	}

	public final void run() {
		try {
			System.out.println("Function called LaunchAdsOnMenuOption");
			System.out.println("Application changing state");
			
			if(owner.musicOn==true)
			{
				owner.stopMusic();
				owner.musicPlaying=false;
			}
			GameCanvas.gameState=4;
			owner.adRequested=false;
		} catch (Throwable exc) {
			System.out.println("Error Displaying Ads : " + exc.toString());
		}
	}

	private final GameCanvas owner;
}
