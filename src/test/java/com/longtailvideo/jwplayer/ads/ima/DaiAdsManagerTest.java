/*
 * Calls DaiAdsManager's IMA event handler and stream player callbacks directly with faked IMA
 * objects. It then reads the state kept on the manager, its DaiAdHandler and the PlayerCore. The
 * cases cover playing an item's own file when it carries DAI settings, and cue points with control
 * locking during a break. They also cover pausing and resuming ad progress, forwarding timed
 * metadata, seeking past an unplayed break, and ranking an ad as pre, mid or post. Several cases
 * put a fake into streamManager before firing events, because the manager reads progress and cue
 * points from it.
 */
package com.longtailvideo.jwplayer.ads.ima;

import static com.google.ads.interactivemedia.v3.api.AdEvent.AdEventType.*;
import static contentserver.ServerTest.fake;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.google.ads.interactivemedia.v3.api.Ad;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdPodInfo;
import com.google.ads.interactivemedia.v3.api.AdProgressInfo;
import com.google.ads.interactivemedia.v3.api.CuePoint;
import com.google.ads.interactivemedia.v3.api.StreamManager;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.emsg.EventMessage;
import com.google.android.exoplayer2.metadata.id3.TextInformationFrame;
import com.longtailvideo.jwplayer.JWPlayerView;
import com.longtailvideo.jwplayer.configuration.PlayerConfig;
import com.longtailvideo.jwplayer.core.PlayerCore;
import com.longtailvideo.jwplayer.events.SeekedEvent;
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents;
import com.longtailvideo.jwplayer.media.ads.dai.ImaDaiSettings;
import com.longtailvideo.jwplayer.media.playlists.PlaylistItem;
import com.longtailvideo.jwplayer.media.source.MediaUrlType;

import contentserver.ServerTest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * IMA DAI as the player view joins it, with IMA's events given by hand.
 */
@RunWith(RobolectricTestRunner.class)
public class DaiAdsManagerTest extends ServerTest {
    private final JWPlayerView view = view();
    private final PlayerCore core = view.playerCore;
    private final DaiAdsManager dai = DaiAdsFactory.createAdsManager(view.getContext(), core, view, view.playerApi, null, null);
    /**
     * Breaks at 0, 20 and 40 s, of which only the one at 0 counts as played.
     */
    private final List<CuePoint> cues = Arrays.asList(cue(0), cue(20), cue(40));

    private static CuePoint cue(double start) {
        // fake takes method names and their return values in pairs.
        return fake(CuePoint.class, "getStartTime", start, "isPlayed", start == 0);
    }

    private static Ad ad(double offset) {
        // An ad whose pod sits at the given offset, with a 10 s maximum duration.
        return fake(Ad.class, "getAdPodInfo", fake(AdPodInfo.class, "getTimeOffset", offset, "getMaxDuration", 10.0));
    }

    private void fire(AdEvent.AdEventType type, Ad ad) {
        dai.onAdEvent(fake(AdEvent.class, "getType", type, "getAd", ad));
    }

    /**
     * IMA's stream, with its ad at the given second; the break before any seek is at 20.
     */
    private StreamManager stream(double adTime) {
        AdProgressInfo progress = fake(AdProgressInfo.class, "getCurrentTime", adTime, "getDuration", 10.0);
        // The previous cue point is the 20 s break whatever stream time is asked about.
        return fake(StreamManager.class, "getAdProgressInfo", progress, "getCuePoints", cues, "getPreviousCuePointForStreamTime", cues.get(1));
    }

    @Test
    public void refusedStreamPlaysTheFallbackUrl() throws Exception {
        PlaylistItem item = new PlaylistItem(media("vod.m3u8"));
        item.setImaDaiSettings(new ImaDaiSettings("asset", ImaDaiSettings.StreamType.HLS, "key"));
        // The item is loaded before setup so the manager is created for an item with DAI settings,
        // and adsPending is set right after setup.
        view.load(item);
        view.setup(new PlayerConfig.Builder().autostart(true).build());
        DaiAdsManager manager = view.controller.imaAdsController;
        assertTrue(view.controller.adsPending);
        await(() -> manager.streamPlayer.getContentProgress().getCurrentTime() > 0.2);
        // Playback runs on the item's own file URL.
        assertEquals(item.getFile(), view.playerApi.getCurrentUrl());

        // A load's start position, in seconds, reaches the fallback as the same time.
        view.controller.load(view.controller.getProviderId(), item.getFile(), MediaUrlType.inferMediaType(Uri.parse(item.getFile())), item.toJson().toString(), null, true, 1, false, 1);
        view.controller.play();
        await(() -> !view.controller.adsPending);
        // A start position of 1 s reaches the player as 1000 ms.
        assertEquals(1000, view.playerApi.getCurrentPlayer().getCurrentPosition(), 100);
    }

