/*
 * Wraps CompletableFuture.complete, so set returns false once the future is already done.
 */
package futures

import java.util.concurrent.CompletableFuture

/**
 * Completes the future that it belongs to.
 */
class FutureCompleter(private val future: CompletableFuture<Any?>) {
    fun set(value: Any?): Boolean = future.complete(value)
}
