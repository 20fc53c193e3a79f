/*
 * Handles one incoming channel message and answers it through the given reply.
 */
package messaging

import channel.MessageReply

interface ChannelMessageHandler {
    fun handleMessage(o: Any?, reply: MessageReply)
}
