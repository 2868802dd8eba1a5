/*
 * Defines how a typed input becomes a launch Intent and how a result code and Intent become a
 * typed output; the synchronous result defaults to null.
 */
package contract

import android.content.Context
import android.content.Intent

abstract class ActivityResultContract<I, O> {

    class SynchronousResult<T>(val value: T)

    abstract fun createIntent(context: Context, input: I): Intent

    open fun createSynchronousResult(context: Context, input: I): SynchronousResult<O>? = null

    abstract fun parseResult(resultCode: Int, intent: Intent?): O
}
