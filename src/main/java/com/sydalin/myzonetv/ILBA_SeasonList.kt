/*
 * Shows a list of Episode items as tappable rows built from item_episodelist. On each bind it sets
 * the image height from the screen width, writes the episode name into both text views, and loads
 * the image through Glide with a cross-fade, a logo placeholder and error image, and rounded
 * corners. A tap starts MainActivity directly, passing the episode's fileUrl as the "url" extra.
 */
package com.sydalin.myzonetv

import android.app.Activity
import android.content.Intent
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions

class ILBA_SeasonList(
        val activity: Activity,
        val list: List<Episode>,
) : RecyclerView.Adapter<ILBA_SeasonList.ViewHolder>() {
    var onItemClick: ((item: Episode) -> Unit)? = null
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view){
        val ivBannerItem=view.findViewById<ImageView>(R.id.ivBannerItem)
        /**
         * The text views use the E-suffixed ids found in item_episodelist rather than the ids used
         * by the movie layout.
         */
        val tvMovieName=view.findViewById<TextView>(R.id.tvMovieNameE)
        val tvDescription=view.findViewById<TextView>(R.id.tvDescriptionE)
        val clBanner=view.findViewById<ConstraintLayout>(R.id.clBanner)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int):ViewHolder {
        val view=
                LayoutInflater.from(activity).inflate(R.layout.item_episodelist,parent,false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int=list.size

    override fun onBindViewHolder(holder: ILBA_SeasonList.ViewHolder, position: Int) {
        val metrics = DisplayMetrics()
        activity.windowManager.defaultDisplay.getMetrics(metrics)
        val width = metrics.widthPixels
        val episode=list[position]
        // Only the height is set here, for example round(1080/3.4) = 318 px on a 1080 px wide
        // screen; the row width comes from the layout.
        holder.ivBannerItem.layoutParams.height=Math.round(width/3.4).toInt()
        holder.tvMovieName.text=episode.episodesName
        holder.tvDescription.text=episode.episodesName
        val cornerRadius = 10
        // The logo is shown while the request runs and again if it fails, and the loaded image
        // gets corners rounded with a 10 px radius.
        val requestOptions = RequestOptions()
                .placeholder(R.drawable.app_logo) // Specify a placeholder image
                .error(R.drawable.app_logo) // Specify an error image if loading fails
                .transform(RoundedCorners(cornerRadius))
        Glide.with(this.activity).load("")
                .transition(DrawableTransitionOptions.withCrossFade())
                .apply(requestOptions)
                .into(holder.ivBannerItem)
        // After starting MainActivity, the same Intent is also stored as this activity's intent,
        // so later reads of activity.intent see the "url" extra instead of the launch intent.
        holder.clBanner.setOnClickListener {
            val intent=Intent(this.activity,MainActivity::class.java)
            intent.putExtra("url",episode.fileUrl)
            this.activity.startActivity(intent)
            this.activity.intent=intent
        }
    }
}
