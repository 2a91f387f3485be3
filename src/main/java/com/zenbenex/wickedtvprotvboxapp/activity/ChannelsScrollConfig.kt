/*
 * Shapes DpadRecyclerView smooth scrollBy animations so every scroll uses the injected linear
 * interpolator and lasts a fixed time, whatever its distance.
 */
package com.zenbenex.wickedtvprotvboxapp.activity

import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator
import com.rubensousa.dpadrecyclerview.DpadRecyclerView

class ChannelsScrollConfig(private val linearInterpolator: LinearInterpolator) : DpadRecyclerView.SmoothScrollByBehavior {

    override fun configSmoothScrollByInterpolator(dx: Int, dy: Int): Interpolator? {
            return linearInterpolator
    }

    override fun configSmoothScrollByDuration(dx: Int, dy: Int): Int {
        // This constant ignores dx and dy, so a one-item hop and a long jump both animate for 150.
        return 150
    }
}
