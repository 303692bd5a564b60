/*
 * Focus callback for BackgroundAudioService: any change but a gain pauses playback and marks it
 * lost, and a later gain resumes only playback that was lost this way.
 */
package com.zenverix.app.media;

import android.media.AudioManager;

class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
    final BackgroundAudioService service;

    AudioFocusListener(BackgroundAudioService service) {this.service = service;}

    @Override
    public void onAudioFocusChange(int focusChange) {
        if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            if (service.focusLost) {
                service.focusLost = false;
                service.play();
            }
        } else {
            service.focusLost = true;
            service.stopPlayback();
        }
    }
}