    @Test
    public void imaEventsReachThePlayerAndTheAdHandler() {
        dai.streamManager = stream(3);
        // The played break at 0 is left out, and the others reach the core as floats.
        fire(CUEPOINTS_CHANGED, null);
        assertEquals(Arrays.asList(20f, 40f), core.cuePoints);

        // Both the IMA event and the stream player's own callback are fired before the ad starts;
        // progress at 3 s then becomes adTime.
        fire(AD_BREAK_STARTED, null);
        dai.streamPlayer.onAdBreakStarted();
        fire(STARTED, ad(20));
        fire(AD_PROGRESS, null);
        assertTrue(dai.inAdBreak && dai.adHandler.adPlaying);
        // Controls and interaction are locked for the break.
        assertFalse(core.controlsEnabled || core.interactionEnabled);
        assertEquals(3, dai.adHandler.adTime, 0);

        // While paused, a progress event at 4 s leaves adTime at 3 and adPlaying false; after
        // resume the same event moves it to 4.
        dai.firePausedEvent();
        dai.streamManager = stream(4);
        fire(AD_PROGRESS, null);
        assertFalse(dai.adHandler.adPlaying);
        assertEquals(3, dai.adHandler.adTime, 0);
        dai.fireResumedEvent();
        fire(AD_PROGRESS, null);
        assertEquals(4, dai.adHandler.adTime, 0);

        fire(AD_BREAK_ENDED, null);
        dai.streamPlayer.onAdBreakEnded();
        assertFalse(dai.inAdBreak || dai.adHandler.adPlaying);
        // Ending the break through both paths unlocks controls and interaction again.
        assertTrue(core.controlsEnabled && core.interactionEnabled);

        List<String> texts = new ArrayList<>();
        // texts::add receives each forwarded metadata entry as text; the TXXX value and the emsg
        // payload come through while TIT2 is dropped.
        dai.streamPlayer.addCallback(texts::add);
        dai.streamPlayer.onMetadata(new Metadata(new TextInformationFrame("TXXX", null, "id3"),
                new TextInformationFrame("TIT2", null, "title"), new EventMessage("urn", "", 0, 0, "emsg".getBytes())));
        assertEquals(Arrays.asList("id3", "emsg"), texts);
    }

    @Test
    public void seekPastAnUnplayedBreakPlaysItThenGoesOnUnlessAResumeIsPending() {
        List<Double> seeks = new ArrayList<>();
        // Records the offset of every seek event the view dispatches.
        view.eventDispatcher.addListener((VideoPlayerEvents.OnSeekListener) e -> seeks.add(e.getOffset()));
        dai.streamManager = stream(0);
        // Seeking to 30 past the unplayed 20 s break first seeks to 20 and keeps 30 as pending,
        // and the break's end resets it to -1. Without a pending resume the player then seeks on
        // to 30; with one it does not, which gives 20, 30, 20.
        for (boolean resumePending : new boolean[] {false, true}) {
            dai.resumePending = resumePending;
            view.eventDispatcher.fire(VideoPlayerEvents.OnSeekedListener.class, l -> l.onSeeked(new SeekedEvent(30)));
            assertEquals(30, dai.pendingSeekPosition);
            dai.streamPlayer.onAdBreakEnded();
            assertEquals(-1, dai.pendingSeekPosition);
        }
        // IMA's seek is in milliseconds.
        dai.streamPlayer.seek(25000);
        // The 25000 ms seek shows up as the final 25.0 offset.
        assertEquals(Arrays.asList(20.0, 30.0, 20.0, 25.0), seeks);
    }

    @Test
    public void adPositionIsPreMidOrPostByItsOffset() {
        // A handler on its own, fed STARTED events with content at 5 s of 60 s.
        DaiAdHandler handler = new DaiAdHandler(core);
        List<String> positions = new ArrayList<>();
        for (double offset : new double[] {0, 20, 50}) {
            handler.handleAdEvent(fake(AdEvent.class, "getType", STARTED, "getAd", ad(offset)), new VideoProgressUpdate(5000, 60000), null);
            positions.add(handler.adPosition);
        }
        // Offsets 0, 20 and 50 map to pre, mid and post, so 50 counts as post even though it lies
        // before the 60 s end.
        assertEquals(Arrays.asList("pre", "mid", "post"), positions);
    }
}
