/*
 * Binds each transaction of one bill to a row showing its bill number, cashier and balance. The
 * list is fixed when the adapter is built; the activity swaps in a whole new adapter rather than
 * changing this one. A missing bill number or cashier shows "-", and a missing balance shows as 0.
 */
package com.garlevio.darmoresidence.ui.account.accountactivity

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garlevio.darmoresidence.R
import com.garlevio.darmoresidence.model.room.TransactionResponse
import java.text.DecimalFormat

/**
 * The transactions of one hotel bill, as DetailAccountBillsActivity.onGetDataTransactions hands them.
 */
class ListTransactionBillAdapter(val listTransaction: ArrayList<TransactionResponse>) :
    RecyclerView.Adapter<ListTransactionBillAdapter.ListViewHolder>() {

    class ListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var txtTransactionBillNo: TextView = itemView.findViewById(R.id.txtTransactionBillNo)
        var txtTransactionCashier: TextView = itemView.findViewById(R.id.txtTransactionCashier)
        var txtTransactionBalance: TextView = itemView.findViewById(R.id.txtTransactionBalance)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ListViewHolder =
        ListViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_transaction_bill, parent, false)
        )

    /**
     * One row per transaction; an empty list shows no rows.
     */
    override fun getItemCount(): Int = listTransaction.size

    override fun onBindViewHolder(holder: ListViewHolder, position: Int) {
        val transaction = listTransaction[position]
        val dec = DecimalFormat("###,###,##0.00")

        holder.txtTransactionBillNo.text = "Bill No: " + (transaction.billNo ?: "-")
        holder.txtTransactionCashier.text = "Cashier: " + (transaction.cashier ?: "-")
        // Unlike the bill header, the balance keeps both decimals: 75000 shows as "Balance: Rp.
        // 75,000.00".
        holder.txtTransactionBalance.text = "Balance: Rp. " + dec.format((transaction.balance ?: 0).toDouble())
    }
}
