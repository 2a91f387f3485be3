/*
 * Exposes the app's stored data (channels, movies, series, categories, users, EPG sources, sorting
 * and import status) as suspend functions. Each function switches to Dispatchers.IO, so callers on
 * the main thread can await database work without blocking it. Most methods pass their arguments
 * to the shared MyCustomRepositoryClass unchanged and return its result. Several replace a null
 * result with false, 0 or an empty list so callers get a usable value. The playlist picture
 * methods instead use Common with the held Context, or the File itself, and do not touch the
 * delegate.
 */
package com.zenbenex.wickedtvprotvboxapp.repository

import android.content.Context

import com.zenbenex.wickedtvprotvboxapp.callback.GetSeriesStreamCallback
import com.zenbenex.wickedtvprotvboxapp.callback.GetSeriesStreamCallbackOneStream
import com.zenbenex.wickedtvprotvboxapp.callback.GetSeriesStreamCategoriesCallback
import com.zenbenex.wickedtvprotvboxapp.callback.LiveStreamCategoriesCallback
import com.zenbenex.wickedtvprotvboxapp.callback.LiveStreamCategoriesCallbackOneStream
import com.zenbenex.wickedtvprotvboxapp.callback.LiveStreamsCallback
import com.zenbenex.wickedtvprotvboxapp.callback.LiveStreamsCallbackOneStreamAPI
import com.zenbenex.wickedtvprotvboxapp.callback.VodCategoriesCallback
import com.zenbenex.wickedtvprotvboxapp.callback.VodStreamsCallback
import com.zenbenex.wickedtvprotvboxapp.callback.VodStreamsCallbackOneStream
import com.zenbenex.wickedtvprotvboxapp.interfaces.AuthRepositoryInterface
import com.zenbenex.wickedtvprotvboxapp.model.ImportStatusModel
import com.zenbenex.wickedtvprotvboxapp.model.LiveStreamCategoryIdDBModel
import com.zenbenex.wickedtvprotvboxapp.model.LiveStreamsDBModel
import com.zenbenex.wickedtvprotvboxapp.model.MultiUserDBModel
import com.zenbenex.wickedtvprotvboxapp.model.PlaylistPictureFilePathExistsModel
import com.zenbenex.wickedtvprotvboxapp.model.RecentMoviesInfoModel
import com.zenbenex.wickedtvprotvboxapp.model.SeriesDBModel
import com.zenbenex.wickedtvprotvboxapp.model.SeriesDBModelOneStream
import com.zenbenex.wickedtvprotvboxapp.model.SortingModelClass
import com.zenbenex.wickedtvprotvboxapp.model.VodStreamDBModelOneStream
import com.zenbenex.wickedtvprotvboxapp.utils.Common

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * repo receives every database call made here, and context is used only by the playlist picture
 * check. None of the methods keep state between calls, so they can be called in any order and from
 * any coroutine.
 */
class UserRepository(private val repo: MyCustomRepositoryClass, private val authRepo: AuthRepositoryInterface, private val context: Context) {
    /**
     * The delegate's result may be null, and the elvis turns that into false, so a missing result
     * reads the same as a failed insert. updatedFrom is forwarded so the delegate can tell which
     * import flow made the call.
     */
    suspend fun addAllAvailableChannel(liveStreamsCallbacks: List<LiveStreamsCallback>, updatedFrom: String): Boolean =
        withContext(Dispatchers.IO) { repo.addAllAvailableChannel(liveStreamsCallbacks, updatedFrom) ?: false }

    /**
     * updatedFrom is accepted but not passed on, because the OneStream variant takes only the
     * list. A null list, or null entries in it, reach the delegate as they are.
     */
    suspend fun addAllAvailableChannelOneStreamAPI(liveStreamsCallbacks: ArrayList<LiveStreamsCallbackOneStreamAPI.Content?>?, updatedFrom: String): Boolean =
        withContext(Dispatchers.IO) { repo.addAllAvailableChannelOneStreamAPI(liveStreamsCallbacks) ?: false }

