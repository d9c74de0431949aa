package com.longtailvideo.jwplayer.core.playback;

import com.longtailvideo.jwplayer.core.PlaybackStatus;
import com.longtailvideo.jwplayer.core.events.EventDispatcher;
import com.longtailvideo.jwplayer.events.FirstFrameEvent;
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents;
import com.longtailvideo.jwplayer.listeners.PlaybackEventListener;
import com.longtailvideo.jwplayer.listeners.PlaybackStateListener;
import com.longtailvideo.jwplayer.player.MediaPlayer;

/**
 * Passes on what the given content player reports beside the controller's own states: its pauses,
 * its release, its position reports and its first frame.
 */
public final class EventForwarder implements PlaybackEventListener, PlaybackStateListener {
    private final StateHandler stateHandler;
    private final EventDispatcher eventDispatcher;
    private final String providerId;

    /**
     * The player argument is not kept. Every status this forwarder reports carries the provider id
     * given here.
     */
    public EventForwarder(MediaPlayer player, StateHandler stateHandler, EventDispatcher eventDispatcher, String providerId) {
        this.stateHandler = stateHandler;
        this.eventDispatcher = eventDispatcher;
        this.providerId = providerId;
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // The controller reports plays; a pause is the player no longer wanting to play while
        // buffering or ready.
        if (!playWhenReady && (playbackState == 2 || playbackState == 3)) {
            // A pause repeated on every later state report is harmless: the state handler drops a
            // status equal to the current one.
            this.stateHandler.setPlaybackState(this.providerId, PlaybackStatus.PAUSED);
        }
    }

    @Override
    public void onPlaybackUpdate(int position, int duration, int bufferedPosition, float speed) {
        // The values passed in are ignored; the handler reads position and duration back from the
        // controller.
        this.stateHandler.onPlaybackUpdated();
    }

    @Override
    public void onPlaybackIdle() {
        // A released player counts as idle.
        this.stateHandler.setPlaybackState(this.providerId, PlaybackStatus.IDLE);
    }

    @Override
    public void onRenderedFirstFrame() {
        // Each listener gets its own FirstFrameEvent.
        this.eventDispatcher.fire(VideoPlayerEvents.OnFirstFrameListener.class, l -> l.onFirstFrame(new FirstFrameEvent()));
    }
}
