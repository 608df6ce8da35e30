package com.garlevio.darmoresidence.ui.trips.service.recommendationarea

import android.util.Log
import com.garlevio.darmoresidence.data.api.ApiFactory
import com.garlevio.darmoresidence.model.service.AreaResponse
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withTimeoutOrNull
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * coroutineScope returns only after every child coroutine started inside it has finished.
 *
 * Loads the areas of type jenisLokasi (api.getListArea, filtered by the server on
 * payload.jenisLokasi). Returns the areas in the server's order, or null when the call fails,
 * times out or its status isn't "000".
 */
internal suspend fun loadRecommendationAreaList(
    accessToken: String,
    userId: String,
    jenisLokasi: String
): List<AreaResponse>? = coroutineScope {
    val session = JSONObject()
    session.put("userId", userId)
    session.put(
        "timestamp", DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
            .withZone(ZoneOffset.UTC)
            .format(Instant.now())
    )
    val payload = JSONObject()
    payload.put("jenisLokasi", jenisLokasi)
    val sendObj = JSONObject()
    sendObj.put("session", session)
    sendObj.put("payload", payload)
    val body = sendObj.toString().toRequestBody("application/json".toMediaTypeOrNull())

    val request = async(Dispatchers.IO) {
        withTimeoutOrNull(100_000) {
            try {
                ApiFactory.apiService.getListArea(accessToken, body)
            } catch (e: Exception) {
                Log.d("TAG", "catch getListArea: " + e.message)
                null
            }
        }
    }
    val response = request.await()
    if (response?.body()?.status?.statusCode == "000") {
        response?.body()?.payload.orEmpty()
    } else {
        null
    }
}
