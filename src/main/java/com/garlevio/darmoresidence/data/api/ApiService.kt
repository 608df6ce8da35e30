/*
 * Declares the endpoints as a Retrofit interface, from which ApiFactory.apiService and
 * RetrofitClient build proxies. The return type decides error handling. Suspend functions
 * returning Response<T> do not throw on an HTTP error status; they give a null body instead.
 * Suspend functions returning DataResponse or ResponseBody throw HttpException on a non-2xx
 * status, and a ResponseBody is a raw stream to read once and close. Call<T> methods run only when
 * enqueued or executed. Paths have no leading slash, so they resolve under the base URL's own
 * path.
 */
package com.garlevio.darmoresidence.data.api

import com.garlevio.darmoresidence.model.DataResponse
import com.garlevio.darmoresidence.model.detailresto.CheckVoucherRestoResponse
import com.garlevio.darmoresidence.model.detailresto.ListVoucherRestoResponse
import com.garlevio.darmoresidence.model.login.MyProfileResponse
import com.garlevio.darmoresidence.model.login.PasswordResponse
import com.garlevio.darmoresidence.model.login.UserLoginResponse
import com.garlevio.darmoresidence.model.login.UsernameResponse
import com.garlevio.darmoresidence.model.notification.ListNotificationResponse
import com.garlevio.darmoresidence.model.promotion.ListPromotionResponse
import com.garlevio.darmoresidence.model.room.ListHotelResponse
import com.garlevio.darmoresidence.model.room.ListRoomAvailableResponse
import com.garlevio.darmoresidence.model.room.RoomResponse
import com.garlevio.darmoresidence.model.room.VoucherResponse
import com.garlevio.darmoresidence.model.service.ListAreaResponse
import com.garlevio.darmoresidence.model.testPostsResponse
import com.garlevio.darmoresidence.ui.trips.service.restaurant.ResultCreateOrderMultipleResponse
import com.garlevio.darmoresidence.ui.trips.service.restaurant.ResultCreateOrderRestoResponse
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * The app's REST API. Bodies are the JSON the callers build with JSONObject; the access token goes
 * in "Authorization" (the raw token), a hotel's API key in "apiKey". Every answer is HTTP 200 with
 * a "status" object ({"statusCode":"000"} on success).
 */
interface ApiService {

    // ---- Start ----

    @GET("mobile/config")
    suspend fun loadMobileConfig(): Response<PasswordResponse>

    // ---- Sign-in ----

    /** Checks the e-mail or phone number typed on the sign-in screen. */
    @POST("auth/username")
    fun loginRequest(@Body body: RequestBody): Call<UsernameResponse>

    /** Password login (or OTP request when "requiredPassword" is false). */
    @POST("auth/login")
    suspend fun postLoginPassword(@Body body: RequestBody): Response<PasswordResponse>

    /**
     * On a non-2xx status the Response reports isSuccessful false, body() is null and the server's
     * text sits in errorBody(). On 2xx the app-level outcome still has to be read from the status
     * inside the body.
     */
    @POST("auth/login/verify-otp")
    suspend fun loginVerifyOTP(@Body body: RequestBody): Response<PasswordResponse>

    /** Forgot password, step 1: sends a code to the account's phone or e-mail. */
    @POST("auth/password/send-code")
    fun sendVerifikasiRequest(@Body body: RequestBody): Call<UsernameResponse>

    /** Forgot password, step 2: checks the code. */
    @POST("auth/password/verify-otp")
    fun verifyOTPRequest(@Body body: RequestBody): Call<UsernameResponse>

    /** Forgot password, step 3: sets the new password. */
    @POST("auth/password/reset")
    fun resetPasswordRequest(@Body body: RequestBody): Call<UsernameResponse>

    /** Same call as resetPasswordRequest, in suspend form. */
    @POST("auth/password/reset")
    suspend fun resetPassword(@Body body: RequestBody): Response<UsernameResponse>

    /** Facebook sign-in from the sign-in screen: raw JSON {data, user, myProfile}. */
    @POST("auth/facebook/signin")
    suspend fun getUserFacebook(@Body body: RequestBody): ResponseBody

