/*
 * Like ChannelProxyApi, reaches the instance registry only through its registrar.
 */
package webview

class ClientProxyApi(@JvmField val registrar: PigeonProxyApiRegistrar)
