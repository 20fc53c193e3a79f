package capture

/**
 * A stage of the capture pipeline.
 */
class CaptureStage
