/*
 * Checks the running count of a card tracker by dealing a full 52-card deck and, after each card,
 * comparing the tracker's sum with one built from the mode's value table. Cards are numbered 0 to
 * 51, and dividing by four gives the rank row, so card 37 is rank 9, worth -1 in mode 0. A reset
 * is then checked to give a new order and a zero count. Two more tests drive the whole game
 * through the Phone helper, checking the answer screen in each mode and that a restart or a new
 * run starts from a fresh deck.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/**
 * The running count: the values of each mode, the deck, and the answer check on the screen.
 */
public class ScoreTrackerTest {
    // The value of each rank, ace to king, in each mode.
    private static final int[][] VALUES = {
        {-1, 1, 1, 1, 1, 1, 0, 0, 0, -1, -1, -1, -1},
        {-1, 1, 1, 1, 1, 1, 1, 0, 0, -1, -1, -1, -1},
        {0, 0, 1, 1, 1, 1, 1, 0, 0, -1, -1, -1, -1},
        {0, 1, 1, 2, 2, 1, 1, 0, 0, -2, -2, -2, -2}
    };

    // Deals the whole deck, checking each card's value, and returns the order of the cards.
    private static int[] deal(ScoreTracker tracker) {
        int[] cards = new int[52];
        boolean[] seen = new boolean[52];
        int sum = 0;
        for (int i = 0; i < 52; i++) {
            assertFalse(tracker.isExhausted());
            tracker.nextCard();
            cards[i] = tracker.getCard();
            // A card seen twice fails here, so 52 deals with no repeat prove every card 0 to 51
            // came out once.
            assertFalse(seen[cards[i]]);
            seen[cards[i]] = true;
            // The expected sum is built independently, card by card, so a wrong value for any
            // single rank shows up at the card that has it.
            sum += VALUES[tracker.mode][cards[i] / 4];
            assertEquals(sum, tracker.getSum());
        }
        assertTrue(tracker.isExhausted());
        return cards;
    }

    @Test
    public void eachModeCountsEveryCardOfTheDeckByItsValue() {
        for (byte mode = 0; mode < 4; mode++) {
            ScoreTracker tracker = new ScoreTracker();
            tracker.mode = mode;
            deal(tracker);
        }
    }

    @Test
    public void resetShufflesAFullDeckAndCountsFromZero() {
        ScoreTracker tracker = new ScoreTracker();
        tracker.mode = 3;
        int[] first = deal(tracker);
        tracker.reset();
        assertEquals(0, tracker.getSum());
        // A different order shows that reset reshuffles the deck rather than dealing it again from
        // the start.
        assertFalse(Arrays.equals(first, deal(tracker)));
    }

    @Test
    public void answerScreenSaysCorrectForTheRunningCountInEachMode() throws Exception {
        GameMidlet game = Phone.startPractice();
        for (int mode = 0; mode < 4; mode++) {
            // Presses right once for each step of the mode index, and the mode check below
            // confirms the tracker took that mode.
            for (int i = 0; i < mode; i++) {
                Phone.press(game, Phone.RIGHT);
                Phone.waitForStep(game, 0, 4);
            }
            Phone.run(game, 2, 5);
            ScoreTracker tracker = (ScoreTracker) Phone.get(Phone.screen(game), "tracker");
            assertEquals(mode, tracker.mode);
            Phone.answer(game, tracker.getSum());
            assertTrue(Phone.shows(Phone.image(game, "headerImage"), Phone.barTextY(game), TextResources.CORRECT, game.titleFont));
            Phone.showResults(game);
            Phone.press(game, Phone.SELECT);
            Phone.waitForStep(game, 0, 4);
        }
    }

    @Test
    public void restartAndNewRunCountFromZeroWithAFreshDeck() throws Exception {
        GameMidlet game = Phone.startPractice();
        Phone.run(game, 1, 5);
        Phone.answer(game, 0);
        Phone.showResults(game);
        // The right soft key runs again, and select goes back to mode selection for a new run.
        int[] keys = {Phone.RIGHT_SOFT, Phone.SELECT};
        for (int key : keys) {
            Phone.press(game, key);
            // Select goes back through mode selection, so the run has to be started again before
            // the first card can be checked.
            if (key == Phone.SELECT) {
                Phone.waitForStep(game, 0, 4);
                Phone.run(game, 1, 5);
            }
            Phone.waitForStep(game, 1, 12);
            ScoreTracker tracker = (ScoreTracker) Phone.get(Phone.screen(game), "tracker");
            // One card dealt, with a sum equal to that card's mode 0 value, shows the count began
            // at zero and not at the last run's total.
            assertEquals(1, Phone.num(tracker, "dealt"));
            assertEquals(VALUES[0][tracker.getCard() / 4], tracker.getSum());
            Phone.answer(game, 0);
            Phone.showResults(game);
        }
    }
}
