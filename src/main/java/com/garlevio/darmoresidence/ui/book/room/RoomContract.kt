/*
 * Pairs the room search screen with its presenter: the presenter reports through View and is
 * released through BasePresenter.onDestroy.
 */
package com.garlevio.darmoresidence.ui.book.room

import com.garlevio.darmoresidence.BasePresenter
import com.garlevio.darmoresidence.BaseView
import com.garlevio.darmoresidence.model.room.RoomAvailableResponse
import com.garlevio.darmoresidence.model.room.RoomRequest

/**
 * Room search: the view lists the rooms available for the hotel, dates, guests and rooms that
 * RoomActivity asks for; the presenter fetches them.
 */
interface RoomContract {
    interface View : BaseView<Presenter> {
        fun dialogError(msg: String)
        fun onError(msg: String)
        /**
         * On failure RoomPresenter calls this, then loadingOff, then onError with the server's
         * description or dialogError with a fixed message.
         */
        fun setEmptyDataRoomAvailable()
        fun onGetDataRoomAvailable(data: List<RoomAvailableResponse>)
        fun loadingOff()
        fun goToDetailRoom(data: RoomAvailableResponse)
    }

    interface Presenter : BasePresenter {
        fun loadRoomAvailable(room: RoomRequest, accessToken: String, apiKey: String)
    }
}