    suspend fun addAllAvailableMovies(vodStreamsCallbacks: List<VodStreamsCallback>, updatedFrom: String): Boolean =
        withContext(Dispatchers.IO) { repo.addAllAvailableMovies(vodStreamsCallbacks, updatedFrom) ?: false }

    suspend fun addAllAvailableMoviesOneStreamAPI(vodStreamsCallbacks: ArrayList<VodStreamsCallbackOneStream.Content?>?, updatedFrom: String): Boolean =
        withContext(Dispatchers.IO) { repo.addAllAvailableMoviesOneStreamAPI(vodStreamsCallbacks) ?: false }

    /**
     * The cast requires callers to pass an ArrayList at run time. A List of another class, for
     * example one built with listOf, makes the cast throw ClassCastException inside the IO block,
     * and the exception propagates to the caller.
     */
    suspend fun addAllSeriesStreams(seriesStreamsCallbacks: List<GetSeriesStreamCallback>, updatedFrom: String): Boolean =
        withContext(Dispatchers.IO) { repo.addAllSeriesStreams(seriesStreamsCallbacks as ArrayList<GetSeriesStreamCallback>, updatedFrom) ?: false }

    suspend fun addAllSeriesStreamsOneStreamAPI(seriesStreamsCallbacks: ArrayList<GetSeriesStreamCallbackOneStream.Content?>?, updatedFrom: String): Boolean =
        withContext(Dispatchers.IO) { repo.addAllSeriesStreamsOneStreamAPI(seriesStreamsCallbacks) ?: false }

    /**
     * No return type is declared, so the function returns whatever repo.addEPGSource returns,
     * including Unit if it returns nothing.
     */
    suspend fun addEPGSource(playlistName: String?, epgSourceTypePanel: String, sourceUrl: String, defaultSource: String) =
        withContext(
            Dispatchers.IO
        ) {
            repo.addEPGSource(
                playlistName,
                epgSourceTypePanel,
                sourceUrl,
                defaultSource
            )
        }

    /**
     * Forwards to importDataStatusArrayList, so the list and its status string are stored together
     * in one delegate call.
     */
    suspend fun addImportDataStatusList(importStatusModelArrayList: ArrayList<ImportStatusModel>, importStatus: String) =
        withContext(Dispatchers.IO) { repo.importDataStatusArrayList(importStatusModelArrayList, importStatus) }

    suspend fun addLiveCategories(liveStreamCategories: List<LiveStreamCategoriesCallback>, updatedFrom: String) =
        withContext(Dispatchers.IO) { repo.addLiveCategories(liveStreamCategories, updatedFrom) }

    /**
     * This call has no null default, unlike the OneStream movie and series category methods below
     * it. updatedFrom is not forwarded here either.
     */
    suspend fun addLiveCategoriesOneStream(liveStreamCategories: ArrayList<LiveStreamCategoriesCallbackOneStream.Content?>?, updatedFrom: String): Boolean =
        withContext(Dispatchers.IO) { repo.addLiveCategoriesOneStream(liveStreamCategories) }

    suspend fun addMovieCategories(vodCategoriesCallbacks: List<VodCategoriesCallback>, updatedFrom: String): Boolean =
        withContext(Dispatchers.IO) { repo.addMovieCategories(vodCategoriesCallbacks, updatedFrom) }

    suspend fun addMovieCategoriesOneStream(liveStreamCategories: ArrayList<LiveStreamCategoriesCallbackOneStream.Content?>?): Boolean =
        withContext(Dispatchers.IO) { repo.addMovieCategoriesOneStream(liveStreamCategories) ?: false }

    /**
     * The !! throws NullPointerException when the list itself is null. Null entries inside a
     * non-null list are passed through unchanged.
     */
    suspend fun addSeriesCategories(seriesStreamCategoriesCallbacks: ArrayList<GetSeriesStreamCategoriesCallback?>?, updatedFrom: String): Boolean =
        withContext(Dispatchers.IO) { repo.addSeriesCategories(seriesStreamCategoriesCallbacks!!, updatedFrom) ?: false }

