// Stand-in for the ad network's SDK (com.google.android.gms.ads), an ad service that is not rebuilt
// here: it initializes at once, a banner shows nothing, and an interstitial loads in a second while the
// device is online and is dismissed as soon as it is shown, unless it has expired.
package com.google.android.gms.ads

import android.content.Context
import android.util.AttributeSet
import android.view.View

object MobileAds {
    /**
     * Calls back at once; the SDK initializes asynchronously.
     */
    @JvmStatic
    fun initialize(context: Context, listener: () -> Unit) = listener()
}

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

class AdView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    /**
     * Loads nothing, unlike the SDK's banner.
     */
    fun loadAd(request: AdRequest) {
    }
}

open class AdError(val code: Int, val message: String)

class LoadAdError(code: Int, message: String) : AdError(code, message)

open class FullScreenContentCallback {
    open fun onAdDismissedFullScreenContent() {
    }

    open fun onAdFailedToShowFullScreenContent(adError: AdError) {
    }
}
