package billing.system

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.QueryProductDetailsParams

/**
 * The subscriptions whose details are loaded at connection: weekly and yearly (paywall) and
 * monthly (subscriptions page only).
 */
class BillingClientBuilder {

    val products: List<QueryProductDetailsParams.Product> = listOf(
        "premium_hearmoon_weekly",
        "premium_hearmoon_monthly",
        "premium_hearmoon_annually"
    ).map { productId ->
        QueryProductDetailsParams.Product.newBuilder()
            .setProductId(productId)
            .setProductType(BillingClient.ProductType.SUBS)
            .build()
    }
}
