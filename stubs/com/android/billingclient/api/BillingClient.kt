// Stand-in for the app store's billing library (com.android.billingclient.api and its Kotlin
// extensions), a store service that is not rebuilt here. It answers unpaid: the store holds no
// purchase unless a test adds one to BillingClient.purchases, and a purchase flow ends without a
// purchase. Product details come from catalogue.json beside this file, or from the file that the
// system property billing.catalogue names.
package com.android.billingclient.api

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import java.io.File
import org.json.JSONArray

class BillingResult(val responseCode: Int)

interface BillingClientStateListener {
    fun onBillingServiceDisconnected()
    fun onBillingSetupFinished(result: BillingResult)
}

interface PurchasesUpdatedListener {
    fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?)
}

class BillingClient private constructor(private val listener: PurchasesUpdatedListener?) {
    object BillingResponseCode {
        const val OK = 0
        const val USER_CANCELED = 1
    }

    object ProductType {
        const val SUBS = "subs"
    }

    /**
     * Unlike the library, whose build() rejects a missing purchases listener, this builder accepts
     * none, and newBuilder ignores the context it is given.
     */
    class Builder {
        private var listener: PurchasesUpdatedListener? = null
        fun enablePendingPurchases() = this
        fun setListener(listener: PurchasesUpdatedListener) = apply { this.listener = listener }
        fun build() = BillingClient(listener)
    }

    fun startConnection(listener: BillingClientStateListener) {
        // Setup always succeeds here and no disconnect is ever reported, whereas the library
        // connects to the store service and can fail or drop.
        main.post { listener.onBillingSetupFinished(BillingResult(BillingResponseCode.OK)) }
    }

    /**
     * Records the flow, then ends it as a buyer who leaves the store's sheet without paying.
     */
    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        launchedFlows.add(params)
        main.post { listener?.onPurchasesUpdated(BillingResult(BillingResponseCode.USER_CANCELED), null) }
        return BillingResult(BillingResponseCode.OK)
    }

    companion object {
        private val main = Handler(Looper.getMainLooper())

        /** The store's purchases: none, unless a test adds one. */
        val purchases = mutableListOf<Purchase>()
        val launchedFlows = mutableListOf<BillingFlowParams>()

        @JvmStatic
        fun newBuilder(context: Context) = Builder()
    }
}

class ProductDetails(val productId: String, val subscriptionOfferDetails: List<SubscriptionOfferDetails>?) {
    class SubscriptionOfferDetails(val offerToken: String, val pricingPhases: PricingPhases)
    class PricingPhases(val pricingPhaseList: List<PricingPhase>)
    class PricingPhase(val billingPeriod: String, val priceAmountMicros: Long, val priceCurrencyCode: String)
}

class Purchase(val products: List<String>, val purchaseToken: String, val purchaseState: Int) {
    val skus: List<String> get() = products

    object PurchaseState {
        const val PURCHASED = 1
        const val PENDING = 2
    }
}

class QueryProductDetailsParams(val productList: List<Product>) {
    class Product(val productId: String, val productType: String) {
        class Builder {
            private var productId = ""
            private var productType = ""
            fun setProductId(id: String) = apply { productId = id }
            fun setProductType(type: String) = apply { productType = type }
            fun build() = Product(productId, productType)
        }

        companion object {
            @JvmStatic
            fun newBuilder() = Builder()
        }
    }

    class Builder {
        private var productList = listOf<Product>()
        fun setProductList(list: List<Product>) = apply { productList = list }
        fun build() = QueryProductDetailsParams(productList)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

class AcknowledgePurchaseParams(val purchaseToken: String) {
    class Builder {
        private var purchaseToken = ""
        fun setPurchaseToken(token: String) = apply { purchaseToken = token }
        fun build() = AcknowledgePurchaseParams(purchaseToken)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

class BillingFlowParams(val productDetailsParamsList: List<ProductDetailsParams>) {
    class ProductDetailsParams(val productDetails: ProductDetails, val offerToken: String) {
        class Builder {
            private lateinit var productDetails: ProductDetails
            private var offerToken = ""
            fun setProductDetails(details: ProductDetails) = apply { productDetails = details }
            fun setOfferToken(token: String) = apply { offerToken = token }
            fun build() = ProductDetailsParams(productDetails, offerToken)
        }

        companion object {
            @JvmStatic
            fun newBuilder() = Builder()
        }
    }

    class Builder {
        private var list = listOf<ProductDetailsParams>()
        fun setProductDetailsParamsList(list: List<ProductDetailsParams>) = apply { this.list = list }
        fun build() = BillingFlowParams(list)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

class ProductDetailsResult(val billingResult: BillingResult, val productDetailsList: List<ProductDetails>?)

class PurchasesResult(val billingResult: BillingResult, val purchasesList: List<Purchase>)

/**
 * The library asks the store and fails when the client is not connected; here the catalogue
 * answers at once, and product types are ignored.
 */
suspend fun BillingClient.queryProductDetails(params: QueryProductDetailsParams): ProductDetailsResult {
    val ids = params.productList.map { it.productId }
    return ProductDetailsResult(BillingResult(BillingClient.BillingResponseCode.OK), catalogue().filter { it.productId in ids })
}

/**
 * Unlike the library, the product type is ignored, so every purchase in the list comes back,
 * whatever its type.
 */
suspend fun BillingClient.queryPurchasesAsync(productType: String) =
    PurchasesResult(BillingResult(BillingClient.BillingResponseCode.OK), BillingClient.purchases.toList())

/**
 * Always OK and the token is not checked, whereas the library acknowledges the purchase with the
 * store.
 */
suspend fun BillingClient.acknowledgePurchase(params: AcknowledgePurchaseParams) =
    BillingResult(BillingClient.BillingResponseCode.OK)

/**
 * Reads [{productId, offers: [{offerToken, phases: [{billingPeriod, priceAmountMicros,
 * priceCurrencyCode}]}]}].
 */
private fun catalogue(): List<ProductDetails> {
    val text = System.getProperty("billing.catalogue")?.let { File(it).readText() }
        ?: BillingClient::class.java.getResourceAsStream("catalogue.json")!!.bufferedReader().use { it.readText() }
    val products = JSONArray(text)
    return (0 until products.length()).map { i ->
        val product = products.getJSONObject(i)
        val offers = product.getJSONArray("offers")
        ProductDetails(product.getString("productId"), (0 until offers.length()).map { j ->
            val offer = offers.getJSONObject(j)
            val phases = offer.getJSONArray("phases")
            ProductDetails.SubscriptionOfferDetails(offer.getString("offerToken"), ProductDetails.PricingPhases(
                (0 until phases.length()).map { k ->
                    val phase = phases.getJSONObject(k)
                    ProductDetails.PricingPhase(phase.getString("billingPeriod"), phase.getLong("priceAmountMicros"), phase.getString("priceCurrencyCode"))
                }))
        })
    }
}
