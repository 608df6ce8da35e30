/*
 * Binds one row per night of a stay, with the date and the price paid. When a discount changes the
 * price, the price before the discount is shown struck through. A tap reports the row's entry to
 * an optional callback, and both prices go through setCurrencyFormat.
 */
package com.garlevio.darmoresidence.ui.adapter

import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.garlevio.darmoresidence.R
import com.garlevio.darmoresidence.model.room.SummaryOfChargesResponse

import java.text.DecimalFormat
import java.util.ArrayList

/**
 * Summary of charges on the room detail screen: one row per night with its date and price. When a
 * discount lowers the night's price, the price before the discount is shown struck through.
 */
class ListSummaryChargeAdapter(val listSummary: ArrayList<SummaryOfChargesResponse>) : RecyclerView.Adapter<ListSummaryChargeAdapter.ListViewHolder>() {

    private var onItemClickCallback: OnItemClickCallback? = null

    interface OnItemClickCallback {
        fun onItemClicked(data: SummaryOfChargesResponse)
    }

    fun setOnItemClickCallback(onItemClickCallback: OnItemClickCallback) {
        this.onItemClickCallback = onItemClickCallback
    }

    class ListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var txtDateCharge: TextView = itemView.findViewById(R.id.txtDateCharge)
        var txtPriceNormalCharge: TextView = itemView.findViewById(R.id.txtPriceNormalCharge)
        var txtPriceCharge: TextView = itemView.findViewById(R.id.txtPriceCharge)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ListViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.item_summary_charge, parent, false)
        return ListViewHolder(view)
    }

    override fun onBindViewHolder(holder: ListViewHolder, position: Int) {
        val data = listSummary[position]
        val price = data.price ?: 0
        // A missing discounted price falls back to the normal price, so that row shows no
        // strike-through; a missing price counts as 0.
        val priceAfterDisc = data.priceAfterDisc ?: price

        holder.txtDateCharge.text = data.date
        holder.txtPriceCharge.text = setCurrencyFormat(priceAfterDisc)

        // For price 500000 and priceAfterDisc 450000, the row shows "Rp. 450,000.-" with "Rp.
        // 500,000.-" struck through (English locale).
        if (priceAfterDisc != price) {
            holder.txtPriceNormalCharge.text = setCurrencyFormat(price)
            // OR-ing adds the strike-through while keeping the view's other paint flags.
            holder.txtPriceNormalCharge.paintFlags =
                holder.txtPriceNormalCharge.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            holder.txtPriceNormalCharge.visibility = View.VISIBLE
        } else {
            // Rows are recycled, so a row bound earlier with a discount must have its struck price
            // hidden again here.
            holder.txtPriceNormalCharge.visibility = View.GONE
        }

        holder.itemView.setOnClickListener {
            onItemClickCallback?.onItemClicked(listSummary[holder.adapterPosition])
        }
    }

    override fun getItemCount(): Int {
        return listSummary.size
    }

    /**
     * "Rp. 1,500,000.-": the two decimals are cut as in the room screens.
     */
    fun setCurrencyFormat(amount: Int): String {
        val formatted = DecimalFormat("###,###,##0.00").format(amount.toDouble())
        // Cutting two characters keeps the decimal separator, and the appended "-" follows it.
        return "Rp. ${formatted.substring(0, formatted.length - 2)}-"
    }
}
