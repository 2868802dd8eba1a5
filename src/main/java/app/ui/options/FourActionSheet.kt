/*
 * Shows a bottom sheet with four text rows, each of which closes the sheet and then runs its own
 * optional callback. In row order these are tvProjectNameAndDescription, tvProjectName,
 * tvDescription and tvCancel. The constructor is private; show builds and displays the sheet in
 * one step.
 */
package app.ui.options

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import app.databinding.EditPhotoFieldsChooserBinding
import app.functions.NoArgFunction
import com.google.android.material.bottomsheet.BottomSheetDialog

class FourActionSheet private constructor(
    private val firstAction: NoArgFunction<Unit>?,
    private val secondAction: NoArgFunction<Unit>?,
    private val thirdAction: NoArgFunction<Unit>?,
    private val fourthAction: NoArgFunction<Unit>?,
    context: Context
) : BottomSheetDialog(context) {

    /**
     * Inflates with no parent and wires the rows inside apply; run then sets the binding's root as
     * the dialog content.
     */
    init {
        EditPhotoFieldsChooserBinding.inflate(LayoutInflater.from(context), null, false)
            .apply {
                tvProjectNameAndDescription.setOnClickListener(::handleFirstClick)
                tvProjectName.setOnClickListener(::handleSecondClick)
                tvDescription.setOnClickListener(::handleThirdClick)
                tvCancel.setOnClickListener(::handleFourthClick)
            }
            .run { setContentView(root) }
    }

    /**
     * Each handler cancels before invoking its action, so a null action only closes the sheet. The
     * clicked View is unused.
     */
    private fun handleFirstClick(view: View) {
        cancel()
        firstAction?.invoke()
    }

    private fun handleSecondClick(view: View) {
        cancel()
        secondAction?.invoke()
    }

    private fun handleThirdClick(view: View) {
        cancel()
        thirdAction?.invoke()
    }

    private fun handleFourthClick(view: View) {
        cancel()
        fourthAction?.invoke()
    }

    companion object {

        /**
         * Returns Unit, so callers get no handle to the sheet.
         */
        fun show(
            firstAction: NoArgFunction<Unit>?,
            secondAction: NoArgFunction<Unit>?,
            thirdAction: NoArgFunction<Unit>?,
            fourthAction: NoArgFunction<Unit>?,
            context: Context
        ) = FourActionSheet(
            firstAction,
            secondAction,
            thirdAction,
            fourthAction,
            context
        ).show()

    }

}
