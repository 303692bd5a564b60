package com.zenverix.app.media;

/** Implement this interface to get notifications on state changes **/
interface StateListener {
    /**
     * Receives the state being left first, then the state just entered.
     */
    void onStateChanged(PlaybackState oldState, PlaybackState newState);
}
