/*
 * Shows one promotion per row: its title, its period as start, " sd ", end, and its image loaded
 * by Glide. Each bind also sets the row's tap listener, which reports the tapped promotion to the
 * callback the owning screen registered. The list passed in is stored, not copied, so the owner's
 * in-place changes show once the rows are bound again.
 */
package com.garlevio.darmoresidence.ui.account.promotion

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.garlevio.darmoresidence.R
import com.garlevio.darmoresidence.model.promotion.PromotionResponse

/**
 * The promotions of PromotionActivity; a tapped row is reported through OnItemClickCallback.
 */
class ListPromotionAdapter(val listPromotion: ArrayList<PromotionResponse>) :
    RecyclerView.Adapter<ListPromotionAdapter.ListViewHolder>() {

    /**
     * setOnItemClickCallback must run before any row is tapped; a tap before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var onItemClickCallback: OnItemClickCallback

    fun setOnItemClickCallback(onItemClickCallback: OnItemClickCallback) {
        this.onItemClickCallback = onItemClickCallback
    }

    class ListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var imgPromotion: ImageView = itemView.findViewById(R.id.imgPromotion)
        var txtPromotionTitle: TextView = itemView.findViewById(R.id.txtPromotionTitle)
        var txtPromotionPeriod: TextView = itemView.findViewById(R.id.txtPromotionPeriod)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ListViewHolder =
        ListViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_promotion, parent, false)
        )

    override fun getItemCount(): Int = listPromotion.size

    override fun onBindViewHolder(holder: ListViewHolder, position: Int) {
        val promotion = listPromotion[position]

        holder.txtPromotionTitle.text = promotion.judulPromotion
        holder.txtPromotionPeriod.text = promotion.tglMulaiPromo + " sd " + promotion.tglAkhirPromo

        // fitCenter scales the image to fit inside the view and keeps its aspect ratio.
        Glide.with(holder.itemView.context)
            .load(promotion.gambarPromotion)
            .fitCenter()
            .into(holder.imgPromotion)

        holder.itemView.setOnClickListener {
            // The position is read at tap time rather than captured at bind time, so a row that
            // has moved since binding still reports the item it now shows.
            onItemClickCallback.onItemClicked(listPromotion[holder.adapterPosition])
        }
    }

    interface OnItemClickCallback {
        fun onItemClicked(data: PromotionResponse)
    }
}
