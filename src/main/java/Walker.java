public final class Walker extends Actor {
	/** Move speed */
	private int speed = 1;

	/**
	 * Constructor for Walker sprite.
	 */
	public Walker() {
		setFrame(0, 4 + baseFrame);
		setFrame(1, 4 + baseFrame);
	}

	public final void update() {
		// Unlike Actor.update, this does not call requestSound, so landing here leaves
		// GameEngine.pendingSound unchanged.
		hero.stairId = spawnId;
		syncHeroY();
		syncHeroVelY();
		syncHeroSpeed();
		changeLives();
	}

	/**
	 * Override advance
	 */
	public final void advance() {
		hero.velY += speed;
		setFrame(0, 5 + baseFrame);
		setFrame(1, 5 + baseFrame);
		// The sprite shows 3 pixels above its boundary until switchState puts it back.
		posY = startY - 3;
	}

	/**
	 * Override switchState
	 */
	public final void switchState() {
		alive = false;
		setFrame(0, 4 +baseFrame);
		setFrame(1, 4 + baseFrame);		
		posY = startY;
	}
}
