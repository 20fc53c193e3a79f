package webview.bridge

import android.util.Log

import binding.BindingDelegate
import binding.BindingKey

import camera.CameraRequest
import camera.CameraSystem
import camera.ImageCounter
import camera.RequestDispatcher
import camera.SharedHelpers

import capture.CaptureStage

import channel.MessageReply

import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.firebase.firestore.FirebaseFirestoreException

import completion.CompletedFuture

import concurrent.ObservableFuture

import core.CameraRegistry
import core.ImageAvailableListener
import core.ImageSource

import futures.FutureCompleter
import futures.FutureResolver

import inject.DelegateProvider

import media.StreamInfo
import media.TimestampConverter

import messaging.ChannelMessageHandler
import messaging.ChannelReply

import numbers.MathHelpers

import okhttp3.Call
import okhttp3.EventListener

import proto.CommitReply

import serialize.RemoteCodec

import store.DocumentBackend

import support.CameraLog
import support.ExecutorProvider
import support.FutureFactory
import support.Replies
import support.Results
import support.ThreadChecks

import tasks.SwitchRunnable

import webview.CallbackSwitch
import webview.ChannelProxy
import webview.ChannelProxyApi
import webview.ClientProxy
import webview.ClientProxyApi
import webview.PendingCall
import webview.PigeonError
import webview.ReferenceRelease

/**
 * Multi-purpose callback; [type] selects which behaviour runs on [target].
 */
