/*
 * Shared test harness. It sets up what the app needs from outside: HTTP through the local
 * VideoServer and media info for Robolectric's player. It also launches MainActivity, advances
 * time and reads views. launch calls prepare, so every test starts with the proxy set. events
 * captures Amplitude event types once a test has read it. The MainActivity extensions click, read
 * text and find the outer and inner fragments.
 */
package com.app.eye

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.edit
import com.amplitude.api.Amplitude
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.app.eye.base.App
import com.app.eye.groups.main.MainActivity
import com.app.eye.groups.menu.MenuFragment
import com.app.eye.logic.SubscriptionManager
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import videoserver.VideoServer

/**
 * The host's part of a run (what Android and the network would give the app), and the steps a
 * user takes.
 */
object Host {
    /**
     * Started once, the first time prepare reads it.
     */
    private val videoServer by lazy { VideoServer.start() }

    /** The event types that the app logs to Amplitude from the first read of this on. */
    val events: List<String> by lazy {
        // Copy-on-write, so a test can read the list while the middleware adds to it.
        CopyOnWriteArrayList<String>().also { events ->
            Amplitude.getInstance().addEventMiddleware { payload, next ->
                events.add(payload.event.getString("event_type"))
                next.run(payload)
            }
        }
    }

    /**
     * Points the JVM's HTTP proxy at the stand-in video server and gives Robolectric's MediaPlayer
     * media info, so the countdown sound can be created.
     */
    fun prepare() {
        System.setProperty("http.proxyHost", "127.0.0.1")
        System.setProperty("http.proxyPort", videoServer.address.port.toString())
        // Every media source reports a 2000 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(2000, 0) }
    }

    /**
     * Starts MainActivity as the launcher would; firstLaunch false is a later start.
     */
    fun launch(firstLaunch: Boolean = true): MainActivity {
        prepare()
        // commit = true writes at once, so the flag is stored before MainActivity starts.
        if (!firstLaunch) App.INSTANCE.prefs.edit(commit = true) { putBoolean("first_launch", false) }
        return Robolectric.buildActivity(MainActivity::class.java).setup().get().also {
            run(500)
            // Waits up to 5 s for the subscription list, so later steps see it loaded.
            run(5000) { SubscriptionManager.subscriptionsLD.value != null }
        }
    }

    /**
     * Lets looper time pass in 50 ms steps with a little real time for the app's threads, until
     * the condition holds or the time is up.
     */
    fun run(millis: Long, until: () -> Boolean = { false }) {
        // Example: 300 ms gives 6 steps. until is checked before each step, so a condition that is
        // already true costs no time, and the last step is not rechecked.
        repeat((millis / 50).toInt()) {
            if (until()) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
    }

    /**
     * Depth-first list of the non-empty texts under view, skipping any view that is not shown.
     */
    fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotEmpty() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}

/** The screen in MainActivity's container. */
val MainActivity.screen: Fragment? get() = supportFragmentManager.findFragmentById(R.id.mainContainer)

/** The screen in the menu's container. */
val MainActivity.inner: Fragment? get() = (screen as MenuFragment).childFragmentManager.findFragmentById(R.id.container)

fun MainActivity.click(id: Int) {
    findViewById<View>(id).performClick()
    // Each click lets 300 ms of looper time pass so the resulting navigation can settle.
    Host.run(300)
}

fun MainActivity.text(id: Int): String = findViewById<TextView>(id).text.toString()

/** A later start, closing the subscription offer: the menu with the programs, once loaded. */
fun menu(): MainActivity = Host.launch(firstLaunch = false).also { activity ->
    activity.click(R.id.closeBtn)
    Host.run(5000) { activity.findViewById<RecyclerView>(R.id.recycler).findViewHolderForAdapterPosition(0) != null }
}
