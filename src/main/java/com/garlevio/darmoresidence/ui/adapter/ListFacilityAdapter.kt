/*
 * Binds a list of facilities to rows that show a name and a Glide-loaded icon, and reports a
 * tapped row's facility to an optional callback.
 */
package com.garlevio.darmoresidence.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.garlevio.darmoresidence.R
import com.garlevio.darmoresidence.model.room.FacilityResponse

import java.util.ArrayList

/**
 * Facilities of a room type on the room detail screen: each row shows the facility's icon and name.
 */
class ListFacilityAdapter(val listFacility: ArrayList<FacilityResponse>) : RecyclerView.Adapter<ListFacilityAdapter.ListViewHolder>() {

    /**
     * Without a callback, taps do nothing.
     */
    private var onItemClickCallback: OnItemClickCallback? = null

    interface OnItemClickCallback {
        fun onItemClicked(data: FacilityResponse)
    }

    fun setOnItemClickCallback(onItemClickCallback: OnItemClickCallback) {
        this.onItemClickCallback = onItemClickCallback
    }

    class ListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var imgFacility: ImageView = itemView.findViewById(R.id.imgFacility)
        var txtFacilityName: TextView = itemView.findViewById(R.id.txtFacilityName)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ListViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.item_facility, parent, false)
        return ListViewHolder(view)
    }

    override fun onBindViewHolder(holder: ListViewHolder, position: Int) {
        val data = listFacility[position]
        holder.txtFacilityName.text = data.name

        // fitCenter scales the icon to fit inside the view without cropping it.
        Glide.with(holder.itemView.context)
            .load(data.icon)
            .fitCenter()
            .into(holder.imgFacility)

        holder.itemView.setOnClickListener {
            // holder.adapterPosition is read at tap time, so the facility reported is the one at
            // the row's current place rather than the one bound earlier.
            onItemClickCallback?.onItemClicked(listFacility[holder.adapterPosition])
        }
    }

    override fun getItemCount(): Int {
        return listFacility.size
    }
}
