package payments

import android.app.Activity
import kotlinx.coroutines.flow.StateFlow

/**
 * The connection to the store: connect once, buy a product, release on clear. [isPremium] is null
 * until a purchase result arrives, then true after a successful purchase and false after a failed
 * or cancelled one.
 */
interface BillingController {

    fun connect()

    fun isPremium(): StateFlow<Boolean?>

    /** Starts the store's purchase flow; false when no details (no offer) are known for [productId]. */
    fun purchase(activity: Activity, productId: String?): Boolean

    fun release()
}
