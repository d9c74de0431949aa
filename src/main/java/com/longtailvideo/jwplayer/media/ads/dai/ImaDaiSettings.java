package com.longtailvideo.jwplayer.media.ads.dai;

/**
 * Settings of an IMA dynamic ad insertion stream: an asset key for a live stream, or a CMS id and
 * video id for an on-demand one.
 */
public final class ImaDaiSettings {
    public enum StreamType {
        HLS, DASH
    }

    private final String assetKey;
    private final String cmsId;
    private final String videoId;
    private final StreamType streamType;
    private final String apiKey;

    /**
     * For a live stream: cmsId and videoId stay null.
     */
    public ImaDaiSettings(String assetKey, StreamType streamType, String apiKey) {
        this(assetKey, null, null, streamType, apiKey);
    }

    /**
     * For an on-demand stream: assetKey stays null. The video id comes before the CMS id here, the
     * reverse of the private constructor's order.
     */
    public ImaDaiSettings(String videoId, String cmsId, StreamType streamType, String apiKey) {
        this(null, cmsId, videoId, streamType, apiKey);
    }

    /**
     * Every field may be null; nothing is checked.
     */
    private ImaDaiSettings(String assetKey, String cmsId, String videoId, StreamType streamType, String apiKey) {
        this.assetKey = assetKey;
        this.cmsId = cmsId;
        this.videoId = videoId;
        this.streamType = streamType;
        this.apiKey = apiKey;
    }

    public final String getAssetKey() {
        return this.assetKey;
    }

    public final String getCmsId() {
        return this.cmsId;
    }

    public final String getVideoId() {
        return this.videoId;
    }

    public final StreamType getStreamType() {
        return this.streamType;
    }

    public final String getApiKey() {
        return this.apiKey;
    }
}
