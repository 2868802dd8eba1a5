/*
 * Requests several runtime permissions at once. The names go into an Intent extra, and the
 * returned name and grant-result arrays are paired into a name-to-granted map. A direct answer
 * replaces the launch only when every permission is already held or the input is empty.
 * RequestPermission reuses the companion createIntent.
 */
package contract

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

class RequestMultiplePermissions :
    ActivityResultContract<Array<String>, Map<String, @JvmSuppressWildcards Boolean>>() {

    companion object {
        const val ACTION_REQUEST_PERMISSIONS = "androidx.activity.result.contract.action.REQUEST_PERMISSIONS"
        const val EXTRA_PERMISSIONS = "androidx.activity.result.contract.extra.PERMISSIONS"
        const val EXTRA_PERMISSION_GRANT_RESULTS = "androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS"

        fun createIntent(input: Array<String>): Intent =
            Intent(ACTION_REQUEST_PERMISSIONS).putExtra(EXTRA_PERMISSIONS, input)
    }

    override fun createIntent(context: Context, input: Array<String>) = createIntent(input)

    override fun createSynchronousResult(
        context: Context,
        input: Array<String>
    ): SynchronousResult<Map<String, Boolean>>? {
        // `all` is true for an empty array, so the empty case below returns an empty map rather
        // than the same result.
        val allGranted = input.all { permission ->
            ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
        }

        if (input.isEmpty()) {
            return SynchronousResult(emptyMap())
        }
        return when (allGranted) {
            true -> SynchronousResult(input.associate { it to true })
            // Returns null when any permission is still missing, meaning no direct answer is
            // available.
            false -> null
        }
    }

    override fun parseResult(
        resultCode: Int,
        intent: Intent?
    ): Map<String, @JvmSuppressWildcards Boolean> {
        // A cancelled or failed result, or a missing Intent or array, yields an empty map and not
        // a map of false values.
        if (resultCode != Activity.RESULT_OK) return emptyMap()
        if (intent == null) return emptyMap()
        val permissions = intent.getStringArrayExtra(EXTRA_PERMISSIONS)
        val grantResults = intent.getIntArrayExtra(EXTRA_PERMISSION_GRANT_RESULTS)

        if (grantResults == null || permissions == null) return emptyMap()

        // zip stops at the shorter array, so permissions [A, B] with grants [GRANTED] give
        // {A=true} and leave B out.
        return permissions.zip(grantResults.map { it == PackageManager.PERMISSION_GRANTED }).toMap()
    }
}
