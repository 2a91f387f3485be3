/*
 * Gathers helpers over the login shared preferences, theme and locale lookups, toasts, the
 * per-user playlist picture path, and a wrapper that turns a Retrofit call into an APIResult.
 * Every preference read goes through prefs, so the file and key names in AppConst must match the
 * ones writers use. Each getter supplies a default, so an empty store gives app type api, storage
 * mode local and user ID -1. repo is a global that must be set before screens or tests call
 * Common.repo!!.
 */
package com.zenbenex.wickedtvprotvboxapp.utils

import android.content.Context
import android.util.TypedValue
import android.view.View
import android.widget.Toast
import com.zenbenex.wickedtvprotvboxapp.callback.APIResult
import com.zenbenex.wickedtvprotvboxapp.model.PlaylistPictureFilePathExistsModel
import com.zenbenex.wickedtvprotvboxapp.repository.MyCustomRepositoryClass
import retrofit2.Response
import java.io.File

object Common {
    // The app's one database, created at start.
    @JvmField
    var repo: MyCustomRepositoryClass? = null

    private fun prefs(context: Context) =
        context.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE)

    fun getCurrentAPPType(context: Context): String =
        prefs(context).getString(AppConst.LOGIN_PREF_APP_TYPE, AppConst.TYPE_API) ?: AppConst.TYPE_API

    fun getAppStoragePreferenceMode(context: Context): String =
        prefs(context).getString(AppConst.LOGIN_PREF_STORAGE_MODE, AppConst.APP_STORAGE_PREF_MODE_LOCAL)
            ?: AppConst.APP_STORAGE_PREF_MODE_LOCAL

    /**
     * A null context gives -1, the same value as having no stored ID; StartAppTest reads -1 after
     * a failed login.
     */
    fun getUserID(context: Context?): Int =
        if (context == null) -1 else prefs(context).getInt(AppConst.LOGIN_PREF_USER_ID, -1)

    fun isSelectedLocaleRTL(context: Context): Boolean =
        context.resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL

    fun getColorAccordingToTheme(context: Context?, attr: Int): Int {
        val value = TypedValue()
        context?.theme?.resolveAttribute(attr, value, true)
        // With resolveRefs true, resolveAttribute fills resourceId when the attribute points at a
        // colour resource, and otherwise leaves the colour itself in data. With a null context
        // resolveAttribute is never called, so resourceId stays 0 and data 0 is returned without
        // reaching context!!.
        return if (value.resourceId != 0) context!!.getColor(value.resourceId) else value.data
    }

    fun showToast(context: Context, message: String) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    fun checkPlaylistPictureFileExists(context: Context, username: String, userID: Int): PlaylistPictureFilePathExistsModel {
        // For user demo with ID 3 the path is filesDir/playlist_pictures/demo_3.png; the file is
        // only checked here, never created.
        val file = File(File(context.filesDir, "playlist_pictures"), "${username}_$userID.png")
        return PlaylistPictureFilePathExistsModel(file.exists(), file.absolutePath)
    }

    /**
     * A response that is not successful, has no body or fails validateCall is an error, and so is
     * any exception; otherwise the body is the success.
     */
    suspend fun <T> safeApiCall(
        validateCall: (Response<T>) -> Boolean = { true },
        apiCall: suspend () -> Response<T>
    ): APIResult<T> {
        // The checks run in order, so a 500 with a body reports its HTTP code and message, and a
        // 204 reports Empty response. validateCall only sees successful responses that have a
        // body. A body that fails to parse throws inside apiCall and lands in the catch.
        return try {
            val response = apiCall()
            val body = response.body()
            when {
                !response.isSuccessful -> APIResult.Error("HTTP ${response.code()} ${response.message()}")
                body == null -> APIResult.Error("Empty response")
                !validateCall(response) -> APIResult.Error("Invalid response")
                else -> APIResult.Success(body)
            }
        } catch (e: Exception) {
            // An exception without a message falls back to its toString, so the error text is
            // never null.
            APIResult.Error(e.message ?: e.toString())
        }
    }
}
