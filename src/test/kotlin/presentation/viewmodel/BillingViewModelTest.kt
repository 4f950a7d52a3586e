/*
 * Tests BillingViewModel together with the BillingSystem and SettingsStore that the app component
 * provides, under Robolectric, where the billing client never connects. Each test builds the view
 * model with start(), which uses the component's factory on a ViewModelStore the test owns and
 * then drains the main looper. The same component returns the billing system, so a test can feed
 * it purchase results directly. Purchases are seeded through SettingsStore on the shared
 * preferences file before start. Clearing the store after each test ends the view model's life.
 */
package presentation.viewmodel

import android.content.Context
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.test.core.app.ApplicationProvider
import billing.system.BillingSystem
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import com.algorithm.App
import org.robolectric.Shadows.shadowOf
import settings.SettingsStore

// The billing objects as the app's AppComponent joins them around the served Play Billing library.
// No store runs under Robolectric, so the library cannot connect.
@RunWith(RobolectricTestRunner::class)
class BillingViewModelTest {
    /**
     * The Robolectric application cast to App; its component supplies the view model factory and
     * every provider used below.
     */
    private val app: App = ApplicationProvider.getApplicationContext()
    /**
     * The preferences file the tests seed through SettingsStore, written before start() so the new
     * view model reads the seeded state.
     */
    private val preferences = app.getSharedPreferences("hearmoon_preferences", Context.MODE_PRIVATE)
    /**
     * Owned by the test rather than an activity, so the view model lives until release() clears
     * it.
     */
    private val viewModelStore = ViewModelStore()

    /**
     * Returns the view model with the billing system cast to its concrete type, which exposes
     * onPurchasesUpdated for tests to call as the billing library would.
     */
    private fun start(): Pair<BillingViewModel, BillingSystem> {
        val viewModel = ViewModelProvider.create(viewModelStore, app.component.createFactory())[BillingViewModel::class.java]
        // Runs the work that creating the view model posted to the main looper, so assertions see
        // the state after the failed connection.
        shadowOf(Looper.getMainLooper()).idle()
        return viewModel to app.component.billingSystemProvider.get() as BillingSystem
    }

    // Details as the store would answer them; the library builds ProductDetails only from its JSON.
    private fun storeDetails(productId: String, price: String): ProductDetails =
        ProductDetails::class.java.getDeclaredConstructor(String::class.java).apply { isAccessible = true }
            .newInstance(
                """{"productId":"$productId","type":"subs","title":"Premium","name":"Premium","description":"",
                "subscriptionOfferDetails":[{"basePlanId":"base","offerIdToken":"offer-$productId","offerTags":[],
                "pricingPhases":[{"priceAmountMicros":1990000,"priceCurrencyCode":"EUR","formattedPrice":"$price",
                "billingPeriod":"P1W","recurrenceMode":1,"billingCycleCount":0}]}]}"""
            )

    private fun purchaseJson(acknowledged: Boolean) = """{"orderId":"GPA.0000-0000","packageName":"com.media.hearmoon",
        "productId":"premium_hearmoon_weekly","purchaseTime":1,"purchaseState":0,"purchaseToken":"token-1",
        "acknowledged":$acknowledged,"autoRenewing":true}"""

    // Clearing the store runs onCleared, which releases the billing connection.
    @After
    fun release() = viewModelStore.clear()

    /**
     * assertNotEquals(true, …) lets isPremium be either null or false: without a store, nothing
     * has to decide it.
     */
    @Test
    fun connectingWithoutStoreAnswersUnpaidAndShowsNoPrices() {
        val (viewModel, _) = start()

        assertFalse(viewModel.isPurchased())
        assertNull(viewModel.skuDetails.value)
        assertNotEquals(true, viewModel.isPremium.value)
    }

    /**
     * purchase answers false here, and idling afterwards shows that no later callback changes the
     * purchase state.
     */
    @Test
    fun buyTapWithoutStoreLaunchesNothingAndStaysUnpaid() {
        val (viewModel, _) = start()
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()

        assertFalse(viewModel.purchase(activity, "premium_hearmoon_weekly"))
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(viewModel.isPurchased())
        assertNotEquals(true, viewModel.isPremium.value)
    }

    @Test
    fun storePricesArePublishedAndBuyTapLaunchesTheFlowOnTheClient() {
        val (viewModel, _) = start()
        val store = app.component.settingsStoreProvider.get() as SettingsStore
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()

        // Details written to the settings store appear in skuDetails straight away, keyed by
        // product id, with the formatted price taken from the JSON.
        store.setProductDetails(listOf(storeDetails("premium_hearmoon_weekly", "€1.99")))
        assertEquals("€1.99", viewModel.skuDetails.value?.get("premium_hearmoon_weekly")?.price)

        // The flow is handed to the billing client, which has no store to show it: nothing is paid.
        assertTrue(viewModel.purchase(activity, "premium_hearmoon_weekly"))
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(viewModel.isPurchased())
        assertNotEquals(true, viewModel.isPremium.value)
    }

    /**
     * The acknowledged purchase is stored before the view model exists. After the failing
     * active-subscription query, isPurchased still answers true, so a query error leaves it in
     * place.
     */
    @Test
    fun failedStoreQueryKeepsTheStoredPurchase() {
        SettingsStore(preferences).acknowledge("premium_hearmoon_weekly", true)
        val (viewModel, _) = start()
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()

        // The tap first asks the store for active subscriptions; with no store that query fails.
        viewModel.purchase(activity, "premium_hearmoon_weekly")
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(viewModel.isPurchased())
    }

    @Test
    fun acknowledgedPurchaseResultIsStoredAndTurnsPremiumOn() {
        val (viewModel, billingSystem) = start()
        val ok = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build()

        // One purchase, built from the JSON with acknowledged set to true, passed with an OK
        // result.
        billingSystem.onPurchasesUpdated(ok, mutableListOf(Purchase(purchaseJson(acknowledged = true), "")))

        // Waits for the first non-null isPremium value, failing after 5000 ms, rather than reading
        // it once.
        assertEquals(true, runBlocking { withTimeout(5000) { viewModel.isPremium.first { it != null } } })
        assertTrue(viewModel.isPurchased())
    }

    @Test
    fun cancelledPurchaseTurnsPremiumOffAndStoresNothing() {
        val (viewModel, billingSystem) = start()
        val cancelled = BillingResult.newBuilder()
            .setResponseCode(BillingClient.BillingResponseCode.USER_CANCELED).build()

        // A cancel arrives with a null purchase list; isPremium is read at once, so it must
        // already be false when the call returns.
        billingSystem.onPurchasesUpdated(cancelled, null)

        assertEquals(false, viewModel.isPremium.value)
        assertFalse(viewModel.isPurchased())
    }
}
