/*
 * Holds a mutable token that invalidate sets to null; the field stays publicly writable.
 */
package store

/**
 * Holds the current access token.
 */
class Credentials(@JvmField var token: String?) {
    fun invalidate() {
        token = null
    }
}
