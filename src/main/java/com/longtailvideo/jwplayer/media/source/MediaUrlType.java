package com.longtailvideo.jwplayer.media.source;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.util.Util;

/**
 * The kind of media a URL names: HLS (.m3u8), DASH (.mpd) or a progressive file.
 */
public final class MediaUrlType {
    /**
     * The MIME type of an HLS or DASH URL, null for a progressive file.
     */
    public static String inferMediaType(Uri uri) {
        // Util.inferContentType goes by the URL's extension; a content type with no adaptive MIME
        // type, such as a plain file, gives null.
        return Util.getAdaptiveMimeTypeForContentType(Util.inferContentType(uri));
    }

    /**
     * ExoPlayer's content type for the MIME type: C.CONTENT_TYPE_HLS, C.CONTENT_TYPE_DASH or
     * C.CONTENT_TYPE_OTHER.
     */
    public static int inferContentType(String mimeType) {
        // The match is exact and case-sensitive; a null argument falls through to
        // C.CONTENT_TYPE_OTHER.
        if (MimeTypes.APPLICATION_M3U8.equals(mimeType)) {
            return C.CONTENT_TYPE_HLS;
        }
        if (MimeTypes.APPLICATION_MPD.equals(mimeType)) {
            return C.CONTENT_TYPE_DASH;
        }
        return C.CONTENT_TYPE_OTHER;
    }
}
