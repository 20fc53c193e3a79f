/*
 * A direct executor makes listeners finish before the submitting call returns.
 */
package support

import java.util.concurrent.Executor

object ExecutorProvider {
    /** Runs each task at once on the calling thread. */
    @JvmStatic
    fun direct(): Executor = Executor { it.run() }
}
