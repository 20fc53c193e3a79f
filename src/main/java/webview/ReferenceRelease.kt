package webview

/**
 * The release of the strong reference to the instance under [identifier].
 */
class ReferenceRelease(@JvmField val identifier: Long)
