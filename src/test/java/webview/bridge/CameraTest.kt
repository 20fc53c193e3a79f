/*
 * Robolectric tests of PigeonHandler in camera roles: completer hand-off, registry shutdown,
 * request dispatch and image discarding. The direct executor runs every listener synchronously,
 * which isDone depends on, and the cleanup TimerTask only records that cancel was called.
 */
package webview.bridge

import android.util.Log
import camera.CameraRequest
import camera.CameraSystem
import camera.ImageCounter
import capture.CaptureStage
import concurrent.ObservableFuture
import core.CameraRegistry
import device.StandInCamera
import java.util.TimerTask
import kotlin.concurrent.thread
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import support.ExecutorProvider
import support.FutureFactory

@RunWith(RobolectricTestRunner::class)
class CameraTest {
    private val direct = ExecutorProvider.direct()
    private var cleanupCancelled = false
    private val cleanup = object : TimerTask() {
        override fun run() {}
        override fun cancel(): Boolean {
            cleanupCancelled = true
            return true
        }
    }

    /**
     * True only if the listener ran inside addListener, which the direct executor does exactly
     * when the future is already done.
     */
    private fun isDone(future: ObservableFuture): Boolean {
        var done = false
        future.addListener({ done = true }, direct)
        return done
    }

    @Test
    fun completerHandOffCompletesTheFutureThroughTheListener() {
        val listener = CompletionListener()
        // Type 0 with a CompletionListener is expected to park the completer there, leaving the
        // future pending.
        val future = FutureFactory.create(PigeonHandler(listener, 0))
        assertFalse(isDone(future))
        listener.completer!!.set(null)
        assertTrue(isDone(future))
        // The label embeds the listener's toString, and a null completer is accepted.
        assertEquals("RequestCompleteListener[$listener]", PigeonHandler(listener, 0).shutdown(null))
    }

    @Test
    fun shutdownReleasesEveryCameraAndCompletesAfterTheLastRelease() {
        val releases = ArrayList<Runnable>()
        val registry = CameraRegistry()
        val system = CameraSystem(registry, direct, cleanup)
        // The lambda is the camera's executor, so each release completion is queued in releases,
        // to be run by hand.
        registry.cameras["0"] = StandInCamera { releases.add(it) }
        registry.cameras["1"] = StandInCamera { releases.add(it) }

        // The second shutdown finds no cameras left, so it releases nothing new and shares the
        // same deinit future.
        val first = FutureFactory.create(PigeonHandler(system, 1))
        val deinit = registry.deinitFuture
        val second = FutureFactory.create(PigeonHandler(system, 1))
        assertTrue(cleanupCancelled)
        assertTrue(registry.cameras.isEmpty())
        assertEquals(2, releases.size)
        assertSame(deinit, registry.deinitFuture)

        // After one of the two releases, a camera is still releasing, so neither future is done.
        releases[0].run()
        assertFalse(isDone(first) || isDone(second))
        releases[1].run()
        // The last release completes and clears the deinit future, which finishes both shutdown
        // futures.
        assertTrue(isDone(first) && isDone(second))
        assertNull(registry.deinitFuture)
        assertTrue(registry.releasingCameras.isEmpty())
    }

    @Test
    fun shutdownWithNoCamerasIsDoneAtOnce() {
        // With no cameras nothing is released, so the future is already done when returned.
        assertTrue(isDone(FutureFactory.create(PigeonHandler(CameraSystem(CameraRegistry(), direct, cleanup), 1))))
    }

    @Test
    fun dispatchReachesTheDevice() {
        val device = StandInCamera(direct)
        val request = CameraRequest()
        PigeonHandler(device, 0).dispatch(request)
        assertEquals(listOf(request), device.requests)
    }

    @Test
    fun countedImagesAreHandedOnToTheDiscardStage() {
        val device = StandInCamera(direct)
        val counter = ImageCounter(PigeonHandler(CaptureStage(), 0))
        device.dispatch(CameraRequest())
        // Type 5 counts every call, so the second call brings the count to 2 though it finds no
        // new image.
        PigeonHandler(counter, 5).discardImage(device)
        PigeonHandler(counter, 5).discardImage(device)
        assertEquals(2, counter.imageCount)
        assertTrue(device.images.single().closed)
    }

    @Test
    fun discardClosesAStrayImageAndLogsItButLeavesAnEmptySourceAlone() {
        val device = StandInCamera(direct)
        device.dispatch(CameraRequest())
        // The second discard finds no new image, so nothing more is closed or logged.
        PigeonHandler(CaptureStage(), 0).discardImage(device)
        PigeonHandler(CaptureStage(), 0).discardImage(device)
        assertTrue(device.images.single().closed)
        val log = ShadowLog.getLogsForTag("CaptureNode").single()
        assertEquals(Log.DEBUG, log.type)
        assertEquals("Discarding ImageProxy which was inadvertently acquired: ${device.images[0]}", log.msg)
    }

    @Test
    fun offTheMainThreadAStrayImageIsNotDiscarded() {
        val device = StandInCamera(direct)
        device.dispatch(CameraRequest())
        var failure: Throwable? = null
        // Off the main thread, the discard neither throws nor closes the image.
        thread {
            try {
                PigeonHandler(CaptureStage(), 0).discardImage(device)
            } catch (e: Throwable) {
                failure = e
            }
        }.join()
        assertNull(failure)
        assertFalse(device.images[0].closed)
    }
}
