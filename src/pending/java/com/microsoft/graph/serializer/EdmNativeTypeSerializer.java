/*
 * Converts a Gson JsonElement into one of seven boxed types: Boolean, String, Integer, UUID, Long,
 * Float or BigDecimal. deserialize returns null for null arguments, arrays and JSON null, converts
 * primitives directly and, for an object, reads only its "@odata.null" member. getPrimitiveValue
 * picks the conversion by exact class match.
 */
package com.microsoft.graph.serializer;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.microsoft.graph.logger.ILogger;

import java.math.BigDecimal;
import java.util.UUID;

public class EdmNativeTypeSerializer {
    /**
     * Deserialize the Json into the specified value type
     * @param element the Json
     * @param valueType the type
     * @param <T> the type to deserialize to
     * @param logger the logger
     * @return the deserialized object
     */
    public static <T> T deserialize(JsonElement element,
                                    Class<T> valueType,
                                    final ILogger logger) {
        // Null input gives null rather than an exception.
        if (element == null || valueType == null) {
            return null;
        }

        if (element.isJsonPrimitive()) {
            return getPrimitiveValue(element, valueType);
        }

        if (element.isJsonObject()) {
            JsonObject jsonObject = element.getAsJsonObject();
            JsonElement odataNullElement = jsonObject.get("@odata.null");
            // An object without a primitive "@odata.null" member gives null; {"a":1} returns null
            // for any type.
            if (odataNullElement == null || !odataNullElement.isJsonPrimitive()) {
                return null;
            } else {
                return getPrimitiveValue(odataNullElement, valueType);
            }
        }

        return null;
    }

    /**
     * Uses == on the class, so int.class or any type not listed falls through to null; for example
     * Integer.class with the primitive 42 returns 42.
     */
    private static <T> T getPrimitiveValue(JsonElement element, Class<T> valueType) {
        // Boolean
        if (valueType == Boolean.class) {
            return (T) (Boolean) element.getAsBoolean();
        }

        // String
        if (valueType == String.class) {
            return (T) element.getAsString();
        }

        // Integer
        if (valueType == Integer.class) {
            return (T) (Integer) element.getAsInt();
        }

        // Guid
        if (valueType == UUID.class) {
            // UUID.fromString throws IllegalArgumentException if the text is not a valid UUID.
            return  (T) UUID.fromString(element.getAsString());
        }

        // Long
        if (valueType == Long.class) {
            return  (T) (Long) element.getAsLong();
        }

        // Float
        if (valueType == Float.class) {
            return (T) (Float) element.getAsFloat();
        }

        // Decimal
        if (valueType == BigDecimal.class) {
            return (T) element.getAsBigDecimal();
        }

        // Reached for any type not matched above.
        return null;
    }
}
