/*
 * Shows a subscription offer screen where the user picks a monthly or yearly plan, starts a
 * purchase, and can open the terms and privacy links. When the view is created, it styles the
 * window and system bars and, if the subscription status is exactly false, loads an interstitial
 * ad and shows it. It also sets up back and close navigation from the "first_launch" preference
 * and observes the view model's state to fill in and highlight the plan views. Plan and Continue
 * taps go to NewPremiumViewModel. Purchase success comes back through receive and is only tracked
 * for analytics.
 */
package com.app.eye.groups.new_onboarding

import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Selection
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowInsetsController
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import com.amplitude.api.Amplitude
import com.app.eye.R
import com.app.eye.base.App
import com.app.eye.base.Screens
import com.app.eye.groups.premium.LiveDataReceiver
import com.app.eye.groups.premium.NewPremiumViewModel
import com.app.eye.groups.premium.PurchaseType
import com.app.eye.logic.SubscriptionManager
import com.app.eye.utils.AnalyticsFragment
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.material.button.MaterialButton

class NewPremiumFragment : AnalyticsFragment(R.layout.new_onboarding10), LiveDataReceiver{

    /**
     * Holds the most recently loaded interstitial. The load callback sets it, and it is reset to
     * null when loading fails.
     */
    private var mInterstitialAd: InterstitialAd? = null

    private val vm by viewModels<NewPremiumViewModel>()
    /**
     * These nine views are hidden together while either plan is unknown and shown together once
     * both plans are present.
     */
    private val premiumViewsIds = listOf(
        R.id.subscriptionMonthBg, R.id.graceMonth, R.id.afterGraceMonth, R.id.monthActiveIcon,
        R.id.economy, R.id.graceYear, R.id.afterGraceYear, R.id.yearActiveIcon, R.id.subscriptionYearBg
    )


