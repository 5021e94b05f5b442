/*
 * Drives the practice screen through the emulated phone's keys and checks its fields and drawn
 * images. Each test starts a fresh phone through Phone and waits for a state and step pair: 0/4
 * for mode selection, 0/7 for settings, 1/5 while cards run, 1/12 for the answer prompt, 1/14 once
 * the answer is checked, and 2/1 for results. Fields are read by reflection, and text is compared
 * against what GameFont draws. The frame thread handles keys and repaints apart from the test
 * thread, so every check first waits for the step it expects.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * The jobs of the practice screen, played on the phone's keys.
 */
public class PracticeTest {
    @Test
    public void startShowsTheMainMenuAndPracticeOpensModeSelection() throws Exception {
        GameMidlet game = Phone.start();
        List menu = (List) Phone.current();
        assertEquals(TextResources.MENU_MAIN, menu.getTitle());
        assertEquals(TextResources.PRACTICE_TITLE, menu.getString(0));
        assertEquals(TextResources.MENU_QUIT, menu.getString(1));
        Phone.openPractice(game);
        assertSame(game, Phone.current());
        // Mode selection opens on the first mode, so the first mode's name is centred on the
        // header's bar.
        assertTrue(Phone.shows(Phone.image(game, "headerImage"), Phone.barTextY(game), TextResources.FIRST_MODE_NAME, game.titleFont));
    }

    @Test
    public void modeSelectionWrapsScrollsAndGoesBack() throws Exception {
        GameMidlet game = Phone.startPractice();
        // Left from the first mode wraps to the last, and right from the last to the first.
        int[] keys = {Phone.LEFT, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT};
        String[] names = {TextResources.FOURTH_MODE_NAME, TextResources.FIRST_MODE_NAME, TextResources.SECOND_MODE_NAME,
            TextResources.THIRD_MODE_NAME};
        for (int i = 0; i < keys.length; i++) {
            // The board is read before each key so the check can show that a mode change makes a
            // new board image, not just a repaint of the old one.
            Image board = Phone.image(game, "boardImage");
            Phone.press(game, keys[i]);
            Phone.waitForStep(game, 0, 4);
            assertTrue(board != Phone.image(game, "boardImage"));
            assertTrue(names[i], Phone.shows(Phone.image(game, "headerImage"), Phone.barTextY(game), names[i], game.titleFont));
        }
        // One DOWN scrolls the description by one line height, and two UPs then show that the
        // offset stops at 0 instead of going negative.
        Phone.press(game, Phone.DOWN);
        Phone.waitForStep(game, 0, 4);
        assertEquals(game.textFont.getScrollStep(), Phone.num(Phone.screen(game), "scrollOffset"));
        Phone.press(game, Phone.UP, Phone.UP);
        Phone.waitForStep(game, 0, 4);
        assertEquals(0, Phone.num(Phone.screen(game), "scrollOffset"));
        // The right soft key leaves mode selection for the main menu, which releases the screen
        // and clears the field.
        Phone.press(game, Phone.RIGHT_SOFT);
        assertTrue(Phone.current() instanceof List);
        assertNull(Phone.screen(game));
    }

    @Test
    public void settingsKeepRoundsAndSpeedInRangeAndStartTheRun() throws Exception {
        GameMidlet game = Phone.startPractice();
        Phone.openSettings(game);
        TrainingScreen screen = Phone.screen(game);
        // Five LEFTs bottom out at the minimum of 1 round, and twenty RIGHTs then stop at 20.
        Phone.press(game, Phone.LEFT, Phone.LEFT, Phone.LEFT, Phone.LEFT, Phone.LEFT);
        assertEquals(1, Phone.num(screen, "roundCount"));
        for (int i = 0; i < 20; i++) {
            Phone.press(game, Phone.RIGHT);
        }
        assertEquals(20, Phone.num(screen, "roundCount"));
        // Two DOWNs leave the cursor on row 1, so it does not wrap past the speed row; the two UPs
        // later stop at row 0 the same way.
        Phone.press(game, Phone.DOWN, Phone.DOWN);
        assertEquals(1, Phone.num(screen, "cursor"));
        Phone.press(game, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT);
        assertEquals(5, Phone.num(screen, "speedLevel"));
        Phone.press(game, Phone.LEFT, Phone.LEFT, Phone.LEFT, Phone.LEFT, Phone.LEFT);
        assertEquals(1, Phone.num(screen, "speedLevel"));
        Phone.press(game, Phone.UP, Phone.UP);
        assertEquals(0, Phone.num(screen, "cursor"));
        // Moving the cursor and changing the speed leave the round count untouched.
        assertEquals(20, Phone.num(screen, "roundCount"));
        Phone.press(game, Phone.RIGHT_SOFT);
        Phone.waitForStep(game, 0, 4);
        Phone.openSettings(game);
        Phone.press(game, Phone.SELECT);
        Phone.waitFor(() -> Phone.state(game) == 1);
    }

