package com.sydalin.myzonetv

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Gson model of one episode of a season.
 */
class Episode {
    /**
     * These are null when the JSON lacks the field. Only Gson, through reflection, sets them.
     */
    @SerializedName("episodes_name")
    @Expose
    var episodesName: String? = null
        private set
    @SerializedName("file_url")
    @Expose
    var fileUrl: String? = null
        private set
}
