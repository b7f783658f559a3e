/*
 * Shows and animates the menu promo, then schedules a new copy of itself after the promo delay,
 * because a TimerTask runs only once.
 */
import java.util.TimerTask;

final class LoopTask extends TimerTask 
{
	private final MenuScreen owner;

	LoopTask(MenuScreen owner)
	{
		this.owner = owner;
	}

	public final void run()
	{
		MenuScreen.setPromoVisible(owner, true);
		MenuScreen.animatePromo(owner);
		MenuScreen.getPromoTimer(owner).schedule(new LoopTask(owner), MenuScreen.getPromoDelay(owner));
	}
}
