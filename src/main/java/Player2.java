/**
 * Player state read by GameEngine: reset sets 8 lives, stairId 1, locked and velY -2, and
 * setDirection sets velX to 5 per direction unit, but only when direction changes. beforeDraw
 * fills frame slots 0 and 1. While step is 1 to 12 (BomberEnemy.changeLives starts it), it
 * switches between normal and hit frames every two steps, then clears step. Otherwise direction
 * picks walking frames, and standing still toggles frames 0 and 8 every four calls.
 */
public final class Player2 extends Sprite {
	public int lives, step = 0, direction, stairId;
	public boolean locked;
	private int frameCounter = 0;
	
	public Player2() {
		this.hitWidth = 15;
		this.hitHeight = 15;
	}
	
	public final void reset(int x, int y) {
		this.posX = x;
		this.posY = y;
		this.locked = true;
		this.lives = 8;
		this.stairId = 1;
		this.velY = -2;
		this.setFrameCount(2);
		this.direction = 0;
	}

	public final void setDirection(int number) {
		if (number != direction) {
			velX = number * 5;
			direction = number;
		}
	}
	
	public final void beforeDraw() {
		if (step > 0) {
			if (step > 12) { 
				step = 0;
				return;
			}
			if (step % 4 > 1) {
				switch (direction) {
					case -1: 
						setFrame(0, 6);
						break;
					case 1: 
						setFrame(0, 7);
						break;
					default:
						setFrame(0, 5);
						setFrame(1, 5);
						break;
				}
			} else {
				switch(direction) {
					case -1:
						setFrame(0, 1);
						break;
					case 1:
						setFrame(0, 3);
						break;
					default:
						setFrame(0, 0);
						setFrame(1, 0);
						break;
					}
			}
			step++;
			return;
		}
		
			switch (direction) {
				case -1:
					setFrame(0, 1);
					setFrame(1, 2);
					break;
				case 1:
					setFrame(0, 3);
					setFrame(1, 4);
					break;
				default:
					frameCounter = ++frameCounter % 8;
					if (frameCounter < 4) {
						setFrame(0, 0);
						setFrame(1, 0);
					} else {
						setFrame(0, 8);
						setFrame(1, 8);
					}
					break;
			}
		}
}
