package com.app.eye

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.time.Duration
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import videoserver.VideoServer

/**
 * The host's part of a run: what Android and the network would give the app.
 */
object Host {
    private val videoServer by lazy { VideoServer.start() }

    /**
     * Points the JVM's HTTP proxy at the stand-in video server and gives Robolectric's MediaPlayer
     * media info, so the countdown sound can be created.
     */
    fun prepare() {
        System.setProperty("http.proxyHost", "127.0.0.1")
        System.setProperty("http.proxyPort", videoServer.address.port.toString())
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(2000, 0) }
    }

    /**
     * Lets real and looper time pass together, as players and animators need both.
     */
    fun run(millis: Long, until: () -> Boolean = { false }) {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end && !until()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(5)
        }
    }

    fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotEmpty() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
