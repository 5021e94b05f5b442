import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the phone starts. It makes the game canvas once and shows the main menu.
 */
public final class TrainerMidlet extends MIDlet {
    GameMidlet game;

    protected void startApp() {
        // startApp() may run again after a pause. The same canvas and screen stay.
        if (this.game == null) {
            this.game = new GameMidlet(this);
            this.game.showMainMenu();
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
