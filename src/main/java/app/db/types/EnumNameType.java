package app.db.types;

import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.field.types.BaseEnumType;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import com.j256.ormlite.support.DatabaseResults;

/**
 * Persists an enum as its {@link Enum#name()}.
 *
 * <p>The length of the column is taken from {@link #maxLength}, which applies to all fields of this type:
 *</p>
 *
 * <blockquote><pre>
 *   // sets the enum length to 75 characters
 *   EnumNameType.maxLength = 75;
 * </pre></blockquote>
 *
 * @see EnumToStringType
 */
public class EnumNameType extends BaseEnumType {
    /**
     * Shared by every field stored through this type and through EnumToStringType. Both read it
     * via getDefaultWidth, so changing it resizes the column for all such fields.
     */
    public static int maxLength = 100;

    private static final EnumNameType INSTANCE = new EnumNameType();

    private EnumNameType() {
        super(SqlType.STRING, new Class[]{Enum.class});
    }

    public static EnumNameType getInstance() {
        return INSTANCE;
    }

    /**
     * Returns the string that is stored for the given enum value.
     */
    protected String nameOf(Enum<?> enumVal) {
        return enumVal.name();
    }

    @Override
    public Object javaToSqlArg(FieldType fieldConfig, Object javaObject) {
        Enum<?> enumVal = (Enum<?>) javaObject;
        return nameOf(enumVal);
    }

    /**
     * Maximum length of the column; set {@link #maxLength} to change it for all fields of this type.
     */
    @Override
    public int getDefaultWidth() {
        return maxLength;
    }

    @Override
    public Object makeConfigObject(FieldType fieldConfig) throws SQLException {
        // Keys come from nameOf, so a subclass that overrides nameOf gets a lookup keyed by its
        // own stored strings. If two constants produce the same key, the later one in declaration
        // order replaces the earlier.
        Map<String, Enum<?>> map = new HashMap<>();
        Class<?> type = fieldConfig.getType();
        Enum<?>[] vals = (Enum<?>[]) type.getEnumConstants();
        // getEnumConstants returns null when the field's class is not an enum, so a non-enum field
        // configured with this type fails here.
        if (vals == null) {
            throw new SQLException("Field " + fieldConfig + " improperly configured as type " + this);
        }
        for (Enum<?> val : vals) {
            map.put(nameOf(val), val);
        }
        return map;
    }

    @Override
    public Object resultToSqlArg(FieldType fieldConfig, DatabaseResults resultReader, int columnPos) throws SQLException {
        return resultReader.getString(columnPos);
    }

    @Override
    public Object sqlArgToJava(FieldType fieldConfig, Object sqlArg, int columnPos) throws SQLException {
        // With no field config there is nothing to resolve against, so the raw column string is
        // returned unchanged.
        if (fieldConfig == null) {
            return sqlArg;
        }
        String name = (String) sqlArg;
        // see if we have a generated Map of enums
        Map<String, Enum<?>> map = (Map<String, Enum<?>>) fieldConfig.getDataTypeConfigObj();
        // Without a generated map, no constant is looked up. enumVal gets null for the match,
        // together with the field's unknown-enum fallback.
        if (map == null) {
            return enumVal(fieldConfig, name, null, fieldConfig.getUnknownEnumVal());
        }
        // A stored string with no entry, including null, yields null from map.get. enumVal
        // then decides using the unknown-enum fallback.
        return enumVal(fieldConfig, name, map.get(name), fieldConfig.getUnknownEnumVal());
    }

    protected EnumNameType(SqlType sqlType, Class<?>[] classes) {
        super(sqlType, classes);
    }

    @Override
    public Object parseDefaultString(FieldType fieldConfig, String defaultStr) {
        return defaultStr;
    }
}
