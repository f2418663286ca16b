/*
 * Displays a fixed list of videos as cards, each showing its type's label and drawable, and
 * forwards a tapped card's Video to onItemClick. Items are looked up by the holder's adapter
 * position when a row is bound.
 */
package com.synelio.selfschedule.ui.home.adapters

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.synelio.selfschedule.R
import com.synelio.selfschedule.data.models.local.Video
import com.synelio.selfschedule.tools.inflate

class VideoAdapter(
    private val items: List<Video>,
    private val onItemClick: (Video) -> Unit
) : RecyclerView.Adapter<VideoAdapter.ViewHolder>() {

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(
        holder: ViewHolder,
        position: Int
    ) {
        holder.bind(items[holder.adapterPosition])
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ViewHolder {
        return ViewHolder(parent.inflate(R.layout.container_card_video))
    }

    inner class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {

        fun bind(item: Video) {
            itemView.findViewById<TextView>(R.id.tvLanguage).text = item.type.label
            itemView.findViewById<ImageView>(R.id.ivImage)
                .setImageResource(item.type.drawable)

            // Each bind replaces the listener left by the row's previous item, so a recycled card
            // reports the video it now shows.
            itemView.setOnClickListener {
                onItemClick.invoke(item)
            }
        }
    }
}
