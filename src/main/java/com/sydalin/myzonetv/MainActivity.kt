/*
 * Plays one video stream in JW Player and surrounds it with AdMob and VAST advertising, plus a
 * drawer menu of links. onCreate picks the stream URL and calls init, which registers click and
 * player listeners and asks MainPresenter for ad settings. Only when that callback delivers them
 * does loadPlayer run, so every ad unit id is read after adsDetail is set. HLS URLs get an AdMob
 * banner and interstitial through loadAds, while other URLs get VAST ad breaks inside the player.
 * Play and pause events toggle keep-screen-on, the activity's own pause shows any loaded
 * interstitial and stops playback, and onDestroy releases the player.
 */
package com.sydalin.myzonetv

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.ConstraintSet.*

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.iid.FirebaseInstanceId
import com.longtailvideo.jwplayer.configuration.PlayerConfig
import com.longtailvideo.jwplayer.events.CompleteEvent
import com.longtailvideo.jwplayer.events.ErrorEvent
import com.longtailvideo.jwplayer.events.FullscreenEvent
import com.longtailvideo.jwplayer.events.PauseEvent
import com.longtailvideo.jwplayer.events.PlayEvent
import com.longtailvideo.jwplayer.events.ReadyEvent
import com.longtailvideo.jwplayer.events.SeekEvent
import com.longtailvideo.jwplayer.events.SeekedEvent
import com.longtailvideo.jwplayer.events.TimeEvent
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents
import com.longtailvideo.jwplayer.media.ads.AdBreak
import com.longtailvideo.jwplayer.media.ads.AdSource
import com.longtailvideo.jwplayer.media.ads.Advertising
import com.longtailvideo.jwplayer.media.ads.AdvertisingBase
import com.longtailvideo.jwplayer.media.playlists.PlaylistItem

