/*
 * Accepts one camera request, possibly null, for delivery to a device.
 */
package camera

interface RequestDispatcher {
    fun dispatch(request: CameraRequest?)
}
