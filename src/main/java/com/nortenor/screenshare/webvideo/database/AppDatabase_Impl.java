/*
 * Implements the Room database for the single MediaModelDB table. The open helper's delegate
 * creates the table and a master row holding an identity hash, then checks an existing table
 * against the expected columns each time the database is opened. Lifecycle events (create, open,
 * destructive migration) are passed on to any registered callbacks after the delegate's own work.
 * The invalidation tracker watches MediaModelDB so observers learn of writes. clearAllTables
 * empties the table inside a transaction and then reclaims space.
 */
package com.nortenor.screenshare.webvideo.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;

import dao.MediaDao;
import dao.MediaDao_Impl;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // There are no FTS shadow tables or views, so both maps are empty and only MediaModelDB is
    // tracked.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "MediaModelDB");
  }

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 1 passed to the delegate is the schema version and must match the version in the
    // @Database annotation.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase db) {
        // These column definitions must agree exactly with the TableInfo built in
        // onValidateSchema, or validation fails on the next open.
        db.execSQL("CREATE TABLE IF NOT EXISTS `MediaModelDB` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `media_name` TEXT, `media_path` TEXT, `media_mime_type` TEXT, `Media_type` INTEGER NOT NULL, `timeStamp` INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row 42 stores the identity hash, which is the same string passed to RoomOpenHelper
        // below, so a later open can tell whether the stored schema matches.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '67d275548bc2dd5b906e1a2bbd15e0f3')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase db) {
        // The table is dropped before callbacks hear of the destructive migration, so they see the
        // emptied schema.
        db.execSQL("DROP TABLE IF EXISTS `MediaModelDB`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase db) {
        // The database is stored before the tracker is set up and before callbacks run, so both
        // can use it.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase db) {
        // Runs before any migration so FTS sync triggers do not fire while tables are altered.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        final HashMap<String, TableInfo.Column> _columnsMediaModelDB = new HashMap<String, TableInfo.Column>(6);
        // The arguments are name, declared type, notNull, primary-key position and default value;
        // uid is the only key column (position 1), and the 0 on the other columns marks them as
        // outside the key.
        _columnsMediaModelDB.put("uid", new TableInfo.Column("uid", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaModelDB.put("media_name", new TableInfo.Column("media_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaModelDB.put("media_path", new TableInfo.Column("media_path", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaModelDB.put("media_mime_type", new TableInfo.Column("media_mime_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Media_type and timeStamp are notNull because they are declared INTEGER NOT NULL, while
        // the three TEXT columns allow null.
        _columnsMediaModelDB.put("Media_type", new TableInfo.Column("Media_type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaModelDB.put("timeStamp", new TableInfo.Column("timeStamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMediaModelDB = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMediaModelDB = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMediaModelDB = new TableInfo("MediaModelDB", _columnsMediaModelDB, _foreignKeysMediaModelDB, _indicesMediaModelDB);
        // Reads the table as it actually exists in the file and compares it column by column with
        // the expected description. On a mismatch, both descriptions go into the message and
        // opening fails.
        final TableInfo _existingMediaModelDB = TableInfo.read(db, "MediaModelDB");
        if (! _infoMediaModelDB.equals(_existingMediaModelDB)) {
          return new RoomOpenHelper.ValidationResult(false, "MediaModelDB(com.nortenor.screenshare.webvideo.model.MediaModelDB).\n"
                  + " Expected:\n" + _infoMediaModelDB + "\n"
                  + " Found:\n" + _existingMediaModelDB);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "67d275548bc2dd5b906e1a2bbd15e0f3", "5185b12d1b9ede315b1aa4c734a213e2");
    // The helper keeps the configured database name and routes open, create and migrate events
    // through the callback built above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public void clearAllTables() {
    // Throws if called on the main thread, unless the configuration allows main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The delete runs in a transaction so it either removes every row or none.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `MediaModelDB`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint moves WAL content into the main file. VACUUM then runs only outside an
      // enclosing transaction, because SQLite rejects VACUUM inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public List<Migration> getAutoMigrations(
          Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    // No auto-migrations are declared, so an empty list is returned.
    return Arrays.asList();
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Converters needed by MediaDao_Impl are listed under the DAO class so Room can check that
    // they were supplied.
    _typeConvertersMap.put(MediaDao.class, MediaDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

}
