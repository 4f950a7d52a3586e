/*
 * Saves one recorded clip off the main thread. A record whose path still points at a temporary
 * recording gets a title, a unique file name and a timestamp, and its file is moved into the
 * record folder. The record is then validated and inserted. The recordsDao insert, the in-memory
 * list and the flow update all happen under a lock on storage. The callback gets onSuccess only
 * after all three, and onFailure on a validation error or a rejected insert.
 */
package app.database

import android.util.Log
import com.algorithm.hearmoon.domain.recorder.model.MicRecord
import app.storage.RecordStorage
import app.sort.RecordComparator
import app.repository.RecordRepository
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.UUID

/**
 * kind picks the action, and only kind 1 has a branch, so any other value makes run return without
 * doing anything.
 */
internal class ActionRunnable(
    @JvmField val record: Any?,
    @JvmField val storage: Any?,
    @JvmField val callback: Any?,
    private val kind: Int,
) : Runnable {
    override fun run() {
        when (kind) {
            1 -> {
                (record as MicRecord)
                (storage as RecordStorage)
                (callback as RecordRepository.Callback)
                // Only records whose path contains temp_record are moved; any other record goes
                // straight to validation with its path unchanged.
                if (record.path.contains("temp_record")) {
                    val inputUri = record.path
                    val date = System.currentTimeMillis()
                    // An empty title becomes the save time in the form yyyy_MM_dd_HH:mm:ss,
                    // formatted with the default locale.
                    if (record.title.isEmpty()) {
                        val dFormat = SimpleDateFormat("yyyy_MM_dd", Locale.getDefault())
                        val hFormat = SimpleDateFormat("HH:mm:ss", Locale.getDefault())
                        record.title = "${dFormat.format(date)}_${hFormat.format(date)}"
                    }
                    record.uid = UUID.randomUUID().toString()
                    record.fileName = record.title + ".aac"
                    // Post-increment makes the suffixes start at 1: if Memo.aac exists, the next
                    // try is Memo (1).aac, then Memo (2).aac.
                    var number = 1
                    while (File(RecordStorage.RecordFolder.recordFolderPath(), record.fileName).exists()) {
                        record.fileName = record.title + " (" + number++ + ").aac"
                    }
                    // The file name comes from the title, so records with equal titles map to the
                    // same name; a name already taken is numbered above.
                    record.path = RecordStorage.RecordFolder.recordFolderPath() + "/" + record.fileName
                    record.date = date
                    val outputUri = record.path
                    // Copies in 1024-byte chunks, writing only the len bytes each read returned,
                    // and deletes the source file once the copy loop ends.
                    fun copyFile(inputPath: String, outputPath: String) {
                        FileInputStream(inputPath).use { fis ->
                            FileOutputStream(outputPath).use { fos ->
                                val buffer = ByteArray(1024)
                                var len: Int
                                while (fis.read(buffer).also { len = it } != -1) {
                                    fos.write(buffer, 0, len)
                                }
                                val inputFile = File(inputPath)
                                inputFile.delete()
                            }
                        }
                    }
                    // A failed copy is only logged under the FileUtils tag, and run still goes on
                    // to validate and insert the record with its new path.
                    val error: String? = try {
                        copyFile(inputUri, outputUri)
                        null
                    } catch (e: FileNotFoundException) {
                        e.message.orEmpty()
                    } catch (e: Exception) {
                        e.message.orEmpty()
                    }
                    error?.let { Log.d("FileUtils", it) }
                }
                try {
                    RecordStorage.validate(record)
                } catch (throwable: Exception) {
                    callback.onFailure()
                    return
                }
                // The in-memory list changes only after the recordsDao insert succeeds. It is then
                // re-sorted and published whole.
                synchronized(storage) {
                    if (storage.recordsDao.insert(record)) {
                        storage.records.add(record)
                        storage.records.sortWith(RecordComparator())
                        storage.recordsFlow.value = storage.records.toList()
                        callback.onSuccess()
                    } else {
                        callback.onFailure()
                    }
                }
            }
        }
    }
}
