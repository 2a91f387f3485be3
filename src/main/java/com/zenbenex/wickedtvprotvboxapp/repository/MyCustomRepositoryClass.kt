/*
 * Keeps everything the app imports in one SQLite database and turns it back into model objects.
 * The tables map drives creation and per-user wiping, and four helpers carry almost every method:
 * cv builds a row stamped with a user id, insert writes a list in one transaction, del deletes a
 * user's rows with an optional extra filter, and rows maps query columns onto model fields of the
 * same names. Methods without a user parameter look up the logged-in user on each call, so they
 * follow a user switch at once.
 */
package com.zenbenex.wickedtvprotvboxapp.repository

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.zenbenex.wickedtvprotvboxapp.callback.*
import com.zenbenex.wickedtvprotvboxapp.model.*
import com.zenbenex.wickedtvprotvboxapp.utils.AppConst
import com.zenbenex.wickedtvprotvboxapp.utils.Common
import java.lang.reflect.Field

private typealias OneStreamCategories = ArrayList<LiveStreamCategoriesCallbackOneStream.Content?>?
private typealias Categories = ArrayList<LiveStreamCategoryIdDBModel?>

// The local database: a table per kind of row, each row owned by a user (userID; the logged-in user
// where no id is passed). Categories and streams have a type "live", "movie" or "series". Values
// are stored as text (ids compare as text) except in INTEGER columns.
class MyCustomRepositoryClass(private val context: Context) : SQLiteOpenHelper(context, "app.db", null, 1) {
    // onCreate and deleteDataForUser both walk this map, so a table added here is created with a
    // userID column and wiped per user. Columns without a type keep values as given, while INTEGER
    // columns turn numeric text into numbers, which is why ORDER BY num puts 2 before 10. The
    // UNIQUE keys are what insert's replace matches on.
    private val tables = mapOf(
        "categories" to "type, categoryID, name, parentId INTEGER, UNIQUE(userID, type, categoryID)",
        "streams" to "type, num INTEGER, name, streamType, streamId, streamIcon, epgChannelId, categoryId, " +
            "containerExtension, url, added, rating, plot, cast, director, genre, releaseDate, lastModified, backdrop, " +
            "youtubeTrailer, episodeRunTime, UNIQUE(userID, type, streamId)",
        "favourites" to "type, streamID, categoryID, name, num, UNIQUE(userID, type, streamID)",
        // via: the adding account's type (AppConst.TYPE_API or TYPE_ONESTREAM)
        "recent" to "via, type, streamID, name, director, backdropPath, cast, description, genre, categoryID, " +
            "releaseDate, rating, seasons INTEGER, cover, youtubeTrailer, lastModified, tmdbID, episodeRuntime, num, " +
            "UNIQUE(userID, type, streamID)",
        "epg_sources" to "id INTEGER PRIMARY KEY AUTOINCREMENT, name, sourceType, url, isDefault",
        "epg" to "channelID, title, description, start INTEGER, stop INTEGER",
        "import_status" to "type, status, date, UNIQUE(userID, type)",
        "sorting" to "type, categoryID, position INTEGER, UNIQUE(userID, type, categoryID)",
        "parental_password" to "password",
        "parental_skip_status" to "status"
    )

