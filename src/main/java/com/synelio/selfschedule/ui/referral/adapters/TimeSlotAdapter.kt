/*
 * Lists TimeSlot rows whose tint, icon and text colour follow each slot's isSelected flag, and
 * lets the user pick one slot by tapping it. The flag lives on the TimeSlot objects in the
 * caller's list, so the selection state is shared with the caller. A tap clears every selected
 * slot, marks the tapped one, refreshes each changed row and then calls onItemClick. Each
 * refreshed row rebinds and reads its flag again.
 */
package com.synelio.selfschedule.ui.referral.adapters

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.synelio.selfschedule.R
import com.synelio.selfschedule.data.models.local.TimeSlot
import com.synelio.selfschedule.tools.inflate
import com.synelio.selfschedule.tools.setColorFilter

class TimeSlotAdapter(private val timeSlots: List<TimeSlot>, private val onItemClick: (TimeSlot) -> Unit = {}) : RecyclerView.Adapter<TimeSlotAdapter.ViewHolder>() {

    override fun getItemCount() = timeSlots.size

    override fun onBindViewHolder(holder: TimeSlotAdapter.ViewHolder, position: Int) {
        holder.bind(timeSlots[holder.adapterPosition])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TimeSlotAdapter.ViewHolder {
        val itemView = parent.inflate(R.layout.container_time_slot)

        return ViewHolder(itemView)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {


        fun bind(timeSlot: TimeSlot) {
            loadContent(timeSlot)
            setControls(timeSlot)
        }

        private fun loadContent(timeSlot: TimeSlot) {
            itemView.apply {
                // The colour resource chosen from the flag is turned into an actual colour through
                // the row's context.
                val colorOfBackground = ContextCompat.getColor(context, getBackgroundColor(timeSlot.isSelected))
                val iconOfDrawer = getActionIcon(timeSlot.isSelected)
                val colorOfText = ContextCompat.getColor(context, getDescriptionColor(timeSlot.isSelected))

                // Tints the container's existing background through the setColorFilter helper
                // instead of replacing it.
                findViewById<FrameLayout>(R.id.flContainer).background.setColorFilter(colorOfBackground)
                findViewById<ImageView>(R.id.ivCheck).setImageResource(iconOfDrawer)
                findViewById<TextView>(R.id.tvDescription).text = timeSlot.dailyInterval
                findViewById<TextView>(R.id.tvDescription).setTextColor(colorOfText)
            }
        }

        private fun setControls(timeSlot: TimeSlot) {
            itemView.apply {
                // The listener captures the slot bound now and is replaced on the next bind.
                setOnClickListener {
                    // Deselecting runs before the toggle. If the tapped slot was already selected,
                    // it is first cleared to false and then toggled back to true, so a second tap
                    // on it keeps it selected.
                    deselectAllItems()
                    selectCurrentItem(timeSlot)
                    onItemClick(timeSlot)
                }
            }
        }

        private fun deselectAllItems() {
            timeSlots.forEachIndexed { index, timeSlot ->
                if (timeSlot.isSelected) {
                    // This runs only when the flag is true, so the negation always sets it to
                    // false.
                    timeSlot.isSelected = !timeSlot.isSelected
                    notifyItemChanged(index)
                }
            }
        }

        private fun selectCurrentItem(timeSlot: TimeSlot) {
            // This is a toggle, but after deselectAllItems the flag is false, so it ends up true.
            timeSlot.isSelected = !timeSlot.isSelected
            notifyItemChanged(adapterPosition)
        }

        @DrawableRes
        private fun getActionIcon(isSelected: Boolean): Int {
            // A selected slot shows the check icon, and an unselected one shows the grey oval.
            return if (isSelected) R.drawable.ic_blue_check else R.drawable.shape_dark_grey_oval
        }

        @ColorRes
        private fun getBackgroundColor(isSelected: Boolean): Int {
            // A selected row is tinted blue, and an unselected row is tinted
            // light_grey_to_dark_grey.
            return if (isSelected) R.color.blue else R.color.light_grey_to_dark_grey
        }

        @ColorRes
        private fun getDescriptionColor(isSelected: Boolean): Int {
            return if (isSelected) R.color.white_to_white else R.color.black_to_white
        }

    }
}
