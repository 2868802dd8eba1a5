/*
 * Creates an unstarted coroutine from a suspend block that takes a receiver, and separately asks a
 * continuation for its intercepted form. The returned continuation runs the block only when it is
 * first resumed. Passing it through intercepted() before resuming sends that first run through the
 * context's interceptor; resuming it directly runs the block on the calling thread.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "CANNOT_OVERRIDE_INVISIBLE_MEMBER")

package app.coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.jvm.internal.BaseContinuationImpl
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.coroutines.jvm.internal.RestrictedContinuationImpl
import kotlin.coroutines.jvm.internal.probeCoroutineCreated

/**
 * Wraps this block into a continuation that starts it with [receiver] on its first resume,
 * without intercepting it.
 */
@Suppress("UNCHECKED_CAST")
fun <R, T> ((R, Continuation<T>) -> Any?).createCoroutineUnintercepted(
    receiver: R,
    completion: Continuation<T>
): Continuation<Unit> {
    // Debug probes may wrap the completion here, so every branch below completes into
    // probeCompletion rather than the original.
    val probeCompletion = probeCoroutineCreated(completion)
    // A compiled suspend lambda binds the receiver itself through create, giving a fresh instance.
    return if (this is BaseContinuationImpl) {
        create(receiver, probeCompletion)
    } else {
        val context = probeCompletion.context
        if (context === EmptyCoroutineContext) {
            object : RestrictedContinuationImpl(probeCompletion as Continuation<Any?>) {
                // 0: not started, 1: block running or suspended, 2: completed
                private var label = 0

                override fun invokeSuspend(result: Result<Any?>): Any? =
                    when (label) {
                        // The first resume starts the block with this object as its continuation.
                        // A failed start result is rethrown instead. The block's return, either a
                        // value or the suspended marker, goes back to the resume loop.
                        0 -> {
                            label = 1
                            result.getOrThrow()
                            this@createCoroutineUnintercepted.invoke(receiver, this)
                        }
                        // Reached when the suspended block resumes this continuation with its
                        // final outcome, which passes on to completion; any later resume throws.
                        1 -> {
                            label = 2
                            result.getOrThrow()
                        }
                        else -> throw IllegalStateException("This coroutine had already completed")
                    }
            }
        } else {
            object : ContinuationImpl(probeCompletion as Continuation<Any?>, context) {
                // 0: not started, 1: block running or suspended, 2: completed
                private var label = 0

                override fun invokeSuspend(result: Result<Any?>): Any? =
                    when (label) {
                        0 -> {
                            label = 1
                            result.getOrThrow()
                            this@createCoroutineUnintercepted.invoke(receiver, this)
                        }
                        1 -> {
                            label = 2
                            result.getOrThrow()
                        }
                        else -> throw IllegalStateException("This coroutine had already completed")
                    }
            }
        }
    }
}

@JvmName(name = "intercepted")
@Suppress("UNCHECKED_CAST")
fun <T> Continuation<T>.intercepted(): Continuation<T> {
    // Only ContinuationImpl holds an interceptor lookup; any other continuation comes back
    // unchanged.
    val continuationImpl = this as? ContinuationImpl
    return (continuationImpl?.intercepted() ?: this) as Continuation<T>
}
