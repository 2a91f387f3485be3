package com.zenbenex.wickedtvprotvboxapp.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.zenbenex.wickedtvprotvboxapp.R

class FragmentTVGuideOptionsBinding(val root: View) {
    val clJumpToLive: View = root.findViewById(R.id.cl_jump_to_live)
    val clDayFilter: View = root.findViewById(R.id.cl_day_filter)
    val clTimeOfDay: View = root.findViewById(R.id.cl_time_of_day)
    val tvJumpToLive: TextView = root.findViewById(R.id.tv_jump_to_live)
    val tvDayFilter: TextView = root.findViewById(R.id.tv_day_filter)
    val tvTimeOfDay: TextView = root.findViewById(R.id.tv_time_of_day)

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            FragmentTVGuideOptionsBinding(inflater.inflate(R.layout.fragment_t_v_guide_options, parent, false)
                .also { if (attach) parent?.addView(it) })
    }
}
