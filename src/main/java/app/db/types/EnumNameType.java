package app.db.types;

import app.db.field.FieldConfig;
import app.db.field.SqlType;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import app.db.support.ResultReader;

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
public class EnumNameType extends BaseType {
    /**
     * Shared by every field stored through this type and through EnumToStringType. Both read it
     * via getMaxLength, so changing it resizes the column for all such fields.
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
    public Object toDatabaseValue(FieldConfig fieldConfig, Object javaObject) {
        Enum<?> enumVal = (Enum<?>) javaObject;
        return nameOf(enumVal);
    }

    /**
     * Maximum length of the column; set {@link #maxLength} to change it for all fields of this type.
     */
    @Override
    public int getMaxLength() {
        return maxLength;
    }

    @Override
    public Object getEnumMap(FieldConfig fieldConfig) throws SQLException {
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
    public Object readFromResult(FieldConfig fieldConfig, ResultReader resultReader, int columnPos) {
        return resultReader.getString(columnPos);
    }

    @Override
    public Object fromSqlValue(FieldConfig fieldConfig, Object sqlArg, int columnPos) throws SQLException {
        // With no field config there is nothing to resolve against, so the raw column string is
        // returned unchanged.
        if (fieldConfig == null) {
            return sqlArg;
        }
        String name = (String) sqlArg;
        // see if we have a generated Map of enums
        Map<String, Enum<?>> map = (Map<String, Enum<?>>) fieldConfig.getConfigObject();
        // Without a generated map, no constant is looked up. resolveEnum gets null for the match,
        // together with the field's unknown-enum fallback.
        if (map == null) {
            return resolveEnum(fieldConfig, name, null, fieldConfig.getUnknownEnumValue());
        }
        // A stored string with no entry, including null, yields null from map.get. resolveEnum
        // then decides using the unknown-enum fallback.
        return resolveEnum(fieldConfig, name, map.get(name), fieldConfig.getUnknownEnumValue());
    }

    protected EnumNameType(SqlType sqlType, Class<?>[] classes) {
        super(sqlType, classes);
    }

    @Override
    public Object fromString(FieldConfig fieldConfig, String defaultStr) {
        return defaultStr;
    }
}
