/*
 * Unpacks a downloaded model archive in the background and reports progress through one
 * notification. doWork reads the archive and destination paths, sets the "sp_model_is_unzipping"
 * flag, extracts with unzip, renames the extracted folder to the archive name without extension,
 * deletes the archive, clears the flag and marks the model unpacked on SpeechRecognizerController.
 * Any exception clears the flag, shows an error notification and fails the work. The constructor
 * takes extra arguments beyond Context and WorkerParameters, so WorkManager's default reflective
 * factory cannot create it; a custom WorkerFactory such as the one App installs has to supply
 * them.
 */
package com.algorithm.hearmoon.data.recognizer.downloader

import android.content.Context
import android.content.SharedPreferences
import android.app.NotificationManager
import androidx.core.app.NotificationCompat
import androidx.core.content.edit
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.media.hearmoon.R
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.zip.ZipInputStream
import speech.SpeechRecognizerController

class UnzipWorker(
    val context: Context,
    workerParams: WorkerParameters,
    val sharedPreferences: SharedPreferences,
    val appRecognizer: SpeechRecognizerController
) : Worker(context, workerParams) {

    val notificationManager =
        context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    override fun doWork(): Result {
        val zipFilePath = inputData.getString("zipFilePath") ?: return Result.failure()
        val destDirectory = inputData.getString("destDirectory") ?: return Result.failure()

        // The flag is true for the whole extraction; both the success and the catch paths set it
        // back to false.
        sharedPreferences.edit { putBoolean("sp_model_is_unzipping", true) }

        val title = context.getString(R.string.unpacking_started)
        val text = context.getString(R.string.file_unpacking)
        showNotification(title, text)

        return try {
            val extractedFolder = unzip(zipFilePath, destDirectory)

            // For example "/models/model.zip" gives the target folder "/models/model".
            val desiredFolderName = File(zipFilePath).nameWithoutExtension
            val desiredFolder = File(destDirectory, desiredFolderName)

            if (extractedFolder.exists() && extractedFolder.isDirectory) {
                // renameTo reports failure by returning false rather than throwing, and the result
                // is not checked, so in that case the folder keeps the name it had inside the
                // archive.
                extractedFolder.renameTo(desiredFolder)
            }

            val zipFile = File(zipFilePath)
            if (zipFile.exists()) {
                // The archive is deleted only after extraction succeeded; if unzip throws, it
                // stays on disk.
                zipFile.delete()
            }

            sharedPreferences.edit { putBoolean("sp_model_is_unzipping", false) }
            appRecognizer.setModelUnpacked(true)

            val completeTitle = context.getString(R.string.unpacking_completed)
            val completeText = context.getString(R.string.file_unpacked)
            showNotification(completeTitle, completeText)

            Result.success()
        } catch (e: Exception) {
            sharedPreferences.edit { putBoolean("sp_model_is_unzipping", false) }

            val errorTitle = context.getString(R.string.unpacking_error)
            val errorText = context.getString(R.string.failed_to_unpack)
            showNotification(errorTitle, errorText)

            Result.failure()
        }
    }

    fun showNotification(title: String, text: String) {
        val notification =
            NotificationCompat.Builder(applicationContext, "hearmoon_notification_id")
                .setContentTitle(title)
                .setContentText(text).setSmallIcon(R.drawable.small_notification_icon)
                .setPriority(-1).build()

        // The fixed id 1 makes each call replace the previous notification, so the start, finish
        // and error messages share one slot.
        notificationManager.notify(1, notification)
    }

    companion object {

        // Extracts the archive into destDirectory and returns the top-level extracted folder
        @Throws(IOException::class)
        fun unzip(zipFilePath: String, destDirectory: String): File {
            val destDir = File(destDirectory)
            if (!destDir.exists()) {
                destDir.mkdirs()
            }

            // Set from the first entry only and returned as the folder that doWork renames.
            var firstExtracted: File? = null

            // Entry data is copied in 1024-byte chunks through this shared buffer.
            val buffer = ByteArray(1024)
            ZipInputStream(FileInputStream(zipFilePath)).use { zipInputStream ->
                var zipEntry = zipInputStream.nextEntry
                while (zipEntry != null) {
                    val newFile = File(destDir, zipEntry.name)

                    // Canonical paths resolve ".." and symbolic links, so an entry named "../x"
                    // falls outside destDir and is rejected. The appended separator stops a
                    // sibling such as "/data/models2" from passing as a prefix match of
                    // "/data/models".
                    val destDirPath = destDir.canonicalPath
                    val destFilePath = newFile.canonicalPath

                    if (!destFilePath.startsWith("$destDirPath${File.separator}")) {
                        throw IOException("Entry is outside of the target dir: ${zipEntry.name}")
                    }

                    if (firstExtracted == null) {
                        // If the first entry is "model/", this is dest/model; if it is the file
                        // "model/conf/a.txt", it is dest/model/conf; if it is "a.txt", it is
                        // destDir itself.
                        firstExtracted = if (zipEntry.isDirectory) newFile else newFile.parentFile
                    }

                    if (zipEntry.isDirectory) {
                        newFile.mkdirs()
                    } else {
                        val parent = newFile.parentFile
                        // Parent folders are created on demand, because archives need not contain
                        // separate directory entries.
                        if (parent != null && !parent.isDirectory) {
                            if (!parent.mkdirs()) {
                                throw IOException("Не удалось создать директорию $parent")
                            }
                        }
                        FileOutputStream(newFile).use { fos ->
                            var len: Int
                            // read returns -1 at the end of the current entry, which ends the copy
                            // for that file.
                            while (zipInputStream.read(buffer).also { len = it } > 0) {
                                fos.write(buffer, 0, len)
                            }
                        }
                    }
                    zipEntry = zipInputStream.nextEntry
                }
                zipInputStream.closeEntry()
            }

            // An archive with no entries returns destDir itself.
            return firstExtracted ?: destDir
        }
    }
}
