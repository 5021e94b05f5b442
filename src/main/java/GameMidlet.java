import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;

/**
 * The game's full-screen canvas. Its frame thread hands the keys pressed since the last frame to
 * the practice screen, then has the screen paint the frame and shows it. It also holds what the
 * screens share: the fonts, the sound and the main menu.
 */
public final class GameMidlet extends GameCanvas implements Runnable, CommandListener {
    // True while a practice run is under way.
    static boolean trainingRunning;
    final MIDlet midlet;
    final int width;
    // Scales the card's first hold time, in frames.
    int speed;
    boolean soundOff;
    final GameFont titleFont;
    final GameFont textFont;
    // Slot 2 holds the music.
    final SoundPlayer[] sounds;
    private volatile TrainingScreen screen;
    private final Vector keys;
    private volatile boolean running;

    GameMidlet(MIDlet midlet) {
        // False keeps key events coming to keyPressed().
        super(false);
        this.setFullScreenMode(true);
        this.midlet = midlet;
        this.width = this.getWidth();
        this.speed = 3;
        this.soundOff = false;
        this.titleFont = new GameFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));
        this.textFont = new GameFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
        this.sounds = new SoundPlayer[3];
        this.keys = new Vector();
        this.running = true;
        // The frame thread starts here and runs until exitGame() clears running.
        new Thread(this).start();
    }

    /**
     * Queues the key for the next frame. When the soft key labels are swapped, so are the two
     * soft keys, and each action stays with its label.
     */
    protected void keyPressed(int keyCode) {
        // -21 and -22 are the left and right soft keys.
        if (!this.softKeysNormal() && (keyCode == -21 || keyCode == -22)) {
            keyCode = keyCode == -21 ? -22 : -21;
        }
        // Runs on the event thread. The frame thread takes the key from this queue.
        this.keys.addElement(new Integer(keyCode));
    }

    /**
     * The frame loop. Each frame takes the keys pressed before it began; a key that leaves the
     * screen drops the keys after it.
     */
    public void run() {
        while (this.running) {
            TrainingScreen current = this.screen;
            // Only the keys queued when the frame began are handled, and later ones wait for the
            // next frame. The loop stops once a key changes the screen, so the old screen gets no
            // more keys.
            for (int count = this.keys.size(); count > 0 && current != null && current == this.screen; count--) {
                int key = ((Integer) this.keys.elementAt(0)).intValue();
                this.keys.removeElementAt(0);
                current.handleKey(key);
            }
            // A screen replaced or released while handling keys is not painted.
            if (current != null && current == this.screen) {
                current.paint();
                this.flushGraphics();
            }
            // At most one frame per 40 ms, about 25 frames a second.
            this.delay(40);
        }
    }

    // Opens the practice screen for the main menu's first entry, and quits for the other.
    public void commandAction(Command command, Displayable displayable) {
        if (((List) displayable).getSelectedIndex() != 0) {
            this.exitGame();
            return;
        }
        // Keys pressed before the new screen opened are dropped.
        this.keys.removeAllElements();
        TrainingScreen training = new TrainingScreen(this.getGraphics(), this);
        training.setSoundVolume(this.soundOff ? 0 : 3);
        this.screen = training;
        Display.getDisplay(this.midlet).setCurrent(this);
    }

    void showMainMenu() {
        this.releaseScreen();
        List menu = new List(TextResources.MENU_MAIN, Choice.IMPLICIT,
                new String[] {TextResources.PRACTICE_TITLE, TextResources.MENU_QUIT}, null);
        menu.setCommandListener(this);
        Display.getDisplay(this.midlet).setCurrent(menu);
    }

    void exitGame() {
        this.releaseScreen();
        // The frame loop ends after its current frame.
        this.running = false;
        this.midlet.notifyDestroyed();
    }

    private void releaseScreen() {
        if (this.screen != null) {
            this.screen.release();
            this.screen = null;
        }
    }

    // The soft key labels are on their normal sides unless the application property says otherwise.
    boolean softKeysNormal() {
        // Only the exact value true swaps them. A missing property leaves the keys normal.
        return !"true".equals(this.midlet.getAppProperty("Soft-Keys-Swapped"));
    }

    // Level 0 stops the music; levels 1 to 3 set its volume.
    void setSoundLevel(int level) {
        // Does nothing while the music is not loaded.
        if (this.sounds[2] == null) {
            return;
        }
        if (level == 0) {
            // Closed and cleared, so playMusic() loads it again.
            this.sounds[2].close();
            this.sounds[2] = null;
            return;
        }
        // Level 3 gives volume 60 of 100.
        this.sounds[2].setVolume(level * 20);
    }

    // Starts the music looping, loading it first when it is not loaded.
    void playMusic() {
        if (this.sounds[2] == null) {
            this.sounds[2] = new SoundPlayer();
            this.sounds[2].load("/sound/music.mid", 1);
        }
        this.sounds[2].loop();
    }

    void delay(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
        }
    }
}
