package com.longtailvideo.jwplayer.cast;

/**
 * Casting, which this app does not use: nothing creates it. Plain as the controller's calls need.
 */
public final class CastSessionManager {
    /**
     * Stays false here, as nothing sets it.
     */
    public boolean suppressPlay;
}
