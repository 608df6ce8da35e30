/*
 * Stand-in for the view properties that the Kotlin Android Extensions plugin generated from
 * res/layout/activity_room.xml. That plugin (kotlin-android-extensions) can't run in this build,
 * so the properties that RoomActivity reads without findViewById are written out here by hand:
 * each one looks its view up in the activity's content view.
 */
package kotlinx.android.synthetic.main.activity_room

import android.app.Activity
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.facebook.shimmer.ShimmerFrameLayout
import com.garlevio.darmoresidence.R

/**
 * Each property runs a fresh findViewById on every read, with nothing cached. It works only after
 * setContentView with a layout that has this id, and repeated reads in a loop repeat the view
 * search each time.
 */
val Activity.shimmerFrameLayout: ShimmerFrameLayout get() = findViewById(R.id.shimmerFrameLayout)

val Activity.rvRoomAvailable: RecyclerView get() = findViewById(R.id.rvRoomAvailable)

/**
 * The generic findViewById casts to the declared TextView, so the view with this id has to be a
 * TextView.
 */
val Activity.txtGuest: TextView get() = findViewById(R.id.txtGuest)

val Activity.txtRoom: TextView get() = findViewById(R.id.txtRoom)
