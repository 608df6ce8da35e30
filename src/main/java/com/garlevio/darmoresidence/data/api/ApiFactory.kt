/*
 * Wires the network stack as three lazy singletons. apiService needs retrofit, which needs
 * okHttpClient and baseUrl, so the first apiService access builds the whole chain once. Setting
 * the property after that point changes nothing.
 */
package com.garlevio.darmoresidence.data.api

import android.os.Handler
import android.os.Looper
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Builds the app's one ApiService. The base URL comes from the system property "darmo.api.url"
 * (default http://127.0.0.1:8080/), read at first use, so a caller may set it before that.
 */
object ApiFactory {

    const val BASE_URL_PROPERTY = "darmo.api.url"
    const val DEFAULT_BASE_URL = "http://127.0.0.1:8080/"

    /** The configured base URL, always ending in "/" as Retrofit requires. */
    fun baseUrl(): String {
        val url = System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL)
        // Appends a missing trailing slash; a value that already ends with one is used unchanged.
        return if (url.endsWith("/")) url else "$url/"
    }

    /** Cuts no request before the callers' own 100 s wait (withTimeoutOrNull(100_000)). */
    val okHttpClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(100, TimeUnit.SECONDS)
            .readTimeout(100, TimeUnit.SECONDS)
            .writeTimeout(100, TimeUnit.SECONDS)
            .build()
    }

    val retrofit: Retrofit by lazy {
        // Gson turns answers into the model classes by matching field names, while RequestBody
        // parameters bypass the converter.
        Retrofit.Builder()
            .baseUrl(baseUrl())
            .client(okHttpClient)
            // On a device Retrofit runs Call callbacks on the main thread; it only detects a device by
            // its VM name, so say so here.
            .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    /**
     * Retrofit builds a dynamic proxy whose methods perform the annotated calls.
     */
    val apiService: ApiService by lazy { retrofit.create(ApiService::class.java) }
}
