package com.garlevio.darmoresidence.ui.trips.service.restaurant

/**
 * Answer of createOrderRestoAsync (POST resto/order), a single restaurant's order:
 * {"sesi": {"status": "Success"}, "message": "...",
 *  "payload": {"data": {"orderId": "...", "serviceName": "...", "total": 0.0,
 *  "checkoutPaymentUrl": "..."}}}. A refused order has sesi.status "Invalid" and the reason in
 * message.
 */
class ResultCreateOrderRestoResponse {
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
        var serviceName: String? = null
        var total: Double? = null
        var checkoutPaymentUrl: String? = null
    }
}