    /**
     * Runs on every resume, not once per creation, so the event is logged again whenever the
     * screen comes back to the foreground.
     */
    override fun onResume() {
        super.onResume()
        Amplitude.getInstance().logEvent("showNewOnbording10")
    }
    /**
     * Window and bar styling run before super. setWindowTransparent replaces systemUiVisibility,
     * so setDefaultSystemBar must come after it or its light-bar flags would be wiped on older
     * APIs.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setWindowTransparent()
        setDefaultSystemBar()
        super.onViewCreated(view, savedInstanceState)


        // Compares against false so that a null status (not yet known) skips the ad request, just
        // as a true status does.
        if (SubscriptionManager.subscriptionStatusLD.value == false) {
            val adRequest = AdRequest.Builder().build()
            InterstitialAd.load(requireContext(), getString(R.string.ad_unit_id), adRequest, object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    mInterstitialAd = interstitialAd
                    if (mInterstitialAd != null) {
                        // The ad is shown as soon as it loads, over whatever screen the activity
                        // is on at that moment, unless this screen has been left for good.
                        activity?.let { mInterstitialAd?.show(it) }
                    } else {
                        Log.d(
                            NewPremiumFragment::class.java.getName(),
                            "The interstitial ad wasn't ready yet."
                        )
                    }
                }



                // On failure no ad is kept, and nothing is shown or retried.
                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    mInterstitialAd = null
                }
            })
        }

        // Hands the view model's purchase-success source and onPurchaseSuccess to receive, from
        // LiveDataReceiver.
        receive(vm.onPurchaseSuccess, this::onPurchaseSuccess)


        // The key defaults to true, so on a first run the back button returns to the Onboarding9
        // screen. The listener is chosen once per view creation, so clearing the flag on Continue
        // only changes back behaviour the next time this view is built.
        if(App.INSTANCE.prefs.getBoolean("first_launch", true)) {
            requireView().findViewById<ImageView>(R.id.backBtn).setOnClickListener {
                App.INSTANCE.outerCicerone.router.backTo(Screens.NewOnBoardingScreens.Onboarding9Screen())
            }
        }else{
            requireView().findViewById<ImageView>(R.id.backBtn).setOnClickListener {
                App.INSTANCE.outerCicerone.router.navigateTo(Screens.MenuScreen())
            }
        }







        // Close always goes to the menu, whatever the first_launch flag says.
        requireView().findViewById<ImageView>(R.id.closeBtn).setOnClickListener {
            App.INSTANCE.outerCicerone.router.navigateTo(Screens.MenuScreen())
        }

        // Bound to viewLifecycleOwner, so updates stop once the view is destroyed and
        // requireView() here always has a view.
        vm.stateLd.observe(viewLifecycleOwner, Observer {
            // Both plans are needed to render anything. isInvisible keeps the views' layout space,
            // so the screen does not jump when the prices arrive.
            if (it.month == null || it.year == null) {
                premiumViewsIds.forEach { view?.findViewById<View>(it)?.isInvisible = true }
            } else {

                premiumViewsIds.forEach { view?.findViewById<View>(it)?.isVisible = true }

                // Each branch also clears the other plan's background, which keeps at most one
                // plan selected. If selectedPurchase is neither MONTH nor YEAR, both else branches
                // run and nothing is highlighted.
                if (it.selectedPurchase == PurchaseType.MONTH) {
                    requireView().findViewById<View>(R.id.subscriptionMonthBg).isSelected = true
                    requireView().findViewById<View>(R.id.subscriptionYearBg).isSelected = false
                    requireView().findViewById<TextView>(R.id.graceMonth).setTextColor(Color.parseColor("#00A652"))
                    requireView().findViewById<ImageView>(R.id.monthActiveIcon).isVisible = true
                } else {
                    requireView().findViewById<View>(R.id.subscriptionMonthBg).isSelected = false
                    requireView().findViewById<TextView>(R.id.graceMonth).setTextColor(Color.parseColor("#000000"))
                    requireView().findViewById<ImageView>(R.id.monthActiveIcon).isInvisible = true
                }

                if (it.selectedPurchase == PurchaseType.YEAR) {
                    requireView().findViewById<View>(R.id.subscriptionYearBg).isSelected = true
                    requireView().findViewById<View>(R.id.subscriptionMonthBg).isSelected = false
                    requireView().findViewById<TextView>(R.id.graceYear).setTextColor(Color.parseColor("#00A652"))
                    requireView().findViewById<ImageView>(R.id.yearActiveIcon).isVisible = true
                } else {
                    requireView().findViewById<View>(R.id.subscriptionYearBg).isSelected = false
                    requireView().findViewById<TextView>(R.id.graceYear).setTextColor(Color.parseColor("#000000"))
                    requireView().findViewById<ImageView>(R.id.yearActiveIcon).isInvisible = true
                }

                // Turns a day count into a label. For 7 days the result is "7 " followed by
                // grace_period filled with the plural form of days for 7.
                val graceTimeFormat = { days: Int -> "$days ${getString(R.string.grace_period, resources.getQuantityString(R.plurals.days, days))}" }
                // Prices are divided by 1,000,000 before formatting. For example, 4990000.0 with
                // "USD" gives "4.99 USD". String.format uses the default locale, so the decimal
                // separator can be a comma.
                val currencyFormat = { value: Double, currency: String -> String.format("%.2f %s", value/1000000, currency) }

                requireView().findViewById<TextView>(R.id.graceMonth).text = graceTimeFormat(it.month.graceDays)
                requireView().findViewById<TextView>(R.id.graceYear).text = graceTimeFormat(it.year.graceDays)
                requireView().findViewById<TextView>(R.id.afterGraceMonth).text = getString(R.string.after_grace_month, currencyFormat(it.month.price, it.month.currency))
                requireView().findViewById<TextView>(R.id.afterGraceYear).text = getString(R.string.after_grace_year, currencyFormat(it.year.price, it.year.currency))
                // Shows the yearly price spread over twelve months. For example, 59990000 / 12 =
                // 4999166.67, which becomes "5.00" plus the currency.
                requireView().findViewById<TextView>(R.id.economy).text = getString(R.string.premium_economy, currencyFormat(it.year.price / 12.0, it.year.currency))
            }
        })

        // Taps only notify the view model; the selected look comes back through stateLd.
        requireView().findViewById<View>(R.id.subscriptionMonthBg).setOnClickListener { vm.monthItemClicked() }
        requireView().findViewById<View>(R.id.subscriptionYearBg).setOnClickListener { vm.yearItemClicked() }

        // The first_launch flag is cleared right after the purchase is handed to the view model,
        // whatever the purchase outcome. apply writes it asynchronously.
        requireView().findViewById<MaterialButton>(R.id.continueBtn).setOnClickListener{
            trackEvent(EVENT_CLICK_VIP_CONTINUE_2)
            vm.continueBtnClicked(requireActivity())
            val editor: SharedPreferences.Editor = App.INSTANCE.prefs.edit()
            editor.putBoolean("first_launch", false)
            editor.apply()
        }




        // makeLinks finds its links by exact substring in this text, so it must contain the terms
        // and privacy strings in that order.
        requireView().findViewById<TextView>(R.id.terms).text = requireContext().getString(R.string.terms_of_use) +
                ", " +
                requireContext().getString(R.string.privacy_policy) +
                "\n" +
                requireContext().getString(R.string.subscription_details)


        // Must run after the text is assigned above, because span offsets are found in
        // that text.
        requireView().findViewById<TextView>(R.id.terms).makeLinks(
            Pair(
                this@NewPremiumFragment.requireContext().getString(R.string.terms_of_use),
                View.OnClickListener {
                    openWeb(getString(R.string.terms_of_use_url))
                }
            ),
            Pair(
                this@NewPremiumFragment.requireContext().getString(R.string.privacy_policy),
                View.OnClickListener {
                    openWeb(getString(R.string.privacy_policy_url))
                }
            )
        )
    }

    /**
     * Opens the link in whichever app handles ACTION_VIEW for the parsed URI.
     */
    private fun openWeb(link : String){
        val i = Intent(Intent.ACTION_VIEW)
        i.setData(Uri.parse(link))
        startActivity( i );
    }



