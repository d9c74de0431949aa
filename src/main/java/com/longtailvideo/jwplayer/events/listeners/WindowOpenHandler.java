package com.longtailvideo.jwplayer.events.listeners;

/**
 * Opens a URL that the web player navigates to.
 */
public interface WindowOpenHandler {
    /**
     * The URL is passed on as the web player gave it.
     */
    void openWindow(String url);
}
