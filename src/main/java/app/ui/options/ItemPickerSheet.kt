/*
 * Generic bottom sheet that shows a title and a list of TitledItem values. Picking an item closes
 * the sheet and reports the item and its position. The cancel row closes the sheet and runs
 * onDismiss. The items are submitted to an ItemAdapter once, at construction.
 */
package app.ui.options

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import app.databinding.ChooseItemDialogBinding
import app.functions.NoArgFunction
import app.functions.TwoArgFunction
import com.google.android.material.bottomsheet.BottomSheetDialog

/**
 * Created only through show, which infers T from the items.
 */
class ItemPickerSheet<T : TitledItem> private constructor(
    context: Context,
    private val title: String,
    private val items: List<T>,
    private val onItemClick: TwoArgFunction<T, Int, Unit>?,
    private val onDismiss: NoArgFunction<Unit>?
) : BottomSheetDialog(context) {

    init {
        val binding = ChooseItemDialogBinding.inflate(LayoutInflater.from(context), null, false)
            .apply {
                itemsList.run {
                    adapter = ItemAdapter<T>().apply {
                        // The sheet is cancelled before onItemClick runs. Either callback may be
                        // null, in which case tapping only closes the sheet.
                        setOnItemClickListener { model, position ->
                            cancel()
                            onItemClick?.invoke(model, position)
                        }
                        submitList(items)
                    }
                }
                containerCancel.setOnClickListener(::onDismissClicked)
                chooseDestinationText.text = title
            }

        setContentView(binding.root)
    }

    private fun onDismissClicked(view: View) {
        cancel()
        onDismiss?.invoke()
    }

    companion object {

        fun <T : TitledItem> show(
            context: Context,
            title: String,
            items: List<T>,
            onItemClick: TwoArgFunction<T, Int, Unit>?,
            onDismiss: NoArgFunction<Unit>?
        ) {
            ItemPickerSheet(context, title, items, onItemClick, onDismiss).show()
        }

    }

}
