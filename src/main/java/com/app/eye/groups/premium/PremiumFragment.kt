/*
 * Shows the premium subscription offer screen: it renders monthly and yearly plans from the view
 * model's state LiveData, lets the user pick one, and starts the purchase from the continue
 * button. For users whose subscription status is false, it also loads an interstitial ad and shows
 * it as soon as it arrives. The state observer redraws both plan cards on every emission, and the
 * click listeners only report to the view model. A footer line with clickable terms and privacy
 * links is assembled by makeLinks. Amplitude events mark when the screen is shown and when it is
 * closed.
 */
package com.app.eye.groups.premium

import android.content.Intent
import android.graphics.Color
import android.net.Uri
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
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels

import com.amplitude.api.Amplitude
import com.app.eye.R
import com.app.eye.base.App
import com.app.eye.groups.new_onboarding.NewPremiumFragment
import com.app.eye.logic.SubscriptionManager
import com.app.eye.utils.AnalyticsFragment
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.material.button.MaterialButton

class PremiumFragment : AnalyticsFragment(R.layout.premium), LiveDataReceiver {

    private val vm: PremiumViewModel by viewModels()

    override fun onResume() {
        super.onResume()
        // This runs on every resume, so returning from the browser opened by a footer link logs
        // the event again.
        Amplitude.getInstance().logEvent("ShowVipWhite")
    }

