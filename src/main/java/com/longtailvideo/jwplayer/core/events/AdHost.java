package com.longtailvideo.jwplayer.core.events;

import com.longtailvideo.jwplayer.events.AdBreakEndEvent;
import com.longtailvideo.jwplayer.events.listeners.AdvertisingEvents.OnAdBreakEndListener;
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents.OnFirstFrameListener;
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents.OnPlaylistItemListener;
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents.OnSeekListener;
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents.OnSeekedListener;
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents.OnTimeListener;
import com.longtailvideo.jwplayer.listeners.AdBreakHandler;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.function.Consumer;

/**
 * The player's listener registry as the ads code sees it; as the AdBreakHandler it tells listeners
 * when an ad break inside the stream ends.
 */
public class AdHost implements AdBreakHandler {
    /**
     * Listeners by the listener interface they were added as; copy-on-write, so a listener may
     * remove itself while an event is delivered.
     */
    private final Map<Class<?>, Set<Object>> listeners = new HashMap<>();

    /**
     * Sets are made on first use, even by remove() or fire(), so lookups never return null.
     */
    private Set<Object> listenersOf(Class<?> type) {
        Set<Object> set = this.listeners.get(type);
        if (set == null) {
            set = new CopyOnWriteArraySet<>();
            this.listeners.put(type, set);
        }
        return set;
    }

    final void add(Class<?> type, Object listener) {
        // A set, so adding the same listener twice keeps one entry.
        listenersOf(type).add(listener);
    }

    final void remove(Class<?> type, Object listener) {
        // Removing a listener never added does nothing.
        listenersOf(type).remove(listener);
    }

    /**
     * Hands an event to each listener added as the given type, e.g.
     * {@code fire(OnTimeListener.class, l -> l.onTime(event))}.
     */
    public final <T> void fire(Class<T> type, Consumer<T> delivery) {
        // The copy-on-write iterator walks a snapshot, so listeners added during delivery are
        // first called on the next event.
        for (Object listener : listenersOf(type)) {
            // Only the overload for a type adds under its key, so every entry there implements
            // that type and the cast holds.
            delivery.accept(type.cast(listener));
        }
    }

    /**
     * The key is the parameter's interface, so an object that implements several is added once for
     * each interface it is added as.
     */
    public final void addListener(OnSeekListener listener) {
        add(OnSeekListener.class, listener);
    }

    public final void addListener(OnSeekedListener listener) {
        add(OnSeekedListener.class, listener);
    }

    public final void removeListener(OnSeekedListener listener) {
        remove(OnSeekedListener.class, listener);
    }

    public final void addListener(OnTimeListener listener) {
        add(OnTimeListener.class, listener);
    }

    public final void addListener(OnPlaylistItemListener listener) {
        add(OnPlaylistItemListener.class, listener);
    }

    public final void removeListener(OnPlaylistItemListener listener) {
        remove(OnPlaylistItemListener.class, listener);
    }

    public final void addListener(OnFirstFrameListener listener) {
        add(OnFirstFrameListener.class, listener);
    }

    public final void removeListener(OnFirstFrameListener listener) {
        remove(OnFirstFrameListener.class, listener);
    }

    public final void addListener(OnAdBreakEndListener listener) {
        add(OnAdBreakEndListener.class, listener);
    }

    public final void removeListener(OnAdBreakEndListener listener) {
        remove(OnAdBreakEndListener.class, listener);
    }

    @Override
    public final void adBreakStarted() {
        // No listener here takes ad break starts; the stream player disables the controls itself.
    }

    @Override
    public final void adBreakEnded() {
        // Each listener gets its own new event object.
        fire(OnAdBreakEndListener.class, l -> l.onAdBreakEnd(new AdBreakEndEvent()));
    }
}
