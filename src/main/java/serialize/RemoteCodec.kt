/*
 * Turns wire times into versions in microseconds, dropping nanoseconds below a microsecond. For
 * example, Timestamp(5, 2_000) gives 5_000_002, and a write without an update time takes the
 * commit's version.
 */
package serialize

import proto.Timestamp
import proto.WriteResult

object RemoteCodec {
    /** A wire time as a version: microseconds since the epoch. */
    @JvmStatic
    fun decodeVersion(time: Timestamp): Long = time.seconds * 1_000_000 + time.nanos / 1_000

    /** The write's own update time as a version, or [commitVersion] where it has none. */
    @JvmStatic
    fun decodeWriteResult(result: WriteResult, commitVersion: Long): Long =
        result.updateTime?.let { decodeVersion(it) } ?: commitVersion
}
