/*
 * Shows a list of MovieListModel items as clickable poster cards, one inflated item_movielist view
 * per holder. On each bind it sizes the card and its image from the current screen width, loads
 * the poster URL with Glide using a cross-fade, and sets the title. A tap on the card passes that
 * item to onItemClick, which the owner must assign before any card is tapped.
 */
package com.sydalin.myzonetv

import android.app.Activity
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions

class ILBA_MovieList(
        val activity: Activity,
        val list: List<MovieListModel>,
) : RecyclerView.Adapter<ILBA_MovieList.ViewHolder>() {
    /**
     * Assigned by the owning screen and called with the item bound to the tapped card.
     */
    var onItemClick: ((item: MovieListModel) -> Unit)? = null
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view){
        val ivBannerItem=view.findViewById<ImageView>(R.id.ivBannerItem)
        val tvMovieName=view.findViewById<TextView>(R.id.tvMovieName)
        val tvDescription=view.findViewById<TextView>(R.id.tvDescription)
        val clBanner=view.findViewById<ConstraintLayout>(R.id.clBanner)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int):ViewHolder {
        val view=
                LayoutInflater.from(activity).inflate(R.layout.item_movielist,parent,false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int=list.size

    override fun onBindViewHolder(holder: ILBA_MovieList.ViewHolder, position: Int) {
        val metrics = DisplayMetrics()
        activity.windowManager.defaultDisplay.getMetrics(metrics)
        val width = metrics.widthPixels
        val movieItem=list[position]
        // Sizes scale with screen width, for example 1080 px gives a card width of
        // round(1080/2.15) = 502 and an image height of round(1080/3.4) = 318; Math.round on a
        // Double yields a Long, hence toInt.
        holder.clBanner.layoutParams.width=Math.round(width/2.15).toInt()
        holder.ivBannerItem.layoutParams.height=Math.round(width/3.4).toInt()
        Glide.with(this.activity).load(movieItem.posterUrl)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(holder.ivBannerItem)
        holder.tvMovieName.text=movieItem.title
        // The listener captures this bind's movieItem, so a recycled holder gets a fresh listener
        // for its new item each time it is bound.
        holder.clBanner.setOnClickListener {
            onItemClick!!.invoke(movieItem)
        }
    }
}
