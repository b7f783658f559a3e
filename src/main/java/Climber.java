/**
 * 把玩家推向一侧的踏板
 * <p>
 */
public final class Climber extends Actor {
	/** Extra speed for climber */
	private static int extraSpeed = 2;
	/** 帧数 */
	private static int stepCount = 7;

	/**
	 * Constructor for Climber
	 */
	public Climber() {
		// set frame number
		setFrameCount(stepCount);
		for (int i = 0; i < stepCount; i++) {
			// The seven frames run from baseFrame+12 down to baseFrame+6.
			setFrame(i, baseFrame + 12 - i);
		}
	}

	public final void syncHeroSpeed() {
		// Adds 2 to the hero's x speed. A hero standing still drifts 2 pixels right per move.
		hero.velX = 5 * hero.direction + extraSpeed;
	}
}
