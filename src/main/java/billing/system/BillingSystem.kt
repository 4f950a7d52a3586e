package billing.system

import aa.x_2
import android.app.Activity
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.TextUtils
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProxyBillingActivity
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.b_2
import com.google.android.gms.internal.play_billing.e_2
import com.google.android.gms.internal.play_billing.i_2
import com.google.android.gms.internal.play_billing.p_2
import java.util.concurrent.CancellationException
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import p3.BillingRepository
import q3.PurchaseRepository
import w4.AcknowledgePurchaseParams
import w4.AcknowledgePurchaseResponseListener
import w4.BillingClientImpl
import w4.BillingClientStateListener
import w4.BillingFlowParams
import w4.ProductDetailsResponseListener
import w4.PurchasesResponseListener
import w4.PurchasesUpdatedListener
import w4.QueryProductDetailsParams
import w4.j_2
import w4.k_2
import w4.l_2
import w4.n_2
import w4.t
import w4.v_2
import w4.y_2

class BillingSystem(
    private val context: Context,
    private val scope: CoroutineScope,
    private val purchaseRepository: BillingRepository,
    private val productConfig: BillingClientBuilder
) : PurchaseRepository, PurchasesUpdatedListener {

    private lateinit var billingClient: BillingClientImpl
    private val skuDetailsState = purchaseRepository.getSkuDetailsState()
    private val purchaseState = MutableStateFlow<Boolean?>(null)
    private val connectionState = MutableStateFlow<Boolean?>(null)

    override fun startConnection() {
        if (context == null) {
            throw IllegalArgumentException("Please provide a valid Context.")
        }
        billingClient = BillingClientImpl(context, this)
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingServiceDisconnected() {
            }

            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == 0) {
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

    override fun getPurchaseState(): StateFlow<Boolean?> {
        return purchaseState.asStateFlow()
    }

    private suspend fun queryProductDetails() {

        suspendCoroutine<Unit> { continuation ->

            val queryProductDetailsParamsBuilder = QueryProductDetailsParams.Builder()
            val products = productConfig.products

            require(!products.isNullOrEmpty()) {
                "Product list cannot be empty."
            }
            val typeSet = hashSetOf<String>()
            for (product in products) {
                if ("play_pass_subs" != product.b) {
                    typeSet.add(product.b)
                }
            }
            require(typeSet.size <= 1)
            { "All products should be of the same product type." }

            queryProductDetailsParamsBuilder.a = e_2.o(products)

            val queryProductDetailsParams = QueryProductDetailsParams(
                queryProductDetailsParamsBuilder
            )

            val productDetailsListener = ProductDetailsResponseListener { _, productDetailsList ->
                purchaseRepository.setProductDetails(productDetailsList)
                continuation.resume(Unit)
            }

            if (!billingClient.isReady) {
                billingClient.j.c(x_2.G(2, 7, b_2.j))
                productDetailsListener.onProductDetailsResponse(b_2.j, ArrayList())
            } else if (!billingClient.t) {
                p_2.e("BillingClient", "Querying product details is not supported.")
                billingClient.j.c(x_2.G(20, 7, b_2.o))
                productDetailsListener.onProductDetailsResponse(b_2.o, ArrayList())
            } else if (billingClient.y(
                    y_2(billingClient, queryProductDetailsParams, productDetailsListener),
                    30000L,
                    v_2(1, billingClient, productDetailsListener),
                    billingClient.u()
                ) == null
            ) {
                val billingResult = billingClient.w()
                billingClient.j.c(x_2.G(25, 7, billingResult))
                productDetailsListener.onProductDetailsResponse(billingResult, ArrayList())
            }
        }

    }

    override fun onPurchasesUpdated(result: BillingResult, purchases: MutableList<Purchase>?) {

        val responseCode = result.responseCode
        // -1: the service got disconnected, 0: OK
        if (responseCode == -1) {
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
            val purchase = purchases[0]
            scope.launch {

                val isAcknowledged = if (purchase.c.optBoolean("acknowledged", true)) {
                    true
                } else {
                    suspendCoroutine<Boolean> { continuation ->
                        val purchaseToken = purchase.c.optString("token", purchase.c.optString("purchaseToken"))
                        if (purchaseToken == null) {
                            throw IllegalArgumentException("Purchase token must be set")
                        }
                        val params = AcknowledgePurchaseParams()
                        params.a = purchaseToken

                        val acknowledgeListener = AcknowledgePurchaseResponseListener { billingResult ->
                            continuation.resume(billingResult.responseCode == 0)
                        }

                        if (!billingClient.isReady) {
                            billingClient.j.c(x_2.G(2, 3, b_2.j))
                            acknowledgeListener.onAcknowledgePurchaseResponse(b_2.j)
                        } else if (TextUtils.isEmpty(params.a)) {
                            p_2.e("BillingClient", "Please provide a valid purchase token.")
                            billingClient.j.c(x_2.G(26, 3, b_2.g))
                            acknowledgeListener.onAcknowledgePurchaseResponse(b_2.g)
                        } else if (!billingClient.p) {
                            billingClient.j.c(x_2.G(27, 3, b_2.b))
                            acknowledgeListener.onAcknowledgePurchaseResponse(b_2.b)
                        } else if (billingClient.y(
                                l_2(billingClient, params, acknowledgeListener),
                                30000L,
                                v_2(0, billingClient, acknowledgeListener),
                                billingClient.u()
                            ) == null
                        ) {
                            val billingResult = billingClient.w()
                            billingClient.j.c(x_2.G(25, 3, billingResult))
                            acknowledgeListener.onAcknowledgePurchaseResponse(billingResult)
                        }
                    }
                }

                if (isAcknowledged && purchase.a().isNotEmpty()) {
                    (purchase.a()[0] as String?)?.let { purchaseRepository.acknowledge(it, true) }
                }
                purchaseState.value = true
            }
            return
        }
        purchaseState.value = false
    }

    override fun makePurchase(activity: Activity, productId: String): Boolean {
        queryActiveSubscriptions()
        val productDetails = skuDetailsState.value?.get(productId)?.original
        val currentSubscription = purchaseRepository.getSubscriptionPurchase()
        val offerToken = productDetails?.h?.firstOrNull()?.a

        if (productDetails != null && offerToken != null) {

            val productDetailsParamsBuilder = BillingFlowParams.ProductDetailsParams.Builder()
            productDetailsParamsBuilder.a = productDetails
            if (productDetails.oneTimePurchaseOfferDetails != null) {
                productDetailsParamsBuilder.b = productDetails.oneTimePurchaseOfferDetails.a
            }
            productDetailsParamsBuilder.b = offerToken
            if (productDetailsParamsBuilder.a == null) {
                throw NullPointerException("ProductDetails is required for constructing ProductDetailsParams.")
            }
            val productDetailsParamsList =
                listOf(BillingFlowParams.ProductDetailsParams(productDetailsParamsBuilder))

            var subscriptionUpdateParams: BillingFlowParams.SubscriptionUpdateParams? = null
            if (currentSubscription != null) {
                val oldRealToken =
                    currentSubscription.c.optString("token", currentSubscription.c.optString("purchaseToken"))
                val hasOldPurchase = !(TextUtils.isEmpty(oldRealToken) && TextUtils.isEmpty(null))
                val hasExternalTransactionId = !TextUtils.isEmpty(null)
                if (hasOldPurchase && hasExternalTransactionId) {
                    throw IllegalArgumentException("Please provide Old SKU purchase information(token/id) or original external transaction id, not both.")
                }
                if (!hasOldPurchase && !hasExternalTransactionId) {
                    throw IllegalArgumentException("Old SKU purchase information(token/id) or original external transaction id must be provided.")
                }
                subscriptionUpdateParams = BillingFlowParams.SubscriptionUpdateParams()
                subscriptionUpdateParams.a = oldRealToken
                subscriptionUpdateParams.c = 0
                subscriptionUpdateParams.d = 5
                subscriptionUpdateParams.b = null
            }
            var updateParamsBuilder = BillingFlowParams.SubscriptionUpdateParams.Builder()
            updateParamsBuilder.c = true
            if (subscriptionUpdateParams != null) {
                updateParamsBuilder = BillingFlowParams.SubscriptionUpdateParams.Builder()
                updateParamsBuilder.a = subscriptionUpdateParams.a
                updateParamsBuilder.d = subscriptionUpdateParams.c
                updateParamsBuilder.e = subscriptionUpdateParams.d
                updateParamsBuilder.b = subscriptionUpdateParams.b
            }

            val products = ArrayList(productDetailsParamsList)
            val hasProducts = products.isNotEmpty()
            require(hasProducts) { "Details of the products must be provided." }
            val zeroIndexProductParams = products[0]

            for (i in products.indices) {

                val productParams = products[i]
                if (productParams == null) {
                    throw IllegalArgumentException("ProductDetailsParams cannot be null.")
                }
                if (i != 0) {
                    val details = productParams.a
                    require(
                        (details.d == zeroIndexProductParams.a.d) ||
                                (details.d == "play_pass_subs")
                    ) {
                        "All products should have same ProductType."
                    }
                }
            }
            val commonPackage = zeroIndexProductParams.a.b
                .optString("packageName")

            for (params in products) {
                require((zeroIndexProductParams.a.d == "play_pass_subs")
                        || (params.a.d == "play_pass_subs")
                        || (commonPackage == params.a.b.optString("packageName")))
                { "All products must have the same package name." }
            }

            val billingFlowParams = BillingFlowParams()
            billingFlowParams.a = hasProducts && products[0].a.b.optString("packageName").isNotEmpty()
            billingFlowParams.b = null
            billingFlowParams.c = null
            billingFlowParams.d = updateParamsBuilder.a()
            billingFlowParams.f = ArrayList()
            billingFlowParams.g = false
            billingFlowParams.e = e_2.o(products)

            // Launch the purchase flow through the billing service
            if (billingClient.h != null && (billingClient.h.b as t).a != null) {
                val billingResult: BillingResult
                val status: Int
                if (!billingClient.isReady) {
                    billingResult = b_2.j
                    status = 2
                } else {
                    val skuDetailsList = ArrayList<Any?>()
                    skuDetailsList.addAll(billingFlowParams.f)
                    val productParamsList = billingFlowParams.e
                    val skuIterator = skuDetailsList.iterator()
                    val skuDetails = (if (skuIterator.hasNext()) skuIterator.next() else null) as SkuDetails?
                    val paramsIterator = productParamsList.iterator()
                    val productParams =
                        (if (paramsIterator.hasNext()) paramsIterator.next() else null) as BillingFlowParams.ProductDetailsParams?
                    if (skuDetails != null) {
                        throw NullPointerException()
                    }
                    val firstProductDetails = productParams!!.a
                    val sku = firstProductDetails.c
                    val productType = firstProductDetails.d
                    if (productType == "subs" && !billingClient.m) {
                        p_2.e("BillingClient", "Current client doesn't support subscriptions.")
                        billingResult = b_2.l
                        status = 9
                    } else {
                        val updateParams = billingFlowParams.d
                        val hasExtraParams = !(billingFlowParams.b == null
                                && billingFlowParams.c == null
                                && updateParams.b == null
                                && updateParams.c == 0
                                && updateParams.d == 0
                                && !billingFlowParams.a
                                && !billingFlowParams.g)
                        if (hasExtraParams && !billingClient.o) {
                            p_2.e("BillingClient", "Current client doesn't support extra params for buy intent.")
                            billingResult = b_2.f
                            status = 18
                        } else if (skuDetailsList.size > 1 && !billingClient.s) {
                            p_2.e("BillingClient", "Current client doesn't support multi-item purchases.")
                            billingResult = b_2.m
                            status = 19
                        } else if (productParamsList.isEmpty() || billingClient.t) {
                            val future: Future<*>?
                            val eventCode: Int
                            if (billingClient.o) {
                                val enablePendingPurchases = billingClient.p
                                val enableAlternativeBilling = billingClient.w
                                val playVersion = billingClient.f
                                val extraParamsBundle = Bundle()
                                extraParamsBundle.putString("playBillingLibraryVersion", playVersion)
                                if (updateParams.d != 0) {
                                    extraParamsBundle.putInt("prorationMode", updateParams.d)
                                } else if (updateParams.c != 0) {
                                    extraParamsBundle.putInt("prorationMode", updateParams.c)
                                }
                                if (!TextUtils.isEmpty(billingFlowParams.b)) {
                                    extraParamsBundle.putString("accountId", billingFlowParams.b)
                                }
                                if (!TextUtils.isEmpty(billingFlowParams.c)) {
                                    extraParamsBundle.putString("obfuscatedProfileId", billingFlowParams.c)
                                }
                                if (billingFlowParams.g) {
                                    extraParamsBundle.putBoolean("isOfferPersonalizedByDeveloper", true)
                                }
                                if (!TextUtils.isEmpty(null)) {
                                    extraParamsBundle.putStringArrayList(
                                        "skusToReplace",
                                        ArrayList<String?>(listOf(null))
                                    )
                                }
                                if (!TextUtils.isEmpty(updateParams.a)) {
                                    extraParamsBundle.putString("oldSkuPurchaseToken", updateParams.a)
                                }
                                if (!TextUtils.isEmpty(null)) {
                                    extraParamsBundle.putString("oldSkuPurchaseId", null)
                                }
                                if (!TextUtils.isEmpty(updateParams.b)) {
                                    extraParamsBundle.putString("originalExternalTransactionId", updateParams.b)
                                }
                                if (!TextUtils.isEmpty(null)) {
                                    extraParamsBundle.putString("paymentsPurchaseParams", null)
                                }
                                if (enablePendingPurchases) {
                                    extraParamsBundle.putBoolean("enablePendingPurchases", true)
                                }
                                if (enableAlternativeBilling) {
                                    extraParamsBundle.putBoolean("enableAlternativeBilling", true)
                                }

                                if (skuDetailsList.isNotEmpty()) {
                                    val serializedSkuDetails = ArrayList<String>()
                                    val skuDetailsIterator = skuDetailsList.iterator()
                                    if (skuDetailsIterator.hasNext()) {
                                        skuDetailsIterator.next()
                                        throw NullPointerException()
                                    }
                                    if (serializedSkuDetails.isNotEmpty()) {
                                        extraParamsBundle.putStringArrayList("skuDetailsTokens", serializedSkuDetails)
                                    }
                                    if (skuDetailsList.size > 1) {
                                        val additionalSkuList = ArrayList<String>(skuDetailsList.size - 1)
                                        val skuTypes = ArrayList<String>(skuDetailsList.size - 1)
                                        if (1 < skuDetailsList.size) {
                                            skuDetailsList[1]
                                            throw NullPointerException()
                                        }
                                        extraParamsBundle.putStringArrayList("additionalSkus", additionalSkuList)
                                        extraParamsBundle.putStringArrayList("additionalSkuTypes", skuTypes)
                                    }
                                } else {
                                    val additionalProductId = ArrayList<String>(productParamsList.size - 1)
                                    val additionalProductType = ArrayList<String>(productParamsList.size - 1)
                                    val serializedSkuDetailsList = ArrayList<String>()
                                    val serializedOfferIdList = ArrayList<String>()
                                    val serializedDocIdList = ArrayList<String>()
                                    for (i in 0 until productParamsList.size) {
                                        val paramsItem = productParamsList[i] as BillingFlowParams.ProductDetailsParams
                                        val details = paramsItem.a
                                        if (!details.f.isEmpty()) {
                                            serializedSkuDetailsList.add(details.f)
                                        }
                                        serializedOfferIdList.add(paramsItem.b)
                                        if (!TextUtils.isEmpty(details.g)) {
                                            serializedDocIdList.add(details.g)
                                        }
                                        if (i > 0) {
                                            additionalProductId.add(
                                                (productParamsList[i] as BillingFlowParams.ProductDetailsParams).a.c
                                            )
                                            additionalProductType.add(
                                                (productParamsList[i] as BillingFlowParams.ProductDetailsParams).a.d
                                            )
                                        }
                                    }
                                    extraParamsBundle.putStringArrayList("SKU_OFFER_ID_TOKEN_LIST", serializedOfferIdList)
                                    if (serializedSkuDetailsList.isNotEmpty()) {
                                        extraParamsBundle.putStringArrayList("skuDetailsTokens", serializedSkuDetailsList)
                                    }
                                    if (serializedDocIdList.isNotEmpty()) {
                                        extraParamsBundle.putStringArrayList("SKU_SERIALIZED_DOCID_LIST", serializedDocIdList)
                                    }
                                    if (additionalProductId.isNotEmpty()) {
                                        extraParamsBundle.putStringArrayList("additionalSkus", additionalProductId)
                                        extraParamsBundle.putStringArrayList("additionalSkuTypes", additionalProductType)
                                    }
                                }
                                if (extraParamsBundle.containsKey("SKU_OFFER_ID_TOKEN_LIST") && !billingClient.q) {
                                    billingClient.j.c(x_2.G(21, 2, b_2.n))
                                    billingClient.v(b_2.n)
                                    return true
                                }
                                if (skuDetails != null) {
                                    throw NullPointerException()
                                }
                                val hasPackageName: Boolean
                                if (!TextUtils.isEmpty(firstProductDetails.b.optString("packageName"))) {
                                    extraParamsBundle.putString(
                                        "skuPackageName",
                                        firstProductDetails.b.optString("packageName")
                                    )
                                    hasPackageName = true
                                } else {
                                    hasPackageName = false
                                }
                                if (!TextUtils.isEmpty(null)) {
                                    extraParamsBundle.putString("accountName", null)
                                }
                                val intent = activity.intent
                                if (intent == null) {
                                    p_2.e("BillingClient", "Activity's intent is null.")
                                } else if (!TextUtils.isEmpty(intent.getStringExtra("PROXY_PACKAGE"))) {
                                    val proxyPackageName = intent.getStringExtra("PROXY_PACKAGE")
                                    extraParamsBundle.putString("proxyPackage", proxyPackageName)
                                    try {
                                        extraParamsBundle.putString(
                                            "proxyPackageVersion",
                                            billingClient.i.packageManager.getPackageInfo(proxyPackageName ?: "", 0).versionName
                                        )
                                    } catch (e: PackageManager.NameNotFoundException) {
                                        extraParamsBundle.putString("proxyPackageVersion", "package not found")
                                    }
                                }
                                val apiVersion = if (billingClient.t && !productParamsList.isEmpty()) {
                                    17
                                } else if (billingClient.r && hasPackageName) {
                                    15
                                } else if (billingClient.p) {
                                    9
                                } else {
                                    6
                                }
                                future = billingClient.y(
                                    j_2(billingClient, apiVersion, sku, productType, billingFlowParams, extraParamsBundle),
                                    5000L, null, billingClient.g
                                )
                                eventCode = 78
                            } else {
                                future = billingClient.y(k_2(billingClient, sku, productType), 5000L, null, billingClient.g)
                                eventCode = 80
                            }
                            try {
                                if (future == null) {
                                    billingClient.j.c(x_2.G(25, 2, b_2.j))
                                    billingClient.v(b_2.j)
                                    return true
                                }
                                val bundle = future.get(5000L, TimeUnit.MILLISECONDS) as Bundle?
                                val buyResponseCode = p_2.a("BillingClient", bundle)
                                val debugMessage = p_2.c("BillingClient", bundle)
                                if (buyResponseCode != 0) {
                                    p_2.e("BillingClient", "Unable to buy item, Error response code: $buyResponseCode")
                                    val errorResult = b_2.a(buyResponseCode, debugMessage)
                                    billingClient.j.c(x_2.G(if (bundle != null) 23 else eventCode, 2, errorResult))
                                    billingClient.v(errorResult)
                                    return true
                                }
                                val intent = Intent(activity, ProxyBillingActivity::class.java)
                                intent.putExtra("BUY_INTENT", bundle!!.getParcelable<PendingIntent>("BUY_INTENT"))
                                activity.startActivity(intent)
                                return true
                            } catch (e: TimeoutException) {
                                p_2.f("BillingClient", "Time out while launching billing flow. Try to reconnect", e)
                                billingClient.j.c(x_2.G(4, 2, b_2.k))
                                billingClient.v(b_2.k)
                                return true
                            } catch (e: CancellationException) {
                                p_2.f("BillingClient", "Time out while launching billing flow. Try to reconnect", e)
                                billingClient.j.c(x_2.G(4, 2, b_2.k))
                                billingClient.v(b_2.k)
                                return true
                            } catch (e: Exception) {
                                p_2.f("BillingClient", "Exception while launching billing flow. Try to reconnect", e)
                                billingClient.j.c(x_2.G(5, 2, b_2.j))
                                billingClient.v(b_2.j)
                                return true
                            }
                        } else {
                            p_2.e("BillingClient", "Current client doesn't support purchases with ProductDetails.")
                            billingResult = b_2.o
                            status = 20
                        }
                    }
                }
                billingClient.j.c(x_2.G(status, 2, billingResult))
                billingClient.v(billingResult)
            } else {
                billingClient.j.c(x_2.G(12, 2, b_2.q))
            }

            return true
        }

        return false
    }

    override fun endConnection() {
        billingClient.j.d(x_2.I(12))
        try {
            if (billingClient.h != null) {
                billingClient.h.c()
            }
            if (billingClient.l != null) {
                val serviceConnection = billingClient.l
                synchronized(serviceConnection.a) {
                    serviceConnection.c = null
                    serviceConnection.b = true
                }
            }
            if (billingClient.l != null && billingClient.k != null) {
                p_2.d("BillingClient", "Unbinding from service.")
                billingClient.i.unbindService(billingClient.l)
                billingClient.l = null
            }
            billingClient.k = null
            val executor = billingClient.x
            if (executor != null) {
                executor.shutdownNow()
                billingClient.x = null
            }
        } catch (e: Exception) {
            p_2.f("BillingClient", "There was an exception while ending connection!", e)
        } finally {
            billingClient.e = 3
        }
    }


    fun queryActiveSubscriptions() {

        val purchasesListener = PurchasesResponseListener { _, purchases ->
            purchaseRepository.setSubscriptionPurchase(purchases.firstOrNull())
        }
        val billingResult: BillingResult
        val status: Int

        if (!billingClient.isReady) {
            billingResult = b_2.j
            status = 2
        } else if (TextUtils.isEmpty("subs")) {
            p_2.e("BillingClient", "Please provide a valid product type.")
            billingResult = b_2.e
            status = 50
        } else {
            if (billingClient.y(
                    n_2(billingClient, "subs", purchasesListener),
                    30000L,
                    w4.x_2(0, billingClient, purchasesListener),
                    billingClient.u()
                ) != null
            ) {
                return
            }
            billingResult = billingClient.w()
            status = 25
        }
        billingClient.j.c(x_2.G(status, 9, billingResult))
        purchasesListener.onQueryPurchasesResponse(billingResult, i_2.i)
    }
}
