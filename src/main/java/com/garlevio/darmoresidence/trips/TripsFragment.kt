/*
 * Loads the areas each time the view is created and shows them in a RecyclerView. onCreateView
 * wires the adapter to listArea and then calls getListArea. That method posts a
 * session-plus-payload JSON body on an IO coroutine, and back on the main thread it refills the
 * same list in place and refreshes the adapter. A tap hands the area to goToDetailArea, which
 * writes preferences and then starts the detail screen.
 */
package com.garlevio.darmoresidence.trips

import android.content.ContentValues
import android.content.Context
import android.content.Intent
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
import com.garlevio.darmoresidence.model.service.AreaResponse
import com.garlevio.darmoresidence.model.service.ListAreaResponse
import com.garlevio.darmoresidence.ui.adapter.ListAreaTrendingAdapter
import com.garlevio.darmoresidence.ui.trips.service.recommendationarea.DetailRecommendationAreaActivity

import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.ArrayList

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONObject

import retrofit2.Response

/**
 * The Trips tab of MainActivity while signed in: the trending areas from the API. A tap on an area
 * stores its type in "detailArea" and opens DetailRecommendationAreaActivity.
 */
class TripsFragment : Fragment() {

    val api = ApiFactory.apiService

    /**
     * The adapter holds this very list, so getListArea must clear and refill it in place, not
     * replace it; the changes show once notifyDataSetChanged runs.
     */
    private val listArea = ArrayList<AreaResponse>()
    private lateinit var adapter: ListAreaTrendingAdapter
    private lateinit var txtNoData: TextView

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view: View = inflater.inflate(R.layout.fragment_trips, container, false)
        txtNoData = view.findViewById(R.id.txtNoData)

        val rvTrending: RecyclerView = view.findViewById(R.id.rvTrending)
        rvTrending.layoutManager = LinearLayoutManager(requireContext())
        // The adapter must exist before getListArea runs, because the answer's main-thread block
        // calls notifyDataSetChanged on it.
        adapter = ListAreaTrendingAdapter(listArea)
        adapter.setOnItemClickCallback(object : ListAreaTrendingAdapter.OnItemClickCallback {
            override fun onItemClicked(data: AreaResponse) {
                goToDetailArea(data)
            }
        })
        rvTrending.adapter = adapter

        getListArea()

        return view
    }

    fun getListArea() {
        val userLogin = requireContext().getSharedPreferences("userLogin", Context.MODE_PRIVATE)
        val accessToken = userLogin.getString("accessToken", " ") ?: " "
        val userId = userLogin.getString("userId", " ")

        // Timestamps are sent in UTC in the pattern yyyy-MM-dd HH:mm:ss, whatever the device's
        // time zone.
        val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC)
        val session = JSONObject()
        session.put("userId", userId)
        session.put("timestamp", formatter.format(Instant.now()))

        // An empty type asks for the areas of every type.
        val payload = JSONObject()
        payload.put("jenisLokasi", "")

        val mobileReqJsonObject = JSONObject()
        mobileReqJsonObject.put("session", session)
        mobileReqJsonObject.put("payload", payload)
        val jsonRequestBody = mobileReqJsonObject.toString().toRequestBody("application/json".toMediaTypeOrNull())

        // The IO block writes this and the main-thread block reads it; it stays null when the call
        // throws or runs past the timeout.
        var response: Response<ListAreaResponse>? = null

        GlobalScope.launch(Dispatchers.IO) {
            // The timeout is 100000 ms. On a timeout or an exception the call is dropped and
            // response stays null, which the main-thread block handles like any failed status.
            withTimeoutOrNull(100000) {
                try {
                    response = api.getListArea(accessToken, jsonRequestBody)
                } catch (e: Exception) {
                    Log.d(ContentValues.TAG, "catch getListArea: " + e.message)
                }
            }
            withContext(Dispatchers.Main) {
                // The view may be gone by the time the answer comes.
                if (view == null) return@withContext
                // toString turns a missing status into the text "null", so a failed or timed-out
                // call never matches "000".
                val statusCode = response?.body()?.status?.statusCode.toString()
                Log.e("TAG", "Status Code : $statusCode")
                // Because the list is cleared before the status check, a failed call empties it
                // and shows txtNoData instead of keeping the old areas.
                listArea.clear()
                if (statusCode == "000") {
                    response?.body()?.payload?.let { listArea.addAll(it) }
                }
                adapter.notifyDataSetChanged()
                txtNoData.visibility = if (listArea.isEmpty()) View.VISIBLE else View.GONE
            }
        }
    }

    /**
     * Same as the adapter's own title and image taps: the area's type goes to "detailArea".
     */
    fun goToDetailArea(area: AreaResponse) {
        // A fragment detached from its activity has no context to start from, so the tap is
        // ignored.
        val context = this.activity ?: return
        context.getSharedPreferences("detailArea", Context.MODE_PRIVATE).edit().apply {
            putString("jenis", area.jenisLokasi)
            // AreaResponse has no equals, so indexOf matches this exact object. The third row
            // stores "2", and an area that is no longer in the list stores "-1".
            putString("position", listArea.indexOf(area).toString())
            // commit writes synchronously, so both values are stored before the next line starts
            // the detail activity.
            commit()
        }
        context.startActivity(Intent(context, DetailRecommendationAreaActivity::class.java))
    }
}
