/*
 * Binds a caller-owned list of testPostsResponse to rows of item_test_posts. The holder finds the
 * title and text views once per inflated row, and onBindViewHolder copies the post at each
 * position into them. The adapter keeps the list reference itself, so later changes to that list
 * appear only after the caller notifies the adapter.
 */
package com.garlevio.darmoresidence.util

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garlevio.darmoresidence.R
import com.garlevio.darmoresidence.model.testPostsResponse

/**
 * Lists the posts of testPostsActivity: each row shows a post's title and body, in list order.
 */
class testPostsAdapter(private val list: ArrayList<testPostsResponse>) :
    RecyclerView.Adapter<testPostsAdapter.PostViewHolder>() {

    class PostViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvTitle: TextView = itemView.findViewById(R.id.tvTitle)
        val tvText: TextView = itemView.findViewById(R.id.tvText)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PostViewHolder =
        PostViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_test_posts, parent, false)
        )

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: PostViewHolder, position: Int) {
        val post = list[position]
        holder.tvTitle.text = post.title ?: ""
        // A null title or body becomes an empty string, so a recycled row never keeps the previous
        // post's text.
        holder.tvText.text = post.body ?: ""
    }
}
