package com.longtailvideo.jwplayer.events;

/**
 * The player entered or left fullscreen.
 */
public final class FullscreenEvent {
    private final boolean fullscreen;

    public FullscreenEvent(boolean fullscreen) {
        this.fullscreen = fullscreen;
    }

    public boolean getFullscreen() {
        return this.fullscreen;
    }
}
