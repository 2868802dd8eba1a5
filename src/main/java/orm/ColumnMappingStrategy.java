/*
 * Maps a field to an ORMLite column config and a class to a table name.
 */
package orm;

import com.j256.ormlite.db.DatabaseType;
import com.j256.ormlite.field.DatabaseFieldConfig;

import java.lang.reflect.Field;

public interface ColumnMappingStrategy {
    DatabaseFieldConfig columnFor(DatabaseType context, Field field);
    String tableNameFor(Class<?> type);
}
