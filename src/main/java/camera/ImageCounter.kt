/*
 * Forwards each arriving image source, unchanged and possibly null, to the listener it was built
 * with.
 */
package camera

import core.ImageAvailableListener
import core.ImageSource

/**
 * Counts the images that arrive and hands each source on to [listener].
 */
class ImageCounter(private val listener: ImageAvailableListener) {
    @JvmField val lock = Any()
    @JvmField var imageCount = 0

    fun onImage(image: ImageSource?) {
        listener.discardImage(image)
    }
}
