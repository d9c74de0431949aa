/*
 * Walks AdSequence through its URLs with advance, checking isLastAd and skipAll along the way.
 * Afterwards it compares the URLs reported by ServerTest.adErrors, in order.
 */
package com.longtailvideo.jwplayer.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.longtailvideo.jwplayer.JWPlayerView;

import contentserver.ServerTest;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * AdSequence asking its AdBreakController, which asks IMA, for one ad after another.
 */
@RunWith(RobolectricTestRunner.class)
public class AdSequenceTest {
    /**
     * Each sequence gets its own controller on a new view.
     */
    private static AdBreakController ads() {
        JWPlayerView view = ServerTest.view();
        return new AdBreakController(view.getContext(), view.playerCore, view.playerApi, view.controller, view, null, false);
    }

    @Test
    public void asksForEachUrlInTurnUntilTheLastOrASkip() {
        // After two advances over three URLs isLastAd is already true, and a third advance still
        // reaches c, as the final list shows.
        AdSequence sequence = new AdSequence(ads(), "a", "b", "c");
        sequence.advance();
        assertFalse(sequence.isLastAd());
        sequence.advance();
        assertTrue(sequence.isLastAd());
        sequence.advance();

        AdSequence skipped = new AdSequence(ads(), "d", "e");
        // skipAll makes the sequence report its last ad at once, so the next advance reaches only
        // d and e is never asked for.
        skipped.skipAll();
        assertTrue(skipped.isLastAd());
        skipped.advance();
        // Runs the tasks queued on the main looper so the requests are done before the list is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("a", "b", "c", "d"), ServerTest.adErrors());
    }
}
