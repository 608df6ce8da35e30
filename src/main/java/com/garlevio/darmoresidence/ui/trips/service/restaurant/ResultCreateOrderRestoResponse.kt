/*
 * Mirrors the single-order reply as nested classes with every field nullable and null by default.
 * A missing sesi, payload or data therefore leaves null instead of failing, and readers chain safe
 * calls down to payload.data for serviceName and checkoutPaymentUrl.
 */
package com.garlevio.darmoresidence.ui.trips.service.restaurant

/**
 * Answer of createOrderRestoAsync (POST resto/order), a single restaurant's order:
 * {"sesi": {"status": "Success"}, "message": "...",
 *  "payload": {"data": {"serviceName": "...", "checkoutPaymentUrl": "..."}}}. A refused order has
 * sesi.status "Invalid" and the reason in message.
 */
class ResultCreateOrderRestoResponse {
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
        val serviceName: String? = null
        val checkoutPaymentUrl: String? = null
    }
}
