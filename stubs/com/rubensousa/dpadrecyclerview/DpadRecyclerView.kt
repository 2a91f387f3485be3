// Stand-in for the DpadRecyclerView library (not served by any registry here): a plain RecyclerView
// with the layout-completed listeners and the smooth-scroll behaviour that the guide sets.
package com.rubensousa.dpadrecyclerview

import android.content.Context
import android.util.AttributeSet
import android.view.animation.Interpolator
import androidx.recyclerview.widget.RecyclerView

/**
 * Plain RecyclerView, lacking DpadRecyclerView's own layout manager and focus alignment.
 */
class DpadRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    RecyclerView(context, attrs) {

    interface OnLayoutCompletedListener {
        fun onLayoutCompleted(state: RecyclerView.State)
    }

    interface SmoothScrollByBehavior {
        fun configSmoothScrollByInterpolator(dx: Int, dy: Int): Interpolator?
        fun configSmoothScrollByDuration(dx: Int, dy: Int): Int
    }

    private val layoutListeners = ArrayList<OnLayoutCompletedListener>()
    private var smoothScrollBehavior: SmoothScrollByBehavior? = null

    fun addOnLayoutCompletedListener(listener: OnLayoutCompletedListener) {
        layoutListeners.add(listener)
    }

    fun setSmoothScrollBehavior(behavior: SmoothScrollByBehavior?) {
        smoothScrollBehavior = behavior
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        // Listeners get a fresh, empty State, not the layout pass's real state.
        val state = State()
        layoutListeners.forEach { it.onLayoutCompleted(state) }
    }

    override fun smoothScrollBy(dx: Int, dy: Int) {
        val behavior = smoothScrollBehavior
        if (behavior == null) {
            super.smoothScrollBy(dx, dy)
        } else {
            super.smoothScrollBy(
                dx, dy, behavior.configSmoothScrollByInterpolator(dx, dy),
                behavior.configSmoothScrollByDuration(dx, dy)
            )
        }
    }
}
