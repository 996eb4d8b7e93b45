/*
 * Tracks whether the user holds an active month or year subscription through Google Play Billing.
 * It caches the answer in shared preferences and exposes it as LiveData. Creating the object
 * starts a billing connection that retries every second, and an atomic ready flag lets coroutine
 * work wait until setup has succeeded. Product details for both subscription IDs are fetched once
 * during initialization. invalidatePurchases queries owned subscriptions and hands them to
 * acknowledgePurchases, which updates the status, saves it and acknowledges the matching
 * purchases.
 */
package com.app.eye.logic

import android.os.Handler
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.acknowledgePurchase
import com.android.billingclient.api.queryProductDetails
import com.android.billingclient.api.queryPurchasesAsync
import com.app.eye.base.App
import com.yandex.metrica.YandexMetrica
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object SubscriptionManager : PurchasesUpdatedListener {
    private const val SUBSCRIPTION_STATUS_KEY = "subscription_status"
    const val MONTH_SKU = "subscription_month"
    const val YEAR_SKU = "subscription_year"
    /**
     * Starts from the saved preference, so observers see the last known status before billing
     * answers.
     */
    val subscriptionStatusLD = MutableLiveData<Boolean>(getSubscriptionStatus())

    private fun getSubscriptionStatus():Boolean{
        return App.INSTANCE.prefs.getBoolean(SUBSCRIPTION_STATUS_KEY, false)
    }

    private fun saveSubscriptionStatus(subscribe:Boolean){
        val prefs = App.INSTANCE.prefs
        val e = prefs.edit()
        e.putBoolean(SUBSCRIPTION_STATUS_KEY, subscribe)
        e.apply()
    }

    /**
     * Registers this object as the purchase listener, so results of purchase flows arrive at
     * onPurchasesUpdated.
     */
    val billingClient: BillingClient = BillingClient.newBuilder(App.INSTANCE)
        .enablePendingPurchases()
        .setListener(this)
        .build()

    /**
     * Becomes true only after setup finishes with OK, and is cleared on a disconnect or a failed
     * setup; it is read by waitReady on IO threads, hence atomic.
     */
    private val billingReady = AtomicBoolean(false)

    @JvmField
    val subscriptionsLD: LiveData<List<ProductDetails>>

    /**
     * billingClient is declared above this block, so it exists before the connection starts;
     * subscriptionsLD has no initializer and gets its value here.
     */
    init {
        connectToBilling()
        subscriptionsLD = getSubscriptionsLD()
    }

    fun connectToBilling() {
        billingClient.startConnection(object : BillingClientStateListener {
            // Retries the connection a second after losing it
            override fun onBillingServiceDisconnected() {
                billingReady.set(false)
                Handler().postDelayed({
                    connectToBilling()
                }, 1000)
            }

            override fun onBillingSetupFinished(result: BillingResult) {
                // A failed setup schedules another attempt after 1000 ms and leaves the flag
                // false.
                if (result.responseCode != BillingClient.BillingResponseCode.OK) {
                    Handler().postDelayed({
                        connectToBilling()
                    }, 1000)
                    billingReady.set(false);
                } else {
                    billingReady.set(true);
                }
            }
        })
    }

    // Suspends until the billing client has connected
    private suspend fun waitReady() {
        // Polls every 100 ms with no limit, so callers stay suspended for as long as setup keeps
        // failing.
        while (!billingReady.get())
            delay(100)
    }

    fun getSubscriptionsLD():LiveData<List<ProductDetails>>{
        val subscriptions = MutableLiveData<List<ProductDetails>>()
        GlobalScope.launch(Dispatchers.Main) {

            val productList = listOf(
                getSubscriptionById(MONTH_SKU),
                getSubscriptionById(YEAR_SKU),
            )
            val params = QueryProductDetailsParams.newBuilder()
                .setProductList(
                    productList
                ).build()

            // The wait and the query run on IO, and the result comes back to Main, so the LiveData
            // value is set on the main thread.
            val result = withContext(Dispatchers.IO) {
                waitReady()
                billingClient.queryProductDetails(params)
            }

            // On a non-OK response or a null list, the LiveData is left without any value.
            if(result.billingResult.responseCode == BillingClient.BillingResponseCode.OK){
                result.productDetailsList?.let {
                    subscriptions.value = it
                    Log.i("SUBS", it.toString())
                }
            }
        }
        return subscriptions
    }

    private fun getSubscriptionById(id:String):QueryProductDetailsParams.Product{
        return QueryProductDetailsParams.Product.newBuilder()
            .setProductId(id)
            .setProductType(
                BillingClient.ProductType.SUBS
            )
            .build()
    }

    fun invalidatePurchases() {
        GlobalScope.launch(Dispatchers.Main) {
            val lastPurchases = withContext(Dispatchers.IO){
                waitReady()
                billingClient.queryPurchasesAsync(
                    BillingClient.ProductType.SUBS
                )
            }
            // Runs on Main, which acknowledgePurchases needs because it sets the LiveData value
            // directly.
            acknowledgePurchases(lastPurchases.purchasesList)
        }
    }


    fun acknowledgePurchases(purchases: List<Purchase>?) {
        // True only if some purchase is PURCHASED and its first SKU is the month or year ID; for
        // example, a single pending year purchase or a null list gives false.
        val exists = purchases?.find {
            it.purchaseState == Purchase.PurchaseState.PURCHASED &&
                listOf(MONTH_SKU, YEAR_SKU).contains(it.skus.first())
        } != null
        // Observers are notified only on a change, but the preference is written on every call.
        if(subscriptionStatusLD.value != exists){
            subscriptionStatusLD.value = exists
        }
        saveSubscriptionStatus(exists)
        // Each purchase matching the same filter gets an acknowledge call with its token, off the
        // main thread.
        GlobalScope.launch(Dispatchers.IO) {
            purchases?.filter {
                it.purchaseState == Purchase.PurchaseState.PURCHASED &&
                    listOf(MONTH_SKU, YEAR_SKU).contains(it.skus.first())
            }?.forEach {purchase->
                val acknowledgePurchaseParams =
                    AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.purchaseToken)
                billingClient.acknowledgePurchase(acknowledgePurchaseParams.build())
            }
        }
    }

    override fun onPurchasesUpdated(
        billingResult: BillingResult,
        purchases: MutableList<Purchase>?
    ) {
        // Canceled or failed flows and null lists are ignored, and the status itself is not
        // updated here.
        if(billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases!=null){
            val exists = purchases.find {
                it.purchaseState == Purchase.PurchaseState.PURCHASED &&
                    listOf(MONTH_SKU, YEAR_SKU).contains(it.skus.first())
            } != null
            // Reports only a change of the stored subscription state
            if(subscriptionStatusLD.value!= exists){
               YandexMetrica.reportEvent("purchaseSuccess2");
            }
        }
    }

    private fun Purchase.getTypedProducts() = listOf(MONTH_SKU, YEAR_SKU)
        .contains(products.first())
}
