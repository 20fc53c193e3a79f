/*
 * Maps identifiers to instances, and this class offers no removal. Adding an identifier already in
 * use throws IllegalArgumentException and keeps the first instance; an unknown identifier reads as
 * null.
 */
package webview

/**
 * The instances shared with the other side of the channel, by identifier.
 */
class InstanceRegistry {
    private val instances = HashMap<Long, Any>()

    /** Keeps [instance] under [identifier]; an identifier already in use is refused. */
    fun addInstance(identifier: Long, instance: Any) {
        require(identifier !in instances) { "Identifier has already been added: $identifier" }
        instances[identifier] = instance
    }

    fun getInstance(identifier: Long): Any? = instances[identifier]
}
