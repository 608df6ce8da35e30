/*
 * onCreate reads the area type from the "detailArea" preferences, shows it as the title when it is
 * set, binds the RecyclerView to listArea and calls loadArea. loadArea fetches on Dispatchers.IO
 * with the stored session and replaces the list contents on the main thread. A null result means
 * failure and adds a warning dialog on top of the empty text. The sort dialog reorders listArea in
 * place and refreshes the same adapter, so a chosen order lasts until the next load replaces the
 * contents.
 */
package com.garlevio.darmoresidence.ui.trips.service.recommendationarea

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garlevio.darmoresidence.BaseActivity
import com.garlevio.darmoresidence.R
import com.garlevio.darmoresidence.model.service.AreaResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The recommended areas of one type: the type ("jenis") that ListAreaTrendingAdapter stored in
 * "detailArea" before opening this screen. The list comes from loadRecommendationAreaList() and
 * can be sorted by name or distance with the Area*Comparators (the "Sort" button).
 */
class DetailRecommendationAreaActivity : BaseActivity() {

    /**
     * Shared with ListRecommendationAreaAdapter by reference; loading and sorting both change it
     * in place.
     */
    private val listArea = ArrayList<AreaResponse>()
    private lateinit var rvRecommendationArea: RecyclerView
    private lateinit var txtAreaEmpty: TextView
    private lateinit var pbArea: ProgressBar

    var jenis: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.hide()
        setContentView(R.layout.activity_detail_recommendation_area)

        jenis = getSharedPreferences("detailArea", MODE_PRIVATE).getString("jenis", "").toString()

        findViewById<ImageView>(R.id.btnBackArea).setOnClickListener {
            super.onBackPressed()
        }
        // An empty type keeps the layout's own title.
        if (jenis.isNotEmpty()) {
            findViewById<TextView>(R.id.txtTitleArea).text = jenis
        }
        findViewById<TextView>(R.id.btnSortArea).setOnClickListener {
            showSortMenu()
        }

        txtAreaEmpty = findViewById(R.id.txtAreaEmpty)
        pbArea = findViewById(R.id.pbArea)
        rvRecommendationArea = findViewById(R.id.rvRecommendationArea)
        rvRecommendationArea.setHasFixedSize(true)
        rvRecommendationArea.layoutManager = LinearLayoutManager(this)
        rvRecommendationArea.adapter = ListRecommendationAreaAdapter(listArea)

        loadArea()
    }

    fun loadArea() {
        val sharedPref = getSharedPreferences("userLogin", MODE_PRIVATE)
        val token = sharedPref.getString("accessToken", " ").toString()
        val userId = sharedPref.getString("userId", " ").toString()
        // The progress is shown and the empty text hidden before the request, so an old empty
        // state does not stay visible during loading.
        pbArea.visibility = View.VISIBLE
        txtAreaEmpty.visibility = View.GONE

        GlobalScope.launch(Dispatchers.IO) {
            val areas = loadRecommendationAreaList(token, userId, jenis)
            withContext(Dispatchers.Main) {
                pbArea.visibility = View.GONE
                listArea.clear()
                // A failed load (null) and an empty answer both leave the list empty; only the
                // failed load also shows the dialog.
                areas?.let { listArea.addAll(it) }
                rvRecommendationArea.adapter?.notifyDataSetChanged()
                txtAreaEmpty.visibility = if (listArea.isEmpty()) View.VISIBLE else View.GONE
                if (areas == null) {
                    dialogError("Failed to load the areas. Please try again")
                }
            }
        }
    }

    fun showSortMenu() {
        val options = arrayOf(
            "Name (A-Z)",
            "Name (Z-A)",
            "Nearest",
            "Farthest",
            "Nearest, then name",
            "Farthest, then name"
        )
        AlertDialog.Builder(this)
            .setTitle("Sort by")
            .setItems(options) { dialog, which ->
                sortArea(which)
                dialog.dismiss()
            }
            .show()
    }

    /**
     * Sorts the shown list. The "then name" orders sort by name first and then, stably, by
     * distance, so areas at the same distance stay in name order.
     */
    fun sortArea(option: Int) {
        // An index outside 0 to 5 leaves the order unchanged but still refreshes the rows.
        when (option) {
            0 -> listArea.sortWith(AreaNamaLokasiComparator())
            1 -> listArea.sortWith(AreaNamaLokasiDescendingComparator())
            2 -> listArea.sortWith(AreaJarakLokasiComparator())
            3 -> listArea.sortWith(AreaJarakLokasiDescendingComparator())
            // Relies on sortWith being stable: the earlier name sort decides the order of areas
            // that the second comparator treats as equal. For example, two tied areas named Beach
            // and Aquarium end up as Aquarium, then Beach.
            4 -> {
                listArea.sortWith(AreaNamaLokasiComparator())
                listArea.sortWith(AreaJarakAfterNamaComparator())
            }
            5 -> {
                listArea.sortWith(AreaNamaLokasiComparator())
                listArea.sortWith(AreaJarakAfterNamaDescendingComparator())
            }
        }
        // The adapter holds listArea itself, so this refresh is enough for the new order to show.
        rvRecommendationArea.adapter?.notifyDataSetChanged()
    }

    fun dialogError(msg: String) {
        dialogSkeletonUI(msg, "Warning")
    }
}
