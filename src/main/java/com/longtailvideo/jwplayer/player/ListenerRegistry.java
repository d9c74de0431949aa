/*
 * Holds one player's listeners: four copy-on-write sets and one event-listener slot. Each
 * addListener overload stores into the set that matches its parameter type, so an object of more
 * than one listener kind needs a call, or a cast, for each kind. The fields are package-private,
 * so other classes in this package can read them directly. Iterating a copy-on-write set walks a
 * snapshot, so listeners can be added or removed while others are being notified. A set ignores a
 * second add of the same listener.
 */
package com.longtailvideo.jwplayer.player;

import com.longtailvideo.jwplayer.listeners.PlaybackControlListener;
import com.longtailvideo.jwplayer.listeners.PlaybackEventListener;
import com.longtailvideo.jwplayer.listeners.PlaybackStateListener;
import com.longtailvideo.jwplayer.listeners.PlayerLifecycleListener;
import com.longtailvideo.jwplayer.listeners.TimelineListener;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The listeners of one player, by kind. A player has one event listener: adding another replaces
 * it, and adding null clears it.
 */
public final class ListenerRegistry {
    final Set<PlaybackStateListener> stateListeners = new CopyOnWriteArraySet<>();
    final Set<PlaybackControlListener> controlListeners = new CopyOnWriteArraySet<>();
    final Set<PlayerLifecycleListener> lifecycleListeners = new CopyOnWriteArraySet<>();
    final Set<TimelineListener> timelineListeners = new CopyOnWriteArraySet<>();
    /**
     * Single slot, null when no event listener is set.
     */
    PlaybackEventListener eventListener;

    public void addListener(PlaybackStateListener listener) {
        this.stateListeners.add(listener);
    }

    public void addListener(PlaybackControlListener listener) {
        this.controlListeners.add(listener);
    }

    public void addListener(PlayerLifecycleListener listener) {
        this.lifecycleListeners.add(listener);
    }

    public void addListener(TimelineListener listener) {
        this.timelineListeners.add(listener);
    }

    public void addListener(PlaybackEventListener listener) {
        this.eventListener = listener;
    }

    /**
     * Removes the listener as whichever kind it was added as.
     */
    public void removeListener(Object listener) {
        this.stateListeners.remove(listener);
        this.controlListeners.remove(listener);
        this.lifecycleListeners.remove(listener);
        this.timelineListeners.remove(listener);
        // Identity comparison: only the exact instance that was set clears the slot, and any other
        // object leaves it unchanged.
        if (this.eventListener == listener) {
            this.eventListener = null;
        }
    }
}
