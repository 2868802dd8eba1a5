/*
 * Lists every SortType as a row, marks the active one with a check icon, and passes the tapped
 * type to the callback. The adapter never changes the active value itself, so the check moves only
 * when a new adapter is built with the new type.
 */
package app.ui.options

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.databinding.ItemSortingTypeBinding

class SortTypeAdapter(

    /** Текущий тип сортировки. */
    private val active: SortType,

    /**
     * Обработчик выбора по нажатию (колбэк вида `(t: SortType) -> Unit`).
     */
    private val onSortingTypeChosen: (SortType) -> Unit

) : RecyclerView.Adapter<SortTypeAdapter.SortingTypeViewHolder>() {

    /**
     * Rows follow declaration order, so DATE, PROJECT_NAME and FILENAME take positions 0, 1 and 2.
     */
    private val types = SortType.values().toList()

    inner class SortingTypeViewHolder(
        val binding: ItemSortingTypeBinding

    ) : RecyclerView.ViewHolder(binding.root)

    override fun getItemCount() = types.size

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): SortingTypeViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val binding = ItemSortingTypeBinding.inflate(
            inflater, parent,false
        )
        return SortingTypeViewHolder(binding)
    }

    override fun onBindViewHolder(holder: SortingTypeViewHolder, i: Int) =
        with(holder.binding) {
            val item = types[i]
            title.text = item.label
            // Both branches set the visibility, because a recycled holder keeps the icon state
            // from the row it showed before.
            if (item == active) checkIcon.visibility = View.VISIBLE
            else checkIcon.visibility = View.GONE
            root.setOnClickListener { onSortingTypeChosen(item) }
        }
}
