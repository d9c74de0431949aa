/*
 * Drives an AdPlayer, taken from a real AdBreakController, through IMA's VideoAdPlayer calls:
 * load, play, pause, resume and stop. It records which callbacks the player fires. One case also
 * replays IMA's content pause and resume events through a faked AdsManager and checks that content
 * picks up at its old position. JUnit makes a new instance per test, so each test gets its own
 * view, controller and player. The instance initializer hooks up the recording callback before any
 * test body runs.
 */
package com.longtailvideo.jwplayer.ads;

import static com.google.ads.interactivemedia.v3.api.AdEvent.AdEventType.CONTENT_PAUSE_REQUESTED;
import static com.google.ads.interactivemedia.v3.api.AdEvent.AdEventType.CONTENT_RESUME_REQUESTED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer.VideoAdPlayerCallback;
import com.longtailvideo.jwplayer.JWPlayerView;
import com.longtailvideo.jwplayer.configuration.PlayerConfig;
import com.longtailvideo.jwplayer.media.ads.AdBreak;
import com.longtailvideo.jwplayer.media.ads.AdSource;
import com.longtailvideo.jwplayer.media.ads.Advertising;

import contentserver.ServerTest;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * AdPlayer as its AdBreakController makes it, driven as IMA drives it.
 */
@RunWith(RobolectricTestRunner.class)
public class AdPlayerTest extends ServerTest {
    /**
     * Callback method names in the order fired, with back-to-back duplicates collapsed by the
     * proxy below.
     */
    private final List<String> calls = new ArrayList<>();
    private final JWPlayerView view = view();
    /**
     * Built from the view's own core, API and controller, so adTime and adDuration are read back
     * from this controller while the ad plays in the same view.
     */
    private final AdBreakController ads = new AdBreakController(view.getContext(), view.playerCore, view.playerApi, view.controller, view, null, false);
    private final AdPlayer player = (AdPlayer) ads.adPlayer;

    {
        // Repeats of a call in a row are kept once.
        player.addCallback((VideoAdPlayerCallback) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {VideoAdPlayerCallback.class}, (proxy, method, args) ->
                calls.isEmpty() || !calls.get(calls.size() - 1).equals(method.getName()) ? calls.add(method.getName()) : null));
    }

    @Test
    public void playsPausesResumesWhereItWasAndEnds() throws Exception {
        // await polls until the controller's ad timer passes half a second, which shows playback
        // really began.
        player.loadAd(media("vod.m3u8"));
        player.playAd();
        await(() -> ads.adTime > 0.5);
        // Content controls stay off while the ad plays, and the ad's duration comes out near 3.07
        // s.
        assertFalse(view.playerCore.controlsEnabled);
        assertEquals(3.07, ads.adDuration, 0.1);
        float position = player.getAdProgress().getCurrentTime();

        // Pausing leaves no current player; resuming brings one back whose position in
        // milliseconds is at least the saved position in seconds times 1000.
        player.pauseAd();
        assertNull(view.playerApi.getCurrentPlayer());
        player.resumeAd();
        assertTrue(view.playerApi.getCurrentPlayer().getCurrentPosition() >= position * 1000);
        await(() -> calls.contains("onEnded"));
        // The timer reads the resumed ad's player.
        assertEquals(ads.adDuration, ads.adTime, 0.2);
        // onPlay appears twice because resume is followed by a fresh play callback; only
        // consecutive repeats are collapsed.
        assertEquals(Arrays.asList("onPlay", "onPause", "onResume", "onPlay", "onEnded"), calls);

        // Stopping hands controls back to content and leaves no current player.
        player.stopAd();
        assertTrue(view.playerCore.controlsEnabled);
        assertNull(view.playerApi.getCurrentPlayer());
    }

    @Test
    public void aSecondAdIsTimedFromItsOwnPlayer() throws Exception {
        player.loadAd(media("vod.m3u8"));
        player.playAd();
        await(() -> ads.adTime > 0.5);
        // A second load and play while the first ad still runs; adTime has to follow the new
        // player to reach the duration at its end.
        player.loadAd(media("vod.m3u8"));
        player.playAd();
        await(() -> calls.contains("onEnded"));
        assertEquals(ads.adDuration, ads.adTime, 0.2);
    }

    @Test
    public void contentPlaysAgainAfterABreakFromWhereItStopped() throws Exception {
        List<AdEvent.AdEventListener> listeners = new ArrayList<>();
        // The lambda answering addAdEventListener stores each listener, so IMA events can be fired
        // by hand at listeners.get(0).
        AdsManager manager = fake(AdsManager.class, "addAdEventListener", (Function<Object[], Object>) a -> listeners.add((AdEvent.AdEventListener) a[0]));
        // Autostarting content with one VAST ad break tagged "break"; its ads manager is handed
        // over directly on the next lines.
        view.setup(new PlayerConfig.Builder().file(media("vod.m3u8")).autostart(true)
                .advertising(new Advertising(AdSource.VAST, Arrays.asList(new AdBreak.Builder().tag("break").build()))).build());
        AdBreakController breaks = view.controller.adsManager;
        breaks.onAdsManagerLoaded(fake(AdsManagerLoadedEvent.class, "getAdsManager", manager));
        // Content runs past one second before the pause request, so the stopped position is not
        // zero.
        await(() -> view.controller.getPlayerPosition() > 1000);
        listeners.get(0).onAdEvent(fake(AdEvent.class, "getType", CONTENT_PAUSE_REQUESTED));
        long stopped = view.controller.getPlayerPosition();

        breaks.adPlayer.loadAd(media("vod.m3u8"));
        breaks.adPlayer.playAd();
        await(() -> breaks.adTime > 0.5);
        breaks.adPlayer.stopAd();
        // After stopAd and the resume request, content is within 100 ms of where the pause left it
        // and then keeps advancing.
        listeners.get(0).onAdEvent(fake(AdEvent.class, "getType", CONTENT_RESUME_REQUESTED));
        assertEquals(stopped, view.playerApi.getCurrentPlayer().getCurrentPosition(), 100);
        await(() -> view.controller.getPlayerPosition() > stopped + 500);
    }

    @Test
    public void missingAdReportsAnError() throws Exception {
        // A media file that does not exist has to end in an onError callback.
        player.loadAd(media("missing.mp4"));
        player.playAd();
        await(() -> calls.contains("onError"));
    }
}
