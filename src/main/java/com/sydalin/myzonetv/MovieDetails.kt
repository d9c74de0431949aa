/*
 * Gson writes these properties straight to their fields by reflection, under the JSON names in
 * @SerializedName, past the private setters. Other code can only read them, and a key absent from
 * the JSON leaves its property null. MainPresenter parses with a plain Gson(), under which @Expose
 * has no effect.
 */
package com.sydalin.myzonetv

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Gson model of the details of one movie or series. A movie has videos, a series has seasons.
 */
class MovieDetails {
    @SerializedName("title")
    @Expose
    var title: String? = null
        private set
    @SerializedName("description")
    @Expose
    var description: String? = null
        private set
    @SerializedName("release")
    @Expose
    var release: String? = null
        private set
    @SerializedName("poster_url")
    @Expose
    var posterUrl: String? = null
        private set
    @SerializedName("video_quality")
    @Expose
    var videoQuality: String? = null
        private set
    @SerializedName("genre")
    @Expose
    var genre: List<Genre>? = null
        private set
    /**
     * Each Season holds its own episode list, and each Episode holds a file URL.
     */
    @SerializedName("season")
    @Expose
    var season: List<Season>? = null
        private set
    @SerializedName("videos")
    @Expose
    var videos: List<Video>? = null
        private set

    /**
     * Kotlin nested classes are static by default, so Gson can build these without an enclosing
     * MovieDetails.
     */
    class Genre {
        @SerializedName("name")
        @Expose
        var name: String? = null
            private set
    }

    class Video {
        @SerializedName("file_url")
        @Expose
        var fileUrl: String? = null
            private set
    }
}
