/*
 * Runs one game tick per update call. It drops actors that have left the top, spawns one at the
 * bottom when there is room, and moves everything. It then decides which actor the player stands
 * on, or lets the player fall. The player and the actor Vector are shared with the canvas, which
 * paints them. Spawn weights, run limits and the tick interval change as score rises, and the
 * timer running FlagResetTask is rebuilt on each level.
 */
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public final class GameEngine {
	private GameCanvas canvas;

	private Random random;
	
	private Timer timer;
	
	public static int pendingSound = 0;
	public boolean showLevelMessage, soundEnabled = true;
	private Player2 player;
	private Vector enemies;
	
	public int score;
	private int fieldX, fieldY;
	private int fieldWidth, fieldHeight;
	private int old_score;
	public int level;
	/**
	 * enemyChances[0] is the draw range, and entries 1 to 6 weight Idler, BomberEnemy,
	 * FormationEnemy, Climber, Jumper and Walker; enemyCounts holds each type's current run of
	 * consecutive spawns, and enemyLimits caps that run.
	 */
	private int[] enemyChances = {130, 100, 10, 5, 5, 5, 5},
	enemyCounts = {0, 1, 0, 0, 0, 0, 0},
	enemyLimits = {0, 5, 3, 3, 3, 3, 3};
	private Actor targetEnemy;
	private int interval;

	public GameEngine(GameCanvas canvas) {
		player = new Player2();
		enemies = new Vector();

		this.canvas = canvas;
		canvas.hero = player;
		canvas.sprites = enemies;
		fieldX = canvas.boardX; fieldY = canvas.boardY;
		fieldWidth = canvas.boardWidth; fieldHeight = canvas.boardHeight;
		random = new Random();

		Idler firstStair = new Idler();
		int newx = randomBetween(fieldX, fieldX + fieldWidth - firstStair.hitWidth);
		int newy = fieldY + fieldHeight;
		Actor.spawnCounter = 0;
		firstStair.spawn(player, newx, newy);
		enemies.addElement(firstStair);
		targetEnemy = firstStair;

		score = 0;
		level = 0;

		// Centres the player on top of the first stair and gives it the stair's vertical speed.
		player.reset(newx + (firstStair.hitWidth - player.hitWidth) / 2, newy - player.hitHeight);
		player.velY = firstStair.velY;
		
		timer = new Timer();
		TimerTask task = new FlagResetTask(this);
		interval = 100;
		timer.schedule(task, 0, interval);
	}

	public final void update() {
		pendingSound = 0;
		if (player.lives <= 0) {
			stopTimer();
			canvas.finishLevel();
			return;
		}

		int lastposy = 0;
		Actor spr;
		// Walks backwards so that removing an element does not shift entries not yet visited;
		// lastposy ends as the lowest top edge among kept actors.
		for (int i = enemies.size() - 1; i >= 0; i--) {
			spr = (Actor) enemies.elementAt(i);
			if (spr.startY + spr.hitHeight < 0) {
				enemies.removeElementAt(i);
				continue;
			}
			if (spr.startY > lastposy) lastposy = spr.startY;
		}
		
		// Spawns only when the lowest actor has risen more than 20 px above the field bottom.
		if (lastposy > 0 && fieldY + fieldHeight - lastposy > 20) {
			int newx, newy,
			chance = this.randomBetween(0, enemyChances[0]);

			// Cascade over cumulative weights; with the starting weights and chance in 0..130,
			// 0-99 gives Idler, 100-109 BomberEnemy, 110-114 FormationEnemy, 115-119 Climber,
			// 120-124 Jumper, 125-129 Walker, and 130 the fallback Idler. A type whose run exceeds
			// its limit is skipped, and every type passed over has its run reset to 1.
			if (chance < enemyChances[1] && enemyCounts[1] <= enemyLimits[1]) {
				spr = new Idler(); enemyCounts[1]++;
			} else {
				enemyCounts[1] = 1;

				if (chance < enemyChances[1] + enemyChances[2] && enemyCounts[2] <= enemyLimits[2]) {
					spr = new BomberEnemy(); enemyCounts[2]++;
				} else {
					enemyCounts[2] = 1;

					if (chance < enemyChances[1] + enemyChances[2] + enemyChances[3] && enemyCounts[3] <= enemyLimits[3]) {
						spr = new FormationEnemy(); enemyCounts[3]++;
					} else {
						enemyCounts[3] = 1;

						if (chance < enemyChances[1] + enemyChances[2] + enemyChances[3] + enemyChances[4] && enemyCounts[4] <= enemyLimits[4]) {
							spr = new Climber(); enemyCounts[4]++;
						} else {
							enemyCounts[4] = 1;

							if (chance < enemyChances[1] + enemyChances[2] + enemyChances[3] + enemyChances[4] + enemyChances[5] && enemyCounts[5] <= enemyLimits[5]) {
								spr = new Jumper(); enemyCounts[5]++;
							} else {
								enemyCounts[5] = 1;

								if (chance < enemyChances[1] + enemyChances[2] + enemyChances[3] + enemyChances[4] + enemyChances[5] + enemyChances[6] && enemyCounts[6] <= enemyLimits[6]) {
									spr = new Walker(); enemyCounts[6]++;
								} else {
									enemyCounts[6] = 1;
									spr = new Idler();
								}
							}
						}
					}
				}
			}


			newx = this.randomBetween(fieldX, fieldX + fieldWidth - spr.hitWidth);
			newy = fieldY + fieldHeight;
			spr.spawn(player, newx, newy);
			enemies.addElement(spr);	

			// Each spawn adds 5 to the range and 1 to every weight from BomberEnemy on, so Idler's
			// share shrinks: after one spawn the range is 0..135.
			score = Actor.spawnCounter / 4;
			for (int i = 2; i < enemyChances.length; i++) {
				enemyChances[0]++;
				enemyChances[i]++;
			}

			// score rises once per four spawns, so old_score stops one multiple of 15 from
			// levelling twice. Interval falls 5 ms per level from 100 to 60; after that, levels
			// add 150 to the BomberEnemy weight and to the range instead.
			if (score % 15 == 0 && score > old_score) {
				level++;
				showLevelMessage = true;
				old_score = score;
				if (interval > 60) {
					interval -= 5;
					if (enemyLimits[1] > 1) enemyLimits[1]--;
					if (enemyLimits[2] < 5) enemyLimits[2]++;
				} else {
					enemyChances[0] += 150;
					enemyChances[2] += 150;
					enemyLimits[2]++;
				}
				stopTimer();
				restartTimer();
			}

		}

		boolean sprite_collision = false;
		player.move();

		for (int i = 0, size = enemies.size(); i < size; i++) {
			((Actor) enemies.elementAt(i)).move();
		}

		
		if (player.posY < fieldY) {
			player.velY = -player.velY;
			player.posY += player.velY * 2;
			if (player.locked) { targetEnemy.alive = false; player.locked = false; };
			player.lives -= 4;
		}
		if (player.posX < fieldX) player.posX = fieldX;
		if (player.posX + player.hitWidth > fieldX + fieldWidth) player.posX = fieldX + fieldWidth - player.hitWidth;
		if (player.posY > fieldY + fieldHeight) player.lives = 0;

		Actor enemy;
		int i, size;
		for (i = 0, size = enemies.size(); i < size; i++) {
			enemy = (Actor) enemies.elementAt(i);
			// A fall relative to the actor of at least both heights combined could pass through it
			// between ticks, so the path is probed in steps.
			if (!sprite_collision && player.velY - enemy.velY >= player.hitHeight + enemy.hitHeight && enemy.alive &&
					enemy.spawnId >= player.stairId) {
				// step back along the fall path so fast falls cannot skip past an enemy
				int tmpx = player.posX - player.velX, tmpy = player.posY - player.velY;
				// Example: velY 40, hitHeight 15, velX 10 gives stepX 5, with probes at the
				// previous y, y+15 and y+30 before fall runs out.
				int fall = player.velY, stepX = player.velX / Math.max(1, fall / player.hitHeight);
				while (fall > 0 && !collision(tmpx, tmpy, player.hitWidth, player.hitHeight, enemy.posX, enemy.posY, enemy.hitWidth, enemy.hitHeight)) {
					tmpx += stepX;
					tmpy += player.hitHeight;
					fall -= player.hitHeight;
				}
				if (fall > 0) sprite_collision = true;
			}
			if (!sprite_collision && collision(player.posX, player.posY, player.hitWidth, player.hitHeight, enemy.posX, enemy.startY, enemy.hitWidth, enemy.hitHeight) && enemy.alive &&
					enemy.spawnId >= player.stairId) {
				// Overlap counts only if the previous x-span already overlapped the actor, or the
				// previous bottom was at or above the actor's previous top.
				if (player.posX - player.velX <= enemy.posX + enemy.hitWidth && player.posX + player.hitWidth - player.velX >= enemy.posX ||
						player.posY + player.hitHeight - player.velY <= enemy.startY - enemy.velY) {
					sprite_collision = true;
				}
			}
			if (sprite_collision) break;
		}

		// i below size means the loop broke on a hit: a newer actor becomes the target, the same
		// one is ridden on, and an older one releases the target and gravity applies.
		if (i < size) {
			enemy = (Actor) enemies.elementAt(i);
			if (enemy.spawnId > targetEnemy.spawnId) {
				targetEnemy.switchState();
				targetEnemy = enemy;
				player.locked = true;
				targetEnemy.update();
			} else {
				if (enemy.spawnId == targetEnemy.spawnId) {
					player.locked = true;
					targetEnemy.advance();
				} else {
					targetEnemy.switchState();
					applyGravity();
				}
			}
		} else {
			if (player.locked) {
				player.locked = false;
				targetEnemy.switchState();
				applyGravity();
			} else applyGravity();
		}

		canvas.repaint();
		// serviceRepaints waits for the pending paint, so the frame is drawn before the sound
		// starts.
		canvas.serviceRepaints();

		// pendingSound is reset every tick; a stair landed on sets it to request a sound.
		if (pendingSound > 0 && soundEnabled) SoundManager.play(pendingSound);
	}

	private void applyGravity() {
		player.velY += 5;
	}

	/**
	 * The box lying further left or higher supplies the width or height the gap must stay under;
	 * e.g. x1 10, w1 15, x2 20 gives dx 10 < 15. x edges that only touch do not count as overlap,
	 * and y edges that only touch do.
	 */
	private static boolean collision(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
		int dx, dy, dw, dh;
		if ((dx = x1 - x2) < 0) {
			dx = -dx;
			dw = w1;
		} else dw = w2;
		if ((dy = y1 - y2) < 0) {
			dy = -dy;
			dh = h1;
		} else dh = h2;

		if (dx < dw && dy <= dh) return true;
		
		return false;
	}
	
	/**
	 * A cancelled Timer cannot schedule again, so a new one is built; the first run waits 1000 ms.
	 */
	final void restartTimer() {
		timer = new Timer();
		TimerTask task = new FlagResetTask(this);
		timer.schedule(task, 1000, interval);
	}
	
	final void stopTimer() {
		SoundManager.stopAll();
		timer.cancel();
	}

	/**
	 * Inclusive at both ends: (0, 130) returns 0..130, from the absolute value of nextInt modulo
	 * the range size.
	 */
	private int randomBetween(int min, int max) {
		int i;
		if ((i = random.nextInt()) < 0) i = -i;
		return i % (max - min + 1) + min;
	}

}
