/*
 * Lists patients as clickable rows showing the full name, the current sub-status in its own
 * colour, and how long ago that status was set. Callers push a whole new list through
 * setCurrentList, which redraws every row and then reports through onListChanged whether the list
 * is empty. Clicks go to onItemClick, and both callbacks default to doing nothing.
 */
package com.synelio.selfschedule.ui.mypatients.adapters

import android.graphics.Color
import android.text.format.DateUtils
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.synelio.selfschedule.R
import com.synelio.selfschedule.data.models.local.Patient
import com.synelio.selfschedule.tools.color
import com.synelio.selfschedule.tools.inflate
import com.synelio.selfschedule.tools.serverDateFormat

class PatientAdapter : RecyclerView.Adapter<PatientAdapter.ViewHolder>(){

    private var _items = arrayListOf<Patient>()
    override fun getItemCount(): Int = _items.size

    /**
     * Read-only view of the same backing list, so it reflects each later setCurrentList call.
     */
    val items: List<Patient>
        get() = _items

    var onItemClick: ((Patient, Int) -> Unit) = { _, _ ->}
    var onListChanged: ((Boolean) -> Unit) = {}

    fun setCurrentList(patientList: List<Patient>) {
        _items.clear()
        _items.addAll(patientList)
        notifyDataSetChanged()
        onListChanged.invoke(patientList.isEmpty())
    }

    inner class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView){

        private val serverDateFormat = serverDateFormat()

        private fun displayName(item: Patient){
            itemView.findViewById<TextView>(R.id.tvName).text =
                itemView.context.getString(R.string.placeholder_two_strings, item.firstName, item.lastName)
        }
        private fun displayStatus(item: Patient){

            itemView.findViewById<TextView>(R.id.tvStatus).text = item.currentSubStatus?.name

            val color = try {

                // A missing or malformed colour string makes parsing fail, so the status falls
                // back to colorPrimary.
                Color.parseColor(item.currentSubStatus?.color)

            }catch (e: Exception){

                itemView.context.color(R.color.colorPrimary)
            }
            itemView.findViewById<TextView>(R.id.tvStatus).setTextColor(color)
        }
        private fun displayToTimeAgo(item: Patient){
            // Cleared first so a reused row shows no time when the status has no creation date or
            // the date can't be parsed.
            itemView.findViewById<TextView>(R.id.tvTime).text = ""
            item.currentSubStatus?.createdAt?.let {
                try {

                    val timestamp = serverDateFormat.parse(it) ?: return
                    // Relative phrase against the current time at minute resolution; for example,
                    // a status created 90 minutes earlier shows as "1 hour ago".
                    val relativeTime = DateUtils.getRelativeTimeSpanString(timestamp.time, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS)

                    itemView.findViewById<TextView>(R.id.tvTime).text = "$relativeTime"
                }catch (e: Exception){
                    e.printStackTrace()
                }
            }
        }
        fun bind(item: Patient){

            displayName(item)
            displayToTimeAgo(item)
            displayStatus(item)

            itemView.setOnClickListener {

                // The position is read when the click happens, not at bind time, so it matches the
                // row's current place.
                onItemClick.invoke(item, adapterPosition)
            }
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(_items[holder.adapterPosition])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(parent.inflate(R.layout.container_patient))
    }

}
