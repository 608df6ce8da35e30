/*
 * Builds the Book tab's view from the "mobileConfig" preferences. Non-blank texts override the
 * layout's own texts, and a non-default colour and then a Glide-loaded image replace the
 * background. The search button writes a one-night, one-guest stay into the "room" preferences and
 * starts RoomActivity with an Intent that carries no extras, so the stay travels only through
 * those preferences. onAttach stores the application context in the companion for code outside
 * this fragment.
 */
package com.garlevio.darmoresidence.book

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.garlevio.darmoresidence.R
import com.garlevio.darmoresidence.ui.book.room.RoomActivity

import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * The Book tab of MainActivity: the hotel's home texts from "mobileConfig" and the room search,
 * which presets a one-night stay for one guest in "room" and opens RoomActivity.
 */
class BookFragment : Fragment() {

    companion object {
        /**
         * Read by ThemeCalendar's themeFactory (the date picker's colours), so it is set as soon as
         * this fragment is attached; MainActivity opens on this tab.
         */
        lateinit var bookContext: Context
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Stores the application context rather than the attaching activity, so the static field
        // never holds an activity past its life.
        bookContext = context.applicationContext
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        val view: View = inflater.inflate(R.layout.fragment_book, container, false)
        val rlBook: RelativeLayout = view.findViewById(R.id.rlBook)
        val txtHomeTitle: TextView = view.findViewById(R.id.txtHomeTitle)
        val txtHomeSubtitle: TextView = view.findViewById(R.id.txtHomeSubtitle)
        val txtHomeDescription: TextView = view.findViewById(R.id.txtHomeDescription)
        val btnSearchRoom: Button = view.findViewById(R.id.btnSearchRoom)

        val mobileConfigPref = requireContext().getSharedPreferences("mobileConfig", Context.MODE_PRIVATE)
        // Missing or empty config texts keep the layout's own texts.
        mobileConfigPref.getString("homeTitle", null)?.takeIf { it.isNotBlank() }?.let { txtHomeTitle.text = it }
        mobileConfigPref.getString("homeSubtitle", null)?.takeIf { it.isNotBlank() }?.let { txtHomeSubtitle.text = it }
        mobileConfigPref.getString("homeDescription", null)?.takeIf { it.isNotBlank() }?.let { txtHomeDescription.text = it }

        // The default value doubles as the "not configured" mark: a missing key, or exactly this
        // value, keeps the layout's background. Any other value gets "#" prepended for
        // Color.parseColor, so "FF102030" becomes "#FF102030". parseColor accepts six or eight hex
        // digits after "#" and throws IllegalArgumentException on other forms.
        val colorPrimary: String? = mobileConfigPref.getString("colorPrimary", "FF40C4FF")
        if (colorPrimary != "FF40C4FF") {
            rlBook.setBackgroundColor(Color.parseColor("#$colorPrimary"))
        }

        val homeBg = mobileConfigPref.getString("homeBg", null)
        if (!homeBg.isNullOrBlank()) {
            // Glide.with(this) ties the load to this fragment's lifecycle, so Glide cancels it
            // when the fragment is destroyed.
            Glide.with(this)
                .load(homeBg)
                .into(object : CustomTarget<Drawable>() {
                    override fun onResourceReady(drawable: Drawable, transition: Transition<in Drawable>?) {
                        // Replaces the colour set above once the image arrives; a failed load
                        // keeps the earlier background.
                        rlBook.background = drawable
                    }

                    // Left empty, so the background is not reset when Glide clears this target.
                    override fun onLoadCleared(placeholder: Drawable?) {
                    }
                })
        }

        btnSearchRoom.setOnClickListener {
            goToRoomAvailable()
        }

        return view
    }

    /**
     * Presets the "room" preferences the way ListBookingHistoryAdapter.goToRoomAvailable does
     * (today to tomorrow, one guest), with the "d MMM yyyy" labels RoomActivity shows, then opens
     * the room search.
     */
    fun goToRoomAvailable() {
        // Does nothing when the fragment is not attached to an activity.
        val context = this.activity ?: return
        val sharedPreferences: SharedPreferences = context.getSharedPreferences("room", Context.MODE_PRIVATE)
        val sharedPreferencesEdit = sharedPreferences.edit()

        val startCalendar = Calendar.getInstance()
        val endCalendar = Calendar.getInstance()
        // Adding to DAY_OF_MONTH rolls over month and year, so the last day of a month gives the
        // first day of the next.
        endCalendar.add(Calendar.DAY_OF_MONTH, 1)

        // No locale or zone is given, so both formats follow the device default locale and time
        // zone.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd")
        val labelFormat = SimpleDateFormat("d MMM yyyy")

        sharedPreferencesEdit.putString("startDate", dateFormat.format(startCalendar.time))
        sharedPreferencesEdit.putString("endDate", dateFormat.format(endCalendar.time))
        sharedPreferencesEdit.putString("startDateFormat", labelFormat.format(startCalendar.time))
        sharedPreferencesEdit.putString("endDateFormat", labelFormat.format(endCalendar.time))
        sharedPreferencesEdit.putString("guest", "1")
        // commit writes synchronously, so the stay is saved before RoomActivity is started.
        sharedPreferencesEdit.commit()

        context.startActivity(Intent(context, RoomActivity::class.java))
    }
}
