/*
 * Opens a share chooser with the app name as subject and a body that links to this package's store
 * page. If no activity handles the intent, a toast is shown.
 */
package app.settings.listeners

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.widget.Toast
import com.algorithm.App
import com.media.hearmoon.R
import androidx.core.content.ContextCompat

class ShareAppAction(val context: Context) : () -> Unit {
    override fun invoke() {
        val appName = context.getString(R.string.app_name)
        // Builds the store page URL by putting context.packageName in place of %s.
        val appPackageName = String.format("https://play.google.com/store/apps/details?id=%s", context.packageName)
        // The body is the localized promo text, then a newline, then the link.
        val shareBody = context.getString(R.string.check_out_app) + "\n" + appPackageName

        val sharingIntent = Intent(Intent.ACTION_SEND)
        sharingIntent.type = "text/email"
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, appName)
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody)

        try {
            // The app name serves as both the share subject and the chooser title.
            val chooser = Intent.createChooser(sharingIntent, appName)
            ContextCompat.startActivity(context, chooser, null)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(App.AppContextProvider.getContext(), App.AppContextProvider.getContext().getString(R.string.unable_to_open_app), Toast.LENGTH_LONG).show()
        }
    }
}
