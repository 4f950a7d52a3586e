package purchases

import billing.SkuDetails2
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import kotlinx.coroutines.flow.StateFlow

/**
 * Purchase state and product prices. [isPurchased] is read synchronously (at app start before
 * billing connects and by every premium gate), so it comes from stored state, not from the store.
 */
interface BillingRepository {

    /** Product id to price; null until details arrive, empty when the store returned none. */
    fun getSkuDetailsState(): StateFlow<Map<String, SkuDetails2>?>

    /** The same flow as [getSkuDetailsState]. */
    fun productDetails(): StateFlow<Map<String, SkuDetails2>?>

    fun setProductDetails(productDetails: List<ProductDetails>)

    /** Stores whether the purchase of [productId] is acknowledged, that is paid for. */
    fun acknowledge(productId: String, acknowledged: Boolean)

    fun getSubscriptionPurchase(): Purchase?

    fun setSubscriptionPurchase(purchase: Purchase?)

    fun isPurchased(): Boolean
}
