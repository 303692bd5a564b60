package playback;

import android.content.Context;
import android.media.AudioManager;

/**
 * Requests audio focus for music playback on behalf of the given listener, and gives it up again
 * for the listener it was last requested with.
 */
public class AudioFocusHelper {
    private AudioManager.OnAudioFocusChangeListener listener;

    public int requestFocus(Context context, AudioManager.OnAudioFocusChangeListener listener) {
        this.listener = listener;
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audioManager.requestAudioFocus(listener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    public void abandonFocus(Context context) {
        if (listener != null) {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            audioManager.abandonAudioFocus(listener);
            listener = null;
        }
    }
}
