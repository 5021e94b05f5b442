/**
 * Every text the game shows, in English.
 */
public final class TextResources {
    /**
     * Also the first entry of the main menu, where index 0 opens the practice screen and any other
     * index quits.
     */
    public static final String PRACTICE_TITLE = "Practice";
    /**
     * One paragraph separated by single spaces, because GameFont.wrap breaks a box text only at
     * spaces; a word wider than the box stays whole on a line of its own.
     */
    public static final String PRACTICE_DESCRIPTION = "Cards are dealt one at a time. Keep the running count in your head: "
            + "each card adds the value that its row on the board above shows. Left and right choose the counting "
            + "system, and up and down scroll this text. Select opens the settings, where you choose the number of "
            + "rounds and the speed; Select again starts the run. After the last card, enter the running count "
            + "and see how you did.";
    /**
     * The ranges stated here, from -9 to 9 with the star key flipping the sign, match what the
     * tests check, so changing those rules also means changing this text.
     */
    public static final String INSTRUCTIONS = "Enter the running count of the cards you have seen. Up adds one and "
            + "down takes one away, from -9 to 9, and the star key changes the sign. Select checks your answer. "
            + "While the cards run, the left soft key shows or hides the panel of card values, and the right soft "
            + "key opens the menu. Each card counts as its row on the board shows: the sign and number at the "
            + "right of a row are the value of every card in it. The rating depends on the rounds and the speed "
            + "you chose, and twenty rounds at top speed earn the best one. In this help, up and down scroll the "
            + "text and the right soft key closes it.";

    /**
     * Listed in the order that mode selection steps through them: left from Classic wraps to Level
     * Two, and right goes on through Seven Up and Ace Neutral.
     */
    public static final String FIRST_MODE_NAME = "Classic";
    public static final String SECOND_MODE_NAME = "Seven Up";
    public static final String THIRD_MODE_NAME = "Ace Neutral";
    public static final String FOURTH_MODE_NAME = "Level Two";
    public static final String FIRST_MODE_TITLE = "Classic count";
    public static final String SECOND_MODE_TITLE = "Seven Up count";
    public static final String THIRD_MODE_TITLE = "Ace Neutral count";
    public static final String FOURTH_MODE_TITLE = "Level Two count";

    public static final String SELECT = "Select";
    public static final String BACK = "Back";
    public static final String CANCEL = "Cancel";
    public static final String OK = "OK";
    public static final String DONE = "Done";
    public static final String PANEL = "Panel";
    public static final String PAUSE = "Pause";
    public static final String MENU = "Menu";
    public static final String RESTART = "Restart";
    public static final String YES = "Yes";
    public static final String NO = "No";

    public static final String ROUNDS_LABEL = "Rounds";
    public static final String SPEED_LABEL = "Speed";
    /**
     * Goes between the current round and the round count, so the header reads "1 / 2" on the first
     * of two rounds.
     */
    public static final String ROUND_SEPARATOR = " / ";
    public static final String ANSWER_PROMPT = "Running count?";
    /**
     * Followed by the true running count once an answer has been checked, for example "The count
     * was -3".
     */
    public static final String ANSWER_PREFIX = "The count was ";
    /**
     * WRONG fills the header after a wrong answer, and CORRECT shows on the results strip after a
     * right one.
     */
    public static final String CORRECT = "Correct";
    public static final String WRONG = "Wrong";

    /**
     * In the pause menu the tests reach Help on the first row, Main menu two rows down and Quit
     * three rows down.
     */
    public static final String MENU_TITLE = "Paused";
    public static final String MENU_HELP = "Help";
    public static final String MENU_SOUND = "Sound";
    /**
     * Also the title of the main menu list.
     */
    public static final String MENU_MAIN = "Main menu";
    public static final String MENU_QUIT = "Quit";
    /**
     * Select confirms and quits; the right soft key goes back to the menu.
     */
    public static final String QUIT_QUESTION = "Quit the game?";

    /**
     * Each rating has a rating line, a comment and a hint toward a longer or faster run, and these
     * fill three rows of the results panel, 30 pixels apart.
     */
    public static final String RATING_ONE = "Rating: 1 of 5";
    public static final String RATING_ONE_COMMENT = "A gentle start.";
    public static final String RATING_ONE_HINT = "Try 8 rounds at speed 2.";
    public static final String RATING_TWO = "Rating: 2 of 5";
    public static final String RATING_TWO_COMMENT = "You are warming up.";
    public static final String RATING_TWO_HINT = "Try 12 rounds at speed 3.";
    public static final String RATING_THREE = "Rating: 3 of 5";
    public static final String RATING_THREE_COMMENT = "A steady count.";
    public static final String RATING_THREE_HINT = "Try 16 rounds at speed 4.";
    public static final String RATING_FOUR = "Rating: 4 of 5";
    public static final String RATING_FOUR_COMMENT = "Quick and sharp.";
    public static final String RATING_FOUR_HINT = "Try 20 rounds at speed 5.";
    /**
     * The top rating has no hint, since no higher setting is left to suggest.
     */
    public static final String RATING_FIVE = "Rating: 5 of 5";
    public static final String RATING_FIVE_COMMENT = "Full length at top speed. Well done!";
}
