package com.sydalin.myzonetv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.longtailvideo.jwplayer.JWPlayerView;
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents;

import contentserver.ServerTest;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The app's screens playing through the player: MainActivity's url extra and DetailPage's player.
 */
@RunWith(RobolectricTestRunner.class)
public class AppPlayerTest extends ServerTest {
    private ActivityController<MainActivity> open(String media) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("url", media(media));
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    private static boolean keepsScreenOn(MainActivity activity) {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    @Test
    public void streamPlaysUntilTheScreenIsLeft() throws Exception {
        ActivityController<MainActivity> controller = open("vod.m3u8");
        MainActivity activity = controller.get();
        JWPlayerView view = activity.findViewById(R.id.mPlayerView);
        List<Double> times = new ArrayList<>();
        view.eventDispatcher.addListener((VideoPlayerEvents.OnTimeListener) e -> times.add(e.getPosition()));
        await(() -> keepsScreenOn(activity) && times.stream().anyMatch(position -> position > 0));

        controller.pause();
        assertFalse(keepsScreenOn(activity));
        assertNull(view.playerApi.getCurrentPlayer());
        controller.stop().destroy();
        assertNull(view.playerApi.getCurrentPlayer());
    }

    @Test
    public void missingStreamReachesOnError() throws Exception {
        open("missing.m3u8");
        await(() -> !ShadowLog.getLogsForTag("errorEvent").isEmpty());
    }

    @Test
    public void detailPlayerFillsTheWidthAt220dp() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailPage.class)
                .putExtra("videoid", "1").putExtra("videoType", "movie");
        DetailPage page = Robolectric.buildActivity(DetailPage.class, intent).setup().get();
        page.loadPlayer("");
        ViewGroup.LayoutParams overlay = page.findViewById(R.id.rlOverlay).getLayoutParams();
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, overlay.width);
        assertEquals((int) (220 * page.getResources().getDisplayMetrics().density), overlay.height);
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_ZOOM, ((PlayerView) page.findViewById(R.id.playerView)).getResizeMode());
    }
}
