package records

import com.algorithm.App
import com.algorithm.hearmoon.domain.recorder.model.MicRecord
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

/**
 * Keeps the saved records' details as one serialized list of MicRecord in the app's files folder;
 * the audio files themselves live in the records folder. A record is known by its uid.
 */
class RecordsMetaDaoImpl : RecordsMetaDao {

    private val file: File
        get() = File(App.instance.filesDir, "records_meta")

    @Synchronized
    override fun getAll(): List<MicRecord> = read()

    @Synchronized
    override fun insert(record: MicRecord): Boolean {
        val records = read()
        records.add(record)
        return write(records)
    }

    @Synchronized
    override fun delete(record: MicRecord): Boolean {
        val records = read()
        if (!records.removeAll { it.uid == record.uid } || !write(records)) {
            return false
        }
        File(record.path).delete()
        return true
    }

    @Suppress("UNCHECKED_CAST")
    private fun read(): ArrayList<MicRecord> {
        if (!file.exists()) {
            return ArrayList()
        }
        return ObjectInputStream(FileInputStream(file)).use { it.readObject() as ArrayList<MicRecord> }
    }

    private fun write(records: ArrayList<MicRecord>): Boolean = try {
        ObjectOutputStream(FileOutputStream(file)).use { it.writeObject(records) }
        true
    } catch (e: IOException) {
        false
    }
}
