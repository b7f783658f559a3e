/*
 * Shows and animates the canvas promo, then schedules a new copy of itself after the promo delay,
 * because a TimerTask runs only once.
 */
import java.util.TimerTask;

final class CanvasTask extends TimerTask {
		private final GameCanvas owner;

		CanvasTask(GameCanvas owner) {
			this.owner = owner;
		}

		public final void run() {
			GameCanvas.setPromoVisible(owner, true);
			GameCanvas.animatePromo(owner);
			GameCanvas.getPromoTimer(owner).schedule(new CanvasTask(owner), GameCanvas.getPromoDelay(owner));
		}
	}
