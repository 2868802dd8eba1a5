package app.export

import android.content.Context
import app.ui.options.ActionSheet
import app.ui.options.FourActionSheet
import com.veltazo.db.HelperFactory
import com.veltazo.model.Photo
import com.veltazo.util.Utils
import dialog.EditPhotoDialog
import java.sql.SQLException

/**
 * The edit flow for chosen photos: a sheet offers "edit name" (project name and/or description,
 * for everyone) and "edit watermark" (the overlay editor, Industry Pack only). onEdited runs after
 * the names were saved.
 */
class WatermarkEditHelper(
    private val context: Context,
    private val onEdited: () -> Unit
) {

    fun requestEdit(photos: List<Photo>, onNoAccess: () -> Unit, onAccessGranted: () -> Unit) {
        val hasAccess = Utils.hasAccess(context)
        ActionSheet.show(
            { chooseFields(ArrayList(photos)) },
            { if (Utils.hasAccess(context)) onAccessGranted() else onNoAccess() },
            null,
            hasAccess,
            context
        )
    }

    private fun chooseFields(photos: List<Photo>) {
        FourActionSheet.show(
            { editFields(photos, editProjectName = true, editDescription = true) },
            { editFields(photos, editProjectName = true, editDescription = false) },
            { editFields(photos, editProjectName = false, editDescription = true) },
            null,
            context
        )
    }

    private fun editFields(photos: List<Photo>, editProjectName: Boolean, editDescription: Boolean) {
        if (photos.isEmpty()) return
        val dialog = EditPhotoDialog(context, editProjectName, editDescription)
        // One photo shows its own values; several show a value only when all of them share it.
        dialog.setFieldValues(
            photos.map { it.projectName }.distinct().singleOrNull(),
            photos.map { it.description }.distinct().singleOrNull()
        )
        dialog.setConfirmListener { projectName, description ->
            for (photo in photos) {
                // '/' becomes '_' so a project name cannot add folder levels.
                if (editProjectName) photo.projectName = projectName.replace("/", "_")
                if (editDescription) photo.description = description
                photo.createUserComment()
                try {
                    HelperFactory.getHelper().photoDao.update(photo)
                } catch (e: SQLException) {
                    e.printStackTrace()
                }
            }
            onEdited()
        }
        dialog.show()
    }
}
