package proto

/**
 * The result of one write: its update time, where there is one.
 */
class WriteResult(@JvmField val updateTime: Timestamp?)
