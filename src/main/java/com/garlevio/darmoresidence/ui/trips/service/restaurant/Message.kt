/*
 * Parses a JSON text once, at construction, into two nullable strings, act and data, that are
 * never re-read afterwards.
 */
package com.garlevio.darmoresidence.ui.trips.service.restaurant

import org.json.JSONException
import org.json.JSONObject

/**
 * A message that the payment page posts through WebAppInterface.postMessage, as JSON:
 * {"act": "copy", "data": "text to copy"} or {"act": "redirect", "data": "https://..."}.
 * Missing or null fields stay null. Malformed JSON throws JSONException.
 */
class Message @Throws(JSONException::class) constructor(json: String) {
    val act: String?
    val data: String?

    init {
        val obj = JSONObject(json)
        // has plus isNull turns both an absent key and a JSON null into Kotlin null, and
        // get(...).toString() also accepts non-string values, so {"act": 5} gives act "5".
        act = if (obj.has("act") && !obj.isNull("act")) obj.get("act").toString() else null
        data = if (obj.has("data") && !obj.isNull("data")) obj.get("data").toString() else null
    }
}
