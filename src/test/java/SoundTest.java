import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Player;

import org.junit.Test;

/**
 * The sound: the menu's Sound row, and the sound level and players of the practice screen.
 */
public class SoundTest {
    // Waits for the music to be loaded and playing, and returns its player.
    private static Player music(GameMidlet game) throws Exception {
        // The null checks come first so that the player is read only once the music sound and its
        // player exist.
        Phone.waitFor(() -> game.sounds[2] != null && Phone.get(game.sounds[2], "player") != null
                && ((Player) Phone.get(game.sounds[2], "player")).getState() == Player.STARTED);
        return (Player) Phone.get(game.sounds[2], "player");
    }

    @Test
    public void menuSoundRowTurnsTheMusicOffAndOn() throws Exception {
        GameMidlet game = Phone.startPractice();
        Phone.run(game, 1, 5);
        TrainingScreen screen = Phone.screen(game);
        Phone.openMenu(game);
        // Down then select toggles the Sound row, which is the second row of the menu.
        Phone.press(game, Phone.DOWN, Phone.SELECT);
        assertTrue(game.soundOff);
        assertEquals(0, ((Sprite) Phone.get(screen, "soundSprite")).getFrame());
        assertNull(game.sounds[2]);
        Phone.press(game, Phone.SELECT);
        assertFalse(game.soundOff);
        // When the sound is on, the sprite frame follows the sound level, 3 here; when it is off,
        // the frame is 0.
        assertEquals(3, ((Sprite) Phone.get(screen, "soundSprite")).getFrame());
        music(game);
        // The menu stays open on the Sound row, so another select turns the sound off again.
        Phone.press(game, Phone.SELECT);
        assertNull(game.sounds[2]);
    }

    @Test
    public void practiceTakesTheGameLevelAndClosesItsSoundsOnLeaving() throws Exception {
        GameMidlet game = Phone.startPractice();
        TrainingScreen screen = Phone.screen(game);
        assertEquals(3, Phone.num(screen, "soundLevel"));
        // The player is kept now because the screen is gone once it is left.
        Player projector = (Player) Phone.get(Phone.get(screen, "projectorSound"), "player");
        // Sound off and on again starts the music; the main menu then closes both players.
        Phone.run(game, 1, 5);
        Phone.openMenu(game);
        Phone.press(game, Phone.DOWN, Phone.SELECT, Phone.SELECT);
        Player music = music(game);
        // The third row leaves for the main menu.
        Phone.press(game, Phone.DOWN, Phone.SELECT);
        assertNull(Phone.screen(game));
        assertEquals(Player.CLOSED, projector.getState());
        assertEquals(Player.CLOSED, music.getState());
        assertNull(game.sounds[2]);
        // Sound turned off leaves the next practice screen silent, and quitting closes its sound.
        Phone.openPractice(game);
        Phone.run(game, 1, 5);
        Phone.openMenu(game);
        Phone.press(game, Phone.DOWN, Phone.SELECT, Phone.DOWN, Phone.SELECT);
        Phone.openPractice(game);
        screen = Phone.screen(game);
        // With the sound turned off, the new screen starts at level 0.
        assertEquals(0, Phone.num(screen, "soundLevel"));
        projector = (Player) Phone.get(Phone.get(screen, "projectorSound"), "player");
        Phone.run(game, 1, 5);
        Phone.openMenu(game);
        // The fourth row, with a second select, quits the practice screen.
        Phone.press(game, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.SELECT, Phone.SELECT);
        assertNull(Phone.screen(game));
        assertEquals(Player.CLOSED, projector.getState());
    }
}
