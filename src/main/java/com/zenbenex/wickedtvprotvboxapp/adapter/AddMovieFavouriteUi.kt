/*
 * Adds a movie favourite off the main thread, then shows the row's favourite icon and asks the
 * dashboard to refresh its movie favourites for this row.
 */
package com.zenbenex.wickedtvprotvboxapp.adapter

import android.view.View
import com.zenbenex.wickedtvprotvboxapp.activity.DashboardTVActivity
import com.zenbenex.wickedtvprotvboxapp.model.ContinueWatchingMoviesSeriesClass
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun addMovieFavouriteUi(holder: ContinueWatchingMoviesSeriesAdapter.ViewHolder, adapter: ContinueWatchingMoviesSeriesAdapter, recentMoviesInfoModel: ContinueWatchingMoviesSeriesClass, streamID: String, position: Int, categoryID: String, name: String) {

    // withContext suspends until the IO work returns, so the icon change and refresh below run
    // only after the write.
    withContext(Dispatchers.IO) {
        addMovieFavouriteTask(categoryID, streamID, name, recentMoviesInfoModel, adapter)
    }
    holder.ivFavorite.visibility = View.VISIBLE

    if (adapter.context is DashboardTVActivity) {
        // The category comes from the row model, not the categoryID parameter, and the !! throws
        // if it is null.
        adapter.context.updateMovieFavoritesInAdapterFromLocalDB(recentMoviesInfoModel.categoryID!!, streamID, "continue_watching", position)
    }
}
