package com.longtailvideo.jwplayer.events;

/**
 * The first video frame of the content was rendered.
 */
public final class FirstFrameEvent {
}
