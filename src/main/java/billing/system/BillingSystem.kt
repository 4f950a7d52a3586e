package billing.system

import android.app.Activity
import android.content.Context
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetailsResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import payments.BillingController
import purchases.BillingRepository

/**
 * Wraps a Play Billing client: connect must run first because it creates billingClient, and every
 * purchase result then comes back through onPurchasesUpdated, which updates purchaseState and the
 * repository.
 */
class BillingSystem(
    private val context: Context,
    private val scope: CoroutineScope,
    private val purchaseRepository: BillingRepository,
    private val productConfig: BillingClientBuilder
) : BillingController, PurchasesUpdatedListener {

    /**
     * Set only in connect, so calling release, purchase or queryActiveSubscriptions before connect
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var billingClient: BillingClient
    /**
     * The repository's product details keyed by product id; purchase reads this, so it finds
     * nothing until queryProductDetails has stored the details.
     */
    private val skuDetailsState = purchaseRepository.getSkuDetailsState()
    /**
     * Null until the first purchase update arrives, then true after a successful update and false
     * after any other outcome.
     */
    private val purchaseState = MutableStateFlow<Boolean?>(null)
    /**
     * Null while setup is pending, false if setup failed, true once product details are stored and
     * the subscription query has been started.
     */
    private val connectionState = MutableStateFlow<Boolean?>(null)

    override fun connect() {
        if (context == null) {
            throw IllegalArgumentException("Please provide a valid Context.")
        }
        // Passing this as listener routes every purchase update to onPurchasesUpdated; pending
        // purchases are allowed for one-time products.
        billingClient = BillingClient.newBuilder(context).setListener(this)
            .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build()).build()
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingServiceDisconnected() {
            }

            override fun onBillingSetupFinished(billingResult: BillingResult) {
                // 0 is BillingResponseCode.OK.
                if (billingResult.responseCode == 0) {
                    // queryProductDetails suspends until the details reach the repository, so
                    // connectionState turns true only after that; the subscription query is not
                    // awaited.
                    scope.launch(Dispatchers.Main) {
                        queryProductDetails()
                        queryActiveSubscriptions()
                        connectionState.value = true
                    }
                } else {
                    connectionState.value = false
                }
            }
        })
    }

    override fun isPremium(): StateFlow<Boolean?> {
        return purchaseState.asStateFlow()
    }

    private suspend fun queryProductDetails() {

        // Bridges the callback API to a suspend call that resumes once the listener fires; the
        // require below throws inside this coroutine when no products are configured.
        suspendCoroutine<Unit> { continuation ->

            val queryProductDetailsParamsBuilder = QueryProductDetailsParams.newBuilder()
            val products = productConfig.products

            require(!products.isNullOrEmpty()) {
                "Product list cannot be empty."
            }

            queryProductDetailsParamsBuilder.setProductList(products)

            val queryProductDetailsParams = queryProductDetailsParamsBuilder.build()

            // The response code is not checked; whatever list arrives is handed to the repository.
            val productDetailsListener = ProductDetailsResponseListener { _, productDetailsList ->
                purchaseRepository.setProductDetails(productDetailsList)
                continuation.resume(Unit)
            }

            billingClient.queryProductDetailsAsync(queryProductDetailsParams, productDetailsListener)
        }

    }

    override fun onPurchasesUpdated(result: BillingResult, purchases: MutableList<Purchase>?) {

        val responseCode = result.responseCode
        // -1: the service got disconnected, 0: OK
        if (responseCode == -1) {
            // Reconnects only if the client is no longer ready, and the new setup result is not
            // acted on; control still falls through to set purchaseState to false.
            if (!billingClient.isReady) {
                billingClient.startConnection(object : BillingClientStateListener {
                    override fun onBillingSetupFinished(billingResult: BillingResult) {
                    }

                    override fun onBillingServiceDisconnected() {
                    }
                })
            }
        } else if (responseCode != 0) {
            result.debugMessage
        } else if (purchases != null) {
            // Only the first purchase in the update is handled.
            val purchase = purchases[0]
            scope.launch {

                // An already acknowledged purchase skips the store call; otherwise this suspends
                // until the store answers, and the result is true only for response code 0.
                val isAcknowledged = if (purchase.isAcknowledged) {
                    true
                } else {
                    suspendCoroutine<Boolean> { continuation ->
                        val purchaseToken = purchase.purchaseToken
                        val params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseToken).build()

                        val acknowledgeListener = AcknowledgePurchaseResponseListener { billingResult ->
                            continuation.resume(billingResult.responseCode == 0)
                        }

                        billingClient.acknowledgePurchase(params, acknowledgeListener)
                    }
                }

                // The repository records the purchase only when acknowledgement succeeded and the
                // purchase names a product, using its first product id.
                if (isAcknowledged && purchase.products.isNotEmpty()) {
                    purchaseRepository.acknowledge(purchase.products[0], true)
                }
                // Set to true even when acknowledgement failed.
                purchaseState.value = true
            }
            return
        }
        // Reached for code -1, any other non-zero code and code 0 with a null list; for example a
        // user cancel (code 1) sets false.
        purchaseState.value = false
    }

    /**
     * Returns true once the billing flow is launched and false when the product id has no stored
     * details or no offer token; the subscription query it starts is asynchronous, so the current
     * subscription read below may still reflect an earlier query.
     */
    override fun purchase(activity: Activity, productId: String?): Boolean {
        queryActiveSubscriptions()
        val productDetails = skuDetailsState.value?.get(productId)?.original
        val currentSubscription = purchaseRepository.getSubscriptionPurchase()
        // Uses the first subscription offer of the product only.
        val offerToken = productDetails?.subscriptionOfferDetails?.firstOrNull()?.offerToken

        if (productDetails != null && offerToken != null) {

            val productDetailsParamsBuilder = BillingFlowParams.ProductDetailsParams.newBuilder()
            productDetailsParamsBuilder.setProductDetails(productDetails)
            productDetailsParamsBuilder.setOfferToken(offerToken)
            val productDetailsParamsList =
                listOf(productDetailsParamsBuilder.build())

            val billingFlowParamsBuilder = BillingFlowParams.newBuilder()
            billingFlowParamsBuilder.setProductDetailsParamsList(productDetailsParamsList)
            if (currentSubscription != null) {
                // Buying another plan replaces the current subscription at the full price.
                billingFlowParamsBuilder.setSubscriptionUpdateParams(
                    BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                        .setOldPurchaseToken(currentSubscription.purchaseToken)
                        .setSubscriptionReplacementMode(
                            BillingFlowParams.SubscriptionUpdateParams.ReplacementMode.CHARGE_FULL_PRICE
                        )
                        .build()
                )
            }

            // The outcome, success or failure, arrives in onPurchasesUpdated.
            billingClient.launchBillingFlow(activity, billingFlowParamsBuilder.build())

            return true
        }

        return false
    }

    override fun release() {
        // Afterwards this client is not reused; a later connect builds a new one.
        billingClient.endConnection()
    }


    /**
     * Stores only the first active subscription purchase; an OK answer with an empty list stores
     * null and clears the saved subscription.
     */
    fun queryActiveSubscriptions() {

        val purchasesListener = PurchasesResponseListener { billingResult, purchases ->
            // Only the store's answer settles the stored state; a failed query (offline, not
            // connected) keeps it.
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                purchaseRepository.setSubscriptionPurchase(purchases.firstOrNull())
            }
        }
        billingClient.queryPurchasesAsync(
            QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(),
            purchasesListener
        )
    }
}
