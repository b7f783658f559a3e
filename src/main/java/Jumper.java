/**
 * 一个一跳起的机器，同样地，当玩家跳到这机器的时候，他也会弹高，一般上说会高过起这类平台
 * <p>
 */
public final class Jumper extends Actor {
	/** 跳高速度	 */
	private static int jumpForce = 10;

	/**
	 * Constructor for Jumper
	 */
	public Jumper() {
		hitHeight = 8;
		setFrame(0, 2 + baseFrame);
		setFrame(1, 2 + baseFrame);
	}

	/** Override getY */
	public final int getY() {
		return startY - 3;
	}

	/**
	 * Bounces the hero.
	 */
	public final void update() {
		advance();
	}

	/** Overriden jump method */
	public final void advance() {
		syncHeroSpeed();
		// Snaps the boundary to the sprite's current posY, 3 pixels below where spawn put it.
		startY = posY;
		setFrame(0, 3 + baseFrame);
		setFrame(1, 3 + baseFrame);
		syncHeroY();
		// Launches the hero upward. With velY -2 the hero gets -12.
		hero.velY = velY - jumpForce;
		changeLives();
		requestSound();
	}

	/**
	 * Resets the jumper.
	 */
	public final void switchState() {
		alive = true;
		// Restores the boundary 3 pixels below the sprite, undoing the snap in advance.
		startY = posY + 3;
		setFrame(0, 2 + baseFrame);
		setFrame(1, 2 + baseFrame);
	}
}
