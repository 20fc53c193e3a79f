/*
 * Hands a fresh future's completer to a resolver before returning the future, so the resolver may
 * keep it or complete it at once. The resolver's returned label is dropped.
 */
package support

import concurrent.ObservableFuture
import futures.FutureCompleter
import futures.FutureResolver
import java.util.concurrent.CompletableFuture

object FutureFactory {
    /** Makes a future, hands its completer to [resolver] and returns the future. */
    @JvmStatic
    fun create(resolver: FutureResolver): ObservableFuture {
        val future = CompletableFuture<Any?>()
        resolver.shutdown(FutureCompleter(future))
        return ObservableFuture(future)
    }
}
