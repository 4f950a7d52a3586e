/*
 * Implements ProfileDao by hand on a RoomDatabase. Writes go through an insert-or-replace adapter
 * and a delete-by-id adapter, each inside its own transaction run by CoroutinesRoom.execute. Reads
 * send raw SQL through one query helper that turns each cursor row into a Profile. observeAll
 * returns a Flow that runs the same newest-first query again whenever Room reports a change to the
 * Profile table.
 */
package app.profile2

import android.database.Cursor
import androidx.room.CoroutinesRoom
import androidx.room.EntityDeletionOrUpdateAdapter
import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.sqlite.db.SimpleSQLiteQuery
import androidx.sqlite.db.SupportSQLiteStatement
import app.model.Profile
import app.util.DoubleArrays
import java.util.concurrent.Callable
import kotlinx.coroutines.flow.Flow

/**
 * The DAO that Room's annotation processor would generate for [ProfileDao] (no processor runs in this
 * build). The ear values are stored as text through [DoubleArrays], the tested ears by enum name.
 */
class ProfileDaoImpl(private val db: RoomDatabase) : ProfileDao {
    private val insertion = object : EntityInsertionAdapter<Profile>(db) {
        // nullif(?, 0) turns id 0 into NULL, so an unsaved profile is inserted as a new row. Any
        // other id replaces the row holding that id, through OR REPLACE.
        override fun createQuery() =
            "INSERT OR REPLACE INTO `Profile` (`left`,`right`,`testedEars`,`name`,`imageId`,`id`,`uuid`,`dateCreate`,`deviceType`) VALUES (?,?,?,?,?,nullif(?, 0),?,?,?)"

        // The indexes follow the column list in the query: 1 left, 2 right, 3 testedEars, 4 name,
        // 5 imageId, 6 id, 7 uuid, 8 dateCreate, 9 deviceType. Reordering either side puts values
        // into the wrong columns.
        override fun bind(statement: SupportSQLiteStatement, entity: Profile) {
            bindText(statement, 1, DoubleArrays.join(entity.dbsLeft))
            bindText(statement, 2, DoubleArrays.join(entity.dbsRight))
            statement.bindString(3, entity.testedEars.name)
            statement.bindString(4, entity.name)
            statement.bindLong(5, entity.imageId.toLong())
            statement.bindLong(6, entity.id)
            statement.bindString(7, entity.uuid)
            statement.bindLong(8, entity.dateCreate)
            statement.bindString(9, entity.deviceType)
        }
    }

    private val deletion = object : EntityDeletionOrUpdateAdapter<Profile>(db) {
        override fun createQuery() = "DELETE FROM `Profile` WHERE `id` = ?"

        override fun bind(statement: SupportSQLiteStatement, entity: Profile) {
            statement.bindLong(1, entity.id)
        }
    }

    override fun observeAll(): Flow<List<Profile>> =
        CoroutinesRoom.createFlow(db, false, arrayOf("Profile"), Callable { query(SELECT_ALL) })

    override suspend fun getAll(): List<Profile> =
        CoroutinesRoom.execute(db, false, Callable { query(SELECT_ALL) })

    /**
     * The new row id is written onto the caller's profile and also returned. For example, saving a
     * profile with id 0 leaves it holding its stored id, so a later save replaces that row instead
     * of adding another.
     */
    override suspend fun save(profile: Profile): Long = CoroutinesRoom.execute(db, true, Callable {
        db.beginTransaction()
        try {
            val id = insertion.insertAndReturnId(profile)
            db.setTransactionSuccessful()
            profile.id = id
            id
        } finally {
            db.endTransaction()
        }
    })

    override suspend fun delete(profile: Profile) {
        CoroutinesRoom.execute(db, true, Callable {
            db.beginTransaction()
            try {
                // The delete matches on id only, so it removes nothing unless a stored row has
                // that id.
                deletion.handle(profile)
                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
            }
        })
    }

    /**
     * With SELECT_ALL's order, LIMIT 1 yields the latest dateCreate, with ties going to the larger
     * id. An empty table yields null.
     */
    override suspend fun getCurrentProfile(): Profile? =
        CoroutinesRoom.execute(db, false, Callable { query("$SELECT_ALL LIMIT 1").firstOrNull() })

    /**
     * The id is passed as a bind argument rather than spliced into the SQL. When no row matches,
     * the result is null.
     */
    override suspend fun getProfileById(id: String): Profile? =
        CoroutinesRoom.execute(db, false, Callable { query("SELECT * FROM `Profile` WHERE `id` = ?", id).firstOrNull() })

    /**
     * The cursor is closed by use even when reading a row throws. Callers run this inside
     * CoroutinesRoom callables.
     */
    private fun query(sql: String, vararg args: Any?): List<Profile> =
        db.query(SimpleSQLiteQuery(sql, args)).use { cursor ->
            val profiles = ArrayList<Profile>(cursor.count)
            while (cursor.moveToNext()) {
                profiles.add(read(cursor))
            }
            profiles
        }

    /**
     * Columns are looked up by name, so their order in the table does not matter. A testedEars
     * value that is not an enum constant name makes valueOf throw.
     */
    private fun read(c: Cursor) = Profile(
        leftValues = DoubleArrays.split(c.getString(c.getColumnIndexOrThrow("left"))),
        rightValues = DoubleArrays.split(c.getString(c.getColumnIndexOrThrow("right"))),
        name = c.getString(c.getColumnIndexOrThrow("name")),
        imageId = c.getInt(c.getColumnIndexOrThrow("imageId")),
        id = c.getLong(c.getColumnIndexOrThrow("id")),
        uuid = c.getString(c.getColumnIndexOrThrow("uuid")),
        dateCreate = c.getLong(c.getColumnIndexOrThrow("dateCreate")),
        testedEars = Profile.TestedEars.valueOf(c.getString(c.getColumnIndexOrThrow("testedEars"))),
        deviceType = c.getString(c.getColumnIndexOrThrow("deviceType")),
    )

    /**
     * bindString takes a non-null String, so a missing ear array is stored as SQL NULL instead.
     */
    private fun bindText(statement: SupportSQLiteStatement, index: Int, value: String?) {
        if (value == null) statement.bindNull(index) else statement.bindString(index, value)
    }

    private companion object {
        /**
         * The id tie-break keeps the order stable when two profiles share the same creation
         * second.
         */
        const val SELECT_ALL = "SELECT * FROM `Profile` ORDER BY `dateCreate` DESC, `id` DESC"
    }
}
