/*
 * Checks HlsTagParser.parseTags on short lists of playlist lines. In the shown cases, each
 * EXT-X-DATERANGE or EXT-X-PROGRAM-DATE-TIME tag becomes one event, in tag order. Each event's
 * start and end sit on the running sum of the EXTINF durations before and after it. The first case
 * reads a date range's quoted attributes and start date. The second parses program dates in
 * several ISO 8601 forms and checks where they fall on the timeline.
 */
package com.longtailvideo.jwplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.longtailvideo.jwplayer.events.DateRangeEvent;
import com.longtailvideo.jwplayer.events.InPlaylistTimedMetadataEvent;
import com.longtailvideo.jwplayer.events.ProgramDateTimeEvent;
import com.longtailvideo.jwplayer.player.hls.HlsTagParser;

import java.time.Instant;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules under the jobs: HLS tag parsing.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerRulesTest {
    /**
     * Casts to ProgramDateTimeEvent, so it works only on events made from program date tags, and
     * returns the date as epoch milliseconds.
     */
    private static long time(InPlaylistTimedMetadataEvent event) {
        return ((ProgramDateTimeEvent) event).getProgramDateTime().getTime();
    }

    @Test
    public void dateRangeAttributesSplitOnlyOutsideQuotes() {
        // The ID and CLASS values hold a comma and an equals sign inside quotes, and splitting
        // there would yield wrong keys and values; X-FLAG has no value at all.
        DateRangeEvent event = (DateRangeEvent) HlsTagParser.parseTags(List.of(
                "#EXTINF:10.0,",
                "#EXT-X-DATERANGE:ID=\"ad,1\",CLASS=\"x=y\",START-DATE=\"2024-01-01T00:00:10Z\",PLANNED-DURATION=6.006,X-FLAG",
                "#EXTINF:6.006,")).get(0);
        assertEquals("ad,1", event.getIdentifier());
        assertEquals("x=y", event.getAttributes().get("CLASS"));
        // A bare attribute with no equals sign is kept with an empty value rather than dropped.
        assertEquals("", event.getAttributes().get("X-FLAG"));
        assertEquals(6.006, event.getPlannedDuration(), 0);
        assertEquals(Instant.parse("2024-01-01T00:00:10Z").toEpochMilli(), event.getStartDate().getTime());
        // Placed after the segment before it, and lasting as long as the segment after it.
        assertEquals(10.0, event.getStart(), 0);
        // 10.0 from the EXTINF before plus 6.006 from the one after gives 16.006; the delta
        // absorbs floating-point rounding of that sum.
        assertEquals(16.006, event.getEnd(), 1e-9);
    }

    @Test
    public void programDatesParseEachFormAndPlaceOnTheSegmentTimeline() {
        List<InPlaylistTimedMetadataEvent> events = HlsTagParser.parseTags(List.of(
                "#EXT-X-PROGRAM-DATE-TIME:2024-01-01T00:00:00.250Z",
                "#EXTINF:4.0,",
                "#EXT-X-PROGRAM-DATE-TIME:2024-01-01T01:00:04+01:00",
                "#EXTINF:2.5,",
                "#EXT-X-PROGRAM-DATE-TIME:2023-12-31T19:00:06,500999-05:00",
                "#EXT-X-PROGRAM-DATE-TIME:2024-01-01T00:00:06",
                "#EXT-X-PROGRAM-DATE-TIME:not a date"));
        long midnight = Instant.parse("2024-01-01T00:00:00Z").toEpochMilli();
        assertEquals(midnight + 250, time(events.get(0)));
        // The +01:00 offset makes 01:00:04 local equal 00:00:04 UTC, so 4000 ms after midnight.
        assertEquals(midnight + 4000, time(events.get(1)));
        // Fractions are cut to milliseconds; a date without an offset is UTC.
        assertEquals(midnight + 6500, time(events.get(2)));
        // Event 2 is 19:00:06.500999 at -05:00, which is 00:00:06.500999 UTC, giving 6500 ms;
        // event 3 has no offset and lands at 6000 ms.
        assertEquals(midnight + 6000, time(events.get(3)));
        // An unparsable date does not throw; that event's time comes out within a minute of the
        // current clock.
        assertTrue(Math.abs(time(events.get(4)) - System.currentTimeMillis()) < 60000);
        // Event 0 comes before the first EXTINF, so it starts at 0 and ends after that 4.0 s
        // segment; event 1 covers the next 2.5 s segment, 4.0 to 6.5.
        assertEquals(0.0, events.get(0).getStart(), 0);
        assertEquals(4.0, events.get(0).getEnd(), 0);
        assertEquals(4.0, events.get(1).getStart(), 0);
        assertEquals(6.5, events.get(1).getEnd(), 0);
        // With no segment after it an event lasts one second.
        assertEquals(6.5, events.get(4).getStart(), 0);
        // Events 2 to 4 all come after the last segment at 6.5, and the last of them ends at 6.5 +
        // 1.
        assertEquals(7.5, events.get(4).getEnd(), 0);
    }
}
