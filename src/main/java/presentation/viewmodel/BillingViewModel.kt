/*
 * Exposes billing status and purchases to the UI by delegating to the controller and repository;
 * the controller connects at construction and is released in onCleared, while isPremium and
 * skuDetails are read once.
 */
package presentation.viewmodel

import android.app.Activity
import androidx.lifecycle.ViewModel
import payments.BillingController
import purchases.BillingRepository

class BillingViewModel(
    private val billingRepository: BillingRepository,
    private val billingSystem: BillingController
) : ViewModel() {

    val isPremium = billingSystem.isPremium()
    val skuDetails = billingRepository.productDetails()

    init {
        billingSystem.connect()
    }

    fun isPurchased(): Boolean {
        return billingRepository.isPurchased()
    }

    fun purchase(activity: Activity, productId: String?): Boolean {
        return billingSystem.purchase(activity, productId)
    }

    override fun onCleared() {
        billingSystem.release()
    }
}