    suspend fun addSeriesCategoriesOneStream(liveStreamCategories: ArrayList<LiveStreamCategoriesCallbackOneStream.Content?>?): Boolean =
        withContext(Dispatchers.IO) { repo.addSeriesCategoriesOneStream(liveStreamCategories) ?: false }

    suspend fun addSortingCategories(sortingModelClassArrayList: ArrayList<SortingModelClass>) =
        withContext(Dispatchers.IO) { repo.addSortingCategories(sortingModelClassArrayList) }

    suspend fun addToRecentMoviesSeriesInfoTable(moviesSeriesInfoModel: RecentMoviesInfoModel, updatedFrom: String, userID: Int) =
        withContext(Dispatchers.IO) { repo.addToRecentMoviesSeriesInfoTable(moviesSeriesInfoModel, updatedFrom, userID) }

    suspend fun addToRecentMoviesSeriesInfoTableOneStream(moviesSeriesInfoModel: RecentMoviesInfoModel) =
        withContext(Dispatchers.IO) { repo.addToRecentMoviesSeriesInfoTableOneStream(moviesSeriesInfoModel) }

    /**
     * This is not a suspend function, so the file check runs on whichever thread calls it. The
     * result comes entirely from Common.checkPlaylistPictureFileExists, using the held context,
     * the username and the user's database ID.
     */
    fun checkPlaylistPictureExists(username: String, loggedInUserIDDb: Int): PlaylistPictureFilePathExistsModel {
        return Common.checkPlaylistPictureFileExists(
            context,
            username,
            loggedInUserIDDb
        )
    }

    /**
     * The Int is returned as the delegate gives it, with no default applied.
     */
    suspend fun checkUserExists(loggedInUserIdDb: Int): Int = withContext(Dispatchers.IO) { repo.checkUserExists(loggedInUserIdDb) }

    suspend fun clearRecentMoviesInfoTable(updatedFrom: String) =
        withContext(Dispatchers.IO) { repo.clearRecentMoviesInfoTable(updatedFrom) }

    suspend fun deleteAllEPGSources(loggedInUserIDDb: Int, updatedFrom: String) =
        withContext(Dispatchers.IO) { repo.deleteAllEPGSources(loggedInUserIDDb, updatedFrom) }

    suspend fun deleteDataForUser(loggedInUserIDDb: Int) =
        withContext(Dispatchers.IO) { repo.deleteDataForUser(loggedInUserIDDb) }

    suspend fun deleteFromParentalPasswordSkipStatus(loggedInUserIDDb: Int) =
        withContext(Dispatchers.IO) { repo.deleteFromParentalPasswordSkipStatus(loggedInUserIDDb) }

    suspend fun deleteFromRecentMoviesSeriesInfoTable(loggedInUserIDDb: Int) =
        withContext(Dispatchers.IO) { repo.deleteFromRecentMoviesSeriesInfoTable(loggedInUserIDDb) }

    suspend fun deleteFromRecentMoviesSeriesInfoTableOneStream(loggedInUserIDDb: Int) =
        withContext(Dispatchers.IO) { repo.deleteFromRecentMoviesSeriesInfoTableOneStream(loggedInUserIDDb) }

    suspend fun deleteImportStatusForUser(loggedInUserIDDb: Int, updatedFrom: String) =
        withContext(Dispatchers.IO) { repo.deleteImportStatusForUser(loggedInUserIDDb, updatedFrom) }

    suspend fun deletePasswordDataForUser(loggedInUserIDDb: Int, updatedFrom: String) =
        withContext(Dispatchers.IO) { repo.deletePasswordDataForUser(loggedInUserIDDb, updatedFrom) }

    /**
     * File.delete returns false when nothing was removed, for example when the path is missing or
     * is a directory that still holds files. Callers should check the Boolean rather than expect
     * an exception.
     */
    suspend fun deletePlaylistPicturePath(keyPathDir: File): Boolean =
        withContext(Dispatchers.IO) {
            return@withContext keyPathDir.delete()
        }

    suspend fun deleteUnavailableCategoriesFromSortingTable(specialCatIDs: String) =
        withContext(Dispatchers.IO) { repo.deleteUnavailableCategoriesFromSortingTable(specialCatIDs) }

