/*
 * Shows a tappable list of patient filters headed by an "All Patients" row and reports the chosen
 * filters after every tap. The constructor inserts that row at index 0 of the caller's own list,
 * so the list passed in grows by one entry. Tapping the "All" row sets every entry to the opposite
 * of its state, and tapping any other row toggles just that row and recomputes the "All" row from
 * the rest. Each tap then passes onItemClick only the non-ALL entries.
 */
package com.synelio.selfschedule.ui.mypatients.adapters

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.synelio.selfschedule.R
import com.synelio.selfschedule.data.models.local.PatientFilter
import com.synelio.selfschedule.tools.color
import com.synelio.selfschedule.tools.inflate

class PatientFilterAdapter (
    private val _items: ArrayList<PatientFilter>,
    private val onItemClick: (List<PatientFilter>) -> Unit
) : RecyclerView.Adapter<PatientFilterAdapter.ViewHolder>() {

    /**
     * Row 0 must be the "All" entry because the click handler reads and writes _items[0]; with an
     * empty input list, all() returns true, so the row starts selected.
     */
    init {
        // The "all" entry starts selected only when every filter is selected
        _items.add(
            0,
            PatientFilter(
                "All Patients",
                _items.all { it.isSelected },
                PatientFilter.Type.ALL)
        )
    }

    override fun getItemCount(): Int = _items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = _items[holder.adapterPosition]
        holder.bind(item)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(parent.inflate(R.layout.container_checked_text))

    inner class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {

        fun bind(item: PatientFilter) {
            itemView.findViewById<TextView>(R.id.tvText).text = item.filter

            if (item.isSelected) {
                itemView.findViewById<TextView>(R.id.tvText).setTextColor(
                    Color.parseColor("#48B977")
                )
                itemView.findViewById<TextView>(R.id.tvText)
                    .setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check, 0)
            } else {
                itemView.findViewById<TextView>(R.id.tvText).setTextColor(
                    itemView.context.color(R.color.dark_grey_to_light_black)
                )

                itemView.findViewById<TextView>(R.id.tvText)
                    .setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            }

            // Only the last row hides its separator, so the list does not end with a divider.
            if (adapterPosition == _items.lastIndex) {
                itemView.findViewById<View>(R.id.separator).visibility = View.GONE
            } else {
                itemView.findViewById<View>(R.id.separator).visibility = View.VISIBLE
            }

            itemView.setOnClickListener {
                // The "All" row flips to the opposite of its own state, and so does every other
                // row, so the whole list is rebound.
                if (item.type == PatientFilter.Type.ALL) {
                    if (item.isSelected)
                        _items.forEach { it.isSelected = false }
                    else _items.forEach { it.isSelected = true }
                    notifyDataSetChanged()
                } else {
                    item.isSelected = !item.isSelected
                    // For example, with three filters of which two are selected, turning on the
                    // third makes subList(1, 4) all selected, so row 0 becomes selected.
                    _items[0].isSelected = _items.subList(1, _items.size).all { it.isSelected }
                    notifyItemChanged(0)
                    notifyItemChanged(adapterPosition)
                }
                onItemClick(_items.filter { it.type != PatientFilter.Type.ALL })
            }
        }

    }

}
