/*
 * Wraps a CompletableFuture so callers can only attach listeners. Each listener runs on the given
 * executor after success or failure alike, and the result is ignored.
 */
package concurrent

import java.util.concurrent.CompletableFuture
import java.util.concurrent.Executor

/**
 * A future whose listeners run on a given executor once it is done.
 */
class ObservableFuture(private val future: CompletableFuture<Any?>) {
    /** Runs [listener] on [executor] once the future is done, at once if it already is. */
    fun addListener(listener: Runnable, executor: Executor) {
        future.whenCompleteAsync({ _, _ -> listener.run() }, executor)
    }
}
