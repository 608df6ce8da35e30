/*
 * Every request wraps its payload in {session, payload} through requestBody, runs on the IO
 * dispatcher and calls the view only on the main thread. loadDataRoomDetail fills the whole screen
 * from one response. doRegisterPhoneNumber chains an account lookup and a registration.
 * bookingData posts the order and opens payment. Voucher codes reach both the load and the booking
 * through voucherArray, so empty and "-" codes are dropped the same way in both.
 */
package com.garlevio.darmoresidence.ui.book.room.detail

import android.content.ContentValues
import android.util.Log
import com.garlevio.darmoresidence.data.api.ApiFactory
import com.garlevio.darmoresidence.data.api.ApiService
import com.garlevio.darmoresidence.model.login.UsernameResponse
import com.garlevio.darmoresidence.model.room.RoomRequest
import com.garlevio.darmoresidence.model.room.RoomResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Response
import retrofit2.awaitResponse

/**
 * Room detail: loads the price, charges, facilities, images and vouchers of the room for the stay
 * and voucher codes, checks a signed-out guest's phone number (sign in when it belongs to an
 * account, else registration by OTP), and sends a booking. The view is nullable so that onDestroy
 * can detach it; answers that arrive later are dropped.
 */
class RoomDetailPresenter(private var mView: RoomDetailContract.View?) : RoomDetailContract.Presenter {

    private val api: ApiService = ApiFactory.apiService

    override fun loadDataRoomDetail(
        room: RoomRequest, accessToken: String, apikey: String, voucherDiscCode: String,
        voucherDiscCode2: String
    ) {
        val payload = JSONObject()
        payload.put("roomId", room.payload?.roomId)
        payload.put("startDate", room.payload?.startDate)
        payload.put("endDate", room.payload?.endDate)
        payload.put("guest", room.payload?.guest)
        payload.put("totalRoom", room.payload?.totalRoom)
        // Codes "ABC" and "-" give [{"discCode":"ABC"}]; two empty codes give an empty array, so
        // the room is priced without a voucher.
        payload.put("voucher", voucherArray(voucherDiscCode, voucherDiscCode2))

        val body = requestBody(room, payload)
        // Stays null on a throw or a timeout, which leads to the fixed error message.
        var resp: Response<RoomResponse>? = null

        GlobalScope.launch(Dispatchers.IO) {
            withContext(Dispatchers.Main) {
                mView?.showProgress()
            }
            // A call longer than 100 seconds is abandoned, and withTimeoutOrNull returns null.
            withTimeoutOrNull(100_000) {
                try {
                    resp = api.loadRoomDetail(accessToken, apikey, body)
                } catch (e: Exception) {
                    Log.d(ContentValues.TAG, "catch loadDataRoomDetail: " + e.message)
                }
            }
            withContext(Dispatchers.Main) {
                val statusCode = resp?.body()?.status?.statusCode.toString()
                Log.e("TAG", "loadDataRoomDetail - Status Code : $statusCode")
                val data = resp?.body()?.payload
                // Success needs both status "000" and a payload; "000" with no payload falls
                // through to the error branches.
                if (statusCode == "000" && data != null) {
                    // setInitData takes text only; numbers go as plain digits because the view
                    // calls toInt on them, and the guest text is "<n> Guest".
                    mView?.setInitData(
                        "${data.room ?: ""}",
                        "${data.totalMalam ?: 0}",
                        "${data.totalDisc ?: 0}",
                        "${data.totalPrice ?: 0}",
                        "${data.totalSoc ?: 0}",
                        "${data.totalSocAfterDisc ?: 0}",
                        "${data.roomInformation ?: ""}",
                        "${data.guest ?: 1} Guest",
                        "${data.totalRoom ?: 1}",
                        "${data.roomPrice ?: 0}",
                        "${data.image ?: ""}",
                        "${data.kebijakanCancel ?: ""}",
                        "${data.canBeCombine ?: ""}",
                        "${data.discountType ?: ""}",
                        "${data.capacity ?: 1}"
                    )
                    // onGetDataBookingDetail is called only when the response has a booking
                    // detail.
                    data.bookingDetail?.let { mView?.onGetDataBookingDetail(it) }
                    // The lists are always passed, empty when missing, so the view gets every list
                    // call on each successful load.
                    mView?.onGetDataGambar(data.gambar ?: emptyList())
                    mView?.onGetDataSummary(data.summaryOfCharges ?: emptyList())
                    mView?.onGetDataFacility(data.facility ?: emptyList())
                    mView?.onGetDataVoucher(data.discList ?: emptyList())
                } else if (resp?.body()?.status?.statusDesc != null) {
                    mView?.dialogError(resp?.body()?.status?.statusDesc.toString())
                } else {
                    mView?.dialogError("Failed to load room detail. Please try again")
                }
            }
        }
    }

