/*
 * Builds a result screen for scores around each rank boundary, handing the score over through the
 * MIDlet's state field, and checks the first line of the screen's private strings.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class MenuScreenTest {
    @Test
    public void ranksStepEveryFifteenPoints() {
        GoingDown midlet = Phone.midlet();
        Object[][] ranks = {
            {0, "Novice, Practice More"}, {14, "Novice, Practice More"}, {15, "Beginner"},
            {44, "Intermediate"}, {45, "Advanced"}, {60, "Professional"}, {75, "Super Man"},
            {104, "Unbelievable"}, {105, "You Are No 1"}, {400, "You Are No 1"}};
        for (Object[] rank : ranks) {
            midlet.state = (Integer) rank[0];
            MenuScreen screen = new MenuScreen(midlet, MenuScreen.scrResult);
            assertEquals("score " + rank[0], rank[1], ((String[]) Phone.field(screen, "strings"))[0]);
        }
    }
}
