package com.zenverix.app.media;

import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;

/**
 * Handles media button key events, mapping next and fast forward to a fast forward
 * and previous and rewind to a rewind; other keys (play, pause) go to the session's default handling.
 */

class MediaButtonCallback extends BackgroundAudioService.TransportCallback {

    final BackgroundAudioService service;

    MediaButtonCallback(BackgroundAudioService service) {
        // TransportCallback is an inner class, so its constructor needs the enclosing service
        // instance.
        service.super();
        this.service = service;
    }

    @Override
    public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
        if (mediaButtonEvent != null) {
            KeyEvent event = (KeyEvent) mediaButtonEvent.getExtras().get(Intent.EXTRA_KEY_EVENT);
            if (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                    case KeyEvent.KEYCODE_MEDIA_NEXT:
                        service.fastForward();
                        return true;
                    case KeyEvent.KEYCODE_MEDIA_REWIND:
                    case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                        service.rewind();
                        return true;
                    default:
                        Log.d("MediaSessionCompat", "Unhandled key code: " + event.getKeyCode());
                        break;
                }
            }
        }
        return super.onMediaButtonEvent(mediaButtonEvent);
    }
}