    /**
     * Each search starts one character after the previous match's start, so links must be passed
     * in the order they appear in the text. For example, with "Terms, Privacy", Terms is found at
     * 0 and the search for Privacy starts at index 1.
     */
    private fun TextView.makeLinks(vararg links: Pair<String, View.OnClickListener>) {
        val spannableString = SpannableString(this.text)
        var startIndexOfLink = -1
        for (link in links) {
            val clickableSpan = object : ClickableSpan() {
                override fun updateDrawState(drawState: TextPaint) {
                    // use this to change the link color
                    drawState.color = ContextCompat.getColor(this@NewPremiumFragment.requireContext(), R.color.colorPrimary)
                    // toggle below value to enable/disable
                    // the underline shown below the clickable text
                    drawState.isUnderlineText = true
                }

                override fun onClick(view: View) {
                    // Moving the selection to 0 drops the highlight LinkMovementMethod leaves on
                    // the tapped span. invalidate redraws the view before the pair's listener
                    // runs.
                    Selection.setSelection((view as TextView).text as Spannable, 0)
                    view.invalidate()
                    link.second.onClick(view)
                }
            }
            // Offsets come from the TextView's current text, which matches spannableString because
            // the latter was copied from it.
            startIndexOfLink = this.text.toString().indexOf(link.first, startIndexOfLink + 1)
            spannableString.setSpan(
                clickableSpan, startIndexOfLink, startIndexOfLink + link.first.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        // Without LinkMovementMethod, taps never reach the ClickableSpan objects.
        this.movementMethod = LinkMovementMethod.getInstance()
        // BufferType.SPANNABLE makes the stored text a Spannable, which the cast in onClick
        // depends on.
        setText(spannableString, TextView.BufferType.SPANNABLE)
    }

    /**
     * The translucent-status flag is set and then cleared, so it ends off. The layout flags let
     * content draw under a transparent status bar. Assigning systemUiVisibility replaces any flags
     * set there before.
     */
    private fun setWindowTransparent(){
        setWindowFlag(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, true);
        activity?.window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        setWindowFlag(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,false);
        activity?.window?.statusBarColor = Color.TRANSPARENT
    }

    /**
     * ORs the bits in or masks them out of the window's layout flags and writes the parameters
     * back. It does nothing when there is no activity.
     */
    private fun setWindowFlag(bits: Int, on: Boolean) {
        val win: Window? = activity?.window
        val winParams: WindowManager.LayoutParams? = win?.getAttributes()
        if (on) {
            winParams?.let { it.flags = bits or it.flags }
        } else {
            winParams?.let { it.flags = bits.inv() and it.flags }
        }
        win?.setAttributes(winParams)
    }

    /**
     * Requests dark icons on both the status and navigation bars and sets the status bar colour to
     * transparent.
     */
    fun setDefaultSystemBar() {
        activity?.window?.decorView?.let {
            setLightStatusBar(it, true)
        }
       activity?.window?.decorView?.let {
            setLightNavigationBar(it, true)
        }
        val color =
            ContextCompat.getColor(requireContext(), android.R.color.transparent)
      activity?.window?.statusBarColor = color
    }

    /**
     * On API 30 and above, the mask limits the change to the light-status-bar bit. Below that, the
     * same bit is toggled in systemUiVisibility while other flags are kept.
     */
    private fun setLightStatusBar(view: View, lightStatusBar: Boolean = true){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            view.windowInsetsController?.setSystemBarsAppearance(
                if(lightStatusBar) WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS else 0,
                WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
            )
        } else {
            view.systemUiVisibility =
                if (lightStatusBar) {
                    view.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                } else {
                    view.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
                }
        }
    }
    /**
     * The light-navigation flag exists only from API 26, so on older devices the navigation bar is
     * left as it is.
     */
    private fun setLightNavigationBar(view: View, lightNavigationBar: Boolean = true){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            view.windowInsetsController?.setSystemBarsAppearance(
                if (lightNavigationBar) WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS else 0,
                WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS
            )
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            view.systemUiVisibility =
                if (lightNavigationBar) {
                    view.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
                } else {
                    view.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR.inv()
                }
        }
    }
    /**
     * Only records the analytics event. Navigation after a purchase is not handled here.
     */
    private fun onPurchaseSuccess(){
        trackEvent(EVENT_PURCHASE_SUCCESS_2)
    }


}
