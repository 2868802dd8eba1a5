/*
 * Single-method interface for three-argument functions, so lambdas convert to it.
 */
package app.functions

fun interface ThreeArgFunction<in P1, in P2, in P3, out T> : Function<T> {

    fun invoke(p1: P1, p2: P2, p3: P3): T
}
