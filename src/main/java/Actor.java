/**
 * Base class for the stairs the hero can land on.
 * <p>
 */
public class Actor extends Sprite {
	/** Index of the first stair image */
	public static int baseFrame = 10;
	/** Track total count for alive */
	public static int spawnCounter = 0;
	/** Id for unique actor */
	public int spawnId;
	/** 命是否活着 */
	public boolean alive;
	/** 引用主角 */
	public Player2 hero;
	/** Boundary */
	public int startY;

	/**
	 * Constructor for the Actor object
	 */
	public Actor() {
		// Default hit box is 25 × 5. Jumper raises the height to 8.
		hitWidth = 25; // Hit box width
		hitHeight = 5; // Hit box height
		// set frame number
		setFrameCount(2);
	}

	/**
	 * Spawn
	 * 
	 * @param p 玩家引用
	 * @param locx 激活时所在x坐标
	 * @param locY 激活时所在y坐标
	 */
	public final void spawn(Player2 p, int locx, int locY) {
		hero = p; // 把下一个生物类引用设置进入
		posX = locx; // 设置位置X
		startY = locY; // 设置最顶移动Y
		// getY is called after startY is set because subclasses derive from it. Jumper places
		// itself 3 pixels higher.
		posY = getY(); // 修改其他开始位置作用
		alive = true; // 设置为活着
		// Ids start at 1 and increase across all actors. hero.stairId records the id of the last
		// stair landed on.
		spawnCounter++; // 顯示總數
		spawnId = spawnCounter; // 生物ID
	}

	/**
	 * Moves the boundary along with the sprite.
	 */
	public final void onMove() {
		// Moves the boundary by the same velY, so syncHeroY keeps the hero aligned with the moving
		// stair.
		startY += velY;
	}

	/**
	 * Updates the hero when he lands on this stair.
	 */
	public void update() {
		hero.stairId = spawnId;
		syncHeroY();
		syncHeroVelY();
		syncHeroSpeed();
		changeLives();
		requestSound();
	}

	/**
	 * Just advancing to next cycle
	 */
	public void advance() {
		syncHeroSpeed();
	}

	/**
	 * 改变生物状态
	 */
	public void switchState() {
		alive = false;
	}

	/**
	 * Asks GameEngine for the jump sound.
	 */
	public void requestSound() {
		GameEngine.pendingSound = SoundManager.sndJump;
	}

	/**
	 * 设多一个综合运算
	 */
	public final void syncHeroY() {
		// Stands the hero on top. For example, startY 100 and hitHeight 10 give posY 90.
		hero.posY = startY - hero.hitHeight;
	}

	/**
	 * Get System(default) vertical position Y
	 * 
	 * @return start y position
	 */
	public int getY() {
		return startY;
	}

	/**
	 * Changes the hero's lives.
	 */
	public void changeLives() {
		// Lives are capped at 8.
		if (hero.lives < 8) {
			hero.lives++;
		}
	}

	/**
	 * 设多一个综合運算
	 */
	public void syncHeroSpeed() {
		// 5 pixels per step in the chosen direction. direction of -1 gives velX -5.
		hero.velX = 5 * hero.direction;
	}

	/**
	 * 设多一个综合運算
	 */
	public final void syncHeroVelY() {
		hero.velY = velY;
	}
}
