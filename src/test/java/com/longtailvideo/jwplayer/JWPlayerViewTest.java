/*
 * Robolectric tests that run JWPlayerView on HLS playlists served by the ServerTest content
 * server. setUp records play, pause and error names, seek offsets and seeked positions into lists.
 * Each test drives the view through its controller or playerCore, then uses await to poll those
 * lists or the state handler until the expected outcome arrives. tearDown destroys the view after
 * every test.
 */
package com.longtailvideo.jwplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.SinglePeriodTimeline;
import com.longtailvideo.jwplayer.configuration.PlayerConfig;
import com.longtailvideo.jwplayer.core.PlaybackStatus;
import com.longtailvideo.jwplayer.core.playback.PlaybackController;
import com.longtailvideo.jwplayer.events.InPlaylistTimedMetadataEvent;
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents;
import com.longtailvideo.jwplayer.media.playlists.PlaylistItem;
import com.longtailvideo.jwplayer.player.AdaptivePlayer;
import com.longtailvideo.jwplayer.player.MediaPlayer;

import contentserver.ServerTest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The player view's jobs on ExoPlayer, with the content server's HLS streams.
 */
@RunWith(RobolectricTestRunner.class)
public class JWPlayerViewTest extends ServerTest {
    private JWPlayerView view;
    private final List<String> events = new ArrayList<>();
    private final List<Double> seeks = new ArrayList<>();
    private final List<Double> seekeds = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        this.view = view();
        this.view.addOnPlayListener(e -> this.events.add("play"));
        this.view.addOnPauseListener(e -> this.events.add("pause"));
        this.view.addOnErrorListener(e -> this.events.add("error"));
        // The cast picks which addListener overload, and so which functional interface, the lambda
        // implements.
        this.view.eventDispatcher.addListener((VideoPlayerEvents.OnSeekListener) e -> this.seeks.add(e.getOffset()));
        this.view.eventDispatcher.addListener((VideoPlayerEvents.OnSeekedListener) e -> this.seekeds.add(e.getPosition()));
    }

    @After
    public void tearDown() {
        this.view.onDestroy();
    }

    /**
     * Loads the item and then sets up, as MainActivity does.
     */
    private void open(String media) {
        this.view.load(new PlaylistItem(media(media)));
        // With autostart on, play begins without a play call, so tests only wait for the "play"
        // event.
        this.view.setup(new PlayerConfig.Builder().autostart(true).stretching("exactfit").build());
    }

    private void awaitSeeked(int count) throws InterruptedException {
        // Waiting for an exact count ties each call to its own seeked event, even when two seeks
        // land on the same position.
        await(() -> this.seekeds.size() == count);
    }

    private boolean completed() {
        return this.view.controller.stateHandler.status == PlaybackStatus.COMPLETE;
    }

    private double lastSeeked() {
        // Only called after awaitSeeked, so the list is not empty here.
        return this.seekeds.get(this.seekeds.size() - 1);
    }

    @Test
    public void controllerSeeksInSecondsWhilePaused() throws Exception {
        open("vod.m3u8");
        await(() -> this.events.contains("play"));
        PlaybackController controller = this.view.controller;
        controller.pause();
        await(() -> this.events.contains("pause"));

        // Offsets are seconds; a paused player stays paused across each seek.
        this.view.playerCore.seek(2);
        awaitSeeked(1);
        // Seek events carry the offset as requested: 2 becomes 2.0.
        assertEquals(List.of(2.0), this.seeks);
        assertEquals(2.0, lastSeeked(), 0);
        // A negative offset counts back from the duration (3.072 s); when offset + 1 ms is a whole
        // second, that one is used.
        controller.seek(-1.5f);
        awaitSeeked(2);
        // 3.072 - 1.5 = 1.572.
        assertEquals(1.572, lastSeeked(), 0);
        controller.seek(-1.0015f);
        awaitSeeked(3);
        // The requested offset of 1.0015 s lands at 2.072, one whole second back from 3.072, and
        // not at 2.0705.
        assertEquals(2.072, lastSeeked(), 0);
        // A single play event shows the paused player did not resume after any of the three seeks.
        assertEquals(1, Collections.frequency(this.events, "play"));
        // The player ends a seek to the duration within its last millisecond.
        controller.seek(90);
        awaitSeeked(4);
        // A delta of 0.001 accepts a landing anywhere in the last millisecond.
        assertEquals(3.072, lastSeeked(), 0.001);
    }

    @Test
    public void subtitleChosenBeforeThePlayerIsAppliedToIt() {
        // The subtitle choice is made before load and setup, while no player exists yet.
        this.view.controller.setSubtitlesTrack(0);
        open("vod.m3u8");
        // Index 2 is the text track type.
        assertEquals(0, this.view.eventDispatcher.trackSelectionManager.selectedTracks[2]);
    }

    @Test
    public void seekAskedBeforeThePlayerIsMadeIsAppliedOnceItIsReady() throws Exception {
        this.view.addOnReadyListener(e -> this.events.add("ready"));
        // seekTo takes milliseconds and is asked before any player exists.
        this.view.controller.seekTo(1500);
        this.view.load(new PlaylistItem(media("vod.m3u8")));
        // Without autostart, the player should be PAUSED once it is ready at 1500 ms.
        this.view.setup(new PlayerConfig.Builder().autostart(false).build());
        await(() -> this.events.contains("ready") && this.view.controller.getPlayerPosition() == 1500);
        assertEquals(PlaybackStatus.PAUSED, this.view.controller.stateHandler.status);
    }

    private static SinglePeriodTimeline liveWindow(long defaultPositionMs) {
        // A dynamic, seekable single-period window of 300 s with an unset period duration; the
        // default position is given in ms and multiplied by 1000 into the microseconds the
        // timeline takes.
        return new SinglePeriodTimeline(C.TIME_UNSET, 300_000_000L, 0, defaultPositionMs * 1000, true, true, false, null, MediaItem.EMPTY);
    }

    @Test
    public void liveStreamIsDetectedAndRetriedBehindLiveWindow() throws Exception {
        open("live.m3u8");
        await(() -> this.events.contains("play"));
        PlaybackController controller = this.view.controller;
        MediaPlayer first = this.view.playerApi.getCurrentPlayer();
        // A live playlist (no end tag) with a default position of 2 minutes or less has no window.
        assertEquals(-1000, controller.getDuration());
        Object manifest = ((AdaptivePlayer) first).exoPlayer.getCurrentManifest();
        controller.onTimelineChanged(liveWindow(120000), manifest);
        // Exactly 120000 ms is still two minutes, so no window yet.
        assertEquals(-1000, controller.getDuration());
        controller.onTimelineChanged(liveWindow(120001), manifest);
        // One millisecond more gives a window, reported as the player's duration negated.
        assertEquals(-first.getDuration(), controller.getDuration());

        // The behind-live-window error should make the controller build a second player instead of
        // emitting an error.
        controller.onPlayerError(ExoPlaybackException.createForSource(new BehindLiveWindowException(), PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW));
        MediaPlayer second = this.view.playerApi.getCurrentPlayer();
        assertNotSame(first, second);
        await(() -> ((AdaptivePlayer) second).exoPlayer.isPlaying());
        assertFalse(this.events.contains("error"));
    }

    @Test
    public void trackerFiresPlaylistMetadataOnceAndAgainAfterSeekBack() throws Exception {
        List<InPlaylistTimedMetadataEvent> metadata = new ArrayList<>();
        this.view.tracker.metadataListeners.add(metadata::add);
        open("dated.m3u8");
        await(this::completed);
        assertEquals(2, metadata.size());
        // A snapshot of the first pass, so the replay after the seek can be compared against it in
        // order.
        List<InPlaylistTimedMetadataEvent> once = new ArrayList<>(metadata);

        // Seeking back to 1 s re-arms both: each still runs past there.
        this.view.playerCore.seek(1);
        // Completion alone is not enough: the wait also requires both events to have fired a
        // second time.
        await(() -> metadata.size() >= 4 && completed());
        assertEquals(List.of(once.get(0), once.get(1), once.get(0), once.get(1)), metadata);
    }
}
