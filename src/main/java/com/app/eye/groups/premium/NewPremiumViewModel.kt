/*
 * Holds the premium screen's state: the month and year subscription offers with price, currency
 * symbol and trial days, plus which one the user selected. Product details come from
 * SubscriptionManager's LiveData, observed from init until onCleared removes both observers, and
 * each update rebuilds the two Purchase entries. Click handlers switch the selection, and
 * continueBtnClicked launches the billing flow for the selected product. When the subscription
 * status turns true, a toast shows and, on a posted step, onPurchaseSuccess fires and the router
 * opens the menu screen.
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
import org.json.JSONObject
import java.util.Currency

class NewPremiumViewModel : ViewModel(), LiveDataSender {

    companion object {
        private const val TRIAL_OFFER_ID = "freetrial"
        private const val BILLING_PERIOD_3_DAYS = "P3D"
        private const val BILLING_PERIOD_MONTHLY = "P1M"
    }

    /**
     * Starts with no offers and MONTH selected; the value is never set to null, which the !! reads
     * below rely on.
     */
    private val stateLD = MutableLiveData(PremiumState(null, null, PurchaseType.MONTH))
    /**
     * Event for a LiveDataReceiver, sent once the subscription becomes active.
     */
    val onPurchaseSuccess = createEvent()

    /**
     * Kept as raw details so continueBtnClicked can hand them to the billing flow; null until a
     * matching product id arrives.
     */
    private var monthDetails: ProductDetails? = null
    private var yearDetails: ProductDetails? = null

    /**
     * Picks each product by id; a missing id leaves that slot null, and the state then carries no
     * Purchase for it.
     */
    private val detailsObserver = Observer<List<ProductDetails>> { list ->
        monthDetails = list.firstOrNull { details ->
            details.productId == SubscriptionManager.MONTH_SKU
        }
        yearDetails = list.firstOrNull { details ->
            details.productId == SubscriptionManager.YEAR_SKU
        }
        val monthPurchase = purchaseFromDetails(monthDetails)
        val yearPurchase = purchaseFromDetails(yearDetails)
        val currentState = stateLD.value!!
        stateLD.value = currentState.copy(
            month = monthPurchase,
            year = yearPurchase
        )
    }

    private val detailsLD = SubscriptionManager.subscriptionsLD

    /**
     * Reacts only to true; false updates are ignored.
     */
    private val statusObserver = Observer<Boolean> { isSubscribed ->
        if (isSubscribed) {
            Toast.makeText(
                App.INSTANCE,
                App.INSTANCE.getString(R.string.subscription_succsess),
                Toast.LENGTH_LONG
            ).show()
            // Runs the event and navigation on a later pass of this thread's looper instead of
            // inside the observer callback.
            Handler().post {
                send(onPurchaseSuccess)
                App.INSTANCE.outerCicerone.router.navigateTo(Screens.MenuScreen())
            }
        }
    }

    /**
     * These observers are not bound to a lifecycle, so onCleared must remove them.
     */
    init {
        detailsLD.observeForever(detailsObserver)
        SubscriptionManager.subscriptionStatusLD.observeForever(statusObserver)
    }

    // Builds a number from the digits contained in the string
    private fun getDaysCnt(s: String): Int {
        return s.toList().filter { it.isDigit() }.joinToString("") { it.toString() }.toInt()
    }

    /**
     * Price, currency and trial all come from the first pricing phase of the first offer; the
     * price stays in micros, so 9.99 arrives as 9990000.0.
     */
    private fun purchaseFromDetails(details: ProductDetails?): Purchase? {
        if (details == null) return null
        val priceMicros = getPriceMicros(details)
        // Turns the ISO code into its symbol for the default locale, e.g. USD may become $.
        val currency = Currency.getInstance(getCurrencyCode(details)).symbol
        val freeTrialPeriod = getFreeTrialPeriod(details)
        return Purchase(priceMicros.toDouble(), currency, freeTrialPeriod)
    }

    val stateLd: LiveData<PremiumState>
        get() = stateLD

    /**
     * Logs the click, then changes only the selection, keeping both offers.
     */
    fun monthItemClicked() {
        Amplitude.getInstance().logEvent("ClickButtonVipWhite9.99")
        stateLD.value = stateLD.value!!.copy(
            selectedPurchase = PurchaseType.MONTH
        )
    }

    fun yearItemClicked() {
        Amplitude.getInstance().logEvent("ClickButtonVipWhite29.99")
        stateLD.value = stateLD.value!!.copy(
            selectedPurchase = PurchaseType.YEAR
        )
    }

    /**
     * Removes the observers added in init so the shared LiveData stops holding this ViewModel.
     */
    override fun onCleared() {
        super.onCleared()
        detailsLD.removeObserver(detailsObserver)
        SubscriptionManager.subscriptionStatusLD.removeObserver(statusObserver)
    }

    /**
     * Buys one product using the token of its first offer; an absent offer list gives an empty
     * token.
     */
    private fun launchPurchase(productDetails: ProductDetails, activity: Activity) {
        val offerToken = getOfferToken(productDetails)
        val productDetailsParams = BillingFlowParams.ProductDetailsParams.newBuilder()
            .setProductDetails(productDetails)
            .setOfferToken(offerToken)
            .build()
        val flowParams = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(listOf(productDetailsParams))
            .build()
        // The returned result is not read; this class reacts to success through
        // subscriptionStatusLD.
        SubscriptionManager.billingClient.launchBillingFlow(activity, flowParams)
    }

    /**
     * If the selected product's details have not arrived yet, no flow starts and only the click is
     * logged.
     */
    fun continueBtnClicked(activity: Activity) {
        val state = stateLD.value!!
        if (state.selectedPurchase == PurchaseType.MONTH) {
            monthDetails?.let { details ->
                launchPurchase(details, activity)
            }
        } else {
            yearDetails?.let { details ->
                launchPurchase(details, activity)
            }
        }
        // Logged on every click, whether or not a flow launched.
        Amplitude.getInstance().logEvent("Click\u0421ontinueVipWhite",
            JSONObject().apply {
                put("selectedPurchase", state.selectedPurchase.toString())
            })
    }

    /**
     * Gives 3 only when that first phase bills over P3D, else 0; a P1M first phase, for example,
     * gives 0.
     */
    private fun getFreeTrialPeriod(productDetails: ProductDetails): Int {
        val freeTrialPhase = productDetails.subscriptionOfferDetails?.get(0)?.pricingPhases?.pricingPhaseList?.get(0)
        return if (freeTrialPhase?.billingPeriod == BILLING_PERIOD_3_DAYS) {
            3
        } else {
            0
        }
    }

    /**
     * Missing offers or phases give 0.
     */
    private fun getPriceMicros(productDetails: ProductDetails): Long {
        return productDetails.subscriptionOfferDetails?.get(0)?.pricingPhases?.pricingPhaseList?.get(0)?.priceAmountMicros ?: 0
    }

    private fun getCurrencyCode(productDetails: ProductDetails): String {
        return productDetails.subscriptionOfferDetails?.get(0)?.pricingPhases?.pricingPhaseList?.get(0)?.priceCurrencyCode ?: ""
    }

    private fun getOfferToken(productDetails: ProductDetails): String {
        return productDetails.subscriptionOfferDetails?.get(0)?.offerToken ?: ""
    }
}
