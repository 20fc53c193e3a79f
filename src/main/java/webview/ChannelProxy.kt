/*
 * Holds a base URL and the API that made it; ChannelTest finds it in the instance registry.
 */
package webview

class ChannelProxy(@JvmField val baseUrl: String, @JvmField val api: ChannelProxyApi)
