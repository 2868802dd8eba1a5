/*
 * Reuses FloatType's FLOAT mapping for primitive float fields, reporting isPrimitive as true;
 * getPrimitiveInstance returns one shared instance.
 */
package app.db.types;

import com.j256.ormlite.field.SqlType;

public class PrimitiveFloatType extends FloatType {

    private static final PrimitiveFloatType INSTANCE = new PrimitiveFloatType();

    private PrimitiveFloatType() {
        super(SqlType.FLOAT, new Class[]{float.class});
    }

    public static PrimitiveFloatType getPrimitiveInstance() {
        return INSTANCE;
    }

    @Override
    public boolean isPrimitive() {
        return true;
    }
}
