/*
 * Playback contract the service drives: set a source, then play, pause, seek and change speed,
 * with one StateListener told of each PlaybackState change.
 */
package com.zenverix.app.media;

import android.content.Context;
import android.net.Uri;

public interface AudioPlayer {
    void reset();

    void pause();

    PlaybackState getState();

    long getDuration();

    long getPosition();

    void play();

    void setSource(Context context, Uri uri);

    void seekTo(long position);

    float getSpeed();

    void setSpeed(float speed);

    void setListener(StateListener listener);

    void stop();
}
