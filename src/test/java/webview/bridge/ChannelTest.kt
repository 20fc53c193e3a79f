/*
 * Robolectric tests of PigeonHandler on the channel side: handleMessage registers proxies in a
 * shared InstanceRegistry, and onReply turns replies into logs or into failed PendingCall
 * callbacks. Each test gets a fresh registry, and replies collects whatever the handlers send
 * back.
 */
package webview.bridge

import android.util.Log
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import webview.ChannelProxy
import webview.ChannelProxyApi
import webview.ClientProxy
import webview.ClientProxyApi
import webview.InstanceRegistry
import webview.PendingCall
import webview.PigeonError
import webview.PigeonProxyApiRegistrar
import webview.ReferenceRelease

@RunWith(RobolectricTestRunner::class)
class ChannelTest {
    private val registry = InstanceRegistry()
    private val registrar = PigeonProxyApiRegistrar(registry)
    private val replies = ArrayList<Any?>()

    @Test
    fun clientProxyIsRegisteredOnceAndItsIdentifierRefusedAfter() {
        val api = ClientProxyApi(registrar)
        // Type 19 takes the identifier from the message list and registers a ClientProxy under it.
        PigeonHandler(api, 19).handleMessage(mutableListOf<Any?>(7L)) { replies.add(it) }
        PigeonHandler(api, 19).handleMessage(mutableListOf<Any?>(7L)) { replies.add(it) }
        // Success is answered as a one-element list holding null. A duplicate is answered as an
        // error list: the exception's simple class name, its toString, then a string with the
        // cause and the stack trace.
        assertEquals(listOf(null), replies[0])
        assertSame(api, (registry.getInstance(7) as ClientProxy).api)
        val refusal = replies[1] as List<*>
        assertEquals(
            listOf("IllegalArgumentException", "java.lang.IllegalArgumentException: Identifier has already been added: 7"),
            refusal.take(2)
        )
        // A refusal has no cause, so the third element starts with a null cause before the trace.
        assertTrue((refusal[2] as String).startsWith("Cause: null, Stacktrace: java.lang.IllegalArgumentException"))
    }

    @Test
    fun channelProxyIsRegisteredWithItsBaseUrl() {
        // The message list holds the identifier first and then the base URL.
        PigeonHandler(ChannelProxyApi(registrar), 0).handleMessage(mutableListOf<Any?>(8L, "https://example.test/")) {
            replies.add(it)
        }
        assertEquals(listOf(listOf(null)), replies)
        assertEquals("https://example.test/", (registry.getInstance(8) as ChannelProxy).baseUrl)
    }

    @Test
    fun failedStrongReferenceReleaseIsLoggedAsAnError() {
        val handler = PigeonHandler(ReferenceRelease(3), 12)
        // A list holding only null counts as success and logs nothing; an error list and a
        // non-list reply each log one error.
        handler.onReply(listOf(null))
        assertTrue(ShadowLog.getLogsForTag("PigeonProxyApiRegistrar").isEmpty())
        handler.onReply(listOf("code", "message", null))
        handler.onReply("no list")
        val logs = ShadowLog.getLogsForTag("PigeonProxyApiRegistrar")
        assertEquals(2, logs.size)
        for (log in logs) {
            assertEquals(Log.ERROR, log.type)
            assertEquals("Failed to remove Dart strong reference with identifier: 3", log.msg)
        }
    }

    @Test
    fun newInstanceRepliesFailThePendingCallOnAnErrorOrNoChannel() {
        val results = ArrayList<Result<Unit>>()
        val call = PendingCall { results.add(it) }
        // These three replies give only two results: a PigeonError copying the error list, then a
        // channel-error one.
        PigeonHandler(call, 14).onReply(listOf("denied", "no certificate", "details"))
        PigeonHandler(call, 13).onReply(listOf(null))
        PigeonHandler(call, 99).onReply(null)
        assertEquals(2, results.size)
        val error = results[0].exceptionOrNull() as PigeonError
        assertEquals(listOf("denied", "no certificate", "details"), listOf(error.code, error.errorMessage, error.details))
        val channelError = results[1].exceptionOrNull() as PigeonError
        assertEquals("channel-error", channelError.code)
        assertTrue(channelError.errorMessage!!.endsWith(".SslError.pigeon_newInstance'."))
    }
}
