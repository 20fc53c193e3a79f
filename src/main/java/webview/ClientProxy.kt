/*
 * Holds only the API that made it; ChannelTest checks that link.
 */
package webview

class ClientProxy(@JvmField val api: ClientProxyApi)
