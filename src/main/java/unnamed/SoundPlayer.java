package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Plays the music track named by musicName, a MIDI file under /music/, through MMAPI. Callers set
 * the name, then play(loops) and start(). A phone without an audio device only prints the error.
 */
public final class SoundPlayer {
    public String musicName = "";
    private String loadedName = null;
    private Player player = null;

    // Makes the player for musicName if the track changed, and sets its loop count.
    public final void play(int loops) {
        try {
            if (player == null || !musicName.equals(loadedName)) {
                stop();
                if (player != null) {
                    player.close();
                    player = null;
                }
                loadedName = musicName;
                player = Manager.createPlayer(getClass().getResourceAsStream("/music/" + musicName), "audio/midi");
                player.realize();
            }
            player.setLoopCount(loops);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void start() {
        try {
            if (player != null) {
                player.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void stop() {
        try {
            if (player != null) {
                player.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
