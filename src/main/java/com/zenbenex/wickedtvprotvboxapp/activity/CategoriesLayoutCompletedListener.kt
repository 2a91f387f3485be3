/*
 * Registers for DpadRecyclerView's layout-completed callback but takes no action, so every
 * finished category layout pass is ignored.
 */
package com.zenbenex.wickedtvprotvboxapp.activity

import androidx.recyclerview.widget.RecyclerView
import com.rubensousa.dpadrecyclerview.DpadRecyclerView

class CategoriesLayoutCompletedListener : DpadRecyclerView.OnLayoutCompletedListener {
    override fun onLayoutCompleted(
        state: RecyclerView.State
    ) {
    }
}
