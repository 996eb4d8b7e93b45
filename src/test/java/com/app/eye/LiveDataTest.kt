/*
 * Unit checks of two LiveData helpers. CombinedLiveData must wait until both sources have values
 * and must skip nulls. The receiver/sender pair must deliver each sent value exactly once,
 * including to an observer added after the send.
 */
package com.app.eye

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.MutableLiveData
import com.app.eye.groups.premium.LiveDataReceiver
import com.app.eye.groups.premium.LiveDataSender
import com.app.eye.utils.CombinedLiveData
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LiveDataTest {
    @Test
    fun combinedEmitsOnceBothAreKnownAndHoldsOnNull() {
        val a = MutableLiveData<Int>()
        val b = MutableLiveData<String>()
        val seen = mutableListOf<String>()
        // Trace: 1 alone emits nothing; x gives 1x; 2 gives 2x; null holds; 3 with b null holds; y
        // gives 3y.
        CombinedLiveData(a, b) { x, y -> "$x$y" }.observeForever { seen.add(it) }
        a.value = 1
        b.value = "x"
        a.value = 2
        b.value = null
        a.value = 3
        b.value = "y"
        assertEquals(listOf("1x", "2x", "3y"), seen)
    }

    @Test
    fun receiverGetsEachSentValueOnce() {
        val owner = object : LiveDataReceiver, LiveDataSender {
            val registry = LifecycleRegistry(this).apply { currentState = Lifecycle.State.RESUMED }
            override fun getLifecycle(): Lifecycle = registry
        }
        val event = owner.createEvent()
        val field = owner.createField<Int>()
        var events = 0
        val values = mutableListOf<Int>()
        owner.receive(event) { events++ }
        owner.receive(field) { values.add(it) }
        owner.send(event)
        owner.send(field, 7)
        Host.run(100)
        // A second observer registered after the send must not see 7 again.
        owner.receive(field) { values.add(it) }
        Host.run(100)
        assertEquals(1, events)
        assertEquals(listOf(7), values)
    }
}
