/*
 * Maps a Long timestamp to a Long frame number.
 */
package media

interface TimestampConverter {
    fun convertTimestampToFrame(timestamp: Long): Long
}
