package app.settings.listeners

import android.Manifest
import android.content.Context
import androidx.navigation.NavController
import app.hearing.AppUtils
import navigation.Screen
import presentation.viewmodel.BillingViewModel

/**
 * Opens LorranorActivity whatever frequency is stored, unlike the toggle handler, but only for
 * purchasers.
 */
class LorranorPermissionAction(
    private val billingViewModel: BillingViewModel,
    private val context: Context,
    private val navController: NavController,
    private val onPermissionDenied: () -> Unit
) : () -> Unit {
    override fun invoke() {
        if (billingViewModel.isPurchased()) {
            // Leads to LorranorActivity only when record audio is already granted.
            AppUtils.runIfPermissionGranted(
                context = context,
                permission = Manifest.permission.RECORD_AUDIO,
                onPermissionDenied = PermissionActionForwarder(onPermissionDenied),
                onPermissionGranted = StartLorranorActivityOnGranted(context)
            )
        } else {
            navController.navigate(Screen.Premium.route)
        }
    }
}
