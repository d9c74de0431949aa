package com.sydalin.myzonetv

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Gson model of one season of a series, with its episodes.
 */
class Season {
    @SerializedName("seasons_name")
    @Expose
    var seasonsName: String? = null
        private set
    @SerializedName("episodes")
    @Expose
    var episodes: List<Episode>? = null
        private set
}
