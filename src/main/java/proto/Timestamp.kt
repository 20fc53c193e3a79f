package proto

/**
 * A time on the wire: seconds since the epoch and nanoseconds within the second.
 */
class Timestamp(@JvmField val seconds: Long, @JvmField val nanos: Int)
