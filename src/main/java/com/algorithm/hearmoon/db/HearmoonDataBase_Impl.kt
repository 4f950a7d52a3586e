/*
 * Room database implementation for a single `Profile` table at schema version 1. createOpenHelper
 * wraps a delegate in a RoomOpenHelper, and that delegate creates, drops and validates the table
 * and passes each lifecycle event on to any registered callbacks. onOpen saves the database and
 * starts invalidation tracking, which watches only `Profile`. dao() creates one ProfileDaoImpl per
 * database on first use and shares it after that. clearAllTables empties the table inside a
 * transaction, then checkpoints the write-ahead log and compacts the file.
 */
package com.algorithm.hearmoon.db

import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.RoomOpenHelper
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import app.profile2.ProfileDao
import app.profile2.ProfileDaoImpl

class HearmoonDataBase_Impl : HearmoonDataBase() {
  /**
   * Read outside the lock in dao(). Volatile makes a DAO published by one thread visible
   * to the others without synchronizing.
   */
  @Volatile
  @JvmField
  var profileDao: ProfileDaoImpl? = null

  @Suppress("UNCHECKED_CAST")
  override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper {
    // RoomOpenHelper compares the identity hash stored in room_master_table with the first string
    // passed after the delegate, so it must stay equal to the value inserted in createAllTables.
    val _openCallback: SupportSQLiteOpenHelper.Callback = RoomOpenHelper(config, object :
        RoomOpenHelper.Delegate(1) {
      override fun createAllTables(db: SupportSQLiteDatabase) {
        db.execSQL("CREATE TABLE IF NOT EXISTS `Profile` (`left` TEXT, `right` TEXT, `testedEars` TEXT NOT NULL, `name` TEXT NOT NULL, `imageId` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `uuid` TEXT NOT NULL, `dateCreate` INTEGER NOT NULL, `deviceType` TEXT NOT NULL)")
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // Row id 42 is the single slot for the hash, and INSERT OR REPLACE overwrites it rather
        // than adding a second row.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '9f0a242c8bb4e003010f5fecd0cf75bf')")
      }

      override fun dropAllTables(db: SupportSQLiteDatabase) {
        db.execSQL("DROP TABLE IF EXISTS `Profile`")
        // The callback list is read once into a local, so the null check and the loop use the same
        // list; when it is null, no callback runs.
        val _callbacks = mCallbacks
        if (_callbacks != null) {
          for (_callback in _callbacks) {
            _callback.onDestructiveMigration(db)
          }
        }
      }

      override fun onCreate(db: SupportSQLiteDatabase) {
        val _callbacks = mCallbacks
        if (_callbacks != null) {
          for (_callback in _callbacks) {
            _callback.onCreate(db)
          }
        }
      }

      override fun onOpen(db: SupportSQLiteDatabase) {
        // The database is stored before tracker setup and callbacks, so code they trigger can
        // already reach it.
        mDatabase = db
        internalInitInvalidationTracker(db)
        val _callbacks = mCallbacks
        if (_callbacks != null) {
          for (_callback in _callbacks) {
            _callback.onOpen(db)
          }
        }
      }

      override fun onPreMigrate(db: SupportSQLiteDatabase) {
      }

      override fun onPostMigrate(db: SupportSQLiteDatabase) {
        // This runs after every migration, whatever path it took.
        dropFtsSyncTriggers(db)
      }

      // Each Column lists name, type, not-null flag and primary-key position; only `id` has
      // position 1. For example, if `name` were found nullable, its not-null flag would differ,
      // equals would fail and the message would show both layouts.
      override fun onValidateSchema(db: SupportSQLiteDatabase): RoomOpenHelper.ValidationResult {
        val _columnsProfile: HashMap<String, TableInfo.Column> = HashMap<String,
            TableInfo.Column>(9)
        _columnsProfile.put("left", TableInfo.Column("left", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsProfile.put("right", TableInfo.Column("right", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsProfile.put("testedEars", TableInfo.Column("testedEars", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsProfile.put("name", TableInfo.Column("name", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsProfile.put("imageId", TableInfo.Column("imageId", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsProfile.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsProfile.put("uuid", TableInfo.Column("uuid", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsProfile.put("dateCreate", TableInfo.Column("dateCreate", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsProfile.put("deviceType", TableInfo.Column("deviceType", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysProfile: HashSet<TableInfo.ForeignKey> = HashSet<TableInfo.ForeignKey>(0)
        val _indicesProfile: HashSet<TableInfo.Index> = HashSet<TableInfo.Index>(0)
        val _infoProfile: TableInfo = TableInfo("Profile", _columnsProfile, _foreignKeysProfile,
            _indicesProfile)
        val _existingProfile: TableInfo = TableInfo.read(db, "Profile")
        // A false result makes RoomOpenHelper refuse to open the database.
        if (!_infoProfile.equals(_existingProfile)) {
          return RoomOpenHelper.ValidationResult(false, """
              |Profile(com.algorithm.hearmoon.domain.profiles.model.Profile).
              | Expected:
              |""".trimMargin() + _infoProfile + """
              |
              | Found:
              |""".trimMargin() + _existingProfile)
        }
        return RoomOpenHelper.ValidationResult(true, null)
      }
    }, "9f0a242c8bb4e003010f5fecd0cf75bf", "3f844273293f0b53d52b80f39b69f434")
    // The file name comes from the Room configuration, so every open of this database targets the
    // same file.
    val _sqliteConfig: SupportSQLiteOpenHelper.Configuration =
        SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name)
        .callback(_openCallback).build()
    val _helper: SupportSQLiteOpenHelper = config.sqliteOpenHelperFactory.create(_sqliteConfig)
    return _helper
  }

  override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: HashMap<String, String> = HashMap<String, String>(0)
    val _viewTables: HashMap<String, Set<String>> = HashMap<String, Set<String>>(0)
    // `Profile` is the only table observed, with no shadow or view tables, so only writes to it
    // notify observers.
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "Profile")
  }

  public override fun clearAllTables() {
    // Blocking disk work is rejected on the main thread.
    super.assertNotMainThread()
    val _db: SupportSQLiteDatabase = super.openHelper.writableDatabase
    try {
      super.beginTransaction()
      _db.execSQL("DELETE FROM `Profile`")
      super.setTransactionSuccessful()
    } finally {
      super.endTransaction()
      // The checkpoint runs after the transaction ends, so the deletion is written from the log
      // into the main file. VACUUM is skipped while any enclosing transaction is still open,
      // because SQLite cannot vacuum inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close()
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM")
      }
    }
  }

  /**
   * Returning an empty set means no auto-migration spec must be supplied.
   */
  override fun getRequiredAutoMigrationSpecs(): Set<Class<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: HashSet<Class<out AutoMigrationSpec>> =
        HashSet<Class<out AutoMigrationSpec>>()
    return _autoMigrationSpecsSet
  }

  override fun getAutoMigrations(autoMigrationSpecs: Map<Class<out AutoMigrationSpec>, AutoMigrationSpec>):
      List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * First check without the lock is the fast path. The second check inside the lock stops two
   * racing threads from each creating a DAO.
   */
  override fun dao(): ProfileDao {
    if (profileDao != null) {
      return profileDao!!
    } else {
      synchronized(this) {
        if(profileDao == null) {
          profileDao = ProfileDaoImpl(this)
        }
        return profileDao!!
      }
    }
  }

  override fun getRequiredTypeConverters(): Map<Class<*>, List<Class<*>>> {
    val _dependenciesMap: HashMap<Class<*>, List<Class<*>>> = HashMap<Class<*>, List<Class<*>>>()
    // ProfileDao is listed with an empty list, meaning it depends on no type converters.
    _dependenciesMap.put(ProfileDao::class.java, emptyList())
    return _dependenciesMap
  }
}
