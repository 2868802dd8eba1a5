/*
 * Row holder that shows a model's title. On click it passes the model and the position captured at
 * bind time to the shared listener.
 */
package app.ui.options

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.databinding.ItemDialogChooseBinding

internal class ItemViewHolder<T: TitledItem>(
    private val binding: ItemDialogChooseBinding,
    private val listenerHolder: ItemClickSource<T>
) : RecyclerView.ViewHolder(binding.root) {

    fun bind(model: T, position: Int) {
        binding.apply {
            title.text = model.title
            root.setOnClickListener { bindClickListener(model, position, it) }
        }
    }

    private fun ItemDialogChooseBinding.bindClickListener(model: T, position: Int, view: View) {
        // The listener is read when the click happens; if it is null, the click does nothing.
        val onClickListener = listenerHolder.onItemClick
        if(onClickListener != null) {
            onClickListener.invoke(model, position)
        }
    }

}
