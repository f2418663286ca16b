/*
 * Shows each patient as a card with the name, a coloured sub-status, a nested list of detail rows,
 * and close and call buttons. Card width is set once per created view from the screen width. Each
 * bind gives the card's inner RecyclerView a fresh DetailItemAdapter over that patient's details.
 * The close and call callbacks are shared by all cards and take no arguments, so they don't say
 * which card was tapped.
 */
package com.synelio.selfschedule.ui.mypatients.adapters

import android.content.res.Resources
import android.graphics.Color
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.synelio.selfschedule.R
import com.synelio.selfschedule.data.models.local.DetailItem
import com.synelio.selfschedule.data.models.local.Patient
import com.synelio.selfschedule.tools.color
import com.synelio.selfschedule.tools.inflate

class PatientDetailsAdapter(private val items: List<Patient>,
                            private val onCloseListener: () -> Unit,
                            private val onCallListener: () -> Unit) : RecyclerView.Adapter<PatientDetailsAdapter.ViewHolder>() {

    /**
     * Width of the physical display in pixels, from system metrics rather than the view's context.
     */
    private val displayWidth = Resources.getSystem().displayMetrics.widthPixels

    // Horizontal space left free around each card
    private val rootMargins = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        70f, Resources.getSystem().displayMetrics
    )

    override fun getItemCount(): Int = items.size

    inner class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView){

        private fun displayPatientDetails(details: List<DetailItem>){

            // A new adapter and layout manager are made on every bind, so a reused card never
            // keeps the previous patient's details.
            val adapter = DetailItemAdapter(details)
            val layoutManager = LinearLayoutManager(itemView.context)

            itemView.findViewById<RecyclerView>(R.id.rvDetails).layoutManager = layoutManager
            itemView.findViewById<RecyclerView>(R.id.rvDetails).adapter = adapter
        }
        private fun displayStatus(item: Patient){

            itemView.findViewById<TextView>(R.id.tvSubStatus).text = item.currentSubStatus?.name

            val color = try {

                // Falls back to colorPrimary when the colour string is missing or malformed.
                Color.parseColor(item.currentSubStatus?.color)

            }catch (e: Exception){

                itemView.context.color(R.color.colorPrimary)
            }
            itemView.findViewById<TextView>(R.id.tvSubStatus).setTextColor(color)
        }
        private fun setControls(){

            itemView.findViewById<AppCompatImageView>(R.id.ivClose).setOnClickListener {
                onCloseListener.invoke()
            }
            itemView.findViewById<Button>(R.id.btCall).setOnClickListener {
                onCallListener.invoke()
            }
        }
        fun bind(item: Patient){

            itemView.findViewById<TextView>(R.id.tvName).text =
                itemView.context.getString(R.string.placeholder_two_strings, item.firstName, item.lastName)

            displayStatus(item)
            displayPatientDetails(item.details)
            // Listeners are set again on each bind and replace the earlier ones on the same views.
            setControls()
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        holder.bind(items[holder.adapterPosition])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = parent.inflate(R.layout.container_patient_details)
        val root = view.findViewById<CardView>(R.id.llRoot)
        val layoutParams = root.layoutParams
        // Card width in pixels is the screen width minus 70dp; on a 1080-pixel-wide screen at
        // density 3 that is 1080 - 210 = 870.
        layoutParams.width = ((displayWidth - rootMargins).toInt())
        root.layoutParams = layoutParams
        return ViewHolder(view)
    }

}
