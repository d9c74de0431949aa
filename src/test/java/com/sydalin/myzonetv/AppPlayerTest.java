/*
 * Runs the app's activities under Robolectric. MainActivity built with a url extra plays that
 * stream, keeps the screen on while playing and has no player after pause. A missing stream shows
 * up under the errorEvent log tag. The home button opens the navigation drawer, and its entries
 * start view intents and ListActivity or MainActivity with the expected extras. DetailPage's
 * player is laid out full width at 220 dp and zoomed.
 */
package com.sydalin.myzonetv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.drawerlayout.widget.DrawerLayout;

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
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLog;

/**
 * The app's screens: MainActivity's url extra and drawer, and DetailPage's player.
 */
@RunWith(RobolectricTestRunner.class)
public class AppPlayerTest extends ServerTest {
    /**
     * Takes MainActivity through setup, from create to resume, with the url extra set to the given
     * media.
     */
    private ActivityController<MainActivity> open(String media) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("url", media(media));
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    private static boolean keepsScreenOn(MainActivity activity) {
        // True only while the window's FLAG_KEEP_SCREEN_ON bit is set.
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    @Test
    public void streamPlaysUntilTheScreenIsLeft() throws Exception {
        ActivityController<MainActivity> controller = open("vod.m3u8");
        MainActivity activity = controller.get();
        JWPlayerView view = activity.findViewById(R.id.mPlayerView);
        List<Double> times = new ArrayList<>();
        // A time event with a position above zero shows playback advanced, and the flag shows the
        // screen is held on.
        view.eventDispatcher.addListener((VideoPlayerEvents.OnTimeListener) e -> times.add(e.getPosition()));
        await(() -> keepsScreenOn(activity) && times.stream().anyMatch(position -> position > 0));

        // Pausing the activity clears the flag and leaves no player, and stop and destroy keep it
        // that way.
        controller.pause();
        assertFalse(keepsScreenOn(activity));
        assertNull(view.playerApi.getCurrentPlayer());
        controller.stop().destroy();
        assertNull(view.playerApi.getCurrentPlayer());
    }

    @Test
    public void missingStreamReachesOnError() throws Exception {
        open("missing.m3u8");
        // The failure is observed only through the errorEvent log tag.
        await(() -> !ShadowLog.getLogsForTag("errorEvent").isEmpty());
    }

    @Test
    public void homeOpensTheDrawerWhoseItemsStartTheirScreens() throws Exception {
        MainActivity activity = open("vod.m3u8").get();
        DrawerLayout drawer = activity.findViewById(R.id.llDrawer);
        // Stands in for the toolbar's home button.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        View decor = activity.getWindow().getDecorView();
        // Each poll draws the decor into an off-screen bitmap, so the drawer's slide advances
        // between checks.
        Bitmap frame = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        await(() -> {
            decor.draw(new Canvas(frame));
            return drawer.isDrawerOpen(Gravity.START);
        });

        // Terms and privacy open view intents for their pages, Movies and Tv Shows start
        // ListActivity with that title, and Home restarts MainActivity with no url extra.
        activity.findViewById(R.id.tvTerms).performClick();
        Intent terms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, terms.getAction());
        assertEquals(Uri.parse("https://www.streamapp.example/term-of-service"), terms.getData());
        activity.findViewById(R.id.tvPrivacyPolicy).performClick();
        Intent privacy = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals(Uri.parse("https://www.streamapp.example/privacy-policy"), privacy.getData());
        activity.findViewById(R.id.tvMovies).performClick();
        assertEquals("Movies", nextStarted(activity, ListActivity.class).getStringExtra("title"));
        activity.findViewById(R.id.tvShows).performClick();
        assertEquals("Tv Shows", nextStarted(activity, ListActivity.class).getStringExtra("title"));
        activity.findViewById(R.id.tvHome).performClick();
        assertFalse(nextStarted(activity, MainActivity.class).hasExtra("url"));
    }

    @Test
    public void detailPlayerFillsTheWidthAt220dp() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailPage.class)
                .putExtra("videoid", "1").putExtra("videoType", "movie");
        DetailPage page = Robolectric.buildActivity(DetailPage.class, intent).setup().get();
        // An empty URL is enough to build the player and lay it out.
        page.loadPlayer("");
        ViewGroup.LayoutParams overlay = page.findViewById(R.id.rlOverlay).getLayoutParams();
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, overlay.width);
        // 220 dp in pixels by display density, for example 440 at density 2.0, cut to an int.
        assertEquals((int) (220 * page.getResources().getDisplayMetrics().density), overlay.height);
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_ZOOM, ((PlayerView) page.findViewById(R.id.playerView)).getResizeMode());
    }
}
