/*
 * RecyclerView list adapter that binds TitledItem titles into ItemViewHolder rows. Diffing uses
 * ItemDiffCallback, and every row reads the click callback from one shared holder.
 */
package app.ui.options

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import app.databinding.ItemDialogChooseBinding
import app.functions.TwoArgFunction

internal class ItemAdapter<T: TitledItem> : ListAdapter<T, ItemViewHolder<T>>(ItemDiffCallback()) {
    /**
     * Shared with every view holder. Holders read it at click time, so setting the listener after
     * rows exist still takes effect.
     */
    private val listenerHolder: ListenerHolder<T> = ListenerHolder()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder<T> {
        val inflater = LayoutInflater.from(parent.context)
        val binding = ItemDialogChooseBinding.inflate(inflater, parent, false)
        return ItemViewHolder(binding, listenerHolder)
    }

    override fun onBindViewHolder(holder: ItemViewHolder<T>, position: Int) {
        // Each row keeps the position it had when bound.
        holder.bind(currentList[position], position)
    }

    fun setOnItemClickListener(onClick: TwoArgFunction<T, Int, Unit>) {
        listenerHolder.setListener(onClick)
    }

    private class ListenerHolder<T: TitledItem> : ItemClickSource<T> {
        override var onItemClick: TwoArgFunction<T, Int, Unit>? = null

        fun setListener(onClick: TwoArgFunction<T, Int, Unit>) {
            this.onItemClick = onClick
        }
    }

}
