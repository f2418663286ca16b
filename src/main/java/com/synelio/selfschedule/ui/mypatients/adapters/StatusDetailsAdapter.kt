/*
 * Lists patients grouped by status as one flat list, where each category adds a String header
 * followed by its Patient entries. getItemViewType picks the header or patient layout by checking
 * whether the entry is a String. currentList exposes only the Patient entries, and patient clicks
 * report an index in that list rather than an adapter position. updateCurrentList rebuilds the
 * flat list, refreshes every row and then calls onListChanged, while the constructor builds the
 * same list without calling onListChanged.
 */
package com.synelio.selfschedule.ui.mypatients.adapters

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.synelio.selfschedule.R
import com.synelio.selfschedule.data.models.local.Patient
import com.synelio.selfschedule.data.models.local.PatientCategory
import com.synelio.selfschedule.tools.color
import com.synelio.selfschedule.tools.inflate

class StatusDetailsAdapter(categories: List<PatientCategory> = emptyList()) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    enum class ViewHolderType {
        HEADER,
        PATIENT
    }

    /**
     * Holds mixed entries: categories A with patients p1 and p2 and B with p3 give [nameA, p1, p2,
     * nameB, p3].
     */
    private val items = arrayListOf<Any>()

    val currentList: List<Patient>
        get() = items.filterIsInstance<Patient>()

    var onPatientClick: (patientAdapterPosition: Int) -> Unit = {}
    /**
     * Called only from updateCurrentList, not after the constructor fills the list.
     */
    var onListChanged: (isEmpty: Boolean) -> Unit = {}

    init {
        // A category adds a header even when it has no patients, and a null status gives an empty
        // header string.
        for (category in categories) {
            items.add(category.status?.name ?: "")
            items.addAll(category.patients)
        }
    }

    override fun getItemCount() = items.size

    override fun getItemViewType(position: Int): Int {
        return if (items[position] is String)
            ViewHolderType.HEADER.ordinal
        else ViewHolderType.PATIENT.ordinal
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is HeaderViewHolder) {
            (items[holder.adapterPosition] as? String)?.let {
                holder.bind(it)
            }
        } else if (holder is PatientViewHolder) {
            (items[holder.adapterPosition] as? Patient)?.let {
                holder.bind(it)
            }
        }
    }

    /**
     * An unknown view type falls back to a header row.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            ViewHolderType.HEADER.ordinal -> HeaderViewHolder(
                parent.inflate(R.layout.container_header)
            )
            ViewHolderType.PATIENT.ordinal -> PatientViewHolder(
                parent.inflate(R.layout.container_patient)
            )
            else -> HeaderViewHolder(parent.inflate(R.layout.container_header))
        }
    }

    fun updateCurrentList(categories: List<PatientCategory>) {
        items.clear()

        for (category in categories) {
            items.add(category.status?.name ?: "")
            items.addAll(category.patients)
        }

        notifyDataSetChanged()

        // Because each category adds a header, the list is empty only when no categories were
        // passed.
        onListChanged(items.isEmpty())
    }

    inner class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(item: String) {
            itemView.findViewById<TextView>(R.id.tvHeader).text = item
        }

    }

    inner class PatientViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(item: Patient) {
            itemView.findViewById<TextView>(R.id.tvName).text =
                itemView.context.getString(R.string.placeholder_two_strings,
                    item.firstName, item.lastName)

            itemView.findViewById<TextView>(R.id.tvStatus).text =
                item.currentSubStatus?.name

            // When parseColor throws, for example on a malformed color string, the primary color
            // is used instead.
            val statusColor = try {
                Color.parseColor(item.currentSubStatus?.color)
            } catch (e: Exception) {
                itemView.context.color(R.color.colorPrimary)
            }

            itemView.findViewById<TextView>(R.id.tvStatus)
                .setTextColor(statusColor)

            itemView.setOnClickListener {
                // In the example list, p3 reports index 2 even though its adapter position is 4.
                onPatientClick(currentList.indexOf(item))
            }
        }

    }

}
