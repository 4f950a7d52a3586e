/*
 * Reuses one compiled SQL statement across calls: acquire claims the shared, lazily compiled
 * statement through a compare-and-set on inUse, and a caller that finds it taken gets a freshly
 * compiled one instead. Each acquired statement should go back through release.
 */
package app.database

import java.util.concurrent.atomic.AtomicBoolean
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteStatement

abstract class SharedStatement(val database: RoomDatabase) {

    val inUse = AtomicBoolean(false)
    val lazyStatement = lazy { createStatement() }

    abstract fun createSql(): String

    fun acquire(): SupportSQLiteStatement {
        database.assertNotMainThread()
        val use = inUse.compareAndSet(false, true)
        return if (use) {
            lazyStatement.value
        } else {
            createStatement()
        }
    }

    fun release(statement: SupportSQLiteStatement) {
        // Only the shared statement clears inUse; a freshly compiled one changes nothing here.
        if (statement === lazyStatement.value) {
            inUse.set(false)
        }
    }

    fun createStatement(): SupportSQLiteStatement {
        val sql = createSql()
        database.assertNotMainThread()
        database.assertNotSuspendingTransaction()
        return database.openHelper.writableDatabase.compileStatement(sql)
    }
}
