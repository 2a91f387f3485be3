/*
 * Builds a favourite record for a movie from a continue-watching row and stores it through the
 * adapter's repository under the "vod" type.
 */
package com.zenbenex.wickedtvprotvboxapp.adapter

import com.zenbenex.wickedtvprotvboxapp.model.ContinueWatchingMoviesSeriesClass
import com.zenbenex.wickedtvprotvboxapp.model.FavouriteDBModel
import com.zenbenex.wickedtvprotvboxapp.utils.Common

internal suspend fun addMovieFavouriteTask(categoryID: String, streamID: String, name: String, recentMoviesInfoModel: ContinueWatchingMoviesSeriesClass, adapter: ContinueWatchingMoviesSeriesAdapter) {
    // Add Current Stream To Local Data
    val model = FavouriteDBModel()
    model.categoryID = categoryID
    model.streamID = streamID
    model.name = name
    // The number is taken from the row model rather than from the parameters, and is stored as
    // text.
    model.num = recentMoviesInfoModel.num.toString()
    model.userID = Common.getUserID(adapter.context)

    // The safe call skips the save silently when the adapter has no repository.
    adapter.repo?.addToFavourite(model, "vod")
}
