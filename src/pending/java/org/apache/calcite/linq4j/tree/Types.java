package org.apache.calcite.linq4j.tree;

import primitives.PrimitiveWrapper;

import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.ArrayList;
import java.util.List;

/**
 * Helper methods for {@link Type}.
 */
public abstract class Types {
    /**
     * Gets the name of a type; classes known to {@link PrimitiveWrapper} use their simple name.
     */
    static String a(Type type) {
        // Classes without a PrimitiveWrapper and ArrayType fall through to b. Other Type kinds use toString.
        if (type instanceof Class) {
            final PrimitiveWrapper wrapper = PrimitiveWrapper.ofType(type);
            if (wrapper != null) {
                return wrapper.wrapperClass.getSimpleName();
            }
        }
        else if (!(type instanceof ArrayType)) {
            return type.toString();
        }
        return b(type);
    }

    /**
     * Generates the fully qualified class name of a type.
     */
    static String b(Type type) {
        // "[]" is added once per array dimension, so String[][] gives "String[][]".
        if (type instanceof ArrayType) {
            return b(((ArrayType) type).a()) + "[]";
        }
        if (!(type instanceof Class)) {
            return type.toString();
        }
        Class clazz = (Class) type;
        if (clazz.isArray()) {
            return b(clazz.getComponentType()) + "[]";
        }
        String name = clazz.getName();
        // Here java.lang.String gives "String", while java.util.Map$Entry gives
        // "java.util.Map.Entry".
        if (clazz.getPackage() == Package.getPackage("java.lang") && !clazz.isPrimitive()) {
            // lang name starts at 10 because of java.lang.
            return name.substring(10);
        }
        return name.replace('$', '.');
    }

    /**
     * Erases generics. List<String>[] becomes ArrayType(List), and List<String> becomes List. Type
     * variables and wildcards are returned unchanged.
     */
    public static Type c(Type type) {
        if (type instanceof GenericArrayType) {
            final GenericArrayType genericArrayType = (GenericArrayType) type;
            return new Types.ArrayType(c(genericArrayType.getGenericComponentType()));
        }
        else if (type instanceof ParameterizedType) {
            final ParameterizedType parameterizedType = (ParameterizedType) type;
            return parameterizedType.getRawType();
        }
        else {
            return type;
        }
    }

    /**
     * Generic arrays, wildcards and ArrayType reach the exception.
     */
    public static Class d(Type type) {
        if (type instanceof Class) {
            return (Class) type;
        }
        if (type instanceof ParameterizedType) {
            return d(((ParameterizedType) type).getRawType());
        }
        if (type instanceof TypeVariable) {
            // Uses the first bound of the type variable.
            return d(((TypeVariable) type).getBounds()[0]);
        }
        throw new RuntimeException("unsupported type " + type);
    }

    /**
     * Keeps element order. Throws as d does on an unsupported type.
     */
    static Class[] e(Iterable<d_2> elements) {
        List<Class> classes = new ArrayList<Class>();
        for (d_2 expression : elements) {
            classes.add(d(expression.d()));
        }
        return classes.toArray(new Class[classes.size()]);
    }

    /**
     * Marker type for records.
     */
    public interface RecordType
            extends Type {}

    /**
     * Array type with a given component type.
     */
    public static class ArrayType
            implements Type {
        /**
         * May itself be an ArrayType for multi-dimensional arrays.
         */
        private final Type b;

        public ArrayType(Type componentType) {
            this.b = componentType;
        }

        public Type a() {
            return b;
        }
    }
}
