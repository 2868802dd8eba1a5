/*
 * Diff rules for the picker list: items match when they are equal, and contents match when their
 * titles are equal.
 */
package app.ui.options

import androidx.recyclerview.widget.DiffUtil

internal class ItemDiffCallback<T : TitledItem> : DiffUtil.ItemCallback<T>() {

    override fun areItemsTheSame(oldItem: T, newItem: T): Boolean = oldItem == newItem

    override fun areContentsTheSame(oldItem: T, newItem: T): Boolean =
        oldItem.title == newItem.title

}
