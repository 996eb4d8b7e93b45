/*
 * Backs a premium subscription screen. It watches the shared subscription product list, picks the
 * month and year products, and publishes each one's first-phase price, currency symbol and trial
 * days through stateLD, along with the user's selected plan. Item clicks change only the
 * selection. The continue click starts the billing flow for the selected product's first offer,
 * but only once that product has loaded. A second observer watches the subscription status and,
 * when it reports premium, shows a toast and then posts the success event and navigation to the
 * menu screen. Both observers are registered forever at construction and removed only in
 * onCleared.
 */
package com.app.eye.groups.premium

import android.app.Activity
import android.os.Handler
import android.widget.Toast
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import com.amplitude.api.Amplitude
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.ProductDetails
import com.app.eye.R
import com.app.eye.base.App
import com.app.eye.base.Screens
import com.app.eye.logic.SubscriptionManager
import java.util.Currency
import org.json.JSONObject

class PremiumViewModel : ViewModel(), LiveDataSender {

    /**
     * Starts with no prices and the month plan selected. Every writer below copies this value
     * through !!, so it must never be set to null.
     */
    private val stateLD = MutableLiveData(PremiumState(null, null, PurchaseType.MONTH))

    fun getStateLd(): LiveData<PremiumState> = stateLD

    val onPurchaseSuccess = createEvent()

    private var monthDetails: ProductDetails? = null
    private var yearDetails: ProductDetails? = null

    /**
     * Runs on each product list update. A product absent from the list resets its slot to null, so
     * its price disappears from the state.
     */
    private val detailsObserver = Observer<List<ProductDetails>> {
        monthDetails = it.find { it.productId == SubscriptionManager.MONTH_SKU }
        yearDetails = it.find { it.productId == SubscriptionManager.YEAR_SKU }

        val monthPurchase = purchaseFromDetails(monthDetails)
        val yearPurchase = purchaseFromDetails(yearDetails)
        stateLD.value = stateLD.value!!.copy(
            month = monthPurchase,
            year = yearPurchase
        )
    }

    /**
     * Kotlin initializes properties in declaration order, so detailsObserver already exists here.
     * observeForever has no lifecycle owner, so this registration stays until onCleared.
     */
    private val detailsLD = SubscriptionManager.subscriptionsLD
        .apply { observeForever(detailsObserver) }

    private val statusObserver = Observer<Boolean> { isPremium ->
        if (isPremium) {
            Toast.makeText(
                App.INSTANCE,
                App.INSTANCE.getString(R.string.subscription_succsess),
                Toast.LENGTH_LONG
            ).show()
            // Posting defers the event and navigation to a later pass of the current thread's
            // looper, after this observer callback returns.
            Handler().post {
                send(onPurchaseSuccess)
                App.INSTANCE.outerCicerone.router.navigateTo(Screens.MenuScreen())
            }
        }
    }

    init {
        SubscriptionManager.subscriptionStatusLD
            .apply { observeForever(statusObserver) }
    }

    /**
     * A product that has not loaded yields null. The price stays in micros, so 9990000 becomes
     * 9990000.0 rather than 9.99.
     */
    private fun purchaseFromDetails(details: ProductDetails?): Purchase? {
        if (details == null) return null
        val price = getPriceMicros(details)
        val currency = Currency.getInstance(getCurrencyCode(details)).symbol
        val days = getFreeTrialPeriod(details)
        return Purchase(price.toDouble(), currency, days)
    }

    fun monthItemClicked() {
        Amplitude.getInstance().logEvent("ClickButtonVipWhite9.99")
        stateLD.value = stateLD.value!!.copy(selectedPurchase = PurchaseType.MONTH)
    }

    fun yearItemClicked() {
        Amplitude.getInstance().logEvent("ClickButtonVipWhite29.99")
        stateLD.value = stateLD.value!!.copy(selectedPurchase = PurchaseType.YEAR)
    }

    /**
     * Without these removals, the shared LiveData objects would keep calling into this cleared
     * view model.
     */
    override fun onCleared() {
        super.onCleared()
        detailsLD.removeObserver(detailsObserver)
        SubscriptionManager.subscriptionStatusLD.removeObserver(statusObserver)
    }

    private fun launchPurchase(productDetails: ProductDetails, activity: Activity) {
        val productDetailsParamsList = listOf(
            BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(productDetails)
                .setOfferToken(getOfferToken(productDetails))
                .build()
        )
        val billingFlowParams = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(productDetailsParamsList)
            .build()
        SubscriptionManager.billingClient.launchBillingFlow(activity, billingFlowParams)
    }

    fun continueBtnClicked(activity: Activity) {
        // Any selection other than MONTH uses the year product. If that product is still null,
        // nothing launches, but the click is logged anyway.
        stateLD.value!!.let {
            if (it.selectedPurchase == PurchaseType.MONTH) {
                monthDetails?.let { launchPurchase(it, activity) }
            } else yearDetails?.let { launchPurchase(it, activity) }
            val params = JSONObject()
            params.put("selectedPurchase", it.selectedPurchase.toString())
            Amplitude.getInstance().logEvent("Click\u0421ontinueVipWhite", params)
        }
    }

    // Trial length in days, taken from the billing period of the first pricing phase of the first offer.
    private fun getFreeTrialPeriod(productDetails: ProductDetails): Int {
        val offerDetails = productDetails.subscriptionOfferDetails
        val periodString = offerDetails?.get(0)?.pricingPhases?.pricingPhaseList?.get(0)?.billingPeriod
        // Only the exact period string "P3D" maps to 3. Any other period, or null offer details,
        // gives 0.
        return periodString?.let {
            when (periodString) {
                BILLING_PERIOD_3_DAYS -> 3
                else -> 0
            }
        } ?: 0
    }

    /**
     * Reads the same first offer and first phase as the trial and currency lookups, so all three
     * values describe one phase. Null offer details give 0.
     */
    private fun getPriceMicros(productDetails: ProductDetails): Long {
        val offerDetails = productDetails.subscriptionOfferDetails
        return offerDetails?.get(0)?.pricingPhases?.pricingPhaseList?.get(0)?.priceAmountMicros
            ?: 0
    }

    private fun getCurrencyCode(productDetails: ProductDetails): String {
        val offerDetails = productDetails.subscriptionOfferDetails
        return offerDetails?.get(0)?.pricingPhases?.pricingPhaseList?.get(0)?.priceCurrencyCode
            ?: ""
    }

    /**
     * The billing flow buys the offer behind this token, which is the same first offer whose phase
     * is shown on screen.
     */
    private fun getOfferToken(productDetails: ProductDetails): String {
        val offerDetails = productDetails.subscriptionOfferDetails
        return offerDetails?.get(0)?.offerToken ?: ""
    }

    private fun getDaysCnt(graceDays: String) =
        graceDays.toList().filter { it.isDigit() }.joinToString("") { it.toString() }.toInt()

    companion object {
        private const val BILLING_PERIOD_3_DAYS = "P3D"
        private const val TRIAL_OFFER_ID = "freetrial"
        private const val BILLING_PERIOD_MONTHLY = "P1M"
    }

}
