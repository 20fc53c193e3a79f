/*
 * A camera whose release is asynchronous and is reported through an ObservableFuture.
 */
package core

import concurrent.ObservableFuture

interface Camera {
    /** Releases the camera; the future is done once it is released. */
    fun release(): ObservableFuture
}
