/*
 * Starts the app the way its launcher would, against the content server, and reports what happens
 * without asserting anything. It resolves the launcher activity from the package's launch intent
 * and creates it. Before the rest of the lifecycle runs, it hooks printing listeners onto the
 * player. It then pumps the main looper for a fixed number of rounds. Finally it walks the view
 * tree for visible texts and renders the decor view into a PNG.
 */
package com.sydalin.myzonetv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.longtailvideo.jwplayer.JWPlayerView;
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents;

import contentserver.ServerTest;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README, not part of the tests): the content server from stubs/ and MainActivity as its
 * launcher starts it, playing the server's stream; prints the screen's texts and the player's events
 * and writes the screen to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends ServerTest {
    /**
     * Starts at -1 so the first time event, at position 0.x, is always printed.
     */
    private long lastSecond = -1;

    @Test
    public void start() throws Exception {
        System.out.println("Content server at " + this.server.getBaseUrl());

        Application app = RuntimeEnvironment.getApplication();
        // Resolves the activity declared as launcher in the manifest; it is null if none is
        // declared, and the next line would then throw.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        launch.putExtra("url", media("live.m3u8"));
        System.out.println("Launching " + launch.getComponent().getClassName() + " with url " + launch.getStringExtra("url"));
        // Loaded by name, so whichever class the manifest names is started rather than a fixed
        // one.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // Only create() here, not setup(), so the listeners below attach before start and resume;
        // events raised during create itself are not printed.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, launch).create();
        Activity activity = controller.get();

        JWPlayerView player = activity.findViewById(R.id.mPlayerView);
        player.addOnReadyListener(e -> event("ready"));
        player.addOnPlayListener(e -> event("play"));
        player.addOnPauseListener(e -> event("pause"));
        player.addOnErrorListener(e -> event("error: " + e.getMessage()));
        // The cast picks which listener interface the lambda implements, since addListener takes
        // more than one kind.
        player.eventDispatcher.addListener((VideoPlayerEvents.OnTimeListener) e -> {
            // The truncating cast prints at most one line per whole second: positions 1.2 and 1.9
            // both give 1, and 2.0 prints again.
            if ((long) e.getPosition() != this.lastSecond) {
                this.lastSecond = (long) e.getPosition();
                event(String.format("time %.2f s of %.2f s", e.getPosition(), e.getDuration()));
            }
        });
        controller.start().postCreate(null).resume().visible();
        // 600 rounds of 10 ms of looper time advance the app by 6 s, while the 2 ms real sleeps
        // (at least 1.2 s in all) let the server's answers arrive.
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(2);
        }

        System.out.println("Visible texts:");
        if (printTexts(activity.getWindow().getDecorView()) == 0) {
            System.out.println("  (none)");
        }
        View screen = activity.getWindow().getDecorView();
        // With the xhdpi qualifier one dp is two pixels, so a 360x640 dp screen gives 720x1280 px;
        // a zero width or height would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // A relative path, resolved against the working directory; the target folder must already
        // exist or the stream throws FileNotFoundException.
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + png.getAbsolutePath());
    }

    private static void event(String text) {
        System.out.println("player event: " + text);
    }

    /**
     * Prints the texts of the shown TextViews under view; returns how many.
     */
    private static int printTexts(View view) {
        int count = 0;
        // INVISIBLE and GONE both end the walk here, so nothing under a hidden group is printed or
        // counted.
        if (view.getVisibility() != View.VISIBLE) {
            return count;
        }
        // Empty texts are neither printed nor counted; the counts of children are summed into the
        // parent's result.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
            count++;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                count += printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
        return count;
    }
}
