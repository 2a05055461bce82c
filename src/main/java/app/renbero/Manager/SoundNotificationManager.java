package app.renbero.Manager;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * Plays a short raw sound (the bell of an in-app notification).
 */
public class SoundNotificationManager {
    private Context context;

    public SoundNotificationManager(Context context) {
        this.context = context;
    }

    public void palyNotificationMusic(int rawId) {
        MediaPlayer mediaPlayer = MediaPlayer.create(context, rawId);
        // create answers null when the sound cannot be prepared; then nothing plays.
        if (mediaPlayer == null)
            return;
        mediaPlayer.setOnCompletionListener(MediaPlayer::release);
        mediaPlayer.start();
    }
}
