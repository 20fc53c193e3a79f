package webview

/**
 * A call to the other side of the channel; [callback] waits for its answer.
 */
class PendingCall(@JvmField val callback: (Result<Unit>) -> Unit)
