import java.util.TimerTask;

/**
 * Clears the level message flag and updates the engine.
 */
public final class FlagResetTask
		extends TimerTask {
	/** World for update time */
	private GameEngine owner;

	public FlagResetTask(GameEngine w) {
		owner = w;
	}

	/**
	 * Override run
	 */
	public final void run() {
		// Clearing the flag hides the level message on the next paint.
		owner.showLevelMessage = false;
		owner.update();
	}
}
