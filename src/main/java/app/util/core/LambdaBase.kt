package app.util.core

import java.io.Serializable

abstract class LambdaBase<out R>(
    override val arity: Int
) : ArityFunction<R>, Serializable {
    /**
     * The printed form comes from ReflectionSupport, not Object.toString.
     */
    override fun toString(): String = ReflectionSupport.renderLambdaToString(this)
}
