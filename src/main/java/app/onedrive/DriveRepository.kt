package app.onedrive

import android.content.Context
import com.microsoft.graph.models.extensions.IGraphServiceClient

/**
 * Holds a Graph client and a [DriveStore] for reading and saving the selected drive.
 */
open class DriveRepository(
    protected val client: IGraphServiceClient,
    context: Context
) {
    protected val service = DriveStore(client, context)
    /**
     * Defaults to false until setPersonal is called. getDrive and updateDrive use whatever value
     * is current.
     */
    private var personal = false

    fun getDrive() = service.loadDrive(personal)

    /**
     * Unlike getDrive and updateDrive, the cached drive is set without the personal flag.
     */
    fun setDrive(drive: OneDriveProvider.SimpleDrive?) {
        service.cachedDrive = drive
    }

    protected fun isPersonal() = personal

    fun setPersonal(personal: Boolean) {
        this.personal = personal
    }

    fun updateDrive(drive: OneDriveProvider.SimpleDrive) = service.saveDrive(personal, drive)
}
