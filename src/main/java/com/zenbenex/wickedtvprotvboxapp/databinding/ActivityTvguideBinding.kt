package com.zenbenex.wickedtvprotvboxapp.databinding

import android.view.LayoutInflater
import android.view.View
import com.zenbenex.wickedtvprotvboxapp.R

class ActivityTvguideBinding(val root: View) {
    companion object {
        fun inflate(inflater: LayoutInflater) =
            ActivityTvguideBinding(inflater.inflate(R.layout.activity_tvguide, null, false))
    }
}
