/*
 * Hands out a second ApiService proxy built on ApiFactory.retrofit, created on the first
 * getInstance call.
 */
package com.garlevio.darmoresidence.data.api

/**
 * The Retrofit client that testPostsActivity uses. It shares ApiFactory's Retrofit, so it follows
 * the same base URL setting ("darmo.api.url").
 */
object RetrofitClient {

    private val service: ApiService by lazy { ApiFactory.retrofit.create(ApiService::class.java) }

    fun getInstance(): ApiService = service
}
