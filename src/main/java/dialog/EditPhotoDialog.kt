/*
 * Shows a modal dialog for editing a photo's project name and description, then hands the typed
 * text to a confirm callback. The caller builds the dialog, may prefill the fields and set
 * listeners, and then calls show(). Pressing OK or pressing Done on the description keyboard both
 * send the current field text to the confirm listener. Cancel sends nothing but the cancel
 * callback. The constructor flags choose which field gets focus and which layouts have
 * DialogUtils.clearError run on them.
 */
package dialog

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AlertDialog
import app.databinding.EditPhotoDialogBinding
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputEditText
import com.veltazo.R
import com.veltazo.model.Photo
import com.veltazo.util.DialogUtils

class EditPhotoDialog(
    private val context: Context,
    private val isProjectNameEdit: Boolean,
    private val isDescriptionEdit: Boolean
) {
    private val binding: EditPhotoDialogBinding =
        EditPhotoDialogBinding.inflate(LayoutInflater.from(context))
    /**
     * The listeners are read when a click happens, so they can be set before or after show().
     */
    private var confirmListener: ((projectName: String, description: String) -> Unit)? = null
    private var cancelListener: (() -> Unit)? = null

    /**
     * Runs DialogUtils.clearError only on the layouts of the fields flagged for editing.
     */
    init {

        if (isProjectNameEdit) {
            DialogUtils.clearError(binding.projectNameLayout)
        }

        if (isDescriptionEdit) {
            DialogUtils.clearError(binding.descriptionLayout)
        }
    }

    fun bindPhoto(photo: Photo) {
        binding.projectNameEdt.setText(photo.projectName)
        binding.descriptionEdt.setText(photo.description)
    }

    /**
     * Unlike bindPhoto, this takes nullable values; setText(null) on a TextView leaves that field
     * empty.
     */
    fun setFieldValues(projectName: String?, description: String?) {
        binding.projectNameEdt.setText(projectName)
        binding.descriptionEdt.setText(description)
    }

    fun setCancelListener(listener: () -> Unit) {
        cancelListener = listener
    }

    fun setConfirmListener(listener: (projectName: String, description: String) -> Unit) {
        confirmListener = listener
    }

    private fun attachEditorActions(dialog: AlertDialog) {
        // Done on the description does the same job as OK. Here the dialog must be dismissed by
        // hand, because only the button click closes the dialog on its own. Returning true
        // consumes the action.
        binding.descriptionEdt.setOnEditorActionListener { _, actionId, _ ->

            if (actionId == EditorInfo.IME_ACTION_DONE) {
                val projectName = binding.projectNameEdt.text.toString()
                val description = binding.descriptionEdt.text.toString()
                confirmListener?.invoke(projectName, description)
                dialog.dismiss()
                true
            } else {
                false
            }
        }

        // Next on the project name moves focus to the description and puts the cursor after its
        // text, so typing adds to what is there.
        binding.projectNameEdt.setOnEditorActionListener { _, actionId, _ ->

            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                val editor = binding.descriptionEdt
                editor.requestFocus()
                editor.setSelection(editor.text.toString().length)
                true
            } else {
                false
            }
        }
    }

    private fun focusEditor() {
        // When both flags are false, the description field gets focus.
        val editor = if (isProjectNameEdit) binding.projectNameEdt else binding.descriptionEdt
        editor.requestFocus()

        // The keyboard request is posted 300 ms later on the main looper, after dialog.show() has
        // returned and the window is up.
        Handler(Looper.getMainLooper()).postDelayed({
            showKeyboard(editor)
        }, 300)
    }

    private fun showKeyboard(viewToFocus: TextInputEditText) {
        val imm = context.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(viewToFocus, 0)
    }

    fun show() {
        val builder = MaterialAlertDialogBuilder(context, R.style.MaterialAlertDialog_Rounded)
        builder.setView(binding.root)
        builder.setTitle(builder.context.getString(R.string.add_edit))
        builder.setMessage(builder.context.getString(R.string.edit_photo_dialog_message))
        // The dialog cannot be closed by back or an outside tap, so the buttons and the Done
        // action are the only ways out.
        builder.setCancelable(false)
        builder.setPositiveButton(builder.context.getString(R.string.ok)) { _: DialogInterface, _: Int ->
            val projectName = binding.projectNameEdt.text.toString()
            val description = binding.descriptionEdt.text.toString()
            confirmListener?.invoke(projectName, description)
        }
        builder.setNegativeButton(builder.context.getString(R.string.cancel)) { _: DialogInterface, _: Int -> cancelListener?.invoke() }

        val dialog = builder.create()
        // The dialog must be shown before focusing, and the editor actions get the created dialog
        // so that Done can dismiss it.
        dialog.show()
        focusEditor()
        attachEditorActions(dialog)
    }
}
