/*
 * Shows a two-column grid of either movies or TV shows. onCreate sizes rvList to the screen height
 * minus 140 px, then startFun wires the back button and copies the "title" extra into tvTitle.
 * That title text alone picks which MainPresenter call fills the list. Each callback builds an
 * ILBA_MovieList with a vertical grid layout and a click handler that opens DetailPage with the
 * item's video id and a type of "movie" or "tvseries".
 */
package com.sydalin.myzonetv

import android.content.Intent
import android.os.Bundle
import android.util.DisplayMetrics
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

class ListActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_list)
        val metrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metrics)
        val height = metrics.heightPixels
        val width = metrics.widthPixels
        val params = findViewById<RecyclerView>(R.id.rvList)!!.layoutParams
        // For example, a 1920 px tall screen gives the list a height of 1780 px.
        params.height=height-140
        findViewById<RecyclerView>(R.id.rvList).layoutParams=params
        startFun()
    }

    fun startFun(){
        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            onBackPressed()
        }
        // If there is no "title" extra, getStringExtra returns null and the TextView shows empty
        // text, which sends control to the TV show branch below.
        if (intent!=null){
            findViewById<TextView>(R.id.tvTitle).text=intent!!.getStringExtra("title")
        }
        val mainPresenter=MainPresenter(this)

        // The comparison ignores case, so "Movies" and "MOVIES" both load movies and any other
        // title loads TV shows.
        if (findViewById<TextView>(R.id.tvTitle).text.toString().equals("movies",true)){
            mainPresenter.callMovies {dataList ->
                val adapter=ILBA_MovieList(this,dataList!!)
                findViewById<RecyclerView>(R.id.rvList).adapter=adapter
                findViewById<RecyclerView>(R.id.rvList).layoutManager=GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false)

                // The handler is assigned inside the same callback that creates the adapter,
                // before any card can be tapped. It also replaces this activity's intent with the
                // DetailPage intent.
                adapter.onItemClick={
                    val intent=Intent(this,DetailPage::class.java)
                    intent.putExtra(ApiService.VIDEOID,it.videosId)
                    intent.putExtra(ApiService.VIDEOTYPE,"movie")
                    this.startActivity(intent)
                    this.intent=intent
                }
            }
        }else{
            // This branch mirrors the movie branch, differing only in the presenter call and the
            // "tvseries" type sent to DetailPage.
            mainPresenter.callTvShowList { dataList ->
                val adapter=ILBA_MovieList(this,dataList)
                findViewById<RecyclerView>(R.id.rvList).adapter=adapter
                findViewById<RecyclerView>(R.id.rvList).layoutManager=GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false)

                adapter.onItemClick={
                    val intent=Intent(this,DetailPage::class.java)
                    intent.putExtra(ApiService.VIDEOID,it.videosId)
                    intent.putExtra(ApiService.VIDEOTYPE,"tvseries")
                    this.startActivity(intent)
                    this.intent=intent
                }
            }
        }
    }
}
