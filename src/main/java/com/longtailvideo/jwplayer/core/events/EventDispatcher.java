/*
 * Adds the playback listener types to AdHost's registry. Each add or remove here files the
 * listener under its interface class in the shared map, and AdHost.fire delivers to the set for
 * that class.
 */
package com.longtailvideo.jwplayer.core.events;

import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents.OnCompleteListener;
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents.OnErrorListener;
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents.OnFullscreenListener;
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents.OnIdleListener;
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents.OnPauseListener;
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents.OnPlayListener;
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents.OnReadyListener;
import com.longtailvideo.jwplayer.player.TrackSelectionManager;

/**
 * Delivers the player's events to the app's and the player's own listeners; the ads code sees it
 * as its AdHost.
 */
public final class EventDispatcher extends AdHost {
    /**
     * The tracks of the current content player, set when a player is attached.
     */
    public TrackSelectionManager trackSelectionManager;

    /**
     * A set keeps a listener once, so adding the same ready listener twice gives one delivery. The
     * same object added under another interface is kept separately there.
     */
    public void addListener(OnReadyListener listener) {
        add(OnReadyListener.class, listener);
    }

    /**
     * Removing a listener that was never added changes nothing, though it still creates the empty
     * set for that type.
     */
    public void removeListener(OnReadyListener listener) {
        remove(OnReadyListener.class, listener);
    }

    public void addListener(OnPlayListener listener) {
        add(OnPlayListener.class, listener);
    }

    public void removeListener(OnPlayListener listener) {
        remove(OnPlayListener.class, listener);
    }

    public void addListener(OnPauseListener listener) {
        add(OnPauseListener.class, listener);
    }

    public void removeListener(OnPauseListener listener) {
        remove(OnPauseListener.class, listener);
    }

    /**
     * Each type's set is copy-on-write, so listeners may be added or removed while an event is
     * being delivered.
     */
    public void addListener(OnIdleListener listener) {
        add(OnIdleListener.class, listener);
    }

    public void removeListener(OnCompleteListener listener) {
        remove(OnCompleteListener.class, listener);
    }

    public void addListener(OnErrorListener listener) {
        add(OnErrorListener.class, listener);
    }

    public void removeListener(OnFullscreenListener listener) {
        remove(OnFullscreenListener.class, listener);
    }
}
