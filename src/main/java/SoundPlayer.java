import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Plays one sound resource. When the host cannot play it, the player stays empty and the game
 * goes on silent.
 */
public final class SoundPlayer {
    private Player player;

    // Type 0 is a WAV sound, 1 a MIDI tune.
    public void load(String path, int type) {
        try {
            // A missing resource, an unsupported type or a media error all land in the catch and
            // leave the player empty.
            this.player = Manager.createPlayer(this.getClass().getResourceAsStream(path), type == 0 ? "audio/x-wav" : "audio/midi");
            this.player.realize();
            // Prefetching acquires resources now, so start() begins with less delay.
            this.player.prefetch();
        } catch (Exception e) {
            this.close();
        }
    }

    // Sets the volume, 0 to 100, where the player has a volume control.
    public void setVolume(int level) {
        if (this.player != null) {
            // A player without a volume control keeps its own level.
            VolumeControl control = (VolumeControl) this.player.getControl("VolumeControl");
            if (control != null) {
                control.setLevel(level);
            }
        }
    }

    // Starts the sound, repeating it until it is closed.
    public void loop() {
        if (this.player != null) {
            try {
                // -1 repeats without end.
                this.player.setLoopCount(-1);
                this.player.start();
            } catch (MediaException e) {
                this.close();
            }
        }
    }

    public void close() {
        if (this.player != null) {
            this.player.close();
            // Cleared, so the other methods do nothing until load() succeeds again.
            this.player = null;
        }
    }
}
