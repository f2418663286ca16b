/*
 * Shows a fixed list of patient categories as cards. Each card has the category count as its value
 * and the status name as its label, and is tinted with the status color. One layout is chosen for
 * every row by the ViewType given at construction. Tapping a card passes its PatientCategory to
 * onItemClick, which does nothing by default.
 */
package com.synelio.selfschedule.ui.home.adapters

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.synelio.selfschedule.R
import com.synelio.selfschedule.data.models.local.PatientCategory
import com.synelio.selfschedule.tools.color
import com.synelio.selfschedule.tools.inflate

class PatientCategoryAdapter(
    private val items: List<PatientCategory>,
    private val viewType: ViewType,
    private val onItemClick: (PatientCategory) -> Unit = {}
) : RecyclerView.Adapter<PatientCategoryAdapter.ViewHolder>() {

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
        // The layout comes from the constructor's viewType, not the Int parameter, so every row of
        // one adapter uses the same layout.
        return when (this.viewType) {
            ViewType.CAROUSEL -> ViewHolder(parent.inflate(R.layout.container_card_label_and_value))
            ViewType.LIST -> ViewHolder(parent.inflate(R.layout.container_card_label_and_value_with_arrow))
        }
    }

    inner class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {


        fun bind(item: PatientCategory) {
            itemView.findViewById<TextView>(R.id.tvValue).text = item.count.toString()
            // A null status leaves the label text null, which a TextView shows as empty.
            itemView.findViewById<TextView>(R.id.tvLabel).text = item.status?.name

            // Any exception from parsing, such as a null or malformed status color, falls back to
            // the app's colorPrimary.
            val color = try {
                Color.parseColor(item.status?.color)
            } catch (e: Exception) {
                itemView.context.color(R.color.colorPrimary)
            }

            itemView.findViewById<CardView>(R.id.cvContainer).setCardBackgroundColor(color)

            itemView.setOnClickListener {
                onItemClick.invoke(item)
            }
        }
    }

    enum class ViewType {
        CAROUSEL, LIST
    }
}
