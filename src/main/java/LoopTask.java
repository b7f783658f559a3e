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
		MenuScreen.setHintVisible(owner, true);
		MenuScreen.scrollHint(owner);
		// Each run schedules the next, so scrolling repeats until the timer is cancelled.
		MenuScreen.getHintTimer(owner).schedule(new LoopTask(owner), MenuScreen.getHintDelay(owner));
	}
}
