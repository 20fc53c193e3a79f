package tasks

import core.CameraRegistry
import futures.FutureCompleter

/**
 * Multi-purpose Runnable; [type] selects what runs on [a] and [b].
 */
class SwitchRunnable(
    @JvmField val type: Int,
    @JvmField val a: Any?,
    @JvmField val b: Any?
) : Runnable {

    override fun run() {
        when (type) {
            // Camera b is released: once no camera is left releasing, the deinit future completes
            // and is cleared, so that a later shutdown makes a new one.
            25 -> {
                val registry = a as CameraRegistry
                synchronized(registry.lock) {
                    registry.releasingCameras.remove(b)
                    if (registry.releasingCameras.isEmpty()) {
                        registry.deinitCompleter?.set(null)
                        registry.deinitCompleter = null
                        registry.deinitFuture = null
                    }
                }
            }

            else -> (b as FutureCompleter?)?.set(null)
        }
    }
}
