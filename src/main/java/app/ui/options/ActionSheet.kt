/*
 * Shows a three-row bottom sheet (containerEditName, containerEditWatermark, containerCancel).
 * Each row closes the sheet and then runs its own optional callback. Callers go through show,
 * because the constructor is private. The init block inflates the layout, wires the rows and sets
 * the content, and withEditEnabled only changes how the watermark row looks.
 */
package app.ui.options

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.core.content.ContextCompat
import app.databinding.EditPhotoChooserBinding
import app.functions.NoArgFunction
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.veltazo.R
import com.veltazo.util.DialogUtils

class ActionSheet private constructor(
    private val primaryAction: NoArgFunction<Unit>?,
    private val secondaryAction: NoArgFunction<Unit>?,
    private val tertiaryAction: NoArgFunction<Unit>?,
    private val withEditEnabled: Boolean,
    context: Context
) : BottomSheetDialog(context) {

    init {
        // Inflated with no parent; setContentView below attaches the root to the dialog.
        val binding = EditPhotoChooserBinding.inflate(LayoutInflater.from(context), null, false)
        with(binding) {
            containerEditName.setOnClickListener(::handlePrimaryClick)
            containerEditWatermark.apply {
                // When editing is unavailable tvEditWatermark is greyed, yet the row stays
                // clickable and still runs secondaryAction.
                if(!withEditEnabled) {
                    tvEditWatermark.setTextColor(ContextCompat.getColor(context, R.color.dialog_btn_unavailable))
                    icEditUnavailableWarning.visibility = View.VISIBLE
                } else {
                    DialogUtils.hide(icEditUnavailableWarning)
                }
                setOnClickListener(::handleSecondaryClick)
            }
            containerCancel.setOnClickListener(::handleTertiaryClick)
        }
        setContentView(binding.root)
    }

    /**
     * Each handler cancels the sheet before running its action, so the action runs after dismissal
     * was requested. A null action just closes the sheet, and the clicked View is ignored.
     */
    private fun handlePrimaryClick(view: View) {
        cancel()
        primaryAction?.invoke()
    }

    private fun handleSecondaryClick(view: View) {
        cancel()
        secondaryAction?.invoke()
    }

    private fun handleTertiaryClick(view: View) {
        cancel()
        tertiaryAction?.invoke()
    }

    companion object {

        /**
         * This is the only way to create the sheet: it is built and shown at once, and since
         * Dialog.show returns Unit the caller keeps no reference to it.
         */
        fun show(
            primaryAction: NoArgFunction<Unit>?,
            secondaryAction: NoArgFunction<Unit>?,
            tertiaryAction: NoArgFunction<Unit>?,
            withEditEnabled: Boolean,
            context: Context
        ) = ActionSheet(
            primaryAction,
            secondaryAction,
            tertiaryAction,
            withEditEnabled,
            context
        ).show()

    }

}
