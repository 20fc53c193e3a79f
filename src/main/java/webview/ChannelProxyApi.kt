/*
 * Reaches the instance registry only through its registrar's instanceManager.
 */
package webview

class ChannelProxyApi(@JvmField val registrar: PigeonProxyApiRegistrar)