    @Test
    public void runCountsRoundsSlidesEachCardAndTogglesThePanel() throws Exception {
        GameMidlet game = Phone.startPractice();
        Phone.openSettings(game);
        // Three LEFTs bring the default of 5 rounds down to 2, which the header shows as "1 / 2"
        // on the first round.
        Phone.press(game, Phone.LEFT, Phone.LEFT, Phone.LEFT, Phone.SELECT);
        TrainingScreen screen = Phone.screen(game);
        Phone.waitForStep(game, 1, 5);
        assertTrue(Phone.shows(Phone.image(game, "headerImage"), Phone.barTextY(game), "1" + TextResources.ROUND_SEPARATOR + "2", game.titleFont));
        Phone.press(game, Phone.LEFT_SOFT);
        assertTrue((Boolean) Phone.get(screen, "panelVisible"));
        Phone.press(game, Phone.LEFT_SOFT);
        assertFalse((Boolean) Phone.get(screen, "panelVisible"));
        // The card of the second round slides in to the centre, holds there, and slides out.
        Phone.waitFor(() -> Phone.num(screen, "roundIndex") == 1 && Phone.step(game) == 5);
        assertTrue(Phone.shows(Phone.image(game, "headerImage"), Phone.barTextY(game), "2" + TextResources.ROUND_SEPARATOR + "2", game.titleFont));
        ArrayList<Integer> places = new ArrayList<Integer>();
        // Each distinct cardX is recorded while step 5 lasts, polling much faster than the 40 ms
        // frame so that no position is missed.
        while (Phone.step(game) < 6) {
            int x = Phone.num(screen, "cardX");
            if (places.isEmpty() || places.get(places.size() - 1) != x) {
                places.add(x);
            }
            Thread.sleep(2);
        }
        // The card must pass through the centre at 106 with a larger x before it and a smaller x
        // after it, so it comes in from the right and leaves to the left.
        int centre = places.indexOf(106);
        assertTrue(places.toString(), centre > 0 && places.get(centre - 1) > 106 && places.get(centre + 1) < 106);
        Phone.waitForStep(game, 1, 12);
    }

    @Test
    public void answerStaysInRangeFlipsItsSignAndIsChecked() throws Exception {
        GameMidlet game = Phone.startPractice();
        // One round at speed 5 is the shortest way to reach the answer prompt.
        Phone.run(game, 1, 5);
        TrainingScreen screen = Phone.screen(game);
        // Ten UPs from 0 stop at 9. STAR then gives -9 and DOWN stays there, so the sign flips
        // before the lower limit is applied.
        for (int i = 0; i < 10; i++) {
            Phone.press(game, Phone.UP);
        }
        assertEquals(9, Phone.num(screen, "answer"));
        Phone.press(game, Phone.STAR, Phone.DOWN);
        assertEquals(-9, Phone.num(screen, "answer"));
        for (int i = 0; i < 9; i++) {
            Phone.press(game, Phone.UP);
        }
        // Nine UPs from -9 reach 0, and STAR on 0 leaves 0; Phone.answer needs this, since it
        // counts its presses from 0.
        Phone.press(game, Phone.STAR);
        assertEquals(0, Phone.num(screen, "answer"));
        int sum = Phone.sum(game);
        // sum + 1 can never be right, so the header says WRONG and the panel centres the prefix
        // with the true sum.
        Phone.answer(game, sum + 1);
        assertTrue(Phone.shows(Phone.image(game, "headerImage"), Phone.barTextY(game), TextResources.WRONG, game.titleFont));
        // 320 - 180 - 20 leaves a 120-pixel panel, and the answer line is centred in it.
        int panelHeight = LayoutConstants.SCREEN_HEIGHT - LayoutConstants.BOTTOM_Y - LayoutConstants.FOOTER_HEIGHT;
        assertTrue(Phone.shows(Phone.image(game, "panelImage"), (panelHeight - game.textFont.getLineHeight()) / 2,
                TextResources.ANSWER_PREFIX + sum, game.textFont));
    }

