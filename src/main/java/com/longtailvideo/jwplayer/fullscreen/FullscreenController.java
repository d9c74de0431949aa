package com.longtailvideo.jwplayer.fullscreen;

/**
 * Hands fullscreen requests to the handler the app gives; none is given here.
 */
public final class FullscreenController {
    public interface FullscreenHandler {
        void onFullscreenRequested();

        void onFullscreenExitRequested();
    }

    /**
     * Null unless the app sets one, so callers must check before use.
     */
    public FullscreenHandler handler;
}
