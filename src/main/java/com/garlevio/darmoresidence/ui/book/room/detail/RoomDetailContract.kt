/*
 * Declares the contract between a room detail screen and its presenter. Presenter methods take a
 * RoomRequest, a token, a key or hotel id, and two voucher codes. View methods are the callbacks
 * that hand back data, messages and navigation requests. The interfaces fix only signatures, not
 * any call order.
 */
package com.garlevio.darmoresidence.ui.book.room.detail

import com.garlevio.darmoresidence.BasePresenter
import com.garlevio.darmoresidence.BaseView
import com.garlevio.darmoresidence.model.room.BookingDetailResponse
import com.garlevio.darmoresidence.model.room.DiscListResponse
import com.garlevio.darmoresidence.model.room.FacilityResponse
import com.garlevio.darmoresidence.model.room.RoomRequest
import com.garlevio.darmoresidence.model.room.SummaryOfChargesResponse
import com.garlevio.darmoresidence.model.service.GambarLokasiResponse

import org.json.JSONException

interface RoomDetailContract {
    /**
     * View extends BaseView typed with this contract's Presenter, which ties each view to the
     * matching presenter type.
     */
    interface View: BaseView<Presenter> {
        fun dialogSukses(msg: String)
        fun onError(msg: String)
        fun dialogError(msg: String)
        fun goToRegister()
        fun goToLogin()
        fun onGetDataBookingDetail(data: BookingDetailResponse)
        fun onGetDataGambar(data: List<GambarLokasiResponse>)
        fun onGetDataSummary(data: List<SummaryOfChargesResponse>)
        fun onGetDataFacility(data: List<FacilityResponse>)
        fun onGetDataVoucher(data: List<DiscListResponse>)
        /**
         * All fifteen values are passed as String, including totals and capacity, so the view
         * receives no numeric types through this call.
         */
        fun setInitData(roomName:String, totalMalam:String,
                        totalDisc: String, totalPrice: String, totalSoc: String,
                        totalSocAfterDisc: String, roomInformation: String,
                        guest: String, room: String, roomPrice: String, image: String,
                        kebijakanCancel: String, canBeCombine: String, discountType: String,
                        capacity: String)
        fun goToPayment(url: String)

    }

    interface Presenter : BasePresenter {
        /**
         * Two separate voucher codes are taken, so up to two codes reach the presenter per load.
         */
        fun loadDataRoomDetail(
            room: RoomRequest, accessToken: String, apikey: String, voucherDiscCode: String,
            voucherDiscCode2: String
        )
        fun doRegisterPhoneNumber(fullname: String, phoneNumber: String, email: String, address: String)
        @Throws(JSONException::class)
        fun bookingData(room: RoomRequest, accessToken: String, hotelId: String, voucherDiscCode: String, voucherDiscCode2: String)
    }
}
