/*
 * Holds an immutable player setup. The private constructor copies each value from a Builder once,
 * so later changes to that builder never reach a config already built.
 */
package com.longtailvideo.jwplayer.configuration;

import com.longtailvideo.jwplayer.media.ads.AdvertisingBase;

/**
 * How the player is set up: the file to play, whether it starts by itself, how the video fills
 * the view, and the ads to show.
 */
public final class PlayerConfig {
    private final String file;
    private final boolean autostart;
    private final boolean displayTitle;
    private final String image;
    private final String stretching;
    private final AdvertisingBase advertising;
    /**
     * JWPlayerView passes this to AdBreakController as the ad player's starting mute state.
     */
    private final boolean mute;

    private PlayerConfig(Builder builder) {
        this.file = builder.file;
        this.autostart = builder.autostart;
        this.displayTitle = builder.displayTitle;
        this.image = builder.image;
        this.stretching = builder.stretching;
        this.advertising = builder.advertising;
        this.mute = builder.mute;
    }

    public String getFile() {
        return this.file;
    }

    public boolean getAutostart() {
        return this.autostart;
    }

    /**
     * Returns the builder's value, which is "uniform" unless stretching() set another.
     */
    public String getStretching() {
        return this.stretching;
    }

    public AdvertisingBase getAdvertising() {
        return this.advertising;
    }

    public boolean getMute() {
        return this.mute;
    }

    /**
     * Defaults: no file, image or advertising, autostart and mute off, displayTitle on, and
     * stretching "uniform". Each setter returns the builder so calls can be chained.
     */
    public static final class Builder {
        private String file;
        private boolean autostart;
        private boolean displayTitle = true;
        private String image;
        private String stretching = "uniform";
        private AdvertisingBase advertising;
        private boolean mute;

        public Builder file(String file) {
            this.file = file;
            return this;
        }

        public Builder autostart(boolean autostart) {
            this.autostart = autostart;
            return this;
        }

        public Builder displayTitle(boolean displayTitle) {
            this.displayTitle = displayTitle;
            return this;
        }

        public Builder image(String image) {
            this.image = image;
            return this;
        }

        public Builder stretching(String stretching) {
            this.stretching = stretching;
            return this;
        }

        public Builder advertising(AdvertisingBase advertising) {
            this.advertising = advertising;
            return this;
        }

        /**
         * May be called more than once; each call gives a separate snapshot of the builder's
         * current values.
         */
        public PlayerConfig build() {
            return new PlayerConfig(this);
        }
    }
}
