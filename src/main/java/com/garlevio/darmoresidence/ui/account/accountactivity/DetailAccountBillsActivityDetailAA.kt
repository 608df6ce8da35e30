package com.garlevio.darmoresidence.ui.account.accountactivity

import android.util.Log
import com.garlevio.darmoresidence.model.room.RoomResponse
import java.text.SimpleDateFormat
import kotlin.jvm.internal.Ref
import retrofit2.Response

private inline fun DetailAccountBillsActivity.fillDetailAA(resDetail: Ref.ObjectRef<Response<RoomResponse>?>)
{
    val data = resDetail.element?.body()
    data?.payload?.dataTax?.tax?.let { setTax(it) }
    data?.payload?.dataTax?.service?.let { setService(it) }
    data?.payload?.dataTax?.gross?.let { setTotal(it) }

    data?.payload?.totalDeposite?.let { setTotalDeposite(it) }
    // Only the first transaction supplies balance, cashier and bill number, and get(0) throws on
    // an empty list.
    data?.payload?.transaction?.get(0)?.balance?.let { setBalance(it) }
    data?.payload?.transaction?.get(0)?.cashier?.let { setCashier(it) }
    data?.payload?.transaction?.get(0)?.billNo?.let { setBillNo(it) }
    data?.payload?.alamatKantor?.let { setAddressCompany(it) }
    data?.payload?.billHotel?.let { setBillHotel(it) }
    // The !! throws if the body, payload or totalDeposite is null. Past this line the compiler
    // treats data as non-null, so later lines skip ?. on data.
    Log.e("TAG", "DETAIL Total Deposite: " + data?.payload?.totalDeposite!!)

    txtRoomName.text = data.payload?.room
    // A null poin still renders, as "null Points", because toString() on a null value yields
    // "null".
    txtPoint.text = data.payload?.poin.toString() + " Points"

    // Drop the last two characters of the formatted amount
    var price = setCurrencyFormat(data.payload?.price.toString())
    price = price?.substring(0, price.length - 2)
    txtPrice.text = "Rp. $price-"

    txtReservationNumber.text = data.payload?.reservationNumber

    txtGuestName.text = data.payload?.guestName

    val fmt = SimpleDateFormat("yyyy-MMM-DD")
    val checkinDateL = fmt.parse(data.payload?.checkinDate)
    val checkoutDateL = fmt.parse(data.payload?.checkoutDate)

    val dateFormatter = SimpleDateFormat("dd MMMM yyyy")


    var checkInDate = data.payload?.checkinDate
    var checkOutDate = data.payload?.checkoutDate

    txtCheckIn.text = checkInDate
    txtCheckOut.text = checkOutDate

    txtPaymentType.text = data.payload?.paymentType

    txtAddress.text = data.payload?.address

    txtRoomType.text = data.payload?.roomType

    txtBedType.text = data.payload?.bedType

    txtBuildingName.text = data.payload?.buildingName

    txtRoomNumber.text = data.payload?.roomNumber

    var roomRate = setCurrencyFormat(data.payload?.roomRate.toString())
    roomRate = roomRate?.substring(0, roomRate.length - 2)
    txtRoomRate.text = "Rp. $roomRate-"

    // The whole transaction list goes on, not just the first entry.
    data.payload?.transaction?.let { onGetDataDetailAA(it) }

}
