/*
 * Holds shared camera state and has no logic of its own. The LinkedHashMap keeps cameras in
 * insertion order, and SwitchRunnable changes releasingCameras and the deinit fields only while
 * holding lock.
 */
package core

import concurrent.ObservableFuture
import futures.FutureCompleter

/**
 * The cameras by id, those still being released, and the future of their release.
 */
class CameraRegistry {
    @JvmField val lock = Any()
    @JvmField val cameras: MutableMap<String, Camera> = LinkedHashMap()
    @JvmField val releasingCameras: MutableSet<Camera> = HashSet()
    @JvmField var deinitFuture: ObservableFuture? = null
    @JvmField var deinitCompleter: FutureCompleter? = null
}
