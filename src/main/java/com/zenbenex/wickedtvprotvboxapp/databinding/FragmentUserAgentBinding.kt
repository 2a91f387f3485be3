package com.zenbenex.wickedtvprotvboxapp.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.zenbenex.wickedtvprotvboxapp.R

class FragmentUserAgentBinding(val root: View) {
    val etUserAgent: EditText = root.findViewById(R.id.et_user_agent)
    val btnSave: View = root.findViewById(R.id.btn_save)
    val tvSave: TextView = root.findViewById(R.id.tv_save)
    val ivBack: ImageView = root.findViewById(R.id.iv_back)

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            FragmentUserAgentBinding(inflater.inflate(R.layout.fragment_user_agent, parent, false)
                .also { if (attach) parent?.addView(it) })
    }
}
