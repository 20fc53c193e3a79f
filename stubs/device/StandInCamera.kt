// Stand-in for a camera device, which cannot be had here. It completes its release on the executor
// that it is built with, keeps the requests that it receives in order, and gives one image for each.
package device

import camera.CameraRequest
import camera.RequestDispatcher
import concurrent.ObservableFuture
import core.Camera
import core.ImageSource
import java.util.concurrent.CompletableFuture
import java.util.concurrent.Executor

class StandInCamera(private val executor: Executor) : Camera, RequestDispatcher, ImageSource {
    @JvmField val requests = ArrayList<CameraRequest?>()
    @JvmField val images = ArrayList<Image>()
    private var acquired = 0

    override fun release(): ObservableFuture {
        val released = CompletableFuture<Any?>()
        executor.execute { released.complete(null) }
        return ObservableFuture(released)
    }

    override fun dispatch(request: CameraRequest?) {
        requests.add(request)
        images.add(Image())
    }

    /** The newest image; the older ones are closed, as they can no longer be acquired. */
    override fun acquireLatestImage(): Image? {
        if (acquired == images.size) return null
        images.subList(acquired, images.size - 1).forEach { it.close() }
        acquired = images.size
        return images.last()
    }

    class Image : AutoCloseable {
        @JvmField var closed = false

        override fun close() {
            closed = true
        }
    }
}
