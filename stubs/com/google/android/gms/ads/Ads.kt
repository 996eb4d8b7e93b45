// Stand-in for the ad network's SDK (com.google.android.gms.ads), an ad service that is not rebuilt
// here: it initializes at once, a banner shows nothing, and an interstitial loads at once and is
// dismissed as soon as it is shown.
package com.google.android.gms.ads

import android.content.Context
import android.util.AttributeSet
import android.view.View

object MobileAds {
    @JvmStatic
    fun initialize(context: Context, listener: () -> Unit) = listener()
}

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

class AdView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    fun loadAd(request: AdRequest) {
    }
}

class LoadAdError(val code: Int, val message: String)

open class FullScreenContentCallback {
    open fun onAdDismissedFullScreenContent() {
    }
}
