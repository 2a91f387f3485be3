/*
 * Shows the TV guide's options row of three focusable items: jump to live, day filter and time of
 * day. Each item forwards its click to the hosting TVGuideActivity, and the row shows the
 * activity's current date and time-of-day choices. onCreateView inflates the binding, wires click
 * and focus listeners, copies the two selections from the activity into the labels, and then asks
 * for focus on the jump-to-live item. Under a host that is not a TVGuideActivity, clicks do
 * nothing and the labels keep their layout text. Focus moves recolor the matching label: white
 * while focused, and the theme's secondary text color otherwise.
 */
package com.zenbenex.wickedtvprotvboxapp.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import com.zenbenex.wickedtvprotvboxapp.R
import com.zenbenex.wickedtvprotvboxapp.activity.TVGuideActivity
import com.zenbenex.wickedtvprotvboxapp.databinding.FragmentTVGuideOptionsBinding
import com.zenbenex.wickedtvprotvboxapp.utils.Common

class TVGuideOptionsFragment : Fragment() {

    /**
     * Set in onCreateView; every use goes through safe calls, so code that runs while it is null
     * does nothing.
     */
    private var binding: FragmentTVGuideOptionsBinding? = null
    /**
     * Local copies of the activity's selections, read once when the view is created; later changes
     * in the activity are not picked up here.
     */
    private var programGuideSelectedDate = ""
    private var programGuideSelectedTimeOfDay = ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentTVGuideOptionsBinding.inflate(inflater, container, false)

        setupClickListeners()
        setupFocusChangeListeners()

        // Without a TVGuideActivity host, both labels keep the text from the layout.
        if (requireContext() is TVGuideActivity) {
            programGuideSelectedDate = (requireContext() as TVGuideActivity).programGuideSelectedDate
            binding?.tvDayFilter?.text = programGuideSelectedDate

            programGuideSelectedTimeOfDay = (requireContext() as TVGuideActivity).programGuideSelectedTimeOfDay
            binding?.tvTimeOfDay?.text = programGuideSelectedTimeOfDay
        }
        
        // Makes jump to live the starting selection when the options row appears.
        binding?.clJumpToLive?.requestFocus()
        return binding?.root
    }

    private fun setupClickListeners() {
        // Each handler checks the host type again at click time and hands the work to the
        // activity, so the fragment holds no guide logic of its own.
        binding?.clJumpToLive?.setOnClickListener { 
            if (requireContext() is TVGuideActivity) {
                (requireContext() as TVGuideActivity).autoScrollToCurrentProgram()
            }
        }
        binding?.clDayFilter?.setOnClickListener { 
            if (requireContext() is TVGuideActivity) {
                (requireContext() as TVGuideActivity).showProgramGuideDateDialog()
            }
        }
        binding?.clTimeOfDay?.setOnClickListener {
            if (requireContext() is TVGuideActivity) {
                (requireContext() as TVGuideActivity).showProgramGuideTimeOfDayDialog()
            }
        }
    }

    private fun setupFocusChangeListeners() {
        // One listener class serves all three items and tells them apart by view tag rather than
        // by view id.
        binding?.clJumpToLive?.onFocusChangeListener = OnFocusChangeAccountListener()
        binding?.clDayFilter?.onFocusChangeListener = OnFocusChangeAccountListener()
        binding?.clTimeOfDay?.onFocusChangeListener = OnFocusChangeAccountListener()
    }

    // Handling focus changes on buttons
    inner class OnFocusChangeAccountListener : View.OnFocusChangeListener {
        /**
         * Branches on the tag of the view whose focus changed; a view with no tag or another tag
         * matches no branch and leaves every label unchanged.
         */
        override fun onFocusChange(v: View, hasFocus: Boolean) {
            if (hasFocus) {
                when {
                    v.tag != null && v.tag == "cl_jump_to_live" -> {
                        // Gaining focus turns only the matching label white; for example, focusing
                        // the day filter item recolors tvDayFilter and leaves the other two labels
                        // alone.
                        binding?.tvJumpToLive?.setTextColor(
                            ResourcesCompat.getColor(
                                resources,
                                R.color.white,
                                null
                            )
                        )
                    }
                    v.tag != null && v.tag == "cl_day_filter" -> {
                        binding?.tvDayFilter?.setTextColor(
                            ResourcesCompat.getColor(
                                resources,
                                R.color.white,
                                null
                            )
                        )
                    }
                    v.tag != null && v.tag == "cl_time_of_day" -> {
                        binding?.tvTimeOfDay?.setTextColor(
                            ResourcesCompat.getColor(
                                resources,
                                R.color.white,
                                null
                            )
                        )
                    }
                }
            } else {
                // Losing focus restores the theme's textColorSecondary, resolved through Common
                // from the current context.
                when {
                    v.tag != null && v.tag == "cl_jump_to_live" -> {
                        if (context != null) {
                            binding?.tvJumpToLive?.setTextColor(
                                Common.getColorAccordingToTheme(context, android.R.attr.textColorSecondary)
                            )
                        }
                    }
                    v.tag != null && v.tag == "cl_day_filter" -> {
                        binding?.tvDayFilter?.setTextColor(
                            Common.getColorAccordingToTheme(context, android.R.attr.textColorSecondary)
                        )
                    }
                    v.tag != null && v.tag == "cl_time_of_day" -> {
                        binding?.tvTimeOfDay?.setTextColor(
                            Common.getColorAccordingToTheme(context, android.R.attr.textColorSecondary)
                        )
                    }
                }
            }
        }
    }
}