    /**
     * Holds the last loaded ad; it is reset to null when loading fails.
     */
    private var mInterstitialAd: InterstitialAd? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Ads are requested only when the status is exactly false, so a null status that has not
        // been resolved yet also skips them.
        if (SubscriptionManager.subscriptionStatusLD.value == false) {
            val adRequest = AdRequest.Builder().build()

            InterstitialAd.load(requireContext(), getString(R.string.ad_unit_id), adRequest, object : InterstitialAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    mInterstitialAd = null
                }

                // The ad is shown as soon as it loads, with no user action in between, unless the
                // screen has been closed by then.
                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    mInterstitialAd = interstitialAd
                    if (mInterstitialAd != null) {
                        activity?.let { mInterstitialAd?.show(it) }
                    } else {
                        Log.d(NewPremiumFragment::class.java.name, "The interstitial ad wasn't ready yet.")
                    }

                }

            })
        }
        // Closing leaves through the app-wide outer router, not the fragment manager.
        requireView().findViewById<ImageView>(R.id.closeBtn).setOnClickListener {
            App.INSTANCE.outerCicerone.router.exit()
        }
        // A successful purchase only records an analytics event here; the screen itself does not
        // close.
        receive(vm.onPurchaseSuccess) {
            onPurchaseSuccess()
        }
        vm.getStateLd().observe(viewLifecycleOwner) { state ->
            val month = state.month
            val year = state.year
            // Offers appear only once both plans have loaded; if either is null, the else branch
            // hides every plan view and disables continue.
            if (month != null && year != null) {
                premiumViewsIds.forEach {
                    // This uses a safe call on getView() and findViewById, so an id missing from
                    // the layout is skipped instead of crashing.
                    getView()?.findViewById<View>(it)?.visibility = View.VISIBLE
                }
                requireView().findViewById<MaterialButton>(R.id.continueBtn).isEnabled = true
                requireView().findViewById<MaterialButton>(R.id.continueBtn).icon = resources.getDrawable(R.drawable.continue_icon, requireContext().theme)
                // Each card is restyled on every emission, so switching plans also clears the old
                // highlight.
                if (state.selectedPurchase == PurchaseType.MONTH) {
                    requireView().findViewById<View>(R.id.subscriptionMonthBg).background = resources.getDrawable(R.drawable.subcription_active_bg, requireContext().theme)
                    requireView().findViewById<TextView>(R.id.graceMonth).setTextColor(Color.parseColor("#00A652"))
                    requireView().findViewById<ImageView>(R.id.monthActiveIcon).visibility = View.VISIBLE
                } else {
                    requireView().findViewById<View>(R.id.subscriptionMonthBg).background = resources.getDrawable(R.drawable.subcription_inactive_bg, requireContext().theme)
                    requireView().findViewById<TextView>(R.id.graceMonth).setTextColor(Color.parseColor("#000000"))
                    requireView().findViewById<ImageView>(R.id.monthActiveIcon).visibility = View.INVISIBLE
                }
                if (state.selectedPurchase == PurchaseType.YEAR) {
                    requireView().findViewById<View>(R.id.subscriptionYearBg).background = resources.getDrawable(R.drawable.subcription_active_bg, requireContext().theme)
                    requireView().findViewById<TextView>(R.id.graceYear).setTextColor(Color.parseColor("#00A652"))
                    requireView().findViewById<ImageView>(R.id.yearActiveIcon).visibility = View.VISIBLE
                } else {
                    requireView().findViewById<View>(R.id.subscriptionYearBg).background = resources.getDrawable(R.drawable.subcription_inactive_bg, requireContext().theme)
                    requireView().findViewById<TextView>(R.id.graceYear).setTextColor(Color.parseColor("#000000"))
                    requireView().findViewById<ImageView>(R.id.yearActiveIcon).visibility = View.INVISIBLE
                }

                // For 3 days this gives "3 " followed by grace_period filled with the plural form
                // of days for 3.
                val getGraceString = { d: Int ->
                    "$d ${getString(R.string.grace_period, resources.getQuantityString(R.plurals.days, d))}"
                }
                // prices are stored in micro units
                val formatCurrency = { d: Double, sign: String ->
                    String.format("%.2f %s", d.div(1_000_000), sign)
                }
                requireView().findViewById<TextView>(R.id.graceMonth).text = getGraceString(month.graceDays)
                requireView().findViewById<TextView>(R.id.graceYear).text = getGraceString(year.graceDays)
                // formatCurrency divides micros by one million, so a price of 4_990_000 with
                // currency "USD" becomes "4.99 USD". String.format uses the default locale, so the
                // decimal separator can be a comma.
                requireView().findViewById<TextView>(R.id.afterGraceMonth).text = getString(R.string.after_grace_month, formatCurrency(month.price, month.currency))
                requireView().findViewById<TextView>(R.id.afterGraceYear).text = getString(R.string.after_grace_year, formatCurrency(year.price, year.currency))
                // The monthly equivalent of the yearly plan divides micros by 12 before
                // formatting. For example, 29_990_000 / 12 = 2_499_166.67, which is shown as
                // "2.50".
                requireView().findViewById<TextView>(R.id.economy).text = getString(R.string.premium_economy, formatCurrency(year.price / 12, year.currency))
            } else {
                premiumViewsIds.forEach {
                    getView()?.findViewById<View>(it)?.visibility = View.INVISIBLE
                }
                requireView().findViewById<MaterialButton>(R.id.continueBtn).isEnabled = false
                // Removing the icon together with disabling the button keeps the disabled look
                // consistent until prices arrive.
                requireView().findViewById<MaterialButton>(R.id.continueBtn).icon = null
            }
        }

        // These listeners only notify the view model; the visual selection changes when the state
        // observer runs again.
        requireView().findViewById<View>(R.id.subscriptionMonthBg).setOnClickListener {
            vm.monthItemClicked()
        }
        requireView().findViewById<View>(R.id.subscriptionYearBg).setOnClickListener {
            vm.yearItemClicked()
        }
        requireView().findViewById<MaterialButton>(R.id.continueBtn).setOnClickListener {
            // The click is tracked before the purchase flow starts, so it is counted even if the
            // purchase is cancelled.
            trackEvent(EVENT_CLICK_VIP_CONTINUE_1)
            vm.continueBtnClicked(requireActivity())
        }
        // The link labels are joined into the text here because makeLinks reads the current text
        // to find where to place each span, so this assignment must come first.
        requireView().findViewById<TextView>(R.id.terms).text =
            requireContext().getString(R.string.terms_of_use) + ", " +
                    requireContext().getString(R.string.privacy_policy) + "\n" +
                    requireContext().getString(R.string.subscription_details)
        requireView().findViewById<TextView>(R.id.terms).makeLinks(
            requireContext().getString(R.string.terms_of_use) to View.OnClickListener {
                openWeb(getString(R.string.terms_of_use_url))
            },
            requireContext().getString(R.string.privacy_policy) to View.OnClickListener {
                openWeb(getString(R.string.privacy_policy_url))
            }
        )
    }
    private fun openWeb(link: String) {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
    }

    /**
     * Turns each given label inside the current text into a clickable span that runs the paired
     * listener.
     */
    private fun TextView.makeLinks(vararg links: Pair<String, View.OnClickListener>) {
        val spannableString = SpannableString(this.text)
        var startIndexOfLink = -1
        for (link in links) {
            val clickableSpan = object : ClickableSpan() {
                // Colors the link with colorPrimary from resources and underlines it.
                override fun updateDrawState(textPaint: TextPaint) {
                    // use this to change the link color
                    textPaint.color = ContextCompat.getColor(requireContext(), R.color.colorPrimary)
                    // toggle below value to enable/disable
                    // the underline shown below the clickable text
                    textPaint.isUnderlineText = true
                }

                override fun onClick(view: View) {
                    // Clearing the selection after a tap stops the tapped link from staying
                    // highlighted.
                    Selection.setSelection((view as TextView).text as Spannable, 0)
                    view.invalidate()
                    link.second.onClick(view)
                }
            }
            // Each search starts one character after the previous match. Labels must therefore be
            // passed in the order they appear, and a repeated label maps to its next occurrence.
            startIndexOfLink = this.text.toString().indexOf(link.first, startIndexOfLink + 1)
            spannableString.setSpan(
                clickableSpan, startIndexOfLink, startIndexOfLink + link.first.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        this.movementMethod = LinkMovementMethod.getInstance() // without LinkMovementMethod, link can not click
        // BufferType.SPANNABLE keeps the stored text a Spannable, which the cast in onClick
        // depends on.
        this.setText(spannableString, TextView.BufferType.SPANNABLE)
    }

    override fun onStop() {
        super.onStop()
        // isRemoving separates real removal of the screen from it just going to the background, so
        // the close event is not logged when the app is only hidden.
        if (isRemoving) {
            Amplitude.getInstance().logEvent("ClickCloseVipWhite")
        }
    }

    /**
     * These views are shown or hidden together depending on whether both plans are present in the
     * state.
     */
    private val premiumViewsIds = listOf(
        com.novadosoft.eyesight.R.id.subscriptionMonthBg,
        com.novadosoft.eyesight.R.id.graceMonth,
        com.novadosoft.eyesight.R.id.afterGraceMonth,
        com.novadosoft.eyesight.R.id.monthActiveIcon,

        com.novadosoft.eyesight.R.id.economy,
        com.novadosoft.eyesight.R.id.graceYear,
        com.novadosoft.eyesight.R.id.afterGraceYear,
        com.novadosoft.eyesight.R.id.yearActiveIcon,
        com.novadosoft.eyesight.R.id.subscriptionYearBg,
    )

    /**
     * Called through the purchase-success receiver set up in onViewCreated.
     */
    private fun onPurchaseSuccess() {
        trackEvent(EVENT_PURCHASE_SUCCESS_1)
    }
}
