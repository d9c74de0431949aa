package com.longtailvideo.jwplayer.events;

/**
 * An ad break inside the content stream ended.
 */
public final class AdBreakEndEvent {
}
