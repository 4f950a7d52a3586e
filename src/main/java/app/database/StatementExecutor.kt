package app.database

import androidx.room.RoomDatabase as SqlDatabase
import androidx.sqlite.db.SupportSQLiteStatement as f_2

abstract class StatementExecutor(database: SqlDatabase) : SharedStatement(database) {
    abstract fun bind(statement: f_2, value: Any?)
    fun execute(value: Any?) {
        val statement = acquire()
        // Release sits in finally, so the statement is returned even when bind or execution
        // throws.
        try {
            bind(statement, value)
            statement.executeInsert()
        } finally {
            release(statement)
        }
    }
}
