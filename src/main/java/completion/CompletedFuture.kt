/*
 * Holds one shared future completed with null, so listeners added to it run at once on their
 * executor.
 */
package completion

import concurrent.ObservableFuture
import java.util.concurrent.CompletableFuture

object CompletedFuture {
    /** A future that is already done, with no value. */
    @JvmField
    val EMPTY = ObservableFuture(CompletableFuture.completedFuture(null))
}
