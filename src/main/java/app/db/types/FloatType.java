package app.db.types;

import app.db.field.FieldConfig;
import app.db.field.SqlType;
import app.db.support.ResultReader;

public class FloatType extends BaseFloatType {

    private static final FloatType INSTANCE = new FloatType();

    private FloatType() {
        super(SqlType.FLOAT, new Class[]{Float.class});
    }

    public static FloatType getInstance() {
        return INSTANCE;
    }

    @Override
    public Object readFromResult(FieldConfig fieldConfig, ResultReader resultReader, int columnPos) {
        return resultReader.getFloat(columnPos);
    }

    @Override
    public Object fromString(FieldConfig fieldConfig, String value) {
        // A null string throws NullPointerException and malformed text throws
        // NumberFormatException.
        return Float.parseFloat(value);
    }

    @Override
    public boolean isNullable() {
        return false;
    }

    /**
     * Lets PrimitiveFloatType register for float.class while reusing this reading and parsing
     * logic.
     */
    protected FloatType(SqlType sqlType, Class<?>[] classes) {
        super(sqlType, classes);
    }
}
