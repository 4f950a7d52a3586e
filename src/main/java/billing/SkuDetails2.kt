/*
 * Pairs a product id, price and title with optional Play Billing product details.
 */
package billing

import com.android.billingclient.api.ProductDetails

data class SkuDetails2(
    val id: String,
    val price: String,
    val title: String = "",
    val original: ProductDetails? = null
)