    /** Google sign-in from the sign-in screen: raw JSON {data, user, myProfile}. */
    @POST("auth/google/signin")
    suspend fun getUserGoogle(@Body body: RequestBody): ResponseBody

    /** Facebook sign-in from the register screen. */
    @POST("auth/facebook")
    suspend fun postFacebook(@Body body: RequestBody): DataResponse<UserLoginResponse>

    /** Google sign-in from the register screen. */
    @POST("auth/google")
    suspend fun postGoogle(@Body body: RequestBody): DataResponse<UserLoginResponse>

    // ---- Registration ----

    /** Starts a registration: sends an OTP to a phone number not yet registered. */
    @POST("register/phone")
    suspend fun registerPhoneNumber(@Body body: RequestBody): Response<UsernameResponse>

    /**
     * A suspend call suspends rather than blocks, because Retrofit runs the request on OkHttp's
     * threads, so it can be called from a main-thread coroutine. It throws IOException when the
     * network fails.
     */
    @POST("register/verify-otp")
    suspend fun verifyRegisterOTP(@Body body: RequestBody): Response<UsernameResponse>

    /**
     * Sends no Authorization header, so it works without a stored access token; the same holds for
     * the other register/ and auth/ calls, mobile/config and hotel/list.
     */
    @POST("register/resend-otp")
    suspend fun resendOTP(@Body body: RequestBody): Response<UsernameResponse>

    /** Creates the user of a verified phone number and signs it in. */
    @POST("register/create-user")
    suspend fun createUser(@Body body: RequestBody): Response<PasswordResponse>

    // ---- Profile ----

    @GET("user/profile/{userId}")
    suspend fun getProfile(
        @Header("Authorization") accessToken: String,
        @Path("userId") userId: String
    ): DataResponse<MyProfileResponse>

    /** Saves name, address, birth place and birth date. */
    @POST("user/profile")
    suspend fun updateProfile(
        @Header("Authorization") accessToken: String,
        @Body body: RequestBody
    ): Response<PasswordResponse>

    /** Checks the current password before an e-mail change. */
    @POST("user/password/verify")
    suspend fun verifyPassword(
        @Header("Authorization") accessToken: String,
        @Body body: RequestBody
    ): Response<PasswordResponse>

    /**
     * The token is passed per call as a parameter rather than added by an interceptor, so every
     * caller reads and supplies it itself, and Retrofit sends the given string unchanged.
     */
    @POST("user/email")
    suspend fun changeEmail(
        @Header("Authorization") accessToken: String,
        @Body body: RequestBody
    ): Response<PasswordResponse>

    /** Sends an OTP to a new phone number. */
    @POST("user/phone/send-otp")
    suspend fun sendOTPPhoneNumber(
        @Header("Authorization") accessToken: String,
        @Body body: RequestBody
    ): Response<PasswordResponse>

    /** Checks that OTP and makes the number the user's phone number. */
    @POST("user/phone/verify-otp")
    suspend fun verifyOTPPhoneNumber(
        @Header("Authorization") accessToken: String,
        @Body body: RequestBody
    ): Response<PasswordResponse>

    // ---- Member ----

    @POST("member/point")
    suspend fun getPointMember(
        @Header("Authorization") accessToken: String,
        @Body body: RequestBody
    ): Response<RoomResponse>

    /**
     * Answers share RoomResponse with getPointMember, getDetailBill, loadRoomDetail and
     * BookingData, so each answer fills only the fields its JSON carries and leaves the rest null.
     */
    @POST("member/nights")
    suspend fun getHistoryNights(
        @Header("Authorization") accessToken: String,
        @Body body: RequestBody
    ): Response<RoomResponse>

    /** The user's bookings (hotel bills list). */
    @POST("member/bills")
    suspend fun getListBookingHistory(
        @Header("Authorization") accessToken: String,
        @Body body: RequestBody
    ): Response<ListHotelResponse>

    /** One bill in detail. */
    @POST("member/bills/detail")
    suspend fun getDetailBill(
        @Header("Authorization") accessToken: String,
        @Body body: RequestBody
    ): Response<RoomResponse>

