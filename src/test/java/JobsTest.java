/*
 * Runs the whole game in MicroEmulator's Headless and drives it only through key events, the
 * display and reflection, with Phone supplying launch, key presses and polling waits. Name order
 * is fixed because the tests share one running MIDlet and its state: job1 launches it, later jobs
 * reuse it through Phone.title or newGame, which open a fresh title screen, and job9 quits it.
 * Each wait polls for up to 20 s, so a step that never happens fails on a timeout and does not
 * hang. Banners come from the local server that Phone sets up as HTTP proxy; it serves
 * Phone.BANNER, which job8 copies in and then deletes.
 */
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.media.Player;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;

import static org.junit.Assert.*;

/** One test for each thing the game offers, numbered in the order they run, through the MIDlet as
 * MicroEmulator's Headless runs it. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JobsTest {
    @Test
    public void job1StartShowsTheSplashThenTheTitleScreen() {
        long start = System.currentTimeMillis();
        Phone.launch();
        Phone.until(() -> Phone.current() != null);
        assertTrue(Phone.current() instanceof SplashCanvas);
        Phone.until(() -> Phone.current() instanceof GameCanvas);
        // Two 2 s logos take 4000 ms; the bound is set lower, at 3500.
        assertTrue("two logos, 2 s each", System.currentTimeMillis() - start >= 3500);
        // state is -2 on the title screen, -1 in a game (job2) and the score once a game is over
        // (job5).
        assertEquals(-2, Phone.midlet().state);
        assertFalse(((GameCanvas) Phone.current()).menu.isActive());
    }

    @Test
    public void job2TitleMenuCyclesFlipsMusicAndStartsAGame() {
        GameCanvas canvas = Phone.title();
        Phone.press(Phone.LEFT_SOFT);
        assertTrue(canvas.menu.isActive());
        Phone.press(Phone.RIGHT_SOFT);
        assertFalse(canvas.menu.isActive());

        // Three steps right from New game reach the music item, which turns the music off and
        // leaves the menu open.
        Phone.press(Phone.LEFT_SOFT, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.LEFT_SOFT);
        assertFalse(canvas.musicOn);
        assertTrue(canvas.menu.isActive());
        Phone.press(Phone.FIRE);
        assertTrue(canvas.musicOn);
        Phone.press(Phone.RIGHT_SOFT); // flips the music as well as its label
        assertFalse(canvas.musicOn);

        // past quit, the cursor wraps to new game
        Phone.press(Phone.RIGHT, Phone.RIGHT, Phone.LEFT_SOFT);
        assertFalse(canvas.menu.isActive());
        assertEquals(-1, Phone.midlet().state);
        assertNotNull(canvas.hero);
    }

    @Test
    public void job3StairsRiseAndTheKeysSteer() {
        GameCanvas canvas = Phone.newGame();
        Actor first = (Actor) canvas.sprites.elementAt(0);
        int y = first.posY;
        // A second stair appearing shows that ticks have run; by then the first has risen (posY
        // smaller).
        Phone.until(() -> canvas.sprites.size() > 1);
        assertTrue(first.posY < y);

        Phone.down(Phone.RIGHT);
        assertEquals(1, canvas.hero.direction);
        // velX is 5 while the right key is held.
        assertEquals(5, canvas.hero.velX);
        Phone.up(Phone.RIGHT);
        assertEquals(0, canvas.hero.direction);
        // The '4' key steers left as well.
        Phone.down('4');
        assertEquals(-1, canvas.hero.direction);
        // Released so that no key stays held into later tests.
        Phone.up('4');
    }

    @Test
    public void job4RightSoftKeyPausesAndLeftSoftKeyOpensContinue() {
        GameCanvas canvas = Phone.newGame();
        Phone.press(Phone.RIGHT_SOFT);
        assertTrue((Boolean) Phone.field(canvas, "paused"));
        assertStill(canvas);
        Phone.press(Phone.RIGHT_SOFT);
        assertMoving(canvas);

        Phone.press(Phone.LEFT_SOFT);
        assertTrue(canvas.menu.isActive());
        assertStill(canvas);
        Phone.press(Phone.LEFT_SOFT); // Continue
        assertFalse(canvas.menu.isActive());
        assertMoving(canvas);
    }

    private static void assertStill(GameCanvas canvas) {
        // The first sleep lets a tick that was already running finish before the position is
        // sampled.
        Phone.sleep(150);
        int y = ((Actor) canvas.sprites.elementAt(0)).posY;
        Phone.sleep(400);
        assertEquals(y, ((Actor) canvas.sprites.elementAt(0)).posY);
    }

    /**
     * Passes once the first stair has risen, i.e. ticks run again.
     */
    private static void assertMoving(GameCanvas canvas) {
        Actor stair = (Actor) canvas.sprites.elementAt(0);
        int y = stair.posY;
        Phone.until(() -> stair.posY < y);
    }

    @Test
    public void job5GameOverShowsTheRankThenTheTitleMenu() {
        GameCanvas canvas = Phone.newGame();
        // The running engine sees zero lives on its next tick and ends the game.
        canvas.hero.lives = 0;
        Phone.until(() -> Phone.current() instanceof MenuScreen);
        assertEquals(0, Phone.midlet().state);
        // Rank line for score 0, from the same table MenuScreenTest checks.
        assertEquals("Novice, Practice More", ((String[]) Phone.field(Phone.current(), "strings"))[0]);
        Phone.press(Phone.LEFT_SOFT);
        Phone.until(() -> Phone.current() == canvas);
        assertEquals(-2, Phone.midlet().state);
        assertTrue(canvas.menu.isActive());
    }

    @Test
    public void job6HelpAndAboutGoBackToTheMenu() {
        GameCanvas canvas = Phone.title();
        // One step right from New game is Help, which opens a MenuScreen with the instructions.
        Phone.press(Phone.LEFT_SOFT, Phone.RIGHT, Phone.LEFT_SOFT);
        Phone.until(() -> Phone.current() instanceof MenuScreen);
        MenuScreen help = (MenuScreen) Phone.current();
        assertArrayEquals(Texts.instructions, (String[]) Phone.field(help, "strings"));
        Phone.press(Phone.LEFT_SOFT);
        Phone.until(() -> Phone.current() == canvas);
        Timer timer = (Timer) Phone.field(help, "timer");
        TimerTask none = new TimerTask() { public void run() {} };
        // Timer.schedule throws IllegalStateException once the timer is cancelled, which shows
        // that leaving the screen cancelled it.
        assertThrows("its ad timer is cancelled", IllegalStateException.class, () -> timer.schedule(none, 1));
        assertTrue(canvas.menu.isActive());

        // One more step right opens the screen with the website text.
        Phone.press(Phone.RIGHT, Phone.LEFT_SOFT);
        Phone.until(() -> Phone.current() instanceof MenuScreen);
        assertArrayEquals(Texts.website, (String[]) Phone.field(Phone.current(), "strings"));
        Phone.press(Phone.LEFT_SOFT);
        Phone.until(() -> Phone.current() == canvas);
    }

    @Test
    public void job7MusicOnTheTitleAndSoundsOnLanding() throws Exception {
        GameCanvas canvas = Phone.title();
        // A private static array of players, indexed by the sound constants.
        Player[] players = (Player[]) Phone.field(SoundManager.class, "player");
        Player music = players[SoundManager.sndBack];
        assertEquals(Player.STARTED, music.getState());
        long time = music.getMediaTime();
        // A changing media time shows the music really plays.
        Phone.until(() -> music.getMediaTime() != time); // the device plays it

        Phone.press(Phone.LEFT_SOFT, Phone.LEFT_SOFT); // new game: a menu choice stops the music
        // PREFETCHED means stopped but still ready to play.
        assertEquals(Player.PREFETCHED, music.getState());
        // Stopped so that land's tick is the only one.
        Phone.engine(canvas).stopTimer();
        // Reset to 0 so that a positive media time proves the sound played on this landing.
        players[SoundManager.sndJump].setMediaTime(0);
        Phone.land(canvas, new Idler());
        Phone.until(() -> players[SoundManager.sndJump].getMediaTime() > 0);
        players[SoundManager.sndHit].setMediaTime(0);
        Phone.land(canvas, new BomberEnemy());
        Phone.until(() -> players[SoundManager.sndHit].getMediaTime() > 0);
    }

    @Test
    public void job8BannerScrollsInAndAKeyOpensItsLink() throws Exception {
        List<String> messages = new Vector<>();
        // Opening the link is detected by its URL showing up in a MicroEmulator message; a Vector
        // is used since its methods are synchronized and the listener may run on another thread.
        Message.addListener((level, title, text, error) -> messages.add(text));
        // Copied before the title screen opens, so the banner is fetched for it.
        Files.copy(Paths.get("stubs/banner.gif"), Phone.BANNER.toPath(), StandardCopyOption.REPLACE_EXISTING);
        try {
            long opened = System.currentTimeMillis();
            GameCanvas canvas = Phone.title();
            AdBanner banner = GoingDown.promo;
            assertEquals(168, banner.image.getWidth());
            Phone.until(() -> (Integer) Phone.field(canvas, "promoY") == -24);
            // 9500 ms stays just under the 10 s.
            assertTrue("scrolls in after 10 s", System.currentTimeMillis() - opened >= 9500);
            // A key press hides the banner.
            Phone.press(Phone.UP);
            assertFalse((Boolean) Phone.field(canvas, "promoShow"));

            GoingDown midlet = Phone.midlet();
            // New game, then its timer is stopped, and '1' asks for the ad's link; opening it ends
            // the MIDlet.
            Phone.press(Phone.LEFT_SOFT, Phone.LEFT_SOFT);
            Phone.engine(canvas).stopTimer();
            Phone.press('1');
            Phone.until(() -> messages.toString().contains(banner.url));
            Phone.until(() -> MIDletBridge.getCurrentMIDlet() != midlet);
        }
        finally {
            // Deleted so that later requests get 404 and no banner.
            Phone.BANNER.delete();
        }
    }

    @Test
    public void job9QuitClosesThePlayersAndEndsTheMIDlet() {
        GoingDown midlet = Phone.midlet();
        Phone.title();
        Player[] players = (Player[]) Phone.field(SoundManager.class, "player");
        assertNotNull(players[SoundManager.sndBack]);
        // LEFT from New game wraps round to Quit.
        Phone.press(Phone.LEFT_SOFT, Phone.LEFT, Phone.LEFT_SOFT);
        Phone.until(() -> MIDletBridge.getCurrentMIDlet() != midlet);
        // Quitting has set all three slots to null.
        assertArrayEquals(new Player[3], players);
    }
}
