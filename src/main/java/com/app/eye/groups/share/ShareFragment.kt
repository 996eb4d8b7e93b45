/*
 * Shows a congratulations screen for a finished program day and lets the user share a picture of
 * the cup view to Instagram or Facebook. The day number comes in through the arguments Bundle and
 * is read in onCreate, before onViewCreated puts it into the subtitle. Each share button renders
 * the cup view to a PNG in the app's external pictures folder and then sends it as a content URI
 * to one target package. A mutex shared by all instances lets only one render-and-send run at a
 * time. The other buttons log an Amplitude event and navigate through the app's Cicerone router.
 */
package com.app.eye.groups.share

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.FileProvider
import androidx.core.view.drawToBitmap
import androidx.lifecycle.lifecycleScope

import com.amplitude.api.Amplitude
import com.app.eye.R
import com.app.eye.base.App
import com.app.eye.base.BaseFragment
import com.app.eye.base.Screens

import java.io.File
import java.io.FileOutputStream

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

class ShareFragment : BaseFragment(R.layout.share) {
    /**
     * Holds -1 only until onCreate overwrites it with the value from the arguments.
     */
    var dayNumber: Int = -1
    override fun getTitle(): String = getString(R.string.congrats)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requireArguments throws if the fragment has no arguments Bundle, and newInstance always
        // attaches one.
        dayNumber = requireArguments().getInt(DAY_NUMBER_KEY)
    }

    override fun onResume() {
        super.onResume()

        Amplitude.getInstance().logEvent("shownFinishScreen")
    }

    private fun saveCupToFile(): File {
        val cupView = requireView().findViewById<LinearLayout>(R.id.cupGroup)
        val cupBitmap = cupView.drawToBitmap()
        // For day 5 the name is "cup5_<millis>.png", so the timestamp gives each render its own
        // file instead of overwriting an earlier one.
        val file = File(
            cupView.context.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
            "cup${dayNumber}_${System.currentTimeMillis()}.png"
        )
        // use closes the stream even if compress throws.
        FileOutputStream(file).use { cupBitmap.compress(Bitmap.CompressFormat.PNG, 90, it) }
        return file
    }

    private fun shareTo(packageId: String) {
        // Bound to the view, so leaving the screen cancels a share still under way.
        viewLifecycleOwner.lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                // Only one cup image is rendered and shared at a time
                SHARE_MUTEX.withLock {
                    val file = saveCupToFile()
                    // startActivity and Toast run on the main thread, still inside the lock, so a
                    // second share waits until this intent has been sent.
                    withContext(Dispatchers.Main) {
                        val shareIntent = Intent(Intent.ACTION_SEND)
                        shareIntent.type = "image/*"
                        shareIntent.putExtra(
                            Intent.EXTRA_STREAM,
                            FileProvider.getUriForFile(
                                App.INSTANCE,
                                App.INSTANCE.packageName + ".provider",
                                file,
                            )
                        )
                        // Limits the intent to one app, so when that app is not installed
                        // startActivity throws ActivityNotFoundException and the catch shows a
                        // toast.
                        shareIntent.setPackage(packageId)
                        try {
                            startActivity(shareIntent)
                        } catch (e: ActivityNotFoundException) {
                            Toast.makeText(context, R.string.app_not_found, Toast.LENGTH_SHORT)
                                .show()
                        }
                    }
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.congratsSubtitle).text =
            getString(R.string.share_subtitle, dayNumber)
        view.findViewById<ImageView>(R.id.instagramShare).setOnClickListener {
            Amplitude.getInstance().logEvent("clickSharingInsta")
            shareTo(INSTAGRAM_PACKAGE)
        }
        view.findViewById<ImageView>(R.id.facebookShare).setOnClickListener {
            Amplitude.getInstance().logEvent("clickSharingFB")
            shareTo(FACEBOOK_PACKAGE)
        }
        view.findViewById<AppCompatButton>(R.id.notificationSettingsBtn).setOnClickListener {
            Amplitude.getInstance().logEvent("clickSettingNotification")

            // newRootScreen clears the back stack and makes Settings the new root.
            App.INSTANCE.cicerone.router.newRootScreen(Screens.SettingsScreen())
        }
        view.findViewById<AppCompatButton>(R.id.backToProgramsBtn).setOnClickListener {
            Amplitude.getInstance().logEvent("clickBackprogramm")

            // backTo pops the stack back to the Programs screen rather than pushing a new one.
            App.INSTANCE.cicerone.router.backTo(Screens.ProgramsScreen())
        }
    }

    override fun needBack(): Boolean = false

    companion object {
        private const val DAY_NUMBER_KEY = "day_number"
        private const val INSTAGRAM_PACKAGE = "com.instagram.android"
        private const val FACEBOOK_PACKAGE = "com.facebook.katana"

        fun newInstance(dayNumber: Int): ShareFragment =
            ShareFragment().apply {
                this.arguments = Bundle().apply {
                    putInt(
                        DAY_NUMBER_KEY,
                        dayNumber
                    )
                }
            }

        /**
         * Being in the companion object, one lock covers every ShareFragment instance, including
         * one recreated while an earlier share is still running.
         */
        private val SHARE_MUTEX = Mutex()
    }
}
