/*
 * Plain JUnit checks of type 0: any key, null included, yields the target as delegate, and
 * timestamps become frames held within the stream.
 */
package webview.bridge

import binding.BindingDelegate
import binding.BindingKey
import media.StreamInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test

class DelegateAndTimestampTest {
    @Test
    fun delegateLookUpGivesTheTargetForAnyKey() {
        val delegate = BindingDelegate()
        assertSame(delegate, PigeonHandler(delegate, 0).getDelegate(BindingKey()))
        assertSame(delegate, PigeonHandler(delegate, 0).getDelegate(null))
    }

    @Test
    fun timestampsBecomeFramesHeldWithinTheStream() {
        val handler = PigeonHandler(StreamInfo(44_100, 1_000), 0)
        // 10_000 × 44_100 / 1_000_000 gives 441; 1_000_000 caps at totalSamples − 1, which is 999;
        // −5_000 rises to 0.
        assertEquals(
            listOf(0L, 441L, 999L, 0L),
            listOf(0L, 10_000L, 1_000_000L, -5_000L).map { handler.convertTimestampToFrame(it) }
        )
    }
}
