/*
 * Runs one insert on a shared statement: acquire it, let the subclass bind the value, execute, and
 * always release in finally, even on failure.
 */
package app.database

import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteStatement

abstract class StatementExecutor(database: RoomDatabase) : SharedStatement(database) {
    abstract fun bind(statement: SupportSQLiteStatement, value: Any?)
    fun execute(value: Any?) {
        val statement = acquire()
        try {
            bind(statement, value)
            statement.executeInsert()
        } finally {
            release(statement)
        }
    }
}
