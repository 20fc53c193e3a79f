/*
 * Stores each completer it is handed as target's deinit completer and returns a constant label.
 * target must be a CameraRegistry, or shutdown throws ClassCastException.
 */
package webview

import core.CameraRegistry
import futures.FutureCompleter
import futures.FutureResolver

/**
 * Multi-purpose resolver; [type] selects what it does with the completer on [target].
 */
class CallbackSwitch(
    @JvmField val target: Any?,
    @JvmField val type: Int
) : FutureResolver {

    /**
     * The completer becomes the registry's deinit completer.
     */
    override fun shutdown(callback: FutureCompleter?): Any {
        (target as CameraRegistry).deinitCompleter = callback
        return "CameraRepository-deinit"
    }
}
