/*
 * A start check run as a test: the first screen after launch must be the first onboarding
 * fragment, and its texts and a picture are output for inspection.
 */
package com.app.eye

import android.graphics.Bitmap
import android.os.Looper
import androidx.core.view.drawToBitmap
import com.app.eye.groups.main.MainActivity
import com.app.eye.groups.new_onboarding.Onboarding1NewFragment
import java.io.File
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * The app's start on its host: App from the manifest, then MainActivity created and resumed.
 * Prints the screen shown and its texts, and saves target/start.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartExample {
    @Test
    fun start() {
        Host.prepare()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Idling the main looper runs the posted work, so the first fragment is attached before it
        // is read.
        shadowOf(Looper.getMainLooper()).idle()

        val screen = activity.supportFragmentManager.findFragmentById(R.id.mainContainer)!!
        println("Screen: ${screen.javaClass.name}")
        Host.texts(screen.requireView()).forEach { println("  $it") }
        File("target/start.png").outputStream().use {
            // Draws the whole window as a PNG at quality 100. The NATIVE graphics mode is what
            // lets Robolectric render real pixels here.
            activity.window.decorView.drawToBitmap().compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        assertTrue(screen is Onboarding1NewFragment)
    }
}
