package com.sydalin.myzonetv

import android.app.Application

/**
 * The app's Application class. It keeps the ad details that MainActivity fetched, for any screen
 * that reads them later.
 */
class MyApp : Application() {

    companion object {
        /**
         * This is null until setAds runs. It lives as long as the process, not a screen.
         */
        var adsDetail: AdsDetail? = null
            private set

        fun setAds(ads: AdsDetail) {
            adsDetail = ads
        }
    }
}
