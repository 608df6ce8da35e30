/*
 * Shows the account screen: the user's name and ID from saved profile preferences, a header tinted
 * from stored config, and rows that open the bills, promotion, help and profile-edit screens or
 * log out. onCreateView builds a session of user ID and UTC timestamp, then fires getPointMember
 * and getHistoryNights. Each of these posts JSON on an IO coroutine and writes its result to its
 * TextView on the main thread. A request that fails or gets no answer ends in dialogError. Logout
 * wipes the login and profile preferences and restarts MainActivity in a fresh task.
 */
package com.garlevio.darmoresidence.account

import android.app.AlertDialog
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Bundle
import android.transition.TransitionInflater
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.garlevio.darmoresidence.MainActivity
import com.garlevio.darmoresidence.R
import com.garlevio.darmoresidence.data.api.ApiFactory
import com.garlevio.darmoresidence.data.api.ApiService
import com.garlevio.darmoresidence.model.SessionResponse
import com.garlevio.darmoresidence.model.room.RoomRequest
import com.garlevio.darmoresidence.model.room.RoomResponse
import com.garlevio.darmoresidence.ui.account.accountactivity.AccountBillsActivity
import com.garlevio.darmoresidence.ui.account.helpcenter.HelpCenterActivity
import com.garlevio.darmoresidence.ui.account.promotion.PromotionActivity
import com.garlevio.darmoresidence.ui.account.updateprofile.UpdateProfileActivity
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import retrofit2.Response

class AccountFragment : Fragment() {

    private lateinit var txtName: TextView
    lateinit var txtPoint: TextView
    /**
     * Last points value the server reported. It stays 0 until a getPointMember call succeeds and
     * is only written on the main thread.
     */
    var pointMember: Int = 0
    lateinit var txtNights: TextView
    private lateinit var rlHeader2: LinearLayout
    /**
     * Taken from ApiFactory once, when the fragment is constructed, and shared by both request
     * methods.
     */
    val api: ApiService = ApiFactory.apiService

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Fade is set for both directions, so the fragment fades out when replaced and fades in
        // when shown.
        exitTransition = TransitionInflater.from(requireContext()).inflateTransition(R.transition.fade)
        enterTransition = TransitionInflater.from(requireContext()).inflateTransition(R.transition.fade)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        super.onCreate(savedInstanceState)
        val rootView = inflater.inflate(R.layout.fragment_account, container, false)
        txtName = rootView.findViewById(R.id.txtName)
        rlHeader2 = rootView.findViewById(R.id.rlHeader2)
        val txtUserID = rootView.findViewById<TextView>(R.id.txtUserID)
        val txtUserID2 = rootView.findViewById<TextView>(R.id.txtUserID2)
        val btnLogout = rootView.findViewById<TextView>(R.id.btnLogout)
        val btnAccHotelBills = rootView.findViewById<TextView>(R.id.btnAccHotelBills)
        val btnHelpCenter = rootView.findViewById<TextView>(R.id.btnHelpCenter)
        val btnPromotion = rootView.findViewById<TextView>(R.id.btnPromotion)
        val btnUpdateProfile = rootView.findViewById<TextView>(R.id.btnUpdateProfile)
        txtPoint = rootView.findViewById(R.id.txtPoint)
        txtNights = rootView.findViewById(R.id.txtNights)

        val pref = context!!.getSharedPreferences("mobileConfig", Context.MODE_PRIVATE)
        // The colour is stored as hex digits without '#', such as the ARGB default "FF40C4FF".
        // Only a value that differs from that default is applied, so otherwise the layout's own
        // background stays. The stored string must be 6 or 8 hex digits for parseColor to accept
        // it.
        val colorPrimary = pref.getString("colorPrimary",  "FF40C4FF")

        if(colorPrimary != "FF40C4FF"){
            rlHeader2.setBackgroundColor(Color.parseColor("#" + colorPrimary))
        }

        txtName.text = "Guest"
        val myProfileShared:SharedPreferences? = this.activity!!.getSharedPreferences("myProfile", Context.MODE_PRIVATE)

