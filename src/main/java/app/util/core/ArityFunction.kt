/*
 * Function type that exposes its parameter count through arity.
 */
package app.util.core

import kotlin.jvm.internal.FunctionBase

interface ArityFunction<out R> : FunctionBase<R> {
    override val arity: Int
}
