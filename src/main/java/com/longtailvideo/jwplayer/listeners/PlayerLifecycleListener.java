package com.longtailvideo.jwplayer.listeners;

/**
 * A player leaving buffering, and the size of the video it renders.
 */
public interface PlayerLifecycleListener {
    /**
     * Called only on a step from buffering straight to ready.
     */
    void onBufferingComplete();

    void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);
}
