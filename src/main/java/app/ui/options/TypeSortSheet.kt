/*
 * Bottom sheet that lists sort types through a SortTypeAdapter seeded with the current type. A
 * choice closes the sheet and then calls onTypeChosen.
 */
package app.ui.options

import android.content.Context
import android.view.LayoutInflater
import androidx.recyclerview.widget.LinearLayoutManager
import app.databinding.ChooseSortingTypeBinding
import app.functions.OneArgFunction
import com.google.android.material.bottomsheet.BottomSheetDialog

class TypeSortSheet private constructor(
    context: Context,
    type: SortType,
    private val onTypeChosen: OneArgFunction<SortType, Unit>
) : BottomSheetDialog(context) {

    init {
        val binding = ChooseSortingTypeBinding.inflate(LayoutInflater.from(context), null, false)
        setContentView(binding.root)

        // Inside the lambda, type is the chosen value and shadows the constructor's current type.
        val adapter = SortTypeAdapter(type) { type ->
            cancel()
            onTypeChosen.invoke(type)
        }
        binding.itemsList.apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            setAdapter(adapter)
        }
    }

    companion object {

        /**
         * Static for Java callers; it builds and displays the sheet in one call.
         */
        @JvmStatic
        fun show(
            context: Context,
            type: SortType,
            onSortingTypeChosen: OneArgFunction<SortType, Unit>
        ) {
            TypeSortSheet(
                context,
                type,
                onSortingTypeChosen
            ).show()
        }

    }
}
