/*
 * Gives out its newest image as an AutoCloseable, or null when none is waiting.
 */
package core

interface ImageSource {
    /** The newest image, or null when there is none. */
    fun acquireLatestImage(): AutoCloseable?
}
