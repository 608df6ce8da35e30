/*
 * Binds the fragment's list by reference. NotificationListFragment clears and refills that same
 * ArrayList and then calls notifyDataSetChanged, so the adapter keeps no copy of its own.
 */
package com.garlevio.darmoresidence.ui.notification

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garlevio.darmoresidence.R
import com.garlevio.darmoresidence.model.notification.NotificationResponse

/**
 * Rows of a notification page: title, text and date of each item, in list order.
 */
class ListNotificationAdapter(private val list: ArrayList<NotificationResponse>) :
    RecyclerView.Adapter<ListNotificationAdapter.ListViewHolder>() {

    /**
     * Looks up the three text views once per inflated row, so binding only has to set text.
     */
    class ListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val txtTitle: TextView = itemView.findViewById(R.id.txtNotificationTitle)
        val txtBody: TextView = itemView.findViewById(R.id.txtNotificationBody)
        val txtDate: TextView = itemView.findViewById(R.id.txtNotificationDate)
    }

    /**
     * attachToRoot is false because RecyclerView adds the row to the parent itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ListViewHolder =
        ListViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_notification, parent, false)
        )

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: ListViewHolder, position: Int) {
        val item = list[position]
        // A null field shows as empty text rather than "null", so a recycled row never keeps an
        // old value.
        holder.txtTitle.text = item.title ?: ""
        holder.txtBody.text = item.message ?: ""
        holder.txtDate.text = item.date ?: ""
    }
}
