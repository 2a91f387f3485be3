/*
 * Provides idleUntil, which the Robolectric tests use to wait for background work that reports
 * through the main looper.
 */
package com.zenbenex.wickedtvprotvboxapp

import android.os.Looper
import org.robolectric.Shadows.shadowOf

// Runs the paused main looper, and waits for work on other threads, until the condition holds.
fun idleUntil(timeoutMs: Long = 5000, condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        // Throws IllegalStateException once the deadline passes, but only after a final idle and a
        // last check of the condition.
        check(System.currentTimeMillis() < deadline) { "condition not met" }
        Thread.sleep(10)
    }
}
