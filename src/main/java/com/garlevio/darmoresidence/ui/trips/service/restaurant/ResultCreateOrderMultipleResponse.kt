/*
 * Declares the reply's shape as nested classes whose fields all default to null. Any part absent
 * from the reply stays null, so the payment URL is reached through safe calls as
 * payload?.data?.checkoutPaymentUrl.
 */
package com.garlevio.darmoresidence.ui.trips.service.restaurant

/**
 * Answer of createOrderMultipleRestoAsync (POST resto/order/multiple):
 * {"sesi": {"status": "Success"}, "message": "...",
 *  "payload": {"data": {"checkoutPaymentUrl": "..."}}}.
 * A refused order has sesi.status "Invalid" and the reason in message.
 */
class ResultCreateOrderMultipleResponse {
    val sesi: Sesi? = null
    val message: String? = null
    val payload: Payload? = null

    class Sesi {
        val status: String? = null
    }

    class Payload {
        val data: Data? = null
    }

    class Data {
        val checkoutPaymentUrl: String? = null
    }
}
