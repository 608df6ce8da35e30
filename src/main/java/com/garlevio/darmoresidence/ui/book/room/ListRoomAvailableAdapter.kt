/*
 * Binds each RoomAvailableResponse to an item_room_data row and passes row clicks to a registered
 * callback. For each row, onBindViewHolder formats the prices, shows the stock, and splits the
 * room text into a name and a price. It also loads the image and sets which promo layouts are
 * visible. The visibility set from discCode comes first, and the typeDisc night branch later
 * overrides it, so the order of the two blocks decides what shows. setOnItemClickCallback must be
 * called before any row is clicked, because the listener reads the lateinit callback at click
 * time.
 */
package com.garlevio.darmoresidence.ui.book.room

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.garlevio.darmoresidence.R
import com.garlevio.darmoresidence.model.room.RoomAvailableResponse

import java.text.DecimalFormat
import java.util.ArrayList

class ListRoomAvailableAdapter(val listRoomAvailable: ArrayList<RoomAvailableResponse>) : RecyclerView.Adapter<ListRoomAvailableAdapter.ListViewHolder>() {

    /**
     * This callback is read only inside the click listener, so a click before
     * setOnItemClickCallback throws UninitializedPropertyAccessException.
     */
    private lateinit var onItemClickCallback: OnItemClickCallback
    private lateinit var context: Context

    interface OnItemClickCallback {
        fun onItemClicked(data: RoomAvailableResponse?)
    }

