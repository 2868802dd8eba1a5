package orm;

import java.lang.reflect.Field;

/**
 * AnnotationMappingStrategy returns null from both methods when no relevant annotation is found.
 */
public interface ColumnMappingStrategy {
    i8.f_2 columnFor(h8.c_2 context, Field field);
    String tableNameFor(Class<?> type);
}
