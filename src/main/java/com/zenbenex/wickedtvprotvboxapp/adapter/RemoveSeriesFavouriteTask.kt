package com.zenbenex.wickedtvprotvboxapp.adapter

import com.zenbenex.wickedtvprotvboxapp.model.ContinueWatchingMoviesSeriesClass
import com.zenbenex.wickedtvprotvboxapp.model.FavouriteDBModel
import com.zenbenex.wickedtvprotvboxapp.utils.Common

internal suspend fun removeSeriesFavouriteTask(recentMoviesInfoModel: ContinueWatchingMoviesSeriesClass, streamID: String, adapter: ContinueWatchingMoviesSeriesAdapter) {
    val model = FavouriteDBModel()
    model.categoryID = recentMoviesInfoModel.categoryID
    model.streamID = streamID
    model.name = recentMoviesInfoModel.name
    model.num = recentMoviesInfoModel.num.toString()
    model.userID = Common.getUserID(adapter.context)

    // Deletion matches only stream ID and current user, with no type argument. A null repo deletes
    // nothing and raises nothing.
    adapter.repo?.deleteFavourite(streamID, Common.getUserID(adapter.context))
}
