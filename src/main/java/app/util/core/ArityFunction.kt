package app.util.core

/**
 * A function that reports its parameter count through arity.
 */
interface ArityFunction<out R> : Function<R> {
    val arity: Int
}
