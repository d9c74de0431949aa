package com.longtailvideo.jwplayer.media.ads;

/**
 * Advertising settings of a player config, by the kind of their ad tags.
 */
public abstract class AdvertisingBase {
}
