package com.longtailvideo.jwplayer.media.ads;

/**
 * One ad break of the config's advertising: the VAST tag to request.
 */
public final class AdBreak {
    private final String tag;

    /**
     * Reached only through Builder; the tag is null when Builder.tag was never called.
     */
    private AdBreak(Builder builder) {
        this.tag = builder.tag;
    }

    public final String getTag() {
        return this.tag;
    }

    public static final class Builder {
        private String tag;

        /**
         * Returns the builder for chaining; a later call replaces the tag.
         */
        public final Builder tag(String tag) {
            this.tag = tag;
            return this;
        }

        public final AdBreak build() {
            return new AdBreak(this);
        }
    }
}
