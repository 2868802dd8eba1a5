/*
 * KClassifier that only wraps a Java Class; its equality, hash code and text all derive from that
 * Class.
 */
package app.util.core

class ClassReference(
    override val javaClass: Class<*>,
    moduleName: String
) : JvmClassHolder {

    override fun equals(other: Any?): Boolean = other is ClassReference && javaClass == other.javaClass

    override fun hashCode(): Int {
        return javaClass.hashCode()
    }

    override fun toString(): String {
        return javaClass.toString() + " (Kotlin reflection is not available)"
    }
}
