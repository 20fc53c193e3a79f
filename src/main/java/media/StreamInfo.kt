package media

/**
 * A stream's samples a second and its number of samples.
 */
class StreamInfo(@JvmField val sampleRate: Long, @JvmField val totalSamples: Long)
