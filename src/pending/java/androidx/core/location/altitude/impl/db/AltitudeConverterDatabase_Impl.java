/*
 * Sets up the Room SQLite database for two key-to-blob tables and hands out one DAO for each:
 * MapParams is keyed by an integer id and Tiles by a text token. createOpenHelper wires a
 * RoomOpenHelper delegate at schema version 1. The delegate creates the tables, checks the file's
 * schema against the expected columns, and forwards create, open and destructive-migration events
 * to any registered callbacks. The invalidation tracker watches both tables. clearAllTables
 * empties both tables in one transaction, then checkpoints the log and vacuums the file.
 */
package androidx.core.location.altitude.impl.db;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AltitudeConverterDatabase_Impl extends AltitudeConverterDatabase {
  // Created lazily in getMapParamsDao. It is volatile so that the unlocked null check there sees a
  // fully built instance published by another thread.
  private volatile MapParamsDao _mapParamsDao;

  private volatile TilesDao _tilesDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate(1) fixes the schema version. RoomOpenHelper compares the first hash string passed
    // at the end with the one stored in room_master_table to decide whether the file already
    // matches this schema.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase db) {
        // The column types, NOT NULL flags and primary keys here must agree with the TableInfo
        // built in onValidateSchema, or the next open fails validation.
        db.execSQL("CREATE TABLE IF NOT EXISTS `MapParams` (`id` INTEGER NOT NULL, `value` BLOB NOT NULL, PRIMARY KEY(`id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `Tiles` (`token` TEXT NOT NULL, `tile` BLOB NOT NULL, PRIMARY KEY(`token`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Stores the identity hash in the single row with id 42. It is the same string as the
        // first hash argument given to RoomOpenHelper below, so the two must change together.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'a73058be8cdc704c1c91080fc24960de')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `MapParams`");
        db.execSQL("DROP TABLE IF EXISTS `Tiles`");
        // Callbacks are told only after both tables are gone. mCallbacks can be null when none
        // were registered, hence the guard.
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
        // Records the open database on the RoomDatabase before the invalidation tracker is
        // initialised and before callbacks run, so they all use this connection.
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
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase db) {
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        // Expected MapParams shape: id is INTEGER NOT NULL at primary-key position 1, and value is
        // BLOB NOT NULL at position 0, meaning it is not part of the key. There are no foreign
        // keys or indices. Any difference from what TableInfo.read finds fails validation, and the
        // message shows both descriptions.
        final HashMap<String, TableInfo.Column> _columnsMapParams = new HashMap<String, TableInfo.Column>(2);
        _columnsMapParams.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMapParams.put("value", new TableInfo.Column("value", "BLOB", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMapParams = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMapParams = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMapParams = new TableInfo("MapParams", _columnsMapParams, _foreignKeysMapParams, _indicesMapParams);
        final TableInfo _existingMapParams = TableInfo.read(db, "MapParams");
        if (! _infoMapParams.equals(_existingMapParams)) {
          return new RoomOpenHelper.ValidationResult(false, "MapParams(androidx.core.location.altitude.impl.db.MapParamsEntity).\n"
                  + " Expected:\n" + _infoMapParams + "\n"
                  + " Found:\n" + _existingMapParams);
        }
        // Tiles is checked only if MapParams passed, so only the first mismatch is ever reported.
        // token is the TEXT primary key and tile is a non-null BLOB.
        final HashMap<String, TableInfo.Column> _columnsTiles = new HashMap<String, TableInfo.Column>(2);
        _columnsTiles.put("token", new TableInfo.Column("token", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTiles.put("tile", new TableInfo.Column("tile", "BLOB", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTiles = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTiles = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTiles = new TableInfo("Tiles", _columnsTiles, _foreignKeysTiles, _indicesTiles);
        final TableInfo _existingTiles = TableInfo.read(db, "Tiles");
        if (! _infoTiles.equals(_existingTiles)) {
          return new RoomOpenHelper.ValidationResult(false, "Tiles(androidx.core.location.altitude.impl.db.TilesEntity).\n"
                  + " Expected:\n" + _infoTiles + "\n"
                  + " Found:\n" + _existingTiles);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "a73058be8cdc704c1c91080fc24960de", "b5ce57d90279af1adcb53f7dfefc9449");
    // The file name comes from the Room configuration. The standard helper treats a null name as
    // an in-memory database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because neither table has FTS shadow tables and no views are declared.
    // Only MapParams and Tiles are observed for changes.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "MapParams","Tiles");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread, because the deletes, checkpoint and VACUUM all block on disk I/O.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `MapParams`");
      _db.execSQL("DELETE FROM `Tiles`");
      // Marks both deletes for commit. If either DELETE throws, endTransaction in the finally
      // block rolls both back.
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint and VACUUM run even after a failed delete. VACUUM is skipped while an outer
      // transaction is still open, because SQLite rejects VACUUM inside a transaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // No automatic migrations are declared, so the list is empty.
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
    _typeConvertersMap.put(MapParamsDao.class, MapParamsDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(TilesDao.class, TilesDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  // Double-checked locking: the fast path returns the cached DAO without locking. Otherwise the
  // null check is repeated while holding this database's monitor, so at most one MapParamsDao_Impl
  // is built per database instance.
  @Override
  public MapParamsDao getMapParamsDao() {
    if (_mapParamsDao != null) {
      return _mapParamsDao;
    } else {
      synchronized(this) {
        if(_mapParamsDao == null) {
          _mapParamsDao = new MapParamsDao_Impl(this);
        }
        return _mapParamsDao;
      }
    }
  }

  @Override
  public TilesDao getTilesDao() {
    // Same double-checked locking as getMapParamsDao, here for the single TilesDao_Impl.
    if (_tilesDao != null) {
      return _tilesDao;
    } else {
      synchronized(this) {
        if(_tilesDao == null) {
          _tilesDao = new TilesDao_Impl(this);
        }
        return _tilesDao;
      }
    }
  }
}
