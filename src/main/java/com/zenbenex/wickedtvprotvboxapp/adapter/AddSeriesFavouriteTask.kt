/*
 * Builds a favourite record for a series from a continue-watching row and stores it through the
 * adapter's repository under the "series" type, matching the movie version apart from that tag.
 */
package com.zenbenex.wickedtvprotvboxapp.adapter

import com.zenbenex.wickedtvprotvboxapp.model.ContinueWatchingMoviesSeriesClass
import com.zenbenex.wickedtvprotvboxapp.model.FavouriteDBModel
import com.zenbenex.wickedtvprotvboxapp.utils.Common

internal suspend fun addSeriesFavouriteTask(categoryID: String, streamID: String, name: String, recentMoviesInfoModel: ContinueWatchingMoviesSeriesClass, adapter: ContinueWatchingMoviesSeriesAdapter) {
    // Add Current Stream To Local Data
    val model = FavouriteDBModel()
    model.categoryID = categoryID
    model.streamID = streamID
    model.name = name
    model.num = recentMoviesInfoModel.num.toString()
    model.userID = Common.getUserID(adapter.context)

    // With no repository nothing is saved, yet the calling code still shows the favourite icon.
    adapter.repo?.addToFavourite(model, "series")
}
