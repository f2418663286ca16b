/*
 * Lists Address items in a drop-down, using one layout for both the closed view and each drop-down
 * row, with sub-locality on the first line and locality on the second. The adapter reads and
 * changes the same list that the caller passed in, through add, clear, getCount and getItem.
 * Lookups by text compare against each Address's toString().
 */
package com.synelio.selfschedule.ui.referral.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.synelio.selfschedule.R
import com.synelio.selfschedule.data.models.local.Address

/**
 * The field holds the caller's list reference, so changes the caller makes to that list show up in
 * the count and rows here.
 */
class AddressAdapter(context: Context, private val objects: MutableList<Address>) : ArrayAdapter<Address>(context, R.layout.container_address, objects) {

    /**
     * The drop-down row and the closed view share the same rendering.
     */
    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        return getLayoutView(position, convertView, parent)
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        return getLayoutView(position, convertView, parent)
    }

    /**
     * Null items are dropped instead of being stored.
     */
    override fun add(`object`: Address?) {
        if (`object` != null) {
            objects.add(`object`)
        }
    }

    override fun clear() {
        objects.clear()
    }

    override fun getCount(): Int {
        return objects.size
    }

    /**
     * Indexes the list directly, so a position outside 0 until count throws instead of returning
     * null.
     */
    override fun getItem(position: Int): Address? {
        return objects[position]
    }

    /**
     * Returns the first Address whose toString() equals the text, or null if none does.
     */
    fun getItemByAddress(address: String): Address? {
        return objects.find { it.toString() == address }
    }

    fun contains(currentAddress: String): Boolean {
        return objects.any { it.toString() == currentAddress }
    }

    private fun getLayoutView(position: Int, convertView: View?, parent: ViewGroup): View {
        //region Inflate the layout
        var inflatedLayout = convertView

        if (inflatedLayout == null) {
            // A new row is inflated only when there is no recycled view to reuse.
            inflatedLayout = LayoutInflater.from(context).inflate(R.layout.container_address, parent, false)!!
        }
        //endregion

        //region Display the container (slot position (0 based)) of the view
        getItem(position)?.let {
            inflatedLayout.findViewById<TextView>(R.id.tvFirstRow).text = it.subLocality
            inflatedLayout.findViewById<TextView>(R.id.tvSecondRow).text = it.locality

            // Hide the separator under the last row only; recycled views get it back
            inflatedLayout.findViewById<View>(R.id.separator).visibility = if (position == count - 1) View.GONE else View.VISIBLE
        }

        //endregion

        //region Return the inflated layout
        return inflatedLayout
        //endregion
    }
}
