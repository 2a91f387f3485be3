/*
 * Lets the user view and change the user-agent string stored in the SettingsActivity's shared
 * preferences. onCreateView fills the text field from the stored value, falling back to
 * AppConst.USER_AGENT, and then wires the save button and its focus coloring. Saving writes the
 * new text to preferences and passes it to the activity's updateUserAgentSettings.
 * requestFocusFirstItem and the show and hide methods let the hosting screen move focus into this
 * panel and fade its back arrow in or out.
 */
package com.zenbenex.wickedtvprotvboxapp.fragment

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import com.zenbenex.wickedtvprotvboxapp.R
import com.zenbenex.wickedtvprotvboxapp.activity.SettingsActivity
import com.zenbenex.wickedtvprotvboxapp.databinding.FragmentUserAgentBinding
import com.zenbenex.wickedtvprotvboxapp.utils.AppConst
import com.zenbenex.wickedtvprotvboxapp.utils.Common

class UserAgentFragment : Fragment() {

    var binding: FragmentUserAgentBinding? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentUserAgentBinding.inflate(inflater, container, false)

        // If the host is not a SettingsActivity, or the prefs are null and the !! throws, the
        // exception is swallowed and the field keeps its layout text.
        try {
            val userAgent: String = (context as SettingsActivity).sharedPrefs?.getString(
                AppConst.LOGIN_PREF_USER_AGENT, AppConst.USER_AGENT
            )!!

            binding?.etUserAgent?.setText(userAgent)
        } catch (_: Exception) {
        }

        setupclickListeners()
        setupFocusChangeListener()

        return binding?.root
    }

    fun setupclickListeners() {

        // on click of - save button
        binding?.btnSave?.setOnClickListener {
            // Null when the binding or its text is missing; null counts as blank below, so nothing
            // is saved in that case.
            val userAgent: String? = binding?.etUserAgent?.text?.toString()

            // An empty field, or one of spaces alone, is rejected.
            if (userAgent.isNullOrBlank()) {
                Common.showToast(requireContext(), getString(R.string.invalid_input))
            } else {
                Common.showToast(requireContext(), getString(R.string.saved))

                (context as SettingsActivity).sharedPrefs?.edit()
                    ?.putString(
                        AppConst.LOGIN_PREF_USER_AGENT,
                        userAgent
                    )
                    ?.apply()
                // The preference write above uses apply(), which writes to disk in the background,
                // so the activity gets the new value without waiting for the write.
                if (context is SettingsActivity) {
                    (context as SettingsActivity).updateUserAgentSettings(userAgent)
                }
            }
        }
    }

    inner class OnFocusChangeAccountListener : View.OnFocusChangeListener {
        @SuppressLint("ResourceType")
        override fun onFocusChange(v: View?, hasFocus: Boolean) {
            if (hasFocus) {
                // Only the view tagged btn_save changes color; focus on any other view given this
                // listener is ignored.
                if (v?.tag == "btn_save") {
                    binding?.tvSave?.setTextColor(
                        ResourcesCompat.getColor(
                            resources,
                            R.color.white,
                            null
                        )
                    )
                }
            } else {
                // The themed color is looked up on every focus loss, even for views that are not
                // the save button.
                val newColor = Common.getColorAccordingToTheme(
                    context,
                    android.R.attr.textColorSecondary
                )
                if (v?.tag == "btn_save") {
                    binding?.tvSave?.setTextColor(newColor)
                }
            }
        }
    }

    private fun setupFocusChangeListener() {
        binding?.btnSave?.onFocusChangeListener = OnFocusChangeAccountListener()
    }

    /**
     * Brings focus into this panel from outside: the back arrow fades in and the text field takes
     * focus, and any exception from the focus request is ignored.
     */
    fun requestFocusFirstItem() {
        showBackNavigation()
        try {
            binding?.etUserAgent?.requestFocus()
        } catch (e: Exception) {
        }
    }

    fun showBackNavigation(){
        // Animates alpha from 0 to 1 over 300 ms; because it starts at 0, an arrow that is already
        // visible blinks out and fades back in.
        val animation = ObjectAnimator.ofFloat(binding?.ivBack, "alpha", 0f, 1f)
        animation.duration = 300
        animation.start()
    }

    fun hideBackNavigation(){
        // The reverse of showBackNavigation: alpha goes from 1 to 0 over 300 ms.
        val animation = ObjectAnimator.ofFloat(binding?.ivBack, "alpha", 1f, 0f)
        animation.duration = 300
        animation.start()
    }
}
