/*
 * Hosts one EpgFragment under the tag "epg_fragment" and forwards most guide actions to it. On
 * create it loads the live categories off the main thread and adds two built-in entries in front:
 * "All" with id "0" and favourites with id "-1". It then picks a starting category and puts the
 * fragment into the container. While the fragment's player is full screen, key events go to the
 * fragment. Otherwise the activity handles back itself, throttles up and down presses, and moves
 * focus between the filter controls, grid and sidebar. Each call looks the fragment up by tag
 * again; some calls return defaults when it is absent, while others throw.
 */
package com.zenbenex.wickedtvprotvboxapp.activity

import android.annotation.SuppressLint
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.window.OnBackInvokedDispatcher
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.zenbenex.wickedtvprotvboxapp.R
import com.zenbenex.wickedtvprotvboxapp.databinding.ActivityTvguideBinding
import com.zenbenex.wickedtvprotvboxapp.fragment.EpgFragment
import com.zenbenex.wickedtvprotvboxapp.model.LiveStreamCategoryIdDBModel
import com.zenbenex.wickedtvprotvboxapp.utils.AppConst
import com.zenbenex.wickedtvprotvboxapp.utils.Common
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class TVGuideActivity : BaseActivity() {

    private var binding: ActivityTvguideBinding? = null

    var isChannelPlaying: Boolean = false

    /**
     * Null until the first load succeeds. After the load it points to the same list object as
     * liveListDetail, not a copy. It is left unchanged if the load throws before it is assigned.
     */
    var liveListDetailAvailable: ArrayList<LiveStreamCategoryIdDBModel?>? = null

    /**
     * Exposed as a plain field to Java callers. Holds the database categories with the two
     * built-in entries at index 0 and 1.
     */
    @JvmField
    var liveListDetail: ArrayList<LiveStreamCategoryIdDBModel?>? = null
    private var liveStreamSelectedCategoryID: String? = null

    private var loginSharedPreferences: SharedPreferences? = null

    /**
     * Set only in Firebase storage mode. It stays null in other modes or if the instance lookup
     * throws.
     */
    var ref: DatabaseReference? = null
    private var liveStreamSelectedCategoryName: String? = null

    // minimum interval between D-pad up/down presses, in ms
    private val DpadPauseTime: Int =
        250

    /**
     * Time of the last accepted up or down press. Both keys share it, so a down press within 250
     * ms after an accepted up press is also dropped.
     */
    private var DPADLastPressTime: Long = 0

    /**
     * Flag for handling / blocking left-right d-pad events.
     */
    @SuppressLint("UnusedDeclaration")
    var shouldBlockLeftRightDPADEvent: Boolean = false

    /**
     * Any exception, such as a failed cast or the null fragment thrown from resetFocusToTop, is
     * swallowed, so back then does nothing.
     */
    private fun backPressed() {
        try {
            // Back is handled in priority order: close the sidebar, then return focus to the top,
            // and only then finish. If the fragment is absent, back finishes.
            if (supportFragmentManager.findFragmentByTag("epg_fragment") != null) {
                if ((supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment).checkSidebarIsOpen()) {
                    (supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment).hideOptionsSidebar(
                        true
                    )
                } else if ((supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment).shouldResetFocusToTop()) {
                    resetFocusToTop()
                } else {
                    this.finish()
                }
            } else {
                this.finish()
            }
        } catch (e: Exception) {
            //
        }
    }

    /**
     * The callback is registered only on API 33 and above. On older versions back arrives as
     * KEYCODE_BACK in onKeyDown instead. In full screen, back goes to the fragment so it can leave
     * the player first.
     */
    private fun handleBackPress() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            onBackInvokedDispatcher.registerOnBackInvokedCallback(
                OnBackInvokedDispatcher.PRIORITY_DEFAULT
            ) {
                if (this.fullScreen()) {
                    this.onBackPressInActivity()
                } else {
                    this.backPressed()
                }
            }
        }
    }

    /**
     * Reads the database on the IO dispatcher, then returns to Main to choose a category and load
     * the fragment.
     */
    private fun loadCategoriesFromDB() {

        lifecycleScope.launch(Dispatchers.Main) {
            withContext(Dispatchers.IO) {
                try {
                    // On the first call this is a no-op because the field is still null. On a
                    // later call it empties the list that liveListDetail also refers to.
                    liveListDetailAvailable?.clear()
                    liveListDetail = Common.repo?.getAllLiveCategories()
                    // Throws if repo is null. The catch below then leaves liveListDetailAvailable
                    // as it was, so the fragment is not loaded.
                    val allCount: Int = Common.repo?.getStreamsCount("live")!!

                    val liveAllCategory = LiveStreamCategoryIdDBModel()
                    val favouritesCategory = LiveStreamCategoryIdDBModel()

                    liveAllCategory.liveStreamCategoryID = "0"
                    liveAllCategory.liveStreamCategoryName = resources.getString(R.string.all)
                    liveAllCategory.liveStreamCounter = allCount
                    favouritesCategory.liveStreamCategoryID = "-1"
                    favouritesCategory.liveStreamCategoryName = resources.getString(R.string.favourites)
                    // Throws if the favourites list is null, with the same effect: nothing is
                    // assigned.
                    favouritesCategory.liveStreamCounter = AppConst.liveFavouritesList!!.size

                    // Inserting at 0 and then 1 shifts the database categories to index 2 onward.
                    // If getAllLiveCategories returned null, both adds are skipped and
                    // liveListDetailAvailable becomes null.
                    liveListDetail?.add(0, liveAllCategory)
                    liveListDetail?.add(1, favouritesCategory)
                    liveListDetailAvailable = liveListDetail

                } catch (e: Exception) {
                    //
                }
            }

            // In M3U mode the categories are still loaded, but this method never creates the
            // fragment.
            if (Common.getCurrentAPPType(this@TVGuideActivity) == AppConst.TYPE_M3U) {
                return@launch
            }

            if (liveListDetailAvailable != null && liveListDetailAvailable!!.isNotEmpty()) {
                // With three database categories the size is 5, so index 2 picks the first
                // database category. With none the size is 2, so index 0 picks "All" with id "0".
                val getIndex = if (liveListDetailAvailable!!.size > 2) 2 else 0

                liveStreamSelectedCategoryID =
                    liveListDetailAvailable!![getIndex]?.liveStreamCategoryID

                liveStreamSelectedCategoryName =
                    liveListDetailAvailable!![getIndex]?.liveStreamCategoryName

                loadEPGFragment()
            }
        }
    }

    private fun loadEPGFragment() {
        // Every lookup in this class uses the "epg_fragment" tag. The commit is asynchronous, so a
        // lookup made right after this call can still return null. The categories can arrive after
        // the activity has saved its state, so the commit allows state loss.
        supportFragmentManager.beginTransaction().replace(
            R.id.fragment_container, EpgFragment.newInstance(
                liveStreamSelectedCategoryID,
                liveStreamSelectedCategoryName
            ), "epg_fragment"
        ).commitAllowingStateLoss()
    }

    /**
     * Throws a NullPointerException if the fragment is absent. backPressed, its only caller here,
     * catches that.
     */
    private fun resetFocusToTop() {
        (supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment?)!!.resetFocusToTop()
    }

    /**
     * Closes the sidebar before scrolling. This call has no catch, so a missing fragment throws to
     * the caller.
     */
    fun autoScrollToCurrentProgram() {
        (supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment?)!!.hideOptionsSidebar(
            false
        )
        (supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment?)!!.autoScrollToBestProgramme()
    }

    /**
     * Returns false if the fragment is missing or its own check throws.
     */
    fun checkLoaderisVisible(): Boolean {
        return try {
            (supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment?)!!.checkLoaderisVisible()
        } catch (_: Exception) {
            false
        }
    }

    /**
     * Returns false when the fragment is missing. onKeyDown, onKeyUp and the back callback use
     * this result to decide whether input goes to the fragment.
     */
    fun fullScreen(): Boolean {
        return try {
            return (supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment?)!!.isPlayerInFullScreen
        } catch (_: Exception) {
            false
        }
    }

    /**
     * Reads return 0 and writes are dropped silently when the fragment is missing.
     */
    var currentlySelectedEPGDaysFilterIndex: Int
        get() {
            try {
                return (supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment?)!!.currentlySelectedEPGDaysFilterIndex
            } catch (_: Exception) {
                //
            }
            return 0
        }
        set(currentlySelectedEPGDaysFilterIndex) {
            try {
                (supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment?)!!.currentlySelectedEPGDaysFilterIndex =
                    currentlySelectedEPGDaysFilterIndex
            } catch (_: Exception) {
                //
            }
        }

    /**
     * Same rules as the days filter: 0 on a failed read, and a failed write is ignored.
     */
    var currentlySelectedEPGTimeOfDayFilterIndex: Int
        get() {
            try {
                return (supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment?)!!.currentlySelectedEPGTimeOfDayFilterIndex
            } catch (_: Exception) {
                //
            }
            return 0
        }
        set(currentlySelectedEPGTimeOfDayFilterIndex) {
            try {
                (supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment?)!!.currentlySelectedEPGTimeOfDayFilterIndex =
                    currentlySelectedEPGTimeOfDayFilterIndex
            } catch (_: Exception) {
                //
            }
        }

    /**
     * No catch here, so this throws if the fragment is missing.
     */
    val programGuideSelectedDate: String
        get() {
            return (supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment?)!!.programGuideSelectedDate

        }

    /**
     * Same as programGuideSelectedDate: it throws if the fragment is missing.
     */
    val programGuideSelectedTimeOfDay: String
        get() {
            return (supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment?)!!.programGuideSelectedTimeOfDay
        }

    /**
     * The id and name are stored even if the fragment is missing. Only the fragment is told about
     * the change; loadEPGFragment passes the stored values only when it runs again.
     */
    fun handleCategoryClick(id: String?, categoryName: String?) {
        liveStreamSelectedCategoryID = id
        liveStreamSelectedCategoryName = categoryName
        isChannelPlaying = false

        try {
            (supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment?)!!.userChangedCategory(
                id,
                categoryName
            )
        } catch (_: Exception) {
            //
        }
    }

    fun hideShadowBehindDialog() {
        (supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment?)!!.hideShadowBehindDialog()
    }

    /**
     * Lets the fragment handle back while its player is full screen. Any failure is ignored.
     */
    fun onBackPressInActivity() {
        try {
            (supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment?)!!.onBackPress()
        } catch (_: Exception) {
            //
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityTvguideBinding.inflate(layoutInflater)
        // binding must be set before any code uses it. The !! throws if inflate returned null.
        setContentView(binding!!.root)

        loginSharedPreferences = getSharedPreferences(
            AppConst.LOGIN_SHARED_PREFERENCE,
            MODE_PRIVATE
        )

        isChannelPlaying = false

        // Firebase is initialised only when the stored preference mode selects it.
        if (Common.getAppStoragePreferenceMode(this) ==
            AppConst.APP_STORAGE_PREF_MODE_FIREBASE
        ) {
            try {
                ref = FirebaseDatabase.getInstance().reference
            } catch (_: Exception) {
                //
            }
        }

        // Set before the fragment is created, because the flag is shared state in AppConst.
        AppConst.shouldAnimateFragmentOnResume = false
        // Loading is asynchronous, so the fragment does not exist yet when onCreate returns.
        loadCategoriesFromDB()

        handleBackPress()
    }

    @android.annotation.SuppressLint("GestureBackNavigation")
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (this.fullScreen()) { // check if player is in full screen right now...
            try {
                // The fragment's result is returned as is. If the lookup throws, control falls
                // through to the super call at the end.
                return if (supportFragmentManager.findFragmentByTag("epg_fragment") != null) {
                    (supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment?)!!.onKeyDown(
                        keyCode,
                        event
                    )
                } else {
                    super.onKeyDown(keyCode, event)
                }
            } catch (_: Exception) {
                //
            }
        } else {
            when (keyCode) {
                // There is no return here, so after backPressed runs the event also reaches
                // super.onKeyDown below.
                KeyEvent.KEYCODE_BACK -> {
                    backPressed()
                }

                KeyEvent.KEYCODE_DPAD_UP -> {
                    // Example: an accepted press at 1000 ms and a new press at 1200 ms gives 200 <
                    // 250, so it is consumed and ignored. A press at 1300 ms gives 300, so it is
                    // accepted.
                    if ((System.currentTimeMillis() - this.DPADLastPressTime) <
                        this.DpadPauseTime
                    ) {
                        return true
                    }

                    this.DPADLastPressTime = System.currentTimeMillis()
                    // Returning false leaves an accepted up press to the normal focus search.
                    return false
                }

                KeyEvent.KEYCODE_DPAD_DOWN -> {
                    if ((System.currentTimeMillis() - this.DPADLastPressTime) <
                        this.DpadPauseTime
                    ) {
                        return true
                    }

                    this.DPADLastPressTime = System.currentTimeMillis()
                    try {
                        // From the day or time-of-day filter, down moves focus into the grid. The
                        // event is consumed even when the grid is null.
                        return if ((currentFocus != null) && (currentFocus!!.id == R.id.programguide_day_filter || currentFocus!!.id == R.id.programguide_time_of_day_filter)) {
                            if ((supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment?)!!.programGuideGrid != null) {
                                (supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment?)!!.programGuideGrid!!.requestFocus()
                            }
                            true
                        } else {
                            false
                        }
                    } catch (_: Exception) {
                        //
                    }

                    // Reached only when the focus check above throws.
                    return false
                }

                KeyEvent.KEYCODE_DPAD_LEFT -> {
                    try {
                        // Applies to the three sidebar items. In a left-to-right locale, left
                        // closes an open sidebar. The event is consumed in both directions, so in
                        // a right-to-left locale left does nothing there.
                        return if (((currentFocus != null) && (currentFocus!!.id == R.id.cl_jump_to_live || currentFocus!!.id == R.id.cl_day_filter || currentFocus!!.id == R.id.cl_time_of_day))) {
                            if (!Common.isSelectedLocaleRTL(this)) {
                                if ((supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment?)!!.checkSidebarIsOpen()) {
                                    (supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment?)!!.hideOptionsSidebar(
                                        true
                                    )
                                }
                            }
                            true
                        } else {
                            false
                        }
                    } catch (_: Exception) {
                        //
                    }

                    // Reached only when the focus check throws.
                    return false
                }

                KeyEvent.KEYCODE_DPAD_RIGHT -> {
                    try {
                        // Mirrors the left-key case: right closes the sidebar only in a
                        // right-to-left locale, and the event is still consumed in a left-to-right
                        // locale.
                        return if (((currentFocus != null) && (currentFocus!!.id == R.id.cl_jump_to_live || currentFocus!!.id == R.id.cl_day_filter || currentFocus!!.id == R.id.cl_time_of_day))) {
                            if (Common.isSelectedLocaleRTL(this)) {
                                if ((supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment?)!!.checkSidebarIsOpen()) {
                                    (supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment?)!!.hideOptionsSidebar(
                                        true
                                    )
                                }
                            }
                            true
                        } else {
                            false
                        }
                    } catch (_: Exception) {
                        //
                    }

                    // Reached only when the focus check throws.
                    return false
                }
            }
        }

        // Reached after back, for keys with no branch above, and when the full-screen forwarding
        // throws.
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Outside full screen, and when forwarding throws, every key-up is consumed and super.onKeyUp
     * never runs.
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        if (this.fullScreen()) {
            try {
                return (supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment?)!!.onKeyUp(
                    keyCode,
                    event
                )
            } catch (_: Exception) {
                //
            }
        }

        return true
    }

    @SuppressLint("UnusedDeclaration")
    fun shouldBlockLeftRightDPADEvent(shouldBlockLeftRightDPADEvent: Boolean) {
        this.shouldBlockLeftRightDPADEvent = shouldBlockLeftRightDPADEvent
    }

    /**
     * This and the next two forwarding calls have no catch, so they throw when the fragment is
     * missing.
     */
    fun showProgramGuideDateDialog() {
        (supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment?)!!.showEPGDaysDialog()
    }

    fun showProgramGuideTimeOfDayDialog() {
        (supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment?)!!.showEPGTimeOfDayDialog()
    }

    fun showShadowBehindDialog() {
        (supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment?)!!.showShadowBehindDialog()
    }

    /**
     * Key names for passing a category id and name.
     */
    companion object {
        @JvmField
        val SELECTED_CATEGORY_ID: String = "SELECTED_CATEGORY_ID"

        @JvmField
        val SELECTED_CATEGORY_NAME: String = "SELECTED_CATEGORY_NAME"
    }
}
