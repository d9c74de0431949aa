/*
 * Turns raw HLS playlist tag lines into timed metadata events in one pass, keeping a running media
 * position by adding up #EXTINF segment durations. Each #EXT-X-DATERANGE line becomes a
 * DateRangeEvent with its parsed attributes, and each #EXT-X-PROGRAM-DATE-TIME line becomes a
 * ProgramDateTimeEvent. Both kinds are stamped with the current position and an end taken from the
 * next #EXTINF at or after the tag. Date strings are tried in UTC against several formats.
 */
package com.longtailvideo.jwplayer.player.hls;

import android.os.Build;

import com.longtailvideo.jwplayer.events.DateRangeEvent;
import com.longtailvideo.jwplayer.events.InPlaylistTimedMetadataEvent;
import com.longtailvideo.jwplayer.events.ProgramDateTimeEvent;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class HlsTagParser {
    private static final Pattern extInfPattern = Pattern.compile("#EXTINF:([\\d\\.]+)\\b");
    private static final Pattern dateRangePattern = Pattern.compile("#EXT-X-DATERANGE:(.+)");
    private static final Pattern programDateTimePattern = Pattern.compile("#EXT-X-PROGRAM-DATE-TIME:(.+)");
    private static final TimeZone utcZone = TimeZone.getTimeZone("UTC");
    /**
     * Keeps only the first three fractional digits and turns a comma into a dot, but only when a
     * '-' offset follows: "05,123456-05:00" becomes "05.123-05:00".
     */
    private static String fractionalSecondsRegex = "[.,]([\\d]{3})[\\d]*-";

    public static List<InPlaylistTimedMetadataEvent> parseTags(List<String> rawHlsTags) {
        List<InPlaylistTimedMetadataEvent> events = new ArrayList<>();
        // Position is the total duration of all segments seen so far. For example, EXTINF:4 and
        // EXTINF:6 followed by a DATERANGE give that event a position of 10.
        double position = 0.0;

        for (int i = 0; i < rawHlsTags.size(); i++) {
            String tag = rawHlsTags.get(i);
            if (tag.startsWith("#EXTINF")) {
                position += parseSegmentDuration(tag);
            }

            if (tag.startsWith("#EXT-X-DATERANGE")) {
                events.add(parseDateRange(tag, rawHlsTags, i, position));
            }

            if (tag.startsWith("#EXT-X-PROGRAM-DATE-TIME")) {
                // If the value cannot be parsed, the start time falls back to the current time.
                Date startTime = new Date();

                Matcher matcher = programDateTimePattern.matcher(tag);
                if (matcher.find()) {
                    Date date = parseProgramDate(matcher.group(1));
                    if (date != null) {
                        startTime = date;
                    }
                }

                double nextStartTime = findNextSegmentEnd(rawHlsTags, i, position);

                events.add(new ProgramDateTimeEvent(tag, position, nextStartTime, startTime));
            }
        }

        return events;
    }

    private static DateRangeEvent parseDateRange(String tag, List<String> rawHlsTags, int index, double position) {
        Matcher matcher = dateRangePattern.matcher(tag);
        boolean isMatched = matcher.find();
        Date startTime = new Date();
        // -1 marks a missing PLANNED-DURATION.
        double duration = -1.0;
        String identifier = "";
        Map<String, String> attributes = new HashMap<>();

        if (isMatched) {
            // Splits on commas followed by an even number of quotes, i.e. commas outside quoted
            // values, so ID="a,b",X=1 yields two attributes.
            String[] attributesStrings = matcher.group(1).split(",(?=([^\"]*\"[^\"]*\")*[^\"]*$)");
            for (String attr : attributesStrings) {
                String[] keyValue = attr.split("=(?=([^\"]*\"[^\"]*\")*[^\"]*$)");
                String key = keyValue[0];
                // Removes one leading and one trailing quote; an attribute without '=' gets an
                // empty value.
                String value = keyValue.length > 1 ? keyValue[1].replaceAll("^\"", "").replaceAll("\"$", "") : "";
                attributes.put(key, value);

                if (key.equals("ID")) {
                    identifier = value;
                }
                if (key.equals("START-DATE")) {
                    // Unlike the program date tag, this becomes null when no format matches.
                    startTime = parseProgramDate(value);
                }
                if (key.equals("PLANNED-DURATION")) {
                    // A non-numeric value throws NumberFormatException out of parseTags.
                    duration = Double.parseDouble(value);
                }
            }
        }

        double nextStartTime = findNextSegmentEnd(rawHlsTags, index, position);

        return new DateRangeEvent(attributes, tag, position, nextStartTime, identifier, startTime, duration);
    }

    private static double findNextSegmentEnd(List<String> rawHlsTags, int index, double position) {
        // With no later #EXTINF, the end is one second after the position.
        double nextPosition = position + 1.0;

        // The scan starts at the tag itself, which is not an #EXTINF, so the first segment after
        // it is used. For example, position 10 followed by EXTINF:6.006 gives an end of 16.006.
        for (int i = index; i < rawHlsTags.size(); i++) {
            String tag = rawHlsTags.get(i);
            if (tag.startsWith("#EXTINF")) {
                nextPosition = position + parseSegmentDuration(tag);
                break;
            }
        }

        return nextPosition;
    }

    private static double parseSegmentDuration(String tag) {
        Matcher matcher = extInfPattern.matcher(tag);
        if (matcher.find()) {
            return Double.parseDouble(matcher.group(1));
        }
        // A tag without a numeric duration adds nothing to the position.
        return 0.0;
    }

    private static Date parseProgramDate(String time) {
        List<SimpleDateFormat> formatters = new ArrayList<>();
        time = time.replaceAll(fractionalSecondsRegex, ".$1-");

        formatters.add(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ"));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The 'X' zone letter is only available in SimpleDateFormat from API 24, so these
            // patterns are added only there.
            formatters.add(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssX"));
        }

        formatters.add(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ"));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            formatters.add(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX"));
        }

        // DateFormat.parse ignores trailing text, so this last, zone-less pattern accepts any
        // string that starts with a date-time and reads it as UTC, dropping fraction and offset.
        formatters.add(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss"));

        for (DateFormat df : formatters) {
            df.setTimeZone(utcZone);
        }

        // Order matters: the first format that parses wins.
        for (DateFormat df : formatters) {
            try {
                return df.parse(time);
            } catch (ParseException e) {}
        }

        return null;
    }
}
