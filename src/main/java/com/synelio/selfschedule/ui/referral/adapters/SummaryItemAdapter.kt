/*
 * Shows label and value rows in a RecyclerView and calls onItemClick with a row's item when that
 * row is tapped; the default callback does nothing. The rows come from a private copy that
 * setCurrentList replaces all at once.
 */
package com.synelio.selfschedule.ui.referral.adapters

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.synelio.selfschedule.R
import com.synelio.selfschedule.tools.inflate
import com.synelio.selfschedule.ui.referral.models.SummaryItem

class SummaryItemAdapter(private val onItemClick: (SummaryItem) -> Unit = {}) : RecyclerView.Adapter<SummaryItemAdapter.ViewHolder>() {

    private val _items = ArrayList<SummaryItem>()

    override fun getItemCount() = _items.size

    fun setCurrentList(items: List<SummaryItem>) {
        // Copies the items into its own list, so later changes to the passed list leave the rows
        // alone until the next call. notifyDataSetChanged then rebinds every row.
        _items.clear()
        _items.addAll(items)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: SummaryItemAdapter.ViewHolder, position: Int) {
        holder.bind(_items[holder.adapterPosition])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SummaryItemAdapter.ViewHolder {
        val itemView = parent.inflate(R.layout.container_summary_item)

        return ViewHolder(itemView)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(item: SummaryItem) {
            itemView.apply {
                findViewById<TextView>(R.id.tvLabel).text = item.label
                findViewById<TextView>(R.id.tvValue).text = item.value

                // The listener is set again on each bind, so a recycled row reports the item it
                // now shows.
                setOnClickListener { onItemClick(item) }
            }
        }
    }
}
