/*
 * Single-method interface for two-argument functions, so lambdas convert to it.
 */
package app.functions

fun interface TwoArgFunction<in P1, in P2, out T> : Function<T> {

    fun invoke(p1: P1, p2: P2): T

}
