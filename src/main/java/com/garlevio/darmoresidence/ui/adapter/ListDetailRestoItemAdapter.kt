/*
 * Displays the restaurant cart items as rows whose "+" and "-" buttons edit the quantity stored in
 * SharedPreferences. onBindViewHolder fills a row from listItems and wires both buttons to
 * changeQuantity. changeQuantity reads the row's current position and rejects a drop below 0. It
 * then looks the item up across the cart files in writeQuantity and updates the in-memory item
 * only after a successful write. Last, it notifies the registered callback and redraws. listItems
 * is shared with the caller, which may rebuild it inside the callback, so the redraw must come
 * after the callback.
 */
package com.garlevio.darmoresidence.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.garlevio.darmoresidence.R
import com.garlevio.darmoresidence.model.detailresto.ItemDetailRestoResponse
import java.text.DecimalFormat

/**
 * Rows of the restaurant order summary (DetailOrderRestaurantActivity). Each row shows an item of
 * the cart with its quantity; "+" and "-" change the quantity in the cart itself, the
 * SharedPreferences file "dataRestoOrder<i>" that holds the item (key "itemQuantity<k>"), and then
 * report the changed item through OnItemClickCallback so the caller recomputes its totals. A
 * quantity never goes below 0; an item at 0 stays in the cart file and the caller hides it.
 */
class ListDetailRestoItemAdapter(val listItems: ArrayList<ItemDetailRestoResponse>) :
    RecyclerView.Adapter<ListDetailRestoItemAdapter.ListViewHolder>() {

    /**
     * Null until setOnItemClickCallback is called; quantities still change and are saved without
     * it, but nothing is reported.
     */
    private var onItemClickCallback: OnItemClickCallback? = null

    fun setOnItemClickCallback(onItemClickCallback: OnItemClickCallback) {
        this.onItemClickCallback = onItemClickCallback
    }

    class ListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var imgItem: ImageView = itemView.findViewById(R.id.imgItem)
        var txtItemName: TextView = itemView.findViewById(R.id.txtItemName)
        var txtItemNote: TextView = itemView.findViewById(R.id.txtItemNote)
        var txtItemPrice: TextView = itemView.findViewById(R.id.txtItemPrice)
        var txtItemQuantity: TextView = itemView.findViewById(R.id.txtItemQuantity)
        var btnMinus: TextView = itemView.findViewById(R.id.btnMinus)
        var btnPlus: TextView = itemView.findViewById(R.id.btnPlus)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ListViewHolder =
        ListViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_detail_resto_item, parent, false)
        )

    override fun getItemCount(): Int = listItems.size

    override fun onBindViewHolder(holder: ListViewHolder, position: Int) {
        val item = listItems[position]
        val price = item.price ?: 0
        val quantity = item.quantity ?: 0

        holder.txtItemName.text = item.name
        // Specifications and modifiers are joined, and null, empty and "-" values are dropped.
        // "Less sugar" with "-" gives "Less sugar", and two dropped values hide the note row.
        val notes = listOf(item.specifications, item.modifiers)
            .filter { !it.isNullOrEmpty() && it != "-" }
        holder.txtItemNote.text = notes.joinToString(", ")
        holder.txtItemNote.visibility = if (notes.isEmpty()) View.GONE else View.VISIBLE
        // The price shown is the line total. For price 15000 and quantity 2, 30000 is formatted
        // with the default locale's separators ("30,000.00" in an English locale) and the last
        // three characters are cut, giving "Rp. 30,000".
        val priceText = setCurrencyFormat((price * quantity).toString())
        holder.txtItemPrice.text = "Rp. " + priceText.substring(0, priceText.length - 3)
        holder.txtItemQuantity.text = quantity.toString()

        // A missing photo, or the "-" value, skips the Glide request.
        if (!item.photos.isNullOrEmpty() && item.photos != "-") {
            Glide.with(holder.itemView.context)
                .load(item.photos)
                .centerCrop()
                .into(holder.imgItem)
        }

        // The holder, not position, is passed so that the click reads where the row is at click
        // time.
        holder.btnPlus.setOnClickListener {
            changeQuantity(holder, 1)
        }
        holder.btnMinus.setOnClickListener {
            changeQuantity(holder, -1)
        }
    }

    /**
     * Adds delta to the quantity of the row's item, writes it back to the cart file and reports it.
     * The caller rebuilds listItems in the callback (a row at 0 leaves the list), so the whole list
     * is redrawn afterwards.
     */
    private fun changeQuantity(holder: ListViewHolder, delta: Int) {
        val position = holder.adapterPosition
        // A row being removed reports NO_POSITION, and a position may be past the end once the
        // caller shrinks listItems; either way the click is dropped.
        if (position == RecyclerView.NO_POSITION || position >= listItems.size) return
        val item = listItems[position]
        val newQuantity = (item.quantity ?: 0) + delta
        // At quantity 0, "-" gives -1, so nothing is written or reported.
        if (newQuantity < 0) return

        // The file is written before the in-memory item, so both stay the same when the item is
        // not found in the cart.
        if (!writeQuantity(holder.itemView.context, item, newQuantity)) return
        item.quantity = newQuantity

        onItemClickCallback?.onItemClicked(item)
        notifyDataSetChanged()
    }

    /**
     * Finds the item in the cart ("dataCartOrder"/"dataSizeCart" restaurant files
     * "dataRestoOrder<i>", each with "dataSize" items keyed "itemId<k>", "itemIndex<k>") and stores
     * its new quantity. Returns false when the item is not in the cart.
     */
    private fun writeQuantity(context: Context, item: ItemDetailRestoResponse, quantity: Int): Boolean {
        val totalSizeCart = context.getSharedPreferences("dataCartOrder", Context.MODE_PRIVATE)
            .getString("dataSizeCart", "1")!!.toInt()
        for (i in 0..totalSizeCart) {
            val spResto = context.getSharedPreferences("dataRestoOrder" + i, Context.MODE_PRIVATE)
            val dataSize = spResto.getString("dataSize", "0")!!.toInt()
            for (k in 0 until dataSize) {
                // All three of id, index and price must match, so the same dish with another index
                // or price is a separate cart entry, and an item with no price never matches.
                // Stored values are strings, so the index is compared as text and the stored price
                // is parsed back to Int.
                if (spResto.getString("itemId" + k, "") == item.id &&
                    spResto.getString("itemIndex" + k, "") == item.index?.toString() &&
                    spResto.getString("itemPrice" + k, "0")!!.toInt() == item.price
                ) {
                    // commit() so that the caller's recomputation in the callback reads the new value.
                    spResto.edit().putString("itemQuantity" + k, quantity.toString()).commit()
                    return true
                }
            }
        }
        return false
    }

    fun setCurrencyFormat(amount: String): String {
        val formatter = DecimalFormat("###,###,##0.00")
        // amount must parse as a number; "30000" gives "30,000.00" in an English locale.
        return formatter.format(amount.toDouble())
    }

    interface OnItemClickCallback {
        fun onItemClicked(item: ItemDetailRestoResponse?)
    }
}
