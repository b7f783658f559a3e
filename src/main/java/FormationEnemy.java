/**
 * An Actor with seven frames, 6 to 12 past Actor.baseFrame; syncHeroSpeed sets hero.velX to five
 * times hero.direction minus 2.
 */
public final class FormationEnemy extends Actor {
	private static int margin = 2, columnCount = 7;
	
	public FormationEnemy() {
		setFrameCount(FormationEnemy.columnCount);
		for (int i = 0; i < FormationEnemy.columnCount; i++) {
			setFrame(i, 6 + Actor.baseFrame + i);
		}

	}

	public final void syncHeroSpeed() {
		hero.velX = 5 * hero.direction - FormationEnemy.margin;
	}
}
