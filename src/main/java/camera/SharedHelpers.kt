/*
 * Fails a Result callback with a PigeonError and logs the failure at error level under the
 * SharedHelpers tag. The channel variant first builds that error from a code, a message and
 * details.
 */
package camera

import android.util.Log
import webview.PigeonError

object SharedHelpers {
    /**
     * Fails [callback] with [error] and logs that the call for [className] failed.
     */
    @JvmStatic
    fun failWithError(error: PigeonError, className: String, callback: (Result<Unit>) -> Unit) {
        Log.e("SharedHelpers", "Call for $className failed: ${error.code}: ${error.errorMessage}")
        callback(Result.failure(error))
    }

    @JvmStatic
    fun failWithChannelError(
        code: String,
        message: String,
        details: String,
        className: String,
        callback: (Result<Unit>) -> Unit
    ) {
        failWithError(PigeonError(code, message, details), className, callback)
    }
}
