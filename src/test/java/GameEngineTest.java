/*
 * Drives GameEngine.update by hand, one tick per call, after stopping the engine's timer so that
 * nothing moves between calls. Each test starts from Phone.newGame, a title screen with New game
 * chosen. Most use Phone.land or Phone.fall, which clear the board, put the hero at (50, 100) and
 * spawn a single stair two pixels below his feet; land then runs one tick. The asserts read the
 * hero's lives, position and velocities, the engine's score and level, and the static
 * GameEngine.pendingSound.
 */
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.*;

/** The engine's rules and the stair kinds, one tick at a time with the game's timer stopped. */
public class GameEngineTest {
    private GameCanvas canvas;
    private GameEngine engine;
    private Player2 hero;

    @Before
    public void stoppedGame() {
        canvas = Phone.newGame();
        engine = Phone.engine(canvas);
        // Without this the engine's own ticks would change the state between the test's calls to
        // update.
        engine.stopTimer();
        hero = canvas.hero;
    }

    @Test
    public void landingOnAStairStandsTheHeroOnItAndGivesALifeUpToEight() {
        hero.lives = 5;
        Idler stair = new Idler();
        Phone.land(canvas, stair);
        assertEquals(6, hero.lives);
        // The hero's feet, posY plus hitHeight, rest on the stair's top, startY.
        assertEquals(stair.startY - hero.hitHeight, hero.posY);
        assertEquals(stair.velY, hero.velY);
        assertEquals(stair.spawnId, hero.stairId);
        assertEquals(SoundManager.sndJump, GameEngine.pendingSound);

        // Three more landings would take lives from 6 to 9; the assert shows they stop at eight.
        Phone.land(canvas, new Idler());
        Phone.land(canvas, new Idler());
        Phone.land(canvas, new Idler());
        assertEquals(8, hero.lives);
    }

    @Test
    public void ceilingSpikesCostFourLivesAndThrowTheHeroBack() {
        canvas.sprites.removeAllElements();
        hero.locked = false;
        // One pixel below the board's top and moving up, so the next tick carries him past boardY.
        hero.posY = canvas.boardY + 1;
        hero.velY = -3;
        engine.update();
        assertEquals(4, hero.lives);
        assertTrue(hero.posY > canvas.boardY);
    }

    @Test
    public void fallingOutOfTheBottomEndsTheGameWithTheScore() {
        canvas.sprites.removeAllElements();
        hero.locked = false;
        hero.posY = canvas.boardY + canvas.boardHeight;
        hero.velY = 5;
        engine.update();
        // The first tick only takes the lives; the second ends the game, and the score set just
        // before it is the one handed to the MIDlet's state.
        assertEquals(0, hero.lives);
        engine.score = 31;
        engine.update();
        Phone.until(() -> Phone.current() instanceof MenuScreen);
        assertEquals(31, Phone.midlet().state);
    }

    @Test
    public void everyFifteenPointsTheLevelRisesOnceAndTheTickShortens() {
        Actor high = (Actor) canvas.sprites.elementAt(0);
        high.startY = canvas.boardY + 60; // far enough above the bottom for the next stair
        Actor.spawnCounter = 59;
        engine.update();
        // Stopped again after the tick, so the timer cannot run a tick between here and the
        // asserts.
        engine.stopTimer();
        assertEquals(15, engine.score);
        assertEquals(1, engine.level);
        assertTrue(engine.showLevelMessage);
        // interval is private and is read by reflection.
        assertEquals(95, Phone.field(engine, "interval"));

        Actor.spawnCounter = 60; // still 15 points: no second rise
        engine.update();
        assertEquals(15, engine.score);
        assertEquals(1, engine.level);
    }

    @Test
    public void aFastFallLandsOnlyOnALiveStairNotLeftBehind() {
        Idler stair = new Idler();
        Phone.fall(canvas, stair, 10);
        stair.velY = -10; // rising fast: the fall alone is shorter than the hero
        engine.update();
        assertEquals(stair.velY, hero.velY);

        // velY 25 after the tick means he did not land: first the stair is dead, then hero.stairId
        // is set one past the stair's spawnId.
        Phone.fall(canvas, stair = new Idler(), 20);
        stair.alive = false;
        engine.update();
        assertEquals(25, hero.velY); // falls on
        Phone.fall(canvas, stair = new Idler(), 20);
        hero.stairId = stair.spawnId + 1;
        engine.update();
        assertEquals(25, hero.velY);
    }

    @Test
    public void spikeStairCostsThreeLivesAndStartsTheHitAnimation() {
        Phone.land(canvas, new BomberEnemy());
        assertEquals(5, hero.lives);
        // A positive step means the hit animation has begun.
        assertTrue(hero.step > 0);
        assertEquals(SoundManager.sndHit, GameEngine.pendingSound);
    }

    @Test
    public void formationAndClimberStairsPushTheHeroSideways() {
        // Facing right, the formation stair gives velX 3; with direction 0 the climber gives 2.
        hero.setDirection(1);
        Phone.land(canvas, new FormationEnemy());
        assertEquals(3, hero.velX);
        hero.setDirection(0);
        Phone.land(canvas, new Climber());
        assertEquals(2, hero.velX);
    }

    @Test
    public void jumperBouncesTheHeroUp() {
        Jumper stair = new Jumper();
        Phone.land(canvas, stair);
        // The bounce sends him 10 per tick faster upward than the stair itself.
        assertEquals(stair.velY - 10, hero.velY);
        assertEquals(stair.startY - hero.hitHeight, hero.posY);
    }

    @Test
    public void walkerSinksUnderTheHeroSilently() {
        Walker stair = new Walker();
        Phone.land(canvas, stair);
        // Zero means no sound is queued.
        assertEquals(0, GameEngine.pendingSound);
        assertEquals(stair.velY, hero.velY);
        engine.update();
        // One tick later the hero moves one per tick faster down than the stair.
        assertEquals(stair.velY + 1, hero.velY);
    }
}
