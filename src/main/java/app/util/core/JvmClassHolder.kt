/*
 * Exposes the Java Class behind a Kotlin classifier.
 */
package app.util.core

import kotlin.reflect.KClassifier

interface JvmClassHolder : KClassifier {

    val javaClass: Class<*>

}
