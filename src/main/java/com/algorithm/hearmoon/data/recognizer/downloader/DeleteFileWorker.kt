/*
 * Deletes the file named by the "filePath" input and succeeds only if the key is present, the file
 * exists and File.delete returns true.
 */
package com.algorithm.hearmoon.data.recognizer.downloader

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import java.io.File

class DeleteFileWorker(
    context: Context, workerParams: WorkerParameters
) : Worker(context, workerParams) {

    override fun doWork(): Result {
        val filePath = inputData.getString("filePath") ?: return Result.failure()
        val file = File(filePath)

        return if (file.exists() && file.delete()) {
            Result.success()
        } else {
            Result.failure()
        }
    }
}
