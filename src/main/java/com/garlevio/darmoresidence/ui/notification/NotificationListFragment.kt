/*
 * Builds a request from the stored session and the page's type argument, fetches the list on
 * Dispatchers.IO, and replaces the contents of the ArrayList that ListNotificationAdapter shows.
 * onViewCreated wires the RecyclerView to that list before loadNotification runs, so the later
 * notifyDataSetChanged refreshes the rows in place. The type comes only from the arguments bundle
 * that newInstance sets.
 */
package com.garlevio.darmoresidence.ui.notification

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garlevio.darmoresidence.R
import com.garlevio.darmoresidence.data.api.ApiFactory
import com.garlevio.darmoresidence.model.notification.NotificationResponse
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

/**
 * One page of NotificationActivity: the items of one type ("notification" or "message") from
 * api.getNotificationList, newest first as the server sends them. Without items, or when the
 * call fails, the page shows its empty text.
 */
class NotificationListFragment : Fragment() {

    private val api = ApiFactory.apiService
    /**
     * One list for the fragment's lifetime. The adapter holds this same reference, so the list is
     * cleared and refilled, never replaced.
     */
    private val list = ArrayList<NotificationResponse>()
    private lateinit var rvNotification: RecyclerView
    private lateinit var txtEmpty: TextView

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_notification_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rvNotification = view.findViewById(R.id.rvNotification)
        txtEmpty = view.findViewById(R.id.txtNotificationEmpty)
        rvNotification.layoutManager = LinearLayoutManager(requireContext())
        rvNotification.adapter = ListNotificationAdapter(list)
        // Runs on every view creation, so returning to a page whose view was destroyed fetches its
        // list again.
        loadNotification()
    }

    fun loadNotification() {
        // A fragment built without newInstance falls back to the notification type.
        val type = arguments?.getString(ARG_TYPE) ?: TYPE_NOTIFICATION
        val sharedPref = requireContext().getSharedPreferences("userLogin", Context.MODE_PRIVATE)
        // Without a stored session, both values fall back to the " " default and the request is
        // still sent.
        val token = sharedPref.getString("accessToken", " ").toString()
        val userId = sharedPref.getString("userId", " ").toString()

        val session = JSONObject()
        session.put("userId", userId)
        // Formatted as yyyy-MM-dd HH:mm:ss in UTC, so the text does not depend on the device's
        // time zone.
        session.put(
            "timestamp", DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
                .withZone(ZoneOffset.UTC)
                .format(Instant.now())
        )
        val payload = JSONObject()
        payload.put("type", type)
        // Body shape: {"session": {userId, timestamp}, "payload": {"type": type}}.
        val sendObj = JSONObject()
        sendObj.put("session", session)
        sendObj.put("payload", payload)
        val body = sendObj.toString().toRequestBody("application/json".toMediaTypeOrNull())

        GlobalScope.launch(Dispatchers.IO) {
            // withTimeoutOrNull returns null on a timeout, and the try returns null on a caught
            // exception, so both reach the main thread as a null response.
            val response = withTimeoutOrNull(100_000) {
                try {
                    api.getNotificationList(token, body)
                } catch (e: Exception) {
                    Log.d("TAG", "catch getNotificationList: " + e.message)
                    null
                }
            }
            withContext(Dispatchers.Main) {
                // The page may have been left while the call ran.
                if (view == null) return@withContext
                // Cleared before refilling, so a failed or non-"000" answer empties the page and
                // shows the empty text.
                list.clear()
                if (response?.body()?.status?.statusCode == "000") {
                    response?.body()?.payload?.let { list.addAll(it) }
                }
                rvNotification.adapter?.notifyDataSetChanged()
                txtEmpty.visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
            }
        }
    }

    companion object {
        const val ARG_TYPE = "type"
        const val TYPE_NOTIFICATION = "notification"
        const val TYPE_MESSAGE = "message"

        /**
         * The type is passed through arguments, which the FragmentManager restores when it
         * recreates the fragment.
         */
        fun newInstance(type: String): NotificationListFragment {
            val fragment = NotificationListFragment()
            val args = Bundle()
            args.putString(ARG_TYPE, type)
            fragment.arguments = args
            return fragment
        }
    }
}
