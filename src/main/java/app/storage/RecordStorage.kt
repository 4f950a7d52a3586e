/*
 * Keeps the recordings in memory in step with recordsDao and publishes them to observers as a
 * StateFlow. A background thread loads the stored rows once at creation, and delete later changes
 * the list under the same object lock before publishing a fresh copy. Saves run on their own
 * thread through ActionRunnable. The companion and RecordFolder decide where record files live and
 * check them, using internal storage when external media is not mounted.
 */
package app.storage

import android.os.Environment
import java.util.Collections
import records.RecordsMetaDao
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.MutableStateFlow
import app.repository.RecordRepository
import app.sort.RecordComparator
import com.algorithm.App
import com.algorithm.hearmoon.domain.recorder.model.MicRecord
import app.database.ActionRunnable
import java.io.File
import java.io.IOException

class RecordStorage (
        val recordsDao: RecordsMetaDao
) : RecordRepository {

    /**
     * Each value is a copy made by toList, so later changes to records never alter a list that
     * collectors already received.
     */
    val recordsFlow = MutableStateFlow<List<MicRecord>>(emptyList())
    /**
     * The loading thread replaces this list wholesale and delete changes it in place, both while
     * holding this object's monitor.
     */
    var records: ArrayList<MicRecord> = ArrayList()

    init {
        // Loads the stored records in the background
        Thread {
            // Until this thread finishes, records and the flow stay empty.
            // Saves and deletes wait on the same lock, so none is lost when the list is replaced.
            synchronized(this@RecordStorage) {
                records = ArrayList(recordsDao.getAll())
                recordsFlow.value = records.toList()
            }
        }.start()
    }

    /**
     * Read-only view over recordsFlow, so callers cannot push values; a new collector gets the
     * current list first.
     */
    override fun observeRecords(): StateFlow<List<MicRecord>> =
            recordsFlow.asStateFlow()


    // ActionRunnable kind 1 moves the temp recording into the record folder, names and stores it.
    override fun saveRecord(record: MicRecord, callback: RecordRepository.Callback) =
        Thread(ActionRunnable(record, this, callback, 1)).start()


    /**
     * Uses the same monitor as the init thread, so a delete started during loading waits until the
     * stored list is in place.
     */
    @Synchronized
    override fun delete(record: MicRecord): Boolean {
        records.remove(record)
        // The list is sorted again with RecordComparator before the copy is published.
        Collections.sort(records, RecordComparator())
        recordsFlow.value = records.toList()
        // The result reflects only the recordsDao delete, not the in-memory removal.
        return recordsDao.delete(record)
    }

    /**
     * Space is read from the volume that holds the external music folder, and mkdir first makes
     * sure that folder exists. Because only 90% counts, freeSpace must be above about 58,254,223
     * bytes (52,428,800 / 0.9) for this to return true.
     */
    override fun hasEnoughSpace(): Boolean {
        val external = File(App.instance.getExternalFilesDir(Environment.DIRECTORY_MUSIC), "/records")
        external.mkdir()
        val availableSpace = external.freeSpace
        // Only 90% of the free space is counted
        return availableSpace * 0.9 > MIN_REQUIRED_SPACE
    }

    override fun tempFilePath(): String {
        // The temp file stays in internal storage, apart from the final record folder, and the
        // same fixed name is reused for every recording.
        val folder = File(App.instance.filesDir, "/records")
        folder.mkdir()
        val file = File(folder.absolutePath, "temp_record")
        if (!file.exists()) {
            try {
                file.createNewFile()
            } catch (e: IOException) {
            }
        }
        return file.absolutePath
    }

    object RecordFolder {
        @JvmStatic
        fun recordFolderPath(): String {
            val file: File
            if (Environment.MEDIA_MOUNTED != Environment.getExternalStorageState()) {
                file = File(App.instance.filesDir, "/records")
                file.mkdir()
            } else {
                file = File(App.instance.getExternalFilesDir(Environment.DIRECTORY_MUSIC), "/records")
                file.mkdir()
            }
            return file.absolutePath
        }
    }

    companion object {

        // 50 MB
        private const val MIN_REQUIRED_SPACE = 52428800L

        @JvmStatic
        fun validate(record: MicRecord) {
            require(record.title.length != 0) { "Record title is empty" }
            require(record.length != 0L) { "Record cannot be 0 length" }
            require(record.fileName.length != 0) { "Record file name cannot be empty" }
            require(record.uid.length != 0) { "Record UID cannot be empty" }
            require(record.path.length != 0) { "Record path to save cannot be empty" }
            // The folder prefix is computed when validate is called, so a change in mount state
            // changes which paths pass.
            require(record.path.startsWith(RecordFolder.recordFolderPath())) {
                "Record folder should be " + RecordFolder.recordFolderPath()
            }
        }
    }
}
