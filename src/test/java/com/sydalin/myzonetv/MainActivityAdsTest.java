/*
 * Tests which ads MainActivity sets up by opening it on a media URL from the content server and
 * letting the player run the whole stream. Each test starts from open(), which returns only once
 * the player reports COMPLETE. The tests then read the activity's last layout child and the
 * Robolectric log. An HLS stream should leave an AdMob banner and log an interstitial that never
 * loaded. Any other stream should leave no banner and log one failed ad tag per break, in play
 * order.
 */
package com.sydalin.myzonetv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.gms.ads.AdView;
import com.longtailvideo.jwplayer.JWPlayerView;
import com.longtailvideo.jwplayer.core.PlaybackStatus;

import contentserver.ServerTest;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * MainActivity's ads: AdMob for an HLS stream, the VAST breaks through IMA for others.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityAdsTest extends ServerTest {
    /**
     * Builds the activity with an intent whose "url" extra points at the server's /media/ path,
     * runs setup() through to visible, then drives the main looper until the player status is
     * COMPLETE; await fails with "timed out" after its default 30 s.
     */
    private ActivityController<MainActivity> open(String media) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("url", media(media));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        JWPlayerView view = controller.get().findViewById(R.id.mPlayerView);
        await(() -> view.controller.stateHandler.status == PlaybackStatus.COMPLETE);
        return controller;
    }

    /**
     * Returns only the messages, in the order they were logged; an empty tag selects entries
     * logged with an empty tag.
     */
    private static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.toList());
    }

    /**
     * The tests rely on the banner being appended last to clMain; on an empty layout
     * getChildAt(-1) returns null, so the instanceof check below would still pass.
     */
    private static View lastChild(ConstraintLayout layout) {
        return layout.getChildAt(layout.getChildCount() - 1);
    }

    @Test
    public void hlsStreamShowsBannerAndInterstitial() throws Exception {
        String units = "ca-app-pub-0000000000000000/000000000";
        ActivityController<MainActivity> controller = open("vod.m3u8");
        AdView banner = (AdView) lastChild(controller.get().findViewById(R.id.clMain));
        // Ad unit ids are the prefix with a digit appended by string concatenation: "1" for the
        // banner and "2" for the interstitial.
        assertEquals(units + 1, banner.getAdUnitId());
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) banner.getLayoutParams();
        assertEquals(ConstraintLayout.LayoutParams.PARENT_ID, params.bottomToBottom);
        assertTrue(logs("").contains("getInstanceId failed"));

        // Pausing is what makes the activity try to show the interstitial; with no ad server both
        // lines appear, in this order.
        controller.pause();
        assertEquals(Arrays.asList("No ad server: interstitial " + units + "2 not loaded",
                "Interstitial " + units + "2 not loaded, nothing shown"), logs("InterstitialAd"));
        assertTrue(adErrors().isEmpty());
    }

    @Test
    public void otherStreamRequestsPreMidPostBreaksAndPlaysToTheEnd() throws Exception {
        ActivityController<MainActivity> controller = open("seg0.ts");
        assertFalse(lastChild(controller.get().findViewById(R.id.clMain)) instanceof AdView);
        String ads = this.server.getBaseUrl().replace("/api", "") + "ads/vast-";
        assertEquals(Arrays.asList(ads + "pre.xml", ads + "mid.xml", ads + "post.xml"), adErrors());
    }
}
