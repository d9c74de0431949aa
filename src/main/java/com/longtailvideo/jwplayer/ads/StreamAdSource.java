package com.longtailvideo.jwplayer.ads;

/**
 * Ads stitched into the content stream: its ads end with the stream, not after it.
 */
public interface StreamAdSource extends AdSource {
}
