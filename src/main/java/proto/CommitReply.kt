/*
 * Exposes a commit's time and its write results by index; writeResult throws
 * IndexOutOfBoundsException outside 0 until writeResultsCount.
 */
package proto

/**
 * The reply to a commit: its commit time and one result for each write.
 */
class CommitReply(private val commitTime: Timestamp, private val writeResults: List<WriteResult>) {
    fun commitTime(): Timestamp = commitTime

    fun writeResultsCount(): Int = writeResults.size

    fun writeResult(index: Int): WriteResult = writeResults[index]
}
