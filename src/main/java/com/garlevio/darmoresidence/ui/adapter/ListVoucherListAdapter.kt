/*
 * Binds the discounts applied to a room price, one per row with its name, code and amount. A
 * tapped row's discount goes to an optional callback, found by the row's position at tap time.
 */
package com.garlevio.darmoresidence.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.garlevio.darmoresidence.R
import com.garlevio.darmoresidence.model.room.DiscListResponse

import java.text.DecimalFormat
import java.util.ArrayList

/**
 * Discounts applied to the room detail price: each row shows the discount's name, code and amount.
 */
class ListVoucherListAdapter(val listVoucher: ArrayList<DiscListResponse>) : RecyclerView.Adapter<ListVoucherListAdapter.ListViewHolder>() {

    private var onItemClickCallback: OnItemClickCallback? = null

    interface OnItemClickCallback {
        fun onItemClicked(data: DiscListResponse)
    }

    fun setOnItemClickCallback(onItemClickCallback: OnItemClickCallback) {
        this.onItemClickCallback = onItemClickCallback
    }

    class ListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var txtDiscName: TextView = itemView.findViewById(R.id.txtDiscName)
        var txtDiscCode: TextView = itemView.findViewById(R.id.txtDiscCode)
        var txtDiscount: TextView = itemView.findViewById(R.id.txtDiscount)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ListViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.item_voucher_list, parent, false)
        return ListViewHolder(view)
    }

    override fun onBindViewHolder(holder: ListViewHolder, position: Int) {
        val data = listVoucher[position]
        holder.txtDiscName.text = data.discName
        holder.txtDiscCode.text = data.discCode

        // The amount is formatted as in ListSummaryChargeAdapter: 50000 becomes "- Rp. 50,000.-"
        // in an English locale, and a missing discount shows "- Rp. 0.-".
        val formatted = DecimalFormat("###,###,##0.00").format((data.discount ?: 0).toDouble())
        holder.txtDiscount.text = "- Rp. ${formatted.substring(0, formatted.length - 2)}-"

        holder.itemView.setOnClickListener {
            onItemClickCallback?.onItemClicked(listVoucher[holder.adapterPosition])
        }
    }

    override fun getItemCount(): Int {
        return listVoucher.size
    }
}
