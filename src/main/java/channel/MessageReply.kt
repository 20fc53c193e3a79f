/*
 * A single-method interface, so a lambda can serve as the reply.
 */
package channel

/**
 * Answers a message; the messenger that delivers the message hands it in.
 */
fun interface MessageReply {
    fun reply(reply: Any?)
}
