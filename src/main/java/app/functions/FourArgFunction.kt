/*
 * Single-method interface for four-argument functions, so lambdas convert to it.
 */
package app.functions

fun interface FourArgFunction<in P1, in P2, in P3, in P4, out T> : Function<T> {

    fun invoke(p1: P1, p2: P2, p3: P3, p4: P4): T

}
