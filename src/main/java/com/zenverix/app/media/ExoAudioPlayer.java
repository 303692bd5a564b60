package com.zenverix.app.media;

import android.content.Context;
import android.net.Uri;

import h5.q_2;
import h5.s_2;

import n4.j_2;
import n4.n0_2;
import n4.n_2;
import n4.r_2;

import r3.h_2;
import r3.i0_2;
import r3.i_2;
import r3.j0_2;
import r3.q0_2;
import r3.r0_2;

/**
 * Wraps the player and keeps its own PlaybackState and speed. Listeners hear only real state
 * changes.
 */
public class ExoAudioPlayer implements AudioPlayer {
    private final h_2 player;

    private StateListener listener;

    private PlaybackState state = PlaybackState.INDETERMINATE;

    /**
     * Stays 0 until setSource forces it to 1.
     */
    private float speed = 0;

    private ExoAudioPlayer(h_2 player) {
        this.player = player;
        player.d(new PlayerListener());
    }

    private r_2 createMediaSource(Context context, Uri uri) {
        s_2 dataSourceFactory = new s_2("Listenly/Android (Play)", null,
                8000, 8000, true);
        q_2 defaultDataSourceFactory = new q_2(context, null, dataSourceFactory);
        r_2 source = new n_2.b_2(defaultDataSourceFactory).a(uri);
        return new j_2(new r_2[]{source});
    }

    // ExoPlayer states: 1 idle, 2 buffering, 3 ready, 4 ended
    private PlaybackState mapState(boolean isPlaying, int exoState) {
        switch (exoState) {
            case 3:
                return isPlaying ? PlaybackState.PLAYING : PlaybackState.PAUSED;
            case 4:
                return PlaybackState.COMPLETED;
            case 2:
                return PlaybackState.PREPARING;
            case 1:
                return PlaybackState.STOPPED;
            default:
                return PlaybackState.INDETERMINATE;
        }
    }

    public static ExoAudioPlayer create(Context context) {
        f5.a_2.d_2 factory = new f5.a_2.d_2(new h5.n_2());
        q0_2 player = i_2.b(context, new f5.c_2(factory));
        return new ExoAudioPlayer(player);
    }

    private void notifyStateChange(PlaybackState provState, PlaybackState newState) {
        if (listener != null) {
            listener.onStateChanged(provState, newState);
        }
    }

    /**
     * Skips the call when the speed is unchanged, unless forced. setSource forces 1 so a new
     * source always gets the player's speed set, even if the field already reads 1.
     */
    private void applySpeed(float speed, boolean force)
    {
        if (this.speed != speed || force) {
            this.speed = speed;
            player.b(
                    new i0_2(speed, 1)
            );
        }
    }

    private void updateState(PlaybackState newState) {
        PlaybackState oldState = this.state;
        if (oldState != newState) {
            state = newState;
            notifyStateChange(oldState, newState);
        }
    }

    public class PlayerListener implements j0_2.a_2 {

        @Override
        public void n() {

        }

        @Override
        public void g(boolean b) {

        }

        /**
         * On ended (4), pause() runs before COMPLETED is reported.
         */
        @Override
        public void e(boolean b, int i) {
            if (i == 4) {
                ExoAudioPlayer.this.pause();
            }

            updateState(mapState(b, i));
        }

        @Override
        public void N(n0_2 trackGroups, f5.j_2 trackSelections) {

        }

        @Override
        public void h(int i) {

        }

        @Override
        public void J(r3.g_2 error) {
            updateState(PlaybackState.ERROR);
        }

        @Override
        public void s(r0_2 timeline, Object o, int reason) {
        }

        @Override
        public void c(i0_2 parameters) {

        }

    }



    @Override
    public void reset() {
        player.a();
        updateState(PlaybackState.INDETERMINATE);
    }

    @Override
    public void pause() {
        player.c(false);
    }

    @Override
    public PlaybackState getState() {
        return state;
    }

    @Override
    public long getDuration() {
        return player.h();
    }

    @Override
    public long getPosition() {
        return player.i();
    }

    @Override
    public void play() {
        player.c(true);
    }

    @Override
    public void setSource(Context context, Uri uri) {
        r_2 source = createMediaSource(context, uri);

        // Speed is reset to 1 for every new source.
        player.m(source);
        applySpeed(1f, true);
    }

    /**
     * Negative targets become 0. Once PREPARED or later, targets are capped at duration - 1: with
     * a 60000 duration, 75000 becomes 59999. Before that, no upper cap applies.
     */
    @Override
    public void seekTo(long position) {
        if (position < 0) {
            position = 0;
        }

        if (state.isAtLeast(PlaybackState.PREPARED) && position > (getDuration() - 1)) {
            position = getDuration() - 1;
        }
        player.l(position);
    }

    @Override
    public float getSpeed() {
        return this.speed;
    }

    @Override
    public void setSpeed(float speed) {
        applySpeed(speed, false);
    }

    @Override
    public void setListener(StateListener listener) {
        this.listener = listener;
    }

    @Override
    public void stop() {
        player.stop();
    }
}
