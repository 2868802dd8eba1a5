package app.util.core

import java.io.Serializable
import kotlin.jvm.internal.Reflection

abstract class LambdaBase<out R>(
    override val arity: Int
) : ArityFunction<R>, Serializable {
    /**
     * The printed form comes from Kotlin's Reflection, not Object.toString.
     */
    override fun toString(): String = Reflection.renderLambdaToString(this)
}
