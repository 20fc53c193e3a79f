/*
 * Gives the proxy APIs access to one shared InstanceRegistry.
 */
package webview

class PigeonProxyApiRegistrar(@JvmField val instanceManager: InstanceRegistry)