    // Runs only when app.db does not exist yet; users is created separately because it has no
    // userID column.
    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE users(id INTEGER PRIMARY KEY AUTOINCREMENT, name, username, password, serverUrl, appType)")
        tables.forEach { (table, columns) -> db.execSQL("CREATE TABLE $table(userID INTEGER, $columns)") }
    }

    override fun onUpgrade(db: SQLiteDatabase, old: Int, new: Int) {}

    // Called anew for each query, so rows follow whichever user is logged in at that moment.
    private fun uid() = Common.getUserID(context)

    // -1 (a model's default) stands for the logged-in user
    private fun orCurrent(user: Int) = if (user == -1) uid() else user

    // Every value is stored as its toString(), and null as SQL NULL; the INTEGER columns convert
    // numeric text back, e.g. seasons 3 goes in as "3" and is stored as the integer 3.
    private fun cv(user: Int, vararg values: Pair<String, Any?>) = ContentValues().apply {
        put("userID", user)
        values.forEach { (key, value) -> put(key, value?.toString()) }
    }

    // A row per item in one transaction, replacing rows with the same key. Null list: false.
    private fun <T : Any> insert(table: String, list: List<T?>?, row: T.() -> ContentValues): Boolean {
        // Null items are skipped, and an empty list still returns true.
        list ?: return false
        val db = writableDatabase
        // One transaction for the whole list: if an insert throws, setTransactionSuccessful is
        // never reached and endTransaction in finally rolls every row back.
        db.beginTransaction()
        try {
            // CONFLICT_REPLACE deletes the row holding the same UNIQUE key before inserting, so
            // the new row sorts last under ORDER BY rowid; epg has no key, so its rows simply
            // accumulate.
            list.filterNotNull().forEach { db.insertWithOnConflict(table, null, it.row(), SQLiteDatabase.CONFLICT_REPLACE) }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
        return true
    }

    // where must begin with " AND"; its args are bound after the user id in placeholder order,
    // e.g. del("categories", 5, " AND type = ?", "live") removes user 5's live categories.
    private fun del(table: String, user: Int, where: String = "", vararg args: String) =
        writableDatabase.delete(table, "userID = ?$where", arrayOf(user.toString(), *args))

    // Arguments are bound as text; a comparison with an INTEGER column converts them by that
    // column's affinity, so start < ? still compares numbers. use closes the cursor even when row
    // throws.
    private fun <T> query(sql: String, vararg args: Any, row: Cursor.() -> T): ArrayList<T> =
        readableDatabase.rawQuery(sql, args.map { it.toString() }.toTypedArray()).use { c ->
            ArrayList<T>().also { while (c.moveToNext()) it.add(c.row()) }
        }

    // Each row as a new T, its fields set from the columns of the same names (looked up once per query)
    private inline fun <reified T : Any> rows(sql: String, vararg args: Any): ArrayList<T> {
        // The column-to-field list is built on the first row and reused, since all rows of a
        // cursor share their columns; a column with no field of the same name maps to null and is
        // skipped, and a field with no column keeps its default.
        var fields: List<Field?>? = null
        return query(sql, *args) {
            val columnFields = fields ?: columnNames.map { column ->
                T::class.java.declaredFields.find { it.name == column }?.apply { isAccessible = true }
            }.also { fields = it }
            // T needs a no-argument constructor. Int and Long fields are read as numbers, Boolean
            // fields as true when the value is 1, and everything else as a string, e.g. an EXISTS
            // column of 1 sets isFavourite to true.
            T::class.java.getDeclaredConstructor().newInstance().also { m ->
                columnFields.forEachIndexed { i, f ->
                    f?.set(m, when (f.type) { Int::class.java -> getInt(i); Long::class.java -> getLong(i); Boolean::class.java -> getInt(i) == 1; else -> getString(i) })
                }
            }
        }
    }

    // COUNT(*) always yields exactly one row, so [0] exists even for an empty table.
    private fun count(sql: String, vararg args: Any) = query(sql, *args) { getInt(0) }[0]

    // A null parentId is stored as 0, the value the parentIdZero filter selects.
    private fun category(type: String, id: String?, name: String?, parentId: Int? = 0) =
        cv(uid(), "type" to type, "categoryID" to id, "name" to name, "parentId" to (parentId ?: 0))

    // All three kinds share the categories table under the key user, type and categoryID, so
    // importing a category id again replaces its row instead of adding one.
    fun addLiveCategories(list: List<LiveStreamCategoriesCallback>, from: String) =
        insert("categories", list) { category("live", categoryId, categoryName, parentId) }

    fun addMovieCategories(list: List<VodCategoriesCallback>, from: String) =
        insert("categories", list) { category("movie", categoryId, categoryName, parentId) }

    fun addSeriesCategories(list: ArrayList<GetSeriesStreamCategoriesCallback?>, from: String): Boolean? =
        insert("categories", list) { category("series", categoryId, categoryName, parentId) }

    // These category lists carry no parent, so parentId takes the default 0.
    fun addLiveCategoriesOneStream(list: OneStreamCategories) = insert("categories", list) { category("live", id, name) }
    fun addMovieCategoriesOneStream(list: OneStreamCategories): Boolean? = insert("categories", list) { category("movie", id, name) }
    fun addSeriesCategoriesOneStream(list: OneStreamCategories): Boolean? = insert("categories", list) { category("series", id, name) }

    // In import order, liveStreamCounter = the category's stream count
    private fun categories(type: String, parentIdZero: Boolean = false) = Categories(rows<LiveStreamCategoryIdDBModel>(
        "SELECT rowid id, categoryID liveStreamCategoryID, name liveStreamCategoryName, parentId, (SELECT COUNT(*) FROM streams s " +
            "WHERE s.userID = c.userID AND s.type = c.type AND s.categoryId = c.categoryID) liveStreamCounter FROM categories c " +
            "WHERE userID = ? AND type = ?" + (if (parentIdZero) " AND parentId = 0" else "") + " ORDER BY rowid", uid(), type
    ))

    // Each getter runs a new query on every access; only the movie parental one adds the parentId
    // = 0 filter, and all count streams of the same type and category.
    fun getAllLiveCategories() = categories("live")
    val allLiveCategoriesFromMainTable: Categories? get() = categories("live")
    val allliveCategoriesForParental: Categories? get() = categories("live")
    val allMovieCategoriesFromMainTable: Categories? get() = categories("movie")
    val allMovieCategoriesHavingParentIdZeroForParental: Categories? get() = categories("movie", true)
    val allSeriesCategoriesFromMainTable: Categories? get() = categories("series")
    val allSeriesCategoriesForParental: Categories? get() = categories("series")

    // Each removes only the given user's categories of one type.
    fun makeEmptyLiveCategory(user: Int, from: String, via: String) = del("categories", user, " AND type = ?", "live")
    fun makeEmptyMovieCategory(user: Int, from: String, via: String) = del("categories", user, " AND type = ?", "movie")
    fun makeEmptySeriesCategories(user: Int, from: String, via: String) = del("categories", user, " AND type = ?", "series")

    // Streams of both account types (series: id in streamId, cover in streamIcon)
    private fun stream(type: String, num: Int?, name: String?, id: Any?, icon: String?, categoryId: String?, vararg more: Pair<String, Any?>) =
        cv(uid(), "type" to type, "num" to (num ?: 0), "name" to name, "streamId" to id, "streamIcon" to icon, "categoryId" to categoryId, *more)

    // A null num is stored as 0; the extra pairs fill type-specific columns, and any column left
    // unnamed stays NULL, e.g. live rows from this method have no url.
    fun addAllAvailableChannel(list: List<LiveStreamsCallback>, from: String): Boolean? = insert("streams", list) {
        stream("live", num, name, streamId, streamIcon, categoryId, "streamType" to streamType, "epgChannelId" to epgChannelId, "added" to added)
    }

    // The stream's own id goes into streamId and its address into url; streamType and added stay
    // NULL here.
    fun addAllAvailableChannelOneStreamAPI(list: ArrayList<LiveStreamsCallbackOneStreamAPI.Content?>?): Boolean? = insert("streams", list) {
        stream("live", num, name, id, streamIcon, categoryId, "epgChannelId" to epgChannelId, "url" to url)
    }

    fun addAllAvailableMovies(list: List<VodStreamsCallback>, from: String): Boolean? = insert("streams", list) {
        stream("movie", num, name, streamId, streamIcon, categoryId, "streamType" to streamType, "rating" to rating,
            "added" to added, "containerExtension" to containerExtension)
    }

    // No streamType, rating or containerExtension is written here, but url is.
    fun addAllAvailableMoviesOneStreamAPI(list: ArrayList<VodStreamsCallbackOneStream.Content?>?): Boolean? = insert("streams", list) {
        stream("movie", num, name, id, streamIcon, categoryId, "url" to url, "added" to added)
    }

    // Only the first backdrop path is kept; the series id fills streamId and the cover fills
    // streamIcon, which lastAdded aliases back to seriesID and cover.
    fun addAllSeriesStreams(list: ArrayList<GetSeriesStreamCallback>, from: String): Boolean? = insert("streams", list) {
        stream("series", num, name, seriesId, cover, categoryId, "plot" to plot, "cast" to cast, "director" to director,
            "genre" to genre, "releaseDate" to releaseDate, "lastModified" to lastModified, "rating" to rating,
            "backdrop" to backdropPath?.firstOrNull(), "youtubeTrailer" to youtubeTrailer, "episodeRunTime" to episodeRunTime)
    }

    fun addAllSeriesStreamsOneStreamAPI(list: ArrayList<GetSeriesStreamCallbackOneStream.Content?>?): Boolean? = insert("streams", list) {
        stream("series", num, name, id, cover, categoryId, "plot" to plot, "added" to added)
    }

    // With clear false nothing is deleted; otherwise only that user's streams of the one type go.
    private fun clearStreams(user: Int, type: String, clear: Boolean) { if (clear) del("streams", user, " AND type = ?", type) }
    fun makeEmptyLiveStreams(user: Int, from: String, via: String, clear: Boolean) = clearStreams(user, "live", clear)
    fun makeEmptyVODStreams(user: Int, from: String, via: String, clear: Boolean) = clearStreams(user, "movie", clear)
    fun makeEmptySeriesStreams(user: Int, from: String, via: String, clear: Boolean) = clearStreams(user, "series", clear)

    // Counts the logged-in user's streams of one type; the categories query does the per-category
    // count.
    fun getStreamsCount(type: String) = count("SELECT COUNT(*) FROM streams WHERE userID = ? AND type = ?", uid(), type)

    // "0" = all the user's channels, "-1" = the user's live favourites, else the category's; by num.
    fun getAllLiveStreamsWithCategoryId(categoryID: String) = rows<LiveStreamsDBModel>(
        "SELECT * FROM streams WHERE userID = ?1 AND type = 'live' AND (?2 = '0' OR categoryId = ?2 OR (?2 = '-1' AND streamId IN " +
            "(SELECT streamID FROM favourites WHERE userID = ?1 AND type = 'live'))) ORDER BY num", uid(), categoryID
    )

    // Latest added first (series also read as seriesID and cover)
    private inline fun <reified T : Any> lastAdded(type: String, user: Int) = ArrayList<T?>(rows<T>(
        "SELECT *, streamId seriesID, streamIcon cover FROM streams WHERE userID = ? AND type = ? ORDER BY added DESC, rowid DESC", user, type
    ))

    // From lastAdded: highest added first, ties broken by the later rowid; added has no type, so
    // it orders as text. The seriesID and cover aliases fill the series models and are skipped for
    // the others.
    fun getLastAddedMovies(from: String, user: Int): ArrayList<LiveStreamsDBModel?>? = lastAdded("movie", user)
    fun getLastAddedMoviesOneStreamAPI(from: String, user: Int): ArrayList<VodStreamDBModelOneStream?>? = lastAdded("movie", user)
    fun getLastAddedSeries(from: String, user: Int): ArrayList<SeriesDBModel?>? = lastAdded("series", user)
    fun getLastAddedSeriesOneStream(from: String, user: Int): ArrayList<SeriesDBModelOneStream?>? = lastAdded("series", user)

    // Favourites (type "live" | "vod" | "series")
    fun addToFavourite(model: FavouriteDBModel, type: String) = insert("favourites", listOf(model)) {
        // userID -1 means the logged-in user; with the key user, type and streamID, adding the
        // same favourite twice keeps one row.
        cv(orCurrent(userID), "type" to type, "streamID" to streamID, "categoryID" to categoryID, "name" to name, "num" to num)
    }

    fun deleteFavourite(streamID: String, userID: Int) = del("favourites", userID, " AND streamID = ?", streamID)

    // id is read from the rowid, and favourites come back in the order they were added or last
    // replaced.
    fun getAllFavourites(type: String, userID: Int) =
        rows<FavouriteDBModel>("SELECT rowid id, * FROM favourites WHERE userID = ? AND type = ? ORDER BY rowid", userID, type)

    // Guide programmes and EPG sources
    fun addEPG(programmes: List<EPGModel>) = insert("epg", programmes) {
        // Stored under the logged-in user; the epg table has no key, so programmes accumulate
        // until makeEmptyEPGWithUserID removes them.
        cv(uid(), "channelID" to channelID, "title" to title, "description" to description, "start" to start, "stop" to stop)
    }

    // Returns programmes overlapping the window from–to: with from 1000 and to 2000, one running
    // 900–1100 is included and one starting at 2000 is not.
    fun getEPG(channelID: String, from: Long, to: Long) =
        rows<EPGModel>("SELECT * FROM epg WHERE userID = ? AND channelID = ? AND start < ? AND stop > ? ORDER BY start", uid(), channelID, to, from)

    // MIN and MAX over no rows give NULL, so a user without programmes gets null rather than a
    // pair.
    fun getEPGTimeRange(): Pair<Long, Long>? =
        query("SELECT MIN(start), MAX(stop) FROM epg WHERE userID = ?", uid()) { if (isNull(0)) null else Pair(getLong(0), getLong(1)) }[0]

    fun makeEmptyEPGWithUserID(user: Int, from: String) = del("epg", user)

    // A plain insert, not through insert(): each call adds a row, and its id comes from
    // AUTOINCREMENT.
    fun addEPGSource(name: String?, sourceType: String, sourceUrl: String, defaultSource: String) =
        writableDatabase.insert("epg_sources", null, cv(uid(), "name" to name, "sourceType" to sourceType, "url" to sourceUrl, "isDefault" to defaultSource))

    // The user's first EPG source: the panel's (the app adds no other kind).
    fun getPanelEPGSource(user: Int): Int? = query("SELECT id FROM epg_sources WHERE userID = ? ORDER BY id", user) { getInt(0) }.firstOrNull()

    fun deleteAllEPGSources(user: Int, from: String) = del("epg_sources", user)

    // Recent movies and series (continue watching)
    private fun addRecent(m: RecentMoviesInfoModel, via: String, user: Int) = insert("recent", listOf(m)) {
        // The key user, type and streamID makes a re-added entry replace the old one and, by
        // insert's rowid rule, move to the end of the recent order.
        cv(user, "via" to via, "type" to type, "streamID" to streamID, "name" to name, "director" to director, "backdropPath" to backdropPath,
            "cast" to cast, "description" to description, "genre" to genre, "categoryID" to categoryID, "releaseDate" to releaseDate,
            "rating" to rating, "seasons" to seasons, "cover" to cover, "youtubeTrailer" to youtubeTrailer, "lastModified" to lastModified,
            "tmdbID" to tmdbID, "episodeRuntime" to episodeRuntime, "num" to num)
    }

    // via records which variant wrote the row, so each account type's delete below removes only
    // its own entries; the first variant takes the user id, the second the model's userID.
    fun addToRecentMoviesSeriesInfoTable(m: RecentMoviesInfoModel, from: String, user: Int) = addRecent(m, AppConst.TYPE_API, orCurrent(user))
    fun addToRecentMoviesSeriesInfoTableOneStream(m: RecentMoviesInfoModel) = addRecent(m, AppConst.TYPE_ONESTREAM, orCurrent(m.userID))
    fun deleteFromRecentMoviesSeriesInfoTable(user: Int) = del("recent", user, " AND via = ?", AppConst.TYPE_API)
    fun deleteFromRecentMoviesSeriesInfoTableOneStream(user: Int) = del("recent", user, " AND via = ?", AppConst.TYPE_ONESTREAM)
    fun clearRecentMoviesInfoTable(from: String) = del("recent", uid())

    // In the order added; isFavourite: the movie ("vod") or series is a favourite.
    private val recentSql = "SELECT *, EXISTS(SELECT 1 FROM favourites f WHERE f.userID = r.userID AND f.streamID = r.streamID AND " +
        "f.type = (CASE r.type WHEN 'movie' THEN 'vod' ELSE 'series' END)) isFavourite FROM recent r WHERE userID = ? ORDER BY rowid"

    // Both run the same query; rows() fills only the fields the model has, so
    // ContinueWatchingMoviesSeriesClass gets isFavourite and RecentMoviesInfoModel drops it. A
    // recent movie 42 counts as a favourite when favourites holds a vod row with streamID 42.
    fun getRecentMoviesSeriesInfo(userID: Int) = rows<RecentMoviesInfoModel>(recentSql, userID)
    fun getContinueWatching(userID: Int) = rows<ContinueWatchingMoviesSeriesClass>(recentSql, userID)

    // Import status (one row per type and user)
    fun importDataStatusArrayList(list: ArrayList<ImportStatusModel>, importStatus: String) = insert("import_status", list) {
        // A model's own status wins, and importStatus fills a null one; the key user and type
        // keeps one row per step.
        cv(orCurrent(userID), "type" to type, "status" to (status ?: importStatus), "date" to date)
    }

    // Changes existing rows only; a type never added stays absent.
    fun updateImportStatus(type: String, status: String) =
        writableDatabase.update("import_status", cv(uid(), "status" to status), "userID = ? AND type = ?", arrayOf(uid().toString(), type))

    fun getImportTableCount(from: String): Int? = count("SELECT COUNT(*) FROM import_status WHERE userID = ?", uid())
    fun deleteImportStatusForUser(user: Int, from: String) = del("import_status", user)

    // Category sorting of the current user
    fun addSortingCategories(list: ArrayList<SortingModelClass>) =
        insert("sorting", list) { cv(uid(), "type" to type, "categoryID" to categoryID, "position" to position) }

    fun sortingTableCount(): Int? = count("SELECT COUNT(*) FROM sorting WHERE userID = ?", uid())
    // With clear false the table is left as it is.
    fun makeEmptySortingTable(clear: Boolean) { if (clear) del("sorting", uid()) }

    // Drops sorting rows whose category is neither the user's nor among specialCatIDs ("-1,0,...").
    fun deleteUnavailableCategoriesFromSortingTable(specialCatIDs: String) = del(
        "sorting", uid(), " AND categoryID NOT IN (SELECT categoryID FROM categories WHERE userID = ?1) " +
            "AND instr(',' || ? || ',', ',' || categoryID || ',') = 0", specialCatIDs.replace(" ", "")
    )

    fun deletePasswordDataForUser(user: Int, from: String) = del("parental_password", user)
    fun deleteFromParentalPasswordSkipStatus(user: Int) = del("parental_skip_status", user)

    // Users (one row per username, server and account type)
    fun getLoggedInUserAutoID(user: MultiUserDBModel?): Int {
        user ?: return -1
        // Null fields become empty strings for both lookup and insert, so a null serverUrl and an
        // empty one find the same row.
        val key = arrayOf(user.username.orEmpty(), user.serverUrl.orEmpty(), user.appType.orEmpty())
        // An existing row's id comes back unchanged; otherwise a row is inserted and its new rowid
        // returned, so name and password are stored only the first time.
        return query("SELECT id FROM users WHERE username = ? AND serverUrl = ? AND appType = ?", *key) { getInt(0) }.firstOrNull()
            ?: writableDatabase.insert("users", null, ContentValues().apply {
                put("name", user.name); put("username", key[0]); put("password", user.password); put("serverUrl", key[1]); put("appType", key[2])
            }).toInt()
    }

    fun checkUserExists(user: Int) = count("SELECT COUNT(*) FROM users WHERE id = ?", user)

    val allUsers: ArrayList<MultiUserDBModel?>? get() = ArrayList(rows<MultiUserDBModel>("SELECT * FROM users ORDER BY id"))

    // Removes only the users row; the user's rows in the other tables stay until deleteDataForUser
    // runs.
    fun deleteUserAPI(user: Int) = writableDatabase.delete("users", "id = ?", arrayOf(user.toString()))

    // Every row of the user, in all tables but users.
    fun deleteDataForUser(user: Int) = tables.keys.forEach { del(it, user) }
}
