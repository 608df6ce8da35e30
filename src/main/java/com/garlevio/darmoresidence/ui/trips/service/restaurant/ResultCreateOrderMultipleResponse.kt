package com.garlevio.darmoresidence.ui.trips.service.restaurant

/**
 * Answer of createOrderMultipleRestoAsync (POST resto/order/multiple):
 * {"sesi": {"status": "Success"}, "message": "...",
 *  "payload": {"data": {"orderId": "...", "total": 0.0, "checkoutPaymentUrl": "..."}}}.
 * A refused order has sesi.status "Invalid" and the reason in message.
 */
class ResultCreateOrderMultipleResponse {
    var sesi: Sesi? = null
    var message: String? = null
    var payload: Payload? = null

    class Sesi {
        var status: String? = null
        var timestamp: String? = null
    }

    class Payload {
        var data: Data? = null
    }

    class Data {
        var orderId: String? = null
        var total: Double? = null
        var checkoutPaymentUrl: String? = null
    }
}
