/*
 * Holds the shared-preference file and key names under which login details and settings are
 * stored, the values the app-type and storage-mode keys take, and the action names and form
 * content type for panel requests. It also holds three mutable globals that any screen or test can
 * read or replace at any time.
 */
package com.zenbenex.wickedtvprotvboxapp.utils

import com.zenbenex.wickedtvprotvboxapp.model.FavouriteDBModel

object AppConst {
    const val LOGIN_SHARED_PREFERENCE = "loginPrefs"
    const val LOGIN_PREF_USERNAME = "username"
    const val LOGIN_PREF_PASSWORD = "password"
    const val LOGIN_PREF_ONESTREAM_TOKEN = "oneStreamToken"
    const val LOGIN_PREF_PANEL_URL = "panelUrl"
    const val LOGIN_PREF_SERVER_URL_MAG = "serverUrlMag"
    const val LOGIN_PREF_USER_AGENT = "userAgent"
    const val LOGIN_PREF_USER_ID = "loggedInUserID"
    const val LOGIN_PREF_APP_TYPE = "appType"
    const val LOGIN_PREF_STORAGE_MODE = "storageMode"

    /**
     * Default for userAgent below; the settings screen shows it until another value is saved.
     */
    const val USER_AGENT = "WickedTVBox"

    /**
     * Values stored under LOGIN_PREF_APP_TYPE; Common.getCurrentAPPType falls back to TYPE_API
     * when none is stored.
     */
    const val TYPE_API = "api"
    const val TYPE_ONESTREAM = "onestream"
    const val TYPE_M3U = "m3u"

    const val APP_STORAGE_PREF_MODE_LOCAL = "local"
    const val APP_STORAGE_PREF_MODE_FIREBASE = "firebase"

    const val CONTENT_TYPE = "application/x-www-form-urlencoded"
    const val ACTION_GET_LIVE_CATEGORIES = "get_live_categories"
    const val ACTION_GET_LIVE_STREAMS = "get_live_streams"
    const val ACTION_GET_VOD_CATEGORIES = "get_vod_categories"
    const val ACTION_GET_VOD_STREAMS = "get_vod_streams"
    const val ACTION_GET_VOD_INFO = "get_vod_info"
    const val ACTION_GET_SERIES_CATEGORIES = "get_series_categories"
    const val ACTION_GET_SERIES_STREAMS = "get_series"
    const val ACTION_GET_SERIES_INFO = "get_series_info"

    // The user agent that panel requests and the player send; set from the stored preference.
    @JvmField
    var userAgent: String = USER_AGENT

    /**
     * Nullable and replaceable by any caller, so readers must allow for null and for a list
     * swapped out between two reads.
     */
    @JvmField
    var liveFavouritesList: ArrayList<FavouriteDBModel>? = ArrayList()

    @JvmField
    var shouldAnimateFragmentOnResume: Boolean = true
}
