/*
 * Fires in-playlist timed metadata events as playback passes their start positions. Tags parsed
 * from each new HLS manifest make up the full list. A second list holds the events whose end lies
 * beyond the current position, and time updates fire each of these once the position passes its
 * start, then remove it. Seeks pause firing until the seek completes, when the upcoming list is
 * rebuilt from the new position, and a new playlist item clears everything.
 */
package com.longtailvideo.jwplayer.player.state;

import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.hls.HlsManifest;
import com.longtailvideo.jwplayer.core.events.AdHost;
import com.longtailvideo.jwplayer.events.InPlaylistTimedMetadataEvent;
import com.longtailvideo.jwplayer.events.PlaylistItemEvent;
import com.longtailvideo.jwplayer.events.SeekEvent;
import com.longtailvideo.jwplayer.events.SeekedEvent;
import com.longtailvideo.jwplayer.events.TimeEvent;
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents.OnInPlaylistTimedMetadataListener;
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents.OnPlaylistItemListener;
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents.OnSeekListener;
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents.OnSeekedListener;
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents.OnTimeListener;
import com.longtailvideo.jwplayer.listeners.TimelineListener;
import com.longtailvideo.jwplayer.player.hls.HlsTagParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public final class InPlaylistMetadataTracker implements OnPlaylistItemListener, OnSeekListener, OnSeekedListener, OnTimeListener, TimelineListener {
    public Set<OnInPlaylistTimedMetadataListener> metadataListeners = new CopyOnWriteArraySet<>();

    /**
     * Every event parsed from the current manifest, in playlist order.
     */
    private List<InPlaylistTimedMetadataEvent> timedMetadata;
    /**
     * Events not yet fired whose end lies after the position at the last rebuild.
     */
    private List<InPlaylistTimedMetadataEvent> upcoming;
    private double position;
    private boolean seeking;

    public InPlaylistMetadataTracker(AdHost controller) {
        controller.addListener((OnPlaylistItemListener) this);
        controller.addListener((OnSeekListener) this);
        controller.addListener((OnSeekedListener) this);
        controller.addListener((OnTimeListener) this);
        // Lists must be non-null before the first time event arrives.
        this.resetState();
    }

    @Override
    public final void onPlaylistItem(PlaylistItemEvent playlistItemEvent) {
        this.resetState();
    }

    @Override
    public final void onSeek(SeekEvent seekEvent) {
        this.seeking = true;
        this.position = seekEvent.getOffset() + seekEvent.getPosition();
    }

    @Override
    public final void onSeeked(SeekedEvent seekedEvent) {
        // The final seeked position replaces the provisional one before the rebuild.
        this.position = seekedEvent.getPosition();
        this.refreshUpcoming();
        this.seeking = false;
    }

    @Override
    public final void onTimelineChanged(Timeline timeline, Object manifest) {
        if (manifest instanceof HlsManifest) {
            this.timedMetadata = HlsTagParser.parseTags(((HlsManifest) manifest).mediaPlaylist.tags);
            this.refreshUpcoming();
        }
    }

    @Override
    public final void onTime(TimeEvent timeEvent) {
        if (this.seeking) {
            return;
        }

        this.position = timeEvent.getPosition();
        // Checking only the first entry is enough, because parseTags emits events with
        // non-decreasing positions (durations come from unsigned digits).
        if (this.upcoming.size() == 0 || this.position <= this.upcoming.get(0).getStart()) {
            return;
        }

        List<InPlaylistTimedMetadataEvent> events = new ArrayList<>();
        for (InPlaylistTimedMetadataEvent timedMetadataEvent : this.upcoming) {
            // The comparison is strict, so an event starting at 0 fires only once the position
            // goes above 0.
            if (this.position <= timedMetadataEvent.getStart()) {
                continue;
            }

            for (OnInPlaylistTimedMetadataListener listener : this.metadataListeners) {
                listener.onMeta(timedMetadataEvent);
            }

            events.add(timedMetadataEvent);
        }

        // Entries are removed after the loop, because removing from an ArrayList while iterating
        // it would throw.
        for (InPlaylistTimedMetadataEvent timedMetadataEvent : events) {
            this.upcoming.remove(timedMetadataEvent);
        }
    }

    private void resetState() {
        this.position = 0.0;
        this.seeking = false;
        this.timedMetadata = new ArrayList<>();
        this.upcoming = new ArrayList<>();
    }

    private void refreshUpcoming() {
        this.upcoming = new ArrayList<>();
        for (InPlaylistTimedMetadataEvent timedMetadataEvent : this.timedMetadata) {
            // An event that ended before the position is dropped, but one spanning it is kept. For
            // example, after a seek to 12, an event from 10 to 16 stays and fires on the next time
            // update.
            if (timedMetadataEvent.getEnd() > this.position) {
                this.upcoming.add(timedMetadataEvent);
            }
        }
    }
}
