/*
 * Tests RecordStorage on top of RecordsMetaDaoImpl. Rows inserted through one DAO instance are
 * listed by a storage built on a new instance, so each test sets up state through separate DAO
 * objects. The storage fills observeRecords() in the background, so loaded() polls until the
 * expected count appears. A save goes through saveRecord with a callback that puts its outcome on
 * a queue, and the test waits on that queue. validate is a static check on a record's uid and
 * folder.
 */
package app.storage

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import app.repository.RecordRepository
import com.algorithm.hearmoon.domain.recorder.model.MicRecord
import java.io.File
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import records.RecordsMetaDaoImpl

/**
 * Robolectric supplies the Application context and a file system, so the records folder and the
 * cache dir are real directories during the test.
 */
@RunWith(RobolectricTestRunner::class)
class RecordStorageTest {
    private val context: Application = ApplicationProvider.getApplicationContext()

    /**
     * Writes 100 zero bytes to "<title>.aac" in the records folder and builds a matching MicRecord
     * with uid "uid-<title>". The file exists on disk, so deleting it can be checked and validate
     * finds it inside the records folder.
     */
    private fun savedRecord(title: String, date: Long): MicRecord {
        val file = File(RecordStorage.RecordFolder.recordFolderPath(), "$title.aac")
        file.writeBytes(ByteArray(100))
        return MicRecord(title, 1000, date, "uid-$title", file.name, file.absolutePath, byteArrayOf(1, 2))
    }

    /**
     * Polls every 10 ms for up to 5 s until the list has count entries. On timeout it still
     * returns the current list, so the caller's assertion fails with the actual contents instead
     * of hanging.
     */
    private fun loaded(storage: RecordStorage, count: Int): List<MicRecord> {
        val deadline = System.currentTimeMillis() + 5000
        while (storage.observeRecords().value.size != count && System.currentTimeMillis() < deadline) Thread.sleep(10)
        return storage.observeRecords().value
    }

    @Test
    fun listsTheStoredRecordsByDateAndASavedOneJoinsAtTheEnd() {
        val dao = RecordsMetaDaoImpl()
        dao.insert(savedRecord("Monday", 1_000_000))
        dao.insert(savedRecord("Tuesday", 2_000_000))
        // A new DAO instance, so the listing can only come from stored rows and not from the
        // object the rows were inserted through.
        val storage = RecordStorage(RecordsMetaDaoImpl())
        // Listed by date: Monday (1_000_000) comes before Tuesday (2_000_000).
        assertEquals(listOf("Monday", "Tuesday"), loaded(storage, 2).map { it.title })

        // A finished recording: the engine's file at the temp path, named by the user.
        File(storage.tempFilePath()).writeBytes(ByteArray(100))
        val results = LinkedBlockingQueue<String>()
        // Only title, length and the temp path are given; uid, date and the final file are left to
        // saveRecord.
        storage.saveRecord(MicRecord(title = "Today", length = 1000, path = storage.tempFilePath()), object : RecordRepository.Callback {
            override fun onSuccess() { results.add("stored") }
            override fun onFailure() { results.add("failed") }
        })
        // poll returns null after 5 s without a callback, which fails this equality just as
        // "failed" would.
        assertEquals("stored", results.poll(5, TimeUnit.SECONDS))
        assertEquals(listOf("Monday", "Tuesday", "Today"), storage.observeRecords().value.map { it.title })
        // A further DAO instance sees three rows, so the save reached storage and not only the
        // in-memory list.
        assertEquals(3, RecordsMetaDaoImpl().getAll().size)
    }

    @Test
    fun aSecondRecordWithTheSameTitleKeepsTheFirstOnesAudio() {
        val storage = RecordStorage(RecordsMetaDaoImpl())
        // Waits for the initial load to report zero records before the first save.
        loaded(storage, 0)
        for (content in 1..2) {
            // The first round fills the temp file with byte 1 and the second with byte 2, so the
            // first byte tells which recording a stored file holds.
            File(storage.tempFilePath()).writeBytes(ByteArray(100) { content.toByte() })
            val results = LinkedBlockingQueue<String>()
            storage.saveRecord(MicRecord(title = "Today", length = 1000, path = storage.tempFilePath()), object : RecordRepository.Callback {
                override fun onSuccess() { results.add("stored") }
                override fun onFailure() { results.add("failed") }
            })
            assertEquals("stored", results.poll(5, TimeUnit.SECONDS))
        }
        val records = storage.observeRecords().value
        assertEquals(listOf("Today", "Today"), records.map { it.title })
        // Each record keeps its own file and audio.
        assertEquals(listOf(1, 2), records.map { File(it.path).readBytes()[0].toInt() }.sorted())
    }

    @Test
    fun deletingRemovesTheFileAndTheRow() {
        val record = savedRecord("Monday", 1_000_000)
        RecordsMetaDaoImpl().insert(record)
        val storage = RecordStorage(RecordsMetaDaoImpl())
        val listed = loaded(storage, 1).single()

        // delete returns true, and then the list, the file and the stored row are all checked for
        // removal.
        assertTrue(storage.delete(listed))
        assertEquals(emptyList<MicRecord>(), storage.observeRecords().value)
        assertFalse(File(record.path).exists())
        assertEquals(emptyList<MicRecord>(), RecordsMetaDaoImpl().getAll())
    }

    @Test
    fun aRecordMustHaveAUidAndLieInTheRecordsFolder() {
        val record = savedRecord("Monday", 1_000_000)
        RecordStorage.validate(record)
        // An empty uid is rejected with this exact message.
        val noUid = assertThrows(IllegalArgumentException::class.java) { RecordStorage.validate(record.copy(uid = "")) }
        assertEquals("Record UID cannot be empty", noUid.message)
        // The same record moved to the cache dir lies outside the records folder, so validate
        // throws.
        val elsewhere = record.copy(path = File(context.cacheDir, "Monday.aac").absolutePath)
        assertThrows(IllegalArgumentException::class.java) { RecordStorage.validate(elsewhere) }
    }
}
