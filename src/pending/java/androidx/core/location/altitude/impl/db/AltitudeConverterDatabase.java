package androidx.core.location.altitude.impl.db;

import androidx.room.RoomDatabase;

/**
 * Room database holding the MapParams and Tiles tables; each table is reached through its own DAO.
 */
public abstract class AltitudeConverterDatabase extends RoomDatabase {
  /**
   * Returns a data access object for accessing records in {@link MapParamsEntity} table in the
   * database.
   */
  public abstract MapParamsDao getMapParamsDao();

  /**
   * Returns a data access object for accessing records in {@link TilesEntity} table in the database.
   */
  public abstract TilesDao getTilesDao();
}
