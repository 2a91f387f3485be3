package com.zenbenex.wickedtvprotvboxapp.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zenbenex.wickedtvprotvboxapp.R
import com.zenbenex.wickedtvprotvboxapp.adapter.ContinueWatchingMoviesSeriesAdapter
import com.zenbenex.wickedtvprotvboxapp.model.ContinueWatchingMoviesSeriesClass
import com.zenbenex.wickedtvprotvboxapp.utils.Common
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// The continue-watching row and the entries to the guide and the settings.
class DashboardTVActivity : BaseActivity() {

    private val list = ArrayList<ContinueWatchingMoviesSeriesClass>()
    private val adapter by lazy { ContinueWatchingMoviesSeriesAdapter(this, list) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dashboard_tv)
        findViewById<View>(R.id.btn_tv_guide).setOnClickListener { open(TVGuideActivity::class.java) }
        findViewById<View>(R.id.btn_settings).setOnClickListener { open(SettingsActivity::class.java) }
        val row = findViewById<RecyclerView>(R.id.rv_continue_watching)
        row.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        row.adapter = adapter
        lifecycleScope.launch {
            list.addAll(withContext(Dispatchers.IO) { Common.repo!!.getContinueWatching(Common.getUserID(this@DashboardTVActivity)) })
            adapter.notifyItemRangeInserted(0, list.size)
        }
    }

    private fun open(activity: Class<*>) = startActivity(Intent(this, activity))

    fun updateMovieFavoritesInAdapterFromLocalDB(categoryID: String, streamID: String, from: String, position: Int) =
        updateFavourite("vod", streamID, position)

    fun updateSeriesFavoritesInAdapterFromLocalDB(categoryID: String, streamID: String, from: String, position: Int) =
        updateFavourite("series", streamID, position)

    // Re-reads the favourites of the type and refreshes the row item.
    private fun updateFavourite(type: String, streamID: String, position: Int) = lifecycleScope.launch {
        val favourites = withContext(Dispatchers.IO) { Common.repo!!.getAllFavourites(type, Common.getUserID(this@DashboardTVActivity)) }
        list.getOrNull(position)?.isFavourite = favourites.any { it.streamID == streamID }
        adapter.notifyItemChanged(position)
    }
}
