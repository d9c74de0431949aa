package com.longtailvideo.jwplayer.listeners;

/**
 * A player's state. States are ExoPlayer's: 1 idle, 2 buffering, 3 ready, 4 ended; positions are
 * in milliseconds.
 */
public interface PlaybackStateListener {
    /**
     * Called on every state change and on every play-when-ready change, so the same pair may
     * arrive twice.
     */
    void onPlayerStateChanged(boolean playWhenReady, int playbackState);

    /**
     * The periodic position report while the player plays.
     */
    default void onPlaybackUpdate(int position, int duration, int bufferedPosition, float speed) {}

    /**
     * The player was released.
     */
    default void onPlaybackIdle() {}

    /**
     * Does nothing by default; AdaptivePlayer passes ExoPlayer's PlaybackException here.
     */
    default void onPlayerError(Exception exception) {}
}
