package webview

/**
 * An error to report over the channel: its code, message and details.
 */
class PigeonError(
    @JvmField val code: String,
    @JvmField val errorMessage: String?,
    @JvmField val details: Any?
) : Throwable(errorMessage)
