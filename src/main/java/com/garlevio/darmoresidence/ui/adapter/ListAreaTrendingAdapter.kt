/*
 * Binds a list of AreaResponse items to rows of item_trending_recommendation, showing each area's
 * name and its first image. Tapping the title or the image stores the area's jenisLokasi and row
 * position in the "detailArea" shared preferences and then opens DetailRecommendationAreaActivity.
 * Tapping elsewhere on the row passes the AreaResponse to an OnItemClickCallback. The click
 * handlers use the Context captured in onCreateViewHolder, which runs before any row can be
 * tapped.
 */
package com.garlevio.darmoresidence.ui.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.garlevio.darmoresidence.R
import com.garlevio.darmoresidence.model.service.AreaResponse
import com.garlevio.darmoresidence.ui.trips.service.recommendationarea.DetailRecommendationAreaActivity

import java.text.DecimalFormat
import java.util.ArrayList

/**
 * Adapter for trending areas. Each row shows one AreaResponse from listArea, in list order.
 */
class ListAreaTrendingAdapter(val listArea: ArrayList<AreaResponse>) : RecyclerView.Adapter<ListAreaTrendingAdapter.ListViewHolder>() {
    /**
     * Must be set through setOnItemClickCallback before a row is tapped, because it is lateinit
     * and reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var onItemClickCallback: OnItemClickCallback
    private lateinit var context: Context

    fun setOnItemClickCallback(onItemClickCallback: OnItemClickCallback) {
        this.onItemClickCallback = onItemClickCallback
    }

    class ListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var imgArea: ImageView = itemView.findViewById(R.id.imgArea)
        var txtTitle: TextView = itemView.findViewById(R.id.txtTitle)
        var llRoot: LinearLayout = itemView.findViewById(R.id.llRoot)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ListViewHolder = ListViewHolder(
            LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_trending_recommendation, parent, false)
    )
            .also { this.context = parent.context }

    override fun getItemCount(): Int = listArea.size

    override fun onBindViewHolder(holder: ListViewHolder, position: Int) {
        val area = listArea[position]

        holder.txtTitle.text = area.namaLokasi

        val images = area.gambarLokasi

        // Only the first image in gambarLokasi is shown. A null or empty list falls back to the
        // bundled test_event mipmap, which also replaces any image left over from a recycled row.
        if (images != null && images.isNotEmpty()) {
            Glide.with(holder.itemView.context)
                    .load(images[0].urlImg)
                    .fitCenter()
                    .into(holder.imgArea)
        } else {
            holder.imgArea.setImageResource(R.mipmap.test_event)
        }

        holder.txtTitle.setOnClickListener {
            context.getSharedPreferences("detailArea", Context.MODE_PRIVATE).edit().apply {
                putString("jenis", area.jenisLokasi)
                // Stores the position captured when this row was bound, as a string; for example,
                // the third row stores "2".
                putString("position", position.toString())
                commit()
            }
            context.startActivity(Intent(context, DetailRecommendationAreaActivity::class.java))
        }

        holder.imgArea.setOnClickListener {
            context.getSharedPreferences("detailArea", Context.MODE_PRIVATE).edit().apply {
                putString("jenis", area.jenisLokasi)
                putString("position", position.toString())
                commit()
            }
            context.startActivity(Intent(context, DetailRecommendationAreaActivity::class.java))
        }

        // Looks up the item by adapterPosition at click time rather than by the bound position, so
        // the callback receives the item the row currently shows.
        holder.itemView.setOnClickListener {
            onItemClickCallback.onItemClicked(listArea[holder.adapterPosition])
        }
    }

    fun setCurrencyFormat(amount: String): String {
        var formatter = DecimalFormat("###,###,##0.00")
        return formatter.format(amount.toDouble())
    }

    interface OnItemClickCallback {
        fun onItemClicked(data: AreaResponse)
    }
}
