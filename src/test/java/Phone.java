import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.assertTrue;

/** The MIDlet in MicroEmulator's Headless, started as its host starts it, and its keys. */
final class Phone {
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;
    /** The ad stand-in serves this file, or 404 while it is missing. */
    static final File BANNER = new File(System.getProperty("java.io.tmpdir"), "phone-banner.gif");

    static {
        try {
            BANNER.delete();
            int port = AdServer.start(0, BANNER).getAddress().getPort();
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(port));
        }
        catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    /** Starts the MIDlet, as the host does, and returns at once. */
    static void launch() {
        GoingDown.app = null;
        Headless.main(new String[] {"--appclassloader", "system", "GoingDown"});
        until(() -> GoingDown.app != null);
    }

    /** The running MIDlet, launched anew past its splash where it has ended. */
    static GoingDown midlet() {
        if (GoingDown.app == null || ended()) {
            launch();
            until(() -> current() instanceof GameCanvas);
        }
        return (GoingDown) GoingDown.app;
    }

    private static GameCanvas last;

    /** A new title screen, as after the splash; the last one's game stops. */
    static GameCanvas title() {
        if (last != null && field(last, "stage") != null) {
            engine(last).stopTimer();
        }
        GoingDown midlet = midlet();
        Displayable before = current();
        midlet.startGame();
        until(() -> current() instanceof GameCanvas && current() != before);
        return last = (GameCanvas) current();
    }

    /** The title screen's menu, then New game: a game on its timer. */
    static GameCanvas newGame() {
        GameCanvas canvas = title();
        press(LEFT_SOFT, LEFT_SOFT);
        return canvas;
    }

    static GameEngine engine(GameCanvas canvas) {
        return (GameEngine) field(canvas, "stage");
    }

    /** A private field of an object, or a static one of a class. */
    static Object field(Object owner, String name) {
        try {
            Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner instanceof Class ? null : owner);
        }
        catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * With the game's timer stopped: a new stair alone on the board, just below the hero as he
     * falls, and one tick of the engine, in which he lands on it.
     */
    static void land(GameCanvas canvas, Actor stair) {
        fall(canvas, stair, 5);
        engine(canvas).update();
    }

    /** The board of land, with the hero falling at velY, before the tick. */
    static void fall(GameCanvas canvas, Actor stair, int velY) {
        Player2 hero = canvas.hero;
        canvas.sprites.removeAllElements();
        hero.posX = 50;
        hero.posY = 100;
        hero.velY = velY;
        stair.spawn(hero, hero.posX, hero.posY + hero.hitHeight + 2);
        canvas.sprites.addElement(stair);
    }

    static Displayable current() {
        return GoingDown.app == null ? null : Display.getDisplay(GoingDown.app).getCurrent();
    }

    static void down(int key) {
        access().keyPressed(key);
        settle();
    }

    static void up(int key) {
        if (!ended()) {
            access().keyReleased(key);
            settle();
        }
    }

    static boolean ended() {
        return MIDletBridge.getCurrentMIDlet() != GoingDown.app;
    }

    static void press(int... keys) {
        for (int key : keys) {
            down(key);
            up(key);
        }
    }

    private static DisplayAccess access() {
        return MIDletBridge.getMIDletAccess(GoingDown.app).getDisplayAccess();
    }

    /** Waits until the display's event queue has handled what came before, or the MIDlet ended. */
    static void settle() {
        CountDownLatch done = new CountDownLatch(1);
        try {
            Display.getDisplay(GoingDown.app).callSerially(done::countDown);
        }
        catch (NullPointerException e) {
            // the key ended the MIDlet, and its display with it
        }
        until(() -> done.getCount() == 0 || ended());
    }

    static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            sleep(20);
        }
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        }
        catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
