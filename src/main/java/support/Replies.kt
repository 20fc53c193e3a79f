/*
 * Wraps a reply value, null included, in a read-only one-element list.
 */
package support

object Replies {
    /** The one-element list of [value]. */
    @JvmStatic
    fun wrap(value: Any?): List<Any?> = listOf(value)
}
