/*
 * Shows the details of one movie or series, picked by the intent extras videoId and videoType, and
 * lets the user start playback in MainActivity. onCreate calls startFun, which reads the extras
 * and asks MainPresenter for the details. The callback then fills the text, poster, quality and
 * genre views. For videoType "tvseries" a spinner lists the seasons, and picking one fills
 * rvColumnAny with that season's episodes; any other type reveals the play button and stores the
 * first video's file URL in url for onClick. loadPlayer, pausePlayer and startPlayer share the
 * ExoPlayer in player, the saved currentPosition and the fullscreen flag, so loadPlayer has to run
 * before the other two.
 */
package com.sydalin.myzonetv

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.LoadControl
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.util.Util

@Suppress("DEPRECATION")
@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
class DetailPage : AppCompatActivity(), View.OnClickListener {

    /**
     * Read from the intent extras in startFun and passed to MainPresenter to choose the item;
     * videoType also decides between the season list and the play button.
     */
    var videoId = ""
    var videoType = ""
    private var player: ExoPlayer? = null
    /**
     * True while the player fills the screen in landscape; the fullscreen button wired in
     * startPlayer flips it on each tap.
     */
    private var fullscreen: Boolean = false
    /**
     * Playback position in milliseconds, saved by pausePlayer and sought back to by startPlayer.
     */
    private var currentPosition: Long = 0
    /**
     * File URL of the first video of a non-series item, set once the details arrive and sent to
     * MainActivity as the "url" extra by onClick.
     */
    var url = ""
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detail)
        startFun()
    }
    
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    fun startFun() {

        findViewById<ImageView>(R.id.ivBack).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                onBackPressed()
            }
        })


        if (intent != null) {
            // Both extras are required: the !! throws if either is missing, before any view is
            // filled.
            videoId = intent.getStringExtra(ApiService.VIDEOID)!!
        }
        videoType=intent.getStringExtra(ApiService.VIDEOTYPE)!!
        findViewById<ImageView>(R.id.playBtn).setOnClickListener(this)


        // The views below are filled only when this callback runs, so until the details arrive
        // they show what the layout sets.
        MainPresenter(this).callMoviesDetails(videoType,videoId) {
            findViewById<TextView>(R.id.tvDescription).text = it.description
            findViewById<TextView>(R.id.tvMovieName).text = it.title
            // A release string of the form year-month-day keeps only the part before the first
            // dash; one without a dash leaves the release view unchanged, and a null release
            // throws.
            if (it.release!!.contains("-")) {
                findViewById<TextView>(R.id.tvReleaseDate).text = it.release!!.split("-")[0]
            }
            Glide.with(this).load(it.posterUrl)
                .transition(DrawableTransitionOptions.withCrossFade()).into(findViewById<ImageView>(R.id.playerThumbail))
            findViewById<TextView>(R.id.tvQuality).text = it.videoQuality
            // Only the first genre is shown; a null or empty list leaves the genre view as laid
            // out.
            it.genre?.let {
                if (it.size > 0) {
                    findViewById<TextView>(R.id.tvGenre).text = it.get(0).name
                }
            }


            if (videoType == "tvseries") {

                val seasonsNameList = arrayListOf<String>()
                // Season names, trimmed as the picked one is, are the map keys. If two seasons share
                // a name, the list shows both entries, but both point to the episodes of the later
                // season.
                val seasonEpisodeMap = hashMapOf<String, List<Episode>>()
                // The season list, each season's name and each episode list must be non-null, or
                // the !! throws.
                for (season in it.season!!) {
                    val seasonName = season.seasonsName!!
                    seasonsNameList.add(seasonName)
                    seasonEpisodeMap.put(seasonName.trim(), season.episodes!!)
                }
                val adapter = ArrayAdapter(this, R.layout.simple_spinner_item, seasonsNameList)
                adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown)
                findViewById<Spinner>(R.id.spSeason).setAdapter(adapter)
                // A Spinner also reports its initial selection once laid out, so the first
                // season's episodes appear without any tap.
                findViewById<Spinner>(R.id.spSeason)?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener{

                    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                        // Trimmed to match the trimmed keys stored above, so a name with
                        // surrounding spaces still finds its episodes.
                        val selectedSeason = parent!!.selectedItem.toString().trim()
                        seasonEpisodeMap.get(selectedSeason)?.let {
                            // Every pick builds a new ILBA_SeasonList and a new vertical layout
                            // manager, replacing the previous ones.
                            val seasonList = ILBA_SeasonList(this@DetailPage,it)
                            findViewById<RecyclerView>(R.id.rvColumnAny).adapter =seasonList
                            findViewById<RecyclerView>(R.id.rvColumnAny).layoutManager =LinearLayoutManager(this@DetailPage,
                                LinearLayoutManager.VERTICAL,false)
                        }
                    }

                    override fun onNothingSelected(parent: AdapterView<*>?) {

                    }

                }

            } else {
                findViewById<ImageView>(R.id.playBtn).visibility = View.VISIBLE
                // Only the first video is used; a null or empty videos list throws here.
                url = it.videos?.get(0)!!.fileUrl!!
            }
        }



    }

    /**
     * Builds the ExoPlayer with adaptive track selection and default buffering, then sizes the
     * overlay to full width and a fixed height, the same portrait size that leaving fullscreen
     * restores.
     */
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    fun loadPlayer(fileUrl: String) {
        val videoTrackSelectionFactory = AdaptiveTrackSelection.Factory()
        val trackSelector = DefaultTrackSelector(this, videoTrackSelectionFactory)
        val loadControl: LoadControl = DefaultLoadControl()

        player =
            ExoPlayer.Builder(this, DefaultRenderersFactory(this)).setTrackSelector(trackSelector).setLoadControl(loadControl).build()

        Util.getUserAgent(this, getString(R.string.app_name))
        player!!.videoScalingMode = C.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING

        val screenDensity = applicationContext.resources.displayMetrics.density
        // The 220 is in density-independent pixels; at a density of 2.0 it gives 440 pixels.
        val mVideoSourceHeight = 220 * screenDensity
        val layoutParams = findViewById<RelativeLayout>(R.id.rlOverlay).getLayoutParams() as ConstraintLayout.LayoutParams
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        findViewById<PlayerView>(R.id.playerView)!!.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM

        layoutParams.height = mVideoSourceHeight.toInt()
        findViewById<RelativeLayout>(R.id.rlOverlay).setLayoutParams(layoutParams)

    }



    /**
     * Stops playback and keeps the position, so a later startPlayer resumes there.
     */
    private fun pausePlayer() {
        player!!.setPlayWhenReady(false)
        currentPosition = player!!.currentPosition
    }

    /**
     * Resumes from the saved position and wires the fullscreen icon inside playerView. Both this
     * and pausePlayer need player to be built by loadPlayer first.
     */
    private fun startPlayer() {
        player!!.setPlayWhenReady(true)
        player!!.seekTo(currentPosition)
        val fullscreenIcon = findViewById<PlayerView>(R.id.playerView)!!.findViewById<View>(R.id.exo_fullscreen_icon)
        val fullscreenButton = fullscreenIcon as ImageView
        fullscreenButton.setOnClickListener(object : View.OnClickListener {
            @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
            override fun onClick(v: View?) {
                // The if expression returns the new state: the first branch leaves fullscreen and
                // yields false, the second enters it and yields true.
                fullscreen = if (fullscreen) {
                    fullscreenButton.setImageDrawable(ContextCompat.getDrawable(this@DetailPage, R.drawable.fullscreen_white))
                    // Clearing all flags brings back the status and navigation bars hidden by the
                    // other branch.
                    window.decorView.systemUiVisibility = 0
                    if (supportActionBar != null) {
                        supportActionBar!!.show()
                    }
                    findViewById<PlayerView>(R.id.playerView)!!.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM
                    player!!.videoScalingMode = C.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    val screenDensity = applicationContext.resources.displayMetrics.density
                    val mVideoSourceHeight = 220 * screenDensity
                    val layoutParams = findViewById<RelativeLayout>(R.id.rlOverlay).getLayoutParams() as ConstraintLayout.LayoutParams
                    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                    layoutParams.height = mVideoSourceHeight.toInt()
                    findViewById<RelativeLayout>(R.id.rlOverlay).setLayoutParams(layoutParams)
                    false
                } else {
                    fullscreenButton.setImageDrawable(ContextCompat.getDrawable(this@DetailPage, R.drawable.fullscreen_exit))
                    // Hides the navigation and status bars; with immersive sticky a swipe shows
                    // them only for a moment.
                    window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                            View.SYSTEM_UI_FLAG_FULLSCREEN or
                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    if (supportActionBar != null) {
                        supportActionBar!!.hide()
                    }
                    // Entering fullscreen does not change the video scaling mode; only leaving it
                    // sets it back to scale to fit with cropping.
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    findViewById<PlayerView>(R.id.playerView)!!.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM
                    val layoutParams = findViewById<RelativeLayout>(R.id.rlOverlay).getLayoutParams() as ConstraintLayout.LayoutParams
                    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                    // In fullscreen the overlay fills its parent in both directions instead of the
                    // fixed 220-unit height.
                    layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT

                    findViewById<RelativeLayout>(R.id.rlOverlay).setLayoutParams(layoutParams)
                    true
                }
            }
        })
    }

    override fun onPause() {
        super.onPause()
    }


    /**
     * A null view throws. Only the play button is handled; it opens MainActivity with url, which
     * stays empty until the details of a non-series item have loaded.
     */
    override fun onClick(view: View?) {
        if (view!!.id == R.id.playBtn) {
            val intent = Intent(this, MainActivity::class.java).apply { putExtra("url",url) }
            startActivity(intent)
            setIntent(intent)
        }
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    override fun onResume() {
        super.onResume()
    }
}
