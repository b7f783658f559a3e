/**
 * An Actor with hit height 3: changeLives takes 3 of hero's lives and starts hero's hit animation,
 * and requestSound queues the hit sound for this tick.
 */
public final class BomberEnemy extends Actor {
	private static int damage = 3;
	
	public BomberEnemy() {
		this.hitHeight = 3;
		this.setFrame(0, 1 + Actor.baseFrame);
		this.setFrame(1, 1 + Actor.baseFrame);
	}
	
	public final int getY() {
		return this.startY - hitHeight;
	}

	public final void changeLives() {
		hero.lives -= BomberEnemy.damage;
		hero.step++;
	}
	
	public final void requestSound() {
		GameEngine.pendingSound = SoundManager.sndHit;
	} 
}
