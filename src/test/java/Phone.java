import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game in MicroEmulator's headless phone, presses its keys as a player would, and
 * reads what the screens hold.
 */
final class Phone {
    /**
     * Key codes the headless device sends. -21 and -22 are the soft keys GameMidlet swaps.
     */
    static final int UP = -1;
    static final int DOWN = -6;
    static final int LEFT = -2;
    static final int RIGHT = -5;
    static final int SELECT = -20;
    static final int LEFT_SOFT = -21;
    static final int RIGHT_SOFT = -22;
    static final int STAR = 42;

    interface Condition {
        boolean holds() throws Exception;
    }

    // Starts a new phone with the game on its main menu.
    static GameMidlet start() throws Exception {
        // A MIDlet from an earlier start may still be current, so the wait is for a new one.
        Object last = MIDletBridge.getCurrentMIDlet();
        Headless.main(new String[] {"--usesystemclassloader", "--device", "device/device.xml", "TrainerMidlet"});
        waitFor(() -> MIDletBridge.getCurrentMIDlet() != last && MIDletBridge.getCurrentMIDlet() instanceof TrainerMidlet
                && current() instanceof List);
        return ((TrainerMidlet) MIDletBridge.getCurrentMIDlet()).game;
    }

    static Object current() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent();
    }

    // Presses the keys one after another, each once the game has taken the one before.
    static void press(GameMidlet game, int... keys) throws Exception {
        for (int key : keys) {
            MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
            // The queue empties when the frame thread takes the key, which is before the screen
            // has handled it.
            waitFor(() -> ((Vector) get(game, "keys")).isEmpty());
        }
        // This is over two 40 ms frame delays, so the screen has time to handle the last key and
        // paint.
        Thread.sleep(100);
    }

    // Opens the in-game menu and waits for it to be drawn.
    static void openMenu(GameMidlet game) throws Exception {
        press(game, RIGHT_SOFT);
        waitFor(() -> get(screen(game), "soundSprite") != null);
    }

    static void waitFor(Condition condition) throws Exception {
        // Polls every 5 ms and gives up after 20 seconds.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(5);
        }
    }

    static Object get(Object object, String name) throws Exception {
        // Reads a private field by name, so renaming one in the game breaks the tests only at run
        // time.
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }

    static int num(Object object, String name) throws Exception {
        return ((Number) get(object, name)).intValue();
    }

    static TrainingScreen screen(GameMidlet game) throws Exception {
        return (TrainingScreen) get(game, "screen");
    }

    static int state(GameMidlet game) throws Exception {
        return num(screen(game), "state");
    }

    static int step(GameMidlet game) throws Exception {
        return num(screen(game), "step");
    }

    /**
     * Pairs used: 0/4 mode selection, 0/7 settings, 1/5 a card in play, 1/12 answer asked, 1/14
     * answer checked, 2/1 results.
     */
    static void waitForStep(GameMidlet game, int state, int step) throws Exception {
        waitFor(() -> state(game) == state && step(game) == step);
    }

    // Opens the practice screen from the main menu and waits for mode selection.
    static void openPractice(GameMidlet game) throws Exception {
        press(game, SELECT);
        waitForStep(game, 0, 4);
    }

    // Starts a new phone and opens the practice screen on it.
    static GameMidlet startPractice() throws Exception {
        GameMidlet game = start();
        openPractice(game);
        return game;
    }

    // From mode selection, opens the settings of the chosen mode.
    static void openSettings(GameMidlet game) throws Exception {
        press(game, SELECT);
        waitForStep(game, 0, 7);
    }

    // From the checked answer, opens the results screen.
    static void showResults(GameMidlet game) throws Exception {
        press(game, SELECT);
        waitForStep(game, 2, 1);
    }

    /**
     * From mode selection, chooses the settings and runs the cards. It returns when the answer is
     * asked for.
     */
    static void run(GameMidlet game, int rounds, int speed) throws Exception {
        openSettings(game);
        // Steps one press at a time and reads the count back after each.
        while (num(screen(game), "roundCount") != rounds) {
            press(game, num(screen(game), "roundCount") < rounds ? RIGHT : LEFT);
        }
        // Moves the cursor from rounds to speed.
        press(game, DOWN);
        while (num(screen(game), "speedLevel") != speed) {
            press(game, num(screen(game), "speedLevel") < speed ? RIGHT : LEFT);
        }
        press(game, SELECT);
        waitForStep(game, 1, 12);
    }

    // Enters the answer from 0 with the up and down keys, and has it checked.
    static void answer(GameMidlet game, int answer) throws Exception {
        // Assumes the answer starts at 0. Only values from -9 to 9 can be entered.
        for (int i = 0; i < Math.abs(answer); i++) {
            press(game, answer > 0 ? UP : DOWN);
        }
        press(game, SELECT);
        waitForStep(game, 1, 14);
    }

    static int sum(GameMidlet game) throws Exception {
        return ((ScoreTracker) get(screen(game), "tracker")).getSum();
    }

    static Image image(GameMidlet game, String name) throws Exception {
        return (Image) get(screen(game), name);
    }

    /**
     * True when the band of the image that starts at y shows the text, centred on its flat
     * background, as the font draws it. The band's ends, where arrows may stand, are left out.
     */
    static boolean shows(Image image, int y, String text, GameFont font) throws Exception {
        int width = image.getWidth();
        int height = font.getLineHeight();
        int[] shown = new int[width * height];
        image.getRGB(shown, 0, width, 0, y, width, height);
        Image expected = Image.createImage(width, height);
        Graphics graphics = expected.getGraphics();
        // shown[24] is the pixel at x 24 of the band's top row, the first column compared, and it
        // is taken as the background.
        graphics.setColor(shown[24]);
        graphics.fillRect(0, 0, width, height);
        // A copy, so the font passed in keeps its text and graphics.
        GameFont copy = new GameFont((Font) get(font, "font"));
        copy.setGraphics(graphics);
        copy.setText(text);
        copy.drawText((width - copy.getTextWidth()) / 2, 0);
        int[] drawn = new int[width * height];
        expected.getRGB(drawn, 0, width, 0, 0, width, height);
        for (int row = 0; row < height; row++) {
            // Skips 24 pixels at each end. In a 240-wide image, columns 24 to 215 are compared.
            for (int x = 24; x < width - 24; x++) {
                if (shown[row * width + x] != drawn[row * width + x]) {
                    return false;
                }
            }
        }
        return true;
    }

    // The top of the title text on the middle bar of a strip.
    static int barTextY(GameMidlet game) throws Exception {
        // A 30-pixel bar with 20-pixel lines gives (30 - 20) / 2 + 2 = 7.
        return (num(screen(game), "barHeight") - game.titleFont.getLineHeight()) / 2 + 2;
    }
}
