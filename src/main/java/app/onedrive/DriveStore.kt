/*
 * Stores and resolves which OneDrive drive Graph requests target, kept separately for personal and
 * non-personal modes. The chosen drive is saved as Gson JSON in shared preferences and read back
 * by loadDrive. getItem then turns that drive into a request builder for the root or a path below
 * it, with resolveDrive picking the group, site or signed-in user's drive by drive type.
 */
package app.onedrive

import android.content.Context
import android.content.SharedPreferences

import com.google.gson.Gson
import com.microsoft.graph.models.extensions.IGraphServiceClient
import com.microsoft.graph.requests.extensions.IDriveItemRequestBuilder
import com.microsoft.graph.requests.extensions.IDriveRequestBuilder

import app.onedrive.OneDriveProvider.DriveType
import app.onedrive.OneDriveProvider.SimpleDrive

class DriveStore(private val client: IGraphServiceClient, context: Context) {

    val preferences: SharedPreferences = context.getSharedPreferences("MY_SHARED_PREF", Context.MODE_PRIVATE)
    var cachedDrive: SimpleDrive? = null

    /**
     * A blank path targets the root itself. For example, "" gives root(), while "Photos/a.jpg"
     * gives root().itemWithPath("Photos/a.jpg").
     */
    fun getItem(path: String, personal: Boolean): IDriveItemRequestBuilder {
        val drive = loadDrive(personal)
        if (path.isBlank()) {
            return resolveDrive(drive).root()
        } else {
            return resolveDrive(drive).root().itemWithPath(path)
        }
    }

    /**
     * A non-null cachedDrive is returned as is. Otherwise the saved JSON is parsed on each call,
     * and the result is not stored in cachedDrive.
     */
    fun loadDrive(personal: Boolean): SimpleDrive {
        val drive = cachedDrive
        if (drive == null) {
            // Falls back to the default drive when none was saved
            val json = preferences.getString(getPreferenceKey(personal), null)
            if (json == null || json.isBlank()) {
                return SimpleDrive.emptyDrive()
            } else {
                return Gson().fromJson(json, SimpleDrive::class.java)
            }
        }
        return drive
    }

    private fun resolveDrive(drive: SimpleDrive): IDriveRequestBuilder {
        return when (drive.driveType) {
            DriveType.GROUPS -> client.groups(drive.id).drive()
            DriveType.SITES -> client.sites(drive.id).drive()
            DriveType.PERSONAL -> client.me().drive()
        }
    }

    fun saveDrive(personal: Boolean, drive: SimpleDrive) {
        preferences.edit().putString(getPreferenceKey(personal), Gson().toJson(drive, SimpleDrive::class.java)).apply()
    }

    /**
     * true selects the original-drive key and false the stamped-drive key, so each mode keeps its
     * own saved drive.
     */
    private fun getPreferenceKey(personal: Boolean): String {
        return if (personal) "onedrive_saved_original_drive" else "onedrive_saved_stamped_drive"
    }
}
