/*
 * Builds a JSON request from a RoomRequest, posts it on the IO dispatcher and hands the result to
 * the view on the main thread. Progress is shown before the call and hidden after it, whatever the
 * outcome. Success passes the room list; failure empties the list and reports an error.
 */
package com.garlevio.darmoresidence.ui.book.room

import android.content.ContentValues
import android.util.Log
import com.garlevio.darmoresidence.data.api.ApiFactory
import com.garlevio.darmoresidence.data.api.ApiService
import com.garlevio.darmoresidence.model.room.ListRoomAvailableResponse
import com.garlevio.darmoresidence.model.room.RoomRequest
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
 * Fetches the rooms available for a hotel (its apiKey), dates, guests and rooms. The view is
 * nullable so that onDestroy can detach it; answers that arrive later are dropped.
 */
class RoomPresenter(private var mView: RoomContract.View?) : RoomContract.Presenter {

    private val api: ApiService = ApiFactory.apiService

    override fun loadRoomAvailable(room: RoomRequest, accessToken: String, apiKey: String) {
        // The body is
        // {"session":{userId,timestamp},"payload":{startDate,endDate,guest,totalRoom}}; a null
        // field is left out, because JSONObject.put with null removes the key.
        val session = JSONObject()
        session.put("userId", room.session?.userId)
        session.put("timestamp", room.session?.timestamp)

        val payload = JSONObject()
        payload.put("startDate", room.payload?.startDate)
        payload.put("endDate", room.payload?.endDate)
        payload.put("guest", room.payload?.guest)
        payload.put("totalRoom", room.payload?.totalRoom)

        val data = JSONObject()
        data.put("session", session)
        data.put("payload", payload)
        val body = data.toString().toRequestBody("application/json".toMediaTypeOrNull())

        // Written by the IO coroutine and read after it; it stays null when the call throws or
        // times out.
        var resp: Response<ListRoomAvailableResponse>? = null

        GlobalScope.launch(Dispatchers.IO) {
            // View methods touch widgets, so every call to mView switches to Dispatchers.Main.
            withContext(Dispatchers.Main) {
                mView?.showProgress()
            }
            // On a timeout or a caught exception resp stays null, which counts as a failure.
            withTimeoutOrNull(100_000) {
                try {
                    resp = api.loadRoomAvailable(accessToken, apiKey, body)
                } catch (e: Exception) {
                    Log.d(ContentValues.TAG, "catch loadRoomAvailable: " + e.message)
                }
            }
            withContext(Dispatchers.Main) {
                mView?.hideProgress()
                // A missing response or status becomes the text "null", so only "000" counts as
                // success.
                val statusCode = resp?.body()?.status?.statusCode.toString()
                Log.e("TAG", "loadRoomAvailable - Status Code : $statusCode")
                if (statusCode == "000") {
                    // A success with no payload shows an empty list.
                    mView?.onGetDataRoomAvailable(resp?.body()?.payload ?: emptyList())
                } else {
                    // The list is emptied first, then the shimmer is stopped, so only the no-data
                    // view stays on screen.
                    mView?.setEmptyDataRoomAvailable()
                    mView?.loadingOff()
                    // The server's own description is preferred over the fixed message.
                    if (resp?.body()?.status?.statusDesc != null) {
                        mView?.onError(resp?.body()?.status?.statusDesc.toString())
                    } else {
                        mView?.dialogError("Failed to load available rooms. Please try again")
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        mView = null
    }
}
