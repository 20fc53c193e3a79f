/*
 * Its completer stays null until something assigns one; CameraTest then completes the future
 * through it.
 */
package webview.bridge

import futures.FutureCompleter

/**
 * Listens for a request's completion with the completer that PigeonHandler hands it.
 */
class CompletionListener {
    @JvmField var completer: FutureCompleter? = null
}
