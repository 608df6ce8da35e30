/*
 * Requests a list of posts through RetrofitClient's testGetPosts and shows them in a RecyclerView.
 * A TextView receives either the HTTP status code or the failure message. The call is enqueued
 * asynchronously in onCreate, and Retrofit on Android runs the callbacks on the main thread, so
 * views are updated directly inside them.
 */
package com.garlevio.darmoresidence

import android.os.Bundle
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.garlevio.darmoresidence.data.api.RetrofitClient
import com.garlevio.darmoresidence.model.testPostsResponse
import com.garlevio.darmoresidence.util.testPostsAdapter

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class testPostsActivity : AppCompatActivity() {

    /**
     * Response bodies are appended to this list, never replacing its contents.
     */
    private val list = ArrayList<testPostsResponse>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_test_posts)

        findViewById<RecyclerView>(R.id.rvPost).setHasFixedSize(true)
        // LinearLayoutManager defaults to a vertical list.
        findViewById<RecyclerView>(R.id.rvPost).layoutManager = LinearLayoutManager(this)
        val call = RetrofitClient
            .getInstance()
            .testGetPosts()
        call.enqueue(object: Callback<ArrayList<testPostsResponse>> {
            override fun onFailure(call: Call<ArrayList<testPostsResponse>>, t: Throwable) {
                findViewById<TextView>(R.id.tvResponse).text = t.message
            }

            override fun onResponse(
                call: Call<ArrayList<testPostsResponse>>,
                response: Response<ArrayList<testPostsResponse>>
            ) {
                // This runs for any HTTP response, including error codes, so the code is shown
                // even when the body is null.
                findViewById<TextView>(R.id.tvResponse).text = response.code().toString()

                // A null body, as with a non-2xx reply, adds nothing, but an adapter is still
                // attached over the current list.
                response.body()?.let { list.addAll(it) }
                findViewById<RecyclerView>(R.id.rvPost).adapter = testPostsAdapter(list)
            }

        })
    }
}
