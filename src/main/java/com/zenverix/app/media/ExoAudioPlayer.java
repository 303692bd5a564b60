/*
 * Adapts an ExoPlayer to the AudioPlayer interface. ExoPlayer callbacks reach PlayerListener,
 * which turns them into PlaybackState values through mapState and updateState, so the single
 * registered StateListener hears only real changes. The playback speed is cached here so getSpeed
 * needs no player call, and setSource loads a file or stream and resets the speed to 1.
 */
package com.zenverix.app.media;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;

import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.MediaSource;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Timeline;

public class ExoAudioPlayer implements AudioPlayer {
    private final ExoPlayer player;

    private StateListener listener;

    /**
     * Last state reported to the listener; starts INDETERMINATE and is read by getState and the
     * seek clamp.
     */
    private PlaybackState state = PlaybackState.INDETERMINATE;

    /**
     * Cached speed; 0 until the first setSource sets it to 1.
     */
    private float speed = 0;

    private ExoAudioPlayer(ExoPlayer player) {
        this.player = player;
        player.addListener(new PlayerListener());
    }

    /**
     * Builds a progressive source for one URI: file and content URIs are read directly and network
     * ones through the HTTP factory, with 8000 ms connect and read timeouts and redirects allowed
     * between http and https. The source is wrapped in a one-item ConcatenatingMediaSource.
     */
    private MediaSource createMediaSource(Context context, Uri uri) {
        DefaultHttpDataSource.Factory dataSourceFactory = new DefaultHttpDataSource.Factory().setUserAgent("Listenly/Android (Play)")
                .setConnectTimeoutMs(8000).setReadTimeoutMs(8000).setAllowCrossProtocolRedirects(true);
        DefaultDataSourceFactory defaultDataSourceFactory = new DefaultDataSourceFactory(context, null, dataSourceFactory);
        MediaSource source = new ProgressiveMediaSource.Factory(defaultDataSourceFactory).createMediaSource(MediaItem.fromUri(uri));
        return new ConcatenatingMediaSource(new MediaSource[]{source});
    }

    /**
     * The ready state splits on the play flag: READY with it set is PLAYING, without it PAUSED;
     * BUFFERING reports PREPARING and IDLE reports STOPPED.
     */
    private PlaybackState mapState(boolean isPlaying, int exoState) {
        switch (exoState) {
            case Player.STATE_READY:
                return isPlaying ? PlaybackState.PLAYING : PlaybackState.PAUSED;
            case Player.STATE_ENDED:
                return PlaybackState.COMPLETED;
            case Player.STATE_BUFFERING:
                return PlaybackState.PREPARING;
            case Player.STATE_IDLE:
                return PlaybackState.STOPPED;
            default:
                return PlaybackState.INDETERMINATE;
        }
    }

    public static ExoAudioPlayer create(Context context) {
        com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory factory = new com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory();
        ExoPlayer player = new ExoPlayer.Builder(context).setTrackSelector(new com.google.android.exoplayer2.trackselection.DefaultTrackSelector(context, factory)).build();
        return new ExoAudioPlayer(player);
    }

    private void notifyStateChange(PlaybackState oldState, PlaybackState newState) {
        if (listener != null) {
            listener.onStateChanged(oldState, newState);
        }
    }

    /**
     * Skipped when the speed is unchanged unless force is set; pitch stays at 1, so faster
     * playback does not raise the voice.
     */
    private void applySpeed(float speed, boolean force)
    {
        if (this.speed != speed || force) {
            this.speed = speed;
            player.setPlaybackParameters(
                    new PlaybackParameters(speed, 1)
            );
        }
    }

    /**
     * Only real changes reach the listener, so a repeated ExoPlayer callback that maps to the same
     * state stays silent.
     */
    private void updateState(PlaybackState newState) {
        PlaybackState oldState = this.state;
        if (oldState != newState) {
            state = newState;
            notifyStateChange(oldState, newState);
        }
    }

    public class PlayerListener implements Player.Listener {

        @Override
        public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {

        }

        @Override
        public void onIsLoadingChanged(boolean isLoading) {

        }

        /**
         * At the end playWhenReady is cleared, so a later seek back leaves the player paused until
         * play is called; the end still maps to COMPLETED.
         */
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            if (playbackState == Player.STATE_ENDED) {
                ExoAudioPlayer.this.pause();
            }

            updateState(mapState(playWhenReady, playbackState));
        }

        @Override
        public void onTracksChanged(Tracks tracks) {

        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {

        }

        @Override
        public void onPlayerError(PlaybackException error) {
            // Any player error becomes ERROR, which the service shows as a toast.
            updateState(PlaybackState.ERROR);
        }

        @Override
        public void onTimelineChanged(Timeline timeline, int reason) {
        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters parameters) {

        }

    }



    /**
     * Releases the ExoPlayer, so this instance cannot play again; the change to INDETERMINATE is
     * still reported.
     */
    @Override
    public void reset() {
        player.release();
        updateState(PlaybackState.INDETERMINATE);
    }

    @Override
    public void pause() {
        player.setPlayWhenReady(false);
    }

    @Override
    public PlaybackState getState() {
        return state;
    }

    @Override
    public long getDuration() {
        return player.getDuration();
    }

    @Override
    public long getPosition() {
        return player.getCurrentPosition();
    }

    @Override
    public void play() {
        player.setPlayWhenReady(true);
    }

    /**
     * prepare starts loading; the forced speed keeps the cached value and the player's parameters
     * both at 1 for each new source, even when the cache already reads 1.
     */
    @Override
    public void setSource(Context context, Uri uri) {
        MediaSource source = createMediaSource(context, uri);

        player.prepare(source);
        applySpeed(1f, true);
    }

    /**
     * Clamps the target: below 0 becomes 0, and once the state isAtLeast PREPARED anything past
     * the end becomes duration - 1, e.g. 75000 with a 60000 ms duration becomes 59999. Before that
     * the duration is not used.
     */
    @Override
    public void seekTo(long position) {
        if (position < 0) {
            position = 0;
        }

        if (state.isAtLeast(PlaybackState.PREPARED) && position > (getDuration() - 1)) {
            position = getDuration() - 1;
        }
        player.seekTo(position);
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

    /**
     * Stops without releasing, so setSource can load another source later.
     */
    @Override
    public void stop() {
        player.stop();
    }
}
