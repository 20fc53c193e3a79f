/*
 * Receives the answer to a channel message, of any type or null.
 */
package messaging

interface ChannelReply {
    fun onReply(o: Any?)
}
