/*
 * Binds a fixed ArrayList of AreaResponse to recommendation-area rows. onCreateViewHolder inflates
 * item_recommendation_area, and the holder looks up its four views once per inflated row.
 * onBindViewHolder then fills them from the element at the same position. Null text fields become
 * empty strings, a distance gets a " km" suffix, and the picture is the first entry of
 * gambarLokasi loaded by Glide, or a bundled mipmap when that list is null or empty.
 */
package com.garlevio.darmoresidence.ui.trips.service.recommendationarea

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.garlevio.darmoresidence.R
import com.garlevio.darmoresidence.model.service.AreaResponse

/**
 * Rows of DetailRecommendationAreaActivity: picture, name, distance and type of each area, in
 * list order (the activity sorts the list).
 */
class ListRecommendationAreaAdapter(private val listArea: ArrayList<AreaResponse>) :
    RecyclerView.Adapter<ListRecommendationAreaAdapter.ListViewHolder>() {

    class ListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imgArea: ImageView = itemView.findViewById(R.id.imgAreaItem)
        val txtName: TextView = itemView.findViewById(R.id.txtAreaName)
        val txtDistance: TextView = itemView.findViewById(R.id.txtAreaDistance)
        /**
         * txtType is bound to the view with id txtAreaAddress, so jenisLokasi is shown in that
         * view.
         */
        val txtType: TextView = itemView.findViewById(R.id.txtAreaAddress)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ListViewHolder =
        ListViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_recommendation_area, parent, false)
        )

    override fun getItemCount(): Int = listArea.size

    override fun onBindViewHolder(holder: ListViewHolder, position: Int) {
        val area = listArea[position]
        holder.txtName.text = area.namaLokasi ?: ""
        // A distance of 1.5 gives "1.5 km"; a null distance leaves the view blank rather than
        // showing a bare " km".
        holder.txtDistance.text = area.jarakLokasi?.let { "$it km" } ?: ""
        holder.txtType.text = area.jenisLokasi ?: ""

        val images = area.gambarLokasi
        if (images != null && images.isNotEmpty()) {
            Glide.with(holder.itemView.context)
                .load(images[0].urlImg)
                .centerCrop()
                .into(holder.imgArea)
        } else {
            // This branch has to set an image, because a recycled holder would otherwise keep the
            // previous row's picture.
            holder.imgArea.setImageResource(R.mipmap.test_event)
        }
    }
}
