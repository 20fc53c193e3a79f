/*
 * Throws IllegalStateException when called off the main Looper's thread.
 */
package support

import android.os.Looper

object ThreadChecks {
    /** Throws IllegalStateException off the main Looper's thread. */
    @JvmStatic
    fun ensureMainThread() {
        check(Looper.getMainLooper().isCurrentThread) { "Not in application's main thread" }
    }
}
