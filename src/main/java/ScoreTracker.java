import java.util.Random;

/**
 * Deals a shuffled 52-card deck and keeps the running count of the cards dealt. A card code is
 * rank x 4 + suit, with ranks from 0 (ace) through 1 to 9 (two to ten) to 12 (king).
 */
public final class ScoreTracker {
    /**
     * The value of each rank under each counting mode, as the boards of the practice screen show.
     */
    private static final int[][] VALUES = {
        {-1, 1, 1, 1, 1, 1, 0, 0, 0, -1, -1, -1, -1},
        {-1, 1, 1, 1, 1, 1, 1, 0, 0, -1, -1, -1, -1},
        {0, 0, 1, 1, 1, 1, 1, 0, 0, -1, -1, -1, -1},
        {0, 1, 1, 2, 2, 1, 1, 0, 0, -2, -2, -2, -2}
    };
    // The counting mode, 0 to 3.
    byte mode;
    private final Random random;
    private final int[] deck;
    private int dealt;
    private int card;
    private int sum;

    public ScoreTracker() {
        this.random = new Random();
        this.deck = new int[52];
        this.reset();
    }

    // Deals the next card and adds its value under the current mode to the sum.
    public void nextCard() {
        // Call only while isExhausted() is false. A 53rd deal runs past the array.
        this.card = this.deck[this.dealt++];
        // Rank is code / 4. Code 37 is rank 9, a ten, which is worth -1 in mode 0.
        this.sum += VALUES[this.mode][this.card / 4];
    }

    // The code of the card dealt last.
    public int getCard() {
        return this.card;
    }

    /**
     * After a full deck the sum is 0 in modes 0 and 3, and 4 in modes 1 and 2.
     */
    public int getSum() {
        return this.sum;
    }

    public boolean isExhausted() {
        return this.dealt == this.deck.length;
    }

    // Shuffles a full deck and sets the sum to 0.
    public void reset() {
        for (int i = 0; i < this.deck.length; i++) {
            this.deck[i] = i;
        }
        for (int i = this.deck.length - 1; i > 0; i--) {
            // j ranges over 0 to i, so each order of the deck is as likely as any other.
            int j = this.random.nextInt(i + 1);
            int swap = this.deck[i];
            this.deck[i] = this.deck[j];
            this.deck[j] = swap;
        }
        // The mode is kept. Only the deck and the sum start over.
        this.dealt = 0;
        this.sum = 0;
    }
}
