package com.zenbenex.wickedtvprotvboxapp.activity

import androidx.fragment.app.FragmentActivity

open class BaseActivity : FragmentActivity()
