/*
 * Requests one runtime permission by sending the multiple-permission Intent with a one-element
 * array. A permission that is already held is reported directly as true, and the returned grant
 * results are reduced to one Boolean.
 */
package contract

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_GRANTED
import androidx.core.content.ContextCompat
import contract.RequestMultiplePermissions.Companion.EXTRA_PERMISSION_GRANT_RESULTS

class RequestPermission : ActivityResultContract<String, Boolean>() {

    override fun createIntent(context: Context, input: String): Intent =
        RequestMultiplePermissions.createIntent(arrayOf(input))

    override fun createSynchronousResult(
        context: Context,
        input: String
    ): SynchronousResult<Boolean>? {
        if (ContextCompat.checkSelfPermission(context, input) == PERMISSION_GRANTED) {
            return SynchronousResult(true)
        }
        return null
    }

    override fun parseResult(
        resultCode: Int,
        intent: Intent?
    ): Boolean = when {
        // Any granted entry gives true, so grants [DENIED, GRANTED] yield true; a missing array
        // yields false.
        intent == null || resultCode != Activity.RESULT_OK -> false
        else -> intent.getIntArrayExtra(EXTRA_PERMISSION_GRANT_RESULTS)
            ?.any { it == PERMISSION_GRANTED } ?: false
    }
}
