/*
 * Passes a ready-made Intent through unchanged, then wraps the returned code and Intent, even a
 * null one, in an ActivityResult.
 */
package contract

import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResult

class ActivityResultFromIntent : ActivityResultContract<Intent, ActivityResult>() {

    override fun createIntent(context: Context, input: Intent): Intent = input

    override fun parseResult(resultCode: Int, intent: Intent?) =
        ActivityResult(resultCode, intent)
}
