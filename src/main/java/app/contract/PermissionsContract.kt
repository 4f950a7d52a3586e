/*
 * Describes a runtime permission request: createIntent packs the permission names into a
 * request-permissions Intent, getSynchronousResult answers at once when nothing is asked or every
 * permission is already held, and parseResult turns the returned arrays into a map from name to
 * granted.
 */
package app.contract

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import app.contract.ResultContract.SyncResult
import androidx.activity.ComponentActivity

class PermissionsContract : ResultContract<Array<String>, Map<String, Boolean>>() {

    override fun createIntent(context: ComponentActivity, input: Array<String>): Intent {
        return Intent("androidx.activity.result.contract.action.REQUEST_PERMISSIONS")
            .putExtra("androidx.activity.result.contract.extra.PERMISSIONS", input)
    }

    override fun getSynchronousResult(context: ComponentActivity, input: Array<String>): SyncResult<Map<String, Boolean>>? {
        // An empty request gives an empty map without launching anything.
        if (input.isEmpty()) {
            return SyncResult(emptyMap())
        }
        val allGranted = input.all { permission ->
            ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
        }
        if (allGranted) {
            val map = input.associateWith { true }
            return SyncResult(map)
        }
        // Null means at least one permission is missing, so the request must be launched.
        return null
    }

    override fun parseResult(intent: Intent?, resultCode: Int): Map<String, Boolean> {
        // A cancelled request or missing data yields an empty map rather than denials.
        if (resultCode != Activity.RESULT_OK || intent == null) {
            return emptyMap()
        }
        val permissions = intent.getStringArrayExtra("androidx.activity.result.contract.extra.PERMISSIONS")
        val grantResults = intent.getIntArrayExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS")
        if (grantResults == null || permissions == null) {
            return emptyMap()
        }
        val granted = grantResults.map { it == PackageManager.PERMISSION_GRANTED }
        // Names and results are paired by position, stopping at the shorter array: names A and B
        // with results 0 and -1 give A to true and B to false.
        return permissions.filterNotNull().zip(granted).toMap()
    }
}
