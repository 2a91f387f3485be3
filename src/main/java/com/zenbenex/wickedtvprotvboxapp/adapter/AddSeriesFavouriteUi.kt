/*
 * Adds a series favourite on the IO dispatcher, then makes the row's icon visible and, on the
 * dashboard, refreshes its series favourites for this row.
 */
package com.zenbenex.wickedtvprotvboxapp.adapter

import android.view.View
import com.zenbenex.wickedtvprotvboxapp.activity.DashboardTVActivity
import com.zenbenex.wickedtvprotvboxapp.model.ContinueWatchingMoviesSeriesClass
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun addSeriesFavouriteUi(holder: ContinueWatchingMoviesSeriesAdapter.ViewHolder, adapter: ContinueWatchingMoviesSeriesAdapter, recentMoviesInfoModel: ContinueWatchingMoviesSeriesClass, streamID: String, position: Int, categoryID: String, name: String) {

    // The row is updated only after withContext returns, so the database write has finished first.
    withContext(Dispatchers.IO) {
        addSeriesFavouriteTask(categoryID, streamID, name, recentMoviesInfoModel, adapter)
    }
    holder.ivFavorite.visibility = View.VISIBLE

    // Other hosts get only the icon change, and the !! on the row's categoryID throws when it is
    // null.
    if (adapter.context is DashboardTVActivity) {
        adapter.context.updateSeriesFavoritesInAdapterFromLocalDB(
            recentMoviesInfoModel.categoryID!!,
            streamID,
            "continue_watching",
            position
        )
    }
}
