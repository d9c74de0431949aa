package com.sydalin.myzonetv

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Gson model of one movie or TV show in a list response.
 */
class MovieListModel {
    /**
     * This is kept as text, the type of the id that callMoviesDetails sends.
     */
    @SerializedName("videos_id")
    @Expose
    var videosId: String? = null
        private set
    @SerializedName("title")
    @Expose
    var title: String? = null
        private set
    @SerializedName("poster_url")
    @Expose
    var posterUrl: String? = null
        private set
}
