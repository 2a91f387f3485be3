/*
 * Handles dialog key presses: Back closes the dialog and consumes the event, while any other key
 * returns false for default handling.
 */
package com.zenbenex.wickedtvprotvboxapp.activity

import android.content.DialogInterface
import android.view.KeyEvent

class MaxConnectionsKeyListener : DialogInterface.OnKeyListener {
    override fun onKey(
        di: DialogInterface?,
        keyCode: Int,
        event: KeyEvent?
    ): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // If di is null, nothing is dismissed, yet Back is still reported as handled.
            di?.dismiss()
            return true
        }
        return false
    }
}
