package com.zenverix.app.media;

/**
 * Enumeration of the states the player can take during playback.
 * Each state carries a level so that states can be compared.
 */
public enum PlaybackState {
    INDETERMINATE(0),
    /**
     * ERROR has the lowest level, so ERROR.isAtLeast(x) is false for every other state.
     */
    ERROR(-1),
    STOPPED(5),
    INITIALIZING(9),
    INITIALIZED(10),
    PREPARING(19),
    PREPARED(20),
    PAUSED(30),
    COMPLETED(31),
    PLAYING(40);

    private final int level;

    private PlaybackState(int level) {
        this.level = level;
    }

    /**
     * Check if this state is at least as advanced as the provided state.
     * @param other The state to check
     * @return true if this is at least as advanced as other, false otherwise
     */
    public boolean isAtLeast(PlaybackState other) {
        // A null other always passes; e.g. COMPLETED(31).isAtLeast(PAUSED(30)) is true.
        return other == null || level >= other.level;
    }
}
