package camera

import core.CameraRegistry
import java.util.TimerTask
import java.util.concurrent.Executor

/**
 * The camera system: its cameras' registry, the executor that its callbacks run on and the
 * pending cleanup task.
 */
class CameraSystem(
    @JvmField val registry: CameraRegistry,
    @JvmField val executor: Executor,
    @JvmField val cleanupTask: TimerTask
)