        if (myProfileShared != null){
            // A missing key yields "", which replaces the "Guest" text set just above.
            txtName.text = myProfileShared.getString("name","")
            txtUserID.text = myProfileShared.getString("userId", "")

        }else{
            txtName.text = "Guest"
        }

        btnAccHotelBills.setOnClickListener {
            val sp = activity!!.getSharedPreferences("detailAccountActivity", Context.MODE_PRIVATE)
            // commit writes synchronously, so the file is already empty when AccountBillsActivity
            // is started.
            sp.edit().clear().commit()
            activity?.let {
                val i = Intent(it,AccountBillsActivity::class.java)
                it.startActivity(i)

            }
        }

        btnPromotion.setOnClickListener {
            activity?.let {
                val i = Intent(it,PromotionActivity::class.java)
                it.startActivity(i)

            }
        }

        btnHelpCenter.setOnClickListener {
            activity?.let {
                val i = Intent(it,HelpCenterActivity::class.java)
                it.startActivity(i)

            }
        }

        btnUpdateProfile.setOnClickListener {
            activity?.let {
                val intent = Intent(it,UpdateProfileActivity::class.java)
                it.startActivity(intent)
            }
        }

        btnLogout.setOnClickListener {
            val builder:AlertDialog.Builder = AlertDialog.Builder(context)
            // The dialog is not cancelable, so only Ok (logout) or Cancel closes it; Back and taps
            // outside do nothing.
            builder.setTitle("Confirmation").setIcon(R.mipmap.ic_dip).setMessage("Are you sure want to logout?").setCancelable(false)
                    .setPositiveButton("Ok"){
                        dialog, which -> logout()
                    }
                    .setNegativeButton("Cancel"){
                        dialogInterface, which -> dialogInterface.dismiss()
                    }
            val dialogAlert = builder.create()
            dialogAlert.show()
        }
        val userLogin = context!!.getSharedPreferences("userLogin", Context.MODE_PRIVATE)
        val accessToken = userLogin.getString("accessToken", " ") ?: "null"
        val userId = userLogin.getString("userId", " ")
        // The timestamp uses UTC, not device time, formatted as "yyyy-MM-dd HH:mm:ss".
        val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC)
        val timeISO  = formatter.format(Instant.now())

        val session = SessionResponse().apply {
            this.userId = userId
            this.timestamp = timeISO
        }
        val room = RoomRequest().apply {
            this.session = session
        }

        // Each call launches its own coroutine and returns at once. Neither waits for the other,
        // so the two fields may fill in either order.
        getPointMember(room, accessToken)
        getHistoryNights(room, accessToken)
        // This runs before either request has answered, so it shows the current pointMember (0 on
        // a fresh fragment); getPointMember overwrites the text later.
        txtPoint.text = pointMember.toString()

        return rootView


    }

    fun getPointMember(room : RoomRequest, accessToken: String){

        // The body has the shape {"session":{"userId":..,"timestamp":..}}. org.json drops a key
        // whose value is null, so a null session gives an empty session object.
        val session = JSONObject()
        session.put("userId", room.session?.userId)
        session.put("timestamp", room.session?.timestamp)

        val mobileReqJsonObject = JSONObject()
        mobileReqJsonObject.put("session", session)

        val jsonString = mobileReqJsonObject.toString()

        val jsonRequestBody = jsonString.toRequestBody("application/json".toMediaTypeOrNull())

        // Written inside the IO block and read afterwards in the same coroutine, so the read sees
        // the write. It stays null on timeout or exception.
        var roomResponse: Response<RoomResponse>? = null

        GlobalScope.launch(Dispatchers.IO) {
            // 100000 ms is 100 s. If the call is still pending by then, the block is cancelled and
            // returns null instead of throwing.
            withTimeoutOrNull(100000) {
                try {
                    roomResponse = api.getPointMember(accessToken, jsonRequestBody)
                    } catch (e: Exception) {
                    Log.d(ContentValues.TAG, "catch cancelBookingPending: " + e.message)

                    }
                }
            withContext(Dispatchers.Main) {
                            val statusCode = roomResponse?.body()?.status?.statusCode
                            Log.e("TAG", "Status Code : " + statusCode.toString())
                            // A null status (no response or no body) becomes the string "null",
                            // which fails the "000" check and shows the error dialog. A success
                            // with a null poinMember changes nothing.
                            if(statusCode.toString() == "000"){
                                roomResponse?.body()?.payload?.poinMember?.let{
                                                pointMember = it
                                                txtPoint.text = it.toString()
                                        }
                                }else{
                                    dialogError("Failed to get point member. Please try again")
                                }

            }
            }
        }

    fun getHistoryNights(room : RoomRequest, accessToken: String){

        val session = JSONObject()
        session.put("userId", room.session?.userId)
        session.put("timestamp", room.session?.timestamp)
        //Mobile Request
        val mobileReqJsonObject = JSONObject()
        mobileReqJsonObject.put("session", session)
        val jsonString = mobileReqJsonObject.toString()

        val jsonRequestBody = jsonString.toRequestBody("application/json".toMediaTypeOrNull())

        var roomResponse: Response<RoomResponse>? = null

        GlobalScope.launch(Dispatchers.IO) {
            // This uses the same 100 s timeout and null-on-failure flow as getPointMember.
            withTimeoutOrNull(100000) {
                try {
                    roomResponse = api.getHistoryNights(accessToken, jsonRequestBody)
                } catch (e: Exception) {
                    Log.d(ContentValues.TAG, "catch cancelBookingPending: " + e.message)
                }
            }
            withContext(Dispatchers.Main) {
                    val statusCode = roomResponse?.body()?.status?.statusCode
                    Log.e("TAG", "Status Code : " + statusCode.toString())
                    if(statusCode.toString() == "000"){
                        // Only the TextView is set; the night count is not kept in a field.
                        roomResponse?.body()?.payload?.historyNight?.let{
                            txtNights.text = it.toString()
                        }
                    }else{
                        dialogError("Failed to get point member. Please try again")
                    }
            }
        }
    }



    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }


    /**
     * Both request methods call this. Each failing request opens its own dialog, so two failures
     * stack two warnings.
     */
    fun dialogError(msg : String) {
        // A request that fails after the fragment has left its activity has no window to warn in.
        val builder: androidx.appcompat.app.AlertDialog.Builder =
                androidx.appcompat.app.AlertDialog.Builder(context ?: return)
        builder.setTitle("Warning")
        builder.setIcon(R.mipmap.ic_dip)
        builder.setPositiveButton("OK") { dialogInterface, i ->
            dialogInterface.dismiss()
        }
        builder.setMessage(msg)
        builder.show()
    }

    override fun onResume() {
        super.onResume()
        // Runs each time the fragment resumes, so a name changed while another activity was open
        // shows up. The user ID is not refreshed here.
        val myProfileShared:SharedPreferences? = this.activity!!.getSharedPreferences("myProfile", Context.MODE_PRIVATE)

        if (myProfileShared != null){
            txtName.text = myProfileShared.getString("name","")
        }else{
            txtName.text = "Guest"
        }
    }

    fun logout() {
        val userLoginPrefs:SharedPreferences = this.activity!!.getSharedPreferences("userLogin", Context.MODE_PRIVATE)
        // Both stores are cleared with commit, so the clearing has finished before MainActivity
        // starts.
        userLoginPrefs.edit().clear().commit()

        val profilePrefs:SharedPreferences = this.activity!!.getSharedPreferences("myProfile", Context.MODE_PRIVATE)
        profilePrefs.edit().clear().commit()

        activity?.let {
            val i = Intent(it, MainActivity::class.java)
            // NEW_TASK together with CLEAR_TASK finishes every activity in the current task, so
            // Back cannot return to the account screen.
            i.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            it.startActivity(i)

        }
    }



}
