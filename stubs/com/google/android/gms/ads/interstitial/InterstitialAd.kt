// Stand-in for the ad network's interstitial ads (com.google.android.gms.ads.interstitial), an ad
// service that is not rebuilt here: load answers on the main looper a second later, with an ad while
// the device is online and with a network error while it is not; show() ends at once, and fails for an ad loaded
// over an hour before, which has expired.
package com.google.android.gms.ads.interstitial

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError

class InterstitialAd private constructor() {
    private val loadedAt = SystemClock.elapsedRealtime()
    var fullScreenContentCallback: FullScreenContentCallback? = null

    fun show(activity: Activity) {
        if (SystemClock.elapsedRealtime() - loadedAt > EXPIRY_MS) {
            fullScreenContentCallback?.onAdFailedToShowFullScreenContent(AdError(1, "The ad has expired."))
        } else {
            // Shows nothing and reports dismissal at once; the SDK waits for the user to close the
            // ad.
            fullScreenContentCallback?.onAdDismissedFullScreenContent()
        }
    }

    companion object {
        private const val EXPIRY_MS = 60 * 60 * 1000L
        private const val LOAD_MS = 1000L

        @JvmStatic
        fun load(context: Context, adUnitId: String, request: AdRequest, callback: InterstitialAdLoadCallback) {
            // Fakes the outcome from connectivity at call time, without fetching anything.
            val online = context.getSystemService(ConnectivityManager::class.java).activeNetworkInfo?.isConnected == true
            Handler(Looper.getMainLooper()).postDelayed({
                if (online) callback.onAdLoaded(InterstitialAd()) else callback.onAdFailedToLoad(LoadAdError(2, "Network error."))
            }, LOAD_MS)
        }
    }
}

abstract class InterstitialAdLoadCallback {
    open fun onAdLoaded(interstitialAd: InterstitialAd) {
    }

    open fun onAdFailedToLoad(adError: LoadAdError) {
    }
}
