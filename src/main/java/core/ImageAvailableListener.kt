/*
 * Takes an image source, possibly null, so its image can be discarded; ImageCounter forwards to
 * it.
 */
package core

interface ImageAvailableListener {
    fun discardImage(image: ImageSource?)
}
