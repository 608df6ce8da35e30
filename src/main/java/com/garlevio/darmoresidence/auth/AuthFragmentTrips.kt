/*
 * Builds the trips variant of the authentication screen from fragment_auth_trips, with join and
 * sign-in buttons that open the registration and sign-in activities. Each view creation empties
 * the authLoginBooking preferences with a synchronous commit. The colorPrimary string from
 * mobileConfig then recolours the buttons whenever it differs from FF40C4FF, which is also the
 * fallback when the key is absent. The companion factory discards its two parameters.
 */
package com.garlevio.darmoresidence.auth

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.fragment.app.Fragment

import com.garlevio.darmoresidence.R
import com.garlevio.darmoresidence.register.RegisterActivity
import com.garlevio.darmoresidence.signin.SignInActivity

/**
 * A simple [Fragment] subclass.
 * Use the [AuthFragmentTrips.newInstance] factory method to
 * create an instance of this fragment.
 */
class AuthFragmentTrips : Fragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view: View = inflater.inflate(R.layout.fragment_auth_trips, container, false)
        val join_btn: Button = view.findViewById(R.id.btnJoin)
        val signin_btn: Button = view.findViewById(R.id.btnSignIn);
        // context!! assumes the fragment is attached, which is true inside onCreateView. clear
        // followed by commit removes every key and writes to storage before returning.
        var sharePrefEdit = this.context!!.getSharedPreferences("authLoginBooking", Context.MODE_PRIVATE).edit();
        sharePrefEdit.clear()
        sharePrefEdit.commit()

        join_btn.setOnClickListener {
            goToJoin()
        }
        signin_btn.setOnClickListener {
            goToSignIn()
        }

        val mobileConfigPref = this.context!!.getSharedPreferences("mobileConfig",Context.MODE_PRIVATE)
        // The stored value is an ARGB hex string without '#'; for example, FF4CAF50 is parsed
        // below as #FF4CAF50.
        val color_primary:String? = mobileConfigPref.getString("colorPrimary","FF40C4FF")
        var color_accent:String? = mobileConfigPref.getString("colorAccent","FF40C4FF")
        // An unset key returns the default and fails this test, leaving the layout's own styling
        // in place.
        if(color_primary!="FF40C4FF") {
            // Color.parseColor throws IllegalArgumentException for any stored string that is not a
            // valid color.
            signin_btn.setBackgroundColor(Color.parseColor("#$color_primary"))
            join_btn.setTextColor(Color.parseColor("#$color_primary"))
            // The join button becomes an outlined button: a white fill with a 5-pixel stroke in
            // the primary color.
            val shape =  GradientDrawable()
            shape.setColor(Color.parseColor("#FFFFFFFF"))
            shape.setStroke(5, Color.parseColor("#$color_primary"))
            join_btn.setBackground(shape)
        }

        return view
    }

    fun goToJoin() {
        // A detached fragment has a null activity, so the tap is ignored.
        this.activity?.let {
            var intent = Intent(it, RegisterActivity::class.java)
            it.startActivity(intent)
        }
    }

    fun goToSignIn() {
        this.activity?.let {
            val intentLogin= Intent(it, SignInActivity::class.java)
            it.startActivity(intentLogin)
        }
    }

    companion object {
        /**
         * Factory method creating a new instance of this fragment.
         *
         * @return A new instance of fragment AuthFragmentTrips.
         */
        fun newInstance(param1: String, param2: String) =
            AuthFragmentTrips().apply {
                // Neither parameter is saved; the fragment always receives an empty Bundle.
                arguments = Bundle()
            }
    }
}