class PigeonHandler(
    @JvmField val target: Any?,
    @JvmField val type: Int
) :
    FutureResolver,
    TimestampConverter,
    EventListener.Factory,
    RequestDispatcher,
    ImageAvailableListener,
    Continuation<Any?, Any?>,
    DelegateProvider,
    ChannelMessageHandler,
    ChannelReply {

    /**
     * Type 0 only stores callback on the CompletionListener target and returns a label; this
     * branch never completes the callback itself. Every other type treats target as a CameraSystem
     * and starts an asynchronous shutdown. It returns a label at once and passes callback to a
     * runnable that runs when the registry's deinit future finishes.
     */
    override fun shutdown(callback: FutureCompleter?): Any {
        when (type) {
            0 -> {
                val listener = target as CompletionListener
                // Only the completer is stored here, so whatever completes it must go through the
                // listener afterwards.
                listener.completer = callback
                return "RequestCompleteListener[$listener]"
            }

            else -> {
                val cameraSystem = target as CameraSystem
                // The cleanup task is cancelled before the registry is touched, so it is stopped
                // before any camera is released or removed.
                cameraSystem.cleanupTask.cancel()
                val registry: CameraRegistry = cameraSystem.registry
                val lock = registry.lock

                // The camera check, the creation or reuse of the stored future, and the clearing
                // all happen under one lock. Another holder of the lock therefore sees either the
                // full camera map or an empty map with deinitFuture set, never a partly cleared
                // state.
                val deinitFuture: ObservableFuture = synchronized(lock) {
                    if (registry.cameras.isEmpty()) {
                        // With no cameras registered, a future left by an earlier shutdown is
                        // reused if it is still stored. Otherwise CompletedFuture.EMPTY stands in,
                        // so the listener added below has a future to attach to.
                        registry.deinitFuture ?: CompletedFuture.EMPTY
                    } else {
                        // A second shutdown that arrives while cameras are still registered reuses
                        // the stored future instead of creating another. Both callers then wait on
                        // the same deinit. A new future is created only when none is stored, and
                        // it is saved before being returned.
                        val existing = registry.deinitFuture ?: FutureFactory.create(CallbackSwitch(registry, 14)).also {
                            registry.deinitFuture = it
                        }

                        // Cameras are copied into releasingCameras before their release starts, so
                        // they stay tracked after the cameras map is cleared a few lines below.
                        registry.releasingCameras.addAll(registry.cameras.values)

                        // Release every camera; each release reports back on a direct executor
                        for (camera in registry.cameras.values) {
                            // Each release future gets a runnable built from the registry and that
                            // camera. With the direct executor, the runnable runs on whichever
                            // thread completes or has already completed that release.
                            camera.release().addListener(SwitchRunnable(25, registry, camera), ExecutorProvider.direct())
                        }

                        // Clearing the map inside the lock means the next shutdown takes the empty
                        // branch and reuses deinitFuture rather than releasing the same cameras
                        // again.
                        registry.cameras.clear()
                        existing
                    }
                }

                // The follow-up runnable, holding the camera system and callback, is added outside
                // the lock and runs on the camera system's executor once the chosen future
                // completes.
                deinitFuture.addListener(
                    SwitchRunnable(6, cameraSystem, callback),
                    cameraSystem.executor
                )

                // The returned string is only a label; the outcome of the shutdown reaches the
                // caller through callback.
                return "CameraX shutdownInternal"
            }
        }
    }

    /**
     * Type 19 registers a ClientProxy and every other type registers a ChannelProxy. Each path
     * sends exactly one reply: a success wrapper, or a three-item error list.
     */
    override fun handleMessage(o: Any?, reply: MessageReply) {
        when (type) {
            19 -> return registerClientProxy(o, reply)
            else -> return registerChannelProxy(o, reply)
        }
    }

    private fun registerClientProxy(o: Any?, reply: MessageReply) {
        val api = target as ClientProxyApi
        // The message is a list whose first item is the Long identifier under which the new
        // ClientProxy is added to the instance manager.
        val identifierArg = (o as MutableList<Any?>)[0] as Long
        // Any Throwable from registration is turned into a reply value instead of propagating, so
        // the caller on the other side always receives an answer.
        val wrapped: List<Any?> = try {
            api.registrar.instanceManager.addInstance(identifierArg, ClientProxy(api))
            Replies.wrap(null)
        } catch (exception: Throwable) {
            // A PigeonError keeps its own code, message and details. Any other throwable becomes
            // its simple class name, its toString, and a string joining its cause and stack trace.
            // Both cases give the same three-slot shape.
            if (exception is PigeonError) {
                mutableListOf(
                    exception.code,
                    exception.errorMessage,
                    exception.details
                )
            } else {
                mutableListOf(
                    exception::class.java.simpleName,
                    exception.toString(),
                    "Cause: " + exception.cause + ", Stacktrace: " + Log.getStackTraceString(exception)
                )
            }
        }
        // The reply is sent after the try, so the success path and the failure path share one
        // reply call.
        reply.reply(wrapped)
    }

    private fun registerChannelProxy(o: Any?, reply: MessageReply) {
        // This path does the same work as registerClientProxy, except that the message carries a
        // second argument.
        val api = target as ChannelProxyApi
        val args = o as MutableList<Any?>
        // Item 0 is the identifier for the instance manager and item 1 is the base URL given to
        // the new ChannelProxy.
        val identifierArg = args[0] as Long
        val baseUrlArg = args[1] as String
        val wrapped: List<Any?> = try {
            api.registrar.instanceManager.addInstance(identifierArg, ChannelProxy(baseUrlArg, api))
            Replies.wrap(null)
        } catch (exception: Throwable) {
            if (exception is PigeonError) {
                mutableListOf(
                    exception.code,
                    exception.errorMessage,
                    exception.details
                )
            } else {
                mutableListOf(
                    exception::class.java.simpleName,
                    exception.toString(),
                    "Cause: " + exception.cause + ", Stacktrace: " + Log.getStackTraceString(exception)
                )
            }
        }
        // As in registerClientProxy, one reply carries either the success wrapper or the error
        // triple.
        reply.reply(wrapped)
    }

    /**
     * The key is ignored, so every key resolves to the same target cast to BindingDelegate.
     */
    override fun getDelegate(key: BindingKey?): Any? {
        return target as BindingDelegate
    }

    /**
     * Every call reports its events to the same target.
     */
    override fun create(call: Call): EventListener {
        return target as EventListener
    }

    /**
     * Type 5 counts the image and forwards it; any other type drains and closes an image that was
     * acquired without a request.
     */
    override fun discardImage(image: ImageSource?) {
        when (type) {
            5 -> return countImage(image)
            else -> return closeStrayImage(image)
        }
    }

    private fun countImage(image: ImageSource?) {
        val counter = target as ImageCounter
        // The count is raised under the counter's lock before the image is forwarded, so it already
        // includes this image when onImage runs.
        synchronized(counter.lock) {
            counter.imageCount++
        }
        // onImage is called after the synchronized block ends, so the counter's lock is not held
        // while the image is handled.
        counter.onImage(image)
    }

    private fun closeStrayImage(image: ImageSource?) {
        target as CaptureStage

        // Close any image that was acquired although nobody asked for it
        try {
            // A null result means there is no image, and nothing is logged or closed. An
            // IllegalStateException raised while acquiring is caught and dropped, so this callback
            // does not pass it on to its caller.
            val acquiredImage = image!!.acquireLatestImage()
            if (acquiredImage != null) {
                // The main-thread check runs before anything is logged or closed, so both steps
                // happen only after that check.
                ThreadChecks.ensureMainThread()
                CameraLog.log("CaptureNode", "Discarding ImageProxy which was inadvertently acquired: $acquiredImage")
                acquiredImage.close()
            }
        } catch (_: IllegalStateException) {
        }
    }

    /**
     * Forwards the request unchanged to the target dispatcher; type is not consulted.
     */
    override fun dispatch(request: CameraRequest?) {
        (target as RequestDispatcher).dispatch(request)
    }

    /**
     * Multiplying before dividing keeps fractions of a second in integer math. For example,
     * timestamp 2,500,000 with sampleRate 48000 gives 2,500,000 × 48000 / 1,000,000 = 120000. If
     * totalSamples is 100000, the result is limited to 99999.
     */
    override fun convertTimestampToFrame(timestamp: Long): Long {
        val stream = target as StreamInfo
        // Microseconds to sample index, clamped to the stream's range
        val scaledTimestamp = timestamp * stream.sampleRate / 1000000
        // The upper bound is totalSamples - 1 because sample indices start at 0; a negative scaled
        // value is raised to 0.
        return MathHelpers.constrain(scaledTimestamp, 0, stream.totalSamples - 1)
    }

    /**
     * Handles the answer to a call sent over the channel. A List with more than one item is an
     * error triple of code, message and optional details. A List with one item or none counts as
     * success and does nothing here. Anything that is not a List means the channel could not be
     * reached. Type 12 logs a failed strong-reference removal; the other types fail the pending
     * callback under the class whose instance creation was attempted.
     */
    override fun onReply(o: Any?) {
        when (type) {
            12 -> {
                // The identifier is used only in the log lines below.
                val identifier = (target as ReferenceRelease).identifier

                if (o is List<*>) {
                    if (o.size > 1) {
                        // The error triple is read positionally: item 0 is the code, item 1 the
                        // message and item 2 the nullable details.
                        Results.failure(
                            PigeonError(o[0] as String, o[1] as String, o[2] as String?)
                        )
                        Log.e("PigeonProxyApiRegistrar", "Failed to remove Dart strong reference with identifier: $identifier")
                    }
                } else {
                    // A non-list reply produces a channel-error with empty details and the same
                    // log line as a returned error.
                    Results.failure(
                        PigeonError(
                            "channel-error",
                            "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.PigeonInternalInstanceManager.removeStrongReference'.",
                            ""
                        )
                    )
                    Log.e("PigeonProxyApiRegistrar", "Failed to remove Dart strong reference with identifier: $identifier")
                }
            }

            13 -> {
                // Types 13 to 28 and the else branch differ only in the class name and channel
                // string they pass on; all of them fail the same pending callback.
                val result = (target as PendingCall).callback
                if (o is List<*>) {
                    if (o.size > 1) {
                        // failWithError receives the decoded error, the class name used as a
                        // label, and the pending callback to fail.
                        SharedHelpers.failWithError(
                            PigeonError(o[0] as String, o[1] as String, o[2] as String?),
                            "AndroidMessage",
                            result
                        )
                    }
                } else {
                    // A non-list reply is reported as a channel-error naming the
                    // pigeon_newInstance channel for this class, with empty details.
                    SharedHelpers.failWithChannelError(
                        "channel-error",
                        "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.AndroidMessage.pigeon_newInstance'.",
                        "",
                        "AndroidMessage",
                        result
                    )
                }
            }

            // Same handling as type 13, reported under Certificate.
            14 -> {
                val result = (target as PendingCall).callback
                if (o is List<*>) {
                    if (o.size > 1) {
                        SharedHelpers.failWithError(
                            PigeonError(o[0] as String, o[1] as String, o[2] as String?),
                            "Certificate",
                            result
                        )
                    }
                } else {
                    SharedHelpers.failWithChannelError(
                        "channel-error",
                        "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.Certificate.pigeon_newInstance'.",
                        "",
                        "Certificate",
                        result
                    )
                }
            }

            15 -> {
                val result = (target as PendingCall).callback
                if (o is List<*>) {
                    if (o.size > 1) {
                        SharedHelpers.failWithError(
                            PigeonError(o[0] as String, o[1] as String, o[2] as String?),
                            "ClientCertRequest",
                            result
                        )
                    }
                } else {
                    SharedHelpers.failWithChannelError(
                        "channel-error",
                        "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.ClientCertRequest.pigeon_newInstance'.",
                        "",
                        "ClientCertRequest",
                        result
                    )
                }
            }

            // Same handling as type 13, reported under ConsoleMessage.
            16 -> {
                val result = (target as PendingCall).callback
                if (o is List<*>) {
                    if (o.size > 1) {
                        SharedHelpers.failWithError(
                            PigeonError(o[0] as String, o[1] as String, o[2] as String?),
                            "ConsoleMessage",
                            result
                        )
                    }
                } else {
                    SharedHelpers.failWithChannelError(
                        "channel-error",
                        "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.ConsoleMessage.pigeon_newInstance'.",
                        "",
                        "ConsoleMessage",
                        result
                    )
                }
            }

            17 -> {
                val result = (target as PendingCall).callback
                if (o is List<*>) {
                    if (o.size > 1) {
                        SharedHelpers.failWithError(
                            PigeonError(o[0] as String, o[1] as String, o[2] as String?),
                            "CookieManager",
                            result
                        )
                    }
                } else {
                    SharedHelpers.failWithChannelError(
                        "channel-error",
                        "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.CookieManager.pigeon_newInstance'.",
                        "",
                        "CookieManager",
                        result
                    )
                }
            }

            18 -> {
                val result = (target as PendingCall).callback
                if (o is List<*>) {
                    if (o.size > 1) {
                        SharedHelpers.failWithError(
                            PigeonError(o[0] as String, o[1] as String, o[2] as String?),
                            "CustomViewCallback",
                            result
                        )
                    }
                } else {
                    SharedHelpers.failWithChannelError(
                        "channel-error",
                        "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.CustomViewCallback.pigeon_newInstance'.",
                        "",
                        "CustomViewCallback",
                        result
                    )
                }
            }

            // Same handling as type 13, reported under FileChooserParams.
            20 -> {
                val result = (target as PendingCall).callback
                if (o is List<*>) {
                    if (o.size > 1) {
                        SharedHelpers.failWithError(
                            PigeonError(o[0] as String, o[1] as String, o[2] as String?),
                            "FileChooserParams",
                            result
                        )
                    }
                } else {
                    SharedHelpers.failWithChannelError(
                        "channel-error",
                        "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.FileChooserParams.pigeon_newInstance'.",
                        "",
                        "FileChooserParams",
                        result
                    )
                }
            }

            21 -> {
                val result = (target as PendingCall).callback
                if (o is List<*>) {
                    if (o.size > 1) {
                        SharedHelpers.failWithError(
                            PigeonError(o[0] as String, o[1] as String, o[2] as String?),
                            "FlutterAssetManager",
                            result
                        )
                    }
                } else {
                    SharedHelpers.failWithChannelError(
                        "channel-error",
                        "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.FlutterAssetManager.pigeon_newInstance'.",
                        "",
                        "FlutterAssetManager",
                        result
                    )
                }
            }

            22 -> {
                val result = (target as PendingCall).callback
                if (o is List<*>) {
                    if (o.size > 1) {
                        SharedHelpers.failWithError(
                            PigeonError(o[0] as String, o[1] as String, o[2] as String?),
                            "GeolocationPermissionsCallback",
                            result
                        )
                    }
                } else {
                    SharedHelpers.failWithChannelError(
                        "channel-error",
                        "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.GeolocationPermissionsCallback.pigeon_newInstance'.",
                        "",
                        "GeolocationPermissionsCallback",
                        result
                    )
                }
            }

            23 -> {
                val result = (target as PendingCall).callback
                if (o is List<*>) {
                    if (o.size > 1) {
                        SharedHelpers.failWithError(
                            PigeonError(o[0] as String, o[1] as String, o[2] as String?),
                            "HttpAuthHandler",
                            result
                        )
                    }
                } else {
                    SharedHelpers.failWithChannelError(
                        "channel-error",
                        "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.HttpAuthHandler.pigeon_newInstance'.",
                        "",
                        "HttpAuthHandler",
                        result
                    )
                }
            }

            // Same handling as type 13, reported under PermissionRequest.
            25 -> {
                val result = (target as PendingCall).callback
                if (o is List<*>) {
                    if (o.size > 1) {
                        SharedHelpers.failWithError(
                            PigeonError(o[0] as String, o[1] as String, o[2] as String?),
                            "PermissionRequest",
                            result
                        )
                    }
                } else {
                    SharedHelpers.failWithChannelError(
                        "channel-error",
                        "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.PermissionRequest.pigeon_newInstance'.",
                        "",
                        "PermissionRequest",
                        result
                    )
                }
            }

            26 -> {
                val result = (target as PendingCall).callback
                if (o is List<*>) {
                    if (o.size > 1) {
                        SharedHelpers.failWithError(
                            PigeonError(o[0] as String, o[1] as String, o[2] as String?),
                            "PrivateKey",
                            result
                        )
                    }
                } else {
                    SharedHelpers.failWithChannelError(
                        "channel-error",
                        "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.PrivateKey.pigeon_newInstance'.",
                        "",
                        "PrivateKey",
                        result
                    )
                }
            }

            27 -> {
                val result = (target as PendingCall).callback
                if (o is List<*>) {
                    if (o.size > 1) {
                        SharedHelpers.failWithError(
                            PigeonError(o[0] as String, o[1] as String, o[2] as String?),
                            "SslCertificate",
                            result
                        )
                    }
                } else {
                    SharedHelpers.failWithChannelError(
                        "channel-error",
                        "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.SslCertificate.pigeon_newInstance'.",
                        "",
                        "SslCertificate",
                        result
                    )
                }
            }

            // Same handling as type 13, reported under SslCertificateDName.
            28 -> {
                val result = (target as PendingCall).callback
                if (o is List<*>) {
                    if (o.size > 1) {
                        SharedHelpers.failWithError(
                            PigeonError(o[0] as String, o[1] as String, o[2] as String?),
                            "SslCertificateDName",
                            result
                        )
                    }
                } else {
                    SharedHelpers.failWithChannelError(
                        "channel-error",
                        "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.SslCertificateDName.pigeon_newInstance'.",
                        "",
                        "SslCertificateDName",
                        result
                    )
                }
            }

            else -> {
                // Any type not matched by an earlier branch ends up here and reports its failures
                // under SslError.
                val result = (target as PendingCall).callback
                if (o is List<*>) {
                    if (o.size > 1) {
                        SharedHelpers.failWithError(
                            PigeonError(o[0] as String, o[1] as String, o[2] as String?),
                            "SslError",
                            result
                        )
                    }
                } else {
                    SharedHelpers.failWithChannelError(
                        "channel-error",
                        "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.SslError.pigeon_newInstance'.",
                        "",
                        "SslError",
                        result
                    )
                }
            }
        }
    }

    /**
     * Continuation for a commit task. On failure it rethrows the task's exception, first
     * invalidating the credentials when the code is UNAUTHENTICATED. On success it turns each
     * write result into a decoded entry and returns them in a list.
     */
    override fun then(task: Task<Any?>): Any? {
        val backend = target as DocumentBackend

        if (!task.isSuccessful) {
            // An authentication failure invalidates the current credentials
            if (task.exception is FirebaseFirestoreException &&
                (task.exception as FirebaseFirestoreException).code == FirebaseFirestoreException.Code.UNAUTHENTICATED
            ) {
                // Invalidation happens before the rethrow, so it takes effect even though this
                // continuation then fails.
                backend.credentials.invalidate()
            }

            // Throwing from then makes the task produced by this continuation fail with the same
            // exception.
            throw task.exception!!
        }

        // The cast assumes the successful task's result is a CommitReply.
        val commitReply = task.result as CommitReply
        // The commit time is decoded once and shared by every write result in the loop below.
        val commitVersion = RemoteCodec.decodeVersion(commitReply.commitTime())
        val size = commitReply.writeResultsCount()
        // The list is sized to the write-result count up front; entry i comes from writeResult(i),
        // so the order matches the reply.
        val versions = ArrayList<Any?>(size)
        for (i in 0 until size) {
            // Each write result is decoded together with the shared commit version; a reply with
            // zero write results yields an empty list.
            versions.add(RemoteCodec.decodeWriteResult(commitReply.writeResult(i), commitVersion))
        }
        // The list of decoded write results becomes the value of the continuation's task.
        return versions
    }
}