    /**
     * The view lookups run once per inflated row, and later binds reuse the cached references.
     */
    class ListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var txtPriceRoom: TextView = itemView.findViewById(R.id.txtPriceRoom)
        var txtBigSale: TextView = itemView.findViewById(R.id.txtBigSale)
        var txtPriceNormal: TextView = itemView.findViewById(R.id.txtPriceNormal)
        var txtPriceDiscount: TextView = itemView.findViewById(R.id.txtPriceDiscount)
        var txtPriceDiscount2: TextView = itemView.findViewById(R.id.txtPriceDiscount2)
        var txtPriceDiscount3: TextView = itemView.findViewById(R.id.txtPriceDiscount3)
        var txtUpTo: TextView = itemView.findViewById(R.id.txtUpTo)
        var txtOFF: TextView = itemView.findViewById(R.id.txtOFF)
        var txtRoomName: TextView = itemView.findViewById(R.id.txtRoomName)
        var rlBigSale: RelativeLayout = itemView.findViewById(R.id.rlBigSale)
        var txtStockRoom: TextView = itemView.findViewById((R.id.txtStockRoom))
        var rlBackgroundRoomImage: ImageView = itemView.findViewById(R.id.rlBackgroundRoomImage)
        var rlNoPromo: RelativeLayout = itemView.findViewById(R.id.rlNoPromo)
        var rlPromo: RelativeLayout = itemView.findViewById(R.id.rlPromo)
        var rlBigSalePercantage: RelativeLayout = itemView.findViewById(R.id.rlBigSalePercantage)
        var rlPromoNight: RelativeLayout = itemView.findViewById(R.id.rlPromoNight)


    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ListViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only so the layout params are resolved.
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.item_room_data, parent, false)
        return ListViewHolder(view)
    }

    override fun onBindViewHolder(holder: ListViewHolder, position: Int) {
        val data = listRoomAvailable[position]
        val originalPrice = setCurrencyFormat("${data.price}")
        val discountPrice = setCurrencyFormat("${data.priceAfterDisc}")

        holder.txtStockRoom.text = "${data.stock} Room Left"


        holder.txtBigSale.text = data.typeDisc
        // This drops the last two characters of the formatted value. In an English locale, 1500000
        // becomes "1,500,000.00", then "1,500,000.", and the row shows "Rp. 1,500,000.-".
        holder.txtPriceNormal.text = "Rp. ${originalPrice?.substring(0, originalPrice.length - 2)}-"
        holder.txtPriceDiscount2.text = "Rp. ${originalPrice?.substring(0, originalPrice.length - 2)}-"
        holder.txtPriceDiscount3.text = "Rp. ${originalPrice?.substring(0, originalPrice.length - 2)}-"
        holder.txtPriceDiscount.text = "Rp. ${discountPrice?.substring(0, discountPrice.length - 2)}-"



        // Calling toString lets a Boolean true or the string "true" both match, and the !! throws
        // if bigSale is null.
        if (data.bigSale!!.toString() == "true"){
            holder.rlBigSale.visibility = View.VISIBLE
        }else{
            holder.rlBigSale.visibility = View.GONE
        }

        if (data.discCode.equals("-")){
            holder.rlPromo.visibility = View.GONE
            holder.rlNoPromo.visibility = View.VISIBLE
            holder.rlBigSalePercantage.visibility = View.GONE
            holder.rlPromoNight.visibility = View.GONE
        }else{
            holder.rlPromo.visibility = View.VISIBLE
            holder.rlNoPromo.visibility = View.GONE
            holder.rlBigSalePercantage.visibility = View.VISIBLE
            holder.rlPromoNight.visibility = View.GONE
        }
        // Room text is split around "-" into the room name and its price
        val roomLength       = data.room?.length
        val hyphenIndex      = data.room?.indexOf("-")

        // This expects text shaped like "Name - Price". For "Deluxe - 500000", the hyphen is at
        // index 7, the price is substring(9) = "500000", and the name on the next line is
        // substring(0, 6) = "Deluxe".
        holder.txtPriceRoom.text        = if(roomLength != null && hyphenIndex != null ) data.room?.substring(hyphenIndex + 2, roomLength)   else null
        holder.txtRoomName.text         = (hyphenIndex?.minus(1))?.let { data.room?.substring(0, it) }

        // Glide scales the image to fit inside the ImageView, and loading into a recycled view
        // replaces that view's earlier request.
        Glide.with(holder.itemView.context)
            .load(data.image)
            .fitCenter()
            .into(holder.rlBackgroundRoomImage)

        // "Rp" is checked first. A type holding both "Rp" and "Night" is shown as SALE. Any other
        // type (a percentage) gets the layout's own labels back, since a recycled row may still
        // hold another branch's texts.
        if (data.typeDisc!!.contains("Rp")) {
            holder.txtOFF.text = ""
            holder.txtUpTo.text = ""
            holder.txtBigSale.text = "SALE"
        } else if (data.typeDisc!!.contains("Nights") || data.typeDisc!!.contains("Night")) {
            // disc must parse as an Int. For example, "2" gives "Nights" and "1" gives "Night".
            if (data.disc!!.toInt() > 1) {
                holder.txtOFF.text = "Nights"
            } else {
                holder.txtOFF.text = "Night"
            }
            holder.txtUpTo.text = "FREE"
            holder.txtBigSale.text = data.disc
            // These lines override the visibility set from discCode above, so a night promo shows
            // only rlPromoNight.
            holder.rlPromo.visibility = View.GONE
            holder.rlNoPromo.visibility = View.GONE
            holder.rlPromoNight.visibility = View.VISIBLE
        } else {
            holder.txtOFF.setText(R.string.room_off)
            holder.txtUpTo.setText(R.string.room_up_to)
        }

        holder.itemView.setOnClickListener{
            // adapterPosition is read when the click happens rather than captured at bind time, so
            // the item matches the row's current position.
            onItemClickCallback.onItemClicked(listRoomAvailable[holder.adapterPosition])
        }
    }


    fun setOnItemClickCallback(onItemClickCallback: OnItemClickCallback) {
        this.onItemClickCallback = onItemClickCallback
    }

    override fun getItemCount(): Int {
        return listRoomAvailable.size
    }



    fun setCurrencyFormat(amount: String): String? {
        // The pattern groups the digits and always prints two decimals; onBindViewHolder removes
        // the last two characters of the result. For example, 250000 becomes "250,000.00" in an
        // English locale.
        val formatter = DecimalFormat("###,###,##0.00")
        return formatter.format(amount.toDouble())
    }

}
