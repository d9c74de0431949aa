/*
 * Adapter for a vertical list of seasons: each row shows a season name above a horizontal list of
 * that season's episodes, drawn by ILBA_SeasonList. onCreateViewHolder inflates item_column_any,
 * the ViewHolder looks up its title and inner list once, and onBindViewHolder fills them from list
 * by position.
 */
package com.sydalin.myzonetv

import android.app.Activity
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class ILBA_ColumnAny(val activity: Activity, val list:List<Season>) : RecyclerView.Adapter<ILBA_ColumnAny.ViewHolder>() {

    var onItemClick : (()->Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(activity).inflate(R.layout.item_column_any,parent,false)
        return ViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val displayMetrics = DisplayMetrics()
        activity.windowManager.defaultDisplay.getMetrics(displayMetrics)
        val width = displayMetrics.widthPixels
        val season = list[position]
        // A season with no episodes is skipped: its row is left blank, so a recycled holder shows
        // nothing of the season it held before.
        if (season.episodes!!.size>0)
        {
            holder.tvTypeAny.text=season.seasonsName
            // Each bind builds a new inner adapter and horizontal layout manager, so a recycled
            // row never keeps another season's episodes.
            val seasonList = ILBA_SeasonList(activity,season.episodes!!)
            holder.rvRowAny.adapter = seasonList
            holder.rvRowAny.layoutManager =LinearLayoutManager(activity,LinearLayoutManager.HORIZONTAL,false)
        } else {
            holder.tvTypeAny.text = ""
            holder.rvRowAny.adapter = null
        }
    }

    /**
     * The views are looked up once per holder, and binds reuse them.
     */
    class ViewHolder(view: View): RecyclerView.ViewHolder(view)
    {
        val tvTypeAny: TextView = view.findViewById(R.id.tvTypeAny)
        val rvRowAny: RecyclerView = view.findViewById(R.id.rvRowAny)
    }
}
