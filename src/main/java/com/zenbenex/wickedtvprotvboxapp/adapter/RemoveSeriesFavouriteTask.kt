/*
 * Removes a favourite by deleting the repository entry for this stream ID and the current user's
 * ID, and does nothing without a repository.
 */
package com.zenbenex.wickedtvprotvboxapp.adapter

import com.zenbenex.wickedtvprotvboxapp.model.ContinueWatchingMoviesSeriesClass
import com.zenbenex.wickedtvprotvboxapp.utils.Common

internal suspend fun removeSeriesFavouriteTask(recentMoviesInfoModel: ContinueWatchingMoviesSeriesClass, streamID: String, adapter: ContinueWatchingMoviesSeriesAdapter) {
    adapter.repo?.deleteFavourite(streamID, Common.getUserID(adapter.context))
}
