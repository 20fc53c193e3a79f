/*
 * A Runnable whose type picks the action. Type 25 takes target as a CameraRegistry and argument as
 * a camera whose release has finished; any other type completes argument, if it is a
 * FutureCompleter, with null. A wrong target or argument type throws ClassCastException only when
 * run.
 */
package tasks

import core.CameraRegistry
import futures.FutureCompleter

/**
 * Multi-purpose Runnable; [type] selects what runs on [target] with [argument].
 */
class SwitchRunnable(
    @JvmField val type: Int,
    @JvmField val target: Any?,
    @JvmField val argument: Any?
) : Runnable {

    override fun run() {
        when (type) {
            // Camera [argument] is released: once no camera is left releasing, the deinit future
            // completes and is cleared, so that a later shutdown makes a new one.
            25 -> {
                val registry = target as CameraRegistry
                synchronized(registry.lock) {
                    registry.releasingCameras.remove(argument)
                    if (registry.releasingCameras.isEmpty()) {
                        // With a direct executor, the deinit future's listeners run here, inside
                        // the lock, before the fields below are cleared.
                        registry.deinitCompleter?.set(null)
                        registry.deinitCompleter = null
                        registry.deinitFuture = null
                    }
                }
            }

            else -> (argument as FutureCompleter?)?.set(null)
        }
    }
}
