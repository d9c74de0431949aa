package com.longtailvideo.jwplayer.core;

import com.longtailvideo.jwplayer.core.events.AdHost;
import com.longtailvideo.jwplayer.core.events.EventDispatcher;
import com.longtailvideo.jwplayer.core.playback.PlaybackController;
import com.longtailvideo.jwplayer.core.playback.StateHandler;
import com.longtailvideo.jwplayer.events.SeekEvent;
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents.OnSeekListener;

import java.util.Collections;
import java.util.List;

/**
 * What the ads code may do to the player: seek the content, turn the controls off during ads,
 * mark the ad breaks on the timeline, and reach the player's state and its ad host.
 */
public final class PlayerCore {
    private final EventDispatcher eventDispatcher;
    private final PlaybackController controller;
    public boolean controlsEnabled = true;
    public boolean interactionEnabled = true;
    /**
     * Ad break positions in seconds.
     */
    public List<Float> cuePoints = Collections.emptyList();

    public PlayerCore(EventDispatcher eventDispatcher, PlaybackController controller) {
        this.eventDispatcher = eventDispatcher;
        this.controller = controller;
    }

    public void setControlsEnabled(boolean enabled) {
        this.controlsEnabled = enabled;
    }

    public void setInteractionEnabled(boolean enabled) {
        this.interactionEnabled = enabled;
    }

    /**
     * An ad has started playing, so nothing is loading any more.
     */
    public void notifyAdPlaying() {
        // Reads controller.stateHandler, which JWPlayerView sets after building the controller.
        getStateController().setLoading(false);
    }

    public void setCuePoints(List<Float> cuePoints) {
        this.cuePoints = cuePoints;
    }

    /**
     * Seeks the content to the given second; listeners hear of the seek first, and of its end
     * (a seeked event) once the player is ready there.
     */
    public void seek(long position) {
        // The old position is divided by 1000.0, e.g. 12500 gives 12.5.
        SeekEvent event = new SeekEvent(this.controller.getPosition() / 1000.0, position);
        // Seek listeners fire before the controller moves, so they still see the old position.
        this.eventDispatcher.fire(OnSeekListener.class, l -> l.onSeek(event));
        this.controller.seek(position);
    }

    public AdHost getAdHost() {
        // The dispatcher itself serves as the ad host.
        return this.eventDispatcher;
    }

    public StateHandler getStateController() {
        return this.controller.stateHandler;
    }
}
