/*
 * Shows a patient's detail entries as label and value rows, each rendered by its type. The
 * constructor copies the given list into a private one, reordering it when a phone entry is
 * present, and nothing changes that list afterwards. Each row's holder picks a display routine
 * from the entry's type. Dates are reformatted from the server format, phone numbers go through
 * PhoneFormatter, and text is shown as is.
 */
package com.synelio.selfschedule.ui.mypatients.adapters

import android.annotation.SuppressLint
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.synelio.selfschedule.R
import com.synelio.selfschedule.data.models.local.DetailItem
import com.synelio.selfschedule.tools.inflate
import com.synelio.selfschedule.tools.serverDateFormat
import com.synelio.selfschedule.tools.PhoneFormatter

import java.text.SimpleDateFormat
import java.util.Locale

class DetailItemAdapter(items: List<DetailItem>) : RecyclerView.Adapter<DetailItemAdapter.ViewHolder>() {

    /**
     * Rows in display order, filled once in init, so getItemCount stays constant.
     */
    private val _items = arrayListOf<DetailItem>()
    override fun getItemCount(): Int = _items.size

    init {

        /*
        * Reorder the items so the phone item comes first,
        * followed by the date items sorted ascending by value and then the text details
        * */
        if (items.any { it.type == DetailItem.Type.Phone.value }){

            /*
            * Add the first item of phone type to the array
            * */
            _items.add(items.first { it.type == DetailItem.Type.Phone.value })

            /*
            * Add Date items to the array
            * */
            _items.addAll(items.filter { it.type == DetailItem.Type.Date.value }.sortedBy { it.value})

            /*
            * Add Text items to the array
            * */
            _items.addAll(items.filter { it.type == DetailItem.Type.Text.value })

        }else{

            // Without a phone entry the list is kept exactly as given, including its order and any
            // other types.
            _items.addAll(items)

        }
    }

    class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView){

        /**
         * Output shows a month abbreviation, day and four-digit year, with month names taken from
         * the device locale.
         */
        private val viewDateFormat = SimpleDateFormat("MMM d, yyyy", Locale.getDefault())
        private val serverDateFormat = serverDateFormat()

        private fun displayDate(item: DetailItem){
            try {
                itemView.findViewById<TextView>(R.id.tvLabel).text = "${item.name}:"
                // The value is cleared before parsing so that a reused row shows an empty value,
                // not a previous row's date, when parsing gives null or throws.
                itemView.findViewById<TextView>(R.id.tvValue).text = ""
                val timestamp = serverDateFormat.parse(item.value) ?: return
                itemView.findViewById<TextView>(R.id.tvValue).text = viewDateFormat.format(timestamp)
            }catch (e: Exception){
                e.printStackTrace()
            }
        }
        private fun displayPhone(item: DetailItem){
            itemView.findViewById<TextView>(R.id.tvLabel).text = "${item.name}:"
            itemView.findViewById<TextView>(R.id.tvValue).text = PhoneFormatter.getPhoneFormatted(item.value)
        }
        private fun displayText(item: DetailItem){
            itemView.findViewById<TextView>(R.id.tvLabel).text = "${item.name}:"
            itemView.findViewById<TextView>(R.id.tvValue).text = item.value
        }
        @SuppressLint("SetTextI18n")
        fun bind(item: DetailItem){

            when (item.type) {
                DetailItem.Type.Date.value -> {
                    displayDate(item)
                }
                DetailItem.Type.Phone.value -> {
                    displayPhone(item)
                }
                DetailItem.Type.Text.value -> {
                    displayText(item)
                }
            }
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(_items[holder.adapterPosition])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(parent.inflate(R.layout.container_detail_item))
    }

}
