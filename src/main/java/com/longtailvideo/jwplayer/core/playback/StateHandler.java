/*
 * Keeps the playback status, loading flag, default position, rate and the quality, audio and
 * caption lists, and turns reports into the player's events through the event dispatcher. A status
 * report fires the play, pause, complete or idle listeners only when it changes the stored status,
 * and onMediaReady fires ready at most once per handler. onPlaybackUpdated pulls position and
 * duration from the controller rather than taking them as arguments. The other setters only store
 * values for readers of the public fields, and no method here uses its providerId argument.
 */
package com.longtailvideo.jwplayer.core.playback;

import com.longtailvideo.jwplayer.core.PlaybackStatus;
import com.longtailvideo.jwplayer.core.events.EventDispatcher;
import com.longtailvideo.jwplayer.events.CompleteEvent;
import com.longtailvideo.jwplayer.events.ErrorEvent;
import com.longtailvideo.jwplayer.events.IdleEvent;
import com.longtailvideo.jwplayer.events.PauseEvent;
import com.longtailvideo.jwplayer.events.PlayEvent;
import com.longtailvideo.jwplayer.events.ReadyEvent;
import com.longtailvideo.jwplayer.events.SeekedEvent;
import com.longtailvideo.jwplayer.events.TimeEvent;
import com.longtailvideo.jwplayer.events.VisualQualityEvent;
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents;
import com.longtailvideo.jwplayer.media.adaptive.QualityLevel;
import com.longtailvideo.jwplayer.media.audio.AudioTrack;

import java.util.List;

/**
 * Keeps the player's state as the controller reports it, and turns each change into the player's
 * events. Positions given to it are in seconds.
 */
public final class StateHandler {
    private final EventDispatcher eventDispatcher;
    private final BasePlayerController controller;
    /**
     * Starts false and is set by the first onMediaReady; nothing here resets it.
     */
    private boolean ready;
    /**
     * Starting at IDLE means a first report of IDLE fires nothing, while a first PLAYING fires the
     * play event.
     */
    public PlaybackStatus status = PlaybackStatus.IDLE;
    public boolean loading;
    public double defaultPosition;
    public float playbackRate = 1.0f;
    public List<QualityLevel> qualityLevels;
    public VisualQualityEvent visualQuality;
    public List<AudioTrack> audioTracks;
    /**
     * -1 stands for no current track until setAudioTracks supplies one; the same holds for
     * currentCaption.
     */
    public int currentAudioTrack = -1;
    public List<String> captions;
    public int currentCaption = -1;

    public StateHandler(EventDispatcher eventDispatcher, BasePlayerController controller) {
        this.eventDispatcher = eventDispatcher;
        this.controller = controller;
    }

    /**
     * A status is reported once: a repeat of the current one fires nothing.
     */
    public void setPlaybackState(String providerId, PlaybackStatus status) {
        // Enum values compare by identity, so a second PAUSED from EventForwarder during the same
        // pause returns here without a second pause event.
        if (status == this.status) {
            return;
        }
        // The status is stored before the switch, so a listener that reads status sees the new
        // value.
        this.status = status;
        switch (status) {
            case PLAYING:
                this.eventDispatcher.fire(VideoPlayerEvents.OnPlayListener.class, l -> l.onPlay(new PlayEvent()));
                break;
            case PAUSED:
                this.eventDispatcher.fire(VideoPlayerEvents.OnPauseListener.class, l -> l.onPause(new PauseEvent()));
                break;
            case COMPLETE:
                this.eventDispatcher.fire(VideoPlayerEvents.OnCompleteListener.class, l -> l.onComplete(new CompleteEvent()));
                break;
            case IDLE:
                this.eventDispatcher.fire(VideoPlayerEvents.OnIdleListener.class, l -> l.onIdle(new IdleEvent()));
                break;
            // Any other status is stored but fires no event.
            default:
                break;
        }
    }

    /**
     * The first media ready after setup makes the player ready.
     */
    public void onMediaReady(String providerId) {
        if (!this.ready) {
            this.ready = true;
            this.eventDispatcher.fire(VideoPlayerEvents.OnReadyListener.class, l -> l.onReady(new ReadyEvent()));
        }
    }

    /**
     * The loading state is kept here too.
     */
    public StateHandler getLoadingState() {
        return this;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    /**
     * Reports the controller's position and duration as a time event.
     */
    public void onPlaybackUpdated() {
        // The controller gives milliseconds, and dividing by 1000.0 gives seconds with fractions;
        // for example, 12500 ms and 60000 ms become 12.5 and 60.0.
        TimeEvent event = new TimeEvent(this.controller.getPosition() / 1000.0, this.controller.getDuration() / 1000.0);
        // A single event object is built and handed to every time listener.
        this.eventDispatcher.fire(VideoPlayerEvents.OnTimeListener.class, l -> l.onTime(event));
    }

    public void onSeeked(String providerId, double position) {
        // The position goes into the event unchanged, so callers must already pass seconds.
        this.eventDispatcher.fire(VideoPlayerEvents.OnSeekedListener.class, l -> l.onSeeked(new SeekedEvent(position)));
    }

    public void onError(String providerId, Exception exception) {
        // Exception.getMessage can return null, and the event then carries a null message.
        ErrorEvent event = new ErrorEvent(exception.getMessage());
        this.eventDispatcher.fire(VideoPlayerEvents.OnErrorListener.class, l -> l.onError(event));
    }

    public void onPlayerAttached() {
        // Only sets loading to true; nothing in this class clears it except a later
        // setLoading(false).
        setLoading(true);
    }

    public void onDefaultPositionChanged(String providerId, double position) {
        // Stored only; no event is fired for a new default position or for a new rate.
        this.defaultPosition = position;
    }

    public void onPlaybackRateChanged(String providerId, float rate) {
        this.playbackRate = rate;
    }

    public void setQualityLevels(String providerId, List<QualityLevel> levels) {
        this.qualityLevels = levels;
    }

    public void setVisualQuality(String providerId, VisualQualityEvent visualQuality) {
        this.visualQuality = visualQuality;
    }

    public void setAudioTracks(String providerId, List<AudioTrack> tracks, int current) {
        // The list and its current index are stored together as given, with no check that the
        // index falls inside the list.
        this.audioTracks = tracks;
        this.currentAudioTrack = current;
    }

    public void setCaptions(String providerId, List<String> captions, int current) {
        this.captions = captions;
        this.currentCaption = current;
    }
}