    /**
     * A phone number that already belongs to an account goes to sign-in. Any other number gets a
     * registration OTP, and the guest goes on to enter it.
     */
    override fun doRegisterPhoneNumber(fullname: String, phoneNumber: String, email: String, address: String) {
        // The lookup sends the phone number as "emailOrTelp" to the login request; the
        // registration body carries the guest's details.
        val checkBody = jsonBody(JSONObject().put("emailOrTelp", phoneNumber))
        val registerBody = jsonBody(
            JSONObject()
                .put("phoneNumber", phoneNumber)
                .put("fullname", fullname)
                .put("email", email)
                .put("address", address)
        )

        GlobalScope.launch(Dispatchers.IO) {
            withContext(Dispatchers.Main) {
                mView?.showProgress()
            }
            // One try covers both calls, so an exception from either ends in the same fixed
            // message.
            try {
                // awaitResponse suspends until the Retrofit call completes. An HTTP error still
                // returns a Response, and its missing body fails the "000" check.
                val check = api.loginRequest(checkBody).awaitResponse()
                // "000" means the number already belongs to an account.
                if (check.body()?.status?.statusCode.toString() == "000") {
                    withContext(Dispatchers.Main) {
                        mView?.goToLogin()
                    }
                    // Leaving the coroutine here means no OTP is requested for a known number.
                    return@launch
                }

                var resp: Response<UsernameResponse>? = null
                // A timeout leaves resp null, so the guest sees the fixed message; an exception
                // inside goes to the outer catch.
                withTimeoutOrNull(100_000) {
                    resp = api.registerPhoneNumber(registerBody)
                }
                withContext(Dispatchers.Main) {
                    val status = resp?.body()?.status
                    if (status?.statusCode.toString() == "000") {
                        mView?.goToRegister()
                    } else if (status?.statusDesc != null) {
                        mView?.dialogError(status?.statusDesc.toString())
                    } else {
                        mView?.dialogError("Failed to register phone number. Please try again")
                    }
                }
            } catch (e: Exception) {
                Log.d(ContentValues.TAG, "catch doRegisterPhoneNumber: " + e.message)
                withContext(Dispatchers.Main) {
                    mView?.dialogError("Failed to register phone number. Please try again")
                }
            }
        }
    }

    /**
     * JSONObject.put can throw JSONException, for example on a non-finite number; the annotation
     * declares that to Java callers.
     */
    @Throws(JSONException::class)
    override fun bookingData(
        room: RoomRequest, accessToken: String, hotelId: String, voucherDiscCode: String,
        voucherDiscCode2: String
    ) {
        val bookingRequest = room.payload?.booking
        val booking = JSONObject()
        booking.put("orderName", bookingRequest?.orderName)
        booking.put("orderEmail", bookingRequest?.orderEmail)
        booking.put("orderAddress", bookingRequest?.orderAddress)
        booking.put("orderTelp", bookingRequest?.orderTelp)
        // qtyPerson, and below it price and room, are sent as text built by string templates,
        // while qtyRoom and total go in as received.
        booking.put("qtyPerson", "${bookingRequest?.qtyPerson}")
        booking.put("qtyRoom", bookingRequest?.qtyRoom)
        booking.put("checkinDate", bookingRequest?.checkinDate)
        booking.put("checkoutDate", bookingRequest?.checkoutDate)
        booking.put("total", bookingRequest?.total)

        val detail = room.payload?.bookingDetail
        val bookingDetail = JSONObject()
        bookingDetail.put("roomId", detail?.roomId)
        bookingDetail.put("price", "${detail?.price}")
        bookingDetail.put("room", "${detail?.room}")
        bookingDetail.put("dataSoc", detail?.dataSoc)

        // The booking always names at least one voucher entry; "-" means none.
        val voucher = voucherArray(voucherDiscCode, voucherDiscCode2)
        if (voucher.length() == 0) {
            voucher.put(JSONObject().put("discCode", "-"))
        }

        val payload = JSONObject()
        // The hotel is named in the payload by hotelId; unlike the detail load, no apikey is
        // passed to the call.
        payload.put("hotelId", hotelId)
        payload.put("booking", booking)
        payload.put("voucher", voucher)
        payload.put("bookingDetail", bookingDetail)

        val body = requestBody(room, payload)
        var resp: Response<RoomResponse>? = null

        GlobalScope.launch(Dispatchers.IO) {
            withContext(Dispatchers.Main) {
                mView?.showProgress()
            }
            withTimeoutOrNull(100_000) {
                try {
                    resp = api.BookingData(accessToken, body)
                } catch (e: Exception) {
                    Log.d(ContentValues.TAG, "catch bookingData: " + e.message)
                }
            }
            withContext(Dispatchers.Main) {
                val status = resp?.body()?.status
                if (status?.statusCode.toString() == "000") {
                    // The payload's webviewPayment value is handed to the view, which opens
                    // payment with it.
                    mView?.goToPayment(resp?.body()?.payload?.webviewPayment.toString())
                } else if (status?.statusDesc != null) {
                    mView?.dialogError(status?.statusDesc.toString())
                } else {
                    mView?.dialogError("Failed to create order payment. Please try again")
                }
            }
        }
    }

    override fun onDestroy() {
        mView = null
    }

    /** The voucher codes in order, leaving out the empty ones and "-". */
    private fun voucherArray(vararg codes: String): JSONArray {
        val array = JSONArray()
        for (code in codes) {
            if (code.isNotEmpty() && code != "-") {
                array.put(JSONObject().put("discCode", code))
            }
        }
        return array
    }

    /** {session, payload} with the request's session. */
    private fun requestBody(room: RoomRequest, payload: JSONObject): RequestBody {
        // Both loadDataRoomDetail and bookingData reuse the session from the RoomRequest, so its
        // userId and timestamp come from the caller.
        val session = JSONObject()
        session.put("userId", room.session?.userId)
        session.put("timestamp", room.session?.timestamp)

        val data = JSONObject()
        data.put("session", session)
        data.put("payload", payload)
        return jsonBody(data)
    }

    /**
     * Shared by every request, so each one is sent as "application/json".
     */
    private fun jsonBody(json: JSONObject): RequestBody =
        json.toString().toRequestBody("application/json".toMediaTypeOrNull())
}
