/*
 * Holds ad-unit settings decoded from JSON by Gson: top-level ids and a status string, plus three
 * nested groups (GoogleIma, Vesta, Vmap) that each carry pre-, post- and mid-roll ids. Gson
 * matches each property to the JSON key in its @SerializedName annotation. The setters are
 * private, so values arrive only through Gson's reflective field writes. Any key missing from the
 * JSON leaves its property null.
 */
package com.sydalin.myzonetv

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class AdsDetail {
    @SerializedName("admob_interstitial_ads_id")
    @Expose
    var admobInterstitialAdsId: String? = null
        private set
    @SerializedName("admob_banner_ads_id")
    @Expose
    var admobBannerAdsId: String? = null
        private set
    @SerializedName("admob_app_id")
    @Expose
    var admobAppId: String? = null
        private set
    @SerializedName("status")
    @Expose
    var status: String? = null
        private set

    /**
     * Each nested group stays null when its key is absent or null in the JSON, so callers must
     * null-check it before reading its ids.
     */
    @SerializedName("google_ima")
    @Expose
    var googleIma: GoogleIma? = null
        private set
    @SerializedName("vesta")
    @Expose
    var vesta: Vesta? = null
        private set
    @SerializedName("vmap")
    @Expose
    var vmap: Vmap? = null
        private set



    /**
     * Gson looks these ids up by key name, so the order of the properties here does not affect
     * decoding.
     */
    class GoogleIma {

        @SerializedName("admob_google_ima_pre_roll_ads_id")
        @Expose
        var admobGoogleImaPreRollAdsId: String? = null
            private set
        @SerializedName("admob_google_ima_post_roll_ads_id")
        @Expose
        var admobGoogleImaPostRollAdsId: String? = null
            private set
        @SerializedName("admob_google_ima_mid_roll_ads_id")
        @Expose
        var admobGoogleImaMidRollAdsId: String? = null
            private set

    }

    class Vesta {

        @SerializedName("admob_vast_pre_roll_ads_id")
        @Expose
        var admobVastPreRollAdsId: String? = null
            private set
        @SerializedName("admob_vast_post_roll_ads_id")
        @Expose
        var admobVastPostRollAdsId: String? = null
            private set
        @SerializedName("admob_vast_mid_roll_ads_id")
        @Expose
        var admobVastMidRollAdsId: String? = null
            private set

    }


    class Vmap {

        @SerializedName("admob_vmap_pre_roll_ads_id")
        @Expose
        var admobVmapPreRollAdsId: String? = null
            private set
        @SerializedName("admob_vmap_post_roll_ads_id")
        @Expose
        var admobVmapPostRollAdsId: String? = null
            private set
        @SerializedName("admob_vmap_mid_roll_ads_id")
        @Expose
        var admobVmapMidRollAdsId: String? = null
            private set

    }
}
