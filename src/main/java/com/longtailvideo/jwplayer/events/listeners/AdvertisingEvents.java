package com.longtailvideo.jwplayer.events.listeners;

import com.longtailvideo.jwplayer.events.AdBreakEndEvent;

/**
 * The listeners of the player's ad events.
 */
public interface AdvertisingEvents {
    /**
     * The only ad listener declared here; it reports the end of a break, not its start.
     */
    interface OnAdBreakEndListener {
        void onAdBreakEnd(AdBreakEndEvent event);
    }
}
