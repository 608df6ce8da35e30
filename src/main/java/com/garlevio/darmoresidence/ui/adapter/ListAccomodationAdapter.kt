/*
 * Shows each extra with its name, price, price type and quantity. The quantity lives on the
 * PayloadVoucherResponse object itself: bind turns a null into 0, and the - and + buttons change
 * the object, update the row's text and call saveOrder. saveOrder rewrites "dataRoomOrder" and has
 * DetailPemesananActivity recount the totals. Row taps go to the optional callback; with none set,
 * a tap does nothing.
 */
package com.garlevio.darmoresidence.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.garlevio.darmoresidence.R
import com.garlevio.darmoresidence.model.room.PayloadVoucherResponse
import com.garlevio.darmoresidence.ui.book.room.detail.DetailPemesananActivity

import java.text.DecimalFormat
import java.util.ArrayList

/**
 * The hotel's extras on the booking summary, each with a quantity the guest changes with - and +.
 * Every change writes the whole order to the "dataRoomOrder" preferences (dataSize, and itemId<i>,
 * itemPrice<i>, itemQuantity<i>, itemJenisHarga<i> for each row i) and has
 * DetailPemesananActivity.loadDataOrderRoom() recount the totals from there.
 */
class ListAccomodationAdapter(val listAccomodation: ArrayList<PayloadVoucherResponse>) : RecyclerView.Adapter<ListAccomodationAdapter.ListViewHolder>() {

    /**
     * Nullable, so taps made before setOnItemClickCallback are ignored and never throw.
     */
    private var onItemClickCallback: OnItemClickCallback? = null

    interface OnItemClickCallback {
        fun onItemClicked(dataList: PayloadVoucherResponse)
    }

    fun setOnItemClickCallback(onItemClickCallback: OnItemClickCallback) {
        this.onItemClickCallback = onItemClickCallback
    }

    class ListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var txtNamaEkstra: TextView = itemView.findViewById(R.id.txtNamaEkstra)
        var txtHargaEkstra: TextView = itemView.findViewById(R.id.txtHargaEkstra)
        var txtJenisHarga: TextView = itemView.findViewById(R.id.txtJenisHarga)
        var btnMinusEkstra: TextView = itemView.findViewById(R.id.btnMinusEkstra)
        var txtQtyEkstra: TextView = itemView.findViewById(R.id.txtQtyEkstra)
        var btnPlusEkstra: TextView = itemView.findViewById(R.id.btnPlusEkstra)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ListViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.item_accomodation, parent, false)
        return ListViewHolder(view)
    }

    override fun onBindViewHolder(holder: ListViewHolder, position: Int) {
        val data = listAccomodation[position]
        // Writing 0 back into the model means later reads, and saveOrder, see 0 instead of null.
        if (data.qtyEkstra == null) {
            data.qtyEkstra = 0
        }

        holder.txtNamaEkstra.text = data.namaEkstra
        val harga = DecimalFormat("###,###,##0.00").format((data.harga ?: 0).toDouble())
        // A price of 50000 formats as "50,000.00", loses its last two characters and shows as "Rp.
        // 50,000.-"; a missing price shows as "Rp. 0.-".
        holder.txtHargaEkstra.text = "Rp. ${harga.substring(0, harga.length - 2)}-"
        holder.txtJenisHarga.text = data.jenisHarga
        holder.txtQtyEkstra.text = "${data.qtyEkstra}"

        // The listeners are set again at every bind and look the item up by adapterPosition at tap
        // time, so a recycled row always acts on the item it now shows.
        holder.btnMinusEkstra.setOnClickListener {
            val item = listAccomodation[holder.adapterPosition]
            // Minus stops at 0: at 0 a tap changes nothing and saves nothing.
            if ((item.qtyEkstra ?: 0) > 0) {
                item.qtyEkstra = (item.qtyEkstra ?: 0) - 1
                holder.txtQtyEkstra.text = "${item.qtyEkstra}"
                saveOrder(holder.itemView.context)
            }
        }

        holder.btnPlusEkstra.setOnClickListener {
            val item = listAccomodation[holder.adapterPosition]
            item.qtyEkstra = (item.qtyEkstra ?: 0) + 1
            holder.txtQtyEkstra.text = "${item.qtyEkstra}"
            saveOrder(holder.itemView.context)
        }

        holder.itemView.setOnClickListener {
            onItemClickCallback?.onItemClicked(listAccomodation[holder.adapterPosition])
        }
    }

    override fun getItemCount(): Int {
        return listAccomodation.size
    }

    /**
     * Writes every row with its current quantity (rows at 0 included; loadDataOrderRoom leaves them
     * out of the order) and recounts the summary.
     */
    private fun saveOrder(context: Context) {
        val editor = context.getSharedPreferences("dataRoomOrder", Context.MODE_PRIVATE).edit()
        // clear() first removes every key in the file, so no entry from an earlier write outlasts
        // this one.
        editor.clear()
        editor.putString("dataSize", listAccomodation.size.toString())
        for ((i, item) in listAccomodation.withIndex()) {
            editor.putString("itemId$i", item.idEkstra)
            editor.putString("itemPrice$i", "${item.harga ?: 0}")
            editor.putString("itemQuantity$i", "${item.qtyEkstra ?: 0}")
            editor.putString("itemJenisHarga$i", item.jenisHarga)
        }
        // commit() finishes writing before loadDataOrderRoom runs and reads the new quantities.
        editor.commit()
        DetailPemesananActivity.loadDataOrderRoom()
    }
}
