package app.database

import android.database.sqlite.SQLiteProgram
import y1.d_2

// Kind 0 collects the bound values in a list; any other kind binds them on a framework program.
internal open class StatementBinder(delegate: SQLiteProgram) : d_2 {
    /**
     * With kind fixed at 1, every call goes to the SQLiteProgram delegate.
     */
    private val kind: Int = 1
    private val delegate: Any = delegate

    /**
     * Blob and double binders take the value first. The others take the index first.
     */
    override fun y(value: ByteArray, index: Int) {
        when (kind) {
            0 -> storeValue(index, value)
            else -> (delegate as android.database.sqlite.SQLiteProgram).bindBlob(index, value)
        }
    }

    override fun f(index: Int, value: String) {
        when (kind) {
            0 -> storeValue(index, value)
            else -> (delegate as android.database.sqlite.SQLiteProgram).bindString(index, value)
        }
    }

    override fun q(index: Int, value: Long) {
        when (kind) {
            0 -> storeValue(index, value)
            else -> (delegate as android.database.sqlite.SQLiteProgram).bindLong(index, value)
        }
    }

    override fun F(index: Int) {
        when (kind) {
            0 -> storeValue(index, null)
            else -> (delegate as android.database.sqlite.SQLiteProgram).bindNull(index)
        }
    }

    fun bindDouble(value: Double, index: Int) {
        when (kind) {
            0 -> storeValue(index, value)
            else -> (delegate as android.database.sqlite.SQLiteProgram).bindDouble(index, value)
        }
    }

    /**
     * Only the framework program needs closing. The list form holds nothing to release.
     */
    override fun close() {
        when (kind) {
            0 -> Unit
            else -> (delegate as android.database.sqlite.SQLiteProgram).close()
        }
    }

    /**
     * The index is 1-based, as in SQLite. For example, index 3 on an empty list adds three nulls
     * and then sets position 2.
     */
    fun storeValue(index: Int, value: Any?) {
        @Suppress("UNCHECKED_CAST")
        val values = delegate as MutableList<Any?>
        val position = index - 1
        // Pads the list with nulls so that the 1-based index fits.
        if (position >= values.size) {
            for (i in values.size..position) {
                values.add(null)
            }
        }
        values[position] = value
    }
}
