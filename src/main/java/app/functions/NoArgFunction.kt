/*
 * Single-method interface for functions with no arguments; lambdas convert to it.
 */
package app.functions

fun interface NoArgFunction<out T> : Function<T> {

    fun invoke(): T

}
