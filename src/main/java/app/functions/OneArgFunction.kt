/*
 * Single-method interface for one-argument functions, so lambdas convert to it.
 */
package app.functions

fun interface OneArgFunction<in P, out T> : Function<T> {

    fun invoke(p1: P): T

}