import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : AppCompatActivity() , View.OnClickListener,
        VideoPlayerEvents.OnFullscreenListener,
        VideoPlayerEvents.OnPlayListener,
        VideoPlayerEvents.OnPauseListener,
        VideoPlayerEvents.OnCompleteListener,
        VideoPlayerEvents.OnReadyListener,
        VideoPlayerEvents.OnTimeListener,
        VideoPlayerEvents.OnSeekListener,
        VideoPlayerEvents.OnSeekedListener,
        VideoPlayerEvents.OnErrorListener{

    // Set in onCreate before init runs, then read by loadPlayer for both the playlist item and the
    // player config.
    private var url =""
    private var currentPosition: Long = 0
    // Stays null until the presenter callback fills it; loadAds dereferences it with !!, so
    // loadAds must only run after that callback.
    private var adsDetail : AdsDetail? = null
    // Assigned only in loadAds, so only HLS streams ever have an interstitial to show in onPause.
    private var mInterstitialAd: InterstitialAd? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_main)
        // An intent carrying "url" plays that address; a plain launch, including the one from
        // tvHome, falls back to the streaming_url string resource.
        if(intent!= null && intent.hasExtra("url")){
            url = intent.getStringExtra("url")!!
        }else{
            url = getResources().getString(R.string.streaming_url)
        }
        init()
    }

     fun init() {

         FirebaseInstanceId.getInstance().instanceId
                 .addOnCompleteListener(OnCompleteListener { task ->
                     if (!task.isSuccessful) {
                         Log.w("", "getInstanceId failed", task.exception)
                         return@OnCompleteListener
                     }

                     // Get new Instance ID token
                     val token = task.result?.token

                     Log.d("token", token)
                 })

         // Order matters here: the result is stored in MyApp and the field before MobileAds is
         // initialized and loadPlayer builds ad breaks and ad units from it.
         MainPresenter(this).callAdsDetail {
             MyApp.setAds(it)
             adsDetail = it
             MobileAds.initialize(this, adsDetail!!.admobAppId)
             loadPlayer()
         }

         setSupportActionBar(tlBar)
         tlBar.bringToFront()
         supportActionBar!!.setDisplayShowTitleEnabled(false)
         supportActionBar!!.setDisplayHomeAsUpEnabled(true)
         supportActionBar!!.setHomeAsUpIndicator(R.drawable.home)
         tvTerms.setOnClickListener(this);
        tvPrivacyPolicy.setOnClickListener(this)
        tvMovies.setOnClickListener(this)
        tvShows.setOnClickListener(this)
        tvHome.setOnClickListener(this)
        // Only ready, play, pause and error listeners are attached; the other event methods run
        // only if those listeners are registered elsewhere.
        mPlayerView.addOnReadyListener(this)
        mPlayerView.addOnPlayListener(this)
        mPlayerView.addOnPauseListener(this)
        mPlayerView.addOnErrorListener(this)

     }

     override fun onFullscreen(event: FullscreenEvent?) {

     }

     override fun onTime(event: TimeEvent?) {

     }

     override fun onSeek(event: SeekEvent?) {

     }

     override fun onSeeked(event: SeekedEvent?) {

     }

     override fun onError(event: ErrorEvent?) {
         Log.e("errorEvent","")
     }

    fun loadPlayer() {
        val adBreaks: MutableList<AdBreak> = ArrayList()
            // With settings present, three breaks are added in order: pre-roll, mid-roll and
            // post-roll, each tagged with its vesta id; without them a single fixed sample tag is
            // used.
            if (adsDetail != null) {
                adBreaks.add(AdBreak.Builder().tag(adsDetail!!.vesta!!.admobVastPreRollAdsId).build())
                adBreaks.add(AdBreak.Builder().tag(adsDetail!!.vesta!!.admobVastMidRollAdsId).build())
                adBreaks.add(AdBreak.Builder().tag(adsDetail!!.vesta!!.admobVastPostRollAdsId).build())
            } else {
                adBreaks.add(AdBreak.Builder().tag("https://pubads.g.doubleclick.net/gampad/ads?sz=640x480&iu=/124319096/external/single_ad_samples&ciu_szs=300x250&impl=s&gdfp_req=1&env=vp&output=vast&unviewed_position_start=1&cust_params=deployment%3Ddevsite%26sample_ct%3Dskippablelinear&correlator=").build())
            }

        // Used only in the non-HLS branch below; HLS streams get no in-player ads.
        val advertising: AdvertisingBase = Advertising(AdSource.VAST, adBreaks)

        val item = PlaylistItem(url)
        item.setTitle("")
        item.setMediaId("")
        item.setImage("")

        val config: PlayerConfig
        // For example "…/live/index.m3u8" takes this branch and gets banner plus interstitial,
        // while "…/clip.mp4" takes the else branch with VAST breaks.
        if(url.contains(".m3u8")) {

            loadAds()

            config = PlayerConfig.Builder()
                    .file(url)
                    .autostart(true)
                    .displayTitle(false)
                    .image("")
                    .stretching("exactfit")
                    .build()

            // The item is loaded before setup is given the config; both branches keep this order.
            if (mPlayerView != null) {
                mPlayerView!!.load(item)
                mPlayerView!!.setup(config)
            }
        } else {
            config = PlayerConfig.Builder()
                    .file(url)
                    .advertising(advertising)
                    .autostart(true)
                    .displayTitle(false)
                    .image("")
                    .stretching("exactfit")
                    .build()

            if (mPlayerView != null) {
                mPlayerView!!.load(item)
                mPlayerView!!.setup(config)
            }
        }
    }

    // Clearing the flag lets the screen time out while playback is paused.
    override fun onPause(event: PauseEvent?) {

        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

    }

    override fun onPlay(event: PlayEvent?) {

        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return true
    }

    // Both pause and stop are called, so returning to the activity does not resume the stream on
    // its own.
    private fun pausePlayer(){
        if (mPlayerView != null) {
            mPlayerView.pause()
            mPlayerView.stop()
        }
    }

    private fun startPlayer(){

    }

    // Playback is stopped and the player's lifecycle and surface torn down before its listeners
    // are removed.
    fun release() {
        if (mPlayerView != null) {
            mPlayerView.pause()
            mPlayerView.stop()
            mPlayerView.onStop()
            mPlayerView.onDestroy()
            mPlayerView.destroySurface()
            mPlayerView.removeOnFullscreenListener(this)
            mPlayerView.removeOnReadyListener(this)
            mPlayerView.removeOnPauseListener(this)
            mPlayerView.removeOnPlayListener(this)
            mPlayerView.removeOnCompleteListener(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        release()
    }

    // This is the activity lifecycle pause, not the player's onPause(event) overload above; it
    // shows the interstitial before stopping the player.
    override fun onPause() {
        super.onPause()
        if(mInterstitialAd!= null ) {
            mInterstitialAd?.show()
        }
        pausePlayer()
    }

    fun loadAds() {

        // The banner is added at index 0 and cloned into the set afterwards, so the constraints
        // below can address its id; bringToFront then lifts it above the player.
        val cons = ConstraintSet()
        cons.apply {
            val adView = AdView(this@MainActivity)
            adView.id = View.generateViewId()
            adView.adSize = AdSize.BANNER
            adView.adUnitId = adsDetail!!.admobBannerAdsId



            clMain.addView(adView, 0)
            cons.clone(clMain)

            // Each view is pinned to the parent's bottom, the banner also to both sides, so it
            // spans the width at the bottom edge.
            connect(clMain.id, BOTTOM, PARENT_ID, BOTTOM, 0)
            connect(adView.id, BOTTOM, PARENT_ID, BOTTOM, 0)
            connect(adView.id, LEFT, PARENT_ID, LEFT, 0)
            connect(adView.id, RIGHT, PARENT_ID, RIGHT, 0)
            applyTo(clMain)

            // AdMob banner load
            val adRequest: AdRequest = AdRequest.Builder().build()
            adView.loadAd(adRequest)

            adView.bringToFront()
        }
        // Loaded now but shown only later, when the activity pauses.
        mInterstitialAd = InterstitialAd(this)
        mInterstitialAd?.adUnitId = adsDetail!!.admobInterstitialAdsId
        mInterstitialAd?.loadAd(AdRequest.Builder().build())

    }

    override fun onResume() {
        super.onResume()
    }

    // Builds a list holding one AdBreak whose tag is set from a literal.
    fun addAds() : List<AdBreak> {
        val adBreak: MutableList<AdBreak> = ArrayList()
        adBreak.add(AdBreak.Builder().tag(
                ""
         ).build())

        return adBreak
    }

    // Starts playback as soon as the player is ready, on top of autostart in the config.
    override fun onReady(event: ReadyEvent?) {
        mPlayerView.play()
    }

    override fun onComplete(event: CompleteEvent?) {

    }

    override fun onClick(v: View?) {

        // The !! throws if a null view is passed; unmatched ids fall into the empty else.
        when (v!!.id) {

            R.id.tvTerms -> {
                // Terms and privacy links open in whatever app handles ACTION_VIEW for the URI.
                val uri : Uri= Uri.parse("https://www.streamapp.example/term-of-service")

                val intent : Intent = Intent(Intent.ACTION_VIEW)
                intent.setData(uri)

                startActivity(intent)
            }

            R.id.tvPrivacyPolicy -> {
                val uri : Uri= Uri.parse("https://www.streamapp.example/privacy-policy")

                val intent : Intent = Intent(Intent.ACTION_VIEW)
                intent.setData(uri)

                startActivity(intent)
            }

            R.id.tvMovies -> {
                // Assigning intent replaces the activity's own intent through setIntent before
                // starting ListActivity with its title extra.
                intent  = Intent(this , ListActivity::class.java)
                intent.putExtra("title","Movies")
                startActivity(intent)
            }

            R.id.tvShows -> {
                intent  = Intent(this , ListActivity::class.java)
                intent.putExtra("title","Tv Shows")
                startActivity(intent)
            }

            R.id.tvHome -> {
                // No "url" extra is added, so the new MainActivity plays the default streaming
                // URL.
                intent  = Intent(this , MainActivity::class.java)

                startActivity(intent)
            }

            else -> {

            }
        }

    }

    override fun onOptionsItemSelected(item: MenuItem) : Boolean{
        // The home indicator set in init opens the drawer from the left; the item still goes to
        // the superclass.
        if(item.getItemId() == android.R.id.home ) {
            llDrawer.openDrawer(android.view.Gravity.LEFT)
        }

        return super.onOptionsItemSelected(item)
    }

}
