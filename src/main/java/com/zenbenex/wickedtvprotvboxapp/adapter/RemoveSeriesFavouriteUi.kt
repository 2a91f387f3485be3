/*
 * Removes a series favourite on the IO dispatcher, then hides the row's favourite icon and lets
 * the dashboard refresh its series favourites for the row.
 */
package com.zenbenex.wickedtvprotvboxapp.adapter

import android.view.View
import com.zenbenex.wickedtvprotvboxapp.activity.DashboardTVActivity
import com.zenbenex.wickedtvprotvboxapp.model.ContinueWatchingMoviesSeriesClass
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun removeSeriesFavouriteUi(holder: ContinueWatchingMoviesSeriesAdapter.ViewHolder, adapter: ContinueWatchingMoviesSeriesAdapter, recentMoviesInfoModel: ContinueWatchingMoviesSeriesClass, streamID: String, position: Int) {

    withContext(Dispatchers.IO) {
        removeSeriesFavouriteTask(recentMoviesInfoModel, streamID, adapter)
    }
    // GONE frees the icon's layout space, and it runs only once the delete has returned.
    holder.ivFavorite.visibility = View.GONE

    if (adapter.context is DashboardTVActivity) {
        // The add path makes the same refresh call here, and the !! requires the row's category to
        // be non-null.
        adapter.context.updateSeriesFavoritesInAdapterFromLocalDB(
            recentMoviesInfoModel.categoryID!!,
            streamID,
            "continue_watching",
            position
        )
    }
}