    suspend fun deleteUserAPI(loggedInUserIDDb: Int) =
        withContext(Dispatchers.IO) { repo.deleteUserAPI(loggedInUserIDDb) }

    /**
     * The delegate's category list is read on the IO thread and returned as is. A null from the
     * delegate reaches the caller, which the nullable return type allows.
     */
    suspend fun getAllLiveCategoriesFromMainTable(): ArrayList<LiveStreamCategoryIdDBModel?>? =
        withContext(Dispatchers.IO) { repo.allLiveCategoriesFromMainTable }

    suspend fun getAllMovieCategoriesFromMainTable(): ArrayList<LiveStreamCategoryIdDBModel?>? =
        withContext(Dispatchers.IO) { repo.allMovieCategoriesFromMainTable }

    suspend fun getAllMovieCategoriesHavingParentIdZeroForParental(): ArrayList<LiveStreamCategoryIdDBModel?>? =
        withContext(Dispatchers.IO) { repo.allMovieCategoriesHavingParentIdZeroForParental }

    suspend fun getAllSeriesCategoriesForParental(): ArrayList<LiveStreamCategoryIdDBModel?>? =
        withContext(Dispatchers.IO) { repo.allSeriesCategoriesForParental }

    suspend fun getAllSeriesCategoriesFromMainTable(): ArrayList<LiveStreamCategoryIdDBModel?>? =
        withContext(Dispatchers.IO) { repo.allSeriesCategoriesFromMainTable }

    /**
     * A null user list becomes an empty ArrayList. Callers can therefore iterate the result
     * directly, although the declared type is still nullable.
     */
    suspend fun getAllUsers(): ArrayList<MultiUserDBModel?>? =
        withContext(Dispatchers.IO) { repo.allUsers ?: ArrayList() }

    /**
     * As with getAllUsers, a null from the delegate becomes an empty list. The other parental
     * category getters above do not apply this default.
     */
    suspend fun getAllliveCategoriesForParental(): ArrayList<LiveStreamCategoryIdDBModel?>? =
        withContext(Dispatchers.IO) { repo.allliveCategoriesForParental ?: ArrayList() }

    /**
     * A null count becomes 0, so a caller checking whether any import rows exist sees zero in that
     * case.
     */
    suspend fun getImportTableCount(updatedFrom: String): Int =
        withContext(Dispatchers.IO) { repo.getImportTableCount(updatedFrom) ?: 0 }

    /**
     * A null result becomes an empty list, which lets callers show an empty row for this user
     * instead of handling null.
     */
    suspend fun getLastAddedMovies(updatedFrom: String, loggedInUserIDDb: Int): ArrayList<LiveStreamsDBModel?>? =
        withContext(Dispatchers.IO) { repo.getLastAddedMovies(updatedFrom, loggedInUserIDDb) ?: ArrayList() }

    suspend fun getLastAddedMoviesOneStreamAPI(updatedFrom: String, loggedInUserIDDb: Int): ArrayList<VodStreamDBModelOneStream?>? =
        withContext(Dispatchers.IO) { repo.getLastAddedMoviesOneStreamAPI(updatedFrom, loggedInUserIDDb) ?: ArrayList() }

    suspend fun getLastAddedSeries(updatedFrom: String, loggedInUserIDDb: Int): ArrayList<SeriesDBModel?>? =
        withContext(Dispatchers.IO) { repo.getLastAddedSeries(updatedFrom, loggedInUserIDDb) ?: ArrayList() }

    /**
     * Delegates to getLastAddedSeriesOneStream, whose name differs from this method's. A null
     * result again becomes an empty list.
     */
    suspend fun getLastAddedSeriesOneStreamAPI(updatedFrom: String, loggedInUserIDDb: Int): ArrayList<SeriesDBModelOneStream?>? =
        withContext(Dispatchers.IO) { repo.getLastAddedSeriesOneStream(updatedFrom, loggedInUserIDDb) ?: ArrayList() }

