/*
 * Creates and upgrades the SQLite table for Photo rows through OrmLite, and hands out a cached DAO
 * for that table. A new database gets the whole table from the Photo class in onCreate, so it
 * starts at the current schema and skips the upgrade steps. onUpgrade's steps are separate
 * if-blocks keyed on oldVersion, so an old database runs every later step in order. Most ALTER
 * statements catch their own errors, so one failing column does not stop the rest. getPhotoDao
 * builds the DAO once, and close drops it.
 */
package com.veltazo.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.veltazo.model.Photo;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import overlay.OverlayPrefs;

import timber.log.Timber;

/**
 * Holds the schema for Photo rows; the version passed to the superclass decides which upgrade
 * steps in onUpgrade run.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    /**
     * Tag used by Log.e in onCreate; it is the simple class name.
     */
    private static final String TAG = DatabaseHelper.class.getSimpleName();

    /**
     * Cached DAO. It is null before the first getPhotoDao call and again after close, which makes
     * the next call build a new one.
     */
    private Dao<Photo, Integer> photoDao = null;

    public DatabaseHelper(Context context) {
        // Version 20 matches the last step in onUpgrade (oldVersion < 20), so a higher version needs a
        // matching new step there.
        super(context, "veltazo.db", null, 20);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        try {
            // Builds the Photo table from the Photo class as it is now; no upgrade step runs for a
            // database created here.
            TableUtils.createTable(connectionSource, Photo.class);
        } catch (SQLException e) {
            Log.e(TAG, "error creating DB veltazo.db " + e.getMessage());
            // Rethrown as unchecked so the failure leaves onCreate and opening the database fails,
            // rather than going on without the table.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int
            newVersion) {
        // Logs only the stored version at debug level, before any step runs.
        Timber.d("Room: " + oldVersion);

        // Guards every step: when the versions are equal or the stored one is higher, nothing is
        // altered.
        if (newVersion > oldVersion) {
            // Below 8, both columns are added; at exactly 8, only captureMode is added, so the
            // code treats version 8 as already having notesFontSize. Versions 9 and up skip both.
            if (oldVersion < 8) {
                db.execSQL("ALTER TABLE Photo ADD COLUMN captureMode INTEGER DEFAULT 0");
                db.execSQL("ALTER TABLE Photo ADD COLUMN notesFontSize INTEGER DEFAULT 12");
            } else if (oldVersion == 8) {
                db.execSQL("ALTER TABLE Photo ADD COLUMN captureMode INTEGER DEFAULT 0");
            }

            // Runs for every version below 10. For example, versions 8 and 9 run it as well as the
            // older versions that ran the step above.
            if (oldVersion < 10) {
                // This statement and the ones above are not wrapped in try, so an error here
                // leaves onUpgrade and no later step runs.
                db.execSQL("ALTER TABLE Photo ADD COLUMN coordinates VARCHAR(250)");
            }
            // From here each step is its own if rather than an else-if, so a database at version
            // 12 runs the <13, <15, <16 through <20 steps in that order. The try lets a failing
            // statement, such as adding a column that already exists, be printed and skipped
            // without ending the upgrade.
            if (oldVersion < 11) {
                try {
                    db.execSQL("ALTER TABLE Photo ADD COLUMN overlayAlpha INTEGER DEFAULT 0");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (oldVersion < 12) {
                try {
                    db.execSQL("ALTER TABLE Photo ADD COLUMN coordinatesFormat INTEGER DEFAULT 0");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (oldVersion < 13) {
                try {
                    db.execSQL("ALTER TABLE Photo ADD COLUMN dateVisibility INTEGER DEFAULT 0");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Adds these columns again; a failure for an existing column is ignored
            if (oldVersion < 15) {
                // For a database at version 10, the <11, <12 and <13 steps already added these
                // columns in this same run. All three statements here then fail and are skipped,
                // so the block only has an effect where a column is still missing.
                try {
                    db.execSQL("ALTER TABLE Photo ADD COLUMN overlayAlpha INTEGER DEFAULT 0");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    db.execSQL("ALTER TABLE Photo ADD COLUMN coordinatesFormat INTEGER DEFAULT 0");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    db.execSQL("ALTER TABLE Photo ADD COLUMN dateVisibility INTEGER DEFAULT 0");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Nine columns, each in its own try, so a failure on one does not prevent the others
            // from being added.
            if (oldVersion < 16) {
                try {
                    db.execSQL("ALTER TABLE Photo ADD COLUMN " +
                            "isOriginalPhotoUploaded INTEGER DEFAULT 0");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    db.execSQL("ALTER TABLE Photo ADD COLUMN " +
                            "isStampedPhotoUploaded INTEGER DEFAULT 0");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    db.execSQL("ALTER TABLE Photo ADD COLUMN " +
                            "originalPhotoUploadingError INTEGER DEFAULT 0");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    db.execSQL("ALTER TABLE Photo ADD COLUMN " +
                            "stampedPhotoUploadingError INTEGER DEFAULT 0");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    db.execSQL("ALTER TABLE Photo ADD COLUMN " +
                            "originalPhotoUrl INTEGER DEFAULT 0");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    db.execSQL("ALTER TABLE Photo ADD COLUMN " +
                            "isUploadingAvailable INTEGER DEFAULT 0");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    db.execSQL("ALTER TABLE Photo ADD COLUMN " +
                            "originalPhotoCloud INTEGER DEFAULT 0");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    db.execSQL("ALTER TABLE Photo ADD COLUMN " +
                            "stampedPhotoCloud INTEGER DEFAULT 0");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    db.execSQL("ALTER TABLE Photo ADD COLUMN " +
                            "originUrl VARCHAR(250) DEFAULT 0");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (oldVersion < 17) {
                try {
                    db.execSQL("ALTER TABLE Photo ADD COLUMN " +
                            "dateMode INTEGER DEFAULT 0");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // The default is the title of the default date format read at upgrade time and
                    // placed between single quotes, so existing rows receive that title as their
                    // dateFormat value.
                    db.execSQL("ALTER TABLE Photo ADD COLUMN " +
                            "dateFormat VARCHAR(20) DEFAULT '" + OverlayPrefs.DateFormatModel.defaultFormat().getTitle() + "'");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // No default is given, so existing rows get NULL in dateSeparator.
                    db.execSQL("ALTER TABLE Photo ADD COLUMN " +
                            "dateSeparator VARCHAR(20)");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    db.execSQL("ALTER TABLE Photo ADD COLUMN " +
                            "is24Date INTEGER DEFAULT 0");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    db.execSQL("ALTER TABLE Photo ADD COLUMN " +
                            "isTimeZoneShown INTEGER DEFAULT 0");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (oldVersion < 18) {
                try {
                    db.execSQL("ALTER TABLE Photo ADD COLUMN " +
                            "paintColor INTEGER DEFAULT 0");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (oldVersion < 19) {
                // All three columns share one try: if the azimuth statement throws, pitch and roll
                // are not attempted in this run, unlike the per-column tries in the other steps.
                try {
                    db.execSQL("ALTER TABLE Photo ADD COLUMN " +
                            "azimuth FLOAT DEFAULT 0");
                    db.execSQL("ALTER TABLE Photo ADD COLUMN " +
                            "pitch FLOAT DEFAULT 0");
                    db.execSQL("ALTER TABLE Photo ADD COLUMN " +
                            "roll FLOAT DEFAULT 0");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (oldVersion < 20) {
                try {
                    db.execSQL("ALTER TABLE Photo ADD COLUMN " +
                            "isCrosshairVisible INTEGER DEFAULT 0");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    db.execSQL("ALTER TABLE Photo ADD COLUMN " +
                            "isRollVisible INTEGER DEFAULT 0");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    db.execSQL("ALTER TABLE Photo ADD COLUMN " +
                            "isTiltVisible INTEGER DEFAULT 0");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    db.execSQL("ALTER TABLE Photo ADD COLUMN " +
                            "tiltRollSize INTEGER DEFAULT 0");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    db.execSQL("ALTER TABLE Photo ADD COLUMN " +
                            "crossHairSize INTEGER DEFAULT 0");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // SQLite accepts ADD COLUMN with NOT NULL only when a non-null default is
                    // given; the empty-string default fills the existing rows.
                    db.execSQL("ALTER TABLE Photo ADD COLUMN " +
                            "fullAddress TEXT NOT NULL DEFAULT ''");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    db.execSQL("ALTER TABLE Photo ADD COLUMN " +
                            "photoVersion INTEGER DEFAULT 0");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    db.execSQL("ALTER TABLE Photo ADD COLUMN " +
                            "isGpsLocked INTEGER DEFAULT 0");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void close() {
        // The superclass closes first, then the cached DAO is dropped so a later getPhotoDao
        // creates a fresh one on the helper's connectionSource.
        super.close();
        photoDao = null;
    }

    public Dao<Photo, Integer> getPhotoDao() throws SQLException {
        // Built on the first call and returned unchanged on later calls until close clears it.
        if (photoDao == null) {
            // BaseDaoImpl is abstract, so the empty braces make a concrete anonymous subclass. It
            // uses the helper's connectionSource, and its constructor can throw SQLException,
            // which this method passes on to the caller.
            photoDao = new BaseDaoImpl<Photo, Integer>(connectionSource, Photo.class) {
            };
        }
        return photoDao;
    }
}
