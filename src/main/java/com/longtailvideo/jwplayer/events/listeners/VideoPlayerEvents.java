/*
 * Declares one single-method listener interface for each playback event. The event dispatcher is
 * given the interface class together with a call to make on each listener, so a listener receives
 * only the event of the interface it implements. StateHandler fires ready, play, pause, complete,
 * idle, time, seeked and error, and EventForwarder fires first frame.
 */
package com.longtailvideo.jwplayer.events.listeners;

import com.longtailvideo.jwplayer.events.CompleteEvent;
import com.longtailvideo.jwplayer.events.ErrorEvent;
import com.longtailvideo.jwplayer.events.FirstFrameEvent;
import com.longtailvideo.jwplayer.events.FullscreenEvent;
import com.longtailvideo.jwplayer.events.IdleEvent;
import com.longtailvideo.jwplayer.events.InPlaylistTimedMetadataEvent;
import com.longtailvideo.jwplayer.events.PauseEvent;
import com.longtailvideo.jwplayer.events.PlayEvent;
import com.longtailvideo.jwplayer.events.PlaylistItemEvent;
import com.longtailvideo.jwplayer.events.ReadyEvent;
import com.longtailvideo.jwplayer.events.SeekEvent;
import com.longtailvideo.jwplayer.events.SeekedEvent;
import com.longtailvideo.jwplayer.events.TimeEvent;

/**
 * The listeners of the player's playback events.
 */
public interface VideoPlayerEvents {
    /**
     * Fired at most once per StateHandler, on the first media that becomes ready.
     */
    interface OnReadyListener {
        void onReady(ReadyEvent event);
    }

    interface OnPlayListener {
        void onPlay(PlayEvent event);
    }

    interface OnPauseListener {
        void onPause(PauseEvent event);
    }

    interface OnIdleListener {
        void onIdle(IdleEvent event);
    }

    interface OnCompleteListener {
        void onComplete(CompleteEvent event);
    }

    interface OnErrorListener {
        void onError(ErrorEvent event);
    }

    /**
     * Each report passes through EventForwarder and StateHandler, arriving about every 100 ms
     * while the content player plays.
     */
    interface OnTimeListener {
        void onTime(TimeEvent event);
    }

    /**
     * SeekEvent carries the position before the seek and the target, while SeekedEvent carries
     * only the position where the seek ended.
     */
    interface OnSeekListener {
        void onSeek(SeekEvent event);
    }

    interface OnSeekedListener {
        void onSeeked(SeekedEvent event);
    }

    interface OnFullscreenListener {
        void onFullscreen(FullscreenEvent event);
    }

    interface OnPlaylistItemListener {
        void onPlaylistItem(PlaylistItemEvent event);
    }

    interface OnFirstFrameListener {
        void onFirstFrame(FirstFrameEvent event);
    }

    /**
     * The event may be a DateRangeEvent or a ProgramDateTimeEvent, so check its type before
     * reading tag-specific values.
     */
    interface OnInPlaylistTimedMetadataListener {
        void onMeta(InPlaylistTimedMetadataEvent event);
    }
}
