/*
 * Logs a message at debug level under the caller's tag through android.util.Log.
 */
package support

import android.util.Log

object CameraLog {
    @JvmStatic
    fun log(tag: String, message: String) {
        Log.d(tag, message)
    }
}
