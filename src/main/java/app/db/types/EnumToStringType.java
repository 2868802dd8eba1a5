package app.db.types;

import com.j256.ormlite.field.SqlType;

/**
 * Persists an enum as the value returned by its {@code toString()}.
 *
 * <p>The length of the column is taken from {@link EnumNameType#maxLength}:
 *
 * <blockquote><pre>
 *   // sets the enum length to 75 characters
 *   EnumNameType.maxLength = 75;
 * </pre></blockquote>
 *
 * @see EnumNameType
 */
public class EnumToStringType extends EnumNameType {
    private static final EnumToStringType INSTANCE = new EnumToStringType();

    private EnumToStringType() {
        super(SqlType.STRING, new Class[]{Enum.class});
    }

    public static EnumToStringType getToStringInstance() {
        return INSTANCE;
    }

    /**
     * Returns the string that is stored for the given enum value.
     */
    @Override
    protected String nameOf(Enum<?> enumVal) {
        // Overriding this also changes the keys built in getEnumMap, so reading matches stored
        // text against toString rather than name(). Constants with equal toString collapse into
        // one entry.
        return enumVal.toString();
    }
}
