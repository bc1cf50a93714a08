/**
 * Runnable whose run does nothing; the constructor ignores its canvas.
 */
final class IdleTask implements Runnable {

	IdleTask(GameCanvas gameCanvas) {
	}

	public final void run() {
	
		
	}
}
