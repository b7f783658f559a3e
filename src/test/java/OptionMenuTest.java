import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

public class OptionMenuTest {
    private OptionMenu menu;

    /**
     * One running MIDlet, started once for the class.
     */
    @BeforeClass
    public static void phone() {
        Phone.midlet();
    }

    private OptionMenu menu() throws Exception {
        return menu = new OptionMenu(176, 220);
    }

    /**
     * Only the value for the last key is returned.
     */
    private int keys(int... keys) {
        int result = 0;
        for (int key : keys) {
            result = menu.handleKey(key);
        }
        return result;
    }

    /**
     * Exercises OptionMenu alone, built for a 176 by 220 screen, by feeding key codes to handleKey
     * and checking the value the last key returns and whether the menu is open. select(0) opens
     * the title tab, running from New game to Quit, and select(1) the in-game tab that starts with
     * Continue.
     */
    @Test
    public void closedMenuOpensOnlyOnTheLeftSoftKeyAndOtherKeysAskForTheAd() throws Exception {
        menu();
        for (int key : new int[] {Phone.RIGHT_SOFT, Phone.LEFT, Phone.RIGHT, Phone.FIRE, Phone.UP, Phone.DOWN}) {
            assertEquals(0, keys(key));
            assertFalse(menu.isActive());
        }
        // '1' gives -99 whether the menu is closed or open.
        assertEquals(-99, keys('1'));
        assertEquals(-1, keys(Phone.LEFT_SOFT));
        assertTrue(menu.isActive());
        assertEquals(-99, keys('1'));
    }

    @Test
    public void cursorWrapsAtBothEnds() throws Exception {
        menu().select(0);
        assertEquals(7, keys(Phone.LEFT, Phone.FIRE)); // from new game back to quit
        assertFalse(menu.isActive());
        // The cursor is still on Quit from the step before, since select does not move it, so
        // RIGHT wraps to New game.
        menu.select(0);
        assertEquals(1, keys(Phone.RIGHT, Phone.LEFT_SOFT)); // from quit on to new game
        menu.select(0);
        // The moves net one step right of New game.
        assertEquals(3, keys(Phone.RIGHT, Phone.LEFT, Phone.RIGHT, Phone.RIGHT, Phone.LEFT, Phone.LEFT_SOFT));
    }

    @Test
    public void musicItemFlipsItsLabelAndResultAndStaysOpen() throws Exception {
        menu().select(0);
        // The music item gives 6 when it turns the music off and 5 when it turns it on.
        assertEquals(6, keys(Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.LEFT_SOFT)); // music off
        assertTrue(menu.isActive());
        assertEquals(5, keys(Phone.FIRE)); // music on
        assertEquals(6, keys(Phone.FIRE));
        assertTrue(menu.isActive());
    }

    @Test
    public void tabOneStartsWithContinueAndTheRightSoftKeyCloses() throws Exception {
        menu().select(1);
        assertEquals(2, keys(Phone.LEFT_SOFT));
        assertFalse(menu.isActive());
        menu.select(1);
        // -1 is also what the left soft key gives when it opens a closed menu.
        assertEquals(-1, keys(Phone.RIGHT_SOFT));
        assertFalse(menu.isActive());
    }
}
