/*
 * Hosts the app's screens on the outer Cicerone router and manages one interstitial ad at a time.
 * launchAd loads an ad for non-subscribers. showAd shows it and stores a callback in
 * onAdDismissed; that callback runs once, when the ad is dismissed or fails to show, or right away
 * if no ad is loaded. Each dismissal drops the used ad and starts loading the next one. The
 * navigator is bound only between onResumeFragments and onPause.
 */
package com.app.eye.groups.main

import android.annotation.SuppressLint
import android.os.Bundle
import android.util.Log
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import com.amplitude.api.Amplitude
import com.app.eye.R
import com.app.eye.base.App
import com.app.eye.groups.menu.MenuFragment
import com.app.eye.groups.reminder.ReminderBroadcastReceiver
import com.app.eye.logic.SubscriptionManager
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import ru.terrakok.cicerone.Navigator
import ru.terrakok.cicerone.android.support.SupportAppNavigator

class MainActivity : AppCompatActivity(R.layout.main) {

    val vm: MainViewModel by viewModels()
    private lateinit var navigator: Navigator

    var mInterstitialAd: InterstitialAd? = null

    var onAdDismissed: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Only intents that carry the reminder extra set to true log the event; ordinary launches
        // log nothing.
        if (intent.getBooleanExtra(ReminderBroadcastReceiver.REMINDER_EXTRA_NAME, false)) {
            Amplitude.getInstance().logEvent("clickMenuNatification")
        }

        navigator = SupportAppNavigator(this, R.id.mainContainer)

        // Must be set before vm.onCreate(), as the first access to vm creates MainViewModel, whose
        // init reads isFirstLaunch to pick the start screen.
        App.INSTANCE.isFirstLaunch = App.INSTANCE.prefs.getBoolean("first_launch", true)

        vm.onCreate()
    }

    fun launchAd() {
        // The comparison with false means a null (not yet known) subscription status loads no ad.
        // Holding an ad also blocks a second load, so at most one ad is kept.
        if (SubscriptionManager.subscriptionStatusLD.value == false &&
            mInterstitialAd == null
        ) {
            val adRequest = AdRequest.Builder().build()
            InterstitialAd.load(this, getString(R.string.ad_unit_id), adRequest, object : InterstitialAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    // Any continuation still stored in onAdDismissed is run and then cleared, so
                    // it runs no more than once.
                    mInterstitialAd = null
                    onAdDismissed?.invoke()
                    onAdDismissed = null
                }

                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    mInterstitialAd = interstitialAd
                    mInterstitialAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
                        // The caller continues once, then the used ad is dropped and the next one
                        // starts loading.
                        override fun onAdDismissedFullScreenContent() {
                            onAdDismissed?.invoke()
                            onAdDismissed = null
                            mInterstitialAd = null
                            launchAd()
                        }

                        // An ad that can't be shown (it has expired, say) is passed over the same way.
                        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                            onAdDismissedFullScreenContent()
                        }
                    }
                }
            })
        }
    }

    /**
     * Callers put their next step in the callback. It runs after the ad closes, or at once when no
     * ad is loaded yet.
     */
    fun showAd(onAdDismissed: () -> Unit) {
        if (mInterstitialAd != null) {
            this.onAdDismissed = onAdDismissed
            mInterstitialAd?.show(this)
        } else {
            Log.d(MainActivity::class.java.name, "The interstitial ad wasn't ready yet.")
            onAdDismissed.invoke()
        }
    }

    override fun onResume() {
        super.onResume()
        // Purchases are refreshed each time the activity returns to the foreground. This can
        // change subscriptionStatusLD, which launchAd and MainViewModel read.
        SubscriptionManager.invalidatePurchases()
    }

    override fun onResumeFragments() {
        super.onResumeFragments()
        // The navigator is bound here and removed in onPause, so the outer router drives this
        // activity only while it is in the foreground.
        App.INSTANCE.outerCicerone.navigatorHolder.setNavigator(navigator)
    }

    override fun onPause() {
        super.onPause()
        App.INSTANCE.outerCicerone.navigatorHolder.removeNavigator()
    }

    /**
     * super is not called, so the default back handling never runs; only the routers decide what
     * back does.
     */
    @SuppressLint("MissingSuperCall")
    override fun onBackPressed() {
        // When MenuFragment fills the container, back goes to the inner cicerone router; on any
        // other screen it exits on the outer router.
        if (supportFragmentManager.findFragmentById(R.id.mainContainer) is MenuFragment) {
            App.INSTANCE.cicerone.router.exit()
        } else {
            App.INSTANCE.outerCicerone.router.exit()
        }
    }
}
