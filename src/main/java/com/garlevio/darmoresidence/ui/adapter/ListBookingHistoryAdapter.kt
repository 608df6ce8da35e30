/*
 * Binds booked stays (PayloadResponse) to item_history rows showing room, period, hotel name,
 * reservation number and a background image. Tapping the "stay again" area writes a one-night stay
 * for one guest, starting on the adapter's creation date, into the "room" shared preferences and
 * opens RoomActivity. Tapping the rest of the row passes the booking to an OnItemClickCallback.
 * The hotel-name strip is tinted with the colour stored in "mobileConfig" when it differs from the
 * default. Binding and goToRoomAvailable both use the Context captured in onCreateViewHolder.
 */
package com.garlevio.darmoresidence.ui.adapter

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.garlevio.darmoresidence.R
import com.garlevio.darmoresidence.data.api.ApiFactory
import com.garlevio.darmoresidence.data.api.ApiService
import com.garlevio.darmoresidence.model.PayloadResponse
import com.garlevio.darmoresidence.ui.book.room.RoomActivity

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar

class ListBookingHistoryAdapter(val listBookingHistory: ArrayList<PayloadResponse>) : RecyclerView.Adapter<ListBookingHistoryAdapter.ListViewHolder>() {
    private lateinit var onItemClickCallback: OnItemClickCallback
    private val api: ApiService = ApiFactory.apiService
    private lateinit var context: Context
    /**
     * Read once when the adapter is built, so year, month and day hold the construction date, and
     * goToRoomAvailable keeps using that date even if the list stays on screen past midnight.
     */
    private var calendar = Calendar.getInstance()
    private var year = calendar.get(Calendar.YEAR)
    private var month = calendar.get(Calendar.MONTH)
    private var day = calendar.get(Calendar.DAY_OF_MONTH)

    fun setOnItemClickCallback(onItemClickCallback: OnItemClickCallback) {
        this.onItemClickCallback = onItemClickCallback
    }

    class ListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var txtRoomName: TextView = itemView.findViewById(R.id.txtRoomName)
        var txtPeriod: TextView = itemView.findViewById(R.id.txtPeriod)
        var txtReservationCode: TextView = itemView.findViewById(R.id.txtReservationCode)
        var rlStayAgain: RelativeLayout = itemView.findViewById(R.id.rlStayAgain)
        var rlBackgroundRoomImage: ImageView = itemView.findViewById(R.id.rlBackgroundRoomImage)
        var rlHotelName: RelativeLayout = itemView.findViewById(R.id.rlHotelName)
        var txtHotelName: TextView = itemView.findViewById(R.id.txtHotelName)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ListBookingHistoryAdapter.ListViewHolder =
            ListViewHolder(
                    LayoutInflater.from(parent.context)
                            .inflate(R.layout.item_history, parent, false)
            )
                    .also { this.context = parent.context }

    override fun getItemCount(): Int = listBookingHistory.size

    override fun onBindViewHolder(holder: ListViewHolder, position: Int) {
        val booking = listBookingHistory[position]

        holder.txtRoomName.text = booking.room
        holder.txtPeriod.text = booking.period
        holder.txtHotelName.text = booking.hotelName
        holder.txtReservationCode.text = booking.reservationNumber

        holder.rlStayAgain.setOnClickListener {
            goToRoomAvailable()
        }

        val mobileConfigPref: SharedPreferences = context.getSharedPreferences("mobileConfig", Context.MODE_PRIVATE)
        // The stored value is an ARGB hex string without the leading #; for example, "FF112233"
        // becomes "#FF112233", which Color.parseColor reads with full alpha. With the default
        // value, the layout keeps its own background.
        var colorPrimaryConfig: String? = mobileConfigPref.getString("colorPrimary", "FF40C4FF")
        if (colorPrimaryConfig != "FF40C4FF") {
            holder.rlHotelName.setBackgroundColor(Color.parseColor("#" + mobileConfigPref.getString("colorPrimary", "FF40C4FF")))
        }

        Glide.with(holder.itemView.context)
                .load(booking.img)
                .fitCenter()
                .into(holder.rlBackgroundRoomImage)

        // Uses adapterPosition at click time so the callback receives the booking the row
        // currently shows; onItemClickCallback must be set first because it is lateinit.
        holder.itemView.setOnClickListener {
            onItemClickCallback.onItemClicked(listBookingHistory[holder.adapterPosition])
        }
    }

    fun goToRoomAvailable() {
        val sharedPreferences: SharedPreferences = context.getSharedPreferences("room", Context.MODE_PRIVATE)
        val sharedPreferencesEdit = sharedPreferences.edit()

        val startCalendar = Calendar.getInstance()
        startCalendar.set(year, month, day)

        val endCalendar = Calendar.getInstance()
        // Calendar is lenient by default, so day + 1 past the end of the month rolls over; for
        // example, 31 January gives an endDate of 1 February.
        endCalendar.set(year, month, day + 1)
        val dateFormat = SimpleDateFormat("yyyy-MM-dd")
        val dateStart: String = dateFormat.format(startCalendar.time)
        val dateEnd: String = dateFormat.format(endCalendar.time)

        sharedPreferencesEdit.putString("startDate", dateStart)
        sharedPreferencesEdit.putString("endDate", dateEnd)
        sharedPreferencesEdit.putString("guest", "1")
        // commit writes synchronously, so the dates and guest count are stored before RoomActivity
        // is started.
        sharedPreferencesEdit.commit()

        context.startActivity(Intent(context, RoomActivity::class.java))
    }

    interface OnItemClickCallback {
        fun onItemClicked(data: PayloadResponse)
    }
}
