/*
 * Shows a fixed list of notifications as RecyclerView rows, with title, message, a read/unread
 * look and a relative time. Each ViewHolder looks up its child views by id on every bind. It
 * passes the tapped item to the onItemClick callback. Each holder parses timestamps with its own
 * server-format parser.
 */
package com.synelio.selfschedule.ui.notifications

import android.text.format.DateUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.synelio.selfschedule.R
import com.synelio.selfschedule.data.models.local.Notification
import com.synelio.selfschedule.tools.convertDpToPixel
import com.synelio.selfschedule.tools.inflate
import com.synelio.selfschedule.tools.serverDateFormat

class NotificationAdapter(
    private val items: List<Notification>,
    private val onItemClick: (Notification) -> Unit = {}
) :
    RecyclerView.Adapter<NotificationAdapter.ViewHolder>() {
    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(items[holder.adapterPosition])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(parent.inflate(R.layout.container_notification))

    inner class ViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        // Each holder makes this parser once and reuses it for every item it binds.
        private val serverDateFormat = serverDateFormat()

        @Suppress("DEPRECATION")
        private fun displayToTimeAgo(item: Notification) {
            // The time is cleared first so a recycled row doesn't keep the last item's text when
            // the timestamp is null, parse returns null, or parsing throws.
            itemView.findViewById<TextView>(R.id.tvTime).text = ""
            item.timestamp?.let {
                try {
                    val date = serverDateFormat.parse(it) ?: return
                    // Minute resolution, so a timestamp 3 minutes before now gives a relative "3
                    // minutes ago" style string instead of seconds.
                    val timeAgo = DateUtils.getRelativeTimeSpanString(
                        date.time,
                        System.currentTimeMillis(),
                        DateUtils.MINUTE_IN_MILLIS
                    )
                    itemView.findViewById<TextView>(R.id.tvTime).text = timeAgo.toString()

                } catch (e: Exception) {
                    // Failures are only logged, and the time field stays empty.
                    e.printStackTrace()
                }
            }
        }

        fun bind(item: Notification) {
            itemView.findViewById<ImageView>(R.id.ivUnreadNotification).apply {
                // The marker's elevation is set to 5dp, converted to pixels for this device.
                ViewCompat.setTranslationZ(this, itemView.context.convertDpToPixel(5f))
            }
            itemView.findViewById<TextView>(R.id.tvTitle).text = item.title
            itemView.findViewById<TextView>(R.id.tvMessage).text = item.message

            // Both branches set visibility and background, because a recycled row would otherwise
            // keep the state of the item it showed before.
            if (item.seen) {
                itemView.findViewById<ImageView>(R.id.ivUnreadNotification).visibility = View.GONE
                itemView.findViewById<RelativeLayout>(R.id.rlContainer)
                    .setBackgroundResource(R.color.white_to_black)
            } else {
                itemView.findViewById<ImageView>(R.id.ivUnreadNotification).visibility =
                    View.VISIBLE
                itemView.findViewById<RelativeLayout>(R.id.rlContainer)
                    .setBackgroundResource(R.color.light_grey_to_dark_grey)
            }

            // The listener is replaced on each bind, so a tap always reports the item now shown in
            // this row.
            itemView.setOnClickListener {
                onItemClick.invoke(item)
            }
            displayToTimeAgo(item)
        }
    }
}
