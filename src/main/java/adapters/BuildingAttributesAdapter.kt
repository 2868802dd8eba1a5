package adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.veltazo.R

/**
 * The building suffixes of the building attributes screen. A tap on a row picks that suffix
 * (onEdit), the row's delete button removes it (onDelete). The picked suffix shows a checked box;
 * while the flag is set (the screen is busy) the rows take no taps.
 */
class BuildingAttributesAdapter(
    private val onDelete: (String) -> Unit,
    private val onEdit: (String) -> Unit,
) : ListAdapter<String, BuildingAttributesAdapter.SuffixViewHolder>(SuffixDiff) {

    private var selectedSuffix: String? = null
    private var busy = false

    fun setSuffix(suffix: String?) {
        selectedSuffix = suffix
        notifyDataSetChanged()
    }

    fun setFlag(flag: Boolean) {
        busy = flag
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SuffixViewHolder =
        SuffixViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_building_suffix, parent, false)
        )

    override fun onBindViewHolder(holder: SuffixViewHolder, position: Int) {
        val suffix = getItem(position)
        holder.name.text = suffix
        holder.selected.setImageResource(
            if (suffix == selectedSuffix) R.drawable.ic_check_box_on else R.drawable.ic_check_box_off
        )
        holder.itemView.isEnabled = !busy
        holder.delete.isEnabled = !busy
        holder.itemView.setOnClickListener { onEdit(suffix) }
        holder.delete.setOnClickListener { onDelete(suffix) }
    }

    class SuffixViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val selected: ImageView = view.findViewById<ImageView>(R.id.suffixSelected)!!
        val name: TextView = view.findViewById<TextView>(R.id.suffixName)!!
        val delete: ImageView = view.findViewById<ImageView>(R.id.suffixDelete)!!
    }

    private object SuffixDiff : DiffUtil.ItemCallback<String>() {
        override fun areItemsTheSame(oldItem: String, newItem: String) = oldItem == newItem
        override fun areContentsTheSame(oldItem: String, newItem: String) = oldItem == newItem
    }
}
