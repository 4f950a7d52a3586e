package app.storage

import android.os.Environment
import app.collections.EmptyListHolder
import app.collections.ListUtils
import app.data.RecordDao
import app.flow.ReadOnlyStateFlow
import app.flowutil.asReadOnly
import app.flowutil.createStateFlow
import app.repository.RecordRepository
import app.sort.RecordComparator
import app.text.StringUtils
import com.algorithm.App
import com.algorithm.hearmoon.domain.recorder.model.MicRecord
import recorder.RecordCallback
import java.io.File
import java.io.IOException

class RecordStorage (
        val repository: RecordDao
) : RecordRepository {

    val recordsFlow = createStateFlow<List<MicRecord>>(EmptyListHolder.EMPTY)
    var records: ArrayList<MicRecord> = ArrayList()

    init {
        // Loads the stored records in the background
        Thread {
            // Until this thread finishes, records and the flow stay empty.
            records = ArrayList(repository.getAll())
            recordsFlow.value = records
        }.start()
    }

    override fun observeRecords(): ReadOnlyStateFlow<List<MicRecord>> =
            asReadOnly(recordsFlow)


    override fun saveRecord(record: MicRecord, callback: RecordCallback) = Thread {

        // A failed check throws here, so the record is not added, not stored and not reported
        // through the callback.
        validate(record)
        records.add(record)

        ListUtils.sort(records, RecordComparator())
        recordsFlow.value = records

        repository.insert(record)
        callback.onSaved()

    }.start()


    override fun delete(record: MicRecord): Boolean {
        records.remove(record)
        ListUtils.sort(records, RecordComparator())
        recordsFlow.value = records
        // The result reflects only the repository delete, not the in-memory removal.
        return repository.delete(record)
    }

    override fun hasEnoughSpace(): Boolean {
        val external = File(App.instance.getExternalFilesDir(Environment.DIRECTORY_MUSIC), "/records")
        external.mkdir()
        // Returns true only above about 58,254,222 free bytes (52,428,800 / 0.9).
        val availableSpace = external.freeSpace
        // Only 90% of the free space is counted
        return availableSpace * 0.9 > MIN_REQUIRED_SPACE
    }

    override fun tempFilePath(): String {
        val folder = File(App.instance.filesDir, "/records")
        folder.mkdir()
        val file = File(folder.absolutePath, "temp_record")
        if (!file.exists()) {
            try {
                // A failed creation is ignored, and the path is returned either way.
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
            // Falls back to internal app storage when external storage is not mounted.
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
            // The expected folder is worked out at call time, so a path under the external folder
            // fails once storage is unmounted.
            require(StringUtils.startsWith(record.path, RecordFolder.recordFolderPath())) {
                "Record folder should be " + RecordFolder.recordFolderPath()
            }
        }
    }
}
