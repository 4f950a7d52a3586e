/*
 * Handles DownloadManager completion broadcasts for the model download whose id and file name were
 * saved in "hearmoon_preferences". It looks up the download's status and passes the follow-up work
 * to WorkManager. On success an UnzipWorker unpacks the archive in the model directory; on failure
 * the saved id is removed and a DeleteFileWorker removes the model file. Other broadcasts and
 * downloads are ignored.
 */
package com.algorithm.hearmoon.data.recognizer.downloader

import android.content.Context
import android.content.Intent
import androidx.core.content.edit
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.workDataOf
import app.speech.BaseReceiver
import app.hearing.AppUtils
import java.io.File

class DownloadReceiver : BaseReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        super.onReceive(context, intent)

        if (android.app.DownloadManager.ACTION_DOWNLOAD_COMPLETE == intent?.action && context != null) {
            // -1 is returned when the extra is absent and is treated as no download.
            val downloadId = intent.getLongExtra(android.app.DownloadManager.EXTRA_DOWNLOAD_ID, -1L)

            val sharedPrefs =
                context.getSharedPreferences("hearmoon_preferences", Context.MODE_PRIVATE)
            val expectedDownloadId = sharedPrefs.getLong("sp_downloading_model_id", -1L)
            val modelName = sharedPrefs.getString("sp_downloading_model", null)

            // Ignores downloads this app did not record, e.g. a broadcast for id 42 while the
            // preference holds 17 returns here.
            if (downloadId == -1L || downloadId != expectedDownloadId || modelName == null) {
                return
            }

            val dm =
                context.getSystemService(Context.DOWNLOAD_SERVICE) as android.app.DownloadManager
            val query = android.app.DownloadManager.Query().setFilterById(downloadId)
            val cursor = dm.query(query)

            // An empty cursor, for example when the download entry no longer exists, enqueues
            // nothing but still reaches close below.
            if (cursor.moveToFirst()) {
                val columnIndex = cursor.getColumnIndex(android.app.DownloadManager.COLUMN_STATUS)
                if (columnIndex >= 0) {
                    val status = cursor.getInt(columnIndex)

                    // Statuses other than successful and failed, such as paused or running, match
                    // no branch and do nothing.
                    when (status) {
                        android.app.DownloadManager.STATUS_SUCCESSFUL -> {
                            val appDir = AppUtils.getModelDir(context)
                            val zipFile = File(appDir, modelName)

                            if (zipFile.exists()) {
                                // destDirectory is the archive's own folder, so the contents are
                                // extracted next to the zip inside the model directory.
                                val zipData = workDataOf(
                                    "zipFilePath" to zipFile.absolutePath,
                                    "destDirectory" to (zipFile.parentFile?.absolutePath)
                                )

                                val unzipRequest =
                                    OneTimeWorkRequest.Builder(UnzipWorker::class.java)
                                        .setInputData(zipData).build()

                                WorkManager.getInstance(context).enqueue(unzipRequest)
                            }
                        }

                        android.app.DownloadManager.STATUS_FAILED -> {
                            // Only this branch removes the saved id.
                            sharedPrefs.edit { remove("sp_downloading_model_id") }

                            val appDir = AppUtils.getModelDir(context)
                            val file = File(appDir, modelName)

                            val fileData = workDataOf("filePath" to file.absolutePath)

                            val failedRequest =
                                OneTimeWorkRequest.Builder(DeleteFileWorker::class.java)
                                    .setInputData(fileData).build()

                            WorkManager.getInstance(context).enqueue(failedRequest)
                        }
                    }
                }
            }
            // Reached on every path after the query, whether or not a worker was enqueued.
            cursor.close()
        }
    }
}