    /**
     * A null lastLoggedInUser is forwarded unchanged, and the delegate decides which ID to return
     * for it.
     */
    suspend fun getLoggedInUserAutoID(lastLoggedInUser: MultiUserDBModel?): Int =
        withContext(Dispatchers.IO) { (repo.getLoggedInUserAutoID(lastLoggedInUser)) }

    /**
     * The nullable Int is returned without a default, so callers must handle the case where no EPG
     * source value is found.
     */
    suspend fun getPanelEPGSource(userID: Int): Int? =
        withContext(Dispatchers.IO) { repo.getPanelEPGSource(userID) }

    suspend fun makeEmptyEPGWithUserID(loggedInUserIDDb: Int, updatedFrom: String) =
        withContext(Dispatchers.IO) { repo.makeEmptyEPGWithUserID(loggedInUserIDDb, updatedFrom) }

    suspend fun makeEmptyLiveCategory(loggedInUserIDDb: Int, updatedFrom: String, callingAPIVia: String) =
        withContext(Dispatchers.IO) { repo.makeEmptyLiveCategory(loggedInUserIDDb, updatedFrom, callingAPIVia) }


    /**
     * clearLiveStreamData is forwarded with callingAPIVia and updatedFrom, so the delegate decides
     * how much of the live data to clear for this user.
     */
    suspend fun makeEmptyLiveStreams(loggedInUserIDDb: Int, updatedFrom: String, callingAPIVia: String, clearLiveStreamData: Boolean) =
        withContext(Dispatchers.IO) {
            repo.makeEmptyLiveStreams(
                loggedInUserIDDb,
                updatedFrom,
                callingAPIVia,
                clearLiveStreamData
            )
        }

    suspend fun makeEmptyMovieCategory(loggedInUserIDDb: Int, updatedFrom: String, callingAPIVia: String) =
        withContext(Dispatchers.IO) { repo.makeEmptyMovieCategory(loggedInUserIDDb, updatedFrom, callingAPIVia) }

    suspend fun makeEmptySeriesCategories(loggedInUserIDDb: Int, updatedFrom: String, callingAPIVia: String) =
        withContext(Dispatchers.IO) { repo.makeEmptySeriesCategories(loggedInUserIDDb, updatedFrom, callingAPIVia) }

    /**
     * Follows the same pattern as makeEmptyLiveStreams, with clearSeriesData controlling the
     * series tables.
     */
    suspend fun makeEmptySeriesStreams(loggedInUserIDDb: Int, updatedFrom: String, callingAPIVia: String, clearSeriesData: Boolean) =
        withContext(Dispatchers.IO) {
            repo.makeEmptySeriesStreams(
                loggedInUserIDDb,
                updatedFrom,
                callingAPIVia,
                clearSeriesData
            )
        }

    /**
     * Only the flag is passed, with no user ID, so the delegate's sorting table is cleared without
     * being scoped to a user by this call.
     */
    suspend fun makeEmptySortingTable(clearSortingTableData: Boolean) =
        withContext(Dispatchers.IO) { repo.makeEmptySortingTable(clearSortingTableData) }

    /**
     * Follows the same pattern as makeEmptyLiveStreams, with clearVODData controlling the movie
     * tables.
     */
    suspend fun makeEmptyVODStreams(loggedInUserIDDb: Int, updatedFrom: String, callingAPIVia: String, clearVODData: Boolean) =
        withContext(Dispatchers.IO) {
            repo.makeEmptyVODStreams(
                loggedInUserIDDb,
                updatedFrom,
                callingAPIVia,
                clearVODData
            )
        }

    /**
     * A null count becomes 0. Callers comparing it against a threshold therefore treat a missing
     * value as an empty table.
     */
    suspend fun sortingTableCount(): Int = withContext(Dispatchers.IO) { repo.sortingTableCount() ?: 0 }

    /**
     * Passes one key and value pair to the delegate, so each call updates a single import status
     * entry.
     */
    suspend fun updateImportStatus(importKey: String, importValue: String) =
        withContext(Dispatchers.IO) { repo.updateImportStatus(importKey, importValue) }
}
