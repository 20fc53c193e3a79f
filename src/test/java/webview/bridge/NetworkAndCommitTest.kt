/*
 * Robolectric tests of PigeonHandler as an OkHttp EventListener factory and as a Task continuation
 * over a DocumentBackend. The continued helper chains on the direct executor, so each returned
 * task is already complete when it is read.
 */
package webview.bridge

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.firestore.FirebaseFirestoreException
import java.io.IOException
import java.net.ServerSocket
import okhttp3.Call
import okhttp3.EventListener
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import proto.CommitReply
import proto.Timestamp
import proto.WriteResult
import store.Credentials
import store.DocumentBackend
import support.ExecutorProvider

@RunWith(RobolectricTestRunner::class)
class NetworkAndCommitTest {
    private val backend = DocumentBackend(Credentials("token"))

    private fun continued(task: Task<Any?>): Task<Any?> =
        task.continueWith(ExecutorProvider.direct(), PigeonHandler(backend, 0))

    @Test
    fun eventListenerFactoryReportsACallsEventsToTheTarget() {
        val events = ArrayList<String>()
        val listener = object : EventListener() {
            override fun callStart(call: Call) { events.add("callStart") }
            override fun callFailed(call: Call, ioe: IOException) { events.add("callFailed") }
        }
        // Binding port 0 and then closing the socket leaves a port that should refuse connections,
        // so the call fails.
        val closedPort = ServerSocket(0).use { it.localPort }
        val client = OkHttpClient.Builder().eventListenerFactory(PigeonHandler(listener, 0)).build()
        val call = client.newCall(Request.Builder().url("http://localhost:$closedPort/").build())
        assertThrows(IOException::class.java) { call.execute() }
        // Only these two events are recorded, because the listener overrides just callStart and
        // callFailed.
        assertEquals(listOf("callStart", "callFailed"), events)
    }

    @Test
    fun commitContinuesIntoTheWriteVersionsInOrder() {
        val reply = CommitReply(Timestamp(5, 2_000), listOf(WriteResult(Timestamp(3, 1_000)), WriteResult(null)))
        // Versions are seconds × 1_000_000 + nanos / 1_000. The first write's own time gives
        // 3_000_001, and the write without one takes the commit's 5_000_002.
        assertEquals(listOf(3_000_001L, 5_000_002L), continued(Tasks.forResult(reply)).result)
        // A commit with no writes gives an empty list, and success leaves the token in place.
        assertEquals(emptyList<Any?>(), continued(Tasks.forResult(CommitReply(Timestamp(1, 0), emptyList()))).result)
        assertEquals("token", backend.credentials.token)
    }

    @Test
    fun failedCommitFailsWithItsExceptionAndOnlyUnauthenticatedDropsTheCredentials() {
        val offline = IllegalStateException("offline")
        // The original exception passes through unwrapped and leaves the token in place.
        assertSame(offline, continued(Tasks.forException(offline)).exception)
        assertEquals("token", backend.credentials.token)

        val expired = FirebaseFirestoreException("expired", FirebaseFirestoreException.Code.UNAUTHENTICATED)
        assertSame(expired, continued(Tasks.forException(expired)).exception)
        assertNull(backend.credentials.token)
    }
}
