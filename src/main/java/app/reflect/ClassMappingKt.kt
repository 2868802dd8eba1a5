/*
 * Converts between KClass and java.lang.Class. The KClass-side properties read the Class stored in
 * a JvmClassHolder, and the Class-side property asks Kotlin's Reflection for the matching KClass.
 */
package app.reflect

import app.util.core.JvmClassHolder
import kotlin.jvm.javaObjectType as boxedJavaType
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KClass

/**
 * Precondition: the receiver must implement JvmClassHolder, otherwise the cast throws
 * ClassCastException.
 */
@Suppress("UNCHECKED_CAST")
val <T : Any> KClass<T>.java: Class<T>
    get() = (this as JvmClassHolder).javaClass as Class<T>

@Suppress("UNCHECKED_CAST")
val <T : Any> KClass<T>.javaObjectType: Class<T>
    get() {
        val jClass = (this as JvmClassHolder).javaClass
        // Reference types come back unchanged. Only primitive classes are mapped to their wrapper,
        // for example int to java.lang.Integer and void to java.lang.Void; this needs the same
        // JvmClassHolder cast as above.
        if (!jClass.isPrimitive) return jClass as Class<T>
        return when (jClass.name) {
            "boolean" -> Boolean::class.boxedJavaType
            "char" -> Char::class.boxedJavaType
            "byte" -> Byte::class.boxedJavaType
            "short" -> Short::class.boxedJavaType
            "int" -> Int::class.boxedJavaType
            "float" -> Float::class.boxedJavaType
            "long" -> Long::class.boxedJavaType
            "double" -> Double::class.boxedJavaType
            "void" -> Void::class.boxedJavaType
            else -> jClass
        } as Class<T>
    }

/**
 * Uses the Kotlin class that Kotlin's Reflection returns for this Java class.
 */
@Suppress("UNCHECKED_CAST")
inline val <T : Any> Class<T>.kotlin: KClass<T>
    get() = (Reflection.getOrCreateKotlinClass(this as Class<Any>) as KClass<T>)
