package com.longtailvideo.jwplayer.utils;

/**
 * Resolves the media options handed on with a stream: an empty text means none.
 */
public final class UrlResolver {
    public static String resolve(String options) {
        // Null and empty both come back as null, so callers only check for null.
        return options == null || options.isEmpty() ? null : options;
    }
}
