/*
 * Maps Float fields to a FLOAT column for ORMLite: results are read with DatabaseResults.getFloat,
 * default strings are parsed with Float.parseFloat, and values are written unescaped. getInstance
 * returns one shared instance, and the protected constructor lets subclasses register other Java
 * classes.
 */
package app.db.types;

import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.field.types.BaseDataType;
import com.j256.ormlite.support.DatabaseResults;

import java.sql.SQLException;

public class FloatType extends BaseDataType {

    private static final FloatType INSTANCE = new FloatType();

    private FloatType() {
        super(SqlType.FLOAT, new Class[]{Float.class});
    }

    public static FloatType getInstance() {
        return INSTANCE;
    }

    @Override
    public Object resultToSqlArg(FieldType fieldConfig, DatabaseResults resultReader, int columnPos) throws SQLException {
        return resultReader.getFloat(columnPos);
    }

    @Override
    public Object parseDefaultString(FieldType fieldConfig, String value) {
        // A malformed default string throws NumberFormatException.
        return Float.parseFloat(value);
    }

    @Override
    public boolean isEscapedValue() {
        return false;
    }

    protected FloatType(SqlType sqlType, Class<?>[] classes) {
        super(sqlType, classes);
    }
}
