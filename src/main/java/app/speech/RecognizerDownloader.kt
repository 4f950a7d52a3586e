package app.speech

import android.app.DownloadManager
import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import androidx.core.content.edit
import app.hearing.AppUtils

/**
 * Downloads a language model's archive with the system DownloadManager into the model directory as
 * "<name>.zip". The download's id and file name are kept in the preferences, where DownloadReceiver
 * finds them when the download completes and has the archive unpacked.
 */
class RecognizerDownloader(
    private val context: Context,
    private val sharedPreferences: SharedPreferences
) {

    /** A name with no URL in AppUtils.modelUrls downloads nothing. */
    fun download(modelName: String) {
        val url = AppUtils.modelUrls[modelName] ?: return
        val fileName = "$modelName.zip"
        // The same file as File(AppUtils.getModelDir(context), fileName), where DownloadReceiver looks.
        val request = DownloadManager.Request(Uri.parse(url))
            .setDestinationInExternalFilesDir(context, null, "model/$fileName")
        val dm = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val id = dm.enqueue(request)
        sharedPreferences.edit {
            putLong("sp_downloading_model_id", id)
            putString("sp_downloading_model", fileName)
        }
    }
}