    @Test
    public void resultsRateTheRunThenRestartOrGoBack() throws Exception {
        GameMidlet game = Phone.startPractice();
        Phone.run(game, 1, 5);
        Phone.answer(game, Phone.sum(game));
        Phone.showResults(game);
        // The results are drawn into the background image, with CORRECT on the bar of the strip
        // that starts at MIDDLE_Y.
        Image results = Phone.image(game, "backgroundImage");
        assertTrue(Phone.shows(results, LayoutConstants.MIDDLE_Y + Phone.barTextY(game), TextResources.CORRECT, game.titleFont));
        // row = 120 / 4 = 30, so the rating, comment and hint sit 30 pixels apart, starting at 180
        // - lineHeight / 2 + 30.
        int row = (LayoutConstants.SCREEN_HEIGHT - LayoutConstants.BOTTOM_Y - LayoutConstants.FOOTER_HEIGHT) / 4;
        int y = LayoutConstants.BOTTOM_Y - game.textFont.getLineHeight() / 2 + row;
        assertTrue(Phone.shows(results, y, TextResources.RATING_ONE, game.textFont));
        assertTrue(Phone.shows(results, y + row, TextResources.RATING_ONE_COMMENT, game.textFont));
        assertTrue(Phone.shows(results, y + 2 * row, TextResources.RATING_ONE_HINT, game.textFont));
        // The right soft key restarts with the same rounds and speed and goes back to the answer
        // prompt; Select instead returns to mode selection.
        Phone.press(game, Phone.RIGHT_SOFT);
        Phone.waitForStep(game, 1, 12);
        assertEquals(1, Phone.num(Phone.screen(game), "roundCount"));
        assertEquals(5, Phone.num(Phone.screen(game), "speedLevel"));
        Phone.answer(game, 0);
        Phone.showResults(game);
        Phone.press(game, Phone.SELECT);
        Phone.waitForStep(game, 0, 4);
    }

    @Test
    public void menuPausesTheRunShowsHelpAndGoesToTheMainMenu() throws Exception {
        GameMidlet game = Phone.startPractice();
        Phone.openSettings(game);
        Phone.press(game, Phone.SELECT);
        Phone.waitForStep(game, 1, 5);
        TrainingScreen screen = Phone.screen(game);
        Phone.openMenu(game);
        assertTrue((Boolean) Phone.get(screen, "menuOpen"));
        // While the menu is open the card must not move: cardX stays the same for 200 ms, which is
        // five 40 ms frames.
        int x = Phone.num(screen, "cardX");
        Thread.sleep(200);
        assertEquals(x, Phone.num(screen, "cardX"));
        // DOWN then UP lands back on the first row, which opens Help.
        Phone.press(game, Phone.DOWN, Phone.UP, Phone.SELECT);
        assertTrue((Boolean) Phone.get(screen, "helpOpen"));
        Phone.press(game, Phone.DOWN);
        assertEquals(game.textFont.getScrollStep(), Phone.num(screen, "scrollOffset"));
        // The first right soft key closes Help and goes back to the menu, and a second one closes
        // the menu.
        Phone.press(game, Phone.RIGHT_SOFT);
        assertFalse((Boolean) Phone.get(screen, "helpOpen"));
        Phone.press(game, Phone.RIGHT_SOFT);
        assertFalse((Boolean) Phone.get(screen, "menuOpen"));
        Phone.openMenu(game);
        // Two rows down is Main menu, which releases the screen as it leaves.
        Phone.press(game, Phone.DOWN, Phone.DOWN, Phone.SELECT);
        assertTrue(Phone.current() instanceof List);
        assertNull(Phone.screen(game));
    }

    @Test
    public void quitAsksFirstThenEndsTheGame() throws Exception {
        GameMidlet game = Phone.startPractice();
        Phone.run(game, 1, 5);
        TrainingScreen screen = Phone.screen(game);
        Phone.openMenu(game);
        // Three rows down is Quit, which asks for confirmation first; the right soft key cancels
        // back to the open menu.
        Phone.press(game, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.SELECT);
        assertTrue((Boolean) Phone.get(screen, "quitConfirm"));
        Phone.press(game, Phone.RIGHT_SOFT);
        assertFalse((Boolean) Phone.get(screen, "quitConfirm"));
        assertTrue((Boolean) Phone.get(screen, "menuOpen"));
        // The first Select asks again from the same row and the second confirms, after which the
        // emulator no longer runs TrainerMidlet and the screen has been released.
        Phone.press(game, Phone.SELECT, Phone.SELECT);
        Phone.waitFor(() -> !(MIDletBridge.getCurrentMIDlet() instanceof TrainerMidlet));
        assertNull(Phone.screen(game));
    }
}