    /** The promotions list (PromotionActivity). */
    @POST("promotion/list")
    suspend fun getListPromotion(
        @Header("Authorization") accessToken: String,
        @Body body: RequestBody
    ): Response<ListPromotionResponse>

    // ---- Room booking ----

    @POST("hotel/list")
    suspend fun getListHotel(@Body body: RequestBody): Response<ListHotelResponse>

    @POST("room/available")
    suspend fun loadRoomAvailable(
        @Header("Authorization") accessToken: String,
        @Header("apiKey") apiKey: String,
        @Body body: RequestBody
    ): Response<ListRoomAvailableResponse>

    /**
     * Its parameters travel in the JSON body rather than the URL, so the request's shape lives
     * entirely in the JSON the caller builds.
     */
    @POST("room/detail")
    suspend fun loadRoomDetail(
        @Header("Authorization") accessToken: String,
        @Header("apiKey") apiKey: String,
        @Body body: RequestBody
    ): Response<RoomResponse>

    /** Vouchers that can be used for a room and stay. */
    @POST("room/voucher")
    suspend fun getListVoucher(
        @Header("Authorization") accessToken: String,
        @Header("apiKey") apiKey: String,
        @Body body: RequestBody
    ): Response<VoucherResponse>

    /** The hotel's extras (accommodation add-ons). */
    @GET("hotel/extras")
    suspend fun loadAccomodation(@Header("apiKey") apiKey: String): Response<VoucherResponse>

    /**
     * The capitalised name is only the Kotlin method name; Retrofit builds the request from the
     * annotations. Unlike the room/ calls, it sends no apiKey header.
     */
    @POST("booking/room")
    suspend fun BookingData(
        @Header("Authorization") accessToken: String,
        @Body body: RequestBody
    ): Response<RoomResponse>

    // ---- Trips services ----

    @POST("area/list")
    suspend fun getListArea(
        @Header("Authorization") accessToken: String,
        @Body body: RequestBody
    ): Response<ListAreaResponse>

    /**
     * Not suspend: the returned Call does nothing until enqueue or execute is called, and it runs
     * only once, so a retry needs clone(). With enqueue, ApiFactory's callback executor delivers
     * onResponse and onFailure on the main thread.
     */
    @POST("resto/order/multiple")
    fun createOrderMultipleRestoAsync(
        @Header("apiKey") apiKey: String,
        @Header("Authorization") accessToken: String,
        @Body body: RequestBody
    ): Call<ResultCreateOrderMultipleResponse>

    /**
     * Here apiKey comes before Authorization, the reverse of the room calls. Both are String, so
     * the compiler cannot catch swapped positional arguments, while named arguments avoid the
     * mix-up.
     */
    @POST("resto/order")
    fun createOrderRestoAsync(
        @Header("apiKey") apiKey: String,
        @Header("Authorization") accessToken: String,
        @Body body: RequestBody
    ): Call<ResultCreateOrderRestoResponse>

    /** Restaurant vouchers usable for an order total (VoucherActivity). */
    @POST("resto/voucher")
    suspend fun getListVoucherResto(
        @Header("apiKey") apiKey: String,
        @Header("Authorization") accessToken: String,
        @Body body: RequestBody
    ): Response<ListVoucherRestoResponse>

    /** Checks one restaurant voucher code against an order total and computes its discount. */
    @POST("resto/voucher/check")
    suspend fun checkVoucherResto(
        @Header("apiKey") apiKey: String,
        @Header("Authorization") accessToken: String,
        @Body body: RequestBody
    ): Response<CheckVoucherRestoResponse>

    // ---- Notifications ----

    /** Notifications or messages (payload.type) for everyone and for the signed-in user. */
    @POST("notification/list")
    suspend fun getNotificationList(
        @Header("Authorization") accessToken: String,
        @Body body: RequestBody
    ): Response<ListNotificationResponse>

    // ---- Posts ----

    @GET("posts")
    fun testGetPosts(): Call<ArrayList<testPostsResponse>>
}
