package camera

/**
 * A request sent to a camera.
 */
class CameraRequest
