package app.speech

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Base of the app's broadcast receivers, where a dependency-injection base would inject their fields.
 * DownloadReceiver has none, so there is nothing to do here.
 */
abstract class BaseReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {}
}
