package settings

import android.content.SharedPreferences
import billing.SkuDetails2
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import purchases.BillingRepository

/**
 * The billing repository over the app's preferences ("hearmoon_preferences"). The purchased flag
 * survives restarts, so the gates answer before billing connects; it is set by an acknowledged
 * purchase and settled by the store's list of active subscriptions. Prices and the current
 * subscription are kept in memory only.
 */
class SettingsStore(private val sharedPreferences: SharedPreferences) : BillingRepository {

    private val skuDetailsState = MutableStateFlow<Map<String, SkuDetails2>?>(null)
    private var subscriptionPurchase: Purchase? = null

    override fun getSkuDetailsState(): StateFlow<Map<String, SkuDetails2>?> = skuDetailsState.asStateFlow()

    override fun productDetails(): StateFlow<Map<String, SkuDetails2>?> = getSkuDetailsState()

    override fun setProductDetails(productDetails: List<ProductDetails>) {
        // The price shown is the first pricing phase of the first offer, the offer a purchase buys.
        skuDetailsState.value = productDetails.associate { details ->
            details.productId to SkuDetails2(
                id = details.productId,
                price = details.subscriptionOfferDetails?.firstOrNull()
                    ?.pricingPhases?.pricingPhaseList?.firstOrNull()?.formattedPrice
                    ?: details.oneTimePurchaseOfferDetails?.formattedPrice ?: "",
                title = details.title,
                original = details
            )
        }
    }

    override fun acknowledge(productId: String, acknowledged: Boolean) {
        sharedPreferences.edit()
            .putBoolean(KEY_PURCHASED, acknowledged)
            .putString(KEY_PRODUCT, productId)
            .apply()
    }

    override fun getSubscriptionPurchase(): Purchase? = subscriptionPurchase

    override fun setSubscriptionPurchase(purchase: Purchase?) {
        subscriptionPurchase = purchase
        // An active paid subscription restores the flag (e.g. after a reinstall); none left
        // (expired, cancelled, refunded) clears it.
        val purchased = purchase != null && purchase.purchaseState == Purchase.PurchaseState.PURCHASED
        sharedPreferences.edit().putBoolean(KEY_PURCHASED, purchased).apply()
    }

    override fun isPurchased(): Boolean = sharedPreferences.getBoolean(KEY_PURCHASED, false)

    companion object {
        private const val KEY_PURCHASED = "sp_premium_purchased"
        private const val KEY_PRODUCT = "sp_premium_product"
    }
}
